/*
 * Lets a supervisor enter, for one product and the selected customer, an amount per choice entry
 * plus an overall total, and shows each entry's percentage share of that total. populateList
 * builds the row models from the product's choice list and prefills amounts from the
 * SupervisorInfo lines or, failing that, from a per-customer memory file. The row adapter,
 * calcTotal and setPerc keep amounts, the summed label and the per-row percentages in step through
 * the shared items list and the manual flag. On OK, saveInfo turns rows into SuperVisorEvalLine
 * records, swaps them for the lines matched during populateList and rewrites the memory file.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Registered as the item-selected listener of both the list and the comments spinner, but
 * onItemSelected reacts only to the spinner.
 */
public  class SVSelShareFormListDialog extends Dialog implements AdapterView.OnItemSelectedListener {

	private static final long serialVersionUID = 1L;

	/**
	 * One model per choice entry, rebuilt by populateList. Adapter positions index it directly,
	 * and setPerc maps visible rows to it via the first visible position.
	 */
	private List<QuestionModel> items = null;
	private QuestionaireFormAdapter questions = null;
	boolean nonshare = false;
    /**
     * Shows the sum of the row amounts; turns green in calcTotal only when it equals the number
     * typed into yldasi.
     */
    TextView yldasiL = null;
	/**
	 * The total entry field. saveInfo parses it for every saved row, and the share percentages
	 * divide by it.
	 */
	EditText yldasi = null;
	/**
	 * Element 0 of the stored memory vector, i.e. the lines written by the last save; null when
	 * the file is absent or unreadable.
	 */
	private Vector custMemory = null;
	/**
	 * True only while yldasi has focus and text. While true, calcTotal leaves yldasi alone and row
	 * edits skip the automatic total refresh.
	 */
	private boolean manual = false;
	private ListView listLV = null;
	private SalesModule parent = null;
	private Product prod = null;
	private String comment = null;
	private String custcomm = null;
	/**
	 * Holds the lines being edited. When null, populateList prefills from memory instead, and
	 * saveInfo creates a fresh one.
	 */
	private SupervisorInfo vi = null;
	private boolean noAnswer = false;
	private Spinner commentsSP = null;
    private ArrayAdapter comments = null;
	/**
	 * Lines of vi matched to choice entries by populateList; saveInfo removes them after adding
	 * the new lines.
	 */
	private Vector toDelLines = new Vector();

