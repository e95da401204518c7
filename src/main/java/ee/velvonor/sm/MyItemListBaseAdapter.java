/*
 * Binds product rows to a list layout with name, code-and-EAN and amount-and-price text views plus
 * a photo. Each row is styled from marker substrings in the item's name and price, and from its
 * amount, stock and flags. Items added through add(item, id) go both to the adapter's displayed
 * list and to the master items list, and their id is mapped to the position they took. The filter
 * searches the master list and replaces only the displayed contents, so clearing the query
 * restores every item. Selection is kept as one position plus each item's isItemSelected flag. The
 * context must be a SalesModule, since construction, preferences and image lookup all cast to it.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The superclass holds the rows currently shown, while items holds everything added; getItem,
 * getCount and the filter's clear and add all act on the shown rows.
 */
public class MyItemListBaseAdapter extends ArrayAdapter<MyItemDetails> implements Filterable {

	/**
	 * A simple class to avoid calling findViewById() on each row
	 */
	static class ViewHolder {
		
		TextView txt_itemName, txt_itemCode, txt_itemPrice;
		ImageView itemImage;
		/**
		 * Background states read from the freshly inflated layout, so a recycled row can be reset
		 * to them before new styling is applied.
		 */
		Drawable.ConstantState bgRow, bgName, bgCode, bgPrice;
	}
	/**
	 * Position in the shown rows of the selected item, or -1 when nothing is selected.
	 */
	int mCurrSelected = -1;
	
	private LayoutInflater l_Inflater;

	private Context context;
	/**
	 * Amount label with a trailing " : ", built once in the constructor; its length marks where
	 * the amount starts in the price line.
	 */
	private String kog = null;
	/**
	 * Last filter result, read only inside publishResults.
	 */
	private ArrayList<MyItemDetails> filtered = null;
	private boolean loadFromSD = false;
	/**
	 * Read from the nightMode preference; when false, rows get white backgrounds and gray default
	 * name text.
	 */
	private boolean listBlack = true;
	
	/**
	 * Read at each bind, so a change takes effect on the next getView: smaller text sizes, a fixed
	 * image size and unscaled code spans.
	 */
	public boolean textsmaller = false;
	/**
	 * Icon bitmaps decoded once in the constructor and shared by every row's ImageSpans.
	 */
	private Bitmap possmiley = null;
	private Bitmap dispsmiley = null;
	private Bitmap chrissmiley = null;
	private Bitmap topsmiley = null;
	private Bitmap infosmiley = null;
	/**
	 * Backgrounds used when the price contains "(+)": grey for the row, name and code, grey2 for
	 * the price cell.
	 */
	private int grey = Color.parseColor("#e9edf5");
	private int greyd = Color.parseColor("#757575"); // darkgrey
	private int grey2 = Color.parseColor("#fad8b9");
	int chrisid = R.drawable.ic_santa_hat;
	/**
	 * Stock above zero and at or below this level darkens the name text; -1 turns that check off.
	 */
	private int lowStockLevel = 10;
	/**
	 * Overwritten from the topProdPrior preference in init; when true, extra markers count as top
	 * markers and the "##" and must-status colourings are skipped.
	 */
	private boolean topPrior = true;
	/**
	 * Relative size for the code and EAN spans and the amount; getView uses 1 and 1.1 instead when
	 * textsmaller is set.
	 */
	private float mm = 1.3f;
	private float width;
	public boolean remPalletInfo = true;
	/**
	 * Raw map from an item's id to the position it took when added; entries are not renumbered, so
	 * setSelectableId checks each one before using it.
	 */
	private HashMap mIdToPosition;
	/**
	 * Created on the first getFilter call and reused after that.
	 */
	private ProductListPICTFilter filter = null;
	

	/**
	 * Master list of every item added by add(item, id); filtering reads from it but never changes
	 * it.
	 */
	public ArrayList<MyItemDetails> items;
	
	public boolean isTopPrior() {
		return topPrior;
	}

	public void setTopPrior(boolean topPrior) {
		this.topPrior = topPrior;
	}

	public boolean isLoadFromSD() {
		return loadFromSD;
	}

	public void setLoadFromSD(boolean loadFromSD) {
		this.loadFromSD = loadFromSD;
	}

