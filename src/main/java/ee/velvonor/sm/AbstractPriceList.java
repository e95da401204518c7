/*
 * Dialog that shows the product price list: a search field, a group spinner, a price and stock
 * row, and a scrolling product list. The constructor builds the layout, fills the spinner and
 * calls generatePriceList(null, false) to show all products. itemChanged rebuilds the list for the
 * chosen group when choiceUsed is set. It then reads the checked product into prod and refreshes
 * the labels and the tint of the discount button. The two buttons open sales history and campaign
 * dialogs for the checked product. The discount and absDiscount setters keep at most one of the
 * two nonzero.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class AbstractPriceList extends Dialog implements View.OnClickListener
	,AdapterView.OnItemSelectedListener
{
	/**
	 * Rows passed to BufferedScrollPane; analog product mode uses 4 instead.
	 */
	public static final int LIST_SIZE = 7;
	/**
	 * Key of the per-unit absolute discount in order line extras, also read by
	 * AbstractExport.getOrderLineDiscSum.
	 */
	public static final String ABS_DISCOUNT = "absDiscount";

	private static final long serialVersionUID = -1032966497191024781L;
	private LinearLayout mainPanel = null;
	/**
	 * Product whose info is shown; set by itemChanged, showProdInfo and showProdEan.
	 */
	private Product prod = null;
	/**
	 * Maps each trimmed display line to its product ID and is rebuilt in generatePriceList.
	 */
	private HashMap prods = new HashMap();
	private BufferedScrollPane list = null;
	private ImageButton discDia = null;
	private ImageButton ostuDia = null;
	private TextView kastis = null;
	private TextView laos = null;
	private Spinner choiceSP = null;
	private ArrayAdapter choice = null;
	private Spinner incCountChoiceSP = null;
	private ArrayAdapter incCountChoice = null;
	private boolean prodFieldIsBlocked = false;
	/**
	 * itemChanged rebuilds the list only while this is true, then resets it to false.
	 */
	public boolean choiceUsed = false;

	private TextView hind = null;

	private LinearLayout northPanel = null;

	/**
	 * Only one of discount and absDiscount is nonzero after either setter.
	 */
	private double discount = 0;
	private double absDiscount = 0;

	private SalesModule conc;

	public AbstractPriceList(final SalesModule conc)
	{
		super(conc);
		this.conc = conc;
		// Buttons are 25 wide by 50 high (scaled) by default. On displays wider than 590 px they
		// grow to 40×80 when scale is below 2, or to 30×60 when it is exactly 2.
		int btnlen = conc.scale(50);
		int btnwit = conc.scale(25);
		if (conc.getWindowManager().getDefaultDisplay().getWidth() > 590 && conc.scale <2.0f)
			{ btnlen=conc.scale(80); btnwit=conc.scale(40); }
		
		if (conc.getWindowManager().getDefaultDisplay().getWidth() > 590 && conc.scale ==2.0f )
		{ btnlen=conc.scale(60); btnwit=conc.scale(30); }
			
		
		
		list=newList();
		if (conc.isTablet)
		{
			setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.pricelist)+"</big></big></big>"));
		}
		else 
		{
			setTitle(conc.getStringR(R.string.pricelist));	
		}
		
		
		mainPanel=new LinearLayout(conc);
		this.setContentView(mainPanel);
		mainPanel.setOrientation(LinearLayout.VERTICAL);

		discDia = new ImageButton(conc);
		ostuDia = new ImageButton(conc);
			ostuDia.setOnClickListener(this);
			discDia.setImageBitmap(Utils.decodeImage(conc.getResources(), R.drawable.btn_percenttrans, 100));
			discDia.setFadingEdgeLength(5);
			ostuDia.setImageBitmap(Utils.decodeImage(conc.getResources(), R.drawable.btn_cart, 100));
			ostuDia.setFadingEdgeLength(5);
			discDia.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen ,1));
			ostuDia.setLayoutParams(new LinearLayout.LayoutParams(btnwit, btnlen	,1));

		// The search field lives on conc, so the text watcher and itemChanged reach it there;
		// clicking it clears its text.
		conc.prodField2 =new EditText(conc);
		conc.prodField2.setWidth(conc.btnFS(conc.scale(130)));
		conc.prodField2.setSingleLine(true);
		
		
		conc.prodField2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			  try
			  {
				  getConc().prodField2.setText("");
			  }catch (Exception ee){}
			}
		});
		
		
		// In gallery mode (preference "gallerym" set), the search goes to loadFilterList only
		// after more than 2 characters, and searchProds is then cleared. Otherwise the text
		// filters list2 when showStatus is 1, else list, and empty text resets the filter.
		conc.prodField2.addTextChangedListener(new TextWatcher()
		{
			public void	afterTextChanged(Editable s){
			  prodFieldIsBlocked = true;
				if (conc.sharedPrefs.getString("gallerym",null)!=null) //galerii moodus
			  {
			    if (s.length()>2) 
			    {
			      conc.loadFilterList(""+s,false,true);
			      conc.searchProds.clear();
			    }
			  }
			  else if (s.length()>0)
			  {
			    if (list.showStatus==1)
			      list.list2.getFilter().filter(s.toString());
		      else
			      list.list.getFilter().filter(s.toString());
			  }
				else
				{
				  if (list.showStatus==1)
				    list.list2.getFilter().filter("");
			    else 
			      list.list.getFilter().filter("");
				}
			}

			public void onTextChanged(CharSequence s, int start, int before, int count){}

			public void	beforeTextChanged(CharSequence s,int start,int count,int after){}
	     });
		
		LinearLayout c=new LinearLayout(conc);

		c.setGravity(Gravity.CENTER_HORIZONTAL);
		c.addView(conc.prodField2);
		c.addView(discDia);
		c.addView(ostuDia);
		mainPanel.addView(c);

		
		TableLayout infoPanel=new TableLayout(conc);
		infoPanel.setStretchAllColumns(true);
		
		
		kastis=new TextView(conc);
		kastis.setTextColor(Color.parseColor("#FF9900"));
		kastis.setTextSize(conc.btnFS(16));

		laos=new TextView(conc);
		laos.setTextColor(Color.parseColor("#FF9900"));
		laos.setTextSize(conc.btnFS(16));
	
		
		hind=new TextView(conc);
		hind.setTextColor(Color.parseColor("#FF9900"));
		hind.setTextSize(conc.btnFS(18));

		
		TableRow r1=new TableRow(conc);
		
		r1.addView(hind);
		r1.addView(laos);
		infoPanel.addView(r1);
				
		
		mainPanel.addView(infoPanel);
		
		choiceSP= new Spinner(conc, Spinner.MODE_DIALOG);
		choice = new MyAdapterSpinner(conc,
				android.R.layout.simple_spinner_item,conc.btnFS(18));


		choiceSP.setAdapter(choice);
		
		mainPanel.addView(choiceSP);

		
		// Spinner positions are: 0 for the placeholder, then primary groups in sorted key order,
		// then secondary groups; itemChanged relies on this order to map a position back to a key.
		choice.add(conc.getStringR(R.string.grupp));
		Enumeration en = conc.getProdGroups().getSortedKeys();
		while (en.hasMoreElements())
		{
			choice.add((String) conc.getProdGroups().get((String) en.nextElement()));
		}
		

		if (conc.getProdGroupsSecond().size() > 0)
		{
			Enumeration en2=conc.getProdGroupsSecond().getSortedKeys();
			while (en2.hasMoreElements())
			{
				choice.add((String) conc.getProdGroupsSecond().get((String) en2.nextElement()));
			}
		}


		choiceSP.setOnItemSelectedListener(this);
		mainPanel.addView(list);

		generatePriceList(null, false);
		
		discDia.setOnClickListener(this);
		if (conc.isTablet)
			conc.hideKeyboard();

	}

	/**
	 * The list height share uses integer division: 3/5 of the display by default, 3/4 on tablets,
	 * 2/3 when isNote (checked last, so it wins). For example, a height of 1280 gives 1280/5*3 =
	 * 768.
	 */
	private BufferedScrollPane newList()
	{
		int listSize;
		if (conc.isProdAnalogMode())
		{
			listSize = 4;	
		}
		else
		{
			listSize = LIST_SIZE;
		}
		list=new BufferedScrollPane( conc,listSize, conc.isUseProdListListener());
		list.setPriceList(this);
		list.setPriceListMode(true);
	    
	    list.setBackgroundColor(Color.WHITE);
		
	    int hei = conc.getWindowManager().getDefaultDisplay().getHeight()/5*3;
	    if (conc.isTablet)
	    	hei = conc.getWindowManager().getDefaultDisplay().getHeight()/4*3;
	    if (conc.isNote)
	    	hei = conc.getWindowManager().getDefaultDisplay().getHeight()/3*2;
	    
	    list.listLV.setLayoutParams(new LinearLayout.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), hei));		
		return list;
	}

	public void showProdInfo(int position)
	{
		// The row position is mapped to the list's item id, which indexes the stored product.
		prod=(Product) list.getObject( (int) list.list.getItemId(position));
		DialogShowers.showProdOrderedHistoryList(prod, true, conc);
	}

	public void showProdEan(int position)
	{
		prod=(Product) list.getObject( (int) list.list.getItemId(position));
	  DialogShowers.showBarcode(prod,conc);
    
	}

	private void showCampInfo(Product prod) 
	{
		// Uses the checked list item, not the argument.
		Product prod1 = (Product) list.getObject(list.listLV.getCheckedItemPosition());
		
		CampignDialog dialog = new CampignDialog(conc, prod1); 
		dialog.show(); 
	}
	
	
	/**
	 * Collects each customer's CustProd entries for the checked product and groups them by last
	 * date. Each date in sorted order gets a header, followed by lines of "[amount] {last price}
	 * customer name". The price appears only when above 0. If nothing is found, a missing-info
	 * text is shown.
	 */
	private void showOstuInfo(Product prod)
	{
		StringBuffer info=new StringBuffer();
		Product prod1=(Product) list.getObject(list.listLV.getCheckedItemPosition());
		Iterator en=conc.kliendid.values().iterator();
		boolean first=true;

		ArrayList<String> dates=new ArrayList<String>();
		Hashtable data=new Hashtable();
		
		while (en.hasNext())
		{
		  Customer cc=(Customer) en.next();
		  ArrayList vv=cc.getProducts(conc);
		  Iterator ee2=vv.iterator();
	    while(ee2.hasNext())
	    {
	    	CustProd cp=(CustProd) ee2.next();
	    	if (cp.getProdID().equals(prod1.getID()))
				{
					if (first)
					{
						info.append(conc.getStringR(R.string.salesinfo));
						info.append("\n"+Utils.filter(prod1.getName().trim())+"\n");
						first=false;
					}
					if (!dates.contains(cp.getLastDate()))
					    dates.add(cp.getLastDate());
					ArrayList dayRecords=new  ArrayList();
					if (data.get(cp.getLastDate())!=null)
		        dayRecords=(ArrayList) data.get(cp.getLastDate());
					dayRecords.add(cp);
					data.put(cp.getLastDate(),dayRecords);
				}
	    }
		}
	  
	  ArrayList sortedDates=Utils.sortStringArrayList(dates);
	  
	  Iterator ee=sortedDates.iterator();
	  while (ee.hasNext()) 
		{
		  String lastDate=(String) ee.next();		 
		  ArrayList v=(ArrayList) data.get(lastDate);
		 		 
		  Iterator eee=v.iterator();
	    boolean first1=true;
	    while (eee.hasNext())
	    {
	    CustProd cp=(CustProd) eee.next();
		    
		    if (first1)
		   	 info.append("\n"+conc.getStringR(R.string.date)+" "+lastDate+"\n");
		    first1=false;
		    
			  String lp="";
	      if (cp.getLastPrice()>0) lp="{"+conc.getCf().format(cp.getLastPrice())+"} ";
	      info.append("  ["+cp.getLastAmount()+"]  "
	    		  +lp
	    		  +((Customer) conc.kliendid.get(cp.getCustID())).getName() +"\n");
	    }
			}
	  
		if (first)	info.append(conc.getStringR(R.string.info)+" "+conc.getStringR(R.string.missing )+"\n");
	    
		TextDialog td=new TextDialog(conc,false,false,false,info.toString(),0, false,false, false);
		td.remInfo();
		td.remOK();
		td.getTa().setHeight(conc.getWindowManager().getDefaultDisplay().getHeight()/3*2);
                                                      
		td.getTa().setKeyListener(null);
		td.getTa().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    td.setTitle(conc.getStringR(R.string.salesinfo)+ " " + Utils.filter(prod1.getName().trim()));   
		td.show();

    if (conc.isTablet)
    	conc.hideKeyboard();
	    
	} 

	/**
	 * Dispatches by source view; history errors are swallowed silently, while campaign errors are
	 * printed.
	 */
	public void OnClickv(View e)
	{
		Object src=e;
		if (src==ostuDia)
		{
			try
			{
				showOstuInfo(prod);
			}catch (Exception exc) {}
		}
		if (src==discDia)
		{
			try
			{
				showCampInfo(prod);
			}catch(Exception ew){ew.printStackTrace();}
		}
	}

	/**
	 * Returns -1 as a marker when VAT is excluded, the group spinner is on its placeholder and the
	 * count spinner exists at position 0. Otherwise it returns price times the VAT factor, e.g. 10
	 * × 1.2 = 12.
	 */
	protected double getSelectedPrice(boolean incVAT)
	{
		double d = 0;
		if (!incVAT && getChoice().getSelectedItemPosition() == 0
				&& getIncCountChoice() != null && getIncCountChoice().getSelectedItemPosition() == 0)
		{
			d = -1;
		}
		else
		{
			double vat = 1;
			if (incVAT)
			{
				vat = getProductVat(null);
			}
			d = getProductPrice() * vat;
		}
		return d;
	}

	public void itemChanged()
	{
		if (choiceUsed)
		{
			conc.prodField2.setText("");
			list.listLV.clearTextFilter();
			
			if (choiceSP.getSelectedItemPosition()>0)
			{
				try
				{
				// The primary key at position-1 is tried first. A position past the primary groups
				// makes elementAt throw, and the catch uses the secondary index position-1-size.
				// For example, with 3 primary groups, position 5 tries index 4, which throws, and
				// falls back to secondary index 1.
				generatePriceList((String) conc.getProdGroups().getSortedKeysVec().elementAt(
					choiceSP.getSelectedItemPosition()-1) , false);
				}catch (Exception ex) 
				{
					ex.printStackTrace();
					int sel = choiceSP.getSelectedItemPosition()-1;
					sel -= conc.getProdGroups().size();
					generatePriceList((String) conc.getProdGroupsSecond().getSortedKeysVec().elementAt(sel) , false);
					}
			}
			else
				generatePriceList(null , false);
			
			
			choiceUsed = false;
		}
		
		
	    // prod is cleared first, so any failure to read the checked item leaves it null and the
	    // labels unchanged.
	    prod= null;
	    try
	    {
	    	prod = (Product) list.getObject(list.listLV.getCheckedItemPosition());
	    }
	    catch (Exception e)
	    {
	    	prod= null;
		}
				
		
		if (prod != null)
		{
			double inCase = prod.getInCases();
	    try
	    {
				// An in-case count of 0 is shown as 1.
				if (inCase==0) inCase=1;
	    
		    if (prod!=null) 
		    { 
		    	boolean vat = true;
		    	// The second price figure includes VAT unless the property prlist.novat is "true",
		    	// in which case both figures exclude it.
		    	if ("true".equals(conc.mjProps.getProperty("prlist.novat")))
		    		vat = false;
		    	getHind().setText("  " + conc.getStringR(R.string.price) + ": " + 
		    	getConc().getNF().format(getSelectedPrice(false)) + "/" + 
		    	getConc().getNF().format(getSelectedPrice(vat)));
		    
		    	getKastis().setText(" " + conc.getStringR(R.string.incase) + ": " + inCase);
		     	if (prod.getStock() > 0)
		    		getLaos().setText(" " + conc.getStringR(R.string.dealerstocks) + ": " + 
		    		prod.getStock() + " "+prod.getUnit().toLowerCase());
		    	else
		    	{	
		    		// Dealer stocks are summed, skipping values of 0 and -1.
		    		double stock=0;
		    		if (conc.getDealersList()!=null)
		    		{
			    		Iterator enumer=conc.getDealersList().values().iterator();
		  				while (enumer.hasNext())
		  				{
		  			  	Dealer dealer=(Dealer) enumer.next();		  				
		  			  	if (dealer.getStock(prod) != 0 && dealer.getStock(prod) != -1)
		  			  		stock += dealer.getStock(prod);		  			  	
		  			  }
		    		}
		    		if (stock > 0)
		    			getLaos().setText(" " + conc.getStringR(R.string.dealerstocks) + ": " + 
				    		stock + " "+prod.getUnit().toLowerCase());
		    		else
		    			getLaos().setText(" " + conc.getStringR(R.string.dealerstocks) +": "+0+" "+prod.getUnit().toLowerCase());
		 				  
		    	}
			}
	    }catch (Exception E){E.printStackTrace();}	
			
			
			// The discount button is tinted green when a price matrix entry or product actions
			// exist, grey otherwise.
			if (conc.getIsPriceInMatrix(prod, null) || (prod.getProdActions()!=null && prod.getProdActions().size()>0))
   	   {
			  discDia.getBackground().setColorFilter(new LightingColorFilter(0xFF00FF00, 0x00000000));
			  discDia.invalidate();
			}
		  else
			{
		  	discDia.getBackground().setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x00000000));
				discDia.invalidate();
			}
		}
	}
	
	public double getProductPrice()
	{
		return prod.getPrice();
	}

	/**
	 * Turns a VAT percent into a multiplier, e.g. 20 gives 1.2.
	 */
	public double getProductVat(Customer cust)
	{
		return (prod.getVat(cust) + 100.0) / 100.0;
	}
	
	/**
	 * Replaces the list view entirely, then fills it from searchProds when search is true, else
	 * from all products. Entries are resolved by ID through getProduct; when that cast fails, the
	 * entry itself is used as the Product. gr null shows all products; otherwise only those whose
	 * primary or secondary group equals gr. An exception stops the remaining items, but updateList
	 * still runs.
	 */
	public void generatePriceList(String gr, boolean search)
	{
		getList().removeAll(false);
		mainPanel.removeView(list);
		list =newList();
		mainPanel.addView(list);
		prods.clear();
		Iterator enumer = null;
		if (search)
		{
			try
			{
				enumer = getConc().searchProds.iterator();				
			}
			catch (Exception ee)
			{}
			System.out.println("suurus " + getConc().searchProds.size());
		}
		else
		{
			try
			{
			  enumer = getConc().getAllProds().iterator();
			}catch (Exception ee){}
		} 
		
		if (enumer != null)
		{
			try
			{
				while (enumer.hasNext())
				{
					Object id = enumer.next();
					Product prod;
					try
					{
					  prod = getConc().getProduct((String) id);
					}
					catch (Exception ee)
					{
						prod = (Product) id;
					}
					
					String price = "";
					// The secondary price with VAT is appended only when positive and the
					// showInnerPrice setting is off.
					if (prod.getPriceSec()>0 && !Utils.getSettingStatus("showInnerPrice",getConc()))
					{
						price =" "+getConc().getCf().format((prod.getPriceSec()*(100.0+prod.getVat(null))/100.0));
					}
					
					String EAN=prod.getEAN();
					// EAN is blanked when null or equal to the ID.
					if (EAN==null  ||EAN.equals(prod.getID())) EAN="";
		        
					String kood=" ("+prod.getID()+")";			       			
					// The " (ID)" suffix is dropped when the name already contains the ID, or, for
					// IDs longer than 5, the ID without its first 3 characters.
					if (prod.getName().indexOf(prod.getID())!=-1 || 
			            (prod.getID().length()>5 && prod.getName().indexOf(prod.getID().substring(3))!=-1)) 
						kood="";
					
							String photo = "";
							// The picture marker is added only when the product has a picture and
							// the name does not already contain it.
							if (prod.isHasPicture() && !prod.getName().contains("Â"))					
									photo = " Â";		
							String line=Invoice.filter(prod.getName().trim())+" "+EAN+kood +price+ photo;
							if (gr==null || gr.equals(prod.getGroup())||gr.equals(prod.getGroupSecond()))
							{							
								getList().add(line, prod, null);
								prods.put(line.trim(), prod.getID());
							}	
				}
			}
			catch (Exception ee){}
		}
		getList().updateList();		
	}	

	public SalesModule getConc()
	{
		return conc;
	}

	public BufferedScrollPane getList()
	{
		return list;
	}

	public TextView getHind()
	{
		return hind;
	}

	public TextView getLaos()
	{
		return laos;
	}

	public TextView getKastis()
	{
		return kastis;
	}

	public Spinner getChoice()
	{
		return choiceSP;
	}
	public Spinner getIncCountChoice()
	{
		return incCountChoiceSP;
	}

	public LinearLayout getNorthPanel()
	{
		return northPanel;
	}

	public double getDiscount()
	{
		return discount;
	}

	/**
	 * Setting a percent discount clears the absolute one; setAbsDiscount does the reverse.
	 */
	public void setDiscount(double discount)
	{
		this.discount = discount;
		absDiscount = 0;
	}
	public double getAbsDiscount()
	{
		return absDiscount;
	}
	public void setAbsDiscount(double absDiscount)
	{
		this.absDiscount = absDiscount;
		discount = 0;
	}
}
