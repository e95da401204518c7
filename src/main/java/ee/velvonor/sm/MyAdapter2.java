/*
 * Renders string items whose embedded markers decide their colour and which part of them is shown.
 * getView picks a text colour from check-mark, camera and recycle symbols at fixed positions or
 * from " -1-" and " -0-" markers, cuts the shown text at those markers and at bracketed tags, and
 * puts the row on black, or dark gray for "[label]" items. It then adds spans for a euro amount
 * and a single "|" suffix. getDropDownView shows items on dark gray, light green when they contain
 * ">" and white otherwise.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyAdapter2 extends ArrayAdapter<String> {

	Context context;
	public MyAdapter2(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	String[] items = new String[] {};  

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Inflate the view
		if(convertView==null) 
		{
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		// Put the text into the check text view
		TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
		tv.setText(getItem(position));
		if (getItem(position).indexOf(">") != -1)
		{
			tv.setTextColor(Color.parseColor("#87F717"));
			tv.setBackgroundColor(Color.DKGRAY);
		}
		else
		{
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(Color.DKGRAY);
		}
		// Plain setTextSize is in scaled pixels, so drop-down rows use 14 sp.
		tv.setTextSize(14);
		return convertView;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	

		// Inflate the view
		if(convertView==null) 
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}

		// Put the text into the text view
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		// Padding is in raw pixels and is set on every call, for new and recycled rows alike.
		tv.setPadding(25, 0, 25, 0);

		if (getCount() >= position)
		{
			String item = getItem(position);
			tv.setText(item);

			// Branches are tested in order and only the first match sets the colour: a check mark
			// at 0 and another at 2 gives orange, at 0 and anywhere later pale green, and only at
			// 0 green.
			if (item.indexOf("✔") == 0 && 
				item.indexOf("✔", 2) == 2)
				tv.setTextColor(Color.parseColor("#FF8300"));
			else if (item.indexOf("✔") == 0 && item.lastIndexOf("✔") != 0)
				tv.setTextColor(Color.parseColor("#BCE6C1"));
			else if (item.indexOf("✔") == 0)
				tv.setTextColor(Color.parseColor("#87F717"));
			else if (item.indexOf("✔") == 4 && item.indexOf("📷") == 1)
				tv.setTextColor(Color.parseColor("#87F717"));
			else if (item.indexOf("✔") == 4 && item.indexOf("📷") == 1)
				tv.setTextColor(Color.parseColor("#87F717"));
			else if (item.indexOf("♻") == 0)
				tv.setTextColor(Color.RED);
			else  // DEFAULT COLOR
			{
				// The markers are tested in this order, so an item holding both ends up cut at "
				// -0-" and coloured pale green.
				tv.setTextColor(Color.WHITE);
				if (item.indexOf(" -1-") != -1)
				{
					int ii = item.indexOf(" -1-");
					tv.setText(getItem(position).substring(0, ii));
					
					tv.setTextColor(Color.parseColor("#fc8da0"));
					
				}
				if (item.indexOf(" -0-") != -1)
				{
					int ii = item.indexOf(" -0-");
					tv.setText(getItem(position).substring(0, ii));
					
					tv.setTextColor(Color.parseColor("#cafc8d"));
					
				}
			}
			
			// Whichever colour branch ran, the text is cut at the marker here too, so markers
			// never display; when both exist the cut at " -0-" is kept.
			if (item.indexOf(" -1-") != -1)
			{
				int ii = item.indexOf(" -1-");
				tv.setText(getItem(position).substring(0, ii));
				
			}
			if (item.indexOf(" -0-") != -1)
			{
				int ii = item.indexOf(" -0-");
				tv.setText(getItem(position).substring(0, ii));
				
			}
			
			
			
			// Set on every call so a recycled row does not keep the dark gray of an earlier label
			// row.
			tv.setBackgroundColor(Color.BLACK);

			
			
			// check if label
			try
			{
				int ii = getItem(position).indexOf("[label]");

				if (ii != -1)
				{				
					tv.setTextColor(Color.YELLOW);
					tv.setBackgroundColor(Color.DKGRAY);
					tv.setText(getItem(position).substring(0,ii));						
				}
				// Whenever both brackets appear anywhere, the text is cut from the original item
				// before the first "[", replacing any earlier cut made at a marker.
				ii = getItem(position).indexOf("[");
				int closeIndex = getItem(position).indexOf("]");

				if (ii != -1 && closeIndex != -1)
				{
					tv.setText(getItem(position).substring(0,ii));						
				}
			}
			catch (Exception ex){}


			// The spans below use the text as shown after all cuts, so their indexes refer to that
			// text, not to the item.
			String tvt = tv.getText().toString();
			// colour the amount before the euro sign green
			SpannableString text = new SpannableString(tv.getText());
			if(tvt.contains(" €"))
			{
				// For "Milk 2.50 €", lastIndexOf gives 9 and the first space is at 4, so indexes 4
				// to 11, " 2.50 €", turn green; with no space before the amount nothing is
				// coloured.
				int leftInt = tvt.lastIndexOf(" €");
				String beforeEuro = tvt.substring(0, leftInt);
				int firstSpace = beforeEuro.indexOf(" ");
				int len = 2;
				if (firstSpace != -1)
					len = leftInt - firstSpace;
				if (firstSpace > -1 && leftInt+2 > -1)
					try
					{						
						text.setSpan(new ForegroundColorSpan(Color.parseColor("#059e42")), firstSpace, leftInt + 2 , Spanned.SPAN_COMPOSING);
					}
					catch (Exception e){}
			}
			
			
			
			
			if(tvt.contains("|"))
			{
				// Only text with exactly one "|" is styled. For "Bread |3x big" the pipe is at 6
				// and the next space at 9, so "3x" turns green at 70% size and the pipe is drawn
				// transparent; with no later space the span runs to the end.
				int count = 0;
				// count the "|" characters in the string
				for (int i = 0; i < tvt.length(); i++) {
					if (tvt.charAt(i) == '|') {
						count = count + 1;
					}
				}

				if (count == 1 ) 
				{
					int pipeIndex = tvt.indexOf("|");
					if (pipeIndex != -1) {
						int startSpan = pipeIndex + 1;
						int spaceIndex = tvt.indexOf(" ", startSpan);
						if (spaceIndex == -1) {
							spaceIndex = tvt.length();
						}

						text.setSpan(new ForegroundColorSpan(Color.parseColor("#059e42")), startSpan, spaceIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setSpan(new RelativeSizeSpan(0.70f), startSpan, spaceIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), pipeIndex, startSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}



			// SPANNABLE keeps the spans when the text is set, replacing the plain text set above
			// with the same characters plus styling.
			tv.setText(text, TextView.BufferType.SPANNABLE);
		}


		return convertView;
	}
}
