/*
 * Builds a dialog where a product at the selected customer is rated with five choice spinners and
 * an optional free-text comment, then saved as one evaluation line. The constructor creates the
 * spinners and adapters and fills them through initLabelsAndChoices. It then lays out a button row
 * above five label/spinner rows. The comment button opens a text dialog whose OK handler stores
 * the text with setComment. The OK button runs saveInfo, which reads the spinner positions and
 * that comment, builds a SuperVisorEvalLine tagged "KP" and records it in the supervisor info, the
 * customer and the parent's maps, then ends the supervisor step and closes.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class SVKPDialog extends Dialog  {

	private static final long serialVersionUID = 1L;
	private SalesModule parent=null;
	
	/**
	 * saveInfo stores the selected positions of these spinners, not their shown texts.
	 */
	private Spinner  kpPlanoCHSP=null,kpSortCHSP=null,kpSortExtraCHSP=null,kpShareCHSP=null,kpPriceCHSP=null;
	private ArrayAdapter kpPlanoCH=null,kpSortCH=null,kpSortExtraCH=null,kpShareCH=null,kpPriceCH=null;
	private TextView  kpPriceLabel=null,kpPlanoLabel=null,kpSortLabel=null,kpextrasortLabel=null;
	private Product prod=null;
	
	/**
	 * mustbe and ideal are not read here; they are copied unchanged into the saved line.
	 */
	private int mustbe=0,ideal=0;
	
	private String comment=null,custcomm=null;
    
    /**
     * None of these private fields is assigned after its declaration, so the saved line carries 0
     * in each of their slots; restres reaches it through getInt as 0.
     */
    private double restres=0,amount=0,evalact1=0,evalact2=0,evalactall=0,custeval=0;
	/**
	 * May be null when the dialog is built; saveInfo then creates one from the parent's agent and
	 * agent name.
	 */
	private SupervisorInfo vi=null;
	
	public SVKPDialog(SalesModule parent,Product prod,int mustbe,int ideal,String custcomm,SuperVisorEvalLine line,SupervisorInfo vi) {
		super(parent);
		this.parent=parent;
		this.prod=prod;
		this.vi=vi;
		this.custcomm=custcomm;
		this.mustbe=mustbe;
		this.ideal=ideal;		
				
		// Mode 0 is Spinner.MODE_DIALOG, so each spinner opens its choices as a popup dialog.
		kpPlanoCHSP=new Spinner(parent,0);
		kpSortCHSP=new Spinner(parent,0);
		kpSortExtraCHSP=new Spinner(parent,0);
		kpShareCHSP=new Spinner(parent,0);
		kpPriceCHSP=new Spinner(parent,0);
		kpPlanoCH=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		kpPlanoCHSP.setAdapter(this.kpPlanoCH);
		kpSortCH=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		kpSortCHSP.setAdapter(this.kpSortCH);
		kpSortExtraCH=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		kpSortExtraCHSP.setAdapter(this.kpSortExtraCH);
		kpShareCH= new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		kpShareCHSP.setAdapter(this.kpShareCH);
		kpPriceCH=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item,parent.btnFS(18));
		kpPriceCHSP.setAdapter(this.kpPriceCH);
		
		
		kpPriceLabel=new TextView(parent);
		kpPlanoLabel=new TextView(parent);
		kpSortLabel=new TextView(parent);
		kpextrasortLabel=new TextView(parent);
		setTitle(prod.getName()+"KPAnkeet");
		// The default title view is made multi-line so long product names wrap. On tablets the
		// title is then set again with three nested big tags to enlarge it.
		TextView textView = (TextView) findViewById(android.R.id.title);		
		textView.setSingleLine(false);
		if(parent.isTablet)
        	 setTitle(Html.fromHtml("<big><big><big>"+prod.getName()+"KPAnkeet</big></big></big>"));
         else
        	 setTitle(prod.getName()+"KPAnkeet");
		
		LinearLayout mainPanel = new LinearLayout(parent);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainPanel);
		
		// Must run after the label and adapter objects above exist, because it writes texts and
		// choices into them.
		initLabelsAndChoices();		

		Button okBtn=new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// A LightingColorFilter with add 0 multiplies the button background's colours by the given
		// colour, tinting it green.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));	
		okBtn.setWidth(parent.scale(100));
		Button commBtn=new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setText(parent.getStringR(R.string.comment));
		
		// Stretched columns let the comment and OK buttons share the row width. The table is added
		// to mainPanel before the spinner rows, so the buttons sit at the top.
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
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If saveInfo throws, end() is skipped, the error is shown and the dialog stays
				// open so the entry is kept.
				try {
					saveInfo();					
					// end() is reached only after saveInfo returned normally.
					getConc().superVisor.end();
					SVKPDialog.this.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(parent, e.toString(), Toast.LENGTH_LONG).show();
				}				
			}
		});

		// Rows are added top to bottom: sort, extra, share, price, planogram.
		LinearLayout a2Panel = new LinearLayout(parent);
		a2Panel.setGravity(Gravity.CENTER_HORIZONTAL);
		a2Panel.addView(kpSortLabel);
		a2Panel.addView(kpSortCHSP);
		mainPanel.addView(a2Panel);
		
		LinearLayout bgPanel = new LinearLayout(parent);
		bgPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		bgPanel.addView(kpextrasortLabel);
		bgPanel.addView(kpSortExtraCHSP);
		mainPanel.addView(bgPanel);
		
		LinearLayout bcPanel = new LinearLayout(parent);
		bcPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView kpShareLabel=new TextView(parent);
		kpShareLabel.setText("Share");
		
		bcPanel.addView(kpShareLabel);
		bcPanel.addView(kpShareCHSP);		
		mainPanel.addView(bcPanel);		
				
		LinearLayout efPanel = new LinearLayout(parent);
		efPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		efPanel.addView(kpPriceLabel);
		efPanel.addView(kpPriceCHSP);
		mainPanel.addView(efPanel);
		
		LinearLayout egPanel = new LinearLayout(parent);
		egPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		egPanel.addView(kpPlanoLabel);
		egPanel.addView(kpPlanoCHSP);
		mainPanel.addView(egPanel);	
	}
	
	private void initLabelsAndChoices() {
		String riga="";
		kpSortLabel.setText(parent.getStringR(R.string.no2));
		// Keeps the first five characters of the resource string; a string shorter than five
		// characters makes substring throw StringIndexOutOfBoundsException.
		riga=parent.getStringR(R.string.planogram).substring(0,5);
		kpPlanoLabel.setText(riga);
		kpPriceLabel.setText(parent.getStringR(R.string.price));
		kpextrasortLabel.setText("Ekstra");
		// Each yes/no spinner uses positions 0 "-", 1 "Yes", 2 "No", so a saved 0 means no answer
		// was picked.
		kpSortCH.add("-");
		kpSortCH.add("Yes");
		kpSortCH.add("No");
		
        kpPlanoCH.add("-");
        kpPlanoCH.add("Yes");
        kpPlanoCH.add("No");
        
        // Thirty entries "0" to "29", so the stored position equals the number shown.
        for (int i=0;i<30;i++)
        	kpSortExtraCH.add(i+"");
        
        kpShareCH.add("-");
        kpShareCH.add("Yes");
        kpShareCH.add("No");
        
        kpPriceCH.add("-");
        kpPriceCH.add("Yes");
        kpPriceCH.add("No");
	}
	
	
	private void setComm(){
		// The comment editor is a separate dialog; its buttons get listeners here before it is
		// shown.
		final TextDialog textDialog=new TextDialog(getPar(),false,false,true,"",0,false,false,false);
		Button comOKBtn = textDialog.getOkBtn();
		Button canCOMBtn = textDialog.getCanBtn();
		
		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel closes without touching the stored comment.
				textDialog.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
			
		comOKBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// The text is read after remTextChoice and stored with setComment; saveInfo
					// later passes it through Utils.enCode.
					textDialog.remTextChoice();
			        
					setComment(textDialog.getText());					
					textDialog.dismiss();
					// A second forced toggle after dismissing pairs with the one made when the
					// editor opened.
					InputMethodManager imm = (InputMethodManager)parent.getSystemService(
						    Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		textDialog.remInfo();
		textDialog.show();
		InputMethodManager imm = (InputMethodManager) parent.getSystemService(
			    Context.INPUT_METHOD_SERVICE);
			// The forced toggle brings up the soft keyboard as soon as the editor is shown.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
	}
	public SalesModule getPar(){
		return parent;
	}	
	private void saveInfo() throws Exception{
		if(vi==null)
			vi=new SupervisorInfo(parent.getAgent(),parent.getAgentname());
		
		Customer cust=parent.getSelectedCustomer();
		String custagent=null,custagentname=null;
		// Only the first main agent is used. Any exception while looking up its name, such as no
		// entry for that code, falls back to the code itself. With no main agent both values stay
		// null.
		if(cust.getMainAgent()!=null && cust.getMainAgent().size()>0){
        	custagent=cust.getMainAgent().get(0);
        	try{
        		custagentname=parent.getAgents().get(custagent).getName();
        	}catch(Exception e){
        		custagentname=custagent;
        	}
        }
		
		// Customer and product names and both comments go through Utils.enCode. The five spinner
		// positions, the type tag "KP" and the current time in epoch milliseconds as a string fill
		// the line.
		SuperVisorEvalLine line=new SuperVisorEvalLine(
				cust.getID(),Utils.enCode(cust.getName() ),prod.getID(),Utils.enCode(	prod.getName()),
                0,amount,0,kpPlanoCHSP.getSelectedItemPosition(),kpSortCHSP.getSelectedItemPosition(),
                kpPriceCHSP.getSelectedItemPosition(),kpShareCHSP.getSelectedItemPosition(),kpSortExtraCHSP.getSelectedItemPosition(),
                getInt(restres),false,false,true,false,evalact1, evalact2, evalactall, custeval,Utils.enCode(custcomm),
                Utils.enCode(getComment()),custagent,Utils.enCode(custagentname),mustbe,ideal,"KP",null,""+Calendar.getInstance().getTime().getTime(),cust.getMustBeAssort(),-1,-1);
		line.setBestBefore(prod.getGroup());
		vi.addSuperVisorEvalLine(line);
		// Setting entered on the parent marks that an evaluation was recorded during this visit.
		getConc().entered=true;
		cust.addSVLine(line);
		parent.getSelectedCustomer().setSuperVisorFill(false);
		// The key is the customer ID concatenated with the product's getDiscgroup value, mapped to
		// the current time in milliseconds; products with a null value get no entry.
		if(prod.getDiscgroup()!=null)
		parent.superVisorFilledByID.put(cust.getID()+prod.getDiscgroup(),new Date().getTime());
		parent.superVisorFill.put(cust.getID(),new Date());	
	}
	// Integer part of the value, cut from its decimal string form
	private int getInt(double value){
		// Example: restres 0.0 becomes "0.0", is cut to "0" and parses to 0.
		String valstr = value+"";
		valstr=valstr.substring(0,valstr.indexOf("."));
		return Integer.parseInt(valstr);
		
	}
	/**
	 * Returns the same object as getPar.
	 */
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
