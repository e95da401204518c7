/*
 * Supplies spinner rows as plain strings, styling each closed and drop-down row from prefix
 * markers in the string, an optional percentage threshold and size settings. Both view methods
 * inflate the platform's simple spinner item when no row is recycled, then choose colours and text
 * size, with rules checked later overriding earlier ones. perc, bigger and ts are read on every
 * bind, so changes show the next time rows are drawn.
 */
package ee.velvonor.sm;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyAdapterSpinner extends ArrayAdapter<String> {

    SalesModule context;
    String[] items = new String[] {};
    /**
     * Size code from the constructor; only 44 and 36 change the text size in both views, and 14
     * only in the closed view.
     */
    int ts = -1;
    boolean bigger = false;
    boolean tablet = false;
    /**
     * -1 turns the grey-out check off; otherwise rows whose number is above this value are greyed.
     */
    int perc = -1;

    public MyAdapterSpinner(SalesModule context, int textViewResourceId, int size) {
        super(context, textViewResourceId);
        setTS(size);
        tablet = context.isTablet();
        this.context = context;
    }
    
    public int getPerc() {
		return perc;
	}

	public void setPerc(int perc) {
		this.perc = perc;
	}

	public void setTS(int size){
    	this.ts = size;
    }
    
    public void setBigger(boolean isBigger){
    	// On a display exactly 720 pixels wide with density below 2 the request is ignored and
    	// bigger keeps its old value.
    	if (context.getWindowManager().getDefaultDisplay().getWidth() == 720 && context.getResources().getDisplayMetrics().density < 2){
    		//do nothing
    	}
    	else{
    		this.bigger = isBigger;
    	}
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
        	convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setSingleLine(false);
        
       
        try{
	        // Concatenating with an empty string turns a null item into the text "null" instead of
	        // failing.
	        String item = getItem(position) + "";
	        
	        tv.setText(item);
	        
	        try{ 
	        	tv.setTextColor(Color.BLACK);
	        	// The last character is dropped and the rest parsed as an integer, so "45%" gives
	        	// 45 and greys the row when perc is 40; text that is not a number throws and the
	        	// row stays black.
	        	if (getPerc() != -1 && getPerc() < Integer.parseInt(item.substring(0, item.length()-1))) tv.setTextColor(Color.LTGRAY);	
	        }
	        catch (Exception ex){
	        }
	        
	        // Each check may overwrite the colour before it, so "Rec!" anywhere in the text ends
	        // up blue even after a matching prefix.
	        if (item.startsWith("*")) tv.setTextColor(Color.parseColor("#09AD16"));
	        if (item.startsWith("'")) tv.setTextColor(Color.RED);
	        tv.setBackgroundColor(Color.WHITE);
	        if (item.startsWith("!")) tv.setBackgroundColor(Color.parseColor("#34b1eb"));
	        if (item.startsWith("\u2714")) tv.setTextColor(Color.BLUE);
	        if (item.contains("Rec!")) tv.setTextColor(Color.BLUE);
	        
        }
        catch (Exception ex){
        	ex.printStackTrace();
        	tv.setText(R.string.choose);
        }
        
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        if (bigger) tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0f);
        
        // setTextSize without a unit uses scaled pixels, so ts 44 gives 38 sp and replaces the 22
        // or 28 dip set above.
        if (ts == 44 || ts == 36) tv.setTextSize(ts - 6);
        
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
        	convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        
        try{
        	String item = getItem(position);
        	tv.setText(getItem(position));
        	
        	try{    
        		tv.setTextColor(Color.BLACK);
	        	if (getPerc() != -1 && getPerc() < Integer.parseInt(item.substring(0, item.length()-1))) tv.setTextColor(Color.LTGRAY);
	        }
	        catch (Exception ex){
	        }
	        
	        if (item.startsWith("*")) tv.setTextColor(Color.parseColor("#09AD16"));
	        if (item.startsWith("'")) tv.setTextColor(Color.RED);
	        if (item.startsWith("!")) tv.setBackgroundColor(Color.parseColor("#09AD16"));
	        if (item.contains("Rec!")) tv.setBackgroundColor(Color.parseColor("#09AD16"));
        }
        catch (Exception ex){
        	tv.setText(R.string.choose);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        if (bigger) tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26.0f);
        
        if (ts == 44 || ts == 36) tv.setTextSize(ts - 6);
        if (ts == 14){
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        	tv.setHeight(Utils.dpToPixel(44, context));
        	tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        
        return convertView;
    }    
}
