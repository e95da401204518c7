package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Loader {
    
    private SalesModule sm = null;
    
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
        	Object obj = parser.parse(new FileReader(sm.tempdir+"quests.json"));
            JSONArray cusArray =(JSONArray) obj;
            Iterator<JSONObject> iterator = cusArray.iterator();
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
	                		JSONObject qqq = itera.next();
	                		String cuid = ((Long) qqq.get("id"))+"";
	                		String cucode = ((String) qqq.get("code")).trim();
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
	                		JSONObject qqq = itera.next();
	                		String cuid = ((Long) qqq.get("id"))+"";
	                		String chcode = ((String) qqq.get("code")).trim();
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
		boolean z = true;
		// && binds tighter than ||: true when in supervisor mode with an e-mail lacking that text,
		// or when no managers are listed.
		if (sm.SUPERVISOR_MODE && sm.getEmail().indexOf("orkla") == -1
		 || agentL==null || agentL.size()==0 ){
			return z;
		}
		z = false;
		Iterator<JSONObject> iteraA = agentL.iterator();
		while (iteraA.hasNext()) {
			JSONObject qqq = iteraA.next();
			String agcode = (String) qqq.get("code");
			// Substring match: an agent code contained in a longer manager code also counts.
			if (agcode.indexOf(sm.getAgent())!=-1){
				z = true;
			}
		}
		return z;
	}
	
	/**Parses json object to asset
	 * 
	 * @param aaa
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Asset loadAssetJSON(org.json.JSONObject aaa){
		Asset tt = null;
		if (aaa!=null){
	        JSONParser parser = new JSONParser();
	        try {
	        	// Re-parsed through its text so the json-simple casts below apply; json-simple
	        	// yields integers as Long.
	        	JSONObject cob = (JSONObject) parser.parse(aaa.toString());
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
                		tt.type = (String) iterae.next();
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
            Object obj = parser.parse(new FileReader(sm.tempdir+"countitassets.json"));
            JSONArray assList =(JSONArray) obj;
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
                		tt.type = (String) iterae.next();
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
								prod = (Product) sm.getTooted().get(prodID);
								
								//klient
								cust = (Customer) sm.getKliendid().get(custID);
								// A line is rejected (miinus) when the product or customer is
								// unknown or the amount is zero; it still counts in ridu.
								if (prod!=null && cust!=null && amount!=0){
									disc = 0;
									price = sm.getPriceFromMatrix(prod, cust);
									if (show){
										cust.setOrderChanged(true);
										sm.getOrder().insert(cust, prodID, prod.getName(), amount, price, 0, new Date(ordDate), disc, null, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, doknr, null, null, 0, null, null, new MyLocation(sm.lastLocation));
										prod.setStock(prod.getStock()-amount);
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
							ArrayList aaa = new ArrayList();
							aaa.add("2131361903 "+ridu+vigased);
							vead.put("aaa", aaa );
							File dd = new File(sm.appDir+sm.mjProps.getProperty("import.dir")+"done");
							if (!dd.exists()) dd.mkdir();
							if  (show) if (!f.isDirectory()) sm.setStatus(sm.getResources().getString(R.string.importedlines) + " " + ridu+vigased);
						}
					}else{
						if (!f.isDirectory()) f.delete();
					}
				}
			}
		} 
		// With show, a non-empty report is displayed and false is returned; without show, true
		// means something was collected.
		boolean z;
		if (vead.size()>0 && show ){
			showImportReport(vead, sm);
			z = false;
		}else{
			if (show)  sm.setStatus(R.string.noimport);
			z = vead.size()==0 ? false : true;
		}
		return z;
	}
	
}
