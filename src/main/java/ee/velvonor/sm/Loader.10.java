package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Loader {

	private SalesModule sm = null;
	
	public void showImportReport(final HashMap vead, final SalesModule sm) {
		final EditText id = new EditText(sm);
		id.setFocusable(false);
		id.setClickable(true);
		AlertDialog.Builder aDialog = new AlertDialog.Builder(sm);
		aDialog.setTitle(sm.getStringR(R.string.importrep)).setView(id)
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
		final AlertDialog aa = aDialog.create();
		id.setMovementMethod(LinkMovementMethod.getInstance());
		id.append(sm.getDF().format(Calendar.getInstance().getTime()) + " "
				+ sm.getTF().format(Calendar.getInstance().getTime()));
		id.append(sm.lineSep);
		id.append("Versioon 07.09");
		id.append(sm.lineSep);
		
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
					id.append(sm.lineSep + cuid + " " + cust.getName());
					id.append(sm.lineSep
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
							
							id
							.append(sm.lineSep
									+ ean.ea
									+ " : "
									+ ean.ko
									+ " Nr."
									+ ean.info
									+ done
									+ sm.lineSep);

							Utils.clickify(id, ean.ea
									+ "", new ClickSpan.OnClickListener() {
										public void onClick() {
											id.append(ean.ea + " : "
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
												sm.importDialog = aa;
												sm.importTextArea = id;
												aa.hide();
											} else {
												sm.showAllClients();
												sm.custLoadFoundCustomerCode(cuid);
											}

										}
									});
					
					
						}
					}
				}
				id.append(sm.lineSep + sm.lineSep);
			}
		}
		
		if (vead != null) {

			ArrayList thisOne = (ArrayList) vead
			.get("zzz");
			if (thisOne != null && thisOne.size() > 0) {
				id.append(sm.lineSep
						+ sm.getStringR(R.string.missingcust)
						+ sm.lineSep + thisOne.toString());
				id.append(sm.lineSep + sm.lineSep);
			}
			
			id.append(sm.lineSep);
			id.append(sm.lineSep);

			// Every key is tried as a customer code, including the special and "done" keys; only
			// keys found in kliendid print, and their values must be lists of strings.
			Iterator enumer = vead.keySet().iterator();
			
			while(enumer.hasNext()){
				String code = (String)enumer.next();
				
				Customer cust = (Customer) sm.kliendid.get(code);
				if (cust != null) {
					ArrayList viga = (ArrayList) vead.get(code);
					if (viga.size() > 0) {
						id.append(sm.getStringR(R.string.wareproblem)
								+ cust.getName().toString()
								+ sm.lineSep);
						id.append(sm.getStringR(R.string.warestring)
								+ sm.lineSep);

						for (Iterator en = viga.iterator(); en.hasNext();) {
							String sona = (String) en.next();
							id.append(sona
									+ sm.lineSep);
						}
					}
					id.append(sm.lineSep);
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
						id.append("  " + cust.getName().toString()
								+ sm.lineSep);
					}
				}
			}
		}
		// A failure to show is ignored, and the buttons are still styled.
		try {
			aa.show();
		} catch (Exception e) {
		}

		sm.alertButtonsToShape(aa, 22, 0);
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

						Product prod = (Product) sm.getTooted()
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

						Product prod = (Product) sm.getTooted()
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
		Vector cust = new Vector();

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

						cust.add(crm);
					}
				}
			} while (true);
			ff.close();
			br.close();
		}
		return cust;
	}

}
