/*
 * Shows one dealer's assortment at a time: a spinner lists dealers, and each selection rebuilds
 * the list below from that dealer's products. Each dealer product is resolved to a full Product,
 * and entries without a matching product are skipped. Row text combines stock, last stock date,
 * the dealer's product code and the filtered product name. The close button cancels the dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Enumeration;
import java.util.Iterator;

class DealerProductDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	private static final long serialVersionUID = 1L;
	private ListView listLV = null;
	private SalesModule conc = null;
	private Spinner chSP = null;
	private Button closeBtn = null;
	private MyAdapterSpinner ch = null;
	private MyAdapterProdList list = null;
	public DealerProductDialog(SalesModule conc) {
		super(conc);
		if(conc.isTablet){
			setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.dealassort)+"</big></big></big>"));
		}else{
			setTitle(conc.getStringR(R.string.dealassort));
		}
		this.conc = conc;
		LinearLayout panel = new LinearLayout(conc);
		panel.setBackgroundColor(Color.BLACK);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);
		TableLayout btnPanel = new TableLayout(conc);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(conc);
		btnPanel.addView(buttonRow);
		closeBtn = new Button(conc);
		closeBtn.setText(conc.getStringR(R.string.close));
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		closeBtn.setOnClickListener(this);
		buttonRow.addView(closeBtn);
		listLV = new ListView(conc);
		// The list takes the full display width and five sevenths of the height, computed in
		// integer steps: a height of 1280 gives 1280/7 = 182, then times 5 = 910 pixels.
		listLV.setLayoutParams(new LinearLayout.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(),
				conc.getWindowManager().getDefaultDisplay().getHeight()/7*5));
		listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listLV.setClickable(true);
		listLV.setBackgroundColor(Color.WHITE);
		list = new MyAdapterProdList(conc, R.id.post);
		listLV.setAdapter(list);
		listLV.setBackgroundColor(Color.BLACK);
		chSP = new Spinner(conc,Spinner.MODE_DIALOG);
		ch = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item,conc.btnFS(18));
		chSP.setAdapter(ch);
		chSP.setOnItemSelectedListener(this);
		// When the ware collection holds a dealer with id "OMA", the spinner offers only the
		// dealer whose id equals the agent. Otherwise it lists every dealer.
		boolean omaladu = false;
		if(conc.getWarePointer() != null){
			Iterator enumer = conc.getWarePointer().iterator();
			while(enumer.hasNext()){
				Dealer dealer = (Dealer)enumer.next();
				if(dealer.getId().equals("OMA")){
					omaladu = true;
				}
			}
		}
		Iterator enumer = conc.getDealersPointer().iterator();
		while(enumer.hasNext()){
			if(omaladu){
				Dealer dealer = (Dealer)enumer.next();
				if(dealer.getId().equals(conc.agent)){
					ch.add(dealer.getName());
				}
			}else{
				Dealer dealer = (Dealer)enumer.next();
				ch.add(dealer.getName());
			}
		}
		TableLayout nPanel = new TableLayout(conc);
		nPanel.setStretchAllColumns(true);
		nPanel.setOrientation(LinearLayout.HORIZONTAL);
		nPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		TableRow tr = new TableRow(conc);
		tr.addView(chSP);
		nPanel.addView(tr);
		panel.addView(nPanel);
		
		panel.addView(listLV);
		panel.addView(btnPanel);
		generateProdList();
	}
	private void generateProdList() {
		// With nothing selected yet, the first dealer is forced. The lookup below keeps the first
		// dealer whose name matches, or the last one iterated if none does.
		if(chSP.getSelectedItemPosition()==-1){
			chSP.setSelection(0);
		}
		// Any exception, such as an empty spinner giving a null item, is swallowed. If it happens
		// before list.clear, the previous rows stay on screen.
		try{
			System.out.println("nimi "+chSP.getSelectedItem().toString());
			Dealer dealer = null;
			Iterator itera = conc.getDealersPointer().iterator();
			while(itera.hasNext()){
				dealer = (Dealer)itera.next();
				if(dealer.getName().equals(chSP.getSelectedItem().toString())){
					break;
				}
			}
			Enumeration enumer = dealer.getProds().elements();
			list.clear();
			while(enumer.hasMoreElements()){
				DealerProduct dea = (DealerProduct)enumer.nextElement();
				Product prod = conc.getProduct(dea.getID());
				if(prod!=null){
					String deacode = dea.getDealerProdCode();
					String dd = "";
					// A non-blank dealer code prefixes the name in braces, and everything from the
					// first "<" on is cut: code A12 with a filtered name "Milk<x>" gives "{A12}
					// Milk".
					if(deacode!=null && deacode.trim().length()>0){
						dd = "{"+deacode+"} ";
					}
					String name = dd+Utils.filter(prod.getName());
					if(name.indexOf("<") != -1){
						name = name.substring(0,name.indexOf("<"));
					}
					String stock = "";
					// Stock is shown in brackets only when positive, e.g. " [3.0] ", followed by
					// the last stock date when it is known.
					if(dea.getStock()>0){
						stock = " ["+dea.getStock()+"] ";
					}
					if(dea.getLaststockdate()!=null){
						stock+=dea.getLaststockdate();
					}
					list.add(stock+" "+name.trim(),0, dea.getStock(), prod.isDiffColor(), prod.getEAN(), (int)prod.getOnPallet(),prod.getPrice()+""
							,false, prod.isStatusNEW(),prod.getType(),prod.getMinprice()+"",true,prod.getProdAnalogs(), prod.onLayer, 0,prod.isStatusOUT(),false,prod.hasApplyPromo);
				}
			}
		}catch (Exception e) {
		}
	}
	@Override
	public void onClick(View arg0) {
		if(arg0==closeBtn){
			cancel();
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Each new spinner choice rebuilds the list for that dealer.
		generateProdList();
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
