package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DialogShowers {

	
	public static void showStartInfo(final SalesModule sm) {
		if (sm.props == null) sm.props = sm.loadProps();
		if (sm.props != null) {
			sm.props = sm.loadProps();

			// Set when any known key is present. The summary dialog opens only if at least one
			// line was added and showStuff is on.
			boolean test = false;
			StartInfo si = new StartInfo(sm);
			File valuesFile = new File(sm.getDirIn()+"values.txt");
			if (valuesFile.exists()) {
				Calendar cal = Calendar.getInstance();
				// The file's timestamp is shifted by the current zone and DST offsets before the
				// date is read.
				cal.setTime(new Date(valuesFile.lastModified()+cal.get(Calendar.DST_OFFSET)+
						cal.get(Calendar.ZONE_OFFSET)));
				// Calendar.MONTH is zero-based, hence +1. Day 5 of March prints as "5-3-" followed
				// by the year.
				si.addLine(sm.getStringR(R.string.by)+" "+cal.get(Calendar.DAY_OF_MONTH)+"-"+
						(cal.get(Calendar.MONTH)+1)+"-"+
				cal.get(Calendar.YEAR));
				
				
			}
			// Each key is optional. Numeric values must be accepted by Double.valueOf after
			// trimming.
			String s = sm.props.getProperty("salary");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.salary)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("sales");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.sales)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("profit");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.profit)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			// sales3, saleskg and the promo keys print the raw double rather than the cfsum
			// format.
			s = sm.props.getProperty("sales3");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.sales3)+" "+	
					Double.valueOf(s.trim()).doubleValue()+" plokki");
			}
			s = sm.props.getProperty("saleskg");
			
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.sales)+" "+
					Double.valueOf(s.trim()).doubleValue()+" kg");
			}
			s = sm.props.getProperty("sales4");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.sales4)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			
			s = sm.props.getProperty("toit");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.food)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("promo1");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.promo1)+":  "+
					Double.valueOf(s.trim()).doubleValue());
			}
			s = sm.props.getProperty("salesbonus");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.salesbonus)+":  "+
					Double.valueOf(s.trim()).doubleValue());
			}
			s = sm.props.getProperty("promo2");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.promo2)+":  "+
					Double.valueOf(s.trim()).doubleValue());
			}
			s = sm.props.getProperty("promo3");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.promo3)+":  "+
					Double.valueOf(s.trim()).doubleValue());
			}
			
			s = sm.props.getProperty("alko");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.spirit)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("baar");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.baar)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("pood");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.pood)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			
			s = sm.props.getProperty("volume");
			if ( s != null) { 
				test = true;
				if (sm.lang.equals("latvian")) si.addLine(sm.getStringR(R.string.volume)+" "+
						s.trim()+" kg."); 
				else si.addLine(sm.getStringR(R.string.volume)+" "+
						s.trim() +" "+sm.getStringR(R.string.liiter));
				
			}
			// The percent values are appended as stored, without trimming or parsing.
			s = sm.props.getProperty("percent");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.plandone)+": "+
				s+"%");
			}
			s = sm.props.getProperty("budget");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.budget)+" "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("percent1");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.plandone)+" 1 : "+
					s+"%");
			}
			s = sm.props.getProperty("budget1");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.budget)+" 1  "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			s = sm.props.getProperty("percent2");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.plandone)+" 2 : "+
					s+"%");
			}
			s = sm.props.getProperty("budget2");
			if ( s != null) { 
				test = true;
				si.addLine(sm.getStringR(R.string.budget)+" 2  "+
					sm.cfsum.format(Double.valueOf(s.trim()).doubleValue()));
			}
			
			s = sm.props.getProperty("info");
			if ( s != null) { 
				test = true;
				si.addLineFlat(s);
			}
			// info2 goes through Utils.deCode, while info is shown as stored.
			s = sm.props.getProperty("info2");
			if ( s != null) { 
				test = true;
				si.addLineFlat(Utils.deCode(s));
			}
			if (test) if (sm.showStuff) {
				// Display errors are swallowed so that the dialogs after this one still open.
				try {
					si.show();
				} catch (Exception e) {}
			}
		}

		// Shown even when the list is empty, as only null is checked. The campaign dialog below
		// also requires a non-empty list.
		if (sm.genMessageInfo != null ){

			InfoDialog matrixView = new InfoDialog(sm, false, false, null, false, false, true);
			if (sm.isTablet) {
				
				// On tablets the title is enlarged with three nested big tags.
				matrixView.setTitle(Html.fromHtml("<big><big><big>("+
						sm.genMessageInfo.size()+") "+sm.getStringR(R.string.messages)+"</big></big></big>"));
				
			}
			else matrixView.setTitle("("+sm.genMessageInfo.size()+") "+
					sm.getStringR(R.string.messages));
			matrixView.remListBtn();
			matrixView.addCampinfo(sm.genMessageInfo, false, false);
			try {
				matrixView.show();
			} catch (Exception e) {}
			
			
		}
		
		
		// "true".equals(...) also covers a missing property.
		if ("true".equals(sm.mjProps.getProperty("camp.showall"))) {
			if (sm.genCampInfo != null && sm.genCampInfo.size() > 0) {
				InfoDialog matrixView = new InfoDialog(sm, false, false, null, false, false, true);
				if (sm.isTablet) {
					
					matrixView.setTitle(Html.fromHtml("<big><big><big>("+sm.genCampInfo.size()+") "+sm.getStringR(R.string.action)+"</big></big></big>"));
					
				}
				else matrixView.setTitle("("+sm.genCampInfo.size()+") "+sm.getStringR(R.string.action));
				matrixView.remListBtn();
				matrixView.addCampinfo(sm.genCampInfo, true, false);
				try {
					matrixView.show();
				} catch (Exception e) {}
			}
		}
		
		
		
		showDoubleRouting(sm);
			
	}


	/**
	 * Same as the message block in showStartInfo. Keep the two in step.
	 */
	public static void showGenMessages(final SalesModule sm) {
		
		if (sm.genMessageInfo != null ){

			InfoDialog matrixView = new InfoDialog(sm, false, false, null, false, false, true);
			if (sm.isTablet) {
				
				matrixView.setTitle(Html.fromHtml("<big><big><big>("+
						sm.genMessageInfo.size()+") "+sm.getStringR(R.string.messages)+"</big></big></big>"));
				
			}
			else matrixView.setTitle("("+sm.genMessageInfo.size()+") "+
					sm.getStringR(R.string.messages));
			matrixView.remListBtn();
			matrixView.addCampinfo(sm.genMessageInfo, false, false);
			try {
				matrixView.show();
			} catch (Exception e) {}
			
			
		}
		
	}
	
	public static void showCustomerPhotosDialog(boolean useagent, SalesModule cc) {
		File mPath = new File(cc.appDir
				+ "//images//history//");

		// Does nothing unless the history folder has entries and a customer is selected.
		if (mPath.exists() && mPath.list().length > 0
				&& cc.getSelectedCustomer() != null) {
			String s = cc.agent;
			if (!useagent)
				s = "";
			String pilt = (String)cc.getSelectedCustomer().getID();
			if (pilt!=null){
				// The ID becomes part of a file name pattern. The listed accented letters are
				// mapped to ASCII, and "/" becomes "-" because file names cannot contain it.
				pilt = pilt.replaceAll("\ufffd", "S").replaceAll("\u00d0", "S")
							.replaceAll("\u00f5", "o").replaceAll("\u00e4", "a")
							.replaceAll("\u00fc", "u").replaceAll("\u00dc", "U")
							.replaceAll("\u00f5", "o").replaceAll("\u00d5", "O")
							.replaceAll("\u00d6", "O").replaceAll("\u00c4", "A")
							.replaceAll("/", "-");
			}

			// File names are matched as "<agent>-{<id>}-", with an empty agent when useagent is
			// false.
			FileDialog fileDialog = new FileDialog(cc, mPath,
					s + "-{" + pilt
							+ "}-", "xxxxxx", "yyyyyyy",
					cc.getStringR(R.string.foto) + " :"
							+ cc.getSelectedCustomer().getName(), false,
					"xxxxxxxx", null, false, s
							.length(), true);
			if (fileDialog.hasFiles()) {
				fileDialog
						.addFileListener(new FileDialog.FileSelectedListener() {
							@Override
							public void fileSelected(File file) {
								String fname = file.getName();

								// Every accepted extension is opened with the image/jpeg type.
								if (fname.toLowerCase().endsWith(".jpg")
										|| fname.toLowerCase().endsWith(
												".JPG")
										|| fname.toLowerCase().endsWith(
												".jpeg")
										|| fname.toLowerCase().endsWith(
												".tif")
										|| fname.toLowerCase().endsWith(
												".gif")
										|| fname.toLowerCase().endsWith(
												".bmp")
										|| fname.toLowerCase().endsWith(
												".png")) {

									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW);
									intent.setDataAndType(Uri
											.fromFile(file),
											"image/jpeg");
									intent
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										cc
												.startActivity(intent);
									} catch (
											ActivityNotFoundException e) {
										cc
												.setStatus("No Application Available to View JPG");
									}
								} else
									cc.setStatus("Not Supported");
							}


						});
				fileDialog.showAllinGallery(null,
						null, false);

			} else {
				cc.setStatus(Utils.firstToUpperCase(cc
						.getString(R.string.foto))
						+ " " + cc.getString(R.string.missing).toLowerCase());
			}
		}

	}
	public static void showProdActiontoCurrentOrder(final SalesModule sm, final Order ord) {
		TreeMap byProduct = new TreeMap();
		
		for (Enumeration prodKeys = ord.getOrderLines().elements(); prodKeys
				.hasMoreElements();) {
			OrderLine ol = (OrderLine) prodKeys.nextElement();

			// Every order line's product must be present in sm.tooted.
			Product prod = (Product) sm.tooted.get(ol.getProduct());

			// Lines with a discount of 0.01 or more get no actions offered.
			if (prod.getProdActions() != null && ol.getDiscount()<0.01) {
				Iterator i = prod.getProdActions().iterator();
				while (i.hasNext()) {
					ActionLine al = (ActionLine)i.next();

					// Actions apply only while the line still carries the list price, compared
					// after rounding both prices to 2 decimals.
					if (Utils.Round((float)prod.getPrice(), 2) == Utils.Round((float)ol.getPrice(), 2)) {
						boolean goes = true;
						// An action amount of 0 means no minimum quantity. Otherwise the ordered
						// amount must reach it.
						if (al.getAmount()!=0) if (ol.getAmount()< al.getAmount()) goes = false;
						if (goes) {
							ArrayList arr = new ArrayList();
							// Keeps, per product, a list whose first entry has the largest minimum
							// amount seen so far. A new action with a larger amount starts a fresh
							// list; any other action is appended. For example, [5] plus 10 gives
							// [10], while [5] plus 3 gives [5,3].
							if (byProduct.get(prod.getID()) != null) {
								arr = (ArrayList)byProduct.get(prod.getID());
								ActionLine al1 = (ActionLine)arr.get(0);
								if (al1.getAmount()<al.getAmount()) arr = new ArrayList();
								arr.add(al);
							}
							else arr.add(al);
							
							byProduct.put(prod.getID(),arr);
						}
					}
				}
				
					

			}
		}
		if (byProduct.size()>0) {
			final ActionPlusDialog ap = new ActionPlusDialog(
				sm, byProduct, ord.getOrderLines());


			// Fetch the buttons only after show(), because AlertDialog creates them then. Setting
			// a listener on the button itself replaces the default handler, so clicking Select-all
			// toggles the selection without closing the dialog.
			ap.show();
			ap.getButton(AlertDialog.BUTTON1).setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			ap.getButton(AlertDialog.BUTTON3).setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			ap.getButton(AlertDialog.BUTTON2).setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			
			ap.getButton(AlertDialog.BUTTON3).setEnabled(false);
			ap.getButton(AlertDialog.BUTTON2).setOnClickListener(
					
					new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ap.selall ) {
						ap.selectAll(true);
						ap.selall = false;
					}
					else  {
						ap.selectAll(false);
						ap.selall = true;
					}
				}
			});
			 
		
			
			
		}
		

	}


