package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class BufferedScrollPane extends LinearLayout
		implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, View.OnLongClickListener, DialogInterface.OnCancelListener,
		AdapterView.OnItemLongClickListener, View.OnTouchListener {

	int columns = 0;
	private Vector urlProds;

	public boolean filterUsed = false;

	private int object = 0;

	public HashMap custPricesAll = null;
	public HashMap<String, Double> currentPrices = null;
	HashMap currentAlePrices = null;
	public HashMap custPrices = null;

	public Dialog pad = null;

	Product prod1 = null;

	private Toast tempToast = null;
	private TextView textView = null;
	private LinearLayout layout = null;
	public boolean mStopThread = false;
	private CustomToast ct = null;
	private Thread t = null;

	private HashMap prods = new HashMap();
	private Vector data = new Vector();
	private Vector texts = new Vector();
	private Vector prices = new Vector();
	public ListView listLV = null;
	public MyAdapterSelectable list = null;
	public MyItemListBaseAdapter list2 = null;

	public int selectionPointer = 0;

	private SalesModule parent = null;

	private int lastFoundIndex = 0;

	boolean red = false;
	boolean redx = false;
	boolean oosfast = false;
	boolean insfast = false;
	private int colyel = Color.YELLOW;
	private int colgre = Color.GREEN;
	private int colred = Color.parseColor("#C00000");
	private int lastcolor = Color.WHITE;
	private boolean isListRed = false;
	private boolean isListGreen = false;
	private boolean isListYellow = false;
	public int showStatus = 0;

	void showToastx(String selectedAmount, String un, boolean picture) {
		if (parent.sharedPrefs.getBoolean("numberWhitUnit", false) && un != null) {
			if (un != null && un.length() > 2)
				un = (un).toLowerCase().substring(0, 2);
			// Keeps amount plus unit within about four characters. "123"+"kg" is 5 long, so the
			// unit becomes "k"; "12.5"+"kg" is 6, so the unit is dropped.
			if ((selectedAmount + un).length() > 4) {

				if ((selectedAmount + un).length() == 5) {
					try {
						un = un.substring(0, 1);
					} catch (Exception a) {
					}
				}

				else
					un = "";
			}
		} else
			un = "";

		// This customer mode forces the "btl." unit regardless of the length rule above.
		if (parent.sharedPrefs.getBoolean("console.useownzip", false) && parent.getSelectedCustomer().diffBackGround2)
			un = "btl.";

		// The first call builds the toast view; later calls only change its text and restart the
		// display thread.
		if (textView == null)
			showToast(selectedAmount, un, picture);
		else {
			textView.setText(selectedAmount + un);
			mStopThread = false;
			fireLongToast(layout);
		}

	}

	private void showToast(String selectedAmount, String un, boolean picture) {

		textView = new TextView(parent);
		textView.setLayoutParams(new LayoutParams(-1, -1));

		textView.setTextColor(Color.parseColor("#F87431"));

		textView.setTextSize(parent.btnFS(100));
		textView.setGravity(Gravity.TOP);
		String unit = "";
		// The unit is shown only with numberWhitUnit on, so a forced unit from showToastx is
		// dropped here when that setting is off.
		if (parent.sharedPrefs.getBoolean("numberWhitUnit", false)) {
			unit = un;
		}

		if (picture && parent.sharedPrefs.getBoolean("showAutoImage", true))
			textView.setBackgroundColor(Color.GRAY);
		else
			textView.setBackgroundColor(0);

		if (tempToast != null) {
			tempToast.cancel(); 
		}
		tempToast = getNewToast();
		layout = new LinearLayout(parent);
		layout.setBackgroundColor(Color.RED);
		layout.setLayoutParams(new LayoutParams(-1, -1));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		textView.setText(selectedAmount + unit);
		layout.addView(textView);
		float[] radii = { 8, 8, 8, 8, 8, 8, 8, 8 };
		RectF rectf = new RectF();
		rectf.set(2, 2, 2, 2);
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, rectf, radii));
		drawable.setPadding(20, 20, 20, 20);
		drawable.getPaint().setColor(Color.DKGRAY);
		drawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		layout.setBackgroundDrawable(drawable);
		// Below API 26 the layout is shown through the platform Toast; from 26 on it goes to
		// CustomToast in fireLongToast instead.
		if (Integer.parseInt(Build.VERSION.SDK) < 26)
			tempToast.setView(layout);
		mStopThread = false;
		fireLongToast(layout);

	}

	private Toast getNewToast() {
		Toast res = new Toast(parent);
		res.setDuration(Toast.LENGTH_SHORT);

		if (parent.sharedPrefs.getBoolean("padposition", false))
			res.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		else
			res.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		return res;
	}

	private void fireLongToast(final View layout) {

		// pad must be set before any toast is shown; it is dereferenced here and polled by both
		// threads.
		if (pad.isShowing()) { 
			mStopThread = false;
		}

		if (Integer.parseInt(Build.VERSION.SDK) >= 26) {
			if (ct != null && ct.isShowing()) {
				ct.cancel();
			}
			ct = CustomToast.makeText(getSM(), "");
			ct.setView(layout);
			// 120000 ms (two minutes) is an upper bound; the thread below cancels the toast as
			// soon as the pad closes.
			ct.setDuration(120000L);

			if (parent.sharedPrefs.getBoolean("padposition", false))
				ct.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
			else
				ct.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			ct.show();

			// keeps the custom toast up while the pad dialog is showing
			Runnable long_toast_run = new Runnable() { 

				public void run() {

					try {

						// Polls every 400 ms and keeps mStopThread true while the pad is up.
						while (pad.isShowing()) {
							mStopThread = true;
							Thread.sleep(400);
						}
						ct.cancel();

					} catch (Exception e) { e.printStackTrace(); }
				}
			};
			t = new Thread(null, long_toast_run, " fireLongToast thread");
			t.start();

		} else {

			// re-shows the short toast until stopped or the pad dialog closes
			Runnable long_toast_run = new Runnable() { 

				public void run() {

					try {

						// A short toast is re-shown every 200 ms to look continuous; the loop ends
						// when the pad closes or listMoved sets mStopThread.
						while (!mStopThread) {
							tempToast.show();
							if (!pad.isShowing()) {
								mStopThread = true;
								tempToast.cancel();
							}
							Thread.sleep(200);
						}

					} catch (Exception e) {
					}
				}
			};
			t = new Thread(null, long_toast_run, " fireLongToast thread");
			t.start();
		}

	}

	public int getCol() { 
		int col = Color.RED;
		filterUsed = true;
		int sel = parent.prodFilter.getSelSort().getSelectedItemPosition();
		int lastIndex = parent.prodFilter.getSelSort().getCount() - 1;
		 parent.prodFilter.deselectAll(true);
		// Selecting the last filter wraps to the first: with 5 entries, sel 4 becomes -1 and
		// position 0 is selected.
		if (sel == lastIndex)
			sel = -1;
		// With no.all.swipe, position 1 is skipped: sel 0 selects position 2.
		if ("true".equals(parent.mjProps.getProperty("no.all.swipe"))) {
			if (sel == 0) {
				sel = 1;
			}
		}
		 parent.prodFilter.getSelSort().setSelection(sel + 1);
		 Message message = new Message();
		message.what = 388;
		 parent.manageProdList();
		sel = sel + 1;
		int tyhi = 0;
		// Marked "^^^" rows are counted only for lists under 3500 items and only once, from the
		// list after the first filter change.
		if (getItemCount() < 3500) {
			for (int i = 0; i < getItemCount(); i++) {
				try {
					if (list.getItem(i).toString().indexOf("^^^") != -1) {
						tyhi++;
					}
				} catch (Exception err) {
				}
			}
		}
		// step on to the next filters while the list shows nothing but marked items
		if ( parent.prodList.getItemCount() - tyhi == 0) {
			if (sel == lastIndex)
				sel = -1;

			 parent.prodFilter.getSelSort().setSelection(sel + 1);
			message.what = 388;
			 parent.manageProdList();
			sel = sel + 1;
			if ( parent.prodList.getItemCount() - tyhi == 0) {
				if (sel == lastIndex)
					sel = -1;

				 parent.prodFilter.getSelSort().setSelection(sel + 1);
				message.what = 388;
				 parent.manageProdList();
				sel = sel + 1;
				if ( parent.prodList.getItemCount() - tyhi == 0) {
					if (sel == lastIndex)
						sel = -1;

					 parent.prodFilter.getSelSort().setSelection(sel + 1);
					 parent.manageProdList();
					sel = sel + 1;
					if ( parent.prodList.getItemCount() - tyhi == 0) {
						if (sel == lastIndex)
							sel = -1;
						sel = sel + 1;
						 parent.prodFilter.getSelSort().setSelection(sel + 1);
						 parent.manageProdList();
					}
				}
			}
		}

		// sel is now the shown filter position: 0 is orange, 1 green, 2 blue, 3 cyan, and any
		// other keeps red.
		if (sel == 0) {
			
			col = Color.parseColor("#FF9900");//orange
			if (parent.isTablet)
				pad.setTitle(Html.fromHtml("<big><big>"
						+Utils.firstToUpperCase(parent.getStringR(R.string.sortim))
						+ "_______________________________</big></big>"));
			else
				pad.setTitle(parent.getStringR(R.string.sortim) + "                                           ");
		} else if (sel == 1) {
			
			col = Color.GREEN;
			if (parent.isTablet)
				pad.setTitle(Html.fromHtml(
						"<big><big>" + parent.getStringR(R.string.all) + "_______________________________</big></big>"));
			else
				pad.setTitle(parent.getStringR(R.string.all) + "                                     ");
		} else if (sel == 2) {
			
			col = Color.BLUE;
			if (parent.isTablet)
				pad.setTitle(Html.fromHtml("<big><big>" + parent.getStringR(R.string.suggest) + "</big></big>"));
			else
				pad.setTitle(parent.getStringR(R.string.suggest));
		} else if (sel == 3) {
			col = Color.CYAN;
			if (parent.isTablet)
				pad.setTitle(Html.fromHtml("<big><big>" + "Fixed" + "</big></big>"));
			else
				pad.setTitle("Fixed");
		}

		// Restores the remembered row after the filter change; failures leave the selection as it
		// is.
		if (object != 0) {
			try {
				selectAndScroll(object);
				list.setSelectable(object);
			} catch (Exception err) {
			}
		}

		 parent.manageProdFilter( parent.getSelectedCustomer());

		return col;
	}

	public void removeAll(boolean update) {
		data.removeAllElements();
		texts.removeAllElements();
		prices.removeAllElements();
		prods.clear();
		// currentPrices and currentAlePrices must be non-null here; they are not created in this
		// class.
		currentPrices.clear();
		currentAlePrices.clear();
		list.clear();
		list2.clear();
		if (update)
			updateList();
		// Reset after updateList, so the refresh still sees the previous pointer.
		selectionPointer = 0;
	}

	private void delSVinfo(Product prod, boolean hasProd) {

		if ( parent.superVisor != null &&  parent.superVisor.visorList != null) {
			SuperVisorEvalLine line;
			Enumeration enumer =  parent.superVisor.visorList.getLines().elements();
			while (enumer.hasMoreElements()) {
				line = (SuperVisorEvalLine) enumer.nextElement();
				if (line.getCustID().equals( parent.getSelectedCustomer().getID())
						&& line.getProdID().equals(prod.getID())) {

					 parent.superVisor.visorList.getLines().removeElement(line);
					 parent.getSelectedCustomer().remSVLine(line);
					// The supervisor file is rewritten once per removed line.
					try {
						Utils.saveObject( parent.superVisor.visorList,  parent.getDirIn() + "supervisor.sup");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		String file =  parent.dirIn + "defective.obj";
		Defective def;
		try {
			def = (Defective) Utils.readObject(file);
			if (def != null) {
				Vector lines = def.getLines();
				for (int i = 0; lines.size() > i; i++) {
					DefectiveLine line = (DefectiveLine) lines.elementAt(i);
					if (line.getCustID().equals( parent.getSelectedCustomer().getID())
							&& (line.getProdID().indexOf(prod.getID()) != -1)
					) {
						lines.remove(line);
					}
				}
				// The defective file is rewritten even when no line matched.
				Utils.saveObject(def,  parent.dirIn + "defective.obj");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (custPrices != null) {
			if (custPrices.get(prod.getID()) != null) {
				custPrices.remove(prod.getID());
				// A customer whose last custom price is removed is dropped from custPricesAll
				// rather than kept with an empty map.
				if(custPrices.size() > 0) {
					custPricesAll.put(parent.getSelectedCustomer().getID(), custPrices);
				}else {
					custPricesAll.remove(parent.getSelectedCustomer().getID());
				}
			}
			try {
				// Saved whenever custPrices exists, even if nothing changed; write errors are
				// ignored.
				Utils.saveObject(custPricesAll, parent.dirIn + "visoroosmem.obj");
			} catch (Exception e) {
			}
		}

	}

	public int getLastFoundIndex() {
		return lastFoundIndex;
	}

	public void setLastFoundIndex(int lastFoundIndex) {
		this.lastFoundIndex = lastFoundIndex;
	}

	public boolean isInsfast() {
		return insfast;
	}

	public void setInsfast(boolean insfast) {
		SharedPreferences.Editor editor =  parent.sharedPrefs.edit();
		editor.putBoolean("insfast", insfast);
		// apply writes the preference asynchronously; the field is updated at once.
		editor.apply();
		this.insfast = insfast;

	}

	public boolean isOosfast() {
		return oosfast;
	}

	public void setList2(boolean val) {
	}

	private void setOosfast(boolean oosfast) {
		this.oosfast = oosfast;
		SharedPreferences.Editor editor =  parent.sharedPrefs.edit();
		editor.putBoolean("oosfast", oosfast);
		editor.apply();
	}


	public boolean isListRed() {
		return isListRed;
	}

	public void setListRed(boolean isListRed) {
		this.isListRed = isListRed;
	}

	public boolean isListGreen() {
		return isListGreen;
	}

	public void setListGreen(boolean isListGreen) {
		this.isListGreen = isListGreen;
	}

	public boolean isListYellow() {
		return isListYellow;
	}

	public void setListYellow(boolean isListYellow) {
		this.isListYellow = isListYellow;
	}

	public boolean isRed() {

		// In this customer mode case conversion is always off, whatever red holds.
		if (parent.sharedPrefs.getBoolean("console.useownzip", false) && parent.getSelectedCustomer().diffBackGround2)
			return false;
		else
			return red;
	}

	public boolean isRedx() {
		return redx;
	}

	public void setRed(boolean red) {
		this.red = red;
	}

	public void setRedx(boolean redx) {
		this.redx = redx;
	}

	public void setListRed() {

		// A multiply-only LightingColorFilter tints the field by this colour; exactly one list
		// colour flag is true after each of these setters, and white leaves all three false.
		parent.prodField.getBackground().setColorFilter(new LightingColorFilter(colred, 0x00000000));
		lastcolor = colred;
		isListRed = true;
		isListGreen = false;
		isListYellow = false;
	}

	public int getListColor() {
		return this.lastcolor;
	}

	public void setListYellow() {

		parent.prodField.getBackground().setColorFilter(new LightingColorFilter(colyel, 0x00000000));
		lastcolor = colyel;
		isListRed = false;
		isListGreen = false;
		isListYellow = true;
	}

	public void setListGreen() {

		parent.prodField.getBackground().setColorFilter(new LightingColorFilter(colgre, 0x00000000));
		lastcolor = colgre;
		isListRed = false;
		isListGreen = true;
		isListYellow = false;
	}

	public void setListWhite() {
		parent.prodField.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, 0x00000000));
		lastcolor = Color.WHITE;
		isListRed = false;
		isListGreen = false;
		isListYellow = false;
	}

	public void keyTyped(KeyEvent event) { 

		// getUnicodeChar returns an int, so label holds its decimal code rather than the
		// character: the key '5' (code 53) gives "53".
		String label = event.getUnicodeChar() + "";

		int pageSel = listLV.getSelectedItemPosition();

		int sel = getSelectedIndex();
		if (sel != -1) {
			Product prod =(Product) data.elementAt(sel);
			if (Utils.isNumeric(label)) {
				double am = prod.getSelectedAmount();
				String puhas = am + "";

				// The integer warning does not block input: both buttons only close the dialog,
				// and the keystroke is applied either way.
				if (("" + label).equals(".") && "true".equals(parent.getProperties().getProperty("integerwarning"))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setTitle(parent.getStringR(R.string.question));
					builder.setView(parent.getAlertView(parent.getStringR(R.string.integerwarning) + " ?", 1))
							.setCancelable(false).setPositiveButton(parent.getStringR(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();

										}
									})
							.setNegativeButton(parent.getStringR(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									});
					AlertDialog alertDialog = builder.create(); 
					try {

						alertDialog.show();
					} catch (Exception err) {
					}

					parent.alertButtonsToShape(alertDialog, 22, 0);

				}

				// When the first decimal of the current amount is 0, only the integer part is kept
				// so typed digits append to it: 3.0 then "5" gives 35. A pending decimal point
				// adds "." instead, so 3 then "5" gives 3.5.
				if (puhas.substring(puhas.indexOf(".") + 1, puhas.indexOf(".") + 2).equals("0")) {
					puhas = puhas.substring(0, (am + "").indexOf("."));
					if (parent.point && !puhas.equals("0")) {
						puhas = puhas + ".";
						parent.point = false;
					}

				}

				// From an empty amount, a pending point makes the entry "0." plus the digit, and a
				// lone "." becomes "0.".
				if (am == 0) {
					if (parent.point) {
						label = "0" + "." + label;
						parent.point = false;
					}

					if (("" + label).equals(".") && !parent.point) {
						parent.point = true;
						label = "0" + label;

					}

					prod.setSelectedAmount(Double.valueOf("" + label).doubleValue());

					if (isRed() && prod.getInCases() < 1 && !"true".equals(parent.mjProps.getProperty("sellincases")))
						parent.setStatus(
								"NB!!!! " + parent.getStringR(R.string.amount) + " " + parent.getStringR(R.string.incase)
										+ " " + parent.getStringR(R.string.missing) + " !!!!");
					prod.setConvToCases(isRed());
					prod.setSelectTime(Calendar.getInstance().getTime().getTime());
				} else {
					if (("" + label).equals("."))
						parent.point = true;
					prod.setSelectedAmount(Double.valueOf(puhas + label).doubleValue());
					prod.setSelectTime(Calendar.getInstance().getTime().getTime());
					prod.setConvToCases(isRed());
				}
				prod.setCurrentDealer( parent.getSelectedCustomer().getCurrentDealer());
				// Only for these account domains and a customer ware that is blank after trimming,
				// the dealer is replaced by one built from that ware.
				if ((parent.getEmail().indexOf("client.example") != -1
						|| parent.getEmail().indexOf("vendor.example") != -1)
						&&  parent.getSelectedCustomer().getWare() != null
						&&  parent.getSelectedCustomer().getWare().trim().length() == 0)
					prod.setCurrentDealer(new Dealer(parent.getSelectedCustomer().getWare()));

				updateList();
				parent.sharedPrefs.getString("gallerym", null);

				// updateList rebuilds the rows, so the previous row is selected again.
				if (pageSel != -1)
					selectAndScroll(pageSel);

				// Order break codes: 1 green, 2 red, 3 yellow, -1 no colour.
				if (isListGreen)
					prod.setOrdBreak(1);
				if (isListRed)
					prod.setOrdBreak(2);
				if (isListYellow)
					prod.setOrdBreak(3);
				if (!isListYellow && !isListRed && !isListGreen)
					prod.setOrdBreak(-1);

			} else {
			
				// A non-numeric key starts a name search, marked by the leading "/".
				parent.locateProdName("/" + label, this);
			}
		}
	}

	public void listMoved(boolean toZero) {

		resetToast();
		mStopThread = true;

		Product prod = null;
		int sel = getSelectedIndex();
		if (sel != -1) {
			// With columns set, the index refers to urlProds and is not range-checked; otherwise
			// it is checked against data.
			if (columns > 0) {
				prod = (Product) urlProds.elementAt(sel);
			}

			else if (data.size() > sel) {
				prod = (Product) data.elementAt(sel);

			}
		}

		if (prod != null && prod.isUnknown()) {
			final EnterText en = new EnterText( parent, R.string.description, false, false, false, false, false);
			final Product prod2=prod;
			en.getOkBtn().setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					int checkedPos = listLV.getCheckedItemPosition();
					// The entered description is stored as "ID text" and the list is rebuilt
					// before reselecting the checked row.
					prod2.setName(prod2.getID() + " " + en.getText());
					 parent.manageProdList();
					selectAndScroll(checkedPos);
					en.dismiss();
				}
			});
			try {
				en.show();
			} catch (Exception err) {
			}

		}

		itemSelection(toZero);

		// Images are shown only in status 0 or 1; prod may still be null here.
		if (parent.sharedPrefs.getBoolean("showAutoImage", true) && (showStatus == 0 || showStatus == 1)) {
			addImage(prod);
		}
	}

	public void showImage(int indx) {

		showImage((Product) urlProds.elementAt(indx));

	}

}
