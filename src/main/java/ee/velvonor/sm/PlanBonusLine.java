/*
 * Mutable value object holding, for one product-group ID, the planned amount, the available bonus,
 * and how much of each has been achieved. PlanBonusDialog divides planDone by plan to show a
 * percentage.
 */
package ee.velvonor.sm;

public class PlanBonusLine {
	private String groupID=null;
	private double plan=0;
	private double bonus=0;
	private double planDone=0;
	private double bonusDone=0;

	/**
	 * Argument order is groupID, plan, bonus, planDone, bonusDone, with bonus before planDone, so
	 * positional callers must match it exactly.
	 */
	public PlanBonusLine (String groupID,double plan,double bonus,double planDone,double bonusDone){
		setGroupID(groupID);
		setPlan(plan);
		setBonus(bonus);
		setPlanDone(planDone);
		setBonusDone(bonusDone);		
	}
	
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public double getPlan() {
		return plan;
	}
	public void setPlan(double plan) {
		this.plan = plan;
	}
	public double getBonus() {
		return bonus;
	}
	public void setBonus(double bonus) {
		this.bonus = bonus;
	}
	public double getPlanDone() {
		return planDone;
	}
	public void setPlanDone(double planDone) {
		this.planDone = planDone;
	}
	public double getBonusDone() {
		return bonusDone;
	}
	public void setBonusDone(double bonusDone) {
		this.bonusDone = bonusDone;
	}
}
