package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * This view hosts the product list (listLV) and an optional multi-column grid (gw). It routes taps
 * on either one to the amount pad, the price list, the return/reprice dialog or the shop-version
 * amount dialog.
 */
public class BufferedScrollPane extends LinearLayout implements View.OnClickListener, View.OnKeyListener,
		AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, View.OnLongClickListener, DialogInterface.OnCancelListener,
		AdapterView.OnItemLongClickListener,
		View.OnTouchListener {
	private Vector urlProds;
	private long autoentertime = 0;
	int columns = 0;

	GridView gw = null;
	public Dialog pad = null;
	Product prod1 = null;
	private Vector data = new Vector();

	public ListView listLV = null;
	public MyAdapterSelectable list = null;
	public MyItemListBaseAdapter list2 = null;
	private SalesModule parent = null;
	private String eestext = "";
	private AbstractPriceList priceList = null;

	Product lastSelectedItem = null;
	public int lastSelectedindex = -1;
	public int lastSelectedGalleryindex = -1;

	RelativeLayout rll = null;
	TextView lisatext = null;

	public ImageButton chGrBtn = null;

	private Button kogusBtn = null;

	private boolean minusMode = false;
	public boolean repriceMode = false;
	public boolean returnMode = false;
	private boolean priceListMode = false;
	private boolean nolonghold = true;

	public ArrayList multiIsUsed = null;

	private Product prod2 = null;
	/**
	 * Defines which list adapter is currently in use : 1 = MyItemListBaseAdapter,
	 * 0 = MyAdapterSelectable
	 */
	public int showStatus = 0;

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		AdapterView<?> source = arg0;
		// In return mode, moving to a different row clears the return checkbox, so a return choice
		// does not carry over to another product.
		if ("true".equals(parent.getProperties().getProperty("return"))
				&& getSelectedIndex() != lastSelectedindex) {
			parent.returnSelectCB.setChecked(false);
		}
		if (source == gw) {// multicolumn prods
			// A multi-choice grid toggles selection and its checkbox mark without opening the pad.
			// multiIsUsed is created on first use and holds the selected products in tap order.
			if (gw.getChoiceMode() == GridView.CHOICE_MODE_MULTIPLE) {
				if (multiIsUsed == null)
					multiIsUsed = new ArrayList();
				try {
					lastSelectedGalleryindex = arg2;		
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If this guard fails, prod1 keeps the product from an earlier tap.
				if (lastSelectedGalleryindex != -1 && urlProds.size() >= lastSelectedGalleryindex)
					prod1 = (Product) urlProds.elementAt(lastSelectedGalleryindex);
				
				LinearLayout grid= (LinearLayout) view;
				TextView tw = (TextView)grid.getChildAt(1);
				
				if (prod1.isSelected()){
					prod1.setSelected(false);
					multiIsUsed.remove(prod1);
					// substring(2) strips exactly the two characters "☑ " added in the else
					// branch, so the label text must stay in step with isSelected().
					tw.setText(tw.getText().toString().substring(2));//remove checkbox
				}				
				else{
					prod1.setSelected(true);
					multiIsUsed.add(prod1);
					tw.setText("☑ "+tw.getText());//add checkbox
				}
			} else {
				pad.setTitle("");
				// Only the first click positions the pad window. It goes at the top with y 50, or
				// at the bottom with y -50 when the "padposition" preference is true. Later clicks
				// keep that position.
				if (!isFirstClick()) {
					setFirstClick(true);
					WindowManager.LayoutParams WMLP = pad.getWindow()
							.getAttributes();
					WMLP.gravity = Gravity.TOP;
					WMLP.y = 50;
					if (parent.sharedPrefs.getBoolean("padposition", false)) {
						WMLP.y = -50;
						WMLP.gravity = Gravity.BOTTOM;
					}
					pad.getWindow().setAttributes(WMLP);
				}
				try {
					lastSelectedGalleryindex = arg2;
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean label = false;
				if (lastSelectedGalleryindex != -1
					&& urlProds.size() >= lastSelectedGalleryindex)
					prod1 = (Product) urlProds.elementAt(lastSelectedGalleryindex);
				// In price list mode the row is checked and the price list refreshes. No pad
				// opens.
				if (isPriceListMode()) {
					int sel = getSelectedIndex(); 
					listLV.setItemChecked(sel, true);
					if (showStatus > 0) {
						list2.setSelectable(arg2);
					} else {
						list.setSelectable(arg2);
					}
					priceList.itemChanged();
				} else {
					if (label)
						parent.setStatus(R.string.prodlabel);
					else {
						listMoved(false);

						// If the product is already in the current customer's order, a dialog asks
						// whether to open the pad for another line or delete the existing line.
						if (lastSelectedItem != null
								&& parent.getOrder().getOrderForCustomer(parent.getCustID()).hasProduct(lastSelectedItem)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
								parent);
							String name = Utils.filter(lastSelectedItem.getName()
								.replaceAll("Â", " ").replaceAll("Â", " "));
							builder.setTitle(name);
							builder.setView(parent.getAlertView(parent
									.getStringR(R.string.repreated)
									+ " "
									+ parent.getStringR(R.string.no3).toLowerCase()
									+ "\n"
									+ Utils.cleanLitLatEst(name), 1))
									.setCancelable(true)
									.setPositiveButton(
											parent.getStringR(R.string.add),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													if (showStatus == 0) {
														String name = Utils
																.filter(lastSelectedItem
																		.getName()
																		.replaceAll(
																				" Â",
																				" ")
																		.replaceAll(
																				"Â",
																				" ")
																		.replaceAll(
																				" Â",
																				" ")
																		.replaceAll(
																				"¹",
																				" "));
														name = Utils.remText(
																name, "|a");
														if (parent.isTablet)
															pad.setTitle(Html
																	.fromHtml("<big><big>"
																			+ eestext
																			+ " "
																			+ name
																			+ "</big></big>"));
														else
															pad.setTitle(eestext
																	+ " "
																	+ name);
													}
													try {
														pad.show();
													} catch (Exception e) {
													}
													dialog.dismiss();
												}
											})
											.setNegativeButton(
													parent.getStringR(R.string.delete),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															// A grid (columns > 0) indexes urlProds and a plain
															// list indexes data, both by getSelectedIndex().
															if (columns > 0) {
																prod1 = (Product) urlProds
																.elementAt(getSelectedIndex());
															} else {
																prod1 = (Product) data
																	.elementAt(getSelectedIndex());
															}
															if (prod1 != null) {
																// Amount 0, discount -1 and a null action clear the
																// product's selection state before its order line is
																// removed.
																prod1
																.setSelectedAmount(0);
																prod1
																.setSelDiscount(-1);
																prod1
																.setSelectedAction(null);
																if (parent
																.getOrder().getOrderForCustomer(parent.custID)
																.hasProduct(prod1))
																	parent
																			.getOrder()
																			.removeLine(
																					parent.custID,
																					prod1.getID());
																if (!parent.sharedPrefs.getBoolean(
																	"listSearch",
																	false)
																	&& getSelectedIndex() > list.getCount())
																	parent
																			.locateProdName(
																					prod1.getName(),
																					getBS());
																updateList();
															}
															dialog.dismiss();
														}
													});
								AlertDialog aa = builder.create();
								try {aa.show();
								} catch (Exception e) {}
								// The dialog's buttons are created during show(), so they are
								// styled and disabled here and not on the builder.
								parent.alertButtonsToShape(aa, 22, 0);
								if ("true".equals(parent.getProperties()
									.getProperty("prodlist.noaddbutton"))) {
									aa.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
									aa.getButton(DialogInterface.BUTTON_POSITIVE)
									.setTextColor(Color.GRAY);
								}
								// The pad is hidden while the choice dialog is up. The add button
								// opens the pad again.
								parent.hidePadThread();
							} else
							{//order pane
								String gg = parent.sharedPrefs
									.getString("gallerym", null);
								// With the list2 adapter, and gallerym unset or not starting with
								// a digit, the title comes from the list2 item name. Otherwise it
								// comes from prod1.
								if (showStatus == 1 && (gg == null || 
										!Utils.isNumeric(gg.substring(0, 1)))) {
									String name = list2.getItem(arg2).getItemName()
									.replaceAll(" Â", " ")
									.replaceAll("¹", " ");
									name = Utils.remText(name, "|a");
									if (parent.isTablet)
										pad.setTitle(Html.fromHtml("<big><big>"
												+ eestext + " " + name
												+ "</big></big>"));
									else
										pad.setTitle(eestext + " " + name);
								} else {
									String name = Utils.filter(prod1.getName()
										.replaceAll(" Â", " ")
										.replaceAll("Â", " ")
										.replaceAll(" Â", " ")
										.replaceAll("¹", " "));
									name = Utils.remText(name, "|a");
									if (parent.isTablet)
										pad.setTitle(Html.fromHtml("<big><big>"
												+ eestext + " " + name
												+ "</big></big>"));
									else
										pad.setTitle(eestext + " " + name);
								}
								// Expects lastSelectedItem to be set. The group button turns
								// orange when the product's group is a known product group, grey
								// otherwise.
								String group = lastSelectedItem.getGroup();
								if (group != null
										&& getSM().getProdGroups().get(group) != null)
									chGrBtn.getBackground().setColorFilter(
										new LightingColorFilter(Color
											.parseColor("#FF9900"), 0));
								else
									chGrBtn.getBackground().setColorFilter(
										new LightingColorFilter(Color.GRAY, 0));
								// A row whose text contains "NOTALLOWED" does not open the pad.
								// The row is either one TextView or a LinearLayout whose children
								// from index 1 are TextViews. A failed cast in the first form
								// falls through to the second.
								boolean show = true;
								try {
									if (((TextView) view).getText().toString()
										.indexOf("NOTALLOWED") != -1)
										show = false;
								} catch (Exception e) {
									try {
										int childCount = ((LinearLayout) view)
										.getChildCount();
										for (int i = 1; i < childCount; i++) {
											if (((TextView) ((LinearLayout) view)
												.getChildAt(i)).getText().toString()
												.indexOf("NOTALLOWED") != -1)
												show = false;
										}
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
								if (show) {
									try {
										pad.show();
									} catch (Exception e) {
									}
								} else
									parent.setStatus(R.string.notallowed);

								// A secondary name containing "POS" is also shown as an error
								// message.
								if (lastSelectedItem != null
										&& lastSelectedItem.getNameSecond() != null
										&& lastSelectedItem.getNameSecond().contains("POS")) 
										parent.showError(lastSelectedItem.getNameSecond());

								// A positive autoentertime makes the pad try to enter the amount
								// automatically.
								if (autoentertime > 0) {
									tryEnterAmount();
								}
							}// end order pane
						
							if ("true".equals(parent.getProperties().getProperty(
								"prodlist.lineextra"))) {
							try {
								// A view that still has a parent cannot be added again, so
								// lisatext is detached before it may be re-added.
								rll.removeView(lisatext);
							} catch (Exception e) {
							}
							String lineinfo = DataHelper.getLineInfoFromListFast(
								lastSelectedItem, parent.getSelectedCustomer(),
								parent);
							// Line info that is null, or exactly NEW, SOON or CENTRAL, shows
							// nothing. SOON inside longer text is removed. Text over 150
							// characters is cut to 150 plus " ...", so 200 characters become 154.
							// Each '|' becomes a line break.
							if (lastSelectedItem != null && lineinfo != null
								&& !lineinfo.equals("NEW")
								&& !lineinfo.equals("SOON")
								&& !lineinfo.equals("CENTRAL")) {
								if (lineinfo.contains("SOON"))
									lineinfo = Utils.remText(lineinfo, "SOON");
								if (lineinfo.length() > 150)
									lineinfo = lineinfo.substring(0, 150) + " ...";
								lisatext.setText(lineinfo.replace('|', '\n')
									.replace('|', '\n').replace('|', '\n')
									.replace('|', '\n'));
								rll.addView(lisatext);
							}
						}// endif lineextra
					}
				}
			}
		}

		if (source == listLV && nolonghold) {
			// In a multi-choice list a second tap on the same row adds to the amount already
			// ordered. With an existing 3 and an optimal amount of 6 the selection becomes 9. With
			// an optimal amount of 1 or ≤ 0 it becomes 4. The order line is then removed, so the
			// summed amount is held only in the product's selected amount.
			if (listLV.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
				if (multiIsUsed == null)
					multiIsUsed = new ArrayList();		
				Boolean sama = false;
				if (arg2 == lastSelectedindex) 
					sama = true;
				lastSelectedindex = arg2;
				if (showStatus == 0) {
					list.setSelectable(arg2);
				} else
				if (showStatus == 1) {
					list2.setSelectable(arg2);
				}
				if (lastSelectedindex != -1
					&& data.size() >= lastSelectedindex) {
					Product prod1 = (Product) data.elementAt(lastSelectedindex);
					if (sama) {
						double amount = 0;
						if (parent.getOrder()!= null 
								&& parent.getOrder().getOrderLine(parent.custID, prod1.getID())!= null) {
							amount = parent.getOrder().getOrderLine(parent.custID,
									prod1.getID()).getAmount();
						}
						
						if (prod1.getOptAmountInUnits() != 1
								&& prod1.getOptAmountInUnits() > 0) {
							prod1.setSelectedAmount(prod1.getOptAmountInUnits() + amount);
						} else {
							prod1.setSelectedAmount(1 + amount);
						}
						parent.getOrder().removeLine(parent.custID, prod1.getID());
						updateList();
					}
					
				}
			} else
			if (priceListMode) {
				int sel = getSelectedIndex(); 
				listLV.setItemChecked(sel, true);
				if (showStatus == 1) {
					list2.setSelectable(arg2);
				} else {
					list.setSelectable(arg2);
				}
				priceList.itemChanged();
			} else
			if (minusMode) {
				int sel = getSelectedIndex();
				if (sel != -1) {
					resetToast();//remove toast
					final Product prod1 = (Product)data.elementAt(sel);
					final Customer cu = parent.getSelectedCustomer();
					// With reprice.onlysold, only products the customer already has a CustProd
					// record for can be returned or repriced.
					if (Utils.getSettingStatus("reprice.onlysold", parent)) {
						if (cu.getCustProd(prod1.getID()) == null) {
							parent.setStatus(R.string.activitynotallowed);
							return;
						}
					}
					final ProdReturnDialog pacd = new ProdReturnDialog(
						parent, prod1, returnMode);
				
					// The customer's order is looked up by its ID turned into a string.
					Order or = parent.getOrder().getOrderForCustomer(""
							+ cu.getID());
					if (or.hasProduct(prod1)) {
						pacd.delBtn.setEnabled(true);
					} else
					pacd.delBtn.setEnabled(false);
					if (or != null && or.getOrderLines().size() > 0) {	
						OrderLine ol=or.getOrderLine(prod1.getID());
						if (ol != null) {
							// Order lines from this dialog are stored negated (see addOrderLine
							// below), so the amount is negated back for editing. A stored -5 shows
							// as 5.
							pacd.getAmountField().setText("" + -ol.getAmount());
							pacd.discField.setText(""+ol.getDiscount()); 
							pacd.calcPrice();
						}
						
						
						// The first order line's discount sets the dialog mode. Above 0.5 the
						// dialog allows repricing only, otherwise returns only. The askreturndoc
						// setting below overrides this in return mode and forces return-only.
						if (((OrderLine)or.getOrderLines().elementAt(0)).getDiscount()>0.5) {pacd.repriceonly=true;
						pacd.returnonly=false;
						}
						else
						{pacd.repriceonly=false;
						pacd.returnonly=true;
						}
					}
					if (returnMode){
						if ("true".equals(parent.mjProps.getProperty("askreturndoc")) ) {
							pacd.repriceonly=false;
							pacd.returnonly=true;
						}
					}
					pacd.loadReasons();
					if (pacd.followProcess)
					pacd.disableAll(true);
					pacd.delBtn
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									parent.getOrder().removeLine(
											parent.custID,
											prod1.getID());
									// When a repricing limit is configured, removing the line
									// gives back the used credit and recalculates the price.
									if (parent.props.get("repriceinglimit")!=null)
									{
										pacd.saveUsedCredit(false);
										pacd.calcPrice();
									}
									updateList();
									parent.manageProdList();
									cu.setOrderChanged(true);
								}
							});
				
					kogusBtn = pacd.getOkBtn();
					kogusBtn
							.setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									Double amount = null;
									try {
										amount = Double
										.parseDouble(pacd.getAmountField()
												.getText()
												.toString());
									} catch (Exception e) {
									}
									try {
										double disc=pacd.getDiscount();
										// Validation runs in this order. Return mode forces the
										// discount to 0. Reprice mode needs a nonzero discount.
										// The discount may not exceed pacd.mmm. When return
										// documents are offered, position 0 of the spinner does
										// not count as a choice. Last, an amount is required
										// unless it is an inventory return.
										if (returnMode)
											disc=0;
										if (repriceMode && disc==0)
											parent.setStatus(parent
											.getString(R.string.enter)
											+ " "
											+ parent.getString(R.string.discount)
											+ " !");
										else if (disc > pacd.mmm)
											parent.setStatus(parent
												.getString(R.string.enter)
												+ " "
												+ parent.getString(R.string.discount)
												+ " <= "+pacd.mmm+"%");
										else if (pacd.retDocChoice!=null && pacd.retDocChoice.getCount() > 0 &&
												pacd.retDocChoiceSP.getSelectedItemPosition() == 0)
											parent.setStatus(parent
												.getString(R.string.choose)
												+ " "
												+ parent.getString(R.string.originaldoc)
												+ " !");
										else if (pacd.invetoryReturn
												|| !(amount == null || amount == 0)) {
											
											
											if (Utils.getSettingStatus("reprice.onlysold", parent)) {
												CustProd cp = cu.getCustProd(prod1.getID());
												if (cp!= null) {
													double ll = cp.getStockMovedPluss(); //maksimum amount
													// With reprice.onlysold the amount is capped at the
													// customer's moved stock. The cap is shown
													// truncated, so 12.7 appears as "Max ... 12".
													if (amount > ll) {
														parent.setStatus("Max "+parent.getString(R.string.amount) + " " + (int)ll + " !");
														return;
													} 
												}
											}			
											// Return mode rejects any discount that rounds to
											// nonzero at two decimals, even though disc was zeroed
											// above.
											if (returnMode && Utils.Round((float)disc,2)!=0) {
												parent.setStatus(parent
														.getString(R.string.delete)
														+ " "
														+ parent.getString(R.string.discount) 
														+ " !");
											} else {
												if (pacd.priceFieldManu.getText().toString().length() > 0) {
													try {
														double pric = Double.parseDouble(pacd.priceFieldManu.getText().toString());
														prod1.setSelectedPrice(pric);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												if (Utils.getSettingStatus("prodreturn.choice", parent) || Utils.getSettingStatus("prodreturn.choice.inPRD", parent))
													prod1.setReturnReaason(pacd.getText2());
												// In inventory return mode a missing amount becomes
												// -1. In every other mode a missing amount ends the
												// handler without adding a line.
												if ("true".equals(parent.mjProps.getProperty("tagastusMode.inventory"))) {
													if (amount == null)
														amount = -1D;
													String aa = pacd.getTextInvReturn();
														prod1.setSelProdinfo(aa);
												} else
													if (amount == null)
														return;
											if (pacd.textfield.getText().toString().length() > 0)
												pacd.finish3();
												
											if (parent.props.get("repriceinglimit")!=null)
												pacd.saveUsedCredit(true);
											
											if (pacd.innerCB.isChecked())
												prod1.setPl(9);

											
											// The entered amount is negated. Entering 5 stores a
											// line of -5, and the inventory default of -1 stores
											// +1.
											parent.addOrderLine(prod1, cu,
														-amount, disc, null, 0, prod1.innerCaseContent, 0, 100, -2,disc,-1);
											
											// The payer is cut at its first '-', so "123-4"
											// becomes "123". repriceDocnum + payer becomes the
											// order reference and is prepended to the customer's
											// reference info only if it is not already there.
											String pay = cu.getPayer();
											if (pay != null && pay.indexOf("-")!= -1)
												pay = pay.substring(0,pay.indexOf("-"));
											if (!Utils.getSettingStatus("reprice.nocustreference", getSM())) {
												if (!(getSM().getEmail().indexOf("amber")!= -1 && getSM().getEmail().indexOf("interb")!= -1)) {
													parent.getOrder().reference = parent.repriceDocnum + pay;
													if (cu.getReferenceInfo()!=null) {
														if (!cu.getReferenceInfo().contains(parent.repriceDocnum + pay))
															cu.setReferenceInfo(parent.repriceDocnum + pay +" "+cu.getReferenceInfo());
													} else
														cu.setReferenceInfo(parent.repriceDocnum + pay);
												}
											} else
												cu.setReferenceInfo(null);
											
											// pl is set to 9 only for the inner-case checkbox
											// during addOrderLine, then reset here so later
											// selections start from 0.
											prod1.setPl(0);
											updateList();
											parent.manageProdList();
											cu.setOrderChanged(true);
											pacd.dismiss();

											// updateList rebuilds the rows, so the current search
											// text is filtered again to keep the list narrowed.
											if (parent.prodField.getText().length() > 0) {
												String asix = parent.prodField.getText().toString();
												if (showStatus == 1) {
													list2.getFilter().filter(asix);
												} else
													list.getFilter().filter(asix);
											}
											}
										} else {
											parent.setStatus(parent
											.getString(R.string.enter)
											+ " "
											+ parent.getString(R.string.amount)
											+ " !");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
					try {
					// Outside return mode, a dialog that declines to show reports "not allowed"
					// instead.
					if (!pacd.showDialog() && !returnMode) {
						parent.setStatus(R.string.notallowed);
					} else
						pacd.show();
					} catch (Exception e) {}
				}
			}
				
			else if (parent.isDefectiveReturn())
				parent.showDefectiveReturn(prod1);
			else if (parent.sharedPrefs.getBoolean("amountbox.shopversion",
					false)) {
				// In the shop version the existing line is removed first. hasProd marks a negative
				// (return) line and goes to delSVinfo, then the amount dialog opens fresh.
				int sel = getSelectedIndex(); 
				Product  prod1 = (Product) data.elementAt(sel);
				boolean hasProd = false;
				if (parent.getOrder().getOrderForCustomer(parent.custID).hasProduct(prod1)) {
					if (parent.getOrder().getOrderForCustomer(parent.custID)
							.getOrderLine(prod1.getID()).getAmount() < 0)
						hasProd = true;
					parent.getOrder().removeLine(parent.custID, prod1.getID());
				}
				delSVinfo(prod1, hasProd);
				parent.addOrderLineDialog(prod1, false);
				parent.barcodeMode = false;
			}

			else {
				try {
					pad.setTitle("");
					if (!isFirstClick()) {
						setFirstClick(true);
						WindowManager.LayoutParams WMLP = pad
								.getWindow().getAttributes();
						WMLP.gravity = Gravity.TOP;
						WMLP.y = 50;
						if (parent.sharedPrefs.getBoolean(
								"padposition", false)) {
							WMLP.y = -50;
							WMLP.gravity = Gravity.BOTTOM;
						}
						pad.getWindow().setAttributes(WMLP);
					}
					lastSelectedindex = arg2;
					if (showStatus == 0) {
						list.setSelectable(arg2);
					} else {
						if (showStatus == 1) {
							list2.setSelectable(arg2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean label = false;
				boolean timeLimit = false;
				Product prod2 = null;
				if (getSelectedIndex() != -1
						&& data.size() >= getSelectedIndex()) {
					prod2 = (Product) data.elementAt(getSelectedIndex());
				}
				// Label products and products past their order time do not open the pad.
				if (prod2 != null && prod2.isLabel())
					label = true;
				if (prod2 != null && prod2.timeToSell > 0) { //only limited
					if (Utils.timeToSellOver(prod2.timeToSell, parent.getSelectedCustomer().getShipDate()))
						timeLimit = true;
				}
				if (label)
					parent.setStatus(R.string.prodlabel);
				else if (timeLimit) {
					// timeToSell is in milliseconds. 9,000,000 ms gives 2 hours and 150 minutes,
					// and 150 % 60 = 30, so the status reads "2:30". Minutes are not zero-padded,
					// so 7,500,000 ms reads "2:5".
					long hours = TimeUnit.MILLISECONDS.toHours(prod2.timeToSell);
					long minutes = TimeUnit.MILLISECONDS.toMinutes(prod2.timeToSell);
					minutes = minutes % 60;
					parent.setStatus(parent.getStringR(R.string.orderuntil)+ " " + hours + ":" + minutes);
				} else {
					listMoved(false);
					boolean callnodouble=true;
					// call.doublelines turns off the call-center shortcut below, so repeated
					// products get the add/delete dialog.
					if ("true".equals(parent.mjProps.getProperty("call.doublelines"))) {
						callnodouble=false;
					}
					if (lastSelectedItem != null
							&& parent.getOrder().getOrderForCustomer(parent.getCustID()).hasProduct(lastSelectedItem)) {
						// In call-center mode, or with show.pad.straight, a repeated product
						// reopens without asking. Straight mode drops the line and shows the pad,
						// reporting the old amount going to 0. Otherwise the amount dialog opens
						// prefilled with the old amount.
						if (parent.isCallCenterMode() && callnodouble|| "true".equals(parent.getProperties().getProperty("show.pad.straight")))  { //open pad with old amount
							double amount = parent.getOrder().getOrderLine(parent.custID, lastSelectedItem.getID()).getAmount();
							if ("true".equals(parent.getProperties().getProperty("show.pad.straight"))) {
								parent.getOrder().removeLine(parent.custID, lastSelectedItem.getID());
								pad.show();
								parent.setStatus("NB! "+parent.getString(R.string.amount) + " : " + (int)amount + " -> 0");
							} else {
								parent.getOrder().removeLine(parent.custID, lastSelectedItem.getID());
								parent.addOrderLineDialog(lastSelectedItem,  false);
								if (parent.addAmOrd != null) {
									parent.addAmOrd.amountField.setText(""+amount);
									parent.addAmOrd.amountField.selectAll();
								}
							}
									
							
						} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
							parent);
						String name = Utils.filter(lastSelectedItem.getName()
							.replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
						builder.setTitle(name);
						builder.setView(parent.getAlertView(parent.getStringR(R.string.repreated)
								+ " " + parent.getStringR(R.string.no3)+"\n"
								+ Utils.cleanLitLatEst(name), 1))
								.setCancelable(true)
								.setPositiveButton(
										parent.getStringR(R.string.add),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												if (showStatus == 0) {
													String name = Utils
															.remText(Utils
																	.filter(lastSelectedItem
																			.getName()
																			.replaceAll(
																					" Â",
																					" ")
																			.replaceAll(
																					"¹",
																					" ")),
																	"|a");
													if (parent.isTablet)
														pad.setTitle(Html
																.fromHtml("<big><big>"
																		+ eestext
																		+ " "
																		+ name
																		+ "</big></big>"));
													else
														pad
																.setTitle(eestext
																		+ " "
																		+ name);
												}
												try {
													pad.show();
												} catch (Exception e) {
												}
												dialog.dismiss();
											}
										})
										.setNegativeButton(
												parent.getStringR(R.string.delete),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														if (showStatus == 0) {
															String name = Utils
																	.remText(Utils
																			.filter(lastSelectedItem
																					.getName()
																					.replaceAll(
																							" Â",
																							" ")
																					.replaceAll(
																							"¹",
																							" ")),
																	"|a");
															try {
															if (parent.isTablet)
																pad
																.setTitle(Html
																		.fromHtml("<big><big>"
																				+ eestext
																				+ " "
																				+ name
																				+ "</big></big>"));
															else
																pad
																.setTitle(eestext
																		+ " "
																		+ name);
															} catch (Exception e) {}
														}
														prod1 = null;
														try {
															prod1 = (Product) data
																	.elementAt(getSelectedIndex());
														} catch (Exception e) {
														}
														if (prod1 != null) {
															prod1
																	.setSelectedAmount(0);
															prod1
															.setSelectedAmount(0);
															prod1
																.setSelDiscount(-1);
															prod1
																.setSelectedAction(null);
															boolean hasProd = false;
															if (parent
																	.getOrder()
																	.getOrderForCustomer(
																			parent.custID)
																	.hasProduct(
																			prod1)) {
																// A negative existing amount marks a return line,
																// and delSVinfo is told this.
																if (parent
																		.getOrder()
																		.getOrderForCustomer(
																				parent.custID)
																		.getOrderLine(
																				prod1
																						.getID())
																		.getAmount() < 0)
																	hasProd = true;
																parent
																		.getOrder()
																		.removeLine(
																				parent.custID,
																				prod1.getID());
															}
															delSVinfo(prod1,
																	hasProd);
															if (!parent.sharedPrefs
																	.getBoolean(
																			"listSearch",
																			false)
																	&& getSelectedIndex() > list
																			.getCount())
																parent
																		.locateProdName(
																				prod1
																						.getName(),
																				getBS());
															// After deletion a product with a non-blank EAN gets
															// the EAN in front of its name in the pad title.
															if (prod1.getEAN() != null && prod1.getEAN().trim().length() > 0) {
																String name = Utils
																.remText(Utils
																		.filter(prod1
																				.getName()
																				.replaceAll(
																						" Â",
																						" ")
																				.replaceAll(
																						"¹",
																						" ")),
																"|a");
																if (parent.isTablet)
																	pad
																	.setTitle(Html
																			.fromHtml("<big><big>"
																					+ prod1.getEAN()+" "+name
																					+ "</big></big>"));
																else
																	pad
																	.setTitle(prod1.getEAN()+" "
																			+ name);
															} 
															updateList();
														}
														dialog.dismiss();
													}
												});
						AlertDialog aa = builder.create();
						try {
							aa.show();
						} catch (Exception e) {}
						parent.alertButtonsToShape(aa, 22, 0);
						// nodoublelines leaves only the delete choice for a repeated product.
						if ("true".equals(parent.mjProps.getProperty("nodoublelines"))) {
							aa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						} else {
							aa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
						}
								parent.hidePadThread();
						}
					} else {
						if (showStatus == 1) {
							String name = list2.getItem(arg2).getItemName()
									.replaceAll(" Â", " ").replaceAll("¹", " ");
							name = Utils.remText(name, "|a");
							if (parent.isTablet)
								pad.setTitle(Html.fromHtml("<big><big>"
										+ eestext + " " + name
										+ "</big></big>"));
							else
								pad.setTitle(eestext + " " + name);
						} else {
							String name = Utils.filter(((TextView) view)
									.getText().toString().replaceAll(" Â", " ")
									.replaceAll("¹", " "));
							name = Utils.remText(name, "|a");
							try {
							if (parent.isTablet)
								pad.setTitle(Html.fromHtml("<big><big>"
										+ eestext + " " + name
										+ "</big></big>"));
							else
								pad.setTitle(eestext + " " + name);
							} catch (Exception e) {}
						}
						String group = lastSelectedItem.getGroup();
						if (group != null
								&& getSM().getProdGroups().get(group) != null) {
							chGrBtn.getBackground().setColorFilter(
									new LightingColorFilter(Color
											.parseColor("#FF9900"), 0));
						} else {
							chGrBtn.getBackground().setColorFilter(
									new LightingColorFilter(Color.GRAY, 0));
						}
						boolean show = true;
						try {
							if (((TextView) view).getText().toString()
									.indexOf("NOTALLOWED") != -1)
								show = false;
						} catch (Exception e) {
						}
						if (show) {
							try {
							pad.show();
							} catch (Exception e) {
							}
						}
						else
							parent.setStatus(R.string.notallowed);

					if (lastSelectedItem != null
							&& lastSelectedItem.getNameSecond() != null
							&& lastSelectedItem.getNameSecond().contains("POS"))
						parent.showError(lastSelectedItem.getNameSecond());

					if (autoentertime > 0) {
						tryEnterAmount();
					}
					}
				if ("true".equals(parent.getProperties().getProperty("prodlist.lineextra"))) {
				try {
				rll.removeView(lisatext);
				} catch (Exception e) {}
				String lineinfo=DataHelper.getLineInfoFromListFast(lastSelectedItem,
				parent.getSelectedCustomer(), parent);
				if (lastSelectedItem != null && lineinfo!=null && !lineinfo.equals("NEW") && !lineinfo.equals("SOON") && !lineinfo.equals("CENTRAL")) {
				if (lineinfo.contains("SOON")) lineinfo=Utils.remText(lineinfo, "SOON");
				if (lineinfo.length() > 150)lineinfo=lineinfo.substring(0,150)+ " ...";
				lisatext.setText(lineinfo.replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n'));
				rll.addView(lisatext);
				} 
				}
				}
			}
		} //list
		// A false nolonghold set before this call suppresses only this one list click, because the
		// flag is set back to true on every exit path except the early returns.
		nolonghold = true;
	}

}
