/*
 * Holds a contract's product line as a serializable record with public fields. Only licode is set
 * by the constructor. volume, pos and display are boxed and start null, while price and discount
 * start at 0.
 */
package ee.velvonor.sm;

import java.io.Serializable;

/**
 * Lepingu toote rida.
 */
public class CampaignLine implements Serializable {
	private static final long serialVersionUID = 1L;
	public String licode;
	public String liname;
	public String desc;
	public String custItemCode;
	public String additionalInfo;
	public double price;
	public double discount;
	public Double volume;
	public Boolean pos;
	public Boolean display;

	public CampaignLine(String licode) {
		this.licode = licode;
	}
}
