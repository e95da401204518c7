/*
 * Builds an order export: a comma-separated text with a header block of "key:,value" lines
 * followed by a table with one row per order line, plus an HTML form for the lines that have a
 * negative amount. getExportData finds the order's customer in the module's customer map, works
 * out the warehouse, ship date, reference and comment, and writes the rows. It also stores the
 * order in lastOrder, which getShipdate then scans, so getShipdate gives a result only after
 * getExportData has run. All numbers are formatted through one shared NumberFormat.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class RLKExport extends AbstractExport {
	/**
	 * Set by getExportData; getShipdate reads it and throws a NullPointerException if no export
	 * has run yet.
	 */
	private Order lastOrder = null;
	/**
	 * The English locale uses a point as the decimal separator, so formatted numbers never contain
	 * the comma that separates the fields.
	 */
	private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	
	public RLKExport(SalesModule conc) {
		super(conc);
		// At most four fraction digits, with the default HALF_EVEN rounding, so 2.123456 prints as
		// 2.1235. Grouping is off, so 12345 prints without separators.
		nf.setMaximumFractionDigits(4);
		nf.setGroupingUsed(false);
	}
	
	/**
	 * Returns the ship date of the last line in the stored order that has a non-null date, because
	 * later lines overwrite earlier ones. Returns null when no line has a date.
	 */
	public Date getShipdate() {
		Date shipDatefinal = null;
		for (int i = 0; i < lastOrder.getOrderLines().size(); i++) {
			OrderLine line = (OrderLine) lastOrder.getOrderLines().elementAt(i);
			Date shipDate = line.getShipdate();
			if (shipDate != null) {
				shipDatefinal = shipDate;
			}
		}
		return shipDatefinal;
	}
	
	@Override
	public String getFileName() {
		// Epoch milliseconds as text. Its last three digits (the millisecond part, e.g. "...123"
		// gives 123) are appended straight after the serial number.
		String time = new StringBuilder().append(new Date().getTime()).toString();
		return "t-" + getSM().getAgent() + "-" + getSM().getNrSerial() + time.substring(time.length() - 3, time.length()) + ".csv"; 
	}
	
	@Override
	public String getExportData(Order order) {
		// Remembered so that getShipdate can later read the same order.
		lastOrder = order;
		String lineSep = System.getProperty("line.separator");
		// For an email containing bakeryclient, lines end with a bare newline instead of the
		// platform separator.
		if (getSM().getEmail().indexOf("bakeryclient") != -1) {
			lineSep = "\n";
		}
		StringBuffer sb = new StringBuffer();
		String sep = ",";
		String custID = null;
		// The loop keeps only the last line's customer ID. With no lines, custID stays null.
		for (int i = 0; i < order.getOrderLines().size(); i++) {
			OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
			custID = line.getCustID();
		}
		String warehouse = null;
		if (getSM().getProperties().getProperty("defaultware") != null) {
			warehouse = getSM().getProperties().getProperty("defaultware").trim();
		}
		// The customer must exist in the map, because every following cust call dereferences it.
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		// A non-blank customer warehouse overrides the trimmed defaultware property. The warehouse
		// stays null when neither is set.
		if (cust.getWare() != null && cust.getWare().trim().length() > 0) {
			warehouse = cust.getWare();
		}
		Calendar cal = Calendar.getInstance();
		String comment = cust.getComment();
		String shipmode = "";
		if (cust.getShipMode() != null) {
			shipmode = cust.getShipMode();
		}
		// The comment becomes name, " |", then the customer comment. A null customer comment
		// appears as the text "null" through string concatenation.
		comment = cust.getName() + " |" + comment;
		String ref = cust.getReferenceInfo();
		if (ref == null) {
			ref = "";
		}
		// Reference is cut to 10 characters, e.g. "ABCDEFGHIJKL" becomes "ABCDEFGHIJ".
		if (ref.length() > 10) {
			ref = ref.substring(0, 10);
		}
		Calendar shipCal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal2.add(Calendar.DATE, cust.getPaymTerm());
		if ("vi123/lat".equals(getSM().getProperties().getProperty("aws.send"))) {
			// orders made on Friday ship on Monday, otherwise the next day
			if(shipCal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
				shipCal.add(Calendar.DATE, 3);
			} else {
				shipCal.add(Calendar.DATE, 1);
			}
		}
		// The day shifts add up. On a Friday, with the aws.send match, shipdate.addday set to
		// "true" and a meatclient email, the ship date is today + 3 + 1 + 1 = 5 days.
		if ("true".equals(getSM().getProperties().getProperty("shipdate.addday"))) {
			shipCal.add(Calendar.DATE, 1);
		}
		if (getSM().getEmail().indexOf("meatclient") != -1) {
			shipCal.add(Calendar.DATE, 1);
		}
		// A customer-specific ship date replaces all of the day arithmetic above.
		if (cust.getShipDate() != null) {
			shipCal.setTime(cust.getShipDate());
		}
		String regnr = cust.getRegno();
		if (regnr == null || regnr.trim().length() == 0) {
			regnr = "";
		}
		String type = "tellimus";
		if (cust.isUseOffer()) {
			type = "pakkumine";
		}
		
		// The first line holds only the document type. The type switches when the customer uses
		// offers.
		sb.append(type + lineSep);
		sb.append("tellija.regnr:" + sep + regnr +  lineSep);
		sb.append("tellija_kood:" + sep + cust.getID() + lineSep);
		sb.append("filiaal:" + sep +  lineSep);
		sb.append("aasta:" + sep + cal.get(Calendar.YEAR) + lineSep);
		sb.append("nr:" + sep + getSM().getAndUpdateSerial("nr") + lineSep);
		sb.append("tarnija.regnr:" + sep + lineSep);
		// The order date is today, written as yyyyMMdd. The ship date on the next line uses the
		// shifted calendar.
		sb.append("kuupaev:" + sep + getDateString(cal) + lineSep);
		sb.append("tarne_kuupaev:" + sep + getDateString(shipCal) + lineSep);
		sb.append("tarne_aadress:" + sep + lineSep);
		Properties props = getSM().getProperties();
		// The first-name and last-name fields both take the agentname property.
		sb.append("koostaja.eesnimi:" + sep + props.getProperty("agentname") + lineSep);
		sb.append("koostaja.perenimi:" + sep + props.getProperty("agentname") + lineSep);
		// For bakeryclient emails the agent code and reference lines are left out, and the table
		// below uses the eight-column header.
		if (getSM().getEmail().indexOf("bakeryclient") == -1) {
			sb.append("koostaja.kood:" + sep + getSM().getAgent() + lineSep);
		}
		sb.append("koostaja.email:" + sep + props.getProperty("from") + lineSep);
		if (getSM().getEmail().indexOf("bakeryclient") == -1) {
			sb.append("reference:" + sep + ref.trim() + lineSep);
		}
		// escape keeps commas, semicolons and line breaks in the comment from breaking the row
		// structure.
		sb.append("markused:" + sep + escape(comment) + lineSep);
		if (shipmode.trim().length() > 0) {
			sb.append("tarneviis:" + sep + escape(shipmode) + lineSep);	
		}
		// With the lithuanian language a fixed code is written once any warehouse is known. With
		// estonian, the resolved warehouse is written. Other languages get no laokood line.
		if (warehouse != null && getSM().getLang().equals("lithuanian")) {
			sb.append("laokood:" + sep + "KAU_PART" + lineSep);			
		}
		if (warehouse != null && getSM().getLang().equals("estonian")) {
			sb.append("laokood:" + sep + warehouse + lineSep);			
		}
		sb.append("read" + lineSep);
		if (getSM().getEmail().indexOf("bakeryclient") > -1) {
			sb.append("toote_kood,nimetus,yhik,kogus,km,yhiku_hind,ean_kood,summa" + lineSep);
		} else {
			sb.append("toote_kood,nimetus,yhik,kogus,km,yhiku_hind,ean_kood,summa,ale,alehind" + lineSep);
		}
		int counter = 0;
		for (int i = 0; i < order.getOrderLines().size(); i++) {
			counter++;
			OrderLine ol = (OrderLine) order.getOrderLines().elementAt(i);
			String name = " ";
            String unit = " ";
            // When the product is unknown, name and unit stay single spaces and the EAN column is
            // empty.
            Product prod = getSM().getProduct(ol.getProduct());
            if (prod != null) {
                name = prod.getName();
                unit = prod.getUnit();
            }
            double price = ol.getPrice();
            // The price column switches to a discounted matrix price only when the matrix price,
            // the amount and the discount are all positive. Otherwise it keeps the line price.
            double matpr = getSM().getPriceFromMatrix(prod, cust);
            
            if (matpr > 0 && ol.getAmount() > 0 && ol.getDiscount() > 0) {
            	price = matpr * ((100 - ol.getDiscount()) / 100);
            }            
            // Lines that skip this branch are written only when the amount is above 0 and the
            // discount is above -2. Non-meatclient lines with a discount of -2 or less (when
            // discount.negative is not "true") are therefore dropped, and only meatclient lines
            // use the second layout.
            if ((getSM().getEmail().indexOf("meatclient") == -1 && ol.getDiscount() > -2) || "true".equals(props.get("discount.negative"))) {
                sb.append("" + ol.getProduct() + sep);
                // Commas in the name become spaces, so the row keeps its column count.
                sb.append("" + (name.replace(',', ' ')) + sep);
                sb.append("" + unit + sep);
                sb.append("" + getNF().format(ol.getAmount()) + sep);
                // Leaves the km column empty.
                sb.append(sep);
                sb.append("" + getNF().format(ol.getPrice()) + sep);
                // The sum uses the line price, not the matrix-derived price. For example, price
                // 2.5 and amount 4 give 10.
                double sum = ol.getPrice() * ol.getAmount();
                String ean = prod != null ? prod.getEAN() : null;
                if (ean == null || ean.trim().length() == 0) {
                	ean = "";
                }
                sb.append(ean);
                sb.append(sep + getNF().format(sum) + sep);
                double disc = ol.getDiscount();
                // A negative discount that passed the filter (e.g. -1) is printed as 0.
                if (disc < 0) {
                	disc = 0;
                }
                sb.append("" + getNF().format(disc) + sep);
                // The last column is the matrix-derived price when that case applied, otherwise
                // the line price.
                sb.append(getNF().format(price));
                sb.append(lineSep);
            } else {
				if (ol.getAmount() > 0 && ol.getDiscount() > -2) {
	                sb.append("" + ol.getProduct() + sep);
	                sb.append("" + (name.replace(',', ' ')) + sep);
	                sb.append("" + unit + sep);
	                // Unlike the first layout, the amount is concatenated directly rather than
	                // formatted through getNF.
	                sb.append("" + ol.getAmount() + sep);
	                sb.append(sep);
	                sb.append("" + getNF().format(ol.getPrice()) + sep);
	                String ean = prod != null ? prod.getEAN() : null;
	                if (ean == null || ean.trim().length() == 0) {
	                	ean = "";
	                }
	                sb.append(ean);
	                // This layout's sum uses the line's discount price, where the first layout
	                // uses the plain price.
	                double sum = ol.getDiscountPrice() * ol.getAmount();
	                sb.append(sep + getNF().format(sum) + sep);
	                double disc = ol.getDiscount();
	                if (disc < 0) {
	                	disc = 0;
	                }
	                // This uses the product's list price, not the line price, when the product is
	                // known. For example, 20 with
	                // a 25 percent discount gives 20 * 75 / 100 = 15.
	                double pric = (prod != null ? prod.getPrice() : ol.getPrice()) * (100 - disc) / 100;
	                sb.append("" + getNF().format(disc) + sep);
	                sb.append(getNF().format(pric));
	                sb.append(lineSep);
				}
            }
		}
		return sb.toString();
	}
	
	// Replaces the CSV separators and line breaks with spaces
	private String escape(String s) {
		if (s != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Commas and semicolons become spaces first, then each line break becomes one
				// space, so "a,b\r\nc" gives "a b c".
				if (c == ',') {
					sb.append(" ");
				} else if (c == ';') {
					sb.append(" ");				
				} else {
					sb.append(c);
				}
			}
			s = sb.toString();
			// CRLF is matched before the single CR and LF, so a Windows line break becomes one
			// space, not two.
			s = s.replaceAll("\\r\\n|\\r|\\n"," ");	
		}
		return s;
	}

	/**
	 * Returns an HTML form listing only the order lines with a negative amount, or an empty string
	 * when there are none. The customer is again taken from the last line. The latvian language
	 * switches the headings and adds a summed total from extras field 6.
	 */
	public String getExtraInfo(Order order) {
		Vector lines = new Vector();
		String custID = null;
		Enumeration enumer = order.getOrderLines().elements();
		while (enumer.hasMoreElements()) {
			OrderLine ol = (OrderLine) enumer.nextElement();
			custID = ol.getCustID();
			// Only lines with a negative amount are collected. The customer ID, however, comes
			// from every line.
			if (ol.getAmount() < 0) {
				lines.addElement(ol);
			}
		}
		StringBuffer sb = new StringBuffer();
		Customer cust = (Customer) getSM().getKliendid().get(custID);
		Calendar cal = Calendar.getInstance();
		boolean lat = false;
		if (getSM().getLang().equals("latvian")) {
			lat = true;
		}
		if (lines.size() > 0) {
			sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">" + getSM().getProperties().getProperty("owncompanyname") + "</font><br><font face=\"arial\" size=\"2\">" + getSM().getProperties().getProperty("owncompanyaddr") + "<br><br>Reg.nr." + getSM().getProperties().getProperty("owncompanyregno") + "</font><br> ");
			if (lat) {
				sb.append(" <pre><font face=\"arial\" size=\"5\">PRE\uFFFDU NOCENO\uFFFDANA </pre>");
			} else {
				sb.append(" <pre><font face=\"arial\" size=\"5\">M\uFFFD\uFFFDddud kauba tagastamise/\uFFFDmberhindamise taotlus</pre>");
			}
			sb.append("  <pre><font face=\"arial\" size=\"2\">" + getSM().getStringR(R.string.date) + ": " + getDateNiceString(cal) + " <font face=\"arial\" size=\"3\"> Agent: " + getSM().getProperties().getProperty("agentname") + "</pre>");
			sb.append( "  <pre>   <font face\"arial\" size=\"4\">" + cust.getName() + "</pre>");
			if (!lat) {
				sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada/\uFFFDmberhinnata toodangut allj\uFFFDrgnevates kogustes: </pre> ");
			}
			sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			sb.append(" <pre><font face=\"arial\" size=\"3\" >" + getSM().getStringR(R.string.proddata) + "                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " + getSM().getStringR(R.string.amounttxt1) + "</pre>");
			sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
			double summa = 0;
			enumer = lines.elements();
			while (enumer.hasMoreElements()) {				
				OrderLine ol = (OrderLine) enumer.nextElement();
				Product prod = getSM().getProduct(ol.getProduct());
				String name = prod != null ? prod.getName() : " ";
				String unit = prod != null ? prod.getUnit() : " ";
				// The name is cut at the first "(" and then at the first "[", so "Bread (500g)
				// [x]" becomes "Bread ".
				if (name.indexOf("(") != -1) {
					name = name.substring(0, name.indexOf("("));
				}
				if (name.indexOf("[") != -1) {
					name = name.substring(0, name.indexOf("["));
				}
				sb.append("<pre><font face=\"arial\" size=\"3\">" + name + "</pre> ");
				// Extras field 5 is printed only when present.
				if (((String) ol.getExtras().get("5")) != null) {
					if (lat) {
						sb.append("  <pre><font face=\"arial\" size=\"3\">Noceno\uFFFDanas iemesls: " + ((String) ol.getExtras().get("5")) + "</pre>  ");
					} else {
						sb.append("  <pre><font face=\"arial\" size=\"3\">TAGASTAMISE/\uFFFDmberhindluse P\uFFFDHJUS: " + ((String) ol.getExtras().get("5")) + "</pre>  ");
					}
				}
				
				if (lat) {
					String ymberhind = (String) ol.getExtras().get("6");
					// Field "6" is read as "info|label: number rest". For example, "a|b: 12,50 c"
					// gives "b: 12,50 c", then "12,50", then 12.5. The number runs to the next space
					// or the end, and a decimal comma is turned into a point; no number adds nothing.
					if (ymberhind != null && ymberhind.trim().length() > 0) {
						String summas = ymberhind.substring(ymberhind.indexOf("|") + 1, ymberhind.length());
						String kogus = summas.substring(summas.indexOf(":") + 1, summas.length()).trim();
						System.out.println("kogus" + ymberhind + "'");
						if (kogus.indexOf(" ") != -1)
							kogus = kogus.substring(0, kogus.indexOf(" "));
						if (kogus.length() > 0)
							summa += Double.valueOf(kogus.replace(':', ' ').replace(',', '.').trim()).doubleValue();
						sb.append("  <pre><font face=\"arial\" size=\"2\"> P\uFFFDrdo\uFFFDanas cenu Inform\uFFFDcija : " + ymberhind.substring(0, ymberhind.indexOf("|")));
						sb.append("  <font face=\"arial\" size=\"2\">" + summas + "</pre>  ");
					} else {
						// A Latvian line without field 6 prints field 5 again, which shows "null"
						// when field 5 is absent too.
						sb.append("  <pre><font face=\"arial\" size=\"3\">Atgrie\uFFFDanas vai noceno\uFFFDanas iemesls: " + ((String) ol.getExtras().get("5")) + "</pre>  ");
					}
				}
				if (lat) {
					// Extras field 8 is shown in brackets. The amount, formatted through getNF,
					// stays negative here, as collected.
					sb.append(" <pre><font face=\"arial\" size=\"2\"> PAVADZ\uFFFDME&nbsp; [" + ((String) ol.getExtras().get("8")) + "] <font face=\"arial\" size=\"4\">                                               " + getSM().getStringR(R.string.amounttxt1) + getNF().format(ol.getAmount()) + " " + unit + " </pre> ");
				} else {
					sb.append(" <pre><font face=\"arial\" size=\"2\"> SHIPPER ID&nbsp; [" + ((String) ol.getExtras().get("8")) + "] <font face=\"arial\" size=\"4\">                                               " + getSM().getStringR(R.string.amounttxt1) + getNF().format(ol.getAmount()) + " " + unit + " </pre> ");
				}
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
			if (lat) {
				// The Latvian total appears only when positive and is printed as a raw double,
				// e.g. 12.5.
				if (summa > 0) {
					sb.append("<pre><font face=\"arial\" size=\"5\">                            Kompens\uFFFDt  Summu: " + summa + "  Ls. </pre> " );
				}
			} else {
				// The non-Latvian form ends with a heading and two signature lines instead of a
				// total.
				sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\uFFFDLASTUS</pre>  ");
				sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\uFFFD\uFFFDgijuhi allkiri:_______________________</pre> ");
			}
			sb.append("</BODY></HTML>");
		}
		return sb.toString();
	}

	// Formats the date as dd.MM.yyyy
	private String getDateNiceString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
        String year = new StringBuilder().append(cal.get(Calendar.YEAR)).toString();
        // Calendar.MONTH counts from zero, hence the +1. Day 5 of month index 2 prints as "05.03."
        // followed by the year.
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DATE));
        if (day.length() == 1) {
            sb.append("0");
        }
        sb.append(day);
        sb.append(".");
        if (month.length() == 1) {
            sb.append("0");
        }
        sb.append(month);
        sb.append("." + year);
		return sb.toString();
	}

	/**
	 * The same formatter instance is shared by every call, so both the export rows and the HTML
	 * form use its settings.
	 */
	public NumberFormat getNF() {
		return nf;
	}
	
	// Formats the date as yyyyMMdd
	private String getDateString(Calendar cal) {
		StringBuffer sb = new StringBuffer();
        sb.append(cal.get(Calendar.YEAR));
        // Year first, then the month and day padded to two digits each. Day 5 of month index 2
        // gives the year followed by "0305".
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            sb.append("0");
        }
        sb.append(month);
        String day = String.valueOf(cal.get(Calendar.DATE));
        if (day.length() == 1) {
            sb.append("0");
        }
        sb.append(day);
		return sb.toString();
	}
}
