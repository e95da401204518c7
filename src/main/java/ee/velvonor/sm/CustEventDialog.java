/*
 * Collects event details for the selected customer in a dialog and sends them as one
 * semicolon-separated row per chosen product. The product list shows the `eventProds` items whose
 * ssid is "1". Tapping a row opens a `ProdEventDialog`, and its OK stores a `Toode` in `tooted`
 * and marks the row with "** ". A second dialog, opened by `lisaInfo`, holds the transport radio
 * group, two text fields, the ring spinner and the start and end buttons; each of those buttons
 * opens an alert with a `CalendarView` and an HH:MM field. A background thread checks the form
 * every 500 ms and posts codes to a static handler that enables or disables static views.
 * `sendinfo` builds the rows, then uploads them when "aws.send" is set or emails them otherwise,
 * and stops that thread.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Acts as its own listener: `onItemClick` handles product rows, `onClick` handles every button and
 * `onCheckedChanged` handles the transport radio group.
 */
public class CustEventDialog extends Dialog implements AdapterView.OnItemClickListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	
	private static final long serialVersionUID = 1L;
	/**
	 * The codes from 592 to 597 form three on/off pairs, one each for the send button, the
	 * `ll3`/`ll4` text fields and the ring spinner `sp3`. Posting a code to `myViewUpdateHandler`
	 * sets that widget's state.
	 */
	protected static final int BUTTONTRUE = 592;
	
	protected static final int BUTTONFALSE = 593;
	protected static final int TEXTTRUE = 594;
	protected static final int TEXTFALSE = 595;
	protected static final int CHOICEFALSE = 596;
	protected static final int CHOICETRUE = 597;
	
	/**
	 * Turns each code into a call on a static setter and swallows any exception. A `what` value
	 * that matches no case does nothing. Because the setters use static fields, they act on the
	 * views of the dialog constructed most recently.
	 */
	static Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			try 
			{
				switch(msg.what)
				{
					case BUTTONTRUE : CustEventDialog.setButtonStatus(true); break;
					case BUTTONFALSE : CustEventDialog.setButtonStatus(false); break;
					case TEXTTRUE : CustEventDialog.setLL3Status(true); break;
					case TEXTFALSE : CustEventDialog.setLL3Status(false); break;
					case CHOICEFALSE : CustEventDialog.setSP3Status(false); break;
					case CHOICETRUE : CustEventDialog.setSP3Status(true); break;
				}
			}
			catch(Exception e) {}
		}
	};

	
	private SalesModule parent=null;
	private ListView listLV=null;
	private ArrayAdapter list=null;
	private Button closeBtn=null;
	private Button lisaInfo=null;
	private Button saveBtn=null;
	private Button infoBtn=null;
	/**
	 * Static so that the static setters reached from the handler can touch it. Each constructor
	 * call replaces it, together with `ll3`, `ll4` and `sp3`.
	 */
	private static Button sendBtn=null;
	private static Label2Field ll3=null;
	private static Label2Field ll4=null;
	private Label2Field ll1=null;
	private Label2Field ll2=null;
	private static Spinner sp3=null;
	private ProdEventDialog dia=null;
	private RelativeLayout mainPanel=null;
	private Spinner laduCH=null;
	private RadioButton cb=null;
	private RadioButton cb2=null;
	private RadioButton cb3=null;
	private RadioButton cb4=null;
	private CheckBox cbTransa=null;
	private CheckBox cbInventar=null;
	private RadioGroup cbg=null;
	private LinearLayout pan2=null;
	/**
	 * Runs parallel to the `sp3` adapter: index 0 is the placeholder and index i holds the ID of
	 * the product shown at spinner position i.
	 */
	private Vector koodid=new Vector();
	private Thread thr=null;
	/**
	 * Holds, as strings, the `eventProds` indexes of the rows confirmed through `ProdEventDialog`;
	 * the list rebuild uses it to mark rows with "** ".
	 */
	private Vector prods=new Vector();
	/**
	 * Keyed by product ID. Confirming the same product again replaces its entry, so `size()`
	 * counts distinct products, and `voibSaata` needs it to be above 0.
	 */
	private HashMap tooted=null;
	private Dialog dd=null;
	private Button dismBtns=null;
	private Button dismBtn2=null;
	private Button startBtn=null;
	/**
	 * Holds the start day, set by the start calendar at 00:00:00. The time typed in the start
	 * popup is then added to the same `Date` object.
	 */
	private Date selectedDate=null;
	private Calendar cal=null;
	private PopupWindow pws=null;
	private Date selectedDateE=null;
	private Thread timerThr=null;
	private long remlong=0;
	/**
	 * Once true, `voibSaata` always returns false, so the send button stays disabled and
	 * back-press sends nothing more.
	 */
	private boolean saadetud=false;
	private CalendarView start=null;
	private Button endBtn=null;
	private PopupWindow pwe=null;
	private boolean startSelected=false;
	private Button dismBtne=null;
	private Button closeBtn2=null;
	private TextView stLab=null;
	private TextView endLab=null;
	private CalendarView end=null;
	/**
	 * Set when the end button is pressed. Until then, the dismiss-button checks skip the "start
	 * before end" test.
	 */
	private boolean loppvaj=false;
	private long remlongE=0;
	
	/**
	 * Builds every view and wires the listeners. `runThread` comes last, so the polling thread
	 * only reads fields like `cb4` and `tooted` after they have been assigned.
	 */
	public CustEventDialog(SalesModule conc) {
		super(conc);
		parent=conc;
		if(conc.isTablet)
		{
			// On tablets the title is wrapped in three nested big tags to enlarge it. Phones get
			// the plain string.
			this.setTitle(Html.fromHtml("<big><big><big>EventInfo "+parent.getSelectedCustomer().getName()+"</big></big></big>"));
		}
		else
		{
			this.setTitle("EventInfo "+parent.getSelectedCustomer().getName());
		}
		listLV=new ListView(conc);
		list=new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item,conc.btnFS(18));
		// Only items with ssid "1" are listed, in `eventProds` order. `prodIndex` and the rebuild
		// in `onItemClick` rely on this same filter and order.
		if(conc.eventProds!=null)
		{
			for(int i=0;i<conc.eventProds.size();i++)
			{
				Toode tt=(Toode)conc.eventProds.get(i);
				if(tt.ssid!=null&&tt.ssid.equals("1"))
				{
					list.add(tt.ni);
				}
			}
		}
		listLV.setBackgroundColor(Color.WHITE);
		listLV.setCacheColorHint(Color.TRANSPARENT);
		list.setNotifyOnChange(true);
		listLV.setAdapter(list);
		lisaInfo=new Button(conc);
		lisaInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		lisaInfo.setText("Lisa Info");
		tooted=new HashMap();
		closeBtn=new Button(conc);
		closeBtn.setText(conc.getStringR(R.string.close));
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		infoBtn=new Button(conc);
		infoBtn.setText(conc.getStringR(R.string.info));
		infoBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		sendBtn=new Button(conc);
		sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		sendBtn.setText("     "+conc.getStringR(R.string.send)+"     ");
		closeBtn2=new Button(conc);
		closeBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		closeBtn2.setText(conc.getStringR(R.string.close));
		// Gives the close button of the second dialog half the display width.
		closeBtn2.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth()/2);
		saveBtn=new Button(conc);
		saveBtn.setText(conc.getStringR(R.string.save));
		startBtn=new Button(conc);
		startBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		startBtn.setText(conc.getStringR(R.string.start));
		startBtn.setOnClickListener(this);
		endBtn=new Button(conc);
		endBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		endBtn.setText(conc.getStringR(R.string.end));
		endBtn.setOnClickListener(this);
		mainPanel=new RelativeLayout(conc);
		// The ids of `pan1` and `btnPanel` are set so that the BELOW and ABOVE rules below can
		// place the list between them.
		mainPanel.setId(100550);
		mainPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(mainPanel);
		// Offers exactly two fixed choices. The selected item is copied into the info text and
		// into every sent row.
		laduCH=new Spinner(conc,Spinner.MODE_DIALOG);
		ArrayAdapter choi=new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item,conc.btnFS(18));
		laduCH.setAdapter(choi);
		choi.add("Tartu");
		choi.add("Tallinn");
		listLV.setOnItemClickListener(this);
		LinearLayout pan1=new LinearLayout(conc);
		pan1.setId(100333);
		pan1.setOrientation(LinearLayout.VERTICAL);
		pan1.setGravity(Gravity.CENTER);
		ll1=new Label2Field(conc,getParen().getStringR(R.string.description),1,1);
		ll2=new Label2Field(conc,getParen().getStringR(R.string.contactperson),1,1);
		TableLayout tab0=new TableLayout(conc);
		tab0.setStretchAllColumns(true);
		TableRow tab0Row=new TableRow(conc);
		tab0.addView(tab0Row);
		pan1.addView(lisaInfo);
		pan1.addView(ll1);
		pan1.addView(ll2);
		LinearLayout lk=new LinearLayout(conc);
		TableLayout tab=new TableLayout(conc);
		tab.setStretchAllColumns(true);
		lk.addView(tab);
		TableRow warehouseRow=new TableRow(conc);
		tab.addView(warehouseRow);
		TextView lab=new TextView(conc);
		lab.setGravity(Gravity.CENTER_VERTICAL);
		lab.setText("     "+conc.getStringR(R.string.warehouse));
		warehouseRow.addView(lab);
		warehouseRow.addView(laduCH);
		pan1.addView(lk);
		cbInventar=new CheckBox(conc);
		cbInventar.setText("Inv.&Kaup=Koos");
		cbTransa=new CheckBox(conc);
		cbTransa.setText("Tran.Tasu");
		LinearLayout pp2=new LinearLayout(conc);
		pp2.addView(cbInventar);
		pp2.addView(cbTransa);
		pan1.addView(pp2);
		pan2=new LinearLayout(conc);
		pan2.setOrientation(LinearLayout.VERTICAL);
		pan2.setGravity(Gravity.CENTER);
		// The listener is attached before `cb` is checked. Checking `cb` therefore fires
		// `onCheckedChanged` once at build time, which posts the codes that disable the text
		// fields and the spinner.
		cbg=new RadioGroup(conc);
		cbg.setOrientation(LinearLayout.HORIZONTAL);
		cb=new RadioButton(conc);
		cb.setText("Ring");
		cb2=new RadioButton(conc);
		cb2.setText("Eri");
		cb4=new RadioButton(conc);
		cb4.setText("EriRing");
		cb3=new RadioButton(conc);
		cb3.setText("Ise");
		cbg.addView(cb);
		cbg.addView(cb4);
		cbg.addView(cb2);
		cbg.addView(cb3);
		cbg.setOnCheckedChangeListener(this);
		cb.setChecked(true);
		pan2.addView(cbg);
		// Both fields start disabled and are enabled only while `cb2` or `cb4` is checked. See
		// `setLL3Status`.
		ll3=new Label2Field(conc,"Eri",15,0);
		ll3.setEnabled(false);
		ll4=new Label2Field(conc,"Eriveo Address",15,0);
		ll4.setEnabled(false);
		sp3=new Spinner(conc,Spinner.MODE_DIALOG);
		ArrayAdapter ringChoice=new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item,conc.btnFS(18));
		
		// The placeholder is added to both ringChoice and koodid so a spinner position indexes koodid
		// directly. Position 0 means "no ring".
		if(conc.eventProds!=null)
		{
			// When `eventProds` is null, both the adapter and `koodid` stay empty;
			// `getSelectedItemPosition` then never exceeds 0, so no ring code is read.
			ringChoice.add("Vali Ring");
			koodid.add("Vali Ring");
			for(int i=0;i<conc.eventProds.size();i++)
			{
				Toode tt=(Toode)conc.eventProds.get(i);
				if(tt!=null&&"2".equals(tt.ssid))
				{
					ringChoice.add(tt.ni);
					koodid.add(tt.ID);
				}
			}
		}
		sp3.setAdapter(ringChoice);
		sp3.setEnabled(false);
		pan2.addView(ll3);
		pan2.addView(ll4);
		pan2.addView(sp3);
		stLab=new TextView(conc);
		stLab.setText("        "+conc.getStringR(R.string.start));
		endLab=new TextView(conc);
		endLab.setText("        "+conc.getStringR(R.string.end));
		// Marks today on the start calendar before the user picks a day.
		start=new CalendarView(conc,null);
		HashSet events =new HashSet();
		events.add(new Date());
		start.updateCalendar(events);
		start.setEventHandlerS(new CalendarView.EventHandlerS() {
			public void onDayPress(Date date) 
			{
				// The cutoff is now with only the hour set to 0, so minutes and seconds are kept.
				// At 14:37:12 the cutoff is 00:37:12 today, and any pressed date earlier than that
				// is rejected with a status message.
				Date dd=new Date();
				dd.setHours(0);
				if(date.getTime()<dd.getTime())
				{
					parent.setStatus(parent.getString(R.string.dateinpast)+" !");
				}
				else
				{
					HashSet events =new HashSet();
					events.add(date);
					start.updateCalendar(events);
					// Zeroes hours, minutes and seconds of the accepted date, but not
					// milliseconds. The popup's OK later sets the final time on this same object.
					date.setHours(0);
					date.setMinutes(0);
					date.setSeconds(0);
					selectedDate=date;
				}
			}
		 });
		cal=Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR, 12);
		end=new CalendarView(conc,null);
		end.updateCalendar(events);
		end.setEventHandlerS(new CalendarView.EventHandlerS() {
			public void onDayPress(Date date) 
			{
				// Rejects only dates earlier than the chosen start. If no start has been picked
				// yet, any day is accepted.
				if(selectedDate!=null&&date.getTime()<selectedDate.getTime())
				{
					parent.setStatus(parent.getString(R.string.dateinpast)+" !");
				}
				else
				{
					HashSet events =new HashSet();
					events.add(date);
					end.updateCalendar(events);
					date.setHours(0);
					date.setMinutes(0);
					date.setSeconds(0);
					selectedDateE=date;
				}
			}
		 });
		pan2.addView(startBtn);
		pan2.addView(endBtn);
		// `pan1` sits at the top and the button row is aligned to the parent's bottom. `listLV`
		// fills the space between them through the `lp4` rules.
		RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_TOP);
		mainPanel.addView(pan1,lp1);
		TableLayout btnPanel=new TableLayout(conc);
		btnPanel.setStretchAllColumns(true);
		btnPanel.setId(100332);
		TableRow buttonRow=new TableRow(conc);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		buttonRow.addView(closeBtn);
		buttonRow.addView(infoBtn);
		buttonRow.addView(sendBtn);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams lp4=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.BELOW,pan1.getId());
		lp4.addRule(RelativeLayout.ABOVE,btnPanel.getId());
		mainPanel.addView(listLV,lp4);
		mainPanel.addView(btnPanel,lp);
		closeBtn.setOnClickListener(this);
		closeBtn2.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		lisaInfo.setOnClickListener(this);
		runThread();
	}
	/**
	 * Returns true only if nothing has been sent yet, the description and contact fields are not
	 * empty, and at least one product is in `tooted`. With `cb4` checked it also needs a real ring
	 * choice (position above the placeholder at 0) and text in `ll3`. Both the polling thread and
	 * `onBackPressed` call it.
	 */
	final boolean voibSaata()
	{
		boolean back=false;
		if(!saadetud)
		{
			if(cb4.isChecked())
			{
				if(ll1.getTf().getText().length()>0&&ll2.getTf().getText().length()>0&&tooted.size()>0&&sp3.getSelectedItemPosition()>0&&ll3.getTf().getText().length()>0)
				{
					back=true;
				}
				else
				{
					back=false;
				}
			}
			else
			{
				if(ll1.getTf().getText().length()>0&&ll2.getTf().getText().length()>0&&tooted.size()>0)
				{
					back=true;
				}
				else
				{
					back=false;
				}
			}
		}
		return back;
	}
	/**
	 * Every 500 ms, posts three codes: send enabled or disabled by `voibSaata`, text fields
	 * enabled while `cb4` or `cb2` is checked, and the ring spinner disabled only while `cb2` is
	 * checked. An interrupt, whether during sleep or pending before the next sleep, makes `sleep`
	 * throw and ends the loop.
	 */
	public void runThread()
	{
		Runnable rf=new Runnable(){
			
			public void run() 
			{
				boolean run=true;
				while(run)
				{
					try
					{
						Thread.sleep(500);
						if(voibSaata())
						{
							Message m=new Message();
							m.what=BUTTONTRUE;
							myViewUpdateHandler.sendMessage(m);
						}
						else
						{
							Message m=new Message();
							m.what=BUTTONFALSE;
							myViewUpdateHandler.sendMessage(m);
						}
						if(cb4.isChecked()||cb2.isChecked())
						{
							Message m=new Message();
							m.what=TEXTTRUE;
							myViewUpdateHandler.sendMessage(m);
						}
						else
						{
							Message m=new Message();
							m.what=TEXTFALSE;
							myViewUpdateHandler.sendMessage(m);
						}
						if(cb2.isChecked())
						{
							Message d=new Message();
							d.what=CHOICEFALSE;
							myViewUpdateHandler.sendMessage(d);
						}
						else
						{
							Message d=new Message();
							d.what=CHOICETRUE;
							myViewUpdateHandler.sendMessage(d);
						}
					}
					catch(InterruptedException e)
					{
						run=false;
					}
				}
				
			}
		};
		thr=new Thread(rf);
		thr.start();
	}
	/**
	 * Disabling clears both fields. Since TEXTFALSE is posted every 500 ms while `cb` or `cb3` is
	 * checked, anything typed then is wiped again, and `getInfo` and `sendinfo` see empty text.
	 */
	private static void setLL3Status(boolean asi) 
	{
		ll3.getTf().setEnabled(asi);
		if(!asi)
		{
			ll3.getTf().setText("");
		}
		ll4.getTf().setEnabled(asi);
		if(!asi)
		{
			ll4.getTf().setText("");
		}
	}
	private static void setSP3Status(boolean asi) 
	{
		sp3.setEnabled(asi);
	}
	private static void setButtonStatus(boolean asi) 
	{
		sendBtn.setEnabled(asi);
	}
	/**
	 * Asks for confirmation only when the form can be sent. Otherwise the press is consumed and
	 * this dialog stays open; the close button is the way out.
	 */
	public void onBackPressed() 
	{
		if(voibSaata())
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setTitle(parent.getStringR(R.string.question));
			builder.setView(parent.getAlertView(parent.getStringR(R.string.send)+" "+parent.getStringR(R.string.data).toLowerCase()+" ?",Gravity.NO_GRAVITY)).setCancelable(false)
			.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() 
			{
			   public void onClick(DialogInterface dialog, int id) 
			   {
				   // Runs `sendinfo` on a new thread so that its address lookup and sending work
				   // stay off the UI thread.
				   new Thread(new Runnable() {
					   public void run()
					   {
						   sendinfo();
					   }
				   }).start();
			   }
			   
			})
			.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int id) 
			    {
			         dialog.dismiss();
			    }
			});
			final AlertDialog alert = builder.create();
			alert.show();
			parent.alertButtonsToShape(alert,22,0);
		}
	}
	/**
	 * Shows an alert with the passed calendar view and an HH:MM field, and writes the result to
	 * `selectedDateE` and `endBtn`. Every exit path calls `ll.removeAllViews()`, which detaches
	 * the shared `end` calendar so it can be added to a new container the next time this method
	 * runs.
	 */
	private void initiatePopupWindowEnd(View layout) {
	
	try { 
		LinearLayout ll=new LinearLayout(parent);
		ll.setBackgroundColor(Color.LTGRAY);
		ll.setOrientation(LinearLayout.VERTICAL);
		dismBtn2=new Button(parent);
		dismBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		dismBtn2.setText(R.string.ok);
		dismBtn2.setOnClickListener(this);
		ll.addView(layout);
		final EditText ed=new EditText(parent);
		InputFilter[] timeFilter = new InputFilter[1];
		// Builds the text the field would hold after the edit and checks it position by position.
		// The allowed patterns are: first character 0–2, second 0–9, third ':', fourth 0–5, fifth
		// 0–9, with no more than 5 characters. For example, "1", "14", "14:", "14:3" and "14:30"
		// are accepted, while "3" and "14:7" are refused. Returning null keeps the edit and ""
		// discards it, and deletions, which have an empty source, always pass.
		timeFilter[0] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
			{
				CharSequence newVal = null;
				if(source.length()==0)
				{
					newVal = null;
				}
				else
				{
					String result = "";
				 
					result += dest.toString().substring(0, dstart);
					result += source.toString().substring(start, end);
					result += dest.toString().substring(dend, dest.length());
					if(result.length()>5)
					{
						return "";
					}
					boolean allowEdit = true;
					if(result.length()>0)
					{
						char c = result.charAt(0);
						allowEdit &= c>='0' && c<='2'&&!Character.isLetter(c);
					}
					if(result.length()>1)
					{
						char c2 = result.charAt(1);
						allowEdit &= c2>='0' && c2<='9'&&!Character.isLetter(c2);
					}
					if(result.length()>2)
					{
						char c3 = result.charAt(2);
						allowEdit &= c3==':'&&!Character.isLetter(c3);
					}
					if(result.length()>3)
					{
						char c4 = result.charAt(3);
						allowEdit &= c4>='0' && c4<='5'&&!Character.isLetter(c4);
					}
					if(result.length()>4)
					{
						char c5 = result.charAt(4);
						allowEdit &= c5>='0' && c5<='9'&&!Character.isLetter(c5);
					}
					newVal = allowEdit ? null : "";
				}
				return newVal;
			}
		};
		ed.setFilters(timeFilter);
		ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		ed.setHint("00:00");
		ed.setTextColor(Color.BLUE);
		ed.setWidth(100);
		ed.setGravity(Gravity.CENTER);
		ll.addView(ed);
		// Tapping the popup background restarts the timer thread and calls `Utils.selectCalendar`.
		ll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				startTimerThread();
				Utils.selectCalendar(parent);
			}
		});
		final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(parent.getStringR(R.string.time));
		builder.setView(ll).setCancelable(false)
		.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() 
		{
		   public void onClick(DialogInterface dialog, int id) 
		   {
			   // `remlongE` comes from `Utils.getLong`, given the chosen end day and the time
			   // field. The end button then shows the formatted string on two lines: its first 10
			   // characters, then characters 10 to 16.
			   remlongE = Utils.getLong(selectedDateE, ed);
			   if(selectedDateE!=null)
			   {
				   selectedDateE.setTime(remlongE);
				   String aeg=Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date(remlongE));
				   endBtn.setText(aeg.substring(0, 10)+"\n  "+aeg.substring(10, 16));
				   ll.removeAllViews();
				   dialog.dismiss();
			   }
			   else
			   {
				   // Without a chosen end day, nothing is stored; a status message is shown and
				   // the end button is shaken for 1000 ms.
				   parent.setStatus(parent.getString(R.string.date)+"!!!");
				   Utils.shake(parent, endBtn, 1000);
				   ll.removeAllViews();
			   }
		   }
		   
		}
		)
		.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    	// Cancelling restores the button label but keeps any `selectedDateE` chosen
		    	// earlier.
		    	endBtn.setText(R.string.end);
		    	ll.removeAllViews();
		        dialog.dismiss();
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show();
		parent.alertButtonsToShape(alert,22,0);
	} 
	catch (Exception e) 
	{
		e.printStackTrace();
	}
	}
	/**
	 * Mirrors `initiatePopupWindowEnd` for the start date: it writes `remlong`, `selectedDate` and
	 * `startBtn`, and it does not shake the button when no day was chosen.
	 */
	private void initiatePopupWindowStart(View layout) {
	
	try { 
		LinearLayout ll=new LinearLayout(parent);
		ll.setBackgroundColor(Color.LTGRAY);
		ll.setOrientation(LinearLayout.VERTICAL);
		dismBtn2=new Button(parent);
		dismBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		dismBtn2.setText(R.string.ok);
		dismBtn2.setOnClickListener(this);
		ll.addView(layout);
		final EditText ed=new EditText(parent);
		InputFilter[] timeFilter = new InputFilter[1];
		timeFilter[0] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
			{
				CharSequence newVal = null;
				if(source.length()==0)
				{
					newVal = null;
				}
				else
				{
					String result = "";
				 
					result += dest.toString().substring(0, dstart);
					result += source.toString().substring(start, end);
					result += dest.toString().substring(dend, dest.length());
					if(result.length()>5)
					{
						return "";
					}
					boolean allowEdit = true;
					if(result.length()>0)
					{
						char c = result.charAt(0);
						allowEdit &= c>='0' && c<='2'&&!Character.isLetter(c);
					}
					if(result.length()>1)
					{
						char c2 = result.charAt(1);
						allowEdit &= c2>='0' && c2<='9'&&!Character.isLetter(c2);
					}
					if(result.length()>2)
					{
						char c3 = result.charAt(2);
						allowEdit &= c3==':'&&!Character.isLetter(c3);
					}
					if(result.length()>3)
					{
						char c4 = result.charAt(3);
						allowEdit &= c4>='0' && c4<='5'&&!Character.isLetter(c4);
					}
					if(result.length()>4)
					{
						char c5 = result.charAt(4);
						allowEdit &= c5>='0' && c5<='9'&&!Character.isLetter(c5);
					}
					newVal = allowEdit ? null : "";
				}
				return newVal;
			}
		};
		ed.setFilters(timeFilter);
		ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		ed.setHint("00:00");
		ed.setTextColor(Color.BLUE);
		ed.setWidth(100);
		ed.setGravity(Gravity.CENTER);
		ll.addView(ed);
		ll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				startTimerThread();
				Utils.selectCalendar(parent);
			}
		});
		final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(parent.getStringR(R.string.time));
		builder.setView(ll).setCancelable(false)
		.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() 
		{
		   public void onClick(DialogInterface dialog, int id) 
		   {
			   // The time is applied only after a day has been chosen; `selectedDate` is changed
			   // in place, so the start calendar's handler and `closeBtn2`'s checks see the final
			   // start instant.
			   remlong = Utils.getLong(selectedDate, ed);
			   if(selectedDate!=null)
			   {
				   selectedDate.setTime(remlong);
				   String aeg=Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date(remlong));
				   startBtn.setText(aeg.substring(0, 10)+"\n  "+aeg.substring(10, 16));
				   ll.removeAllViews();
				   dialog.dismiss();
			   }
			   else
			   {
				   parent.setStatus(parent.getString(R.string.date)+"!!!");
				   ll.removeAllViews();
			   }
		   }
		   
		}
		)
		.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    	startBtn.setText(R.string.start);
		    	ll.removeAllViews();
		        dialog.dismiss();
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show();
		parent.alertButtonsToShape(alert,22,0);
	} 
	catch (Exception e) 
	{
		e.printStackTrace();
	}
	}
	/**
	 * Interrupts any earlier timer thread before starting a new one, so at most one thread from
	 * this method posts at a time. The thread posts `what` 100 every 500 ms until it is
	 * interrupted.
	 */
	private void startTimerThread() {
		Runnable rf=new Runnable(){
			public void run() {
				try{while(true){
				Thread.sleep(500);
				Message m=new Message();
				m.what=100;
				myViewUpdateHandler.sendMessage(m);
				}}
				catch(InterruptedException e)
				{
					return;
				}
		}};
		if(timerThr!=null) timerThr.interrupt();
		timerThr=new Thread(rf);
		timerThr.start();
	}
	/**
	 * Builds the second dialog only on the first call. `pan2` and `closeBtn2` can have only one
	 * parent, so later calls reuse the same dialog, which keeps every value entered there.
	 */
	private void showLisa()
	{
		if(dd==null)
		{
			dd=new Dialog(parent);
			dd.setTitle("Lisainfo sisestamine");
			if(parent.isTablet)
			{
				dd.setTitle(Html.fromHtml("<big><big><big>Lisainfo sisestamine</big></big></big>"));
			}
			else
			{
				dd.setTitle("Lisainfo sisestamine");
			}
			LinearLayout asi=new LinearLayout(parent);
			LinearLayout pp=new LinearLayout(parent);
			asi.setOrientation(LinearLayout.VERTICAL);
			pp.addView(closeBtn2);
			pp.setGravity(Gravity.CENTER_HORIZONTAL);
			asi.addView(pan2);
			asi.addView(pp);
			dd.setContentView(asi);
		}
		dd.show();
	}
	/**
	 * Returns the label of the checked radio button, or an empty string if none is checked. The
	 * radio group lets only one be checked, so the order of the tests does not change the result.
	 */
	private String getSelection()
	{
		String res="";
		if(cb.isChecked())
		{
			res=""+cb.getText();
		}
		if(cb2.isChecked())
		{
			res=""+cb2.getText();
		}
		if(cb3.isChecked())
		{
			res=""+cb3.getText();
		}
		if(cb4.isChecked())
		{
			res=""+cb4.getText();
		}
		return res;
	}
	/**
	 * Builds the human-readable summary shown by the info button, one "label value" line each. The
	 * comment, address and ring lines appear only when they have content, and GPS is added only
	 * when the address lookup returns a location.
	 */
	private String getInfo()
	{
		String res="";
		res+="Üritus : "+ll1.getValue()+"\n";
		res+="kontakt : "+ll2.getValue()+"\n";
		res+="Ladu : "+laduCH.getSelectedItem()+"\n";
		if(cbInventar.isChecked())
		{
			res+="Inv.&Kaup=Koos  JAH "+"\n";
		}
		if(cbTransa.isChecked())
		{
			res+="Tran.Tasu  JAH "+"\n";
		}
		res+="Transport   "+getSelection()+"\n";
		if(ll3.getTf().getText().length()>0)
		{
			res+="Kommentaar   "+ll3.getTf().getText()+"\n";
		}
		if(ll4.getTf().getText().length()>0)
		{
			JSONArray koht=Utils.getLocationInfo(""+ll4.getTf().getText());
			Location aadr=Utils.getLatLong(koht);
			if(aadr!=null)
			{
			    res+="Aadress   "+ll4.getTf().getText()+"\n";
			    res+="GPS   "+Utils.getLatLongS(aadr)+"\n";
			}
			else
			{
				res+="Aadress   "+ll4.getTf().getText()+"\n";
			}
		}
		if(sp3.getSelectedItemPosition()>0)
		{
			// "100" remains as the code only if reading `koodid` at the spinner position throws.
			String kood="100";
			try{kood=(String)koodid.elementAt(sp3.getSelectedItemPosition());
			}catch(Exception e){e.printStackTrace();}
			res+="Veoring   "+kood+" "+sp3.getSelectedItem().toString()+"\n";
		}
		// Any exception in the two date lines is swallowed. If the start line throws, neither line
		// is added; if only the end line throws, the start line stays.
		try
		{
		res+="Algus  "+Utils.getDateDDpMMpYYYYStr(selectedDate,0)+" "+Utils.getTime(selectedDate).substring(0,5)+"\n";
		res+="Lõpp   "+Utils.getDateDDpMMpYYYYStr(selectedDateE,0)+" "+Utils.getTime(selectedDateE)+"\n";
		}
		catch(Exception e){}
		// Products come out in `HashMap` key order, not in the order they were confirmed.
		Iterator itera=tooted.keySet().iterator();
		while(itera.hasNext())
		{
			Toode prod=(Toode)tooted.get(itera.next());
			res+="Toode    "+prod.ID+" "+prod.ni+" ("+prod.ko+" tk.) "+notNull(prod.info)+" "+"\n";
		}
		return res;
	}
	/**
	 * Null becomes a single space; any other value goes through the `String` overload.
	 */
	private String notNull(CharSequence res)
	{
		if(res==null)
		{
			return " ";
		}
		else
		{
			return notNull(res.toString());
		}
	}
	/**
	 * Empty or null values become one space, and line breaks become spaces, so a value never adds
	 * lines to the newline-separated output. "\r\n" is listed first, so a CRLF pair gives one
	 * space rather than two.
	 */
	private String notNull(String res)
	{
		String result=res;
		if(res==null||res.length()==0)
		{
			result=" ";
		}
		result=result.replaceAll("\\r\\n|\\r|\\n"," ");
		return result;
	}

	/**
	 * Calls `getInfo` on a worker thread, because it may do the address lookup, and then shows the
	 * dialog on the main looper. `shutdown` lets the task already queued finish.
	 */
	private void showInfo()
	{
		ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            public void run() 
            {
            	final String infoText = getInfo();
                handler.post(new Runnable() {
                    public void run() 
                    {
                    	InfoDialog infoDialog=new InfoDialog(parent,false ,false,null , false, false,false);
            			if(parent.isTablet)
            			{
            				infoDialog.setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.info)+"</big></big></big>"));
            			}
            			else
            			{
            				infoDialog.setTitle(R.string.info);
            			}
            			infoDialog.ta.setText(infoText);
            			infoDialog.remListBtn();
            			infoDialog.show();
                    }
                });
            }
        });
        executor.shutdown();
	}
	/**
	 * Builds one line per product in `tooted`. Each line holds: timestamp id, agent, agent name,
	 * customer ID and name, description, contact, warehouse, two 1/0 checkbox flags, transport
	 * label, comment, start and end in milliseconds, row number, product ID, name, amount, info
	 * and ring code. The address follows, as its geocoded name plus coordinates, or as raw text
	 * when the lookup finds nothing.
	 */
	private void sendinfo()
	{
		String res="";
		Iterator itera=tooted.keySet().iterator();
		// One timestamp is shared by all rows of a send, while `num` numbers them 0, 1, 2 and so
		// on, so the receiver can group rows by send.
		String id=Calendar.getInstance().getTime().getTime()+"";
		int num=0;
		while(itera.hasNext())
		{
			res+=id+";";
			res+=notNull(parent.getAgent())+";";
			res+=notNull(parent.getAgentname())+";";
			res+=notNull(""+parent.getSelectedCustomer().getID())+";";
			res+=notNull(parent.getSelectedCustomer().getName()+"")+";";
			// A ';' in user text is turned into ':' so that it cannot shift the field positions.
			res+=notNull(ll1.getValue().replaceAll(";",":"))+";";
			res+=notNull(ll2.getValue().replaceAll(";",":"))+";";
			res+=notNull(""+laduCH.getSelectedItem()).replaceAll(";",":")+";";
			if(cbInventar.isChecked())
			{
				res+="1"+";";
			}
			else
			{
				res+="0"+";";
			}
			
			if(cbTransa.isChecked())
			{
				res+="1"+";";
			}
			else
			{
				res+="0"+";";
			}
			res+=getSelection().replaceAll(";",":")+";";
			res+=notNull(""+ll3.getTf().getText()).replaceAll(";",":")+";";
			String endD="";
			if(selectedDateE!=null)
			{
				endD=selectedDateE.getTime()+"";
			}
			res+=(selectedDate!=null?selectedDate.getTime()+"":"")+";";
			res+=endD+";";
			String ring=" ";
			if(sp3.getSelectedItemPosition()>0)
			{
				ring=(String)koodid.elementAt(sp3.getSelectedItemPosition());
			}
			Toode prod=(Toode)tooted.get(itera.next());
			res+=num+";"+prod.ID+";"+prod.ni+";"+prod.ko+";"+notNull(prod.info)+";"+ring+";";
			// Runs on the whole accumulated string on every pass. For example, an empty end date
			// gives "…;;…", which becomes "…; ;…", so that empty field is sent as a space.
			res=res.replaceAll(";;", "; ;");
			JSONArray koht=Utils.getLocationInfo(""+ll4.getTf().getText());
			Location aadr=Utils.getLatLong(koht);
			if(aadr!=null)
			{
			    res+=Utils.getGeoAddressName(koht)+";";
			    res+=Utils.getLatLongS(aadr)+"\n";
			}
			else
			{
				res+=notNull(""+ll4.getTf().getText()).replaceAll(";", ":")+" "+"\n";
			}
			num++;
		}
		// The string is empty only when `tooted` has no entries; the send button is then tinted
		// red and nothing is sent.
		if(res.trim().length()>0)
		{
			res=Utils.enCode(res);
			try
			{
				// With "aws.send" set, the text is saved to "eventinfo.txt" and uploaded on
				// another thread, and `saadetud` gets the upload's result when it ends. Otherwise
				// it is emailed to the "kubjasmail" address and `saadetud` is set to true right
				// after queuing. In both branches the report lines below are written without
				// waiting for the upload.
				if(parent.mjProps.getProperty("aws.send")!=null)
					{
						Utils.saveToFile(parent.dirIn+"eventinfo.txt", res) ;
						ExecutorService executor = Executors.newSingleThreadExecutor();
				        executor.execute(new Runnable() {
				            public void run() {
						try {
						    String path= parent.mjProps.getProperty("aws.send")+"/supervisor/"; 
						    saadetud=Boolean.TRUE.equals(Utils.sendAWS(parent.dirIn+"eventinfo.txt",parent.mjProps, path,String.valueOf(System.currentTimeMillis()),parent));
						    System.out.println("AWS sending completed: " + saadetud);
						} catch (Exception e) {
						    e.printStackTrace();
						} finally {
						    executor.shutdown();
						}
				           		}});
					}
					else
					{
						EmailHandler mail=new EmailHandler(parent);
						mail.setMailBody(res);
						mail.setSubject("EVENTINFO");
						mail.setFilesTo(parent.mjProps.getProperty("kubjasmail"));
						Utils.sendMailHandlerAsync(mail, parent);
						saadetud=true;
			            
					}
					parent.saveEmailReport("EVENT INFO -> "+parent.getSelectedCustomer().getName()+" "+ll1.getValue(),true);
				Utils.writeSentStr("EVENT INFO -> "+parent.getSelectedCustomer().getName()+" "+ll1.getValue(), parent.dirIn);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				parent.setStatus(parent.getStringR(R.string.errorsending)+" "+e.getMessage());
			}
			// Runs after the try block, so it is reached even when sending threw.
			parent.addEmptyOrder("EventInfoCreated",false,false,false,null);
		}
		else
		{
			sendBtn.getBackground().setColorFilter(new LightingColorFilter(Color.RED, 0x000000));
		}
		// Stops the polling thread after any attempt, so the send button's state is no longer
		// refreshed.
		if(thr != null)
		{
			thr.interrupt();
		}
	}
	public ListView getList() {
		return listLV;
	}
	public void setList(ListView list) {
		this.listLV = list;
	}
	public SalesModule getParen() {
		return parent;
	}
	public void setParent(SalesModule parent) {
		this.parent = parent;
	}
	/**
	 * Maps a row of the shown list to its `eventProds` index by counting only ssid "1" items. With
	 * ssids [2,1,2,1], row 0 gives 1 and row 1 gives 3. If no match is found, the row number
	 * itself is returned.
	 */
	private int prodIndex(int row)
	{
		int n=-1;
		for(int i=0;i<parent.eventProds.size();i++)
		{
			Toode tt=(Toode)parent.eventProds.get(i);
			if(tt.ssid!=null&&tt.ssid.equals("1")&&++n==row)
			{
				return i;
			}
		}
		return row;
	}
	/**
	 * arg2 is a row of the shown list and is mapped to its index in eventProds.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		System.out.println(" siin  "+listLV.getSelectedItemPosition()+ " "+arg2);
		final int eventIndex=prodIndex(arg2);
		Toode prod=(Toode)getParen().eventProds.get(eventIndex);
		dia=new ProdEventDialog(getParen(),prod);
		dia.getOkBtn().setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				// mark the clicked row; the list has no selection in touch mode
				prods.addElement(eventIndex+"");
				Toode eventProd=(Toode)getParen().eventProds.get(eventIndex);
				Toode teht=new Toode(eventProd.ID);
				// The amount stored is the position selected in the amount spinner, so position 3
				// is recorded as 3 pieces.
				teht.ko=dia.amountField.getSelectedItemPosition();
				teht.info=dia.getComment();
				teht.ni=eventProd.ni;
				tooted.put(eventProd.ID, teht);
				// The rebuild lists the ssid "1" eventProds items in order, as the constructor does,
				// and marks chosen rows with "** ".
				list.clear();
				for(int i=0;i<getParen().eventProds.size();i++)
				{
					String add="";
					if(prods.contains(i+""))
					{
						add="** ";
					}
					Toode tt=(Toode)getParen().eventProds.get(i);
					if(tt.ssid!=null&&tt.ssid.equals("1"))
					{
						list.add(add+tt.ni);
					}
				}
				dia.cancel();

			}
		});
		dia.show();
	}
	/**
	 * Counts forward from the day after `startDate` and skips Saturdays and Sundays; the time of
	 * day is kept. From a Friday, 4 working days gives the next Thursday. A `workingDays` value of
	 * 0 or less returns the start instant unchanged.
	 */
	public static Date addWorkingDays(Date startDate, int workingDays) {
        // Initialize a Calendar instance with the start date
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        int addedDays = 0;

        // Loop through each day to check if it's a working day
        while (addedDays < workingDays) {
            // Increment the date by one day
            cal.add(Calendar.DATE, 1);

            // Check if the day is a weekday (Monday to Friday)
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
                // If it is a working day, increment the addedDays counter
                addedDays++;
            }
        }

        // Return the final calculated date
        return cal.getTime();
    }
	/**
	 * Tests each source by identity in separate ifs, so the first match does not stop later tests.
	 */
	@Override
	public void onClick(View src) {
		// Stops the polling thread and any timer thread before closing. `thr` is set in the
		// constructor, so it is not null here.
		if(src ==closeBtn) {thr.interrupt();
							if(timerThr!=null) timerThr.interrupt();
							this.cancel();
						}
		// Validates before hiding the second dialog, in this order: both dates must be set, then
		// with "event.fourdaydelay" equal to "true" the start must be at least 4 working days from
		// now, then the start must not be in the past. For example, at Friday 10:00 the earliest
		// start is Thursday 10:00, so Thursday 09:00 is rejected. `hide` keeps the dialog so
		// `showLisa` can show it again.
		if(src ==closeBtn2) 
		{
			Date earliest=new Date();

            if("true".equals(parent.mjProps.getProperty("event.fourdaydelay"))) {
            	earliest=addWorkingDays(earliest, 4);
            }
            if(selectedDate==null||selectedDateE==null)
            {
				parent.setStatus("Täida kuupäevad!");
            }
            else if("true".equals(parent.mjProps.getProperty("event.fourdaydelay"))&&selectedDate.getTime()<earliest.getTime())
            {
				parent.setStatus("Algus peab olema vähemalt 4 tööpäeva pärast!");
            }
            else if(selectedDate.getTime()<new Date().getTime())
            {
				parent.setStatus("Algus peab olema tulevikus!");
            }
            else
            {
            	dd.hide();	
            }
		}
		if(src ==infoBtn) showInfo();
		if(src ==saveBtn) dismiss();
		// Checks the start against now, and against the end once the end popup has been used, then
		// reshows both dialogs and writes the chosen date into the matching button label.
		if(src ==dismBtne) 
		{
			System.out.println("Vajutatti dismBtne");
			if(selectedDate.getTime()<new Date().getTime())
            {
				parent.setStatus("Algus peab olema tulevikus !");

            }
            else if(selectedDateE!=null&&selectedDate.getTime()>selectedDateE.getTime()&&loppvaj)
            {
				parent.setStatus("Algus peab olema ENNE lõppu !");

            }
            else
            {
            	show();
            	dd.show();
            	if(startSelected)
            	{
                	startBtn.setText(parent.getStringR(R.string.start)+" - "+Utils.getYYYYpMMpDDpTimeNiceString(new Date(selectedDate.getTime())).substring(0, 16));
            		pws.dismiss();
            	}
            	else
            	{
                	endBtn.setText(parent.getStringR(R.string.end)+" - "+Utils.getYYYYpMMpDDpTimeNiceString(new Date(selectedDateE.getTime())).substring(0, 16));
            		pwe.dismiss();
            	}
            }            
		}
		if(src ==dismBtns) 
		{
			System.out.println("Vajutatti dismBtnS");
			Date earliest=new Date();
            if("true".equals(parent.mjProps.getProperty("event.fourdaydelay"))) {
            	addWorkingDays(earliest, 4);
            }
            System.out.println("dde"+earliest.toGMTString()+" "+selectedDate.toGMTString());
            if("true".equals(parent.mjProps.getProperty("event.fourdaydelay"))&&selectedDate.getTime()<earliest.getTime())
            {
				parent.setStatus("Algus peab olema vähemalt 5 päeva pärast !");

            }
            else if(selectedDate.getTime()<new Date().getTime())
            {
				parent.setStatus("Algus peab olema tulevikus !");

            }
            else if(selectedDate.getTime()>selectedDateE.getTime()&&loppvaj)
            {
				parent.setStatus("Algus peab olema ENNE lõppu !");

            }
            else
            {
            	show();
            	dd.show();
            	if(startSelected)
            	{
                	startBtn.setText(parent.getStringR(R.string.start)+" - "+Utils.getYYYYpMMpDDpTimeNiceString(new Date(selectedDate.getTime())).substring(0, 16));
            		pws.dismiss();
            	}
            	else
            	{
                	endBtn.setText(parent.getStringR(R.string.end)+" - "+Utils.getYYYYpMMpDDpTimeNiceString(new Date(selectedDateE.getTime())).substring(0, 16));
            		pwe.dismiss();
            	}
            }            
		}
		if(src ==lisaInfo) showLisa();
		// `sendinfo` runs on a single-thread executor. The button is tinted green and relabelled
		// at once, before sending finishes, and it is still clickable until the polling thread
		// disables it.
		if(src ==sendBtn) 
		{
			ExecutorService executor = Executors.newSingleThreadExecutor();
		        executor.execute(new Runnable() {
		            public void run() 
		            {
		            	sendinfo();
		            	}});
		        executor.shutdown();
			sendBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0x000000));
			sendBtn.setText(parent.getStringR(R.string.emailtxt3));
		}
		if(src == startBtn)
		{
			System.out.println("Starti sisse");
			initiatePopupWindowStart(start);
		}
		if(src == endBtn)
		{
			initiatePopupWindowEnd(end);
			// Marks that the end popup was opened, which turns on the "start before end" check.
			loppvaj=true;
		}
	}
	/**
	 * Applies the field states at once instead of waiting for the next poll: `cb2` enables the
	 * text fields and disables the spinner, `cb4` enables both, and `cb` or `cb3` disables both.
	 * The polling thread posts CHOICETRUE for every option other than `cb2`, so for `cb` and `cb3`
	 * the spinner is re-enabled on its next tick.
	 */
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		if(cb2.isChecked())
			{
				Message m=new Message();
				m.what=TEXTTRUE;
				myViewUpdateHandler.sendMessage(m);
				Message d=new Message();
				d.what=CHOICEFALSE;
				myViewUpdateHandler.sendMessage(d);
			}
		else if(cb4.isChecked())
		{
			Message m=new Message();
			m.what=CHOICETRUE;
			myViewUpdateHandler.sendMessage(m);
			Message d=new Message();
			d.what=TEXTTRUE;
			myViewUpdateHandler.sendMessage(d);
		}
		else
			{
				Message m=new Message();
				m.what=CHOICEFALSE;
				myViewUpdateHandler.sendMessage(m);
				Message d=new Message();
				d.what=TEXTFALSE;
				myViewUpdateHandler.sendMessage(d);
			}
	}
}
