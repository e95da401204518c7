package ee.velvonor.sm;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class DialogShowers {
	/**
	 * Builds the product information dialog text in a fixed order: name and basic data, stock,
	 * prices, last sale, campaigns and messages, prospect and fixed-assortment info, recent and
	 * visit history, analogs, margin. Then it highlights a marker and shows the dialog.
	 */
	public static void showProdOrderedHistoryList(Product prod, boolean prlist, SalesModule  module){
		Customer custA = (Customer) module.getKliendid().get(module.custID);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2014);
		c.set(Calendar.MONTH, 11);
		c.set(Calendar.DATE,31);

		String innerPrice ="";
		// When priceSec is positive, the second assignment overrides the per-unit price. Example:
		// price 12 and 6 in a case gives " /2" in nfvat format.
		if (Utils.getSettingStatus("showInnerPrice", module)&&prod.getInCases()>1) {innerPrice= " /"+module.nfvat.format(prod.getPrice()/prod.getInCases());}
		if (Utils.getSettingStatus("showInnerPrice", module)&&prod.getPriceSec()>0) {innerPrice= " /"+module.nfvat.format(prod.getPriceSec());}

		String[] names = {module.historyDir+Utils.escapeFileName(module.custID)+".1.txt", module.historyDir+Utils.escapeFileName(module.custID)+".2.txt", module.historyDir+Utils.escapeFileName(module.custID)+".3.txt",module.historyDir+Utils.escapeFileName(module.custID)+".4.txt",module.historyDir+Utils.escapeFileName(module.custID)+".5.txt",module.historyDir+Utils.escapeFileName(module.custID)+".6.txt"};
		boolean stockControl = false;
		if ("true".equals(module.getProperties().getProperty("stockcontrol"))) {
			stockControl = true;
		}

		boolean second_price_on = true;

		boolean showdiscountbtn =true;
		if (Utils.getSettingStatus("prodinfo.nodiscountbtn", module)) {showdiscountbtn = false;}

		ProdInfoDialog dialog = new ProdInfoDialog(module,false,showdiscountbtn,prod, stockControl,second_price_on);
		boolean novat = Utils.getSettingStatus("info.novat", module);
		boolean nobaseprice = Utils.getSettingStatus("info.nobaseprice", module);

		if (module.isManagerMode()) dialog.remSWBtn();

		// In price-list mode the order-related buttons are removed, and an image button is added
		// when the product has a picture.
		if (prlist) {
			dialog.remDiscountBtn();
			dialog.remHistoryBtn();
			dialog.remListBtn();
			dialog.remStoConBtn();
			dialog.remSWBtn();
			if (prod.isHasPicture()) dialog.addImageBtn();
		}

		// discount (information which is shown in product information window)
		double disc = 0;
		String lastprice = " ";
		String lastdate = " ";
		String lisainfo = " ";
		Dealer dealer = null;
		CustProd cp = null;

		// Customer-specific discount, last sale and dealer data are only gathered outside
		// price-list mode.
		if (!prlist) {
			dealer = custA.getDefaultDealer();
			disc = 0;
			if (custA!=null){
				disc = module.getDiscountFromMatrix(prod, custA);
			}
			double clidisc = custA.getDiscount();

			cp = Utils.getCustProd(prod, custA);
			if (cp!=null){

				if (cp.getLastPrice()>0){
					String addCurr = "";
					String dis = "";
					if (cp.getLastPrice()!=prod.getPrice()) {

						// Shows the last price's discount against the base price. Example: last 8,
						// base 10 gives (1 − 0.8) × 100 = " [-20%]".
						dis = " [-"+module.getNF().format((1-cp.getLastPrice()/prod.getPrice())*100) +"%]";
					}
					lastprice = " "+module.getCf().format(cp.getLastPrice())+dis;
					// The gross price is net × (VAT + 100) / 100. Example: 8 at 20% gives 9.6.
					if (!novat) lastprice+=" ("+module.getCf().format(cp.getLastPrice()*(prod.getVat(custA)+100)/100)+")" ;

					lastprice +=  addCurr;
				}
				// lastdate starts as " " and is only replaced by a non-blank date from the
				// customer product.
				if (cp.getLastDate()!=null&&cp.getLastDate().trim().length()>0&&!lastdate.contains(cp.getLastDate().trim())) lastdate = " "+cp.getLastDate();

				String pc = cp.getPartnerCode();
				if (pc!=null&&pc.trim().length()>0) {
					// A leading "|t" is removed from the partner code before it is shown as extra
					// info.
					if (pc.startsWith("|t")) pc = pc.substring(2);
					lisainfo = " "+pc;
				}
			}
			// -1 from the matrix means no matrix discount. The customer's own discount is used
			// unless that is -1 as well.
			if (disc ==-1&&clidisc!=-1) disc = clidisc;
		}

		String name = prod.getName().toString().replace('\u00c2', ' ').replace('\u00c2',' ').replace('~',' ').replace('\u00bc',' ').replace('\u00be',' ').replaceAll(" \u00c2", " ").replaceAll("\u00b9"," ").trim();

		name = Utils.remText(name, prod.getID());

		// For case-packed products the trailing "(...)" part is removed. Anything from the last
		// "[" is dropped for every product.
		if (prod.getInCases()>1)
		{
			int idx = name.lastIndexOf("(");

			if (idx!=-1){
				name = name.substring(0, idx);
			}
		}
		if (name.indexOf("[")!=-1){
			name = name.substring(0, name.lastIndexOf("["));
		}

		// The name is wrapped in 45-character lines. Example: length 100 becomes 0–45, 45–90 and
		// 90–100. Names of 135 characters or more add no line.
		int len = name.length();
		if (len<45)             dialog.addLine(name+"\n");
		else if (len<90) {
			dialog.addLine(name.substring(0, 45)+"\n");
			dialog.addLine(name.substring(45, len)+"\n");
		}  else if (len<135) {
			dialog.addLine(name.substring(0, 45)+"\n");
			dialog.addLine(name.substring(45, 90)+"\n");
			dialog.addLine(name.substring(90, len)+"\n");
		}

		dialog.setTitle(module.getStringR(R.string.proddata));

		/////////******************************* basic info
		String name2 = prod.getNameSecond();


		if (name2!=null&&name2.trim().length()>0) {
			name2 = name2.replace('|', '\n');
			name2 = name2.replace('|', '\n');
			name2 = name2.replace('|', '\n');
			name2 = name2.replace('|', '\n');
			name2 = name2.replace('|', '\n');
			dialog.addLine(name2+"\n");
		}
		dialog.addLine(module.getStringR(R.string.prodcode)+": "+prod.getID()+"\n");

		if (prod!=null&&prod.getSortCode() !=null&&prod.getSortCode().trim().length()>0) {
			dialog.addLine(module.getStringR(R.string.partner)+": "+prod.getSortCode()+"\n");
		}

		if (prod.getGroup()!=null&&prod.getGroup().length()>0 && module.getProdGroups().get(prod.getGroup())!=null)
			dialog.addLine(module.getStringR(R.string.groupprimary)+"   : "+module.getProdGroups().get(prod.getGroup())+"\n");

		if (prod.getGroupSecond()!=null&&prod.getGroupSecond().length()>0 && module.getProdGroupsSecond().get(prod.getGroupSecond())!=null)
			dialog.addLine(module.getStringR(R.string.groupsecondary)+"   : "+module.getProdGroupsSecond().get(prod.getGroupSecond())+"\n");


		if (prod.getDiscgroup()!=null&&prod.getDiscgroup().length()>0){
			dialog.addLine(module.getStringR(R.string.discgroupdisc)+"  : "+prod.getDiscgroup()+"\n");
		}

		if  (prod.licence!=null&&prod.licence.length()>0) {
			dialog.addLine(module.getStringR(R.string.licence)+"  : "+prod.licence.replace('|', '&').replace('|', '&').replace('|', '&')+"\n");
		}
		// Shows up to three decimals with no trailing zeros. Example: 2.5 prints "2.5" and 12.0
		// prints "12".
		NumberFormat fm = new DecimalFormat("##.###");

		if  (prod.pack>1) 	  dialog.addLine(module.getStringR(R.string.pack)+"  : "+fm.format(prod.pack)+"\n" );
		if  (prod.getInCases()>1) dialog.addLine(module.getStringR(R.string.incase)+"  : "+fm.format(prod.getInCases())+"\n" );
		if  (prod.onLayer>1)       dialog.addLine(module.getStringR(R.string.onlayer)+"  : "+fm.format(prod.onLayer)+"\n");
		if  (prod.getOnPallet()>1)       dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.onpallet))+"  : "+fm.format(prod.getOnPallet())+"\n");



		if  (prod.getPakendiPandiKood()!=null&&module.depositPrices!=null) {
			String depositStr = (String)module.depositPrices.get(prod.getPakendiPandiKood());
			if (depositStr!=null) {
			// depositPrices values are parsed as decimal numbers.
			double depositVal=Double.parseDouble(depositStr) ;
			dialog.addLine("Deposit : "+prod.getPakendiPandiKood()+" "+module.getCf().format(depositVal)+"\n" );
			}
		}

		String addst = "";
		String unit = "";
		if (prod.getUnit()!=null)		unit = " "+prod.getUnit();
		double stock = prod.getStock();

		// -1 from a dealer means it has no figure. The default dealer's stock then stands in for
		// the product stock.
		if (dealer!=null&&dealer.getStock(prod)!=-1){
			stock = (double) dealer.getStock(prod);
		}
		// stockBronn is keyed by payer, then by product ID.
		if (module.stockBronn!=null&&module.stockBronn.get(custA.getPayer())!=null)
		{
			Double sto = module.stockBronn.get(custA.getPayer()).get(prod.getID());
			if (sto!=null)	dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.bookedamount))+": "+fm.format(sto)+unit+"\n");
		}

		if (module.getDealersList()!=null) {
			dialog.addLine("\n"+Utils.firstToUpperCase(module.getStringR(R.string.dealerstocks))+"\n");
			Iterator iter =  module.getDealersList().values().iterator();
			while (iter.hasNext()) {
				Dealer dealer1 = (Dealer)iter.next();
				// Dealers reporting 0 or -1 for this product are left out of the list.
				if (dealer1.getStock(prod)!=0&&dealer1.getStock(prod)!=-1){
					String add = "";
					if (dealer1.getStockDate(prod)!=null)add = dealer1.getStockDate(prod);
					dialog.addLine(dealer1.getName().toString()+" ");
					dialog.addLine(""+" : "+dealer1.getStock(prod)+unit+" "+add+"\n");
				}
			}

			dialog.addLine(addst);
			dialog.addLine("\n");
		} else if  (stock!=-1) dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.dealerstocks))+": "+fm.format(stock)+unit+"\n");

		// arrivesToStock holds epoch milliseconds. Zero or less means no arrival date.
		if  (prod.getArrivesToStock()>0){
			Calendar cc = Calendar.getInstance();
			cc.setTimeInMillis(prod.getArrivesToStock());
			String stockArriving =  module.getStringR(R.string.stockdate)+" -> "+Utils.getDateStringYYYYmMMmDD(cc);
			dialog.addLine(stockArriving+"\n");
		}

		if  (prod.getPartii()!=null&&prod.getPartii().trim().length()>0){

			// Partii text containing "Likutis" shows only the part before it. Text containing
			// "MaxD" or "Min pard. kaina:" but not "Likutis" is skipped here and shown in the
			// promo price block instead.
			int idx  = prod.getPartii().indexOf("Likutis");
			int idx1 = prod.getPartii().indexOf("MaxD");
			int idx2 = prod.getPartii().indexOf("Min pard. kaina:");
			if (idx!=-1) {
				prod.getPartii().substring(idx+9).replace('|', '\n');
				dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.add))+" : "+ prod.getPartii().substring(0,idx).replace('|', '\n')+"\n");
			}
			else if   (idx1==-1&&idx2==-1)
			{
				String par = prod.getPartii();
				if (par.contains("|")) {
					par = "\n    "+par.replaceAll("\\|", "\t\n    ");
				}

				dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.add))+" : "+par+"\n");
			}
		}

		if  (prod.getEAN()!=null) dialog.addLine("\n"+module.getStringR(R.string.ean)+": "+prod.getEAN()+"\n");

		// ***************************** price info

		String vatsum = module.getCf().format(prod.getPrice()*(prod.getVat(custA)+100) / 100);
		String addCurr = "";
		boolean prlistprice = false;
		double listPrice = module.getPriceValue(prod, custA, false, false);
		if (listPrice!=prod.getPrice()) prlistprice = true;

		String normalPrice = "";

		// With info.nobaseprice set and a customer price differing from the base price, the normal
		// price block is reduced to a blank line.
		if (nobaseprice&&prlistprice) {
			normalPrice+="\n";
		}else {
			normalPrice = "\n"+module.getStringR(R.string.normalprice)+":\n"
				+Utils.addSpaces(module.getStringR(R.string.vatno),12)+module.getCf().format(prod.getPrice())+innerPrice+ "\n";
			if (!novat) 
				normalPrice += 
					Utils.addSpaces(module.getStringR(R.string.vatyes),12)+ (" "+vatsum+" "+addCurr+"\n")+

					Utils.addSpaces(module.getStringR(R.string.vatdescr),12)+ ("    "+prod.getVat(custA))+"%"+"\n";
		}
		/////
		String period = Utils.getMatrixString(module, prod, false, false, false);
		boolean nomaxdi = false;
		if (Utils.getSettingStatus("specialprice.nodiscount", module))
		{
			nomaxdi = true;
		}

		//*****************   promo price

		if (prod.getMaxDiscount()>0&&(!(disc>0)&&period.length()<=1||!nomaxdi)) {
			if (prod.getPartii()!=null&&prod.getPartii().trim().length()>0)
				if (prod.getPartii().indexOf("MaxD")!=-1){
					normalPrice += (prod.getPartii().replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n')+" \n");
				}else	if (prod.getPartii().indexOf("Min pard. kaina:")!=-1){
					normalPrice += (prod.getPartii().replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n').replace('|', '\n')+" \n");
				}

			normalPrice += (module.getStringR(R.string.maxdiscount)+": "+(module.getNF().format(prod.getMaxDiscount()))+" %\n");
		}

		if (prod.innerCaseContent>1) {
			// Price per inner unit. Example: price 24, VAT 20, content 12 gives 24 × 120 / 100 /
			// 12 = 2.40 gross.
			vatsum = module.getCf().format(prod.getPrice()*(prod.getVat(custA)+100) / 100 / prod.innerCaseContent);
			normalPrice+=module.getStringR(R.string.content)+":\n"+Utils.addSpaces(module.getStringR(R.string.vatno)+"",12)+ module.getCf().format(prod.getPrice()/prod.innerCaseContent)+"\n"+
			Utils.addSpaces(module.getStringR(R.string.vatyes)+"",12)+ (" "+vatsum+" "+addCurr)+"\n";
		}

		boolean addperiod = true;

		boolean discshown = false;

		String per = "";

		if (disc>0) {

			if (Utils.getSettingStatus("prodinfo.linenormal", module))
			{
				// Example: price 10 at 15% gives 8.5 net and 10.2 with 20% VAT.
				normalPrice+=("\n "+ disc)+"%"+" "+module.getStringR(R.string.vatno)+" "+(module.getCf().format(prod.getPrice()*(100-disc)/100))+" "+addCurr+" ("+(module.getCf().format(prod.getPrice()*(100-disc)/100*(prod.getVat(custA)+100)/100))+")\n\n";
			}else
			{
				addperiod = false;
				String lineinfo = Utils.getMatrixString(module, prod, true, false, false);
				per = Utils.getMatrixString(module, prod, false, true, false);
				double price = module.getPriceValue(prod, custA, false, false);
				// When the customer's list price differs from the base price, the full period text
				// replaces the shorter per text.
				if (price!=prod.getPrice()) per = period;
				String add0 = lineinfo+" "+per;
				String per1 = "";
				if (Utils.getSettingStatus("prodinfo.lineinfoolny", module))
				{
					add0 = lineinfo;
					per1 = per+"\n";
				}

				normalPrice+=add0+("\n  "+ disc+"%")+" "+module.getStringR(R.string.vatno)+" "+(module.getCf().format(prod.getPrice()*(100-disc)/100))+" "+addCurr+" ("+(module.getCf().format(prod.getPrice()*(100-disc)/100*(prod.getVat(custA)+100)/100))+")\n"+per1+"\n";
			}

			// A positive discount of 0.9 or less does not count as shown, so the period text may
			// still be appended.
			if (disc>0.9) discshown = true;
			else addperiod = true;

		} else if  (prod.getMaxDiscount()>0) {
			// Without a positive discount, the product's max discount is used to compute the promo
			// price.
			disc = prod.getMaxDiscount();
			if ((period.length()>1&&nomaxdi)){} else{
				normalPrice+=("Maxdisc. "+module.getStringR(R.string.promoprice))+": "+(module.getStringR(R.string.vatno)+" "+(module.getCf().format(prod.getPrice()*(100-disc)/100))+" "+addCurr)+" ("+(module.getCf().format(prod.getPrice()*(100-disc)/100*(prod.getVat(custA)+100)/100))+")\n";
			}
		} 

		if (prod.getPriceSec()>0&&!Utils.getSettingStatus("showInnerPrice", module)) {
			normalPrice +=module.getStringR(R.string.pricelistmode)+": "+module.getStringR(R.string.vatyes)+" "+(module.getCf().format(prod.getPriceSec()))+" "+addCurr+"\n";
		}

		if (!addperiod){
			// per can be empty here, and contains("") is always true, so an empty per keeps
			// addperiod false.
			if (period!=null&&period.indexOf(module.getStringR(R.string.prodgroupdisc))==-1&&!normalPrice.contains(per))
			{
				addperiod = true;
			}			
		}

		if (Utils.getSettingStatus("prodinfo.lineinfoolny", module))
			addperiod = false;

		String actPrice = "";
		if (nomaxdi)
		{
			if (discshown){}
			else
			{
				String lineinfo = Utils.getMatrixString(module, prod, true, false, false);
				per = Utils.getMatrixString(module, prod, false, true, false);

				// With the last flag set, the matrix string is expected to be a plain number. Any
				// other text adds no line.
				String matrixString = Utils.getMatrixString(module, prod, false, false, true);
				try {
					double pr = Double.parseDouble(matrixString);
					normalPrice+=(lineinfo+" "+per+"\n")+"  "+
					module.getStringR(R.string.vatno)+" "+(module.getCf().format(pr))+" "+addCurr+" ("+(module.getCf().format((prod.getVat(custA)+100)*pr/100))+")\n\n";
				}catch (Exception e) {}

			}
		}else{
			// The period must have more than five non-blank characters to be shown.
			if  (addperiod&&period != null && period.trim().length()>5)
				actPrice = 	module.getStringR(R.string.promoprice) +" , "+ module.getStringR(R.string.period).toLowerCase()+" : "+ period ;
		}

		try {
			// For the Movex export driver, actPrice is added here on its own. normalPrice is never
			// shown for that driver.
			if (module.getExportDriver(null) instanceof MovexExport){
				dialog.addLine("\n"+actPrice+"\n");
			}
		} catch (Exception e) {}

		String summas = normalPrice+actPrice;

		String specPrice="";
		//*****************   special customer price
		if (!prlist){
			double mtprice = module.getPriceValue(prod, module.getSelectedCustomer(), false, false);
			double dprice = module.getPriceFromCampaignListsFast(prod, module.getSelectedCustomer());

			// The special price is only added when it differs from the base price, is not -1, and
			// its formatted value is not already in the price text. This keeps one figure from
			// appearing twice.
			if (mtprice!=prod.getPrice()&&mtprice!=-1){		
				if (summas.indexOf(module.getCf().format(mtprice))==-1)
					try {
						if (module.getExportDriver(null) instanceof MovexExport){			
							// The single-item customer price line is added only once, checked
							// against the dialog text.
							if (!(dialog.getTa().getText().toString().indexOf("Üksik")!=-1))
								specPrice ="Üksiktoote hind kliendile :  "+module.getCf().format(mtprice)+" "+addCurr+"\n";
						}else{
							specPrice = (module.getStringR(R.string.specialprice)+" :  "+(module.getCf().format(mtprice))+"  "+ addCurr);
							if (!novat) specPrice+=" ("+(module.getCf().format((prod.getVat(custA)+100)*mtprice/100))+")";

							if (custA.getDiscount()>1&&Utils.getSettingStatus("use.custdiscount",module)){
								// Example: price 10 with a 5% customer discount gives 9.5.
								specPrice += "\nCustDisc. -"+( custA.getDiscount())+"% "+module.getCf().format((100-custA.getDiscount())*mtprice/100)+
								" ("+(module.getCf().format((100-custA.getDiscount())*mtprice/100* (prod.getVat(custA)+100)/100))+")";
							}else
								specPrice += " " +(module.getNF().format(100-mtprice/ prod.getPrice()*100))+"%";


							specPrice += "\n";
						}
					} catch (Exception e) {
					}
			}else if (dprice!=prod.getPrice()&&dprice!=-1&&(summas.indexOf(module.getCf().format(dprice))==-1)){
				try {
					if (module.getExportDriver(null) instanceof MovexExport){
						if (!(summas.toString().indexOf("Üksik")!=-1))
							specPrice +="Üksiktoote hind kliendile :  "+module.getCf().format(dprice)+" "+addCurr+"\n\n";
					}else{
						specPrice += (module.getStringR(R.string.promoprice)+" :  "+(module.getCf().format(dprice))+" "+addCurr+" ("+(module.getCf().format((prod.getVat(custA)+100)*dprice/100)+"")+")\n");
					}
				} catch (Exception e) {
				}
			}
		}

		try {
			if (module.getExportDriver(null) instanceof MovexExport){
				dialog.addLine("\n"+specPrice+"\n");
			}else{
				dialog.addLine(normalPrice+specPrice+actPrice+"\n");
			}
		} catch (Exception e) {
		}

		try {
			String actions = Utils.getProdActionString(module, prod);
			if (actions.length()>0)
				dialog.addLine(actions +"\n\n");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (prod.hasApplyPromo)
			dialog.addLine("Apply Promo: max "+ module.getNF().format(prod.applyPromoDisc)+"% ("+prod.applyPromoCode+")\n\n");

		if (module.texts!=null&&module.texts.get(prod.getID())!=null) dialog.addLine("\n"+module.getStringR(R.string.description)+"\n\n");

		//****************************************  last sold 
		if (cp!=null) {
			if (cp.getLastAmount()>0){
				dialog.addLine(module.getStringR(R.string.lastsold)+": "+cp.getLastAmount()+" "+prod.getUnit()+ lastprice+lastdate+"\n\n");
				
				if (lisainfo.trim().length()>0){
				if (!dialog.getTa().getText().toString().contains(module.getStringR(R.string.addinfo)))	
				dialog.addLine("   "+module.getStringR(R.string.addinfo)+": "+lisainfo.replace('|', '\n').replace('|', '\n').replace('|', '\n')+"\n\n");
				}
				
			} else if (cp.getOpenAmount()>0) {
				dialog.addLine("   "+module.getStringR(R.string.amount)+" "+module.getStringR(R.string.notgetten)+": "+(int)cp.getOpenAmount()+"    |"+cp.getLastDate()+"|");
			}

			if (cp.getStockMovedPluss()>0)
			{
				String text = module.getStringR(R.string.last30);
				String custom = module.mjProps.getProperty("last30.text");
				if (custom!=null) text = custom;
				dialog.addLine(				text+": "+cp.getStockMovedPluss()+" "+prod.getUnit()+"\n");
			}
		}


		//**************************************************  campaigns

		int campIdx;
		int lineIdx;	
		if (module.getSelectedCustomer().campInff!=null)
		{
			System.out.println("cinfo "+module.getSelectedCustomer().campInff.size());

			for (campIdx=0; campIdx<module.getSelectedCustomer().campInff.size(); campIdx++)
			{
				String text2 = "\n";

				CampaignInfo camp = module.getSelectedCustomer().campInff.get(campIdx);
				//add campaign info

				if (camp.start!=null) text2+=(module.getString(R.string.period)+" : "+Utils.getDateDDpMMpYYYYStr(new Date(camp.start), 0) );
				if (camp.end!=null)   text2+=" -> "+Utils.getDateDDpMMpYYYYStr(new Date(camp.end), 0)+"\n";
				if (camp.price!=null) text2+=(module.getString(R.string.price)+" : "+Utils.getDateDDpMMpYYYYStr(new Date(camp.price), 0)+" -> "+"\n") ;

				String gggg = camp.code+" "+camp.name;
				// When code and name are equal, the name is shown once.
				if (camp.code.equals(camp.name))  gggg = camp.name; 
				text2+=(gggg+"\n");
				if (camp.desc!=null)  text2+=(module.getString(R.string.description)+" : "+camp.desc+"\n");

				//add lines
				if (camp.lines!=null)	for (lineIdx=0; lineIdx<camp.lines.size(); lineIdx++)
				{
					CampaignLine cl = camp.lines.get(lineIdx);

					if 		(cl.licode.equals(prod.getID())){
						String text = text2;
						if (cl.additionalInfo!=null&&cl.additionalInfo.length()>0)  text+=module.getString(R.string.addinfo)+" : "+cl.additionalInfo+"\n";

						if (cl.price>0) text+=(module.getString(R.string.promoprice)+" : "+module.cf.format(cl.price)+"\n");
						if (cl.discount>0) text+=(module.getString(R.string.discount)+" : "+cl.discount+" %\n");
						if (cl.volume!=null&&cl.volume>0) text+=(module.getString(R.string.volume)+" : "+cl.volume+"\n");
						if (cl.pos!=null&&cl.pos) text+=("POS Material : "+module.getString(R.string.yes)+"\n");
						if (cl.display!=null&&cl.display) text+=("Display : "+module.getString(R.string.yes)+"\n");
						if (cl.custItemCode!=null&&cl.custItemCode.length()>0) text+=("info : "+cl.custItemCode+"\n");

						// An identical campaign block already in the dialog is not added again.
						// Message blocks below are added without this check.
						if (!dialog.getTa().getText().toString().contains(text))
							dialog.addLine(text);

					}
				}

				// Each campaign adds a blank line even when none of its lines match the product.
				dialog.addLine("\n");
			}
		}

		if (module.getSelectedCustomer().messInff!=null)
		{
			for (campIdx=0; campIdx<module.getSelectedCustomer().messInff.size(); campIdx++)
			{
				CampaignInfo camp = module.getSelectedCustomer().messInff.get(campIdx);
				//add campaign info
				String text2 = module.getString(R.string.message)+"\n";

				if (camp.start!=null) text2+=(module.getString(R.string.period)+" : "+Utils.getDateDDpMMpYYYYStr(new Date(camp.start), 0));
				if (camp.end!=null)   text2+=" -> "+Utils.getDateDDpMMpYYYYStr(new Date(camp.end), 0)+"\n";
				if (camp.price!=null) text2+=(module.getString(R.string.price)+" : "+Utils.getDateDDpMMpYYYYStr(new Date(camp.price), 0)+" -> "+"\n");					    

				text2+="\n";
				if (camp.desc!=null)  text2+=module.getString(R.string.description)+" : "+camp.desc+"\n";

				//add lines
				if (camp.lines!=null)	for (lineIdx=0; lineIdx<camp.lines.size(); lineIdx++)
				{
					CampaignLine cl = camp.lines.get(lineIdx);

					if 		(cl.licode.equals(prod.getID())){
						String text = text2;
						if (cl.additionalInfo!=null&&cl.additionalInfo.length()>0)  text+=module.getString(R.string.addinfo)+" : "+cl.additionalInfo+"\n";

						if (cl.price>0) text+=(module.getString(R.string.promoprice)+" : "+module.cf.format(cl.price)+"\n");
						if (cl.discount>0) text+=(module.getString(R.string.discount)+" : "+cl.discount+" %\n");
						if (cl.volume!=null&&cl.volume>0) text+=(module.getString(R.string.volume)+" : "+cl.volume+"\n");
						if (cl.pos!=null&&cl.pos) text+=("POS Material : "+module.getString(R.string.yes)+"\n");
						if (cl.display!=null&&cl.display) text+=("Display : "+module.getString(R.string.yes)+"\n");
						if (cl.custItemCode!=null&&cl.custItemCode.length()>0) text+=("Info : "+cl.custItemCode+"\n");

						dialog.addLine(text );
					} }
				dialog.addLine("\n");
			}
		}

		if (module.getSelectedCustomer().productsprospect!=null){
			Iterator iter = module.getSelectedCustomer().productsprospect.iterator();
			while (iter.hasNext()) {
				try {
					Toode tt = (Toode)iter.next();
					if (tt.ID.equals(prod.getID())){
						Date enddate = tt.justdate;
						String pp = "";
						if (tt.info!=null) 		{
							pp = ""+tt.info;
							// Known colour codes are replaced by localized text. Any other value
							// is shown as stored.
							if (pp.equals("RED")) pp = module.getString(R.string.opportunity_red); else
								if (pp.equals("GREEN")) pp = module.getString(R.string.opportunity_green); else
									if (pp.equals("YELLOW")) pp = module.getString(R.string.opportunity_yellow); 
						}
						if (tt.partii!=null) 	pp+="\n  Comment : "+tt.partii;
						if (tt.ko>0) 	pp+="\n  Volume : "+(int)tt.ko;

						String hh = "";
						if (enddate!=null) {
							hh ="\n  Created on : "+ Utils.getDateDDkMMkYYYYStr(enddate, 0);
							if (tt.ea!=null) hh+="\n  Created Manager : "+tt.ea;
						}
						dialog.addLine("\nProspect info : "+pp+" "+hh+"\n");
					}		
				} catch (Exception e) {}
			}
		}

		if (module.getSelectedCustomer().getFixSortCode()!=null&&module.fixedAssoLevelTooted!=null)
		{
			// The fix sort code may list several codes separated by "|".
			StringTokenizer st = new StringTokenizer(module.getSelectedCustomer().getFixSortCode(),"|");
			while (st.hasMoreTokens()){
				Vector cocktails = (Vector) module.fixedAssoLevelTooted.get(st.nextElement());
				if (cocktails!=null)
				{
					System.out.println("Cocktail "+cocktails.toString());

					Iterator iter = cocktails.iterator();
					while (iter.hasNext()) {
						Toode tt = (Toode)iter.next();
						if (tt.ID.equals(prod.getID())){
							String nimi = (String)tt.ni;
							Date enddate = tt.justdate;
							String pp = "";
							if (tt.pd) 		pp = "\n Pouring deal";
							if (tt.seAm>0) 	pp+="\n Cocktails ("+(int)tt.seAm+")";
							if (tt.cd) 	pp+="\n +CocktailBase ";

							String hh = "";
							if (enddate!=null) hh ="\n valid: "+ Utils.getDateDDkMMkYYYYStr(enddate, 0);
							dialog.addLine("Extra info : "+nimi+" "+pp+" "+hh+"\n");
						}
					}
				}
			}

		}

		if (module.getSelectedCustomer().getFixSortCode()!=null&&module.fixedAssoMargeTooted!=null)
		{
			// The fixed-assortment status map is looked up by customer ID, then group, then type,
			// then the fix sort code. For a "|" separated code the last token with an entry wins.
			// If no token matches, fixStatus ends as an empty map rather than null.
			HashMap fixStatus = (HashMap) module.fixedAssoMargeTooted.get(custA.getID());
			if (fixStatus==null) fixStatus = (HashMap) module.fixedAssoMargeTooted.get(custA.getGroup());
			if (fixStatus==null) fixStatus = (HashMap) module.fixedAssoMargeTooted.get(custA.getType());
			if (fixStatus==null){
				if (custA.getFixSortCode().indexOf("|")!=-1)
				{
					StringTokenizer st = new StringTokenizer(custA.getFixSortCode(),"|");
					while (st.hasMoreTokens()){
						if (fixStatus==null) fixStatus = new HashMap();  
						String uu = (String) st.nextToken();
						if (uu!=null&&module.fixedAssoMargeTooted!=null&&module.fixedAssoMargeTooted.get(uu)!=null)
						{
							fixStatus = (HashMap) module.fixedAssoMargeTooted.get(uu);
						}

					}
				}else{
					fixStatus = (HashMap) module.fixedAssoMargeTooted.get(custA.getFixSortCode());
				}

			}
			// "TOP" entries are not shown. "CENTRAL" is displayed as "Optional in FIXED".
			if (fixStatus!=null&&fixStatus.get(prod.getID())!=null&&!fixStatus.get(prod.getID()).equals("TOP"))
			{
				String lll = ""+fixStatus.get(prod.getID());
				if (lll.equals("CENTRAL")) lll = "Optional in FIXED";
				dialog.addLine("\nLineInfo : "+lll+"\n");
			}
		}

		boolean hasinfo = false;
		String linex = "";
		if (custA.getLastThree()!=null&&custA.getLastThree().size()>0)
		{
			ArrayList dates = new ArrayList();
			ArrayList nums = new ArrayList();
			HashMap dateprod = new HashMap();
			HashMap dokprod  = new HashMap();
			ArrayList prods = new ArrayList();
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(0);
			nf.setMaximumFractionDigits(3);

			// Only entries for this product are collected. They are grouped by date, and each date
			// is listed once in first-seen order.
			Iterator iter = custA.getLastThree().iterator();
			while (iter.hasNext()) {
				CustProd cpx = (CustProd)iter.next();
				if (cpx.getProdID().equals(prod.getID()))
				{
					double lastamount = cpx.getLastAmount();
					double hind = cpx.getLastPrice();
					double tag = cpx.getStockMovedMinus();

					lastdate = cpx.getLastDate();
					String doknum = cpx.getPartnerCode();

					Product  pro =  prod;
					if (pro!=null) {
						if (!dates.contains(lastdate))
							dates.add(lastdate);
						if (doknum!=null&&!nums.contains(doknum))
							nums.add(doknum);
						// Toode is reused as a holder. ko is the amount, ea the document number,
						// info the date, seAm the price, and loc the negative stock movement.
						Toode tt = new Toode(pro.getID());
						tt.ko = lastamount;
						tt.ea = doknum;
						tt.info = lastdate;
						tt.seAm =  hind;
						// A negative movement is shown after a slash. Example: amount 5, movement
						// -3 gives "[ 5/-3 ]".
						if (tag<0) {tt.loc =""+(int)tag+"";}
						if (cp!=null&&!prods.contains(cp.getProdID())) prods.add(cp.getProdID());
						if (dateprod.get(lastdate)!=null){
							ArrayList pro2 = (ArrayList) dateprod.get(lastdate);
							pro2.add(tt);
							dateprod.put(lastdate, pro2);
						}else {
							ArrayList pro2 = new ArrayList();
							pro2.add(tt);
							dateprod.put(lastdate, pro2);
						}
						if (doknum!=null)
						{
							if (dokprod.get(doknum)!=null){
								ArrayList pro2 = (ArrayList) dokprod.get(doknum);
								pro2.add(tt);
								dokprod.put(doknum, pro2);
							}else {
								ArrayList pro2 = new ArrayList();
								pro2.add(tt);
								dokprod.put(doknum, pro2);
							}
						}
						hasinfo = true;
					}
				}
			}
			Iterator i = dates.iterator();
			while (i.hasNext()) {
				boolean netu = true;
				String ld = ""+ i.next();
				Iterator ii2 = ((ArrayList)dateprod.get(ld)).iterator();
				while (ii2.hasNext()) {
					Toode tt = (Toode) ii2.next();
					String pri = "";
					if (tt.seAm>0) pri = " ("+module.getCf().format(tt.seAm)+")";
					if (tt.ID.equals(prod.getID()))
					{
						String uu = "";
						if (tt.loc!=null) uu = "/"+ tt.loc;
						linex+="\n[ "+nf.format(tt.ko)+""+uu+" ] "+ld+pri+" "+tt.ea;
						netu = false;
					}
				}
				if (netu)
				{
					linex+="\n"+ld+nf.format(0);
				}

			}

		}

		if (hasinfo)
		{
			dialog.addLine(module.getStringR(R.string.last) +"5: "+linex+"\n");			
		}

		if (module.superVisor!=null)
		{
			HashMap custPricesAll  = module.superVisor.getOosmemory();
			if (custPricesAll!=null &&custPricesAll.get((String)module.getSelectedCustomer().getID())!=null) 
			{
				HashMap custPrices = (HashMap)custPricesAll.get((String)module.getSelectedCustomer().getID());
				if (custPrices!=null) {
					String date = (String) custPrices.get(prod.getID());
					if (date!=null)	{
						// Stored values end in a one-character marker that is cut off before
						// display. A "+" marker means INS, anything else OOS. Values must be at
						// least one character long.
						if (date.indexOf("+")!=-1)
							dialog.addLine(module.getStringR(R.string.last)+" INS : "+date.substring(0,date.length()-1)+"\n");
						else dialog.addLine(module.getStringR(R.string.last)+" OOS : "+date.substring(0,date.length()-1)+"\n");
					}
				}
			}

		}

		dialog.addLine("\n");

		//***************************  history for product, with supervisor evaluations
		int fileCount = 0;
		if  (!prlist) {	
			String juurde = "";

			// Up to six history files are read in order, from .1.txt to .6.txt. Missing files are
			// skipped.
			for (int i = 0; i < names.length; i++) {
				if (new File(names[i]).exists()) {
					ArrayList svvec = null;
					fileCount++;
					History his = null ;
					try{
						his = (History)Utils.readObject(names[i],module.historyDir);
					}catch (Exception e) {
						e.printStackTrace();
					}
					if (his!=null&&his.getLines().size()!=0){
						String daat = module.getDF().format(his.getDate());

						// Estonian language settings use the day-month-year formatter instead of
						// getDF.
						if (module.lang!=null&&(module.lang.equals("estonian")||module.lang.equals("et")||module.lang.equals("EST"))) daat = Utils.getDateDDkMMkYYYYStr(his.getDate(), 0);

						// The date header is added only once, even when several history files
						// share a date.
						if (!juurde.contains(daat)) juurde+= daat+"\n";
						int rowCount = 0;

						for (int j = 0; j < his.getLines().size(); j++) {
							OrderLine ol = (OrderLine)his.getLines().get(j);

							if (ol.getExtras()!=null&&ol.getExtras().size()>0&&ol.getExtras().get("sv")!=null){
								if (svvec==null) svvec = new ArrayList();
								// The "sv" extra may be an ArrayList or a Vector. The failed cast
								// selects the Vector path. svvec collects evaluations from every
								// line of one history file.
								try {
									svvec.addAll((ArrayList)ol.getExtras().get("sv"));
								} catch (Exception e) {
									svvec.addAll(new ArrayList((Vector)ol.getExtras().get("sv")));
								}
							}

							if (ol.getProduct()!=null&&prod!=null&&ol.getProduct().equals(prod.getID())) {
								double pr = ol.getPrice();
								double dis = ol.getDiscount();
								String disco ="";

								if (dis>0) disco = " "+module.nf.format(dis)+"%";
								double vat = (1+prod.getVat(custA)/100);
								if (module.isShowPriceWhitVat()) {
									pr*=vat;
								}

								String lisa = "   "+module.getStringR(R.string.amount)+" "+(ol.getAmount())+" "+prod.getUnit()+"  "+
								module.getStringR(R.string.price)+" "+(module.getCf().format(pr))+disco+"\n";

								// The check is on the date text plus the line, so a line only
								// counts as a duplicate when it directly follows that same date in
								// juurde.
								if (!juurde.contains(daat+lisa)){
									juurde+= (lisa);
									rowCount++;
								}
							}
						}
						if (svvec!=null) {
							Iterator iterb = svvec.iterator();
							String res = ""; 
							while (iterb.hasNext()) {
								SuperVisorEvalLine sl = (SuperVisorEvalLine) iterb.next();
								if (sl.getProdID().equals(prod.getID())) {
									rowCount++;

									// Brand, group and partner evaluations, and those marked 999
									// or 888, get no detail line. 999 and 888 instead add one
									// "marked (OOS)" or "marked (INS)" line per file.
									if (!sl.isBrand()&&!sl.isGroup()&&!sl.isPartner()&&sl.getResInt3()!=999&&sl.getResInt3()!=888){
										String rr = "";
										if (sl.getAmount()>0) rr+="amount:"+sl.getAmount();
										if (sl.getNormalPrice()>0) {
											if (rr.length()>0) rr+=" | ";
											rr+="price :"+module.getCf().format(sl.getNormalPrice());
										}
										if (sl.isAction()) {
											if (rr.length()>0) rr+=" | ";
											rr+="action :"+module.booly(sl.isAction());
										}
										if (sl.getResInt1()>1) {
											if (rr.length()>0) rr+=" | ";
											rr+="status :"+module.getst(sl.getResInt1());
										}
										if (sl.getResInt2()>1) {
											if (rr.length()>0) rr+=" | ";
											rr+="shelf :"+module.getst(sl.getResInt2());
										}
										res+=rr+"\n\n";		
									}
									String comm = "";
									if (sl.getComment()!=null&&sl.getComment().trim().length()>0) comm = " com: "+sl.getComment();
									if (sl.getResInt3()==999) {if (res.indexOf("OOS")==-1)
										res += "marked "+"(OOS)"+comm+"\n";
									}

									if (sl.getResInt3()==888){ if ((res.indexOf("INS")==-1))
										res += "marked "+"(INS)"+comm+"\n";									
									}
								}
							}

							// An empty res is always contained in juurde, so nothing is added in
							// that case.
							if (!juurde.contains(res)) juurde+=(res);

						}
					}
				}
			}

			// The whole history block is skipped if identical text is already in the dialog.
			if (juurde.length()>0&&!dialog.getTa().getText().toString().contains(juurde)) {
				dialog.addLine(Utils.firstToUpperCase(module.getStringR(R.string.visitinfo))+" "+module.getStringR(R.string.history).toLowerCase()+"\n");

				dialog.addLine(juurde);
				dialog.addLine("\n");

			}

		}

		if (module.prodAnalogMode&&prod.getProdAnalogs()!=null){
			dialog.addLine(module.getStringR(R.string.analogcode)+"\n");
			Iterator iter = prod.getProdAnalogs().iterator();

			while (iter.hasNext()) {
				String line = (String)iter.next();
				dialog.addLine("   "+line+"\n");
			}
		}

		// margin.lessinfo hides the cost figure. Without margin.lessgap the line is pushed down by
		// 11 blank lines on tablets and 9 on other devices. Example: price 10, margin 25 gives
		// 7.5.
		if (prod.getMargin()>0){
			boolean less = Utils.toBoolean(module.mjProps.getProperty("margin.lessinfo"));
			boolean lessgap = Utils.toBoolean(module.mjProps.getProperty("margin.lessgap"));
			if (less)
				if (lessgap){
					if (module.isTablet) {
						dialog.addLine("\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % \n");
					} else {
						dialog.addLine("\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % \n");
					}	
				} else {
					if (module.isTablet) {
						dialog.addLine("\n\n\n\n\n\n\n\n\n\n\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % \n");
					} else {
						dialog.addLine("\n\n\n\n\n\n\n\n\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % \n");
					}	
				}
			else 
				if (lessgap){
					if (module.isTablet) {
						dialog.addLine("\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % ("+module.cf.format(prod.getPrice()*(100-prod.getMargin())/100)+")\n");
					} else {
						dialog.addLine("\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % ("+module.cf.format(prod.getPrice()*(100-prod.getMargin())/100)+")\n");
					}	
				} else {
					if (module.isTablet) {
						dialog.addLine("\n\n\n\n\n\n\n\n\n\n\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % ("+module.cf.format(prod.getPrice()*(100-prod.getMargin())/100)+")\n");
					} else {
						dialog.addLine("\n\n\n\n\n\n\n\n\n"+module.getStringR(R.string.margin)+":  "+prod.getMargin()+" % ("+module.cf.format(prod.getPrice()*(100-prod.getMargin())/100)+")\n");
					}	
				}
		}

		String trimmed = dialog.ta.getText().toString().trim();

		// strip trailing empty lines
		while (trimmed.trim().endsWith("\n")) {
			trimmed   = trimmed.substring(0, trimmed.lastIndexOf("\n")).trim();
		}
		SpannableString text = new SpannableString(trimmed);

		// highlight the first marker in red
		if  (trimmed.indexOf("@BR")!=-1) {
			try {
				text.setSpan(new ForegroundColorSpan(Color.RED),trimmed.indexOf("@BR"),trimmed.indexOf("@BR")+3,Spanned.SPAN_COMPOSING);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.getTa().setText(text);
		} else if (trimmed.indexOf("@")!=-1) {
			try {
				// A bare "@" colours the next 11 characters. When fewer than 11 remain, setSpan
				// throws, the exception is swallowed, and the trimmed text is set without colour.
				text.setSpan(new ForegroundColorSpan(Color.RED),trimmed.indexOf("@"),trimmed.indexOf("@")+11,Spanned.SPAN_COMPOSING);
			} catch (Exception e) {}
			dialog.getTa().setText(text);
		}

		dialog.showX();

	}
}
