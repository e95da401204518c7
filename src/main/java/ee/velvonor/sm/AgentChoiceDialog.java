/*
 * Lets the user pick the current agent for the SalesModule in one of three ways: from a spinner,
 * by a scanner typing into an invisible text field, or by typing a password into an EnterText
 * prompt. Spinner entries and indexPointer are filled in step, so a spinner position indexes
 * indexPointer directly, and position 0 is a placeholder. A successful choice sets the parent's
 * agent id, name and agSelected, and in show-room mode it also posts handler message 311 with the
 * agent label. In driver mode the OK button stays disabled until a trip radio button stores its
 * number in parent.agentscanned. A barcode button also posts message 519 and closes the dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Iterator;
import java.util.Vector;

public class AgentChoiceDialog extends Dialog implements AdapterView.OnItemSelectedListener,View.OnKeyListener {
	
    private static final long serialVersionUID = 1L;
	private Button okBtn=null;
	/**
	 * Set around the programmatic clear of scannerInput so the afterTextChanged call that the
	 * clear triggers skips the password check.
	 */
	public boolean isResetting = false;
	public EditText scannerInput=null;
    public Spinner choice=null;
	/**
	 * Element i belongs to spinner position i. Element 0 is the String "" and element 1 may be the
	 * "all" pseudo-agent, so every handler returns before casting when the index is 0.
	 */
	private Vector indexPointer=new Vector();
	private boolean isLoading=false;
	public ImageButton prodSearchButton=null;
	private SalesModule parent=null;
	private EnterText et=null;
	/**
	 * When true, the OK handler skips conc.endAgent(); set through setOnlyAgent.
	 */
	private boolean onlyAgent=false;

		
	public AgentChoiceDialog (SalesModule parent) {
		super(parent);
		
		this.parent=parent;
		String title=parent.getStringR(R.string.agenttitle);
	
		if (parent.DRIVER_MODE) title=parent.getStringR(R.string.loadingplacefromZ);
		if(parent.isTablet) setTitle(Html.fromHtml("<big><big><big>"+title+"</big></big></big>"));else setTitle(title);
		scannerInput = new EditText(parent);
		// Alpha 0 and a 1dp size hide the field while keeping it focusable, so keystrokes from a
		// scanner still land in it.
		scannerInput.setAlpha(0);
		scannerInput.setFocusable(true);
		scannerInput.setFocusableInTouchMode(true);
		scannerInput.requestFocus();
		// 1dp converted to pixels and truncated: density 2.0 gives 2 px, density 0.75 gives 0.
		int w = (int) (1 * parent.getResources().getDisplayMetrics().density);
		int h = (int) (1 * parent.getResources().getDisplayMetrics().density);
		android.view.ViewGroup.LayoutParams params=new android.view.ViewGroup.LayoutParams(w,h);
		 scannerInput.setLayoutParams(params);
			
		// a scanned agent password logs the agent in
		scannerInput.addTextChangedListener(new TextWatcher()
		{
		// Compares the whole current text with each agent's password. The field is cleared after
		// every failed check, so a match needs the full code to arrive in one text change. A match
		// returns before the clear and dismisses the dialog.
		public void afterTextChanged(Editable s) {
        		String scanned=s.toString();
        		if (!isResetting)
        		{
	        		if(!scanned.isEmpty()){  	      		
	        			Iterator enumer112=parent.agents.values().iterator();
	        		while (enumer112.hasNext()) {
	        		Agent ag = (Agent) enumer112.next();
        				if (scanned.equals(ag.getPassWord())) 
	        			{
	        				getParent().setStatus(" (:  LOGIN OK  :)  ");
	        				if (getParent().isCashRegisterMode()) {
	        					getParent().setTitle(getParent().getStringR(R.string.seller)+": "+ag.getName());
	        				}
	        				getParent().setAgentId(ag.getId());
	        				getParent().setAgentname(ag.getName());
	        				getParent().agSelected=ag.getId();
	        				if (getParent().showRoom) {
	        					Message m=new Message();
	        					Bundle bb=new Bundle();
	        					m.what=311;
	        					bb.putString("1",getParent().getString(R.string.agent)+" : "+ag.getName());
	    						m.setData(bb);
	        					getParent().myViewUpdateHandler.sendMessage(m);
	        				}
	        				AgentChoiceDialog.this.dismiss();
	        				return;
	        			} 
	        		}
	        			// No agent matched, so the spinner goes back to the placeholder and both
	        			// status and title show the failure.
	        			getParent().setStatus("  :(  BAD LOGIN  ):");
						choice.setSelection(0);
						getParent().setTitle("  :(  BAD LOGIN  ):");
	        			}
	        		
	        		// setText re-enters afterTextChanged synchronously, so the flag must be true
	        		// during the clear and false again after it.
	        		isResetting=true;
	        		
	        		scannerInput.setText("");
	        		
	        		isResetting=false;
	        		
        			}
        }

     	public void beforeTextChanged(CharSequence s, int start, int count, int after){}

     	public void onTextChanged(CharSequence s, int start, int before,
     			int count){}
		});
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		
		// Password prompt; it is shown only for a selected agent whose password is not null.
		et=new EnterText(parent,R.string.enterpass,false,false,false,false,false);
					
		et.getOkBtn().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reads the spinner position at click time. et is shown only after an index-0
				// check, so the cast gets a real Agent.
				Agent ag = (Agent) indexPointer.elementAt(choice
						.getSelectedItemPosition());
				// A wrong password resets the spinner and closes only the prompt. This dialog has
				// usually been cancelled already by the OK handler.
				if (!et.getText().equals(ag.getPassWord())) {
					getParent().setStatus("  :(  BAD LOGIN  ):");
					choice.setSelection(0);
					getParent().setTitle("  :(  BAD LOGIN  ):");
					et.dismiss();
							
				} else {
					getParent().setStatus(" (:  LOGIN OK  :)  ");
					if (getParent().isCashRegisterMode()) {
						getParent().setTitle(getParent().getStringR(R.string.seller)+": "+ag.getName());
						
					}
					
					getParent().setAgentId(ag.getId());
					getParent().setAgentname(ag.getName());
					getParent().agSelected=ag.getId();

					if (getParent().showRoom) {
						Message m=new Message();
						Bundle bb=new Bundle();
						// Message 311 carries the label under bundle key "1"; the same shape is
						// built in the scanner and OK paths.
						m.what=311;
						bb.putString("1",getParent().getString(R.string.agent)+" : "+ag.getName());
						m.setData(bb);
						getParent().myViewUpdateHandler.sendMessage(m);
						
						System.out.println("Agendi lisamine ette "+ag.getName());
					}
					
				
					
					AgentChoiceDialog.this.dismiss();
					
					
				}
			
			}
		});
		// The panel is attached here while still empty; the views added to it later appear because
		// it is the live content view.
		setContentView(panel);
		
		this.parent=parent;
		

		 // The trip group is built every time but added to the panel only in driver mode.
		 RadioGroup cbg=new RadioGroup(parent);
		
		 RadioButton cb=new RadioButton(parent);
	     cb.setText("Dienos reisas 1");

		 RadioButton cb2=new RadioButton(parent);
		 cb2.setText("Dienos reisas 2");
		 RadioButton cb3=new RadioButton(parent);
		 cb3.setText("Dienos reisas 3");
		
		 cbg.addView(cb);
		 cbg.addView(cb2);
		 cbg.addView(cb3);
		 cbg.setPadding(20, 10, 20, 10);
		
		 // Each trip button enables OK, stores "1", "2" or "3" in parent.agentscanned and checks
		 // the matching button in the parent's milkDriverLayout group R.id.radioReis, which must
		 // exist there.
		 cb.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	     AgentChoiceDialog.this.okBtn.setEnabled(true);
	     parent.agentscanned="1";
	     RadioGroup cg=(RadioGroup)parent.milkDriverLayout.findViewById(R.id.radioReis);
	     cg.check(R.id.radioTrip1);
	     }
		 });
		 cb2.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 AgentChoiceDialog.this.okBtn.setEnabled(true);
				 parent.agentscanned="2";
				
				 RadioGroup cg=(RadioGroup)parent.milkDriverLayout.findViewById(R.id.radioReis);					
				 cg.check(R.id.radioTrip2);
			 }
		 });
		 cb3.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 AgentChoiceDialog.this.okBtn.setEnabled(true);
				 parent.agentscanned="3";
				
				 RadioGroup cg=(RadioGroup)parent.milkDriverLayout.findViewById(R.id.radioReis);					
				 cg.check(R.id.radioTrip3);
			 }
		 });
		
		okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText(parent.getStringR(R.string.ok));
		LinearLayout btnPanel = new LinearLayout(parent);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		btnPanel.addView(okBtn);
		okBtn.setWidth(parent.scale(150));
		SalesModule conc=this.parent;
		if (parent.DRIVER_MODE)
		{
		prodSearchButton  = new ImageButton(parent);
		prodSearchButton.setFadingEdgeLength( 5 ); 
		prodSearchButton.setImageBitmap(Utils.decodeImage(parent.getResources(),R.drawable.btn_barcode,parent.requiredsize));
		btnPanel.addView(prodSearchButton);
		// Posts message 519 and closes without choosing an agent.
		prodSearchButton.setOnClickListener(new View.OnClickListener(){ 
			@Override 
			public void onClick(View v) { 
				Message m=new Message();
				m.what=519;
				conc.myViewUpdateHandler.sendMessage(m);
				AgentChoiceDialog.this.dismiss();
			
			} 
			}); 
		}
		choice = new Spinner(conc, Spinner.MODE_DIALOG);
	    choice.setOnItemSelectedListener(this);
	    // Show-room mode blocks back and outside taps and disables the spinner, so OK always sees
	    // index 0 and only a scan can log in.
	    if (parent.showRoom) {
	    	 setCanceledOnTouchOutside(false);
	    	 setCancelable(false);
	    	 choice.setEnabled(false);
	    	 
	     }
		ArrayAdapter<String> choi= new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item,conc.btnFS(18));
		
		choice.setAdapter(choi);
		// The prompt entry is paired with the "" placeholder at indexPointer position 0.
		if (parent.showRoom) {
			choi.add(conc.getStringR(R.string.scan));	
		}else 
		choi.add(conc.getStringR(R.string.choose));			
		indexPointer.addElement("");
		if (conc.getAgents()!=null) {
			
		// The "all" entry appears unless property agentchoice.noall is exactly "true"; it maps to
		// a pseudo-agent with id ".xxx".
		if (!"true".equals(conc.mjProps.getProperty("agentchoice.noall"))) {
			choi.add(conc.getStringR(R.string.all));
			indexPointer.addElement(new Agent(".xxx",conc.getStringR(R.string.all)));
		}
		
		Iterator enumer11=null;
		// Uses the sorted agentvec when present, otherwise the iteration order of the agents map.
		if (parent.agentvec!=null) enumer11=Utils.sortAgentArrayList(parent.agentvec).iterator();
		else
			enumer11=parent.agents.values().iterator();
		while (enumer11.hasNext()) {
		Agent agent = (Agent) enumer11.next();
			// contains relies on Agent.equals to skip agents already listed.
			if (!indexPointer.contains(agent)) {
				// In restricted selection (selectable, not supervisor, not call center) only
				// agents whose id is in mainagents are listed.
				if (parent.agentIsSelectable && !parent.SUPERVISOR_MODE && !parent.isCallCenterMode()) {
					if (parent.mainagents.contains(agent.getId())) 
						{
							choi.add(agent.getName());
							indexPointer.addElement(agent);
						}
				}else
					{
						choi.add(agent.getName());
						indexPointer.addElement(agent);
					}
			
		}
		}
		}
		choice.setOnKeyListener(this);
		panel.addView(choice);
		panel.addView(scannerInput);
		if (parent.DRIVER_MODE)
		{
		panel.addView(cbg);
		// Disabled until a trip button is clicked.
		okBtn.setEnabled(false);
		}
		panel.addView(btnPanel);
		okBtn.setOnClickListener(new View.OnClickListener(){
						
			public void onClick(View v) {
				
				int index = choice.getSelectedItemPosition();
				// The placeholder does nothing and leaves the dialog open.
				if (index == 0) {
					return;
				}
				final Agent ag = (Agent) indexPointer.elementAt(index);
				// Privileged modes skip the password. While loading they only record agSelected,
				// otherwise they show that agent's clients.
				if (conc.isManagerMode() || conc.SUPERVISOR_MODE || conc.agentIsSelectable || "true".equals(getParent().getProperties().getProperty("login"))) {
					if (isLoading()) {
						conc.agSelected=ag.getId();
					} else {
						conc.showAgentClients(ag);
					}
				} else {
					if (ag.getPassWord() != null) {
				
						// show() does not block, so execution goes on to endAgent and cancel
						// below; the prompt's own OK later finishes the login.
						et.show();
				
					} else {
						conc.setAgentId(ag.getId());
						conc.setAgentname(ag.getName());
						conc.agSelected=ag.getId();
						if (conc.DRIVER_MODE)
						{
							
							String name=ag.getName();
							// Drops the first six characters after the prefix, e.g. "Vair. X"
							// becomes "X".
							if (name.startsWith("Vair."))
								name=name.substring(6);
							conc.transaInfoTV.setText(conc.getString(R.string.loadingplacefromZ)+": "+name+" ("+ag.getId()+") Reisas: "+conc.agentscanned);
							conc.loadCustomers(false, null);
							// Unless a restart is pending, posts message 376 and then calls
							// loadSaved.
							if (!conc.goesrestart )
							{
								
								Message m=new Message();
								m.what=376;
								conc.myViewUpdateHandler.sendMessage(m);
								conc.loadSaved();
							}
						}
						if (getParent().showRoom) {
							Message m=new Message();
							Bundle bb=new Bundle();
							m.what=311;
							bb.putString("1",getParent().getString(R.string.agent)+" : "+ag.getName());
							m.setData(bb);
							getParent().myViewUpdateHandler.sendMessage(m);
						}
					    
					  
					}
					
				}
				if (onlyAgent==false)
				conc.endAgent();
				AgentChoiceDialog.this.cancel();

			}
			
			
		});
		
	
	
	}

	 public Button getOkBtn() {
			return okBtn;
		}

	 public void setOkBtn(Button okBtn) {
			this.okBtn = okBtn;
		}
		
	 public SalesModule getParent() {
			return parent;
		}

	 public void setParent(SalesModule parent) {
			this.parent = parent;
		}

	 public boolean isLoading() {
			return isLoading;
		}

	 public void setLoading(boolean isLoading) {
			this.isLoading = isLoading;
		}
	 
	    /**
	     * Also preselects the entry whose agent id equals parent.getAgent(). The loop starts at 1
	     * to skip the placeholder, and the last match wins if several match.
	     */
	    public void setOnlyAgent(boolean onlyAgent) {
			this.onlyAgent=onlyAgent;
			for (int i=1;i<indexPointer.size();i++) {
				Agent agent=(Agent)indexPointer.elementAt(i);
				if (agent.getId().equals(parent.getAgent()))
					choice.setSelection(i);
			}
		}

    /**
     * Manager mode ignores selection. For a matching source and a non-placeholder agent without a
     * password, it sets the parent's id and name at once without closing. Password agents wait for
     * OK.
     */
    public void onItemSelected(AdapterView<?> arg0, View source, int y,long x) {
		if (parent.isManagerMode()) return;
	if (source==choice) {
		    int index = choice.getSelectedItemPosition();
			if(index==0) {
					   return;
			}
		final Agent ag=(Agent) indexPointer.elementAt(index);
		if (ag.getPassWord() != null) {
			return;
		}
		parent.setAgentId(ag.getId());
		parent.setAgentname(ag.getName());

		}
		


		}

    /**
     * A shorter copy of the OK logic that runs on any key event from the spinner and then cancels.
     * It returns false so the event still reaches the spinner.
     */
    public boolean onKey(View source, int keyCode, KeyEvent event) {
		if (source == choice) {
			int index = choice.getSelectedItemPosition();
			if (index == 0) {
				return false;
			}
			final Agent ag = (Agent) indexPointer.elementAt(index);

			if (parent.isManagerMode()) {
				if (isLoading()){
					parent.agSelected=ag.getId();
				} else {
				parent.showAgentClients(ag);
				}
			} else {
				if (ag.getPassWord() != null) {
					
					et.show();
				} else {
					parent.setAgentId(ag.getId());
					parent.setAgentname(ag.getName());
				}
			}
			cancel();
		}

		return false;
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
