package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Loads saved data files from the working directories and fills the sales module with them,
 * and creates the demo data files.
 *
 * Reads the sales module's input files and contracts.json into vectors, maps and the customers'
 * message lists.
 *
 * Loads suggested assortments, product listing data and product discounts from files, and stores
 * the results in the fields of sm.
 *
 * Flags products in sm.tooted that have a picture in appDir/image or a document in appDir/docs,
 * and appends a marker character to their names.
 *
 * Builds the questionnaire data on sm from questnames.txt, questions.txt and quests.json. It links
 * quests to customers and keeps the attached documents in sync.
 *
 * Attaches customer-document campaigns from contracts.json to customers and keeps the local docs
 * folder in step with the files those campaigns list.
 *
 * Fills a SalesModule from contracts.json and pricematrix.txt. sm must be set before
 * loadPriceMatrix is called.
 *
 * Every method dereferences sm, so sm has to refer to a SalesModule before any call.
 *
 * Refreshes locally cached contracts, product descriptions and manager data from ReportingService.
 * Each refresh is guarded by the modification time of its cache file.
 *
 * Reads local data files and server lookups into the shared SalesModule state. Most readers treat
 * a missing file as nothing to load.
 *
 * Reads various data files from the input directory and fills the sales
 * module's collections with their contents.
 */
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

	/**
	 * loadContactPersons uses its own parameter, which shadows this field. The other methods read
	 * the field. Must be set before loadContracts runs, since its first line dereferences it.
	 * File paths are built by plain concatenation onto sm.tempdir and sm.getDirIn(), so those must
	 * end with a separator.
	 */
	private SalesModule sm = null;
	
	// when set, a restart is offered once the contracts have been handled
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
							org.json.JSONArray taglist=sm.getNewServ().getAssetsNew(null,null);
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
				org.json.simple.JSONArray dimensionList=null;
				JSONParser parser = new JSONParser();
				try {
					dimensionList=(org.json.simple.JSONArray)parser.parse(new FileReader(sm.tempdir+"countdimension.json"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The map is reset before parsing, so an unreadable file leaves it empty.
				sm.countitDimensions=new TreeMap();
				if (dimensionList!=null) {
					try {
						org.json.simple.JSONObject gr=null;
						org.json.simple.JSONObject typE=null;
						Long dId=null;
						String name="";
						String id="";
						Iterator<JSONObject> iterato = dimensionList.iterator();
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
							org.json.simple.JSONArray dimensionList=null;
							JSONParser parser = new JSONParser();
							try {
								dimensionList=(org.json.simple.JSONArray)parser.parse(new FileReader(sm.tempdir+"countdimension.json"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							sm.countitDimensions=new TreeMap();
							if (dimensionList!=null) {
								try {
									org.json.simple.JSONObject gr=null;
									org.json.simple.JSONObject typE=null;
									Long dId=null;
									String name="";
									String id="";
									Iterator<JSONObject> iterato = dimensionList.iterator();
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
						org.json.simple.JSONArray conList = (org.json.simple.JSONArray) parser.parse(new FileReader(sm.tempdir+"svanswers/svanswersPRODMEMO.json"));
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
		ArrayList cars = new ArrayList();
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
						cars.add(tt);
					}
				}
			}
			ff.close();
			br.close();
		}
		return cars;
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
	
	
		 
	public void makeDemoFiles() {
		  String PATH = sm.appDir  + "/download/";
		  File file = new File(PATH);  
		  if (!file.exists())
			 file.mkdirs();
		   
		  
		  sm.dirIn = PATH;
		  sm.setAgentId("demo");
	        
		  sm.mjProps = new Properties();
		  sm.mjProps.put("from", "demo");
		  sm.mjProps.put("email", "demo");
		  sm.mjProps.put("license", "demo");
		  sm.mjProps.put("agent", "demo");
		  
		  String sisu= new String("001;   Old Tallinn Liqeur 0.5l (12) [22];7.75;12;111;111;0.0;0.0;4894128021094;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0; ;-2.0\n002;   Cookies SongFestival 125gr. (18) [79];0.94;18;79;222;0.0;5.0;4770107240475;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0; ;-2.0\n003;   CannedFish VyrtsiKilu 150g (24) [1933];2.05;24;1933;222;0.0;10.0;4770107240147;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0;1;-2.0\n004;   Rakvere Sousage 500g (18) [131];10.97;18;131;222;0.0;23.0;4770107240116;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0;2;-2.0\n005;   ALeCoq Red Stout beer 1.5l pet (6) [83];2.55;6;83;111;0.0;23.0;4770107240154;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0;2;-2.0\n006;   V\u00ef\u00bf\u00bdrska MineralWater 0,5l glass (12) [1880];1.05;12;1880;222;0.0;10.0;4770107240185;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0;1;-2.0\n007;   Leibur RyeBread (1);33.33;1;-1;222;0.0;5.0;4770107240215;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0; ;-2.0\n008;   Kalev Chocolate Bar 'Tallinn' 200gr (24) [382];0.56;24;222; ;0.0;20.0;4770107240192;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0; ;-2.0\n");
		  Utils.saveToFile(PATH+"tooted.txt", sisu); 
		  sisu = new String("%2\nK001;Shop Selver Rannarootsi ,Haapsalu ;309.7;.Tallinna_mnt34,Haapsalu,Estonia,10211.;0.0;R; ; ; ; ;K7489;0.0; ; ;0; ;0; ;1;13;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK002;DHL Estonia Office;62.42;.Veiveriu_g.117_Kaunas,Lithuania.;0.0;K; ; ; ; ;A9488;0.0; ; ;0; ;0; ;1;14;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK003;ABC Supermarket Solaris Center;0;.Estonia pst 8 ,Tallinn Estonia.;0.0;R; ; ; ; ;A10538;0.0; ; ;0; ;0; ;1;14;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK004;Aldi Shop Nr.22 ;0;.Igaunijas_Iela,Riga,LV20547.;0.0;R; ; ; ; ;A10538;0.0; ; ;0; ;0; ;1;14;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK005;Maxima Hypermarket V-347;0;.Tartu_g14,Vilnius,Lithuania.;0.0;R; ; ; ; ;A10538;0.0; ; ;0; ;0; ;1;14;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK006;Your Neibghour Next Door;0;.Around_the_Corner.;0.0; ; ; ; ; ;KA110;0.0; ; ;0; ;0; ;1; ;0;0;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \n%1\n");
		  Utils.saveToFile(PATH+"demo.mte", sisu);
		  sisu=new String("111;Estonian Spirits;1\n222;Estonian Food;1;1\n");
		   
		  Utils.saveToFile(PATH+"prodgroup.txt", sisu); 
		  
		  sisu = new String("K001;001;3;0;0;10-02;0;0;0;3.3.=.=.=.;0; K001;003;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K001;004;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K001;005;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K002;008;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K002;003;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K002;004;2;0;0;10-02;0;0;0;2.=.=.=.=.;0;\n");
		  Utils.saveToFile(PATH+"klienditoode.txt", sisu); 
		  
		  
	}

	
	  
	
	public void loadCustDeguInfo() {
		File f = new File(sm.getDirIn() + "custdegu.cam");
	    	if(f.exists()) {
	    		try {
	    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
	    			
	    			sm.custDeguHash = (HashMap) ois.readObject();
	    			ois.close();
	    			
	    			  
	    		}
	    		catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	}
	
	
	 
	public void loadWillBeVisitedToday() {
		File f = new File("willbetoday.day");
		if (!f.exists()) {
			
			f = new File(sm.getDirIn() + "willbetoday.day");	
		}
    	if(f.exists() && Utils.isToday(f.lastModified())) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.willBeVisited = (HashMap) ois.readObject();
    			ois.close();
    			if (sm.willBeVisited.size() > 0) {
    				Iterator itera = sm.willBeVisited.keySet().iterator();
    				while (itera.hasNext()) {
    					String cuid = ""+itera.next();
    					if (sm.kliendid.get(cuid) != null) {
    						Customer cc = (Customer) sm.kliendid.get(cuid);
    						cc.setWillBeVisitedToday(true);
    					}
    				}
    			}
    		}
    		catch(Exception e) {
    		 
    			e.printStackTrace();
    		}
    	}
		
	}
	
	public void loadCustCampInfo() {
		File f = new File(sm.getDirIn() + "custcamp.cam");
	    	if(f.exists()) {
	    		try {
	    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
	    			
	    			sm.custCampHash = new HashMap((Map) ois.readObject());
	    			ois.close();
	    			
	    			  
	    		}
	    		catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	}
	
	public void loadCrmHashInfo() {
		File f = new File(sm.getDirIn() + "crm.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			
    			sm.crmHash = (HashMap) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadrest() {
		
	 
		File f = new File(sm.tempdir + "restinfo.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.restInfo = (Vector) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			sm.restInfo = new Vector<>();
    		}
    	}
	}
	
	public void loaduserrest() {
		File f = new File(sm.tempdir + "restuserinfo.obj");
		System.out.println("restUserinfo "+f.exists()+" "+f.getName());
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.restUserInfo = (Vector) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			sm.restUserInfo = new Vector<>();
    		}
    	}
	}
	
	public void loadTaskDoneInfo() {
		File f = new File(sm.getDirIn() + "taskdone.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			
    			sm.taskdoneVEC = (Vector) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			sm.taskdoneVEC = new Vector<>();
    		}
    	}
	}
	
	public void loadTaskHashInfo() {
		File f = new File(sm.getDirIn() + "task.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			
    			sm.taskHash = (HashMap) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			// an unreadable task file is dropped
    			f.delete();
    		}
    	}
	}
	
	public void loadCustMemoReminders() {
		File f = new File(sm.getDirIn() + "custreminderdates.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.custReminderDates = (HashMap) ois.readObject();
    			ois.close();
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}

	}
	
	 
	private double parseDouble(String s) {
		s.replace(',', ' ');
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (Utils.isNumeric(ch)) {
				sb.append(ch);
				continue;
			}
			if (ch == ',')
				continue;
			if (ch == ' ')
				sb.append("");
		}
		return Double.valueOf(sb.toString());
	}
	
	public void loadManagerToAgentInfo() {
		new File("managehash.obj");
	 
		File f = new File(sm.getDirIn() + "managehash.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.managerToAgent = (HashMap) ois.readObject();
    			ois.close();
    			 
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	
	public void loadManagerData() throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(sm.getDirIn() + "managerdata.txt"));
         
        
	 	 
        String line;
        while(true)  {
        	line = br.readLine();
        	if (line ==null) {
        		break;
        	}
        	StringTokenizer st = new StringTokenizer(line, ";");
        	ManagerData md = new ManagerData();
        	Customer cust = null;
     	 
            
        	if (st.hasMoreTokens()) { 
        		 
        		md.setClientID(st.nextToken());
        			cust = (Customer) sm.getKliendid().get(md.getClientID());
        			// customers with manager data are marked with "*=*" after the name
        			if (cust != null) {
        				if (cust.getName().trim().indexOf("*=*") == -1)
        					cust.setName(cust.getName()+"*=*");
        			}
        			if (st.hasMoreTokens()) { 
        				md.setDate(st.nextToken());
        				if (st.hasMoreTokens()) {
        					String sum = st.nextToken().trim();
        					
        					md.setSum(parseDouble(sum));
        					if (st.hasMoreTokens()) {
        						md.setLineCount(new Integer(st.nextToken()));
        						if (st.hasMoreTokens()) {
        							md.setText(st.nextToken());
        							if (st.hasMoreTokens()) {
        								md.setLattitude(parseDouble(st.nextToken()));
        								if (st.hasMoreTokens())
        									md.setLongitude(parseDouble(st.nextToken()));
        							}
        						}
        					}
        				}
        			}
        	}
        if (cust != null) {
        	ArrayList vv;
        	if (sm.managerData.get(md.getClientID()) != null) {
        			vv = (ArrayList) sm.managerData.get(md.getClientID());
        			vv.add(md);
        			sm.managerData.put(md.getClientID(), vv);
        	}
        	else {
        			vv = new ArrayList();
        			vv.add(md);
        			sm.managerData.put(md.getClientID(), vv);
        	}
        }
        sm.MANAGER_MODE = true;
        
        }
       
	}
	
	
	
	public void loadSuperVisorFillInfo() {
		File f = new File(sm.getDirIn() + "supvisfillhash.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.superVisorFill = (HashMap) ois.readObject();
    			ois.close();
    			 
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadDocNumVec() { 
		File f = new File(sm.getDirIn() + "docnumvec.vec");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.docNums = (Vector) ois.readObject();
    			ois.close();
    			 
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	} 
	}
	
	
	public void leaveToVec(Vector vec, int aa) {
		
	}

	public void loadPictureVec() {
		File f = new File(sm.getDirIn() + "pictvec.vec");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.pictVec = (HashMap) ois.readObject();
    			ois.close();
    	  
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadCommentsInfo() { 
		File f = new File(sm.getDirIn() + "comments.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.comHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.comHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					cust.setComment((String) sm.comHash.get(custID));
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	
    	
	}
	
	
	 
	public void loadShipModememInfo() {
		File f = new File(sm.getDirIn() + "shipmodemem.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.shipModeHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.shipModeHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					String mode = (String) sm.shipModeHash.get(custID);
    					cust.setShipmode(mode);
    					System.out.println(cust.getName()+" "+mode);
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	
    
	}
	
	 
	
	public void loadDelDaysInfo() {
		
		File f = new File(sm.getDirIn() + "deldays.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.deldaysHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.deldaysHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					cust.setShipDate((Date) sm.deldaysHash.get(custID));
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    		 
    			e.printStackTrace();
    		}
    	}
    	
    	
    
	}
	
	
	 
	
	public void loadPayDaysInfo() {
		File f = new File(sm.getDirIn() + "paydays.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.paydaysHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.paydaysHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					cust.setPaymTerm((Integer) sm.paydaysHash.get(custID));
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    		 
    			e.printStackTrace();
    		}
    	}
    	
    	
    
	}
	
	
	 
	public void loadCustPictsInfo() {
		File f = new File(sm.getDirIn() + "custpicts.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.custpictHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.custpictHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					cust.photoname = (String) sm.custpictHash.get(custID);
    				}
    			}
    			
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadPhotoData() {
		File f = new File(sm.getDirIn() + "photodata.vec");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.photoDataVec = (HashMap) ois.readObject();
    			ois.close();
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}	
    	}
	}
	
	
	
	 
	public void loadCustSignaInfo() {
		File f = new File(sm.getDirIn() + "custsignas.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.custsignHash = (HashMap) ois.readObject();
    			ois.close();
    			
    			Iterator enumer = sm.custsignHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					cust.signaturePict = (String) sm.custsignHash.get(custID);
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadDelayInfo() {
		File f = new File(sm.getDirIn() + "delays.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.delaysRunning = (HashMap) ois.readObject();
    			Iterator enumer = sm.delaysRunning.keySet().iterator();
				while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer customer = (Customer)sm.kliendid.get(custID);
    					Calendar.getInstance();
    					Date dd = new Date (Long.parseLong((String) sm.delaysRunning.get(custID)));
    					// delays that have run out are reported to the view handler
    		    		if(dd.before(new Date())) {
    		    			Message m = new Message();
    		    			m.what = 371;
    		    			Bundle bb = new Bundle();
    		    			bb.putString("1", custID);
    		    			m.setData(bb);
    		    			sm.myViewUpdateHandler.sendMessage(m);
    		    			
    		    		}
    				}
    			}
    			ois.close();
		        
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}	
    	}
	}
  
  
  void loadEdiUpdateInfo(){
    File f = new File(sm.getDirIn()+"ediupdate.obj");
    if (f.exists()) {
      try {
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
        // A read or cast failure is printed, and the previous map stays in place.
        sm.ediHash = (HashMap)ois.readObject();
        ois.close();
      } catch (Exception e){
        e.printStackTrace();
      }
    }
  }
  
  
  void loadReferenceInfo(){
    File f = new File(sm.getDirIn()+"reference.obj");
    if (f.exists()) {
      try {
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
        sm.refHash = (HashMap)ois.readObject();
        ois.close();
        // This needs the customers already loaded. Reference texts for unknown customer ids are
        // ignored.
        Iterator enumer = sm.refHash.keySet().iterator();
        while (enumer.hasNext()){
          String custID = (String)enumer.next();
          if (sm.kliendid.get(custID) != null){
            Customer cust = (Customer)sm.kliendid.get(custID);
            cust.setReferenceInfo((String)sm.refHash.get(custID));
          }
        }
      } catch (Exception e){
        e.printStackTrace();
      }
    }
  }
    
  /*
   * Loads stock locations and batches of products, and the static
   * locations of each warehouse
   */
  public void loadStockLoctions() throws IOException {
    File f = new File(sm.getDirIn()+"stocklocations.txt");
    // A file stamped later than the device clock points to a wrong system time. The status is
    // shown and waitForExit is called with 5000.
    if (f.lastModified() > Calendar.getInstance().getTime().getTime()){
      sm.setStatus(sm.getStringR(R.string.checktime));
      sm.waitForExit(5000);
    }
    if (f.exists()) {
      FileReader fr = new FileReader(f);
      BufferedReader br = new BufferedReader(fr);
      // The location map is rebuilt on every call, while wareStatic below is kept and appended to,
      // so repeated loads add duplicate locations.
      sm.locationProducts = new HashMap();
      while (true) {
        String line = br.readLine();
        // End of file is recognised only after decoding, so deCode must hand back null for a null
        // line.
        line = Utils.deCode(line);
        if (line == null) {
          br.close();
          fr.close();
          break;
        }
        StringTokenizer st = new StringTokenizer(line, ";" );
        if (st.hasMoreElements() == false) {
          continue;
        }
        String prodID = st.nextToken().trim();
        
        // Only products present in the product list are used
        Product prod = sm.getTooted().get(prodID);
        if (prod==null){
          continue;
        }
        
        Toode tt = new Toode(prodID);
        // Fields after the product id are quantity, location, batch and warehouse, then an
        // optional flag (only "1" sets bl) and an optional ssid. StringTokenizer merges empty
        // fields, so "P1;;L1" yields only "P1" and "L1" and every later field shifts.
        while (st.hasMoreElements() == true) {
          String tok = st.nextToken();
          // A non-numeric quantity throws NumberFormatException, which is not caught here and
          // aborts the whole load.
          tt.ko = Double.valueOf(tok).doubleValue();
          tt.loc    = st.nextToken();
          tt.partii = st.nextToken();
          tt.ware = st.nextToken();
          if (st.hasMoreTokens()) {
            tt.bl = st.nextToken().equals("1");
          }
          if (st.hasMoreTokens()) {
            tt.ssid = st.nextToken();
          }
        }
        prod.addStockLocPartii(tt);
        // Create location products list
        if (tt.loc.toString().trim().length() > 0){
          Vector vec = (Vector)sm.locationProducts.get(tt.loc);
          if (vec == null){
            vec = new Vector();
          }
          CharSequence partii = tt.partii;
          if (partii == null || partii.toString().trim().length() == 0){
            partii = "";
          }
          // Entries are "productId|batch", with an empty batch giving for example "P7|". The same
          // pair can appear more than once.
          vec.addElement(prodID+"|"+partii);
          sm.locationProducts.put(tt.loc,vec);
        }
      }
    }
    File f1 = new File(sm.getDirIn()+"warestatic.txt");
    if (f1.exists()) {
      if (sm.wareStatic == null){
        sm.wareStatic = new HashMap();
      }
      FileReader fr = new FileReader(f1);
      BufferedReader br = new BufferedReader(fr);
      while (true){
        String line = br.readLine();
        line = Utils.deCode(line);
        // At end of file the configured move-in location is appended to its warehouse. This
        // happens on every call, even if it is already listed.
        if (line == null) {
          /*
           * Adds the configured location to the configured warehouse;
           * nothing is added unless both parameters are defined
           */
          if (sm.mjProps.getProperty("ware.move.inlocation") != null
          && sm.mjProps.getProperty("ware.move.inware") != null){
            Vector vec = (Vector)sm.wareStatic.get(sm.mjProps.getProperty("ware.move.inware"));
            if (vec == null){
              vec = new Vector();
            }
            vec.addElement(sm.mjProps.getProperty("ware.move.inlocation"));
            sm.wareStatic.put(sm.mjProps.getProperty("ware.move.inware"),vec);
          }
          br.close();
          fr.close();
          break;
        }
        StringTokenizer st = new StringTokenizer(line, ";" );
        if (st.hasMoreElements() == false) {
          continue;
        }
        String wareID = st.nextToken();
        // Every non-empty line must hold both warehouse and location, otherwise nextToken throws
        // NoSuchElementException.
        String location = st.nextToken();
        Vector vec = (Vector)sm.wareStatic.get(wareID);
        if (vec == null){
          vec = new Vector();
        }
        vec.addElement(location);
        sm.wareStatic.put(wareID,vec);
      }
    }
  }
  
  
  // deposit.txt
  public void loadDeposits() throws IOException {
    File f = new File(sm.getDirIn()+"deposit.txt");
    if (f.exists()) {
      sm.depositPrices = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            // Lines with only an id are ignored. For duplicate ids, the last price wins, and it is
            // kept as text.
            sm.depositPrices.put(id,st.nextToken());
          }
        }
      }
      is.close();
      br.close();
    }
  }
  
  /*
   * Alternate person (for customer)
   */
  public void loadAlternativePerson() throws IOException {
    File f = new File(sm.getDirIn()+"alterperson.txt");
    if (f.exists()) {
      sm.alterperson = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        String id = null;
        String name = null;
        String email = null;
        if (st.hasMoreTokens()) {
          id = st.nextToken();
          if (st.hasMoreTokens()) {
            name = st.nextToken();
            if (st.hasMoreTokens()) {
              email = st.nextToken();
            }
            // A person needs at least an id and a name. The email may stay null. A later line with
            // the same id replaces the earlier one.
            Agent person = new Agent(id,name);
            person.setEmail(email);
            sm.alterperson.put(id,person);
          }
        }
      }
      is.close();
      br.close();
    }
  }

  
  /* 
   * Form choices
   * formsdata.txt
   */
  public void loadFormData() throws IOException {
    File f = new File(sm.getDirIn()+"formsdata.txt");
    if (f.exists()) {
      sm.formsHashData = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      // The first line is a header and is skipped.
      br.readLine();
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String id = null;
        String name = null;
        String type = null;
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          id = st.nextToken();
        }
        if (st.hasMoreTokens()) {
          type = st.nextToken();
        }
        if (st.hasMoreTokens()) {
          name = st.nextToken();
        }
        // Names are grouped per id and per type, with types kept in sorted order. Repeated type
        // lines join with a newline, so "F1;A;x" followed by "F1;A;y" gives A = "x\ny".
        if (sm.formsHashData.get(id )!=null){
          TreeMap typeForms = (TreeMap)sm.formsHashData.get(id );
          if (typeForms.get(type)!=null){
            String asi = (String)typeForms.get(type);
            typeForms.put (type,asi+"\n"+name);
          } else {
            typeForms.put (type,name);
          }
          sm.formsHashData.put(id,typeForms);
        } else if (type != null && name != null){
          TreeMap typeForms = new TreeMap();
          typeForms.put(type,name);
          sm.formsHashData.put(id,typeForms);
        }
      }
    }
  }

  
  /* 
   * Form input elements
   * forms.txt
   */
  public void loadForms() throws IOException {
    File f = new File(sm.getDirIn()+"forms.txt");
    if (f.exists()) {
      // hasForms becomes true whenever the file exists, even if it holds no elements.
      sm.hasForms = true;
      sm.formsHash = new HashMap();
      HashMap cho = null;
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      // The first line is a header and is skipped.
      br.readLine();
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String id   = null;
        String name = null;
        String type = null;
        String chid = null;
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          id = st.nextToken();
          if (id.equals("CH")){
            if (st.hasMoreTokens()) {
              String code = st.nextToken();
              // A CH line with a code but no name throws NoSuchElementException.
              String chname = st.nextToken();
              if (cho == null){
                cho = new HashMap();
              }
              if (cho.get(code) != null){
                Vector reso = (Vector)cho.get(code);
                reso.add(chname);
                cho.put(code,reso);
              } else {
                Vector reso = new Vector();
                reso.add(chname);
                cho.put(code,reso);
              }
            }
          } else {
            if (st.hasMoreTokens()) {
              name = st.nextToken();
              if (st.hasMoreTokens()) {
                type = st.nextToken();
              }
              if (st.hasMoreTokens()) {
                chid = st.nextToken();
              }
              FormElement fe = new FormElement(id,id,name,name,type);
              if (chid != null){
                fe.setChoid(chid);
              }
              if (sm.formsHash.get(id )!=null){
                Vector vv = (Vector)sm.formsHash.get(id );
                vv.add(fe);
                sm.formsHash.put(id,vv);
              } else {
                Vector vv = new Vector();
                vv.add(fe);
                sm.formsHash.put(id,vv);
              }
            }
          }
        }
      }
      is.close();
      br.close();
      // Choices are attached only after the whole file has been read, so CH lines may come before
      // or after the elements that refer to them. Elements with the same choice id share one
      // Vector.
      if (sm.formsHash != null && sm.formsHash.size() > 0 && cho !=null){
        Iterator enume = sm.formsHash.values().iterator();
        while (enume.hasNext()){
          Vector vv = (Vector)enume.next();
          for (int i = 0;i<vv.size();i++){
            FormElement fe = (FormElement)vv.elementAt(i);
            if (fe.getChoid() != null && cho.get(fe.getChoid()) !=null){
              fe.setChoices((Vector)cho.get(fe.getChoid()));
            }
          }
        }
      }
    }
  }
  
  /*
   * Dealer mail addresses
   */
  public HashMap loadDealerMail() throws IOException {
    // Returns null when the file does not exist.
    HashMap result = null;
    File f = new File(sm.getDirIn()+"dealermail.txt");
    if (f.exists()) {
      result = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            String name = st.nextToken();
            result.put(id,name);
          }
        }
      }
      is.close();
      br.close();
      return result;
    }
    return result;
  }
  
  /* 
   * Must be products
   * mustbe.txt
   */
  public void loadCustProdNR(HashMap kliendid) throws IOException {
    File f = new File(sm.getDirIn()+"mustbe.txt");
    if (f.exists()) {
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String id = null;
        String mustBeAssort = null;
        StringTokenizer st = new StringTokenizer(line, ";");
        if (st.hasMoreTokens()) {
          id = st.nextToken();
          if (st.hasMoreTokens()) {
            // The second field is skipped. The third must be an integer. A bad value is printed
            // and that line is skipped.
            st.nextToken();
            if (st.hasMoreTokens()) {
              mustBeAssort = st.nextToken();
              Customer cust = (Customer)kliendid.get(id);
              if (cust != null && mustBeAssort != null && mustBeAssort.trim().length() > 0){
                try {
                  cust.setMustBeAssort(Integer.parseInt(mustBeAssort));
                } catch (Exception e){
                  e.printStackTrace();
                }
              }
            }
          }
        }
      }
      is.close();
      br.close();
    }
  }
  
  
  public void loadProdAdActions(String ag, boolean reset) throws IOException {
    // Reset clears the actions of every product before reading, so the file replaces all earlier
    // actions.
    if (reset == true) {
      Iterator enume = sm.tooted.keySet().iterator();
      while (enume.hasNext()) {
        String id = (String)enume.next();
        sm.tooted.get(id).resetProdActions();
      }
    }
    // With an agent given, the file is read from that agent's subdirectory.
    String s = ag == null ? "" : ag+"/";
    File f = new File(sm.getDirIn()+s+"prodactions.txt");
    if (f.exists()) {
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        // Lines of 20 characters or less are ignored. Longer lines must have at least four fields,
        // or the index throws and ends the load.
        if (line.length() > 20) {
          // split drops trailing empty fields, so those optional values fall back to their
          // defaults through the caught exceptions below.
          String tokens[] = line.split(";");
          String id = tokens[0];
          String actcode = tokens [1];
          String actname = tokens [2];
          String  hind = tokens[3];
          Product prod = null;
          if (sm.getTooted() !=null) {
            prod = sm.getTooted().get(id);
          }
          String actgrupp = null;
          try {
            actgrupp = tokens[4];
          } catch (Exception e) {
          }
          double actamount = -1;
          try {
            actamount = Double.valueOf(tokens[5]).doubleValue();
          } catch (Exception e) {
          }
          double bonamount = -1;
          try {
            bonamount = Double.valueOf(tokens[6]).doubleValue();
          } catch (Exception e) {            
          }
          Long end = null;
          try {
            end = Long.parseLong(tokens[7]);
          } catch (Exception e) {
          }
          double disc = -1;
          try {
            disc = Double.valueOf(tokens[8]).doubleValue();
          } catch (Exception e) {
          }
          String custid = null;
          try {
            custid = tokens[9];
          } catch (Exception e) {
          }          
          String ware = null;
          try {
            ware = tokens[10];
          } catch (Exception e) {
          }
          
          
          // An action is built only for a known product that has a price, a positive discount, or
          // both an amount and a bonus amount. Missing optional fields keep -1 or null.
          if (prod != null &&  ((hind !=null && hind.trim().length() > 0) || disc > 0 || (actamount != -1 && bonamount != -1))) {
            try {
              ActionLine al = new ActionLine();
              if (custid != null && custid.trim().length() > 0){
                al.custid = custid;
                prod.hasCustAction = true;
              }
              al.setId(actcode);
              al.setName(actname);
              // An empty price makes parsing throw. The exception is printed and the action is
              // dropped, even when a discount is given.
              al.setPrice(Double.valueOf(hind).doubleValue());
              if (end != null) {
                al.setEnd(end.longValue());
              }
              String lisa = " ";
              if (disc > 0) {
                al.discount = disc;
                lisa  = "D ";
              }
              al.setAmount(actamount);
              al.bonusamount = bonamount;
              if (bonamount > 0) {
                lisa  = "B ";
              }
              if (ware != null && ware.trim().length() > 0) {
                al.dealer = ware;
              }
              if (actgrupp != null && actgrupp.trim().length() > 0){
                al.setActGroup(actgrupp);
                prod.hasCustAction = true;
              }
              // Only general actions (no group and no customer) mark the product name. The
              // startsWith check stops a reload from adding the prefix twice. For example, "Milk"
              // with a discount becomes "ActD Milk", and a bonus takes precedence and gives "ActB
              // Milk".
              if ( prod != null && prod.getName().startsWith("Act") == false
                            && ((actgrupp == null || actgrupp.trim().length() ==0)
                              && (custid == null || custid.trim().length() ==0))){
                prod.setName("Act"+lisa+prod.getName());
              }
              boolean goes = true;
              // Actions that contains() reports as already present are not added again.
              if (prod != null && prod.getProdActions() != null && prod.getProdActions().contains(al)){
                goes = false;
              }
              if (prod != null && al.custid != null){
                // Customer-specific actions for customers that are not loaded are dropped.
                if (sm.kliendid.get(al.custid) == null){
                  goes = false;
                }
              }
              if (goes){
                prod.addProdAction(al);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
      is.close();
      br.close();
    }
  }
  
  
  // For files over 200000 bytes only the customer ids are remembered,
  // except for the requested customer or in call center mode
  public void loadLastThree  (String customer,String agent) throws IOException {
    String ag = "";
    if (agent != null){
      ag = agent+"/";
    }
    File f = new File(sm.getDirIn()+ag+"lastthree.txt");
    // The customer value "fake" skips the file entirely, the same as when it is absent.
    if (f.exists() && (customer == null || (customer != null && customer.equals("fake") == false))) {
      sm.showLastThree = true;
      InputStream is = new FileInputStream(f);
      // Unlike the other loaders, this file is read with the configured encoding and not the
      // platform default.
      BufferedReader br = new BufferedReader(new InputStreamReader(is, sm.encoding));
      boolean finish = false;
      
      int cou = 0;
      int cou2 = 0;
      if (sm.lastThreeCusts == null){
        sm.lastThreeCusts = new HashSet();
      }
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String date = null;
        String doknr = null;
        String[] tokens = line.split(";");
        if (tokens.length > 0) {
          String id = tokens[0];
          Customer cust = (Customer)sm.kliendid.get(id);
          // For files over 200000 bytes, with no customer requested and call center mode off, a
          // row only records its customer id and is not parsed further.
          if (customer == null && cust != null 
            && (f.length() > 200000)
            && sm.isCallCenterMode() == false){
            if (sm.lastThreeCusts.contains(id) == false){
              sm.lastThreeCusts.add(id);
              cou++;
              if (cou == 100){
                cou2++;
                cou = 0;
              }
            }
            continue;
          } else if (sm.lastThreeCusts.contains(id) == false){
            sm.lastThreeCusts.add(id);
          }
          String prodid = tokens[1];
          try {
            double amount = Double.valueOf(tokens[2]).doubleValue();
            try {
              date = tokens[3];
            } catch (Exception e) {
            }
            try {
              doknr = tokens[4];
            } catch (Exception e) {
            }
            double hind = 0;
            try {
              hind = Double.valueOf(tokens[5]).doubleValue();
            } catch (Exception e) {
            }
            String color = " ";
            try {
              color = tokens[6];
            } catch (Exception e) {
            }
            double tag = 0;
            try {
              tag = Double.valueOf(tokens[7]).doubleValue();
            } catch (Exception e) {
            }
            
            // Rows are stored for every known customer only when the file is small or call center
            // mode is on.
            if (cust != null && (f.length() < 200000 || sm.isCallCenterMode())) {
               cust.addLastThree(new CustProd(id,prodid,amount,0,tag,date,hind,0.0,0.0,color,0,doknr,0.0,null));
            }
            // Once the requested customer's rows have been stored, the first row of any other
            // customer ends the load, so each customer's rows must be consecutive in the file.
            if (finish == true && id.equals(customer) == false){
              return;
            }
            
            // For a large file, only rows of the requested customer are stored. After the first
            // one, finish is set so the loop can stop early.
            if (cust != null && (f.length() > 200000) && cust.getID().equals(customer) && sm.isCallCenterMode() == false){
              cust.addLastThree(new CustProd(id,prodid,amount,0,tag,date,hind,0.0,0.0,color,0,doknr,0.0,null));
              finish = true;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          cou++;
          if (cou == 1000){
            cou2++;
            cou = 0;
          }
        }
      }
      is.close();
      br.close();
      sm.showLastThree = true;
    }
  }  
  
  
  /*
   * Load page texts
   */
  public HashMap loadtexts(String path) throws IOException {
    HashMap result = null;
    File f = new File(sm.getDirIn()+"texts.txt");
    // A given path replaces the input directory and is concatenated as is, so it must end with a
    // separator.
    if (path != null){
      f = new File(path+"texts.txt");
    }
    if (f.exists()) {
      result = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            String name = st.nextToken();
            // Each id collects all its texts in file order.
            if (result.get(id) == null){
              Vector vv = new Vector();
              vv.add(name);
              result.put(id,vv);
            } else {
              Vector vv = (Vector)result.get(id);
              vv.add(name);
              result.put(id,vv);
            }
          }
        }
      }
      is.close();
      br.close();
      return result;
    }
    return result;
  }
   
  /*
   * Load companies
   * company.txt
   */
  public HashMap loadCompanies() throws IOException {
    // Stays null when the file is absent. The print then throws inside the empty catch, and null
    // is returned.
    HashMap result = null;
    File f = new File(sm.getDirIn()+"company.txt");
    if (f.exists()) {
      result = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String path = null;
        String managercode = null;
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            String name = st.nextToken();
            if (st.hasMoreTokens()){
              path = st.nextToken();
            }
            if (st.hasMoreTokens()){
              managercode = st.nextToken();
            }
            Company comp = new Company(id,name,null);
            comp.paths = path;
            comp.manager = managercode;
            result.put(id,comp);
          }
        }
      }
      is.close();
      br.close();
    }
    try {
      System.out.println("Companies " + result.toString());
    } catch (Exception e){}
    
    return result;
  }
    
  /*
   * Customer groups
   * shops.txt
   */
  public HashMap loadCustGroups() throws IOException {
    HashMap result = null;
    File f = new File(sm.getDirIn()+"shops.txt");
    if (f.exists()) {
      result = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            String name = st.nextToken();
            // Lines with only an id are ignored. For duplicate ids, the last name wins.
            result.put(id,name);
          }
        }
      }
      is.close();
      br.close();
      return result;
    }
    return result;
  }  
	
	
	/**
	 * Returns null when deniedmove.txt does not exist, and an empty Vector when it has no usable
	 * lines. Each entry is "id|name"; lines without a name field are skipped.
	 */
	public Vector loadDeniedMoves() throws IOException{
		Vector data = null;
		File f = new File(sm.getDirIn() + "deniedmove.txt");
		if (f.exists()){
			data = new Vector();
			InputStreamReader is = new FileReader(f);
			BufferedReader br = new BufferedReader(is);
			String line;
			// The loop ends only when the decoded line is null.
			while((line = Utils.deCode(br.readLine()))!= null){	
				StringTokenizer st = new StringTokenizer(line, ";" );
				if (st.hasMoreTokens()){
					// kood
					String id = st.nextToken();
					if (st.hasMoreTokens()) {
						// nimi
						String name = st.nextToken();
						data.addElement(id +"|"+name);	
					}
				}
			}
			is.close();
			br.close();
		}
		return data;
	}
	
	// lubatud kolide nimekiri
	public Vector loadAllowedMoves() throws IOException{
		// Returns null when allowedmove.txt does not exist. Each decoded line is kept whole as one
		// id, duplicates included.
		Vector data = null;
		File f = new File(sm.getDirIn() + "allowedmove.txt");
		if (f.exists()){
			data = new Vector();
			InputStreamReader is = new FileReader(f);
			BufferedReader br = new BufferedReader(is);
			String line;
			while((line = Utils.deCode(br.readLine()))!= null){
				String id = line;
				data.addElement(id);	
			}
			is.close();
			br.close();
		}
		return data;
	}
	
	// max allowed discounts per id and product group
	public HashMap loadMaxDiscounts() throws IOException{
		// Returns null when the file does not exist. Maps id to a map from product group to the
		// raw max discount string, which is null when the third field is absent. A later line with
		// the same id and group replaces the earlier value. Lines with only an id are skipped.
		HashMap data = null;
		String dirInSup = sm.dirIn;
		// In supervisor mode the file is read from the first agent's subfolder under dirIn.
		if (sm.SUPERVISOR_MODE && sm.agentvec != null){
			String agen = ((Agent)sm.agentvec.get(0)).getId();
			dirInSup = sm.dirIn + agen + "/";
		}
		File f = new File(dirInSup + "maxdiscounts.txt");
		
		if (f.exists()){
			data = new HashMap();
			InputStreamReader is = new FileReader(f);
			BufferedReader br = new BufferedReader(is);
			String line;
			while((line = Utils.deCode(br.readLine()))!= null){
	
				StringTokenizer st = new StringTokenizer(line, ";");
				if (st.hasMoreTokens()){
					String maxdisc = null;
					String id = st.nextToken();
					Toode tt = new Toode(id);
					if (st.hasMoreTokens()) {
						String prgrupp = st.nextToken();
						tt.info = prgrupp;
						if (st.hasMoreTokens()) {
							maxdisc = st.nextToken();
							try {
								tt.ko = Double.parseDouble(maxdisc);
							} catch (Exception e){}
						}
						
						HashMap groupMaxDisc = (HashMap)data.get(id);
						
						if (groupMaxDisc == null) groupMaxDisc = new HashMap();
						
						groupMaxDisc.put(prgrupp, maxdisc);
						
						data.put(id, groupMaxDisc);
					
					} 
				}
			}
			is.close();
			br.close();
		}
		return data;
	}
	
	/**
	 * Reads contracts.json from tempdir and attaches each current MESSAGE contract to matching
	 * customers or to the general message list. Then it downloads the contracts' files into
	 * appDir/docs.
	 */
	@SuppressWarnings("unchecked")
	public void loadWebMessages(){
		
		Vector files = new Vector();
		JSONParser parser=new JSONParser();
		
		boolean settingStatus = Utils.getSettingStatus("showallmessagesgen", sm);
	    
	    try {
	    	boolean showAllMessasGen = settingStatus;
			
			
				org.json.simple.JSONArray conList = (org.json.simple.JSONArray) parser.parse(new FileReader(
						sm.tempdir+"contracts.json" ));
		
				TreeMap typs = Utils.getCustDims( sm ,"type");
				TreeMap typsch = Utils.getCustDims( sm , "chain");
					
				for (Iterator iterat = conList.iterator(); iterat.hasNext();) {
					
					// Stays true only when the contract has none of customers, types or chains; it
					// then counts as a general message.
					boolean nolist = true;
					
				    JSONObject cob = (JSONObject)iterat.next();
				    
				    
				    Long id =(Long)cob.get("id");

				    Long start =(Long)cob.get("starts");
				    Long end = (Long)cob.get("ends");
				    Long created = (Long)cob.get("created");
				    
				    
				    String code = (String)cob.get("code");
				    String name = (String)cob.get("name");
				    String desc = (String)cob.get("description");
				    String contractType = (String)cob.get("contractType");
				  
				    
				    Calendar now = Calendar.getInstance();
				    
				    // teatud lubatud päevade arv enne, et näidata
					long weeks2 = 3600*24*1000*14;
				    
				   // This check comes before the MESSAGE filter, so a CUSTDOCS contract sets the
				   // flag even though it is skipped afterwards.
				   if (contractType.equals("CUSTDOCS")){
					   sm.hasCustDoc = true;
				   }
				  
				   // ainult MESSAGE tüüpi kontraktid,
				   // kontrakt peab olema lahti
				   if (!contractType.equals("MESSAGE")
						   || !((start != null && end != null && start < Calendar.getInstance().getTimeInMillis()
								&& end > Calendar.getInstance().getTimeInMillis()) 
							   ||( start == null && end == null && created - weeks2 < now.getTimeInMillis()))){
					   continue;
				   }
				
					Vector<WebPhotoInfo> filescamp = new Vector<WebPhotoInfo>();
					try {
						org.json.simple.JSONArray fileList =(org.json.simple.JSONArray)cob.get("files");
						
						if (fileList != null ){
							for (Iterator iteratl = fileList.iterator(); iteratl.hasNext();) {
								JSONObject fline = (JSONObject)iteratl.next();
								WebPhotoInfo wi = parsePhoto(fline);
								filescamp.add(wi);
								// files collects the photos of every accepted contract for the
								// download step; filescamp holds only this contract's photos.
								files.add(wi);
							}
						}
					} catch (Exception e){
					}
					
					
					CampaignInfo camp = new CampaignInfo(id.toString());
					camp.code = code;
					camp.name = name;
					camp.start = start;
					camp.end = end;
					camp.desc = desc;
					
					camp.type = contractType;
					
					if (files.size() > 0) camp.fileNames = filescamp;
					 
					try {
						String schedule = (String)cob.get("schedule");
						if (schedule != null) camp.schedule = schedule;
						
					} catch (Exception e){
						e.printStackTrace();
					}
			
					
					org.json.simple.JSONArray  typeList =(org.json.simple.JSONArray)cob.get("types");
							
					org.json.simple.JSONArray chainList =(org.json.simple.JSONArray)cob.get("chains");
					
					
					org.json.simple.JSONArray prodList =(org.json.simple.JSONArray)cob.get("contractLines");
				
					if (prodList != null ){
						for (Iterator iteratl = prodList.iterator(); iteratl.hasNext();) {
							JSONObject line = (JSONObject)iteratl.next();
							JSONObject prod = (JSONObject)line.get("product");
							if (prod != null){
								String prodID = (String)prod.get("code");
								String prdesc = (String)prod.get("description");
								String prodName = (String)prod.get("name");
								
								String additionalInfo = (String)line.get("additionalInfo");
							    
								String custItemCode = (String)line.get("custItemCode");
								
					   		    boolean difprice = false;
								// manage nullpointer at getting number from json
								double discount = 0;						    					   		    
					   		    try {  
					   		    	// json-simple returns a number as Double or Long depending on
					   		    	// whether the text had a fraction, so the Double cast is tried
					   		    	// first and a failure sets difprice to retry as Long. A
					   		    	// missing key fails both casts and leaves the value at 0.
					   		    	discount = (Double)line.get("discount");
				   		    		
				   		    	  }
					   		    catch (Exception e1) {
					   		    	difprice = true; 	
					   		    }
					   		    // if discount is of long type
					   		    try {
					   		    	if (difprice) {
					   		    		discount = (Long)line.get("discount");
				   		    		
					   		    	}
					   		    }
					   		    catch (Exception e1) {} 	
					   		    
					   		    
					   		    // difprice is reset so price gets its own Double-then-Long check;
					   		    // contractVolume gets the same after the reset below.
					   		    difprice = false;
					   		    double price = 0;						    					   		    
				   		    	try {  
				   		    		price = (Double)line.get("price");
				   		    	
				   		    	  }
				   		    	catch (Exception e1) {
				   		    		difprice = true; 
				   		    	}
				   		    	// if price is of long type
				   		    	try {
				   		    		if (difprice) {
				   		    			price = (Long)line.get("price");
			   		    		
				   		    		}
				   		    	}
				   		    	catch (Exception e1) {} 	
					   		     
				   		    	difprice = false;
				   		    double contractVolume = 0;						    					   		    
			   		    	try {  
			   		    		contractVolume = (Double)line.get("contractVolume");
			   		    	
			   		    	  }
			   		    	catch (Exception e1) {
			   		    		difprice = true; 
			   		    	}
			   		    	// if volume is of long type
			   		    	try {
			   		    		if (difprice) {
			   		    			contractVolume = (Long)line.get("contractVolume");
		   		    		
			   		    		}
			   		    	}
			   		    	catch (Exception e1) {} 	
				   		     
			   		    	
					   		    Boolean display = (Boolean)line.get("display");
					   		    Boolean pos = (Boolean)line.get("pos");
							
								CampaignLine tt = new CampaignLine(prodID);
								tt.desc = prdesc;
								tt.price = price;
								
								tt.custItemCode = custItemCode;
								tt.discount = discount;
								tt.licode = prodID;
								tt.pos = pos;
								tt.liname = prodName;
								tt.display = display;
								tt.additionalInfo = additionalInfo;
								tt.volume = contractVolume;
								
								if (camp.lines == null) camp.lines = new Vector();
								camp.lines.add(tt);
								
								 
							 }
						}
					}	

							  // Set once for every contract that passes the filter.
							  sm.setSelectSortment(true);   
						
							org.json.simple.JSONArray manaList =(org.json.simple.JSONArray)cob.get("managers");
							org.json.simple.JSONArray custList =(org.json.simple.JSONArray)cob.get("customers");
							
							
								
							   if (custList != null){
									nolist = false;
									
									for (Iterator iteratc = custList.iterator(); iteratc.hasNext();) {
										JSONObject cus = (JSONObject)iteratc.next();
										
										String custID =  (String)cus.get("code");
										
										Customer cc = (Customer)sm.getKliendid().get(custID);
										
										boolean goes = true;
						  				// With a managers list, the customer is linked only if the
						  				// current agent is one of those managers. A customer code
						  				// missing from getKliendid is ignored.
						  				if (manaList != null){
						  					goes = false;
						  					for (Iterator iteratd = manaList.iterator(); iteratd.hasNext();) {
						  						JSONObject man = (JSONObject)iteratd.next();
							  					String manaID = (String)man.get("code");
							  					
							  					if (sm.getAgent().equals(manaID)) goes = true;
						  					}
						  				}			
										if (cc != null && goes) { 
											// custid ends up holding the last matching customer;
											// cuids keeps them all in list order.
											camp.custid = custID;
											if (camp.cuids == null) camp.cuids = new Vector();
											camp.cuids.add(custID);
											
											if (sm.consoleMode) {
												cc.setType(code);
												cc.setSpecialPrices(true);
												 
											}
											
											if (cc.messInff == null) cc.messInff = new ArrayList();
											cc.messInff.add(camp);
											
											
											// messLines gets the product code of every line of the
											// campaign.
											if (camp.lines != null){
												if (cc.messLines == null) cc.messLines = new HashSet();
												for (int r = 0; r < camp.lines.size(); r++){
													CampaignLine tt =camp.lines.elementAt(r);
													cc.messLines.add(tt.licode);
												}
											 
											}
								
										}
									}
							   }		
									
						   if (typeList != null){
							nolist = false;
							// klid tüüpide järgi
							// k is customer id v is ArrayList tüüpidega
							
							for (Iterator iteratc = typeList.iterator(); iteratc.hasNext();) {
								JSONObject typex = (JSONObject)iteratc.next();
								String typeID =  (String)typex.get("code");
								
								for (Iterator itera = typs.keySet().iterator(); itera.hasNext();) {
						        	String cuID = ""+itera.next();
						        	ArrayList typ = (ArrayList)typs.get(cuID);
						        	Customer cc = (Customer)sm.getKliendid().get(cuID);
						        		if (cc != null) {
						  					
						  					// tüüp
						        			if (cc.category != null && cc.category.contains(typeID)){
						        				if (cc.messInff == null) cc.messInff = new ArrayList();
												cc.messInff.add(camp);
												
												if (camp.lines != null){
													if (cc.messLines == null) cc.messLines = new HashSet();
													for (int r = 0; r < camp.lines.size(); r++){
														CampaignLine tt =camp.lines.elementAt(r);
														cc.messLines.add(tt.licode);
													}							
												}
						        			} 
				
						        			
						        			else if (typ.contains(typeID)){
							  					if (cc.messInff == null) cc.messInff = new ArrayList();
												cc.messInff.add(camp);
												
												
												if (camp.lines != null){
													if (cc.messLines == null) cc.messLines = new HashSet();
													for (int r = 0; r < camp.lines.size(); r++){
														CampaignLine tt =camp.lines.elementAt(r);
														cc.messLines.add(tt.licode);
													}
												}
						        			} 
						        		} 		
								} 
							} 		
					   }
						   
					   if (chainList != null){
						nolist = false;
						// klid ketsid järgi
						// k is customer id v is ArrayList tüüpidega
						
							for (Iterator iteratc = chainList.iterator(); iteratc.hasNext();) {
								JSONObject chainJson = (JSONObject)iteratc.next();
								String chainID =  (String)chainJson.get("code");
								
								// using chain as type params
								if ("true".equals(sm.getProperties().getProperty("synccustchains"))){
										 
									Iterator itera = typsch.keySet().iterator();
									while (itera.hasNext()){
						        		String cuID = ""+itera.next();
						        		
						        		
						        		ArrayList typ = (ArrayList)typsch.get(cuID);
							        	Customer cc = (Customer)sm.getKliendid().get(cuID);
							        		
							        		if (cc != null && typ.contains(cc.getChain()) && typ.contains(chainID)){
			
							        			if (cc.messInff == null) cc.messInff = new ArrayList();
												cc.messInff.add(camp);
												if (camp.lines != null){
													if (cc.messLines == null) cc.messLines = new HashSet();
													for (int r = 0; r < camp.lines.size(); r++){
														CampaignLine tt =camp.lines.elementAt(r);
														cc.messLines.add(tt.licode);
													}							
												}
							        		}
									}
								}
							
								if (!"true".equals(sm.getProperties().getProperty("synccustchains"))){
									
					        		// koik kliendid, kelle kett klapib
									Iterator iterax = sm.getKliendid().keySet().iterator();
									while (iterax.hasNext()){
										
							        	Customer chainCust = (Customer)sm.getKliendid().get(iterax.next());
							        		if (chainCust.getChain() != null && chainCust.getChain().length() > 0 
							        				&& chainCust.getChain().equals(chainID)){
							        			if (chainCust.messInff == null) chainCust.messInff = new ArrayList();
												chainCust.messInff.add(camp);
												if (camp.lines != null){
													if (chainCust.messLines == null) chainCust.messLines = new HashSet();
													for (int r = 0; r < camp.lines.size(); r++){
														CampaignLine tt =camp.lines.elementAt(r);
														chainCust.messLines.add(tt.licode);
													}							
												}
							        			
							        		}
									}
									
					        		// salvestame consoleis koik
					        		if (sm.consoleMode){
									
										Iterator itera = typsch.keySet().iterator();
									while (itera.hasNext()){
						        		String cuID = ""+itera.next();
						        		
						        		
						        		ArrayList typ = (ArrayList)typsch.get(cuID);
							        	Customer cc = (Customer)sm.getKliendid().get(cuID);
							        		if (cc != null && typ.contains(chainID)){
							        			if (cc.messInff == null) cc.messInff = new ArrayList();
												cc.messInff.add(camp);
												if (camp.lines != null){
													if (cc.messLines == null) cc.messLines = new HashSet();
													for (int r = 0; r < camp.lines.size(); r++){
														CampaignLine tt =camp.lines.elementAt(r);
														cc.messLines.add(tt.licode);
													}							
												}
							        		}
									}
					        		}
								}
							}
					   }
						
							if (manaList != null){
								
								for (Iterator iteratd = manaList.iterator(); iteratd.hasNext();) {
									JSONObject man = (JSONObject)iteratd.next();
									String manaID = (String)man.get("code");
									if (sm.getAgent().equals(manaID)) {
										
										// INVENTORY campaigns go to every customer, but their
										// lines are not added to messLines.
										if ("INVENTORY".equals(camp.desc)){
											// koigile panna
											Iterator enumer = sm.kliendid.values().iterator();
											while (enumer.hasNext()) {
												Customer customer = (Customer)enumer.next();
												
												if (customer.messInff == null) customer.messInff = new ArrayList();
												customer.messInff.add(camp);
						        		
									 		}
										}
										
										else {
											
											if (nolist || showAllMessasGen){
												if (sm.genMessageInfo == null) sm.genMessageInfo = new ArrayList();
												// loadedCamp keeps ids across calls on this Loader,
												// and genMessageInfo is also checked by id, so a
												// campaign is added there at most once.
												if (!loadedCamp.contains(camp.id)) {
													Iterator itera = sm.genMessageInfo.iterator();
													boolean goes = true;
													while (itera.hasNext()){
														
														CampaignInfo camn = (CampaignInfo)itera.next();
														if (camn.id.equals(camp.id)) goes = false;
													}
				 									
													if (goes) {
							 							sm.genMessageInfo.add(camp);
								 					}
							 					
						 							loadedCamp.add(camp.id);
												} 								
											}	
										}
											
									}
								}
								
						}
						
							// üldised teated ilma managerita
							boolean show =  "true".equals(sm.mjProps.get("message.showatstart"));
							// Without a managers list, a general message is also listed when
							// message.showatstart is "true".
							if (nolist || show){
								if (manaList == null){
							 		
									if (sm.genMessageInfo == null) sm.genMessageInfo = new ArrayList();
										 					if (!loadedCamp.contains(camp.id)) {
										 						Iterator itera = sm.genMessageInfo.iterator();
										 						boolean goes = true;
										 						while (itera.hasNext()){
										 							
										 							CampaignInfo camn = (CampaignInfo)itera.next();
										 							if (camn.id.equals(camp.id)) goes = false;
										 						}
										 						
										 			System.out.println("load contracts for Mana  camp2 "  + goes +  " " + camp.name  + camp.desc + " " + manaList);
										 						if (goes) {
										 							sm.genMessageInfo.add(camp);
										 						}
										 						loadedCamp.add(camp.id);
										 					} 					
								}
					    	}
					    }
				}	catch (Exception e ) {}
				
				if (files.size() > 0){
					String PATHIM = sm.appDir+"/docs/";
					File dd = new File(PATHIM);
					if (!dd.exists()){ dd.mkdir();}
					sm.getNewServ();
					for (int i1 = 0; i1 < files.size(); i1++){
						WebPhotoInfo wi = (WebPhotoInfo)files.elementAt(i1);
						
					    try {
					    	String url =(String)wi.url;
						    // ID 7 and name "a.pdf" give "L_7_a.pdf".
						    String fname = "L_"+wi.ID + "_" +wi.name;			    
						    String fil = PATHIM+fname;
						    File v = new File(PATHIM , fname);
						    // Skip any file whose name would resolve outside docs, for example a
						    // name holding "../".
						    if (!v.getCanonicalPath().startsWith(dd.getCanonicalPath() + File.separator)) {
						    	continue;
						    }
						    // Download when the file is missing or its size check fails. The
						    // callback result is not used.
						    if (!new File(fil).exists() || !Utils.fileSizeOkonWebAndDisk(wi.fsize, fil, "004")){
						    	NetworkUtils.getFileandSave(url, v, sm, new NetworkUtils.Callback(){
				    				@Override
				    				public void onResult(Object result){
				    				Boolean b = (Boolean) result;
				    				}
				    			});
						    }
					   }catch (Exception e){ 
						    // A failed file sets the status, and the loop goes on with the next
						    // file.
						    sm.setStatus(R.string.missingcon);
						    e.printStackTrace();
					   }
				}
					
				} 
	}

	public void loadSuggForCust(Customer cust, String custesindusName) {
		// Default path is dirIn plus assortment.txt; a given custesindusName selects
		// dirIn/custesindusName/assortment.txt. A missing file leaves every map untouched.
		String assSugFN = sm.getDirIn() + "assortment.txt";
		if (custesindusName != null)
			assSugFN = sm.getDirIn() + custesindusName + "/" + "assortment.txt";
		File file = new File(assSugFN);
		if (file.exists()) {
			try {
				// Loads only while suggestedAssortments is null or empty; once filled, later calls
				// reuse it even when custesindusName names a different directory.
				if (!(sm.suggestedAssortments != null && sm.suggestedAssortments
						.size() != 0)) {

					FileReader assSugFR = new FileReader(assSugFN);
					BufferedReader assSugBR = new BufferedReader(assSugFR);
					String ass = null;
					// All four maps are replaced together before reading, so they always describe
					// the same file.
					sm.suggestedAssortments = new HashMap();
					sm.suggestedAssortmentStatuses = new HashMap();
					sm.suggestedAssortmentAbis = new HashMap();
					sm.suggestedAssortmentColors = new HashMap();
					// Reading ends only when Utils.deCode returns null for the line, normally at
					// end of file.
					for (; (ass = Utils.deCode(assSugBR.readLine())) != null;) {
						// Each row is code;type;group;product, then optional status, loc, abi and
						// ni. StringTokenizer merges consecutive separators, so an empty field
						// shifts the later fields left instead of yielding an empty token.
						StringTokenizer assSt = new StringTokenizer(ass, ";");
						// Rows with fewer than four tokens are skipped silently and do not set the
						// selection flag.
						if (assSt.hasMoreTokens()) {
							String assCod = assSt.nextToken();
							if (assSt.hasMoreTokens()) {
								String assTyp = assSt.nextToken();
								if (assSt.hasMoreTokens()) {
									String assGrp = assSt.nextToken();
									if (assSt.hasMoreTokens()) {
										String assPro = assSt.nextToken();
										String asssta = null;
										if (assSt.hasMoreTokens()) {
											try {
												asssta = assSt.nextToken();
											} catch (Exception e) {

											}
										}
										String assasortment = null;
										if (assSt.hasMoreTokens()) {
											try {
												assasortment = assSt
														.nextToken();
											} catch (Exception e) {

											}
										}
										String assabi = null;
										if (assSt.hasMoreTokens()) {
											try {
												assabi = assSt.nextToken();
											} catch (Exception e) {

											}
										}
										String assni = null;
										if (assSt.hasMoreTokens()) {
											try {
												assni = assSt.nextToken();
											} catch (Exception e) {

											}
										}

										// One Toode instance is shared by the code, type and group
										// lists, so changing it through one key shows under all of
										// them.
										Toode prRef = new Toode(assPro);
										if (assasortment != null
												&& assasortment.trim()
														.length() > 0) {
											prRef.loc = assasortment;
										}
										if (assabi != null
												&& assabi.trim().length() > 0) {
											prRef.ea = assabi;
										}
										if (assni != null
												&& assni.trim().length() > 0) {
											prRef.ni = assni;
										}
										// Code, type and group values share one key space in each
										// map. A type equal to some code merges into that code's
										// list and inner maps.
										if (assCod.trim().length() > 0) {
											// Kaardile kliendi key
											if (sm.suggestedAssortments
													.get(assCod) != null) {
												ArrayList al = (ArrayList) sm.suggestedAssortments
														.get(assCod);
												// The list keeps every row, so a product repeated
												// under a key appears more than once.
												al.add(prRef);

												sm.suggestedAssortments.put(
														assCod, al);
											} else {
												ArrayList al = new ArrayList();
												al.add(prRef);
												sm.suggestedAssortments.put(
														assCod, al);
											}
											// The inner maps are keyed by product, so a later row
											// for the same key and product overwrites the earlier
											// status.
											if (asssta != null
													&& asssta.trim().length() > 0) {
												if (sm.suggestedAssortmentStatuses
														.get(assCod) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentStatuses
															.get(assCod);
													al.put(assPro, asssta);

													sm.suggestedAssortmentStatuses
															.put(assCod, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, asssta);
													sm.suggestedAssortmentStatuses
															.put(assCod, al);
												}
											}
											if (assabi != null
													&& assabi.trim().length() > 0) {
												if (sm.suggestedAssortmentAbis
														.get(assCod) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentAbis
															.get(assCod);
													al.put(assPro, assabi);

													sm.suggestedAssortmentAbis
															.put(assCod, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assabi);
													sm.suggestedAssortmentAbis
															.put(assCod, al);
												}
											}

											if (assni != null
													&& assni.trim().length() > 0) {
												if (sm.suggestedAssortmentColors
														.get(assCod) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentColors
															.get(assCod);
													al.put(assPro, assni);

													sm.suggestedAssortmentColors
															.put(assCod, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assni);
													sm.suggestedAssortmentColors
															.put(assCod, al);
												}
											}
										}
										// A blank code does not stop the row from being indexed
										// under its type and group.
										if (assTyp.trim().length() > 0) {
											if (sm.suggestedAssortments
													.get(assTyp) != null) {
												ArrayList al = (ArrayList) sm.suggestedAssortments
														.get(assTyp);
												al.add(prRef);
												sm.suggestedAssortments.put(
														assTyp, al);
											} else {
												ArrayList al = new ArrayList();
												al.add(prRef);
												sm.suggestedAssortments.put(
														assTyp, al);
											}
											// Unlike the code branch, a blank status is still
											// stored here as long as the field is present.
											if (asssta != null) {
												if (sm.suggestedAssortmentStatuses
														.get(assTyp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentStatuses
															.get(assTyp);
													al.put(assPro, asssta);

													sm.suggestedAssortmentStatuses
															.put(assTyp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, asssta);
													sm.suggestedAssortmentStatuses
															.put(assTyp, al);
												}
											}
											if (assabi != null
													&& assabi.trim().length() > 0) {
												if (sm.suggestedAssortmentAbis
														.get(assTyp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentAbis
															.get(assTyp);
													al.put(assPro, assabi);

													sm.suggestedAssortmentAbis
															.put(assTyp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assabi);
													sm.suggestedAssortmentAbis
															.put(assTyp, al);
												}
											}
											if (assni != null
													&& assni.trim().length() > 0) {
												if (sm.suggestedAssortmentColors
														.get(assTyp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentColors
															.get(assTyp);
													al.put(assPro, assni);

													sm.suggestedAssortmentColors
															.put(assTyp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assni);
													sm.suggestedAssortmentColors
															.put(assTyp, al);
												}
											}
										}
										if (assGrp.trim().length() > 0) {
											if (sm.suggestedAssortments
													.get(assGrp) != null) {
												ArrayList al = (ArrayList) sm.suggestedAssortments
														.get(assGrp);
												al.add(prRef);
												sm.suggestedAssortments.put(
														assGrp, al);
											} else {
												ArrayList al = new ArrayList();
												al.add(prRef);
												sm.suggestedAssortments.put(
														assGrp, al);
											}
											if (asssta != null) {
												if (sm.suggestedAssortmentStatuses
														.get(assGrp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentStatuses
															.get(assGrp);
													al.put(assPro, asssta);

													sm.suggestedAssortmentStatuses
															.put(assGrp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, asssta);
													sm.suggestedAssortmentStatuses
															.put(assGrp, al);
												}
											}
											if (assabi != null
													&& assabi.trim().length() > 0) {
												if (sm.suggestedAssortmentAbis
														.get(assGrp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentAbis
															.get(assGrp);
													al.put(assPro, assabi);

													sm.suggestedAssortmentAbis
															.put(assGrp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assabi);
													sm.suggestedAssortmentAbis
															.put(assGrp, al);
												}
											}
											if (assni != null
													&& assni.trim().length() > 0) {
												if (sm.suggestedAssortmentColors
														.get(assGrp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentColors
															.get(assGrp);
													al.put(assPro, assni);

													sm.suggestedAssortmentColors
															.put(assGrp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assni);
													sm.suggestedAssortmentColors
															.put(assGrp, al);
												}
											}
										}
										// Set once per accepted row. If no row has four tokens,
										// the flag is left unchanged.
										sm.setSelectSortment(true);
									}
								}
							}
						}
					}
					assSugBR.close();
					assSugFR.close();
				}
			} catch (Exception ex) {
				// An exception mid-file leaves the maps partly filled. Because
				// suggestedAssortments is then non-empty, later calls do not retry the load.
				ex.printStackTrace();
			}
		}
	}

    /**
     * The source depends on settings. If the web.loadsugg property is "true" or the module runs in
     * console mode, contracts.json in the temp directory is read. Otherwise assortment.txt in the
     * input directory is read.
     */
    public void loadSuggestedSortment () throws IOException {

        if ("true".equals(sm.mjProps.get("web.loadsugg")) ||sm.consoleMode){

            // All four maps are replaced before parsing starts, so earlier data is dropped even if
            // parsing fails. This path fills only suggestedAssortments; the status, abi and colour
            // maps stay empty.
            sm.suggestedAssortments = new HashMap();
            sm.suggestedAssortmentStatuses = new HashMap();
            sm.suggestedAssortmentAbis = new HashMap();
            sm.suggestedAssortmentColors = new HashMap();

              TreeMap typs = Utils.getCustDims(sm,"type");
              TreeMap typsch = Utils.getCustDims(sm,"chain");


            JSONParser parser = new JSONParser();

            try {
                // Any exception while parsing or walking the contracts is caught at the end of
                // this block. Contracts handled before the failure keep their effect. Contracts
                // after it are not processed.
                org.json.simple.JSONArray conList = (org.json.simple.JSONArray) parser.parse(new FileReader(sm.tempdir+"contracts.json"));
                Iterator itc = conList.iterator();
                while (itc.hasNext()) {
                    JSONObject itcc = (JSONObject) itc.next();
                    Long id = (Long) itcc.get("id");
                    Long starts = (Long) itcc.get("starts");
                    Long ends = (Long) itcc.get("ends");
                    String code = (String) itcc.get("code");
                    String name = (String) itcc.get("name");
                    String suggAssort = (String) itcc.get("contractType");
                    // Only contracts with contractType SUGGESTED are used. One contract can match
                    // customers through four routes: direct customers, types, chains and levels.
                    // Each route that is present appends the contract lines to the list for this
                    // code again. So the same product can appear in the list more than once.
                    if (suggAssort.equals("SUGGESTED")) {
                        org.json.simple.JSONArray custList = (org.json.simple.JSONArray) itcc.get("customers");
                        if (custList!=null) {
                            Iterator icust = custList.iterator();
                            while (icust.hasNext()) {
                                JSONObject cust = (JSONObject) icust.next();
                                String custID = (String) cust.get("code");
                                // Customer codes not found in getKliendid() are skipped. When
                                // several contracts match one customer, the contract that comes
                                // later in the file sets the final suggAssortCode.
                                Customer customer = (Customer) sm.getKliendid().get(custID);
                                if (customer != null)
                                    customer.suggAssortCode = code;

                            }
                            // Product lists are keyed by the contract code, which is the same
                            // value written into suggAssortCode.
                            org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) itcc.get("contractLines");
                            Iterator ipro = prodList.iterator();
                            while (ipro.hasNext()) {
                                JSONObject prod = (JSONObject) ipro.next();
                                JSONObject producta = (JSONObject) prod.get("product");
                                String prodID = (String) producta.get("code");
                                String prodName = (String) producta.get("name");
                                Toode Product = new Toode(prodID);
                                if (sm.suggestedAssortments.get(code) != null) {
                                    ArrayList asl = (ArrayList) sm.suggestedAssortments.get(code);
                                    asl.add(Product);
                                    sm.suggestedAssortments.put(code, asl);
                                } else {
                                    ArrayList asl = new ArrayList();
                                    asl.add(Product);
                                    sm.suggestedAssortments.put(code, asl);
                                }
                            }
                            sm.setSelectSortment(true);
                        }
                        org.json.simple.JSONArray typeList = (org.json.simple.JSONArray)  itcc.get("types");
                        if (typeList!=null) {
                            Iterator ityp = typeList.iterator();
                            while (ityp.hasNext()) {
                                JSONObject cat = (JSONObject) ityp.next();
                                String categoryID = (String) cat.get("code");
                                 // Each customer id from the type dimension is tested against the
                                 // contract type. The customer's own category is checked first.
                                 // The dimension list is checked only when the category is null or
                                 // does not contain the type code.
                                 Iterator itera = typs.keySet().iterator();
                                while (itera.hasNext()) {
                                    String cuID = "" + itera.next();
                                    ArrayList typ = (ArrayList) typs.get(cuID);
                                    Customer customer = (Customer) sm.getKliendid().get(cuID);
                                    if (customer != null) {
                                        if (customer.category!=null&&customer.category.contains(categoryID)) {
                                            customer.suggAssortCode = code;
                                        }
                                        else
                                        if (typ.contains(categoryID) ) {
                                            customer.suggAssortCode = code;
                                        }
                                    }
                                }
                            }

                            org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) itcc.get("contractLines");
                            Iterator ipro = prodList.iterator();
                            while (ipro.hasNext()) {
                                JSONObject prod = (JSONObject) ipro.next();
                                JSONObject producta = (JSONObject) prod.get("product");
                                String prodID = (String) producta.get("code");
                                String prodName = (String) producta.get("name");
                                Toode Product = new Toode(prodID);
                                if (sm.suggestedAssortments.get(code) != null) {
                                    ArrayList asl = (ArrayList) sm.suggestedAssortments.get(code);
                                    asl.add(Product);
                                    sm.suggestedAssortments.put(code, asl);
                                } else {
                                    ArrayList asl = new ArrayList();
                                    asl.add(Product);
                                    sm.suggestedAssortments.put(code, asl);
                                }
                            }
                            sm.setSelectSortment(true);
                        }
                        org.json.simple.JSONArray chainList = (org.json.simple.JSONArray)  itcc.get("chains");
                        if (chainList!=null) {
                            Iterator itch = chainList.iterator();
                            while (itch.hasNext()) {
                                JSONObject chain = (JSONObject) itch.next();
                                String chainID = (String) chain.get("code");
                                // With synccustchains set to "true", a customer matches only if
                                // its chain-dimension list contains both its own chain and the
                                // contract chain. In that case the contract lines are appended
                                // once for every chain entry.
                                if ("true".equals(sm.getProperties().getProperty("synccustchains"))) {

                                    Iterator itera = typsch.keySet().iterator();
                                    while (itera.hasNext()) {
                                        String cuID = "" + itera.next();
                                        ArrayList typ = (ArrayList) typsch.get(cuID);
                                        Customer customer = (Customer) sm.getKliendid().get(cuID);
                                        if (customer != null) {
                                            if (typ.contains(customer.getChain())
                                                    && typ.contains(chainID)) {

                                                customer.suggAssortCode = code;
                                            }
                                        }
                                    }


                                    org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) itcc.get("contractLines");
                                    Iterator ipro = prodList.iterator();
                                    while (ipro.hasNext()) {
                                        JSONObject prod = (JSONObject) ipro.next();
                                        JSONObject producta = (JSONObject) prod.get("product");
                                        String prodID = (String) producta.get("code");
                                        String prodName = (String) producta.get("name");
                                        Toode Product = new Toode(prodID);
                                        if (sm.suggestedAssortments.get(code) != null) {
                                            ArrayList asl = (ArrayList) sm.suggestedAssortments.get(code);
                                            asl.add(Product);
                                            sm.suggestedAssortments.put(code, asl);
                                        } else {
                                            ArrayList asl = new ArrayList();
                                            asl.add(Product);
                                            sm.suggestedAssortments.put(code, asl);
                                        }
                                    }
                                    sm.setSelectSortment(true);

                                }
                                // Without synccustchains, customers match by equal chain code. In
                                // console mode they also match by chain-dimension membership. This
                                // branch adds no products and does not call setSelectSortment.
                                if (!"true".equals(sm.getProperties().getProperty("synccustchains"))) {
                                    Iterator iterak = sm.getKliendid().keySet().iterator();
                                    while (iterak.hasNext()) {
                                        Customer customer = (Customer) sm.getKliendid().get(iterak.next());
                                        // Customers with no chain or an empty chain never match
                                        // here.
                                        if (customer.getChain() != null && customer.getChain().length()>0) {
                                            if (customer.getChain().equals(chainID)) {
                                                customer.suggAssortCode = code;
                                            }
                                        }
                                    }
                                    if (sm.consoleMode) {
                                        Iterator itera = typsch.keySet().iterator();
                                        while (itera.hasNext()) {
                                            String cuID = "" + itera.next();
                                            ArrayList typ = (ArrayList) typsch.get(cuID);
                                            Customer customer = (Customer) sm.getKliendid().get(cuID);
                                            if (customer != null) {
                                                if (typ.contains(chainID)) {

                                                    customer.suggAssortCode = code;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The level dimension is read again for every suggested contract.
                        TreeMap typsL = Utils.getCustDims(sm,"level");
                        org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) itcc.get("levels");
                        if (levelList!=null) {
                            Iterator itcL = levelList.iterator();
                            while (itcL.hasNext()) {
                                JSONObject cl =(JSONObject) itcL.next();
                                String levelID = null;
                                levelID = (String) cl.get("code");
                                Iterator itera = typsL.keySet().iterator();
                                while (itera.hasNext()) {
                                    String cuID = "" + itera.next();
                                    ArrayList typ = (ArrayList) typsL.get(cuID);
                                    Customer customer = (Customer) sm.getKliendid().get(cuID);
                                    if (customer != null) {
                                        // Only the first entry of the customer's level list is
                                        // compared. The dimension list must contain both that
                                        // level and the contract level.
                                        if (typ.contains(customer.level.get(0))
                                                && typ.contains(levelID)) {

                                            customer.suggAssortCode = code;
                                        }
                                    }

                                }
                               org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) itcc.get("contractLines");
                                Iterator ipro = prodList.iterator();
                                while (ipro.hasNext()) {
                                    JSONObject prod = (JSONObject) ipro.next();
                                    JSONObject producta = (JSONObject) prod.get("product");
                                    // Contract lines without a product object are skipped in the
                                    // level route only.
                                    if (producta!=null) {
                                        String prodID = (String) producta.get("code");
                                        String prodName = (String) producta.get("name");
                                        Toode Product = new Toode(prodID);
                                        if (sm.suggestedAssortments.get(code) != null) {
                                            ArrayList asl = (ArrayList) sm.suggestedAssortments.get(code);
                                            asl.add(Product);
                                            sm.suggestedAssortments.put(code, asl);
                                        } else {
                                            ArrayList asl = new ArrayList();
                                            asl.add(Product);
                                            sm.suggestedAssortments.put(code, asl);
                                        }
                                    }
                                }
                                sm.setSelectSortment(true);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }


            // The JSON path ends here, so assortment.txt is never read when it applies.
            return;
        }

        // The maps are reset only after the file has opened. If assortment.txt is missing, the
        // catch below leaves the previous maps untouched. Other IOExceptions leave this method.
        try {
            FileReader fr = new FileReader(sm.getDirIn() + "assortment.txt");
            BufferedReader br = new BufferedReader(fr);
            sm.suggestedAssortments = new HashMap();
            sm.suggestedAssortmentStatuses = new HashMap();
            sm.suggestedAssortmentAbis = new HashMap();
            sm.suggestedAssortmentColors = new HashMap();
            while (true) {
                // Each line holds fields separated by ';', in this order: naskliid, naskliigrupp,
                // kliendikategooria, product code. Then come optional fields: status, product
                // group, abi and colour.
                String rida = Utils.deCode(br.readLine());
                if (rida == null)
                    break;
                String ostukoodS = "";
                // StringTokenizer merges adjacent delimiters, so an empty field shifts the later
                // fields left. For example, "C1;;CAT;P1" gives only three tokens (C1, CAT, P1),
                // and the line is skipped. A key is blank only when its field is whitespace, such
                // as "C1; ;CAT;P1".
                StringTokenizer rinda = new StringTokenizer(rida, ";");
                String naskliid = "";
                String naskliigrupp = "";
                // A line with fewer than four fields is skipped.
                if (rinda.hasMoreTokens())
                    naskliid = rinda.nextToken();
                else
                    continue;

                if (rinda.hasMoreTokens())
                    naskliigrupp = rinda.nextToken();
                else
                    continue;
                String kliendikategooria = "";
                if (rinda.hasMoreTokens())
                    kliendikategooria = rinda.nextToken();
                else
                    continue;

                if (rinda.hasMoreTokens()) {
                    ostukoodS = rinda.nextToken();
                } else
                    continue;
                String stats = null;
                if (rinda.hasMoreTokens())
                    try {
                    stats = rinda.nextToken();
                } catch (Exception ex) {

                }
                String prodgrupp = null;
                if (rinda.hasMoreTokens())
                    try {
                    prodgrupp = rinda.nextToken();
                } catch (Exception ex) {

                }
                String abi = null;
                if (rinda.hasMoreTokens())
                    try {
                    abi = rinda.nextToken();
                } catch (Exception ex) {

                }
                String color = null;
                if (rinda.hasMoreTokens())
                    try {
                    color = rinda.nextToken();
                } catch (Exception ex) {

                }


                // One Toode instance is shared by the lists of all three keys on this line.
                Toode Product = new Toode(ostukoodS);
                if (prodgrupp != null && prodgrupp.trim().length() > 0)
                    Product.loc = prodgrupp;

                if (abi != null && abi.trim().length() > 0)
                    Product.ea = abi;

                if (color != null && color.trim().length() > 0)
                    Product.ni = color;


                // The product is added under each non-blank key: naskliid, kliendikategooria and
                // naskliigrupp. A key may therefore collect products from lines that were written
                // for other keys with the same value.
                if (naskliid.trim().length() > 0) {
                    if (sm.suggestedAssortments.get(naskliid) != null) {
                        ArrayList asl = (ArrayList) sm.suggestedAssortments.get(naskliid);
                        asl.add(Product);
                        sm.suggestedAssortments.put(naskliid, asl);
                    } else {
                        ArrayList asl = new ArrayList();
                        asl.add(Product);
                        sm.suggestedAssortments.put(naskliid, asl);
                    }
                    // Under naskliid, a status is stored only if it is non-blank. The category and
                    // group branches store any status that is present, including whitespace.
                    if (stats != null && stats.trim().length() > 0) {
                        if (sm.suggestedAssortmentStatuses.get(naskliid) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentStatuses.get(naskliid);
                            // The side maps are keyed by product code. A repeated product code
                            // under the same key overwrites the earlier status, abi or colour. The
                            // product list, however, keeps both entries.
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(naskliid, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(naskliid, slm);
                        }
                    }

                    if (abi != null && abi.trim().length() > 0) {
                        if (sm.suggestedAssortmentAbis.get(naskliid) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentAbis.get(naskliid);
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(naskliid, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(naskliid, slm);
                        }
                    }

                    if (color != null && color.trim().length() > 0) {
                        if (sm.suggestedAssortmentColors.get(naskliid) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentColors.get(naskliid);
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(naskliid, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(naskliid, slm);
                        }
                    }

                }


                if (kliendikategooria.trim().length() > 0) {
                    if (sm.suggestedAssortments.get(kliendikategooria) != null) {
                        ArrayList asl = (ArrayList) sm.suggestedAssortments.get(kliendikategooria);
                        asl.add(Product);
                        sm.suggestedAssortments.put(kliendikategooria, asl);
                    } else {
                        ArrayList asl = new ArrayList();
                        asl.add(Product);
                        sm.suggestedAssortments.put(kliendikategooria, asl);
                    }
                    if (stats != null) {
                        if (sm.suggestedAssortmentStatuses.get(kliendikategooria) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentStatuses.get(kliendikategooria);
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(kliendikategooria, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(kliendikategooria, slm);
                        }
                    }

                    if (abi != null && abi.trim().length() > 0) {
                        if (sm.suggestedAssortmentAbis.get(kliendikategooria) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentAbis.get(kliendikategooria);
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(kliendikategooria, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(kliendikategooria, slm);
                        }
                    }

                    if (color != null && color.trim().length() > 0) {
                        if (sm.suggestedAssortmentColors.get(kliendikategooria) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentColors.get(kliendikategooria);
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(kliendikategooria, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(kliendikategooria, slm);
                        }
                    }

                }


                if (naskliigrupp.trim().length() > 0) {
                    if (sm.suggestedAssortments.get(naskliigrupp) != null) {
                        ArrayList asl = (ArrayList) sm.suggestedAssortments.get(naskliigrupp);
                        asl.add(Product);
                        sm.suggestedAssortments.put(naskliigrupp, asl);
                    } else {
                        ArrayList asl = new ArrayList();
                        asl.add(Product);
                        sm.suggestedAssortments.put(naskliigrupp, asl);
                    }
                    if (stats != null) {
                        if (sm.suggestedAssortmentStatuses.get(naskliigrupp) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentStatuses.get(naskliigrupp);
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(naskliigrupp, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(naskliigrupp, slm);
                        }
                    }

                    if (abi != null && abi.trim().length() > 0) {
                        if (sm.suggestedAssortmentAbis.get(naskliigrupp) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentAbis.get(naskliigrupp);
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(naskliigrupp, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(naskliigrupp, slm);
                        }
                    }

                    if (color != null && color.trim().length() > 0) {
                        if (sm.suggestedAssortmentColors.get(naskliigrupp) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentColors.get(naskliigrupp);
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(naskliigrupp, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(naskliigrupp, slm);
                        }
                    }

                }
                // Selection mode is switched on for every line read, including lines whose keys
                // are all blank.
                sm.setSelectSortment(true);

            }
            br.close();
            fr.close();
        } catch (FileNotFoundException fex) {
        }

    }

    public void loadProductListingInfo() {
        // If listing.obj is missing, prodListing keeps its current value.
        File f = new File(sm.getDirIn() + "listing.obj");
        if (f.exists()) {
            try {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
                // Only classes in java.lang, java.util and java.math, plus ee.velvonor.sm and its
                // subpackages, may be deserialized. The trailing !* rejects every other class.
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                        "java.lang.*;java.util.*;java.math.*;ee.velvonor.sm.**;!*"));
                // Any failure, including a class rejected by the filter, is swallowed. prodListing
                // is then left as it was.
                sm.prodListing = (HashMap) ois.readObject();
                ois.close();
            } catch (Exception ex) {

            }

        }
    }

    public void loadProdDiscounts() throws IOException {
        File f = new File(sm.getDirIn() + "proddiscounts.txt");
        if (f.exists()) {
            // Discount mode is switched on as soon as the file exists, even if it holds no usable
            // lines.
            sm.setProdDiscountMode(true);
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            while (true) {
                // Each line must have five ';'-separated fields: product id, discount, type,
                // kliend and kliendigrupp. A line that is empty or holds only delimiters is
                // skipped.
                String rida = Utils.deCode(br.readLine());
                if (rida == null)
                    break;
                StringTokenizer rinda = new StringTokenizer(rida, ";");
                if (rinda.hasMoreElements()) {
                    String prodId = rinda.nextToken();
                    // The discount is parsed with Double.valueOf, so "5.5" is accepted and "5,5"
                    // is not. A bad number throws NumberFormatException, and fewer than five
                    // fields throws NoSuchElementException. Both are unchecked and end the load
                    // with the reader left open.
                    double discount = Double.valueOf(rinda.nextToken()).doubleValue();
                    String type = rinda.nextToken();
                    String kliend = rinda.nextToken();
                    String kliendigrupp = rinda.nextToken();
                    // Discounts for product ids not found in getTooted() are dropped.
                    Product prod = sm.getTooted().get(prodId);
                    if (prod != null) {
                        prod.addProdDiscount(discount, new ProdDiscount(" ", type, kliend, kliendigrupp, discount));
                    }
                }
            }
            br.close();
            fr.close();

        }
    }


    public void loadPictures() {
        String PATH = sm.appDir + "/image/";

        File dir = new File(PATH);
        if (!dir.exists()) {
            // mkdir creates only the last level. If the parent is missing, isDirectory stays false
            // and nothing is flagged.
            dir.mkdir();
        }

        // Check if we need icon saying that has a photo
        boolean addicon = sm.sharedPrefs.getBoolean("showSmallIcon", true);

        if (dir.isDirectory()) {
            if (Utils.getSettingStatus("webimages", sm)) {
                Iterator keys = sm.tooted.keySet().iterator();
                while (keys.hasNext()) {
                    String id = (String) keys.next();
                    Product pr = sm.tooted.get(id);
                    // Null or blank photo IDs are skipped.
                    if (pr.getPhotoid() != null && pr.getPhotoid().trim().length() > 0) {
                        String pname = pr.getPhotoid();
                        if (pname.indexOf("|") != -1) { // if more than one photo
                            StringTokenizer st = new StringTokenizer(pr.getPhotoid(), "|");
                            // Joins the first two pieces around the bar, e.g. "a|b|c" gives "ab".
                            // With fewer than two non-empty pieces nextToken throws, and no try
                            // surrounds this scan.
                            pname = st.nextToken() + st.nextToken();
                        } else {
                            // The extension check ignores case, so ".JPG" is kept as it is.
                            if (pname.toLowerCase().indexOf(".jpg") == -1) pname = pr.getPhotoid() + ".jpg";
                        }
                        // Names starting "phurl" become the product ID plus the text after the
                        // last dot, e.g. ID "A1" with "phurlx.png" gives "A1.png".
                        if (pname.startsWith("phurl")) {
                            pname = pr.getID() + "." + pname.substring(pname.lastIndexOf(".") + 1);
                        }
                        File imgFile;
                        imgFile = new File(sm.appDir + "/image/" + pname);

                        if (imgFile.exists()) {
                            pr.setHasPicture(true);
                            if (addicon) pr.setName(pr.getName() + " Â");
                        }
                        // Only files over 3,000,000 bytes are considered for shrinking.
                        if (imgFile.length() > 3000000) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            String path = imgFile.getAbsolutePath();
                            // Fills outWidth and outHeight, which the scaling below relies on.
                            BitmapFactory.decodeFile(path, options);
                            double koef = 0;
                            int scaledHeight;
                            int scaledWidth;
                            int imageHeight;
                            int imageWidth;
                            imageHeight = options.outHeight;
                            imageWidth = options.outWidth;
                            // Taller than wide: fit the display width first. If three quarters of
                            // the scaled height still exceeds the display height, fit the height
                            // instead.
                            if ((imageHeight - imageWidth) > 0) {
                                koef = 1.0 * sm.getWindowManager().getDefaultDisplay().getWidth() / (1.0 * imageWidth);
                                // Integer division comes before scaling. With a 3000x4000 image on
                                // a display 1080 wide, koef is 0.36 and imageH is 3000*0.36 =
                                // 1080.
                                int imageH = (int) ((imageHeight / 4 * 3) * koef);
                                if (imageH > sm.getWindowManager().getDefaultDisplay().getHeight()) {
                                    koef = (1.0 * sm.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight));
                                }
                                scaledHeight = (int) ((imageHeight / 4 * 3) / koef);
                                scaledWidth = (int) ((imageWidth / 4 * 3) / koef);
                            } else {
                                koef = 1.0 * sm.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight);
                                scaledHeight = (int) ((imageHeight / 4 * 3) * koef);
                                scaledWidth = (int) ((imageWidth / 4 * 3) * koef);
                            }
                            String file = sm.appDir + "/image/" + imgFile.getName();
                            // Shrinks only when the image is larger than the display in the fitted
                            // dimension.
                            if (koef < 1) {
                                Utils.ShrinkBitmapGallery(file, sm, true);
                            }
                        }
                    }
                }
            } else {
                String[] files = dir.list();

                // Every product with a non-null photo ID is flagged and marked here, whatever
                // addicon says. The check below stops the file loop from adding a second marker.
                Iterator keys = sm.tooted.keySet().iterator();
                while (keys.hasNext()) {
                    String id = (String) keys.next();
                    Product pr = sm.tooted.get(id);
                    if (pr.getPhotoid() != null) {
                        pr.setHasPicture(true);
                        pr.setName(pr.getName() + " Â");
                    }
                }


                for (int index = 0; index < files.length; index++) {
                    // Any failure for one file is swallowed, so the other files are still
                    // processed.
                    try {
                        // A file name with no dot makes substring throw. The catch below skips
                        // that file.
                        String name = files[index].substring(0, files[index].lastIndexOf("."));
                        Product pr = sm.getProduct(name);
                        if (pr == null) {
                            // Each underscore becomes a slash, then each space becomes an
                            // underscore, e.g. "AB_12 X" looks up "AB/12_X". The second replace
                            // finds nothing left to change.
                            pr = sm.getProduct(name.replace('_', '/').replace('_', '/').replaceAll(" ", "_"));
                        }
                        if (pr != null) {
                            pr.setHasPicture(true);
                            if (addicon && pr.getName().indexOf(" Â") == -1) { // if not already done
                                pr.setName(pr.getName() + " Â");
                            }
                            // Here we check if image is bigger then 3MB than resize it
                            File imgFile = new File(sm.appDir + "/image/" + files[index]);
                            if (imgFile.length() > 3000000) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String path = imgFile.getAbsolutePath();
                                BitmapFactory.decodeFile(path, options);
                                double koef = 0;
                                int scaledHeight;
                                int scaledWidth;
                                int imageHeight;
                                int imageWidth;
                                imageHeight = options.outHeight;
                                imageWidth = options.outWidth;
                                if ((imageHeight - imageWidth) > 0) {
                                    koef = 1.0 * sm.getWindowManager().getDefaultDisplay().getWidth() / (1.0 * imageWidth);
                                    int imageH = (int) ((imageHeight / 4 * 3) * koef);
                                    if (imageH > sm.getWindowManager().getDefaultDisplay().getHeight()) {
                                        koef = (1.0 * sm.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight));
                                    }
                                    scaledHeight = (int) ((imageHeight / 4 * 3) / koef);
                                    scaledWidth = (int) ((imageWidth / 4 * 3) / koef);
                                } else {
                                    koef = 1.0 * sm.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight);
                                    scaledHeight = (int) ((imageHeight / 4 * 3) * koef);
                                    scaledWidth = (int) ((imageWidth / 4 * 3) * koef);
                                }
                                String file = sm.appDir + "/image/" + imgFile.getName();
                                if (koef < 1) {
                                    Utils.ShrinkBitmapGallery(file, sm, true);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void loadDocs() {
        HashSet done = new HashSet();
        Iterator enume;
        String PATH = sm.appDir + "/docs/";
        Product pr;
        SharedPreferences.Editor editor;
        File dir = new File(PATH);
        // Check if we need icon saying that has a document
        boolean addicon = sm.sharedPrefs.getBoolean("showSmallDocIcon", true);

        // list returns null when the folder is missing. Then neither flag is written and nothing
        // is flagged.
        String[] files = dir.list();
        if (files != null) {
            if (files != null && files.length > 0) {
                editor = sm.sharedPrefs.edit();
                editor.putBoolean("hasdocs", true);
                editor.apply();
            } else { // The directory exists but is empty.
                editor = sm.sharedPrefs.edit();
                editor.putBoolean("hasdocs", false);
                editor.apply();
            }

            for (int index = 0; index < files.length; index++) {
                String name = files[index];
                editor = sm.sharedPrefs.edit();
                editor.putBoolean("hassv", true);
                editor.apply();
                String asi;
                if (name.startsWith("P")) {
                    // Takes the text between the leading "P" and the last underscore, e.g.
                    // "P123_a.pdf" gives "123". "P_AB_1_x.pdf" gives "AB". A name with no
                    // underscore throws here.
                    asi = name.substring(1, name.lastIndexOf("_"));

                    if (asi.startsWith("_")) {
                        asi = asi.substring(1, asi.length());
                        if (asi.contains("_")) {
                            asi = asi.substring(0, asi.indexOf("_"));
                        }
                    }

                    // Each key is resolved only once, however many files share it.
                    if (!done.contains(asi)) {
                        // Lookup order: exact key, then underscores as slashes, then a group match
                        // over allProds.
                        if (sm.getTooted().get(asi) != null) {
                            pr = sm.getTooted().get(asi);
                            pr.hasDoc = true;
                            // The contains check keeps the marker from being added twice.
                            if (addicon && !pr.getName().contains("¹"))
                                pr.setName(pr.getName() + " ¹");
                        } else {
                            if (sm.getTooted().get(asi.replaceAll("_", "/")) != null) {
                                pr = sm.getTooted().get(asi.replaceAll("_", "/"));
                                pr.hasDoc = true;
                                if (addicon && !pr.getName().contains("¹"))
                                    pr.setName(pr.getName() + " ¹");
                            } else {
                                // Flags every product whose group or second group equals the key,
                                // skipping those already flagged.
                                enume = sm.allProds.iterator();
                                while (enume.hasNext()) {
                                    pr = sm.getTooted().get(enume.next());
                                    if (!pr.hasDoc && ((pr.getGroup() != null && pr.getGroup().equals(asi)) || (pr.getGroupSecond() != null && pr.getGroupSecond().equals(asi)))) {
                                        pr.hasDoc = true;
                                        if (addicon && !pr.getName().contains("¹"))
                                            pr.setName(pr.getName() + " ¹");
                                    }
                                }
                            }
                        }
                        done.add(asi);
                    }
                }
                name.startsWith("C");
            }
        }
    }

    /**
     * Both paths are made canonical so ".." and symlinks are resolved before comparing. The
     * separator is appended so that a base of "/x/docs" does not accept "/x/docsold/f".
     */
    private static boolean isInsideDir(File dir, File f) throws IOException {
        String base = dir.getCanonicalPath();
        String path = f.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Errors in each source are swallowed, so a missing or broken file only leaves its part empty.
     */
    public void loadQuestions() {
        HashMap quests = null;
        Vector files = new Vector();
        try {
            // The name is appended directly, so getDirIn() must already end with a separator.
            File questNamesFile = new File(sm.getDirIn() + "questnames" +".txt");
            if (questNamesFile.exists()) {
                FileReader inp = new FileReader(questNamesFile);
                BufferedReader bfw = new BufferedReader(inp);
                while (true) {
                    // The loop ends only when the decoded line is null.
                    String line = Utils.deCode(bfw.readLine());
                    if (line == null) break;
                    // StringTokenizer drops empty fields, so ";;" shifts later fields left.
                    // "7;P1;Name;;ag" gives type "ag", which matches no code, and no agent field.
                    StringTokenizer st = new StringTokenizer(line, ";");
                    if (st.hasMoreTokens()) {
                        String id = st.nextToken();
                        if (st.hasMoreTokens()) {
                            String name = st.nextToken();
                            QuestHeader hea = new QuestHeader();
                            hea.name = name;
                            hea.id = id;
                            if (sm.questnames == null) sm.questnames = new HashMap();
                            sm.questnames.put(id, hea);
                        }
                    }
                }
                bfw.close();
                inp.close();
            }
        } catch (Exception e) {
        }
        try {
            File questionsFile = new File(sm.getDirIn() + "questions" +".txt");
            if (questionsFile.exists()) {
                quests = new HashMap();
                FileReader inp = new FileReader(questionsFile);
                BufferedReader bfw = new BufferedReader(inp);
                while (true) {
                    String line = Utils.deCode(bfw.readLine());
                    if (line == null) break;
                    StringTokenizer st = new StringTokenizer(line, ";");
                    if (st.hasMoreTokens()) {
                        boolean goes = true;
                        String id = st.nextToken();
                        // The product code is read without a token check. A line holding only an
                        // id throws, and the outer catch ends reading of the rest of the file.
                        Product prod = new Product(st.nextToken());

                        QuestHeader hea = null;
                        try {
                            // If no name file was loaded, questnames is null, hea stays null and
                            // the question is dropped at the check below.
                            hea = sm.questnames.get(id);
                        } catch (Exception ew) {
                            ew.printStackTrace();
                        }
                        if (st.hasMoreTokens()) {
                            prod.setName(st.nextToken());
                            if (st.hasMoreTokens()) {
                                String ss = st.nextToken().trim();
                                // Codes 28, 29 and unknown values set no type flag. The remaining
                                // fields are still read.
                                if (ss.equals("1")) {
                                    prod.setDiffColor(true);
                                } else if (ss.equals("2")) {
                                    prod.setLabel(true);
                                } else if (ss.equals("3")) {
                                    prod.setDistIsGroup(true);
                                } else if (ss.equals("4")) {
                                    prod.setSellSpot(true);
                                } else if (ss.equals("5")) {
                                    prod.setCustom(true);
                                } else if (ss.equals("6")) {
                                    prod.setOos(true);
                                } else if (ss.equals("7")) {
                                    prod.setDistKPInfo(true);
                                } else if (ss.equals("8")) {
                                    prod.setKoneKeskoInfo(true);
                                } else if (ss.equals("9")) {
                                    prod.setPercentInfo(true);
                                } else if (ss.equals("10")) {
                                    prod.setGutta(true);
                                } else if (ss.equals("11")) {
                                    prod.setSortCheck(true);
                                } else if (ss.equals("12")) {
                                    prod.setNumberCheck(true);
                                } else if (ss.equals("13")) {
                                    prod.setShareCheck(true);
                                } else if (ss.equals("14")) {
                                    prod.setPriceCheck(true);
                                } else if (ss.equals("15")) {
                                    prod.setOOSListCheck(true);
                                } else if (ss.equals("16")) {
                                    prod.setChoiceCheck(true);
                                } else if (ss.equals("17")) {
                                    prod.setAverageCheck(true);
                                } else if (ss.equals("18")) {
                                    prod.setOwnMuu2(true);
                                } else if (ss.equals("19")) {
                                    prod.setSelList(true);
                                } else if (ss.equals("20")) {
                                    prod.setForcedComment(true);
                                } else if (ss.equals("21")) {
                                    prod.setForcedCommentNO(true);
                                } else if (ss.equals("22")) {
                                    prod.setYesNoList(true);
                                } else if (ss.equals("23")) {
                                    prod.setShareSimpleCheck(true);
                                } else if (ss.equals("24")) {
                                    prod.setTextInfo(true);
                                } else if (ss.equals("25")) {
                                    prod.setPhoto(true);
                                } else if (ss.equals("26")) {
                                    prod.setNumberList(true);
                                } else if (ss.equals("27")) {
                                    prod.setChoiceSingleInfo(true);
                                } else if (ss.equals("30")) {
                                    prod.setChSinInfoForced(true);
                                } else if (ss.equals("31")) {
                                    prod.setForcedTaskNOList(true);
                                }
                                if (st.hasMoreTokens()) {
                                    String dist = st.nextToken();
                                    if (st.hasMoreTokens()) {
                                        String agent = st.nextToken();
                                        if (agent.trim().length() > 0) {
                                            // The agent field is matched by substring. An empty
                                            // field keeps the question for every agent.
                                            if (agent.indexOf(sm.getAgent()) == -1) {
                                                goes = false;
                                            }
                                        }
                                    }
                                }
                                if (st.hasMoreTokens()) {
                                    // The period is the seventh field. It is only found when dist
                                    // and agent fields are present.
                                    String period = st.nextToken();
                                    if (period.trim().length() > 0) {
                                        if (sm.questperiods == null) sm.questperiods = new HashMap();
                                        sm.questperiods.put(id, period);
                                        if (hea != null) {
                                            hea.toShow = period;
                                        }
                                    }
                                }
                            }
                        }
                        // Products are grouped under the header instance held in questnames, so
                        // all lines with the same id share one list.
                        if (goes && hea != null) {
                            if (quests.get(hea) != null) {
                                ArrayList vv = (ArrayList) quests.get(hea);
                                vv.add(prod);
                                quests.put(hea, vv);
                            } else {
                                ArrayList vv = new ArrayList();
                                vv.add(prod);
                                quests.put(hea, vv);
                            }
                        }
                    }
                }
                bfw.close();
                inp.close();
            }
        } catch (Exception ee) {
        }
        JSONParser parser = new JSONParser();
        ArrayList currFiles = new ArrayList();
        try {
            Object obj = parser.parse(new FileReader( sm.tempdir + "quests.json"));
            // quests.json adds to what questions.txt produced. If the text file was absent, the
            // map is created here.
            if (quests == null) quests = new HashMap();
            boolean typeand = false;
            if ("true".equals(sm.mjProps.getProperty("questtype.and"))) {
                typeand = true;
            }
            org.json.simple.JSONArray questList = (org.json.simple.JSONArray) obj;
            Iterator<JSONObject> iterator = questList.iterator();
            while (iterator.hasNext()) {
                JSONObject cob = iterator.next();
                Vector<WebPhotoInfo> filescamp = new Vector<>();
                try {
                    org.json.simple.JSONArray fileList = (org.json.simple.JSONArray) cob.get("files");

                if (fileList != null) {
                    Iterator<JSONObject> iteratl = fileList.iterator();
                    while (iteratl.hasNext()) {
                        JSONObject fline = iteratl.next();
                        WebPhotoInfo wi = parsePhoto(fline);
                        filescamp.add(wi);
                        // files collects attachments from all quests for downloading, while
                        // filescamp holds only this quest's attachments.
                        files.add(wi);
                    }
                }
                } catch (Exception wee) {

                }
                TreeMap<String, String> typeAndMap = new java.util.TreeMap<>();
                String toShow = (String)cob.get("appearance");
                // A missing id becomes the text "null" rather than throwing.
                String questId = "" + (Long) cob.get("id");
                String title = (String) cob.get("title");
                String frequency = (String)cob.get("frequency");
                Long period = (Long) cob.get("periodEnd");
                Long periodS = (Long) cob.get("periodStart");
				Boolean forced = (Boolean) cob.get("forceAnswers");
				QuestHeader hea = new QuestHeader();
				hea.frequency = frequency;
                hea.name = title;
                hea.id = questId;
                hea.periodEnd = period;
                hea.periodStart = periodS;
                hea.toShow = toShow;
				if (forced != null) hea.forced = forced;
				if (files.size() > 0) {
					hea.fileNames = filescamp;
				}
				try {
					String schedule = (String) cob.get("schedule");
					if (schedule != null) {
						hea.schedule = schedule;
					}
				} catch (Exception wew) {
					wew.printStackTrace();
				}
				boolean goes = false;

                Date now = new Date();
                // Unboxing a missing periodStart or periodEnd throws. That ends processing of
                // every remaining quest through the outer catch.
                Date perS = new Date(periodS);
                Date perE = new Date(period);
				// Both bounds are exclusive and in milliseconds. Only a quest active at this
				// moment is registered and gets its questions added.
				if (now.after(perS) && now.before(perE)) {
					goes = true;
				}

				// Customer assignment below does not depend on goes, so customers are still linked
				// to inactive quests. Only their questions are left out of quests.
				if (goes) {
                    if (sm.questnames == null) sm.questnames = new HashMap();
                    sm.questnames.put(questId, hea);
                    if (period!= null) {
                        if (sm.questperiods == null) sm.questperiods = new HashMap();
                        sm.questperiods.put(questId, period + "");
                    }
                }
                org.json.simple.JSONArray custL = (org.json.simple.JSONArray) cob.get("customers");
                org.json.simple.JSONArray chainL = (org.json.simple.JSONArray) cob.get("chains");
                org.json.simple.JSONArray typeL = (org.json.simple.JSONArray) cob.get("types");

                boolean hasCusts = false;
                org.json.simple.JSONArray agentL = (org.json.simple.JSONArray) cob.get("managers");
                boolean hasag = hasAgent(agentL);
                if (hasag) {
                    // With a matching manager and no customer, chain or type filters, the quest
                    // goes to every customer.
                    if (  (custL == null || custL.size() == 0) && (chainL == null || chainL.size() == 0)  && (typeL == null || typeL.size() == 0) ) {
                        Iterator itera = sm.kliendid.keySet().iterator();

                        while (itera.hasNext()) {
                            String idd = itera.next() + "";
                            Customer cc = (Customer) sm.kliendid.get(idd);
                            cc.addQueryIDs(questId);
                            cc.setSuperVisorFill(true);
                        }
                    }

				if (custL != null && custL.size() > 0) {
					Iterator<JSONObject> itera = custL.iterator();
					while (itera.hasNext()) {
						JSONObject custJson = itera.next();
						String cuid = "" +  (Long) custJson.get("id");
						// code and name must be present, or the rest of this quest's processing is
						// abandoned.
						String cucode = ((String) custJson.get("code")).trim();
						String cuname = ((String) custJson.get("name")).trim();
						// A customer may be found by id and by code. Both lookups run, so a match
						// on either counts.
						if (sm.kliendid.get(cuid) != null) {
							Customer cu = (Customer) sm.kliendid.get(cuid);
							cu.addQueryIDs(questId);
							cu.setSuperVisorFill(true);
							hasCusts = true;
						}
						if (sm.kliendid.get(cucode) != null) {
							Customer cu = (Customer) sm.kliendid.get(cucode);
							cu.addQueryIDs(questId);
							cu.setSuperVisorFill(true);
							hasCusts = true;
						}


					}
				}
				// Explicit customer matches take precedence over types and chains. Types are only
				// examined when a manager matches.
				if (!hasCusts) {
					if (typeL != null && typeL.size() > 0) {
						Iterator<JSONObject> itera = typeL.iterator();
						while (itera.hasNext()) {
							JSONObject typeJson = itera.next();
							String cuid = "" + (Long) typeJson.get("id");
							String tycode = ((String) typeJson.get("code")).trim();
							Iterator iteraw = sm.kliendid.keySet().iterator();
							while (iteraw.hasNext()) {
								String idd = iteraw.next() + "";
								Customer cc = (Customer) sm.kliendid.get(idd);
								// This is a substring test, so a type code that is contained in
								// another code matches both.
								if (cc.category != null && cc.category.contains(tycode)) {
									if (typeand) {
										String value = questId;
										if (typeAndMap.get(idd) != null) {
											value = typeAndMap.get(idd) + "|" + questId;
										}
										typeAndMap.put("" + cc.getID(),  value);
									} else {
										cc.addQueryIDs(questId);
										cc.setSuperVisorFill(true);
									}
								}
							}
						}
					}
				}
                }
                TreeMap<String, String> chainAndMap = new java.util.TreeMap<>();
                if (!hasCusts) {
                    if (hasag) {
                        if (chainL != null && chainL.size() > 0) {
                            Iterator<JSONObject> itera = chainL.iterator();
                            while (itera.hasNext()) {
                                JSONObject chainJson = itera.next();
                                String cuid = "" + (Long) chainJson.get("id");
                                String chcode = ((String) chainJson.get("code")).trim();
                                Iterator iteraw = sm.kliendid.keySet().iterator();
                                while (iteraw.hasNext()) {
                                    String idd = iteraw.next() + "";
                                    Customer cc = (Customer) sm.kliendid.get(idd);
                                    if (cc.getChain() != null && cc.getChain().equals(chcode)) {
                                        if (typeand) {
                                            String value = questId;
                                            if (chainAndMap.get("" + cc.getID()) != null) {
                                                value = chainAndMap.get("" + cc.getID()) + "|" + questId;
                                            }
                                            chainAndMap.put("" + cc.getID(), value);
                                        } else {
                                            cc.addQueryIDs(questId);
                                            cc.setSuperVisorFill(true);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a matching manager and without direct customers, the quest's
                        // questions are not added to quests.
                        goes = false;
                    }

                }
                // With questtype.and set, type and chain matches are applied only after both are
                // collected. If only one map has entries, that one is used. If both do, only
                // customers in both get the quest. This path does not set the supervisor flag.
                if (typeAndMap.size() == 0 && chainAndMap.size() != 0) {
                    for (String cuid : chainAndMap.keySet()) {
                        Customer cc = (Customer) sm.kliendid.get(cuid);
                        cc.addQueryIDs(chainAndMap.get(cuid));
                    }
                }
                if (typeAndMap.size() != 0 && chainAndMap.size() == 0 ) {
                    for (String cuid : typeAndMap.keySet()) {
                        Customer cc = (Customer) sm.kliendid.get(cuid );
                        cc.addQueryIDs(typeAndMap.get(cuid));
                    }
                }
                if (typeAndMap.size() != 0 && chainAndMap.size() != 0) {
                    for (String cuid : typeAndMap.keySet()) {
                        if (chainAndMap.get(cuid) != null) {
                            Customer cc = (Customer) sm.kliendid.get(cuid);
                            cc.addQueryIDs(typeAndMap.get(cuid));
                        }
                    }
                }

                if (hasag && (chainL == null || chainL.size() == 0) && (typeL == null || typeL.size() == 0)  && (custL == null || custL.size() == 0)) {
                    Iterator itera = sm.kliendid.keySet().iterator();
                    while (itera.hasNext()) {
                        Customer cc = (Customer) sm.kliendid.get((String) itera.next());
                        cc.addQueryIDs(questId);
                    }
                }

				// The maximum score is each question's own points, plus the highest option points
				// of its list, plus a default 10 for a POINTS80 question without points. Points 5
				// with options 2 and 4 add 9.
				int pointsMaxTotal = 0;
                org.json.simple.JSONArray questL = (org.json.simple.JSONArray) cob.get("questions");
				if (questL != null) {
					Iterator<JSONObject> iterat = questL.iterator();
					while (iterat.hasNext()) {
						JSONObject questJson = iterat.next();
						String kood = "" + (Long) questJson.get("id");
						Product prod = new Product(kood);
						String pre = "";
						if (forced != null && forced.booleanValue()) {
							pre += " !!! ";
						}
						try {
							// A question without questionType throws here. The question is skipped
							// before anything is recorded for it.
							String ss = (String) ((JSONObject) questJson.get("questionType")).get("code");
							Boolean donthis = (Boolean) questJson.get("keepHistory");
							if (donthis != null) {
								prod.setStatusDISC(donthis);
							}

							prod.setDiscgroup(questId);



							// Every question from the JSON gets this flag, whatever its type.
							prod.setDiffColor(true);
							prod.setGroup(title);

							try {
								prod.valuePoints = Integer.parseInt(questJson.get("points")+"");
								pointsMaxTotal += prod.valuePoints;
							} catch (Exception wff) {

							}

							org.json.simple.JSONArray questLM = (org.json.simple.JSONArray) questJson.get("listQuestions");
							if (questLM != null) {
								Iterator<JSONObject> iterats = questLM.iterator();
								int highestP = 0;
								while (iterats.hasNext()) {
									JSONObject optionJson = iterats.next();
									String listmember = (String) optionJson.get("question");
									try {
										int valuePP = Integer.parseInt(optionJson.get("points") + "");
										if (valuePP > 0) {
											// An option with positive points is stored as
											// "text#points", for example "Yes#3".
											listmember += "#" + valuePP;
											if (valuePP > highestP) {
												highestP = valuePP;
											}
										}
									} catch (Exception e) {

									}
									if (sm.custDetailChoises == null) {
										sm.custDetailChoises = new HashMap();
									}
									ArrayList vv = new ArrayList();
									if (sm.custDetailChoises.get(kood) != null) {
										vv = (ArrayList) sm.custDetailChoises.get(kood);
									}
									// custDetailChoises lives on sm and persists between calls, so
									// options already present are not added again on reload.
									if (!vv.contains(listmember)) vv.add(listmember);
									sm.custDetailChoises.put(kood, vv);
								}
								prod.setPalSpace(highestP);
								pointsMaxTotal += highestP;
							}
							if (ss.equals("1")) {
								prod.setDiffColor(true);
							} else if (ss.equals("LABEL")) {
								// Labels are not shown with the forced-answer marker.
								pre = "";
								prod.setLabel(true);
							} else if (ss.equals("NUMBER")) {
								prod.setDistIsGroup(true);
							} else if (ss.equals("4")) {
								prod.setSellSpot(true);
							} else if (ss.equals("YESNO")) {
								prod.setCustom(true);
							} else if (ss.equals("YESNOA")) {
								prod.setCustomA(true);
							}
							else if (ss.equals("6")) {
								prod.setOos(true);
							} else if (ss.equals("7")) {
								prod.setDistKPInfo(true);
							} else if (ss.equals("8")) {
								prod.setKoneKeskoInfo(true);
							} else if (ss.equals("PERCENT")) {
								prod.setPercentInfo(true);
							}
							else if (ss.equals("10")) {
								prod.setGutta(true);
							}
							else if (ss.equals("SORTCHECK")) {
								prod.setSortCheck(true);
							} else if (ss.equals("NUMBERCHECK")) {
								prod.setNumberCheck(true);
							}
							else if (ss.equals("SHARE")) {
								prod.setShareCheck(true);
							}
							else if (ss.equals("PRICE")) {
								prod.setPriceCheck(true);
							}
							else if (ss.equals("OOS")) {
								prod.setOOSListCheck(true);
							}
							else if (ss.equals("CHOICE")) {
								prod.setChoiceCheck(true);
							} else if (ss.equals("AVERAGE")) {
								prod.setAverageCheck(true);
							} else if (ss.equals("ACTIONINFO")) {
								prod.isActionCollector = true;
							} else if (ss.equals("OWNMUU2")) {
								prod.setOwnMuu2(true);
							} else if (ss.equals("SELLIST")) {
								prod.setSelList(true);
							} else if (ss.equals("YESNOFORCEDYES")) {
								prod.setForcedComment(true);
							} else if (ss.equals("YESNOFORCEDNO")) {
								prod.setForcedCommentNO(true);
							} else if (ss.equals("YESNOFORCEDYALLPICT")) {
								prod.setForcedCommentNOPict(true);
								prod.setForcedCommentPict(true);
							} else if (ss.equals("YESNOFORCEDYESPICT")) {
								prod.setForcedCommentPict(true);
							} else if (ss.equals("YESNOFORCEDNOPICT")) {
								prod.setForcedCommentNOPict(true);
							} else if (ss.equals("YESNOLIST")) {
								prod.setYesNoList(true);
							} else if (ss.equals("SHARESIMPLE")) {
								prod.setShareSimpleCheck(true);
							} else if (ss.equals("POINTS80")) {
								prod.pointinfo80 = true;
								if (prod.valuePoints == 0) {
									prod.valuePoints = 10;
									pointsMaxTotal += prod.valuePoints;
								}
							} else if (ss.equals("TEXT")) {
								prod.setTextInfo(true);
							} else if (ss.equals("PHOTO")) {
								prod.setPhoto(true);
							} else if (ss.equals("PHOTOFAST")) {
								prod.setPhotoFast(true);
							} else if (ss.equals("NUMLISTA")) {
								prod.setNumberListA(true);
							} else if (ss.equals("NUMLIST")) {
								prod.setNumberList(true);
							} else if (ss.equals("CHOICESINGLE")) {
								prod.setChoiceSingleInfo(true);
							} else if (ss.equals("CHOICESINGLEPHOTO")) {
								prod.setChSinInfoForced(true);
							} else if (ss.equals("SHARELIST")) {
								prod.setShareList(true);
							} else if (ss.equals("SHAREFORM")) {
								prod.shareForm = true;
							} else if (ss.equals("YESNOFORCEDNOTASK")) {
								prod.setForcedTaskNOList(true);
							}
							// "\r\n" is tried first, so a Windows line break becomes a single
							// space rather than two.
							prod.setName(pre + ((String)questJson.get("question")).replaceAll("\\r\\n|\\r|\\n", " "));
							prod.setNameSecond(hea.name);
							// questId is built by string concatenation and is never null, so only
							// goes decides here.
							if (goes && questId != null) {
								ArrayList vv = new ArrayList();
								if (quests.get(hea) != null) {
									vv = (ArrayList) quests.get(hea);
									vv.add(prod);
								} else {
									vv.add(prod);
								}
								if (pointsMaxTotal > 0) {
									// Written after every question, so the header ends up with the
									// full running total.
									hea.pointsTotal = pointsMaxTotal;
								}
								quests.put(hea, vv);
							}
						} catch (Exception ewe) {
							ewe.printStackTrace();
						}
					}
				}
            }
        } catch (IOException eriu) {
        } catch (Exception wer) {
				wer.printStackTrace();
        }
		// download the attached files
		String PATHIM = sm.appDir+"/docs/";
		try {
			if (files.size() > 0) {
				File dd = new File(PATHIM);
				if (!dd.exists()) {
					dd.mkdir();
				}
				sm.getNewServ();
				for (int i = 0; i < files.size(); i++) {
					WebPhotoInfo wi = (WebPhotoInfo) files.elementAt(i);
					try {
						String url = (String) wi.url;
						String fname = "Q_" + wi.ID + "_" + wi.name;
						String fil = PATHIM + fname;
						File v = new File(PATHIM, fname);
						// A server-supplied name that resolves outside the docs folder is skipped.
						// It is never downloaded and never added to currFiles.
						if (!isInsideDir(dd, v)) {
							continue;
						}
						File doc = new File(fil);
						// The name is recorded before the size check, so an attachment that is
						// already present and unchanged survives the cleanup below.
						currFiles.add(fname);
						// A download happens only when the file is absent or its size differs from
						// the server's.
						if (!doc.exists() || !Utils.fileSizeOkonWebAndDisk(wi.fsize, fil, "001")) {
							NetworkUtils.getFileandSave(url, v, sm, new NetworkUtils.Callback() {
								@Override
								public void onResult(Object result) {
									Boolean b = (Boolean) result;
								}
							});
						}

					} catch (Exception eq) {
						// A failure on one attachment only sets the status. The remaining files
						// are still tried.
						sm.setStatus(R.string.missingcon);
						eq.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		File[] fileslist = new File(PATHIM).listFiles();
		if (fileslist != null) {
			for (int o = 0; o < fileslist.length; o++) {
				File ff = fileslist[o ];
				// Every "Q_" file not listed in currFiles during this run is deleted. If
				// quests.json is missing or fails to parse, currFiles stays empty and all
				// attachments are removed.
				if (ff.getName().startsWith("Q_") && !currFiles.contains(ff.getName())) {
					ff.delete();
				}
			}
		}
        // Replaced wholesale. It stays null when neither questions.txt nor quests.json could be
        // read.
        sm.quests = quests;

        Iterator itera;
        boolean nimed = false;
        if (sm.questnames != null) {
            itera = sm.questnames.values().iterator();
            while (itera.hasNext()) {
                QuestHeader hea = (QuestHeader) itera.next();
                // The flag ends true if any header name starts with "PRODUCT", and false
                // otherwise.
                if (hea.name.startsWith("PRODUCT")) {
                    SharedPreferences.Editor editor = sm.sharedPrefs.edit();
                    editor.putBoolean("prodsv.button", true);
                    editor.apply();
                    nimed = true;
                }
            }
        }
        if (!nimed) {
            SharedPreferences.Editor editor = sm.sharedPrefs.edit();
            editor.putBoolean("prodsv.button", false);
            editor.apply();
        }

    }
    
	@SuppressWarnings("unchecked")
	/**Loads questions associated with this customer
	 * 
	 * @param cc
	 */
	public void loadQuestions(Customer cc){
        JSONParser parser = new JSONParser();
        try {
        	// Any parse or cast error ends the loop silently; questionnaires matched up to that
        	// point stay on the customer.
            JSONArray questList = (JSONArray) parser.parse(new FileReader(sm.tempdir+"quests.json"));
            Iterator<JSONObject> iterator = questList.iterator();
            while (iterator.hasNext()) {
            	JSONObject cob = iterator.next();
            	String toShow = (String) cob.get("appearance");
                // A missing id becomes the string "null", because a null Long is concatenated.
                String questId = ((Long) cob.get("id"))+"";
                String title = (String) cob.get("title");
                String frequency = (String) cob.get("frequency");
                Long period = (Long) cob.get("periodEnd");
                Long periodS = (Long) cob.get("periodStart");
                Boolean forced = (Boolean) cob.get("forceAnswers");
                QuestHeader hea = new QuestHeader();
                hea.frequency = frequency;
                hea.name = title;
                hea.id = questId;
                hea.periodEnd = period;
                hea.periodStart = periodS;
                hea.toShow = toShow;
                if (forced!=null){
                	hea.forced = forced;
                }
                Date now = new Date();
                if (now.after(new Date(periodS)) && now.before(new Date(period)) ){
                }
                JSONArray custL = (JSONArray) cob.get("customers");
                JSONArray chainL = (JSONArray) cob.get("chains");
                JSONArray agentL = (JSONArray) cob.get("managers");
                // A questionnaire reaches the customer only if the agent passes hasAgent; then it
                // applies to everyone when neither customers nor chains are listed, otherwise by
                // customer ID or code, and by chain only when no customer matched.
                boolean hasag=hasAgent(agentL);
                boolean hasCusts = false;
                if (hasag){
	                if ( (custL==null || custL.size()==0 ) && ( chainL==null || chainL.size()==0 )){
	                	cc.addQueryIDs( questId );
	                	cc.setSuperVisorFill(true);
	                }
	                if (custL!=null && custL.size()>0){
	                	Iterator<JSONObject> itera = custL.iterator();
	                	while (itera.hasNext()) {
	                		JSONObject custJson = itera.next();
	                		String cuid = ((Long) custJson.get("id"))+"";
	                		String cucode = ((String) custJson.get("code")).trim();
	                		// The customer's ID is compared against both the numeric id and the
	                		// trimmed code.
	                		if (cc.getID().equals(cuid) || cc.getID().equals(cucode)){
	                			cc.addQueryIDs(questId);
	                			cc.setSuperVisorFill(true);
	                			hasCusts = true;
	                		}
	                	}
	                }
	                if ( !hasCusts && chainL!=null && chainL.size()>0){
	                	Iterator<JSONObject> itera = chainL.iterator();
	                	while (itera.hasNext()) {
	                		JSONObject chainJson = itera.next();
	                		String cuid = ((Long) chainJson.get("id"))+"";
	                		String chcode = ((String) chainJson.get("code")).trim();
	                		if (cc.getChain()!=null && cc.getChain().equals( chcode) ){
	                			cc.addQueryIDs(questId);
	                			cc.setSuperVisorFill(true);
	                		}
	                	}
	                }
                }
            }
        }catch(Exception e){
        	
        }
	}
	
	private boolean hasAgent(JSONArray agentL){
		boolean agentMatches = true;
		// && binds tighter than ||: true when in supervisor mode with an e-mail lacking that text,
		// or when no managers are listed.
		if (sm.SUPERVISOR_MODE && sm.getEmail().indexOf("orkla") == -1
		 || agentL==null || agentL.size()==0 ){
			return agentMatches;
		}
		agentMatches = false;
		Iterator<JSONObject> iteraA = agentL.iterator();
		while (iteraA.hasNext()) {
			JSONObject agentJson = iteraA.next();
			String agcode = (String) agentJson.get("code");
			// Substring match: an agent code contained in a longer manager code also counts.
			if (agcode.indexOf(sm.getAgent())!=-1){
				agentMatches = true;
			}
		}
		return agentMatches;
	}
	
	/**Parses json object to asset
	 * 
	 * @param assetJson
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Asset loadAssetJSON(org.json.JSONObject assetJson){
		Asset tt = null;
		if (assetJson!=null){
	        JSONParser parser = new JSONParser();
	        try {
	        	// Re-parsed through its text so the json-simple casts below apply; json-simple
	        	// yields integers as Long.
	        	JSONObject cob = (JSONObject) parser.parse(assetJson.toString());
	            Long id = (Long) cob.get("id");
	            String code = (String) cob.get("code");
	            String name = (String) cob.get("name");
	            String description = (String) cob.get("description");
	            String nfcTag = (String) cob.get("nfcTag");
	            String ean = (String) cob.get("ean");
	            String status = (String) cob.get("status");
	            Boolean active = (Boolean) cob.get("active");
	            String factoryId = (String) cob.get("factoryId");
	            Long born = (Long) cob.get("born");
	            Long contract = (Long) cob.get("contract");
	            Long confirmed = (Long) cob.get("lastConfirmed");
	            // tt exists before the loops, so an exception below, for example a missing
	            // "dimensions" array, still returns a partly filled asset.
	            tt = new Asset(id+"");
	            tt.code = code;
	            tt.name = name;
	            tt.description = description;
	            tt.ean = ean;
	            tt.nfcTag = nfcTag;
	            tt.factoryId = factoryId;
	            tt.born = born;
	            tt.confirmed = confirmed;
	            tt.contract = contract;
	            tt.status = status;
	            tt.active = active;
	            JSONArray type = (JSONArray) cob.get("typeTags");
	            if (type!=null){
	            	Iterator<String> iterae = type.iterator();
                	while (iterae.hasNext()) {
                		// Only the last type tag is kept.
                		tt.type = iterae.next();
                	}
	            }
	            JSONObject cust = (JSONObject) cob.get("customer");
	            if (cust!=null){
	            	String kkood = (String) cust.get("code");
	            	String kname = (String) cust.get("name");
	            	tt.custCode = kkood;
	            	tt.custName = kname;
	            }
	            Iterator<JSONObject> itera = ((JSONArray) cob.get("dimensions")).iterator();
                while (itera.hasNext()) {
                	JSONObject dim = itera.next();
                	Long dId = (Long) dim.get("id");
	                String dName = (String) dim.get("name");
	                JSONObject typ = (JSONObject) dim.get("dimType");
	                if (typ!=null){
	                	String dType = (String) typ.get("code");
	                	AssetDimension ad = new AssetDimension(dId, dType, dName);
	                	if (tt.dimensions==null) tt.dimensions = new HashMap<String, AssetDimension>();
	                	// Keyed by dimension type code; a later dimension of the same type
	                	// replaces an earlier one, and one without dimType is skipped.
	                	tt.dimensions.put(dType, ad);
	                }
                }
                JSONArray fils = (JSONArray) cob.get("files");
                if (fils!=null){
                	Iterator<JSONObject> iterae = fils.iterator();
                    while (iterae.hasNext()) {
                    	JSONObject fil = iterae.next();
                    	String fid = ((Long) fil.get("id"))+"";
        	            String fname = (String) fil.get("filename");
        	            String itemId = ((Long) fil.get("itemId"))+"";
        	            // The file's itemId is used as its URL.
        	            String furl = itemId;
        	            WebPhotoInfo wi = new WebPhotoInfo(fid);
        	            wi.name = fname;
        	            wi.url = furl;
        	            if (tt.docs==null) tt.docs = new Vector<WebPhotoInfo>();
        	            tt.docs.add(wi);
        	        }
                } 
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
		}
        return tt;
	}
	
	
	@SuppressWarnings("unchecked")
	public HashMap loadAssetHash(HashMap custs){
		HashMap res = new HashMap();
			
        try {
        	Vector fileX = null;
            JSONParser parser = new JSONParser();
            JSONArray assList = (JSONArray) parser.parse(new FileReader(sm.tempdir+"countitassets.json"));
            Iterator<JSONObject> iterator = assList.iterator();
            while (iterator.hasNext()) {
            	JSONObject cob = iterator.next();
            	String id = ((Long) cob.get("id"))+"";
	            String code = (String) cob.get("code");
	            String name = (String) cob.get("name");
	            String description = (String) cob.get("description");
	            String nfcTag = (String) cob.get("nfcTag");
	            String ean = (String) cob.get("ean");
	            String status = (String) cob.get("status");
	            Boolean active = (Boolean) cob.get("active");
	            String factoryId = (String) cob.get("factoryId");
	            Long born = (Long) cob.get("born");
	            Long contract = (Long) cob.get("contract");
	            Long confirmed = (Long) cob.get("lastConfirmed");
	            // Barcode and NFC lookups are filled for every asset, active or not, when longer
	            // than 2 characters; a later asset with the same ean or tag overwrites the earlier
	            // one.
	            if (sm.assetsCodes==null)  sm.assetsCodes = new HashMap<String, String>();
	            if  (ean!=null && ean.length()>2 )  sm.assetsCodes.put(ean, code);
	            if  (nfcTag!=null && nfcTag.length()>2 )  sm.assetsCodes.put(nfcTag, code); 
	            Asset tt = new Asset(id);
	            tt.code = code;
	            tt.name = name;
	            tt.description = description;
	            tt.ean = ean;
	            tt.confirmed = confirmed;
	            tt.nfcTag = nfcTag;
	            tt.factoryId = factoryId;
	            tt.born = born;
	            tt.contract = contract;
	            tt.status = status;
	            tt.active = active;
	            JSONArray type = (JSONArray) cob.get("typeTags");
	            if (type!=null){
	            	Iterator<String> iterae = type.iterator();
                	while (iterae.hasNext()) {
                		tt.type = iterae.next();
                	}
	            }
	            
	            // Only active assets are linked to customers and put into the result.
	            if (tt.active!=null && tt.active){
		            JSONObject cust = (JSONObject) cob.get("customer");
		            if (cust!=null){
		            	String kkood = (String) cust.get("code");
		            	String kname = (String) cust.get("name");
		            	tt.custCode = kkood;
		            	tt.custName = kname;
		            	if (custs!=null && custs.get(kkood)!=null){
		            		Customer cc = (Customer) custs.get(kkood);
		            		if (cc.assetIDS==null) cc.assetIDS = new ArrayList<String>();
		            		if (!cc.assetIDS.contains(code))
		            			cc.assetIDS.add(code);
		            	}
		            }
		            JSONArray fils = (JSONArray) cob.get("files");
		            if (fils!=null){
		            	Iterator<JSONObject> iterae = fils.iterator();
	                    while (iterae.hasNext()) {
	                    	JSONObject fil = iterae.next();
	                    	if (fileX==null) fileX=new Vector();
	                    	String fid = ((Long) fil.get("id"))+"";
	        	            String fname = (String) fil.get("filename");
	        	            String itemId = ((Long) fil.get("itemId"))+"";
	        	            String furl = itemId;
	        	            WebPhotoInfo wi = new WebPhotoInfo(fid);
	        	            wi.name = fname;
	        	            wi.url = furl;
	        	            if (furl!=null) {
	        	            	fileX.add(wi);
	        	            }
	        	            if (tt.docs==null) tt.docs = new Vector<WebPhotoInfo>();
	        	            tt.docs.add(wi);
	        	        }
		            }
	                Iterator<JSONObject> itera = ((JSONArray) cob.get("dimensions")).iterator();
	                while (itera.hasNext()) {
	                	JSONObject dim = itera.next();
	                	Long dId = (Long) dim.get("id");
		                String dName = (String) dim.get("name");
		                JSONObject typ = (JSONObject) dim.get("dimType");
		                if (typ!=null){
		                	String dType = (String) typ.get("code");
		                	AssetDimension ad = new AssetDimension(dId, dType, dName);
		                	if (tt.dimensions==null) tt.dimensions = new HashMap<String, AssetDimension>();
		                	tt.dimensions.put(dType, ad);
		                }
	                }
	                // Keyed by asset code; the first asset with a given code wins.
	                if (res.get(code)==null){
	                	res .put(code, tt);
	                }
	            }
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
        // The image directory is created even when loading failed.
        String PATH = sm.appDir+"/assetimages/";
        File file = new File(PATH);
        if (!file.exists() ) {
            file.mkdirs();
        }
        return res;
	}

	

	
	public boolean loadOrderFromFile(boolean show) throws IOException {
		double price;
		double disc;
		HashMap vead = new HashMap();
		Hashtable misAll = new Hashtable();
		if (sm.mjProps.getProperty("import.dir")!=null){
			File dir = new File(sm.appDir+sm.mjProps.getProperty("import.dir") );
			if (dir.isDirectory()){
				ArrayList olemas = new ArrayList();
				try {
					olemas = (ArrayList) Utils.readObject(sm.getDirIn()+"imported.arr");
				} catch (Exception e) {e.printStackTrace();}
				if (olemas==null) olemas = new ArrayList();
				if ("true".equals(sm.mjProps.getProperty("import.dir.clean7"))){
					Utils.deleteDirFileOlderThen(dir,7);
				}
				String[] files = dir.list();
				for (int i = 0; i < files.length; i++) {
					// The path is joined by plain concatenation, so import.dir must end with a
					// path separator, otherwise f will not match files[i].
					File f  = new File(sm.appDir+sm.mjProps.getProperty("import.dir")+files[i]);
					// Every file in the import directory that does not start with "order" (any
					// case) and contain "-" + agent + "-" is deleted in the else branch, so this
					// directory must only hold this agent's order files.
					if (f.exists() && f.getName().toLowerCase().startsWith("order") && f.getName().contains("-"+sm.agent+"-" ) ) {
						FileReader fr = new FileReader(f);
						BufferedReader br = new BufferedReader(fr);
						String custID = null; 
						Customer cust;  
						String prodID; 
						Product prod; 
						double amount; 
						long ordDate;
						ArrayList misprods;
						ArrayList miscusts = new ArrayList();
						HashSet uued = new HashSet();
						String line;
						StringTokenizer st;
						String doknr = null;
						int ridu = 0;
						int miinus = 0;
						while (true) {
							line = br.readLine();
							line = Utils.deCode(line);
							if (line==null) break;
							// Line format is custID;prodID;amount;doknr[;ordDate]. A line with
							// fewer than four tokens throws NoSuchElementException out of this
							// method, and the reader is left unclosed.
							st = new StringTokenizer(line, ";");
							if (st.hasMoreElements()){
								custID = st.nextToken();
								prodID = st.nextToken();
								amount = Double.valueOf(st.nextToken()).doubleValue();
								doknr = st.nextToken();
								// imported.arr holds custID+doknr keys of documents already taken
								// in; a line whose key is listed is skipped before it is counted.
								if (olemas.contains(custID+doknr)){
									continue;
								}
								// Without a fifth token the order date is 0, which becomes the
								// epoch time.
								ordDate = 0;
								if (st.hasMoreElements())
								ordDate  = Long.parseLong(st.nextToken());
							   
								ridu ++;
								
								//toode
								prod = sm.getTooted().get(prodID);
								
								//klient
								cust = (Customer) sm.getKliendid().get(custID);
								// A line is rejected (miinus) when the product or customer is
								// unknown or the amount is zero; it still counts in ridu.
								if (prod!=null && cust!=null && amount!=0){
									disc = 0;
									price = sm.getPriceValue(prod, cust, false, false);
									if (show){
										cust.setOrderChanged(true);
										sm.getOrder().insert(cust, prodID, prod.getName(), amount, price, 0, new Date(ordDate), disc, null, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, doknr, null, null, 0, null, null, new MyLocation(sm.lastLocation));
										prod.setStock(prod.getStock()-amount);
										uued.add(custID+doknr);
									}
									// Runs whether or not show is set. With show false the stock
									// was not reduced, so this lists products already below zero.
									if (prod.getStock()<0 ){
										ArrayList sisu;
										// vead keys: custID -> list of "amount<TAB>stock<TAB>name"
										// shortage lines, custID+"done" -> customer name, "xxx" ->
										// report file name, "yyy" -> missing products per
										// customer, "zzz" -> unknown customer IDs, "aaa" ->
										// summary line.
										if (vead.get(custID)!=null){
											sisu = (ArrayList)vead.get(custID);
										}else{
											sisu = new ArrayList();
										}
										sisu.add(amount+"\t"+prod.getStock()+"\t"+prod.getName());
										vead.put(custID, sisu );
									}
									vead.put(custID+"done", cust.getName());
								}else{
									miinus++;
								}
								if (prod==null){
									misprods = new ArrayList();
									if (misAll.get(custID)!=null){ 
										misprods = (ArrayList) misAll.get(custID);
									}
									Toode tt = new Toode(prodID);
									tt.ea = prodID;
									tt.ko = amount;
									tt.info = doknr;
									misprods.add(tt);
									misAll.put(custID, misprods);
								}
								if (cust==null){
									miscusts.add(custID);
								}
							}
						}
						br.close();
						fr.close();
						// custID and doknr hold the last parsed line's values, so only the last
						// document of the file decides whether the report entries are written.
						if (!olemas.contains(custID+doknr)){
							// Date.toString() starts "EEE MMM dd HH:mm:ss"; the first 19
							// characters are kept and colons replaced by dashes to make a legal
							// file name, plus the file index i.
							String name  = "done/Order-"+new Date().toString().substring(0,19).trim().replace(':', '-')+"-"+i+".txt";
							String vigased = "";
							// Example: ridu 10, miinus 3 gives "-3=7": 3 lines rejected, 7
							// accepted.
							if (miinus>0)   vigased = "-" + miinus + "=" +(ridu-miinus);
							vead.put("xxx", name );
							vead.put("yyy", misAll );
							vead.put("zzz", miscusts );
							ArrayList summary = new ArrayList();
							summary.add("2131361903 "+ridu+vigased);
							vead.put("aaa", summary );
							File dd = new File(sm.appDir+sm.mjProps.getProperty("import.dir")+"done");
							if (!dd.exists()) dd.mkdir();
							if  (show) if (!f.isDirectory()) sm.setStatus(sm.getResources().getString(R.string.importedlines) + " " + ridu+vigased);
						}
						olemas.addAll(uued);
					}else{
						if (!f.isDirectory()) f.delete();
					}
				}
				Utils.saveObject(olemas, sm.getDirIn()+"imported.arr");
			}
		} 
		// With show, a non-empty report is displayed and false is returned; without show, true
		// means something was collected.
		boolean result;
		if (vead.size()>0 && show ){
			showImportReport(vead, sm);
			result = false;
		}else{
			if (show)  sm.setStatus(R.string.noimport);
			result = vead.size()==0 ? false : true;
		}
		return result;
	}
	
	public void showImportReport(final HashMap vead, final SalesModule sm) {
		final EditText reportText = new EditText(sm);
		reportText.setFocusable(false);
		reportText.setClickable(true);
		AlertDialog.Builder aDialog = new AlertDialog.Builder(sm);
		aDialog.setTitle(sm.getStringR(R.string.importrep)).setView(reportText)
		.setCancelable(true).setPositiveButton(
				sm.getStringR(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sm.importTextArea = null;
						sm.importDialog = null;						
						sm.misAll = null;						
						dialog.dismiss();
						sm.refOrdCustList();
					}
				});
		final AlertDialog reportDialog = aDialog.create();
		reportText.setMovementMethod(LinkMovementMethod.getInstance());
		reportText.append(sm.getDF().format(Calendar.getInstance().getTime()) + " "
				+ sm.getTF().format(Calendar.getInstance().getTime()));
		reportText.append(sm.lineSep);
		reportText.append("Versioon 07.09");
		reportText.append(sm.lineSep);
		
		Hashtable misAll = (Hashtable)vead.get("yyy");
		sm.misAll = misAll;
		if (misAll != null) {
			Iterator enumer = misAll.keySet().iterator();
			
			while(enumer.hasNext()){
				final String cuid = (String)enumer.next();
				Hashtable eaninfo = new Hashtable();
				// Every customer key in the missing-products table must have an order here,
				// because ord is used without a null check.
				final Order ord = sm.order.getOrderForCustomer(cuid);
				Vector vec = ord.getOrderLines();
				Enumeration enume = vec.elements();			
				// sum the ordered amounts per EAN
				while (enume.hasMoreElements()) {
					final OrderLine ol = (OrderLine) enume
					.nextElement();
					final Product prod = sm.getProduct(ol
							.getProduct());
					if (prod != null) {
						String ean = prod.getEAN();
						if (eaninfo.get(ean) != null) {
							// Totals are kept as strings, so the running total is parsed back
							// before adding; two lines of 2.0 and 3.0 for one EAN leave "5.0".
							double seis = Double.valueOf((String)eaninfo.get(ean)).doubleValue();
							eaninfo.put(ean, ol.getAmount()+seis + "");
						} else {
							eaninfo.put(ean, ol.getAmount() + "");
						}
					}
				}			
			
				ArrayList thisOne = (ArrayList) misAll
				.get(cuid);
		
				if (thisOne.size() > 0) {
					final Customer cust = (Customer) sm.kliendid
					.get(cuid);
					if (cust != null) {
					reportText.append(sm.lineSep + cuid + " " + cust.getName());
					reportText.append(sm.lineSep
							+ sm
							.getStringR(R.string.missingprod)
							+ sm.lineSep);
					
					for (Iterator it2 = thisOne.iterator(); it2.hasNext();) {
							final Toode ean = (Toode) it2.next();
		
							String done = "";
							// This runs for every item, so the customer ends up holding the last
							// listed item's info until a link is clicked.
							cust.setReferenceInfo(ean.info + "");
							cust.splitTemp = ean.info + "";
							
							if (eaninfo.get(ean.ea) != null) {
								done = sm.lineSep
								+ "        "+ sm.getString(R.string.ordonorder)
								+" : "+eaninfo.get(ean.ea);
							}
							
							reportText
							.append(sm.lineSep
									+ ean.ea
									+ " : "
									+ ean.ko
									+ " Nr."
									+ ean.info
									+ done
									+ sm.lineSep);

							Utils.clickify(reportText, ean.ea
									+ "", new ClickSpan.OnClickListener() {
										public void onClick() {
											reportText.append(ean.ea + " : "
													+ ean.ko + " " + ean.info);
											cust.setReferenceInfo(ean.info + "");
											cust.splitTemp = ean.info + "";
											// The product can only be opened in place for the
											// customer already loaded; any other customer is first
											// looked up in the client list.
											if (cuid.equals(sm.custID)) {
												DialogShowers.showOrderModule(false, false, sm);
												int count = sm.prodFilter.getGroupList().getAdapter().getCount();
												for(int i = 0; i< count;i++){
													
													String groupName = sm.prodFilter.getGroupList().getAdapter().getItem(i).toString();
													// A group is matched by its displayed name equalling
													// the product's EAN; the first match is loaded, and
													// with no match the list stays as it was.
													if(groupName.equals(ean.ea)){
														sm.prodList.loadNewGroup(i);
														
														break;
													}
												}
												
												// The report is hidden, not dismissed, and kept on
												// sm so it can be shown again after the order
												// module; the OK button clears these references.
												sm.importDialog = reportDialog;
												sm.importTextArea = reportText;
												reportDialog.hide();
											} else {
												sm.showAllClients();
												sm.custLoadFoundCustomerCode(cuid);
											}

										}
									});
					
					
						}
					}
				}
				reportText.append(sm.lineSep + sm.lineSep);
			}
		}
		
		if (vead != null) {

			ArrayList thisOne = (ArrayList) vead
			.get("zzz");
			if (thisOne != null && thisOne.size() > 0) {
				reportText.append(sm.lineSep
						+ sm.getStringR(R.string.missingcust)
						+ sm.lineSep + thisOne.toString());
				reportText.append(sm.lineSep + sm.lineSep);
			}
			
			reportText.append(sm.lineSep);
			reportText.append(sm.lineSep);

			// Every key is tried as a customer code, including the special and "done" keys; only
			// keys found in kliendid print, and their values must be lists of strings.
			Iterator enumer = vead.keySet().iterator();
			
			while(enumer.hasNext()){
				String code = (String)enumer.next();
				
				Customer cust = (Customer) sm.kliendid.get(code);
				if (cust != null) {
					ArrayList viga = (ArrayList) vead.get(code);
					if (viga.size() > 0) {
						reportText.append(sm.getStringR(R.string.wareproblem)
								+ cust.getName().toString()
								+ sm.lineSep);
						reportText.append(sm.getStringR(R.string.warestring)
								+ sm.lineSep);

						for (Iterator en = viga.iterator(); en.hasNext();) {
							String sona = (String) en.next();
							reportText.append(sona
									+ sm.lineSep);
						}
					}
					reportText.append(sm.lineSep);
				}
			}

			enumer = vead.keySet().iterator();
			while(enumer.hasNext()){
				String code = (String)enumer.next();
				
				// A key such as "C12done" marks customer "C12"; the code is cut at the first
				// "done".
				if (code.endsWith("done")) {
					Customer cust = (Customer) sm.kliendid.get(code
							.substring(0, code.indexOf("done")));
					if (cust != null) {
						reportText.append("  " + cust.getName().toString()
								+ sm.lineSep);
					}
				}
			}
		}
		// A failure to show is ignored, and the buttons are still styled.
		try {
			reportDialog.show();
		} catch (Exception e) {
		}

		sm.alertButtonsToShape(reportDialog, 22, 0);
	}
	
	public void loadAgentInfoShowRoom(String custid) throws IOException {
		File file = new File(sm.getDirIn() + "customerslogin.txt");
		if (file.exists()) {
			FileReader ff = new FileReader(file);
			BufferedReader br = new BufferedReader(ff);

			sm.agentvec = new ArrayList();

			do {
				String line = Utils.deCode(br.readLine());
				if (line == null) {
					break;
				} else {
					// StringTokenizer merges adjacent ';', so an empty field shifts the later
					// fields left. A line needs at least two fields, or the second nextToken
					// throws.
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens()) {
						String custID = st.nextToken();
						String agentID = st.nextToken();
						String agentName = "<Unknown Agent>";
						String pass = "0000";

						if (st.hasMoreTokens()) {
							agentName = st.nextToken();
						}
						if (st.hasMoreTokens()) {
							pass = st.nextToken();
						}

						Agent agent = new Agent(agentID, agentName);
						agent.setPassWord(pass);
						// Only agents linked to the requested customer are added; duplicates are
						// skipped as judged by Agent.equals.
						if (custid.equals(custID)) {
							if (!sm.agentvec.contains(agent)) {
								sm.addAgent(agent);
								sm.agentvec.add(agent);
							}
						}
					}
				}
			} while (true);
		}
	}

	public void loadAgentInfo() throws IOException {
		File file = new File(sm.getDirIn() + "agent.txt");
		if (file.exists()) {
			FileReader ff = new FileReader(file);
			BufferedReader br = new BufferedReader(ff);

			// The list is rebuilt on every load, dropping agents added by earlier loads.
			sm.agentvec = new ArrayList();
			sm.mainagents.clear();

			do {
				String line = Utils.deCode(br.readLine());
				if (line == null) {
					break;
				} else {
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens()) {
						String agentID = st.nextToken();
						String agentName = "<Unknown Agent>";
						String password = null;
						String lang = null;
						String email = null;
						String grupp = null;
						String gruppname = null;
						if (st.hasMoreTokens()) {
							agentName = st.nextToken();
						}
						if (st.hasMoreTokens()) {
							password = st.nextToken();
							// Empty fields vanish in tokenizing, so this only catches a password
							// of spaces, which is stored as null.
							if(password.trim().length()==0){
								password = null;
							}
						}
						if (st.hasMoreTokens()) {
							lang = st.nextToken();
						}
						if (st.hasMoreTokens()) {
							email = st.nextToken();
						}						
						if (st.hasMoreTokens()) {
							grupp = st.nextToken();
						}
						if (st.hasMoreTokens()) {
							gruppname = st.nextToken();
						}						

						Agent agent = new Agent(agentID, agentName);
						agent.setPassWord(password);
						agent.setLanguage(lang);
						agent.setEmail(email);
						agent.setGrupp(grupp);
						agent.setGruppname(gruppname);
						
						if (!sm.agentvec.contains(agent)) {
							sm.addAgent(agent);
							sm.agentvec.add(agent);
							sm.mainagents.add(agentID);
						}
					}
				}
			} while (true);
			// Set only when agent.txt exists and was read to the end.
			sm.onlyAgents = true;
			ff.close();
			br.close();
		}
	}
	
	public void loadPaymentsInfo() throws IOException {
		File file = new File(sm.getDirIn() + "payments.txt");
		if (file.exists()) {
			FileReader ff = new FileReader(file);
			BufferedReader br = new BufferedReader(ff);

			sm.paymentsHash = new HashMap();

			do {
				String line = Utils.deCode(br.readLine());
				if (line == null) {
					break;
				} else {
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens()) {
						String cuID = st.nextToken();
						if (st.hasMoreTokens()) {
							String data = st.nextToken();
							// A later line for the same customer replaces the earlier value.
							sm.paymentsHash.put(cuID, data);
						}
					}
				}
			} while (true);
			ff.close();
			br.close();

		}
	}
	
	public void loadTaraRelations() throws IOException {
		File file = new File(sm.getDirIn() + "tararelation.txt");
		if (file.exists()) {
			FileReader ff = new FileReader(file);
			BufferedReader br = new BufferedReader(ff);

			do {
				String line = Utils.deCode(br.readLine());
				if (line == null) {
					break;
				} else {
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens()) {
						// Lines are product;tara id;amount;optional location. Unknown products are
						// skipped.
						String prodID = st.nextToken().trim();

						Product prod = sm.getTooted()
						.get(prodID);
						if (prod != null) {
							Vector vv = prod
							.getTaraRelation();
							if (vv == null) {
								vv = new Vector();
							}

							if (st.hasMoreTokens()) {
								// A missing or non-numeric amount throws inside this block, so
								// that line is dropped and the product's list is left unchanged.
								try {
									Toode tt = new Toode(st.nextToken()
											.trim());
									tt.ko = Double.valueOf(st.nextToken())
									.doubleValue();
									if (st.hasMoreTokens()) {
										String token = st.nextToken();
										// The location is only set when it is not blank, and is
										// stored untrimmed.
										if (token.trim().length() > 0) {
											tt.loc = token;
										}
									}

									vv.addElement(tt);
									// The list keeps growing across lines, so each line for a
									// product appends one more relation.
									prod.setTaraRelation(vv);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			} while (true);
			ff.close();
			br.close();
		}

		// Lines are product;optimal amount. A bad number only skips that line.
		file = new File(sm.getDirIn() + "taraoptimum.txt");
		if (file.exists()) {
			FileReader ff = new FileReader(file);
			BufferedReader br = new BufferedReader(ff);

			do {
				String line = Utils.deCode(br.readLine());
				if (line == null) {
					break;
				} else {
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens()) {
						String prodID = st.nextToken().trim();

						Product prod = sm.getTooted()
						.get(prodID);
						if (prod != null) {
							if (st.hasMoreTokens()) {
								try {
									prod.setOptAmountInUnits(Double.valueOf(st.nextToken())
											.doubleValue());

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			} while (true);
			ff.close();
			br.close();
		}

	}	

	/**
	 * Returns an empty vector when the file is absent. Fields are read in order, and lines without
	 * a customer id are dropped.
	 */
	public Vector loadCustomerCRMInfo() throws IOException {
		Vector crmList = new Vector();

		File file = new File(sm.getDirIn() + "customercrm.txt");

		if (file.exists()) {
			FileReader ff = new FileReader(file);
			BufferedReader br = new BufferedReader(ff);
			do {
				String line = Utils.deCode(br.readLine());
				if (line == null) {
					break;
				} else {
					line = Utils.deCode(line);
					StringTokenizer st = new StringTokenizer(line, ";");
					String custID = null;
					String time = null;
					String agentname = null;
					String header = null;
					String message = null;
					String taskid = null;
					String answid = null;
					String status = null;
					String photo = null;
					boolean done = false;
					if (st.hasMoreTokens()) {
						custID = st.nextToken();
						if (st.hasMoreTokens()) {
							time = st.nextToken();
							if (st.hasMoreTokens()) {
								agentname = st.nextToken();
							}
							if (st.hasMoreTokens()) {
								header = st.nextToken();
							}
							if (st.hasMoreTokens()) {
								message = st.nextToken();
							}
							if (st.hasMoreTokens()) {
								taskid = st.nextToken();
							}
							if (st.hasMoreTokens()) {
								answid = st.nextToken();
							}
							if (st.hasMoreTokens()) {
								status = st.nextToken();
							}
							if (st.hasMoreTokens()) {
								photo = st.nextToken();
							}			
							// Any tenth field marks the entry done, whatever its value.
							if (st.hasMoreTokens()) {
								String paid = st.nextToken();
								if(paid.equals("1")){
									
								}							
								done = true;
							}
						}
					}
					if (custID != null) {
						CrmInfo crm = new CrmInfo(custID);
						crm.setAgentname(Utils.deCode(agentname));
						crm.setAnswid(answid);
						crm.setTimestamp(time);
						crm.setMeaasge(message);
						crm.setQuestid(taskid);
						crm.setStatus(status);
						crm.setPhoto(photo);
						crm.setHeader(header);
						crm.setDone(done);

						crmList.add(crm);
					}
				}
			} while (true);
			ff.close();
			br.close();
		}
		return crmList;
	}


	/**
	 * Builds CrmInfo task records either from the JSON cache or from customertask.txt. Besides
	 * returning them, it adds them to the task lists of matching customers in kliendid.
	 */
	public Vector loadCustomerTaskInfo( HashMap kliendid , SalesModule sm, boolean reloadCustomerTaskOnly, boolean reloadAssetTaskOnly) throws IOException 
	{
		Vector retVector  = new Vector();
		
		org.json.simple.JSONArray jsonArray = new org.json.simple.JSONArray();
		// && binds tighter than ||, so consoleMode alone selects the JSON path; otherwise
		// webtasking must be "true" and a consolepass must be stored.
		if ( "true".equals( sm.mjProps.getProperty("webtasking" ) ) && sm.sharedPrefs.getString( "consolepass" , null ) != null || sm.consoleMode )
		{

    		if ( !reloadCustomerTaskOnly ) 
    		{
    			try 
    			{
    				boolean cachExpired = true;
    	    		//if oh customer list. we load it anyway if it's older than 2 hours. 
    				File lastModFil = new File( sm.tempdir +"customertask.json");
    	    		// A cache younger than 2 hours is reused unless TASKER_MODE forces a fetch.
    	    		if ( lastModFil != null && !Utils.isSomeHoursAgo(lastModFil.lastModified() , 2  ) )
    				{
    					cachExpired = false;
    				}
    	    		if ( cachExpired ||  sm.TASKER_MODE )
    	    		{
    	    			ReportingService srv = sm.getNewServ();
    	    			JSONParser parser = new JSONParser();
    	    			// The response is parsed before the cache is deleted, so a failed fetch or
    	    			// a non-array reply leaves the previous customertask.json in place.
    	    			org.json.simple.JSONArray jsonTaskList = (org.json.simple.JSONArray) parser.parse( srv.getTaskList( sm.SUPERVISOR_MODE ) );
    
    	    			File delFile = new File( sm.tempdir +"customertask.json");
    	    			if ( delFile.exists() )
    	    				delFile.delete();
    	    			
    	    			// Keys are removed from each task before it is cached. The reader below
    	    			// only ever parses the cached file, so it sees only the keys that remain.
    	    			for ( Iterator iterator = jsonTaskList.iterator(); iterator.hasNext(); ) 
    	    			{
    	    				JSONObject jsonTask = (JSONObject) iterator.next();
    	    				String taskID = (String) jsonTask.get("code");
    	    				
    	    				//kustutame off info
    	    				JSONObject customer = (JSONObject) jsonTask.get("customer");
    	    				
    	    				if ( customer != null )
    	    				{
        	    				if ( customer.containsKey("company") )
    						    	customer.remove("company");
        	    				if ( customer.containsKey("created") )
    						    	customer.remove("created");
        	    				if ( customer.containsKey("modified") )
    						    	customer.remove("modified");
        	    				if ( customer.containsKey("blocked") )
    						    	customer.remove("blocked");
        	    				if ( customer.containsKey("credit") )
    						    	customer.remove("credit");
        	    				if ( customer.containsKey("person") )
    						    	customer.remove("person");
        	    				if ( customer.containsKey("perphone") )
    						    	customer.remove("perphone");
        	    				if ( customer.containsKey("city") )
    						    	customer.remove("city");
        	    				if ( customer.containsKey("zipcode") )
    						    	customer.remove("zipcode");
        	    				if ( customer.containsKey("paymterm") )
    						    	customer.remove("paymterm");
        	    				if ( customer.containsKey("payer") )
    						    	customer.remove("payer");
        	    				if ( customer.containsKey("credit") )
    						   		customer.remove("credit");
        	    				if ( customer.containsKey("numberOfFiles") )
    						    	customer.remove("numberOfFiles");
    	    				}
    	    				   	    				
    	    				//kustutame dupe tasklogs
    	    				org.json.simple.JSONArray jsonTaskLogsList = (org.json.simple.JSONArray) jsonTask.get("tasklogs");
    	
    	    				// Each task must carry tasklogs, replies and files arrays, and each
    	    				// reply a files array. A missing one throws NullPointerException, and
    	    				// the outer catch ends the refresh after the old cache file was
    	    				// already deleted.
    	    				for ( Iterator logiterator = jsonTaskLogsList.iterator(); logiterator.hasNext(); ) 
    	    				{
    	    					JSONObject logObject = (JSONObject) logiterator.next();
    	    					if ( logObject.containsKey("company") )
    	    						logObject.remove("company");
    	    					if ( logObject.containsKey("created") )
    	    						logObject.remove("created");	
    	    					
    	    				}
    	    				    	    					    					    				
    	    				//kustutame company responses
    	    				org.json.simple.JSONArray jsonREPList = (org.json.simple.JSONArray) jsonTask.get("replies");
    	    				for ( Iterator logiterator = jsonREPList.iterator(); logiterator.hasNext(); ) 
    	    				{
    	    					JSONObject delFRep = (JSONObject) logiterator.next();
    	    					if ( delFRep.containsKey("company") )
    	    						delFRep.remove("company");
    	    					if ( delFRep.containsKey("created") )
    	    						delFRep.remove("created");
    	    					
    	    					org.json.simple.JSONArray jsonFilesList = (org.json.simple.JSONArray) delFRep.get("files");
    	    					for ( Iterator fiterator = jsonFilesList.iterator(); fiterator.hasNext(); ) 
        	    				{
        	    					JSONObject delFileObj = (JSONObject) fiterator.next();
        	    					if ( delFileObj.containsKey("id") )
        	    						delFileObj.remove("id");
        	    					if ( delFileObj.containsKey("created") )
        	    						delFileObj.remove("created");
        	    					if ( delFileObj.containsKey("size") )
        	    						delFileObj.remove("size");
        	    				}
    	    				}
    
    	    				//kustutame dupe files
    	    				org.json.simple.JSONArray jsonFiles = (org.json.simple.JSONArray) jsonTask.get("files");
    	    				for ( Iterator iterator2 = jsonFiles.iterator(); iterator2.hasNext(); )
    	    				{
    	    					JSONObject delfileObj = (JSONObject) iterator2.next();
    	    					if ( delfileObj.containsKey("id") )
    	    						delfileObj.remove("id");
    	    					if ( delfileObj.containsKey("created") )
    	    						delfileObj.remove("created");
    	    					if ( delfileObj.containsKey("size") )
    	    						delfileObj.remove("size");
    						}
    	    				
    	    				if ( jsonTask.containsKey("company") )
    	    					jsonTask.remove("company");
    	    				if ( jsonTask.containsKey("completedLocation") )
    	    					jsonTask.remove("completedLocation");
    	    				if ( jsonTask.containsKey("modified") )
    	    					jsonTask.remove("completedLocation");
    	    				
    	    				jsonArray.add(jsonTask);	    				
    	    			}
    	    			
    	    			
    	    			// The trimmed array is written in one go after all tasks are processed.
    	    			Utils.saveToFile( sm.tempdir +"customertask.json",  jsonArray.toJSONString() );  
    					boolean cachExpired2 = true;
    		    		//task texts are loaded again only if not loaded today
    					File tasTxtFil = new File( sm.tempdir +"tasktext.json");
    		    		// Task texts are fetched at most once per calendar day. Fetch errors are
    		    		// ignored, and a null reply keeps the old file.
    		    		if ( tasTxtFil != null && Utils.isSameDay(tasTxtFil.lastModified() ) )
    					{
    						cachExpired2 = false;
    					}
    	    			if ( cachExpired2  )
    	    			{
    	    				try 
    	    				{
    							String fullJsonTxt = srv.getTaskText();
    	    					if ( fullJsonTxt != null )
    	    					{
    	    						Utils.saveToFile( sm.tempdir +"tasktext.json",  fullJsonTxt );
    	    					}
    						} catch (Exception e) 
    						{
    								
    						}	
    	    			}
    	    		}  
    		} catch (Exception e1) 
    		{
    			e1.printStackTrace();
    		}
    			
    		}
    		try 
    		{
    			JSONParser parser = new JSONParser();
    			org.json.simple.JSONArray jsonTaskList = null;
    			// reloadCustomerTaskOnly wins if both flags are set. Only that flag skips the
    			// server refresh above; reloadAssetTaskOnly still refreshes customertask.json
    			// first.
    			if ( reloadCustomerTaskOnly )
    				jsonTaskList = (org.json.simple.JSONArray) parser.parse(new FileReader( sm.tempdir +"currcusttask.json") );
    			else if ( reloadAssetTaskOnly )
    				jsonTaskList = (org.json.simple.JSONArray) parser.parse(new FileReader( sm.tempdir +"currassettask.json") );
    			else
    				jsonTaskList = (org.json.simple.JSONArray) parser.parse(new FileReader( sm.tempdir +"customertask.json") );
    			
    			for ( Iterator iterator = jsonTaskList.iterator(); iterator.hasNext(); ) 
    			{
    				JSONObject jsonTask = (JSONObject) iterator.next();    				
    				// The id must be a JSON integer (json-simple yields Long); a missing id
    				// becomes the string "null".
    				String taskID = ""+(Long) jsonTask.get("id");
    				String headerName = (String) jsonTask.get("header");
    				String meaasge = (String) jsonTask.get("message");
    				
    				String crMAgent = null;
    				String crMAgentname = null;
    				String compMAgent = null;
    				String compMAgentname = null;
    				String acceptMAgent = null;
    				String acceptMAgentname = null;
    				String seenMAgent = null;
    				String seenMAgentname = null;
    				String startedMAgentname = null;
    				String endedMAgentname = null;
    				
    				long reminder = 0l;
    				
    				if ( jsonTask.get("reminder")  != null )
    					reminder = (Long) jsonTask.get("reminder");
    				// "created" is required. Unboxing a missing value throws NullPointerException,
    				// which is caught by the outer handler and stops every task after this one.
    				long created = (Long) jsonTask.get("created");
    				long completed = 0l;
    				
    				Long completedLong = (Long) jsonTask.get("completed");
    				if ( completedLong != null )
    					completed = completedLong;
    				
    				long seen = 0l;
    				long accepted = 0l;
    				long started = 0l;
    				long ended = 0l;
    				
    				long closed = 0l;
    				Long closedLong = (Long) jsonTask.get("closed");
    				if ( closedLong != null )
    					closed = closedLong;
    				
    				String coID = null;
    				String coName = null;
    				String coAadr = "";
    				String invItemCode = null;
    				String invItemName = null; 
    				String invItemNFCTAG = null;
    				
    				Vector replysVector = new Vector();
    				Vector fileVector = null;
    				
    				try {
    					org.json.simple.JSONArray jsonFList = (org.json.simple.JSONArray) jsonTask.get("files");
    					if ( jsonFList != null )
    					{
    						for ( Iterator iterator2 = jsonFList.iterator(); iterator2.hasNext(); ) 
        					{
        						JSONObject fLine = (JSONObject) iterator2.next();
        						if ( fileVector == null )
        							fileVector = new Vector();
        						String fileId = ""+(Long) fLine.get("id");
        						String fname = (String) fLine.get("filename");
        						String furl= (String) fLine.get("url");
        						WebPhotoInfo wf = new WebPhotoInfo( fileId );
        						wf.name = fname;
        						wf.url = furl;
        						// Files of closed tasks and files without a url are dropped.
        						// fileVector stays null when there are no files, but becomes an
        						// empty Vector when all of them are filtered out.
        						if ( furl != null && closed == 0 )
        						{
        							fileVector.add( wf );
        						}
        					}
    					}	
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				
    				try 
    				{
    					org.json.simple.JSONArray jsonREPList = (org.json.simple.JSONArray) jsonTask.get("replies");
    					if ( jsonREPList != null )
    					{
    						for ( Iterator iterator2 = jsonREPList.iterator(); iterator2.hasNext(); ) 
        					{
        						JSONObject jsonREP = (JSONObject) iterator2.next();
        						String repValue = (String) jsonREP.get("message");
        						Long repTimestamp = (Long) jsonREP.get("created");
        						CrmInfo ci = new CrmInfo("reply");
        						ci.setMeaasge( repValue );
        						try {
        							// A missing reply timestamp makes new Date throw; the reply is
        							// kept without a timestamp.
        							Date repTDate = new Date( repTimestamp );
        							ci.setTimestamp( Utils.getYYYYpMMpDDpTimeNiceString( repTDate ) );
        						} catch (Exception e) {
								}
        						try {
        							// A missing replyManager leaves the reply's agent unset.
        							String userCode = (String) ((JSONObject) jsonREP.get("replyManager")).get("code");
            						String userName = (String) ((JSONObject) jsonREP.get("replyManager")).get("name");
            						ci.setAgent(userCode);
            						ci.setAgentname( Utils.deCode( userName ) );	
								} catch (Exception e) {
								}
        						Vector fileVec = null;
        						org.json.simple.JSONArray filesArray = (org.json.simple.JSONArray) jsonREP.get("files");
        						if ( filesArray != null )
        						{
        							for ( Iterator iterator3 = filesArray.iterator(); iterator3.hasNext(); )
        							{
        								JSONObject fline = (JSONObject) iterator3.next();
        								if ( fileVec == null )
        									fileVec = new Vector();
        								
        								WebPhotoInfo wphoto = parsePhoto( fline );
        								String curl= (String) fline.get("url");
        								
        								// parsePhoto runs on every entry, but only entries with a
        								// url are kept.
        								if ( curl != null )
        									fileVec.add( wphoto );					
        							}	
        						}
        						ci.files = fileVec;
        						replysVector.add( ci );
        					}
    					}	
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
					//Taskmanagers
					String taskManagers = null;
					try 
					{
						org.json.simple.JSONArray jsonTMList = (org.json.simple.JSONArray) jsonTask.get("managers");
						if(jsonTMList != null)
						{
							for ( Iterator iterator2 = jsonTMList.iterator(); iterator2.hasNext(); ) 
							{
								JSONObject jsonMGR = (JSONObject) iterator2.next();
								String managerCode =(String)jsonMGR.get("code");
								// Manager codes are joined with "|", e.g. "A1|B2"; the result
								// stays null when there are none.
								if (taskManagers==null)
									taskManagers = managerCode;
								else
									taskManagers += "|"+managerCode;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try 
 					{
 						org.json.simple.JSONArray jsonTaskLogsList = (org.json.simple.JSONArray) jsonTask.get("tasklogs");
 						if ( jsonTaskLogsList != null )
 						{
 							for ( Iterator logiterator = jsonTaskLogsList.iterator(); logiterator.hasNext(); ) 
 	 	    				{
 	 	    					JSONObject logLine = (JSONObject) logiterator.next();
 	 	    					String logKey = (String) logLine.get("key");
 	 	    					Long longVal = (Long) logLine.get("longValue");
 	 	    					// A log entry without a manager throws and ends log processing for
 	 	    					// this task only; values already taken are kept. For a repeated
 	 	    					// key, the last entry wins.
 	 	    					String mcode = (String) ((JSONObject)logLine.get("manager")).get("code");
 	 	    					String mname = (String) ((JSONObject)logLine.get("manager")).get("name");
 	 	    					if ( logKey.equals("taskAccepted") )
 	 	    					{
 	 	    						acceptMAgent = mcode;
 	 	    						acceptMAgentname = mname;
 	 	    						accepted = longVal;
 	 	    					}
 	 	 						
 	 	    					if ( logKey.equals("taskComplete") )
 	 	    					{
 	 	    						compMAgent = mcode;
 	 	    						compMAgentname = mname;
 	 	    						// A taskComplete log overrides the task's own "completed"
 	 	    						// value.
 	 	    						completed = longVal;
 	 	    					}
 	 	    					
 	 	    					if ( logKey.equals("taskEnded") )
 	 	    					{
 	 	    						ended = longVal;
 	 	    						endedMAgentname = mname;
 	 	    					}
 	 	    					
 	 	    					if ( logKey.equals("taskStarted") )
 	 	    					{
 	 	    						started = longVal;
 	 	    						startedMAgentname = mname;
 	 	    					}
 	 	    					
 	 	    					if ( logKey.equals("taskSeen") )
 	 	    					{
 	 	    						seenMAgent = mcode;
 	 	    						seenMAgentname = mname;
 	 	    						seen = longVal;
 	 	    					}
 	 	    				}
 						}
 	    				
 	    				
 					} catch (Exception e) {
 						e.printStackTrace();
 					}
    				
    				try {
    					JSONObject companyObject = (JSONObject) jsonTask.get("customer");
        				// "" + null yields "null", so a customer without a code gets coID "null".
        				// coID stays null only when "customer" is absent.
        				coID = ""+companyObject.get("code");
        				coName = ""+companyObject.get("name");
        				
        				String coStreet = (String) companyObject.get("street");
        				
        				if ( coStreet != null )
        					coAadr = coStreet;
        				
        				String coCity = (String) companyObject.get("city");
        				if ( coCity != null )
        					coAadr = (coAadr+" "+coCity).trim();
        				
        				String coZip = (String) companyObject.get("zipcode");
        				if ( coZip != null )
        					coAadr = (coAadr+" "+coZip).trim();
    				} catch (Exception e) {
    				}        				
    				
    				// Tasks without a customer object are kept under the id "none" with an empty
    				// name.
    				if ( coID == null )
    				{
    					coID = "none";
    					coName = "";
    				}else
    				{
    					if ( sm.TASKER_MODE )
        				{
        					//kui pole veel siis paneme ka ashposse
        					Customer cust = new Customer( coID , coName );
        					if ( coAadr != null )
        						cust.setAddress(coAadr);
        					// The customer is added only if sm.kliendid lacks it; the four
        					// collections are updated together so they stay in step.
        					if ( sm.kliendid.get(coID ) == null )
        					{
        						sm.sortedClients.add( coID );
        						sm.kliendid.put(coID, cust);
        						
        						sm.customerPointer.add( coID );
    							sm.allCustomers.add( coID );
        					}
        				}	
    				}
    				
    			
    				
    				//overrite custloc
    				String overLocate = (String) jsonTask.get("location");
    				// A task-level location replaces the customer address, even when it is an
    				// empty string.
    				if ( overLocate != null )
    					coAadr = overLocate;
    				
    				try 
    				{
    					JSONObject cmObj = (JSONObject) jsonTask.get("createdManager");
        				// Missing code or name become the string "null"; without a createdManager
        				// both stay null and no agent is set.
        				crMAgent = ""+cmObj.get("code");
        				crMAgentname = ""+cmObj.get("name");
    				} catch (Exception e) 
    				{
    				}
    				
    				
    				try 
    				{
    					JSONObject inventObj = (JSONObject) jsonTask.get("inventoryItem");
    					invItemCode = ""+inventObj.get("code");
    					invItemName = ""+inventObj.get("name");
    					// Without an inventoryItem the asset fields stay null.
    					invItemNFCTAG = ""+inventObj.get("nfcTag");
    				} catch (Exception e) 
    				{
    				}
    				
    				// Closed tasks are never returned. coID is non-null by this point.
    				if ( coID != null && closed == 0 )
    				{
    					try 
    					{
    						CrmInfo ci = new CrmInfo( coID );
    						ci.setQuestid( taskID);
    						ci.setMeaasge( meaasge);
    						ci.setReminder(reminder);
    						ci.setHeader( headerName );
    						ci.taskcreated = created;
    						ci.replys = replysVector;
    						ci.files = fileVector;
    						Date taskCreatedDate = new Date( created );
    						ci.setTimestamp( Utils.getYYYYpMMpDDpTimeNiceString( taskCreatedDate ) );
    						ci.invItemCode = invItemCode;
    						ci.assetcode = invItemCode;
    						ci.assetname = invItemName;
    						ci.assetnfc = invItemNFCTAG;
    						ci.taskManagers = taskManagers;
    						// A task counts as done either through a positive completed time or
    						// through a taskComplete log entry.
    						if ( completed > 0 )
    						{
    							ci.taskcompleted = completed;
    							ci.setDone(true);
    						}
    							
    						if ( crMAgent != null )
    						{
    							ci.setAgent( crMAgent );
    							ci.setAgentname( crMAgentname );
    						}
    						if ( seenMAgent != null ) 
    							ci.agentnameSeen = seenMAgentname;
    						if ( startedMAgentname != null ) 
    							ci.agentnameStarted = startedMAgentname;
    						if ( endedMAgentname != null ) 
    							ci.agentnameEnded = endedMAgentname;
    						
    						if ( acceptMAgent != null ) 
    						{
    							ci.agentAccepted = acceptMAgent;
    							ci.agentnameAccepted = acceptMAgentname;	
    							ci.taskaccepted = accepted;
    						}
    						
    						if(compMAgent!=null)
    						{
    							ci.agentCompleted=compMAgent;
    							ci.agentnameCompleted=compMAgentname;
    							ci.setDone(true);
    						}
    						
    						ci.taskseen = seen;
    						ci.taskstarted = started;
    						ci.taskended = ended;
    						ci.setCustname( coName );
    						if ( coAadr.trim().length() > 0 )
    							ci.custaadr = coAadr.trim();
    						
    						// Attachment is decided by the kliendid argument, not sm.kliendid.
    						// contains() relies on CrmInfo equality to avoid adding the same task
    						// twice.
    						if ( kliendid.get(coID) != null ) // ehk listab kui see klient on meie listis
    						{
    							Customer customer = (Customer) kliendid.get(coID ); 
    							ArrayList taskList = customer.getTaskInfo();
    							if ( taskList == null )
    								taskList = new ArrayList();
    							if ( !taskList.contains( ci ) )
    								taskList.add( ci );
    							customer.setTaskInfo( taskList );
    							
    							retVector.add( ci );
    							
    						}else if ( "none".equals( coID ) )
    						{
    							retVector.add( ci );
    						}else if ( sm.TASKER_MODE || sm.MAINTANCE_MODE  )
    						{
    							if ( taskManagers != null && taskManagers.contains(sm.getAgent()) )
    							{
    								retVector.add( ci );
    							}else
    							{
    								retVector.add( ci );
    							}
    						}
						} catch (Exception e) 
    					{	
    						e.printStackTrace();
						}
    				}
				}
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	
    		
		}else
		{
    		loadTaskDoneInfo();
    		
    		File file = new File( sm.getDirIn() +"customertask.txt");
    		if ( file.exists() )
    		{
    			FileReader fileR = new FileReader(file);
    			BufferedReader pReader = new BufferedReader(fileR);
    			while ( true  )
    			{
    				String text = pReader.readLine();
    				// Each line is decoded before it is split.
    				text = Utils.deCode( text );
    				if ( text == null )
    					break;
    				// Field order is
    				// custId;timestamp;agentname;agentid;value;header;taskid;answid;reminder;photo;state.
    				// StringTokenizer skips empty fields, so "c1;;Ann" puts "Ann" into timestamp
    				// and shifts every later field left.
    				StringTokenizer st = new StringTokenizer(text, ";");
    				
    				String agentid = null;
    				String agentname = null;
    				String timestamp = null;
    				String value = null;
    				String status = null;
    				String photo = null;
    				String taskid = null;
    				String answid = null;
    				String custId = null;
    				String header = null;
    				boolean done = false;
    				long reminder = 0l;
    				
    				if (st.hasMoreTokens() )
    				{
    					custId = st.nextToken();
    				}else
    				{
    					// A line with no tokens is skipped.
    					continue;
    				}
    				
    				if (st.hasMoreTokens() )
        			{
        	            timestamp = st.nextToken();
        			}
    				
        			if ( st.hasMoreTokens() )
        	            agentname = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
        	            agentid = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
        	          value = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
        	            header = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
                        taskid = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
                        answid = st.nextToken();
        			
        			
        			if ( st.hasMoreTokens() )
        			{
                        String remSring = st.nextToken();
                        try {
                        	// A non-numeric reminder leaves the value at 0.
                        	reminder = Long.parseLong(remSring);
						} catch (Exception e) 
						{
							//forget id
						}
        			}
        			
        			if ( st.hasMoreTokens() )
                        photo = st.nextToken();
        			
        			
        			if ( st.hasMoreTokens() )
			        {
        				String oState = st.nextToken();
                        // State "1" marks the task done and records its taskid in sm.taskdoneVEC,
                        // at most once.
                        if ( oState.equals("1") )
                        {
                        	done = true;
                        	//kui see state siia tuli siis mingi nr on juba registreeritud via...
                        	if ( !sm.taskdoneVEC.contains( taskid ) )
                        		sm.taskdoneVEC.add( taskid ); 
                        }
                            
			        }
        			if ( custId != null )
        			{
        				CrmInfo crmInfo = new CrmInfo( custId );
            			crmInfo.setAgentname( agentname );
            			crmInfo.setAnswid( answid );
            			crmInfo.setTimestamp( timestamp );
            			crmInfo.setMeaasge( value );
            			crmInfo.setQuestid( taskid );
            			// status is never read from the line, so it is always null here.
            			crmInfo.setStatus( status );
            			crmInfo.setPhoto(photo);
            			crmInfo.setHeader( header );
            			crmInfo.setDone( done );
            			crmInfo.setAgent(agentid);
            			crmInfo.setReminder(reminder);
            			
            			if ( kliendid.get(custId) != null )
            			{
            				//uuden lisamine loastatistika vektorisse
            				try 
            				{
                				crmInfo.setCustname( ((Customer)kliendid.get(custId)).getName() );
							} catch (Exception e) {
							}
            				retVector.add( crmInfo);
            				
                			ArrayList list = ((Customer)kliendid.get(custId)).getTaskInfo();
                			if ( list == null )
                				list = new ArrayList();
                			
                			// Unlike the JSON path, no duplicate check is made before adding.
                			list.add( crmInfo );
                			((Customer)kliendid.get(custId)).setTaskInfo( list );
                			
            			}else if ( sm.TASKER_MODE || sm.MAINTANCE_MODE )
            			{
            				// In tasker or maintenance mode, lines for unknown customers are
            				// returned but not attached to any customer.
            				retVector.add( crmInfo); 
            			}
        			}
        			
    			}
    			fileR.close();
    			pReader.close();
    			
    		}
			
		}		
		// The result is empty when no source yields a task.
		return retVector;
	}

	/**
	 * Loads customer agent visit info from txt
	 *
	 * @throws IOException
	 */
	public void loadClientAgentVisitInfo() throws IOException {
		File inf=new File(sm.getDirIn()+"custagentvisit.txt");
		String line;
		String val1;
		String val2;
		String val3;
		StringTokenizer tok;
		Customer klient;

		if (inf.exists()) {
			// FileReader uses the platform default charset, unlike loadDebt, which reads with
			// sm.encoding.
			FileReader inputFile = new FileReader(inf);
			BufferedReader inputBuff = new BufferedReader(inputFile);

			while((line =Utils.deCode(inputBuff.readLine())) !=null) {
				tok=new StringTokenizer(line,";");
				if(tok.hasMoreTokens()) {
					val1=tok.nextToken();
					klient=(Customer)sm.getKliendid().get(val1);
					if(klient!=null) {
						if(tok.hasMoreTokens()) {
							val2=tok.nextToken();
							// Only rows for the current agent apply. A later matching row for the
							// same customer overwrites the code.
							if(sm.getAgent().equals(val2)) {
								if(tok.hasMoreTokens()) {
									val3=tok.nextToken();
									klient.agentVisitCode=val3;
								}
							}
						}
					}
				}

			}
			inputFile.close();
			inputBuff.close();
		}

	}
	/**
	 * Loads assigned agents txt
	 *
	 * @throws IOException
	 */
	public void loadClientAgentInfo() throws IOException {
		File inf=new File(sm.getDirIn()+"clientagent.txt");
		String line;
		String val0;
		String val1;
		String val2;
		StringTokenizer tok;
		Customer klient;
		Agent agent;

		if (inf.exists()) {
			FileReader inputFile = new FileReader(inf);
			BufferedReader inputBuff = new BufferedReader(inputFile);

			while((line =Utils.deCode(inputBuff.readLine())) !=null) {
				tok=new StringTokenizer(line,";");
				if(tok.hasMoreTokens()) {
					val0=tok.nextToken();

					klient=(Customer)sm.getKliendid().get(val0);
					// An unknown id gets a placeholder customer so its agent rows are kept. The
					// placeholder is added even when the line has no agent field.
					if(klient==null) {
						klient=new Customer(val0,"<Unknown Customer>");
						sm.getKliendid().put(val0, klient);
					}
					if(tok.hasMoreTokens()) {
						val1=tok.nextToken();

						if(tok.hasMoreTokens()) {
							val2=tok.nextToken();
						} else {
							val2="<Unknown Agent>";
						}
						agent=new Agent(val1,val2);
						klient.addAgent(agent);
						sm.addAgent(agent);
					}
				}
			}
			// Set whenever the file exists, even if it holds no usable rows.
			sm.clientAgentsExists=true;
			inputFile.close();
			inputBuff.close();
		}

	}
	/**
	 * Loads mgr visit info
	 *
	 */
	public void loadManagerVisitInfo() {
		File inf=new File(sm.getDirIn()+"manrewhash.obj");
		// A missing file, failed read or wrong type leaves sm.managerReview unchanged. Failures
		// are only printed.
		if(inf.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(inf));
				sm.managerReview=(HashMap) in.readObject();
				in.close();
			}
			catch(Exception e){e.printStackTrace();}
		}
	}
	/**
	 * Loads unsent manager, logistic, office, tara and credit msgs
	 *
	 */
	public void loadUnsentMessages() {
		File inf=new File(sm.getDirIn()+"manmessege.obj");
		File infl=new File(sm.getDirIn()+"logmessege.obj");
		File info=new File(sm.getDirIn()+"offmessege.obj");
		File inft=new File(sm.getDirIn()+"taramessege.obj");
		File infcreditunsentmessages=new File(sm.getDirIn()+"creditunsentmessages.has");
		// Each map is loaded on its own. A missing or unreadable file leaves that field as it was,
		// and the other files still load.
		if(inf.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(inf));
				sm.managerMessages = (HashMap) in.readObject();
				in.close();
			}
			catch(Exception e){e.printStackTrace();}
		}
		if(infl.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(infl));
				sm.logisticMessages = (HashMap) in.readObject();
				in.close();
				}
			catch(Exception e){e.printStackTrace();}
		}
		if(info.exists()) {
		  try {
		    ObjectInputStream in = new ObjectInputStream(new FileInputStream(info));
		    sm.officeMessages = (HashMap) in.readObject();
		    in.close();
		  } catch(Exception e) {e.printStackTrace(); }
		}
		if(inft.exists()) {
		  try {
		    ObjectInputStream in = new ObjectInputStream(new FileInputStream(inft));
		    sm.taraMessages = (HashMap) in.readObject();
		    in.close();
		  } catch(Exception e) {e.printStackTrace(); }
		}
		if(infcreditunsentmessages.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(infcreditunsentmessages));
				sm.creditunsentmessages = (HashMap) in.readObject();
				in.close();}
			catch(Exception e){e.printStackTrace();}
		}
	}
	/**
	 * Loads debt.txt
	 *
	 */
	public void loadDebt() {
		File inf;
		InputStreamReader inputFile=null;
		BufferedReader inputBuff=null;
		InputStream inputStream=null;
		String line;
		String val0;
		String val1;
		String val5;
		String val6;
		String val8;
		int cod;

		String[] tok;
		Customer klient=null;
		Debt debet;

		String prevCustID=null;

		try {
			inf=new File(sm.getDirIn()+"debt.txt");
			if(inf.exists()) {
				// A full reload starts both debt maps afresh. loadDebt(Customer, String) instead
				// creates them only when null and adds to what is already there.
				sm.debts=new HashMap();
				sm.debtsByUnknownPayer = new HashMap();
				inputStream = new FileInputStream(inf);
				inputFile = new InputStreamReader(inputStream, sm.encoding);
				inputBuff = new BufferedReader(inputFile);

				while((line =Utils.deCode(inputBuff.readLine())) !=null) {
					// Empty fields become a single space so the trim checks below treat them as
					// blank. The replacement does not overlap, so ";;;" becomes "; ;;". Split
					// still drops trailing empty fields, so a short row gives a shorter array.
					line=line.replaceAll(";;", "; ;");
					tok=line.split(";");
					if(tok.length>0) {
						val0=Utils.deCode(tok[0]);
						// Rows for one customer are expected to be adjacent. The lookup runs again
						// only when the id changes, and klient carries over from the previous row.
						if(prevCustID==null || !prevCustID.equals(val0)) {
							klient=(Customer)sm.kliendid.get(val0);
						}

						val1=tok[1];
						debet=new Debt();
						debet.setCustomer(val0);
						debet.setDoknr(val1);
						try {
							debet.setTime(tok[2]);
							debet.setSum(Double.valueOf(tok[3]));
							debet.setDue((new Integer(tok[4])).intValue());
				try {
								debet.setTara(Double.valueOf(tok[5]));
						} catch (Exception tare) {
								tare.printStackTrace();
						}
							try {
								val5=tok[6];
								if(val5.trim().length()>0) {
									debet.setDate(val5);
								}
								val6=tok[7];
								if(val6.trim().length()>0) {
									debet.setPayer(val6);
								}
								val8=tok[8];
								if(val8.trim().length()>0) {
									debet.extraInfo=val8;
								}
							} catch(Exception e2) {}
						} catch(Exception ex) {
							ex.printStackTrace();
						}

						cod=debet.hashCode();
						if(klient!=null) {
							sm.debts.put(cod,debet);
							// sm.debts is overwritten on every row, but a code is attached to the
							// customer and indexed by payer only the first time it is seen.
							if(!klient.getDebtObjects().contains(cod)) {
								klient.addDebtObjects(cod);
								sm.addDebtByPayer(cod,debet);
							}
						}
						else {
							if(sm.debtsByUnknownPayer==null) {
								sm.debtsByUnknownPayer = new HashMap();
							}
							Vector v=new Vector();
							if(sm.debtsByUnknownPayer.get(debet.getPayer())!=null) {
								v=(Vector)sm.debtsByUnknownPayer.get(debet.getPayer());
							}

							// The duplicate test uses Debt.equals. The customer is cleared only on
							// a debt newly added to the payer's list.
							if(!v.contains(debet)) {
								debet.setCustomer(null);
								v.add(debet);
							}
							sm.debtsByUnknownPayer.put(debet.getPayer(),v);
						}
						prevCustID=val0;
					}
				}
				inputBuff.close();
				inputFile.close();
				inputStream.close();
			}

		} catch(IOException e) {
			sm.showError(e);
			e.printStackTrace();
		}
	}
	/**
	 * Loads debt.txt from the given directory, keeping only the rows of the given customer or its payer
	 *
	 */
	public void loadDebt(Customer cust, String dir) {
		File inf;
		InputStream inputStream;
		BufferedReader inputBuff;
		String line;
		String val0;
		String val5;
		String val6;
		String val7;
		String key;
		int cod;

		String[] tok;
		Debt debet;

		try {
			inf=new File(dir+"debt.txt");
			if(inf.exists()) {
				if(sm.debts==null) {
					sm.debts=new HashMap();
				}
				if(sm.debtsByUnknownPayer==null) {
					sm.debtsByUnknownPayer = new HashMap();
				}
				inputStream = new FileInputStream(inf);
				inputBuff = new BufferedReader(new InputStreamReader(inputStream, sm.encoding));

				while((line =Utils.deCode(inputBuff.readLine())) !=null) {
					tok=line.replaceAll(";;", "; ;").split(";");
					if(tok.length>0) {
						val0=Utils.deCode(tok[0]);
						// Keeps only rows whose first field equals the customer's id or its payer.
						// cust is read on every row, so it must not be null.
						if(!val0.equals(cust.getID()) && !val0.equals(cust.getPayer())) {
							continue;
						}
						debet=new Debt();
						debet.setCustomer(val0);
						debet.setDoknr(tok[1]);
						try {
							debet.setTime(tok[2]);
							debet.setSum(Double.valueOf(tok[3]));
							debet.setDue((new Integer(tok[4])).intValue());
							try {
								debet.setTara(Double.valueOf(tok[5]));
							} catch(Exception tare) {}
							try {
								val5=tok[6];
								if(val5.trim().length()>0) {
									debet.setDate(val5);
								}
								val6=tok[7];
								if(val6.trim().length()>0) {
									debet.setPayer(val6);
								}
							} catch(Exception e2) {}
							try {
								val7=tok[8];
								if(val7.trim().length()>0) {
									debet.extraInfo=val7;
								}
							} catch(Exception e3) {}
						} catch(Exception ex) {
							ex.printStackTrace();
						}

						// key built from payer, date, sum and document number
						key=String.valueOf(debet.getPayer())+debet.getDate()+debet.getSum()+debet.getDoknr();
						cod=key.hashCode();
						if(cust!=null) {
							// Here the first row with a given key wins. A repeated key is neither
							// stored again nor indexed again.
							if(!cust.getDebtObjects().contains(cod)) {
								sm.debts.put(cod,debet);
								cust.addDebtObjects(cod);
								sm.addDebtByPayer(cod,debet);
							}
							continue;
						}
						if(sm.debtsByUnknownPayer==null) {
							sm.debtsByUnknownPayer = new HashMap();
						}
						Vector v=new Vector();
						if(sm.debtsByUnknownPayer.get(debet.getPayer())!=null) {
							v=(Vector)sm.debtsByUnknownPayer.get(debet.getPayer());
						}
						if(!v.contains(debet)) {
							debet.setCustomer(null);
							v.add(debet);
						}
						sm.debtsByUnknownPayer.put(debet.getPayer(),v);
					}
				}
				inputBuff.close();
				inputStream.close();
			}
		} catch(Exception e) {
			sm.showError(e);
			e.printStackTrace();
		}
	}
	/**
	 * Loads confdebtvec, collecteddebtset, paiddebtvec, paiddebtReportMap, custEmailAddresses
	 */
	public void loadConfDebtVec() {
		File infconfdebt=new File(sm.getDirIn()+"confdebt.vec");
		File infcollecteddebt = new File(sm.getDirIn()+"colldebt.vec");
		File infpaiddebt = new File(sm.getDirIn()+"paiddebt.vec");
		File infpaiddebtrep = new File(sm.getDirIn()+"paiddebtrep.vec");
		File infcustemails = new File(sm.getDirIn()+"/temp/"+"custemails.has");

		// Each file is read independently. A failure is only printed and keeps the field's
		// previous value.
		if(infconfdebt.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(infconfdebt));
				sm.confdebtVec=(HashSet) in.readObject();
				in.close();
			} catch(Exception e) {e.printStackTrace(); }
		}
		if(infcollecteddebt.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(infcollecteddebt));
				sm.collectedDebtSet=(HashMap) in.readObject();
				in.close();
			} catch(Exception e) {e.printStackTrace(); }
		}
		if (infpaiddebt.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(infpaiddebt));
				sm.paiddebtVec = (HashSet) in.readObject();
				in.close();
			} catch (Exception e) {e.printStackTrace();}
		}
		if (infpaiddebtrep.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(infpaiddebtrep));
				sm.paiddebtReportMap = (TreeMap) in.readObject();
				in.close();
			} catch (Exception e) {e.printStackTrace();}
		}
		if (infcustemails.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(infcustemails));
				sm.custEmailAddresses = (HashMap) in.readObject();
				in.close();
			} catch (Exception e) {e.printStackTrace();}
		}
	}

	/**
	 * Loads other visits and calls
	 *
	 */
	public void loadVisitAndCall() {
		try {
			sm.calls=(HashMap)Utils.readObject(sm.getDirIn()+"call.obj");
			if(sm.calls==null) {
				sm.calls=new HashMap();
			}
			// A non-empty call map turns on both day flags, while visits turn on only useDay.
			// Neither flag is cleared here.
			if(sm.calls.size()>0) {
				sm.useDay=true;
				sm.useCallDay=true;
			}
		} catch(Exception e) {}

		try {
			sm.visits=(HashMap)Utils.readObject(sm.getDirIn()+"visit.obj");
			if(sm.visits==null) {
				sm.visits=new HashMap();
			}
			if(sm.visits.size()>0) {
				sm.useDay=true;
			}
		} catch(Exception e) {}
		Iterator it=sm.visits.keySet().iterator();
		Iterator callit=sm.calls.keySet().iterator();
		String kl;
		CallVisit cv;
		// Drops visits whose until date has passed or whose customer is not loaded. Removal goes
		// through the iterator so the map can change during the walk. Customers must be loaded
		// before this method runs.
		while(it.hasNext()) {
			kl=(String)it.next();
			cv=(CallVisit)sm.visits.get(kl);
			if(cv.getUntilDate()!=null && cv.getUntilDate().before(new Date())) {
				it.remove();
			}
			else {
				if(!sm.getKliendid().containsKey(kl)) {
					it.remove();
				}
			}
		}
		while(callit.hasNext()) {
			kl=(String)callit.next();
			cv=(CallVisit)sm.calls.get(kl);
			if(cv.getUntilDate()!=null && cv.getUntilDate().before(new Date())) {
				callit.remove();
			}
			else {
				if(!sm.getKliendid().containsKey(kl)) {
					callit.remove();
				}
			}
		}
		// Writes the pruned maps back so the removals persist. A failed save is ignored.
		try {
			Utils.saveObject(sm.calls,sm.getDirIn()+"call.obj");
			Utils.saveObject(sm.visits,sm.getDirIn()+"visit.obj");
		} catch(IOException ioe) {}
	}
	/**
	 * Loads product analog's txt
	 *
	 * @throws IOException
	 */
	public void loadProdAnalogs() throws IOException {
		File inf=new File(sm.getDirIn()+"prodanalogs.txt");
		String line;
		String kood;
		StringTokenizer tok;
		Product toode;
		FileReader inputFile;
		BufferedReader inputBuff;

		if (inf.exists()) {
			// The mode is switched on when the file exists, even if no line matches a known
			// product.
			sm.setProdAnalogMode(true);
			inputFile = new FileReader(inf);
			inputBuff = new BufferedReader(inputFile);

			while(( line =Utils.deCode(inputBuff.readLine() ) ) !=null) {
				tok=new StringTokenizer(line,";");
				if(tok.hasMoreElements()) {
					kood=tok.nextToken();
					toode=sm.getTooted().get(kood);
					// Unknown product codes are skipped. Every remaining field on the line is
					// added as an analog.
					if(toode!=null)
						while(tok.hasMoreElements()) {
							toode.addProdAnalog(tok.nextToken());
						}
				}
			}
			inputBuff.close();
			inputFile.close();
		}
		// The mode can be enabled by either the file or the setting. Nothing here turns it off.
		if(Utils.getSettingStatus("prodanalogmode",sm)) {
			sm.setProdAnalogMode(true);
		}
	}

	/**
	 * Loads no visit txt
	 *
	 * @throws IOException
	 */
	public void loadNoneVisitedTM() throws IOException {
		File inf=new File(sm.getDirIn()+"nonevisited.txt");
		String line;
		String cuID;
		Long time;
		StringTokenizer tok;
		FileReader inputFile;
		BufferedReader inputBuff;

		if (inf.exists()) {
			// The map is replaced only when the file exists. Otherwise the previous contents stay.
			sm.noneVisited=new TreeMap();
			inputFile = new FileReader(inf);
			inputBuff = new BufferedReader(inputFile);
			while(( line =Utils.deCode(inputBuff.readLine())) !=null) {
				tok=new StringTokenizer(line,";");
				if(tok.hasMoreElements()) {
					cuID=tok.nextToken();
					// Each line needs an id and a long. A missing or non-numeric second field
					// throws out of the method and leaves the map partly filled.
					time=Long.parseLong(tok.nextToken());
					sm.noneVisited.put(cuID,time);
				}
			}
			inputBuff.close();
			inputFile.close();
		}
	}
	/**
	 * Loads minus sales customer's list
	 *
	 * @throws IOException
	 */
	public void loadMinusSales() throws IOException {
		File inf=new File(sm.getDirIn()+"minussales.txt");
		String line;
		FileReader inputFile;
		BufferedReader inputBuff;

		if (inf.exists()) {
			sm.minusSales=new HashSet();
			inputFile = new FileReader(inf);
			inputBuff = new BufferedReader(inputFile);
			while(( line =Utils.deCode(inputBuff.readLine())) !=null) {
				// Lines are trimmed, blank lines are skipped and duplicates collapse in the set.
				if(line.trim().length()>0) {
					sm.minusSales.add(line.trim());
				}
        
      }
      inputBuff.close();
      inputFile.close();
		}
	}
	/**
	 * Builds a photo entry from one JSON object. An absent id, url or filename becomes the text
	 * "null" through String.valueOf.
	 */
	public WebPhotoInfo parsePhoto(JSONObject fline) throws JSONException {
		String fid=String.valueOf((fline.get("id")));
		String furl=String.valueOf((fline.get("url")));
		String fname=String.valueOf((fline.get("filename")));
		// Stays -1 when size is missing or not a whole number.
		Long fsize=(long)(-1);
		try {
			fsize=Long.parseLong(String.valueOf((fline.get("size"))));
		} catch(Exception e) {}
		WebPhotoInfo wi=new WebPhotoInfo(fid);
		wi.name=fname;
		wi.url=furl;
		wi.fsize=fsize;
		return wi;
	}
	
	/*
	 * Loads customer documents from contracts.json, attaches the campaigns and their
	 * files to the matching customers, downloads missing files and removes stale ones.
	 */
	public void loadCustomerDocuments(){
		
		// The whole load, including the cleanup of old files, runs only when web.loadcustdocs is
		// "true" or the module is in console mode.
		if ("true".equals(sm.mjProps.get("web.loadcustdocs")) || sm.consoleMode) {		
		Vector files = new Vector();
		// Filenames already taken by some campaign. A filename is downloaded once and belongs only
		// to the first campaign that lists it.
		ArrayList fOlemas = new ArrayList ();
		JSONParser parser = new JSONParser();
		ArrayList currFiles=new ArrayList();
		TreeMap typsch = Utils.getCustDims(sm, "chain");
		TreeMap typs = Utils.getCustDims(sm, "level");
		TreeMap typsTY = Utils.getCustDims(sm, "type");
		try {
			
			org.json.simple.JSONArray con = (org.json.simple.JSONArray) parser.parse(new FileReader(sm.tempdir+"contracts.json"));
			Iterator<JSONObject> iterat = con.iterator();
			while (iterat.hasNext()) {
				JSONObject cob = iterat.next();
				// json-simple parses JSON integers as Long, so these casts match its number type.
				Long id = (Long)cob.get("id");
				Long start = (Long)cob.get("starts");
				Long end = (Long)cob.get("ends");
				String code = (String)cob.get("code");
				String name = (String)cob.get("name");
				String desc = (String)cob.get("description");
				String contractType = (String)cob.get("contractType");
				// A contract without contractType throws here. The outer catch then ends the loop,
				// so the contracts after it are not loaded.
				if (contractType.equals("CUSTDOCS")){
					CampaignInfo camp=new CampaignInfo(id.toString());
					camp.code=code;
					camp.name=name;
					camp.start=start;
					camp.end=end;
					camp.desc=desc;
					org.json.simple.JSONArray cust = (org.json.simple.JSONArray)cob.get("customers");
					if (cust!=null) {
						Iterator<JSONObject> iteratc = cust.iterator();
						while (iteratc.hasNext()) {
							JSONObject cus = iteratc.next();
							String custID = (String)cus.get("code");
							Customer cc=(Customer)sm.getKliendid().get(custID);
							if (cc!=null) {
								if (sm.consoleMode) cc.setType(code);
								if (cc.campInff==null) cc.campInff=new ArrayList();
								cc.campInff.add(camp);
								Vector filescamp=new Vector();
								try {
									org.json.simple.JSONArray filen = (org.json.simple.JSONArray)cob.get("files");
									if (filen!=null) {
										Iterator<JSONObject> iteratl = filen.iterator();
										while (iteratl.hasNext()) {
											JSONObject fline = iteratl.next();
											WebPhotoInfo wi= parsePhoto(fline);
											String fname=""+fline.get("filename");
											if (!fOlemas.contains(fname)) {
												fOlemas.add(fname);
												filescamp.add(wi);
												files.add(wi);
											}
										}
									}
									// The guard matters when one campaign reaches several
									// customers. On the second customer every filename is already
									// in fOlemas, so filescamp is empty, and assigning it would
									// erase the first customer's list.
									if (filescamp.size()>0)	camp.fileNames=filescamp;
								} catch (Exception e) {
								}
							}							
						}
					}
					org.json.simple.JSONArray typen = (org.json.simple.JSONArray)cob.get("levels");
					if (typen!=null) {
						Iterator<JSONObject> iteratc = typen.iterator();
						while (iteratc.hasNext()) {
							JSONObject type = iteratc.next();
							String typeID = (String)type.get("code");
							Iterator itera=typs.keySet().iterator();
							while (itera.hasNext()) {
								String cuID=""+itera.next();
								ArrayList list = (ArrayList)typs.get(cuID);
								Customer cc=(Customer)sm.getKliendid().get(cuID);
								// Customers are matched on their own level field. The lists in
								// typs are not consulted here.
								if (cc!=null && cc.level!=null && cc.level.contains(typeID)) {
									if (sm.consoleMode) cc.setType(code);
									if (cc.campInff==null) cc.campInff=new ArrayList();
									if (!cc.campInff.contains(camp)) cc.campInff.add(camp);
									Vector filescamp=new Vector();
									try {
										org.json.simple.JSONArray filen = (org.json.simple.JSONArray)cob.get("files");
										if (filen!=null) {
											Iterator<JSONObject> iteratl = filen.iterator();
											while (iteratl.hasNext()) {
												JSONObject fline = iteratl.next();
												WebPhotoInfo wi= parsePhoto(fline);
												String fname=""+fline.get("filename");
												if (!fOlemas.contains(fname)) {
													fOlemas.add(fname);
													filescamp.add(wi);
													files.add(wi);
												}
											}
										}
										if (filescamp.size()>0)	camp.fileNames=filescamp;
									} catch (Exception e) {
									}
								}							
							}							
						}
					}
					org.json.simple.JSONArray typec = (org.json.simple.JSONArray)cob.get("chains");
					if (typec!=null) {
						Iterator<JSONObject> iteratc = typec.iterator();
						while (iteratc.hasNext()) {
							JSONObject type = iteratc.next();
							String typeID = (String)type.get("code");
							// With synccustchains set, a customer qualifies only if its chain list
							// in typsch holds both its own chain and the campaign's chain code.
							// Otherwise the chain field alone is compared.
							if ("true".equals(sm.getProperties().getProperty("synccustchains"))){
								Iterator itera=typsch.keySet().iterator();
								while (itera.hasNext()) {
									String cuID=""+itera.next();
									ArrayList typ = (ArrayList)typsch.get(cuID);
									Customer cc=(Customer)sm.getKliendid().get(cuID);
									if (cc!=null && typ.contains(cc.getChain()) && typ.contains(typeID)) {
										if (cc.campInff==null) cc.campInff=new ArrayList();
										if (!cc.campInff.contains(camp)) cc.campInff.add(camp);
										Vector filescamp=new Vector();
										try {
											org.json.simple.JSONArray filen = (org.json.simple.JSONArray)cob.get("files");
											if (filen!=null) {
												Iterator<JSONObject> iteratl = filen.iterator();
												while (iteratl.hasNext()) {
													JSONObject fline = iteratl.next();
													WebPhotoInfo wi= parsePhoto(fline);
													String fname=""+fline.get("filename");
													if (!fOlemas.contains(fname)) {
														fOlemas.add(fname);
														filescamp.add(wi);
														files.add(wi);
													}
												}
											}
											if (filescamp.size()>0)	camp.fileNames=filescamp;
										} catch (Exception e) {
										}
									}							
								}
							}
							if (!"true".equals(sm.getProperties().getProperty("synccustchains"))) {
								Iterator iterax=sm.getKliendid().keySet().iterator();
								while (iterax.hasNext()) {
									Customer chainCust=(Customer)sm.getKliendid().get(iterax.next());
									if (chainCust.getChain()!=null && chainCust.getChain().length()>0 && chainCust.getChain().equals(typeID)) {							
										if (chainCust.campInff==null) chainCust.campInff=new ArrayList();
										if (!chainCust.campInff.contains(camp)) chainCust.campInff.add(camp);
										Vector filescamp=new Vector();
										try {
											org.json.simple.JSONArray filen = (org.json.simple.JSONArray)cob.get("files");
											if (filen!=null) {
												Iterator<JSONObject> iteratl = filen.iterator();
												while (iteratl.hasNext()) {
													JSONObject fline = iteratl.next();
													WebPhotoInfo wi= parsePhoto(fline);
													String fname=""+fline.get("filename");
													if (!fOlemas.contains(fname)) {
														fOlemas.add(fname);
														filescamp.add(wi);
														files.add(wi);
													}
												}
											}
											if (filescamp.size()>0)	camp.fileNames=filescamp;
										} catch (Exception e) {
										}
									}
								}
								// In console mode a chain code is also matched against the level
								// lists in typs. Those customers are flagged for special prices as
								// well.
								if (sm.consoleMode) {
									// kampaania määratud klienditüübile
									Iterator itera=typs.keySet().iterator();
									while (itera.hasNext()) {
										String cuID=""+itera.next();
										ArrayList typ = (ArrayList)typs.get(cuID);
										Customer cc=(Customer)sm.getKliendid().get(cuID);
										if (cc!=null && typ.contains(typeID)) {
											// kampaania või customer document & typeID klassi kuuluv klient
											if (sm.consoleMode) cc.setSpecialPrices(true);
											if (cc.campInff==null) cc.campInff=new ArrayList();
											if (!cc.campInff.contains(camp)) cc.campInff.add(camp);
											Vector filescamp=new Vector();
											try {
												org.json.simple.JSONArray filen = (org.json.simple.JSONArray)cob.get("files");
												if (filen!=null) {
													Iterator<JSONObject> iteratl = filen.iterator();
													while (iteratl.hasNext()) {
														JSONObject fline = iteratl.next();
														WebPhotoInfo wi= parsePhoto(fline);
														String fname=""+fline.get("filename");
														if (!fOlemas.contains(fname)) {
															fOlemas.add(fname);
															filescamp.add(wi);
															files.add(wi);
														}
													}
												}
												if (filescamp.size()>0)	camp.fileNames=filescamp;
											} catch (Exception e) {
											}
										}							
									}
									
								}	
							
							}
							
						}
					}
					org.json.simple.JSONArray ltypen = (org.json.simple.JSONArray)cob.get("types");
					if (ltypen!=null) {
						Iterator<JSONObject> iteratc = ltypen.iterator();
						while (iteratc.hasNext()) {
							JSONObject type = iteratc.next();
							String typeID = (String)type.get("code");
							Iterator itera=typsTY.keySet().iterator();
							while (itera.hasNext()) {
								String cuID=""+itera.next();
								ArrayList list = (ArrayList)typsTY.get(cuID);
								Customer cc=(Customer)sm.getKliendid().get(cuID);
								if (cc!=null && cc.category!=null && cc.category.contains(typeID)) {
									if (sm.consoleMode) cc.setType(code);
									if (cc.campInff==null) cc.campInff=new ArrayList();
									if (!cc.campInff.contains(camp)) cc.campInff.add(camp);
									Vector filescamp=new Vector();
									try {
										org.json.simple.JSONArray filen = (org.json.simple.JSONArray)cob.get("files");
										if (filen!=null) {
											Iterator<JSONObject> iteratl = filen.iterator();
											while (iteratl.hasNext()) {
												JSONObject fline = iteratl.next();
												WebPhotoInfo wi= parsePhoto(fline);
												String fname=""+fline.get("filename");
												if (!fOlemas.contains(fname)) {
													fOlemas.add(fname);
													filescamp.add(wi);
													files.add(wi);
												}
											}
										}
										if (filescamp.size()>0)	camp.fileNames=filescamp;
									} catch (Exception e) {
									}
								}							
							}							
						}
					}
				}
			}
		} catch (IOException e1) {
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String PATHIM=sm.appDir+"/docs/";
		if (files.size()>0) {
			File dd=new File (PATHIM);
			if (!dd.exists())dd.mkdir();
			sm.getNewServ();
		    for (int i=0; i < files.size(); i++) {
		    	WebPhotoInfo wi=(WebPhotoInfo)files.elementAt(i);
		    	try {
		    		String url=(String)wi.url;
		    		// The Y_ prefix marks the files this loader owns. Cleanup deletes only names
		    		// with this prefix.
		    		String fname="Y_"+wi.ID+"_"+wi.name;
		    		// ID and name come from the JSON, so a name with ".." or a separator could
		    		// point outside docs. Such entries are skipped and never reach currFiles, so
		    		// an earlier copy is deleted.
		    		if (!isInsideFolder(dd, new File(PATHIM, fname))) continue;
		    		String fil=PATHIM+fname;
		    		// A file is fetched again when it is absent or its size disagrees with the
		    		// listed size.
		    		if (!(new File(fil)).exists() || !Utils.fileSizeOkonWebAndDisk(wi.fsize, fil, "002") ){
						File v=new File(PATHIM ,fname);
						NetworkUtils.getFileandSave(url,v, sm, new NetworkUtils.Callback() {
			                @Override
			                public void onResult(Object result) {
			                    final Boolean b=(Boolean)result;
			                }
						});
		    		}
					// Only names that reach this line survive cleanup. An entry whose processing
					// threw is left out and its file is deleted.
					currFiles.add(fname);
				} catch (Exception e) {
					sm.setStatus(R.string.missingcon);
					e.printStackTrace();
				}
		    }
		}
		File[] fileslist = new File(PATHIM).listFiles();
		if (fileslist!=null) {
			for (int o=0;o<fileslist.length;o++){
				File ff=fileslist[o];
				// Deletes Y_ files that no current campaign lists. Files without the prefix are
				// left alone.
				if (ff.getName().startsWith("Y_") && !currFiles.contains(ff.getName())) ff.delete();
			}
		}
		}
	}

    /**
     * Canonical paths resolve ".." and links before the comparison. The separator is appended so
     * that a sibling such as "docs2" does not pass as inside "docs". The folder itself does not
     * count as inside.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /*
     * Reads the contract and price matrix data and fills the sales module with
     * campaigns, customer links and price lists.
     */
    public void loadPriceMatrix(String agent) throws IOException {
        boolean assortment = false;

        // The contracts part runs only when web.loadcamp is "true" or in console mode, and only
        // without an agent. Agent loads read just that agent's price matrix.
        if (("true".equals(sm.mjProps.get("web.loadcamp")) || sm.consoleMode)) {
            if (agent == null) {
                Vector files = new Vector();
                JSONParser parser = new JSONParser();
                sm.campaignLists = new HashMap();
                sm.pricematrixlines = new ArrayList();
                sm.genCampInfo = new ArrayList();
                try {

                    // Without contracts.json the campaign collections stay empty from the reset
                    // above.
                    if (new File(sm.tempdir + "contracts.json").exists()) {
                        org.json.simple.JSONArray conList = (org.json.simple.JSONArray) parser.parse(new FileReader(sm.tempdir + "contracts.json"));
                        Iterator<JSONObject> iterat = conList.iterator();
                        TreeMap typsLE = Utils.getCustDims(sm, "level");
                        TreeMap typsCH = Utils.getCustDims(sm, "chain");
                        TreeMap typsTY = Utils.getCustDims(sm, "type");

                        while (iterat.hasNext()) {
                            JSONObject cob = iterat.next();
                            Long id = (Long) cob.get("id");
                            Long start = (Long) cob.get("starts");
                            Long end = (Long) cob.get("ends");
                            Long show = (Long) cob.get("startShow");
                            Long pricedate = (Long) cob.get("priceDate");
                            String code = (String) cob.get("code");
                            String name = (String) cob.get("name");
                            String desc = (String) cob.get("description");
                            String contractType = (String) cob.get("contractType");
                            // contractType must be present. A contract without one throws, and the
                            // outer catch then stops reading the remaining contracts.
                            if (contractType.equals("CUSTDOCS")) {
                                sm.hasCustDoc = true;
                            }
                            if (contractType.equals("CAMPAIGN")) {
                                // startShow is in epoch milliseconds. A campaign without it is
                                // shown at once; otherwise it is shown only after that moment.
                                if (show == null || show < Calendar.getInstance().getTimeInMillis()) {
                                    Vector<WebPhotoInfo> filescamp = new Vector<WebPhotoInfo>();
                                    try {
                                        org.json.simple.JSONArray fileList = (org.json.simple.JSONArray) cob.get("files");
                                        if (fileList != null) {
                                            Iterator<JSONObject> iteratl = fileList.iterator();
                                            while (iteratl.hasNext()) {
                                                JSONObject fline = iteratl.next();
                                                WebPhotoInfo wi = parsePhoto(fline);
                                                filescamp.add(wi);
                                                files.add(wi);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    CampaignInfo camp = new CampaignInfo(id.toString());
                                    camp.code = code;
                                    camp.name = name;
                                    camp.start = start;
                                    camp.end = end;
                                    camp.show = show;
                                    camp.price = pricedate;
                                    camp.desc = desc;
                                    if (files.size() > 0) {
                                        camp.fileNames = filescamp;
                                    }
                                    org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) cob.get("contractLines");
                                    if (prodList != null) {
                                        Iterator<JSONObject> iteratl = prodList.iterator();
                                        while (iteratl.hasNext()) {
                                            JSONObject line = iteratl.next();
                                            JSONObject prod = (JSONObject) line.get("product");
                                            if (prod != null) {
                                                String prodID = (String) prod.get("code");
                                                String prdesc = (String) prod.get("description");
                                                String prodName = (String) prod.get("name");
                                                String additionalInfo = (String) line.get("additionalInfo");
                                                String custItemCode = (String) line.get("custItemCode");
                                                double price = 0;
                                                double discount = 0;
                                                double contractVolume = 0;
                                                // numbers may come as Double or as Long
                                                try {
                                                    // A missing value unboxes from null and throws, so
                                                    // discount stays 0. The same holds for price and
                                                    // volume below.
                                                    discount = (Double) line.get("discount");
                                                } catch (Exception ex) {
                                                    try {
                                                        discount = (Long) line.get("discount");
                                                    } catch (Exception ex3) {
                                                    }
                                                }
                                                try {
                                                    price = (Double) line.get("price");
                                                } catch (Exception ex) {
                                                    try {
                                                        price = (Long) line.get("price");
                                                    } catch (Exception ex2) {
                                                    }
                                                }
                                                try {
                                                    contractVolume = (Double) line.get("contractVolume");
                                                } catch (Exception ex) {
                                                    try {
                                                        contractVolume = (Long) line.get("contractVolume");
                                                    } catch (Exception ex2) {
                                                    }
                                                }
                                                Boolean display = (Boolean) line.get("display");
                                                Boolean pos = (Boolean) line.get("pos");
                                                CampaignLine campLine = new CampaignLine(prodID);
                                                campLine.desc = prdesc;
                                                campLine.price = price;
                                                campLine.discount = discount;
                                                campLine.licode = prodID;
                                                campLine.pos = pos;
                                                campLine.liname = prodName;
                                                campLine.display = display;
                                                campLine.additionalInfo = additionalInfo;
                                                campLine.custItemCode = custItemCode;
                                                campLine.volume = contractVolume;

                                                // camp.lines stays null for a contract without
                                                // product lines, and the customer loops below check
                                                // for that.
                                                if (camp.lines == null) {
                                                    camp.lines = new Vector();
                                                }
                                                camp.lines.add(campLine);
                                                sm.hasProdsINFO = true;

                                                MatrixLine mline = new MatrixLine();
                                                mline.prodID = prodID;
                                                // Contract matrix lines use the contract code as
                                                // their client group.
                                                mline.cliGroup = code;
                                                if (start != null) {
                                                    mline.startDate = Utils.getDateDDpMMpYYYYStr(new Date(start), 0);
                                                }
                                                if (end != null) {
                                                    mline.endDate = Utils.getDateDDpMMpYYYYStr(new Date(end), 0);
                                                }
                                                mline.price = price;
                                                mline.discount = discount;
                                                mline.lineinfo = additionalInfo;
                                                // Only positive contract prices go into
                                                // campaignLists, keyed by the contract code. A later
                                                // line for the same product replaces the earlier
                                                // price.
                                                if (price > 0) {
                                                    if (sm.campaignLists.get(code) != null) {
                                                        HashMap vv = (HashMap) sm.campaignLists.get(code);
                                                        vv.put(prodID, price);
                                                        sm.campaignLists.put(code, vv);
                                                    } else {
                                                        HashMap vv = new HashMap();
                                                        vv.put(prodID, price);
                                                        sm.campaignLists.put(code, vv);
                                                    }
                                                    sm.hasProdsCAMP = true;
                                                }
                                                // The matrix line is kept even when the price is 0.
                                                sm.pricematrixlines.add(mline);
                                            }
                                        }
                                    }
                                    // Any shown campaign turns on assortment selection, whether or
                                    // not it has lines.
                                    sm.setSelectSortment(true);
                                    boolean addc = false;
                                    org.json.simple.JSONArray custList = (org.json.simple.JSONArray) cob.get("customers");
                                    if (custList != null) {
                                        Iterator<JSONObject> iteratc = custList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject cus = iteratc.next();
                                            String custID = (String) cus.get("code");
                                            // Codes missing from the customer map are skipped and
                                            // do not count as a match.
                                            Customer cc = (Customer) sm.getKliendid().get(custID);//find customer
                                            if (cc != null) {
                                                if (sm.consoleMode) {
                                                    // In console mode the customer's type is set to the
                                                    // contract code; a later matching contract
                                                    // overwrites it.
                                                    cc.setType(code);
                                                    cc.setSpecialPrices(true);
                                                }
                                                if (cc.campInff == null) {
                                                    cc.campInff = new ArrayList();
                                                }
                                                cc.campInff.add(camp);
                                                if (camp.lines != null) {
                                                    if (cc.campLines == null) {
                                                        cc.campLines = new HashSet();
                                                    }
                                                    // campLines gets the product code, plus entries with
                                                    // "pos" or "disp" appended for lines flagged pos or
                                                    // display. For example: "A1", "A1pos", "A1disp".
                                                    for (int index = 0; index < camp.lines.size(); index++) {
                                                        CampaignLine lineRef = camp.lines.elementAt(index);
                                                        cc.campLines.add(lineRef.licode);
                                                        if (lineRef.pos != null && lineRef.pos) {
                                                            cc.campLines.add(lineRef.licode + "pos");
                                                        }
                                                        if (lineRef.display != null && lineRef.display) {
                                                            cc.campLines.add(lineRef.licode + "disp");
                                                        }
                                                    }
                                                }
                                                addc = true;
                                            }
                                        }
                                    }
                                    // added keeps the campaign in genCampInfo at most once per
                                    // contract, whichever of customers, levels, chains or types
                                    // matched it.
                                    boolean added = false;
                                    if (addc) {
                                        sm.genCampInfo.add(camp);
                                        added = true;
                                    }
                                    addc = false;
                                    org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) cob.get("levels");
                                    if (levelList != null) {
                                        Iterator<JSONObject> iteratc = levelList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            Iterator itera = typsLE.keySet().iterator();
                                            while (itera.hasNext()) {
                                                String cuID = "" + itera.next();
                                                ArrayList typ = (ArrayList) typsLE.get(cuID);
                                                Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                boolean ch = false;
                                                // Only customers with a level set take part, and the
                                                // level code must be in the customer's custdims
                                                // level list.
                                                if (cc != null && cc.level != null) {
                                                    if (ch || typ.contains(typeID)) {
                                                        if (sm.consoleMode) {
                                                            cc.setType(code);
                                                            cc.setSpecialPrices(true);
                                                        }
                                                        if (cc.campInff == null) {
                                                            cc.campInff = new ArrayList();
                                                        }
                                                        // The contains check keeps a campaign from being
                                                        // listed twice for a customer matched by more than
                                                        // one route.
                                                        if (!cc.campInff.contains(camp)) {
                                                            cc.campInff.add(camp);
                                                        }
                                                        if (camp.lines != null) {
                                                            if (cc.campLines == null) {
                                                                cc.campLines = new HashSet();
                                                            }
                                                            for (int index = 0; index < camp.lines.size(); index++) {
                                                                CampaignLine lineRef = camp.lines.elementAt(index);
                                                                cc.campLines.add(lineRef.licode);
                                                                if (lineRef.pos != null && lineRef.pos) {
                                                                    cc.campLines.add(lineRef.licode + "pos");
                                                                }
                                                                if (lineRef.display != null && lineRef.display) {
                                                                    cc.campLines.add(lineRef.licode + "disp");
                                                                }
                                                            }
                                                        }

                                                        addc = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (addc) {
                                        if (!added) {
                                            sm.genCampInfo.add(camp);
                                            added = true;
                                        }
                                    }
                                    addc = false;
                                    org.json.simple.JSONArray chainList = (org.json.simple.JSONArray) cob.get("chains");
                                    if (chainList != null) {
                                        Iterator<JSONObject> iteratc = chainList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            // With synccustchains on, a customer matches when its
                                            // custdims chain list holds both its own chain and the
                                            // contract's chain code. Otherwise the customer's own
                                            // chain must equal the code, and in console mode the
                                            // custdims chain list is also checked for the code
                                            // alone.
                                            if ("true".equals(sm.getProperties().getProperty("synccustchains"))) {
                                                Iterator itera = typsCH.keySet().iterator();
                                                while (itera.hasNext()) {
                                                    String cuID = "" + itera.next();
                                                    ArrayList typ = (ArrayList) typsCH.get(cuID);
                                                    Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                    if (cc != null && typ.contains(cc.getChain()) && typ.contains(typeID)) {
                                                        if (sm.consoleMode) {
                                                            cc.setSpecialPrices(true);
                                                        }
                                                        if (cc.campInff == null) {
                                                            cc.campInff = new ArrayList();
                                                        }
                                                        if (!cc.campInff.contains(camp)) {
                                                            cc.campInff.add(camp);
                                                        }
                                                        if (camp.lines != null) {
                                                            if (cc.campLines == null) {
                                                                cc.campLines = new HashSet();
                                                            }
                                                            for (int index = 0; index < camp.lines.size(); index++) {
                                                                CampaignLine lineRef = camp.lines.elementAt(index);
                                                                cc.campLines.add(lineRef.licode);
                                                                if (lineRef.pos != null && lineRef.pos) {
                                                                    cc.campLines.add(lineRef.licode + "pos");
                                                                }
                                                                if (lineRef.display != null && lineRef.display) {
                                                                    cc.campLines.add(lineRef.licode + "disp");
                                                                }
                                                            }
                                                        }
                                                        addc = true;
                                                    }
                                                }
                                            }
                                            if (addc) {
                                                if (!added) {
                                                    sm.genCampInfo.add(camp);
                                                    added = true;
                                                }
                                            }
                                            addc = false;
                                            if (!"true".equals(sm.getProperties().getProperty("synccustchains"))) {
                                                Iterator itera = sm.getKliendid().keySet().iterator();
                                                while (itera.hasNext()) {
                                                    Customer chainCust = (Customer) sm.getKliendid().get(itera.next());
                                                    if (chainCust.getChain() != null && chainCust.getChain().length() > 0) {
                                                        if (chainCust.getChain().equals(typeID)) {
                                                            if (sm.consoleMode) {
                                                                chainCust.setSpecialPrices(true);
                                                                // Here the contract code goes to the group, not the
                                                                // type.
                                                                chainCust.setGroup(code);
                                                            }
                                                            if (chainCust.campInff == null) {
                                                                chainCust.campInff = new ArrayList();
                                                            }
                                                            if (!chainCust.campInff.contains(camp)) {
                                                                chainCust.campInff.add(camp);
                                                            }
                                                            if (camp.lines != null) {
                                                                if (chainCust.campLines == null) {
                                                                    chainCust.campLines = new HashSet();
                                                                }
                                                                for (int index = 0; index < camp.lines.size(); index++) {
                                                                    CampaignLine lineRef = camp.lines.elementAt(index);
                                                                    chainCust.campLines.add(lineRef.licode);
                                                                    if (lineRef.pos != null && lineRef.pos) {
                                                                        chainCust.campLines.add(lineRef.licode + "pos");
                                                                    }
                                                                    if (lineRef.display != null && lineRef.display) {
                                                                        chainCust.campLines.add(lineRef.licode + "disp");
                                                                    }
                                                                }
                                                            }
                                                            addc = true;
                                                        }
                                                    }
                                                }
                                                if (addc) {
                                                    if (!added) {
                                                        sm.genCampInfo.add(camp);
                                                        added = true;
                                                    }
                                                }
                                                addc = false;
                                                if (sm.consoleMode) {
                                                    Iterator itera2 = typsCH.keySet().iterator();
                                                    while (itera2.hasNext()) {
                                                        String cuID = "" + itera2.next();
                                                        ArrayList typ = (ArrayList) typsCH.get(cuID);
                                                        Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                        if (cc != null && typ.contains(typeID)) {
                                                            if (sm.consoleMode) {
                                                                cc.setSpecialPrices(true);
                                                            }
                                                            if (cc.campInff == null) {
                                                                cc.campInff = new ArrayList();
                                                            }
                                                            if (!cc.campInff.contains(camp)) {
                                                                cc.campInff.add(camp);
                                                            }
                                                            if (camp.lines != null) {
                                                                if (cc.campLines == null) {
                                                                    cc.campLines = new HashSet();
                                                                }
                                                                for (int index = 0; index < camp.lines.size(); index++) {
                                                                    CampaignLine lineRef = camp.lines.elementAt(index);
                                                                    cc.campLines.add(lineRef.licode);
                                                                    if (lineRef.pos != null && lineRef.pos) {
                                                                        cc.campLines.add(lineRef.licode + "pos");
                                                                    }
                                                                    if (lineRef.display != null && lineRef.display) {
                                                                        cc.campLines.add(lineRef.licode + "disp");
                                                                    }
                                                                }
                                                            }
                                                            addc = true;
                                                        }
                                                    }
                                                }
                                                if (addc) {
                                                    if (!added) {
                                                        sm.genCampInfo.add(camp);
                                                        added = true;
                                                    }
                                                }
                                                addc = false;
                                            }
                                        }
                                    }
                                    if (addc) {
                                        if (!added) {
                                            sm.genCampInfo.add(camp);
                                            added = true;
                                        }
                                    }
                                    addc = false;
                                    org.json.simple.JSONArray typeList = (org.json.simple.JSONArray) cob.get("types");
                                    if (typeList != null) {
                                        Iterator<JSONObject> iteratc = typeList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            Iterator itera = typsTY.keySet().iterator();
                                            while (itera.hasNext()) {
                                                String cuID = "" + itera.next();
                                                ArrayList list = (ArrayList) typsTY.get(cuID);
                                                Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                if (cc != null && cc.category != null) {
                                                    if (cc.category.contains(typeID)) {
                                                        if (sm.consoleMode) {
                                                            cc.setType(code);
                                                            cc.setSpecialPrices(true);
                                                        }
                                                        if (cc.campInff == null) {
                                                            cc.campInff = new ArrayList();
                                                        }
                                                        if (!cc.campInff.contains(camp)) {
                                                            cc.campInff.add(camp);
                                                        }
                                                        if (camp.lines != null) {
                                                            if (cc.campLines == null) {
                                                                cc.campLines = new HashSet();
                                                            }
                                                            for (int index = 0; index < camp.lines.size(); index++) {
                                                                CampaignLine lineRef = camp.lines.elementAt(index);
                                                                cc.campLines.add(lineRef.licode);
                                                                if (lineRef.pos != null && lineRef.pos) {
                                                                    cc.campLines.add(lineRef.licode + "pos");
                                                                }
                                                                if (lineRef.display != null && lineRef.display) {
                                                                    cc.campLines.add(lineRef.licode + "disp");
                                                                }
                                                            }
                                                        }
                                                        addc = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (addc) {
                                        if (!added) {
                                            sm.genCampInfo.add(camp);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Contracts read before a failure stay loaded, and the file downloads below
                    // still run.
                    ex.printStackTrace();
                }
                // Downloads start only after all contracts are read, and they cover files of every
                // shown campaign.
                if (files.size() > 0) {
                    String Fname;
                    String PATHIM = sm.appDir + "/docs/";
                    File dd = new File(PATHIM);
                    if (!dd.exists()) {
                        dd.mkdir();
                    }
                    sm.getNewServ();
                    for (int fileIdx = 0; fileIdx < files.size(); fileIdx++) {
                        WebPhotoInfo wi = (WebPhotoInfo) files.elementAt(fileIdx);
                        try {
                            String url = (String) wi.url;
                            // For example, ID 12 and name "a.pdf" give "L_12_a.pdf" in the docs
                            // folder.
                            Fname = "L_" + wi.ID + '_' + wi.name;
                            String fil = PATHIM + Fname;
                            File v = new File(PATHIM, Fname);
                            // A name that resolves outside the docs folder, such as one containing
                            // "../", is skipped without a download.
                            if (!isInsideFolder(dd, v)) {
                                continue;
                            }
                            // skip files that are already on disk with the expected size
                            if (new File(fil).exists() && Utils.fileSizeOkonWebAndDisk(wi.fsize, fil, "003")) {
                                continue;
                            }
                            NetworkUtils.getFileandSave(url, v, this.sm, new NetworkUtils.Callback() {
                                @Override
                                public void onResult(Object result) {
                                    Boolean b = (Boolean) result;
                                }
                            });
                        } catch (Exception ex) {
                            // A failed file sets the missing-connection status, and the loop goes
                            // on with the next file.
                            sm.setStatus(R.string.missingcon);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        // suggestedAssortments is reset even when pricematrix.txt is absent.
        if ("true".equals(sm.mjProps.getProperty("usepricelistassortment"))) {
            sm.suggestedAssortments = new HashMap();
            assortment = true;
        }
        String ag = "";
        // An agent load reads pricematrix.txt from the agent's subfolder of the input directory
        // and records the agent in loadedagsPM.
        if (agent != null) {
            ag = agent + "/";
            sm.loadedagsPM.add(agent);
        }
        File f = new File(sm.getDirIn() + ag + "pricematrix.txt");
        // Every price matrix collection is replaced only when pricematrix.txt exists; otherwise
        // the previous contents stay. When the file does exist, the pricematrixlines and
        // campaignLists built from contracts.json above are discarded.
        if (f.exists()) {
            sm.pricematrixlines = new ArrayList();
            sm.pricematrixhash = new HashMap();
            sm.pricematrixZeroTooted = new ArrayList();
            sm.matrixLineInfoHash = new HashMap();
            sm.priceLists = new HashMap();
            sm.custGroupDiscounts = new HashMap();
            sm.priceListsCurrency = new HashMap();
            sm.campaignLists = new HashMap();
            sm.priceLongLists = new HashMap();
            sm.proMinAmountLists = new HashMap();
            sm.setProdDiscountMode(true);

            InputStream is = new FileInputStream(f);
            BufferedReader in = new BufferedReader(new InputStreamReader(is, sm.encoding));

            while (true) {
                String line;
                line = in.readLine();

                if (line == null) {
                    break;
                }
                try {
                    // The -1 limit keeps trailing empty fields, so "a;b;;" gives four tokens.
                    // Fields 0 to 8 must be present: a shorter line throws on indexing and the
                    // catch at the end of the loop skips it. Fields 9 to 13 are optional.
                    String[] tokens = line.split(";", -1);
                    if (tokens.length > 0) {

                        // Field order: 0 customer, 1 client group, 2 product, 3 product group, 4
                        // discount percent, 5 price, 6 discount group, 7 start date, 8 end date, 9
                        // price status, 10 currency, 11 line info, 12 minimum amount, 13 dealer.
                        String custID, clGroup, prodID, prodGroup, discGroup, startDate, endDate, pr, currency, priceStatus = null;
                        String dealer = null;
                        double price, discount, minAm;
                        custID = tokens[0];
                        clGroup = tokens[1];
                        prodID = tokens[2];
                        prodGroup = tokens[3];
                        discount = 0;

                        try {
                            // An empty or unparsable discount stays 0.
                            discount = Double.valueOf(tokens[4]).doubleValue();
                        } catch (Exception ex) {
                        }
                        pr = tokens[5];
                        price = 0;
                        minAm = 0;
                        // Everything from the first "E" on is dropped before parsing, so "1.5E2"
                        // is read as 1.5.
                        if (pr.indexOf("E") != -1) {
                            pr = pr.substring(0, pr.indexOf("E"));
                        }
                        try {
                            price = Double.valueOf(pr).doubleValue();
                        } catch (Exception ex) {
                        }
                        discGroup = null;
                        endDate = null;
                        startDate = null;
                        currency = null;
                        String lineinfo = null;
                        if (tokens[6] != null) {
                            discGroup = tokens[6].trim();
                        }
                        if (tokens[7] != null) {
                            startDate = tokens[7].trim();
                        }
                        if (tokens[8] != null) {
                            endDate = tokens[8].trim();
                        }
                        try {
                            if (tokens[9] != null) {
                                priceStatus = tokens[9].trim();
                            }
                        } catch (Exception ex) {
                        }
                        try {
                            if (tokens[10] != null) {
                                currency = tokens[10].trim();
                            }
                        } catch (Exception ex) {
                        }
                        try {
                            if (tokens[11] != null) {
                                lineinfo = tokens[11].trim();
                                if (lineinfo.equals("TOP")) {
                                    sm.hasProdsTOP = true;
                                }
                            }
                        } catch (Exception ex) {
                        }
                        try {
                            if (tokens[12] != null) {
                                // An empty or unparsable minimum amount stays 0, and the line then
                                // sets no minimum.
                                minAm = Double.parseDouble(tokens[12].trim());
                            }
                        } catch (Exception ex) {
                        }

                        try {
                            if (tokens[13] != null) {
                                dealer = tokens[13].trim();
                            }
                        } catch (Exception ex) {
                        }

                        MatrixLine mline = new MatrixLine();
                        // The currency is keyed by the client group as read, before it is decoded
                        // below.
                        if (currency != null && currency.trim().length() > 0) {
                            mline.currency = currency;
                            if (clGroup.trim().length() > 0) {
                                sm.priceListsCurrency.put(clGroup, currency);
                            }
                        }
                        if (lineinfo != null && lineinfo.trim().length() > 0) {
                            mline.lineinfo = Utils.deCode(lineinfo.trim());
                        }
                        if (dealer != null && dealer.trim().length() > 0) {
                            mline.dealer = Utils.deCode(dealer.trim());
                        }

                        if (minAm > 0) {
                            mline.minAm = minAm;
                        }

                        if (custID.trim().length() > 0) {
                            custID = Utils.deCode(custID);
                            mline.custID = custID;
                        }
                        if (clGroup.trim().length() > 0) {
                            clGroup = Utils.deCode(clGroup);
                            mline.cliGroup = clGroup;
                        }
                        Product prod = null;
                        if (prodID.trim().length() > 0) {
                            // Only mline.prodID and the product lookup use the decoded code; the
                            // maps below are keyed by prodID as read.
                            mline.prodID = Utils.deCode(prodID);
                            prod = sm.getTooted().get(mline.prodID);
                        }
                        // grupp lets a line without a known product through when its product group
                        // is known or it also has a client group.
                        boolean grupp = false;
                        if (prodGroup.trim().length() > 0) {
                            mline.prodGroup = prodGroup;
                            if (sm.getProdGroups().get(prodGroup) != null) {
                                grupp = true;
                            }
                            if (mline.cliGroup != null) {
                                grupp = true;
                            }
                        }


                        if (discount != 0) {
                            mline.discount = discount;
                        }
                        // -1 means no price and leaves mline.price at its default.
                        if (price != -1) {
                            mline.price = price;
                        }
                        boolean dgrupp = false;
                        if (discGroup != null && discGroup.trim().length() > 0) {
                            mline.discGroup = discGroup;
                            dgrupp = true;
                        }
                        if (startDate != null && startDate.trim().length() > 0) {
                            mline.startDate = startDate;
                        }
                        if (endDate != null && endDate.trim().length() > 0) {
                            mline.endDate = endDate;
                        }
                        // Priority is taken only from undated lines whose status has at least two
                        // characters. use.priorityprices then turns priority pricing on.
                        if ((priceStatus != null) && (priceStatus.trim().length() >= 2) && (mline.startDate == null) && (mline.endDate == null)) {
                            mline.priority = priceStatus.trim();
                            if ("true".equals(sm.mjProps.getProperty("use.priorityprices"))) {
                                sm.priorityPrices = true;
                            }
                        }

                        // dealer lines are kept apart and not added to the price lists
                        if (mline.dealer != null) {
                            if (sm.dealerWarehouseMLines == null) {
                                sm.dealerWarehouseMLines = new HashMap();
                            }
                            if (mline.dealer.trim().length() > 0) {
                                if (sm.dealerWarehouseMLines.get(mline.dealer) != null) {
                                    HashMap vv = (HashMap) sm.dealerWarehouseMLines.get(mline.dealer);
                                    vv.put(prodID, mline);
                                    sm.dealerWarehouseMLines.put(mline.dealer, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, mline);
                                    sm.dealerWarehouseMLines.put(mline.dealer, vv);
                                }
                            }
                            // Dealer lines stop here, so they never reach minimum amounts,
                            // assortments or pricematrixlines. A later line for the same dealer
                            // and product replaces the earlier one.
                            continue;
                        }

                        // Minimum amounts are stored under the client group and under the
                        // customer, whichever the line names.
                        if (minAm > 0) {
                            if (mline.cliGroup != null) {
                                if (sm.proMinAmountLists.get(clGroup) != null) {
                                    HashMap vv = (HashMap) sm.proMinAmountLists.get(clGroup);
                                    vv.put(prodID, minAm);
                                    sm.proMinAmountLists.put(clGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, minAm);
                                    sm.proMinAmountLists.put(clGroup, vv);
                                }
                            }
                            if (mline.custID != null) {
                                if (sm.proMinAmountLists.get(custID) != null) {
                                    HashMap vv = (HashMap) sm.proMinAmountLists.get(custID);
                                    vv.put(prodID, minAm);
                                    sm.proMinAmountLists.put(custID, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, minAm);
                                    sm.proMinAmountLists.put(custID, vv);
                                }
                            }
                            sm.hasProMinAmountLists = true;
                        }
                        // Every non-dealer line adds its product to its client group's assortment,
                        // before the unknown-product check. A product listed twice appears twice.
                        if (assortment) {
                            if (sm.suggestedAssortments.get(clGroup) != null) {
                                ArrayList vv = (ArrayList) sm.suggestedAssortments.get(clGroup);
                                vv.add(prodID);
                                sm.suggestedAssortments.put(clGroup, vv);
                            } else {
                                ArrayList vv = new ArrayList();
                                vv.add(prodID);
                                sm.suggestedAssortments.put(clGroup, vv);
                            }
                            sm.setSelectSortment(true);
                        }
                        // Lines for an unknown product are dropped here unless they have a known
                        // product group, a client group together with a product group, or a
                        // discount group. Their minimum amounts and assortment entries above are
                        // already recorded.
                        if (prod == null) {
                            if (!grupp) {
                                if (!dgrupp) {
                                    continue;
                                }
                            }
                        }
                        sm.pricematrixlines.add(mline);

                        if (discount > 0) {
                            if (prod != null) {
                                // With a positive discount and a known product, the price put into
                                // the lists below comes from the product's current price, not from
                                // the file. For example, 20.00 with discount 15 gives 20 × 0.85 =
                                // 17.00. mline.price still holds the file price.
                                price = prod.getPrice() * (1 - discount / 100);
                            }
                        }
                        // Only undated lines go to priceLists. Dated client group lines go to
                        // pricematrixhash and to the campaign or long lists below.
                        if (mline.cliGroup != null && mline.prodID != null && mline.startDate == null) {
                            if (sm.priceLists.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.priceLists.get(clGroup);
                                vv.put(prodID, price);
                                sm.priceLists.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodID, price);
                                sm.priceLists.put(clGroup, vv);
                            }
                        }
                        if (mline.cliGroup != null && mline.prodGroup != null && mline.startDate == null) {
                            if (sm.priceLists.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.priceLists.get(clGroup);
                                vv.put(prodGroup, price);
                                sm.priceLists.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodGroup, price);
                                sm.priceLists.put(clGroup, vv);
                            }
                        }
                        // Lines that name only a product and a discount group form a price list
                        // keyed by the discount group.
                        if (mline.cliGroup == null && mline.custID == null && mline.prodID != null && mline.discGroup != null && mline.startDate == null) {
                            if (sm.priceLists.get(discGroup) != null) {
                                HashMap vv = (HashMap) sm.priceLists.get(discGroup);
                                vv.put(prodID, price);
                                sm.priceLists.put(discGroup, vv);
                                if (currency != null && currency.trim().length() > 0) {
                                    sm.priceListsCurrency.put(discGroup, currency);
                                }
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodID, price);
                                sm.priceLists.put(discGroup, vv);
                                if (currency != null && currency.trim().length() > 0) {
                                    sm.priceListsCurrency.put(discGroup, currency);
                                }
                            }
                        }

                        // Group discounts are stored regardless of dates, including a discount of
                        // 0.
                        if (mline.cliGroup != null && mline.prodGroup != null) {
                            if (sm.custGroupDiscounts.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.custGroupDiscounts.get(clGroup);
                                vv.put(prodGroup, discount);
                                sm.custGroupDiscounts.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodGroup, discount);
                                sm.custGroupDiscounts.put(clGroup, vv);
                            }
                        }

                        if (mline.cliGroup != null && mline.discGroup != null) {
                            if (sm.custGroupDiscounts.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.custGroupDiscounts.get(clGroup);
                                vv.put(discGroup, discount);
                                sm.custGroupDiscounts.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(discGroup, discount);
                                sm.custGroupDiscounts.put(clGroup, vv);
                            }
                        }

                        if (mline.custID != null && mline.discGroup != null) {
                            if (sm.custGroupDiscounts.get(custID) != null) {
                                HashMap vv = (HashMap) sm.custGroupDiscounts.get(custID);
                                vv.put(discGroup, discount);
                                sm.custGroupDiscounts.put(custID, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(discGroup, discount);
                                sm.custGroupDiscounts.put(custID, vv);
                            }
                        }

                        if (mline.custID != null && mline.prodID != null && mline.startDate == null) {
                            if (sm.priceLists.get(mline.custID) != null) {
                                HashMap vv = (HashMap) sm.priceLists.get(mline.custID);
                                vv.put(prodID, price);
                                sm.priceLists.put(mline.custID, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodID, price);
                                sm.priceLists.put(mline.custID, vv);
                            }
                        }
                        // pricematrixhash records, per customer, each product that has a matrix
                        // line, dated or not.
                        if (mline.custID != null && mline.prodID != null) {
                            if (sm.pricematrixhash.get(custID) != null) {
                                HashSet vv = (HashSet) sm.pricematrixhash.get(custID);
                                vv.add(prodID);
                                sm.pricematrixhash.put(custID, vv);
                            } else {
                                HashSet vv = new HashSet();
                                vv.add(prodID);
                                sm.pricematrixhash.put(custID, vv);
                            }
                        }
                        // dated customer group lines; status "pr" goes to the long price lists
                        if (mline.cliGroup != null && mline.prodID != null && mline.startDate != null) {
                            if (sm.pricematrixhash.get(clGroup) != null) {
                                HashSet vv = (HashSet) sm.pricematrixhash.get(clGroup);
                                vv.add(prodID);
                                sm.pricematrixhash.put(clGroup, vv);
                            } else {
                                HashSet vv = new HashSet();
                                vv.add(prodID);
                                sm.pricematrixhash.put(clGroup, vv);
                            }
                            if (priceStatus != null && priceStatus.equals("pr")) {
                                if (sm.priceLongLists.get(clGroup) != null) {
                                    HashMap vv = (HashMap) sm.priceLongLists.get(clGroup);
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(clGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(clGroup, vv);
                                }

                            } else {
                                if (sm.campaignLists.get(clGroup) != null) {
                                    HashMap vv = (HashMap) sm.campaignLists.get(clGroup);
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(clGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(clGroup, vv);
                                }
                            }
                        } else if (mline.cliGroup != null && mline.prodID != null && priceStatus != null && priceStatus.equals("pr")) {
                            if (sm.priceLongLists.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.priceLongLists.get(clGroup);
                                vv.put(prodID, price);
                                sm.priceLongLists.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodID, price);
                                sm.priceLongLists.put(clGroup, vv);
                            }
                        }
                        // The line info is decoded once for mline and again here from the raw
                        // field, so both hold the same decoded text.
                        if (lineinfo != null && lineinfo.trim().length() > 0) {
                            sm.hasProdsLineInfo = true;
                            lineinfo = Utils.deCode(lineinfo);
                            if (sm.matrixLineInfoProds == null) {
                                sm.matrixLineInfoProds = new HashSet();
                            }
                            if (!sm.matrixLineInfoProds.contains(prodID)) {
                                sm.matrixLineInfoProds.add(prodID);
                            }
                            if (clGroup.trim().length() > 0) {
                                if (sm.matrixLineInfoHash.get(clGroup) != null) {
                                    HashMap vv = (HashMap) sm.matrixLineInfoHash.get(clGroup);
                                    vv.put(prodID, lineinfo);
                                    sm.matrixLineInfoHash.put(clGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, lineinfo);
                                    sm.matrixLineInfoHash.put(clGroup, vv);
                                }
                            }
                            if (custID.trim().length() > 0) {
                                if (sm.matrixLineInfoHash.get(custID) != null) {
                                    HashMap vv = (HashMap) sm.matrixLineInfoHash.get(custID);
                                    vv.put(prodID, lineinfo);
                                    sm.matrixLineInfoHash.put(custID, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, lineinfo);
                                    sm.matrixLineInfoHash.put(custID, vv);
                                }
                            }
                        }

                        if (mline.discGroup != null && mline.prodID != null && mline.startDate != null) {
                            // same as the dated customer group lines above, keyed by discount group
                            if (sm.pricematrixhash.get(discGroup) != null) {
                                HashSet vv = (HashSet) sm.pricematrixhash.get(discGroup);
                                vv.add(prodID);
                                sm.pricematrixhash.put(discGroup, vv);
                            } else {
                                HashSet vv = new HashSet();
                                vv.add(prodID);
                                sm.pricematrixhash.put(discGroup, vv);
                            }
                            if (priceStatus != null && priceStatus.equals("pr")) {
                                if (sm.priceLongLists.get(discGroup) != null) {
                                    HashMap vv = (HashMap) sm.priceLongLists.get(discGroup);
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(discGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(discGroup, vv);
                                }
                            } else {
                                if (sm.campaignLists.get(discGroup) != null) {
                                    HashMap vv = (HashMap) sm.campaignLists.get(discGroup);
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(discGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(discGroup, vv);
                                }
                            }
                        }
                        // Customer lines go to the long lists when the status is "pr" and to the
                        // campaign lists otherwise, dated or not.
                        if (mline.custID != null && mline.prodID != null) {
                            if (priceStatus != null && priceStatus.equals("pr")) {
                                if (sm.priceLongLists.get(mline.custID) != null) {
                                    HashMap vv = (HashMap) sm.priceLongLists.get(mline.custID);
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(mline.custID, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(mline.custID, vv);
                                }
                            } else {
                                if (sm.campaignLists.get(mline.custID) != null) {
                                    HashMap vv = (HashMap) sm.campaignLists.get(mline.custID);
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(mline.custID, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(mline.custID, vv);
                                }
                            }
                        }

                        // Set for every line that gets past the unknown-product check.
                        sm.hasProdsCAMP = true;


                        // general lines change the product's own price and mark it as discounted
                        if (mline.cliGroup == null && mline.custID == null && mline.prodID != null && mline.discGroup == null && prod != null) {

                            // Product prices are changed only when the agent email contains
                            // neither substring. The discount is applied first and a positive
                            // price then replaces it. For example, base 10 with discount 20 gives
                            // 8, and with price 7 as well the result is 7. getPrice() returns the
                            // current price, which an earlier general line for the same product
                            // may already have changed.
                            if (sm.getAgentEmail().indexOf("mobilejava") == -1 && sm.getAgentEmail().indexOf("prike") == -1) {
                                if (discount > 0) {

                                    prod.setPrice(prod.getPrice() * (1 - discount / 100));
                                }
                                if (price > 0) {
                                    prod.setPrice(price);
                                }
                                // Any price other than -1 marks the product, including the 0 left
                                // by an empty or unparsable price field.
                                if ((price != -1) || (discount > 0)) {
                                    prod.setStatusDISC(true);
                                    // The prefix check keeps "%%" from being added twice when
                                    // several general lines name the same product.
                                    if (!prod.getName().startsWith("%%")) {
                                        prod.setName("%%" + prod.getName());
                                    }
                                }
                            }
                        }

                        // This test uses the file price, not the derived one. Such lines end up
                        // only in pricematrixZeroTooted, not in pricematrixlines.
                        if (mline.cliGroup == null && mline.custID == null && mline.prodID != null && mline.discGroup == null && mline.price > 0) {
                            sm.pricematrixZeroTooted.add(mline);
                            sm.pricematrixlines.remove(mline);
                        }
                    }
                } catch (Exception ex) {
                    // A line that fails to parse is printed with its stack trace and skipped, and
                    // reading goes on with the next line.
                    System.out.println(line);
                    ex.printStackTrace();
                }
            }
            in.close();
            is.close();
        }
    }

    /**
     * Reads contact persons from the temp JSON file, or from contactpersons.txt in dirIn when that
     * file is absent. Any exception prints a trace and stops the load, keeping the entries added
     * so far.
     */
    public void loadContactPersons(SalesModule sm) {

        JSONParser parser = new JSONParser();

        try {
            boolean labWorkers = false;
            File ff = new File(sm.tempdir + "contactpersons.json");
            String fname = sm.tempdir + "contactpersons.json";
            if (!ff.exists()) {
                fname = sm.dirIn + "contactpersons.txt";
                // In fallback mode every entry is kept, even one with no partner code.
                labWorkers = true;
            }

            FileReader frt = new FileReader(fname);
            Object obj = parser.parse(frt);

            frt.close();

            // The list is replaced only after parsing succeeds. A parse failure leaves the
            // previous list in place.
            sm.contactPersons = new ArrayList<ContactPerson>();

            JSONArray contactList = (JSONArray) obj;
            Iterator<JSONObject> iterator = contactList.iterator();
            while (iterator.hasNext()) {
                JSONObject cobs = iterator.next();

                String partner = null;

                // The pod code takes precedence. If both pod and customer are missing, partner
                // stays null.
                if ((JSONObject) cobs.get("pod") != null)
                    partner = (String) ((JSONObject) cobs.get("pod")).get("code");
                else {
                    try {
                        partner = (String) ((JSONObject) cobs.get("customer")).get("code");
                    } catch (Exception r) {

                    }
                }

                String name = "";
                // With only a last name, the result starts with a space.
                if ((String) cobs.get("firstName") != null)
                    name = (String) cobs.get("firstName");
                if ((String) cobs.get("lastName") != null)
                    name += " " + (String) cobs.get("lastName");

                if (partner != null || labWorkers) {
                    // A missing id yields the string "null".
                    ContactPerson pers = new ContactPerson("" + (Long) cobs.get("id"),
                            name,
                            (String) cobs.get("position"),
                            (String) cobs.get("email"),
                            (String) cobs.get("phone"),
                            (String) cobs.get("nfcTag"),
                            (Long) cobs.get("birthDate"),
                            partner);

                    pers.pincode = (String) cobs.get("pincode");
                    Utils.saveContact(pers, partner, sm);

                    if (sm.contactPersons == null)
                        sm.contactPersons = new ArrayList<ContactPerson>();

                    sm.contactPersons.add(pers);

                }
            }

        } catch (Exception r) {
            r.printStackTrace();
        }

    }


    /**
     * Adds fixed-assortment products from sm.fixedassortmentlines to the customer. Each key is
     * matched against the customer's group, type and fix-sort code, which may hold several keys
     * joined by "|". Because hasFixedProduct is checked before each add, a product already present
     * is skipped, so the group match runs first and its code wins over the type and fix-sort
     * matches.
     */
    public void loadFixedProdsFromHash(Customer cust) {

        Iterator enumer = sm.fixedassortmentlines.keySet().iterator();
        while (enumer.hasNext()) {

            String ids = (String) enumer.next();

            String custGroup = cust.getGroup();
            // A single space stands in for null so the indexOf tests below need no null checks.
            if (custGroup == null) custGroup = " ";
            String custType = cust.getType();
            if (custType == null) custType = " ";
            String fixSortCode = cust.getFixSortCode();
            if (fixSortCode == null) fixSortCode = " ";

            Enumeration enu;
            String prodID;
            String code;

            String id = (String) cust.getID();

            // Besides the pipe forms, this also matches a key equal to the customer ID or any
            // prefix of the group. For group "X1" and key "X", it matches with code left null.
            if (ids.equals(custGroup) || custGroup.indexOf(ids.trim() + "|") != -1
                    || custGroup.indexOf("|" + ids.trim()) != -1
                    || id.equals(ids)
                    || custGroup.indexOf(ids) == 0) {

                Vector prods = (Vector) sm.fixedassortmentlines.get(ids);

                // Each enabled sort is applied in turn to the output of the previous one: name,
                // then code, then EAN stock.
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyname")))
                    prods = Utils.sortProdIdByProdName(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbycode")))
                    prods = Utils.sortProdIdByProdCode(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyeanstock")))
                    prods = Utils.sortProdIdByProdEanStock(prods, sm.tooted);

                enu = prods.elements();

                while (enu.hasMoreElements()) {

                    prodID = (String) enu.nextElement();

                    code = null;

                    boolean convert = false;

                    // Later checks overwrite earlier ones, so A is tested last and wins here. For
                    // group "X|Y|Z": key "X" gives A, "Y" gives B, "Z" gives C.
                    if (custGroup.indexOf("|" + ids.trim()) != -1 && custGroup.indexOf("|" + ids.trim() + "|") == -1) {
                        code = "C";
                        convert = true;
                    }
                    if (custGroup.indexOf("|" + ids.trim() + "|") != -1) {
                        code = "B";
                        convert = true;
                    }
                    if (custGroup.indexOf(ids.trim() + "|") == 0) {
                        code = "A";
                        convert = true;
                    }

                    // The key suffix replaces the positional letter, but only when one of the pipe
                    // tests matched. Key "Y_1" at any position gives "V".
                    if (convert) {
                        if (ids.endsWith("_2")) code = "P";
                        if (ids.endsWith("_1")) code = "V";
                        if (ids.endsWith("_0")) code = "0";
                    }

                    if (!cust.hasFixedProduct(new Product(prodID))) {

                        cust.addFixedAssortment(new CustProd(id, prodID, 0, 0, 0, " ", 0, 0, 0, " ", 0,
                                code, 0, null
                        ));
                        sm.setSelectSortment(true);
                    }
                }

            }

            if (ids.equals(custType) || custType.indexOf(ids.trim() + "|") != -1
                    || custType.indexOf("|" + ids.trim()) != -1) {

                Vector prods = (Vector) sm.fixedassortmentlines.get(ids);

                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyname")))
                    prods = Utils.sortProdIdByProdName(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbycode")))
                    prods = Utils.sortProdIdByProdCode(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyeanstock")))
                    prods = Utils.sortProdIdByProdEanStock(prods, sm.tooted);


                enu = prods.elements();

                while (enu.hasMoreElements()) {

                    prodID = (String) enu.nextElement();

                    code = null;

                    boolean convert = false;

                    // Here the order is A, B, C, so C is tested last and wins. This differs from
                    // the group block above.
                    if (custType.indexOf(ids.trim() + "|") == 0) {
                        code = "A";
                        convert = true;
                    }
                    if (custType.indexOf("|" + ids.trim() + "|") != -1) {
                        code = "B";
                        convert = true;
                    }
                    if (custType.indexOf("|" + ids.trim()) != -1 && custType.indexOf("|" + ids.trim() + "|") == -1) {
                        code = "C";
                        convert = true;
                    }

                    if (convert) {
                        if (ids.endsWith("_2")) code = "P";
                        if (ids.endsWith("_1")) code = "V";
                        if (ids.endsWith("_0")) code = "0";
                    }

                    if (!cust.hasFixedProduct(new Product(prodID))) {

                        cust.addFixedAssortment(new CustProd(id, prodID, 0, 0, 0, " ", 0, 0, 0, " ", 0,
                                code, 0, null
                        ));
                        sm.setSelectSortment(true);
                    }
                }
            }

            if (fixSortCode == null) continue;

            if (ids.equals(fixSortCode) || fixSortCode.indexOf(ids.trim() + "|") != -1
                    || fixSortCode.indexOf("|" + ids.trim()) != -1) {

                Vector levelTooted = (Vector) sm.fixedAssoLevelTooted.get(ids);

                Vector prods = (Vector) sm.fixedassortmentlines.get(ids);

                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyname")))
                    prods = Utils.sortProdIdByProdName(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbycode")))
                    prods = Utils.sortProdIdByProdCode(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyeanstock")))
                    prods = Utils.sortProdIdByProdEanStock(prods, sm.tooted);


                enu = prods.elements();

                while (enu.hasMoreElements()) {

                    prodID = (String) enu.nextElement();

                    boolean convert = false;

                    if (fixSortCode.indexOf(ids.trim() + "|") == 0)
                        convert = true;
                    if (fixSortCode.indexOf("|" + ids.trim() + "|") != -1)
                        convert = true;
                    if (fixSortCode.indexOf("|" + ids.trim()) != -1 && fixSortCode.indexOf("|" + ids.trim() + "|") == -1)
                        convert = true;

                    if (convert) {
                        if (ids.endsWith("_2")) ;
                        if (ids.endsWith("_1")) ;
                        if (ids.endsWith("_0")) ;
                    }

                    boolean pour = false;
                    Date enddate = null;
                    String comm = null;
                    boolean coct = false;
                    int kpi = 0;
                    // The loop does not stop at the first match, so when several entries share
                    // this product ID, the last one supplies the values.
                    if (levelTooted != null) {

                        Iterator enum1 = levelTooted.iterator();

                        Toode tt;
                        while (enum1.hasNext()) {
                            tt = (Toode) enum1.next();
                            if (tt.ID.equals(prodID)) {
                                String nimi = tt.ni;
                                pour = tt.pd;
                                coct = tt.cd;
                                // The cast to int drops any fraction of seAm.
                                kpi = (int) tt.seAm;
                                enddate = tt.justdate;

                                if (nimi != null && nimi.length() > 0)
                                    comm = nimi;
                                else
                                    comm = null;
                            }
                        }
                    }

                    // A non-empty name from the level product becomes the assortment code.
                    // Otherwise the code stays null.
                    if (comm != null)
                        code = comm;
                    else
                        code = null;

                    int pourdeal = 0;
                    if (pour) pourdeal = 1;

                    int coctaildeal = 0;
                    if (coct) coctaildeal = 1;

                    if (!cust.hasFixedProduct(new Product(prodID))) {

                        CustProd cp = new CustProd(id, prodID, 0, 0, 0, " ", 0, kpi, coctaildeal, " ", pourdeal,
                                code, 0, null
                        );

                        // validuntil is stored as epoch milliseconds.
                        if (enddate != null)
                            cp.validuntil = enddate.getTime();

                        cust.addFixedAssortment(cp);

                        sm.setSelectSortment(true);
                    }
                }
            }
        }

    }

    /**
     * Returns the decoded second line of values.txt. Returns null when the file is missing or has
     * fewer than two lines.
     */
    public String getValuesDate() throws IOException {

        String res = null;

        File f = new File(sm.getDirIn() + "values.txt");
        if (f.exists()) {
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            String line;
            int i = 0;

            // the date is on the second line
            while ((line = Utils.deCode(br.readLine())) != null) {
                i++;
                if (i == 2)
                    res = line;
            }
        }

        return res;
    }

    /**
     * Builds a map from id to the list of names for that id, in file order. Returns null when none
     * of the files exist.
     */
    public HashMap loadCustDetailChoises(String agent, String kust) throws IOException {

        HashMap result = null;

        String add = "";
        if (agent != null)
            add = agent + "/";

        File f = new File(sm.getDirIn() + add + "custdetch1.txt");
        if (f.exists()) {

            result = new HashMap();

            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            String line;
            StringTokenizer st;
            String id, name;
            ArrayList vec;
            while ((line = Utils.deCode(br.readLine())) != null) {

                // StringTokenizer skips empty fields, so "a;;b" gives id "a" and name "b". A line
                // with only an id is ignored.
                st = new StringTokenizer(line, ";");

                if (st.hasMoreTokens()) {

                    id = st.nextToken();
                    if (st.hasMoreTokens()) {
                        name = st.nextToken();
                        // A third field is appended after "|". Any further fields are dropped.
                        if (st.hasMoreTokens())
                            name += "|" + st.nextToken();
                        if (result.get(id) == null) {
                            vec = new ArrayList();
                            vec.add(name);
                            result.put(id, vec);
                        } else {
                            ArrayList vv = (ArrayList) result.get(id);
                            vv.add(name);
                            result.put(id, vv);
                        }
                    }
                }
            }
            is.close();
            br.close();
        }

        File f1 = new File(sm.getDirIn() + "custdetch2.txt");
        if (f1.exists()) {

            if (result == null)
                result = new HashMap();

            InputStreamReader is = new FileReader(f1);
            BufferedReader br = new BufferedReader(is);
            String line;
            StringTokenizer st;
            String id, name;
            ArrayList vec;
            while ((line = Utils.deCode(br.readLine())) != null) {

                st = new StringTokenizer(line, ";");

                if (st.hasMoreTokens()) {

                    id = st.nextToken();
                    if (st.hasMoreTokens()) {
                        name = st.nextToken();

                        if (result.get(id) == null) {
                            vec = new ArrayList();
                            vec.add(name);
                            result.put(id, vec);
                        } else {
                            ArrayList vv = (ArrayList) result.get(id);
                            vv.add(name);
                            result.put(id, vv);
                        }
                    }
                }
            }
            is.close();
            br.close();
        }


        // With detailch.type unset the file read is custdetch.txt. With "3" it is custdetch3.txt.
        String extra = "";
        if (sm.mjProps.getProperty("detailch.type") != null)
            extra = sm.mjProps.getProperty("detailch.type");

        File f2 = new File(sm.getDirIn() + add + "custdetch" + extra + ".txt");
        if (f2.exists()) {

            // Entries are appended to any map built from the earlier files.
            if (result == null)
                result = new HashMap();

            InputStreamReader is = new FileReader(f2);
            BufferedReader br = new BufferedReader(is);
            String line;
            StringTokenizer st;
            String id, name;
            ArrayList vec;
            while ((line = Utils.deCode(br.readLine())) != null) {

                st = new StringTokenizer(line, ";");

                if (st.hasMoreTokens()) {

                    id = st.nextToken();
                    if (st.hasMoreTokens()) {
                        name = st.nextToken();
                        if (result.get(id) == null) {
                            vec = new ArrayList();
                            vec.add(name);
                            result.put(id, vec);
                        } else {
                            ArrayList vv = (ArrayList) result.get(id);
                            vv.add(name);
                            result.put(id, vv);
                        }
                    }
                }
            }
            is.close();
            br.close();
        }


        if (sm.partnerInfo != null && agent != null) {
        }


        return result;
    }

    /**
     * Sets the web message and campaign flags when a contract of that type is listed. The flags
     * are only ever set to true here. A missing file, or an entry without contractType, ends the
     * scan silently.
     */
    public void checkForContractStatuses() {

        JSONParser parser = new JSONParser();

        try {

            JSONArray conList = (JSONArray) parser.parse(new FileReader(sm.tempdir + "contracts.json"));

            Iterator<JSONObject> iterat = conList.iterator();

            String contractType;

            while (iterat.hasNext()) {
                contractType = (String) iterat.next().get("contractType");
                if (contractType.equals("MESSAGE"))
                    sm.hasWebMessages = true;
                if (contractType.equals("CAMPAIGN"))
                    sm.hasWebCampaigns = true;
            }

        } catch (Exception r) {

        }

    }

    /**
     * Builds fixed assortments from fixassort.txt or contracts.json, flags the customers that have
     * one, and adds TOP notes from fixnewprods.
     */
    public void loadFixedAssortment(Customer outCustid, HashMap tooted,
            String manager, boolean hasSugg) throws IOException {
        try {
            // With a manager, the file comes from that manager's subfolder of the input directory.
            String fname = sm.getDirIn() + "fixassort.txt";
            if (manager != null) {
                fname = sm.getDirIn() + manager + "/" + "fixassort.txt";
            }
            // The maps are created once and then reused, so repeated calls add to what earlier
            // calls stored.
            if (sm.fixedassortmentlines == null) {
                sm.fixedassortmentlines = new HashMap();
            }
            if (sm.fixedAssoLevelTooted == null) {
                sm.fixedAssoLevelTooted = new HashMap();
            }
            if (sm.fixedAssoMargeTooted == null) {
                sm.fixedAssoMargeTooted = new HashMap();
            }
            if (sm.matrixLineInfoHash == null) {
                sm.matrixLineInfoHash = new HashMap();
            }
            String cuid;
            try {
                // kliendipohiselt salvestatud lisa-asortiment
                HashMap lisaFix = (HashMap) Utils.readObject(sm.getDirIn() + "tempfix.has");
                // Any failure in this step skips the rest of the extra assortment without stopping
                // the load; entries added before it remain. Examples are a missing file or a
                // customer id absent from getKliendid().
                if (lisaFix != null) {
                    Iterator itera = lisaFix.keySet().iterator();
                    while (itera.hasNext()) {
                        cuid = (String) itera.next();
                        Customer c = (Customer) sm.getKliendid().get(cuid);
                        ArrayList prods = (ArrayList) lisaFix.get(cuid);
                        Iterator iteraa = prods.iterator();
                        while (iteraa.hasNext()) {
                            c.addFixedAssortment(((CustProd) iteraa.next()));
                        }
                    }
                }

            } catch (Exception e) {
            }
            FileReader reader = null;
            Vector groups = new Vector();
            Vector custs = new Vector();
            Vector prods;
            String custID, groupID, prodID;
            boolean superVisorMixed = false;
            // Mixed supervisor mode means a data URL is configured and the own zip is not used.
            if (sm.SUPERVISOR_MODE) {
                if ((sm.sharedPrefs.getString("dataurl", null) != null)
                        && !sm.sharedPrefs.getBoolean("console.useownzip", false)) {
                    superVisorMixed = true;
                }
            }
            // Mixed mode only applies when the local file exists; otherwise the JSON path is
            // taken.
            if (superVisorMixed) {
                if (!(new File(fname).exists())) {
                    superVisorMixed = false;
                }
            }
            // Java binds && before ||, so the text file is read when web.loadfixed is not "true"
            // outside console mode, or whenever superVisorMixed holds. Every other case reads
            // contracts.json instead.
            if (!"true".equals(sm.mjProps.get("web.loadfixed")) && !sm.consoleMode || superVisorMixed) {
                reader = new FileReader(fname);
                BufferedReader br = new BufferedReader(reader);
                for (;;) {
                    // End of file is detected after deCode, so deCode must hand back null for a
                    // null line.
                    String line = Utils.deCode(br.readLine());
                    if (line == null) {
                        br.close();
                        reader.close();
                        break;
                    }
                    // Fields are customer;group;product;level;price note. The first three are read
                    // unguarded; the last two are optional because their reads sit in catch
                    // blocks.
                    String tokens[] = line.split(";");
                    if (tokens.length > 0) {
                        custID = tokens[0];
                        if (!custs.contains(custID)) {
                            custs.addElement(custID);
                            prods = new Vector();
                        }
                        groupID = tokens[1];
                        if (!groups.contains(groupID) && groupID.trim().length() > 0) {
                            groups.addElement(groupID);
                            prods = new Vector();

                        }
                        prodID = tokens[2];

                        // Products absent from tooted are skipped together with their level and
                        // price fields.
                        if (tooted != null && tooted.get(prodID) != null) {
                            // If the customer already owns a list, the product joins it. Otherwise
                            // it joins the group's list (new if absent), stored under the group
                            // when one is given, else under the customer. So "C1;G1;P1" with no
                            // list for C1 puts P1 into G1's list under key G1.
                            prods = (Vector) sm.fixedassortmentlines.get(custID);
                            if (prods == null) {
                                prods = (Vector) sm.fixedassortmentlines.get(groupID);
                                if (prods == null) {
                                    prods = new Vector();
                                }
                                prods.addElement(prodID);
                                if (groupID.trim().length() > 0) {
                                    sm.fixedassortmentlines.put(groupID, prods);
                                } else if (custID.trim().length() > 0) {
                                    sm.fixedassortmentlines.put(custID, prods);
                                }
                            } else {
                                prods.addElement(prodID);
                                sm.fixedassortmentlines.put(custID, prods);
                            }
                            // esituse tasemed
                            try {
                                String level = tokens[3];
                                if (level.trim().length() > 0) {
                                    Toode tt = new Toode(prodID);
                                    tt.ni = level.trim();
                                    Vector tootedLevel = (Vector) sm.fixedAssoLevelTooted.get(custID);
                                    // Levels use the same lookup, but without a customer list they
                                    // are always stored under groupID.
                                    if (tootedLevel == null) {
                                        tootedLevel = (Vector) sm.fixedAssoLevelTooted.get(groupID);
                                        if (tootedLevel == null) {
                                            tootedLevel = new Vector();
                                        }
                                        tootedLevel.addElement(tt);
                                        sm.fixedAssoLevelTooted.put(groupID, tootedLevel);
                                    } else {
                                        tootedLevel.addElement(tt);
                                        sm.fixedAssoLevelTooted.put(custID, tootedLevel);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // fikseeritud hind
                            try {
                                String marge = tokens[4];
                                if (marge.trim().length() > 0) {
                                    sm.hasProdsLineInfo = true;
                                    marge = marge.trim();
                                    HashMap tootedMarge;
                                    // The price note goes into both the customer's and the group's
                                    // map, each only when that id is not blank.
                                    if (custID.trim().length() > 0) {
                                        tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get(custID);
                                        if (tootedMarge == null) {
                                            tootedMarge = new HashMap();
                                        }
                                        tootedMarge.put(prodID, marge);
                                        sm.fixedAssoMargeTooted.put(custID, tootedMarge);
                                    }
                                    if (groupID.trim().length() > 0) {
                                        tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get(groupID);
                                        if (tootedMarge == null) {
                                            tootedMarge = new HashMap();
                                        }
                                        tootedMarge.put(prodID, marge);
                                        sm.fixedAssoMargeTooted.put(groupID, tootedMarge);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else {

                JSONParser parser = new JSONParser();
                try {
                    JSONArray conList = (JSONArray) parser.parse(new FileReader(sm.tempdir + "contracts.json"));
                    // typs maps a level code to a list of customer ids. If the chain lookup fails,
                    // typschain stays null and the chains section is skipped.
                    TreeMap typs = Utils.getCustDimsOppsite(sm, "level");
                    TreeMap typschain = null;
                    try {
                        typschain = Utils.getCustDims(sm, "chain");
                    } catch (Exception e) {
                    }
                    Iterator<JSONObject> iterat = conList.iterator();
                    while (iterat.hasNext()) {
                        JSONObject cob = iterat.next();
                        String contractType = (String) cob.get("contractType");
                        if (contractType != null) {
                            // SUGGESTED contracts have no effect here. The other non-FIXED types
                            // only raise their flag.
                            if (contractType.equals("SUGGESTED")) {
                            }
                            if (contractType.equals("CUSTDOCS")) {
                                sm.hasCustDoc = true;
                            }
                            if (contractType.equals("MESSAGE")) {
                                sm.hasWebMessages = true;
                            }
                            if (contractType.equals("CAMPAIGN")) {
                                sm.hasWebCampaigns = true;
                            }
                            if (contractType.equals("FIXED")) {

                                String id = (Long) cob.get("id") + "";
                                Long start = (Long) cob.get("starts");
                                Long end = (Long) cob.get("ends");
                                String s = (String) cob.get("code");
                                String s1 = (String) cob.get("name");
                                boolean valid = false;
                                // A contract is live when its window holds now. With both bounds
                                // it needs starts < now < ends; with no bounds it is always live;
                                // with only starts, it is live once starts has passed. A contract
                                // with only ends is never live. For example, starts=1000 and
                                // ends=5000 are valid at now=3000 but not at now=5000.
                                if (start != null && end != null) {
                                    if (start < Calendar.getInstance().getTimeInMillis()) {
                                        if (end > Calendar.getInstance().getTimeInMillis()) {
                                            valid = true;
                                        }
                                    }
                                } else if (start == null && end == null) {
                                    valid = true;
                                } else if (start != null && end == null) {
                                    if (start < Calendar.getInstance().getTimeInMillis()) {
                                        valid = true;
                                    }
                                }
                                if (valid) {
                                    boolean readLines = false;
                                    JSONArray custList = (JSONArray) cob.get("customers");
                                    Iterator<JSONObject> iteratc;
                                    if (custList != null) {
                                        iteratc = custList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject cus = iteratc.next();
                                            custID = (String) cus.get("code");
                                            readLines = true;
                                            if (!custs.contains(custID)) {
                                                custs.addElement(custID);
                                                prods = new Vector();
                                            }
                                            Customer cc = (Customer) sm.getKliendid().get(custID);
                                            if (cc != null) {

                                                // The fix-sort code collects contract ids joined by
                                                // "|". For example, "12" becomes "12|57" after a
                                                // second contract.
                                                if (cc.getFixSortCode() != null && cc.getFixSortCode().trim().length() > 0) {
                                                    cc.setFixSortCode(cc.getFixSortCode() + "|" + id);
                                                } else {
                                                    cc.setFixSortCode(id + "");
                                                }
                                                cc.setHasFixedProduct();
                                            }
                                        }
                                    }
                                    JSONArray levelList = (JSONArray) cob.get("levels");
                                    if (levelList != null) {
                                        iteratc = levelList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            readLines = true;
                                            if (typs.get(typeID) != null) {
                                                ArrayList<String> typ = (ArrayList<String>) typs.get(typeID);

                                                for (String cuID : typ) {
                                                    Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                    if (cc != null) {
                                                        if (typ.size() > 0) {
                                                            if (cc.getFixSortCode() != null && cc.getFixSortCode().trim().length() > 0) {
                                                                if (!cc.getFixSortCode().contains(id + "")) {
                                                                    cc.setFixSortCode(cc.getFixSortCode() + "|" + id);
                                                                }
                                                            } else {
                                                                cc.setFixSortCode(id + "");
                                                            }
                                                            cc.setHasFixedProduct();
                                                            if (!custs.contains(cuID)) {
                                                                custs.addElement(cuID);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                    JSONArray chainList = (JSONArray) cob.get("chains");
                                    if (chainList != null && typschain != null) {
                                        iteratc = chainList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            Iterator itera = typschain.keySet().iterator();
                                            readLines = true;
                                            while (itera.hasNext()) {
                                                String cuID = "" + itera.next();
                                                ArrayList<String> typ = (ArrayList<String>) typschain.get(cuID);
                                                Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                if (cc != null) {
                                                    if (typ != null && typ.size() > 0) {
                                                        for (String custType : typ) {
                                                            if (custType.equals(typeID)) {
                                                                if (cc.getFixSortCode() != null && cc.getFixSortCode().trim().length() > 0) {
                                                                    if (!cc.getFixSortCode().contains(id + "")) {
                                                                        cc.setFixSortCode(cc.getFixSortCode() + "|" + id);
                                                                    }
                                                                } else {
                                                                    cc.setFixSortCode(id + "");
                                                                }
                                                                cc.setHasFixedProduct();
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                    // readLines is set only inside the customer, level and chain
                                    // loops, so lines are read only when at least one such entry
                                    // was iterated. Contracts with no targets contribute nothing.
                                    if (readLines) {
                                        JSONArray prodList = (JSONArray) cob.get("contractLines");
                                        if (prodList != null) {
                                            Iterator<JSONObject> iteratl = prodList.iterator();
                                            while (iteratl.hasNext()) {
                                                JSONObject line = iteratl.next();
                                                JSONObject prod = (JSONObject) line.get("product");
                                                if (prod != null) {
                                                    prodID = (String) prod.get("code");
                                                    Boolean optional = (Boolean) line.get("optItem"); //  single  ,multi
                                                    Boolean pouring = (Boolean) line.get("pouringdeal");
                                                    Boolean coctail = (Boolean) line.get("cocktaildeal");
                                                    Long kpi = (Long) line.get("kpi");
                                                    String custItemCode = (String) line.get("custItemCode");
                                                    Date enddate = Utils.parseJsonDateTime((String) line.get("enddate"));
                                                    if (prodID != null && tooted.get(prodID) != null) {
                                                        // JSON lines are keyed by the contract id, not by
                                                        // customer. Customers reach them through the ids
                                                        // held in their fix-sort code.
                                                        prods = (Vector) sm.fixedassortmentlines.get(id);
                                                        if (prods == null) {
                                                            prods = new Vector();
                                                        }
                                                        prods.addElement(prodID);
                                                        sm.fixedassortmentlines.put(id, prods);
                                                    }
                                                    boolean added = false;
                                                    if (custItemCode != null && custItemCode.trim().length() > 0) {
                                                        Toode tt = new Toode(prodID);
                                                        tt.ni = custItemCode.trim();
                                                        tt.justdate = enddate;
                                                        if (optional != null && optional) {
                                                            tt.bl = true;
                                                        }
                                                        if (pouring != null && pouring) {
                                                            tt.pd = true;
                                                        }
                                                        if (coctail != null && coctail) {
                                                            tt.cd = true;
                                                        }
                                                        if (kpi != null && kpi > 0) {
                                                            // kpi arrives as a Long. A value above
                                                            // Integer.MAX_VALUE makes parseInt throw, and the
                                                            // catch below then ends processing of the remaining
                                                            // contracts.
                                                            tt.seAm = Integer.parseInt("" + kpi);
                                                        }
                                                        Vector tootedLevel = (Vector) sm.fixedAssoLevelTooted.get(id);
                                                        if (tootedLevel == null) {
                                                            tootedLevel = new Vector();
                                                        }
                                                        tootedLevel.addElement(tt);
                                                        sm.fixedAssoLevelTooted.put(id, tootedLevel);
                                                        HashMap tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get("" + id);
                                                        if (tootedMarge == null) {
                                                            tootedMarge = new HashMap();
                                                        }
                                                        tootedMarge.put(prodID, custItemCode.trim());
                                                        // The note is the trimmed custItemCode, with "
                                                        // MULTI" appended for optional items. For example,
                                                        // custItemCode " A1 " with optItem true gives "A1
                                                        // MULTI".
                                                        if (optional != null && optional) {
                                                            tootedMarge.put(prodID, custItemCode.trim() + " MULTI");
                                                            added = true;
                                                        }
                                                        sm.fixedAssoMargeTooted.put("" + id, tootedMarge);
                                                    }
                                                    // muuda hashmapiks kus on maerkus 
                                                    if (!added && optional != null && optional) {
                                                        HashMap tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get("" + id);
                                                        if (tootedMarge == null) {
                                                            tootedMarge = new HashMap();
                                                        }
                                                        tootedMarge.put(prodID, "MULTI");
                                                        sm.fixedAssoMargeTooted.put("" + id, tootedMarge);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading contracts.json stops JSON processing here,
                    // including a missing file or an unexpected field type. The customer flagging
                    // below still runs.
                    e.printStackTrace();
                }
            }
            Customer cust;

            Iterator enumer = sm.getKliendid().values().iterator();
            Enumeration enu;
            while (enumer.hasNext()) {
                cust = (Customer) enumer.next();
                if (custs != null) {
                    if (custs.contains(cust.getID())) {
                        cust.setHasFixedProduct();
                    }
                }
                // groups is filled only by the text-file path. After the JSON path these group
                // checks match nothing, and flags come from custs and the customer records.
                if (!cust.hasFixedProducts()) {
                    String grupp = cust.getGroup();
                    if (grupp != null) {
                        enu = groups.elements();
                        while (enu.hasMoreElements()) {
                            String gre = (String) enu.nextElement();
                            // A group matches when it equals the customer's group or appears
                            // followed by "|". For example, group "G1" matches "G1|G2".
                            if (grupp.equals(gre)
                                    || grupp.indexOf(gre.trim() + "|") != -1) {
                                cust.setHasFixedProduct();
                            }
                        }
                    }
                    String type = cust.getType();
                    if (type != null) {
                        enu = groups.elements();
                        while (enu.hasMoreElements()) {
                            String gre = (String) enu.nextElement();
                            // Type also matches on a leading "|" or as a prefix. Type "A|B"
                            // matches groups "A" and "B", and through the prefix test "AB" also
                            // matches group "A".
                            if (type.equals(gre)
                                    || type.indexOf(gre.trim() + "|") != -1
                                    || type.indexOf("|" + gre.trim()) != -1
                                    || type.indexOf(gre.trim()) == 0) {
                                cust.setHasFixedProduct();
                            }
                        }
                    }
                    type = cust.getFixSortCode();
                    if (type != null) {
                        enu = groups.elements();
                        while (enu.hasMoreElements()) {
                            String gre = (String) enu.nextElement();
                            // Same matching rules as for type, applied to the contract ids
                            // collected in the fix-sort code.
                            if (type.equals(gre)
                                    || type.indexOf(gre.trim() + "|") != -1
                                    || type.indexOf("|" + gre.trim()) != -1
                                    || type.indexOf(gre.trim()) == 0) {
                                cust.setHasFixedProduct();
                            }
                        }
                    }
                }
                if (cust.hasFixedProducts()) {
                    String payer = cust.getPayer();
                    String cuID = (String) cust.getID();
                    // Entries are looked up under both the payer and the customer's own id in
                    // fixnewprods. Both are written into the customer's map.
                    if (sm.fixnewprods != null) {  // lisa defineeritud tooted koos TOP lisamisega
                        if (sm.fixnewprods.get(payer) != null) {
                            HashMap marked = (HashMap) sm.fixnewprods.get(payer);
                            Iterator itera = marked.keySet().iterator();

                            while (itera.hasNext()) {
                                String prodid = (String) itera.next();
                                // time must parse as a number of epoch milliseconds. Only entries
                                // whose time is still in the future count, and their note becomes
                                // "TOP", replacing any earlier note for that product.
                                if (Long.valueOf(((Toode) (marked.get(prodid))).time) > new Date().getTime()) {
                                    HashMap tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get(cust.getID());
                                    if (tootedMarge == null) {
                                        tootedMarge = new HashMap();
                                    }
                                    tootedMarge.put(prodid, "TOP");
                                    sm.fixedAssoMargeTooted.put(cust.getID(), tootedMarge);
                                }
                            }
                        }
                        if (sm.fixnewprods.get(cuID) != null) {
                            HashMap marked = (HashMap) sm.fixnewprods.get(cuID);
                            Iterator itera = marked.keySet().iterator();

                            while (itera.hasNext()) {
                                String prodid = (String) itera.next();
                                if (Long.valueOf(((Toode) (marked.get(prodid))).time) > new Date().getTime()) {
                                    HashMap tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get(cust.getID());
                                    if (tootedMarge == null) {
                                        tootedMarge = new HashMap();
                                    }
                                    tootedMarge.put(prodid, "TOP");
                                    sm.fixedAssoMargeTooted.put(cust.getID(), tootedMarge);
                                }
                            }
                        }
                    }
                }
            }
            // This is set only when loading finishes. A missing fixassort.txt goes to the
            // FileNotFoundException catch below, leaving no customer flagged and this flag
            // unchanged.
            sm.isFixedAssort = true;

        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Reads custcontacts.txt lines of id;person;since;job;phone;email;responsible id and attaches
     * each one to the matching customer. Without the file nothing changes and contactPerModeBo
     * keeps its value.
     */
    public void loadCustContacts(HashMap kliendid) throws IOException {
        File f = new File(sm.getDirIn() + "custcontacts.txt");
        if (f.exists()) {
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            for (;;) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                line = Utils.deCode(line);
                // StringTokenizer skips empty fields. "C1;;5" therefore puts 5 into the person
                // slot and shifts later fields left.
                StringTokenizer st = new StringTokenizer(line, ";");
                CustomerInfo inff = null;
                String id = null;
                if (st.hasMoreTokens()) {
                    id = st.nextToken();
                    inff = new CustomerInfo(id);
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaPerson(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    try {
                        // A non-numeric since value is dropped, but its token is still consumed,
                        // so later fields stay aligned.
                        inff.setVastutajaSynna(Long.parseLong(st.nextToken()));
                    } catch (Exception e) {
                    }
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaJob(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaPhone(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaEmail(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.vastutajaID = st.nextToken();
                }
                // Lines whose id has no customer in kliendid are read and then discarded.
                if (kliendid.get(id) != null) {
                    ((Customer) kliendid.get(id)).addExtraInfo(inff);
                }
            }
            is.close();
            br.close();
            sm.contactPerModeBo = true;
        }
    }

    /**
     * Fetches double routing at most once per calendar day, judged by the modification time of
     * drouting.json. File.lastModified gives 0 for a missing file. The passed service is used, or
     * a new one when it is null; a failure sets the missingcon status.
     */
    public void loadDoubleRouting(final ReportingService serv, boolean close) {
        File ff = new File(sm.tempdir + "drouting.json");
        boolean load = false;
        if (!Utils.isToday(ff.lastModified())) {
            load = true;
        }
        if (load) {
            try {
                ReportingService iserv;
                if (serv == null) {
                    iserv = sm.getNewServ();
                } else {
                    iserv = serv;
                }
                iserv.getDoubleRouting(sm, new NetworkUtils.Callback() {

                    @Override
                    public void onResult(Object result) {
                        // The callback only logs the result length, and it expects the result to
                        // be a String.
                        System.out.println("getDoubleRouting tulemus" + ((String) result).length());
                    }
                });
            } catch (Exception e) {
                sm.setStatus(R.string.missingcon);
                e.printStackTrace();
            }
        }

    }

    /**
     * Downloads quests unless quests.json was modified within the last two hours, as judged by
     * isSomeHoursAgo. A failure sets the missingcon status.
     */
    public void loadWebQuests(final ReportingService serv, boolean close) {
        File ff = new File(sm.tempdir + "quests.json");
        boolean load = true;
        // ff is never null here, so only the age test decides.
        if (ff != null && !Utils.isSomeHoursAgo(ff.lastModified(), 2)) {
            load = false;
        }
        if (load) {
            try {
                ReportingService iserv;
                if (serv == null) {
                    iserv = sm.getNewServ();
                } else {
                    iserv = serv;
                }
                iserv.getQuests(sm, new NetworkUtils.Callback() {

                    @Override
                    public void onResult(Object result) {
                        System.out.println("Quests tulemus" + ((String) result).length());
                    }
                });
            } catch (Exception e) {
                sm.setStatus(R.string.missingcon);
                e.printStackTrace();
            }
        }
    }

	/**
	 * Fetches contracts, strips fields from each contract, its levels, customers and product
	 * lines, then replaces contracts.json. A non-empty levelsIN keeps only FIXED contracts whose
	 * code or a level code is in it, unless readall is set. tooted, when non-null, is handed to
	 * loadFixedAssortment afterwards.
	 */
	public void loadContracts(ReportingService serv, boolean close, String type, HashSet levelsIN, boolean readall, HashMap tooted) {
		// tempfix.has is deleted on every call, whether or not contracts are downloaded.
		File f = new File(sm.getDirIn() + "tempfix.has");
		if (f.exists()) {
			f.delete();
		}
		File ff = new File(sm.tempdir + "contracts.json");
		boolean load = true;
		if (ff != null) {
			// Download only when Utils.isSomeHoursAgo accepts the cache file's modification time
			// with 12 as the hour argument; File.lastModified gives 0 for a file that does not
			// exist.
			if (!Utils.isSomeHoursAgo(ff.lastModified(), 12)) {
				load = false;
			}
		}
		if (load) {
			try {
				if (serv == null) {
					// Only a null service is replaced; a passed-in service is reused as is.
					serv = sm.getNewServ();
				}
				(serv).getContracts(null, type, sm, new NetworkUtils.Callback() {
					@Override
					public void onResult(Object result) {
						// A null result leaves contracts.json and the assortment untouched.
						org.json.simple.JSONArray contractList = (org.json.simple.JSONArray)result;
						File ff = new File(sm.tempdir + "contracts.json");
						if (contractList != null) {
							// Without a level filter every FIXED contract is kept, and customers
							// are stripped as well as levels and lines.
							if (levelsIN != null && levelsIN.size() > 0) {
								boolean levelOK = false;
								org.json.simple.JSONArray fina = new org.json.simple.JSONArray();
								Iterator<JSONObject> iterat = contractList.iterator();
								while (iterat.hasNext()) {
									JSONObject cob = iterat.next();
									String code = (String) cob.get("code");
									if (levelsIN != null) {
										if (levelsIN.contains(code)) {
											levelOK = true;
										}
									}
									String contractType = (String) cob.get("contractType");

									// Level entries are stripped even on contracts that are later
									// left out of the file.
									org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) cob.get("levels");
									if (levelList != null) {
										Iterator<JSONObject> iteratc = levelList.iterator();
										while (iteratc.hasNext()) {
											JSONObject levelJson = iteratc.next();
											if (levelJson.containsKey("company")) {
												levelJson.remove("company");
											}
											if (levelJson.containsKey("type")) {
												levelJson.remove("type");
											}
											if (levelJson.containsKey("created")) {
												levelJson.remove("created");
											}
											if (levelsIN != null) {
												if (levelsIN.contains((String)levelJson.get("code"))) {
													levelOK = true;
												}
											}
										}
									}
											
									// Non-FIXED contracts pass this filter without a level match,
									// and contracts with a null contractType are dropped in both
									// branches.
									if (contractType != null && contractType.equals("FIXED") && (levelOK || readall)) {
										if (cob.containsKey("company")) {
											cob.remove("company");
										}

										org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) cob.get("contractLines");
										if (prodList != null) {
											Iterator<JSONObject> iteratl = prodList.iterator();
											while (iteratl.hasNext()) {
												JSONObject line = iteratl.next();
												if (line.containsKey("created")) {
													line.remove("created");
												}
												if (line.containsKey("enddate")) {
													line.remove("enddate");
												}
												if (line.containsKey("id")) {
													line.remove("id");
												}

												JSONObject prod = (JSONObject) line.get("product");
												if (prod != null) {
													if (prod.containsKey("company")) {
														prod.remove("company");
													}
													if (prod.containsKey("created")) {
														prod.remove("created");
													}
													if (prod.containsKey("name")) {
														prod.remove("name");
													}
													if (prod.containsKey("unit")) {
														prod.remove("unit");
													}
													if (prod.containsKey("EAN")) {
														prod.remove("EAN");
													}

													if (prod.containsKey("stock")) {
														prod.remove("stock");
													}
													if (prod.containsKey("onPallet")) {
														prod.remove("onPallet");
													}
													if (prod.containsKey("inCases")) {
														prod.remove("inCases");
													}
													if (prod.containsKey("price")) {
														prod.remove("price");
													}
													if (prod.containsKey("modified")) {
														prod.remove("modified");
													}

													if (prod.containsKey("numberOfFiles")) {
														prod.remove("numberOfFiles");
													}
													if (prod.containsKey("statusDiscount")) {
														prod.remove("statusDiscount");
													}
													if (prod.containsKey("statusSellout")) {
														prod.remove("statusSellout");
													}
													if (prod.containsKey("statusNew")) {
														prod.remove("statusNew");
													}
													if (prod.containsKey("statusRequired")) {
														prod.remove("statusRequired");
													}
													if (prod.containsKey("blocked")) {
														prod.remove("blocked");
													}
													if (prod.containsKey("description")) {
														prod.remove("description");
													}
													if (prod.containsKey("diffColor")) {
														prod.remove("diffColor");
													}
													if (prod.containsKey("statusTOP")) {
														prod.remove("statusTOP");
													}
													if (prod.containsKey("sorting")) {
														prod.remove("sorting");
													}

												}

											}
											// A FIXED contract is added only when it has a
											// contractLines array, so one without lines never
											// reaches the file.
											fina.add(cob);
										}
									} else {
										if (contractType != null && !contractType.equals("FIXED")) {
											fina.add(cob);
										}
									}
								}
								// Written under a temporary name and then renamed over
								// contracts.json, so the old cache is not overwritten piece by
								// piece.
								Utils.saveToFile(sm.tempdir + "contractstemp.json", fina.toString(), "utf-8");

								File fa = new File(sm.tempdir + "contractstemp.json");
								fa.renameTo(new File(sm.tempdir + "contracts.json"));
								System.out.println("contracts esimene ");
								
								try {
									if (tooted != null) {
										// Runs only after contracts.json has been replaced, so it
										// sees the contracts just saved.
										loadFixedAssortment(null, tooted, null, false);
									}
								} catch (IOException e) {
									e.printStackTrace();
								}

							} else {
								org.json.simple.JSONArray fina = new org.json.simple.JSONArray();
								Iterator<JSONObject> iterat = contractList.iterator();
								while (iterat.hasNext()) {
									JSONObject cob = iterat.next();
									String s = (String) cob.get("code");
									String contractType = (String) cob.get("contractType");
									if (contractType != null && contractType.equals("FIXED")) {
										if (cob.containsKey("company")) {
											cob.remove("company");
										}
										if (cob.containsKey("created")) {
											cob.remove("created");
										}

										org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) cob.get("levels");
										if (levelList != null) {
											Iterator<JSONObject> iteratc = levelList.iterator();
											while (iteratc.hasNext()) {
												JSONObject levelJson = iteratc.next();
												if (levelJson.containsKey("company")) {
													levelJson.remove("company");
												}
												if (levelJson.containsKey("type")) {
													levelJson.remove("type");
												}
												if (levelJson.containsKey("created")) {
													levelJson.remove("created");
												}
											}
										}
										
										org.json.simple.JSONArray custList = (org.json.simple.JSONArray) cob.get("customers");
										if (custList != null) {
											Iterator<JSONObject> iteratl = custList.iterator();
											while (iteratl.hasNext()) {
												JSONObject line = iteratl.next();
												if (line.containsKey("street")) {
													line.remove("street");
												}
												if (line.containsKey("blocked")) {
													line.remove("blocked");
												}
												if (line.containsKey("country")) {
													line.remove("country");
												}
												if (line.containsKey("name")) {
													line.remove("name");
												}
												if (line.containsKey("city")) {
													line.remove("city");
												}
												if (line.containsKey("region")) {
													line.remove("region");
												}
												if (line.containsKey("created")) {
													line.remove("created");
												}
												if (line.containsKey("company")) {
													line.remove("company");
												}
												if (line.containsKey("modified")) {
													line.remove("modified");
												}
												if (line.containsKey("credit")) {
													line.remove("credit");
												}
												if (line.containsKey("person")) {
													line.remove("person");
												}
												if (line.containsKey("perphone")) {
													line.remove("perphone");
												}
											}
										}

										org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) cob.get("contractLines");
										if (prodList != null) {
											Iterator<JSONObject> iteratl = prodList.iterator();
											while (iteratl.hasNext()) {
												JSONObject line = iteratl.next();
												if (line.containsKey("created")) {
													line.remove("created");
												}
												if (line.containsKey("enddate")) {
													line.remove("enddate");
												}
												if (line.containsKey("id")) {
													line.remove("id");
												}

												JSONObject prod = (JSONObject) line.get("product");
												if (prod != null) {
													if (prod.containsKey("company")) {
														prod.remove("company");
													}
													if (prod.containsKey("created")) {
														prod.remove("created");
													}
													if (prod.containsKey("name")) {
														prod.remove("name");
													}
													if (prod.containsKey("unit")) {
														prod.remove("unit");
													}
													if (prod.containsKey("EAN")) {
														prod.remove("EAN");
													}
													if (prod.containsKey("stock")) {
														prod.remove("stock");
													}
													if (prod.containsKey("onPallet")) {
														prod.remove("onPallet");
													}
													if (prod.containsKey("inCases")) {
														prod.remove("inCases");
													}
													if (prod.containsKey("price")) {
														prod.remove("price");
													}
													if (prod.containsKey("modified")) {
														prod.remove("modified");
													}

													if (prod.containsKey("numberOfFiles")) {
														prod.remove("numberOfFiles");
													}
													if (prod.containsKey("statusDiscount")) {
														prod.remove("statusDiscount");
													}
													if (prod.containsKey("statusSellout")) {
														prod.remove("statusSellout");
													}
													if (prod.containsKey("statusRequired")) {
														prod.remove("statusRequired");
													}
													if (prod.containsKey("blocked")) {
														prod.remove("blocked");
													}
													if (prod.containsKey("statusNew")) {
														prod.remove("statusNew");
													}
													if (prod.containsKey("description")) {
														prod.remove("description");
													}
													if (prod.containsKey("diffColor")) {
														prod.remove("diffColor");
													}
													if (prod.containsKey("statusTOP")) {
														prod.remove("statusTOP");
													}
													if (prod.containsKey("sorting")) {
														prod.remove("sorting");
													}
												}
											}
											fina.add(cob);
										}
									} else {
										if (contractType != null && !contractType.equals("FIXED")) {
											org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) cob.get("levels");
											if (levelList != null) {
												Iterator<JSONObject> iteratc = levelList.iterator();
												while (iteratc.hasNext()) {
													JSONObject levelJson = iteratc.next();
													if (levelJson.containsKey("company")) {
														levelJson.remove("company");
													}
													if (levelJson.containsKey("type")) {
														levelJson.remove("type");
													}
													if (levelJson.containsKey("created")) {
														levelJson.remove("created");
													}
												}
											}
											
											org.json.simple.JSONArray custList = (org.json.simple.JSONArray) cob.get("customers");
											if (custList != null) {
												Iterator<JSONObject> iteratl = custList.iterator();
												while (iteratl.hasNext()) {
													JSONObject line = iteratl.next();
													if (line.containsKey("street")) {
														line.remove("street");
													}
													if (line.containsKey("blocked")) {
														line.remove("blocked");
													}
													if (line.containsKey("country")) {
														line.remove("country");
													}
													if (line.containsKey("name")) {
														line.remove("name");
													}
													if (line.containsKey("city")) {
														line.remove("city");
													}
													if (line.containsKey("region")) {
														line.remove("region");
													}
													if (line.containsKey("created")) {
														line.remove("created");
													}
													if (line.containsKey("company")) {
														line.remove("company");
													}
													if (line.containsKey("modified")) {
														line.remove("modified");
													}
													if (line.containsKey("credit")) {
														line.remove("credit");
													}
													if (line.containsKey("person")) {
														line.remove("person");
													}
													if (line.containsKey("perphone")) {
														line.remove("perphone");
													}
												}
											}
											
											org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) cob.get("contractLines");
											if (prodList != null) {
												Iterator<JSONObject> iteratl = prodList.iterator();
												while (iteratl.hasNext()) {
													JSONObject line = iteratl.next();
													if (line.containsKey("created")) {
														line.remove("created");
													}
													if (line.containsKey("enddate")) {
														line.remove("enddate");
													}
													if (line.containsKey("id")) {
														line.remove("id");
													}

													// Non-FIXED products keep name, unit, EAN, stock,
													// price and description; only the fields below are
													// dropped.
													JSONObject prod = (JSONObject) line.get("product");
													if (prod != null) {
														if (prod.containsKey("company")) {
															prod.remove("company");
														}
														if (prod.containsKey("created")) {
														prod.remove("created");}
														if (prod.containsKey("modified")) {
														prod.remove("modified");}

														if (prod.containsKey("statusDiscount")) {
															prod.remove("statusDiscount");
														}
														if (prod.containsKey("statusSellout")) {
															prod.remove("statusSellout");
														}
														if (prod.containsKey("statusRequired")) {
															prod.remove("statusRequired");
														}
														if (prod.containsKey("blocked")) {
														prod.remove("blocked");}
														if (prod.containsKey("statusNew")) {
														prod.remove("statusNew");}

														if (prod.containsKey("diffColor")) {
														prod.remove("diffColor");}
														if (prod.containsKey("statusTOP")) {
														prod.remove("statusTOP");}
														if (prod.containsKey("sorting")) {
														prod.remove("sorting");}
													}
													
												}
											}
											fina.add(cob);
										}
									}
								}
								Utils.saveToFile(sm.tempdir + "contractstemp.json", fina.toString(), "utf-8");

								File fa = new File(sm.tempdir + "contractstemp.json");
								fa.renameTo(new File(sm.tempdir + "contracts.json"));
								
								// In mixed loading a restart is offered instead of loading the
								// fixed assortment, and the flag is cleared so the offer is made
								// once.
								if (mixedLoading) {									
									sm.showRestart(true);
									mixedLoading = false;									
								} else {
									try {
										if (tooted != null) {
											loadFixedAssortment(null, tooted, null, false);
											System.out.println("contracts lugesime fixed sisse kohe peale laadimist");
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
									
								}
								System.out.println("contracts teine ");
								
							}
						}
					}
				});
			} catch (Exception e) {
				// Any exception from creating the service or starting the request ends up here and
				// only sets the missing-connection status.
				sm.setStatus(R.string.missingcon);
				e.printStackTrace();
			}
			
		}
		// Also reached when the download was skipped or failed, so the restart offer still
		// happens; clearing the flag keeps it from repeating.
		if (mixedLoading) {
			sm.showRestart(true);
			mixedLoading = false;
		}


	}


	/**
	 * Streams one object from reader to writer, dropping any member whose name is in excluded; the
	 * set applies at every nesting depth, so a name like "created" is removed from nested objects
	 * too. excluded must not be null.
	 */
	private static void copyObject(JsonReader reader, JsonWriter writer, Set<String> excluded) throws IOException {
		reader.beginObject();
		writer.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (excluded.contains(name)) {
				// skipValue consumes the whole value, nested objects and arrays included, so the
				// reader stays aligned with the next name.
				reader.skipValue();
			} else {
				writer.name(name);
				copyAny(reader, writer, excluded);
			}
		}

		// Reader and writer are closed in step, keeping the output nesting equal to the input.
		reader.endObject();
		writer.endObject();
	}

	/**
	 * Copies an array element by element, applying the same exclusions inside any objects it
	 * holds.
	 */
	private static void copyArray(JsonReader reader, JsonWriter writer, Set<String> excluded) throws IOException {
		reader.beginArray();
		writer.beginArray();

		while (reader.hasNext()) {
			JsonToken token = reader.peek();
			if (token == JsonToken.BEGIN_OBJECT) {
				copyObject(reader, writer, excluded);
			} else {
				copyAny(reader, writer, excluded);
			}
		}

		reader.endArray();
		writer.endArray();
	}

	/**
	 * Copies a single value of any kind; the reader must be positioned at the start of a value.
	 */
	private static void copyAny(JsonReader reader, JsonWriter writer, Set<String> excluded) throws IOException {
		JsonToken token = reader.peek();

		switch (token) {
		case BEGIN_OBJECT:
			copyObject(reader, writer, excluded);
			break;
		case BEGIN_ARRAY:
			copyArray(reader, writer, excluded);
			break;
		case STRING:
			writer.value(reader.nextString());
			break;
		case NUMBER:
			// numbers are forwarded in their textual form
			writer.value(reader.nextString());
			break;
		case BOOLEAN:
			writer.value(reader.nextBoolean());
			break;
		case NULL:
			// The null has to be consumed from the reader before it is written, or the reader
			// would not advance.
			reader.nextNull();
			writer.nullValue();
			break;
		case END_OBJECT:
		case END_ARRAY:
		case NAME:
		case END_DOCUMENT:
		default:
			// other tokens are skipped
			reader.skipValue();
		}
	}

    /**
     * Streams contracts from the service into contracts.json and drops the listed keys from nested
     * arrays. When levelsIN is non-empty, it also drops FIXED contracts whose code is not in
     * levelsIN.
     */
    public void loadContractsDirect(ReportingService serv, boolean close, String type, HashSet levelsIN, boolean readall, HashMap tooted) {
        // The tempfix.has marker is removed on every call, even when the download is then skipped.
        File f =new File(sm.getDirIn()+"tempfix.has");
        if( f.exists())f.delete();

        File ff = new File(sm.tempdir+"contracts.json");
        boolean load = true;
        if (ff != null) {
            // The download is skipped when Utils.isSomeHoursAgo reports that contracts.json is not
            // yet 12 hours old. A missing file reports lastModified 0, and that value is what the
            // check receives.
            if(!Utils.isSomeHoursAgo(ff.lastModified(), 12)) {
                load = false;
            }
        };

        if (load){
        try {
            if (serv == null) {
                serv = sm.getNewServ();
            }
            System.out.println();

            InputStream stream = serv.getContractsDirectStream (null, type);
            // Create an InputStreamReader and JsonReader for the stream
            InputStreamReader inputStreamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            JsonReader reader = new JsonReader(inputStreamReader);
            Gson gson = new Gson();
            // Write the filtered contracts to a temporary file
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(sm.tempdir+"contractstemp.json"), StandardCharsets.UTF_8));

            reader.beginArray();
            writer.beginArray();
            if (stream != null) {
                // A null or empty levelsIN takes the unfiltered branch below.
                if (levelsIN!=null && levelsIN.size()>0) {
                // Process the input stream and write the output stream
                while (reader.hasNext()){
                    Long id, starts, ends, startShow, priceDate;
                    String name, descc, cname,  contractType;
                    String code = null;
                    Set<String> excluded;
                    boolean levelOK = false;
                    StringWriter levelsBuffer;
                    StringWriter typesBuffer;
                    StringWriter chainsBuffer;
                    JsonWriter chainsWriter;
                    StringWriter linesBuffer;
                    StringWriter customersBuffer;
                    JsonWriter levelsWriter;
                    JsonWriter customersWriter;
                    JsonWriter linesWriter;
                    JsonWriter typessWriter;
                    StringWriter filesBuffer;
                    JsonWriter filesWriter;
                    StringWriter managersBuffer;
                    JsonWriter managersWriter;
                    boolean  hasLevels;
                    boolean hasCustomers;
                    boolean hasLines;
                    boolean hasTypes;
                    boolean hasChains;
                    boolean  hasFiles;
                    boolean hasManagers;
                    reader.beginObject();
                    id = null;
                    starts = null;
                    ends = null;
                    startShow = null;
                    priceDate = null;
                    cname = null;
                    descc = null;
                    contractType = null;
                    levelsBuffer = new StringWriter();
                    typesBuffer = new StringWriter();
                    typessWriter = new JsonWriter(typesBuffer);
                    chainsBuffer = new StringWriter();
                    chainsWriter = new JsonWriter(chainsBuffer);
                    linesBuffer = new StringWriter();
                    customersBuffer = new StringWriter();
                    levelsWriter = new JsonWriter(levelsBuffer);
                    customersWriter = new JsonWriter(customersBuffer);
                    linesWriter = new JsonWriter(linesBuffer);
                    filesBuffer = new StringWriter();
                    filesWriter = new JsonWriter(filesBuffer);
                    managersBuffer = new StringWriter();
                    managersWriter = new JsonWriter(managersBuffer);
                    hasLevels = false;
                    hasCustomers = false;
                    hasLines = false;
                    hasTypes = false;
                    hasChains = false;
                    hasFiles = false;
                    hasManagers = false;

                        // Nested arrays go into per-contract buffers because the keep-or-drop
                        // decision is made only after the whole object is read. "code" and
                        // "contractType" may come after the arrays.
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            switch (name) {
                                case "id":
                                    // nextLong throws on a JSON null or a non-numeric string. That
                                    // ends the whole load in the catch below, and contracts.json
                                    // is left as it was.
                                    id = reader.nextLong();
                                    break;
                                case "starts":
                                    starts = reader.nextLong();
                                    break;
                                case "ends":
                                    ends = reader.nextLong();
                                    break;
                                case "startShow":
                                    startShow = reader.nextLong();
                                    break;
                                case "priceDate":
                                    priceDate = reader.nextLong();
                                    break;
                                case "code":
                                    code = reader.nextString();
                                    break;
                                case "name":
                                    cname = reader.nextString();
                                    break;
                                case "description":
                                    descc = reader.nextString();
                                    break;
                                case "contractType":
                                    contractType = reader.nextString();
                                    break;
                                case "levels":
                                    // Process nested array 'levels' and filter out "company", "created", "modified" and "type" fields
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasLevels=true;

                                    copyArray(reader, levelsWriter, excluded);
                                    break;
                                case "customers":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "region", "street","blocked","country","name","city",  "zipcode","peremail", "payer", "paymterm"));
                                    hasCustomers=true;

                                    copyArray(reader, customersWriter, excluded);
                                    break;
                                case "contractLines":
                                    // In this branch contract lines always lose unit, EAN, price
                                    // and the other listed keys, whatever the contract type.
                                    excluded = new HashSet<>(Arrays.asList("id", "created", "enddate", "modified", "company", "unit","EAN", "stock", "onPallet","inCases", "price", "numberOfFiles", "statusDiscount", "statusSellout", "statusNew", "statusRequired", "sorting",  "statusTOP", "diffColor"));
                                    hasLines=true;
                                    copyArray(reader, linesWriter, excluded);
                                    break;
                                case "types":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasTypes=true;

                                    copyArray(reader, typessWriter, excluded);
                                    break;
                                case "files":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "module","itemId"));
                                    hasFiles=true;

                                    copyArray(reader, filesWriter, excluded);
                                    break;
                                case "managers":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasManagers=true;

                                    copyArray(reader, managersWriter, excluded);
                                    break;
                                case "chains":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasChains = true;
                                    copyArray(reader, chainsWriter, excluded);
                                    break;
                                default:
                                    // Top-level fields not named above are dropped from the cached
                                    // file.
                                    reader.skipValue();
                                    break;
                            }
                        }


                    reader.endObject();


                        // A contract is kept when its code is in levelsIN, or when its type is
                        // anything other than "FIXED", including a missing type. So only FIXED
                        // contracts are filtered by level.
                        if (levelsIN!=null && (code!=null && levelsIN.contains(code))) levelOK =true;
                        if( "FIXED".equals(contractType) ==false) levelOK =true;
                    if (levelOK){

                        // Write the contract properties
                        writer.beginObject();
                        // Each scalar is written only if it was read, so an absent field stays
                        // absent in the cache instead of becoming null.
                        if (id != null) {
                            writer.name("id").value(id);
                        }

                        if (starts != null) {
                            writer.name("starts").value(starts);
                        }

                        if (ends != null) {
                            writer.name("ends").value(ends);
                        }

                        if (startShow != null) {
                            writer.name("startShow").value(startShow);
                        }

                        if (priceDate != null) {
                            writer.name("priceDate").value(priceDate);
                        }

                        if (code != null) {
                            writer.name("code").value(code);
                        }

                        if (cname != null) {
                            writer.name("name").value(cname);
                        }

                        if (descc != null) {
                            writer.name("description").value(descc);
                        }

                        if (contractType != null) {
                            writer.name("contractType").value(contractType);
                        }


                        // Write the nested arrays
                        if (hasLevels) {
                            // The buffer is parsed back and written as a tree, so the array is
                            // inserted as a JSON value and not as an escaped string.
                            writer.name("levels");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(levelsBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }

                        if (hasCustomers) {
                            writer.name("customers");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(customersBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }
                        if (hasManagers) {
                            writer.name("managers");
                            JsonParser parser = new JsonParser();
                            JsonElement manaElement = parser.parse(managersBuffer.toString());
                            gson.toJson(manaElement, writer);
                        }
                        if (hasLines) {
                            writer.name("contractLines");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(linesBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }

                        if (hasFiles) {
                            writer.name("files");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(filesBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }

                        if (hasChains) {
                            writer.name("chains");
                            JsonParser parser = new JsonParser();
                            JsonElement typesElement = parser.parse(chainsBuffer.toString());
                            gson.toJson(typesElement, writer);
                        }

                        if (hasTypes) {
                            writer.name("types");
                            JsonParser parser = new JsonParser();
                            JsonElement typesElement = parser.parse(typesBuffer.toString());
                            gson.toJson(typesElement, writer);
                        }

                        writer.endObject();
                    }
                }


                reader.endArray();
                writer.endArray();
                 reader.close();
                writer.close();
                    File fa = new File(sm.tempdir+"contractstemp.json");
                    // Output goes to contractstemp.json and is renamed only after both arrays are
                    // closed. A failure midway therefore leaves the previous contracts.json in
                    // place. The renameTo result is not checked.
                    fa.renameTo(new File(sm.tempdir + "contracts.json"));
                System.out.println("contracts esimene ");
            } else {
                    // No level filter: keep all contracts
                    while (reader.hasNext()) {
                        reader.beginObject();
                        String name, descc, cname, contractType;
                        Long id, starts, ends, startShow, priceDate;
                        id = null;
                        starts = null;
                        ends = null;
                        startShow = null;
                        priceDate = null;
                        String code = null;
                        cname = null;
                        descc = null;
                        contractType = null;
                        StringWriter levelsBuffer = new StringWriter();
                        StringWriter linesBuffer = new StringWriter();
                        StringWriter customersBuffer = new StringWriter();
                        JsonWriter levelsWriter = new JsonWriter(levelsBuffer);
                        StringWriter typesBuffer = new StringWriter();
                        JsonWriter typessWriter = new JsonWriter(typesBuffer);
                        JsonWriter customersWriter = new JsonWriter(customersBuffer);
                        StringWriter managersBuffer = new StringWriter();
                        JsonWriter managersWriter = new JsonWriter(managersBuffer);
                        JsonWriter linesWriter = new JsonWriter(linesBuffer);
                        StringWriter chainsBuffer = new StringWriter();
                        JsonWriter chainsWriter = new JsonWriter(chainsBuffer);
                        StringWriter filesBuffer = new StringWriter();
                        JsonWriter filesWriter = new JsonWriter(filesBuffer);
                        boolean hasLevels = false;
                        boolean hasTypes = false;
                        boolean hasCustomers = false;
                        boolean hasLines = false;
                        boolean hasChains = false;
                        boolean hasFiles = false;
                        boolean hasManagers = false;

                        Set<String> excluded;

                        while (reader.hasNext()) {
                            name = reader.nextName();
                            switch (name) {
                                case "id":
                                    id = reader.nextLong();
                                    break;
                                case "starts":
                                    starts = reader.nextLong();
                                    break;
                                case "ends":
                                    ends = reader.nextLong();
                                    break;
                                case "startShow":
                                    startShow = reader.nextLong();
                                    break;
                                case "priceDate":
                                    priceDate = reader.nextLong();
                                    break;
                                case "code":
                                    code = reader.nextString();
                                    break;
                                case "name":
                                    cname = reader.nextString();
                                    break;
                                case "description":
                                    descc = reader.nextString();
                                    break;
                                case "contractType":
                                    contractType = reader.nextString();
                                    break;
                                case "levels":
                                    // Process nested array 'levels' and filter out "company", "created", "modified" and "type" fields
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasLevels = true;

                                    copyArray(reader, levelsWriter, excluded);
                                    break;
                                case "customers":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "region", "street", "blocked", "country", "name", "city", "zipcode", "peremail", "payer", "paymterm"));
                                    hasCustomers = true;

                                    copyArray(reader, customersWriter, excluded);
                                    break;
                                case "contractLines":
                                    excluded = new HashSet<>(Arrays.asList("id", "created", "enddate", "modified", "company", "unit", "EAN", "stock", "onPallet", "inCases", "price", "numberOfFiles", "statusDiscount", "statusSellout", "statusNew", "statusRequired", "sorting", "statusTOP", "diffColor"));
                                    // The wider list keeps unit, EAN, onPallet, inCases, price and
                                    // numberOfFiles for non-FIXED contracts. It applies only when
                                    // "contractType" came before "contractLines" in the object; if
                                    // the type arrives later, contractType is still null here and
                                    // the narrow list is used.
                                    if (contractType != null && !contractType.equals("FIXED")) {
                                        excluded = new HashSet<>(Arrays.asList("id", "created", "enddate", "modified", "company", "stock", "statusDiscount", "statusSellout", "statusNew", "statusRequired", "sorting", "statusTOP", "diffColor"));

                                    }
                                    hasLines = true;

                                    copyArray(reader, linesWriter, excluded);
                                    break;
                                case "types":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasTypes = true;

                                    copyArray(reader, typessWriter, excluded);
                                    break;
                                case "files":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "module", "itemId"));
                                    hasFiles = true;

                                    copyArray(reader, filesWriter, excluded);
                                    break;
                                case "managers":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasManagers = true;

                                    copyArray(reader, managersWriter, excluded);
                                    break;
                                case "chains":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasChains = true;
                                    copyArray(reader, chainsWriter, excluded);
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }

                        reader.endObject();

                        // Write the contract properties
                        writer.beginObject();
                        if (id != null) {
                            writer.name("id").value(id);
                        }

                        if (starts != null) {
                            writer.name("starts").value(starts);
                        }

                        if (ends != null) {
                            writer.name("ends").value(ends);
                        }

                        if (startShow != null) {
                            writer.name("startShow").value(startShow);
                        }

                        if (priceDate != null) {
                            writer.name("priceDate").value(priceDate);
                        }

                        if (code != null) {
                            writer.name("code").value(code);
                        }

                        if (cname != null) {
                            writer.name("name").value(cname);
                        }

                        if (descc != null) {
                            writer.name("description").value(descc);
                        }

                        if (contractType != null) {
                            writer.name("contractType").value(contractType);
                        }


                        // Write the nested arrays
                        if (hasLevels) {
                            writer.name("levels");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(levelsBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }



                        // Here the nested arrays come out in a different order than in the
                        // filtered branch, so readers must look them up by name.
                        if (hasTypes) {
                            writer.name("types");
                            JsonParser parser = new JsonParser();
                            JsonElement typesElement = parser.parse(typesBuffer.toString());
                            gson.toJson(typesElement, writer);
                        }

                        if (hasChains) {
                            writer.name("chains");
                            JsonParser parser = new JsonParser();
                            JsonElement typesElement = parser.parse(chainsBuffer.toString());
                            gson.toJson(typesElement, writer);
                        }

                        if (hasManagers) {
                            writer.name("managers");
                            JsonParser parser = new JsonParser();
                            JsonElement manaElement = parser.parse(managersBuffer.toString());
                            gson.toJson(manaElement, writer);
                        }

                        if (hasFiles) {
                            writer.name("files");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(filesBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }


                        if (hasCustomers) {
                            writer.name("customers");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(customersBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }
                        if (hasLines) {
                            writer.name("contractLines");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(linesBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }

                        writer.endObject();

                    }



                reader.endArray();
                writer.endArray();
                reader.close();
                    writer.close();
                    File fa = new File(sm.tempdir+"contractstemp.json");
                    fa.renameTo(new File(sm.tempdir + "contracts.json"));
                    System.out.println("contracts teine ");
                }
            }
        } catch (Exception e) {
            // Any parse, I/O or service error lands here. The status shows the missing-connection
            // message and no rename happens.
            sm.setStatus(R.string.missingcon);
            e.printStackTrace();
            }
        }

            // This runs whether the download was done, skipped or failed. mixedLoading is a
            // one-shot flag, cleared after the restart prompt.
            if( mixedLoading){
                sm.showRestart(true);
                mixedLoading=false;
            }

    }


    /**
     * Requests product descriptions only when Utils.isToday says proddesc.json was not modified
     * today. A missing file reports lastModified 0.
     */
    public void loadProdDesc(ReportingService serv, boolean close, String type) {

        try {

            File ff =new File(sm.tempdir+"proddesc.json");
            boolean load = false;
            if(!Utils.isToday(ff.lastModified())){
                load =true;
            }

            if (load) {
                if (serv == null) {
                    serv = sm.getNewServ();
                }
                serv.getProdDesc(sm, new NetworkUtils.Callback() {
                    @Override
                    public void onResult(Object result) {
                        // The result is cast to String and only its length is logged, so a null or
                        // non-string result throws inside the callback.
                        String status = (String) result;
                        System.out.println("Proddesc tulemus"+ status.length());
                    }
                });
            }
        } catch (Exception e) {

            sm.setStatus(R.string.missingcon);
            e.printStackTrace();
        }

    }

    /**
     * Fetches manager data at most once per day and copies name, language, phone, email and
     * profile into preferences. The callback ignores its result argument and reads manadata.json
     * from tempdir.
     */
    public void checkManagerInfo(ReportingService serv, boolean close){

        File asi = new  File(sm.tempdir  + "manadata.json");

        boolean go = true;

        if( asi!=null){
            // Skipped when Utils.isSameDay matches the modification time of manadata.json.
            if( Utils.isSameDay( asi.lastModified(   ))) go =false;
            }
            if( go   ) {
                try {
                    if (serv == null) {
                        serv = sm.getNewServ();
                    }

                    // The stored consoleuser may be null if never set; it is passed through as is.
                    serv.getManager(   sm,  new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            try {

                                JSONParser jp = new JSONParser();
                                JSONObject manager = (JSONObject) jp.parse(new FileReader(sm.tempdir + "manadata.json"));


                                String name = (String) manager.get("name");
                                String lang = "ENG";

                                try {
                                    // A missing key sets lang to null; "ENG" remains only when the
                                    // value is not a string.
                                    lang = (String) manager.get("language");
                                }catch (Exception e){
                                }


                                // Compared with the stored name, which stays unchanged until
                                // editor.apply() below, so the change message still fires even
                                // though the new name is already put.
                                if (name != null && !name.equals(sm.sharedPrefs.getString("consolename", null))) {
                                    sm.setStatus("Changed ManagerName : " + name);
                                }

                                SharedPreferences.Editor editor = sm.sharedPrefs.edit();
                                editor.putBoolean("mixedmode", true);
                                editor.putString("consolename", name);
                                editor.putString("consolelang", lang);

                                // The service preferences get only mixedmode, name and language,
                                // and they are applied at once. Phone, email and profile go to
                                // sharedPrefs alone.
                                SharedPreferences.Editor editor21 = sm.sharedPrefsService.edit();
                                editor21.putBoolean("mixedmode", true);
                                editor21.putString("consolename", name);
                                editor21.putString("consolelang", lang);
                                editor21.apply();



                                // Each optional field has its own try, so a value of the wrong
                                // type skips that field without stopping the rest.
                                try {
                                    String number = (String) manager.get("phone");
                                    editor.putString("consolephone", number);
                                } catch (Exception e) {
                                }


                                try {
                                    String mailaddr = (String) manager.get("email");
                                    editor.putString("consolemail", mailaddr);
                                } catch (Exception e) {
                                }


                                try {
                                    String profile = (String) manager.get("profile");
                                    editor.putString("consoleprofile", profile);

                                    // A null profile throws here after consoleprofile has been
                                    // stored as null. The mode flags are only ever set to true in
                                    // this method, never cleared.
                                    if (profile.equals("Driver")) {
                                        sm.TRANSA_MODE = true;
                                    } else if (profile.equals("Merchandiser")) {
                                        sm.MERC_MODE = true;
                                    } else if (profile.equals("Maintenance")) {
                                        sm.TASKER_MODE = true;
                                    }
                                } catch (Exception e) {
                                }


                                // Everything put on editor, including name and language, becomes
                                // visible in sharedPrefs only from here.
                                editor.apply();
                                // Rewriting the file stores json-simple's form of the parsed
                                // object and refreshes the modification time that the same-day
                                // check reads.
                                Utils.saveToFile(sm.tempdir + "manadata.json", manager.toString());


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, sm.sharedPrefs.getString("consoleuser", null), "manadata.json", false);

                } catch (Exception e) {

                    // Reached when creating the service or starting the request throws; errors
                    // inside the callback are only printed.
                    sm.setStatus(R.string.missingcon);
                    e.printStackTrace();
                }
            }

    }

    /**
     * Requests the server's missing-photo list at most once per 10 hours unless force is set, and
     * uploads the missing files when the result arrives. A null serv uses a new service from sm.
     */
    public void loadMissingFileList(final ReportingService serv, final boolean close, boolean force) {
        try {
            File ff = new File(this.sm.tempdir + "missingfilescheck.json");
            long dm = 0L;
            if (ff != null) {
                dm = ff.lastModified();
            }
            // Check again at most every 10 hours unless forced
            Calendar now = Calendar.getInstance();
            now.add(Calendar.HOUR, -10);
            // lastModified returns 0 for a missing file, so the first run always checks.
            if (dm == 0 || dm < now.getTimeInMillis() || force) {
                if (serv == null) {
                    this.sm.getNewServ().getMissingPhotos(this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            Loader.this.sm.uploadMissingFiles();
                        }
                    });
                } else {
                    serv.getMissingPhotos(this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            Loader.this.sm.uploadMissingFiles();
                        }
                    });
                }

                // Only this file's modification time matters. Its "check" content is never read.
                // It is rewritten as soon as the request is issued, not in the callback, so the
                // 10-hour window restarts before any result arrives. An exception from the request
                // skips this and keeps the old timestamp.
                File f = new File(this.sm.tempdir + "missingfilescheck.json");
                if (f.exists()) {
                    f.delete();
                }
                Utils.saveToFile(this.sm.tempdir + "missingfilescheck.json", "check", "utf-8");
            }
        } catch (Exception e) {
            // Any failure while starting the request is shown as the missing-connection status.
            this.sm.setStatus(R.string.missingcon);
            e.printStackTrace();
        }
    }

    /**
     * Fills custSortingArray with customer codes in route order for today's weekday and cycleWeek,
     * from a same-day cache or from the server.
     */
    public void loadRoutingSequence(ReportingService serv, boolean close, boolean loadx) {
        File ff = new File(this.sm.tempdir + "droutingseq.obj");
        boolean load = true;
        // The cached sequence is reused only when the file was written today. loadx forces a
        // server request anyway.
        if (ff.exists() && Utils.isToday(ff.lastModified())) {
            load = false;
        }
        if (load || loadx) {
            try {
                if (serv == null) {
                    this.sm.getNewServ().getRouteSequence(Utils.getDayFromDateEng3(new Date()), String.valueOf(this.sm.cycleWeek), this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            JSONObject custlist = (JSONObject) result;
                            if (custlist != null) {
                                // Each result replaces the list. A parse failure leaves it empty,
                                // and the empty list is still cached below.
                                Loader.this.sm.custSortingArray = new ArrayList();
                                try {
                                    // Turns the JSON text of custCodesSorted into codes. For
                                    // ["A1","B2"], dropping the first character, blanking the
                                    // quotes and the closing bracket, trimming and splitting on
                                    // commas gives "A1 " and " B2". The spaces inside each element
                                    // are kept.
                                    Loader.this.sm.custSortingArray.addAll(Arrays.asList(String.valueOf(custlist.get("custCodesSorted")).substring(1).replaceAll("\"", " ").replace(']', ' ').trim().split(",")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A null result deletes the cache, but the empty list is saved
                                // again below. The file then carries today's date, and the empty
                                // list is reused for the rest of the day unless loadx is set.
                                File f = new File(Loader.this.sm.tempdir + "droutingseq.obj");
                                if (f.exists()) {
                                    f.delete();
                                }
                                Loader.this.sm.custSortingArray = new ArrayList();
                            }
                            try {
                                Utils.saveObject(Loader.this.sm.custSortingArray, Loader.this.sm.tempdir + "droutingseq.obj");
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    });
                } else {
                    serv.getRouteSequence(Utils.getDayFromDateEng3(new Date()), String.valueOf(this.sm.cycleWeek), this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            JSONObject custlist = (JSONObject) result;
                            if (custlist != null) {
                                Loader.this.sm.custSortingArray = new ArrayList();
                                try {
                                    Loader.this.sm.custSortingArray.addAll(Arrays.asList(String.valueOf(custlist.get("custCodesSorted")).substring(1).replaceAll("\"", " ").replace(']', ' ').trim().split(",")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                File f = new File(Loader.this.sm.tempdir + "droutingseq.obj");
                                if (f.exists()) {
                                    f.delete();
                                }
                                Loader.this.sm.custSortingArray = new ArrayList();
                            }
                            try {
                                Utils.saveObject(Loader.this.sm.custSortingArray, Loader.this.sm.tempdir + "droutingseq.obj");
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                this.sm.setStatus(R.string.missingcon);
                e.printStackTrace();
            }
        } else {
            try {
                // A failed read keeps whatever custSortingArray held before.
                this.sm.custSortingArray = (ArrayList) Utils.readObject(this.sm.tempdir + "droutingseq.obj");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Requests route calendars unless routecals.json was modified on the same day. This method
     * never writes that file itself. The callback only logs the result length.
     */
    public void loadRouteCals(final ReportingService serv, boolean close) {
        File asi = new File(this.sm.tempdir + "routecals.json");
        boolean go = true;
        if (asi != null && Utils.isSameDay(asi.lastModified())) {
            go = false;
        }
        if (go) {
            try {
                if (serv == null) {
                    this.sm.getNewServ().getRouteCals(this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            System.out.println("getRouteCals tulemus" + ((String) result).length());
                        }
                    });
                } else {
                    serv.getRouteCals(this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            System.out.println("getRouteCals tulemus" + ((String) result).length());
                        }
                    });
                }
            } catch (Exception e) {
                this.sm.setStatus(R.string.missingcon);
                e.printStackTrace();
            }
        }
    }

    /**
     * The delivery documents (rest/shipit/list) onto the customers of their pod codes, as the
     * cargo route screens (TransaDialog, TransaView) read them: the document's id is the
     * customer's number, its cargo route the group, and its lines, with the line ids as partner
     * codes, the customer's lines.
     */
    public void loadShipitDocs(final ReportingService serv) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final org.json.JSONArray docs = serv.getDocumentsShipitNew(0);
                    sm.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                for (int i = 0; i < docs.length(); i++) {
                                    org.json.JSONObject doc = docs.getJSONObject(i);
                                    Customer cust = (Customer) sm.kliendid.get(doc.getJSONObject("pod").getString("code"));
                                    if (cust == null)
                                        continue;
                                    cust.setNumber(doc.getInt("id"));
                                    cust.setGroup(doc.getJSONObject("cargoRoute").getString("code"));
                                    cust.getProducts(sm).clear();
                                    org.json.JSONArray lines = doc.getJSONArray("lines");
                                    for (int j = 0; j < lines.length(); j++) {
                                        org.json.JSONObject line = lines.getJSONObject(j);
                                        cust.addProduct(line.getJSONObject("pack").getString("code"), line.getDouble("amount"), 0, 0, null, 0, 0, 0, "", 0, "" + line.getLong("id"), 0, null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    executor.shutdown();
                }
            }
        });
    }

    /**
     * Rows are "id;infotype;presentIn;content" in sm.encoding. Only rows whose id matches cust are
     * added.
     */
    public void loadCustDATA(Customer cust, String dir) throws IOException {
        File f = new File(dir + "custdata.txt");
        if (f.exists()) {
            InputStream is = new FileInputStream(f);
            BufferedReader in = new BufferedReader(new InputStreamReader(is, this.sm.encoding));
            while (true) {
                // The loop ends only when deCode passes the end-of-file null through unchanged.
                String line = Utils.deCode(in.readLine());
                if (line != null) {
                    String[] tokens = line.split(";");
                    String id = tokens[0];
                    // tokens[1] is required. tokens[2] and tokens[3] are optional and a short row
                    // just leaves them unset. split drops trailing empty strings, so "id;type;;"
                    // has only two tokens.
                    CustomerData inff = new CustomerData(tokens[1]);
                    try {
                        inff.setPresentIn(tokens[2]);
                        inff.setContent(tokens[3]);
                    } catch (Exception e) {
                    }
                    // The whole file is scanned. Every row with this id adds its own entry.
                    if (cust.getID().equals(id)) {
                        cust.addDataInfo(inff);
                    }
                } else {
                    is.close();
                    in.close();
                    return;
                }
            }
        }
    }

    /**
     * kliendid maps customer id to Customer. payervec maps a payer id to a Vector of customer ids.
     * A row goes to the matching customer first, otherwise to every customer under that payer id.
     */
    public void loadCustDATA(HashMap kliendid, HashMap payervec) {
        File f = new File(this.sm.getDirIn() + "custdata.txt");
        boolean exists = f.exists();
        try {
            if (exists) {
                InputStream is = new FileInputStream(f);
                BufferedReader in = new BufferedReader(new InputStreamReader(is, this.sm.encoding));
                while (true) {
                    String line = Utils.deCode(in.readLine());
                    if (line == null) {
                        break;
                    }
                    String[] tokens = line.split(";");
                    CustomerData inff = null;
                    String id = tokens[0];
                    try {
                        inff = new CustomerData(tokens[1]);
                        try {
                            if (inff.getInfotype().equals("contractinfo")) {
                                // Set on any contractinfo row, even one whose id matches no
                                // customer.
                                this.sm.hasContractOverdueInfo = true;
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e2) {
                    }
                    try {
                        inff.setPresentIn(tokens[2]);
                    } catch (Exception e3) {
                    }
                    // tokens[3] is required here. A row with fewer than four fields throws, and
                    // the outer catch then stops reading the rest of the file.
                    inff.setContent(tokens[3]);
                    Customer cc = (Customer) kliendid.get(id);
                    if (cc != null) {
                        cc.addDataInfo(inff);
                        if (inff.getInfotype().equals("contractinfo")) {
                            if (this.sm.contractOverdueInfo == null) {
                                this.sm.contractOverdueInfo = new TreeMap();
                            }
                            // Keyed by customer name, so the TreeMap is ordered by name. Two
                            // customers with the same name keep only the last row.
                            this.sm.contractOverdueInfo.put(cc.getName(), inff);
                        }
                    } else if (payervec.get(id) != null) {
                        Vector vv = (Vector) payervec.get(id);
                        for (int u = 0; u < vv.size(); u++) {
                            Customer ss = (Customer) kliendid.get(vv.elementAt(u));
                            ss.addDataInfo(inff);
                        }
                    }
                }
                is.close();
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rows hold a customer id followed by positional profile fields in the fixed setter order
     * below. The last field is a contact date in milliseconds. The file is read with the platform
     * default charset.
     */
    public void loadCustExtraInfo(HashMap kliendid) throws IOException {
        File f = new File(this.sm.getDirIn() + "clientinfo.txt");
        if (f.exists()) {
            Date dd = new Date();
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                CustomerInfo inff = null;
                String id = null;
                if (st.hasMoreTokens()) {
                    id = st.nextToken();
                    // StringTokenizer skips empty fields, so a row like "id;;x" puts "x" into the
                    // second setter. Every field before the last one used must be non-empty, or
                    // the later values shift into the wrong setters.
                    inff = new CustomerInfo(id);
                }
                if (st.hasMoreTokens()) {
                    inff.setPeatatus(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setGeograafia(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setLahtiolek(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setKaupluseLiik(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setHooajalisus(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setKliendiProfiil(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setMyygiregioon(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setOtsustusvoime(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setSelve(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setTeenindus(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setKylm(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setGrill(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setMyykPerioodis(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setKylastusPaev(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setHelistPaev(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setInventar(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setHelistAlg(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setHelistLopp(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaPerson(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaJob(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaPhone(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaEmail(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    // A non-numeric value throws NumberFormatException out of this method, and the
                    // remaining rows are not read.
                    long birthMillis = Long.parseLong(st.nextToken());
                    inff.setVastutajaSynna(birthMillis);
                    Date synna = inff.getVastutajaSynna();
                    // Values of 10 or less are treated as no date. The birthdays list is created
                    // only once such a date is seen, so it stays null when no row has one. The
                    // match below compares day numbers within the same month only. A date on the
                    // 1st is not matched from the last days of the previous month.
                    if (birthMillis > 10) {
                        if (this.sm.birthdays == null) {
                            this.sm.birthdays = new ArrayList();
                        }
                        // Birthday today or within the next three days
                        if (dd.getMonth() == synna.getMonth() && (dd.getDate() == synna.getDate() || dd.getDate() + 3 == synna.getDate() || dd.getDate() + 1 == synna.getDate() || dd.getDate() + 2 == synna.getDate())) {
                            if (kliendid.get(id) != null) {
                                this.sm.birthdays.add(id);
                            }
                        }
                    }
                }
                // Rows for unknown ids are parsed but dropped. A blank line gives a null id and is
                // dropped the same way.
                if (kliendid.get(id) != null) {
                    Customer cc = (Customer) kliendid.get(id);
                    cc.addExtraInfo(inff);
                }
            }
            is.close();
            br.close();
        }
    }

    /**
     * Rows are "id;agreement;start;end;sold;estimate;soldColor;estimateColor". They are stored on
     * a Toode whose fields carry these meanings.
     */
    public void loadCustHorecaContractInfo(HashMap kliendid) throws IOException {
        File f = new File(this.sm.getDirIn() + "salescontracts.txt");
        if (f.exists()) {
            new Date();
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    Customer cc = (Customer) kliendid.get(id);
                    if (cc != null) {
                        // All seven remaining fields are required once the customer is known. A
                        // short row throws NoSuchElementException out of the method. Rows for
                        // unknown customers are not checked.
                        String agrno = st.nextToken();
                        String dateST = st.nextToken();
                        String dateEND = st.nextToken();
                        Double sold = Double.valueOf(Double.parseDouble(st.nextToken()));
                        Double esti = Double.valueOf(Double.parseDouble(st.nextToken()));
                        String colorsold = st.nextToken();
                        String coloresti = st.nextToken();
                        Toode toode = new Toode(id);
                        toode.ni = dateST;
                        toode.ssid = String.valueOf(dateEND);
                        toode.info = agrno;
                        toode.ko = sold;
                        toode.seAm = esti;
                        toode.ea = colorsold;
                        toode.partii = coloresti;
                        cc.horecaInvestStatus = toode;
                        // The contains check keeps repeated loads from stacking the prefix. "Name"
                        // becomes investIcon + " Name" once. A later row for the same customer
                        // replaces horecaInvestStatus.
                        if (!cc.getName().contains(this.sm.investIcon)) {
                            cc.setName(this.sm.investIcon + " " + cc.getName());
                        }
                    }
                }
            }
            is.close();
            br.close();
        }
    }

    /**
     * Rows are "id;skipped;sold;estimate;period;color". The last row for a customer wins.
     */
    public void loadCustSalesCompa(HashMap kliendid) throws IOException {
        File f = new File(this.sm.getDirIn() + "salescompa.txt");
        if (f.exists()) {
            new Date();
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    Customer cc = (Customer) kliendid.get(id);
                    if (cc != null) {
                        // This first number is parsed only to skip past it. It must still be
                        // numeric, or the method throws.
                        Double.valueOf(Double.parseDouble(st.nextToken()));
                        Double soldThis = Double.valueOf(Double.parseDouble(st.nextToken()));
                        Double esti = Double.valueOf(Double.parseDouble(st.nextToken()));
                        String perstr = st.nextToken();
                        String color = st.nextToken();
                        Toode toode = new Toode(id);
                        toode.ni = perstr;
                        toode.ko = soldThis;
                        toode.seAm = esti;
                        toode.partii = color;
                        cc.salesCompa = toode;
                    }
                }
            }
            is.close();
            br.close();
        }
    }

    /**
     * Rows are "id;name;saldo;turn;turnc;color". Each row adds one Toode to the customer's
     * kegInfo.
     */
    public void loadCustKegInfo(HashMap kliendid) throws IOException {
        File f = new File(this.sm.getDirIn() + "kegoverdue.txt");
        if (f.exists()) {
            new Date();
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    // Every field is parsed before the customer lookup. A malformed row throws
                    // even when its id is unknown.
                    String name = st.nextToken();
                    Double saldo = Double.valueOf(Double.parseDouble(st.nextToken()));
                    Double turn = Double.valueOf(Double.parseDouble(st.nextToken()));
                    Double turnc = Double.valueOf(Double.parseDouble(st.nextToken()));
                    String color = st.nextToken();
                    if (kliendid.get(id) != null) {
                        ArrayList arr = ((Customer) kliendid.get(id)).kegInfo;
                        // Entries are appended to any list already present, so loading the file
                        // twice adds each keg row twice.
                        if (arr == null) {
                            arr = new ArrayList();
                        }
                        Toode toode = new Toode(name);
                        toode.ni = name;
                        toode.ko = saldo;
                        toode.seAm = turn;
                        // The stored text is Double's form, for example 2 becomes "2.0".
                        toode.ssid = String.valueOf(turnc);
                        toode.ea = color;
                        arr.add(toode);
                        ((Customer) kliendid.get(id)).kegInfo = arr;
                    }
                }
            }
            is.close();
            br.close();
        }
    }

    /**
     * Returns ship conditions id -> name, ordered by name through sortByValue. A repeated id keeps
     * its last name. A line without a name is skipped.
     */
    public Map loadShipConds() throws IOException {
        Map shipCond = null;
        try {
            FileReader reader = new FileReader(this.sm.getDirIn() + "shipcond.txt");
            BufferedReader br = new BufferedReader(reader);
            shipCond = new TreeMap();
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    String modeID = st.nextToken();
                    if (st.hasMoreTokens()) {
                        String modeName = st.nextToken();
                        shipCond.put(modeID, modeName);
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
        }
        return sortByValue(shipCond);
    }

    /**
     * A byte-order mark at the start of the file survives decoding and would otherwise become part
     * of the first key.
     */
    private static String removeUTF8BOM(String s) {
        return s.startsWith("\ufeff") ? s.substring(1) : s;
    }

    /**
     * Same layout as shipcond.txt, with the first key's byte-order mark removed.
     */
    public Map loadExtPaymTerms() throws IOException {
        Map extPaymTerms = null;
        try {
            FileReader reader = new FileReader(this.sm.getDirIn() + "paymterm.txt");
            BufferedReader br = new BufferedReader(reader);
            extPaymTerms = new TreeMap();
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    // Only the first token of a line can carry the mark. It matters only on the
                    // file's first line.
                    String modeID = removeUTF8BOM(st.nextToken());
                    if (st.hasMoreTokens()) {
                        String modeName = st.nextToken();
                        extPaymTerms.put(modeID, modeName);
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
        }
        return sortByValue(extPaymTerms);
    }

    public Properties loadPropsFile2() throws IOException {
        Properties props = new Properties();
        try {
            FileReader reader = new FileReader(this.sm.appDir + "/mobilejava.properties");
            BufferedReader br = new BufferedReader(reader);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                // Splitting on "=" keeps only the text up to the next "=". "a=b=c" stores a -> b.
                // A line with no value, such as "a=", is skipped. Spaces around the key and value
                // are kept.
                StringTokenizer st = new StringTokenizer(line, "=");
                if (st.hasMoreTokens()) {
                    String modeID = st.nextToken();
                    if (st.hasMoreTokens()) {
                        props.put(modeID, st.nextToken());
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException ee) {
            ee.printStackTrace();
        }
        return props;
    }

    public Properties loadPropsFile() throws IOException {
        Properties props = new Properties();
        try {
            FileReader reader = new FileReader(this.sm.getDirIn() + "offer.properties");
            BufferedReader br = new BufferedReader(reader);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, "=");
                if (st.hasMoreTokens()) {
                    String modeID = st.nextToken();
                    if (st.hasMoreTokens()) {
                        String modeName = st.nextToken();
                        props.put(modeID, modeName);
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
        }
        return props;
    }

    public Properties loadPropsFileInv() throws IOException {
        Properties props = new Properties();
        try {
            FileReader reader = new FileReader(this.sm.getDirIn() + "inv.properties");
            BufferedReader br = new BufferedReader(reader);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, "=");
                if (st.hasMoreTokens()) {
                    String modeID = st.nextToken();
                    if (st.hasMoreTokens()) {
                        String modeName = st.nextToken();
                        props.put(modeID, modeName);
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
        }
        return props;
    }

    /**
     * Result maps customer group -> (product id -> amount text). If the file cannot be opened,
     * null is returned, not an empty map. Lines are read without deCode.
     */
    public HashMap loadOptimumAmounts() throws IOException {
        HashMap optAM = null;
        try {
            FileReader reader = new FileReader(this.sm.getDirIn() + "optamounts.txt");
            BufferedReader br = new BufferedReader(reader);
            optAM = new HashMap();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                try {
                    if (st.hasMoreTokens()) {
                        String prodID = st.nextToken();
                        // Fewer than three fields throws here. The catch below prints the trace
                        // and skips only this row.
                        String custgr = st.nextToken();
                        String amount = st.nextToken();
                        if (optAM.get(custgr) != null) {
                            HashMap prods = (HashMap) optAM.get(custgr);
                            prods.put(prodID, amount);
                            optAM.put(custgr, prods);
                        } else {
                            HashMap prods2 = new HashMap();
                            prods2.put(prodID, amount);
                            optAM.put(custgr, prods2);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            br.close();
            reader.close();
        } catch (Exception e) {
        }
        return optAM;
    }

    /**
     * sorted holds id -> name only to fix the order. The returned LinkedHashMap yields ShipModes
     * in name order. If sortByValue returns null, the id-ordered TreeMap is returned instead.
     */
    public Map loadShipModes() throws IOException {
        TreeMap shipMode = null;
        TreeMap sorted = null;
        try {
            FileReader reader = new FileReader(this.sm.getDirIn() + "shipmode.txt");
            BufferedReader br = new BufferedReader(reader);
            shipMode = new TreeMap();
            sorted = new TreeMap();
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line != null) {
                    StringTokenizer st = new StringTokenizer(line, ";");
                    if (st.hasMoreTokens()) {
                        String modeID = st.nextToken();
                        if (st.hasMoreTokens()) {
                            String modeName = st.nextToken();
                            // A repeated mode id replaces the earlier entry in both maps.
                            sorted.put(modeID, modeName);
                            ShipModes sh = new ShipModes(modeID, modeName);
                            // type, carrier_name and carrier_reg are optional and positional. A
                            // row may stop after the name.
                            if (st.hasMoreTokens()) {
                                sh.type = st.nextToken();
                            }
                            if (st.hasMoreTokens()) {
                                sh.carrier_name = st.nextToken();
                            }
                            if (st.hasMoreTokens()) {
                                sh.carrier_reg = st.nextToken();
                            }
                            shipMode.put(modeID, sh);
                        }
                    }
                } else {
                    br.close();
                    reader.close();
                    break;
                }
            }
        } catch (FileNotFoundException e) {
        }
        Map shipMode2 = new LinkedHashMap();
        Map sort = sortByValue(sorted);
        if (sort != null) {
            Iterator iterra = sort.keySet().iterator();
            while (iterra.hasNext()) {
                String id = (String) iterra.next();
                shipMode2.put(id, shipMode.get(id));
            }
        } else {
            shipMode2 = shipMode;
        }
        return shipMode2;
    }
	/**
	 * Returns a copy ordered by ascending value. Values must be mutually Comparable. The sort is
	 * stable, so equal values keep the source map's order. A null map is returned as null.
	 */
	static Map sortByValue(Map map) {
        Map result;
		if (map != null)
		{
			List list = new LinkedList(map.entrySet());
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
				}
			});
			result = new LinkedHashMap();
			for (Iterator it = list.iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				result.put(entry.getKey(), entry.getValue());
			}

		}
		else
		{
			result = map;
		}
		return result;
	}



	public void loadPhotoGroups() throws IOException
	{
		FileReader rtr;
		BufferedReader br;
		try
		{
		rtr = new FileReader(sm.getDirIn() + "photogroups.txt");
		br = new BufferedReader(rtr);
		// The maps are recreated only after the file opens. A missing file keeps the previous
		// maps.
		sm.photoGroups = new TreeMap();
        sm.photoTypes = new TreeMap();
		while (true)
		{
			String line = Utils.deCode(br.readLine());

			if (line != null)
			{
				StringTokenizer st = new StringTokenizer(line, ";");
				if (st.hasMoreTokens())
				{
					String modeID = st.nextToken();
					if (st.hasMoreTokens())
					{
						String modeName = st.nextToken();
						// Three or more fields make the line a photo type and two make it a photo
						// group. The third field's value is not used.
						if (st.hasMoreTokens())
						{
							st.nextToken();
							sm.photoTypes.put(modeID, modeName);
						}
						else
						{
							sm.photoGroups.put(modeID, modeName);
						}
					}
				}
			}
			else
			{
				break;
			}
		}
		br.close();
		rtr.close();
		}
		catch (java.io.FileNotFoundException ex)
		{
		}		
		// The JSON tag list is read unless phgroups.file is "true". Once it parses, it replaces
		// whatever the text file loaded. If it is missing or unparsable, the text-file maps stay.
		// A failure partway through leaves only the tags read so far.
		boolean frjson = true;
		if("true".equals(sm.mjProps.getProperty("phgroups.file"))) frjson = false;
		if(frjson)
		{
			JSONParser parser = new JSONParser();
			try
			{
				org.json.simple.JSONArray tagList = (org.json.simple.JSONArray) parser.parse(new FileReader(sm.tempdir+"phototags.json"));
				Iterator<JSONObject> iterat =  tagList.iterator();
				sm.photoGroups = new TreeMap();
				sm.photoTypes = new TreeMap();
				while (iterat.hasNext())
				{
					JSONObject cob = iterat.next();
					String code = (String)cob.get("code");
					String name = (String)cob.get("name");
					Boolean b = (Boolean)cob.get("active");
					String type = (String)cob.get("type2");
					// Only type2 "Primary" becomes a group. Any other type becomes a photo type.
					if(type.equals("Primary"))
					{
						sm.photoGroups.put(code, name);
					}
					else
					{
						sm.photoTypes.put(code, name);
					}
				}			
			}
			catch(Exception e)
			{

			}
		}
	}
	
	
	/**
	 * Each line is one customer id. Unknown ids are ignored, and a missing or unreadable file
	 * changes nothing.
	 */
	public void loadAskSupervisor2()
	{
		FileReader rtr;
		BufferedReader br;
		try
		{
			rtr = new FileReader(sm.getDirIn() + "asksup2.txt");	
			br = new BufferedReader(rtr);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					Customer kl = (Customer) sm.kliendid.get(line);
					if (kl != null)
					{
						kl.setSuperVisor2Fill(true);
					}
				}
				else
				{
					break;
				}
			}
		}
		catch (IOException ex)
		{
		}
	}
	
	
	/**
	 * Returns null when the file is missing and an empty map when it has no usable lines. Lines
	 * with fewer than two fields are skipped, and a repeated id keeps its last name.
	 */
	public HashMap loadPriceListModes() throws IOException
	{
	    FileReader rtr;
	    BufferedReader br;
	    HashMap pricelistMode = null;
	    try
	    {
	      rtr = new FileReader(sm.getDirIn() + "pricelistmode.txt");
	      br = new BufferedReader(rtr);
	      pricelistMode = new HashMap();
	      while (true)
	      {
	        String line = Utils.deCode(br.readLine());

	        if (line != null)
	        {
	          StringTokenizer st = new StringTokenizer(line, ";");
	          if (st.hasMoreTokens())
	          {
	            String modeID = st.nextToken();
	            if (st.hasMoreTokens())
	            {
	              String modeName = st.nextToken();
	              pricelistMode.put(modeID, modeName);
	            }
	          }
	        }
	        else
	        {
	          break;
	        }
	      }
	      br.close();
	      rtr.close();
	    }
	    catch (java.io.FileNotFoundException ex)
	    {
	    }
	    return pricelistMode;
	}	
	
	public void loadOfferItems(HashMap kliendid) throws IOException
	{
		String line = null;
		File f;
		InputStreamReader is;
		BufferedReader br;
		f = new File(sm.getDirIn() + "offer.txt");

		if (f.exists())
		{
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				line = Utils.deCode(br.readLine());
				if (line != null)
				{
					// Line layout is customerId;item;amount;price;docNo;date. Lines for customers
					// not in the map are ignored.
					StringTokenizer st = new StringTokenizer(line, ";");
					String id = null;
					String item = null;
					double amount = 0;
					double price = 0;
					String doknr = null;
					String date = null;
					if (st.hasMoreTokens())
					{
						id = st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						item = st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						// The amount must parse, or NumberFormatException leaves the method. A bad
						// price just stays 0.
						amount = Double.valueOf( st.nextToken());
					}
					if (st.hasMoreTokens())
					{
						try
						{
							price = Double.valueOf( st.nextToken());
						}
						catch (Exception ex)
						{}
					}
					if (st.hasMoreTokens())
					{
						doknr = st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						date = st.nextToken();
					}
					if (kliendid.get(id) != null)
					{
						( (Customer) kliendid.get(id)).addOfferProduct(item, amount, price, doknr, date);
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
		}
	}
	
	/**
	 * Marks every listed product out of stock in place and returns the same objects. An empty list
	 * gives null, not an empty Vector.
	 */
	public Vector loadSuperVisorProds(BufferedScrollPane list) throws IOException
	{
		Vector prods;
		Vector result = null;
		if (list.getItemCount() > 0)
		{
			result = new Vector();
			prods = list.getObjects();
			Enumeration enumer = prods.elements();
			while (enumer.hasMoreElements())
			{
				Product prod = (Product) enumer.nextElement();
				prod.setOos(true);
				result.addElement(prod);
			}
			return result;
		}
		else
		{
			return result;
		}
	}
	
	public void loadMissingItems(HashMap kliendid) throws IOException
	{
		String line = null;
		File f;
		InputStreamReader is;
		BufferedReader br;
		f = new File(sm.getDirIn() + "missing.txt");
	
		if (f.exists())
		{
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				line = Utils.deCode(br.readLine());
				if (line != null)
				{
					// Line layout is customerId;lastMissingDate;item.
					StringTokenizer st = new StringTokenizer(line, ";");
					String id = null;
					String last = null;
					String item = null;
					if (st.hasMoreTokens())
					{
						id = st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						last = st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						item = st.nextToken();
					}
					if (kliendid.get(id) != null)
					{
						((Customer) kliendid.get(id)).setLastMissingDate(last);
						((Customer) kliendid.get(id)).addLastMissingItem(item);
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
	
		}
	}
	
	
	/**
	 * Returns null when the file is missing.
	 */
	public ArrayList loadSuperVisorProds(String fileName) throws IOException
	{
		File f;
		InputStreamReader is;
		BufferedReader br;
		ArrayList result = null;
		f = new File(sm.getDirIn() + fileName);
	
		if (f.exists())
		{
			result = new ArrayList();
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						Product prod = new Product( st.nextToken());
						if (st.hasMoreTokens())
						{
							prod.setName(st.nextToken());
							// A product is kept only when it has a name. The third field is a
							// numeric code from 1 to 19 that sets one flag. Any other code sets
							// none, and the remaining fields are still read.
							result.add(prod);
							if (st.hasMoreTokens())
							{
								String ss = st.nextToken().trim();
								if (ss.equals("1"))
								{
									prod.setDistIsBrand(true);
								}
								else if (ss.equals("2"))
								{
									prod.setLabel(true);
								}
								else if (ss.equals("3"))
								{
									prod.setDistIsGroup(true);
								}
								else if (ss.equals("4"))
								{
									prod.setSellSpot(true);
								}
								else if (ss.equals("5"))
								{
									prod.setCustom(true);
								}
								else if (ss.equals("6"))
								{
									prod.setOos(true);
								}
								else if (ss.equals("7"))
								{
									prod.setDistKPInfo(true);
								}
								else if (ss.equals("8"))
								{
									prod.setKoneKeskoInfo(true);
								}
								else if (ss.equals("9"))
								{
									prod.setPercentInfo(true);
								}
								else if (ss.equals("10"))
								{
									prod.setGutta(true);
								}
								else if (ss.equals("11"))
								{
									// Sort kontroll
									prod.setSortCheck(true);
								}
								else if (ss.equals("12"))
								{
									// Arvu kontroll
									prod.setNumberCheck(true);
								}
								else if (ss.equals("13"))
								{
									// Share kontroll
									prod.setShareCheck(true);
								}
								else if (ss.equals("14"))
								{
									// Hinna kontroll
									prod.setPriceCheck(true);
								}
								else if (ss.equals("15"))
								{
									// Puudujate kontroll
									prod.setOOSListCheck(true);
								}
								else if (ss.equals("16"))
								{
									// Valikupakkumiste kontroll
									prod.setChoiceCheck(true);
								}
								else if (ss.equals("17"))
								{
									// Keskmised kogused
									prod.setAverageCheck(true);
								}
								else if (ss.equals("18"))
								{
									prod.setOwnMuu2(true);
								}
								else if (ss.equals("19"))
								{
									// SEL LIST PRODUCTS
									prod.setSelList(true);
								}
								// The remaining fields are positional, in the order discount
								// group, super A to E numbers, then rep value. Each one is read
								// only if all before it are present.
								if (st.hasMoreTokens())
								{
									prod.setDiscgroup( st.nextToken());
									if (st.hasMoreTokens())
									{
										prod.setSuperAnr( st.nextToken());
										if (st.hasMoreTokens())
										{
											prod.setSuperBnr( st.nextToken());
											if (st.hasMoreTokens())
											{
												prod.setSuperCnr( st.nextToken());
												if (st.hasMoreTokens())
												{
													prod.setSuperDnr( st.nextToken());
													if (st.hasMoreTokens())
													{
														prod.setSuperEnr( st.nextToken());
														if (st.hasMoreTokens())
														{
															prod.setRepValue(st.nextToken());
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
	
		}
		return result;
	}
	
	/**
	 * Same as the list-pane variant. An empty Vector yields null, and the products passed in are
	 * modified.
	 */
	public Vector loadSuperVisorProds(Vector list) throws IOException
	{
		Vector prods;
		Vector result = null;
		if (list.size() > 0)
		{
			result = new Vector();
			prods = list;
			Enumeration enumer = prods.elements();
			while (enumer.hasMoreElements())
			{
				Product prod = (Product) enumer.nextElement();
				prod.setOos(true);
				result.addElement(prod);
			}
			return result;
		}
		else
		{
			return result;
		}
	}
	
	public void loadSuperVisorMonthVisits(HashMap kliendid) throws Exception
	{
		if (sm.superVisorFill != null && sm.superVisorFill.size() > 0)
		{
			Iterator enumer = sm.superVisorFill.keySet().iterator();
			Calendar cal = Calendar.getInstance();
			String mm = "" + (cal.get(Calendar.MONTH) + 1);
			if (mm.length() == 1)
			{
				mm = "0" + mm;
			}
			// The year and zero-padded month are joined into one yyyymm number, so March 2024
			// becomes 202403 and compares directly with the same number built from a stored visit
			// date.
			int current = Integer.parseInt("" + cal.get(Calendar.YEAR) + mm);
			int olemasolev;
			String delay = sm.getProperties().getProperty("supervisordelay");
			int delayInt = 0;
			if (delay != null)
			{
				delayInt = Integer.parseInt(delay);
				// On or before the delay day, every customer's supervisor flag is cleared,
				// whatever the stored visit dates say. A non-numeric supervisordelay throws out of
				// the method.
				if (delayInt >= cal.get(Calendar.DAY_OF_MONTH))
				{
					Iterator en = kliendid.values().iterator();
					while (en.hasNext())
					{
						Customer c = (Customer) en.next();
						c.setSuperVisorFill(false);
					}
				}
			}
			// A customer's flag is also cleared when the stored visit falls in the current month
			// and after the delay day. With a delay of 5, a visit on the 9th of this month clears
			// it, and one on the 3rd does not.
			while (enumer.hasNext())
			{
				String custid = (String) enumer.next();
				Customer c = (Customer) kliendid.get(custid);
				if (c != null)
				{
					Calendar ca = Calendar.getInstance();
					ca.setTime( (Date) sm.superVisorFill.get(custid));
					String montho = "" + (ca.get(Calendar.MONTH) + 1);
					// Without the zero pad, September 2024 would give 20249 and never equal the
					// padded current value.
					if (montho.length() == 1)
					{
						montho = "" + 0 + montho;
					}
					olemasolev = Integer.parseInt("" + ca.get(Calendar.YEAR) + montho);
					if (olemasolev == current && ca.get(Calendar.DAY_OF_MONTH) > delayInt)
					{
						c.setSuperVisorFill(false);
					}
				}
			}
		}
	}
	
	/**
	 * Each line of the file is one reason, kept as read.
	 */
	public Vector loadVisitReasons() throws IOException
	{
		File f;
		InputStreamReader is;
		BufferedReader br;
		Vector result = null;
		f = new File(sm.getDirIn() + "visitreason.txt");
	
		if (f.exists())
		{
			result = new Vector();
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					result.addElement(line);
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
	
		}
		// A reasontext preference, split on commas, replaces the file's lines entirely. The result
		// is null only when neither source exists.
		if (sm.sharedPrefs.getString("reasontext", null) != null)
		{
			result = new Vector();
			StringTokenizer st = new StringTokenizer(sm.sharedPrefs.getString("reasontext", null), ",");
			while (st.hasMoreTokens())
			{
				result.add(st.nextToken());
			}
		}
		return result;
	}

	public TreeMap loadOrderTypes(String agent) throws IOException
	{
		File f;
		InputStream is;
		BufferedReader br;
		TreeMap result = null;
		String add = "";
		// Each agent has its own subdirectory for order types.
		if(agent != null) add = agent+"/";
		f = new File(sm.getDirIn() + add+"ordertype.txt");

		if (f.exists())
		{
			result = new TreeMap();
			is = new FileInputStream(f);
			// These files are read as cp1257, while the other loaders use the platform default
			// charset.
			br = new BufferedReader(new InputStreamReader(is,"cp1257"));
			// the first line is a header
			br.readLine();
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						String code = st.nextToken();
						String value = st.nextToken();
						result.put(code, value);
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}

		}
		return result;
	}	
	public ArrayList loadCommentTexts() throws IOException
	{
		File f;
		InputStream is;
		BufferedReader br;
		ArrayList result = null;
		f = new File(sm.getDirIn() + "commenttext.txt");

		if (f.exists())
		{
			result = new ArrayList();
			is = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(is,"cp1257"));
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					result.add(line);
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}

		}
		return result;
	}		
	
	public ArrayList loadRepriceReasons(String manager) throws IOException
	{
		File f;
		InputStream is;
		BufferedReader br;
		ArrayList result = null;
		String add = "";
		if(manager != null) add = manager + "/";
		f = new File(sm.getDirIn() + add+"repricereason.txt");

		if (f.exists())
		{
			result = new ArrayList();
			is = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(is,"cp1257"));
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						try
						{
							// Each reason is stored as an Agent of code and text. A line with only
							// one field is skipped.
							Agent ag = new Agent(st.nextToken(), st.nextToken());
							result.add(ag);		
						}
						catch(Exception e)
						{
						}
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}

		}
		return result;
	}
	
	public ArrayList loadReturnReasons(String manager) throws IOException
	{
		File f;
		InputStream is;
		BufferedReader br;
		ArrayList result = null;
		String add = "";
		if(manager != null) add = manager + "/";
		f = new File(sm.getDirIn() + add+"returnreason.txt");

		if (f.exists())
		{
			result = new ArrayList();
			is = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(is,"cp1257"));
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						try
						{
							// A line with only one field is skipped here too, since its exception
							// is swallowed.
							Agent ag = new Agent(st.nextToken(), st.nextToken());
							result.add(ag);		
						}
						catch(Exception e)
						{
						}	
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}

		}
		return result;
	}	

	public void loadMarkedProducts() throws IOException
	{
		File f;
		InputStreamReader is;
		BufferedReader br;
		String line = null;
		f = new File(sm.getDirIn() + "markedproducts.txt");
		if (f.exists())
		{
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						String id = st.nextToken();
						st.nextToken();
						String status = st.nextToken();
						Product pr = sm.getTooted().get(id);
						if (pr != null)
						{
							if (status.indexOf("a") != -1)
								pr.setFocus(true);
							if (status.indexOf("b") != -1)
								pr.setStatusTOP(true);
							if (status.indexOf("c") != -1)
								pr.setStatusDISC(true);
							if (status.indexOf("d") != -1)
								pr.setStatusNEW(true);
							if (status.indexOf("e") != -1)
								pr.setStatusOUT(true);
						}
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
		}
	}	

	public ArrayList loadinventoryDetail()
	{
		ArrayList result = new ArrayList();
		try
		{
			FileReader rtr = new FileReader(sm.getDirIn() + "inventprods.txt");
			BufferedReader br = new BufferedReader(rtr);
			if(sm.questnames == null) sm.questnames = new HashMap();
			if(sm.questgroups == null) sm.questgroups = new HashMap();
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					// Line layout is id;name;group[;secondGroup]. A line with an id and name but
					// no group ends the loop. The items read before it are still returned.
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						String itemID = st.nextToken();
						if (st.hasMoreTokens())
						{
							Product item = new Product(itemID);
							item.setName(st.nextToken());
							item.setGroup(st.nextToken());
							if (st.hasMoreTokens())
							{
								item.setGroupSecond(st.nextToken());
								sm.questgroups.put(item.getID(), item.getGroupSecond());
							}
							item.setDistIsGroup(true);
							result.add(item);
							// Each item's group text becomes the name of its question header,
							// keyed by item id.
							QuestHeader hea = new QuestHeader();
							hea.name = item.getGroup();
							sm.questnames.put(item.getID(), hea);
						}
					}
				}
				else
				{
					break;
				}
			}
			br.close();
			rtr.close();
		}
		catch (Exception ex)
		{
		}
		return result;
	}	
	public ArrayList loadWarehouses()
	{
		ArrayList result = new ArrayList();
		try
		{
			FileReader rtr = null;
			// The agent's own warehouse.txt is preferred over the shared one.
			File j = new File(sm.getDirIn() + sm.agent +"/"+ "warehouse.txt");
			if(j.exists())
			{
				rtr = new FileReader(sm.getDirIn() + sm.agent +"/"+"warehouse.txt");				
			}
			else
			{
				rtr = new FileReader(sm.getDirIn() + "warehouse.txt");
			}
			// warehouse2.txt, when present, takes precedence over both the agent's and the shared
			// warehouse.txt.
			File j1 = new File(sm.getDirIn() + "warehouse2.txt");
			if(j1.exists())
			{
				rtr = new FileReader(sm.getDirIn() + "warehouse2.txt");				
			}
			
			
			BufferedReader br = new BufferedReader(rtr);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						String dealerID = st.nextToken();
						if (st.hasMoreTokens())
						{
							Dealer dealer = new Dealer(dealerID);
							dealer.setName(st.nextToken());							
							result.add(dealer);
						}
					}
				}
				else
				{
					break;
				}
			}
			br.close();
			rtr.close();
		}
		catch (Exception ex)
		{
		}
		return result;
	}	
	
	public ArrayList loadOutcome()
	{
		ArrayList result = new ArrayList();
		try
		{
			// Shared outcomes come first and the agent's own are appended after them. Either file
			// may be absent.
			FileReader rtr = new FileReader(sm.getDirIn() + "outcome.txt");
			BufferedReader br = new BufferedReader(rtr);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					result.add(line);
				}
				else
				{
					break;
				}
			}
			br.close();
			rtr.close();
		}
		catch (Exception ex)
		{
		}
		try
		{
			FileReader rtr = new FileReader(sm.getDirIn() +sm.agent +"/"+ "outcome.txt");
			BufferedReader br = new BufferedReader(rtr);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					result.add(line);
				}
				else
				{
					break;
				}
			}
			br.close();
			rtr.close();
		}
		catch (Exception ex)
		{
		}
		return result;
	}	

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
			org.json.simple.JSONArray conList = (org.json.simple.JSONArray) parser.parse(new FileReader(sm.dirIn+"svprospect.json"));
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
						cust.setDefaultDealer(sm.getDealersList().get(st.nextToken()));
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
						Dealer dealer = sm.getDealersList().get(dealerID);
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
					
					Dealer dealer = sm.getDealersList().get(dealerID);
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
						HashMap<String, Double> custStock = new HashMap<String, Double>();
						if (sm.stockBronn.get(cust) != null)
							custStock = sm.stockBronn.get(cust);
						custStock.put(toode, kogus);
						sm.stockBronn.put(cust, custStock);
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
			JSONObject manager = (JSONObject) parser.parse(new FileReader(sm.tempdir+"manager.json"));
			String email = (String) manager.get("email");
			if (email != null && Utils.validEmail(email))
				sm.mjProps.put("own.email", email);
			sm.agentname = (String) manager.get("name");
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
		serv.sm = sm;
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
						org.json.simple.JSONObject manager = (org.json.simple.JSONObject) jp.parse(new FileReader(tempd+"manager.json"));
						String name = (String) manager.get("name");
						String lang = "ENG";
						try {
							lang = (String) manager.get("language");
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
							String phone = (String) manager.get("phone");
							editor.putString("consolephone", phone);
						} catch (Exception e) {}
						try {
							String email = (String) manager.get("email");
							editor.putString("consolemail", email);
						} catch (Exception e) {}
						try {
							String profile = (String) manager.get("profile");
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
