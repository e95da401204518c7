package ee.velvonor.sm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DialogShowers {

	public static void showCustomerDocs(String id, String km,
			String ar, String name, String infoText,
			final SalesModule sm) {
		File mPath = new File(sm.appDir + "//docs//");
		if (mPath.exists()) {
			// A missing or empty docs folder returns silently. The status message is set only when
			// the dialog finds no files.
			if (mPath.list().length > 0) {
				FileDialog fileDialog = new FileDialog(sm, mPath, id, km, ar,
						"DOC-s :" + name, false, infoText, null, false,
						0, false);

				if (fileDialog.hasFiles()) {

					fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
						public void fileSelected(File file) {
							final String fileName = file.getName();
							// Matching is on the lower-cased name, so extensions are
							// case-insensitive.
							if (fileName.toLowerCase().endsWith(".doc")
									|| fileName.toLowerCase().endsWith(".docx")) {
								Utils.launchIntent("Doc", file, sm);
							} else if (fileName.toLowerCase().endsWith(".xls")
									|| fileName.toLowerCase().endsWith(".xlsx")) {
								Utils.launchIntent("Excel", file, sm);
							} else if (fileName.toLowerCase().endsWith(".ppt")
									|| fileName.toLowerCase().endsWith(".pptx")) {
								Utils.launchIntent("PP", file, sm);
							} else if (fileName.toLowerCase().endsWith(".txt")) {
								Utils.launchIntent("Text", file, sm);
							} else if (fileName.toLowerCase().endsWith(".mp4")) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"video/mp4");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									sm.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									sm.setStatus("No Application Available to View VIDEO");
								}
							} else if (fileName.toLowerCase().endsWith(".mp3")) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"audio/*");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									sm.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									sm.setStatus("No Application Available to Listen Audio");
								}
							} else if (fileName.toLowerCase().endsWith(".htm")
									|| fileName.toLowerCase().endsWith(".html")) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"text/*");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									sm.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									sm.setStatus("No Application Available to View HTML");
								}
							} else if (fileName.toLowerCase().endsWith(".pdf")) {
								Utils.launchIntent("PDF", file, sm);
							} else if (fileName.toLowerCase().endsWith(".jpg")
									|| fileName.toLowerCase().endsWith(".JPG")
									|| fileName.toLowerCase().endsWith(".jpeg")
									|| fileName.toLowerCase().endsWith(".tif")
									|| fileName.toLowerCase().endsWith(".gif")
									|| fileName.toLowerCase().endsWith(".bmp")
									|| fileName.toLowerCase().endsWith(".png")) {
								// Every listed image extension is opened with type image/jpeg.
								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"image/jpeg");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									sm.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									sm.setStatus("No Application Available to View JPG");
								}
							} else {
								sm.setStatus("Not Supported");
							}

						}
					});

					fileDialog.showDialog();
				} else {
					sm.setStatus(sm.getString(R.string.info) + " "
							+ sm.getString(R.string.missing));
				}
			}
		}
	}
	
	public static void showTaraDialog(String mess, Customer cust, SalesModule sm) {
		TextDialog td = new TextDialog(sm, false, false, false, mess, 0, false, true, false);
		td.setTitle(sm.getStringR(R.string.tara));
		td.remInfo();
		td.setCustomer(cust);
		try {
			// A failure to show the dialog is ignored and nothing is reported.
			td.show();
		} catch (Exception e) {
		}
	}
	
	public static void showDocStatus(SalesModule sm) {
		DocStatusDialog dia = new DocStatusDialog(sm);
		try {
			dia.show();
		} catch (Exception e) {
		}
	}
	
	public static void showCustCamp(SalesModule sm) {
		// The dialog is kept on sm.cCcamp so it can be reached after this method returns.
		sm.cCcamp = new CustCampDialog(sm);
		try {
			sm.cCcamp.show();
			// Clicks sort once after showing so the list opens sorted. Failures from show or the
			// click are ignored.
			sm.cCcamp.sortBtn.performClick();
		} catch (Exception e) {
		}
	}

	// Builds today's milk loading list from the history files and shows it as HTML
	public static void showMilkPolice(final SalesModule sm) {
		
			InfoDialog infoDlg = new InfoDialog(sm, false,
					false, null, false, false, false);
		infoDlg.setTitle(sm.getString(R.string.loadinglist));
		infoDlg.remListBtn();
		infoDlg.addSendBtn3();
		
		// Three fraction digits so the coefficient prints as e.g. 1.028.
		sm.getNF().setMaximumFractionDigits(3);
		
		double totalkgs = 0;
		double totallitr = 0;
		int sampls = 0;
		
		String agname = sm.agentname;
		if (agname.startsWith("Vair.")) {
			// Removes the 5-character "Vair." prefix plus the one character after it.
			agname = agname.substring(6);
		}
		String carPlate = sm.driverdata.get("cardata") + "("
				+ sm.driverdata.get("trailer") + ")";
		if (sm.driverCarDoc != null) {
			if (sm.driverCarDoc.get(sm.agent
					+ sm.driverdata.get("extDocNum")) != null) {
				String carInfo = "" + sm.driverCarDoc.get(sm.agent
						+ sm.driverdata.get("extDocNum"));
				// Keeps the text after the first "|". If there is no "|", indexOf gives -1 and the
				// whole string is kept.
				carPlate = carInfo.substring(carInfo.indexOf("|") + 1);
			}
		}
		String sr = "Example Receiver, Example st. 2, LT-00000 Example Town";
		String zp = "AB \"Example Dairy\", Example st. 1, Example City";
		
		String receiver = zp;
		String carrier = zp;
		// The sender is always zp. Only receiver and carrier switch when the agent property is
		// "driversr".
		if ("driversr".equals(sm.mjProps.getProperty("agent"))) {
			receiver = sr;
			carrier = sr;
		}

		String add = "<p style=\"text-align: right;\">Nr.: "+sm.driverdata.get("extDocNum")+"</p>\r\n" +
				"<p style=\"text-align: right;\">Data: "+Utils.getDateDDkMMkYYYYStr(Calendar.getInstance(), 0)+"</p>" +
				"<p style=\"text-align: left;\"><strong>Siuntėjo pavadinimas, adresas:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+zp+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>\r\n" +
				"<p style=\"text-align: left;\"><strong>Gavėjo pavadinimas, adresas:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+receiver+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>\r\n" +
				"<p style=\"text-align: left;\"><strong>Vežėjo pavadinimas, adresas:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+carrier+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>\r\n" +
				"<p style=\"text-align: left;\"><strong>Transporto priemonės ir priekabos valst. Nr.:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+carPlate+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>" +
				"<p style=\"text-align: left;\"><strong>Vairuotojo vardas,pavardė:</strong></p>\r\n" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\">"+agname+
				"&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;</span></p>" +
				"<p style=\"text-align: left;\"><span style=\"text-decoration: underline;\"><strong>Krovinys:</strong></span></p>\r\n" +
				"<table style=\"border-collapse: collapse; color: yellow; width: 100%; height: 66px;\" border=\"1\">\r\n<tbody>\r\n<tr style=\"height: 36px;\">\r\n" +
				"<td style=\"width: 50%; height: 36px; text-align: center;\">Surinkta iš tiekėjų</td>\r\n" +
				"<td style=\"width: 20%; height: 36px; text-align: center;\">Vienetų sk.(ltr)</td>\r\n" +
				"<td style=\"width: 15%; height: 36px; text-align: center;\">Vieneto neto(Kg)</td>\r\n" +
				"<td style=\"width: 15%; height: 36px; text-align: center;\">Kiekis(Kg)</td>\r\n" +
				"</tr>\r\n";
		File historyDir = new File(sm.getHistoryDir());
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		long period = 24*60*60*1000L;
     	cal.set(Calendar.MINUTE, 0);
     	HashSet <String>signas = new HashSet <String>();
			if (historyDir.isDirectory()) {
				String[] hisDirList = historyDir.list();
				Vector voc = new Vector();
				long dat = cal.getTime().getTime();
				for (int x = 0; x < hisDirList.length; x++) {
					// The history dir is joined directly to the entry name, so getHistoryDir()
					// must end with a separator.
					File khFile = new File(sm.getHistoryDir() + hisDirList[x]);
					// Only files modified strictly inside the 24 hours after today's 00:00 are
					// read, judged by file time, not by content.
					if (khFile.lastModified() > dat
							&& khFile.lastModified() < dat + period) {
						try {
							voc.addElement(Utils.readObject(khFile
									.getAbsolutePath(), sm.getHistoryDir()));

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			
				Vector historyList = voc;
				TreeMap  tm = new TreeMap ();

				for (Enumeration enume = historyList.elements(); enume
						.hasMoreElements();) {
					try {
						History his = (History) enume.nextElement();
						if (sm.customerPointer.contains(his.getCustID())) {
							// Only single-line histories are listed. Histories with more lines are
							// skipped.
							if (his.getLines().size() == 1) {
								OrderLine hl = (OrderLine)his.getLines().elementAt(0);
								String origdoc = (String)hl.getExtras().get("8");
								// Duplicate histories with the same customer, product, amount and
								// origin string appear only once, even when they come from
								// different files.
								String sig = his.getCustID()+hl.getProduct()+hl.getAmount()+origdoc;
								if (!signas.contains(sig)) {
								// A customer ID missing from kliendid throws here, and the outer
								// catch drops just that record.
								String cuname = ((Customer)sm.kliendid.get(his.getCustID())).getName();
								if (cuname.length() > 50) {
									cuname = cuname.substring(0,50);
								}
								// Rows with an empty name or a non-positive amount are neither
								// shown nor added to the totals.
								if (cuname.length() > 0 && hl.getAmount() > 0) {

									double amount = hl.getAmount();

									totalkgs += amount;
									double koef = 1.028;
									if (origdoc != null) {
										// The litre coefficient is the text between "ko:" and
										// "sm:" in the origin string, e.g. "ko:1.030sm:" gives
										// 1.030. A history with no origin string uses 1.028.
										koef = Double.parseDouble(origdoc.substring(origdoc.indexOf("ko:")+3,origdoc.indexOf("sm:")));
										try {
										// The sample count is the text between "sa:" and "ed:". If
										// it is missing or unparsable, it is ignored and the row
										// still counts. The compound += truncates each value to
										// int.
										Double sample = Double.parseDouble(origdoc.substring(origdoc.indexOf("sa:")+3,origdoc.indexOf("ed:")));
										if (sample != null) {
										sampls += sample;
										}
										} catch (Exception e) {}
									}
									totallitr += amount/koef;
									
									// The customer name comes from data and is HTML-encoded so it
									// cannot break the table markup.
									add += "<tr style=\"height: 30px;\">\r\n" +
											"<td style=\"width: 50%; height: 18px;\">"+TextUtils.htmlEncode(cuname)+
											"</td>\r\n" +
											"<td style=\"width: 20%; height: 18px; text-align: center;\"><strong>"+(int)(amount/koef+0.01)+
											"\t</strong></td>\r\n" +
											"<td style=\"width: 15%; height: 18px; text-align: center;\"><strong>"+sm.getNF().format(koef)+
											"</strong></td>\r\n" +
											"<td style=\"width: 15%; height: 18px; text-align: center;\"><strong>"+Utils.Round((float)amount, 2)+
											"</strong></td>\r\n" +
											"</tr>\r\n";
									signas.add(sig);
									
								}
							}
							}
						}
					} catch (Exception e) {
					}
				}
			}
			String samm = "";
			if (sampls > 0 ){
				samm = ""+sampls;
			}
			
			add += "</tbody></table>" + 
					"<table  style=\"height: 30px; color: yellow; width: 30%; border-collapse: collapse; float: right;\" border=\"1\">\r\n" +
					"<tbody>\r\n"+
					"<tr>\r\n" + 
					"<td style=\"width: 50%; text-align: center;\"><strong>Viso:"+"</strong></td>\r\n" +
					"<td style=\"width: 50%;text-align: center;\"><strong>"+(int)(totalkgs+0.01)+" kg.</strong></td>\r\n" +
					"</tr>\r\n"+
					"</tbody>\r\n"+
					"</table>\r\n" +
					"<p style=\"text-align: left;\"><strong>Pastaba:</strong></p>\r\n";
			// The sample note is added only when at least one sample was counted.
			if (samm.length() > 0 ){
				add += "<p style=\"text-align: left;\">Surinkta pieno mėginių : "+samm+"</p>" ;
			}
			
					
			infoDlg.ta.setText(Html.fromHtml(add, Html.FROM_HTML_MODE_LEGACY));			

		
			WebView myWebView = new WebView(sm);
			
				String html = add;
				String mime = "text/html";
				String encoding = "utf-8";
				
				// JavaScript must stay enabled for the onPageFinished script below that recolours
				// the body text yellow.
				myWebView.getSettings().setJavaScriptEnabled(true );
				myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
				// Transparent background so the yellow text shows against the dialog behind it.
				myWebView.setBackgroundColor(Color.TRANSPARENT);
		        myWebView.setWebViewClient(new WebViewClient() {
		            @Override
		            public void onPageFinished(WebView view, String url) {
		                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"yellow\");");
		            }
		        });
			
			// The WebView replaces the centre panel content. temptext keeps the raw HTML.
			infoDlg.centerPanel.removeAllViews();
			infoDlg.centerPanel.addView(myWebView);
			
			infoDlg.temptext = add;
			
			infoDlg.show();
	}

	public static void showDoubleRouting(final SalesModule sm) {
		String active = sm.mjProps.getProperty("showDouble.routing");
		boolean ok = true;
		try {
			HashMap drhash = (HashMap)Utils.readObject(sm.getDirIn()+"drmemohash.obj");
			if (drhash != null) {
				// The dialog is suppressed for the day once the memo hash holds today's date key.
				// Call-centre mode also suppresses it.
				if (drhash.get(Utils.getDateDDkMMkYYYYStr(new Date(), 0)) != null) {
					ok = false;
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		if (sm.isCallCenterMode())
			ok = false;
		// Shown only when the property is exactly "true" after trimming.
		if (active != null && active.trim().equals("true") && ok) {
		ArrayList routingList = new ArrayList();
		JSONParser parser = new JSONParser();
		try {          
			// Expects a JSON array of objects with "customer", "manager" and "weeks". Any failure
			// ends the loop, but entries already collected are still shown.
			Object obj = parser.parse(new FileReader(sm.tempdir+"drouting.json"));
			JSONArray companyList = (JSONArray) obj;

			Iterator<JSONObject> iterator = companyList.iterator();
			while (iterator.hasNext()) {
				JSONObject companyObj = iterator.next();    
				String customerName = (String) companyObj.get("customer");
				String mana = (String)companyObj.get("manager");

				String weeks = companyObj.get("weeks").toString();

				String vis = "Visit";
				// "weeks" containing "Call" labels the entry as a call. Otherwise it is a visit.
				if (weeks.contains("Call")) {
					vis = "Call";
				}
				Product p = new Product(customerName);
				p.isTextInfo();
				// Only known customers whose manager is another agent are listed. A null manager
				// throws and ends the loop.
				if (sm.kliendid.get(customerName) != null)
					if (!mana.equals(sm.agent)) {
						p.setName(((Customer)sm.kliendid.get(customerName)).getName());
						p.setBackPaymentInfo(vis + " : " + mana);
						routingList.add(p);
					}				

			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		if (routingList.size() > 0) {
		DoubleRoutingDialog drd = new DoubleRoutingDialog(sm, routingList);
		try {
			drd.show();
		} catch (Exception e) {}
		}
		}

	}

}