	/**
	 * Builds the layout in order: total row, list, button row. It fills the comment choices and
	 * dismisses itself when the product has no rows.
	 */
	public SVSelShareFormListDialog(
			SalesModule parent, Product prod, String custcomm,
			SupervisorInfo vi) {
		super(parent);
		this.parent = parent;
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
        ((TextView)findViewById(android.R.id.title)).setSingleLine(false);
		if(parent.isTablet)
			this.setTitle(Html.fromHtml("<big><big><big>Share-Form "+prod.getName()+"</big></big></big>"));
		else
			this.setTitle("Share-List "+prod.getName());
		// Either source being "true" sets the flag; nothing here clears it.
		if("true".equals(parent.mjProps.getProperty("svatria")) || parent.sharedPrefs.getBoolean("svatria", false))
		 nonshare=true;

		LinearLayout panel = new LinearLayout(parent);
		panel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		panel.setOrientation(LinearLayout.VERTICAL);

		setContentView(panel);
		// Not added to this dialog's panel; it is passed to TextDialog.setTextChoice in both
		// setComm variants as the list of ready-made comments.
		commentsSP = new Spinner(parent,Spinner.MODE_DIALOG);
        // Not attached to commentsSP here. Without choice data the spinner has no adapter, so
        // getCount() is 0 and the comment dialogs skip the choice list.
        comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));

		yldasi = new  EditText(parent);
		yldasiL = new  TextView(parent);
		yldasi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
		yldasi.setGravity(Gravity.LEFT);
	    yldasiL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
		yldasiL.setGravity(Gravity.RIGHT);
		yldasiL.setTextColor(Color.RED);
		yldasi.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		yldasi.setHint("* "+parent.getString(R.string.total));
		yldasi.setHintTextColor(Color.RED);
		// A quarter of the screen width, e.g. 1080 px gives 270.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(parent.getWindowManager().getDefaultDisplay().getWidth()/4, LayoutParams.WRAP_CONTENT);
		yldasi.setLayoutParams(params);
		// Also fires on the setText calls from calcTotal, populateList and setStuff. With focus
		// elsewhere, these leave manual false.
		yldasi.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				if (yldasi.getText().length() > 0 && yldasi.hasFocus()) {
					manual = true;
					setPerc();
				} else {
					manual = false;
				}
			}
			public void  beforeTextChanged (CharSequence s, int start, int count, int after){}
			public void  onTextChanged (CharSequence s, int start, int before, int count) {
			}
			});

		listLV = new ListView(parent);
		// Integer arithmetic: a 1920 px high screen gives 1920/5*4-35 = 1501.
		listLV.setLayoutParams(new ViewGroup.LayoutParams(getConc().getWindowManager().getDefaultDisplay().getWidth() ,(getConc().getWindowManager().getDefaultDisplay().getHeight()/5*4-35)));
		// yldasi and listLV must already exist, because populateList writes the total fields and
		// sets the list adapter.
		populateList();
		// Replaces the adapter populateList just set; both read the same items list.
		questions = this.new QuestionaireFormAdapter();
		listLV.setAdapter(questions);

		ImageButton but = new ImageButton(parent);
		but.setFadingEdgeLength(5);
		but.setBackgroundResource(R.drawable.ic_info_blue);
		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Customer cust = getConc().getSelectedCustomer();
				if(cust.getDataVecInfo("questinfo") != null){
					TextDialog tt = new TextDialog(getConc(),false,false,true,"",0,false,false,false);
					// replace(char,char) turns every '|' in the customer's info text into a line
					// break.
					String ss = (cust.getDataVecInfo("questinfo").getContent().replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n'));
					tt.ta.setHeight(getConc().getWindowManager().getDefaultDisplay().getHeight()/3*2);
					tt.setText(ss);
					tt.showCancelButton(false);
					tt.remInfo();
					tt.setTitle(R.string.info);
					tt.show();
				}else{
					getConc().setStatus(getConc().getString(R.string.info) + " " + getConc().getString(R.string.missing).toLowerCase());
				}
			}
		});
		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// Multiplies the button background by the given colour with nothing added, tinting it.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));

		Button commBtn = new Button(parent);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
        commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
		commBtn.setText(parent.getStringR(R.string.comment));

		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		TableRow buttons = new TableRow(parent);

		btnPanel.addView(buttons);
		btnPanel.setOrientation(TableRow.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);

		buttons.addView(commBtn);
		LinearLayout cell = new  LinearLayout(parent);
		cell.setOrientation(LinearLayout.HORIZONTAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		buttons.addView(okBtn);
		cell.addView(but);
		buttons.addView(cell);

		panel.addView(btnPanel);
		commBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setComm();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			// A missing or non-numeric total keeps the dialog open. Other save errors are only
			// printed, and the dialog is dismissed.
			public void onClick(View v) {
				try{
					saveInfo();
					// Reached only when saveInfo returns normally. Any other exception skips end()
					// but still dismisses.
					getConc().superVisor.end();
				}catch (NumberFormatException e) {
					getConc().setStatus(R.string.mustfill);
					return;
				}catch (Exception e) {
					e.printStackTrace();
				}
				dismiss();
			}
		});
		LinearLayout ll = new LinearLayout(parent);
		ll.addView(yldasi);
		ll.addView(yldasiL);
		yldasiL.setText("  "+0);
		panel.addView(ll);
		panel.addView(listLV);
		// Registers this dialog for list selections too, which onItemSelected ignores.
		listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listLV.setOnItemSelectedListener(this);

		// Looks up choices by product ID and falls back to the "prod" key. populateList uses only
		// the product ID, so a fallback product gets spinner entries but no rows.
		if(parent.custDetailChoises != null){
			ArrayList vv  =  (ArrayList) parent.custDetailChoises.get(prod.getID());
			if(vv==null){
				vv  =  (ArrayList) parent.custDetailChoises.get("prod");
			}
			if(vv!=null){
				Iterator en = vv.iterator();
				comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
				// Position 0 is the prompt entry, which onItemSelected skips.
				comments.add(parent.getStringR(R.string.choose));
				while (en.hasNext()) {
					comments.add((String)en.next());
				}
				commentsSP.setAdapter(comments);
			}
			if(commentsSP.getCount()>0){
				commentsSP.setOnItemSelectedListener(this);
			}
		}
		// No rows means nothing to enter, so the dialog closes before it is shown.
		if(listLV.getCount()<=0){
			dismiss();
		}

	}

	/**
	 * Reuses the dialog for another product. It clears the dialog comment and both total fields
	 * before repopulating, so old values don't leak into the new product.
	 */
	public void setStuff(Product prod, String custcomm,SupervisorInfo vi) {
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		comment = null;
		yldasi.setText("");
	    yldasiL.setText("");
		yldasiL.setTextColor(Color.RED);
		if(parent.isTablet)
			this.setTitle(Html.fromHtml("<big><big><big>Share-Form "+prod.getName()+"</big></big></big>"));
		else
			this.setTitle("Share-List "+prod.getName());
		populateList();
	}

	private void populateList(){
		custMemory = null;
		// per-customer memory of earlier entries, first element holds the latest lines
		try {
			// Any failure here, such as a missing file or a wrong type, leaves custMemory null,
			// and rows then start empty.
			custMemory = (Vector) ((Vector)Utils.readObject(parent.getDirIn()+"temp/listform" + parent.getSelectedCustomer().getID() + ".memvec")).get(0);
		} catch (Exception e) {
		}
		double tot = 0;
		items = new ArrayList<QuestionModel>();
		
		Vector vvc = null;
		// Existing lines for this customer and product take precedence over memory as the prefill
		// source.
		if (vi != null)
			 vvc = vi.getLinesForSelected(parent.getSelectedCustomer(),prod);
	    
	    Vector toDel  =   new Vector();
	    if(parent.custDetailChoises != null){
	    	ArrayList vv  =  (ArrayList) parent.custDetailChoises.get(prod.getID());
            // Remembered entries are moved forward only when there are no existing lines.
            if(vvc == null )	vv = sortVector (vv);
				if(vv!=null){
				    Iterator en = vv.iterator();
				    while (en.hasNext()) {
				            String name = (String)en.next();
				            int valPoints = 0;
				            // Entries look like "code|name#points": "A|Brand#5" gives points 5,
				            // code "A", name "Brand". A non-numeric suffix throws
				            // NumberFormatException out of populateList.
				            if (name.indexOf("#") != -1) {
				            	valPoints = Integer.parseInt(name.substring(name.indexOf("#")+1,name.length()));
				            	name = name.substring(0,name.indexOf("#"));
				            }
				            String kood = "";
				            String nimi = name;
				    		if(name.indexOf("|") != -1){
				    			nimi = name.substring(name.indexOf("|")+1,name.length());
				    			kood = name.substring(0,name.indexOf("|"));
				    		}
				    		// -1 means no value. own is taken only when above 0, total only when
				    		// above -1, and a later matching line overrides an earlier one.
				    		double ownValue   =    -1.0;
				    		double muuValue = -1;
				    		int col     = 0;
				    		if(vvc!=null){
				    			for(int i =   0;   i <   vvc.size(); i++){
									SuperVisorEvalLine line = (SuperVisorEvalLine)vvc.elementAt(i);
									if(line != null && line.getResStr3().equals(nimi)){
										 // Matched lines are removed from vi's lines when saveInfo
										 // completes, via remLines.
										 toDel.add(line);
										if(line.getAction2Eval()>0)   
											ownValue = line.getAction2Eval();
										if(line.getAction1Eval()>-1)
											muuValue = line.getAction1Eval();
									}
								}
				    		}else{
				    			if(custMemory!=null && custMemory.size()>0){
					    			for(int i =   0;   i <   custMemory.size(); i++){
										SuperVisorEvalLine line = (SuperVisorEvalLine)custMemory.elementAt(i);
										// Memory is used only for lines of the same product name,
										// and only when the product reports DISC status.
										if(line != null && line.getResStr3().equals(nimi) && line.getProdName().equals(prod.getName()) && prod.isStatusDISC()){
											if(line.getAction2Eval()>0)   
												ownValue = line.getAction2Eval();
											
											if(line.getAction1Eval()>-1)
												muuValue = line.getAction1Eval();
										}
									}
					    		}
				    		}
				    		// Colour 0 equals Color.TRANSPARENT, so getView keeps the layout's
				    		// text colour for these rows.
				    		QuestionModel qm = new QuestionModel(kood,nimi,false,false,col, valPoints);
				    		qm.muu = muuValue ;
				    		qm.own = ownValue ;
				    		// Prefilled amounts of 30 and 20 put 50.0 into both total fields. With
				    		// a sum of 0, the fields keep whatever they held.
				    		if(ownValue>0)
				    			tot += ownValue;
				    		items.add(qm);
				       }
				}
		    }
		if(tot>0){
			yldasi.setText(String.valueOf(tot));
		    yldasiL.setText(String.valueOf(tot));
		}
		questions = this.new QuestionaireFormAdapter();
		listLV.setAdapter(questions);

		// Assigned after the loop, so repopulating for another product discards the previous
		// pending deletions.
		toDelLines = toDel;
	}

	/**
	 * Does nothing without vi. Each line is removed from vi's lines through Vector.removeElement.
	 */
	private void remLines(Vector lines) {
		if(vi != null){
			Enumeration enumer = lines.elements();
		       		while(enumer.hasMoreElements()){
		       		SuperVisorEvalLine line  =  (SuperVisorEvalLine)enumer.nextElement();
		       		vi.getLines().removeElement(line);
		       	}
		}
	}

	/**
	 * Moves entries that memory marks with resInt1 1 or 2 to the front. The list is returned
	 * unchanged when memory, the marked names or the input is missing. Input [A,B,C] with A and C
	 * marked gives [C,A,B], because each marked entry is inserted at index 0.
	 */
	private ArrayList  sortVector(ArrayList input ){
		ArrayList res = new ArrayList ();
        if(custMemory!=null){
        	ArrayList names = new ArrayList ();
			for(int i =   0;   i <   custMemory.size(); i++){
				SuperVisorEvalLine line = (SuperVisorEvalLine)custMemory.elementAt(i);
				if(line != null && (line.getResInt1()  ==  1 ||line.getResInt1()  ==  2)  ){
		    		names.add(line.getResStr3());
		    	}
			}
			if(names.size()==0 || input == null) return input;
			for(int index = 0; index < input.size(); index++){
				String line = (String)input.get(index);
				if(names.contains(line)){
					res.add(0,line);
				}else{
		    		res.add(line);
		    	}
			}
			input = res;
        }
		return input;
	}

	/**
	 * Sums amounts of 0 and above, skipping the -1 placeholders: 30, 20 and -1 give 50.0. The
	 * green/red check silently keeps the old colour when yldasi does not parse.
	 */
	public void calcTotal(){
		double tot = 0;
		for(int index = 0; index < items.size(); index++){
    		QuestionModel qm = items.get(index);
    		if(qm.own>=0)
    			tot += qm.own ;
		}
		yldasiL.setText("   "+tot);
		if(!manual)
			yldasi.setText(String.valueOf(tot));
		try{
			if(tot == Double.parseDouble(yldasi.getText().toString()))
				yldasiL.setTextColor(Color.GREEN);
			 else
				 yldasiL.setTextColor(Color.RED);
		}catch (Exception e) {}
	}

	/**
	 * Walks only the rows currently on screen; child index plus the first visible position gives
	 * the model index. The share is own/total*100, so 25 of 200 shows 12.5%. It turns yellow when
	 * the truncated value is 100. A total of 0 yields an infinite share rather than an exception.
	 */
	public void setPerc(){
		System.out.println("count " + listLV.getCount() + " " + this.items.size());
		for (int index = 0; index < listLV.getCount(); index++) {
			View v = listLV.getChildAt(index);
			if (v == null)
				continue;
			TextView question = ((TextView)v.findViewById(R.id.question6));
			String sis= yldasi.getText().toString();
			try{
    			QuestionModel item =items.get(listLV.getFirstVisiblePosition() + index); 
        		if(sis.length()>0 && item.own>0){
        				double res = (item.own/ Double.parseDouble(sis))*100;
        				question.setText(item.getQuestion() + " Share " + getConc().getNF().format((res)) + "%");
        				if((int)res == 100)
        					question.setTextColor(Color.YELLOW);
        				else
        					question.setTextColor(Color.RED);
        		}
        		// An empty total resets every visible row to its plain question text in grey.
        		if(sis.length() == 0){
        			question.setText(item.getQuestion());
        			question.setTextColor(Color.LTGRAY);
        		}
    		}catch (Exception e) {}
		}
	}


	private void saveInfo() throws Exception {
		Vector memory = new Vector();
		Vector eelmineEi = new Vector();
		// Carries over memory lines of other products. For this product, it collects names marked
		// with resInt1 2, whose new lines are then kept out of memory.
		if(custMemory != null && custMemory.size()>0){
			for(int i =   0;   i <   custMemory.size(); i++){
				SuperVisorEvalLine line = (SuperVisorEvalLine)custMemory.elementAt(i);
				if(line.getResInt1()  ==  2 && line.getProdID().equals(prod.getID()))
					eelmineEi.add(line.getResStr3());
				if(!line.getProdID().equals(prod.getID()))
					memory.add(line);
			}
		}
		if(vi == null)
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());

		Customer cust = parent.getSelectedCustomer();
		String custagent = null;
		String custagentname = null;
		// Uses the customer's first main agent. Any failure looking up the agent's name falls back
		// to the agent ID.
		if (cust.getMainAgent() != null
				&& cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try{
				custagentname = parent.getAgents().get(custagent).getName();
			}catch (Exception e) {
				custagentname = custagent;
			}
		}

		// When no row qualifies, the total is never parsed. An empty total then saves no lines but
		// still records the fill time and removes the matched lines.
		for(int index = 0; index < items.size(); index++){
    		QuestionModel qm = items.get(index);
    		// own stays -1 only for rows never touched. A row whose amount was cleared has own 0
    		// and is still saved.
    		if(qm.own>=0 ||  qm.perc>0 || qm.isRegistrate()){

		    String photo = "";
		    if(qm.hasPhoto)
		    	photo = " ! PHOTO IN GALLERY !";
		    String qmcomm = "";
		    if(qm.getComment()!=null)
		    	qmcomm =  qm.getComment();
		    double own = qm.own;
		    if(own == -1)
		    	own = 0;
		    // An empty or non-numeric total throws here, before any line is added. The OK handler
		    // catches it, so superVisor.end() is skipped and the dialog stays open.
		    double total = Double.parseDouble(yldasi.getText().toString());
		    // Total and own are passed truncated, as doubles and as tenfold ints: 12.34 and 2.5
		    // give 12, 12.34, 123 and 2, 2.5, 25. The comment text joins the row comment, the
		    // dialog comment and the photo marker.
		    SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(),
				cust.getName(), prod.getID(), prod.getName(),
				-1, -1, 0, 0, 0, 0, (int)total, 0, (int)own, false, false,
				false, true, total, own,0, 1000, custcomm,
				qmcomm + getComment() + photo, custagent,
				custagentname, -1, -1, "SHARE", qm.getId(),qm.getQuestion(),(int)(10*total),(int)(10*own), -1);
		    line.setBestBefore(prod.getGroup());
		    // Carries the points parsed from the "#" suffix of the choice entry.
		    line.setDealNr(qm.valuePoints);
		    vi.addSuperVisorEvalLine(line);
		    if(!eelmineEi.contains(qm.getQuestion()))
		    	memory.add(line);

		    cust.addSVLine(line);
    		}
		}
		// Runs after the new lines are added, so vi ends up with the new lines in place of those
		// matched in populateList.
		if(toDelLines.size()>0)
			remLines(toDelLines);
		getConc().entered = true;

		parent.superVisorFill.put((String) cust.getID(), new Date());
    	parent.getSelectedCustomer().setSuperVisorFill(false);


    	// Keyed by customer ID concatenated with the discount group, valued in epoch milliseconds.
    	if(prod.getDiscgroup()!=null)
    		parent.superVisorFilledByID.put((String) cust.getID() + prod.getDiscgroup(), new Date().getTime());
    	
    	// Written only when there is something to remember. The new file holds this save at index
    	// 0 and the previous latest lines at index 1, so two generations are kept.
    	if(memory.size()>0){
			try {
				Vector custMemoryUus = new Vector();
				custMemoryUus.add(0, memory);
				custMemoryUus.add(1, custMemory);
				Utils.saveObject(custMemoryUus, parent.getDirIn()+"temp/listform" + parent.getSelectedCustomer().getID() + ".memvec");
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}

    }

	/**
	 * Edits the dialog-wide comment appended to every saved line. Cancel drops the text, and OK
	 * stores it via setComment.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(getPar(),false,false,true,"",0,false,false,false);
		Button comOKBtn = tt.getOkBtn();
		if (commentsSP.getCount() > 0)
			tt.setTextChoice(commentsSP);
		Button canCOMBtn = tt.getCanBtn();
		canCOMBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tt.remTextChoice();
				setComment(tt.getText());
				tt.dismiss();
				((InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		tt.remInfo();
		tt.show();
		((InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Edits one row's comment, prefilled with its existing non-blank text. The button turns blue
	 * when OK leaves text; clearing the text doesn't restore the colour.
	 */
	private void setComm(final QuestionModel item,final Button combtn) {
		final TextDialog tt = new TextDialog(getPar(),false,false,true,"",0,false,false,false);
		Button comOKBtn = tt.getOkBtn();
		if (commentsSP.getCount() > 0)
			tt.setTextChoice(commentsSP);
		if(item.getComment()!=null && item.getComment().trim().length()>0)
		tt.setText(item.getComment());
		Button canCOMBtn = tt.getCanBtn();
		canCOMBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tt.remTextChoice();
				item.setComment(tt.getText());
				if (tt.getText().toString().length() > 0)
					combtn.setTextColor(Color.BLUE);
				tt.dismiss();
				((InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		tt.remInfo();
		tt.show();
		((InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public SalesModule getPar() {
		return parent;
	}

	public String getComment() {
		return comment == null ? "" : comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public SalesModule getConc() {
		return parent;
	}

	private TextDialog getTexdia() {

		return parent.getTexdia();
	}

	public boolean isNoAnswer() {
		return noAnswer;
	}
	/**
	 * Appends " | " and the chosen comment to the TextDialog returned by parent.getTexdia(); the
	 * "choose" prompt at position 0 is ignored.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0 == commentsSP) {
			if (commentsSP.getSelectedItemPosition() != 0) {
				getTexdia().setText(getTexdia().getText() + " | "+ commentsSP.getSelectedItem());
			}
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	public void setNoAnswer(boolean noAnswer) {
		this.noAnswer = noAnswer;
	}


	/**
	 * Rows are inflated fresh on every getView, ignoring convertView, so each row gets new
	 * listeners bound to the model at its position.
	 */
	private class QuestionaireFormAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		
		public QuestionaireFormAdapter() {
			inflater = getPar().getLayoutInflater();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup paren) {
			final View view = inflater.inflate(R.layout.listsharefromitem, null);
			final EditText yld = yldasi;
			final QuestionModel item = items.get(position);
			final TextView question = (TextView)view.findViewById(R.id.question6);
			question.setText(item.getQuestion());
			
			final EditText own = (EditText)view.findViewById(R.id.editText12);
			// Only positive amounts are shown, so a row with 0 appears empty.
			if(item.own>0){own.setText(String.valueOf(item.own));}
			own.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			final Button commBtn = (Button)view.findViewById(R.id.commBtn6);
			// Needs a localized comment label of at least three characters, or substring throws.
			commBtn.setText(getConc().getString(R.string.comment).substring(0, 3) + ".");
			commBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setComm(item,commBtn);
				}
			});
			
			ImageButton but = (ImageButton)view.findViewById(R.id.makePhoto6);
			but.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A photo is allowed only after an amount is typed. The caption carries the
					// amount, total and share, and hasPhoto later adds the gallery marker to the
					// saved comment.
					if(own.getText().toString().length()>0){
    					Product pr = new Product(prod.getID());
    					pr.setName(item.getQuestion() + " " + prod.getName());
    					String it ="";
    					if(item.own>0)	it="own:"+getConc().getNF().format(item.own)+" ";
    					
    					if(item.muu>0)	it=it + "total:" + getConc().getNF().format(item.muu) + " ";
    						if(item.perc>0){it =it + " perc: " + getConc().getNF().format(item.perc) + "% ";}
    					getConc().getCam("QUEST :" + pr.getName() + " " + it ,"", false, false, false, null);
    					item.hasPhoto = true;
					}else{
						if(own.getText().length()==0)
							Utils.shake(SVSelShareFormListDialog.this.parent, own, 500L);
						getConc().setStatus(R.string.fillprevious);
					}
				}
			});
			
			if (item.getCol() != Color.TRANSPARENT)
				question.setTextColor(item.getCol());
			
			// Entering 30 with a total of 120 sets perc to 25.0 and shows "Share 25%". If the
			// total does not parse, own is already updated but muu and perc keep their old values.
			own.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if(own.getText().toString().length()>0){
    						try{
    						item.own = Double.valueOf(own.getText().toString());
    						item.muu = Double.valueOf(yld.getText().toString());
    						double res = 0;
    						if(!manual)
    							res = (item.own/item.muu) * 100;
    						else{
    							res = (item.own/item.muu) * 100;
    						}
    						item.perc = res;
    						// Warns only while the total is being typed by hand and is smaller
    						// than the row amount.
    						if(manual && item.muu < item.own)
    							parent.setStatus(R.string.bigger);
    						question.setText(item.getQuestion() + " Share " + getConc().getNF().format((res)) + "%");
    						item.setRegistrate(true);
    						if((int)res == 100)
    							question.setTextColor(Color.YELLOW);
    						else
    							question.setTextColor(Color.RED);
    						
    						}catch (Exception e) {
    						}
					}else if(own.getText().toString().length()==0 && yld.getText().toString().length()>0){
						// Clearing the amount sets own to 0, not -1, and unregisters the row;
						// saveInfo still saves it because own >= 0.
						item.perc = 0;
						item.own = 0;
						item.muu = Double.valueOf(yld.getText().toString());
						question.setText(item.getQuestion());
						question.setTextColor(Color.LTGRAY);
						item.setRegistrate(false);
						calcTotal();
					}
					// Without manual entry, the total follows the sum. Every share is then
					// measured against that sum, and the visible rows are refreshed.
					if(!manual){
							calcTotal();
							setPerc();
					}
					if(yld.getText().toString().length()==0)
						parent.setStatus(R.string.mustfill);
				}
				public void  beforeTextChanged (CharSequence s, int start, int count, int after)
				{}
				
				public void  onTextChanged (CharSequence s, int start, int before, int count)
				{
				}
			});
			return view;
		}
	}
}
