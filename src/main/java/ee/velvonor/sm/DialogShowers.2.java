package ee.velvonor.sm;

import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class DialogShowers {

	public static void showOrderModule(boolean reprice, boolean retur, final SalesModule sm) {
		// Prices are taken per customer, or cleared, so a previous customer's prices never stay
		// active.
		if(sm.getSelectedCustomer() != null && sm.prodList.custPricesAll != null && sm.prodList.custPricesAll.get((String) sm.getSelectedCustomer().getID())!=null){
			sm.prodList.custPrices = (HashMap) sm.prodList.custPricesAll.get((String) sm.getSelectedCustomer().getID());
		}
	  else
		  sm.prodList.custPrices = null;
		// The selected customer is read here without a null check, so one must already be
		// selected. The part from "*=*" on is dropped from the dialog title.
		String name=sm.getSelectedCustomer().getName().toString();
		if(name.indexOf("*=*")!=-1)
			name=name.substring(0,name.indexOf("*=*"));
	
		if(sm.ordModule==null){
			sm.ordModule = new OrderModuleDialog(sm);
		}
			
		try {
			sm.ordModule.setTitle(Utils.cleanLitLatEst(name));
		}
		catch (Exception e) {
		}
		sm.ordModule.setRepriceing(reprice, retur);
		if (reprice || retur) {
			sm.prodFilter.getSelSort().setSelection(0);
			sm.manageProdFilter(sm.getSelectedCustomer());
		}
		// Document number: last three characters of the agent, date and a millisecond tail
		String ees;
		if (sm.agent.length() > 3)
			ees = sm.agent.substring(sm.agent.length() - 3);
		else
			ees = sm.agent;
		// Document number is the agent's last three characters, part of the formatted date, then
		// the last digits of the millisecond clock, ending with "-". For example, agent "AB12345"
		// gives "345", and a 13-digit clock value ending in 123 gives "123". An agent of three
		// characters or fewer is used whole.
		sm.repriceDocnum = ees + "-"
				+ Utils.getYYYYpMMpDDpTimeNiceString(new Date()).substring(2, 10)
				+ "-"
				+ ("" + Calendar.getInstance().getTimeInMillis()).substring(10) + "-";
		sm.prodField.setHint("");
		sm.manageProdList();
		// The list scrolls to the top only right after a new customer selection, and the flag is
		// reset either way.
		if (sm.customerSelected)
			try {
				sm.prodList.listLV.setSelection(0);
			}
			catch (Exception e) {
			}
		sm.customerSelected = false;
		
		if (sm.getProdGroupsAlter() != null && sm.getProdGroupsAlter().size() > 0) {
			// If the stored alter group index is out of range, the catch retries with the previous
			// index. If that also fails, the exception leaves this method.
			int first = sm.prodList.getAlterActiveGroup();
			try {
				sm.prodList.loadNewGroupAlter("" + sm.getProdGroupsAlter().getSortedKeysVec().get(first));
				sm.prodList.changeColorAndScrollAlter("" + sm.getProdGroupsAlter().getSortedKeysVec().get(first));
			}
			catch (Exception e) {
				sm.prodList.loadNewGroupAlter("" + sm.getProdGroupsAlter().getSortedKeysVec().get(first - 1));
				sm.prodList.changeColorAndScrollAlter("" + sm.getProdGroupsAlter().getSortedKeysVec().get(first - 1));
			}
			sm.prodList.activateAlterButtons();
			
			sm.prodField.requestFocus();
		}
		// The title text is rebuilt from the full name, cut to 24 characters.
		name=sm.getSelectedCustomer().getName();
		if(name.length()>24)
			name=name.substring(0,24);
		if (sm.isCallCenterMode()&&(sm.getSelectedCustomer().getType()!=null&&sm.getSelectedCustomer().getType().trim().length()>0))
			name="("+sm.getSelectedCustomer().getType()+") "+name;
		sm.ordModule.setTitleText(name);       
		try{
			sm.ordModule.show();
		}
		catch (Exception e) {
		}
		// On tablets the keyboard is hidden only on the first show.
		if (sm.isTablet && sm.firstshow) {
			sm.hideKeyboard();
			sm.firstshow = false;
		}
		if(sm.sharedPrefs.getBoolean("showFastFilter", false))
			showProdFilter(true,false,sm);
		
		if(sm.sharedPrefs.getBoolean("showWarehouseDialog", false)&& "indirect".equals(sm.getSelectedCustomer().direct))
		   sm.testSelWare(null);

		boolean askType=false;

		if("true".equals(sm.mjProps.getProperty("askordertype")))
				askType=true;

		if(sm.getSelectedCustomer().getClientInfo()!=null&&sm.getSelectedCustomer().getClientInfo().indexOf("SAMPLE")!=-1&& sm.sharedPrefs.getBoolean("console.useownzip", false))
			askType=true;
		
		// The order type dialog opens only when the customer choice spinner is not on its first
		// entry.
		if(askType&&sm.custChoiceSP.getSelectedItemPosition()!=0){
			
			OrderTypeDialog orderTypeDialog=new OrderTypeDialog(sm);
			 try{
				 orderTypeDialog.show();
			 } catch (Exception e){
				}
			
		}
		
		// Horeca customers: click the buttons tagged "SMALL" in the first group row
		if(sm.getSelectedCustomer().statusHoreca){
			// Children that are not Buttons, or that have a null tag, throw and are skipped by the
			// catch.
			LinearLayout ll = (LinearLayout) sm.getGruppFirstButtonRow().getChildAt(0);
		
			if(ll!=null){
				int teised=ll.getChildCount();
				for (int i = 0; i < teised; i++) {
					try {
						Button kk = (Button) ll.getChildAt(i);
						if (kk.getTag().equals("SMALL"))
							kk.performClick();
					}
					catch (Exception e) {
					}
				}
			}
		}
	}
	
	
	
	public static void showMatrixInfo(final SalesModule sm) {
		final InfoDialog s = new InfoDialog(sm, false, false, null, false, true, false);
		s.remListBtn();
		if (!Utils.getSettingStatus("nomatrixinfo", sm)) {
			TreeMap tree = Utils.getMatrixTreemap(sm, sm.getSelectedCustomer());
			if (sm.isTablet) {
				       s.setTitle(Html.fromHtml("<big><big><big>" + sm.getSelectedCustomer().getName().toString() + "</big></big></big>"));
			}
			else
				 s.setTitle(sm.getSelectedCustomer().getName().toString());
			if (tree.size() > 0) {
				s.addMatrix(tree);
			// With exactly one period, the period spinner is set to index 1.
			if (tree.size() == 1)
						s.periodSP.setSelection(1);
			
				try {
				s.show();
				}
				catch (Exception e) {
				}
			}
			
		}
		if (sm.getSelectedCustomer().campInff != null) {
			InfoDialog actions = new InfoDialog(sm, false, false, null, false, false, true);
			
			if (sm.isTablet)
				actions.setTitle(Html.fromHtml("<big><big><big>" + sm.getStringR(R.string.action) + " ("
						+ sm.getSelectedCustomer().campInff.size() + ") " + sm.getSelectedCustomer().getName().toString() + "</big></big></big>"));
			else
				actions.setTitle(sm.getStringR(R.string.action) + " (" + sm.getSelectedCustomer().campInff.size() + ") "
						+ sm.getSelectedCustomer().getName().toString());
			actions.remListBtn();
			actions.addCampinfo(sm.getSelectedCustomer().campInff, false, false);
			try {
				actions.show();
			}
			catch (Exception e) {
			}
		}
		else {
			sm.setStatus(sm.getString(R.string.info) + " " + sm.getString(R.string.missing).toLowerCase() + "!");
			
		}
	}
	
	
	public static void showMilkLabHistoryForm(final SalesModule sm,  LabResHeader rh) {
		final InfoDialog aken = new InfoDialog(sm, false, false, null, false, false, false);
		aken.setTitle(sm.getString(R.string.loadinglist));
		aken.remListBtn();
		aken.addSendBtn3();
		String mailid = "";
		String em1=rh.lab1signature;
		if(em1!=null&&em1.length()>1) {
			// The signature must contain ':', and the part before it is the contact id. Without
			// ':', substring throws.
			em1=em1.substring(0, em1.indexOf(":"));
			for(Iterator cp = sm.contactPersons.iterator(); cp.hasNext();) {
				ContactPerson omm = (ContactPerson)cp.next();
				// If several contacts share the id, the last one's email wins. The first address
				// gets a trailing comma, so the result reads "a@x,b@y".
				if(omm.id.equals(em1) && omm.email != null)
					mailid = omm.email + ",";
			}
		}
		String em2=rh.lab2signature;
		if(em2!=null&&em2.length()>1) {
			em2=em2.substring(0, em2.indexOf(":"));
			for(Iterator cp = sm.contactPersons.iterator(); cp.hasNext();) {
				ContactPerson omm = (ContactPerson)cp.next();
				if(omm.id.equals(em2) && omm.email != null)
					mailid += omm.email;
			}
		}
		aken.adds=mailid;	
		// This changes the shared number formatter, and the change persists after this dialog.
		sm.getNF().setMaximumFractionDigits(3);
		String agname = sm.agentname;
		// substring(6) drops "Vair." plus the character after it, so "Vair. Name" becomes "Name".
		if(agname.startsWith("Vair.")) {
			agname = agname.substring(6);
		}
		String route = "";
		// The route is stored under agent + extDocNum + "route", and only the text after the first
		// "|" is shown.
		if(sm.driverCarDoc!=null&&sm.driverCarDoc.get(sm.agent+sm.driverdata.get("extDocNum") + "route")!=null) {
			String aa = "" + sm.driverCarDoc.get(sm.agent+sm.driverdata.get("extDocNum") + "route");
			route = aa.substring(aa.indexOf("|") + 1);
		}
		String add ="<p style=\"text-align:left;\">Reisas: " + sm.agentscanned
			+ "<span style=\"float:right;\">Nr.: " + sm.driverdata.get("extDocNum")
			+ "</span></p>"
			+ "<p style=\"text-align:left;\">Tirtų mėginių: "+ rh.samples
			+ "<span style=\"float:right;\">Data.: "+Utils.getDateStringYYYYmMMmDD(Calendar.getInstance())+"</span></p>"
			+ "<p style=\"text-align:left;\">Tyrė laborantė: " + rh.lab1signature
			+ "<span style=\"float:right;\">Maršrutas: "+route+"</span></p>"
			+ "<p style=\"text-align:left;\">Tvirtina tyrimus: "+rh.lab2signature+"</p>"
			+ "<p style=\"text-align:left;\">Transporto priemonė: "+rh.car+" ("+rh.trailer+")</p>"
			+ "<p style=\"text-align:left;\">Vairuotojas Tab.Nr.: "+rh.driver+" ("+agname+")</p>"
			+ "";
		for (LabResLine lin : rh.lines) {
			add += Utils.getSectionData(lin, sm); }
			add += "<table  style=\"height: 30px; color: yellow; width: 30%; border-collapse: collapse; float: right;\" border=\"1\">\r\n"
			+ "<tbody>\r\n"
			+ "</tbody>\r\n" + "</table>\r\n";
			Utils.saveToFile(sm.tempdir+"html.html", add);
			
		aken.ta.setText(Html.fromHtml(add,0));
		
		WebView myWebView = new WebView(sm);
		 String html=add;
		  String mime="text/html";
		  String encoding="utf-8";
		  // JavaScript must be on, or the javascript: URL in onPageFinished has no effect.
		  myWebView.getSettings().setJavaScriptEnabled(true);
		  myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
		  // A transparent background together with the yellow text set after loading.
		  myWebView.setBackgroundColor(0);
		  myWebView.setWebViewClient(new WebViewClient() {
			   public void onPageFinished(WebView view, String url) {
			    // Once loaded, switch the page text colour to yellow
			    view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"yellow\");"); 
			   }
		  });

			// The web view replaces everything in the centre panel.
			aken.centerPanel.removeAllViews();
			aken.centerPanel.addView(myWebView);
	  
			// The raw HTML is kept on the dialog besides the rendered text.
			aken.temptext=add;
			aken.show(); 
	}
	
	
	public static void showSelVisDay(final SalesModule sm) {
		boolean load = false;
		try {
			JSONParser parser = new JSONParser();
			Object obj;
			try {
				// Any failure here (missing file, parse error, wrong type) switches to a network
				// fetch. Errors from show() are caught inside and do not trigger a fetch.
				obj = parser.parse(new FileReader(sm.tempdir + "routecals.json"));
				JSONArray companyList = (JSONArray) obj;
				DayChangerDialog dc = null;
				dc = new DayChangerDialog(sm, true, sm.getSelectedCustomer().getName(), sm.getSelectedCustomer(), null, true, true, false, true, companyList);
				try {
					dc.show();
					Utils.shake(sm, dc.tb1, 500);
				}
				catch (Exception e) {
				}
			}
			catch (Exception ex) {
				load = true;
				ex.printStackTrace();
			}
			// No cached route calendar: fetch it for the customer in the background
			if (load) {
				// A single-thread executor is shut down in finally, so its thread ends after this
				// one task.
				final ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(new Runnable() {
					public void run() {
						try {
							JSONParser parser;
							JSONArray routeList = null;
							DayChangerDialog dc = null;
							try {
								ReportingService serv = sm.getNewServ();
								String callist = serv.getRouteCalsByCustomerNew(""+sm.getSelectedCustomer().getID());
								System.out.println("callist" + callist);
								// The response is written to a file and parsed back from it. Any
								// failure returns with no dialog.
								Utils.saveToFile(sm.tempdir + "curCustRoute.json", callist.toString());
				
								parser = new JSONParser();
								Object obj = parser.parse(new FileReader(sm.tempdir + "curCustRoute.json"));
								routeList = (JSONArray) obj;
								dc = new DayChangerDialog(sm, true,	sm.getSelectedCustomer().getName(), sm.getSelectedCustomer(), null, true, true, false, true, routeList);
							}
							catch (Exception e) {
								e.printStackTrace();
								return;
							}
							try {
								dc.show();
								Utils.shake(sm, dc.tb1, 500);
							}
							catch (Exception e) {
							}
						}
						finally {
							executor.shutdown();
						}
					}
				});
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void showStockMove(final SalesModule sm) {
		StockMoveDialog sms = new StockMoveDialog(sm);
		// The dialog opens only when it reports it has info.
		if (sms.isHasinfo()) {
			try {
				sms.show();
			}
			catch (Exception e) {
			}
		}
	}
	
	public static void showManagerDialog(String mess, final SalesModule sm) {
		TextDialog td = new TextDialog(sm, false, true, false, mess, 0, false, false, false);
		td.setTitle(sm.getStringR(R.string.manateade));
		if (sm.alterperson != null && sm.alterperson.size() > 0) {
			Iterator enume = sm.alterperson.values().iterator();
			Spinner ch = new Spinner(sm, Spinner.MODE_DIALOG);

			ArrayAdapter<String> chA = new MyAdapterSpinner(sm, android.R.layout.simple_spinner_item, sm.btnFS(18));
			ch.setAdapter(chA);
			// Position 0 holds the "choose" placeholder, and agent emails follow in map order.
			chA.add(sm.getString(R.string.choose));
			while (enume.hasNext()) {
				Agent aa = (Agent) enume.next();
				chA.add(aa.getEmail());
			}
			td.setTextChoice(ch);
		}
		td.remInfo();
		try {
			td.show();
		}
		catch (Exception e) {
		}
	}
	
	
	public static void showOfficeDialog(String mess, final SalesModule sm) {
		TextDialog td = new TextDialog(sm, false, false, false, mess, 0, true, false, false);
		td.setTitle(sm.getStringR(R.string.officemail));

		td.remInfo();
		try {
			td.show();
		}
		catch (Exception e) {
		}
	}
	
	public static void showTehcnikDialog(String mess, final SalesModule sm) {
		TextDialog td = new TextDialog(sm, false, false, false, mess, 0, false, false, true);
		// A second title is used when the user's email contains that text or the tehniklabel2
		// setting is on.
		if (sm.email.toLowerCase().indexOf("lecoq") != -1||Utils.getSettingStatus("tehniklabel2", sm)) 
			td.setTitle(sm.getStringR(R.string.technikmail2));
		else
			td.setTitle(sm.getStringR(R.string.technikmail));
		td.remInfo();
		try {
			td.show();
		}
		catch (Exception e) {
		}
	}
	
}
