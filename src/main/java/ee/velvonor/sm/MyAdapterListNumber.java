/*
 * Shows a list of labels, each with a numeric input, and keeps what is typed in arrTemp by row
 * position so getResuts can return it even after views scroll away or are reused. getView binds a
 * row through a ViewHolder, loads an icon from the row's image URL via Utils.getRemoteImage,
 * restores the row's stored value and attaches a fresh TextWatcher that writes back into arrTemp.
 */
package ee.velvonor.sm;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class MyAdapterListNumber extends ArrayAdapter<String> {

	/**
	 * Image URL per item, read at the same position as the label, so it needs at least as many
	 * entries as items; a null entry shows no icon.
	 */
	private List<String> images = null;
	private List<String> arrText = null;
	/**
	 * One slot per item, null until something is typed, and returned as is by getResuts.
	 */
	private String[] arrTemp = null;
	private SalesModule sm;
	public boolean isTablet = false;

	public MyAdapterListNumber(SalesModule context, String[] items,
			String[] img, boolean tablet) {
		super(context, android.R.layout.select_dialog_item, items);
		images = Arrays.asList(img);
		sm = context;
		arrText = Arrays.asList(items);
		isTablet = tablet;
		arrTemp = new String[arrText.size()];
	}

	public String[] getResuts() {
		return arrTemp;
	}

	@Override
	public int getCount() {
		return (arrText == null || arrText.size() == 0) ? 0 : arrText.size();
	}

	@Override
	public String getItem(int position) {
		return arrText.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's views, the position it is bound to and its current watcher, so the next bind
	 * can detach that watcher.
	 */
	public class ViewHolder {
		EditText editText1;
		TextView textView1;
		int ref;
		TextWatcher watcher;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_number, null);

			holder.textView1 = (TextView) convertView
					.findViewById(R.id.textViewLabel);

			holder.editText1 = (EditText) convertView
					.findViewById(R.id.editTextNumber);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// ref must be set before the setText below. The watcher reads holder1.ref, so it writes
		// into this row's slot instead of the previous one.
		holder.ref = position;
		holder.textView1.setText(arrText.get(position));

		if (images.get(position) != null) {
			try {
				URL imgURL = new URL(images.get(position));

				Drawable image = new BitmapDrawable(getContext().getResources(),
						Utils.getRemoteImage(imgURL, sm));

				int h = image.getIntrinsicHeight();
				image.getIntrinsicWidth();

				// The icon is 50 pixels square, or on a tablet a square of the image's own height.
				int iconSize = 50;
				if (isTablet)
					iconSize = h;

				image.setBounds(0, 0, iconSize, iconSize);
				holder.textView1.setCompoundDrawables(image, null, null, null);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		holder.editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (holder.watcher != null)
			holder.editText1.removeTextChangedListener(holder.watcher);
		// No watcher is attached while this runs, since the old one was just removed and the new
		// one comes after, so restoring a value never writes into arrTemp.
		holder.editText1.setText(arrTemp[position]);
		final ViewHolder holder1 = holder;
		// The watcher from the previous bind is removed above, so a reused field keeps only this
		// one, which writes to the slot of this holder's current row.
		holder.editText1.addTextChangedListener(holder.watcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				arrTemp[holder1.ref] = s.toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		Utils.showVirtualKeyboard(getContext(), holder.editText1);

		return convertView;
	}

}
