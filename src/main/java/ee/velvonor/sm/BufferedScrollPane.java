/*
 * Drives the product list of the order screen and the popup amount pad that edits the selected
 * product. Rows enter through add(), which appends to the parallel data, texts and prices vectors
 * and records a text-to-ID entry and a parsed price. updateList() then rebuilds the ListView
 * adapter (list or list2) or the GridView adapter from those vectors, decorating each row with
 * prices, discounts, ordered amounts and supervisor markers. A tap goes through onItemClick, which
 * sets lastSelectedItem via listMoved and itemSelection and opens the pad. Pad keys go to onClick,
 * which changes prod1's selected amount or opens a feature dialog. Closing the pad runs makeEnd,
 * which checks amount, stock and licence rules before parent.addProdListOrders() commits the
 * lines; swipes and group buttons refill the list through parent.manageProdList().
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

/**
 * The class is its own listener for clicks, keys, touches, item selection, item clicks, long
 * clicks and dialog cancel, so one instance may serve many views and each callback must tell its
 * source apart by the View, AdapterView or DialogInterface it is given.
 *
 * Product list pane with the amount pad, its action buttons and swipe-based group switching.
 *
 * Product pane shown as a grid (gw, when columns > 0) or as a list (listLV); each selection
 * updates the title line, the image and web-link buttons and the checked flags.
 *
 * Product list pane with an amount keypad and per-product action buttons. It handles clicks for
 * all of them through one listener.
 *
 * It covers the listing dialog, discount handling
 * for a selected product, the web link, and the delayed toast reset.
 *
 * This pane shows product images, either in a fullscreen zoom dialog or inline beside optional
 * line info, and holds the minus, reprice and return mode flags.
 *
 * This view hosts the product list (listLV) and an optional multi-column grid (gw). It routes taps
 * on either one to the amount pad, the price list, the return/reprice dialog or the shop-version
 * amount dialog.
 */
public class BufferedScrollPane extends LinearLayout implements
        View.OnClickListener, View.OnKeyListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnLongClickListener,
        DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {

    private static final long serialVersionUID = 1L;

    /**
     * Size handed to Utils.decodeImage for each button icon decoded in this class, so every icon
     * is decoded to the same target size.
     */
    int requiredsize = 100;

    /**
     * Grid captions, one per grid cell, built by updateList in gallery mode in the same order as
     * mUrls and urlProds. It is still null when the constructor builds the first MyImageAdapter.
     */
    private String[] teksts;

    /**
     * Products shown in the grid, in cell order, so a grid position (lastSelectedGalleryindex)
     * indexes it directly. It is only filled by updateList in gallery mode; list mode reads data
     * instead.
     */
    private Vector urlProds;

    /**
     * Same SalesModule object as parent, set in the constructor; getSM() returns it and the swipe
     * listener reaches the module through it.
     */
    private SalesModule SM = null;

    /**
     * Set true after a left or right swipe moved the list to another group; a right swipe under
     * swipeFilter2 sets it back to false.
     */
    public boolean wasSwiped = false;

    /**
     * Set by the group-load methods (loadSelectedGrupp and its relatives). While it is true, the
     * next swipe in either direction restores the customer title and the normal list instead of
     * stepping to another group, then clears the flag.
     */
    public boolean wasGrBtnUsed = false;

    /**
     * Auto-enter delay in milliseconds taken from the "autoenter" preference; 0 turns auto entry
     * off. Each choice adds 50 ms, so "0.7 sec" becomes 750. A digit key starts waitForWild with
     * this delay, and tryEnterAmount is only started when it is above 0.
     */
    private long autoentertime = 0;

    /**
     * When true, a swipe reload or loadProdlist re-selects the group last chosen by button,
     * through loadNewGroupbyTag.
     */
    private boolean groupCHMemory = false;

    /**
     * Gates the "not enough stock" confirmation in the discount button path and in makeEnd. The
     * constructor sets it to false when amount.nostockconfirm is "true".
     */
    private boolean askQTY = true;

    /**
     * Tag of the group button last used; loadProdlist compares it with each button tag in the
     * first group row to re-highlight that button.
     */
    public String buttonGroupTagUsed = null;

    /**
     * Text of the group item checked by loadNewGroup(int). Swipes and loadProdlist pass it to
     * loadNewGroupbyTag to restore that group.
     */
    public String buttonGroupUsed = null;

    public String buttonGroup2Used = null;

    /**
     * Decimal point key of the pad. Its text "." reaches onClick as a numeric label and starts the
     * fractional part of the amount.
     */
    private Button dot = null;

    /**
     * Number of grid columns, taken from the first character of the "gallerym" preference (2 to
     * 5). Any value above 0 means grid mode throughout the class: selection comes from
     * lastSelectedGalleryindex and urlProds instead of the list.
     */
    int columns = 0;

    /**
     * filterUsed is set by getCol and cleared in makeEnd; filterUsed2 lets updateList scroll to
     * selectedItemRow once after a filter change and is cleared there.
     */
    public boolean filterUsed = false;
    public boolean filterUsed2 = false;
    public boolean gwMultiMode = false;
    public boolean listMultiMode = false;

    /**
     * Content view of the pad dialog. The constructor fills it with the digit rows (esi4, esim,
     * tein), then kolm, neli and rll; addImage may rebuild it with rll first.
     */
    private LinearLayout panelPad = null;

    /**
     * Prefix for the list2 price text, built from the price resource and " : ".
     */
    private String hind = null;

    /**
     * Row of lastSelectedItem found by the list-mode rebuild in updateList (0 when not found);
     * getCol and updateList use it to scroll back to that row.
     */
    private int selectedItemRow = 0;


    // custPricesAll sisaldab k6ikide cliente ja tootega hindasid et neist siis
    // kliendi j2rgi t6mmata
    public HashMap custPricesAll = null;
    /**
     * custHinnadAll is read from visorprices.obj; both maps are handed to a new SuperVisorDialog
     * wherever one is created here. custPricesAll, from visoroosmem.obj, maps a customer ID to
     * that customer's custPrices map and is written back to that file after a removal.
     */
    public HashMap custHinnadAll = null;

    /**
     * Product ID to the price parsed from the price text given to add(); showDisc and updateList
     * compare it with the product's base price.
     */
    public HashMap<String, Double> currentPrices = null;
    /**
     * Product ID to the campaign or long-list price found while building list rows in updateList;
     * showDisc reads it to decide whether a discount is allowed.
     */
    HashMap currentAlePrices = null;
    /**
     * Product ID to a date string for the selected customer, whose last character is "+" or "-" or
     * which contains "*". updateList turns it into "o+" or "o-" row markers, and markFromHis turns
     * it into supervisor lines.
     */
    public HashMap custPrices = null;

    /**
     * Product ID to the amount shown on the row; replaced by a new empty map on every updateList
     * call.
     */
    public HashMap<String, Double> prodAmounts = null;

    private ArrayList svvec = null;

    String[] mFiles = null;

    GridView gw = null;

    MyImageAdapter gwAD = null;

    /**
     * Counts forward skips over empty groups in loadNewGroupSecond, so that method recurses at
     * most 10 extra times before resetting it to 0.
     */
    int countgr = 0;

    /**
     * Amount pad dialog; built once in the constructor and only shown or hidden afterwards. This
     * object is its cancel listener, so dismissing it runs onCancel.
     */
    public Dialog pad = null;

    /**
     * Fullscreen image dialog; showImage creates a new one each time a picture is opened.
     */
    public Dialog imageDia = null;

    /**
     * Product the pad keys act on. onClick sets it from the checked row and onItemClick sets it
     * from the grid; many dialog callbacks read it later, so it can change while a dialog is open.
     */
    Product prod1 = null;


    /**
     * Raised after a memo is saved or deleted; read outside this class.
     */
    public boolean memoChange = false;

    /**
     * Raised after a listing is added, changed or removed through the listing dialog.
     */
    public boolean listedChange = false;

    /**
     * Fast memo mode: while true, the memo button stores the fixed text "fast memo" without a
     * dialog. The fast checkbox in the memo dialog sets it; a long press on the memo button clears
     * it.
     */
    private boolean memofastmode = false;

    /**
     * Comment, KPI, pour, cocktail and validity-date views of the listing dialog. getListingView
     * assigns them and chsUpdListing reads them when the dialog is confirmed.
     */
    private TextView listcommtext = null;

    private TextView listkpi = null;

    private CheckBox pourCB = null;
    private CheckBox cocktailCB = null;
    private Button validBtn = null;

    /**
     * Calendar of the validity-date popup; its selectedDate becomes CustProd.validuntil in
     * chsUpdListing.
     */
    private CalendarView cv = null;

    // ajutine toast onscreen n2itamiseks
    private Toast tempToast = null;

    /**
     * Text view of the amount toast. showToast creates it and showToastx reuses it, so only the
     * first call builds the views; resetToast only acts while it holds text.
     */
    private TextView textView = null;

    /**
     * Container passed to the toast as its view; kept so that later showToastx calls can pass the
     * same layout to fireLongToast.
     */
    private LinearLayout layout = null;

    /**
     * Stop flag for the toast threads. Before API O the repeat loop in fireLongToast runs until it
     * is true; many click paths set it to stop the toast.
     */
    public volatile boolean mStopThread = false;

    /**
     * Custom toast used on API O and above, shown for 120 seconds and cancelled by the watcher
     * thread or by resetToast.
     */
    private CustomToast ct = null;

    /**
     * Last toast watcher thread started by fireLongToast; each call starts a new one.
     */
    private Thread t = null;

    /**
     * Display text to product ID. add() stores the plain text and updateList stores each decorated
     * list text, so the Enter key handler and itemSelection can map the adapter's text back to a
     * product. Equal texts overwrite each other.
     */
    private HashMap prods = new HashMap<String, Product>();

    /**
     * The data to display.
     * Vector synchronizes each single call, but a check followed by an add or a get is not atomic
     * when threads t, thr or thr2 touch these lists.
	 * data, texts and prices are parallel: add() appends to all three, so one index addresses the
	 * same product in each.
     */
    private Vector data = new Vector();
    /**
     * Row texts, parallel to data and prices; updateList decorates copies of these strings, not
     * the stored ones.
     */
    private Vector texts = new Vector();

    /**
     * Raw price strings given to add(); updateList passes each one to the list adapter row as
     * currprice.
     */
    private Vector prices = new Vector();

    /**
     * While true, itemSelection skips the title and pad-title update; itemSelection resets it to
     * false at the end of that block.
     */
    public boolean gUsed = false;

    /**
     * Row count given to the constructor as size.
     */
    private int visibleRows = 5;

	/**
	 * The list widget.
	 */
    public ListView listLV = null;

    /**
     * Position saved before a group-button load; a swipe after that load scrolls back to it.
     */
    public int lastUsedListindex = 0;

    /**
     * Product selected before a group-button load; the load methods call locateProdName with its
     * name to find it again in the new list.
     */
    public Product lastUsedItem = null;

	/**
	 * The list model.
	 */
    public MyAdapterSelectable list = null;
    /**
     * Image-capable adapter used when showStatus is 1; list (MyAdapterSelectable) is used when
     * showStatus is 0.
     */
    public MyItemListBaseAdapter list2 = null;

    /**
     * Offset added to list positions in itemSelection when the selected flags of products are
     * synced; set by select(index) and reset to 0 by removeAll.
     */
    public int selectionPointer = 0;

	/**
	 * The parent containing this scroll pane.
	 */
    private SalesModule parent = null;

    /**
     * Info prefix built by itemSelection from stock, last amount, last date, suggestion and matrix
     * price; onItemClick puts it in front of the product name in the pad title.
     */
    private String eestext = "";

    /**
     * Set true only around the gUsed() call in itemSelection when the last product had a negative
     * amount.
     */
    public boolean isMinus = false;

    /**
     * Optional price list listener, told through itemChanged() whenever the selection changes in
     * price-list mode.
     */
    private AbstractPriceList priceList = null;

    /**
     * When true and the parent's showpad is set, itemSelection colours p1 blue for products with
     * isDiffColor and white otherwise.
     */
    private boolean standardMode = false;

    private int lastFoundIndex = 0;

    /**
     * Case mode: the case button's long press toggles it together with the pad background. isRed()
     * reports it unless the console zip setting forces false, and a set flag turns entered amounts
     * into cases.
     */
    boolean point = false;

    boolean red = false;

    /**
     * Action-filter toggle of the discount button's long press: while true the product filter
     * shows action products only.
     */
    boolean redx = false;

    /**
     * Fast OOS: when true the OOS button saves the mark directly instead of opening SVProdDialog.
     * Persisted under "oosfast" by setOosfast.
     */
    boolean oosfast = false;

    /**
     * Fast INS: same as oosfast for the INS button, persisted by setInsfast.
     */
    boolean insfast = false;

    boolean yellow = false;

    /**
     * Colours used by setListRed, setListYellow and setListGreen on the search field; the
     * constructor replaces all three defaults with lighter tints.
     */
    private int colyel = Color.YELLOW;

    private int colgre = Color.GREEN;

    private int colred = Color.parseColor("#C00000"); // dark red

    /**
     * When true, listRuled commits the orders and refreshes the list; listRuled sets it back to
     * true at its end.
     */
    private boolean rule = true;

    /**
     * Panel whose button children itemSelection resets to black text and whose background follows
     * standardMode.
     */
    public LinearLayout p1 = null;

    /**
     * Product the pad title, discount, memo and makeEnd checks refer to; set by itemSelection and
     * never cleared here, so it keeps the last choice after the list changes.
     */
    Product lastSelectedItem = null;

    /**
     * Data index of the last tapped row, or -1 when there is none.
     */
    public int lastSelectedindex = -1;

    /**
     * Grid cell of the last tapped image, or -1; getSelectedIndex returns it in grid mode.
     */
    public int lastSelectedGalleryindex = -1;

    public ShowImage si = null;

    /**
     * Amount from the "palletwarning" property at or above which makeEnd asks for confirmation on
     * products flagged isDiffColor; 0 turns the check off.
     */
    private int palletwarning = 0;

    /**
     * When true, the next digit key first resets prod1's amount to 0, so typing replaces an amount
     * left from an earlier visit instead of extending it.
     */
    public boolean newvalue = false;

    /**
     * Supervisor dialogs, kept between clicks; several are re-pointed at the current product with
     * setStuff instead of being rebuilt.
     */
    private SVPadDialog sv = null;

    public SVProdDialog svp = null;

    public SVProdDistDialog svd = null;

    public SVProdOpporDialog svo = null;

    public SVProdPalletDialog svdi = null;

    public SVTicTacToeDialog svt = null;

    public SVLeheDialog svl = null;

    public SVLeheTJDialog svl2 = null;

    /**
     * Colour last applied to the search field by the setList* methods; returned by getListColor,
     * -1 before any call.
     */
    private int lastcolor = -1;

    /**
     * List colour flags, of which at most one is set by the setList* methods; onClick and keyTyped
     * turn them into the product's ordBreak (green 1, red 2, yellow 3, none -1).
     */
    private boolean isListRed = false;
    private boolean isListGreen = false;
    private boolean isListYellow = false;

    /**
     * rll is the bottom part of the pad holding the optional line-info text and zoomPanel with the
     * inline picture; both take touches so that lifting a finger on them ends the entry.
     */
    RelativeLayout zoomPanel = null;
    RelativeLayout rll = null;

    /**
     * Inline picture view rebuilt by addImage; a long press opens the fullscreen image and a touch
     * ends the entry.
     */
    ImageView zoom = null;
    TextView lisatext = null;

    /**
     * VAT price format: English locale with at most two decimals and no grouping, so 12 prints as
     * "12" and 12.345 as "12.35" under the default rounding.
     */
    private NumberFormat nfvat = NumberFormat.getInstance(Locale.ENGLISH);


    /**
     * The pad window's position is set once, on the first tap: gravity top at y 50, or bottom at y
     * -50 with the "padposition" preference.
     */
    private boolean firstClick = false;

    /**
     * Basket button: commits the entered lines with addProdListOrders and opens the order summary
     * when the order has lines.
     */
    private ImageButton korv = null;

    /**
     * Shown when "markall" is "true"; opens the confirmation that turns the customer's stored
     * OOS/INS dates into supervisor lines.
     */
    private ImageButton markAll = null;

    /**
     * Clears prod1's amount, discount and action and removes its order line, supervisor lines,
     * defective lines and stored OOS date.
     */
    private ImageButton del = null;

    /**
     * Discount button: a tap checks stock and opens the discount dialog via showDisc; a long press
     * toggles the action-product filter.
     */
    private ImageButton aleBtn = null;

    /**
     * Dealer stock button, only set up in dealer or warehouse mode.
     */
    private ImageButton dealerBtn = null;

    /**
     * compProd replaces the group button in merchandiser mode and opens the supervisor product
     * evaluation; webLink opens the product's web link.
     */
    private ImageButton compProd = null;
    private ImageButton webLink = null;

    /**
     * Last-price button, shown instead of the basket when "lastprice.button" is "true" outside
     * supervisor ordering.
     */
    private ImageButton lastPrice = null;

    /**
	 * group change
	 */
    public ImageButton chGrBtn = null;

    /**
     * icon that opens product info
     */
    private ImageButton infoBtn = null;

    /**
     * case button
     */
    private ImageButton caseBtn = null;

    /**
     * stairs button
     */
    private ImageButton stairsBtn = null;

    /**
     * asset tester button
     */
    private ImageButton testerBtn = null;

    /**
     * bonus burn sale button
     */
    private ImageButton useBonusBtn = null;


    /**
     * tic-tac-toe button
     */
    private ImageButton tictacBtn = null;

    /**
     * Product sv button
     */
    private ImageButton prodsvBtn = null;

    /**
     * sort list as per data from order defined plan
     */
    private ImageButton sortOkBtn = null;

    /**
     * Group filter button; its click ends the entry and opens the product filter dialog.
     */
    private ImageButton groupBtn = null;

    /**
     * Picture button, tinted green or pink by itemSelection depending on whether an image file
     * exists for the selected product.
     */
    private ImageButton imageBtn = null;

    /**
     * Supervisor price button; a tap opens SVProdDialog with both OOS and INS off.
     */
    private ImageButton svBtn = null;
    // SelfValidation
    private ImageButton oosBtn = null;
    // SelfValidation Reordering
    private ImageButton rauBtn = null;
    // SelfValidation Distributions
    private ImageButton distBtn = null;
    // tootega seotud memo edastamiseks ja vaatamiseks
    private ImageButton memoBtn = null;

    /**
     * Applies the product's applyPromoDisc and applyPromoCode to the selected product.
     */
    private ImageButton applyPromoBtn = null;


    /**
     * Listing button, used only when the listing feature is on: a tap edits the listing, a long
     * press shows the customer's fixed products in the status.
     */
    public ImageButton listiBtn = null;

    // self-validation planning in any possible way button
    private ImageButton opporBtn = null;

    // self-validation planned display
    private ImageButton svdisplayBtn = null;

    // multi customer layout

    private LinearLayout esim = null;

    /**
     * Extra top digit row, only created with the "padlayout" preference; it then holds keys 1 to 4
     * and the other rows weigh 4 instead of 6.
     */
    private LinearLayout esi4 = null;

    // multi customer support - valik nupp

    private ImageButton valikBtn = null;

    // multi customer support - layout

    private LinearLayout tein = null;

    // layout for F6, j2rjekorras-,taha-minna-,tagasi-

    private LinearLayout kolm = null;

    // viga kisub ja korjub - layout

    private LinearLayout neli = null;

    /**
     * Display points for the tic-tac-toe dialog, loaded on first use by the loader and kept
     * afterwards.
     */
    private TreeMap dpoints = null;

    private ImageButton rautjBtn = null;

    /**
     * rava nupp
     */
    private ImageButton insBtn = null;

    /**
     * steeb aktiivse toote koguse
     */
    private Button kogusBtn = null;

    /**
     * minusMode routes list taps to the return or reprice dialog; setMinus sets all three flags
     * together.
     */
    private boolean minusMode = false;

    public boolean repriceMode = false;

    public boolean returnMode = false;

    /**
     * In price-list mode a tap only checks the row and notifies priceList; no pad opens.
     */
    private boolean priceListMode = false;

    /**
     * Same English formatting rules and threading limit as nfvat.
	 * The English locale gives a dot decimal separator whatever the device locale is.
     */
    private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);


    /**
     * Cleared by onItemLongClick so that the click Android delivers after an unconsumed long press
     * skips the list branch of onItemClick; onItemClick sets it back to true at its end.
     */
    private boolean nolonghold = true;

    /**
     * Products ticked in multi-select mode, created on first use by onItemClick.
     */
    public ArrayList multiIsUsed = null;

    private Product prod2 = null;

    /**
     * Counts makeEnd calls since the last clean commit; reset to 0 when makeEnd adds lines without
     * a dialog.
     */
    int loendur = 0;

    /**
     * Amount, discount and price of prod1 saved at the start of makeEnd; the optimum-amount dialog
     * uses them to round up or to restore the previous state.
     */
    private double viimKog = 0;

    private double viimAle = 0;

    private double viimHind = 0;

    /**
     * Time in milliseconds of the last makeEnd call.
     */
    public long asi = 0;

    /**
     * Set when the "log.sales" property is "true".
     */
    public boolean loginfo = false;

    /**
     * logid omaette failinimekonstruktsiooniks
     */
    ArrayList<String> logs = new ArrayList<String>();

    /**
     * True while digits are still being typed in auto-enter mode. A digit sets it, waitForWild
     * clears it after autoentertime, and the tryEnterAmount poller only commits once it is false.
     */
    private boolean amountIsEntering = false;

    /**
     * Auto-enter poller started by tryEnterAmount; makeEnd and the next tryEnterAmount interrupt
     * it, which ends its loop.
     */
    private Thread thr2 = null;

	/**
	 * Defines which list adapter is currently in use : 1 = MyItemListBaseAdapter,
	 * 0 = MyAdapterSelectable
	 */
    public int showStatus = 0;

    /**
     * Timer thread of waitForWild and waitForWildPr; a new call interrupts the previous one.
     */
    private Thread thr = null;


    /**
     * Cleared by the timer in waitForWildPr after its wait.
     */
    boolean showprogress = false;

    /**
	 * Currency format for the default locale.
     * Unlike nf and nfvat, the currency symbol and separators come from the device default locale
     * at the moment the view is built.
     */
    private DecimalFormat cf = (DecimalFormat) DecimalFormat.getCurrencyInstance();

    /**
     * Image URIs for the grid: every file of the image folder at construction, then one per
     * product cell after updateList.
     */
    private Uri[] mUrls;
	
	/**
	 * Builds all views once and wires this object as their listener: it reads logging, quantity
	 * and auto-enter settings, installs the swipe handler, picks the list adapter, loads the saved
	 * per-customer maps, creates the pad dialog and lays out the keypad and feature buttons by
	 * configuration. size becomes visibleRows and standardMode enables p1 colouring. The pad is
	 * created here but not shown.
	 */
	public BufferedScrollPane(final SalesModule parent,int size,boolean standardMode) {
		super(parent);
		
		if("true".equals(parent.mjProps.getProperty("log.sales"))){
			loginfo = true;
		}
		this.SM = parent;
		// Plain two-decimal format without grouping, so 3 prints as "3.00" and 1234.5 as
		// "1234.50"; used for status and credit messages.
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);		
		hind =parent.getStringR(R.string.price)+" : ";

		// rll and zoomPanel take touches; onTouch runs makeEnd and hides the pad when a finger
		// lifts on them, so touching the picture area ends the entry.
		this.rll = new RelativeLayout(parent);
		this.zoomPanel = new RelativeLayout(parent);
		this.zoomPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		this.zoomPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
		this.rll.setOnTouchListener(this);
		this.rll.setClickable(true);
		
		this.zoomPanel.setOnTouchListener(this);
		this.zoomPanel.setClickable(true);
		this.rll.setGravity(Gravity.CENTER_HORIZONTAL);
	
		
	 	// Only the maximum is set here, so VAT prices print with up to two decimals and no
	 	// trailing zeros.
	 	nfvat.setMaximumFractionDigits(2);
		nfvat.setGroupingUsed(false);
	
		this.parent = parent;
		this.standardMode = standardMode;
		korv = new ImageButton(parent);
		markAll = new ImageButton(parent);
		aleBtn = new ImageButton(parent);
		dealerBtn = new ImageButton(parent);
		
		del = new ImageButton(parent);
		valikBtn = new ImageButton(parent);
		dot = new Button(parent);
		compProd = new ImageButton(parent);
		lastPrice = new ImageButton(parent);
		
		webLink = new ImageButton(parent);
		
		kogusBtn = new Button(parent);
		chGrBtn = new ImageButton(parent);
		infoBtn = new ImageButton(parent);
		caseBtn = new ImageButton(parent);
		stairsBtn = new ImageButton(parent);
		testerBtn = new ImageButton(parent);
		// These four buttons get their listeners at once; the other buttons are wired inside the
		// layout loop below, some only when the configuration adds them.
		testerBtn.setOnClickListener(this);
		useBonusBtn = new ImageButton(parent);
		useBonusBtn.setOnClickListener(this);
		prodsvBtn = new ImageButton(parent);
		prodsvBtn.setOnClickListener(this);
		tictacBtn = new ImageButton(parent);
		tictacBtn.setOnClickListener(this);
		testerBtn.setOnKeyListener(this);
		sortOkBtn = new ImageButton(parent);
		groupBtn = new ImageButton(parent);
		imageBtn = new ImageButton(parent);
		svBtn = new ImageButton(parent);
		oosBtn = new ImageButton(parent);
		rauBtn = new ImageButton(parent);
		
		distBtn = new ImageButton(parent);
		memoBtn = new ImageButton(parent);
		applyPromoBtn = new ImageButton(parent);
		listiBtn = new ImageButton(parent);
		opporBtn = new ImageButton(parent);
		svdisplayBtn = new ImageButton(parent);
		rautjBtn = new ImageButton(parent);
		insBtn = new ImageButton(parent);
		
		listLV = new ListView(parent);
		lisatext = new TextView(parent);
		lisatext.setTextColor(Color.parseColor("#FFC000"));
		lisatext.setTextSize(parent.btnFS(18));
		lisatext.setBackgroundColor(Color.parseColor("#00000000"));
		lisatext.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Fixed ID used by the RelativeLayout.BELOW rule in addImage to place the picture under
		// this info text.
		lisatext.setId(221133);
		int ref = 0;
		if (parent.sharedPrefs.getBoolean("addGR1Line", false)) {
			ref += 65;
		}
		if (parent.sharedPrefs.getBoolean("addGR2Line", false)) {
			ref += 65;
		}
		// A "true" value turns off the stock confirmation dialogs, see askQTY.
		if("true".equals(getSM().getProperties().getProperty("amount.nostockconfirm"))){
			askQTY = false;
		}
		
	
		listLV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		listLV.setClickable(true);
		listLV.setBackgroundColor(Color.WHITE);
		
		
		// Maps the auto-enter choice to a delay with 50 ms added, for example "1.2 sec" to 1250
		// ms; any other value leaves 0, which turns auto entry off.
		String enterAmount = parent.sharedPrefs.getString("autoenter", "");
		if(enterAmount.equals("0.5 sec")){
			autoentertime = 550l;
		}
		
		if(enterAmount.equals("0.7 sec")){
			autoentertime = 750l;
		}
		if(enterAmount.equals("1.0 sec")){
			autoentertime = 1050l;
		}
		if(enterAmount.equals("1.2 sec")){
			autoentertime = 1250l;
		}
		if(enterAmount.equals("1.5 sec")){
			autoentertime = 1550l;
		}
		
		groupCHMemory = parent.sharedPrefs.getBoolean("groupCHMemory", false);
		// The stored swipe mode defaults to the second swipe option; the handler is only installed
		// for the two resource values or the literal "loads next assortment".
		String swipeFilter = parent.sharedPrefs.getString("swipeFilterNew", getSM().getStringR(R.string.swipeFilter2));
		boolean goesr = false;
		if("loads next assortment".equals(swipeFilter)){
			goesr = true;
		}
		if(getSM().getStringR(R.string.swipeFilter1).equals(swipeFilter) || getSM().getStringR(R.string.swipeFilter2).equals(swipeFilter) || goesr ){
			listLV.setOnTouchListener(new OnSwipeTouchListener() {
				   // Left swipe. After a group-button load it restores the customer title and full
				   // list and scrolls back near the saved row. Otherwise, in the second swipe mode
				   // it reloads through loadProdlist, which advances the sort filter, and in the
				   // first mode it steps to the next group.
				   public boolean onSwipeLeft() {
					  if(wasGrBtnUsed){
						  chGrBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_folder_down, requiredsize));
						  chGrBtn.setFocusable(true);
						  if(wasGrBtnUsed){
							  wasGrBtnUsed = false;
	
										// The customer name is cut to 24 characters; in
										// call-center mode a non-blank customer type is put in
										// front in brackets, for example "(X) Name".
										String name = getSM().getSelectedCustomer().getName();
										if (name.length() > 24) {
											name = name.substring(0, 24);
										}
										if (getSM().isCallCenterMode() && getSM().getSelectedCustomer().getType() != null && getSM().getSelectedCustomer().getType().trim().length() > 0) {
											name = "(" + getSM().getSelectedCustomer().getType() + ") " + name;
										}
										getSM().ordModule.setTitleText(name);
										getSM().manageProdList();
										pad.hide();
										// Scrolls four rows above the remembered row so it is not
										// at the top edge: index 10 shows from row 6, and indexes
										// up to 4 are used as they are.
										if (lastUsedListindex > 4) {
											listLV.setSelection(lastUsedListindex - 4);
										} else {
											listLV.setSelection(lastUsedListindex);
										}
						  }
					  }
					  
					  else {
				    		resetToast();
				    		mStopThread = true;
				    		pad.hide();
							if(getSM().getStringR(R.string.swipeFilter2).equals(getSM().sharedPrefs.getString("swipeFilterNew", ""))|| getSM().getStringR(R.string.swipeFilter2).equals("loads next assortment")){
								resetToast();
								mStopThread = true;
								loadProdlist();
								// With group memory on, the group last chosen by button is
								// re-selected after the reload.
								if(groupCHMemory){
									if(buttonGroupUsed != null){
										loadNewGroupbyTag(buttonGroupUsed);
									}
								}
							}
							
							if(getSM().getStringR(R.string.swipeFilter1).equals(getSM().sharedPrefs.getString("swipeFilterNew", ""))){
								ProdFilter filter = getSM().prodFilter;
								// Alternative groups take precedence. Otherwise "useuppergroup"
								// equal to "false", or a tree group with that property not "true",
								// steps the secondary group list; every other case steps the
								// primary list. An empty selection is first seeded with item 0 so
								// the step has a start.
								if (getSM().getProdGroupsAlter() != null && getSM().getProdGroupsAlter () .size() > 0) {
									loadAlterGroup(1);
								} else {
									gUsed = true;
									BufferedScrollPane.this.gUsed();

									if ("false".equals(getSM().getProperties().getProperty("useuppergroup"))) {
										if (filter.getGroupListSecond().getCheckedItemPositions().size() == 0) {
											filter.getGroupListSecond().setItemChecked(0, true);
											filter.setSecidx(filter.getGroupListSecond().getCheckedItemPositions());
										}
										loadNewGroupSecond(1,false);
									} else if (getSM().isTreeGroup() && !"true".equals(getSM().getProperties().getProperty("useuppergroup"))) {

										if (filter.getGroupListSecond().getCheckedItemPositions().size() == 0) {
											filter.getGroupListSecond()
													.setItemChecked(0, true);
											filter.setSecidx(filter
													.getGroupListSecond()
													.getCheckedItemPositions());
										}
										loadNewGroupSecond(1,false);

									} else {

										if (filter.getGroupList().getCheckedItemPositions().size() == 0) {
											filter.getGroupList().setItemChecked(
													0, true);
											filter.setMainidx(filter.getGroupList()
													.getCheckedItemPositions());
										}
										loadNewGroup(1,false);
									}
								}
								wasSwiped = true;
							}
					  }
				    	return true;
				   }
				   // Right swipe, mirroring onSwipeLeft. In the second swipe mode it re-lists and
				   // returns to the saved row with wasSwiped cleared; in the first mode it steps
				   // one group back.
				   public boolean onSwipeRight() {
					   if(wasGrBtnUsed){
						   chGrBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_folder_down, requiredsize));
						   chGrBtn.setFocusable(true);
						   if(wasGrBtnUsed){
							   wasGrBtnUsed = false;
								String name = getSM().getSelectedCustomer().getName();
								if (name.length() > 24) {
									name = name.substring(0, 24);
								}
								if (getSM().isCallCenterMode() && getSM().getSelectedCustomer().getType() != null && getSM().getSelectedCustomer().getType().trim().length() > 0) {
									name = "(" + getSM().getSelectedCustomer().getType() + ") " + name;
								}
								getSM().ordModule.setTitleText(name);
								getSM().manageProdList();
								pad.hide();
								if (lastUsedListindex > 4) {
									listLV.setSelection(lastUsedListindex - 4);
								} else {
									listLV.setSelection(lastUsedListindex);
								}
						   }
					   } else {
								resetToast();
								mStopThread = true;
								pad.hide();
								
								if(getSM().getStringR(R.string.swipeFilter2).equals(getSM().sharedPrefs.getString("swipeFilterNew", ""))){
									getSM().manageProdList();
									listLV.setSelection(lastUsedListindex);
									wasSwiped = false;
								}
								if(getSM().getStringR(R.string.swipeFilter1).equals(getSM().sharedPrefs.getString("swipeFilterNew", ""))){
									
									ProdFilter filter = getSM().prodFilter;
									if (getSM().getProdGroupsAlter() != null && getSM().getProdGroupsAlter() .size() > 0) {
										loadAlterGroup(-1);
									} else {
										gUsed = true;
										
										if ("false".equals(getSM().getProperties().getProperty("useuppergroup"))) {
											if (filter.getGroupListSecond().getCheckedItemPositions().size() == 0) {
												filter.getGroupListSecond().setItemChecked(0, true);
												filter.setSecidx(filter.getGroupListSecond().getCheckedItemPositions());
											}
											loadNewGroupSecond(-1,false);
										} else if (getSM().isTreeGroup() && !"true".equals(getSM().getProperties().getProperty("useuppergroup"))) {

											if (filter.getGroupListSecond().getCheckedItemPositions().size() == 0) {
												filter.getGroupListSecond()
														.setItemChecked(0, true);
												filter.setSecidx(filter
														.getGroupListSecond()
														.getCheckedItemPositions());
											}
											loadNewGroupSecond(-1,false);

										} else {

											if (filter.getGroupList().getCheckedItemPositions().size() == 0) {
												filter.getGroupList().setItemChecked(
														0, true);
												filter.setMainidx(filter.getGroupList()
														.getCheckedItemPositions());
											}
											loadNewGroup(-1,false);
										}
									}
									
									wasSwiped = true;

								}
				    	}
				    	return true;
				   }
			});
		}
		
		int listSize = parent.getListSize();
		// Default adapter for plain rows; the property switches below tune its colours and markers
		// before it is attached.
		list = new MyAdapterSelectable(parent,R.id.post);
		
		if("true".equals(parent.mjProps.getProperty("longlist.nocolor"))){
			list.showlongcolors = false;
		}
		if("true".equals(parent.mjProps.getProperty("longlist.black"))){
			list.pikkmust = true;
		} 
		if("true".equals(parent.mjProps.getProperty("longlist.green"))){
			list.pikkgreen = true;
		} 
		
		if ("true".equals(parent.mjProps.getProperty("newstatus.icon"))|| parent.sharedPrefs.getBoolean("newstatus.icon", false)) {
			list.newstatusIcon = true;

		}
		
		if("true".equals(parent.mjProps.getProperty("prodstatusdisc.blue"))){
			list.prodStatusDiscBlue = true;
		}
		
		if ("true".equals(parent.getProperties().getProperty("memo.button"))|| parent.sharedPrefs.getBoolean("memo.button", false)) {
			list.prodmemo = true;
		}
		
		
		list.setSize(listSize);
		list.setTablet(parent.isTablet);
		list.setNote(parent.isNote);
		
		list2 = new MyItemListBaseAdapter(parent);		
		
		
		// The listWithImage preference picks the image list adapter (showStatus 1); showStatus 2
		// also uses list2 but nothing in this class sets 2.
		if (parent.sharedPrefs.getBoolean("listWithImage", false)) {
			showStatus = 1;
		}

		// Smaller text in the image list when "imagelist.smaller" is set or on phones.
		if(Utils.getSettingStatus("imagelist.smaller", parent) || !parent.isTablet){
			list2.textsmaller = true;
		}
		
		if(showStatus == 0){
			listLV.setAdapter(list);
		} else if (showStatus == 1){
			listLV.setAdapter(list2);
		} else if (showStatus == 2){
			listLV.setAdapter(list2);
		}
		
		listLV.setScrollbarFadingEnabled(false);
		listLV.setFastScrollEnabled(true);
		listLV.setScrollingCacheEnabled(false);
		listLV.setOnItemClickListener(this);
		
		listLV.setOnKeyListener(this);
		
		// Enter key: the adapter item at the selected position is turned into text, mapped to an
		// ID through prods and looked up in the parent's products, and the add-order-line dialog
		// opens for it. Other keys are not handled.
		listLV.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				list.setSelectable(listLV.getSelectedItemPosition());
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					list.setSelectable(list.getSelectedPosition());
					String prid = ""+ list.getItem(list.getSelectedPosition());
					Product pro = getSM().tooted.get(prods .get(prid));
					if (pro != null) {
						getSM().addOrderLineDialog(pro, false);
					}
					handled = true;
					break;
				}
				return handled;
			}
		});
		// The long press opens photos unless in price-list mode or "no.photo.open" is "true"; even
		// then it stays on for offer fast mode and for the image list, where it opens the barcode
		// view.
		if(!isPriceListMode() && !"true".equals(parent.mjProps.getProperty("no.photo.open"))){
			listLV.setOnItemLongClickListener(this);
		} else {
			if (parent.sharedPrefs.getBoolean("offerFastMode", false)) {
				listLV.setOnItemLongClickListener(this);
			} else if (showStatus == 1) {
				listLV.setOnItemLongClickListener(this);
			}
		}
		
		
		// Saved OOS dates and prices per customer are read if the files exist; a read failure is
		// logged and leaves the map null.
		try {
			File fu = new File(parent.dirIn + "visoroosmem.obj");	
			if(fu.exists()){
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fu));
				custPricesAll = (HashMap) ois.readObject();
				ois.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			File fu = new File(parent.dirIn + "visorprices.obj");	
			if(fu.exists()){
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fu));
				custHinnadAll = (HashMap) ois.readObject();
				ois.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		
		// Padding lauakomponendid.
		AlertDialog.Builder padB = new AlertDialog.Builder(parent);
		panelPad = new LinearLayout(parent);
		panelPad.setOrientation(LinearLayout.VERTICAL);
		// The pad is at least the display width minus 20 pixels wide; touching outside cancels it,
		// which runs onCancel.
		panelPad.setMinimumWidth(parent.getWindowManager().getDefaultDisplay().getWidth()-20); 
		padB.setView(panelPad);
		pad = padB.create();
		pad.setCanceledOnTouchOutside(true);
		pad.setOnCancelListener(this);
		
		// The vectors are re-created with room for parent.sumOfProducts items, replacing the empty
		// ones from the field initializers.
		data = new Vector(parent.sumOfProducts);
		texts = new Vector(parent.sumOfProducts);
		prices = new Vector(parent.sumOfProducts);

		this.currentPrices = new HashMap<String, Double>();
		this.currentAlePrices = new HashMap();

		// Parsed as an int, for example "120" asks for confirmation from 120 units of an
		// isDiffColor product in makeEnd.
		if(parent.getProperties().getProperty("palletwarning") != null) {
			this.palletwarning = Integer.parseInt(parent.getProperties().getProperty("palletwarning"));
		}

		setColgre(Color.rgb(150, 250, 150));
		setColred(Color.rgb(250, 150, 150));
		setColyel(Color.rgb(250, 250, 150));

		this.visibleRows = size;
		this.parent = parent;				
		
		oosfast = parent.sharedPrefs.getBoolean("oosfast", true);
		insfast = parent.sharedPrefs.getBoolean("insfast", false);
		
		// A "gallerym" value starting with 2, 3, 4 or 5 selects grid mode with that many columns,
		// for example "4 columns" gives 4.
		String gallstat = parent.sharedPrefs.getString("gallerym", null);
		if (gallstat != null
				&& (
						gallstat.startsWith("3") 
						|| gallstat.startsWith("4") 
						|| gallstat.startsWith("2") 
						|| gallstat.startsWith("5") )) {
			
			columns = Integer.parseInt(gallstat.substring(0, 1));
			// Every file in the image folder becomes an initial grid entry; a missing folder gives
			// empty arrays.
			File[] imagelist = new File(parent.appDir + "/image/").listFiles();
			if(imagelist != null){
				mFiles = new String[imagelist.length];
				for (int i = 0; i < imagelist.length; i++) {
					mFiles[i] = imagelist[i].getAbsolutePath();
				}
				this.mUrls = new Uri[mFiles.length];
				for (int i = 0; i < mFiles.length; i++) {
					mUrls[i] = Uri.parse(mFiles[i]);
				}
			} else {
				mFiles = new String[]{};
				mUrls = new Uri[0];
			}
			
			// Initial grid adapter; updateList replaces it with one built from the current
			// products. Only the grid or only the list is added to this layout.
			gw = new GridView(parent);
			gwAD = new MyImageAdapter(parent, mUrls, columns,null,teksts,null,null);
			gw.setColumnWidth(90);
			gw.setNumColumns(columns);
			gw.setGravity(Gravity.CENTER_HORIZONTAL);
			gw.setVerticalSpacing(10);
			gw.setHorizontalSpacing(10);
			gw.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gw.setAdapter(gwAD);
			gw.setOnItemClickListener(this);
			gw.setOnItemLongClickListener(this);
			
			this.addView(gw);

		} else {
			this.addView(listLV);
		}
		
		p1 = new LinearLayout(parent);

	
		
		// Without padlayout the two digit rows weigh 6; with it, three rows weigh 4 each.
		if(!parent.sharedPrefs.getBoolean("padlayout", false)){
			esim = new LinearLayout(parent);
			esim.setWeightSum(6);
			tein = new LinearLayout(parent);
			tein.setWeightSum(6);
		} else {
			esim = new LinearLayout(parent);
			esim.setWeightSum(4);
			esi4 = new LinearLayout(parent);
			esi4.setWeightSum(4);
			tein = new LinearLayout(parent);
			tein.setWeightSum(4);
		}
		kolm = new LinearLayout(parent);
		kolm.setGravity(Gravity.CENTER_HORIZONTAL);
		if (parent.MERC_MODE || (parent.SUPERVISOR_MODE && parent.sharedPrefs.getBoolean("allowOrder", true) == false)) {
			int summ = 4;
			 if ("true".equals(parent.getProperties().getProperty("ins.button"))) {
				 summ += 1;
			 }
			 if ("true".equals(parent.getProperties().getProperty("dist.button")) || parent.sharedPrefs.getBoolean("dist.button", false)) {
				 summ += 1;
			 }

			
		} 

		neli = new LinearLayout(parent);
		neli.setGravity(Gravity.CENTER_HORIZONTAL);	
		if (parent.MERC_MODE || (parent.SUPERVISOR_MODE && parent.sharedPrefs.getBoolean("allowOrder", true) == false)) {
			neli.setWeightSum(4);
		} 
		
		// Key sizes: wider than 590 pixels and scale below 2 gives the larger 80/40 size; scale
		// exactly 2 gives 60/30; wider than 1200 and scale above 3 falls back to 50/25.
		int btnlen = parent.scale(50);
		int btnwit = parent.scale(25);
		
		if(parent.getWindowManager().getDefaultDisplay().getWidth() > 590 && parent.scale < 2){
			btnlen = parent.scale(80);
			btnwit = parent.scale(40);
		}

		if(parent.getWindowManager().getDefaultDisplay().getWidth() > 590 && parent.scale == 2){
			btnlen = parent.scale(60);
			btnwit = parent.scale(30);
		}
		
		if(parent.getWindowManager().getDefaultDisplay().getWidth() > 1200 && parent.scale > 3){
			btnlen = parent.scale(50);
			btnwit = parent.scale(25);
		}

		// Sixteen slots. Digit keys come from slots 0 to 5 ("1" to "6") and 8 to 11 ("7" to "0");
		// slots 6, 7 and 12 to 15 place the feature buttons instead of the plain button b.
		for (int i = 0; i < 16; i++) {
			Button b = new Button(parent);
			
			b.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);

			b.setLayoutParams(new LinearLayout.LayoutParams(btnwit*2, btnlen,1));
			b.setText(" ");
			b.setOnClickListener(this);
			
			switch (i) {
			case 0:b.setText("1");break;
			case 1:b.setText("2");break;
			case 2:b.setText("3");break;
			case 3:b.setText("4");break;
			case 4:b.setText("5");break;
			case 5:b.setText("6");break;
			// Slot 6 adds only the info button to kolm; the plain button of this slot is never
			// placed.
			case 6:
				infoBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
				infoBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#017C00"),0));
				infoBtn.setPadding(2, 2, 2, 2);
				infoBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_info_white, requiredsize));
				
				kolm.addView(infoBtn);
				infoBtn.setOnClickListener(this);
				infoBtn.setOnKeyListener(this);
				break;
			case 7:b.setText("6");break;
			case 8:b.setText("7");break;
			case 9:b.setText("8");break;
			case 10:b.setText("9");break;
			case 11:b.setText("0");break;
			case 12:break;
			case 13:break;
			case 14:break;
			case 15:break;
			default:break;
			}
			
			// Slot 7: in merchandiser mode, or supervisor mode without ordering, the
			// supervisor-products button goes to neli (unless "no.transitbtn"); otherwise the
			// group-change button does.
			if(i == 7){
				compProd.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#806517"),0));
				compProd.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
				compProd.setFadingEdgeLength(5);
				compProd.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.ic_list_bullets, requiredsize));
				compProd.setOnClickListener(this);
				compProd.setOnKeyListener(this);

				chGrBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit,btnlen,1));
				chGrBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FF9900"),0));
				chGrBtn.setFadingEdgeLength(5);
				chGrBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_folder_down, requiredsize));
				chGrBtn.setOnKeyListener(this);
				chGrBtn.setOnClickListener(this);
				chGrBtn.setFocusable(true);
				if (parent.MERC_MODE || (parent.SUPERVISOR_MODE && parent.sharedPrefs.getBoolean("allowOrder", true) == false)) {
					if(!"true".equals(parent.getProperties().getProperty("no.transitbtn"))){
						neli.addView(compProd);
					}
				} else {
					neli.addView(chGrBtn);
				}
				
			} else if(i == 12){
				// Slot 12 adds the dot and minus keys to the end of the last digit row and the
				// delete button to kolm; optional supervisor buttons (price, INS, distribution,
				// two page dialogs, OOS, assortment OK) follow by property.
				del.setFadingEdgeLength(5);
				del.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.ic_delete_trash, requiredsize));
				del.getBackground().setColorFilter(new LightingColorFilter(Color.RED, 0));
				del.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					
				dot.setText(".");
				dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26);

				dot.setLayoutParams(new LinearLayout.LayoutParams(btnwit*2, btnlen,1));
				
				if("true".equals(parent.getProperties().getProperty("dot.button.disabled"))){
					dot.setEnabled(false);
				}
				
				tein.addView(dot);
				del.setOnClickListener(this);
				dot.setOnClickListener(this);
				del.setOnKeyListener(this);
				dot.setOnKeyListener(this);

				// Minus key; its "-" label flips the sign of the selected amount in onClick.
				Button v = new Button(parent);
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26);
				v.setText("-");

				v.setLayoutParams(new LinearLayout.LayoutParams(btnwit*2, btnlen,1));
				tein.addView(v);
				v.setOnKeyListener(this);
				v.setOnClickListener(this);
				if("true".equals(parent.getProperties().getProperty("minus.button.disabled"))){
					v.setEnabled(false);
				}
				
				
				kolm.addView(del);
				
				if ("true".equals(parent.getProperties().getProperty("product.button"))|| parent.sharedPrefs.getBoolean("product.button", false)) {
					svBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_euro, requiredsize));
					svBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					svBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"), 0));
					svBtn.setOnClickListener(this);
					svBtn.setOnLongClickListener(this);
					neli.addView(svBtn);	
				}
				

				if ("true".equals(parent.getProperties().getProperty("ins.button"))) {
					insBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_checked, requiredsize));
					
					// Fast INS shows a different icon; the flag itself was read from preferences
					// above.
					if (insfast) {
						insBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_checked_fast, requiredsize));
						
						}
					insBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					insBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"),0));
					insBtn.setOnClickListener(this);
					insBtn.setOnLongClickListener(this);
					kolm.addView(insBtn);	
				}
				
				if ("true".equals(parent.getProperties().getProperty("dist.button"))|| parent.sharedPrefs.getBoolean("dist.button", false)) {
					distBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_list, requiredsize));
					distBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					distBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"), 0));
					distBtn.setOnClickListener(this);
					distBtn.setOnLongClickListener(this);
					kolm.addView(distBtn);	
				}
				
				if ("true".equals(parent.getProperties().getProperty("rau.button"))) {
					rauBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_mj, requiredsize));
					rauBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					rauBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"), 0));
					rauBtn.setOnClickListener(this);
					rauBtn.setOnLongClickListener(this);					
					kolm.addView(rauBtn);					

					rautjBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_tj, requiredsize));
					rautjBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					rautjBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"), 0));
					rautjBtn.setOnClickListener(this);
					rautjBtn.setOnLongClickListener(this);	
					
					kolm.addView(rautjBtn);					
					// Supervisors see the two page buttons disabled.
					if (parent.SUPERVISOR_MODE) {
						rauBtn.setEnabled(false);
						rautjBtn.setEnabled(false);
					}
				}
				
				if ("true".equals(parent.getProperties().getProperty("oos.button")) || parent.consoleMode) {					
					oosBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_checked_red, requiredsize));
					// Console mode forces fast OOS and persists it.
					if (oosfast  || parent.consoleMode) {
						oosBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_checked_red_fast, requiredsize));
						setOosfast(true);
						}
					oosBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					oosBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"),0));
					oosBtn.setOnClickListener(this);
					oosBtn.setOnLongClickListener(this);
					kolm.addView(oosBtn);		
					
					// The assortment OK button is only added when there is no INS button.
					if(!"true".equals(parent.getProperties().getProperty("ins.button"))){
						sortOkBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_checked_ok, requiredsize));
						sortOkBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
						sortOkBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"),0));
						sortOkBtn.setOnClickListener(this);
						kolm.addView(sortOkBtn);
					}
				}
			} else if(i == 13){
				// Slot 13 places the discount button in kolm unless merchandiser mode or noale is
				// set; both inner branches add it.
				aleBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
				aleBtn.setFadingEdgeLength(5);
				aleBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_percenttrans, requiredsize));		
				aleBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFC000"),0));
				boolean goes = true;
				if("true".equals(parent.getProperties().getProperty("noale.button")) || parent.sharedPrefs.getBoolean("noale.button", false)){
					goes = false;
				}
				if (!parent.MERC_MODE && goes) {
					
					if (parent.SUPERVISOR_MODE && parent.sharedPrefs.getBoolean("allowOrder", true)) {
						kolm.addView(aleBtn);
					} else {
						kolm.addView(aleBtn);
					}
				}
				aleBtn.setOnKeyListener(this);
				aleBtn.setOnClickListener(this);
				aleBtn.setOnLongClickListener(this);
			} else if (i == 14){
				// Slot 14 adds picture, web link, mark-all, apply-promo and memo buttons to neli
				// when enabled, then the basket or last-price button and the case button.
				korv.setLayoutParams(new LinearLayout.LayoutParams(btnwit,btnlen,1));
				korv.setFadingEdgeLength(5);
				korv.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_cart, requiredsize));
				
				// The picture button needs pictures allowed and some image source configured, or
				// the image list.
				if (!"true".equals(parent.getProperties().getProperty("nopicts"))&& (parent.getProperties().getProperty("imagedir") != null|| parent.getProperties().getProperty("webimages") != null || parent.getProperties().getProperty("web.photosync") != null || showStatus == 1)) {
					imageBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_picture, requiredsize));
					imageBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					imageBtn.setOnClickListener(this);
					neli.addView(imageBtn);
				}
				
				if(parent.getProperties().getProperty("web.link") != null){
					webLink.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.ic_btn_web, requiredsize));
					webLink.setLayoutParams(new LinearLayout.LayoutParams(btnwit,btnlen,1));
					webLink.setOnClickListener(this);					
					neli.addView(webLink);
				}
				
				if ("true".equals(parent.getProperties().getProperty("markall"))) {
					markAll.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_checklist, requiredsize));
					markAll.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					markAll.setOnClickListener(this);
					neli.addView(markAll);	
				}
				
				if ("true".equals(parent.getProperties().getProperty("ap.button"))|| parent.sharedPrefs.getBoolean("ap.button", false)) {
					applyPromoBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_applypromo, requiredsize));
					applyPromoBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					applyPromoBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"), 0));
					applyPromoBtn.setOnClickListener(this);
					applyPromoBtn.setOnLongClickListener(this);
					neli.addView(applyPromoBtn);
				
				}
				
				if ("true".equals(parent.getProperties().getProperty("memo.button"))|| parent.sharedPrefs.getBoolean("memo.button", false)) {
					memoBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_memo, requiredsize));
					memoBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					memoBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"), 0));
					memoBtn.setOnClickListener(this);
					memoBtn.setOnLongClickListener(this);
					neli.addView(memoBtn);
				}
				
				caseBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
				caseBtn.setFadingEdgeLength(5);
				caseBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_case, requiredsize));					
				korv.setOnKeyListener(this);
				caseBtn.setOnKeyListener(this);
				korv.setOnClickListener(this);
				caseBtn.setOnClickListener(this);
				caseBtn.setOnLongClickListener(this);
				// Outside merchandiser mode: supervisors with ordering get basket and case;
				// everyone else gets the last-price button instead of the basket when
				// "lastprice.button" is "true".
				if(!parent.MERC_MODE){
					if (parent.SUPERVISOR_MODE && parent.sharedPrefs.getBoolean("allowOrder", true)) {
						neli.addView(korv);
						kolm.addView(caseBtn);	
					} else {
						if ("true".equals(parent.getProperties().getProperty("lastprice.button"))) {
							lastPrice.setLayoutParams(new LinearLayout.LayoutParams(btnwit,btnlen,1));
							lastPrice.setFadingEdgeLength(5);
							lastPrice.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.ic_lastprice_red, requiredsize));					
							neli.addView(lastPrice);
							lastPrice.setOnClickListener(this);
						} else {
							neli.addView(korv);
						}
						kolm.addView(caseBtn);	
						
					}
				}
			}else if(i == 15){

				// Slot 15 adds the tester, bonus, stairs or reload, dealer, group, opportunity,
				// listing, tic-tac-toe and product supervisor buttons, depending on properties and
				// preferences.
				groupBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
				groupBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#37CFED"),0));
				groupBtn.setFadingEdgeLength(5);
				groupBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_folder_open, requiredsize));
				
				valikBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
				valikBtn.setFadingEdgeLength(5);
				valikBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_reload, requiredsize));
				
				stairsBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen, 1));
				stairsBtn.setFadingEdgeLength(5);
				stairsBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_stairs, requiredsize));		
								
				
				Button f = new Button(parent);
				f.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
				f.setOnClickListener(this);

				
				testerBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
				testerBtn.setFadingEdgeLength(5);
				testerBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_tester, requiredsize));	
				
				useBonusBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen, 1));
				useBonusBtn.setFadingEdgeLength(5);
				useBonusBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_bonus, requiredsize));	
				
				tictacBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen, 1));
				tictacBtn.setFadingEdgeLength(5);
				tictacBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.ic_tictactoe, requiredsize));	
				
				if ("true".equals(parent.getProperties().getProperty("tictactoe.button"))|| parent.sharedPrefs.getBoolean("tictactoe.button", false)) {
					neli.addView(tictacBtn);	
				}
				prodsvBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen, 1));
				prodsvBtn.setFadingEdgeLength(5);
				prodsvBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_list, requiredsize));	
				
				if ("true".equals(parent.getProperties().getProperty("prodsv.button"))|| parent.sharedPrefs.getBoolean("prodsv.button", false)) {
					neli.addView(prodsvBtn);	
				}
				if ("true".equals(parent.getProperties().getProperty("svprodpallet.button"))|| parent.sharedPrefs.getBoolean("svprodpallet.button", false)) {
					svdisplayBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.ic_display, requiredsize));
					svdisplayBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					svdisplayBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"), 0));
					svdisplayBtn.setOnClickListener(this);
					svdisplayBtn.setOnLongClickListener(this);	
					neli.addView(svdisplayBtn);		
				}
				

				// Without the listing feature the normal set is placed and the group button is
				// always added; with it, the opportunity and listing buttons take their place.
				if (!"true".equals(parent.getProperties().getProperty("listing.button")) && !parent.sharedPrefs.getBoolean("listing.button", false)) {
					
					try {
						if ("true".equals(parent.getProperties().getProperty("usebonus.button"))|| parent.sharedPrefs.getBoolean("usebonus.button", false)) {
							neli.addView(useBonusBtn);	
						}
					
					if ("true".equals(parent.getProperties().getProperty("tester.button"))|| parent.sharedPrefs.getBoolean("tester.button", false)) {
						
						if ("true".equals(parent.getProperties().getProperty("tester.button.four"))) {
							neli.addView(testerBtn);	
						} else {
							kolm.addView(testerBtn);
						}
					
						// Optimum amounts (preference or parent flag) show the stairs button;
						// otherwise the reload button if "valik.button" is "true".
						if (parent.sharedPrefs.getBoolean("hasOptimumAmounts", false) == true || parent.hasOptAmounts) {
							neli.addView(stairsBtn);
						} else {
							if ("true".equals(parent.getProperties().getProperty("valik.button"))) {
								neli.addView(valikBtn);
							}
						}
						
						if (parent.dealerMode || parent.warehouse) {
							dealerBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#806517"),0));		
							dealerBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
							dealerBtn.setFadingEdgeLength(5);
							dealerBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.ic_menu_database, requiredsize));					
							dealerBtn.setOnClickListener(this);
							dealerBtn.setOnKeyListener(this);
							
							// The dealer button can be hidden by property or preference.
							if (!"false".equals(parent.getProperties().getProperty("dealerbtn.show")) && !parent.sharedPrefs.getBoolean("dealerbtn.noshow", false)) {
								kolm.addView(dealerBtn);
							}
						} 
					} else {
						if (parent.sharedPrefs.getBoolean("hasOptimumAmounts", false) == true) {
							neli.addView(stairsBtn);
						} else {
							if ("true".equals(parent.getProperties().getProperty("valik.button"))) {
								neli.addView(valikBtn);
							}
						}
						
						if (parent.dealerMode || parent.warehouse) {
							dealerBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#806517"),0));		
							dealerBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
							dealerBtn.setFadingEdgeLength(5);
							dealerBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.ic_menu_database, requiredsize));					
							dealerBtn.setOnClickListener(this);
							dealerBtn.setOnKeyListener(this);
						
							if (!"false".equals(parent.getProperties().getProperty("dealerbtn.show"))) {
								kolm.addView(dealerBtn);
							}
						} 
					}
						
					neli.addView(groupBtn);
					
					
					f.setOnClickListener(this);
					f.setOnKeyListener(this);	
					valikBtn.setOnClickListener(this);
					stairsBtn.setOnClickListener(this);
					stairsBtn.setOnLongClickListener(this);
					groupBtn.setOnClickListener(this);	
									
					groupBtn.setOnKeyListener(this);
					valikBtn.setOnKeyListener(this);
					
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					if ("true".equals(parent.getProperties().getProperty("opportunity.button"))|| parent.sharedPrefs.getBoolean("opportunity.button", false)) {
						opporBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_oppor, requiredsize));
						opporBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
						opporBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"), 0));
						opporBtn.setOnClickListener(this);
						opporBtn.setOnLongClickListener(this);
						neli.addView(opporBtn);		
					}
					
					listiBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_listing, requiredsize));
					listiBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					listiBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"), 0));
					listiBtn.setOnClickListener(this);
					listiBtn.setOnLongClickListener(this);
					neli.addView(listiBtn);		
					
					if ("true".equals(parent.getProperties().getProperty("tester.button"))|| parent.sharedPrefs.getBoolean("tester.button", false)) {
						neli.addView(testerBtn);	
					}
					if ("true".equals(parent.getProperties().getProperty("usebonus.button"))|| parent.sharedPrefs.getBoolean("usebonus.button", false)) {
						neli.addView(useBonusBtn);	
					}
					
				}
			
			} else if ((i != 6) &&  (i != 13)){
				// Places the digit keys. With padlayout: "1" to "4" go to esi4, "5" to "8" to
				// esim, "9" and "0" to tein; without it: "1" to "6" to esim and "7" to "0" to
				// tein, whose dot and minus keys were appended at slot 12.
				b.setOnClickListener(this);	
				if(parent.sharedPrefs.getBoolean("padlayout", false)){
					if (i < 4) esi4.addView(b);
					if ((i > 3) && (i < 10)) esim.addView(b);
					if (i > 9) tein.addView(b);
				} else {
					if (i < 6) esim.addView(b);
					if (i > 6) tein.addView(b);
				}
			}
			
		}
		
		// Digit rows are left out in merchandiser mode and for supervisors without ordering; here
		// the allowOrder default is false, unlike the true default used above.
		if (parent.MERC_MODE || (parent.SUPERVISOR_MODE && parent.sharedPrefs.getBoolean("allowOrder", false) == false)) {
			
		} else {
			if(parent.sharedPrefs.getBoolean("padlayout", false)){
				panelPad.addView(esi4);
				panelPad.addView(esim);
				panelPad.addView(tein);
			} else {
				panelPad.addView(esim);
				panelPad.addView(tein);
			}
		}
				
		// With "rau.button" the pad holds no digit rows.
		if ("true".equals(parent.getProperties().getProperty("rau.button"))) {
			panelPad.removeAllViews();
		}
		
		// kolm, then neli unless shop ordering, then rll with the picture area come last.
		panelPad.addView(kolm);
		if(!"true".equals(parent.mjProps.getProperty("shop.ordering"))){
			panelPad.addView(neli);
		}	
		panelPad.addView(rll);
		panelPad.setOnClickListener(this);
