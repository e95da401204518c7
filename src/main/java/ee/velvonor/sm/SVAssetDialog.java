/*
 * Shows the inventory items linked to the selected customer in a dialog. A spinner picks an item,
 * and three tabs show its details, its document files and its dimension choices. Edits from the
 * barcode, NFC, comment, status and dimension controls are appended by addJson to the jsonexp
 * array. The sync button, or closing the dialog, queues that array in the parent's restInfo list,
 * saves the list to disk and starts sending it. The makeJson flag, cleared during rebuilds and set
 * again by a waitForWild timer, keeps programmatic spinner changes from counting as edits. The
 * shake flag marks unsent changes and stops the dialog from closing until a sync clears it.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.json.simple.JSONArray;

/**
 * The dialog is its own listener for the asset and dimension spinners (item selected), the
 * document grid (item click), the tab host (tab change) and the data text view (click, which opens
 * the comment editor).
 */
public class SVAssetDialog extends Dialog implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener, TabHost.OnTabChangeListener, View.OnClickListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Its background colour signals the sync state: setShake(true) and the comment editor turn it
	 * red, and setShake(false) turns it black.
	 */
	private ImageButton syncBtn = null;
	/**
	 * Holds the item shown in the details tab, or null while the spinner is on its placeholder. A
	 * background fetch in setStuff(int) may replace it with a fresher copy from the server.
	 */
	private Asset asset = null;
	private LinearLayout dimPanel = null;
	private TabHost.TabSpec dimTab = null;
	private TabHost tabs = null;
	/**
	 * Created only by addNewItem, so setNewFactoryID works only after the add dialog has been
	 * opened at least once.
	 */
	private Label2Field factoryId = null;
	/**
	 * Holds the latest timer started by waitForWild, so that a newer call can interrupt it.
	 */
	private Thread wildThread = null;
	/**
	 * While false, dimension spinner changes are not recorded and fixDimensionState adds no entry.
	 * Setup code clears it, and a waitForWild timer sets it again.
	 */
	private boolean makeJson = false;
	private Product prod;
	private String photo = null;
	/**
	 * imageFiles is the source list, newest first; mUrls and mFiles are array copies rebuilt from
	 * it and indexed by grid position.
	 */
	private Vector<String> imageFiles = new Vector<String>();	
	private Vector<String> fileIDS = new Vector<String>();	
	private EHGridView imageGrid = null;
	String[] mFiles = null;
	String[] mfileIDS = null;
	private String PATH = null;	
	private Uri[] mUrls;	
	/**
	 * Message code 200 rebuilds the grid adapter from the current mUrls and mfileIDS on the thread
	 * that owns this handler. setPhoto and both setStuff methods post it after refilling the
	 * arrays.
	 */
	Handler myViewUpdateHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				switch(msg.what){
	                  	case 200 : imageGrid.setAdapter(new MyImageAdapter(getPar(), mUrls, 0, null, null, mfileIDS, null)); break;
				}	
			}catch(Exception  er){er.printStackTrace();}
			super.handleMessage(msg);
		}
	};		
	/**
	 * Request code passed to startActivityForResult in nfc(), so the reader's result comes back to
	 * the parent activity under this code.
	 */
	static final int NFC_ACTIVITY_REQUEST_CODE = 30993;
	private SalesModule parent;
	Location lastKnownLocation = null;
	/**
	 * Items shown in the spinner, in order: spinner position p shows asses[p-1], because position
	 * 0 is the placeholder text. For example, position 3 shows asses[2].
	 */
	public Vector asses = null;
	public Spinner assetCH = null;  
	public ArrayAdapter assetAD = null; 
	/**
	 * Codes of items confirmed during this dialog's life. They get a check mark even when their
	 * server confirmation time is missing or too old.
	 */
	public HashSet confirmed = new HashSet();
	/**
	 * Document records of the selected item, kept for the LoadingPicts background download.
	 */
	private Vector fileX=null;
	/**
	 * Pending update entries. The sync button sends them and then replaces the array with an empty
	 * one.
	 */
	private JSONArray jsonexp = null;
	private ListSearchDialog searchDialog = null;
	/**
	 * Set once in the constructor to seven days before that moment. A server confirmation newer
	 * than this gives a check mark.
	 */
	private Date yesterday = null;
	private SupervisorInfo supervisorInfo = null;
	/**
	 * Set when a dimension spinner changes while makeJson is true. fixDimensionState reads it and
	 * then clears it.
	 */
	boolean dimeChange = false;
	/**
	 * True while changes are waiting to be sent. The cancel and back-key handlers refuse to close
	 * the dialog while it is set.
	 */
	public boolean shake = false;
	/**
	 * The selected item's description as loaded. The comment editor compares against it so that an
	 * unchanged text adds no entry.
	 */
	private String oldDescription = null;
	private String comment;
	public TextView data;
	public EditText ean;
	public EditText nfcTag;
	
	/**
	 * Builds every view once. Later visits reuse the dialog through setStuff(Product, ...), which
	 * refills the spinner and clears the tabs.
	 */
	public SVAssetDialog(SalesModule parent, final Product prod, String custcomm, SupervisorInfo visorList, boolean fixing, boolean scanning, boolean location) {
		super(parent);
		supervisorInfo = visorList;
		this.prod=null;  
		// Local folder for document and photo files. setPhoto and loadDocs build file paths under
		// it.
		PATH =parent.appDir+"/assetimages/";
		// Steps the calendar back seven days to get the cutoff for recent confirmations.
		Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.DATE, -7);
	    yesterday = cal.getTime();
	    comment=null;
		this.parent=parent;
		this.prod=prod;  
		// The window title is made multi-line so that a long customer name wraps instead of being
		// cut.
		TextView tv = (TextView) findViewById(android.R.id.title); 
		tv.setSingleLine(false); 
		Customer cust = parent.getSelectedCustomer();
		String nam = "";
		if(cust!=null){
			nam = " "+cust.getName();
		}
		if(parent.isTablet)setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.inventory)+nam+"</big></big></big>"));
		else setTitle(parent.getStringR(R.string.inventory)+nam);   
		LinearLayout  panel = new LinearLayout (parent);		
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		setContentView(panel);
		data = new TextView(parent);
		data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		data.setTextColor(Color.YELLOW);
		data.setLines(6);
		data.setBackgroundColor(Color.BLACK);
		data.setOnClickListener(this);
		data.setMovementMethod(new ScrollingMovementMethod());
		ean = new EditText(parent); 
		ean.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);		
		ean.setTextColor(Color.GREEN);
		ean.setEnabled(false);
		ean.setBackgroundColor(Color.BLACK);
		ean.setHint("EAN");		
		ean.setHintTextColor(Color.GRAY);
		nfcTag = new EditText(parent);
		nfcTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);		
		nfcTag.setTextColor(Color.GREEN);
		nfcTag.setEnabled(false);
		nfcTag.setBackgroundColor(Color.BLACK);
		nfcTag.setHint("NFC");		
		nfcTag.setHintTextColor(Color.GRAY);
		ImageButton scanBtn = new ImageButton(parent);
		ImageButton nfcBtn = new ImageButton(parent);	
		ImageButton camBtn = new ImageButton(parent);
		syncBtn = new ImageButton(parent);
		ImageButton problemBtn = new ImageButton(parent);
		// Turns pending dimension choices into an entry first. If anything is pending, it wraps
		// the array in one queued request, writes the whole queue to restinfo.obj, starts the send
		// and then starts a fresh array.
		syncBtn.setOnClickListener(new View.OnClickListener(){	
			public void onClick(View arg0) {
				fixDimensionState();
				// With nothing pending, no request is queued, but the sync flag is still cleared
				// below.
				if(jsonexp!=null  && jsonexp.size()>0){	
					if(getPar().restInfo==null)getPar().restInfo=new Vector<MyJSON>();
					MyJSON myson = new MyJSON();
					myson.setUrl("https://api.inventory.example/rest/countit/items");		
					myson.postauth = true;
					myson.isAsset = true;
					myson.setJson(Utils.deCode(jsonexp.toString()));
					getPar().restInfo.add(myson);
					try {
						Utils.saveObject(getPar().restInfo, getPar().tempdir+"restinfo.obj");
					} catch (IOException r) {
						r.printStackTrace();
					}
					getPar().sendRestInfoinAsyncTask();
					jsonexp = new JSONArray();
					getPar().setStatus(R.string.datasent);
					getPar().addEmptyOrder("InventoryCounting", false, false, false, null);
				}
				// Clears the unsent-changes flag in every case, so the dialog can close
				// afterwards.
				setShake(false);
			}				
		});	
		problemBtn.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View arg0) {
				// Position 0 is the placeholder, so the problem, camera, scan and NFC buttons all
				// require a real item first.
				if(getThis().assetCH.getSelectedItemPosition()!=0){  
					maketask();					
				}else { 
					getPar().setStatus(getPar().getString(R.string.choose)+" "+getPar().getString(R.string.inventitem).toLowerCase());
				}				
			}				
		});
		camBtn.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View arg0) {
				if(getThis().assetCH.getSelectedItemPosition()!=0){  
		        	// The flag on the parent is set before the camera opens, so that the taken
		        	// photo is handled as an asset photo.
		        	getPar().saveassetphoto = true;
					getPar().showCamera(getThis());	
				}else { 
					getPar().setStatus(getPar().getString(R.string.choose)+" "+getPar().getString(R.string.inventitem).toLowerCase());
				}				
			}				
		});
		scanBtn.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View arg0) {
				if(getThis().assetCH.getSelectedItemPosition()!=0){  
					scan();
				}else { 
					getPar().setStatus(getPar().getString(R.string.choose)+" "+getPar().getString(R.string.inventitem).toLowerCase());
				}				
			}				
		});
		nfcBtn.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View arg0) {
				if(getThis().assetCH.getSelectedItemPosition()!=0){  
					nfc();
				}else { 
					getPar().setStatus(getPar().getString(R.string.choose)+" "+getPar().getString(R.string.inventitem).toLowerCase());
				}				
			}				
		});
		
		scanBtn.setFadingEdgeLength(5);
		nfcBtn.setFadingEdgeLength(5);
		camBtn.setFadingEdgeLength(5);
		syncBtn.setFadingEdgeLength(5);
		problemBtn.setFadingEdgeLength(5);
		scanBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_barcode, parent.requiredsize));
		
		nfcBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.ic_nfc_sign, parent.requiredsize));
		camBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.ic_buttom_camera2, parent.requiredsize));
		problemBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_hammer, parent.requiredsize));
		syncBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_refresh, parent.requiredsize));	
		syncBtn.setBackgroundColor(Color.BLACK);
		scanBtn.setBackgroundColor(Color.BLACK);
		nfcBtn.setBackgroundColor(Color.BLACK);
		camBtn.setBackgroundColor(Color.BLACK);
		problemBtn.setBackgroundColor(Color.BLACK);
		ImageButton addBtn = new ImageButton(parent);		
		addBtn.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View arg0) {
				// Goes ahead when a dimension is chosen or no item is selected. Otherwise it asks
				// first, because the selected item has no dimension chosen.
				if(hasDimensionsSelected() ||  getThis().assetCH.getSelectedItemPosition()==0){  						
					fixDimensionState();
					addNewItem();
				}else  { 
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setCancelable(false).setTitle(parent.getStringR(R.string.missingdimension))
						.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								fixDimensionState();
								addNewItem();
							}}
						)
						.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
					AlertDialog alert = builder.create();
					
					alert.show();
					parent.alertButtonsToShape(alert, 22, 0);
				}
			}				
		});	
		addBtn.setFadingEdgeLength(5);
		addBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_add, 100));		
		addBtn.setBackgroundColor(Color.BLACK);
		// A setting can turn off adding new items entirely.
		if(Utils.getSettingStatus("webtasking.noadd", parent))addBtn.setEnabled(false);
		ImageButton statusBtn = new ImageButton(parent);		
		statusBtn.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View arg0) {
					fixDimensionState();
					// No selection check here: changeStatus itself asks for an item when asset is
					// null.
					changeStatus();
			}				
		});	
		statusBtn.setFadingEdgeLength(5);
		statusBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_checked_red, 100));		
		statusBtn.setBackgroundColor(Color.BLACK);
		ImageButton searchBtn = new ImageButton(parent);		
		searchBtn.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View arg0) {
				if(hasDimensionsSelected() ||  getThis().assetCH.getSelectedItemPosition()==0){  							
					fixDimensionState();
					searchFromList();
				}else  { 
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setCancelable(false).setTitle(parent.getStringR(R.string.missingdimension))
						.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								fixDimensionState();
								searchFromList();
							}}
						)
						.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();	
					parent.alertButtonsToShape(alert, 22, 0);
				}				
			}				
		});	
		searchBtn.setFadingEdgeLength(5);
		searchBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_search, 100));		
		searchBtn.setBackgroundColor(Color.BLACK);
		
		TableLayout btnPanel2 = new TableLayout(parent);
		btnPanel2.setStretchAllColumns(true);
		btnPanel2.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel2.setGravity(Gravity.CENTER);
		TableRow buttonRow = new TableRow(parent);
		btnPanel2.addView(buttonRow);			
		buttonRow.addView(scanBtn);
		// The NFC button is added only when the parent reports an NFC module.
		if(parent.hasNFCmodule)buttonRow.addView(nfcBtn);
		buttonRow.addView(camBtn);
		buttonRow.addView(problemBtn);
		buttonRow.addView(syncBtn);
		
		// A TabHost built in code needs a TabWidget with id android.R.id.tabs and a FrameLayout
		// with id android.R.id.tabcontent inside it before setup() is called.
		tabs=new TabHost(parent, null);
		tabs.setId(34567888);
		
		LinearLayout ll = new LinearLayout(parent);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		tabs.setOnTabChangedListener(this);
				
		// The tab strip sits in a horizontal scroll view, so the tab icons can scroll on narrow
		// screens.
		HorizontalScrollView sb = new HorizontalScrollView(parent);
		sb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		sb.setFillViewport(true);
		ll.addView(sb);		
		
		TabWidget tabWidget = new TabWidget(parent);
		tabWidget.setId(android.R.id.tabs);
		sb.addView(tabWidget);
				
		tabs.addView(ll);
		
		FrameLayout tabContent = new FrameLayout(parent);
		tabContent.setId(android.R.id.tabcontent);		
		tabContent.setPadding(0, 5, 0, 0);
		ll.addView(tabContent);
		// setup() must come after both required child views are added, or the host cannot find
		// them.
		tabs.setup();
		
		
		LinearLayout chlay = new LinearLayout(parent);
		assetCH = new Spinner (parent, Spinner.MODE_DIALOG);
		assetAD = new MyAdapterSpinner (parent, android.R.layout.simple_spinner_item, 20);
		assetCH.setAdapter (assetAD); 
		assetCH.setOnItemSelectedListener(this);
		
		// Adapter position 0 is always this placeholder, which is why every lookup into asses
		// subtracts one.
		assetAD.add(parent.getString(R.string.inventoryselection));
		// When the customer has no asset id list, asses stays null and the spinner holds only the
		// placeholder.
		ArrayList valik = parent.getSelectedCustomer().assetIDS;
		Asset ass; 
		if(valik!=null){
			asses = new Vector();
			if(parent.assets != null){
				boolean addFactory = false;
				// With this setting on, the label shows the factory id instead of the code, where
				// one exists.
				if(Utils.getSettingStatus("asset.list.factorycode", parent))addFactory = true; 
				for(int i=0; i<valik.size(); i++){
					String assetKey = ""+valik.get(i);	
					ass = (Asset)parent.assets.get(assetKey);
					// Ids with no entry in parent.assets are skipped, so they get neither a
					// spinner row nor a place in asses.
					if(ass!=null){	
						String name = ""+ass.name;
						if(ass.name==null)name = ""+ass.code;
						String add = "";
						// "* " marks items that already have dimensions; a check mark replaces it
						// below.
						if(ass.dimensions!=null ){
							if(ass.dimensions.size()>0){
								add = "* ";
							}
						}
						// A check mark is shown when the code was confirmed in this session, or
						// when the server confirmation time is after the seven-day cutoff. When
						// the time is null but the code is in the set, the second test stops at
						// contains, so the null is never unboxed.
						if((ass.confirmed != null || confirmed.contains(ass.code))  &&  (confirmed.contains(ass.code) ||  new Date(ass.confirmed.longValue()).after(yesterday) ))add = "\u2714 "; 
						String shownCode = (String) ass.code;
						if(addFactory){
							if(ass.factoryId!=null){
								shownCode = ""+ass.factoryId;
							}
						}
						assetAD.add(add+shownCode+" "+name);
						asses.add(ass);
					}  
				}
			}	
		}
		chlay.addView(searchBtn);
		chlay.addView(addBtn);
		chlay.addView(statusBtn);
		LinearLayout ll0 = new LinearLayout(parent);	
		ll0.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		ll0.addView(assetCH);
		chlay.addView(ll0);
		panel.addView(chlay);
		panel.addView(btnPanel2);
		panel.addView(tabs);	
		// imageFiles is still empty here, so the grid starts with zero entries.
		mUrls = new Uri[imageFiles.size()];
		mFiles = new String[imageFiles.size()];
		mfileIDS = new String[fileIDS.size()];
		for(int i=0;i<imageFiles.size(); i++){
			mUrls[i] = Uri.parse(imageFiles.elementAt(i));
			mFiles[i] = imageFiles.elementAt(i);
			// Guards against fileIDS holding fewer entries than imageFiles.
			try{
				mfileIDS[i] = fileIDS.elementAt(i);				
			}catch(Exception e){}				
		}
		imageGrid = new EHGridView(parent);
		imageGrid.setAdapter(new MyImageAdapter(parent, mUrls, 0, null, null, mfileIDS, null));		
		imageGrid.setOnItemClickListener(this);
		imageGrid.setNumColumns(3);
		LinearLayout ccPanel = new LinearLayout(parent);
		ccPanel.addView(data);
		LinearLayout cyPanel = new LinearLayout(parent);
		cyPanel.addView(ean);
		LinearLayout cfPanel = new LinearLayout(parent);
		cfPanel.addView(nfcTag);
		
		ScrollView clay = new ScrollView(parent); 
		clay.setId(120503);
		clay.setScrollbarFadingEnabled(true);
		LinearLayout infoPanel = new LinearLayout(parent);
		infoPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		infoPanel.setOrientation(LinearLayout.VERTICAL);
		infoPanel.addView(ccPanel);
		infoPanel.addView(cyPanel);
		infoPanel.addView(cfPanel);
		
		clay.addView(infoPanel);
		
		ScrollView clay2 = new ScrollView(parent); 
		clay2.setId(120504);
		clay2.setScrollbarFadingEnabled(true);
		// Keeps the dimension spinners from recording edits while the first panel is built. They
		// start recording four seconds later.
		makeJson  = false;
		waitForWild(4000); 
		// Built with disabled spinners and no preset values; a later selection rebuilds it with
		// the item's values.
		dimPanel = makeDimensions(null, false);		
		TabHost.TabSpec infoTab = tabs.newTabSpec("Tab1");
		infoTab.setIndicator("", parent.getResources().getDrawable(R.drawable.ic_info_blue));   
		infoTab.setContent(new PreExistingViewFactory(clay)); 
		dimTab = tabs.newTabSpec("Tab2"); 
		// The dimension tab gets content and is added only when dimensions are configured.
		if(dimPanel!=null){
			clay2.addView(dimPanel);
			dimTab.setIndicator("", parent.getResources().getDrawable(R.drawable.ic_package_graphics));  
			dimTab.setContent(new PreExistingViewFactory(clay2));
		}
		LinearLayout docPanel = new LinearLayout(parent);
		docPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		docPanel.setOrientation(LinearLayout.VERTICAL);
		TableLayout qgPanel = new TableLayout(parent);
		TableRow row1 = new TableRow(parent);
		qgPanel.addView(row1);
		qgPanel.setStretchAllColumns(true);
		TextView tvx = new TextView(parent);
		tvx.setWidth(parent.getWindowManager().getDefaultDisplay().getWidth());
		tvx.setText("Docs");
		row1.addView(tvx);			
		docPanel.addView(qgPanel);
		docPanel.addView(imageGrid);
		TabHost.TabSpec fileTab = tabs.newTabSpec("Tab3");	
		fileTab.setIndicator("", parent.getResources().getDrawable(R.drawable.ic_pictures_folder_graphite));  
		fileTab.setContent(new PreExistingViewFactory(docPanel));
		tabs.addTab(infoTab);
		tabs.addTab(fileTab);		
		if(dimPanel!=null)tabs.addTab(dimTab);
		// Neither the back key nor a touch outside can cancel the dialog directly. Closing goes
		// through the handlers below.
		setCancelable(false);  
		setCanceledOnTouchOutside(false);		
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
		   public void onCancel(DialogInterface dialog)
		   { 
			   // With unsent changes it only warns and turns the sync button red. Otherwise it
			   // flushes dimension choices, sends through the sync button and closes.
			   if(shake){
				   getPar().setStatus(R.string.sendsync);
				   syncBtn.setBackgroundColor(Color.RED);
			   }else {
				   fixDimensionState();
				   try{
					   if(parent.samsung){
						   Utils.writeSentStr("performClick12", parent.dirIn);
					   }
					   // A synthetic click runs the same send path as tapping sync.
					   syncBtn.performClick();
					   if(parent.samsung){
						   Utils.writeSentStr("performClick12", parent.dirIn);
					   }
				   }catch(Exception e){}
		   		   dismiss(); 
			   }
		   }
		});
		// Back key: the same rule as cancel. Unsent changes block closing; otherwise it sends and
		// closes.
		setOnKeyListener(new DialogInterface.OnKeyListener() {		
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					if(shake){
						 getPar().setStatus(R.string.sendsync);
						 syncBtn.setBackgroundColor(Color.RED);
					 }else {
						 
						 try{
							   if(parent.samsung){
								   Utils.writeSentStr("performClick13", parent.dirIn);
							   }
							   syncBtn.performClick();
							   if(parent.samsung){
								   Utils.writeSentStr("performClick13", parent.dirIn); 
							   }
						   }catch(Exception e){}
						   dismiss();
					 }
				}
				// Returning true for every key code marks each key event as handled by this
				// listener.
				return true;
			}
		});		
	}	
	public Asset getSelectedAsset(){
		return asset;		
	}
	
	/**
	 * Opens a form for a new item: a description with optional choices, a factory id with its own
	 * barcode scan, and an info text.
	 */
	private void addNewItem(){
		String[] nameChoices = null;
		// Description suggestions come from the parent's "invlist" choice list when it exists.
		if(parent.custDetailChoises!=null  &&  parent.custDetailChoises.get("invlist")!=null){
			ArrayList<String> arr = (ArrayList<String>)parent.custDetailChoises.get("invlist");
			nameChoices = arr.toArray(new String[0]);
		}

		final Label2Field name = new Label2Field(parent, "* - "+parent.getStringR(R.string.description)+" (model)",1,0,nameChoices);
		name.setFontSize(16);
		factoryId = new Label2Field(parent, "* - "+parent.getStringR(R.string.pvtahis),1,0);
		factoryId.setFontSize(16);
		// When the user's e-mail contains the literal shown, the factory id is prefilled with
		// agent name plus millisecond digits.
		if(parent.getEmail()!=null  && parent.getEmail().contains("amber")){
			factoryId.setText(parent.getAgent()+"_"+(""+Calendar.getInstance().getTimeInMillis()).substring(6));
		}
		final Label2Field decription = new Label2Field(parent, parent.getStringR(R.string.info),1,0);
		decription.setFontSize(16);
		decription.getEd().setSingleLine(false); 
		LinearLayout ctPanel = new LinearLayout(parent);
		ctPanel.addView(name);
		ImageButton scanBtn = new ImageButton(parent);
		scanBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_barcode, parent.requiredsize));
		scanBtn.setOnClickListener(new View.OnClickListener(){			
				public void onClick(View arg0) {
					scanNew(); 
				}				
			});
		
		LinearLayout cdPanel = new LinearLayout(parent);
		cdPanel.addView(scanBtn);		
		cdPanel.addView(factoryId);
		LinearLayout crPanel = new LinearLayout(parent);		
		crPanel.addView(decription);
		
		ScrollView clay = new ScrollView(parent); 
		clay.setId(120526);
		clay.setScrollbarFadingEnabled(true);
		LinearLayout infoPanel = new LinearLayout(parent);
		infoPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		infoPanel.setOrientation(LinearLayout.VERTICAL);
		infoPanel.addView(cdPanel);
		infoPanel.addView(ctPanel); 
		infoPanel.addView(crPanel);
		
		clay.addView(infoPanel); 
	
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setView(clay).setCancelable(false).setTitle(parent.getStringR(R.string.add)+" "+parent.getStringR(R.string.asset))
			.setPositiveButton(parent.getStringR(R.string.add), null)
			  .setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
				    
					public void onClick(DialogInterface dialog, int id) {				
						dialog.dismiss();
					}});
		final AlertDialog alert = builder.create();
		alert.show();	
		parent.alertButtonsToShape(alert, 22, 0);
		
		// The positive button gets its own listener so the dialog stays open when validation fails
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {			
				if(name.getText().length()==0){
					parent.setStatus(R.string.mustfill);
				}else {					
						// Spaces in the factory id become dashes. An empty id is replaced by the
						// agent name, an underscore and the current milliseconds from index 6 on:
						// a 13-digit value keeps its last 7 digits.
						String code = factoryId.getText().toString().replaceAll(" ", "-");;
						if(code.length()==0)code = parent.getAgent()+"_"+(""+Calendar.getInstance().getTimeInMillis()).substring(6);						
						Asset ass = null;
						boolean isNew = false;
						// An existing item with the same code is reused instead of being created
						// again.
						if(parent.assets!=null){
							ass = (Asset)parent.assets.get(code);
						}
						if(ass==null){
							ass = new Asset(null);
							ass.code = code;
							ass.factoryId = code;
							ass.name = name.getText();
							ass.description = decription.getText();
							ass.born = (new Date()).getTime();						
							ass.addedByUser = (new Date()).getTime();	
							ass.contract =  (new Date()).getTime();	
							ass.active = true;
							isNew = true;
						}
						// A known asset is only linked to the customer (addSelected asks first). A new one
						// is appended and sent; asses.size() is the spinner position of the entry just appended.
						if(!isNew){
							addSelected(ass, code);
						}else if((asses!=null && !asses.contains(ass))){ 
							asses.add(ass);	
							setStuff(asses.size());
							assetCH.setSelection(asses.size());
							sendAdded(ass, true, null);
						}
						// First item for a customer with no list: the vector is created and the
						// new item is added, selected and sent. For a known item, addSelected has
						// already created the vector, so this block is skipped.
						if(asses==null){
							asses = new Vector();
							asses.add(ass);	
							setStuff(asses.size());
							assetCH.setSelection(asses.size());
							sendAdded(ass, true, null);
						}
						alert.dismiss();
					}
				}		
			});		
	}
	// Disables JSON generation and re-enables it after the given delay
	public void waitForWild(final long wait){
		makeJson  = false;
		// Interrupting the previous timer makes its sleep throw, so it never sets the flag. Only
		// the most recent call turns recording back on. For example, tab changes at 0 s and 1 s
		// with 2000 ms each give a true flag at 3 s, not at 2 s.
		if(wildThread!=null)wildThread.interrupt();
		final Runnable rf = new Runnable() {		
			public void run() {				
				try {
					Thread.sleep(wait);
					makeJson  = true;
					Thread.currentThread().interrupt();
				} catch (InterruptedException e) {
				}
			}
		};	
		wildThread = new Thread(rf);
		wildThread.start();
	}
	/**
	 * Returns null when no dimensions are configured. Child 0 of the panel is a header, and each
	 * following child is a spinner tagged "dim-" plus its key. A spinner's position 0 shows the
	 * key and positions 1 on show the sorted values. When dims is given, each spinner is preset to
	 * the value with the same name.
	 */
	private LinearLayout makeDimensions(HashMap dims, boolean enable){
		// Programmatic setSelection calls below would otherwise be recorded as user edits.
		makeJson  = false;
		LinearLayout dimPanel = null;
		if(parent.countitDimensions!=null && parent.countitDimensions.size()>0){
			dimPanel = new LinearLayout(parent);
			dimPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			dimPanel.setOrientation(LinearLayout.VERTICAL);
			TableLayout qgPanel = new TableLayout(parent);
			TableRow row1 = new TableRow(parent);
			qgPanel.addView(row1);
			qgPanel.setStretchAllColumns(true);
			TextView tvx = new TextView(parent);
			tvx.setWidth(parent.getWindowManager().getDefaultDisplay().getWidth());
			tvx.setText("Dimensions");
			row1.addView(tvx);			
			dimPanel.addView(qgPanel);			
			Spinner dimCH = null;
			ArrayList<AssetDimension> vec; 
			Iterator itera = parent.countitDimensions.keySet().iterator();			
			AssetDimension dimension;
			String key;
			while(itera.hasNext()){
				key = ""+itera.next();	
				dimCH = new Spinner (parent, Spinner.MODE_DIALOG);
				dimCH.setTag("dim-"+key);
				String set = null;
				// The item's value for this key is matched by name only, not by id.
				if(dims!=null  &&  dims.get(key)!=null){
					AssetDimension ad = (AssetDimension) dims.get(key); 
					set = ""+ad.name;
				}
				dimCH.setEnabled(enable);
				ArrayAdapter dimAD = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, 20);
				dimCH.setAdapter(dimAD);
				dimAD.add(key);
				dimPanel.addView(dimCH);
				vec = (ArrayList<AssetDimension>)parent.countitDimensions.get(key);
				// Sorts the shared list in parent.countitDimensions in place. getDimensionID
				// relies on this, because it reads the same list by spinner position minus one.
				Collections.sort(vec, new Comparator<AssetDimension>() {
				    @Override
				    public int compare(AssetDimension a1, AssetDimension a2) {
				        return a1.name.toString().compareTo(a2.name.toString());
				    }
				});	
				int y=-1;
		    	for(int r=0; r<vec.size(); r++){
		    		dimension = vec.get(r);
		    		String name = ""+dimension.name;
		    		// Values without a name are shown and matched by their code.
		    		if(dimension.name==null)name = ""+dimension.code;	
		    		if(set!=null  && name.equals(set))y=r;	
		    		dimAD.add(name);
		    	}
		    	// Plus one because position 0 holds the key label. For example, a match at list
		    	// index 2 selects position 3.
		    	if(y!=-1)dimCH.setSelection(y+1);					
				dimCH.setOnItemSelectedListener(this);				
			}
		}
		return dimPanel;
					
	}			
	/**
	 * Adds a file under the asset image folder at the front of the grid and refreshes it through
	 * the handler. Only camera photos are remembered in the photo field.
	 */
	public void setPhoto(String photo, boolean cam){ 
		PATH =parent.appDir+"/assetimages/";		
		// Insertion at index 0 puts the newest file first in the grid.
		imageFiles.add(0, PATH+photo);
		mUrls = new Uri[imageFiles.size()];
		mFiles = new String[imageFiles.size()];
		for(int i=0;i<imageFiles.size(); i++){
			mUrls[i] = Uri.parse(imageFiles.elementAt(i));
			mFiles[i] = imageFiles.elementAt(i);
		}
		// The grid adapter is replaced on the handler's thread instead of here.
		Message m = new Message();
      	m.what = 200; 
      	myViewUpdateHandler.sendMessage(m);		
      	if(cam)this.photo = photo;
	}
	private SVAssetDialog getThis(){
		return this; 
	}
	/**
	 * Updates the parent's last location from a fresh reading. When no location has ever been
	 * known, the location settings screen is opened.
	 */
	private void getLoc(){
		Location location = Utils.getLocation(parent, true);
		if(location!=null)parent.lastLocation=location;
		if(parent.lastLocation==null){
			parent.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}  
		lastKnownLocation = parent.lastLocation;		
	}			
	/**
	 * Resets the dialog for another visit, optionally for the given customer, and rebuilds the
	 * item list. When assetID is given, the spinner ends on that item; otherwise it ends on the
	 * placeholder.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi, Customer cust, String assetID, boolean fromTask){
		makeJson  = false;
		getLoc();	
		this.prod = prod;		
		supervisorInfo = vi;
		comment=null;
		data.setText("");
		ean.setText("");
		oldDescription = null;
		nfcTag.setText("");
		// Selecting the placeholder before rebuilding leaves no item shown while the list changes.
		assetCH.setSelection(0);
		imageFiles.removeAllElements();
		tabs.setCurrentTab(0);
		mUrls = new Uri[imageFiles.size()];
		mFiles = new String[imageFiles.size()];
		mfileIDS = new String[fileIDS.size()];
		Message m = new Message();
      	m.what = 200; 
      	myViewUpdateHandler.sendMessage(m);
		lastKnownLocation = null;  
		String nam = "";
		// With no customer given, the parent's selected customer is used.
		if(cust==null)cust = parent.getSelectedCustomer();
		if(cust!=null){
			nam = " "+cust.getName();
		}
		if(parent.isTablet)setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.inventory)+nam+"</big></big></big>"));
		else setTitle(parent.getStringR(R.string.inventory)+nam); 
		assetAD.clear();		
		assetAD.add(parent.getString(R.string.inventoryselection));
		Asset ass;
		int selector = 0;
		ArrayList valik = null;
		if(cust!=null) valik = cust.assetIDS;
		if(valik==null)valik = new ArrayList();		
		// An item that is not yet linked is appended to the customer's own id list, which this
		// code changes in place, and becomes the selection target.
		if(assetID!=null && !valik.contains(assetID)){
			valik.add(assetID);
			selector = valik.size();
		}
		
		if(valik!=null){
			asses = new Vector();	
			String assetKey;
			for(int i=0 ;i<valik.size(); i++){
				assetKey = ""+valik.get(i);
				// Spinner position is list index plus one, matching the placeholder offset.
				if(assetKey.equals(assetID)){
					selector = i+1;
				}
				// parent.assets must be non-null here; unlike the constructor, this loop does not
				// check it.
				ass = (Asset)parent.assets.get(assetKey);
				if(ass!=null){
					String name = ""+ass.name;
		    		if(ass.name==null)name = ""+ass.code;		    		
		    		String add = "";
					if(ass.dimensions!=null  ){
						if(ass.dimensions.size()>0)add = "* ";
					}		
					if((ass.confirmed != null || confirmed.contains(ass.code))  &&  (confirmed.contains(ass.code) ||  new Date(ass.confirmed.longValue()).after(yesterday) ))add = "\u2714 ";
					assetAD.add(add+ass.code+" "+name);
					asses.add(ass);
				}
			}
		}		
		// Rebuilds the dimension panel with disabled spinners, since no item is selected yet.
		dimPanel = makeDimensions(null, false);
		if(dimPanel!=null){
			dimTab.setContent(new PreExistingViewFactory(dimPanel));
			tabs.refreshDrawableState();
		}
		// Applied last, after the adapter is filled, so the position exists.
		assetCH.setSelection(selector);
	}
	/**
	 * Asks to link an existing item to the current customer, unless it is already in the spinner
	 * list.
	 */
	public void addSelected(Asset ass, String code){
		if(asses==null)asses = new Vector();
	if(!asses.contains(ass))sendAdded(ass, false, code);
	}
	/**
	 * Shows the item at spinner position `position`, or clears the tabs for 0. It rebuilds the
	 * spinner labels so check marks stay current, loads the item's fields, dimensions and
	 * documents, and starts a background refresh from the server.
	 */
	public void setStuff(int position){	
		makeJson  = false;		
		ean.setText("");
		oldDescription = null;
		nfcTag.setText("");
		asset = null;
		lastKnownLocation = null;
		parent.getNewServ();
		
		if(position!=0){		
			// Labels are rebuilt from asses, so a confirmation made in changeStatus shows up here.
			assetAD.clear();		
			assetAD.add(parent.getString(R.string.inventoryselection));
			for(int r=0; r<asses.size(); r++){
	    		Asset ass = (Asset) asses.elementAt(r);   
	    		String name = ""+ass.name;
	    		if(ass.name==null)name = ""+ass.code;
	    		String add = "";
				if(ass.dimensions!=null ){
					if(ass.dimensions.size()>0)add = "* ";
				}	
				if((ass.confirmed != null || confirmed.contains(ass.code))  &&  (confirmed.contains(ass.code) ||  new Date(ass.confirmed.longValue()).after(yesterday) ))add = "\u2714 "; 
	    		assetAD.add(add+ass.code+" "+name);
	    	}  
			// Position minus one maps the spinner row to the list. For example, position 1 gives
			// asses[0].
			asset = (Asset) asses.elementAt(position-1);			
			final Asset selected = asset;
        	// The server copy replaces asset only while that item is still the one selected. A
        	// newer selection made during the fetch is kept.
        	try{
        		ExecutorService executor = Executors.newSingleThreadExecutor();
        		executor.execute(new Runnable() {
        			@Override 
        			public void run() {  
        				try {
        					ReportingService serv = parent.getNewServ();
        					JSONObject assw = (JSONObject) serv.getAssetNew(""+selected.code).get(0);
            				Asset ast = Loader.loadAssetJSON(assw);
            	    		if(ast!=null && asset==selected)asset = ast;
        				} catch(Exception e) {
        					e.printStackTrace();
        				} finally {
        					executor.shutdown();
        				}
        			}
        		});
        	}catch(Exception e){
        		e.printStackTrace();
        	}      
    		// The text views are filled from the copy already in memory. The background fetch does
    		// not update them.
    		data.setText(parent.getString(R.string.pvnumber)+":  "+asset.code);
			tabs.setCurrentTab(0);
			if(asset.dimensions!=null){	
				dimPanel = makeDimensions(asset.dimensions, true); 
				if(dimPanel!=null){
					dimTab.setContent(new PreExistingViewFactory(dimPanel));
					tabs.refreshDrawableState();
				} 				
			}else {
				dimPanel = makeDimensions(null, true);
				if(dimPanel!=null){
					dimTab.setContent(new PreExistingViewFactory(dimPanel));
					tabs.refreshDrawableState();
				}
			}
	    		// Labels are added in a fixed order: number, name, factory id, start date,
	    		// comment.
	    		CharSequence eanX = asset.ean;
	    		if(eanX!=null)ean.setText("EAN:  "+eanX);	
	    		CharSequence descriptionX = asset.description;
	    		if(descriptionX!=null)oldDescription =""+descriptionX;	
	    		CharSequence nfcTagX = asset.nfcTag;
	    		if(nfcTagX!=null)nfcTag.setText("NFC:  "+nfcTagX);
	    		CharSequence nameX = asset.name;
	    		if(nameX!=null)data.setText(""+data.getText()+"\n"+parent.getString(R.string.description)+":  "+nameX);
	    		CharSequence factoryIdX = asset.factoryId;	    		
	    		if(factoryIdX!=null)data.setText(""+data.getText()+ "\n" + parent.getString(R.string.pvtahis)+":  "+factoryIdX);	    		
	    		Long bornX = asset.contract;
	    		if(bornX!=null)data.setText(data.getText() + "\n" + parent.getString(R.string.start)+":  " + parent.df.format(new Date(bornX.longValue())));
	    		CharSequence descX = asset.description;
	    		if(descX!=null)data.setText(""+data.getText()+"\n"+parent.getString(R.string.comment)+":  "+descX);	
	    		data.setTextColor(Color.YELLOW); 
	    		// Status picks the text colour: red for NOT_FOUND, light blue for REPAIR and
	    		// CHANGE. Other values keep yellow and add no status line.
	    		if(asset!=null){
		    		if(asset.status!=null){
		    			String ress = null;
		    			if(asset.status.equals("NOT_FOUND")){
		    				ress = parent.getString(R.string.missing);
		    				data.setTextColor(Color.RED);
		    			}
		    			if(asset.status.equals("REPAIR")){
		    				ress = parent.getString(R.string.repair);
		    				data.setTextColor(Color.parseColor("#b0e0e6"));
		    			}
		    			if(asset.status.equals("CHANGE")){
		    				ress = parent.getString(R.string.change);
		    				data.setTextColor(Color.parseColor("#b0e0e6"));
		    			}		    			
		    			if(ress!=null)data.setText(""+data.getText()+"\n"+parent.getString(R.string.status)+":  "+ress);	    			
		    		}
	    		}
	    		// Old documents are cleared from the grid before the item's own documents are
	    		// added.
	    		imageFiles.removeAllElements();
	    		mUrls = new Uri[imageFiles.size()];
		    	mFiles = new String[imageFiles.size()];
		    	Message m = new Message();
		      	m.what = 200; 
		      	myViewUpdateHandler.sendMessage(m);
		    	// Each document is listed under the name url_name, which is also the file name
		    	// loadDocs downloads to. Grid entries therefore point at where the files will
		    	// appear.
		    	if(asset.docs!=null){
		    		fileX = new Vector();
		    		for (Object jo : asset.docs) {
		    			WebPhotoInfo wfi = (WebPhotoInfo) jo;	
		    			String fname = wfi.url+"_"+wfi.name;
		    			fileX.add(wfi);
		    			setPhoto(fname, false);
					}  
		    		// Missing files are fetched in the background behind a progress dialog.
		    		new LoadingPicts().execute("");
		    	}		    	
    		}else {
    			// Placeholder selected: fields are cleared and the dimension panel is rebuilt with
    			// enabled but empty spinners.
    			data.setText("");
    			ean.setText("");
    			nfcTag.setText("");
    			dimPanel = makeDimensions(null, true);
    			if(dimPanel!=null){
    				dimTab.setContent(new PreExistingViewFactory(dimPanel));
    				tabs.refreshDrawableState();
    			} 
    		}
	}
	/**
	 * Runs on the LoadingPicts background thread. It downloads only the documents whose local file
	 * does not exist yet, by their ID. The folder is created first if it is missing.
	 */
	private void loadDocs(){
		ReportingService serv = parent.getNewServ();
		if(fileX!=null){
	    	File file = new File(PATH);
			if(!file.exists()) file.mkdirs();
	    	for(
	    			int u=0;u<fileX.size(); u++){
	    		WebPhotoInfo wfi = (WebPhotoInfo) fileX.elementAt(u);
	    		String fname = wfi.url+"_"+wfi.name;
	    		String fil = PATH+fname;
				File doc = new File(fil);
				if(!doc.exists()){
					File v = new File(PATH, fname);
					if(serv!=null){						
						try {
							// A false result from the download only prints a message; the loop
							// goes on with the next document.
							if(!serv.getJsonFile(""+wfi.ID, v.getAbsolutePath(), parent)){ 
								System.out.println("Eisalvetatud"); 
							}
						} catch (Exception e) {
							e.printStackTrace(); 
						}
					}
				}
	    	}
		}	
	}  
	/**
	 * Starts a barcode scan for the selected item. It differs from scanNew only in which parent
	 * flag it sets, assetScan here.
	 */
	private void scan(){		
		parent.assetScan = true;
		// Mode 1 is used when the preference asks for it or on API levels above 28.
		if(parent.sharedPrefs.getBoolean("breader_hori", false))parent.integrator.setMode(1);		
		if(Build.VERSION.SDK_INT >28)parent.integrator.setMode(1);		
		parent.integrator.initiateScan(parent);
	}	
	/**
	 * Starts a barcode scan for the add-item form, marked by the assetScanNew flag on the parent.
	 */
	private void scanNew(){		
		parent.assetScanNew = true;
		if(parent.sharedPrefs.getBoolean("breader_hori", false))parent.integrator.setMode(1);		
		if(Build.VERSION.SDK_INT >28)parent.integrator.setMode(1);	
		parent.integrator.initiateScan(parent);
	}
	/**
	 * The reader activity is started by the parent, so its result arrives in the parent activity
	 * under NFC_ACTIVITY_REQUEST_CODE.
	 */
	private void nfc(){		
			Intent intent = new Intent(parent, NFCReaderWriter.class);
			parent.startActivityForResult(intent, NFC_ACTIVITY_REQUEST_CODE);
	}
	/**
	 * Stores a read NFC tag on the selected item. A tag known to belong to another item needs
	 * confirmation, and a filled field needs confirmation to replace.
	 */
	public void setNfc(final String nfc){	
		if(nfcTag.getText().toString().trim().length()==0){
			
			// assetsCodes maps a tag to the code of the item that already has it.
			if(parent.assetsCodes!=null  &&  parent.assetsCodes.get(nfc)!=null){
				final String code = ""+parent.assetsCodes.get(nfc);
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setCancelable(false).setTitle("*NFC* "+nfc)
					.setMessage(parent.getStringR(R.string.taginuse)+"\n Asset: "+code)
						.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								nfcTag.setText("NFC:  "+nfc);
								parent.setStatus("*NFC* "+nfc+" "+parent.getStringR(R.string.savedevent).toLowerCase());
								// The entry clearing the tag on the old item is added before the
								// entry assigning it here, so they are sent in that order.
								addJsonZero(code, "nfc"); 
								addJson(nfc, "nfc");
								dimeChange = true;
								fixDimensionState();
								setShake(false);
							}}
						)
						.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								setShake(false);
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				
				alert.show();
				parent.alertButtonsToShape(alert, 22, 0);	
			}else {
				nfcTag.setText("NFC:  "+nfc);
				parent.setStatus("*NFC* "+nfc+" "+parent.getStringR(R.string.savedevent).toLowerCase());
				addJson(nfc, "nfc");
			}
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setCancelable(false).setTitle("*NFC* "+nfc+" "+parent.getStringR(R.string.replace_previous)+" ?")
				.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						nfcTag.setText("NFC:  "+nfc);
						addJson(nfc, "nfc");
						dimeChange = true;
						fixDimensionState();
						dialog.dismiss();
					}}
				)
				.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			AlertDialog alert = builder.create();
			
			alert.show();
			parent.alertButtonsToShape(alert, 22, 0);	
		}
	}
	/**
	 * Stores a scanned EAN on the selected item, directly when the field is empty and after
	 * confirmation otherwise.
	 */
	public void setEan(final String ea){
		if(ean.getText().toString().trim().length()==0){
			ean.setText("EAN:  "+ea);
			parent.setStatus("*"+parent.getStringR(R.string.ean)+"* "+ea+" "+parent.getStringR(R.string.savedevent).toLowerCase());
			addJson(ea, "ean");
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setCancelable(false).setTitle("*"+parent.getStringR(R.string.ean)+"* "+ea+" "+parent.getStringR(R.string.replace_previous)+" ?")
				.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ean.setText("EAN:  "+ea);
						addJson(ea, "ean");
						dialog.dismiss();
					}}
				)
				.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			AlertDialog alert = builder.create();
			
			alert.show();
			parent.alertButtonsToShape(alert, 22, 0);	
		}
	}		
	/**
	 * Appends an update for the asset selected in the spinner. Each call adds its own entry, so
	 * one asset can have several in one sync. A new asset whose server id has not come back yet is
	 * sent by its code alone. With no asset selected, or an ID that does not parse as a number, the
	 * entry is dropped without notice.
	 */
	private void addJson(String value, String key){
	  		if(jsonexp==null)jsonexp = new JSONArray();
	  		try{
		  		// Spinner position p maps to asses[p-1]. The entry is always built for the row
		  		// selected at call time.
		  		Asset ass = (Asset)asses.get(assetCH.getSelectedItemPosition()-1);
	  			org.json.simple.JSONObject cob = new org.json.simple.JSONObject( ); 
	  			cob.put("code", ""+ass.code);
	  			// Items whose server id has not come back yet are sent by code alone.
	  			if(ass.ID!=null)cob.put("id", Long.parseLong(""+ass.ID));
	  			if(key.equals("ean"))cob.put("ean", value);
	  			if(key.equals("nfc"))cob.put("nfcTag", value);
	  			if(key.equals("descr"))cob.put("description", value);
	  			if(key.equals("dim")){
	  				// For dimension changes, value is the spinner state string built by
	  				// fixDimensionState.
	  				getDimensionID(value, cob);
	  			}
	  			if(key.equals("status"))cob.put("status", value);
	  			// A non-empty type is sent as a one-element typeTags array.
	  			if(ass.type!=null  &&  ass.type.length()>0){
	  				JSONArray uus = new JSONArray();
	  				uus.add(ass.type);
	  				cob.put("typeTags", uus);  
	  			}
	  			jsonexp.add(cob);  
	  		}catch(Exception e){}  		
	}
	/**
	 * Adds an entry that sets the given field to an empty string on the item with this code. There
	 * is no try block, so a code missing from parent.assets or an ID that does not parse throws to
	 * the caller.
	 */
	private void addJsonZero(String code, String key){
		if(jsonexp==null)jsonexp = new JSONArray();
  		Asset ass = (Asset)parent.assets.get(code);
  		org.json.simple.JSONObject cob = new org.json.simple.JSONObject();
  		cob.put("code", ""+ass.code);
  		cob.put("id", Long.parseLong(""+ass.ID));
  		if(key.equals("ean"))cob.put("ean", "");
		if(key.equals("nfc"))cob.put("nfcTag", ""); 
		if(ass.type!=null  &&  ass.type.length()>0){
			JSONArray uus = new JSONArray();
			uus.add(ass.type);
  			cob.put("typeTags", uus);  
		}
		jsonexp.add(cob);  		
	}
	// Parses "dim-<key>|<position>," entries into a list of dimension ids
	private void getDimensionID(String value, org.json.simple.JSONObject cob){
	  	JSONArray dimarr = new JSONArray();
	  	StringTokenizer st = new StringTokenizer(value,",");
	    while(st.hasMoreElements()){
	    	String asi = st.nextToken();
	    	// For the token "dim-Color|2", index 4 skips "dim-", so the key is "Color" and the
	    	// position is 2.
	    	String key = asi.substring(4,asi.indexOf("|"));
	    	String valik = asi.substring(asi.indexOf("|")+1);
	    	int ii = Integer.parseInt(valik);
	    	// Position 0 is the key label, not a value, so it adds nothing.
	    	if(parent.countitDimensions.get(key)!=null  &&  ii>0){
	    		ArrayList vv = (ArrayList) parent.countitDimensions.get(key);
	    		// Position minus one indexes the list that makeDimensions sorted in place. For
	    		// example, position 2 gives the second value in name order.
	    		AssetDimension ad = (AssetDimension)vv.get(ii-1);
	    		org.json.simple.JSONObject dim = new org.json.simple.JSONObject( );
	    		dim.put("id", ad.id);
	    		dimarr.add(dim);
	    	}
	    }
	    // When every spinner is at position 0, no dimensions field is added.
	    if(dimarr.size()>0){
	    	cob.put("dimensions", dimarr);
	    }  
	}
	/**
	 * Opens a search list over all known items, not just the customer's. It does nothing when
	 * parent.assets is null.
	 */
	private void searchFromList(){
		if(parent.assets!=null){
			ListView nnLV = new ListView(parent);
			ArrayAdapter nn = new ArrayAdapter(parent, android.R.layout.simple_spinner_item ); 
			nnLV.setAdapter(nn);
			 
			Asset ass;
	    	String name; 
	    	String key;
	    	Iterator itera= parent.assets.keySet().iterator();
	    	while(itera.hasNext()){
	    		key = ""+itera.next();
	    		ass = (Asset) parent.assets.get(key); 
	    		name = ""+ass.name;
	    		if(ass.name==null)name = ""+ass.code;
	    		// A check mark marks items that already have a customer code.
	    		if(ass.custCode!=null  &&  ass.custCode.length()>0)name = "\u2714 "+name;
	    		nn.add(name+" "+ass.code+" "+ass.ean);
	    	}
	    	// The dialog gets this object, and setSearchfield can later fill its search field.
	    	searchDialog = new ListSearchDialog(parent, nnLV, new Label2Field(parent, "", 0, 16), null, null, true, this);
	    	searchDialog.show();
	    	searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		}
	}
  	public SalesModule getPar(){
		return parent;
	}
  	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * Lets the user pick Confirm, Missing, Repair or Change, at positions 0 to 3. The current
	 * status preselects its position.
	 */
	private void changeStatus(){
  		if(asset!=null){
			final Spinner statusCH = new Spinner (parent, Spinner.MODE_DIALOG);
			ArrayAdapter statusAD = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, 20); 
			statusCH.setAdapter(statusAD);
			statusCH.setTag("status");
			statusAD.add(parent.getString(R.string.confirm));
			statusAD.add(parent.getString(R.string.missing));
			statusAD.add(parent.getString(R.string.repair));
			statusAD.add(parent.getString(R.string.change));
			// mem keeps the starting position, so the Yes handler can tell whether the choice
			// changed.
			int mem = 0;
			if(asset!= null  && asset.status != null){
    				if(asset.status.equals("NOT_FOUND")){
    					statusCH.setSelection(1);		    				
    					mem =1;
    				}
    				if(asset.status.equals("REPAIR")){
    					statusCH.setSelection(2);		    				
    					mem = 2;
    				}
    				if(asset.status.equals("CHANGE")){
    					statusCH.setSelection(3);	
    					mem = 3;
    				}		    			
    			}
			final int mem2 = mem;
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setView(statusCH).setCancelable(false)
				.setTitle(parent.getStringR(R.string.choose)+" "+parent.getStringR(R.string.status).toLowerCase())
				.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Position 0 keeps UNDEFINED, so choosing Confirm after Missing sends
						// UNDEFINED as the new status.
						String send = "UNDEFINED";
						// An entry is added only when the choice differs from the start. For
						// example, REPAIR (2) changed to Change (3) sends CHANGE, while keeping 2
						// sends nothing.
						if(mem2!=statusCH.getSelectedItemPosition()){							
							if(statusCH.getSelectedItemPosition()==1)send = "NOT_FOUND";
							if(statusCH.getSelectedItemPosition()==2)send = "REPAIR";
							if(statusCH.getSelectedItemPosition()==3)send = "CHANGE";
							addJson(send, "status");
							setShake(true);
						}
						// The confirm dialog follows for UNDEFINED or NOT_FOUND, and send is also
						// UNDEFINED when the choice did not change. For example, keeping Repair
						// still shows it.
						if(send.equals("UNDEFINED")  || send.equals("NOT_FOUND")){
							AlertDialog.Builder builder = new AlertDialog.Builder(parent);
							StringBuffer sb = new StringBuffer();
							sb.append(parent.getString(R.string.pvnumber)+": "+asset.code+"\n");
							sb.append(parent.getString(R.string.description)+": "+asset.name+"\n");	
							// The owning customer is looked up by the item's customer code. The
							// confirm prompt text is added only when that customer is found.
							Customer assetCust = (Customer) parent.kliendid.get(asset.custCode);
							if(assetCust!=null){
								sb.append(parent.getString(R.string.custname)+": "+assetCust.getName()+"\n"+"\n");
								sb.append(parent.getString(R.string.confirm)+" ? "+"\n");
							}
							builder.setTitle(parent.getStringR(R.string.asset));
							builder.setView(parent.getAlertView(sb.toString(), Gravity.NO_GRAVITY)).setCancelable(false)
								.setPositiveButton(parent.getStringR(R.string.close), new DialogInterface.OnClickListener() {					
									public void onClick(DialogInterface dialog, int id) {
										
									}})
									.setNeutralButton(parent.getStringR(R.string.confirm), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// This local array hides the field. The confirm
											// request is sent with an empty array body, and
											// pending entries stay untouched.
											JSONArray jsonexp = new JSONArray();	
											if(parent.restInfo==null)parent.restInfo=new Vector<MyJSON>();
											MyJSON myson = new MyJSON();
											myson.setUrl("https://api.inventory.example/rest/countit/confirmItem/"+asset.ID);		
											// Stamps the local copy, so the check-mark test passes
											// without waiting for the server.
											asset.confirmed = Calendar.getInstance().getTimeInMillis();			    			
											myson.postauth = true;
											myson.setJson(Utils.deCode(jsonexp.toString()));
											parent.restInfo.add(myson);	
											// Adding the code here keeps the check mark even if
											// the stamped time is later replaced.
											confirmed.add(asset.code);		    			
											try {
												Utils.saveObject(parent.restInfo, parent.tempdir+"restinfo.obj");
											} catch (IOException r) {
												r.printStackTrace();
											}
											parent.sendRestInfoinAsyncTask();
											parent.setStatus(R.string.datasent);
											parent.addEmptyOrder("InventoryCounting", false, false, false, null);			    			
											// Reloads the view with the confirmed asset, the one
											// the spinner shows, so the new check mark appears.
											setStuff(assetCH.getSelectedItemPosition());
										}}
									);
								AlertDialog alert = builder.create();			
								alert.show();	
								parent.alertButtonsToShape(alert, 22, 1);		
						}
					}}
				)
				.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			AlertDialog alert = builder.create();			
			alert.show();	
			parent.alertButtonsToShape(alert, 22, 0);
		}else {
			parent.setStatus(parent.getString(R.string.choose)+" "+parent.getString(R.string.inventitem).toLowerCase());
		}
	}
  	/**
  	 * Reports a problem with the selected item. It can send an e-mail, then opens a prefilled task
  	 * editor and closes this dialog.
  	 */
  	private void maketask(){
  		if(assetCH.getSelectedItemPosition()!=0){
  			LinearLayout ll = new LinearLayout(parent);
			ll.setOrientation(LinearLayout.VERTICAL);
			final EditText ed = new EditText(parent);
			ed.setSingleLine(false);
			ed.setLines(3);
			// Preset texts from the parent's "invent" list fill the editor when one is picked;
			// position 0 is the prompt.
			if(parent.custDetailChoises!=null){
				ArrayList vo = (ArrayList) parent.custDetailChoises.get("invent");
				if(vo!=null){
					final Spinner textsp = new Spinner (parent, Spinner.MODE_DIALOG);
					ArrayAdapter choi = new MyAdapterSpinner (parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
					choi.add(parent.getString(R.string.choose));
					choi.addAll(vo);
					textsp.setAdapter (choi);  
					textsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							if(position!=0){
									ed.setText(textsp.getSelectedItem().toString());
							}
						}
						public void onNothingSelected(AdapterView<?> arg0) {}
					});
					ll.addView(textsp); 	
				} 
			}			
			ll.addView(ed);
			// Only available when the webtasking property is "true" or the parent is in console
			// mode.
			if("true".equals(parent.mjProps.getProperty("webtasking"))  || (parent.consoleMode)){
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setCancelable(false).setView(ll).setTitle(parent.getStringR(R.string.send)+" *"+parent.getStringR(R.string.technikmail)+"* ?")
				.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Asset ass = (Asset)asses.get(assetCH.getSelectedItemPosition()-1);
						String cuid = ""+parent.getSelectedCustomer().getID();;
				    	String cuname = parent.getSelectedCustomer().getName();
				    	// In tasker mode the task goes to the item's own customer instead of the
				    	// selected one.
				    	if(parent.TASKER_MODE){
				    		cuid = (String) ass.custCode;
				    		cuname = (String) ass.custName;
				    	}
				    	// The e-mail is sent only when a problem address is configured; the task
				    	// is created either way.
				    	String email = parent.mjProps.getProperty("assetproblem.email");
				    	System.out.println("ed text "+ed.getText().toString());
				    	if(email!=null){
				    		Customer cust = parent.getSelectedCustomer();
							EmailHandler email1 = new EmailHandler(parent);
							email1.setFilesTo(email);
							email1.setSubject(Utils.cleanLitLatEst(getPar().getStringR(R.string.inventoryproblem)+" "+Utils.cleanLitLatEst(getPar().getAgentname())));
					   		String sisu ="<b><br><font face=\"Arial\" size=\"2\"  color=\"#382D2C\">"+cust.getName()+"</b>";
				    		sisu +="<br><font face=\"Arial\" size=\"2\"  color=\"#382D2C\">"+cust.getAddress()+"</b>";  
				    		sisu +="<br><font face=\"Arial\" size=\"2\"  color=\"#382D2C\">"+getPar().getString(R.string.inventitem);
							sisu +="<br><font face=\"Arial\" size=\"2\"  color=\"#382D2C\">&nbsp;&nbsp;ID:&nbsp;"+(String) ass.ID;
							sisu +="<br><font face=\"Arial\" size=\"2\"  color=\"#382D2C\">&nbsp;&nbsp;CODE:&nbsp;"+(String) ass.code;
							sisu +="<br><font face=\"Arial\" size=\"2\"  color=\"#382D2C\">&nbsp;&nbsp;NAME:&nbsp;"+(String) ass.name;					
							email1.setMailBody(Utils.cleanLitLatEst(sisu+"<br><br><font face=\"Arial\" size=\"2\"  color=\"#382D2C\">PROBLEM:&nbsp;"+ed.getText().toString()));
					   		try {
								  		email1.send();
								  		getPar().setStatus(R.string.emailtxt3);
								  	}catch (Exception e) {
								  		e.printStackTrace();
								  	}
				    	}	
						CrmInfo mess = new CrmInfo(cuid);
				    	mess.uus = true;
				    	mess.setHeader(getPar().getString(R.string.inventoryproblem)+" "+ass.name);
				    	mess.setCustname(cuname);
				    	mess.assetid = (String) ass.ID;
				    	mess.assetname = (String) ass.name;
				    	mess.assetcode = (String) ass.code;				    	
				    	TaskEditDialog dia = new TaskEditDialog(getPar(), mess, true);
				    	dia.assetnew = true;
				    	dia.show();
				    	dia.headerfield.setText(getPar().getString(R.string.inventoryproblem)+" "+ass.name+" "+ass.code);
				   	    dia.yourmessage.setText(""+ed.getText().toString());
				   	    dia.yourmessage.requestFocus();
	                    	dia.setRefreshTasks(true);
	                    	// Closes this inventory dialog after the task editor is shown.
	                    	dismiss(); 
					}}
				)
				.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();			
				alert.show();	
				parent.alertButtonsToShape(alert, 22, 0);	
			}else {
				parent.setStatus("*"+parent.getString(R.string.taskinfo)+"* -"+parent.getString(R.string.funcnotavailable).toLowerCase());
			}
		}else {
			parent.setStatus(parent.getString(R.string.choose)+" "+parent.getString(R.string.inventitem).toLowerCase());
		}
  	}
  	/**
  	 * True when any dimension spinner is past its label position. The loop starts at 1 because
  	 * child 0 of the panel is the header table.
  	 */
  	private boolean hasDimensionsSelected(){
  		Spinner sp;
  		if(dimPanel!=null){	
  			for(int i=1; i<dimPanel.getChildCount(); i++){
				sp = (Spinner) dimPanel.getChildAt(i);
				if(sp.getSelectedItemPosition()>0){
					return true;
				}						
			}
  		}
  		return false;		
  	}
  	/**
  	 * Requires a selected item; asset must not be null.
  	 */
  	private boolean hasDocs(){
  		return asset.hasPicture;
  	}
  	/**
  	 * When a dimension changed, it records the state of every dimension spinner as one entry. It
  	 * clears dimeChange in all cases.
  	 */
  	private void fixDimensionState(){
  		String pos = "";
  		Spinner sp;
  		if(dimeChange && dimPanel!=null){			
  			boolean add = false;  
  			for(int i=1; i<dimPanel.getChildCount(); i++){
				sp = (Spinner) dimPanel.getChildAt(i);
				// Builds one token per spinner from its tag and position. For example, two
				// spinners give "dim-Color|2,dim-Size|0,".
				pos = pos+sp.getTag()+"|"+sp.getSelectedItemPosition()+",";   
				if(sp.getSelectedItemPosition()!=0){
					add = true;					
				}				
			}
			System.out.println("fixDimensionState "+pos);
			// An entry is added only when recording is on and at least one spinner is past
			// position 0. An all-zero state adds nothing.
			if(makeJson && add){
				addJson(pos,"dim"); 
				setShake(true);	
			}			
  		}
  		// Cleared even when nothing was added, so a later call does not repeat the same change.
  		dimeChange=false;
  	}
  	public SalesModule getConc(){
  		return parent;
  	}
	/**
	 * The parameter named parent hides the field: inside this method it is the spinner that fired,
	 * not the activity.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Pending dimension edits are turned into an entry from the old panel before setStuff
		// rebuilds the panel for the new position.
		if(parent==assetCH){		
			fixDimensionState();
			setStuff(position);	
		}else if(parent.getTag()!=null  &&  parent.getTag().toString().startsWith("dim-")){
				if(assetCH.getSelectedItemPosition()!=0){
					if(makeJson){
						 dimeChange = true;
					}
				}else {
					getPar().setStatus(getPar().getString(R.string.choose)+" "+getPar().getString(R.string.inventitem).toLowerCase());
					// This resets the dimension spinner itself, because of the shadowed name.
					parent.setSelection(0); 
				}
		}
	}	
	public void onNothingSelected(AdapterView<?> arg0) {	
	}
	/**
	 * Grid position indexes mFiles, which setPhoto keeps in the same order as the adapter's URIs.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		showFile(mFiles[position]);
	}
	/**
	 * Opens a local file with a viewer chosen by its lower-cased extension. Nothing happens when
	 * the file does not exist.
	 */
	public void showFile(String fil){ 
		File filex = new File(fil);
		if(filex.exists()){		
			String fileName = filex.getName();
			if(fileName.toLowerCase().endsWith(".doc") || fileName.toLowerCase().endsWith(".docx")){	
				Utils.launchIntent("Doc", filex, parent);
			}else if(fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx")){			
				Utils.launchIntent("Excel", filex, parent);
			}else if(fileName.toLowerCase().endsWith(".txt")){
				Utils.launchIntent("Text", filex, parent);
			}else if(fileName.toLowerCase().endsWith(".htm") || fileName.toLowerCase().endsWith(".html")){ 
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(filex), "text/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try{
					parent.startActivity(intent);
				} catch (ActivityNotFoundException e){
					parent.setStatus("No Application Available to View HTML");
				}					
			}else if(fileName.toLowerCase().endsWith(".pdf")){			
				Utils.launchIntent("PDF", filex, parent);
			}else if(fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".JPG") ||fileName.toLowerCase().endsWith(".jpeg") || fileName.toLowerCase().endsWith(".tif") ||fileName.toLowerCase().endsWith(".gif") || fileName.toLowerCase().endsWith(".bmp") || fileName.toLowerCase().endsWith(".png")){
				Intent intent = new Intent(  android.content.Intent.ACTION_VIEW  );
				intent.setDataAndType(Uri.fromFile(filex), "image/jpeg");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try{
					parent.startActivity(intent);
				} catch (ActivityNotFoundException e){
					parent.setStatus("No Application Available to View JPG");
				}	
				
			}else {
				parent.setStatus("Not Supported");
			}
		}   		
	}
	/**
	 * newAsset true queues two requests: create the item, then link it to the selected customer.
	 * It then looks up the server id in the background. newAsset false asks before linking an
	 * existing item, whose map key is code.
	 */
	public void sendAdded(final Asset ass, boolean newAsset, final String code){ 
		if(newAsset){
			org.json.simple.JSONObject op;
			JSONArray array = new JSONArray();
  			op = new org.json.simple.JSONObject( );
  			op.put("code", ""+ass.code);
  			String name = ""+ass.name;
    		if(ass.name==null)name = ""+ass.code;
  			op.put("name", name);
  			// The description sent always starts with the current customer's name as the location,
  			// followed by the user's text when given.
  			String desc = "Current Location : "+parent.getSelectedCustomer().getName();
  			op.put("born", ass.born);
  			if(ass.description!=null)desc = desc+" "+ass.description;
  			op.put("description", desc);
  			op.put("active", true);
  			if(ass.type!=null  &&  ass.type.length()>0){
  				JSONArray uus = new JSONArray();
  				uus.add(ass.type);
  				op.put("typeTags", uus);  
  			}		  			
		    array.add(op); 
			MyJSON myson = new MyJSON();
			myson.setUrl("https://api.inventory.example/rest/countit/items/");
			myson.postauth = true;
			myson.setJson(Utils.deCode(array.toString()));
			if(getPar().restInfo==null)getPar().restInfo=new Vector<MyJSON>();
			getPar().restInfo.add(myson);
			try {
				Utils.saveObject(getPar().restInfo, getPar().tempdir+"restinfo.obj");
			} catch (IOException r) {
				r.printStackTrace();
			}
			
  			// A separate local array for the link request, so pending entries in the field are not
  			// affected.
  			JSONArray jsonexp = new JSONArray();			  					  
  			org.json.simple.JSONObject cob = new org.json.simple.JSONObject( ); 
  			cob.put("inventoryItemCode", ""+ass.code);
  			cob.put("customerCode", getPar().getSelectedCustomer().getID());
  			jsonexp.add(cob);  
			if(getPar().restInfo==null)getPar().restInfo=new Vector<MyJSON>();
			MyJSON myson3 = new MyJSON();
			myson3.setUrl("https://api.inventory.example/rest/countit/addItemToCustomer");		
			myson3.postauth = true;
			myson3.setJson(Utils.deCode(jsonexp.toString()));
			getPar().restInfo.add(myson3);
			try {
				Utils.saveObject(getPar().restInfo, getPar().tempdir+"restinfo.obj");
			} catch (IOException r) {
				r.printStackTrace();
			}
			getPar().addEmptyOrder("InventoryCounting", false, false, false, null);
			// On a single-use executor it starts sending the queue, then fetches the item by code
			// and stores its server id. Later addJson entries can then include the id.
			try{
        		ExecutorService executor = Executors.newSingleThreadExecutor();
        		executor.execute(new Runnable() {
        			@Override 
        			public void run() {  
        				try {
        					ReportingService serv = parent.getNewServ();
            				Utils.setSendRestMsg(parent.restInfo, parent);
        					JSONObject assw = (JSONObject) serv.getAssetNew(""+ass.code).get(0);
        	    			ass.ID = ""+assw.get("id");
        				} catch(Exception e) {
        					e.printStackTrace();
        				} finally {
        					executor.shutdown();
        				}
        			}
        		});
        	}catch(Exception e){
        		e.printStackTrace();
        	}  
			getPar().setStatus(R.string.datasent);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			if(ass!=null){
				String name; 
				if(ass.name!=null )name = ""+ass.name;
				else name = ""+ass.code;
				builder.setCancelable(false)
				.setTitle(parent.getStringR(R.string.addasset)+" : "+name+" -> "+parent.getSelectedCustomer().getName())
				.setPositiveButton(parent.getStringR(R.string.add), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String name = ""+ass.name;
						if(ass.name==null)name = ""+ass.code;
						String add = "";	
						if(ass.dimensions!=null ){
							if(ass.dimensions.size()>0)add = "* ";
						}
						if((ass.confirmed != null || confirmed.contains(ass.code))  &&  (confirmed.contains(ass.code) ||  new Date(ass.confirmed.longValue()).after(yesterday) ))add = "\u2714 ";
						assetAD.add(add+ass.code+" "+name);
						// The list gets the map's instance for code, and the new last position is
						// shown and selected.
						asses.add(parent.assets.get(code));
						setStuff(asses.size());
						assetCH.setSelection(asses.size());	
			  			JSONArray jsonexp = new JSONArray();			  					  
			  			org.json.simple.JSONObject cob = new org.json.simple.JSONObject( ); 
			  			cob.put("inventoryItemCode", ""+ass.code);
			  			cob.put("customerCode", getPar().getSelectedCustomer().getID());
			  			jsonexp.add(cob);  
						if(getPar().restInfo==null)getPar().restInfo=new Vector<MyJSON>();
						MyJSON myson = new MyJSON();
						myson.setUrl("https://api.inventory.example/rest/countit/addItemToCustomer");		
						myson.postauth = true;
						myson.setJson(Utils.deCode(jsonexp.toString()));
						getPar().restInfo.add(myson);
						try {
							Utils.saveObject(getPar().restInfo, getPar().tempdir+"restinfo.obj");
						} catch (IOException r) {
							r.printStackTrace();
						}
						// An UNDEFINED status entry is added for the newly linked item, which is
						// now the selected row.
						addJson("UNDEFINED", "status");
						getPar().sendRestInfoinAsyncTask();
						getPar().addEmptyOrder("InventoryCounting", false, false, false, null); 	
						getPar().setStatus(R.string.datasent);
						dialog.dismiss();
					}}
				)
				.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
					// Declining removes the item from the list if present and shows the last
					// position again.
					public void onClick(DialogInterface dialog, int id) {
						asses.remove(ass);
						setStuff(asses.size());	
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();			
				alert.show();	
				parent.alertButtonsToShape(alert, 22, 0);
			}		
		}			
	}	
	/**
	 * Returns a new bitmap rotated by angle degrees about the origin, with filtering on; the
	 * source is left as it is.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle){
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	/**
	 * Sets the unsent-changes flag. True shakes the sync button for 3000 ms, vibrates and turns it
	 * red; false turns it black.
	 */
	public void setShake(boolean shake){
		this.shake = shake;
		if(shake){					
			Utils.shake(parent,  syncBtn, 3000);
			Utils.vibrate(parent);
			syncBtn.setBackgroundColor(Color.RED);				
		}else {
			syncBtn.setBackgroundColor(Color.BLACK);
		}
	}
	public void onFocusChange(View v, boolean hasFocus) {
		assetCH.getSelectedItemPosition();
	}

	/**
	 * Any tab change stops dimension recording for two seconds, so selections made while the tab
	 * content appears are not recorded.
	 */
	public void onTabChanged(String tabId) {				
		waitForWild(2000);  
	}
	/**
	 * Tapping the details text opens a comment editor. Only a text that differs from the loaded
	 * description adds a "descr" entry.
	 */
	public void onClick(View v) {
		final EditText decription = new EditText(parent);		
		decription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		decription.setSingleLine(false);
		decription.setMaxLines(3);
		decription.setLines(3);
		decription.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setCancelable(false).setTitle(parent.getStringR(R.string.enter)+" "+parent.getStringR(R.string.comment).toLowerCase())
		.setView(decription)
		.setPositiveButton(parent.getStringR(R.string.add), new DialogInterface.OnClickListener() {
			   
			public void onClick(DialogInterface dialog, int id) {
				// Only the button colour changes in this handler; the shake field keeps its value.
				if(oldDescription!=null && oldDescription.equals(decription.getText().toString())){
					syncBtn.setBackgroundColor(Color.BLACK);
				}else {
					Utils.shake(parent,  syncBtn, 3000);
					Utils.vibrate(parent);
					syncBtn.setBackgroundColor(Color.RED);	
					addJson(decription.getText().toString(), "descr");
					Utils.toggleKeyboard(getPar());		
				}
				dialog.dismiss();
			}}
		)
		  .setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
			    
				public void onClick(DialogInterface dialog, int id) {				
					dialog.dismiss();
				}});
		AlertDialog alert = builder.create();
		alert.show();	
		parent.alertButtonsToShape(alert, 22, 0);
	}
	public String getOldDescription() {
		return oldDescription;
	}
	/**
	 * Needs addNewItem to have run first, since factoryId is created there.
	 */
	public void setNewFactoryID(String eantext) {
		factoryId.setText(eantext);
		
	}
	/**
	 * Needs searchFromList to have run first, since searchDialog is created there.
	 */
	public void setSearchfield(String eantext) {
		searchDialog.getOtsi().setText(eantext);
		
	}
	/**
	 * Shows a progress dialog, runs loadDocs on a background thread and dismisses the dialog when
	 * done. An exception from loading is printed and still ends in the dismiss.
	 */
	private class LoadingPicts extends AsyncTask<String, Void, Void> {
		final ProgressDialog dialog = new ProgressDialog(parent);		
		@Override
		protected void onPreExecute() {
		    dialog.setMessage(Html.fromHtml("<big><big>"+parent.getStringR(R.string.loadingpicts)+"</big></big>"));
		    dialog.setIndeterminate(true);
		    dialog.setIndeterminateDrawable(parent.getResources().getDrawable(R.drawable.my_progress_indeterminate));
		    dialog.show();
		}			
		@Override
		protected Void doInBackground(String... args) {
			try {
				loadDocs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {
		    try{
		    	dialog.dismiss();
		    }catch(Exception e){}
		}
	}
}
