package ee.velvonor.sm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

/*
 * The sales module: the launcher activity. Holds the loaded data (customers, products, prices,
 * orders, history), the settings, and the main screen from which every other screen is opened.
 */
public class SalesModule extends Activity {


	// ---- folders and settings (see onCreate) ----
	public String appDir = null;
	public String dirIn = null;
	public String tempdir = null;
	public String historyDir = null;
	public String PROPS_FILE = null;
	public Properties mjProps = new Properties();
	public Properties props = new Properties();
	public SharedPreferences sharedPrefs = null;
	public SharedPreferences sharedPrefsService = null;
	public Loader loader = null;
	public String encoding = "UTF-8";
	public String lang = "estonian";
	public String country = null;
	public String lineSep = System.getProperty("line.separator");
	public String email = "";
	public String fromMail = null;
	public String smtpHost = null;
	public String smtpPort = null;
	public boolean smtpSsl = false;
	public String username = null;
	public String password = null;
	public String returnEmail = null;
	public int serial = 0;
	public int deci = 2;
	public double vatpercent = 20.0;
	public int cycleWeek = 1;
	public int splitOrder = 0;
	public float scale = 1.0f;
	public int scaley = 0;
	public int requiredsize = 48;
	public DecimalFormat cf = new DecimalFormat("0.00");
	public DecimalFormat cfsum = new DecimalFormat("#,##0.00");
	public NumberFormat nf = new DecimalFormat("0.##");
	public NumberFormat nfvat = new DecimalFormat("0.0");
	public DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	public String compaUPIcon = "\u25B2";
	public String compaDOWNIcon = "\u25BC";
	public String investIcon = "\u20AC";

	// ---- agent ----
	public String agent = null;
	public String agentname = null;
	public String agSelected = null;
	public String agentscanned = null;
	public String selMan = null;
	public Agent selectedAgent = null;
	public HashMap<String, Agent> agents = new HashMap<String, Agent>();
	public ArrayList agentvec = null;
	public ArrayList mainagents = new ArrayList();
	public ArrayList loadedagsPM = new ArrayList();
	public HashMap partnerInfo = null;
	public boolean agentIsSelectable = false;
	public boolean onlyAgents = false;
	public boolean clientAgentsExists = false;

	// ---- modes ----
	public boolean consoleMode = false;
	public boolean SUPERVISOR_MODE = false;
	public boolean MERC_MODE = false;
	public boolean TASKER_MODE = false;
	public boolean TRANSA_MODE = false;
	public boolean DRIVER_MODE = false;
	public boolean MANAGER_MODE = false;
	public boolean MAINTANCE_MODE = false;
	public boolean CLEANER_MODE = false;
	public boolean TRACKER_MODE = false;
	public boolean crmMode = false;
	public boolean dealerMode = false;
	public boolean warehouse = false;
	public boolean logistics = false;
	public boolean movexMode = false;
	public boolean milkMan = false;
	public boolean buyMilk = false;
	public boolean piits = false;
	public boolean isStarting = true;
	public boolean isTablet = false;
	public boolean isNote = false;
	public boolean isSmall = false;
	public boolean samsung = false;
	public boolean hasNFCmodule = false;
	public boolean showRoom = false;
	public boolean showStuff = true;
	public boolean showpad = false;
	public boolean showLastThree = false;
	public boolean useDay = false;
	public boolean useCallDay = false;
	public boolean restRoute = false;
	public boolean treeGroup = false;
	public boolean prodAnalogMode = false;
	public boolean barcodeMode = false;
	public boolean amountboxDisc = false;
	public boolean amountRoundingMode = false;
	public boolean priorityPrices = false;
	public boolean licenceProductsStatus = false;
	public boolean webLinksAvailable = false;
	public boolean sendSeparate = false;
	public boolean sendValjaVote = false;
	public boolean shipModeBo = false;
	public boolean contactPerModeBo = false;
	public boolean messModePhoto = false;
	public boolean letthemgo = false;
	public boolean goesrestart = false;
	public boolean firstshow = true;
	public boolean notshowtaskdia = false;
	public boolean entered = false;
	public boolean point = false;
	public boolean zeroEntered = false;
	public boolean zeroPointEntered = false;
	public boolean customerSelected = false;
	public boolean clientSelectedBooly = false;
	public boolean custdataWasChanged = false;
	public boolean setOrderLinesDealer = false;
	public boolean isContactCardShowing = false;
	public boolean isSignatureShowing = false;
	public boolean savetask = false;
	public boolean saveassetphoto = false;
	public boolean assetScan = false;
	public boolean assetScanNew = false;
	public boolean assetScanSearch = false;
	public boolean photoTextScan = false;
	public boolean photofast = false;
	public boolean svphoto = false;
	public boolean pictNameForSVReady = false;
	public boolean addNewBtnStart = false;
	public boolean hasContractOverdueInfo = false;
	public boolean hasCustDoc = false;
	public boolean hasForms = false;
	public boolean hasGenDocs = false;
	public boolean hasOptAmounts = false;
	public boolean hasProdsCAMP = false;
	public boolean hasProdsChrist = false;
	public boolean hasProdsDISC = false;
	public boolean hasProdsDISCQ = false;
	public boolean hasProdsExtra = false;
	public boolean hasProdsGiftPack = false;
	public boolean hasProdsINFO = false;
	public boolean hasProdsLineInfo = false;
	public boolean hasProdsNEW = false;
	public boolean hasProdsOUT = false;
	public boolean hasProdsSmall = false;
	public boolean hasProdsTOP = false;
	public boolean hasProMinAmountLists = false;
	public boolean hasTaraDeal = false;
	public boolean hasWebCampaigns = false;
	public boolean hasWebMessages = false;
	public boolean isFixedAssort = false;
	public boolean isMinOrdSum = false;
	public boolean isMinOrdSumByProdType = false;
	public boolean isMinOrdSumBySendSep = false;
	public boolean isMinOrdVol = false;
	public boolean isRedLine = false;
	public boolean isTimeToSell = false;
	public boolean prodFocusEnabled = false;
	public boolean prodGroupFocusEnabled = false;

	// ---- customers ----
	public HashMap kliendid = new HashMap();
	public String custID = null;
	public String cashClient = null;
	public String custSearchString = null;
	public Vector customerPointer = new Vector();
	public ArrayList sortedClients = new ArrayList();
	public ArrayList allCustomers = new ArrayList();
	public ArrayList custSortingArray = null;
	public HashSet lastThreeCusts = null;
	public ArrayList birthdays = null;
	public HashMap alterperson = null;
	public ArrayList<ContactPerson> contactPersons = null;
	public TreeMap contractOverdueInfo = null;
	public HashMap comHash = new HashMap();
	public HashMap crmHash = new HashMap();
	public HashMap refHash = new HashMap();
	public HashMap ediHash = new HashMap();
	public HashMap custCampHash = new HashMap();
	public HashMap custDeguHash = new HashMap();
	public HashMap custpictHash = new HashMap();
	public HashMap custsignHash = new HashMap();
	public HashMap custReminderDates = new HashMap();
	public HashMap custvisittimes = new HashMap();
	public HashMap custEmailAddresses = null;
	public HashMap custDetailChoises = new HashMap();
	public HashMap deldaysHash = new HashMap();
	public HashMap paydaysHash = new HashMap();
	public HashMap shipModeHash = new HashMap();
	public HashMap delaysRunning = new HashMap();
	public HashMap willBeVisited = new HashMap();
	public HashMap lastVisitStart = new HashMap();
	public HashMap managerReview = new HashMap();
	public HashMap managerToAgent = new HashMap();
	public HashMap managerData = new HashMap();
	public HashMap calls = new HashMap();
	public HashMap visits = new HashMap();
	public TreeMap noneVisited = null;
	public HashMap debts = new HashMap();
	public HashMap debtsByUnknownPayer = new HashMap();
	public HashMap collectedDebtSet = null;
	public HashSet confdebtVec = new HashSet();
	public HashSet paiddebtVec = null;
	public TreeMap paiddebtReportMap = new TreeMap();
	public HashMap paymentsHash = null;
	public Map extPaymTerms = null;
	public HashMap creditunsentmessages = new HashMap();
	public HashMap managerMessages = new HashMap();
	public HashMap officeMessages = new HashMap();
	public HashMap logisticMessages = new HashMap();
	public HashMap taraMessages = new HashMap();
	public HashMap tehnikMessages = new HashMap();
	public HashMap sentEmailReportMessages = new HashMap();
	public HashMap deletedHistoryText = new HashMap();
	public HashMap dealerMail = null;
	public Dealer currentDealer = null;
	public ArrayList dealersPointer = new ArrayList();
	public ArrayList warePointer = new ArrayList();
	public HashMap multiComp = new HashMap();
	public TreeMap orderTypes = null;
	public ArrayList outcomeInfo = null;
	public Vector reasonsWeb = null;
	public ArrayList returnReasons = null;
	public ArrayList repriceReasons = null;
	public String repriceDocnum = "";
	public Vector docNums = new Vector();
	public HashMap milage = new HashMap();
	public Location lastLocation = null;
	public Location myEndLocation = null;

	// ---- products and prices ----
	public HashMap<String, Product> tooted = new HashMap<String, Product>();
	public HashMap tootedReverse = new HashMap();
	public ArrayList<String> allProds = new ArrayList<String>();
	public Vector searchProds = new Vector();
	public Vector ooslistVec = new Vector();
	public ArrayList eventProds = new ArrayList();
	public HashMap texts = null;
	public HashMap depositPrices = new HashMap();
	public HashMap priceLists = new HashMap();
	public HashMap priceListsCurrency = new HashMap();
	public HashMap priceLongLists = new HashMap();
	public HashMap pricematrixhash = new HashMap();
	public ArrayList pricematrixlines = new ArrayList();
	public ArrayList pricematrixZeroTooted = new ArrayList();
	public HashMap campaignLists = new HashMap();
	public HashMap custGroupDiscounts = new HashMap();
	public HashMap proMinAmountLists = new HashMap();
	public HashMap maxdiscounts = null;
	public HashMap dealerWarehouseMLines = null;
	public ArrayList genCampInfo = new ArrayList();
	public ArrayList genMessageInfo = null;
	public HashMap matrixLineInfoHash = new HashMap();
	public HashSet matrixLineInfoProds = null;
	public HashMap suggestedAssortments = new HashMap();
	public HashMap suggestedAssortmentAbis = new HashMap();
	public HashMap suggestedAssortmentColors = new HashMap();
	public HashMap suggestedAssortmentStatuses = new HashMap();
	public HashMap fixedassortmentlines = new HashMap();
	public HashMap fixedAssoLevelTooted = new HashMap();
	public HashMap fixedAssoMargeTooted = new HashMap();
	public HashMap fixnewprods = new HashMap();
	public HashMap optAmounts = new HashMap();
	public HashMap<String, HashMap<String, Double>> stockBronn = null;
	public HashSet minusSales = null;
	public HashMap locationProducts = null;
	public HashMap wareStatic = null;
	public HashMap prodListing = new HashMap();
	public HashMap memoStuff = new HashMap();
	public TreeMap countitDimensions = new TreeMap();
	public Hashtable<String, ArrayList<Toode>> misAll = null;
	public String hetkeCurr = null;
	public int lastfoundindex = 0;
	public long lastStockLong = 0;
	public int sumOfProducts = 0;
	public double ordBonus = 0;
	public String ordbreak = null;
	public String selectedGroupTag1 = null;
	public String selectedGroupTag2 = null;
	public String selectedGroupTag3 = null;
	public String selectedGroupTagAP = null;
	public String selectedGroupTagCAMP = null;
	public String selectedGroupTagChrist = null;
	public String selectedGroupTagDisc = null;
	public String selectedGroupTagDiscq = null;
	public String selectedGroupTagExtra = null;
	public String selectedGroupTagGPack = null;
	public String selectedGroupTagHYY = null;
	public String selectedGroupTagINFO = null;
	public String selectedGroupTagNew = null;
	public String selectedGroupTagOut = null;
	public String selectedGroupTagSmall = null;
	public String selectedGroupTagTopp = null;
	public PlanBonus pb = new PlanBonus();

	// ---- orders ----
	public Order order = new Order();
	public Vector orderLinesInEnteredOrder = new Vector();
	public Vector restInfo = new Vector();
	public Vector restUserInfo = new Vector();
	public Vector taskdoneVEC = new Vector();
	public Vector taskddataVEC = new Vector();
	public HashMap taskHash = new HashMap();
	public String taskheader = null;
	public String lastExtDoc = null;

	// ---- supervisor, forms, photos ----
	public HashMap superVisorFill = new HashMap();
	public HashMap superVisorFilledByID = new HashMap();
	public HashMap<String, QuestHeader> questnames = null;
	public HashMap questgroups = null;
	public HashMap questperiods = null;
	public HashMap quests = null;
	public HashMap formsHash = null;
	public HashMap formsHashData = null;
	public HashMap assets = new HashMap();
	public HashMap<String, String> assetsCodes = null;
	public HashMap photoDataVec = new HashMap();
	public HashMap pictVec = new HashMap();
	public TreeMap photoGroups = new TreeMap();
	public TreeMap photoTypes = new TreeMap();
	public String pictNameForSV = "";
	public String pictNameOnly = null;
	public String pictkomm = "";
	public String svname = null;
	public HashMap driverdata = new HashMap();
	public HashMap driverCarDoc = null;
	public Vechicle truckCurrent = null;
	public Vechicle trailerCurrent = null;
	public HashMap milkPurchHis = null;
	public HashMap milkPurchHisTime = null;

	// ---- screens and controls ----
	public Handler myViewUpdateHandler = null;
	public IntentIntegrator integrator = new IntentIntegrator();
	public static OrderReviewDialog ordia = null;
	public BufferedScrollPane prodList = null;
	public ProdFilter prodFilter = null;
	public OrderModuleDialog ordModule = null;
	public ProdAmountChangeDialog addAmOrd = null;
	public PricelistDialog pld = null;
	public SuperVisorDialog superVisor = null;
	public SuperVisorDialog superInventory = null;
	public SVAssetDialog assetlistdia = null;
	public CustCampDialog cCcamp = null;
	public CustDeguDialog decamp = null;
	public CRMDialog crmdia = null;
	public CRMView crmView = null;
	public TaskDialog tasklist = null;
	public TaskEditDialog ted = null;
	public TextDialog texdia = null;
	public EnterText et = null;
	public TransaMilkLab tml = null;
	public Dialog formPreView = null;
	public AlertDialog pad = null;
	public AlertDialog importDialog = null;
	public EditText importTextArea = null;
	public View milkLayout = null;
	public View milkDriverLayout = null;
	public TextView cliInfo = null;
	public TextView cliInfo2 = null;
	public TextView statusLabel = null;
	public TextView transaInfoTV = null;
	public Spinner custChoiceSP = null;
	public ListView custFullListLV = null;
	public EditText prodField = null;
	public EditText prodField2 = null;
	public CheckBox defectiveCB = null;
	public CheckBox returnSelectCB = null;
	public CheckBox custProgCB = null;
	public ImageButton ordBtn = null;
	public ImageButton openOrderBtn = null;
	public ImageButton korvBtn = null;
	public ImageButton sndBtn = null;
	public ImageButton delBtn = null;
	public ImageButton custSearchBtn = null;
	public ImageButton custMenuBtn = null;
	public ImageButton prodListMenuBtn = null;
	public ImageButton prodFilterBtn = null;
	public ImageButton productSearchButton = null;
	public ImageButton calculatorBtn = null;
	public ImageButton commentBtn = null;
	public ImageButton contactPersonBtn = null;
	public ImageButton activityBtn = null;
	public ImageButton delayButton = null;
	public ImageButton docStatusBtn = null;
	public ImageButton paymtermBtn = null;
	public ImageButton shipdateBtn = null;
	public ImageButton shipmodeBtn = null;
	public ImageButton prodmemoBtn = null;
	public ImageButton compeProdsBtn = null;
	public ImageButton helpBtn = null;


