/*
 * Shows string items as checked-text rows whose background is chosen by a marker in the item. An
 * item containing "SP1", "SP2" or "SP3" gets a light green, light red or light yellow background
 * and loses its first three characters from the shown text; an item starting with "*" is yellow on
 * gray, and any other is black on transparent. Drop-down rows are white or red by whether they
 * contain "[-". Both views use 17 dip text.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

public class MyAdapter3 extends ArrayAdapter<String> {
	boolean tablet = false;

	Context context;
	String[] items = new String[] {};
	int ts = -1; 

	public MyAdapter3(Context context, int textViewResourceId, int size, boolean tablet) {
		super(context, textViewResourceId);
		setTS(size);
		this.tablet = tablet;
		this.context = context;
	}

	public void setTS(int size) {
		ts = size;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Inflate the view
		if(convertView==null) 
		{
			convertView = LayoutInflater.from(context).inflate(android.R.layout.select_dialog_multichoice, parent, false);
		}

		// Put the text into the check text view
		TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
		tv.setText(getItem(position));
		if (getItem(position).indexOf("[-") != -1)
			tv.setTextColor(Color.WHITE);
		else tv.setTextColor(Color.RED);
		
		tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 17f);

		return convertView;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	

		if(convertView==null) 
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.checkedtextwide, parent, false);
		}

		// Put the text into the check text view
		CheckedTextView tv =  (CheckedTextView) convertView.findViewById(android.R.id.text1);
		tv.setText(getItem(position));
		tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 17f);
		
		// A null item leaves the row with no text and its previous colours, since the colour steps
		// below are skipped.
		if (getItem(position) == null) return convertView;
		tv.setTextColor(Color.BLACK);
		
		if (getItem(position).toString().indexOf("SP1") != -1)
		{
			tv.setBackgroundColor(Color.rgb(150, 250, 150));
			// The first three characters are dropped wherever the marker occurs, so the marker
			// itself is removed only when it leads the item.
			tv.setText(getItem(position).substring(3));
		}
		else if (getItem(position).toString().indexOf("SP2") != -1)
		{
			tv.setBackgroundColor(Color.rgb(250, 150, 150));
			tv.setText(getItem(position).substring(3));
		}
		else if (getItem(position).toString().indexOf("SP3") != -1)
		{
			tv.setBackgroundColor(Color.rgb(250, 250, 150));
			tv.setText(getItem(position).substring(3));
		}
		else if (getItem(position).toString().indexOf("*") == 0)
		{
			tv.setBackgroundColor(Color.GRAY);
			tv.setTextColor(Color.YELLOW);
		}
		else
		{
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Color.BLACK);
		}

		return convertView;
	}


}
