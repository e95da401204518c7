package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Product pane shown as a grid (gw, when columns > 0) or as a list (listLV); each selection
 * updates the title line, the image and web-link buttons and the checked flags.
 */
public class BufferedScrollPane extends LinearLayout implements View.OnClickListener,View.OnKeyListener,AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener,
View.OnLongClickListener,DialogInterface.OnCancelListener,AdapterView.OnItemLongClickListener,View.OnTouchListener{

	private Vector urlProds;

	private boolean groupCHMemory=false;
	public String buttonGroupTagUsed=null;
	public String buttonGroupUsed=null;
	int columns=0;
	public boolean gwMultiMode=false;
	public boolean listMultiMode=false;
	public HashMap custPricesAll=null;
	public HashMap custHinnadAll=null;
	public HashMap<String, Double> currentPrices=null;
	public HashMap custPrices=null;
	private ArrayList svvec=null;

	GridView gw=null;

	
	public Dialog pad=null;

	/**
	 * Maps the display text to the product ID; a repeated text overwrites the earlier ID.
	 */
	private HashMap prods=new HashMap();
	/**
	 * data, texts and prices are parallel: add() appends to all three, so one index addresses the
	 * same product in each.
	 */
	private Vector data=new Vector();
	private Vector texts=new Vector();
	private Vector prices=new Vector();
	
	public boolean gUsed=false;
	
	public ListView listLV=null;
	
	public int selectionPointer=0;

	private SalesModule parent=null;

	private String eestext="";
	public boolean isMinus=false;
	
	private AbstractPriceList priceList=null;
	
	private boolean standardMode=false;
	private boolean rule=true; 
	
	public LinearLayout p1=null;
	
	Product lastSelectedItem=null;
	public int lastSelectedindex=-1;

	public int lastSelectedGalleryindex=-1;

	public boolean newvalue=false;

	public SVProdDialog svp=null;




	private ImageButton webLink=null;
	private ImageButton imageBtn=null;
	private ImageButton valikBtn=null;

	private SalesModule SM=null;
	
	public int showStatus=0;
	
	
	int requiredsize=100;
	
	public SalesModule getSM() {
		return SM;
	}
	public void setSM(SalesModule sM) {
		SM = sM;
	}
	public BufferedScrollPane getBS(){
		return this;
	}

	/**
	 * The grid takes precedence over the list; with neither built, nothing changes, including the
	 * mode flags.
	 */
	public void setMultipleMode(boolean mode){
		System.out.println("mode "+mode+" "+(gw!=null));
		if(gw!=null){
			if(mode){
				gw.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
				gwMultiMode=true;
			}else{
				gw.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
				gwMultiMode=false;
			}
		}else if(listLV!=null){
			if(mode){
				listLV.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
				listMultiMode=true;
			}else{
				listLV.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
				listMultiMode=false;
			}
		}
	}
	
	/**
	 * Positions above 10 are moved back by 3 (15 becomes 12), so the target lands a few rows
	 * further down the visible area.
	 */
	public void selectAndScroll(int u){
		
		if(u>10){
			u=u-3;
		}
		
		if(columns>0){
			gw.setSelection(u);
		}else{
			listLV.setSelection(u);
		}
	}
	
	public void loadProdlist(){
		try{
			int col=getCol();
			valikBtn.getBackground().setColorFilter(new LightingColorFilter(col,0));
			valikBtn.invalidate();
			getSM().prodFilterBtn.getBackground().setColorFilter(new LightingColorFilter(col,0));
			getSM().prodFilterBtn.invalidate();
			getSM().setStatus(Utils.firstToUpperCase(getSM().getStringR(R.string.selected))+" : "+(String)getSM().prodFilter.getSelSort().getSelectedItem());
			// The last group is restored only when group memory is on and a tag was stored; the
			// button whose tag matches is tinted.
			if(groupCHMemory&&buttonGroupTagUsed!=null){
				loadNewGroupbyTag(buttonGroupUsed);
				LinearLayout ll=(LinearLayout)getSM().getGruppFirstButtonRow().getChildAt(0);
				int kog=ll.getChildCount();
				for(int i=0;i<kog;i++){
					Button b=(Button)ll.getChildAt(i);
					if(buttonGroupTagUsed.equals(b.getTag()))
						b.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFC000"), 0));

				}
				
			}
		}catch(Exception e){e.printStackTrace();}
	}


	

	/**
	 * A failure on one checked row is ignored so the remaining rows are still cleared.
	 */
	public void resetList(){
		SparseBooleanArray selected=listLV.getCheckedItemPositions();
		for(int i=0;i<selected.size();i++){
			try{
				((View)listLV.getItemAtPosition((selected.keyAt(i)))).setSelected(false);
			}catch(Exception e){
			}
		}
		Object elem[]=parent.getTooted().values().toArray();
		for(int u=0;u<elem.length;u++)
			((Product)elem[u]).setSelected(false);
	}

	/**
	 * Replays the customer's remembered entries: a value ending in "+" is saved as in stock, any
	 * other value as out of stock.
	 */
	private void markFromHis(){
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(parent.getStringR(R.string.question));
		builder.setView(parent.getAlertView(parent.getStringR(R.string.markall),0))
		.setCancelable(false)
		.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(custPrices!=null){
					Iterator enume=custPrices.keySet().iterator();
					while(enume.hasNext()){
						String idd=enume.next()+"";
						String date=(String)custPrices.get(idd);
						Product prod=(Product)parent.tooted.get(idd);
						// Entries with no value or no matching product are skipped.
						if(date!=null&&prod!=null){
							// The supervisor dialog and product dialog are created once and reused
							// for every entry; setStuff rebinds the product.
							if(parent.superVisor==null){
								parent.superVisor=new SuperVisorDialog(parent,false,false);
								parent.superVisor.setComment(" ");
								parent.superVisor.setOosmemory(custPricesAll);
								parent.superVisor.setHinnad(custHinnadAll);

							}
							if(svp==null){

								svp=new SVProdDialog(parent, prod, null, parent.superVisor.visorList);

							}
							svp.setStuff(prod,null, parent.superVisor.visorList);
							svp.setSaveDeal(true);
							if(date.endsWith("+")){
								svp.setIsoos(false);
								svp.setIsins(true);
								try{
									svp.saveInfo(false, true);
									parent.superVisor.saveInfo();

								}catch(Exception e){e.printStackTrace();}
							}else{
								svp.setIsoos(true);
								svp.setIsins(false);
								try{
									svp.saveInfo(true, false);
									parent.superVisor.saveInfo();
								}catch(Exception e){e.printStackTrace();}
							}
						}
					}
					updateList();
				}
			}
		})
		.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog aa=builder.create();
		try{
			aa.show();
		}catch(Exception e){}
		parent.alertButtonsToShape(aa,22,0);
	}
	
	/**
	 * Rounds to 3 decimals, then compares with the integer part taken from the text before '.':
	 * 2.5 gives true, 3.0 gives false. Any parse failure returns true.
	 */
	private boolean notInt(double sisse){
		boolean notInt=true;
		double aaa=Utils.Round((float)sisse, 3);
		try{
			String res=(aaa+"").substring(0,(aaa+"").indexOf('.'));
		
			int hhh=Integer.parseInt(res);
			if((aaa-hhh)>0){
				notInt=true;
			}else
				notInt=false;
		}catch(Exception e){e.printStackTrace();}
		return notInt;
	}
	
	private BufferedScrollPane getPane() {
		return this;
	}
	
	public void itemSelection(boolean notozero){
		Customer customer = parent.getSelectedCustomer();
		String cashinfo=null;
		// Built before lastSelectedItem is replaced, so it describes the previous item. The string
		// for R.string.last needs at least 4 characters.
		if(parent.isCashRegisterMode()&&lastSelectedItem!=null&&lastSelectedItem.getSelectedAmount()!=0){
			cashinfo=parent.getStringR(R.string.last).substring(0,4)+"."+
			"["+lastSelectedItem.getSelectedAmount()+"] "+lastSelectedItem.getName();
		}
		Dealer dealer = customer.getCurrentDealer();
		
		boolean same=false;
		lastSelectedindex=getSelectedIndex();
		// A negative amount on the previous item triggers a list refresh; isMinus is true only
		// while gUsed() runs.
		if(lastSelectedItem!=null&&lastSelectedItem.getSelectedAmount()<0){
			isMinus=true;
			if(parent.getEmail().indexOf("cesu")==-1)
				gUsed();
			isMinus=false;
			try{
				selectAndScroll(lastSelectedindex);
			}catch(Exception e){}
			
		}
		// "same" keeps newvalue from being set when the selection has not moved to another
		// product. An index equal to data.size() throws, is caught, and leaves same false.
		if(lastSelectedItem!=null&&lastSelectedindex!=-1&&data.size()>=lastSelectedindex){
			try{
				if(lastSelectedItem.getID().equals(((Product)data.elementAt(lastSelectedindex)).getID()))
					same=true;
			}catch(Exception e){}
			
		}
		if(columns>0){
			//grid
			if(lastSelectedGalleryindex!=-1){
				try{
					lastSelectedItem=(Product)urlProds.elementAt(lastSelectedGalleryindex);
				}catch(Exception e){}
			}
			if(lastSelectedItem==null){
				lastSelectedItem=(Product)data.elementAt(0);
			}
		}else{
			if(lastSelectedindex!=-1){
				try{
					lastSelectedItem=(Product)data.elementAt(lastSelectedindex);
					if(showStatus==1)
						lastSelectedItem=(Product)data.elementAt(getSelectedIndex());
					else if(showStatus==0)
						lastSelectedItem = (Product)parent.tooted.get(prods.get(listLV.getAdapter().getItem(listLV.getSelectedItemPosition()).toString().trim()));
				}catch(Exception e){}
			}else{
				try{
					if(lastSelectedItem==null)
						lastSelectedItem=(Product)data.elementAt(0);
				}catch(Exception e){e.printStackTrace();}
			}
		}
		// newvalue is only ever set here, never cleared.
		if(!notozero&&!same&&lastSelectedItem!=null&&lastSelectedItem.getSelectedAmount()!=0)
			newvalue=true;
		
		if(lastSelectedItem==null){
			lastSelectedItem=(Product)data.elementAt(lastSelectedindex);
		}
		if("true".equals(parent.getProperties().getProperty("return"))&&parent.returnSelectCB.isChecked()){
			lastSelectedItem.setInpieces("TK");
		}
		Product prod = (Product)parent.getTooted().get(lastSelectedItem.getID());
		if(parent.webLinksAvailable){
			if(prod.weblink!=null){
				webLink.setImageBitmap(Utils.decodeImage(getResources(),R.drawable.ic_btn_web,requiredsize));
			}else			
				webLink.setImageBitmap(Utils.decodeImage(getResources(),R.drawable.ic_btn_web_white,requiredsize));
		}
		if((parent.getProperties().getProperty("imagedir")!=null||
				"true".equals(parent.mjProps.getProperty("webimages")))&&prod!=null){
			// The file name is the product ID with '/' and spaces turned into '_': "A/B 1" gives
			// "A_B_1.jpg".
			File imgFile=new File(parent.appDir+"/image/"+prod.getID().replace('/','_').replaceAll(" ","_")+".jpg");
			if(prod.getPhotoid()!=null&&!imgFile.exists() && "true".equals(parent.mjProps.getProperty("webimages"))){
				String pname=prod.getPhotoid();
				if(pname!=null){
					// Only the first two '|' tokens are joined: "abc|.jpg" gives "abc.jpg".
					if(pname.indexOf("|")!=-1){
						StringTokenizer st=new StringTokenizer(pname,"|");
						pname=st.nextToken()+st.nextToken();
					}else if(pname.toLowerCase().indexOf(".jpg")==-1){
						pname=pname+".jpg";
					}
					imgFile=new File(parent.appDir+"/image/"+pname);
				}
			}
			if(imgFile.exists()){
				imageBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#03FF8D"), 0));
			}else{
				imageBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFC2CC"), 0));
			}
		}
		
		CustProd cp=Utils.getCustProd(lastSelectedItem, customer);
		
		// The product is added again on every selection, so this list can hold repeats.
		if(!parent.defectiveCB.isChecked())
			parent.orderLinesInEnteredOrder.add(prod);
		
		double stock=0;
		try{
			stock=prod.getStock();
		}catch(Exception e){}
		// A dealer stock of -1 means no dealer figure, and the product's own stock is kept; a
		// payer entry in stockBronn is then added on top.
		if(dealer!=null){
			long stocka=dealer.getStock(prod);
			if(stocka!=-1) stock=stocka;
		}
		
		if(parent.stockBronn!=null&&parent.stockBronn.get(customer.getPayer())!=null){
			Double sto=parent.stockBronn.get(customer.getPayer()).get(prod.getID());
			if(sto!=null)stock+=sto;
		}
		try{
			String res="";
			eestext="";
			String res1="";
			String res2="";
			String res3="";
			// Stock -1 means unknown and gets no brackets; otherwise only the integer part is
			// shown, so 12.0 gives "[12]".
			if(stock!=-1){
				res1="["+(stock+"").substring(0,(stock+"").indexOf("."))+"]";
			}
		
			for(int i=0;i<p1.getChildCount();i++){
				if(p1.getChildAt(i) instanceof Button){
					Button btn=(Button)p1.getChildAt(i);
					btn.setTextColor(Color.BLACK);
				}
			}
			// Title layout: [stock]{last amount}|last date|:suggestion: (price). A sold string
			// replaces the {last amount} part, and a price of -1 is left out.
			double gp=	parent.getPriceFromMatrix(prod, customer);
		if(cp != null) {
				if(cp.getLastAmount()!=0)
					res2="{"+cp.getLastAmount()+"}";
				if(cp.getLastDate()!=null){
					res3="|"+cp.getLastDate()+"|";
				}
				res=res1+res2+res3;
				if (cp.getSoldString()!=null&&cp.getSoldString().trim().length()>0){
					res=res1+" "+cp.getSoldString()+" "+res3;
				}if(cp.getSuggestion()>0){
					res=res+":"+cp.getSuggestion()+":";
				}
				if(gp!=-1){
					res=res+" ("+parent.cf.format(gp)+")";
				}
			}else{
				if(stock!=-1)
					res="["+(stock+"").substring(0,(stock+"").indexOf("."))+"]";
				if(gp!=-1){
					res=res+" ("+parent.cf.format(gp)+")";
				}
			}
			eestext=res;
			if(getSM().isPilot()&&prod.getNameSecond()!=null&&prod.getNameSecond().trim().length()>0){
				if(prod.getNameSecond().contains("|"))
					eestext=prod.getNameSecond().substring(prod.getNameSecond().indexOf("|")+1)+" "+res;
				else
					eestext=prod.getNameSecond()+" "+res;
			}
			
			String name=null;
			if(parent.isCallCenterMode()){
				name=customer.getName();
				// Customer names are cut to 24 characters before the type prefix is added.
				if(name.length()>24)
					name=name.substring(0, 24);
				if(getSM().isCallCenterMode()&&getSM().getSelectedCustomer().getType()!=null&&getSM().getSelectedCustomer().getType().trim().length()>0){
					name="("+getSM().getSelectedCustomer().getType()+") "+name;
				}
			}
			
			// The title is left alone while a refresh runs (gUsed) or while it shows the previous
			// line.
			if(!gUsed){
				if(!parent.ordModule.getTitleText().startsWith(parent.getStringR(R.string.previousline))){
					if(customer.getWare()!=null&&customer.getWare().trim().length()>0){
						for(int u=0;u<parent.warePointer.size();u++){
							Dealer dd=(Dealer)parent.warePointer.get(u);
							if(dd.getId().equals(customer.getWare())){
								res=dd.getName()+" "+res;
							}
						}
					}
				if(res.length()>0){
					name=Utils.remText(name,"|a");
					if(parent.isCallCenterMode())
						res=name+" "+res;
					
					if(parent.isTablet){
						pad.setTitle(Html.fromHtml("<big><big>"+res+"</big></big>"));
					}else
						pad.setTitle(res);
					parent.ordModule.setTitleText(res);
				}else{
					if(parent.isCallCenterMode()){
						parent.ordModule.setTitleText(name.replaceAll(" \u00c2", " ").replaceAll("\u00b9", " "));
						if(parent.isTablet){
							pad.setTitle(Html.fromHtml("<big><big>"+name+"</big></big>"));
						}else
							pad.setTitle(name);
					}else{
						parent.ordModule.setTitleText("");
						pad.setTitle("");
					}
				}
				}
					// In cash register mode the previous item's info overrides any title set
					// above.
					if(parent.isCashRegisterMode()&&cashinfo!=null){
						parent.ordModule.setTitleText(cashinfo);
						if(parent.isTablet){
							pad.setTitle(Html.fromHtml("<big><big>"+cashinfo+"</big></big>"));
						}else
							pad.setTitle(cashinfo);
					}
			}
			
			
		// Any exception in the title block is swallowed and skips this reset.
		gUsed=false;
		}catch(Exception e){}
		
		if(standardMode&&parent.showpad){
			if(prod!=null&&prod.isDiffColor()){
				p1.setBackgroundColor(Color.BLUE);
			}else{
				if(!isRed())
					p1.setBackgroundColor(Color.WHITE);
			}
		}
		
		if(priceList!=null){
			priceList.itemChanged();
		}
		
		for (int i=0;i<listLV.getCount();i++) {
			try{
				prod=(Product)getObject(selectionPointer);
				prod.setSelected(false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}				
		SparseBooleanArray selected=listLV.getCheckedItemPositions();
		if(selected!=null){
			for(int i=0;i<selected.size();i++){
				try{
					// Checked positions are offsets from selectionPointer, which gives the product
					// index.
					prod=(Product)getObject((selectionPointer+(selected.keyAt(i))));
					prod.setSelected(true);
				}catch(Exception e){}
			}
		}
	}
 

	void gUsed(){
		parent.addProdListOrders();
		parent.manageProdList();
		updateList();
	}
	/**
	 * A false rule skips exactly one run; it is set back to true at the end.
	 */
	void listRuled(){
		if(rule){
			parent.addProdListOrders();

			// The pad is hidden and order info shown only when the order already has lines.
			if(parent.getOrder()!=null&&parent.getOrder().getOrderLines().size()>0){			
				parent.showOrderInfo(false,-1);
				showPad(false);
			}			
			parent.manageProdList();
			
		}	
		rule=true;
		
	}
	
	public void setPriceList(AbstractPriceList priceList){
		this.priceList=priceList;
	}
	
	
	/**
	 * obj must be a Product, and currentPrices must be set beforehand because it starts null.
	 */
	public void add(String text,Object obj,String pri){
		data.add(obj);
		texts.add(text);
		prices.add(pri);

		
		prods.put(text,((Product)obj).getID());
		// "12.50" parses directly; "12,50 EUR" fails, then the part before the first space is read
		// with ',' as '.' and gives 12.5; anything else gives 0.
		double pr=0;
		try{
			pr=Double.parseDouble(pri);
		}catch(Exception e){
			if(pri!=null&&pri.indexOf(" ")!=-1){
				try{
					pr=Double.parseDouble(pri.substring(0,pri.indexOf(" ")).replace(',','.'));
				}catch(Exception e1){}
			}
		}
		currentPrices.put(((Product)obj).getID(),pr);

	}
	

	
	/**
	 * Collects products from the customer's latest history whose supervisor lines have result 999,
	 * mapped to their date. Returns null, not an empty map, when none are found.
	 */
	private HashMap<String, String> getOOSMemoryFromHis(){
		HashMap<String, String> res=null;
		History his =Utils.findLastCustHis(parent,parent.custID);
		if(his!=null){
			Enumeration enumer=his.getLines().elements();
			while(enumer.hasMoreElements()){
				OrderLine vec=(OrderLine)enumer.nextElement();
				if(vec.getExtras()!=null&&vec.getExtras().size()>0&&vec.getExtras().get("sv")!=null){
					if(svvec==null)
						svvec=new ArrayList();
					
					// The "sv" extra may be an ArrayList or a Vector; the cast failure falls back
					// to copying the Vector.
					try{
						svvec=(ArrayList)vec.getExtras().get("sv");
					}catch(Exception e){
						svvec=new ArrayList((Vector)vec.getExtras().get("sv"));
					}
					if(svvec!=null){
						Iterator enu=svvec.iterator();
						while(enu.hasNext()){
							SuperVisorEvalLine sl=(SuperVisorEvalLine)enu.next();
							if(sl.getResInt3()==999){
								if(res==null)
									res=new HashMap<String,String>();
								// A later line for the same product overwrites the earlier date.
								res.put(sl.getProdID(), Utils.getDateStringYYYYmMMmDD(sl.getDate()));
							}
						}
					}
				}
			}
			
		}		
		return res;
	}
}
