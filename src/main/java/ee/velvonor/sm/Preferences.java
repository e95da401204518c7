/*
 * A settings screen whose values live in the "sm_preferences" shared-preferences store. onCreate
 * picks one of two preference layouts, depending on whether picture settings appear in a
 * properties file under the directory passed as the "appDir" extra or in the store itself. It then
 * fills each list preference's choices from resources or literals, shows current values as
 * summaries, and removes entries whose feature flags in the store are false. While the screen is
 * resumed, onSharedPreferenceChanged refreshes summaries and, for many keys, opens a yes/no dialog
 * whose yes button ends the process. Status messages go through a Handler that shows a custom
 * toast, and leaving by back returns result code 22.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class Preferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Feature flags copied from the store in onCreate, all defaulting to false when the key is
	 * absent; a false flag removes the matching preference from the screen. tablet and groupSecond
	 * also change the choices built by getChoices and getChoices4.
	 */
	private boolean hasSV = false;
	private boolean hasDocs = false;
	private boolean hasOfferMode = false;
	private boolean hasQE = false;
	private boolean tablet = false;
	private boolean groupSecond = false;
	private boolean leaveType = false;
	private boolean loadOptProducts = false;
	private boolean nameBoldProducts = false;
	private boolean hasProductCode = false;
	private boolean hasPalletinfo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource so the inflated preferences read and write
		// this named store rather than the default one; every getSharedPreferences call below
		// reads the same store.
		getPreferenceManager().setSharedPreferencesName("sm_preferences");
		
		
		
		// Stays empty when the intent carries no extras, and the properties path then becomes
		// "/mobilejava.properties".
		String receivedString = "";
		
			Intent intent = getIntent();
			if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                	receivedString = intent.getStringExtra("appDir");
                }
			}
		
			boolean hasPictures = false;
			
			// loadProps returns null when the file does not exist or cannot be read, hence the
			// null check below.
			Properties p = loadProps(receivedString+"/mobilejava.properties");
			       
					// The presence of any one of these four keys turns picture settings on; their
					// values are not inspected.
					if(p != null && (p.getProperty("picturl") != null 
							|| p.getProperty("weburl") != null
							|| p.getProperty("webimages") != null
							|| p.getProperty("web.photosync") != null)) 
							hasPictures = true;
			
			
			// The store can also enable pictures on its own, even with no properties file, through
			// a true "webimages" flag or any stored "picturl" string.
			if(getPreferenceManager().getSharedPreferences().getBoolean("webimages", false)
					|| getPreferenceManager().getSharedPreferences().getString("picturl", null) != null)
				hasPictures = true;
			
			// Both layouts are expected to hold the preferences looked up below without a null
			// check: grListProportion, delay, picturequality and pictureextra.
			if(hasPictures) addPreferencesFromResource(R.layout.preferences);
			else addPreferencesFromResource(R.layout.preferencenopic);
			
			// onResume registers the listener again, and onPause unregisters it.
			getPreferenceScreen().getSharedPreferences()
					.registerOnSharedPreferenceChangeListener(this);
			
			// These must be read before the choice lists are built, because getChoices reads
			// tablet and getChoices4 reads groupSecond.
			hasSV = getPreferenceManager().getSharedPreferences().getBoolean("hassv", false);
			hasDocs = getPreferenceManager().getSharedPreferences().getBoolean("hasdocs", false);
			hasOfferMode = getPreferenceManager().getSharedPreferences().getBoolean("offermode", false);
			hasQE = getPreferenceManager().getSharedPreferences().getBoolean("hasqe", false);
			tablet = getPreferenceManager().getSharedPreferences().getBoolean("istablet", false);
    		groupSecond = getPreferenceManager().getSharedPreferences().getBoolean("issecondgr", false);
    		leaveType = getPreferenceManager().getSharedPreferences().getBoolean("hasproducttype", false);
    		hasProductCode = getPreferenceManager().getSharedPreferences().getBoolean("hasproductcode", false);
    		hasPalletinfo = getPreferenceManager().getSharedPreferences().getBoolean("haspalletinfo", false);
    		loadOptProducts = getPreferenceManager().getSharedPreferences().getBoolean("loadOptProducts", false);
    		nameBoldProducts = getPreferenceManager().getSharedPreferences().getBoolean("nameBoldProducts", false);
		  			
    		

    		// If "zooming" is missing or its value is null, the exception is swallowed and the
    		// rest of this block is skipped, leaving the list without entries.
    		try{
    		//zooming preferencess
			ListPreference prefL = (ListPreference)findPreference("zooming");
			// Labels and stored values are the same strings, so the summary, which shows the
			// stored value, reads exactly as the label the user picked.
			Vector<String> vec = getChoices();
			CharSequence[] entries = new CharSequence[vec.size()];
			CharSequence[] entryValues = new CharSequence[vec.size()];
			int i=0;
			for(String s:vec){
				entries[i] = s;
				entryValues[i++] = s;
			}
            prefL.setEntries(entries);
			prefL.setEntryValues(entryValues);        
            findPreference("zooming").setSummary(
        			((ListPreference) findPreference("zooming")).getValue());
    		}catch (Exception e){}
            
            // The delay entries are only set further down, but the summary needs only the stored
            // value, so this order works.
            try{
                findPreference("delay").setSummary(
        			((ListPreference) findPreference("delay")).getValue());
    		}catch (Exception e){}

    		// Summary format is the resource text, then " - (", the stored value in upper case,
    		// and ")". A null value throws inside toUpperCase and is swallowed, leaving the
    		// summary unchanged.
    		try{            
    			findPreference("picturequality").setSummary(
    					getString(R.string.picturequality_sum)+" - ("+
    					((ListPreference) findPreference("picturequality")).getValue().toUpperCase()+")");
    		}catch (Exception e){}
            
    		try{
    			findPreference("pictureextra").setSummary(
    					getString(R.string.pictureextra_sum)+" - ("+
    						((ListPreference) findPreference("pictureextra")).getValue().toUpperCase()+")");
    		}catch (Exception e){}
    		
    		
    		// Only needed for the picture layout's checkbox; if the "pictures" group is absent,
    		// nothing is removed.
    		if(!hasPictures) {
    			     		
    			CheckBoxPreference box = (CheckBoxPreference)findPreference("listWithImage");
        		PreferenceGroup pg = (PreferenceGroup)findPreference("pictures");
        		if(pg != null) pg.removePreference(box);
    		} 
    		
    		//autoenter window preferencess
			ListPreference prefAutoEnter = (ListPreference)findPreference("autoenter");
			// Entries are built even when the list is absent, but they are applied only after the
			// null check below.
			Vector<String> vecAutoEnter = getChoices10();
			CharSequence[] entriesAutoEnter = new CharSequence[vecAutoEnter.size()];
			CharSequence[] entryValuesAutoEnter = new CharSequence[vecAutoEnter.size()];
			int k=0;
			for(String s:vecAutoEnter){
				entriesAutoEnter[k] = s;
				entryValuesAutoEnter[k++] = s;
			}
			
			if(prefAutoEnter != null){
	            prefAutoEnter.setEntries(entriesAutoEnter);
				prefAutoEnter.setEntryValues(entryValuesAutoEnter);        
	            try{
	            	// The summary is the stored value prefixed with "Timer ", for example "Timer
	            	// 0.5 sec".
	            	findPreference("autoenter").setSummary(
	        			"Timer "+((ListPreference) findPreference("autoenter")).getValue());
	    		}catch (Exception e){}
			}
			
			//quest_showNew time window preferencess
			ListPreference prefquest_show = (ListPreference)findPreference("quest_showNew");
			// This list may be removed again further down when hasQE is false; filling it first is
			// harmless either way.
			Vector<String> vecquest_show = getChoices9();
			CharSequence[] entriesquest_show = new CharSequence[vecquest_show.size()];
			CharSequence[] entryValuesquest_show = new CharSequence[vecquest_show.size()];
			int ls=0;
			for(String s:vecquest_show){
				entriesquest_show[ls] = s;
				entryValuesquest_show[ls++] = s;
			}
			if(prefquest_show != null){
	            prefquest_show.setEntries(entriesquest_show);
				prefquest_show.setEntryValues(entryValuesquest_show);        
	            try{
	            	findPreference("quest_showNew").setSummary(
	        			((ListPreference) findPreference("quest_showNew")).getValue());
	    		}catch (Exception e){}
			}
			
			//swipeFilterNew time window preferencess
			ListPreference prefFilter = (ListPreference)findPreference("swipeFilterNew");
			Vector<String> vecFilter = getChoices8();
			CharSequence[] entriesFilter = new CharSequence[vecFilter.size()];
			CharSequence[] entryValuesFilter = new CharSequence[vecFilter.size()];
			int u=0;
			for(String s:vecFilter){
				entriesFilter[u] = s;
				entryValuesFilter[u++] = s;
			}
			
			if(prefFilter != null){
	            prefFilter.setEntries(entriesFilter);
				prefFilter.setEntryValues(entryValuesFilter);        
	            try{
	            	findPreference("swipeFilterNew").setSummary(
	        			((ListPreference) findPreference("swipeFilterNew")).getValue());
	    		}catch (Exception e){}
			}
			
			//discount time window preferencess
			ListPreference prefdicountwindow = (ListPreference)findPreference("dicountwindow");
			Vector<String> vecdicountwindow = getChoices7();
			CharSequence[] entriesdicountwindow = new CharSequence[vecdicountwindow.size()];
			CharSequence[] entryValuesdicountwindow = new CharSequence[vecdicountwindow.size()];
			int j=0;
			for(String s:vecdicountwindow){
				entriesdicountwindow[j] = s;
				entryValuesdicountwindow[j++] = s;
			}
			
			if(prefdicountwindow != null){
	            prefdicountwindow.setEntries(entriesdicountwindow);
				prefdicountwindow.setEntryValues(entryValuesdicountwindow);        
	            try{
	            	findPreference("dicountwindow").setSummary(
	        			((ListPreference) findPreference("dicountwindow")).getValue());
	    		}catch (Exception e){}
			}
			
			//gallery preferencess
			ListPreference prefgallery = (ListPreference)findPreference("gallerym");
			// Gallery choices come from five string resources, applied only when the list exists.
			Vector<String> vecgallery = getChoices61();
			CharSequence[] entriesgallery = new CharSequence[vecgallery.size()];
			CharSequence[] entryValuesgallery = new CharSequence[vecgallery.size()];
			int g=0;
			for(String s:vecgallery){
				entriesgallery[g] = s;
				entryValuesgallery[g++] = s;
			}
			
			if(prefgallery != null){
                prefgallery.setEntries(entriesgallery);
				prefgallery.setEntryValues(entryValuesgallery);        
            
	            try{
	            findPreference("gallerym").setSummary(
        			((ListPreference) findPreference("gallerym")).getValue());
	    		}catch (Exception e){}
			}
			
			// lowStockWarning preferencess
			ListPreference prefStock = (ListPreference)findPreference("lowStockWarning");
			// Low-stock thresholds are stored as the literal strings of getChoices5, so readers of
			// this key get text such as "50", not a number.
			Vector<String> vecStock = getChoices5();
			CharSequence[] entriesStock = new CharSequence[vecStock.size()];
			CharSequence[] entryValuesStock = new CharSequence[vecStock.size()];
			int st=0;
			for(String s:vecStock){
				entriesStock[st] = s;
				entryValuesStock[st++] = s;
			}
			
			if(prefStock != null){
                prefStock.setEntries(entriesStock);
				prefStock.setEntryValues(entryValuesStock);        
            
	            try{
	            	findPreference("lowStockWarning").setSummary(
	        			((ListPreference) findPreference("lowStockWarning")).getValue());
	    		}catch (Exception e){}
			}
			
			//sorting preferencess
			ListPreference prefS = (ListPreference)findPreference("sorting");
			// Holds six entries, or seven when a second group level exists (groupSecond).
			Vector<String> vecS = getChoices4();
			CharSequence[] entriesS = new CharSequence[vecS.size()];
			CharSequence[] entryValuesS = new CharSequence[vecS.size()];
			int j2=0;
			for(String s:vecS){
				entriesS[j2] = s;
				entryValuesS[j2++] = s;
			}
            
			if(prefS != null){
	            prefS.setEntries(entriesS);
				prefS.setEntryValues(entryValuesS);        
	            try{
	            	findPreference("sorting").setSummary(
	        			((ListPreference) findPreference("sorting")).getValue());
	    		}catch (Exception e){}
			}
			
			//groupListProportion preferencess
			ListPreference prefGRprop = (ListPreference)findPreference("grListProportion");
			Vector<String> vecGRprop = getChoices3();
			CharSequence[] entriesGRprop = new CharSequence[vecGRprop.size()];
			CharSequence[] entryValuesGRprop = new CharSequence[vecGRprop.size()];
			int j3=0;
			for(String s:vecGRprop){
				entriesGRprop[j3] = s;
				entryValuesGRprop[j3++] = s;
			}
            // No null check here, so the layout must contain grListProportion even though it may
            // be removed a few lines later.
            prefGRprop.setEntries(entriesGRprop);
			prefGRprop.setEntryValues(entryValuesGRprop);
			
			// Each of the removal blocks below detaches preferences from a named group; when that
			// group is missing from the layout, the preference stays visible.
			if(!leaveType){
				CheckBoxPreference boxLT = (CheckBoxPreference)findPreference("leaveType");
				PreferenceGroup pgLT = (PreferenceGroup)findPreference("prodfilter");
				if(pgLT != null) pgLT.removePreference(boxLT);
			}
			
			// Without a second group level, its proportion list and its two line options are
			// removed together from "prodfilter".
			if(!groupSecond){
	    		ListPreference boxL = (ListPreference)findPreference("grListProportion");
	    		CheckBoxPreference boxL1 = (CheckBoxPreference)findPreference("removeSecLine");
				CheckBoxPreference boxL2 = (CheckBoxPreference)findPreference("addGR2Line");
				PreferenceGroup pgGR = (PreferenceGroup)findPreference("prodfilter");
	    		if(pgGR != null){
	    			pgGR.removePreference(boxL);
	    			pgGR.removePreference(boxL1);
	    			pgGR.removePreference(boxL2);
	    		}
			}
			
			// The next three flags each remove one entry from the "misc" group.
			if(!hasSV){
				CheckBoxPreference box = (CheckBoxPreference)findPreference("nosvonopen");
				PreferenceGroup pgh = (PreferenceGroup)findPreference("misc");
				if(pgh != null) pgh.removePreference(box);
			} 
			
			if(!hasDocs){
				CheckBoxPreference box = (CheckBoxPreference)findPreference("showSmallDocIcon");
				PreferenceGroup pgh = (PreferenceGroup)findPreference("misc");
				if(pgh != null) pgh.removePreference(box);
			} 
			
			if(!hasOfferMode){
				CheckBoxPreference boxOF = (CheckBoxPreference)findPreference("offerFastMode");
				PreferenceGroup pgOF = (PreferenceGroup)findPreference("misc");
				if(pgOF != null) pgOF.removePreference(boxOF);
			}

			if(!hasQE){ 
        		ListPreference boxG = (ListPreference)findPreference("quest_showNew");
				PreferenceGroup pgQE = (PreferenceGroup)findPreference("misc");
				if(pgQE != null) pgQE.removePreference(boxG);
			}
			
			// The next four flags remove product-list options from the "prodlist" group; the
			// product-code flag removes two at once.
			if(!loadOptProducts){ 
        		CheckBoxPreference boxLP = (CheckBoxPreference)findPreference("loadAllProds");
				PreferenceGroup pgLP = (PreferenceGroup)findPreference("prodlist");
				if(pgLP != null) pgLP.removePreference(boxLP);
			}
			
			if(!nameBoldProducts){ 
        		CheckBoxPreference boxNB = (CheckBoxPreference)findPreference("showNameBold");
				PreferenceGroup pgNB = (PreferenceGroup)findPreference("prodlist");
				if(pgNB != null) pgNB.removePreference(boxNB);
			}
			
			if(!hasProductCode){ 
        		CheckBoxPreference boxPC = (CheckBoxPreference)findPreference("remProdCode");
				CheckBoxPreference boxPB = (CheckBoxPreference)findPreference("showCodeBold");
				PreferenceGroup pgPC = (PreferenceGroup)findPreference("prodlist");
				if(pgPC != null){
					pgPC.removePreference(boxPC);
					pgPC.removePreference(boxPB);
				}
			}
			
			if(!hasPalletinfo){ 
        		CheckBoxPreference boxP = (CheckBoxPreference)findPreference("remPallet");
				PreferenceGroup pg = (PreferenceGroup)findPreference("prodlist");
				if(pg != null) pg.removePreference(boxP);
			}
	        	
			//timing preferencess
			ListPreference prefDelay = (ListPreference)findPreference("delay");
			// Five delay labels; getChoices2 lists delay4 before delay3, and that order is what
			// the user sees.
			Vector<String> vec6 = getChoices2();
			CharSequence[] entries6 = new CharSequence[vec6.size()];
			CharSequence[] entryValues6 = new CharSequence[vec6.size()];
			int m=0;
			for(String s:vec6){
				entries6[m] = s;
				entryValues6[m++] = s;
			}
			prefDelay.setEntries(entries6);
			prefDelay.setEntryValues(entryValues6); 
            
        	
			ListPreference prefP = (ListPreference)findPreference("picturequality");
			// picturequality and pictureextra get their entries here without null checks, so both
			// must exist in whichever layout was loaded.
			Vector<String> vecp = getChoices2p();
			CharSequence[] entriesp = new CharSequence[vecp.size()];
			CharSequence[] entryValuesp = new CharSequence[vecp.size()];
			int pi=0;
			for(String s:vecp){
				entriesp[pi] = s;
				entryValuesp[pi++] = s;
			}
			prefP.setEntries(entriesp);
			prefP.setEntryValues(entryValuesp);    
			
			
			ListPreference prefPE = (ListPreference)findPreference("pictureextra");
			Vector<String> vecpe = getChoices2e();
			CharSequence[] entriespe = new CharSequence[vecpe.size()];
			CharSequence[] entryValuespe = new CharSequence[vecpe.size()];
			int pei=0;
			for(String s:vecpe){
				entriespe[pei] = s;
				entryValuespe[pei++] = s;
			}
			prefPE.setEntries(entriespe);
			prefPE.setEntryValues(entryValuespe);  
	}

	/**
	 * Goes through onBackPressed so that the same result code is set before the activity closes.
	 */
	public void hide(){
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Set before super, because super finishes the activity and the result must already be in
		// place then.
		setResult(22);
		super.onBackPressed();
	}
	
	/**
	 * Same as the two-argument form with no fallback properties.
	 */
	public Properties loadProps(String path) {return loadProps(path,null);}

	
	/**
	 * Returns null when the file is absent or an IOException occurs. When defaults are given, keys
	 * missing from the file fall back to them on lookup.
	 */
	public Properties loadProps(String path, Properties defaults) 
	{
		Properties props = null;
		try {
			File f = new File(path);
			if (f.exists()) {
				FileInputStream wis = new FileInputStream(f);
				if (defaults == null) { props = new Properties(); }
				else { props = new Properties(defaults); }
				props.load(wis);
				wis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}
	
	/**
	 * On tablets level3 comes first, so the index of each later level shifts by one; entries are
	 * matched by string value, not by position.
	 */
	private Vector<String> getChoices(){
		Vector<String> vec = new Vector<String>();
		if(tablet) vec.addElement(getString(R.string.level3));
		
		vec.addElement(getString(R.string.level0));
		vec.addElement(getString(R.string.level1));
        vec.addElement(getString(R.string.level2));
        return vec;
	}
	

	
	/**
	 * Fixed delay choices, with delay4 deliberately placed before delay3.
	 */
	private Vector<String> getChoices2(){
		Vector<String> vec = new Vector<String>();
		vec.addElement(getString(R.string.delay0));
		vec.addElement(getString(R.string.delay1));
        vec.addElement(getString(R.string.delay2));
        vec.addElement(getString(R.string.delay4));
        vec.addElement(getString(R.string.delay3));
        return vec;
	}
	
	/**
	 * Two picture-quality labels.
	 */
	private Vector<String> getChoices2p(){
		Vector<String> vec = new Vector<String>();
		vec.addElement(getString(R.string.picturequality1));
		vec.addElement(getString(R.string.picturequality2));
        return vec;
	}
	
	/**
	 * Three picture-extra labels.
	 */
	private Vector<String> getChoices2e(){
		Vector<String> vec = new Vector<String>();
		vec.addElement(getString(R.string.pictureextra1));
		vec.addElement(getString(R.string.pictureextra2));
		vec.addElement(getString(R.string.pictureextra3));
        return vec;
	}
	//dicountwindow
	private Vector<String> getChoices7(){
		// Four discount-window labels.
		Vector<String> vec = new Vector<String>();
		vec.addElement(getString(R.string.dicountwindow1));
		vec.addElement(getString(R.string.dicountwindow2));
		vec.addElement(getString(R.string.dicountwindow3));
        vec.addElement(getString(R.string.dicountwindow4));
        return vec;
	}
	
	//gallery window
		private Vector<String> getChoices61(){
			// Five gallery labels, gallery0 to gallery4.
			Vector<String> vec = new Vector<String>();
			vec.addElement(getString(R.string.gallery0));
			vec.addElement(getString(R.string.gallery1));
			vec.addElement(getString(R.string.gallery2));
			vec.addElement(getString(R.string.gallery3));
			vec.addElement(getString(R.string.gallery4));
	        return vec;
		}
	
	//swipeFilterNew
	private Vector<String> getChoices8(){
		// Three swipe-filter labels.
		Vector<String> vec = new Vector<String>();
		vec.addElement(getString(R.string.swipeFilter0));
		vec.addElement(getString(R.string.swipeFilter1));
		vec.addElement(getString(R.string.swipeFilter2));
        return vec;
	}
	
	//autoenter window
	private Vector<String> getChoices10(){
		Vector<String> vec = new Vector<String>();
		// The first entry is a string resource; onSharedPreferenceChanged treats this exact text
		// as the choice that triggers no warning. The others are literal durations.
		vec.addElement(getString(R.string.missing));
		vec.addElement("0.5 sec");
		vec.addElement("0.7 sec");
		vec.addElement("1.0 sec");
		vec.addElement("1.2 sec");
		vec.addElement("1.5 sec");
        return vec;
	}
	
	//quest_showNew time window
	private Vector<String> getChoices9(){
		// Three labels for quest_showNew.
		Vector<String> vec = new Vector<String>();
		vec.addElement(getString(R.string.quest_show1));
		vec.addElement(getString(R.string.quest_show2));
		vec.addElement(getString(R.string.quest_show3));
        return vec;
	}
		
	//Product window
	private Vector<String> getChoices5(){
		Vector<String> vec = new Vector<String>();
		// Thresholds from 10 to 200, plus "-1", all stored as strings.
		vec.addElement("10");
		vec.addElement("25");
		vec.addElement("50");
		vec.addElement("100");
		vec.addElement("200");
		vec.addElement("-1");
        return vec;
	}
	
	
	//sorting window
	private Vector<String> getChoices4(){
		Vector<String> vec = new Vector<String>();
		// Lowercased so the value can be matched in onSharedPreferenceChanged against the
		// lowercased bydefault text to tell whether a non-default sort was chosen.
		vec.addElement(getString(R.string.bydefault).toLowerCase());
		vec.addElement(getString(R.string.description).toLowerCase());
		vec.addElement(getString(R.string.prodcode).toLowerCase());
		vec.addElement(getString(R.string.ean).toLowerCase());
		vec.addElement(getString(R.string.grupp).toLowerCase()+" 1");
		if(groupSecond) vec.addElement(getString(R.string.grupp).toLowerCase()+" 2");
        vec.addElement(getString(R.string.price).toLowerCase());
        return vec;
	}
	
	//groupListProportion window
	private Vector<String> getChoices3(){
		Vector<String> vec = new Vector<String>();
		// Four lowercased proportion labels.
		vec.addElement(getString(R.string.grListProportion0).toLowerCase());
		vec.addElement(getString(R.string.grListProportion1).toLowerCase());
		vec.addElement(getString(R.string.grListProportion2).toLowerCase());
		vec.addElement(getString(R.string.grListProportion3).toLowerCase());
		
        return vec;
	}
	
    /**
     * Listens only while the screen is in the foreground, paired with the unregister in onPause.
     */
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }
    protected void onPause() 
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    
	/**
	 * Builds a non-cancelable dialog with the toast layout as its body. Yes calls System.exit(0),
	 * which ends the whole process, so nothing after it runs. No only closes the dialog.
	 */
	private void showQuestion() {
		
		LayoutInflater inflater = getLayoutInflater();
	    View layout = inflater.inflate(R.layout.custom_toast_layout,
	                                   (ViewGroup) findViewById(R.id.custom_toast_layout_id));
	    layout.setBackgroundColor(Color.BLACK);
	    ImageView image = (ImageView) layout.findViewById(R.id.imagetoast);
	    image.setImageResource(R.drawable.icon);
	    TextView text = (TextView) layout.findViewById(R.id.texttoast);
	    text.setText(getString(R.string.restarttosee));
	    text.setTextColor(Color.WHITE);
	    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
	      
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.question));
		
		builder.setView(layout)
			   .setCancelable(false)
		       .setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		        	System.exit(0);
		           }
		       })
		       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		       // The dialog must be shown before alertButtonsToShape, because
		       // AlertDialog.getButton returns null until the dialog has been shown.
		       AlertDialog alert = builder.create();
		      
		       alert.show();
		       alertButtonsToShape(alert, 22,0);
		
	}
	
	/**
	 * Sets button text size in dip and widths as a fraction of the display width. With three == 0,
	 * positive and negative are each a third, for example 360 px on a 1080 px display. With three
	 * == 1, all three buttons are a quarter (270 px), and the negative text size is left
	 * unchanged. Any other value resizes only the positive button. The button row is assumed to be
	 * a LinearLayout.
	 */
	public void alertButtonsToShape(AlertDialog dialog, int size, int three){
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setWidth(getWindowManager().getDefaultDisplay().getWidth()/3);
        if(three ==0) {
           dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
           dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setWidth(getWindowManager().getDefaultDisplay().getWidth()/3);
        }
        if(three == 1){
        	dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setWidth(getWindowManager().getDefaultDisplay().getWidth()/4);
        	dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setWidth(getWindowManager().getDefaultDisplay().getWidth()/4);
        	dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setWidth(getWindowManager().getDefaultDisplay().getWidth()/4);
        }
        
        LinearLayout parentLayout = (LinearLayout) dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
        parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	/**
	 * Takes a string resource id and resolves it now. The text is sent under key "0" with what =
	 * 111, and the handler turns it into a toast.
	 */
	public void setStatus(int message){
		Message message3 = new Message();
		message3.what = 111;
		Bundle b = new Bundle();
			b.putString("0", getString(message));
		
		message3.setData(b);
		myViewUpdateHandler.sendMessage(message3);
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread constructing the activity (the
	 * main thread), and handleMessage runs there. Any failure while building or showing the toast
	 * is printed, not rethrown.
	 */
	Handler myViewUpdateHandler = new Handler(){
    	 public void handleMessage(Message msg) {
    		 try {
    		 switch(msg.what){
    			case 111: // tablet toasts
	      				 
	    					// The cast expects the string that setStatus stores under "0"; other
	    					// message codes fall through with no action.
	    					Toast statusLabelTB = getTabletToast((String) msg.getData().get("0"));
	    					statusLabelTB.show();
	      				
    		    	break;
    		 
    		 }
    		 } catch (Exception er) {
    			 er.printStackTrace();
    		 }
    		 
    		super.handleMessage(msg);
    	 }
     };
     
	/**
	 * Inflates the same custom layout as showQuestion, with white text on black. Each "|" becomes
	 * a line break, so "a|b" shows as two lines. The toast is already shown before it is returned.
	 */
	private Toast getTabletToast(String toastString){
		LayoutInflater inflater = getLayoutInflater();
	    View layout = inflater.inflate(R.layout.custom_toast_layout,
	                                   (ViewGroup) findViewById(R.id.custom_toast_layout_id));
	    layout.setBackgroundColor(Color.BLACK);
	    ImageView image = (ImageView) layout.findViewById(R.id.imagetoast);
	    image.setImageResource(R.drawable.icon);
	    
	    String s = toastString;
	    
	    if(toastString.indexOf("|")!= -1) s = toastString.replace("|", "\n");
	    
	    TextView text = (TextView) layout.findViewById(R.id.texttoast);
	    text.setText(s);
	    text.setTextColor(Color.WHITE);
	    Toast statusLabelTB = new Toast(getApplicationContext());
		statusLabelTB.setDuration(Toast.LENGTH_LONG);
		statusLabelTB.setView(layout);
		statusLabelTB.show();
		
		return statusLabelTB;
	}
	
	
	/**
	 * Keys are tested one by one rather than with else-if, but only one can match. The dialog
	 * asking whether to close the app follows changes that only take full effect after a restart.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
        // Reads the new value from the store rather than from the ListPreference; both agree after
        // the change.
        if(key.equals("zooming")){
           Preference connectionPref = findPreference("zooming");
           connectionPref.setSummary(sharedPreferences.getString(key,""));
           showQuestion();
        }
        if(key.equals("delay")){
            findPreference("delay").setSummary(
        			((ListPreference) findPreference("delay")).getValue());
          }
        if(key.equals("dicountwindow")){
          findPreference("dicountwindow").setSummary(
        			((ListPreference) findPreference("dicountwindow")).getValue());
        }
        if(key.equals("quest_showNew")){
            findPreference("quest_showNew").setSummary(
          			((ListPreference) findPreference("quest_showNew")).getValue());
        }
        if(key.equals("autoenter")){
            findPreference("autoenter").setSummary(
          			"Timer "+((ListPreference) findPreference("autoenter")).getValue());
            
            // Warns only when a real timer was chosen, that is, anything other than the missing
            // text. The dialog is shown either way.
            if(!getString(R.string.missing).equals(((ListPreference) findPreference("autoenter")).getValue()))
            setStatus(R.string.amountenterwarning);
            showQuestion();
        }
        
        if(key.equals("sorting")){
            findPreference("sorting").setSummary(
          			((ListPreference) findPreference("sorting")).getValue());
            // Both sides are lowercase, so choosing the default sort back raises neither the
            // dialog nor the slower-loading status.
            if(!((ListPreference) findPreference("sorting")).getValue().
            		equals(getString(R.string.bydefault).toLowerCase())) {
            	showQuestion();
            	setStatus(R.string.loadinglonger);
            }
        }
        if(key.equals("gallerym")) {
        	findPreference("gallerym").setSummary(
          			((ListPreference) findPreference("gallerym")).getValue());
        	showQuestion();
        }
        
        // Checkbox and layout keys that need only the dialog and have no summary to refresh.
        if(key.equals("nightMode")) {showQuestion();}
        if(key.equals("showSmallIcon")) {showQuestion();}
        if(key.equals("listWithImage")) {showQuestion();}
        if(key.equals("priceVat")) {showQuestion();}
        if(key.equals("priceNot")) {showQuestion();}
        if(key.equals("removeSecLine")) {showQuestion();}
        if(key.equals("loadAllProds")) {showQuestion();}
        if(key.equals("topProdPrior")) {showQuestion();}
        if(key.equals("swipeFilterNew")) {showQuestion();}
        if(key.equals("grListProportion")) {showQuestion();}
        if(key.equals("addGR2Line")) {showQuestion();}
        if(key.equals("addGR1Line")) {showQuestion();}
        if(key.equals("addGRname")) {showQuestion();}
        if(key.equals("padposition")) {showQuestion();}
        if(key.equals("padlayout")) {showQuestion();}
        if(key.equals("leaveType")) {showQuestion();}
        
        // Uses the same summary format as in onCreate; the two must stay in step so the text does
        // not change after an edit.
        if(key.equals("picturequality")){
          findPreference("picturequality").setSummary(
        		  getString(R.string.picturequality_sum)+" - ("+
      			((ListPreference) findPreference("picturequality")).getValue().toUpperCase()+")");
        }
        if(key.equals("pictureextra")){
          findPreference("pictureextra").setSummary(
        		  getString(R.string.pictureextra_sum)+" - ("+
        			((ListPreference) findPreference("pictureextra")).getValue().toUpperCase()+")");
        }
    }

}
