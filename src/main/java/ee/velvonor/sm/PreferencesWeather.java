/*
 * Preference screen stored in the "sm_preferences" file whose "weather" list is filled at creation
 * with four localized choices, each stored as its own display text. The current value is shown as
 * the summary once at creation. The activity registers itself as a change listener in onCreate and
 * onResume and unregisters in onPause, though the callback is empty. Leaving by back or hide()
 * returns result code 22. setStatus posts a string resource through a Handler, which shows it in a
 * custom long toast.
 */
package ee.velvonor.sm;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

public class PreferencesWeather extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	/**
	 * Created with no arguments during activity construction, so it is bound to that thread's
	 * looper; message 111 carries text under key "0", and sending it lets setStatus be called from
	 * any thread.
	 */
	Handler myViewUpdateHandler = new Handler(){
        public void handleMessage(Message msg){ 
        	try{
                switch (msg.what)
                {
                	case 111:
                		
                		getTabletToast((String)msg.getData().get("0")).show();
                }
        	}catch(Exception er){
				er.printStackTrace();
			}
            super.handleMessage(msg); 
        }};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The file name must be set before the resource is inflated so that the preferences read
        // and write "sm_preferences" instead of the default file.
        getPreferenceManager().setSharedPreferencesName("sm_preferences");
		addPreferencesFromResource(R.layout.preferencesweather);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
     	ListPreference ll6=(ListPreference)findPreference("weather");
		Vector<String> propode6=getChoices6();
		CharSequence entriesS6[]=new CharSequence[propode6.size()];
		CharSequence entryValuesS6[]=new CharSequence[propode6.size()];
		int gs=0; 
		// Entry text and stored value are the same string, so the saved value is the localized
		// label itself, not an index.
		for(String zm : propode6){entriesS6[gs]=zm;entryValuesS6[gs]=zm;gs++;}
		if(ll6!=null){ll6.setEntries(entriesS6);ll6.setEntryValues(entryValuesS6);
		// The summary is set once here; onSharedPreferenceChanged is empty, so later picks do not
		// update it while the screen stays open.
		try{findPreference("weather").setSummary(((ListPreference)findPreference("weather")).getValue());}catch(Exception ex){}			
		}			
	}
	

    public void hide(){
        this.onBackPressed();
    }
    
    public void onBackPressed() {
    	// Code 22 is returned to the caller on every back exit, including one triggered through
    	// hide().
    	setResult(22);
        super.onBackPressed();        
    }
	
	private Vector<String> getChoices6() {
		Vector<String> vec=new Vector<String>();
		// The choices appear in the order weather0 to weather3.
		vec.addElement(getString(R.string.weather0));
		vec.addElement(getString(R.string.weather1));
		vec.addElement(getString(R.string.weather2));
		vec.addElement(getString(R.string.weather3));
		return vec;
	}
	
	 @Override
	  protected void onResume() {
	    super.onResume();
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); 
	  }
	  
	  @Override
	  protected void onPause() {
	    super.onPause();
	    // Pairs with the registration in onResume so that no callbacks reach a paused screen.
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	  }

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {}
		

	    /**
	     * Doubles a text size on wide, low-density screens. Example: width 800 px at density 1.5
	     * turns 18 into 36, while 1080 px at density 3 keeps 18. Width is in raw pixels.
	     */
	    public int btnFS(int siz){
	    	int ret=siz;
	        float density=getResources().getDisplayMetrics().density;
	        int width=getWindowManager().getDefaultDisplay().getWidth();
	        if ((width>590) && (density<2)){ret=siz*2;}	        	
	        return ret;
		    }
	        /**
	         * arg1 is a string resource ID; it is resolved here and delivered as message 111, so
	         * the toast appears on the handler's thread.
	         */
	        public void setStatus(int arg1){
	    		Message m = new Message();
	    		m.what=111;
	    		Bundle bb=new Bundle();
	    		bb.putString("0",getString(arg1));    		
	    		m.setData(bb);	    		
	    		myViewUpdateHandler.sendMessage(m);
	    	}
	    	
	    	/**
	    	 * Inflates the custom toast layout with a black background, the app icon and white
	    	 * text. Each "|" is replaced by a line break, so "A|B" shows on two lines. The toast
	    	 * uses long duration, is shown here, and is then returned.
	    	 */
	    	private Toast getTabletToast(String info) {
	            LayoutInflater inflater = getLayoutInflater();
	            View layout = inflater.inflate(R.layout.custom_toast_layout,
	                                           (ViewGroup) findViewById(R.id.custom_toast_layout_id));

	            layout.setBackgroundColor(Color.BLACK);
	            ImageView image = (ImageView) layout.findViewById(R.id.imagetoast);
	            image.setImageResource(R.drawable.icon);
	            
	    		String s=info;
	    		if (info.indexOf("|")!=-1){
	    			s=	info.replace("|","\n");
	    		} 
	    		
	            TextView text = (TextView) layout.findViewById(R.id.texttoast);
	            text.setText(s);
	            text.setTextColor(Color.WHITE);

	            Toast toast = new Toast(getApplicationContext());
	            toast.setDuration(Toast.LENGTH_LONG);
	            toast.setView(layout);
	            toast.show();
	            return toast;
	        }

	
}
