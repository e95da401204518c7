/*
 * Shows a dialog with a dialog-style spinner of whole percentages from 0% to 100% and an OK
 * button. On OK the chosen value is stored as the parent's selected-customer discount, and the
 * customer's discount flag is set from whether that value is above zero. A discount line is then
 * appended to the customer info text, and links are applied again. The spinner labels and
 * indexPointer are filled in the same loop, so spinner position i maps to the numeric string i.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Vector;

/** Dialog for selecting the client discount. */
public class DiscountDialog extends Dialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Parallel to the spinner adapter: the element at a spinner position is the plain number
	 * string for that percentage, without the "%" sign.
	 */
	private Vector indexPointer = new Vector<>();

	private Spinner choiceSP = null;

	/** Constructs the discount selection dialog.
	 * @param parent Parent activity
	 */
	public DiscountDialog(final SalesModule parent) {
		super(parent);

		setTitle(parent.getStringR(R.string.selectclientdiscount));
		if (parent.isTablet) {
			// Tablets get a larger title by wrapping it in three nested big tags.
			setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.selectclientdiscount) + "</big></big></big>"));
		} else {
			setTitle(parent.getStringR(R.string.selectclientdiscount));
		}
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);

		setContentView(panel);

		choiceSP = new Spinner(parent, Spinner.MODE_DIALOG);

		final ArrayAdapter<String> choice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		choiceSP.setAdapter(choice);

		final Button okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.setWidth(parent.scale(100));

		final LinearLayout btnPanel = new LinearLayout(parent);
		btnPanel.addView(okBtn);
		btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Choosing 0% stores 0.0, which clears the discount-selected flag. Any higher
				// value sets that flag.
				parent.getSelectedCustomer().setDiscount(getSelectedDiscount());
				if (parent.getSelectedCustomer().getDiscount() > 0.0d) {
					parent.getSelectedCustomer().setDiscountSelected(true);
				} else {
					parent.getSelectedCustomer().setDiscountSelected(false);
				}
				// Appends to cliInfo2 rather than replacing it, so earlier customer info stays
				// above the discount line.
				parent.cliInfo2.append(parent.addLF(parent.cliInfo2.getText()) + parent.getStringR(R.string.discount) + ": "
						+ parent.getSelectedCustomer().getDiscount() + "% " + parent.getStringR(R.string.selected));
				// Links are found again over the whole text, including the line just added.
				LinkifyOwn.addLinks(parent.cliInfo2, Linkify.ALL, parent);
				parent.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1")); // link text color

				dismiss();

			}
		});

		// Adds 101 entries, from 0% to 100%, keeping label and value at the same index.
		for (int i = 0; i < 101; i++) {
			choice.add(i + "%");
			indexPointer.addElement(i + "");
		}

		panel.addView(choiceSP);
		panel.addView(btnPanel);
	}

	public double getSelectedDiscount() {
		// Turns the selected position back into a number through the parallel vector; position 25
		// gives "25", which becomes 25.0.
		return (new Double(indexPointer.elementAt(choiceSP.getSelectedItemPosition()).toString())).doubleValue();
	}
	
	
}
