/*
 * Shows a supervisor free-text dialog for one product of the selected customer, with comment, OK
 * and camera buttons. The text area is prefilled from a given evaluation line. When the product's
 * isStatusDISC() is true, it is then refilled from the text saved earlier for this customer and
 * product. Camera presses collect picture names and the comment dialog sets comment. OK with
 * non-empty text runs saveInfo, which builds a TEXT evaluation line carrying the pictures and the
 * comment, stamps the parent's fill maps and writes the text back into the per-customer memory
 * before the supervisor session is ended.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

public class SVTextDialog extends Dialog {
	/**
	 * Names collected by camera presses; null until the first press and reset to null after each
	 * save attaches them.
	 */
	ArrayList picturenames = null;

	private static final long serialVersionUID = 1L;

	private EditText textArea = null;
	/**
	 * Texts for the selected customer, keyed by product ID, each value a Vector of strings.
	 */
	private HashMap custTexts;

	private SalesModule parent = null;

	private Product prod = null;

	private String comment = null;

	private String custcomm = null;

	private SupervisorInfo supervisorInfo = null;

	/**
	 * Outer map from customer ID to a per-customer map like custTexts; read from the supervisor's
	 * getYesnod and handed back through setTextid.
	 */
	private HashMap custTextsAll;

	private void addPictName(String name) {
		if (picturenames == null) {
			picturenames = new ArrayList();
		}
		picturenames.add(name);
		System.out.println("picturenames " + picturenames.toString());

	}

	public SVTextDialog(SalesModule parent, final Product prod, int statusFrame, int fromService, final String custcomm,
			SuperVisorEvalLine line, SupervisorInfo supervisorInfo) {

		super(parent);
		this.parent = parent;
		this.supervisorInfo = supervisorInfo;
		this.custcomm = custcomm;

		this.prod = prod;

		((TextView) findViewById(android.R.id.title)).setSingleLine(false);
		if (parent.isTablet)
			setTitle(Html.fromHtml("<big><big><big>" + parent.getString(R.string.text) + "</big></big></big>"));
		else
			setTitle(parent.getString(R.string.text));
		LinearLayout l = new LinearLayout(parent);
		l.setOrientation(LinearLayout.VERTICAL);
		textArea = new EditText(parent);
		textArea.setHint(R.string.text);

		textArea.setLines(3);
		textArea.setTextColor(Color.BLACK);
		// Prefills from the given line's second result string; the saved-text restore below can
		// overwrite it.
		if (line != null) {
			textArea.setText(line.getResStr2());
		}

		this.setContentView(l);

		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));

		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));
		TableLayout butlayout2 = new TableLayout(parent);
		butlayout2.setStretchAllColumns(true);
		TableRow layout2 = new TableRow(parent);
		butlayout2.addView(layout2);
		butlayout2.setOrientation(TableLayout.HORIZONTAL);
		butlayout2.setGravity(Gravity.CENTER);

		layout2.addView(commBtn);

		final ImageButton but = new ImageButton(parent);
		but.setFadingEdgeLength(5);
		but.setBackgroundResource(R.drawable.ic_buttom_camera2);
		but.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				// Records the parent's pictNameForSV as it stands right after getCam returns.
				getConc().getCam("QUEST :" + prod.getName() + " ", "SVQUEST", false, false, false, null);
				addPictName(getConc().pictNameForSV);
			}
		});
		final LinearLayout layout3 = new LinearLayout(parent);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setGravity(Gravity.CENTER_HORIZONTAL);

		layout2.addView(okBtn);
		layout3.addView(but);
		layout2.addView(layout3);

		l.addView(butlayout2);

		commBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setComm();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty text saves nothing and just closes; any exception from saving or from
				// ending the session is only logged, and the dialog closes either way.
				try {
					if (textArea.getText().toString().length() > 0) {
						saveInfo();
						getConc().superVisor.end();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismiss();
			}
		});

		custTextsAll = parent.superVisor.getYesnod();

		// restore the previously saved text for this customer and product
		if (!prod.isStatusDISC() || custTextsAll == null
				|| custTextsAll.get((String) parent.getSelectedCustomer().getID()) == null)
			;
		else {
			// Reached only when isStatusDISC() is true and the outer map has an entry for this
			// customer.
			custTexts = (HashMap) custTextsAll.get((String) parent.getSelectedCustomer().getID());
			if (custTexts == null) {
			} else {
				// Each saved element overwrites the field in turn, so the last one is what shows;
				// saveInfo stores a one-element Vector.
				Vector savedTexts = (Vector) custTexts.get(prod.getID());
				if (savedTexts != null)
					for (int i = 0; i < savedTexts.size(); i++) {
						textArea.setText(savedTexts.elementAt(i) + "");
					}

			}
		}
		// The text area goes below the button row.
		l.addView(textArea);

	}

	private void saveInfo() throws Exception {

		// Created lazily for the parent's agent when the constructor was given null.
		if (supervisorInfo == null)
			supervisorInfo = new SupervisorInfo(parent.getAgent(), parent.getAgentname());

		Customer cust = parent.getSelectedCustomer();

		String custagent = null;
		String custagentname = null;
		// The first main agent, if any, is recorded with its display name; if the name lookup
		// throws, the agent ID is used as the name.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent).getName();
			} catch (Exception e) {

				custagentname = custagent;
			}
		}

		// Builds the comment argument: with pictures and comment "late" it is " ! PHOTO IN GALLERY
		// ! late", without pictures just " late", and empty when neither is set.
		String photo = "";
		if (picturenames != null)
			photo = " ! PHOTO IN GALLERY !";
		if (comment != null)
			photo += " " + comment;
		// Tagged TEXT, with the raw typed text and the current epoch milliseconds as a decimal
		// string; the other numeric and flag arguments are fixed.
		SuperVisorEvalLine line = new SuperVisorEvalLine(
				(String) cust.getID(), Utils.enCode(cust.getName()),
				prod.getID(), Utils.enCode(prod.getName()), 0, 0, 0, 0,
				0, 0, 0, 0, 0, false, false, false, true, 0,0.0,0,0,
				Utils.enCode(custcomm), Utils.enCode(photo),
				Utils.enCode(custagent), Utils.enCode(custagentname), -1,-1,

				"TEXT", textArea.getText().toString(), Calendar.getInstance().getTime().getTime() + "", -1,-1,-1

		);
		Vector texts = new Vector();
		texts.add(textArea.getText().toString());
		 
		line.setBestBefore(prod.getGroup());
		// Picture names go out as a JSON array string in the eval code, and clearing the list
		// keeps a later save from attaching them again.
		if (picturenames != null) {
			line.setEvalCode(new JSONArray(picturenames).toString());

			picturenames = null;
		}
		supervisorInfo.addSuperVisorEvalLine(line);
		getConc().entered = true;
		cust.addSVLine(line);
		parent.getSelectedCustomer().setSuperVisorFill(false);
		parent.superVisorFill.put((String) cust.getID(), new Date());
		// Keyed by customer ID followed by discount group, holding epoch milliseconds.
		if (prod.getDiscgroup() != null) {
			parent.superVisorFilledByID.put((String) cust.getID() + prod.getDiscgroup(), new Date().getTime());
		}
		// custTexts is still null when the restore was skipped; it is then looked up by customer
		// ID or created, and the outer map is created if absent.
		if (custTexts == null && custTextsAll != null)
			custTexts = (HashMap) custTextsAll.get(cust.getID());
		if (custTexts == null)
			custTexts = new HashMap();

		if (custTextsAll == null)
			custTextsAll = new HashMap();
		// Replaces this product's texts with the new one-element Vector and stores the map back
		// under the customer.
		custTexts.put(prod.getID(), texts);
		custTextsAll.put(cust.getID(), custTexts);
		// Flags the supervisor to keep its memory and passes it the updated outer map.
		getConc().superVisor.setSaveMemory(true);
		getConc().superVisor.setTextid(custTextsAll);
	}

	/**
	 * Opens a text dialog for the free comment; its OK stores the text into comment, which
	 * saveInfo appends to the photo note, and both the OK and cancel paths toggle the soft
	 * keyboard after closing.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);
		Button comOKBtn = tt.getOkBtn();
		Button canCOMBtn = tt.getCanBtn();

		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();

				InputMethodManager mgr = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			}
		});
		tt.remInfo();
		tt.show();
		InputMethodManager mgr = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

	public SalesModule getPar() {
		return parent;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Returns the same SalesModule as getPar; the camera button and saveInfo reach pictNameForSV,
	 * the supervisor session and the entered flag through it.
	 */
	public SalesModule getConc() {
		return parent;
	}

}
