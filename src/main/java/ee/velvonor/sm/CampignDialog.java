/*
 * Shows, for one product, the price and discount lines held per customer and per customer group,
 * in a read-only text box under two spinners. The constructor fills the customer spinner in
 * parent.customerPointer order and collects distinct group names into the group spinner after a
 * header entry. It then renders the text once with no customer selected. A pick in either spinner
 * resolves a Customer and calls populateTa again, which clears and rebuilds the text from
 * parent.getCustMlines. The spinners, their adapters and the text box are fields that populateTa
 * and onItemSelected read.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class CampignDialog extends Dialog implements AdapterView.OnItemSelectedListener,View.OnClickListener{

	private static final long serialVersionUID = 1L;
	private SalesModule parent=null;
	private Spinner custChSP=null;
	private Spinner groupChSP=null;
	private ArrayAdapter custCh=null;
	private ArrayAdapter groupCh=null;
	private LinearLayout mainPanel=null;
	private EditText ta=null;
	private Product product=null;
	
	
public CampignDialog(SalesModule parent, Product prod){
super(parent);
this.parent=parent;
this.product=prod;
// On tablets the title is wrapped in two big tags to enlarge it; otherwise the plain trimmed name
// is used.
if (parent.isTablet) setTitle(Html.fromHtml("<big><big>"+prod.getName().trim()+"</big></big>"));
else setTitle(prod.getName().trim());
mainPanel=new LinearLayout(parent);
setContentView(mainPanel);
mainPanel.setOrientation(LinearLayout.VERTICAL);
custChSP =new Spinner(parent,Spinner.MODE_DIALOG);
custCh= new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item,parent.btnFS(18));
custChSP.setAdapter(custCh);
custChSP.setOnItemSelectedListener(this);
parent.showAllClients();

// customerPointer is read right after showAllClients, so the spinner holds whatever ids the list
// has at that point, in its iteration order.
Iterator enumer = parent.customerPointer.iterator();
// Keys and values are both the group name, so a group shared by many customers appears once;
// Hashtable enumeration does not keep insertion order.
Hashtable groups=new Hashtable();
while (enumer.hasNext()){
	String id=(String)enumer.next();
	Customer cust=(Customer)parent.kliendid.get(id);
	if (cust.getGroup()!=null){
    groups.put(cust.getGroup(), cust.getGroup());
    String grupp=cust.getGroup();
    // Groups are cut to 10 characters, e.g. "Wholesale North" becomes "Wholesale ", giving the
    // entry "Wholesale " + " " + name. Group selection later matches entries on this same
    // 10-character prefix.
    if (grupp.length()>10) grupp=grupp.substring(0,10);
	custCh.add(grupp+" "+cust.getName());
	}else custCh.add(cust.getName());
}


groupChSP =new Spinner(parent,Spinner.MODE_DIALOG);
groupCh= new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item,parent.btnFS(18));
groupChSP.setAdapter(groupCh);
groupChSP.setOnItemSelectedListener(this);
// The header entry sits at position 0, which onItemSelected treats as no group chosen.
groupCh.add(parent.getStringR(R.string.custgroup));
Enumeration enu=groups.elements();
while (enu.hasMoreElements()){
	String buf=(String)enu.nextElement();
	groupCh.add(buf);
}


ta=new EditText(parent);
ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
ta.setGravity(Gravity.LEFT);
ta.setWidth(parent.getWindowManager().getDefaultDisplay().getWidth());
int minus=0;
// Screens under 500 px tall lose 10 more pixels, e.g. a height of 480 gives 480/2-10 = 230.
if(parent.getWindowManager().getDefaultDisplay().getHeight()<500) minus=10;
ta.setHeight(parent.getWindowManager().getDefaultDisplay().getHeight()/2-minus);
// A null key listener stops typing, so the text can be selected but not edited.
ta.setKeyListener(null);
ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
populateTa(null,prod);
mainPanel.addView(custChSP);
mainPanel.addView(groupChSP);
mainPanel.addView(ta);

}

/**
 * Returns the name of the first customer whose payer contains the group code, cut before its
 * second space. Null or blank input, or no match, returns the input unchanged. With exactly one
 * space, secind gives 0 and the result is "". The caller then falls back to the raw group code.
 */
