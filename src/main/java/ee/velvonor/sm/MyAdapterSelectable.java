/*
 * Draws product rows for a list: this ArrayAdapter of StateListItem inflates a row layout chosen
 * by size and device flags, lets the base adapter bind the text, then sets the row background, the
 * text color and spans from markers in each item's title, its stock amount and its status flags.
 * Display options come from the constructor (shared preferences, properties, screen density) and
 * from public fields and setters, which the caller must set before rows are drawn. add and remove
 * keep the adapter's contents, the items master list and an id-to-position map in step.
 * setSelectable and setSelectableId move one selection flag and refresh the list.
 * ProductListFilter searches items and refills the adapter with the matches, so items keeps the
 * full list while the adapter shows the filtered one.
 */
package ee.velvonor.sm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

public class MyAdapterSelectable extends ArrayAdapter<StateListItem> implements Filterable{
	/**
	 * Adapter position of the selected row, or -1 before any selection; remove and the filter do
	 * not update it.
	 */
	int mCurrSelected = -1;
	/**
	 * Maps an item id to the adapter count at the moment add was called, which is the position the
	 * item takes. setSelectableId checks each entry against getItemId before using it, because
	 * remove and filtering shift positions.
	 */
	private HashMap mIdToPosition;
	/**
	 * Every item added through the multi-argument add, in order. The filter searches this list,
	 * and publishResults adds matches through the base single-item add, so refilling the adapter
	 * leaves this list and the id map unchanged.
	 */
	public ArrayList<StateListItem> items;
	/**
	 * When true, the |b, |B, |l, |L, |R, |r, |G and |g markers near the end of getView set the
	 * text color.
	 */
	public boolean movex = false;
	/**
	 * Read from "showSecondLight"; when true, every line after the first is drawn smaller and in a
	 * muted color by a pre-draw listener.
	 */
	private boolean shadeSecond=false;
	/**
	 * False when the "info.nobaseprice" setting is on; gates the colored boldable2 span for items
	 * whose priceListPriceGreen flag is set.
	 */
	private boolean showGreenPrice = true;
	/**
	 * When true, the shade listener colors and bolds the item's EAN again after each wrapped
	 * line's tint.
	 */
	public boolean eanFour=false;
	/**
	 * For "%l:" rows, keeps a plain black or white text color instead of the highlighted
	 * background.
	 */
	public boolean pikkmust=false;
	/**
	 * The whole "%l:" branch runs only while this is true.
	 */
	public boolean showlongcolors=true;
	public boolean pikkgreen=false;
	/**
	 * With size 0, selects list6 and post6 instead of list and post.
	 */
	private boolean kolmRida=false;
	/**
	 * getView sets this to false each time it inflates a new row; elsewhere it is only read
	 * through the getter.
	 */
	private boolean changeView=false;
	/**
	 * Selects the tablet row layouts and a left padding of 100 instead of 50.
	 */
	private boolean isTablet=false;
	private boolean isNote=false;
	/**
	 * Replaces most marker colors with black, white or light gray text and background.
	 */
	private boolean blackAndWhite=false;
	public boolean prodmemo=false;
	/**
	 * When true, the new-product status no longer recolors and bolds the whole text.
	 */
	public boolean newstatusIcon = false;
	/**
	 * Most recent list published by the filter.
	 */
	private ArrayList<StateListItem> filtered=null;

	/**
	 * Custom colors, used only where defaultColors is false and blackAndWhite is false. They start
	 * at 0, which as an ARGB color int is fully transparent.
	 */
	public int colNoStock=0;
	public int colSold=0;
	public int colFewStock=0;
	public int colOverStock=0;
	public int colAction=0;
	public int colTopProd=0;

	
	/**
	 * Chooses between the built-in colors and the col* fields above.
	 */
	private boolean defaultColors=true;
	/**
	 * Row size index; getView checks the values 0 to 3 when it inflates a new row.
	 */
	private int size=0;
	/**
	 * Supplies sharedPrefs, mjProps, the window manager and isCallCenterMode.
	 */
	private SalesModule context;
	/**
	 * Id of the TextView that getView styles. It is overwritten each time a new row is inflated,
	 * so recycled rows use the id of the latest inflation.
	 */
	private int resource=0;
	private boolean codeBold=true;
	private boolean nameBold=true;
	/**
	 * Read from "topProdPrior"; widens which title markers count as top products and stops the
	 * must, new and out statuses from recoloring top rows.
	 */
	private boolean topPrior=true;
	/**
	 * Read from "nightMode"; when true, rows that are not selected get a black background and most
	 * plain text turns white.
	 */
	private boolean listBlack=true;
	private boolean remProdCode=false;
	private boolean remProdPrice=false;
	private boolean remPalletInfo=true;
	private boolean remSold=true;
	private boolean showPriceBold=false;
	private boolean remStockAmount=false;
	/**
	 * An amount from 1 up to this value counts as low stock; -1 turns the low-stock color off.
	 */
	private int lowStockLevel=10;
	/**
	 * Display width in pixels, read once in the constructor; trimToLength measures text against
	 * 95% of it.
	 */
	private float width;
	/**
	 * Icon bitmaps are decoded once in the constructor, and getView wraps them in a new ImageSpan
	 * each time a matching marker character is found.
	 */
	private Bitmap smiley=null;
	private Bitmap docsmiley=null;
	private Bitmap infosmiley=null;
	private Bitmap recsmiley=null;
	private Bitmap highersmiley=null;
	private Bitmap lowersmiley=null;
	private Bitmap possmiley=null;
	private Bitmap dispsmiley=null;
	private Bitmap topsmiley=null;
	private Bitmap chrissmiley=null;
	private Bitmap extsmiley=null;
	private Bitmap newsmiley=null;
	/**
	 * Cleared by the "topstatus.icon" property or preference. While true, top rows get the
	 * top-product text color; while false, the "§" marker shows topsmiley instead.
	 */
	private boolean useblue=true;
	/**
	 * Set by the "layer.soldcolor" property; splits the color of "||" and "<" rows by layer
	 * against kogus.
	 */
	private boolean uselayer=false;
	/**
	 * Holds the latest pre-draw listener registered for each TextView. A recycled view can get a
	 * new listener before the old one has run: the listener checks this map so only the newest one
	 * shades, and getView removes the entry before restyling so an earlier listener does nothing.
	 * Weak keys let views that are no longer used be collected.
	 */
	private final WeakHashMap<TextView, ViewTreeObserver.OnPreDrawListener> shadeListeners = new WeakHashMap<TextView, ViewTreeObserver.OnPreDrawListener>();

    public boolean isKolmRida() {
		return kolmRida;
	}

	public void setKolmRida(boolean kolmRida) {
		this.kolmRida = kolmRida;
	}

	public boolean isNote() {
		return isNote;
	}

	public void setNote(boolean isNote) {
		this.isNote = isNote;
	}

	public boolean isBlackAndWhite() {
		return blackAndWhite;
	}

	public void setBlackAndWhite(boolean blackAndWhite) {
		this.blackAndWhite = blackAndWhite;
	}

	public boolean isDefaultColors() {
		return defaultColors;
	}

	public void setDefaultColors(boolean defautlColors) {
		this.defaultColors = defautlColors;
	}