	/**
	 * @param context Used to inflate Layout xml file
	 */
	public MyItemListBaseAdapter(Context context) {
		super(context, R.layout.item_details_view);

		this.context = context;
		// Requires the context to be a SalesModule; the width comes from the default display in
		// pixels.
		width = ((SalesModule) context).getWindowManager().getDefaultDisplay().getWidth();
		l_Inflater = LayoutInflater.from(context);
		kog = context.getString(R.string.amount) + " : ";
		// Each icon bitmap is decoded once here and shared by all rows instead of being decoded
		// per bind.
		this.chrissmiley = BitmapFactory.decodeResource(context.getResources(), chrisid);
		possmiley = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pos_material);
		dispsmiley = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_display);
		topsmiley = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_star_blue);
		int infoid =R.drawable.ic_info_blue_small;
		// larger icon on high density screens
		if(((SalesModule) context).getResources().getDisplayMetrics().density>2)
			infoid = R.drawable.ic_info_blue;
		infosmiley = BitmapFactory.decodeResource(context.getResources(), infoid);
		// init runs only from this constructor, so the preferences it reads are not re-read later
		// and a preference change needs a new adapter.
		init();
		
	}
	
	private void init(){
		mIdToPosition = new HashMap();
		
		items = new ArrayList<MyItemDetails>();
		topPrior = ((SalesModule) context).sharedPrefs.getBoolean("topProdPrior", false);
		listBlack = ((SalesModule) context).sharedPrefs.getBoolean("nightMode", true);
		if(textsmaller){
			mm = 1.1f;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		// to findViewById() on each row.
		ViewHolder holder;
		// Default name text colour for rows without a colour marker; light mode changes it to
		// gray.
		int textcol = Color.WHITE;
		// When convertView is not null, we can reuse it directly, there is no need
		// to reinflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.item_details_view, null);
			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			
			holder = new ViewHolder();
			
			holder.txt_itemName = (TextView) convertView.findViewById(R.id.prodname);
			holder.txt_itemCode = (TextView) convertView.findViewById(R.id.prodcode);
			holder.txt_itemPrice = (TextView) convertView.findViewById(R.id.prodprice);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.photo);
			// Captured before any styling touches the views, so they hold the layout's own
			// backgrounds.
			holder.bgRow = backgroundState(convertView);
			holder.bgName = backgroundState(holder.txt_itemName);
			holder.bgCode = backgroundState(holder.txt_itemCode);
			holder.bgPrice = backgroundState(holder.txt_itemPrice);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}
		// Backgrounds are reset on every bind because later rules overwrite them; without the
		// reset, a recycled row would keep the previous item's colours. The dark-mode reset builds
		// a new drawable from each saved state so views do not share one instance.
		if(!listBlack){
			convertView.setBackgroundColor(Color.WHITE);
			holder.txt_itemName.setBackgroundColor(Color.WHITE);
			textcol = Color.GRAY;
			holder.txt_itemCode.setBackgroundColor(Color.WHITE);
			holder.txt_itemPrice.setBackgroundColor(Color.WHITE);
		}
		else{
			restoreBackground(convertView, holder.bgRow);
			restoreBackground(holder.txt_itemName, holder.bgName);
			restoreBackground(holder.txt_itemCode, holder.bgCode);
			restoreBackground(holder.txt_itemPrice, holder.bgPrice);
		}
		
		// Bind the data efficiently with the holder.
		if(getCount()>=position){
			// Sizes and image dimensions are set only in this branch and are not reset when the
			// flag is false.
			if(textsmaller){
				holder.txt_itemName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				holder.txt_itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				holder.txt_itemCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				
				holder.itemImage.setPadding(0, Utils.dpToPixel(10, context), 0,0);
				holder.itemImage.getLayoutParams().height = Utils.dpToPixel(100, context);
				holder.itemImage.getLayoutParams().width = Utils.dpToPixel(80, context);
			}
			
			String code = getItem(position).getItemCode();
			String ean = getItem(position).getItemEAN();
			String extra = getItem(position).itemExtra;
			// A null extra becomes empty for the text, but the extra span below still tests the
			// raw field.
			if(extra==null){
				extra = "";
			}
			Boolean mustProd = getItem(position).itemMustStatus;
			Boolean applyPromo = getItem(position).hasApplyPromoStatus;
			// Fields are joined by three spaces, which is why the EAN span starts at
			// code.length()+3. Example: code "A12", EAN "4740", extra "X" gives "A12   4740   X",
			// with the code on 0..3, the EAN on 6..10 and the extra span on 10..14, which covers
			// the second separator as well.
			SpannableString text = new SpannableString(code+"   "+ean+"   "+extra);
			// Trimming drops trailing separators when EAN or extra is empty; if that leaves a span
			// end beyond the text, setSpan throws and the catch leaves the later spans unset.
			text=new SpannableString(text.toString().trim());
			int ind = 0;
			float m1 = mm;
			// With textsmaller the code and EAN keep normal size.
			if(textsmaller) m1 =1f;
			try{
				if(code.length()>-1){
					text.setSpan(new ForegroundColorSpan(Color.parseColor("#d19d00")), 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setSpan(new RelativeSizeSpan(m1),0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
					text.setSpan(new ForegroundColorSpan(Color.parseColor("#1869cc")), code.length()+3, code.length()+ean.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setSpan(new RelativeSizeSpan(m1), code.length()+3, code.length()+ean.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					if(getItem(position).itemExtra!=null){
						text.setSpan(new ForegroundColorSpan(Color.parseColor("#d1495e")), code.length()+ean.length()+3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setSpan(new RelativeSizeSpan(m1), code.length()+ean.length()+3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}catch (Exception e) {
			}
			
			
			double kogus = getItem(position).getItemAmount();
			// Formats the amount: 0 shows "--", a whole number drops its ".0" (5.0 becomes "5"),
			// and a fraction such as 2.5 stays as is.
			String kk = kogus+"";
			if(kogus==0)
				kk="--";
			else if(kk.endsWith(".0"))
				kk = kk.substring(0, kk.indexOf(".0"));
			String price = getItem(position).getItemPrice();
			// A null price shows as empty; a price containing "(+)" recolours the row, name and
			// code backgrounds grey and the price cell grey2, overriding the reset above.
			if(price==null)
				price = "";
			else if(price.contains("(+)")){
				convertView.setBackgroundColor(grey);
				holder.txt_itemName.setBackgroundColor(grey);
				holder.txt_itemCode.setBackgroundColor(grey);
				holder.txt_itemPrice.setBackgroundColor(grey2);
			}
			// The layout is kog, the amount, four spaces, then the price. Example: if kog is 9
			// characters and the amount is "12", len1 is 9 and ind is 11, so the amount occupies
			// 9..11.
			SpannableString text2 = new SpannableString(kog+kk+"    "+price);
			ind = 0;
			int len1 = kog.length();
			ind = kog.length()+kk.length();
			try{
				// Without "%%" the whole line is dark grey; with it, the price part from its first
				// occurrence onward is green, falling back to the line start if indexOf finds
				// nothing.
				if(!price.contains("%%"))
					text2.setSpan(new ForegroundColorSpan(greyd), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				else{
					int pri = text2.toString().indexOf(price);
					if(pri==-1)pri=0;
					text2.setSpan(new ForegroundColorSpan(Color.parseColor("#32cd32")), pri, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if(len1>-1&&ind>-1)
				{
					// A nonzero amount turns the label and amount red over the earlier colour. The
					// amount is enlarged either way.
					if(kogus!=0){
						text2.setSpan(new ForegroundColorSpan(Color.RED), len1, ind, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text2.setSpan(new ForegroundColorSpan(Color.RED), 0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					text2.setSpan(new RelativeSizeSpan(textsmaller?1.1f:mm), len1, ind, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}catch (Exception e) {
			}
			
			
			String name = getItem(position).getItemName();
			SpannableString text3 = new SpannableString(name);
			
			// A name counts as top-marked when it starts with "t " or "*t " or contains "' t ".
			// With topPrior on, it also counts when the item's toString contains "|t" or the name
			// contains "% t" or "% *t". Top-marked names get blue text and the first "|t" hidden
			// by a transparent span; later rules may still replace the text colour.
			if(name.startsWith("t ")||name.startsWith("*t ")||name.indexOf("' t ")!=-1||(isTopPrior()&&(getItem(position).toString().indexOf("|t")!=-1||
					getItem(position).getItemName().indexOf("% t")!=-1||getItem(position).getItemName().indexOf("% *t")!=-1))){
				holder.txt_itemName.setTextColor(Color.BLUE);
				
				try{
					int uu = name.indexOf("|t");
					if(uu>-1)text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), uu, uu+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			else{
				holder.txt_itemName.setTextColor(textcol);
			}
			// Only the first "§" is drawn as the top icon; the ImageSpan covers that single
			// character.
			if(name.indexOf("§")!=-1){
				ind = name.indexOf("§");
				try{
					text3.setSpan(new ImageSpan(topsmiley),ind,ind+1 ,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}catch (Exception e) {
				}
			}
			// The "%%" price flag enables green bold highlighting of percent-delimited parts of
			// the name and enlarges the whole price line to 1.1.
			if(price.contains("%%")){
				if(name.startsWith("%")){
					// end is one past the second '%'. Example: "%10%abc" gives substring "10%abc",
					// indexOf 2, end 4, covering "%10%"; with no second '%', end is 1 and only the
					// first character is styled.
					int end = name.substring(1).indexOf("%")+2;
					text3.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text3.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text2.setSpan(new RelativeSizeSpan(1.1f),0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if(name.contains("] %")){
					int first = name.indexOf('%');
					// second is one past the next '%' after the first; with no such '%' it is 0,
					// so the check skips the name spans while the price line is still enlarged.
					int second = name.indexOf('%',first+1)+1;
					if(second>first){
						text3.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), first, second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text3.setSpan(new StyleSpan(Typeface.BOLD), first, second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					text2.setSpan(new RelativeSizeSpan(1.1f),0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The length check keeps substring(8) valid; the search for the closing '%' starts
				// two characters after "ActC %". Example: "ActC %15%x" gives substring "%x",
				// indexOf 0, end 9, covering "ActC %15%".
				if(name.startsWith("ActC %")&&name.length()>=8){
					int end = name.substring(8).indexOf("%")+9;
					text3.setSpan(new ForegroundColorSpan(Color.parseColor("#017C00")), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text3.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text2.setSpan(new RelativeSizeSpan(1.1f),0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			try{
				// The first four characters, "Act " or "ActC", turn red.
				if(name.startsWith("Act ")||name.startsWith("ActC "))
					text3.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}catch (Exception e) {
			}
			if(name.startsWith("[")){
				// The bracketed prefix through the first ']' is bold, black and 1.2 times larger;
				// ind is one past that ']'.
				ind = name.indexOf("]")+1;
				try {
					if(ind>-1)
						text3.setSpan(new StyleSpan(Typeface.BOLD), 0, ind, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ind, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					try{
						text3.setSpan(new RelativeSizeSpan(1.2f),0, ind, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A light grey name background applies when '*' is first, or follows one of the listed
			// prefixes or a "|t" or "% " marker, unless "7*", "5*" or "3*" appears anywhere in the
			// name.
			if(name.indexOf("*")>-1&&(name.indexOf("*")==0||
					name.indexOf("Act *")==0||name.indexOf("(+)*")==0||
					name.indexOf("ActC *")==0||name.indexOf("(+)|t*")==0||name.indexOf("|t*")!=-1||name.indexOf("% *")!=-1)){
					if(name.indexOf("7*")==-1&&name.indexOf("5*")==-1&&name.indexOf("3*")==-1)
						holder.txt_itemName.setBackgroundColor(Color.parseColor("#DBDBDB"));
			}
			
			// The "|!" marker counts only at an index below 20; it gives amber text on a tiled
			// pattern background decoded on each bind, and the marker itself is hidden.
			if(name.startsWith("|!")||(name.indexOf("|!")!=-1&&name.indexOf("|!")<20)){
				holder.txt_itemName.setTextColor(Color.parseColor("#FFC000"));
				Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_new_prod);
				   BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
				   bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				holder.txt_itemName.setBackgroundDrawable(bitmapDrawable);
				try{
					int uu = name.indexOf("|!");
					if(uu>-1)text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), uu, uu+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			System.out.println("name 0 "+name);
			// The "|½" marker, also limited to the first 20 characters, sets a pale background and
			// is hidden.
			if(name.startsWith("|½")||(name.indexOf("|½")!=-1&&name.indexOf("|½")<20)){
				holder.txt_itemName.setBackgroundColor(Color.parseColor("#e5ffbc"));
				try{
					int uu = name.indexOf("|½");
					System.out.println(new StringBuilder("name ").append(uu).append(" ").append(name).toString());
					if(uu>-1)text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), uu, uu+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
				
			// The "|ȸ" marker sets a dark background with white text and is hidden.
			if(name.startsWith("|ȸ")||(name.indexOf("|ȸ")!=-1&&name.indexOf("|ȸ")<20)){
				holder.txt_itemName.setBackgroundColor(Color.parseColor("#c96500"));
				holder.txt_itemName.setTextColor(Color.WHITE);
				try{
					int uu = name.indexOf("|ȸ");
					if(uu>-1)text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), uu, uu+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			// The "|t" marker within the first 15 characters sets blue text and is hidden; the
			// star rule inside can give a grey background.
			if(name.startsWith("|t")||(name.indexOf("|t")!=-1&&name.indexOf("|t")<15)){
				holder.txt_itemName.setTextColor(Color.parseColor("#1851D6"));
				
				Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_must_prod);
				   BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
				   bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				   if(name.indexOf("*")!=-1&&name.indexOf("*")<15 && name.indexOf("7*")==-1&&name.indexOf("5*")==-1&&name.indexOf("3*")==-1)
						holder.txt_itemName.setBackgroundColor(Color.parseColor("#BFBFBF"));
				int uu = name.indexOf("|t");
				if(uu>-1){
					try{
						text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), uu, uu+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception e) {
					}
				}
			}
			double stock = getItem(position).getItemStock();
			// Stock colouring comes after the marker colours, so it replaces their text colour.
			// Example with lowStockLevel 10: stock 0 gives light red, -2 magenta, -1 or -0.5 no
			// change, 1 to 10 dark red, 11 no change.
			if(stock<=0){
				if(stock==0){
					holder.txt_itemName.setTextColor(Color.parseColor("#FFA1A1"));
				}
				else if(stock<-1){
					holder.txt_itemName.setTextColor(Color.MAGENTA);
				}
			}
			else if(stock>0&&stock<=lowStockLevel&&lowStockLevel!=-1){
				holder.txt_itemName.setTextColor(Color.parseColor("#730000"));
			}
			
			// The "|a" marker at the start or after "% " sets a tiled pattern background and is
			// hidden; the star rule can replace that background with grey.
			if(name.startsWith("|a")||name.indexOf("% |a")!=-1){
				
				Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_kihnu);
				   BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
				   bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				holder.txt_itemName.setBackgroundDrawable(bitmapDrawable);
				
				if(name.indexOf("*")!=-1&&name.indexOf("*")<15&& name.indexOf("7*")==-1&&name.indexOf("5*")==-1&&name.indexOf("3*")==-1)
					holder.txt_itemName.setBackgroundColor(Color.parseColor("#BFBFBF"));
				try{
					int uu = name.indexOf("|a");
					if(uu>-1)
						text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), uu, uu+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
				
			}
			// Hides only "|_", leaving the following space visible, and sets a pale background.
			int backgroundMarker = name.indexOf("|_ ");
			if(backgroundMarker!=-1){
				holder.txt_itemName.setBackgroundColor(Color.parseColor("#f5f0b7"));
				if(name.indexOf("*")!=-1&&name.indexOf("*")<15&& name.indexOf("7*")==-1&&name.indexOf("5*")==-1&&name.indexOf("3*")==-1)
					holder.txt_itemName.setBackgroundColor(Color.parseColor("#BFBFBF"));
				try{
					text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT),backgroundMarker ,backgroundMarker+2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}catch (Exception e) {
				}
			}
			// The "⇈" character sets a pale green background but stays visible.
			backgroundMarker = name.indexOf("⇈");
			if(backgroundMarker!=-1){
				holder.txt_itemName.setBackgroundColor(Color.parseColor("#ddffd9"));
				if(name.indexOf("*")!=-1&&name.indexOf("*")<15&& name.indexOf("7*")==-1&&name.indexOf("5*")==-1&&name.indexOf("3*")==-1)
					holder.txt_itemName.setBackgroundColor(Color.parseColor("#BFBFBF"));
			}
			// The promotion flag overrides any name background set so far; later rules can still
			// replace it.
			if(applyPromo)
				holder.txt_itemName.setBackgroundColor(Color.parseColor("#E4CEEA"));
			// Dark red text for "##" names, only while topPrior is off.
			if(name.contains("##")&&!isTopPrior()){
				holder.txt_itemName.setTextColor(Color.parseColor("#9e0e03"));
			}


			// Hides the first four characters, "x |a".
			if(name.startsWith("x |a")){
				try{
				text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT),0 , 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			// The "|v" marker within the first 14 characters is only hidden; it changes no
			// colours.
			if(name.startsWith("|v")||(name.indexOf("|v")!=-1&&name.indexOf("|v")<14)){
				try{
					int markerIndex = name.indexOf("|v");
					if(markerIndex>-1)text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), markerIndex, markerIndex+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			if(name.startsWith("|z")||(name.indexOf("|z")!=-1&&name.indexOf("|z")<14)){
				holder.txt_itemName.setTextColor(Color.BLACK);
				// Needs at least two '%' characters to colour the part between the first two.
				if(name.indexOf("%")!=-1&&name.indexOf("%")!=name.lastIndexOf("%")){
					int start = name.indexOf("%");
					// ss is one past the second '%'. Example: "|z %5% x" gives start 3 and
					// remainder "5% x" with indexOf 1, so ss is 6 and "%5%" turns yellow.
					int ss = start+2+name.substring(start+1, name.length()).indexOf("%");
					try{
						if(start>-1&&ss>-1)text3.setSpan(new ForegroundColorSpan(Color.parseColor("#ffe712")), start, ss, Spanned.SPAN_INTERMEDIATE);
					}catch (Exception e) {
					}
				}
				Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_disc_prod);
				   BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
				   bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				   holder.txt_itemName.setBackgroundDrawable(bitmapDrawable);
				   
					try{
						int uu = name.indexOf("|z");
						if(uu>-1)text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), uu, uu+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception e) {
					}
			}
			 
			// "|R" wins over "|r" through the else: both give red text and hide the marker, but
			// only "|R" makes the whole name bold.
			if(name.startsWith("|R")||name.indexOf("% |R")!=-1){
				holder.txt_itemName.setTextColor(Color.RED);
				try{
					text3.setSpan(new StyleSpan(Typeface.BOLD), 0, text3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
				try{
					int markerIndex = name.indexOf("|R");
					if(markerIndex>-1)text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), markerIndex, markerIndex+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			else if(name.startsWith("|r")||name.indexOf("% |r")!=-1){
				holder.txt_itemName.setTextColor(Color.RED);
				try{
					int markerIndex = name.indexOf("|r");
					if(markerIndex>-1)text3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), markerIndex, markerIndex+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			// These come late so they override most earlier colours; with both words present,
			// MEMO's background replaces the black one.
			if(name.indexOf("NOTALLOWED")!=-1){
				holder.txt_itemName.setBackgroundColor(Color.BLACK);
				holder.txt_itemName.setTextColor(Color.RED);
			}
			if(name.indexOf("MEMO")!=-1){
				holder.txt_itemName.setBackgroundColor(Color.parseColor("#b3ffcc"));
			}
			int txlen = text3.length();
			// Must-status items get red bold names only while topPrior is off.
			if(mustProd&&!isTopPrior()){
				holder.txt_itemName.setTextColor(Color.parseColor("#DE1F1F"));
				if(txlen>-1){
					try{
						text3.setSpan(new StyleSpan(Typeface.BOLD), 0, txlen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}catch (Exception e) {
					}
				}
			}
			// Bold red runs from the start of the name through one character past "(-)". Example:
			// "(-) Milk" has the marker at 0, so 0..4 covers "(-) ". If the marker ends the name,
			// the end index passes the text length, the first setSpan throws and the catch skips
			// both spans.
			if(name.indexOf("(-)")!=-1){
				int markerIndex = name.indexOf("(-)");
				try{
					if(markerIndex>-1)text3.setSpan(new StyleSpan(Typeface.BOLD), 0, markerIndex+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text3.setSpan(new ForegroundColorSpan(Color.parseColor("#DE1F1F")), 0, markerIndex+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			// Same rule as "(-)", with an orange colour.
			if(name.indexOf("(!)")!=-1){
				int markerIndex = name.indexOf("(!)");
				try{
					if(markerIndex>-1)text3.setSpan(new StyleSpan(Typeface.BOLD), 0, markerIndex+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text3.setSpan(new ForegroundColorSpan(Color.parseColor("#f58d2c")), 0, markerIndex+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			// For each of these characters, only the first occurrence is drawn as its icon bitmap
			// in place of the character.
			if(name.indexOf("²")!=-1){
				ind = name.indexOf("²");
				try{
					text3.setSpan(new ImageSpan(chrissmiley),ind,ind+1 ,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}catch (Exception e) {
				}
			}
			if(name.indexOf("ª")!=-1){
				ind = name.indexOf("ª");
				try{
					text3.setSpan(new ImageSpan(infosmiley),ind,ind+1 ,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}catch (Exception e) {
				}
			}
			if(name.indexOf("π")!=-1){
				ind = name.indexOf("π");
				if(ind>-1){
				try{
					text3.setSpan(new ImageSpan(possmiley),ind,ind+1 ,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}catch (Exception e) {
				}
			}
			}
			if(name.indexOf("δ")!=-1){
				ind = name.indexOf("δ");
				if(ind>-1){
				try{
					text3.setSpan(new ImageSpan(dispsmiley),ind,ind+1 ,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}catch (Exception e) {
				}
			}
			}
			
			// Colours the text between the last "<<" and the last ">>"; if that ">>" comes before
			// the "<<", the span start passes its end, setSpan throws and nothing is coloured.
			int openIndex = name.lastIndexOf("<<");
			if(openIndex!=-1){
				int closeIndex = name.lastIndexOf(">>");
				if(closeIndex>-1){
					try{
					text3.setSpan(new ForegroundColorSpan(Color.parseColor("#B80000")),openIndex+2,closeIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch (Exception e) {
				}
			}
			}
			
			
			// These prefix rules near the end win over earlier backgrounds and text colours. "sv-
			// " and "sv+ " set a grey background with pink or green text, "o+ " sets a green
			// background, and any other name starting with lowercase 'o' gets a pink one.
			if(name.startsWith("sv")){
				if(name.startsWith("sv- ")){
					holder.txt_itemName.setBackgroundColor(Color.GRAY);
					holder.txt_itemName.setTextColor(Color.parseColor("#FFBFBA"));
				}
				else if(name.startsWith("sv+ ")){
					holder.txt_itemName.setBackgroundColor(Color.GRAY);
					holder.txt_itemName.setTextColor(Color.GREEN);
				}
			}
			else if(name.startsWith("o")){
				if(name.startsWith("o+ "))
					holder.txt_itemName.setBackgroundColor(Color.parseColor("#B5EAAA"));
				else
					holder.txt_itemName.setBackgroundColor(Color.parseColor("#FFE3DF"));
			}
			
			// Last rule applied, so "x " at the start or "% x" anywhere gives a dark grey
			// background and yellow text regardless of earlier rules.
			if(name.startsWith("x ")||name.indexOf("% x")!=-1){
				holder.txt_itemName.setBackgroundColor(Color.DKGRAY);
				holder.txt_itemName.setTextColor(Color.YELLOW);
			}
			
			// Text is set only after all spans are in place; BufferType.SPANNABLE keeps the spans.
			holder.txt_itemCode.setText(text,BufferType.SPANNABLE );
			holder.txt_itemPrice.setText(text2, BufferType.SPANNABLE);
			holder.txt_itemName.setText(text3, BufferType.SPANNABLE);

			// The photo is looked up by item code on every bind; a null bitmap clears the image
			// view.
			holder.itemImage.setImageBitmap(getImage(code));
		}
		return convertView;
	}
	
	/**
	 * Saves a background as a ConstantState, or null when the view has none.
	 */
	private static Drawable.ConstantState backgroundState(View v){
		Drawable d = v.getBackground();
		return d==null?null:d.getConstantState();
	}

	/**
	 * Creates a fresh drawable from the saved state, or clears the background when none was saved.
	 */
	private static void restoreBackground(View v, Drawable.ConstantState state){
		v.setBackgroundDrawable(state==null?null:state.newDrawable());
	}

	public int getLowStockLevel() {
		return lowStockLevel;
	}

	public void setLowStockLevel(int lowStockLevel) {
		this.lowStockLevel = lowStockLevel;
	}

	/**
	 * Records getCount() before the superclass add, which is the index the item takes. Example:
	 * with three rows shown, the new item's id maps to 3. The item is also appended to items so
	 * the filter can find it later.
	 */
	public void add(MyItemDetails newItem, long id) {
		mIdToPosition.put(id, getCount());
		super.add(newItem);
		items.add(newItem);
	}
	
	@Override
	public void remove(MyItemDetails object) {
		// Removes the item from the shown rows, its id from the map and its first occurrence from
		// items.
		super.remove(object);
		mIdToPosition.remove(object.id);
		items.remove(object);
	}
	/**
	 * Builds a default path from the code, with '/' replaced by '_', plus ".jpg". When tooted
	 * holds a product for the code, that path is replaced by the first existing file named after
	 * the product ID (with '/' and spaces as '_') and ending in .jpg, .JPG, .png or .PNG, or else
	 * by the last candidate tried.
	 */
	private Bitmap getImage(String produ){
		Product prod = null;
		String path = ((SalesModule)context).appDir+"/image/"+produ.replace('/', '_')+".jpg";
			prod = ((SalesModule)context).tooted.get(produ);
		if(prod!=null)
				{
				File imgFile = new File(((SalesModule)context).appDir+"/image/"+prod.getID().replace('/', '_').replaceAll(" ", "_")+".jpg");
				if(!imgFile.exists()) imgFile=new File(((SalesModule)context).appDir+"/image/"+prod.getID().replace('/', '_').replaceAll(" ", "_")+".JPG");
				if(!imgFile.exists()) imgFile=new File(((SalesModule)context).appDir+"/image/"+prod.getID().replace('/', '_').replaceAll(" ", "_")+".png");
				if(!imgFile.exists()) imgFile=new File(((SalesModule)context).appDir+"/image/"+prod.getID().replace('/', '_').replaceAll(" ", "_")+".PNG");
				// When no ID-named file exists, the product has a photo id and the webimages
				// property is exactly "true", the photo id names the file instead.
				if(prod.getPhotoid()!=null&&!imgFile.exists()&&"true".equals(((SalesModule)context).mjProps.getProperty("webimages"))){
					String pname = prod.getPhotoid();
					if(pname!=null)
						{
							if(pname.indexOf("|")!=-1){
								// A photo id with '|' is reduced to its first two tokens joined
								// without the separator; "ab|cd|ef" becomes "abcd".
								StringTokenizer st = new StringTokenizer(pname,"|");
								pname=st.nextToken()+(st.hasMoreTokens()?st.nextToken():"");
							}
							if(pname.indexOf(".jpg")==-1||pname.indexOf(".JPG")==-1)
							{
							// An extension is appended only if a matching .jpg or .JPG file
							// exists; otherwise the bare name is used.
							if(new File(((SalesModule)context).appDir+"/image/"+pname+".jpg").exists()) pname=pname+".jpg";
							if(new File(((SalesModule)context).appDir+"/image/"+pname+".JPG").exists()) pname=pname+".JPG";
							}
							imgFile = new File(((SalesModule)context).appDir+"/image/"+pname);
						}
				}
				path=imgFile.getAbsolutePath();
				}
		
		// larger files are decoded with a bigger sample size
		int jaga = 1; 
		// Example: a 30,000-byte file falls in the 20000..50000 band, so inSampleSize is 4 and the
		// bitmap is decoded at a quarter of its width and height. Missing files keep 1.
		File f = new File(path);
		if(f.exists()){
			if(f.length()>10000&&f.length()<15000){
				jaga = 2;
			}
			else if(f.length()>15000&&f.length()<=20000){
				jaga = 3;
			}
			else if(f.length()>20000&&f.length()<=50000){
				jaga = 4;
			}
			else if(f.length()>50000&&f.length()<=80000){
				jaga = 5;
			}
			else if(f.length()>80000){
				jaga = 6;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = jaga;
		options.inPurgeable = true;
		// decodeFile returns null when the path cannot be decoded, for example when the file is
		// missing.
		return BitmapFactory.decodeFile(path,options);

	}
	
	/**
	 * Clears the previously selected item's flag, ignoring failures such as a position no longer
	 * shown after filtering, sets the new flag and refreshes the list. Passing -1 clears the
	 * selection and returns -1.
	 */
	public long setSelectable(int position){
		if(mCurrSelected!=-1){
			try{
				getItem(mCurrSelected).isItemSelected = false;
			}catch (Exception e) {
			}
		}
		if(position!=-1){
			getItem(position).isItemSelected = true;
		}
		mCurrSelected = position;
		this.notifyDataSetChanged();
		return getSelectedId();
	}
	
	public long setSelectableId(long id){
		// Tries the stored position first and rescans when it is out of range or now holds another
		// id; the scan keeps the last match, or -1 when none matches.
		int pos = (Integer) mIdToPosition.get(id);
		if(pos>=getCount()||getItemId(pos)!=id){
			pos = -1;
			for(int i=0;i<getCount();i++)
				if(getItemId(i)==id) pos = i;
		}
		return setSelectable(pos);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when the position cannot be read, so missing rows report id 0.
		long l = 0;
		try{
			l = super.getItem(position).id;
		}catch (Exception e) {
		}
		return l;
	}	

	@Override
	public Filter getFilter() {
		if(filter == null)
			filter = new ProductListPICTFilter();
		return filter;
	}
	
	@Override
	public boolean hasStableIds() {
		// Ids come from the items themselves, so they stay with an item across list changes.
		return true;
	}
	
	public long getSelectedId(){
		return (mCurrSelected==-1)?-1:getItemId(mCurrSelected);
	}
	/**
	 * Filters the master items list off the UI thread, as Filter does, and republishes the result
	 * into the shown rows.
	 */
	private class ProductListPICTFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			String prefix = constraint.toString().toLowerCase();
			// "+" or "." splits the query into two parts that must both match
			int plusIndex = prefix.indexOf("+");
			int dotIndex = prefix.indexOf(".");
			String resu1 = prefix;
			String resu2 = null;
			// When both "+" and "." appear, the dot split wins because it runs second; a dot at
			// index 0 does not split. Example: "milk+1l" gives "milk" and "1l".
			if(plusIndex!=-1){
				resu1 = prefix.substring(0,plusIndex);
				resu2 = prefix.substring(plusIndex+1);
			}
			if(dotIndex>0){
				resu1 = prefix.substring(0,dotIndex);
				resu2 = prefix.substring(dotIndex+1);
			}
			if (prefix != null && prefix.length() != 0) {

				// Works on a clone so additions to items during filtering do not disturb the loop.
				ArrayList<MyItemDetails> list = (ArrayList<MyItemDetails>) items.clone();
	            final ArrayList<MyItemDetails> nlist = new ArrayList<MyItemDetails>();
	 
	            int count = list.size();
	 
	            for (int i = 0; i < count; i++) {
	            	MyItemDetails pkmn = list.get(i);
	                String value = pkmn.getItemName().toLowerCase();
	                String code = pkmn.getItemCode().toLowerCase();
	                String ean = pkmn.getItemEAN().toLowerCase();
	                // Each field is first passed through Utils.cleanLitLatEst. A single query
	                // matches when it occurs in the name, code or EAN; two parts must both occur
	                // in the same field.
	                if(resu2==null){
		                if ((Utils.cleanLitLatEst(value).indexOf(prefix.toLowerCase())!=-1) ||(Utils.cleanLitLatEst(code).indexOf(prefix.toLowerCase())!=-1)||
		                		 (Utils.cleanLitLatEst(ean).indexOf(prefix.toLowerCase())!=-1)) {
		                	nlist.add(pkmn);
		                }
	                }
	                else{
	                	if((Utils.cleanLitLatEst(value).indexOf(resu1.toLowerCase())!=-1)&&(Utils.cleanLitLatEst(value).indexOf(resu2.toLowerCase())!=-1)||
		                		 (Utils.cleanLitLatEst(code).indexOf(resu1.toLowerCase())!=-1)&&(Utils.cleanLitLatEst(code).indexOf(resu2.toLowerCase())!=-1)||
		                		 (Utils.cleanLitLatEst(ean).indexOf(resu1.toLowerCase())!=-1)&&(Utils.cleanLitLatEst(ean).indexOf(resu2.toLowerCase())!=-1)){
	                		nlist.add(pkmn);
	                	}
	                }
	            }
	            results.values = nlist;
	            results.count = nlist.size();
	 
	            return results;
	        } else {
	            // An empty query returns a copy of every item.
	            ArrayList<MyItemDetails> list = new ArrayList<MyItemDetails>(items);
	 
	            results.values = list;
	            results.count = list.size();
	 
	            return results;
	        }
	    }

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			
			// Replaces the shown rows with the result; clear and the one-argument add belong to
			// ArrayAdapter and leave items and the id map untouched, so the next query still
			// searches everything.
			filtered = (ArrayList<MyItemDetails>) results.values;
			// Let the adapter know about the updated list
			notifyDataSetChanged();
			clear();
			if(filtered!=null){
				int l = filtered.size();
				for (int i = 0; i < l; i++)
					add(filtered.get(i));
			}
		}

	}
}
