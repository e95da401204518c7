/*
 * Shows a modal dialog in which the user picks an order type for the selected customer of the
 * parent SalesModule. A spinner lists a leading "choose" prompt followed by the values of
 * parent.orderTypes. indexPointer holds the matching keys at the same positions, so a spinner
 * position maps straight to a key. OK becomes enabled only once a real type is selected; it then
 * stores that key on the customer and appends a note to cliInfo2. No stores the current selection
 * too and hides the order module.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Iterator;
import java.util.Vector;

/**
 * Dialog to select order type
 */
public class OrderTypeDialog extends Dialog implements AdapterView.OnItemSelectedListener {

    private static final long serialVersionUID = 244750033261173491L;

    private Button okBtn = null;
    private Button noBtn = null;
	/**
	 * Runs parallel to the adapter: entry i is the orderTypes key for spinner position i, with "0"
	 * for the prompt.
	 */
	private Vector indexPointer = new Vector();
    private Spinner choiceSP = null;
    private ArrayAdapter choice = null;

    public OrderTypeDialog(final SalesModule parent) {
        super(parent);
        // On tablets the title is enlarged with three nested big tags.
        if (parent.isTablet) {
            setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.docstatus) + "</big></big></big>"));
        } else {
            setTitle(parent.getStringR(R.string.docstatus));
        }

        LinearLayout panel = new LinearLayout(parent);
        panel.setOrientation(LinearLayout.VERTICAL);
        setContentView(panel);

        choiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
        choice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));

        choiceSP.setAdapter(choice);

        okBtn = new Button(parent);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        okBtn.setText(parent.getStringR(R.string.ok));
        okBtn.setWidth(parent.scale(100));
        // Stays disabled until onItemSelected reports a position above 0.
        okBtn.setEnabled(false);

        noBtn = new Button(parent);
        noBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        noBtn.setText(parent.getStringR(R.string.no));
        noBtn.setWidth(parent.scale(100));

        LinearLayout btnPanel = new LinearLayout(parent);
        btnPanel.addView(okBtn);
        btnPanel.addView(noBtn);
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);
        btnPanel.setGravity(Gravity.CENTER);

        choiceSP.setOnItemSelectedListener(this);
        okBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stores the key from indexPointer, not the visible label.
                parent.getSelectedCustomer().setDokumendiStaatus(getSelected());
                // Writes the chosen label, not the key, into the customer info text.
                parent.cliInfo2.append(parent.addLF(parent.cliInfo2.getText()) + parent.getStringR(R.string.docstatus) + ": " + getSelectedItem() + " " + parent.getStringR(R.string.selected));
                LinkifyOwn.addLinks(parent.cliInfo2, Linkify.ALL, parent);
                parent.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1"));
                dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Saves whatever is currently selected, which is the prompt's "0" if the user
                // picked nothing.
                parent.getSelectedCustomer().setDokumendiStaatus(getSelected());
                parent.ordModule.hide();
                dismiss();
            }
        });

        // When orderTypes is null, the spinner is never shown and the adapter stays empty, so
        // getSelected falls back to "".
        if (parent.orderTypes != null) {
            String key = null;
            Iterator enumer = parent.orderTypes.keySet().iterator();
            choice.add(parent.getString(R.string.choose));
            // The "0" placeholder keeps indexPointer aligned with the prompt entry at position 0.
            indexPointer.addElement("0");
            while (enumer.hasNext()) {
                // The spinner order follows the iteration order of the map's key set.
                key = enumer.next().toString();
                choice.add(parent.orderTypes.get(key).toString());
                indexPointer.addElement(key);
            }
            panel.addView(choiceSP);
        }

        panel.addView(btnPanel);
        // Back and outside taps are ignored, so the dialog closes only through OK or No.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public String getSelected() {
		String s = "";
        try {
			// An empty spinner reports an invalid position, so elementAt throws and the caught
			// exception leaves s empty.
			s = indexPointer.elementAt(choiceSP.getSelectedItemPosition()).toString();
        } catch (Exception e) {
        }
        return s;
    }

    public String getSelectedItem() {
        // Concatenating with "" turns a null selection into the string "null".
        return choiceSP.getSelectedItem() + "";
    }

    public String getSelectedInd() {
        return choiceSP.getSelectedItemPosition() + "";
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == choiceSP) {
            // Position 0 is the prompt, so OK is enabled only for a real order type.
            if (choiceSP.getSelectedItemPosition() > 0) {
                okBtn.setEnabled(true);
            } else {
                okBtn.setEnabled(false);
            }
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
