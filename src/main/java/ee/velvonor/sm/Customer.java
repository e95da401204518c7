/*
 * Holds the working state of one customer for the sales module: identity, contact and shipping
 * text, order limits, many display and sales flags, and several collections that stay null until
 * the first add. Purchased products enter through addProduct, which appends a CustProd to products
 * and records its ID in prodvec; getProducts, hasCustProd, getCustProd, removeCustProd and
 * getOpenCustProds then read or edit that list. Fixed assortment lives in fixx with the ID set
 * fixhash, suggested assortment in sugg, offers in offerProducts, and the last-three entries in
 * lastt. Many string getters return a single space instead of null, and a few store that space
 * back into the field.
 */
package ee.velvonor.sm;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Implements Serializable without declaring a serialVersionUID, so the JVM derives one from the
 * class shape and adding, removing or retyping fields changes it for any stored instances.
 */
public class Customer implements Serializable {
	/**
	 * Typed Object, but addProduct and addOfferProduct cast getID() to String when building each
	 * CustProd, so those calls throw ClassCastException unless the ID is a String.
	 */
	private Object id;
	/**
	 * Typed Object and replaceable through setName(Object), yet getName casts it to String, so a
	 * non-String name makes getName throw ClassCastException.
	 */
	private Object name;
	private double discount;

	public HashSet productsprospect;

	public ArrayList<CampaignInfo> campInff = null;
	public ArrayList<CampaignInfo> messInff = null;

	public int namelen = 0;
	public int salescompa = 0;
	public double debtnotara = 0d;
	public double minVolSum = 0d; // min volume constraint;
	public boolean allowReprice = true;
	public String agentVisitCode = null;
	public boolean topstatus = true;
	public boolean useOptAmount = true;
	public boolean outcome = false;
	public double criticalDebt = 0d;
	public String openOrderStatus = null;
	public String currentFullpin = null;
	public String smsNumber = null;
	public String splitTemp = null;
	public Toode horecaInvestStatus = null;
	public Toode salesCompa = null;
	public ArrayList receivers = null;
	public ArrayList category = null;
	public ArrayList level = null;
	public ArrayList assetIDS = null;
	public HashSet campLines = null;
	public HashSet messLines = null;
	public String blockcode = null;
	public String direct = null;
	public String callSeq = null;
	public String taraDeal = null;
	public ArrayList kegInfo = null;
	public String contactPerson = null;
	public String routingToNext = null;
	private String chain = null;
	public String mpo = null;
	public String segment = null;
	public String segmentsub = null;
	public String quality = null;
	public String partnername = null;
	public String partnercode = null;
	public Integer salespoints = 0;
	public String contactPersonPos = null;
	public String contactPersonEmail = null;
	public long contactPersonBT = 0L;
	public String contactPersonTel = null;
	public boolean askContact = false;
	public boolean allowGift = false;
	public boolean noOrder = false;
	public boolean investStatus = false;
	public boolean statusHoreca = false;
	public String missingProdsEmail = null;
	/**
	 * Starts at -1 and keeps that value until setVAT is called.
	 */
	private double VAT = -1;

	private Date visitStart;
	private Date visitEnd;

	/**
	 * ID cache built by hasCustProd from products; it is filled only while empty, and
	 * removeCustProd sets it back to null so the next hasCustProd call rebuilds it from the
	 * current list.
	 */
	ArrayList<String> cprods = null;
	/**
	 * Scratch list that hasSuggProd replaces with a fresh copy of sugg on each call.
	 */
	ArrayList<String> cprods2 = null;

	private boolean specialPrices = false;

	private String address = null;
	private String group = null;

	/**
	 * Null until the first addProduct; readers should go through getProducts, which substitutes an
	 * empty list for null.
	 */
	public ArrayList products = null;
	/**
	 * Set true only at the moment addProduct creates products; setting products directly leaves it
	 * false.
	 */
	public boolean hasProducts = false;
	public String productType = null;

	private double debt;
	private String day;
	/**
	 * Starts at -1 until setNumber assigns a value.
	 */
	private int number = -1;

    /**
     * Holds IDs joined with "|" by addQueryIDs; getQueryIDs turns a null here into a single space.
     */
    private String queryIDs = null;
	private boolean needToVisit = false;

    public Customer(Object id, Object name) {
		super();
		this.id = id;
		this.name = name;
	}

    public double getVAT() {
		return VAT;
	}

	public void setVAT(double vAT) {
		VAT = vAT;
	}

	public String getName() {
		return (String) name;
	}

    /**
     * Appends one purchase record built from all the given values, and records productID in
     * prodvec so both structures grow together; duplicate product IDs are added again to products
     * while the set keeps one entry.
     */
    public void addProduct(String productID, double lastAmount, double stockMovedPluss, double stockMovedMinus, String lastDate, double lastPrice, double openAmount, double fixPrice, String soldString,
						   int expcal, String partnerCode, double lastDisc, String returnData) {
		// Creating the list and raising hasProducts happen together, so hasProducts turns true on
		// the first product and never goes back.
		if (products == null) {
			products = new ArrayList();
			hasProducts = true;
		}
		// prodvec may be null here either because nothing was added yet or because
		// setProdvec(null) was called; both cases get a fresh set.
		if (prodvec == null)
			prodvec = new HashSet();

		// The customer ID is cast to String for the CustProd; a non-String ID fails here before
		// anything is added.
		products.add(new CustProd((String) getID(), productID, lastAmount, stockMovedPluss, stockMovedMinus, lastDate, lastPrice, openAmount, fixPrice, soldString, expcal, partnerCode, lastDisc, returnData));
		prodvec.add(productID);
	}