// /Padding lauakomponendid.
		

		
	}
	
	public SalesModule getSM() {
		return SM;
	}
	public void setSM(SalesModule sM) {
		SM = sM;
	}
	public BufferedScrollPane getBS(){
		return this;
	}

	/**
	 * Switches choice mode of the grid when it exists, else of the list, and records the state in
	 * gwMultiMode or listMultiMode, which onItemClick checks.
	 */
	public void setMultipleMode(boolean mode){
		System.out.println("mode "+mode+" "+(gw!=null));
		if(gw!=null){
			if(mode){
				gw.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
				gwMultiMode=true;
			}else{
				gw.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
				gwMultiMode=false;
			}
		}else if(listLV!=null){
			if(mode){
				listLV.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
				listMultiMode=true;
			}else{
				listLV.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
				listMultiMode=false;
			}
		}
	}
	
	/**
	 * Scrolls so the row sits below some context: positions above 10 are moved back 3, so 25 shows
	 * from 22 while 10 stays at 10. Grid mode scrolls the grid, list mode the list.
	 */
	public void selectAndScroll(int u){
		
		if(u>10){
			u=u-3;
		}
		
		if(columns>0){
			gw.setSelection(u);
		}else{
			listLV.setSelection(u);
		}
	}
	
	/**
	 * getCol advances the sort filter and returns its colour, which tints the reload and filter
	 * buttons; the status then names the chosen sort. With group memory the remembered group is
	 * re-selected and its button in the first group row is highlighted. Errors are only logged.
	 */
	public void loadProdlist(){
		try{
			int col=getCol();
			valikBtn.getBackground().setColorFilter(new LightingColorFilter(col,0));
			valikBtn.invalidate();
			getSM().prodFilterBtn.getBackground().setColorFilter(new LightingColorFilter(col,0));
			getSM().prodFilterBtn.invalidate();
			getSM().setStatus(Utils.firstToUpperCase(getSM().getStringR(R.string.selected))+" : "+(String)getSM().prodFilter.getSelSort().getSelectedItem());
			if(groupCHMemory&&buttonGroupTagUsed!=null){
				loadNewGroupbyTag(buttonGroupUsed);
				LinearLayout ll=(LinearLayout)getSM().getGruppFirstButtonRow().getChildAt(0);
				int kog=ll.getChildCount();
				for(int i=0;i<kog;i++){
					Button b=(Button)ll.getChildAt(i);
					if(buttonGroupTagUsed.equals(b.getTag()))
						b.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFC000"), 0));

				}
				
			}
		}catch(Exception e){e.printStackTrace();}
	}


	

	/**
	 * Unselects checked row views and clears the selected flag of every product in the parent's
	 * product map.
	 */
	public void resetList(){
		SparseBooleanArray selected=listLV.getCheckedItemPositions();
		for(int i=0;i<selected.size();i++){
			try{
				((View)listLV.getItemAtPosition((selected.keyAt(i)))).setSelected(false);
			}catch(Exception e){
			}
		}
		Object elem[]=parent.getTooted().values().toArray();
		for(int u=0;u<elem.length;u++)
			((Product)elem[u]).setSelected(false);
	}

	/**
	 * Asks for confirmation, then turns each stored date in custPrices into a saved supervisor
	 * line: a date ending in "+" records an INS mark, any other date an OOS mark. A shared
	 * SVProdDialog is created on first need and the list is rebuilt afterwards.
	 */
	private void markFromHis(){
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(parent.getStringR(R.string.question));
		builder.setView(parent.getAlertView(parent.getStringR(R.string.markall),Gravity.NO_GRAVITY))
		.setCancelable(false)
		.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(custPrices!=null){
					Iterator enume=custPrices.keySet().iterator();
					while(enume.hasNext()){
						String idd=enume.next()+"";
						String date=(String)custPrices.get(idd);
						Product prod=parent.tooted.get(idd);
						if(date!=null&&prod!=null){
							// The supervisor dialog is created lazily with the saved OOS and price
							// maps; the same setup repeats wherever a supervisor dialog is needed.
							if(parent.superVisor==null){
								parent.superVisor=new SuperVisorDialog(parent,false,false);
								parent.superVisor.setComment(" ");
								parent.superVisor.setOosmemory(custPricesAll);
								parent.superVisor.setHinnad(custHinnadAll);

							}
							if(svp==null){

								svp=new SVProdDialog(parent, prod, null, parent.superVisor.visorList);

							}
							svp.setStuff(prod,null, parent.superVisor.visorList);
							svp.setSaveDeal(true);
							if(date.endsWith("+")){
								svp.setIsoos(false);
								svp.setIsins(true);
								try{
									svp.saveInfo(false, true);
									parent.superVisor.saveInfo();

								}catch(Exception e){e.printStackTrace();}
							}else{
								svp.setIsoos(true);
								svp.setIsins(false);
								try{
									svp.saveInfo(true, false);
									parent.superVisor.saveInfo();
								}catch(Exception e){e.printStackTrace();}
							}
						}
					}
					updateList();
				}
			}
		})
		.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog=builder.create();
		try{
			alertDialog.show();
		}catch(Exception e){}
		parent.alertButtonsToShape(alertDialog,22,0);
	}
	
	/**
	 * Reports whether a value has a fraction after rounding to three decimals: 2.5 gives true and
	 * 3.0 gives false. The integer part is read from the text before the point; on a parse error
	 * the initial true is returned.
	 */
	private boolean notInt(double sisse){
		boolean notInt=true;
		double rounded=Utils.Round((float)sisse, 3);
		try{
			String res=(rounded+"").substring(0,(rounded+"").indexOf('.'));
		
			int intPart=Integer.parseInt(res);
			if((rounded-intPart)>0){
				notInt=true;
			}else
				notInt=false;
		}catch(Exception e){e.printStackTrace();}
		return notInt;
	}
	
	private BufferedScrollPane getPane() {
		return this;
	}
	
	/**
	 * Syncs the pad with the newly selected row. It picks lastSelectedItem, marks it in
	 * orderLinesInEnteredOrder, tints the web-link and picture buttons, builds eestext and the
	 * titles from stock, history and price, and syncs product selected flags with the list's
	 * checked rows. With notozero false, moving to another row that already has an amount sets
	 * newvalue, so the next digit replaces that amount.
	 */
	public void itemSelection(boolean notozero){
		Customer customer = parent.getSelectedCustomer();
		String cashinfo=null;
		// In cash-register mode the title shows the previous product as the first four letters of
		// the "last" text, the amount in brackets and the name.
		if(parent.isCashRegisterMode()&&lastSelectedItem!=null&&lastSelectedItem.getSelectedAmount()!=0){
			cashinfo=parent.getStringR(R.string.last).substring(0,4)+"."+
			"["+lastSelectedItem.getSelectedAmount()+"] "+lastSelectedItem.getName();
		}
		Dealer dealer = customer.getCurrentDealer();
		
		boolean same=false;
		lastSelectedindex=getSelectedIndex();
		// A negative amount on the previously selected product triggers a commit and rebuild
		// through gUsed (skipped for one account marker in the email), then the row is scrolled
		// back into view.
		if(lastSelectedItem!=null&&lastSelectedItem.getSelectedAmount()<0){
			isMinus=true;
			if(parent.getEmail().indexOf("cesu")==-1)
				gUsed();
			isMinus=false;
			try{
				selectAndScroll(lastSelectedindex);
			}catch(Exception e){}
			
		}
		// same tells whether the saved item is still the product at the selected index; when it
		// is, newvalue is not raised below.
		if(lastSelectedItem!=null&&lastSelectedindex!=-1&&data.size()>=lastSelectedindex){
			try{
				if(lastSelectedItem.getID().equals(((Product)data.elementAt(lastSelectedindex)).getID()))
					same=true;
			}catch(Exception e){}
			
		}
		// Grid mode reads the product from urlProds at the gallery index, falling back to the
		// first data item.
		if(columns>0){
			//grid
			if(lastSelectedGalleryindex!=-1){
				try{
					lastSelectedItem=(Product)urlProds.elementAt(lastSelectedGalleryindex);
				}catch(Exception e){}
			}
			if(lastSelectedItem==null){
				lastSelectedItem=(Product)data.elementAt(0);
			}
		}else{
			if(lastSelectedindex!=-1){
				try{
					lastSelectedItem=(Product)data.elementAt(lastSelectedindex);
					// In list mode the image adapter uses getSelectedIndex, and the plain adapter
					// maps the selected row text back to a product through prods, because
					// filtering can make positions differ from data indexes.
					if(showStatus==1)
						lastSelectedItem=(Product)data.elementAt(getSelectedIndex());
					else if(showStatus==0)
						lastSelectedItem = parent.tooted.get(prods.get(listLV.getAdapter().getItem(listLV.getSelectedItemPosition()).toString().trim()));
				}catch(Exception e){}
			}else{
				try{
					if(lastSelectedItem==null)
						lastSelectedItem=(Product)data.elementAt(0);
				}catch(Exception e){e.printStackTrace();}
			}
		}
		if(!notozero&&!same&&lastSelectedItem!=null&&lastSelectedItem.getSelectedAmount()!=0)
			newvalue=true;
		
		if(lastSelectedItem==null){
			lastSelectedItem=(Product)data.elementAt(lastSelectedindex);
		}
		if("true".equals(parent.getProperties().getProperty("return"))&&parent.returnSelectCB.isChecked()){
			lastSelectedItem.setInpieces("TK");
		}
		Product prod = parent.getTooted().get(lastSelectedItem.getID());
		if(parent.webLinksAvailable){
			if(prod.weblink!=null){
				webLink.setImageBitmap(Utils.decodeImage(getResources(),R.drawable.ic_btn_web,requiredsize));
			}else			
				webLink.setImageBitmap(Utils.decodeImage(getResources(),R.drawable.ic_btn_web_white,requiredsize));
		}
		// The product image is looked up by ID with "/" and spaces replaced by "_"; with web
		// images it falls back to the photo ID, joining its first two "|" parts or adding ".jpg".
		// Green means found, pink missing.
		if((parent.getProperties().getProperty("imagedir")!=null||
				"true".equals(parent.mjProps.getProperty("webimages")))&&prod!=null){
			File imgFile=new File(parent.appDir+"/image/"+prod.getID().replace('/','_').replaceAll(" ","_")+".jpg");
			if(prod.getPhotoid()!=null&&!imgFile.exists() && "true".equals(parent.mjProps.getProperty("webimages"))){
				String pname=prod.getPhotoid();
				if(pname!=null){
					if(pname.indexOf("|")!=-1){
						StringTokenizer st=new StringTokenizer(pname,"|");
						pname=st.nextToken()+st.nextToken();
					}else if(pname.toLowerCase().indexOf(".jpg")==-1){
						pname=pname+".jpg";
					}
					imgFile=new File(parent.appDir+"/image/"+pname);
				}
			}
			if(imgFile.exists()){
				imageBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#03FF8D"), 0));
			}else{
				imageBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFC2CC"), 0));
			}
		}
		
		CustProd cp=Utils.getCustProd(lastSelectedItem, customer);
		
		if(!parent.defectiveCB.isChecked())
			parent.orderLinesInEnteredOrder.add(prod);
		
		// Available stock is the product stock, replaced by the dealer's stock unless that is -1,
		// plus the payer's reserved amount: stock 10, no dealer, reserved 3 gives 13.
		double stock=0;
		try{
			stock=prod.getStock();
		}catch(Exception e){}
		if(dealer!=null){
			long stocka=dealer.getStock(prod);
			if(stocka!=-1) stock=stocka;
		}
		
		if(parent.stockBronn!=null&&parent.stockBronn.get(customer.getPayer())!=null){
			Double sto=parent.stockBronn.get(customer.getPayer()).get(prod.getID());
			if(sto!=null)stock+=sto;
		}
		try{
			String res="";
			eestext="";
			String res1="";
			String res2="";
			String res3="";
			if(stock!=-1){
				// Integer part of the stock in brackets, taken from the text before the point, so
				// 13.0 becomes "[13]".
				res1="["+(stock+"").substring(0,(stock+"").indexOf("."))+"]";
			}
		
			for(int i=0;i<p1.getChildCount();i++){
				if(p1.getChildAt(i) instanceof Button){
					Button btn=(Button)p1.getChildAt(i);
					btn.setTextColor(Color.BLACK);
				}
			}
			// Matrix price for the customer; -1 means none and leaves the price out.
			double gp=	parent.getPriceFromMatrix(prod, customer);
		// With purchase history the info reads stock, last amount in braces and last date between
		// bars, for example "[13]{4.0}|D|". A sold string replaces the last amount, a positive
		// suggestion is added between colons, and a matrix price follows in brackets.
		if(cp != null) {
				if(cp.getLastAmount()!=0)
					res2="{"+cp.getLastAmount()+"}";
				if(cp.getLastDate()!=null){
					res3="|"+cp.getLastDate()+"|";
				}
				res=res1+res2+res3;
				if (cp.getSoldString()!=null&&cp.getSoldString().trim().length()>0){
					res=res1+" "+cp.getSoldString()+" "+res3;
				}if(cp.getSuggestion()>0){
					res=res+":"+cp.getSuggestion()+":";
				}
				if(gp!=-1){
					res=res+" ("+parent.cf.format(gp)+")";
				}
			}else{
				if(stock!=-1)
					res="["+(stock+"").substring(0,(stock+"").indexOf("."))+"]";
				if(gp!=-1){
					res=res+" ("+parent.cf.format(gp)+")";
				}
			}
			eestext=res;
			// In pilot mode a second name is shown in front of the info, using only the part after
			// "|" when it has one.
			if(getSM().isPilot()&&prod.getNameSecond()!=null&&prod.getNameSecond().trim().length()>0){
				if(prod.getNameSecond().contains("|"))
					eestext=prod.getNameSecond().substring(prod.getNameSecond().indexOf("|")+1)+" "+res;
				else
					eestext=prod.getNameSecond()+" "+res;
			}
			
			String name=null;
			if(parent.isCallCenterMode()){
				name=customer.getName();
				if(name.length()>24)
					name=name.substring(0, 24);
				if(getSM().isCallCenterMode()&&getSM().getSelectedCustomer().getType()!=null&&getSM().getSelectedCustomer().getType().trim().length()>0){
					name="("+getSM().getSelectedCustomer().getType()+") "+name;
				}
			}
			
			// Titles are only rewritten when no gUsed refresh is in progress and the title does
			// not start with the previous-line text. A matching warehouse name goes first;
			// call-center mode puts the customer name in front; with no info the title is cleared.
			if(!gUsed){
				if(!parent.ordModule.getTitleText().startsWith(parent.getStringR(R.string.previousline))){
					if(customer.getWare()!=null&&customer.getWare().trim().length()>0){
						for(int u=0;u<parent.warePointer.size();u++){
							Dealer dd=(Dealer)parent.warePointer.get(u);
							if(dd.getId().equals(customer.getWare())){
								res=dd.getName()+" "+res;
							}
						}
					}
				if(res.length()>0){
					name=Utils.remText(name,"|a");
					if(parent.isCallCenterMode())
						res=name+" "+res;
					
					if(parent.isTablet){
						pad.setTitle(Html.fromHtml("<big><big>"+res+"</big></big>"));
					}else
						pad.setTitle(res);
					parent.ordModule.setTitleText(res);
				}else{
					if(parent.isCallCenterMode()){
						parent.ordModule.setTitleText(name.replaceAll(" \u00c2", " ").replaceAll("\u00b9", " "));
						if(parent.isTablet){
							pad.setTitle(Html.fromHtml("<big><big>"+name+"</big></big>"));
						}else
							pad.setTitle(name);
					}else{
						parent.ordModule.setTitleText("");
						pad.setTitle("");
					}
				}
				}
					// In cash-register mode the previous-product line replaces any title set
					// above.
					if(parent.isCashRegisterMode()&&cashinfo!=null){
						parent.ordModule.setTitleText(cashinfo);
						if(parent.isTablet){
							pad.setTitle(Html.fromHtml("<big><big>"+cashinfo+"</big></big>"));
						}else
							pad.setTitle(cashinfo);
					}
			}
			
			
		gUsed=false;
		}catch(Exception e){}
		
		if(standardMode&&parent.showpad){
			if(prod!=null&&prod.isDiffColor()){
				p1.setBackgroundColor(Color.BLUE);
			}else{
				if(!isRed())
					p1.setBackgroundColor(Color.WHITE);
			}
		}
		
		if(priceList!=null){
			priceList.itemChanged();
		}
		
		// Clears the selected flag of every visible row's product, offset by selectionPointer,
		// then sets it again for each checked row, so product flags mirror the list's checks.
		for (int i=0;i<listLV.getCount();i++) {
			try{
				prod=(Product)getObject(selectionPointer+i);
				prod.setSelected(false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}				
		SparseBooleanArray selected=listLV.getCheckedItemPositions();
		if(selected!=null){
			for(int i=0;i<selected.size();i++){
				try{
					prod=(Product)getObject((selectionPointer+(selected.keyAt(i))));
					prod.setSelected(true);
				}catch(Exception e){}
			}
		}
	}
 

	/**
	 * Commits entered amounts as order lines, re-applies the product filter and rebuilds the rows,
	 * in that order so the rebuilt rows show the new lines.
	 */
	void gUsed(){
		parent.addProdListOrders();
		parent.manageProdList();
		updateList();
	}
	/**
	 * While rule is true: commits amounts, shows the order summary and hides the pad when the
	 * order has lines, then re-applies the filter; rule always ends true.
	 */
	void listRuled(){
		if(rule){
			parent.addProdListOrders();

			if(parent.getOrder()!=null&&parent.getOrder().getOrderLines().size()>0){			
				parent.showOrderInfo(false,-1);
				showPad(false);
			}			
			parent.manageProdList();
			
		}	
		rule=true;
		
	}
	
	public void setPriceList(AbstractPriceList priceList){
		this.priceList=priceList;
	}
	
	
	/**
	 * Appends one row to the three parallel vectors, so the same index addresses the product, its
	 * text and its price string. The price is parsed as a number, or from the part before the
	 * first space with "," read as ".", so "12,50 EUR" gives 12.5; anything else gives 0.
	 */
	public void add(String text,Object obj,String pri){
		data.add(obj);
		texts.add(text);
		prices.add(pri);

		
		prods.put(text,((Product)obj).getID());
		double pr=0;
		try{
			pr=Double.parseDouble(pri);
		}catch(Exception e){
			if(pri!=null&&pri.indexOf(" ")!=-1){
				try{
					pr=Double.parseDouble(pri.substring(0,pri.indexOf(" ")).replace(',','.'));
				}catch(Exception e1){}
			}
		}
		currentPrices.put(((Product)obj).getID(),pr);

	}
	

	
	/**
	 * Scans the customer's last history for order lines carrying an "sv" list of supervisor lines;
	 * lines whose third result value is 999 give product ID to formatted date. The list may be
	 * stored as ArrayList or Vector. Returns null when nothing matches.
	 */
	private HashMap<String, String> getOOSMemoryFromHis(){
		HashMap<String, String> res=null;
		History his =Utils.findLastCustHis(parent,parent.custID);
		if(his!=null){
			Enumeration enumer=his.getLines().elements();
			while(enumer.hasMoreElements()){
				OrderLine vec=(OrderLine)enumer.nextElement();
				if(vec.getExtras()!=null&&vec.getExtras().size()>0&&vec.getExtras().get("sv")!=null){
					if(svvec==null)
						svvec=new ArrayList();
					
					try{
						svvec=(ArrayList)vec.getExtras().get("sv");
					}catch(Exception e){
						svvec=new ArrayList((Vector)vec.getExtras().get("sv"));
					}
					if(svvec!=null){
						Iterator enu=svvec.iterator();
						while(enu.hasNext()){
							SuperVisorEvalLine sl=(SuperVisorEvalLine)enu.next();
							if(sl.getResInt3()==999){
								if(res==null)
									res=new HashMap<String,String>();
								res.put(sl.getProdID(), Utils.getDateStringYYYYmMMmDD(sl.getDate()));
							}
						}
					}
				}
			}
			
		}		
		return res;
	}
	/**
	 * Rebuilds the rows for the selected customer and current order. Grid mode builds captions,
	 * image URIs, amounts and selection flags for a new MyImageAdapter; list mode decorates each
	 * text with markers and adds it to list or list2. Nothing is rebuilt without a customer and
	 * order. Afterwards it posts message 324 to the parent's handler when visible and re-applies
	 * the search text filter.
	 */
	public void updateList() {
		if (parent.superVisor == null) {
			parent.superVisor = new SuperVisorDialog(parent, false, false);
			parent.superVisor.setComment(" ");
			parent.superVisor.setOosmemory(custPricesAll);
			parent.superVisor.setHinnad(custHinnadAll);
		}
		HashMap<String, String> custOOSHisMemory = getOOSMemoryFromHis();
		boolean prodmemo = false;
		if (Utils.getSettingStatus("memo.button", parent)) {
			prodmemo = true;
		}
		Customer cust = parent.getSelectedCustomer();
		boolean amber = false;
		if (parent.getEmail() != null && (parent.getEmail().indexOf("amber") != -1 || getSM().getEmail().indexOf("interb") != -1)) {
			amber = true;
		}
		boolean movex = false;
		try {
			if (parent.getExportDriver(null) instanceof MovexExport) {
				movex = true;
			}
		} catch (Exception e) {

		}
		Dealer dealer = null;
		if (parent.getSelectedCustomer() != null) {
			dealer = cust.getCurrentDealer();

		}
		// Amounts shown per product are collected anew on every rebuild.
		prodAmounts = new HashMap<>();
		if (cust != null && parent.getOrder() != null) {
			list.clear();
			list.items.clear();
			list2.clear();
			list2.items.clear();
			boolean showpr = parent.sharedPrefs.getBoolean("showActionInfo", true);
			boolean nogreen = false;
			if ("true".equals(parent.getProperties().getProperty("no.actioninfo"))) {
				showpr = false;
			}
			if ("true".equals(parent.getProperties().getProperty("no.green"))) {
				nogreen = true;
			}

			HashMap<String, Double> brProds = null;
			if (parent.stockBronn != null && parent.stockBronn.get(cust.getPayer()) != null) {
				brProds = parent.stockBronn.get(cust.getPayer());
			}
			boolean normpr = parent.sharedPrefs.getBoolean("showActionNormapr", true);
			boolean latvia = false;
			try {
				if (parent.getExportDriver(null) instanceof MovexLatExport) {
					latvia = true;
				}
			} catch (Exception e) {

			}
			// Grid mode is re-read from the preference here, so changing "gallerym" takes effect
			// on the next rebuild.
			if (parent.sharedPrefs.getString("gallerym", null) != null
					&& (parent.sharedPrefs.getString("gallerym", null).startsWith("3") || parent.sharedPrefs.getString("gallerym", null).startsWith("4")
							|| parent.sharedPrefs.getString("gallerym", null).startsWith("2") || parent.sharedPrefs.getString("gallerym", null).startsWith(
							"5"))) {

				columns = Integer.parseInt(parent.sharedPrefs.getString("gallerym", null).substring(0, 1));
				// Number of grid cells: every product with "gallery.full", otherwise only products
				// with a picture.
				int cou = 0;
				if (Utils.getSettingStatus("gallery.full", parent)) {
					cou = data.size();
				} else {
					for (int i = 0; i < data.size(); i++) {
						Product pr = (Product) data.elementAt(i);
						if (pr.isHasPicture()) {
							cou++;
						}
					}
				}
				// Order lines by product ID; a second line of the same product is kept under ID
				// plus "xxxx" and shown as "+amount". A third line replaces the second.
				Vector orders = parent.getOrder().getOrderLines((String) cust.getID());
				HashMap prodcodes = new HashMap();
				for (Enumeration e = orders.elements(); e.hasMoreElements();) {
					OrderLine orderLine = (OrderLine) e.nextElement();
					if (orderLine.getProduct() != null) {
						if (prodcodes.get(orderLine.getProduct()) != null) {
							prodcodes.put(orderLine.getProduct() + "xxxx", orderLine);
						} else {
							prodcodes.put(orderLine.getProduct(), orderLine);
						}
					}
				}
				boolean naitaIkka = false;
				boolean nomaxdi = false;
				if (Utils.getSettingStatus("specialprice.nodiscount", parent)) {
					nomaxdi = true;
				}
				if (parent.getEmail().indexOf("nemate") != -1 || parent.getEmail().indexOf("vic") != -1) {
					naitaIkka = true;
				}
				mUrls = new Uri[cou];
				teksts = new String[cou];
				urlProds = new Vector();
				Vector<Integer> amounts = new Vector<>();
				Vector<Integer> sels = new Vector<>();
				int cou2 = 0;
				for (int i = 0; i < data.size(); i++) {

					Product prod = (Product) data.elementAt(i);
					String memmo = "";
					if (prodmemo && (prod.memo != null || (parent.memoStuff != null && parent.memoStuff.get(prod.getID() + "|" + cust.getID()) != null))) {
						
						memmo = "MEMO ";
					}
					String s = (String) texts.elementAt(i);
					if (prod.isHasPicture() || Utils.getSettingStatus("gallery.full", parent)) {
						if (cust.hasSpecialPrices() && !isPriceListMode()) {
							// Campaign price different from the base price: the line info adds a
							// tag, "(-)" for an info ending in "end", "(!)" for "start", otherwise
							// "(+)". "EXP" adds " EXP ", "SOON" gives a double arrow, and
							// "CENTRAL" clears or trims the tag.
							double price = parent.getPriceFromCampaignListsFast(prod, cust);
							if (price != -1 && price != prod.getPrice()) {
								String lineinfo = DataHelper.getLineInfoFromListFast(prod, cust, parent);
								String extra = "";
								if (lineinfo != null && lineinfo.trim().length() > 0) {
									extra = ("(+)");
									if (lineinfo.endsWith("end")) {
										extra = ("(-)");
									}
									if (lineinfo.endsWith("start")) {
										extra = ("(!)");
									}
									if (lineinfo.equals("EXP")) {
										extra = extra + " EXP ";
									}

									if (lineinfo.equals("SOON")) {
										extra = "\u21c8";
									} else {
										if (lineinfo.indexOf("SOON") != -1) {
											extra = extra + "\u21c8";
										}
									}
									if (lineinfo.equals("CENTRAL")) {
										extra = "";
									} else {
										if (lineinfo.indexOf("CENTRAL") != -1) {
											extra = Utils.remText(lineinfo, extra);
										}
									}
								}
								try {
									if (parent.getExportDriver(null) instanceof MovexExport) {
										extra = "";
									}
								} catch (Exception e) {

								}
								if (!parent.sharedPrefs.getBoolean("priceNot", false)) {
									parent.getNF().format(price);

									// Price list currency for the customer's group; when set, the
									// price is shown as the raw number followed by the code in
									// quotes.
									parent.hetkeCurr = null;
									if (parent.priceListsCurrency != null && parent.priceListsCurrency.get(cust.getGroup()) != null) {
										parent.hetkeCurr = (String) parent.priceListsCurrency.get(cust.getGroup());
									}
									String prprice;
									if (parent.hetkeCurr == null) {
										prprice = parent.getNF().format(price);
									} else {
										prprice = price + "'" + parent.hetkeCurr + "'";
									}
									if (parent.isShowPriceWhitVat()) {
										prprice = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
									}
									// Discount percent against the base price, rounded: base 10,
									// price 8 gives 20 and the prefix "%8.00-20% ". A price far
									// above the base, below -100 percent, drops the percent. A
									// text already holding "%%" is left alone unless the account
									// marker allows it.
									if (showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
										int perc = (int) ((1 - (price / (prod.getPrice()))) * 100 + 0.5);
										if (amber) {
											perc = (int) ((1 - (price / (parent.getPriceValue(prod, cust, false, false)))) * 100 + 0.5);
										}
										String pp = "-" + perc;
										if (perc < -100) {
											pp = "";
										}
										if (nomaxdi && s.indexOf("%%") != -1) {
											s = "%" + prprice + pp + extra + "% " + s.trim().substring(s.indexOf("%%") + 2).trim();
										} else {
											s = "%" + prprice + pp + extra + "% " + s.trim();
										}
									} else if (!showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
										if (nogreen) {
											s = extra + s.trim() + "  " + lineinfo;
										} else {
											s = "% " + extra + s.trim();
										}
									}
								}
							} else {
								// Without a campaign price a long-list price is shown with the
								// prefix "%l:", or "%l " when action info is off.
								if (!parent.sharedPrefs.getBoolean("priceNot", false)) {
									price = parent.getPriceFromLongListsFast(prod, cust);
									if (price != -1 && price != prod.getPrice()) {
										String prprice = parent.getNF().format(price);
										if (parent.isShowPriceWhitVat()) {
											prprice = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
										}
										if (showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
											int perc = (int) ((1 - (price / (prod.getPrice()))) * 100 + 0.5);
											if (amber) {
												perc = (int) ((1 - (price / (parent.getPriceValue(prod, cust, false, false)))) * 100 + 0.5);
											}
											s = "%l:" + prprice + "-" + perc + "% " + s.trim();
										} else if (!showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
											s = "%l " + s.trim();
										}
									}
								}
							}
						}
						// Products with stock below 10 are starred.
						if (prod.getStock() < 10) {
							s = "* " + s;
						}
						// Grid images are addressed by product ID, and urlProds, teksts, amounts
						// and sels grow in the same order, so a cell position picks the same
						// product in all of them.
						mUrls[cou2] = Uri.parse(parent.appDir + "/image/" + prod.getID() + ".jpg");
						if (parent.sharedPrefs.getBoolean("priceNot", false)) {
							String prprice = parent.getPriceString(prod, cust);
							if (s.indexOf(prprice) != -1) {
								int ind = s.indexOf(prprice);
								int len = prprice.length();
								s = s.substring(0, ind) + s.substring(ind + len);
							}
						}
						teksts[cou2] = memmo + s;

						urlProds.add(prod);
						int amount = 0;
						// The cell amount comes from the first order line of the product, cut to
						// an int.
						if (prodcodes.get(prod.getID()) != null) {
							OrderLine ol = (OrderLine) prodcodes.get(prod.getID());
							amount = (int) ol.getAmount();
						}
						amounts.add(Integer.valueOf(amount));
						int sel = 0;
						if (prod.isSelected()) {
							sel = 1;
						}
						sels.add(Integer.valueOf(sel));
						cou2++;
					}

				}
				if (gw == null) {
					gw = new GridView(parent);
				}
				gw.setAdapter(new MyImageAdapter(parent, mUrls, columns, amounts, teksts, null, sels));
				// A remembered gallery position above 0 is restored after the adapter change.
				if (lastSelectedGalleryindex > 0) {
					selectedItemRow = lastSelectedGalleryindex;
					selectAndScroll(lastSelectedGalleryindex);
				}
			} else {
				boolean naitaIkka = false;
				boolean nomaxdi = false;
				if (Utils.getSettingStatus("specialprice.nodiscount", parent)) {
					nomaxdi = true;
				}
				boolean stdbase = Utils.getSettingStatus("pricebase.std", parent);
				if (parent.getEmail() != null && (parent.getEmail().indexOf("nemate") != -1 || parent.getEmail().indexOf("vic") != -1)) {
					naitaIkka = true;
				}
				boolean eanFour = false;
				if ("true".equals(parent.mjProps.getProperty("ean.four.green"))) {
					eanFour = true;
				}
				boolean showExtraList2 = false;
				if ("true".equals(parent.mjProps.getProperty("showExtraList2"))) {
					showExtraList2 = true;
				}

				Vector orders = parent.getOrder().getOrderLines((String) cust.getID());
				HashMap prodcodes = new HashMap();
				for (Enumeration e = orders.elements(); e.hasMoreElements();) {
					OrderLine orderLine = (OrderLine) e.nextElement();
					if (orderLine.getProduct() != null) {
						if (prodcodes.get(orderLine.getProduct()) != null) {
							prodcodes.put(orderLine.getProduct() + "xxxx", orderLine);
						} else {
							prodcodes.put(orderLine.getProduct(), orderLine);
						}
					}
				}
				// The selected product's row is found during the rebuild; 0 stays when it is
				// absent.
				selectedItemRow = 0;
				if (data.size() > 0) {
					// Prices are removed from the text for indirect customers with
					// "removeIndirectPrice" or when the adapter hides prices.
					boolean remPrice = false;
					if (Utils.getSettingStatus("removeIndirectPrice", parent) && cust.direct != null && cust.direct.equals("indirect")) {
						remPrice = true;
					}
					if (list.isRemProdPrice()) {
						remPrice = true;
					}
					for (int i = 0; i < data.size() && i < texts.size(); i++) {
						String currprice = (String) prices.elementAt(i);
						Product prod = (Product) getObject(i);
						String memmo = "";
						if (prodmemo && (prod.memo != null || (parent.memoStuff != null && parent.memoStuff.get(prod.getID() + "|" + cust.getID()) != null))) {
							memmo = "MEMO ";
						}
						boolean hasAction = false;
						if (lastSelectedItem != null && prod.getID().equals(lastSelectedItem.getID())) {
							selectedItemRow = i;
						}
						String s = (String) texts.elementAt(i);
						if (prod.getProdActions() != null) {
							s = parent.getProdActionHasString(prod) + s;
						}
						// Removes pallet info, "<60>" or with a layer count "<5:60>", when the
						// adapter hides it.
						if (list.isRemPalletInfo()) {
							String pall = "<" + (int) prod.getOnPallet() + ">";
							if (prod.onLayer > 0) {
								pall = "<" + (int) prod.onLayer + ":" + (int) prod.getOnPallet() + ">";
							}
							if (s.indexOf(pall) != -1) {
								int ind = s.indexOf(pall);
								int len = pall.length();
								s = s.substring(0, ind) + s.substring(ind + len);
							}
						}
						// Removes the product code, and an EAN longer than 5 characters, from the
						// text when the adapter hides codes.
						if (list.isRemProdCode()) {
							if (s.indexOf(prod.getID()) != -1) {
								int ind = s.indexOf(prod.getID());
								int len = prod.getID().length();
								s = s.substring(0, ind) + s.substring(ind + len);
							}
							if (prod.getEAN() != null && prod.getEAN().length() > 5) {
								if (s.indexOf(prod.getEAN()) != -1) {
									int ind = s.indexOf(prod.getEAN());
									int len = prod.getEAN().length();
									s = s.substring(0, ind) + s.substring(ind + len);
								}
							}
						}
						// Removes the last bracketed group, for example the stock in "Milk [12]
						// 1L" becomes "Milk  1L".
						if (list.isRemStockAmount()) {
							if (s.indexOf("[") != -1 && s.indexOf("]") != -1) {
								int ind = s.lastIndexOf("[");
								int len = s.lastIndexOf("]") - ind + 1;
								s = s.substring(0, ind) + s.substring(ind + len);
							}
						}
						if (remPrice) {
							String prprice = parent.getPriceString(prod, cust);
							if (s.indexOf(prprice) != -1) {
								int ind = s.indexOf(prprice);
								int len = prprice.length();
								s = s.substring(0, ind) + s.substring(ind + len);
							}
						}
						// price stays 0 for customers without special prices and is stored in
						// currentAlePrices below as such.
						double price = 0;
						String prprice;
						String prpriceVat;
						int perc;
						if (parent.getSelectedCustomer().hasSpecialPrices() && !isPriceListMode()) {
							price = parent.getPriceFromCampaignListsFast(prod, cust);
							if (price != -1 && price != prod.getPrice()) {
								String lineinfo = DataHelper.getLineInfoFromListFast(prod, cust, parent);
								String extra = "";
								if (lineinfo != null && lineinfo.trim().length() > 0) {
									extra = ("(+)");
									if (lineinfo.endsWith("end")) {
										extra = ("(-)");
									}
									if (lineinfo.endsWith("start")) {
										extra = ("(!)");
									}
									if (lineinfo.equals("EXP")) {
										extra = extra + " EXP ";
									}

									if (lineinfo.equals("SOON")) {
										extra = "\u21c8";
									} else {
										if (lineinfo.indexOf("SOON") != -1) {
											extra = extra + "\u21c8";
										}
									}
									if (lineinfo.equals("CENTRAL")) {
										extra = "";
									} else {
										if (lineinfo.indexOf("CENTRAL") != -1) {
											extra = Utils.remText(lineinfo, extra);
										}
									}
								}
								try {
									if (parent.getExportDriver(null) instanceof MovexExport) {
										extra = "";
									}
								} catch (Exception e) {

								}
								parent.getNF().format(price);
								parent.hetkeCurr = null;
								if (parent.priceListsCurrency != null && parent.priceListsCurrency.get(cust.getGroup()) != null) {
									parent.hetkeCurr = (String) parent.priceListsCurrency.get(cust.getGroup());
								}
								if (parent.hetkeCurr == null) {
									prpriceVat = parent.getNF().format(price);
								} else {
									prpriceVat = price + "'" + parent.hetkeCurr + "'";
								}
								if (parent.isShowPriceWhitVat()) {
									prpriceVat = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
								}
								if (showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
									perc = (int) ((1 - (price / (prod.getPrice()))) * 100 + 0.5);
									if (amber) {
										perc = (int) ((1 - (price / (parent.getPriceValue(prod, cust, false, false)))) * 100 + 0.5);
									}
									String pp = "-" + perc;
									if (perc < -100) {
										pp = "";
									}
									if (nomaxdi && s.indexOf("%%") != -1) {
										s = "%" + prpriceVat + pp + extra + "% " + s.trim().substring(s.indexOf("%%") + 2).trim();
									} else {
										s = "%" + prpriceVat + pp + extra + "% " + s.trim();
									}
									hasAction = true;
								} else if (!showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
									if (nogreen) {
										if ("true".equals(parent.mjProps.getProperty("prodlist.showlineinfo"))) {
											s = extra + s.trim();
										} else {
											s = extra + s.trim() + "  " + lineinfo;
										}
									} else {
										s = "% " + extra + s.trim();
									}
								}
							} else {
								// Long-list price marker; skipped when the export driver flag
								// movex is set.
								price = parent.getPriceFromLongListsFast(prod, cust);
								if (price != -1 && price != prod.getPrice()) {
									prprice = parent.getNF().format(price);
									if (parent.isShowPriceWhitVat()) {
										prprice = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
									}
									if (showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka) && !movex) {
										perc = (int) ((1 - (price / (prod.getPrice()))) * 100 + 0.5);
										if (amber) {
											perc = (int) ((1 - (price / parent.getPriceValue(prod, cust, false, false))) * 100 + 0.5);
											
										}
										s = "%l:" + prprice + "-" + perc + "% " + s.trim();
										hasAction = true;
									} else if (!showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka) && !movex) {
										s = "%l " + s.trim();
									}
								}
							}
						}
						double kogus = 0;
						// Any price that is not -1 is remembered per product, including 0 when no
						// special price was looked up; showDisc reads these.
						if (price != -1) {
							currentAlePrices.put(prod.getID(), Double.valueOf(price));
						}
						if (!isPriceListMode()) {
							// A selected discount other than -1 is drawn in front of the text: -2,
							// -3 and -4 show tester, no-discount and bonus tags; other values show
							// the discounted price. Price 20 with discount 15 shows "<<-15.00%
							// 17.00>>", and -10 shows "<<+10.00% 22.00>>".
							if (prod.getSelDiscount() != -1 && !parent.isCashRegisterMode()) {
								// The base price is used when there is no special price, for the
								// "pricebase.std" setting, and for some account markers in the
								// email; a zero price falls back to the customer price.
								if (price <= 0 || (parent.getEmail().indexOf("jungent") != -1) || parent.getEmail().indexOf("amber") != -1
											|| getSM().getEmail().indexOf("interb") != -1 || stdbase) {
								price = prod.getPrice();
								}
								if (price == 0 || "true".equals(parent.mjProps.getProperty("ox.std"))) {
									price = parent.getPriceValue(prod, cust, false, false);
								}
								prprice = parent.getNF().format((1.0d - (prod.getSelDiscount() / 100)) * price);
								if (parent.isShowPriceWhitVat()) {
									prprice = this.nfvat.format((1.0d - (prod.getSelDiscount() / 100)) * price * (prod.getVat(cust) + 100) / 100);
								}
								String eesl = "<<TEST>>";
								if (parent.getProperties().getProperty("tester.text") != null) {
									eesl = "<<" + parent.getProperties().getProperty("tester.text") + ">>";
								}
								if (prod.getSelDiscount() == -2) {

									s = eesl + s.trim();
								} else if (prod.getSelDiscount() == -3) {
									eesl = "<<NODISC>>";
									s = eesl + s.trim();
								} else if (prod.getSelDiscount() == -4) {
									eesl = "<<BONUS>>";
									s = eesl + s.trim();
								} else {
									double selDiscount = prod.getSelDiscount();
									String pluss = "+" + parent.getNF().format(-1 * selDiscount) + "% ";
									String minus = "-" + parent.getNF().format(selDiscount) + "% ";
									if (parent.isShowPriceWhitVat()) {
										prprice = this.nfvat.format((1.0d - (prod.getSelDiscount() / 100)) * price * (prod.getVat(cust) + 100) / 100);
										pluss = "+ ";
										minus = "- ";
									}
									if ("true".equals(parent.getProperties().getProperty("prodlist.nopercent"))) {
										pluss = "";
										minus = "";
									}
									if (prod.getSelDiscount() < 0) {
										s = "<<" + pluss + prprice + ">>" + s.trim();
									} else {
										s = "<<" + minus + prprice + ">>" + s.trim();
									}
								}
							} else {

								// Very long names on phones get the price in quotes in front.
								if ((prod.getName().length() > 100) && !parent.isTablet && !parent.isNote && !s.startsWith("%") && !parent.sharedPrefs.getBoolean("remProdCode", false)) {
									price = prod.getPrice();
									if (price == 0) {
										price = parent.getPriceValue(prod, cust, false, false);
									}
									String prprice1 = parent.getNF().format(price);
									if (parent.isShowPriceWhitVat()) {
										prprice1 = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
									}
									s = "'" + prprice1 + "' " + s.trim();

								}
							}
							if (prod.getSelectedAction() != null) {
								s = "<<-" + prod.getSelectedAction() + "->>" + s.trim();
							}
							// "ActC " marks products with an action line for this customer, its
							// payer or a group contained in the customer's group.
							if (prod.hasCustAction && prod.getProdActions() != null) {
								Iterator iit = prod.getProdActions().iterator();
								while (iit.hasNext()) {
									ActionLine al = (ActionLine) iit.next();
									if ((al.custid != null && (al.custid.equals(cust.getID()) || al.custid.equals(cust.getPayer())))
											|| (al.getActGroup() != null && cust.getGroup() != null && cust.getGroup().indexOf(al.getActGroup()) != -1)) {
										if (!s.contains("Act")) {
											s = "ActC " + s.trim();
										}
										break;
									}
								}
							}
							// A pending selected amount is drawn as "||5.00|| " and is also
							// committed through addProdListOrders for each such product during the
							// rebuild.
							if (prod.getSelectedAmount() != 0) {
								kogus = prod.getSelectedAmount();

								String x = "";
								try {
									if (prodAmounts != null && prod != null
											&& Double.parseDouble(String.valueOf(prodAmounts.get(prod.getID()))) != 0) {
										x = " +" + parent.getNF().format(Double.parseDouble(String.valueOf(prodAmounts.get(prod.getID()))));
									}
								} catch (Exception e) {

								}
								s = "||" + parent.getNF().format(kogus) + x + "|| " + s.trim();
								if (prodAmounts != null && prod != null) {
									prodAmounts.put(prod.getID(), kogus);
								}
								parent.orderLinesInEnteredOrder.add(prod);
								parent.addProdListOrders();

							}
							// An existing order line adds its discount tag (a discount of 100
							// shows price "0") and its amount, with a second line as "+x": lines
							// of 5 and 2 give "||5.00 +2.00|| ".
							if (prodcodes.get(prod.getID()) != null) {
								OrderLine ol = (OrderLine) prodcodes.get(prod.getID());
								if (ol.getDiscount() != -1 && ol.getDiscount() != 0) {
									double disc = ol.getDiscount();
									double pr = ol.getPrice();
									String prprice1 = parent.getNF().format(pr);
									if (parent.isShowPriceWhitVat()) {
										if (price != -1 && price != 0 && (getSM().getEmail().indexOf("amber") == -1 && getSM().getEmail().indexOf("interb") == -1)) {
											prprice1 = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
										} else {
											prprice1 = this.nfvat.format((prod.getVat(cust) + 100) * pr / 100);
										}
									}
									if (disc == -2) {

										s = "<<TEST>>" + s.trim();
									} else if (disc == -3) {

										s = "<<NODISC>>" + s.trim();
									} else if (disc == -4) {

										s = "<<BONUS>>" + s.trim();
									} else {
										String pluss = "+" + parent.getNF().format(-1 * disc) + "% ";
										String minus = "-" + parent.getNF().format(disc) + "% ";
										if ("true".equals(parent.getProperties().getProperty("prodlist.nopercent"))) {
											pluss = "";
											minus = "";
										}
										if (parent.isShowPriceWhitVat()) {
											pluss = "+% ";
											minus = "-% ";
										}
										if (disc < 0) {
											s = "<<" + pluss + prprice1 + ">>" + s.trim();
										} else {
											if (disc == 100) {
												prprice1 = "0";
											}
											s = "<<" + minus + prprice1 + ">>" + s.trim();

										}
									}

								}

								kogus = ((OrderLine) prodcodes.get(prod.getID())).getAmount();
								String x = "";
								if (prodcodes.get(prod.getID() + "xxxx") != null) {
									double teinerida = ((OrderLine) (prodcodes.get(prod.getID() + "xxxx"))).getAmount();
									x = " +" + parent.getNF().format(teinerida);
								}
								s = "||" + parent.getNF().format(kogus) + x + "|| " + s;
								if (prodAmounts != null && prod != null) {
									prodAmounts.put(prod.getID(), kogus);
								}

							}
							if (parent.sharedPrefs.getBoolean("listing.button", false) && cust.fixx != null) {
								if (cust.hasFixedProduct(prod)) {
									s = "LISTED " + s;
								}
							}
							// Supervisor marks come first: third result value 888 gives "sv+ ",
							// 999 gives "sv- ", a positive normal price gives "pr+ ". Without a
							// mark, the stored OOS date is shown unless "rem_OOS_Colors" is set.
							if (parent.superVisor != null && parent.superVisor.visorList != null
									&& parent.superVisor.visorList.getLineForSelected(cust, prod) != null) {
								if (parent.superVisor.visorList.getLineForSelected(cust, prod).getResInt3() == 888) {
									s = "sv+ " + s;
								} else if (parent.superVisor.visorList.getLineForSelected(cust, prod).getResInt3() == 999) {
									if (!s.startsWith("sv-")) {
										s = "sv- " + s;
									}
								} else if (parent.superVisor.visorList.getLineForSelected(cust, prod).getNormalPrice() > 0) {
									s = "pr+ " + s;
								}
							} else if (custPrices != null || custOOSHisMemory != null) {
								if (!parent.sharedPrefs.getBoolean("rem_OOS_Colors", false)) {
									// custPrices is preferred over history: "D+" shows "o+ D",
									// "D-" shows "o- D", and a value with "*" shows "o- " plus the
									// text after the star.
									if (custPrices != null) {
										String date = (String) custPrices.get(prod.getID());
										if (date != null) {
											if (date.endsWith("+")) {
												s = "o+ " + date.substring(0, date.length() - 1) + " " + s;
											} else if (date.endsWith("-")) {
												s = "o- " + date.substring(0, date.length() - 1) + " " + s;
											} else if(date.contains("*")){
												String asi = date.substring(date.indexOf("*")+1);
												s = "o- " + asi + " " + s;
											}

										}
									} else if (custOOSHisMemory != null) {
										String date = custOOSHisMemory.get(prod.getID());
										if (date != null) {
											if (date.endsWith("+")) {
												s = "o+ " + date.substring(0, date.length() - 1) + " " + s;
											} else if (date.endsWith("-")) {
												s = "o- " + date.substring(0, date.length() - 1) + " " + s;
											}else if(date.contains("*")){
												String asi = date.substring(date.indexOf("*")+1);
												s = "o- " + asi + " " + s;
											}

										}
									}
								}
							}
							// Cash-register mode appends the selected discount percent at the end.
							if (prod.getSelDiscount() != -1 && prod.getSelDiscount() != 0 && parent.isCashRegisterMode()) {
								s = s.trim() + "<<-" + parent.getNF().format(prod.getSelDiscount()) + "%>>";
							}
						}
						boolean mustDist = false;
						if (cust.getProductsDist() != null) {
							HashSet distProds = cust.getProductsDist();
							if (distProds.contains(prod.getID())) {
								mustDist = true;
							}
						}
						// Image-list row: amount, stock, price and flags go into their own fields
						// of MyItemDetails instead of the text.
						if (showStatus == 1) {
							String res = "";
							String res1 = "";
							String res3 = "";
							CustProd cp = cust.getCustProd(prod.getID());
							if (list.isRemStockAmount()) {
								if (s.indexOf("[") != -1 && s.indexOf("]") != -1) {
									int ind = s.lastIndexOf("[");
									int len = s.lastIndexOf("]") - ind + 1;
									s = s.substring(0, ind) + s.substring(ind + len);
								}
							}
							if (cp != null) {
								// An open amount is shown in brackets in front unless the text
								// already starts with one.
								if (cp.getOpenAmount() > 0 && !s.startsWith("[")) {
									s = "[" + (int) cp.getOpenAmount() + "] " + s;
								}
								if (cp.getSoldString() != null && cp.getSoldString().trim().length() > 0) {
									res = res1 + " " + res3 + " " + cp.getSoldString();
								}
								if (cp.getSuggestion() > 0) {
									res = res + ":" + cp.getSuggestion() + ":";
								}
							}
							String extra = "";
							String lineinfo = DataHelper.getLineInfoFromListFast(prod, parent.getSelectedCustomer(), parent);
							// Line info tags for the image list: suffixes AV, CP, OB and IP get
							// their own "(+)" tag, then the same end, start, EXP, SOON and CENTRAL
							// rules as for plain rows.
							if (lineinfo != null && lineinfo.trim().length() > 0) {
								extra = ("(+)");
								if (lineinfo.endsWith("AV")) {
									extra = ("(+)AV ");
								}
								if (lineinfo.endsWith("CP")) {
									extra = ("(+)CP ");
								}
								if (lineinfo.endsWith("OB")) {
									extra = ("(+)OB ");
								}
								if (lineinfo.endsWith("IP")) {
									extra = ("(+)IP ");
								}
								if (lineinfo.endsWith("end")) {
									extra = ("(-)");
								}
								if (lineinfo.endsWith("start")) {
									extra = ("(!)");
								}
								if (lineinfo.equals("EXP")) {
									extra = extra + " EXP ";
								}
								if (lineinfo.equals("SOON")) {
									extra = "\u21c8";
								} else {
									if (lineinfo.indexOf("SOON") != -1) {
										extra = extra + "\u21c8";
									}
								}
								if (lineinfo.equals("CENTRAL")) {
									extra = "";
								} else {
									if (lineinfo.indexOf("CENTRAL") != -1) {
										extra = Utils.remText(lineinfo, extra);
									}
								}
							}
							MyItemDetails newItem = new MyItemDetails();
							// Keeps only the text after the last "||", dropping the amount prefix
							// because the image row shows the amount separately: "||5.00|| Milk"
							// becomes "Milk".
							if (s.contains("||")) {
								s = s.substring(s.lastIndexOf("||") + 2).trim();
							}
							if (prod.getProdActions() != null) {
								s = parent.getProdActionHasString(prod) + s;
							}
							if (list.isRemProdCode()) {
								if (s.indexOf(prod.getID()) != -1) {
									int ind = s.indexOf(prod.getID());
									int len = prod.getID().length();
									s = s.substring(0, ind) + s.substring(ind + len);
								}
								if (prod.getEAN() != null && prod.getEAN().length() > 5) {
									if (s.indexOf(prod.getEAN()) != -1) {
										int ind = s.indexOf(prod.getEAN());
										int len = prod.getEAN().length();
										s = s.substring(0, ind) + s.substring(ind + len);
									}
								}
							}
							newItem.setItemCode(prod.getID());
							newItem.setItemEAN(prod.getEAN());
							newItem.setItemAmount(kogus);
							newItem.itemMustStatus = mustDist;
							newItem.hasApplyPromoStatus = prod.hasApplyPromo;
							// Shown price: base price, replaced by a different customer price ("%%
							// " unless "info.nobaseprice"), then a long-list price ("l% "), then
							// any campaign price ("%% "); the last one found wins.
							double lpr = prod.getPrice();
							String priceMarker = "";
							double pre = parent.getPriceValue(prod, cust, false, false);
							if (pre > 0 && pre != prod.getPrice()) {
								lpr = pre;
								if (!Utils.getSettingStatus("info.nobaseprice", parent)) {
									priceMarker = extra + "%% ";
								}
							}
							pre = parent.getPriceFromLongListsFast(prod, cust);
							if (pre > 0 && pre != prod.getPrice()) {
								lpr = pre;
								priceMarker = extra + "l% ";
							}
							pre = parent.getPriceFromCampaignListsFast(prod, cust);
							if (pre > 0) {
								lpr = pre;
								priceMarker = extra + "%% ";
							}
							// VAT is added as price × (VAT + 100) / 100, so 10 at 20 % shows 12.
							if (parent.isShowPriceWhitVat()) {
							try{	
								lpr = (prod.getVat(cust) + 100) * lpr / 100;
							}catch(Exception e){
								
							}
							}
							if (!parent.sharedPrefs.getBoolean("priceNot", false)) {
								newItem.setItemPrice(hind + priceMarker + parent.getCf().format(lpr));
							}
							if (list2.remPalletInfo) {
								String pall = "<" + (int) prod.getOnPallet() + ">";
								if (prod.onLayer > 0) {
									pall = "<" + (int) prod.onLayer + ":" + (int) prod.getOnPallet() + ">";
								}
								if (s.indexOf(pall) != -1) {
									int ind = s.indexOf(pall);
									int len = pall.length();
									s = s.substring(0, ind) + s.substring(ind + len);
								}
							}
							if (prod.hasCustAction && prod.getProdActions() != null) {
								Iterator iit = prod.getProdActions().iterator();
								while (iit.hasNext()) {
									ActionLine al = (ActionLine) iit.next();
									if ((al.custid != null && (al.custid.equals(cust.getID()) || al.custid.equals(cust.getPayer())))
											|| (al.getActGroup() != null && cust.getGroup() != null && cust.getGroup().indexOf(al.getActGroup()) != -1)) {
										if (!s.contains("Act")) {
											s = "ActC " + s.trim();
										}
										break;
									}
								}
							}
							newItem.setItemName(Utils.remText(Utils.remText(memmo + s, prod.getID()).replaceAll("\u00c2", " ").trim() + "  " + res.trim(),
									parent.getCf().format(lpr)));
							newItem.setId(i);
							double stock = prod.getStock();
							if (dealer != null) {
								long stocka = dealer.getStock(prod);
								if (stocka != -1) {
									stock = stocka;
								}
							}
							if (brProds != null && brProds.get(prod.getID()) != null) {
								stock = stock + brProds.get(prod.getID()).doubleValue();
							}
							newItem.setItemStock(stock);
							if (showExtraList2 && prod.getPartii() != null) {
								newItem.itemExtra = prod.getPartii();
							}
							// Large lists, 150 products or more, let the image adapter load
							// pictures from storage.
							if (data.size() < 150) {
								list2.setLoadFromSD(false);
							} else {
								list2.setLoadFromSD(true);
							}
							list2.add(newItem, i);
						} else {
							boolean noLeftPadding = true;
							// With an action price shown and "showActionNormapr" off, the normal
							// price text is cut out: its last occurrence plus two characters.
							if (hasAction && !normpr) {
								double pre = parent.getPriceValue(prod, cust, false, false);
								String listPrice;
								if (pre > 0) {
									listPrice = pre + "";
								} else {
									listPrice = prod.getPrice() + "";
								}
								if (s.contains(listPrice)) {
									int ind = s.lastIndexOf(listPrice);
									int len = s.lastIndexOf(listPrice) - ind + (listPrice).length() + 2;
									try {
										s = s.substring(0, ind) + s.substring(ind + len);
									} catch (Exception e) {

									}
								}

							}
							// A "|q" marker is removed and turns left padding on for the row.
							if (s.indexOf("|q") != -1) {
								noLeftPadding = false;
								s = s.substring(0, s.indexOf("|q")) + s.substring(s.indexOf("|q") + 2);
							}
							// Without green action markers (and not for the Latvian driver) the
							// text breaks before a "(" found after position 10, otherwise before
							// the first "{".
							if (nogreen && !latvia) {
								if (s.indexOf("(") > 10) {
									s = s.substring(0, s.indexOf("(")) + System.getProperty("line.separator") + "    " + s.substring(s.indexOf("("));
								} else if (s.indexOf("{") != -1) {
									s = s.substring(0, s.indexOf("{")) + System.getProperty("line.separator") + "    " + s.substring(s.indexOf("{"));
								}
							}
							String boldable = prod.getID();
							if (parent.sharedPrefs.getBoolean("showNameBold", false)) {
								if (prod.namelen > 0) {
									boldable = prod.getName().substring(0, prod.namelen);
								}
							}
							// The decorated text is mapped to the ID so that adapter text can be
							// traced back to the product.
							prods.put(s, prod.getID());
							String shownEan = null;
							// The EAN is shown when it differs from the ID; with "ean.four.green"
							// only its last four digits are shown if the name already contains
							// them.
							if (prod.getEAN() != null && prod.getEAN().length() > 0 && !prod.getEAN().equals(prod.getID())) {
								shownEan = prod.getEAN();
								if (eanFour && prod.getEAN().length() > 4) {
									String lastFour = prod.getEAN().substring(prod.getEAN().length() - 4);
									if (prod.getName().contains(lastFour)) {
										shownEan = lastFour;
									}
								}
							}
							double stock = prod.getStock();
							if (dealer != null) {
								long stocka = dealer.getStock(prod);
								if (stocka != -1) {
									stock = stocka;
								}
							}
							if (brProds != null && brProds.get(prod.getID()) != null) {
								stock = stock + brProds.get(prod.getID()).doubleValue();
							}
							// Marks rows whose base price differs from the price parsed in add().
							boolean priceListPriceGreen = false;
							if (prod.getPrice() != currentPrices.get(prod.getID()).doubleValue()) {
								priceListPriceGreen = true;
							}
							list.add(s, boldable, i, stock, Boolean.valueOf(prod.isDiffColor()), shownEan, (int) prod.getOnPallet(), currprice, mustDist,
									(prod.isStatusNEW() || prod.isStatusOUT()), prod.getType(), Utils
											.remText(prod.getMinprice() + "", ".0"), noLeftPadding, prod.getProdAnalogs(), prod.onLayer, kogus, prod.isStatusOUT(),
									priceListPriceGreen, prod.hasApplyPromo);
							list.eanFour = eanFour;
						}

					}
				}

				if (lastSelectedItem != null) {
					try {
						String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \u00c2", " ").replaceAll("\u00b9", " ")).trim();
						name = Utils.remText(name, "|a");
						if (parent.isTablet) {
							pad.setTitle(Html.fromHtml("<big>" + name + "</big>"));
						} else {
							pad.setTitle(name);
						}
					} catch (Exception e) {
					}
				}
				// After a filter change the selected row is scrolled into view once.
				if (selectedItemRow != 0 && filterUsed2) {
					selectAndScroll(selectedItemRow);
					filterUsed2 = false;
				}
			}
		}

		if (this.isShown()) {
			Message m = new Message();
			m.what = 324;
			parent.myViewUpdateHandler.sendMessage(m);

		}
		// The search text is re-applied because the rebuild cleared the adapters' filtered state.
		if (parent.prodField.getText().length() > 0) {
			String searchText = parent.prodField.getText().toString();
			if (showStatus == 1) {

				list2.getFilter().filter(searchText);
			} else {

				list.getFilter().filter(searchText);
			}
		}

	}

	/**
	 * Grid mode returns the gallery index. In list mode, when the adapter shows fewer rows than
	 * data (a filter is active), the adapter's item ID at the checked position is returned and
	 * used as the data index; otherwise the checked position itself, -1 when nothing is checked.
	 */
	public int getSelectedIndex() {
		if(columns  > 0)
			return lastSelectedGalleryindex;
		else
			return  (listLV.getCount() < data.size()) ? (int)listLV.getItemIdAtPosition(listLV.getCheckedItemPosition()) : listLV.getCheckedItemPosition();
	}

	public String getSelectedItem() {
		return (String) texts.elementAt(listLV.getCheckedItemPosition());
	}

	public Product getLastSelectedItem() {
		return lastSelectedItem;
	}

	public Object[] getSelectedObjects() {
		SparseBooleanArray indexes = listLV.getCheckedItemPositions();
		Object[] objs = new Object[indexes.size()];
		for (int i = 0; i < indexes.size(); i++) {
			objs[i] = data.elementAt(indexes.keyAt(i));
		}
		return objs;
	}

	public Object getObject(int index) {
		if (data != null && data.size() > index) return data.elementAt(index);
		else return null;
	}

	public int getIndex(Product prod) {
		int foundIndex = -1;
		for (int a = 0; a < data.size(); a++) {
			if ((prod.getID()).equals(((Product) data.elementAt(a)).getID())) {
				foundIndex = a;
				break;
			}
		}
		return foundIndex;
	}

	public Vector getObjects() {
		return data;
	}

	public int getItemCount() {
		return data.size();

	}

	/**
	 * Returns null when the index is out of range, because the exception from elementAt is caught.
	 */
	public String getItem(int index) {
		String s = null;

		if (texts.size() >= index) {
			try {
				s = (String) texts.elementAt(index);

			}
			catch (Exception e) {
			}
		}

		return s;

	}


	/**
	 * Selects a row by index: rebuilds the rows, marks the index in the active adapter, scrolls
	 * and runs itemSelection(true), so newvalue is not raised.
	 */
	public void select(int index) {
			this.selectionPointer = index;


			updateList();

			try {
				if(showStatus == 1)
					list2.setSelectable(index);
				else if(showStatus == 0)
					list.setSelectable(index);
				selectAndScroll(index);
			}
			catch (Exception x) {
			}
			itemSelection(true);
	}

	/**
	 * Checks only the primary group at ind, remembers its text for group memory and re-applies the
	 * filter; -1 only clears the selection.
	 */
	public void loadNewGroup(int ind) {
		parent.prodFilter.deselectAll(true);
		if (ind != -1) {
			try {

				ProdFilter.GroupItem gi = parent.prodFilter.groupList.getItem(ind);
				if(gi != null) {
					gi.checked = true;
					buttonGroupUsed = gi.text;
				}
				parent.prodFilter.groupList.notifyDataSetChanged();
				parent.prodFilter.setSelects(true);
				parent.manageProdList();
			}
			catch (Exception ee) {
				ee.printStackTrace();
			}

		}
	}

	/**
	 * Uses the text before "{" trimmed, so "Dairy {12}" looks for "Dairy", and checks the first
	 * group whose text equals it or starts with it ignoring case. A null tag only clears the
	 * selection.
	 */
	public void loadNewGroupbyTag(String tag) {
		ProdFilter pf = parent.prodFilter;
		pf.deselectAll(true);

		if(tag != null) {

			if(tag.contains("{")){
				tag = tag.substring(0, tag.indexOf("{")).trim();
			}

			int count = pf.getGroupList().getAdapter().getCount();
			for(int a = 0; a < count; a++){

				try{

					ProdFilter.GroupItem gi = pf.groupList.getItem(a);
					if(gi != null && gi.text != null) {

						String fil =  gi.text;
						if(tag.equals(fil) || fil.toLowerCase().startsWith(tag.toLowerCase())){
							gi.checked = true;

							pf.groupList.notifyDataSetChanged();
							pf.setSelects(true);
							parent.manageProdList();
							break;
						}
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Highlights the alternative-group button whose tag, after its first six characters, equals
	 * grupp and gives it focus; the others turn light grey. An empty list disables the matching
	 * button.
	 */
	public void changeColorAndScrollAlter(String grupp) {
	  	 LinearLayout ll = (LinearLayout) getSM().getGruppAlterButtonRow()
	  			.getChildAt(0); // main
	  	if (ll != null) {
	  		int teised = ll.getChildCount();
	  			for(int a = 0; a < teised; a++){
	  				Button alterBtn = (Button)ll.getChildAt(a);
	  				String tag = ((alterBtn.getTag()) + "").substring(6);
	  				if(tag.equals(grupp)){

	  					if(getItemCount() == 0){
	  						alterBtn.setEnabled(false);
	  					}
	     				alterBtn.getBackground().setColorFilter(
								new LightingColorFilter(Color.parseColor("#FFC000"), 0));
	     				alterBtn.refreshDrawableState();
	     				alterBtn.setFocusableInTouchMode(true);
	     				alterBtn.requestFocus();
	     				alterBtn.setFocusableInTouchMode(false);
	  				}
	  				else {
	  					alterBtn.getBackground().setColorFilter(
	     						 new LightingColorFilter( Color.LTGRAY , 0));
	  					alterBtn.refreshDrawableState();
	  				}
	  			}


	  	 }
	}

	/**
	 * Enables every alternative-group button, then disables those with no suggested products, and
	 * returns how many buttons are empty before the first non-empty one: counts 0, 0, 5, 0 return
	 * 2.
	 */
	public int activateAlterButtons() {
		int leadingEmpty = 0;
		LinearLayout ll = (LinearLayout) getSM().getGruppAlterButtonRow()
			  			.getChildAt(0); // main
		if (ll != null) {
			int teised = ll.getChildCount();
			boolean muuda = true;
			for(int a = 0; a < teised; a++){
				Button alterBtn = (Button)ll.getChildAt(a);
				alterBtn.setEnabled(true);
				String tag = ((alterBtn.getTag()) + "").substring(6);
				try {
					int suggCount = Utils.getSuggProducts(parent.prodFilter.getGroups(), parent.tooted, parent.prodFilter.getGroupsSecond(),
													 tag,
													 (Customer)parent.kliendid.get(parent.getSelectedCustomer().getID())).size();
					if(suggCount == 0) {
						alterBtn.setEnabled(false);
						if(muuda)
							leadingEmpty++;
					} else {
						muuda = false;
					}
				} catch (Exception k) {
					k.printStackTrace();
				}

			}
		}
		return leadingEmpty;
	}

	/**
	 * Same leading-empty count as activateAlterButtons, without changing any button.
	 */
	public int getAlterActiveGroup() {
		LinearLayout ll = (LinearLayout) getSM().getGruppAlterButtonRow()
				.getChildAt(0); // main
		int leadingEmpty = 0;
		if (ll != null) {
			int teised = ll.getChildCount();
			boolean muuda = true;
			for(int a = 0; a < teised; a++){
				Button alterBtn = (Button)ll.getChildAt(a);
				String tag = ((alterBtn.getTag()) + "").substring(6);
				try {
					int suggCount = Utils.getSuggProducts(parent.prodFilter.getGroups(), parent.tooted, parent.prodFilter.getGroupsSecond(),
							tag,
							(Customer)parent.kliendid.get(parent.getSelectedCustomer().getID())).size();
					if(suggCount == 0) {
						if(muuda)
							leadingEmpty++;
					} else {
						muuda = false;
					}
				} catch (Exception k) {

				}
			}
		}
		return leadingEmpty;
	}

	/**
	 * Highlights the primary-group button whose tag equals grupp; all others turn light grey.
	 */
	public void changeColorAndScroll(String grupp) {
  	LinearLayout ll = (LinearLayout) getSM().getGruppFirstButtonRow()
  			.getChildAt(0); // main
  	if (ll != null) {
  		int teised = ll.getChildCount();
  			for(int a = 0; a < teised; a++){
  				Button groupButton = (Button)ll.getChildAt(a);
  				if(groupButton.getTag().equals(grupp)){
     				groupButton.getBackground().setColorFilter(
							new LightingColorFilter(Color.parseColor("#FFC000"), 0));
     				groupButton.refreshDrawableState();
     				groupButton.setFocusableInTouchMode(true);
     				groupButton.requestFocus();
     				groupButton.setFocusableInTouchMode(false);
  				}
  				else {
     				groupButton.getBackground().setColorFilter(
     						 new LightingColorFilter( Color.LTGRAY , 0));
  					groupButton.refreshDrawableState();
  				}
  			} // for

  	 }
  }

	/**
	 * Secondary-group buttons are matched on their tag without its first three characters.
	 */
	public void changeColorAndScroll2(String grupp) {
	  	 LinearLayout ll = (LinearLayout) getSM().getGruppSecondButtonRow()
	  			.getChildAt(0); // main
	  	if (ll != null) {
	  		int teised = ll.getChildCount();
	  			for(int a = 0; a < teised; a++){
	  				Button groupButton = (Button)ll.getChildAt(a);
	  				if(groupButton.getTag().toString().substring(3).equals(grupp)){
	     				groupButton.getBackground().setColorFilter(
								new LightingColorFilter(Color.parseColor("#FFC000"), 0));
	     				groupButton.setFocusableInTouchMode(true);
	     				groupButton.requestFocus();
	     				groupButton.setFocusableInTouchMode(false);
	     				groupButton.refreshDrawableState();

	  				} 
	  				else {
	     				groupButton.getBackground().setColorFilter(
	     						 new LightingColorFilter( Color.LTGRAY , 0));
	  					groupButton.refreshDrawableState();
	  				}
	  			} // for

	  	 }
	}

  /**
   * Steps the primary group by incr with wrap-around: of 5 groups, +1 from index 4 goes to 0 and
   * -1 from 0 goes to 4; none checked counts as index 0. An empty result steps again in the same
   * direction. Otherwise the list is rebuilt, the first row selected, the pad optionally shown,
   * and titles and button highlight set to the group text.
   */
  private void loadNewGroup(int incr, boolean showpad) {
	    ProdFilter pf = parent.prodFilter;
	    int count = pf.groupList.getCount();
	    int sel = -1;
	    int i = 0;
	    for(i = 0; i < count; i++) {
	      ProdFilter.GroupItem gi = pf.groupList.getItem(i);
	      if(gi != null && gi.checked) {
	        sel = i;
	        break;
	      }
	    }
	    if(sel == -1) {
	      sel = 0;
	    }
	    int idx = sel + incr;
	    if(idx < 0) {
	      idx = count - 1;
	    }
	    if(idx >= count) {
	      idx = 0;
	    }
	    // de-select all
	    for(i = 0; i < count; i++) {
	      ProdFilter.GroupItem gi = pf.groupList.getItem(i);
	      if(gi != null) {
	    	  gi.checked = false;
	      }
	    }
	    // select new group
	    ProdFilter.GroupItem gi = pf.groupList.getItem(idx);
	    if(gi != null) {
	      gi.checked = true;
	    }
	    pf.groupList.notifyDataSetChanged();
	    
	    pf.setSelects(true);
	    parent.manageProdList();
	    
	    if(parent.getProdList().data.size() == 0) {
	    	// jump to the next group...
	    	loadNewGroup(incr, showpad);
	    } else {
	    	updateList();
	    	if(list.getCount() > 0) { 
	    		selectAndScroll(0);
				itemSelection(true);
	    		if(showpad)
					showPad(true);
	    	} 
	    	String title = "";
	    	if(gi != null) {
	    		title = gi.text;
	    	}
			parent.ordModule.setTitleText(title);
			title = Utils.remText(title, "|a");
			if (parent.isTablet) {
				pad.setTitle(Html.fromHtml("<big><big>" + title + "</big></big>"));
			} else {
				pad.setTitle(title);
			}
		    
	    	changeColorAndScroll(title);
	    } 
  }

  /**
   * Finds parent.selectedGroupTag3 among the sorted alternative keys and loads the neighbour by
   * incr with wrap-around, stepping again while the result is empty. Without a remembered tag the
   * first key is loaded.
   */
  private void loadAlterGroup(int incr) {
	  ProdGroups grs = parent.getProdGroupsAlter();
	  if(parent.selectedGroupTag3 != null) {
		  Enumeration enume = grs.getSortedKeys();
		  int s = 0;
		  while (enume.hasMoreElements()) {
			  if (enume.nextElement().equals(parent.selectedGroupTag3)) {
				  int nextIndex = s + incr;
				  if(nextIndex < 0)
					  nextIndex = grs.size() - 1;
				  else if(nextIndex >= grs.size())
					  nextIndex = 0;
				  
				  loadNewGroupAlter("" + grs.getSortedKeysVec().elementAt(nextIndex));
				  parent.selectedGroupTag3 = "" + grs.getSortedKeysVec().elementAt(nextIndex);
				  if(getItemCount() == 0){
					  if(incr > 0)
						  loadAlterGroup(1);
					  else
						  loadAlterGroup(-1);
				  }
				  break;
			  }
			  s++;
		  } 
	} else {
		parent.selectedGroupTag3 = "" + grs.getSortedKeysVec().elementAt(0);
		  loadNewGroupAlter("" + grs.getSortedKeysVec().elementAt(0));
	}
	  
  }

  /**
   * Selects an alternative group by ID through pf.alterID, refilters and highlights its button.
   */
  public void loadNewGroupAlter(String id) {
      ProdFilter pf = parent.prodFilter;
      pf.deselectAll(true);
      if(id != null) {
    	  pf.alterID = id;
    	  parent.manageProdList();
    	  changeColorAndScrollAlter(id);
      }
   }

/**
 * Checks only the secondary group at ind and re-applies the filter; -1 only clears the selection.
 */
public void loadNewGroupSecond(int ind) {
  ProdFilter pf = parent.prodFilter;
  
  pf.deselectAll(true);
  if (ind != -1) {
    try {
      ProdFilter.GroupItem gi = pf.groupSecondList.getItem(ind);
      if(gi != null)
        gi.checked = true;
      pf.groupSecondList.notifyDataSetChanged();
      pf.setSelects(true);
      parent.manageProdList();
    }
    catch (Exception ee) {
      ee.printStackTrace();
    }

  }
}
/**
 * Steps the secondary group list by incr. Forward goes to the next position or wraps to 0, and
 * skips empty groups at most 10 times through countgr. Backward goes to the previous position or
 * wraps to the last one. None checked starts at item 0. Each branch then rebuilds, selects the
 * first row, optionally shows the pad and sets the titles; the filter state is saved at the end.
 */
private void loadNewGroupSecond(int incr, boolean showpad) {
	 ProdFilter pf = parent.prodFilter;
	    
	    int count = pf.getGroupListSecond().getCount();
	    int sel = -1;
	    if(pf.getGroupListSecond().getCheckedItemPositions() != null)
	    	sel = pf.getGroupListSecond().getCheckedItemPositions().keyAt(0);
	    
	    try {
	      pf.deselectSecondAll();
	      
	      if(incr == 1){
	    	  if(sel != -1) {
		    	  if((sel + incr) < count) {
	      			  pf.getGroupListSecond().setItemChecked(sel + incr, true);
	      			  pf.getGroupListSecond().setSelection(sel + incr);
	      			  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
	      			  parent.manageProdList();
	      		
	      			  if(parent.getProdList().data.size() == 0){
	      				  if(countgr < 10){
	      					  countgr++;
	      					  loadNewGroupSecond(1, showpad);
	      				  }
	      			  }
	      			 countgr = 0; 
	      			 updateList();
	      			  if(list.getCount() > 0) { 
		        		selectAndScroll(0);
						itemSelection(true);
		        		if(showpad)
							showPad(true);
		             } 
	      			  
			      try {
						parent.ordModule.setTitleText(pf.getGroupListSecond().getItemAtPosition( sel + incr).toString());
						    if (parent.isTablet) {
								pad.setTitle(Html.fromHtml(
										"<big><big>" + pf.getGroupListSecond().getItemAtPosition( sel + incr).toString() + "</big></big>"));
							} else {
								pad.setTitle(pf.getGroupListSecond().getItemAtPosition(sel + incr).toString());
							}
					    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(sel + incr).toString());
			      }
			      catch (Exception e) {
			    	  
			      }

	      			  
		    	  }
		    	  else {
		    		 
	      			 try {
						  pf.getGroupListSecond().setItemChecked(0, true);
						  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
						  parent.manageProdList();
		      		
						  if(parent.getProdList().data.size() == 0){
		      				  if(countgr < 10){
		      					  countgr++;
		      					  loadNewGroupSecond(1, showpad);
		      				  }
		      			  }
						  
						 countgr = 0; 
		      			 updateList();
		      			  if(list.getCount() > 0) { 
			        		selectAndScroll(0);
							itemSelection(true);
			        		if(showpad)
								showPad(true);
			             } 
		      			  

					      parent.ordModule.setTitleText(pf.getGroupListSecond().getItemAtPosition( 0).toString());
							if (parent.isTablet) {
								pad.setTitle(Html.fromHtml(
										"<big><big>" + pf.getGroupListSecond().getItemAtPosition( 0).toString()
												+ "</big></big>"));
							} else {
								pad.setTitle(pf.getGroupListSecond().getItemAtPosition(0).toString());
							}
						    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(0).toString());

				            

					      } catch (Exception ee) {
		      		    	  ee.printStackTrace();
		      			  }
		    	  }
	    	  }
	    	  else {
  				pf.getGroupListSecond().setItemChecked(0, true);
				  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
				  parent.manageProdList();
  		
				  if(parent.getProdList().data.size() == 0){
      				  if(countgr < 10){
      					  countgr++;
      					  loadNewGroupSecond(1, showpad);
      				  }
      			  }
				  
				 countgr = 0; 
      			 updateList();
      			  if(list.getCount() > 0) { 
	        		selectAndScroll(0);
					itemSelection(true);
	        		if(showpad)
						showPad(true);
	             }
    			  pf.getGroupListSecond().setItemChecked(0, true);

			      try {
					parent.ordModule.setTitle(pf.getGroupListSecond().getItemAtPosition( 0).toString());
					    if (parent.isTablet) {
							pad.setTitle(Html.fromHtml(
									"<big><big>" + pf.getGroupListSecond().getItemAtPosition( 0).toString() + "</big></big>"));
						} else {
							pad.setTitle(pf.getGroupListSecond().getItemAtPosition(0).toString());
						}
				    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(0).toString());
	
			      }
			      catch (Exception e) {
			    	  e.printStackTrace();
			      }
					
					
	    	  }
	      }
	      else {
	    	  if(sel != -1) {
	    		  if(sel + incr > -1) {
	    			  pf.getGroupListSecond().setItemChecked(sel + incr, true);
	    			  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
	    			  parent.manageProdList();
			      		
	    			  if(parent.getProdList().data.size() == 0) {
	    				  loadNewGroupSecond(-1, showpad);
	    			  } 
	    			  
	    			  updateList();
	    			  if(list.getCount() > 0) { 
		        		selectAndScroll(0);
						itemSelection(true);
		        		if(showpad)
							showPad(true);
		             }
	    			  
				      parent.ordModule.setTitleText(pf.getGroupListSecond().getItemAtPosition( sel + incr).toString());
					  if (parent.isTablet) {
						  pad.setTitle(Html.fromHtml(
						  		"<big><big>" + pf.getGroupListSecond().getItemAtPosition( sel + incr).toString() + "</big></big>"));
					  } else {
						  pad.setTitle(pf.getGroupListSecond().getItemAtPosition(sel + incr).toString());
					  }
					  changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(sel + incr).toString());

	    		  }
	    		  else {
	    			  pf.getGroupListSecond().setItemChecked(count - 1, true);
	    			  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
  			      	parent.manageProdList();
    			  

    			  if(parent.getProdList().data.size() == 0)
    				  loadNewGroupSecond(-1, showpad);

    			    	  updateList();
    			    	  if(listLV.getCount() > 0) { 
    			    		  selectAndScroll(0);
								itemSelection(true);
    			    		  if(showpad)
								showPad(true);
    			    	  } 
    			    	  
    					      try {
								parent.ordModule.setTitle(pf.getGroupListSecond().getItemAtPosition( count - 1).toString());
								    if (parent.isTablet) {
										pad.setTitle(Html.fromHtml(
												"<big><big>" + pf.getGroupListSecond().getItemAtPosition(count - 1).toString() + "</big></big>"));
									} else {
										pad.setTitle(pf.getGroupListSecond().getItemAtPosition(count - 1).toString());
									}
							    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(count - 1).toString());
			
					      }
					      catch (Exception e) {
					    	  e.printStackTrace();
					      }						  
	    		  }
	    	  }
	    	  else {
  				pf.getGroupListSecond().setItemChecked(0, true);
			      	pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
			      	parent.manageProdList();
					
					if(parent.getProdList().data.size() == 0)
						loadNewGroupSecond(-1, showpad);

					    	  updateList();
					    	  if(listLV.getCount() > 0) { 
					    		  selectAndScroll(0);
									itemSelection(true);
					    		  if(showpad)
									showPad(true);
					    	  } 
					    	  try {
								parent.ordModule.setTitleText(pf.getGroupListSecond().getItemAtPosition( 0).toString());
								    if (parent.isTablet) {
										pad.setTitle(Html.fromHtml(
												"<big><big>" + pf.getGroupListSecond().getItemAtPosition( 0).toString() + "</big></big>"));
									} else {
										pad.setTitle(pf.getGroupListSecond().getItemAtPosition(0).toString());
									}
							    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(0).toString());
			
					      }
					      catch (Exception e) {
					    	  e.printStackTrace();
					      }						  

	    	  }
	      }
	      
	      
	      
	      parent.prodFilter.setHetkelValikud();
	      parent.manageProdFilter(parent.getSelectedCustomer());
	    }
	    catch (Exception ee) {
	      ee.printStackTrace();
	    }
}

