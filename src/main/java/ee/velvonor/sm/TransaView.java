/*
 * Shows the selected customer's shipment lines as a list and lets the driver change amounts, add
 * returned goods, capture a signature and confirm the stop by posting JSON documents to a REST
 * service. The constructor loads the saved set of scanned line keys and builds the list with
 * loadList. loadList rebuilds `eiscannitud`, and item clicks and the return dialog fill `muudetud`
 * and `tagastus`; finish() reads all three once. REST calls that throw in finish() or the
 * signature dialog are queued as MyJSON entries in parent.restUserInfo and saved to disk. A static
 * Handler with static `parent` and `mSig` fields lets background threads draw onto the signature
 * canvas and reset the milk views, and MilkOrderSendingTask builds and sends a milk order from the
 * parent's form.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance handles list item clicks, clicks on confBtn, nextBtn, signBtn and tagB, and text
 * changes in the comment field `et`, so each callback below first checks which view fired.
 */
public class TransaView extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener,
		TextWatcher {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so the static handler and the inner tasks reach the latest SalesModule; every
	 * constructor call and setParent overwrite it for all instances.
	 */
	private static SalesModule parent = null;
	private ListView listLV = null;
	public EditText et = null;
	private ArrayAdapter list = null;
	public Button confBtn = null;
	public Button nextBtn = null;
	public Button signBtn = null;
	public boolean isMilkBuy = false;
	public LinearLayout mainPanel = null;
	/**
	 * Entries "partnerCode|amount", one per confirmed edit of a line whose getExpcal() is 0; null
	 * until the first edit. Repeated edits of one line add several entries, and finish() sends
	 * them in order, so the last one sent wins.
	 */
	private Vector muudetud = null;
	/**
	 * Rebuilt by every loadList call with the keys of lines that are not scanned. It is emptied
	 * again when no line at all is scanned, so finish() zeroes delivered amounts only when at
	 * least one line was scanned.
	 */
	private Vector eiscannitud = null;
	/**
	 * Keys "partnerCode|lastAmount" of lines already seen as scanned, saved in transascanned.obj
	 * under parent.getDirIn() so they survive a restart; the key includes the amount, so an edited
	 * line adds a second key.
	 */
	private HashSet scannitud = null;
	MyLocation loc = null;
	public CustDetailDialog contDia = null;
	/**
	 * Toode entries added in the nextBtn return dialog; null until the first. finish() sends them
	 * as one SHIPIT_RETURN document, and confBtn asks for confirmation while it is null or empty.
	 */
	Vector tagastus = null;

	public TransaView(SalesModule parent2) {
		super(parent2);
		parent = parent2;

		listLV = new ListView(parent2);
		list = new MyAdapter2(parent2, android.R.layout.simple_selectable_list_item);
		// Restores the scanned keys from an earlier session; a file that cannot be read falls back
		// to an empty set so the view still opens.
		File f = new File(parent.getDirIn() + "transascanned.obj");
		if (f.exists()) {
			try {
				scannitud = (HashSet) Utils.readObject(f.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				scannitud = new HashSet();
			}
		} else {
			scannitud = new HashSet();
		}

		// Runs before `et` exists, so loadList skips its hint update here and the constructor sets
		// the hint itself below.
		loadList();

		listLV.setBackgroundColor(Color.BLACK);
		listLV.setMinimumWidth(parent2.getWindowManager().getDefaultDisplay().getWidth());
		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setNotifyOnChange(true);
		listLV.setAdapter(list);
		listLV.setId(122225);
		listLV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		et = new EditText(parent2);
		// Counts lines whose stock flag is 1; loadList has just set that flag on every scanned
		// line, so the hint reads rows/scanned, e.g. 5 lines with 2 scanned gives "comment 5/2".
		int done = 0;
		ArrayList doneLines = parent.getSelectedCustomer().getProducts(parent);
		for (int i = 0; i < doneLines.size(); i++) {
			if (((CustProd) doneLines.get(i)).getLastStock() == 1) {
				done++;
			}
		}
		et.setHint(parent.getString(R.string.comment) + " " + list.getCount() + "/" + done);
		et.setId(122224);
		// Typed or scanned input in `et` goes through afterTextChanged, which treats long digit
		// strings as barcodes.
		et.addTextChangedListener(this);

		confBtn = new Button(parent2);
		confBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		confBtn.setText("✔" + parent.getStringR(R.string.confirm));
		confBtn.setId(122223);
		confBtn.getBackground().setColorFilter(
				new LightingColorFilter(Color.parseColor("#ABE8A9"), 0));

		confBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		nextBtn = new Button(parent2);
		nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		nextBtn.setText("♻" + parent.getString(R.string.returnp));
		nextBtn.setId(122222);
		nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		signBtn = new Button(parent2);
		signBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		signBtn.setText("✍" + parent.getString(R.string.sign));
		signBtn.setId(142222);
		signBtn.getBackground().setColorFilter(
				new LightingColorFilter(Color.parseColor("#89DADB"), 0));
		signBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		mainPanel = new LinearLayout(parent2);
		mainPanel.setId(1005001);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// Only nextBtn and signBtn go into the button row; the row sits above the comment field
		// and the list in mainPanel.
		TableLayout btnPanel = new TableLayout(parent2);
		btnPanel.setStretchAllColumns(true);
		TableRow row = new TableRow(parent2);
		row.addView(nextBtn);
		row.addView(signBtn);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		btnPanel.addView(row);
		btnPanel.setId(122228);
		TableLayout btnPanel2 = new TableLayout(parent2);
		btnPanel2.setStretchAllColumns(true);
		TableRow row2 = new TableRow(parent2);
		btnPanel2.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel2.setGravity(Gravity.CENTER_HORIZONTAL);
		btnPanel2.addView(row2);
		btnPanel2.setId(122428);

		ScrollView clay = new ScrollView(parent2);
		clay.setBackgroundColor(Color.parseColor("#FF5959"));
		clay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		clay.setScrollbarFadingEnabled(true);
		mainPanel.addView(btnPanel);
		mainPanel.addView(et);
		mainPanel.addView(listLV);
		confBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		signBtn.setOnClickListener(this);
		listLV.setOnItemClickListener(this);

		// A payment term of -4 locks the screen: every control built here is disabled and the
		// status shows the no-change message.
		if (parent.getSelectedCustomer().getPaymTerm() == -4) {
			confBtn.setEnabled(false);
			signBtn.setEnabled(false);
			nextBtn.setEnabled(false);
			listLV.setEnabled(false);
			et.setEnabled(false);
			parent.setStatus(R.string.nochange);
		}

		Utils.shake(parent2, nextBtn, 3000);
		// The location is taken once when the view is built, and finish() sends this value, not a
		// position taken at confirmation time.
		loc = new MyLocation(Utils.getLocation(parent2, true));
		addView(mainPanel);
		et.requestFocus();
	}

	/**
	 * Colours the comment field, then a background thread sleeps 2 seconds and posts what=390 to
	 * the parent's handler, so the delay never blocks the UI thread; what 390 does is up to that
	 * handler.
	 */
	public void setColor(int col) {
		et.setBackgroundColor(col);

		Runnable rf = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					Message m = new Message();
					m.what = 390;
					parent.myViewUpdateHandler.sendMessage(m);
				} catch (InterruptedException e) {
				}
			}
		};

		Thread thr = new Thread(rf);
		thr.start();
	}

	/**
	 * Message codes for the static handler below; DRAWTEXT carries its text in the bundle under
	 * key "0".
	 */
	protected static final int DRAWTEXT = 5200;
	protected static final int RESETMILKVIEW = 5201;
	protected static final int HASUNSENT = 5202;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that initialises this
	 * class, so background threads post here to touch views. Any exception, such as mSig still
	 * being null, is swallowed.
	 */
	static Handler myViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case DRAWTEXT:
					// Converts 14 dp to pixels, e.g. at density 2.0 the text size is 28 px.
					int textsize = (int) (14 * parent.getResources().getDisplayMetrics().density);
					// "|" separates the lines of the signature text
					mSig.drawText(msg.getData().getString("0").replace("|", "\n"), textsize);
					break;
				case RESETMILKVIEW:
					// DRIVER_MODE picks which milk form gets reset, the driver layout through
					// Utils or the parent's own layout.
					if (parent.DRIVER_MODE) {
						Utils.resetMilkDriverView(false, parent);
					} else {
						parent.resetMilkView(false);
					}
					break;
				case HASUNSENT:
					Utils.hasUnsentOrders(parent, true);
					break;
				}

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Draws with a fixed size of 30, unlike the density-scaled DRAWTEXT path, and does nothing
	 * before signBtn has created mSig.
	 */
	public void addTextToSignature(String text) {
		if (mSig != null) {
			mSig.drawText(text, 30);
		}
	}

	/**
	 * Rebuilds one row per customer product line, in the same order as getProducts, which
	 * onItemClick relies on to map a position back to a line. A row starts with "✔ ", or a space
	 * when the line has a sold string; a scanned line is forced back to "✔ " and gets "☺ " before
	 * its sold string, and getExpcal() > 0 always shows "♻ ". Example: an unscanned line with a
	 * sold string and expcal 0 starts with a space, so isAllChecked counts it as unchecked.
	 */
	public void loadList() {
		list.clear();
		list.setNotifyOnChange(true);
		eiscannitud = new Vector();
		boolean puhas = true;
		int done = 0;
		ArrayList lines = parent.getSelectedCustomer().getProducts(parent);
		for (int i = 0; i < lines.size(); i++) {
			CustProd cp = (CustProd) lines.get(i);
			Product prod = parent.getTooted().get(cp.getProdID());
			String add = "✔ ";

			if (cp.getSoldString() != null && cp.getSoldString().trim().length() > 0) {
				add = " ";
			}
			String scan = "";
			// A line counts as scanned if its stock flag is already 1 or its key was seen before;
			// the flag is then set to 1 so the hint counts and the signature totals agree with the
			// list.
			if (cp.getLastStock() == 1 || scannitud.contains(cp.getPartnerCode() + "|" + cp.getLastAmount())) {
				cp.setLastStock(1);
				add = "✔ ";
				scan = "☺ ";
				puhas = false;
				// The set is written to disk only when a key is new, so redrawing the list does
				// not rewrite the file each time.
				if (!scannitud.contains(cp.getPartnerCode() + "|" + cp.getLastAmount())) {
					scannitud.add(cp.getPartnerCode() + "|" + cp.getLastAmount());
					try {
						Utils.saveObject(scannitud, parent.getDirIn() + "transascanned.obj");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				done++;
			} else {
				eiscannitud.add(cp.getPartnerCode() + "|" + cp.getLastAmount());
			}

			String ean = "";
			if (cp.getSoldString() != null && cp.getSoldString().trim().length() > 0) {
				ean = "\n          " + scan + " " + " " + cp.getSoldString().trim();
			}

			// Checked after the scan logic, so a line with getExpcal() > 0 shows "♻ " whatever its
			// scan state; onItemClick offers such lines a delete button.
			if (cp.getExpcal() > 0) {
				add = "♻ ";
			}

			list.add(add + "(" + cp.getLastAmount() + ") " + prod.getName() + ean);
		}

		// With no scanned line, every key was added to eiscannitud above, and this reset keeps
		// finish() from zeroing the whole document.
		if (puhas) {
			eiscannitud = new Vector();
		}

		// Height grows by 100 px per row inside the LinearLayout, replacing the FILL_PARENT params
		// set in the constructor, e.g. 6 lines give 600 px.
		listLV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, lines.size() * 100));
		list.setNotifyOnChange(true);
		// Null on the first call from the constructor; later calls refresh the rows/scanned hint
		// and give the field focus back.
		if (et != null) {
			et.setHint(parent.getString(R.string.comment) + " " + list.getCount() + "/" + done);
			et.requestFocus();
		}
	}

	/**
	 * Counts rows starting with "♻" or "✔" and is true when all of them do; an empty list gives 0
	 * == 0, so it is true then.
	 */
	public boolean isAllChecked() {
		int i = list.getCount();
		int s = 0;
		for (int u = 0; u < i; u++) {
			String row = list.getItem(u).toString();
			if (row.startsWith("♻")) {
				s++;
			} else if (row.startsWith("✔")) {
				s++;
			}
		}
		return i == s;
	}

	/**
	 * Same count as isAllChecked but true when no row is marked; an empty list also gives true, so
	 * both methods agree on an empty list.
	 */
	public boolean isNoneChecked() {
		int i = list.getCount();
		int s = 0;
		for (int u = 0; u < i; u++) {
			String row = list.getItem(u).toString();
			if (row.startsWith("♻")) {
				s++;
			} else if (row.startsWith("✔")) {
				s++;
			}
		}
		return s == 0;
	}

	/**
	 * @return the list
	 */
	public ListView getList() {
		return listLV;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(ListView list) {
		listLV = list;
	}

	/**
	 * @return the parent
	 */
	public SalesModule getParen() {
		return parent;
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(SalesModule parent) {
		// Replaces the static parent shared by every TransaView, the static handler and both
		// tasks.
		TransaView.parent = parent;
	}

	/**
	 * Opens an amount dialog for the tapped line unless the shared preference shipit.nochanges is
	 * true. Lines with getExpcal() > 0 can be changed or deleted, lines with 0 can only be
	 * changed, and a negative value opens nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, final int position, long rowId) {
		if (parentView == listLV) {

			boolean open = true;

			if (parent.sharedPrefs.getBoolean("shipit.nochanges", false)) {
				open = false;
			}

			if (open) {
				final int index = position;
				final TextView tt = (TextView) view;
				// The list position indexes the product list directly, since loadList adds exactly
				// one row per product in the same order.
				final CustProd cp = (CustProd) parent.getSelectedCustomer().getProducts(parent).get(position);

				if (cp.getExpcal() > 0) {
					final EditText edt = new EditText(parent);
					edt.setHint(R.string.enteramount);
					edt.setInputType(InputType.TYPE_CLASS_NUMBER);

					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setView(edt)
							.setTitle(
									parent.getString(R.string.change) + " " + " " + tt.getText()
											+ parent.getString(R.string.amount) + " ?")
							.setCancelable(true)
							.setPositiveButton(parent.getStringR(R.string.enter),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											if (edt.getText().toString().length() > 0) {
												// The input is limited to digits, so parseDouble
												// sees only digit text. An empty field only prompts
												// again. The first return entry with the same
												// product ID takes the new amount for finish().
												double amount = Double.parseDouble(edt.getText().toString());

												// Sets the line first and then the matching return
												// entry, so the list and the SHIPIT_RETURN amounts
												// sent by finish() stay equal.
												cp.setLastAmount(amount);
												if (tagastus != null) {
													for (int d = 0; d < tagastus.size(); d++) {
														Toode ret = (Toode) tagastus.elementAt(d);
														if (ret.ID.equals(cp.getProdID())) {
															ret.ko = amount;
															break;
														}
													}
												}
												// Reloads so the row label shows the new amount
												// before the status line reads that row back.
												loadList();
												parent.setStatus(parent.getStringR(R.string.changes) + " " + list.getItem(index));
											} else {
												parent.setStatus(parent.getStringR(R.string.enteramount));
											}
										}
									})
							.setNegativeButton(parent.getStringR(R.string.delete),
									new DialogInterface.OnClickListener() {
										// Removes the line from the customer's products and then
										// the first return entry with the same product ID, so it
										// is left out of both the list and the return document.
										public void onClick(DialogInterface dialog, int id) {
											parent.getSelectedCustomer().getProducts(parent)
													.remove(index);
											parent.setStatus(parent.getStringR(R.string.oosdeleted) + " " + list.getItem(index));
											loadList();
											if (tagastus != null) {
												for (int d = 0; d < tagastus.size(); d++) {
													Toode tt = (Toode) tagastus.elementAt(d);
													if (tt.ID.equals(cp.getProdID())) {
														tagastus.remove(d);
														break;
													}
												}
											}
										}
									});

					// The buttons exist only after show(), so alertButtonsToShape is called after
					// it.
					AlertDialog formView = builder.create();
					formView.show();
					parent.alertButtonsToShape(formView, 22, 0);

				} else if (cp.getExpcal() == 0) {
					final EditText edt = new EditText(parent);
					edt.setHint(R.string.enteramount);
					edt.setInputType(InputType.TYPE_CLASS_NUMBER);

					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setView(edt)
							.setTitle(
									parent.getString(R.string.change) + " " + " " + tt.getText() + " "
											+ parent.getString(R.string.amount).toLowerCase() + " ?")
							.setCancelable(true)
							.setPositiveButton(parent.getStringR(R.string.enter),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											if (edt.getText().toString().length() > 0) {
												double kogus = Double.parseDouble(edt.getText()
														.toString());
												cp.setLastAmount(kogus);
												// Created lazily; each confirmed edit appends the
												// key with the amount just set, and finish() splits
												// it at the first "|" and parses the rest with
												// parseDouble.
												if (muudetud == null) {
													muudetud = new Vector();
												}

												muudetud.add(cp.getPartnerCode() + "|" + cp
														.getLastAmount());
												loadList();
												parent.setStatus(parent.getStringR(R.string.changes) + " " + list.getItem(index));
											} else {
												parent.setStatus(parent.getStringR(R.string.enteramount));
											}
										}
									});

					AlertDialog formView = builder.create();
					formView.show();
					parent.alertButtonsToShape(formView, 24, 2);
				}
			}
		}
	}

	/**
	 * Opens the contact form with the typed name filled in and the NFC field locked, and flags the
	 * parent that a contact card is showing.
	 */
	private void askForPersContactForm(String name, String NFC) {
		contDia = new CustDetailDialog(parent, false, "contact");
		contDia.pernamePanel.setText(name);
		contDia.perNFCPanel.setText(NFC);
		contDia.perNFCPanel.setEnabled(false);
		contDia.show();
		parent.isContactCardShowing = true;
	}

	/**
	 * Completes the stop in a fixed order: completion JSON for the shipment document, zero
	 * delivered amounts for unscanned lines, changed amounts, one return document, then an empty
	 * order log, a refreshed route list and a dialog naming the next customer. Each REST call that
	 * throws is queued in parent.restUserInfo, saved to restuserinfo.obj and shown in a toast, and
	 * the method carries on with the next step.
	 */
	void finish() {
		ReportingService serv = parent.getNewServ();
		String msi = "";
		// The msisdn stays an empty string when the phonenumber property is missing.
		if (parent.mjProps.getProperty("phonenumber") != null) {
			msi = parent.mjProps.getProperty("phonenumber");
		}

		// A JSONException is only logged, and the document is still sent with whatever fields were
		// put before it.
		org.json.JSONObject doc = new org.json.JSONObject();
		try {
			doc.put("docId", parent.getSelectedCustomer().getNumber());
			doc.put("completedDate", new Date().getTime());
			doc.put("completedComment", et.getText().toString());
			doc.put("completedMsisdn", msi);
			doc.put("completedLocation", loc.getLocationString());
			if (parent.getSelectedCustomer().photoname != null) {
				doc.put("photoFilename", parent.getSelectedCustomer().photoname);
			}
		} catch (org.json.JSONException jsonEx) {
			jsonEx.printStackTrace();
		}
		String urlup = "https://api.salesmodule.example/rest/shipit/complete";
		// Created here before any failure path adds to it; the later loops in this method rely on
		// it too.
		if (parent.restUserInfo == null) {
			parent.restUserInfo = new Vector();
		}
		try {

			// Only a call that returns normally gets the email report and the sent log; a throw
			// goes to the queue below.
			serv.restShipDocs(doc, urlup);
			parent.saveEmailReport("UPDATE_DOC SHIPIT -> " + parent.getSelectedCustomer().getName() + " " + doc.toString(), true);
			Utils.writeSentStr("UPDATE_DOC SHIPIT -> " + parent.getSelectedCustomer().getName() + " " + doc.toString(), parent.dirIn);

		} catch (Exception ex) {
			ex.printStackTrace();
			Utils.writeLog(ex, parent.dirIn);

			// The queued entry keeps the full JSON body and the URL so the same request can be
			// sent again from restUserInfo.
			MyJSON mm = new MyJSON();
			mm.setSendfile(false);
			mm.setJson(doc.toString());
			mm.setUrl(urlup);
			parent.restUserInfo.add(mm);
			try {
				Utils.saveObject(parent.restUserInfo, parent.tempdir + "restuserinfo.obj");
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}

			Toast toast = Toast.makeText(parent, parent.getStringR(R.string.errorsending) + " "
					+ ex.toString(), Toast.LENGTH_LONG);
			Toaster.yellowText(toast);
			toast.show();
		}
		// Each unscanned line reports a delivered amount of 0; the id is the text before the first
		// "|", e.g. "P7|3" gives "P7".
		if (eiscannitud != null && eiscannitud.size() > 0) {
			for (int i = 0; i < eiscannitud.size(); i++) {
				String entry = "" + eiscannitud.elementAt(i);
				String id = entry.substring(0, entry.indexOf("|"));
				try {
					serv.updateShipDocLine(id, 0.0);
				} catch (Exception ex) {
					ex.printStackTrace();
					Utils.writeLog(ex, parent.dirIn);

					MyJSON mm = new MyJSON();
					mm.setSendfile(false);
					mm.setJson("");
					// For line updates the id and amount are in the queued URL path and the JSON
					// body is empty.
					mm.setUrl("https://api.salesmodule.example/rest/shipit/line/" + id + "/updateDeliveredAmount/" + 0.0);
					parent.restUserInfo.add(mm);
					try {
						Utils.saveObject(parent.restUserInfo, parent.tempdir + "restuserinfo.obj");
					} catch (IOException ioEx) {
						ioEx.printStackTrace();
					}
					Toast toast = Toast.makeText(parent, parent.getStringR(R.string.errorsending)
							+ " " + ex.toString(), Toast.LENGTH_LONG);
					Toaster.yellowText(toast);
					toast.show();
				}
			}
		}

		// Example: "P7|4" gives id "P7" and kog 4.0, sent as that line's delivered amount.
		if (muudetud != null && muudetud.size() > 0) {
			for (int i = 0; i < muudetud.size(); i++) {
				String entry = "" + muudetud.elementAt(i);
				String id = entry.substring(0, entry.indexOf("|"));
				double kog = Double.parseDouble(entry.substring(entry.indexOf("|") + 1));
				try {
					serv.updateShipDocLine(id, kog);
				} catch (Exception ex) {
					ex.printStackTrace();
					Utils.writeLog(ex, parent.dirIn);

					MyJSON mm = new MyJSON();
					mm.setSendfile(false);
					mm.setJson("");
					mm.setUrl("https://api.salesmodule.example/rest/shipit/line/" + id + "/updateDeliveredAmount/" + kog);

					parent.restUserInfo.add(mm);
					try {
						Utils.saveObject(parent.restUserInfo, parent.tempdir + "restuserinfo.obj");
					} catch (IOException ioEx) {
						ioEx.printStackTrace();
					}
					Toast toast = Toast.makeText(parent, parent.getStringR(R.string.errorsending)
							+ " " + ex.toString(), Toast.LENGTH_LONG);
					Toaster.yellowText(toast);
					toast.show();
				}
			}
		}

		// The return document is built only when at least one return entry exists, and its lines
		// come from the `tagastus` entries in order.
		if (tagastus != null && tagastus.size() > 0) {
			// Everything from the first "--" on is cut off, e.g. "1234--2" becomes "1234".
			String cuid = "" + parent.getSelectedCustomer().getID();
			if (cuid.indexOf("--") != -1) {
				cuid = cuid.substring(0, cuid.indexOf("--"));
			}

			JSONObject returnDoc = new JSONObject();
			try {
				// A customer number of -1 means the return document gets no parent link.
				if (parent.getSelectedCustomer().getNumber() != -1) {
					returnDoc.put("parent", new JSONObject().put("id", parent.getSelectedCustomer().getNumber()));

				}
				returnDoc.put("completedDate", new Date().getTime());
				returnDoc.put("deliveryDate", new Date().getTime());
				returnDoc.put("completedComment", et.getText().toString());
				returnDoc.put("completedMsisdn", msi);
				returnDoc.put("cargoRoute", new JSONObject().put("code", parent.getSelectedCustomer().getGroup()));
				returnDoc.put("docType", "SHIPIT_RETURN");
				returnDoc.put("pod", new JSONObject().put("code", cuid));
				returnDoc.put("partner", new JSONObject().put("code", parent.getSelectedCustomer().getType()));

				JSONArray arr = new JSONArray();
				// Each return entry becomes one line with both amount and deliveredAmount set to
				// the entry's `ko` value.
				for (int i = 0; i < tagastus.size(); i++) {
					Toode tt = (Toode) tagastus.elementAt(i);
					JSONObject returnLine = new JSONObject();
					returnLine.put("pack", new JSONObject().put("code", tt.ID));
					returnLine.put("amount", tt.ko);
					returnLine.put("deliveredAmount", tt.ko);
					arr.put(returnLine);
				}
				returnDoc.put("lines", arr);

			} catch (org.json.JSONException jsonEx) {
				jsonEx.printStackTrace();
			}
			String urlup2 = "https://api.salesmodule.example/rest/shipit/insertDoc";
			try {

				serv.restShipDocs(returnDoc, urlup2);
				parent.saveEmailReport("INSERT_DOC RETURN -> " + parent.getSelectedCustomer().getName() + " " + returnDoc.toString(), true);
				Utils.writeSentStr("INSERT_DOC RETURN -> " + parent.getSelectedCustomer().getName() + " " + returnDoc.toString(), parent.dirIn);

			} catch (Exception ex) {
				ex.printStackTrace();
				Utils.writeLog(ex, parent.dirIn);

				MyJSON mm = new MyJSON();
				mm.setSendfile(false);
				mm.setJson(returnDoc.toString());
				mm.setUrl(urlup2);
				parent.restUserInfo.add(mm);
				try {
					Utils.saveObject(parent.restUserInfo, parent.tempdir + "restuserinfo.obj");
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				}

				Toast toast = Toast.makeText(parent, parent.getStringR(R.string.errorsending) + " "
						+ ex.toString(), Toast.LENGTH_LONG);
				Toaster.yellowText(toast);
				toast.show();
			}
		}

		// Bookkeeping after sending: the outcome of the REST calls above does not change these
		// steps.
		parent.addEmptyOrder("Cargo Unloaded", false, false, true, null);
		parent.setStatus(R.string.savedevent);
		Utils.addDocNumtoLog(parent);

		// Redraws the client list for the current customer's route only.
		Vector routes = new Vector();
		routes.add(parent.getSelectedCustomer().getGroup());

		parent.showTransaClients(routes, null, "66");

		// Announces the next stop when there is one: name, address unless the name text already
		// holds it, and the route distance when routing data exists.
		Customer nextCust = parent.getNextCustomerFromList();
		if (nextCust != null) {
			String info = "\n" + nextCust.getName();
			String aadr = nextCust.getAddress();
			// Drops the first and last character before the match, e.g. "(Main 1)" is looked up as
			// "Main 1".
			aadr = aadr.substring(1, aadr.length() - 1);
			if (info.indexOf(aadr) == -1) {
				info += "\n\n " + nextCust.getAddress() + "\n";
			}

			// The id is cut after the first "_" and before "--", e.g. "R1_55--2" gives "55",
			// before looking up the route.
			if (nextCust.routingToNext != null) {
				String cust = "" + nextCust.getID();
				if (cust.indexOf("_") != -1) {
					cust = cust.substring(cust.indexOf("_") + 1);
				}
				if (cust.indexOf("--") != -1) {
					cust = cust.substring(0, cust.indexOf("--"));
				}
				String route = Utils.getRouting(nextCust.routingToNext, cust);

				double distance = Utils.getRouteDistance(parent, route);

				// Divided by 1000 and truncated, so 12750 shows as 12 km.
				info += "\n" + parent.getStringR(R.string.distance) + " : " + (int) (distance / 1000d)
						+ " km \n";
			}

			TextView tt = new TextView(parent);
			tt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			tt.setText(info);
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setTitle(parent.getString(R.string.nextpod))
					.setView(tt)
					.setCancelable(true)
					.setPositiveButton(parent.getStringR(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							})
					.setNegativeButton(" ", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Utils.navigateTo(nextCust.getAddress(), nextCust.getName(), parent);
						}
					});

			AlertDialog formView = builder.create();
			formView.show();
			parent.alertButtonsToShape(formView, 22, 0);
			// getButton works only after show(), which is why the icon is set last.
			formView.getButton(AlertDialog.BUTTON_NEGATIVE).setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_map_marker, 0, R.drawable.ic_map_marker, 0);
		}
		Utils.shake(parent, parent.custChoiceSP, 1000);
	}

	/**
	 * Static so the static handler can draw on it; each signBtn press replaces it with a new
	 * canvas.
	 */
	static CaptureSignatureView mSig = null;
	ImageButton tagB = null;
	AutoCompleteTextView textView = null;
	public String currenttext = null;
	public String currentdrivertrip = null;
	public String currentsection = null;
	public String currenttype = null;

	/**
	 * Dispatches on view identity; each view matches at most one of the four checks.
	 */
	@Override
	public void onClick(View view) {
		if (view == confBtn) {
			// Without return entries the driver confirms a yes/no question first; with returns
			// finish() runs at once.
			if (tagastus == null || tagastus.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setTitle(parent.getString(R.string.mustreturngoods))
						.setCancelable(true)
						.setPositiveButton(parent.getStringR(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										finish();

									}
								})
						.setNegativeButton(parent.getStringR(R.string.no), null);

				AlertDialog formView = builder.create();
				formView.show();
				parent.alertButtonsToShape(formView, 24, 0);
			} else {
				finish();
			}
		}
		// Builds the signature dialog: outside milk buy mode a contact-name row with an NFC
		// button, then the canvas, whose header text is drawn by waitForWild after 700 ms.
		if (view == signBtn) {
			parent.isSignatureShowing = true;
			LinearLayout edt = new LinearLayout(parent);
			edt.setOrientation(LinearLayout.VERTICAL);

			String custid = "" + parent.getSelectedCustomer().getID();
			if (custid.indexOf("--") != -1) {
				custid = custid.substring(0, custid.indexOf("--"));
			}
			final String cuid = custid;
			// Stored contact names feed the autocomplete; null contacts leave an empty suggestion
			// array.
			ArrayList contacts = Utils.readContact(cuid, parent);
			String[] names = new String[0];
			if (contacts != null) {
				names = new String[contacts.size()];
				for (int i = 0; i < contacts.size(); i++) {
					ContactPerson pers = (ContactPerson) contacts.get(i);
					names[i] = pers.name;
				}
			}

			RelativeLayout ll = new RelativeLayout(parent);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent,
					android.R.layout.simple_dropdown_item_1line, names);

			textView = new AutoCompleteTextView(parent);
			textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			textView.setAdapter(adapter);
			textView.setId(88887);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);

			tagB = new ImageButton(parent);
			tagB.setId(77779);

			tagB.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.ic_mag_small,
					parent.requiredsize));
			tagB.setBackgroundColor(Color.BLACK);
			RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.RIGHT_OF, tagB.getId());
			ll.addView(tagB, lp0);
			ll.addView(textView, lp1);

			// In milk buy mode the name row is not added, but textView still exists and the
			// positive button reads its empty text.
			if (!isMilkBuy) {
				edt.addView(ll);
			}
			tagB.setOnClickListener(this);

			mSig = new CaptureSignatureView(parent, null);

			String vv = parent.getSelectedCustomer().getCurrentmail();
			if (vv == null) {
				vv = "none";
			}

			// Long names are broken at the first space at or after character 50 (milk) or 40
			// (other), and "|" becomes a line break when drawn. In milk mode the name is cut there
			// and two padded lines follow; shorter milk names just get the padded lines and a ".";
			// a name with no space after the limit stays whole.
			String cname = parent.getSelectedCustomer().getName();
			if (isMilkBuy && cname.length() > 50) {
				int lastsp = cname.substring(50).indexOf(" ");
				if (lastsp != -1) {
					cname = cname.substring(0, (lastsp + 50)) + "|" + "    " + "|" + "    ";
				}
			} else if (!isMilkBuy && cname.length() > 40) {
				int lastsp = cname.substring(40).indexOf(" ");
				if (lastsp != -1) {
					cname = cname.substring(0, (lastsp + 40)) + "|" + "    "
							+ cname.substring(lastsp + 41);
				}
			} else if (isMilkBuy) {
				cname += "|" + "    " + "|" + "    .";
			}
			String text = Utils.getYYYYpMMpDDpTimeNiceString(new Date()) + " "
					+ parent.getAgentname() + "|" + cname + "|";
			if (!isMilkBuy) {
				text += "doc: " + parent.getSelectedCustomer().getNumber() + " Ext: " + vv;
			} else {
				text += "|";
			}
			ArrayList lines = parent.getSelectedCustomer().getProducts(parent);
			// TreeMaps keep the product names sorted, so the canvas lists them alphabetically with
			// amounts summed per name.
			TreeMap results = new TreeMap();
			TreeMap resultsDone = new TreeMap();

			for (int o = 0; o < lines.size(); o++) {
				CustProd cp = (CustProd) lines.get(o);
				String name = parent.tooted.get(cp.getProdID()).getName();

				if (results.get(name) != null) {
					results.put(name,
							new Double(Double.parseDouble(results.get(name) + "") + cp.getLastAmount()));
				} else {
					results.put(name, cp.getLastAmount());
				}

				// Sums stock flags, not amounts, e.g. two "Milk" lines of 2 and 3 with one scanned
				// give "(1/5) Milk".
				if (cp.getLastStock() > 0) {
					if (resultsDone.get(name) != null) {
						resultsDone.put(name, new Double(Double.parseDouble(resultsDone.get(name)
								+ "")
								+ cp.getLastStock()));
					} else {
						resultsDone.put(name, cp.getLastStock());
					}
				}
			}

			for (Iterator itera = results.keySet().iterator(); itera.hasNext();) {
				String name = itera.next() + "";
				double am = Double.parseDouble(results.get(name) + "");
				double amDone = 0;
				// A name with no scanned line reads "null" here, parseDouble throws and amDone
				// stays 0.
				try {
					amDone = Double.parseDouble(resultsDone.get(name) + "");
				} catch (Exception e) {

				}
				text = text + "|" + "(" + (int) amDone + "/" + (int) am + ")" + " " + name;
			}
			// Drawing stays off until a name longer than 2 characters is typed, except in milk buy
			// mode where it is on at once.
			mSig.canDraw = false;
			if (isMilkBuy) {
				mSig.canDraw = true;
			}
			edt.addView(mSig, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			final String txt = text;
			// Every change that leaves more than 2 characters starts another 200 ms redraw of the
			// same header.
			textView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() > 2) {
						mSig.canDraw = true;
						waitForWild(200, txt);
					}
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setView(edt)
					.setTitle(
							parent.getString(R.string.enter) + " "
									+ parent.getString(R.string.sign).toLowerCase() + " "
									+ parent.getString(R.string.ortag))
					.setCancelable(true)
					.setPositiveButton(parent.getStringR(R.string.enter),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									ContactPerson pers = new ContactPerson(null, textView.getText()
											.toString(), null, null, null, null, null, cuid);
									// A typed name that is not yet a stored contact opens the
									// contact form, except in milk buy mode.
									if (!Utils.contactExists(pers, cuid, parent) && !isMilkBuy) {
										askForPersContactForm(pers.name, "");
									}
									parent.isSignatureShowing = false;
									// Agent, document number and the current millis make the file
									// name, so each press writes a new JPEG.
									String nameF = "SIGNATURE-" + parent.getAgent() + "-"
											+ parent.getSelectedCustomer().getNumber() + "-"
											+ Calendar.getInstance().getTimeInMillis() + ".jpg";
									String PATH = parent.appDir + "/images/";
									File file = new File(PATH);
									if (!file.exists()) {
										file.mkdirs();
									}
									String vv = parent.getSelectedCustomer().getCurrentmail();
									if (vv == null) {
										vv = "none";
									}
									parent.pictNameOnly = nameF;
									String cname = parent.getSelectedCustomer().getName();

									if (cname.length() > 40) {
										int lastsp = cname.substring(40).indexOf(" ");
										if (lastsp != -1) {
											cname = cname.substring(0, (lastsp + 40)) + "|" + "    "
													+ cname.substring(lastsp + 41);
										}
									}
									String text = Utils.getYYYYpMMpDDpTimeNiceString(new Date())
											+ " " + parent.getAgentname() + "|" + cname + "|doc: "
											+ parent.getSelectedCustomer().getNumber() + " Ext: "
											+ vv;
									ArrayList lines = parent.getSelectedCustomer().getProducts(parent);
									TreeMap results = new TreeMap();

									for (int o = 0; o < lines.size(); o++) {
										CustProd cp = (CustProd) lines.get(o);
										String name = parent.tooted.get(cp.getProdID())
												.getName();

										if (results.get(name) != null) {
											results.put(name, new Double(Double.parseDouble(results
													.get(name)
													+ "")
													+ cp.getLastAmount()));
										} else {
											results.put(name, cp.getLastAmount());
										}
									}

									for (Iterator itera = results.keySet().iterator(); itera
											.hasNext();) {
										String name = itera.next() + "";
										double am = Double.parseDouble(results.get(name) + "");
										text = text + "|" + "(" + (int) am + ")" + " " + name;
									}
									Bitmap bb = mSig.getBitmap();
									String vahe = parent.appDir + "/images/" + nameF;
									try {
										FileOutputStream fOut = new FileOutputStream(vahe);
										// Quality 100; the upload starts only with a network
										// connection, otherwise the status shows the send error.
										bb.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

										fOut.flush();
										fOut.close();
										if (Utils.HaveNetworkConnection(parent)) {
											parent.startPicSendingTask();
										} else {
											parent.setStatus(R.string.errorsending);
										}

										// In milk buy mode the file name is also stored per
										// customer id in custsignHash and saved to custsignas.obj.
										if (isMilkBuy) {
											parent.getSelectedCustomer().signaturePict = nameF;
											HashMap com = parent.custsignHash;
											com.put((String) parent.getSelectedCustomer().getID(),
													parent.getSelectedCustomer().signaturePict);
											try {
												Utils.saveObject(com,
														parent.getDirIn() + "custsignas.obj");
											} catch (IOException e) {

												e.printStackTrace();
											}
										}

										// The filename is linked to the document over REST only
										// when the makerest property is "true", in console mode or
										// in TRANSA_MODE.
										if ("true".equals(parent.getProperties().getProperty("makerest"))
												|| parent.consoleMode || parent.TRANSA_MODE) {
											parent.pictureRest();
											ReportingService serv = parent.getNewServ();
											try {
												JSONObject value = new JSONObject();
												try {
													value.put("id", parent.getSelectedCustomer()
															.getNumber());
													value.put("filename", nameF);
													value.put("filename", nameF);
												} catch (org.json.JSONException e) {
													e.printStackTrace();
												}

												String urlup = "https://api.salesmodule.example/rest/shipit/filename";
												if (parent.restUserInfo == null) {
													parent.restUserInfo = new Vector();
												}
												try {
													serv.restShipDocs(value, urlup);
													parent.saveEmailReport("UPDATE_DOC SHIPIT -> " + parent.getSelectedCustomer().getName() + " " + value.toString(), true);
													Utils.writeSentStr("UPDATE_DOC SHIPIT -> " + parent.getSelectedCustomer().getName() + " " + value.toString(), parent.dirIn);

												} catch (Exception ex) {
													ex.printStackTrace();
													Utils.writeLog(ex, parent.dirIn);

													MyJSON mm = new MyJSON();
													mm.setSendfile(false);
													mm.setJson(value.toString());
													mm.setUrl(urlup);
													parent.restUserInfo.add(mm);
													try {
														Utils.saveObject(parent.restUserInfo,
																parent.tempdir + "restuserinfo.obj");
													} catch (IOException e) {
														e.printStackTrace();
													}

													Toast toast = Toast.makeText(parent,
															parent.getStringR(R.string.errorsending) + " " + ex.toString(),
															Toast.LENGTH_LONG);
													Toaster.yellowText(toast);
													toast.show();
												}
												// Reached both after success and after a queued
												// failure, since the inner catch handles send
												// errors.
												parent.setStatus("Signature Sent");

											} catch (Exception e) {
												parent.setStatus(R.string.missingcon);
												e.printStackTrace();

											}
										}

									} catch (Exception e) {
										e.printStackTrace();
										parent.setStatus(R.string.errorsending);
									}

									// The milk order is sent after the signature step whatever the
									// outcome of the file write above.
									if (isMilkBuy) {
										new MilkOrderSendingTask().execute(new SalesModule[0]);
									}
								}
							})
					.setNegativeButton(parent.getStringR(R.string.clear), null);

			AlertDialog formView = builder.create();
			formView.show();
			// Window size can be set only after show(), so the dialog is stretched to the full
			// screen here.
			formView.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (!isMilkBuy) {
				Utils.shake(parent, textView, 1000);
			}
			parent.alertButtonsToShape(formView, 24, 0);

			// Replacing the button's listener after show() keeps the dialog open, so Clear only
			// wipes the canvas.
			formView.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSig.ClearCanvas();
						}
					});
			// Draws the header from a background thread after 700 ms, through the handler, once
			// the dialog is on screen.
			waitForWild(700, text);
		}
		// Starts the NFC activity with the typed name and the customer id cut at "--"; its result
		// comes back to the parent under NFC_REQUEST.
		if (view == tagB) {
			if (textView.getText().toString().length() > 0) {
				Intent intent = new Intent(parent, NFCReaderWriter.class);
				intent.putExtra("receiver", textView.getText().toString());
				String custid = "" + parent.getSelectedCustomer().getID();
				if (custid.indexOf("--") != -1) {
					custid = custid.substring(0, custid.indexOf("--"));
				}
				intent.putExtra("cuid", custid);
				parent.startActivityForResult(intent, SalesModule.NFC_REQUEST);

			} else {
				parent.setStatus(R.string.entername);
			}
		}
		// Offers for return each product whose group equals the customer's assets, plus each
		// product with no group, in one list with a number field per row.
		if (view == nextBtn) {
			ArrayList allProds = parent.allProds;

			Vector filtered = new Vector();
			for (int i = 0; i < allProds.size(); i++) {
				String code = (String) allProds.get(i);
				Product prodx = parent.tooted.get(code);
				if (parent.getSelectedCustomer().getAssets() != null && prodx.getGroup() != null
						&& prodx.getGroup().equals(parent.getSelectedCustomer().getAssets())) {
					filtered.add(code);
				} else if (prodx.getGroup() == null) {
					filtered.add(code);
				}
			}

			final ArrayList upsideCodes = Utils.upside(filtered);
			String[] items = new String[upsideCodes.size()];
			String[] images = new String[upsideCodes.size()];
			// Index i in items and images matches index u in upsideCodes, which the positive
			// button uses to map each typed number back to a product code.
			for (int i = 0; i < upsideCodes.size(); i++) {
				String code = (String) upsideCodes.get(i);
				Product prodx = parent.tooted.get(code);
				items[i] = prodx.getName();
				if (prodx.icon != null) {
					images[i] = prodx.icon;
				}
			}
			ListView ll = new ListView(parent);
			ll.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
			ll.setItemsCanFocus(true);
			final MyAdapterListNumber adapter = new MyAdapterListNumber(parent, items, images, parent.isTablet);
			ll.setAdapter(adapter);
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setTitle(parent.getString(R.string.returnp)).setCancelable(true).setView(ll)
					.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					}).setNegativeButton(parent.getStringR(R.string.no), null);

			final AlertDialog formView = builder.create();
			formView.show();
			formView.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			formView.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			parent.alertButtonsToShape(formView, 24, 0);
			// Replacing the positive listener after show() keeps the dialog open until every row
			// has been read, and the dialog is then closed with cancel().
			formView.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int u = 0, i = adapter.getResuts().length; u < i; u++) {
						String num = adapter.getResuts()[u];
						// Empty fields are skipped; each filled one adds a product line to the
						// customer and a return entry with the same amount.
						if (!num.equals("")) {
							double amount = Double.parseDouble(num);

							parent.getSelectedCustomer().addProduct(
									(String) upsideCodes.get(u),
									amount,
									0d,
									0d,
									null,
									0d,
									0d,
									0d,
									null,
									100000,
									null,
									0d,
									null);

							if (tagastus == null) {
								tagastus = new Vector();
							}
							Toode tt = new Toode((String) upsideCodes.get(u));
							tt.ko = amount;
							tagastus.add(tt);

							System.out.println("agga " + upsideCodes.toString() + " " + adapter.getResuts()[u]);
						}
					}

					// Asks the parent to rebuild the transport view so the new lines appear.
					parent.reqLoadTransa();
					formView.cancel();
				}
			});
			// Builds row 0 only to reach its number field and open the soft keyboard on it;
			// without a holder no keyboard is shown.
			MyAdapterListNumber.ViewHolder holder = (MyAdapterListNumber.ViewHolder) adapter.getView(0, null, null).getTag();
			if (holder != null) {
				Utils.showVirtualKeyboard(this.getContext(), holder.editText1);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Sleeps off the UI thread for `wait` ms, then posts DRAWTEXT with the text under key "0". It
	 * also records the text in currenttext, which MilkOrderSendingTask sends as metadata in driver
	 * mode.
	 */
	public void waitForWild(final long wait, final String text) {
		Runnable rf = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(wait);

					Message m = new Message();
					m.what = DRAWTEXT;
					Bundle bb = new Bundle();
					bb.putString("0", text);

					currenttext = text;
					m.setData(bb);
					myViewUpdateHandler.sendMessage(m);
					Thread.currentThread().interrupt();

				} catch (InterruptedException e) {

				}
			}
		};

		Thread thr = new Thread(rf);
		thr.start();

	}

	/**
	 * Strips leading zeros; more than 7 remaining numeric characters go to the parent as message
	 * 377 and the field is cleared. E.g. "000123456789" sends "123456789", while "0001234" stays
	 * typed. Clearing calls this method again with an empty string, which does nothing.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		String digits = s.toString();
		while (digits.startsWith("0")) {
			digits = digits.substring(1);
		}
		if (digits.length() > 7 && Utils.isNumeric(digits)) {
			Message m = new Message();
			Bundle bb = new Bundle();
			bb.putString("0", digits);
			m.setData(bb);
			m.what = 377;
			parent.myViewUpdateHandler.sendMessage(m);
			et.setText("");
		}

	}

	/**
	 * This Sends the ORDER to the back office system
	 */
	class MilkOrderSendingTask extends AsyncTask<SalesModule, Void, Void> {
		@Override
		protected void onPreExecute() {
		};

		@Override
		protected Void doInBackground(final SalesModule... args) {

			try {
				// DRIVER_MODE picks the driver form, otherwise the plain milk form; controls one
				// form lacks stay null and keep the defaults set below.
				Customer cust = parent.getSelectedCustomer();
				EditText am = null;
				RadioGroup rg = null;
				RadioGroup rgType = null;
				RadioGroup rgDays = null;
				RadioGroup klTrip = null;
				CheckBox cb = null;
				CheckBox cbs = null;
				CheckBox cbc = null;
				EditText com = null;
				EditText tem = null;
				EditText sam = null;
				EditText koeF = null;
				if (parent.DRIVER_MODE) {
					am = (EditText) parent.milkDriverLayout.findViewById(R.id.weight);
					rgType = (RadioGroup) parent.milkDriverLayout.findViewById(R.id.radioType);
					rgDays = (RadioGroup) parent.milkDriverLayout.findViewById(R.id.radioDays);
					klTrip = (RadioGroup) parent.milkDriverLayout.findViewById(R.id.radioReis);
					com = (EditText) parent.milkDriverLayout.findViewById(R.id.comment);
					sam = (EditText) parent.milkDriverLayout.findViewById(R.id.sample);
					cb = (CheckBox) parent.milkDriverLayout.findViewById(R.id.cb1);
					cbs = (CheckBox) parent.milkDriverLayout.findViewById(R.id.checkBsmell);
					cbc = (CheckBox) parent.milkDriverLayout.findViewById(R.id.checkBclean);
					tem = (EditText) parent.milkDriverLayout.findViewById(R.id.temp);
					koeF = (EditText) parent.milkDriverLayout.findViewById(R.id.coef);
				} else {
					am = (EditText) parent.milkLayout.findViewById(R.id.amount);
					rg = (RadioGroup) parent.milkLayout.findViewById(R.id.radioTime);
					rgType = (RadioGroup) parent.milkLayout.findViewById(R.id.radioType);
					rgDays = (RadioGroup) parent.milkLayout.findViewById(R.id.radioDays);
					tem = (EditText) parent.milkLayout.findViewById(R.id.temp);
					com = (EditText) parent.milkLayout.findViewById(R.id.comment);
					cb = (CheckBox) parent.milkLayout.findViewById(R.id.cb1);
				}
				String text = "";
				String reaso = null;
				String aeg = "Rytinis";
				String paev = "1dienos";
				double koef = 1;
				String smell = "0";
				String clean = "0";
				if (cbs != null && cbs.isChecked()) {
					smell = "1";
				}
				if (cbc != null && cbc.isChecked()) {
					clean = "1";
				}

				if (cb != null && cb.isChecked()) {
					reaso = cb.getText().toString();
				}
				String sample = "";
				if (sam != null && sam.getText().toString().length() > 0) {
					sample = sam.getText().toString();
				}

				// A coefficient that does not parse stays 1, and a temperature that does not parse
				// stays 0.
				if (koeF != null) {
					try {
						koef = Double.parseDouble(koeF.getText().toString());
					} catch (Exception e) {
					}
				}
				double temp = 0;
				if (tem != null) {
					try {
						temp = Double.parseDouble(tem.getText().toString());
					} catch (Exception e) {
					}

				}
				// Each checked radio button swaps in its own code, and the default holds when none
				// of the listed buttons is checked.
				int morning = 6;
				if (rg != null && rg.getCheckedRadioButtonId() == R.id.radioEvening) {
					morning = 9;
					aeg = "Vakarinis";
				}
				int type = 11;
				if (rgType.getCheckedRadioButtonId() == R.id.radioType1) {
					type = 22;
				}
				if (rgType.getCheckedRadioButtonId() == R.id.radioType2) {
					type = 33;
				}

				int days = 111;
				if (rgDays.getCheckedRadioButtonId() == R.id.radio2) {
					days = 222;
					paev = "2dienu";
				}
				if (rgDays.getCheckedRadioButtonId() == R.id.radio3) {
					days = 332;
					paev = "3dienu";
				}
				String trip = "1";
				String tripklient = "1";

				if (klTrip != null) {
					if (klTrip.getCheckedRadioButtonId() == R.id.radioTrip2) {
						tripklient = "2";
					}
					if (klTrip.getCheckedRadioButtonId() == R.id.radioTrip3) {
						tripklient = "3";
					}
				}

				// The trip is the last character of agentscanned, e.g. "AG12" gives "2".
				if (parent.agentscanned != null) {
					trip = parent.agentscanned.substring(parent.agentscanned.length() - 1);
				}
				int section = 1;

				// A selected car button gives its position plus one; a selected trailer button
				// overrides it with the number in the last two characters of its label, e.g.
				// "Trailer 12" gives 12, falling back to its position plus one if that does not
				// parse.
				if (parent.DRIVER_MODE) {
					LinearLayout carSections = (LinearLayout) parent.milkDriverLayout.findViewById(R.id.radioSectionsCar);
					LinearLayout trailerSections = (LinearLayout) parent.milkDriverLayout.findViewById(R.id.radioSectionsTra);
					for (int i = 0; i < carSections.getChildCount(); i++) {
						Object so = ((Button) carSections.getChildAt(i)).getTag();
						if (so.toString().equals("selected")) {
							section = i + 1;
						}
					}
					for (int i = 0; i < trailerSections.getChildCount(); i++) {
						Button bb = ((Button) trailerSections.getChildAt(i));
						Object so = bb.getTag();
						if (so.toString().equals("selected")) {
							section = i + 1;
							String sec = bb.getText().toString();
							String s = sec.substring(sec.length() - 2).trim();
							try {
								section = Integer.parseInt(s);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
				String scan = "00000000";
				if (cust.scan != null) {
					scan = cust.scan;
				}

				// The same SMS text and amount are built in both modes; an empty amount field
				// leaves text empty and amount 0.
				double amount = 0;
				if (parent.DRIVER_MODE) {
					if (am != null && am.getText().toString().trim().length() > 0) {
						text = "Dairy Company-" + Utils.getDateStringYYYYmMMmDD(Calendar.getInstance()) + "-knr:"
								+ cust.getID() + "-kiekis:" + am.getText().toString() + " kg-" + aeg + "-" + paev;
						amount = Double.parseDouble(am.getText().toString());
					}
				} else {
					if (am != null && am.getText().toString().trim().length() > 0) {
						text = "Dairy Company-" + Utils.getDateStringYYYYmMMmDD(Calendar.getInstance()) + "-knr:"
								+ cust.getID() + "-kiekis:" + am.getText().toString() + " kg-" + aeg + "-" + paev;
						amount = Double.parseDouble(am.getText().toString());
					}
				}

				String extDoc = "";
				if (parent.driverdata != null && parent.driverdata.get("extDocNum") != null) {
					extDoc = "" + parent.driverdata.get("extDocNum");
				}
				// "noOrder" is replaced by the last known external document number when one
				// exists.
				if (extDoc.equals("noOrder") && parent.lastExtDoc != null) {
					extDoc = parent.lastExtDoc;
				}

				// The first product the map's iterator returns carries the order attributes, which
				// are packed into its fields and cleared again at the end of the task.
				Product prod = parent.tooted.values().iterator().next();

				prod.setSelectedPrice(days);
				prod.setSelProdinfo(type + "");
				prod.setSelectedAction(morning + "");
				// Example with section 2, trip "1", client trip "1", no scan, no sample and no
				// external document: "ss:2ti:1tk:1sc:00000000ko:1.0sm:0cl:0sa:ed:".
				prod.setOrigDokum("ss:" + section + "ti:" + trip + "tk:" + tripklient + "sc:"
						+ scan + "ko:" + koef + "sm:" + smell + "cl:" + clean + "sa:" + sample + "ed:" + extDoc);

				cust.setComment(com.getText().toString());

				cust.setShipDate(Calendar.getInstance().getTime());
				cust.setShippingTIME(scan);

				if (reaso != null) {
					cust.setReferenceInfo(reaso);
				}

				// The line is added to parent.order, the customer list is refreshed and the order
				// is exported with code "12" before sending.
				parent.addOrderLine(prod, cust, amount, type, null, 0d, 0d, 0d, 0d, morning, temp, 0);
				parent.refOrdCustList();
				parent.exportToFile("12", null);
				try {

					// View resets go through the static handler because this code runs on the
					// task's background thread.
					Message m = new Message();
					m.what = RESETMILKVIEW;
					myViewUpdateHandler.sendMessage(m);

					double amountMilk = 0d;

					try {
						// Uses the first order line's amount, or 0 when there is none.
						amountMilk = ((OrderLine) parent.order.getOrderLines().get(0)).getAmount();
					} catch (Exception e) {

					}

					boolean sent = false;

					try {
						sent = parent.sendOrders();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// If sendOrders returns false or throws, the order is logged locally with its
					// sums; in driver mode the last drawn header and the trip data go with it.
					if (!sent) {
						double ordersum = amountMilk;

						double profitsum = Utils.calcProfitSum(parent.order, false, parent);
						double weightsum = Utils.calcWeightSum(parent.order, false, parent);
						String metadata = null;
						String drtrip = null;
						String section2 = null;
						String type2 = null;
						if (parent.DRIVER_MODE) {
							metadata = currenttext;
							drtrip = currentdrivertrip;
							section2 = currentsection;
							type2 = currenttype;
						}

						Utils.logOrderSending(parent, cust, ordersum, profitsum, weightsum, 0d, Utils.getDateDDpMMpYYYYStr(cust.getShipDate(), 0), metadata, drtrip, section2,
								type2);
					}

					parent.writeHistory(parent.order, "4");

					// Written to history first, then replaced by an empty Order and exported with
					// code "08".
					parent.order = new Order();
					parent.exportToFile("08", null);

					// Unsent files are pushed only when the aws.send property is set.
					if (parent.mjProps.getProperty("aws.send") != null) {
						new OrderUnsentSendingTask().execute(new SalesModule[0]);
					}

					System.out.println("parent.getSelectedCustomer().smsNumber " + parent.getSelectedCustomer().getName() + " " + parent.getSelectedCustomer().smsNumber);

					// The SMS goes out only after a successful send and when the customer has a
					// number; it runs on its own thread with the number and text URL-encoded.
					if (sent && cust.smsNumber != null) {
						try {
							final String smsText = text;
							final String nume = cust.smsNumber;
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										URL url = new URL("https://sms.dairy-gateway.example/sms.php?" +
												"login=SMS_LOGIN_PLACEHOLDER&" +
												"pass=SMS_PASSWORD_PLACEHOLDER&" +
												"sender=SMS_SENDER_PLACEHOLDER&" +
												"phone=" + URLEncoder.encode(nume, "UTF-8") + "&" +
												"text=" + URLEncoder.encode(smsText, "UTF-8"));

										HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

										conn.setRequestMethod("GET");
										if (conn.getResponseCode() == 200) {
											BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

											StringBuilder response = new StringBuilder();
											String inputLine;
											while ((inputLine = in.readLine()) != null) {
												response.append(inputLine);
											}
											in.close();

											String responseData = response.toString();
											System.out.println(responseData);
											// A 200 reply containing "id_sms" updates the status
											// to sent; any other code sets the not-sent status.
											if (responseData.contains("id_sms")) {
												parent.setStatus("SMS " + parent.getString(R.string.todaysent));
											}
											System.out.println("sms sent ");

										} else {
											parent.setStatus("SMS not sent!");
											System.out.println("sms not sent ");
										}
										conn.disconnect();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					// sending unsent order loop
					if (Utils.HaveNetworkConnection(parent)) {
						parent.sendFolderOrders();
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

				// Clears the order attributes from the shared product so later orders do not
				// inherit them.
				prod.setSelectedPrice(0d);
				prod.setSelDiscount(0d);
				prod.setSelectedAction(" ");
				prod.setSelProdinfo(" ");
				prod.setOrigDokum(" ");
				prod.setUnit(" ");
				prod.setBackPaymentInfo(" ");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {

		}
	}

	/**
	 * Sends the unsent order files to AWS
	 */
	class OrderUnsentSendingTask extends AsyncTask<SalesModule, Void, Void> {
		@Override
		protected void onPreExecute() {
		};

		/**
		 * Sends each ".txt" file from appDir/mobile/temp through Utils.sendAWS, then posts
		 * HASUNSENT. When the folder does not exist, list() returns null and the outer catch ends
		 * the task without posting.
		 */
		@Override
		protected Void doInBackground(final SalesModule... args) {
			boolean sent = false;
			try {
				File savord = new File(parent.appDir + "/mobile/temp/");
				String[] z = savord.list();
				for (int i = 0; i < z.length; i++) {
					String name = z[i];
					try {
						if (name.endsWith(".txt")) {
							sent = Utils.sendAWS(parent.appDir + "/mobile/temp/" + name, parent.mjProps,
									null, null, parent);
							if (sent) {
								File f = new File(Environment.getExternalStorageDirectory() + "/mobile/temp/" + name);
								if (f.exists()) {
									f.delete();
								}
							} else {
								// A failed send is thrown into the catch below, which logs it and
								// moves on to the next file.
								throw new IOException("AWS was not sent ORDER");
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.writeLog(e, parent.dirIn);
						try {
							throw e;
						} catch (Exception ee) {

						}
					}
				}

				// Posted once after the loop so the UI re-checks for unsent orders on the
				// handler's thread.
				Message m = new Message();
				m.what = HASUNSENT;
				myViewUpdateHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(final Void unused) {

		}

	}
}