	/**
	 * Null until addOfferProduct runs, and getOfferProducts returns that null unchanged.
	 */
	private ArrayList offerProducts = null;

	/**
	 * adds offer prods
	 * 
	 * @param productID
	 * @param amount
	 * @param price
	 * @param doknr
	 * @param date
	 */
	public void addOfferProduct(String productID, double amount, double price, String doknr, String date) {
		if (offerProducts == null) {
			offerProducts = new ArrayList();
		}

		// Fills the CustProd constructor positionally: both stock-moved values, open amount, fix
		// price, expcal and last discount are 0, the sold string is "", return data is null, and
		// doknr occupies the slot addProduct uses for partnerCode.
		offerProducts.add(new CustProd((String) getID(), productID, amount, 0, 0, date, price, 0, 0, "", 0, doknr, 0, null));

	}

	/**
	 * The argument is not used; a null list is reported as a new empty list that is not stored, so
	 * changes to that returned list are lost while products is still null.
	 */
	public ArrayList getProducts(SalesModule sm) {
		if (products == null)
			return new ArrayList();
		return products;
	}

	public ArrayList getOfferProducts() {
		return offerProducts;
	}

	/**
	 * Public list of fixed-assortment CustProds; addFixedAssortment keeps fixhash in step with it.
	 */
	public ArrayList fixx = null;
	private ArrayList lastt = null;
	/**
	 * Product IDs of the entries in fixx, used by hasFixedProduct so it can test membership
	 * without scanning the list.
	 */
	private HashSet fixhash = null;

	/**
	 * Returns the flag raised only by setHasFixedProduct; it does not look at fixx, so an empty or
	 * null fixx can still report true.
	 */
	public boolean hasFixedProducts() {
		return fixedProduct;
	}

	/**
	 * Reflects the flag that addLastThree raises on its first call.
	 */
	public boolean hasLastThree() {
		return lastThree;
	}

	/**
	 * Compares prod.getID() against fixhash, so it returns false until addFixedAssortment has
	 * created the set; prod must be non-null.
	 */
	public boolean hasFixedProduct(Product prod) {
		return fixhash != null && fixhash.contains(prod.getID());
	}

	public void setHasFixedProduct() {
		fixedProduct = true;
	}

	/**
	 * Ignores the argument and returns sugg directly, which is null until addSuggestedAssortment
	 * or setSuggestedAssortment supplies a list.
	 */
	public ArrayList getSuggProducts(SalesModule sm) {
		return sugg;
	}

	private ArrayList sort(ArrayList list) {
		return new ArrayList();
	}

	/**
	 * Ignores the argument and returns fixx as is, possibly null; addFixedAssortment relies on
	 * that null to know it must create fixx and fixhash.
	 */
	public ArrayList getFixedProducts(SalesModule sm) {
		return fixx;
	}

	private boolean fixedProduct = false;
	private String fixSortCode = null;

	/**
	 * Rebuilds cprods2 from sugg on every call, casting each entry to String, and then tests
	 * membership. Returns false when prodID or sugg is null.
	 */
	public boolean hasSuggProd(String prodID) {
		boolean hasSugg = false;
		if (prodID != null && sugg != null) {
			cprods2 = new ArrayList();
			if (sugg.size() != 0)
				for (int i = 0; i < sugg.size(); i++) {
					// Entries added through addSuggestedAssortment are Strings; a list given to
					// setSuggestedAssortment holding other types fails on this cast.
					String cp = (String) sugg.get(i);
					cprods2.add(cp);
				}
			hasSugg = cprods2.contains(prodID);
		}
		return hasSugg;
	}

	public boolean hasSugg() {
		return sugg != null;
	}

	/**
	 * Answers from the cprods ID cache rather than scanning CustProd objects, so it is true only
	 * if prod's ID was in products when the cache was last filled; false for a null prod or an
	 * empty product list.
	 */
	public boolean hasCustProd(Product prod) {
		boolean hasProduct = false;
		if (prod != null && getProducts(null).size() != 0) {
			if (cprods == null)
				cprods = new ArrayList();
			// The cache is filled only when it holds nothing, so after the first fill it is reused
			// until removeCustProd clears it.
			if (cprods.size() == 0)
				for (int i = 0; i < getProducts(null).size(); i++) {
					CustProd cp = (CustProd) getProducts(null).get(i);
					cprods.add(cp.getProdID());
				}
			hasProduct = cprods.contains(prod.getID());
		}
		return hasProduct;
	}

	/**
	 * Linear scan of products that returns the first CustProd whose product ID equals prod, or
	 * null when prod is null or nothing matches.
	 */
	public CustProd getCustProd(String prod) {

		if (prod != null) {

			for (int i = 0; i < getProducts(null).size(); i++) {
				CustProd cp = (CustProd) getProducts(null).get(i);
				if (cp.getProdID().equals(prod))
					return cp;
			}
		}
		return null;
	}

	/**
	 * Like getCustProd but both the product ID and the last date must match, so a product bought
	 * on several dates can be picked by date; null when either test fails for all entries.
	 */
	public CustProd getCustProdAndLastDate(Product prod, String lastdate) {

		if (prod != null) {

			for (int i = 0; i < getProducts(null).size(); i++) {
				CustProd cp = (CustProd) getProducts(null).get(i);
				if (cp.getProdID().equals(prod.getID()))
					if (cp.getLastDate().equals(lastdate))
						return cp;
			}
		}
		return null;
	}

