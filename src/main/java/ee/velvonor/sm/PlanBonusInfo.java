/*
 * Plain holder pairing a PlanBonus with a Hashtable of product-group names, set and read through
 * accessors with no logic of its own.
 */
package ee.velvonor.sm;

import java.util.Hashtable;

public class PlanBonusInfo{
	private PlanBonus planBonus=null;
	private Hashtable prodGroupNames=null;
	
	public Hashtable getProdGroupNames() {
		return prodGroupNames;
	}
	public void setProdGroupNames(Hashtable prodGroupNames) {
		this.prodGroupNames = prodGroupNames;
	}
	public PlanBonus getPb() {
		return planBonus;
	}
	public void setPb(PlanBonus pb) {
		this.planBonus = pb;
	}
}
