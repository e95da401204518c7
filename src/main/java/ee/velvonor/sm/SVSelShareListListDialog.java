/*
 * Shows, for one product, a list of named rows, each with an "own" spinner and a total spinner,
 * and computes each row's share as own divided by total times 100. On OK, saveInfo writes one
 * evaluation line per qualifying row to the supervisor info, the selected customer and a
 * per-customer memory file. populateList builds the rows from the parent's choice map for the
 * product. It pre-fills their values from lines already in the supervisor info for that customer
 * and product or, when that lookup returns null, from the memory file. The row adapter stores
 * picked values in each QuestionModel, and saveInfo reads them from there. setStuff reuses the
 * dialog for another product by resetting its fields and repopulating.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.TreeMap;
import java.util.Vector;

/**
 * Acts as item-selected listener only for the comment-choice spinner; onItemSelected ignores any
 * other source.
 */
public class SVSelShareListListDialog extends Dialog implements AdapterView.OnItemSelectedListener {

	private static final long serialVersionUID = 1L;
	private List<QuestionModel> items = null;
	private QuestionaireAdapter questions = null;
	/**
	 * When true, the spinner headers use other labels, and both spinner listeners skip the check
	 * that own must not exceed total.
	 */
	boolean nonshare = false;
    /**
     * First element of the vector read from the per-customer memory file, or null when that read
     * fails.
     */
    private Vector custMemory=null;
	private ListView listLV = null;
	private SalesModule parent = null;
	private Product prod = null;
	private String comment = null;
	private String custcomm = null;
	private SupervisorInfo vi = null;
	private boolean noAnswer = false;
	private Spinner commentsSP = null;
	private ArrayAdapter comments=null;
	/**
	 * Lines of vi matched by name in the last populateList; saveInfo removes them from vi after
	 * adding its new lines.
	 */
	private Vector toDelLines = new Vector();

