package ee.velvonor.sm;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Info window (R.layout.startinfo): lines of figures in a table and free texts below it, closed
 * with one button. With exit set the button also ends the app (after all data was cleaned).
 */
public class StartInfo extends Dialog implements View.OnClickListener {

	private SalesModule conc;
	private TableLayout table;
	private LinearLayout flat;
	private boolean exit = false;

	public StartInfo(SalesModule conc) {
		super(conc);
		this.conc = conc;
		setContentView(R.layout.startinfo);
		setTitle(conc.getStringR(R.string.info));
		table = (TableLayout) findViewById(R.id.stInTable);
		flat = (LinearLayout) findViewById(R.id.stLinear);
		Button btn = (Button) findViewById(R.id.stInfoBtn);
		btn.setText(conc.getStringR(R.string.ok));
		btn.setOnClickListener(this);
	}

	public void addLine(String text) {
		TableRow row = new TableRow(conc);
		row.addView(label(text));
		table.addView(row);
	}

	/** A text over the whole width, wrapped, for longer messages. */
	public void addLineFlat(String text) {
		flat.addView(label(text));
	}

	private TextView label(String text) {
		TextView tv = new TextView(conc);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, conc.isTablet ? 24 : 18);
		tv.setPadding(5, 5, 5, 5);
		return tv;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

	public void onClick(View v) {
		dismiss();
		if (exit) conc.finish();
	}
}
