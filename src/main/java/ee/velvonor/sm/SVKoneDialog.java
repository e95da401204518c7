/*
 * Builds a dialog that records, for a product at the selected customer, one choice from "-", "1",
 * "2", "3" and a sum picked from a fixed list, plus an optional comment. The constructor creates
 * two dialog-mode spinners, fills them through initLabelsAndChoices and places the button row
 * above the two spinner rows. The comment button opens a text dialog that stores its text with
 * setComment. The OK button runs saveInfo, which turns the selected sum into amount, builds a
 * SuperVisorEvalLine tagged "KONE" and records it in the supervisor info, the customer and the
 * parent's maps. The dialog then ends the supervisor step and closes.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import java.util.Calendar;
import java.util.Date;

/**
 * It is its own selection listener for koneCHSP, with empty callbacks, so a selection changes
 * nothing beyond the spinner's own display.
 */
public class SVKoneDialog extends Dialog implements AdapterView.OnItemSelectedListener {

	private static final long serialVersionUID = 1L;
	private TextView kpSortLabel=null,koneSumLabel=null;
	private Spinner koneCHSP=null,koneSumCHSP=null;
	private ArrayAdapter koneCH=null,koneSumCH=null;
	private SalesModule parent=null;
	private Product prod=null;
	private String comment=null,custcomm=null;
	/**
	 * Holds the last saved sum and keeps it between saveInfo calls on the same dialog.
	 */
	private double amount=0;
	private SupervisorInfo vi=null;
	/**
	 * The saved line gets 0 in the two slots where SVKPDialog passes mustbe and ideal.
	 */
	public SVKoneDialog(SalesModule parent,Product prod,int mustbe,int ideal,String custcomm,SuperVisorEvalLine line,SupervisorInfo vi) {
		super(parent);
		this.parent=parent;
		this.vi=vi;
		this.prod=prod;
		this.custcomm=custcomm;
		
		// trim drops surrounding whitespace from the product name before the suffix is appended.
		// On tablets the title is replaced by an enlarged HTML version.
		setTitle(prod.getName().trim()+"Tarkastus");
		if(parent.isTablet)
       	 setTitle(Html.fromHtml("<big><big><big>"+prod.getName().trim()+"Tarkastus</big></big></big>"));
        else
       	 setTitle(prod.getName().trim()+"Tarkastus");
		
		LinearLayout mainPanel = new LinearLayout(parent);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainPanel);
		
		// Looked up after setContentView and made multi-line so long titles wrap.
		TextView textView = (TextView) findViewById(android.R.id.title);		
		textView.setSingleLine(false);
		
		kpSortLabel=new TextView(parent);
		koneSumLabel=new TextView(parent);
		koneCHSP=new Spinner(parent,Spinner.MODE_DIALOG);
		koneSumCHSP=new Spinner(parent,Spinner.MODE_DIALOG);
		koneCH=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		koneSumCH=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		
		koneCHSP.setAdapter(koneCH);
		koneSumCHSP.setAdapter(koneSumCH);
		
		initLabelsAndChoices();
		
