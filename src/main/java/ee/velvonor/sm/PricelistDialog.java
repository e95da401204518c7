/*
 * Price-list dialog built on AbstractPriceList: clicks go to OnClickv, and any selection marks
 * choiceUsed and calls itemChanged, while setList ignores its arguments.
 */
package ee.velvonor.sm;

import android.view.View;
import android.widget.AdapterView;

import java.util.Hashtable;
import java.util.Vector;

public class PricelistDialog extends AbstractPriceList {

	private static final long serialVersionUID = 1L;

	public PricelistDialog(SalesModule parent) {
		super(parent);
	}

	public void setList(Hashtable customers, Vector sortedClients) {

	}

	public void onClick(View arg0) {
		OnClickv(arg0);

	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		choiceUsed = true;
		itemChanged();

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
