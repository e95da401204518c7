package ee.velvonor.sm;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Attaches customer-document campaigns from contracts.json to customers and keeps the local docs
 * folder in step with the files those campaigns list.
 */
public class Loader {
	
	private SalesModule sm=null;
	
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
			Object obj = parser.parse(new FileReader(sm.tempdir+"contracts.json"));
			
			org.json.simple.JSONArray con= (org.json.simple.JSONArray)obj;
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
									Customer ccc=(Customer)sm.getKliendid().get(iterax.next());
									if (ccc.getChain()!=null && ccc.getChain().length()>0 && ccc.getChain().equals(typeID)) {							
										if (ccc.campInff==null) ccc.campInff=new ArrayList();
										if (!ccc.campInff.contains(camp)) ccc.campInff.add(camp);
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

	private static boolean isInsideFolder(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		// Appending the separator keeps a sibling folder such as "docs2" from passing as inside
		// "docs". The base folder itself does not pass either.
		return path.startsWith(basePath + File.separator);
	}

} // end of class
