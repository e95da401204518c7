/*
 * Suggests e-mail addresses from the device contacts and lets the user build a list of addresses
 * joined by a separator, ";" by default. load attaches a cursor adapter whose filter queries
 * contacts for addresses containing the typed text. performFiltering saves everything up to the
 * last separator in previous, and replaceText puts it back before the chosen address. Only the
 * single-argument constructor calls load.
 */
package ee.velvonor.sm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

public class MyEmailAutoComplete extends AutoCompleteTextView {

	private String previous = ""; 
	private String seperator  = ";"; 
	
	/**
	 * Cursor over every contact address, handed to the adapter in load; stays null when load is
	 * not called.
	 */
	public Cursor emailCursor = null;
	
public MyEmailAutoComplete(Context context) {
        super(context);
        this.setThreshold(0);
        load(context);
    }

 
    public MyEmailAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setThreshold(0);
        
    }

 
    public MyEmailAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       
        this.setThreshold(0);
    }
    
    private void load(final Context context) {
    	ContentResolver cr = context.getContentResolver();  
    	  
		emailCursor = cr.query( 
		ContactsContract.CommonDataKinds.Email.CONTENT_URI,  
		new String[] {ContactsContract.CommonDataKinds.Email._ID,  
		ContactsContract.CommonDataKinds.Email.DATA },  
		null, null,  
		null);  
		      
		String[] from = { ContactsContract.CommonDataKinds.Email.DATA };  
		int[] to = {R.id.contact_name};  
		 
		
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.simple_contact_email_textview,  
		                                                                                emailCursor,  
		                                                            from,  
		                                                            to);  
		SimpleCursorAdapter.CursorToStringConverter cursorToString = new SimpleCursorAdapter.CursorToStringConverter(){  
		 
			public CharSequence convertToString(Cursor cursor) {  
				    //Index of the e-mail column in the projection.  
					final int columnIndex = 1;  
					// Index 1 is DATA, the second column of the projection, so a chosen row
					// becomes its address text.
					return cursor.getString(columnIndex);  
			}};  

	 		 
		adapter.setCursorToStringConverter(cursorToString);   
		adapter.setFilterQueryProvider(new FilterQueryProvider() {	
			public Cursor runQuery(CharSequence constraint) {
				// The context must be a SalesModule or this cast throws ClassCastException. The
				// constraint is a bound argument wrapped in %, so typing "ana" matches any address
				// containing it.
				return ((SalesModule) context).getContentResolver().query( 
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,  
						new String[] {ContactsContract.CommonDataKinds.Email._ID,  
							ContactsContract.CommonDataKinds.Email.DATA },  
							ContactsContract.CommonDataKinds.Email.DATA + " LIKE ?",
							new String[] {"%" + constraint + "%"},  
							null);
			} });
		       
	    
		this.setAdapter(adapter);
    
    }
    
     

     @Override
     protected void performFiltering(CharSequence text, int keyCode) {
    	 
         String filterText = text.toString().trim(); 
         
         previous = filterText.substring(0, filterText.lastIndexOf(getSeperator()) + 1); 
         
         filterText = filterText.substring(filterText.lastIndexOf(getSeperator()) + 1); 
         
         // Right after a separator the tail is empty and no filtering starts.
         if(!TextUtils.isEmpty(filterText)) { 
             super.performFiltering(filterText, keyCode); 
         }
         
     }

 

     @Override
     protected void replaceText(CharSequence text) { 
         super.replaceText(previous + text + getSeperator()); 

     }

	public String getSeperator() {
		return seperator ;
	}


	public void setSeperator(String s) {
		seperator = s;
	}


	
}