private String getCustgrName(String custgrname){
	if (custgrname==null|| custgrname.trim().length()==0) return custgrname;
	Iterator enu=parent.getKliendid().values().iterator();
	while (enu.hasNext()){
		Customer cc=(Customer)enu.next();
		if (cc.getPayer()!=null){
		if (cc.getPayer().indexOf(custgrname)>-1){
			custgrname=cc.getName();
			if (custgrname.indexOf(" ")>-1) custgrname=custgrname.substring(0,secind(custgrname));
	     break;
		}
		}
	}
	return custgrname;
}

private void populateTa(Customer cust, Product prod){
getTa().setText("");
ArrayList vec=new ArrayList();
try{
// Any failure leaves the list empty, so the text ends up showing only the missing message.
vec=parent.getCustMlines(cust,prod, false);
}catch(Exception e){}

Iterator enumer=vec.iterator();
String groupPT="";
boolean groupPB=true;
String groupDT="";
boolean custDB=true;
String custPT="";
boolean custPB=true;
String custDT="";
boolean groupDB=true;
String prcustDT="";
boolean prcustDB=true;
String prgroupDT="";
boolean prgroupDB=true;
while (enumer.hasNext()){
MatrixLine mm=(MatrixLine)enumer.next();
String custid=mm.custID;
String custgr=mm.cliGroup;
String custgrname="";
String prodgr=mm.prodGroup;
String prodID=mm.prodID;
double disc=mm.discount;
double price=mm.price;
String startDate=mm.startDate;
String endDate=mm.endDate;
// Lines with neither a positive discount nor a positive price add nothing.
if (disc>0||price>0){
	if (custid!=null){
	Customer custo=(Customer) parent.kliendid.get(custid.trim());
	String custname="";
	// When the id is not a direct key, the first customer whose id contains it is used. Its name
	// is cut before the second space only if it has one.
	if (custo==null){
		Iterator enu=parent.getKliendid().values().iterator();
		while (enu.hasNext()){
			Customer cc=(Customer)enu.next();
			if (((String)cc.getID()).indexOf(custid)>-1){
				custname=cc.getName();
				if (secind(custname)>0) custname=custname.substring(0,secind(custname));
		      break;
			}
		}
	}else{
	custname=custo.getName();
	}
	if (price>0){
		if (custPB){
		custPT=parent.getStringR(R.string.prodprice)+" "+ parent.getStringR(R.string.custname)+"\n";
		custPB=false;
		}
		// A price and name pair already present in the section is not added again.
		if (custPT.indexOf(parent.getCf().format(price)+": "+custname)==-1) 
		custPT+=parent.getCf().format(price)+": "+custname+"\n\n";
		}
	// Customer discounts are split by whether the line carries a product group. Each section gets
	// its header only on its first entry.
	if (disc>0&&prodgr==null){
		if (custDB){
		custDT="___________________________\n"+parent.getStringR(R.string.custname)+" "+ parent.getStringR(R.string.proddiscount)+"\n";
		custDB=false;
		}
		if (custDT.indexOf(custname+": -"+ disc)==-1) 
		custDT+=custname+": -"+ disc+"%"+"\n\n";
	}
	if (disc>0&&prodgr!=null){
		if (prcustDB){
			prcustDT="___________________________\n"+parent.getStringR(R.string.custname)+" "+ parent.getStringR(R.string.prodgroupdisc)+"\n";
			prcustDB=false;
			}
			if (prcustDT.indexOf(custname+": -"+ disc)==-1)
			prcustDT+=custname+": -"+ disc+"%"+"\n\n";
		}
	}
try{
custgrname=getCustgrName(custgr);
}catch(Exception e){e.printStackTrace();}
if (custgrname==null||custgrname.length()==0) custgrname=custgr;

String extra="";
// An end date containing "9999" is not shown.
if (mm.endDate!=null && mm.endDate.indexOf("9999")==-1) extra=" ->"+mm.endDate;
if (mm.lineinfo!=null&& mm.lineinfo.length()>0) extra+=" "+mm.lineinfo;	
	if (disc>0&&prodgr!=null&&custgr!=null){
	if (prgroupDB){
	prgroupDT="___________________________\n"+parent.getStringR(R.string.custgroup)+ " "+parent.getStringR(R.string.prodgroupdisc)+"\n";
	prgroupDB=false;
	}
	if (prgroupDT.indexOf(custgrname+": -"+disc)==-1){
	prgroupDT+=custgrname+": -"+ disc+extra+"%"+"\n";
	}
	}
	

	
	if (custgr!=null&&price>0){
	if (groupPB){
	groupPT="___________________________\n"+parent.getStringR(R.string.custgroup)+ " "+parent.getStringR(R.string.prodprice)+"\n";
	groupPB=false;
	}
	if (groupPT.indexOf(custgrname+": "+parent.getCf().format(price))==-1){
	groupPT+=custgrname+": "+parent.getCf().format(price)+extra+"\n";
	}
	}
	if (custgr!=null&&disc>0){
	if (groupDB){
	groupDT="___________________________\n"+parent.getStringR(R.string.custgroup)+ " "+parent.getStringR(R.string.proddiscount)+"\n";
	groupDB=false;
	}
	if (groupDT.indexOf(custgrname+": -"+disc)==-1){
	groupDT+=custgrname+": -"+disc+"% "+ extra+"\n";
	}
	}
}
}

// Sections are appended in a fixed order. The fallback keeps the text non-empty, which the
// selection calls below need.
if (custPT.length()>0) ta.append(custPT+"\n");
if (prcustDT.length()>0) ta.append(prcustDT+"\n");
if (custDT.length()>0) ta.append(custDT+"\n");
if (groupPT.length()>0) ta.append(groupPT+"\n");
if (groupDT.length()>0) ta.append(groupDT+"\n");
if (prgroupDT.length()>0) ta.append(prgroupDT+"\n");
if (ta.getText().length()==0){
	ta.append(parent.getStringR(R.string.missing));
}
// Selecting then collapsing to 0 leaves the caret at the start of the text.
ta.setSelection(1);
ta.extendSelection(0);
ta.setSelection(0);
}

