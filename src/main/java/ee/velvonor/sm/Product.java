/*
 * Holds one product's catalogue, pricing, stock and display settings as a mutable, serializable
 * record whose string id is fixed at construction. Most members are plain fields with a getter and
 * setter pair. A few behave differently: getVat prefers a customer's rate, changeStock subtracts
 * from stock, setPhotoid rewrites separators, and the add methods create their collections on
 * first use. Many numeric fields start at -1 and two booleans, label and giftAllowed, start at
 * true, so an untouched value differs from a set zero or false. Public and package-private fields
 * can be changed by other code without going through any accessor.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class Product implements Serializable {
	/**
	 * Java serialization accepts a stream written by a class with a different field list as long
	 * as this stays 1L. Fields missing from the stream come back as 0, false or null, because
	 * field initializers such as price = -1 or vat = 22 are not run when an object is read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This and the other public fields have no accessors, and no method in this class reads any of
	 * them, so whatever callers store here is kept exactly as written.
	 */
	public double TAARA_VAT = 0;

	public double DEPO_WO_VAT = 0;

	public boolean hasApplyPromo = false;

	public String applyPromoCode = null;

	public double applyPromoDisc = 0;

	public double pack = 0;

	public String suggAle = null;

	public int namelen = 0;

	public boolean taraDeal = false;

	/**
	 * Starts true and is separate from the private isLabel field; isLabel() and setLabel never
	 * touch this one.
	 */
	public boolean label = true;

	public String icon = null;

	public String licence = null;

	public String weblink = null;

	/**
	 * isGiftAllowed returns true until setGiftAllowed(false) is called.
	 */
	private boolean giftAllowed = true;

	public boolean sumNoCount = false;

	private double boxbrutto = 0;

	public String memo = null;

	/**
	 * Starts at -1, so a value of 0 means it was explicitly set to zero.
	 */
	public double greendisc = -1;

	public double onLayer = 0;

	private boolean statusGiftPack = false;

	private double boxnetto = 0;

	public String restid = null;

	public double innerCaseContent = 0;

	public int valuePoints = 0;

	public boolean pointinfo80 = false;

	private int pl = 0;

	public long timeToSell = 0;

	private long arrivesToStock = 0L;

	/**
	 * Starts at -1 rather than 0, so an unset stock reads as negative. changeStock subtracts from
	 * whatever is stored here, including that -1: changeStock(2) on a product whose stock was
	 * never set gives -3.
	 */
	private double stock = -1;

	private String group = null;

	/**
	 * Starts at -1 until setMeasure is called, so 0 and unset can be told apart.
	 */
	private double measure = -1;

	private double maxDiscount = 0;

	private String type = null;

	private String type2 = null;

	private String typeSimi = null;

	private String EAN = null;

	private String unit = null;

	private String origDokum = null;

	/**
	 * The getter and setter keep this exact spelling (getReturnReaason, setReturnReaason), so
	 * searches for the field must use it.
	 */
	private String returnReaason = null;

	private double onPallet = 0;

	private String sortCode = null;

	private boolean hasPicture = false;

	public boolean hasDoc = false;

	private boolean focus = false;

	private boolean onorder = false;

	/**
	 * Fallback rate returned by getVat when no customer is given or the customer's rate is -1;
	 * setVat changes only this fallback.
	 */
	private double vat = 22;

	/**
	 * Starts at -1 until setMinprice is called.
	 */
	private double minprice = -1;

	private String repValue = null;

	private String sendSeparate = null;

	private String groupSecond = null;

	/**
	 * Stays null until the first addProdAnalog call, so getProdAnalogs can return null.
	 */
	private ArrayList<String> prodAnalogs = null;

	/**
	 * Null until the first addProdAction call, and set back to null by resetProdActions.
	 */
	private Vector<ActionLine> prodActions = null;

	/**
	 * Raw Vector filled by addProdDiscount with ProdDiscount objects; callers of getProdDiscounts
	 * receive them as Object and must cast.
	 */
	private Vector prodDiscounts = null;

	public boolean hasCustAction = false;

	private double margin = 0;

	private double costPrice = 0;

	private double palletSpace = 0;

	private boolean extraSend = false;

	private boolean packageG = false;

	private boolean convToCases = false;

	private boolean diffColor = false;

	/**
	 * Starts at -1 until setTempPrice is called.
	 */
	private double tempPrice = -1;

	private String discgroup = null;

	private boolean selected = false;

	private String backPaymentInfo = null;

	private boolean statusNEW = false;

	private boolean statusOUT = false;

	private boolean statusDISC = false;

	private boolean statusDISC2 = false;

	private boolean statusTOP = false;

	public boolean statusChrist = false;

	public boolean statusSmall = false;

	private boolean statusExtra = false;

	private double priceSec = 0;

	/**
	 * Starts at -1 until setSelDiscount is called, so a stored 0 is an explicit zero.
	 */
	private double selDiscount = -1;

	private String partii = null;

	private String selProdinfo = null;

	private boolean distMustBe = false;

	private boolean distShowDisplay = false;

	private boolean distShowData = false;

	private boolean distShowInfo = false;

	private boolean distKPInfo = false;

	private boolean koneKeskoInfo = false;

	private boolean ownMuu2 = false;

	private boolean selList = false;

	private boolean custom = false;

	private boolean customA = false;

	private boolean gutta = false;

	private boolean distIsBrand = false;

	private boolean numberCheck = false;

	private boolean shareCheck = false;

	private boolean shareSimpleCheck = false;

	private boolean priceCheck = false;

	/**
	 * Starts at -1 until setTaxDeductionPercent is called.
	 */
	private double taxDeductionPercent = -1;

	private boolean sellSpot = false;

	private boolean photo = false;

	public boolean isPhotoFast() {
		return photoFast;
	}

	public void setPhotoFast(boolean photoFast) {
		this.photoFast = photoFast;
	}

	private boolean photoFast = false;

	private boolean forcedComment = false;

	private boolean forcedCommentNO = false;

	private boolean forcedCommentPict = false;

	private boolean forcedCommentNOPict = false;

	private boolean forcedTaskNOList = false;

	private boolean distIsGroup = false;

	private boolean oos = false;

	private boolean isLabel = false;

	private boolean isSortCheck = false;

	private boolean percentInfo = false;

	private boolean textInfo = false;

	private boolean chSinInfo = false;

	private boolean chSinInfoForced = false;

	private String superAnr = null;

	private String superBnr = null;

	private String superCnr = null;

	private String superDnr = null;

	/**
	 * Read and written through getSuperEnr and setSuperEnr, whose spelling differs from the field
	 * name.
	 */
	private String supeEnr = null;

	private double selectedAmount = 0;

	public double getSelectedAmount() {
		return selectedAmount;
	}

	public void setSelectedAmount(double selectedAmount) {
		this.selectedAmount = selectedAmount;
	}

	private double selectedPrice = 0;

	private String selectedAction = null;

	private boolean unknown = false;

	/**
	 * Serialized along with the product, so writing a Product that holds a dealer succeeds only if
	 * that Dealer object is serializable.
	 */
	private Dealer currentDealer = null;

	/**
	 * setTaraRelation stores the caller's Vector itself, so later changes the caller makes to it
	 * show through getTaraRelation.
	 */
	private Vector taraRelation = null;

	private double inunit = 0;

	private long selectTime = 0;

	private String inpieces = null;

	/**
	 * Starts at -1; setOptAmountInUnits is the only method that writes it.
	 */
	private double optAmountInUnits = -1;

	/**
	 * Starts at -1 until setMinAmountInUnits is called.
	 */
	private double minAmountInUnits = -1;

	private String pakendiPandiKood = null;

	private boolean listout = false;

	/**
	 * Starts at -1 until setOrdBreak is called.
	 */
	private int ordBreak = -1;

	private String nameSecond = null;

	private boolean showOnSeparateOrderList = false;

	/**
	 * Either created by the first addStockLocPartii call or supplied whole through
	 * setProdStocksLocPartii; null until one of those runs.
	 */
	private Vector prodStocksLocPartii = null;

	private boolean OOSListCheck = false;

	private boolean ChoiceCheck = false;

	private boolean AverageCheck = false;

	private boolean noCommas = false;

	public boolean statusCostLower = false;

	public boolean statusCostHigher = false;

	/**
	 * These flags are package-private, so classes in ee.velvonor.sm may read and write them
	 * directly, bypassing the accessors.
	 */
	boolean yesNoList = false;

	boolean numberList = false;

	boolean shareList = false;

	public boolean shareForm = false;

	boolean numberListA = false;

	public boolean noOrder = false;

	public boolean isActionCollector = false;

	public double volMeasure = 0;

	public boolean isInRepricegroup = false;

	/**
	 * The id is stored only here and has no setter, and a null id is accepted as is. Every other
	 * field keeps its declared default until its setter runs, for example price and inCases both
	 * read -1.
	 */
	public Product(String id) {
		this.id = id;
	}

	public int getPl() {
		return pl;
	}

	public void setPl(int pl) {
		this.pl = pl;
	}

	public String getID() {
		return this.id;
	}

	/**
	 * Creates the vector on first use and appends in call order. If a vector was handed in through
	 * setProdStocksLocPartii, the element goes into that same object, so the caller holding it
	 * sees the addition. Elements are untyped and duplicates are kept.
	 */
	public void addStockLocPartii(Object tt) {
		if (prodStocksLocPartii == null)
			prodStocksLocPartii = new Vector();
		prodStocksLocPartii.addElement(tt);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return this.price;
	}

	public void setInCases(double inCases) {
		this.inCases = inCases;
	}

	public double getInCases() {
		return this.inCases;
	}

	public void setStock(double stock) {
		this.stock = stock;
	}

	/**
	 * Subtracts the argument from the current stock rather than replacing it. With stock 10,
	 * changeStock(3) leaves 7 and changeStock(-4) leaves 14. No lower bound is applied, so the
	 * result can drop below zero.
	 */
	public void changeStock(double stock) {
		this.stock -= stock;
	}

	/**
	 * A negative result can come either from the unset default of -1 or from changeStock
	 * subtracting past zero.
	 */
	public double getStock() {
		return this.stock;
	}

	public String getGroup() {
		return this.group;
	}

	public String getGroupSecond() {
		return this.groupSecond;
	}

	public void setGroup(String aGroup) {
		this.group = aGroup;
	}

	public void setGroupSecond(String aGroup) {
		this.groupSecond = aGroup;
	}

	public double getMeasure() {
		return this.measure;
	}

	public void setMeasure(double aMeasure) {
		this.measure = aMeasure;
	}

	public double getMaxDiscount() {
		return this.maxDiscount;
	}

	public void setMaxDiscount(double aMaxDiscount) {
		this.maxDiscount = aMaxDiscount;
	}

	public long getArrivesToStock() {
		return arrivesToStock;
	}

	public void setArrivesToStock(long arrivesToStock) {
		this.arrivesToStock = arrivesToStock;
	}

	public String getType2() {
		return type2;
	}

	public void setType2(String type2) {
		this.type2 = type2;
	}

	public double getMinprice() {
		return minprice;
	}

	public void setMinprice(double minprice) {
		this.minprice = minprice;
	}

	public boolean isShareSimpleCheck() {
		return shareSimpleCheck;
	}

	public void setShareSimpleCheck(boolean shareSimpleCheck) {
		this.shareSimpleCheck = shareSimpleCheck;
	}

	public boolean isForcedTaskNOList() {
		return forcedTaskNOList;
	}

	public void setForcedTaskNOList(boolean forcedTaskNO) {
		this.forcedTaskNOList = forcedTaskNO;
	}

	public boolean isForcedCommentNO() {
		return forcedCommentNO;
	}

	public void setForcedCommentNO(boolean forcedCommentNO) {
		this.forcedCommentNO = forcedCommentNO;
	}

	public boolean isForcedComment() {
		return forcedComment;
	}

	public void setForcedComment(boolean forcedComment) {
		this.forcedComment = forcedComment;
	}

	public boolean isChSinInfoForced() {
		return chSinInfoForced;
	}

	public void setChSinInfoForced(boolean chSinInfoForced) {
		this.chSinInfoForced = chSinInfoForced;
	}

	public double getMinAmountInUnits() {
		return minAmountInUnits;
	}

	public void setMinAmountInUnits(double minAmountInUnits) {
		this.minAmountInUnits = minAmountInUnits;
	}

	public double getOptAmountInUnits() {
		return optAmountInUnits;
	}

	/**
	 * Writes optAmountInUnits only, despite the parameter's name; minAmountInUnits is left
	 * unchanged.
	 */
	public void setOptAmountInUnits(double minAmountInUnits) {
		this.optAmountInUnits = minAmountInUnits;
	}

	/**
	 * Reads the same statusNEW flag as isStatusNEW, so setStatusNEW changes the answer of both
	 * methods.
	 */
	public boolean isAddSortment() {
		return statusNEW;
	}

	public boolean isStatusNEW() {
		return statusNEW;
	}

	public void setStatusNEW(boolean ss) {
		this.statusNEW = ss;
	}

	public boolean isStatusTOP() {
		return statusTOP;
	}

	public boolean isStatusExtra() {
		return statusExtra;
	}

	public void setStatusTOP(boolean ss) {
		this.statusTOP = ss;
	}

	public void setStatusExtra(boolean ss) {
		this.statusExtra = ss;
	}

	public boolean isStatusDISC() {
		return statusDISC;
	}

	public void setStatusDISC(boolean ss) {
		this.statusDISC = ss;
	}

	public boolean isStatusOUT() {
		return statusOUT;
	}

	public void setStatusOUT(boolean ss) {
		this.statusOUT = ss;
	}

	/**
	 * Returns the internal vector itself, or null before any addProdDiscount call; changes made to
	 * it by the caller alter this product.
	 */
	public Vector getProdDiscounts() {
		return prodDiscounts;
	}

	public double getPriceSec() {
		return priceSec;
	}

	public void setPriceSec(double aPriceSec) {
		this.priceSec = aPriceSec;
	}

	public double getMargin() {
		return margin;
	}

	/**
	 * Writes margin only, whatever the parameter is called; vat is not affected.
	 */
	public void setMargin(double aVat) {
		this.margin = aVat;
	}

	public double getCostPrice() {
		return costPrice;
	}

	/**
	 * Writes costPrice only; vat is not affected.
	 */
	public void setCostPrice(double aVat) {
		this.costPrice = aVat;
	}

	public double getPalSpace() {
		return palletSpace;
	}

	/**
	 * Writes palletSpace, which getPalSpace reads back.
	 */
	public void setPalSpace(double aVat) {
		this.palletSpace = aVat;
	}

	/**
	 * Creates the list on the first call, then appends in call order. Duplicates and null entries
	 * are kept because ArrayList allows both.
	 */
	public void addProdAnalog(String analog) {
		if (prodAnalogs == null) {
			prodAnalogs = new ArrayList<String>();
		}
		prodAnalogs.add(analog);
	}

	/**
	 * Drops the vector instead of clearing it. A vector obtained earlier from getProdActions keeps
	 * its elements but is no longer attached, and the next addProdAction starts a fresh one.
	 */
	public void resetProdActions() {
		prodActions = null;
	}

	/**
	 * Creates the vector on the first call or after resetProdActions; duplicates and null are
	 * kept.
	 */
	public void addProdAction(ActionLine analog) {
		if (prodActions == null) {
			prodActions = new Vector<ActionLine>();
		}
		prodActions.add(analog);
	}

	/**
	 * Appends disc to prodDiscounts, creating the vector first when it is still null.
	 */
	public void addProdDiscount(double percent, ProdDiscount disc) {
		if (prodDiscounts == null) {
			prodDiscounts = new Vector();
		}
		prodDiscounts.addElement(disc);
	}

	/**
	 * Returns the internal list or null before the first addProdAnalog call, so callers must check
	 * for null before iterating.
	 */
	public ArrayList<String> getProdAnalogs() {
		return prodAnalogs;
	}

	public boolean isExtraSend() {
		return this.extraSend;
	}

	public boolean isPackage() {
		return this.packageG;
	}

	public boolean isDiffColor() {
		return this.diffColor;
	}

	public void setDiffColor(boolean ss) {
		this.diffColor = ss;
	}

	public void setExtraSend(boolean aFocus) {
		this.extraSend = aFocus;
	}

	public void setPackage(boolean aFocus) {
		this.packageG = aFocus;
	}

	public boolean isFocus() {
		return this.focus;
	}

	public void setFocus(boolean aFocus) {
		this.focus = aFocus;
	}

	public boolean isOnOrder() {
		return this.onorder;
	}

	public void setOnOrder(boolean onOrder) {
		this.onorder = onOrder;
	}

	public String getSortCode() {
		return this.sortCode;
	}

	public void setSortCode(String aSortCode) {
		this.sortCode = aSortCode;
	}

	public String getSendSeparate() {
		return this.sendSeparate;
	}

	/**
	 * Writes sendSeparate, the field getSendSeparate reads, despite the different spelling of this
	 * setter's name.
	 */
	public void setSendSepatate(String aSortCode) {
		this.sendSeparate = aSortCode;
	}

	public double getOnPallet() {
		return this.onPallet;
	}

	public void setOnPallet(double aOnPallet) {
		this.onPallet = aOnPallet;
	}

	/**
	 * Only -1 counts as the customer having no rate of its own. A customer rate of 9 returns 9,
	 * and a rate of 0 returns 0. A null customer or a rate of -1 returns the product's own vat,
	 * which is 22 unless setVat changed it.
	 */
	public double getVat(Customer cust) {
		return (cust == null || cust.getVAT() == -1) ? vat : cust.getVAT();
	}

	public void setVat(double aVat) {
		this.vat = aVat;
	}

	public String getUnit() {
		return this.unit;
	}

	/**
	 * Returns -1 when setTempPrice has not been called.
	 */
	public double getTempPrice() {
		return this.tempPrice;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setUnit(String aUnit) {
		this.unit = aUnit;
	}

	public void setTempPrice(double tempPrice) {
		this.tempPrice = tempPrice;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getEAN() {
		return this.EAN;
	}

	public void setEAN(String aEAN) {
		this.EAN = aEAN;
	}

	public String getPartii() {
		return partii;
	}

	public void setPartii(String partii) {
		this.partii = partii;
	}

	public boolean isDistMustBe() {
		return distMustBe;
	}

	public void setDistMustBe(boolean distMustBe) {
		this.distMustBe = distMustBe;
	}

	public boolean isDistShowData() {
		return distShowData;
	}

	public void setDistShowData(boolean distShowData) {
		this.distShowData = distShowData;
	}

	public boolean isDistShowDisplay() {
		return distShowDisplay;
	}

	public void setDistShowDisplay(boolean distShowDisplay) {
		this.distShowDisplay = distShowDisplay;
	}

	public boolean isDistShowInfo() {
		return distShowInfo;
	}

	public void setDistShowInfo(boolean distShowInfo) {
		this.distShowInfo = distShowInfo;
	}

	public boolean isDistIsBrand() {
		return distIsBrand;
	}

	public void setDistIsBrand(boolean distIsBrand) {
		this.distIsBrand = distIsBrand;
	}

	public double getInunit() {
		return inunit;
	}

	public void setInunit(double inunit) {
		this.inunit = inunit;
	}

	public long getSelectTime() {
		return selectTime;
	}

	public void setSelectTime(long selectTime) {
		this.selectTime = selectTime;
	}

	public double getSelDiscount() {
		return selDiscount;
	}

	public void setSelDiscount(double selDiscount) {
		this.selDiscount = selDiscount;
	}

	public String getInpieces() {
		return inpieces;
	}

	public void setInpieces(String inpieces) {
		this.inpieces = inpieces;
	}

	public String getDiscgroup() {
		return discgroup;
	}

	public void setDiscgroup(String discgroup) {
		this.discgroup = discgroup;
	}

	public boolean isConvToCases() {
		return convToCases;
	}

	public void setConvToCases(boolean convToCases) {
		this.convToCases = convToCases;
	}

	public String getSuperEnr() {
		return supeEnr;
	}

	public void setSuperEnr(String supeEnr) {
		this.supeEnr = supeEnr;
	}

	public String getSuperAnr() {
		return superAnr;
	}

	public void setSuperAnr(String superAnr) {
		this.superAnr = superAnr;
	}

	public String getSuperBnr() {
		return superBnr;
	}

	public void setSuperBnr(String superBnr) {
		this.superBnr = superBnr;
	}

	public String getSuperCnr() {
		return superCnr;
	}

	public void setSuperCnr(String superCnr) {
		this.superCnr = superCnr;
	}

	public String getSuperDnr() {
		return superDnr;
	}

	public void setSuperDnr(String superDnr) {
		this.superDnr = superDnr;
	}

	/**
	 * Reads the private isLabel field, not the public label field, which starts true and is
	 * unaffected.
	 */
	public boolean isLabel() {
		return isLabel;
	}

	/**
	 * Changes only the private isLabel field; the public label field keeps its own value.
	 */
	public void setLabel(boolean isLabel) {
		this.isLabel = isLabel;
	}

	public boolean isDistIsGroup() {
		return distIsGroup;
	}

	public void setDistIsGroup(boolean distIsGroup) {
		this.distIsGroup = distIsGroup;
	}

	public String getPakendiPandiKood() {
		return pakendiPandiKood;
	}

	public void setPakendiPandiKood(String pakendiPandiKood) {
		this.pakendiPandiKood = pakendiPandiKood;
	}

	public Dealer getCurrentDealer() {
		return currentDealer;
	}

	public void setCurrentDealer(Dealer currentDealer) {
		this.currentDealer = currentDealer;
	}

	public boolean isSellSpot() {
		return sellSpot;
	}

	public void setSellSpot(boolean sellSpot) {
		this.sellSpot = sellSpot;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public boolean isOos() {
		return oos;
	}

	public void setOos(boolean oos) {
		this.oos = oos;
	}

	public boolean isListout() {
		return listout;
	}

	public void setListout(boolean listout) {
		this.listout = listout;
	}

	public int getOrdBreak() {
		return ordBreak;
	}

	public void setOrdBreak(int ordBreak) {
		this.ordBreak = ordBreak;
	}

	public boolean isHasPicture() {
		return hasPicture;
	}

	public void setHasPicture(boolean hasPicture) {
		this.hasPicture = hasPicture;
	}

	public boolean isUnknown() {
		return unknown;
	}

	public void setUnknown(boolean unknown) {
		this.unknown = unknown;
	}

	public boolean isDistKPInfo() {
		return distKPInfo;
	}

	public void setDistKPInfo(boolean distKPInfo) {
		this.distKPInfo = distKPInfo;
	}

	public boolean isKoneKeskoInfo() {
		return koneKeskoInfo;
	}

	public void setKoneKeskoInfo(boolean koneKeskoInfo) {
		this.koneKeskoInfo = koneKeskoInfo;
	}

	public boolean isPercentInfo() {
		return percentInfo;
	}

	public void setPercentInfo(boolean percentInfo) {
		this.percentInfo = percentInfo;
	}

	public String getRepValue() {
		return repValue;
	}

	public void setRepValue(String repValue) {
		this.repValue = repValue;
	}

	public boolean isGutta() {
		return gutta;
	}

	public void setGutta(boolean gutta) {
		this.gutta = gutta;
	}

	public String getOrigDokum() {
		return origDokum;
	}

	public void setOrigDokum(String origDokum) {
		this.origDokum = origDokum;
	}

	public String getReturnReaason() {
		return returnReaason;
	}

	public void setReturnReaason(String returnReaason) {
		this.returnReaason = returnReaason;
	}

	public String getBackPaymentInfo() {
		return backPaymentInfo;
	}

	public void setBackPaymentInfo(String backPaymentInfo) {
		this.backPaymentInfo = backPaymentInfo;
	}

	public String getNameSecond() {
		return nameSecond;
	}

	public void setNameSecond(String nameSecond) {
		this.nameSecond = nameSecond;
	}

	public boolean isSortCheck() {
		return isSortCheck;
	}

	public void setSortCheck(boolean isSortCheck) {
		this.isSortCheck = isSortCheck;
	}

	public boolean isNumberCheck() {
		return numberCheck;
	}

	public void setNumberCheck(boolean numberCheck) {
		this.numberCheck = numberCheck;
	}

	public boolean isShareCheck() {
		return shareCheck;
	}

	public void setShareCheck(boolean shareCheck) {
		this.shareCheck = shareCheck;
	}

	/**
	 * Returns the live vector, or null before the first addProdAction call and after
	 * resetProdActions.
	 */
	public Vector<ActionLine> getProdActions() {
		return prodActions;
	}

	public String getSelectedAction() {
		return selectedAction;
	}

	public void setSelectedAction(String selectedAction) {
		this.selectedAction = selectedAction;
	}

	public double getSelectedPrice() {
		return selectedPrice;
	}

	public void setSelectedPrice(double selectedPrice) {
		this.selectedPrice = selectedPrice;
	}

	/**
	 * Returns the internal vector or null; elements come back untyped.
	 */
	public Vector getProdStocksLocPartii() {
		return prodStocksLocPartii;
	}

	public boolean isPriceCheck() {
		return priceCheck;
	}

	public void setPriceCheck(boolean priceCheck) {
		this.priceCheck = priceCheck;
	}

	public boolean isShowOnSeparateOrderList() {
		return showOnSeparateOrderList;
	}

	public void setShowOnSeparateOrderList(boolean showOnSeparateOrderList) {
		this.showOnSeparateOrderList = showOnSeparateOrderList;
	}

	public double getTaxDeductionPercent() {
		return taxDeductionPercent;
	}

	public void setTaxDeductionPercent(double taxDeductionPercent) {
		this.taxDeductionPercent = taxDeductionPercent;
	}

	public Vector getTaraRelation() {
		return taraRelation;
	}

	public void setTaraRelation(Vector taraRelation) {
		this.taraRelation = taraRelation;
	}

	/**
	 * Replaces the vector wholesale. Passing null makes the next addStockLocPartii create a new
	 * empty one.
	 */
	public void setProdStocksLocPartii(Vector prodStocksLocPartii) {
		this.prodStocksLocPartii = prodStocksLocPartii;
	}

	public boolean isOOSListCheck() {
		return OOSListCheck;
	}

	public void setOOSListCheck(boolean listCheck) {
		this.OOSListCheck = listCheck;
	}

	public boolean isChoiceCheck() {
		return ChoiceCheck;
	}

	public void setChoiceCheck(boolean choiceCheck) {
		this.ChoiceCheck = choiceCheck;
	}

	public boolean isAverageCheck() {
		return AverageCheck;
	}

	public void setAverageCheck(boolean averageCheck) {
		this.AverageCheck = averageCheck;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isOwnMuu2() {
		return ownMuu2;
	}

	public void setOwnMuu2(boolean ownMuu2) {
		this.ownMuu2 = ownMuu2;
	}

	public boolean isSelList() {
		return selList;
	}

	public void setSelList(boolean selList) {
		this.selList = selList;
	}

	/**
	 * The flag is also package-private, so classes in this package can change it without calling
	 * setYesNoList.
	 */
	public boolean isYesNoList() {
		return yesNoList;
	}

	public void setYesNoList(boolean b) {
		this.yesNoList = b;
	}

	public double getBoxbrutto() {
		return boxbrutto;
	}

	public void setBoxbrutto(double boxbrutto) {
		this.boxbrutto = boxbrutto;
	}

	public double getBoxnetto() {
		return boxnetto;
	}

	public void setBoxnetto(double boxnetto) {
		this.boxnetto = boxnetto;
	}

	public String getPhotoid() {
		return photoid;
	}

	// Stored with ';' in place of '|' as separator
	public void setPhotoid(String photoid) {
		// Each replace(char, char) call swaps every '|' in the string, so "a|b|c" becomes "a;b;c"
		// after the first call. A null argument throws NullPointerException before anything is
		// stored.
		this.photoid = photoid.replace('|', ';').replace('|', ';').replace('|', ';').replace('|', ';');
	}

	public String getTypeSimi() {
		return typeSimi;
	}

	public void setTypeSimi(String typeSimi) {
		this.typeSimi = typeSimi;
	}

	public boolean isTextInfo() {
		return textInfo;
	}

	/**
	 * Reads chSinInfo; the separate chSinInfoForced flag has its own accessors and is not
	 * consulted here.
	 */
	public boolean isChoiceSingleInfo() {
		return chSinInfo;
	}

	public void setChoiceSingleInfo(boolean ChoiceSingleInfo) {
		this.chSinInfo = ChoiceSingleInfo;
	}

	public void setTextInfo(boolean textInfo) {
		this.textInfo = textInfo;
	}

	public boolean isPhoto() {
		return photo;
	}

	public void setPhoto(boolean photo) {
		this.photo = photo;
	}

	public boolean isGiftAllowed() {
		return giftAllowed;
	}

	public void setGiftAllowed(boolean giftAllowed) {
		this.giftAllowed = giftAllowed;
	}

	public boolean isNumberList() {
		return numberList;
	}

	public void setNumberList(boolean numberList) {
		this.numberList = numberList;
	}

	/**
	 * Stays null until setPhotoid is called, so getPhotoid can return null.
	 */
	private String photoid;

	public String getSelProdinfo() {
		return selProdinfo;
	}

	public void setSelProdinfo(String selProdinfo) {
		this.selProdinfo = selProdinfo;
	}

	public boolean isNoCommas() {
		return noCommas;
	}

	public void setNoCommas(boolean noCommas) {
		this.noCommas = noCommas;
	}

	public boolean isStatusDISC2() {
		return statusDISC2;
	}

	public void setStatusDISC2(boolean statusDISC2) {
		this.statusDISC2 = statusDISC2;
	}

	public boolean isStatusGiftPack() {
		return statusGiftPack;
	}

	public void setStatusGiftPack(boolean statusGiftPack) {
		this.statusGiftPack = statusGiftPack;
	}

	public boolean isNumberListA() {
		return numberListA;
	}

	public void setNumberListA(boolean numberListA) {
		this.numberListA = numberListA;
	}

	public boolean isCustomA() {
		return customA;
	}

	public void setCustomA(boolean customA) {
		this.customA = customA;
	}

	public boolean isShareList() {
		return shareList;
	}

	public void setShareList(boolean shareList) {
		this.shareList = shareList;
	}

	public boolean isForcedCommentPict() {
		return forcedCommentPict;
	}

	public void setForcedCommentPict(boolean forcedCommentPict) {
		this.forcedCommentPict = forcedCommentPict;
	}

	public boolean isForcedCommentNOPict() {
		return forcedCommentNOPict;
	}

	public void setForcedCommentNOPict(boolean forcedCommentNOPict) {
		this.forcedCommentNOPict = forcedCommentNOPict;
	}

	/**
	 * Written only by the constructor; no method changes it afterwards.
	 */
	private String id;

	private String name;

	/**
	 * Starts at -1 until setPrice is called, so a price of 0 is an explicit value.
	 */
	private double price = -1;

	/**
	 * Starts at -1 until setInCases is called.
	 */
	private double inCases = -1;

}
