/*
 * Serializable record linking a customer ID to a dealer, holding the dealer's own customer code, a
 * block flag and the last block date. DealerCustomerDialog treats a block value of '1' as blocked
 * and trims lastblockdate, so both fields are expected to be set before the dialog shows this
 * customer.
 */
package ee.velvonor.sm;

import java.io.Serializable;

public class DealerCustomer implements Serializable  {
	

	private static final long serialVersionUID = 1L;
	private String id=null;
	private String custCode=null;
	private String lastblockdate=null;
	private String block=null;
	
	public DealerCustomer(String id) {
		this.id=id;
	}
	
	public String getLastBlockdate() {
		return lastblockdate;
	}
	
	public String getID() {
		return id;
	}

	public void setLastBlockdate(String aLastBlockdate) {
		lastblockdate = aLastBlockdate;
	}

	public String getDeaCustCode() {
		return custCode;
	}

	public void setDeaCustCode(String aCustCode) {
		custCode = aCustCode;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String aBlock) {
		block = aBlock;
	}

	
}