public static void showCustData(final SalesModule sm,final String type) {
	

		InfoDialog id = new InfoDialog(sm, false, false, null,
				false, false, false);

		// The customer sm.custID must be in sm.kliendid.
		Customer cust = (Customer) sm.kliendid
				.get(sm.custID);

		id.remListBtn();
		// The content is decoded and split on "|". The first token becomes the title and the rest
		// become indented lines. For example, "T|a|b" gives title T, the customer name, a blank
		// line, then "   a" and "   b".
		if ( cust.getDataVecInfo(type)!= null) {
			CustomerData cd = cust.getDataVecInfo(type);
			String cont = Utils.deCode(cd.getContent());
			StringTokenizer st = new StringTokenizer(cont, "|");
			boolean first = true;
			while (st.hasMoreTokens()) {
				if (first) {
					id.addLine(cust.getName());
					id.setTitle(st.nextToken());
					id.addLine("\n");
				} else {
					id.addLine("   " + st.nextToken()+ "\n");
				}
				first = false;
			}
		}
		// Only shown when some text was added. Otherwise a "missing" status is set.
		if (id.getTa().getText() != null && id.getTa().getText().toString().trim().length() > 0) {
			try {
				id.show();
			} catch (Exception e) {}
		}
		else sm.setStatus(sm.getString(R.string.info) +" "+
				sm.getString(R.string.missing));

	
}

	

	
public static void showMeterDialog(final boolean manual,final SalesModule sm) {
	boolean goes = false;
	boolean warning = false;
	
	File meterFile = new File(sm.dirIn + "metering.txt");
	
	// askmeter.day must be an integer, or parseInt throws.
	int day = Integer.parseInt(sm.mjProps.getProperty("askmeter.day"));
	Calendar kalend = Calendar.getInstance();
	kalend.set(Calendar.DATE, day);
	kalend = Calendar.getInstance();
	System.out.println("metering0 "+manual);
	// Prompt when today's day of month is at least askmeter.day and nothing was saved this month.
	// With day 25, the prompt appears from the 25th onward.
	if (!meterFile.exists()) {
		if (kalend.get(Calendar.DATE)>= day) goes = true;
	} else {
		if (!Utils.isSameMonth(meterFile.lastModified())) {
			if (kalend.get(Calendar.DATE)>= day) goes = true;
		}
		if (Utils.isSameMonth(meterFile.lastModified())) {
			warning = true;
		}
		System.out.println("metering1 "+goes);
	}
	System.out.println("metering2 "+goes);
	JSONObject checkcollect = null;
	try {
		JSONParser parser = new JSONParser();
		if (sm.props.getProperty("info3") != null) {
			Object obj = parser.parse(sm.props
					.getProperty("info3"));

			checkcollect = (JSONObject) obj;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	if (checkcollect != null) {
		// When info3 holds JSON, both elcollect and wacollect must be present as Booleans. If both
		// are false, the automatic prompt is suppressed.
		if (!(Boolean)checkcollect.get("elcollect") 
				&& !(Boolean)checkcollect.get("wacollect") ) {
			goes = false;
			
		}
		
	}
	// A manual call always opens the dialog. The history is still shown when a reading was already
	// saved this month.
	if (manual) goes = true; 
		
	if (goes) {
		final MeterDialog mm = new MeterDialog(sm);
		// Show first so getButton returns the created buttons. The listeners below keep the dialog
		// open after Send and History.
		mm.show();
		mm.getButton(AlertDialog.BUTTON3).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		mm
		.getButton(AlertDialog.BUTTON2)
		.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		mm.getButton(AlertDialog.BUTTON1).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		
		if (warning) {
			
			mm.showHistory();
		}
		
		final Button b = mm.getButton(AlertDialog.BUTTON1);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mm.sendEmail();				
				
			}
		});
		final Button bb = mm.getButton(AlertDialog.BUTTON3);
		bb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mm.showHistory();
			}
		});
	}
	
	
}

