/*
 * Shows a dialog where a supervisor records a product's shelf share at the selected customer. Own
 * and total shelf amounts are picked from spinners, and the share percentage is either computed
 * from them or picked directly; an overall evaluation score is also chosen. The constructor builds
 * the layout, fills the choice lists through initLabelsAndChoices and then calls setStuff, which
 * resets the choices and restores figures saved earlier for this customer and product from the
 * supervisor's share memory. Spinner changes go through onItemSelected into calcShelf, which keeps
 * the share fields and label current. The OK button saves a SuperVisorEvalLine into that share
 * memory, the supervisor info and the customer, then calls the supervisor's end().
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SVShareDialog extends Dialog implements AdapterView.OnItemSelectedListener {

	private static final long serialVersionUID = 1L;

	private SalesModule parent = null;
	private Product prod = null;
	private boolean simple = false;

	private String comment = null;
	private String custcomm = null;

	/**
	 * Share percentage shown in the label and saved; set by calcShelf from own and total, or
	 * directly from the percentage spinner.
	 */
	private double shelfres = 0;
	private double coldres = 0;
	/**
	 * After calcShelf this holds the chosen total shelf amount, while allres below holds the
	 * chosen own amount.
	 */
	private double restres = 0;
	private double amount = 0;
	private double allres = 0;
	private double res = 0;

	private double evalact1 = 0;
	private double evalact2 = 0;
	private double evalactall = 0;
	private double custeval = 0;

	private SuperVisorDialog sv = null;

	private HashMap custData;

	private SupervisorInfo vi = null;

	private Spinner commentsSP = null;
	private ArrayAdapter<String> comments = null;

	private SuperVisorEvalLine line = null;

	private Spinner shelfOwnSP;
	private Spinner shelfPerSP;
	private Spinner shelfAllSP;
	private Spinner hinneSP;

	private ArrayAdapter<String> shelfOwn;
	private ArrayAdapter<String> shelfPer;
	private ArrayAdapter<String> shelfAll;
	private ArrayAdapter<String> hinne;

	/**
	 * Share memory taken from the supervisor: customer id maps to a map of product id to the saved
	 * SuperVisorEvalLine.
	 */
	private HashMap custDataAll;
	private TextView shelfLabel;
	private TextView strangerLabel;
	private TextView hinneLabel;
	private TextDialog tt = null;

	public SVShareDialog(SalesModule parent, Product prod, String custcomm, SupervisorInfo vi, SuperVisorDialog sv,
			boolean simple) {

		super(parent);

		this.parent = parent;
		this.prod = prod;
		this.custcomm = custcomm;
		this.vi = vi;
		this.sv = sv;
		this.simple = simple;

		// Lets a long product name wrap in the title instead of being cut to one line.
		TextView titleView = (TextView) findViewById(android.R.id.title);

		titleView.setSingleLine(false);

		commentsSP = new Spinner(parent, Spinner.MODE_DIALOG);
		shelfOwnSP = new Spinner(parent, Spinner.MODE_DIALOG);
		shelfPerSP = new Spinner(parent, Spinner.MODE_DIALOG);
		shelfAllSP = new Spinner(parent, Spinner.MODE_DIALOG);
		hinneSP = new Spinner(parent, Spinner.MODE_DIALOG);

		// All five adapters use the same font size from btnFS(18), so every spinner list looks
		// alike.
		comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		shelfOwn = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		shelfPer = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		shelfAll = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		hinne = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));

		commentsSP.setAdapter(comments);
		shelfOwnSP.setAdapter(shelfOwn);
		shelfPerSP.setAdapter(shelfPer);
		shelfAllSP.setAdapter(shelfAll);
		hinneSP.setAdapter(hinne);

		// setStuff at the end of this constructor sets the plain title unconditionally, so this
		// tablet form is replaced before the dialog is shown.
		if (parent.isTablet)
			setTitle(Html.fromHtml("<big><big><big>" + prod.getName() + " " + parent.getStringR(R.string.branddata)
					+ "</big></big></big>"));
		else
			setTitle(prod.getName() + " " + parent.getStringR(R.string.share));

		LinearLayout panel = new LinearLayout(parent);

		panel.setOrientation(LinearLayout.VERTICAL);

		setContentView(panel);

		// Read before setStuff runs, so figures already saved for this customer and product can be
		// restored into the spinners.
		custDataAll = parent.superVisor.getShare();

		// labels

		shelfLabel = new TextView(parent);
		// Labels must exist before initLabelsAndChoices, which sets their text.
		strangerLabel = new TextView(parent);

		// Fills the spinner lists; it must run before setStuff, whose setSelection and getPosition
		// calls need the items in place.
		initLabelsAndChoices();

		Button okBtn = new Button(parent);

		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));

		Button commBtn = new Button(parent);

		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		commBtn.setText(parent.getStringR(R.string.comment));

		TableLayout btnPanel = new TableLayout(parent);

		btnPanel.setStretchAllColumns(true);

		final TableRow buttonRow = new TableRow(parent);

		btnPanel.addView(buttonRow);

		btnPanel.setOrientation(LinearLayout.HORIZONTAL);

		btnPanel.setGravity(android.view.Gravity.CENTER);
		buttonRow.addView(commBtn);

		buttonRow.addView(okBtn);

		// The button row is added first, so it sits above the share label and spinners.
		panel.addView(btnPanel);

		commBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				setComm();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Position 0 is the "own" or "all" header entry and -1 means nothing is selected,
				// so both amounts must hold a real number before saving.
				if (shelfOwnSP.getSelectedItemPosition() <= 0 || shelfAllSP.getSelectedItemPosition() <= 0) {

					getConc().setStatus(getConc().getString(R.string.choose) + " !");

					return;
				}

				// A failure in saving or in end() is only printed; the dialog is dismissed either
				// way.
				try {

					saveInfo();

					getConc().superVisor.end();

				} catch (Exception e1) {

					e1.printStackTrace();
				}

				dismiss();

			}

		});

		panel.addView(shelfLabel);

		TableLayout abPanel = new TableLayout(parent);

		abPanel.setStretchAllColumns(true);
		final TableRow shelfRow = new TableRow(parent);

		// Row order is own, total, then percentage.
		shelfRow.addView(shelfOwnSP);
		shelfRow.addView(shelfAllSP);
		shelfRow.addView(shelfPerSP);

		abPanel.addView(shelfRow);
		panel.addView(abPanel);

		LinearLayout ssPanel = new LinearLayout(parent);

		ssPanel.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		hinneLabel = new TextView(parent);
		hinneLabel.setText(parent.getStringR(R.string.overalleval));
		ssPanel.addView(hinneLabel);
		ssPanel.addView(hinneSP);

		if (parent.isTablet) {
			hinneLabel.setTextSize(parent.btnFS(12));
			shelfLabel.setTextSize(parent.btnFS(12));
			strangerLabel.setTextSize(parent.btnFS(12));
		}
		panel.addView(ssPanel);

		setStuff(prod, custcomm, vi, null, simple);

	}

	private TextDialog getTexdia() {

		return parent.getTexdia();
	}

	/**
	 * Resets every computed share figure and the comment, then sets the spinners from the given
	 * line or to their header entries. Saved figures for the selected customer and product then
	 * override that choice, and the share is recomputed. It is called once by the constructor with
	 * a null line, and it can be called again to reuse the dialog for another product.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi, SuperVisorEvalLine line, boolean simple) {

		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		this.comment = null;
		this.simple = simple;

		shelfres = 0;
		coldres = 0;
		restres = 0;
		amount = 0;
		allres = 0;
		res = 0;

		if (line == null) {

			// Position 0 is the header entry for the shelf spinners and 0.5 for the evaluation
			// spinner.
			shelfAllSP.setSelection(0);
			shelfOwnSP.setSelection(0);
			shelfPerSP.setSelection(0);
			hinneSP.setSelection(0);
		} else {

			// These calls use the stored integers directly as list positions. The saved-data block
			// below may replace them.
			shelfAllSP.setSelection(line.getResInt2());
			shelfOwnSP.setSelection(line.getResInt1());
			shelfPerSP.setSelection(0);
		}

		boolean load = true;

		if ("true".equals(getConc().mjProps.getProperty("webquests")) || getConc().consoleMode) {

			prod.isStatusDISC();

		}

		if (load && custDataAll != null) {

			if (custDataAll.get((String) parent.getSelectedCustomer().getID()) != null) {

				HashMap savedLines = (HashMap) (custDataAll.get((String) parent.getSelectedCustomer().getID()));

				if (savedLines != null) {

					SuperVisorEvalLine data = (SuperVisorEvalLine) savedLines.get(prod.getID());

					if (data != null) {

						// Saved figures are ten times the shelf value. Dividing by 10.0 rebuilds
						// the list text that String.valueOf(double) produced, e.g. 120 becomes
						// "12.0" and 45 becomes "4.5".
						shelfAllSP.setSelection(shelfAll
								.getPosition(String.valueOf(data.getResInt2() / 10.0)));

						// With the sv.noownshare property set to "true", the own amount stays on
						// its header even when a saved value exists.
						if ("true".equals(getConc().getProperties().getProperty("sv.noownshare"))) {
							shelfOwnSP.setSelection(0);
						} else {
							shelfOwnSP.setSelection(shelfOwn.getPosition(String.valueOf(data.getResInt1() / 10.0)));
						}

						shelfPerSP.setSelection(0);

					}
				}
			}
		}

		// Brings shelfres, allres, restres and the label in line with the restored selections.
		calcShelf();

		setTitle(prod.getName() + " " + parent.getStringR(R.string.share));

		comments.clear();

		if (parent.custDetailChoises != null) {

			// comments
			ArrayList vv = (ArrayList) parent.custDetailChoises.get(prod.getID());

			// Products with no comment choices of their own fall back to the list stored under the
			// "share" key.
			if (vv == null)
				vv = (ArrayList) parent.custDetailChoises.get("share");

			if (vv != null) {

				Iterator i = vv.iterator();

				// The first entry is a prompt; onItemSelected ignores position 0, so picking it
				// adds nothing to the comment.
				comments.add(parent.getStringR(R.string.choose));

				while (i.hasNext()) {

					comments.add((String) i.next());
				}

			}

			// The listener is attached only when there are comment choices to pick from.
			if (commentsSP.getCount() > 0)
				commentsSP.setOnItemSelectedListener(this);
		}

	}

	/**
	 * Fills the choice lists. Own and total share one value scale: a header, then steps of 0.5 up
	 * to 4.5 (or whole numbers 0.0 to 5.0 for Latvian), then 1 up to 99, 5 up to 195, 10 up to 490
	 * and 25 up to 1000. Values are written with String.valueOf(double), for example "12.0", which
	 * setStuff depends on when it looks saved figures up by text.
	 */
	private void initLabelsAndChoices() {

		if (line != null) {

			shelfres = line.getPercentageFromShelfCategory();
			coldres = line.getPercentageFromColdCategory();
			restres = line.getPercentageFromRestCategory();

			amount = line.getAmount();

			allres = line.getPercentageFromTotalCategory();

			evalact1 = line.getAction1Eval();

			evalact2 = line.getAction2Eval();

			evalactall = line.getActionTotalEval();

			custeval = line.getCustEval();

			// This text is replaced when calcShelf runs during setStuff.
			shelfLabel.setText(" Share " + shelfres + " %");

		} else {

			shelfLabel.setText(parent.getStringR(R.string.share));

		}

		strangerLabel.setText("partner");

		// ranges
		shelfAll.add(parent.getStringR(R.string.all));
		shelfOwn.add(parent.getStringR(R.string.own));
		shelfPer.add("%");

		// Percentage list after the "%" header: 0% to 100% in steps of 10, eleven entries.
		for (int i = 0; i < 11; i++)

			shelfPer.add(String.valueOf(i * 10) + "%");

		if (parent.getLang().equals("latvian")) {

			for (double i = 0; i < 6; i++) {

				shelfAll.add(String.valueOf(i));
				shelfOwn.add(String.valueOf(i));
			}
		} else {

			for (double i = 0; i < 10; i++) {

				shelfAll.add(String.valueOf(i / 2));
				shelfOwn.add(String.valueOf(i / 2));
			}
		}

		for (double i = 5; i < 100; i++) {

			shelfAll.add(String.valueOf(i));
			shelfOwn.add(String.valueOf(i));
		}

		for (double i = 100; i < 200; i += 5) {

			shelfAll.add(String.valueOf(i));
			shelfOwn.add(String.valueOf(i));
		}

		for (double i = 200; i < 500; i += 10) {

			shelfAll.add(String.valueOf(i));
			shelfOwn.add(String.valueOf(i));
		}

		for (double i = 500; i < 1001; i += 25) {

			shelfAll.add(String.valueOf(i));
			shelfOwn.add(String.valueOf(i));
		}

		// Evaluation scores run 0.5 to 8.0 in halves, then tenths up to 10.0; they have no header
		// entry, so index 0 is a real score.
		for (double i = 1; i < 17; i++)

			hinne.add(String.valueOf(i / 2));

		for (double i = 1; i < 21; i++)

			hinne.add(String.valueOf(8 + i / 10));

		shelfAllSP.setOnItemSelectedListener(this);
		shelfOwnSP.setOnItemSelectedListener(this);
		hinneSP.setOnItemSelectedListener(this);
		shelfPerSP.setOnItemSelectedListener(this);

	}

	// comments

	private void setComm() {

		// A new text dialog is built on each press, so text from an earlier press is not carried
		// over.
		tt = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);

		Button comOKBtn = tt.getOkBtn();

		if (comments.getCount() > 0) {

			// Swaps in this dialog's comment spinner as the choice control, so picking a prompt
			// appends it to the text.
			tt.remTextChoice();

			tt.setTextChoice(commentsSP);
		}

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

				// The comment is kept only on OK and is saved later with the line; cancel keeps
				// the earlier comment.
				setComment(tt.getText());
				tt.dismiss();
				((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
						InputMethodManager.SHOW_FORCED, 0);
			}
		});

		tt.remInfo();

		tt.show();
		((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				InputMethodManager.SHOW_FORCED, 0);
	}

	public SalesModule getPar() {

		return parent;
	}

	/**
	 * Derives the share from the two amount spinners. With both chosen, allres takes the own
	 * amount and restres the total, and a warning is shown if own exceeds total. With only the
	 * total chosen, own counts as 0. In other cases allres and restres keep their earlier values.
	 * shelfres becomes the computed share, which is 0 unless both amounts are chosen and the total
	 * is not 0, and this replaces any value picked in the percentage spinner.
	 */
	private void calcShelf() {

		double res = 0;

		if (shelfOwnSP.getSelectedItemPosition() > 0 && shelfAllSP.getSelectedItemPosition() > 0) {

			// Share is own divided by all, times 100. For example, own 3.0 and all 12.0 give 25%.
			// A total of 0 gives a share of 0.
			if (Double.valueOf(shelfAllSP.getSelectedItem().toString()) != 0)
				res = (Double.valueOf(shelfOwnSP.getSelectedItem().toString()) / Double.valueOf(shelfAllSP
						.getSelectedItem().toString())) * 100;

			allres = Double.valueOf(shelfOwnSP.getSelectedItem().toString());
			restres = Double.valueOf(shelfAllSP.getSelectedItem().toString());

			if (allres > restres) {
				getConc().setStatus(R.string.bigger);
			}

		} else if (shelfOwnSP.getSelectedItemPosition() == 0 && shelfAllSP.getSelectedItemPosition() > 0) {
			allres = 0;
			restres = Double.valueOf(shelfAllSP.getSelectedItem().toString());

		}

		shelfres = res;

		// The number format from getNF decides the decimals shown, for example 25 as the label's
		// share value.
		shelfLabel.setText(" Share " + getConc().getNF().format(res) + "%");

	}

	/**
	 * Builds one evaluation line from the current choices and stores it in several places: the
	 * share memory (which setStuff reads back), the supervisor info, the customer, and two
	 * fill-time maps. Afterwards the supervisor dialog's product list is refreshed.
	 */
	private void saveInfo() throws Exception {

		if (vi == null) {

			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}

		Customer cust = parent.getSelectedCustomer();

		double grtot = 0;

		String custagent = null;

		String custagentname = null;

		// Only the first main agent is recorded; with no main agent, both agent fields stay null.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {

			custagent = cust.getMainAgent().get(0);

			try {

				custagentname = parent.getAgents().get(custagent).getName();

			} catch (Exception e) {

				// If looking up the agent's name fails for any reason, the raw agent id is stored
				// as the name.
				custagentname = custagent;
			}

		}

		// Current time in milliseconds since the epoch, as text; console mode stores an empty
		// timestamp instead.
		String timeStamp = String.valueOf(Calendar.getInstance().getTime().getTime());

		if (parent.consoleMode)
			timeStamp = "";

		// The evaluation score is saved times ten, so 8.5 is stored as 85.0.
		amount = Double.valueOf(hinneSP.getSelectedItem().toString());

		// The two int arguments before -1 carry own and total times ten; for example, own 4.5 and
		// total 12.0 give 45 and 120. The /10.0 in setStuff turns these back into list text.
		SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(), Utils.enCode(cust.getName()),
				prod.getID(), Utils.enCode(prod.getName()), 0, amount * 10, grtot, getInt(res * 10),
				getInt(restres * 10), getInt(coldres), getInt(restres), getInt(shelfres), getInt(allres), false, false,
				true, false, evalact1, evalact2, evalactall, custeval, Utils.enCode(custcomm),
				Utils.enCode(getComment()), custagent, Utils.enCode(custagentname), 0, 0, "SHARE", null, timeStamp,
				(int) (allres * 10), (int) (restres * 10), -1);

		// Each save stores this product in the customer's entry in the share memory, keeping
		// the other products already saved there.
		if (custDataAll == null)
			custDataAll = new HashMap();

		// Reuses this customer's existing product map, so lines for other products survive.
		custData = (HashMap) custDataAll.get(cust.getID());

		if (custData == null)
			custData = new HashMap();

		custData.put(prod.getID(), line);

		custDataAll.put(cust.getID(), custData);

		getConc().superVisor.setSaveMemory(true);

		getConc().superVisor.setShare(custDataAll);

		line.setBestBefore(prod.getGroup());
		vi.addSuperVisorEvalLine(line);

		getConc().entered = true;

		cust.addSVLine(line);

		parent.getSelectedCustomer().setSuperVisorFill(false);

		if (prod.getDiscgroup() != null) {

			// Keyed by customer id joined to the discount group, with the save time in
			// milliseconds.
			parent.superVisorFilledByID.put((String) cust.getID() + prod.getDiscgroup(), new java.util.Date().getTime());
		}

		parent.superVisorFill.put((String) cust.getID(), new java.util.Date());

		sv.refreshList(sv.getProds(), parent);
	}

	/**
	 * Truncates toward zero, so 4.99 becomes 4 and -4.99 becomes -4.
	 */
	private int getInt(double value) {

		return (int) value;
	}

	public SalesModule getConc() {

		return parent;
	}

	public String getComment() {

		return comment;
	}

	public void setComment(String comment) {

		this.comment = comment;
	}

	/**
	 * The incoming parent argument is the spinner that changed, not the sales module field; each
	 * branch compares it against one spinner.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

		// Appends the picked comment to the text dialog's current text with " | " between them;
		// position 0 is the prompt and is skipped.
		if (parent == commentsSP && commentsSP.getSelectedItemPosition() != 0)
			tt.setText(tt.getText() + " | " + commentsSP.getSelectedItem());

		if (parent == shelfAllSP) {

			try {

				calcShelf();
			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}

		if (parent == shelfOwnSP) {

			try {

				calcShelf();
			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}
		
		// A picked percentage overrides the computed share, but only until the own or total
		// spinner changes and calcShelf recomputes it.
		if (parent == shelfPerSP) {

			try {

				if(shelfPerSP.getSelectedItemPosition() != 0) {
				
				// Drops the trailing "%" before parsing, so "30%" becomes 30.0.
				double res = Double.valueOf(shelfPerSP.getSelectedItem().toString().substring(0, shelfPerSP.getSelectedItem().toString().length() - 1 ));

				shelfLabel.setText(" Share " + getConc().getNF().format(res) + "%");
				
				shelfres = res;

				} else {
					
					// The "%" header clears the share to 0.
					shelfLabel.setText(" Share ");
					shelfres = 0;
					
					
				}

			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}

	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

}
