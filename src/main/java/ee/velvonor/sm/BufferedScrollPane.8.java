package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

// This file is an excerpt of a larger class. It covers the listing dialog, discount handling
// for a selected product, the web link, and the delayed toast reset. The members it uses
// from the rest of the class are:
//   public SalesModule getSM()
//   public void selectAndScroll(int u)
//   private boolean notInt(double sisse)
//   public void updateList()
//   public boolean isRed()
public class BufferedScrollPane extends LinearLayout implements View.OnClickListener, View.OnKeyListener,
AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnLongClickListener, DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
	
	public HashMap custPricesAll = null;
	public HashMap custHinnadAll = null;
	
	protected void chsUpdListing(boolean hasprod) {
		
		String comment = null;
		int pourdeal = 0;
		int cockdeal = 0;
		long valid = 0; 
		int kpi = 0;
		
		// Drops any fixed entry for this product first, so listing it again replaces the entry
		// instead of adding a second one.
		if (hasprod)
			parent.getSelectedCustomer().removeFixProd(prod1.getID());
		if (listcommtext != null) 
			comment = listcommtext.getText().toString();
		if (listkpi != null) {
			try {
				// A blank or non-numeric KPI leaves kpi at 0.
				kpi = Integer.parseInt(listkpi.getText().toString());
			} catch (Exception e) {
				
			}
		}
		if (pourCB != null && pourCB.isChecked()) {
			pourdeal = 1;
			if (comment == null)
				comment = parent.getStringR(R.string.pour);
			else
				comment = parent.getStringR(R.string.pour)+" "+comment;
		}
		// Cocktail is checked after pour, so with both ticked the comment reads "cocktail pour
		// <text>".
		if (cocktailCB != null && cocktailCB.isChecked()) {
			cockdeal = 1;
			if (comment == null)
				comment = parent.getStringR(R.string.cocktail);
			else
				comment = parent.getStringR(R.string.cocktail)+" "+comment;
		}
		
		// The expiry stays 0 unless the button text differs from the "choose date" label and the
		// calendar holds a selected date.
		if (!validBtn.getText().equals(parent.getString(R.string.choose)+" "+parent.getString(R.string.date).toLowerCase()) && cv != null 
				&& cv.selectedDate != null) {
			valid = cv.selectedDate.getTimeInMillis();
		}
		
		
		CustProd cp = new CustProd(""+parent.getSelectedCustomer().getID(),
				prod1.getID(), 0.0,
				0.0, 0.0, " ", 0.0, 
				kpi, cockdeal, " ", pourdeal, comment, 0.0, null);
		cp.validuntil = valid;
		
		parent.getSelectedCustomer().addFixedAssortment(cp);
		
      
        // The tempfix.has file maps customer ID strings to their listed products, and each call
        // appends one entry. Read or write failures are ignored, so the in-memory listing above
        // stays even when the file is not updated.
        try {
        	
        	@SuppressWarnings("unchecked")
    		HashMap<String, ArrayList<CustProd>> arr = (HashMap<String, ArrayList<CustProd>>)Utils.readObject(parent.getDirIn()+"tempfix.has");
        	if (arr == null) {
				arr = new HashMap<String, ArrayList<CustProd>>();
        	}
        	ArrayList<CustProd> cprods = new ArrayList<CustProd>();
        	if (arr.get(""+parent.getSelectedCustomer().getID()) != null)
        		cprods = arr.get(""+parent.getSelectedCustomer().getID());
        	cprods.add(cp);
        	arr.put(""+parent.getSelectedCustomer().getID(), cprods);
        	
        	Utils.saveObject(arr, (parent.getDirIn()+"tempfix.has"));
        	
        } catch (Exception e) {
        	
        }
        
        
		// The supervisor dialog is created once and reused. The price maps are handed over only at
		// creation, so later changes to these fields do not reach an existing dialog.
		if (parent.superVisor == null) {
			parent.superVisor = new SuperVisorDialog(parent, false, false);
			parent.superVisor.setComment(" ");
			parent.superVisor.setOosmemory(custPricesAll);
			parent.superVisor.setHinnad(custHinnadAll);
		}
		
		if (parent.superVisor.visorList == null) {
			parent.superVisor.visorList = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}
		
		svo = new SVProdOpporDialog(parent, prod1, null, parent.superVisor.visorList);
		svo.setStuff(prod1,
				null,
				parent.superVisor.visorList
			);
		svo.setSaveDeal(true);
		
		
		// A failed save is ignored and the list is refreshed either way.
		try {
			svo.save("LISTED");
    	}catch (Exception e) {}
		
		updateList();
	}
	
	/**
	 * Both values are rounded to cents before comparing. For example, 1.004 and 1.0 both become
	 * 1.00 and count as equal, while 1.006 becomes 1.01 and counts as different at epsilon 0.01.
	 */
	public boolean compareDoubles(double d1, double d2, double epsilon) {
		double roundedD1 = Math.round(d1 * 100) / 100.0;
		double roundedD2 = Math.round(d2 * 100) / 100.0;
		return Math.abs(roundedD1 - roundedD2) < epsilon;
	  }
	
	private void showDisc(int sel) {
		boolean log = "true".equals(parent.getProperties().getProperty("logdisc")) ? true : false;
		boolean allDisc = true;
		Customer cust = parent.getSelectedCustomer();
		String allowdisc = parent.getProperties().getProperty("disc.allowed.custgroup");
		if (allowdisc != null) {
			StringTokenizer st = new StringTokenizer(allowdisc, ",");
			while (st.hasMoreTokens()) {
				String gr = st.nextToken();
				// Group tokens are compared exactly, spaces included. A match lets the customer's
				// group skip the special-price block below.
				if (gr.equals(cust.getGroup())) {
					allDisc = false;
				}
			}
		}
		if ("true".equals(parent.getProperties().getProperty("specialprice.nodiscount")) && allDisc) {
			Boolean hasCamp = Utils.prodHasCamp(parent, prod1, cust);
			Boolean hasCamp2 = Utils.prodHasCamp2(parent, prod1, cust);
			Boolean hasCamp3 = Utils.prodHasCampWithPeriod(parent, prod1, cust);
			Boolean hasCamp4 = Utils.prodHasSpecialPrice(parent, prod1, cust);
			double pr = parent.getPriceValue(prod1, cust, false, false);
			double pr1 = currentPrices.get(prod1.getID());
			
			// A matrix price that differs from the list price only by rounding is snapped to the
			// list price, so it is not treated as a special price.
			if (compareDoubles(pr1, prod1.getPrice(), 0.01)) {
				pr1 = prod1.getPrice();
			}
			
			double pr2 = 0;
			try {
				pr2 = Double.parseDouble(currentAlePrices.get(prod1.getID())+"");
				if (compareDoubles(pr2, prod1.getPrice(), 0.01)) {
					pr2 = prod1.getPrice();
				}
			} catch (Exception e) {
				
			}
			double pr3 = parent.getPriceFromLongListsFast(prod1, cust);
			
			// Any one of these conditions blocks the discount: a customer price, matrix price or
			// alternative price differing from the list price, no price in the long lists (pr3 ==
			// 0), or any campaign or special price.
			if ((pr > 0 && prod1.getPrice() != pr) || 
				(pr1 > 0 && prod1.getPrice() != pr1) || 
				(pr3 == 0) || (pr2 > 0 && prod1.getPrice() != pr2)
				|| hasCamp || hasCamp2 || hasCamp3 || hasCamp4
			) {
				
				resetToast();
				
				if (log) {
					Utils.writeLog("logdisc "+prod1.getID()+" 0"+
							(pr > 0 && prod1.getPrice() != pr)
							+" 1 "+
							(pr1 > 0 && prod1.getPrice() != pr1)
							+" 2 "+
							(pr3 == 0)
							+" 3 "+
							(pr2 > 0 && prod1.getPrice() != pr2)
							+" 4 "
								, parent.dirIn);
				}
				parent.setStatus(R.string.nodisc);
				return;
			}
		}
		
		if (cust.isSalesBlockTotal() && !Utils.getSettingStatus("allowblocksales", parent)) {
			parent.setStatus(R.string.notallowed);
		} else {
			boolean ask = true;
			
			// When rounding mode is on but this customer does not round amounts, the
			// optional-amount check is skipped.
			if (!cust.isMakeAmountRounding() && parent.amountRoundingMode) 
				ask = false;
			
			boolean actionOnly = false;
			if ("true".equals(parent.getProperties().getProperty("amountbox.action.disc"))) {
				actionOnly = true;
			}
			
			boolean baselistOnly = false;
			if ("true".equals(parent.getProperties().getProperty("amountbox.baselist"))) {
				baselistOnly = true;
			}
			
			boolean twolines = false;
			if (parent.getOrder().getOrderForCustomer(""+cust.getID()).hasTwoSameProducts(prod1)) {
				twolines = true;
			}
			
			//opt amount for roundbox 
			if (ask && lastSelectedItem != null &&
				!lastSelectedItem.isConvToCases() &&
				lastSelectedItem.getOptAmountInUnits() != -1 &&
				getSM().getSelectedCustomer().useOptAmount && 
				Math.abs(lastSelectedItem.getSelectedAmount()) > 0 &&
				Math.abs(lastSelectedItem.getSelectedAmount()) != lastSelectedItem.getInCases() &&
				(lastSelectedItem.getOptAmountInUnits() > Math.abs(lastSelectedItem.getSelectedAmount()) ||
				notInt((Math.abs(lastSelectedItem.getSelectedAmount())/lastSelectedItem.getOptAmountInUnits())))) {
				
				resetToast();
				pad.hide();
				mStopThread=true;
				parent.setStatus(parent.getStringR(R.string.minamount1)+" "+parent.getStringR(R.string.minamount2)+" "+lastSelectedItem.getOptAmountInUnits()+" * x");
				prod1.setSelectedAmount(0); 
			} else 
			//min order amount				
			if (lastSelectedItem != null &&
				lastSelectedItem.getMinAmountInUnits() != -1 &&
				lastSelectedItem.getSelectedAmount() > 0 &&
				lastSelectedItem.getMinAmountInUnits() > lastSelectedItem.getSelectedAmount() &&
				!isRed()) {
				
				parent.setStatus(parent.getStringR(R.string.minamount1)+"|"+parent.getStringR(R.string.minamount2)+" "+lastSelectedItem.getMinAmountInUnits());
				lastSelectedItem.setSelectedAmount(0);
				parent.addProdListOrders();
				
			} else {
				boolean hasActionLine = false;
				if (prod1.hasCustAction && prod1.getProdActions() != null) {
					for (ActionLine al : prod1.getProdActions()) {
						// An action applies if it names the customer or its payer, or if its group
						// is contained anywhere in the customer's group string. For example, group
						// "A" also matches "AB".
						if ((al.custid != null && (al.custid.equals(parent.getSelectedCustomer().getID()) ||
							al.custid.equals(parent.getSelectedCustomer().getPayer()))) ||
							(al.getActGroup() != null && parent.getSelectedCustomer().getGroup() != null &&
							parent.getSelectedCustomer().getGroup().indexOf(al.getActGroup()) != -1)
						) {
							hasActionLine = true;
							break;
						}
					}
				}
				double maxdisc = prod1.getMaxDiscount();
				if (parent.maxdiscounts != null) {
					maxdisc = DataHelper.getMaxDiscount(prod1, parent);
				}
				// A max discount of -1 still allows the discount dialog when a matching customer
				// action exists.
				if (prod1 != null && (maxdisc > 0 || (prod1.getMaxDiscount() == -1 && hasActionLine))) {
					if (Utils.getSettingStatus("discbox.std", parent)) {
						double pr = 0;
						if (Utils.getSettingStatus("discbox.baseprice", parent)) {
							pr = prod1.getPrice();
						} else {
							pr = parent.getPriceValue(prod1, cust, false, false);
						}
							
						
						
						// With the product on two order lines no dialog opens, but the cleanup at
						// the end still runs.
						if (!twolines) {
							
							if (actionOnly) {
								if (prod1.getProdActions() != null && prod1.getProdActions().size() > 0) {
									parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, cust), false, -1);
								} else {
									parent.setStatus(R.string.notallowed);
								}
							} else if (baselistOnly) {
								if (prod1.getPrice() == pr) {
									parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, cust), false, -1);
								} else {
									parent.setStatus(R.string.notallowed);
								}
							} else {
								parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, cust), false, -1);
							}
						}
					} else { 
						PercentListDialog dialog = new PercentListDialog(parent, prod1);
						try {
							dialog.show();
						} catch (Exception e) {
							
						}
					}
				} else if (prod1 != null && (parent.amountboxDisc || parent.sharedPrefs.getBoolean("amountbox.discount", false) || prod1.getMaxDiscount() > 0)
					   && prod1.getMaxDiscount() != -1) {
					pad.hide();
					double hinda = 0;
					
					try {
						if ("true".equals(parent.mjProps.getProperty("dicountbox.matrixprice"))) {
							hinda = currentPrices.get(prod1.getID());
						}
					} catch (Exception e) {
						
					}
					
					if (hinda == 0) {
						hinda = prod1.getPrice();
					}
					
					if (!twolines) {
						if (actionOnly) {
							if (prod1.getProdActions() != null && prod1.getProdActions().size() > 0) {
								parent.showProdDiscountDialog(prod1, hinda, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, -1);
							} else {
								parent.setStatus(R.string.notallowed);
							}
						} else if (baselistOnly) {
							double pr = parent.getPriceValue(prod1, parent.getSelectedCustomer(), false, false);
							// Here the base-list rule also passes when the customer has its own
							// discount.
							if (prod1.getPrice() == pr || cust.getDiscount() > 0) {
								parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, -1);
							} else {
								parent.setStatus(R.string.notallowed);
							}
						} else {
							parent.showProdDiscountDialog(prod1, hinda, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, -1);
						}
					}
				} else if (parent.getSelectedCustomer().getMaxdisc() == 1 && 
						((currentAlePrices.get(prod1.getID()) != null && Double.parseDouble(currentAlePrices.get(prod1.getID())+"") != prod1.getPrice()) || 
						Utils.getProdActionMaxDiscPrice(prod1, parent) > 0)) {
					
					double hinda = -1;
					try {
						hinda = Double.parseDouble(currentAlePrices.get(prod1.getID())+"");
					} catch (Exception e) {
						
					}
					double hh = Utils.getProdActionMaxDiscPrice(prod1, parent);
					
					// -1 means "no price". The lower of the alternative price and the action price
					// wins; for example, 9.50 and 8.00 give 8.00.
					if (hinda == -1 && hh > 0) {
						hinda = hh;
					} else if (hh != -1 && hinda != -1 && hh < hinda) {
						hinda = hh;
					}
						
					double pr = 0;
					try {
						if ("true".equals(parent.mjProps.getProperty("dicountbox.matrixprice"))) {
							// Adds VAT to the matrix net price. For example, 10.00 at 20% VAT
							// gives 12.00.
							pr = currentPrices.get(prod1.getID()) * (prod1.getVat(parent.getSelectedCustomer())+100.0)/100.0;
						}
					} catch (Exception e) {
						
					}
					if (pr == 0) {
						pr = prod1.getPrice();
					}
					if (!twolines) {
						if (actionOnly) {
							if (prod1.getProdActions() != null && prod1.getProdActions().size() > 0) {
								parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, hinda);
							} else {
								parent.setStatus(R.string.notallowed);
							}
						} else if (baselistOnly) {
								if (prod1.getPrice() == pr) {
									parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, -1);
								} else {
									parent.setStatus(R.string.notallowed);
								}
						} else {
							parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, hinda);
						}
					}
				} else {
					parent.getProdList().updateList();
					parent.addProdListOrders();
					if (log)
						Utils.writeLog("teine nodisc", parent.dirIn);
					parent.setStatus(R.string.nodisc);
				}
				
				// The row is reselected only when the search field is empty, so a filtered list
				// keeps its own position.
				if (parent.prodField.getText().toString().length() == 0)
					selectAndScroll(sel);
				resetToast();
				pad.hide();
				mStopThread=true;
			}
		}
	}
	
	private void showLink(Product prod) {
		if (prod.weblink != null) {
			if (parent.getProperties().getProperty("web.link") != null) {
				// The URL is the configured prefix followed by the product link. Without a prefix
				// nothing happens; a product without a link only sets the status.
				String url = (parent.getProperties().getProperty("web.link") + prod.weblink).trim();
				System.out.println("weblink "+url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				parent.startActivity(i);
			}
		} else {
			parent.setStatus(parent.getString(R.string.info)+" "+parent.getString(R.string.missing));
		}
	}
	
	
	private TextView listcommtext = null;
	private TextView listkpi = null;
	private CheckBox pourCB = null;
	private CheckBox cocktailCB = null;
	private Button validBtn = null;
	private CalendarView cv = null;
	private Toast tempToast = null;
	private TextView textView = null;
	private LinearLayout layout = null;
	private CustomToast ct = null;
	private SalesModule parent = null;
	Product lastSelectedItem = null;
	
	public View getListingView() {

		LayoutInflater inflater = parent.getLayoutInflater();
		View layout = inflater.inflate(R.layout.listing_view,
				(ViewGroup) findViewById(R.id.listing_view_id));
		
		listcommtext = (EditText) layout
				.findViewById(R.id.listing_view_comment);
		listkpi = (EditText) layout
				.findViewById(R.id.listing_view_kpi);
		pourCB = (CheckBox) layout.findViewById(R.id.listing_view_cb1);
		cocktailCB = (CheckBox) layout.findViewById(R.id.listing_view_cb2);
		cocktailCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Unticking cocktail clears the KPI field.
				if (!arg1) {
					listkpi.setText("");
				}
			}
		});
		
		validBtn = (Button) layout.findViewById(R.id.listing_view_valid);
		validBtn.setText(Utils.firstToUpperCase(parent.getString(R.string.enddate)));
		validBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initiatePopupWindow();
			}
		});
		
		layout.setBackgroundColor(0xFF000000);
		listcommtext.setTextColor(0xFF000000);
		listkpi.setTextColor(0xFF000000);
		
		return layout;
	}
	
	private void initiatePopupWindow() {
		try {
			cv = new CalendarView(parent, null);
			cv.setEventHandlerS(new CalendarView.EventHandlerS() {
						@Override
						public void onDayPress(Date date) {
							Date dd = new Date();
							dd.setHours(0);
							
							// Days before today are rejected and leave the previous selection
							// unchanged.
							if (date.getTime()<dd.getTime()) { //kp<tänane
								parent.setStatus(parent.getString(R.string.dateinpast)+" !");
							} else {
								HashSet<Date> events = new HashSet<Date>();
								events.add(date);
								cv.updateCalendar(events);
								
								// Removes the time of day so the stored date marks the start of
								// the chosen day.
								date.setHours(0);
								date.setMinutes(0);
								date.setSeconds(0);
								cv.selectedDate.setTime(date);
							}
						}
					});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			
			
			builder.setTitle(parent.getStringR(R.string.date));
			builder.setView(cv).setCancelable(false)
					.setPositiveButton(parent.getStringR(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									if (cv.selectedDate != null)
										validBtn.setText("Valid "+Utils.getDateDDkMMkYYYYStr(cv.selectedDate, 0));
									dialog.dismiss();
								}
							})
					.setNegativeButton(parent.getStringR(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
			AlertDialog aa = builder.create();
			try {
				aa.show();
			} catch (Exception e) {

			}
			parent.alertButtonsToShape(aa, 22, 0);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	void resetToast() {
		if (textView != null && textView.getText().length()!=0) {
			// From API 26 the custom toast is cancelled, below that the plain toast. The 100 ms
			// delay runs the cancel after the current UI work.
			if (Integer.parseInt(Build.VERSION.SDK) >= 26) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ct.cancel();
					}
				}, 100);
			} else {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tempToast.cancel();
					}
				}, 100);
			}
		}
	}
	
	public HashMap<String, Double> currentPrices = null;
	HashMap currentAlePrices = null;
	public Dialog pad = null;
	
	Product prod1 = null;
	
	public boolean mStopThread = false;
	public SVProdOpporDialog svo = null;
}
