/*
 * Holds one discount entry: an id, a name, a client id, a client group and a percent, all set
 * through the constructor. The id and name have private setters, so they cannot change after
 * construction; the other three can.
 */
package ee.velvonor.sm;

public class ProdDiscount {
	
	private String id = null;
	private String name = null;
	private double percent = 0;
	private String clientid = null;
	private String clgroup = null;
	
	/**
	 * The arguments come in the order client id, client group, percent, which differs from the
	 * field order. The percent is stored as given, with no range check.
	 */
	public ProdDiscount(String id,String name, String clid, String clgr, double disc) {
		super();
		this.setId(id);
		this.setName(name);
		this.setClgroup(clgr);
		this.setClientid(clid);
		this.setPercent(disc);
	}
	
	

	public double getPercent() {
		return percent;
	}

	public void setPercent(double aPercent) {
		percent = aPercent;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String aClientid) {
		clientid = aClientid;
	}

	public String getClgroup() {
		return clgroup;
	}

	public void setClgroup(String aClgroup) {
		clgroup = aClgroup;
	}



	public String getId() {
		return id;
	}



	private void setId(String aId) {
		id = aId;
	}



	public String getName() {
		return name;
	}



	private void setName(String aName) {
		name = aName;
	}


}