/**
 * Does nothing in manager mode; failures to show are ignored.
 */
void showPad(boolean show) {
	if(!parent.isManagerMode()){ 
		if(show){ 
			try{ 
				pad.show(); 
			} catch (Exception xx1) {}
		}
		else {
			pad.hide();
		}
	}
}


/**
 * True when the supervisor list holds a line for the selected customer and this product ID.
 */
private boolean contains(String prodid) {
	boolean res = false;
	if (parent.superVisor != null && parent.superVisor.visorList != null && prodid != null) {
		for (Enumeration f = parent.superVisor.visorList.getLines().elements(); f.hasMoreElements(); ) {
			SuperVisorEvalLine vj = (SuperVisorEvalLine) f.nextElement();
			if (vj.getCustID().equals(parent.getSelectedCustomer().getID()) &&
					vj.getProdID().equals(prodid)) {
				res = true;
				break;
			}
		}
	}
	return res;
}

private boolean contains() {
	boolean res = false;
	if (parent.superVisor != null && parent.superVisor.visorList != null && prod1 != null) {
		for (Enumeration f = parent.superVisor.visorList.getLines().elements(); f.hasMoreElements(); ) {
			SuperVisorEvalLine vj = (SuperVisorEvalLine) f.nextElement();
			if (vj.getCustID().equals(parent.getSelectedCustomer().getID()) &&
					vj.getProdID().equals(prod1.getID())) {
				res = true;
				break;
			}
		}
	}
	return res;
}
		
		/**
		 * Removes the selected customer's supervisor lines for prodid; "all" removes every line of
		 * that customer except the "sortok" line. The index steps back after each removal so the
		 * next line is not skipped, and the file is saved each time. A status reports removals of
		 * more than one line.
		 */
		private void remMark(String prodid){
			int del = 0;
			if (parent.superVisor.visorList != null) {
				Vector enumer = parent.superVisor.visorList.getLines();	
				for (int i = 0 ; i < enumer.size(); i++){	
					SuperVisorEvalLine line = (SuperVisorEvalLine)enumer.elementAt(i);
					if (line.getCustID().equals(parent.getSelectedCustomer().getID()) &&
							(line.getProdID().equals(prodid) || 
							(prodid.equals("all") && !line.getProdID().equals("sortok")))){
						parent.superVisor.visorList.getLines().removeElement(line);
						--i;
						++del;
						try {
							Utils.saveObject(parent.superVisor.visorList,parent.getDirIn()+"supervisor.sup");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
	
				}
		
			}
			if (del > 1){
				parent.setStatus("OOS-INS "+ parent.getStringR(R.string.oosdeleted)
						+ " "+del+" " + parent.getStringR(R.string.lines));
			}
		}
		
		/**
		 * Removes the customer's supervisor lines for the product, then its stored OOS date; the
		 * customer's entry in custPricesAll is updated, or dropped when no dates remain, and the
		 * file is saved.
		 */
		private void remMark(Product prod){
			if (parent.superVisor.visorList != null) {
				Enumeration enumer = parent.superVisor.visorList.getLines().elements();	
				while (enumer.hasMoreElements()){	
					SuperVisorEvalLine line = (SuperVisorEvalLine)enumer.nextElement();
					if ( line.getCustID().equals(parent.getSelectedCustomer().getID()) &&
						line.getProdID().equals(prod.getID())){
						parent.superVisor.visorList.getLines().removeElement(line);
						try {
							Utils.saveObject(parent.superVisor.visorList,parent.getDirIn()+"supervisor.sup");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
	
				}
			}
			
			if (custPrices != null && custPrices.get(prod.getID()) != null){
				custPrices.remove(prod.getID());
				if (custPrices.size() > 0){
					custPricesAll.put(parent.getSelectedCustomer().getID(), custPrices);
				}else{
					custPricesAll.remove(parent.getSelectedCustomer().getID());
				}
				try {
					Utils.saveObject(custPricesAll,parent.dirIn+"visoroosmem.obj");
				} catch (Exception e) {
				}
			}
			
		}
		
			
		/**
		 * Loads a whole primary group: unknown groups are ignored, the current row and item are
		 * remembered, every product of the group is appended to parent.searchProds, the list is
		 * refiltered and the old item is searched again. wasGrBtnUsed makes the next swipe go
		 * back.
		 */
		public void loadSelectedGrupp(String group){  
						
			if (group == null || (String)getSM().getProdGroups().get(group) == null){
				return;
			}
			resetToast();
			mStopThread = true;
			
			lastUsedListindex = lastSelectedindex;
			lastUsedItem = lastSelectedItem;
			
			
			Iterator enumer = getSM().allProds.iterator();
			while (enumer.hasNext()){ 
				Product prodd = getSM().tooted.get(enumer.next());
				if (prodd == null) continue;
				if (prodd.getGroup().equals(group)){
					getSM().searchProds.add(prodd);
				}
			}
			
			getSM().manageProdList();
			
			getSM().showToast("Loaded "+(String)getSM().getProdGroups().get(group));
			wasGrBtnUsed = true;
			try {
				getSM().locateProdName(lastUsedItem.getName(), this);
				
				if (getSM().lastfoundindex > 0){
					listLV.setSelection(getSM().lastfoundindex);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			pad.hide();
			
			}
		
		/**
		 * Same as loadSelectedGrupp for the secondary group.
		 */
		public void loadSelectedGruppSecond(String group){
			
			if (group == null || (String)getSM().getProdGroupsSecond().get(group) == null){
				return;
			}
			resetToast();
			mStopThread = true;
			lastUsedListindex = lastSelectedindex;
			lastUsedItem = lastSelectedItem;
			
			Iterator enumer = getSM().allProds.iterator();
			while (enumer.hasNext()){ 
				Product prodd = getSM().tooted.get(enumer.next());
				if (prodd == null) continue;
				if (prodd.getGroupSecond().equals(group)){
					getSM().searchProds.add(prodd);
				}
			}
			
			getSM().manageProdList();
			
			getSM().showToast("Loaded "+(String)getSM().getProdGroupsSecond().get(group));
			wasGrBtnUsed = true;
			
			try {
				getSM().locateProdName(lastUsedItem.getName(), this);
				
				if (getSM().lastfoundindex > 0){
					listLV.setSelection(getSM().lastfoundindex);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			pad.hide();
		}
		
		/**
		 * Group button of the pad: clears the current amount, then loads the product's secondary
		 * group (unless "fullgroup.primary" or no secondary group) or its primary group, and finds
		 * the product again. Found positions 1 to 4 are scrolled to 1, 0, 0, 0; a cleared amount
		 * asks the user to enter it again.
		 */
		public void loadFullGroupList(String group){
			
			double ams = lastSelectedItem.getSelectedAmount();
			
			try {
				
				boolean first = true;
				lastSelectedItem.setSelectedAmount(0D);
				//find group
				if (!"true".equals(parent.mjProps.getProperty("fullgroup.primary"))
						&& lastSelectedItem.getGroupSecond() != null
						&& lastSelectedItem.getGroupSecond().trim().length() > 0){
					first = false;
					group = lastSelectedItem.getGroupSecond();
				}
				
				if (first){ //primary
					
					if (group != null && (String)getSM().getProdGroups().get(group) != null){
						resetToast();
						mStopThread = true;
						
						lastUsedListindex = lastSelectedindex;
						lastUsedItem = lastSelectedItem;
						
						Iterator enumer = getSM().allProds.iterator();
						while (enumer.hasNext()){ 
							Product prodd = getSM().tooted.get(enumer.next());
							if (prodd == null || prodd.getGroup() == null) continue;
							if (prodd.getGroup().equals(group)){
								getSM().searchProds.add(prodd);
							}
						}
						
						getSM().manageProdList();
						
						getSM().setStatus("Loaded "+(String)getSM().getProdGroups().get(group));
						wasGrBtnUsed = true;
						pad.hide();
					}
				}
				else if (group != null && (String)getSM().getProdGroupsSecond().get(group) != null){ //secondary
					
					resetToast();
					mStopThread = true;
					lastUsedListindex = lastSelectedindex;
					
					Iterator enumer = getSM().allProds.iterator();
					while (enumer.hasNext()){ 
						Product prodd = getSM().tooted.get(enumer.next());
						if (prodd == null || prodd.getGroupSecond() == null) continue;
						if (prodd.getGroupSecond().equals(group)){
							getSM().searchProds.add(prodd);
						}
					}
					
					getSM().manageProdList();
					
					getSM().setStatus("Loaded "+(String)getSM().getProdGroupsSecond().get(group));
					wasGrBtnUsed = true;
					pad.hide();
					
					try {
						
						getSM().locateProdName(lastUsedItem.getName(), this);
						
						if (getSM().lastfoundindex > 0){
							listLV.setSelection(getSM().lastfoundindex);
						}
						
					} catch (Exception eee) {
					}	
				}
				
			} catch (Exception e) {	e.printStackTrace();	}  
			
			try{	
				if (lastUsedItem == null)
					getSM().locateProdName(lastSelectedItem.getName(), this);
				else
					getSM().locateProdName(lastUsedItem.getName(), this);
								
				if (getSM().lastfoundindex > 0){
					try{
						if (getSM().lastfoundindex < 2){
							selectAndScroll( getSM().lastfoundindex);	
						}
						else if (getSM().lastfoundindex < 3){
							selectAndScroll( getSM().lastfoundindex - 2);	
						}
						else if (getSM().lastfoundindex < 4){
							selectAndScroll( getSM().lastfoundindex - 3);	
						}
						else if (getSM().lastfoundindex < 5){
							selectAndScroll( getSM().lastfoundindex - 4);	
						}
					}catch (Exception ee){
						
					}
				}
				
			}catch (Exception e){
				e.printStackTrace();
			}
			
			if (ams > 0D)
				getSM().setStatus(R.string.enteramountagain);
		}
	    
	    /**
	     * One click handler for every pad and feature button. Image buttons fail the Button cast
	     * and count as images; buttons with blank text do nothing. With a checked row, prod1 is
	     * read from the grid or list data and its amount kept as am and as text; the branch is
	     * chosen by the view's identity, then by the "-" label and numeric labels.
	     */
	    @Override
	    public void onClick(View v) {
			String label = "";
			boolean image = false;
			try {
				if ((Button) v != null)
					label = ((Button) v).getText().toString().trim();
			} catch (Exception e) {
				image = true;
			}
			if (!"".equals(label) || image) {

				int lastrow = getSelectedIndex();

				// The group and reload buttons uncheck the row first, so they always skip the row
				// branch and are handled at the end of this method.
				if ((v == groupBtn || v == valikBtn) && lastrow != -1) {
					listLV.setItemChecked(listLV.getCheckedItemPosition(), false);
					lastrow = -1;
				}

				int sel = lastrow;
				int pageSel = -1;

				pageSel = listLV.getSelectedItemPosition();
				if (sel != -1) {
					String puhas = "";
					double am = 0d;
					try {

						if (columns > 0) {
							prod1 = (Product) urlProds.elementAt(sel);
						} else
							prod1 = (Product) data.elementAt(sel);

						// A digit on a row flagged newvalue starts from 0, so the typed number
						// replaces the old amount.
						if (newvalue && Utils.isNumeric(label)) {
							prod1.setSelectedAmount(0d);
							newvalue = false;
						}

						am = prod1.getSelectedAmount();

						puhas = am + "";

					} catch (Exception e) {
					}

					// Delete: clears amount, discount and action, removes the order line (hasProd
					// notes a negative one), the supervisor data and the stored date, relocates
					// the product when the filtered list no longer reaches it, and titles the pad
					// with EAN and name.
					if (v == del) {
						resetToast();
						mStopThread = true;
						prod1.setSelectedAmount(0d);
						prod1.setSelDiscount(-1d);
						prod1.setSelectedAction(null);
						boolean hasProd = false;
						if (parent.getOrder().getOrderForCustomer(parent.custID)
								.hasProduct(prod1)) {
							if (parent.getOrder()
									.getOrderForCustomer(parent.custID)
									.getOrderLine(prod1.getID()).getAmount() < 0d)
								hasProd = true;
							parent.getOrder().removeLine(parent.custID,
									prod1.getID());
						}

						delSVinfo(prod1, hasProd);

						if (!parent.sharedPrefs.getBoolean("listSearch", false)
								&& sel > list.getCount()) {
							parent.locateProdName(prod1.getName(), this);
						}
						if (prod1.getEAN() != null
								&& prod1.getEAN().trim().length() > 0) {
							String title = prod1.getName();
							title = Utils.remText("|a", title);
							if (parent.isTablet)
								pad.setTitle(Html.fromHtml("<big><big>"
										+ prod1.getEAN()
										+ " "
										+ title.replaceAll(" Â", " ").replaceAll(
												"¹", " ") + "</big></big>"));
							else
								pad.setTitle(prod1.getEAN() + " " + title);
						}
					} else if (v == infoBtn) {
						pad.hide();
						DialogShowers.showProdOrderedHistoryList(prod1, false, parent);
						showPad(true);
					} else if (v == markAll) {
						try {
							resetToast();
							mStopThread = true;
							markFromHis();
						} catch (Exception e) {
						}

					} else if (v == webLink) {
						try {
							resetToast();
							mStopThread = true;
							if (prod1 != null)
								showLink(prod1);
						} catch (Exception e) {
						}

					} else if (v == imageBtn) {
						try {
							resetToast();
							mStopThread = true;
							if (prod1 != null)
								showImage(prod1);
						} catch (Exception e) {
						}

					} else if (v == caseBtn) {
						mStopThread = true;
						pad.hide();
						UnitListDialog ul = new UnitListDialog(parent, false, false,
								prod1, true, isRed());
						try {
							ul.show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (v == sortOkBtn) {
						// Assortment OK is only possible with sort position 3. An existing
						// "sortok" line just reports OK; otherwise a confirmation removes the
						// customer's other marks and stores a "sortok" product line marked both
						// OOS and INS.
						boolean show = true;

						try {
							if (parent.prodFilter.getSelSort().getSelectedItemPosition() != 3) {
								show = false;
							}
						} catch (Exception e) {
						}

						if (show) {
							prod1.setSelectedAmount(0d);
							newvalue = false;
							if (parent.superVisor == null) {
								parent.superVisor = new SuperVisorDialog(parent,
										false, false);
								parent.superVisor.setComment(" ");
								parent.superVisor.setOosmemory(custPricesAll);
								parent.superVisor.setHinnad(custHinnadAll);
							}
							if (contains("sortok")) {
								parent.setStatus(parent
										.getStringR(R.string.sortcheck)
										+ " "
										+ parent.getStringR(R.string.ok));
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										parent);
								builder.setTitle(parent.getStringR(R.string.question));

								builder.setView(parent.getAlertView(
										parent.getStringR(R.string.sortcheck)
												+ " 100% "
												+ parent.getStringR(R.string.ok)
												+ " ?", Gravity.CENTER_HORIZONTAL))
										.setCancelable(false)
										.setNegativeButton(
												parent.getStringR(R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.dismiss();
													}
												})
										.setPositiveButton(
												parent.getStringR(R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														remMark("all");

														if (svp == null) {
															svp = new SVProdDialog(
																	parent, prod1, null,
																	parent.superVisor.visorList);
														}
														svp.setSaveDeal(true);
														svp.setIsoos(true);
														svp.setIsins(true);

														Product prod = new Product(
																"sortok");
														prod.setName("Sortiment OK");

														svp.setStuff(prod, null,
																parent.superVisor.visorList);
														try {
															svp.saveInfo(true, true);
															parent.superVisor
																	.saveInfo();
															updateList();
														} catch (Exception e) {
															e.printStackTrace();
														}
														parent.setStatus(parent
																.getStringR(R.string.sortcheck)
																+ " 100% "
																+ parent.getStringR(R.string.ok));
													}
												});

								AlertDialog alertDialog = builder.create();
								try {
									alertDialog.show();
								} catch (Exception e) {
								}
								parent.alertButtonsToShape(alertDialog, 22, 0);
							}

						} else
							parent.setStatus(parent
									.getStringR(R.string.sortchecknotpossible));

					} else if (v == listiBtn) {
						// Listing dialog. For a listed product the buttons read delete, change and
						// back; for others add and no, with back hidden.
						showPad(false);
						final boolean hasprod = parent.getSelectedCustomer()
								.hasFixedProduct(prod1);
						AlertDialog.Builder builder = new AlertDialog.Builder(parent);
						builder.setTitle(parent.getStringR(R.string.question));

						String quest = parent.getStringR(R.string.addlisting)
								+ "\n" + prod1.getName();
						if (hasprod) {
							quest = parent.getStringR(R.string.chalisting)
									+ "\n" + prod1.getName();
							builder.setTitle(quest + " ?");

							builder.setView(getListingView());
						} else {
							builder.setTitle(quest + " ?");
							builder.setView(getListingView());
						}

						builder.setCancelable(false)
								.setPositiveButton(
										parent.getStringR(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												if (prod1 != null) {
													resetToast();
													// Removing a listing also drops the product from the
													// customer's list in tempfix.has, removes the
													// customer entry when empty and deletes the file
													// when nothing remains, then records "DELISTED".
													if (hasprod) {
														parent.getSelectedCustomer()
																.removeFixProd(
																		prod1.getID());
														if (parent.superVisor == null) {
															parent.superVisor = new SuperVisorDialog(
																	parent, false, false);
															parent.superVisor
																	.setComment(" ");
															parent.superVisor
																	.setOosmemory(custPricesAll);
															parent.superVisor
																	.setHinnad(custHinnadAll);
														}
														if (parent.superVisor.visorList == null) {
															parent.superVisor.visorList = new SupervisorInfo(
																	parent.getAgent(),
																	parent.getAgentname());
														}
														try {
															HashMap arr = (HashMap) Utils
																	.readObject(parent
																			.getDirIn()
																			+ "tempfix.has");

															if(arr==null) arr = new HashMap();
															ArrayList cprods = new ArrayList();
															if (arr.get("" + parent.getSelectedCustomer().getID()) != null) {
																cprods = (ArrayList) arr.get("" + parent.getSelectedCustomer().getID());
																Iterator itera = ((ArrayList) cprods.clone()).iterator();
																while (itera
																		.hasNext()) {
																	CustProd cp = (CustProd) itera
																			.next();
																	if (cp.getProdID().equals(prod1.getID())) {
																		cprods.remove(cp);
																	}
																}
															}
															if (cprods.size() == 0) {
																arr.remove(""
																		+ parent.getSelectedCustomer()
																				.getID());
															} else {
																arr.put(""
																		+ parent.getSelectedCustomer()
																				.getID(),
																		cprods);
															}

															if (arr.size() == 0) {
																File f = new File(
																		parent.getDirIn()
																				+ "tempfix.has");
																if (f.exists()) {
																	f.delete();
																}
															} else {
																Utils.saveObject(
																		arr,
																		parent.getDirIn()
																				+ "tempfix.has");
															}
														} catch (Exception e2) {
														}

														svo = new SVProdOpporDialog(
																parent, prod1, null,
																parent.superVisor.visorList);
														svo.setStuff(prod1, null,
																parent.superVisor.visorList);
														svo.setSaveDeal(true);

														try {
															svo.save("DELISTED");
														} catch (Exception e) {
														}

														parent.manageProdList();
														updateList();
													} else {
														chsUpdListing(hasprod);
													}
													listedChange = true;
												}
											}
										})
								.setNegativeButton(
										parent.getStringR(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// For a listed product the negative button means
												// change: the listing is rewritten through
												// chsUpdListing.
												if (hasprod) {
													chsUpdListing(hasprod);
													listedChange = true;
													dialog.dismiss();
												} else
													dialog.dismiss();
											}
										})
								.setNeutralButton(
										parent.getStringR(R.string.back),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
						AlertDialog alertDialog = builder.create();
						try {
							alertDialog.show();
						} catch (Exception e) {
						}
						
						if (hasprod) {
							alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(
									R.string.change);
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(
									R.string.delete);
							parent.alertButtonsToShape(alertDialog, 22, 1);
						} else {
							alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
									.setVisibility(View.INVISIBLE);
							parent.alertButtonsToShape(alertDialog, 22, 0);
						}

					} else if (v == prodsvBtn) {
						showPad(false);
						newvalue = false;
						parent.showSuperVisorEval(true, null, prod1);
					} else if (v == tictacBtn) {
						// Opens the tic-tac-toe dialog on a supervisor list created if missing;
						// display points are loaded once.
						if (dpoints == null) {
							try {
								dpoints = parent.loader.loadDisplayPoints();
							} catch (Exception e) {
							}
						}

						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
							parent.superVisor.setOosmemory(custPricesAll);
							parent.superVisor.setHinnad(custHinnadAll);
						}
						if (parent.superVisor.visorList == null) {
							parent.superVisor.visorList = new SupervisorInfo(
									parent.getAgent(), parent.getAgentname());
						}

						svt = new SVTicTacToeDialog(parent, prod1, null,
								parent.superVisor.visorList, dpoints);
						svt.setStuff(prod1, null, parent.superVisor.visorList);

						svt.setSaveDeal(true);
						try {
							svt.show();
							svt.init();
						} catch (Exception e) {
						}
					} else if (v == svdisplayBtn) {
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
							parent.superVisor.setOosmemory(custPricesAll);
							parent.superVisor.setHinnad(custHinnadAll);
						}
						if (parent.superVisor.visorList == null) {
							parent.superVisor.visorList = new SupervisorInfo(
									parent.getAgent(), parent.getAgentname());
						}

						svdi = new SVProdPalletDialog(parent, prod1, null,
								parent.superVisor.visorList);
						svdi.setStuff(prod1, null, parent.superVisor.visorList);

						svdi.setSaveDeal(true);
						try {
							svdi.show();
						} catch (Exception e) {
						}
					} else if (v == opporBtn) {
						// Opportunities cannot be recorded for listed products.
						if (parent.getSelectedCustomer().hasFixedProduct(prod1)) {
							parent.setStatus(R.string.listednooppor);
						} else {
							showPad(false);
							newvalue = false;
							if (parent.superVisor == null) {
								parent.superVisor = new SuperVisorDialog(parent,
										false, false);
								parent.superVisor.setComment(" ");
								parent.superVisor.setOosmemory(custPricesAll);
								parent.superVisor.setHinnad(custHinnadAll);
							}
							if (parent.superVisor.visorList == null) {
								parent.superVisor.visorList = new SupervisorInfo(
										parent.getAgent(), parent.getAgentname());
							}

							svo = new SVProdOpporDialog(parent, prod1, null,
									parent.superVisor.visorList);
							svo.setStuff(prod1, null, parent.superVisor.visorList);
							svo.setSaveDeal(true);
							try {
								svo.show();
							} catch (Exception e) {
							}
						}
					} else if (v == distBtn) {
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
							parent.superVisor.setOosmemory(custPricesAll);
							parent.superVisor.setHinnad(custHinnadAll);
						}
						if (parent.superVisor.visorList == null) {
							parent.superVisor.visorList = new SupervisorInfo(
									parent.getAgent(), parent.getAgentname());
						}

						svd = new SVProdDistDialog(parent, prod1, null,
								parent.superVisor.visorList);
						svd.setStuff(prod1, null, parent.superVisor.visorList);

						svd.setSaveDeal(true);
						try {
							svd.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (v == oosBtn || v == insBtn) {

						{
							mStopThread = true;

							boolean show = true;

							if ("true".equals(parent.getProperties().getProperty(
									"supervisor.button.olnyfix"))) {
								try {
									if (parent.prodFilter.getSelSort()
											.getSelectedItemPosition() != 3) {
										show = false;
										parent.setStatus(R.string.fixline3);
									} else if (!parent.getSelectedCustomer()
											.hasFixedProduct(prod1)) {
										show = false;
										parent.setStatus(R.string.fixline2);
									}
								} catch (Exception e) {
								}
							}

							if ("true".equals(parent.getProperties().getProperty(
									"supervisor.onlytop"))) {
								try {
									if (parent.prodFilter.getSelSort()
											.getSelectedItemPosition() != 3) {
										show = false;
										parent.setStatus(R.string.fixline3);
									} else if (!Utils.hasFixedProductsInTOP(parent,
											prod1.getID())) {
										show = false;
										parent.setStatus(R.string.fixline4);
									}
								} catch (Exception e) {
								}

							}

							if (show) {

								if (contains()) {

									remMark(prod1);
									parent.setStatus(R.string.replace_previous);
								}
								if (contains("sortok")) {
									remMark("sortok");
								}

								showPad(false);
								newvalue = false;
								if (parent.superVisor == null) {
									parent.superVisor = new SuperVisorDialog(parent,
											false, false);
									parent.superVisor.setComment(" ");
									parent.superVisor.setOosmemory(custPricesAll);
									parent.superVisor.setHinnad(custHinnadAll);
								}
								if (!"true".equals(parent.getProperties().getProperty(
										"supervisor.button.prod"))
										&& !parent.SUPERVISOR_MODE && !parent.consoleMode) {
									if ("true"
											.equals(parent
													.getProperties()
													.getProperty(
															"supervisor.button.oos"))) {
										if (parent.superVisor.visorList == null) {
											parent.superVisor.visorList = new SupervisorInfo(
													parent.getAgent(), parent.getAgentname());
										}

										if (svp == null) {
											svp = new SVProdDialog(parent, prod1,null,
													parent.superVisor.visorList);
											svp.setStuff(prod1, null,
													parent.superVisor.visorList);
										} else {
											svp.setStuff(prod1, null,
													parent.superVisor.visorList);
										}
										svp.setSaveDeal(true);
										svp.setIsoos(true);

										try {
											svp.saveInfo(true, false);
											parent.superVisor.saveInfo();
											updateList();
										} catch (Exception e) {
											e.printStackTrace();
										}

									} else {
										if (sv == null) {
											sv = new SVPadDialog(parent, prod1, null,
													parent.superVisor.visorList);
										} else {
											sv.setStuff(prod1, null,
													parent.superVisor.visorList);
										}
										sv.setSaveDeal(true);
										try {
											sv.show();
										} catch (Exception e) {
										}

									}
								} else {
									if (svp == null) {
										if (parent.superVisor.visorList == null) {
											parent.superVisor.visorList = new SupervisorInfo(
													parent.getAgent(),
													parent.getAgentname());
										}
										svp = new SVProdDialog(parent, prod1, null,
												parent.superVisor.visorList);
										svp.setIsoos(true);
										svp.setStuff(prod1, null,
												parent.superVisor.visorList);
									}
									svp.setSaveDeal(true);

									if (v != insBtn) {
										svp.setIsoos(true);
										svp.setIsins(false);

										svp.setStuff(prod1, null,
												parent.superVisor.visorList);

										svp.isOOSFast = isOosfast();
										if (isOosfast()) {
											try {
												svp.saveInfo(true, false);
												parent.superVisor.saveInfo();
												updateList();
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {
											try {
												svp.show();
											} catch (Exception e) {
											}

										}
									} else {
										svp.setIsins(true);
										svp.setIsoos(false);

										svp.setStuff(prod1, null,
												parent.superVisor.visorList);
										if (isInsfast()) {
											svp.isINSFast = true;
											try {
												svp.saveInfo(false, true);
												parent.superVisor.saveInfo();
												updateList();
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {
											try {
												svp.show();
											} catch (Exception e) {
											}

										}

									}
								}

							} else
								if ("true".equals(parent.getProperties().getProperty(
										"supervisor.button.olnyfix")))
									parent.setStatus(R.string.fixline3);
						}
					} else if (v == rauBtn) {
						mStopThread = true;
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
						}
						if (parent.superVisor != null) {
							if (svl == null) {
								svl = new SVLeheDialog(parent, prod1, null,
										parent.superVisor.visorList);
							} else
								svl.setStuff(prod1, null, parent.superVisor.visorList);

							svl.setSaveDeal(true);
							try {
								svl.show();
							} catch (Exception e) {
							}
							newvalue = false;
						}
						try {
							selectAndScroll(lastSelectedindex);

						} catch (Exception e) {
						}
					} else if (v == svBtn) {
						mStopThread = true;
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
						}
						if (parent.superVisor != null) {
							if (svp == null)
								svp = new SVProdDialog(parent, prod1, null,
										parent.superVisor.visorList);
							svp.setStuff(prod1, null, parent.superVisor.visorList);
							svp.isoos = false;
							svp.isins = false;

							svp.setSaveDeal(true);
							try {
								svp.show();
							} catch (Exception e) {
							}
							if (svp.priceField.getText().toString().length() > 0) {
								svp.priceField.selectAll();
								Utils.toggleKeyboard(parent);
							}
							newvalue = false;
						}
						try {
							selectAndScroll(lastSelectedindex);
						} catch (Exception e) {
						}
					} else if (v == rautjBtn) {
						mStopThread = true;
						showPad(false);
						newvalue = false;
						if (parent.superVisor == null) {
							parent.superVisor = new SuperVisorDialog(parent,
									false, false);
							parent.superVisor.setComment(" ");
						}
						if (parent.superVisor != null) {
							if (svl2 == null) {
								svl2 = new SVLeheTJDialog(parent, prod1, null,
										parent.superVisor.visorList);
							} else
								svl2.setStuff(prod1, null,
										parent.superVisor.visorList);

							svl2.setSaveDeal(true);
							try {
								svl2.show();
							} catch (Exception e) {
							}
							newvalue = false;
						}
						try {
							selectAndScroll(lastSelectedindex);
						} catch (Exception e) {
						}
					} else if (label.equals("-")) {
						resetToast();
						if (lastSelectedItem != null
								&& !lastSelectedItem.isConvToCases()
								&& lastSelectedItem.getOptAmountInUnits() != -1d
								&& getSM().getSelectedCustomer().useOptAmount
								&& prod1 != null
								&& Math.abs(prod1.getSelectedAmount()) > 0
								&& (Math
										.abs(lastSelectedItem.getSelectedAmount()) != lastSelectedItem
										.getInCases() || Math
										.abs(lastSelectedItem.getSelectedAmount()) == 1)
								&& (Math.abs(lastSelectedItem
										.getOptAmountInUnits()) > prod1
										.getSelectedAmount() || notInt(Math.abs(prod1
										.getSelectedAmount())
										/ lastSelectedItem.getOptAmountInUnits()))) {
							parent.setStatus("Ievad\u012bts nepareizs skaits-> x*"
									+ (int) prod1.getOptAmountInUnits());
							prod1.setSelectedAmount(0d);
						} else {
							prod1.setSelectedAmount(prod1.getSelectedAmount() * -1);
							prod1.setSelectTime(Calendar.getInstance().getTime()
									.getTime());
							String unit = prod1.getUnit();
							if (isRed() || unit == null)
								unit = "";
							showToastx(parent.getNF().format(
									prod1.getSelectedAmount()),
									unit.toLowerCase(), prod1.isHasPicture());
							updateList();
							selectAndScroll(sel);
							mStopThread = true;
						}
					} else if (v == chGrBtn) {
						loadFullGroupList(lastSelectedItem.getGroup());
					} else if (v == stairsBtn) {
						// Stairs adds the optimum amount, or the minimum when that is larger and
						// not yet reached: optimum 6, minimum 10 takes 0 to 10 and then 10 to 16.
						mStopThread = true;

						if (prod1.getOptAmountInUnits() > 0d) {
							if (prod1.getMinAmountInUnits() > prod1
									.getOptAmountInUnits()
									&& prod1.getSelectedAmount() < prod1
											.getMinAmountInUnits()) {
								prod1.setSelectedAmount(prod1.getSelectedAmount()
										+ prod1.getMinAmountInUnits());
							} else {
								prod1.setSelectedAmount(prod1.getSelectedAmount()
										+ prod1.getOptAmountInUnits());
							}
						}

						prod1.setSelectTime(Calendar.getInstance().getTime()
								.getTime());
						String unit = prod1.getUnit();
						if (isRed() || unit == null)
							unit = "";
						showToastx(parent.getNF().format(prod1.getSelectedAmount()),
								unit.toLowerCase(), prod1.isHasPicture());
					} else if (v == compProd) {
						resetToast();
						mStopThread = true;
						pad.hide();
						parent.ordModule.hide();
						parent.showSuperVisorEvalProdsOlny();
					} else if (v == valikBtn) {
						resetToast();
						mStopThread = true;
						int col = getCol();
						((Button) v).getBackground().setColorFilter(
								new LightingColorFilter(col, 0x000000));
						((Button) v).invalidate();
						parent.prodFilterBtn.getBackground().setColorFilter(
								new LightingColorFilter(col, 0x000000));
						parent.prodFilterBtn.invalidate();
						try {
							pad.show();
						} catch (Exception e) {
						}
					} else if (v == groupBtn) {

						makeEnd();
						mStopThread = true;
						DialogShowers.showProdFilter(true, false, parent);
						showPad(true);
					} else if (v == useBonusBtn) {
						mStopThread = true;
						if (prod1.getSelDiscount() == 100
								|| prod1.getSelDiscount() == -2d
								|| prod1.getSelDiscount() == -3d
								|| prod1.getSelDiscount() == -4d) {
							prod1.setSelDiscount(-1d);
							prod1.setSelectedAmount(0d);
						} else {
							if (getSM().getSelectedCustomer().bonusAvailable != null) {
								if (lastSelectedItem != null
										&& !lastSelectedItem
												.isConvToCases()
										&& lastSelectedItem
												.getOptAmountInUnits() != -1d
										&& getSM().getSelectedCustomer().useOptAmount
										&& prod1 != null
										&& prod1.getSelectedAmount() > 0
										&& lastSelectedItem.getSelectedAmount() != lastSelectedItem
												.getInCases()
										&& (lastSelectedItem
												.getOptAmountInUnits() > prod1
												.getSelectedAmount() || notInt(prod1
												.getSelectedAmount()
												/ lastSelectedItem
														.getOptAmountInUnits()))) {
									String message = parent.getStringR(R.string.optamount1)
											+ " " + lastSelectedItem.getOptAmountInUnits();
									parent.setStatus(message);
									prod1.setSelectedAmount(0d);
								} else {
									if (prod1.getSelectedAmount() > 0d) {
										Utils.calcOrderSum(parent.getOrder()
												.getOrderForCustomer(
														(String) parent
																.getSelectedCustomer()
																.getID()),
												parent.isShowPriceWhitVat(), "333",
												parent);
										double bl = parent.getSelectedCustomer().bonusAvailable
												- parent.ordBonus;
										double vat = 1d;
										if (parent.isShowPriceWhitVat())
											vat = 1d + prod1.getVat(parent
													.getSelectedCustomer()) / 100d;
										double price = parent.getPriceValue(prod1,
												parent.getSelectedCustomer(), false, false)
												* vat;
										if (price < 0.01d)
											price = prod1.getPrice() * vat;

										if (prod1.getSelectedAmount() * price > bl) {

											parent.setStatus(parent
													.getStringR(R.string.salesbonus)
													.toLowerCase()
													+ " "
													+ parent.cf.format(bl)
													+ " !");
											prod1.setSelectedAmount(0d);
										} else {

											prod1.setSelDiscount(-4d);

											parent.addProdListOrders();
											parent.manageProdList();
											updateList();
											selectAndScroll(sel);
											pad.hide();
										}
									} else {
										parent.setStatus(parent.getStringR(
												R.string.enteramount).toLowerCase()
												+ " !");
									}
								}
							} else {
								resetToast();
								parent.setStatus(parent
										.getStringR(R.string.bonusnotallowed)
										.toLowerCase() + " !");
								prod1.setSelDiscount(-1d);
								prod1.setSelectedAmount(0d);
							}
						}

					} else if (v == testerBtn) {
						mStopThread = true;
						boolean bypass = Utils.getSettingStatus(
								"gift.optambypass", parent);
						if (prod1.getSelDiscount() == 100
								|| prod1.getSelDiscount() == -2d
								|| prod1.getSelDiscount() == -3d) {
							prod1.setSelDiscount(-1d);
							prod1.setSelectedAmount(0d);
						} else {
							if (prod1.isGiftAllowed()
									|| getSM().getSelectedCustomer().allowGift) {
								if (parent
										.getSelectedCustomer()
										.getDataVecInfo("bonussaldo") != null)
									Utils.getImageToast(
											parent.getSelectedCustomer()
													.getDataVecInfo("bonussaldo")
													.getContent(), "bonus", parent);
								if (lastSelectedItem != null
										&& !lastSelectedItem
												.isConvToCases()
										&& lastSelectedItem
												.getOptAmountInUnits() != -1d
										&& getSM().getSelectedCustomer().useOptAmount
										&& prod1 != null
										&& prod1.getSelectedAmount() > 0
										&& lastSelectedItem.getSelectedAmount() != lastSelectedItem
												.getInCases()
										&& (lastSelectedItem
												.getOptAmountInUnits() > prod1
												.getSelectedAmount() || notInt(prod1
												.getSelectedAmount()
												/ lastSelectedItem
														.getOptAmountInUnits()))
										&& !bypass) {
									String message = parent.getStringR(R.string.optamount1)
											+ " " + lastSelectedItem.getOptAmountInUnits();
									parent.setStatus(message);
									prod1.setSelectedAmount(0d);
								} else {
									if (prod1.getSelectedAmount() > 0d) {
										prod1.setSelDiscount(-2d);

										final int selx = sel;
										{
											boolean askReason = false;
											if ("true".equals(parent.mjProps
													.getProperty("bigger.disc.addcomment")) || parent.sharedPrefs
													.getBoolean(
															"bigger.disc.addcomment",
															false))
												askReason = true;
											if (askReason) {
												final EditText tf = new EditText(parent);
												AlertDialog.Builder builder = new AlertDialog.Builder(
														parent);
												builder.setTitle(parent.getStringR(R.string.enter)
														+ " "
														+ parent.getStringR(R.string.comment));

												builder.setView(tf)
														.setCancelable(false)
														.setPositiveButton(
																parent.getStringR(R.string.ok),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int id) {
																		// OK is enabled from three non-blank characters; the
																		// accepted comment has line breaks replaced by
																		// spaces.
																		if (tf.getText()
																				.toString()
																				.length() > 1) {
																			prod1.setSelProdinfo(tf
																					.getText()
																					.toString()
																					.replaceAll(
																							"\\r\\n|\\r|\\n",
																							" "));
																			parent.addProdListOrders();
																			parent.manageProdList();
																			updateList();
																			selectAndScroll(selx);
																		} else {
																			parent.setStatus(parent
																					.getStringR(R.string.enter)
																					+ " "
																					+ parent.getStringR(R.string.comment));
																			prod1.setSelDiscount(-1d);
																			prod1.setSelectedPrice(0d);
																		}
																	}
																})
														.setNegativeButton(
																parent.getStringR(R.string.back),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int id) {
																		prod1.setSelDiscount(-1d);
																		prod1.setSelectedPrice(0d);
																		prod1.setSelectedAmount(0d);
																		parent.getOrder().removeLine(
																				parent.custID,
																				prod1.getID());
																	}
																});
												final AlertDialog alertDialog = builder.create();
												try {
													alertDialog.show();
												} catch (Exception e) {
												}
												alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
														.setEnabled(false);
												parent.alertButtonsToShape(alertDialog, 22, 0);
												// OK stays disabled until the comment is long enough
												tf.addTextChangedListener(new TextWatcher() {

													public void afterTextChanged(
															Editable s) {

														if (s.toString().trim().length() > 2)
															alertDialog.getButton(
																	AlertDialog.BUTTON_POSITIVE)
																	.setEnabled(true);
														else
															alertDialog.getButton(
																	AlertDialog.BUTTON_POSITIVE)
																	.setEnabled(false);
													}

													public void beforeTextChanged(
															CharSequence s, int arg1,
															int arg2, int arg3) {

													}

													public void onTextChanged(
															CharSequence s, int start,
															int before, int count) {

													}
												});
											} else {

												Integer amountWarning = null;
												if (parent.mjProps
														.getProperty("amount.warning") != null) {
													try {
														amountWarning = Integer.parseInt(parent.mjProps
																.getProperty("amount.warning"));
													} catch (Exception e) {
														amountWarning = null;
													}
												}
												if (amountWarning != null
														&& lastSelectedItem != null
														&& lastSelectedItem
																.getSelectedAmount() >= amountWarning) {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															parent);
													String name = Utils
															.filter(lastSelectedItem
																	.getName()
																	.replaceAll(" \ufffd",
																			" "));
													builder.setTitle(name);

													builder.setMessage(
															parent.getStringR(R.string.warning12)
																	+ ": "
																	+ lastSelectedItem
																			.getSelectedAmount())
															.setCancelable(false)
															.setPositiveButton(
																	parent.getStringR(R.string.yes),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			parent.addProdListOrders();
																			parent.manageProdList();
																			updateList();
																			selectAndScroll(selx);
																			dialog.dismiss();
																		}
																	})
															.setNegativeButton(
																	parent.getStringR(R.string.no),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			lastSelectedItem
																					.setSelectedAmount(0d);
																			lastSelectedItem
																					.setSelDiscount(-1d);
																			lastSelectedItem
																					.setConvToCases(false);
																			parent.getOrder()
																					.removeLine(
																							(String) parent
																									.getSelectedCustomer()
																									.getID(),
																							prod1.getID());
																			updateList();
																		}
																	});
													AlertDialog alertDialog = builder.create();
													try {
														alertDialog.show();
													} catch (Exception e) {
													}
													parent.alertButtonsToShape(alertDialog, 22, 0);
												} else {

													parent.addProdListOrders();
													parent.manageProdList();
													updateList();
													selectAndScroll(selx);
												}
											}
										}

										pad.hide();
									} else {
										parent.setStatus(parent.getStringR(
												R.string.enteramount).toLowerCase()
												+ " !");
									}
								}
							} else {
								resetToast();
								parent.setStatus(parent
										.getStringR(R.string.giftnotallowed)
										.toLowerCase() + " !");
								prod1.setSelDiscount(-1d);
								prod1.setSelectedAmount(0d);
							}

						}
					} else if (v == lastPrice) {
						CustProd cp = Utils.getCustProd(lastSelectedItem, parent.getSelectedCustomer());
						if (cp != null && cp.getLastPrice() > 0d) {
							lastSelectedItem.setSelectedPrice(cp.getLastPrice());
							double disc = (1d - (cp.getLastPrice() / lastSelectedItem
									.getPrice())) * 100d;
							lastSelectedItem.setSelDiscount(disc);
							parent.setStatusYellow("LP: " + cp.getLastPrice(), true);
						} else
							aleBtn.performClick();

					} else if (v == applyPromoBtn) {
						if (lastSelectedItem.hasApplyPromo) {

							double disc = lastSelectedItem.applyPromoDisc;
							if (disc > 0d) {
								lastSelectedItem.setSelDiscount(disc);
								double price = lastSelectedItem.getPrice()
										* (100d - disc) / 100d;
								lastSelectedItem.setSelectedPrice(price);
								lastSelectedItem
										.setSelectedAction(lastSelectedItem.applyPromoCode);
								parent.setStatusYellow(
										"AP: " + nf.format(disc) + " % "
												+ parent.cf.format(price), true);
							} else
								parent.setStatusYellow("AP: NOT AVAILABLE", true);
						}
					} else if (v == memoBtn) {

						final Customer cust = parent.getSelectedCustomer();

						// Memo. In fast mode the fixed memo is stored without a dialog. Otherwise
						// the memo dialog opens with the stored memo for product and customer; a
						// memo starting with "WEBMEMO" is read-only.
						if (memofastmode) {
							lastSelectedItem.memo = "fast memo";
							parent.memoStuff.put(lastSelectedItem.getID() + "|"
									+ cust.getID(), "fast memo");
							memoChange = true;
							pad.hide();
							updateList();
						} else {

							final EnterText en = new EnterText(parent,
									R.string.custmemo,false,false, false, false, 
									false);
							en.addDelbtn();
							 
							en.addUploadCB();
							en.addFastCB();
							en.getTextFld().setTextColor(Color.BLACK);

							String memo = null;
							if (parent.memoStuff != null
									&& parent.getSelectedCustomer() != null
									&& parent.memoStuff.get(lastSelectedItem
											.getID()
											+ "|"
											+ parent.getSelectedCustomer().getID()) != null)
								memo = "" + parent.memoStuff.get(lastSelectedItem
										.getID()
										+ "|"
										+ parent.getSelectedCustomer().getID());
							if (memo != null) {
								en.getTextFld().setText(memo);
								if(memo.startsWith("WEBMEMO")){
									en.getTextFld().setFocusable(false);
									en.getTextFld().setClickable(false);
									en.getTextFld().setLongClickable(false);
								}
							}

							en.getOkBtn().setOnClickListener(
									new View.OnClickListener() {

										public void onClick(View v) {
											String tx = en.getText();
											// A non-empty memo is stored on the product and in
											// memoStuff, may switch to fast mode, and may be
											// queued for upload as a PRODUCTMEMO supervisor line.
											if (tx.length() > 0) {
												lastSelectedItem.memo = tx;
												if(en.fastCB != null && en.fastCB.isChecked()){
													memofastmode = true;
												}
												if (en.sendViaAPI != null && en.sendViaAPI.isChecked()) {
													Vector<SuperVisorEvalLine> vec = new Vector<SuperVisorEvalLine>();
													SuperVisorEvalLine svl = new SuperVisorEvalLine(
															(String)cust.getID(),
															Utils.enCode(cust
																	.getName()
																	.replaceAll("_", " ")),
															lastSelectedItem
																	.getID(),
															Utils.enCode(lastSelectedItem
																	.getName()),
															0d, 0d, 0d, 0d, 0, 0, 0, 0, 0,
															true, false, false, false,
															0d, 0d, 0d, 0d, "", tx,
															parent.agent, parent.agentname, 0,
															-1, "PRODUCTMEMO", "MEMO",
															"" + Calendar.getInstance().getTime().getTime(), 0,
															0, 0);
													vec.add(svl);
													parent.addRestSupervisorInfo(vec);
												}
												parent.memoStuff.put(lastSelectedItem
														.getID()
														+ "|" + cust.getID(), tx);
												memoChange = true;
											} else {
												if (parent.memoStuff != null
														&& cust != null
														&& parent.memoStuff
																.get(lastSelectedItem
																		.getID()
																		+ "|" + cust.getID()) != null) {
													parent.memoStuff.remove(lastSelectedItem
															.getID() + "|" + cust.getID());
													lastSelectedItem.memo = null;
													
													// mark the memo as deleted in the REST API as well
													String id=(String)parent.memoStuff.get(lastSelectedItem
															.getID() + "|" + cust.getID()+"|id");
													if(id != null){
														MyJSON myson = new MyJSON();
														myson.setUrl("https://api.salesapp.example/rest/supervisors/" + id);
														if (parent.restInfo == null)
															parent.restInfo = new Vector();
														try {
															JSONObject value = new JSONObject();
															value.put("resstr2", "DELETED");

															myson.setJson(value.toString());
															myson.postauth = true;
															myson.patchauth = true;
															parent.restInfo.add(myson);
														} catch (Exception f) {
															f.printStackTrace();
														}
														try {
															Utils.saveObject(parent.restInfo, parent.tempdir
																	+ "restinfo.obj");
														} catch (IOException g) {
															g.printStackTrace();
														}
														parent.memoStuff.remove(lastSelectedItem
																.getID() + "|" + cust.getID()+"|id");
													}
													try {
														Utils.saveObject(parent.memoStuff, parent
																.getDirIn()
																+ "prodmemo.obj");
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
												parent.setStatus(R.string.memodeleted);
												
											
											}
											en.dismiss();
											pad.hide();
											updateList();
											try {
												Utils.saveObject(parent.memoStuff, parent
														.getDirIn()
														+ "prodmemo.obj");
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									});
							try {
								en.show();
							} catch (Exception e) {
							}
						}
					} else if (v == korv) {
						resetToast();
						makeEnd();
						parent.addProdListOrders();
						mStopThread = true;
						if (parent.getOrder() != null
								&& parent.getOrder().getOrderLines().size() > 0)
							parent.showOrderInfo(false,-1);

					} else if (v == aleBtn) {

						// Discount button. Indirect customers can be barred. The amount, times the
						// case size in case mode, is compared with stock plus reservation: 2 cases
						// of 6 against stock 5 asks whether to continue before showDisc, and "no"
						// clears the amount.
						Customer customer = parent.getSelectedCustomer();
						if (parent.sharedPrefs.getBoolean("indirect.nodiscount",
								false) && "indirect".equals(customer.direct)) {
							parent.setStatus(R.string.notallowed);
						} else {
							double incase = 1d;
							if (lastSelectedItem != null
									&& lastSelectedItem.isConvToCases()
									&& lastSelectedItem.getInCases() > 1d) {
								incase = lastSelectedItem.getInCases();
							}
							double bronn = 0;
							if (lastSelectedItem != null&&parent.stockBronn != null	&& parent.stockBronn.get(customer.getPayer()) != null) {
								HashMap<String, Double> brProds = (HashMap) parent.stockBronn
										.get(customer.getPayer());
								if (brProds != null
										&& brProds.get(lastSelectedItem.getID()) != null)
									bronn = brProds.get(lastSelectedItem.getID());
							}
							if (lastSelectedItem != null
									&& lastSelectedItem.getStock() + bronn != -1
									&& lastSelectedItem.getSelectedAmount() + bronn != 0
									&& (lastSelectedItem.getStock() + bronn) < (lastSelectedItem
											.getSelectedAmount() * incase)
									&& (customer.getSellmain() == null)
									&& !parent.letthemgo && askQTY) {
								String name = 
										Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
								String stockArriving = "";
								if (lastSelectedItem.getArrivesToStock() > 0) {
									Calendar cc = Calendar.getInstance();
									cc.setTimeInMillis(lastSelectedItem
											.getArrivesToStock());
									stockArriving = " ("
											+ parent.getStringR(R.string.stockdate)
											+ " " + Utils.getDateStringYYYYmMMmDD(cc) + ")";
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(
										parent);
								builder.setTitle(name);
								builder.setView(parent.getAlertView(parent.getStringR(R.string.stock1)
										+ " "
										+ ((lastSelectedItem.getStock() + bronn)) +" "
										+ parent.getStringR(R.string.stock2) 
										+ stockArriving, Gravity.CENTER_HORIZONTAL))
										.setCancelable(false)
										.setPositiveButton(
												parent.getStringR(R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														showDisc(sel);

														dialog.dismiss();
													}
												})
										.setNegativeButton(
												parent.getStringR(R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														lastSelectedItem
																.setSelectedAmount(0d);
														lastSelectedItem
																.setSelDiscount(-1d);
														lastSelectedItem
																.setConvToCases(false);
														parent.addProdListOrders();
														selectAndScroll(lastSelectedindex);
														resetToast();

													}
												});

								AlertDialog alertDialog = builder.create();
								try {
									alertDialog.show();
								} catch (Exception ex) {
								}

								parent.alertButtonsToShape(alertDialog, 22, 0);

							} else {
								System.out.println("selll " + sel);
								showDisc(sel);

							}
						}
					} else if (v == dealerBtn) {

						resetToast();
						mStopThread = true;
						pad.hide();
						if (parent.warehouse) {
							parent.showDealerProdsDialog();
						} else
							parent.doDealer2(prod1, sel);
					} else if (Utils.isNumeric(label)) {

						if (prod1 != null && prod1.noOrder) {
							parent.setStatus(R.string.noorder);
						} else
						if (prod1 != null
								&& parent.mjProps.getProperty("dotbutton.block") != null
								&& prod1.getUnit() != null
								&& parent.mjProps.getProperty("dotbutton.block")
										.contains(prod1.getUnit())
								&& label.contains(".")) {
							mStopThread = true;
							parent.setStatus(R.string.integerwarning);
						} else {

							if ("true".equals(parent.mjProps.getProperty("onlyfix"))
									&& !parent.getSelectedCustomer().hasFixedProduct(
											prod1))
								parent.setStatus(R.string.fixline2);
							else {

								// Auto-enter marks typing in progress; waitForWild clears the mark
								// autoentertime after this key.
								if (autoentertime > 0) {
									amountIsEntering = true;
									waitForWild(autoentertime);
								}

								// With "integerwarning" a decimal point asks for confirmation;
								// "no" clears the amount and the order line.
								if ((label + "").equals(".")
										&& "true".equals(parent.getProperties()
												.getProperty(
														"integerwarning"))) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											parent);
									builder.setTitle(parent.getStringR(R.string.question));
									builder.setView(parent.getAlertView(parent.getStringR(R.string.integerwarning)+" ?", Gravity.CENTER_HORIZONTAL))
											.setCancelable(false)
											.setPositiveButton(
													parent.getStringR(R.string.yes),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.dismiss();
														}
													})
											.setNegativeButton(
													parent.getStringR(R.string.no),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															if (prod1 != null) {
																resetToast();
																prod1.setSelectedAmount(0d);
																prod1.setSelDiscount(-1d);
																prod1.setSelectedAction(null);
																parent.point = false;
																parent.getOrder().removeLine(
																		(String) parent
																				.getSelectedCustomer()
																				.getID(),
																		prod1.getID());

																updateList();
															}
														}
													});

									AlertDialog alertDialog = builder.create();
									try {
										alertDialog.show();
									} catch (Exception e) {
									}
									parent.alertButtonsToShape(alertDialog, 22, 0);
								}

								// the amount is built up key by key from the pad input
								if (am == 0) {
									if (parent.zeroEntered) {
										label = "0.0" + label;
										parent.zeroEntered = false;
									}

									if (("" + label).equals("0") && parent.point) {
										parent.zeroEntered = true;
									}
									if (parent.point) {
										label = "0." + label;
										parent.point = false;
									}

									if (("" + label).equals(".")) {
										parent.point = true;
									}
									try {
										if(Double.valueOf("" + label)<100000)
											prod1.setSelectedAmount(Double.valueOf(""
												+ label));
										else{
											resetToast();
											parent.showToast("Too MUCH !!!");
										}
									} catch (Exception e) {
									}

									// In case mode a product without a case size warns that the
									// case amount is missing, unless "sellincases" is "true".
									if (isRed() && prod1.getInCases() < 1
											&& !"true".equals(parent.mjProps
													.getProperty("sellincases"))) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												parent);
										builder.setTitle("!!!!"
												+ parent.getStringR(R.string.warning)
												+ "!!!!");
										builder.setView(parent.getAlertView("NB!!!! "
												+ parent.getStringR(R.string.amount)
												+ " "
												+ parent.getStringR(R.string.incase)
												+ " "
												+ parent.getStringR(R.string.missing)
												+ " !!!!", Gravity.CENTER_HORIZONTAL)).setCancelable(false)
												.setPositiveButton(
														parent.getStringR(R.string.ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.dismiss();
															}
														});

										AlertDialog alertDialog = builder.create();
										try {
											alertDialog.show();
										} catch (Exception e) {
										}
										parent.alertButtonsToShape(alertDialog, 22, 0);
									}
									prod1.setConvToCases(isRed());
									prod1.setSelectTime(Calendar.getInstance().getTime()
											.getTime());

								} else {
									if (parent.point && ("" + label).equals("0"))
										parent.zeroPointEntered = true;

									try {
										if (puhas.substring(
														puhas.indexOf(".") + 1,
														puhas.indexOf(".") + 2).equals(
														"0")
												&& puhas.length() == puhas.indexOf(".") + 2) {

											puhas = puhas.substring(0, (am + "")
													.indexOf("."));
											if (parent.point && !parent.zeroEntered
													&& !puhas.equals("0")) {
												puhas = puhas + ".";
												parent.point = false;
											}
										}

									} catch (Exception e) {
									}

									if (parent.zeroEntered) {
										puhas = puhas + ".0";
										parent.zeroEntered = false;
									}

									if (parent.zeroPointEntered){
										parent.zeroEntered = true;
										parent.zeroPointEntered = false;
									}
									if (("" + label).equals(".")) {
										parent.point = true;

									}

									double asi = 0;
									try {
										asi = Double.valueOf(puhas);
										asi = Double.valueOf(puhas + label);
									} catch (Exception e) {
									}

									if (asi < 100000) {
										prod1.setSelectedAmount(asi);
										prod1.setSelectTime(Calendar.getInstance()
												.getTime().getTime());
										prod1.setConvToCases(isRed());
									} else {
										resetToast();
										parent.setStatus("TOO MUCH!");
									}
								}
								// The customer's dealer is stored on the product; for two account
								// email domains with a non-blank customer ware, a dealer built
								// from the ware is used.
								prod1.setCurrentDealer(parent.getSelectedCustomer()
										.getCurrentDealer());
								if ((parent.getEmail().indexOf("client.example") != -1 || parent
										.getEmail().indexOf("vendor.example") != -1)
										&& parent.getSelectedCustomer().getWare() != null
										&& parent.getSelectedCustomer().getWare().trim()
												.length() != 0)
									prod1.setCurrentDealer(new Dealer(parent
											.getSelectedCustomer().getWare()));

								String unit = prod1.getUnit();
								if (isRed() || unit == null)
									unit = "";
								showToastx(
										parent.getNF().format(prod1.getSelectedAmount()),
										unit, prod1.isHasPicture());
								// The row is scrolled back because the toast and rebuilds can move
								// the list.
								if (pageSel != -1)
									selectAndScroll(pageSel);
								// The list colour is stored on the product as its ordBreak: green
								// 1, red 2, yellow 3, none -1.
								if (isListGreen)
									prod1.setOrdBreak(1);
								if (isListRed)
									prod1.setOrdBreak(2);
								if (isListYellow)
									prod1.setOrdBreak(3);
								if (!isListYellow && !isListRed && !isListGreen)
									prod1.setOrdBreak(-1);

							}
						}

					} 
				}
			} else if (v == korv) {
				resetToast();
				mStopThread = true;
				parent.addProdListOrders();
				if (parent.getOrder() != null
						&& parent.getOrder().getOrderLines().size() > 0){
					parent.showOrderInfo(false,-1);
					parent.manageProdList();
				}

			}
			// The reload and group buttons always land here: reload advances the sort filter
			// through getCol and returns to the top, and group ends the entry and opens the
			// product filter.
			if (v == valikBtn) {
				resetToast();
				mStopThread = true;
				((ImageButton) v).getBackground().setColorFilter(
						new LightingColorFilter(getCol(), 0x000000));
				try {
					selectAndScroll(0);
				} catch (Exception e) {
				}
			} else if (v == groupBtn) {

				makeEnd();

				resetToast();
				mStopThread = true;
				DialogShowers.showProdFilter(true, false, parent);
				showPad(true);
			}
		}
	
	/**
	 * Saves the listing for prod1 (after dropping an old one when hasprod): the comment is
	 * prefixed by the pour and cocktail texts, the KPI is parsed when numeric, and a validity date
	 * is taken from the calendar. The new CustProd is added to the customer and to tempfix.has,
	 * recorded as "LISTED", and the list is rebuilt.
	 */
	protected void chsUpdListing(boolean hasprod) {
		
		String comment = null;
		int pourdeal = 0;
		int cockdeal = 0;
		long valid = 0; 
		int kpi = 0;
		
		if (hasprod)
			parent.getSelectedCustomer().removeFixProd(prod1.getID());
		if (listcommtext != null) 
			comment = listcommtext.getText().toString();
		if (listkpi != null) {
			try {
				kpi = Integer.parseInt(listkpi.getText().toString());
			} catch (Exception e) {
				
			}
		}
		if (pourCB != null && pourCB.isChecked()) {
			pourdeal = 1;
			if (comment == null)
				comment = parent.getStringR(R.string.pour);
			else
				comment = parent.getStringR(R.string.pour)+" "+comment;
		}
		if (cocktailCB != null && cocktailCB.isChecked()) {
			cockdeal = 1;
			if (comment == null)
				comment = parent.getStringR(R.string.cocktail);
			else
				comment = parent.getStringR(R.string.cocktail)+" "+comment;
		}
		
		// The validity date is taken only when the date button no longer shows the default "choose
		// date" text and a date was picked.
		if (!validBtn.getText().equals(parent.getString(R.string.choose)+" "+parent.getString(R.string.date).toLowerCase()) && cv != null 
				&& cv.selectedDate != null) {
			valid = cv.selectedDate.getTimeInMillis();
		}
		
		
		CustProd cp = new CustProd(""+parent.getSelectedCustomer().getID(),
				prod1.getID(), 0.0,
				0.0, 0.0, " ", 0.0, 
				kpi, cockdeal, " ", pourdeal, comment, 0.0, null);
		cp.validuntil = valid;
		
		parent.getSelectedCustomer().addFixedAssortment(cp);
		
      
        try {
        	
        	@SuppressWarnings("unchecked")
    		HashMap<String, ArrayList<CustProd>> arr = (HashMap<String, ArrayList<CustProd>>)Utils.readObject(parent.getDirIn()+"tempfix.has");
        	if (arr == null) {
				arr = new HashMap<String, ArrayList<CustProd>>();
        	}
        	ArrayList<CustProd> cprods = new ArrayList<CustProd>();
        	if (arr.get(""+parent.getSelectedCustomer().getID()) != null)
        		cprods = arr.get(""+parent.getSelectedCustomer().getID());
        	cprods.add(cp);
        	arr.put(""+parent.getSelectedCustomer().getID(), cprods);
        	
        	Utils.saveObject(arr, (parent.getDirIn()+"tempfix.has"));
        	
        } catch (Exception e) {
        	
        }
        
        
		if (parent.superVisor == null) {
			parent.superVisor = new SuperVisorDialog(parent, false, false);
			parent.superVisor.setComment(" ");
			parent.superVisor.setOosmemory(custPricesAll);
			parent.superVisor.setHinnad(custHinnadAll);
		}
		
		if (parent.superVisor.visorList == null) {
			parent.superVisor.visorList = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}
		
		svo = new SVProdOpporDialog(parent, prod1, null, parent.superVisor.visorList);
		svo.setStuff(prod1,
				null,
				parent.superVisor.visorList
			);
		svo.setSaveDeal(true);
		
		
		try {
			svo.save("LISTED");
    	}catch (Exception e) {}
		
		updateList();
	}
	
	/**
	 * Compares two values after rounding each to two decimals: 1.004 and 1.0 both become 1.0, so
	 * with epsilon 0.01 they count as equal.
	 */
	public boolean compareDoubles(double d1, double d2, double epsilon) {
		double roundedD1 = Math.round(d1 * 100) / 100.0;
		double roundedD2 = Math.round(d2 * 100) / 100.0;
		return Math.abs(roundedD1 - roundedD2) < epsilon;
	  }
	
	/**
	 * Decides whether the discount dialog may open. With "specialprice.nodiscount", any campaign,
	 * special, long-list or different current price blocks it, unless the customer's group is
	 * listed in "disc.allowed.custgroup". Blocked sales, amounts off the optimum and amounts below
	 * the minimum stop it too. Which dialog opens, and with which price, depends on maximum
	 * discounts and settings.
	 */
	private void showDisc(int sel) {
		boolean log = "true".equals(parent.getProperties().getProperty("logdisc")) ? true : false;
		boolean allDisc = true;
		Customer cust = parent.getSelectedCustomer();
		String allowdisc = parent.getProperties().getProperty("disc.allowed.custgroup");
		if (allowdisc != null) {
			StringTokenizer st = new StringTokenizer(allowdisc, ",");
			while (st.hasMoreTokens()) {
				String gr = st.nextToken();
				if (gr.equals(cust.getGroup())) {
					allDisc = false;
				}
			}
		}
		if ("true".equals(parent.getProperties().getProperty("specialprice.nodiscount")) && allDisc) {
			Boolean hasCamp = Utils.prodHasCamp(parent, prod1, cust);
			Boolean hasCamp2 = Utils.prodHasCamp2(parent, prod1, cust);
			Boolean hasCamp3 = Utils.prodHasCampWithPeriod(parent, prod1, cust);
			Boolean hasCamp4 = Utils.prodHasSpecialPrice(parent, prod1, cust);
			double pr = parent.getPriceValue(prod1, cust, false, false);
			double pr1 = currentPrices.get(prod1.getID());
			
			if (compareDoubles(pr1, prod1.getPrice(), 0.01)) {
				pr1 = prod1.getPrice();
			}
			
			double pr2 = 0;
			try {
				pr2 = Double.parseDouble(currentAlePrices.get(prod1.getID())+"");
				if (compareDoubles(pr2, prod1.getPrice(), 0.01)) {
					pr2 = prod1.getPrice();
				}
			} catch (Exception e) {
				
			}
			double pr3 = parent.getPriceFromLongListsFast(prod1, cust);
			
			// Any differing price, a long-list price of 0, or any campaign flag means the product
			// is already priced specially, so no discount; "logdisc" writes which check fired.
			if ((pr > 0 && prod1.getPrice() != pr) || 
				(pr1 > 0 && prod1.getPrice() != pr1) || 
				(pr3 == 0) || (pr2 > 0 && prod1.getPrice() != pr2)
				|| hasCamp || hasCamp2 || hasCamp3 || hasCamp4
			) {
				
				resetToast();
				
				if (log) {
					Utils.writeLog("logdisc "+prod1.getID()+" 0"+
							(pr > 0 && prod1.getPrice() != pr)
							+" 1 "+
							(pr1 > 0 && prod1.getPrice() != pr1)
							+" 2 "+
							(pr3 == 0)
							+" 3 "+
							(pr2 > 0 && prod1.getPrice() != pr2)
							+" 4 "
								, parent.dirIn);
				}
				parent.setStatus(R.string.nodisc);
				return;
			}
		}
		
		if (cust.isSalesBlockTotal() && !Utils.getSettingStatus("allowblocksales", parent)) {
			parent.setStatus(R.string.notallowed);
		} else {
			boolean ask = true;
			
			if (!cust.isMakeAmountRounding() && parent.amountRoundingMode) 
				ask = false;
			
			boolean actionOnly = false;
			if ("true".equals(parent.getProperties().getProperty("amountbox.action.disc"))) {
				actionOnly = true;
			}
			
			boolean baselistOnly = false;
			if ("true".equals(parent.getProperties().getProperty("amountbox.baselist"))) {
				baselistOnly = true;
			}
			
			boolean twolines = false;
			// When the order already has two lines for this product no discount dialog opens.
			if (parent.getOrder().getOrderForCustomer(""+cust.getID()).hasTwoSameProducts(prod1)) {
				twolines = true;
			}
			
			//opt amount for roundbox 
			if (ask && lastSelectedItem != null &&
				!lastSelectedItem.isConvToCases() &&
				lastSelectedItem.getOptAmountInUnits() != -1 &&
				getSM().getSelectedCustomer().useOptAmount && 
				Math.abs(lastSelectedItem.getSelectedAmount()) > 0 &&
				Math.abs(lastSelectedItem.getSelectedAmount()) != lastSelectedItem.getInCases() &&
				(lastSelectedItem.getOptAmountInUnits() > Math.abs(lastSelectedItem.getSelectedAmount()) ||
				notInt((Math.abs(lastSelectedItem.getSelectedAmount())/lastSelectedItem.getOptAmountInUnits())))) {
				
				resetToast();
				pad.hide();
				mStopThread=true;
				parent.setStatus(parent.getStringR(R.string.minamount1)+" "+parent.getStringR(R.string.minamount2)+" "+lastSelectedItem.getOptAmountInUnits()+" * x");
				prod1.setSelectedAmount(0); 
			} else 
			//min order amount				
			if (lastSelectedItem != null &&
				lastSelectedItem.getMinAmountInUnits() != -1 &&
				lastSelectedItem.getSelectedAmount() > 0 &&
				lastSelectedItem.getMinAmountInUnits() > lastSelectedItem.getSelectedAmount() &&
				!isRed()) {
				
				parent.setStatus(parent.getStringR(R.string.minamount1)+"|"+parent.getStringR(R.string.minamount2)+" "+lastSelectedItem.getMinAmountInUnits());
				lastSelectedItem.setSelectedAmount(0);
				parent.addProdListOrders();
				
			} else {
				boolean hasActionLine = false;
				if (prod1.hasCustAction && prod1.getProdActions() != null) {
					for (ActionLine al : prod1.getProdActions()) {
						if ((al.custid != null && (al.custid.equals(parent.getSelectedCustomer().getID()) ||
							al.custid.equals(parent.getSelectedCustomer().getPayer()))) ||
							(al.getActGroup() != null && parent.getSelectedCustomer().getGroup() != null &&
							parent.getSelectedCustomer().getGroup().indexOf(al.getActGroup()) != -1)
						) {
							hasActionLine = true;
							break;
						}
					}
				}
				double maxdisc = prod1.getMaxDiscount();
				if (parent.maxdiscounts != null) {
					maxdisc = DataHelper.getMaxDiscount(prod1, parent);
				}
				// A positive maximum discount, or -1 with a customer action line, opens the
				// discount dialog: with "discbox.std" on the base or customer price, otherwise as
				// a percent list.
				if (prod1 != null && (maxdisc > 0 || (prod1.getMaxDiscount() == -1 && hasActionLine))) {
					if (Utils.getSettingStatus("discbox.std", parent)) {
						double pr = 0;
						if (Utils.getSettingStatus("discbox.baseprice", parent)) {
							pr = prod1.getPrice();
						} else {
							pr = parent.getPriceValue(prod1, cust, false, false);
						}
							
						
						
						if (!twolines) {
							
							if (actionOnly) {
								if (prod1.getProdActions() != null && prod1.getProdActions().size() > 0) {
									parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, cust), false, -1);
								} else {
									parent.setStatus(R.string.notallowed);
								}
							} else if (baselistOnly) {
								if (prod1.getPrice() == pr) {
									parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, cust), false, -1);
								} else {
									parent.setStatus(R.string.notallowed);
								}
							} else {
								parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, cust), false, -1);
							}
						}
					} else { 
						PercentListDialog dialog = new PercentListDialog(parent, prod1);
						try {
							dialog.show();
						} catch (Exception e) {
							
						}
					}
				} else if (prod1 != null && (parent.amountboxDisc || parent.sharedPrefs.getBoolean("amountbox.discount", false) || prod1.getMaxDiscount() > 0)
					   && prod1.getMaxDiscount() != -1) {
					pad.hide();
					double hinda = 0;
					
					try {
						if ("true".equals(parent.mjProps.getProperty("dicountbox.matrixprice"))) {
							hinda = currentPrices.get(prod1.getID());
						}
					} catch (Exception e) {
						
					}
					
					if (hinda == 0) {
						hinda = prod1.getPrice();
					}
					
					if (!twolines) {
						if (actionOnly) {
							if (prod1.getProdActions() != null && prod1.getProdActions().size() > 0) {
								parent.showProdDiscountDialog(prod1, hinda, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, -1);
							} else {
								parent.setStatus(R.string.notallowed);
							}
						} else if (baselistOnly) {
							double pr = parent.getPriceValue(prod1, parent.getSelectedCustomer(), false, false);
							if (prod1.getPrice() == pr || cust.getDiscount() > 0) {
								parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, -1);
							} else {
								parent.setStatus(R.string.notallowed);
							}
						} else {
							parent.showProdDiscountDialog(prod1, hinda, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, -1);
						}
					}
				} else if (parent.getSelectedCustomer().getMaxdisc() == 1 && 
						((currentAlePrices.get(prod1.getID()) != null && Double.parseDouble(currentAlePrices.get(prod1.getID())+"") != prod1.getPrice()) || 
						Utils.getProdActionMaxDiscPrice(prod1, parent) > 0)) {
					
					double hinda = -1;
					try {
						hinda = Double.parseDouble(currentAlePrices.get(prod1.getID())+"");
					} catch (Exception e) {
						
					}
					double actionPrice = Utils.getProdActionMaxDiscPrice(prod1, parent);
					
					if (hinda == -1 && actionPrice > 0) {
						hinda = actionPrice;
					} else if (actionPrice != -1 && hinda != -1 && actionPrice < hinda) {
						hinda = actionPrice;
					}
						
					double pr = 0;
					try {
						if ("true".equals(parent.mjProps.getProperty("dicountbox.matrixprice"))) {
							pr = currentPrices.get(prod1.getID()) * (prod1.getVat(parent.getSelectedCustomer())+100.0)/100.0;
						}
					} catch (Exception e) {
						
					}
					if (pr == 0) {
						pr = prod1.getPrice();
					}
					if (!twolines) {
						if (actionOnly) {
							if (prod1.getProdActions() != null && prod1.getProdActions().size() > 0) {
								parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, hinda);
							} else {
								parent.setStatus(R.string.notallowed);
							}
						} else if (baselistOnly) {
								if (prod1.getPrice() == pr) {
									parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, -1);
								} else {
									parent.setStatus(R.string.notallowed);
								}
						} else {
							parent.showProdDiscountDialog(prod1, pr, Utils.getCustProd(prod1, parent.getSelectedCustomer()), false, hinda);
						}
					}
				} else {
					parent.getProdList().updateList();
					parent.addProdListOrders();
					if (log)
						Utils.writeLog("teine nodisc", parent.dirIn);
					parent.setStatus(R.string.nodisc);
				}
				
				// Without search text the row is scrolled back; the toast and pad are closed in
				// every case.
				if (parent.prodField.getText().toString().length() == 0)
					selectAndScroll(sel);
				resetToast();
				pad.hide();
				mStopThread=true;
			}
		}
	}
	
	/**
	 * Opens the configured base address followed by the product's link in a browser; products
	 * without a link get a status message.
	 */
	private void showLink(Product prod) {
		if (prod.weblink != null) {
			if (parent.getProperties().getProperty("web.link") != null) {
				String url = (parent.getProperties().getProperty("web.link") + prod.weblink).trim();
				System.out.println("weblink "+url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				parent.startActivity(i);
			}
		} else {
			parent.setStatus(parent.getString(R.string.info)+" "+parent.getString(R.string.missing));
		}
	}
	
	/**
	 * Inflates the listing form and keeps its fields for chsUpdListing; unticking cocktail clears
	 * the KPI field.
	 */
	public View getListingView() {

		LayoutInflater inflater = parent.getLayoutInflater();
		View layout = inflater.inflate(R.layout.listing_view,
				(ViewGroup) findViewById(R.id.listing_view_id));
		
		listcommtext = (EditText) layout
				.findViewById(R.id.listing_view_comment);
		listkpi = (EditText) layout
				.findViewById(R.id.listing_view_kpi);
		pourCB = (CheckBox) layout.findViewById(R.id.listing_view_cb1);
		cocktailCB = (CheckBox) layout.findViewById(R.id.listing_view_cb2);
		cocktailCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (!arg1) {
					listkpi.setText("");
				}
			}
		});
		
		validBtn = (Button) layout.findViewById(R.id.listing_view_valid);
		validBtn.setText(Utils.firstToUpperCase(parent.getString(R.string.enddate)));
		validBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initiatePopupWindow();
			}
		});
		
		layout.setBackgroundColor(Color.BLACK);
		listcommtext.setTextColor(Color.BLACK);
		listkpi.setTextColor(Color.BLACK);
		
		return layout;
	}
	
	/**
	 * Date picker for the listing validity. Days before today's value (hour set to 0) are refused;
	 * a picked day is marked and stored at 00:00:00, and "yes" writes it on the date button.
	 */
	private void initiatePopupWindow() {
		try {
			cv = new CalendarView(parent, null);
			cv.setEventHandlerS(new CalendarView.EventHandlerS() {
						@Override
						public void onDayPress(Date date) {
							Date today = new Date();
							today.setHours(0);
							
							if (date.getTime()<today.getTime()) { //kp<tänane
								parent.setStatus(parent.getString(R.string.dateinpast)+" !");
							} else {
								HashSet<Date> events = new HashSet<Date>();
								events.add(date);
								cv.updateCalendar(events);
								
								date.setHours(0);
								date.setMinutes(0);
								date.setSeconds(0);
								cv.selectedDate.setTime(date);
							}
						}
					});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			
			
			builder.setTitle(parent.getStringR(R.string.date));
			builder.setView(cv).setCancelable(false)
					.setPositiveButton(parent.getStringR(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									if (cv.selectedDate != null)
										validBtn.setText("Valid "+Utils.getDateDDkMMkYYYYStr(cv.selectedDate, 0));
									dialog.dismiss();
								}
							})
					.setNegativeButton(parent.getStringR(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
			AlertDialog alertDialog = builder.create();
			try {
				alertDialog.show();
			} catch (Exception e) {

			}
			parent.alertButtonsToShape(alertDialog, 22, 0);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Closes the amount toast 100 ms later, the custom toast on API O and above or the plain toast
	 * below; nothing happens while the toast text is empty.
	 */
	void resetToast() {
		if (textView != null && textView.getText().length()!=0) {
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.O) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ct.cancel();
					}
				}, 100);
			} else {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tempToast.cancel();
					}
				}, 100);
			}
		}
	}

	/**
	 * Shows the amount toast. With "numberWhitUnit" the unit is cut to two letters and shortened
	 * to fit: "5"+"kg" stays, "125"+"kg" becomes "k", "12.5"+"kg" drops it. The console zip
	 * setting forces "btl.". The first call builds the views; later calls only change the text.
	 */
	void showToastx(String selectedAmount, String un, boolean picture) {
		if (parent.sharedPrefs.getBoolean("numberWhitUnit", false) && un != null) {
			if (un != null && un.length() > 2)
				un = (un).toLowerCase().substring(0, 2);
			if ((selectedAmount + un).length() > 4) {

				if ((selectedAmount + un).length() == 5) {
					try {
						un = un.substring(0, 1);
					} catch (Exception a) {
					}
				}

				else
					un = "";
			}
		} else
			un = "";

		if (parent.sharedPrefs.getBoolean("console.useownzip", false) && parent.getSelectedCustomer().diffBackGround2)
			un = "btl.";

		if (textView == null)
			showToast(selectedAmount, un, picture);
		else {
			textView.setText(selectedAmount + un);
			mStopThread = false;
			fireLongToast(layout);
		}

	}

	/**
	 * Builds the amount toast: large orange text on grey when a picture exists (and auto images
	 * are on), inside a dark rounded panel. Before API O the panel is the toast view; later it
	 * goes to the custom toast.
	 */
	private void showToast(String selectedAmount, String un, boolean picture) {

		textView = new TextView(parent);
		textView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		textView.setTextColor(Color.parseColor("#F87431"));

		textView.setTextSize(parent.btnFS(100));
		textView.setGravity(Gravity.TOP);
		String unit = "";
		if (parent.sharedPrefs.getBoolean("numberWhitUnit", false)) {
			unit = un;
		}

		if (picture && parent.sharedPrefs.getBoolean("showAutoImage", true))
			textView.setBackgroundColor(Color.GRAY);
		else
			textView.setBackgroundColor(Color.TRANSPARENT);

		if (tempToast != null) {
			tempToast.cancel(); 
		}
		tempToast = getNewToast();
		layout = new LinearLayout(parent);
		layout.setBackgroundColor(Color.RED);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		textView.setText(selectedAmount + unit);
		layout.addView(textView);
		float[] radii = { 8, 8, 8, 8, 8, 8, 8, 8 };
		RectF rectf = new RectF();
		rectf.set(2, 2, 2, 2);
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, rectf, radii));
		drawable.setPadding(20, 20, 20, 20);
		drawable.getPaint().setColor(Color.DKGRAY);
		drawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		layout.setBackgroundDrawable(drawable);
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.O)
			tempToast.setView(layout);
		mStopThread = false;
		fireLongToast(layout);

	}

	private Toast getNewToast() {
		Toast res = new Toast(parent);
		res.setDuration(Toast.LENGTH_SHORT);

		if (parent.sharedPrefs.getBoolean("padposition", false))
			res.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		else
			res.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		return res;
	}

	/**
	 * Keeps the amount visible while the pad is open. On API O and above a 120-second custom toast
	 * is shown and a thread cancels it once the pad closes, polling every 400 ms. Below O a thread
	 * re-shows the short toast every 200 ms until mStopThread is set or the pad closes.
	 */
	private void fireLongToast(final View layout) {

		if (pad.isShowing()) { 
			mStopThread = false;
		}

		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.O) {
			if (ct != null && ct.isShowing()) {
				ct.cancel();
			}
			ct = CustomToast.makeText(getSM(), "");
			ct.setView(layout);
			ct.setDuration(120000L);

			if (parent.sharedPrefs.getBoolean("padposition", false))
				ct.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
			else
				ct.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			ct.show();

			// keeps the custom toast up while the pad dialog is showing
			Runnable long_toast_run = new Runnable() { 

				public void run() {

					try {

						while (pad.isShowing()) {
							mStopThread = true;
							Thread.sleep(400);
						}
						ct.cancel();

					} catch (Exception e) { e.printStackTrace(); }
				}
			};
			t = new Thread(null, long_toast_run, " fireLongToast thread");
			t.start();

		} else {

			// re-shows the short toast until stopped or the pad dialog closes
			Runnable long_toast_run = new Runnable() { 

				public void run() {

					try {

						while (!mStopThread) {
							tempToast.show();
							if (!pad.isShowing()) {
								mStopThread = true;
								tempToast.cancel();
							}
							Thread.sleep(200);
						}

					} catch (Exception e) {
					}
				}
			};
			t = new Thread(null, long_toast_run, " fireLongToast thread");
			t.start();
		}

	}

	/**
	 * Advances the sort spinner one position, wrapping from the last to the first, and refilters.
	 * With "no.all.swipe" a current position 0 jumps to 2. While the list has only "^^^" rows
	 * (counted once, for lists under 3500 items) it advances up to four more times. Positions 0 to
	 * 3 give orange, green, blue or cyan and a matching pad title.
	 */
	public int getCol() { 
		int col = Color.RED;
		filterUsed = true;
		int sel = parent.prodFilter.getSelSort().getSelectedItemPosition();
		int lastIndex = parent.prodFilter.getSelSort().getCount() - 1;
		 parent.prodFilter.deselectAll(true);
		if (sel == lastIndex)
			sel = -1;
		if ("true".equals(parent.mjProps.getProperty("no.all.swipe"))) {
			if (sel == 0) {
				sel = 1;
			}
		}
		 parent.prodFilter.getSelSort().setSelection(sel + 1);
		 Message message = new Message();
		message.what = 388;
		 parent.manageProdList();
		sel = sel + 1;
		int tyhi = 0;
		if (getItemCount() < 3500) {
			for (int i = 0; i < getItemCount(); i++) {
				try {
					if (list.getItem(i).toString().indexOf("^^^") != -1) {
						tyhi++;
					}
				} catch (Exception err) {
				}
			}
		}
		// step on to the next filters while the list shows nothing but marked items
		if ( parent.prodList.getItemCount() - tyhi == 0) {
			if (sel == lastIndex)
				sel = -1;

			 parent.prodFilter.getSelSort().setSelection(sel + 1);
			message.what = 388;
			 parent.manageProdList();
			sel = sel + 1;
			if ( parent.prodList.getItemCount() - tyhi == 0) {
				if (sel == lastIndex)
					sel = -1;

				 parent.prodFilter.getSelSort().setSelection(sel + 1);
				message.what = 388;
				 parent.manageProdList();
				sel = sel + 1;
				if ( parent.prodList.getItemCount() - tyhi == 0) {
					if (sel == lastIndex)
						sel = -1;

					 parent.prodFilter.getSelSort().setSelection(sel + 1);
					 parent.manageProdList();
					sel = sel + 1;
					if ( parent.prodList.getItemCount() - tyhi == 0) {
						if (sel == lastIndex)
							sel = -1;
						sel = sel + 1;
						 parent.prodFilter.getSelSort().setSelection(sel + 1);
						 parent.manageProdList();
					}
				}
			}
		}

		if (sel == 0) {
			
			col = Color.parseColor("#FF9900");//orange
			if (parent.isTablet)
				pad.setTitle(Html.fromHtml("<big><big>"
						+Utils.firstToUpperCase(parent.getStringR(R.string.sortim))
						+ "_______________________________</big></big>"));
			else
				pad.setTitle(parent.getStringR(R.string.sortim) + "                                           ");
		} else if (sel == 1) {
			
			col = Color.GREEN;
			if (parent.isTablet)
				pad.setTitle(Html.fromHtml(
						"<big><big>" + parent.getStringR(R.string.all) + "_______________________________</big></big>"));
			else
				pad.setTitle(parent.getStringR(R.string.all) + "                                     ");
		} else if (sel == 2) {
			
			col = Color.BLUE;
			if (parent.isTablet)
				pad.setTitle(Html.fromHtml("<big><big>" + parent.getStringR(R.string.suggest) + "</big></big>"));
			else
				pad.setTitle(parent.getStringR(R.string.suggest));
		} else if (sel == 3) {
			col = Color.CYAN;
			if (parent.isTablet)
				pad.setTitle(Html.fromHtml("<big><big>" + "Fixed" + "</big></big>"));
			else
				pad.setTitle("Fixed");
		}

		if (selectedItemRow != 0) {
			try {
				selectAndScroll(selectedItemRow);
				list.setSelectable(selectedItemRow);
			} catch (Exception err) {
			}
		}

		 parent.manageProdFilter( parent.getSelectedCustomer());

		return col;
	}

	/**
	 * Empties the three parallel vectors, the text and price maps and both adapters together, so
	 * indexes stay aligned, then optionally rebuilds.
	 */
	public void removeAll(boolean update) {
		data.removeAllElements();
		texts.removeAllElements();
		prices.removeAllElements();
		prods.clear();
		currentPrices.clear();
		currentAlePrices.clear();
		list.clear();
		list2.clear();
		if (update)
			updateList();
		selectionPointer = 0;
	}

	/**
	 * Removes the product's supervisor lines for the selected customer (also from the customer),
	 * its defective-return lines whose product ID contains this ID, and its stored OOS date; each
	 * store is saved back to its file.
	 */
	private void delSVinfo(Product prod, boolean hasProd) {

		if ( parent.superVisor != null &&  parent.superVisor.visorList != null) {
			SuperVisorEvalLine line;
			Enumeration enumer =  parent.superVisor.visorList.getLines().elements();
			while (enumer.hasMoreElements()) {
				line = (SuperVisorEvalLine) enumer.nextElement();
				if (line.getCustID().equals( parent.getSelectedCustomer().getID())
						&& line.getProdID().equals(prod.getID())) {

					 parent.superVisor.visorList.getLines().removeElement(line);
					 parent.getSelectedCustomer().remSVLine(line);
					try {
						Utils.saveObject( parent.superVisor.visorList,  parent.getDirIn() + "supervisor.sup");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		String file =  parent.dirIn + "defective.obj";
		Defective def;
		try {
			def = (Defective) Utils.readObject(file);
			if (def != null) {
				Vector lines = def.getLines();
				for (int i = 0; lines.size() > i; i++) {
					DefectiveLine line = (DefectiveLine) lines.elementAt(i);
					if (line.getCustID().equals( parent.getSelectedCustomer().getID())
							&& (line.getProdID().indexOf(prod.getID()) != -1)
					) {
						lines.remove(line);
					}
				}
				Utils.saveObject(def,  parent.dirIn + "defective.obj");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (custPrices != null) {
			if (custPrices.get(prod.getID()) != null) {
				custPrices.remove(prod.getID());
				if(custPrices.size() > 0) {
					custPricesAll.put(parent.getSelectedCustomer().getID(), custPrices);
				}else {
					custPricesAll.remove(parent.getSelectedCustomer().getID());
				}
			}
			try {
				Utils.saveObject(custPricesAll, parent.dirIn + "visoroosmem.obj");
			} catch (Exception e) {
			}
		}

	}

	public int getLastFoundIndex() {
		return lastFoundIndex;
	}

	public void setLastFoundIndex(int lastFoundIndex) {
		this.lastFoundIndex = lastFoundIndex;
	}

	public boolean isInsfast() {
		return insfast;
	}

	/**
	 * Stores the fast INS choice in preferences before updating the field.
	 */
	public void setInsfast(boolean insfast) {
		SharedPreferences.Editor editor =  parent.sharedPrefs.edit();
		editor.putBoolean("insfast", insfast);
		editor.apply();
		this.insfast = insfast;

	}

	public boolean isOosfast() {
		return oosfast;
	}

	public void setList2(boolean val) {
	}

	private void setOosfast(boolean oosfast) {
		this.oosfast = oosfast;
		SharedPreferences.Editor editor =  parent.sharedPrefs.edit();
		editor.putBoolean("oosfast", oosfast);
		editor.apply();
	}


	public boolean isListRed() {
		return isListRed;
	}

	public void setListRed(boolean isListRed) {
		this.isListRed = isListRed;
	}

	public boolean isListGreen() {
		return isListGreen;
	}

	public void setListGreen(boolean isListGreen) {
		this.isListGreen = isListGreen;
	}

	public boolean isListYellow() {
		return isListYellow;
	}

	public void setListYellow(boolean isListYellow) {
		this.isListYellow = isListYellow;
	}

	/**
	 * The console zip setting with a customer's diffBackGround2 turns case mode off regardless of
	 * red.
	 */
	public boolean isRed() {

		if (parent.sharedPrefs.getBoolean("console.useownzip", false) && parent.getSelectedCustomer().diffBackGround2)
			return false;
		else
			return red;
	}

	public boolean isRedx() {
		return redx;
	}

	public void setRed(boolean red) {
		this.red = red;
	}

	public void setRedx(boolean redx) {
		this.redx = redx;
	}

	/**
	 * Tints the search field and sets the matching colour flag exclusively; each setList* method
	 * keeps exactly one flag (or none, for white) set.
	 */
	public void setListRed() {

		parent.prodField.getBackground().setColorFilter(new LightingColorFilter(colred, 0x00000000));
		lastcolor = colred;
		isListRed = true;
		isListGreen = false;
		isListYellow = false;
	}

	public int getListColor() {
		return this.lastcolor;
	}

	public void setListYellow() {

		parent.prodField.getBackground().setColorFilter(new LightingColorFilter(colyel, 0x00000000));
		lastcolor = colyel;
		isListRed = false;
		isListGreen = false;
		isListYellow = true;
	}

	public void setListGreen() {

		parent.prodField.getBackground().setColorFilter(new LightingColorFilter(colgre, 0x00000000));
		lastcolor = colgre;
		isListRed = false;
		isListGreen = true;
		isListYellow = false;
	}

	public void setListWhite() {
		parent.prodField.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, 0x00000000));
		lastcolor = Color.WHITE;
		isListRed = false;
		isListGreen = false;
		isListYellow = false;
	}

	/**
	 * Keyboard counterpart of the digit keys: builds the amount of the selected product with the
	 * same point handling, applies dealer and ordBreak and rebuilds the list. A non-numeric key
	 * searches with "/" plus the key.
	 */
	public void keyTyped(KeyEvent event) { 

		String label = event.getUnicodeChar() + "";

		int pageSel = listLV.getSelectedItemPosition();

		int sel = getSelectedIndex();
		if (sel != -1) {
			Product prod =(Product) data.elementAt(sel);
			if (Utils.isNumeric(label)) {
				double am = prod.getSelectedAmount();
				String puhas = am + "";

				if (("" + label).equals(".") && "true".equals(parent.getProperties().getProperty("integerwarning"))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setTitle(parent.getStringR(R.string.question));
					builder.setView(parent.getAlertView(parent.getStringR(R.string.integerwarning) + " ?", Gravity.CENTER_HORIZONTAL))
							.setCancelable(false).setPositiveButton(parent.getStringR(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();

										}
									})
							.setNegativeButton(parent.getStringR(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									});
					AlertDialog alertDialog = builder.create(); 
					try {

						alertDialog.show();
					} catch (Exception err) {
					}

					parent.alertButtonsToShape(alertDialog, 22, 0);

				}

				if (puhas.substring(puhas.indexOf(".") + 1, puhas.indexOf(".") + 2).equals("0")) {
					puhas = puhas.substring(0, (am + "").indexOf("."));
					if (parent.point && !puhas.equals("0")) {
						puhas = puhas + ".";
						parent.point = false;
					}

				}

				if (am == 0) {
					if (parent.point) {
						label = "0" + "." + label;
						parent.point = false;
					}

					if (("" + label).equals(".") && !parent.point) {
						parent.point = true;
						label = "0" + label;

					}

					prod.setSelectedAmount(Double.valueOf("" + label).doubleValue());

					if (isRed() && prod.getInCases() < 1 && !"true".equals(parent.mjProps.getProperty("sellincases")))
						parent.setStatus(
								"NB!!!! " + parent.getStringR(R.string.amount) + " " + parent.getStringR(R.string.incase)
										+ " " + parent.getStringR(R.string.missing) + " !!!!");
					prod.setConvToCases(isRed());
					prod.setSelectTime(Calendar.getInstance().getTime().getTime());
				} else {
					if (("" + label).equals("."))
						parent.point = true;
					prod.setSelectedAmount(Double.valueOf(puhas + label).doubleValue());
					prod.setSelectTime(Calendar.getInstance().getTime().getTime());
					prod.setConvToCases(isRed());
				}
				prod.setCurrentDealer( parent.getSelectedCustomer().getCurrentDealer());
				// Only for these account domains and a customer ware that is not blank after trimming,
				// the dealer is replaced by one built from that ware.
				if ((parent.getEmail().indexOf("client.example") != -1
						|| parent.getEmail().indexOf("vendor.example") != -1)
						&&  parent.getSelectedCustomer().getWare() != null
						&&  parent.getSelectedCustomer().getWare().trim().length() != 0)
					prod.setCurrentDealer(new Dealer(parent.getSelectedCustomer().getWare()));

				updateList();
				parent.sharedPrefs.getString("gallerym", null);

				if (pageSel != -1)
					selectAndScroll(pageSel);

				if (isListGreen)
					prod.setOrdBreak(1);
				if (isListRed)
					prod.setOrdBreak(2);
				if (isListYellow)
					prod.setOrdBreak(3);
				if (!isListYellow && !isListRed && !isListGreen)
					prod.setOrdBreak(-1);

			} else {
			
				parent.locateProdName("/" + label, this);
			}
		}
	}

	/**
	 * Reacts to a new selection: stops the toast, reads the product from grid or list, asks a name
	 * for an unknown product, runs itemSelection and shows the inline picture when auto images are
	 * on.
	 */
	public void listMoved(boolean toZero) {

		resetToast();
		mStopThread = true;

		Product prod = null;
		int sel = getSelectedIndex();
		if (sel != -1) {
			if (columns > 0) {
				prod = (Product) urlProds.elementAt(sel);
			}

			else if (data.size() > sel) {
				prod = (Product) data.elementAt(sel);

			}
		}

		if (prod != null && prod.isUnknown()) {
			final EnterText en = new EnterText( parent, R.string.description, false, false, false, false, false);
			final Product prod2=prod;
			en.getOkBtn().setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					int checkedPos = listLV.getCheckedItemPosition();
					prod2.setName(prod2.getID() + " " + en.getText());
					 parent.manageProdList();
					selectAndScroll(checkedPos);
					en.dismiss();
				}
			});
			try {
				en.show();
			} catch (Exception err) {
			}

		}

		itemSelection(toZero);

		if (parent.sharedPrefs.getBoolean("showAutoImage", true) && (showStatus == 0 || showStatus == 1)) {
			addImage(prod);
		}
	}

	public void showImage(int indx) {

		showImage((Product) urlProds.elementAt(indx));

	}

	/**
	 * Fullscreen picture with the dealer's stock in the title. The file is found by ID as .jpg or
	 * .png, or by photo ID. The size is scaled to the display: a 600×800 portrait on a 1080-wide
	 * screen uses factor 1.8 and shows 810×1080. Factors below 1 write a resized copy back over
	 * the file.
	 */
	public void showImage(Product prod) {
		File imgFile = new File(parent.appDir + "/image/" + prod.getID().replace('/', '_') + ".jpg");
		if(!imgFile.exists()){
			imgFile = new File(parent.appDir + "/image/" + prod.getID().replace('/', '_') + ".png");
		}
		if(prod.getPhotoid()!=null && !imgFile.exists() && "true".equals(parent.mjProps.getProperty("webimages"))){
			String pname = prod.getPhotoid();
			if(pname.indexOf("|")!=-1){
				StringTokenizer st = new StringTokenizer(pname, "|");
				pname = st.nextToken() + st.nextToken();
			} else {
				if(pname.toLowerCase().indexOf(".jpg")==-1){
					pname = pname + ".jpg";
				}
			}
			imgFile = new File(parent.appDir + "/image/" + pname);			
		}
		if (imgFile.exists()) {
			imageDia = new Dialog(parent);
			imageDia.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LinearLayout ll = new LinearLayout(parent);
			ll.setOrientation(LinearLayout.VERTICAL);
			WebView wv = new WebView(parent);
			double sto = prod.getStock();
			// When the current dealer is present, its stock for this product replaces the
			// product's own stock.
			Dealer dealer = parent.getSelectedCustomer().getCurrentDealer();
			if (dealer != null) {
				sto = dealer.getStock(prod);
			}
			if (sto > 0) {
				imageDia.setTitle(Html.fromHtml("<big><big>"
						+ parent.getStringR(R.string.dealerstocks) + ": \""
						+ sto + "\" " + prod.getUnit() + "</big></big>"));

			} else {
				imageDia.setTitle(Html.fromHtml("<big><big>"
						+ parent.getStringR(R.string.dealerstocks) + ": \""
						+ parent.getStringR(R.string.missing) + "\" "
						+ prod.getUnit() + "</big></big>"));
			}
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wv.setScrollbarFadingEnabled(false);
			wv.getSettings().setLoadWithOverviewMode(true);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			boolean portrait = false;
			double koef = 0;
			// scale the image to fit the display
			if (imageHeight - imageWidth > 0) {
				portrait = true;
				koef = 1.0
						* parent.getWindowManager().getDefaultDisplay()
								.getWidth() / (1.0 * imageWidth);
				int imageH = (int) (imageHeight / 4 * 3 * koef);
				if (imageH > parent.getWindowManager().getDefaultDisplay()
						.getHeight()) {
					koef = 1.0
							* parent.getWindowManager().getDefaultDisplay()
									.getHeight() / (1.0 * imageHeight);
				}
				if (koef < 5) {
					imageHeight = (int) (imageHeight / 4 * 3 * koef);
					imageWidth = (int) (imageWidth / 4 * 3 * koef);
				}
			} else {
				koef = 1.0
						* parent.getWindowManager().getDefaultDisplay()
								.getHeight() / (1.0 * imageHeight);
				imageHeight = (int) (imageHeight / 4 * 3 * koef);
				imageWidth = (int) (imageWidth / 4 * 3 * koef);
			}
			String file = parent.appDir + "/image/" + imgFile.getName();
			// shrink an oversized image file in place
			if (koef < 1) {
				try {
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(
							bm, imageWidth, imageHeight, true);
					OutputStream fOut = new FileOutputStream(
							file);
					resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String html = "<html><body><center><img src=\"file://" + file + "\"";
			if(portrait){
				html += "style=\"height:" + imageHeight + "px;\"/></center></body></html>";				
			} else {
				html += "style=\"width:" + imageWidth + "px;\"/></center></body></html>";				
			}
			wv.loadDataWithBaseURL("file://" + parent.appDir + "/image/", html, "text/html", "UTF-8", "");
			System.out.println("html "+html + " " + koef + " " +imageHeight +" " + imageWidth);
			ll.addView(wv);
			TextView nameView = new TextView(parent);
			nameView.setTextSize(parent.btnFS(14));
			nameView.setTextColor(Color.parseColor("#D16587"));
			nameView.setGravity(Gravity.CENTER_HORIZONTAL);
			nameView.setText(prod.getName().replace((char) 160, ' ').trim());
			TextView eanView = new TextView(parent);
			eanView.setGravity(Gravity.CENTER_HORIZONTAL);
			eanView.setTextSize(parent.btnFS(14));
			eanView.setTextColor(Color.parseColor("#64d1af"));
			eanView.setText(prod.getEAN());
			ll.addView(nameView);
			ll.addView(eanView);
			imageDia.setContentView(ll);
			imageDia.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
			imageDia.setCanceledOnTouchOutside(true);
			imageDia.show();
			wv.invokeZoomPicker();
		}
	}

	/**
	 * Inline picture in the pad. Line extra info may be added above it, cut to 150 characters with
	 * "|" as line breaks. The image is sized to a third of the display fit; when scaled up more
	 * than 1.5 times it shrinks by 10 % steps until 2.5 times its height fits the screen. With
	 * "padposition" the pad is rebuilt with the picture on top.
	 */
	public void addImage(Product prod) {
		if (prod != null) {
			File imgFile = new File(parent.appDir + "/image/" + prod.getID().replace('/', '_') + ".jpg");
			if(!imgFile.exists()){
				imgFile = new File(parent.appDir + "/image/" + prod.getID().replace('/', '_') + ".png");
			}
			if(prod.getPhotoid()!=null && !imgFile.exists() && "true".equals(parent.mjProps.getProperty("webimages"))){
				String pname = prod.getPhotoid();
				if(pname.indexOf("|")!=-1){
					StringTokenizer st = new StringTokenizer(pname, "|");
					pname = st.nextToken() + st.nextToken();
				} else {
					if(pname.toLowerCase().indexOf(".jpg")==-1){
						pname = pname + ".jpg";
					}
				}
				imgFile = new File(parent.appDir + "/image/" + pname);			
			}
			// zoomPanel is cleared and detached from rll so it can be re-added below lisatext when that
			// is shown.
			zoomPanel.removeAllViews();
			if("true".equals(parent.getProperties().getProperty("prodlist.lineextra"))){
				try{
					rll.removeView(lisatext);
				}catch(Exception e){}
				String lineinfo = DataHelper.getLineInfoFromListFast(lastSelectedItem, parent.getSelectedCustomer(), parent);
				if(lastSelectedItem!=null && lineinfo!=null && !lineinfo.equals("NEW") && !lineinfo.equals("SOON") && !lineinfo.equals("CENTRAL")){
					if(lineinfo.contains("SOON")){
						lineinfo=Utils.remText(lineinfo, "SOON");
					}
					if(lineinfo.length()>150){
						lineinfo = lineinfo.substring(0, 150) + " ...";
					}
					lisatext.setText(lineinfo.replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n'));
					rll.addView(lisatext);
				}
			}
			rll.removeView(zoomPanel);
			if (imgFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.inPurgeable = true;
				Bitmap bm = null;
				try{
					bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
				}catch(Exception e){}
				if (bm != null) {
					int imageHeight = options.outHeight;
					int imageWidth = options.outWidth;
					double koef = 0;

					if (imageHeight - imageWidth > 0) {
						koef = 1.0 * parent.getWindowManager().getDefaultDisplay().getWidth() / (1.0 * imageWidth);
					} else {
						koef = 1.0 * parent.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight);
					}
					imageHeight = (int) (imageHeight / 3 * koef);
					imageWidth = (int) (imageWidth / 3 * koef);
					zoom = new ImageView(parent);
					zoom.setImageBitmap(bm);
					if(koef > 1.5){
						// shrink until the image fits the display height
						while ((int) (imageHeight * 2.5) > parent.getWindowManager().getDefaultDisplay().getHeight()) {
							imageHeight = (int) (imageHeight * 0.9);
							imageWidth = (int) (imageWidth * 0.9);
						}
					}
					zoom.setLayoutParams(new LayoutParams(imageWidth,imageHeight));
					zoom.setOnLongClickListener(this);
					zoomPanel.addView(zoom);
					RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// lisatext is the first child only when it was added above. Otherwise zoomPanel goes
					// in with default placement.
					if(rll.getChildAt(0)==lisatext){
						lp4.addRule(RelativeLayout.BELOW, lisatext.getId());
						rll.addView(zoomPanel, lp4);
					}
					else{
						rll.addView(zoomPanel);
					}
					if(parent.sharedPrefs.getBoolean("padposition", false)){
						panelPad.removeAllViews();
						panelPad.addView(rll);
						if (!parent.MERC_MODE && !(parent.SUPERVISOR_MODE && !parent.sharedPrefs.getBoolean("allowOrder", false))) {
							if (parent.sharedPrefs.getBoolean("padlayout", false)) {
								panelPad.addView(esi4);
								panelPad.addView(esim);
								panelPad.addView(tein);
							} else {
								panelPad.addView(esim);
								panelPad.addView(tein);
							}
						} 
						if ("true".equals(parent.getProperties().getProperty("rau.button"))) {
							panelPad.removeAllViews();
							panelPad.addView(rll);
						}
						panelPad.addView(kolm);
						panelPad.addView(neli);
					}
					zoom.setOnTouchListener(this);
				}
			}
		}
	}

	public void keyPressed(KeyEvent arg0) {
	}

	public void keyReleased(KeyEvent arg0) {
	}

	public boolean isYellow() {
		return yellow;
	}

	public void setYellow(boolean yellow) {
		this.yellow = yellow;
	}

	public LinearLayout getP1() {
		return p1;
	}

	public void setP1(LinearLayout p1) {
		this.p1 = p1;
	}

	public int getColyel() {
		return colyel;
	}

	public void setColyel(int colyel) {
		this.colyel = colyel;
	}

	public int getColgre() {
		return colgre;
	}

	public void setColgre(int colgre) {
		this.colgre = colgre;
	}

	public int getColred() {
		return colred;
	}

	public void setColred(int colred) {
		this.colred = colred;
	}

	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	public boolean isPriceListMode() {
		return priceListMode;
	}

	public void setPriceListMode(boolean priceListMode) {
		this.priceListMode = priceListMode;
	}
	
	/**
	 * isminus switches on return mode; isrepr switches on reprice mode. Either one turns on
	 * minusMode, which sends list taps to the return dialog.
	 */
	public void setMinus(boolean isminus, boolean isrepr){
		returnMode = isminus;
		minusMode = isminus;
		repriceMode = isrepr;
		if(isrepr){
			minusMode = isrepr;
		}
	}

	/**
	 * Row tap. The grid branch toggles multi-selection or opens the pad for an image. The list
	 * branch, skipped right after a long press, handles multi-select, price list, return or
	 * reprice, defective return, the shop-version dialog, or the normal pad. Products already
	 * ordered ask whether to add another line or delete the line.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		AdapterView<?> source = arg0;
		// With returns enabled, changing the selection clears the return checkbox.
		if ("true".equals(parent.getProperties().getProperty("return"))
				&& getSelectedIndex() != lastSelectedindex) {
			parent.returnSelectCB.setChecked(false);
		}
		// Multi-select grid: toggles the product and adds or strips the "☑ " prefix (two
		// characters) of the cell caption.
		if (source == gw) {// multicolumn prods
			if (gw.getChoiceMode() == GridView.CHOICE_MODE_MULTIPLE) {
				if (multiIsUsed == null)
					multiIsUsed = new ArrayList();
				try {
					lastSelectedGalleryindex = arg2;		
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (lastSelectedGalleryindex != -1 && urlProds.size() >= lastSelectedGalleryindex)
					prod1 = (Product) urlProds.elementAt(lastSelectedGalleryindex);
				
				LinearLayout grid= (LinearLayout) view;
				TextView tw = (TextView)grid.getChildAt(1);
				
				if (prod1.isSelected()){
					prod1.setSelected(false);
					multiIsUsed.remove(prod1);
					tw.setText(tw.getText().toString().substring(2));//remove checkbox
				}				
				else{
					prod1.setSelected(true);
					multiIsUsed.add(prod1);
					tw.setText("☑ "+tw.getText());//add checkbox
				}
			} else {
				pad.setTitle("");
				if (!isFirstClick()) {
					setFirstClick(true);
					WindowManager.LayoutParams WMLP = pad.getWindow()
							.getAttributes();
					WMLP.gravity = Gravity.TOP;
					WMLP.y = 50;
					if (parent.sharedPrefs.getBoolean("padposition", false)) {
						WMLP.y = -50;
						WMLP.gravity = Gravity.BOTTOM;
					}
					pad.getWindow().setAttributes(WMLP);
				}
				try {
					lastSelectedGalleryindex = arg2;
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean label = false;
				if (lastSelectedGalleryindex != -1
					&& urlProds.size() >= lastSelectedGalleryindex)
					prod1 = (Product) urlProds.elementAt(lastSelectedGalleryindex);
				if (isPriceListMode()) {
					listLV.setItemChecked(getSelectedIndex(), true);
					if (showStatus > 0) {
						list2.setSelectable(arg2);
					} else {
						list.setSelectable(arg2);
					}
					priceList.itemChanged();
				} else {
					if (label)
						parent.setStatus(R.string.prodlabel);
					else {
						listMoved(false);

						// Product already ordered: "add" reopens the pad for another line,
						// "delete" clears the amount and removes the line; "prodlist.noaddbutton"
						// greys out adding.
						if (lastSelectedItem != null
								&& parent.getOrder().getOrderForCustomer(parent.getCustID()).hasProduct(lastSelectedItem)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
								parent);
							String name = Utils.filter(lastSelectedItem.getName()
								.replaceAll("Â", " ").replaceAll("Â", " "));
							builder.setTitle(name);
							builder.setView(parent.getAlertView(parent
									.getStringR(R.string.repreated)
									+ " "
									+ parent.getStringR(R.string.no3).toLowerCase()
									+ "\n"
									+ Utils.cleanLitLatEst(name), Gravity.CENTER_HORIZONTAL))
									.setCancelable(true)
									.setPositiveButton(
											parent.getStringR(R.string.add),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													if (showStatus == 0) {
														String name = Utils
																.filter(lastSelectedItem
																		.getName()
																		.replaceAll(
																				" Â",
																				" ")
																		.replaceAll(
																				"Â",
																				" ")
																		.replaceAll(
																				" Â",
																				" ")
																		.replaceAll(
																				"¹",
																				" "));
														name = Utils.remText(
																name, "|a");
														if (parent.isTablet)
															pad.setTitle(Html
																	.fromHtml("<big><big>"
																			+ eestext
																			+ " "
																			+ name
																			+ "</big></big>"));
														else
															pad.setTitle(eestext
																	+ " "
																	+ name);
													}
													try {
														pad.show();
													} catch (Exception e) {
													}
													dialog.dismiss();
												}
											})
											.setNegativeButton(
													parent.getStringR(R.string.delete),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															if (columns > 0) {
																prod1 = (Product) urlProds
																.elementAt(getSelectedIndex());
															} else {
																prod1 = (Product) data
																	.elementAt(getSelectedIndex());
															}
															if (prod1 != null) {
																prod1
																.setSelectedAmount(0);
																prod1
																.setSelDiscount(-1);
																prod1
																.setSelectedAction(null);
																if (parent
																.getOrder().getOrderForCustomer(parent.custID)
																.hasProduct(prod1))
																	parent
																			.getOrder()
																			.removeLine(
																					parent.custID,
																					prod1.getID());
																if (!parent.sharedPrefs.getBoolean(
																	"listSearch",
																	false)
																	&& getSelectedIndex() > list.getCount())
																	parent
																			.locateProdName(
																					prod1.getName(),
																					getBS());
																updateList();
															}
															dialog.dismiss();
														}
													});
								AlertDialog alertDialog = builder.create();
								try {alertDialog.show();
								} catch (Exception e) {}
								parent.alertButtonsToShape(alertDialog, 22, 0);
								if ("true".equals(parent.getProperties()
									.getProperty("prodlist.noaddbutton"))) {
									alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
									alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
									.setTextColor(Color.GRAY);
								}
								parent.hidePadThread();
							} else
							{//order pane
								String galleryMode = parent.sharedPrefs
									.getString("gallerym", null);
								if (showStatus == 1 && (galleryMode == null || 
										!Utils.isNumeric(galleryMode.substring(0, 1)))) {
									String name = list2.getItem(arg2).getItemName()
									.replaceAll(" Â", " ")
									.replaceAll("¹", " ");
									name = Utils.remText(name, "|a");
									if (parent.isTablet)
										pad.setTitle(Html.fromHtml("<big><big>"
												+ eestext + " " + name
												+ "</big></big>"));
									else
										pad.setTitle(eestext + " " + name);
								} else {
									String name = Utils.filter(prod1.getName()
										.replaceAll(" Â", " ")
										.replaceAll("Â", " ")
										.replaceAll(" Â", " ")
										.replaceAll("¹", " "));
									name = Utils.remText(name, "|a");
									if (parent.isTablet)
										pad.setTitle(Html.fromHtml("<big><big>"
												+ eestext + " " + name
												+ "</big></big>"));
									else
										pad.setTitle(eestext + " " + name);
								}
								// The group-change button turns orange when the product's group is
								// a known group, otherwise grey.
								String group = lastSelectedItem.getGroup();
								if (group != null
										&& getSM().getProdGroups().get(group) != null)
									chGrBtn.getBackground().setColorFilter(
										new LightingColorFilter(Color
											.parseColor("#FF9900"), 0));
								else
									chGrBtn.getBackground().setColorFilter(
										new LightingColorFilter(Color.GRAY, 0));
								// Rows whose text contains "NOTALLOWED" do not open the pad; image
								// rows are checked child by child from the second child.
								boolean show = true;
								try {
									if (((TextView) view).getText().toString()
										.indexOf("NOTALLOWED") != -1)
										show = false;
								} catch (Exception e) {
									try {
										int childCount = ((LinearLayout) view)
										.getChildCount();
										for (int i = 1; i < childCount; i++) {
											if (((TextView) ((LinearLayout) view)
												.getChildAt(i)).getText().toString()
												.indexOf("NOTALLOWED") != -1)
												show = false;
										}
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
								if (show) {
									try {
										pad.show();
									} catch (Exception e) {
									}
								} else
									parent.setStatus(R.string.notallowed);

								if (lastSelectedItem != null
										&& lastSelectedItem.getNameSecond() != null
										&& lastSelectedItem.getNameSecond().contains("POS")) 
										parent.showError(lastSelectedItem.getNameSecond());

								if (autoentertime > 0) {
									tryEnterAmount();
								}
							}// end order pane
						
							if ("true".equals(parent.getProperties().getProperty(
								"prodlist.lineextra"))) {
							try {
								rll.removeView(lisatext);
							} catch (Exception e) {
							}
							String lineinfo = DataHelper.getLineInfoFromListFast(
								lastSelectedItem, parent.getSelectedCustomer(),
								parent);
							if (lastSelectedItem != null && lineinfo != null
								&& !lineinfo.equals("NEW")
								&& !lineinfo.equals("SOON")
								&& !lineinfo.equals("CENTRAL")) {
								if (lineinfo.contains("SOON"))
									lineinfo = Utils.remText(lineinfo, "SOON");
								if (lineinfo.length() > 150)
									lineinfo = lineinfo.substring(0, 150) + " ...";
								lisatext.setText(lineinfo.replace('|', '\n')
									.replace('|', '\n').replace('|', '\n')
									.replace('|', '\n'));
								rll.addView(lisatext);
							}
						}// endif lineextra
					}
				}
			}
		}

		if (source == listLV && nolonghold) {
			// Multi-select list: tapping the same row again adds the optimum amount (or 1) to the
			// ordered amount and removes the line for re-adding, so optimum 6 on 12 gives 18.
			if (listLV.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
				if (multiIsUsed == null)
					multiIsUsed = new ArrayList();		
				Boolean sama = false;
				if (arg2 == lastSelectedindex) 
					sama = true;
				lastSelectedindex = arg2;
				if (showStatus == 0) {
					list.setSelectable(arg2);
				} else
				if (showStatus == 1) {
					list2.setSelectable(arg2);
				}
				if (lastSelectedindex != -1
					&& data.size() >= lastSelectedindex) {
					Product prod1 = (Product) data.elementAt(lastSelectedindex);
					if (sama) {
						double amount = 0;
						if (parent.getOrder()!= null 
								&& parent.getOrder().getOrderLine(parent.custID, prod1.getID())!= null) {
							amount = parent.getOrder().getOrderLine(parent.custID,
									prod1.getID()).getAmount();
						}
						
						if (prod1.getOptAmountInUnits() != 1
								&& prod1.getOptAmountInUnits() > 0) {
							prod1.setSelectedAmount(prod1.getOptAmountInUnits() + amount);
						} else {
							prod1.setSelectedAmount(1 + amount);
						}
						parent.getOrder().removeLine(parent.custID, prod1.getID());
						updateList();
					}
					
				}
			} else
			if (priceListMode) {
				int sel = getSelectedIndex(); 
				listLV.setItemChecked(sel, true);
				if (showStatus == 1) {
					list2.setSelectable(arg2);
				} else {
					list.setSelectable(arg2);
				}
				priceList.itemChanged();
			} else
			if (minusMode) {
				int sel = getSelectedIndex();
				if (sel != -1) {
					resetToast();//remove toast
					final Product prod1 = (Product)data.elementAt(sel);
					final Customer cu = parent.getSelectedCustomer();
					if (Utils.getSettingStatus("reprice.onlysold", parent)) {
						if (cu.getCustProd(prod1.getID()) == null) {
							parent.setStatus(R.string.activitynotallowed);
							return;
						}
					}
					final ProdReturnDialog pacd = new ProdReturnDialog(
						parent, prod1, returnMode);
				
					Order or = parent.getOrder().getOrderForCustomer(""
							+ cu.getID());
					if (or.hasProduct(prod1)) {
						pacd.delBtn.setEnabled(true);
					} else
					pacd.delBtn.setEnabled(false);
					if (or != null && or.getOrderLines().size() > 0) {	
						OrderLine ol=or.getOrderLine(prod1.getID());
						if (ol != null) {
							pacd.getAmountField().setText("" + -ol.getAmount());
							pacd.discField.setText(""+ol.getDiscount()); 
							pacd.calcPrice();
						}
						
						
						if (((OrderLine)or.getOrderLines().elementAt(0)).getDiscount()>0.5) {pacd.repriceonly=true;
						pacd.returnonly=false;
						}
						else
						{pacd.repriceonly=false;
						pacd.returnonly=true;
						}
					}
					if (returnMode){
						if ("true".equals(parent.mjProps.getProperty("askreturndoc")) ) {
							pacd.repriceonly=false;
							pacd.returnonly=true;
						}
					}
					pacd.loadReasons();
					if (pacd.followProcess)
					pacd.disableAll(true);
					pacd.delBtn
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									parent.getOrder().removeLine(
											parent.custID,
											prod1.getID());
									if (parent.props.get("repriceinglimit")!=null)
									{
										pacd.saveUsedCredit(false);
										pacd.calcPrice();
									}
									updateList();
									parent.manageProdList();
									cu.setOrderChanged(true);
								}
							});
				
					kogusBtn = pacd.getOkBtn();
					kogusBtn
							.setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									Double amount = null;
									try {
										amount = Double
										.parseDouble(pacd.getAmountField()
												.getText()
												.toString());
									} catch (Exception e) {
									}
									try {
										double disc=pacd.getDiscount();
										// Validation runs in this order. Return mode forces the
										// discount to 0. Reprice mode needs a nonzero discount.
										// The discount may not exceed pacd.maxDiscount. When return
										// documents are offered, position 0 of the spinner does
										// not count as a choice. Last, an amount is required
										// unless it is an inventory return.
										if (returnMode)
											disc=0;
										if (repriceMode && disc==0)
											parent.setStatus(parent
											.getString(R.string.enter)
											+ " "
											+ parent.getString(R.string.discount)
											+ " !");
										else if (disc > pacd.maxDiscount)
											parent.setStatus(parent
												.getString(R.string.enter)
												+ " "
												+ parent.getString(R.string.discount)
												+ " <= "+pacd.maxDiscount+"%");
										else if (pacd.retDocChoice!=null && pacd.retDocChoice.getCount() > 0 &&
												pacd.retDocChoiceSP.getSelectedItemPosition() == 0)
											parent.setStatus(parent
												.getString(R.string.choose)
												+ " "
												+ parent.getString(R.string.originaldoc)
												+ " !");
										else if (pacd.invetoryReturn
												|| !(amount == null || amount == 0)) {
											
											
											if (Utils.getSettingStatus("reprice.onlysold", parent)) {
												CustProd cp = cu.getCustProd(prod1.getID());
												if (cp!= null) {
													// Returns cannot exceed the amount the customer was
													// given: a maximum of 12 rejects 15.
													double maxAmount = cp.getStockMovedPluss(); //maksimum amount
													if (amount > maxAmount) {
														parent.setStatus("Max "+parent.getString(R.string.amount) + " " + (int)maxAmount + " !");
														return;
													} 
												}
											}			
											if (returnMode && Utils.Round((float)disc,2)!=0) {
												parent.setStatus(parent
														.getString(R.string.delete)
														+ " "
														+ parent.getString(R.string.discount) 
														+ " !");
											} else {
												if (pacd.priceFieldManu.getText().toString().length() > 0) {
													try {
														prod1.setSelectedPrice(Double.parseDouble(pacd.priceFieldManu.getText().toString()));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												if (Utils.getSettingStatus("prodreturn.choice", parent) || Utils.getSettingStatus("prodreturn.choice.inPRD", parent))
													prod1.setReturnReaason(pacd.getText2());
												if ("true".equals(parent.mjProps.getProperty("tagastusMode.inventory"))) {
													if (amount == null)
														amount = -1D;
													prod1.setSelProdinfo(pacd.getTextInvReturn());
												} else
													if (amount == null)
														return;
											if (pacd.textfield.getText().toString().length() > 0)
												pacd.finish3();
												
											if (parent.props.get("repriceinglimit")!=null)
												pacd.saveUsedCredit(true);
											
											if (pacd.innerCB.isChecked())
												prod1.setPl(9);

											
											parent.addOrderLine(prod1, cu,
														-amount, disc, null, 0, prod1.innerCaseContent, 0, 100, -2,disc,-1);
											
											// The reference uses the payer up to its first "-":
											// payer "123-4" with document number N gives "N123",
											// added in front of the customer's reference info
											// once.
											String pay = cu.getPayer();
											if (pay != null && pay.indexOf("-")!= -1)
												pay = pay.substring(0,pay.indexOf("-"));
											if (!Utils.getSettingStatus("reprice.nocustreference", getSM())) {
												if (getSM().getEmail().indexOf("amber") == -1 && getSM().getEmail().indexOf("interb") == -1) {
													parent.getOrder().reference = parent.repriceDocnum + pay;
													if (cu.getReferenceInfo()!=null) {
														if (!cu.getReferenceInfo().contains(parent.repriceDocnum + pay))
															cu.setReferenceInfo(parent.repriceDocnum + pay +" "+cu.getReferenceInfo());
													} else
														cu.setReferenceInfo(parent.repriceDocnum + pay);
												}
											} else
												cu.setReferenceInfo(null);
											
											prod1.setPl(0);
											updateList();
											parent.manageProdList();
											cu.setOrderChanged(true);
											pacd.dismiss();

											if (parent.prodField.getText().length() > 0) {
												String searchText = parent.prodField.getText().toString();
												if (showStatus == 1) {
													list2.getFilter().filter(searchText);
												} else
													list.getFilter().filter(searchText);
											}
											}
										} else {
											parent.setStatus(parent
											.getString(R.string.enter)
											+ " "
											+ parent.getString(R.string.amount)
											+ " !");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
					try {
					if (!pacd.showDialog() && !returnMode) {
						parent.setStatus(R.string.notallowed);
					} else
						pacd.show();
					} catch (Exception e) {}
				}
			}
				
			else if (parent.isDefectiveReturn())
				parent.showDefectiveReturn(prod1);
			else if (parent.sharedPrefs.getBoolean("amountbox.shopversion",
					false)) {
				int sel = getSelectedIndex(); 
				Product  prod1 = (Product) data.elementAt(sel);
				boolean hasProd = false;
				if (parent.getOrder().getOrderForCustomer(parent.custID).hasProduct(prod1)) {
					if (parent.getOrder().getOrderForCustomer(parent.custID)
							.getOrderLine(prod1.getID()).getAmount() < 0)
						hasProd = true;
					parent.getOrder().removeLine(parent.custID, prod1.getID());
				}
				delSVinfo(prod1, hasProd);
				parent.addOrderLineDialog(prod1, false);
				parent.barcodeMode = false;
			}

			else {
				try {
					pad.setTitle("");
					if (!isFirstClick()) {
						setFirstClick(true);
						WindowManager.LayoutParams WMLP = pad
								.getWindow().getAttributes();
						WMLP.gravity = Gravity.TOP;
						WMLP.y = 50;
						if (parent.sharedPrefs.getBoolean(
								"padposition", false)) {
							WMLP.y = -50;
							WMLP.gravity = Gravity.BOTTOM;
						}
						pad.getWindow().setAttributes(WMLP);
					}
					lastSelectedindex = arg2;
					if (showStatus == 0) {
						list.setSelectable(arg2);
					} else {
						if (showStatus == 1) {
							list2.setSelectable(arg2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean label = false;
				boolean timeLimit = false;
				Product prod2 = null;
				if (getSelectedIndex() != -1
						&& data.size() >= getSelectedIndex()) {
					prod2 = (Product) data.elementAt(getSelectedIndex());
				}
				if (prod2 != null && prod2.isLabel())
					label = true;
				// Time-limited products past their time show the limit as hours and minutes:
				// 52,200,000 ms gives "14:30".
				if (prod2 != null && prod2.timeToSell > 0) { //only limited
					if (Utils.timeToSellOver(prod2.timeToSell, parent.getSelectedCustomer().getShipDate()))
						timeLimit = true;
				}
				if (label)
					parent.setStatus(R.string.prodlabel);
				else if (timeLimit) {
					long hours = TimeUnit.MILLISECONDS.toHours(prod2.timeToSell);
					long minutes = TimeUnit.MILLISECONDS.toMinutes(prod2.timeToSell);
					minutes = minutes % 60;
					parent.setStatus(parent.getStringR(R.string.orderuntil)+ " " + hours + ":" + minutes);
				} else {
					listMoved(false);
					boolean callnodouble=true;
					if ("true".equals(parent.mjProps.getProperty("call.doublelines"))) {
						callnodouble=false;
					}
					// Already ordered: call-center mode (unless "call.doublelines") or
					// "show.pad.straight" removes the line and reopens the pad or the add dialog
					// with the old amount; otherwise the add-or-delete dialog opens, with adding
					// disabled by "nodoublelines".
					if (lastSelectedItem != null
							&& parent.getOrder().getOrderForCustomer(parent.getCustID()).hasProduct(lastSelectedItem)) {
						if (parent.isCallCenterMode() && callnodouble|| "true".equals(parent.getProperties().getProperty("show.pad.straight")))  { //open pad with old amount
							double amount = parent.getOrder().getOrderLine(parent.custID, lastSelectedItem.getID()).getAmount();
							if ("true".equals(parent.getProperties().getProperty("show.pad.straight"))) {
								parent.getOrder().removeLine(parent.custID, lastSelectedItem.getID());
								pad.show();
								parent.setStatus("NB! "+parent.getString(R.string.amount) + " : " + (int)amount + " -> 0");
							} else {
								parent.getOrder().removeLine(parent.custID, lastSelectedItem.getID());
								parent.addOrderLineDialog(lastSelectedItem,  false);
								if (parent.addAmOrd != null) {
									parent.addAmOrd.amountField.setText(""+amount);
									parent.addAmOrd.amountField.selectAll();
								}
							}
									
							
						} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
							parent);
						String name = Utils.filter(lastSelectedItem.getName()
							.replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
						builder.setTitle(name);
						builder.setView(parent.getAlertView(parent.getStringR(R.string.repreated)
								+ " " + parent.getStringR(R.string.no3)+"\n"
								+ Utils.cleanLitLatEst(name), Gravity.CENTER_HORIZONTAL))
								.setCancelable(true)
								.setPositiveButton(
										parent.getStringR(R.string.add),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												if (showStatus == 0) {
													String name = Utils
															.remText(Utils
																	.filter(lastSelectedItem
																			.getName()
																			.replaceAll(
																					" Â",
																					" ")
																			.replaceAll(
																					"¹",
																					" ")),
																	"|a");
													if (parent.isTablet)
														pad.setTitle(Html
																.fromHtml("<big><big>"
																		+ eestext
																		+ " "
																		+ name
																		+ "</big></big>"));
													else
														pad
																.setTitle(eestext
																		+ " "
																		+ name);
												}
												try {
													pad.show();
												} catch (Exception e) {
												}
												dialog.dismiss();
											}
										})
										.setNegativeButton(
												parent.getStringR(R.string.delete),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														if (showStatus == 0) {
															String name = Utils
																	.remText(Utils
																			.filter(lastSelectedItem
																					.getName()
																					.replaceAll(
																							" Â",
																							" ")
																					.replaceAll(
																							"¹",
																							" ")),
																	"|a");
															try {
															if (parent.isTablet)
																pad
																.setTitle(Html
																		.fromHtml("<big><big>"
																				+ eestext
																				+ " "
																				+ name
																				+ "</big></big>"));
															else
																pad
																.setTitle(eestext
																		+ " "
																		+ name);
															} catch (Exception e) {}
														}
														prod1 = null;
														try {
															prod1 = (Product) data
																	.elementAt(getSelectedIndex());
														} catch (Exception e) {
														}
														if (prod1 != null) {
															prod1
																	.setSelectedAmount(0);
															prod1
															.setSelectedAmount(0);
															prod1
																.setSelDiscount(-1);
															prod1
																.setSelectedAction(null);
															boolean hasProd = false;
															if (parent
																	.getOrder()
																	.getOrderForCustomer(
																			parent.custID)
																	.hasProduct(
																			prod1)) {
																if (parent
																		.getOrder()
																		.getOrderForCustomer(
																				parent.custID)
																		.getOrderLine(
																				prod1
																						.getID())
																		.getAmount() < 0)
																	hasProd = true;
																parent
																		.getOrder()
																		.removeLine(
																				parent.custID,
																				prod1.getID());
															}
															delSVinfo(prod1,
																	hasProd);
															if (!parent.sharedPrefs
																	.getBoolean(
																			"listSearch",
																			false)
																	&& getSelectedIndex() > list
																			.getCount())
																parent
																		.locateProdName(
																				prod1
																						.getName(),
																				getBS());
															if (prod1.getEAN() != null && prod1.getEAN().trim().length() > 0) {
																String name = Utils
																.remText(Utils
																		.filter(prod1
																				.getName()
																				.replaceAll(
																						" Â",
																						" ")
																				.replaceAll(
																						"¹",
																						" ")),
																"|a");
																if (parent.isTablet)
																	pad
																	.setTitle(Html
																			.fromHtml("<big><big>"
																					+ prod1.getEAN()+" "+name
																					+ "</big></big>"));
																else
																	pad
																	.setTitle(prod1.getEAN()+" "
																			+ name);
															} 
															updateList();
														}
														dialog.dismiss();
													}
												});
						AlertDialog alertDialog = builder.create();
						try {
							alertDialog.show();
						} catch (Exception e) {}
						parent.alertButtonsToShape(alertDialog, 22, 0);
						if ("true".equals(parent.mjProps.getProperty("nodoublelines"))) {
							alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						} else {
							alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
						}
								parent.hidePadThread();
						}
					} else {
						if (showStatus == 1) {
							String name = list2.getItem(arg2).getItemName()
									.replaceAll(" Â", " ").replaceAll("¹", " ");
							name = Utils.remText(name, "|a");
							if (parent.isTablet)
								pad.setTitle(Html.fromHtml("<big><big>"
										+ eestext + " " + name
										+ "</big></big>"));
							else
								pad.setTitle(eestext + " " + name);
						} else {
							String name = Utils.filter(((TextView) view)
									.getText().toString().replaceAll(" Â", " ")
									.replaceAll("¹", " "));
							name = Utils.remText(name, "|a");
							try {
							if (parent.isTablet)
								pad.setTitle(Html.fromHtml("<big><big>"
										+ eestext + " " + name
										+ "</big></big>"));
							else
								pad.setTitle(eestext + " " + name);
							} catch (Exception e) {}
						}
						String group = lastSelectedItem.getGroup();
						if (group != null
								&& getSM().getProdGroups().get(group) != null) {
							chGrBtn.getBackground().setColorFilter(
									new LightingColorFilter(Color
											.parseColor("#FF9900"), 0));
						} else {
							chGrBtn.getBackground().setColorFilter(
									new LightingColorFilter(Color.GRAY, 0));
						}
						boolean show = true;
						try {
							if (((TextView) view).getText().toString()
									.indexOf("NOTALLOWED") != -1)
								show = false;
						} catch (Exception e) {
						}
						if (show) {
							try {
							pad.show();
							} catch (Exception e) {
							}
						}
						else
							parent.setStatus(R.string.notallowed);

					if (lastSelectedItem != null
							&& lastSelectedItem.getNameSecond() != null
							&& lastSelectedItem.getNameSecond().contains("POS"))
						parent.showError(lastSelectedItem.getNameSecond());

					if (autoentertime > 0) {
						tryEnterAmount();
					}
					}
				if ("true".equals(parent.getProperties().getProperty("prodlist.lineextra"))) {
				try {
				rll.removeView(lisatext);
				} catch (Exception e) {}
				String lineinfo=DataHelper.getLineInfoFromListFast(lastSelectedItem,
				parent.getSelectedCustomer(), parent);
				if (lastSelectedItem != null && lineinfo!=null && !lineinfo.equals("NEW") && !lineinfo.equals("SOON") && !lineinfo.equals("CENTRAL")) {
				if (lineinfo.contains("SOON")) lineinfo=Utils.remText(lineinfo, "SOON");
				if (lineinfo.length() > 150)lineinfo=lineinfo.substring(0,150)+ " ...";
				lisatext.setText(lineinfo.replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n'));
				rll.addView(lisatext);
				} 
				}
				}
			}
		} //list
		// Re-arms the list branch after a long-press-suppressed tap.
		nolonghold = true;
	}
	
	
	public void setFirstClick(boolean firstClick) {
		this.firstClick = firstClick;
	}
	public boolean isFirstClick() {
		return firstClick;
	}
	/**
	 * After confirmation, clears the memo of every product and the customer's stored memos; memos
	 * with a server ID queue a deleted marker in the REST queue, and the memo map is saved.
	 */
	public void deleteAllMemos() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(parent);
		builder1.setTitle(R.string.deleteallmemos);
		builder1.setCancelable(false);
		builder1.setNegativeButton(parent.getStringR(R.string.back), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder1.setPositiveButton(parent.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Customer cust=parent.getSelectedCustomer();
					Iterator itera=parent.getTooted().keySet().iterator();
					while (itera.hasNext()) {
						String prodid=(String)itera.next();
						parent.getTooted().get(prodid).memo = null;
						if (parent.memoStuff != null&&cust!=null) {
							if (parent.memoStuff.get(prodid+"|"+cust.getID()) != null) {
								parent.memoStuff.remove(prodid+"|"+cust.getID());
								String memoId = (String) parent.memoStuff.get(prodid+"|"+cust.getID()+"|id");
								if (memoId != null) {
									// queue a REST update that marks the memo deleted on the server
									MyJSON myson = new MyJSON();
									myson.setUrl("https://api.salesvendor.example/rest/supervisors/" + memoId);
									if(parent.restInfo==null) parent.restInfo=new Vector();
									try {
										JSONObject value = new JSONObject();
										value.put("resstr2", "DELETED");
										myson.setJson(value.toString());
										myson.postauth = true;
										myson.patchauth = true;
										parent.restInfo.add(myson);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									try {
										Utils.saveObject(parent.restInfo, parent.tempdir + "restinfo.obj");
									} catch (IOException ex) {
										ex.printStackTrace();
									}
									parent.memoStuff.remove(prodid+"|"+cust.getID() + "|id");
								}
								try {
									Utils.saveObject(parent.memoStuff, parent.getDirIn() + "prodmemo.obj");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				parent.manageProdList();
				parent.setStatus(R.string.memodeleted);
			}
		});
		AlertDialog alertDialog = builder1.create();
		try {
			alertDialog.show();
			Window window = alertDialog.getWindow();
			if (window != null) {
				DisplayMetrics metrics = parent.getResources().getDisplayMetrics();
				int width=(int)(metrics.widthPixels*0.85);
				window.setLayout(width, LayoutParams.WRAP_CONTENT);
				
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		parent.alertButtonsToShape(alertDialog, 22, 0);
	}
	/**
	 * Long-press actions: memo leaves fast mode or deletes all memos; the picture opens
	 * fullscreen; stairs steps down; case toggles case mode; listing shows the fixed products;
	 * discount toggles the action filter; INS and OOS toggle and persist fast mode. Always
	 * consumes the press.
	 */
	@Override
	public boolean onLongClick(View arg0) {
		if (arg0 == memoBtn) {
			if (memofastmode) {
				memofastmode = false;
				parent.setStatus("Memo mode normal");
			} else {
				deleteAllMemos();
			}
		}
		if (arg0 == zoom) {
			getSelectedIndex();
			try {
				prod2 = (Product) data.elementAt(getSelectedIndex());
				if(prod2!=null) {
					showImage(prod2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stairs down: by the optimum while the amount reaches it, else by 1 above 1: optimum 6
		// takes 14 to 8, 4 to 3, and leaves 1.
		if (arg0 == stairsBtn) {
			mStopThread = true;
			if (prod1 != null) {
				if (prod1.getOptAmountInUnits() != 1 && prod1.getOptAmountInUnits() > 0) {
					if (prod1.getSelectedAmount() >= prod1.getOptAmountInUnits()) {
						prod1.setSelectedAmount(prod1.getSelectedAmount() - prod1.getOptAmountInUnits());
					} else if (prod1.getSelectedAmount() > 1) {
						prod1.setSelectedAmount(prod1.getSelectedAmount() - 1);
					}
				} else {
					if (prod1.getSelectedAmount() > 1) {
						prod1.setSelectedAmount(prod1.getSelectedAmount() - 1);
					}
				}
				prod1.setSelectTime(Calendar.getInstance().getTime().getTime());
				String un = prod1.getUnit();
				if (isRed()) {
					un = "";
				}
				if (un == null) {
					un = "";
				}
				showToastx(parent.getNF().format(prod1.getSelectedAmount()), un.toLowerCase(), prod1.isHasPicture());
			}
		}
		try {
			if (arg0 == caseBtn) { // Case btn
				if (isRed()) {
					panelPad.setBackgroundColor(Color.GRAY);
					setRed(false);
				} else {
					panelPad.setBackgroundColor(Color.parseColor("#C00000"));
					setRed(true);
				}
			}

			if (arg0 == listiBtn) { // List button
				String stat="";
				Customer cust=parent.getSelectedCustomer();
				if(cust.fixx!=null&&cust.fixx.size()>0) {
					for(int i=0;i<cust.fixx.size();i++) {
						CustProd cp=(CustProd)cust.fixx.get(i);
						String prodid=cp.getProdID();
						stat+=(i+1)+". "+parent.getTooted().get(prodid).getName()+"\n";
					}
				}
				parent.setStatus(stat);
			}
			// Chooses the last filter entry from position 3 whose text contains the action word,
			// refilters and turns the button green; a second long press resets to position 0.
			if (arg0 == aleBtn) { // Discount button
				if (!isRedx()) {
					aleBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#00BF2D"), 0));
					for (int i = 3; i < parent.prodFilter.selFilter().getCount(); i++) {
						String asi = parent.prodFilter.selFilter().getItemAtPosition(i).toString();
						if (asi.indexOf(parent.getStringR(R.string.action)) != -1) {
							parent.prodFilter.selFilter().setSelection(i);
						}
					}
					parent.prodFilter.setSpinnerChanged(true);
					parent.manageProdFilter(parent.getSelectedCustomer());
					parent.manageProdList();
					setRedx(true);
					parent.setStatus(parent.getStringR(R.string.action)+" "+parent.getStringR(R.string.products));
				} else {
					aleBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFC000"), 0));
					parent.prodFilter.selFilter().setSelection(0);
					parent.prodFilter.setSpinnerChanged(true);
					parent.manageProdFilter(parent.getSelectedCustomer());
					parent.manageProdList();
					setRedx(false);
				}
			}

			if (arg0 == insBtn) { // INS btn
				if (isInsfast()) {
					insBtn.setImageBitmap(Utils.decodeImage(getResources(), (R.drawable.btn_checked), requiredsize));
					setInsfast(false);
				} else {
					insBtn.setImageBitmap(Utils.decodeImage(getResources(), (R.drawable.btn_checked_fast), requiredsize));
					setInsfast(true);
				}
			}

			if (arg0 == oosBtn) { // OOS btn
				if (isOosfast()) {
					oosBtn.setImageBitmap(Utils.decodeImage(getResources(), (R.drawable.btn_checked_red), requiredsize));
					setOosfast(false);
				} else {
					oosBtn.setImageBitmap(Utils.decodeImage(getResources(), (R.drawable.btn_checked_red_fast), requiredsize));
					setOosfast(true);
				}
			}
		} catch (Exception ex) {
		}
		return true;
	}
	public double getViimHind() {
		return viimHind;
	}
	public void setViimHind(double viimHind) {
		this.viimHind = viimHind;
	}
	public double getViimKog() {
		return viimKog;
	}
	public void setViimKog(double viimKog) {
		this.viimKog = viimKog;
	}
	public void setViimAle(double viimAle) {
		this.viimAle = viimAle;
	}
	public double getViimAle() {
		return viimAle;
	}

	/**
	 * Ends a pad entry and runs the order rules on lastSelectedItem. A debtor with noOrder, or a
	 * product sold only negatively, stops with a dialog. Licence, optimum, minimum, pallet,
	 * amount, dealer, stock and bonus checks may open dialogs that commit or clear the amount
	 * themselves. With none of them raised, the lines are committed here; the list is refreshed
	 * and the auto-enter poller stopped.
	 */
	public void makeEnd(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(tempToast!=null) {
					tempToast.cancel();
				}
				
			}
		}, 10);
		
		
		
		if(parent.getSelectedCustomer().noOrder && parent.getSelectedCustomer().getDebt()>0.0d){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(parent);
			builder1.setTitle(R.string.noimport);
		    builder1.setCancelable(false)
		           .setNegativeButton(parent.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (prod1!=null) {
								prod1.setSelectedAmount(0);
								prod1.setSelDiscount(-1);
								prod1.setSelectedAction(null);
								updateList();
								selectAndScroll(lastSelectedindex);
							}	       	
						}
					});
		    AlertDialog alertDialog=null;
		    alertDialog = builder1.create();
		    try	{alertDialog.show();	} catch (Exception e){};
		    parent.alertButtonsToShape(alertDialog, 22,0);
            return;
		} else
		if (prod1!=null) {
			// Saves amount, discount and price so the optimum dialog can restore or round them.
			setViimKog(prod1.getSelectedAmount());
			setViimAle(prod1.getSelDiscount());
			setViimHind(prod1.getSelectedPrice());
		} else {
			setViimKog(0);
			setViimAle(0);
			setViimHind(0);
		}
		final Customer customer = this.parent.getSelectedCustomer();
		if ("true".equals(parent.getProperties().getProperty(
				"uselastprice"))) {
			
			
			final CustProd cp = Utils.getCustProd(this.lastSelectedItem, customer);
			if (cp != null && cp.getLastPrice() > 0) {
				lastSelectedItem.setSelectedPrice(cp.getLastPrice());
				final double d1 = 1 - cp.getLastPrice()
						/ lastSelectedItem.getPrice();
				final double disc = d1 * 100;
				lastSelectedItem.setSelDiscount(disc);

			}
			else
				this.parent.setStatus("Standard price !!! ");
		}
		
		// Minimum amount from the customer's list, overridden by the customer group's list when
		// both have the product.
		double minAm=0;
		if(parent.hasProMinAmountLists){
			if(parent.proMinAmountLists!=null){
				if(parent.proMinAmountLists.get(customer.getID())!=null){
					HashMap minAmounts = (HashMap) parent.proMinAmountLists.get(customer.getID());
					if(minAmounts.get(lastSelectedItem.getID())!=null){
						try {
							minAm = Double.parseDouble(""+minAmounts.get(lastSelectedItem.getID()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 					
				}
				
				if(parent.proMinAmountLists.get(customer.getGroup())!=null){
					HashMap minAmounts = (HashMap) parent.proMinAmountLists.get(customer.getGroup());
					if(minAmounts.get(lastSelectedItem.getID())!=null){
						try {
							minAm = Double.parseDouble(""+minAmounts.get(lastSelectedItem.getID()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 				
				}


				
			}
		}
		
		
		
		
		boolean added=false;
		boolean problems=false;
		
		loendur=loendur+1;
		asi = 	Calendar.getInstance().getTimeInMillis();
		
		// Products in minusSales accept only negative amounts; a positive one is cleared after the
		// dialog.
		if( parent.minusSales!=null &&  parent.minusSales.contains	(lastSelectedItem.getID()) && lastSelectedItem.getSelectedAmount()>0){
			String name			 = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
			AlertDialog.Builder builder1 		 = new AlertDialog.Builder(parent);
			builder1.setTitle(name);
		    builder1.setView(parent.getAlertView(parent.getStringR(R.string.onlynegative), Gravity.CENTER_HORIZONTAL)).setCancelable(false)
		           .setNegativeButton(parent.getStringR(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (prod1!=null) {
								prod1.setSelectedAmount(0);
								prod1.setSelDiscount(-1);
								prod1.setSelectedAction(null);
								updateList();
								selectAndScroll(lastSelectedindex);
							}	       	
						}
					});
		    AlertDialog alertDialog=null;
		    alertDialog = builder1.create();
		    try	{alertDialog.show();	} catch (Exception e){};
		    parent.alertButtonsToShape(alertDialog, 22,0);
		    return;
		} else
			
		if ( parent.minusSales!=null && lastSelectedItem.getSelectedAmount()>0 && lastSelectedItem.getGroup().equals("TARA")) {
			added=true;
			final AlertDialog.Builder builder1;
			builder1 = new AlertDialog.Builder(parent);
			String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
			builder1.setTitle(name);
		    builder1.setView(parent.getAlertView(parent.getStringR(R.string.wenteramount), Gravity.CENTER_HORIZONTAL)).setCancelable(false)
		           .setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							parent.addProdListOrders();
							dialog.dismiss();
						}
					})
					.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (prod1!=null) {
								prod1.setSelectedAmount(0);
								prod1.setSelDiscount(-1);
								prod1.setSelectedAction(null);
								parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
								updateList();
							}	       	
						}
					});
		    AlertDialog alertDialog=null;
		    alertDialog = builder1.create();
		    try	{alertDialog.show();	} catch (Exception e){};
		    parent.alertButtonsToShape(alertDialog, 22,0);
		} 
			
			
			// Licence checks, each clearing the amount on failure: the group prefix before "|"
			// must equal the customer's licence text, type2 must be one of the customer's licence
			// tokens, and the customer's first licence token must be among the product's licences.
			if(parent.licenceProductsStatus && lastSelectedItem!=null && lastSelectedItem.getSelectedAmount()>0){
				Vector culic = null;
				if (customer.getLicence().trim().length() > 0) {
					culic = new Vector();
					StringTokenizer st = new StringTokenizer(customer.getLicence(), "|");
					while (st.hasMoreElements()) {
						culic.add(st.nextElement());
					}
				} 
				if (lastSelectedItem != null && lastSelectedItem.getGroup()!=null && lastSelectedItem.getGroup().indexOf("|") != -1 &&
						!lastSelectedItem.getGroup().substring(0, lastSelectedItem.getGroup().indexOf("|")).equals(customer.getLicence())){
					this.parent.setStatus(customer.getLicence() + " "
							+ parent.getStringR(R.string.warning6));
					lastSelectedItem.setSelectedAmount(0);
					lastSelectedItem.setSelDiscount(-1);
					lastSelectedItem.setConvToCases(false);
					this.updateList();
					this.selectAndScroll(lastSelectedindex);
					return;
				} else if (culic != null && lastSelectedItem.licence!=null){
					if (lastSelectedItem.getType2() !=null && lastSelectedItem.getType2().trim().length() > 0){
						boolean korras=false;
						for(int i = 0; i < culic.size(); i++) {
						    String lic = ""+culic.elementAt(i);
						    if(lic.equals(lastSelectedItem.getType2())){
						    	korras=true;
							}
						}
						if(!korras){
							this.parent.setStatus(parent.getStringR(R.string.allowed)+" "+customer.getLicence().replace('|', '&').replace('|', '&').replace('|', '&').replace('|', '&'));
							lastSelectedItem.setSelectedAmount(0);
							lastSelectedItem.setSelDiscount(-1);
							lastSelectedItem.setConvToCases(false);
							this.updateList();
							this.selectAndScroll(lastSelectedindex);
							return;
						}
					}
					HashSet prlic = new HashSet();
					StringTokenizer st = new StringTokenizer(lastSelectedItem.licence, "|");
					while (st.hasMoreElements()) {
						prlic.add(st.nextElement());
					}
					System.out.println("prlic "+prlic.toString());
					// only the customer's first licence is checked against the product's licences
					if (culic.size() > 0) {
					    String lic = ""+culic.elementAt(0);
					    if(!prlic.contains(lic)){
					    	this.parent.setStatus(customer.getLicence() + " "
					    			+ parent.getStringR(R.string.warning6));
							lastSelectedItem.setSelectedAmount(0);
							lastSelectedItem.setSelDiscount(-1);
							lastSelectedItem.setConvToCases(false);
							this.updateList();
							this.selectAndScroll(lastSelectedindex);
							return;
					    }
					}
				}  
			}
			
			Customer cust = parent.getSelectedCustomer();
			boolean ask=true;
			// Rounding customers are not asked in rounding mode, and no optimum or minimum
			// question comes for a ware matching "free.ware" or "free.ware2".
			if (!cust.isMakeAmountRounding() && parent.amountRoundingMode){
				ask=false;
			}

			if (cust.getWare()!=null){
				final String freeware = null!=parent.mjProps.getProperty("free.ware")?parent.mjProps.getProperty("free.ware"):parent.sharedPrefs.getString("free.ware", null);
				final String freeware2 = null!=parent.mjProps.getProperty("free.ware2")?parent.mjProps.getProperty("free.ware2"):parent.sharedPrefs.getString("free.ware2", null);
					
				if ((freeware != null && freeware.equals(cust.getWare())) ||
						(freeware2 != null && freeware2.equals(cust.getWare())) ){
					ask=false;
				}
				if ((null==freeware || !freeware.equals(cust.getCurrentDealer().getId())) &&
						(null!=freeware2 && freeware2.equals(cust.getCurrentDealer().getId()))) {
				}
				
			} if ( ask && this.lastSelectedItem != null && 
					!this.lastSelectedItem.isConvToCases() &&
					this.lastSelectedItem.getOptAmountInUnits()!=-1 
					&& cust.useOptAmount
					&& prod1!=null
					&& Math.abs (prod1.getSelectedAmount())>0
					&& (Math.abs (this.lastSelectedItem.getSelectedAmount()) !=this.lastSelectedItem.getInCases()
							|| Math.abs (this.lastSelectedItem.getSelectedAmount()) ==1
							)
					&& ( ( Math.abs(this.lastSelectedItem.getOptAmountInUnits()) > prod1.getSelectedAmount()  )
							||  notInt(Math.abs(prod1.getSelectedAmount() )/this.lastSelectedItem.getOptAmountInUnits())
						)
				){
				added = true;
				problems=true;
				final String message = parent.getStringR(R.string.optamount1)
						+ " " + this.lastSelectedItem.getOptAmountInUnits();
				final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setTitle(Utils.cleanLitLatEst(Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "))));
				builder.setView(parent.getAlertView(message, Gravity.CENTER_HORIZONTAL))
						.setCancelable(false)
						.setPositiveButton(
								parent.getStringR(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// "Yes" rounds the saved amount up to the optimum (with
										// "amount.roundup" or a rounding customer) and reports the
										// result through message 265, then commits and checks the
										// credit limit.
										if("true".equals(parent.getProperties().getProperty("amount.roundup")) || parent.getSelectedCustomer().isMakeAmountRounding()){
											parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
												
											lastSelectedItem.setSelectedAmount(
													Utils.makeroundUp(getViimKog(),
													lastSelectedItem.getOptAmountInUnits()));
											lastSelectedItem.setSelDiscount(getViimAle());
											lastSelectedItem.setSelectedPrice(getViimHind());
											Message m = new Message();
											m.what = 265;
											Bundle b1 = new Bundle();
											b1.putString("0", "!!!!! " + parent.getStringR(R.string.amount) + " = " + lastSelectedItem.getSelectedAmount() + " !!!!!");
											m.setData(b1);
											parent.myViewUpdateHandler.sendMessage(m);
										} 
										if (parent.barcodeMode) {
											try {
												if (parent.samsung)Utils.writeSentStr("performClick02", parent.dirIn);
												parent.productSearchButton.performClick();
												if (parent.samsung)Utils.writeSentStr("performClick02", parent.dirIn);
											} catch (Exception e) {
											}										
										}
										parent.addProdListOrders();
										updateList();
										// warn when the order pushes the customer over the credit limit
										if("true".equals(parent.mjProps.getProperty("credit.nosales"))){
										    double sum = Utils.calcOrderSum(parent.getOrder()
													.getOrderForCustomer((String) parent.getSelectedCustomer().getID()), false, "033", parent);
										    Customer cust = parent.getSelectedCustomer();
									        if (cust.getCredit()!=null && cust.getCredit().trim().length()>0){
									        	double limiit= Double.valueOf(cust.getCredit());
									        	// Warns when used credit plus this order exceeds the
									        	// limit: limit 1000, used 800, order 300 shows an
									        	// overdue of -100.
									        	if (limiit<cust.getUsedCredit()+sum){
									        		final Toast toast = Toast.makeText(parent,parent.getStringR(R.string.creditlimit)+" "+nf.format(limiit)+"\n"+parent.getStringR(R.string.warning5)+" "+nf.format(cust.getUsedCredit()+sum)+" "+parent.getStringR(R.string.overdue)+" "+nf.format(limiit-(cust.getUsedCredit()+sum)), Toast.LENGTH_LONG);
										        	Toaster.yellowText(toast);
											        try	{toast.show();	} catch (Exception e1){};}
									        }
										}
										dialog.dismiss();
									}
								})
						.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
								lastSelectedItem.setSelectedAmount(0);
								lastSelectedItem.setSelDiscount(getViimAle());
								lastSelectedItem.setSelectedPrice(getViimHind());
								lastSelectedItem.setConvToCases(false);
								try {
									if (!parent.sharedPrefs.getBoolean("listSearch", false))
										pad.show();
									else updateList();
								} catch (Exception e) {
								}
							}
						});
				AlertDialog alertDialog=null;
			    alertDialog = builder.create();
			    try	{alertDialog.show();	} catch (Exception e){};
			    parent.alertButtonsToShape(alertDialog, 22,0);
								
			}
			
			// Because of operator precedence, the customer or group minimum (minAm) applies even
			// when ask is false or case mode is on; the product minimum needs ask and no case
			// mode.
			if (ask && lastSelectedItem != null && lastSelectedItem.getMinAmountInUnits()!=-1
					&& lastSelectedItem.getSelectedAmount()>0
					&& (lastSelectedItem.getMinAmountInUnits()>lastSelectedItem.getSelectedAmount()
							) && !this.isRed() || minAm>0 && lastSelectedItem.getSelectedAmount() < minAm

				) {
				if(minAm>0) this.parent.setStatus(parent.getStringR(R.string.minamount1)+"|"+parent.getStringR(R.string.minamount2)+" "+minAm);
				else this.parent.setStatus(parent.getStringR(R.string.minamount1)+"|"+parent.getStringR(R.string.minamount2)+" "+lastSelectedItem.getMinAmountInUnits());
				lastSelectedItem.setSelectedAmount(0);
				
				parent.addProdListOrders();
			} 			
			
			if (palletwarning > 0 && lastSelectedItem != null
					&& lastSelectedItem.getSelectedAmount() >= palletwarning && lastSelectedItem.isDiffColor()) {
				added=true;
				problems=true;
				final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				final String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " "));
				builder.setTitle(name);
				builder.setMessage(parent.getStringR(R.string.amounttxt3_movex)
						+ " " + lastSelectedItem.getSelectedAmount() + " "
						+ parent.getStringR(R.string.marginal3))
						.setCancelable(false)
						.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								parent.addProdListOrders();
								dialog.dismiss();
							}
						})
						.setNegativeButton(parent.getStringR(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										lastSelectedItem.setSelectedAmount(0);
										lastSelectedItem.setSelDiscount(-1);
										lastSelectedItem.setConvToCases(false);
										parent.addProdListOrders();
										selectAndScroll(lastSelectedindex);
									}
								});
				AlertDialog alertDialog=null;
			    alertDialog = builder.create();
			    try	{alertDialog.show();	} catch (Exception e){};
			    parent.alertButtonsToShape(alertDialog, 22,0);
			}

			
			Integer amountWarning=null;
			if (parent.mjProps.getProperty("amount.warning")!=null){
				try	{amountWarning = Integer.parseInt(parent.mjProps.getProperty("amount.warning"));} catch (Exception e){}
			}
			if (amountWarning!=null && lastSelectedItem != null && lastSelectedItem.getSelectedAmount() >= amountWarning) {
				added=true;
				problems=true;
				final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				final String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " "));
				builder.setTitle(name);
				builder.setMessage(parent.getStringR(R.string.warning12)+": " + lastSelectedItem.getSelectedAmount())
						.setCancelable(false)
						.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								parent.addProdListOrders();
								dialog.dismiss();
							}
						})
						.setNegativeButton(parent.getStringR(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										lastSelectedItem.setSelectedAmount(0);
										lastSelectedItem.setSelDiscount(-1);
										lastSelectedItem.setConvToCases(false);
										parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
										updateList();
									}
								});
				AlertDialog alertDialog=null;
			    alertDialog = builder.create();
			    try	{alertDialog.show();	} catch (Exception e){};
			    parent.alertButtonsToShape(alertDialog, 22,0);
			}

			double incase = 1;
			if (lastSelectedItem!=null && lastSelectedItem.isConvToCases()&& lastSelectedItem.getInCases()>1){
				incase = lastSelectedItem.getInCases();
			}


			/* Reserved (bronn) quantities of the payer count as available stock */
			double bronn = 0;
			if (lastSelectedItem!=null && parent.stockBronn != null && parent.stockBronn.get(customer.getPayer())!=null){
				final HashMap<String,Double> brProds = parent.stockBronn.get(customer.getPayer());
				if (brProds!=null && brProds.get(lastSelectedItem.getID())!=null){
					bronn = brProds.get(lastSelectedItem.getID());
				}
			}

			// With a dealer, a product the dealer lacks asks for confirmation, and stock below the
			// amount sends message 277 unless stock checks are relaxed.
			final Dealer dealer = customer.getCurrentDealer();
			if (dealer!=null){
				final double stock = dealer.getStock(lastSelectedItem);
				if (!dealer.hasProd(lastSelectedItem) && this.lastSelectedItem.getSelectedAmount()!=0) {
					added=true;
					final String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));
	                final AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(parent);
					builder.setTitle(name);
		            builder.setView(parent.getAlertView(parent.getStringR(R.string.no1)
	                        		+ " "+dealer.getName()+" "+parent.getStringR(R.string.no2)+"|"+parent.getStringR(R.string.no3), Gravity.CENTER_HORIZONTAL))
		                    .setCancelable(false)
		                    .setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
		                        public void onClick(final DialogInterface dialog, final int id) {
		                        	parent.addProdListOrders();
				    				if(parent.barcodeMode){try {
				    					parent.productSearchButton.performClick();							
				    				}catch (Exception e) { }
				    				}
		                            dialog.dismiss();
		                        }
		                    }).setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id){
									if (prod1!=null) {
										prod1.setSelectedAmount(0);
										prod1.setSelDiscount(-1);
										prod1.setSelectedAction(null);
										parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
										updateList();
									}
								}
							});

					AlertDialog alertDialog=null;
		            alertDialog = builder.create();
		            try	{alertDialog.show();	} catch (Exception e){};
			           	parent.alertButtonsToShape(alertDialog, 22,0);

				}
				if (stock < this.lastSelectedItem.getSelectedAmount() && stock != -1) {
					if (!	parent.letthemgo && ! parent.isPilot()){
							
						final Message m = new Message();
						m.what = 277;
						final Bundle b1 = new Bundle();
						b1.putString("3", parent.getStringR(R.string.stock1)+" "+ stock);
						m.setData(b1);
						try {
							parent.myViewUpdateHandler.sendMessage(m);
						} catch (Exception e) {
						}
					}
				}
				
			} else {
				// Without a dealer, stock plus reservation is compared with the amount times the
				// case size: stock 5, reserved 2, one case of 12 asks whether to continue.
				if ( this.lastSelectedItem != null && this.lastSelectedItem.getStock()+bronn != -1
					&& this.lastSelectedItem.getSelectedAmount()+bronn != 0
					&& this.lastSelectedItem.getStock()+bronn < this.lastSelectedItem.getSelectedAmount()*incase
					&& customer.getSellmain()==null
					&& ! parent.letthemgo && askQTY){
				added=true;
				problems=true;
				final String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));

				String stockArriving="";
				if(this.lastSelectedItem.getArrivesToStock()>0){
					final Calendar cc = Calendar.getInstance();
					cc.setTimeInMillis(this.lastSelectedItem.getArrivesToStock());
					stockArriving=" ("+parent.getStringR(R.string.stockdate)+" "+Utils.getDateStringYYYYmMMmDD(cc)+")";
				}

				final	AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setTitle(name);
					
					builder.setView(parent.getAlertView(parent.getStringR(R.string.stock1)+" "+  (this.lastSelectedItem.getStock()+bronn)  + " "+
				                parent.getStringR(R.string.stock2)+stockArriving, Gravity.CENTER_HORIZONTAL))
			                .setCancelable(false)
			                .setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			       				parent.addProdListOrders();
			    				updateList();
			    				if(parent.barcodeMode) {try {
         						   if (parent.samsung)Utils.writeSentStr("performClick03", parent.dirIn);
			    					parent.productSearchButton.performClick();							
         						   if (parent.samsung)Utils.writeSentStr("performClick03", parent.dirIn);
			    				}catch (Exception e) { }
			    				}
			                        dialog.dismiss();
			                    }
			                }).setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                    	if (prod1!=null) {
			    						prod1.setSelectedAmount(0);
			    						prod1.setSelDiscount(-1);
			    						prod1.setSelectedAction(null);
			    						parent.getOrder().removeLine((String) customer.getID(),prod1.getID());
			    						
			    						updateList();
			    					}
			                    }
			                });

					AlertDialog alertDialog=null;
		            alertDialog = builder.create();
		            try	{alertDialog.show();	} catch (Exception e){};
		           	parent.alertButtonsToShape(alertDialog, 22,0);
				}
			}

				/* Offer the bonus amount of the first action line that has one */
				if (prod1!=null && prod1.getProdActions()!=null && prod1.getProdActions().size()>0){
					// Offers the bonus of the first action line that has one: buying 35 with a
					// 10+1 rule gives 3 bonus units. The spinner lists 3 down to 1, only multiples
					// of the optimum when there is one. "Yes" commits, then stores the chosen
					// bonus amount at 100 % discount; campaign products get no offer.
					boolean make=true;
					for(int i=0;i<prod1.getProdActions().size();i++){
						final ActionLine al = prod1.getProdActions().elementAt(i);
						if (make && al.bonusamount>0){
							make=false;
							final double kog = al.getAmount();
							final double bon = al.bonusamount;
							if (kog<=prod1.getSelectedAmount()){
								int kordaja=1;
								if (prod1.getSelectedAmount()/kog>=2){
									kordaja = (int) (prod1.getSelectedAmount()/kog);
								}
								final double bonkogus=kordaja*bon;
								String juurde = "";
								if (kordaja>1){
									juurde = " (+ "+(bonkogus)+")";
								}
								added = true;
								final	String name = Utils.filter(prod1.getName().replaceAll(" \ufffd", " ").replaceAll("\ufffd", " "));

								final Spinner kogSP = new Spinner(parent);
								final ArrayAdapter<String> koga;
								koga = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
								kogSP.setAdapter(koga);

								for( int iu=0;iu<bonkogus;iu++){
									final int bonusAmount = (int)(bonkogus-iu);
									/* only amounts that fit the optimal amount are offered */
									if (prod1.getOptAmountInUnits()>0){
										if (bonusAmount/prod1.getOptAmountInUnits() == (int)(bonusAmount/prod1.getOptAmountInUnits())){
											koga.add(""+(bonusAmount));
										}
										} else {
											koga.add(""+(bonusAmount));
										}
									}
								final LinearLayout bonusPanel = new LinearLayout(parent);
								bonusPanel.setOrientation(LinearLayout.VERTICAL);
								bonusPanel.addView(parent.getAlertView(parent.getStringR(R.string.add)+" bonus "+kog+" -> + "+bon+juurde, Gravity.CENTER_HORIZONTAL));
								bonusPanel.addView(kogSP);
								final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
								builder.setTitle(name);
								builder.setView(bonusPanel)
			                    .setCancelable(false)
			                    .setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
			                        public void onClick(final DialogInterface dialog, final int id) {
			                        	parent.addProdListOrders();
			                        	try {
			                        		prod1.setSelectedAmount(Double.parseDouble(kogSP.getSelectedItem().toString()));
										} catch (Exception e) {
											prod1.setSelectedAmount(bonkogus);
										}
			                        	prod1.setSelDiscount(100);
			                        	parent.addProdListOrders();
										updateList();
			                            dialog.dismiss();
			                        }
			                    })
			                    .setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int id) {
			                            updateList();
			                            dialog.dismiss();
			                        }

			                    });
								AlertDialog alertDialog=null;
					            alertDialog = builder.create();
					            try	{
					            	if(!Utils.prodHasCamp(parent, prod1,parent.getSelectedCustomer())) {
										alertDialog.show();
										parent.alertButtonsToShape(alertDialog, 22,0);
					            		}
					            } catch (Exception e){};
							}
					}
				}
				}



			/* Kui toode oli basketis 0 koguses, aga varem oli valitud INTERNAL alandus- siis peab see jaanuma */
			if(parent.getOrder().getOrderForCustomer(parent.getCustID()).hasProduct(lastSelectedItem) 
					&& lastSelectedItem.getSelectedAmount()==0
					&& lastSelectedItem.getSelDiscount()>0
					) {
				final OrderLine line = parent.getOrder().getOrderLine((String) parent.getSelectedCustomer().getID(), lastSelectedItem.getID());
				line.setDiscount(lastSelectedItem.getSelDiscount());
			}

			// Only an entry that raised no dialog is committed here; the dialogs commit through
			// their own buttons.
			if ( ! added && ! problems) {
				loendur=0;
				parent.addProdListOrders();
			}
			// Outside call-center mode the list is rebuilt at once with "updatelist.now",
			// otherwise through message 515 to the parent's handler.
			if (!parent.isCallCenterMode()){
				if ("true".equals(parent.mjProps.getProperty("updatelist.now"))){
					updateList();
				} else {
					Message m = new Message();
					m.what = 515;
					try {
						parent.myViewUpdateHandler.sendMessage(m);
					} catch (Exception e) {
					}
				}
			}

			if(parent.barcodeMode && !problems) {
			try {
				if (parent.samsung)Utils.writeSentStr("performClick05", parent.dirIn);
				parent.productSearchButton.performClick();
				if (parent.samsung)Utils.writeSentStr("performClick05", parent.dirIn);
			}catch (Exception e) { }
			}
			if (parent.isCallCenterMode()){
				if(parent.prodField.getText().toString().length()>0)
				parent.prodField.setText("");
				parent.manageProdList();
			}
			
			if (selectedItemRow!=0 && filterUsed) {
				filterUsed = false;
			}
			if(autoentertime>0 && thr2!=null) {
				thr2.interrupt();
			}

			try {
				if(columns>0) selectAndScroll(lastSelectedGalleryindex);
			} catch (Exception e) {
			}
	}


	
	/**
	 * Auto-enter poller: every 500 ms, once typing has paused and prod1 has a positive amount, it
	 * sends messages 344, 276 and 313 to the parent's handler. It keeps polling until interrupted
	 * by makeEnd or the next call.
	 */
	public void tryEnterAmount() {
		if(thr2!= null)
			thr2.interrupt();
		
		Runnable rf = new Runnable() {
			public void run() {
				while (true) {
					try {
						// check every 1/2 sec
						Thread.sleep(500);
						if (amountIsEntering == false) {
							if (prod1 != null) {
								if (prod1.getSelectedAmount() > 0) {
									Message m = new Message();
									m.what = 344;
									try {
										parent.myViewUpdateHandler
												.sendMessage(m);
									} catch (Exception ex) {
									}
									Message m1 = new Message();
									m1.what = 276;
									try {
										parent.myViewUpdateHandler
												.sendMessage(m1);
									} catch (Exception ex) {
									}

									Message m2 = new Message();
									m2.what = 313;
									try {
										parent.myViewUpdateHandler
												.sendMessage(m2);
									} catch (Exception ex) {
									}

									mStopThread = true;
								}
							}
						}
					} catch (InterruptedException ex) {
						break;
					}
				}
			}
		};
		this.thr2 = new Thread(rf);
		this.thr2.start();
	}
		
	public void waitForWildPr(final long wait) {
		if(thr == null) {
		} else
			thr.interrupt();
		Runnable rf = new Runnable() {
			public void run() {
				try {
					Thread.sleep(wait);
					showprogress = false;
					Thread.currentThread().interrupt();
				} catch (InterruptedException ex) {}}};
		
		this.thr = new Thread(rf);
		this.thr.start();
	}
		
	/**
	 * Restarts the typing timer: the previous timer is interrupted, and this one clears
	 * amountIsEntering after wait milliseconds, so the poller commits 750 ms after the last key
	 * when wait is 750.
	 */
	public void waitForWild(final long wait) {
		if(thr == null) {
		} else
			thr.interrupt();
		Runnable rf = new Runnable() {
			public void run() {
				try {
					Thread.sleep(wait);
					amountIsEntering = false;
					Thread.currentThread().interrupt();
				} catch (InterruptedException ex) {
				}
			}
		};
		this.thr = new Thread(rf);
		this.thr.start();
	}

	/**
	 * The pad was cancelled (back key or outside touch): with "askordertype" the tester button is
	 * clicked, otherwise the entry ends through makeEnd.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
		if("true".equals(parent.mjProps.getProperty("askordertype"))) {
			testerBtn.performClick();
		} else {
			makeEnd();
		}
	}

	/**
	 * Long press. On the list it finds the product from the row text (image rows: the name before
	 * "(") and then sets amount 1 in offer fast mode, shows the barcode for image lists, or opens
	 * the picture. On the grid it opens the picture. Returns false, so nolonghold suppresses the
	 * click that follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0 == listLV) {
			nolonghold = false;

			if (isPriceListMode()) {
				parent.pld.showProdInfo(arg2);
			} else {
				if (arg2 != -1) {
					// a failed lookup skips the rest and is only logged
					try {
						try {
							String nn = ((TextView) arg1).getText().toString();
							nn = Utils.filter(nn);
							parent.locateProdName(nn, this);
						} catch (Exception ex) {
							RelativeLayout lay = (RelativeLayout) arg1;
							String nn = ((TextView) lay.findViewById(R.id.prodname)).getText().toString();
							nn = Utils.filter(nn);
							if (nn.contains("(")) {
								nn = nn.substring(0, nn.indexOf("(")).trim();
							}
							nn = Utils.cleanLitLatEst(nn);
							parent.locateProdName(nn, this);
						}

						if (parent.getSelectedCustomer().isUseOffer()
								&& parent.sharedPrefs
										.getBoolean("offerFastMode", false)) {
							((Product) data.get(parent.lastfoundindex))
									.setSelectedAmount(1.0);
							updateList();
							pad.hide();
							resetToast();
							mStopThread = true;
						} else if (this.showStatus == 1) {
							DialogShowers.showBarcode((Product) data .get(parent.lastfoundindex), this.parent);

						} else {
							try {
								if (this.prod1.isHasPicture()) {
									showImage((Product) data .get(parent.lastfoundindex));
								}
							} catch (Exception ex) {
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		if (arg0 == gw) {
			if (isPriceListMode()) {
				parent.pld.showProdInfo(arg2);
			} else {
				showImage(arg2);
			}
		}
		
		return false;
	}

	/**
	 * A finger lift on the picture area posts makeEnd, hides the pad and closes the toast; only
	 * that event is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean pressed = true;
		if (event.getActionMasked() ==  MotionEvent.ACTION_UP) {
			v.post(new Runnable() {
				@Override
				public void run() {
					
						makeEnd();
						pad.hide();
						resetToast();
						mStopThread = true;

				}
			});
		} else
			pressed = false;
		return pressed;
	}

}
