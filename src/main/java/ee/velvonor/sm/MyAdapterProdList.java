package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter for StateListItem that keeps at most one selected row and maps each item id to the
 * position it was added at, so a row can be selected by id.
 */
public class MyAdapterProdList extends ArrayAdapter<StateListItem> { 
       
	 private Context context; 
    int mCurrSelected = -1; 
    private HashMap mIdToPosition; 
     
    public MyAdapterProdList(Context context, int textViewResourceId) { 
            super(context, textViewResourceId); 
            this.context = context; 
            init(); 
    } 
     
    /** 
     * Init the member(s). 
     */ 
    private void init() { 
        /* Create the map. */ 
        mIdToPosition = new HashMap(); 
    } 
    
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) 
    { 
    	// Inflates R.layout.list only when no row is recycled; super.getView then binds the item's
    	// text into that view.
    	if (convertView == null)
        {
        	convertView = LayoutInflater.from(context).inflate(R.layout.list, parent, false);
        }
        // Use super class to create the View 
        View currView = super.getView(position, convertView, parent); 
           
        final StateListItem currItem = getItem(position); 
           
         
        TextView tv = (TextView) currView.findViewById(R.id.post);
        
        tv.setWidth(parent.getWidth()-26);
        
        // The colours are set on both branches because recycled rows keep the colours of the item
        // they last showed.
        if (currItem.isItemSelected == true){
			currView.setBackgroundColor(Color.parseColor("#315F52")); 
			tv.setTextColor(Color.parseColor("#FFC000")); 
		}
		else{
			currView.setBackgroundColor(Color.BLACK); 
			tv.setTextColor(Color.WHITE); 
		}  
        
        tv.setPadding(0, 0, 25, 0);
        tv.setTextSize(18);
        
        SpannableString text = new SpannableString(tv.getText());
        
        String tex = tv.getText().toString();
        
        // Bolds everything from the start through the first ']' and colours the bracketed part
        // green. For example, "[A1] Milk" gets bold on "[A1]" and green on "[A1]". The "+1" is
        // needed because a span's end index is exclusive.
        if (tex.indexOf("[") != -1){
        
	        try{
	        	if (tex.indexOf("]") > 0){
	        		text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tex.indexOf("]")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        		text.setSpan(new ForegroundColorSpan(Color.GREEN), tex.indexOf("["), tex.indexOf("]")+1, Spannable.SPAN_COMPOSING);
	        	}
	        }
	        catch (Exception ex){
	        }
        } 
        
        tv.setText(text);
         
        tv.setGravity(Gravity.CENTER);
        
        return currView; 
    } 
     
    public void add(String object, long id, double am, boolean isCol, String ean, int pallet, String boldable2, boolean mustDist, boolean statusNew
    		, String boldable3, String boldable4, boolean noLeftPadding, ArrayList<String> analogs, double layer, double kogus, Boolean statusOUT, Boolean priceListPriceGreen,
    		Boolean applyPromo) 
    {        	
        StateListItem newItem = new StateListItem(object, null, id, am, isCol, ean, pallet, boldable2, mustDist, statusNew, boldable3, boldable4, noLeftPadding, analogs, layer, kogus, 
        		statusOUT, priceListPriceGreen, applyPromo);
        // The position is stored before super.add, so getCount() is the index the new item is
        // about to take. With 3 items already present, the id maps to 3.
        mIdToPosition.put(id, getCount()); 
        super.add(newItem); 
    } 
     
    @Override 
    public void remove(StateListItem object) { 
        // The rows after the removed one move up by one, and so do their stored positions and the
        // selection; removing the selected row leaves none selected.
        int pos = getPosition(object);
        super.remove(object); 
        mIdToPosition.remove(object.id); 
        for (int i = pos; i != -1 && i < getCount(); i++) {
            mIdToPosition.put(getItem(i).id, i);
        }
        if (mCurrSelected == pos) {
            mCurrSelected = -1;
        } else if (pos != -1 && mCurrSelected > pos) {
            mCurrSelected--;
        }
    } 
       
    /** 
     * Sets the selectable item in the list
     *  
     * @param position The position of the item (the top of list will returns id of 0) 
     * @return The select id
     */ 
    public long setSelectable(int position) { 
        // Clears the previous row's flag before marking the new one, so only one item is drawn as
        // selected. A position of -1 clears the old flag and leaves no row selected.
        if (mCurrSelected != -1){ 
            getItem(mCurrSelected).isItemSelected = false; 
                           
        } 
         
        if (position != -1){ 
            getItem(position).isItemSelected = true; 
        } 
        mCurrSelected = position; 
                   
        // Triggers getView for the visible rows, so both the old row and the new row are
        // repainted.
        notifyDataSetChanged(); 
         
        return getSelectedId(); 
    } 
     
    /** 
     * Set selectable item by the item id 
     *  
     * @param id The value of the item id 
     * @return The selected item id
     */ 
    public long setSelectableId(long id) { 
        // The id must have been added through add(String, long, ...). An unknown id gives null,
        // and unboxing that null throws.
        int pos = (Integer)mIdToPosition.get(id);        
        return setSelectable(pos); 
    } 
     
    @Override 
    public long getItemId(int position) { 
        return super.getItem(position).id; 
    } 
 
    /**
     * Row ids come from StateListItem.id, not from the row positions.
     */
    @Override 
    public boolean hasStableIds() { 
        return true; 
    } 
     
    /** 
     * Retrieve the item id of the current selected item 
     *  
     * @return The item id 
     */ 
    public long getSelectedId() 
    { 
        // Returns -1 when no row is selected; otherwise returns the selected row's item id.
        return (mCurrSelected == -1) ? mCurrSelected : getItemId(mCurrSelected); 
    } 
       
         
}
