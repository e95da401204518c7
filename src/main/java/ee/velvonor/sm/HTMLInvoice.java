/*
 * Builds an HTML invoice or order document from a jtpl template and writes it as UTF-8 to the
 * invoice's file name. addLine stores order lines and grows the inherited total. write() chooses a
 * template file from property flags and fills the header, company and customer placeholders. For
 * each stored line it then works out the shown price, discount, amount and case count, assigns the
 * line placeholders and parses "main.line" once. Along the way it adds the rounded line subtotals
 * and their VAT into the total field and a local VAT sum. It finishes with the totals, the sum in
 * words and the payment date, then parses "main" and writes the output.
 */
package ee.velvonor.sm;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;

import net.sf.jtpl.Template;

/**
 * Line prices and totals are recomputed in write() from product, price list and matrix data, not
 * taken from addLine's running total.
 */
public class HTMLInvoice extends Invoice {

	public static final int ITEM_LENGTH = 32;
	/**
	 * nf2 always prints exactly two decimals, while nf3 and nf4 print up to three or four. None of
	 * them group digits, and all use the default locale, which can make the decimal separator a
	 * comma; hence the replace(',', '.') and the comma check in getDeci.
	 */
	private NumberFormat nf2 = NumberFormat.getInstance();
	private NumberFormat nf3 = NumberFormat.getInstance();
	private NumberFormat nf4 = NumberFormat.getInstance();
	/**
	 * write() adds each rounded line subtotal to this field and never resets it, so the value it
	 * reaches depends on what it held before the call.
	 */
	public double total = 0;
	/**
	 * write() declares a local vat that hides this field inside the line loop.
	 */
	public double vat = 0;

	public HTMLInvoice(SalesModule parent, int serial, int serial2, Customer cust) {
		super(parent, serial, serial2, cust);
		nf2.setMaximumFractionDigits(2);
		nf2.setMinimumFractionDigits(2);
		nf2.setGroupingUsed(false);

		nf3.setMaximumFractionDigits(3);
		nf3.setGroupingUsed(false);

		nf4.setMaximumFractionDigits(4);
		nf4.setGroupingUsed(false);
	}

	@Override
	public void addLine(OrderLine ol) {
		getLines().addElement(ol);

		double disc = ol.getDiscount();
		if(disc == (double)-1) {
			disc = 1;
		} else if(disc == (double)-2) {
			disc = 0;
		} else {
			disc = (100-disc)/100;
		}  
		setTotal(getTotal() + ol.getAmount() * ol.getPrice()*disc);
	}

	/**
	 * Maps both null and the literal text "null" to an empty string, so template fields never show
	 * the word null.
	 */
	private String getValue(String asi) {
		if(asi == null) {
			asi = "";
		} else if(asi.equals("null")) {
			asi = "";
		} 
		return asi;
	}

	@Override
	public void write() throws IOException {
		String nr = "";
		if (getParent().isUseStdNumeration()) {
			nr += getSerial();
		} else {
			nr += getSerial2();
		}
		// The zero padding is picked from the digit count plus docnumberlen. Serial 42 with no
		// property gives 2, so "000042"; with docnumberlen 1 it gives 3, so "00042". Sums of 6 or
		// more add no padding, and a non-numeric docnumberlen makes parseInt throw.
		int pikkus = nr.length();
		String lm = getParent().getProperties().getProperty("docnumberlen");
		if(lm != null) {
			pikkus += Integer.parseInt(lm);
		}
		if (pikkus == 1) {
			nr = "00000" + nr;
		}
		if (pikkus == 2) {
			nr = "0000" + nr;
		}
		if (pikkus == 3) {
			nr = "000" + nr;
		}
		if (pikkus == 4) {
			nr = "00" + nr;
		}
		if (pikkus == 5) {
			nr = "0" + nr;
		}
		boolean estonia = false;
		String add = "";
		if (getParent().isUseStdNumeration()) {
			add = getParent().getLisandSerial();
		} else {
			add = getParent().getLisandSerial2();
		}
		String dokNR = add + nr;

		// Three property sources are used: this invoice props file, the parent's props (agent
		// names) and mjProps (device settings such as own.email, car or nodriver).
		Properties props = getParent().loader.loadPropsFileInv();
		String agname = getParent().props.getProperty(getParent().getAgent());

		if(agname == null) {
			agname = getParent().getAgentname();
		}

		// The signature is first built as '|' separated pieces, then turned into HTML table rows
		// by getSignature, with the first row in the header class.
		String signatur = getParent().getStringR(R.string.contactperson) + "|";
		signatur += agname + "|";

		if(getParent().mjProps.getProperty("own.email") != null) {
			signatur += getParent().getStringR(R.string.personemail) + " : " + getParent().mjProps.getProperty("own.email") + "|"; 
		}

		signatur = this.getSignature(signatur, true);

		// The same email test also appends the agent name to loadingplacefromZ further down.
		if(getParent().getEmail().indexOf("riestlita") != -1) {
			signatur = "";           
		}

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2014);
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		c.set(Calendar.DATE, 31);

