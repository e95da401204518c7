/*
 * Builds and runs the dialog for recording a product return: a reason spinner, an
 * original-document field, either a discount and price pair or an old and new price pair, and, for
 * one export driver, a product list with a cost field that yields a unit count. Key presses and
 * spinner selections set the reason, origdoc and differ flags and call testbtn, which enables or
 * disables inputs and the OK button. The calculate button and doSaving go through setSumStr and
 * getSum, which parse the prices into oldpr and newpr and compute the compensation sum. doSaving
 * writes the entered data onto the Product and dismisses, while saveInfo appends a DefectiveLine
 * to a serialized Defective file in the input directory. Which lists, fields and buttons appear
 * depends on substrings of the agent email.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Listens to its own fields and spinners: onKey and onItemSelected update the flags below and
 * re-run testbtn.
 */
public class ReturnDialog extends Dialog  implements View.OnKeyListener,AdapterView.OnItemSelectedListener{
	/**displays when product is given back */

	private static final long serialVersionUID = 1L;
	private EditText sifferField=null;
	private EditText priceField=null;
	private EditText costField=null;
	private EditText priceOldField=null;
	private EditText priceNewField=null;
	
	/**
	 * Written by getSum and doSaving from the old and new price fields and read directly by
	 * saveInfo; doSaving resets both to 0 before dismissing.
	 */
	private double oldpr=0;
	private double newpr=0;
	/**
	 * Cost per unit parsed in getUnits; used there as the divisor for the unit count and printed
	 * in the export back payment info.
	 */
	private double cost=0;
	/**
	 * Free text from the comment dialog; saveInfo appends it to the reason and clears it after
	 * writing.
	 */
	private String comment=null;
	/**
	 * Shown only for some agent emails; ticked adds "1|" to the original document in doSaving,
	 * unticked adds a state suffix to the product column in saveInfo.
	 */
	private CheckBox pret=null;
	Spinner reasonCHSP = null;
	Spinner discSP = null;
	Spinner prodlistSP = null;
	private ArrayAdapter reasonCH = null;
	private ArrayAdapter disc = null;
	private ArrayAdapter prodlist = null;
	/**
	 * Maximum discount percent from the maxdiscount property; -1 means no limit, which turns off
	 * both the spinner cap and the warning in getSum.
	 */
	private int max=-1;
	
	private Product product=null;
	private double amount=0;
	private SalesModule conce=null;
	/**
	 * origdoc is set by a key in the document or price fields, reason by any selection in the
	 * reason spinner; testbtn enables OK once both are true.
	 */
	private boolean origdoc=false;
	private boolean reason=false;
	/**
	 * True means the old/new price path is in use, false the discount/price path; testbtn enables
	 * one group and disables the other.
	 */
	private boolean differ=false;

	/**
	 * give shows the unit count in angle brackets and sum the formatted compensation, both
	 * refreshed by setSumStr.
	 */
	private TextView give=null;
	private TextView sum=null;
	
	private Button comBtn;
	/**
	 * Public so code holding the dialog can reach it; starts disabled and is enabled by testbtn.
	 */
	public Button okBtn;
	private Button calcBtn;
	
	public ReturnDialog(final SalesModule conc,Product product, double amount){
		super(conc);
		conce = conc;
		final TableLayout mainPanel=new TableLayout(conc);
		mainPanel.setStretchAllColumns(true);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainPanel);
		this.product=product;
		this.amount=amount;
		// A value that is not an integer makes parseInt throw out of the constructor.
		String ma=conc.getProperties().getProperty("maxdiscount");
		if (ma != null)
			max=Integer.parseInt(ma.trim());
		
		reasonCHSP = new Spinner(conc,Spinner.MODE_DIALOG);
		prodlistSP = new Spinner(conc,Spinner.MODE_DIALOG);
		discSP = new Spinner(conc,Spinner.MODE_DIALOG);
		comBtn = new Button(conc);
		comBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		comBtn.setText(conc.getStringR(R.string.comment));
		
		
		pret = new CheckBox(conc);
		
