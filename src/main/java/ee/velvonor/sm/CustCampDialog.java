/*
 * Shows the selected customer's products for collecting campaign info, marking each row with "%% "
 * when Utils.prodHasCamp reports a campaign for that customer and "** " when its name is already
 * in prods, the collected names loaded from parent.custCampHash. The sort button cycles the list
 * through all products, the customer's own sold products and the products of every customer with
 * the same payer, and the search box filters whichever view is active; search, sort and deletion
 * all rebuild the adapter through refreshList. Tapping a row turns its text back into a product
 * name, finds the Product and either opens a ProdCampDialog for it or, for a collected row, asks
 * whether to delete the collected info. The close button offers to send the collected info, and
 * the info button shows a report read from a saved file.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class CustCampDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{

   
	private static final long serialVersionUID = 1L;
	/**
	 * Product IDs sold to the selected customer or to any customer sharing its payer, built in the
	 * constructor; it stays null when none of them has products, and refreshList then falls back
	 * to the full list instead of the payer view.
	 */
	private ArrayList payProds = null;

    private SalesModule parent = null;
    private ListView listLV = null;
    private Button      closeBtn = null;
    public ImageButton infoBtn = null;
    public ImageButton sortBtn = null;
    private EditText    search = null;
    
    private ArrayAdapter list = null;
    private LinearLayout mainPanel = null; 
    /**
     * Names of products already collected for the selected customer; a row whose product name is
     * in this list gets the "** " prefix. The constructor replaces it with the "prods" list stored
     * in parent.custCampHash under the customer's ID, when one exists.
     */
    public ArrayList	 prods = new ArrayList();   
    /**
     * Last search text that passed the length filter. Sort changes and deletions reuse it so the
     * list keeps its filter; it is null until the first such search.
     */
    public String currsearch = null;
    /**
     * Together with soldSortPayer this picks the list mode: both false shows every product,
     * soldSort alone the customer's sold products, and soldSortPayer alone the payer group's
     * products. changesort never sets both.
     */
    private boolean soldSort = false;
    private boolean soldSortPayer = false;

    
    /**
     * start, end, hind and payerB are carried into every ProdCampDialog opened from onItemClick;
     * start or end, when set, also turn on that dialog's button texts. They are public and are
     * only read in this class.
     */
    public CalendarView start = null;
    public boolean payerB = false;
    public CalendarView hind = null;
    public CalendarView end = null;

    public CustCampDialog(final SalesModule parent){
        super(parent);
        this.parent = parent;
        // Back press does not close the dialog, so it is left only through the close button and
        // its send question.
        this.setCancelable(false);
        
        listLV = new ListView(parent);
        list = new ArrayAdapter(parent,android.R.layout.simple_list_item_1){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each branch below sets both the text and the background colour because the list
                // recycles row views, so a colour left over from an earlier row would otherwise
                // stay.
                View view =super.getView(position, convertView, parent);

                TextView textView=(TextView) view.findViewById(android.R.id.text1);
                // "%%" marks a campaign product, "**" an already collected one
                if (textView.getText().toString().startsWith("%%")){
                    textView.setTextColor(Color.parseColor("#3d8539"));
                    textView.setBackgroundColor(Color.WHITE);
                }else
                if (textView.getText().toString().startsWith("**")){
                    textView.setTextColor(Color.GREEN);
                    textView.setBackgroundColor(Color.GRAY);
                }else{    
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.WHITE);
                }

                return view;
            }
        };
        // The list starts with the main product list's rows as they are; the campaign and
        // collected markers appear only after refreshList runs on a search or sort.
        for (int kk = 0; kk < parent.getProdList().getItemCount(); kk++) {
            list.add(parent.getProdList().getItem(kk));
        }
        
        if (parent.isTablet)
            this.setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.collectcampaign)+"</big></big></big>"));
        else
            this.setTitle(parent.getStringR(R.string.collectcampaign));
        mainPanel = new LinearLayout(parent);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        setContentView(mainPanel);

        listLV.setMinimumHeight(150);
        listLV.setMinimumWidth(parent.getWindowManager().getDefaultDisplay().getWidth());
        listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        list.setNotifyOnChange(true);
        listLV.setAdapter(list);
        listLV.setOnItemClickListener(this);

        
        closeBtn = new Button(parent);
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        closeBtn.setText(parent.getStringR(R.string.close));
        
        infoBtn = new ImageButton(parent);
        infoBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_info_icon, parent.requiredsize));
        infoBtn.setBackgroundColor(Color.BLACK);
        infoBtn.setOnClickListener(this);
        
        sortBtn = new ImageButton(parent);
        sortBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.btn_reload, parent.requiredsize));
        sortBtn.setBackgroundColor(Color.BLACK);
        sortBtn.setOnClickListener(this);
        
        search = new EditText(parent);
        search.setHint(R.string.listSearch);
        search.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    // Searches of one or two characters are ignored; clearing the box (length 0)
                    // restores the unfiltered list of the current mode. currsearch is stored after
                    // the refresh so later sort changes reuse the same text.
                    if (s.length()>2 || s.length() == 0){
                        refreshList(""+s);
                        currsearch = ""+s;
                    }
                }
            });
        
        // Two rows: the close and info buttons on top, the search box and sort button below;
        // mainPanel places the product list under them.
        TableLayout btnPanel = new TableLayout(parent);
        btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);
        btnPanel.setStretchAllColumns(true);
        
        TableRow closeRow = new TableRow(parent);
        btnPanel.addView(closeRow);
                
        TableRow searchRow = new TableRow(parent);
        btnPanel.addView(searchRow);

        closeRow.addView(closeBtn);

        LinearLayout ll2 = new LinearLayout(parent);
        ll2.setGravity(Gravity.CENTER_HORIZONTAL);
        ll2.addView(infoBtn);
        closeRow.addView(ll2);
        
        searchRow.addView(search);

        LinearLayout ll = new LinearLayout(parent);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.addView(sortBtn);
        ll.setPadding(0, 0, 0, 15);
        searchRow.addView(ll);

        mainPanel.addView(btnPanel);
        mainPanel.addView(listLV);

        closeBtn.setOnClickListener(this);

        // custCampHash maps a customer ID to a Hashtable whose "prods" entry lists that customer's
        // collected product names.
        Hashtable data = (Hashtable) getParen().custCampHash.get(parent.getSelectedCustomer().getID());
        if (data != null && data.get("prods") != null){
            prods = (ArrayList) data.get("prods");
        }
        
        // The selected customer's product IDs are added as they come; IDs from the payer's other
        // customers are added only when not already present.
        if (getParen().getSelectedCustomer().hasProducts == true){
            for (int i = 0; i < getParen().getSelectedCustomer().getProducts(parent).size(); i++) {
                CustProd cp = (CustProd) getParen().getSelectedCustomer().getProducts(parent).get(i);
                if (payProds == null)
                    payProds = new ArrayList();
                payProds.add(cp.getProdID());
            }
        }
        Iterator itera = getCustomerPayers(parent.getSelectedCustomer()).iterator();
        while (itera.hasNext()) {
            Customer cc = (Customer) itera.next();
            if (cc.hasProducts == true){
                for (int i = 0; i < cc.getProducts(parent).size(); i++) {
                    CustProd cp = (CustProd) cc.getProducts(parent).get(i);
                    if (payProds == null)
                        payProds = new ArrayList();
                    if (!payProds.contains(cp.getProdID()))
                        payProds.add(cp.getProdID());
                }
            }
        }
        // Sorting runs only when at least one ID was found, so payProds stays null otherwise.
        if (payProds != null){
            payProds = Utils.sortProdIdByProdNameArr(payProds, parent.tooted);
        }    
    }
    

    /**
     * Collects every customer in parent.kliendid whose payer equals cust's payer, skipping the
     * "fake" key; the selected customer is part of the result when it is in kliendid itself.
     * Returns an empty list when cust is null.
     */
    private ArrayList<Customer> getCustomerPayers(Customer cust) {
        ArrayList res = new ArrayList();
        Iterator itera = parent.kliendid.keySet().iterator();
        while (itera.hasNext()) {
            String id = (String) itera.next();
            if (!id.equals("fake")) {
                Customer cc = (Customer) parent.kliendid.get(id);
                if (cust != null && cc != null && cc.getPayer().equals(cust.getPayer())) {
                    res.add(cc);
                }
            }
        }

        return res;
    }   


    /**
     * Builds a text report from custcamp.cam in the input directory, read as a Hashtable keyed by
     * customer ID whose values are Hashtables holding a "text2" list. A read failure is only
     * printed and ends in the missing-info status.
     */
    private void showReport() {
        String lineSep = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        String file = getParen().getDirIn() + "custcamp.cam";
        Hashtable collected = null;
        try {
            collected =  (Hashtable) Utils.readObject(file);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (collected != null) {
            Iterator enumer = collected.keySet().iterator();
            while(enumer.hasNext()) {
                String key = (String) enumer.next();
                // Entries whose ID is no longer in kliendid are skipped.
                Customer cust = (Customer) parent.kliendid.get(key);
                if (cust != null){
                    Hashtable extra=(Hashtable)collected.get(key);
                    if (extra != null && extra.size() > 0){
                        try {
                            // length()>2 skips an empty list, whose toString "[]" is two
                            // characters long. An exception for one customer is caught right here,
                            // so the report goes on with the next customer, though lines already
                            // appended for that customer stay.
                            if (extra.get("text2")!=null && extra.get("text2").toString().length()>2){
                                sb.append(lineSep+parent.getStringR(R.string.customer)+": "+cust.getID()+" "+cust.getName().toString()+lineSep);
                                sb.append(parent.getStringR(R.string.payer)+": "+cust.getPayer()+lineSep);
                                if (cust.getDiscount()>0){
                                    sb.append(parent.getStringR(R.string.discount)+": "+cust.getDiscount()+" %"+lineSep+lineSep);
                                }
                                Iterator en = ((ArrayList)extra.get("text2")).iterator();
                                // Entries are numbered from 1, each followed by a blank line, for
                                // example "1. first" and then "2. second".
                                int ii = 1;
                                while (en.hasNext()){
                                    sb.append(ii+". "+en.next()+lineSep+lineSep);
                                    ii++;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }    

        // Any appended customer makes sb longer than one character; otherwise only a status line
        // reports the info as missing.
        if (sb.toString().length()>1){
            InfoDialog aken = new InfoDialog(parent, false, false, null, false,false,false);
            aken.setTitle(parent.getStringR(R.string.collectcampaign));
            aken.remListBtn();
            aken.ta.setText(sb.toString(), TextView.BufferType.SPANNABLE);
            try{
                aken.show();
            }catch(Exception e){
            }        
        } else{
            parent.setStatus("Info "+parent.getString(R.string.missing));
        }            
    }

    public ListView getList() {
        return listLV;
    }

    public void setList(ListView list) {
        this.listLV = list;
    }

    public SalesModule getParen() {
        return parent;
    }

    public void setParent(SalesModule parent) {
        this.parent = parent;
    }

    /**
     * Close asks about sending only when custCampHash holds collected info for some customer. This
     * dialog is dismissed right after the question appears, so the question stays on screen alone,
     * and Yes sends the info through Utils.sendCustCampInfoMess.
     */
    public void onClick(View view) {
        
        if (view == closeBtn) {
            if (!getParen().custCampHash.isEmpty()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(getParen());
                            builder.setTitle(getParen().getStringR(R.string.question));
                            builder.setView(getParen().getAlertView(getParen().getStringR(R.string.sendall)+" ?", Gravity.NO_GRAVITY))
                                   .setCancelable(false)
                                   .setPositiveButton(getParen().getStringR(R.string.yes), new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int id) {
                                           Utils.sendCustCampInfoMess(getParen());    
                                           dialog.dismiss();
                                           dismiss();   
                                       }
                                   })                            
                                   .setNegativeButton(getParen().getStringR(R.string.no), new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int id) {
                                           dialog.dismiss();
                                       }
                                   })                          
                                   ;                
                            AlertDialog alertDialog = builder.create();
                            try{
                                alertDialog.show();
                            }catch(Exception e){
                            }
                            getParen().alertButtonsToShape(alertDialog, 22,0);
                            dismiss();
            } else
                dismiss();
        }
        if (view == infoBtn){
            showReport();
        }
        // The sort button passes the last search so the new mode keeps the same filter.
        if (view == sortBtn){
            changesort(currsearch);
        }
    }
    
    /**
     * Returns this dialog; onItemClick passes it to each ProdCampDialog it opens.
     */
    private CustCampDialog getCamp() {
        return this;
    }


    /**
     * Advances the list mode one step, from all to sold to payer and back to all, setting the sort
     * button colour and a status line for the new mode before rebuilding the list with cont. For
     * example, with soldSort true the next press clears it, sets soldSortPayer and shows the payer
     * products.
     */
    private void changesort(String cont){
        int col = Color.parseColor("#FF9900"); 
        if (!soldSort && !soldSortPayer){
            soldSort = true;

            col = Color.parseColor("#FF9900"); 
            parent.setStatus(R.string.soldItems);
        } else {
            if (soldSort && !soldSortPayer){
                soldSort = false;
                soldSortPayer = true;

                col = Color.parseColor("#2596BE"); 
                parent.setStatus(R.string.payer);
            
            } else {
                col = Color.GREEN;
                soldSort = false;
                soldSortPayer = false;
                parent.setStatus(R.string.all);
            }
        }    
        sortBtn.getBackground().setColorFilter(new LightingColorFilter(col, 0));
        sortBtn.setBackgroundColor(col);
        sortBtn.invalidate();
        refreshList(cont);
    }

    /**
     * Clears the adapter and refills it for the current mode, prefixing "%% " for campaign
     * products and "** " for collected ones; the collected prefix wins when both apply. cont
     * filters case-insensitively by substring of the cleaned name, and null or empty keeps every
     * row. For example, cont "mil" keeps "Milk 1L" because "milk 1l" contains "mil".
     */
    public void refreshList(String cont){
        list.clear();
        Customer cust = getParen().getSelectedCustomer(); 
        if (soldSort || soldSortPayer){    
            if (soldSort){
                // A customer without products has no sold list, so the mode drops back to all
                // products and the method runs again; the sort button takes the all-mode colour.
                // soldSortPayer is already false here because changesort never sets both flags.
                if (getParen().getSelectedCustomer().hasProducts == false){

                    sortBtn.setBackgroundColor(Color.GREEN);  
                    sortBtn.invalidate();
                    soldSort = false;
                    refreshList(cont);
                } else {
                    for (int i = 0; i < cust.getProducts(parent).size(); i++) {
                        CustProd cp = (CustProd) cust.getProducts(parent).get(i);
                        Product prod = getParen().getTooted().get(cp.getProdID());
                        boolean camp = Utils.prodHasCamp(getParen(), prod, cust);
                        String name = prod.getName();
                        String add = "";
                        if (camp)
                            add = "%% ";
                        // The test uses the name before cleaning, the same form that the deletion
                        // in onItemClick removes from prods.
                        if (prods.contains(name))    
                            add = "** ";
                        // Each character with code 194 becomes a space, and outer spaces are
                        // trimmed before filtering and display.
                        name = name.replace(((char)194),' ').trim();
                        if (cont != null){
                            if (name.toLowerCase().contains(cont.toLowerCase())){
                                list.add(add+name);
                            } else {
                                if (cont.length() == 0){
                                    list.add(add+name);
                                }
                            }
                        } else {    
                            list.add(add+name);
                        }
                    }
                }
            } else {
                if (soldSortPayer){
                    // With no payer products known the mode resets to all and the list is rebuilt,
                    // as in the sold mode without products.
                    if (payProds != null){    
                        for (int i=0;i<payProds.size();i++) {
                            Product prod = getParen().getTooted().get(payProds.get(i));
                            String name = prod.getName();
                            boolean camp = Utils.prodHasCamp(getParen(), prod, cust);
                            String add = "";
                            if (camp)
                                add = "%% ";
                            if (prods.contains(name))    
                                add = "** ";
                            name = name.replace(((char)194),' ').trim();
                            if (cont != null){
                                if (name.toLowerCase().contains(cont.toLowerCase())){
                                    list.add(add+name);
                                } else {
                                    if (cont.length() == 0){
                                        list.add(add+name);
                                    }
                                }
                            } else {    
                                list.add(add+name);
                            }
                        }
                    } else {
                        sortBtn.setBackgroundColor(Color.GREEN);  
                        sortBtn.invalidate();
                        soldSort = false;
                        soldSortPayer = false;
                        refreshList(cont);
                    }    
                }    
            }
        } else {
            // All mode walks parent.allProds, whose entries are resolved to Products through
            // getTooted.
            for (int i = 0; i < getParen().allProds.size(); i++) {
                Product prod = getParen().getTooted().get(getParen().allProds.get(i));
                
                boolean camp = Utils.prodHasCamp(getParen(), prod, cust);
                String name = prod.getName();
                String add = "";
                
                if (camp)
                    add = "%% ";
                if (prods.contains(name))    
                    add = "** ";
                name = name.replace(((char)194),' ').trim();
                if (cont != null){
                    if (name.toLowerCase().contains(cont.toLowerCase()) ){
                        list.add(add+name);
                    } else {
                        if (cont.length() == 0){
                            list.add(add+name);
                        }
                    }
                } else {    
                    list.add(add+name);
                }
            }
        }
    }

    
    /**
     * Turns the row text back into a key of tootedReverse, which leads to an ID and then through
     * tooted to a Product, by stripping the row markers and display suffixes. It then opens a
     * ProdCampDialog for that product and row position.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String nimi = ""+((TextView)view).getText();
        
        boolean del = false;
        // A collected row is not reopened: del switches the tap to a delete question further down.
        if (nimi.startsWith("** ")){
            nimi = nimi.substring(3);
            del = true;
            getParen().setStatus(R.string.oosdeleted);
        }
        // Cuts a price tail: everything from the euro sign on, then the last space-separated word.
        // For example, "Milk 1L 0.99 €" becomes "Milk 1L 0.99" and then "Milk 1L".
        if (nimi.contains("€")){
            nimi = nimi.substring(0, nimi.indexOf("€")).trim();
            nimi = nimi.substring(0, nimi.lastIndexOf(" ")).trim();
        }    
        if (nimi.startsWith("%% %% ")){
            nimi = nimi.substring(9).trim();
        }
        if (nimi.startsWith("%% ")){
            nimi = nimi.substring(3).trim();
        }
        
        // Text from "|" or "{" on is dropped.
        if (nimi.indexOf("|") != -1){
            nimi = nimi.substring(0, nimi.indexOf("|"));
        }
        if (nimi.indexOf("{") != -1){
            nimi = nimi.substring(0, nimi.indexOf("{"));
        }
        
        // A short parenthesis, closing fewer than five characters after it opens, is cut from the
        // last "(" on. For example, in "Juice (1L)" the "(" is at 6 and ")" at 9, 9-6 is 3, so the
        // result is "Juice " with its space kept.
        int alg = nimi.indexOf("(");
        int lopp = nimi.indexOf(")");
        if (alg != -1 && lopp != -1 && (lopp-alg)<5){
            nimi = nimi.substring(0,nimi.lastIndexOf("("));
        }
        // Everything from the last "[" on is dropped.
        if (nimi.indexOf("[") != -1){
            nimi = nimi.substring(0, nimi.lastIndexOf("["));
        }
       
        Iterator itera = getParen().tootedReverse.keySet().iterator();
        String prodName = nimi;
        Boolean found = false;
        // The match ignores the last four characters of the name and takes the first key that
        // contains the rest. The direct lookup by nimi is tried first, and the scanned key prodName
        // second.
        String search = nimi.length() > 4 ? nimi.substring(0,nimi.length()-4).trim() : "";
        // Names of four characters or fewer give an empty search, so the scan is skipped and only
        // the direct lookup is tried.
        while (search.length() > 0 && itera.hasNext()) {
           prodName = ""+itera.next();
            if (prodName.contains(search)){
                nimi = prodName;
                found = true;
                break;    
            }
        }    
        if (!found)
            prodName = nimi;
        Product prod = getParen().tooted.get(getParen().tootedReverse.get(nimi));
        if (prod == null)
            prod = getParen().tooted.get(getParen().tootedReverse.get(prodName));
        // prod2 is the final copy that the Yes handler needs.
        final Product prod2 = prod;
        if (prod!=null){
            // The dialog is built for both branches; in the delete branch it serves only for
            // delInfo.
            final ProdCampDialog dia = new ProdCampDialog(getParen(), prod, getCamp(),position);
            if (del){
                AlertDialog.Builder builder = new AlertDialog.Builder(getParen());
                builder.setTitle(getParen().getStringR(R.string.question));
                builder.setView(getParen().getAlertView(prodName+"\n"+getParen().getStringR(R.string.delete)+" ?", Gravity.NO_GRAVITY))
                       .setCancelable(false)
                       .setPositiveButton(getParen().getStringR(R.string.yes), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {

                                // Yes removes the product's collected info through delInfo, takes
                                // its name out of prods and out of up to three entries of the
                                // customer's stored "prods" list, since each ArrayList.remove
                                // drops one occurrence. It then stores the list back and rebuilds
                                // the rows with the current search.
                                dia.delInfo(prod2);                        
                                prods.remove(prod2.getName());
                                Hashtable hh = (Hashtable) getParen().custCampHash.get(getParen().getSelectedCustomer().getID());
                                if (hh!=null && hh.get("prods")!= null){
                                    ArrayList arr = (ArrayList)hh.get("prods"); 
                                    arr.remove(prod2.getName());
                                    arr.remove(prod2.getName());
                                    arr.remove(prod2.getName());
                                    hh.put("prods", arr);
                                    getParen().custCampHash.put(getParen().getSelectedCustomer().getID(), hh);
                                }
                                refreshList(currsearch);
                           }
                       })                            
                       .setNegativeButton(getParen().getStringR(R.string.no), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               dialog.dismiss();
                           }
                       })                          
                       ;                
                AlertDialog alertDialog = builder.create();
                try{
                    alertDialog.show();
                }catch(Exception e){
                }
                getParen().alertButtonsToShape(alertDialog, 22,0);                
            } else {
                // The product dialog is shown before its fields are set. start or end, when this
                // dialog holds them, make setButtonTexts get true, while hind alone does not. The
                // pad of the main product list is hidden while the product dialog is open.
                dia.show();
                getParen().getProdList().pad.hide();
                boolean show = false;
                if (start!=null){
                    dia.setStart(start);
                    show = true;
                }
                if (end!=null){
                   dia.setEnd(end);
                   show = true;
                }
                if (hind!=null){
                    dia.setHind(hind);
                 }
                dia.payerCB.setChecked(payerB);
                dia.setButtonTexts(show);
                dia.discChoiceSP.setSelection(dia.minusDisc);
            }    
        }
    }
}
