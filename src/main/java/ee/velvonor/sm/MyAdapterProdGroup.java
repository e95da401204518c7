/*
 * Lists product groups with a checkbox each, in a drop-down and in rows, and turns taps on a row
 * into group selection on the SalesModule's product filter and list. Tapping the label selects
 * only that group and drives the filter and status; tapping the checkbox toggles that item alone;
 * a long press checks it and builds the secondary tree from its id. Checked state lives on each
 * GroupItem, and the checkbox is set from it on every bind.
 */
package ee.velvonor.sm;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import ee.velvonor.sm.ProdFilter.GroupItem;

import java.util.HashSet;

public class MyAdapterProdGroup extends ArrayAdapter<GroupItem> {
	String[] items = new String[] {};
	int ts = -1;
	SalesModule context;
	boolean listselected = false;

	public MyAdapterProdGroup(SalesModule context, int textViewResourceId, int ss) {
		super(context, textViewResourceId);
		setTS(ss); // text size
		this.context = context;
	}

	public void setTS(int size) {
		ts = size;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					android.R.layout.select_dialog_multichoice, parent, false);
		}

		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);

		tv.setText(this.getItem(position).text);
		// Drop-down text is white when it contains "[-" and red otherwise; its size is 28 only
		// when ts is exactly 28, else 17, both in sp.
		if (this.getItem(position).text.indexOf("[-") != -1)
			tv.setTextColor(Color.WHITE);
		else
			tv.setTextColor(Color.RED);

		if (ts == 28)
			tv.setTextSize(ts);
		else
			tv.setTextSize(17);

		return convertView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.group_row, parent, false);
		}

		final GroupItem item = getItem(position);
		final CheckBox chk = (CheckBox) convertView.findViewById(R.id.chk);
		final TextView txt = (TextView) convertView.findViewById(R.id.txt);
		String asi = item.text;

		txt.setText(item.text);
		chk.setChecked(item.checked);
		if (asi.startsWith("*"))
			txt.setTextColor(Color.parseColor("#E41B17"));
		if (asi.indexOf(") -") != -1)
			txt.setTextColor(Color.parseColor("#358017"));

		boolean col = false;
		// The highlight character comes from the module properties first, then shared preferences;
		// a label containing it is magenta, any other dark grey.
		String colorChar = context.mjProps.getProperty("groupbtn.color.char");
		if (colorChar == null)
			colorChar = context.sharedPrefs.getString("groupbtn.color.char", null);
		if (colorChar != null && asi.contains(colorChar))
			col = true;
		if (col)
			txt.setTextColor(Color.MAGENTA);
		else
			txt.setTextColor(Color.DKGRAY);

		txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears every item first, also those a search hides, so after a tap exactly one
				// group is checked.
				for (int i = 0; i < getCount(); i++) {
					GroupItem gi = getItem(i);
					if (gi != null)
						gi.checked = false;
				}
				// Only when this adapter is the filter's groupList are the filter's full
				// groupItems cleared too.
				if (MyAdapterProdGroup.this == context.prodFilter.groupList)
					for (Object o : context.prodFilter.groupItems)
						((GroupItem) o).checked = false;
				item.checked = true;
				chk.setChecked(true);
				notifyDataSetChanged();
				context.prodList.buttonGroupUsed = item.text;
				// lisan siia prodfilter ka
				context.prodFilter.setSelects(false);
				context.prodFilter.cancel();
				// filtreerin listi ka
				context.setStatus(item.text);
				context.prodList.listLV.setSelection(0);
			}
		});
		// Toggles just this item without clearing others, so several groups can be checked this
		// way.
		chk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CheckBox c = (CheckBox) v;
				boolean checked = c.isChecked();
				item.checked = checked;
				context.prodList.buttonGroupUsed = item.text;
				context.prodList.listLV.setSelection(0);
			}
		});

		// Shared by label and checkbox; returning true consumes the press so the short-click
		// handler does not also run.
		OnLongClickListener longClickListener = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				context.setStatus(context.getString(R.string.selected) + " "
						+ item.text);
				context.prodList.buttonGroupUsed = item.text;

				item.checked = true;
				chk.setChecked(true);

				HashSet<String> ids = new HashSet();
				ids.add(item.id);
				context.prodFilter.genTreeSecond(ids);
				context.prodFilter.secListFiltered = true;
				return true;
			}
		};

		txt.setOnLongClickListener(longClickListener);
		chk.setOnLongClickListener(longClickListener);
		return convertView;
	}
};