		okBtn = new Button(conc);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setTextSize(conc.btnFS(conc.scale(14)));
		okBtn.setText(conc.getStringR(R.string.enter));
		calcBtn = new Button(conc);
		calcBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		calcBtn.setTextSize(conc.btnFS(conc.scale(14)));
		calcBtn.setText(conc.getStringR(R.string.calculate));
		// Each adapter gets a prompt item at position 0 below; doSaving and testbtn treat position
		// 0 as nothing chosen.
		disc = new MyAdapterSpinner (
		conc, android.R.layout.simple_spinner_item,conc.btnFS(18));
		prodlist = new MyAdapterSpinner (
		conc, android.R.layout.simple_spinner_item,conc.btnFS(18));
		
		prodlistSP.setAdapter(prodlist);
		discSP.setAdapter(disc);

		reasonCH = new MyAdapterSpinner (
			conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
		reasonCHSP.setAdapter(reasonCH);
		
		// Which reason list is loaded depends on substrings of the agent email.
		if (conc.getAgentEmail().indexOf("meatcoop") != -1) {
			reasonCH.add("Tuv.termi\ufffda beigas");
			reasonCH.add("Beidzies termi\ufffd\ufffd");
			reasonCH.add("Nep.cena pavadz\ufffdm\ufffd");
			reasonCH.add("Tirdz.veicin\ufffd\ufffdana");
			reasonCH.add("Br\ufffd\ufffdis");
			reasonCH.add("RM K\ufffd\ufffdda");
			reasonCH.add("Cits");
			reasonCH.add("JGK probl\ufffdmas");
			reasonCH.add("@Cita Pretenzija");
			reasonCH.add("@Tr\ufffdkst Svars");
			reasonCH.add("@Nav Der. Term.");
			reasonCH.add("@Mark probl\ufffdmas");
			reasonCH.add("@Pel\ufffdjums");
			reasonCH.add("@Daudz H2O");
			reasonCH.add("@Main.Kr\ufffdsu");
			reasonCH.add("@Sa\ufffdokurojies pr.");
			reasonCH.add("@Atvak. Iepak.");
			reasonCH.add("@Pl. Iepakojums");
		}
		else if (conc.getAgentEmail().indexOf("@deli") == -1 && conc.getAgentEmail().indexOf("@mobile") == -1) {
			if (conc.getAgentEmail().indexOf("@dairy.example") == -1 && conc.getAgentEmail().indexOf("@mobile") == -1) {
				reasonCH.add(conc.getStringR(R.string.selreason));
				reasonCH.add(conc.getStringR(R.string.eelnevlepe));
				reasonCH.add(conc.getStringR(R.string.inkasso));
				reasonCH.add(conc.getStringR(R.string.outofdate));
				reasonCH.add(conc.getStringR(R.string.backfromfuture));
				reasonCH.add(conc.getStringR(R.string.backcampaign));
				reasonCH.add(conc.getStringR(R.string.backpraak));
				reasonCH.add(conc.getStringR(R.string.change));
				reasonCH.add(conc.getStringR(R.string.komplviga));
			}else{
					reasonCH.add("Vali Defekt");
					reasonCH.add("Praak");
					reasonCH.add("Parim enne m\ufffd\ufffddas");
					reasonCH.add("\ufffdmberhindlus");
					reasonCH.add("Kaup puudu");
					reasonCH.add("Saadetud vale kaup ");
					reasonCH.add("Valesti sisestatud tellimus");
					reasonCH.add("Kampaania tagastus");
					reasonCH.add("L\ufffdhikese realiseerimisajaga");
			}
		}
		
	 
		else {  reasonCH.add("Vali Defekt");

				reasonCH.add("E Etikett puudub");
				reasonCH.add("E Vale info Etiketil");
				reasonCH.add("E Triipkood puudu");
				reasonCH.add("E Realis.aeg puudub");
				
				reasonCH.add("K Realis.aja \ufffdletanud");
				reasonCH.add("K Hapu");
				reasonCH.add("K Alakaaluline");
				reasonCH.add("K Vaakumist v\ufffdljas");
				reasonCH.add("K Real.aeg l\ufffdhike");
				reasonCH.add("K Kummis");
				reasonCH.add("K Kest katki");
				reasonCH.add("K Ebameeldiva l\ufffdhnaga");
				reasonCH.add("K Hallitanud");
				reasonCH.add("K Karp katki");
				reasonCH.add("K Pekine");
				reasonCH.add("K Tootes v\ufffd\ufffdrkehad");
				reasonCH.add("K Palju Vedelikku");
				
				reasonCH.add("L Kaalu vahe,arvestamatta");
				reasonCH.add("L puudu,valesti komplekt.-tud");
				reasonCH.add("L Kastis kauba kogus vale");
				reasonCH.add("L Kliendini kaup ei j\ufffdudnud");
				reasonCH.add("L Valesti saadetud kaup");
				reasonCH.add("L Pakend must");
				
				reasonCH.add("M Vale hind");
				reasonCH.add("M Valesti sisestatud tell.");
				reasonCH.add("M Kampaania tagastus");
		
		}
		
		// The first entry is a prompt, so real products start at position 1.
		prodlist.add(conc.getStringR(R.string.choose));
		prodlist.add("AL01 LacGAIS 0,5");
		prodlist.add("AL02 LacTUMS 0,5");
		prodlist.add("AL03 LacPILS 0,5");
		prodlist.add("AL09 LacSEV.GAIS 2,0");
		prodlist.add("AL12 LacPILS 2,0");
		prodlist.add("AL34 PloPILS 0,5");
		prodlist.add("AL35 PloPILS 2,0");
		prodlist.add("AL36 PloORIGIN 2,0");
		prodlist.add("AL37 PloSTIPR 2,0");
		prodlist.add("AL38 IpaziSTIP 2,0");
		prodlist.add("AL39 GAISAIS 0,5");
		
		disc.add(conc.getStringR(R.string.discount));
		// Adds 5% to 100% in steps of 5, stopping at the cap: with max 12, 5% and 10% are added,
		// then i is 15, exceeds 12 and is set to 200, which ends the loop.
		for (int i=5;i<101;i+=5){
			if (max != -1 && i > max) i=200;
			else disc.add(i+"%");
				
		}
			
		reasonCHSP.setOnItemSelectedListener(this);
		// Refreshes the shown sum and units, then the enabled states; number format errors are
		// ignored.
		calcBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					setSumStr();
				testbtn();
				
				}
				catch (NumberFormatException e) {
				}
			}
		});
		comBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The comment is stored only when the text dialog's OK button is pressed; saveInfo
				// uses it later.
				final TextDialog text = new TextDialog(conc, false, false, true, "", 0, false, false,false);
				text.getOkBtn().setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							setComment(text.getText());
						}
					});
				text.show();
			}
		});
		final LinearLayout sPanel=new LinearLayout(conc);
		sPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		final TableRow aaPanel=new TableRow(conc);
		final LinearLayout abPanel=new LinearLayout(conc);
		final LinearLayout acPanel=new LinearLayout(conc);		
		final LinearLayout adPanel=new LinearLayout(conc);	
		final LinearLayout aePanel=new LinearLayout(conc);
		final LinearLayout afPanel=new LinearLayout(conc);
		costField=new EditText(conc);
		// Decimal number input. Parsing later replaces a comma with a dot, so both separators
		// are accepted.
		costField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		afPanel.addView(prodlistSP);
		
		
		// Stays disabled until testbtn sees a product chosen in prodlistSP.
		costField.setEnabled(false);
		afPanel.addView(costField);
		afPanel.addView(getLabel("Ls"));

		// Replaced further down by a hinted field from getLabel.
		sifferField=new EditText(conc);
		priceField=new EditText(conce);
		priceField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
        priceField.setTextSize( conc.btnFS(conc.scale(14)));
		
		priceNewField=new EditText(conce);
		priceNewField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceNewField.setHint(conc.getStringR(R.string.pricenew));
        priceNewField.setTextSize( conc.btnFS(conc.scale(14)));
	
		
		give = new TextView(conce);
		give.setText("   <->");
       give.setTextSize( conc.btnFS(14));
		give.setTextColor(Color.RED);
	
		
		adPanel.addView(priceNewField);
		adPanel.addView(give);
		
		sum = new TextView(conce);
		sum.setTextSize(conc.btnFS(14));
		sum.setTextColor(Color.RED);
		
		priceOldField=new EditText(conce);
		priceOldField.setHint(conc.getStringR(R.string.priceold));
		priceOldField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceOldField.setTextSize( conc.btnFS(conc.scale(14)));
		
		
		
		
		aePanel.addView(priceOldField);
		aePanel.addView(sum);
		try{
			// For some agent emails the old price is prefilled with the customer's last price when
			// positive, otherwise with the product's price.
			CustProd cp = Utils.getCustProd(product, conc.getSelectedCustomer());
			if (cp == null && product != null){
				cp = Utils.getCustProd(product, conc.getSelectedCustomer());
			}
			if (cp != null && cp.getLastPrice()>0 && (conc.getAgentEmail().indexOf("meatcoop") != -1|| conc.getAgentEmail().indexOf("@mobile") != -1|| conc.getAgentEmail().indexOf("@deli") != -1)) {
				priceOldField.setText(""+cp.getLastPrice());
			}else if (conc.getAgentEmail().indexOf("meatcoop") != -1|| conc.getAgentEmail().indexOf("@mobile") != -1|| conc.getAgentEmail().indexOf("@deli") != -1) {
				priceOldField.setText(""+product.getPrice());
			}
			if (conc.getAgentEmail().indexOf("@deli") != -1|| conc.getAgentEmail().indexOf("@mobile") != -1) {
				sPanel.addView(comBtn);
			}
			// The comment button appears only for some agent emails; OK and calculate are always
			// added.
			sPanel.addView(okBtn);
			sPanel.addView(calcBtn);
			
		
		}catch(Exception e){e.printStackTrace();}

		aaPanel.addView(reasonCHSP);
		
		abPanel.addView(discSP);
		// Every price and document field reports keys to onKey, which switches between the two
		// entry paths.
		priceOldField.setOnKeyListener(this);
		priceNewField.setOnKeyListener(this);
		sifferField.setOnKeyListener(this);
		priceField.setOnKeyListener(this);
		
		discSP.setOnItemSelectedListener(this);
		prodlistSP.setOnItemSelectedListener(this);
		priceField.setHint(conc.getStringR(R.string.price));
		acPanel.addView(priceField);
		if (conc.getAgentEmail().indexOf("@deli") != -1|| conc.getAgentEmail().indexOf("@mobile") != -1) {
			acPanel.addView(getLabel("Pret."));
			acPanel.addView(pret);
	}
		final TableRow nPanel=new TableRow(conc);
		// Replaces the earlier sifferField, so its key listener is attached again below; the hint
		// differs by agent email.
		if (conc.getAgentEmail().indexOf("meatcoop") == -1) sifferField=getLabel(conc.getStringR(R.string.originaldoc));
		else sifferField=getLabel("DER\ufffdGUMA TERMI\ufffd\ufffd");
		sifferField.setTextSize(conc.btnFS(conc.scale(14)));
		sifferField.setOnKeyListener(this);
		nPanel.addView(sifferField);
		mainPanel.addView(sPanel);
		mainPanel.addView(nPanel);
			mainPanel.addView(aaPanel);
		
		// For one agent group the discount and price rows are left out, so entry goes only through
		// old and new prices.
		if (conc.getAgentEmail().indexOf("meatcoop") == -1) {
			mainPanel.addView(acPanel);
			mainPanel.addView(abPanel);
		}
		
		
		afPanel.setBackgroundColor(Color.WHITE);
		aePanel.setBackgroundColor(Color.WHITE);
		adPanel.setBackgroundColor(Color.WHITE);
	
		mainPanel.addView(adPanel);
		mainPanel.addView(aePanel);
		
		try{
			// The product list and cost row is shown only when the export driver is an
			// RLKLatExport.
			if (conc.getExportDriver(null) instanceof RLKLatExport){
				mainPanel.addView(afPanel);
			
			}
		}catch (Exception e){e.printStackTrace();}
		// OK starts disabled until testbtn enables it.
		okBtn.setEnabled(false);
		
    }
	/**
	 * Refreshes oldpr and newpr through setSumStr, then writes the original document, reason and
	 * back payment info onto the product and dismisses. For one agent group a zero new price stops
	 * with a status message and the dialog stays open. An exception is logged and also leaves the
	 * dialog open.
	 */
	void doSaving(){
		boolean giveEntered=false;

			try{
				setSumStr();
				
			if(conce.getAgentEmail().indexOf("@meatco")!= -1 && newpr==0){
				conce.setStatus("MUST ENTER NEW PRICE");
			}else{
			String add="";
			if (conce.getAgentEmail().indexOf("@deli") != -1|| conce.getAgentEmail().indexOf("@mobile") != -1)
				if (pret.isChecked()) add = "1|";
			product.setOrigDokum(sifferField.getText()+add);
			// Position 0 is the prompt, so no reason is set unless one was chosen. The stored text
			// is the reason, then any chosen discount between >> and <<, then any entered price
			// after the price label.
			if (reasonCHSP.getSelectedItemPosition() !=0){
				String discou ="";
				if (discSP.getSelectedItemPosition() !=0)
					discou=" >>"+discSP.getSelectedItem()+"<< ";
				if (priceField.getText().length() > 0)
					discou += " "+conce.getStringR(R.string.price)+": "+priceField.getText();
				product.setReturnReaason(reasonCHSP.getSelectedItem()+" "+discou);
			}
			// giveEntered is set only under RLKLatExport when the units text is non-blank;
			// setSumStr writes blanks for zero units, so it means a non-zero unit count was
			// computed. With both price fields filled, the back payment info is then replaced by
			// the prices, the chosen product, the units, the product unit and the cost.
			boolean sada=false;
			try{
			if (conce.getExportDriver(null) instanceof RLKLatExport){
				if (give.getText().toString().trim().length() > 0)
					giveEntered = true;
			}
			// Re-parses both prices with a comma accepted as decimal point; a failed parse keeps
			// the previous value.
			try{oldpr= Double.valueOf(priceOldField.getText().toString().replace(',', '.'));}catch (Exception e){}
			try{newpr= Double.valueOf(priceNewField.getText().toString().replace(',', '.'));}catch (Exception e){}
			// sada marks a new price typed as exactly "0".
			if (priceNewField.getText().toString().equals("0"))sada = true;
			// Old and new price, a | separator, then the compensation sum from getSum.
			product.setBackPaymentInfo(
					conce.getStringR(R.string.priceold)+" "+
						conce.getCf().format(oldpr)+" "+
							conce.getStringR(R.string.pricenew)+" "+
								conce.getCf().format(newpr)+"|"+
								conce.getStringR(R.string.compensate)+" "+conce.getStringR(R.string.sum)+" "+
								conce.getCf().format(getSum()));
								
			// For one agent group the discount percent is derived from the prices: old 10, new 8,
			// product price 10 gives (10-8)/10*100 = 20. A new price of "0" gives 100 when the old
			// price equals the product price, otherwise old/price*100, so old 5, price 10 gives
			// 50.
			if (conce.getAgentEmail().indexOf("meatcoop") != -1) { 
				double vahe;
				if (newpr > 0) {
					product.getPrice();
					vahe = oldpr - newpr;
					product.setSelDiscount(vahe/product.getPrice()*100);
				}
				if (newpr == 0 && sada==true && oldpr == product.getPrice()) {
					product.setSelDiscount(100);
				}
				else if (newpr == 0 && sada==true && oldpr != product.getPrice()) {
					product.setSelDiscount(oldpr/product.getPrice()*100);
				}
					
			}
			
			}catch (Exception e1){ e1.printStackTrace(); Utils.writeLog(e1,conce.dirIn);}
			// set cost and units to backpaymentinfo
			if (giveEntered && priceOldField.getText().length() > 0 && priceNewField.getText().length() > 0)
			product.setBackPaymentInfo(
					conce.getStringR(R.string.priceold)+" "+
						conce.getCf().format(oldpr)+" "+
							conce.getStringR(R.string.pricenew)+" "+
								conce.getCf().format(newpr)+"|"+
								prodlistSP.getSelectedItem()+
								"    <"+give.getText()+">    "+
								product.getUnit()+" "+
								conce.getStringR(R.string.price)+" "+							
								conce.getCf().format(cost));
								
			// saveInfo reads these fields directly, so it sees 0 for both if it runs after this
			// point.
			oldpr=0;newpr=0;
			this.dismiss();
			}
			}catch (Exception ex){ 
				Utils.writeLog(ex,conce.dirIn);			
				ex.printStackTrace();}

	}
	
	/**
	 * Loads the Defective from defective.obj in the input directory, or starts a new one for the
	 * agent when readObject returns null, appends one DefectiveLine for the selected customer and
	 * writes the whole object back over the file. On any exception the trace is printed and
	 * nothing is written.
	 */
	void saveInfo(Product prod,float  amount){
		DefectiveLine dl;
		Defective def=null;
		String file=conce.dirIn+"defective.obj";
		try{
			def=(Defective)Utils.readObject(file);
			if(def==null){
				def=new Defective(conce.getAgent(),conce.getAgentname());
			}
		Customer cust=conce.getSelectedCustomer();
		String product=prod.getID();
		String state = "";
		// An unticked checkbox adds a state suffix, used in the product column only for some agent
		// emails.
		if (!pret.isChecked()) {
			state = "|TAGASTUS";
		}
		if (conce.getEmail().indexOf("@deli") != -1|| conce.getAgentEmail().indexOf("@mobile") != -1) {
			product=prod.getID()+" "+prod.getName()+state;
		}
		String reason=reasonCHSP.getSelectedItem().toString();
		// Line breaks in the comment become spaces so the reason stays on one line; a reason over
		// 235 characters is cut to its first 234.
		if (this.comment != null) {
			comment = comment.replace('\n', ' ');
			comment = comment.replace('\n', ' ');
			comment = comment.replace('\n', ' ');
			comment = comment.replace('\n', ' ');
			reason += " " + comment.replace('\n',' ');
			if (reason.length() > 235) reason = reason.substring(0, 234);
		}
		// The sum is stored in cents, rounded, with its sign flipped. For a sum of 1.5 this is
		// stored as -150.
		dl=new DefectiveLine((String)cust.getID(),cust.getName(),product,newpr+"",sifferField.getText().toString(),amount+"",oldpr+"",-(int)Math.round(this.getSum()*100),reason);
		def.addDefectiveLine(dl);
		// Cleared so the comment is not attached to the next saved line.
		comment = null;
		saveObject(def,conce.dirIn+"defective.obj");
	}catch (Exception e){
		e.printStackTrace();
	}
}
	/**
	 * Replaces the file's contents with the one serialized object; the IOException goes to the
	 * caller.
	 */
	private void saveObject(Object obj,String file)throws IOException {
		ObjectOutputStream oos=new ObjectOutputStream(new FileOutputStream(file));
		oos.writeObject(obj);
		oos.close();
	}

	/**
	 * Returns an editable field whose hint serves as its label, used for the document field and
	 * small captions.
	 */
	private EditText getLabel(String l){
		EditText label=new EditText(conce);
		label.setHint(l);
		return label;
	}

	/**
	 * Recomputes enabled states from the flags and fields; later steps override earlier ones, so
	 * their order decides the result.
	 */
	private void testbtn(){
		if (reason && origdoc) okBtn.setEnabled(true);
		// Choosing a product from the list enables the cost field and OK.
		if (prodlistSP.getSelectedItemPosition() == 0) {
			costField.setEnabled(false);
		}else {
			costField.setEnabled(true);
			okBtn.setEnabled(true);
		}
		// Price path: old/new prices and product list on, discount and price off. Discount path:
		// the reverse, except that for agent emails containing certain substrings the old/new
		// fields are left as they were.
		if (differ == true) {
			discSP.setEnabled(false);
			priceField.setEnabled(false);	
			priceOldField.setEnabled(true);
			priceNewField.setEnabled(true);
			prodlistSP.setEnabled(true);
		}else {
			discSP.setEnabled(true);
			priceField.setEnabled(true);
			if (conce.getAgentEmail().indexOf("meatcoop") == -1 && conce.getAgentEmail().indexOf("mobilejava") == -1) {
				priceOldField.setEnabled(false);
				priceNewField.setEnabled(false);
			}
			costField.setEnabled(false);
			prodlistSP.setEnabled(false);
		}
		// One agent group always keeps both price fields enabled.
		if (conce.getAgentEmail().indexOf("meatcoop") != -1) {
			priceOldField.setEnabled(true);
			priceNewField.setEnabled(true);	}
			
		// Without RLKLatExport, OK is enabled on every call, so the reason, document and product
		// checks only gate it under that driver.
		try{
			if (!(conce.getExportDriver(null) instanceof RLKLatExport)){
				okBtn.setEnabled(true);
			}
		}catch(Exception e){e.printStackTrace();}
		
		// With no discount, price or old/new price entered, every input is enabled again so either
		// path can be started.
		if (discSP.getSelectedItemPosition() == 0 && priceField.getText().length() == 0 && priceOldField.getText().length() == 0 && priceNewField.getText().length() == 0) {
			discSP.setEnabled(true);
			priceField.setEnabled(true);	
			priceOldField.setEnabled(true);
			priceNewField.setEnabled(true);
			costField.setEnabled(true);
			prodlistSP.setEnabled(true);
		}
	}
	/**
	 * Parses the prices into oldpr and newpr and returns the negated amount times their
	 * difference: amount 3, old 10, new 8 gives -6. A negative price or a parse failure makes the
	 * difference 0. When a new price is entered and the drop (1-new/old)*100 exceeds max by over
	 * 0.01, a warning opens and the new price field is cleared, e.g. max 20, old 10, new 7 gives
	 * 30; a new price of 0 (100%) is exempt. That call still returns the sum for 7.
	 */
	public double getSum(){
		double priceDiff=0;
		try{
			oldpr= Double.valueOf(priceOldField.getText().toString().replace(',', '.'));
			newpr= Double.valueOf(priceNewField.getText().toString().replace(',', '.'));
			if (oldpr < 0 || newpr < 0) priceDiff=0;
			else priceDiff = oldpr-newpr;
		}catch (Exception eee){eee.printStackTrace();}
		double prose=(1-newpr/oldpr)*100;
		if (max != -1 && prose != 100 && priceNewField.getText().length() > 0)
			if (prose > max+0.01){
				AskBox aa = new AskBox(conce, conce.getStringR(R.string.question));
				aa.setText(conce.getStringR(R.string.discwarning));
				aa.setSecondText(conce.getStringR(R.string.allowed)+" "+
				max+"% "+
				conce.getStringR(R.string.selected)+" "+conce.getNF().format(prose)+"%");
				aa.setVisible(true);
				priceNewField.setText("");
			}
				
		
		double amoun = 0;
		if (amoun == 0) amoun = -amount;
		return amoun * priceDiff;
	}
	/**
	 * Parses cost and returns the integer part of sum divided by cost: sum -6, cost 2 gives
	 * "-3.0", so -3. Returns 0 when cost is not positive or parsing fails. It calls getSum, so the
	 * discount warning can appear from here too.
	 */
	private int getUnits(){
		int res=0;
		try{cost = Double.valueOf(costField.getText().toString().replace(',', '.'));
		if (cost > 0) {
			String ss=getSum()/cost+"";
			res = Integer.parseInt(ss.substring(0,ss.indexOf(".")));
		}}catch (Exception e){}
		return res;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Shows "00.0000" for a zero sum, else the formatted sum; the unit label gets "<u>" or blanks
	 * when u is 0, which doSaving reads as no units.
	 */
	private void setSumStr(){
    	String res = "00.0000";
    	double s = getSum();
    	if (s != 0) res = conce.getCf().format(s);
    	sum.setText(res);
    	int u = getUnits();
    	if (u != 0) give.setText("<"+u+">");
    	else give.setText("        ");
    }
	
	
	    @Override
	    public boolean onKey(View view, int kode, KeyEvent ev) {
	        if(view==priceField){
	        	differ = false;
	        	testbtn();
	        	priceField.requestFocus();
	        }
	        
	        if(view==sifferField || view==priceNewField || view==priceOldField){
	        	origdoc=true;
	        	differ=true;
	        	testbtn();
	        }
	        
	        
	        return false;
	    }
	    
	    
		@Override
		public void onItemSelected(AdapterView<?> view, View arg1, int arg2,
				long arg3) {
			if(view==reasonCHSP){
				reason=true;
				testbtn();
				
			}
			if (view == prodlistSP) {
				testbtn();
				
			}
			else if (view == discSP) {
				
				differ = false;
				testbtn();
			
			}
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

}
