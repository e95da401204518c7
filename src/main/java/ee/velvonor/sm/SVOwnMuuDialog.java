/*
 * A dialog records, for the selected customer and product, an own count and a total count, for the
 * shelf and, unless simple, for a campaign. It turns each pair into a percentage and saves the
 * result as an "OWNMUU" SuperVisorEvalLine. The constructor builds the spinners and labels, fills
 * their lists through initLabelsAndChoices, then calls setStuff. setStuff can be called again to
 * reuse the dialog for another product; it resets every choice and restores counts found in the
 * per-customer map from superVisor.getOwnmuu(). Spinner changes reach onItemSelected, which
 * recomputes the double fields. OK passes those fields to saveInfo, which writes the line to the
 * SupervisorInfo, the customer, the shared map and the parent's fill records.
 */
package ee.velvonor.sm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SVOwnMuuDialog extends Dialog implements AdapterView.OnItemSelectedListener{

	private static final long serialVersionUID = 1L;
	/**
	 * Per-product map of the selected customer; saveInfo takes it from custDataAll, or starts an
	 * empty one, and puts it back under the customer ID.
	 */
	private HashMap custData;
	private TableLayout ssPanel = null;
	private LinearLayout cPanel = null;
	private SalesModule parent = null;
	private Product prod = null;
	private String comment = null;
	private String custcomm = null;
	/**
	 * Values saveInfo stores: shelfres and actionEvalPer are percentages, allres and restres the
	 * own and total shelf counts, and actionEvalOwn and actionEvalAll the campaign counts;
	 * setStuff zeroes all of them except custeval.
	 */
	private double shelfres=0,actionEvalPer=0,actionEvalAll=0,actionEvalOwn=0,coldres=0,restres = 0,allres=0,res=0,custeval = 0;
	private SuperVisorDialog sv = null;
	private Spinner commentsSP = null;
	private ArrayAdapter comments = null;
	private SupervisorInfo vi = null;
	private Spinner shelfOwnSP = null,shelfPerSP = null,shelfAllSP = null,campOwnSP = null,campPerSP = null,campAllSP = null;
	private ArrayAdapter shelfOwn = null,shelfPer = null,shelfAll = null,campOwn = null,campPer = null,campAll = null;
	private TextView campLabel=null,shelfLabel=null,strangerLabel=null;
	/**
	 * initLabelsAndChoices reads from this field only when it is non-null; setStuff works from its
	 * own line parameter instead.
	 */
	private SuperVisorEvalLine line = null;
	/**
	 * Maps customer ID to a map of product ID to SuperVisorEvalLine; setStuff reads it to restore
	 * counts, and saveInfo extends it and hands it back to superVisor.
	 */
	private HashMap custDataAll; 
	
	/**
	 * simple selects the layout: when true, the campaign table is removed and the own-count header
	 * reads "oos". All spinners are built before initLabelsAndChoices, so it can fill their
	 * adapters and register listeners.
	 */
	public SVOwnMuuDialog(SalesModule s,Product prod,String custcomm,SupervisorInfo vi,SuperVisorDialog sv,boolean simple) {
		super(s);
		this.parent = s;
		this.prod = prod;		
		this.custcomm = custcomm;
		this.vi = vi;
		this.sv = sv;
		
		// May be null; setStuff then skips restoring, and saveInfo creates the map.
		custDataAll = s.superVisor.getOwnmuu();
		
		// Set to multiline so a long product name plus its suffix can wrap in the title.
		TextView tv = (TextView) findViewById(android.R.id.title);
		tv.setSingleLine(false);
		
		LinearLayout m = new LinearLayout(s);
		m.setOrientation(LinearLayout.VERTICAL);
		
		this.setContentView(m);
		
		// Starts with an empty adapter, which is replaced below only when a comment list is found.
		commentsSP = new Spinner(s,Spinner.MODE_DIALOG);
		comments = new MyAdapterSpinner(s,android.R.layout.simple_spinner_item,s.btnFS(18));		
		commentsSP.setAdapter(comments);
		
		shelfOwnSP = new Spinner(s,Spinner.MODE_DIALOG);		
		shelfPerSP = new Spinner(s,Spinner.MODE_DIALOG);
		shelfAllSP = new Spinner(s,Spinner.MODE_DIALOG);
		campOwnSP = new Spinner(s,Spinner.MODE_DIALOG);
		campPerSP = new Spinner(s,Spinner.MODE_DIALOG);
		campAllSP = new Spinner(s,Spinner.MODE_DIALOG);
		
		shelfOwn = new MyAdapterSpinner(s,android.R.layout.simple_spinner_item,s.btnFS(18));
		shelfPer = new MyAdapterSpinner(s,android.R.layout.simple_spinner_item,s.btnFS(18));
		shelfAll = new MyAdapterSpinner(s,android.R.layout.simple_spinner_item,s.btnFS(18));
		campOwn = new MyAdapterSpinner(s,android.R.layout.simple_spinner_item,s.btnFS(18));
		campPer = new MyAdapterSpinner(s,android.R.layout.simple_spinner_item,s.btnFS(18));
		campAll = new MyAdapterSpinner(s,android.R.layout.simple_spinner_item,s.btnFS(18));
		
		shelfOwnSP.setAdapter(shelfOwn);		
		shelfPerSP.setAdapter(shelfPer);
		shelfAllSP.setAdapter(shelfAll);
		campOwnSP.setAdapter(campOwn);
		campPerSP.setAdapter(campPer);
		campAllSP.setAdapter(campAll);
		
		campLabel = new TextView(s);
		shelfLabel = new TextView(s);
		strangerLabel = new TextView(s);
				
		if(s.isTablet){
			campLabel.setTextSize(s.btnFS(12));
			shelfLabel.setTextSize(s.btnFS(12));
			strangerLabel.setTextSize(s.btnFS(12));
		}
		
		// Comment choices come from the product's own list or, failing that, from the list under
		// "ownmuu". A "choose" header is placed at position 0 so that onItemSelected can ignore
		// it.
		if(s.custDetailChoises != null){
			ArrayList prodMetas = (ArrayList) s.custDetailChoises.get(prod.getID());
			if(prodMetas == null)prodMetas = (ArrayList) s.custDetailChoises.get("ownmuu");
			if(prodMetas != null){
				Iterator iter = prodMetas.iterator();
				comments = new MyAdapterSpinner(s,android.R.layout.simple_spinner_item,s.btnFS(18));
				comments.add(s.getStringR(R.string.choose));
				while(iter.hasNext()){
					comments.add((String) iter.next());
				}
				commentsSP.setAdapter(comments);
			}
			// With no list found, the empty adapter keeps the count at 0, so no listener is set
			// and setComm attaches no choice spinner.
			if(commentsSP.getCount()>0){
				commentsSP.setOnItemSelectedListener(this);
			}
		}
		
		
		// Must run after the adapters are set, because it fills them and attaches this dialog as
		// listener to the six count and percent spinners.
		initLabelsAndChoices(simple);
		
		Button okBtn = new Button(s);
		okBtn.setText(s.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(
				new LightingColorFilter(0xff61FF6B, 0));
		okBtn.setWidth(s.scale(100));

		Button commBtn = new Button(s);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		
		commBtn.setText(s.getStringR(R.string.comment));

		TableLayout btnPanel = new TableLayout(s);
		btnPanel.setStretchAllColumns(true);
		TableRow tr = new TableRow(s);
		btnPanel.addView(tr);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		tr.addView(commBtn);
		tr.addView(okBtn);
		m.addView(btnPanel);

		commBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				setComm();
			}

		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// both shelf counts must be chosen before saving
				if(shelfOwnSP.getSelectedItemPosition()>0 && shelfAllSP.getSelectedItemPosition()>0){
					// Any exception from saving or from superVisor.end() is printed, and the
					// dialog still closes.
					try{
					saveInfo();
					getConc().superVisor.end();
					}catch(Exception ee){ee.printStackTrace();}
					dismiss();
				}
				else getConc().setStatus(getConc().getString(R.string.choose)+" !");
			}

		});
		
		// cPanel holds the shelf table and, unless simple, the campaign table; ssPanel is kept in
		// a field so setStuff can remove or add it.
		cPanel = new LinearLayout(s);

		cPanel.setOrientation(LinearLayout.VERTICAL);
		
		TableLayout ssPanel2 = new TableLayout(s);
		ssPanel2.setStretchAllColumns(true);
		TableRow tr2 = new TableRow(s);
		ssPanel2.addView(shelfLabel);
		cPanel.addView(ssPanel2);
		tr2.addView(shelfOwnSP);
		tr2.addView(shelfAllSP);
		tr2.addView(shelfPerSP);
		ssPanel2.addView(tr2);
		
		ssPanel = new TableLayout(s);
		ssPanel.setStretchAllColumns(true);
		
		campLabel.setText(s.getStringR(R.string.action));
		ssPanel.addView(campLabel);
		
		TableRow tr3 = new TableRow(s);
		
		tr3.addView(campOwnSP);
		tr3.addView(campAllSP);
		tr3.addView(campPerSP);

		ssPanel.addView(tr3);
		
		// Added here in every case; setStuff removes it again for the simple layout.
		cPanel.addView(ssPanel);
		m.addView(cPanel);
		
		// Uses the same reset and restore path as a reused dialog, passing no line.
		setStuff(prod,custcomm,vi,null,simple);

	}
	
	private TextDialog getTexdia(){
		return parent.getTexdia();
	}
	
	/**
	 * Rebinds the dialog to a product: it sets the title, returns every spinner to its header and
	 * every value to 0, optionally preselects from line, then restores from custDataAll. It
	 * recomputes both labels and finally rebuilds the comment choices for the new product.
	 */
	public void setStuff(Product prod,String custcomm,SupervisorInfo vi,SuperVisorEvalLine line,boolean simple){

		
		try{
			// When ssPanel already has a parent, addView throws the IllegalStateException Android
			// raises for that, and the empty catch absorbs it.
			if(simple)cPanel.removeView(ssPanel);  else cPanel.addView(ssPanel);
		}catch(Exception ee){};
		System.out.println("simple "+simple);
		if(!simple){
			if(parent.isTablet)setTitle(Html.fromHtml("<big><big><big>"+prod.getName()+" "+parent.getStringR(R.string.branddata)+"</big></big></big>"));
			else setTitle(prod.getName()+" "+parent.getStringR(R.string.branddata));
		}else{
			if(parent.isTablet)setTitle(Html.fromHtml("<big><big><big>"+prod.getName()+"</big></big></big>"));
			else setTitle(prod.getName());				
		}
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		this.comment = null;
		shelfAllSP.setSelection(0);
		shelfOwnSP.setSelection(0);				
		shelfPerSP.setSelection(0);
		campAllSP.setSelection(0);
		campOwnSP.setSelection(0);
		campPerSP.setSelection(0);
		// custeval is not reset here and keeps whatever value it had.
		shelfres = 0;coldres = 0;restres = 0; actionEvalAll = 0; actionEvalPer = 0; actionEvalOwn = 0;
		allres = 0;res=0;
		
		// The values are zeroed again after preselecting, so they come only from the calcShelf and
		// calcShelf2 calls below.
		if(line != null){				
				shelfAllSP.setSelection(shelfAll.getPosition(line.getResInt2()));
				shelfOwnSP.setSelection(shelfOwn.getPosition(line.getResInt1()));
				shelfPerSP.setSelection(0);
				campAllSP.setSelection(campAll.getPosition((int) line.getAction1Eval()));
				campOwnSP.setSelection((int)line.getAction2Eval());
				campPerSP.setSelection(0);
				
				shelfres = 0;coldres = 0;restres = 0; actionEvalAll = 0; actionEvalPer = 0; actionEvalOwn = 0;
				allres = 0;res=0;
		} 
						
			// restore the shelf counts saved earlier for this customer and product
			if(custDataAll != null){
				if(custDataAll.get((String)parent.getSelectedCustomer().getID()) != null){
				HashMap custLines = (HashMap) custDataAll.get((String)parent.getSelectedCustomer().getID());
				if(custLines != null){
					SuperVisorEvalLine data = (SuperVisorEvalLine) custLines.get(prod.getID());
					if(data != null){
						// A stored count is divided by 10 with integer division and given the ".0"
						// that the count items carry, for example 125 gives 12, which gives
						// "12.0". A value with no matching item gives position -1.
						shelfAllSP.setSelection(shelfAll.getPosition( (data.getResInt2()/10)+".0" ));
						// With the property sv.noownshare set to "true", the own count is not
						// restored and stays on its header.
						if("true".equals(getConc().getProperties().getProperty("sv.noownshare"))) shelfOwnSP.setSelection(0); 
						else shelfOwnSP.setSelection(shelfOwn.getPosition( (data.getResInt1()/10)+".0"));
						shelfPerSP.setSelection(0);
						
					}
				} 			
				}
			}
		
		// Recomputes both shares from the restored selections, so the labels and fields agree
		// before the user changes anything.
		calcShelf();
		calcShelf2();
		
		
		// Same lookup as in the constructor, repeated so that a reused dialog offers the new
		// product's comment choices.
		if(parent.custDetailChoises != null){
			ArrayList prodMetas = (ArrayList) parent.custDetailChoises.get(prod.getID());
			if(prodMetas == null)prodMetas = (ArrayList) parent.custDetailChoises.get("ownmuu");
			if(prodMetas != null){
				Iterator iter = prodMetas.iterator();
				comments = new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
				comments.add(parent.getStringR(R.string.choose));
				while(iter.hasNext()){
					comments.add((String) iter.next());
				}
				commentsSP.setAdapter(comments);
			}
			if(commentsSP.getCount()>0){
				commentsSP.setOnItemSelectedListener(this);
			}
		}

	}
	
	/**
	 * Returns the index of id in the campaign-total list, or -1 as ArrayAdapter.getPosition gives
	 * when the item is absent.
	 */
	private int getCamp1(String id){
		
		return campAll.getPosition(id);
	}
	
	/**
	 * Every list starts with a header item at position 0, which the calc methods and the OK check
	 * treat as nothing chosen.
	 */
	private void initLabelsAndChoices(boolean simple){
		
		if(line != null){
			shelfres = line.getPercentageFromShelfCategory();
			coldres = line.getPercentageFromColdCategory();
			restres = line.getPercentageFromRestCategory();
			allres = line.getPercentageFromTotalCategory();
			actionEvalAll = line.getAction1Eval();
			actionEvalOwn = line.getAction2Eval();
			actionEvalPer = line.getActionTotalEval();
			custeval = line.getCustEval();

		shelfLabel.setText(" Share "+shelfres+" %");			
		} else shelfLabel.setText(parent.getStringR(R.string.share));
		
		strangerLabel.setText("partner");
		
		shelfAll.add(parent.getStringR(R.string.all));
		if(simple) shelfOwn.add("oos");
		else shelfOwn.add(parent.getStringR(R.string.own));
		shelfPer.add("%");
		
		campAll.add(parent.getStringR(R.string.all));
		campOwn.add(parent.getStringR(R.string.own));
		campPer.add("%");
		
		// The percent lists get 11 items, 0% to 100% in steps of 10, so position p (p ≥ 1) stands
		// for (p-1)*10 %.
		for(int i = 0;i<11;i++){
			shelfPer.add(""+(i*10)+"%");
			campPer.add(""+(i*10)+"%");
		}
		
		// count choices with growing steps for larger values
		for(double i = 0d;i<6;i++){
			// Items are Double strings such as "0.0" or "105.0", which calcShelf parses back and
			// setStuff matches by text.
			shelfAll.add(""+i);
			shelfOwn.add(""+i);
			campAll.add(""+i);
			campOwn.add(""+i);
		}
		// Together with the loop above, this gives every whole number from 0 to 99.
		for(double i = 6d;i<100;i++){
			shelfAll.add(""+i);
			shelfOwn.add(""+i);
			campAll.add(""+i);
			campOwn.add(""+i);
		}
		for(double i = 100d;i<200;i+=5){
			shelfAll.add(""+i);
			shelfOwn.add(""+i);
			campAll.add(""+i);
			campOwn.add(""+i);
		}
		
		for(double i = 200;i<500;i+=10){
			shelfAll.add(""+i);
			shelfOwn.add(""+i);
			campAll.add(""+i);
			campOwn.add(""+i);
		}
		
		// This loop ends with 1000.0 and the next one starts there, so 1000.0 appears twice and
		// getPosition finds the first copy.
		for(double i = 500;i<1001;i+=25){
			shelfAll.add(""+i);
			shelfOwn.add(""+i);
			campAll.add(""+i);
			campOwn.add(""+i);
		}
		for(double i = 1000;i<5001;i+=50){
			shelfAll.add(""+i);
			shelfOwn.add(""+i);
			campAll.add(""+i);
			campOwn.add(""+i);
		}
		
		shelfAllSP.setOnItemSelectedListener(this);
		shelfOwnSP.setOnItemSelectedListener(this);
		shelfPerSP.setOnItemSelectedListener(this);
		campAllSP.setOnItemSelectedListener(this);
		campOwnSP.setOnItemSelectedListener(this);
		campPerSP.setOnItemSelectedListener(this);
		
	}
	
	/**
	 * Opens a TextDialog for free text. The comment spinner is attached as a choice source when it
	 * has items, and detached again on OK before the text becomes the comment that saveInfo
	 * stores. Cancel leaves the comment unchanged.
	 */
	private void setComm() {

		final TextDialog textDialog = new TextDialog(getPar(), false, false,true, "", 0, false,false,false);
		Button comOKBtn = textDialog.getOkBtn();
		Button canCOMBtn = textDialog.getCanBtn();

		canCOMBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				textDialog.dismiss();
				Utils.toggleKeyboard(parent);
			}
			
		});
		
		if(commentsSP.getCount()>0){
			textDialog.setTextChoice(commentsSP);
		}
		
		comOKBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				textDialog.remTextChoice();
				setComment(textDialog.getText());
				textDialog.dismiss();
				((InputMethodManager) parent
						.getSystemService(Activity.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}

		});

		// The keyboard is forced open after show, and each button toggles it again when the text
		// dialog closes.
		textDialog.remInfo();
		textDialog.show();
		
		((InputMethodManager) parent
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public SalesModule getPar() {
		return parent;
	}
	
	/**
	 * Computes the shelf share from the own and total count spinners; for example, own 3.0 of
	 * total 12.0 gives 25%. The counts go to allres (own) and restres (total). With the total on
	 * its header nothing is parsed, the share is 0, and allres and restres keep their previous
	 * values.
	 */
	private void calcShelf() {

		double res = 0;
		
		if(shelfAllSP.getSelectedItemPosition() != 0){
			try {
				// If own is still on its header, the text does not parse, the exception is
				// swallowed and the share stays 0. A total of 0 gives a share of 0.
				if (Double.valueOf(shelfAllSP.getSelectedItem().toString()) != 0)
					res = (Double.valueOf(shelfOwnSP.getSelectedItem().toString()) /Double.valueOf(shelfAllSP.getSelectedItem().toString())) * 100.0;
			} catch (Exception e) {
			}
			try{
			allres = Double.valueOf(shelfOwnSP.getSelectedItem().toString());
			}catch(Exception ee){}
			try{
			restres = Double.valueOf(shelfAllSP.getSelectedItem().toString());
			}catch(Exception ee){}
			
		} 
		shelfres = res;

		// The computed share replaces any percentage picked in shelfPerSP, so whichever spinner
		// changed last decides shelfres.
		shelfLabel.setText(" Share "+getConc().getNF().format(res)+"%");
	}
	
	/**
	 * Computes the campaign share, which needs both counts chosen; for example, own 2.0 of total
	 * 8.0 gives 25%. A header on either side yields 0 and leaves actionEvalOwn and actionEvalAll
	 * as they were.
	 */
	private void calcShelf2() {
		double res = 0;
		
		if(campOwnSP.getSelectedItemPosition() != 0 && campAllSP.getSelectedItemPosition() != 0){
							
			try{if(Double.valueOf(campAllSP.getSelectedItem().toString()) != 0) res = (Double.valueOf(campOwnSP.getSelectedItem().toString()) /Double.valueOf(campAllSP.getSelectedItem().toString())) * 100.0;}catch(Exception e){}			
			try{actionEvalOwn = Double.valueOf(campOwnSP.getSelectedItem().toString());}catch(Exception ee){}
			try{actionEvalAll = Double.valueOf(campAllSP.getSelectedItem().toString());}catch(Exception ee){}
			
		}
		
		actionEvalPer = res;	
		campLabel.setText(parent.getStringR(R.string.action)+" "+getConc().getNF().format(res)+"%");
	}
	
	
	/**
	 * Builds one "OWNMUU" line from the current field values and records it in the SupervisorInfo,
	 * the customer's list, custDataAll and the parent's fill maps, then refreshes the supervisor
	 * list. Requires a selected customer.
	 */
	private void saveInfo(){

		// Created with the parent's agent when no SupervisorInfo was passed in.
		if(vi == null){
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}
		Customer cust = parent.getSelectedCustomer();		
		double grtot = 0;		
		String custagent = null;
		String custagentname = null;
		// The customer's first main agent is recorded; if its name lookup throws, the agent code
		// serves as the name.
		if(cust.getMainAgent() != null && cust.getMainAgent().size() > 0){
			custagent = cust.getMainAgent().get(0);
			try{
				custagentname = parent.getAgents().get(custagent).getName();
			}catch(Exception ee){
				custagentname = custagent;
			}
		}

		// Counts are stored multiplied by ten; for example, an own shelf count of 3.0 becomes 30,
		// and a campaign total of 12.0 becomes 120.0. setStuff divides restored integers by 10.
		// The timestamp argument is the current time in milliseconds as text.
		SuperVisorEvalLine line =  new SuperVisorEvalLine(
				(String)cust.getID(),
				Utils.enCode(cust.getName()),
				prod.getID(),
				Utils.enCode(prod.getName()),
				0,
				0,
				grtot,
				getInt(res*10),
				getInt(restres*10),
				getInt(coldres),
				getInt(restres),
				getInt(shelfres),
				getInt(allres),
				false,
				false,
				true,
				false,
				actionEvalAll*10,
				actionEvalOwn*10,
				actionEvalPer,
				custeval,				
				Utils.enCode(custcomm),
				Utils.enCode(getComment()), 
				custagent, 
				Utils.enCode(custagentname),
				0,
				0,
				"OWNMUU",
				null,
				""+Calendar.getInstance().getTime().getTime(),
				(int)(allres*10),
				(int)(restres*10),
				-1
				);

		line.setDate(new Date());
		line.setBestBefore(prod.getGroup());
		vi.addSuperVisorEvalLine(line);
		// The customer's existing map is reused, so lines saved for other products stay next to
		// this one.
		if(custDataAll == null){
			custDataAll = new HashMap();
		}
		custData = (HashMap) custDataAll.get(cust.getID());
		if(custData == null) custData = new HashMap();
	    custData.put(prod.getID(),line);
	    custDataAll.put(cust.getID(),custData);
		
		
		// The updated map stays in custDataAll, so a later setStuff on this dialog restores these
		// counts; it is also handed to superVisor.
		getConc().superVisor.setSaveMemory(true);
		getConc().superVisor.setOwnmuu(custDataAll);
		
		getConc().entered = true;
		cust.addSVLine(line);
		parent.getSelectedCustomer().setSuperVisorFill(false);
		// The fill time per customer plus discount group is recorded only when the product has a
		// discount group; superVisorFill is keyed by customer alone.
		if(prod.getDiscgroup() != null) parent.superVisorFilledByID.put(((String)cust.getID())+prod.getDiscgroup(),new Date().getTime());
		parent.superVisorFill.put((String)cust.getID(),new Date());
		sv.refreshList(sv.getProds(), parent);
	}
	
	
	/**
	 * Truncates toward zero; for example, 24.9 gives 24 and -0.5 gives 0.
	 */
	private int getInt(double a){
		return (int)a;
	}


	public SalesModule getConc() {
		return parent;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Here parent is the AdapterView argument, which hides the field of the same name. Count
	 * spinners recompute a share, while the percent spinners set shelfres or actionEvalPer
	 * directly. A comment choice other than the header is appended with " | " to the text of the
	 * parent's TextDialog.
	 */
	public void onItemSelected(AdapterView<?> parent, View arg1, int arg2,
			long arg3) {
		if(parent == commentsSP){
			if(commentsSP.getSelectedItemPosition() != 0){
				getTexdia().setText(getTexdia().getText() +" | "+commentsSP.getSelectedItem().toString());
			}
		}
		if(parent == shelfAllSP){
			try{
			calcShelf();
			}catch(Exception e){
				e.printStackTrace();
			}
		}  
		if(parent == shelfOwnSP){
			try{
				calcShelf();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(parent == campAllSP){
			try{
			calcShelf2();
			}catch(Exception e){
				e.printStackTrace();
			}
		}  
		if(parent == campOwnSP){
			try{
			calcShelf2();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(parent == shelfPerSP){
			try{
				double d = 0;
				if(shelfPerSP.getSelectedItemPosition() != 0){
					// strip the trailing "%" of the chosen item
					d = Double.valueOf(shelfPerSP.getSelectedItem().toString().substring(0,shelfPerSP.getSelectedItem().toString().length()-1));
					shelfLabel.setText(" Share "+getConc().getNF().format(d)+"%");
					shelfres = d;
				} else {
					shelfLabel.setText(" Share ");
					shelfres = 0;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(parent == campPerSP){
			try{
				double d = 0;
				if(campPerSP.getSelectedItemPosition() != 0){
					// Parses the item as for the shelf percent, so "40%" gives 40.0; the label
					// uses the literal text " Osakaal " rather than the action string that
					// calcShelf2 shows.
					d = Double.valueOf(campPerSP.getSelectedItem().toString().substring(0,campPerSP.getSelectedItem().toString().length()-1));
					campLabel.setText(" Osakaal "+getConc().getNF().format(d)+"%");
					actionEvalPer = d;
				} else {
					campLabel.setText(" Osakaal ");
					actionEvalPer = 0;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Nothing is reset here, so the values keep their last computed state.
	 */
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	
}
