/*
 * Runs an agent login dialog with a region spinner that filters an agent spinner, plus a password
 * field and an OK button. The constructor fills both spinners from the parent's agentvec, or from
 * its agents map when agentvec is null, then restores the saved region from shared preference
 * "milkarea". It rebuilds the agent list through filter, and waitForComponent sleeps 300 ms on a
 * worker thread before posting ASI so the handler restores the saved "milkmen" agent. Picking a
 * region enables the agent list and password field and filters by group, while picking the label
 * disables them and lists all agents. OK checks the agent's password if one is set, hands the
 * agent to SalesModule, dismisses, and saves both spinner positions.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Login dialog with two spinners, region (gchoice) and agent (choice). Position 0 of each is a
 * label, and indexPointer and gindexPointer hold a "" at 0 so their positions match the adapters.
 */
public class MilkLoginDialog extends Dialog  implements AdapterView.OnItemSelectedListener{
	/**
	 * Message code the handler matches to restore the saved agent position in choice.
	 */
	protected static final int ASI = 65;

	private static final long serialVersionUID = 1L;

	private Button okBtn = null;
	private EditText passtext = null;
	private ArrayAdapter gchoi =null;
	private ArrayAdapter choi =null;
	public Spinner choice = null;
	public Spinner gchoice = null;



	/**
	 * filter replaces this vector with a new one each time, so it always matches the adapter
	 * currently set on choice.
	 */
	private Vector indexPointer = new Vector();
	/**
	 * Holds group ids in the same order as the gchoi entries; filter receives these ids.
	 */
	private Vector gindexPointer =new  Vector();

	private boolean loading=false;

	private SalesModule parent =null;

	/**
	 * The no-argument Handler binds to the thread that builds the dialog, so the ASI message sent
	 * from the worker thread is handled on that thread, where the spinner may be changed.
	 */
	Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {

			try {

				switch (msg.what) {
				case ASI:
					// -1 means no agent was ever confirmed; otherwise this is the position OK
					// stored, applied to whatever list filter built last.
					int pers=parent.sharedPrefs.getInt("milkmen", -1);

					if(pers!=-1){
						choice.setSelection(pers);
					}
					break;
				}
			} catch (Exception er) {
				er.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	private LinearLayout panel;

	public MilkLoginDialog (final SalesModule parent){
		super(parent);

		this.parent = parent;
		if(parent.isTablet){
			this.setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.agenttitle)+"</big></big></big>"));
		}else{
			this.setTitle(parent.getStringR(R.string.agenttitle));
		}
		final SalesModule conc =parent;

		panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);


		this.parent =parent;

		okBtn = new Button(parent);
		okBtn.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP , 22);
		passtext = new EditText(parent);
		// The class and variation flags are separate bits, so adding them sets both and the field
		// masks its input.
		passtext.setInputType(InputType.TYPE_CLASS_TEXT +InputType.TYPE_TEXT_VARIATION_PASSWORD );
		passtext.setSelection(passtext.getText().length());
		// The field stays disabled until a region other than the label is chosen in
		// onItemSelected.
		passtext.setEnabled(false);
		okBtn.setText(parent.getStringR(R.string.ok));



		LinearLayout btnPanel = new LinearLayout(parent);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		btnPanel.addView(okBtn);
		// Sets the OK button to one third of the display width.
		okBtn.setWidth(parent.getWindowManager().getDefaultDisplay().getWidth()/3);
		


		gchoice = new Spinner(conc, Spinner.MODE_DIALOG);
		gchoice.setOnItemSelectedListener(this);
		gchoi = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item,conc.btnFS(18));
		gchoice.setAdapter(gchoi);
		// onItemSelected uses this tag to tell the region spinner's events apart.
		gchoice.setTag("oioi");
		gchoi.add("Region");

		
		
		choice = new Spinner(conc, Spinner.MODE_DIALOG);
		choice.setOnItemSelectedListener(this);
		 choi = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item,conc.btnFS(18));
		choice.setAdapter(choi);
		choi.add("Warehouse");
		choice.setEnabled(false);
		indexPointer.addElement("");
		gindexPointer.addElement("");
		HashMap agents=conc.getAgents();
		if (agents != null) {
			Iterator<Agent> enumer=null;
			if(parent.agentvec!=null){
				enumer=(parent.agentvec.iterator());
			}else
				enumer=(parent.agents.values().iterator());
			while (enumer.hasNext()) {
				Agent agent = enumer.next();

				// With agentIsSelectable, only agents whose id is in mainagents are listed, and
				// only they add regions; otherwise every agent is listed and the region spinner
				// keeps just its label.
				if (parent.agentIsSelectable) {
					
					if(parent.mainagents.contains(agent.getId())){
						choi.add(agent.getName());
						indexPointer.addElement(agent);
						// A group is added once. The check compares whole ids already in the vector.
						if (agent.getGrupp()!=null&&!gindexPointer.contains(agent.getGrupp())){
							gchoi.add(agent.getGruppname());
							gindexPointer.addElement(agent.getGrupp());
						}

					}
				} else {
					choi.add(agent.getName());
					indexPointer.addElement(agent);
				}

			}

		}
		panel.addView(gchoice);
		panel.addView(choice);
		
		panel.addView(passtext);
		panel.addView(btnPanel);
		
		// Example: a saved 2 with gindexPointer of size 3 (placeholder plus two groups) selects
		// the second group, filters by its id and then schedules the agent restore.
		int area=parent.sharedPrefs.getInt("milkarea", -1);
		if(area!=-1&&area<gindexPointer.size()){
			gchoice.setSelection(area);
			filter(""+gindexPointer.elementAt(area),true);
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both positions index their pointer vectors directly, because each vector holds a
				// placeholder at 0 like its adapter.
				int index = choice.getSelectedItemPosition();
				int gindex = gchoice.getSelectedItemPosition();

				// Position 0 is the label, so OK with no agent chosen does nothing.
				if (index != 0) {
					Agent ag= (Agent)indexPointer.elementAt(index);

					// A mismatch only sets the status and returns, leaving the dialog open and the
					// preferences unchanged.
					if(ag.getPassWord()!=null){
						if(!ag.getPassWord().equals(passtext.getText().toString())){
							conc.setStatus("Bad Password");
							return;
						}else{
							conc.setAgentId(ag.getId());
							conc.setAgentname(ag.getName());
							conc.agSelected=(ag.getId());
							getParent().showAgentClients(ag);
							getParent().loadSaved();
							getParent().refOrdCustList();

							dismiss();
						}
					}else{
						conc.setAgentId(ag.getId());
						conc.setAgentname(ag.getName());
						conc.agSelected=(ag.getId());
						getParent().showAgentClients(ag);
						getParent().loadSaved();
						getParent().refOrdCustList();
						dismiss();
					}
					// The positions are saved only after an accepted login and are read back by
					// the constructor and the handler.
					SharedPreferences.Editor editor = getParent().sharedPrefs.edit(); 
					editor.putInt("milkarea", gindex); 					
					editor.commit();
					editor = getParent().sharedPrefs.edit(); 
					editor.putInt("milkmen", index); 					
					editor.commit();
				}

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
	/**
	 * Rebuilds the agent list for one group, or for all agents when grupp is null, with the label
	 * at position 0 as in the constructor.
	 */
	private void filter(String grupp, boolean start){
		HashMap agents = getParent().getAgents();
		if (agents != null) {
			// A new vector and adapter restart both lists at the label, so positions line up
			// again.
			indexPointer=new Vector();
			choi = new MyAdapterSpinner(parent,
					android.R.layout.simple_spinner_item,getParent().btnFS(18));
			choi.add("Warehouse");
			indexPointer.addElement("");
			// The spinner is taken out and put back at index 1, between the region spinner and the
			// password field.
			panel.removeView(choice);
			choice.setAdapter(choi);
			Iterator<Agent> enumer=null;
			if(parent.agentvec!=null){
				enumer=(parent.agentvec.iterator());
			}else
				enumer=(parent.agents.values().iterator());

			while (enumer.hasNext()) {
				Agent agent = enumer.next();
				// A null grupp keeps every agent, and a non-null one keeps only exact group
				// matches; no mainagents check is applied here.
				if(grupp!=null&&!grupp.equals(agent.getGrupp()))
					continue;
				choi.add(agent.getName());
				indexPointer.addElement(agent);
			}
		}
		try{
		// When agents was null the removal was skipped and addView throws because choice still has
		// a parent; the catch ignores that.
		panel.addView( choice,1);
		}catch(Exception e){}
		// Only the constructor passes true, so the saved agent is restored only at startup.
		if(start)
			waitForComponent();
	}


	// Restores the saved agent selection shortly after the spinner was rebuilt.
	public void waitForComponent() {
		Runnable rf = new Runnable() {

			public void run() {

				try {
					// The sleep runs on the worker thread; the spinner itself is changed only by
					// the handler.
					Thread.sleep(300);

					Message m = new Message();
					m.what = ASI;
					myViewUpdateHandler.sendMessage(m);

					Thread.currentThread().interrupt();

				} catch (InterruptedException e) {

				}
			}
		};
		Thread thr = new Thread(rf);
		thr.start();

	}



	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void onItemSelected(AdapterView< ?> arg0, View arg1, int arg2,
			long arg3) {
		// Outside manager mode, an agent selection updates the parent immediately, before OK is
		// pressed.
		if (!parent.isManagerMode()) {
			if (arg1 == choice) {
				int index = choice.getSelectedItemPosition();
				if (index != 0) {
					Agent ag= (Agent)indexPointer.elementAt(index);
					parent.setAgentId(ag.getId());
					parent.setAgentname(ag.getName());
				}
			}
		}
		if(arg0.getTag()!=null&&arg0.getTag().equals("oioi")){
			int index = gchoice.getSelectedItemPosition();
			
			// A real region enables input and filters by its group id; the label clears and
			// disables the password and agent list and shows all agents.
			if (index != 0) {
				choice.setEnabled(true);
				passtext.setEnabled(true);
				filter((String) gindexPointer.elementAt(index),false);
			}else{
				passtext.setText("");
				passtext.setEnabled(false);
				choice.setSelection(0);
				choice.setEnabled(false);
				filter(null,false);
			}
		}
		
	}

	public void onNothingSelected(AdapterView< ?> arg0) {

	}

}