	public SVSelShareListListDialog(SalesModule parent, Product prod,String custcomm, SupervisorInfo vi) {
		super(parent);
		this.parent = parent;
		this.custcomm=custcomm;
		this.prod=prod;
		this.vi=vi;
		((TextView)findViewById(android.R.id.title)).setSingleLine(false);
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>Share-List "
					+ prod.getName() + "</big></big></big>"));
		} else
			setTitle("Share-List " + prod.getName());

        // Either the property or the shared preference turns on nonshare mode.
        if ("true".equals(parent.mjProps.getProperty("svatria"))
            || parent.sharedPrefs.getBoolean("svatria", false))
            nonshare=true;
        LinearLayout panel = new LinearLayout(parent);
        panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);

		commentsSP = new Spinner(parent, Spinner.MODE_DIALOG);
		comments=new MyAdapterSpinner(parent,
                android.R.layout.simple_spinner_item, parent.btnFS(18));

		listLV = new ListView(parent);
		// Integer division runs first: a 1280-pixel-high display gives 1280/5 = 256, then 256*4 =
		// 1024, minus 35 = 989.
		listLV.setLayoutParams(new ViewGroup.LayoutParams(
				getConc().getWindowManager().getDefaultDisplay().getWidth(),
				((getConc().getWindowManager().getDefaultDisplay().getHeight() /5*4)-35)));
		// listLV must already exist here, because populateList attaches an adapter to it; the next
		// two lines replace that adapter with one over the same items.
		populateList();
		questions = new QuestionaireAdapter();
		listLV.setAdapter(questions);

        ImageButton but=new ImageButton(parent);
		but.setFadingEdgeLength(5);
		but.setBackgroundResource(R.drawable.ic_info_blue);
		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Customer cust=getConc().getSelectedCustomer();
				// Without "questinfo" data for the customer, only a status message is shown.
				if(cust.getDataVecInfo("questinfo")!=null){
					TextDialog tt=new TextDialog(getConc(),false,false,true,"",0,false,false,false);
					String ss=cust.getDataVecInfo("questinfo").getContent().replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n');
					tt.ta.setHeight(getConc().getWindowManager().getDefaultDisplay().getHeight()/3*2);
				    tt.setText(ss);
					tt.showCancelButton(false);
					tt.remInfo();
					tt.setTitle(R.string.info);
					tt.show();
				}else{
					getConc().setStatus(getConc().getString(R.string.info ) + " " + getConc().getString(R.string.missing ).toLowerCase());				}
			}
		});


		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(
                Color.parseColor("#61FF6B"), 0));

		okBtn.setWidth(parent.scale(100));

		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));

		TableLayout btnPanel = new TableLayout(parent);

		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(TableLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);

		buttonRow.addView(commBtn);
		LinearLayout buttonLayout = new LinearLayout(parent);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonRow.addView(okBtn);
		buttonLayout.addView(but);
		buttonRow.addView(buttonLayout);

		panel.addView(btnPanel);
		commBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setComm();
			}
		});
		// If saveInfo or end() throws, the exception is printed and the dialog is still dismissed;
		// end() does not run after a failed save.
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					saveInfo();
					getConc().superVisor.end();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				dismiss();
			}
		});

		panel.addView(listLV);
		listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listLV.setOnItemSelectedListener(this);

		// Comment choices use the product's entry and fall back to the "prod" key; the "choose"
		// entry at position 0 is skipped by onItemSelected.
		if (parent.custDetailChoises != null) {
			ArrayList choices = (ArrayList) parent.custDetailChoises.get(prod.getID());
			if(choices==null){choices=(ArrayList) parent.custDetailChoises.get("prod");}
			if (choices != null) {
				Iterator iter = choices.iterator();
				comments = new MyAdapterSpinner(parent,
                        android.R.layout.simple_spinner_item, parent.btnFS(18));
				comments.add(parent.getStringR(R.string.choose));
				while (iter.hasNext())
                    comments.add((String) iter.next());
				commentsSP.setAdapter(comments);
			}

            // The listener is attached only when choices were loaded into the spinner.
            if(commentsSP.getCount()>0){
			    commentsSP.setOnItemSelectedListener(this);
		    }
		}
		// With no rows, the dialog closes at once.
		if(listLV.getCount()<=0){
			dismiss();
		}
	}

    public void setStuff(Product prod,String custcomm, SupervisorInfo vi){
	  this.custcomm=custcomm;
	  this.prod=prod;
	  this.vi=vi;
	  // Clears the general comment so the previous product's text is not written with this one.
	  comment = null;
	  if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>Share-List "
					+ prod.getName() + "</big></big></big>"));
		} else
			setTitle("Share-List " + prod.getName());
	 populateList();
    }


    /**
	 * Populates the list from the customer detail choices of the product.
	 */
	private void populateList() {
		// Cleared first so a failed read leaves null instead of data from an earlier customer;
		// every exception from the read is swallowed.
		custMemory=null;
        try {
			Vector vv =  (Vector) Utils.readObject(parent.getDirIn()+"temp/list"+parent.getSelectedCustomer().getID()+".memvec");
            custMemory=(Vector) vv.get(0);
		} catch (Exception e) {
		}	
			
		Vector vvc;
		items = new ArrayList<QuestionModel>();
		// vvc holds lines already in vi for this customer and product.
		if (vi != null){vvc = vi.getLinesForSelected(parent.getSelectedCustomer(),prod);}
		else{vvc=null;}
		// modest customerdetailchoises
		Vector toDel = new Vector();
		if (parent.custDetailChoises != null) {
			ArrayList choices = (ArrayList) parent.custDetailChoises.get(prod.getID());
			// Sorting runs only when vvc is null; an empty but non-null vvc also skips the memory
			// lookup below.
			if (vvc == null && choices!=null)
                choices = sortVector(choices);
			if (choices != null) {
				Iterator iter = choices.iterator();
				while(iter.hasNext()) {

					String name = (String) iter.next();
					int valPoints =0;
					// Choice format is an optional code before '|', then the name, then an
					// optional '#' and integer points. "A1|Shelf#3" gives points 3, then code "A1"
					// and name "Shelf". A non-integer after '#' throws out of populateList.
					if(name.indexOf("#")!=-1){
						valPoints = Integer.parseInt(name.substring(name.indexOf("#") + 1));
						name = name.substring(0, name.indexOf("#"));
					}
					String kood = "";
					String nimi = name;
					if (name.indexOf("|") != -1) {
						nimi = name.substring(name.indexOf("|") + 1);
						kood = name.substring(0, name.indexOf("|"));
					}
					
					int col =0;
					// -1 means no earlier value: the adapter preselects only values above 0, and
					// saveInfo skips a row left at -1.
					double own = -1;
					double total = -1;
					System.out.println("Populeerime "+kood+"'"+nimi);
					if(vvc!=null){
						for (int i = 0; i < vvc.size(); i++) {

							SuperVisorEvalLine line = (SuperVisorEvalLine) vvc.elementAt(i);
							if (line != null) {
								// Matching is by name alone, and a later matching line overrides
								// an earlier one. own is taken only when above 0; total is taken
								// when above -1, so a stored total of 0 is kept.
								if (line.getResStr3().equals(nimi)) {
									// Matched lines are removed from vi when saveInfo completes,
									// and saveInfo adds fresh lines for every written row.
									toDel.add(line);
									if (line.getPercentageFromRestCategory()>0)own = line.getPercentageFromRestCategory();
									if (line.getPercentageFromPallCategory()>-1)total = line.getPercentageFromPallCategory();
								}
							}
						}
					}else if(custMemory!=null&&custMemory.size()>0){
						for (int i = 0; i < custMemory.size(); i++) {
							SuperVisorEvalLine line = (SuperVisorEvalLine) custMemory.elementAt(i);
							if (line != null) {
                                // Memory lines count only when name and product name both match
                                // and the product reports DISC status.
                                if (line.getResStr3().equals(nimi)
                                        && line.getProdName().equals(prod.getName())&&prod.isStatusDISC()) {
									if (line.getPercentageFromRestCategory()>0)own = line.getPercentageFromRestCategory();
									if (line.getPercentageFromPallCategory()>-1)total = line.getPercentageFromPallCategory();
								}
							}
						}						
					}
					
					// A colour of 0 keeps the default text colour in getView.
					QuestionModel qm = new QuestionModel(kood, nimi, false, false,col,valPoints);
					qm.muu=total;
					qm.own=own;
					items.add(qm);					
				}
			}
		}
		// The adapter reads the items field, so it is rebuilt after items has been replaced.
		questions = new QuestionaireAdapter();
		listLV.setAdapter(questions);
		// Replaced, not appended, so only matches from this population are removed later.
		toDelLines = toDel;
	}
	private void remLines(Vector lines){
		if (vi != null) {
			Enumeration enumer=lines.elements();
			while(enumer.hasMoreElements()){
				SuperVisorEvalLine line=(SuperVisorEvalLine)enumer.nextElement();
				// removeElement drops the first element equal to the line; with vi null nothing
				// happens.
				vi.getLines().removeElement(line);	
			}			
		}
	}


	@SuppressWarnings("unchecked")
	private ArrayList sortVector(ArrayList input){
		ArrayList res=new ArrayList();
		if(custMemory!=null){
		ArrayList names=new ArrayList();
		for (int i = 0; i < custMemory.size(); i++) {
			SuperVisorEvalLine line = (SuperVisorEvalLine) custMemory.elementAt(i);
            if (line != null && (line.getResInt1() == 1 || line.getResInt1() == 2))
                names.add(line.getResStr3());
        }
		if(names.size()!=0){
		for (int index=0;index< input.size();index++) {
            String line = (String) input.get(index);
            if (names.contains(line)) {
                res.add(0,line);
            } else {
                res.add(line);
            }
        }
			input=res;
		}
		}
		return input;
	}

	private class QuestionaireAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public QuestionaireAdapter() {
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

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View view, ViewGroup parentView) {
			// A fresh row is inflated on every call, ignoring the recycled view, so spinners and
			// listeners are rebuilt whenever a row is drawn.
			view = inflater.inflate(R.layout.listshareitem, null);
			final QuestionModel item = items.get(position);
			final TextView question = (TextView) view.findViewById(R.id.question);
			question.setText(item.getQuestion());
			final Spinner own =(Spinner)view.findViewById(R.id.spOwn);
			final Spinner muu =(Spinner)view.findViewById(R.id.spOther);
			// Each spinner gets one third of the display width.
			ViewGroup.LayoutParams lp=own.getLayoutParams();
			lp.width = parent.getWindowManager().getDefaultDisplay()
				.getWidth()/3;
			ViewGroup.LayoutParams lp1=muu.getLayoutParams();
			lp1.width = parent.getWindowManager().getDefaultDisplay()
				.getWidth()/3;
			
			MyAdapterSpinner shelfAll=new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item,parent.btnFS(18));
			MyAdapterSpinner shelfOwn=new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item,parent.btnFS(18));
			// Position 0 of both spinners is a header label, so position 0 means nothing has been
			// chosen, everywhere below.
			if(nonshare){
				  if(parent.lang.equals("latvian")||parent.lang.equals("lv")||parent.lang.equals("LAT")){
			           shelfAll.add("Plan");
                       shelfOwn.add("Done");
			     }else{
                     shelfAll.add("SKU");
                     shelfOwn.add("N\u00e4gu");
                 }

			}else{
				shelfAll.add(parent.getStringR(R.string.all));
				shelfOwn.add(parent.getStringR(R.string.own));
			}
			// counter is a value's index without the header; tree maps value to that index, hence
			// the +1 when preselecting.
			int counter=0;

			final TreeMap<Double,Integer> tree=new TreeMap<Double, Integer>();
			// Both spinners get the same value list in the same order, so a higher position always
			// means an equal or larger value. Non-latvian example: 0 to 4.5 take indexes 0 to 9,
			// so 7 gets index 12 and position 13.
			if(parent.getLang().equals("latvian")){
				for(double i=0;i<6;i++){
					shelfAll.add(""+i);
					shelfOwn.add(""+i);	
					tree.put(i,counter);
					counter++;
				}				
			}else{
				for(double i=0;i<10;i++){
					shelfAll.add(""+(i/2));
					shelfOwn.add(""+(i/2));
					tree.put(i/2,counter);
					counter++;
				}
			}			
			
			for(double i=5;i<100;i+=1){
				shelfAll.add(""+i);
				shelfOwn.add(""+i);
				tree.put(i,counter);
				counter++;	
			}
			for(double i=100;i<200;i+=5){
				shelfAll.add(""+i);
				shelfOwn.add(""+i);	
				tree.put(i,counter);
				counter++;
			}	
			for(double i=200;i<500;i+=10){
				shelfAll.add(""+i);
				shelfOwn.add(""+i);	
				tree.put(i,counter);
				counter++;
			}
			for(double i=500;i<1001;i+=25){
				shelfAll.add(""+i);
				shelfOwn.add(""+i);	
				tree.put(i,counter);
				counter++;	
			}			
			muu.setAdapter(shelfAll);
			own.setAdapter(shelfOwn);
			try{
				// Both values share one try: a value not in the list makes tree.get return null,
				// parseInt throws, and the remaining spinners stay at the header.
				if(item.muu>0)muu.setSelection(Integer.parseInt(""+tree.get(item.muu))+1);
				if(item.own>0)own.setSelection(Integer.parseInt(""+tree.get(item.own))+1);
			}catch(Exception e){e.printStackTrace();}
			
			final Button commBtn = (Button) view.findViewById(R.id.commBtn);
			// First three letters of the localized "comment", plus a dot.
			commBtn.setText(getConc().getString(R.string.comment ).substring(0, 3 )+ ".");
			commBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setComm(item, commBtn);
				}								
			});
			
			
			final ImageButton but = (ImageButton) view
					.findViewById(R.id.makePhoto);
			but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A photo needs both spinners chosen; otherwise each unchosen spinner shakes
					// and a status asks to fill them. The caption takes its own, total and share
					// from the model.
					if(own.getSelectedItemPosition()>0&&muu.getSelectedItemPosition()>0){
						Product pr=new Product(prod.getID());
						pr.setName(item.getQuestion()+" "+prod.getName());
						String it = "";
						if(item.own>0)it="own:"+getConc().getNF().format(item.own)+" ";
						if(item.muu>0)it+="total:"+getConc().getNF().format(item.muu)+" ";
						if(item.perc>0)it+=" perc: "+getConc().getNF().format(item.perc)+"% ";					
						getConc().getCam("QUEST :"+pr.getName()+" "+it,"", false,
								false, false, null);
						item.hasPhoto = true;
						}else{
							if(muu.getSelectedItemPosition()==0)Utils.shake(parent, muu, 500);
							if(own.getSelectedItemPosition()==0)Utils.shake(parent, own, 500);
							getConc().setStatus(R.string.fillprevious);
						}
				}
			});

			if (item.getCol() != 0) {
				question.setTextColor(item.getCol());
			}

			own.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Compares positions, which order the same way as values. In share mode, an
					// own value above the total sends own back to the header.
					if (!nonshare&&own.getSelectedItemPosition() > muu.getSelectedItemPosition()) {
						getPar().setStatus(R.string.bigger);
						own.setSelection(0);
					} else if (own.getSelectedItemPosition() > 0
							&& muu.getSelectedItemPosition() > 0) {
						// Example: own 3 and total 12 give 3/12*100 = 25.
						double res = (Double
								.valueOf(own.getSelectedItem().toString())
								/ Double.valueOf(muu.getSelectedItem()
										.toString()) * 100D);
						// A total of 0 gives a share of 0.
						if (Double.valueOf(muu.getSelectedItem().toString()) == 0) res = 0;
						item.perc = res;
						item.own= Double.valueOf(own.getSelectedItem().toString());
						item.muu =Double.valueOf(muu.getSelectedItem().toString());
						// In nonshare mode own may exceed total; the status warns, but the values
						// are kept.
						if(item.muu<item.own){getPar().setStatus(R.string.bigger); };
						question.setText(item.getQuestion() + " Share "
								+ getConc().getNF().format(res) + "%");
						// Yellow only when the whole-number part is exactly 100; any other share
						// shows red.
						if(((int)res)==100){
							question.setTextColor(Color.YELLOW);
						}else{
							question.setTextColor(Color.RED);
						}
					}	else if(own.getSelectedItemPosition()==0 && muu.getSelectedItemPosition()>0){
						item.perc=0;
						item.own=0;
						item.muu =Double.valueOf(muu.getSelectedItem().toString());
					}															
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}	
			});
			
			muu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Mirrors the own listener, but in share mode resets the total instead.
					if (own.getSelectedItemPosition()>muu.getSelectedItemPosition()&&!nonshare) {
						getPar().setStatus(R.string.bigger);
						muu.setSelection(0);
					} else if (own.getSelectedItemPosition() > 0
							&& muu.getSelectedItemPosition() > 0) {
						double res = (Double
								.valueOf(own.getSelectedItem().toString())
								/ Double.valueOf(muu.getSelectedItem()
										.toString()) * 100D);
						// A total of 0 gives a share of 0.
						if (Double.valueOf(muu.getSelectedItem().toString()) == 0) res = 0;
						item.perc = res;
						item.own= Double.valueOf(own.getSelectedItem().toString());
						item.muu =Double.valueOf(muu.getSelectedItem().toString());
						if(item.muu<item.own){getPar().setStatus(R.string.bigger); };
						question.setText(item.getQuestion() + " Share "
								+ getConc().getNF().format(res) + "%");
						if(((int)res)==100){
							question.setTextColor(Color.YELLOW);
						}else{
							question.setTextColor(Color.RED);
						}
					}	else if(own.getSelectedItemPosition()==0 && muu.getSelectedItemPosition()>0){
						item.perc=0;
						item.own=0;
						item.muu =Double.valueOf(muu.getSelectedItem().toString());
					}																	
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			return view;
		}
	}

	/**
	 * memory starts with the remembered lines of other products. eelmineEi collects this product's
	 * remembered names flagged with ResInt1 2, and those rows are kept out of the new memory.
	 */
	private void saveInfo() throws Exception {	
	    Vector memory=new Vector();
	    Vector eelmineEi= new Vector();
		if(custMemory!=null&&custMemory.size()>0){
			for (int i = 0; i < custMemory.size(); i++) {
				SuperVisorEvalLine line = (SuperVisorEvalLine) custMemory.elementAt(i);
				if(line.getResInt1()==2&&line.getProdID().equals(prod.getID())){
					eelmineEi.add(line.getResStr3());
				}
				if(!line.getProdID().equals(prod.getID()))memory.add(line);
			}
		}

		// Creates vi when absent so the new lines have a place to go.
		if(vi==null)vi=new SupervisorInfo(parent.getAgent(),parent.getAgentname());
		Customer cust = parent.getSelectedCustomer();
		String custagent = null;
		String custagentname = null;
		// Uses the customer's first main agent; its name comes from the parent's agent map, and on
		// any failure the ID is used as the name. Both stay null when there is no main agent.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent).getName();
			} catch (Exception e) {
				custagentname = custagent;
			}
		}
		for(int i=0;i<items.size(); i++){
            QuestionModel qm =items.get(i);
		

		// Writes rows with a positive total or share, or with both values exactly 0; untouched
		// rows left at -1 are skipped.
		if(qm.muu>0||qm.perc>0||(qm.muu==0&&qm.own==0)){
		String photo = "";
		if (qm.hasPhoto) {photo = " ! PHOTO IN GALLERY !";}			
		String qmcomm = "";
		if (qm.getComment() != null) {qmcomm = qm.getComment();}
		// own and total are stored truncated to int and also times ten, so 4.5 becomes 4 and 45,
		// keeping the half steps. The comment is the row comment, then the general comment, then
		// the photo marker.
		SuperVisorEvalLine line = new SuperVisorEvalLine((String)cust.getID(), cust.getName(), prod.getID(), prod.getName(), -1, -1, 0, 0, 0, 0, (int)qm.muu, 0,(int)qm.own, false, false, false, true, 0, 0, 0, 0,custcomm ,qmcomm + getComment() + photo,custagent,custagentname,-1,-1,"SHARE",qm.getId(), qm.getQuestion(), (int)(qm.muu*10), (int)(qm.own*10), -1);
		line.setBestBefore(prod.getGroup());		
		line.setDealNr(qm.valuePoints);		
		vi.addSuperVisorEvalLine(line);		
		if(!eelmineEi.contains(qm.getQuestion())){
			memory.add(line);
		}		
		
		cust.addSVLine(line);
		}}
		// Earlier matched lines are removed only after the new ones are added.
		if(toDelLines.size()>0)
			remLines(toDelLines);
		getConc().entered = true;
		parent.superVisorFill.put((String)cust.getID(), new Date());
		parent.getSelectedCustomer().setSuperVisorFill(false);
		if(prod.getDiscgroup()!=null){
			parent.superVisorFilledByID.put((String)cust.getID()+prod.getDiscgroup(),(new Date()).getTime());
		}	    
		// The saved vector holds the new memory at index 0 and the previous memory at index 1;
		// populateList reads only index 0. Nothing is saved when memory is empty, and write errors
		// are only printed.
		if(memory.size()>0){
			try {
				Vector custMemoryUus=new Vector();
				custMemoryUus.add(0, memory);
				custMemoryUus.add(1, custMemory);
				Utils.saveObject(custMemoryUus,parent.getDirIn()+"temp/list"+parent.getSelectedCustomer().getID()+".memvec");
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Opens the general comment dialog, showing the comment choices when any are loaded. OK
	 * removes the choices and stores the text through setComment, which saveInfo appends to every
	 * row. The soft keyboard is toggled on show and again on close.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(getPar(), false, false, true, "",
				0, false, false, false);
		Button comOKBtn = tt.getOkBtn();
		if(commentsSP.getCount()>0)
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
				((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		tt.remInfo();
		tt.show();
		((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	}
	/**
	 * Per-row variant that opens with any non-blank existing comment. OK stores the text on the
	 * row model and turns the row's button blue when the text is not empty.
	 */
	private void setComm(final QuestionModel item, final Button combtn) {
		final TextDialog tt = new TextDialog(getPar(), false, false, true, "",
				0, false, false, false);
		Button comOKBtn = tt.getOkBtn();
		if(commentsSP.getCount()>0)
            tt.setTextChoice(commentsSP);
        if(item.getComment()!=null&&item.getComment().trim().length()>0){
		tt.setText(item.getComment());
        }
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
				if(tt.getText().toString().length()>0){
					combtn.setTextColor(Color.BLUE);
				}
				tt.dismiss();
				((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		tt.remInfo();
		tt.show();
		((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	}	

	public SalesModule getPar() {
		return parent;
	}

	public String getComment() {
		// Never returns null, so saveInfo's concatenation never contains the text "null".
		return comment == null ? "" : comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public SalesModule getConc() {
		return parent;
	}
	private TextDialog getTexdia(){
		return	parent.getTexdia();
	}
	public boolean isNoAnswer() {
		return noAnswer;
	}

	public void setNoAnswer(boolean noAnswer) {
		this.noAnswer = noAnswer;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// The parameter named parent hides the field. A chosen comment is appended to the parent's
		// text dialog after " | ", and the placeholder at position 0 is ignored.
		if(parent==commentsSP){
			if(commentsSP.getSelectedItemPosition()!=0){
				getTexdia().setText(getTexdia().getText()+" | "+commentsSP.getSelectedItem());
			}
		}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
