/*
 * Shows a yes/no checklist for the selected customer and product and records the answers as
 * supervisor evaluation lines. The question texts come from parent.custDetailChoises under the
 * product ID; populateList parses them into QuestionModel items and pre-ticks them from lines
 * already in vi. If vi holds no lines for them, it colours them from the customer's saved memory
 * file instead, and it adds a per-date Y/N history from jsonHisInfo. QuestionaireAdapter draws
 * each row with two exclusive checkboxes, a comment button and a photo button. OK runs saveInfo,
 * then superVisor.end(), then dismiss; setStuff refills the same dialog for another product.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.simple.JSONObject;

public class SVSelYESNOListDialog extends Dialog implements AdapterView.OnItemSelectedListener {

	private static final long serialVersionUID = 1L;
	private List<QuestionModel> items = null;
	private QuestionaireAdapter questions = null;
	public ImageButton taskBtn=null;
	private boolean taskCreated=false;
	private boolean notask=false;
	/**
	 * Answers saved on an earlier visit, read back from index 0 of the customer's ".memvec" file;
	 * null when that file cannot be read.
	 */
	private Vector custMemory=null;
	/**
	 * Existing lines in vi that match a shown question, gathered by populateList and removed from
	 * vi by saveInfo once the replacement lines are added.
	 */
	private Vector toDelLines = new Vector();
	private ListView listLV = null;
	private SalesModule parent = null;
	private Product prod = null;
	/**
	 * Dialog-wide comment from setComm(); saveInfo appends it to the comment of every answered
	 * line, and setStuff clears it.
	 */
	private String comment = null;
	private String custcomm = null;
	private SupervisorInfo vi = null;
	private boolean noAnswer = false;
	private Spinner commentsSP = null;
	private ArrayAdapter comments = null;

	/**
	 * Builds the whole layout at once. populateList runs before listLV is added to the panel, so
	 * an empty question list can be detected at the end and the dialog dismissed.
	 */
	public SVSelYESNOListDialog(final SalesModule parent, final Product prod, String custcomm, SupervisorInfo vi, boolean notask) {
		
		super(parent);
		this.parent=parent;
		this.notask=notask;
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		
		
		TextView title = (TextView) findViewById(android.R.id.title);
		title.setSingleLine(false);
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>Y&N-List</big></big></big>"));
		} else {
			setTitle("Y&N-List");
		}		

		// The window is 95% of the screen width, e.g. 1080 px wide gives 1026 px; the height
		// follows the content.
		DisplayMetrics dm = parent.getResources().getDisplayMetrics();
		int width = (int) (dm.widthPixels * 0.95);

		Window window = getWindow();
		if (window != null) {
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		
		taskBtn=new ImageButton(parent);

		taskBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					addTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		
		});
		taskBtn.setBackgroundResource(R.drawable.btn_task);

		LinearLayout panel = new LinearLayout(parent);

		panel.setOrientation(LinearLayout.VERTICAL);

		setContentView(panel);

		commentsSP = new Spinner(parent,Spinner.MODE_DIALOG);
		comments = new MyAdapterSpinner(parent,	android.R.layout.simple_spinner_item,parent.btnFS(18));


		listLV = new ListView(parent);
		populateList();
		

		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		okBtn.setWidth(parent.scale(100));

		Button commBtn = new Button(parent);

		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);

		commBtn.setText(parent.getStringR(R.string.comment));

		
		  TableLayout btnPanel = new TableLayout(parent);
		  btnPanel.setStretchAllColumns(true);
		  TableRow buttonRow = new TableRow(parent);
		  btnPanel.addView(buttonRow);
		  btnPanel.setOrientation(LinearLayout.HORIZONTAL); 
		  btnPanel.setGravity(Gravity.CENTER);
		  buttonRow.addView(commBtn); 
		  buttonRow.addView(okBtn);
		  
		  // The task button is only placed in the button row when notask or console mode is on;
		  // otherwise it is created but never shown.
		  if (notask || parent.consoleMode){  
				LinearLayout ll=new LinearLayout(parent);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setPadding(30, 0, 0, 0);
				ll.addView(taskBtn);
		  
				buttonRow.addView(ll); 
		  
		  	
		  }
		 
		

		 
		 panel.addView(btnPanel); 
			

		commBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setComm();

			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {


				try{
					// The save runs before superVisor.end() in the same try, so a save error skips
					// end() but still reaches dismiss().
					saveInfo(); //salvestame
					getConc().superVisor.end();
				}catch (Exception e) {
					e.printStackTrace();
				} 

				dismiss(); //OK		

			}
		});
		panel.addView(listLV); 
		listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listLV.setOnItemSelectedListener(this);

		// Fills the comment-choice spinner with a "choose" entry at position 0 followed by the
		// product's choices. When the product has no list of its own, it uses the list stored
		// under "prod".
		if (this.parent.custDetailChoises != null) {

			ArrayList vv = null;
			Object obj = this.parent.custDetailChoises.get(prod.getID());
			if (obj != null) {
				vv = (ArrayList) obj; 
			} else {
				vv = (ArrayList) this.parent.custDetailChoises.get("prod"); //default
			}

			String s = null;

			if (vv != null) {
				Iterator en = vv.iterator();
				comments= new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,	parent.btnFS(18)); 

				comments.add(parent.getStringR(R.string.choose));
				while (en.hasNext()) {
					s = (String) en.next();
					comments.add(s);
				}
				commentsSP.setAdapter(comments);

			}
			// The listener is only attached when the spinner holds entries; onItemSelected ignores
			// position 0.
			if (commentsSP.getCount() > 0) {
				commentsSP.setOnItemSelectedListener(this);
			}

		}
		if (this.listLV.getCount()<=0){
			dismiss();
		}
	}
	/**
	 * Reuses the dialog for another product. The comment is cleared so that text typed for the
	 * previous product is not written into the new lines.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi){
		this.custcomm=custcomm;
		this.prod=prod;
		this.vi=vi;
		comment = null; 
		populateList();
		
	}

	public boolean isTaskCreated() {
		return taskCreated;
	}
	public void setTaskCreated(boolean taskCreated) {
		this.taskCreated = taskCreated;
	}

	public boolean isNotask() {
		return notask;
	}

	public void setNotask(boolean notask) {
		this.notask = notask;
	}

	/**
	 * Opens a task editor for the current customer from the task button, with the CRM part hidden;
	 * any error from show() is swallowed.
	 */
	private void addTask(){
		TaskEditDialog t=new TaskEditDialog(this.parent,new CrmInfo(this.parent.custID),true);
		t.noshowCRM=true;
		try{
		t.show();
		} catch (Exception e) {}
		
	}
	
	/**
	 * Rebuilds items, the adapter and toDelLines from scratch. The memory file holds a Vector
	 * whose element 0 is the list of lines, and any read or cast failure leaves custMemory null.
	 */
	private void populateList() {
		 custMemory=null; 
		try{
  
		custMemory = (Vector)((Vector)Utils.readObject(parent.getDirIn()+"temp/"+ parent.getSelectedCustomer().getID() + ".memvec")).get(0);
		}catch (Exception e2) {
		}

		Vector vvc = null;
		items = new ArrayList();
		Vector vvc2 = new Vector();
		Vector toDel = new Vector();
		if (this.vi!=null) {
			vvc = vi.getLinesForSelected(parent.getSelectedCustomer(), prod);
			
		}
		  
		// With no choices map the list stays empty, and the constructor then dismisses the dialog.
		if (this.parent.custDetailChoises != null) {
			
			SuperVisorEvalLine	line;
			
			ArrayList vv = null;
			Object choices = this.parent.custDetailChoises.get(prod.getID());
			// The list is only reordered when vi holds no lines for this customer and product. The
			// raw list from the map is passed in, and sortVector returns either that same list or
			// a new one.
			if (vvc == null) {
				vv = (ArrayList) choices;
				vv = sortVector(vv);
			} else {
				vv = (ArrayList) choices;

			}

			String name = null;
			String nimi=null;
			String kood = null;
			if (vv != null) {
				Iterator en = vv.iterator();
				while (en.hasNext()) {
					name = (String) en.next();
					kood = "";
					int valPoints = 0;
					boolean yes=false;
					boolean no=false;
					int col=0;
					String commentx=null; 
					// Each entry may end in "#points" and start with "code|". For example,
					// "A1|Clean shelf#5" gives valPoints 5, kood "A1" and nimi "Clean shelf". A
					// non-numeric suffix prints the error and leaves points at 0, but the suffix
					// is still cut off.
					if (name.indexOf("#")!=-1){
						try{
							valPoints=Integer.parseInt(name.substring(	name.indexOf("#")+1));
						}catch (Exception e) {
							e.printStackTrace();
						}
						name=name.substring(0, name.indexOf("#"));
					}
					
					if (name.indexOf("|")!=-1){
						nimi=name.substring(name.indexOf("|")+1);
						kood = name.substring(0, name.indexOf("|"));
					}else{
						nimi=name;
					}
					
					
					// Lines already held for this customer and product pre-tick the boxes and
					// bring back their comment. They are collected in toDel and removed from vi
					// when saveInfo completes, which adds them back from the current checkbox
					// state.
					if (vvc!=null){
					for (int i = 0; i < vvc.size(); i++) {
						line=(SuperVisorEvalLine)vvc.elementAt(i);
						if (line!=null && line.getResStr3().equals(nimi)){
							toDel.add(line);
							if(line.getResInt1()==1){
								yes=true;
							}
							if(line.getResInt1()==2){
								no=true;
							}
						
							if (line.getComment()!=null){
								commentx=line.getComment();
							}

							
						}

					
					}
					}else{
						// Without lines in vi, the saved memory only sets the question's text
						// colour (1 gives the Yes colour, 2 the No colour). It does not tick the
						// boxes, and only lines for this product count.
						if (custMemory !=null  && custMemory.size()>0){
							for (int i = 0; i < this.custMemory.size(); i++) {
								
								line=(SuperVisorEvalLine)this.custMemory.elementAt(i);
								if (line!=null && line.getResStr3().equals(nimi) && 	line.getProdID().equals(prod.getID())){
									if(line.getResInt1()==1){  
										col=Color.parseColor("#61FF6B");
									}
									if(line.getResInt1()==2){
										col=Color.parseColor("#EB1515");
									}
								
									line.getComment();
									
								
							 }
							}}
					}
					String nimiAdd="";
					// Builds the history string for this question from the customer's past answers
					// in jsonHisInfo.
					if (getPar().getSuperVisor().jsonHisInfo!=null && getPar().getSuperVisor().jsonHisInfo.get(this.parent.getSelectedCustomer().getID())!=null){
						ArrayList<JSONObject> array =getPar().getSuperVisor().jsonHisInfo.get(this.parent.getSelectedCustomer().getID());
						// detect duplicates
						Set<String> seen = new HashSet<String>();
						// Drops entries whose JSON text repeats an earlier one. This removes them
						// from the list held in jsonHisInfo itself, not from a copy.
						for(Iterator<JSONObject> iterator = array.iterator(); iterator.hasNext();) {
						    String jsonString = iterator.next().toString();
						   
						    if(!seen.add(jsonString)) {
						        iterator.remove();
						    }
						}
						
						// The comparator orders recetime newest first, and the reverse then makes
						// it oldest first. The list is sorted in place as well.
						Collections.sort(array, new Comparator<Object>() {
					        @Override
					        public int compare(final Object o1, final Object o2) {
					           JSONObject j1=(JSONObject) o1;
					           JSONObject j2=(JSONObject) o2;
						       
					          String t1=(String)j1.get("recetime");
					          String t2=(String)j2.get("recetime");
					          return t2.compareTo(t1);
					        }

					    });
						
						Collections.reverse(array);
						
						ArrayList<String> dates=new ArrayList();
						HashMap <String,ArrayList<JSONObject>> data=new HashMap();
						JSONObject obj;
						String creat,answer;
						int u;
						
						// Groups answers by the first ten characters of recetime and keeps the
						// dates in first-seen order, which is ascending after the sort.
						for (u=0; u<array.size(); u++){
							 obj=array.get(u);
							 creat=""+obj.get("recetime");	
							 creat=creat.substring(0, 10);
							 if (dates.contains(creat)==false){
								 dates.add(creat);
							 }
							ArrayList<JSONObject> arr=data.get(creat);
							if (arr==null){
								arr=new ArrayList();
							}
							arr.add(obj);
							data.put(creat,arr);
					
						}
					
					boolean polenime;
					// Adds one letter per date: "Y" when resint1 is "1", "N" for any other value
					// of a matching answer, and "-" when the date has no answer with this name.
					// Answers on three dates of yes, none and no give "Y-N"; two matching answers
					// on one date add two letters.
					for (String kuup2: dates){
						 ArrayList<JSONObject> arr=data.get(kuup2);
						 polenime=true;
						for (u=0; u<arr.size(); u++){
							 obj=arr.get(u);
							 String ansName=(String)obj.get("resstr3");
							if (nimi.equals(ansName)){
								answer=""+obj.get("resint1");
								if (answer.equals("1")){
									nimiAdd=nimiAdd+"Y";
								}else{
									nimiAdd=nimiAdd+"N";
								}
								polenime=false;
								
							 }
						 }
						 if (polenime){
							 nimiAdd=nimiAdd+"-"; 
						 }
					 }
					}

					 QuestionModel mod=new QuestionModel(kood, nimi,yes, no,col,valPoints);
					 mod.questionnaire = prod.getName();
					 mod.setComment(commentx);
					 mod.setNimeadd(nimiAdd);
					items.add(mod);
					
				}
			}
		}

		questions = new QuestionaireAdapter();
		listLV.setAdapter(questions);
		// Replaced wholesale on each populate, so setStuff drops the pending removals collected
		// for the previous product.
		toDelLines = toDel;
	}

	/**
	 * Removes each given line object from vi's line list. Nothing is removed when vi is null.
	 */
	private void remLines(Vector lines) {
		if (vi != null) {
			Enumeration enumer = lines.elements();
			SuperVisorEvalLine line;
			while (enumer.hasMoreElements()) {
				line = (SuperVisorEvalLine) enumer.nextElement();
				vi.getLines().removeElement(line);
				
			}
		}
		
	}

	/**
	 * Moves questions previously answered yes or no, in any product, to the front. Each match is
	 * inserted at index 0, so matches end up in reverse input order: [a,b,c] with b and c
	 * remembered gives [c,b,a]. With no memory, or no answered names, the input list itself is
	 * returned.
	 */
	private ArrayList sortVector(ArrayList input){
		ArrayList res=new ArrayList();
		if (custMemory !=null ){
			ArrayList names=new ArrayList();
			SuperVisorEvalLine line;
			for (int i = 0; i < this.custMemory.size(); i++) {
				line=(SuperVisorEvalLine)this.custMemory.elementAt(i);
				if (line!=null && (line.getResInt1()==1 || line.getResInt1()==2) ){
					names.add(line.getResStr3());
				}

			}
			if (names.size()==0){
				return input;
				
			}
			String line2=null;
			if (input!=null){
				for (int j = 0; j < input.size(); j++) {
					line2=(String)input.get(j);
					if (names.contains(line2)){
						res.add(0,line2);
					}else{
						res.add(line2);
					}
				}
			}
			return res;
			
		}else{
		return input;
		}		
	}
	
	/**
	 * Turns every ticked item into a SuperVisorEvalLine for vi and the customer, then rewrites the
	 * memory file. Untouched questions produce no line.
	 */
	private void saveInfo() throws Exception {
		Vector memory = new Vector();
		Vector eelmineEi = new Vector();

		// Keeps remembered lines of other products unchanged. For this product it only notes the
		// question names answered No last time; its old lines are not carried over.
		if (this.custMemory !=null  && this.custMemory.size()>0){
			for (int i = 0; i < this.custMemory.size(); i++) {
				  SuperVisorEvalLine line=(SuperVisorEvalLine)this.custMemory.elementAt(i);
				  if (line.getResInt1()==2 && line.getProdID().equals(prod.getID())){
					  eelmineEi.add(line.getResStr3());
					  
				  }
				if (line.getProdID().equals(prod.getID())==false) memory.add(line);
			}
		}
		// A missing vi is created here, so a dialog opened with null vi still collects its lines.
		if (this.vi==null) this.vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());

		Customer cust = this.parent.getSelectedCustomer();
		String custagent=null;
		String custagentname=null;
		// Uses the customer's first main agent; if the agent name lookup fails, the agent ID is
		// used as the name.
		if ((cust.getMainAgent()!=null) && (cust.getMainAgent().size()>0)){
			custagent=cust.getMainAgent().get(0);
			try{
			custagentname=this.parent.getAgents().get(custagent).getName();
			}catch (Exception e) {
				custagentname=custagent;
			}
		}

		for (int aa = 0; aa < items.size(); aa++) {  //Iga rea juures

			QuestionModel qm = items.get(aa);

		 // When this property is "true", the dialog comment is overwritten with custcomm on every
		 // row, replacing anything entered through setComm.
		 if ("true".equals(getConc().getProperties().getProperty("sv.addDebtcomment"))){
			 comment=custcomm; //Kui debt comment kohe kaasa
		 }
		 
		 String photo="";
		 if (qm.hasPhoto){
			 photo=" ! PHOTO IN GALLERY !"; 
		 }
		 if (comment!=null){
			 photo=photo+" "+comment;
		 }
			
			
			// A Yes wins if both flags were set, giving result 1; otherwise the result is 2 for
			// No. Yes answers carry the question's points as the deal number.
			if (qm.getNo()==true || qm.getYes()==true){
				int res1=2; //no
				if (qm.getYes()==true){
					res1=1; //yes
				}

				SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(), cust.getName(),
						prod.getID(), prod.getName(), -1, -1, 0, 0, 0,
						0, 0, 0, 0,
						false, false, false, true, 
						0, 0, 0, 
						0, 
						custcomm,(qm.getComment()!=null ? qm.getComment() : "") +photo ,
						custagent, custagentname, -1, 
						-1, "SELYNLIST", qm.getId(), qm.getQuestion(),
						res1, 0, 0);

				
				
				line.setBestBefore(prod.getGroup());
				if (res1==1){ 
					line.setDealNr(qm.valuePoints);
				}	
			
				vi.addSuperVisorEvalLine(line);
				// A No that was also No last time is not written to memory again, so on the next
				// visit that question gets no colour from memory. Yes answers and first-time Nos
				// are kept.
				if (!(res1==2 && eelmineEi.contains(qm.getQuestion()))){
					memory.add(line);
				}
			cust.addSVLine(line);
		
			}
		

		}      
		// Old matching lines are removed only after the new ones were added, so an edited answer
		// replaces rather than duplicates the earlier line in vi.
		if (toDelLines.size()>0){
			remLines(toDelLines);
		}
		getConc().entered = true;
		parent.superVisorFill.put((String) cust.getID(), new Date());
		this.parent.getSelectedCustomer().setSuperVisorFill(false);				
		// Marks the fill time per customer plus discount group in milliseconds, and only when the
		// product has a discount group.
		if (prod.getDiscgroup()!=null) this.parent.superVisorFilledByID.put((String) cust.getID()+prod.getDiscgroup(), new Date().getTime());
		// The file is written as [new memory, previous memory]. populateList reads back only
		// element 0, and nothing is written when no line was kept.
		if (memory.size()>0){
			try {
				Vector custMemoryUus = new Vector();
				custMemoryUus.add(0, memory);
				custMemoryUus.add(1, this.custMemory);
				Utils.saveObject(custMemoryUus, parent.getDirIn() + "temp/"
						+ parent.getSelectedCustomer().getID() + ".memvec");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Asks for the dialog-wide comment in a new text dialog, offering the choice spinner when it
	 * has entries. OK stores the text through setComment; Cancel only closes the dialog and
	 * toggles the keyboard.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);
        
		Button comOKBtn = tt.getOkBtn();

		if (commentsSP.getCount() > 0) { 
			tt.setTextChoice(commentsSP);
		}

		Button canCOMBtn = tt.getCanBtn();

		canCOMBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});

		comOKBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tt.remTextChoice();
				setComment(tt.getText());

				tt.dismiss();
				((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);

			}
		});
		tt.remInfo();
		tt.show();
		((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);
	}

	public SalesModule getPar() {
		return this.parent;
	}

	public String getComment() {
		return this.comment;

	}

	public void setComment(String comment) {

		this.comment = comment;

	}

	/**
	 * Draws the question rows and writes checkbox and comment changes straight into the
	 * QuestionModel objects that saveInfo later reads.
	 */
	private class QuestionaireAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = null;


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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			QuestionModel item=items.get(position);

			// New row views cache their child views and default text colours in a ViewHolder, so
			// recycled views can restore the defaults when an item has no colour of its own.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listyesnoitem,null);
				holder = new ViewHolder();
		
				holder.item = item;
				holder.txt_question = (TextView) convertView.findViewById(R.id.question);
				holder.questionCol = holder.txt_question.getTextColors();
				holder.commCol = ((Button) convertView.findViewById(R.id.commBtn7)).getTextColors();
				holder.history = (TextView) convertView.findViewById(R.id.history);
				holder.history.setTextColor(Color.parseColor("#61FF6B"));
				holder.chkYes = (CheckBox) convertView.findViewById(R.id.chkYes);
				holder.chkYes.setTextColor(Color.parseColor("#61FF6B"));
				holder.chkNo = (CheckBox) convertView.findViewById(R.id.chkNo);
				holder.chkNo.setTextColor(Color.parseColor("#EB1515"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item = item;
		
			holder.txt_question.setText(holder.item.getQuestion());
			holder.history.setText(holder.item.getNimeadd());
			// The listeners are detached before setChecked, so filling a recycled row does not
			// fire the previous item's listeners and overwrite its answers.
			holder.chkYes.setOnCheckedChangeListener(null);
			holder.chkNo.setOnCheckedChangeListener(null);
			holder.chkYes.setChecked(holder.item.getYes());
			holder.chkNo.setChecked(holder.item.getNo());
			
			if (holder.item.getCol()!=0){
				holder.txt_question.setTextColor(holder.item.getCol());
			} else {
				holder.txt_question.setTextColor(holder.questionCol);
			}
			
			
			final ViewHolder holder1 = holder;
			
			// Ticking Yes unticks No. That fires the No listener with false, which clears the
			// item's No flag, so at most one answer stays set.
			holder.chkYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					holder1.item.setYes(isChecked);	
					if (holder1.chkNo.isChecked() && holder1.chkYes.isChecked()){
						holder1.chkNo.setChecked(false);
					}
					
				}
			});
			holder.chkNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					holder1.item.setNo(isChecked);	
					if (holder1.chkNo.isChecked() && holder1.chkYes.isChecked()){
						holder1.chkYes.setChecked(false);
					}
					
					// When notask is on, the first No on a question opens a task editor titled
					// "questionnaire - question". hasTask stops it from opening again for that
					// question.
					if (isNotask() && holder1.chkNo.isChecked() && !holder1.item.hasTask){
						TaskEditDialog t=new TaskEditDialog(getPar(),new CrmInfo(getPar().custID),true);
						t.headerfield.setText((holder1.item.questionnaire +" - "+holder1.item.getQuestion()));
						t.noshowCRM=true;
						try{
						t.show();
						}catch (Exception e) {
							e.printStackTrace();
						}
						holder1.item.hasTask=true;
						setTaskCreated(true);
					}
	
				}
			});
			
			final QuestionModel fmod=item;
				
			final Button commBtn = (Button) convertView.findViewById(R.id.commBtn7);
			// The button shows the first three characters of the comment label plus a dot, e.g.
			// "Comment" becomes "Com.".
			commBtn.setText(getConc().getString(R.string.comment).substring(0, 3)+ ".");
			commBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setComm(fmod,commBtn);
					
				}
			});
			// A non-empty item comment turns the button blue; otherwise it gets the cached default
			// colour.
			if(fmod.getComment()!=null && fmod.getComment().length()>0){ //muudab btn värvi
				commBtn.setTextColor(Color.BLUE);
			} else {
				commBtn.setTextColor(holder.commCol);
			}
			
			
			ImageButton but = (ImageButton) convertView.findViewById(R.id.makePhoto3);

	
			but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the camera with a label built from the question, the product name and
					// any selection. hasPhoto is set as soon as the button is pressed, and
					// saveInfo then adds the photo marker to the line comment.
					Product pr = new Product(prod.getID());
					pr.setName(fmod.getQuestion() + " "+ prod.getName());
					String it = "";
					if (fmod.getSelection()!=null && fmod.getSelection().length()>0) it = "selected :" + fmod.getSelection()+ " ";
					getConc().getCam("QUEST :" + pr.getName()+ " " +it , "SVQUEST", false,false,false,null);
					fmod.hasPhoto=true;
				}
			});
			
			return convertView;
		}
	}


	
	/**
	 * Edits one question's comment, prefilling any existing non-blank text. OK stores the text on
	 * the item and turns the row's button blue when the text is not empty.
	 */
	private void setComm(final QuestionModel item, final Button combtn) {
		final TextDialog tt = new TextDialog(getPar(), false, false, true, "", 0, false, false, false);
        
		Button comOKBtn = tt.getOkBtn();

		if (commentsSP.getCount() > 0) {
			tt.setTextChoice(commentsSP);
		}
		if (item.getComment()!=null && item.getComment().trim().length()>0){
			tt.setText(item.getComment());
		}
		

		
		
		Button canCOMBtn = tt.getCanBtn();

		canCOMBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});

		comOKBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tt.remTextChoice();
				item.setComment(tt.getText());
				if (tt.getText().toString().length()>0){
					combtn.setTextColor(Color.BLUE);
					}
				tt.dismiss();
				((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);

			}
		});
		tt.remInfo();
		tt.show();
		((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);
	}
	
	static class ViewHolder {
		QuestionModel item;
		TextView txt_question;
		TextView history;
		CheckBox chkYes;
		CheckBox chkNo;
		ColorStateList questionCol;
		ColorStateList commCol;
	}
	public SalesModule getConc(){
		return this.parent;
	}		


	
	/**
	 * The parent's shared text dialog, which onItemSelected writes into; the dialogs created in
	 * setComm are separate instances.
	 */
	private TextDialog getTexdia(){
		return this.parent.getTexdia();
		
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

		if (arg0==this.commentsSP) {

			// Position 0 is the "choose" placeholder. Any other choice is appended to the shared
			// dialog text after " | ", e.g. "late" then "closed" gives "late | closed" with a
			// leading space.
			if (this.commentsSP.getSelectedItemPosition() !=0) {

				getTexdia().setText(getTexdia().getText() + " "
						+ "|" + " " + this.commentsSP.getSelectedItem());
			}

		}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	public boolean isNoAnswer() {
		return noAnswer;
	}
	public void setNoAnswer(boolean noAnswer) {
		this.noAnswer = noAnswer;
	}
	
	
}
