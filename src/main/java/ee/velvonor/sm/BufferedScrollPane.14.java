package ee.velvonor.sm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Vector;

public class BufferedScrollPane extends LinearLayout implements View.OnClickListener, View.OnKeyListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnLongClickListener,
		DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
	GridView gw = null;
	
	public Dialog pad = null;
	Product prod1 = null;
	public boolean mStopThread = false;

	private Vector data = new Vector();

	public ListView listLV = null;
	private SalesModule parent = null;

	private ImageButton testerBtn = null;

	private boolean nolonghold = true;

	private boolean amountIsEntering = false;

	private Thread thr2 = null;

	public int showStatus = 0;

	private Thread thr = null;


	
	/**
	 * Starts a poller that checks every half second; interrupting any earlier poller first keeps
	 * only one running.
	 */
	public void tryEnterAmount() {
		if(thr2!= null)
			thr2.interrupt();
		
		Runnable rf = new Runnable() {
			public void run() {
				while (true) {
					try {
						// check every 1/2 sec
						Thread.sleep(500);
						// Acts only while no amount is being typed and prod1 holds a positive
						// amount, then posts 344, 276 and 313 in that order.
						if (amountIsEntering == false) {
							if (prod1 != null) {
								if (prod1.getSelectedAmount() > 0) {
									Message m = new Message();
									m.what = 344;
									// Each send is guarded separately so one failure does not skip
									// the others.
									try {
										parent.myViewUpdateHandler
												.sendMessage(m);
									} catch (Exception ex) {
									}
									Message m1 = new Message();
									m1.what = 276;
									try {
										parent.myViewUpdateHandler
												.sendMessage(m1);
									} catch (Exception ex) {
									}

									Message m2 = new Message();
									m2.what = 313;
									try {
										parent.myViewUpdateHandler
												.sendMessage(m2);
									} catch (Exception ex) {
									}

									mStopThread = true;
								}
							}
						}
					} catch (InterruptedException ex) {
						// An interrupt is the only way out of this loop.
						break;
					}
				}
			}
		};
		this.thr2 = new Thread(rf);
		this.thr2.start();
	}
	
	boolean showprogress = false;
		
	/**
	 * Shares thr with waitForWild, so starting either one cancels a pending reset from the other.
	 */
	public void waitForWildPr(final long wait) {
		if(thr == null) {
		} else
			thr.interrupt();
		Runnable rf = new Runnable() {
			public void run() {
				try {
					Thread.sleep(wait);
					showprogress = false;
					Thread.currentThread().interrupt();
				} catch (InterruptedException ex) {}}};
		
		this.thr = new Thread(rf);
		this.thr.start();
	}
		
	/**
	 * Clears amountIsEntering after wait ms unless interrupted first; wait 1000 resets it one
	 * second later.
	 */
	public void waitForWild(final long wait) {
		if(thr == null) {
		} else
			thr.interrupt();
		Runnable rf = new Runnable() {
			public void run() {
				try {
					Thread.sleep(wait);
					amountIsEntering = false;
					Thread.currentThread().interrupt();
				} catch (InterruptedException ex) {
				}
			}
		};
		this.thr = new Thread(rf);
		this.thr.start();
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		// With the literal first, a missing property counts as false.
		if("true".equals(parent.mjProps.getProperty("askordertype"))) {
			testerBtn.performClick();
		} else {
			makeEnd();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0 == listLV) {
			nolonghold = false;

			if (isPriceListMode()) {
				parent.pld.showProdInfo(arg2);
			} else {
				if (arg2 != -1) {
					// a failed lookup skips the rest and is only logged
					try {
						try {
							// A row that is not a TextView fails this cast and falls through to
							// the layout's prodname field.
							String nn = ((TextView) arg1).getText().toString();
							nn = Utils.filter(nn);
							parent.locateProdName(nn, this);
						} catch (Exception ex) {
							RelativeLayout lay = (RelativeLayout) arg1;
							String nn = ((TextView) lay.findViewById(R.id.prodname)).getText().toString();
							nn = Utils.filter(nn);
							// Keeps the trimmed text before the first "(", so "Milk (1L)" becomes
							// "Milk".
							if (nn.contains("(")) {
								nn = nn.substring(0, nn.indexOf("(")).trim();
							}
							nn = Utils.cleanLitLatEst(nn);
							parent.locateProdName(nn, this);
						}

						if (parent.getSelectedCustomer().isUseOffer()
								&& parent.sharedPrefs
										.getBoolean("offerFastMode", false)) {
							((Product) data.get(parent.lastfoundindex))
									.setSelectedAmount(1.0);
							updateList();
							pad.hide();
							resetToast();
							mStopThread = true;
						} else if (this.showStatus == 1) {
							Product prod = (Product) data .get(parent.lastfoundindex);
							DialogShowers.showBarcode(prod, this.parent);

						} else {
							try {
								if (this.prod1.isHasPicture()) {
									Product prod2 = (Product) data .get(parent.lastfoundindex);
									showImage(prod2);
								}
							} catch (Exception ex) {
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		if (arg0 == gw) {
			if (isPriceListMode()) {
				parent.pld.showProdInfo(arg2);
			} else {
				showImage(arg2);
			}
		}
		
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean pressed = true;
		// Only ACTION_UP is consumed; every other action returns false.
		if (event.getActionMasked() ==  MotionEvent.ACTION_UP) {
			// Posted so the closing steps run after this touch event has been dispatched.
			v.post(new Runnable() {
				@Override
				public void run() {
					
						makeEnd();
						pad.hide();
						resetToast();
						mStopThread = true;

				}
			});
		} else
			pressed = false;
		return pressed;
	}

}