		String currency = "\u20ac";

		// The date is year-month-day by default; Estonian language switches it to day.month.year
		// and sets estonia, which later blanks the loading-place fields.
		String kuupaev = Utils.getDateStringYYYYmMMmDD(new java.util.Date());

		if (getParent().lang.equals("estonian") || getParent().lang.equals("et")) {
			kuupaev = Utils.getDateDDpMMpYYYYStr(new java.util.Date(),0);
			estonia = true;
		}

		// Template choice: the base file, replaced by templateinv6 when usetemplate6 is set.
		// usetemplate2 is checked last, so it wins over both and picks templinv5 for alternate
		// numbering and templinv2 for standard numbering.
		Template temp = new Template(new File(getParent().appDir + "/mobile/temp/templateinv.tmpl"));

		if ("true".equals(getParent().getProperties().getProperty("usetemplate6"))) {
			temp = new Template(new File(getParent().appDir + "/mobile/temp/templateinv6.tmpl"));
		}
		if("true".equals(getParent().getProperties().getProperty("usetemplate2"))) {
			if(!getParent().isUseStdNumeration()) {//krovinio važtaraštis
				temp = new Template(new File(getParent().appDir + "/mobile/temp/templinv5.tmpl"));
			} else {
				temp = new Template(new File(getParent().appDir + "/mobile/temp/templinv2.tmpl"));
			}
		}

		// Every company value goes through getValue, so a missing key leaves an empty field.
		temp.assign("owncompanyname", getValue(props.getProperty("inv.owncompanyname")));
		temp.assign("owncompanyaddr", getValue(props.getProperty("inv.owncompanyaddr")));
		temp.assign("owncompanyregno", getValue(props.getProperty("inv.owncompanyregno")));
		temp.assign("owncompanyvat", getValue(props.getProperty("inv.owncompanyvat")));
		temp.assign("owncompanydata", getValue(props.getProperty("inv.owncompanydata")));
		temp.assign("owncompanyvat", getValue(props.getProperty("inv.owncompanyvat")));
		// With false, each bank piece becomes a plain "vizitine" row; no header row is made.
		temp.assign("owncompanybank", getSignature(getValue(props.getProperty("inv.owncompanybank")), false));

		temp.assign("linetext", getValue(props.getProperty("inv.lineendtext")));
		// Assigned first for every language; the Estonian branch below overwrites it with a blank.
		temp.assign("loadingplaceto", getParent().getStringR(R.string.loadingplaceto) + " :");

		if(estonia) {
			temp.assign("invpresignature", " ");
			temp.assign("loadingplacefrom", " ");
			temp.assign("loadingplaceto", " ");
		} else {
			temp.assign("invpresignature", getParent().getStringR(R.string.invpresignature));

			if ("true".equals(getParent().getProperties().getProperty("usetemplate6"))) {
				temp.assign("loadingplacefrom", getParent().getStringR(R.string.loadingplacefrom2) + " :");
			} else {
				temp.assign("loadingplacefrom", getParent().getStringR(R.string.loadingplacefrom) + " :");
			}
		}

		temp.assign("invsignature", getParent().getStringR(R.string.invsignature));

		// The loading address starts as the company address and is replaced by inv.ownloadingaddr
		// when present. inv.ownloadingaddr2 replaces it only when the key exists both in mjProps
		// and in the invoice props.
		String loading = getValue(props.getProperty("inv.owncompanyaddr"));
		// Underscores and dots both become spaces and "Lithuania" is removed from the customer
		// address before it fills loadingplacetoX.
		String addr = getValue(getCust().getAddress()).replaceAll("_", " ").replaceAll("Lithuania", " ").trim().replace('.', ' ').trim();

		if(addr.endsWith(".")) {
			addr = addr.substring(0, addr.length() - 1);
		}

		if(props.getProperty("inv.ownloadingaddr") != null) {
			loading = getValue(props.getProperty("inv.ownloadingaddr"));
		}

		if(getParent().mjProps.getProperty("inv.ownloadingaddr2") != null) {
			if(props.getProperty("inv.ownloadingaddr2") != null) {
				loading = getValue(props.getProperty("inv.ownloadingaddr2"));
			}
		}

		if(estonia) {
			temp.assign("loadingplacefromX", " ");
			temp.assign("loadingplacetoX", " ");
		} else {
			temp.assign("loadingplacefromX", loading);
			temp.assign("loadingplacetoX", addr);
		}

		temp.assign("loadingplacefromY", getParent().getStringR(R.string.loadingplacefromY) + " :");
		temp.assign("loadingplacetoY", getParent().getStringR(R.string.loadingplacetoY) + " :" + kuupaev);

