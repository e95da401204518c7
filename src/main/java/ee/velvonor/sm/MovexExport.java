/*
 * Builds the export output for one sales order. getExportData renders the order as an XML envelope
 * with an ORDERS body: one line group per qualifying order line, then an optional extra pallet
 * line, then any configured additional product codes. getExtraInfo renders an HTML issue sheet for
 * products flagged extra-send, and getDiscountLines renders a plain-text summary of the module's
 * current order. Settings are read from the SalesModule properties, and the escape helper and the
 * two date formatters are shared by the builders. getExportData calls getAndUpdateSerial("nr") on
 * every invocation, so calling it twice for one order produces two different document numbers.
 */
package ee.velvonor.sm;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Movex XML order export.
 */
public class MovexExport extends AbstractExport implements DefectiveReturn
{

	/**
	 * Creates the Movex export
	 * @param sm SalesModule
	 */
	public MovexExport(final SalesModule sm)
	{
		super(sm);
	}

	/**
	 * Salvestaja
	 * @return String
	 */
	@Override
	public String getFileName()
	{
		// The name joins the agent, the customer id, and the agent again followed directly by the
		// serial. For example, agent "A1", customer "C9" and serial 5 give "A1-C9-A15". ".xml" is
		// appended after escaping, so the extension is never altered.
		final int ser = getSM().getNrSerial();
		return Utils.escapeFileName(getSM().getAgent() + "-" + getCustid() + "-" + getSM().getAgent() + ser) + ".xml";
	}

