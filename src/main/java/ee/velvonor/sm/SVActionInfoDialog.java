/*
 * Collects a supervisor's promotion record for one product at the currently selected customer: the
 * regular and promotion price, a price-or-discount mode, promotion type, brand, segment, weight,
 * an extra placement count, start and end dates and a free comment. The constructor builds every
 * widget in code. It fills the spinners from the lists in parent.custDetailChoises and from a
 * stored comment file, and prefills the price from the supervisor's per-customer price maps. The
 * OK button checks the brand choice and then calls saveInfo, which turns the inputs into one
 * SuperVisorEvalLine carrying a JSON detail string and records it on the SupervisorInfo and the
 * customer. Depending on saveDeal, OK then either saves and refreshes the product list or ends the
 * supervisor session. setStuff resets the same dialog for another product, and the start and end
 * buttons open a calendar popup whose pick is written into the start or end CalendarView.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Acts as the click listener for the start and end date buttons and as the item listener for the
 * comment spinner; the checkbox listener it also implements does nothing.
 */
public class SVActionInfoDialog extends Dialog implements  View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, Serializable  {

  public   HashMap oosMem;
  /**
   * Receives the weight field's text just before its suggestion list is opened, both in the touch
   * handler and in showAll.
   */
  String savedText = null;

  private static final long serialVersionUID = 1L;
  private Spinner typeSP ;

  private Spinner segmentSP;

  private Spinner extraPalSP ;


  private Spinner statusCHSP ;

  private Spinner brandSP;
  private ArrayAdapter brands;

  private ArrayAdapter types;
  private ArrayAdapter segmentA;
  private ArrayAdapter extraPalCH;
  private ArrayAdapter statusCH;
  /**
   * Comment texts read from svprodcomms.arr in the parent's temp directory; null when that read
   * fails. In console mode setComm appends new comments here and writes the list back.
   */
  private ArrayList comms = null;
  /**
   * start and end are never laid out; their selectedDate is written by the calendar popup and read
   * by saveInfo. Both are recreated in the constructor and in setStuff.
   */
  private CalendarView start = null;
  private CalendarView end = null;
  private Button startBtn = null;
  private Button endBtn  = null;
  private LinearLayout zPanel = null;
  private LinearLayout dPanel = null;
  private LinearLayout panel = null;
  public  EditText priceField;


  private CalendarView cv = null;
  private PopupWindow pw = null;
  /**
   * stUsed and endUsed tell the popup's day handler which date is being picked; onClick sets
   * exactly one of them before the user chooses a day.
   */
  private boolean stUsed = false;
  private boolean endUsed = false;
  private RadioGroup rg = null;
  /**
   * Text built up by the comment dialog's OK button; it is reset to null by the constructor and by
   * setStuff, and saveInfo encodes it into the record.
   */
  private String comment = "";
  private SupervisorInfo vi = null;
  private Spinner commentsSP = null;

  private	ArrayAdapter comments = null;
  private TextView oosText = null;
  /**
   * Chooses what OK does after saveInfo: persist and refresh the product list when true, otherwise
   * end the supervisor session.
   */
  private boolean  saveDeal = false;
  private TextView typeLabel;
  private TextView extraPalLabel;
  private TextView  segmentLabel;
  private AutoCompleteTextView weightSP;
  private CheckBox campaign;
  private RadioButton priceRB;
  private RadioButton percRB;
  private EditText priceAle;
  private String custcomm;
  private SalesModule parent;
  /**
   * custPricesAll and custPricesCust map a customer ID to a map of product ID to price string, in
   * which "-1" means no price.
   */
  private HashMap custPricesAll;
  private HashMap custPricesCust;
  private HashMap oosMemAll;
  private Product prod;
  private TextView weigthLabel;
  private TextView brandLabel;

  /**
   * The inner price map found during prefill for the selected customer. saveInfo writes the new
   * price into it, or into a fresh map when none was found.
   */
  private HashMap custPrices;

