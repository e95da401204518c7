/*
 * Shows a ready-made customer ListView inside a dialog with a close button and passes the picked
 * row to the owning SalesModule. The constructor sets the list's click and selection listeners,
 * then nests the list and the button in their own panels under one LinearLayout. A tap and a
 * selection both forward the row position to custSelectedFromFullList; only the close button
 * dismisses the dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class CustFullListDialog extends Dialog implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	private static final long serialVersionUID = 1L;

	private SalesModule parent = null;

	private ListView list = null;
	
	private Button closeBtn = null;
	
	private LinearLayout mainPanel = null;

	public CustFullListDialog(SalesModule parent, ListView list) {
		super(parent);
		this.parent = parent;
		this.list = list;

		closeBtn = new Button(parent);
		// Size 22 is in density-independent pixels, so the button keeps its physical size across
		// screen densities.
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		closeBtn.setText(parent.getStringR(R.string.close));
		mainPanel = new LinearLayout(parent);

		setContentView(mainPanel);

		LinearLayout centerPanel = new LinearLayout(parent);
		
		list.setOnItemSelectedListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				getParen().custSelectedFromFullList(position);
			}
		});
		centerPanel.addView(list);

		LinearLayout btnPanel = new LinearLayout(parent);

	
		btnPanel.addView(closeBtn);

		mainPanel.addView(centerPanel);
		
		mainPanel.addView(btnPanel);

		closeBtn.setOnClickListener(this);

	}

	public ListView getList() {
		return list;
	}

	/**
	 * Only swaps the field; the listeners and the view placed in the constructor stay on the first
	 * list, while onItemSelected then reads from the new one.
	 */
	public void setList(ListView list) {
		this.list = list;
	}

	public SalesModule getParen() {
		return parent;
	}

	public void setParent(SalesModule parent) {
		this.parent = parent;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Reads the row from getList() rather than from the callback's position argument.
		this.getParen().custSelectedFromFullList(this.getList().getSelectedItemPosition());
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	
		
	}

	@Override
	public void onClick(View view) {
		this.dismiss();
		
	}


}
