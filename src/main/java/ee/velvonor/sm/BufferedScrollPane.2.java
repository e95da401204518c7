package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

// Product list pane with the amount pad, its action buttons and swipe-based group switching.
public class BufferedScrollPane extends LinearLayout
implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnLongClickListener, DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
	private String[] teksts;
	int requiredsize = 100;
	
		
	private SalesModule SM = null;

	public boolean wasSwiped = false;
	public boolean wasGrBtnUsed = false;
	private long autoentertime = 0l;
	private boolean groupCHMemory = false;
	private boolean askQTY = true;
	public String buttonGroupUsed = null;

	
	private Button dot = null;
	int columns = 0;
	
	private LinearLayout panelPad = null;
	private String hind = null;
	private ImageButton korv;
	
	
	public HashMap custPricesAll = null;
	public HashMap custHinnadAll = null;
	public HashMap<String, Double> currentPrices = null;
	HashMap currentAlePrices = null;
	
	
		
	String[] mFiles = null;
	GridView gw = null;
	MyImageAdapter gwAD = null;
	public Dialog pad = null;
	public boolean mStopThread = false;
	
	private HashMap prods = new HashMap();
	private Vector data = new Vector();
	private Vector texts = new Vector();
	private Vector prices = new Vector();
	public boolean gUsed = false;
	private int visibleRows = 5;
	
	public ListView listLV = null;
	public  int lastUsedListindex = 0;

	
	public  MyAdapterSelectable list = null;
	public MyItemListBaseAdapter list2 = null;
	private SalesModule parent = null;
	private boolean standardMode = false;
	boolean oosfast = false;
	boolean insfast = false;
	
	public LinearLayout p1 = null;
	private int palletwarning = 0;
	RelativeLayout lll = null;
	RelativeLayout rll = null;
	TextView lisatext = null;
	private NumberFormat nfvat = NumberFormat.getInstance(Locale.ENGLISH);
	private ImageButton markAll;
	private ImageButton del;
	private ImageButton aleBtn;
	private ImageButton dealerBtn;
	private ImageButton compProd ;
	private ImageButton webLink;
	private ImageButton lastPrice ;
	public ImageButton chGrBtn;
	private ImageButton infoBtn;
	private ImageButton caseBtn;
	private ImageButton stairsBtn;
	private ImageButton testerBtn;
	
	private ImageButton useBonusBtn;
	private ImageButton tictacBtn;
	private ImageButton prodsvBtn;

	private ImageButton sortOkBtn;
	private ImageButton groupBtn;
	
	private ImageButton imageBtn ;
	private ImageButton svBtn;
	private ImageButton oosBtn;
	private ImageButton rauBtn;
	
	private ImageButton distBtn;
	private ImageButton memoBtn;
	private ImageButton applyPromoBtn;

	public ImageButton listiBtn;
	private ImageButton opporBtn;
	private ImageButton svdisplayBtn;
	private LinearLayout esim = null;
	private LinearLayout esi4 = null;
	private ImageButton valikBtn;
	private LinearLayout tein = null;
	private LinearLayout kolm = null;
	private LinearLayout neli = null;

	private ImageButton rautjBtn;
	private ImageButton insBtn;
	
	private Button kogusBtn ;
	
	private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);

	public boolean loginfo = false;	
	public int showStatus = 0;
	private Uri[] mUrls;
	
	public BufferedScrollPane(final SalesModule parent,int size,boolean standardMode) {
		super(parent);
		
		if("true".equals(parent.mjProps.getProperty("log.sales"))){
			loginfo = true;
		}
		this.SM = parent;
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);		
		hind =parent.getStringR(R.string.price)+" : ";

		this.rll = new RelativeLayout(parent);
		this.lll = new RelativeLayout(parent);
		this.lll.setGravity(Gravity.CENTER_HORIZONTAL);
		this.lll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
		this.rll.setOnTouchListener(this);
		this.rll.setClickable(true);
		
		this.lll.setOnTouchListener(this);
		this.lll.setClickable(true);
		this.rll.setGravity(Gravity.CENTER_HORIZONTAL);
	
		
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
		lisatext.setId(221133);
		int ref = 0;
		if (parent.sharedPrefs.getBoolean("addGR1Line", false)) {
			ref += 65;
		}
		if (parent.sharedPrefs.getBoolean("addGR2Line", false)) {
			ref += 65;
		}
		if("true".equals(getSM().getProperties().getProperty("amount.nostockconfirm"))){
			askQTY = false;
		}
		
	
		listLV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		listLV.setClickable(true);
		listLV.setBackgroundColor(Color.WHITE);
		
		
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
		String swipeFilter = parent.sharedPrefs.getString("swipeFilterNew", getSM().getStringR(R.string.swipeFilter2));
		boolean goesr = false;
		if("loads next assortment".equals(swipeFilter)){
			goesr = true;
		}
		if(getSM().getStringR(R.string.swipeFilter1).equals(swipeFilter) || getSM().getStringR(R.string.swipeFilter2).equals(swipeFilter) || goesr ){
			listLV.setOnTouchListener(new OnSwipeTouchListener() {
				   public boolean onSwipeLeft() {
					  if(wasGrBtnUsed){
						  chGrBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_folder_down, requiredsize));
						  chGrBtn.setFocusable(true);
						  if(wasGrBtnUsed){
	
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
					  }
					  
					  else {
				    		resetToast();
				    		mStopThread = true;
				    		pad.hide();
							if(getSM().getStringR(R.string.swipeFilter2).equals(getSM().sharedPrefs.getString("swipeFilterNew", ""))|| getSM().getStringR(R.string.swipeFilter2).equals("loads next assortment")){
								resetToast();
								mStopThread = true;
								loadProdlist();
								if(groupCHMemory){
									if(buttonGroupUsed != null){
										loadNewGroupbyTag(buttonGroupUsed);
									}
								}
							}
							
							if(getSM().getStringR(R.string.swipeFilter1).equals(getSM().sharedPrefs.getString("swipeFilterNew", ""))){
								ProdFilter filter = getSM().prodFilter;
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
											loadNewGroupSecond(1,false);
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
		
		
		if (parent.sharedPrefs.getBoolean("listWithImage", false)) {
			showStatus = 1;
		}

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
		
		listLV.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				list.setSelectable(listLV.getSelectedItemPosition());
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					list.setSelectable(list.getSelectedPosition());
					String prid = ""+ list.getItem(list.getSelectedPosition());
					Product pro = (Product) getSM().tooted.get(prods .get(prid));
					if (pro != null) {
						getSM().addOrderLineDialog(pro, false);
					}
					handled = true;
					break;
				}
				return handled;
			}
		});
		if(!isPriceListMode() && !"true".equals(parent.mjProps.getProperty("no.photo.open"))){
			listLV.setOnItemLongClickListener(this);
		} else {
			if (parent.sharedPrefs.getBoolean("offerFastMode", false)) {
				listLV.setOnItemLongClickListener(this);
			} else if (showStatus == 1) {
				listLV.setOnItemLongClickListener(this);
			}
		}
		
		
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
		panelPad.setMinimumWidth(parent.getWindowManager().getDefaultDisplay().getWidth()-20); 
		padB.setView(panelPad);
		pad = padB.create();
		pad.setCanceledOnTouchOutside(true);
		pad.setOnCancelListener(this);
		
		data = new Vector(parent.sumOfProducts);
		texts = new Vector(parent.sumOfProducts);
		prices = new Vector(parent.sumOfProducts);

		this.currentPrices = new HashMap<String, Double>();
		this.currentAlePrices = new HashMap();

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
		
		String gallstat = parent.sharedPrefs.getString("gallerym", null);
		if (gallstat != null
				&& (
						gallstat.startsWith("3") 
						|| gallstat.startsWith("4") 
						|| gallstat.startsWith("2") 
						|| gallstat.startsWith("5") )) {
			
			columns = Integer.parseInt(gallstat.substring(0, 1));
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

		for (int i = 0; i < 16; i++) {
			Button b = new Button(parent);
			
			b.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);

			LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(btnwit*2, btnlen,1);
			b.setLayoutParams(lParam);
			b.setText(" ");
			b.setOnClickListener(this);
			
			switch (i) {
			case 0:b.setText("1");break;
			case 1:b.setText("2");break;
			case 2:b.setText("3");break;
			case 3:b.setText("4");break;
			case 4:b.setText("5");break;
			case 5:b.setText("6");break;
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
				del.setFadingEdgeLength(5);
				del.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.ic_delete_trash, requiredsize));
				del.getBackground().setColorFilter(new LightingColorFilter(Color.RED, 0));
				del.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					
				dot.setText(".");
				dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26);

				LinearLayout.LayoutParams dotParam = new LinearLayout.LayoutParams(btnwit*2, btnlen,1);
				dot.setLayoutParams(dotParam);
				
				if("true".equals(parent.getProperties().getProperty("dot.button.disabled"))){
					dot.setEnabled(false);
				}
				
				tein.addView(dot);
				del.setOnClickListener(this);
				dot.setOnClickListener(this);
				del.setOnKeyListener(this);
				dot.setOnKeyListener(this);

				Button v = new Button(parent);
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26);
				v.setText("-");

				LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(btnwit*2, btnlen,1);
				v.setLayoutParams(vParam);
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
					if (parent.SUPERVISOR_MODE) {
						rauBtn.setEnabled(false);
						rautjBtn.setEnabled(false);
					}
				}
				
				if ("true".equals(parent.getProperties().getProperty("oos.button")) || parent.consoleMode) {					
					oosBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_checked_red, requiredsize));
					if (oosfast  || parent.consoleMode) {
						oosBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_checked_red_fast, requiredsize));
						setOosfast(true);
						}
					oosBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
					oosBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"),0));
					oosBtn.setOnClickListener(this);
					oosBtn.setOnLongClickListener(this);
					kolm.addView(oosBtn);		
					
					if(!"true".equals(parent.getProperties().getProperty("ins.button"))){
						sortOkBtn.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_checked_ok, requiredsize));
						sortOkBtn.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen,1));
						sortOkBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#BFBFBA"),0));
						sortOkBtn.setOnClickListener(this);
						kolm.addView(sortOkBtn);
					}
				}
			} else if(i == 13){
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
				korv.setLayoutParams(new LinearLayout.LayoutParams(btnwit,btnlen,1));
				korv.setFadingEdgeLength(5);
				korv.setImageBitmap(Utils.decodeImage(getResources(), R.drawable.btn_cart, requiredsize));
				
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
				
				if ("true".equals(parent.getProperties().getProperty("tictactoe.button"))|| parent.sharedPrefs.getBoolean("prodsv.button", false)) {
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
				
		if ("true".equals(parent.getProperties().getProperty("rau.button"))) {
			panelPad.removeAllViews();
		}
		
		panelPad.addView(kolm);
		if(!"true".equals(parent.mjProps.getProperty("shop.ordering"))){
			panelPad.addView(neli);
		}	
		panelPad.addView(rll);
		panelPad.setOnClickListener(this);
// /Padding lauakomponendid.
		

		
	}

}
