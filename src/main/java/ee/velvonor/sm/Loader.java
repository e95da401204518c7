package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Loader {
	public static final String UTF8_BOM = "\uFEFF";
	public static final String AGENT_FILE="agent.txt", SEPARATOR=";", DEALER_FILE="diiler.txt",
	DEALER_PRODUCT_FILE="diileritoode.txt", CLIENT_AGENT_FILE="clientagent.txt",
	CUST_DEALER_FILE="kliendidiiler.txt", DEALER_CUST_FILE="diileriklient.txt";

	private static final String SUGGESTED_ASSORTMENT_FILE="assortment.txt";
	public static final String PRICELIST_MODES_FILE="pricelistmode.txt";
	public static final String SHIP_MODES_FILE="shipmode.txt"; //toimituse viisid
	public static final String SHIP_COND_FILE="shipcond.txt"; //tarnetingimused
	public static final String TARA_RELATION_FILE="tararelation.txt";
	public static final String DEBT_FILENAME="debt.txt"; //volgnevused
	public static final String DEALER_PLANBONUS_FILE="planbonus.txt";
	public static final String ASK_SUPEVISOR_2="asksup2.txt";
	public static final String CUSTOMER_CRM_FILE="customercrm.txt";
	public static final String CUSTOMER_TASK_FILE="customertask.txt"; //ylesanded CRM

	private Vector loadedCamp = new Vector();

	private SalesModule sm = null;
	boolean mixedLoading=false;

	public Loader(SalesModule sm,String dirIn) {
		this.sm = sm;
	}

	public void loadDeletedHistoryTexts() {
		File f=new File("delhistory.del");
		// The working directory is tried before the input directory.
		if (!f.exists())
			f=new File(sm.getDirIn()+"delhistory.del");
		if (f.exists()) {
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(new FileInputStream(f));
				// If reading fails, the earlier map is left unchanged.
				sm.deletedHistoryText=(HashMap)ois.readObject();
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void loadFixNewProds() {
		File file = new File(sm.getDirIn()+"fixsortnew.txt");
		try {
			if (file.exists()) {
				if (sm.fixnewprods==null)
					sm.fixnewprods=new HashMap();
				FileReader ff = new FileReader(file);
				BufferedReader br = new BufferedReader(ff);
				while (true) {
					String line=Utils.deCode(br.readLine());
					if (line==null)
						break;
					// Each line is payerID;prodID;time. A line with fewer than three fields throws
					// and ends the whole load, but entries already read stay in the map.
					StringTokenizer st=new StringTokenizer(line,SEPARATOR);
					if (st.hasMoreTokens()) {
						String payerID=st.nextToken().trim();
						String prodID=st.nextToken().trim();
						String time=st.nextToken().trim();
						// Product IDs of one character are skipped. A repeated prodID for the same
						// payer replaces the earlier entry.
						if (prodID.trim().length()>1) {
							HashMap arr=(HashMap)sm.fixnewprods.get(payerID);
							if (arr==null)
								arr=new HashMap();
							Toode tt=new Toode(prodID);
							// The time must be a whole number, or the load ends here.
							tt.time=Long.parseLong(time);
							arr.put(prodID, tt);
							sm.fixnewprods.put(payerID, arr);
						}
					}
				}
				ff.close();
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadAssets() {
		// A new single-thread executor is made on each call. It is shut down in finally, so its
		// thread ends after this one task.
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File asi = new File(sm.tempdir+"countitassets.json");
					boolean go=true;
					// fetch the assets at most once a day
					if (asi!=null)
						if (Utils.isSameDay(asi.lastModified()))
							go=false;
					if (go) {
						try {
							JSONArray taglist=sm.getNewServ().getAssetsNew(null,null);
							Utils.saveToFile(sm.tempdir+"countitassets.json", taglist.toString());
						} catch (Exception e) {
							// On failure the previous cache file is left as it was.
							sm.setStatus(R.string.missingcon);
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					executor.shutdown();
				}
			}
		});
	}

	public void loadCountitDimensions(ReportingService serv,boolean fromfile) {
		try {
			if (serv==null)
				serv=sm.getNewServ();
			File f=new File(sm.tempdir+"countdimension.json");
			// The cached JSON is used only when asked for and present. Otherwise the service is
			// asked, and the callback parses the same file.
			if (f.exists() && fromfile) {
				org.json.simple.JSONArray custlist=null;
				JSONParser parser = new JSONParser();
				try {
					custlist=(org.json.simple.JSONArray)parser.parse(new FileReader(sm.tempdir+"countdimension.json"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The map is reset before parsing, so an unreadable file leaves it empty.
				sm.countitDimensions=new TreeMap();
				if (custlist!=null) {
					try {
						org.json.simple.JSONObject gr=null;
						org.json.simple.JSONObject typE=null;
						Long dId=null;
						String name="";
						String id="";
						Iterator<JSONObject> iterato = custlist.iterator();
						Boolean active=true;
						while (iterato.hasNext()) {
							gr=iterato.next();
							typE=(org.json.simple.JSONObject)gr.get("dimType");
							dId=(Long)gr.get("id");
							name=(String)gr.get("name");
							// Dimensions are grouped by their dimType code, in key order, and only
							// active ones are kept.
							id=(String)typE.get("code");
							// A missing "active" value throws on unboxing and stops the loop;
							// groups already added remain.
							active=(Boolean)gr.get("active");
							if (active) {
									AssetDimension ad=new AssetDimension(dId, id, name);
									ArrayList vv=new ArrayList();
									if (sm.countitDimensions.get(id)!=null)
										vv=(ArrayList)sm.countitDimensions.get(id);
									vv.add(ad);
									sm.countitDimensions.put(id, vv);
							}
						}
					} catch (Exception d) {
						d.printStackTrace();
					}
				}
			} else {
					serv.getCountitDimensions(null,sm,new NetworkUtils.Callback() {
						@Override
						public void onResult(Object result) {
							org.json.simple.JSONArray custlist=null;
							JSONParser parser = new JSONParser();
							try {
								custlist=(org.json.simple.JSONArray)parser.parse(new FileReader(sm.tempdir+"countdimension.json"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							sm.countitDimensions=new TreeMap();
							if (custlist!=null) {
								try {
									org.json.simple.JSONObject gr=null;
									org.json.simple.JSONObject typE=null;
									Long dId=null;
									String name="";
									String id="";
									Iterator<JSONObject> iterato = custlist.iterator();
									Boolean active=true;
									while (iterato.hasNext()) {
										gr=iterato.next();
										typE=(org.json.simple.JSONObject)gr.get("dimType");
										dId=(Long)gr.get("id");
										name=(String)gr.get("name");
										id=(String)typE.get("code");
										active=(Boolean)gr.get("active");
										if (active) {
											AssetDimension ad=new AssetDimension(dId,id, name);
											ArrayList vv=new ArrayList();
											if (sm.countitDimensions.get(id)!=null)
												vv=(ArrayList)sm.countitDimensions.get(id);
											vv.add(ad);
											sm.countitDimensions.put(id, vv);
										}
									}
								} catch (Exception d) {
									d.printStackTrace();
								}
							}
						}
					});
			}
		} catch (Exception e) {
			sm.setStatus(R.string.missingcon);
			e.printStackTrace();
		}
	}

	public void loadLastStartTimes() {
		File f=new File(sm.getDirIn()+"starttimes.obj");
		if (f.exists()) {
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(new FileInputStream(f));
				sm.lastVisitStart=(HashMap)ois.readObject();
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void loadMemoStuff() {
		File f=new File(sm.getDirIn()+"prodmemo.obj");
		if (f.exists()) {
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(new FileInputStream(f));
				sm.memoStuff=(HashMap)ois.readObject();
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Web memos are merged only in console or mixed mode, and only when the memo button
		// setting is on.
		if (sm.consoleMode || sm.sharedPrefs.getBoolean("mixedmode", false)) {
			if (Utils.getSettingStatus("memo.button",sm)) {
				File savord = new File(sm.tempdir+"svanswers");
				if (!savord.exists())
					savord.mkdir();
				File f1=new File(sm.tempdir+"svanswers/svanswersPRODMEMO.json");
				// refresh the memos of the last 90 days once a day
				if (!Utils.isSameDay(f1.lastModified())) {
					org.json.simple.JSONArray conList=null;
					// The window runs from 01:00:00 ninety days back to 23:59:59 today.
					java.util.Calendar alg = java.util.Calendar.getInstance();
					alg.set(java.util.Calendar.HOUR_OF_DAY, 1);             
					alg.set(java.util.Calendar.MINUTE, 0);
					alg.set(java.util.Calendar.SECOND, 0);
					alg.add(java.util.Calendar.DAY_OF_YEAR, -90);
					java.util.Calendar lp = java.util.Calendar.getInstance();
					lp.set(java.util.Calendar.HOUR_OF_DAY, 23);             
					lp.set(java.util.Calendar.MINUTE, 59);
					lp.set(java.util.Calendar.SECOND, 59);
					ReportingService serv1 = sm.getNewServ();
					try {
						Utils.saveToFile(sm.tempdir+"svanswers/svanswersPRODMEMO.json", serv1.getSVData(alg.getTime(), lp.getTime(), "PRODUCTMEMO", "MEMO", null).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				JSONParser parser = new JSONParser();
				if (f1.exists()) {
					try {
						Object obj = parser.parse(new FileReader(sm.tempdir+"svanswers/svanswersPRODMEMO.json"));
						org.json.simple.JSONArray conList=(org.json.simple.JSONArray) obj;
						for (int i = 0; i <conList.size(); i++) {
							JSONObject json = (JSONObject) conList.get(i);
							String id=""+json.get("id");
							String cuid=(String)json.get("custid");
							String memo=(String)json.get("comment");
							String prodid=(String)json.get("prodid");
							String agname=(String)json.get("custagname");
							String recetime=(String)json.get("recetime");
							String active=(String)json.get("resstr2");
							if (sm.memoStuff==null)
								sm.memoStuff=new HashMap();
							// A memo already held under "prodid|cuid" is not replaced by the web
							// one; only its server id is stored under the "|id" key.
							if (sm.memoStuff.get(prodid+"|"+cuid)==null) {
								// Only answers whose resstr2 is "MEMO" add text.
								if (active.equals("MEMO")) {
									// The receive time "xxxxTHH:MM:SSZ" is shown as "xxxx
									// HH:MM:SS".
									sm.memoStuff.put(prodid+"|"+cuid,"WEBMEMO! "+agname+" "+(recetime.replace('T', ' ').replace('Z', ' ').trim())+"\n"+memo);
									sm.memoStuff.put(prodid+"|"+cuid+"|id",id);
								}
							}	else
								sm.memoStuff.put(prodid+"|"+cuid+"|id",id);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	public void loadLastCustVisitTimes() {
		File f=new File(sm.getDirIn()+"custvisittimes.obj");
		if (f.exists()) {
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(new FileInputStream(f));
				sm.custvisittimes=(HashMap)ois.readObject();
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns an empty list when carlist.txt is absent. A line with an ID but no name throws out
	 * of this method.
	 */
	public ArrayList loadCarList() throws IOException {
		ArrayList aa = new ArrayList();
		File file = new File(sm.getDirIn()+"carlist.txt");
		if (file.exists()) {
			FileReader ff = new FileReader(file);
			BufferedReader br = new BufferedReader(ff);
			while (true) {
				String line=Utils.deCode(br.readLine());
				if (line==null)
					break;
				StringTokenizer st=new StringTokenizer(line,SEPARATOR);
				if (st.hasMoreTokens()) {
					String prodID=st.nextToken().trim();
					// IDs of one character are skipped; the third field, status, is optional.
					if (prodID.trim().length()>1) {
						String name=Utils.deCode(st.nextToken().trim());
						Toode tt = new Toode(prodID);
						tt.ni=name;
						if (st.hasMoreTokens()) {
							String status=st.nextToken().trim();
							if (status.trim().length()>0)
								tt.ssid=status;
						}
						aa.add(tt);
					}
				}
			}
			ff.close();
			br.close();
		}
		return aa;
	}

	public HashMap loadTransaFullList() throws IOException {
		HashMap res=new HashMap();
		File file = new File(sm.getDirIn()+"podsall.txt");
		if (file.exists()) {
			FileReader ff = new FileReader(file);
			BufferedReader br = new BufferedReader(ff);
			while (true) {
				String line=Utils.deCode(br.readLine());
				if (line==null)
					break;
				StringTokenizer st=new StringTokenizer(line,SEPARATOR);
				if (st.hasMoreTokens()) {
					String custID=st.nextToken().trim();
					String name=Utils.deCode(st.nextToken().trim());
					// A repeated customer ID keeps the name from the later line.
					res.put(custID, name);
				}
			}
			ff.close();
			br.close();
		}
		return res;
	}

	public void loadEventProds() throws IOException {
		File file = new File(sm.getDirIn()+"eventprods.txt");
		if (file.exists()) {
			// The list is replaced only when the file exists. Unlike the car list, IDs are not
			// filtered by length.
			sm.eventProds=new ArrayList();
			FileReader ff = new FileReader(file);
			BufferedReader br = new BufferedReader(ff);
			while (true) {
				String line=Utils.deCode(br.readLine());
				if (line==null)
					break;
				StringTokenizer st=new StringTokenizer(line,SEPARATOR);
				if (st.hasMoreTokens()) {
					String prodID=st.nextToken().trim();
					String name=Utils.deCode(st.nextToken().trim());
					Toode tt = new Toode(prodID);
					tt.ni=name;
					if (st.hasMoreTokens()) {
						String status=st.nextToken().trim();
						if (status.trim().length()>0)
							tt.ssid=status;
					}
					sm.eventProds.add(tt);
				}
			}
			ff.close();
			br.close();
		}
	}


	public String getFileContent(File fil) {
		StringBuffer response = new StringBuffer();
		try {
			FileInputStream stream = new FileInputStream(fil);
			try {
				FileChannel fc = stream.getChannel();  
				// The whole file is mapped and decoded with the platform default charset. On any
				// read error the exception is printed and the text gathered so far, possibly
				// empty, is still unescaped and returned.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
				response.append(Charset.defaultCharset().decode(bb).toString());
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// &lt; and &gt; are turned into brackets before the other HTML entities are unescaped, and
		// a newline is put between adjacent tags, so "<a><b>" becomes "<a>\n<b>".
		return StringEscapeUtils.unescapeHtml4(response.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("><", ">\n<"));
	}

}
