/*
 * Lets the user choose a dealer in a spinner and applies it either to the order lines being
 * entered or to the selected customer, then refreshes the product list. Spinner entries and
 * indexPointer are filled together, so a spinner position maps to a dealer id. OK also checks the
 * customer's blocking dealers and updates the customer info texts. The back key applies the choice
 * without those steps.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class DealerDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	private Spinner choiceSP = null;
	private CheckBox onWare = null;
	private SalesModule conc = null;
	private Product prod = null;
	private int sel = 0;
	public ArrayAdapter choice = null;
	private Customer cust = null;
	private boolean setOrder = false;
	private Button okBtn = null;
	/**
	 * Dealer ids in spinner order: spinner position i maps to element i here, so both must be
	 * rebuilt together.
	 */
	private Vector indexPointer = new Vector();
	private boolean getsetOrder() {
		return setOrder;
	}
	public DealerDialog(final SalesModule parent, final boolean setOrder) {
		super(parent);
		conc = parent;
		this.setOrder = setOrder;
		if(conc.isTablet){
			setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.dealerframetitle)+"</big></big></big>"));
		}else{
			setTitle(conc.getStringR(R.string.dealerframetitle));
		}
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(parent.scale(150),parent.scale(55));
		btnParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		// Opening resets the parent's product filter to entry 0. The stock checkbox then switches
		// it to entry 1 when checked and back to 0 when cleared.
		parent.prodFilter.getSelFilter().setSelection(0);
		onWare = new CheckBox(parent);
		onWare.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		onWare.setText(parent.getStringR(R.string.dealerstocks));
		onWare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					parent.prodFilter.getSelFilter().setSelection(1);
				}else{
					parent.prodFilter.getSelFilter().setSelection(0);
				}
			}
		});
		okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.setLayoutParams(btnParams);
		cust = (Customer)conc.getKliendid().get(conc.getCustID());
		choiceSP = new Spinner(conc,Spinner.MODE_DIALOG);
		choice = new MyAdapterSpinner(conc,android.R.layout.simple_spinner_item,parent.btnFS(22));
		choiceSP.setAdapter(choice);
		Iterator enumer = parent.getDealersPointer().iterator();
		while(enumer.hasNext()){
			Dealer dealer = (Dealer)enumer.next();
			indexPointer.addElement(dealer.getId());
			choice.add(dealer.getName());
			choiceSP.setSelection(0);
		}
		panel.addView(choiceSP);
		panel.addView(onWare);
		panel.addView(okBtn);
		okBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String dealer = null;
				try{
					// An empty spinner reports position -1, so elementAt throws; the exception is
					// swallowed and leaves dealer null, and the click only dismisses.
					dealer = (String)indexPointer.elementAt(choiceSP.getSelectedItemPosition());
				}catch (Exception e) {
				}
				if(dealer!=null){
					Dealer dea = parent.getDealersList().get(dealer);
					// Order mode changes only the parent's dealer for order lines. Otherwise the
					// customer's default dealer is cleared, the choice becomes its current dealer,
					// and a mapped mail address is copied.
					if(getsetOrder()){
						parent.setOrderLinesDealer = true;
						parent.currentDealer = dea;
					}else{
						cust.setDefaultDealer(null);
						cust.setCurrentDealer(dea);
						if(parent.dealerMail != null && parent.dealerMail.get(dealer)!=null){
							cust.setCurrentmail((String)parent.dealerMail.get(dealer));
						}
					}
					// This reads the customer's current dealer, so in order mode the checks below
					// use the dealer the customer already had.
					Dealer dfltDlr = cust.getCurrentDealer();
					String blDlr = cust.getBlockingDealer();
					if(dfltDlr!=null && blDlr!=null){
						// The blocking list holds dealer ids separated by "|". For "D1|D2" with
						// current dealer D2, one OverLimit dialog opens; each matching token opens
						// its own.
						StringTokenizer st = new StringTokenizer(blDlr,"|");
						while(st.hasMoreTokens()){
							String s = st.nextToken();
							if(s.equals(dfltDlr.getId())){
								OverLimit ol = new OverLimit(conc, 0.0);
								ol.show();
							}
						}
						if(dfltDlr.getCusts()!=null){
							for(int i=0; i < dfltDlr.getCusts().size(); i++){
								DealerCustomer dc = (DealerCustomer)dfltDlr.getCusts().elementAt(i);
								if(dc.getID().equals(cust.getID())){
									conc.cliInfo2.setText(conc.cliInfo2.getText()+conc.addLF(conc.cliInfo2.getText())+dfltDlr.getName()  + " "+(conc.getStringR(R.string.custid))+": ("+dc.getDeaCustCode()+")");
								}
							}
						}
						conc.cliInfo.setText(conc.getStringR(R.string.selected)+": "+dfltDlr.getName()+"\n"+conc.cliInfo.getText());
						LinkifyOwn.addLinks(conc.cliInfo, 15, conc);
						conc.cliInfo.setLinkTextColor(Color.parseColor("#1DC8D1"));
						LinkifyOwn.addLinks(conc.cliInfo2, 15, conc);
						conc.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1"));
					}
					// After setProd, the refreshed list scrolls back to row sel and shows its pad;
					// without a product only the refresh runs.
					if(getProd()!=null){
						parent.manageProdList();
						parent.getProdList().selectAndScroll(sel);
						parent.getProdList().pad.show();
					}else{
						parent.manageProdList();
					}
				}
				dismiss();
			}
		});
		// Posting defers the click until the spinner is laid out, so the dealer picker opens by
		// itself when the dialog appears.
		choiceSP.post(new Runnable(){
			@Override
			public void run() {
				choiceSP.performClick();				
			}
			
		});
	}

	public Product getProd() {
		return prod;
	}
	/**
	 * Limits the choice to dealers with positive stock of prod, each labelled with that stock: a
	 * stock of 5.0 gives "[5.0] " before the name. indexPointer is replaced so positions stay
	 * aligned. If no dealer qualifies, the spinner is empty and OK only closes.
	 */
	public void setProd(Product prod, int sel) {
		this.prod = prod;
		this.sel = sel;
		indexPointer=new Vector();
		choice.clear();
		Iterator enumer = conc.getDealersPointer().iterator();
		while(enumer.hasNext()){
			Dealer dealer = (Dealer)enumer.next();
			double stock = dealer.getStock(prod);
			if(stock > 0){
				indexPointer.addElement(dealer.getId());
				choice.add("["+stock+"] "+dealer.getName());
				choiceSP.setSelection(0);
			}
		}
	}

	/**
	 * Applies the choice like OK, but without the blocking check or the info texts. Any failure,
	 * such as an empty spinner, is ignored and the dialog still closes.
	 */
	public void onBackPressed(){
		try{
			String dealer = (String)indexPointer.elementAt(choiceSP.getSelectedItemPosition());
			if(getsetOrder()){
				conc.setOrderLinesDealer = true;
				conc.currentDealer = conc.getDealersList().get(dealer);
			}else{
				cust.setDefaultDealer(null);
				((Customer)conc.getKliendid().get(conc.getCustID())).setCurrentDealer(conc.getDealersList().get(dealer));
				if(conc.dealerMail != null && conc.dealerMail.get(dealer)!=null){
					((Customer)conc.getKliendid().get(conc.getCustID())).setCurrentmail((String)conc.dealerMail.get(dealer));
				}
			}
			if(getProd()!=null){
				conc.manageProdList();
				conc.getProdList().selectAndScroll(sel);
				conc.getProdList().pad.show();
			}else{
				conc.manageProdList();
			}
		}catch (Exception e) {
		}
		super.onBackPressed();
	}

}
