/*
 * Shows each name as a list row, with an optional left icon and a second text taken from the date
 * array. All three arrays are read by the same position.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DuoTextViewAdapter extends ArrayAdapter<String> {

	Context context;
	String[] fileListFake;
	Integer[] icons;
	String[] fileDates;
	
	public DuoTextViewAdapter(SalesModule context, final int resource, final String[] fileListFake, final Integer[] icons, final String[] fileDates)
	{
		super(context, resource, fileListFake);
		this.context = context;
		this.fileListFake = fileListFake;
		this.icons = icons;
		this.fileDates = fileDates;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A new row is inflated on every call, and convertView is never reused.
		View row = View.inflate(context, R.layout.list_icon_2textv, null);
		
		if (position < fileListFake.length)
		{
			TextView message = (TextView) row.findViewById(R.id.listiheader);
			message.setText(fileListFake[position]);
			// A missing or null icon throws and is swallowed, so the row shows text only. The 12
			// dp padding is 24 px at density 2.
			try {
			message.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
			message.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
			} catch (Exception ea) {}
			
			TextView dates = (TextView) row.findViewById(R.id.listtime);
			// A shorter date array leaves the date blank.
			try {
			dates.setText(fileDates[position]);
			} catch (Exception eax) {
				eax.printStackTrace();
			}
		}
		
			return row;
	}
	

}
