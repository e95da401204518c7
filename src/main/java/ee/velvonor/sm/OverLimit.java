/*
 * Shows a warning dialog for the selected customer of a SalesModule, driven by a debt value passed
 * to the constructor. Ordinary nonzero values appear as a number in the label. Special negative
 * values, compared exactly, replace the label and message with specific warning strings. OK
 * cancels the dialog. A debt button, added only when the customer or payer has recorded debts,
 * opens the debt list. The message field is a KeyListener on itself that consumes no keys.
 * waitForWild runs a background thread that repeatedly moves focus back to OK.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OverLimit extends Dialog implements View.OnClickListener, KeyListener, View.OnKeyListener {

    private static final long serialVersionUID = 1L;
    /**
     * Keeps the last focus thread so a later waitForWild call can interrupt it before starting
     * another.
     */
    private Thread waitThread = null;
    /** Reference to parent window */
    private SalesModule conc = null;
    /** Alus peale hoiatust */
    public Button okButton;
    /** Näita võlgnevust */
    private Button debtBtn;
    private TextView label;
    private EditText messageText;

    public OverLimit(final SalesModule conc, double debt) {
        super(conc);
        if (conc.isTablet) {
            setTitle(Html.fromHtml("<big><big><big>" + conc.getStringR(R.string.warning) + "</big></big></big>"));
        } else {
            setTitle(conc.getStringR(R.string.info));
        }
        this.conc = conc;

        okButton = new Button(conc);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        okButton.setText(conc.getStringR(R.string.ok));
        okButton.setOnClickListener(this);
        okButton.setOnKeyListener(this);
        okButton.setWidth(conc.scale(150));

        String lab1 = conc.getStringR(R.string.debitory_btn);
        // Labels longer than 5 characters are cut to their first four plus a dot when btnFS(1) is
        // not 1. A 10-character label becomes 5 characters.
        if (lab1.length() > 5 && conc.btnFS(1) != 1) {
            lab1 = lab1.substring(0, 4) + ".";
        }

        debtBtn = new Button(conc);
        debtBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        debtBtn.setText(lab1);
        debtBtn.setOnClickListener(this);

        messageText = new EditText(conc);
        messageText.setTextSize(conc.btnFS(24));
        messageText.setText(Utils.firstToUpperCase(conc.getStringR(R.string.warning)) + "\n" + conc.getStringR(R.string.warning2));
        messageText.setKeyListener(this);

        LinearLayout panelx = new LinearLayout(conc);
        panelx.setGravity(Gravity.CENTER_HORIZONTAL);

        label = new TextView(conc);
        panelx.addView(label);
        label.setTextSize(conc.btnFS(36));
        // Example: debt 12.5 shows "12.5" in red. A debt of 0 leaves the label empty.
        if (debt != 0 && debt != -2 && debt != -3) { //kui on võlg
            label.setText(String.valueOf(debt));
            label.setTextColor(Color.RED);
        }
        // For debt -10 the label turns green here, but the message is set to red again further
        // down, so only the label stays green.
        if (-0.05 > debt && debt != -2 && debt != -3 && debt != -5) {
            label.setTextColor(Color.GREEN);
            messageText.setTextColor(Color.GREEN);
        }
        // Special negative values select a specific warning
        if (debt == -2) {
            label.setText(Utils.firstToUpperCase(conc.getStringR(R.string.warning3)));
            label.setTextColor(Color.RED);
            messageText.append("\n" + conc.getStringR(R.string.warning4));
            // Only the -2 case re-enables the parent's order button.
            conc.ordBtn.setEnabled(true);
        }
        if (debt == -4.004) {
            label.setText(Utils.firstToUpperCase(conc.getStringR(R.string.warning)));
            label.setTextColor(Color.RED);
            messageText.setText("");
            messageText.append("\n" + conc.getStringR(R.string.warning7));
        }
        if (debt == -4.005) {
            label.setText(Utils.firstToUpperCase(conc.getStringR(R.string.warning)));
            label.setTextColor(Color.RED);
            messageText.setText("");
            messageText.append("\n" + conc.getStringR(R.string.nocashsales));
        }
        if (debt == -5) {
            label.setText(Utils.firstToUpperCase(conc.getStringR(R.string.warning)));
            label.setTextColor(Color.RED);
            messageText.setText("");
            messageText.append("\n" + conc.getStringR(R.string.warning8));
        }
        if (debt == -3) {
            label.setText(Utils.firstToUpperCase(conc.getStringR(R.string.warning)));
            label.setTextColor(Color.RED);
            messageText.setText("");
            messageText.append("\n" + conc.getStringR(R.string.warning6));
        }
        messageText.setTextColor(Color.RED);
        // -4.006 gets its own color for both label and message, applied after the red reset above.
        if (debt == -4.006) {
            label.setText(Utils.firstToUpperCase(conc.getStringR(R.string.warning9)));
            label.setTextColor(Color.parseColor("#FCAF08"));
            messageText.setTextColor(Color.parseColor("#FCAF08"));
            messageText.setText(conc.getStringR(R.string.warning));
        }

        LinearLayout panel = new LinearLayout(conc);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(Color.WHITE);
        messageText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.addView(messageText);
        panel.addView(panelx);
        LinearLayout buttonPanel = new LinearLayout(conc);
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonPanel.addView(okButton);
        // The debt button is added if the customer has debt objects or payer debt objects, or if
        // its payer has an entry in debtsByUnknownPayer.
        if ((conc.getSelectedCustomer().getDebtObjects() != null && conc.getSelectedCustomer().getDebtObjects().size() > 0) || (conc.getSelectedCustomer().getDebtObjectsPayer() != null && conc.getSelectedCustomer().getDebtObjectsPayer().size() > 0)) {
            buttonPanel.addView(debtBtn);
        } else if (conc.getSelectedCustomer().getPayer() != null && conc.debtsByUnknownPayer != null && conc.debtsByUnknownPayer.get(conc.getSelectedCustomer().getPayer()) != null) {
            buttonPanel.addView(debtBtn);
        }
        
        panel.addView(buttonPanel);
        setContentView(panel);

        // Focusable in touch mode so OK can hold focus even when the dialog is used by touch.
        okButton.setFocusable(true);
        okButton.setFocusableInTouchMode(true);
        okButton.requestFocus();
    }

    /**
     * Must run after the constructor, since label is created there. Appends the value, cast to
     * float and passed to Utils.Round with 2, on a new line in parentheses.
     */
    public void setCritical(double critical) {
        label.setText(label.getText() + "\n(" + String.valueOf(Utils.Round((float) critical, 2)) + ")");
    }

    /**
     * Interrupting the previous thread makes its sleep throw, which is caught, so only the newest
     * thread keeps refocusing.
     */
    public void waitForWild(final long wait) {
        if (waitThread != null) {
            waitThread.interrupt();
        }
        final Runnable focusOk = new Runnable() {
            public void run() {
                okButton.requestFocus();
            }
        };
        Runnable rf = new Runnable() {
			public void run() {
                try {
                    // Sleeps wait ms, then posts a focus request to the UI thread, for at most
                    // three rounds; it stops early when OK already reports focus.
                    Thread.sleep(wait);
                    okButton.post(focusOk);
                    if (okButton.hasFocus())
                    {
                        Thread.currentThread().interrupt();
                    } else {
                        Thread.sleep(wait);
                        okButton.post(focusOk);
                        if (okButton.hasFocus()) {
                            Thread.currentThread().interrupt();
                        } else {
                            Thread.sleep(wait);
                            okButton.post(focusOk);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        waitThread = new Thread(rf);
        waitThread.start();
    }

    public void clearMetaKeyState(View arg0, Editable arg1, int arg2) {
    }

    /**
     * Together with handlers that return false, TYPE_NULL keeps typed input out of the message
     * field.
     */
    public int getInputType() {
        return InputType.TYPE_NULL;
    }

    public boolean onKeyDown(View view, Editable text, int keyCode,
            KeyEvent event) {
        return false;
    }

    public boolean onKeyOther(View arg0, Editable arg1, KeyEvent arg2) {
        return false;
    }

    public boolean onKeyUp(View arg0, Editable arg1, int arg2, KeyEvent event) {
        return false;
    }

    public void keyPressed(KeyEvent arg0) {
    }

    /**
     * Cancels the dialog when the key code is 10 or 39.
     */
    public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == 10 || event.getKeyCode() == 39) {
            cancel();
        }
    }

    public void keyTyped(KeyEvent arg0) {
    }

    public TextView getLabel() {
        return label;
    }

    public void setLabel(TextView label) {
        this.label = label;
    }

    public void onClick(View src) {
        if (src == okButton) {
           cancel();
        }
        if (src == debtBtn) {
            // The dialog is cancelled even if showing the debt list throws, because the exception
            // is swallowed.
            try {
                DialogShowers.showDebtList(conc.getSelectedCustomer(), conc);
                // Re-enables the parent's customer spinner after the debt list is opened.
                conc.getCustChoiceSP().setEnabled(true);
            } catch (Exception e) {
            }
            cancel();
        }
    }

    /**
     * Returning false leaves key events on OK to default handling, so keys still click the button.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
