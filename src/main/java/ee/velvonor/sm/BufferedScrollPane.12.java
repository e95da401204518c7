package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class BufferedScrollPane extends LinearLayout implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnLongClickListener, DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
	int requiredsize=100;
	private LinearLayout panelPad=null;
	Product prod1= null;
	private boolean memofastmode=false;
	public boolean mStopThread=false;
	private Vector data=new Vector();  
	private SalesModule parent=null;
	ImageView zoom = null;
	private boolean firstClick=false;
	 private ImageButton aleBtn=null,caseBtn=null, stairsBtn=null, oosBtn=null, memoBtn=null;
	 public ImageButton listiBtn=null;
	 private ImageButton insBtn=null;
	private Product prod2=null;
	 	private double viimKog=0,viimAle=0,viimHind=0;
		public long asi=0;
	
	
	public void setFirstClick(boolean firstClick) {
		this.firstClick = firstClick;
	}
	public boolean isFirstClick() {
		return firstClick;
	}
	public void deleteAllMemos() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(parent);
		builder1.setTitle(R.string.deleteallmemos);
		builder1.setCancelable(false);
		builder1.setNegativeButton(parent.getStringR(R.string.back), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder1.setPositiveButton(parent.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Customer cust=parent.getSelectedCustomer();
					Iterator itera=parent.getTooted().keySet().iterator();
					while (itera.hasNext()) {
						String prodid=(String)itera.next();
						((Product) parent.getTooted().get(prodid)).memo = null;
						// Product.memo is cleared for every product, but stored memos are removed
						// only when a customer is selected.
						if (parent.memoStuff != null&&cust!=null) {
							// Memo text is kept under "product|customer"; its server id sits under
							// a separate "product|customer|id" key, so removing the text first
							// does not hide the id.
							if (parent.memoStuff.get(prodid+"|"+cust.getID()) != null) {
								parent.memoStuff.remove(prodid+"|"+cust.getID());
								String memoId = (String) parent.memoStuff.get(prodid+"|"+cust.getID()+"|id");
								if (memoId != null) {
									// queue a REST update that marks the memo deleted on the server
									MyJSON myson = new MyJSON();
									myson.setUrl("https://api.salesvendor.example/rest/supervisors/" + memoId);
									if(parent.restInfo==null) parent.restInfo=new Vector();
									try {
										JSONObject value = new JSONObject();
										value.put("resstr2", "DELETED");
										myson.setJson(value.toString());
										myson.postauth = true;
										myson.patchauth = true;
										parent.restInfo.add(myson);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									try {
										// The queue is written to disk right after each addition,
										// so the pending server update survives a restart.
										Utils.saveObject(parent.restInfo, parent.tempdir + "restinfo.obj");
									} catch (IOException ex) {
										ex.printStackTrace();
									}
									// The id entry is dropped only after its update is queued, so
									// its deletion can still be sent.
									parent.memoStuff.remove(prodid+"|"+cust.getID() + "|id");
								}
								try {
									// The memo store is rewritten once for each product whose memo
									// was removed.
									Utils.saveObject(parent.memoStuff, parent.getDirIn() + "prodmemo.obj");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				parent.manageProdList();
				parent.setStatus(R.string.memodeleted);
			}
		});
		AlertDialog aa = builder1.create();
		try {
			aa.show();
			Window window = aa.getWindow();
			if (window != null) {
				DisplayMetrics metrics = parent.getResources().getDisplayMetrics();
				// Dialog width is 85% of the screen, e.g. 1080 px gives 918 px; it is applied
				// after show() so the window exists.
				int width=(int)(metrics.widthPixels*0.85);
				window.setLayout(width, LayoutParams.WRAP_CONTENT);
				
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		parent.alertButtonsToShape(aa, 22, 0);
	}
	@Override
	public boolean onLongClick(View arg0) {
		if (arg0 == memoBtn) {
			// A long press only leaves fast memo mode when it is on; otherwise it asks to delete
			// all memos.
			if (memofastmode) {
				memofastmode = false;
				parent.setStatus("Memo mode normal");
			} else {
				deleteAllMemos();
			}
		}
		if (arg0 == zoom) {
			getSelectedIndex();
			try {
				prod2 = (Product) data.elementAt(getSelectedIndex());
				if(prod2!=null) {
					showImage(prod2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (arg0 == stairsBtn) {
			mStopThread = true;
			if (prod1 != null) {
				// Steps down by the pack amount when it is above 0 and not 1, e.g. pack 6 takes 14
				// to 8. Below one pack it steps by single units, e.g. 4 to 3.
				if (prod1.getOptAmountInUnits() != 1 && prod1.getOptAmountInUnits() > 0) {
					if (prod1.getSelectedAmount() >= prod1.getOptAmountInUnits()) {
						prod1.setSelectedAmount(prod1.getSelectedAmount() - prod1.getOptAmountInUnits());
					} else if (prod1.getSelectedAmount() > 1) {
						prod1.setSelectedAmount(prod1.getSelectedAmount() - 1);
					}
				} else {
					// Single-unit stepping stops at 1.
					if (prod1.getSelectedAmount() > 1) {
						prod1.setSelectedAmount(prod1.getSelectedAmount() - 1);
					}
				}
				prod1.setSelectTime(Calendar.getInstance().getTime().getTime());
				String un = prod1.getUnit();
				// The unit is hidden in red (case) mode.
				if (isRed()) {
					un = "";
				}
				if (un == null) {
					un = "";
				}
				showToastx(parent.getNF().format(prod1.getSelectedAmount()), un.toLowerCase(), prod1.isHasPicture());
			}
		}
		// Exceptions in the handlers below are swallowed, e.g. the list button with no selected
		// customer.
		try {
			if (arg0 == caseBtn) { // Case btn
				if (isRed()) {
					panelPad.setBackgroundColor(Color.GRAY);
					setRed(false);
				} else {
					panelPad.setBackgroundColor(Color.parseColor("#C00000"));
					setRed(true);
				}
			}

			if (arg0 == listiBtn) { // List button
				String stat="";
				Customer cust=parent.getSelectedCustomer();
				if(cust.fixx!=null&&cust.fixx.size()>0) {
					for(int i=0;i<cust.fixx.size();i++) {
						CustProd cp=(CustProd)cust.fixx.get(i);
						String prodid=cp.getProdID();
						stat+=(i+1)+". "+((Product) parent.getTooted().get(prodid)).getName()+"\n";
					}
				}
				parent.setStatus(stat);
			}
			if (arg0 == aleBtn) { // Discount button
				if (!isRedx()) {
					aleBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#00BF2D"), 0));
					// The first three filter entries are skipped; every entry containing the
					// action text is selected in turn, so the last match stays selected.
					for (int i = 3; i < parent.prodFilter.selFilter().getCount(); i++) {
						String asi = parent.prodFilter.selFilter().getItemAtPosition(i).toString();
						if (asi.indexOf(parent.getStringR(R.string.action)) != -1) {
							parent.prodFilter.selFilter().setSelection(i);
						}
					}
					parent.prodFilter.setSpinnerChanged(true);
					parent.manageProdFilter(parent.getSelectedCustomer());
					parent.manageProdList();
					setRedx(true);
					parent.setStatus(parent.getStringR(R.string.action)+" "+parent.getStringR(R.string.products));
				} else {
					aleBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFC000"), 0));
					// Turning discount mode off returns the filter to its first entry.
					parent.prodFilter.selFilter().setSelection(0);
					parent.prodFilter.setSpinnerChanged(true);
					parent.manageProdFilter(parent.getSelectedCustomer());
					parent.manageProdList();
					setRedx(false);
				}
			}

			if (arg0 == insBtn) { // INS btn
				if (isInsfast()) {
					insBtn.setImageBitmap(Utils.decodeImage(getResources(), (R.drawable.btn_checked), requiredsize));
					setInsfast(false);
				} else {
					insBtn.setImageBitmap(Utils.decodeImage(getResources(), (R.drawable.btn_checked_fast), requiredsize));
					setInsfast(true);
				}
			}

			if (arg0 == oosBtn) { // OOS btn
				if (isOosfast()) {
					oosBtn.setImageBitmap(Utils.decodeImage(getResources(), (R.drawable.btn_checked_red), requiredsize));
					setOosfast(false);
				} else {
					oosBtn.setImageBitmap(Utils.decodeImage(getResources(), (R.drawable.btn_checked_red_fast), requiredsize));
					setOosfast(true);
				}
			}
		} catch (Exception ex) {
		}
		// The long press is always consumed, so no click follows it.
		return true;
	}
	public double getViimHind() {
		return viimHind;
	}
	public void setViimHind(double viimHind) {
		this.viimHind = viimHind;
	}
	public double getViimKog() {
		return viimKog;
	}
	public void setViimKog(double viimKog) {
		this.viimKog = viimKog;
	}
	public void setViimAle(double viimAle) {
		this.viimAle = viimAle;
	}
	public double getViimAle() {
		return viimAle;
	}
}
