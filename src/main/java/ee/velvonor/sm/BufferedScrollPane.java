package ee.velvonor.sm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The class is its own listener for clicks, keys, touches, item selection, item clicks, long
 * clicks and dialog cancel, so one instance may serve many views and each callback must tell its
 * source apart by the View, AdapterView or DialogInterface it is given.
 */
public class BufferedScrollPane extends LinearLayout implements
        View.OnClickListener, View.OnKeyListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnLongClickListener,
        DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {

    private static final long serialVersionUID = 1L;

    int requiredsize = 100;

    private String[] teksts;

    private Vector urlProds;

    private SalesModule SM = null;

    public boolean wasSwiped = false;

    public boolean wasGrBtnUsed = false;

    private long autoentertime = 0;

    private boolean groupCHMemory = false;

    private boolean askQTY = true;

    public String buttonGroupTagUsed = null;

    public String buttonGroupUsed = null;

    public String buttonGroup2Used = null;

    private Button dot = null;

    int columns = 0;

    public boolean filterUsed = false;
    public boolean filterUsed2 = false;
    public boolean gwMultiMode = false;
    public boolean listMultiMode = false;

    private LinearLayout panelPad = null;

    private String hind = null;

    private int object = 0;


    // custPricesAll sisaldab k6ikide cliente ja tootega hindasid et neist siis
    // kliendi j2rgi t6mmata
    public HashMap custPricesAll = null;
    public HashMap custHinnadAll = null;

    /**
     * get returns null for a product key with no price, and unboxing that null into a double
     * throws NullPointerException, so check containsKey or null first.
     */
    public HashMap<String, Double> currentPrices = null;
    HashMap currentAlePrices = null;
    public HashMap custPrices = null;

    /**
     * Same rule as currentPrices: a missing key gives null, not 0.0.
     */
    public HashMap<String, Double> prodAmounts = null;

    private ArrayList svvec = null;

    String[] mFiles = null;

    GridView gw = null;

    MyImageAdapter gwAD = null;

    int countgr = 0;

    public Dialog pad = null;

    public Dialog imageDia = null;

    Product prod1 = null;


    public boolean memoChange = false;

    public boolean listedChange = false;

    private boolean memofastmode = false;

    private TextView listcommtext = null;

    private TextView listkpi = null;

    private CheckBox pourCB = null;
    private CheckBox cocktailCB = null;
    private Button validBtn = null;

    private CalendarView cv = null;

    // ajutine toast onscreen n2itamiseks
    private Toast tempToast = null;

    private TextView textView = null;

    private LinearLayout layout = null;

    public boolean mStopThread = false;

    private CustomToast ct = null;

    private Thread t = null;

    /**
     * The declared type is a raw HashMap, so get returns Object and callers must cast to Product
     * even though the instance was created with String keys and Product values.
     */
    private HashMap prods = new HashMap<String, Product>();

    /**
     * Vector synchronizes each single call, but a check followed by an add or a get is not atomic
     * when threads t, thr or thr2 touch these lists.
     */
    private Vector data = new Vector();
    private Vector texts = new Vector();

    private Vector prices = new Vector();

    public boolean gUsed = false;

    private int visibleRows = 5;

    public ListView listLV = null;

    public int lastUsedListindex = 0;

    public Product lastUsedItem = null;

    public MyAdapterSelectable list = null;
    public MyItemListBaseAdapter list2 = null;

    public int selectionPointer = 0;

    private SalesModule parent = null;

    private String eestext = "";

    public boolean isMinus = false;

    private AbstractPriceList priceList = null;

    private boolean standardMode = false;

    private int lastFoundIndex = 0;

    boolean point = false;

    boolean red = false;

    boolean redx = false;

    boolean oosfast = false;

    boolean insfast = false;

    boolean yellow = false;

    private int colyel = Color.YELLOW;

    private int colgre = Color.GREEN;

    /**
     * With no alpha digits in the string the colour is opaque, giving 0xFFC00000.
     */
    private int colred = Color.parseColor("#C00000"); // dark red

    private boolean rule = true;

    public LinearLayout p1 = null;

    Product lastSelectedItem = null;

    /**
     * Starts at -1, which is no valid list position, until an item is recorded.
     */
    public int lastSelectedindex = -1;

    /**
     * Same -1 starting value as lastSelectedindex, kept separately for the gallery.
     */
    public int lastSelectedGalleryindex = -1;

    public ShowImage si = null;

    private int palletwarning = 0;

    public boolean newvalue = false;

    private SVPadDialog sv = null;

    public SVProdDialog svp = null;

    public SVProdDistDialog svd = null;

    public SVProdOpporDialog svo = null;

    public SVProdPalletDialog svdi = null;

    public SVTicTacToeDialog svt = null;

    public SVLeheDialog svl = null;

    public SVLeheTJDialog svl2 = null;

    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, the same value as Color.WHITE.
     */
    private int lastcolor = -1;

    private boolean isListRed = false;
    private boolean isListGreen = false;
    private boolean isListYellow = false;

    RelativeLayout lll = null;
    RelativeLayout rll = null;

    ImageView zoom = null;
    TextView lisatext = null;

    /**
     * The English locale fixes '.' as the decimal mark and ',' for grouping whatever the device
     * locale, so 1234.5 formats as "1,234.5". NumberFormat is not synchronized, so one instance
     * must not be used from two threads at once.
     */
    private NumberFormat nfvat = NumberFormat.getInstance(Locale.ENGLISH);


    private boolean firstClick = false;

    private ImageButton korv = null;

    private ImageButton markAll = null;

    private ImageButton del = null;

    private ImageButton aleBtn = null;

    private ImageButton dealerBtn = null;

    private ImageButton compProd = null;
    private ImageButton webLink = null;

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

    private ImageButton groupBtn = null;

    private ImageButton imageBtn = null;

    private ImageButton svBtn = null;
    // SelfValidation
    private ImageButton oosBtn = null;
    // SelfValidation Reordering
    private ImageButton rauBtn = null;
    // SelfValidation Distributions
    private ImageButton distBtn = null;
    // tootega seotud memo edastamiseks ja vaatamiseks
    private ImageButton memoBtn = null;

    private ImageButton applyPromoBtn = null;


    public ImageButton listiBtn = null;

    // self-validation planning in any possible way button
    private ImageButton opporBtn = null;

    // self-validation planned display
    private ImageButton svdisplayBtn = null;

    // multi customer layout

    private LinearLayout esim = null;

    private LinearLayout esi4 = null;

    // multi customer support - valik nupp

    private ImageButton valikBtn = null;

    // multi customer support - layout

    private LinearLayout tein = null;

    // layout for F6, j2rjekorras-,taha-minna-,tagasi-

    private LinearLayout kolm = null;

    // viga kisub ja korjub - layout

    private LinearLayout neli = null;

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

    private boolean minusMode = false;

    public boolean repriceMode = false;

    public boolean returnMode = false;

    private boolean priceListMode = false;

    /**
     * Same English formatting rules and threading limit as nfvat.
     */
    private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);


    private boolean nolonghold = true;

    public ArrayList multiIsUsed = null;

    private Product prod2 = null;

    int loendur = 0;

    private double viimKog = 0;

    private double viimAle = 0;

    private double viimHind = 0;

    public long asi = 0;

    public boolean loginfo = false;

    /**
     * logid omaette failinimekonstruktsiooniks
     */
    ArrayList<String> logs = new ArrayList<String>();

    private boolean amountIsEntering = false;

    private Thread thr2 = null;

    public int showStatus = 0;

    private Thread thr = null;


    boolean showprogress = false;

    /**
     * Unlike nf and nfvat, the currency symbol and separators come from the device default locale
     * at the moment the view is built.
     */
    private DecimalFormat cf = (DecimalFormat) DecimalFormat.getCurrencyInstance();

    private Uri[] mUrls;

}