		// With nodriver set, the driver field is left blank.
		if("true".equals(getParent().mjProps.getProperty("nodriver"))) {
			temp.assign("loadingplacefromZ", " ");
		} else {
			String addx = "";

			if(getParent().getEmail().indexOf("riestlita") != -1) {
				addx = " " + agname;
			}                                                                                        

			temp.assign("loadingplacefromZ", getParent().getStringR(R.string.loadingplacefromZ) + addx);
		}

		temp.assign("carinfo", getValue(getParent().mjProps.getProperty("car")));

		temp.assign("seller", Utils.firstToUpperCase(getParent().getStringR(R.string.seller)));

		// Estonian layout: when the customer name, with the address text removed, equals the city,
		// payer and city go on one line and recivername stays empty.
		if(estonia) {

			boolean twoline = true;

			if(getValue(Utils.remText(getCust().getName(), getCust().getAddress() + "")).equals(getCust().getCity())) {
				twoline = false;
			}

			if(twoline) {
				temp.assign("reciver", Utils.firstToUpperCase(getParent().getStringR(R.string.payer)) + " " + getCust().getCity() + ", " + getValue(getCust().getJuridics().replaceAll("_", " ")));
				temp.assign("recivername", Utils.firstToUpperCase(getParent().getStringR(R.string.receiver)) + ": " + getValue(Utils.remText(getCust().getName(), getCust().getAddress() + "")));
			} else {
				temp.assign("reciver", Utils.firstToUpperCase(getParent().getStringR(R.string.payer)) + " " + getCust().getCity());
				temp.assign("recivername", "");
			}

			temp.assign("reciveraddr", getParent().getStringR(R.string.address) + ": " + getValue(getCust().getAddress().replaceAll("_", " ")));
			temp.assign("reciverregno", getParent().getStringR(R.string.regno) + ": " + getValue(getCust().getRegno()));
			temp.assign("recivervat", getParent().getStringR(R.string.vatcode) + ": " + getValue(getCust().getVatNr()));
		} else {
			temp.assign("reciver", Utils.firstToUpperCase(getParent().getStringR(R.string.customer)));
			temp.assign("recivername", getValue(Utils.remText(getCust().getName(), getCust().getAddress() + "")));
			temp.assign("reciveraddr", getParent().getStringR(R.string.address) + ": " + getValue(getCust().getJuridics().replaceAll("_", " ")));
			temp.assign("reciverregno", getParent().getStringR(R.string.regno) + ": " + getValue(getCust().getRegno()));
			temp.assign("recivervat", getParent().getStringR(R.string.vatcode) + ": " +getValue(getCust().getVatNr()));
		}    

		// A licence row is shown only for a non-blank licence; otherwise the placeholder gets a
		// single space.
		if(getCust().getLicence() != null && getCust().getLicence().trim().length() > 0) {
			temp.assign("reciverlic", getParent().getStringR(R.string.licence) + ": " + getValue(getCust().getLicence()));          
		} else {
			temp.assign("reciverlic", " ");
		}

		String inff = getCust().getClientInfo();
		if(inff == null) {
			inff = " ";
		} else {
			// Drops the last space and everything after it. A clientInfo without a space is kept
			// whole.
			if(inff.lastIndexOf(' ') != -1) {
				inff = inff.substring(0, inff.lastIndexOf(' '));
			}
		}

		temp.assign("customerinfo", inff);

		// Each logo is looked up in the app directory first and falls back to the mobile
		// subfolder, whether or not that file exists.
		String logo = getParent().appDir + "/ownlogo.jpg";
		if(!(new File(getParent().appDir + "/ownlogo.jpg")).exists()) {
			logo = getParent().appDir + "/mobile/ownlogo.jpg";
		}

		String logo2 = getParent().appDir + "/ownlogo2.png";
		if(!(new File(getParent().appDir + "/ownlogo2.png")).exists()) {
			logo2 = getParent().appDir + "/mobile/ownlogo2.png";
		}

		// Logo size: the default is 170x170, invoice.logo.sixnine gives 230x130, and
		// inv.style.land, checked last, gives 230x170 when both are set.
		String ownlogostyle = "width: 170px; height: 170px;";

		if("true".equals(getParent().mjProps.getProperty("invoice.logo.sixnine"))) {
			ownlogostyle = "width: 230px; height: 130px;";
		}

		if("true".equals(getParent().mjProps.getProperty("inv.style.land"))) {
			ownlogostyle = "width: 230px; height: 170px;";
		}


		temp.assign("dokdate", getParent().getStringR(R.string.date) + ": " + kuupaev);
		temp.assign("ownlogo", logo);
		temp.assign("ownlogostyle", ownlogostyle);


