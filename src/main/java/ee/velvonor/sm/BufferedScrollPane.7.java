package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Product list pane with an amount keypad and per-product action buttons. It handles clicks for
 * all of them through one listener.
 */
public class BufferedScrollPane extends LinearLayout implements
		View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, View.OnLongClickListener, DialogInterface.OnCancelListener,
		AdapterView.OnItemLongClickListener, View.OnTouchListener {

	/**
	 * The data to display.
	 */
	private Vector data = new Vector();
	private Vector urlProds;

	/**
	 * The list widget.
	 */
	public ListView listLV = null;

	/**
	 * The list model.
	 */
	public MyAdapterSelectable list = null;

	/**
	 * The parent containing this scroll pane.
	 */
	private SalesModule parent = null;
	boolean point = false;

	Product lastSelectedItem = null;
	public int lastSelectedindex = -1;
	/**
	 * When true, the next numeric key replaces the amount instead of appending.
	 */
	public boolean newvalue = false;
	private boolean memofastmode = false;
	public boolean mStopThread = false;

	private SVPadDialog sv = null;
	public SVProdDialog svp = null;
	public SVProdDistDialog svd = null;
	public SVProdOpporDialog svo = null;
	public SVProdPalletDialog svdi = null;
	public SVTicTacToeDialog svt = null;
	public SVLeheDialog svl = null;
	public SVLeheTJDialog svl2 = null;

	private boolean isListRed = false;
	private boolean isListGreen = false;
	private boolean isListYellow = false;

	private ImageButton korv = null;
	private ImageButton markAll = null;

	private ImageButton del = null;
	private ImageButton aleBtn = null;
	private ImageButton dealerBtn = null;
	private ImageButton compProd = null;
	private ImageButton webLink = null;
	private ImageButton lastPrice = null;
	public ImageButton chGrBtn = null;
	private ImageButton infoBtn = null;
	private ImageButton caseBtn = null;
	private ImageButton stairsBtn = null;
	private ImageButton testerBtn = null;
	private ImageButton useBonusBtn = null;
	private ImageButton tictacBtn = null;
	private ImageButton prodsvBtn = null;
	private ImageButton sortOkBtn = null;
	private ImageButton groupBtn = null;
	private ImageButton imageBtn = null;

	private ImageButton svBtn = null;
	private ImageButton oosBtn = null;
	private ImageButton rauBtn = null;
	private ImageButton distBtn = null;
	private ImageButton memoBtn = null;
	private ImageButton applyPromoBtn = null;
	public ImageButton listiBtn = null;
	private ImageButton opporBtn = null;
	private ImageButton svdisplayBtn = null;
	private ImageButton valikBtn = null;

	private TreeMap dpoints = null;

	int columns = 0;

	public HashMap custPricesAll = null;
	public HashMap custHinnadAll = null;

	/**
	 * In milliseconds. 0 turns automatic entry off.
	 */
	private long autoentertime = 0;
	private ImageButton rautjBtn = null;

	public Dialog pad = null;
	/**
	 * When false, the low stock question before a discount is skipped.
	 */
	private boolean askQTY = true;
	private ImageButton insBtn = null;

	/**
	 * The English locale gives a dot decimal separator whatever the device locale is.
	 */
	private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	public long asi = 0L;
	private boolean amountIsEntering = false;
	/**
	 * Currency format for the default locale.
	 */
	private DecimalFormat cf = (DecimalFormat) NumberFormat.getCurrencyInstance();
	    
	    /**
	     * Dispatches on the clicked view. Most actions act on the checked row, loaded into prod1.
	     */
	    @Override
	    public void onClick(View v) {
			String label = "";
			boolean image = false;
			// An ImageButton is not a Button, so the cast throws for it. That is how image buttons
			// are told apart from keypad buttons with text labels.
			try {
				if ((Button) v != null)
					label = ((Button) v).getText().toString().trim();
			} catch (Exception e) {
				image = true;
			}
			// Only labelled keys and image buttons reach the per-product actions. A Button whose
			// trimmed text is empty falls through to the korv, valikBtn and groupBtn branches at
			// the end.
			if (!"".equals(label) || image) {

				int lastrow = getSelectedIndex();

				// Unchecking the row and forcing -1 makes the group and selection buttons skip the
				// per-product block entirely.
				if ((v == groupBtn || v == valikBtn) && lastrow != -1) {
					listLV.setItemChecked(listLV.getCheckedItemPosition(), false);
					lastrow = -1;
				}

				int sel = lastrow;
				int pageSel = -1;

				pageSel = listLV.getSelectedItemPosition();
				if (sel != -1) {
					String puhas = "";
					double am = 0d;
					try {

						// Rows are taken from urlProds when columns is positive, otherwise from
						// data. sel must be a valid index in whichever one is used.
						if (columns > 0) {
							prod1 = (Product) urlProds.elementAt(sel);
						} else
							prod1 = (Product) data.elementAt(sel);

						// The first digit after newvalue is set replaces the old amount instead of
						// appending to it.
						if (newvalue && Utils.isNumeric(label)) {
							prod1.setSelectedAmount(0d);
							newvalue = false;
						}

						am = prod1.getSelectedAmount();

						puhas = am + "";

					} catch (Exception e) {
					}

					if (v == del) {
						resetToast();
						mStopThread = true;
						prod1.setSelectedAmount(0d);
						prod1.setSelDiscount(-1d);
						prod1.setSelectedAction(null);
						boolean hasProd = false;
						// hasProd becomes true only when the existing order line had a negative
						// amount. The line is removed either way, and the flag goes on to
						// delSVinfo.
						if (parent.getOrder().getOrderForCustomer(parent.custID)
								.hasProduct(prod1)) {
							if (parent.getOrder()
									.getOrderForCustomer(parent.custID)
									.getOrderLine(prod1.getID()).getAmount() < 0d)
								hasProd = true;
							parent.getOrder().removeLine(parent.custID,
									prod1.getID());
						}

						delSVinfo(prod1, hasProd);

						// When the deleted row lies past the current list count, the product is
						// located again by name. This is skipped when list search is on.
						if (!parent.sharedPrefs.getBoolean("listSearch", false)
								&& sel > list.getCount()) {
							parent.locateProdName(prod1.getName(), this);
						}
						if (prod1.getEAN() != null
								&& prod1.getEAN().trim().length() > 0) {
							String title = prod1.getName();
							title = Utils.remText("|a", title);
							if (parent.isTablet)
								pad.setTitle(Html.fromHtml("<big><big>"
										+ prod1.getEAN()
										+ " "
										+ title.replaceAll(" Â", " ").replaceAll(
												"¹", " ") + "</big></big>"));
							else
								pad.setTitle(prod1.getEAN() + " " + title);
						}
					} else if (v == infoBtn) {
						pad.hide();
						DialogShowers.showProdOrderedHistoryList(prod1, false, parent);
						showPad(true);
					} else if (v == markAll) {
						try {
							resetToast();
							mStopThread = true;
							markFromHis();
						} catch (Exception e) {
						}

					} else if (v == webLink) {
						try {
							resetToast();
							mStopThread = true;
							if (prod1 != null)
								showLink(prod1);
						} catch (Exception e) {
						}

					} else if (v == imageBtn) {
						try {
							resetToast();
							mStopThread = true;
							if (prod1 != null)
								showImage(prod1);
						} catch (Exception e) {
						}

					} else if (v == caseBtn) {
						mStopThread = true;
						pad.hide();
						UnitListDialog ul = new UnitListDialog(parent, false, false,
								prod1, true, isRed());
						try {
							ul.show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (v == sortOkBtn) {
						boolean show = true;

						try {
							// Sortiment check, and the olnyfix and onlytop limits, need sort
							// spinner position 3. If the spinner cannot be read, the defaults stay
							// as they are.
							if (parent.prodFilter.getSelSort().getSelectedItemPosition() != 3) {
								show = false;
							}
						} catch (Exception e) {
						}

						if (show) {
							prod1.setSelectedAmount(0d);
							newvalue = false;
							if (parent.superVisor == null) {
								parent.superVisor = new SuperVisorDialog(parent,
										false, false);
								parent.superVisor.setComment(" ");
								parent.superVisor.setOosmemory(custPricesAll);
								parent.superVisor.setHinnad(custHinnadAll);
							}
							// If a sortok mark already exists, only the status is shown. Otherwise
							// the user confirms, all marks are cleared, and a synthetic "sortok"
							// product is saved.
							if (contains("sortok")) {
								parent.setStatus(parent
										.getStringR(R.string.sortcheck)
										+ " "
										+ parent.getStringR(R.string.ok));
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										parent);
								builder.setTitle(parent.getStringR(R.string.question));

								builder.setView(parent.getAlertView(
										parent.getStringR(R.string.sortcheck)
												+ " 100% "
												+ parent.getStringR(R.string.ok)
												+ " ?", 1))
										.setCancelable(false)
										.setNegativeButton(
												parent.getStringR(R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.dismiss();
													}
												})
										.setPositiveButton(
												parent.getStringR(R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														remMark("all");

														if (svp == null) {
															svp = new SVProdDialog(
																	parent, prod1, null,
																	parent.superVisor.visorList);
														}
														svp.setSaveDeal(true);
														svp.setIsoos(true);
														svp.setIsins(true);

														Product prod = new Product(
																"sortok");
														prod.setName("Sortiment OK");

														svp.setStuff(prod, null,
																parent.superVisor.visorList);
														try {
															svp.saveInfo(true, true);
															parent.superVisor
																	.saveInfo();
															updateList();
														} catch (Exception e) {
															e.printStackTrace();
														}
														parent.setStatus(parent
																.getStringR(R.string.sortcheck)
																+ " 100% "
																+ parent.getStringR(R.string.ok));
													}
												});

								AlertDialog aa = builder.create();
								try {
									aa.show();
								} catch (Exception e) {
								}
								parent.alertButtonsToShape(aa, 22, 0);
							}

						} else
							parent.setStatus(parent
									.getStringR(R.string.sortchecknotpossible));

					} else if (v == listiBtn) {
						showPad(false);
						final boolean hasprod = parent.getSelectedCustomer()
								.hasFixedProduct(prod1);
						AlertDialog.Builder builder = new AlertDialog.Builder(parent);
						builder.setTitle(parent.getStringR(R.string.question));

						String quest = parent.getStringR(R.string.addlisting)
								+ "\n" + prod1.getName();
						if (hasprod) {
							quest = parent.getStringR(R.string.chalisting)
									+ "\n" + prod1.getName();
							builder.setTitle(quest + " ?");

							builder.setView(getListingView());
						} else {
							builder.setTitle(quest + " ?");
							builder.setView(getListingView());
						}

						builder.setCancelable(false)
								.setPositiveButton(
										parent.getStringR(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												if (prod1 != null) {
													resetToast();
													if (hasprod) {
														parent.getSelectedCustomer()
																.removeFixProd(
																		prod1.getID());
														if (parent.superVisor == null) {
															parent.superVisor = new SuperVisorDialog(
																	parent, false, false);
															parent.superVisor
																	.setComment(" ");
															parent.superVisor
																	.setOosmemory(custPricesAll);
															parent.superVisor
																	.setHinnad(custHinnadAll);
														}
														if (parent.superVisor.visorList == null) {
															parent.superVisor.visorList = new SupervisorInfo(
																	parent.getAgent(),
																	parent.getAgentname());
														}
														try {
															HashMap arr = (HashMap) Utils
																	.readObject(parent
																			.getDirIn()
																			+ "tempfix.has");

															// tempfix.has maps customer ID to a list of
															// CustProd. The delisted product is removed from
															// this customer's list, the customer key is dropped
															// when the list is empty, and the file is deleted
															// when the whole map is empty.
															if(arr==null) arr = new HashMap();
															ArrayList cprods = new ArrayList();
															if (arr.get("" + parent.getSelectedCustomer().getID()) != null) {
																cprods = (ArrayList) arr.get("" + parent.getSelectedCustomer().getID());
																// The loop iterates over a clone, so removing from
																// cprods does not break the iterator.
																Iterator itera = ((ArrayList) cprods.clone()).iterator();
																while (itera
																		.hasNext()) {
																	CustProd cp = (CustProd) itera
																			.next();
																	if (cp.getProdID().equals(prod1.getID())) {
																		cprods.remove(cp);
																	}
																}
															}
															if (cprods.size() == 0) {
																arr.remove(""
																		+ parent.getSelectedCustomer()
																				.getID());
															} else {
																arr.put(""
																		+ parent.getSelectedCustomer()
																				.getID(),
																		cprods);
															}

															if (arr.size() == 0) {
																File f = new File(
																		parent.getDirIn()
																				+ "tempfix.has");
																if (f.exists()) {
																	f.delete();
																}
															} else {
																Utils.saveObject(
																		arr,
																		parent.getDirIn()
																				+ "tempfix.has");
															}
														} catch (Exception e2) {
														}

														// The delisting is also recorded as a DELISTED
														// opportunity entry.
														svo = new SVProdOpporDialog(
																parent, prod1, null,
																parent.superVisor.visorList);
														svo.setStuff(prod1, null,
																parent.superVisor.visorList);
														svo.setSaveDeal(true);

														try {
															svo.save("DELISTED");
														} catch (Exception e) {
														}

														parent.manageProdList();
														updateList();
													} else {
														chsUpdListing(hasprod);
													}
													listedChange = true;
												}
											}
										})
								.setNegativeButton(
										parent.getStringR(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												if (hasprod) {
													chsUpdListing(hasprod);
													listedChange = true;
													dialog.dismiss();
												} else
													dialog.dismiss();
											}
										})
								.setNeutralButton(
										parent.getStringR(R.string.back),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
						AlertDialog aa = builder.create();
						try {
							aa.show();
						} catch (Exception e) {
						}
						
						// Buttons can be relabelled only after show(). For a listed product,
						// negative means change and positive means delete. For a new listing, the
						// back button is hidden.
						if (hasprod) {
							aa.getButton(AlertDialog.BUTTON_NEGATIVE).setText(
									R.string.change);
							aa.getButton(AlertDialog.BUTTON_POSITIVE).setText(
									R.string.delete);
							parent.alertButtonsToShape(aa, 22, 1);
						} else {
							aa.getButton(AlertDialog.BUTTON_NEUTRAL)
									.setVisibility(View.INVISIBLE);
							parent.alertButtonsToShape(aa, 22, 0);
						}

					} else if (v == prodsvBtn) {
						showPad(false);
						newvalue = false;
						parent.showSuperVisorEval(true, null, prod1);
					} else if (v == tictacBtn) {
						// Display points are loaded on first use. A failed load leaves null, and
						// loading is tried again on the next press.
						if (dpoints == null) {
							try {
								dpoints = parent.loader.loadDisplayPoints();
							} catch (Exception e) {
							}
						}

						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
							parent.superVisor.setOosmemory(custPricesAll);
							parent.superVisor.setHinnad(custHinnadAll);
						}
						if (parent.superVisor.visorList == null) {
							parent.superVisor.visorList = new SupervisorInfo(
									parent.getAgent(), parent.getAgentname());
						}

						svt = new SVTicTacToeDialog(parent, prod1, null,
								parent.superVisor.visorList, dpoints);
						svt.setStuff(prod1, null, parent.superVisor.visorList);

						svt.setSaveDeal(true);
						try {
							// init() runs after show().
							svt.show();
							svt.init();
						} catch (Exception e) {
						}
					} else if (v == svdisplayBtn) {
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
							parent.superVisor.setOosmemory(custPricesAll);
							parent.superVisor.setHinnad(custHinnadAll);
						}
						if (parent.superVisor.visorList == null) {
							parent.superVisor.visorList = new SupervisorInfo(
									parent.getAgent(), parent.getAgentname());
						}

						svdi = new SVProdPalletDialog(parent, prod1, null,
								parent.superVisor.visorList);
						svdi.setStuff(prod1, null, parent.superVisor.visorList);

						svdi.setSaveDeal(true);
						try {
							svdi.show();
						} catch (Exception e) {
						}
					} else if (v == opporBtn) {
						// Listed products cannot take an opportunity entry.
						if (parent.getSelectedCustomer().hasFixedProduct(prod1)) {
							parent.setStatus(R.string.listednooppor);
						} else {
							showPad(false);
							// The supervisor dialog and its visorList are created on demand with
							// this pane's price maps. The same pattern repeats in the other
							// supervisor actions.
							newvalue = false;
							if (parent.superVisor == null) {
								parent.superVisor = new SuperVisorDialog(parent,
										false, false);
								parent.superVisor.setComment(" ");
								parent.superVisor.setOosmemory(custPricesAll);
								parent.superVisor.setHinnad(custHinnadAll);
							}
							if (parent.superVisor.visorList == null) {
								parent.superVisor.visorList = new SupervisorInfo(
										parent.getAgent(), parent.getAgentname());
							}

							svo = new SVProdOpporDialog(parent, prod1, null,
									parent.superVisor.visorList);
							svo.setStuff(prod1, null, parent.superVisor.visorList);
							svo.setSaveDeal(true);
							try {
								svo.show();
							} catch (Exception e) {
							}
						}
					} else if (v == distBtn) {
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
							parent.superVisor.setOosmemory(custPricesAll);
							parent.superVisor.setHinnad(custHinnadAll);
						}
						if (parent.superVisor.visorList == null) {
							parent.superVisor.visorList = new SupervisorInfo(
									parent.getAgent(), parent.getAgentname());
						}

						svd = new SVProdDistDialog(parent, prod1, null,
								parent.superVisor.visorList);
						svd.setStuff(prod1, null, parent.superVisor.visorList);

						svd.setSaveDeal(true);
						try {
							svd.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (v == oosBtn || v == insBtn) {

						{
							mStopThread = true;

							boolean show = true;

							if ("true".equals(parent.getProperties().getProperty(
									"supervisor.button.olnyfix"))) {
								try {
									if (parent.prodFilter.getSelSort()
											.getSelectedItemPosition() != 3) {
										show = false;
										parent.setStatus(R.string.fixline3);
									} else if (!parent.getSelectedCustomer()
											.hasFixedProduct(prod1)) {
										show = false;
										parent.setStatus(R.string.fixline2);
									}
								} catch (Exception e) {
								}
							}

							if ("true".equals(parent.getProperties().getProperty(
									"supervisor.onlytop"))) {
								try {
									if (parent.prodFilter.getSelSort()
											.getSelectedItemPosition() != 3) {
										show = false;
										parent.setStatus(R.string.fixline3);
									} else if (!Utils.hasFixedProductsInTOP(parent,
											prod1.getID())) {
										show = false;
										parent.setStatus(R.string.fixline4);
									}
								} catch (Exception e) {
								}

							}

							if (show) {

								// A new OOS or INS mark replaces any earlier mark and any sortok
								// mark.
								if (contains()) {

									remMark(prod1);
									parent.setStatus(R.string.replace_previous);
								}
								if (contains("sortok")) {
									remMark("sortok");
								}

								showPad(false);
								newvalue = false;
								if (parent.superVisor == null) {
									parent.superVisor = new SuperVisorDialog(parent,
											false, false);
									parent.superVisor.setComment(" ");
									parent.superVisor.setOosmemory(custPricesAll);
									parent.superVisor.setHinnad(custHinnadAll);
								}
								// Three paths: immediate OOS save, the SVPadDialog, or
								// SVProdDialog when a prod button, supervisor or console mode is
								// active.
								if (!"true".equals(parent.getProperties().getProperty(
										"supervisor.button.prod"))
										&& !parent.SUPERVISOR_MODE && !parent.consoleMode) {
									if ("true"
											.equals(parent
													.getProperties()
													.getProperty(
															"supervisor.button.oos"))) {
										if (parent.superVisor.visorList == null) {
											parent.superVisor.visorList = new SupervisorInfo(
													parent.getAgent(), parent.getAgentname());
										}

										if (svp == null) {
											svp = new SVProdDialog(parent, prod1,null,
													parent.superVisor.visorList);
											svp.setStuff(prod1, null,
													parent.superVisor.visorList);
										} else {
											svp.setStuff(prod1, null,
													parent.superVisor.visorList);
										}
										svp.setSaveDeal(true);
										svp.setIsoos(true);

										try {
											svp.saveInfo(true, false);
											parent.superVisor.saveInfo();
											updateList();
										} catch (Exception e) {
											e.printStackTrace();
										}

									} else {
										if (sv == null) {
											sv = new SVPadDialog(parent, prod1, null,
													parent.superVisor.visorList);
										} else {
											sv.setStuff(prod1, null,
													parent.superVisor.visorList);
										}
										sv.setSaveDeal(true);
										try {
											sv.show();
										} catch (Exception e) {
										}

									}
								} else {
									if (svp == null) {
										if (parent.superVisor.visorList == null) {
											parent.superVisor.visorList = new SupervisorInfo(
													parent.getAgent(),
													parent.getAgentname());
										}
										svp = new SVProdDialog(parent, prod1, null,
												parent.superVisor.visorList);
										svp.setIsoos(true);
										svp.setStuff(prod1, null,
												parent.superVisor.visorList);
									}
									svp.setSaveDeal(true);

									// OOS and INS share one SVProdDialog with opposite flags. The
									// fast modes save at once instead of opening the dialog.
									if (v != insBtn) {
										svp.setIsoos(true);
										svp.setIsins(false);

										svp.setStuff(prod1, null,
												parent.superVisor.visorList);

										svp.isOOSFast = isOosfast();
										if (isOosfast()) {
											try {
												svp.saveInfo(true, false);
												parent.superVisor.saveInfo();
												updateList();
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {
											try {
												svp.show();
											} catch (Exception e) {
											}

										}
									} else {
										svp.setIsins(true);
										svp.setIsoos(false);

										svp.setStuff(prod1, null,
												parent.superVisor.visorList);
										if (isInsfast()) {
											svp.isINSFast = true;
											try {
												svp.saveInfo(false, true);
												parent.superVisor.saveInfo();
												updateList();
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {
											try {
												svp.show();
											} catch (Exception e) {
											}

										}

									}
								}

							} else
								if ("true".equals(parent.getProperties().getProperty(
										"supervisor.button.olnyfix")))
									parent.setStatus(R.string.fixline3);
						}
					} else if (v == rauBtn) {
						mStopThread = true;
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
						}
						if (parent.superVisor != null) {
							if (svl == null) {
								svl = new SVLeheDialog(parent, prod1, null,
										parent.superVisor.visorList);
							} else
								svl.setStuff(prod1, null, parent.superVisor.visorList);

							svl.setSaveDeal(true);
							try {
								svl.show();
							} catch (Exception e) {
							}
							newvalue = false;
						}
						try {
							selectAndScroll(lastSelectedindex);

						} catch (Exception e) {
						}
					} else if (v == svBtn) {
						mStopThread = true;
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
						}
						if (parent.superVisor != null) {
							if (svp == null)
								svp = new SVProdDialog(parent, prod1, null,
										parent.superVisor.visorList);
							svp.setStuff(prod1, null, parent.superVisor.visorList);
							svp.isoos = false;
							svp.isins = false;

							svp.setSaveDeal(true);
							try {
								svp.show();
							} catch (Exception e) {
							}
							// After the price dialog opens, an existing price is selected so that
							// typing replaces it.
							if (svp.priceField.getText().toString().length() > 0) {
								svp.priceField.selectAll();
								Utils.toggleKeyboard(parent);
							}
							newvalue = false;
						}
						try {
							selectAndScroll(lastSelectedindex);
						} catch (Exception e) {
						}
					} else if (v == rautjBtn) {
						mStopThread = true;
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
						}
						if (parent.superVisor != null) {
							if (svl2 == null) {
								svl2 = new SVLeheTJDialog(parent, prod1, null,
										parent.superVisor.visorList);
							} else
								svl2.setStuff(prod1, null,
										parent.superVisor.visorList);

							svl2.setSaveDeal(true);
							try {
								svl2.show();
							} catch (Exception e) {
							}
							newvalue = false;
						}
						try {
							selectAndScroll(lastSelectedindex);
						} catch (Exception e) {
						}
					} else if (label.equals("-")) {
						resetToast();
						// The minus key rejects amounts that break the optimal pack size and
						// resets them to 0. The check applies only when the customer uses optimal
						// amounts and the item is not converted to cases. It is skipped when the
						// amount equals the case size, unless that amount is 1. Example: optimal 6
						// rejects 4 and 8, and accepts 12.
						if (lastSelectedItem != null
								&& !lastSelectedItem.isConvToCases()
								&& lastSelectedItem.getOptAmountInUnits() != -1d
								&& getSM().getSelectedCustomer().useOptAmount
								&& prod1 != null
								&& Math.abs(prod1.getSelectedAmount()) > 0
								&& (Math
										.abs(lastSelectedItem.getSelectedAmount()) != lastSelectedItem
										.getInCases() || Math
										.abs(lastSelectedItem.getSelectedAmount()) == 1)
								&& (Math.abs(lastSelectedItem
										.getOptAmountInUnits()) > prod1
										.getSelectedAmount() || notInt(Math.abs(prod1
										.getSelectedAmount())
										/ lastSelectedItem.getOptAmountInUnits()))) {
							parent.setStatus("Ievad\u012bts nepareizs skaits-> x*"
									+ (int) prod1.getOptAmountInUnits());
							prod1.setSelectedAmount(0d);
						} else {
							// Pressing minus again flips the sign back.
							prod1.setSelectedAmount(prod1.getSelectedAmount() * -1);
							prod1.setSelectTime(Calendar.getInstance().getTime()
									.getTime());
							String unit = prod1.getUnit();
							if (isRed() || unit == null)
								unit = "";
							showToastx(parent.getNF().format(
									prod1.getSelectedAmount()),
									unit.toLowerCase(), prod1.isHasPicture());
							updateList();
							selectAndScroll(sel);
							mStopThread = true;
						}
					} else if (v == chGrBtn) {
						loadFullGroupList(lastSelectedItem.getGroup());
					} else if (v == stairsBtn) {
						mStopThread = true;

						// Each press adds one optimal step. If the minimum is larger than the
						// optimal amount and has not been reached yet, the minimum is added first.
						// Example: min 10, opt 6 gives 0, then 10, then 16. With no positive
						// optimal amount, only the time and the toast update.
						if (prod1.getOptAmountInUnits() > 0d) {
							if (prod1.getMinAmountInUnits() > prod1
									.getOptAmountInUnits()
									&& prod1.getSelectedAmount() < prod1
											.getMinAmountInUnits()) {
								prod1.setSelectedAmount(prod1.getSelectedAmount()
										+ prod1.getMinAmountInUnits());
							} else {
								prod1.setSelectedAmount(prod1.getSelectedAmount()
										+ prod1.getOptAmountInUnits());
							}
						}

						prod1.setSelectTime(Calendar.getInstance().getTime()
								.getTime());
						String unit = prod1.getUnit();
						if (isRed() || unit == null)
							unit = "";
						showToastx(parent.getNF().format(prod1.getSelectedAmount()),
								unit.toLowerCase(), prod1.isHasPicture());
					} else if (v == compProd) {
						resetToast();
						mStopThread = true;
						pad.hide();
						parent.ordModule.hide();
						parent.showSuperVisorEvalProdsOlny();
					} else if (v == valikBtn) {
						resetToast();
						mStopThread = true;
						int col = getCol();
						((Button) v).getBackground().setColorFilter(
								new LightingColorFilter(col, 0x000000));
						((Button) v).invalidate();
						parent.prodFilterBtn.getBackground().setColorFilter(
								new LightingColorFilter(col, 0x000000));
						parent.prodFilterBtn.invalidate();
						try {
							pad.show();
						} catch (Exception e) {
						}
					} else if (v == groupBtn) {

						makeEnd();
						mStopThread = true;
						DialogShowers.showProdFilter(true, false, parent);
						showPad(true);
					} else if (v == useBonusBtn) {
						mStopThread = true;
						// The selected discounts 100, -2, -3 and -4 work as markers. Pressing the
						// button on an already marked item clears it back to -1 with amount 0. -4
						// is the bonus marker set below.
						if (prod1.getSelDiscount() == 100
								|| prod1.getSelDiscount() == -2d
								|| prod1.getSelDiscount() == -3d
								|| prod1.getSelDiscount() == -4d) {
							prod1.setSelDiscount(-1d);
							prod1.setSelectedAmount(0d);
						} else {
							if (getSM().getSelectedCustomer().bonusAvailable != null) {
								if (lastSelectedItem != null
										&& !lastSelectedItem
												.isConvToCases()
										&& lastSelectedItem
												.getOptAmountInUnits() != -1d
										&& getSM().getSelectedCustomer().useOptAmount
										&& prod1 != null
										&& prod1.getSelectedAmount() > 0
										&& lastSelectedItem.getSelectedAmount() != lastSelectedItem
												.getInCases()
										&& (lastSelectedItem
												.getOptAmountInUnits() > prod1
												.getSelectedAmount() || notInt(prod1
												.getSelectedAmount()
												/ lastSelectedItem
														.getOptAmountInUnits()))) {
									String message = parent.getStringR(R.string.optamount1)
											+ " " + lastSelectedItem.getOptAmountInUnits();
									parent.setStatus(message);
									prod1.setSelectedAmount(0d);
								} else {
									if (prod1.getSelectedAmount() > 0d) {
										Utils.calcOrderSum(parent.getOrder()
												.getOrderForCustomer(
														(String) parent
																.getSelectedCustomer()
																.getID()),
												parent.isShowPriceWhitVat(), "333",
												parent);
										// What remains of the customer's bonus is compared with
										// amount times price, where the price includes VAT when
										// prices are shown with VAT. Example: VAT 20 gives a
										// factor of 1.2, price 5 becomes 6, and 3 units cost 18,
										// which is refused if only 15 remains.
										double bl = parent.getSelectedCustomer().bonusAvailable
												- parent.ordBonus;
										double vat = 1d;
										if (parent.isShowPriceWhitVat())
											vat = 1d + prod1.getVat(parent
													.getSelectedCustomer()) / 100d;
										double price = parent.getPriceValue(prod1,
												parent.getSelectedCustomer(), false, false)
												* vat;
										// A customer price below 0.01 falls back to the product's
										// list price.
										if (price < 0.01d)
											price = prod1.getPrice() * vat;

										if (prod1.getSelectedAmount() * price > bl) {

											parent.setStatus(parent
													.getStringR(R.string.salesbonus)
													.toLowerCase()
													+ " "
													+ parent.cf.format(bl)
													+ " !");
											prod1.setSelectedAmount(0d);
										} else {

											prod1.setSelDiscount(-4d);

											parent.addProdListOrders();
											parent.manageProdList();
											updateList();
											selectAndScroll(sel);
											pad.hide();
										}
									} else {
										parent.setStatus(parent.getStringR(
												R.string.enteramount).toLowerCase()
												+ " !");
									}
								}
							} else {
								resetToast();
								parent.setStatus(parent
										.getStringR(R.string.bonusnotallowed)
										.toLowerCase() + " !");
								prod1.setSelDiscount(-1d);
								prod1.setSelectedAmount(0d);
							}
						}

					} else if (v == testerBtn) {
						mStopThread = true;
						boolean bypass = Utils.getSettingStatus(
								"gift.optambypass", parent);
						// Unlike the bonus button, -4 is not cleared here, so only 100, -2 and -3
						// toggle off.
						if (prod1.getSelDiscount() == 100
								|| prod1.getSelDiscount() == -2d
								|| prod1.getSelDiscount() == -3d) {
							prod1.setSelDiscount(-1d);
							prod1.setSelectedAmount(0d);
						} else {
							if (prod1.isGiftAllowed()
									|| getSM().getSelectedCustomer().allowGift) {
								if (parent
										.getSelectedCustomer()
										.getDataVecInfo("bonussaldo") != null)
									Utils.getImageToast(
											parent.getSelectedCustomer()
													.getDataVecInfo("bonussaldo")
													.getContent(), "bonus", parent);
								if (lastSelectedItem != null
										&& !lastSelectedItem
												.isConvToCases()
										&& lastSelectedItem
												.getOptAmountInUnits() != -1d
										&& getSM().getSelectedCustomer().useOptAmount
										&& prod1 != null
										&& prod1.getSelectedAmount() > 0
										&& lastSelectedItem.getSelectedAmount() != lastSelectedItem
												.getInCases()
										&& (lastSelectedItem
												.getOptAmountInUnits() > prod1
												.getSelectedAmount() || notInt(prod1
												.getSelectedAmount()
												/ lastSelectedItem
														.getOptAmountInUnits()))
										&& !bypass) {
									String message = parent.getStringR(R.string.optamount1)
											+ " " + lastSelectedItem.getOptAmountInUnits();
									parent.setStatus(message);
									prod1.setSelectedAmount(0d);
								} else {
									if (prod1.getSelectedAmount() > 0d) {
										prod1.setSelDiscount(-2d);

										// The row index is copied to a final local so the dialog
										// callbacks can scroll back to it.
										final int selx = sel;
										{
											boolean askReason = false;
											if ("true".equals(parent.mjProps
													.getProperty("bigger.disc.addcomment")) || parent.sharedPrefs
													.getBoolean(
															"bigger.disc.addcomment",
															false))
												askReason = true;
											if (askReason) {
												final EditText tf = new EditText(parent);
												AlertDialog.Builder builder = new AlertDialog.Builder(
														parent);
												builder.setTitle(parent.getStringR(R.string.enter)
														+ " "
														+ parent.getStringR(R.string.comment));

												builder.setView(tf)
														.setCancelable(false)
														.setPositiveButton(
																parent.getStringR(R.string.ok),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int id) {
																		// The handler also checks length itself and resets
																		// the gift marker and price when the comment is too
																		// short.
																		if (tf.getText()
																				.toString()
																				.length() > 1) {
																			// Line breaks become spaces, so the comment is
																			// stored as a single line.
																			prod1.setSelProdinfo(tf
																					.getText()
																					.toString()
																					.replaceAll(
																							"\\r\\n|\\r|\\n",
																							" "));
																			parent.addProdListOrders();
																			parent.manageProdList();
																			updateList();
																			selectAndScroll(selx);
																		} else {
																			parent.setStatus(parent
																					.getStringR(R.string.enter)
																					+ " "
																					+ parent.getStringR(R.string.comment));
																			prod1.setSelDiscount(-1d);
																			prod1.setSelectedPrice(0d);
																		}
																	}
																})
														.setNegativeButton(
																parent.getStringR(R.string.back),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int id) {
																		prod1.setSelDiscount(-1d);
																		prod1.setSelectedPrice(0d);
																		prod1.setSelectedAmount(0d);
																		parent.getOrder().removeLine(
																				parent.custID,
																				prod1.getID());
																	}
																});
												final AlertDialog aas = builder.create();
												try {
													aas.show();
												} catch (Exception e) {
												}
												// Dialog buttons exist only after show(). OK starts
												// disabled and the watcher enables it once the
												// trimmed comment is longer than 2 characters.
												aas.getButton(AlertDialog.BUTTON_POSITIVE)
														.setEnabled(false);
												parent.alertButtonsToShape(aas, 22, 0);
												// OK stays disabled until the comment is long enough
												tf.addTextChangedListener(new TextWatcher() {

													public void afterTextChanged(
															Editable s) {

														if (s.toString().trim().length() > 2)
															aas.getButton(
																	AlertDialog.BUTTON_POSITIVE)
																	.setEnabled(true);
														else
															aas.getButton(
																	AlertDialog.BUTTON_POSITIVE)
																	.setEnabled(false);
													}

													public void beforeTextChanged(
															CharSequence s, int arg1,
															int arg2, int arg3) {

													}

													public void onTextChanged(
															CharSequence s, int start,
															int before, int count) {

													}
												});
											} else {

												// A missing or non-numeric amount.warning property
												// turns the large amount confirmation off.
												Integer amountWarning = null;
												if (parent.mjProps
														.getProperty("amount.warning") != null) {
													try {
														amountWarning = Integer.parseInt(parent.mjProps
																.getProperty("amount.warning"));
													} catch (Exception e) {
														amountWarning = null;
													}
												}
												// Amounts at or above the threshold need
												// confirmation. Answering no clears the amount, the
												// discount and case conversion, and removes the
												// order line.
												if (amountWarning != null
														&& lastSelectedItem != null
														&& lastSelectedItem
																.getSelectedAmount() >= amountWarning) {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															parent);
													String name = Utils
															.filter(lastSelectedItem
																	.getName()
																	.replaceAll(" \ufffd",
																			" "));
													builder.setTitle(name);

													builder.setMessage(
															parent.getStringR(R.string.warning12)
																	+ ": "
																	+ lastSelectedItem
																			.getSelectedAmount())
															.setCancelable(false)
															.setPositiveButton(
																	parent.getStringR(R.string.yes),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			parent.addProdListOrders();
																			parent.manageProdList();
																			updateList();
																			selectAndScroll(selx);
																			dialog.dismiss();
																		}
																	})
															.setNegativeButton(
																	parent.getStringR(R.string.no),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			lastSelectedItem
																					.setSelectedAmount(0d);
																			lastSelectedItem
																					.setSelDiscount(-1d);
																			lastSelectedItem
																					.setConvToCases(false);
																			parent.getOrder()
																					.removeLine(
																							(String) parent
																									.getSelectedCustomer()
																									.getID(),
																							prod1.getID());
																			updateList();
																		}
																	});
													AlertDialog aa = builder.create();
													try {
														aa.show();
													} catch (Exception e) {
													}
													parent.alertButtonsToShape(aa, 22, 0);
												} else {

													parent.addProdListOrders();
													parent.manageProdList();
													updateList();
													selectAndScroll(selx);
												}
											}
										}

										pad.hide();
									} else {
										parent.setStatus(parent.getStringR(
												R.string.enteramount).toLowerCase()
												+ " !");
									}
								}
							} else {
								resetToast();
								parent.setStatus(parent
										.getStringR(R.string.giftnotallowed)
										.toLowerCase() + " !");
								prod1.setSelDiscount(-1d);
								prod1.setSelectedAmount(0d);
							}

						}
					} else if (v == lastPrice) {
						CustProd cp = Utils.getCustProd(lastSelectedItem, parent.getSelectedCustomer());
						if (cp != null && cp.getLastPrice() > 0d) {
							lastSelectedItem.setSelectedPrice(cp.getLastPrice());
							// The discount is derived from the last price paid against the list
							// price. Example: list 10, last 8 gives 20 %.
							double disc = (1d - (cp.getLastPrice() / lastSelectedItem
									.getPrice())) * 100d;
							lastSelectedItem.setSelDiscount(disc);
							parent.setStatusYellow("LP: " + cp.getLastPrice(), true);
						} else
							aleBtn.performClick();

					} else if (v == applyPromoBtn) {
						if (lastSelectedItem.hasApplyPromo) {

							double disc = lastSelectedItem.applyPromoDisc;
							if (disc > 0d) {
								lastSelectedItem.setSelDiscount(disc);
								// Example: list price 10 with a 15 % promo gives 8.5.
								double price = lastSelectedItem.getPrice()
										* (100d - disc) / 100d;
								lastSelectedItem.setSelectedPrice(price);
								lastSelectedItem
										.setSelectedAction(lastSelectedItem.applyPromoCode);
								parent.setStatusYellow(
										"AP: " + nf.format(disc) + " % "
												+ parent.cf.format(price), true);
							} else
								parent.setStatusYellow("AP: NOT AVAILABLE", true);
						}
					} else if (v == memoBtn) {

						final Customer cust = parent.getSelectedCustomer();

						// Once the fast checkbox has been ticked in the memo dialog, every later
						// memo press stores a fixed text without asking. Nothing in this class
						// sets the mode back.
						if (memofastmode) {
							lastSelectedItem.memo = "fast memo";
							// Memo keys have the form "productID|customerID". The matching REST
							// record id is kept under the same key with "|id" appended.
							parent.memoStuff.put(lastSelectedItem.getID() + "|"
									+ cust.getID(), "fast memo");
							memoChange = true;
							pad.hide();
							updateList();
						} else {

							final EnterText en = new EnterText(parent,
									R.string.custmemo,false,false, false, false, 
									false);
							en.addDelbtn();
							 
							en.addUploadCB();
							en.addFastCB();
							en.getTextFld().setTextColor(Color.BLACK);

							String memo = null;
							if (parent.memoStuff != null
									&& parent.getSelectedCustomer() != null
									&& parent.memoStuff.get(lastSelectedItem
											.getID()
											+ "|"
											+ parent.getSelectedCustomer().getID()) != null)
								memo = "" + parent.memoStuff.get(lastSelectedItem
										.getID()
										+ "|"
										+ parent.getSelectedCustomer().getID());
							if (memo != null) {
								en.getTextFld().setText(memo);
								// Memos starting with WEBMEMO are shown read-only.
								if(memo.startsWith("WEBMEMO")){
									en.getTextFld().setFocusable(false);
									en.getTextFld().setClickable(false);
									en.getTextFld().setLongClickable(false);
								}
							}

							en.getOkBtn().setOnClickListener(
									new View.OnClickListener() {

										public void onClick(View v) {
											String tx = en.getText();
											// Confirming empty text deletes the memo.
											if (tx.length() > 0) {
												lastSelectedItem.memo = tx;
												if(en.fastCB != null && en.fastCB.isChecked()){
													memofastmode = true;
												}
												if (en.sendViaAPI != null && en.sendViaAPI.isChecked()) {
													Vector<SuperVisorEvalLine> vec = new Vector<SuperVisorEvalLine>();
													SuperVisorEvalLine svl = new SuperVisorEvalLine(
															(String)cust.getID(),
															Utils.enCode(cust
																	.getName()
																	.replaceAll("_", " ")),
															lastSelectedItem
																	.getID(),
															Utils.enCode(lastSelectedItem
																	.getName()),
															0d, 0d, 0d, 0d, 0, 0, 0, 0, 0,
															true, false, false, false,
															0d, 0d, 0d, 0d, "", tx,
															parent.agent, parent.agentname, 0,
															-1, "PRODUCTMEMO", "MEMO",
															"" + Calendar.getInstance().getTime().getTime(), 0,
															0, 0);
													vec.add(svl);
													parent.addRestSupervisorInfo(vec);
												}
												parent.memoStuff.put(lastSelectedItem
														.getID()
														+ "|" + cust.getID(), tx);
												memoChange = true;
											} else {
												if (parent.memoStuff != null
														&& cust != null
														&& parent.memoStuff
																.get(lastSelectedItem
																		.getID()
																		+ "|" + cust.getID()) != null) {
													parent.memoStuff.remove(lastSelectedItem
															.getID() + "|" + cust.getID());
													lastSelectedItem.memo = null;
													
													// mark the memo as deleted in the REST API as well
													String id=(String)parent.memoStuff.get(lastSelectedItem
															.getID() + "|" + cust.getID()+"|id");
													if(id != null){
														MyJSON myson = new MyJSON();
														myson.setUrl("https://api.salesapp.example/rest/supervisors/" + id);
														if (parent.restInfo == null)
															parent.restInfo = new Vector();
														try {
															JSONObject value = new JSONObject();
															value.put("resstr2", "DELETED");

															myson.setJson(value.toString());
															myson.postauth = true;
															myson.patchauth = true;
															parent.restInfo.add(myson);
														} catch (Exception f) {
															f.printStackTrace();
														}
														try {
															Utils.saveObject(parent.restInfo, parent.tempdir
																	+ "restinfo.obj");
														} catch (IOException g) {
															g.printStackTrace();
														}
														parent.memoStuff.remove(lastSelectedItem
																.getID() + "|" + cust.getID()+"|id");
													}
													try {
														Utils.saveObject(parent.memoStuff, parent
																.getDirIn()
																+ "prodmemo.obj");
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
												parent.setStatus(R.string.memodeleted);
												
											
											}
											en.dismiss();
											pad.hide();
											updateList();
											try {
												// The memo map is written to disk after every
												// confirm, whether the memo was added or deleted.
												Utils.saveObject(parent.memoStuff, parent
														.getDirIn()
														+ "prodmemo.obj");
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									});
							try {
								en.show();
							} catch (Exception e) {
							}
						}
					} else if (v == korv) {
						resetToast();
						makeEnd();
						parent.addProdListOrders();
						mStopThread = true;
						// Order info opens only when the order already has lines.
						if (parent.getOrder() != null
								&& parent.getOrder().getOrderLines().size() > 0)
							parent.showOrderInfo(false,-1);

					} else if (v == aleBtn) {

						Customer customer = parent.getSelectedCustomer();
						// Discounts can be blocked for indirect customers by a preference.
						if (parent.sharedPrefs.getBoolean("indirect.nodiscount",
								false) && "indirect".equals(customer.direct)) {
							parent.setStatus(R.string.notallowed);
						} else {
							// When the amount is in cases, stock is compared against amount times
							// the case size.
							double incase = 1d;
							if (lastSelectedItem != null
									&& lastSelectedItem.isConvToCases()
									&& lastSelectedItem.getInCases() > 1d) {
								incase = lastSelectedItem.getInCases();
							}
							double bronn = 0;
							// Reserved stock for the customer's payer is added to the product's
							// stock before comparing.
							if (lastSelectedItem != null&&parent.stockBronn != null	&& parent.stockBronn.get(customer.getPayer()) != null) {
								HashMap<String, Double> brProds = (HashMap) parent.stockBronn
										.get(customer.getPayer());
								if (brProds != null
										&& brProds.get(lastSelectedItem.getID()) != null)
									bronn = brProds.get(lastSelectedItem.getID());
							}
							// The question appears only when combined stock is below the requested
							// units. A combined value of -1, an amount plus reserve of 0, a set
							// sellmain, letthemgo or askQTY being false all skip it. Example:
							// stock 10, reserve 2, 3 cases of 6 gives 18 > 12, so the question is
							// asked.
							if (lastSelectedItem != null
									&& lastSelectedItem.getStock() + bronn != -1
									&& lastSelectedItem.getSelectedAmount() + bronn != 0
									&& (lastSelectedItem.getStock() + bronn) < (lastSelectedItem
											.getSelectedAmount() * incase)
									&& (customer.getSellmain() == null)
									&& !parent.letthemgo && askQTY) {
								String name = 
										Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
								String stockArriving = "";
								if (lastSelectedItem.getArrivesToStock() > 0) {
									Calendar cc = Calendar.getInstance();
									cc.setTimeInMillis(lastSelectedItem
											.getArrivesToStock());
									stockArriving = " ("
											+ parent.getStringR(R.string.stockdate)
											+ " " + Utils.getDateStringYYYYmMMmDD(cc) + ")";
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(
										parent);
								builder.setTitle(name);
								builder.setView(parent.getAlertView(parent.getStringR(R.string.stock1)
										+ " "
										+ ((lastSelectedItem.getStock() + bronn)) +" "
										+ parent.getStringR(R.string.stock2) 
										+ stockArriving, 1))
										.setCancelable(false)
										.setPositiveButton(
												parent.getStringR(R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														showDisc(sel);

														dialog.dismiss();
													}
												})
										.setNegativeButton(
												parent.getStringR(R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														lastSelectedItem
																.setSelectedAmount(0d);
														lastSelectedItem
																.setSelDiscount(-1d);
														lastSelectedItem
																.setConvToCases(false);
														parent.addProdListOrders();
														selectAndScroll(lastSelectedindex);
														resetToast();

													}
												});

								AlertDialog aa = builder.create();
								try {
									aa.show();
								} catch (Exception ex) {
								}

								parent.alertButtonsToShape(aa, 22, 0);

							} else {
								System.out.println("selll " + sel);
								showDisc(sel);

							}
						}
					} else if (v == dealerBtn) {

						resetToast();
						mStopThread = true;
						pad.hide();
						if (parent.warehouse) {
							parent.showDealerProdsDialog();
						} else
							parent.doDealer2(prod1, sel);
					} else if (Utils.isNumeric(label)) {

						// Products marked noOrder cannot take an amount.
						if (prod1 != null && prod1.noOrder) {
							parent.setStatus(R.string.noorder);
						} else
						if (prod1 != null
								&& parent.mjProps.getProperty("dotbutton.block") != null
								&& prod1.getUnit() != null
								&& parent.mjProps.getProperty("dotbutton.block")
										.contains(prod1.getUnit())
								&& label.contains(".")) {
							mStopThread = true;
							parent.setStatus(R.string.integerwarning);
						} else {

							if ("true".equals(parent.mjProps.getProperty("onlyfix"))
									&& !parent.getSelectedCustomer().hasFixedProduct(
											prod1))
								parent.setStatus(R.string.fixline2);
							else {

								// When auto-enter is set, each key starts the wait with that time.
								if (autoentertime > 0) {
									amountIsEntering = true;
									final long tl = autoentertime;
									waitForWild(tl);
								}

								// With integerwarning on, a decimal point asks first. Answering no
								// clears the product's amount, discount, action and order line.
								if ((label + "").equals(".")
										&& "true".equals(parent.getProperties()
												.getProperty(
														"integerwarning"))) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											parent);
									builder.setTitle(parent.getStringR(R.string.question));
									builder.setView(parent.getAlertView(parent.getStringR(R.string.integerwarning)+" ?", 1))
											.setCancelable(false)
											.setPositiveButton(
													parent.getStringR(R.string.yes),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.dismiss();
														}
													})
											.setNegativeButton(
													parent.getStringR(R.string.no),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															if (prod1 != null) {
																resetToast();
																prod1.setSelectedAmount(0d);
																prod1.setSelDiscount(-1d);
																prod1.setSelectedAction(null);
																parent.point = false;
																parent.getOrder().removeLine(
																		(String) parent
																				.getSelectedCustomer()
																				.getID(),
																		prod1.getID());

																updateList();
															}
														}
													});

									AlertDialog aa = builder.create();
									try {
										aa.show();
									} catch (Exception e) {
									}
									parent.alertButtonsToShape(aa, 22, 0);
								}

								// the amount is built up key by key from the pad input
								if (am == 0) {
									if (parent.zeroEntered) {
										label = "0.0" + label;
										parent.zeroEntered = false;
									}

									if (("" + label).equals("0") && parent.point) {
										parent.zeroEntered = true;
									}
									if (parent.point) {
										label = "0." + label;
										parent.point = false;
									}

									if (("" + label).equals(".")) {
										parent.point = true;
									}
									try {
										// Amounts of 100000 or more are refused with a toast, and
										// the previous amount is kept.
										if(Double.valueOf("" + label)<100000)
											prod1.setSelectedAmount(Double.valueOf(""
												+ label));
										else{
											resetToast();
											parent.showToast("Too MUCH !!!");
										}
									} catch (Exception e) {
									}

									if (isRed() && prod1.getInCases() < 1
											&& !"true".equals(parent.mjProps
													.getProperty("sellincases"))) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												parent);
										builder.setTitle("!!!!"
												+ parent.getStringR(R.string.warning)
												+ "!!!!");
										builder.setView(parent.getAlertView("NB!!!! "
												+ parent.getStringR(R.string.amount)
												+ " "
												+ parent.getStringR(R.string.incase)
												+ " "
												+ parent.getStringR(R.string.missing)
												+ " !!!!", 1)).setCancelable(false)
												.setPositiveButton(
														parent.getStringR(R.string.ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.dismiss();
															}
														});

										AlertDialog aa = builder.create();
										try {
											aa.show();
										} catch (Exception e) {
										}
										parent.alertButtonsToShape(aa, 22, 0);
									}
									// Units versus cases follows the red list mode at the moment
									// the key is pressed.
									prod1.setConvToCases(isRed());
									prod1.setSelectTime(Calendar.getInstance().getTime()
											.getTime());

								} else {
									// A "0" typed right after the point is remembered through
									// zeroPointEntered, because "5.0" parses back to 5. The next
									// key then appends after ".0". Example: amount 5, then ".",
									// "0", "7" gives 5.07.
									if (parent.point && ("" + label).equals("0"))
										parent.zeroPointEntered = true;

									// A whole number shows as "N.0", so a single trailing zero
									// decimal is dropped before appending. If a point is pending,
									// it is added back here. Example: amount 5, then ".", then
									// "3": "5.0" becomes "5", then "5.", then "5.3".
									try {
										if (puhas.substring(
														puhas.indexOf(".") + 1,
														puhas.indexOf(".") + 2).equals(
														"0")
												&& puhas.length() == puhas.indexOf(".") + 2) {

											puhas = puhas.substring(0, (am + "")
													.indexOf("."));
											if (parent.point && !parent.zeroEntered
													&& !puhas.equals("0")) {
												puhas = puhas + ".";
												parent.point = false;
											}
										}

									} catch (Exception e) {
									}

									if (parent.zeroEntered) {
										puhas = puhas + ".0";
										parent.zeroEntered = false;
									}

									if (parent.zeroPointEntered){
										parent.zeroEntered = true;
										parent.zeroPointEntered = false;
									}
									if (("" + label).equals(".")) {
										parent.point = true;

									}

									// The amount is rebuilt as text by appending the key to the
									// current value. A local asi hides the field of the same name.
									// The first parse keeps the current value if appending gives
									// an unparseable string, and asi stays 0 if the current value
									// itself will not parse. Example: amount 5 gives "5.0", the
									// trailing ".0" is cut to "5", then key 3 makes "53".
									double asi = 0;
									try {
										asi = Double.valueOf(puhas);
										asi = Double.valueOf(puhas + label);
									} catch (Exception e) {
									}

									if (asi < 100000) {
										prod1.setSelectedAmount(asi);
										prod1.setSelectTime(Calendar.getInstance()
												.getTime().getTime());
										prod1.setConvToCases(isRed());
									} else {
										resetToast();
										parent.setStatus("TOO MUCH!");
									}
								}
								prod1.setCurrentDealer(parent.getSelectedCustomer()
										.getCurrentDealer());
								// For certain account email domains, the dealer is replaced by the
								// customer's warehouse when one is set.
								if ((parent.getEmail().indexOf("client.example") != -1 || parent
										.getEmail().indexOf("vendor.example") != -1)
										&& parent.getSelectedCustomer().getWare() != null
										&& parent.getSelectedCustomer().getWare().trim()
												.length() != 0)
									prod1.setCurrentDealer(new Dealer(parent
											.getSelectedCustomer().getWare()));

								String unit = prod1.getUnit();
								if (isRed() || unit == null)
									unit = "";
								showToastx(
										parent.getNF().format(prod1.getSelectedAmount()),
										unit, prod1.isHasPicture());
								if (pageSel != -1)
									selectAndScroll(pageSel);
								// The list colour decides ordBreak: green 1, red 2, yellow 3, none
								// -1. If several flags are set, the later one wins.
								if (isListGreen)
									prod1.setOrdBreak(1);
								if (isListRed)
									prod1.setOrdBreak(2);
								if (isListYellow)
									prod1.setOrdBreak(3);
								if (!isListYellow && !isListRed && !isListGreen)
									prod1.setOrdBreak(-1);

							}
						}

					} 
				}
			} else if (v == korv) {
				resetToast();
				mStopThread = true;
				parent.addProdListOrders();
				if (parent.getOrder() != null
						&& parent.getOrder().getOrderLines().size() > 0){
					parent.showOrderInfo(false,-1);
					parent.manageProdList();
				}

			} else if (v == valikBtn) {
				resetToast();
				mStopThread = true;
				((ImageButton) v).getBackground().setColorFilter(
						new LightingColorFilter(getCol(), 0x000000));
				try {
					selectAndScroll(0);
				} catch (Exception e) {
				}
			} else if (v == groupBtn) {

				makeEnd();

				resetToast();
				mStopThread = true;
				DialogShowers.showProdFilter(true, false, parent);
				showPad(true);
			}
		}


	/**
	 * Anonymous dialog callbacks read this field when they are clicked, not when they are created.
	 * They act on whichever product is held at that moment.
	 */
	Product prod1 = null;
	/**
	 * Set when a memo or listing changed.
	 */
	public boolean memoChange = false;
	public boolean listedChange = false;
}
