package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class BufferedScrollPane extends LinearLayout implements View.OnClickListener,
		View.OnKeyListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnLongClickListener, 
		DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {

	private long autoentertime = 0;
	private boolean askQTY=true; 
	int columns=0;
	public boolean filterUsed = false;
	private int object=0;
	public Dialog pad=null;
	Product prod1=null;
	private Toast tempToast=null;
	private LinearLayout layout=null;
	private SalesModule parent=null;

	Product lastSelectedItem=null;
	public int lastSelectedindex=-1;
	public int lastSelectedGalleryindex=-1;
	private int palletwarning=0;
	RelativeLayout lll=null;
	private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	int loendur=0;
	public long asi=0;
	private Thread thr2=null;

	public void makeEnd(){
		// Handler() binds to the calling thread's Looper, so makeEnd must run on a thread that has
		// one. The toast is cancelled 10 ms later rather than immediately.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(tempToast!=null) {
					tempToast.cancel();
				}
				
			}
		}, 10);
		
		
		
		// A customer flagged noOrder who has debt cannot order. The dialog's OK only resets the
		// entry, and the method stops before any check or order write.
		if(parent.getSelectedCustomer().noOrder && parent.getSelectedCustomer().getDebt()>0.0d){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(parent);
			builder1.setTitle(R.string.noimport);
		    builder1.setCancelable(false)
		           .setNegativeButton(parent.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (prod1!=null) {
								prod1.setSelectedAmount(0);
								prod1.setSelDiscount(-1);
								prod1.setSelectedAction(null);
								updateList();
								selectAndScroll(lastSelectedindex);
							}	       	
						}
					});
		    AlertDialog aa=null;
		    aa = builder1.create();
		    // A failing show() is ignored, and alertButtonsToShape is still applied to the dialog.
		    try	{aa.show();	} catch (Exception e){};
		    parent.alertButtonsToShape(aa, 22,0);
            return;
		} else
		if (prod1!=null) {
			// The entered amount, discount and price are remembered before the last-price override
			// below. The optimal-amount dialog later restores or rounds from these remembered
			// values, not from the overridden ones.
			setViimKog(prod1.getSelectedAmount());
			setViimAle(prod1.getSelDiscount());
			setViimHind(prod1.getSelectedPrice());
		} else {
			setViimKog(0);
			setViimAle(0);
			setViimHind(0);
		}
		final Customer customer = this.parent.getSelectedCustomer();
		if ("true".equals(parent.getProperties().getProperty(
				"uselastprice"))) {
			
			
			// Without a stored last price for this customer and product, only a status note is
			// shown and the standard price stays.
			final CustProd cp = Utils.getCustProd(this.lastSelectedItem, customer);
			if (cp != null && cp.getLastPrice() > 0) {
				lastSelectedItem.setSelectedPrice(cp.getLastPrice());
				// The discount is derived from the last price against the list price. List price
				// 10 and last price 8 give d1 0.2, stored as discount 20.
				final double d1 = 1 - cp.getLastPrice()
						/ lastSelectedItem.getPrice();
				final double disc = d1 * 100;
				lastSelectedItem.setSelDiscount(disc);

			}
			else
				this.parent.setStatus("Standard price !!! ");
		}
		
		// The customer's own minimum is read first and the customer group's minimum overwrites it,
		// so the group value wins when both exist. An unparsable entry leaves the previous value,
		// and if neither list has the product minAm stays 0 and the check is off.
		double minAm=0;
		if(parent.hasProMinAmountLists){
			if(parent.proMinAmountLists!=null){
				if(parent.proMinAmountLists.get(customer.getID())!=null){
					HashMap vv = (HashMap) parent.proMinAmountLists.get(customer.getID());
					if(vv.get(lastSelectedItem.getID())!=null){
						try {
							minAm = Double.parseDouble(""+vv.get(lastSelectedItem.getID()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 					
				}
				
				if(parent.proMinAmountLists.get(customer.getGroup())!=null){
					HashMap vv = (HashMap) parent.proMinAmountLists.get(customer.getGroup());
					if(vv.get(lastSelectedItem.getID())!=null){
						try {
							minAm = Double.parseDouble(""+vv.get(lastSelectedItem.getID()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 				
				}


				
			}
		}
		
		
		
		
		boolean added=false;
		boolean problems=false;
		
		// Counts entries since the last direct write. It is reset only when no dialog was needed.
		loendur=loendur+1;
		asi = 	Calendar.getInstance().getTimeInMillis();
		
		// Products in minusSales may only be entered with negative amounts. A positive amount is
		// reset on OK, and nothing further in this method runs.
		if( parent.minusSales!=null &&  parent.minusSales.contains	(lastSelectedItem.getID()) && lastSelectedItem.getSelectedAmount()>0){
			String name			 = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
			AlertDialog.Builder builder1 		 = new AlertDialog.Builder(parent);
			builder1.setTitle(name);
		    builder1.setView(parent.getAlertView(parent.getStringR(R.string.onlynegative), 1)).setCancelable(false)
		           .setNegativeButton(parent.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (prod1!=null) {
								prod1.setSelectedAmount(0);
								prod1.setSelDiscount(-1);
								prod1.setSelectedAction(null);
								updateList();
								selectAndScroll(lastSelectedindex);
							}	       	
						}
					});
		    AlertDialog aa=null;
		    aa = builder1.create();
		    try	{aa.show();	} catch (Exception e){};
		    parent.alertButtonsToShape(aa, 22,0);
		    return;
		} else
			
		if ( parent.minusSales!=null && lastSelectedItem.getSelectedAmount()>0 && lastSelectedItem.getGroup().equals("TARA")) {
			added=true;
			final AlertDialog.Builder builder1;
			builder1 = new AlertDialog.Builder(parent);
			String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
			builder1.setTitle(name);
		    builder1.setView(parent.getAlertView(parent.getStringR(R.string.wenteramount), 1)).setCancelable(false)
		           .setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							parent.addProdListOrders();
							dialog.dismiss();
						}
					})
					.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (prod1!=null) {
								prod1.setSelectedAmount(0);
								prod1.setSelDiscount(-1);
								prod1.setSelectedAction(null);
								// Declining removes the product's line from the customer's order
								// as well as resetting the entry.
								parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
								updateList();
							}	       	
						}
					});
		    AlertDialog aa=null;
		    aa = builder1.create();
		    try	{aa.show();	} catch (Exception e){};
		    parent.alertButtonsToShape(aa, 22,0);
		} 
			
			
			// Licence checks. Each rejection sets a status text, zeroes the amount, clears the
			// discount and case conversion, and returns before anything is written to the order.
			if(parent.licenceProductsStatus && lastSelectedItem!=null && lastSelectedItem.getSelectedAmount()>0){
				Vector culic = null;
				// A blank customer licence leaves culic null, so only the group-prefix check below
				// can reject.
				if (customer.getLicence().trim().length() > 0) {
					culic = new Vector();
					StringTokenizer st = new StringTokenizer(customer.getLicence(), "|");
					while (st.hasMoreElements()) {
						culic.add(st.nextElement());
					}
				} 
				// The product group prefix before '|' is compared with the customer's whole
				// licence string, not with its separate parts.
				if (lastSelectedItem != null && lastSelectedItem.getGroup()!=null && lastSelectedItem.getGroup().indexOf("|") != -1 &&
						!lastSelectedItem.getGroup().substring(0, lastSelectedItem.getGroup().indexOf("|")).equals(customer.getLicence())){
					this.parent.setStatus(customer.getLicence() + " "
							+ parent.getStringR(R.string.warning6));
					lastSelectedItem.setSelectedAmount(0);
					lastSelectedItem.setSelDiscount(-1);
					lastSelectedItem.setConvToCases(false);
					this.updateList();
					this.selectAndScroll(lastSelectedindex);
					return;
				} else if (culic != null && lastSelectedItem.licence!=null){
					// A non-blank Type2 on the product must equal one of the customer's licences.
					if (lastSelectedItem.getType2() !=null && lastSelectedItem.getType2().trim().length() > 0){
						boolean korras=false;
						for(int i = 0; i < culic.size(); i++) {
						    String lic = ""+culic.elementAt(i);
						    if(lic.equals(lastSelectedItem.getType2())){
						    	korras=true;
							}
						}
						if(!korras){
							this.parent.setStatus(parent.getStringR(R.string.allowed)+" "+customer.getLicence().replace('|', '&').replace('|', '&').replace('|', '&').replace('|', '&'));
							lastSelectedItem.setSelectedAmount(0);
							lastSelectedItem.setSelDiscount(-1);
							lastSelectedItem.setConvToCases(false);
							this.updateList();
							this.selectAndScroll(lastSelectedindex);
							return;
						}
					}
					HashSet prlic = new HashSet();
					StringTokenizer st = new StringTokenizer(lastSelectedItem.licence, "|");
					while (st.hasMoreElements()) {
						prlic.add(st.nextElement());
					}
					System.out.println("prlic "+prlic.toString());
					// only the customer's first licence is checked against the product's licences
					if (culic.size() > 0) {
					    String lic = ""+culic.elementAt(0);
					    if(!prlic.contains(lic)){
					    	this.parent.setStatus(customer.getLicence() + " "
					    			+ parent.getStringR(R.string.warning6));
							lastSelectedItem.setSelectedAmount(0);
							lastSelectedItem.setSelDiscount(-1);
							lastSelectedItem.setConvToCases(false);
							this.updateList();
							this.selectAndScroll(lastSelectedindex);
							return;
					    }
					}
				}  
			}
			
			Customer cust = parent.getSelectedCustomer();
			// The optimal- and minimum-amount prompts are suppressed when global amount rounding
			// is on but this customer does not round. They are also suppressed when the customer's
			// warehouse is one of the free.ware or free.ware2 values. The mjProps values take
			// precedence over the shared preferences.
			boolean ask=true;
			if (!cust.isMakeAmountRounding() && parent.amountRoundingMode){
				ask=false;
			}

			if (cust.getWare()!=null){
				final String freeware = null!=parent.mjProps.getProperty("free.ware")?parent.mjProps.getProperty("free.ware"):parent.sharedPrefs.getString("free.ware", null);
				final String freeware2 = null!=parent.mjProps.getProperty("free.ware2")?parent.mjProps.getProperty("free.ware2"):parent.sharedPrefs.getString("free.ware2", null);
					
				if ((freeware != null && freeware.equals(cust.getWare())) ||
						(freeware2 != null && freeware2.equals(cust.getWare())) ){
					ask=false;
				}
				if ((null==freeware || !freeware.equals(cust.getCurrentDealer().getId())) &&
						(null!=freeware2 && freeware2.equals(cust.getCurrentDealer().getId()))) {
				}
				
			} if ( ask && this.lastSelectedItem != null && 
					!this.lastSelectedItem.isConvToCases() &&
					this.lastSelectedItem.getOptAmountInUnits()!=-1 
					&& cust.useOptAmount
					&& prod1!=null
					&& Math.abs (prod1.getSelectedAmount())>0
					&& (Math.abs (this.lastSelectedItem.getSelectedAmount()) !=this.lastSelectedItem.getInCases()
							|| Math.abs (this.lastSelectedItem.getSelectedAmount()) ==1
							)
					&& ( ( Math.abs(this.lastSelectedItem.getOptAmountInUnits()) > prod1.getSelectedAmount()  )
							||  notInt(Math.abs(prod1.getSelectedAmount() )/this.lastSelectedItem.getOptAmountInUnits())
						)
				){
				// Reached when ask is set and the amount is not a whole multiple of the optimal
				// amount, or is below it. An amount exactly equal to one case count skips the
				// check unless it is 1. With optimal amount 6, an amount of 8 prompts (8/6 is not
				// whole) and 12 does not.
				added = true;
				problems=true;
				final String message = parent.getStringR(R.string.optamount1)
						+ " " + this.lastSelectedItem.getOptAmountInUnits();
				final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setTitle(Utils.cleanLitLatEst(Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "))));
				builder.setView(parent.getAlertView(message, 1))
						.setCancelable(false)
						.setPositiveButton(
								parent.getStringR(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// Rounding happens only when amount.roundup is "true" or
										// the customer rounds. The existing line is removed first
										// so that addProdListOrders below writes the rounded
										// amount.
										if("true".equals(parent.getProperties().getProperty("amount.roundup")) || parent.getSelectedCustomer().isMakeAmountRounding()){
											parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
												
											lastSelectedItem.setSelectedAmount(
													Utils.makeroundUp(getViimKog(),
													lastSelectedItem.getOptAmountInUnits()));
											lastSelectedItem.setSelDiscount(getViimAle());
											lastSelectedItem.setSelectedPrice(getViimHind());
											Message m = new Message();
											m.what = 265;
											Bundle b1 = new Bundle();
											b1.putString("0", "!!!!! " + parent.getStringR(R.string.amount) + " = " + lastSelectedItem.getSelectedAmount() + " !!!!!");
											m.setData(b1);
											parent.myViewUpdateHandler.sendMessage(m);
										} 
										if (parent.barcodeMode) {
											try {
												if (parent.samsung)Utils.writeSentStr("performClick02", parent.dirIn);
												parent.productSearchButton.performClick();
												if (parent.samsung)Utils.writeSentStr("performClick02", parent.dirIn);
											} catch (Exception e) {
											}										
										}
										parent.addProdListOrders();
										updateList();
										// warn when the order pushes the customer over the credit limit
										if("true".equals(parent.mjProps.getProperty("credit.nosales"))){
										    // The current order total plus used credit is compared
										    // with the customer's limit. Limit 1000, used 800 and
										    // an order of 300 give a total of 1100, shown with a
										    // difference of -100.
										    double sum = Utils.calcOrderSum(parent.getOrder()
													.getOrderForCustomer((String) parent.getSelectedCustomer().getID()), false, "033", parent);
										    Customer cust = parent.getSelectedCustomer();
									        if (cust.getCredit()!=null && cust.getCredit().trim().length()>0){
									        	double limiit= Double.valueOf(cust.getCredit());
									        	if (limiit<cust.getUsedCredit()+sum){
									        		final Toast toast = Toast.makeText(parent,parent.getStringR(R.string.creditlimit)+" "+nf.format(limiit)+"\n"+parent.getStringR(R.string.warning5)+" "+nf.format(cust.getUsedCredit()+sum)+" "+parent.getStringR(R.string.overdue)+" "+nf.format(limiit-(cust.getUsedCredit()+sum)), Toast.LENGTH_LONG);
										        	TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
										        	v.setTextColor(Color.YELLOW);
										        	v.setTextSize(26);
											        try	{toast.show();	} catch (Exception e1){};}
									        }
										}
										dialog.dismiss();
									}
								})
						.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The line is dropped and the amount zeroed, while the remembered
								// discount and price are restored. The amount pad reopens unless
								// list search is on, in which case only the list is refreshed.
								parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
								lastSelectedItem.setSelectedAmount(0);
								lastSelectedItem.setSelDiscount(getViimAle());
								lastSelectedItem.setSelectedPrice(getViimHind());
								lastSelectedItem.setConvToCases(false);
								try {
									if (!parent.sharedPrefs.getBoolean("listSearch", false))
										pad.show();
									else updateList();
								} catch (Exception e) {
								}
							}
						});
				AlertDialog aa=null;
			    aa = builder.create();
			    try	{aa.show();	} catch (Exception e){};
			    parent.alertButtonsToShape(aa, 22,0);
								
			}
			
			// Because && binds tighter than ||, the list minimum (minAm) applies whatever ask,
			// isRed() or the sign of the amount. With minAm 5, amounts 3, 0 and -2 all trigger it.
			// The product minimum applies only to a positive amount.
			if (ask && lastSelectedItem != null && lastSelectedItem.getMinAmountInUnits()!=-1
					&& lastSelectedItem.getSelectedAmount()>0
					&& (lastSelectedItem.getMinAmountInUnits()>lastSelectedItem.getSelectedAmount()
							) && !this.isRed() || minAm>0 && lastSelectedItem.getSelectedAmount() < minAm

				) {
				if(minAm>0) this.parent.setStatus(parent.getStringR(R.string.minamount1)+"|"+parent.getStringR(R.string.minamount2)+" "+minAm);
				else this.parent.setStatus(parent.getStringR(R.string.minamount1)+"|"+parent.getStringR(R.string.minamount2)+" "+lastSelectedItem.getMinAmountInUnits());
				lastSelectedItem.setSelectedAmount(0);
				
				parent.addProdListOrders();
			} 			
			
			// The pallet warning fires only for products flagged with a different colour whose
			// amount reaches palletwarning.
			if (palletwarning > 0 && lastSelectedItem != null
					&& lastSelectedItem.getSelectedAmount() >= palletwarning && lastSelectedItem.isDiffColor()) {
				added=true;
				problems=true;
				final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				final String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " "));
				builder.setTitle(name);
				builder.setMessage(parent.getStringR(R.string.amounttxt3_movex)
						+ " " + lastSelectedItem.getSelectedAmount() + " "
						+ parent.getStringR(R.string.marginal3))
						.setCancelable(false)
						.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								parent.addProdListOrders();
								dialog.dismiss();
							}
						})
						.setNegativeButton(parent.getStringR(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										lastSelectedItem.setSelectedAmount(0);
										lastSelectedItem.setSelDiscount(-1);
										lastSelectedItem.setConvToCases(false);
										parent.addProdListOrders();
										selectAndScroll(lastSelectedindex);
									}
								});
				AlertDialog aa=null;
			    aa = builder.create();
			    try	{aa.show();	} catch (Exception e){};
			    parent.alertButtonsToShape(aa, 22,0);
			}

			
			// A non-numeric amount.warning value is ignored, which disables this check.
			Integer amountWarning=null;
			if (parent.mjProps.getProperty("amount.warning")!=null){
				try	{amountWarning = Integer.parseInt(parent.mjProps.getProperty("amount.warning"));} catch (Exception e){}
			}
			// An amount at or above the threshold needs confirmation. No removes the order line.
			if (amountWarning!=null && lastSelectedItem != null && lastSelectedItem.getSelectedAmount() >= amountWarning) {
				added=true;
				problems=true;
				final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				final String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " "));
				builder.setTitle(name);
				builder.setMessage(parent.getStringR(R.string.warning12)+": " + lastSelectedItem.getSelectedAmount())
						.setCancelable(false)
						.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								parent.addProdListOrders();
								dialog.dismiss();
							}
						})
						.setNegativeButton(parent.getStringR(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										lastSelectedItem.setSelectedAmount(0);
										lastSelectedItem.setSelDiscount(-1);
										lastSelectedItem.setConvToCases(false);
										parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
										updateList();
									}
								});
				AlertDialog aa=null;
			    aa = builder.create();
			    try	{aa.show();	} catch (Exception e){};
			    parent.alertButtonsToShape(aa, 22,0);
			}

			// Stock is compared in units, so an amount entered in cases is multiplied by the case
			// size. A case size of 1 or less leaves the factor at 1.
			double incase = 1;
			if (lastSelectedItem!=null && lastSelectedItem.isConvToCases()&& lastSelectedItem.getInCases()>1){
				incase = lastSelectedItem.getInCases();
			}


			/* Reserved (bronn) quantities of the payer count as available stock */
			double bronn = 0;
			if (lastSelectedItem!=null && parent.stockBronn != null && parent.stockBronn.get(customer.getPayer())!=null){
				final HashMap<String,Double> brProds = parent.stockBronn.get(customer.getPayer());
				if (brProds!=null && brProds.get(lastSelectedItem.getID())!=null){
					bronn = brProds.get(lastSelectedItem.getID());
				}
			}

			// When the customer has a current dealer, the dealer's stock is used and the product's
			// own stock is ignored. A product the dealer does not carry needs confirmation. A
			// shortage only posts a message, and only when neither letthemgo nor pilot mode is on.
			// A dealer stock of -1 skips the shortage check.
			final Dealer dealer = customer.getCurrentDealer();
			if (dealer!=null){
				final double stock = dealer.getStock(lastSelectedItem);
				if (!dealer.hasProd(lastSelectedItem) && this.lastSelectedItem.getSelectedAmount()!=0) {
					added=true;
					final String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
	                final AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(parent);
					builder.setTitle(name);
		            builder.setView(parent.getAlertView(parent.getStringR(R.string.no1)
	                        		+ " "+dealer.getName()+" "+parent.getStringR(R.string.no2)+"|"+parent.getStringR(R.string.no3), 1))
		                    .setCancelable(false)
		                    .setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
		                        public void onClick(final DialogInterface dialog, final int id) {
		                        	parent.addProdListOrders();
				    				if(parent.barcodeMode){try {
				    					parent.productSearchButton.performClick();							
				    				}catch (Exception e) { }
				    				}
		                            dialog.dismiss();
		                        }
		                    }).setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id){
									if (prod1!=null) {
										prod1.setSelectedAmount(0);
										prod1.setSelDiscount(-1);
										prod1.setSelectedAction(null);
										parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
										updateList();
									}
								}
							});

					AlertDialog aa=null;
		            aa = builder.create();
		            try	{aa.show();	} catch (Exception e){};
			           	parent.alertButtonsToShape(aa, 22,0);

				}
				if (stock < this.lastSelectedItem.getSelectedAmount() && stock != -1) {
					if (!	parent.letthemgo && ! parent.isPilot()){
							
						final Message m = new Message();
						m.what = 277;
						final Bundle b1 = new Bundle();
						b1.putString("3", parent.getStringR(R.string.stock1)+" "+ stock);
						m.setData(b1);
						try {
							parent.myViewUpdateHandler.sendMessage(m);
						} catch (Exception e) {
						}
					}
				}
				
			} else {
				if ( this.lastSelectedItem != null && this.lastSelectedItem.getStock()+bronn != -1
					&& this.lastSelectedItem.getSelectedAmount()+bronn != 0
					&& this.lastSelectedItem.getStock()+bronn < this.lastSelectedItem.getSelectedAmount()*incase
					&& customer.getSellmain()==null
					&& ! parent.letthemgo && askQTY){
				added=true;
				problems=true;
				final String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));

				String stockArriving="";
				// ArrivesToStock is a time in milliseconds. When it is set, the expected arrival
				// date is appended to the stock message.
				if(this.lastSelectedItem.getArrivesToStock()>0){
					final Calendar cc = Calendar.getInstance();
					cc.setTimeInMillis(this.lastSelectedItem.getArrivesToStock());
					stockArriving=" ("+parent.getStringR(R.string.stockdate)+" "+Utils.getDateStringYYYYmMMmDD(cc)+")";
				}

				final	AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setTitle(name);
					
					builder.setView(parent.getAlertView(parent.getStringR(R.string.stock1)+" "+  (this.lastSelectedItem.getStock()+bronn)  + " "+
				                parent.getStringR(R.string.stock2)+stockArriving, 1))
			                .setCancelable(false)
			                .setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			       				parent.addProdListOrders();
			    				updateList();
			    				if(parent.barcodeMode) {try {
         						   if (parent.samsung)Utils.writeSentStr("performClick03", parent.dirIn);
			    					parent.productSearchButton.performClick();							
         						   if (parent.samsung)Utils.writeSentStr("performClick03", parent.dirIn);
			    				}catch (Exception e) { }
			    				}
			                        dialog.dismiss();
			                    }
			                }).setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                    	if (prod1!=null) {
			    						prod1.setSelectedAmount(0);
			    						prod1.setSelDiscount(-1);
			    						prod1.setSelectedAction(null);
			    						parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
			    						
			    						updateList();
			    					}
			                    }
			                });

					AlertDialog aa=null;
		            aa = builder.create();
		            try	{aa.show();	} catch (Exception e){};
		           	parent.alertButtonsToShape(aa, 22,0);
				}
			}

				/* Offer the bonus amount of the first action line that has one */
				if (prod1!=null && prod1.getProdActions()!=null && prod1.getProdActions().size()>0){
					boolean make=true;
					for(int i=0;i<prod1.getProdActions().size();i++){
						final ActionLine al = (ActionLine)prod1.getProdActions().elementAt(i);
						if (make && al.bonusamount>0){
							make=false;
							final double kog = al.getAmount();
							final double bon = al.bonusamount;
							if (kog<=prod1.getSelectedAmount()){
								int kordaja=1;
								// The bonus multiplier is floor(amount / action amount), but only
								// once the amount covers at least two action amounts. Action 10
								// with +2 and an amount of 25 give kordaja 2 and bonkogus 4. An
								// amount below 10 gets no offer.
								if (prod1.getSelectedAmount()/kog>=2){
									kordaja = (int) (prod1.getSelectedAmount()/kog);
								}
								final double bonkogus=kordaja*bon;
								String juurde = "";
								if (kordaja>1){
									juurde = " (+ "+(bonkogus)+")";
								}
								added = true;
								final	String name = Utils.filter(prod1.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));

								final Spinner kogSP = new Spinner(parent);
								final ArrayAdapter<String> koga;
								koga = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
								kogSP.setAdapter(koga);

								// Spinner entries run downward from bonkogus to 1 (4, 3, 2, 1 for
								// bonkogus 4). When an optimal amount is set, an entry is kept
								// only if it passes the check against that amount.
								for( int iu=0;iu<bonkogus;iu++){
									final int aa = (int)(bonkogus-iu);
									/* only amounts that fit the optimal amount are offered */
									if (prod1.getOptAmountInUnits()>0){
										if (aa/prod1.getOptAmountInUnits() == (int)(aa/prod1.getOptAmountInUnits())){
											koga.add(""+(aa));
										}
										} else {
											koga.add(""+(aa));
										}
									}
								final LinearLayout lll = new LinearLayout(parent);
								lll.setOrientation(LinearLayout.VERTICAL);
								lll.addView(parent.getAlertView(parent.getStringR(R.string.add)+" bonus "+kog+" -> + "+bon+juurde, 1));
								lll.addView(kogSP);
								final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
								builder.setTitle(name);
								builder.setView(lll)
			                    .setCancelable(false)
			                    .setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
			                        public void onClick(final DialogInterface dialog, final int id) {
			                        	// The first call records the order as entered. The amount
			                        	// is then replaced by the chosen bonus quantity at 100%
			                        	// discount and recorded again. If the spinner value cannot
			                        	// be parsed, the full bonkogus is used.
			                        	parent.addProdListOrders();
			                        	try {
			                        		prod1.setSelectedAmount(Double.parseDouble(kogSP.getSelectedItem().toString()));
										} catch (Exception e) {
											prod1.setSelectedAmount(bonkogus);
										}
			                        	prod1.setSelDiscount(100);
			                        	parent.addProdListOrders();
										updateList();
			                            dialog.dismiss();
			                        }
			                    })
			                    .setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int id) {
			                            updateList();
			                            dialog.dismiss();
			                        }

			                    });
								AlertDialog aa=null;
					            aa = builder.create();
					            try	{
					            	// The bonus dialog is built but never shown when the product
					            	// already has a campaign for this customer.
					            	if(!Utils.prodHasCamp(parent, prod1,parent.getSelectedCustomer())) {
										aa.show();
										parent.alertButtonsToShape(aa, 22,0);
					            		}
					            } catch (Exception e){};
							}
					}
				}
				}



			/* Kui toode oli basketis 0 koguses, aga varem oli valitud INTERNAL alandus- siis peab see jaanuma */
			if(parent.getOrder().getOrderForCustomer(parent.getCustID()).hasProduct(lastSelectedItem) 
					&& lastSelectedItem.getSelectedAmount()==0
					&& lastSelectedItem.getSelDiscount()>0
					) {
				final OrderLine line = parent.getOrder().getOrderLine((String) parent.getSelectedCustomer().getID(), lastSelectedItem.getID());
				line.setDiscount(lastSelectedItem.getSelDiscount());
			}

			// The order is written here only when no check queued a dialog. Otherwise each
			// dialog's Yes handler calls addProdListOrders. The checks do not return after showing
			// a dialog, so several dialogs can be stacked for one entry.
			if ( ! added && ! problems) {
				loendur=0;
				parent.addProdListOrders();
			}
			// With updatelist.now the list is rebuilt synchronously. Otherwise the rebuild is
			// requested through the parent's update handler. Call-center mode skips both and
			// rebuilds through manageProdList below.
			if (!parent.isCallCenterMode()){
				if ("true".equals(parent.mjProps.getProperty("updatelist.now"))){
					updateList();
				} else {
					Message m = new Message();
					m.what = 515;
					try {
						parent.myViewUpdateHandler.sendMessage(m);
					} catch (Exception e) {
					}
				}
			}

			// In barcode mode the search field is reopened for the next scan only when no check
			// set problems. Those dialogs reopen it from their own Yes handlers.
			if(parent.barcodeMode && !problems) {
			try {
				if (parent.samsung)Utils.writeSentStr("performClick05", parent.dirIn);
				parent.productSearchButton.performClick();
				if (parent.samsung)Utils.writeSentStr("performClick05", parent.dirIn);
			}catch (Exception e) { }
			}
			if (parent.isCallCenterMode()){
				if(parent.prodField.getText().toString().length()>0)
				parent.prodField.setText("");
				parent.manageProdList();
			}
			
			if (object!=0 && filterUsed) {
				filterUsed = false;
			}
			if(autoentertime>0 && thr2!=null) {
				thr2.interrupt();
			}

			try {
				if(columns>0) selectAndScroll(lastSelectedGalleryindex);
			} catch (Exception e) {
			}
	}
}