		temp.assign("prodcodelab", getParent().getStringR(R.string.prodcode));
		temp.assign("eancodelab", getParent().getStringR(R.string.ean));
		temp.assign("namelab", getParent().getStringR(R.string.description));
		temp.assign("unitlab", getParent().getStringR(R.string.unit));
		temp.assign("amountlab", getParent().getStringR(R.string.amount));

		temp.assign("pricelab", getParent().getStringR(R.string.price) + ", " + currency);
		// Keeps only the first four characters of the localized discount word, so that string must
		// have at least four characters or substring throws.
		temp.assign("disclab", getParent().getStringR(R.string.discount).substring(0, 4) + ".%");
		temp.assign("pricedisclab", getParent().getStringR(R.string.alega) + " " + getParent().getStringR(R.string.vatexcl) + ", " + currency);
		temp.assign("sumlab", getParent().getStringR(R.string.sum) + " "+ getParent().getStringR(R.string.vatexcl) + ", " + currency);

		// The document title follows the numbering mode: invoice number for standard numbering,
		// order text otherwise.
		if (getParent().isUseStdNumeration()) {
			temp.assign("invoice", getParent().getStringR(R.string.invoicenr) + " "+ dokNR);
		} else {
			temp.assign("invoice", getParent().getStringR(R.string.orderstr) + " " + dokNR);
		}

		temp.assign("companyinfo", "hetkel tyhi ");

		// The template2 layouts, chosen above, get their own values for these fields.
		if("true".equals(getParent().getProperties().getProperty("usetemplate2"))) {

			// In this layout the customer address is followed by the customer ID in parentheses,
			// and the title text changes with the numbering mode.
			boolean klp = getParent().isUseStdNumeration();

			temp.assign("dokdate", getParent().getStringR(R.string.date) + ": " + kuupaev);
			temp.assign("recivername", getValue(Utils.remText(getCust().getName(), getCust().getAddress() + "")));
			temp.assign("reciveraddr", getParent().getStringR(R.string.address) + ": " + getValue(getCust().getJuridics()) + " (" + getCust().getID() + ")");
			temp.assign("reciverregno", getParent().getStringR(R.string.regno) + ": " + getValue(getCust().getRegno()));
			temp.assign("recivervat", getParent().getStringR(R.string.vatcode) + ": " + getValue(getCust().getVatNr()));
			temp.assign("ownlogo2", logo2);
			temp.assign("buyername", getValue(getCust().getJuridics()));

			if(klp) {
				temp.assign("invoice", getParent().getStringR(R.string.invoicenr2) + " " + dokNR);
			} else {
				temp.assign("invoice", "Krovinio važtaraštis Nr. " + dokNR);
			}

			// An empty cell by default; a non-blank customer zipcode is shown in it as agreement
			// text.
			String aletext = "<td align=\"left\"><font size=\"2\" face=\"Courier New\"></font></td>";
			if(getCust().getZipcode() != null && getCust().getZipcode().trim().length() > 0) {
				aletext = "<td align=\"left\"><font size=\"2\" face=\"Courier New\">Pagal nuolaidų sutartį: " + getCust().getZipcode() + "</font></td>";
			}

			// A fixed remark is used unless the customer has reference info, whose '|' characters
			// become spaces.
			String reference = "Pastaba: RA- Rainforest Alliance kakava MB";

			if(getCust().getReferenceInfo() != null 
					&& getCust().getReferenceInfo().trim().length() > 0) {
				reference = "Užsakymo Nr. " + getCust().getReferenceInfo().replace('|', ' ').replace('|', ' ').trim();
			}

			temp.assign("loadingplacetoX", addr);

			// Unlike the earlier check, here the mjProps value itself becomes the loading address.
			if(getParent().mjProps.getProperty("inv.ownloadingaddr2") != null) {
				loading = getValue(getParent().mjProps.getProperty("inv.ownloadingaddr2"));
			}

			temp.assign("loadingplacefromX", loading);

			temp.assign("aletext", aletext);
			temp.assign("comment", reference);
			
			// This layout shows the agent name before the car info.
			temp.assign("carinfo", agname + " " + getValue(getParent().mjProps.getProperty("car")));
		}

		// totalamount adds the rounded amounts, vatsum adds the per-line VAT and casesTot adds
		// case counts for products packed more than one per case.
		double totalamount = 0;
		double vatsum = 0;
		double casesTot = 0;

		// Reassigned on each line, so VAT labels show the rate of the last line only.
		String vatper = "";

