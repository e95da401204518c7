/*
 * Holds the full group list in all and shows a filtered copy through the ArrayAdapter. The filter
 * rebuilds the shown list from all each time, and binding ticks each row whose id is in the
 * caller's selectedIds set.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Set;

/**
 * Photo groups offered by EnterText's search field (R.layout.dropdown_photo_group_item, a
 * CheckedTextView). A group whose id is in selectedIds is shown ticked. Typing narrows the list to
 * groups whose name contains the text after the last comma.
 */
public class MyPhotoGroupAdapter extends ArrayAdapter<PhotoGroupItem> {

	private ArrayList<PhotoGroupItem> all;
	private Set<String> selectedIds;

	public MyPhotoGroupAdapter(Context context, ArrayList<PhotoGroupItem> items, Set<String> selectedIds) {
		// A copy is passed to the superclass, so the clear() in publishResults empties only the
		// shown list and never all.
		super(context, R.layout.dropdown_photo_group_item, new ArrayList<PhotoGroupItem>(items));
		this.all = items;
		this.selectedIds = selectedIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given; otherwise a new row is inflated.
		CheckedTextView tv = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.dropdown_photo_group_item, parent, false));
		PhotoGroupItem item = getItem(position);
		tv.setText(item.name);
		// The caller's set is checked on each bind, so changes to it show on the next redraw.
		tv.setChecked(selectedIds.contains(item.id));
		return tv;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<PhotoGroupItem> res = new ArrayList<PhotoGroupItem>();
				// A null or blank constraint shows every group. Matching ignores case and looks
				// for the text anywhere in the name, so "lad" matches "Ladu".
				String c = constraint == null ? "" : constraint.toString().trim().toLowerCase();
				for (PhotoGroupItem item : all) {
					if (c.length() == 0 || item.name.toLowerCase().contains(c)) res.add(item);
				}
				FilterResults fr = new FilterResults();
				fr.values = res;
				fr.count = res.size();
				return fr;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The filtered results replace the shown items, and the list is then redrawn.
				clear();
				addAll((ArrayList<PhotoGroupItem>) results.values);
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((PhotoGroupItem) resultValue).name;
			}
		};
	}
}