	/**
	 * Builds the HTML issue sheet for the order's extra send lines
	 * @param order order
	 * @return String
	 */
	public String getExtraInfo(final Order order)
	{
		// The first pass keeps only lines whose product is known and flagged extra-send. custID
		// still ends up as the last line's customer id whatever its product, so the sheet assumes
		// every line belongs to one customer.
		final Vector lines = new Vector();
		String custID = null;
		Enumeration enumer = order.getOrderLines().elements();
		while (enumer.hasMoreElements())
		{
			final OrderLine ol = (OrderLine) enumer.nextElement();
			final Product prod = getSM().getProduct(ol.getProduct());
			custID = ol.getCustID();
			if ((prod != null) && prod.isExtraSend())
			{
				lines.addElement(ol);
			}
		}
		final StringBuffer sb = new StringBuffer();
		// The customer is looked up even when no line qualifies, but it is only dereferenced
		// inside the block below.
		final Customer cust = (Customer) getSM().getKliendid().get(custID);
		final Calendar cal = Calendar.getInstance();
		// With no extra-send lines the method returns an empty string rather than an empty HTML
		// page.
		if (lines.size() > 0)
		{
			sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">Sample Brewery</font><br><font face=\"arial\" size=\"2\">Sample Street 1<br>Sample Town<br>Reg.nr.00000000</font><br>");
			sb.append("<pre><font face=\"arial\" size=\"2\">TARNE:  Ringile kaasa                                                           Lubas ____________________</pre>");
			// The printed date is today's date as day.month.year, not the order's ship date.
			sb.append("<pre><font face=\"arial\" size=\"2\">             Klient/Agent Ise                                                        Kuup\ufffdev:   " + getDateNiceString(cal));
			sb.append("<pre><font face=\"arial\" size=\"2\">                                                                                            Agent:  " + getSM().getProperties().getProperty("agentname") + "</pre><br>");
			sb.append("<pre><font face=\"arial\" size=\"2\">V\ufffdljastada toodangut ja/v\ufffdi reklaammaterjali     <font face=\"arial\" size=\"4\">" + cust.getName() + "</pre>");
			sb.append("<pre><font face=\"arial\" size=\"2\">allj\ufffdrgnevates kogustes:</pre>");
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre>");
			sb.append("<pre><font face=\"arial\" size=\"3\" >ARTIKLI NIMETUS                                          KOGUS</pre>");
			sb.append("<pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre>");
			
			// The enumeration variable is reused over the collected lines only. The repeated
			// product lookup cannot be null here because the first pass already filtered out
			// unknown products.
			enumer = lines.elements();
			while (enumer.hasMoreElements())
			{
				final OrderLine ol = (OrderLine) enumer.nextElement();
				final Product prod = getSM().getProduct(ol.getProduct());
				sb.append("<pre><font face=\"arial\" size=\"2\">" + prod.getName() + "  </pre>");
				sb.append("<pre><font face=\"arial\" size=\"2\">                                                                                               " + ol.getAmount() + "</pre>");
			}
			sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre>");
			sb.append("<br> <br> <br> <br><pre><font face=\"arial\" size=\"2\">See toodang / Reklaammaterjal l\ufffdheb kulukontole ________________________________</pre>");
			// The issuing warehouse comes from the customer's default dealer, not from the order
			// lines' dealers.
			final String dealer = cust.getDefaultDealer().getName();
			sb.append("<pre><font face=\"arial\" size=\"2\">V\ufffdljastatakse " + dealer + " laost.</pre>");
			sb.append("<pre><font face=\"arial\" size=\"2\"><br>K\ufffdtte saanud:__________________________                                V\ufffdlja andnud:_______________________</pre>");
			sb.append("<pre><font face=\"arial\" size=\"2\"><br><br>Autojuhi allkiri:__________________________                               Kliendi allkiri:_______________________</pre>");
			sb.append("</BODY></HTML>");
		}
		return sb.toString();
	}

	/**
	 * get this objects export data
	 * @param order Order
	 * @return String
	 */
	@Override
	public String getExportData(final Order order)
	{

		final String ls = System.getProperty("line.separator");
		final Calendar cal = Calendar.getInstance();
		String custID = null;
		Date shipDate = null;
		String ladu = null;
		Customer cust = null;

		// Each iteration overwrites custID, cust, shipDate and ladu, so after the loop they hold
		// the last line's values. An empty order leaves all of them null.
		for (int i = 0; i < order.getOrderLines().size(); i++)
		{
			final OrderLine line = (OrderLine) order.getOrderLines().elementAt(i);
			custID = line.getCustID();
			line.getShipdate();
			cust = (Customer) getSM().getKliendid().get(custID);
			shipDate = line.getShipdate();

			// A ship date set on the customer overrides the one on the line.
			if (cust.getShipDate() != null)
			{
				shipDate = cust.getShipDate();
			}
			// The agentstock property takes precedence over the line's dealer id.
			final String code = getSM().getProperties().getProperty("agentstock");
			if (code != null)
			{
				ladu = code;
			}
			else if (line.getDealer() != null)
			{
				ladu = line.getDealer().getId();
			}
		}

		// This is the default delivery date. With shipdatetoday set to "true" it is tomorrow, or
		// Monday when today is Friday (+3). Otherwise it is two days ahead, except that Thursday
		// and Friday both add 4, landing on Monday and Tuesday.
		if ("true".equals(getSM().getProperties().getProperty("shipdatetoday")))
		{
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
			{
				cal.add(Calendar.DAY_OF_MONTH, 3);
			}
			else
			{
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		else
		{
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
			{
				cal.add(Calendar.DAY_OF_MONTH, 4);
			}
			else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
			{
				cal.add(Calendar.DAY_OF_MONTH, 4);
			}
			else
			{
				cal.add(Calendar.DAY_OF_MONTH, 2);
			}
		}
		// Any ship date found replaces the computed date entirely, so the weekday rule applies
		// only when neither the last line nor its customer carries a date.
		if (shipDate != null)
		{
			cal.setTime(shipDate);
		}
		final StringBuffer sb = new StringBuffer();
		// The delivery address falls back to a fixed code unless the owncompanycode property is
		// set.
		String comp = "ExampleCo";
		if (getSM().getProperties().getProperty("owncompanycode") != null)
		{
			comp = getSM().getProperties().getProperty("owncompanycode");
		}
		// The prolog declares ISO-8859-1, so whoever writes this string must encode it in that
		// charset for the declaration to hold.
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + ls);
		sb.append("<Envelope xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:env=\"http://www.intentia.com/MBM_Envelope_1\" xmlns=\"http://www.intentia.com/schemas/mec\">" + ls);
		sb.append(" <Header>" + ls);
		sb.append("  <env:delivery>" + ls);
		sb.append("  <env:to>" + ls);
		sb.append("    <env:address>" + comp + "</env:address> " + ls);
		sb.append("  </env:to>" + ls);
		sb.append("  <env:from>" + ls);
		sb.append("    <env:address>MobileJava</env:address> " + ls);
		sb.append("  </env:from>" + ls);
		sb.append("  </env:delivery>" + ls);
		sb.append("  <env:manifest>" + ls);
		sb.append("    <env:reference uri=\"#ORDERS@1\">" + ls);
		sb.append("      <description /> " + ls);
		sb.append("    </env:reference>" + ls);
		sb.append("  </env:manifest>" + ls);
		sb.append(" </Header>" + ls);
		sb.append("<Body>" + ls);
		sb.append("<ORDERS>" + ls);
		sb.append("   <BGM>" + ls);
		sb.append("      <cmp01>" + ls);
		sb.append("        <e01_1001>210</e01_1001>" + ls);
		sb.append("      </cmp01>" + ls);
		// The document number is the escaped agent followed by the value returned by
		// getAndUpdateSerial("nr").
		sb.append("     <e01_1004>" + escape(getSM().getAgent()) + getSM().getAndUpdateSerial("nr") + "</e01_1004>" + ls);
		sb.append("   </BGM>" + ls);
		sb.append("      <DTM>" + ls);
		sb.append("          <cmp01>" + ls);
		sb.append("            <e01_2005>2</e01_2005>" + ls);
		// The header date is yyMMdd from cal. The same cal is reused for every line group, so all
		// lines share one date.
		sb.append("            <e02_2380>" + escape(getDateString(cal)) + "</e02_2380>" + ls);
		sb.append("            <e03_2379>101</e03_2379> " + ls);
		sb.append("         </cmp01>" + ls);
		sb.append("     </DTM>" + ls);
		sb.append("   <g002>" + ls);
		sb.append("     <NAD>" + ls);
		sb.append("     <e01_3035>BY</e01_3035>" + ls);
		sb.append("      <cmp01>" + ls);
		// The buyer id is the last line's customer id and may be null for an empty order. escape
		// passes null through, and concatenation then writes "null".
		sb.append("         <e01_3039>" + escape(custID) + "</e01_3039>");
		sb.append("      </cmp01>" + ls);
		sb.append("     </NAD>" + ls);
		sb.append("   </g002>" + ls);
		String kood1 = null;
		double alusel = 0;
		// Lines are written in the order Utils.sortProds returns them, not in entry order.
		final Vector<OrderLine> sortedLines = Utils.sortProds(order.getOrderLines(), getSM().getTooted());
		for (int i = 0; i < sortedLines.size(); i++)
		{
			final OrderLine line = sortedLines.elementAt(i);
			final Product prod = getSM().getProduct(line.getProduct());
			double dprice = line.getDiscount();
			if (dprice == -1)
			{
				;
			}
			// A line is written only when its product is known, its amount is positive, and the
			// product is not both extra-send and a package. alusel accumulates pallet space times
			// amount for written lines only.
			if ((prod != null) && (!prod.isExtraSend() || !prod.isPackage()) && (line.getAmount() > 0))
			{
				alusel += prod.getPalSpace() * line.getAmount();
				sb.append("   <g025>" + ls);
				sb.append("      <LIN>" + ls);
				sb.append("         <e01_1082>1</e01_1082> " + ls);
				sb.append("          <cmp01>" + ls);
				sb.append("             <e01_7140>" + escape(prod.getID()) + "</e01_7140>" + ls);
				sb.append("             <e02_7143>SA</e02_7143> " + ls);
				sb.append("          </cmp01>" + ls);
				sb.append("      </LIN>" + ls);
				sb.append("       <QTY>" + ls);
				sb.append("          <cmp01>" + ls);
				sb.append("          <e01_6063>21</e01_6063>" + ls);
				sb.append("            <e02_6060>" + line.getAmount() + "</e02_6060> " + ls);
				sb.append("          </cmp01>" + ls);
				sb.append("      </QTY>" + ls);
				sb.append("      <DTM>" + ls);
				sb.append("          <cmp01>" + ls);
				sb.append("            <e01_2005>2</e01_2005>" + ls);
				sb.append("            <e02_2380>" + escape(getDateString(cal)) + "</e02_2380>" + ls);
				sb.append("            <e03_2379>101</e03_2379> " + ls);
				sb.append("         </cmp01>" + ls);
				sb.append("     </DTM>" + ls);
				sb.append("   </g025>" + ls);
			}
		}

		//lisa yks alusel
		double add = 300;
		// The threshold defaults to 300. The addpallet property replaces it and is parsed with
		// Double.valueOf, so a non-numeric value throws NumberFormatException.
		if (getSM().getProperties().getProperty("addpallet") != null)
		{
			add = Double.valueOf(getSM().getProperties().getProperty("addpallet")).doubleValue();
		}
		// The comparison is strict: a total of exactly 300 adds nothing, while 300.5 adds one
		// extra line with quantity 1 and a fixed item code.
		if (alusel > add)
		{
			int cases = (int) (alusel);
			final double fraction = (alusel) - cases;
			if (fraction >= 0.5)
			{
				cases += 1;
			}
			kood1 = "9924003";
			// Customers with this payer get the alternate item code. getPayer() must not return
			// null here, or equals throws.
			if ((cust != null) && cust.getPayer().equals("20002935"))
			{
				kood1 = "9924036";
			}
			sb.append("   <g025>" + ls);
			sb.append("      <LIN>" + ls);
			sb.append("         <e01_1082>1</e01_1082> " + ls);
			sb.append("          <cmp01>" + ls);
			sb.append("             <e01_7140>" + kood1 + "</e01_7140>" + ls);
			sb.append("             <e02_7143>SA</e02_7143> " + ls);
			sb.append("          </cmp01>" + ls);
			sb.append("      </LIN>" + ls);
			sb.append("       <QTY>" + ls);
			sb.append("          <cmp01>" + ls);
			sb.append("          <e01_6063>21</e01_6063>" + ls);
			sb.append("            <e02_6060>1</e02_6060> " + ls);
			sb.append("          </cmp01>" + ls);
			sb.append("      </QTY>" + ls);
			sb.append("      <DTM>" + ls);
			sb.append("          <cmp01>" + ls);
			sb.append("            <e01_2005>2</e01_2005>" + ls);
			sb.append("            <e02_2380>" + escape(getDateString(cal)) + "</e02_2380>" + ls);
			sb.append("            <e03_2379>101</e03_2379> " + ls);
			sb.append("         </cmp01>" + ls);
			sb.append("     </DTM>" + ls);
			sb.append("   </g025>" + ls);
		}
		//lisa prods
		String prods = null;
		// addprods is a comma-separated list of item codes, each added with quantity 1 unless
		// already present. Tokens are neither trimmed nor escaped, so "A, B" yields the code " B".
		if (getSM().getProperties().getProperty("addprods") != null)
		{
			prods = getSM().getProperties().getProperty("addprods");
		}
		if (prods != null)
		{
			final StringTokenizer st = new StringTokenizer(prods, ",");
			while (st.hasMoreTokens())
			{
				final String token = st.nextToken();
				// Presence is checked as a substring search over the whole XML built so far, not
				// just over item codes. A token like "21" matches "<e01_6063>21" and is skipped; a
				// token contained in another code, a date or a customer id is skipped too.
				if (sb.indexOf(token) == -1)
				{
					sb.append("   <g025>" + ls);
					sb.append("      <LIN>" + ls);
					sb.append("         <e01_1082>1</e01_1082> " + ls);
					sb.append("          <cmp01>" + ls);
					sb.append("             <e01_7140>" + token + "</e01_7140>" + ls);
					sb.append("             <e02_7143>SA</e02_7143> " + ls);
					sb.append("          </cmp01>" + ls);
					sb.append("      </LIN>" + ls);
					sb.append("       <QTY>" + ls);
					sb.append("          <cmp01>" + ls);
					sb.append("          <e01_6063>21</e01_6063>" + ls);
					sb.append("            <e02_6060>1</e02_6060> " + ls);
					sb.append("          </cmp01>" + ls);
					sb.append("      </QTY>" + ls);
					sb.append("      <DTM>" + ls);
					sb.append("          <cmp01>" + ls);
					sb.append("            <e01_2005>2</e01_2005>" + ls);
					sb.append("            <e02_2380>" + escape(getDateString(cal)) + "</e02_2380>" + ls);
					sb.append("            <e03_2379>101</e03_2379> " + ls);
					sb.append("         </cmp01>" + ls);
					sb.append("     </DTM>" + ls);
					sb.append("   </g025>" + ls);
				}
			}
		}
		// The closing tags mirror the ORDERS, Body and Envelope elements opened above, in reverse
		// order.
		sb.append("</ORDERS>" + ls);
		sb.append("</Body>" + ls);
		sb.append("</Envelope>" + ls);

		return sb.toString();
	}

	/**
	 * escape replaces &, < and > with entities and newlines with spaces. Quotes and carriage
	 * returns pass unchanged, and null is returned as null.
	 */
	private String escape(String s)
	{
		if (s != null)
		{
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < s.length(); i++)
			{
				final char c = s.charAt(i);
				if (c == '&')
				{
					sb.append("&amp;");
				}
				else if (c == '<')
				{
					sb.append("&lt;");
				}
				else if (c == '>')
				{
					sb.append("&gt;");
				}
				else if (c == '\n')
				{
					sb.append(" ");
				}
				else
				{
					sb.append(c);
				}
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * get order discount lines
	 * @return String
	 */
	@Override
	public String getDiscountLines()
	{
		// getDiscountLines reads the SalesModule's current order, not an order passed in. Lines
		// with an amount of zero or less are skipped.
		final StringBuffer sb2 = new StringBuffer();
		final Vector order = getSM().getOrder().getOrderLines();
		final Enumeration enumer = order.elements();
		while (enumer.hasMoreElements())
		{
			final OrderLine line = (OrderLine) enumer.nextElement();
			if (!(line.getAmount() > 0))
			{
				continue;
			}
			// The customer must exist in the customer table, or the next line throws.
			Customer cu = (Customer) getSM().getKliendid().get(line.getCustID());
			sb2.append(cu.getID() + " " + cu.getName() + ":\n");
			sb2.append("(" + line.getProduct() + ") ");

			Product prod = getSM().getProduct(line.getProduct());
			// An unknown product aborts the whole summary with an empty string, discarding text
			// already built for earlier lines.
			if (prod == null)
			{
				return "";
			}
			sb2.append(prod.getName());
			// The discount is shown only when positive, formatted with the module's number format
			// and followed by "%".
			if (line.getDiscount() > 0)
			{
				sb2.append(" " + getSM().getStringR(R.string.discinfo) + " ");
				sb2.append(getSM().getNF().format(line.getDiscount()) + "%\n");
			}
			else
			{
				sb2.append("\n");
			}
			// The unit comes from a second product lookup, which matches prod above.
			sb2.append(getSM().getStringR(R.string.amounttxt1) + " :  " + line.getAmount() + " " + getSM().getProduct(line.getProduct()).getUnit());

			sb2.append("\n");
			sb2.append("\n");
		}
		return sb2.toString();
	}

	/**
	 * getDateString formats as two-digit year, then month and day zero-padded. Month index 2
	 * becomes "03" and day 7 becomes "07". substring(2, 4) assumes a four-digit year.
	 */
	private String getDateString(final Calendar cal)
	{
		final StringBuffer sb = new StringBuffer();
		String year = String.valueOf(cal.get(Calendar.YEAR)).substring(2, 4);
		sb.append(year);
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if (month.length() == 1)
		{
			sb.append("0");
		}
		sb.append(month);
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		if (day.length() == 1)
		{
			sb.append("0");
		}
		sb.append(day);
		return sb.toString();
	}

	/**
	 * getDateNiceString formats as day.month.year with zero-padded day and month and the full
	 * four-digit year, for the human-readable sheet.
	 */
	private String getDateNiceString(final Calendar cal)
	{
		final StringBuffer sb = new StringBuffer();
		final String year = String.valueOf(cal.get(Calendar.YEAR));
		final String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		final String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		if (day.length() == 1)
		{
			sb.append("0");
		}
		sb.append(day);
		sb.append(".");
		if (month.length() == 1)
		{
			sb.append("0");
		}
		sb.append(month);
		sb.append("." + year);
		return sb.toString();
	}
}