		for(int i = 0; i < getLines().size(); i++) {
			OrderLine ol = (OrderLine)getLines().get(i);
			// Every line's product code must be found in getTooted(); a missing product makes p
			// null and the next dereference throws.
			Product p = getParent().getTooted().get(ol.getProduct());

			String disk = "";
			boolean usex = false;
			// usex is set when customer discounts are enabled and the customer has a positive
			// discount. A line without its own positive discount then takes the customer discount,
			// written back into the order line, unless it is a -2 line.
			if("true".equals(getParent().getProperties().getProperty("usecustdisc")) && getCust().getDiscount() > 0) {
				usex = true;
			}
			boolean usehigh = "true".equals(getParent().getProperties().getProperty("usehigher"));
			if(ol.getDiscount() > 0) {
				disk = Utils.Round((float)ol.getDiscount(), 2) + "";
			} else {
				if(usex && ol.getDiscount() != -2) {
					ol.setDiscount(getCust().getDiscount());
					disk = Utils.Round((float)getCust().getDiscount(), 2) + "";
				}
			}

			// The base price is the product price unless the price list gives something other than
			// -1.
			double stdhind = p.getPrice();
			double erihind = getParent().getPriceListTypeValue(p, getCust());

			if(erihind != -1) {
				stdhind = erihind;
			}

			// A rate of 20 gives the multiplier 1.2 and the label "20".
			double vat = 1 + p.getVat(getCust())/100;
			vatper = (int)p.getVat(getCust()) + "";

			// -2 is not mapped here; it gives factor 1.02, and the price of such lines is forced
			// to 0.002 further down.
			double disc = ol.getDiscount();
			if(disc == (double)-1) {
				disc = 1;
			} else {
				disc = (100-disc)/100;
			}  

			double amount = round(ol.getAmount(), 3);
			totalamount = round(totalamount + amount, 3);

			// Price steps, with later ones winning: order price times discount; the base price
			// times discount when it differs from the order price; the matrix price when found;
			// the price-list value when lower; the base price with the line discount when
			// usehigher is off and no customer discount applies; 0.002 for -2 lines. Price 10 with
			// 15% gives 8.5.
			double price = round(ol.getPrice() * disc, 4);
			double priceex = ol.getPrice() * disc + 0.0001;

			double pricematr = getParent().getPriceFromMatrix(p, getCust());
			double pricerr = getParent().getPriceValue(p, getCust(), false, false);

			if(stdhind != ol.getPrice()) {
				price = round(stdhind * disc, 4);
				priceex = stdhind * disc;
			}

			if(pricematr != -1) {
				price = pricematr;
				priceex = pricematr;
			}

			if(pricerr != -1) {
				if(pricerr < price) {
					price = pricerr;
					priceex = pricerr;
				}
			}

			if(!usehigh && ol.getDiscount() > 0 && !usex) {
				price = round((100-ol.getDiscount()) / 100 * stdhind, 4);
				priceex = stdhind * ((100-ol.getDiscount()) / 100);
			}

			if(ol.getDiscount() == -2) {//nullhind
				priceex = 0.002;
				price = 0.002;
			}

			String ean = p.getEAN();

			if(ean == null) {
				ean = "";
			} else {
				ean = "<br>" + ean;
			}

			String partii = p.getPartii();

			if(partii != null && partii.trim().length() > 0) {
				partii = "<br><sub><sub>&nbsp;&nbsp;&nbsp;" + partii + "</sub></sub>";
			} else {
				partii = "";
			}

			// Whole amounts print without decimals, so 2.0 shows "2" and 2.5 shows "2.5".
			double amoun = Utils.Round((float)ol.getAmount(), 3);

			String kog = nf3.format(amoun) + "";

			if(!getDecim(amoun)) {
				kog = (int)amoun + "";
			}

			String kogK = "";
			// Cases are the amount divided by units per case, rounded to one decimal; 30 units at
			// 12 per case gives 2.5. Only products with more than one per case count toward
			// casesTot.
			double amounK = Utils.Round((float)(ol.getAmount() / p.getInCases()), 1);

			if(p.getInCases() > 1) {
				kogK = nf3.format(amounK) + "";

				if(!getDecim(amounK)) {
					kogK = (int)amounK + "";
				}

				casesTot += amounK;
			}

			if("true".equals(getParent().getProperties().getProperty("usetemplate2"))) {
				// In the template2 layouts a line discount shows as a whole percent when there is
				// no matrix price. Otherwise it is derived from the lower of the final price and
				// the matrix price against the base price: base 10 and price 8.5 give 15, and the
				// tiny addend keeps 14.9999 from truncating to 14.
				if(ol.getDiscount() > 0 && pricematr == -1) {
					disk = "" + (int)ol.getDiscount();
				} else {
					if(pricematr != -1) {
						if(pricematr >= price) {
							disk = "" + (int)((((1 - price / stdhind)) * 100) + 0.000001); 
						} else {
							disk = "" + (int)((((1 - pricematr / stdhind)) * 100) + 0.000001);  
						}
					}
				}

				// A single space keeps the template cell from being empty.
				if(disk.equals("")) {
					disk = " ";
				}

				ean = p.getEAN();
				if(ean == null) {
					ean = "";
				} 

				//pilot.price.deci
				double pr = Utils.Round((float)(0.000001 + price), 2);
				// pilot.price.deci sets how many decimals the unit price keeps; a value that does
				// not parse is ignored and two decimals stay.
				if(getParent().mjProps.getProperty("pilot.price.deci") != null) {
					try {
						int decimals = Integer.parseInt(getParent().mjProps.getProperty("pilot.price.deci"));
						pr = Utils.Round((float)(0.000001 + price), decimals);
					} catch(Exception ex) {}
				}

				String sert = "";

				if(p.licence != null) {
					sert = p.licence;
				}

				temp.assign("ean", ean.replace('.', ' ').replace('*', ' ').trim());
				temp.assign("productName", Utils.filter(Utils.remText(p.getName(), p.getID())) + partii);
				temp.assign("serT", sert);

				temp.assign("productAmount", kog);
				temp.assign("productAmountCase", kogK);
				if (getParent().isUseStdNumeration()) {
					// The list price column shows the higher of the base price and the rounded
					// unit price.
					if(stdhind < pr) {
						temp.assign("productPrice", (Utils.addZero2(pr + "")));
					} else {
						temp.assign("productPrice", Utils.addZero2(stdhind +""));
					}
					temp.assign("productDiscount", disk);
					// -2 lines show a fixed tiny unit price and a line sum of 0.01, matching the
					// subtotal used below.
					if(ol.getDiscount() == -2) {
						temp.assign("productDiscountPrice", Utils.addZero4(Utils.Round((float)(0.001), 4) + ""));
						temp.assign("productLineSum", Utils.addZero(Utils.Round((float)(0.01), 2) + ""));
					} else {
						// The format follows pilot.price.deci only for 3 or 4 decimals; any other
						// value keeps two.
						NumberFormat priceFormat = nf2;

						if(getParent().mjProps.getProperty("pilot.price.deci") != null) {
							try {
								int decimals = Integer.parseInt(getParent().mjProps.getProperty("pilot.price.deci"));
								if(decimals == 3) {
									priceFormat = nf3;
								}
								if(decimals == 4) {
									priceFormat = nf4;
								}
							} catch(Exception ex) {}
						}

						temp.assign("productDiscountPrice", (priceFormat.format(pr)).replace(',', '.'));
						temp.assign("productLineSum", Utils.addZero(Utils.Round((float)(ol.getAmount() * pr + 0.0001), 2) + ""));
					}
				}

				double subtotal = 0;
				if(ol.getDiscount() == -2) {
					subtotal = round(0.01, 2);
				} else {
					subtotal = Utils.Round((float)(ol.getAmount() * pr + 0.0001), 2);
				}
				// VAT is rounded per line before summing; subtotal 25.50 at 20% adds 5.10.
				total += subtotal;
				vatsum += Utils.Round((float)((vat - 1) * subtotal), 2);
			} else {

				// The other templates number the rows from 1 and show product code and EAN, or
				// only the EAN with template6.
				temp.assign("rownum", i + 1 + ".");

				if(!"true".equals(getParent().getProperties().getProperty("usetemplate6"))) {
					temp.assign("productCode", ol.getProduct() + ean);
					temp.assign("ean", ean);
				} else {
					temp.assign("productCode", ean);
				}

				// A trailing parenthesised part is cut from the name, and an EAN longer than five
				// characters found in the name is removed from it.
				String pname = Utils.filter(p.getName()).trim();

				if(pname.endsWith(")")) {
					if(pname.indexOf("(") > 0) {
						pname = pname.substring(0, pname.lastIndexOf("(")).trim();
					}
				}

				ean = p.getEAN();
				if(ean != null) {
					if(ean.length() > 5 && pname.contains(ean)) {
						pname = Utils.remText(pname, ean).trim();
					}
				}

				temp.assign("productName", pname + partii);
				temp.assign("productUnit", p.getUnit());
				temp.assign("productAmount", kog);

				if(stdhind < price) {
					temp.assign("productPrice", Utils.addZero(price + ""));
				} else {
					temp.assign("productPrice", Utils.addZero(stdhind + ""));
				}

				// inv.usepureprice switches to the unrounded price for the discounted price and
				// the sums.
				if("true".equals(props.getProperty("inv.usepureprice"))) {
					price = priceex;
				}

				temp.assign("productDiscount", disk);

				temp.assign("productDiscountPrice", Utils.addZero4(Utils.Round((float)(price), 4) + ""));

				temp.assign("productLineSum", Utils.addZero(Utils.Round((float)(ol.getAmount() * price), 2) + ""));
				temp.assign("productLineVAT", Utils.addZero(Utils.Round((float)(ol.getAmount() * price * (vat-1)), 2) + ""));
				temp.assign("productLineSumVAT", Utils.addZero(Utils.Round((float)(ol.getAmount() * price * vat), 2) + ""));

				double subtotal = Utils.Round((float)(ol.getAmount() * price), 2);
				total += subtotal;
				vatsum += Utils.Round((float)((vat - 1) * subtotal), 2);
			}

			// A failing line parse is printed and the loop goes on with the next line.
			try {
				temp.parse("main.line");
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		// The customer comment and inv.comment are combined, but a non-blank zipcode replaces
		// both.
		String comment = " "; 
		if(getCust().getComment() != null && getCust().getComment().trim().length() > 0) {
			comment = "<tr><td class=\"text2\" colspan=\"7\">" + getParent().getStringR(R.string.comment) + " : " + getCust().getComment() + "</td></tr>\n";
		}

		if(props.getProperty("inv.comment") != null && props.getProperty("inv.comment").length() > 0) {
			comment += "<tr><td class=\"text2\" colspan=\"7\">" + props.getProperty("inv.comment") + "</td></tr>\n";
		}

		if(getCust().getZipcode() != null && getCust().getZipcode().trim().length() > 0) {
			comment = "<tr><td class=\"text2\" colspan=\"7\">" + getCust().getZipcode() + "</td></tr>\n";
		}

		String reklaam = " ";
		// Underscores in inv.info become line breaks.
		if(props.getProperty("inv.info") != null && props.getProperty("inv.info").length() > 0) {
			reklaam = "<tr><td class=\"vizitine\" colspan=\"7\">" + props.getProperty("inv.info").replaceAll("_", "<br>") + "</td></tr>\n";
		}

		// Document VAT is the sum of the lines' VAT, each at its product's rate.
		double vats = Utils.Round((float)vatsum, 2);

		if("true".equals(getParent().getProperties().getProperty("usetemplate2"))) {

			// Template2 totals are filled only for standard numbering; the added 0.001 pushes
			// exact half-cent sums up when rounding.
			if (getParent().isUseStdNumeration()) {

				temp.assign("paymdays", getCust().getPaymTerm() + " d.");

				temp.assign("docsum", Utils.addZero(Utils.Round((float)(total), 2)) + " " + currency);
				temp.assign("vatsum", Utils.addZero(Utils.Round((float)(vats), 2)) + " " + currency);

				temp.assign("totalsum", Utils.addZero(Utils.Round((float)(total + vats + 0.001), 2)) + " " + currency);
				temp.assign("totalsumval", " ");
			}

		} else { 

			temp.assign("docsumlab", getParent().getStringR(R.string.sum) + " " + getParent().getStringR(R.string.vatno));

			temp.assign("docsum", Utils.addZero(nf2.format(Utils.Round((float)(total), 2))));
			temp.assign("vatsumlab", getParent().getStringR(R.string.vatdescr) + " (" + vatper +  "%)");
			temp.assign("vatsum", Utils.addZero(nf2.format(Utils.Round((float)(vats), 2) )));
			temp.assign("totalsumlab", getParent().getStringR(R.string.total));
			temp.assign("totalsum", Utils.addZero(nf2.format(Utils.Round((float)(total + vats + 0.001), 2))));

			temp.assign("reklaam", reklaam);
			temp.assign("comment", comment);
			temp.assign("signature", signatur);

			temp.assign("vatlabx", getParent().getStringR(R.string.vatdescr) + " (" + vatper +  "%)");
			temp.assign("vatsumlabx", getParent().getStringR(R.string.sum) + " "+ getParent().getStringR(R.string.vatyes) + ", " + currency);
		}

		// The integer part comes from getLong and the cents from getDeci; 123.45 gives the words
		// for 123 and "45". Estonian and Lithuanian replace the English wording, and Lithuanian
		// adds the currency.
		String suminwords = Utils.firstToUpperCase(NumbersToWords.convert(getLong(Utils.Round((float)(total + vats),2)), null) + "  and " + 
				getDeci(Utils.Round(Utils.Round((float)(total + vats + 0.001),2),2)) 
				+ " " + getParent().getStringR(R.string.cents));

		if(getParent().lang.equals("estonian") || getParent().lang.equals("et")) {
			suminwords = Utils.firstToUpperCase(NumberToWordsEST.convert(getLong(Utils.Round((float)(total + vats),2)), null) + "  ja " + 
					getDeci(Utils.Round(Utils.Round((float)(total + vats + 0.001),2),2)) 
					+ " " + getParent().getStringR(R.string.cents));
		}

		if(getParent().lang.equals("lithuanian") || getParent().lang.equals("lt")) {

			if("true".equals(getParent().getProperties().getProperty("usetemplate2"))) {  

				vats = Utils.Round((float)vatsum, 2);

				suminwords = Utils.firstToUpperCase(NumbersToWordsLIT.convert(getLong(Utils.Round((float)(total + vats+ 0.001),2)), null) 
						+ " " + currency + " ir "
						+ getDeci(Utils.Round(Utils.Round((float)(total + vats + 0.001),2),2)) 
						+ " " + getParent().getStringR(R.string.cents));
			} else {

				suminwords = Utils.firstToUpperCase(NumbersToWordsLIT.convert(getLong(Utils.Round((float)(total + vats+ 0.001),2)), null) 
						+ " " + currency + " ir "
						+ getDeci(Utils.Round(Utils.Round((float)(total + vats + 0.001),2),2)) 
						+ " " + getParent().getStringR(R.string.cents));
			}
		}

		// The case total line appears only when more than one case was counted in all.
		String casesText = "";

		if(casesTot > 1) {
			String kogKT = nf3.format(casesTot) + "";

			if(!getDecim(casesTot)) {
				kogKT = (int)casesTot + "";
			}

			casesText = "Viso : " + kogKT + " dez. ";
		}

		String words = getParent().getStringR(R.string.suminwords) + ": " + suminwords;

		// The payment date is today plus the customer's payment term in days.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, getCust().getPaymTerm());


		// The sum in words is assigned only for standard numbering.
		if(getParent().isUseStdNumeration()) {

			temp.assign("suminwords", words);

		}

		if("true".equals(getParent().getProperties().getProperty("usetemplate2"))) {


			temp.assign("cases", casesText);

		}

		String makseviivis = " ";

		if(props.getProperty("inv.delay") != null && props.getProperty("inv.delay").length() > 0) {
			makseviivis = "<br>" + props.getProperty("inv.delay");
		}

		String kuup = Utils.getDateStringYYYYmMMmDD(cal.getTime());

		if (getParent().lang.equals("estonian") || getParent().lang.equals("et")) {
			kuup = Utils.getDateDDpMMpYYYYStr(cal.getTime(),0);
		}

		temp.assign("paymenttrem", Utils.firstToUpperCase(getParent().getStringR(R.string.paymentday)) + ": " + kuup + makseviivis);

		// out() is called twice; only the second result is written, to the inherited file name.
		temp.parse("main");
		temp.out();

		Utils.writeToFileEncoding(getFileName(), temp.out(), "utf-8"); 
	} 

	/**
	 * Returns the whole part of the absolute value, so -12.7 gives 12.
	 */
	private long getLong(double res) {
		return res < (double)0 ? ((long)(-1 * res)) : (long)res;
	}

	/**
	 * nf2 always prints two decimals, so the text after the comma or dot is the cents: 123.4
	 * becomes "123.40" and gives "40".
	 */
	private String getDeci(double res) {
		String formatted = nf2.format(res);

		return formatted.indexOf(",") != -1 ? formatted.substring(formatted.indexOf(",") + 1) : formatted.substring(formatted.indexOf(".") + 1);    
	}

	/**
	 * True only for a positive fractional part; -2.5 gives -0.5 and so false.
	 */
	private boolean getDecim(double res) {
		int asi = (int)res;
		if(res - asi > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits on '|', skipping empty pieces, and makes one seven-column row per piece. With ss true
	 * the first row uses the "vizitine_head" class; with false every row uses "vizitine".
	 */
	private String getSignature(String sign, boolean ss) {
		String res = "";
		StringTokenizer st = new StringTokenizer(sign, "|");
		int cc = 0;
		while(st.hasMoreTokens()) {
			if(cc == 0) {
				if(ss) {
					res = "<tr><td class=\"vizitine_head\" colspan=\"7\">"  + st.nextToken() + "</td></tr>\n";
				} else {
					res += "<tr><td class=\"vizitine\" colspan=\"7\">" + st.nextToken() + "</td></tr>\n";
				} 
			} else {
				res += "<tr><td class=\"vizitine\" colspan=\"7\">" + st.nextToken() + "</td></tr>\n"; 
			}
			cc++;
		}
		return res;
	}

	/**
	 * Cuts at the first '[', then at the first '|', then at the first occurrence of to; "Milk
	 * [x]|y" gives "Milk ".
	 */
	public static final String filter2(String s, String to) {
		int index = s.indexOf('[');

		if(index != -1) {
			s = s.substring(0, index);
		}

		index = s.indexOf('|');

		if(index != -1) {
			s = s.substring(0, index);
		}

		index = s.indexOf(to);

		if(index != -1) {
			s = s.substring(0, index);
		}

		return s;
	}

	/**
	 * Rounds half up to comma decimals: round(2.34567, 3) scales to 2345.67, rounds to 2346 and
	 * returns 2.346.
	 */
	public static double round(double value, double comma) {
		double a = Math.pow(10,comma);
		return Math.round(value*a)/a;
	}

}
