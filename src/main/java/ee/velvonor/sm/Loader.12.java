package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import org.json.JSONException;
import org.json.simple.JSONObject;

public class Loader {
	private SalesModule sm = null;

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
					val1=(String)tok.nextToken();
					klient=(Customer)sm.getKliendid().get(val1);
					if(klient!=null) {
						if(tok.hasMoreTokens()) {
							val2=(String)tok.nextToken();
							// Only rows for the current agent apply. A later matching row for the
							// same customer overwrites the code.
							if(sm.getAgent().equals(val2)) {
								if(tok.hasMoreTokens()) {
									val3=(String)tok.nextToken();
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
						((Customer)klient).addAgent(agent);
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

		String oldAg=null;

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
						if(oldAg==null || !oldAg.equals(val0)) {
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
							if(!((Customer)klient).getDebtObjects().contains(cod)) {
								((Customer)klient).addDebtObjects(cod);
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
						oldAg=val0;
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
								val5=tok[5];
								if(val5.trim().length()>0) {
									debet.setDate(val5);
								}
								val6=tok[6];
								if(val6.trim().length()>0) {
									debet.setPayer(val6);
								}
							} catch(Exception e2) {}
							try {
								val7=tok[7];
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
					toode=(Product)sm.getTooted().get(kood);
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
	
}
