/*
 * Builds a one-row table holding a label and an edit box and exposes it through getView(). The
 * TextField group itself never adds that table as a child and its onLayout is empty, so callers
 * must place getView() in their own layout. setLabel, setText and getText act on the two inner
 * views.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class TextField extends ViewGroup {
    TextView labelView=null;
    EditText editText=null;
    ViewGroup rootView=null;
    Context context=null;

    public TextField(Context context) {
        super(context);
        this.context=context;
        rootView=createTextLable();
    }
    public TextField(Context context, int size) {
        super(context);
        this.context=context;
        rootView=createTextLable();
        // Width is size*10 pixels; for example, size 20 gives 200.
        editText.setWidth(size*10);
    }

    private ViewGroup createTextLable() {
        // Make label for User Id / Name
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        labelView.setGravity(Gravity.CENTER);
        // Make Text field for entering User Id / Name
        editText = new EditText(context);
        editText.setHeight(12);

        // Make a panel to hold all labels & forms together
        TableLayout tl = new TableLayout(context);
        tl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        tl.setStretchAllColumns(true);

        // Make a row for UserId label and Text field
        TableRow tr = new TableRow(context);

        tl.addView(tr);

        tr.setGravity(Gravity.CENTER);
        // put label
        tr.addView(labelView);

        // put text field
        tr.addView(editText);

        // return this panel to show
        return tl;
    }

    public ViewGroup getView() {
        return rootView;
    }
    public void setLabel(String label) {
        labelView.setText(label);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Only the reference changes: the box inside the row stays, while getText and setText then use
     * the new one.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }
    /**
     * Lays out nothing, since the visible table is not a child of this group.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
    public void setText(String text) {
        this.editText.setText(text);

    }
    public String getText() {
        return this.editText.getText().toString();
    }
    public void setKeyListener(EnterText enterText) {
    }
}
