package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Reads the sales module's input files and contracts.json into vectors, maps and the customers'
 * message lists.
 */
public class Loader {
	
	private SalesModule sm = null;
	
	private Vector loadedCamp = new Vector();
	
	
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
						
						HashMap comp = (HashMap)data.get(id);
						
						if (comp == null) comp = new HashMap();
						
						comp.put(prgrupp, maxdisc);
						
						data.put(id, comp);
					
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
				Object obj = parser.parse(new FileReader(
						sm.tempdir+"contracts.json" ));
			
			
				org.json.simple.JSONArray conList = (org.json.simple.JSONArray)obj;
		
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
													CampaignLine tt =(CampaignLine)camp.lines.elementAt(r);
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
														CampaignLine tt =(CampaignLine)camp.lines.elementAt(r);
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
														CampaignLine tt =(CampaignLine)camp.lines.elementAt(r);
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
								JSONObject typex = (JSONObject)iteratc.next();
								String typeID =  (String)typex.get("code");
								
								// using chain as type params
								if ("true".equals(sm.getProperties().getProperty("synccustchains"))){
										 
									Iterator itera = typsch.keySet().iterator();
									while (itera.hasNext()){
						        		String cuID = ""+itera.next();
						        		
						        		
						        		ArrayList typ = (ArrayList)typsch.get(cuID);
							        	Customer cc = (Customer)sm.getKliendid().get(cuID);
							        		
							        		if (cc != null && typ.contains(cc.getChain()) && typ.contains(typeID)){
			
							        			if (cc.messInff == null) cc.messInff = new ArrayList();
												cc.messInff.add(camp);
												if (camp.lines != null){
													if (cc.messLines == null) cc.messLines = new HashSet();
													for (int r = 0; r < camp.lines.size(); r++){
														CampaignLine tt =(CampaignLine)camp.lines.elementAt(r);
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
										
							        	Customer ccc = (Customer)sm.getKliendid().get(iterax.next());
							        		if (ccc.getChain() != null && ccc.getChain().length() > 0 
							        				&& ccc.getChain().equals(typeID)){
							        			if (ccc.messInff == null) ccc.messInff = new ArrayList();
												ccc.messInff.add(camp);
												if (camp.lines != null){
													if (ccc.messLines == null) ccc.messLines = new HashSet();
													for (int r = 0; r < camp.lines.size(); r++){
														CampaignLine tt =(CampaignLine)camp.lines.elementAt(r);
														ccc.messLines.add(tt.licode);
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
							        		if (cc != null && typ.contains(typeID)){
							        			if (cc.messInff == null) cc.messInff = new ArrayList();
												cc.messInff.add(camp);
												if (camp.lines != null){
													if (cc.messLines == null) cc.messLines = new HashSet();
													for (int r = 0; r < camp.lines.size(); r++){
														CampaignLine tt =(CampaignLine)camp.lines.elementAt(r);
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
	
	
}