public SalesModule getParen() {
	return parent;
}

public void setParent(SalesModule parent) {
	this.parent = parent;
}

// Index of the second space in s, or 0 if there is none.
private int secind(String s){
	int res=0;
	int count=0;
	for (int i=0;i<s.length();i++){
		if (s.charAt(i)==' '){
			count++;
			if (count==2) return i;
			}
	}
	return res;
}


public EditText getTa() {
	return ta;
}

public void setTa(EditText ta) {
	this.ta = ta;
}

public void onItemSelected(AdapterView<?> adap, View view, int position,long id) {
	// A negative position, meaning nothing selected, renders the lines for no customer.
	if (adap==custChSP){
	if (custChSP.getSelectedItemPosition()>=0){
	// Spinner positions map straight onto customerPointer indexes, because the customer entries
	// were added in customerPointer's iteration order. Position 0 is the first customer.
	Customer cust=(Customer)parent.kliendid.get(parent.customerPointer.get(custChSP.getSelectedItemPosition()));
	populateTa(cust,product);
	}else populateTa(null,product);
	System.out.println("Siin sees ");
	}
	if (adap==groupChSP){
		int sel=0;
	// The chosen group is cut to 10 characters and matched as a prefix against customer entries.
	// The first match's index is used in customerPointer. With no match, sel stays 0 and the first
	// customer is shown. A customer without a group whose name starts with the same text would
	// also match.
	if (groupChSP.getSelectedItemPosition()!=0){
		String gr=groupChSP.getSelectedItem().toString();
		if (gr.length()>10) gr=gr.substring(0,10);
		int nn=custCh.getCount();
		for (int i=0;i<nn;i++){
		String name=custChSP.getItemAtPosition(i).toString();
		if (name.startsWith(gr)){
		sel=i;
		break;
		}
		}
		Customer cust=(Customer)parent.kliendid.get(parent.customerPointer.get(sel));
		populateTa(cust,product);
		}else populateTa(null,product);
	}
}

public void onNothingSelected(AdapterView<?> adap) {
	
}

public void onClick(View view) {
	
}

}