  @SuppressWarnings("unchecked")
  public SVActionInfoDialog(final SalesModule parent, Product prod,  String custcomm, SupervisorInfo vi ){
    super (parent);
    this.setCanceledOnTouchOutside(false);
    try{
    // If the read fails, the exception is swallowed and comms stays null, so the stored-comment
    // fill below is skipped.
    comms = (ArrayList) Utils.readObject(parent.tempdir+"svprodcomms.arr");
    } catch (Exception e){
    }

    this.vi = vi; 

    typeSP = new Spinner(parent, Spinner.MODE_DIALOG);
    segmentSP = new Spinner(parent, Spinner.MODE_DIALOG);
    extraPalSP = new Spinner(parent, Spinner.MODE_DIALOG);

    statusCHSP = new Spinner(parent, Spinner.MODE_DIALOG);
    brandSP =  new Spinner(parent, Spinner.MODE_DIALOG);
    brands =  new MyAdapterSpinner( parent,  android.R.layout.simple_spinner_item ,  parent.btnFS(18));
    brandSP.setAdapter(brands);
    boolean hasW = false;

    // The weight field is only created when configuration lists exist; hasW remembers this so that
    // the weight row is added to the layout later.
    if(parent.custDetailChoises != null){

      // Suggestions come from the "actionweight" list. Without that list the adapter gets an empty
      // array, but the field is still created and shown.
      ArrayList weightProd = (ArrayList) parent.custDetailChoises.get("actionweight");
      String[] productList = new String[0];
      
      if(weightProd != null){
      Iterator iter = weightProd.iterator();
      int i = 0;
      productList = new String[weightProd.size()];
      while(iter.hasNext()){
        String key = iter.next().toString();
        productList[i] = key;
        i++;
      }
      }
      hasW = true;
      ArrayAdapter<String> products = new ArrayAdapter<String>(parent, android.R.layout.simple_dropdown_item_1line, productList);
      weightSP = new AutoCompleteTextView(parent);
      weightSP.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL  );
      weightSP.setAdapter(products);
      weightSP.setId(8888799);
      // Suggestions start after one typed character.
      weightSP.setThreshold(1);
      weightSP.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
      weightSP.setHint(parent.getStringR(R.string.weight).toLowerCase());

      // Touching the weight field opens the suggestion list together with the keyboard
      weightSP.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
          boolean consumed = false;
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
 
            // The posted runnable runs after the touch event is processed, then opens the list,
            // focuses the field and asks for the soft keyboard. Because true is returned for
            // ACTION_DOWN, the view's own handling of that event is skipped.
            v.post(new  Runnable () {  public void run() {
                                                            savedText = weightSP.getText().toString();
                                                            weightSP.showDropDown();
                                                            weightSP.requestFocus();
                                                            InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            if (imm != null) {
                                                              imm.showSoftInput(weightSP, InputMethodManager.SHOW_IMPLICIT);
                                                            }

                                                          }
                                                });
            consumed = true;
          } else {
            consumed = false;
          }
          return consumed;
        }
      });
    }

    
    types =  new MyAdapterSpinner( parent,  android.R.layout.simple_spinner_item ,  parent.btnFS(18));
    segmentA =  new MyAdapterSpinner( parent,  android.R.layout.simple_spinner_item ,  parent.btnFS(18));
    extraPalCH =  new MyAdapterSpinner( parent,  android.R.layout.simple_spinner_item ,  parent.btnFS(18));
    statusCH =  new  MyAdapterSpinner( parent,  android.R.layout.simple_spinner_item ,  parent.btnFS(18));
    typeSP.setAdapter(types);
    segmentSP.setAdapter(segmentA);
    extraPalSP.setAdapter(extraPalCH);
    statusCHSP.setAdapter(statusCH);





    // The title is made multi-line so that long product names wrap instead of being cut.
    TextView tv = ((TextView)this.findViewById(android.R.id.title));
    tv.setSingleLine(false);
    commentsSP = new Spinner(parent, Spinner.MODE_DIALOG);
    comments =  new MyAdapterSpinner( parent, android.R.layout.simple_spinner_item ,  parent.btnFS(18));
    commentsSP.setAdapter(comments);
    oosText = new TextView(parent);
    oosText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);


    priceField = new EditText(parent);
    priceField.setHint(parent.getStringR(R.string.normalprice));
    priceField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    priceField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    // The filter is given bounds 0.0 and 1000.0 for the regular price.
    priceField.setFilters(new InputFilter[]{new InputFilterMinMaxDouble(0.0, 1000.0)});
    typeLabel = new TextView(parent);
    extraPalLabel = new TextView(parent);
    segmentLabel = new TextView(parent);
    campaign = new CheckBox(parent);
    campaign.setText(parent.getStringR(R.string.action));
    campaign.setOnCheckedChangeListener(this);
    priceRB = new RadioButton(parent);
    priceRB.setId(R.id.amount);
    priceRB.setText("  "+parent.getStringR(R.string.price)+"  ");

    // Checking priceRB here makes price mode the default; saveInfo compares the group's checked ID
    // with R.id.amount.
    priceRB.setSelected(true);
    priceRB.toggle();

    percRB = new RadioButton (parent);
    percRB.setText("  "+parent.getStringR(R.string.discount)+" %");
    percRB.setId(R.id.coef);
    rg = new RadioGroup(parent);
    rg.addView(priceRB);
    rg.addView(percRB);
    rg.setOrientation(RadioGroup.HORIZONTAL);
    priceAle = new EditText(parent);
    priceAle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    priceAle.setHint(parent.getStringR(R.string.promoprice));
    priceAle.setTextColor(Color.WHITE);
    priceAle.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#013811"), 0x000000));

    priceAle.setHintTextColor(Color.LTGRAY);

    priceAle.setBackgroundColor(Color.parseColor("#013811"));
    priceAle.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    this.start = new CalendarView(parent);
    this.end =  new CalendarView(parent);

    this.comment = null;
    this.custcomm =  null;
    this.parent = parent;
    // Both price maps and the OOS memory come from the supervisor object; either map may be null,
    // and saveInfo creates a replacement when it is.
    this.custPricesAll =  parent.superVisor.getHinnad();
    this.custPricesCust =  parent.superVisor.getHinnadcust();
    oosMemAll   =  parent.superVisor.getOosmemory();
    this.custcomm = custcomm;
    this.prod = prod;
    if(parent.isTablet){
      this.setTitle(Html.fromHtml("<big><big>" + prod.getName() + "</big></big>"));
    } else {
     this.setTitle(prod.getName());
    }
    ArrayList obj;
    Iterator iter;

    // Stored comments are placed after a "choose" placeholder at position 0, which onItemSelected
    // ignores.
    if(this.comms != null && comms != null){

      iter = comms.iterator();
      this.comments =  new MyAdapterSpinner( parent,  android.R.layout.simple_spinner_item ,  parent.btnFS(18));
      comments.add(parent.getStringR(R.string.choose));

      while(iter.hasNext()){

        String s =  (String)iter.next();
        comments.add(s);

      }
      commentsSP.setAdapter(this.comments);

      if(this.commentsSP.getCount() > 0)
        commentsSP.setOnItemSelectedListener(this);

    }
    if(parent.custDetailChoises != null){

      // A list keyed by the product ID wins, with the "action" list as fallback. When either
      // exists, a new adapter replaces the stored comments entirely.
      obj =  (ArrayList) parent.custDetailChoises.get(prod.getID()) ;
      if(obj == null){
        obj =  (ArrayList) parent.custDetailChoises.get("action");
      }
      if(obj != null) {
        iter = obj.iterator();
        this.comments =  new MyAdapterSpinner( parent,  android.R.layout.simple_spinner_item ,  parent.btnFS(18));
        comments.add(parent.getStringR(R.string.choose));

        while(iter.hasNext()){
          String s =  (String)iter.next();
          comments.add(s);
        }
        commentsSP.setAdapter(this.comments);

      }

      // Type, brand and segment each get a leading "choose" entry only when their list is
      // configured, so position 0 always means "nothing chosen" for saveInfo and the OK check.
      obj =  (ArrayList) parent.custDetailChoises.get("actiontype") ;

      if(obj != null) {
        types.add(parent.getStringR(R.string.choose));
        iter = obj.iterator();
        while(iter.hasNext()){
          String s =  (String)iter.next();
          types.add(s);
        }

      }

      obj =  (ArrayList) parent.custDetailChoises.get("actionbrand") ;
      if(obj != null) {
        brands.add(parent.getStringR(R.string.choose ));
        iter = obj.iterator();
        while(iter.hasNext()){
          String s =  (String)iter.next();
          brands.add(s);
        }

      }

      obj =  (ArrayList) parent.custDetailChoises.get("actionsegment") ;
      if(obj != null) {
        segmentA.add(parent.getStringR(R.string.choose ));
        iter = obj.iterator();
        while(iter.hasNext()){
          String s =  (String)iter.next();
          segmentA.add(s);
        }

      }

      if(this.commentsSP.getCount() > 0)
        commentsSP.setOnItemSelectedListener(this);

    }

    panel = new LinearLayout(parent);
    panel.setOrientation(LinearLayout.VERTICAL);
    

    // The content view is set while the panel is still empty; the rows added below appear because
    // they are attached to this same panel.
    this.setContentView(panel);

    weigthLabel =  new TextView(parent);
    weigthLabel.setText(parent.getStringR(R.string.weight));
    weigthLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    weigthLabel.setPadding(15, 0, 0, 0);
    
    brandLabel =  new TextView(parent);
    brandLabel.setText(parent.getStringR(R.string.branddata));
    brandLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    brandLabel.setPadding(15, 0, 0, 0);
    
    typeLabel.setText(parent.getStringR(R.string.promotype));
    typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    typeLabel.setPadding(15, 0, 0, 0);
 

    segmentLabel.setText(parent.getStringR(R.string.segment));
    segmentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    segmentLabel.setPadding(15, 0, 0, 0);
    extraPalLabel.setText(parent.getStringR(R.string.addplacement));
    extraPalLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    extraPalLabel.setPadding(15, 0, 0, 0);
    // Formats zero with the parent's currency formatter and keeps the last three characters,
    // trimmed. For example, "0.00 kr" gives " kr" and then "kr".
    final String curr = parent.getCf().format(0L);
    final String  currV =  curr.substring(curr.length()-3, curr.length()).trim();

    Button okBtn = new  Button(parent);
    okBtn.setText(parent.getStringR(R.string.ok));
    okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0x000000));

    okBtn.setWidth(parent.scale(100));

    Button commBtn = new Button(parent);
    ImageButton camBtn = new ImageButton(parent);
    camBtn.setBackgroundColor(Color.TRANSPARENT);
    camBtn.setImageBitmap(Utils.decodeImage( parent.getResources(), R.drawable.ic_buttom_camera2, parent.requiredsize));
    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    commBtn.setText(parent.getStringR(R.string.comment));
    TableLayout btnPanel = new TableLayout(parent);
    btnPanel.setStretchAllColumns (true);
    TableRow buttonRow = new TableRow(parent);
    btnPanel.addView(buttonRow);
    btnPanel.setOrientation(LinearLayout.HORIZONTAL);
    btnPanel.setGravity(Gravity.CENTER);
    buttonRow.addView(commBtn);
    buttonRow.addView(okBtn);
    buttonRow.addView(camBtn);
    panel.addView(btnPanel);

    startBtn = new  Button(parent);
    startBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    startBtn.setText(parent.getStringR(R.string.start));
    startBtn.setOnClickListener(this);

    endBtn = new Button(parent);
    endBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    endBtn.setText(parent.getStringR(R.string.end));
    endBtn.setOnClickListener(this);
    TableLayout btnp = new TableLayout(parent);

    btnp.setPadding(0, 0, 0, 5);
    btnp.setGravity(Gravity.CENTER_HORIZONTAL);
    btnp.setStretchAllColumns(true);
    btnp.setWeightSum(3);
    TableRow algus = new TableRow(parent);
    algus.addView(startBtn);
    algus.addView(endBtn);
    btnp.addView(algus);
    panel.addView(btnp);

    camBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
               // When the sv.prod.photooncomment property is "true", a photo needs a status
               // choice: with position 0 selected, a status message is shown and the status
               // spinner shakes instead.
               if(  "true".equals(getConc().getProperties().getProperty("sv.prod.photooncomment")) && statusCHSP.getSelectedItemPosition() == 0){
                getConc().setStatus(R.string.mustselsection);
                Utils.shake(  getConc(), statusCHSP,500);
               } else {

                 // These fields on the parent mark the next photo as a supervisor product photo
                 // and give it the product name.
                 getConc().svphoto = true;

                 getConc().svname = getProd().getName();
                 String caption = "";
                 // The caption collects only the fields that are filled in. For example, price
                 // "12,5" is parsed as 12.5 and formatted with the parent's number format, giving
                 // " | price:" followed by that text.
                 if(priceField.getText().toString().length() > 0){
                   caption = " | price:" +getConc().getNF().format(Double.parseDouble(priceField.getText().toString().replace(',', '.'))) ;
                 }

                 if(statusCHSP.getSelectedItemPosition() > 0){
                   caption += " | status:"  + statusCHSP.getSelectedItem().toString();
                }

                 if(campaign.isChecked()){
                   caption += " | camp: true " ;
                 }
                 
               getConc().getCam("PROD :"+Utils.filter(getProd().getName() )+"  "+caption, "", false, false, false , getProd().getID());

               }

              }
              });

    commBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setComm();
      }

    });

    okBtn.setOnClickListener(new  View.OnClickListener() {
      public void onClick(View v) {

        try
        {
          // A brand is required only when a brand list exists, since position 0 is its
          // placeholder. With an empty list the position is -1, so the check passes.
          if(brandSP.getSelectedItemPosition() == 0 && brands.getCount() > 0){
            parent.setStatus(parent.getStringR(R.string.mustselsection)+" : "+parent.getStringR(R.string.branddata)+"!");
          }
          else {

          // An exception from saveInfo, such as an unparsable price, jumps to the catch below, so
          // the dialog stays open and is not dismissed.
          saveInfo();

          
          
          // The dialog is dismissed only after the record is handed to the supervisor, either as a
          // save plus list refresh or as the end of the session.
          if(isSaveDeal()){
            
            getConc().superVisor.saveInfo();
            getConc().prodList.updateList();
          } else {
          getConc().superVisor.end();
          }
            Utils.hideKeyboard(getConc());
            dismiss();

          }

        }
        catch (Exception ee){
          ee.printStackTrace();
        }}
    });


    // Default promotion types when none are configured
    if(this.types.getCount() == 0){


      // The built-in types keep the same layout as a configured list: placeholder first, then four
      // fixed names.
      types.add(parent.getStringR(R.string.choose));
      types.add("Long-term");
      types.add("Regular");
      types.add("Newspaper");
      types.add("Lottery");


    }
    // Placement counts 0 to 9 have no placeholder, so position 0 is the real value "0" and
    // saveInfo parses it to 0.0.
    for(int i=0;i<10;i++)
      extraPalCH.add(String.valueOf(i));


    // Prefill checks the all-customers map first and then the customer-specific map, so a price in
    // the second overwrites the first. For example, "4.20" in the first and "3.90" in the second
    // leaves "3.90". A stored "-1" never fills the field.
    if (custPricesAll != null && custPricesAll.get((String)parent.getSelectedCustomer().getID()) != null) {
      custPrices =((HashMap)custPricesAll.get((String)parent.getSelectedCustomer().getID()));

      if (custPrices != null) {
        final String price = (String)custPrices.get(prod.getID());
        if (price != null && !price.equals("-1")) {

          priceField.setText(price);

        }
      }
    }

    if (custPricesCust != null && custPricesCust.get((String)parent.getSelectedCustomer().getID()) != null) {
      custPrices =((HashMap)custPricesCust.get((String)parent.getSelectedCustomer().getID()));

      if (custPrices != null) {
        final String price = (String)custPrices.get(prod.getID());
        if (price != null && !price.equals("-1")) {

          priceField.setText(price);

        }
      }
    }

    
    
    // The regular price, the promotion price and the price/discount radio group are stacked as
    // nested one-row tables inside ccPanel.
    TableLayout ccPanel = new TableLayout(parent);
    TableRow cc1Panel = new TableRow(parent);
    ccPanel.setStretchAllColumns (true);
    
    cc1Panel.addView(priceField);

    
    ccPanel.addView(cc1Panel);

    TableLayout cdPanel = new TableLayout(parent);
    cdPanel.setStretchAllColumns(true);
    TableRow cd1Panel = new TableRow(parent);

    cd1Panel.addView(priceAle);

    cdPanel.addView(cd1Panel);
    ccPanel.addView(cdPanel);
    
    
    TableLayout cd2Panel = new TableLayout(parent);
    cd2Panel.setStretchAllColumns(true);
    TableRow cd12Panel = new TableRow(parent);
    cd12Panel.addView(rg);
    cd2Panel.addView(cd12Panel);
    ccPanel.addView(cd2Panel);
    TableLayout cePanel = new TableLayout(parent);
    cePanel.setStretchAllColumns(true);
    TableRow cepanel = new TableRow(parent);

    
    panel.addView(ccPanel);

    TableLayout nPanel = new TableLayout(parent);
    nPanel.setStretchAllColumns(true);
    
    TableRow n1Panel = new TableRow(parent);
    n1Panel.addView(typeLabel);
    n1Panel.addView(typeSP);

    nPanel.addView(n1Panel);

    // Brand and segment rows appear only when their lists have entries, and the weight row only
    // when hasW is set. The type row is always present, because types always gets at least the
    // built-in entries.
    if(brands.getCount() > 0){

      TableRow n2Panel = new TableRow(parent);
      n2Panel.addView(brandLabel);
      n2Panel.addView(brandSP);

      nPanel.addView(n2Panel);
    }
    
    if(segmentA.getCount() > 0){
      TableRow n2Panel = new TableRow(parent);
      n2Panel.addView(segmentLabel);
      n2Panel.addView(segmentSP);

      nPanel.addView(n2Panel);
    }
    
    if(hasW){
      TableRow n2Panel = new TableRow(parent);
      n2Panel.addView(weigthLabel);
      n2Panel.addView(weightSP);

      nPanel.addView(n2Panel);
    }
    
    TableRow n3Panel = new TableRow(parent);
    n3Panel.addView(extraPalLabel);
    n3Panel.addView(extraPalSP);

    nPanel.addView(n3Panel);
    
    
   
    panel.addView(nPanel);



    // dPanel is created empty and is only removed again by setStuff.
    dPanel = new LinearLayout(parent);
    dPanel.setOrientation(LinearLayout.VERTICAL);



  }

  /**
   * The text is saved and cleared so that the dropdown lists every suggestion, not only those
   * matching the current input.
   */
  public void showAll() {
    savedText = weightSP.getText().toString();
    weightSP.setText("");
    weightSP.showDropDown();
    
  }


  private  SVActionInfoDialog getThis(){
    return this;
  }
  private  TextDialog getTexdia(){
    return this.parent.getTexdia();
  }

  /**
   * An empty price field becomes -1. Text that Double.valueOf cannot parse throws out of this
   * method before anything is recorded.
   */
  public  void saveInfo() throws Exception {

    if(this.vi == null) {
    vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
    }
    Customer cust = parent.getSelectedCustomer();
    double price = -1;
    if (priceField.getText().toString().replace(',', '.').length() > 0 )
      price =  Double.valueOf(priceField.getText().toString().replace(',', '.'));
    double priceAl = -1;
    if (priceAle.getText().toString().replace(',', '.').length() > 0 )
      priceAl =  Double.valueOf(priceAle.getText().toString().replace(',', '.'));

    String custagent = null;
    String custagentname = null;
    // The customer's first main agent is used. If looking up that agent's name throws, for example
    // because the agent is not in the map, the agent ID is used as its name.
    if(cust.getMainAgent() != null  && cust.getMainAgent().size() > 0) {
      custagent = cust.getMainAgent().get(0);
      try {
        custagentname = parent.getAgents().get(custagent).getName();
      }catch (Exception e) {
        custagentname = custagent;
      }
    }

    String type = null;
    String segment = null;
    // type and segment stay null while their spinners show the placeholder.
    if(typeSP.getSelectedItemPosition() > 0)
      type = typeSP.getSelectedItem().toString();
    
    if(segmentSP.getSelectedItemPosition() > 0)
      segment = segmentSP.getSelectedItem().toString();
    // A parse failure here leaves the placement count at 0.
    double addi =  0;
    try {
      addi =   Double.valueOf(extraPalSP.getSelectedItem().toString());
    } catch (Exception e) {
      e.printStackTrace();
    }

   // The brand is an empty string when the brand spinner has no selected item.
   String brand  =  brandSP.getSelectedItem() != null ? brandSP.getSelectedItem().toString() : "";

    // The comment stored in the record always comes from the comment dialog's text, passed through
    // Utils.enCode.
    String comm = "";
    if(comm.length() == 0)
      comm =   Utils.enCode(getComment());
    // An empty or non-numeric weight, or a weight field that was never created, ends up in the
    // catch, leaving the weight at 0.
    double weight = 0;
    try {
       weight = Double.valueOf(weightSP.getText().toString());
     
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // Every mode other than the price button counts as a discount; the discount flag is passed to
    // the record twice.
    boolean isPrice = false;
    boolean isDisc = false;
    if(rg.getCheckedRadioButtonId() == R.id.amount){
      isPrice = true;
    } else {
      isDisc = true;
    }
    
    // JSONObject.put with a null value removes the key, so "segment" and "type" are absent when
    // they are not chosen. The dates are stored both as formatted text and as milliseconds.
    JSONObject info =    new  JSONObject();
    info.put("segment", segment);
    info.put("startT", Utils.getDateDDpMMpYYYYStr(Utils.getCal(start), 0));
    info.put("endT", Utils.getDateDDpMMpYYYYStr(Utils.getCal(end), 0) );

    info.put("end",  Utils.getCal(end).getTimeInMillis() );
    info.put("start",Utils.getCal(start).getTimeInMillis());
    info.put("type", type);
    info.put("brand", brand);
    info.put("weight", weight);

    // The last string argument is the current time in milliseconds; the product type is passed as
    // the fixed tag "PRODUCT".
    SuperVisorEvalLine eval =
        new SuperVisorEvalLine((String)cust.getID(), Utils.enCode(cust.getName()), prod.getID(), Utils.enCode(prod.getName()),
            price, priceAl,addi, 0,0,0,0,0,0, true, isPrice, isDisc, isDisc, 0, 0,0, 0, custcomm,comm,custagent, custagentname,   0, -1,"PRODUCT", info.toString(),
            String.valueOf(Calendar.getInstance().getTime().getTime()),0,0,0);

  // A chosen status is appended to the record's comment after a space, or after an empty string
  // when the record has no comment.
  if(statusCHSP.getSelectedItemPosition() > 0) {
    String evalComment = "";
    if(eval.getComment() != null)
      evalComment = eval.getComment();
    eval.setComment(evalComment+" "+ statusCHSP.getSelectedItem());
  }

    vi.addSuperVisorEvalLine(eval);



    // Missing maps are created here so that the writes below cannot hit null.
    if(custPrices == null){   custPrices= new HashMap();}

    if(custPricesAll != null ) {
    } else {
      custPricesAll = new HashMap();
    }

    if(custPricesCust != null ) {
    } else {
      custPricesCust = new HashMap();
    }
    

    // Only a positive price is remembered. The same inner map is stored under the customer ID in
    // both outer maps, so later changes to it show in both, and the supervisor is flagged to save
    // this memory.
    if(price > 0){
      custPrices.put(prod.getID(),String.valueOf(price));

      custPricesAll.put((String)cust.getID(),custPrices);
      custPricesCust.put((String)cust.getID(),custPrices);
      
      getConc().superVisor.setHinnad(custPricesAll);
      getConc().superVisor.setHinnadcust(custPricesCust);
      getConc().superVisor.setSaveMemory(true);
    }
    // The record is also attached to the customer, and the time of this fill is kept per customer
    // ID.
    getConc().entered = true;
    cust.addSVLine(eval);
    parent.getSelectedCustomer().setSuperVisorFill(false);



    parent.superVisorFill.put((String)cust.getID(),new Date());
    
    // With a discount group, the fill time is also kept under the customer ID followed by that
    // group, as milliseconds.
    if(this.prod.getDiscgroup() != null)
      parent.superVisorFilledByID.put((String)cust.getID()+this.prod.getDiscgroup(),new Date().getTime());


  }


  /**
   * Reuses the dialog for another product: it clears the prices, comment and date choices, resets
   * four spinners to position 0, restores price mode and prefills the price. Only the
   * all-customers price map is consulted here.
   */
  public  void setStuff(Product prod, String custcomm, SupervisorInfo vi  ){
    if(parent.isTablet){
      this.setTitle(Html.fromHtml("<big><big>"+prod.getName().replace(' ',' ').trim()+"</big></big>") );
    } else {
    this.setTitle(prod.getName().replace(' ',' ').trim());
    }
    this.custcomm  = custcomm;
    this.prod = prod;
    this.vi = vi;
    this.comment = null;
    priceField.setText("");
    priceAle.setText("");
    campaign.setChecked(false);

    statusCHSP.setSelection(0);
    extraPalSP.setSelection(0);
    segmentSP.setSelection(0);
    typeSP.setSelection(0);

    this.start =  new CalendarView(parent);
    this.end =  new CalendarView(parent);

    priceRB.setChecked(true);
    percRB.setChecked(false);

    if (custPricesAll != null && custPricesAll.get((String)parent.getSelectedCustomer().getID()) != null) {
      custPrices =((HashMap)custPricesAll.get((String)parent.getSelectedCustomer().getID()));

      if (custPrices != null) {
        final String price = (String)custPrices.get(prod.getID());
        if (price != null && !price.equals("-1")) {
          
          priceField.setText(price);
          
        }
      }
    }




    // Each panel change is wrapped on its own, so a failure in one is ignored and does not stop
    // the others.
    try{ panel.removeView(dPanel); } catch (Exception e){}
    try{ panel.removeView(zPanel); } catch (Exception e){}
    try{ panel.addView(zPanel); } catch (Exception e){}


  }

  /**
   * layout is the CalendarView (start or end) that receives the picked day. Each call builds a new
   * calendar and closes any popup that is still open.
   */
  private void initiatePopupWindow(final CalendarView layout) {
    try {
      LinearLayout popupLayout = new LinearLayout(parent);
      
      popupLayout.setOrientation(LinearLayout.VERTICAL);
      cv = new CalendarView(parent, null);
      cv.setEventHandlerS(new CalendarView.EventHandlerS() {
        // The pressed day is highlighted, and its time is set to 00:00:01 before it is stored.
        public void onDayPress(java.util.Date date) {

          HashSet<Date> events = new HashSet<Date>();
          events.add(date);
          cv.updateCalendar(events);

          date.setHours(0);
          date.setMinutes(0);
          date.setSeconds(1);

          Date nn = new Date();
          nn.setHours(0);
          nn.setMinutes(0);
          nn.setSeconds(0);



          // The old date is kept so that a pick leaving the end before the start can be undone
          // below.
          Date prev = layout.selectedDate.getTime();
          layout.selectedDate.setTime(date);


          // A pick that leaves the end before the start is undone and only shows a status message.
          // Nothing else is updated, and the popup stays open for another choice.
          if(endUsed && end.selectedDate.getTime().before(start.selectedDate.getTime())){
            layout.selectedDate.setTime(prev);
            parent.setStatus(parent.getStringR(R.string.checktime));
          } else { 

              // The proposed end is a copy of the start moved by 14 days with DAY_OF_YEAR.
              // Calendar.add carries that move into the next month or year when needed.
              if(stUsed){

                // Choosing a start date proposes an end date two weeks later
                startBtn.setText(parent.getStringR(R.string.start)+"\n"+Utils.getDateDDpMMpYYYYStr(Utils.getCal(start), 0));
                endBtn.setText(parent.getStringR(R.string.end)+"\n"+Utils.getDateDDpMMpYYYYStr(Utils.getCal(start), 14));
                Calendar en = Utils.getCal(start);
                en.add(en.DAY_OF_YEAR, 14);
                end.selectedDate.setTime(en.getTime());

              }
              // Picking the end date only updates the end button's label.
              if(endUsed){
                endBtn.setText(parent.getStringR(R.string.end)+"\n"+Utils.getDateDDpMMpYYYYStr(Utils.getCal(end), 0));
              }

              // The dialog is shown again and the popup closed only after an accepted pick.
              getThis().show();

              pw.dismiss();
            }

        }

      });
      popupLayout.addView(cv);

      popupLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
      popupLayout.setOrientation(LinearLayout.VERTICAL);

      if(pw != null)
        pw.dismiss();
      // The popup is focusable, so it takes touches and key events while it is open.
      pw = new  PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

    } catch (Exception e) {
      e.printStackTrace();
      return;  
    }



    //Displaying the popup at the specified location
    try {
      // The popup is centred over the dialog's panel, and a failure to show it is ignored.
      pw.showAtLocation(panel, Gravity.CENTER, 0, 0);
    } catch (Exception e) {}

  }


  public String getComment() {
    return comment;
  }
  public void setComment(String comment) {
    this.comment = comment;
  }



  /**
   * Opens a text dialog for the comment and stores it as the parent's texdia, which is where
   * onItemSelected appends spinner picks. The comment spinner is offered inside it only when it
   * has entries.
   */
  private void setComm() {
        TextDialog tt  =  new TextDialog(getPar(), false, 
                                         false, true,  
                                         "", 0, false, false, false );
        getPar().texdia = tt;





        final Button comOKBtn = tt.getOkBtn();
        if(this.commentsSP.getCount() > 0)
          tt.setTextChoice(commentsSP);

        final Button canCOMBtn = tt.getCanBtn();
        canCOMBtn.setOnClickListener(new View.OnClickListener(){
          public void onClick(View v) {
            tt.dismiss();
            Utils.toggleKeyboard(parent);
          }
        });
        comOKBtn.setOnClickListener(new  View.OnClickListener(){

          public void onClick(View v){
            tt.remTextChoice();

               // New text is added to an existing comment after a space instead of replacing it.
               if(getComment() != null && getComment().trim().length() > 0){
                    setComment(getComment() +" "+tt.getText());
               } else {
                 setComment(tt.getText());
               }
                    tt.dismiss();

                    // In console mode new comments are remembered for later selection
                    if (parent.consoleMode){
                      if(comms == null)
                        comms = new ArrayList();

                      // Only new trimmed texts without "|" are remembered. Texts combined from
                      // spinner picks contain " | ", so they are never stored as new choices.
                      if(!comms.contains(tt.getText().trim())  && ! tt.getText().trim().contains("|")){

                        comms.add(tt.getText().trim());
                        comments.add(tt.getText().trim());

                        try{
                          // A failed write is ignored; the new choice stays in comms and in the
                          // spinner for as long as this dialog exists.
                          Utils.saveObject(comms, parent.tempdir+"svprodcomms.arr");

                        }catch (Exception e){
                        }

                      }
                    }

                    ((InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);



          }
        });
        tt.remInfo();

        tt.show();
        ((InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);
      }

  public   SalesModule getPar(){
        return  parent;
  }

  public SalesModule getConc(){
    return   parent;
}

  public boolean isSaveDeal() {
    return saveDeal;
  }

  public void setSaveDeal(boolean saveDeal) {
    this.saveDeal = saveDeal;
  }

  @Override
  public void onClick(View arg0) {
    // The flags are set right after the popup opens. The user picks a day later, so the day
    // handler always sees the flags for the button that was pressed.
    if(arg0 == endBtn){

      initiatePopupWindow(this.end);

      this.endUsed = true;
      this.stUsed = false;

    } else  if(arg0 == startBtn){

      initiatePopupWindow(this.start);

      this.endUsed = false;
      this.stUsed = true;

    } else {
      // Any other button acts as a keypad key: its trimmed label is appended to the regular price,
      // and "C" clears it.
      String text = ((Button)arg0).getText().toString().trim();
      if(!text.equals("C")){
        priceField.setText(priceField.getText()+text);
      } else {
        priceField.setText("");
      }
    }

  }

  
  @Override
  public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
      long arg3) {

    // Position 0 is the placeholder and is ignored, which also covers the initial selection event.
    // Later picks go into the open comment dialog and are joined with " | ".
    if(arg0 == this.commentsSP &&  commentsSP.getSelectedItemPosition() != 0){
     
      if(getTexdia().getText().length() > 0){
        getTexdia().setText(getTexdia().getText()+" | "+ this.commentsSP.getSelectedItem());
      } else {
      getTexdia().setText(this.commentsSP.getSelectedItem()+"");
      }

    }

  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {

  }

  /**
   * Ticking the campaign box changes nothing here; its state is read only when the camera caption
   * is built.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

  }

  /**
   * @return the prod
   */
  public Product getProd() {
    return prod;
  }

  /**
   * @param prod the prod to set
   */
  public void setProd(Product prod) {
    this.prod = prod;
  }

}