	// request codes of the activities started from here
	static final int PREFS_REQUEST = 22;
	static final int NFC_REQUEST = 30993;
	static final int CAMERA_REQUEST = 1888;
	private TaskEditDialog camTask = null;
	private SVAssetDialog camAsset = null;
	private String camFile = null;
	private boolean camGallery = false;
	private Button clrBtn = null;
	private HorizontalScrollView gruppFirstRow = null;
	private HorizontalScrollView gruppSecondRow = null;
	private HorizontalScrollView gruppAlterRow = null;
	private LinearLayout firstButtonRow = null;
	private SendMailFrame sendMailFrame = null;
	private ReportingService newServ = null;
	private boolean returnMode = false;
	private boolean prodDiscountMode = false;
	private Defective pretension = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app folder is the external storage root; the intent extra "appDir" points it elsewhere.
		appDir = getIntent().getStringExtra("appDir");
		if (appDir == null)
			appDir = Environment.getExternalStorageDirectory().getPath();
		PROPS_FILE = appDir + "/mobilejava.properties";
		tempdir = appDir + "/mobile/temp/";
		historyDir = appDir + "/mobile/history/";
		new File(tempdir).mkdirs();
		new File(historyDir).mkdirs();
		sharedPrefs = getSharedPreferences("sm_preferences", MODE_PRIVATE);
		sharedPrefsService = getSharedPreferences("sm_service", MODE_PRIVATE);
		scale = getResources().getDisplayMetrics().density;
		scaley = (int) (40 * scale);
		requiredsize = scale(48);
		isTablet = (getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE
				|| sharedPrefs.getBoolean("istablet", false);
		myViewUpdateHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 311: // an agent logged in: "1" names it
					loadCustomers(false, null);
					manageProdList();
					if (msg.getData().getString("1") != null)
						setStatus(msg.getData().getString("1"));
					break;
				case 376:
					loadSaved();
					break;
				case 519:
					integrator.initiateScan(SalesModule.this);
					break;
				case 265:
					addProdListOrders();
					prodList.updateList();
					if (msg.getData().getString("0") != null)
						setStatusYellow(msg.getData().getString("0"), true);
					break;
				case 273: // a notice in "2": new documents, no connection ...
					AlertDialog alert = new AlertDialog.Builder(SalesModule.this).setView(getAlertView(msg.getData().getString("2"), Gravity.NO_GRAVITY))
							.setPositiveButton(getStringR(R.string.ok), null).create();
					alert.show();
					alertButtonsToShape(alert, 22, 0);
					break;
				case 277: // a notice in "3": stock too small, pictures sent
					setStatusYellow(msg.getData().getString("3"), true);
					break;
				case 279: // the extra data (campaigns, tastings, supervisor ...) goes by mail
					setStatus(R.string.emailtxt1);
					break;
				case 288: // after sending: the reports and pictures too
					startRepSendingTask();
					startPicSendingTask();
					break;
				case 291: // sending done: the sent orders leave the lists
					refOrdCustList();
					prodList.updateList();
					break;
				case 344: // auto enter: the amount typed on the pad goes into the order, the pad closes, the list shows it
					getProdList().makeEnd();
					break;
				case 276:
					getProdList().pad.hide();
					break;
				case 313:
					prodList.updateList();
					break;
				case 369: // the documents of a product (appDir/docs files named by its code)
					Product prod = tooted.get(msg.getData().getString("prod"));
					if (prod != null)
						DialogShowers.showCustomerDocs(prod.getID(), null, null, prod.getName(), null, SalesModule.this);
					break;
				case 406: // the order module closed: the customer's order info anew
					refOrdCustList();
					showCustInfo();
					break;
				case 324:
					refOrdCustList();
					break;
				case 515:
					prodList.updateList();
					break;
				case 371:
					Customer cust = (Customer) kliendid.get(msg.getData().getString("1"));
					if (cust != null)
						setStatusYellow(getStringR(R.string.delay) + ": " + cust.getName(), true);
					break;
				case 392:
				case 408:
					if (crmView != null) {
						if (msg.what == 408)
							crmView.activeRadio.setChecked(true);
						crmView.updateList2();
					}
					break;
				}
			}
		};
		loader = new Loader(this, dirIn);
		if (!new File(PROPS_FILE).exists()) {
			loader.makeDemoFiles();
			try {
				saveProps(mjProps, PROPS_FILE, "demo");
			} catch (IOException e) {
				showError(e);
			}
		}
		readSettings();
		agentname = mjProps.getProperty("agentname", agent);
		props = loadProps();
		makeMainScreen();
		copyTemplates();
		try {
			loadProducts();
		} catch (IOException e) {
			showError(e);
		}
		loadCustomers(true, null);
		try {
			loader.loadDeposits();
			loader.loadEventProds();
			maxdiscounts = loader.loadMaxDiscounts();
			extPaymTerms = loader.loadExtPaymTerms();
			orderTypes = loader.loadOrderTypes(agent);
			returnReasons = loader.loadReturnReasons(agent);
			repriceReasons = loader.loadRepriceReasons(agent);
			dealerMail = loader.loadDealerMail();
		} catch (IOException e) {
			showError(e);
		}
		outcomeInfo = loader.loadOutcome();
		loader.loadDebt();
		loadSaved();
		loadData();
		// With a console login the server's data comes in, each load under its own age rule, when the setting its readers check is on
		if (consoleMode || sharedPrefs.getBoolean("mixedmode", false)) {
			final ReportingService serv = getNewServ();
			final NetworkUtils.Callback done = new NetworkUtils.Callback() {
				public void onResult(Object result) {
				}
			};
			// the settings and the documents once a day, by the times that their fetches note
			if (!Utils.isToday(new File(tempdir + "logincheck.json").lastModified()))
				serv.loginAndLoadSettings(this, done);
			if (!Utils.isToday(new File(tempdir + "gendoccheck.json").lastModified()))
				new Thread(new Runnable() {
					public void run() {
						serv.getGenDocs(SalesModule.this, done);
					}
				}).start();
			loader.checkManagerInfo(serv, false);
			loader.loadContracts(serv, false, null, null, true, null);
			if (Utils.getSettingStatus("syncroutecal", this)) {
				loader.loadRouteCals(serv, false);
				loader.loadRoutingSequence(serv, false, false);
			}
			if ("true".equals(mjProps.getProperty("showDouble.routing", "").trim()))
				loader.loadDoubleRouting(serv, false);
			if (Utils.getSettingStatus("webquests", this) || consoleMode)
				loader.loadWebQuests(serv, false);
			if (Utils.getSettingStatus("web.countit", this)) {
				loader.loadAssets();
				loader.loadCountitDimensions(serv, Utils.isToday(new File(tempdir + "countdimension.json").lastModified()));
			}
			if (TRANSA_MODE)
				loader.loadShipitDocs(serv);
			try {
				if (Utils.getSettingStatus("web.photosync", this))	// the products' files and pictures
					serv.getProductHasFiles(this, done);
			} catch (Exception e) {
				showError(e);
			}
		}
		manageProdList();
		if ("true".equals(mjProps.getProperty("tasking")))
			startService(new Intent(this, TaskNotificationService.class));
		startScreens();
		isStarting = false;
	}

	/** The invoice templates from res/raw into appDir/mobile/temp/ as NAME.tmpl (HTMLInvoice, PDFInvoice read them there). */
	private void copyTemplates() {
		int[] ids = { R.raw.templateinv, R.raw.templateinv6, R.raw.templinv2, R.raw.templinv5 };
		for (int i = 0; i < ids.length; i++) {
			File f = new File(tempdir + getResources().getResourceEntryName(ids[i]) + ".tmpl");
			if (f.exists())
				continue;
			try {
				Utils.copyToFile(getResources().openRawResource(ids[i]), f.getPath());
			} catch (IOException e) {
				showError(e);
			}
		}
	}

	private ImageButton newButton(int drawable, View.OnClickListener l) {
		ImageButton b = new ImageButton(this);
		b.setFadingEdgeLength(5);
		b.setImageBitmap(Utils.decodeImage(getResources(), drawable, requiredsize));
		b.setOnClickListener(l);
		return b;
	}

	/**
	 * The main screen: customer choice with search and menu, the customer info, the order, send and
	 * delete buttons. The product list is shown in the order module (OrderModuleDialog takes it). The pad buttons (korvBtn ... prodmemoBtn) are shown by
	 * DialogShowers.showButtonLine.
	 */
	private void makeMainScreen() {
		setContentView(R.layout.main);
		LinearLayout main = (LinearLayout) findViewById(R.id.main_content);
		statusLabel = new TextView(this);
		statusLabel.setTextSize(btnFS(14));
		custChoiceSP = new Spinner(this);
		custChoiceSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				custID = "" + customerPointer.get(pos);
				setOrderLinesDealer = false;
				showCustInfo();
				manageProdList();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		custSearchBtn = newButton(R.drawable.btn_search, new View.OnClickListener() {
			public void onClick(View v) {
				new CustomerSearchDialog(SalesModule.this, custFullListLV, true, null, allCustomers).show();
			}
		});
		custFullListLV = new ListView(this);
		custMenuBtn = newButton(R.drawable.ic_action_btn_menu_light, new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		LinearLayout custRow = new LinearLayout(this);
		custRow.addView(custChoiceSP, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		custRow.addView(custSearchBtn);
		custRow.addView(custMenuBtn);
		cliInfo = new TextView(this);
		cliInfo2 = new TextView(this);
		ordBtn = newButton(R.drawable.btn_cart, new View.OnClickListener() {
			public void onClick(View v) {
				Customer cust = getSelectedCustomer();
				if (cust == null)
					return;
				// milk: the farmer signs for the entered milk, then it is sent (TransaView's milk buy)
				if (buyMilk || DRIVER_MODE) {
					TransaView tv = new TransaView(SalesModule.this);
					tv.isMilkBuy = true;
					tv.onClick(tv.signBtn);
					return;
				}
				// a customer that may be called: ask first whether this is a visit, a call or a lookup
				if (cust.getVisitType() == null && (cust.getCallDay() != null && cust.getCallDay().trim().length() > 0 || isCallCenterMode())) {
					ActivityChoiceDialog acd = new ActivityChoiceDialog(SalesModule.this, cust);
					acd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface d) {
							openOrderModule();
						}
					});
					acd.show();
				} else
					openOrderModule();
			}
		});
		sndBtn = newButton(R.drawable.btn_email_send, new View.OnClickListener() {
			public void onClick(View v) {
				sendMailFrame = new SendMailFrame(SalesModule.this, getPlanBonusInfo());
				sendMailFrame.show();
			}
		});
		delBtn = newButton(R.drawable.btn_clear, new View.OnClickListener() {
			public void onClick(View v) {
				clearOrdForCust();
			}
		});
		delayButton = newButton(R.drawable.btn_calendar_small, new View.OnClickListener() {
			public void onClick(View v) {
				new DelayContactDialog(SalesModule.this).show();
			}
		});
		openOrderBtn = newButton(R.drawable.btn_cart, new View.OnClickListener() {
			public void onClick(View v) {
				addProdListOrders();
				showOrderInfo(false, 0);
				pad.hide();
			}
		});
		LinearLayout btnRow = new LinearLayout(this);
		btnRow.addView(ordBtn);
		btnRow.addView(sndBtn);
		btnRow.addView(delBtn);
		btnRow.addView(delayButton);
		prodField = new EditText(this);
		prodField.setSingleLine(true);
		prodField.setWidth(scale(160));
		productSearchButton = newButton(R.drawable.btn_search, new View.OnClickListener() {
			public void onClick(View v) {
				loadFilterList(prodField.getText().toString(), false, true);
			}
		});
		prodFilterBtn = newButton(R.drawable.ic_menu_filter, new View.OnClickListener() {
			public void onClick(View v) {
				DialogShowers.showProdFilter(false, false, SalesModule.this);
			}
		});
		korvBtn = newButton(R.drawable.btn_cart, new View.OnClickListener() {
			public void onClick(View v) {
				addProdListOrders();
				showOrderInfo(false, 0);
				pad.hide();
			}
		});
		shipdateBtn = newButton(R.drawable.btn_calendar_small, new View.OnClickListener() {
			public void onClick(View v) {
				testShipping(getSelectedCustomer(), false);
				pad.hide();
			}
		});
		commentBtn = newButton(R.drawable.btn_note2, new View.OnClickListener() {
			public void onClick(View v) {
				new Text3Dialog(SalesModule.this, comHash.get(custID) != null ? (String) comHash.get(custID) : "", false).show();
				pad.hide();
			}
		});
		helpBtn = newButton(R.drawable.btn_info_icon, new View.OnClickListener() {
			public void onClick(View v) {
				new AboutDialog(SalesModule.this).show();
				pad.hide();
			}
		});
		calculatorBtn = newButton(R.drawable.btn_calculator_icon, new View.OnClickListener() {
			public void onClick(View v) {
				showCalculator();
				pad.hide();
			}
		});
		prodListMenuBtn = newButton(R.drawable.btn_listing, new View.OnClickListener() {
			public void onClick(View v) {
				pld = new PricelistDialog(SalesModule.this);
				pld.show();
				pad.hide();
			}
		});
		prodmemoBtn = newButton(R.drawable.btn_memo, new View.OnClickListener() {
			public void onClick(View v) {
				if (prodList.getLastSelectedItem() != null)
					showProductMemo(prodList.getLastSelectedItem());
				pad.hide();
			}
		});
		defectiveCB = new CheckBox(this);
		defectiveCB.setText(getStringR(R.string.damaged));
		returnSelectCB = new CheckBox(this);
		returnSelectCB.setText(getStringR(R.string.return1));
		custProgCB = new CheckBox(this);
		prodFilter = new ProdFilter(this);
		prodList = new BufferedScrollPane(this, getListSize(), isUseProdListListener());
		main.addView(custRow);
		main.addView(cliInfo);
		main.addView(cliInfo2);
		main.addView(cliTable = new TableLayout(this));
		main.addView(cliTable2 = new TableLayout(this));
		main.addView(btnRow);
		main.addView(statusLabel);
		// milk purchase (buymilk) and the milk driver (driver_mode): the collection form takes the product list's place
		if (buyMilk || DRIVER_MODE) {
			milkLayout = getLayoutInflater().inflate(R.layout.milkbuy, null);
			milkDriverLayout = getLayoutInflater().inflate(R.layout.milkdriverbuy, null);
			main.removeView(prodList);
			main.addView(transaInfoTV = new TextView(this));
			main.addView(DRIVER_MODE ? milkDriverLayout : milkLayout);
		}
	}

	/** The calculator: KeypadAdapter's keys in a grid; = works out the entered numbers left to right. */
	private void showCalculator() {
		final Dialog dia = new Dialog(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		final TextView disp = new TextView(this);
		disp.setTextSize(btnFS(24));
		disp.setGravity(Gravity.RIGHT);
		GridView grid = new GridView(this);
		grid.setNumColumns(5);
		KeypadAdapter keys = new KeypadAdapter(this);
		keys.setTablet(isTablet);
		keys.setOnButtonClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KeypadButton k = (KeypadButton) v.getTag();
				String t = disp.getText().toString();
				if (k == KeypadButton.C || k == KeypadButton.CE)
					disp.setText("");
				else if (k == KeypadButton.BACKSPACE)
					disp.setText(t.length() > 0 ? t.substring(0, t.length() - 1) : t);
				else if (k == KeypadButton.CALCULATE)
					disp.setText(calc(t));
				else
					disp.setText(t + ((Button) v).getText());
			}
		});
		grid.setAdapter(keys);
		ll.addView(disp);
		ll.addView(grid);
		dia.setContentView(ll);
		dia.show();
	}

	/** "12+3×2" as (12+3)*2: the operators in the order written; "?" when it can't be read. */
	private String calc(String t) {
		t = t.replace(',', '.').replace('\u00d7', '*').replace('\u00f7', '/');
		java.util.StringTokenizer st = new java.util.StringTokenizer(t, "+-*/", true);
		try {
			double res = Double.parseDouble(st.nextToken());
			while (st.hasMoreTokens()) {
				char op = st.nextToken().charAt(0);
				double arv = Double.parseDouble(st.nextToken());
				res = op == '+' ? res + arv : op == '-' ? res - arv : op == '*' ? res * arv : res / arv;
			}
			return nf.format(res);
		} catch (Exception e) {
			return "?";
		}
	}

	/** The selected customer's data in cliInfo (name, address, debt) and cliInfo2 (what is chosen for it). */
	private void showCustInfo() {
		Customer cust = getSelectedCustomer();
		if (cust == null)
			return;
		cliInfo.setText(cust.getName() + " (" + cust.getID() + ")\n" + cust.getAddress()
				+ (cust.getDebt() != 0 ? "\n" + getStringR(R.string.debtstring) + ": " + cf.format(cust.getDebt()) : ""));
		cliInfo2.setText("");
		cliTable.removeAllViews();
		cliTable2.removeAllViews();
		DialogShowers.addCliinfoTableView(this, cliTable, cust);
		DialogShowers.addCliinfoTableView2(this, cliTable2, cust);
		customerSelected = true;
	}

	/** Adds a line to a customer info text: a line break when it already has text. */
	public String addLF(CharSequence text) {
		return text.length() > 0 ? "\n" : "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int[] titles = { R.string.history, R.string.genhistory, R.string.report, R.string.cashreport, R.string.emptyorder, R.string.carmilagerep,
				R.string.planbonus, R.string.sendalldata, R.string.custsearch, R.string.custmemo, R.string.collectdegu, R.string.collectevent,
				R.string.contactperson, R.string.delaycont, R.string.lastbill, R.string.crminfo, R.string.dealer, R.string.supervisor,
				R.string.pretension, R.string.shippingcond, R.string.shipaddress, R.string.pricelistmode, R.string.discount,
				R.string.pricelist, R.string.return1, R.string.agent, R.string.company, R.string.editProps, R.string.editserial,
				R.string.preferences, R.string.weather, R.string.soldWeekItems, R.string.checkversion, R.string.help, R.string.letsbuymilk, R.string.cargoroute,
				R.string.stockmove, R.string.offer, R.string.menucheck, R.string.docs, R.string.messages, R.string.sentreport, R.string.dealerstocks,
				R.string.contract, R.string.custinfotitle, R.string.manateade, R.string.technikmail, R.string.sortchanges, R.string.collectcampaign, R.string.routing, R.string.importorder };
		for (int i = 0; i < titles.length; i++)
			menu.add(0, titles[i], i, getStringR(titles[i]));
		if (mjProps.getProperty("askmeter.day") != null)
			menu.add(0, R.string.metering, 100, getStringR(R.string.metering));
		if (MERC_MODE)
			menu.add(0, R.string.info, 101, getStringR(R.string.info));
		if (TASKER_MODE)
			menu.add(0, R.string.task, 102, getStringR(R.string.task));
		if (milkMan)
			menu.add(0, R.string.loadinglist, 103, getStringR(R.string.loadinglist));
		Customer cust = getSelectedCustomer();
		if (cust != null)
			menu.add(0, R.string.docinfo, 104, "DOC-s :" + cust.getName());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Customer cust = getSelectedCustomer();
		int id = item.getItemId();
		if (id == R.string.history) showHistory();
		else if (id == R.string.genhistory && (milkMan || buyMilk)) {
			if (buyMilk)
				DialogShowers.showMilkPurchReport(this);
			new MilkHistoryFrame(this, null).show();
		} else if (id == R.string.genhistory) new AllHistoryFrame(this).show();
		else if (id == R.string.report) new ReportDialog(this, getPlanBonusInfo(), false).show();
		else if (id == R.string.soldWeekItems) new WeekHistoryFrame(this).show();
		else if (id == R.string.cashreport) new CashReportDialog(this).show();
		else if (id == R.string.emptyorder) new EmptyOrderFrame(this, false, cust != null, false, cust).show();
		else if (id == R.string.carmilagerep) new CarMilageReportFrame(this).show();
		else if (id == R.string.planbonus) new PlanBonusDialog(this).show();
		else if (id == R.string.sendalldata) getSendMailFrame().show();
		else if (id == R.string.custsearch) {
			if (custFullListLV.getParent() != null)	// still in the last one's panel
				((ViewGroup) custFullListLV.getParent()).removeView(custFullListLV);
			new CustFullListDialog(this, custFullListLV).show();
		}
		else if (id == R.string.preferences || id == R.string.weather) {
			Intent intent = new Intent(this, id == R.string.weather ? PreferencesWeather.class : Preferences.class);
			intent.putExtra("appDir", appDir);
			startActivityForResult(intent, PREFS_REQUEST);
		} else if (id == R.string.agent) new AgentChoiceDialog(this).show();
		else if (id == R.string.company) new CompanyDialog(this).show();
		else if (id == R.string.editProps) {
			PropEdit pe = new PropEdit(this);
			try {
				pe.setFile(PROPS_FILE);
			} catch (IOException e) {
			}
			pe.show();
		}
		else if (id == R.string.editserial) {
			PropSerialEdit pe = new PropSerialEdit(this);
			try {
				pe.setFile(dirIn + "serial.txt");
			} catch (IOException e) {
			}
			pe.show();
		} else if (id == R.string.checkversion) new SelfUpdater(this).show();
		else if (id == R.string.help) new AboutDialog(this).show();
		else if (id == R.string.letsbuymilk) new MilkLoginDialog(this).show();
		else if (id == R.string.cargoroute) new TransaDialog(this).show();
		else if (id == R.string.dealer) new DealerCustomerDialog(this).show();
		else if (id == R.string.supervisor) showSuperVisorEval(false, null, null);
		else if (id == R.string.stockmove) DialogShowers.showStockMove(this);
		else if (id == R.string.offer) DialogShowers.showOfferList(this);
		else if (id == R.string.menucheck) DialogShowers.showMenuCheckReport(this);
		else if (id == R.string.docs) DialogShowers.showGenDocs(this);
		else if (id == R.string.messages) DialogShowers.showGenMessages(this);
		else if (id == R.string.sentreport) DialogShowers.showSentEmails(this);
		else if (id == R.string.dealerstocks) DialogShowers.showCurrentStock(this);
		else if (id == R.string.contract) DialogShowers.showContractReport(this);
		else if (id == R.string.custinfotitle) DialogShowers.showTasks(true, this);
		else if (id == R.string.manateade) DialogShowers.showManagerDialog("", this);
		else if (id == R.string.technikmail) DialogShowers.showTehcnikDialog("", this);
		else if (id == R.string.sortchanges) DialogShowers.showSortimentChanges(this, cust);
		else if (id == R.string.metering) DialogShowers.showMeterDialog(true, this);
		else if (id == R.string.loadinglist) DialogShowers.showMilkPolice(this);
		else if (id == R.string.task) showCrmView();
		else if (id == R.string.importorder) {
			try {
				loader.loadOrderFromFile(true);
			} catch (IOException e) {
				showError(e);
			}
		}
		else if (cust == null) setStatus(R.string.selectclient);
		else if (id == R.string.custmemo) {
			String memo = "";	// the customer's memo as saveCustMemoText left it
			try {
				memo = Utils.readFile(new File(getDirIn() + custID + ".memo"), "UTF-8");
			} catch (IOException e) {
			}
			new CustMemoDialog(this, memo).show();
		}
		else if (id == R.string.collectcampaign) DialogShowers.showCustCamp(this);
		else if (id == R.string.info) DialogShowers.showMercInfo(this);
		else if (id == R.string.docinfo) DialogShowers.showCustomerDocs("" + cust.getID(), cust.getVatNr(), cust.getRegno(), cust.getName(), null, this);
		else if (id == R.string.routing) showCustomerRoute(cust);
		else if (id == R.string.collectdegu) {
			decamp = new CustDeguDialog(this);
			decamp.show();
		} else if (id == R.string.collectevent) new CustEventDialog(this).show();
		else if (id == R.string.contactperson) new ContactPersonDialog(this, false, cliInfo2, null, null).show();
		else if (id == R.string.delaycont) new DelayContactDialog(this).show();
		else if (id == R.string.lastbill) new LastThreeDialog(this).show();
		else if (id == R.string.crminfo) {
			crmdia = new CRMDialog(this, false);
			crmdia.show();
		} else if (id == R.string.pretension) new PretensionDialog(this).show();
		else if (id == R.string.shippingcond) new ShipCondDialog(this).show();
		else if (id == R.string.shipaddress) new ShipAddrDialog(this, R.string.shipaddress).show();
		else if (id == R.string.pricelistmode) new PriceListModeDialog(this).show();
		else if (id == R.string.discount) new DiscountDialog(this).show();
		else if (id == R.string.pricelist) {
			pld = new PricelistDialog(this);
			pld.show();
		} else if (id == R.string.return1) DialogShowers.showReturnDialog(this);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PREFS_REQUEST) {
			readSettings();
			manageProdList();
		} else if (resultCode != RESULT_OK) {
			return;
		} else if (requestCode == NFC_REQUEST) {
			String nfc = data.getStringExtra("nfc");
			if (assetlistdia != null && assetlistdia.isShowing())
				assetlistdia.setNfc(nfc);
			else
				setStatus("NFC: " + nfc + (data.getStringExtra("receiver") != null ? " " + data.getStringExtra("receiver") : ""));
		} else if (requestCode == CAMERA_REQUEST) {
			if (camGallery)
				try {
					Utils.copyToFile(getContentResolver().openInputStream(data.getData()), camFile);
				} catch (Exception e) {
					showError(e);
					return;
				}
			if (camTask != null)
				camTask.setPhoto(pictNameOnly, true, false);
			else if (camAsset != null)
				camAsset.setPhoto(camFile, true);
			else
				pictNameForSVReady = true;
			camTask = null;
			camAsset = null;
			setStatus(R.string.phototaken);
		} else if (requestCode == IntentIntegrator.REQUEST_CODE) {
			String code = data.getStringExtra("SCAN_RESULT");
			if (assetScan) assetlistdia.setEan(code);
			else if (assetScanNew) assetlistdia.setNewFactoryID(code);
			else if (assetScanSearch) assetlistdia.setSearchfield(code);
			else if (photoTextScan && et != null) et.setTitleStart(code + " ");
			else {
				barcodeMode = true;
				prodField.setText(code);
				productSearchButton.performClick();
			}
			assetScan = assetScanNew = assetScanSearch = photoTextScan = false;
		}
	}

	// ---- settings ----
	public Properties getProperties() {
		return mjProps;
	}

	/** The agent's figures (salary, sales, profit, volume ...) from values.txt in the input folder; empty without it. */
	public Properties loadProps() {
		Properties p = loadProps(dirIn + "values.txt");
		return p != null ? p : new Properties();
	}

	/** Reads mobilejava.properties into mjProps and takes the agent, mail and format settings from it. */
	private void readSettings() {
		Properties p = loadProps(PROPS_FILE);
		if (p != null)
			mjProps = p;
		if (mjProps.getProperty("agent") != null)
			agent = mjProps.getProperty("agent");
		if (mjProps.getProperty("dirin") != null)
			dirIn = mjProps.getProperty("dirin");
		if (dirIn == null)
			dirIn = appDir + "/download/";
		email = mjProps.getProperty("email", "");
		fromMail = mjProps.getProperty("from");
		smtpHost = mjProps.getProperty("smtphost");
		smtpPort = mjProps.getProperty("smtp.port");
		smtpSsl = "true".equals(mjProps.getProperty("smtp.ssl"));
		username = mjProps.getProperty("smtp.user");
		password = mjProps.getProperty("smtp.password");
		if (mjProps.getProperty("language") != null)
			lang = mjProps.getProperty("language");
		encoding = mjProps.getProperty("encoding", encoding);
		consoleMode = Utils.getSettingStatus("consolemode", this);
		SUPERVISOR_MODE = "true".equals(mjProps.getProperty("supervisor"));
		// the console profile of the login (Loader.goForMixedSettings) keeps its mode over restarts
		String profile = sharedPrefs.getString("consoleprofile", "");
		MERC_MODE = "true".equals(mjProps.getProperty("merc")) || profile.equals("Merchandiser");
		TRANSA_MODE = TRANSA_MODE || profile.equals("Driver");
		TASKER_MODE = TASKER_MODE || profile.equals("Maintenance");
		TRACKER_MODE = TRACKER_MODE || profile.equals("Tracker");
		// the ship mode button where ship modes come (shipmode.txt); the contact person one is turned on by custcontacts.txt
		shipModeBo = new File(dirIn + "shipmode.txt").exists();
		prodAnalogMode = prodAnalogMode || Utils.getSettingStatus("prodanalogmode", this);
		dealerMode = Utils.getSettingStatus("dealermode", this);
		addNewBtnStart = Utils.getSettingStatus("addNewButtontoStart", this);
		amountboxDisc = Utils.getSettingStatus("amountbox.discount", this);
		webLinksAvailable = mjProps.getProperty("web.link") != null;
		movexMode = "MovexLatExport".equals(sharedPrefs.getString("exp.driver", mjProps.getProperty("exp.driver")));
		DRIVER_MODE = prop("driver_mode");
		MAINTANCE_MODE = prop("maintance_mode");
		CLEANER_MODE = prop("cleaner_mode");
		crmMode = prop("crmmode");
		warehouse = prop("warehouse");
		logistics = prop("logistics");
		milkMan = prop("milkman");
		buyMilk = prop("buymilk");
		piits = prop("piits");
		showRoom = prop("showroom");
		agentIsSelectable = prop("agentisselectable");
		showStuff = !"false".equals(mjProps.getProperty("showstuff"));
		showpad = prop("showpad");
		restRoute = prop("restroute");
		amountRoundingMode = prop("amountroundingmode");
		licenceProductsStatus = prop("licenceproductsstatus");
		sendValjaVote = prop("sendvaljavote");
		messModePhoto = prop("messmodephoto");
		isMinOrdSum = prop("isminordsum");
		isMinOrdSumByProdType = prop("isminordsumbyprodtype");
		isMinOrdSumBySendSep = prop("isminordsumbysendsep");
		isMinOrdVol = prop("isminordvol");
		isRedLine = prop("isredline");
		isTimeToSell = prop("istimetosell");
		prodFocusEnabled = prop("prodfocusenabled");
		prodGroupFocusEnabled = prop("prodgroupfocusenabled");
		country = mjProps.getProperty("country");
		cashClient = mjProps.getProperty("cashclient");
		ordbreak = mjProps.getProperty("ordbreak");
		try {
			splitOrder = Integer.parseInt(mjProps.getProperty("splitorder", "0").trim());
		} catch (NumberFormatException e) {
		}
		// the week of the route cycle (routecal.* from the console settings; 4 weeks counted from the year's start without them)
		long cycleStart = sharedPrefs.getLong("routecal.cycleStart", 0);
		int cycleLen = (int) Math.max(1, sharedPrefs.getLong("routecal.cycleLength", 4));
		int week = cycleStart != 0 ? (int) ((System.currentTimeMillis() - cycleStart) / (7L * 24 * 3600 * 1000)) : Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 1;
		cycleWeek = week % cycleLen + 1;
		// the device
		samsung = "samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER);
		hasNFCmodule = android.nfc.NfcAdapter.getDefaultAdapter(this) != null;
		isSmall = (getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL;
		try {
			deci = Integer.parseInt(mjProps.getProperty("pilot.price.deci", "" + deci));
		} catch (NumberFormatException e) {
		}
		cf.setMaximumFractionDigits(deci);
	}

	/** A properties file, null when it can't be read. */
	public Properties loadProps(String file) {
		try {
			Properties p = new Properties();
			FileInputStream in = new FileInputStream(file);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			return p;
		} catch (IOException e) {
			return null;
		}
	}

	public void saveProps(Properties p, String file, String comment) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		p.store(out, comment);
		out.close();
	}

	public Properties getSalesProps() {
		return loadProps();
	}

	/** The numbering and counters in serial.txt of the input folder. */
	private Properties serialProps() {
		Properties p = loadProps(dirIn + "serial.txt");
		return p != null ? p : new Properties();
	}

	public void saveSerialProps(String key, String value) {
		Properties p = serialProps();
		p.setProperty(key, value);
		try {
			saveProps(p, dirIn + "serial.txt", key);
		} catch (IOException e) {
			showError(e);
		}
	}

	/** A number kept in serial.txt (visits, kilometres), 0 when missing. */
	public double getPropsVisit(String key) {
		try {
			return Double.parseDouble(serialProps().getProperty(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The serial kept under key in serial.txt, 0 when there is none. */
	public int getSerial(String key) {
		try {
			return Integer.parseInt(serialProps().getProperty(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getSerial() {
		return getSerial("serial");
	}

	/** The "nr" number writeExport took for the document it writes, until its driver takes it. */
	private int exportNr = 0;

	/** The next number under key: the stored serial plus one, stored back; "nr" first the exported document's. */
	public int getAndUpdateSerial(String key) {
		if (key.equals("nr") && exportNr > 0) {
			int nr = exportNr;
			exportNr = 0;
			return nr;
		}
		int nr = getSerial(key) + 1;
		saveSerialProps(key, "" + nr);
		return nr;
	}

	public int getAndUpdateSerialNo(String key) {
		return getAndUpdateSerial(key);
	}

	public int getNrSerial() {
		return getSerial("nr");
	}

	public String getLisandSerial() {
		return serialProps().getProperty("lisand", "");
	}

	public String getLisandSerial2() {
		return serialProps().getProperty("lisand2", "");
	}

	public String getLisandKassaSerial() {
		return serialProps().getProperty("cashlisand", "");
	}

	public void goForSettings(String path, String user) {
		loader.goForMixedSettings(user, sharedPrefs.getString("consolepass", ""), path);
	}

	/** Asks the console user and password again (a failed login) and loads the settings with them. */
	public void askSettingUrl(final boolean mixed, boolean cancelable) {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText user = new EditText(this);
		user.setText(sharedPrefs.getString("consoleuser", ""));
		final EditText pass = new EditText(this);
		pass.setHint(getStringR(R.string.enterpass));
		ll.addView(user);
		ll.addView(pass);
		AlertDialog alert = new AlertDialog.Builder(this).setTitle(getStringR(R.string.settingurl)).setView(ll).setCancelable(cancelable)
				.setPositiveButton(getStringR(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int w) {
						sharedPrefs.edit().putString("consoleuser", user.getText().toString()).putString("consolepass", pass.getText().toString()).apply();
						loader.goForMixedSettings(user.getText().toString(), pass.getText().toString(), mixed ? mjProps.getProperty("company") : null);
					}
				}).create();
		alert.show();
		alertButtonsToShape(alert, 22, 0);
	}

	/** Offers to restart the app so new settings or data take effect; force restarts at once. */
	public void showRestart(boolean force) {
		if (force) {
			goesrestart = true;
			recreate();
			return;
		}
		AlertDialog alert = new AlertDialog.Builder(this).setMessage(getStringR(R.string.restarttosee))
				.setPositiveButton(getStringR(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int w) {
						goesrestart = true;
						recreate();
					}
				}).setNegativeButton(getStringR(R.string.no), null).create();
		alert.show();
		alertButtonsToShape(alert, 22, 0);
	}

	public void waitForExit(int millis) {
		myViewUpdateHandler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, millis);
	}

	/** Downloads SelfUpdater's new version into the download folder, then starts its install. */
	public void startVersionUpdate() {
		new SelfUpdater(this).DownloadOnSDcard();
	}

	/**
	 * Lists the documents Send all would send (invoice.sendselective): the pilot's in tempdir's pilot/, else the
	 * unsent export files. A picked one is sent alone and the list shown again without it; the dialog's Send sends all.
	 */
	public void editFolder() {
		File dir = new File(tempdir + (isPilot() ? "pilot" : ""));
		dir.mkdir();	// FileDialog would list appDir for a missing folder
		final FileDialog fd = new FileDialog(this, dir, isPilot() ? "" : getAgent() + ".", null, null, getStringR(R.string.choosesend), true,
				null, null, false, 0, false);
		fd.addFileListener(new FileDialog.FileSelectedListener() {
			public void fileSelected(final File file) {
				startTask(new Runnable() {
					public void run() {
						sendOrderFile(file, null);
						myViewUpdateHandler.post(new Runnable() {
							public void run() {
								fd.hideDialog();
								fd.showDialog();
							}
						});
					}
				});
			}
		});
		if (fd.hasFiles())
			fd.showDialog();
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public int getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- agent ----
	public String getAgent() {
		return agent;
	}

	public void setAgentId(String id) {
		agent = id;
		mjProps.setProperty("agent", id);
	}

	public String getAgentname() {
		return agentname != null ? agentname : agent;
	}

	public void setAgentname(String name) {
		agentname = name;
	}

	/** A yes/no answer of a supervisor line as text. */
	public String booly(boolean b) {
		return getStringR(b ? R.string.yes : R.string.no);
	}

	/** A three-way answer of a supervisor line (1 not answered, 2 yes, 3 no) as text. */
	public String getst(int answer) {
		return answer == 2 ? getStringR(R.string.yes) : answer == 3 ? getStringR(R.string.no) : "" + answer;
	}

	public HashMap<String, Agent> getAgents() {
		return agents;
	}

	public void addAgent(Agent ag) {
		agents.put(ag.getId(), ag);
	}

	/** The chosen agent's day ends: its order and selection are cleared for the next agent. */
	public void endAgent() {
		custID = null;
		agSelected = null;
		order = new Order();
		cliInfo.setText("");
		cliInfo2.setText("");
	}

	public String getEmail() {
		return email;
	}

	public String getAgentEmail() {
		return mjProps.getProperty("own.email", email);
	}

	public String getKeyEmail() {
		return mjProps.getProperty("keyemail", email);
	}

	public String getFromMail() {
		return fromMail;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getLang() {
		return lang;
	}

	public String getDirIn() {
		return dirIn;
	}

	public String getHistoryDir() {
		return historyDir;
	}

	public SalesModule getSM() {
		return this;
	}

	public ReportingService getNewServ() {
		if (newServ == null) {
			newServ = new ReportingService();
			newServ.sm = this;
			newServ.user = sharedPrefs.getString("consoleuser", null);
			newServ.pass = sharedPrefs.getString("consolepass", null);
			newServ.company = sharedPrefs.getString("consolecompany", null);
			newServ.encoding = encoding;
		}
		return newServ;
	}

	public SendMailFrame getSendMailFrame() {
		if (sendMailFrame == null)
			sendMailFrame = new SendMailFrame(this, getPlanBonusInfo());
		return sendMailFrame;
	}

	/** The loaded plan (pb) with the product group names for the day report's plan section, where bonusreport asks for it. */
	public PlanBonusInfo getPlanBonusInfo() {
		if (!prop("bonusreport"))
			return null;
		PlanBonusInfo info = new PlanBonusInfo();
		info.setPb(pb);
		info.setProdGroupNames(new Hashtable(getProdGroups().getHash()));
		return info;
	}

	public TextDialog getTexdia() {
		if (texdia == null)
			texdia = new TextDialog(this, false, false, true, "", 0, false, false, false);
		return texdia;
	}

	// ---- formats ----
	public NumberFormat getNF() {
		return nf;
	}

	public DecimalFormat getCf() {
		return cf;
	}

	public DateFormat getDF() {
		return df;
	}

	public DateFormat getTF() {
		return new SimpleDateFormat("HH:mm");
	}

	public String getStringR(int id) {
		return getResources().getString(id);
	}

	// ---- modes ----
	private boolean prop(String key) {
		return "true".equals(mjProps.getProperty(key));
	}

	public boolean isPilot() {
		return prop("pilot");
	}

	public boolean isCallCenterMode() {
		return prop("callcenter");
	}

	public boolean isCashRegisterMode() {
		return prop("cashregister");
	}

	public boolean isManagerMode() {
		return MANAGER_MODE;
	}

	public boolean isCreditCheck() {
		return prop("creditcheck");
	}

	public boolean isShowPriceWhitVat() {
		return prop("pricevat") || sharedPrefs.getBoolean("priceVat", false);
	}

	public boolean isKubjas() {
		return mjProps.getProperty("kubjasmail") != null;
	}

	public boolean isPiits() {
		return piits;
	}

	public boolean isTaraReturn() {
		return prop("tara.return");
	}

	public boolean isUseStdNumeration() {
		return prop("usenormnumeration");
	}

	public boolean isUseProdListListener() {
		return !prop("prodlist.nolistener");
	}

	public boolean isOpenAmountMode() {
		return prop("openamount");
	}

	public boolean isShowSupervisorAfter() {
		return "after".equals(mjProps.getProperty("supervisor.show"));
	}

	public boolean isShowSupervisorAuto() {
		return "auto".equals(mjProps.getProperty("supervisor.show"));
	}

	public boolean isTablet() {
		return isTablet;
	}

	public boolean isTreeGroup() {
		return treeGroup;
	}

	public boolean isProdAnalogMode() {
		return prodAnalogMode;
	}

	public void setProdAnalogMode(boolean b) {
		prodAnalogMode = b;
	}

	public void setProdDiscountMode(boolean b) {
		prodDiscountMode = b;
	}

	public void setReturnMode(boolean b) {
		returnMode = b;
		returnSelectCB.setChecked(b);
	}

	public boolean isDefectiveReturn() {
		return defectiveCB.isChecked() && (getExportDriver(null) instanceof DefectiveReturn || prop("defectivereturn"));
	}

	public void setPretension(Defective pret) {
		pretension = pret;
	}

	// ---- saved state ----
	/** Reads the state saved by earlier runs (comments, dates, modes, tasks, photos, visits) into the fields. */
	public void loadSaved() {
		loader.loadCommentsInfo();
		loader.loadDelDaysInfo();
		loader.loadPayDaysInfo();
		loader.loadShipModememInfo();
		loader.loadCustCampInfo();
		loader.loadCustDeguInfo();
		loader.loadCrmHashInfo();
		loader.loadCustPictsInfo();
		loader.loadCustSignaInfo();
		loader.loadPhotoData();
		loader.loadPictureVec();
		loader.loadDocNumVec();
		loader.loadSuperVisorFillInfo();
		loader.loadTaskDoneInfo();
		loader.loadTaskHashInfo();
		loader.loadrest();
		loader.loaduserrest();
		loader.loadMemoStuff();
		loader.loadDelayInfo();
		loader.loadWillBeVisitedToday();
		loader.loadVisitAndCall();
		loader.loadUnsentMessages();
		try {
			sentEmailReportMessages = (HashMap) Utils.readObject(dirIn + "sentemails.obj", sentEmailReportMessages);
		} catch (IOException e) {
		}
		refOrdCustList();
	}

	// ---- screen helpers ----
	/** A font size for the screen: half again on tablets. */
	public int btnFS(int size) {
		return isTablet ? size * 3 / 2 : size;
	}

	/** dp to pixels. */
	public int scale(int dp) {
		return (int) (dp * scale);
	}

	/** A height in dp to pixels of this screen's row height (scaley is 40 dp). */
	public int scaley(int dp) {
		return dp * scaley / 40;
	}

	/** The buttons of a shown AlertDialog in the app's font size; pad adds padding around them. */
	public void alertButtonsToShape(AlertDialog dialog, int size, int pad) {
		int[] ids = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		for (int i = 0; i < ids.length; i++) {
			Button b = dialog.getButton(ids[i]);
			if (b != null) {
				b.setTextSize(btnFS(size));
				b.setPadding(scale(pad), scale(pad), scale(pad), scale(pad));
			}
		}
	}

	/** The text of an AlertDialog as a view in the app's font size. */
	public View getAlertView(String text, int gravity) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(btnFS(20));
		tv.setPadding(scale(10), scale(10), scale(10), scale(10));
		if (gravity != 0)
			tv.setGravity(gravity);
		return tv;
	}

	public Button getClrBtn() {
		return clrBtn;
	}

	/** The order screen's buttons: clear the order, product filter, the pad. */
	public LinearLayout getFirstButtonRow() {
		if (firstButtonRow == null) {
			firstButtonRow = new LinearLayout(this);
			clrBtn = new Button(this);
			clrBtn.setText(getStringR(R.string.clrorder));
			clrBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearOrdForCust();
				}
			});
			Button padBtn = new Button(this);
			padBtn.setText(getStringR(R.string.pad));
			padBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DialogShowers.showButtonLine(SalesModule.this);
				}
			});
			firstButtonRow.addView(clrBtn);
			firstButtonRow.addView(prodFilterBtn);
			firstButtonRow.addView(padBtn);
		}
		return firstButtonRow;
	}

	/** A scrolling row of buttons, one for each group; a button's tag is "group:" and the group key. */
	private HorizontalScrollView makeGroupRow(ProdGroups groups, final int mode) {
		HorizontalScrollView hsv = new HorizontalScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		hsv.addView(ll);
		if (groups == null)
			return hsv;
		Vector keys = groups.getSortedKeysVec();
		for (int i = 0; i < keys.size(); i++) {
			final String key = "" + keys.elementAt(i);
			final int ind = i;
			Button b = new Button(this);
			b.setText("" + groups.get(key));
			b.setTag("group:" + key);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mode == 0) prodList.loadNewGroup(ind);
					else if (mode == 1) prodList.loadNewGroupSecond(ind);
					else prodList.loadNewGroupAlter(key);
				}
			});
			ll.addView(b);
		}
		return hsv;
	}

	public HorizontalScrollView getGruppFirstButtonRow() {
		if (gruppFirstRow == null)
			gruppFirstRow = makeGroupRow(getProdGroups(), 0);
		return gruppFirstRow;
	}

	public HorizontalScrollView getGruppSecondButtonRow() {
		if (gruppSecondRow == null)
			gruppSecondRow = makeGroupRow(getProdGroupsSecond(), 1);
		return gruppSecondRow;
	}

	public HorizontalScrollView getGruppAlterButtonRow() {
		if (gruppAlterRow == null)
			gruppAlterRow = makeGroupRow(getProdGroupsAlter(), 2);
		return gruppAlterRow;
	}

	public void hideKeyboard() {
		View v = getCurrentFocus();
		if (v != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Hides the button pad from a worker thread. */
	public void hidePadThread() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (pad != null)
					pad.hide();
			}
		});
	}

	public void setStatus(int id) {
		setStatus(getStringR(id));
	}

	public void setStatus(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				statusLabel.setBackgroundColor(Color.TRANSPARENT);
				statusLabel.setText(text);
			}
		});
	}

	/** A status on yellow, to be noticed; toast also shows it over open dialogs. */
	public void setStatusYellow(final String text, final boolean toast) {
		runOnUiThread(new Runnable() {
			public void run() {
				statusLabel.setBackgroundColor(Color.YELLOW);
				statusLabel.setText(text);
				if (toast)
					Toast.makeText(SalesModule.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showError(Exception e) {
		e.printStackTrace();
		Utils.writeLog(e.toString(), dirIn);
		setStatus(getStringR(R.string.error) + ": " + e.getMessage());
	}

	public void showError(IOException e) {
		showError((Exception) e);
	}

	public void showError(String text) {
		setStatusYellow(getStringR(R.string.error) + ": " + text, true);
	}

	// ---- camera ----
	/**
	 * Takes a photo with the camera app into appDir/images/ (a TASK photo into taskimages/, where
	 * TaskEditDialog uploads it from): its name is kept in pictNameForSV (and pictNameOnly), the text
	 * in pictkomm. type names the photo (SVQUEST, ...), prodID its product. The camera writes through
	 * the FileProvider.
	 */
	public void getCam(String text, String type, boolean gallery, boolean keepText, boolean fast, String prodID) {
		String name = (type != null ? type : "PHOTO") + "-" + agent + "-" + (custID != null ? Utils.escapeFileName(custID) + "-" : "")
				+ (prodID != null ? Utils.escapeFileName(prodID) + "-" : "") + Calendar.getInstance().getTimeInMillis() + ".jpg";
		File dir = new File(appDir + ("TASK".equals(type) ? "/taskimages/" : "/images/"));
		dir.mkdirs();
		camFile = dir + "/" + name;
		pictNameOnly = name;
		pictNameForSV = camFile;
		pictNameForSVReady = false;
		if (keepText || text.length() > 0)
			pictkomm = text;
		photofast = fast;
		camGallery = gallery;
		Intent intent = new Intent(gallery ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE);
		if (gallery)
			intent.setType("image/*");
		else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					android.support.v4.content.FileProvider.getUriForFile(this, "ee.velvonor.sm.fileprovider", new File(camFile)));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	public void showCamera(boolean gallery) {
		getCam(svphoto && svname != null ? svname : "", svphoto ? "SV" : "CRM", gallery, false, false, null);
	}

	public void showCamera(SVAssetDialog dia) {
		camAsset = dia;
		getCam("", "ASSET", false, false, false, null);
	}

	public void showCamera(TaskEditDialog dia) {
		camTask = dia;
		getCam("", "TASK", false, false, false, null);
	}



	// ******************** hinnad ja allahindlused (prices and discounts)

	/**
	 * The keys a customer's prices are filed under, in the order they are tried: the customer
	 * code, each code of the group ("A|B"), each code of the type, the payer, then the codes of
	 * the campaigns the customer takes part in.
	 */
	private Vector<String> getHinnaVotmed(Customer cust) {
		Vector<String> votmed = new Vector<String>();
		if (cust == null)
			return votmed;
		votmed.add("" + cust.getID());
		String[] koodid = { cust.getGroup(), cust.getType(), cust.getPayer() };
		for (int i = 0; i < koodid.length; i++) {
			if (koodid[i] == null)
				continue;
			StringTokenizer st = new StringTokenizer(koodid[i], "|");
			while (st.hasMoreTokens()) {
				String k = st.nextToken().trim();
				if (k.length() > 0 && !votmed.contains(k))
					votmed.add(k);
			}
		}
		if (cust.campInff != null)
			for (CampaignInfo ci : cust.campInff)
				if (ci.code != null && !votmed.contains(ci.code))
					votmed.add(ci.code);
		return votmed;
	}

	/**
	 * The first positive price of the product in the lists kept under the customer's keys, or -1.
	 */
	private double getHindListist(HashMap lists, Product prod, Customer cust) {
		if (lists == null || prod == null || cust == null)
			return -1;
		for (String k : getHinnaVotmed(cust)) {
			HashMap hh = (HashMap) lists.get(k);
			if (hh != null && hh.get(prod.getID()) != null) {
				double hind = ((Number) hh.get(prod.getID())).doubleValue();
				if (hind > 0)
					return hind;
			}
		}
		return -1;
	}

	/** The customer's price from the undated price matrix lines, -1 when there is none. */
	public double getPriceFromMatrix(Product prod, Customer cust) {
		return getHindListist(priceLists, prod, cust);
	}

	/** The dated (campaign) matrix price of the product for the customer, -1 when there is none. */
	public double getPriceFromCampaignListsFast(Product prod, Customer cust) {
		return getHindListist(campaignLists, prod, cust);
	}

	/** The long list ("pr" status) price of the product for the customer, -1 when there is none. */
	public double getPriceFromLongListsFast(Product prod, Customer cust) {
		return getHindListist(priceLongLists, prod, cust);
	}

	/** The price of the customer's price list type: the second price list, -1 when not used. */
	public double getPriceListTypeValue(Product prod, Customer cust) {
		if (cust != null && cust.isUseSecondPricelist() && prod.getPriceSec() > 0)
			return prod.getPriceSec();
		return -1;
	}

	/** The customer's fixed (contract) price of the product, -1 when there is none. */
	public double getFixPrice(Customer cust, Product prod) {
		if (cust == null || prod == null)
			return -1;
		CustProd cp = cust.getCustProd(prod.getID());
		if (cp != null && cp.getFixPrice() > 0)
			return cp.getFixPrice();
		if (cust.fixx != null)
			for (Object o : cust.fixx) {
				CustProd fp = (CustProd) o;
				if (prod.getID().equals(fp.getProdID()) && fp.getFixPrice() > 0)
					return fp.getFixPrice();
			}
		return -1;
	}

	/**
	 * The customer's discount percent for the product, -1 when none: a product discount bound to
	 * the customer comes first, then one bound to the customer's group, then the matrix discounts
	 * of the product group and discount group under the customer's keys.
	 */
	public double getDiscountFromMatrix(Product prod, Customer cust) {
		if (prod == null || cust == null)
			return -1;
		Vector<String> votmed = getHinnaVotmed(cust);
		if (prod.getProdDiscounts() != null) {
			double grupiAle = -1;
			for (Object o : prod.getProdDiscounts()) {
				ProdDiscount pd = (ProdDiscount) o;
				if (pd.getClientid() != null && pd.getClientid().equals("" + cust.getID()))
					return pd.getPercent();
				if (grupiAle == -1 && pd.getClgroup() != null && votmed.contains(pd.getClgroup()))
					grupiAle = pd.getPercent();
			}
			if (grupiAle != -1)
				return grupiAle;
		}
		if (custGroupDiscounts != null)
			for (String k : votmed) {
				HashMap hh = (HashMap) custGroupDiscounts.get(k);
				if (hh == null)
					continue;
				Object ale = prod.getGroup() == null ? null : hh.get(prod.getGroup());
				if (ale == null && prod.getDiscgroup() != null)
					ale = hh.get(prod.getDiscgroup());
				if (ale != null && ((Number) ale).doubleValue() > 0)
					return ((Number) ale).doubleValue();
			}
		return -1;
	}

	/**
	 * The customer's list price: the matrix price, else the price list type's, else the base
	 * price. With kampaaniad a lower campaign or long list price replaces it; with kliendiAle the
	 * matrix discount (or else the customer's own discount) is taken off.
	 */
	public double getPriceValue(Product prod, Customer cust, boolean kampaaniad, boolean kliendiAle) {
		double hind = getPriceFromMatrix(prod, cust);
		if (hind == -1)
			hind = getPriceListTypeValue(prod, cust);
		if (hind == -1)
			hind = prod.getPrice();
		if (cust == null)
			return hind;
		if (kampaaniad) {
			double kamp = getPriceFromCampaignListsFast(prod, cust);
			if (kamp == -1)
				kamp = getPriceFromLongListsFast(prod, cust);
			if (kamp > 0 && kamp < hind)
				hind = kamp;
		}
		if (kliendiAle) {
			double ale = getDiscountFromMatrix(prod, cust);
			if (ale <= 0)
				ale = cust.getDiscount();
			if (ale > 0)
				hind = hind * (100 - ale) / 100;
		}
		return hind;
	}

	/** Whether the product has a matrix price: for the customer, or for anyone when cust is null. */
	public boolean getIsPriceInMatrix(Product prod, Customer cust) {
		if (cust == null) {
			if (pricematrixhash != null)
				for (Object hh : pricematrixhash.values())
					if (((HashSet) hh).contains(prod.getID()))
						return true;
			if (priceLists != null)
				for (Object hh : priceLists.values())
					if (((HashMap) hh).get(prod.getID()) != null)
						return true;
			return false;
		}
		if (getPriceFromMatrix(prod, cust) != -1)
			return true;
		if (pricematrixhash != null)
			for (String k : getHinnaVotmed(cust))
				if (pricematrixhash.get(k) != null && ((HashSet) pricematrixhash.get(k)).contains(prod.getID()))
					return true;
		return false;
	}

	/** The customer's price as the product list shows it, with the price list's currency. */
	public String getPriceString(Product prod, Customer cust) {
		String s = getNF().format(getPriceValue(prod, cust, false, false));
		if (cust != null && priceListsCurrency != null && priceListsCurrency.get(cust.getGroup()) != null)
			s += " " + priceListsCurrency.get(cust.getGroup());
		return s;
	}

	/** "Act " for a product with an action open to every customer, else "". */
	public String getProdActionHasString(Product prod) {
		if (prod.getProdActions() != null)
			for (ActionLine al : prod.getProdActions())
				if (al.custid == null && al.getActGroup() == null)
					return "Act ";
		return "";
	}

	/** A matrix line date (dd.MM.yyyy) in ms, plus paevi days; unset or unreadable dates give 0 / max. */
	private long kuupaev(String s, int paevi) {
		try {
			return new SimpleDateFormat("dd.MM.yyyy").parse(s.trim()).getTime() + paevi * 86400000L;
		} catch (Exception e) {
			return paevi == 0 ? 0 : Long.MAX_VALUE;
		}
	}

	/**
	 * The matrix lines of the product (its code or its group) for the customer (its code or its
	 * keys); every customer's lines when cust is null. With ainultKehtivad only lines valid today.
	 */
	public ArrayList getCustMlines(Customer cust, Product prod, boolean ainultKehtivad) {
		ArrayList res = new ArrayList();
		if (pricematrixlines == null)
			return res;
		Vector<String> votmed = getHinnaVotmed(cust);
		long tana = System.currentTimeMillis();
		for (Object o : pricematrixlines) {
			MatrixLine ml = (MatrixLine) o;
			if (!prod.getID().equals(ml.prodID) && (ml.prodGroup == null || !ml.prodGroup.equals(prod.getGroup())))
				continue;
			if (cust != null && !votmed.contains(ml.custID) && !votmed.contains(ml.cliGroup) && !votmed.contains(ml.discGroup))
				continue;
			if (ainultKehtivad && (kuupaev(ml.startDate, 0) > tana || kuupaev(ml.endDate, 1) < tana))
				continue;
			res.add(ml);
		}
		return res;
	}

	// ******************** kliendid (customers)

	private HashMap<String, Dealer> dealersList = null;
	private HashSet<String> dealersPositiveStock = null;
	private boolean selectSortment = false;
	private Map shipModes = null;
	private Map shipConds = null;
	private HashMap priceListModes = null;
	private ProdGroups prodGroups = new ProdGroups();
	private ProdGroups prodGroupsSecond = new ProdGroups();
	private ProdGroups prodGroupsAlter = new ProdGroups();

	public HashMap getKliendid() {
		return kliendid;
	}

	public String getCustID() {
		return custID;
	}

	public Customer getSelectedCustomer() {
		if (custID == null || kliendid == null)
			return null;
		return (Customer) kliendid.get(custID);
	}

	public Spinner getCustChoiceSP() {
		return custChoiceSP;
	}

	/**
	 * Reads the customer files (agent.mte, ";"-separated: code, name, debt, address between dots
	 * with "_" for spaces, discount, visit day, …, payer in field 10; "%" lines are markers) and
	 * then klienditoode.txt (the customers' products: 11 fields a record). koik reads every .mte
	 * file of the input folder, else only the given (or the current) agent's file.
	 */
	public void loadCustomers(boolean koik, Agent agent) {
		kliendid.clear();
		customerPointer.clear();
		sortedClients.clear();
		allCustomers.clear();
		String ag = agent != null ? agent.getId() : getAgent();
		File[] failid = new File(getDirIn()).listFiles();
		if (failid == null)
			return;
		for (File f : failid) {
			if (!f.getName().endsWith(".mte") || (!koik && !f.getName().equals(ag + ".mte")))
				continue;
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
				String rida;
				while ((rida = br.readLine()) != null) {
					String[] t = rida.split(";", -1);
					if (rida.startsWith("%") || t.length < 6 || kliendid.get(t[0].trim()) != null)
						continue;
					Customer cust = new Customer(t[0].trim(), t[1].trim());
					cust.setDebt(arv(t[2]));
					cust.setAddress(t[3].replace('_', ' ').replace('.', ' ').trim());
					cust.setDiscount(arv(t[4]));
					cust.setDay(t[5].trim());
					if (t.length > 10 && t[10].trim().length() > 0)
						cust.setPayer(t[10].trim());
					kliendid.put(cust.getID(), cust);
					customerPointer.add(cust.getID());
					sortedClients.add(cust.getID());
					allCustomers.add(cust.getID());
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(getDirIn() + "klienditoode.txt"), encoding));
			StringBuilder sb = new StringBuilder();
			String rida;
			while ((rida = br.readLine()) != null)
				sb.append(rida).append(';');
			br.close();
			String[] t = sb.toString().split(";");
			for (int i = 0; i + 10 < t.length; i += 11) {
				Customer cust = (Customer) kliendid.get(t[i].trim());
				if (cust != null)
					cust.addProduct(t[i + 1].trim(), arv(t[i + 2]), arv(t[i + 3]), arv(t[i + 4]), t[i + 5].trim(), arv(t[i + 6]), arv(t[i + 7]),
							arv(t[i + 8]), t[i + 9].trim(), (int) arv(t[i + 10]), null, 0, null);
			}
		} catch (IOException e) {
		}
		// the full list for the searches: a heading first, then every customer in allCustomers order
		ArrayAdapter<String> nimekiri = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		nimekiri.add(getStringR(R.string.choose));
		for (Object id : allCustomers)
			nimekiri.add(((Customer) kliendid.get(id)).getName());
		if (custFullListLV != null)
			custFullListLV.setAdapter(nimekiri);
		showAllClients();
	}

	/** A number of a data file, 0 when empty or unreadable. */
	private double arv(String s) {
		try {
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	/** Shows the given customers in the customer choice, in that order, and keeps the selection. */
	private void naitaKliente(Vector ids) {
		ArrayAdapter<String> nimed = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		nimed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nimetaKliendid(ids, nimed);
		if (custChoiceSP == null)
			return;
		custChoiceSP.setAdapter(nimed);
		if (custID != null && customerPointer.indexOf(custID) != -1)
			custChoiceSP.setSelection(customerPointer.indexOf(custID));
	}

	public void showAllClients() {
		naitaKliente(new Vector(sortedClients));
	}

	/** The names of the customers ids into nimed, "* " before those with an order; their ids into customerPointer. */
	private void nimetaKliendid(Vector ids, ArrayAdapter<String> nimed) {
		customerPointer.clear();
		ArrayList tellijad = getOrder() == null ? new ArrayList() : getOrder().getCustomers();
		for (Object id : ids) {
			Customer cust = (Customer) kliendid.get(id);
			if (cust == null)
				continue;
			customerPointer.add(cust.getID());
			nimed.add((tellijad.contains(cust.getID()) ? "* " : "") + cust.getName() + " " + cust.getDay().trim());
		}
	}

	/** The order marks anew in the same adapter (a new adapter would select the customer again, and reload the products). */
	public void refOrdCustList() {
		// also called from sending tasks (TransaView's milk order): the list is redrawn on the UI thread
		runOnUiThread(new Runnable() {
			public void run() {
				ArrayAdapter<String> nimed = (ArrayAdapter<String>) custChoiceSP.getAdapter();
				nimed.setNotifyOnChange(false);
				nimed.clear();
				nimetaKliendid(new Vector(customerPointer), nimed);
				nimed.notifyDataSetChanged();
			}
		});
	}

	public void showAgentClients(Agent agent) {
		setAgentId(agent.getId());
		setAgentname(agent.getName());
		Vector ids = new Vector();
		for (Object id : sortedClients)
			if (((Customer) kliendid.get(id)).hasAgent(agent) || agent.getId().equals(((Customer) kliendid.get(id)).agentVisitCode))
				ids.add(id);
		naitaKliente(ids.size() > 0 ? ids : new Vector(sortedClients));
	}

	/**
	 * Today's route: the customers whose visit day is today, or marked to be visited today, that
	 * have no order yet. koikPaevad shows the not yet ordered customers of every day.
	 */
	public void showUnvisitedClients(boolean koikPaevad, Object filter, boolean helistada, Object agent) {
		String paev = Utils.getDayFromDate(new Date());
		ArrayList tellijad = getOrder() == null ? new ArrayList() : getOrder().getCustomers();
		Vector ids = new Vector();
		for (Object id : sortedClients) {
			Customer cust = (Customer) kliendid.get(id);
			boolean tana = helistada ? cust.isWillBeCalledToday() : (cust.isWillBeVisitedToday() || (cust.getDay() != null && cust.getDay().indexOf(paev) != -1));
			if ((koikPaevad || tana) && !tellijad.contains(id))
				ids.add(id);
		}
		naitaKliente(ids);
	}

	/** The customers sorted by their distance from the last known location, nearest first. */
	public void showGeoSortedClients(Object filter, Object agent, boolean koordinaatidega, boolean naita) {
		final HashMap<Object, Float> kaugus = new HashMap<Object, Float>();
		Vector ids = new Vector();
		for (Object id : sortedClients) {
			Customer cust = (Customer) kliendid.get(id);
			if (cust.getLastLocation() != null && lastLocation != null)
				kaugus.put(id, lastLocation.distanceTo(cust.getLastLocation()));
			if (!koordinaatidega || kaugus.get(id) != null)
				ids.add(id);
		}
		Collections.sort(ids, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				Float ka = kaugus.get(a), kb = kaugus.get(b);
				return ka == null ? (kb == null ? 0 : 1) : (kb == null ? -1 : ka.compareTo(kb));
			}
		});
		naitaKliente(ids);
		if (naita && customerPointer.size() > 0)
			custChoiceSP.setSelection(0);
	}

	/** The delivery route: the customers of the given route groups still waiting for their stop. */
	public void showTransaClients(Vector routes, Object filter, String tyyp) {
		Vector ids = new Vector();
		for (Object id : sortedClients) {
			Customer cust = (Customer) kliendid.get(id);
			if (cust.getGroup() != null && routes.contains(cust.getGroup()) && !cust.getSentStatus())
				ids.add(id);
		}
		naitaKliente(ids);
	}

	/** The customer after the selected one in the shown list, null at its end. */
	public Customer getNextCustomerFromList() {
		int i = customerPointer.indexOf(custID) + 1;
		if (i >= customerPointer.size())
			return null;
		return (Customer) kliendid.get(customerPointer.get(i));
	}

	/** Selects the customer with this code, showing the whole list first when it is not shown. */
	public void custLoadFoundCustomerCode(String kood) {
		if (kliendid.get(kood) == null)
			return;
		if (!customerPointer.contains(kood))
			showAllClients();
		custID = kood;
		custChoiceSP.setSelection(customerPointer.indexOf(kood));
	}

	/** Selects the customer whose name is (or starts) the given text. */
	public void custLoadFoundCustomerSTR(String nimi) {
		for (Object id : sortedClients) {
			Customer cust = (Customer) kliendid.get(id);
			if (cust.getName().equals(nimi) || nimi.startsWith(cust.getName()) || cust.getName().startsWith(nimi.trim())) {
				custLoadFoundCustomerCode("" + id);
				return;
			}
		}
	}

	/** pos is a position in custFullListLV, whose first line is the heading. */
	public void custSelectedFromFullList(int pos) {
		if (pos > 0)
			custLoadFoundCustomerCode("" + allCustomers.get(pos - 1));
	}

	/** The customers planned for the day: by visit day, or (prior) marked to be visited. */
	public ArrayList<Customer> getTodaysCustomers(Calendar paev, boolean prior) {
		ArrayList<Customer> res = new ArrayList<Customer>();
		String p = Utils.getDayFromDate(paev.getTime());
		for (Object id : sortedClients) {
			Customer cust = (Customer) kliendid.get(id);
			if (prior ? cust.isWillBeVisitedToday() : (cust.getDay() != null && cust.getDay().indexOf(p) != -1))
				res.add(cust);
		}
		return res;
	}

	/** The visited customers that were not planned for the day. */
	public ArrayList<Customer> getTodaysExtraCustomers(ArrayList<String> kaidud, Calendar paev, ArrayList<Customer> plaanitud) {
		ArrayList<Customer> res = new ArrayList<Customer>();
		for (String id : kaidud) {
			Customer cust = (Customer) kliendid.get(id);
			if (cust != null && !plaanitud.contains(cust))
				res.add(cust);
		}
		return res;
	}

	/** The customer's address and debt note for the lists. */
	public String getCustAdd(Customer cust) {
		String s = cust.getAddress();
		if (cust.getDebt() > 0 && getDebtSum(cust) > 0)
			s += " (" + getNF().format(getDebtSum(cust)) + ")";
		return s;
	}

	/** The open sum of the customer's debts. */
	private double getDebtSum(Customer cust) {
		double sum = 0;
		for (Object cod : cust.getDebtObjects()) {
			Debt d = (Debt) debts.get(cod);
			if (d != null && !d.isSentandPayed())
				sum += d.getSum() - d.getPayedsum();
		}
		return sum;
	}

	public void addDebtByPayer(int cod, Debt debt) {
		if (debt.getPayer() != null && kliendid.get(debt.getPayer()) != null)
			((Customer) kliendid.get(debt.getPayer())).addDebtObjectsPayer(cod);
	}

	/** Whether the customer (code) has overdue debts; with naita tells it on the status line. */
	public boolean testDebt(String kood, boolean naita) {
		Customer cust = (Customer) kliendid.get(kood);
		if (cust == null)
			return false;
		boolean ule = false;
		for (Object cod : cust.getDebtObjects()) {
			Debt d = (Debt) debts.get(cod);
			if (d != null && !d.isSentandPayed() && d.getDue() > 0)
				ule = true;
		}
		if (naita && ule)
			setStatus(getStringR(R.string.debtstring) + ": " + getNF().format(getDebtSum(cust)));
		return ule;
	}

	/** The customers' debts less what has been collected from them (collectedDebtSet). */
	public void makeCreditInfo() {
		if (collectedDebtSet == null)
			return;
		for (Object id : collectedDebtSet.keySet()) {
			Customer cust = (Customer) kliendid.get(id);
			if (cust == null)
				continue;
			double kogutud = 0;
			for (Object o : (Vector) collectedDebtSet.get(id))
				kogutud += ((Debt) o).getPayedsum() > 0 ? ((Debt) o).getPayedsum() : ((Debt) o).getSum();
			cust.setDebt(getDebtSum(cust) - kogutud);
		}
		refOrdCustList();
	}

	/** The document is a credit bill: the other document kinds are turned off. */
	public void setCreditBillStatus(Customer cust) {
		cust.setUseCreditBill(true);
		cust.setUseOffer(false);
		cust.setUseLoyalty(false);
		cust.setUseExpense(false);
		cust.setUseWaybill(false);
	}

	/** Saves the customer's memo (dirIn/code.memo) and its reminder date, if one was chosen. */
	public void saveCustMemoText(String tekst, Date meeldetuletus) throws IOException {
		Utils.saveToFile(getDirIn() + custID + ".memo", tekst);
		if (meeldetuletus != null) {
			if (custReminderDates == null)
				custReminderDates = new HashMap();
			custReminderDates.put(custID, meeldetuletus);
			Utils.saveObject(custReminderDates, getDirIn() + "custreminderdates.obj");
		}
	}

	/** Marks the customer to be visited today and saves the day's marks (willbetoday.day). */
	public void saveWillBeVisited(String nimi, String kood) throws IOException {
		if (willBeVisited == null)
			willBeVisited = new HashMap();
		willBeVisited.put(kood, nimi);
		Utils.saveObject(willBeVisited, getDirIn() + "willbetoday.day");
	}

	public void showCustDetailDialog(String mis) {
		new CustDetailDialog(this, false, mis).show();
	}

	// ******************** tooted (products)

	public HashMap<String, Product> getTooted() {
		return tooted;
	}

	public Product getProduct(String id) {
		return tooted.get(id);
	}

	public ArrayList<String> getAllProds() {
		return allProds;
	}

	public BufferedScrollPane getProdList() {
		return prodList;
	}

	public ProdGroups getProdGroups() {
		return prodGroups;
	}

	public ProdGroups getProdGroupsSecond() {
		return prodGroupsSecond;
	}

	public ProdGroups getProdGroupsAlter() {
		return prodGroupsAlter;
	}

	/**
	 * Reads tooted.txt (";"-separated: code, name, price, in case, stock, group, second price,
	 * max discount, EAN, measure, unit, type, second group, VAT) and prodgroup.txt (code, name,
	 * level: 2 for a second level group; a 4th field "1" also puts it on the alternative row).
	 */
	public void loadProducts() throws IOException {
		tooted.clear();
		tootedReverse.clear();
		allProds.clear();
		prodGroups = new ProdGroups();
		prodGroupsSecond = new ProdGroups();
		prodGroupsAlter = new ProdGroups();
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(getDirIn() + "tooted.txt"), encoding));
		String rida;
		while ((rida = br.readLine()) != null) {
			String[] t = rida.split(";", -1);
			if (t.length < 6)
				continue;
			Product prod = new Product(t[0].trim());
			prod.setName(t[1].trim());
			prod.setPrice(arv(t[2]));
			prod.setInCases(arv(t[3]));
			prod.setStock(arv(t[4]));
			prod.setGroup(t[5].trim());
			if (t.length > 13) {
				prod.setPriceSec(arv(t[6]));
				prod.setMaxDiscount(arv(t[7]));
				prod.setEAN(t[8].trim());
				prod.setMeasure(arv(t[9]));
				prod.setUnit(t[10].trim());
				prod.setType(t[11].trim().length() > 0 ? t[11].trim() : null);
				prod.setGroupSecond(t[12].trim());
				prod.setVat(arv(t[13]));
			}
			tooted.put(prod.getID(), prod);
			tootedReverse.put(prod.getName(), prod.getID());
			allProds.add(prod.getID());
		}
		br.close();
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(getDirIn() + "prodgroup.txt"), encoding));
			while ((rida = br.readLine()) != null) {
				String[] t = rida.split(";", -1);
				if (t.length < 2)
					continue;
				ProdGroups pg = t.length > 2 && t[2].trim().equals("2") ? prodGroupsSecond : prodGroups;
				pg.put(t[0].trim(), t[1].trim(), 0);
				if (t.length > 3 && t[3].trim().equals("1"))
					prodGroupsAlter.put(t[0].trim(), t[1].trim(), 0);
			}
			br.close();
		} catch (IOException e) {
		}
		for (Object o : tooted.values()) {
			Product prod = (Product) o;
			lugeGrupp(prodGroups, prod.getGroup());
			lugeGrupp(prodGroupsAlter, prod.getGroup());
			lugeGrupp(prodGroupsSecond, prod.getGroupSecond());
		}
	}

	/** Counts one more product in the group, when the group is known. */
	private void lugeGrupp(ProdGroups pg, String grupp) {
		if (grupp != null && pg.get(grupp) != null)
			pg.put(grupp, pg.get(grupp), pg.getProdCount(grupp) + 1);
	}

	/** The distinct values a product field takes over all products (type, type2, similar type). */
	private ArrayList<String> getTyybid(int mis) {
		HashSet<String> hh = new HashSet<String>();
		for (Object o : tooted.values()) {
			Product p = (Product) o;
			String t = mis == 0 ? p.getType() : mis == 1 ? p.getType2() : p.getTypeSimi();
			if (t != null && t.trim().length() > 0)
				hh.add(t.trim());
		}
		return new ArrayList<String>(hh);
	}

	public ArrayList<String> getProdTypes() {
		return getTyybid(0);
	}

	public ArrayList<String> getProdTypes2() {
		return getTyybid(1);
	}

	public ArrayList<String> getProdTypesSimi() {
		return getTyybid(2);
	}

	/** The groups of the products on the list now (the search result), null when it is empty. */
	private ProdGroups getNaidatudGrupid(boolean teine) {
		if (searchProds == null || searchProds.size() == 0)
			return null;
		ProdGroups koik = teine ? prodGroupsSecond : prodGroups;
		ProdGroups pg = new ProdGroups();
		for (Object o : searchProds) {
			String gr = teine ? ((Product) o).getGroupSecond() : ((Product) o).getGroup();
			if (gr != null && koik.get(gr) != null)
				pg.put(gr, koik.get(gr));
		}
		return pg;
	}

	public ProdGroups getSortedMain() {
		return getNaidatudGrupid(false);
	}

	public ProdGroups getSortedMainSecond() {
		return getNaidatudGrupid(true);
	}

	public void setSelectSortment(boolean valik) {
		selectSortment = valik;
	}

	/**
	 * Fills the product list: the search result when there is one, else every product, with the
	 * selected customer's price.
	 */
	public void manageProdList() {
		if (prodList == null)
			return;
		Customer cust = getSelectedCustomer();
		prodList.removeAll(false);
		Vector valik = new Vector();
		if (searchProds != null && searchProds.size() > 0)
			valik.addAll(searchProds);
		else
			for (Object id : allProds)
				valik.add(tooted.get(id));
		for (Object o : valik) {
			Product prod = (Product) o;
			if (prod == null || (selectSortment && cust != null && cust.getSuggestedAssortment() != null && !cust.hasSuggProd(prod.getID()) && !cust.hasCustProd(prod)))
				continue;
			String hind = getPriceString(prod, cust);
			prodList.add(prod.getName().trim() + " (" + prod.getID() + ") " + hind, prod, "" + getPriceValue(prod, cust, false, false));
		}
		prodList.list.setRemProdPrice(sharedPrefs.getBoolean("priceNot", false));
		prodList.updateList();
	}

	/** Marks the product with this name (or its start) as found: lastfoundindex in the list. */
	public void locateProdName(String nimi, BufferedScrollPane list) {
		lastfoundindex = -1;
		for (int i = 0; i < list.getItemCount(); i++) {
			Product prod = (Product) list.getObject(i);
			if (prod.getName().equals(nimi) || prod.getName().trim().startsWith(nimi.trim())) {
				lastfoundindex = i;
				return;
			}
		}
	}

	/** Fills the search result with the products whose name, code or EAN holds the text. */
	public void loadFilterList(String tekst, boolean grupp, boolean naita) {
		searchProds.clear();
		String t = tekst.toLowerCase();
		for (Object id : allProds) {
			Product prod = tooted.get(id);
			if (prod == null)
				continue;
			if ((grupp ? (t.equals(prod.getGroup()) || t.equals(prod.getGroupSecond()))
					: (prod.getName().toLowerCase().indexOf(t) != -1 || prod.getID().toLowerCase().indexOf(t) != -1 || (prod.getEAN() != null && prod.getEAN().indexOf(t) != -1))))
				searchProds.add(prod);
		}
		if (naita)
			manageProdList();
	}

	/** The row layout of the product list (0-3), setting "listsize". */
	public int getListSize() {
		try {
			return Integer.parseInt(mjProps.getProperty("listsize", "0").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A product search row: the search field and its button, for the order screen. */
	public HorizontalScrollView getProdSearchPanel() {
		HorizontalScrollView hsv = new HorizontalScrollView(this);
		android.widget.LinearLayout rida = new android.widget.LinearLayout(this);
		if (prodField.getParent() != null)
			((android.view.ViewGroup) prodField.getParent()).removeView(prodField);
		if (productSearchButton.getParent() != null)
			((android.view.ViewGroup) productSearchButton.getParent()).removeView(productSearchButton);
		rida.addView(prodField);
		rida.addView(productSearchButton);
		hsv.addView(rida);
		return hsv;
	}

	/** Whether the selected customer's order has lines that are sent separately. */
	public boolean isInSeparateList() {
		if (getOrder() == null || custID == null)
			return false;
		for (Object o : getOrder().getOrderLines(custID)) {
			Product prod = getProduct(((OrderLine) o).getProduct());
			if (prod != null && prod.getSendSeparate() != null && prod.getSendSeparate().trim().length() > 0)
				return true;
		}
		return false;
	}

	/** The sum of the amounts of the order lines of this (tara) product. */
	public double getOrderLineMinSum(String prodid, Vector read) {
		double sum = 0;
		for (Object o : read) {
			OrderLine ol = (OrderLine) o;
			if (prodid.equals(ol.getProduct()))
				sum += ol.getAmount();
		}
		return sum;
	}

	public Map getShipModes() {
		try {
			if (shipModes == null)
				shipModes = loader.loadShipModes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return shipModes;
	}

	public Map getShipCondition() {
		try {
			if (shipConds == null)
				shipConds = loader.loadShipConds();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return shipConds;
	}

	public HashMap getPriceListModes() {
		try {
			if (priceListModes == null)
				priceListModes = loader.loadPriceListModes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return priceListModes;
	}

	// ******************** diilerid ja listingud (dealers and listings)

	public HashMap<String, Dealer> getDealersList() {
		return dealersList;
	}

	public void setDealersList(HashMap<String, Dealer> list) {
		dealersList = list;
	}

	public HashSet<String> getDealersPositiveStock() {
		return dealersPositiveStock;
	}

	public void setDealersPositiveStock(HashSet<String> set) {
		dealersPositiveStock = set;
	}

	public ArrayList getDealersPointer() {
		return dealersPointer;
	}

	public ArrayList getWarePointer() {
		return warePointer;
	}

	public void showDealerProdsDialog() {
		new DealerProductDialog(this).show();
	}

	/**
	 * The pad's dealer button: the dealers that have the product (row sel) in stock, to choose the
	 * one the order's lines go to (DealerDialog sets setOrderLinesDealer and currentDealer).
	 */
	public void doDealer2(Product prod, int sel) {
		DealerDialog dd = new DealerDialog(this, true);
		dd.setProd(prod, sel);
		dd.show();
	}

	/** Asks for the warehouse when the customer has none chosen yet. */
	public void testSelWare(Object filter) {
		if (getSelectedCustomer().getWare() == null && warePointer != null && warePointer.size() > 0)
			new WarehouseDialog(this).show();
	}

	/** The products listed at the customer: prodListing maps a customer code to its product codes. */
	private HashSet<String> getListing(String kood) {
		if (prodListing == null)
			prodListing = new HashMap();
		String k = kood != null ? kood : custID;
		if (prodListing.get(k) == null)
			prodListing.put(k, new HashSet<String>());
		return (HashSet<String>) prodListing.get(k);
	}

	public void addListing(String kood, String prodid) {
		getListing(kood).add(prodid);
	}

	public void remListing(String kood, String prodid) {
		getListing(kood).remove(prodid);
	}

	public boolean hasListing(String kood, String prodid) {
		return getListing(kood).contains(prodid);
	}

	/** Saves the listings to listing.obj, where the Loader reads them from. */
	public void saveListing() {
		try {
			Utils.saveObject(prodListing, getDirIn() + "listing.obj");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ******************** pildid (pictures)

	public String getPictNameOnly() {
		return pictNameOnly;
	}

	/**
	 * Queues the last picture (pictNameOnly, in images or taskimages) for upload to the server. One in
	 * images is sent from a copy in images/history: Reporter.sendPictures moves or deletes what lies in images.
	 */
	public void pictureRest() {
		File f = new File(appDir + "/images/" + pictNameOnly);
		File his = new File(appDir + "/images/history/" + pictNameOnly);
		if (f.exists()) {
			his.getParentFile().mkdirs();
			try {
				Utils.copyFile(f, his);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		lisaFailiSaatmine(his.exists() ? his : new File(appDir + "/taskimages/" + pictNameOnly));
	}

	/** A file upload entry in the REST queue, saved at once (restinfo.obj). */
	private void lisaFailiSaatmine(File f) {
		if (!f.exists())
			return;
		MyJSON restFile = new MyJSON();
		restFile.setUrl("https://api.salesapp.example/rest/fileupload/");
		restFile.setJson(f.getAbsolutePath());
		restFile.setSendfile(true);
		if (!restInfo.contains(restFile))
			restInfo.add(restFile);
		try {
			Utils.saveObject(restInfo, tempdir + "restinfo.obj");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues for upload the files the server misses (missingfiles.json: names, or objects with a
	 * file name) that are found among the pictures.
	 */
	public void uploadMissingFiles() {
		try {
			org.json.simple.JSONArray failid = (org.json.simple.JSONArray) new org.json.simple.parser.JSONParser()
					.parse(Utils.readFile(new File(tempdir + "missingfiles.json"), "utf-8"));
			for (Object o : failid) {
				Object nimi = o instanceof org.json.simple.JSONObject ? ((org.json.simple.JSONObject) o).get("fileName") : o;
				if (nimi == null)
					continue;
				File f = new File(appDir + "/images/history/" + nimi);
				lisaFailiSaatmine(f.exists() ? f : new File(appDir + "/images/" + nimi));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the product pictures from picturl (picturl + code + ".jpg") into appDir/image/, in the
	 * background: the given product only, or every product; mode 2 fetches only those missing.
	 */
	public void downloadPicturesURL(final String prodid, final int mode) {
		final String url = mjProps.getProperty("picturl");
		if (url == null || url.trim().length() == 0)
			return;
		new File(appDir + "/image/").mkdirs();
		final ArrayList<String> koodid = prodid != null ? new ArrayList<String>(Collections.singletonList(prodid)) : new ArrayList<String>(allProds);
		new Thread(new Runnable() {
			public void run() {
				ReportingService serv = getNewServ();
				for (String kood : koodid) {
					File f = new File(appDir + "/image/" + kood + ".jpg");
					if (mode == 2 && f.exists())
						continue;
					try {
						if (serv.getWEBFile(url.trim() + kood + ".jpg", f.getAbsolutePath(), SalesModule.this) && getProduct(kood) != null)
							getProduct(kood).setHasPicture(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}


	// ---- orders ----

	/** The export driver last made by getExportDriver, kept while the setting names the same class. */
	private AbstractExport exportDriver = null;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order ord) {
		order = ord;
	}

	/**
	 * Adds one line for the customer. The price is the product's selected price, or its price for the
	 * customer when none is selected; with a percentage discount the line keeps the list price and the
	 * discount is applied on summing (Order.getOrderSum3, OrderLine.getDiscountPrice).
	 */
	public void addOrderLine(Product prod, Customer cust, double kogus, double ale, Dealer vendor, double misc,
			double laost, double last, double soovit, int ordBrTeg, double lastlaost, int redSign) {
		if (ale < 0 && cust.isDiscountSelected())	// the customer's discount (DiscountDialog) for a line without its own
			ale = cust.getDiscount();
		double hind = prod.getSelectedPrice();
		if (hind <= 0 || ale > 0)
			hind = getPriceValue(prod, cust, false, false);
		order.insert(cust, prod.getID(), prod.getName(), kogus, hind, order.getOrderLines().size(), new Date(), ale,
				vendor, misc, laost, last, soovit, lastlaost, prod.getPl(), redSign, prod.getOrigDokum(),
				prod.getReturnReaason(), null, ordBrTeg, prod.getSelectedAction(), prod.getSelProdinfo(),
				lastLocation != null ? new MyLocation(lastLocation) : null);
		cust.setOrderChanged(true);
		order.setChanged(true);
	}

	/**
	 * Puts the amounts entered in the list into the order of the selected customer: each entered
	 * product with a selected amount gives a line with its price and discount, then its entry (amount,
	 * discount, price, action) is cleared, as the list shows the order's lines apart from what is being
	 * entered. The lines go to the dealer chosen for the order's lines (DealerDialog), else to the
	 * customer's dealer.
	 */
	public void addProdListOrders() {
		Customer cust = getSelectedCustomer();
		if (cust == null)
			return;
		for (int i = 0; i < orderLinesInEnteredOrder.size(); i++) {
			Product prod = (Product) orderLinesInEnteredOrder.get(i);
			if (prod == null || prod.getSelectedAmount() == 0)
				continue;
			addOrderLine(prod, cust, prod.getSelectedAmount(), prod.getSelDiscount(), setOrderLinesDealer ? currentDealer : cust.getCurrentDealer(), 0.0, 0.0,
					0.0, 0.0, -1, 0.0, prod.getSelectedAmount() < 0 ? 1 : 0);
			prod.setSelectedAmount(0);
			prod.setSelDiscount(-1);
			prod.setSelectedPrice(0);
			prod.setSelectedAction(null);
		}
		orderLinesInEnteredOrder.clear();
		cust.setOrderChanged(true);
		exportToFile("01", cust);
	}

	/** Opens the amount dialog for the product; with edit on the customer's existing line. */
	public void addOrderLineDialog(Product prod, boolean edit) {
		addAmOrd = new ProdAmountChangeDialog(this, prod, edit ? order.getOrderLine(custID, prod.getID()) : null);
		addAmOrd.show();
	}

	/**
	 * Adds an order without products for a visit that ends with no sale (the text tells why), so the
	 * visit is sent and kept in history like an order.
	 */
	public void addEmptyOrder(String text, boolean closeVisit, boolean selcust, boolean markcall, Customer cuin) {
		Customer cust = cuin != null ? cuin : getSelectedCustomer();
		if (cust == null)
			return;
		Product tyhi = new Product("empty");
		tyhi.setName(text);
		tyhi.setUnit("");
		tyhi.setEAN("");
		tooted.put(tyhi.getID(), tyhi);	// the exports find the visit's line by its product
		order.insert(cust, tyhi.getID(), text, 0, 0, order.getOrderLines().size(), new Date(), -1, null, 0.0, 0.0, 0.0, 0.0,
				0.0, 0, 0, null, null, null, -1, null, text, lastLocation != null ? new MyLocation(lastLocation) : null);
		if (closeVisit)
			cust.setVisitEnd();
		if (selcust)
			cust.outcome = true;
		cust.setOrderChanged(true);
		exportToFile("02", cust);
		if (markcall)
			startOrdSendingTask();
	}

	/**
	 * Sum of a history order as its invoice shows it: discounted line prices times amounts, each line
	 * rounded to cents, plus VAT when prices are shown with VAT. Return lines (negative amounts) reduce
	 * the sum.
	 */
	public double calcOrderSum(History his) {
		double sum = 0;
		Customer cust = (Customer) kliendid.get(his.getCustID());
		for (Enumeration en = his.getLines().elements(); en.hasMoreElements();) {
			OrderLine ol = (OrderLine) en.nextElement();
			double rida = ol.getDiscountPrice() * ol.getAmount();
			Product prod = tooted.get(ol.getProduct());
			if (isShowPriceWhitVat() && prod != null)
				rida = rida * (100 + prod.getVat(cust)) / 100;
			sum += Order.round(rida, 2);
		}
		return sum;
	}

	/** Removes the selected customer's lines from the order once they are sent or printed. */
	public void clearOrdForCust() {
		if (custID == null)
			return;
		order.removeOrderForCustomer(custID);
		Customer cust = (Customer) kliendid.get(custID);
		if (cust != null)
			cust.setOrderChanged(false);
		orderLinesInEnteredOrder.clear();
		exportToFile("03", cust);
	}

	/** Refreshes the order list of the show room (all customers' lines). */
	public void refOrdList() {
		order.sort(getSelectedCustomer());
		refOrdCustList();
	}

	/**
	 * In open amount mode the lines opened for the customer are taken out of the order into the product
	 * list, where addProdListOrders puts them back with the amounts entered.
	 */
	public void testOpenedLines() {
		Customer cust = getSelectedCustomer();
		if (cust == null)
			return;
		for (Enumeration en = order.getOrderLines((String) cust.getID()).elements(); en.hasMoreElements();) {
			OrderLine ol = (OrderLine) en.nextElement();
			Product prod = tooted.get(ol.getProduct());
			if (prod != null && prod.getSelectedAmount() == 0) {
				prod.setSelectedAmount(ol.getAmount());
				prod.setSelDiscount(ol.getDiscount());
				orderLinesInEnteredOrder.add(prod);
				order.removeLine((String) cust.getID(), ol.getProduct());
			}
		}
		manageProdList();
	}

	/**
	 * Keeps the unsent order in tempdir (one ".order" file per customer, which AboutDialog restores),
	 * so nothing is lost when the app stops. With a customer only that customer's file is rewritten.
	 */
	public void exportToFile(String code, Customer cust) {
		File dir = new File(tempdir);
		dir.mkdirs();
		ArrayList custs = order.getCustomers();
		if (cust == null) {
			String[] names = dir.list();
			for (int i = 0; names != null && i < names.length; i++)
				if (names[i].endsWith(".order"))
					new File(dir, names[i]).delete();
		} else {
			new File(dir, Utils.escapeFileName((String) cust.getID()) + ".order").delete();
			custs = new ArrayList();
			if (order.getNumOfLines((String) cust.getID()) > 0)
				custs.add(cust.getID());
		}
		for (Iterator i = custs.iterator(); i.hasNext();) {
			String id = (String) i.next();
			try {
				Utils.saveObject(order.getOrderForCustomer(id), tempdir + Utils.escapeFileName(id) + ".order");
			} catch (Exception e) {
				Utils.writeLog(e, dirIn);
			}
		}
		System.out.println("exportToFile " + code + " " + custs);
	}

	/**
	 * The ERP export driver named by the setting "exp.driver" (the simple name of one of the
	 * *Export classes); the given name overrides the setting. MsgExport when none is set.
	 */
	public AbstractExport getExportDriver(String name) {
		if (name == null)
			name = sharedPrefs.getString("exp.driver", mjProps.getProperty("exp.driver", "MsgExport"));
		if (exportDriver != null && exportDriver.getClass().getSimpleName().equals(name))
			return exportDriver;
		try {
			exportDriver = (AbstractExport) Class.forName(AbstractExport.class.getPackage().getName() + "." + name)
					.getConstructor(SalesModule.class).newInstance(this);
		} catch (Exception e) {
			exportDriver = new MsgExport(this);
		}
		return exportDriver;
	}

	/**
	 * Writes the order in the driver's format into tempdir under the driver's file name and returns
	 * that file; it stays there until sent (sendFolderOrders). Each document takes the next number of
	 * the "nr" serial (a document without one carries it), before the driver reads or takes it; its
	 * lines carry the customer's chosen payment term as "MT". The driver is handed the document's
	 * customer (setCustid) before it is asked for the data and the name.
	 */
	public File writeExport(Order ord) throws IOException {
		AbstractExport drv = getExportDriver(null);
		drv.setCustid((String) ord.getCustomers().get(0));
		int nr = getAndUpdateSerial("nr");
		if (ord.getDokNR() <= 0)
			ord.setDokNR(nr);
		for (Enumeration en = ord.getOrderLines().elements(); en.hasMoreElements();) {
			OrderLine ol = (OrderLine) en.nextElement();
			Customer cust = (Customer) kliendid.get(ol.getCustID());
			if (cust != null)
				ol.getExtras().put("MT", "" + cust.getPaymTerm());
		}
		String data;
		exportNr = nr;
		try {
			data = drv.getExportData(ord);
		} finally {
			exportNr = 0;
		}
		File f = new File(tempdir + drv.getFileName());
		Utils.writeToFileEncoding(f.getAbsolutePath(), data, encoding != null ? encoding : "utf-8");
		return f;
	}

	/** A history order put back into the order is exported and sent at once. */
	public void preexport() {
		Customer cust = getSelectedCustomer();
		if (cust != null)
			cust.setOrderChanged(true);
		order.setChanged(true);
		exportToFile("04", null);
		startOrdSendingTask();
	}

	// ---- history and invoices ----

	/** The invoice driver named by "invoice.driver": one of the PDFInvoice classes, else HTMLInvoice. */
	private Invoice getInvoiceDriver(int serial, int serial2, Customer cust) {
		String drv = mjProps.getProperty("invoice.driver", "");
		if (drv.startsWith("PDFInvoiceCandy"))
			return new PDFInvoiceCandy(this, serial, serial2, cust);
		if (drv.startsWith("PDFInvoiceLedinta"))
			return new PDFInvoiceLedinta(this, serial, serial2, cust);
		if (drv.startsWith("PDFInvoiceRomo"))
			return new PDFInvoiceRomo(this, serial, serial2, cust);
		if (drv.startsWith("PDFInvoiceSkaita"))
			return new PDFInvoiceSkaita(this, serial, serial2, cust);
		if (drv.startsWith("PDF"))
			return new PDFInvoice(this, serial, serial2, cust);
		return new HTMLInvoice(this, serial, serial2, cust);
	}

	/** Writes the order into history; with print also the invoices. */
	public void writeHistory(boolean print) {
		writeHistory(order, print ? "P" : "");
	}

	/**
	 * Writes each customer's order into its history (newest is ".1.txt", older ones move up to
	 * ".6.txt"); with text "P" also the invoice of each. Returns the last invoice written.
	 */
	public Invoice writeHistory(Order ord, String text) {
		Invoice inv = null;
		new File(historyDir).mkdirs();
		for (Iterator i = ord.getCustomers().iterator(); i.hasNext();) {
			String id = (String) i.next();
			Customer cust = (Customer) kliendid.get(id);
			History his = new History(id, text);
			his.setDoknr(ord.getDokNR());
			his.setWarehouse(ord.getWarehouse());
			if (cust != null && cust.getComment() != null)
				his.setComment(cust.getComment());
			for (Enumeration en = ord.getOrderLines(id).elements(); en.hasMoreElements();)
				his.addProductLine((OrderLine) en.nextElement());
			String base = historyDir + Utils.escapeFileName(id);
			for (int n = 5; n >= 1; n--)
				new File(base + "." + n + ".txt").renameTo(new File(base + "." + (n + 1) + ".txt"));
			try {
				Utils.saveObject(his, base + ".1.txt");
				if (text.equals("P") && cust != null) {
					inv = getInvoiceDriver(getNrSerial(), ord.getDokNR(), cust);
					for (Enumeration en = his.getLines().elements(); en.hasMoreElements();)
						inv.addLine((OrderLine) en.nextElement());
					inv.write();
					lastInvoice = inv.getFileName();
				}
			} catch (IOException e) {
				showError(e);
			}
		}
		return inv;
	}

	/** The file of the invoice written last. */
	private String lastInvoice = null;

	/** Writes the invoice of the selected customer's order and opens it for printing. */
	public void printLastInvoice() {
		Order ord = order.getOrderForCustomer(custID);
		if (isPilot())
			writePilotExport(ord);
		Invoice inv = writeHistory(ord, "P");
		if (inv == null)
			return;
		File f = new File(inv instanceof HTMLInvoice ? inv.getFileName() : inv.getFileNamePDF());
		Intent in = new Intent(Intent.ACTION_VIEW);
		in.setDataAndType(android.support.v4.content.FileProvider.getUriForFile(this, "ee.velvonor.sm.fileprovider", f),
				inv instanceof HTMLInvoice ? "text/html" : "application/pdf");
		in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(in);
		} catch (Exception e) {
			setStatus(getStringR(R.string.noinvoice) + " " + f.getName());
		}
	}

	/** A printed or confirmed pilot document leaves its export file, and the driver's extra info file, in tempdir's pilot/ for Send (sendFolderOrders). */
	public void writePilotExport(Order ord) {
		if (ord.getOrderLines().size() == 0)
			return;
		try {
			File[] files = { writeExport(ord), writeExtraInfo(ord) };
			new File(tempdir + "pilot").mkdir();
			for (int i = 0; i < files.length; i++)
				if (files[i] != null)
					files[i].renameTo(new File(tempdir + "pilot/" + files[i].getName()));
		} catch (IOException e) {
			showError(e);
		}
	}

	/** Marks the selected customer's button once the customer's order is in history. */
	public void testHistory() {
		Customer cust = getSelectedCustomer();
		if (cust != null && new File(historyDir + Utils.escapeFileName((String) cust.getID()) + ".1.txt").exists()
				&& order.getNumOfLines((String) cust.getID()) == 0)
			cust.setOrderChanged(false);
	}

	public void showHistory() {
		new HistoryFrame(this, false).show();
	}

	/** Adds a sent message to the report of sent e-mails (DialogShowers.showSentEmails); save keeps it in dirIn. */
	public synchronized void saveEmailReport(String text, boolean save) {
		sentEmailReportMessages.put(new Date(), ((DateFormat) getDF().clone()).format(new Date()) + " " + text);
		if (save)
			try {
				Utils.saveObject(sentEmailReportMessages, dirIn + "sentemails.obj");
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	// ---- sending ----

	/** A mail through the SMTP settings, to the given address. */
	private Email newMail(String to, String subject) {
		Email mail = new Email(null, this);
		if (username != null && username.length() > 0 && password != null && password.length() > 0) {
			mail.setPass(password);
			mail.setUser(username);
		}
		if (smtpSsl)
			mail.setSsl(true);
		if (smtpPort != null && smtpPort.length() > 0)
			mail.setPort(smtpPort);
		mail.setSMTP(smtpHost);
		mail.setFrom(fromMail);
		mail.setFilesTo(to);
		mail.setSubjectFilesTo(subject);
		mail.setSendNotice(false);
		return mail;
	}

	/** Sends one export file by mail with the given body, none when null (or to AWS when aws.send is set); deletes it once sent. */
	private boolean sendOrderFile(File f, String body) {
		try {
			if (mjProps.getProperty("aws.send") != null) {
				if (!Utils.sendAWS(f.getAbsolutePath(), mjProps, null, null, this))
					throw new IOException("AWS was not sent ORDER");
			} else {
				Email mail = newMail(mjProps.getProperty("email"), "Mob " + getAgentname() + " " + f.getName());
				mail.setBody(body);
				mail.addAttach(f.getAbsolutePath());
				mail.send();
			}
			saveEmailReport("ORDER " + f.getName(), true);
			f.delete();
			return true;
		} catch (Exception e) {
			Utils.writeLog(e, dirIn);
			return false;
		}
	}

	/** Writes a driver's HTML form into tempdir under the name with the document's customer; null when the form is blank. */
	private File writeInfoFile(String name, Order part, String info) throws IOException {
		if (info == null || info.trim().length() == 0)
			return null;
		File f = new File(tempdir + name + "-" + Utils.escapeFileName((String) part.getCustomers().get(0)) + ".html");
		Utils.writeToFileEncoding(f.getAbsolutePath(), info, encoding != null ? encoding : "utf-8");
		return f;
	}

	/** The pretension (PretensionDialog) goes out with its customer's order, in the export driver's return info where it has one. */
	private void sendPretension(Order part) throws IOException {
		if (pretension == null)
			return;
		File f = writeInfoFile("pretension", part, getExportDriver(null).getReturnInfo(part, pretension));
		if (f != null && sendOrderFile(f, null))
			pretension = null;
	}

	/**
	 * The driver's extra info on the document just exported (its return request), as the document's
	 * own file; null when it has none, or when the driver can't write it from the lines (logged), so
	 * that the document still goes.
	 */
	private File writeExtraInfo(Order part) throws IOException {
		String info;
		try {
			info = getExportDriver(null).getExtraInfo(part);
		} catch (RuntimeException e) {
			Utils.writeLog(e, dirIn);
			return null;
		}
		return writeInfoFile("return-" + part.getDokNR(), part, info);
	}

	/**
	 * The customers ("id|split") whose order goes out now: all of them, or with onlyChanged those
	 * whose order was changed since sending.
	 */
	public ArrayList sendSelection(boolean onlyChanged) {
		ArrayList res = new ArrayList();
		for (Enumeration en = order.getCustomersSplited().elements(); en.hasMoreElements();) {
			String id = (String) en.nextElement();
			Customer cust = (Customer) kliendid.get(id.substring(0, id.indexOf("|")));
			if (!onlyChanged || (cust != null && cust.isOrderChanged()))
				res.add(id);
		}
		return res;
	}

	/**
	 * Exports and sends the selected customers' orders (each "id|split" as its own document, the
	 * driver's mail text as the mail's body), with the discount lines as a note to the agent; sent
	 * orders go to history and leave the order, and the driver's extra info on each follows it.
	 */
	public void sendMail(String discountLines, int dokNr, Order ord, ArrayList selected) {
		for (Iterator i = selected.iterator(); i.hasNext();) {
			String id = (String) i.next();
			Order part = ord.getOrderForCustomerSplit(id);
			if (part.getOrderLines().size() == 0)
				continue;
			if (dokNr > 0)
				part.setDokNR(dokNr);
			try {
				if (sendOrderFile(writeExport(part), getExportDriver(null).getMessageText(part))) {
					writeHistory(part, "");
					saveTodaySent(part);
					ord.removeOrderForCustomerSplit(id);
					File extra = writeExtraInfo(part);
					if (extra != null)
						sendOrderFile(extra, null);
					sendPretension(part);
				}
			} catch (IOException e) {
				showError(e);
			}
		}
		if (discountLines != null && discountLines.trim().length() > 0 && getAgentEmail() != null)
			try {
				Email mail = newMail(getAgentEmail(), "Mob " + getAgentname() + " " + getStringR(R.string.discount));
				mail.setBody(discountLines);
				mail.send();
			} catch (Exception e) {
				Utils.writeLog(e, dirIn);
			}
		exportToFile("05", null);
	}

	/** Pilot version: the whole order goes as one document. */
	public void sendPilotMail(String discountLines) {
		sendMail(discountLines, -1, order, sendSelection(false));
	}

	/** Sends the current order (milk and delivery modes); true when all was sent. */
	public boolean sendOrders() {
		sendMail(null, -1, order, sendSelection(false));
		return order.getOrderLines().size() == 0;
	}

	/** Sends the export files that stayed unsent in tempdir and the pilot's documents in its pilot/. */
	public void sendFolderOrders() {
		String[] names = new File(tempdir).list();
		String prefix = getAgent() + ".";
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].startsWith(prefix) && names[i].endsWith(".txt"))
				sendOrderFile(new File(tempdir + names[i]), null);
		File[] docs = new File(tempdir + "pilot").listFiles();
		for (int i = 0; docs != null && i < docs.length; i++)
			sendOrderFile(docs[i], null);
	}

	/** Sends the day's reports in the background (console.useownzip). */
	public void sendReports() {
		new Thread(new Runnable() {
			public void run() {
				Reporter.sendReport(getPlanBonusInfo(), SalesModule.this);
			}
		}).start();
	}

	/** Sends the queued REST requests in the background; the queue is kept in restinfo.obj. */
	public void sendRestInfoinAsyncTask() {
		if (restInfo == null || restInfo.size() == 0)
			return;
		new Thread(new Runnable() {
			public void run() {
				Utils.setSendRestMsg(restInfo, SalesModule.this);
			}
		}).start();
	}

	/** Queues one REST request and saves the queue. */
	private void addRest(String url, String json, boolean patch) {
		MyJSON myson = new MyJSON();
		myson.postauth = true;
		myson.patchauth = patch;
		myson.setUrl(url);
		if (json != null)
			myson.setJson(json);
		if (restInfo == null)
			restInfo = new Vector<MyJSON>();
		restInfo.add(myson);
		try {
			Utils.saveObject(restInfo, tempdir + "restinfo.obj");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addMilageToRest(MilageLine line) {
		org.json.simple.JSONObject js = new org.json.simple.JSONObject();
		js.put("agent", agent);
		js.put("start", line.getStart());
		js.put("end", line.getEnd());
		js.put("own", line.getOwn());
		js.put("memo", line.getMemo());
		js.put("date", line.getStartCal().getTimeInMillis());
		addRest("https://api.salesapp.example/rest/milage", js.toString(), false);
	}

	/** Adds the driven kilometres to the running total of the day's car milage. */
	public void addKilomeetrid(double km) {
		saveSerialProps("spidojooksev", String.valueOf(getPropsVisit("spidojooksev") + km));
	}

	/** Stores the day's driven kilometres from the car milage line, replacing the running total. */
	public void saveKmRunning(double km) {
		saveSerialProps("spidojooksev", String.valueOf(km));
	}

	private void startTask(final Runnable r) {
		new Thread(r).start();
	}

	public void startOrdSendingTask() {
		// the frame is a dialog: it is made here, on the main thread
		final SendMailFrame frame = getSendMailFrame();
		startTask(new Runnable() {
			public void run() {
				frame.sendAll();
			}
		});
	}

	public void startOrdFolderSendingTask() {
		startTask(new Runnable() {
			public void run() {
				sendFolderOrders();
				setStatus(R.string.datasent);
			}
		});
	}

	public void startExtraStuffSendingTask() {
		final SendMailFrame frame = getSendMailFrame();
		startTask(new Runnable() {
			public void run() {
				frame.sendExtraStuff();
			}
		});
	}

	public void startPicSendingTask() {
		startTask(new Runnable() {
			public void run() {
				Reporter.sendPictures(SalesModule.this);
			}
		});
	}

	public void startRepSendingTask() {
		final PlanBonusInfo pbinfo = getSendMailFrame().getPbinfo();
		startTask(new Runnable() {
			public void run() {
				Reporter.sendReport(pbinfo, SalesModule.this);
			}
		});
	}

	/** Sends the car milage report of the month (CarMilageReportFrame). */
	public void startCMSendingTask() {
		startTask(new Runnable() {
			public void run() {
				HashMap ml = Utils.loadMilage(SalesModule.this);
				for (Iterator i = ml.values().iterator(); i.hasNext();)
					addMilageToRest((MilageLine) i.next());
				Utils.setSendRestMsg(restInfo, SalesModule.this);
			}
		});
	}

	/** Sends the month plan of visits (TaskDialog) to the manager. */
	public void startMonthPlanSendingTask() {
		startTask(new Runnable() {
			public void run() {
				try {
					Email mail = newMail(mjProps.getProperty("managermail"), getAgent() + " " + getAgentname() + " " + getStringR(R.string.monthplan));
					mail.addAttach(dirIn + "calls.txt");
					mail.send();
					saveEmailReport("MONTHPLAN", true);
				} catch (Exception e) {
					Utils.writeLog(e, dirIn);
				}
			}
		});
	}

	/** Mails a text file in dirIn to the address of the setting, once; the file is removed when sent. */
	private void sendInfoFile(String file, String addrKey, String subject) {
		File f = new File(dirIn + file);
		if (!f.exists() || mjProps.getProperty(addrKey) == null)
			return;
		try {
			Email mail = newMail(mjProps.getProperty(addrKey), subject + " " + getAgent() + " " + getAgentname());
			mail.addAttach(f.getAbsolutePath());
			mail.send();
			saveEmailReport(subject, true);
			f.delete();
		} catch (Exception e) {
			Utils.writeLog(e, dirIn);
		}
	}

	public void sendCreditInfo() {
		sendInfoFile("creditinfo.txt", "creditmail", "CREDITINFO");
	}

	public void sendCustDegustInfoMess() {
		Utils.sendCustDegustInfoMess(this);
	}

	public void sendDefectiveMail() {
		Utils.sendDefectiveMail(this);
	}

	// ---- supervisor ----

	public SuperVisorDialog getSuperVisor() {
		if (superVisor == null) {
			superVisor = new SuperVisorDialog(this, false, false);
			superVisor.setComment(" ");
		}
		return superVisor;
	}

	/** Sends the supervisor evaluations kept in supervisor.sup to the supervisor, then clears them. */
	public void sendSuperVisorMail() {
		File f = new File(dirIn + "supervisor.sup");
		if (!f.exists())
			return;
		try {
			SupervisorInfo info = (SupervisorInfo) Utils.readObject(f.getAbsolutePath());
			addRestSupervisorInfo(info.getLines());
			sendRestInfoinAsyncTask();
			f.delete();
			superVisor = null;
			saveEmailReport("SUPERVISOR " + info.getLines().size(), true);
		} catch (Exception e) {
			Utils.writeLog(e, dirIn);
		}
	}

	/** Queues the evaluation lines for the REST supervisors endpoint. */
	public void addRestSupervisorInfo(Vector<SuperVisorEvalLine> lines) {
		org.json.simple.JSONArray arr = new org.json.simple.JSONArray();
		for (SuperVisorEvalLine l : lines) {
			org.json.simple.JSONObject js = new org.json.simple.JSONObject();
			js.put("agent", agent);
			js.put("custid", l.getCustID());
			js.put("prodid", l.getProdID());
			js.put("comment", l.getComment());
			js.put("price", l.getNormalPrice());
			js.put("amoun", l.getAmount());
			js.put("totalcategory", l.getPercentageFromTotalCategory());
			js.put("coldcategory", l.getPercentageFromColdCategory());
			js.put("pallcategory", l.getPercentageFromPallCategory());
			js.put("shelfcategory", l.getPercentageFromShelfCategory());
			js.put("restcategory", l.getPercentageFromRestCategory());
			js.put("resint1", l.getResInt1());
			js.put("resint2", l.getResInt2());
			js.put("resint3", l.getResInt3());
			js.put("resstr1", l.getResStr1());
			js.put("resstr2", l.getResStr2());
			js.put("resstr3", l.getResStr3());
			arr.add(js);
		}
		addRest("https://api.salesapp.example/rest/supervisors", arr.toString(), false);
	}

	/** Opens the supervisor evaluation: for one product, for the questionnaires ids, or all. */
	public void showSuperVisorEval(boolean prodsOnly, ArrayList<String> ids, Product prod) {
		getSuperVisor();
		if (superVisor.visorList == null)
			superVisor.visorList = new SupervisorInfo(getAgent(), getAgentname());
		if (prod != null) {
			SVProdDialog svp = new SVProdDialog(this, prod, null, superVisor.visorList);
			svp.setStuff(prod, null, superVisor.visorList);
			svp.show();
			return;
		}
		// The questionnaires' lines (Loader.loadQuestions), only those of ids when given.
		ArrayList list = new ArrayList();
		if (quests != null)
			for (Iterator i = quests.keySet().iterator(); i.hasNext();) {
				QuestHeader qh = (QuestHeader) i.next();
				if (ids == null || ids.contains(qh.id))
					list.addAll((ArrayList) quests.get(qh));
			}
		SupervisorInfo visorList = superVisor.visorList;
		superVisor = new SuperVisorDialog(this, prodsOnly, false);
		superVisor.visorList = visorList;
		superVisor.refreshList(list, this);
		superVisor.show();
	}

	public void showSuperVisorEvalProdsOlny() {
		showSuperVisorEval(true, null, null);
	}

	/** Asks whether the out-of-stock lines are mailed to the customer's manager. */
	public void askOOSSending(final ArrayList lines) {
		final StringBuffer sb = new StringBuffer();
		for (Iterator i = lines.iterator(); i.hasNext();) {
			SuperVisorEvalLine l = (SuperVisorEvalLine) i.next();
			Product p = tooted.get(l.getProdID());
			sb.append(l.getProdID() + " " + (p != null ? p.getName() : "") + lineSep);
		}
		new android.app.AlertDialog.Builder(this).setTitle("OOS " + getSelectedCustomer().getName()).setMessage(sb.toString())
				.setPositiveButton(getStringR(R.string.yes), new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface d, int w) {
						final String to = mjProps.getProperty("managermail");
						startTask(new Runnable() {
							public void run() {
								try {
									Email mail = newMail(to, "OOS " + getSelectedCustomer().getName());
									mail.setBody(sb.toString());
									mail.send();
									saveEmailReport("OOS " + sb, true);
								} catch (Exception e) {
									Utils.writeLog(e, dirIn);
								}
							}
						});
					}
				}).setNegativeButton(getStringR(R.string.no), null).show();
	}

	// ---- tasks / CRM ----

	/** The state change with the time the caller stamped on the task (the queue may go out later). */
	private void sendTaskState(CrmInfo info, String state, long time) {
		org.json.simple.JSONObject js = new org.json.simple.JSONObject();
		js.put("agent", agent);
		js.put("agentname", getAgentname());
		js.put("time", time);
		addRest("https://api.taskbackend.example/rest/task/" + info.getQuestid() + "/" + state, js.toString(), false);
		sendRestInfoinAsyncTask();
	}

	public void sendTaskSeen(CrmInfo info) {
		sendTaskState(info, "seen", info.taskseen);
	}

	public void sendTaskAccept(CrmInfo info) {
		sendTaskState(info, "accept", info.taskaccepted);
	}

	public void sendTaskStart(CrmInfo info) {
		sendTaskState(info, "start", info.taskstarted);
	}

	public void sendTaskEnd(CrmInfo info) {
		sendTaskState(info, "end", info.taskended);
	}

	public void sendTaskComplete(CrmInfo info) {
		sendTaskState(info, "complete", info.taskcompleted);
	}

	/** The completed task with its data (getCRMDATA) and closing place. */
	public void sendTaskCompletedJSON(CrmInfo info) {
		org.json.simple.JSONObject js = new org.json.simple.JSONObject();
		js.put("data", info.getCRMDATA());
		js.put("completed", info.taskcompleted);
		if (info.closedLocation != null)
			js.put("location", info.closedLocation.getLocationString());
		addRest("https://api.taskbackend.example/rest/task/" + info.getQuestid() + "/completed", js.toString(), false);
		sendRestInfoinAsyncTask();
	}

	/** A new task for the selected customer. */
	public void addTaskInfo() {
		CrmInfo info = new CrmInfo(custID != null ? custID : "none");
		info.setAgent(agent);
		info.setAgentname(getAgentname());
		info.taskcreated = System.currentTimeMillis();
		new TaskEditDialog(this, info, true).show();
	}

	/** The CRM messages of the selected customer. */
	public void addCrmInfo() {
		crmdia = new CRMDialog(this, false);
		crmdia.show();
	}

	/** Reloads the customers' tasks from the server in the background. */
	public void refreshTask(CrmInfo info) {
		ExecutorService ex = Executors.newSingleThreadExecutor();
		ex.execute(crmView != null ? new CustomerTaskInfoRefreshTask(this, ex) : new CustomerTaskInfoTask(this, ex));
	}

	/** Opens the tasks of the selected customer when it has open ones (all, or with full every task). */
	public void testTask(boolean show, boolean full) {
		Customer cust = getSelectedCustomer();
		if (cust == null || taskHash == null)
			return;
		Vector<CrmInfo> tasks = (Vector<CrmInfo>) taskHash.get(cust.getID());
		boolean open = false;
		for (int i = 0; tasks != null && i < tasks.size(); i++)
			if (!tasks.get(i).isDone())
				open = true;
		if (show && (open || full)) {
			crmdia = new CRMDialog(this, full);
			crmdia.show();
		}
	}

	/** Downloads the task pictures into appDir/taskimages and shows them in the open task (ted). */
	public void loadTaskPict(final String[] urls, final String[] ids) {
		startTask(new Runnable() {
			public void run() {
				new File(appDir + "/taskimages/").mkdirs();
				for (int i = 0; i < urls.length; i++) {
					File f = new File(appDir + "/taskimages/" + Utils.cleanLitLatEst(ids[i]));
					if (f.exists())
						continue;
					try {
						Utils.copyToFile(new URL(urls[i]).openStream(), f.getPath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (ted != null)
							ted.show();
					}
				});
			}
		});
	}

	// ---- delivery, milk ----

	/** Rebuilds the delivery view after returned goods were added to the customer. */
	public void reqLoadTransa() {
		runOnUiThread(new Runnable() {
			public void run() {
				setContentView(new TransaView(SalesModule.this));
			}
		});
	}

	/** Empties the milk form for the next entry; all also clears the temperature. */
	public void resetMilkView(boolean all) {
		((EditText) milkLayout.findViewById(R.id.amount)).setText("");
		((EditText) milkLayout.findViewById(R.id.comment)).setText("");
		if (all)
			((EditText) milkLayout.findViewById(R.id.temp)).setText("");
	}

	// ---- screens ----

	public void showOrderInfo(boolean edit, int position) {
		new OrderReviewDialog(this, edit, position).show();
	}

	public void showProdDiscountDialog(Product prod, double hind, CustProd cp, boolean reset, double minprice) {
		ProdDiscountDialog pdd = new ProdDiscountDialog(this, prod);
		pdd.setProd(prod, hind, cp, prod.getSelDiscount(), prod.getSelectedAmount(), minprice);
		pdd.setStuff(hind);
		if (reset)
			pdd.reset();
		pdd.show();
	}

	public void showDefectiveReturn(Product prod) {
		new DefectiveReturnDialog(this, prod).show();
	}

	/** Inventory scanning of the assets, in the inventory supervisor dialog. */
	public void showInventoryScanning(String assetcode) {
		if (superInventory == null) {
			superInventory = new SuperVisorDialog(this, false, true);
			superInventory.setComment(" ");
			superInventory.setInventory(true);
		}
		Product scanProd = new Product("invscan");
		scanProd.setName("Inventory Scanning");
		assetlistdia = new SVAssetDialog(this, scanProd, "", superInventory.visorList, false, true, true);
		assetlistdia.setStuff(scanProd, "", superInventory.visorList, getSelectedCustomer(), assetcode, true);
		assetlistdia.show();
	}

	/** The product memos of the selected customer; changed memos are sent with the supervisor data. */
	public void showProductMemo(Product prod) {
		Customer cust = getSelectedCustomer();
		if (cust == null || memoStuff == null)
			return;
		InfoDialog id = new InfoDialog(this, false, false, prod, false, false, false);
		id.setTitle(getStringR(R.string.custmemo));
		for (Iterator i = memoStuff.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.endsWith("|" + cust.getID()) && (prod == null || key.startsWith(prod.getID() + "|"))) {
				Product p = tooted.get(key.substring(0, key.indexOf("|")));
				id.addLine((p != null ? p.getName() : key) + ": " + memoStuff.get(key) + lineSep);
			}
		}
		id.show();
	}

	/** The sold report of the agent on the web (refsoldurl). */
	public void showSoldReport() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mjProps.getProperty("refsoldurl") + agent)));
	}

	public boolean showTaraWarning() {
		return DialogShowers.showTaraWarning(custID, this);
	}

	public boolean showTaraDealWarning() {
		return DialogShowers.showTaraDealWarning(custID, this);
	}

	/** Colours the delay button while delayed contacts are running. */
	public void refDelayButton() {
		if (delaysRunning != null && delaysRunning.size() > 0)
			delayButton.getBackground().setColorFilter(new android.graphics.LightingColorFilter(android.graphics.Color.parseColor("#FFC2CC"), 0));
		else
			delayButton.getBackground().clearColorFilter();
	}


	// ******************** product filter

	/**
	 * Narrows the product list (searchProds) to the filter's choices and shows it: the sort (0 the
	 * customer's assortment, 1 all, 2 suggested, 3 fixed), the applied groups of both lists, the
	 * type spinners and the filter entry.
	 */
	public void manageProdFilter(Customer cust) {
		searchProds.clear();
		int sort = prodFilter.getSelSort().getSelectedItemPosition();
		HashSet grupid = valitudGrupid(prodFilter.getGroupSelected());
		HashSet grupid2 = valitudGrupid(prodFilter.getGroupSecondSelected());
		Spinner sf = prodFilter.getSelFilter();
		String filter = sf.getSelectedItemPosition() > 0 ? sf.getSelectedItem().toString() : null;
		for (Object id : allProds) {
			Product prod = tooted.get(id);
			if (prod == null || cust != null && (sort == 0 && !cust.hasCustProd(prod) || sort == 2 && !cust.hasSuggProd(prod.getID()) || sort == 3 && !cust.hasFixedProduct(prod)))
				continue;
			if (grupid.size() > 0 && !grupid.contains(prod.getGroup()) || grupid2.size() > 0 && !grupid2.contains(prod.getGroupSecond()))
				continue;
			if (!tyybiValik(prodFilter.getSelType(), prod.getType()) || !tyybiValik(prodFilter.getSelType2(), prod.getType2()) || !tyybiValik(prodFilter.getSelTypeSimi(), prod.getTypeSimi()))
				continue;
			if (filter == null || filtriValik(filter, prod, cust))
				searchProds.add(prod);
		}
		manageProdList();
	}

	/** The ids of the groups the filter applied (its GroupItem vectors). */
	private HashSet valitudGrupid(Vector valik) {
		HashSet res = new HashSet();
		for (Object o : valik)
			res.add(((ProdFilter.GroupItem) o).id);
		return res;
	}

	/** Position 0 is the spinner's header: no choice. */
	private boolean tyybiValik(Spinner sp, String tyyp) {
		return sp.getSelectedItemPosition() <= 0 || sp.getSelectedItem().toString().equals(tyyp);
	}

	/** Whether the product passes the filter entry (by its text, as ProdFilter lists them); in dealer mode ">0" is the dealers' stock. */
	private boolean filtriValik(String f, Product p, Customer cust) {
		if (f.equals(">0")) return dealerMode ? getDealersPositiveStock().contains(p.getID()) : p.getStock() > 0;
		if (f.equals("<=0")) return p.getStock() <= 0;
		if (f.equals(getStringR(R.string.marked))) return p.isSelected();
		if (f.equals(getStringR(R.string.action) + ".")) return p.getProdActions() != null && p.getProdActions().size() > 0 || Utils.prodHasCamp(this, p, cust);
		if (f.equals(Utils.firstToUpperCase(getStringR(R.string.foto)))) return p.isPhoto();
		if (f.equals("OUT")) return p.isStatusOUT();
		if (f.equals("NEW")) return p.isStatusNEW();
		if (f.equals(getStringR(R.string.discount))) return p.isStatusDISC();
		if (f.equals("Q " + getStringR(R.string.discount))) return p.isStatusDISC2();
		if (f.equals("TOP")) return p.isStatusTOP() || Utils.hasFixedProductsInTOP(this, p.getID());
		if (f.equals("EXTRA")) return p.isStatusExtra();
		if (f.equals("SANTA")) return p.statusChrist;
		if (f.equals("!!!")) return cust != null && cust.hasFixedProduct(p);
		if (f.equals("GPack")) return p.isStatusGiftPack();
		if (f.equals("SMALL") || f.equals("HORECA")) return p.statusSmall;
		if (f.equals("OOSPRODS")) return p.isOos();
		if (f.equals("AP%")) return p.getMaxDiscount() > 0;
		if (f.equals(getStringR(R.string.info))) return p.isTextInfo();
		return true;
	}

	/** When the dialog closes, applies what it was opened for ("prodfilter": its choices to the list). */
	public void waitForComponent(Dialog d, final String mis) {
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if ("prodfilter".equals(mis))
					manageProdFilter(getSelectedCustomer());
			}
		});
	}

	// ******************** checks before the order

	/** Asks the customer's shipping mode, when ship modes are in use. */
	public void testShipMode(Customer cust) {
		if (cust != null && getShipModes() != null && getShipModes().size() > 0)
			new ShipModeDialog(this).show();
	}

	/** Asks the contact person, when the customer (or the list) has any to choose from. */
	public void testContactPerson(Customer cust) {
		if (cust == null)
			return;
		ContactPersonDialog cpd = new ContactPersonDialog(this, false, cliInfo2, null, null);
		if (cpd.toShow)
			cpd.show();
	}

	/** Asks the payment term; with cash also the sum got in, against the customer's order sum. */
	public void testPaymMode(Customer cust, boolean extras, boolean cash) {
		if (cust == null)
			return;
		PaymModeDialog pmd = new PaymModeDialog(this, extras, cash, cust);
		if (cash)
			pmd.setOrdSum(getOrder().getOrderForCustomer("" + cust.getID()).getOrderSum3());
		pmd.show();
	}

	/** Asks the customer's ship date; with kuiPuudub only when none is chosen yet. */
	public void testShipping(Customer cust, boolean kuiPuudub) {
		if (cust == null || kuiPuudub && cust.getShipDate() != null)
			return;
		ShipDateDialog sdd = new ShipDateDialog(this);
		sdd.setCust(cust);
		sdd.show();
	}

	/** The reference (order number) dialog of the selected customer; nocancel keeps it open until OK or back. */
	public void showCommentDialog(String oldmess, boolean reference, boolean reprice, boolean nocancel) {
		TextRefDialog td = new TextRefDialog(this, oldmess, reprice, false, false, reference);
		td.setCancelable(!nocancel);
		td.show();
	}

	// ******************** history, calendar

	/** Deletes the customer's history slot (1 = newest); later slots move down one place. */
	public void deleteSelectedHistory(String custid, int slot) {
		String base = getHistoryDir() + Utils.escapeFileName(custid) + ".";
		new File(base + slot + ".txt").delete();
		for (int n = slot + 1; new File(base + n + ".txt").exists(); n++)
			new File(base + n + ".txt").renameTo(new File(base + (n - 1) + ".txt"));
		setStatus(getStringR(R.string.history) + " " + getStringR(R.string.deleted));
	}

	/** Writes the event into the phone's calendar at the given time (see Utils.addCalendarEvent). */
	public void addCalendarEvent(Date aeg, String title, String comment, boolean allDay) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(aeg);
		Utils.addCalendarEvent(cal, title, comment, allDay, this, null, null);
	}


	// ---- screens opened from the start, the main screen and the menu ----
	/** The customer's keg table and horeca contract table under cliInfo (DialogShowers.addCliinfoTableView, ...2). */
	private TableLayout cliTable = null;
	private TableLayout cliTable2 = null;

	/**
	 * After the start: contact persons and the customers' tasks load in the background, then the start
	 * screens (the agent's figures and messages, the tasks, overdue contracts, the monthly meter reading).
	 */
	private void startScreens() {
		if (contactPerModeBo) {
			ExecutorService ex = Executors.newSingleThreadExecutor();
			ex.execute(new ContactPersonsTask(this, ex));
		}
		ExecutorService ex2 = Executors.newSingleThreadExecutor();
		ex2.execute(new CustomerTaskInfoLoadTask(this, ex2));
		DialogShowers.showStartInfo(this);
		DialogShowers.showTasks(false, this);
		DialogShowers.showContractReport(this);
		if (mjProps.getProperty("askmeter.day") != null)
			DialogShowers.showMeterDialog(false, this);
	}

	/** The menu follows the modes and the chosen customer, so it is built anew each time it opens. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		return onCreateOptionsMenu(menu);
	}

	/** The order module for the selected customer, with the product list. */
	private void openOrderModule() {
		DialogShowers.showOrderModule(false, false, this);
	}

	/** TASKER_MODE: the tasks of every customer; the handler and refreshTask update crmView while it is shown. */
	private void showCrmView() {
		Dialog d = new Dialog(this);
		d.setTitle(getStringR(R.string.task));
		crmView = new CRMView(this, true);
		d.setContentView(crmView);
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				crmView = null;
			}
		});
		d.show();
	}

	/** The customer's visit calendar from the route calendars (routecals.json, Loader.loadRouteCals). */
	private void showCustomerRoute(Customer cust) {
		try {
			JSONArray r = (JSONArray) new JSONParser().parse(Utils.readFile(new File(tempdir + "routecals.json"), null));
			new CustomerRouteDialog(this, getStringR(R.string.routing) + " " + cust.getName(), cust, r).show();
		} catch (Exception e) {
			setStatus(getStringR(R.string.routing) + " " + getStringR(R.string.missing));
		}
	}


	// ---- today's sent orders (todaysent.obj) ----
	/** Counts each customer's part of a sent order in today's sales: milk and driver modes in kg, else its sum. */
	private void saveTodaySent(Order part) {
		for (Iterator i = part.getCustomers().iterator(); i.hasNext();) {
			String id = (String) i.next();
			Customer cust = (Customer) kliendid.get(id);
			Order ord = part.getOrderForCustomer(id);
			if (cust != null)
				saveTodaySent(cust, buyMilk || DRIVER_MODE ? ord.getOrderTotalAmount() : Utils.calcOrderSum(ord, isShowPriceWhitVat(), "todaysent", this),
						Utils.calcProfitSum(ord, false, this), Utils.calcWeightSum(ord, false, this), Utils.calcOrderSumLisa(ord, this),
						cust.getShipDate() == null ? null : Utils.getDateDDpMMpYYYYStr(cust.getShipDate(), 0), null, null, null, null);
		}
	}

	/**
	 * Adds a sent order to dirIn/todaysent.obj, which the history screens, the day's report and the tasks read: under
	 * today's date (yyyyddMM) the day's map of customer id to the sum as a string (net, or with VAT when prices are shown
	 * with VAT), id+"HHH" the VAT-free extra (deposit), id+"XXX" the profit, id+"ZZZ" the weight and id+"YYY" the list of
	 * the deliveries' meta lines ("text|DRTrip: n|CarSec: n |type"); under date+"ship" the ship dates by customer and
	 * under date+"jrk" the customers in the order they were sent. A customer sent again the same day adds up.
	 */
	public void saveTodaySent(Customer cust, double sum, double profit, double weight, double lisa, String shipdate,
			String metadata, String trip, String section, String type) {
		String toda = Utils.getDateAAAADDMMStr(Calendar.getInstance(), 0);
		String id = "" + cust.getID();
		try {
			HashMap sent = (HashMap) Utils.readObject(dirIn + "todaysent.obj", new HashMap());
			HashMap myygid = (HashMap) sent.get(toda);
			if (myygid == null)
				sent.put(toda, myygid = new HashMap());
			HashMap tarned = (HashMap) sent.get(toda + "ship");
			if (tarned == null)
				sent.put(toda + "ship", tarned = new HashMap());
			ArrayList jrk = (ArrayList) sent.get(toda + "jrk");
			if (jrk == null)
				sent.put(toda + "jrk", jrk = new ArrayList());
			lisaSumma(myygid, id, sum);
			if (lisa != 0)
				lisaSumma(myygid, id + "HHH", lisa);
			if (profit != 0)
				lisaSumma(myygid, id + "XXX", profit);
			if (weight != 0)
				lisaSumma(myygid, id + "ZZZ", weight);
			if (metadata != null || trip != null || section != null) {
				ArrayList meta = (ArrayList) myygid.get(id + "YYY");
				if (meta == null)
					myygid.put(id + "YYY", meta = new ArrayList());
				meta.add((metadata == null ? "" : metadata) + (trip == null ? "" : "|DRTrip: " + trip)
						+ (section == null ? "" : "|CarSec: " + section + " ") + (type == null ? "" : "|" + type));
			}
			if (shipdate != null)
				tarned.put(id, shipdate);
			if (!jrk.contains(id))
				jrk.add(id);
			Utils.saveObject(sent, dirIn + "todaysent.obj");
		} catch (Exception e) {
			Utils.writeLog(e, dirIn);
		}
	}

	/** Adds the amount to the one kept as a string under the key. */
	private void lisaSumma(HashMap myygid, String key, double summa) {
		if (myygid.get(key) != null)
			summa += Double.parseDouble((String) myygid.get(key));
		myygid.put(key, String.valueOf(summa));
	}


	// ---- the rest of the start data ----
	/**
	 * Reads the data files the start needs beyond the products, customers and saved state (run by onCreate after
	 * loadSaved()): agents, customer details, product details, prices and campaigns, dealers, assortments and
	 * questionnaires. Each load keeps the field as it was when its file is missing.
	 */
	private void loadData() {
		try {
			loader.loadAgentInfo();
			loader.loadClientAgentInfo();
			loader.loadClientAgentVisitInfo();
			loader.loadAlternativePerson();
		} catch (Exception e) {
			showError(e);
		}
		try {
			loader.loadDealers(null);
		} catch (FileNotFoundException e) {
			// kliendidiiler.txt comes only where orders go through dealers
		} catch (Exception e) {
			showError(e);
		}
		try {
			// managerdata.txt comes only to managers (it turns MANAGER_MODE on)
			loader.loadManagerData();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			showError(e);
		}
		loader.loadManagerToAgentInfo();
		loader.loadManagerVisitInfo();
		loader.loadConfDebtVec();
		loader.loadCustMemoReminders();
		loader.loadLastCustVisitTimes();
		loader.loadLastStartTimes();
		loader.loadDeletedHistoryTexts();
		loader.loadEdiUpdateInfo();
		loader.loadReferenceInfo();
		loader.loadAskSupervisor2();
		loader.loadCustomerSVProspectData();
		// custdata.txt rows of a payer go to all the payer's customers
		HashMap payers = new HashMap();
		for (Iterator it = kliendid.values().iterator(); it.hasNext();) {
			Customer cust = (Customer) it.next();
			if (cust.getPayer() != null) {
				Vector ids = (Vector) payers.get(cust.getPayer());
				if (ids == null)
					payers.put(cust.getPayer(), ids = new Vector());
				ids.add(cust.getID());
			}
		}
		loader.loadCustDATA(kliendid, payers);
		try {
			loader.loadCustContacts(kliendid);
			loader.loadCustExtraInfo(kliendid);
			loader.loadCustHorecaContractInfo(kliendid);
			loader.loadCustSalesCompa(kliendid);
			loader.loadCustKegInfo(kliendid);
			loader.loadCustProdNR(kliendid);
			loader.loadMissingItems(kliendid);
			loader.loadOfferItems(kliendid);
			loader.loadLastThree(null, null);
			loader.loadPaymentsInfo();
			loader.loadNoneVisitedTM();
			HashMap choices = loader.loadCustDetailChoises(null, null);
			if (choices != null)
				custDetailChoises = choices;
			loader.loadSuperVisorMonthVisits(kliendid);
		} catch (Exception e) {
			showError(e);
		}
		try {
			loader.loadProdDiscounts();
			loader.loadProdAnalogs();
			loader.loadMarkedProducts();
			loader.loadTaraRelations();
			loader.loadStockLoctions();
			loader.loadMinusSales();
			loader.loadProdAdActions(null, false);
			loader.loadPhotoGroups();
			loader.loadForms();
			loader.loadFormData();
			texts = loader.loadtexts(null);
			HashMap comps = loader.loadCompanies();
			if (comps != null)
				multiComp = comps;
			HashMap opt = loader.loadOptimumAmounts();
			if (opt != null) {
				optAmounts = opt;
				hasOptAmounts = true;
			}
		} catch (Exception e) {
			showError(e);
		}
		loader.loadProductListingInfo();
		loader.loadFixNewProds();
		warePointer = loader.loadWarehouses();
		assets = loader.loadAssetHash(kliendid);
		// the price matrix first: it renews matrixLineInfoHash, which the fixed assortment fills
		try {
			loader.loadPriceMatrix(null);
			loader.loadFixedAssortment(null, tooted, null, false);
			DataHelper.saveAndCompareFixHash(this);
		} catch (Exception e) {
			showError(e);
		}
		loader.loadWebMessages();
		loader.loadCustomerDocuments();
		loader.loadSuggForCust(null, null);
		for (Iterator it = kliendid.values().iterator(); it.hasNext();) {
			Customer cust = (Customer) it.next();
			if (cust.hasFixedProducts())
				loader.loadFixedProdsFromHash(cust);
		}
		loader.loadQuestions();
		// the product filter offers the status choices that the loaded products have
		for (Iterator it = tooted.values().iterator(); it.hasNext();) {
			Product p = (Product) it.next();
			hasProdsNEW |= p.isStatusNEW();
			hasProdsOUT |= p.isStatusOUT();
			hasProdsDISC |= p.isStatusDISC();
			hasProdsDISCQ |= p.isStatusDISC2();
			hasProdsExtra |= p.isStatusExtra();
			hasProdsGiftPack |= p.isStatusGiftPack();
			hasProdsChrist |= p.statusChrist;
			hasProdsSmall |= p.statusSmall;
		}
	}
}
