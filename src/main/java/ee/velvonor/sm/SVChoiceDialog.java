/*
 * A multiple-choice dialog for one product: it lists the choices configured for that product,
 * records the checked ones (or an explicit "no") for the selected customer, and then ends the
 * supervisor step. populateList fills the list and re-checks positions remembered for this
 * customer and product. The OK and No buttons both run saveInfo, then call superVisor.end(), then
 * dismiss. setStuff lets the same dialog be reused for another product by resetting its
 * per-product state. The remembered choices are a map kept on parent.superVisor, and saveInfo
 * writes updates back to it.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class for choices dialog in supervisor
 */
public class SVChoiceDialog extends Dialog implements OnItemSelectedListener {
	private static final long serialVersionUID = 1L;
	/**
	 * For the selected customer, maps product ID to a Vector of checked list positions; it is
	 * looked up in custChoicesAll.
	 */
	private HashMap custChoices;
	/**
	 * Cleared when the property "nomemory.choice" is "true"; then saved positions are not
	 * restored.
	 */
	private boolean memory = true;
	/**
	 * Holds one value per list row, in the same order as the adapter, so a checked position also
	 * indexes its value here.
	 */
	ArrayList<Integer> valPoints = null;
	private ListView listLV = null;
	@SuppressWarnings("rawtypes")
	private ArrayAdapter list = null;
	private TextView priceLabel = null;
	private TextView amountLabel = null;
	private TextView campLabel = null;
	private TextView currLabel = null;
	private SalesModule parent = null;
	private Product prod = null;
	private String comment = null;
	private String custcomm = null;
	private SupervisorInfo vi = null;
	private Button noBtn = null;
	@SuppressWarnings("rawtypes")
	private HashMap custChoicesAll;
	/**
	 * When true, saveInfo writes one "noanswer" line instead of lines for the checked items.
	 */
	private boolean noAnswer = false;

