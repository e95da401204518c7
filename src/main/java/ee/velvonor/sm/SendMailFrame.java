/*
 * Shows the end-of-visit send dialog and runs the sending flows for orders and side data. The
 * constructor picks which buttons appear from the parent's modes (pilot, cash register, isKubjas,
 * crmMode, invoice printing), and onClick sends each button to the parent's sending tasks. sendAll
 * and sendExtraStuff post numbered Message codes to parent.myViewUpdateHandler for the UI to act
 * on. Most state lives in the parent, such as the current order, custID and mjProps, so the order
 * of calls here decides what is ended, exported or cleared before the lists refresh.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SendMailFrame extends Dialog implements View.OnKeyListener,
		View.OnClickListener {
	private static final long serialVersionUID = 1L;
	/**
	 * True in pilot or cash register mode, where the send button sends the whole order folder
	 * instead of the current order.
	 */
	private boolean sendOrderFolder = false;

	Dialog dia = null;
	TextField kmField = null;
	public Button sendButton = null;
	public Button visitCloseButton = null;
	Button printButton = null;
	public Button aruanneBtn = null;
	public Button confirmBtn = null;
	private PlanBonusInfo pbinfo = null;
	private SalesModule parent;

	public SendMailFrame(SalesModule parent, PlanBonusInfo pbinfo) {
		super(parent);
		this.setPbinfo(pbinfo);
		this.parent = parent;
		aruanneBtn = new Button(parent);
		aruanneBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		aruanneBtn.setText(parent.getStringR(R.string.dayreport));
		confirmBtn = new Button(parent);
		confirmBtn.setText(parent.getStringR(R.string.confirm));
		printButton = new Button(parent);
		printButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		printButton.setText(parent.getStringR(R.string.print));
		printButton.setOnClickListener(this);
		printButton.setOnKeyListener(this);
		visitCloseButton = new Button(parent);
		visitCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		visitCloseButton.setText(parent.getStringR(R.string.endvisit));
		sendButton = new Button(parent);
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		sendButton.setGravity(Gravity.CENTER_HORIZONTAL);

		// These sizes replace those set above, so each button ends at these values, e.g.
		// sendButton at 36 dip and aruanneBtn at 26 dip.
		visitCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
		printButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
		aruanneBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
		confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);

		if (parent.isPilot() || parent.isCashRegisterMode()) {
			sendButton.setText(parent.getStringR(R.string.sendall));
			sendOrderFolder = true;
		} else {
			sendButton.setText(parent.getStringR(R.string.send));
		}

		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>"
					+ Utils.firstToUpperCase(parent
							.getStringR(R.string.sendalldata))
					+ "</big></big></big>"));
		} else {

			setTitle(Utils.firstToUpperCase(parent
					.getStringR(R.string.sendalldata)));
		}
		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		// In pilot mode the print row sits at the top; the later printing block checks getParent()
		// so the button is never added to a second row, which Android would reject.
		if (parent.isPilot()) {
			TableRow printRow = new TableRow(parent);
			btnPanel.addView(printRow);
			printRow.addView(printButton);
		}
		if (parent.isCashRegisterMode() || parent.isPilot()) {
			TableRow confirmRow = new TableRow(parent);
			btnPanel.addView(confirmRow);
			confirmRow.addView(confirmBtn);
		}
		TableRow sendRow = new TableRow(parent);
		btnPanel.addView(sendRow);
		sendRow.addView(sendButton);
		// The report button only gets its click listener when it is actually shown.
		if (parent.isKubjas() && !parent.crmMode) {
			aruanneBtn.setOnClickListener(this);
			TableRow reportRow = new TableRow(parent);
			btnPanel.addView(reportRow);
			reportRow.addView(aruanneBtn);
		}
		if (("ISSInvoice".equals(parent.mjProps.getProperty("invoice.driver")) && "true"
				.equals(parent.getProperties().getProperty("printing.formatpc"))) || parent.isCashRegisterMode()) {

			TableRow printRow = new TableRow(parent);
			if (printButton.getParent() == null) {
				btnPanel.addView(printRow);
				printRow.addView(printButton);
			}
		}
		setContentView(btnPanel);
		sendButton.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		visitCloseButton.setOnClickListener(this);
	}

	/**
	 * true disables only the visit-close button; false enables both send and visit-close.
	 */
	protected void setReportOnly(boolean val) {
		if (val) {
			visitCloseButton.setEnabled(false);
		} else {
			sendButton.setEnabled(true);
			visitCloseButton.setEnabled(true);
		}
	}

	/**
	 * Tints send and report with a multiply filter: green when online, red when offline. In cash
	 * register mode print takes focus unless invoice.driver is exactly "MGInvoice"; a missing
	 * driver also gives print the focus.
	 */
	public void checkCon() {
		int col = getColor();
		sendButton.getBackground().setColorFilter(
				new LightingColorFilter(col, 0));
		aruanneBtn.getBackground().setColorFilter(
				new LightingColorFilter(col, 0));
		if (parent.isCashRegisterMode()
				&& (parent.getProperties().getProperty("invoice.driver") == null || !parent
						.getProperties().getProperty("invoice.driver")
						.equals("MGInvoice"))) {
			printButton.requestFocus();
		}

	}

	public int getColor() {
		return Utils.HaveNetworkConnection(parent) ? Color.parseColor("#9ACD32")
				: Color.RED;
	}

	/**
	 * Enables send when b is false, or whenever supervisor.sup exists in dirIn. Visit-close is
	 * enabled only for a current customer that exists, has no visit end and whose id is not
	 * "fake".
	 */
	public void useChoice(boolean b) {
		if (!b) {
			sendButton.setEnabled(true);
		}
		if (parent.custID != null
				&& ((Customer) parent.getKliendid().get(
						parent.custID)) != null
				&& ((Customer) parent.getKliendid().get(
						parent.custID)).getVisitEnd() == null
				&& !parent.getCustID().equals("fake")) {
			visitCloseButton.setEnabled(true);
		}

		if (new File(parent.dirIn +"supervisor.sup")
				.exists()) {
			sendButton.setEnabled(true);
		}

	}

	public PlanBonusInfo getPbinfo() {
		return pbinfo;
	}

	private void setPbinfo(PlanBonusInfo aPbinfo) {
		pbinfo = aPbinfo;
	}

	public void keyPressed(KeyEvent arg0) {

	}

	public void keyReleased(KeyEvent arg0) {

	}

	public void keyTyped(KeyEvent arg0) {

	}

	/**
	 * Posts code 279, then sends campaign, tasting, defective, supervisor and, when configured,
	 * credit and rest-info messages. The first exception skips every step after it and is only
	 * printed.
	 */
	public void sendExtraStuff() {
		try {

			Message m = new Message();
			m.what = 279;

			parent.myViewUpdateHandler.sendMessage(m);

			Utils.sendCustCampInfoMess(parent);
			parent.sendCustDegustInfoMess();
			parent.sendDefectiveMail();
			parent.sendSuperVisorMail();
			if (parent.mjProps.getProperty("creditmail") != null) {
				parent.sendCreditInfo();
			}
			if (parent.restInfo != null && parent.restInfo.size() > 0) {
				Utils.setSendRestMsg(parent.restInfo, parent);
			}

			// monthmilcheck holds the millis of the last mileage send; a missing value becomes 0,
			// i.e. January 1970, so the first run always differs in year. Mileage is queued at
			// most once per calendar month, and the new timestamp is saved straight after.
			if (Utils.getSettingStatus("carmilage", parent)) {
				String lastMonthVisit = parent.mjProps.getProperty("monthmilcheck");
				if (lastMonthVisit == null) {
					lastMonthVisit = "0";
				}
				Long last = new Long(lastMonthVisit);
				Calendar cal = Calendar.getInstance();
				Calendar now = Calendar.getInstance();
				cal.setTime(new Date(last.longValue()));
				if (cal.get(Calendar.MONTH) != now.get(Calendar.MONTH)
						|| cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
					HashMap ml = Utils.loadMilage(parent);
					Iterator itera = ml.values().iterator();
					while (itera.hasNext()) {
						MilageLine mll = (MilageLine) itera.next();
						parent.addMilageToRest(mll);
					}
					parent.mjProps.put("monthmilcheck", String.valueOf(now
							.getTimeInMillis()));
					parent.saveProps(parent.mjProps,parent.PROPS_FILE,"sendMilage");
				}
			}
			if (("true".equals(parent.mjProps.getProperty("refstock")) || parent.mjProps
					.getProperty("refopenorderurl") != null)) {
				Message ma = new Message();
				ma.what = 280;
				parent.myViewUpdateHandler.sendMessage(ma);
			}
		} catch (Exception d) {
			d.printStackTrace();
		}
	}

	/**
	 * With no saveorder property and no network, posts code 273 with the missingcon text under key
	 * "2" and sends nothing. Otherwise it ends the current visit and sends pilot or normal mail. A
	 * failure posts 265 with the exception under key "0". Code 291 follows in both cases.
	 */
	public void sendAll() {
		ArrayList selectedOrds = parent.sendSelection(false);
		if (parent.mjProps.getProperty("saveorder") == null
				&& !Utils.HaveNetworkConnection(parent)) {

			Message m = new Message();
			m.what = 273;

			Bundle bb = new Bundle();
			bb.putString("2", parent.getStringR(R.string.missingcon));
			m.setData(bb);
			parent.myViewUpdateHandler.sendMessage(m);
		} else {

			try {
				if (parent.custID != null
						&& parent.getKliendid().get(parent.custID) != null) {
					((Customer) parent.getKliendid().get(
							parent.custID)).setVisitEnd();
				}
				if (parent.isPilot()) {
					parent.sendPilotMail(parent.getExportDriver(null)
							.getDiscountLines());
					if (parent.isPiits()) {
						parent.startRepSendingTask();
						parent.startPicSendingTask();
					}
					// Only a non-empty pilot order is cleared and exported with code "31".
					if (parent.getOrder() != null
							&& parent.getOrder().getOrderLines().size() > 0) {
						parent.clearOrdForCust();
						parent.exportToFile("31", null);
					}
				} else {

					parent.sendMail(parent.getExportDriver(null)
							.getDiscountLines(), -1, parent.getOrder(),
							selectedOrds);
					if (parent.isPiits() || parent.crmMode) {
						Message ma = new Message();
						ma.what = 288;
						parent.myViewUpdateHandler.sendMessage(ma);
					}
				}

				// Started on the UI thread because sendAll may be called from a background task.
				parent.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						parent.startExtraStuffSendingTask();
					}
				});

				// When aws.sendlog is "true", emailog.txt is uploaded under the aws.send path plus
				// /logs/, with the agent id as a prefix.
				if ("true".equals(parent.mjProps
						.getProperty("aws.sendlog"))) {
					String path = parent.mjProps
							.getProperty("aws.send") + "/logs/";
					Utils.sendAWS(parent.dirIn+"emailog.txt",parent.mjProps,
							path, parent.agent + "-", parent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Message ma = new Message();
				ma.what = 265;
				Bundle bb = new Bundle();
				bb.putString("0", ex.toString());
				ma.setData(bb);
				parent.myViewUpdateHandler.sendMessage(ma);
			}
			Message ma = new Message();
			ma.what = 291;
			parent.myViewUpdateHandler.sendMessage(ma);
		}
	}

	@Override
	public void onBackPressed() {
		parent.testHistory();
		try {
			((Customer) parent.getKliendid().get(parent.custID)).setVisitEnd();
		} catch (Exception e) {

		}
		if (parent.isPilot()&&parent.getOrder()!=null && parent.getOrder().getOrderLines().size() > 0) {
			parent.setOrder(new Order());
			parent.exportToFile("32", null);
			parent.custChoiceSP.setEnabled(true);
			parent.custSearchBtn.setEnabled(true);
		}
		if (parent.showRoom) {
			parent.refOrdList();
		} else {
			parent.refOrdCustList();
		}
		dismiss();
	}

	@Override
	public void onClick(View src) {

		// In folder mode, sends selectively through editFolder when invoice.sendselective is
		// "true". Non-MERC mode refuses to send while the export driver is MovexLatExport and
		// splitOrder is below 5, showing a status line instead. MERC mode sends no orders, posting
		// 273 only when the order has customers, but still sends supervisor mail and extra data.
		// In every path the dialog is hidden afterwards.
		if (src == sendButton) {
			if (sendOrderFolder) {
				if ("true".equals(parent.mjProps.getProperty("invoice.sendselective"))) {
					parent.editFolder();
				} else {
					parent.startOrdFolderSendingTask();
				}
				try {
					parent.sendSuperVisorMail();
					parent.startExtraStuffSendingTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!parent.MERC_MODE) {
				boolean send = true;
				try {
					if ((parent.getExportDriver(null) instanceof MovexLatExport)
							&& parent.splitOrder < 5) {
						send = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (send) {
					parent.startOrdSendingTask();
				} else {
					parent.setStatus("Ludzu restarte programmu - ieldes klada!");
				}

			} else {
				if (parent.getOrder() != null
						&& parent.getOrder().getCustomers().size() > 0) {
					Message m = new Message();
					m.what = 273;
					Bundle bb = new Bundle();
					bb.putString("2", "No ORDER sending in MERC version");
					m.setData(bb);
					parent.myViewUpdateHandler.sendMessage(m);
				}
				try {
					parent.sendSuperVisorMail();
					parent.startExtraStuffSendingTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			hide();
		}

		if (src == confirmBtn) {
			if (parent.isPilot())
				parent.writePilotExport(parent.getOrder());
			// onBackPressed already dismisses, so the following hide acts on a dialog that is no
			// longer shown.
			onBackPressed();
			hide();
		}
		if (src == visitCloseButton) {
			((Customer) parent.getKliendid().get(parent.custID)).setVisitEnd();
			dismiss();
			visitCloseButton.setEnabled(false);
		}
		if (src == printButton) {
			parent.printLastInvoice();
			parent.clearOrdForCust();
		}
		if (src == aruanneBtn) {
			this.dismiss();
			parent.startRepSendingTask();
			parent.startPicSendingTask();
		}

	}

	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
		// Enter key-down on print records history and clears the order without printing. Returning
		// false leaves the event unconsumed.
		if (arg0 == printButton && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER && arg2.getAction() == KeyEvent.ACTION_DOWN) {
			parent.writeHistory(false);
			parent.clearOrdForCust();
			dismiss();
		}
		return false;
	}
}
