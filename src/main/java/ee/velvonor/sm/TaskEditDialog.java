/*
 * Shows one task, or a form for a new task, in a dialog where a worker starts and stops a timed
 * work session, attaches photos and a drawn signature, adds order lines, sets a reminder and then
 * saves a reply or a new task. The constructor builds the whole view from info and from state held
 * in the SalesModule conc, queuing missing images for download. After that, clicks, checkbox
 * changes and text edits drive a dirty flag, changes, which makeSave and the back button read. The
 * start button launches a background thread that posts a tick every second to myViewUpdateHandler,
 * which updates the clock and basket text on the UI side; the photo, signature and basket actions
 * need that thread running. makeSave builds a fresh CrmInfo, queues requests in conc.restInfo,
 * stores the record in conc.taskHash and conc.taskddataVEC, and persists both.
 */
package ee.velvonor.sm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One instance is the listener for its own buttons, grid, checkboxes and both text fields, so
 * onClick and the other callbacks compare the source view against the fields to decide what to do.
 */
public class TaskEditDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
	
	 /**
	  * Static, so it is shared by all instances; the constructor and each signature session
	  * replace it, and the DRAWTEXT branch of the handler draws on whichever one is current.
	  */
	 static CaptureSignatureView mSig = null;
	 /**
	  * Message code for drawing header text onto mSig; waitForWild sends it after a delay.
	  */
	 protected static final int DRAWTEXT = 5200;
	 private Button saveBtn2 = null;
	 private Button startBtn = null;
	private Button korvBtn=null;
	private Button sigBtn=null;
	private Button infoBtn=null;
	private ImageButton reminder = null;
	private TextView reminderTV = null;
	private TextView reminderTV2 = null;
	private TextView basketTV = null;
	/**
	 * The owning module, source of strings, settings, customers, orders and agents, and holder of
	 * the queues and caches that makeSave writes to.
	 */
	private SalesModule conc = null;	
	
	/**
	 * File names, relative to PATH, of the latest camera photo and signature; makeSave attaches
	 * them and then resets both to null so a later save does not send them again.
	 */
	private String photo = null;
	private String signature = null;
	/**
	 * True from the end of the constructor until the first done checkbox change, which lets
	 * onCheckedChanged tell the constructor's own setChecked apart from a user tap.
	 */
	private boolean start = false;
	/**
	 * When set, makeSave schedules a reload of the task lists six seconds after queuing its
	 * requests.
	 */
	private boolean setRefreshTasks = false;
	
	/**
	 * Set by callers; when true, saving reopens the asset list instead of the CRM list and a new
	 * task does not rebuild the CRM dialog.
	 */
	public boolean assetnew = false;
	public CheckBox doneCB = null;
	private CheckBox plannedCB = null;
	private Button photoBtn = null;
	private Button photoBtn2 = null;
	/**
	 * Message and header inputs; both use this dialog as TextWatcher, so any typing marks the task
	 * changed.
	 */
	public AutoCompleteTextView yourmessage = null;
	public EditText headerfield = null;
	private String custid = null;
	public CrmInfo info = null;
	/**
	 * Reply thread text built in the constructor, one '> ' section per message; makeSave reuses it
	 * as the calendar event body.
	 */
	private String teade = null;
	/**
	 * Baseline time for the reminder pickers, 23:59 today or the stored reminder; makeSave
	 * compares the chosen reminder against it.
	 */
	private Calendar cal = null;
	private RelativeLayout rl = null;
	/**
	 * Local image paths shown in the grid, in grid order; setPhoto inserts new ones at the front.
	 */
	private Vector<String> imageFiles = new Vector<String>();
	/**
	 * Attachment ids, matched by index to the entries of imageFiles that came from attachments.
	 */
	private Vector<String> fileIDS = new Vector<String>();
	/**
	 * Remote addresses of images not yet on disk, handed to conc.loadTaskPict at the end of the
	 * constructor; taskIds receives ids only for attachment downloads.
	 */
	private Vector<String> loadFiles = new Vector<String>();
	private Vector<String> taskIds = new Vector<String>();
	/**
	 * Local folder for task images, appDir plus taskimages, created by the constructor if absent.
	 */
	private String PATH = null;
	/**
	 * True when the dialog creates a new task rather than showing an existing one; it decides
	 * which views are removed and how makeSave builds its request.
	 */
	public boolean uus = false;
	private View main=null;
	/**
	 * Non-null while a work session runs; its null state blocks the panel camera, signature and
	 * basket buttons and decides start or stop in the start button handler.
	 */
	private Thread timerThr = null;
	/**
	 * Milliseconds since selectedCal, refreshed on each tick; makeSave writes it into the header
	 * product for tasker orders.
	 */
	private long diff = 0;
	/**
	 * Bound to the looper of the thread that creates the dialog, so background threads pass view
	 * updates here by message code: 100 for a tick, 200 for the image grid, DRAWTEXT for signature
	 * text.
	 */
	Handler myViewUpdateHandler = new Handler()
	{
		//method to handle the message queue of the UI thread
		
		@Override
		public void handleMessage(Message msg)
		{
			try{
				switch (msg.what)
				{
				case 100:
					// timer tick: show elapsed time since the task was started
					diff = Calendar.getInstance().getTime().getTime() - selectedCal.getTime().getTime();
					
					// Splits diff into clock parts, with hours wrapping at 24 and only seconds and
					// minutes padded. For diff = 3725000 ms: seconds 3725 % 60 = 5, minutes 62 %
					// 60 = 2, hours 1, shown as 1:02:05.
					int sec = (int)((diff / 1000) % 60);
					int hou = (int)((diff / (1000*60*60)) % 24);
					String seconds = sec+"";
					String hours = hou+"";
					String minutes = (int)((diff / (1000*60)) % 60)+""; 
					if (seconds.length() == 1) seconds = "0"+seconds;
					if (minutes.length() == 1) minutes = "0"+minutes;
					
					startBtn.setText(hours+":"+minutes+":"+seconds);
					if (seconds.lastIndexOf("0") == 1 || seconds.lastIndexOf("5") == 1) {
						if (seconds.lastIndexOf("30") != 0) {
							if (seconds.lastIndexOf("00") == 0) {
							}
						}
					}
					// The colour flips every two seconds: diff / 2000 is even for 0 to 1999 ms and
					// odd for 2000 to 3999 ms, so the two shades alternate.
					if (Utils.isEven((int)(diff / 2000))) {
						startBtn.setTextColor(Color.parseColor("#FFFF7A"));
					} else {
						startBtn.setTextColor(Color.parseColor("#CDFAFA"));
					}
					// In tasker mode the basket summary is recomputed every second, so order lines
					// added while the order module is open show up without reopening the dialog;
					// an empty order clears the text.
					if (conc.TASKER_MODE && conc.getOrder().getOrderForCustomer(info.getCustid()) != null) {
						Order ord = conc.getOrder().getOrderForCustomer(info.getCustid());
						if (ord.getOrderLines().size() > 0) {
							String txt = Utils.firstToUpperCase(conc.getString(R.string.orderstr)) + " "+conc.getString(R.string.lines1).toLowerCase()+" : "+ord.getOrderLines().size();
							txt = txt+"\n"+conc.getString(R.string.sum)+" : "+conc.cf.format(Utils.calcOrderSum(ord, false, "036", conc));
							basketTV.setText(txt);
							basketTV.setTextColor(Color.WHITE);
						} else {
							basketTV.setText("");
						}
					}
					
					
					break;
				// Sent by setPhoto; rebuilds the grid adapter from the current mUrls together with
				// mfileIDS.
				case 200: {
					// image list changed
					gw.setAdapter(new MyImageAdapter(conc, mUrls, 0, null,null,mfileIDS,null));
					break;
				}
				case DRAWTEXT:
				{
					// Text size is 14 dp converted to pixels, so at density 2 it is 28; each '|'
					// in the text becomes a line break on the canvas.
					int textsize = (int) (14* conc.getResources().getDisplayMetrics().density);
					mSig.drawText(msg.getData().getString("0").replace("|", "\n"),textsize);
					break;
				}
				}
			}catch(Exception er){
				// An exception in any branch is printed and the message still reaches the
				// superclass.
				er.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Grid of task images; clicking an item opens the mFiles entry at the same position.
	 */
	private EHGridView gw = null;
	/**
	 * Arrays rebuilt from imageFiles and fileIDS; the grid adapter and onItemClick index into
	 * them.
	 */
	String[] mFiles = null;
	String[] mfileIDS = null;
	private CalendarView cv = null;
	private DatePicker rem = null;
	/**
	 * Day chosen in the calendar, set to midnight; the reminder popup combines it with the typed
	 * time into remlong.
	 */
	private Date selectedDate = null;
	private TimePicker remtime = null;
	ImageButton tagB = null;
	AutoCompleteTextView textView = null;
	MultiAutoCompleteTextView textViewPrimary = null;
	public CustDetailDialog contDia = null;
	public boolean noshowCRM = false;
	/**
	 * Start of the first work session; it is set once, so stopping and restarting keeps counting
	 * from that first start.
	 */
	Calendar selectedCal = null;

	private Button dismBtn = null;
	private Button dismBtn2 = null;
	private Button cancelBtn = null;
	/**
	 * Reminder chosen in this session in epoch milliseconds; 0 means none chosen or cleared.
	 */
	private long remlong = 0;
	private TableLayout tt = null;
	private Dialog imageDia = null;
	/**
	 * Dirty flag: makeSave stores nothing without it, and the back button asks to save only when
	 * it is set.
	 */
	private boolean changes = false;
	private Uri[] mUrls;
	
	public String getPhoto() {
		return photo;
	}
	
	/**
	 * Adds a new image at the front of imageFiles, rebuilds mUrls and mFiles, and asks the handler
	 * to refresh the grid. With cam true the name is also remembered as the photo, or as the
	 * signature when signature is true; with cam false it is only shown.
	 */
	public void setPhoto(String photo, boolean cam, boolean signature){
		this.imageFiles.add(0,PATH+photo);
			this.mUrls = new Uri[this.imageFiles.size()];
			this.mFiles = new String[this.imageFiles.size()];
			for (int i = 0; i < this.imageFiles.size(); i++){
				mUrls[i] = Uri.parse(this.imageFiles.elementAt(i));
				mFiles[i] = this.imageFiles.elementAt(i);
			}
			// Posting code 200 lets the adapter rebuild run on the handler's thread rather than
			// the caller's.
			Message m = new Message();
			m.what = 200;
			myViewUpdateHandler.sendMessage(m);
		if(cam && !signature) {
			this.photo = photo;
		}
		if(cam && signature) {			
	        this.signature =   photo ;
	      
	    }
		
	}
	
	/**
	 * Builds the view in a fixed order: title, button placement, agent picker, image lists, log
	 * and header labels, message suggestions, checkboxes, thread text, reminder pickers, grid and
	 * final panel visibility. Most steps branch on uus, info.isDone(), info.assetcode,
	 * conc.isTablet and conc.TASKER_MODE.
	 */
	public TaskEditDialog(final SalesModule conc, CrmInfo info, boolean uus){
		super(conc);
		this.conc = conc;
		
		this.info = info;
		this.uus = uus;
        // A stray tap outside must not close the dialog, since only the back button offers to save
        // pending changes.
        this.setCanceledOnTouchOutside(false);
        main =  View.inflate(conc, R.layout.taskdialog,null);
        setContentView(main);
		String agname = "";
		if (info.getAgentname() != null) {
			agname = Utils.deCode(info.getAgentname());
		}
		String lind = "";
		// A check mark prefix marks completed tasks in the title and in the completed log line.
		if (info.isDone()) {
			lind = "\u2714 ";
		}
		
        if (uus) {
			try {
				if(conc.isTablet) {
					this.setTitle(Html.fromHtml("<big><big><big>"+conc.getString(R.string.newtask)+"</big></big></big>"));
				} else {
					this.setTitle(conc.getString(R.string.newtask));
				}
			} catch (Exception e1) {}
		} else {
		try {
			String date = "";
			// The title uses the first 16 characters of the timestamp with each '_' shown as ':';
			// a shorter timestamp makes substring throw, and the catch then leaves the title
			// unset.
			if (info.getTimestamp() != null) {
				date = info.getTimestamp().substring(0, 16);
			}
			if(conc.isTablet) {
				this.setTitle(Html.fromHtml("<big><big><big>"+lind+Utils.deCode(agname)+ " "+date.replace('_', ':')+"</big></big></big>"));
			} else {
				this.setTitle(""+lind+Utils.deCode(agname)+ " "+date.replace('_', ':'));
			}
			} catch (Exception e1) {}
		}
        
        saveBtn2 = (Button) main.findViewById(R.id.taskdia_savebtn2);
        saveBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		// Save stays disabled until an edit, a done change or the end of a work session enables
		// it.
		saveBtn2.setEnabled(false);
		saveBtn2.setOnClickListener(this);
		if (this.conc.TASKER_MODE) {
			saveBtn2.setText(R.string.done);
		} 
		startBtn = (Button) main.findViewById(R.id.taskdia_startbtn);
		startBtn.setOnClickListener(this);
		startBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
		startBtn.setTextColor(Color.WHITE);
		if (info.isDone()) {
			startBtn.setText(R.string.done);
		}

		korvBtn = (Button) main.findViewById(R.id.taskdia_basketbtn);
		korvBtn.setFadingEdgeLength(5);
		korvBtn.setBackgroundResource(R.drawable.ic_wrenchicon2bw);
		korvBtn.setOnClickListener(this);
		sigBtn = (Button) main.findViewById(R.id.taskdia_signaturebtn);
		sigBtn.setFadingEdgeLength(5);
		sigBtn.setBackgroundResource(R.drawable.btn_note2bw);
		sigBtn.setOnClickListener(this);
		infoBtn  = (Button) main.findViewById(R.id.taskdia_infobtn);
		infoBtn.setFadingEdgeLength(5);
		infoBtn.setBackgroundResource(R.drawable.ic_info_grey);
		infoBtn.setOnClickListener(this);
		// A signature view exists from the start so the DRAWTEXT branch always has a target; the
		// signature button replaces it with a new one.
		this.mSig = new CaptureSignatureView(conc, null);
		this.basketTV = (TextView)  main.findViewById(R.id.taskdia_basket_tv);
		this.basketTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		// Initial basket summary, the same text the timer tick keeps updating.
		if (conc.TASKER_MODE) {
		if (conc.getOrder().getOrderForCustomer(info.getCustid()) != null) {
			Order ord = conc.getOrder().getOrderForCustomer(info.getCustid());
			if (ord.getOrderLines().size() > 0) {
				String txt = Utils.firstToUpperCase(conc.getString(R.string.orderstr)) + " "+conc.getString(R.string.lines1).toLowerCase()+" : "+ord.getOrderLines().size();
				txt = txt+"\n"+conc.getString(R.string.sum)+" : "+conc.cf.format(Utils.calcOrderSum(ord, false, "035", conc));
				this.basketTV.setText(txt);
				this.basketTV.setTextColor(Color.WHITE);
			} else {
				this.basketTV.setText("");
			}
		}
		}
		this.photoBtn = (Button) main.findViewById(R.id.taskdia_makepicture);
		this.photoBtn.setBackgroundResource(R.drawable.ic_buttom_camera2bw);
		this.photoBtn.setOnClickListener(this);
		this.photoBtn2 = (Button) main.findViewById(R.id.taskdia_makepicture2);
		this.photoBtn2.setBackgroundResource(R.drawable.ic_buttom_camera2);
		this.photoBtn2.setOnClickListener(this);
		RelativeLayout buttonPanel = (RelativeLayout) main.findViewById(R.id.taskdia_btn_panel);
		// New and done tasks lose the start and panel camera buttons; on a phone an open asset
		// task takes the camera button out of the panel so it can go into the row built below.
		if (uus || info.isDone()) {
			buttonPanel.removeView(startBtn);
			buttonPanel.removeView(photoBtn);
		} else {
			if (!conc.isTablet && info.assetcode != null) {
				buttonPanel.removeView(photoBtn);	
			}
		}
		// Only open asset tasks keep the basket, signature and info buttons: tablets leave them in
		// the panel, phones take them out for the row below, and every other case removes them.
		if (!uus && info.assetcode != null && !info.isDone()) {
		if (!conc.isTablet) {
		buttonPanel.removeView(korvBtn);
		buttonPanel.removeView(sigBtn);
		buttonPanel.removeView(infoBtn);
		}
		} else {
			buttonPanel.removeView(korvBtn);
			buttonPanel.removeView(sigBtn);
			buttonPanel.removeView(infoBtn);
		}
		LinearLayout ll = (LinearLayout) main.findViewById(R.id.taskdia_main);
		
		// On phones, for an existing open task, the four action buttons go into a stretched table
		// row inserted as the second child of the main layout; each sits in its own centred
		// wrapper so the columns share the width. Errors while filling the row are printed and
		// construction continues.
		if (!conc.isTablet && !info.isDone() && ! uus) {
			LinearLayout kkt = new LinearLayout(conc);
			kkt.setWeightSum(3);
			TableLayout ll0 = new TableLayout(conc); 
			ll0.setStretchAllColumns(true);
			TableRow buttonRow = new TableRow(conc);

			try {
				LinearLayout kk3 = new LinearLayout(conc);
				kk3.setGravity(Gravity.CENTER_HORIZONTAL);
				kk3.addView(photoBtn);
				LinearLayout kk4 = new LinearLayout(conc);
				kk4.setGravity(Gravity.CENTER_HORIZONTAL);
				kk4.addView(korvBtn);
				LinearLayout kk5 = new LinearLayout(conc);
				kk5.setGravity(Gravity.CENTER_HORIZONTAL);
				kk5.addView(sigBtn);
				LinearLayout kk6 = new LinearLayout(conc);
				kk6.setGravity(Gravity.CENTER_HORIZONTAL);
				kk6.addView(infoBtn);
				buttonRow.addView(kk3);
				buttonRow.addView(kk4);
				buttonRow.addView(kk5);
				buttonRow.addView(kk6);
				ll0.addView(buttonRow);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			ll.addView(ll0,1);
		} 
			
		// Suggestion list of agent names for the managers field, taken from the sorted agentvec
		// when present and otherwise from the agents map in its own order.
		final MyAdapterSpinner agChoice = new MyAdapterSpinner(conc,
			android.R.layout.simple_spinner_item, conc.btnFS(18));
		if (conc.getAgents() != null) {
			Iterator enumer = null;
		
			if (conc.agentvec != null) {
				enumer = Utils.sortAgentArrayList(conc.agentvec).iterator();
			} else {
				enumer = conc.agents.values().iterator();
			}
			while (enumer.hasNext()) {
				agChoice.add(((Agent) enumer.next()).getName());
			}
			
			
		}
		// Picked names are gathered here for printing; makeSave reads the field text, not this
		// list.
		final ArrayList<String> selAgs = new ArrayList<String>();

		textViewPrimary = (MultiAutoCompleteTextView) main.findViewById(R.id.taskdia_selmanagers);
		textViewPrimary.setAdapter(agChoice);
		textViewPrimary.setId(88887);
		// The comma tokenizer allows several names in one field; makeSave later splits the text on
		// commas.
		textViewPrimary.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		textViewPrimary.setThreshold(1);
		textViewPrimary.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
		textViewPrimary.setHint(conc.getStringR(R.string.agenttitle));
		textViewPrimary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each pick reopens the drop-down on the next frame so further names can be
					// picked one after another.
					String item = (String)parent.getItemAtPosition(position);
					selAgs.add(item);
					System.out.println("selAgs "+String.valueOf(selAgs));
					textViewPrimary.post(new Runnable() {
					    public void run() {
					    	textViewPrimary.showDropDown();
					    }
					});
					agChoice.notifyDataSetChanged();
				}
				
		    });
		textViewPrimary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textViewPrimary.showDropDown();		
			}
		});
		// Existing tasks drop the second camera button and hide the third editor area; new tasks
		// drop the log, customer and author labels and keep the third area only in supervisor
		// mode.
		if (!uus) {
			RelativeLayout kq2 = (RelativeLayout) main.findViewById(R.id.taskdia_editor_with_counter);
			kq2.removeView(photoBtn2);
			View kq = findViewById(R.id.taskdia_editor_with_counter3);
			kq.setVisibility(View.GONE);
		
		} else {
			LinearLayout kq = (LinearLayout) main.findViewById(R.id.taskdia_top_panel);
			kq.removeView( (TextView) main.findViewById(R.id.taskdia_tasklog));
			kq.removeView( (TextView) main.findViewById(R.id.taskdia_custlabel));
			kq.removeView( (TextView) main.findViewById(R.id.taskdia_madeby));
			if (!conc.SUPERVISOR_MODE) {
				findViewById(R.id.taskdia_editor_with_counter3).setVisibility(View.GONE);
			}
		}
		
        // The image base is picturl with its last two path segments removed, e.g. x/a/b/c becomes
        // x/a and urlp becomes x/a/task/. Without picturl taskpath stays null, and the download
        // branches below test for that.
        String taskpath = conc.mjProps.getProperty("picturl");
        if (taskpath != null) {
        	taskpath = taskpath.substring(0, taskpath.lastIndexOf("/"));
        	taskpath = taskpath.substring(0, taskpath.lastIndexOf("/"));
        }
        String urlp = taskpath+"/task/";
    	PATH = conc.appDir+"/taskimages/";
		File file = new File(PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Main task photo: listed from disk when present, queued for download when missing and a
		// base exists, and listed by its local path when missing with no base.
		if (info.getPhoto() != null && info.getPhoto().trim().length() > 0) {
		File f = new File(PATH+info.getPhoto());
		if (!f.exists() && taskpath != null) {
				loadFiles.add(urlp+info.getPhoto());
			} else {
				imageFiles.add(PATH+info.getPhoto());
		}
		}
		// Attachments are stored locally as id followed by name. A missing file is downloaded only
		// in mixed mode or console mode; otherwise its local path and id are listed together, so
		// both lists grow in step for these entries.
		if (info.files != null && info.files.size() > 0) {
			for (int u = 0; u < info.files.size(); u++) {
				WebPhotoInfo wfi = (WebPhotoInfo) info.files.elementAt(u);
				File f = new File(PATH+wfi.ID+wfi.name);
					if (!f.exists() && (conc.sharedPrefs.getBoolean("mixedmode", false) || conc.consoleMode)) {
						loadFiles.add(wfi.url+"");
						taskIds.add(wfi.ID+"");
					} else {
						imageFiles.add(PATH+wfi.ID+wfi.name);
						fileIDS.add(wfi.ID+"");
					}
			}
		}
		// OK and back buttons laid out in a stretched table row; a back click redisplays this
		// dialog and clears remlong.
		LinearLayout taskdia_top_panel = (LinearLayout) main.findViewById(R.id.taskdia_top_panel);
		dismBtn = new Button(conc);
		dismBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		dismBtn.setText(R.string.ok);
		dismBtn.setOnClickListener(this);
		cancelBtn = new Button(conc);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		cancelBtn.setText(R.string.back);
		cancelBtn.setOnClickListener(this);
		tt = new TableLayout(conc);
		tt.setStretchAllColumns(true);
		TableRow tr = new TableRow(conc);
		tt.addView(tr);
		tr.addView(cancelBtn);
		tr.addView(dismBtn);
		RelativeLayout rel2 = (RelativeLayout) taskdia_top_panel.findViewById(R.id.taskdia_editor_with_counter2);
		headerfield = (EditText) taskdia_top_panel.findViewById(R.id.taskdia_addheader);
		headerfield.addTextChangedListener(this);
		headerfield.setBackgroundColor(Color.WHITE);
		headerfield.setTextColor(Color.DKGRAY);
		
		// For an existing task the header input is removed and the log, customer and header labels
		// are filled.
		if (!uus) {
			
			taskdia_top_panel.removeView(rel2);
		
			TextView taskdia_tasklog= (TextView) main.findViewById(R.id.taskdia_tasklog);
			taskdia_tasklog.setTextColor(Color.WHITE);
			taskdia_tasklog.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			taskdia_tasklog.setPadding(20, 0, 0, 0);
			// Log lines appear only for events with a nonzero time, in the order seen, accepted,
			// started, ended, completed, each with label, agent and time to the minute.
			if (info.hasLogs()) {
				
				String text = "";
				if (info.taskseen != 0) {
					text = text+" "+ conc.getString(R.string.taskseen) + " : " + info.agentnameSeen+" "+Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date(info.taskseen))+"\n";
				}
				if (info.taskaccepted != 0) {
					text = text+" "+ conc.getString(R.string.taskaccepted) + " : " + info.agentnameAccepted+" "+Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date(info.taskaccepted))+"\n";
				}
				if (info.taskstarted != 0) {
					text = text+" "+ conc.getString(R.string.taskstarted) + " : " + info.agentnameStarted+" "+Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date(info.taskstarted))+"\n";
				}
				if (info.taskended != 0) {
					text = text+" "+ conc.getString(R.string.taskended) + " : " + info.agentnameEnded+" "+Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date(info.taskended))+"\n";
				}
				if (info.taskcompleted != 0) {
					text = text+" "+ conc.getString(R.string.taskcompleted) + " : "+lind+ info.agentnameCompleted+" "+ Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date(info.taskcompleted));
				}
				taskdia_tasklog.setText(text);
			}
			
			TextView taskdia_custlabel =(TextView) main.findViewById(R.id.taskdia_custlabel);
			taskdia_custlabel.setTextColor(Color.WHITE);
			taskdia_custlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			taskdia_custlabel.setPadding(10, 0, 0, 0);
	
			
			// The customer label uses the customer map while the CRM dialog shows the full list;
			// otherwise tasker mode builds it from the customer name, falling back to the address,
			// with the asset name on a second line.
			if (conc.crmdia != null && conc.crmdia.fullList && !info.getCustid().equals("none") && conc.kliendid.get(info.getCustid())  != null) {
				taskdia_custlabel.setText(((Customer) conc.kliendid.get(info.getCustid())).getName());
			} else {
				if (conc.TASKER_MODE) {
					String asi = info.getCustname();
					if (asi == null || asi.trim().length() == 0) {
						asi = info.custaadr;
					}
					if (info.assetname != null) {
						if (asi == null) {
							asi = info.assetname;
						} else {
							asi = asi+"\n"+info.assetname;
						}
					}
					if (asi != null) {
						taskdia_custlabel.setText(Utils.deCode(asi));
					}

				}
			}
			TextView taskdia_madeby  =(TextView) main.findViewById(R.id.taskdia_madeby);
				taskdia_madeby.setPadding(10, 0, 0, 0);
			if (info.getHeader() != null) {
				String header = Utils.deCode(info.getHeader());
				SpannableString texte = new SpannableString(header);						
				int headerLength = header.length();
				// The header is drawn at twice the normal size over its full length; an empty
				// header gets no span.
				if (headerLength  > -1) {
					try {
						if (texte.length() > 0) {
							texte.setSpan(new RelativeSizeSpan(2f), 0,headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} catch (Exception e) {

					}
				}
				try {
					taskdia_madeby.setText(texte, TextView.BufferType.SPANNABLE);
				} catch (Exception e1) {}
			}
			if (uus) {
				ll.removeView(taskdia_madeby);
				
			}
		}
		yourmessage = (AutoCompleteTextView ) main.findViewById(R.id.taskdia_addmessage);
		yourmessage.addTextChangedListener(this);
		yourmessage.setThreshold(1);
		// Asset tasks get canned message suggestions, one per line of the text field in
		// tasktext.json under tempdir; a missing or unreadable file leaves the field without
		// suggestions.
		if (info.assetcode != null && info.assetcode.trim().length() > 0) {
			try
			{
				
				 // initialize parser utility
				 JSONParser parser = new JSONParser();
				 JSONObject tekst = (JSONObject) parser.parse(Utils.readFile(new File(conc.tempdir+"tasktext.json"), null));   
				 StringTokenizer lines = new StringTokenizer((String)tekst.get("text"), "\n");
				 final ArrayList data = new ArrayList();
				 while (lines.hasMoreTokens()) {
					 data.add(lines.nextElement());
					 
				 }
				 final ArrayAdapter<String> adapter = new ArrayAdapter<String>(conc,android.R.layout.simple_dropdown_item_1line, data);
				 yourmessage.setDropDownWidth(LayoutParams.MATCH_PARENT);
				 // Touching the field opens the suggestions on the next frame; with text present
				 // the filter is reset with null so every line shows, not only matches. Returning
				 // true consumes the down event.
				 yourmessage.setOnTouchListener(new View.OnTouchListener() {
					 
					 @SuppressLint("ClickableViewAccessibility") @Override
					 public boolean onTouch(final View paramView, MotionEvent paramMotionEvent) {
						 boolean b = false;
						 if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
						 {
							 paramView.post(new Runnable() {
								 public void run() {
									 if (data.size() > 0) {
										 if (!yourmessage.getText().toString().equals("")) {
											 adapter.getFilter().filter(null);
										 }
										 yourmessage.showDropDown();
									 } 
								 }     
							 });
							 b = true;
						 }
						 return b;
					 }
				 });
				 yourmessage.setAdapter(adapter);
			}
			catch (Exception e)
			{
			}
		}
		rl = (RelativeLayout) main.findViewById(R.id.taskdia_editor_with_counter);
		
		RelativeLayout lk = (RelativeLayout) main.findViewById(R.id.taskdia_reminder_rel); 
		this.plannedCB = (CheckBox) main.findViewById(R.id.taskdia_plannedcb);
		plannedCB.setOnCheckedChangeListener(this);
		plannedCB.setText(" " + conc.getString(R.string.plannedmaintenace));
		plannedCB.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		// Planned starts checked only when the stored header equals Planned Maintenance exactly.
		if (this.info != null && this.info.getHeader() != null && this.info.getHeader().equals("Planned Maintenance")) {
			this.plannedCB.setChecked(true);
		}
		this.doneCB = (CheckBox) main.findViewById(R.id.taskdia_donecb);
		doneCB.setOnCheckedChangeListener(this);
		doneCB.setText(" " + conc.getString(R.string.done));
		doneCB.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		
		// New tasks show neither checkbox; existing tasks keep done outside tasker mode and
		// planned inside it, with planned placed below the reminder row.
		if (uus) {
			lk.removeView(doneCB);
			lk.removeView(plannedCB);
			
		} else {
			if (!conc.TASKER_MODE) {
				lk.removeView(plannedCB);
			} else {
				lk.removeView(doneCB);
				RelativeLayout.LayoutParams lpw = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lpw.addRule(RelativeLayout.BELOW,R.id.taskdia_reminder_ll) ;
				plannedCB.setLayoutParams(lpw);
			}
		}
		
		// From here on, the first done checkbox change is treated as the constructor's own.
		start = true;
		TextView taskdia_message = (TextView)  taskdia_top_panel.findViewById(R.id.taskdia_message);
		taskdia_message.setTextColor(Color.parseColor("#FFC000"));
		taskdia_message.setMovementMethod(LinkMovementMethod.getInstance());
		taskdia_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		taskdia_message.setPadding(10, 5, 10, 0);
		
		if (uus) {
			taskdia_top_panel.removeView((TextView) main.findViewById( R.id.taskdia_message));
		} 
			
			String esiteade = "";
			// The first message is decoded, '||' collapsed to '|' and each '|' made a line break,
			// e.g. a||b|c becomes a, b and c on three lines. No '|' is left after one pass, so the
			// loop runs once.
			if (this.info.getMeaasge() != null && this.info.getMeaasge().trim().length() != 0)
			{
				esiteade = Utils.deCode(this.info.getMeaasge());
				while (esiteade.indexOf("|") != -1){
					CharSequence esi = "||";
					CharSequence esix = "|";
					esiteade =  esiteade.replace(esi, esix);
					esiteade =  esiteade.replace('|', '\n');
				}
			}
			reminder = (ImageButton) main.findViewById(R.id.taskdia_reminder);
			reminder.setBackgroundResource(R.drawable.btn_calendar_small);
			reminder.setPadding(30, 0, 0, 0);
			this.reminderTV = (TextView) main.findViewById(R.id.taskdia_reminder_label);
			this.reminderTV.setText(R.string.reminder);
			this.reminderTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			this.reminderTV.setPadding(10, 0, 20, 0);
			this.reminderTV.setMaxLines(2);

			reminderTV2 = new TextView(conc);
			reminderTV2.setText(R.string.reminder);
			reminderTV2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			reminderTV2.setPadding(10, 0, 20, 0);

			// Length of the first message, the offset where the coloured replies begin.
			int esilen = esiteade.length();
			this.custid = info.getCustid();
			Vector<?> chats = this.conc.taskddataVEC;
			Iterator<?> enume = chats.iterator();
			this.teade = "";
			if (!uus) {
			// Without reftaskurl an existing task starts with save and the reminder controls
			// disabled.
			if (this.conc.mjProps.getProperty("reftaskurl") == null) {
				this.saveBtn2.setEnabled(false);
				this.reminder.setEnabled(false);
				this.reminderTV.setEnabled(false);
			}
			// Replies from the shared task list: a message belongs here when its answid equals
			// this task's questid while its own questid differs, the link makeSave creates with
			// setAnswid. Empty or null message text falls back to the header.
			while (enume.hasNext()) {
				CrmInfo chatMessage = (CrmInfo) enume.next();
				String mess = chatMessage.getMeaasge();
				if (mess == null || mess.trim().length() == 0 || mess.equals("null")) {
					mess = chatMessage.getHeader();
				}
				if (info.getQuestid().equals(chatMessage.getAnswid()) && (!info.getQuestid().equals(chatMessage.getQuestid()))) {
					if (chatMessage.getMeaasge() != null) {
						String date = "";
						if (chatMessage.getTimestamp() != null) {
							date = chatMessage.getTimestamp().substring(0, 16);
						}
						teade = teade + "\n" + "> "
								+ Utils.deCode(chatMessage.getAgentname()) + " " + date
								+ "\n" + "> " + mess;
					}
					// Reply photos are always listed by local path, and a missing file is also
					// queued for download when a base exists.
					if (chatMessage.getPhoto() != null && chatMessage.getPhoto().trim().length() > 0) {
						File f = new File(PATH+chatMessage.getPhoto());
						imageFiles.add(PATH+chatMessage.getPhoto());
						if (!f.exists() && taskpath != null) {
							loadFiles.add(urlp+chatMessage.getPhoto());
						} 
					}
				}
			}
			// Replies carried in info.replys add an indented reply block with author and time;
			// their attachments follow the local or download rule, here downloading when a base
			// exists or in console mode.
			if (info.replys != null && info.replys.size() > 0) {
				
				for (int y = 0; y < info.replys.size(); y++) {
					CrmInfo chatMessage = (CrmInfo) info.replys.elementAt(y);
				String mess = chatMessage.getMeaasge();
				if (mess == null || mess.trim().length() == 0 || mess.equals("null")) {
					mess = chatMessage.getHeader();
				}
				
				if (chatMessage.getMeaasge() != null) {
					String ag = "";
					if (chatMessage.getAgentname() != null) {
						ag = Utils.deCode(chatMessage.getAgentname());
					}
					String date = "";
					if (chatMessage.getTimestamp() != null) {
						date = chatMessage.getTimestamp().substring(0, 16);
					}
					
					
					teade = teade + "\n" + "> "
							+ conc.getString(R.string.reply)+ " : " 
							+ (ag + "\n      " + date + "\n" + ">   " + mess)
							
							;
				}
				if (chatMessage.files != null
						&& chatMessage.files.size() > 0) {
					for (int u = 0; u < chatMessage.files.size(); u++) {
						WebPhotoInfo wfi = (WebPhotoInfo) chatMessage.files.elementAt(u);
						File f = new File(PATH+wfi.ID+wfi.name);
						if (!f.exists() && (taskpath != null || conc.consoleMode)) {
							loadFiles.add(wfi.url+"");
							taskIds.add(wfi.ID+"");
						} else {
							imageFiles.add(PATH+wfi.ID+wfi.name);
							fileIDS.add(wfi.ID+"");
						}
					}
				}
			}
			}
			}
			// Downloads start only when some are pending, with conc.ted pointing at this dialog
			// beforehand.
			String[] url = new String[loadFiles.size()];
			url = loadFiles.toArray(url);
			String[] ids = new String[taskIds.size()];
			ids = taskIds.toArray(ids);
			if (url != null && url.length > 0) {
				conc.ted = this;
				conc.loadTaskPict(url, ids);
			}
			// teade is decoded before the spannable is built and before it is tokenized, so the
			// span offsets below match the displayed text.
			teade = Utils.deCode(teade);
			SpannableString text = new SpannableString(esiteade+teade);
			// The first message, its first esilen characters, is drawn 1.2 times larger.
			if (esilen > -1) {
				try {
					text.setSpan(new RelativeSizeSpan(1.2f), 0, esilen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e1) {}
			}
			
			int cou=1;
			
			// colour the replies: every second "> " section yellow, the markers white
			StringTokenizer st = new StringTokenizer(teade, ">");
			// Walks the '>'-separated tokens while koht tracks each token's start, counting one
			// character for the '>' after it; every second token turns yellow and each marker
			// white. With esilen 0 and teade "\n> A\n> hi": token "\n" gives koht 2 and, with cou
			// 1, white over 0 to 1; token " A\n" gives koht 6, yellow over 3 to 5 and white over 1
			// to 3, the '> '. The offsets stay aligned only while tokens are separated by a single
			// '>'.
			boolean odd = true;
			int koht = esilen;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				int vanakoht = koht;
				koht = koht + token.length() + 1; 
				if (odd) {
					odd = false;
				} else {
					odd = true;
					if (vanakoht > -1 && (koht-1) > -1) {
						try {
							
							text.setSpan(new ForegroundColorSpan(Color.YELLOW),vanakoht+1, koht-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							
						} catch (Exception e1) {}
					}
				}
				if (((vanakoht-1)+cou ) > -1 && (vanakoht+1) > -1) {
					try {
						text.setSpan(new ForegroundColorSpan(Color.WHITE),(vanakoht-1)+cou,vanakoht+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception e1) {
					
					}
				}
				cou=0;
			}
			taskdia_message.setText(text, TextView.BufferType.SPANNABLE);
			
			// Red by default; the label turns green while the reminder is still ahead, and
			// reminderTV2, shown for done tasks, turns green when completion came before the
			// reminder. The formatted time is split after 10 and 16 characters into a date line
			// and a time line.
			if (info.getReminder() == 0) {
				this.reminderTV.setText(R.string.reminder);
			} else { 
				String aeg  = Utils.getYYYYpMMpDDpTimeNiceString(new Date(info.getReminder()));
				Date rem = new Date(info.getReminder());
				Date now = new Date();
				Date fini = new Date(info.taskcompleted);
				this.reminderTV.setTextColor(Color.RED);
				this.reminderTV2.setTextColor(Color.RED);
				if (now.before(rem)) {
					this.reminderTV.setTextColor(Color.GREEN);
				}
				if (fini.before(rem)) {
					this.reminderTV2.setTextColor(Color.GREEN);
				}
				this.reminderTV.setText(aeg.substring(0,10)+"\n  "+aeg.substring(10,16));
				reminderTV2.setText("    "+conc.getString(R.string.reminder)+" : "+aeg.substring(0,10)+"  "+aeg.substring(10,16));
			}
			reminderTV.setOnClickListener(this);
			reminderTV.setOnLongClickListener(this);
			reminder.setOnClickListener(this);
			reminder.setOnLongClickListener(this);
			
			// The calendar starts with today marked. A tap on a day earlier than today at hour
			// zero only shows a status; any other day becomes the single marked day and
			// selectedDate at 00:00:00.
			rem = new DatePicker(conc);
			cv = new CalendarView(conc, null);
			HashSet<Date> events = new HashSet<Date>();
			final Date dd= new Date();
			events.add(dd);
			cv.updateCalendar(events);
			cv.setEventHandlerS(new CalendarView.EventHandlerS() {
				@Override
				public void onDayPress(Date date) {
					Date dd = new Date();
					dd.setHours(0);
					
					if (date.getTime() < dd.getTime()) {
						conc.setStatus(conc.getString(R.string.dateinpast)+" !");
					} else {
						HashSet<Date> events = new HashSet<Date>();
						events.add(date);
						cv.updateCalendar(events);
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
				
						selectedDate = date;
					}
				
		    }
		    });
			// 24-hour time picker that saves no state and blocks focus on its inner fields;
			// Utils.setPickerToCal positions it together with the calendar.
			remtime = new TimePicker(conc);
			remtime.setIs24HourView(true);
			remtime.setOnTimeChangedListener(null);
			remtime.setSaveEnabled(false);
			remtime.setId(12998876);
			remtime.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
			// Default reminder base is 23:59:00.000 today, replaced by the stored reminder when
			// one exists.
			cal = Calendar.getInstance();
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.SECOND, 0);		
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			if (info.getReminder() != 0) {
				cal.setTimeInMillis(info.getReminder());
			}
			
			Utils.setPickerToCal(cal, cv, remtime);
			// Grid arrays come from the lists gathered above; fileIDS can be shorter than
			// imageFiles because reply photos add no id, so those lookups fail quietly and their
			// slots stay null.
			this.mUrls = new Uri[this.imageFiles.size()];
			this.mFiles = new String[this.imageFiles.size()];
			this.mfileIDS = new String[this.fileIDS.size()];
			for (int i = 0; i < this.imageFiles.size(); i++){
				mUrls[i] = Uri.parse(this.imageFiles.elementAt(i));
				mFiles[i] = this.imageFiles.elementAt(i);
				try {
					mfileIDS[i] = this.fileIDS.elementAt(i);
				} catch (Exception e) {}
				
			}
			gw =  (EHGridView) findViewById(R.id.taskdia_grid);
			gw.setAdapter(new MyImageAdapter(conc, this.mUrls,0,null,null,this.mfileIDS,null));
			gw.setOnItemClickListener(this);
			// Tablets show the images in three columns.
			if (conc.isTablet()) {
				gw.setNumColumns(3);
			}
			// Done stays disabled until text is edited or the camera is opened.
			doneCB.setEnabled(false);
			// A done task locks all actions and checks done; that setChecked reaches
			// onCheckedChanged while start is still true, so it neither marks changes nor stamps a
			// new completion.
			if (info.isDone()) {
				doneCB.setChecked(true);
				this.korvBtn.setEnabled(false);
				this.sigBtn.setEnabled(false);
				this.saveBtn2.setEnabled(false);
				this.startBtn.setEnabled(false);
				this.startBtn.setText(R.string.done);
				
				reminder.setEnabled(false);
				reminderTV.setEnabled(false);
			} else {
				// Open tasks shake the start button, the first action they need.
				Utils.shake(conc, this.startBtn, 1500);
			}
			
			LinearLayout kt = (LinearLayout) main.findViewById(R.id.taskdia_top_panel);
			// The basket text is only used in tasker mode, so it is removed otherwise.
			if (!conc.TASKER_MODE) {
				LinearLayout kx = (LinearLayout) main.findViewById(R.id.taskdia_grid_ll);
				if (kx != null)
					kx.removeView(basketTV);
			}
			// For existing tasks the bottom panel starts hidden and only the start button shows
			// it; done tasks also lose the bottom panel and reminder row content, and a stored
			// reminder appears instead as one line at index 2 of the top panel.
			if (!uus) {
				LinearLayout kx = (LinearLayout) main.findViewById(R.id.taskdia_bottom_panel);
				if (kx != null && info.isDone())
					kx.removeAllViews();
				RelativeLayout kw = (RelativeLayout) main.findViewById(R.id.taskdia_reminder_rel);
				if ((kw != null && info.isDone()) || uus)
					kw.removeAllViews();
				
				if (!uus && info.getReminder() != 0 && info.isDone()) {
					kt.addView(reminderTV2, 2);
				}
				LinearLayout lower = (LinearLayout) main.findViewById(R.id.taskdia_bottom_panel);
				if (lower != null)
					lower.setVisibility(View.GONE);
			}
		
	}

	/**
	 * Posts code 100 to the handler once per second until interrupted; an interrupt during the
	 * sleep ends the loop. The start button, save, back and the done checkbox interrupt it.
	 */
	private void startTimerThread() {
		Runnable rf = new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
						Message m = new Message();
						m.what = 100;
						myViewUpdateHandler.sendMessage(m);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
		timerThr = new Thread(rf);
		timerThr.start();
	}

	
	 /**
	  * Opens a contact form prefilled with the signer's name and a locked NFC value, records this
	  * dialog in conc.ted and flags the contact card as showing.
	  */
	 private void askForPersContactForm(String name, String NFC){
	        conc.ted = this;
	        contDia = new CustDetailDialog(conc,false, "contact");
	        contDia.pernamePanel.setText(name);
	        contDia.perNFCPanel.setText(NFC);
	        contDia.perNFCPanel.setEnabled(false);
	        contDia.show();
	        conc.isContactCardShowing = true;
       
	    }
	
	
	/**
	 * Sleeps wait milliseconds on a new thread, then sends text to the handler as DRAWTEXT so it
	 * is drawn on mSig. Used with 700 ms when the signature dialog opens and 200 ms after each
	 * signer name edit.
	 */
	public void waitForWild(final long wait, final String text) {
		Runnable rf = new Runnable() {
			@Override
			public void run() {
					try {
						Thread.sleep(wait);
				        Message m = new Message();
						m.what = DRAWTEXT;
						Bundle bb = new Bundle();
						bb.putString("0", text);
						m.setData(bb);
						myViewUpdateHandler.sendMessage(m);
						
						Thread.currentThread().interrupt();
					} catch (InterruptedException e) {		
					}
			}
		};
		Thread thr = new Thread(rf);
		thr.start();
	}
	
	@Override
	public void onClick(View arg0) {
		if (arg0 == reminder || arg0 == this.reminderTV) {
			initiatePopupWindow(cv,remtime);
			
		}
		
		// The panel camera needs a running session, while photoBtn2, the new-task camera, does
		// not. conc.taskheader comes from the input for new tasks and from the task otherwise, and
		// conc.showCamera receives this dialog.
		if (arg0 == photoBtn || arg0 == photoBtn2 ) {
			if (this.timerThr == null && arg0 == this.photoBtn) {
				conc.setStatus(conc.getStringR(R.string.task_start)+" !!!");
			} else {	
			conc.savetask = true;
			if (uus) {
				conc.taskheader = headerfield.getText().toString();
			} else {
				conc.taskheader = info.getHeader();
			}
			changes = true;
			if (!uus) {
				doneCB.setEnabled(true);
			}
			conc.showCamera(this);
			}
			
		}
		// Back in the button row reopens this dialog and drops any reminder chosen so far.
		if (arg0 == cancelBtn) {
			this.show();
			remlong = 0;
		}
		// New tasks and done tasks save at once; otherwise the user is asked whether the task is
		// finished. Yes checks done first, which stamps completion in onCheckedChanged, then
		// saves; no saves as it is. Outside tasker mode a TaskCompletion order is added before a
		// finished save.
		if (arg0 == this.saveBtn2) {

			
			if (uus || doneCB.isChecked()) {
				if (!conc.TASKER_MODE) {
				conc.addEmptyOrder("TaskCompletion", false, false, true, null);
				}
				System.out.println("cb done "+ doneCB.isChecked());
				makeSave();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(conc);
				builder.setTitle(conc.getStringR(R.string.question));
				builder.setView(conc.getAlertView(conc.getStringR(R.string.taskfinished) + " ?", Gravity.NO_GRAVITY)).setCancelable(false)
						.setPositiveButton(conc.getStringR(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										doneCB.setChecked(true);
										if (!conc.TASKER_MODE) {
										conc.addEmptyOrder("TaskCompletion", false, false, true, null);
										}
										makeSave();
									}
								}).setNegativeButton(conc.getStringR(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										makeSave();
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				conc.alertButtonsToShape(alert, 22, 0);
			}
			// This part runs right away, without waiting for the answer to the question: the list
			// behind reappears, the timer stops and this dialog hides while the question stays
			// open.
			if (!noshowCRM && !conc.TASKER_MODE && !assetnew && conc.crmdia != null) {
				conc.crmdia.showx(false);
			}
			if (assetnew) {
				conc.assetlistdia.show();
				conc.setStatus("*"+conc.getString(R.string.task)+"* - "+conc.getString(R.string.savedevent).toLowerCase());
			}
			if (timerThr != null) {
				timerThr.interrupt();
			}
			this.hide();
		}
		// Asset history is fetched off the UI thread: the asset's tasks are written to
		// currassettask.json, reloaded through conc.loader, and each becomes a block of creation
		// date, header, message, completion and replies ending in a dashed line. The result dialog
		// is shown through the handler; with no asset or no tasks only a status is set. The
		// executor is shut down when the job ends.
		if (arg0 == infoBtn) {
			final ExecutorService executor = Executors.	newSingleThreadExecutor();
			executor.execute(new Runnable() {
				public void run() {
			try {
				ReportingService serv = conc.getNewServ();
				String show = null;
				String assName = null;
				try {
					Asset asset = (Asset) conc.assets.get(info.assetcode);
					if (asset != null) {
						String tasksJson = serv.getTasksByAssetID(asset.ID+"",180);
						File ff = new File(conc.tempdir+"currassettask.json");
						if (ff.exists()) {
							ff.delete();
						}
						Utils.saveToFile(conc.tempdir+"currassettask.json", tasksJson);
						Vector asses = conc.loader.loadCustomerTaskInfo(conc.kliendid, conc, false, true);
						if (asses != null && asses.size() > 0) {
							for (int o = 0; o < asses.size(); o++) {
								CrmInfo inf = (CrmInfo) asses.elementAt(o);
								assName = inf.assetname;
								String enddata = "";
								if (inf.agentnameCompleted != null) {
									enddata = conc.getString(R.string.taskended)+":"+Utils.deCode(inf.agentnameCompleted)+" "+Utils.getDateDDpMMpYYYYStr(new Date(inf.taskcompleted), 0)+"\n";
								}
								
								String text = conc.getString(R.string.created)+":"+ Utils.getDateDDpMMpYYYYStr(new Date(inf.taskcreated), 0) + "\n "+
										inf.getHeader()+"\n "+inf.getMeaasge()+"\n "+enddata;
								if (inf.replys != null && inf.replys.size() > 0) {
									for (int w = 0; w < inf.replys.size(); w++) {
										CrmInfo rep = (CrmInfo) inf.replys.elementAt(w);
										text = text+"\n "+ conc.getString(R.string.reply)+":"+ rep.getMeaasge();
									}
								}
								text = text+"\n\n--------------------------";
								if (show == null) {
									show = text;
								} else {
									show = show + text;
								}
							}
						}
					}
					if (show != null) {
						final String fshow = show;
						final String fassName = assName;
						myViewUpdateHandler.post(new Runnable() {
							public void run() {
								InfoDialog id = new InfoDialog(conc,false,false,null,false, false, false);
								id.remListBtn();
								id.addLine(fassName+" "+ conc.getStringR(R.string.history).toLowerCase()+"\n\n");
								id.addLine(fshow);
								id.show();
							}
						});
					} else {
						conc.setStatus(conc.getString(R.string.info)+" "+conc.getString(R.string.missing).toLowerCase());						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				executor.shutdown();
			}
				}});
		
		}
		
		// Signing needs a running session and a non-empty message; the customer id before any '--'
		// is used to look up contacts for the signer name field.
		if (arg0 == sigBtn) {
			if (this.timerThr == null) {
				conc.setStatus(conc.getStringR(R.string.task_start)+" !!!");
			} else {
				if (yourmessage.getText().toString().length() == 0 ){
					conc.setStatus(conc.getStringR(R.string.enter)+" "+conc.getStringR(R.string.message).toLowerCase()+" !!!");
				} else {
					changes = true;
					conc.isSignatureShowing = true;
					LinearLayout edt = new LinearLayout(conc);
					edt.setOrientation(LinearLayout.VERTICAL);
		        String custid = info.getCustid()+"";
		        if (custid.indexOf("--") != -1) {
		        	custid = custid.substring(0, custid.indexOf("--"));
		        }
		        final String cuid = custid;
					 ArrayList contacts = Utils.readContact(cuid,conc);
					 String []  contactNames = new String[0];
		        if (contacts != null) {
		        	
		        	contactNames = new String[contacts.size()];
					for (int i = 0; i < contacts.size();i++) {
						ContactPerson pers = (ContactPerson) contacts.get(i);
						contactNames[i] = pers.name;
					}
		       
		        }
			
				RelativeLayout ll = new RelativeLayout(conc);
	        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(conc,android.R.layout.simple_dropdown_item_1line, contactNames);
	    	
				textView = new AutoCompleteTextView(conc);
				textView.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				textView.setAdapter(adapter);
			 	 textView.setId(88887);
			 	 textView
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							android.R.drawable.ic_menu_search,
							0);
				 tagB = new ImageButton(conc);
				 tagB.setId(77779);
				
				 Bitmap bmp = Utils.decodeImage(conc.getResources(), R.drawable.ic_mag_small,conc.requiredsize);
				 tagB.setImageBitmap(bmp);
				 tagB.setBackgroundColor(Color.BLACK);
				RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			      lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			      RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			      lp1.addRule(RelativeLayout.RIGHT_OF,tagB.getId());
			      ll.addView(tagB,lp0);
			      ll.addView(textView,lp1);
			      edt.addView(ll);
			      tagB.setOnClickListener(this);
	    		
				mSig = new CaptureSignatureView(conc, null);
				// Customer names over 40 characters break at the first space from index 40, and
				// the '|' becomes a line break when drawn. A space at index 45 gives the first 45
				// characters, '|' and four spaces, then the rest after the space.
				String cname = info.getCustname();
				if (cname.length() > 40) {
					// break long customer names into two lines
					int lastsp = cname.substring(40).indexOf(" ");
					if (lastsp != -1)
						cname = cname.substring(0, 40+lastsp)+"|    "+cname.substring(40+lastsp+1);
				}
					 String pv = info.assetname;
				String ass = "";
			       // Drawn header: time and agent, then customer, asset name and task header, each
			       // on its own line once '|' is converted.
			       String text = Utils.getYYYYpMMpDDpTimeNiceString(new Date())+" "+Utils.deCode(conc.getAgentname())+"|"+cname+"|"+pv+"|"+info.getHeader()+ass;
			       TreeMap results = new TreeMap();
			       TreeMap results2 = new TreeMap();
					       // Order lines are summed per product name in a TreeMap, so parts print
					       // sorted by name: lines A 2, B 1, A 3 give (5) A then (1) B. The amount
					       // is cast to int, so 2.5 prints as 2.
					       Vector lines = conc.getOrder().getOrderForCustomer(info.getCustid()).getOrderLines();
					       for (int o=0; o < lines.size(); o++){
					    	   OrderLine ol = (OrderLine) lines.elementAt(o);
					    	   String name = conc.tooted.get(ol.getProduct()).getName();
					    	   if (results.get(name) != null) {
					    		   results.put(name, Double.parseDouble(results.get(name)+"")+ol.getAmount());
					    	   } else {
					    		   results.put(name, ol.getAmount());
					    	   }
					       }
					       Iterator itera = results.keySet().iterator();
					       boolean first = true;
					       while(itera.hasNext()) {
					    	   if (first) {
					    		   text = text+"|"+conc.getString(R.string.spareparts);
					    	   }
					    	   first = false;
							 String name = itera.next()+"";
							 double am = Double.parseDouble(results.get(name)+"");
							 text = text+"|("+(int) am+") "+name;
								
						  }
				    		   if (yourmessage.getText().toString().length() > 0) {
					    	   text = text+"|"+yourmessage.getText().toString();
					       } 
			    
				// Drawing stays locked until the signer name has more than two characters; each
				// such edit also redraws the header after 200 ms.
				mSig.canDraw = false;
					edt.addView(mSig,
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					final String txt = text;
					    textView.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								
							}
				
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								
							}
				
							public void afterTextChanged(Editable s) {
								String e =  s.toString();
								  if (e.length() > 2) {
									  mSig.canDraw = true;
									  waitForWild(200, txt);
								  }
							}
						});
					// Both buttons get null listeners here and real ones after show, so a tap does
					// not close the dialog: clear wipes the canvas, and enter hides it only after
					// a successful save.
					AlertDialog.Builder builder = new AlertDialog.Builder(conc);
					builder.setView(edt).setTitle(conc.getString(R.string.enter)+" "+conc.getString(R.string.sign).toLowerCase()+" "+conc.getString(R.string.ortag))
				       .setCancelable(true)
				       .setPositiveButton(conc.getStringR(R.string.enter), null)
				       .setNegativeButton(conc.getStringR(R.string.clear), null);
							final AlertDialog formView = builder.create();
					    
					    formView.show();
					    formView.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					    Utils.shake(conc, textView, 1000);
					  conc.alertButtonsToShape(formView, 22, 0);
					  formView.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			 			   @Override
			 			   public void onClick(View v) {
			 				   mSig.ClearCanvas();
			 			   }
					 });
					  
					  formView.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
		 			   @Override
		 			   public void onClick(View v) {
					       // Enter accepts only a drawn signature, and an unknown signer opens the
					       // contact form. The bitmap is written as JPEG at quality 100 to
					       // taskimages under a name built from agent, task questid and current
					       // millis, added to the grid as the signature, and sent.
					       if (mSig.hasBeenDraw) { 
					    	   final ContactPerson pers = new ContactPerson(null, textView.getText().toString(), null, null, null, null, null, cuid); 
					    	   if (!Utils.contactExists(pers, cuid, conc)) {
					    		   askForPersContactForm(pers.name, "");
					    	   }
					    	   conc.isSignatureShowing = false;
					    		String nameF = "SIGNATURE-"+conc.getAgent()+"-"+info.getQuestid()+"-"+Calendar.getInstance().getTimeInMillis()+".jpg";
					    		signature =  nameF;
								
					    		String PATH = conc.appDir+"/taskimages/";
					    	    File file = new File(PATH);
								if (!file.exists()) {
									file.mkdirs();
								}
								conc.pictNameOnly = nameF;
					          String cname = info.getCustname();
								if (cname.length() > 40) {
									int lastsp = cname.substring(40).indexOf(" ");
									if (lastsp != -1)
										 cname = cname.substring(0, 40+lastsp)+"|    "+cname.substring(40+lastsp+1);
								}
								String pv = info.assetname;
						        String ass = "";
						        if (info.getMeaasge() != null) {
						        	ass = "|"+info.getMeaasge();
						        }
					          String text = Utils.getYYYYpMMpDDpTimeNiceString(new Date())+" "+Utils.deCode(conc.getAgentname())+"|"+cname+"|"+pv+"|"+info.getHeader()+ass;
							       TreeMap results = new TreeMap();
							       TreeMap results2 = new TreeMap();
									       Vector lines = conc.getOrder().getOrderForCustomer(info.getCustid()).getOrderLines();
									       for (int o=0; o < lines.size(); o++){
									    	   OrderLine ol = (OrderLine) lines.elementAt(o);
									    	   String name = conc.tooted.get(ol.getProduct()).getName();
									    	   if (results.get(name) != null) {
									    		   results.put(name, Double.parseDouble(results.get(name)+"")+ol.getAmount());
									    	   } else {
									    		   results.put(name, ol.getAmount());
									    	   }
									       }
								       Iterator itera = results.keySet().iterator();
								       boolean first = true;
								       while(itera.hasNext()) {
								    	   if (first) {
											    		text = text+"|"+conc.getString(R.string.spareparts);
											    	   }
											    	   first = false;

										 String name = itera.next()+"";
										 double am = Double.parseDouble(results.get(name)+"");
										 text = text+"|("+(int) am+") "+name;
											
								  }
							    	 Bitmap signatureBitmap = mSig
										.getBitmap();
								String vahe = conc.appDir+"/taskimages/"+nameF;
								try {
									FileOutputStream fOut = new FileOutputStream(
											vahe);
									
				       				signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
									fOut.flush();
									fOut.close();
									conc.savetask = true;
									conc.pictureRest();
									setPhoto(nameF, true, true);
									
									try {
										conc.startPicSendingTask();
										conc.setStatus("Signature Sent");
									} catch (Exception e) {
										conc.setStatus(R.string.missingcon);
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
									conc.setStatus(R.string.errorsending);
								}
	
						  formView.hide();
						  
					       } else {
					    	   conc.setStatus(R.string.invsignature);
					       }
		 						   	
			 			   }
					 });
					  // Draws the header on the canvas 700 ms after the dialog opens.
					  waitForWild(700, text);
				}
			}
			
		}
		// Basket needs a running session; it loads the customer by name and opens the order
		// module, testing opened lines in open amount mode.
		if (arg0 == korvBtn) {
			if (this.timerThr == null) {
				conc.setStatus(conc.getStringR(R.string.task_start)+" !!!");
			} else {
			this.changes = true;
			conc.ted = this;
			conc.custLoadFoundCustomerSTR(info.getCustname());
			DialogShowers.showOrderModule(false, false,conc);
				if (conc.isOpenAmountMode()) {
					conc.testOpenedLines();
				}
			}
		}
		
		// Start toggles the session. Starting shows the bottom panel, hides the top one, starts
		// the ticker and enables the actions, and only the very first start stamps and sends
		// taskstarted. Stopping reverses this, enables save, interrupts the ticker and stamps and
		// sends taskended once; clearing timerThr lets the next press start again.
		if (arg0 ==startBtn) {
			LinearLayout lower = (LinearLayout) main.findViewById(R.id.taskdia_bottom_panel);
			LinearLayout higher = (LinearLayout) main.findViewById(R.id.taskdia_top_panel);
			if (selectedCal == null) {
				selectedCal = Calendar.getInstance();
			}
			if (timerThr == null) {
				lower.setVisibility(View.VISIBLE);
				higher.setVisibility(View.GONE);
				startTimerThread();
				this.photoBtn.setEnabled(true);
				this.photoBtn.setBackgroundResource(R.drawable.ic_buttom_camera2);
				this.sigBtn.setBackgroundResource(R.drawable.btn_note2);
				this.korvBtn.setBackgroundResource(R.drawable.ic_wrenchicon);
				this.infoBtn.setBackgroundResource(R.drawable.ic_info_blue);
				this.korvBtn.setEnabled(true);
				this.sigBtn.setEnabled(true);
				this.infoBtn.setEnabled(true);
				this.reminder.setEnabled(true);
				this.reminderTV.setEnabled(true);
				if (info.taskstarted == 0) {
					info.taskstarted = Calendar.getInstance().getTimeInMillis();
					info.agentnameStarted =  Utils.deCode( conc.getAgentname());
					conc.sendTaskStart(info);
				}
			} else {
				higher.setVisibility(View.VISIBLE);
				this.korvBtn.setEnabled(false);
				this.saveBtn2.setEnabled(true);
				this.photoBtn.setBackgroundResource(R.drawable.ic_buttom_camera2bw);
				this.korvBtn.setBackgroundResource(R.drawable.ic_wrenchicon2bw);
				this.sigBtn.setBackgroundResource(R.drawable.btn_note2bw);
				this.infoBtn.setBackgroundResource(R.drawable.ic_info_grey);
				this.sigBtn.setEnabled(false);
				this.infoBtn.setEnabled(false);
				this.photoBtn.setEnabled(false);
				reminder.setEnabled(false);
				reminderTV.setEnabled(false);
				timerThr.interrupt();
				changes = true;
				if (info.taskended == 0) {
					info.taskended = Calendar.getInstance().getTimeInMillis();
					info.agentnameEnded =  Utils.deCode(conc.getAgentname());
					conc.sendTaskEnd(info);
				}
				timerThr = null;
			}
		}
	}
	
	/**
	 * Outside tasker mode the CRM list reappears. With changes, a done task saves silently and any
	 * other asks; this dialog is dismissed and the timer stopped at once, and a yes in the
	 * still-open question then runs makeSave.
	 */
	@Override
	public void onBackPressed(){
		if (!conc.TASKER_MODE && conc.crmdia != null) {
			conc.crmdia.show();
		}
		if (this.changes) {
			if (doneCB.isChecked()) {
				makeSave();
			} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(conc);
			builder.setTitle(conc.getStringR(R.string.question));
			builder.setView(conc.getAlertView(conc.getStringR(R.string.savechanges), Gravity.NO_GRAVITY)).setCancelable(false)
					.setPositiveButton(conc.getStringR(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
									makeSave();
								}
							}).setNegativeButton(conc.getStringR(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			conc.alertButtonsToShape(alert, 22, 0);
			
			
	}
		}
			if (timerThr != null) {
				timerThr.interrupt();
			}
			this.dismiss();
	}
	/**
	 * Builds a new CrmInfo for this customer from the inputs, queues it for sending when a sending
	 * mode applies, handles the reminder, stores it in conc.taskHash and conc.taskddataVEC and
	 * saves both task files. The active list is refreshed afterwards whether or not anything
	 * changed.
	 */
	private void makeSave() {
		if (changes) {
			long now  =  Calendar.getInstance().getTimeInMillis();
			String ag = conc.getAgent();
			// Id prefix: the agent string's hash made positive and cut to its last 7 digits.
			int hash = ag.hashCode();
			if (hash < 0) {
				hash = hash*-1;
			}
			ag = hash+"";
			if (ag.length() > 7) {
				ag = ag.substring(ag.length()-7);
			}
			CrmInfo crm = new CrmInfo(info.getCustid());
			
			if (uus) {
				crm.uus = true;
			}
			
			// Line breaks in header and message become '|' before encoding, the same marker the
			// display turns back into line breaks.
			if (headerfield.getText().length() > 0) {
				crm.setHeader(Utils.enCode(headerfield.getText().toString().replaceAll("\\r\\n|\\r|\\n", "|")));
			}
			// Managers: comma-separated names longer than one character are matched exactly
			// against agentvec and stored as id|name; unmatched names are dropped.
			if (textViewPrimary != null && textViewPrimary.getText().length() > 0 && conc.agentvec != null) {
				StringTokenizer st = new StringTokenizer(textViewPrimary.getText().toString()  , ",");
				while (st.hasMoreTokens()) {
					
					String agname = st.nextToken().trim();
					if (agname.length() > 1) {
						if (crm.toAgents == null) {
							crm.toAgents = new ArrayList<String>();
						}
						
						Iterator itera = conc.agentvec.iterator();
						while (itera.hasNext()) {
						   Agent ag0 =	(Agent) itera.next();
						   if (ag0.getName().equals(agname)) {
							   crm.toAgents.add(ag0.getId()+"|"+ag0.getName());
						   }
						}
					}
				}
			}
			if (this.yourmessage.getText().length() > 0) {
				crm.setMeaasge(Utils.enCode(this.yourmessage.getText().toString().replaceAll("\\r\\n|\\r|\\n", "|")));
			}
			// The message gains ' + Signature' and ' + Photo', or becomes just that word when
			// empty, followed by the order summary with its sum when positive.
			if (this.signature != null) {
			  if (crm.getMeaasge() == null) {
				  crm.setMeaasge("Signature");
			  } else {
				  crm.setMeaasge(crm.getMeaasge() +" + Signature");
			  }
		  }
			if (this.photo != null) {
			  if (crm.getMeaasge() == null) {
				  crm.setMeaasge("Photo");
			  } else {
				  crm.setMeaasge(crm.getMeaasge() +" + Photo");
			  }
		  }
			Order ord = conc.getOrder().getOrderForCustomer(info.getCustid());
			if (ord.getOrderLines().size() > 0) {
				String txt = Utils.firstToUpperCase(conc.getString(R.string.orderstr)) + " - "+Utils.firstToUpperCase(conc.getString(R.string.lines1))+" : "+ord.getOrderLines().size();
				double orderSum = Utils.calcOrderSum(ord, false, "037", conc);
				if (orderSum > 0) {
					txt = txt+"   "+conc.getString(R.string.sum)+" : "+conc.cf.format(orderSum);
				}
				
				if (crm.getMeaasge() == null) {
					crm.setMeaasge(txt);
				} else {
					crm.setMeaasge(crm.getMeaasge() +"  "+txt);
				}
						}
			
			
			// With prefix 3456789 and now 1234567890123 the joined 20 characters are cut to the
			// last 15, giving 891234567890123, so most of the prefix falls away.
			String tid = ag+now;
			if (tid.length() > 15) {
				tid = tid.substring(tid.length()-15);
			}
			crm.setQuestid(tid);
			crm.setDone(this.doneCB.isChecked());
			if (this.photo != null) {
	        	if (this.photo.length() > 0) {
	        		crm.setPhoto(this.photo);
	        	}
	        }
			if (this.signature != null) {
	        	if (this.signature.length() > 0) {
	        		crm.signature = this.signature;
	        	}
	        }
			crm.setAgent(conc.getAgent());
			crm.setAgentname(Utils.deCode(conc.getAgentname()));
			String name = "";
			if (!info.getCustid().equals("none")) {
				try {
					name = Utils.enCode(((Customer) conc.kliendid.get(info.getCustid()))
							.getName());
				} catch (Exception e1) {e1.printStackTrace();}
			}
			crm.setCustname(name);
			crm.setTimestamp(Utils.getYYYYpMMpDDpTimeNiceString(new Date()));
			crm.setLlong(now);
			if (uus && info.assetid != null) {
				crm.assetid = info.assetid;
				crm.assetcode = info.assetcode;
				crm.assetname = info.assetname;
			}
			// A reply points at the task it answers through answid, which the constructor uses to
			// collect replies; a new task gets an empty answid.
			if (uus) {
				crm.setAnswid("");	
			} else {
				crm.setAnswid(info.getQuestid());
			}
			
			// Requests are queued when makerest and webtasking are both true, or in console,
			// transa or tasker mode; otherwise the record is only stored locally.
			if (("true".equals(conc.getProperties().getProperty("makerest")) && "true".equals(conc.getProperties().getProperty("webtasking")))
					|| conc.consoleMode || conc.TRANSA_MODE || conc.TASKER_MODE) {
				org.json.JSONObject value = new org.json.JSONObject();
				try {
					// Only new tasks fill the JSON body: created time, header, message, reminder
					// when set, customer code, managers split from id|name, and the asset as
					// inventoryItem.
					if (uus) {
						value.put("created", Calendar.getInstance().getTimeInMillis());
						value.put("header", crm.getHeader());
						value.put("message", crm.getMeaasge());
						if (remlong > 0) {
							value.put("reminder", remlong);
						}
						value.put("customer", new org.json.JSONObject().put("code", crm.getCustid()));
						
							if (crm.toAgents != null && crm.toAgents.size() > 0) {
								JSONArray arr = new JSONArray();
								Iterator itAg = crm.toAgents.iterator();
								while (itAg.hasNext()) {
								String 	entry = (String) itAg.next();
									 org.json.JSONObject valueA = new org.json.JSONObject();
									 StringTokenizer st = new StringTokenizer(entry, "|");
									 valueA.put("code", st.nextToken());
									 valueA.put("name", st.nextToken());
									 
								arr.put(valueA);
								}
								value.put("managers", arr);
							}
							
							if (crm.assetid != null) {
								 org.json.JSONObject valueA = new org.json.JSONObject();
								 valueA.put("code", crm.assetcode);
								 valueA.put("id", crm.assetid);
								 valueA.put("name", crm.assetname);
								value.put("inventoryItem", valueA);
							}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Finished tasker tasks with allowOrder send the work time as an order line of a
				// product keyed header, created on first use, carrying diff in unit and origDokum
				// and the task questid. The customer comment gets the new message plus original
				// header and message, the reference gets the asset code, and a one-unit line is
				// exported and sent.
				if (conc.TASKER_MODE && conc.sharedPrefs.getBoolean("allowOrder", false) && crm.isDone()) {
					// the work time is sent as a "header" order line
					if (conc.tooted.get("header") == null) {
						Product header = new Product("header");
						header.setSortCode("01");
						header.setPrice(1.0);
						header.setName("header");
						conc.tooted.put("header" ,header);
						header.setUnit(diff+"");
						header.setOrigDokum(diff+"");
						header.setSelProdinfo(info.getQuestid());
					} else {
						conc.tooted.get("header").setUnit(diff+"");
						conc.tooted.get("header").setOrigDokum(diff+"");
						conc.tooted.get("header").setSelProdinfo(info.getQuestid());
					}
					Customer cust = ((Customer) conc.kliendid.get(info.getCustid()));
					cust.setComment(Utils.deCode(crm.getMeaasge()+"|"+(info.getHeader()+"@"+info.getMeaasge()).trim()));
					cust.setReferenceInfo(info.assetcode);
						conc.addOrderLine(conc.tooted.get("header"), cust, 1.0, 0.0, null, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0);
						conc.exportToFile("41", cust);
						conc.startOrdSendingTask();
						Utils.sendTempOrders(conc);
				}
				
				if (conc.restInfo == null) {
					conc.restInfo = new Vector<MyJSON>();
				}
				
				// A checked planned box queues a maintenance request for the asset's id, when the
				// asset is known.
				if (plannedCB != null && plannedCB.isChecked()) {
					if (conc.assets != null && (this.info) != null && (this.info).assetcode != null) {
						Asset asset = (Asset) conc.assets.get((this.info).assetcode);
						if (asset != null) {
							MyJSON mysonq = new MyJSON();
							mysonq.postauth = true;
							mysonq.setUrl("https://api.taskbackend.example/rest/countit/maintainItem/"+asset.ID);
							if (!conc.restInfo.contains(mysonq)) {
								conc.restInfo.add(mysonq);
							}
						}
					}
				}
				 // New tasks post the JSON body to the save endpoint; replies post the decoded
				 // message to the reply endpoint of the answered task. Photo and signature go
				 // along in json2 as upload requests that carry local file paths.
				 MyJSON myson = new MyJSON();
				 myson.postauth = true;	
				 if (uus) {
					 myson.setUrl("https://api.taskbackend.example/rest/task/save");
					 myson.setJson(Utils.deCode(value.toString()));
				 } else {
					 myson.setUrl("https://api.taskbackend.example/rest/task/" +info.getQuestid()+"/reply");
					 myson.setJson(Utils.deCode(crm.getMeaasge()));
				 }
				 if (this.photo != null || this.signature != null) {
					 myson.json2 = new Vector<MyJSON>();
					 if (this.photo != null) {
						 MyJSON myson2 = new MyJSON();
						 myson2.setUrl("https://api.taskbackend.example/rest/task/taskId/uploadFile/");
						 myson2.setJson(conc.appDir+"/taskimages/"+ Utils.cleanLitLatEst(this.photo));
						 myson2.setSendfile(true);
						 myson.json2.add(myson2);
						 
					 }
					 if (this.signature != null) {
						 MyJSON myson2 = new MyJSON();
						 myson2.setUrl("https://api.taskbackend.example/rest/task/taskId/uploadFile/");
						 myson2.setJson(conc.appDir+"/taskimages/"+ Utils.cleanLitLatEst(this.signature));
						 myson2.setSendfile(true);
						 myson.json2.add(myson2);
					 }
				 }
				 // The queue is written to restinfo.obj before the asynchronous send starts.
				 if (!conc.restInfo.contains(myson)) {
					 
					 conc.restInfo.add(myson);
				 }
				 try {
					 Utils.saveObject(conc.restInfo,conc.tempdir+"restinfo.obj");
				 } catch (IOException e1) {
					 e1.printStackTrace();
				 }
				 conc.sendRestInfoinAsyncTask();
				 // The optional refresh waits six seconds, then clears the selected customer's
				 // task info and the cached lists and, unless noshowCRM, reloads tasks.
				 if (setRefreshTasks) {
				 (new CountDownTimer(6000, 1000) {
					 public void onTick(long millisUntilFinished) {  }
					 public void onFinish() {
						 try {
							conc.getSelectedCustomer().setTaskInfo(null);
							conc.taskddataVEC = new Vector<CrmInfo>();
							conc.taskHash.put(custid,new Vector<CrmInfo>());
							if (!noshowCRM) {
								conc.refreshTask(null);
								conc.testTask(true,true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						 }
				 	}).start();
				 }
			}
				// Attachments are cleared so a later save sends them only once.
				if (this.photo != null) {
					this.photo = null;
				}
				if (this.signature != null) {
					this.signature = null;
				}
				// A reminder counts only when remlong minus 10 minutes is after cal. With cal at
				// 23:59 today and remlong 09:00 tomorrow, 08:50 tomorrow is later, so a calendar
				// event is added and both records take remlong; remlong 0 always takes the else
				// branch.
				if ((this.remlong - (1000*60*10)) > this.cal.getTimeInMillis()) {
					String header = "";
					if (conc.getKliendid().get(this.custid) != null) {
						header = ((Customer) conc.getKliendid().get(this.custid)).getName()+" ";
					}
					// The event time is remlong, the same value the check above uses.
					conc.addCalendarEvent(new Date(this.remlong),
							conc.getStringR(R.string.taskinfo)+": "+Utils.deCode(header+crm.getHeader()),Utils.deCode(teade)+" "+yourmessage.getText().toString(), true);
				
					conc.setStatus(conc.getStringR(R.string.savedevent));
					info.setReminder(this.remlong);
					crm.setReminder(this.remlong);
				} else {
					// A save at 15:30 on a Monday gives Wednesday 12:00:00.000, with minutes,
					// seconds and milliseconds zeroed.
					Calendar reminderCal =  Calendar.getInstance();
					reminderCal.set(Calendar.SECOND, 0);
					reminderCal.set(Calendar.MILLISECOND, 0);
					reminderCal.set(Calendar.MINUTE, 0);
					// Noon two days later.
					reminderCal.set(Calendar.HOUR_OF_DAY, 12);
					reminderCal.add(Calendar.DAY_OF_YEAR, 2);
					crm.setReminder(reminderCal.getTimeInMillis());
					
				}
			
			// The record is appended to this customer's list in taskHash, creating the map or list
			// when absent, and then to taskddataVEC.
			Vector vv = new Vector();
			if  (conc.taskHash == null) {
				conc.taskHash = new HashMap<String, Vector<CrmInfo>>();
			}
			if (conc.taskHash.get(this.custid) != null) {
				vv = (Vector) conc.taskHash.get(this.custid);
			}
			vv.addElement(crm);
			conc.taskHash.put(this.custid,vv);
			try {
			conc.taskddataVEC.add(crm);
			// A new task saved outside tasker mode, unless noshowCRM or assetnew, replaces the CRM
			// dialog with a fresh one; failures here are ignored.
			if (uus) {
				if (!noshowCRM && !conc.TASKER_MODE) {
					if (!assetnew) {
				conc.crmdia.hide();
				conc.crmdia = new CRMDialog(conc, false);
				conc.crmdia.show();
					} 
				
				}
			} 
			} catch (Exception e1) {
				
			
			}
			// Both task files are written whether or not a request was queued.
			try {
				Utils.saveObject(conc.taskHash, conc.dirIn+"task.obj");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				Utils.saveObject(conc.taskdoneVEC, conc.dirIn+"taskdone.obj");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Outside tasker mode a missing CRM dialog is tolerated; tasker mode refreshes
		// conc.crmView directly.
		if (!conc.TASKER_MODE) {
		try {
			conc.crmdia.activeRadio.setChecked(true);
		} catch (Exception e1) {
		}
		try {
			conc.crmdia.updateList2();
		}	catch (Exception e1) {
			
		}
		} else {
			conc.crmView.activeRadio.setChecked(true);
			conc.crmView.updateList2();
		}
	}

	
	/**
	 * Reminder popup with the calendar passed as layout and a time field. Yes builds remlong from
	 * selectedDate and the typed text through Utils.getLong and shows it, no clears it; both mark
	 * changes and empty the container so the calendar has no parent when the next popup adds it.
	 */
	private void initiatePopupWindow(View layout, View lay2) {
		try {
			final LinearLayout ll = new LinearLayout(conc);
			ll.setBackgroundColor(Color.LTGRAY);
			ll.setOrientation(LinearLayout.VERTICAL);
			dismBtn2 = new Button(conc);
			dismBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			dismBtn2.setText(R.string.ok);
			dismBtn2.setOnClickListener(this);
			ll.addView(layout);
			final EditText ed = new EditText(conc);
			
			// accepts only a time in the form HH:MM
			InputFilter timeFilter = new InputFilter() {

				// Checks the text as it would be after the edit, position by position: first 0-2,
				// second 0-9, third ':', fourth 0-5, fifth 0-9, at most five characters. Null
				// keeps the edit, an empty string drops it, and deletions always pass. Typing 1,
				// 8, :, 4, 5 builds 18:45, while 7 as the first character or 18:6 is refused.
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					if (source.length() == 0) return null;
					String result = "";
					result += dest.toString().substring(0, dstart);
					result += source.toString().substring(start, end);
					result += dest.toString().substring(dend, dest.length());
					if(result.length() > 5) return "";
					boolean allowEdit = true;
					char c;
					if(result.length() > 0) {
					     c = result.charAt(0);
					     allowEdit &= (c >= '0' && c <= '2' && !Character.isLetter(c));
					    }
					    if(result.length() > 1) {
					        c = result.charAt(1);
					        allowEdit &= (c >= '0' && c <= '9' && !Character.isLetter(c));
					    }
					    if(result.length() > 2) {
					        c = result.charAt(2);
					        allowEdit &= (c == ':')&& !Character.isLetter(c);
					    }
					    if(result.length() > 3) {
					        c = result.charAt(3);
					        allowEdit &= (c >= '0' && c <= '5')&& !Character.isLetter(c);
					    }
					    if(result.length() > 4) {
					        c = result.charAt(4);
					        allowEdit &= ((c >= '0' && c <= '9') &&  !Character.isLetter(c));
					    }
					    return allowEdit ? null : "";					
				}
			};
			ed.setFilters(new InputFilter[]{timeFilter});
			ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			ed.setHint("00:00");
			ed.setTextColor(Color.BLUE);
			ed.setWidth(100);
			ed.setGravity(Gravity.CENTER);
			ll.addView(ed);
			AlertDialog.Builder builder = new AlertDialog.Builder(conc);
			builder.setTitle(conc.getStringR(R.string.time));
			builder.setView(ll).setCancelable(false)
					.setPositiveButton(conc.getStringR(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									changes = true;
									remlong = Utils.getLong(selectedDate, ed);
									String aeg  = Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date(remlong));
									reminderTV.setText(aeg.substring(0,10)+"\n  "+aeg.substring(10,16));
									ll.removeAllViews();
									dialog.dismiss();
								}
							}).setNegativeButton(conc.getStringR(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									remlong = 0;
									reminderTV.setText(R.string.reminder);
									changes = true;
									ll.removeAllViews();
									dialog.dismiss();
								}
							});
				AlertDialog alert = builder.create();
				alert.show();
				conc.alertButtonsToShape(alert, 22, 0);
		} catch (Exception er) {
			er.printStackTrace();
		}
	}
	
	/**
	 * A long press on the reminder icon or label clears the reminder and consumes the event.
	 */
	@Override
	public boolean onLongClick(View arg0) {
		boolean ret = false;
		if (arg0 == reminder || arg0 == this.reminderTV) {
			remlong = 0;
			reminderTV.setText(R.string.reminder);
			this.changes = true;
			ret = true;
		}
		return ret;
	}
	
	/**
	 * The clicked position indexes mFiles, which matches the grid order.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		this.showFile(this.mFiles[arg2]);
		
	}
	
	/**
	 * Shows an image file in a full-screen dialog, rotated by its EXIF orientation: 6 turns 90
	 * degrees, 3 turns 180, 8 turns 270 and 1 none, while other values leave the bitmap as
	 * decoded. A missing file shows nothing.
	 */
	public void showImage( String filename ) {
		 File imgFile = new File(filename);
		 if (imgFile.exists()) {
			 imageDia = new Dialog(conc);
			 imageDia.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
					   WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 
			 String path = filename;
             LinearLayout ll = new LinearLayout(conc);
			 ll.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			 ll.setOrientation(LinearLayout.VERTICAL);
			 WebView wv = new WebView(conc);
			 imageDia.setTitle(Html.fromHtml("TaskPhoto"));
			 if(conc.isTablet) {
			 imageDia.setTitle(Html.fromHtml("<big><big>Task foto</big></big>"));
			 }
			 wv.getSettings().setBuiltInZoomControls(true);
			 wv.loadUrl("file://"+ path);
			 ImageView im = new ImageView(conc);
			 final BitmapFactory.Options options = new BitmapFactory.Options();
			 options.inPurgeable = true;
			 Bitmap bm = BitmapFactory.decodeFile(path, options);
			
			 ExifInterface exif = null;
			 try {
			 exif = new ExifInterface(path);
			 } catch (IOException e) {
			 e.printStackTrace();
			 }
			 if (exif != null) {
				 int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				 if (orientation == 1) {
					 bm = RotateBitmap(bm, (float)0);
				 } else if (orientation == 6) {
					
					 bm = RotateBitmap(bm, (float)90);
				 
				 } else if (orientation == 3) {
					 bm = RotateBitmap(bm, (float) 180.0000000);
				 } 
				 else if (orientation == 8) {
					 bm = RotateBitmap(bm, (float) 270.0000000);
				 }
			 }
			 im.setImageBitmap(bm);
		
			im.setOnTouchListener(new Touch());
			 ll.addView(im);
			 wv.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		                switch (event.getAction()) {
		                    case MotionEvent.ACTION_DOWN:
		                        break;
		                    case MotionEvent.ACTION_MOVE:
		                        break;
		                    case MotionEvent.ACTION_UP:
		                        break;
		                }
		                return false;
		            }
		
		            
		        });
		        TextView aa  = new TextView(conc);
		        aa.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		        aa.setTextColor(Color.parseColor("#D16587"));
		        aa.setGravity(Gravity.CENTER_HORIZONTAL);
		        aa.setText("nimetus siin oli ");
		        TextView ab  = new TextView(conc);
		        ab.setGravity(Gravity.CENTER_HORIZONTAL);
		        ab.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		        ab.setTextColor(Color.parseColor("#64d1af"));
		        ab.setText("teine tekst ");
			 imageDia.setContentView(ll);
			 imageDia.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
			 imageDia.setCanceledOnTouchOutside(true);
		     imageDia.show();
		 }
	}
	
	public void showFile(String fil) {
		File filex = new File(fil);
		if (filex.exists()) {
			String file = filex.getName();
			
			if (file.toLowerCase().endsWith(".xls")) {
				Utils.launchIntent("Excel", filex, conc);
			} else if (file.toLowerCase().endsWith(".xlsx")) {
				Utils.launchIntent("Excel", filex, conc);
			} else
			if (file.toLowerCase().endsWith(".txt")) {
				Utils.launchIntent("Text", filex, conc);
			} else if (file.toLowerCase().endsWith(".pdf")) {
				Utils.launchIntent("PDF", filex, conc);
			} else if (file.toLowerCase().endsWith(".htm")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(filex), "text/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					conc.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					conc.setStatus("No Application Available to View HTML");
				}
			} else if (file.toLowerCase().endsWith(".html")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(filex), "text/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					conc.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					conc.setStatus("No Application Available to View HTML");
				}
			} else if (file.toLowerCase().endsWith(".doc")|| file.toLowerCase().endsWith(".docx")) {
				Utils.launchIntent("Doc", filex, conc);
			} else
					if (file.toLowerCase().endsWith(".jpg") || file.toLowerCase().endsWith(".JPG")  || file.toLowerCase().endsWith(".jpeg")
							|| file.toLowerCase().endsWith(".tif") || file.toLowerCase().endsWith(".gif")
					  || file.toLowerCase().endsWith(".bmp")
					  || file.toLowerCase().endsWith(".png") 
			    ) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(filex), "image/jpeg");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							conc.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							conc.setStatus("No Application Available to View JPG");
						}
			} else {
				conc.setStatus("Not Supported");
			}
			
		}
	}
	/**
	 * Returns a new bitmap of the whole source rotated by angle degrees with filtering; for 90 and
	 * 270 the width and height swap.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle){
		
		    Matrix matrix = new Matrix();
		
		    matrix.postRotate(angle);
		
		    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		
		}
	
	/**
	 * Only the done checkbox acts here. Checking greys and locks the message and actions, enables
	 * save, stops the timer and records questid in conc.taskdoneVEC; unchecking reverses this and
	 * clears the done flag. initial is true only for the constructor's setChecked on a done task,
	 * and then changes is not set.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		if (arg0 == doneCB) {

			boolean initial = start && info.isDone();
			if(arg1) {
				this.yourmessage.setEnabled(false);
				this.yourmessage.setBackgroundColor(Color.LTGRAY);
				this.rl.setBackgroundColor(Color.LTGRAY);
				
				this.photoBtn.setClickable(false);
				
				this.photoBtn.setBackgroundResource(R.drawable.ic_buttom_camera2bw);
				this.korvBtn.setClickable(false);
				this.korvBtn.setBackgroundResource(R.drawable.ic_wrenchicon2bw);
				this.sigBtn.setClickable(false);
				this.sigBtn.setBackgroundResource(R.drawable.btn_note2bw);
				this.infoBtn.setClickable(false);
				this.infoBtn.setBackgroundResource(R.drawable.ic_info_grey);
				this.saveBtn2.setEnabled(true);
				if (timerThr != null) {
					timerThr.interrupt();
				}
				if (!conc.taskdoneVEC.contains(info.getQuestid())) {
					conc.taskdoneVEC.add(info.getQuestid());
				}
				if (!initial) {
					this.changes = true;
				}
				
			} else {
				this.yourmessage.setEnabled(true);
				this.yourmessage.setBackgroundColor(Color.WHITE);
				this.rl.setBackgroundResource(android.R.drawable.edit_text);
				this.photoBtn.setBackgroundResource(R.drawable.ic_buttom_camera2);
				this.photoBtn.setClickable(true);
				this.korvBtn.setClickable(true);
				this.korvBtn.setBackgroundResource(R.drawable.ic_wrenchicon);
				this.sigBtn.setClickable(true);
				this.sigBtn.setBackgroundResource(R.drawable.btn_note2);
				this.infoBtn.setClickable(true);
				this.infoBtn.setBackgroundResource(R.drawable.ic_info_blue);
				if (conc.taskdoneVEC.contains(info.getQuestid())) {
					conc.taskdoneVEC.remove(info.getQuestid());
				}
				info.setDone(false);
			}
			// The first change after construction only clears start; later changes mark the task
			// changed.
			if (start)  {
				start = false;
			} else {
				this.changes = true;
			}
			// Completion is stamped when the box is checked by the user. It is sent only when no
			// earlier completion time exists and reftaskurl is absent.
			if (arg1 && !initial) {
			// Checking, unchecking and checking again restamps time, agent and location each time
			// but sends completion only after the first check.
			boolean sendcomp = true;
			if (info.taskcompleted > 0) {
				sendcomp = false;
			}
			info.taskcompleted = Calendar.getInstance().getTimeInMillis();
			info.agentnameCompleted = Utils.deCode(conc.getAgentname());
			info.closedLocation = new MyLocation(Utils.getLocation(conc, false));
			info.setDone(true);
			if (sendcomp && conc.mjProps.getProperty("reftaskurl") == null) {
				conc.sendTaskCompletedJSON(info);
				conc.sendTaskComplete(info);
			}
			}
		}
	}

	
	
	/**
	 * Any edit of header or message marks changes; existing tasks then enable done and save.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
		this.changes = true;
		if (!uus) {
		this.doneCB.setEnabled(true);
		this.saveBtn2.setEnabled(true);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}
	/**
	 * For new tasks save is enabled only while header or message holds text, so clearing both
	 * fields disables it again.
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		if (uus ) {
			this.saveBtn2.setEnabled(true);
			if (this.headerfield.getText().length() == 0 && this.yourmessage.getText().length() == 0) {
				this.saveBtn2.setEnabled(false);
			}
		}
	}
	
	public String getSignature() {
		return signature;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * Lets callers ask makeSave to reload the task lists six seconds after queuing.
	 */
	public void setRefreshTasks(boolean b) {
		setRefreshTasks = b;
	}

}
