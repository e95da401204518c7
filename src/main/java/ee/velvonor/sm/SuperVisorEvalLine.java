/*
 * Holds one supervisor answer for a customer and a product or question as a serializable record.
 * The date, best-before, code and deal number come from their own initialiser or setters; every
 * other value comes through the constructor. Getters and a few setters read or adjust the record
 * afterwards. SuperVisorDialog keeps these lines inside a SupervisorInfo and writes that to
 * supervisor.sup, so the fields are part of the saved file.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Date;

/**
 * Üks supervisori hindamise vastus kliendi ja toote (või grupi, brändi, küsimuse) kohta. Tüüp on
 * resStr1 (BRAND, SHARE, PRODUCT, ...); kategooriate osakaalud on täisarvulised protsendid.
 */
public class SuperVisorEvalLine implements Serializable {
	/**
	 * A fixed serialVersionUID lets lines already saved by Java serialization still load after
	 * compatible edits to this class. Removing or retyping a field can still break reading older
	 * files.
	 */
	private static final long serialVersionUID = 1L;
	private String custID, custName, prodID, prodName;
	private double normalPrice, amount, resDouble1, resDouble2;
	private int totalCategory, coldCategory, pallCategory, shelfCategory, restCategory;
	private boolean action, partner, brand, group;
	private double action1Eval, action2Eval, actionTotalEval, custEval;
	private String custComment, comment, agentID, agentName;
	private int mustBe, ideal;
	private String resStr1, resStr2, resStr3;
	private int resInt1, resInt2, resInt3;
	private String bestBefore;
	private String evalCode;
	private int dealNr;
	/**
	 * Set when the object is built, so each line carries its creation time unless setDate replaces
	 * it. Being serializable, the Date is saved with the line.
	 */
	private Date date = new Date();

	/**
	 * custID is declared Object but cast to String, so a non-String ID throws ClassCastException
	 * here while null is accepted. For example, SuperVisorDialog.addPhotoInfo passes "PHOTO" as
	 * resStr1, the current time in milliseconds as the text resStr3, -1 for mustBe, ideal and all
	 * three resInt values, and zero or false for every other figure and flag.
	 */
	public SuperVisorEvalLine(Object custID, String custName, String prodID, String prodName,
			double normalPrice, double amount, double resDouble1, double resDouble2,
			int totalCategory, int coldCategory, int pallCategory, int shelfCategory, int restCategory,
			boolean action, boolean partner, boolean brand, boolean group,
			double action1Eval, double action2Eval, double actionTotalEval, double custEval,
			String custComment, String comment, String agentID, String agentName, int mustBe, int ideal,
			String resStr1, String resStr2, String resStr3, int resInt1, int resInt2, int resInt3) {
		this.custID = (String) custID;
		this.custName = custName;
		this.prodID = prodID;
		this.prodName = prodName;
		this.normalPrice = normalPrice;
		this.amount = amount;
		this.resDouble1 = resDouble1;
		this.resDouble2 = resDouble2;
		this.totalCategory = totalCategory;
		this.coldCategory = coldCategory;
		this.pallCategory = pallCategory;
		this.shelfCategory = shelfCategory;
		this.restCategory = restCategory;
		this.action = action;
		this.partner = partner;
		this.brand = brand;
		this.group = group;
		this.action1Eval = action1Eval;
		this.action2Eval = action2Eval;
		this.actionTotalEval = actionTotalEval;
		this.custEval = custEval;
		this.custComment = custComment;
		this.comment = comment;
		this.agentID = agentID;
		this.agentName = agentName;
		this.mustBe = mustBe;
		this.ideal = ideal;
		this.resStr1 = resStr1;
		this.resStr2 = resStr2;
		this.resStr3 = resStr3;
		this.resInt1 = resInt1;
		this.resInt2 = resInt2;
		this.resInt3 = resInt3;
	}

	public String getCustID() { return custID; }
	public String getProdID() { return prodID; }
	public String getProdName() { return prodName; }
	public double getNormalPrice() { return normalPrice; }
	public double getAmount() { return amount; }
	/**
	 * The category shares come back exactly as stored; nothing here checks that they stay within 0
	 * to 100 or add up.
	 */
	public int getPercentageFromTotalCategory() { return totalCategory; }
	public int getPercentageFromColdCategory() { return coldCategory; }
	public int getPercentageFromPallCategory() { return pallCategory; }
	public int getPercentageFromShelfCategory() { return shelfCategory; }
	public int getPercentageFromRestCategory() { return restCategory; }
	public boolean isAction() { return action; }
	public boolean isPartner() { return partner; }
	public boolean isBrand() { return brand; }
	public void setBrand(boolean brand) { this.brand = brand; }
	public boolean isGroup() { return group; }
	public double getAction1Eval() { return action1Eval; }
	public double getAction2Eval() { return action2Eval; }
	public double getActionTotalEval() { return actionTotalEval; }
	public void setActionTotalEval(double actionTotalEval) { this.actionTotalEval = actionTotalEval; }
	public double getCustEval() { return custEval; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getResStr1() { return resStr1; }
	public String getResStr2() { return resStr2; }
	public String getResStr3() { return resStr3; }
	public int getResInt1() { return resInt1; }
	public int getResInt2() { return resInt2; }
	public int getResInt3() { return resInt3; }
	/**
	 * bestBefore, evalCode and dealNr are not constructor parameters and stay null or 0 until
	 * these setters run.
	 */
	public void setBestBefore(String bestBefore) { this.bestBefore = bestBefore; }
	public void setEvalCode(String evalCode) { this.evalCode = evalCode; }
	public void setDealNr(int dealNr) { this.dealNr = dealNr; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
}
