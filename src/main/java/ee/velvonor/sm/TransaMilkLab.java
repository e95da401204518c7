/*
 * Collects milk lab results for each loaded truck and trailer section, stores them per day,
 * document and trip, and sends them as a CSV report. The constructor builds the form, labels the
 * seven section buttons from the driver's stock through setMilkButtonTexts, and refills the form
 * from today's stored record if that record was never sent. Pressing send runs saveState, which
 * writes the form into the TreeMap kept in labtestinfo.obj under a date.agent.document.trip key,
 * then fieldsOK, and only then MyAsyncTask, which calls sendData off the UI thread. sendData
 * uploads the CSV through Utils.sendAWS and, on success, marks the record with its send time under
 * the key saveState last used, and may email an HTML copy. When isSR is set, showSectionInfo also
 * collects a tank, a fill count and two typed values per section, which fieldsOK requires and
 * sendData adds to the rows when the unloading target is SRL.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Of the three listener interfaces only View.OnClickListener does work: onClick handles the send,
 * clear and history buttons registered in the constructor, while the item-click and TextWatcher
 * methods have empty bodies.
 */
public class TransaMilkLab extends Dialog implements AdapterView.OnItemClickListener,
View.OnClickListener,TextWatcher {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance; each constructor call replaces it, and all
	 * instances then use the parent of the dialog built last.
	 */
	private static SalesModule parent = null;
	/**
	 * Unloading target read by fieldsOK, sendData and onClick; only the value "SRL" switches on
	 * the tank checks, the extra email columns and the email itself. fieldsOK and sendData treat
	 * null as no target.
	 */
	public String unLoadingTo = null;
	/**
	 * Time in milliseconds whose date sendData writes into the extra SRL columns.
	 */
	public Long unLoadingTime = null;
	/**
	 * Total weight in kilograms; sendData compares it with the sum of the section amounts, and
	 * onClick overwrites it with the number typed before an SR send to SRL. While it is null the
	 * difference stays 0.
	 */
	public Double totalUnloaded = null;
	
	/**
	 * Recreated on every showSectionInfo call, so they always refer to the widgets of the section
	 * dialog opened last; the values they collect are copied into the per-section fields below.
	 */
	private Spinner chSP = null;
	private Spinner chSP2 = null;
	private EditText ed1 = null;
	private EditText ed2 = null;

	/**
	 * Spinner choices per section N: dataSelN0 is the tank chosen in chSP and dataSelN1 the fill
	 * count chosen in chSP2, for N from 1 to 7 in button order. Null means nothing past the prompt
	 * item was picked yet.
	 */
	private String dataSel10 = null;
	private String dataSel11 = null;
	private String dataSel20 = null;
	private String dataSel21 = null;
	private String dataSel30 = null;
	private String dataSel31 = null;
	private String dataSel40 = null;
	private String dataSel41 = null;
	private String dataSel50 = null;
	private String dataSel51 = null;
	private String dataSel60 = null;
	private String dataSel61 = null;
	private String dataSel70 = null;
	private String dataSel71 = null;
	
	/**
	 * Typed values per section: for section N, et1 followed by N minus 1 holds the ed1 text and
	 * et2 followed by N minus 1 the ed2 text, so section 3 uses et12 and et22. They are stored
	 * even when the field shows an error, and fieldsOK only checks that they are not null.
	 */
	private String et10 = null;
	private String et20 = null;
	private String et11 = null;
	private String et21 = null;
	private String et12 = null;
	private String et22 = null;
	private String et13 = null;
	private String et23 = null;
	private String et14 = null;
	private String et24 = null;
	private String et15 = null;
	private String et25 = null;
	private String et16 = null;
	private String et26 = null;
	/**
	 * Starts false; when true, showSectionInfo shows the tank inputs, sendData fills the tank
	 * columns and for SRL the extra columns, the file name gains an _SR suffix, and sending to SRL
	 * first asks for the actual weight.
	 */
	public boolean isSR = false;
	
	public final static char CR = (char) 0x0D;
	public final static char LF = (char) 0x0A;
	public final static String CRLF = "" + (char) 0x0D + (char) 0x0A;

	/**
	 * Kilograms per section taken from the driver's stock in setMilkButtonTexts: l1 to l3 are the
	 * truck sections and l4 to l7 the trailer sections. A value above 0 is what makes saveState
	 * write a line for that section.
	 */
	private double l1 = 0;
	private double l2 = 0;
	private double l3 = 0;
	private double l4 = 0;
	private double l5 = 0;
	private double l6 = 0;
	private double l7 = 0;
	
	/**
	 * Milk type code written per section into LabResLine.type; it stays "PA" unless
	 * setMilkButtonTexts finds a stock item that sets DZ or A2.
	 */
	private String l1t = "PA";
	private String l2t = "PA";
	private String l3t = "PA";
	private String l4t = "PA";
	private String l5t = "PA";
	private String l6t = "PA";
	private String l7t = "PA";
	
	/**
	 * Public flags set by the lab1Btn click, lab1B to true and lab2B to false, just before the NFC
	 * activity is started.
	 */
	public boolean lab1B = false;
	public boolean lab2B = false;
	public ContactPerson setCP1 = null;
	public ContactPerson setCP2 = null;
	
	private Button sndBtn = null;
	private Button clBtn = null;
	private Button  hisBtn = null;
	
	/**
	 * Buttons for the seven sections in the order carsec1 to carsec3, then trasec1 to trasec4;
	 * each opens showSectionInfo with its number and turns green once that section's tank inputs
	 * are complete.
	 */
	private Button sec1Btn = null;
	private Button sec2Btn = null;
	private Button sec3Btn = null;
	private Button sec4Btn = null;
	private Button sec5Btn = null;
	private Button sec6Btn = null;
	private Button sec7Btn = null;
	
	/**
	 * lab1TW and lab2TW hold the two signature texts that saveState copies into lab1signature and
	 * lab2signature; lab1Btn starts an NFC read and lab2Btn opens a contact picker bound to
	 * lab2TW.
	 */
	private Button lab1Btn = null;
	private Button lab2Btn = null;
	private TextView lab2TW = null;
	private TextView lab1TW = null;
	/**
	 * Number of samples; fieldsOK rejects a send while it is blank, and sendData writes its text
	 * into every row.
	 */
	private EditText sampTot = null;

	/**
	 * Root of the inflated form; all field lookups go through it. Rows of absent sections are
	 * removed from table in setMilkButtonTexts, after which their fields are no longer found.
	 */
	private View milkLabLayout = null;
	private TableLayout table = null;

	/**
	 * The order of steps matters: the section buttons are labelled and absent rows removed before
	 * restoreState fills fields, and the content view is set and the window widened before show.
	 * The dialog shows itself, so a caller only constructs it.
	 */
	public TransaMilkLab(SalesModule parent) {
		super(parent);
		this.parent = parent;

		LayoutInflater inflater = parent.getLayoutInflater();

		// The title is the parent's transaction info text cut just before the first "Reis",
		// followed by " Dok: " and the document number; text without "Reis" is used whole.
		String asi = parent.transaInfoTV.getText().toString();
		if (asi.contains("Reis")){
			asi = asi.substring(0, asi.indexOf("Reis"));
		}
		
		setTitle(asi + " Dok: " + parent.driverdata.get("extDocNum"));

		milkLabLayout = inflater.inflate(R.layout.milktransalab,
				(ViewGroup) findViewById(R.id.milkTransaLab));

		table = (TableLayout) milkLabLayout.findViewById(R.id.tableLayout1);
		sndBtn = (Button) milkLabLayout.findViewById(R.id.button8);
		sndBtn.setOnClickListener(this);
		
		clBtn = (Button) milkLabLayout.findViewById(R.id.button77);
		clBtn.setOnClickListener(this);
		
		hisBtn = (Button) milkLabLayout.findViewById(R.id.button9);
		hisBtn.setOnClickListener(this);
		
		sec1Btn = (Button) milkLabLayout.findViewById(R.id.button1);
		sec2Btn = (Button) milkLabLayout.findViewById(R.id.button2);
		sec3Btn = (Button) milkLabLayout.findViewById(R.id.button3);
		sec4Btn = (Button) milkLabLayout.findViewById(R.id.button4);
		sec5Btn = (Button) milkLabLayout.findViewById(R.id.button5);
		sec6Btn = (Button) milkLabLayout.findViewById(R.id.button6);
		sec7Btn = (Button) milkLabLayout.findViewById(R.id.button7);
		
		// For the driversr agent the section buttons' backgrounds are tinted by a
		// LightingColorFilter, which multiplies each pixel by the given colour and adds nothing.
		if ("driversr".equals(parent.mjProps.getProperty("agent"))){
			sec1Btn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#faa5b3"), 0x00000000));
			sec2Btn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#faa5b3"), 0x00000000));
			sec3Btn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#faa5b3"), 0x00000000));
			sec4Btn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#faa5b3"), 0x00000000));
			sec5Btn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#faa5b3"), 0x00000000));
			sec6Btn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#faa5b3"), 0x00000000));
			sec7Btn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#faa5b3"), 0x00000000));
		}
		
		// Each button passes its fixed position 1 to 7; showSectionInfo uses that number both to
		// pick the fields it stores into and to load the section data.
		sec1Btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSectionInfo(1);
			}
		});
		sec2Btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSectionInfo(2);
			}
		});
		sec3Btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSectionInfo(3);
			}
		});
		sec4Btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSectionInfo(4);
			}
		});
		sec5Btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSectionInfo(5);
			}
		});
		sec6Btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSectionInfo(6);
			}
		});
		sec7Btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSectionInfo(7);
			}
		});
		
		// Always starts empty; restoreState may fill it from a stored record.
		sampTot = (EditText) milkLabLayout.findViewById(R.id.editText99);
		sampTot.setText("");
		
		lab1Btn = (Button) milkLabLayout.findViewById(R.id.button31);
		lab2Btn = (Button) milkLabLayout.findViewById(R.id.button41);
		lab2TW = (TextView) milkLabLayout.findViewById(R.id.textView19);
		lab1TW = (TextView) milkLabLayout.findViewById(R.id.textView18);
		// Returning false leaves the long press unconsumed, so Android still delivers the normal
		// click when the finger is lifted.
		lab1Btn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		lab2Btn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		// The flags are set first, then the NFC activity is started for a result on the parent
		// with SalesModule.NFC_REQUEST.
		lab1Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lab1B = true;
				lab2B = false;
				Intent intent = new Intent(parent,NFCReaderWriter.class);
	            parent.startActivityForResult(intent,SalesModule.NFC_REQUEST);
			}
		});
		lab2Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker is bound to lab2TW, and performClick on its choice spinner opens the
				// list at once so the user picks straight away.
				ContactPersonDialog cpd = new ContactPersonDialog(parent, true, lab2TW, "TVIRTINA", "darbuotoj" + (char)0x105);
				cpd.show();
				cpd.choiceSP.performClick();
			}
		});

		TextView txt = (TextView) milkLabLayout.findViewById(R.id.textView12);

		// Fixed accreditation notice shown with the form; it is not part of the saved or sent
		// data.
		txt.setText("1. Akredituota sritis. Aktyvusis r" + (char) 0x016B + "gštingumas (pH) prie 20°C temperatūros, MI02LA:2015, 7 leidimas.\r\n" +
				"2. Neakredituota veikla\r\n" +
				"(B1) tiriami Beta-laktamų grupės antibiotikai\r\n" +
				"(B2) tiriami Beta-laktamų, tetraciklinų, streptomicino, levomicetino grupių antibiotikai.\r\n" +
				"UAB „NEPRIKLAUSOMA TYRIMŲ LABORATORIJA“ yra akredituota Nacionalinio akreditacijos biuro ILAC MRA signataro, " +
				"bandymų/tyrimų veiklai standarto LST EN ISO/IEC 17025 atitikčiai. Akreditavimo pažymėjimas LA.01.148");
		
		// Must run before restoreState: it fills l1 to l7 and l1t to l7t, which saveState reads,
		// and removes the table rows of sections that do not exist.
		setMilkButtonTexts(parent);
		
		// Only a record that was never sent (senttime 0) is loaded back; a sent record leaves the
		// form empty so a new one can be entered.
		LabResHeader lrs = getTodayLab();
		if (lrs != null && lrs.senttime == 0){
			restoreState(lrs);
		}

		setContentView(milkLabLayout);
		// Setting the layout after setContentView makes the dialog fill the screen width and
		// height.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		show();
	}

	/**
	 * Builds and shows an info dialog for one section: the section HTML from
	 * Utils.getMilkSectionData in a WebView and, when isSR is true, two spinners and two text
	 * fields above it. Each input writes straight into that section's dataSel and et fields as the
	 * user edits, so nothing has to be saved when the dialog closes. The section button turns
	 * green as soon as an edit completes all four values.
	 */
	private void showSectionInfo(final int section) {
		InfoDialog matrixView = new InfoDialog(parent,false,false,null,false,false,false);
		
		// With a zero-capacity first truck section the title number moves down by three, e.g.
		// button 4 shows "Sekcija: 1"; sendData applies the same shift to repSection.
		int label = section;
		if (parent.truckCurrent.sec1.intValue() == 0){
			label = section - 3;
		}
		
		// Tablets get the title enlarged with three nested big tags.
		if (parent.isTablet){
			matrixView.setTitle(Html.fromHtml("<big><big><big>" + "Sekcija: " + label + "</big></big></big>"));
		} else {
			matrixView.setTitle("Sekcija: " + label);
		}
		
		matrixView.remListBtn();
		String html = Utils.getMilkSectionData(parent,section);
		
		LinearLayout l1 = new LinearLayout(parent);
		l1.setOrientation(LinearLayout.VERTICAL);
		
		// Created anew on each call, with listeners bound to the final section argument, so each
		// watcher writes only to the section it was opened for.
		ed1 = new EditText(parent);
		ed1.setHint("Lyginamasis svoris");
		ed1.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s) {
		        String input = s.toString();
		        // An empty field is skipped, so clearing the text keeps the last stored value and
		        // never turns the button back.
		        if (!input.isEmpty()) {
		            try {
		                double value = Double.parseDouble(input);
		                // Accepts digits with an optional point and at most four decimals, in the
		                // range 1 to 3: "1.0315" passes, "1.03151" fails the pattern and "0.98"
		                // fails the range. A failure only shows an error; the text is still stored
		                // below.
		                if (!input.matches("^\\d+(\\.\\d{0,4})?$") || value < 1 || value > 3) {
		                    ed1.setError("Enter a value between 1 and 3 (max 4 decimals)");
		                }
		            } catch (NumberFormatException e) {
		            	ed1.setError("Invalid number");
		            }
		            // The whole field text is stored; the green check also needs both spinner
		            // values and this section's ed2 value.
		            if (section == 1){
		            	et10 = "" + ed1.getText().toString();
		            	if (dataSel11 != null && dataSel10 != null && et20 != null)sec1Btn.setBackgroundResource(R.drawable.button_green);
		            }
		            if (section == 2){
		            	et11 = "" + ed1.getText().toString();
		            	if (dataSel20 != null && dataSel21 != null && et21 != null)sec2Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 3){
		            	et12 = "" + ed1.getText().toString();
			        	if (dataSel30 != null && dataSel31 != null && et22 != null)sec3Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 4){
		            	et13 = "" + ed1.getText().toString();
			        	if (dataSel40 != null && dataSel41 != null && et23 != null)sec4Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 5){
		            	et14 = "" + ed1.getText().toString();
			        	if (dataSel50 != null && dataSel51 != null && et24 != null)sec5Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 6){
		            	et15 = "" + ed1.getText().toString();
			        	if (dataSel60 != null && dataSel61 != null && et25 != null)sec6Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 7){
		            	et16 = "" + ed1.getText().toString();
			        	if (dataSel70 != null && dataSel71 != null && et26 != null)sec7Btn.setBackgroundResource(R.drawable.button_green);
			        }
		        }
		    }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
			
		});
		
		// Same pattern as ed1, but the value must parse as an integer from 300 to 800: "520"
		// passes, while "250" and "520.5" show an error yet are still stored.
		ed2= new EditText(parent);
		ed2.setHint("UT.");
		ed2.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s) {
		        String input = s.toString();
		        if (!input.isEmpty()) {
		            try {
		                int value = Integer.parseInt(input);
		                if (value < 300 || value > 800) {
		                    ed2.setError("Enter a value between 300 and 800");
		                }
		            } catch (NumberFormatException e) {
		            	ed2.setError("Invalid number");
		            }
		            if (section == 1){
		            	et20 = "" + ed2.getText().toString();
		            	if (dataSel10 != null && dataSel11 != null && et10 != null)sec1Btn.setBackgroundResource(R.drawable.button_green);
		            }
		            if (section == 2){
		            	et21 = "" + ed2.getText().toString();
		            	if (dataSel20 != null && dataSel21 != null && et11 != null)sec2Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 3){
		            	et22 = "" + ed2.getText().toString();
			        	if (dataSel30 != null && dataSel31 != null && et12 != null)sec3Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 4){
		            	et23 = "" + ed2.getText().toString();
			        	if (dataSel40 != null && dataSel41 != null && et13 != null)sec4Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 5){
		            	et24 = "" + ed2.getText().toString();
			        	if (dataSel50 != null && dataSel51 != null && et14 != null)sec5Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 6){
		            	et25 = "" + ed2.getText().toString();
			        	if (dataSel60 != null && dataSel61 != null && et15 != null)sec6Btn.setBackgroundResource(R.drawable.button_green);
			        }
		            if (section == 7){
		            	et26 = "" + ed2.getText().toString();
			        	if (dataSel70 != null && dataSel71 != null && et16 != null)sec7Btn.setBackgroundResource(R.drawable.button_green);
			        }
		        }
		    }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
		});
		
		chSP = new Spinner(parent, Spinner.MODE_DIALOG);
	    MyAdapterSpinner ch = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item,parent.btnFS(18));
	    // Position 0 holds this prompt, which the listener ignores, so a section only counts as
	    // chosen after a real item is picked.
	    ch.add("Pasirinkti talpą");
	    
	    // Tank choices come from the parent's loadingid list when present; otherwise four fixed
	    // tank codes are offered.
	    if (parent.custDetailChoises != null && parent.custDetailChoises.get("loadingid") != null){
	    	ArrayList arr = (ArrayList)parent.custDetailChoises.get("loadingid");
	    	for (int i = 0;i<arr.size();i++){
	    		ch.add("" + arr.get(i));
	    	}
	    } else {
		    ch.add("SZP01");
		    ch.add("SZP02");
		    ch.add("SZP03");
		    ch.add("SZP04");
	    }
	    
	    chSP.setAdapter(ch);
	    chSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					String selectedItem = parent.getItemAtPosition(position).toString();
					// Only positions above 0 are stored; picking the prompt again leaves the
					// earlier choice in place.
					if (position > 0){
					
						if (section == 1){
							dataSel10 = selectedItem;
			            	if (dataSel11 != null && et10 != null && et20 != null)sec1Btn.setBackgroundResource(R.drawable.button_green);
			            }
			            if (section == 2){
			            	dataSel20 = selectedItem;
			            	if (dataSel21 != null && et11 != null && et21 != null)sec2Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 3){
			            	dataSel30 = selectedItem;
				        	if (dataSel31 != null && et12 != null && et22 != null)sec3Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 4){
			            	dataSel40 = selectedItem;
				        	if (dataSel41 != null && et13 != null && et23 != null)sec4Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 5){
			            	dataSel50 = selectedItem;
				        	if (dataSel51 != null && et14 != null && et24 != null)sec5Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 6){
			            	dataSel60 = selectedItem;
				        	if (dataSel61 != null && et15 != null && et25 != null)sec6Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 7){
			            	dataSel70 = selectedItem;
				        	if (dataSel71 != null && et16 != null && et26 != null)sec7Btn.setBackgroundResource(R.drawable.button_green);
				        }
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
	    
	    chSP2 = new Spinner(parent, Spinner.MODE_DIALOG);
	    MyAdapterSpinner ch2 = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item,parent.btnFS(18));
	    ch2.add("Kelintas užpildymas");
	    
	    // Fill counts come from the loadingcy list when present, otherwise "1" to "3".
	    if (parent.custDetailChoises != null && parent.custDetailChoises.get("loadingcy") != null){
	    	ArrayList arr = (ArrayList)parent.custDetailChoises.get("loadingcy");
	    	for (int i = 0;i<arr.size();i++){
	    		ch2.add("" + arr.get(i));
	    	}
	    } else {
	    	ch2.add("1");
		    ch2.add("2");
		    ch2.add("3");
	    }
	    chSP2.setAdapter(ch2);
	    chSP2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					String selectedItem = parent.getItemAtPosition(position).toString();
					if (position > 0){
					
						if (section == 1){
							dataSel11 = selectedItem;
			            	if (dataSel10 != null && et10 != null && et20 != null)sec1Btn.setBackgroundResource(R.drawable.button_green);
			            }
			            if (section == 2){
			            	dataSel21 = selectedItem;
			            	if (dataSel20 != null && et11 != null && et21 != null)sec2Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 3){
			            	dataSel31 = selectedItem;
				        	if (dataSel30 != null && et12 != null && et22 != null)sec3Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 4){
			            	dataSel41 = selectedItem;
				        	if (dataSel40 != null && et13 != null && et23 != null)sec4Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 5){
			            	dataSel51 = selectedItem;
				        	if (dataSel50 != null && et14 != null && et24 != null)sec5Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 6){
			            	dataSel61 = selectedItem;
				        	if (dataSel60 != null && et15 != null && et25 != null)sec6Btn.setBackgroundResource(R.drawable.button_green);
				        }
			            if (section == 7){
			            	dataSel71 = selectedItem;
				        	if (dataSel70 != null && et16 != null && et26 != null)sec7Btn.setBackgroundResource(R.drawable.button_green);
				        }
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		 
	    // Order on screen: tank, fill count, then the two typed values.
	    l1.addView(chSP);
	    l1.addView(chSP2);
	    l1.addView(ed1);
	    l1.addView(ed2);
	    
	    // Restores the section's earlier values into the new widgets. The listeners are already
	    // attached, so setText and the selections run them again, store the same values and may
	    // turn the button green.
	    if (section == 1){
	    	if (dataSel10 != null){
	        	// Items are matched by their text; if the stored value is not in the current list,
	        	// the spinner stays on the prompt.
	        	for (int u = 0;u < ch.getCount();u++){
	        		if (dataSel10.equals(ch.getItem(u).toString())){
	        			chSP.setSelection(u);
	        		}
	        	}
	        }
	        if (dataSel11 != null){
	        	for (int u = 0;u < ch2.getCount();u++){
	        		if (dataSel11.equals(ch2.getItem(u).toString())){
	        			chSP2.setSelection(u);
	        		}
	        	}
	        }
	        if (et10 != null) ed1.setText(et10);
	        if (et20 != null) ed2.setText(et20);
        }
        if (section == 2){
	    	if (dataSel20 != null){
	    		for (int u = 0;u < ch.getCount();u++){
	        		if (dataSel20.equals(ch.getItem(u).toString())){
	        			chSP.setSelection(u);
	        		}
	        	}
	        }
	        if (dataSel21 != null){
	        	for (int u = 0;u < ch2.getCount();u++){
	        		if (dataSel21.equals(ch2.getItem(u).toString())){
	        			chSP2.setSelection(u);
	        		}
	        	}
	        }
	        if (et11 != null) ed1.setText(et11);
	        if (et21 != null) ed2.setText(et21);
	    }
        if (section == 3){
        	if (dataSel30 != null){
        		for (int u = 0;u < ch.getCount();u++){
	        		if (dataSel30.equals(ch.getItem(u).toString())){
	        			chSP.setSelection(u);
	        		}
	        	}
	        }
	        if (dataSel31 != null){
	        	for (int u = 0;u < ch2.getCount();u++){
	        		if (dataSel31.equals(ch2.getItem(u).toString())){
	        			chSP2.setSelection(u);
	        		}
	        	}
	        }
	        if (et12 != null) ed1.setText(et12);
	        if (et22 != null) ed2.setText(et22);
	    }
        if (section == 4){
        	if (dataSel40 != null){
        		for (int u = 0;u < ch.getCount();u++){
	        		if (dataSel40.equals(ch.getItem(u).toString())){
	        			chSP.setSelection(u);
	        		}
	        	}
	        }
	        if (dataSel41 != null){
	        	for (int u = 0;u < ch2.getCount();u++){
	        		if (dataSel41.equals(ch2.getItem(u).toString())){
	        			chSP2.setSelection(u);
	        		}
	        	}
	        }
	        if (et13 != null) ed1.setText(et13);
	        if (et23 != null) ed2.setText(et23);
	    }
        if (section == 5){
        	if (dataSel50 != null){    
	        	for (int u = 0;u < ch.getCount();u++){
	        		if (dataSel50.equals(ch.getItem(u).toString())){
	        			chSP.setSelection(u);
	        		}
	        	}
	        }
	        if (dataSel51 != null){
	        	for (int u = 0;u < ch2.getCount();u++){
	        		if (dataSel51.equals(ch2.getItem(u).toString())){
	        			chSP2.setSelection(u);
	        		}
	        	}
	        }
	        if (et14 != null) ed1.setText(et14);
	        if (et24 != null) ed2.setText(et24);
	    }
        if (section == 6){
        	if (dataSel60 != null){    
	        	for (int u = 0;u < ch.getCount();u++){
	        		if (dataSel60.equals(ch.getItem(u).toString())){
	        			chSP.setSelection(u);
	        		}
	        	}
	        }
	        if (dataSel61 != null){
	        	for (int u = 0;u < ch2.getCount();u++){
	        		if (dataSel61.equals(ch2.getItem(u).toString())){
	        			chSP2.setSelection(u);
	        		}
	        	}
	        }
	        if (et15 != null) ed1.setText(et15);
	        if (et25 != null) ed2.setText(et25);
	    }
        if (section == 7){
        	if (dataSel70 != null){    
	        	for (int u = 0;u < ch.getCount();u++){
	        		if (dataSel70.equals(ch.getItem(u).toString())){
	        			chSP.setSelection(u);
	        		}
	        	}
	        }
	        if (dataSel71 != null){
	        	for (int u = 0;u < ch2.getCount();u++){
	        		if (dataSel71.equals(ch2.getItem(u).toString())){
	        			chSP2.setSelection(u);
	        		}
	        	}
	        }
	        if (et16 != null) ed1.setText(et16);
	        if (et26 != null) ed2.setText(et26);
	    }
	       
		// JavaScript is enabled because the text colour is changed through a javascript: URL once
		// the page has loaded; the transparent background lets the dialog's own background show
		// through.
		WebView myWebView = new WebView(parent);

		final String mime = "text/html";
		final String encoding = "utf-8";
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
		myWebView.setBackgroundColor(Color.TRANSPARENT);
		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// make the page text yellow once loaded
				view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"yellow\");");
		    }
		});
		
		// Whatever the centre panel held is cleared before the section views are added.
		matrixView.centerPanel.removeAllViews();
		matrixView.centerPanel.setOrientation(LinearLayout.VERTICAL);
		// The tank inputs only appear when isSR is true; without them the dataSel and et fields
		// stay unchanged.
		if (isSR)matrixView.centerPanel.addView(l1);
		matrixView.centerPanel.addView(myWebView);
		// The raw HTML is also handed to the dialog in temptext.
		matrixView.temptext = html;
		// Exceptions from show are swallowed, so a failure to display leaves no trace.
		try {
			matrixView.show();
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the first record in labtestinfo.obj whose key starts with today's date string, the
	 * agent and the document number, or null if the file cannot be read or no key matches. Keys of
	 * a TreeMap are visited in sorted order, so when trips "1" and "2" are both stored, the key
	 * ending ".1" wins.
	 */
	private LabResHeader getTodayLab() {
		LabResHeader res = null;
		TreeMap labdata = null;
		try {
			// A read failure is printed and treated like an empty file.
			labdata = (TreeMap) Utils.readObject(parent.tempdir + "labtestinfo.obj");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (labdata != null) {
			Iterator itera = labdata.keySet().iterator();

			while (itera.hasNext()) {
				String key = "" + itera.next();
				if (key.startsWith(Utils.getDateAAAADDMMStr(Calendar.getInstance(),0) + "." + parent.agent + "." + parent.driverdata.get("extDocNum"))) {
					res = (LabResHeader) labdata.get(key);
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Fills the form from a stored record. Section names map to fixed view ids: carsec1 uses
	 * editText1 to 3 and radioButton1 to 4, and carsec2 to trasec4 use ids whose tens digit runs
	 * from 2 to 7, such as editText21 to 23. Null measurements leave their fields as they are,
	 * while the four check boxes are always set.
	 */
	private void restoreState(LabResHeader res) {
		
		if (res.lab1signature != null) lab1TW.setText(res.lab1signature);
		if (res.lab1signature != null) lab2TW.setText(res.lab2signature);
		if (res.samples != null) sampTot.setText(res.samples);
		
		EditText ph;
		EditText temp;
		EditText rukst;
		CheckBox rb1;
		CheckBox rb2;
		CheckBox rb3;
		CheckBox rb4;

		for (LabResLine lin : res.lines) {
			if (lin.section.equals("carsec1")) {
				ph = (EditText) milkLabLayout.findViewById(R.id.editText1);
				temp = (EditText) milkLabLayout.findViewById(R.id.editText2);
				rukst = (EditText) milkLabLayout.findViewById(R.id.editText3);
				rb1 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton1);
				rb2 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton2);
				rb3 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton3);
				rb4 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton4);

				// Values are written with string concatenation, so 6.7 appears as "6.7", a form
				// saveState can parse back.
				if (lin.ph != null) ph.setText("" + lin.ph);
				if (lin.temp != null) temp.setText("" + lin.temp);
				if (lin.rukst != null) rukst.setText("" + lin.rukst);
				rb1.setChecked(lin.es);
				rb2.setChecked(lin.ms);
				rb3.setChecked(lin.jusk);
				rb4.setChecked(lin.sva);
			}

			if (lin.section.equals("carsec2")) {
				ph = (EditText) milkLabLayout.findViewById(R.id.editText21);
				temp = (EditText) milkLabLayout.findViewById(R.id.editText22);
				rukst = (EditText) milkLabLayout.findViewById(R.id.editText23);
				rb1 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton21);
				rb2 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton22);
				rb3 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton23);
				rb4 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton24);

				if (lin.ph != null) ph.setText("" + lin.ph);
				if (lin.temp != null) temp.setText("" + lin.temp);
				if (lin.rukst != null) rukst.setText("" + lin.rukst);
				rb1.setChecked(lin.es);
				rb2.setChecked(lin.ms);
				rb3.setChecked(lin.jusk);
				rb4.setChecked(lin.sva);
			}
			
			if (lin.section.equals("carsec3")) {
				ph = (EditText) milkLabLayout.findViewById(R.id.editText31);
				temp = (EditText) milkLabLayout.findViewById(R.id.editText32);
				rukst = (EditText) milkLabLayout.findViewById(R.id.editText33);
				rb1 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton31);
				rb2 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton32);
				rb3 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton33);
				rb4 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton34);

				if (lin.ph != null) ph.setText("" + lin.ph);
				if (lin.temp != null) temp.setText("" + lin.temp);
				if (lin.rukst != null) rukst.setText("" + lin.rukst);
				rb1.setChecked(lin.es);
				rb2.setChecked(lin.ms);
				rb3.setChecked(lin.jusk);
				rb4.setChecked(lin.sva);
			}
			
			if (lin.section.equals("trasec1")) {
				ph = (EditText) milkLabLayout.findViewById(R.id.editText41);
				temp = (EditText) milkLabLayout.findViewById(R.id.editText42);
				rukst = (EditText) milkLabLayout.findViewById(R.id.editText43);
				rb1 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton41);
				rb2 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton42);
				rb3 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton43);
				rb4 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton44);

				if (lin.ph != null) ph.setText("" + lin.ph);
				if (lin.temp != null) temp.setText("" + lin.temp);
				if (lin.rukst != null) rukst.setText("" + lin.rukst);
				rb1.setChecked(lin.es);
				rb2.setChecked(lin.ms);
				rb3.setChecked(lin.jusk);
				rb4.setChecked(lin.sva);
			}
			
			if (lin.section.equals("trasec2")) {
				ph = (EditText) milkLabLayout.findViewById(R.id.editText51);
				temp = (EditText) milkLabLayout.findViewById(R.id.editText52);
				rukst = (EditText) milkLabLayout.findViewById(R.id.editText53);
				rb1 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton51);
				rb2 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton52);
				rb3 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton53);
				rb4 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton54);

				if (lin.ph != null) ph.setText("" + lin.ph);
				if (lin.temp != null) temp.setText("" + lin.temp);
				if (lin.rukst != null) rukst.setText("" + lin.rukst);
				rb1.setChecked(lin.es);
				rb2.setChecked(lin.ms);
				rb3.setChecked(lin.jusk);
				rb4.setChecked(lin.sva);
			}
			
			if (lin.section.equals("trasec3")) {
				ph = (EditText) milkLabLayout.findViewById(R.id.editText61);
				temp = (EditText) milkLabLayout.findViewById(R.id.editText62);
				rukst = (EditText) milkLabLayout.findViewById(R.id.editText63);
				rb1 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton61);
				rb2 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton62);
				rb3 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton63);
				rb4 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton64);

				if (lin.ph != null) ph.setText("" + lin.ph);
				if (lin.temp != null) temp.setText("" + lin.temp);
				if (lin.rukst != null) rukst.setText("" + lin.rukst);
				rb1.setChecked(lin.es);
				rb2.setChecked(lin.ms);
				rb3.setChecked(lin.jusk);
				rb4.setChecked(lin.sva);
			}
			
			if (lin.section.equals("trasec4")) {
				ph = (EditText) milkLabLayout.findViewById(R.id.editText71);
				temp = (EditText) milkLabLayout.findViewById(R.id.editText72);
				rukst = (EditText) milkLabLayout.findViewById(R.id.editText73);
				rb1 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton71);
				rb2 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton72);
				rb3 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton73);
				rb4 = (CheckBox) milkLabLayout.findViewById(R.id.radioButton74);

				if (lin.ph != null) ph.setText("" + lin.ph);
				if (lin.temp != null) temp.setText("" + lin.temp);
				if (lin.rukst != null) rukst.setText("" + lin.rukst);
				rb1.setChecked(lin.es);
				rb2.setChecked(lin.ms);
				rb3.setChecked(lin.jusk);
				rb4.setChecked(lin.sva);
			}

		}
	}
	
	/**
	 * Public setters for the two signature texts; saveState reads whatever they leave in the
	 * views.
	 */
	public void setTextLab1(String text){
		lab1TW.setText(text);
	}
	
	public void setTextLab2(String text){
		lab2TW.setText(text);
	}

	/**
	 * Derives from the driver's stock the kilograms and milk type of each section, then labels the
	 * seven section buttons and hides those the current truck and trailer do not have. Without a
	 * selected customer nothing happens, so l1 to l7 stay 0 and saveState writes no lines.
	 */
	private void setMilkButtonTexts(SalesModule sm) {
		if (sm.getSelectedCustomer() != null) {
			HashMap stock = Utils.getDriverStock(sm);
			String sections = sm.getSelectedCustomer().transaSections;
			
			String color1 = "#000000";
			String color2 = "#000000";
			String color3 = "#000000";
			String color4 = "#000000";
			String color5 = "#000000";
			String color6 = "#000000";
			String color7 = "#000000";
			
			// Only stock keys starting with the last character of agentscanned are read; with
			// agentscanned "12", keys "21" and "25" are read and "11" is not.
			String algus = null;
			if (sm.agentscanned != null){
				algus = sm.agentscanned.substring(sm.agentscanned.length() - 1);
				Iterator itera = stock.keySet().iterator();
				while (itera.hasNext()) {
					String key = "" + itera.next();
					if (key.startsWith(algus)){
					
						// The last character of the key picks the section: 1, 2 and 3 go to the
						// truck (l1 to l3), and 5, 6, 7 and 8 to the trailer (l4 to l7). A key
						// ending in 4 or any other character is not used, and if two keys end the
						// same, the one visited last sets the amount.
						if (key.endsWith("1")) {
							Toode tt = (Toode) stock.get(key);
							l1 = tt.seAm;
							if (tt.partii != null){
								String y1 = "" + tt.partii;
								// The batch code sets colour and type first; then pd forces PA in
								// black and, failing that, cd forces DZ, overriding the batch
								// code. These checks only run when partii is not null.
								if (y1.equals("DZ")){color1 = "#ffff12";l1t = "DZ";}
				            	if (y1.equals("A2")){color1 = "#228B22"; l1t = "A2";}
				            	if (y1.equals("PA")){color1 = "#000000";}
				            	
				            	if (tt.pd){color1 = "#000000";l1t = "PA";}
								else if (tt.cd){color1 = "#ffff12";l1t = "DZ";}
							}
						}
						
						if (key.endsWith("2")) {
							Toode tt = (Toode) stock.get(key);
							l2 = tt.seAm;
							if (tt.partii != null){
								String y2 = "" + tt.partii;
								if (y2.equals("DZ")){color2 = "#ffff12";l2t = "DZ";}
				            	if (y2.equals("A2")){color2 = "#228B22"; l2t = "A2";}
				            	if (y2.equals("PA")){color2 = "#000000";}
				            	
				            	if (tt.pd){color2 = "#000000";l2t = "PA";}
								else if (tt.cd){color2 = "#ffff12";l2t = "DZ";}
							}
						}
					
						if (key.endsWith("3")) {
							Toode tt = (Toode) stock.get(key);
							l3 = tt.seAm;
							if (tt.partii != null){
								String y3 = "" + tt.partii;
								if (y3.equals("DZ")){color3 = "#ffff12";l3t = "DZ";}
				            	if (y3.equals("A2")){color3 = "#228B22"; l3t = "A2";}
				            	if (y3.equals("PA")){color3 = "#000000";}
				            	
				            	if (tt.pd){color3 = "#000000";l3t = "PA";}
								else if (tt.cd){color3 = "#ffff12";l3t = "DZ";}
							}
						}
						
						// A key ending in 5 is the first trailer section, so it fills l4 rather
						// than l5.
						if (key.endsWith("5")) {
							Toode tt = (Toode) stock.get(key);
							l4 = tt.seAm;
							if (tt.partii != null){
								String y4 = "" + tt.partii;
								if (y4.equals("DZ")){color4 = "#ffff12";l4t = "DZ";}
				            	if (y4.equals("A2")){color4 = "#228B22"; l4t = "A2";}
				            	if (y4.equals("PA")){color4 = "#000000";}
				            	
				            	if (tt.pd){color4 = "#000000";l4t = "PA";}
								else if (tt.cd){color4 = "#ffff12";l4t = "DZ";}
							}
						}
						
						if (key.endsWith("6")) {
							Toode tt = (Toode) stock.get(key);
							l5 = tt.seAm;
							if (tt.partii != null){
								String y5 = "" + tt.partii;
								if (y5.equals("DZ")){color5 = "#ffff12";l5t = "DZ";}
				            	if (y5.equals("A2")){color5 = "#228B22"; l5t = "A2";}
				            	if (y5.equals("PA")){color5 = "#000000";}
				            	
				            	if (tt.pd){color5 = "#000000";l5t = "PA";}
								else if (tt.cd){color5 = "#ffff12";l5t = "DZ";}
							}
						}
						
						if (key.endsWith("7")) {
							Toode tt = (Toode) stock.get(key);
							l6 = tt.seAm;
							if (tt.partii != null){
								String y6 = "" + tt.partii;
								if (y6.equals("DZ")){color6 = "#ffff12";l6t = "DZ";}
				            	if (y6.equals("A2")){color6 = "#228B22"; l6t = "A2";}
				            	if (y6.equals("PA")){color6 = "#000000";}
				            	
				            	if (tt.pd){color6 = "#000000";l6t = "PA";}
								else if (tt.cd){color6 = "#ffff12";l6t = "DZ";}
							}
						}
						
						if (key.endsWith("8")) {
							Toode tt = (Toode) stock.get(key);
							l7 = tt.seAm;
							if (tt.partii != null){
								String y7 = "" + tt.partii;
								if (y7.equals("DZ")){color7 = "#ffff12";l7t = "DZ";}
				            	if (y7.equals("A2")){color7 = "#228B22"; l7t = "A2";}
				            	if (y7.equals("PA")){color7 = "#000000";}
				            	
				            	if (tt.pd){color7 = "#000000";l7t = "PA";}
								else if (tt.cd){color7 = "#ffff12";l7t = "DZ";}
							}
						}
					}
				}
			}
			
			// Label text per section: "-" when the vehicle is missing or the section's capacity is
			// 0, "0" when the section exists but holds nothing, otherwise the amount cut to whole
			// kilograms, e.g. 1234.9 becomes "1234".
			String c1 = "-";
			String c2 = "-";
			String c3 = "-";
			String t1 = "-";
			String t2 = "-";
			String t3 = "-";
			String t4 = "-";
			
			if (sm.truckCurrent != null){
				if (sm.truckCurrent.sec1.intValue() > 0){
					if (l1 > 0) c1 = "" + (int) l1;
					else c1 = "0";
				}
				if (sm.truckCurrent.sec2.intValue() > 0){
					if (l2 > 0) c2 = "" + (int) l2;
					else c2 = "0";
				}
				if (sm.truckCurrent.sec3.intValue() > 0){
					if (l3 > 0) c3 = "" + (int) l3;
					else c3 = "0";
				}
			}
			if (sm.trailerCurrent != null){
				if (sm.trailerCurrent.sec1.intValue() > 0){
					if (l4 > 0) t1 = "" + (int) l4;
					else t1 = "0";
				}
				if (sm.trailerCurrent.sec2.intValue() > 0){
					if (l5 > 0) t2 = "" + (int) l5;
					else t2 = "0";
				}
				if (sm.trailerCurrent.sec3.intValue() > 0){
					if (l6 > 0) t3 = "" + (int) l6;
					else t3 = "0";
				}
				if (sm.trailerCurrent.sec4.intValue() > 0){
					if (l7 > 0) t4 = "" + (int) l7;
					else t4 = "0";
				}
			}
			
			// num counts only shown buttons, so labels stay consecutive: if the first truck
			// section is absent, the second button reads "Sec 1".
			int num = 1;
			// Html.fromHtml renders the amount large, bold and in the milk-type colour, with the
			// small black section number on the next line.
			String valetekst = "<big> <font color='"
				+ color1
				+ "'><b>"
				+ c1
				+ " kg" + "</b></font> </big>"
				+ "<br/>"
				+ "<small> <font color='#000000'>"
				+ "Sec "
				+ num
				+ "</font> </small>";
			sec1Btn.setText(Html.fromHtml(valetekst));
			// A section whose digit appears in the customer's transaSections string starts green.
			if (sections != null && sections.contains("1"))sec1Btn.setBackgroundResource(R.drawable.button_green);
			// An absent section's button is disabled and made invisible, and its table row is
			// removed, so the form shows no fields for it.
			if (c1.equals("-")){
				sec1Btn.setEnabled(false);
				sec1Btn.setVisibility(View.INVISIBLE);
				TableRow rr = (TableRow)milkLabLayout.findViewById(R.id.tableRow1);
				table.removeView(rr);
				
			} else {
				sec1Btn.setVisibility(View.VISIBLE);
				num++;
			}
			
			valetekst = "<big> <font color='"
				+ color2
				+ "'><b>"
				+ c2
				+ " kg" + "</b></font> </big>"
				+ "<br/>"
				+ "<small> <font color='#000000'>"
				+ "Sec "
				+ num
				+ "</font> </small>";
			sec2Btn.setText(Html.fromHtml(valetekst));
			if (sections != null && sections.contains("2"))sec2Btn.setBackgroundResource(R.drawable.button_green);
			if (c2.equals("-")){
				sec2Btn.setEnabled(false);
				sec2Btn.setVisibility(View.INVISIBLE);
				TableRow rr = (TableRow)milkLabLayout.findViewById(R.id.tableRow2);
				table.removeView(rr);
				
			} else {
				sec2Btn.setVisibility(View.VISIBLE);
				num++;
			}

			valetekst = "<big> <font color='"
				+ color3
				+ "'><b>"
				+ c3
				+ " kg" + "</b></font> </big>"
				+ "<br/>"
				+ "<small> <font color='#000000'>"
				+ "Sec "
				+ num
				+ "</font> </small>";
			sec3Btn.setText(Html.fromHtml(valetekst));
			if (sections != null && sections.contains("3"))sec3Btn.setBackgroundResource(R.drawable.button_green);
			if (c3.equals("-")){
				sec3Btn.setEnabled(false);
				sec3Btn.setVisibility(View.INVISIBLE);
				TableRow rr = (TableRow)milkLabLayout.findViewById(R.id.tableRow3);
				table.removeView(rr);
				
			} else {
				sec3Btn.setVisibility(View.VISIBLE);
				num++;
			}
			
			valetekst = "<big> <font color='"
				+ color4
				+ "'><b>"
				+ t1
				+ " kg" + "</b></font> </big>"
				+ "<br/>"
				+ "<small> <font color='#000000'>"
				+ "Sec "
				+ num
				+ "</font> </small>";
			sec4Btn.setText(Html.fromHtml(valetekst));
			if (sections != null && sections.contains("4"))sec4Btn.setBackgroundResource(R.drawable.button_green);
			if (t1.equals("-")){
				sec4Btn.setEnabled(false);
				sec4Btn.setVisibility(View.INVISIBLE);
				TableRow rr = (TableRow)milkLabLayout.findViewById(R.id.tableRow4);
				table.removeView(rr);
				
			} else {
				sec4Btn.setVisibility(View.VISIBLE);
				num++;
			}
			
			valetekst = "<big> <font color='"
				+ color5
				+ "'><b>"
				+ t2
				+ " kg" + "</b></font> </big>"
				+ "<br/>"
				+ "<small> <font color='#000000'>"
				+ "Sec "
				+ num
				+ "</font> </small>";
			sec5Btn.setText(Html.fromHtml(valetekst));
			if (sections != null && sections.contains("5"))sec5Btn.setBackgroundResource(R.drawable.button_green);
			if (t2.equals("-")){
				sec5Btn.setEnabled(false);
				sec5Btn.setVisibility(View.INVISIBLE);
				TableRow rr = (TableRow)milkLabLayout.findViewById(R.id.tableRow5);
				table.removeView(rr);
				
			} else {
				sec5Btn.setVisibility(View.VISIBLE);
				num++;
			}
			
			valetekst = "<big> <font color='"
				+ color6
				+ "'><b>"
				+ t3
				+ " kg" + "</b></font> </big>"
				+ "<br/>"
				+ "<small> <font color='#000000'>"
				+ "Sec "
				+ num
				+ "</font> </small>";
			sec6Btn.setText(Html.fromHtml(valetekst));
			if (sections != null && sections.contains("6"))sec6Btn.setBackgroundResource(R.drawable.button_green);
			if (t3.equals("-")){
				sec6Btn.setEnabled(false);
				sec6Btn.setVisibility(View.INVISIBLE);
				TableRow rr = (TableRow)milkLabLayout.findViewById(R.id.tableRow6);
				table.removeView(rr);
				
			} else {
				sec6Btn.setVisibility(View.VISIBLE);
				num++;
			}
			
			valetekst = "<big> <font color='"
				+ color7
				+ "'><b>"
				+ t4
				+ " kg" + "</b></font> </big>"
				+ "<br/>"
				+ "<small> <font color='#000000'>"
				+ "Sec "
				+ num
				+ "</font> </small>";
			sec7Btn.setText(Html.fromHtml(valetekst));
			if (sections != null && sections.contains("7"))sec7Btn.setBackgroundResource(R.drawable.button_green);
			if (t4.equals("-")){
				sec7Btn.setEnabled(false);
				sec7Btn.setVisibility(View.INVISIBLE);
				TableRow rr = (TableRow)milkLabLayout.findViewById(R.id.tableRow7);
				table.removeView(rr);
				
			} else {
				sec7Btn.setVisibility(View.VISIBLE);
				num++;
			}
			
		}

	}
	
	/**
	 * Empties the signatures, the sample count and every section's fields and check boxes. Tank
	 * choices, typed section values and the stored record are left as they are.
	 */
	private void clearForm(){
		lab1TW.setText("");
		lab2TW.setText("");
		sampTot.setText("");
		
		// Each section has its own try because rows removed by setMilkButtonTexts are no longer
		// found, and the resulting NullPointerException then skips only that section.
		try{
		
			((EditText)milkLabLayout.findViewById(R.id.editText1)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText2)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText3)).setText("");
			
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton1)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton2)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton3)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton4)).setChecked(false);
		
		}catch(Exception ex){}
		try{
		
			((EditText)milkLabLayout.findViewById(R.id.editText21)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText22)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText23)).setText("");
			
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton21)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton22)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton23)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton24)).setChecked(false);
		
		}catch(Exception ex){}
		try{
			
			((EditText)milkLabLayout.findViewById(R.id.editText31)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText32)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText33)).setText("");
			
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton31)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton32)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton33)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton34)).setChecked(false);
		
		}catch(Exception ex){}
		try{
			
			((EditText)milkLabLayout.findViewById(R.id.editText41)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText42)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText43)).setText("");
			
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton41)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton42)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton43)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton44)).setChecked(false);
		
		}catch(Exception ex){}
		try{
		
			((EditText)milkLabLayout.findViewById(R.id.editText51)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText52)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText53)).setText("");
			
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton51)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton52)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton53)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton54)).setChecked(false);
		
		}catch(Exception ex){}
		try{
		
			((EditText)milkLabLayout.findViewById(R.id.editText61)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText62)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText63)).setText("");
			
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton61)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton62)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton63)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton64)).setChecked(false);
			
		}catch(Exception ex){}
		try{
		
			((EditText)milkLabLayout.findViewById(R.id.editText71)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText72)).setText("");
			((EditText)milkLabLayout.findViewById(R.id.editText73)).setText("");
			
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton71)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton72)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton73)).setChecked(false);
			((CheckBox) milkLabLayout.findViewById(R.id.radioButton74)).setChecked(false);
		
		}catch(Exception ex){}
	}
	
	/**
	 * Copies the form into a new LabResHeader, one LabResLine per section with a positive amount,
	 * and stores it in labtestinfo.obj under today's key for this agent, document and trip before
	 * returning it. It runs on every send press, before fieldsOK, so even rejected input is stored
	 * and restored the next time the dialog opens.
	 */
	public LabResHeader saveState() {
		LabResHeader res = new LabResHeader();

		if (parent.truckCurrent != null) res.car = "" + parent.truckCurrent.code;
		// Temporary value, overwritten by the storage key near the end of this method.
		res.fcode = "www";
		res.driver = parent.agent;
		res.drivername = parent.getAgentname();
		res.lab1signature = "" + lab1TW.getText();
		res.lab2signature = "" + lab2TW.getText();
		res.samples = "" + sampTot.getText().toString();
		
		// The trip is the text of the checked radio button in the parent's trip group; with none
		// checked, res.trip keeps whatever LabResHeader sets.
		RadioGroup tripGroup = (RadioGroup) parent.milkDriverLayout.findViewById(R.id.radioReis);
    	if (tripGroup.getCheckedRadioButtonId() > -1){
    		res.trip = ((RadioButton)tripGroup.findViewById(tripGroup.getCheckedRadioButtonId())).getText().toString();
    	}
    	
		if (parent.trailerCurrent != null) res.trailer = "" + parent.trailerCurrent.code;

		// Sections with no stock produce no line, so they are neither validated nor sent.
		if (l1 > 0){
			LabResLine res1 = new LabResLine();
			res1.section = "carsec1";
			res1.amount = l1;
			res1.type = l1t;
			res1.capacity = (double) parent.truckCurrent.sec1.intValue();
			// One try covers all three fields, so a pH that does not parse also leaves temp and
			// rukst unset; fieldsOK then reports the missing pH first.
			try {
				res1.ph = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText1)).getText().toString());
				res1.temp = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText2)).getText().toString());
				res1.rukst = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText3)).getText().toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Check boxes are read outside the try; their states become the + or - and 1 or 0
			// columns in sendData.
			res1.es = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton1)).isChecked();
			res1.ms = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton2)).isChecked();
			res1.jusk = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton3)).isChecked();
			res1.sva = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton4)).isChecked();
			res.lines.add(res1);

		}
		
		if (l2 > 0) {
			LabResLine res2 = new LabResLine();
			res2.section = "carsec2";
			res2.amount = l2;
			res2.type = l2t;
			res2.capacity = (double) parent.truckCurrent.sec2.intValue();
			try {
				res2.ph = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText21)).getText().toString());
				res2.temp = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText22)).getText().toString());
				res2.rukst = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText23)).getText().toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			res2.es = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton21)).isChecked();
			res2.ms = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton22)).isChecked();
			res2.jusk = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton23)).isChecked();
			res2.sva = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton24)).isChecked();
			res.lines.add(res2);

		}
		
		if (l3 > 0) {
			LabResLine res3 = new LabResLine();
			res3.section = "carsec3";
			res3.amount = l3;
			res3.type = l3t;
			res3.capacity = (double) parent.truckCurrent.sec3.intValue();
			try {
				res3.ph = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText31)).getText().toString());
				res3.temp = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText32)).getText().toString());
				res3.rukst = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText33)).getText().toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			res3.es = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton31)).isChecked();
			res3.ms = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton32)).isChecked();
			res3.jusk = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton33)).isChecked();
			res3.sva = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton34)).isChecked();
			res.lines.add(res3);

		}

		// Trailer sections take their capacity from trailerCurrent and use the ids 41 to 74; the
		// truck sections above use truckCurrent.
		if (l4 > 0){
			LabResLine res4 = new LabResLine();
			res4.section = "trasec1";
			res4.amount = l4;
			res4.type = l4t;
			res4.capacity = (double) parent.trailerCurrent.sec1.intValue();
			try {
				res4.ph = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText41)).getText().toString());
				res4.temp = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText42)).getText().toString());
				res4.rukst = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText43)).getText().toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			res4.es = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton41)).isChecked();
			res4.ms = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton42)).isChecked();
			res4.jusk = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton43)).isChecked();
			res4.sva = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton44)).isChecked();
			res.lines.add(res4);

		}
		
		if (l5 > 0) {
			LabResLine res5 = new LabResLine();
			res5.section = "trasec2";
			res5.amount = l5;
			res5.type = l5t;
			res5.capacity = (double) parent.trailerCurrent.sec2.intValue();
			try {
				res5.ph = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText51)).getText().toString());
				res5.temp = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText52)).getText().toString());
				res5.rukst = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText53)).getText().toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			res5.es = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton51)).isChecked();
			res5.ms = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton52)).isChecked();
			res5.jusk = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton53)).isChecked();
			res5.sva = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton54)).isChecked();
			res.lines.add(res5);

		}
		
		if (l6 > 0) {
			LabResLine res6 = new LabResLine();
			res6.section = "trasec3";
			res6.amount = l6;
			res6.type = l6t;
			res6.capacity = (double) parent.trailerCurrent.sec3.intValue();
			try {
				res6.ph = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText61)).getText().toString());
				res6.temp = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText62)).getText().toString());
				res6.rukst = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText63)).getText().toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			res6.es = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton61)).isChecked();
			res6.ms = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton62)).isChecked();
			res6.jusk = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton63)).isChecked();
			res6.sva = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton64)).isChecked();
			res.lines.add(res6);

		}
		
		if (l7 > 0) {
			LabResLine res7 = new LabResLine();
			res7.section = "trasec4";
			res7.amount = l7;
			res7.type = l7t;
			res7.capacity = (double) parent.trailerCurrent.sec4.intValue();
			try {
				res7.ph = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText71)).getText().toString());
				res7.temp = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText72)).getText().toString());
				res7.rukst = Double.parseDouble(((EditText) milkLabLayout.findViewById(R.id.editText73)).getText().toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			res7.es = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton71)).isChecked();
			res7.ms = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton72)).isChecked();
			res7.jusk = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton73)).isChecked();
			res7.sva = ((CheckBox) milkLabLayout
					.findViewById(R.id.radioButton74)).isChecked();
			res.lines.add(res7);

		}
		
		// The trip text is read again for the key; with no checked button the key ends with a dot
		// and an empty trip.
		String trip = "";
    	if (tripGroup.getCheckedRadioButtonId() > -1){
    		trip = ((RadioButton)tripGroup.findViewById(tripGroup.getCheckedRadioButtonId())).getText().toString();
    	}

		// Key format: today's date string, agent, document number and trip joined by dots. It is
		// kept in the code field because sendData stores the sent record back under the same key.
		code = Utils.getDateAAAADDMMStr(Calendar.getInstance(),0) + "." + parent.agent + "." + parent.driverdata.get("extDocNum") + "." + trip;
		res.fcode = code;
		
		TreeMap labdata = null;
		try {
			labdata = (TreeMap) Utils.readObject(parent.tempdir + "labtestinfo.obj");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A missing or unreadable file starts a new map.
		if (labdata == null)labdata = new TreeMap();
		// Putting under an existing key replaces that record, so repeated saves for the same day,
		// document and trip keep only the latest form.
		labdata.put(code,res);

		try {
			Utils.saveObject(labdata, parent.tempdir+ "labtestinfo.obj");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	/**
	 * Key of the record last written by saveState; sendData reuses it when storing the send time,
	 * so saveState must run before a non-history send.
	 */
	String code = null;

	/**
	 * Builds two semicolon-separated texts from the record, one row per line: sisu, which is saved
	 * to a file and uploaded, and sisuemail, which starts with the column header and is used only
	 * for the email. If the upload succeeds and history is false, the record gets its send time
	 * and is stored again under code; with history true the stored data is left unchanged. A
	 * failed upload leaves the file in tempdir and only sets the retry status.
	 */
	public void sendData(LabResHeader res,boolean history) {
		
		// Two decimals in the device locale, used for pH; the comma is turned into a point later,
		// so 6.7 becomes "6.70" whether the locale writes "6,70" or "6.70".
		NumberFormat nf = NumberFormat.getInstance();
	    nf.setMinimumFractionDigits(2);
	    nf.setMaximumFractionDigits(2);
		
		// One decimal, English point and no grouping for amounts: 12345.67 becomes "12345.7".
		NumberFormat nf1 = NumberFormat.getInstance(Locale.ENGLISH);
	    nf1.setMinimumFractionDigits(1);
	    nf1.setMaximumFractionDigits(1);
	    nf1.setGroupingUsed(false);
		
		// Trip column value: the scanned agent text when present, else "1".
		String tripDriver = "1";
		if (parent.agentscanned != null) tripDriver = parent.agentscanned;

		String sisu = "";
		String sisuemail = "";
		String sisuemail2 = null;

		// Header for the email table only; each sisuemail row has the same 25 columns up to the
		// file type, and for SRL the add part supplies the last four. The file text sisu gets no
		// header and uses its own column order.
		String header = "Data ;Kelionės lapas ;Važtaraštis ;Prekė ;Pieno rūšis ;Tyrimų atlikimo vieta ;Vairuotojo tabelis ;Vairuotojo Vardas, Pavardė ;Mašinos sekcija ;Reisas ;Sandėlis (8021) ;Talpa, į kurią supiltas ;Užpylimas į talpą ;Kiekis, kg. ;Temperatūra ;PH ;Rūgštumas ;Inh1 ;Inh2 ;Mėginių kiekis ;Jusliniai rodikliai ;Švarumo grupė ;Tyrimą atliko ;Tyrimą patvirtino ;Failo tipas ;Lyginamasis svoris ;Užšalimo taškas ;Data2 ;Faktinis svoris\r\n";
		boolean first = true;
		
		Calendar cc = Calendar.getInstance();
		// The report time starts from the record's creation time; Utils.getMilkDayStart may
		// replace it for each line below.
		cc.setTimeInMillis(res.created);
		String sand = res.driver;
		// The driver number is left-padded with zeros to six characters, e.g. "742" becomes
		// "000742"; longer values are kept as they are.
		while (sand.length() < 6){
			sand = "0" + sand;
		}
		
		// Stays a single space unless driverdata gives a document number; its last value also
		// names the file and selects the customer rows for the second email table.
		String extNum = " ";
		
		if (res.lines.size() > 0){
			// lastSec ends as the highest of 2..6 matched by carsec2..trasec3 among the lines, or
			// 1 if none match. The line whose section equals it absorbs the weight difference
			// below.
			int lastSec = 1;
			// Sum of all line amounts, compared below with the total weight.
			double totVolume = 0;
			for (LabResLine lin : res.lines) {
				totVolume = totVolume + lin.amount;
				if (lin.section.equals("carsec2")){
					if (lastSec < 2)lastSec = 2;
				}
				if (lin.section.equals("carsec3")){
					if (lastSec < 3)lastSec = 3;
				}
				if (lin.section.equals("trasec1")){
					if (lastSec < 4)lastSec = 4;
				}
				if (lin.section.equals("trasec2")){
					if (lastSec < 5)lastSec = 5;
				}
				if (lin.section.equals("trasec3")){
					lastSec = 6;
				}
			}
			
			// diff is the actual total minus the sum of the section amounts; the try keeps it 0
			// when totalUnloaded is null and unboxing fails. Example: lines of 5000 and 4000 kg
			// with 9030 kg typed give diff 30.
			double diff = 0;
			try {
				diff = totalUnloaded-totVolume;
			} catch (Exception ex){}

			// One row of each text is built per line, in the order saveState added the lines.
			for (LabResLine lin : res.lines) {
				// extraW is the whole-kilogram part of diff, added only to the line of section
				// lastSec and only for SR sends to SRL; the cast truncates toward zero, so 30.7
				// gives 30 and -12.8 gives -12.
				int extraW = 0;
				// Section number 1 to 7 in button order; any other section name counts as 1.
				int section = 1;
				if (lin.section.equals("carsec2")) section = 2;
				if (lin.section.equals("carsec3")) section = 3;
				if (lin.section.equals("trasec1")) section = 4;
				if (lin.section.equals("trasec2")) section = 5;
				if (lin.section.equals("trasec3")) section = 6;
				if (lin.section.equals("trasec4"))section = 7;
				
				// When the truck's first section has zero capacity, the reported section number
				// shifts down by three so trailer sections are reported from 1: trasec1 goes from 4
				// to 1 and trasec4 from 7 to 4. showSectionInfo applies the same shift to its
				// title, so both must change together. The tank fields and lastSec keep the
				// unshifted number, as showSectionInfo stores them by button.
				int repSection = section;
				if (parent.truckCurrent != null && parent.truckCurrent.sec1.intValue() == 0){
					repSection = section - 3;
				}
				
				// An unset pH makes format throw, which leaves the column empty.
				String pph = "";
				try {
					pph = nf.format(lin.ph).replace(',', '.');
				}catch(Exception ex){}
				
				
				// Document number fallback: driverdata's extDocNum, then lastExtDoc if that is
				// "noOrder", then the third dot-separated part of the record key, so a key
				// "X.7.ABC55.1" gives "ABC55".
				if (parent.driverdata != null && parent.driverdata.get("extDocNum") != null)extNum = "" + parent.driverdata.get("extDocNum");
				if (extNum.equals("noOrder") && parent.lastExtDoc != null)extNum = parent.lastExtDoc;
				if (extNum.equals("noOrder")){
					String[] parts = res.fcode.split("\\.");
					if (parts.length >= 3)extNum = parts[2];
				}
				
				// When a day start is found for this document it replaces the creation time, and
				// the time column shows its hour and minute.
				Date tt = Utils.getMilkDayStart(parent,extNum);
        		if (tt != null)cc.setTime(tt);
        		
				// Hours and minutes are zero-padded to two digits, giving for example "07:05".
				String hour = "" + cc.get(Calendar.HOUR_OF_DAY);
				if (hour.length() == 1)hour = "0" + hour;
				
				String minutes = "" + cc.get(Calendar.MINUTE);
				if (minutes.length() == 1)minutes = "0" + minutes;
				
				String time = hour + ":" + minutes;
				
				String unl = "";
				if (unLoadingTo != null)unl = unLoadingTo;

				String lkoht = "";
				String ltsykkel = "";
				String led1 = "";
				String led2 = "";
				String add = "";
				
				// Tank columns and extra columns are only filled for SR sends whose target is SRL;
				// otherwise they stay empty and add is empty.
				if (isSR && unl.equals("SRL")){
					if (section == 1){
						// Only the section equal to lastSec gets the weight difference; with lines
						// carsec1 and trasec1, lastSec is 4, so in the example above trasec1
						// reports 4030.0 and carsec1 5000.0.
						if (section == lastSec){
							extraW = (int) diff;
						}
						// Tank values are copied only when a tank was chosen; the fill count and
						// typed values then come along where set.
						if (dataSel10 != null){
							lkoht = dataSel10;
							if (dataSel11 != null)ltsykkel = dataSel11;
							if (et10 != null) led1 = et10;
				            if (et20 != null) led2 = et20;
						}
		            }
		            if (section == 2){
		            	if (section == lastSec){
			            	extraW = (int) diff;
		            	}
		            	if (dataSel20 != null){
		            		lkoht = dataSel20;
		            		if (dataSel21 != null)ltsykkel = dataSel21;
				            if (et11 != null) led1 = et11;
				            if (et21 != null) led2 = et21;
		            	}
			        }
		            if (section == 3){
		            	if (section == lastSec){
			            	extraW = (int) diff;
			            }
		            	if (dataSel30 != null){
		            		lkoht = dataSel30;
		            		if (dataSel31 != null)ltsykkel = dataSel31;
				            if (et12 != null) led1 = et12;
				            if (et22 != null) led2 = et22;
				        }
			        }
		            if (section == 4){
		            	if (section == lastSec){
			            	extraW = (int) diff;
			            }
		            	if (dataSel40 != null){
		            		lkoht = dataSel40;
		            		if (dataSel41 != null)ltsykkel = dataSel41;
				            if (et13 != null) led1 = et13;
				            if (et23 != null) led2 = et23;
				        }
			        }
		            if (section == 5){
		            	if (section == lastSec){
			            	extraW = (int) diff;
			            }
		            	if (dataSel50 != null){
		            		lkoht = dataSel50;
		            		if (dataSel51 != null)ltsykkel = dataSel51;
				            if (et14 != null) led1 = et14;
				            if (et24 != null) led2 = et24;
				        }
			        }
		            if (section == 6){
		            	if (section == lastSec){
			            	extraW = (int) diff;
			            }
		            	if (dataSel60 != null){
		            		lkoht = dataSel60;
		            		if (dataSel61 != null)ltsykkel = dataSel61;
				            if (et15 != null) led1 = et15;
				            if (et25 != null) led2 = et25;
				        }
			        }
		            // Section 7 copies the tank values but has no lastSec branch, so extraW stays
		            // 0 for it.
		            if (section == 7){
		            	if (dataSel70 != null){
		            		lkoht = dataSel70;
		            		if (dataSel71 != null)ltsykkel = dataSel71;
				            if (et16 != null) led1 = et16;
				            if (et26 != null) led2 = et26;
				        }
			        }
		            // Four extra columns: the two typed values with commas for points, the
		            // unloading date, and the total weight with a comma, e.g. 9030.0 becomes
		            // "9030,0".
		            add = ";" + led1.replace('.', ',') + ";" + led2.replace('.', ',') + ";" + Utils.getYYYYpMMpDDString(new Date(unLoadingTime)).trim() + ";" + ("" + totalUnloaded).replace('.', ',');
				}
				
				// The header goes only in front of the first email row.
				if (first) {
					sisuemail = header;
					first = false;
				}
				
				// Names starting with "Vair." lose their first six characters, the prefix and the
				// character after it.
				String agname = parent.agentname;
				if (agname.startsWith("Vair."))agname = agname.substring(6);
				
				// File row: date, document number, the number without its first three characters,
				// time, fixed codes, milk type, padded driver number, reported section and trip,
				// then tank columns, amount with a point, placeholder text columns, measurements,
				// test results as + or - and 1 or 0, samples, signatures and the SUM file type.
				// Temperature and acidity use the default Double text, so 4.5 stays "4.5" and null
				// becomes "null".
				sisu = sisu +
						Utils.getYYYYpMMpDDString(new Date(res.created)).trim() + ";" +
					extNum +";"+
					extNum.substring(3) +";"+
					time + ";" +
					"P" + ";" +
					lin.type +";"+
					"ZP" + ";" +
					"1" + ";" +
					sand + ";" +
					repSection+";"+
					tripDriver+";"
					+ ";" // Sandėlis 8021
					+ lkoht + ";" // Talpa, į kurią supiltas
					+ ltsykkel + ";" // Užpylimas į talpą
					+ nf1.format(lin.amount+extraW) + ";"
					+ ";"
					+ ";"
					+ "nosignature;"
					+ "nophoto;"
					+ "nocomment;"
					+ lin.temp +";"
					+ pph + ";"
					+ lin.rukst + ";"
					+ getBoolyPluMin(lin.es) + ";"
					+ getBoolyPluMin(lin.ms) + ";"
					+ res.samples + ";"
					+ getBooly01(lin.jusk) + ";"
					+ getBooly01(lin.sva) + ";"
					+ res.lab1signature + ";"
					+ res.lab2signature + ";"
					+ "SUM" // Failo tipas
					+ "\r\n";
				
				// The email copy writes type DZ as PIK; the file row keeps DZ.
				String type = lin.type;
				if (type.equals("DZ"))type = "PIK";
				
				// Email row: like the file row but with the driver name instead of the time and
				// placeholder columns, and with commas as decimal separators in amount,
				// temperature and acidity.
				sisuemail = sisuemail +
						Utils.getYYYYpMMpDDString(new Date(res.created)).trim()+ ";"
						+ extNum + ";" // Kelionės lapas
						+ extNum.substring(3) + ";"
						+ "P" + ";"
						+ type + ";"
						+ "ZP" + ";" // Tyrimų atlikimo vieta
						+ sand + ";" // Vairuotojo tabelis
						+ agname +";" // Vairuotojo Vardas, Pavardė
						+ repSection+";" // Sekcija
						+ tripDriver+";" // Reisas
						+ ";"
						+ lkoht + ";" // Talpa, į kurią supiltas
						+ ltsykkel + ";" // Užpylimas į talpą
						+ nf1.format(lin.amount+extraW).replace('.', ',') + ";" // Kiekis, kg.
						+ ("" + lin.temp).replace('.', ',') + ";" // Temperatūra
						+ pph + ";" // pH
						+ ("" + lin.rukst).replace('.', ',') + ";" // Rūgštumas
						+ getBoolyPluMin(lin.es) + ";" // Inh1
						+ getBoolyPluMin(lin.ms) + ";" // Inh2
						+ res.samples + ";" // Mėginių kiekis
						+ getBooly01(lin.jusk) + ";" // Jusliniai rodikliai
						+ getBooly01(lin.sva) + ";" // Švarumo grupė
						+ res.lab1signature + ";"
						+ res.lab2signature + ";"
						+ "SUM" + add // Failo tipas
						+ "\r\n";
			}
			
			// Second email table listing milk by customer for the last document number; it is only
			// built when there is at least one line and Utils.getMilkByCustomers returns text.
			String header2 = "Data;Kelionės lapas;Surinkimo laikas;Pieno rūšis;Tiekėjo kodas;Tiekėjo Vardas, Pavardė;Sekcija;Kiekis\r\n";
			
			String sisu2 = Utils.getMilkByCustomers(parent, extNum,true);
			if (sisu2 != null)sisuemail2 = header2 + sisu2;
		}
		String sr = "";
		if (isSR){
			sr = "_SR";
		}
		
		// File name: today's date string, document number, padded driver number, trip, _SR when
		// isSR, then _SUM.csv.
		String filename = Utils.getDateAAAADDMMStr(Calendar.getInstance(),0) + "_"+extNum+"_" + sand + "_" + tripDriver + sr + "_" + "SUM.csv";

		Utils.saveToFile(parent.tempdir + filename, sisu);

		// Only a successful upload marks the record as sent; the email is attempted only after
		// that.
		boolean sent = Utils.sendAWS(parent.tempdir + filename,
				parent.mjProps, null, null, parent);
		if (sent) {
			parent.saveEmailReport("LABINFO -> " + res.fcode + " " + filename,true);
			Utils.writeSentStr("LABINFO -> " + res.fcode + " " + filename,parent.dirIn);
			parent.setStatus(R.string.datasent);
			// Storing senttime under code is what stops getTodayLab's record from being loaded
			// into a new form.
			if (!history){
				res.senttime = Calendar.getInstance().getTimeInMillis();
				TreeMap labdata = null;
				try {
					labdata = (TreeMap) Utils.readObject(parent.tempdir + "labtestinfo.obj");
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				if (labdata == null)labdata = new TreeMap();
				labdata.put(code,res);
	
				try {
					Utils.saveObject(labdata, parent.tempdir+ "labtestinfo.obj");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// The uploaded file is removed from tempdir.
			File f = new File(parent.tempdir + filename);
			if (f.exists())f.delete();
			
			String tomail = null;
			
			// The email goes out only when unloading to SRL and the unloading.email property is
			// set; the property may list several addresses separated by commas.
			if (unLoadingTo != null && unLoadingTo.equals("SRL")){
				tomail = parent.mjProps.getProperty("unloading.email");
				if (tomail != null){
					
					String agname = parent.agentname;
					if (agname.startsWith("Vair."))agname = agname.substring(6);
					
					EmailHandler email = new EmailHandler(parent);
					String html = null;
					// The customer table, when present, comes first, then three line breaks, then
					// the lab table.
					if (sisuemail2 != null)html = csvToHtmlTable(sisuemail2) + "<br><br><br>";
					if (html == null)html = csvToHtmlTable(sisuemail);
					else html += csvToHtmlTable(sisuemail);
					email.setMailBody(html);
					email.setSubject("Milk delivery report " + agname + "(" + parent.agent + ")");
					// Each trimmed address is passed to setFilesTo in turn.
					StringTokenizer st = new StringTokenizer(tomail,",");					
					while (st.hasMoreTokens()){
						email.setFilesTo(st.nextToken().trim());
					}
					Utils.sendMailHandlerAsync(email, parent);
				}	
			}

		} else {
			// Without a successful upload nothing is marked as sent, so the stored record is still
			// loaded the next time the dialog opens.
			parent.setStatus(R.string.tryagain);			
		}

	}
	
	/**
	 * Rows are split on "\n" only, so the "\r" of each CRLF row stays at the end of its last cell.
	 * String.split drops trailing empty fields, so "a;b;;" yields two cells. Inner empty cells
	 * become &nbsp; so their borders still draw.
	 */
	private static String csvToHtmlTable(String csvData) {
        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        html.append("<table border='1' cellspacing='0' cellpadding='4'>");

        String[] rows = csvData.split("\n");
        for (String row : rows) {
            html.append("<tr>");
            String[] cols = row.split(";");
            for (String col : cols) {
                html.append("<td>").append(col.isEmpty() ? "&nbsp;" : col).append("</td>");
            }
            html.append("</tr>");
        }

        html.append("</table>");
        html.append("</body></html>");

        return html.toString();
    }

	/**
	 * Writes a test result as "+" when checked and "-" otherwise.
	 */
	private String getBoolyPluMin(boolean b) {
		if (b)
			return "+";
		else
			return "-";
	}

	/**
	 * Writes a check as "1" or "0".
	 */
	private String getBooly01(boolean b) {
		if (b)
			return "1";
		else
			return "0";
	}
	
	/**
	 * Opens the history frame, giving it this dialog.
	 */
	private void showHis(){
		TransaLabHistoryFrame tr = new TransaLabHistoryFrame(parent,this);
		tr.show();
	}
	
	@Override
	public void onClick(View v) {
		if (v == sndBtn){
			LabResHeader res = saveState();
			if (res != null && fieldsOK(res)){
				
				if (isSR && unLoadingTo.equals("SRL")){
					final EditText input = new EditText(parent);
					// The number input type allows digits only, so the weight is entered in whole
					// kilograms; a blank or unparsable entry sets the missing status and sends
					// nothing.
					input.setInputType(InputType.TYPE_CLASS_NUMBER);

					AlertDialog.Builder builder2 = new AlertDialog.Builder(parent);
			        builder2.setTitle("Faktinis svoris?");
			        builder2.setView(input)
			        .setCancelable(false)
			        .setPositiveButton(parent.getStringR(R.string.yes),
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                    	try {
			                    		totalUnloaded = Double.parseDouble(input.getText().toString().trim());
			                    	} catch (NumberFormatException ex) {
			                    		parent.setStatus(parent.getString(R.string.missing));
			                    		return;
			                    	}
			                    	// The send button is disabled after the upload starts and
			                    	// nothing in this class enables it again, so this button
			                    	// starts at most one upload per dialog.
			                    	new MyAsyncTask().execute(res);
			                    	sndBtn.setEnabled(false);
			                    }
			                })
			            .setNegativeButton(parent.getStringR(R.string.no),
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int id) {
			                            // Cancelling leaves totalUnloaded unchanged and sends
			                            // nothing; the form is already stored by saveState.
			                            dialog.cancel();
			                        }
			                    });

			        final AlertDialog alert = builder2.create();
			        try { alert.show(); } catch (Exception ex) {}
			        parent.alertButtonsToShape(alert, 22, 0);
			       
				} else {
					new MyAsyncTask().execute(res);
					sndBtn.setEnabled(false);
				}
			}
		}
		// The file is read only to check that some history exists; the frame is shown when it can
		// be read, otherwise the missing status is set.
		if (v == hisBtn){
			TreeMap labdata = null;
			
			try {
				labdata = (TreeMap) Utils.readObject(parent.tempdir + "labtestinfo.obj");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (labdata != null){
				showHis();
			} else parent.setStatus(R.string.missing);
			
		}
		// Clearing asks for confirmation first; the No button does nothing.
		if (v == clBtn){
			AlertDialog.Builder builder2 = new AlertDialog.Builder(parent);
			builder2.setTitle(parent.getStringR(R.string.question));

			builder2.setView(parent.getAlertView(parent.getStringR(R.string.clear) + " ?",Gravity.NO_GRAVITY))
			.setCancelable(false)
			.setPositiveButton(parent.getStringR(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							clearForm();
						}
					})
					.setNegativeButton(parent.getStringR(R.string.no),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			final AlertDialog alert = builder2.create();
			try {
				alert.show();
			} catch (Exception ex) {
			}
			parent.alertButtonsToShape(alert, 22, 0);

		}

	}
	
	/**
	 * Required by the interface; nothing here registers this dialog as an item click listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
	
	/**
	 * Checks a saved record and reports the first problem on the parent's status line. The sample
	 * count must not be blank; then every line needs pH from 6.61 to 6.8, temperature from 1 to 10
	 * and acidity from 16 to 18, bounds included, so pH 6.60 or temperature 10.5 fails. For SRL
	 * unloading, each line's section must also have all four tank values.
	 */
	private boolean fieldsOK(LabResHeader res){
		
		if (res.samples == null){
			parent.setStatus( parent.getString(R.string.missing) + " " + parent.getString(R.string.sample));
		} else if (res.samples.trim().length() == 0){
			parent.setStatus(parent.getString(R.string.missing) + " " + parent.getString(R.string.sample));
		} else {
			
			String unl = "";
			if (unLoadingTo != null)unl = unLoadingTo;
			
			// A record with no lines passes once the sample count is filled.
			if (res.lines.size() > 0){
				for (LabResLine lin : res.lines) {
					if (lin.ph == null){
						parent.setStatus(parent.getString(R.string.missing) + " pH.");
						return false;
					}
					// Each limit is checked after its null check, since comparing a null Double
					// would throw.
					if (lin.ph > 6.8 || lin.ph < 6.61){
						parent.setStatus("pH. 6.61 <-> 6.8");
						return false;
					}
					if (lin.temp == null){
						parent.setStatus(parent.getString(R.string.missing) + " Temp.");
						return false;
					}
					if (lin.temp > 10 || lin.temp < 1){
						parent.setStatus("Temp. 1 <-> 10 ");
						return false;
					}
					if (lin.rukst == null){
						parent.setStatus(parent.getString(R.string.missing) + " Rūkšt.");
						return false;
					}
					if (lin.rukst > 18 || lin.rukst < 16){
						parent.setStatus("Rūkšt. 16 <-> 18 ");
						return false;
					}
					
					// Section names map to the fields by button order: carsec1 to dataSel10,
					// dataSel11, et10 and et20, up to trasec4 with dataSel70, dataSel71, et16 and
					// et26.
					if (unl.equals("SRL")){
						if (lin.section.equals("carsec1") && (dataSel10 == null || dataSel11 == null || et10 == null || et20 == null)){
							parent.setStatus("Sec1. Nesuvedėte pieno talpos informacijos");
							return false;
						}
						
						if (lin.section.equals("carsec2") && (dataSel20 == null || dataSel21 == null || et11 == null || et21 == null)){
							parent.setStatus("Sec2. Nesuvedėte pieno talpos informacijos");
							return false;
						}
						
						if (lin.section.equals("carsec3") && (dataSel30 == null || dataSel31 == null || et12 == null || et22 == null)){
							parent.setStatus("Sec3. Nesuvedėte pieno talpos informacijos");
							return false;
						}
						
						if (lin.section.equals("trasec1") && (dataSel40 == null || dataSel41 == null || et13 == null || et23 == null)){
							parent.setStatus("Tra1. Nesuvedėte pieno talpos informacijos");
							return false;
						}
						
						if (lin.section.equals("trasec2") && (dataSel50 == null || dataSel51 == null || et14 == null || et24 == null)){
							parent.setStatus("Tra2. Nesuvedėte pieno talpos informacijos");
							return false;
						}
						
						if (lin.section.equals("trasec3") && (dataSel60 == null || dataSel61 == null || et15 == null || et25 == null)){
							parent.setStatus("Tra3. Nesuvedėte pieno talpos informacijos");
							return false;
						}
						
						if (lin.section.equals("trasec4") && (dataSel70 == null || dataSel71 == null || et16 == null || et26 == null)){
							parent.setStatus("Tra4. Nesuvedėte pieno talpos informacijos");
							return false;
						}
					}
					
				}
			}

			return true;
		}
		
		// Reached only when the sample count is null or blank.
		return false;
	}

	/**
	 * Empty TextWatcher methods required by the interface; the section fields use their own
	 * watchers.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
	
	/**
	 * Runs sendData for the first record given, with history false, on a background thread so the
	 * upload does not block the UI.
	 */
	public class MyAsyncTask extends AsyncTask<LabResHeader, Void, Void> {

        @Override
        protected Void doInBackground(LabResHeader... result) {
            sendData(result[0],false);
            return null;
        }

    }

}
