/*
 * Shows task strings in a list, turning a marker inside each string into text and background
 * colours, cutting markers off the end before display and highlighting one comparison icon. Both
 * getView and getDropDownView run the same steps: take the first marker found in a fixed order,
 * strip up to three trailing three-character markers, then colour the first compaDOWNIcon, or
 * failing that compaUPIcon, read from the owning SalesModule. The two paths differ in marker
 * order, in when the text is trimmed, and in the closed view's selected-state background and fixed
 * three-line height.
 */
package ee.velvonor.sm;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyAdapterTaskList extends ArrayAdapter<String> {

    SalesModule context;
    String[] items = new String[] {};
    int ts = -1;

    public MyAdapterTaskList(SalesModule context, int textViewResourceId, int size) {
        super(context, textViewResourceId);
        setTS(size);
        this.context = context;
    }

    
    public void setTS(int size){
    	this.ts = size;
    }
    
 
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
        	convertView = LayoutInflater.from(context).inflate(R.layout.list, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.post);
        // The typeface is reset first because a recycled row may still be bold from an "*Ü*" item.
        tv.setTypeface(null, Typeface.NORMAL);
        
        boolean dot = false;
        
        String text = getItem(position) + "";
        
        // Markers are found anywhere in the text, but the first match in this order wins, so text
        // holding both "*-*" and "*+*" is drawn red on white.
        if (text.indexOf("*-*") != -1){
        	tv.setTextColor(Color.RED);
            tv.setBackgroundColor(Color.WHITE);
            dot = true;
        }		
		else if (text.indexOf("*[*") != -1) {
			tv.setTextColor(Color.BLACK);          	
			tv.setBackgroundColor(Color.parseColor("#62f589"));
			dot = true;
		}
		else if (text.indexOf("*+*") != -1) {
			tv.setTextColor(Color.parseColor("#017C00"));          	
            tv.setBackgroundColor(Color.WHITE);
            dot = true;
		}
		else if (text.indexOf("*,*") != -1) {
			tv.setTextColor(Color.RED);          	
            tv.setBackgroundColor(Color.LTGRAY);
            dot = true;
		}
		else if (text.indexOf("*:*") != -1) {
			tv.setTextColor(Color.YELLOW);          	
			tv.setBackgroundColor(Color.BLACK);
			dot = true;
		}
		else if (text.indexOf("*Ü*") != -1) {
			tv.setTextColor(Color.BLACK);          	
            tv.setTypeface(null, Typeface.BOLD);
            tv.setBackgroundColor(Color.WHITE);
            dot = true;
		}
		else if (text.indexOf("*=*") != -1) {
			tv.setTextColor(Color.BLACK);          	
			tv.setBackgroundColor(Color.parseColor("#B5EAAA"));          	
            dot = true;
		}
		else if (text.indexOf("*'*") != -1) {
			tv.setTextColor(Color.BLUE);          	
            tv.setBackgroundColor(Color.LTGRAY);
            dot = true;
		}
        else if (text.indexOf("*Ö*") != -1) {
			tv.setTextColor(Color.DKGRAY);          	
            tv.setBackgroundColor(Color.parseColor("#BAFFD3"));
            dot = true;
		}
		else{
			// No marker: dark grey on white, and dot stays false, so the text is not trimmed
			// before the trailing cut below.
			tv.setTextColor(Color.DKGRAY);          	
            tv.setBackgroundColor(Color.WHITE);
		}
        String shownText = "";
        if (dot == true){
        	// Assumes the marker is the last three characters. Each endsWith("*") check then
        	// strips one more trailing marker, for up to three in total. For example, "Visit
        	// *-**+*" becomes "Visit". The text is trimmed first, so a trailing space does not
        	// shift the cut.
        	shownText = text.trim();
        	shownText = shownText.substring(0, shownText.length() - 3).trim();
        	if (shownText.endsWith("*")) shownText = shownText.substring(0, shownText.length() - 3).trim(); 
        	if (shownText.endsWith("*")) shownText = shownText.substring(0, shownText.length() - 3).trim(); 
        	tv.setText(shownText);
        }
        else{
        	// Without a marker the untrimmed text is used, so a trailing space stops endsWith from
        	// matching and nothing is cut; with a trailing "*" each check still removes three
        	// characters.
        	shownText = text;
        	
        	if (shownText.endsWith("*")) shownText = shownText.substring(0, shownText.length() - 3).trim(); 
        	if (shownText.endsWith("*")) shownText = shownText.substring(0, shownText.length() - 3).trim(); 
        	tv.setText(shownText);
        }
        
        
        
        SpannableString s = new SpannableString(tv.getText());
        
        
    	String text2 = tv.getText().toString();
        
        // The icons are looked up in the displayed text, after markers are removed, so span
        // positions match what the TextView shows.
        if (text2.indexOf(context.compaDOWNIcon) != -1 || text2.indexOf(context.compaUPIcon) != -1){
        	
        	int pos = -1;
        	int color = Color.parseColor("#039912");
        	// When both icons occur the down icon wins and is drawn red; otherwise the up icon
        	// gets the green set above. Only the first occurrence is styled.
        	if (text2.indexOf(context.compaDOWNIcon) > -1){
        		pos = text2.indexOf(context.compaDOWNIcon);
        		color = Color.RED;
        	}
        	else{
        		pos = text2.indexOf(context.compaUPIcon);
        	}
        			
        	if (pos > -1){
        		try{
        			// Each span covers the one character at pos, enlarged by a tenth and made
        			// bold.
        			s.setSpan(new ForegroundColorSpan(color), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			s.setSpan(new RelativeSizeSpan(1.1f), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			s.setSpan(new StyleSpan(Typeface.BOLD), pos, pos +1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		}
        		catch (Exception ex){
        		}
        	}
        	// The text is replaced only when an icon was found; otherwise the plain text set above
        	// stays.
        	tv.setText(s, TextView.BufferType.SPANNABLE);
        }
        

        return convertView;
    }

    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
        	convertView = LayoutInflater.from(context).inflate(R.layout.list, parent, false);
        }
        
        TextView tv = (TextView) convertView.findViewById(R.id.post);
        
        // Rows are recycled, so the background and typeface from the previously shown item are cleared first.
        tv.setBackgroundColor(Color.WHITE);
        tv.setTypeface(null, Typeface.NORMAL);
        
        boolean dot = false;
        
        String text = getItem(position) + "";
        // Same marker order as the drop-down view except that "*=*" is tested before "*Ü*", so
        // text holding both gets the pale green background here.
        if (text.indexOf("*-*") != -1){
        	tv.setTextColor(Color.RED);
            tv.setBackgroundColor(Color.WHITE);
            dot = true;
        }
        else if (text.indexOf("*[*") != -1) {
			tv.setTextColor(Color.BLACK);          	
			tv.setBackgroundColor(Color.parseColor("#62f589"));
			dot = true;
		}
		else if (text.indexOf("*+*") != -1) {
			tv.setTextColor(Color.parseColor("#017C00"));          	
            tv.setBackgroundColor(Color.WHITE);
            dot = true;
		}
		else if (text.indexOf("*,*") != -1) {
			tv.setTextColor(Color.RED);          	
            tv.setBackgroundColor(Color.LTGRAY);
            dot = true;
		}
		else if (text.indexOf("*:*") != -1) {
			tv.setTextColor(Color.YELLOW);          	
			tv.setBackgroundColor(Color.BLACK);
			dot = true;
		}
		
		else if (text.indexOf("*=*") != -1) {
			tv.setTextColor(Color.BLACK);          	
			tv.setBackgroundColor(Color.parseColor("#B5EAAA"));          	
            dot = true;
		}
		else if (text.indexOf("*Ü*") != -1) {
			// Here "*Ü*" sets no background and relies on the white reset at the top of the
			// method.
			tv.setTextColor(Color.BLACK);          	
            tv.setTypeface(null, Typeface.BOLD);
            dot = true;
		}
		else if (text.indexOf("*'*") != -1) {
			tv.setTextColor(Color.BLUE);          	
            tv.setBackgroundColor(Color.LTGRAY);
            dot = true;
		}
        else if (text.indexOf("*Ö*") != -1) {
			tv.setTextColor(Color.DKGRAY);          	
            tv.setBackgroundColor(Color.parseColor("#BAFFD3"));
            dot = true;
		}
		else{
			tv.setTextColor(Color.DKGRAY);          	
            tv.setBackgroundColor(Color.WHITE);
		}
        // Unlike the drop-down view, the text is trimmed before either branch, so a trailing space
        // never blocks the cut of a trailing marker.
        String shownText = text.trim();
        if (dot == true){
        	shownText = shownText.substring(0, shownText.length() - 3).trim();
        	if (shownText.endsWith("*")) shownText = shownText.substring(0, shownText.length() - 3).trim(); 
        	if (shownText.endsWith("*")) shownText = shownText.substring(0, shownText.length() - 3).trim(); 
        	tv.setText(shownText);
        }
        else{
        	if (shownText.endsWith("*")) shownText = shownText.substring(0, shownText.length() - 3).trim(); 
        	if (shownText.endsWith("*")) shownText = shownText.substring(0, shownText.length() - 3).trim(); 
        	
        	tv.setText(shownText);
        }
        
        // A selected TextView replaces any marker background with grey; the marker's text colour
        // stays.
        if (tv.isSelected()) {
        	tv.setBackgroundColor(Color.GRAY);
        }
        
        SpannableString s = new SpannableString(tv.getText());
        
        
        
        String text2 = tv.getText().toString();
        
        if (text2.indexOf(context.compaDOWNIcon) != -1 || text2.indexOf(context.compaUPIcon) != -1){
        	
        	int pos = -1;
        	int color = Color.parseColor("#039912");
        	if (text2.indexOf(context.compaDOWNIcon) > -1){
        		pos = text2.indexOf(context.compaDOWNIcon);
        		color = Color.RED;
        	}
        	else{
        		pos = text2.indexOf(context.compaUPIcon);
        	}
        			
        	if (pos > -1){
        		try{
        			s.setSpan(new ForegroundColorSpan(color), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			s.setSpan(new RelativeSizeSpan(1.1f), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			s.setSpan(new StyleSpan(Typeface.BOLD), pos, pos +1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		}
        		catch (Exception ex){
        		}
        	}
        	tv.setText(s, TextView.BufferType.SPANNABLE);
        }
        
        
        // The closed view always uses 18 dip text, while the drop-down view keeps whatever size
        // the layout gives.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        // Height goes back to wrap content when layout params exist, so the line limits below set
        // the row height.
        ViewGroup.LayoutParams params = tv.getLayoutParams();
        if(params != null){
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tv.setLayoutParams(params);
        }
		
        tv.setSingleLine(false);
		// With min and max both 3, each closed row is three lines tall whether its text is shorter
		// or longer.
		tv.setMinLines(3);
		tv.setMaxLines(3);
        
        return convertView;
    }    
}