public static void showSentEmails(final SalesModule sm) {
	InfoDialog id = new InfoDialog(sm, false, false, null, false,
			true, false);
	
	id.remListBtn();
	id.setTitle(sm.getStringR(R.string.sentreport));
	ArrayList dates = new ArrayList();
	
	TreeMap<String, ArrayList> byDay = new TreeMap<String, ArrayList>();
	
	// The keys are Dates. They are sorted so the text and each day's group list messages in date
	// order.
	for (Iterator iter = sm.sentEmailReportMessages.keySet().iterator(); iter.hasNext();) {
        Date custInfo = (Date)iter.next(); 
        dates.add(custInfo);
           
    }	

	for (Iterator iter = Utils.sortDateArrayList(dates).iterator(); iter.hasNext();) {
		Date custInfo = (Date)iter.next();
		String dateStr = Utils.getDateDDkMMkYYYYStr(custInfo,0);
		
			id.addLine(Utils.deCode((String)sm.sentEmailReportMessages.get(custInfo)));
			id.addLine(sm.lineSep);
			ArrayList<String> byDateArr = new ArrayList<String>();
			if (byDay.get(dateStr) != null) {
					byDateArr = byDay.get(dateStr);
			}
			
			byDateArr.add(Utils.deCode((String)sm.sentEmailReportMessages.get(custInfo)));
			byDay.put(dateStr,byDateArr);	
		
	}
	id.addDates(byDay);
	
	
	// Tablets and Note devices get the smaller base size.
	if (sm.isTablet || sm.isNote) id.ta.setTextSize(sm.btnFS(14));
	else id.ta.setTextSize(sm.btnFS(16));
	
	
	
	try {
		id.show();
	} catch (Exception e) {}
}
}
