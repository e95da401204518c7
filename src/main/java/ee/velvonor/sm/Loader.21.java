package ee.velvonor.sm;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.text.Html;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Loader {

	private SalesModule sm = null;
	
	boolean mixedLoading = false;

	public TreeMap<String, Integer> loadDisplayPoints() {   
		TreeMap<String, Integer> result = new TreeMap<String, Integer>();
		try {
			FileReader reader = new FileReader(sm.getDirIn()+"displaypoints.txt");         
			BufferedReader br = new BufferedReader(reader); 
			String line; 
			while((line = Utils.deCode(br.readLine())) != null) { 
				StringTokenizer st = new StringTokenizer(line,";");
				if(st.hasMoreTokens()) {
					String dealerID = st.nextToken();
					if(st.hasMoreTokens()) {
						result.put(dealerID, Integer.parseInt(st.nextToken()));
					}
				}
			}
			br.close(); 
			reader.close();
		} catch (Exception e) {
		}
		return result;
	}	

	public ArrayList loadXCustcodes() { 
		ArrayList result = new ArrayList();
		try {
			FileReader reader = new FileReader(sm.getDirIn()+"xcust.txt");         
			BufferedReader br = new BufferedReader(reader); 
			String line; 
			while((line = Utils.deCode(br.readLine())) != null) { 
				if (line.length() > 0) {
					result.add(line);
				}
			}
			br.close(); 
			reader.close();
		} catch (Exception e) { 
		}
		return result;
	}	

	public HashSet loadPVCodes() {
		HashSet result = null;
		try {
			File f = new File(sm.getDirIn()+"pvcodes.txt");
			if (f.exists()) {
				result = new HashSet();
				InputStreamReader is = new FileReader(f);
				BufferedReader br = new BufferedReader(is); 
				String line; 
				while((line = Utils.deCode(br.readLine())) != null) { 
					if (line.length() > 1)
						result.add(line);
				}
				is.close();
				br.close();
			}       
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return result;
	}	

	public ArrayList loadDistEvalProds() throws IOException {
		ArrayList result = null;
		File f = new File(sm.getDirIn()+"distribution.txt");
		if (f.exists()) {
			result = new ArrayList();
			InputStreamReader is = new FileReader(f);
			BufferedReader br = new BufferedReader(is); 
			String line;
			while((line = Utils.deCode(br.readLine())) != null) { 
				StringTokenizer st = new StringTokenizer(line,";");
				if (st.hasMoreTokens()) {
					Product prod = new Product(st.nextToken());
					result.add(prod);
					if (st.hasMoreTokens()) {
						prod.setName(st.nextToken());
						if (st.hasMoreTokens()) {
							prod.setDistMustBe(toBoolean(st.nextToken()));
							if (st.hasMoreTokens()) {
								prod.setDistShowDisplay(toBoolean(st.nextToken()));
								if (st.hasMoreTokens()) {
									prod.setDistShowData(toBoolean(st.nextToken()));
									if (st.hasMoreTokens()) {
										prod.setDistShowInfo(toBoolean(st.nextToken()));
										if (st.hasMoreTokens()) {
											prod.setDistIsBrand(toBoolean(st.nextToken()));
										}
									}
								}
							}
						}
					}
				}
			}
			is.close();
			br.close();
		}
		return result;
	}

	public void loadCustomerSVProspectData() {				// siin sulaneb kokku mitme kliendi data!
		TreeMap<String, Long> openSamplesByCust = new TreeMap<String, Long>();
		try {
			JSONParser parser = new JSONParser();
			Object obj = parser.parse(new FileReader(sm.dirIn+"svprospect.json"));
			org.json.simple.JSONArray conList = (org.json.simple.JSONArray) obj;
			Iterator<JSONObject> iterat = conList.iterator();
			while (iterat.hasNext()) {
				JSONObject cob = iterat.next();
				String type = (String) cob.get("resstr1");
				String type2 = (String) cob.get("resstr2");		// listing, status
				
				if (type != null && type2 != null && !type2.equals("LISTED") && !type2.equals("DELISTED")) { // peatatud
					String customer = (String) cob.get("custid");
					String product = (String) cob.get("prodid");
					String agentId = (String) cob.get("agentid");
					String agentname = (String) cob.get("agentname");
					Long amoun = (Long) cob.get("amoun");
					String comment = (String) cob.get("comment");
					Long sent = (Long) cob.get("sentdate");
					
					Toode prospect = new Toode(product);
						prospect.info = type2;
						prospect.justdate = new Date(sent);
						prospect.ea = agentname;
						if (amoun != null)
							prospect.ko = amoun;
						prospect.partii = comment;
					Customer customerRef = (Customer) sm.kliendid.get(customer);
					if (customerRef != null) {
						sm.hasProdsINFO = true;
						if (customerRef.productsprospect == null)
							customerRef.productsprospect = new HashSet();
						customerRef.productsprospect.add(prospect);
						customerRef.productsprospect.add(product);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void loadDealers(String manager) throws Exception {
		String dirInSup = sm.dirIn;
		try {
			if (sm.SUPERVISOR_MODE && sm.agentvec != null) { // "samm taha" - lisan agendi koodi
				String agen = ((Agent) sm.agentvec.get(0)).getId();
				dirInSup = sm.dirIn + agen + "/";
			}
			String fname = dirInSup+"diiler.txt";
			if (manager != null)
				fname = sm.getDirIn()+manager+"/"+"diiler.txt";
			FileReader reader = new FileReader(fname);         
			BufferedReader br = new BufferedReader(reader); 
			sm.setDealersList(new HashMap<String, Dealer>());
			sm.setDealersPositiveStock(new HashSet<String>());
			sm.dealersPointer = new ArrayList();
			String line; 
			while((line = Utils.deCode(br.readLine())) != null) { 
				StringTokenizer st = new StringTokenizer(line,";");
				if (st.hasMoreTokens()) {
					String dealerID = st.nextToken();
					if (st.hasMoreTokens()) {
						Dealer dealer = new Dealer(dealerID);
						dealer.setName(st.nextToken());
						if (st.hasMoreTokens())
							dealer.setDriver(st.nextToken());
						if (sm.getDealersList().get(dealerID) == null)
							sm.dealersPointer.add(dealer);
						sm.getDealersList().put(dealerID, dealer);
					}
				}
			}
			br.close(); 
			reader.close();
		} catch (Exception e) {
		}

		try {								// palgaplaanid ainult DIILERI all
			// not for KP, Movex, S1, Bal2000 or ABCTrid exports
			if (!(sm.getExportDriver(null) instanceof KPExport) && !(sm.getExportDriver(null) instanceof MovexExport) && !(sm.getExportDriver(null) instanceof S1Export) && 
					!(sm.getExportDriver(null) instanceof Bal2000Export) && !(sm.getExportDriver(null) instanceof ABCTridExport)) {
				String fname = dirInSup+"planbonus.txt";
				if (manager != null)
					fname = sm.getDirIn()+manager+"/"+"planbonus.txt";
				FileReader reader = new FileReader(fname);         
				BufferedReader br = new BufferedReader(reader); 

				double plantotal = 0.0;
				double bonustotal = 0.0;
				double doneplantotal = 0.0;
				double donebontotal = 0.0;
				String line; 
				while((line = Utils.deCode(br.readLine())) != null) { 
					StringTokenizer st = new StringTokenizer(line,";");
					if (st.hasMoreTokens()) {
						String prodGroupID = st.nextToken();
						if (st.hasMoreTokens()) {
							double plan = 0.0;
							double bonus = 0.0;
							double planDone = 0.0;
							double bonusDone = 0.0;
							plan = Double.valueOf(st.nextToken());
							plantotal = plantotal + plan;
							if (st.hasMoreTokens()) {
								bonus = Double.valueOf(st.nextToken());
								bonustotal = bonustotal + bonus;
								if (st.hasMoreTokens()) {
									planDone = Double.valueOf(st.nextToken());
									doneplantotal = doneplantotal + planDone;
									if (st.hasMoreTokens()) {
										bonusDone = Double.valueOf(st.nextToken());
										donebontotal = donebontotal + bonusDone;
										sm.pb.add(prodGroupID, plan, bonus, planDone, bonusDone);
									}
								}
							}
						}
					}
				}
				sm.pb.add("0", plantotal, bonustotal, doneplantotal, donebontotal);
				br.close(); 
				reader.close();
			}
		} catch (Exception e) {
		}

		String fname = dirInSup+"kliendidiiler.txt";
		if (manager != null)
			fname = sm.getDirIn()+manager+"/"+"kliendidiiler.txt";
		FileReader reader = new FileReader(fname);         
		BufferedReader br = new BufferedReader(reader); 
		String line; 
		while((line = Utils.deCode(br.readLine())) != null) { 
			StringTokenizer st = new StringTokenizer(line,";");
			if (st.hasMoreTokens()) {
				String klient = st.nextToken();
				Customer cust = (Customer) sm.getKliendid().get(klient);
				if (cust != null)
					if (st.hasMoreTokens())
						cust.setDefaultDealer((Dealer) sm.getDealersList().get(st.nextToken()));
			}
		}
		br.close(); 
		reader.close();

		try {			// tegelikult - minu esindus
			fname = dirInSup+"diileritoode.txt";
			if (manager != null)
				fname = sm.getDirIn()+manager+"/"+"diileritoode.txt";
			reader = new FileReader(fname);         
			br = new BufferedReader(reader); 
			while((line = Utils.deCode(br.readLine())) != null) { 
				StringTokenizer st = new StringTokenizer(line,";");
				if (st.hasMoreTokens()) {
					String dealerID = st.nextToken();
					String prodID = "";
					String kuup = "";
					String dealProdCode = "";
					double stock = -1;
					if (st.hasMoreTokens()) {			// products
						prodID = st.nextToken();

						if (st.hasMoreTokens()) {
							String stockStr = st.nextToken();
							stock = 0;
							try {
								stock = Double.valueOf(stockStr);
							} catch (NumberFormatException e) {
								// not numeric, stock stays 0
							}
						}
						if (st.hasMoreTokens())		
							kuup = st.nextToken();
						if (st.hasMoreTokens())		
							dealProdCode = st.nextToken();
						Dealer dealer = (Dealer) sm.getDealersList().get(dealerID);
						if (dealer != null) {
							DealerProduct prod = new DealerProduct(prodID, stock);
							prod.setLaststockdate(kuup);
							prod.setDealerProdCode(dealProdCode);
							dealer.addProduct(prod);
							if (stock != -1)
								dealer.setAnyStock(true);
							if (stock > 0.0) {
								sm.getDealersPositiveStock().add(prodID);
							}
						}
					}
				}
			}
			br.close(); 
			reader.close();
		} catch (Exception e) { 
		}

		fname = dirInSup+"diileriklient.txt";
		if (manager != null)
			fname = sm.getDirIn()+manager+"/"+"diileriklient.txt";
		File f = new File(fname);
		if (f.exists()) {
			reader = new FileReader(f);         
			br = new BufferedReader(reader); 
			while((line = Utils.deCode(br.readLine())) != null) { 
				StringTokenizer st = new StringTokenizer(line,";");
				if (st.hasMoreTokens()) {
					String dealerID = st.nextToken();
					String custID = "";
					String kuup = "";
					String blokk = "";
					String deaCustID = "";
					if (st.hasMoreTokens())
						custID = st.nextToken();
					if (st.hasMoreTokens())		
						deaCustID = st.nextToken();
					if (st.hasMoreTokens())		
						blokk = st.nextToken();
					if (st.hasMoreTokens())		
						kuup = st.nextToken();
					
					Dealer dealer = (Dealer) sm.getDealersList().get(dealerID);
					if (dealer != null) {
						DealerCustomer cust = new DealerCustomer(custID);
						cust.setLastBlockdate(kuup);
						cust.setDeaCustCode(deaCustID);
						cust.setBlock(blokk);
						dealer.addCustomer(cust);
					}
				}
			}
			br.close(); 
			reader.close();
		}

		if (sm.getEmail().contains("amber") || sm.getExportDriver(null) instanceof KPExport || sm.getExportDriver(null) instanceof MovexExport || sm.getExportDriver(null) instanceof S1Export && !(sm.getExportDriver(null) instanceof Bal2000Export))
			return;
		
		// müügiplaanid YHTSUGUSES diilerid - samas failis
		reader = new FileReader(sm.getDirIn()+"planbonus.txt");         
		br = new BufferedReader(reader); 

		double plantotal = 0.0;
		double bonustotal = 0.0;
		double doneplantotal = 0.0;
		double donebontotal = 0.0;
		while((line = Utils.deCode(br.readLine())) != null) { 
			StringTokenizer st = new StringTokenizer(line,";");
			if (st.hasMoreTokens()) {
				String prodGroupID = st.nextToken();
				if (st.hasMoreTokens()) {
					double plan = 0.0;
					double bonus = 0.0;
					double planDone = 0.0;
					double bonusDone = 0.0;
					plan = Double.valueOf(st.nextToken());
					plantotal = plantotal + plan;
					if (st.hasMoreTokens()) {
						bonus = Double.valueOf(st.nextToken());
						bonustotal = bonustotal + bonus;
						if (st.hasMoreTokens()) {
							planDone = Double.valueOf(st.nextToken());
							doneplantotal = doneplantotal + planDone;
							if (st.hasMoreTokens()) {
								bonusDone = Double.valueOf(st.nextToken());
								donebontotal = donebontotal + bonusDone;
								sm.pb.add(prodGroupID, plan, bonus, planDone, bonusDone);
							}
						}
					}
				}
			}
		}
		sm.pb.add("0", plantotal, bonustotal, doneplantotal, donebontotal);
		br.close(); 
		reader.close();
	}

	private boolean toBoolean(String s) {
		return s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equals("1"));
	}

	public void loadBronn(File f) {
		if (sm.stockBronn == null)
			sm.stockBronn = new HashMap<String, HashMap<String, Double>>();
		try {
			if (f.exists()) {
				InputStreamReader is = new FileReader(f);
				BufferedReader br = new BufferedReader(is); 
				String line;
				while((line = Utils.deCode(br.readLine())) != null) { 
					StringTokenizer st = new StringTokenizer(line,";");
					if (st.hasMoreTokens()) {
						String cust = st.nextToken();
						String toode = st.nextToken();
						Double kogus = Double.parseDouble(st.nextToken());
						HashMap<String, Double> stocklist = new HashMap<String, Double>();
						if (sm.stockBronn.get(cust) != null)
							stocklist = sm.stockBronn.get(cust);
						stocklist.put(toode, kogus);
						sm.stockBronn.put(cust, stocklist);
					}
				}
			}       
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	public void updateManagerData() {
		JSONParser parser = new JSONParser();
		try {
			Object obj = parser.parse(new FileReader(sm.tempdir+"manager.json"));
			JSONObject manager = (JSONObject) obj;
			String email = (String) manager.get("email");
			if (email != null && Utils.validEmail(email))
				sm.mjProps.put("own.email", email);
			String name = (String) manager.get("name");
			sm.agentname = name;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void goForMixedSettings(final String user, final String pass, final String company) {
		ProgressDialog dialog = new ProgressDialog(sm);
		dialog.setMessage(Html.fromHtml("<big><big>"+sm.getStringR(R.string.loadingdocs)+"</big></big>"));
		dialog.setIndeterminate(true);
		dialog.setIndeterminateDrawable(sm.getResources().getDrawable(R.drawable.my_progress_indeterminate));
		dialog.show();

		ReportingService serv = new ReportingService();
		serv.user = user;
		serv.pass = pass;
		serv.company = company;
		final String tempd = sm.tempdir;
		mixedLoading = true;
		try {
			serv.getManager(sm, new NetworkUtils.Callback() {
				@Override
				public void onResult(Object result) {
					System.out.println("Manager tulemus"+((String)result).length());

					try {		// log in
						JSONParser jp = new JSONParser();
						Object obj = jp.parse(new FileReader(tempd+"manager.json"));
						org.json.simple.JSONObject manalist = (org.json.simple.JSONObject) obj;
						String name = (String) manalist.get("name");
						String lang = "ENG";
						try {
							lang = (String) manalist.get("language");
						} catch (Exception e) {}
						SharedPreferences.Editor editor = sm.sharedPrefs.edit();
						editor.putBoolean("mixedmode", true);
						editor.putString("consoleuser", user);
						editor.putString("consolepass", pass);
						editor.putString("consolename", name);
						editor.putString("consolelang", lang);
						editor.putString("consolecompany", company);
						SharedPreferences.Editor serviceEditor = sm.sharedPrefsService.edit();
						serviceEditor.putBoolean("mixedmode", true);
						serviceEditor.putString("consoleuser", user);
						serviceEditor.putString("consolepass", pass);
						serviceEditor.putString("consolename", name);
						serviceEditor.putString("consolelang", lang);
						serviceEditor.putString("consolecompany", company);
						serviceEditor.apply();
						try {
							String phone = (String) manalist.get("phone");
							editor.putString("consolephone", phone);
						} catch (Exception e) {}
						try {
							String email = (String) manalist.get("email");
							editor.putString("consolemail", email);
						} catch (Exception e) {}
						try {
							String profile = (String) manalist.get("profile");
							editor.putString("consoleprofile", profile);
							if (profile.equals("Driver"))
								sm.TRANSA_MODE = true;
							else if (profile.equals("Merchandiser"))
								sm.MERC_MODE = true;
							else if (profile.equals("Maintenance"))
								sm.TASKER_MODE = true;
							else if (profile.equals("Tracker"))
								sm.TRACKER_MODE = true;
						} catch (Exception e) {}
						editor.apply();
					} catch (Exception e1) {
						System.out.println("Siit sisse");
						e1.printStackTrace();
						if (e1.toString().contains("Login failed"))
							sm.setStatus("Bad login - try again");
						else if (e1.toString().contains("<title>Error")) {
							int index = e1.toString().indexOf("<title>Error");
							int index2 = e1.toString().substring(index).indexOf("</title>");
							sm.setStatus("Service Error\n"+e1.toString().substring(index+7, index+33));
							sm.askSettingUrl(true, false);
						}
					}
				}
			}, user, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
