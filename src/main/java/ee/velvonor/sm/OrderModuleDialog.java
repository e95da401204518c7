/*
 * Builds and runs the full-width product ordering dialog for a SalesModule. The constructor stacks
 * optional search, button and group rows above the product list in a RelativeLayout, chaining each
 * row under the one before it by view id. A back press does one of three things: it leaves a group
 * drill-down, offers to queue changed listings as REST contract requests, or falls through to
 * close(). close() runs the order-completion checks, questionnaires and list refreshes. The
 * repricing and return flags change the background colour and the list sign, and the supervisor
 * helpers read and write the visor list held on the shared SalesModule.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the mode flags and the title, all state lives on the SalesModule passed in, and the
 * dialog reads and changes its fields directly.
 */
public class OrderModuleDialog extends Dialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Only setRepriceing writes these flags. When retur is true, close() skips the questionnaire
	 * and post-order block.
	 */
	private boolean repriceing = false;
	private boolean retur = false;
	public boolean sortDefault = true;
	public int sortDefaultAct = 0;
	private SalesModule conc = null;
	private RelativeLayout mainPanel = null;

	public OrderModuleDialog(SalesModule conc) {
		super(conc);
		this.conc = conc;
	    mainPanel = new RelativeLayout(conc);
	    mainPanel.setId(102950);
	    setContentView(mainPanel);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// The first button row gets id 102952 before any row is laid out, because every lower row
		// and the product list may anchor BELOW this id.
		conc.getFirstButtonRow().setId(102952);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_TOP);
		if (!conc.showRoom) {
			try {
				HorizontalScrollView hsv = new HorizontalScrollView(conc);
				hsv.setId(102951);
				hsv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				hsv.addView(conc.getProdSearchPanel());
			    mainPanel.addView(hsv, lp);
			} catch (Exception e) {e.printStackTrace();}
		}

		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, 102951);
		try {
			mainPanel.addView(conc.getFirstButtonRow(), lp);
		} catch (Exception e) {e.printStackTrace();}
		
		// The alter group row (102966) is shown when the module has at least one alternative
		// product group. It then becomes the anchor for the rows below it.
		boolean alter = false;
		if (conc.getProdGroupsAlter() != null && conc.getProdGroupsAlter().size() > 0) {
			alter = true;
		}
		
		if (alter) {
			conc.getGruppAlterButtonRow().setId(102966);
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, 102952);
		    mainPanel.addView(conc.getGruppAlterButtonRow(), lp);
		}

		if (conc.sharedPrefs.getBoolean("addGR1Line", false)) {
			conc.getGruppFirstButtonRow().setId(102953);
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if (alter) {
				lp.addRule(RelativeLayout.BELOW, 102966);					
			} else {
				lp.addRule(RelativeLayout.BELOW, 102952);
			}
			// The GR1 row is added only if it is not already a child. Calling addView on a view
			// that already has a parent throws IllegalStateException.
			if (mainPanel.indexOfChild(conc.getGruppFirstButtonRow()) == -1) {
				mainPanel.addView(conc.getGruppFirstButtonRow(), lp);
			}
		}
		
		boolean gr2Added = false;
		if (conc.sharedPrefs.getBoolean("addGR2Line", false)) {
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if (conc.sharedPrefs.getBoolean("addGR1Line", false)) {
				lp.addRule(RelativeLayout.BELOW, 102953);				
			} else {
				if (alter) {
					lp.addRule(RelativeLayout.BELOW, 102966);					
				} else {
					lp.addRule(RelativeLayout.BELOW, 102952);
				}
			}
			// The GR2 row anchors under GR1 when that preference is on, else under the alter row,
			// else under the first button row.
			conc.getGruppSecondButtonRow().setId(102954);
			try {
				mainPanel.addView(conc.getGruppSecondButtonRow(), lp);
				// gr2Added stays false when addView throws, for example because the row already
				// has a parent. The product list then anchors on a higher row.
				gr2Added = true;
			} catch (Exception e1) {}
		}

		// The product list fills the rest and goes below the lowest row shown: GR2 (102954), else
		// GR1 (102953), else the alter group row (102966), else the first button row (102952).
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (conc.sharedPrefs.getBoolean("addGR1Line", false) && !gr2Added) {
			lp.addRule(RelativeLayout.BELOW, 102953);
		}
		else if (gr2Added) {
			lp.addRule(RelativeLayout.BELOW, 102954);
		} else {
			lp.addRule(RelativeLayout.BELOW, alter ? 102966 : 102952);
		}
		conc.getProdList().setId(102955);
		// In showroom mode neither the search row nor the product list is added.
		if (!conc.showRoom) {
			mainPanel.addView(conc.getProdList(), lp);		    
		}
		getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
	}

	@Override
	public void onBackPressed() {
		// A pending memo edit is flushed before anything else, so it is saved whichever path the
		// back press takes below.
		if (conc.prodList.memoChange) {
			conc.showProductMemo(null);
			conc.prodList.memoChange = false;
		}
		// Changed listings become one FIXED contract for the selected customer. Its customers
		// array holds only that customer, and its contractLines hold one entry per fixx element,
		// numbered by rownum from 0.
		if (conc.prodList.listedChange) {
			final Customer cust = conc.getSelectedCustomer();
			JSONArray array = new JSONArray();
			try {
				JSONObject value = new JSONObject();
				value.put("code", cust.getID());
				value.put("name", cust.getName());
				value.put("contractType", "FIXED");
				Calendar cal = Calendar.getInstance();
				value.put("starts", cal.getTimeInMillis());
				// starts is the current time in milliseconds. ends is the same instant moved three
				// calendar years later, so a start in March of one year ends in March three years
				// on.
				cal.add(Calendar.YEAR, 3);
				value.put("ends", cal.getTimeInMillis());
				JSONArray arrayx = new JSONArray();
				JSONObject valuex = new JSONObject();
				valuex.put("code", cust.getID());
				arrayx.put(valuex);
				value.put("customers", arrayx);
				String result = "";
				if (cust.fixx != null && cust.fixx.size() > 0) {
					JSONArray arrayxl = new JSONArray();
					for (int i = 0; i < cust.fixx.size(); i++) {
						JSONObject valuexl = new JSONObject();
						CustProd cp = (CustProd) cust.fixx.get(i);
						valuexl.put("rownum", i);
						JSONObject valuepl = new JSONObject();
						String prodid = cp.getProdID();
						valuepl.put("code", prodid);
						valuexl.put("product", valuepl);						
						// result builds the numbered text shown for confirmation, for example "1.
						// Name A", a newline, then "2. Name B".
						if (i == 0) {
							result = (i + 1) + ". " + conc.getTooted().get(prodid).getName();
						} else {
							result = result + "\n" + (i+1) + ". " + conc.getTooted().get(prodid).getName();
						}
						// Optional flags are written only for positive or non-null values. The kpi
						// is cast to int, so an open amount of 12.7 is sent as 12.
						if (cp.getExpcal() > 0) {
							valuexl.put("pouringdeal", true);
						}
						if (cp.getFixPrice() > 0) {
							valuexl.put("cocktaildeal", true);
						}
						if (cp.getOpenAmount() > 0) {
							valuexl.put("kpi", (int)cp.getOpenAmount());
						}
						if (cp.getPartnerCode() != null) {
							valuexl.put("custItemCode", cp.getPartnerCode());
						}
						if (cp.validuntil > 0) {
							valuexl.put("enddate", Utils.jsonDate(new Date(cp.validuntil)));
						}
						arrayxl.put(valuexl);
					}
					value.put("contractLines", arrayxl);
				}
				array.put(value);
				System.out.println("array " + array.toString());
				String label = conc.getStringR(R.string.conflisting);
				// With no fixx lines, result stays empty and the dialog switches to delete mode.
				// The marker text becomes both the message and the branch test in the Yes handler.
				if (result.equals("")) {
					result = "Deleting listings";
					label = 	conc.getStringR(R.string.delalllisting);
				}
				final String res1 = result;
				AlertDialog.Builder builder = new AlertDialog.Builder(conc);
				builder.setTitle(label);
				builder.setView(conc.getAlertView(result, Gravity.CENTER_HORIZONTAL)).setCancelable(false).setPositiveButton(conc.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						try {
							if (res1.equals("Deleting listings")) {
								// Each '|'-separated token of the fix sort code becomes its own
								// delete request whose body is "[token]". For example, "A|B"
								// queues two requests.
								StringTokenizer st = new StringTokenizer(cust.getFixSortCode(), "|");
								while (st.hasMoreElements()) {
									String code = st.nextToken();
									MyJSON myson = new MyJSON();
									myson.postauth = true;
									myson.setUrl("https://api.salesapp.example/rest/contract/delete");
									myson.setJson(Utils.deCode("[" + code + "]"));
									System.out.println("myjson.toString() " + myson.getJson());
									// restInfo is created on first use. The whole queue is written
									// to restinfo.obj in tempdir before the supervisor mail and
									// the async send are started.
									if (conc.restInfo == null) conc.restInfo = new Vector<MyJSON>();
									conc.restInfo.add(myson);
								}
							} else {
								MyJSON myson = new MyJSON();
								myson.postauth = true;
								myson.setUrl("https://api.salesapp.example/rest/contract/list/");
								myson.setJson(Utils.deCode(array.toString()));
								System.out.println("myjson.toString() " + myson.getJson());
								if (conc.restInfo == null) conc.restInfo = new Vector<MyJSON>();
								conc.restInfo.add(myson);
							}
							try {
								Utils.saveObject(conc.restInfo, conc.tempdir + "restinfo.obj");
							} catch (IOException r) {r.printStackTrace();}
							conc.sendSuperVisorMail();
							conc.sendRestInfoinAsyncTask();
						} catch (Exception e) {e.printStackTrace();}
						// The flag is cleared after Yes even if queuing threw. On No it stays
						// true, so the next back press asks again.
						conc.prodList.listedChange = false;
					}
				}).setNegativeButton(conc.getStringR(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				try {
					// show() does not block, so the code after this confirmation, including
					// close() below, runs before the user answers.
					alert.show();
				} catch (Exception e) {}
				conc.alertButtonsToShape(alert, 22, 0);
			} catch (Exception e) {e.printStackTrace();}
		}
		// After a group-button drill-down, back returns to the product list instead of closing. It
		// restores the folder icon, the title and the list contents.
		if (conc.prodList.wasGrBtnUsed) {
			try {
				conc.prodList.chGrBtn.setImageBitmap(Utils.decodeImage(conc.getResources(), R.drawable.btn_folder_down, 100));
				conc.prodList.chGrBtn.setFocusable(true);
			} catch (Exception e) {}
			conc.prodList.wasGrBtnUsed = false;
			String name = conc.getSelectedCustomer().getName();
			// The title is cut to 24 characters. In call-center mode a non-blank customer type is
			// put in front in parentheses, for example "(B) Shop name".
			if (name.length()>24) {name = name.substring(0, 24);}
			if (conc.isCallCenterMode() && conc.getSelectedCustomer().getType() != null && conc.getSelectedCustomer().getType().trim().length() > 0) {
				name = "(" +conc.getSelectedCustomer().getType() + ") " + name;
			}
			conc.ordModule.setTitleText(name);
			conc.manageProdList();
			// The list is scrolled so the last used item sits a few rows down. Index 10 selects
			// row 6, while indexes 0 to 4 are selected as they are.
			if (conc.prodList.lastUsedListindex > 4) {
				conc.prodList.listLV.setSelection(conc.prodList.lastUsedListindex - 4);				
			} else {
				conc.prodList.listLV.setSelection(conc.prodList.lastUsedListindex);		
			}
		} else {
			close();
		}
	}
	
	public void close() {
		// close() first commits the list state: it ends item selection when there are items, hides
		// the pad, adds the list's orders, clears the filter and posts handler message 406.
		if (conc.prodList.getItemCount() != 0) conc.prodList.itemSelection(false);
		conc.getProdList().pad.hide();
		conc.addProdListOrders();
		conc.prodFilter.deselectAll(true);
		Message m = new Message();
		m.what = 406;
		conc.myViewUpdateHandler.sendMessage(m);
		conc.sndBtn.setEnabled(true);
		// If a tara or tara-deal warning is shown, the list is refreshed and every other closing
		// step is skipped, so the dialog stays open.
		if (conc.showTaraWarning()) {
			conc.manageProdList();
		} else {
			if (conc.hasTaraDeal && conc.showTaraDealWarning()) {
				conc.manageProdList();
			} else {
				if (conc.sharedPrefs.getBoolean("console.useownzip", false) && (Utils.isDiffColorOnOrder(conc) || conc.getSelectedCustomer().diffBackGround2)) {
					conc.showCustDetailDialog("addersscheck");
				} 
				if (conc.sharedPrefs.getBoolean("console.showreference", false) && "direct".equals(conc.getSelectedCustomer().direct)) {
					// The reference comment dialog opens only when the direct customer has no
					// reference info yet.
					if (conc.getSelectedCustomer().getReferenceInfo() == null) {
						conc.showCommentDialog(conc.getSelectedCustomer().getReferenceInfo(), true, false, true);
					}
				}
				// This local flag is separate from hide(). A failing minimum-volume or
				// time-to-sell check clears it, which blocks the final hide() below. A check that
				// passed earlier may already have hidden the dialog.
				boolean hide = true;
				if (conc.sharedPrefs.getBoolean("showIcons", false)) {
					DialogShowers.showButtonLine(conc);
				}
				if (conc.prodGroupFocusEnabled || conc.prodFocusEnabled || conc.isRedLine || conc.isFixedAssort || conc.isMinOrdSum || conc.isMinOrdVol || conc.isMinOrdSumBySendSep || conc.isMinOrdSumByProdType) {
					if (conc.isMinOrdVol) {
						if (Utils.isMinOrdVolOk(conc)) {
							hide();
						} else {
							hide = false;
						}
					}

					if (conc.isMinOrdSumByProdType) {
						if (Utils.isMinOrdSumOkByProdType(conc)) {
							hide();
						} else {
							// A failing minimum sum by product type returns at once. The dialog
							// stays open and every later step, including the questionnaires and
							// list refresh, is skipped.
							return;
						}
					}

					if (conc.prodGroupFocusEnabled) {
						if (Utils.isFocusGroupsOk(conc)) {
							hide();
						} 
					}

					if (conc.prodFocusEnabled) {
						if (Utils.isFocusProdsOk(conc)) {
							hide();
						} else {
							hide();
						}
					}

					// stop as soon as one customer of the order fails the credit check
					Iterator<String> iterator = conc.getOrder().getCustomers().iterator();
					while (iterator.hasNext()) {
						// Each customer in the order is checked in turn, and returning leaves the
						// dialog visible with the rest of close() skipped.
						boolean dfr = Utils.isCreditOkAfterOrder(conc, iterator.next());
						if (!dfr) {return;}
					} 

					// The red-line check is skipped when the einaitavolg property is "true" or
					// call-center mode is on.
					if (!"true".equals(conc.getProperties().getProperty("einaitavolg")) && !conc.isCallCenterMode()) {
						if (conc.isRedLine) {
							if (Utils.isRedLineOk(conc)) {
								hide();
							}
						}
					}

					if (conc.isTimeToSell) {
						if (Utils.isTimeToSellOk(conc)) {
							hide();
						} else {
							hide = false;
						}
					}

					if (conc.isFixedAssort) {
						if (Utils.isFixedAssortOk(conc)) {
							hide();
						}
					}

					if (!conc.isMinOrdSum && conc.isMinOrdSumBySendSep) {
						if (Utils.isMinOrdSumOkBySendSep(conc)) {
							hide();
						}
					}
	
					if (hide) {
						hide();
					}

				} else {
				  // When no check is enabled, the credit check alone decides whether the dialog
				  // hides and the closing continues.
				  if (!Utils.isCreditOkAfterOrder(conc, null)) {return;}
				  hide();
				}
				Utils.isMaximumOrderSumOkAfterOrder(conc);
				if (!retur) {
				  // The supervisor evaluation opens when it is due after the visit and not yet
				  // filled, or when the quest_showNew preference equals the quest_show2 string.
				  if ((conc.isShowSupervisorAfter() && !conc.getSelectedCustomer().isSuperVisorFilled()) || conc.sharedPrefs.getString("quest_showNew", "").equals(conc.getString(R.string.quest_show2))) {
					conc.showSuperVisorEval(false,null, null);
				  }
				  boolean show = false;
				  ArrayList<String> ids = null;
				  if (conc.getSelectedCustomer().getQueryIDs() != null && conc.getSelectedCustomer().getQueryIDs().trim().length() > 0 && conc.quests != null) {
					// Each '|'-separated query id is matched against every quest header. A header
					// qualifies when it is shown after customer activities, its frequency allows
					// it and its schedule is on. All matches across tokens go into one evaluation,
					// and a duplicate token adds its id twice.
					StringTokenizer st = new StringTokenizer(conc.getSelectedCustomer().getQueryIDs(), "|");
					while (st.hasMoreElements()) {
					  String qid = st.nextToken();
					  Iterator itr = conc.quests.keySet().iterator();
					  while (itr.hasNext()) {
						QuestHeader qh = (QuestHeader) itr.next();
						String qkood = qh.id;
						String toShow = qh.toShow;
						String frequency = qh.frequency;
						if ("AFTER_CUSTOMER_ACTIVITIES".equals(toShow) && qkood.equals(qid) && DialogShowers.showQuest(frequency, qid, conc) && Utils.onShedule(qh.schedule, null)) {
							if (ids == null) ids = new ArrayList<String>();
							ids.add(qkood);
							show = true;							
						}
					  }
					}
				  }
				  if (show) conc.showSuperVisorEval(false,ids, null);
				}
				if (conc.getOrder().getOrderLines().size() == 0) {
					conc.getCustChoiceSP().setEnabled(true);
				}
				if (conc.getClrBtn() != null) {
					conc.getClrBtn().setEnabled(true);
				}
				conc.setReturnMode(false);
				conc.prodFilter.showthis = true;
				if (conc.getOrder().getOrderLines().size() == 0) {
					conc.custChoiceSP.setEnabled(true);
				}
				if (conc.MERC_MODE) {
				  String file = conc.getDirIn() + "supervisor.sup";
				  if (new File(file).exists()) {
					// The multiply colour 0xFF00FF00 with add 0 keeps only the green channel of
					// the send button. This marks that supervisor.sup exists in dirIn.
					conc.sndBtn.getBackground().setColorFilter(new LightingColorFilter(0xFF00FF00, 0));
				  }
				}
				// When the selected customer has no order lines but the visor list has a line for
				// them, an empty order labelled with the ankeet string is added.
				if (conc.getOrder().getOrderForCustomer("" + conc.getSelectedCustomer().getID()).getOrderLines().size() == 0 && conc.superVisor != null) {
				  if (conc.superVisor.visorList != null && conc.superVisor.visorList.getCustHasLine(conc.getSelectedCustomer())) {
					conc.addEmptyOrder(conc.getStringR(R.string.ankeet), false, false, false, null);
				  }
				}
				showMercWarning(null);
				showFillSVInfo();
				if (conc.showRoom) {
					conc.refOrdList();
				} else {
					conc.refOrdCustList();
				}
				sendOOS();
				if (conc.TASKER_MODE) {
					conc.ted.show();
				}
				if (conc.prodList.loginfo) {
					Utils.writeSentStr(conc.prodList.logs, conc.dirIn);
				}
				if ("true".equals(conc.mjProps.getProperty("show.possibleaction"))) {
					DialogShowers.showProdActiontoCurrentOrder(conc, conc.order.getOrderForCustomer("" + conc.getSelectedCustomer().getID()));
				}
				boolean showx = false;
				// The contact choice test runs only for a non-empty order in which at least one
				// extra-info entry has a non-empty responsible person.
				if ("true".equals(conc.mjProps.getProperty("show.contactchoise")) && conc.getOrder().getOrderLines().size() != 0) {
					if (conc.getSelectedCustomer().getExtraInfo() != null) {
						Iterator enumer = conc.getSelectedCustomer().getExtraInfo().iterator(); 
						while (enumer.hasNext()) {
							CustomerInfo key = (CustomerInfo) enumer.next();
							if (key.getVastutajaPerson() != null && key.getVastutajaPerson().length() > 0) {
								showx = true;
							}
						}
						if (showx) conc.testContactPerson(conc.getSelectedCustomer());
					}
				}
				// The import dialog is shown again, and its text area is rebuilt. For each
				// customer in misAll with missing products, it lists the products and any quantity
				// already ordered.
				if (conc.importDialog != null)  { 
					conc.importDialog.show();
					conc.getSelectedCustomer().splitTemp = null;
					final EditText id = conc.importTextArea;
					if (id != null) {
						id.setFocusable(false);
						id.setClickable(true);
						id.setText("");
					}
					if (conc.misAll != null && id != null) {
						Iterator it = conc.misAll.keySet().iterator();
						while (it.hasNext()) {
							final String cuid = (String)it.next();
							ArrayList<Toode> misProds = conc.misAll.get(cuid);
							if (misProds.size() > 0) {
								// eaninfo sums amounts per EAN plus split-info key. Each sum is
								// stored as text and parsed again on the next addition, so lines
								// of 3 and 4 for one key give 7.
								Hashtable eaninfo = new Hashtable();
								Enumeration enumer = conc.order.getOrderForCustomer(cuid).getOrderLines().elements(); 
								while (enumer.hasMoreElements()) {
									OrderLine ol = (OrderLine)enumer.nextElement();
									String info = "";
									if (ol.getExtras() != null && ol.getExtras().get("split") != null) {info = (String)ol.getExtras().get("split");}
									Product prod = conc.getProduct(ol.getProduct());
									if (prod != null) {
										String ean = prod.getEAN();
										if (eaninfo.get(ean + info) != null) {
											double seis = Double.valueOf((String)eaninfo.get(ean + info));
											eaninfo.put(ean + info, seis + ol.getAmount() + "");											
										} else {
											eaninfo.put(ean + info, ol.getAmount() + "");																						
										}
									}
								}
								id.append(cuid + " " + ((Customer)conc.kliendid.get(cuid)).getName());
								id.append(conc.lineSep + conc.getStringR(R.string.missingprod) + conc.lineSep);
								for (final Toode ean : misProds) {
									String inff = "";
									if (ean.info != null) {inff = ean.info.toString();}
									String done = "";
									if (eaninfo.get(ean.ea.toString() + inff) != null) {
										done = conc.lineSep + "         " + conc.getString(R.string.ordonorder) + " : " + eaninfo.get(ean.ea + inff);
									}
									id.append(conc.lineSep + ean.ea + " : " + ean.ko + " Nr." + ean.info + done + conc.lineSep);
									// Tapping a missing EAN stores its info as splitTemp and
									// switches customer if needed. It then reopens the order
									// module, hides the import dialog and loads the first group
									// whose text equals that EAN.
									Utils.clickify(id, ean.ea + "", new ClickSpan.OnClickListener() {
										public void onClick() {
											conc.getSelectedCustomer().splitTemp = ean.info + "";
											System.out.println("splitTemp 0 " + conc.getSelectedCustomer().splitTemp);
											if (!cuid.equals(conc.custID)) {
												conc.showAllClients();
												conc.custLoadFoundCustomerCode(cuid);
											} 
											DialogShowers.showOrderModule(false, false, conc);
											conc.importDialog.hide();
											int a = conc.prodFilter.getGroupList().getAdapter().getCount();
											for (int i = 0; i < a; i++) {
												String u = conc.prodFilter.getGroupList().getAdapter().getItem(i).toString();
												if (u.equals(ean.ea)) {
													conc.prodList.loadNewGroup(i);
													break;
												}
											}
										}
									});
								}
							}
							id.append(conc.lineSep + conc.lineSep);
						}
					}
				}
				// The remembered group tags are cleared, so the next opening starts without a
				// preselected group.
				conc.selectedGroupTag2 = null;
				conc.selectedGroupTag1 = null;
			}
		}
	}
	
	private void sendOOS() {
		// The mail is offered when either the property or the preference enables it. The visor
		// data is read fresh from supervisor.sup in dirIn, not from the in-memory supervisor.
		if ("true".equals(conc.getProperties().getProperty("send.oosmail")) || conc.sharedPrefs.getBoolean("send.oosmail", false)) {
			SupervisorInfo visorList = null;
			try {
				visorList = (SupervisorInfo)Utils.readObject(conc.dirIn + "supervisor.sup");
			} catch (Exception e) {e.printStackTrace();}
			ArrayList res = new ArrayList();
			if (visorList != null && visorList.getLines() != null) {
				// The clone is iterated so that changes to the stored lines cannot affect this
				// scan.
				Vector clone = (Vector)visorList.getLines().clone();
				if (clone != null) {
					Enumeration enumer = clone.elements();
					while (enumer.hasMoreElements()) {
						SuperVisorEvalLine line = (SuperVisorEvalLine)enumer.nextElement();
						// The lines kept are PRODUCT lines of the selected customer with result
						// code 999. contains() on the result list drops equal duplicates before
						// askOOSSending receives them.
						if (line.getCustID().equals(conc.getSelectedCustomer().getID()) && line.getResInt3() == 999 && line.getResStr1().equals("PRODUCT")) {
							if (!res.contains(line)) res.add(line);
						}
					}
				}
			}
			if (res.size() > 0) {
				conc.askOOSSending(res);
			}
		}
	}
	
	public boolean isRepriceing() {
		return repriceing;
	}
	
	public boolean isRetur() {
		return retur;
	}

	/**
	 * The check runs when both properties are "true", the sort selector is at position 3 and the
	 * visor list exists. It always returns true.
	 */
	public boolean showFillSVInfo() {
		if ("true".equals(conc.getProperties().getProperty("ins.button")) && "true".equals(conc.getProperties().getProperty("fill.oos.auto"))) {
			Customer cust = conc.getSelectedCustomer();
			if (cust != null && conc.superVisor != null && conc.superVisor.visorList != null) {
				final Vector answeredprods = conc.superVisor.visorList.getProdINSIdsForSelected(cust);
				int koik = conc.superVisor.visorList.getLineNumForSelected(cust);
				// When some products are answered but the line count differs from the fixed
				// product count, for example 7 lines for 10 products, the user is asked. Yes marks
				// the rest out of stock and offers the mail, and No hides the dialog.
				if (cust.getFixedProducts(conc) != null && conc.prodFilter.getSelSort().getSelectedItemPosition() == 3 && answeredprods.size() > 0 && koik != cust.getFixedProducts(conc).size()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(conc);
					builder.setTitle(conc.getStringR(R.string.question));
					builder.setView(conc.getAlertView(conc.getStringR(R.string.markoos), Gravity.NO_GRAVITY)).setCancelable(false).setPositiveButton(conc.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							markAllOOS(answeredprods);
							sendOOS();
						}
					}).setNegativeButton(conc.getStringR(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							hide();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					conc.alertButtonsToShape(alert, 22, 0);
				} else {
					// When the counts match, the fixed products are marked once. The saved
					// "sortok" line stops this from happening again on the next close.
					if (cust.getFixedProducts(conc) != null && conc.prodFilter.getSelSort().getSelectedItemPosition() == 3 && cust.getFixedProducts(conc).size() == koik) {
						if (!contains("sortok")) {
							markAllOOS(answeredprods);
						}
						conc.setStatus(conc.getStringR(R.string.sortcheck) + " " + conc.getStringR(R.string.ok));
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * A linear scan of the visor lines for a line with the selected customer and this product id.
	 * It returns false when the supervisor or list is missing, or when the id is null.
	 */
	private boolean contains(String prodid) {
		boolean res = false;
		if (conc.superVisor != null && conc.superVisor.visorList != null && prodid != null) {
			Enumeration enumer = conc.superVisor.visorList.getLines().elements();
			while (enumer.hasMoreElements()) {
				SuperVisorEvalLine line = (SuperVisorEvalLine)enumer.nextElement();
				if (line.getCustID().equals(conc.getSelectedCustomer().getID()) && line.getProdID().equals(prodid)) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Every fixed product that exists in tooted and is not in ids is saved as out of stock through
	 * one reused SVProdDialog. The supervisor is created on first need with a blank comment.
	 */
	private void markAllOOS(Vector ids) {
		Customer cus = conc.getSelectedCustomer();
		Iterator enume = cus.getFixedProducts(conc).iterator();
		SVProdDialog svp = null;
		while (enume.hasNext()) {
			CustProd idd = (CustProd)enume.next();
			Product prod = conc.tooted.get(idd.getProdID());
			if (prod != null && !ids.contains(idd.getProdID())) {
				if (conc.superVisor == null) {
					conc.superVisor = new SuperVisorDialog(conc, false, false);
					conc.superVisor.setComment(" ");
				}						
				if (svp == null) {
					svp = new SVProdDialog(conc, prod, null, conc.superVisor.visorList);
				}
				svp.setStuff(prod, null, conc.superVisor.visorList);
				svp.setSaveDeal(true);
				svp.isINSFast = true;								
				svp.setIsoos(true);
				svp.setIsins(false);
				try {
					svp.saveInfo(true,false);
					conc.superVisor.saveInfo();
				} catch (Exception e) {e.printStackTrace();}
			}
		}
		// When every fixed product was answered, a synthetic "sortok" product is saved with both
		// the out-of-stock and in-stock flags. This is the line contains("sortok") looks for.
		if (ids.size() == cus.getFixedProducts(conc).size()) {
			Product prod = new Product("sortok");
			prod.setName("Sortiment OK");
			if (conc.superVisor == null) {
				conc.superVisor = new SuperVisorDialog(conc, false, false);
				conc.superVisor.setComment(" ");
			}						
			if (svp == null) {
				svp = new SVProdDialog(conc, prod, null, conc.superVisor.visorList);
			}
			svp.setSaveDeal(true);
			svp.setIsoos(true);
			svp.setIsins(true);
			svp.setStuff(prod, null, conc.superVisor.visorList);
			try {
				svp.saveInfo(true, true);
				conc.superVisor.saveInfo();
			} catch (Exception e) {e.printStackTrace();}
		}
	}

	public boolean showMercWarning(final EmptyOrderFrame eof) {
		boolean mercOosCheck = false;
		if ("true".equals(conc.getProperties().getProperty("ins.button")) && "true".equals(conc.getProperties().getProperty("oos.button")) && conc.MERC_MODE) {mercOosCheck = true;}
		// In merchandiser mode with both buttons enabled and sort position 3, the check applies
		// only when some products are answered but fewer than the list holds, for example 5 of 12.
		if (mercOosCheck && conc.superVisor != null && conc.prodFilter.getSelSort().getSelectedItemPosition() == 3) {
			Customer cust = conc.getSelectedCustomer();
			int prodlistCount = conc.prodList.getItemCount(); 
			int answeredprods = conc.superVisor.visorList.getLineNumForSelected(cust);
			if (prodlistCount > answeredprods && answeredprods != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(conc);
				builder.setTitle(conc.getStringR(R.string.question));
				builder.setView(conc.getAlertView(conc.getStringR(R.string.oosnotmarked), Gravity.NO_GRAVITY)).setCancelable(false).setPositiveButton(conc.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				}).setNegativeButton(conc.getStringR(R.string.no), new DialogInterface.OnClickListener() {
					// Yes leaves things as they are. No dismisses the optional empty-order frame
					// and reopens the order module so the remaining products can be marked.
					public void onClick(DialogInterface dialog, int id) {
						if (eof != null) {eof.dismiss();}
						DialogShowers.showOrderModule(false, false, conc);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				conc.alertButtonsToShape(alert, 22, 0);
			}
		}
		return true;
	}

	public void setWaybill(boolean waybill) {
		if (waybill) {
			mainPanel.setBackgroundColor(Color.parseColor("#75cefa"));
	    } else {
	    	mainPanel.setBackgroundColor(Color.WHITE);
	    }		
	}
	
	public void setRepriceing(boolean repriceing, boolean retur) {
		// The product list is told the new mode first. Repricing takes precedence over return for
		// the colour, and white is used when neither is set.
		conc.prodList.setMinus(repriceing, retur);
		if (repriceing) {
			mainPanel.setBackgroundColor(Color.parseColor("#ff9999"));
	    } else {
	    	if (retur) {
	    		mainPanel.setBackgroundColor(Color.parseColor("#79d279"));
	    	} else {
	    		mainPanel.setBackgroundColor(Color.WHITE);
	    	}
	    }
		this.retur = retur;
		this.repriceing = repriceing;
	}

	private String titleText = null;

	public String getTitleText() {
		return titleText;
	}

	/**
	 * On tablets the title is set as HTML enlarged twice by nested big tags, while getTitleText
	 * returns the text as given.
	 */
	public void setTitleText(String titleText) {
		this.titleText = titleText;
		if (conc.isTablet)
			setTitle(Html.fromHtml("<big><big>" + titleText + "</big></big>"));
		else
			setTitle(titleText);
	}

}
