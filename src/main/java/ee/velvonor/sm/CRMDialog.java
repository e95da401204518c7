/*
 * Shows CRM tasks from conc.taskddataVEC in a dialog, either for the selected customer or, when
 * fullList is set, for every customer. The constructor builds the views, gives one adapter to both
 * listA and a scrollable taskList, fills it with updateList2, and then loads the set of task ids
 * already reported as seen. updateList (driven by the taskSP spinner) and updateList2 (driven by
 * the radio buttons) each clear and rebuild the adapter, currVec and the doneLog summary of recent
 * completions. showx shows the dialog, resets it to the active filter and reports unseen tasks
 * through sendSeen, which saves the seen set to disk. addMatrix and genText fill the ta text view
 * from a map of period names to lines of text.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Dialog listing CRM tasks, either for the selected customer or all of them.
 */
public class CRMDialog extends Dialog implements DialogInterface.OnClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	private static final long serialVersionUID = 1L;
	public ListView listA = null;
	public boolean fullList = false;
	

	private RadioButton allRadio=null;
	public RadioButton activeRadio=null;
	private RadioButton doneRadio=null;

	public MessageAdapterCrm m_discussionThreadAdapter = null;
	/**
	 * Question ids already passed to conc.sendTaskSeen, persisted as tempdir + "seen.hashset" so a
	 * task is reported once across dialog instances.
	 */
	private HashSet seen=null;
	/**
	 * Mirrors the tasks currently added to the adapter; sendSeen(true) walks this instead of the
	 * full task vector.
	 */
	private Vector currVec=null;
	/**
	 * Period name to a Vector of text lines, set by addMatrix and read by genText for the selected
	 * period.
	 */
	private TreeMap matrix=null;
	public TextView ta = null;
	private Button alltasksBtn = null;
	private ImageButton lisaBtn = null;
	private Button vastaBtn = null;
	private Spinner answersSP = null;
	private ArrayAdapter answers = null;
	
	private LinearLayout btnPanel = null;
	private LinearLayout mainPanel = null;
	private ImageButton cameraBtn = null;
	private SalesModule conc = null;
	private CheckBox cbDone = null;
	private Spinner taskSP=null;
	private RadioGroup taskRG=null;
	private TextView doneLog=null;
	private Customer cust=null;
	
	public CRMDialog(final SalesModule parent, boolean fullList) {
		super(parent);
		conc = parent;
		this.fullList = fullList;
		
		
		// The order added below fixes the positions updateList tests: 0 is active, 1 is all, 2 is
		// done.
		MyAdapterSpinner choice = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
		taskSP = new Spinner(parent,Spinner.MODE_DIALOG);
		taskSP.setAdapter(choice);
		taskSP.setOnItemSelectedListener(this);
		choice.add(parent.getString(R.string.active));
		choice.add(parent.getString(R.string.all).toLowerCase());
		choice.add(parent.getString(R.string.done));
		
		doneLog = new TextView(parent);
		doneLog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		doneLog.setTextColor(Color.YELLOW);
		doneLog.setMaxLines(6);
		doneLog.setMovementMethod(ScrollingMovementMethod.getInstance());
		doneLog.setVerticalScrollBarEnabled(true);
		
		
		taskRG = new RadioGroup(parent);
		taskRG.setOrientation(RadioGroup.HORIZONTAL);
		taskRG.setGravity(Gravity.CENTER);
		
		activeRadio = new RadioButton(parent);
		activeRadio.setText(parent.getString(R.string.active)+" ");
		activeRadio.setOnClickListener(this);
		// The tags "1", "2" and "3" are what onClick uses to tell the radios apart from the other
		// buttons.
		activeRadio.setTag("1");
		activeRadio.setSelected(true);
		taskRG.addView(activeRadio);
		
		allRadio = new RadioButton(parent);
		allRadio.setText(parent.getString(R.string.all).toLowerCase()+" ");
		allRadio.setOnClickListener(this);
		allRadio.setTag("2");
		taskRG.addView(allRadio);
		
		
		doneRadio = new RadioButton(parent);
		doneRadio.setText(parent.getString(R.string.done));
		doneRadio.setTag("3");
		doneRadio.setOnClickListener(this);
		taskRG.addView(doneRadio);
		
		
		setContentView(R.layout.chatcrm);
		listA = (ListView) findViewById(R.id.crm_thread);
		
		ChatMessageListCrm m_discussionThread = new ChatMessageListCrm();
		m_discussionThreadAdapter = new MessageAdapterCrm(conc, R.layout.crmlist, m_discussionThread, fullList);
		
		// The presence of customertask.txt turns off the adapter's accept button; showx checks the
		// same file to decide which tasks to report as seen.
		if (new File(conc.dirIn +"customertask.txt").exists()){
			m_discussionThreadAdapter.acceptbtn=false;
		}
		listA.setAdapter(m_discussionThreadAdapter);
		listA.setOnItemSelectedListener(this);
		updateList2();
		
		
		// A quarter of the display width, shared by the text buttons; a 720-pixel-wide display
		// gives 180.
		int w = conc.getWindowManager().getDefaultDisplay().getWidth() / 4;

		alltasksBtn = new Button(conc);
		alltasksBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		alltasksBtn.setText(parent.getStringR(R.string.all));
		alltasksBtn.setOnClickListener(this);
		alltasksBtn.setWidth(w);
		
		lisaBtn = new ImageButton(parent);
		lisaBtn.setOnClickListener(this);
		lisaBtn.setBackgroundResource(R.drawable.btn_add);
		
		cbDone = new CheckBox(parent);
		cbDone.setText("OK");
		// Scales the checkbox's current text size through btnFS rather than using a fixed dip
		// size.
		cbDone.setTextSize(conc.btnFS((int) cbDone.getTextSize()));
		cbDone.setOnCheckedChangeListener(this);
		cbDone.setWidth(w);
		
		cameraBtn = new ImageButton(conc);
		cameraBtn.setBackgroundResource(R.drawable.ic_buttom_camera2);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conc.showCamera(false);
			}
		});
		
		vastaBtn = new Button(parent);
		vastaBtn.setText(parent.getStringR(R.string.answer));
		vastaBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		vastaBtn.setOnClickListener(this);
		vastaBtn.setWidth(w);


		final ScrollView src = new ScrollView(conc);
		ta = new TextView(conc);
		ta.setTextColor(Color.parseColor("#FFC000"));
		ta.setMovementMethod(LinkMovementMethod.getInstance());

		if (conc.isTablet) {
			ta.setTextSize(conc.btnFS(16));
		} else {
			ta.setTextSize(conc.btnFS(20));
		}
		ta.setGravity(Gravity.LEFT);

		final ListView taskList = new ListView(conc);
		taskList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, conc.scaley(200)));

		taskList.setScrollbarFadingEnabled(true);


		// taskList shares the adapter with listA, so both show the same task list.
		taskList.setAdapter(m_discussionThreadAdapter);
		
		if (conc.isTablet) {
			// Integer division runs before the multiply: a 1280-pixel height gives 1280/4*3 = 960
			// on a tablet, and 1280/7*5 = 182*5 = 910 otherwise.
			src.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), conc.getWindowManager().getDefaultDisplay().getHeight() / 4 * 3));
		} else {
			src.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), conc.getWindowManager().getDefaultDisplay().getHeight() / 7 * 5));
		}
		src.addView(taskList);

		mainPanel = new LinearLayout(parent);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout ll= new LinearLayout(parent);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout centerPanel = new LinearLayout(parent);

		centerPanel.addView(src);
		

		
		// The add-task button is placed only in the per-customer view; the full list shows the
		// filter radios alone.
		if (!fullList){
			ll.addView(lisaBtn);
			ll.addView(taskRG);
		} else {
			ll.addView(taskRG);
		}
		btnPanel = (LinearLayout) findViewById(R.id.crm_button_panel);
		btnPanel.setOrientation(LinearLayout.VERTICAL);
		btnPanel.setGravity(Gravity.CENTER);
		btnPanel.setWeightSum(1);
		btnPanel.addView(ll);
		btnPanel.addView(doneLog);

		mainPanel.addView(centerPanel);


		// ids of tasks already reported as seen
		try {
			// A missing or unreadable file only prints the stack trace, and the null check below
			// starts an empty set.
			seen=(HashSet) Utils.readObject(parent.tempdir+"seen.hashset");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (seen==null){
			seen=new HashSet();
		}
		
	}
	
	/**
	 * Spinner-driven rebuild: position 0 keeps tasks not done, 1 keeps every matching task, 2
	 * keeps done tasks, and each kept task goes to both the adapter and currVec.
	 */
	public void updateList(){
		Customer cust = conc.getSelectedCustomer();
		m_discussionThreadAdapter.clear();
		currVec=new Vector();
		boolean goes;
		// The full list ignores the selected customer and returns before the per-customer branch.
		if (fullList){
			Vector chats = conc.taskddataVEC;
			Enumeration enume = chats.elements();
			CrmInfo chatMessage;
			currVec= new Vector();
			
			CharSequence sisu="";
		    while (enume.hasMoreElements()){
		    	chatMessage=(CrmInfo)enume.nextElement();
		    	goes=true;
				// A task with a non-null manager list that lacks this agent is hidden, unless the
				// task.showall setting overrides the check for every task.
				if (chatMessage.taskManagers !=null && !chatMessage.taskManagers.contains(conc.agent)){
					goes=false;
				}
				if (Utils.getSettingStatus("task.showall", conc)){
					goes=true;
				}
		    	// && binds tighter than ||, so this test passes when answid is null or blank. Only
		    	// tasks without an answer id are listed.
		    	if ((chatMessage.getAnswid()!=null && chatMessage.getAnswid().trim().length()==0 || chatMessage.getAnswid()==null) && goes) {
		    		// Done state only moves to true here, taken from conc.taskdoneVEC; nothing in
		    		// this loop resets it to false.
		    		if (conc.taskdoneVEC.contains(chatMessage.getQuestid())){
		    			chatMessage.setDone(true);
		    		}
		    		
					// The summary collects tasks completed within the last week whatever filter is
					// chosen, so doneLog can list tasks that the list itself hides.
					if (chatMessage.taskcompleted!=0 && Utils.lessThanWeek(chatMessage.taskcompleted) ) {
						sisu+= "✓ "+ chatMessage.getHeader()+"\n    "+
								chatMessage.agentnameCompleted+" "+
								Utils.getYYYYpMMpDDpTimeNiceString(new Date(chatMessage.taskcompleted)).replaceAll("_", ":")+"\n";
					}
		    		if (taskSP.getSelectedItemPosition()==0 && !chatMessage.isDone()) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}
		    		if (taskSP.getSelectedItemPosition()==2 && chatMessage.isDone()) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}
		    		if (taskSP.getSelectedItemPosition()==1) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}
		    	}
			}
			
			doneLog.setText(sisu);
			
			try {
				((TextView)findViewById(android.R.id.title)).setSingleLine(false);
				if (conc.isTablet) {
                    setTitle(Html.fromHtml("<big><big><big>" + conc.getString(R.string.taskinfo) + "</big></big></big>"));
				} else {
					setTitle(conc.getString(R.string.taskinfo));
				}
			} catch (Exception e) {
			}
		
			return;
		}
		CharSequence sisu="";
		
		// With no selected customer the loop is skipped, leaving an empty list and an empty
		// doneLog.
		if (cust!=null) {
			Vector chats = conc.taskddataVEC;
			Enumeration enume = chats.elements();
			CrmInfo chatMessage;
		    while (enume.hasMoreElements()){
		    	chatMessage=(CrmInfo)enume.nextElement();
		    	
		    	goes=true;
				if (chatMessage.taskManagers !=null && !chatMessage.taskManagers.contains(conc.agent)){
					goes=false;
				}
				if (Utils.getSettingStatus("task.showall", conc)){
					goes=true;
				}
		    	if (chatMessage.getCustid()!=null && chatMessage.getCustid().equals(cust.getID()) && 
		    			(chatMessage.getAnswid()!=null && chatMessage.getAnswid().trim().length()==0 || chatMessage.getAnswid()==null) && goes) {
		    		
		    		if (conc.taskdoneVEC.contains(chatMessage.getQuestid())){
		    			chatMessage.setDone(true);
		    		}
		    		
					if (chatMessage.taskcompleted!=0 && Utils.lessThanWeek(chatMessage.taskcompleted)) {
						sisu+= "✓ "+ chatMessage.getHeader()+"\n    "+
								chatMessage.agentnameCompleted+" "+
								Utils.getYYYYpMMpDDpTimeNiceString(new Date(chatMessage.taskcompleted)).replaceAll("_", ":")+"\n";
					}
		    		if (taskSP.getSelectedItemPosition()==0 && !chatMessage.isDone()) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}
		    		if (taskSP.getSelectedItemPosition()==2 && chatMessage.isDone()) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}
		    		if (taskSP.getSelectedItemPosition()==1) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}
		    	}
			}

		}
		
		doneLog.setText(sisu);
		
		// If cust is null, cust.getName() throws inside this try and the exception is dropped, so
		// the title keeps its earlier text.
		try {
			((TextView)findViewById(android.R.id.title)).setSingleLine(false);
			if (conc.isTablet) {
                setTitle(Html.fromHtml("<big><big><big>" + conc.getString(R.string.taskinfo) + "<BR> " + cust.getName() + "</big></big></big>"));
			} else {
				setTitle(conc.getString(R.string.taskinfo)+" "+conc.getSelectedCustomer().getName());
			}
		} catch (Exception e) {
		}
		
	}
	
	
	/**
	 * The seen argument chooses between reporting every task and only the listed ones; the refresh
	 * must run before sendSeen so that currVec and the adapter count match the active filter.
	 */
	public void showx(boolean seen) {
		show();
		// Checking activeRadio before refreshing makes every showing start on the active filter.
		activeRadio.setChecked(true);
		updateList2();

		// With seen true and no customertask.txt, every task in taskddataVEC is reported;
		// otherwise only the listed tasks are, and only if at least one is shown.
		if (seen && !new File(conc.dirIn + "customertask.txt").exists()) {
			sendSeen(false);
		}else if (m_discussionThreadAdapter.getCount()> 0){
			sendSeen(true);
		}

	}
	
	/**
	 * Each task whose question id is not yet in seen gets the current time and agent name, is sent
	 * through conc.sendTaskSeen and is added to seen. The set is saved after each addition, so ids
	 * already sent stay recorded if a later step fails, and save errors are ignored.
	 */
	private void sendSeen(boolean custOnly) {
		
		Vector chats=conc.taskddataVEC;
		if (custOnly) {
			chats = currVec;
		}
		
		Enumeration enume = chats.elements();
		CrmInfo chatMessage;
	    while (enume.hasMoreElements()){
	    	chatMessage=(CrmInfo)enume.nextElement();
	    	if (!seen.contains(chatMessage.getQuestid())){
	    		chatMessage.taskseen= Calendar.getInstance().getTimeInMillis();
	    		chatMessage.agentnameSeen=conc.getAgentname();
	    		conc.sendTaskSeen(chatMessage);
	    		seen.add(chatMessage.getQuestid());
	    		try {
	    			Utils.saveObject(seen,conc.tempdir+"seen.hashset");
	    		} catch (Exception e) {
				}
	    	}
		}
	}
	
	/**
	 * Radio-driven rebuild with the same task selection as updateList, but the filter is read from
	 * the radios' checked states through an else-if chain.
	 */
	public void updateList2(){
		Customer cust = conc.getSelectedCustomer();
		m_discussionThreadAdapter.clear();
		currVec=new Vector();
		boolean  goes;
		if (fullList){
			Vector chats = conc.taskddataVEC;
			Enumeration enume = chats.elements();
			CrmInfo chatMessage;
			CharSequence sisu="";
			currVec= new Vector();
		    while (enume.hasMoreElements()){
		    	chatMessage=(CrmInfo)enume.nextElement();
		    	goes=true;
				if (chatMessage.taskManagers !=null && !chatMessage.taskManagers.contains(conc.agent)){
					goes=false;
				}
				if (Utils.getSettingStatus("task.showall", conc)){
					goes=true;
				}
				if ((chatMessage.getAnswid()!=null && chatMessage.getAnswid().trim().length()==0 || chatMessage.getAnswid()==null) &&  goes) {
		    		
					if (conc.taskdoneVEC.contains(chatMessage.getQuestid())){
		    			chatMessage.setDone(true);
		    		}
					if (chatMessage.taskcompleted!=0 && Utils.lessThanWeek(chatMessage.taskcompleted)) {
						sisu+= "✓ "+ chatMessage.getHeader()+"\n       "+
								chatMessage.agentnameCompleted+" "+
								Utils.getYYYYpMMpDDpTimeNiceString(new Date(chatMessage.taskcompleted)).replaceAll("_", ":")+"\n";
					}
					// Only the first matching branch runs, so a task is added at most once per
					// rebuild.
					if (activeRadio.isChecked()&& !chatMessage.isDone()) {
						m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}else if (doneRadio.isChecked() && chatMessage.isDone()) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		} else if (allRadio.isChecked()) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		} else if (!(activeRadio.isChecked() || allRadio.isChecked() || doneRadio.isChecked()) && !chatMessage.isDone()){
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}
		    		
		    	}
			}
	
			doneLog.setText(sisu);
			
			try {
				if (conc.isTablet) {
                    setTitle(Html.fromHtml("<big><big><big>" + conc.getString(R.string.taskinfo) + "</big></big></big>"));
				} else {
					setTitle(conc.getString(R.string.taskinfo));
				}
			} catch (Exception e) {
				
			}
		
			return;
		}
		// As in updateList, a null customer leaves the adapter empty, but here doneLog keeps its
		// previous text.
		if (cust!=null) {
			Vector chats = conc.taskddataVEC;
			Enumeration enume = chats.elements();
			CrmInfo chatMessage;
			CharSequence sisu="";
		    while (enume.hasMoreElements()){
		    	chatMessage=(CrmInfo)enume.nextElement();
		    	goes=true;
				if (chatMessage.taskManagers !=null && !chatMessage.taskManagers.contains(conc.agent)){
					goes=false;
				}
				if (Utils.getSettingStatus("task.showall", conc)){
					goes=true;
				}
		    	if (chatMessage.getCustid()!=null && chatMessage.getCustid().equals(cust.getID()) && 
		    			(chatMessage.getAnswid()!=null && chatMessage.getAnswid().trim().length()==0 || chatMessage.getAnswid()==null) && goes) {
		    		
		    		if (conc.taskdoneVEC.contains(chatMessage.getQuestid())){
		    			chatMessage.setDone(true);
		    		}
		    		
					if (chatMessage.taskcompleted!=0 && Utils.lessThanWeek(chatMessage.taskcompleted)) {
						sisu+= "✓ "+ chatMessage.getHeader()+"\n    "+
								chatMessage.agentnameCompleted+" "+
								Utils.getYYYYpMMpDDpTimeNiceString(new Date(chatMessage.taskcompleted)).replaceAll("_", ":")+"\n";
					}
					if (activeRadio.isChecked()&& !chatMessage.isDone()) {
						m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}else if (doneRadio.isChecked() && chatMessage.isDone()) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		} else if (allRadio.isChecked()) {
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		} else if (!(activeRadio.isChecked() || allRadio.isChecked() || doneRadio.isChecked()) && !chatMessage.isDone()){
		    			m_discussionThreadAdapter.add(chatMessage);
		    			currVec.add(chatMessage);
		    		}
		    	}
			}
			doneLog.setText(sisu);

		}
		
		// With no customer, cust.getName() throws and the catch leaves the title unchanged.
		try {
			if (conc.isTablet) {
                setTitle(Html.fromHtml("<big><big><big>" + conc.getString(R.string.taskinfo) + " " + cust.getName() + "</big></big></big>"));
			} else {
				setTitle(conc.getString(R.string.taskinfo)+" "+conc.getSelectedCustomer().getName());
			}
		} catch (Exception e) {
		}
		
	}

	/**
	 * Appends rather than replaces, so calls build up text until genText clears it; null is
	 * ignored.
	 */
	public void addLine(String text) {
		if (text != null)
			ta.append(text);
	}
	
	/**
	 * The answers spinner and its adapter are created on the first non-null call and reused
	 * afterwards. A null map leaves everything unchanged.
	 */
	public void addMatrix(TreeMap periods) {
		if (periods != null) {
			matrix = periods;
			if (answers == null) {
				answers = new ArrayAdapter(conc, android.R.layout.simple_spinner_item);
				answersSP = new Spinner(conc);
				answersSP.setAdapter(answers);
			}
			Iterator itera = periods.keySet().iterator();
			answers.clear();
			// Entry 0 is a prompt, so period names start at position 1 in TreeMap key order, and
			// blank keys are skipped.
			answers.add(conc.getString(R.string.selperiod));
			String peri;
			while (itera.hasNext()) {
				peri = (String) itera.next();
				if (peri.trim().length() > 0)
					answers.add(peri);
			}
			answersSP.setSelection(0);
			// Selection was just reset to 0, so this regeneration shows the customer matrix string
			// rather than a period.
			genText();
		}
	}

	private void genText() {
		ta.setText("");
		if (answersSP != null) {
			// Position 0 is the prompt and shows Utils.getMatrixString for the selected customer;
			// any other position prints that period's lines from matrix.
			if (answersSP.getSelectedItemPosition() == 0) {
				ta.append(Utils.getMatrixString(conc, conc.getSelectedCustomer()));
			} else {
				Vector vv = (Vector) matrix.get(answersSP.getSelectedItem());
				Enumeration enumer = vv.elements();
				while (enumer.hasMoreElements()) {
					ta.append((String) enumer.nextElement());
				}
			}

		}
	}

	/**
	 * In the per-customer view lisaBtn already sits in ll and has a parent, so it is left there;
	 * in the full list it has no parent and is added to btnPanel.
	 */
	public void addCommBtn() {
		ta.setPadding(10, 0, 20, 0);
		if (lisaBtn.getParent() == null) {
			btnPanel.addView(lisaBtn);
		}
	}

	public TextView getTa() {
		return ta;
	}

	public void setTa(TextView textView) {
		this.ta = textView;
	}

	public Customer getCust() {
		return cust;
	}

	public void setCust(Customer cust) {
		this.cust = cust;
	}

	public LinearLayout getBtnPanel() {
		return btnPanel;
	}

	public void keyPressed(KeyEvent event) {
		// Only key code 10 cancels the dialog; every other key is ignored.
		if  (event.getKeyCode()==10){
			cancel();
		}
	}
	
	public void keyReleased(KeyEvent event) {

	}
	
	public void keyTyped(KeyEvent event) {

	}

	public CheckBox getCbDone() {
		return cbDone;
	}

	public void setCbDone(final CheckBox cbDone) {
		this.cbDone = cbDone;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	/**
	 * Several checks can match one view, so each one is tested separately instead of in an else-if
	 * chain.
	 */
	@Override
	public void onClick(final View v) {
		if (v == alltasksBtn) {
			cancel();
		}
		if (v == lisaBtn) {
			// A new task is started through the parent before the dialog closes.
			conc.addTaskInfo();
			cancel();
		}
		// When the click arrives, the radio's checked state has already changed, so updateList2
		// reads the new filter; all three tags trigger the same rebuild.
		if (v.getTag()!=null){
			
			if (v.getTag().equals("1")){
				
				updateList2();
			}
			if (v.getTag().equals("2")){
				
				updateList2();
			}
			if (v.getTag().equals("3")){
				
				updateList2();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton cbd, boolean checked) {
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A selection in the task list regenerates ta, and a selection in the filter spinner
		// rebuilds the list through updateList.
		if (arg0 == listA) {
			genText();
		}
		if (arg0 == taskSP) {
			updateList();
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}


}