	/**
	 * Class for choices dialog in supervisor
	 * 
	 * @param parent
	 *            parent
	 * @param prod
	 *            Product
	 * @param custcomm
	 *            custcomment
	 * @param vi
	 *            supervisorInfo
	 */
	public SVChoiceDialog(final SalesModule parent, Product prod, String custcomm, SupervisorInfo vi) {
		super(parent);
		this.parent = parent;
		this.custcomm = custcomm;
		this.vi = vi;
		this.prod = prod;
		if ("true".equals(getConc().getProperties().getProperty("nomemory.choice"))) {
			memory = false;
		}
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.choose) + " " + prod.getName() + "</big></big></big>"));
		} else {
			setTitle(parent.getStringR(R.string.choose) + " " + prod.getName());
		}

		((TextView) findViewById(android.R.id.title)).setSingleLine(false);
		listLV = new ListView(parent);
		list = new ArrayAdapter(parent, android.R.layout.simple_list_item_multiple_choice);
		listLV.setAdapter(list);
		priceLabel = new TextView(parent);
		amountLabel = new TextView(parent);
		campLabel = new TextView(parent);
		currLabel = new TextView(parent);

		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);

		setContentView(panel);

		custChoicesAll = parent.superVisor.getChoices();
		priceLabel.setText(parent.getStringR(R.string.price));
		amountLabel.setText(parent.getStringR(R.string.amount));
		campLabel.setText(parent.getStringR(R.string.action));

		String curr = parent.getCf().format(0);
		// Keeps the last three characters of a formatted zero as the currency label; for example,
		// "0.00 EUR" gives "EUR".
		curr = curr.substring(curr.length() - 3, curr.length()).trim();
		currLabel.setText(curr);

		noBtn = new Button(parent);
		noBtn.setText("  " + parent.getStringR(R.string.no) + "  ");
		noBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FF8080"), 0));

		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));
		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		noBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));
		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);

		TableRow buttonRow = new TableRow(parent);

		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(android.view.Gravity.CENTER);

		buttonRow.addView(commBtn);
		buttonRow.addView(noBtn);
		buttonRow.addView(okBtn);

		panel.addView(btnPanel);

		commBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View e) {
				setComm();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View e) {
				try {
					// Both buttons save, close the supervisor step and dismiss. An exception is
					// only printed, and the dialog still closes.
					saveInfo();
					getConc().superVisor.end();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				dismiss();
			}
		});

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View e) {
				try {
					// The flag must be set before saveInfo, because saveInfo chooses the
					// "noanswer" branch from it.
					setNoAnswer(true);
					saveInfo();
					getConc().superVisor.end();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				dismiss();
			}
		});

		listLV.setOnItemSelectedListener(this);
		// A tap only fires the click listener, so it is forwarded to onItemSelected to update the
		// No button's state.
		listLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				onItemSelected(parentView, view, position, id);
			}
		});
		listLV.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

		populateList();
		panel.addView(listLV);
	}

	@SuppressWarnings("unchecked")
	private void populateList() {
		// Both the rows and the previous check marks are cleared, so a reused dialog shows nothing
		// from the previous product.
		list.clear();
		listLV.clearChoices();
		valPoints = new ArrayList<Integer>();

		// Choices are looked up by the full product ID; only if none exist there, by its first
		// four characters. For example, ID "12345" falls back to key "1234".
		if (parent.custDetailChoises != null) {
			ArrayList<String> choices = (ArrayList<String>) parent.custDetailChoises.get(prod.getID());
			if (choices != null) {
				Iterator<String> it = choices.iterator();
				while (it.hasNext()) {
					String name = it.next();
					int valPoint = 0;
					// An entry may end with a marker character followed by an integer value; for
					// example, name+marker+"3" shows as name with value 3. Entries without it get
					// value 0.
					if (name.indexOf("\ufffd") != -1) {
						valPoint = Integer.parseInt(name.substring(name.indexOf("\ufffd") + 1));
						name = name.substring(0, name.indexOf("\ufffd"));
					}
					valPoints.add(valPoint);
					list.add(name);
				}
			} else if (prod.getID().length() > 4) {
				choices = (ArrayList<String>) parent.custDetailChoises.get(prod.getID().substring(0, 4));
				if (choices != null) {
					Iterator<String> it = choices.iterator();
					while (it.hasNext()) {
						String name = it.next();
						int valPoint = 0;
						if (name.indexOf("\ufffd") != -1) {
							valPoint = Integer.parseInt(name.substring(name.indexOf("\ufffd") + 1));
							name = name.substring(0, name.indexOf("\ufffd"));
						}
						valPoints.add(valPoint);
						list.add(name);
					}
				}
			}
		}

		boolean useMemory = memory;
		if (prod.isDiffColor()) {
			// For diff-color products this overrides memory for the current product only.
			useMemory = prod.isStatusDISC();
		}

		// Restores each remembered position as checked. Positions come from the same list order,
		// so they assume the choice list has not changed since they were saved.
		if (useMemory && custChoicesAll != null) {
			if (custChoicesAll.get((String) parent.getSelectedCustomer().getID()) != null) {
				custChoices = (HashMap) custChoicesAll.get((String) parent.getSelectedCustomer().getID());

				if (custChoices != null) {
					Vector savedPositions = (Vector) custChoices.get(prod.getID());
					if (savedPositions != null) {
						for (int i = 0; i < savedPositions.size(); i++) {
							listLV.setItemChecked(new Integer(savedPositions.elementAt(i) + ""), true);
						}
					}
				}
			}
		}

	}

	/**
	 * Sets all info from cuntomer
	 * 
	 * @param prod
	 *            Product
	 * @param custcomm
	 *            custcomment
	 * @param vi
	 *            supervisorinfo
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi) {
		// Prepares the reused dialog for a new product: it clears the comment and the "no" flag,
		// re-enables No, and then repopulates before retitling.
		this.custcomm = custcomm;
		this.vi = vi;
		this.prod = prod;
		comment = null;
		setNoAnswer(false);
		noBtn.setEnabled(true);
		populateList();

		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.choose) + " " + prod.getName() + "</big></big></big>"));
		} else {
			setTitle(parent.getStringR(R.string.choose) + " " + prod.getName());
		}

	}

	@SuppressWarnings("unchecked")
	private void saveInfo() throws Exception {
		// A SupervisorInfo is created on demand for the current agent when none was supplied.
		if (vi == null) {
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}
		Customer cust = parent.getSelectedCustomer();
		String custagent = null;
		String custagentname = null;
		// The customer's first main agent is recorded. If its name cannot be found in
		// parent.getAgents(), the agent ID is used as the name.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent).getName();
			} catch (Exception e) {
				custagentname = custagent;
			}
		}
		if (isNoAnswer()) {
			SuperVisorEvalLine sv = new SuperVisorEvalLine((String) cust.getID(), Utils.enCode(cust.getName()), prod.getID(), Utils.enCode(prod.getName()), -1.0, -1.0, 0.00, 0.00, 0, 0, 0, 0, 0, false, false, false, true, 0.0, 0.0, 0.0, 0.0, Utils.enCode(custcomm), Utils.enCode(getComment()), custagent,
					Utils.enCode(custagentname), -1, -1, "CHOICE", "noanswer", Calendar.getInstance().getTime().getTime() + "", 0, 0, 0);
			sv.setBestBefore(prod.getGroup());
			vi.addSuperVisorEvalLine(sv);
			cust.addSVLine(sv);
		} else {
			// The array can hold positions whose check state changed to false, which is why each
			// value is tested before it is used.
			SparseBooleanArray checked = listLV.getCheckedItemPositions();
			System.out.println("ssss " + checked.toString());
			boolean isChecked;
			String choiceText;
			Vector selected = new Vector();
			for (int i = 0; i < listLV.getCheckedItemPositions().size(); i++) {
				choiceText = (String) listLV.getItemAtPosition(checked.keyAt(i));
				isChecked = checked.valueAt(i);
				if (isChecked) {
					// The same Vector instance is stored under the product below, so it collects
					// every checked position in this loop.
					selected.add(checked.keyAt(i));
					SuperVisorEvalLine sv = new SuperVisorEvalLine((String) cust.getID(), cust.getName(), prod.getID(), prod.getName(), -1.0, -1.0, 0.00, 0.00, 0, 0, 0, 0, 0, false, false, false, true, 0.0, 0.0, 0.0, 0.0, custcomm, getComment(), custagent, custagentname, -1, -1, "CHOICE",
							choiceText, Calendar.getInstance().getTime().getTime() + "", 0, 0, 0);
					sv.setBestBefore(prod.getGroup());

					try {
						// The value parsed in populateList is looked up by the same position and
						// stored through setDealNr.
						int vpoint = valPoints.get(checked.keyAt(i));
						sv.setDealNr(vpoint);
					} catch (Exception e) {
						e.printStackTrace();
					}

					vi.addSuperVisorEvalLine(sv);
					getConc().entered = true;
					cust.addSVLine(sv);
					// Records when this customer was last filled. When the product has a discount
					// group, it also stores a timestamp under the customer ID joined with that
					// group.
					parent.superVisorFill.put((String) cust.getID(), new Date());
					if (prod.getDiscgroup() != null) {
						parent.superVisorFilledByID.put((String) cust.getID() + prod.getDiscgroup(), new Date().getTime());
					}

					// The memory maps are created if they are absent. The checked positions are
					// saved under customer and product, and the whole map is handed back to
					// superVisor with saving enabled, so populateList can restore them later.
					if (custChoices == null && custChoicesAll != null) {
						custChoices = (HashMap) custChoicesAll.get(cust.getID());
					}
					if (custChoices == null) {
						custChoices = new HashMap();
					}
					if (custChoicesAll == null) {
						custChoicesAll = new HashMap();
					}
					custChoices.put(prod.getID(), selected);
					custChoicesAll.put(cust.getID(), custChoices);
					getConc().superVisor.setSaveMemory(true);
					getConc().superVisor.setChoices(custChoicesAll);
				}
			}
		}

	}

	private void setComm() {
		// Opens a text dialog for a free comment. OK stores its text as this dialog's comment,
		// which saveInfo then writes into every line. Cancel discards it.
		final TextDialog dialog = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);
		Button comOKBtn = dialog.getOkBtn();
		Button canCOMBtn = dialog.getCanBtn();
		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View e) {
				dialog.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});

		comOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View e) {
				dialog.remTextChoice();
				setComment(dialog.getText());
				dialog.dismiss();

				InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		dialog.remInfo();
		dialog.show();
		// Any earlier comment is put in only after show(), so a second edit starts from the
		// previous text.
		if (comment != null) {
			dialog.setText(comment);
		}

		InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * @return the par
	 */
	public SalesModule getPar() {
		return parent;
	}

	/**
	 * comment
	 * 
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Sets comment
	 * 
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the conc
	 */
	public SalesModule getConc() {
		return parent;
	}

	/**
	 * If the answer is no
	 * 
	 * @return the noAnswer
	 */
	public boolean isNoAnswer() {
		return noAnswer;
	}

	/**
	 * Sets whether the answer is no
	 */
	public void setNoAnswer(boolean noAnswer) {
		this.noAnswer = noAnswer;
	}

	@Override
	public void onItemSelected(AdapterView<?> av, View v, int i, long l) {
		// Runs on item selection changes and on check taps. The No button stays disabled while
		// any item is checked.
		if (listLV.getCheckedItemCount() > 0) {
			noBtn.setEnabled(false);
		} else {
			noBtn.setEnabled(true);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> av) {
	}
}
