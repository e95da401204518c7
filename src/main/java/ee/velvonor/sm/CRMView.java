/*
 * A LinearLayout screen that lists CRM task entries (CrmInfo) from conc.taskddataVEC through
 * MessageAdapterCrm, plus a text area ta that shows per-period matrix text. The list is rebuilt
 * from scratch on each refresh. A refresh keeps entries whose answer id is null or blank, limits
 * them to the selected customer unless fullList is set, and marks an entry done when
 * conc.taskdoneVEC holds its question id. It then filters by done state, using either the taskSP
 * spinner (updateList) or the three radio buttons (updateList2). Entries listed as active are also
 * numbered into tasklist. The constructor must finish before any refresh, because it creates the
 * radios, the adapter and btnPanel.
 */
package ee.velvonor.sm;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class CRMView extends LinearLayout implements DialogInterface.OnClickListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	private static final long serialVersionUID = 1L;
	public ListView listA = null;
	/**
	 * When true, entries from every customer are listed and the add button is left out of the
	 * button row.
	 */
	public boolean fullList = false;
	private RadioButton allRadio = null;
	public RadioButton activeRadio = null;
	private RadioButton doneRadio = null;
	public MessageAdapterCrm m_discussionThreadAdapter = null;
	/**
	 * Rebuilt on each refresh and holds only the entries listed as active, keyed "1", "2", and so
	 * on in list order. The keys compare as strings, so with ten or more entries "10" sorts before
	 * "2".
	 */
	public TreeMap tasklist = null;
	/**
	 * Maps a period key to a Vector of String lines, filled by addMatrix and read by genText.
	 */
	private TreeMap matrix = null;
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
	private Spinner taskSP = null;

	
	public CRMView(SalesModule conc, boolean fullList2) 	{
		super(conc);
		this.conc = conc;
		this.fullList = fullList2;
		// Positions 0, 1 and 2 of this spinner (active, all, done) are the positions that
		// updateList tests.
		MyAdapterSpinner av = new MyAdapterSpinner(this.conc,android.R.layout.simple_spinner_item,this.conc.btnFS(18));
		taskSP = new Spinner(conc, 0);
		taskSP.setAdapter(av);
		taskSP.setOnItemSelectedListener(this);
		av.add(conc.getString(R.string.active).toLowerCase());
		av.add(conc.getString(R.string.all).toLowerCase());
		av.add(conc.getString(R.string.done).toLowerCase());
		taskRG = new RadioGroup(conc);
		taskRG.setOrientation(HORIZONTAL);
		taskRG.setGravity(Gravity.CENTER);
		activeRadio = new RadioButton(conc);
		activeRadio.setText(conc.getString(R.string.active)+" ");
		activeRadio.setOnClickListener(this);
		activeRadio.setTag("1");
		// setSelected does not check the button, so the first updateList2 call below sees no radio
		// checked and takes its fallback branch, listing only tasks that are not done.
		activeRadio.setSelected(true);
		taskRG.addView(activeRadio);
		allRadio = new RadioButton(conc);
		allRadio.setText(conc.getString(R.string.all).toLowerCase()+" ");
		allRadio.setOnClickListener(this);
		allRadio.setTag("2");
		taskRG.addView(allRadio);
		doneRadio = new RadioButton(conc);
		doneRadio.setText(conc.getString(R.string.done));
		doneRadio.setTag("3");
		doneRadio.setOnClickListener(this);;
		taskRG.addView(doneRadio);
		
		// Inflating chatcrm must come before the findViewById calls for crm_thread and
		// crm_button_panel, or they would return null.
		inflate(conc, R.layout.chatcrm, this);
		this.listA = (ListView)   this.findViewById(R.id.crm_thread);
		ChatMessageListCrm m_discussionThread = new ChatMessageListCrm();
		m_discussionThreadAdapter = new MessageAdapterCrm(this.conc,R.layout.crmlist,m_discussionThread, this.fullList);
		this.listA.setAdapter(m_discussionThreadAdapter);
		this.listA.setOnItemSelectedListener(this);
		updateList2();
		// A quarter of the screen width, used as the fixed width of the text buttons and the check
		// box.
		int w = this.conc.getWindowManager().getDefaultDisplay().getWidth()/4;
		alltasksBtn = new Button(this.conc);
		alltasksBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		alltasksBtn.setText(conc.getStringR(R.string.all));
		alltasksBtn.setOnClickListener(this);
		alltasksBtn.setWidth(w);
		lisaBtn = new ImageButton(conc);
		lisaBtn.setOnClickListener(this);
		lisaBtn.setBackgroundResource(R.drawable.btn_add);
		cbDone = new CheckBox(conc);
		cbDone.setText("OK");
		cbDone.setTextSize(conc.btnFS((int)cbDone.getTextSize()));
		cbDone.setOnCheckedChangeListener(this);
		cbDone.setWidth(w);
		this.cameraBtn = new ImageButton(this.conc);
		cameraBtn.setBackgroundResource(R.drawable.ic_buttom_camera2);
		cameraBtn.setOnClickListener(new View.OnClickListener() 		{
			@Override
			public void onClick(View v) 			{
				CRMView.this.conc.showCamera(false);
			}} ); 
		
		this.vastaBtn = new Button(conc);
		this.vastaBtn.setText(conc.getStringR(R.string.answer));
		this.vastaBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		this.vastaBtn.setOnClickListener(this);
		this.vastaBtn.setWidth(w);
		ScrollView src = new ScrollView(conc);	
		ta = new TextView(conc);
		ta.setTextColor(Color.parseColor("#FFC000"));
		ta.setMovementMethod(LinkMovementMethod.getInstance());
		if (this.conc.isTablet) this.ta.setTextSize(this.conc.btnFS(16)); else this.ta.setTextSize(this.conc.btnFS(20));
		this.ta.setGravity(Gravity.LEFT);
		ListView clay = new ListView(conc);

		clay.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,conc.scaley(200)));
		clay.setScrollbarFadingEnabled(true);
		clay.setAdapter(m_discussionThreadAdapter);
		// Integer division runs before the multiply. For example, a height of 1280 gives 1280/4*3
		// = 960 on a tablet and 1280/7*5 = 910 otherwise.
		if (this.conc.isTablet) src.setLayoutParams(new LinearLayout.LayoutParams(this.conc.getWindowManager().getDefaultDisplay().getWidth(), this.conc.getWindowManager().getDefaultDisplay().getHeight()/4*3));
 		else src.setLayoutParams(new LinearLayout.LayoutParams(this.conc.getWindowManager().getDefaultDisplay().getWidth(), this.conc.getWindowManager().getDefaultDisplay().getHeight()/7*5));
		mainPanel = new LinearLayout(conc);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout ll = new LinearLayout(conc);
		ll.setOrientation(LinearLayout.HORIZONTAL);;
		LinearLayout centerPanel = new LinearLayout(conc);
		centerPanel.addView(clay);
		// The add button goes into the row only for the single-customer list.
		if (!this.fullList)
		{
		   ll.addView(lisaBtn);
		   ll.addView(taskRG);
		}
		else
		  ll.addView(taskRG);	
		
		btnPanel = (LinearLayout) findViewById(R.id.crm_button_panel);
		btnPanel.setOrientation(LinearLayout.VERTICAL);
		btnPanel.setGravity(Gravity.CENTER);
		btnPanel.setWeightSum(1);
		btnPanel.addView(ll);
		mainPanel.addView(centerPanel);
	}

	private RadioGroup taskRG = null;
	private Customer cust = null;

	
	public void keyPressed(KeyEvent e) 	{
	}

	/**
	 * With all three radios unchecked, the next updateList2 takes its fallback branch and lists
	 * only tasks that are not done.
	 */
	public void resetRGs() 	{
		this.activeRadio.setChecked(false);
		this.allRadio.setChecked(false);
		this.doneRadio.setChecked(false);
	}
	
	public void setActiveRG() 	{
		this.activeRadio.setChecked(true);
		this.allRadio.setChecked(false);
		this.doneRadio.setChecked(false);
	}
	
	/**
	 * Builds the list from the taskSP position. Position 0 lists entries that are not done and
	 * numbers them into tasklist. Position 1 lists all entries, and position 2 lists done entries.
	 * For example, with three matching entries where the second is done, position 0 lists the
	 * first and third and gives tasklist {"1": first, "2": third}.
	 */
	public void updateList() 	{
		Customer cust = this.conc.getSelectedCustomer();
		this.m_discussionThreadAdapter.clear();
		this.tasklist = new TreeMap();
		int couact = 1;
		// In single-customer mode nothing is listed when no customer is selected, but the adapter
		// and tasklist have still been cleared.
		if (!this.fullList) 		{
			if (cust != null) 		{
				Vector chats = Utils.sortTaskVector(this.conc.taskddataVEC);
				Vector vec = new Vector();
				Enumeration enume = chats.elements();
				while (enume.hasMoreElements()) 	{
					CrmInfo chatMessage = (CrmInfo)enume.nextElement();
					// Keeps only entries for the selected customer whose answer id is null or
					// blank. Entries that carry an answer id are skipped.
					if (chatMessage.getCustid() != null && chatMessage.getCustid().equals(cust.getID()) && ((chatMessage.getAnswid() != null && chatMessage.getAnswid().trim().length() == 0) || chatMessage.getAnswid() == null)) 					{
						// This marks the shared CrmInfo object itself, and it only ever sets done
						// to true, never back to false.
						if (this.conc.taskdoneVEC.contains(chatMessage.getQuestid())) chatMessage.setDone(true);
						if (this.taskSP.getSelectedItemPosition() == 0 && !chatMessage.isDone())
						{
							m_discussionThreadAdapter.add(chatMessage);
							tasklist.put(couact+"", chatMessage);
							couact++;
						}
						
						if (this.taskSP.getSelectedItemPosition() == 2 && chatMessage.isDone()) {
							m_discussionThreadAdapter.add(chatMessage);
						}
						if (this.taskSP.getSelectedItemPosition() == 1) {
							m_discussionThreadAdapter.add(chatMessage);
						}
					}
				}
			}
		} 		
		else 		{
			Vector chats = Utils.sortTaskVector(this.conc.taskddataVEC);
			Enumeration enume = chats.elements();
			while (enume.hasMoreElements()) 		{
				CrmInfo chatMessage = (CrmInfo)enume.nextElement();
				// && binds tighter than ||, so this is the same test as the parenthesized one
				// above, without the customer check.
				if (chatMessage.getAnswid() != null && chatMessage.getAnswid().trim().length() == 0 || chatMessage.getAnswid() == null) 	{
					if (this.conc.taskdoneVEC.contains(chatMessage.getQuestid())) chatMessage.setDone(true);
					if (this.taskSP.getSelectedItemPosition() == 0 && !chatMessage.isDone())
					{
						m_discussionThreadAdapter.add(chatMessage);
						tasklist.put(couact+"", chatMessage);
						couact++;
					}
					
					if (this.taskSP.getSelectedItemPosition() == 2 && chatMessage.isDone()) {
						m_discussionThreadAdapter.add(chatMessage);
					}
					if (this.taskSP.getSelectedItemPosition() == 1) {
						m_discussionThreadAdapter.add(chatMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Same filtering as updateList, but driven by the radio buttons. The first checked one of activeRadio,
	 * doneRadio, allRadio wins. When none is checked it lists tasks that are not done and numbers them like
	 * activeRadio.
	 */
	public void updateList2() 	{
		Customer cust = this.conc.getSelectedCustomer();
		this.m_discussionThreadAdapter.clear();
		this.tasklist = new TreeMap();
		int couact = 1;
		// Writes the mode to standard output on every refresh.
		System.out.println("fullList "+this.fullList);
		if (!this.fullList) 		{
			if (cust != null) 		{
				Vector chats = Utils.sortTaskVector(this.conc.taskddataVEC);
				Vector vec = new Vector();
				Enumeration enume = chats.elements();
				while (enume.hasMoreElements()) 	{
					CrmInfo chatMessage = (CrmInfo)enume.nextElement();
					if (chatMessage.getCustid() != null && chatMessage.getCustid().equals(cust.getID()) && ((chatMessage.getAnswid() != null && chatMessage.getAnswid().trim().length() == 0) || chatMessage.getAnswid() == null)) 					{
						if (this.conc.taskdoneVEC.contains(chatMessage.getQuestid())) chatMessage.setDone(true);
						// This is an else-if chain, so each entry is added at most once. For
						// example, with only activeRadio checked, a done entry fails every branch,
						// including the fallback, which needs all three radios unchecked, so it is
						// skipped.
						if (this.activeRadio.isChecked() && !chatMessage.isDone())
						{
							m_discussionThreadAdapter.add(chatMessage);
							tasklist.put(couact+"", chatMessage);
							couact++;
						} else
						
						if (this.doneRadio.isChecked() && chatMessage.isDone()) {
							m_discussionThreadAdapter.add(chatMessage);
						} else
						
						if (this.allRadio.isChecked()) {
							m_discussionThreadAdapter.add(chatMessage);
						} else
						if (!this.activeRadio.isChecked() && !this.allRadio.isChecked() && !this.doneRadio.isChecked()&& !chatMessage.isDone()) {
							m_discussionThreadAdapter.add(chatMessage);
							tasklist.put(couact+"", chatMessage);
							couact++;
						}
					}
				}
			}
		} 		else 		{
			Vector chats = Utils.sortTaskVector(this.conc.taskddataVEC);
			Enumeration enume = chats.elements();
			while (enume.hasMoreElements()) 		{
				CrmInfo chatMessage = (CrmInfo)enume.nextElement();
				if (chatMessage.getAnswid() != null && chatMessage.getAnswid().trim().length() == 0 || chatMessage.getAnswid() == null) 	{
					if (this.conc.taskdoneVEC.contains(chatMessage.getQuestid())) chatMessage.setDone(true);
						if (this.activeRadio.isChecked() && !chatMessage.isDone())
						{
							m_discussionThreadAdapter.add(chatMessage);
							tasklist.put(couact+"", chatMessage);
							couact++;
						} else
						
						if (this.doneRadio.isChecked() && chatMessage.isDone()) {
							m_discussionThreadAdapter.add(chatMessage);
						} else
						
						if (this.allRadio.isChecked()) {
							m_discussionThreadAdapter.add(chatMessage);
						} else
						if (!this.activeRadio.isChecked() && !this.allRadio.isChecked() && !this.doneRadio.isChecked()&& !chatMessage.isDone()) {
							m_discussionThreadAdapter.add(chatMessage);
							tasklist.put(couact+"", chatMessage);
							couact++;
						}
				}
			}
		}
	}

	
	/**
	 * Queues a Message with what 392 on conc.myViewUpdateHandler, which handles it on that
	 * handler's thread instead of touching views here.
	 */
	public void updateListMess() 	{
		Message m = new Message();
		m.what = 392;
		this.conc.myViewUpdateHandler.sendMessage(m);
	}
	
	/**
	 * Queues a Message with what 408 on the same handler.
	 */
	public void resetRadio() 	{
		Message m = new Message();
		m.what = 408;
		this.conc.myViewUpdateHandler.sendMessage(m);
	}
	
	public void addLine(String s1) 	{
		// A null line is ignored. Other lines are appended with no separator added.
		if (s1 != null) this.ta.append(s1);
	}
	
	/**
	 * A null map leaves the spinner, matrix and text unchanged.
	 */
	public void addMatrix(TreeMap monthly) 	{
		if (monthly != null) 		{
			this.matrix = monthly;
			// The period spinner and its adapter are created on the first call and reused
			// afterwards.
			if (this.answers == null) 		{
				this.answers = new ArrayAdapter(this.conc, android.R.layout.simple_spinner_item);
				this.answersSP = new Spinner(this.conc);
				this.answersSP.setAdapter(this.answers);
			}
			Iterator itera = monthly.keySet().iterator();
			answers.clear();
			// Position 0 is the "select period" prompt, so period keys start at position 1. Blank
			// keys are skipped below so that every later position maps to a real key.
			answers.add(conc.getString(R.string.selperiod));
			while (itera.hasNext()) 	{
				// Keys are cast to String, so a map with keys of another type throws
				// ClassCastException here.
				String peri = (String)itera.next();
				if (peri.trim().length() > 0) 		{
					this.answers.add(peri);
				}
			}
			this.answersSP.setSelection(0);
			genText();
		}
	}

	/**
	 * Replaces ta's text. Position 0 shows Utils.getMatrixString for the selected customer. Any
	 * other position looks up the selected key in matrix and appends each String in its Vector.
	 * Nothing is shown until addMatrix has created the spinner.
	 */
	private void genText() 	{
		this.ta.setText("");
		if (this.answersSP != null) 		{
			if (this.answersSP.getSelectedItemPosition() == 0) 	{
				this.ta.append(Utils.getMatrixString(this.conc, this.conc.getSelectedCustomer()));
			} 		else 		{
				// The key came from matrix itself in addMatrix, so the lookup finds the Vector
				// stored for it, which is expected to be non-null.
				Vector values = (Vector)this.matrix.get(this.answersSP.getSelectedItem());
				Enumeration enumer = values.elements();
				while (enumer.hasMoreElements()) 	{
					this.ta.append((String)enumer.nextElement());
				}
			}
		}
	}
	

	public void addCommBtn() 	{
		
		ta.setPadding(10, 0, 20, 0);
		// lisaBtn must not already have a parent. When fullList is false the constructor has put
		// it in ll, and addView on a view that has a parent throws IllegalStateException.
		this.btnPanel.addView(lisaBtn);
	}

	public TextView getTa() {
		return ta;
	}


	public void setTa(TextView ta) {
		this.ta = ta;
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


	public void keyReleased(KeyEvent e) {
	}


	public void keyTyped(KeyEvent e) 	{
	}

	public CheckBox getCbDone() {
		return cbDone;
	}

	public void setCbDone(CheckBox cbDone) {
		this.cbDone = cbDone;
	}


	@Override
	public void onClick(View v) {
		// The add button starts conc.addTaskInfo.
		if (v == lisaBtn) conc.addTaskInfo();
		// Tags "1", "2" and "3" belong to the active, all and done radios. A RadioButton updates
		// its checked state before its click listener runs, so updateList2 reads the new choice.
		if(v.getTag() != null) 
		{
			if (v.getTag().equals("1"))
			{
				updateList2();
			}
			if (v.getTag().equals("2"))
			{
				updateList2();
			}
			if (v.getTag().equals("3"))
			{
				updateList2();
			}
			
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}


	/**
	 * A selection in listA rebuilds the matrix text, and a selection in taskSP rebuilds the list
	 * using the spinner filter rather than the radios.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 	{
		if (parent == this.listA) { genText();}
		if (parent == taskSP) {
			updateList();
			
		}
	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0) 	{
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

}