		Button okBtn=new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));	
		okBtn.setWidth(parent.scale(100));
		Button commBtn=new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setText(parent.getStringR(R.string.comment));
		
		TableLayout tl = new TableLayout(parent);
		tl.setStretchAllColumns(true);
		TableRow tr = new TableRow(parent);
		tl.addView(tr);
		tl.setOrientation(LinearLayout.HORIZONTAL);
		tl.setGravity(Gravity.CENTER);
		
		tr.addView(commBtn);
		tr.addView(okBtn);
		mainPanel.addView(tl);
				
		commBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setComm();
			}
		});
		
		// Unlike SVKPDialog, dismiss runs outside the try, so the dialog closes even when saving
		// fails. In that case end() is skipped and the error only reaches the stack trace.
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					saveInfo();					
					getConc().superVisor.end();
				} catch (Exception e) {
					e.printStackTrace();
				}				
				SVKoneDialog.this.dismiss();
			}
		});

		LinearLayout a2Panel = new LinearLayout(parent);
		a2Panel.setGravity(Gravity.CENTER_HORIZONTAL);
		a2Panel.addView(kpSortLabel);
		a2Panel.addView(koneCHSP);
		
		LinearLayout bgPanel = new LinearLayout(parent);
		bgPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		bgPanel.addView(koneSumLabel);
		bgPanel.addView(koneSumCHSP);
		// Both rows are added after the button table, so the buttons stay on top.
		mainPanel.addView(a2Panel);
		mainPanel.addView(bgPanel);
		
	}
	
	private void initLabelsAndChoices() {
		kpSortLabel.setText(parent.getStringR(R.string.no2));
		koneSumLabel.setText("Kust.Arvio \ufffd");
		
		// Position 0 "-" means no choice, and positions 1 to 3 match the digit shown; saveInfo
		// stores the position.
		koneCH.add("-");
		koneCH.add("1");
		koneCH.add("2");
		koneCH.add("3");
		// The sum list is 0 to 500 by 50 (11 entries), 600 to 1000 by 100 (5) and 1500 to 10000 by
		// 500 (18), which gives 34 entries with "0" at position 0.
		for(int i=0;i<501;i+=50)
            koneSumCH.add(i+"");
		    
		for(int i=600;i<1001;i+=100)
            koneSumCH.add(i+"");
		
		for(int i=1500;i<10001;i+=500)
            koneSumCH.add(i+"");
		
		koneCHSP.setOnItemSelectedListener(this);		         
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	private void setComm(){
		// Same comment flow as in SVKPDialog: cancel closes and toggles the keyboard, and OK
		// stores the text and toggles it again.
		final TextDialog tt=new TextDialog(getPar(),false,false,true,"",0,false,false,false);
		Button comOKBtn = tt.getOkBtn();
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
					InputMethodManager imm = (InputMethodManager)parent.getSystemService(
						    Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		tt.remInfo();
		tt.show();
		InputMethodManager imm = (InputMethodManager) parent.getSystemService(
			    Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
	}
	public SalesModule getPar(){
		return parent;
	}	
	private void saveInfo() throws Exception{
		if(vi==null)
		vi=new SupervisorInfo(parent.getAgent(),parent.getAgentname());
		Customer cust=parent.getSelectedCustomer();
		// Never changed, so the line always carries 0 in this slot.
		double grtot=0;
		// amount takes the sum shown: "600" is saved as 600.0. Position 0 leaves amount unchanged,
		// which is 0 unless saveInfo already ran.
		if(koneSumCHSP.getSelectedItemPosition()!=0)
			amount=Double.valueOf(koneSumCHSP.getSelectedItem().toString());
		String custagent=null,custagentname=null;
		// Same lookup as SVKPDialog: only the first main agent is used, and a failed name lookup
		// falls back to its code.
		if(cust.getMainAgent()!=null && cust.getMainAgent().size()>0){
        	custagent=cust.getMainAgent().get(0);
        	try{
        		custagentname=parent.getAgents().get(custagent).getName();
        	}catch(Exception e){
        		custagentname=custagent;
        	}
        }
		// The spinner choice goes in the last-but-two argument, where SVKPDialog passes the
		// customer's must-be assortment. Here the agent code is encoded and the comment is passed
		// as typed; all rating slots are 0.
		SuperVisorEvalLine line=new SuperVisorEvalLine(cust.getID(),Utils.enCode(cust.getName()),prod.getID(),Utils.enCode(	prod.getName()),
				  0,amount,grtot,0,0,0,0,0,0,
                 false,false,true,false,0,0,
                 0,0,Utils.enCode(custcomm),getComment(),Utils.enCode(custagent),Utils.enCode(custagentname),0,0,"KONE",null,""+Calendar.getInstance().getTime().getTime(),koneCHSP.getSelectedItemPosition(),-1,-1);
		line.setBestBefore(prod.getGroup());
		vi.addSuperVisorEvalLine(line);
		getConc().entered=true;
		cust.addSVLine(line);		
		// The customer's fill time is recorded before the per-product entry. As in SVKPDialog, a
		// product with a null getDiscgroup value gets no entry.
		parent.superVisorFill.put(cust.getID(),new Date());
		if(prod.getDiscgroup()!=null)
		parent.superVisorFilledByID.put(cust.getID()+prod.getDiscgroup(),new Date().getTime());
		
		parent.getSelectedCustomer().setSuperVisorFill(false);
	}
	public SalesModule getConc(){
		return parent;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

}