	public boolean isTablet() {
		return isTablet;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	public boolean isChangeView() {
		return changeView;
	}

	public void setChangeView(boolean changeView) {
		this.changeView = changeView;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isShadeSecond() {
		return shadeSecond;
	}

	public void setShadeSecond(boolean shadeSecond) {
		this.shadeSecond = shadeSecond;
	}

	public boolean isCodeBold() {
		return codeBold;
	}

	public void setCodeBold(boolean codeBold) {
		this.codeBold = codeBold;
	}

	public boolean isTopPrior() {
		return topPrior;
	}

	public void setTopPrior(boolean topPrior) {
		this.topPrior = topPrior;
	}

	public boolean isRemStockAmount() {
		return remStockAmount;
	}

	public void setRemStockAmount(boolean remStockAmount) {
		this.remStockAmount = remStockAmount;
	}

	public boolean isRemProdCode() {
		return remProdCode;
	}

	public void setRemProdCode(boolean remProdCode) {
		this.remProdCode = remProdCode;
	}

	public boolean isRemPalletInfo() {
		return remPalletInfo;
	}

	public void setRemPalletInfo(boolean remPalletInfo) {
		this.remPalletInfo = remPalletInfo;
	}

	public boolean isShowPriceBold() {
		return showPriceBold;
	}

	public void setShowPriceBold(boolean showPriceBold) {
		this.showPriceBold = showPriceBold;
	}
	
	public int getLowStockLevel() {
		return lowStockLevel;
	}

	public void setLowStockLevel(int lowStockLevel) {
		this.lowStockLevel = lowStockLevel;
	}

	
	/**
	 * Creates the id map and the master list; the constructor calls it before any add can run.
	 */
	private void init(){

		mIdToPosition = new HashMap();
		items=new ArrayList<StateListItem>();
	}


	/**
	 * Reads the display width, the preferences and the properties once. Later changes reach this
	 * adapter only through its setters or public fields, or through a new instance.
	 */
	public MyAdapterSelectable(SalesModule context, int textViewResourceId) {
		super(context, textViewResourceId);

		resource=textViewResourceId;
		this.context=context;
		Display display = context.getWindowManager().getDefaultDisplay();
		width = display.getWidth();

		// Preference defaults are all false, so a missing key leaves that styling off.
		shadeSecond = context.sharedPrefs.getBoolean("showSecondLight",false);
		codeBold = context.sharedPrefs.getBoolean("showCodeBold",false);
		nameBold = context.sharedPrefs.getBoolean("showNameBold",false);
		
		topPrior = context.sharedPrefs.getBoolean("topProdPrior",false);

		listBlack = context.sharedPrefs.getBoolean("nightMode",false);

		// showGreenPrice is the negation of Utils.getSettingStatus for "info.nobaseprice".
		showGreenPrice = ! Utils.getSettingStatus( "info.nobaseprice", context);


		init();  
		
		// On screens with a density above 2 the camera, PDF and info icons use their alternate
		// drawables; the other icons have one drawable each.
		int camid=R.drawable.ic_buttom_camera4;
		if (context.getResources().getDisplayMetrics().density > 2 )
			camid=R.drawable.ic_buttom_camera2;
		int docid=R.drawable.ic_doc_pdf3;
		if (context.getResources().getDisplayMetrics().density > 2 )
			docid=R.drawable.ic_doc_pdf;
		
		int infoid=R.drawable.ic_info_blue_small;
		if (context.getResources().getDisplayMetrics().density > 2 )
			infoid=R.drawable.ic_info_blue;
		int topid=R.drawable.ic_star_blue;
		int extid=R.drawable.ic_heart_mag;
		int chrisid=R.drawable.ic_santa_hat;
		topsmiley =  BitmapFactory.decodeResource(context.getResources(), topid);
		extsmiley =  BitmapFactory.decodeResource(context.getResources(), extid);
		chrissmiley =  BitmapFactory.decodeResource(context.getResources(), chrisid);
		possmiley =  BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pos_material );
		dispsmiley =  BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_display );
		recsmiley =  BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_star_red);
		newsmiley =  BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_star_green);
		highersmiley =  BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_trending_up);
		lowersmiley =  BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_trending_down);

		
		infosmiley =  BitmapFactory.decodeResource(context.getResources(), infoid);
        smiley =  BitmapFactory.decodeResource(context.getResources(), camid);
        docsmiley =  BitmapFactory.decodeResource(context.getResources(), docid);
        
        
        // The mjProps property set to "true" or the preference set to true turns useblue off. Any
        // exception while reading them leaves the default.
        try {
        	if ("true".equals(context.mjProps.getProperty("topstatus.icon")) || context.sharedPrefs.getBoolean("topstatus.icon",false))
        		useblue=false;
       	} catch (Exception ee){}
        
        // Only an mjProps value of exactly "true" turns the layer coloring on; an exception keeps
        // it off.
        try {
        	if ("true".equals(context.mjProps.getProperty("layer.soldcolor")) )
        		uselayer=true;
       	} catch (Exception ee){}

	}


	/**
	 * Works in phases: inflate a layout for a new row, let ArrayAdapter bind the text, set the
	 * selection background, then run a long series of marker checks on itemTitle. Each check may
	 * overwrite the row background and the text color, so later checks win. Spans collect in one
	 * SpannableString and are applied by one setText at the end. Positions found in itemTitle are
	 * used as offsets into the bound text, so the two must line up; a span that falls outside the
	 * text throws and its catch drops it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// Only a new row is inflated. A recycled convertView keeps the layout it was made with,
		// even if size or isTablet changed since then.
		if(convertView==null){
			changeView=false;
    		  // Size 0 uses list6 when kolmRida is set and list otherwise; sizes 1 and 2 choose by
    		  // isTablet.
    		  if (size==0){
    			  if (isKolmRida()){
    		  			convertView=inflater.inflate(R.layout.list6, parent, false);
    		  			resource=R.id.post6;
    		  		}
    			  else {
    		  			convertView=inflater.inflate(R.layout.list, parent, false);
    		  			resource=R.id.post;
    		  		}
    			  
    		  }
          
    		  if (size==1) {
    			  if (isTablet){
    	    			convertView=inflater.inflate(R.layout.list3, parent, false);
    	    			resource=R.id.post3;
    	    		} else {
    	    			convertView=inflater.inflate(R.layout.list1, parent, false);
        				resource=R.id.post1;

    	    		}
    			  
    		  }
    		  if (size==2) {
    			  if (isTablet){
    	    			convertView=inflater.inflate(R.layout.list4, parent, false);
    	    			resource=R.id.post4;
    	    		} else {
    	    			convertView=inflater.inflate(R.layout.list2, parent, false);
        				resource=R.id.post2;

    	    		}
    			  
    		  }
    		  // Size 3 has a layout only on tablets.
    		  if (size==3) {
    			  if (isTablet){
    	    			convertView=inflater.inflate(R.layout.list5, parent, false);
    	    			resource=R.id.post5;
    	    		}
    			  
    		  }
 	    		  
		}

		// Both the row and the bound view are hidden from accessibility services.
		convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		View currView=null;
		// This local copy lets the fallback below switch to post1 for this row without changing
		// the field that later rows use.
		int rowResource = resource;
		// If the base adapter cannot bind this row, a list1 row is inflated and bound instead.
		try {
			currView = super.getView(position, convertView, parent);
			currView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}catch (Exception ee){
			convertView=inflater.inflate(R.layout.list1, parent, false);

			rowResource=R.id.post1;

			currView = super.getView(position, convertView, parent);
			currView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		}
		
		// The selected row gets light gray; other rows follow listBlack. The marker checks below
		// can still overwrite this background.
		StateListItem currItem = this.getItem(position);
		if(currItem.isItemSelected){
			currView.setBackgroundColor(Color.LTGRAY);
		}else {
			if (listBlack)
				currView.setBackgroundColor(Color.BLACK); 
			else currView.setBackgroundColor(Color.WHITE);
		}
		
		// When the row has no view with this id, nothing is styled and the row keeps only its
		// background.
		TextView tv=(TextView)currView.findViewById(rowResource);
		
		if (tv!=null){
			tv.setWidth(parent.getWidth()-30);
			// A tiled pattern left from an earlier bind of a recycled view is cleared. Color
			// backgrounds are set on currView, so the checks below overwrite them.
			if (tv.getBackground() instanceof BitmapDrawable)
				tv.setBackgroundDrawable(null);
			// Drops any pending shade listener for this view so it cannot restyle the new text.
			shadeListeners.remove(tv);
			boolean roheline=false;
			String itemise = currItem.itemTitle;
			// Titles starting with "||" or "<" set roheline. That flag later skips the large icon
			// and marker block, the "|v " color and all movex colors.
			if (itemise!=null  && (itemise.indexOf("||")==0 || itemise.indexOf("<")==0)){
				if(blackAndWhite)
					currView.setBackgroundColor(Color.LTGRAY);
				else if (isDefaultColors()){
					// With uselayer, a layer above 0 that differs from kogus picks the other
					// color: layer 6 with kogus 12 does, layer 6 with kogus 6 does not.
					if (uselayer==false)
						currView.setBackgroundColor(Color.parseColor("#BCD864"));
					else if (currItem.layer>0 && currItem.kogus != currItem.layer)
						currView.setBackgroundColor(Color.parseColor("#FCA503")); // ORANZ LAYER, NOT WHOLE QUANTITY
					else currView.setBackgroundColor(Color.parseColor("#BCD864"));
				}else currView.setBackgroundColor(colSold);
				if (listBlack)
					tv.setTextColor(Color.BLACK); 
				roheline=true;
			}  
			
			if (listBlack && roheline==false)
				tv.setTextColor(Color.WHITE); 
			
			// Stock ladder: 0 means no stock, below -1 means over stock, 1 up to lowStockLevel
			// means low stock, and everything else (including -1) gets plain black or white. With
			// lowStockLevel 10, an amount of 10 is low and 11 is plain.
			boolean zeroStock = false;
			if (currItem.amount==0){
				if (blackAndWhite){
					if (listBlack)
						tv.setTextColor(Color.WHITE); 
					else tv.setTextColor(Color.BLACK); 
				} else if (isDefaultColors()){
					// The zero-stock color depends on roheline, so it stays readable on the
					// colored background of "||" and "<" rows.
					if (roheline)
						tv.setTextColor(Color.parseColor("#8B1919")); 	
					else tv.setTextColor(Color.parseColor("#FFA1A1"));
				}else tv.setTextColor(colNoStock);
				zeroStock = true;
			}else if (currItem.amount<-1){
				if (blackAndWhite){
					if (listBlack)
						tv.setTextColor(Color.WHITE); 
					else tv.setTextColor(Color.BLACK); 
				} else if (isDefaultColors()){
					tv.setTextColor(Color.MAGENTA);	
				}else tv.setTextColor(colOverStock);
			}else if (currItem.amount>0 && currItem.amount<=lowStockLevel && lowStockLevel != -1){
				if (blackAndWhite){
					if (listBlack)
						tv.setTextColor(Color.WHITE); 
					else tv.setTextColor(Color.BLACK);
				} else if (isDefaultColors()){
					// With built-in colors and listBlack, low stock keeps the white set above.
					if (! listBlack)
						tv.setTextColor(Color.parseColor("#730000"));	
				} else tv.setTextColor(colFewStock);
			}else {
				if (listBlack && roheline==false)
					tv.setTextColor(Color.WHITE); 
				else tv.setTextColor(Color.BLACK); 
			}

			// "x " at the start, "% x" or "' x " marks a row with a dark gray background and
			// yellow text.
			if (itemise.contains("x")){
				if (itemise.startsWith( "x ")   || itemise.indexOf("% x")!=-1 || itemise.indexOf("' x ")!=-1){
					currView.setBackgroundColor(Color.DKGRAY);
					tv.setTextColor(Color.YELLOW);	
				}
			}

			if (itemise.startsWith("z ")){
				currView.setBackgroundColor(Color.parseColor("#FF7373"));
				tv.setTextColor(Color.BLACK);	
			}

			// Set by "o+ " or "o- ". It later gives "(+)", "(-)" and "(!)" rows a background and
			// colors the "%...%" range green.
			boolean makeActionsGreen = false;
			if (itemise.startsWith("o")){
				if (itemise.startsWith( "o+ ")   ){
					if (! blackAndWhite)
						currView.setBackgroundColor(Color.parseColor("#B5EAAA")); 
					else currView.setBackgroundColor(Color.LTGRAY);
					makeActionsGreen=true;
					
				}
				else if (itemise.startsWith( "o- ")   ){
					if (! blackAndWhite)
						currView.setBackgroundColor(Color.parseColor("#FFE3DF"));
					else currView.setBackgroundColor(Color.LTGRAY);
					makeActionsGreen=true;
				}
			}

			if (itemise.startsWith( "pr+")){
				if (! blackAndWhite)
					currView.setBackgroundColor(Color.parseColor("#B1FAC5"));  
				else currView.setBackgroundColor(Color.LTGRAY);
			}
			
			// Copy of the text bound by the base adapter; every span below is added here and shown
			// by the final setText.
			SpannableString text = new SpannableString(tv.getText());

			boolean isTop = false;
			// A "%%" title uses a fixed text color, or blue when prodStatusDiscBlue is set and
			// stock is not zero. The two "%%" characters become bold, 1.2 times larger and
			// colored: for "ab%%c", pos is 2 and the spans cover [2,4).
			if (itemise.contains("%%")){
				tv.setTextColor(Color.parseColor("#00796B")); 
				if (prodStatusDiscBlue && ! zeroStock)
					tv.setTextColor(Color.BLUE); 
				try{
					int pos = itemise.indexOf("%%");
					if (pos>-1){
						text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, pos+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setSpan(new RelativeSizeSpan(1.2f), pos, pos+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setSpan(new ForegroundColorSpan(Color.parseColor("#CD001A")), pos, pos+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception ee){}
				
			} else if (itemise.contains("%")){
				// Prefixes "%", "t%", "*t%", "*%%" or "' t%" anywhere get the action text color.
				if (  itemise.startsWith("%") || itemise.startsWith("t%")  || itemise.startsWith("*t%") || itemise.indexOf("' t%")!=-1 || itemise.startsWith("*%%")) {
					if (blackAndWhite){
						if (listBlack)
							tv.setTextColor(Color.WHITE); 
						else tv.setTextColor(Color.BLACK); 
					} else if (isDefaultColors())
						tv.setTextColor(Color.parseColor("#017C00")); 
					else tv.setTextColor(colAction);

					// A "*" in the first 15 characters marks a starred row, unless "7*", "5*" or
					// "3*" appears anywhere in the title. Starred rows get a light gray background
					// and dark text; zero stock keeps its own color.
					if (itemise.indexOf( "*")!=-1 && itemise.indexOf( "*")<15 && itemise.indexOf( "7*")==-1 && itemise.indexOf( "5*")==-1 && itemise.indexOf( "3*")==-1){
						currView.setBackgroundColor(Color.parseColor("#EBEBEB"));
						if (zeroStock)
							tv.setTextColor(Color.parseColor("#8B1919")); 	
						else if (listBlack) tv.setTextColor(Color.BLACK);
						
					}

				}
				// "%:" forms add a yellow background on top of the action color.
				if (itemise.startsWith("%:")  || itemise.startsWith("t%:")  || itemise.startsWith("*t%:")){
					currView.setBackgroundColor(Color.parseColor("#FFFFA7"));
					if (blackAndWhite){
						if (listBlack)
							tv.setTextColor(Color.WHITE); 
						else tv.setTextColor(Color.BLACK); 
					} else if (isDefaultColors())
						tv.setTextColor(Color.parseColor("#017C00")); 
					else tv.setTextColor(colAction);
				}
				// "%l:" forms need showlongcolors. pikkmust keeps plain text, otherwise the row
				// gets the "%:" styling.
				if ((itemise.startsWith("%l:") || itemise.startsWith("ActC %l:")|| itemise.startsWith("t%l:") || itemise.startsWith("*t%l:")) && showlongcolors) {

					if (pikkmust){
						if (listBlack)
							tv.setTextColor(Color.WHITE); 
						else tv.setTextColor(Color.BLACK); 
					} else {			
						currView.setBackgroundColor(Color.parseColor("#FFFFA7"));
						if (blackAndWhite){
							if (listBlack)
								tv.setTextColor(Color.WHITE); 
							else tv.setTextColor(Color.BLACK); 
						} else if (isDefaultColors()){
							tv.setTextColor(Color.parseColor("#017C00"));
							Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_diff_prod);
							BitmapDrawable tile = new BitmapDrawable(bmp);
		        			tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
						} else tv.setTextColor(colAction);
					}



				}
			}

			
			// Boxed flag, checked for null before it is unboxed; a true value gives the promo
			// background.
			if (currItem.ststusApplyPromoprod!=null && currItem.ststusApplyPromoprod==true){
				currView.setBackgroundColor(Color.parseColor("#E4CEEA")); 
			}
			
			// && binds tighter than ||, so useblue gates all of these. Top markers are a "t " or
			// "*t " prefix, "' t " anywhere, or "|t" anywhere; with topPrior also "% t" within 15
			// characters, "% Bt", "% At", "% *t", "Act t", " *t" or a "Bt " prefix.
			if (  useblue && 
					(itemise.contains("t") && ( itemise.startsWith("t ")   || itemise.startsWith("*t ")  || itemise.indexOf("' t ")!=-1 ) ||
						itemise.indexOf("|t")!=-1 ||
							(isTopPrior() &&
								( itemise.indexOf("|t")!=-1 ||
									(itemise.indexOf("% t")!=-1 && itemise.indexOf("% t")<15) || itemise.indexOf("% Bt")!=-1 || 
									itemise.indexOf("% At")!=-1 || itemise.indexOf("% *t")!=-1 || itemise.indexOf("Act t")!=-1 || 
									itemise.indexOf(" *t")!=-1 || itemise.startsWith("Bt ") 
								)
							 )
					)
				)	{
				
				// isTop lets top rows skip the must, new and out status colors below when topPrior
				// is on.
				isTop=true;
				if (currItem.amount==0){
					if (blackAndWhite){
						if (listBlack)
							tv.setTextColor(Color.WHITE); 
						else tv.setTextColor(Color.BLACK); 
					} else if (isDefaultColors())
						tv.setTextColor(Color.parseColor("#FFA1A1")); 
					else tv.setTextColor(colNoStock);
				}else {
					// With topPrior, top rows keep their top color even in black-and-white mode.
					if (blackAndWhite && !topPrior){
						if (listBlack)
							tv.setTextColor(Color.WHITE); 
						else tv.setTextColor(Color.BLACK); 
					} else if (isDefaultColors())
						tv.setTextColor(Color.BLUE);
					else tv.setTextColor(colTopProd);
				}
			}

			// Applied again after the top block so "x " and "% x" rows keep dark gray and yellow
			// even when they are marked top; the "' x " form is not applied again.
			if (itemise.startsWith( "x ")   || itemise.indexOf("% x")!=-1){
				currView.setBackgroundColor(Color.DKGRAY);
				tv.setTextColor(Color.YELLOW);	
			}

			// "sv- " and "sv+ " rows get a gray background with two different text colors.
			if (itemise.startsWith("sv")){
				if (itemise.startsWith("sv- ") ){
					currView.setBackgroundColor(Color.GRAY);
					tv.setTextColor(Color.parseColor("#FFBFBA"));	
				}else if (itemise.startsWith("sv+ ")  ){
					currView.setBackgroundColor(Color.GRAY);
					tv.setTextColor(Color.GREEN);			
				}
			}

			// Length of the bound text; spans never change it.
			int txlen = text.length();


			// A title that starts with "*", "Act *", "(+)*" or "(+)|t*" gets a gray background,
			// with the same 7*, 5* and 3* exclusions as above.
			if (itemise.indexOf( "*")>-1  && (itemise.indexOf( "*")==0 || itemise.indexOf( "Act *")==0 || itemise.indexOf( "(+)*")==0 || itemise.indexOf( "(+)|t*")==0)&& itemise.indexOf( "7*")==-1 && itemise.indexOf( "5*")==-1 && itemise.indexOf( "3*")==-1){
				if (zeroStock)
					tv.setTextColor(Color.parseColor("#8B1919")); 	
				else if (listBlack) tv.setTextColor(Color.BLACK);
				currView.setBackgroundColor(Color.parseColor("#BFBFBF"));

			}

			// "EXP " at the start or after "*" or a space gives the row its own background.
			if (itemise.startsWith("EXP ") || itemise.indexOf("*EXP ")!=-1 || itemise.indexOf(" EXP ")!=-1){  
				currView.setBackgroundColor(Color.parseColor("#CAF8FC" ));  
    		}
			// This block skips roheline rows. It holds the space-prefixed icon markers, the status
			// colors and the pipe markers.
			if (roheline == false){
			if (itemise.startsWith("!!BB")){
				currView.setBackgroundColor(Color.parseColor("#D10A0A"));
				tv.setTextColor(Color.YELLOW);
			}
			

				// The check needs a space before the marker, but the icon replaces the first
				// occurrence of the marker character itself.
				if (itemise.indexOf(" ¤")!=-1){
					int ind = itemise.indexOf("¤");
					if (ind>-1) {
						try{
						text.setSpan(new ImageSpan( recsmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}catch (Exception ee){}
					}
				}
				
				if (itemise.indexOf(" º")!=-1){
					int ind = itemise.indexOf("º");
					if (ind>-1) {
						try{
						text.setSpan(new ImageSpan(newsmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}catch (Exception ee){}
					}
				}
				// "π" and "δ" need no space before them.
				if (itemise.indexOf("π")!=-1){
					int ind = itemise.indexOf("π");
					if (ind>-1) {
						try{
						text.setSpan(new ImageSpan(possmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}catch (Exception ee){}
					}
				}
				if (itemise.indexOf("δ")!=-1){
					int ind = itemise.indexOf("δ");
					if (ind>-1) {
						try{
						text.setSpan(new ImageSpan(dispsmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}catch (Exception ee){}
					}
				}
				
				
				if (itemise.indexOf(" ¾")!=-1){
					int ind = itemise.indexOf("¾");
					if (ind>-1){
						try{
						text.setSpan(new ImageSpan(lowersmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}catch (Exception ee){}
					}
				}
				if (itemise.indexOf(" ¼")!=-1){
					int ind = itemise.indexOf("¼");
					if (ind>-1){
						try{
						text.setSpan(new ImageSpan(highersmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}catch (Exception ee){}
					}
				}
				// isColor rows get their own background, with black text under listBlack.
				if (currItem.isColor){
					if (listBlack) tv.setTextColor(Color.BLACK);
					currView.setBackgroundColor(Color.parseColor("#EAD699"));
				}
				// Must, new and out statuses each set the whole text bold and a color, so out wins
				// over new and new over must. None apply to a top row while topPrior is on.
				if (currItem.getMustDist() && ( isTop==false||  isTopPrior()==false) ){
					tv.setTextColor(Color.parseColor("#DE1F1F")); 
					if (txlen>-1) try{
						text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, txlen , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}

				}

				if (currItem. getStstusNewprod()&& (  isTop==false||  isTopPrior()==false) && newstatusIcon == false){
					tv.setTextColor(Color.parseColor("#DE883E")); 
					if (txlen>-1) try{
						text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, txlen , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}
				}

				if (currItem.ststusOutprod && (  isTop==false||  isTopPrior()==false) ){  
					tv.setTextColor(Color.parseColor("#9e0e03")); 
					if (txlen>-1) try{
						text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, txlen , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}
				}
				
				// "|!" at the start or within the first 10 characters draws a tiled pattern behind
				// the text. The first two characters are made transparent, which hides the marker
				// when the title starts with it.
				if (itemise.startsWith("|!") || (itemise.indexOf("|!")!=-1 && itemise.indexOf("|!")<10) ){
					tv.setTextColor(Color.parseColor("#FFC000")); 
					Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_new_prod);
					BitmapDrawable tile = new BitmapDrawable(bmp);
        			tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

        			tv.setBackgroundDrawable(tile);

					try{
						text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}
				}
				// "|½" rows use a background color; the first two characters are made transparent.
				if (itemise.startsWith("|½") || (itemise.indexOf("|½")!=-1 && itemise.indexOf("|½")<10) ){
					currView.setBackgroundColor(Color.parseColor("#e5ffbc")); 
					try{
						text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}

				}

				// "|ȸ" rows get white text and their own background; the first two characters are
				// made transparent.
				if (itemise.startsWith("|ȸ") || (itemise.indexOf("|ȸ")!=-1 && itemise.indexOf("|ȸ")<10) ){
					currView.setBackgroundColor(Color.parseColor("#c96500")); 
					tv.setTextColor(Color.WHITE);
					try{
						text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}
				}

				// "|t" within the first 15 characters sets the text color. Only the marker itself,
				// at its first index, is made transparent.
				if (itemise.startsWith("|t") || (itemise.indexOf("|t")!=-1 && itemise.indexOf("|t")<15) ){  
						tv.setTextColor(Color.parseColor("#1851D6")); 
						Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_must_prod);
						BitmapDrawable tile = new BitmapDrawable(bmp);
		        		tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		
						if (itemise.indexOf( "*")!=-1 && itemise.indexOf( "*")<15 && itemise.indexOf( "7*")==-1 && itemise.indexOf( "5*")==-1 && itemise.indexOf( "3*")==-1){
							currView.setBackgroundColor(Color.parseColor("#BFBFBF"));
							if (zeroStock)
								tv.setTextColor(Color.parseColor("#8B1919")); 	
						}
		
		
						int marker = itemise.indexOf("|t");
						if (marker>-1){
							try{
								text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}catch (Exception ee){}
						}
				}
				// "|a" at the start or after "% " tiles a pattern behind the text. A starred row
				// also gets the gray row background, and the "|a" marker is made transparent.
				if (itemise.startsWith("|a")|| itemise.indexOf("% |a")!=-1 ){  
					Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_kihnu);
					BitmapDrawable tile = new BitmapDrawable(bmp);
        			tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

        			tv.setBackgroundDrawable(tile);
       			
					if (itemise.indexOf( "*")!=-1 && itemise.indexOf( "*")<15 && itemise.indexOf( "7*")==-1 && itemise.indexOf( "5*")==-1 && itemise.indexOf( "3*")==-1){
						currView.setBackgroundColor(Color.parseColor("#BFBFBF"));
						if (zeroStock)
							tv.setTextColor(Color.parseColor("#8B1919")); 	
					}
					
					try{
						int st = itemise.indexOf("|a");
						text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), st, st+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}
				}
				// "|_ " gives its own background, which a starred row overrides with gray; the two
				// characters "|_" are made transparent.
				int pos =  itemise.indexOf( "|_ ");
				if (pos!=-1){
					currView.setBackgroundColor(Color.parseColor("#f5f0b7"));
					if (itemise.indexOf( "*")!=-1 && itemise.indexOf( "*")<15 && itemise.indexOf( "7*")==-1 && itemise.indexOf( "5*")==-1 && itemise.indexOf( "3*")==-1){
						currView.setBackgroundColor(Color.parseColor("#BFBFBF"));
						if (zeroStock)
							tv.setTextColor(Color.parseColor("#8B1919")); 	
					}
					try{
						text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), pos, pos+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}
				}
				
				
				pos =  itemise.indexOf( "\\u21C8");
				if (pos!=-1){
					currView.setBackgroundColor(Color.parseColor("#ddffd9"));
					if (itemise.indexOf( "*")!=-1 && itemise.indexOf( "*")<15 && itemise.indexOf( "7*")==-1 && itemise.indexOf( "5*")==-1 && itemise.indexOf( "3*")==-1){
						currView.setBackgroundColor(Color.parseColor("#BFBFBF"));
						if (zeroStock)
							tv.setTextColor(Color.parseColor("#8B1919")); 	
					}
				}

				
				// "x |a" hides the first four characters, the "x " marker and "|a" together.
				if (itemise.startsWith("x |a")){
					try{
						text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}
				}
				// "|z" within 15 characters gives black text over a tiled pattern and hides the
				// marker. "x |z" then hides four characters and switches to dark gray and yellow.
				if (itemise.startsWith("|z") || (itemise.indexOf("|z")!=-1 && itemise.indexOf("|z")<15) ){

				
					tv.setTextColor(Color.BLACK); 
					
					Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_disc_prod);
					BitmapDrawable tile = new BitmapDrawable(bmp);
        			tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					
        			tv.setBackgroundDrawable(tile);

					int ind = itemise.indexOf("|z");
					try{
						text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), ind, ind+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}


					if (itemise.startsWith("x |z") ){  
						try{
							text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch (Exception ee){}
						currView.setBackgroundColor(Color.DKGRAY);
						tv.setTextColor(Color.YELLOW);	
					}

					// Colors from the first "%" through the next one. For "ab%10%cd", start is 2
					// and the next "%" sits at 2 in the substring from 3, so spanEnd = 2+2+2 = 6 and
					// [2,6) covers "%10%".
					if (itemise.indexOf("%")!=-1 && itemise.indexOf("%")!=itemise.lastIndexOf("%") ){
						int start = itemise.indexOf("%");
						int spanEnd = start+2+itemise.substring(start+1, itemise.length()).indexOf("%");
						if (start>-1 && spanEnd>-1){
							try{
								text.setSpan(new ForegroundColorSpan(Color.parseColor("#ffe712")), start, spanEnd , Spannable.SPAN_COMPOSING);
							}catch (Exception ee){}
						}
					}
					
					

				}
			}
			
			// "|v " colors the text, except on roheline rows.
			if (itemise.contains("|v ") && roheline == false){
				tv.setTextColor(Color.parseColor("#bc42f5")); 
			}

			// The "|v" marker is made transparent even on roheline rows.
			try {
			int marker = itemise.indexOf("|v");
			if (marker>-1){
				text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			}catch (Exception ee){}

			// A title starting with "[" gets a background only with built-in colors or in
			// black-and-white mode.
			if (itemise.indexOf("[")==0){
				if(blackAndWhite)
					currView.setBackgroundColor(Color.LTGRAY);
				else if (isDefaultColors())
					currView.setBackgroundColor(Color.parseColor("#FFF8C6"));
			}
			// "(+)" changes the background only on "o+ " and "o- " rows.
			if (itemise.indexOf("(+)")!=-1 && makeActionsGreen ){
					currView.setBackgroundColor(Color.parseColor("#d4ffd9"));
			}
			if (itemise.indexOf( "(-)")!=-1){
				if (makeActionsGreen==true){
					currView.setBackgroundColor(Color.parseColor("#d4ffd9"));
				}
				// The bold red span runs from the start through "(-)" plus one more character; for
				// "abc (-) x", pos is 4 and the span is [0,8).
				int pos = tv.getText().toString().indexOf("(-)");
				try{
					if (pos>-1)
						text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, pos+4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setSpan(new ForegroundColorSpan(Color.parseColor("#DE1F1F")), 0, pos+4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception ee){}

			}
			if (itemise.indexOf( "(!)")!=-1){
				if (makeActionsGreen){
					currView.setBackgroundColor(Color.parseColor("#d4ffd9"));
				}
				// Same span rule as "(-)" above, with a different color.
				int pos = tv.getText().toString().indexOf("(!)");
				try{
					if (pos>-1)
						text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, pos+4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setSpan(new ForegroundColorSpan(Color.parseColor("#f58d2c")), 0, pos+4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception ee){}
			}

			// Set late, so only MEMO (with prodmemo) and the "Act " star rule can still change
			// this background.
			if (itemise.indexOf( "NOTALLOWED")!=-1){
				currView.setBackgroundColor(Color.BLACK);
				tv.setTextColor(Color.RED);	
			}
			// MEMO rows get a background only when prodmemo is set.
			if (prodmemo==true) if (itemise.indexOf( "MEMO")!=-1) {  
				currView.setBackgroundColor(Color.parseColor("#b3ffcc"));
			}
			
			// Left padding is 0 when the item asks for none, otherwise 50 on phones and 100 on
			// tablets.
			int leftPad = 0;
			if (currItem.noLeftPadding == false)
				if (isTablet==false)
					leftPad=50;
				else leftPad=100;
				

			tv.setPadding(leftPad , 0 , 10, 0);
			
			// The text measured for the second line. The local size is its length and hides the
			// size field until the end of the method.
			String left = ""+tv.getText();
			int size = left.length();
			// secondLine caches on the item the length of text that fits on the first line, so
			// each item is measured once; 0 means not measured yet, so an item whose trim comes
			// back as 0 is measured on every bind.
			if  (shadeSecond){
				if (currItem.secondLine == 0){
					TextPaint painter = tv.getPaint();
					currItem.secondLine = trimToLength(painter, left );
				}
				
				// Shading applies only when the text is longer than the first line. A default text
				// color of black or the action green is replaced by gray so the later lines stand
				// apart.
				if (currItem.secondLine != 0 && currItem.secondLine<size){
					int color = tv.getTextColors().getDefaultColor();
					if (color == Color.BLACK || color == Color.parseColor("#017C00") ) 
						color = Color.GRAY;
					final int coll = color;
					final  TextView tt=tv;
					// Once laid out, shrink and tint every line after the first one
					ViewTreeObserver.OnPreDrawListener shade = new ViewTreeObserver.OnPreDrawListener() {
				    @Override
				    public boolean onPreDraw() {
				        // Removing itself on the first call makes each registration run once;
				        // only the latest registration for this view applies the shading.
				        tt.getViewTreeObserver().removeOnPreDrawListener(this);
				        if (shadeListeners.get(tt) != this) return true;
				        shadeListeners.remove(tt);
				        SpannableString text = new SpannableString(tt.getText());
				        Layout layout=tt.getLayout();
				        int start=0;
				        int end=0;
				        int lineCount = layout.getLineCount();
				        for (int i=0;i<lineCount;i++){
				            end=layout.getLineEnd(i);
				            
				            if (i>0){
					            if (start>-1 && end>-1){
					            	try{
					            		text.setSpan(new RelativeSizeSpan(0.8f), start, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					            		text.setSpan(new ForegroundColorSpan(coll ), start, end , Spannable.SPAN_COMPOSING);
					            	}catch (Exception ee){}
					            }
				            
				            
					            // Adds the EAN color and bold again after the line's tint span, so
					            // they come later in span order than the tint.
					            if (eanFour == true){ 
					            	if (currItem.ean!=null && currItem.ean.trim().length()>0 && text.toString().indexOf(currItem.ean)!=-1) {
					            		int eanAt = text.toString().indexOf(currItem.ean);
					            		if (eanAt>-1){
					            			try {
					            				if (currItem.ean.length()+eanAt>-1){
					            					text.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), eanAt, currItem.ean.length()+eanAt , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					            					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), eanAt, currItem.ean.length()+eanAt , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					            				}
					            			}catch (Exception ee){}
					            		}	
					            	}
					            }
				            }
				            start=end;
				            
				        }
			            // Replaces the text from inside the pre-draw pass; the copy above keeps
			            // the spans that getView already set.
			            tt.setText(text, TextView.BufferType.SPANNABLE);
			            // Returning true lets the current frame draw.
			            return true;
				    }};
					// Registered last, so it is the entry that the listener's identity check
					// accepts.
					shadeListeners.put(tv, shade);
					tv.getViewTreeObserver().addOnPreDrawListener(shade);
							
				}
			}
			
				
			
			// On "o+ " and "o- " rows, colors from the first "%" through the next one. For "o+ 10%
			// off 20%", start is 5 and the next "%" is at 7 in the rest of the string, so spanEnd
			// is 14 and [5,14) covers "% off 20%".
			if (makeActionsGreen==true && left.indexOf("%")!=-1 && left.indexOf("%")!=left.lastIndexOf("%")){  
				int start = left.indexOf("%");
				int spanEnd = start+2+left.substring(start+1, left.length()).indexOf("%");
				if (start>-1 && spanEnd>-1){
					try{
						text.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), start, spanEnd , Spannable.SPAN_COMPOSING);
					}catch (Exception ee){}
				}
			}
			
			if (currItem!=null && currItem.itemTitle!=null){
				// codeBold takes priority over nameBold, and both bold the same boldable text. It
				// must appear in the title and not be blank, and the span goes at its first index
				// in the bound text.
				if (codeBold){
					if (currItem.boldable!=null && currItem.itemTitle.indexOf(currItem.boldable)!=-1 && currItem.boldable.trim().length()>0){
						int pos = tv.getText().toString().indexOf(currItem.boldable);
						if (pos>-1){
							try{
								text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, currItem.boldable.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}catch (Exception ee){}
						}
					}

				}else {
					if (nameBold){
						if (currItem.boldable!=null && currItem.boldable.trim().length()>0 && currItem.itemTitle.indexOf(currItem.boldable)!=-1){
							int pos = tv.getText().toString().indexOf(currItem.boldable);
							if (pos>-1){
								try{
									text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, currItem.boldable.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}catch (Exception ee){}
							}
						}	
					}	 
				}
				// The price in boldable2 gets a color only with showGreenPrice and the item's
				// priceListPriceGreen flag.
				if (showGreenPrice && currItem.priceListPriceGreen){
					if (currItem.boldable2!=null && currItem.boldable2.trim().length()>0 && currItem.itemTitle.indexOf(currItem.boldable2)!=-1){
						int pos = tv.getText().toString().indexOf(currItem.boldable2);
						try{
							if (pos>-1)
								text.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), pos, currItem.boldable2.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, currItem.boldable2.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch (Exception ee){}
					}
				}
				if (showPriceBold){
					if (currItem.boldable2!=null && currItem.boldable2.trim().length()>0 && currItem.itemTitle.indexOf(currItem.boldable2)!=-1){
						int pos = tv.getText().toString().indexOf(currItem.boldable2);
						if (pos>-1){
							try{
								text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, currItem.boldable2.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}catch (Exception ee){}
						}
					}
				}
				// boldable3 must appear between spaces in the title, but the span goes on its
				// first occurrence in the text, spaces or not.
				if (currItem.boldable3!=null && currItem.boldable3.trim().length()>0 && currItem.itemTitle.indexOf(" "+currItem.boldable3+" ")!=-1){
					int pos = tv.getText().toString().indexOf(currItem.boldable3);
					if (pos>-1){
						try{
							text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, currItem.boldable3.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text.setSpan(new ForegroundColorSpan(Color.parseColor("#730000")), pos, currItem.boldable3.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch (Exception ee){}
					}
				}
				// boldable4 must follow "@:" in the title; the span covers only boldable4 itself.
				if (currItem.boldable4!=null && currItem.boldable4.trim().length()>0 && currItem.itemTitle.indexOf("@:"+currItem.boldable4)!=-1){
					int pos = tv.getText().toString().indexOf(currItem.boldable4);
					if (pos>-1){
						try{
							text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, currItem.boldable4.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text.setSpan(new ForegroundColorSpan(Color.parseColor("#2558BA")), pos, currItem.boldable4.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch (Exception ee){}
					}
				}
			}
			
			// Bolds from character 2 to the last "||", which assumes the title opens with "||".
			// For "||Fruit||", boldEnd is 7 and [2,7) covers "Fruit"; call-center mode also enlarges it
			// when boldEnd is above 2.
			int boldEnd = tv.getText().toString().lastIndexOf("||");
			if (boldEnd!=-1){
				try{
					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 2, boldEnd , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (context.isCallCenterMode() && boldEnd > 2)
						try{
							text.setSpan(new RelativeSizeSpan(1.3f), 2, boldEnd , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception ee){
							ee.printStackTrace();
						}
				}catch (Exception ee){}
			}
			
			// The check trims, but the span starts at 0 of the untrimmed text. Without a "]", boldEnd
			// is 0 and the span is empty.
			if (tv.getText().toString().trim().startsWith("[")){
				boldEnd=tv.getText().toString().indexOf("]")+1;
				try{
					if (boldEnd>-1){
						text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, boldEnd , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						try{
							text.setSpan(new RelativeSizeSpan(1.3f), 0, boldEnd , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception ee){
							ee.printStackTrace();
						}
					}
				}catch (Exception ee){
					ee.printStackTrace();
				}
			}
			
			// "Act " bolds and colors the three letters "Act". "Act t" and "Act *t" then color
			// from index 4 to the end blue, which is the text after "Act " when the title starts
			// with it; "Act %" colors the whole text.
			int Act = tv.getText().toString().indexOf("Act ");
			if (Act!=-1){
				try{
					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), Act, Act+3 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), Act, Act +3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (tv.getText().toString().indexOf("Act t")!=-1 || tv.getText().toString().indexOf("Act *t")!=-1){
						text.setSpan(new ForegroundColorSpan(Color.BLUE), 4, tv.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (tv.getText().toString().indexOf("Act %")!=-1){
						text.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), 0, tv.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// Without "||", a starred "Act " title gets the gray row background.
					if (  itemise.indexOf( "||")==-1 && itemise.indexOf( "*")!=-1 && itemise.indexOf( "*")<15 && itemise.indexOf( "7*")==-1 && itemise.indexOf( "5*")==-1 && itemise.indexOf( "3*")==-1){
						currView.setBackgroundColor(Color.parseColor("#BFBFBF"));
					}					
				}catch (Exception ee){}
			}
			Act = tv.getText().toString().indexOf("ActD ");
			if (Act !=-1){
				try{
					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), Act, Act+4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), Act, Act +4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception ee){}
			}
			// The span starts at the space: in "x POS y", Act is 1 and [1,5) covers " POS".
			Act = tv.getText().toString().indexOf(" POS ");
			if (Act !=-1){
				try{
					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), Act, Act+4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setSpan(new ForegroundColorSpan(Color.parseColor("#fc5a03")), Act, Act +4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception ee){}
			}
			Act = tv.getText().toString().indexOf("ActC ");
			if (Act !=-1){
				try{
					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), Act, Act+4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), Act, Act +4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				}catch (Exception ee){}
			}
			// Colors the text between the last "<<" and the last ">>": for "a<<bc>>", openAt is 1,
			// closeAt 5 and [3,5) covers "bc". An end before the start throws, and the catch
			// leaves no color.
			int openAt = tv.getText().toString().lastIndexOf("<<");
			if (openAt != -1){
				int closeAt = tv.getText().toString().lastIndexOf(">>");
				if (closeAt>-1){
					try{
						text.setSpan(new ForegroundColorSpan(Color.parseColor("#B80000")), openAt+2 , closeAt , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception ee){}
				}
				
			}
        
			  // These markers need no space before them; each icon replaces the first occurrence
			  // of its character.
			  if (itemise.indexOf("Â")!=-1){
				  int ind = itemise.indexOf("Â");
				  try{
					  text.setSpan(new ImageSpan(smiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				  }catch (Exception ee){}
			  }
			  
			  if (itemise.indexOf("ª")!=-1){
				  int ind = itemise.indexOf("ª");
				  try{
					  	text.setSpan(new ImageSpan(infosmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				  }catch (Exception ee){}
			  }
			  // "§" shows the top icon only while useblue is off.
			  if (useblue==false)
				  if (itemise.indexOf("§")!=-1){
					  int ind = itemise.indexOf("§");
					  try{
						  text.setSpan(new ImageSpan(topsmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					  }catch (Exception ee){}
				  }

			// Applied again outside the roheline check, so these icons also appear on "||" and "<"
			// rows.
			if (itemise.indexOf("π")!=-1){
				  int ind = itemise.indexOf("π");
				  if (ind>-1){
					  try{
						  text.setSpan(new ImageSpan(possmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					  }catch (Exception ee){}
				  }
			  }
			  if (itemise.indexOf("δ")!=-1){
				  int ind = itemise.indexOf("δ");
				  if (ind>-1){
					  try{
						  text.setSpan(new ImageSpan(dispsmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					  }catch (Exception ee){}
				  }
			  }
			  // Here only one trend icon is set per row, and " ¾" takes priority over " ¼".
			  if (itemise.indexOf(" ¾")!=-1){
				  int ind = itemise.indexOf("¾");
				  if (ind>-1){
					  try{
						  text.setSpan(new ImageSpan(lowersmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					  }catch (Exception ee){}
				  }
			  }else if (itemise.indexOf(" ¼")!=-1){
				  int ind = itemise.indexOf("¼");
				  if (ind>-1){
					  try{
						  text.setSpan(new ImageSpan(highersmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					  }catch (Exception ee){}
				  }
			  }

			  if (itemise.indexOf("~")!=-1){
				  int ind = itemise.indexOf("~");
				  try{
					  text.setSpan(new ImageSpan(extsmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				  }catch (Exception ee){}
			  }
			  if (itemise.indexOf("²")!=-1){
				  int ind = itemise.indexOf("²");
				  try{
					  text.setSpan(new ImageSpan(chrissmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				  }catch (Exception ee){}
			  }
			  if (itemise.indexOf("¹")!=-1){
				  int ind = itemise.indexOf("¹");
				  try{
					  text.setSpan(new ImageSpan(docsmiley), ind, ind+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				  }catch (Exception ee){}
			  }
			  
			  // An EAN found in the title is colored and bolded at its first index in the bound
			  // text.
			  if (currItem.ean!=null  && currItem.ean.trim().length()>0 && currItem.itemTitle.indexOf(currItem.ean)!=-1){
				  int pos = tv.getText().toString().indexOf(currItem.ean);
				  if (pos>-1){
					try {
						text.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), pos, currItem.ean.length() + pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, currItem.ean.length()+pos , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception ee) {
					}
				  }	
			}
			
			// Only the first matching marker applies. The capital forms also bold the whole text,
			// and every form hides its two-character marker; none apply to roheline rows.
			if (movex==true) {
				if ((itemise.startsWith("|b") || itemise.indexOf("% |b")!=-1 ) && !roheline){
					tv.setTextColor(Color.parseColor("#0000ff")); 
					try{
						int marker = itemise.indexOf("|b");
						if (marker>-1){
							text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}catch (Exception ee){}
				}else if ((itemise.startsWith("|B") || itemise.indexOf("% |B")!=-1 ) && !roheline){
					tv.setTextColor(Color.parseColor("#0000ff")); 
					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					try{
						int marker = itemise.indexOf("|B");
						if (marker>-1){
							text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}catch (Exception ee){}
				} else if ((itemise.startsWith("|l") || itemise.indexOf("% |l")!=-1 ) && !roheline){
					tv.setTextColor(Color.BLACK);
					try{
						int marker = itemise.indexOf("|l");
						if (marker>-1){
							text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}catch (Exception ee){}
				} else if ((itemise.startsWith("|L") || itemise.indexOf("% |L")!=-1 )&& !roheline){
					tv.setTextColor(Color.BLACK); 
					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					try{
						int marker = itemise.indexOf("|L");
						if (marker>-1){
							text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}catch (Exception ee){}
				} else if ((itemise.startsWith("|R") || itemise.indexOf("% |R")!=-1 ) && !roheline){
					tv.setTextColor(Color.RED); 
					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					try{
						int marker = itemise.indexOf("|R");
						if (marker>-1){
							text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}catch (Exception ee){}

				} else if ((itemise.startsWith("|r") || itemise.indexOf("% |r")!=-1 )&& !roheline){
					tv.setTextColor(Color.RED);

					try{
						int marker = itemise.indexOf("|r");
						if (marker>-1){
							text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}catch (Exception ee){}
				} else if ((itemise.startsWith("|G") || itemise.indexOf("% |G")!=-1 )&& !roheline){
					tv.setTextColor(Color.parseColor("#017C00")); 
					text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					try{
						int marker = itemise.indexOf("|G");
						if (marker>-1){
							text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}catch (Exception ee){}
				} else if ((itemise.startsWith("|g") || itemise.indexOf("% |g")!=-1 )&& !roheline){
					tv.setTextColor(Color.parseColor("#017C00")); 
					try{
						int marker = itemise.indexOf("|g");
						if (marker>-1){
							text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), marker, marker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}catch (Exception ee){}
				}
			}
			
			
			// Shows all spans built above. The shade listener, if one was registered, replaces
			// this text once more before the next draw.
			tv.setText(text,TextView.BufferType.SPANNABLE);
		}

		return currView;
	}

	
	/**
	 * Cuts characters from the right until the text measures at most 95% of width, then backs up
	 * to a space or hyphen and returns the trimmed length. For "Milk fresh" fitting only "Milk
	 * fre", ll starts at 8 ('s') and steps back to 4 (' '), leaving "Milk", so 4 is returned. If
	 * the whole text fits, charAt at its length throws and the full trimmed length is returned.
	 * With no space or hyphen, the result is 0.
	 */
	public int trimToLength(TextPaint painter,String initialText ){
		
		String message = initialText;
		String output = initialText ;
		float currentWidth = painter.measureText(output);
		while (currentWidth > width*0.95){
			message = message.substring(0, message.length() - 1);
			output=message;
			currentWidth = painter.measureText(output);
		}
		try{
		  int ll = output.length();
		  if (initialText.charAt(ll) == ' ' ) ll--;
		  while (initialText.charAt(ll) != ' ' && initialText.charAt(ll) != '-'){
			  output = output.substring(0, ll );
			  ll--;
		  }
		} catch (Exception ee){
		}
		return output.trim().length();
	}
	

	/**
	 * Builds an item and records its id at the current count, so it maps to the position the item
	 * is about to take. A repeated id replaces the earlier mapping. The item goes both into the
	 * adapter and into items.
	 */
	public void add(String object,String boldable, long id, double am, Boolean  isCol, String ean, int pallet,String boldable2, Boolean mustDist,
			Boolean isNewStatus, String boldable3, String boldable4, Boolean noLeftPadding, 
			ArrayList<String> analogs, final double layer, final double kogus, Boolean statusOUT, Boolean priceListPriceGreen , Boolean applyPromo)
	{
		StateListItem newItem = new StateListItem(object, boldable, id, am, isCol, ean, pallet, boldable2, mustDist, isNewStatus,
				boldable3, boldable4, noLeftPadding, analogs, layer, kogus, statusOUT, priceListPriceGreen, applyPromo);
		mIdToPosition.put(id, this.getCount());
		super.add(newItem);
		items.add(newItem);


	}
	
	/**
	 * Removes the item from all three places. Map entries of later items are not shifted, which
	 * setSelectableId copes with by checking each entry.
	 */
	@Override
	public void remove(final StateListItem object)
	{
		super.remove(object);
		mIdToPosition.remove(object.id);
		items.remove(object);
	}

	/**
	 * Clears the previous row's flag and flags the new position, then refreshes the list and
	 * returns the selected id. An invalid position throws inside getItem and is ignored, and -1
	 * only clears the previous flag.
	 */
	public long setSelectable(int position){

		if (mCurrSelected!=-1) {
			try { 
				this.getItem(mCurrSelected).isItemSelected=false;
			}catch (Exception ee){}
		}

		if(position != -1) {
			
			try{
				this.getItem(position).isItemSelected = true;
				mCurrSelected = position;
			}catch (Exception ee){}
		}

		notifyDataSetChanged();
		
		return this.getSelectedId();
	}

	/**
	 * Uses the map position when getItemId there still matches, otherwise scans every row. For ids
	 * 7, 8 and 9 added in order, removing 8 leaves 9 at position 1 while the map says 2; since 2
	 * is not below the count of 2, the scan finds position 1. An id not found gives -1.
	 */
	public long setSelectableId(long id)
	{
		int pos = (Integer) mIdToPosition.get(id);
		if (pos >= this.getCount() || this.getItemId(pos) != id) {
			pos = -1;
			for (int i = 0; i < this.getCount(); i++) {
				if (this.getItemId(i) == id) { pos = i; break; }
			}
		}

		return setSelectable(pos);
	}
	
	
	/**
	 * Returns the item's own id, or 0 when the position has no item.
	 */
	@Override
	public long getItemId(int position){
		long l=0;
		  try{
		  l = super.getItem(position).id;

		  } catch (Exception ee){
		  }
		  return l;
	}
	/**
	 * Ids come from the items, so a row keeps its id when positions change.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	public int getSelectedPosition() {

		if(mCurrSelected != -1)
			return mCurrSelected;
		else
			return -1;
	}

	public long getSelectedId() {

		if(mCurrSelected == -1)
			return -1;
		else
			return this.getItemId(mCurrSelected);
	}
	/**
	 * Created on first use and reused for every later filter call.
	 */
	private ProductListFilter filter=null;
	@Override
	public Filter getFilter() {
		if (filter == null)
			filter=new ProductListFilter();
		return filter;
	}
	
	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
	 */
	private class ProductListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The query is lowercased. A "+" splits it into two terms, and a "." after position 0
			// also splits it; the dot runs second, so it wins. For "milk+2.5", the plus gives
			// "milk" and "2.5", then the dot gives "milk+2" and "5".
			String prefix =(constraint.toString().toLowerCase());
			String term1 = prefix;
			int plusAt = prefix.indexOf("+");
			String term2 = null;
			int dotAt = prefix.indexOf(".");
			if (plusAt !=-1){
				term1=prefix.substring(0, plusAt);
				term2 =prefix.substring(plusAt+1);
			}
			
			if (dotAt >0){
				term1=prefix.substring(0, dotAt);
				term2 =prefix.substring(dotAt+1);
			}
			
			// An empty query returns a copy of the full list.
			if (prefix == null || prefix.length() == 0) {
			    ArrayList<StateListItem> list = new ArrayList<StateListItem>(items);
			    results.values = list;
			    results.count = list.size();
			    }
			    else {
			    	// Each item is matched on its lowercased title plus its analogs list text and
			    	// EAN, passed through Utils.cleanLitLatEst, while the terms are only
			    	// lowercased. With two terms, both must be found.
			    	ArrayList<StateListItem> list = (ArrayList<StateListItem>) items.clone();
			    	ArrayList<StateListItem> nlist = new ArrayList<StateListItem>();

			    	int count = list.size();
			    	for (int i=0; i<count; i++) {
			    	    StateListItem item = list.get(i);
			    	    String analog = "";
			    	    if (item.analogs!=null)
			    	    	analog= item.analogs.toString();
			    	    if (item.ean!=null)
			    	    	analog+= item.ean;
			    	    String value = (item.itemTitle.toLowerCase() + analog.toLowerCase());
			    	    if (term2==null){
				    	    if (Utils.cleanLitLatEst(value).indexOf(prefix.toLowerCase()) != -1) {
				    	        nlist.add(item);
				    	    }
			    	    } else {
			    	    	if (Utils.cleanLitLatEst(value).indexOf(term1.toLowerCase()) != -1 &&
			    	    			Utils.cleanLitLatEst(value).indexOf(term2.toLowerCase()) != -1) {
				    	        nlist.add(item);			    	    		
			    	    	}
			    	    }
			    	}
			    	results.values = nlist;
			    	results.count = nlist.size();
			    }
			return results;
		}

		/**
		 * Empties the adapter and adds each match through the base single-item add, so items and
		 * the id map still describe the full list.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

	    filtered = (ArrayList<StateListItem>) results.values;

	    notifyDataSetChanged();
	    clear();
	    if (filtered!=null){
	    	int l = filtered.size();
	    	for (int i = 0; i < l; i++){
	    		add(filtered.get(i));
	    	}
	    }

		}
		
	}

	public boolean isRemProdPrice() {
		return remProdPrice;
	}

	public void setRemProdPrice(boolean remProdPrice) {
		this.remProdPrice = remProdPrice;
	}

	public boolean isRemSold() {
		return remSold;
	}

	public void setRemSold(boolean remSold) {
		this.remSold = remSold;
	}
	
	/**
	 * In the "%%" branch, switches the text to blue when stock is not zero.
	 */
	public boolean prodStatusDiscBlue=false;
}
