/*
 * Records a complaint about the currently selected products for the selected customer, from an
 * amount, a reason chosen in a spinner and a free comment. The reason list depends on the
 * "language" property: error2 when it equals "latvian", otherwise error1. Pressing OK checks that
 * the amount is not blank and that a real reason is chosen, showing an InfoDialog and staying open
 * if not. Otherwise saveInfo builds a Defective with one line per selected product, hands it to
 * conc.setPretension, and the dialog closes.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class PretensionDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Index 0 in each list is the prompt, which validation rejects. Each later entry's leading
	 * number equals its spinner position, and that position is stored as the reason code.
	 */
	String[] error1={" *Vali pretensioon","1 Kaupa V\ufffdhem",
			"2 Kaupa rohkem","3 Kaup Aegunud",
			"4 Kaup Defektiga","5 Markeerimata",
			"6 Muu Mure"};
	String[] error2={" *Izv\u0113lies pretenziju","1 nav kor\ufffda","2 \ufffd\ufffd\ufffdbs kor\ufffdis","3 nepareizais kor\ufffdis","4 kor\ufffdis lai\ufffd gar\ufffdm","5 iepakojum\ufffd tr\ufffdkst pud.","6 nepareiz\ufffd pudele","7 boj\ufffdta pudele(caurums)","8 tuk\ufffda pudele (aizkor\ufffd\ufffdta)","9 pudele net\ufffdra"};
	private SalesModule conc=null;
	/**
	 * Reset to true on each OK press and cleared only when validation fails, which is what keeps
	 * the dialog open for correction.
	 */
	private boolean dispose = true;
	private TextField amountFld = null;
	private TextField coFld = null;
	private Spinner choice=null;
	
	public PretensionDialog(final SalesModule conc) {
		super(conc);
		this.conc=conc;
		if (conc.isTablet) setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.pretension)+"</big></big></big>"));
			else setTitle(conc.getStringR(R.string.pretension));
		LinearLayout   mainPanel = new LinearLayout(conc);
		// mainPanel keeps LinearLayout's default horizontal orientation, and btnPanel is added
		// before nPanel, so OK comes first.
		setContentView(mainPanel);

		LinearLayout nPanel =  new LinearLayout(conc);
		LinearLayout btnPanel = new LinearLayout(conc);
		Button       okBtn     = new Button(conc);

		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		okBtn.setText(conc.getStringR(R.string.ok));
		btnPanel.addView(okBtn);
		mainPanel.addView(btnPanel);

		TextView    amountLbl  = new TextView(conc);
		amountLbl.setText("*"+conc.getStringR(R.string.amount)+":");
		LinearLayout amPanel   = new LinearLayout(conc);
		nPanel.addView(amPanel);
		amPanel.addView(amountLbl);
		mainPanel.addView(nPanel);
		amountFld  = new TextField(conc, 5);
		amPanel.addView(amountFld.getView());
		
		TextView    coLabel    = new TextView(conc);
		coLabel.setText(conc.getStringR(R.string.comment)+":");
		LinearLayout coPanel   = new LinearLayout(conc);
		// getChoice builds a fresh spinner and stores it in choice, so it must be called exactly
		// once, before the OK handler reads choice.
		nPanel.addView(getChoice());
		nPanel.addView(coPanel);		
		coPanel.addView(coLabel);
		coFld      = new TextField(conc, 12);
		coPanel.addView(coFld.getView());
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				try {
					dispose = true;
					// A whitespace-only amount counts as empty, and position 0 is the prompt.
					if ((amountFld.getText().trim().length() == 0)||(choice.getSelectedItemPosition()==0)){
						InfoDialog info = new InfoDialog(conc, false, false,null,false,false,false);
						info.addLine(conc.getStringR(R.string.mustfill));
						info.show();
						dispose = false;
						return;
					}
					saveInfo();
				} catch (Exception ex) {
					// If saveInfo throws, the error is shown but dispose is still true, so the
					// dialog closes anyway.
					conc.showError(ex);
				}
				if (dispose) {
					cancel();
				}
			}
		});
	}

	/**
	 * Every selected product gets a line carrying the same amount text, reason position, and a
	 * description built as the reason text plus " Com: " plus the comment, e.g. "<reason> Com: box
	 * wet". With no products selected, an empty Defective is still passed to setPretension.
	 */
	private void saveInfo() throws Exception {
		Defective pret = new Defective(conc.getAgent(), conc.getAgentname());
		Customer cust = conc.getSelectedCustomer();
		Object[] prods = conc.getProdList().getSelectedObjects();
		for (int i = 0; i < prods.length; i++) {
			Product prod = (Product) prods[i];
			DefectiveLine dl = new DefectiveLine((String) cust.getID(), cust.getName(),
					prod.getID(), prod.getName(), prod.getGroupSecond(), amountFld

							.getText(), "", choice.getSelectedItemPosition(),choice.getSelectedItem()+" Com: "+coFld.getText() );
			pret.addDefectiveLine(dl);
		}
		conc.setPretension(pret);
		
	}
	
	    private Spinner getChoice(){
	    	choice=new Spinner(conc, Spinner.MODE_DIALOG);
	    	choice.setAdapter(new ArrayAdapter<String>(conc, android.R.layout.simple_spinner_item));

			for (int i = 0 ; i < getError().length ; i++ )
				 ((ArrayAdapter) choice.getAdapter()).add(getError()[i]);
			return choice;
	    	
	    }
	    
	    /**
	     * Exact, case-sensitive match on "latvian"; any other value selects error1.
	     */
	    private String[] getError(){
	    	String[] error =null;
			if (conc.getProperties().getProperty("language").equals("latvian")){error=error2;}
				else {error=error1;}
				return error;
	    }
}
