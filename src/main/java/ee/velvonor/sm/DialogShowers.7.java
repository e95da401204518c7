package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

public class DialogShowers {

	public static void showCurrentStock(SalesModule sm) {
		InfoDialog id =new InfoDialog(sm, true, false, null, false, false, false);
		id.remListBtn();
		if (sm.isPilot()) {
			id.addPrintBtn();
		}

		id.setTitle(sm.getStringR(R.string.dealerstocks));
		String name = sm.mjProps.getProperty("companyname");
		if (name != null) {
			id.addLine(name);
			id.addLine(sm.lineSep);
		}
		id.addLine(sm.getStringR(R.string.dealerstocks)+" "+Utils.cleanLitLatEst(sm.getAgentname()) + " " +
				sm.getDF().format(Calendar.getInstance().getTime())+" "+sm.getTF().format(Calendar.getInstance().getTime()));
		id.addLine(sm.lineSep);
		id.addLine(sm.lineSep);
		id.addLine(sm.lineSep);
		String invDriver = sm.mjProps.getProperty("invoice.driver");
		// The "PDFInvoice2" driver selects the PDF loading document; any other value, or none,
		// uses the HTML one.
		if (invDriver != null && invDriver.equals("PDFInvoice2")) {
			PDFLoading pl = new PDFLoading(sm);
			  for (int i=0;i<sm.allProds.size();i++) {
				  // Every code in allProds is expected to have a Product in tooted.
				  String code =(String)sm.allProds.get(i);
				  Product prod = (Product)sm.tooted.get(code);
				  // Products with stock 0 or -1 are left out of the list.
				  if (prod.getStock() != 0 && prod.getStock() != -1) {
					  if ((!sm.isCashRegisterMode()) && (!sm.isPilot())) {
						  id.addLine("["+sm.getNF().format(prod.getStock())+"] " + " " + Utils.filter(prod.getName().toString()));
						  id.addLine(sm.lineSep);
					  } else {
						  pl.addProduct(prod);
						  id.addLine("_____"+ "  " +"["+sm.getNF().format(prod.getStock())+"] "+"  " + Utils.filter(prod.getName().toString()));
						  id.addLine(sm.lineSep);
					  }
				  }
			  }
			  // The loading document is written only when useloading is "true"; a write failure is
			  // printed and the dialog is still shown.
			  if ("true".equals(sm.mjProps.getProperty("useloading"))) {

				  try {
					  pl.write();
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  }
		} else {
			HTMLLoading hl = new HTMLLoading(sm);
			for (int i=0;i<sm.allProds.size();i++) {
				String code =(String)sm.allProds.get(i);
				Product prod = (Product)sm.tooted.get(code);
				if (prod.getStock() != 0 && prod.getStock() != -1) {
					if ((!sm.isCashRegisterMode()) && (!sm.isPilot())) {
						id.addLine("["+sm.getNF().format(prod.getStock())+"] " + " " + Utils.filter(prod.getName().toString()));
						id.addLine(sm.lineSep);
					} else {
						hl.addProduct(prod);
						id.addLine("_____"+ "  " +"["+sm.getNF().format(prod.getStock())+"] "+"  " + Utils.filter(prod.getName().toString()));
						id.addLine(sm.lineSep);
					}
				}
			}
			if ("true".equals(sm.mjProps.getProperty("useloading"))) {

				try {
					hl.write();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if ("true".equals(sm.mjProps.getProperty("useloading"))) {
			id.setUseloading(true);
		}
		try {
			id.show();
		} catch (Exception e) {
		}
	}
	public static void showMilkPurchReport(SalesModule sm) {
		String urlStr = sm.mjProps.getProperty("dataurl");
		if (urlStr != null) {
		// Lifts StrictMode limits on this thread so the blocking download below can run on the
		// calling thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		  StrictMode.setThreadPolicy(policy); 
		HttpURLConnection con=null;
		try {
			// The report file name is built from the agent, as dataurl + "sal" + agent +
			// "report.txt".
			URL urlst = new URL(urlStr+"sal"+sm.getAgent()+"report.txt");
			if (urlst.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) urlst.openConnection();
			    con = https;
			} else {
			  con = (HttpURLConnection) urlst.openConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (con == null) {
			return;
		}
		// Connect and read each give up after 3 seconds; a timeout ends in the catch and leaves
		// the old report data unchanged.
		con.setConnectTimeout(3000);
		con.setReadTimeout(3000);
		InputStream is;
		try {
			is = con.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int length; (length = is.read(buffer)) != -1; ) {
				result.write(buffer, 0, length);
			}
			String asi = result.toString(sm.encoding);
			// A body of 10 characters or fewer is ignored, and the previous milkPurchHis and
			// milkPurchHisTime maps stay in place; otherwise both maps are replaced before
			// parsing.
			if (asi.length() > 10) {
				Utils.saveToFile(sm.tempdir + "purchreport.txt", asi);
				sm.milkPurchHis = new HashMap<>();
				sm.milkPurchHisTime = new HashMap<>();
				BufferedReader in = null;
				in = new BufferedReader( new StringReader(asi));
				String line;
				while ((line = in.readLine()) != null) {
					// Each line is split on ';' into client, product, date and quantity, with an
					// optional fifth day field that defaults to an empty string.
					StringTokenizer st= new StringTokenizer(line,";");
					   while (st.hasMoreTokens()) {
					    String klient = st.nextToken();
					    String toode = st.nextToken();
					    String kuup = st.nextToken();
					    // A malformed quantity or a short line throws out to the catch below,
					    // leaving the maps filled only up to that line.
					    double kogus = Double.parseDouble(st.nextToken());
					    String paev = "";
					    if (st.hasMoreTokens()) {
					    	paev = st.nextToken();
					    }
					    ArrayList list=new ArrayList();
					    if (sm.milkPurchHis.get(klient) != null) {
					    	list = (ArrayList)sm.milkPurchHis.get(klient);
					    }
					    Toode tt = new Toode(toode);
					    tt.time = Utils.getCalXML(kuup).getTime();
					    tt.ko = kogus;
					    tt.info = klient;
					    tt.ea = paev;
					    list.add(tt);
					    // Each entry is indexed twice, by client and by its time value, and both
					    // lists share the same Toode objects.
					    sm.milkPurchHis.put(klient,list);

					    ArrayList list2 = new ArrayList();
					    if (sm.milkPurchHisTime.get(tt.time) != null) {
					    	list2 = (ArrayList)sm.milkPurchHisTime.get(tt.time);
					    }
					    list2.add(tt);
					    sm.milkPurchHisTime.put(tt.time,list2);
					   }
				}
				in.close();	
				con.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}


	public static void showContractReport(SalesModule sm) {
		if (sm.hasContractOverdueInfo && sm.contractOverdueInfo != null) {

			// Initialise the dialog box
			InfoDialog id =new InfoDialog(sm, false, false, null, false, false, false);
			id.remListBtn();
			id.setTitle(sm.getStringR(R.string.contract));	

			String xxx = "";
			CustomerData cd;
			Iterator enumer = sm.contractOverdueInfo.keySet().iterator();
		    while(enumer.hasNext()) {
		    	  xxx = (String)enumer.next();
		    	  cd = (CustomerData)sm.contractOverdueInfo.get(xxx);
		    	  // Only the text after the first '|' is shown, so "A|B" shows "B"; with no '|',
		    	  // indexOf gives -1 and the whole content is shown.
		    	  id.addLine(xxx+" \n "+cd.getContent().substring(cd.getContent().indexOf("|")+1));
		    	  id.addLine(sm.lineSep);
		    	  id.addLine(sm.lineSep);
		    }
			if (sm.isTablet || sm.isNote) {
				id.ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				id.ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}

			// Now show the box
			try {
				id.show();
			} catch (Exception e) { }//ignored
		}
	}

	public static void showTasks(boolean show, SalesModule sm) {
		// The dialog opens only when it was not already shown or is explicitly asked for, and only
		// if day use with showStuff is on or showdebitreport is "true".
		if ((!sm.notshowtaskdia || show) && ((sm.useDay && sm.showStuff)
				|| "true".equals(sm.mjProps.getProperty("showdebitreport")))) {
			sm.tasklist =new TaskDialog(sm);
			if (sm.selectedAgent != null) {
				HashMap amap = new HashMap();
				Customer cust;
				Iterator enumer = sm.kliendid.values().iterator();
			    while(enumer.hasNext()) {
			    	  cust = (Customer)enumer.next();
			    	// A customer belongs to the selected agent if listed as one of its agents or
			    	// if its main agent text contains the agent id as a substring.
			    	if (cust.hasAgent(sm.selectedAgent) ||
								(cust.getMainAgent() != null && cust.getMainAgent().contains(sm.selectedAgent.getId()))) {
			    			amap.put(cust.getID(),cust);
			    	}
			    }
				sm.tasklist.setList(amap,sm.sortedClients);
			} else if (sm.isManagerMode()) {
				sm.tasklist.setList(sm.kliendid,sm.sortedClients);
			} else if (sm.agentIsSelectable && sm.mjProps.getProperty("agent") != sm.agent) {
				HashMap amap = new HashMap();
				Customer cust;
				Iterator enumer = sm.kliendid.values().iterator();
			    while(enumer.hasNext()) {
			    	  cust = (Customer)enumer.next();
			    	// In this mode customers without any main agent are always included.
			    	if (cust.getMainAgent() == null || ((cust.getMainAgent() != null && sm.selectedAgent != null && cust.getMainAgent().contains(sm.selectedAgent.getId()))
								|| (cust.getMainAgent() != null && sm.agent != null && cust.getMainAgent().contains(sm.agent)))) {
			    			amap.put(cust.getID(),cust);
			    	}
			    }
				sm.tasklist.setList(amap,sm.sortedClients);
			} else {
				sm.tasklist.setList(sm.kliendid,sm.sortedClients);
			}
			sm.tasklist.showit();
		}

		// Mark the task dialog as shown so it is not shown again unless asked for
		sm.notshowtaskdia =true;
	}

	// Show dialog with the startup texts from starttext and starttext2, if there is any text
	public static void showStartText(SalesModule sm) {
		String promo = sm.props.getProperty("starttext");
		String promo2 = sm.props.getProperty("starttext2");
		InfoDialog id =new InfoDialog(sm, false, false, null, false, false, false);
		id.remListBtn();
		// Text is added only when savetext is set or either start text is non-empty; each text is
		// decoded and '|' becomes a line break.
		if (sm.mjProps.getProperty("savetext") != null || (promo != null && !promo.equals("")) || (promo2 != null && !promo2.equals(""))) {
			if (promo != null) {
				promo = Utils.deCode(promo).replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n');
				id.addLine(promo+"\n");
			}
			if (promo2 != null) {
				promo2 = Utils.deCode(promo2).replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n');
				id.addLine(promo2+"\n");
			}
		}
		// The dialog appears only when some non-blank text was added, so an empty savetext alone
		// shows nothing.
		if (id.getTa().getText() != null && id.getTa().getText().toString().trim().length() > 0) {
			  try {
				id.show();
			} catch (Exception e) { }//ignored
		}
	}
	
	 public static void showLabForm(SalesModule sm) {
		final TransaMilkLab tml = new TransaMilkLab(sm);
		sm.tml = tml;
		String ag = sm.mjProps.getProperty("agent");
		System.out.println("Milk System "+ ag+ " ");
		// Only the "driversr" agent is asked where the milk is unloaded.
		if ((ag.equals("driversr"))) {
			sm.tml.isSR = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(sm);
			builder.setTitle("Pieno pristatymo vieta");
			// The dialog cannot be cancelled, so one of the two places must be chosen; only the
			// second choice also stores the unloading time.
			builder.setCancelable(false).setPositiveButton("Tel\u0161iai", 
			        new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int id) {
			        	   tml.unLoadingTo="ZPL";
			               dialog.dismiss();
			           }
			       }).setNegativeButton("\u0160ilut\u0117", 
			        		new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(DialogInterface dialog, int id) {
				        	   tml.unLoadingTo="SRL";
				               tml.unLoadingTime = Calendar.getInstance().getTimeInMillis();
				               dialog.dismiss();
				           }
			 
			});
			AlertDialog aa = builder.create();
			try {
				aa.show();
			} catch (Exception e) { }//ignored
			// The buttons are reshaped only after show() because an AlertDialog creates its
			// buttons when shown.
			sm.alertButtonsToShape(aa, 22, 0);
		}
	 }
	 
	public static void addCliinfoTableView2(final SalesModule sm,TableLayout table,Customer cust) {
		int size = sm.btnFS(20);
		// The font size from btnFS is capped: anything above 39 becomes 26.
		if (size > 39) { size = 26; }
		if (cust.horecaInvestStatus != null) {
			table.setBackgroundResource(R.layout.table_border);
			Toode toode = cust.horecaInvestStatus;
			TextView t0 = new TextView(sm);
			t0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			t0.setText(Utils.firstToUpperCase(sm.getString(R.string.period))+" "+toode.ni+"-"+toode.ssid);
			t0.setTextAlignment(17);
			t0.setPadding(10, 0, 0, 0);
			
       	 	TextView t1 = new TextView(sm);
       	 	t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 	t1.setText("CURRENT fulfill %");
       	 	t1.setTextAlignment(17);
       	 	TextView t2 = new TextView(sm);
       	 	t2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 	t2.setText("AGR END fulfill %");
       	 	t2.setTextAlignment(17);
       	 TableRow tt = new TableRow(sm);
       	 tt.addView(t0);
       	 tt.addView(t1);
       	 tt.addView(t2);
       	 
     	 TableRow tt10 = new TableRow(sm);
     	 TextView t10 = new TextView(sm);
     	 t10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
     	 t10.setText(sm.investIcon+" Investīcijas");
     	 t10.setTextAlignment(17);
     	 t10.setPadding(10, 0, 0, 0);
     	tt10.addView(t10);
     	table.addView(tt10);

     	 
	   table.setPadding(10, 10, 10, 10);
       table.addView(tt);

       TextView t0a = new TextView(sm);
       t0a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
       t0a.setText(toode.info);
       t0a.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
       t0a.setPadding(10, 0, 0, 0);
  	 
  	 TextView t1a = new TextView(sm);
  	 t1a.setTextSize(size);
  	 t1a.setText(""+toode.ko);
  	 t1a.setTextAlignment(17);

  	 // The codes "R", "B" and "G" pick red, blue or green; any other code keeps the default text
  	 // colour.
  	 if (toode.partii.equals("R")) {
  		 t1a.setTextColor(Color.RED);
  	 }
  	 if (toode.partii.equals("B")) {
  		 t1a.setTextColor(Color.parseColor("#18aaf2"));
  	 }
  	 if (toode.partii.equals("G")) {
  		 t1a.setTextColor(Color.GREEN);
  	 }
  	 
  	 TextView t2a = new TextView(sm);
  	 t2a.setTextSize(size);
  	 t2a.setText(""+toode.seAm);
  	 t2a.setTextAlignment(17);
  	 
  	 if (toode.ea.equals("R")) {
  		 t2a.setTextColor(Color.RED);
  	 }
  	 if (toode.ea.equals("B")) {
  		 t2a.setTextColor(Color.parseColor("#18aaf2"));
  	 }
  	 if (toode.ea.equals("G")) {
  		 t2a.setTextColor(Color.GREEN);
  	 }
  	 
  	 TableRow tt1 = new TableRow(sm);
  	 tt1.addView(t0a);
  	 tt1.addView(t1a);
  	 tt1.addView(t2a);
  	 
  	 table.addView(tt1);
		} else {
			// Without data the border background is removed, clearing one set by an earlier call.
			table.setBackgroundResource(0);
		}
	}
	 
	public static void addCliinfoTableView(final SalesModule sm,TableLayout table,Customer cust) {
		int size = sm.btnFS(20);
		if (size > 39) { size = 26; }
   
		// The keg table is built only for a non-empty kegInfo list, one row per entry after the
		// title and header rows.
		if (cust.kegInfo != null && cust.kegInfo.size() > 0) {
			table.setBackgroundResource(R.layout.table_border);
			TextView t0 = new TextView(sm);
       	 t0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 t0.setText(R.string.prodname);
       	 t0.setTextAlignment(17);
       	 t0.setPadding(10, 0, 0, 0);
       	 TextView t1 = new TextView(sm);
       	 t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 t1.setText("Atlikums");
       	 t1.setTextAlignment(17);
       	 TextView t2 = new TextView(sm);
       	 t2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 t2.setText("Apgrozijums");
       	 t2.setTextAlignment(17);
       	 TextView t3 = new TextView(sm);
       	 t3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       	 t3.setText("Mucu sk. virs pard.");
       	 t3.setTextAlignment(17);
         TableRow tt = new TableRow(sm);
     	 TableRow tt10 = new TableRow(sm);
     	 TextView t10 = new TextView(sm);
     	 t10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
     	 t10.setText("Mucu apgrozījums");
     	 t10.setTextAlignment(17);
     	 t10.setPadding(10, 0, 0, 0);
     	tt10.addView(t10);
     	table.addView(tt10);
       	 tt.addView(t0);
       	 tt.addView(t1);
       	 tt.addView(t2);
       	 tt.addView(t3);
      table.setPadding(10, 10, 10, 10);
      table.addView(tt);
      for (int i=0;i<cust.kegInfo.size();i++) {
    	   Toode toode = (Toode)cust.kegInfo.get(i);
 	 	 TextView t0a = new TextView(sm);
 	 	 t0a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
 	 	 t0a.setText(toode.ni);
 	 	 t0a.setTextAlignment(17);
 	 	 t0a.setPadding(10, 0, 0, 0);
 	  	 
 	  	 TextView t1a = new TextView(sm);
 	  	 t1a.setTextSize(size);
 	  	 t1a.setText(""+toode.ko);
 	  	 t1a.setTextAlignment(17);
 	  	 
 	  	 TextView t2a = new TextView(sm);
 	  	 t2a.setTextSize(size);
 	  	 t2a.setText(""+toode.seAm);
 	  	 t2a.setTextAlignment(17);
 	  	 
 	  	 TextView t3a = new TextView(sm);
 	  	 t3a.setTextSize(size);
 	  	 t3a.setText(toode.ssid);
 	  	 t3a.setTextAlignment(17);
 	  	 
 	  	 if (toode.ea.equals("R")) {
 	  		 t3a.setTextColor(Color.RED);
 	  	 }
 	  	 if (toode.ea.equals("B")) {
 	  		 t3a.setTextColor(Color.parseColor("#18aaf2"));
 	  	 }
 	  	 if (toode.ea.equals("G")) {
 	  		 t3a.setTextColor(Color.GREEN);
 	  	 }
 	  	 
 	  	 TableRow tt1 = new TableRow(sm);
 	  	 tt1.addView(t0a);
 	  	 tt1.addView(t1a);
 	  	 tt1.addView(t2a);
 	  	 tt1.addView(t3a);
 	  	 
 	  	 table.addView(tt1);
       }
      
		} else {
			table.setBackgroundResource(0);
		}
	}

	// display as grouped by days by their names.
	public static void showPhotoListbyDates(final SalesModule sm) {
		LayoutInflater inflater = LayoutInflater.from(sm);
		View dialogView = inflater.inflate(R.layout.dialog_file_selector, null);

		ListView lvDates = dialogView.findViewById(R.id.lvDates);
		Button btnCopy = dialogView.findViewById(R.id.btnCopy);
		btnCopy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		// Исходный список файлов
		File imageDir = new File(sm.appDir, "images/history");
		File imageDir2 = new File(sm.appDir, "images");
		// listFiles() returns null when the directory is missing or unreadable, which is turned
		// into an empty list so the dialog still opens with no dates.
		File[] fileArray = imageDir.listFiles();
		List<File> files;
		if (fileArray != null) {
			files = Arrays.asList(fileArray);
		} else {
			files = new ArrayList<>();
		}

		// Группировка файлов по дате (yyyy-MM-dd)
		Map<String, List<File>> groupedByDate = new HashMap<>();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyMMdd", Locale.getDefault());
			sdf2.setLenient(false);
		for (File file : files) {
			
			Long ddd = file.lastModified();
			// lets try to take time out of decoded file name
			String name = file.getName();
			if (name.indexOf("}-") != -1) {
			// The six characters after "}-" are read as a yyMMdd date, and parsing is strict, so a
			// value such as an impossible month fails and the file keeps its last-modified time as
			// its grouping date.
			String kuup = name.substring(name.indexOf("}-")+2,name.indexOf("}-")+8);
				try {
					ddd = sdf2.parse(kuup).getTime();
				} catch(ParseException e) { e.printStackTrace(); }
			}
			String date = sdf.format(new Date(ddd));

			if (!groupedByDate.containsKey(date)) {
				groupedByDate.put(date, new ArrayList<>());
			}
			groupedByDate.get(date).add(file);
		}

		// Список дат для отображения
		List<String> dates = new ArrayList<>(groupedByDate.keySet());
		// Keys are yyyy-MM-dd strings, so sorting them as text also sorts them by date.
		Collections.sort(dates);

		List<String> displayDates = new ArrayList<>();
		for (String date : dates) {
			int count = groupedByDate.get(date).size();
			displayDates.add(date + " (" + count + ")");
		}

		// Адаптер для списка дат
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				sm,
				android.R.layout.simple_list_item_single_choice,
				displayDates
		);
		lvDates.setAdapter(adapter);

		// Пользователь выбирает дату
		final String[] selectedDate = new String[1];
		lvDates.setOnItemClickListener((parent, view, position, id) -> {
			// The position maps straight into dates because displayDates was built from dates in
			// the same order, one entry each.
			selectedDate[0] = dates.get(position); // Сохраняем выбранную дату
		});

		// Создаем диалог
		
				AlertDialog dialog = new AlertDialog.Builder(sm)
				.setView(dialogView)
				.setCancelable(true)
				.create();
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Files of the chosen day are copied from images/history into images, one at a
				// time; a failed copy is skipped, and the message reports successes out of the
				// total, for example "Images copy 3 of 5 success".
				List<File> toCopy = groupedByDate.get(selectedDate[0]);
				int cc = 0;
				for (File file : toCopy) {
					try {
						
						Utils.copyFile(file,imageDir2);
						cc++;
					} catch(Exception E) {}
				}
				Utils.alertMessage(sm, "Images copy " + cc + " of " + toCopy.size()+" success");
				dialog.dismiss();
			}
		});
		dialog.show();
		// AlertDialog buttons exist only after show(), so the buttons are styled after the dialog
		// is shown, not before.
		sm.alertButtonsToShape(dialog, 22, 0);
	}

	public static void showSortimentChanges(final SalesModule sm, Customer cust) {
		// Read data
		String res = DataHelper.getSortimentChanges(sm);
		// A null result shows no dialog; an empty string still opens one.
		if (res != null) {
		
		// Initialise the dialog box
		InfoDialog id =new InfoDialog(sm, false, false, null, false, false, false);
		id.remListBtn();
		id.setTitle(sm.getStringR(R.string.sortchanges));
		
		// Add text to the dialog box
		id.ta.setText(res);
		
		// Now show the box
		id.show();
		}
	}

}