	/**
	 * Removes only the first CustProd with the given product ID, then stops.
	 */
	public void removeCustProd(String prod) {

		if (prod != null) {

			for (int i = 0; i < getProducts(null).size(); i++) {
				CustProd cp = (CustProd) getProducts(null).get(i);
				if (cp.getProdID().equals(prod)) {
					getProducts(null).remove(i);
					// Dropping the cache forces hasCustProd to rebuild its ID list, so the removed
					// product stops being reported.
					cprods = null;
					return;
				}
			}
		}
	}

	/**
	 * Removes the first fixx entry with this product ID and returns; it reads fixx directly, so
	 * fixx must already exist.
	 */
	public void removeFixProd(String prod) {

		if (prod != null) {

			for (int i = 0; i < fixx.size(); i++) {
				CustProd cp = (CustProd) fixx.get(i);
				if (cp.getProdID().equals(prod)) {
					fixx.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Collects, in list order, every purchased product whose open amount is strictly above zero;
	 * zero or negative amounts are left out. Returns a new list that callers may change freely.
	 */
	public ArrayList getOpenCustProds() {
		ArrayList vec = new ArrayList();
		for (int i = 0; i < getProducts(null).size(); i++) {
			CustProd cp = (CustProd) getProducts(null).get(i);
			if (cp.getOpenAmount() > 0) {
				vec.add(cp);
			}
		}
		return vec;
	}

	public void setAddress(String addr) {
		this.address = addr;
	}

	/**
	 * Returns an empty string for a null address, unlike most other text getters here, which
	 * return a single space.
	 */
	public String getAddress() {
		if (address == null)
			return "";
		return address;
	}

	public double getDiscount() {
		return discount;
	}

	public boolean hasSpecialPrices() {

		return specialPrices;
	}

	private boolean offerPictures = false;

	public boolean isOfferPictures() {
		return offerPictures;
	}

	public void setOfferPictures(boolean offerPictures) {
		this.offerPictures = offerPictures;
	}

	public void setSpecialPrices(boolean specialPrices) {
		this.specialPrices = specialPrices;
	}

	public boolean hasInfoLines() {

		// True only when the map exists and has at least one entry.
		return getInfolines() != null && getInfolines().size() > 0;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public void setDay(String day) {
		this.day = day;
	}

	/**
	 * When showVisitDay is false the stored day is hidden and a single space is returned instead,
	 * even if a day was set.
	 */
	public String getDay() {
		if (showVisitDay)
			return day;
		return " ";
	}

	public void setDebt(double debt) {
		this.debt = debt;
	}

	public double getDebt() {
		return debt;
	}

	public Object getID() {
		return id;
	}

	private ArrayList<Integer> debtObjects = null;
	private ArrayList<Integer> debtObjectsPayer = null;

	private boolean orderChanged = false;

	public Dealer currentDealer = null;

	/**
	 * Keeps each value once: the int is boxed and compared by value, so adding 5 twice leaves one
	 * entry.
	 */
	public void addDebtObjects(int dbt) {
		if (debtObjects == null)
			debtObjects = new ArrayList<Integer>();
		if (!debtObjects.contains(dbt))
			debtObjects.add(dbt);
	}

	public void addDebtObjectsPayer(int dbt) {
		if (debtObjectsPayer == null)
			debtObjectsPayer = new ArrayList<Integer>();
		if (!debtObjectsPayer.contains(dbt))
			debtObjectsPayer.add(dbt);
	}

	/**
	 * Creates and stores an empty list on first read, so this never returns null and the caller
	 * receives the live list.
	 */
	public ArrayList getDebtObjectsPayer() {
		if (debtObjectsPayer == null)
			debtObjectsPayer = new ArrayList<Integer>();
		return debtObjectsPayer;
	}

	/**
	 * Creates and stores an empty list on first read, so this never returns null and edits to the
	 * returned list change this customer's data.
	 */
	public ArrayList getDebtObjects() {
		if (debtObjects == null)
			debtObjects = new ArrayList<Integer>();
		return debtObjects;
	}

	/**
	 * Writes a single space into the field when it is null, so after this call queryIDs is no
	 * longer null.
	 */
	public String getQueryIDs() {
		if (queryIDs == null)
			queryIDs = " ";
		return queryIDs;
	}

	public void setQueryIDs(String queryIDs) {
		this.queryIDs = queryIDs;
	}

	/**
	 * Appends with a "|" separator when the current value has non-blank content, otherwise
	 * replaces it; for example " " then "7" gives "7", and adding "9" after that gives "7|9".
	 */
	public void addQueryIDs(String queryIDs) {
		if (this.queryIDs != null && this.queryIDs.trim().length() != 0) {
			if (this.queryIDs.trim().length() == 0)
				this.queryIDs = queryIDs;
			else
				this.queryIDs = this.queryIDs + "|" + queryIDs;
		} else
			this.queryIDs = queryIDs;

	}

	public boolean isOrderChanged() {
		return orderChanged;
	}

	public void setOrderChanged(boolean bb) {
		orderChanged = bb;
	}

	public void setCurrentDealer(Dealer dealer) {
		this.currentDealer = dealer;
	}

	/**
	 * A set default dealer always wins; currentDealer is returned only while defaultDealer is
	 * null.
	 */
	public Dealer getCurrentDealer() {
		if (defaultDealer != null)
			return defaultDealer;
		else
			return currentDealer;
	}

	public boolean isNeedToVisit() {
		return needToVisit;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String aGroup) {
		this.group = aGroup;
	}

	private String clientInfo = null;
	private String payer = null;

	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String aClientInfo) {
		this.clientInfo = aClientInfo;
	}

	public String getPayer() {
		return payer;
	}

	public void setPayer(String aPayer) {
		this.payer = aPayer;
	}

	public void setNeedToVisit(boolean b) {
		this.needToVisit = b;
	}

	private String pictureEmail = null;

	public String getPictureEmail() {
		return pictureEmail;
	}

	public void setPictureEmail(String pictureEmail) {
		this.pictureEmail = pictureEmail;
	}

	private HashSet productsdist = null;

	/**
	 * Returns null until addProductDist has been called at least once.
	 */
	public HashSet getProductsDist() {
		return productsdist;
	}

	/**
	 * Creates and stores an empty set when none exists, so callers always get the live set that
	 * addProduct also fills.
	 */
	public HashSet getProdvec() {
		if (prodvec == null)
			prodvec = new HashSet();
		return prodvec;
	}

	private HashSet prodvec = null;

	/**
	 * Replaces the ID set outright; later addProduct calls add to whichever set is current, and
	 * passing null makes the next getProdvec or addProduct create a new one.
	 */
	public void setProdvec(HashSet prodvec) {
		this.prodvec = prodvec;
	}

	private String infoEmail = null;

	public String getInfoEmail() {
		return infoEmail;
	}

	public void setInfoEmail(String infoEmail) {
		this.infoEmail = infoEmail;
	}

	public String getFixSortCode() {
		return fixSortCode;
	}

	public void setFixSortCode(String fixSortCode) {
		this.fixSortCode = fixSortCode;
	}

	private ArrayList<String> mainAgent = null;

	public ArrayList<String> getMainAgent() {
		return mainAgent;
	}

	public void setMainAgent(ArrayList<String> mainAge) {
		this.mainAgent = mainAge;
	}

	/**
	 * Creates the list on first use and appends without checking for duplicates.
	 */
	public void addMainAgent(String mainAgen) {
		if (mainAgent == null)
			mainAgent = new ArrayList<String>();
		mainAgent.add(mainAgen);
	}

	private boolean showVisitDay = true;

	public boolean isShowVisitDay() {
		return showVisitDay;
	}

	public void setShowVisitDay(boolean showVisitDay) {
		this.showVisitDay = showVisitDay;
	}

	private ArrayList<Long> delyveryDays = null;

	public ArrayList getDelyveryDays() {
		return delyveryDays;
	}

	/**
	 * Appends in call order with no duplicate check; the list stays null until the first day is
	 * added.
	 */
	public void addDelyveryDays(Long day) {
		if (delyveryDays == null)
			delyveryDays = new ArrayList<Long>();
		delyveryDays.add(day);
	}

	private Location lastLocation = null;

	public Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	private boolean useLoyalty = false;

	public boolean isUseLoyalty() {
		return useLoyalty;
	}

	public void setUseLoyalty(boolean useLoyalty) {
		this.useLoyalty = useLoyalty;
	}

	private String offerEmail = null;

	public String getOfferEmail() {
		return offerEmail;
	}

	public void setOfferEmail(String offerEmail) {
		this.offerEmail = offerEmail;
	}

	private ArrayList taskInfo = null;

	public ArrayList getTaskInfo() {
		return taskInfo;
	}

	public void setTaskInfo(ArrayList taskInfo) {
		this.taskInfo = taskInfo;
	}

	private boolean hasHistory = false;

	public boolean hasHistory() {
		return hasHistory;
	}

	public void setHasHistory(boolean hasHistory) {
		this.hasHistory = hasHistory;
	}

	private boolean makeAmountRounding = false;

	public boolean isMakeAmountRounding() {
		return makeAmountRounding;
	}

	public void setMakeAmountRounding(boolean makeAmountRounding) {
		this.makeAmountRounding = makeAmountRounding;
	}

	private double usedcredit = 0d;

	public double getUsedCredit() {
		return usedcredit;
	}

	public void setUsedCredit(double budget) {
		this.usedcredit = budget;
	}

	private String personalData = null;

	public String getPersonalData() {
		// Stores a single space into the field when it is null and returns it.
		if (personalData == null)
			personalData = " ";
		return personalData;
	}

	public void setPersonalData(String pers) {
		this.personalData = pers;
	}

	private double budget = 0d;

	public double getBudget() {
		return budget;
	}

	public void setBudget(double budget) {
		this.budget = budget;
	}

	private double sold = 0d;

	public double getSold() {
		return sold;
	}

	public void setSold(double sold) {
		this.sold = sold;
	}

	private boolean useSecondPricelist = false;

	public boolean isUseSecondPricelist() {
		return useSecondPricelist;
	}

	public void setUseSecondPricelist(boolean aUseSecondPricelist) {
		useSecondPricelist = aUseSecondPricelist;
	}

	/**
	 * Starts at 1 until setPaymTerm is called.
	 */
	private int paymterm = 1;

	public int getPaymTerm() {
		return paymterm;
	}

	public void setPaymTerm(int aPaymterm) {
		paymterm = aPaymterm;
	}

	private boolean showmarketinfobefore = true;
	private boolean showmarketinfoafter = true;
	private boolean showdistribution = false;
	private boolean showFullPricelist = false;

	public boolean isShowmarketinfoBefore() {
		return showmarketinfobefore;
	}

	public boolean isShowmarketinfoAfter() {
		return showmarketinfoafter;
	}

	public boolean isShowFullPricelist() {
		return showFullPricelist;
	}

    public boolean isShowDistribution() {
        return showdistribution;
    }

    public void setShowDistribution(boolean aShowmarketinfo) {
        showdistribution = aShowmarketinfo;
    }

	public void setShowFullPricelist(boolean fullPrice) {
		showFullPricelist = fullPrice;
	}

	public void setShowmarketinfoBefore(boolean aShowmarketinfo) {
		showmarketinfobefore = aShowmarketinfo;
	}

    public void setShowmarketinfoAfter(boolean aShowmarketinfo) {
        showmarketinfoafter = aShowmarketinfo;
    }

	private String credit = null;

	/**
	 * Stores a single space into the field when it is null and returns it.
	 */
	public String getCredit() {
		if (credit == null)
			credit = " ";
		return credit;
	}

	public void setCredit(String newCredit) {
		credit = newCredit;
	}

	private boolean salesBlock = false;

	public boolean isSalesBlock() {
		return salesBlock;
	}

	public void setSalesBlock(boolean sb) {
		salesBlock = sb;
	}

	private String logist = null;

	public String getLogistics() {
		return logist;
	}

	public void setLogistics(String logi) {
		logist = logi;
	}

	private Dealer defaultDealer = null;

	public Dealer getDefaultDealer() {
		return defaultDealer;
	}

	public void setDefaultDealer(Dealer aDefaultDealer) {
		defaultDealer = aDefaultDealer;
	}

	private String confirmEmail = null;

	public String getConfirmEmail() {
		return confirmEmail;
	}

	public void setConfirmEmail(String comMent) {
		confirmEmail = comMent;
	}

	private double fixdisc = 0d;

	public double getFixDisc() {
		return fixdisc;
	}

	public void setFixDisc(double fixdisc) {
		this.fixdisc = fixdisc;
	}

	/**
	 * Starts at -1 until setMaxdisc is called.
	 */
	private double maxdisc = -1;

	private double minsum = 0d;
	private double maxOrderSum = 0d;
	private String shipmode = null;
	private String shipcond = null;

	private boolean sentStatus = false;

	/**
	 * Returns a single space for null without changing the field, unlike getCredit or getType,
	 * which store the space.
	 */
	public String getShipMode() {
		return (shipmode == null ? " " : shipmode);
	}

	/**
	 * Appends with "|" only when both values are non-null and the new text is not already a
	 * substring; in every other case it replaces. Example: "A" plus "B" gives "A|B", while then
	 * setting "A" gives "A", because "A|B" contains "A".
	 */
	public void setShipmode(String comMent) {
		if (shipmode != null && comMent != null && !shipmode.contains(comMent))
			shipmode = shipmode + "|" + comMent;
		else
			shipmode = comMent;
	}

	private String comment = null;

	public String getComment() {
		return (comment == null ? " " : comment);
	}

	public void setComment(String comMent) {
		comment = comMent;
	}

	private String logistmsg = null;

	public String getLogistMsg() {
		return (logistmsg == null ? " " : logistmsg);
	}

	public void setLogistMsg(String comMent) {
		logistmsg = comMent;
	}

	private Date shipDate = null;

	public Date getShipDate() {
		return shipDate;
	}

	public void setShipDate(Date aShipDate) {
		shipDate = aShipDate;
	}

	public boolean hasAgent(Agent agent) {
		// Looks the agent up by agent.getId() in the map keys; false while no agent has been
		// added. The agent argument must be non-null.
		return agents != null && agents.containsKey(agent.getId());
	}

	/**
	 * Keys by agent ID, so adding a second agent with the same ID replaces the earlier one.
	 */
	public void addAgent(Agent agent) {
		if (getAgents() == null)
			agents = new HashMap();
		agents.put(agent.getId(), agent);
	}

	ArrayList sugg = null;

	/**
	 * Creates sugg on first use and skips product codes already present, so each code appears once
	 * in insertion order.
	 */
	public void addSuggestedAssortment(String cp) {
		if (getSuggestedAssortment() == null)
			sugg = new ArrayList();
		if (!sugg.contains(cp))
			sugg.add(cp);
	}

	/**
	 * Creates fixx and fixhash together on first use; an entry equal to one already in fixx is
	 * skipped, and each added entry also puts its product ID into fixhash.
	 */
	public void addFixedAssortment(CustProd cp) {
		if (getFixedProducts(null) == null) {
			fixx = new ArrayList();
			fixhash = new HashSet();
		}
		if (!fixx.contains(cp)) {
			fixx.add(cp);
			fixhash.add(cp.getProdID());
		}
	}

	/**
	 * Appends without a duplicate check; the first call creates lastt and raises lastThree, which
	 * hasLastThree reports.
	 */
	public void addLastThree(CustProd cp) {
		if (lastt == null) {
			lastt = new ArrayList();
			lastThree = true;
		}
		lastt.add(cp);
	}

	private boolean lastThree = false;

	private HashMap agents = null;

	public HashMap getAgents() {
		return agents;
	}

	private boolean useEAN = false;

	public boolean isUseEAN() {
		return useEAN;
	}

	public boolean getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(boolean aUseEAN) {
		sentStatus = aUseEAN;
	}

	public void setUseEAN(boolean aUseEAN) {
		useEAN = aUseEAN;
	}

	private boolean creditBillStatus = false;

	public boolean isUseCreditBill() {
		return creditBillStatus;
	}

	public void setUseCreditBill(boolean aUs) {
		creditBillStatus = aUs;
	}

	private String blockingDealer = null;

	public String getBlockingDealer() {
		return blockingDealer;
	}

	public void setBlockingDealer(String aBlockingDealer) {
		blockingDealer = aBlockingDealer;
	}

	/**
	 * Writes the ID and name, then at most one agent: only the first value from the map's
	 * iterator, whose order a HashMap leaves unspecified.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("id=" + getID() + ";name=" + getName() + ";agents=");
		if (agents != null) {
			Iterator enumer = agents.values().iterator();
			Agent agent = (Agent) enumer.next();
			sb.append(agent.getId() + "," + agent.getName() + ";");
		}
		return sb.toString();
	}

	public Date getVisitEnd() {
		return visitEnd;
	}

	/**
	 * Stamps the current time; there is no overload taking a date, unlike setVisitStart.
	 */
	public void setVisitEnd() {
		visitEnd = new Date();
	}

	public Date getVisitStart() {
		return visitStart;
	}

	/**
	 * Stamps the current time; the overload below sets a given date instead.
	 */
	public void setVisitStart() {
		visitStart = new Date();
	}

	public void setVisitStart(Date dd) {
		this.visitStart = dd;
	}

	private boolean useOffer = false;

	public boolean isUseOffer() {
		return useOffer;
	}

	public void setUseOffer(boolean useOffer) {
		this.useOffer = useOffer;
	}

	private String type = null;

	/**
	 * Stores a single space into the field when it is null and returns it.
	 */
	public String getType() {
		if (type == null)
			type = " ";
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList getSuggestedAssortment() {
		return sugg;
	}

	public void setSuggestedAssortment(ArrayList sugg) {
		this.sugg = sugg;
	}

	private String managermsg = null;

	public String getManagermsg() {
		return managermsg;
	}

	public void setManagermsg(String managermsg) {
		this.managermsg = managermsg;
	}

	private String sellmain = null;

	public String getSellmain() {
		return sellmain;
	}

	public void setSellmain(String sellmain) {
		this.sellmain = sellmain;
	}

	private String licence = null;

	/**
	 * Stores a single space into the field when it is null and returns it.
	 */
	public String getLicence() {
		if (licence == null)
			licence = " ";
		return licence;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}

	private HashMap infolines = null;

	public HashMap getInfolines() {
		return infolines;
	}

	public void setInfolines(HashMap infolines) {
		this.infolines = infolines;
	}

	private String shippingTIME = null;

	public String getShippingTIME() {
		return shippingTIME;
	}

	public void setShippingTIME(String shippingTIME) {
		this.shippingTIME = shippingTIME;
	}

	private String partnerID = null;

	public String getPartnerID() {
		return (partnerID == null ? " " : partnerID);
	}

	public void setPartnerID(String partnerID) {
		this.partnerID = partnerID;
	}

	private Date orderStart = null;

	public Date getOrderStart() {
		return orderStart;
	}

	/**
	 * Stamps the current time; the overload below accepts a given date instead.
	 */
	public void setOrderStart() {
		orderStart = new Date();
	}

	public void setOrderStart(Date dd) {
		orderStart = dd;
	}

	private String currentmail = null;

	public String getCurrentmail() {
		return currentmail;
	}

	public void setCurrentmail(String currentmail) {
		this.currentmail = currentmail;
	}

	private int custProdCount = 0;

	public int getCustProdCount() {
		return custProdCount;
	}

	public void setCustProdCount(int custProdCount) {
		this.custProdCount = custProdCount;
	}

	public ArrayList getSvlines() {
		return svlines;
	}

	/**
	 * Creates the list on first use and appends without a duplicate check.
	 */
	public void addSVLine(Object svline) {
		if (svlines == null)
			svlines = new ArrayList();
		svlines.add(svline);
	}

	/**
	 * Removes the first element equal to svline and does nothing while the list is still null.
	 */
	public void remSVLine(Object svline) {
		if (svlines != null)
			svlines.remove(svline);
	}

	private ArrayList svlines = null;

	private String juridics = null;

	public String getJuridics() {
		return (juridics != null ? juridics : " ");
	}

	public void setJuridics(String juridics) {
		this.juridics = juridics;
	}

	/**
	 * Accepts any object, but getName casts the stored value to String.
	 */
	public void setName(Object name2) {

		this.name = name2;
	}

	private String referenceInfo = null;

	public String getReferenceInfo() {
		return referenceInfo;
	}

	public void setReferenceInfo(String referenceInfo) {
		this.referenceInfo = referenceInfo;
	}

	private ArrayList extraInfo = null;

	public ArrayList getExtraInfo() {
		return extraInfo;
	}

	/**
	 * Creates the list on first use and appends each entry in call order.
	 */
	public void addExtraInfo(CustomerInfo extraInf) {
		if (extraInfo == null)
			extraInfo = new ArrayList();
		extraInfo.add(extraInf);
	}

	private String contractEnd = null;

	public boolean noCashSales = false;
	public boolean needsToBeVisited = false;

	public String getContractEnd() {
		return (contractEnd != null ? contractEnd : " ");
	}

	public void setContractEnd(String contractEnd) {
		this.contractEnd = contractEnd;
	}

	private boolean willBeVisitedToday = false;

	public boolean isWillBeVisitedToday() {
		return willBeVisitedToday;
	}

	public void setWillBeVisitedToday(boolean willBeVisitedToday) {
		this.willBeVisitedToday = willBeVisitedToday;
	}

	private boolean newclient = false;

	public boolean isNewclient() {
		return newclient;
	}

	public void setNewclient(boolean newclient) {
		this.newclient = newclient;
	}

	private HashSet lastMissing = null;
	private String lastMissingDate = null;

	public HashSet getLastMissing() {
		return lastMissing;
	}

	/**
	 * The set keeps each item once, so repeating a product code has no effect.
	 */
	public void addLastMissingItem(String last) {
		if (lastMissing == null)
			lastMissing = new HashSet();
		lastMissing.add(last);
	}

	public String getLastMissingDate() {
		return lastMissingDate;
	}

	public void setLastMissingDate(String lastMissingDate) {
		this.lastMissingDate = lastMissingDate;
	}

	private String city = null;

	public String getCity() {
		return (city != null ? city : " ");
	}

	public void setCity(String city) {
		this.city = city;
	}

	private String zipcode = null;

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String restZip = null;
	public String restCity = null;
	public String restStreet = null;

	public String getShipcond() {
		return (shipcond == null ? " " : shipcond);
	}

	public void setShipcond(String shipcond) {
		this.shipcond = shipcond;
	}

	private String callDay = null;

	public String getCallDay() {
		return callDay;
	}

	public void setCallDay(String callDay) {
		this.callDay = callDay;
	}

	private boolean willBeCalledToday = false;

	public boolean isWillBeCalledToday() {
		return willBeCalledToday;
	}

	public void setWillBeCalledToday(boolean willBeCalledToday) {
		this.willBeCalledToday = willBeCalledToday;
	}

	private boolean discountSelected = false;

	/**
	 * Starts at -1 until setMustBeAssort is called.
	 */
	private int mustBeAssort = -1;

	public int getMustBeAssort() {
		return mustBeAssort;
	}

	public void setMustBeAssort(int mustBeAssort) {
		this.mustBeAssort = mustBeAssort;
	}

	public String delDayString = null;

	private String ware = null;

	public String getWare() {
		return ware;
	}

	public void setWare(String ware) {
		this.ware = ware;
	}

	public String getWeekVisit() {
		return weekVisit;
	}

	public void setWeekVisit(String weekVisit) {
		this.weekVisit = weekVisit;
	}

	private String weekVisit = null;
	private boolean onlyToday = false;

	public boolean isOnlyToday() {
		return onlyToday;
	}

	public void setOnlyToday(boolean onlyToday) {
		this.onlyToday = onlyToday;
	}

	private double averageSales = 0d;

	public double getAverageSales() {
		return averageSales;
	}

	public void setAverageSales(double averageSales) {
		this.averageSales = averageSales;
	}

	private int custPriceCount = 0;

	public int getCustPriceCount() {
		return custPriceCount;
	}

	public void setCustPriceCount(int custPriceCount) {
		this.custPriceCount = custPriceCount;
	}

	private String parcomment = null;

	public String getParcomment() {
		return (parcomment == null ? " " : parcomment);
	}

	public void setParcomment(String parcomment) {
		this.parcomment = parcomment;
	}

	public boolean isDiscountSelected() {
		return discountSelected;
	}

	public void setDiscountSelected(boolean discountSelected) {
		this.discountSelected = discountSelected;
	}

	private boolean superVisorFilled = false;

	public boolean isSuperVisorFilled() {
		return superVisorFilled;
	}

	public void setSuperVisorFilled(boolean superVisorFilled) {
		this.superVisorFilled = superVisorFilled;
	}

	private boolean superVisorFill = false;

	public boolean isSuperVisorFill() {
		return superVisorFill;
	}

	public void setSuperVisorFill(boolean superVisorFill) {
		this.superVisorFill = superVisorFill;
	}

	private boolean adAction = false;

	public boolean isAdAction() {
		return adAction;
	}

	public void setAdAction(boolean adAction) {
		this.adAction = adAction;
	}

	private String lastBillInfo = null;

	public String getLastBillInfo() {
		return lastBillInfo;
	}

	public void setLastBillInfo(String lastBillInfo) {
		this.lastBillInfo = lastBillInfo;
	}

	private String vatNr = null;
	private String regno = null;

	public String getRegno() {
		return regno;
	}

	public void setRegno(String regno) {
		this.regno = regno;
	}

	public String getVatNr() {
		return vatNr;
	}

	public void setVatNr(String vatNr) {
		this.vatNr = vatNr;
	}

	private String crmInfo = null;

	public String getCrmInfo() {
		return crmInfo;
	}

	public void setCrmInfo(String crmInfo) {
		this.crmInfo = crmInfo;
	}

	public double getMaxdisc() {
		return maxdisc;
	}

	public void setMaxdisc(double maxdisc) {
		this.maxdisc = maxdisc;
	}

	public double getMinsum() {
		return minsum;
	}

	public void setMinsum(double minsum) {
		this.minsum = minsum;
	}

	private boolean superVisor2Fill = false;

	public boolean isSuperVisor2Fill() {
		return superVisor2Fill;
	}

	public void setSuperVisor2Fill(boolean superVisor2Fill) {
		this.superVisor2Fill = superVisor2Fill;
	}

	private boolean salesBlockTotal = false;

	public boolean isSalesBlockTotal() {
		return salesBlockTotal;
	}

	public void setSalesBlockTotal(boolean salesBlockTotal) {
		this.salesBlockTotal = salesBlockTotal;
	}

	private boolean billed = false;
	private String dokumendiStaatus = null;
	private String visitType = null;
	private long visitDuration = 0;

	public String getDokumendiStaatus() {
		return dokumendiStaatus;
	}

	public void setDokumendiStaatus(String dokumendiStaatus) {
		this.dokumendiStaatus = dokumendiStaatus;
	}

	public String getVisitType() {
		return visitType;
	}

	public void setVisitType(String visitType) {
		this.visitType = visitType;
	}

	public long getVisitDuration() {
		return visitDuration;
	}

	public void setVisitDuration(long visitDuration) {
		this.visitDuration = visitDuration;
	}

	public boolean isBilled() {
		return billed;
	}

	public void setBilled(boolean billed) {
		this.billed = billed;
	}

	private String returnEmail = null;

	public String getReturnEmail() {
		return returnEmail;
	}

	public void setReturnEmail(String returnEmail) {
		this.returnEmail = returnEmail;
	}

	public ArrayList getLastThree() {
		return lastt;
	}

	public double getMaxOrderSum() {
		return maxOrderSum;
	}

	public void setMaxOrderSum(double maxOrderSum) {
		this.maxOrderSum = maxOrderSum;
	}

	private String assets = null;

	public String getAssets() {
		return assets;
	}

	public void setAssets(String assets) {
		this.assets = assets;
	}

	private String officemsg = null;
	private String tehnikmsg = null;

	public String getTehnikmsg() {
		return (tehnikmsg == null ? " " : tehnikmsg);
	}

	public void setTehnikmsg(String officemsg) {
		this.tehnikmsg = officemsg;
	}

	public String getOfficemsg() {
		return (officemsg == null ? " " : officemsg);
	}

	public void setOfficemsg(String officemsg) {
		this.officemsg = officemsg;
	}

	/**
	 * Creates the set on first use; duplicate IDs collapse into one entry.
	 */
	public void addProductDist(String prodID) {
		if (productsdist == null)
			productsdist = new HashSet();

		productsdist.add(prodID);
	}

	private ArrayList dataVec = null;

	public ArrayList getDataVec() {
		return dataVec;

	}

	/**
	 * Returns the first entry whose info type or present-in value equals key, or null when the
	 * list is null or nothing matches.
	 */
	public CustomerData getDataVecInfo(String key) {
		if (dataVec != null)
			for (int i = 0; i < dataVec.size(); i++) {
				CustomerData cd = (CustomerData) dataVec.get(i);
				if (cd.getInfotype().equals(key) || cd.getPresentIn().equals(key))
					return cd;
			}
		return null;
	}

	public void setDataVec(ArrayList dataVec) {
		this.dataVec = dataVec;
	}

	/**
	 * Creates the list on first use and appends in call order, so getDataVecInfo finds earlier
	 * entries first.
	 */
	public void addDataInfo(CustomerData dat) {
		if (dataVec == null)
			dataVec = new ArrayList();
		dataVec.add(dat);
	}

	private boolean salesBlockPrepay = false;

	public boolean isSalesBlockPrepay() {
		return salesBlockPrepay;
	}

	public void setSalesBlockPrepay(boolean salesBlockPrepay) {
		this.salesBlockPrepay = salesBlockPrepay;
	}

	public String getChain() {
		return chain;
	}

	public void setChain(String chain) {
		this.chain = chain;
	}

	public boolean diffBackGround = false;
	public boolean diffBackGround2 = false;

	/**
	 * Starts at 1 until setDelDaysDelay is called.
	 */
	private int delDaysDelay = 1;

	public int getDelDaysDelay() {
		return delDaysDelay;
	}

	public void setDelDaysDelay(int delDaysDelay) {
		this.delDaysDelay = delDaysDelay;
	}

	private boolean useExpense = false;

	public boolean isUseExpense() {
		return useExpense;
	}

	public void setUseExpense(boolean useExpense) {
		this.useExpense = useExpense;
	}

	/**
	 * Shares its name with the isPayer() method, which Java allows because fields and methods use
	 * separate namespaces.
	 */
	private boolean isPayer = false;

	public boolean isPayer() {
		return isPayer;
	}

	public void setIsPayer(boolean isPayer) {
		this.isPayer = isPayer;
	}

	private boolean useWaybill = false;

	public boolean isUseWaybill() {
		return useWaybill;
	}

	public void setUseWaybill(boolean useWaybill) {
		this.useWaybill = useWaybill;
	}

	public MyLocation locationConsole = null;
	public String tagConsole = null;
	public String tagUsed = null;

	public String photoname = null;
	public String suggAssortCode = null;
	public String signaturePict = null;
	public boolean cannotsendorder = false;
	public String currency = null;
	public String scan = null;
	public String color = null;
	public String region = null;
	public String restPhone = null;
	public String restEmail = null;
	public ArrayList<Long> menuCheck = null;
	public String transaSections = null;
	/**
	 * Boxed Double that stays null until assigned, so unboxing it before then throws
	 * NullPointerException.
	 */
	public Double bonusAvailable = null;
	protected String pindebt = null;

	public String currentDokNR = null;
}
