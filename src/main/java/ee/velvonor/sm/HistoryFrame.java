/*
 * Shows a customer's saved order history, or in offer mode the customer's offer documents, as
 * plain text in a scrolling dialog, and can push the shown lines back into an order. The
 * constructor builds the buttons and two spinners, reads up to thirty history slot files through
 * getHistoryDates into hisMap, and renders the first entry. Spinner selections drive loadHistory,
 * loadOffer or loadCustomer, each of which rewrites the shared text view list and re-enables send
 * and copy as lines are rendered. Send and copy both end in send, where the sending flag decides
 * whether the lines are exported for the history's own customer or copied to a customer picked in
 * a search dialog. The static fields conc and list are replaced by every new dialog, so the static
 * handler works on whichever dialog was built last.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

public class HistoryFrame extends Dialog implements AdapterView.OnItemSelectedListener, View.OnClickListener {


    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances and replaced in each constructor; the methods that touch app state,
     * strings or settings, and the static handler, reach them through it.
     */
    private static SalesModule conc;
    /**
     * The text view that all rendering appends to; loadHistory and loadOffer clear it first and
     * the handler reads it, so the constructor must set it before any of them runs.
     */
    private static TextView list;
    /**
     * Platform line separator; each rendered history line ends with two of them, leaving a blank
     * line between entries.
     */
    private static String sep = System.getProperty("line.separator");
    /**
     * Message code that getLocation posts once an address lookup has finished.
     */
    protected static final int ADDLOCINFO = 1;

    /**
     * Created when the class loads, so it is bound to the looper of that thread; getLocation posts
     * to it from the background task. For ADDLOCINFO it reads the current list text and finds
     * where the geolocation label stands in it.
     */
    static Handler myViewUpdateHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case ADDLOCINFO: {
                        String listText = list.getText().toString();
                        int geoAt = listText.indexOf(conc.getStringR(R.string.geolocation));
                    }
                    break;
            default:
                break;
            }
        }
    };

    /**
     * Maps each spinner key, a date or a two-digit slot number, to the History shown for it, with
     * slots sharing a key merged into one; rebuilt on customer change and after a delete.
     */
    private TreeMap hisMap = null;
    /**
     * Slot number to the hisMap key its history is filed under, for the customer shown.
     */
    private Hashtable slotKeys = new Hashtable();
    /**
     * Customer ids for the custChoice entries after the first: the id at index k belongs to
     * spinner position k + 1, because position 0 is the today's-customers label standing for the
     * selected customer.
     */
    private Vector custCodesLoaded = null;
    /**
     * Id of the customer selected when a copy began; makeSend refuses a target equal to it.
     */
    private String old = "";
    /**
     * Position from the first line that carries a location extra; getLocation turns it into an
     * address on a background thread.
     */
    Location geoloc = null;
    /**
     * Cleared once the first location lookup starts and not set again, so one dialog starts at
     * most one lookup.
     */
    boolean first = true;
    private Button close = null;
    private Button delBtn = null;
    private Button sendBtn = null;
    private Button printBtn = null;
    private Button copyBtn = null;
    /**
     * True when the send button started the action and false for copy; send reads it to choose
     * between exporting and copying.
     */
    private boolean sending = false;
    /**
     * When true the spinner lists offer documents by partner code instead of history entries, and
     * the customer row is left out of the layout.
     */
    private boolean offer = false;
    private Spinner choiceSP = null;
    private ArrayAdapter choice = null;
    private Spinner custChoiceSP = null;
    private ArrayAdapter custChoice = null;
    /**
     * The History rendered last by loadHistory; send takes its lines, so it follows the spinner
     * choice.
     */
    private History his = null;
    /**
     * Set when a rendered history or offer has at least one line; decides whether send and copy
     * stay enabled after rendering.
     */
    private boolean ordExists = false;
    /**
     * Set when loadHistory runs with num 6.
     */
    private boolean buttonEn = false;
    /**
     * Target customer of a copy, stored by makeSend.
     */
    private String custId = null;
    /**
     * True when the copy target is the customer the copy started from.
     */
    private boolean same = false;
    /**
     * Price formatter allowing up to conc.deci decimals with none forced, so 8.50 prints with one
     * decimal in the default locale's style.
     */
    private NumberFormat nf = NumberFormat.getInstance();
    /**
     * Stays true until the constructor finishes, so customer spinner callbacks during setup cannot
     * switch the customer.
     */
    public boolean loading = true;
    /**
     * Id of the customer whose history files are read; it names the slot files and is passed to
     * deleteSelectedHistory, and loadCustomer replaces it.
     */
    String currentCustID = null;
    
    /**
     * Builds the dialog for conc's selected customer: text area, buttons by mode and settings,
     * history or offer spinner, customer spinner, then renders the first entry. offer switches the
     * spinner to offer partner codes and the first render to loadOffer.
     */
    public HistoryFrame(SalesModule c, boolean offer) {
        super(c);
        HistoryFrame.conc = c;
        this.offer = offer;
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(conc.deci);
        list = new TextView(conc);
        list.setTextColor(Color.BLACK);
        list.setBackgroundColor(Color.WHITE);
        list.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        list.setGravity(Gravity.LEFT);
        list.setOnClickListener(this);
        ScrollView src = new ScrollView(conc);
        // The text area gets the full display width and two thirds of its height on tablets, half
        // on phones; a 1200 px tall display gives 800 px or 600 px.
        if (conc.isTablet) {
            src.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), (conc.getWindowManager().getDefaultDisplay().getHeight() / 3) * 2));
        } else {
            src.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), (conc.getWindowManager().getDefaultDisplay().getHeight() / 2)));
        }
        
        Customer cust = conc.getSelectedCustomer();
        src.addView(list);
        if (conc.isTablet) {
            this.setTitle(Html.fromHtml(("<big>" + cust.getName() + "</big>")));
        } else {
            this.setTitle(cust.getName());
        }
        // Kept as a string because getHistoryDates builds slot file names from it.
        currentCustID = "" + conc.getSelectedCustomer().getID();
        close = new Button(conc);
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        close.setText(conc.getStringR(R.string.close));
        close.setWidth(conc.scale(90));
        sendBtn = new Button(conc);
        sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        sendBtn.setText(conc.getStringR(R.string.send));
        copyBtn = new Button(conc);
        copyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        copyBtn.setText(conc.getStringR(R.string.copy));
        // Any of the three sales blocks disables send and copy at first; rendering a line in
        // loadHistory or loadOffer enables them again.
        if (cust.isSalesBlockTotal() || cust.isSalesBlock() || cust.isSalesBlockPrepay()) {
            sendBtn.setEnabled(false);
            copyBtn.setEnabled(false);
        } else {
            sendBtn.setEnabled(true);
            copyBtn.setEnabled(true);
        }
        delBtn = new Button(conc);
        delBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        delBtn.setText(conc.getStringR(R.string.delete));
        printBtn = new Button(conc);
        printBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        printBtn.setText(conc.getStringR(R.string.print));
        // Offer mode uses size 14 instead of 18 for the history spinner items, passed through
        // conc.btnFS.
        int ts = 18;
        if (offer) {
            ts = 14;
        }
        choice = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, conc.btnFS(ts));
        choiceSP = new Spinner(conc, Spinner.MODE_DIALOG);
        choiceSP.setAdapter(choice);
        custChoice = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
        custChoiceSP = new Spinner(conc, Spinner.MODE_DIALOG);
        custChoiceSP.setAdapter(custChoice);
        sendBtn.setOnClickListener(this);
        printBtn.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        LinearLayout mainPanel = new LinearLayout(conc);
        setContentView(mainPanel);mainPanel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout centerPanel = new LinearLayout(conc);
        centerPanel.addView(src);
        TableLayout buttonPanel = new TableLayout(conc);
        TableRow buttonRow = new TableRow(conc);
        buttonPanel.setStretchAllColumns(true);
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonPanel.setGravity(Gravity.CENTER);
        buttonPanel.addView(buttonRow);
        buttonRow.addView(close);
        // Send and copy are added only when none of milkMan, TRANSA_MODE, MERC_MODE and buyMilk is
        // set; the copyenabled property set to "false" disables the send button as well as copy.
        if (!conc.milkMan && !conc.TRANSA_MODE && !conc.MERC_MODE && !conc.buyMilk) {
            buttonRow.addView(sendBtn);
            if ("false".equals(conc.mjProps.getProperty("copyenabled"))) {
                sendBtn.setEnabled(false);
            }
        }
        // Delete is added only when conc.isPilot() is true.
        if (conc.isPilot()) {
            buttonRow.addView(delBtn);
        }
        if (!conc.milkMan && !conc.TRANSA_MODE && !conc.MERC_MODE && !conc.buyMilk) {
            buttonRow.addView(copyBtn);
            if ("false".equals(conc.mjProps.getProperty("copyenabled"))) {
                copyBtn.setEnabled(false);
            }
        }
        // The map is read before the spinner is filled because the spinner items are its keys.
        hisMap = getHistoryDates();
        Iterator itera = hisMap.keySet().iterator();
        Vector dates = new Vector();
        while (itera.hasNext()) {
            dates.add(itera.next());
        }
        // TreeMap keys come out in ascending string order; with the historyDates preference on
        // they pass through Utils.upsideOrderLines before filling the spinner.
        if (conc.sharedPrefs.getBoolean("historyDates", false) == true) {
            dates = Utils.upsideOrderLines(dates);
        }
        // In offer mode the spinner holds partner codes from loadNumbers and the history keys are
        // not listed.
        if (offer) {
            loadNumbers();
        } else {
            Enumeration ite = dates.elements();
            while (ite.hasMoreElements()) {
                choice.add(ite.nextElement());
            }
        }
        // Both spinners share this dialog as listener; onItemSelected tells them apart by the
        // parent view.
        choiceSP.setOnItemSelectedListener(this);
        custChoiceSP.setOnItemSelectedListener(this);
        
        // Fills the customer spinner; it has to run before the custChoice count test below.
        populateCC();
        
        TableLayout northPanel = new TableLayout(conc);
        northPanel.setOrientation(LinearLayout.HORIZONTAL);
        northPanel.setStretchAllColumns(true);
        
        TableLayout custPanel = new TableLayout(conc);
        custPanel.setOrientation(LinearLayout.HORIZONTAL);
        custPanel.setStretchAllColumns(true);
        
        // Only history mode gets the customer row; in offer mode custPanel stays without rows.
        if (!offer) {
            TableRow choiceRow = new TableRow(conc);
            TableRow custRow = new TableRow(conc);
            TextView choiceLabel = new TextView(conc);
            choiceLabel.setText(conc.getStringR(R.string.selhis));
            choiceLabel.setTextSize(conc.btnFS(18));
            choiceLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            choiceRow.addView(choiceLabel);
            choiceRow.addView(choiceSP);
            custRow.addView(custChoiceSP);
            custPanel.addView(custRow);
            northPanel.addView(choiceRow);
        } else {
            TableRow choiceRow = new TableRow(conc);
            TextView choiceLabel = new TextView(conc);
            choiceLabel.setText(conc.getStringR(R.string.selhis));
            choiceLabel.setTextSize(conc.btnFS(18));
            choiceLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            choiceRow.addView(choiceLabel);
            choiceRow.addView(choiceSP);
            northPanel.addView(choiceRow);
        }
        close.setOnClickListener(this);
        // loadHistory(1) renders the spinner's current key, loadOffer(0) the first partner code.
        if (!offer) {
            loadHistory(1);
        } else {
            loadOffer(0);
        }
        // populateCC adds at least the today's-customers entry, so the customer panel is added in
        // both modes.
        if (custChoice.getCount() > 0) {
            mainPanel.addView(custPanel);
        }
        mainPanel.addView(northPanel);
        mainPanel.addView(centerPanel);
        mainPanel.addView(buttonPanel);
        // From here on customer spinner selections reload the dialog.
        loading = false;
    }

    /**
     * Builds the customer spinner from todaysent.obj, a map from a day string to a map of customer
     * id to that customer's sales as text. Position 0 is a label for the currently selected
     * customer; each later entry shows a known customer's name and formatted sales, and its id is
     * appended to custCodesLoaded so positions stay aligned. A missing or unreadable file, no
     * entry for today, an unknown customer or unparsable sales leave the entry out of both lists.
     */
    private void populateCC() {
        custChoice.add(Utils.firstToUpperCase(conc.getString(R.string.todayscust)));
        HashMap sentToday = null;
        custCodesLoaded = new Vector();
        try {
            // Read failures are ignored and leave sentToday null.
            sentToday = (HashMap)Utils.readObject(conc.dirIn + "todaysent.obj");
        } catch (Exception ee) {
            
        }
        // Key for today, in the date format the file is keyed by.
        String toda = Utils.getDateAAAADDMMStr(Calendar.getInstance(), 0);
        if (sentToday != null && sentToday.get(toda) != null) {
            HashMap myygid = (HashMap)sentToday.get(toda);
            Iterator itera = myygid.keySet().iterator();
            while (itera.hasNext()) {
                String custid = (String)itera.next();
                try {
                    // Parsing comes before both adds, so a bad value throws before either list
                    // changes and the two lists stay aligned.
                    double sales = Double.parseDouble((String)myygid.get(custid));
                    Customer c = (Customer)conc.getKliendid().get(custid);
                    if (c != null) {
                        custChoice.add(c.getName() + " " + conc.cf.format(sales));
                        custCodesLoaded.add(custid);
                    }
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Shows the dialog and renders the offer for the first partner code.
     */
    public void showx() {
        this.show();
        loadOffer(0);
    }
    
    private void warn() {
        conc.showError(conc.getStringR(R.string.selectclient));
    }
    
    /**
     * Starts a copy: remembers the current customer in old and opens the customer search dialog
     * with this dialog passed in; nothing happens when the selected customer has a total sales
     * block.
     */
    private void copy() {
        if (!conc.getSelectedCustomer().isSalesBlockTotal()) {
            old = (String)conc.getSelectedCustomer().getID();
            same = false;
            CustomerSearchDialog cs = new CustomerSearchDialog(conc, conc.custFullListLV, false, this, conc.allCustomers);
            cs.show();
        }
    }
    
    /**
     * Finishes a copy once another customer is selected: if the selection still equals old it only
     * warns, otherwise it runs send with the new customer as target. The id is stored in custId in
     * both cases.
     */
    public void makeSend() {
        String ne = (String)conc.getSelectedCustomer().getID();
        if (old.equals(ne)) {
            same = true;
        }
        setCustId(ne);
        if (!same) {
            send();
        } else {
            warn();
        }
    }
    
    /**
     * Deletes the shown customer's slots filed under the chosen key, the last first, because
     * deleting a slot moves the later ones down by one.
     */
    private void del() {
        // slotKeys is keyed by the autoboxed slot number, as getHistoryDates filled it; with
        // historyDates on, every slot sharing the chosen date is deleted, so slots 3 and 5 of one
        // day both go.
        for (int i = 30; i > 0; i--) {
            if (slotKeys.get(i) != null && slotKeys.get(i).equals(choiceSP.getSelectedItem())) {
                conc.deleteSelectedHistory(currentCustID, i);
            }
        }
    }
    
    /**
     * Copies the shown lines into an order. Offer mode: every offer product whose partner code
     * matches the spinner choice goes into the entered order with its last amount, then the order
     * module opens if sending. History mode: the lines of his go into the order of the history's
     * customer when sending, or of custId when copying, after which the order is exported or
     * written to history. When the order checked already has lines, only an info dialog with the
     * old-orders text appears and nothing is added.
     */
    private void send() {
        if (offer) {
            if (conc.getOrder().getOrderLines().size() > 0) {
                StartInfo si = new StartInfo(conc);
                si.addLine(conc.getStringR(R.string.oldorders));
                si.show();
            } else {
                Iterator enumer = conc.getSelectedCustomer().getOfferProducts().iterator();
                while (enumer.hasNext()) {
                    CustProd line = (CustProd)enumer.next();
                    try {
                        // A product whose lookup throws is skipped silently; the rest still run.
                        if (line.getPartnerCode().equals(choice.getItem(choiceSP.getSelectedItemPosition()))) {
                            conc.getSelectedCustomer().setReferenceInfo(line.getPartnerCode());
                            Product prod = conc.getTooted().get(line.getProdID());
                            if (prod != null) {
                                // The partner code becomes the customer's reference, the last
                                // amount becomes the product's selected amount, and the product
                                // joins orderLinesInEnteredOrder.
                                conc.getSelectedCustomer().setOrderChanged(true);
                                prod.setSelectedAmount(line.getLastAmount());
                                conc.orderLinesInEnteredOrder.add(prod);
                            }
                        }
                    } catch (Exception e) {
                    
                    }
                }
                if (isSending()) {
                    conc.refOrdCustList();
                    DialogShowers.showOrderModule(false, false, conc);
                }
                // The dialog closes after the offer lines are added, whether or not the order
                // module opens.
                this.dismiss();
            }      
        } else {
            // Nothing happens without a rendered history or when the selected customer has a total
            // sales block.
            if (his != null && !conc.getSelectedCustomer().isSalesBlockTotal()) {
                // The test uses the selected customer's order even when copying to another
                // customer.
                if (conc.getOrder().getOrderForCustomer("" + conc.getSelectedCustomer().getID()).getOrderLines().size() > 0) {
                    StartInfo si = new StartInfo(conc);
                    si.addLine(conc.getStringR(R.string.oldorders));
                    si.show();
                } else {
                    // Product codes already inserted: a product on two lines is inserted once,
                    // with the first line's amount and price.
                    ArrayList added = new ArrayList();
                    Enumeration enumer = his.getLines().elements();
                    while (enumer.hasMoreElements()) {
                        OrderLine line = (OrderLine)enumer.nextElement();
                        // Extra "3" equal to "re" is passed to insert as re = 1, otherwise 0.
                        int re = 0;
                        if (line.getExtras()  != null && line.getExtras().get("3") != null) {
                            if (line.getExtras().get("3").equals("re")) {
                                re = 1;
                            }
                        }
                        // Extra "50" becomes ordBreak, -1 when absent; a non-numeric value makes
                        // parseInt throw, which send does not catch.
                        int ordBreak = -1;
                        if (line.getExtras() != null && line.getExtras().get("50") != null) {
                            ordBreak = Integer.parseInt("" + line.getExtras().get("50"));
                        }
                        // Extras "55" and "location" carry a product name and position over to the
                        // new order line.
                        String prodName = null;
                        if (line.getExtras() != null && line.getExtras().get("55") != null) {
                            prodName = (String) line.getExtras().get("55");
                        }
                        MyLocation location = null;
                        if (line.getExtras() != null && line.getExtras().get("location") != null) {
                            location =  (MyLocation) line.getExtras().get("location");
                        }
                        String custid = his.getCustID();
                        // when copying, the lines go to the customer picked in the search dialog
                        if (!isSending()) {
                            if (getCustId() != null) {
                                custid = getCustId();
                            }
                        }
                        // Lines whose product is no longer in conc.tooted are dropped.
                        if (conc.tooted.get(line.getProduct()) != null && !added.contains(line.getProduct())) {
                            // Amount, price, time, discount, dealer and client stock come from the
                            // history line; product name, re, ordBreak and location from its
                            // extras.
                            conc.getOrder().insert((Customer)conc.getKliendid().get(custid), line.getProduct(), prodName, line.getAmount(), line.getPrice(), 0, line.getTime(), line.getDiscount(), line.getDealer(), 0.0, line.getClientStock(), 0.0, 0.0, 0.0, 0, re, "", "", "", ordBreak, null, null, location);
                            added.add(line.getProduct());
                        }
                        // A non-blank history comment is set on the target customer, once per
                        // inserted or skipped line.
                        if (his.getComment() != null && his.getComment().trim().length() > 0) {
                            ((Customer)conc.getKliendid().get(custid)).setComment(his.getComment());
                        }
                    }
                    // Sending refreshes the customer list and calls preexport; copying refreshes,
                    // marks the order and selected customer changed, and writes history instead.
                    if (isSending()) {
                        conc.refOrdCustList();
                        conc.preexport();
                    } else {
                        conc.refOrdCustList();
                        conc.getOrder().setChanged(true);
                        conc.getSelectedCustomer().setOrderChanged(true);
                        conc.writeHistory(false);
                        conc.testHistory();
                    }
                    dismiss();
                }
            }
        }
    }
    
    /**
     * Renders the History stored under the current spinner key into list: one text line per order
     * line, then totals, document number, dates, message and supervisor evaluation results. Totals
     * cover net sum, VAT-inclusive sum, deposit, profit, compensation, weight and volume. num
     * matters only when it is 6: then send and copy are re-enabled after an empty history disabled
     * them, and buttonEn is set.
     */
    private void loadHistory(int num) {
        list.setText("");
        // EAN code to total amount across lines, kept as strings.
        Hashtable eaninfo = new Hashtable();
        long duration = 0;
        his = null;
        try {
            // A failed lookup or cast disables send and copy and leaves his null, so nothing is
            // rendered.
            his = (History)hisMap.get(choiceSP.getSelectedItem());
        } catch (Exception ee) {
            sendBtn.setEnabled(false);
            copyBtn.setEnabled(false);
        }
        if (his != null) {
            Enumeration enumer = his.getLines().elements();
            // Running totals across all lines; the header values below keep the last value seen,
            // except the location, which keeps the first.
            double sum = 0.0, profit = 0.0;
            double minussum = 0.0, vatsum = 0.0;
            double measure = 0.0, measureVol = 0.0;
            Dealer dealer = null;
            ArrayList svvec = null;
            String dealType = null;
            geoloc = null;
            String shipdat = null;
            String shipmode = null;
            String linenum = null;
            String reference = null;
            String offer = null;
            double totalamount = 0;
            double depamount = 0.0;
            // Lines come in stored order; for merged slots that is the first slot's lines followed
            // by the later slots'.
            while (enumer.hasMoreElements()) {
                ordExists = true;
                OrderLine ol = (OrderLine)enumer.nextElement();
                String partii = null;
                String eanCode = null;
                if (ol.getExtras() != null && ol.getExtras().size() > 0){
                    if (ol.getExtras().get("location") != null) {
                        // The location is used only while no supervisor list has been seen and
                        // only once per dialog; it is copied into an Android Location and the
                        // address lookup starts in the background.
                        if (svvec == null && first) {
                            MyLocation location = (MyLocation)ol.getExtras().get("location");
                            geoloc = new Location("history");
                            geoloc.setLatitude(location.getLatitude());
                            geoloc.setLongitude(location.getLongitude());
                            geoloc.setTime(location.getTime());
                            new GetNewLocationTask2().execute();
                            first = false;
                        }
                    }
                }
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    // A customer name stored on a line replaces the dialog title.
                    if (ol.getExtras().get("custName") != null) {
                        setTitle((String)ol.getExtras().get("custName"));
                    }
                }
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    if (ol.getExtras().get("reference") != null) {
                        reference = "" + ol.getExtras().get("reference");
                    }
                }
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    if (ol.getExtras().get("offer") != null) {
                        offer = "" + ol.getExtras().get("offer");
                    }
                }
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    if (ol.getExtras().get("partii") != null) {
                        partii = (String)ol.getExtras().get("partii");
                    }
                }
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    if (ol.getExtras().get("eancode") != null) {
                        eanCode = (String)ol.getExtras().get("eancode");
                    }
                }
                // The "timer" extra is parsed as a long for the visit time; an unparsable value is
                // printed and the earlier duration kept.
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    if (ol.getExtras().get("timer") != null) {
                        try {
                            duration = Long.parseLong("" + ol.getExtras().get("timer"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    if (ol.getExtras().get("lineCount") != null) {
                        linenum = (String)ol.getExtras().get("lineCount");
                    }
                }
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    if (ol.getExtras().get("shipmode") != null) {
                        shipmode = (String)ol.getExtras().get("shipmode");
                    }
                }
                // The ship date is stored as a Date and shown after the shipdate label, formatted
                // by Utils.getDateDDpMMpYYYYStr.
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    if (ol.getExtras().get("shipdate") != null) {
                        Date shipDate = (Date)ol.getExtras().get("shipdate");
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(shipDate.getTime());
                        shipdat = Utils.firstToUpperCase(conc.getStringR(R.string.shipdate)) + ": " + Utils.getDateDDpMMpYYYYStr(cal, 0);
                    }
                }
                if (ol.getExtras() != null && ol.getExtras().size() > 0) {
                    if (ol.getExtras().get("sv") != null) {
                        if (svvec == null) {
                            svvec = new ArrayList();
                        }
                        // The supervisor list may be stored as an ArrayList or a Vector; a Vector
                        // fails the cast and is copied into a new ArrayList.
                        try {
                            svvec = (ArrayList)ol.getExtras().get("sv");
                        } catch (Exception eee) {
                            svvec = new ArrayList((Vector)ol.getExtras().get("sv"));
                        }
                    }
                }
                // Each line has its own try, so an error stops that line's rendering and totals
                // part way, while later lines still render.
                try {
                    if (ol.getProduct() != null) {
                        Product prod = conc.getProduct(ol.getProduct());
                        String ean = null;
                        if (prod != null) {
                            ean = prod.getEAN();
                        }
                        // The line's eancode extra wins over the catalog EAN; blank or missing
                        // ones are tallied under "noEan".
                        if (eanCode != null) {
                            ean = eanCode;
                        }
                        if (ean == null || ean.trim().length() == 0) {
                            ean = "noEan";
                        }
                        // Tallies are stored as strings and re-parsed on each add: lines of 2 and
                        // 3 units with one EAN give "5.0".
                        if (eaninfo.get(ean) != null) {
                            double seis = Double.valueOf((String)eaninfo.get(ean));
                            eaninfo.put(ean, "" + (ol.getAmount() + seis));
                        } else {
                            eaninfo.put(ean, "" + ol.getAmount());
                        }
                        // Total units across lines, negative return amounts included; the deposit
                        // line and the EAN report total depend on it.
                        totalamount += ol.getAmount();
                        try {
                            // Deposit for the whole document: the price stored in depositPrices
                            // for the product's packaging code times the amount, e.g. 0.10 for 4
                            // units gives 0.40.
                            if (conc.depositPrices != null) {
                                if (prod.getPakendiPandiKood() != null) {
                                    if (conc.depositPrices.get(prod.getPakendiPandiKood()) != null) {
                                        depamount += (Double.parseDouble("" + conc.depositPrices.get(prod.getPakendiPandiKood())) * ol.getAmount());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        
                        }
                        // When the product is not in the catalog, prod is null and no deposit is
                        // added for the line.
                        if (prod != null && prod.DEPO_WO_VAT > 0) {
                            depamount += (prod.DEPO_WO_VAT * ol.getAmount());
                        }
                        // Weight and volume add amount times the product's measure or volMeasure,
                        // skipping products without one.
                        if (prod != null) {
                            if (prod.getMeasure() > 0) {
                                measure += ol.getAmount() * prod.getMeasure();
                            }
                            if (prod.volMeasure > 0.0) {
                                measureVol += ol.getAmount() * prod.volMeasure;
                            }
                        }
                        // vat is a multiplier, a 20 % rate giving 1.2. For a product missing from
                        // the catalog it stays 0.0, so that line adds its net value to sum but
                        // nothing to vatsum.
                        double vat = 0.0;
                        String nimetus = "not available";
                        if (prod != null) {
                            nimetus = Utils.remText(prod.getName(), prod.getID());
                            vat = (1.0 + prod.getVat(conc.getSelectedCustomer()) / 100.0);
                        }
                        double amount = ol.getAmount();
                        double price = ol.getPrice();
                        // TAARA_VAT is added to the unit price used for the given price and for
                        // the compensation total.
                        if (prod != null && prod.TAARA_VAT > 0) {
                            price += prod.TAARA_VAT;
                        }
                        double kast = 1.0;
                        double discount = ol.getDiscount();
                        Date shipdate = ol.getShipdate();
                        // A customer discount of -1 means none. The given price starts as the line
                        // price less the customer discount: price 10 with 15 % gives 8.5.
                        double custDisc = conc.getSelectedCustomer().getDiscount();
                        if (custDisc == -1) {
                            custDisc = 0.0f;
                        }
                        double pricegiven = (100 - custDisc) * price / 100;
                        if (prod != null) {
                            // A matrix price, when present and lower, caps the given price: 8.5
                            // with a matrix price of 8 becomes 8.
                            double matrix = conc.getPriceValue(prod, conc.getSelectedCustomer(), false, false);
                            if (matrix > -1) {
                                if (pricegiven > matrix) {
                                    pricegiven = matrix;
                                }
                            }
                            // For customers with special prices, a campaign price and then a
                            // long-list price replace the given price when found and different
                            // from the list price; the long-list price is applied last and wins.
                            if (conc.getSelectedCustomer().hasSpecialPrices()) {
                                double discprice = conc.getPriceFromCampaignListsFast(prod, conc.getSelectedCustomer());
                                if (discprice != -1 && discprice != prod.getPrice()) {
                                    pricegiven = discprice;
                                }
                                discprice = conc.getPriceFromLongListsFast(prod, conc.getSelectedCustomer());
                                if (discprice != -1 && discprice != prod.getPrice()) {
                                    pricegiven = discprice;
                                }
                            }
                        }
                        // Any discount other than -1 means the line was priced explicitly, so its
                        // stored price replaces everything computed above.
                        if (discount != -1) {
                            pricegiven = ol.getPrice();
                        }
                        // An "adact" extra names a product action; the action with that id sets
                        // the given price.
                        if (ol.getExtras()  != null && ol.getExtras().get("adact") != null && prod != null && prod.getProdActions() != null) {
                            String adAct = (String)ol.getExtras().get("adact");
                            Enumeration<ActionLine> enu = prod.getProdActions().elements();
                            while (enu.hasMoreElements()) {
                                ActionLine al = enu.nextElement();
                                if (al.getId().equals(adAct)) {
                                    pricegiven = al.getPrice();
                                }
                            }
                        }
                        if (ol.getDealer() != null) {
                            dealer = ol.getDealer();
                        }
                        // Per-line deposit, computed like the document deposit, added into this
                        // line's sum and VAT sum.
                        double depa = 0.0;
                        if (conc.depositPrices != null && prod != null) {
                            if (prod.getPakendiPandiKood() != null) {
                                if (conc.depositPrices.get(prod.getPakendiPandiKood()) != null) {
                                    depa = (Double.parseDouble("" + conc.depositPrices.get(prod.getPakendiPandiKood())) * ol.getAmount());
                                }
                            }
                        }
                        if (prod != null && prod.DEPO_WO_VAT > 0) {
                            depa += (prod.DEPO_WO_VAT * ol.getAmount());
                        }
                        // Negative amounts with a positive discount are valued at the discount
                        // share of the unit price instead of the given price, unless the
                        // returnonly property is "true".
                        if (ol.getAmount() < 0 && ol.getDiscount() > 0 && !("true".equals(conc.getProperties().getProperty("returnonly")))) {
                            // The stored line price covers the last amount, so dividing by it
                            // yields a unit price: 30 over a last amount of 3 gives 10; a last
                            // amount of 0 or less keeps the price as is.
                            double kordaja = 1.0;
                            if (ol.getLastAmount() > 0) {
                                kordaja = ol.getLastAmount();
                            }
                            double price2 = ol.getPrice();
                            // The successive assignments to price below, each overriding the one
                            // before, feed only the compensation total further down; the sum in
                            // this branch uses lastPrice.
                            if (prod != null) {
                                double fixpr = conc.getFixPrice(conc.getSelectedCustomer(), prod);
                                double matpr =  conc.getPriceFromMatrix(prod, conc.getSelectedCustomer());
                                if (fixpr > 0 && ol.getAmount() < 0) {
                                    price = fixpr;
                                }
                                if (conc.isCallCenterMode() && conc.getSelectedCustomer().getDiscount() > 0) {
                                    if (ol.getPrice() == prod.getPrice()) {
                                        price *= (100.0 - conc.getSelectedCustomer().getDiscount()) / 100.0;
                                    }
                                }
                                if ( matpr > 0 && ol.getAmount() > 0) {
                                    price = matpr;
                                }
                                if (ol.getDiscount() > 0 && ol.getPrice() != prod.getPrice()) {
                                    price = ol.getPrice();
                                }
                                if (ol.getDiscount() < 0 && "true".equals(conc.getProperties().getProperty("allow.negative.discount"))) {
                                    price = ol.getPrice();
                                }
                                if (conc.isPilot()) {
                                    double erihind = conc.getPriceListTypeValue(prod, conc.getSelectedCustomer());
                                    if (erihind != -1) {
                                        price = erihind;
                                    }
                                }
                                double lastPrice =  (price2 / kordaja);
                                double disc2 = ol.getDiscount();
                                double sees = 1.0;
                                // In movexMode a product packed more than one to a case multiplies
                                // the value by its case size.
                                if (conc.movexMode && prod.getInCases() > 1) {
                                    sees = prod.getInCases();
                                }
                                double add = prod.TAARA_VAT;
                                // With returnmode.askemail on and a matrix price present, the
                                // discount is re-expressed against the matrix price: a unit price
                                // of 10 with 20 % gives 8, and a matrix price of 16 turns that
                                // into 50 % of 16. A 100 % discount just switches to the matrix
                                // price.
                                if ("true".equals(conc.mjProps.getProperty("returnmode.askemail"))) {
                                    if (disc2 == 100) {
                                        if (matpr > 0) {
                                            lastPrice = matpr;
                                        }
                                    } else {
                                        double pr1 = (100 - disc2) * lastPrice / 100;
                                        if (matpr > 0) {
                                            disc2 = pr1 / matpr * 100;
                                            lastPrice = matpr;
                                        }
                                    }
                                }
                                // Value of the return: unit price times discount share times case
                                // size times amount, plus deposit and TAARA_VAT per unit. With 10,
                                // 20 %, case size 1 and amount -3 this is -6 before deposit.
                                double ad = (lastPrice - (100 - disc2) * lastPrice / 100) * sees * ol.getAmount() + depa
                                    + ol.getAmount() * add;
                                sum += ad;
                                // VAT here comes from prod.getVat(null), not from the selected
                                // customer's rate.
                                vatsum = (lastPrice - (100 - disc2) * lastPrice / 100) * sees * ol.getAmount() * (100.0 + prod.getVat(null)) / 100.0 + vatsum
                                    + (100.0 + prod.getVat(null)) * depa / 100.0
                                    + (100.0 + prod.getVat(null)) * add * ol.getAmount() / 100.0;
                            }
                        } else {
                            // Ordinary lines: amount times given price times case size, plus
                            // deposit and TAARA_VAT per unit; 4 units at 8.5 with a 0.40 deposit
                            // add 34.4 to sum and, at a multiplier of 1.2, 41.28 to vatsum.
                            double add = prod != null ? prod.TAARA_VAT : 0.0;
                            double sees = 1.0;
                            if (conc.movexMode && prod != null && prod.getInCases() > 1) {
                                sees = prod.getInCases();
                            }
                            sum = sum + (amount * pricegiven * kast * sees) + depa + add * amount;
                            vatsum = vatsum + (amount * pricegiven * kast * sees) * vat + depa * vat + add * amount * vat;
                        }
                        // Profit counts only products with a cost price: given price 8.5, cost 6
                        // and 4 units add 10.
                        if (prod != null && prod.getCostPrice() > 0) {
                            profit = profit + ((pricegiven - prod.getCostPrice()) * amount * kast);
                        }
                        // For negative amounts, a gap between the base price and the given price
                        // adds (price - given) times amount to the compensation total: 10 against
                        // 8.5 on -2 units gives -3.
                        if (amount < 0) {
                            if (pricegiven != price) {
                                minussum = minussum + ((price - pricegiven) * amount);
                            }
                        }
                        nimetus = Invoice.filter(nimetus);
                        // Names longer than 45 characters are cut unless conc.isTablet or
                        // conc.isNote is set.
                        if (!conc.isTablet && !conc.isNote && nimetus.length() > 45) {
                            nimetus = nimetus.substring(0, 45);
                        }
                        String lin = "";
                        if (dealer != null) {
                            try {
                                conc.getDealersList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String sh = "";
                        // The ship date shows a day name and the first ten characters of
                        // Date.toString(), which hold the weekday, month and day.
                        if (shipdate != null) {
                            sh = " " + Utils.getDayFromDate(shipdate) + " " + shipdate.toString().substring(0, 10);
                        }
                        // Line text: "[amount] name code", then the optional ship date, discount
                        // or marker, price in angle brackets, partii in quotes and dealer id after
                        // W:.
                        String line = lin + "[" + amount + "] " + nimetus.trim() + " " + ol.getProduct() + sh + " ";
                        if (discount > 0) {
                            line += discount + "% ";
                        }
                        // Discounts of -2, -3 and -4 print TEST, NODISC and BONUS.
                        if (discount == -2.0 || discount == -3.0 || discount == -4.0) {
                            if (discount == -2.0) {
                                line += "TEST ";
                            } else if (discount == -3.0) {
                                line += "NODISC ";
                            } else {
                                line += "BONUS ";
                            }
                        }
                        // With VAT display on, only the printed price gets VAT; the totals were
                        // accumulated before this.
                        if (conc.isShowPriceWhitVat()) {
                            pricegiven = pricegiven * vat;
                        }
                        if (!conc.buyMilk) {
                            line += " <" + nf.format(pricegiven) + ">";
                        }
                        if (partii != null) {
                            line += (" '" + partii + "'");
                        }
                        
                        if (ol.getDealer() != null) {
                            line += (" W:" + ol.getDealer().getId());
                        }
                        line += sep;
                        line += sep;
                        // A line whose exact text is already in the view is not printed again,
                        // though it has already counted in every total; merged slots holding the
                        // same line show it once.
                        if (! list.getText().toString().contains(line)) {
                            list.append(line);
                        }
                        sendBtn.setEnabled(true);
                        copyBtn.setEnabled(true);
                        if (ol.getExtras()  != null && ol.getExtras().size() > 0) {
                            if (ol.getExtras().get("offer") != null) {
                                dealType = conc.getString(R.string.offer);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // ordExists is still false here only when the history has no lines.
            if (! ordExists) {
                sendBtn.setEnabled(false);
                copyBtn.setEnabled(false);
                if (num == 6) {
                    sendBtn.setEnabled(true);
                    copyBtn.setEnabled(true);
                }
                ordExists = false;
            }
            // The summary block appears only when the net sum is not zero; both sums are rounded
            // to two decimals through float.
            if (sum != 0) {
                list.append(sep);
                if (!conc.buyMilk) {
                    list.append(Utils.firstToUpperCase(conc.getStringR(R.string.sum)) + " " + conc.cf.format(Utils.Round((float)sum, 2)) + " " + conc.getStringR(R.string.vatexcl) + sep);
                    list.append("            " + conc.cf.format(Utils.Round((float)vatsum, 2)) + " " + conc.getStringR(R.string.vatincl) + sep);
                    // The deposit line appears only when the total units are positive.
                    if (totalamount > 0) {
                        list.append("Deposit " + conc.cf.format(depamount) + sep);
                    }
                }
                // The EAN report needs addnewprod or order.eanreport set to "true"; Hashtable keys
                // come in no set order.
                if (eaninfo.size() > 0) {
                    if ("true".equals(conc.mjProps.getProperty("addnewprod")) || "true".equals(conc.mjProps.getProperty("order.eanreport"))) {
                        list.append(sep + "EAN REPORT" + sep);
                        Enumeration en = eaninfo.keys();
                        while (en.hasMoreElements()) {
                            String key = (String)en.nextElement();
                            list.append("  " + key + "  = " + eaninfo.get(key) + sep);
                        }
                        list.append(conc.getString(R.string.total) + " : " + (int)totalamount + sep);
                    }
                }
                // The line count is the lineCount extra of the last line that had one.
                list.append(Utils.firstToUpperCase(conc.getStringR(R.string.lines)) + " " + linenum + sep);
                // Margin as a share of the net sum: profit 10 on a sum of 34.4 prints about 29 %.
                if (profit > 0) {
                    double perc = profit / sum * 100;
                    list.append(Utils.firstToUpperCase(conc.getStringR(R.string.profit)) + " " + conc.cf.format(Utils.Round((float)profit, 2)) + " (" + conc.nfvat.format(perc) + "%)" + sep);
                }
                list.append(sep);
                // The dealer is the one on the last line that carried a dealer, and its name is
                // looked up in the dealers list by id.
                if (dealer != null) {
                    if (conc.getDealersList() != null && conc.getDealersList().get(dealer.getId()) != null) {
                        if (conc.getDealersList().get(dealer.getId()).getName() != null) {
                            list.append("Dealer: " + conc.getDealersList().get(dealer.getId()).getName());
                            list.append(sep);
                        }
                    }
                }
                // In pilot mode the number gets a prefix from invoice.prestring or, when that
                // property is absent, the agent code: prefix X and number 7 give X-0007; numbers
                // of four or more digits stay as they are.
                if (conc.isPilot()) {
                    String perfix = conc.getProperties().getProperty("invoice.prestring");
                    // pad the document number to four digits
                    String nr = "" + his.getDoknr();
                    if (nr.length() == 1) {
                        nr = "000" + nr;
                    }
                    if (nr.length() == 2) {
                        nr = "00" + nr;
                    }
                    if (nr.length() == 3) {
                        nr = "0" + nr;
                    }
                    if (perfix == null) {
                        perfix = conc.getAgent();
                    }
                    String dokNR = perfix + "-" + nr;
                    list.append("Doknr: " + dokNR);
                    list.append(sep);
                } else {
                    // Outside pilot mode the document number shows only when positive.
                    if (his.getDoknr() > 0) {
                        list.append("Doknr: " + his.getDoknr());
                        list.append(sep);
                    }
                }
            }
            if (minussum != 0) {
                // The compensation uses the default locale's currency format, not conc.cf.
                NumberFormat nf = NumberFormat.getCurrencyInstance();
                list.append(sep);
                list.append(Utils.firstToUpperCase(conc.getStringR(R.string.compensate)) + " " + nf.format(Utils.Round((float)minussum, 2)) + " " + conc.getStringR(R.string.vatexcl) + sep);
                list.append(sep);
            }
            if (dealType != null) {
                list.append(sep);
                list.append(Utils.firstToUpperCase(conc.getStringR(R.string.docstatus)) + " " + dealType);
                list.append(sep);
            }
            // Weight and volume print as whole numbers followed by kg or lt.
            if (measure > 0) {
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMinimumFractionDigits(0);
                nf.setMaximumFractionDigits(0);
                list.append(sep);
                list.append(Utils.firstToUpperCase(conc.getStringR(R.string.measure)) + " " + nf.format(measure) + "  kg" + sep);
                list.append(sep);
            }
            if (measureVol > 0) {
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMinimumFractionDigits(0);
                nf.setMaximumFractionDigits(0);
                list.append(sep);
                list.append(Utils.firstToUpperCase(conc.getStringR(R.string.measure)) + " " + nf.format(measureVol) + "  lt" + sep);
                list.append(sep);
            }
            // The creation time is formatted in the default locale and time zone.
            SimpleDateFormat dfor = new SimpleDateFormat("EEE, dd MMM yyyy   HH:mm", Locale.getDefault());
            dfor.setTimeZone(TimeZone.getDefault());
            
            
            
            list.append(Utils.firstToUpperCase(conc.getStringR(R.string.created)) + " " + dfor.format(his.getDate()) + sep);
            if (duration > 0) {
                list.append(Utils.firstToUpperCase(conc.getStringR(R.string.visittime)) + " " + Utils.getTimeStringSeconds(duration) + sep);
            }
            if (shipdat != null) {
                list.append(shipdat + sep);
            }
            if (shipmode != null) {
                list.append(Utils.firstToUpperCase(conc.getStringR(R.string.shippingmode)) + " : " + shipmode + sep);
            }
            if (reference != null && reference.trim().length() > 0) {
                list.append(Utils.firstToUpperCase(conc.getStringR(R.string.reference)) + " : " + reference + sep);
            }
            if (offer != null && offer.trim().length() > 0) {
                list.append(Utils.firstToUpperCase(" " + conc.getStringR(R.string.offer)) + sep);
            }
            // The message block prints both the comment and the text when either is non-blank.
            if ((his.getComment() != null && his.getComment().trim().length() > 0) || (his.getText() != null && his.getText().trim().length() > 0)) {
                list.append(Utils.firstToUpperCase(conc.getStringR(R.string.message)) + sep);
                list.append(his.getComment() + sep);
                list.append(his.getText() + sep);
            }
            // Supervisor evaluation lines are classed by their brand, group and partner flags and
            // result fields; one line can match several of the tests below and then appears more
            // than once.
            if (svvec != null) {
                Iterator enu = svvec.iterator();
                String res = "";
                while (enu.hasNext()) {
                    SuperVisorEvalLine sl = (SuperVisorEvalLine)enu.next();
                    // A plain product has none of the three flags and resInt3 other than 999;
                    // status and shelf print through getst.
                    if (!sl.isBrand() && !sl.isGroup() && !sl.isPartner() && sl.getResInt3() != 999) {
                        res += Utils.deCode(sl.getProdName()) + " (product)\n" + "amount:" + sl.getAmount() + " | price:" + conc.getCf().format(sl.getNormalPrice()) + " | action:" + booly(sl.isAction()) + " | status:" + getst(sl.getResInt1()) + " | shelf:" + getst(sl.getResInt2()) + "\n\n";
                    }
                    if (!sl.isGroup() && !sl.isPartner() && sl.isBrand()) {
                        res += sl.getProdName() + "(brand)\n" + "total:" + sl.getPercentageFromTotalCategory() + "%" + " | shelf:" + sl.getPercentageFromShelfCategory() + "%" + " | cold:" + sl.getPercentageFromColdCategory() + "%" + " | pall:" + sl.getPercentageFromPallCategory() + "%" + " | rest:" + sl.getPercentageFromRestCategory() + "%" + " | action:" + sl.getActionTotalEval() + "\n\n"; 
                    }
                    // Group lines with amount -1 are left out.
                    if (sl.isGroup() && !sl.isPartner() && !sl.isBrand() && sl.getAmount() != -1) {
                        res += Utils.deCode(sl.getProdName()) + " (group)\n" + "amount:" + sl.getAmount() + "\n\n";
                    }
                    // Partner-only lines print their zone through getabc, plus plano and
                    // percentage.
                    if (!sl.isGroup() && sl.isPartner() && !sl.isBrand()) {
                        res += Utils.deCode(sl.getProdName()) + " (spot)\n" + "zone:" + getabc(sl.getResInt1()) + " | plano:" + sl.getResInt2() + " | percentage:" + sl.getResInt3() + "%\n\n";
                    }
                    // All three flags set marks a yes/no question answered through getst.
                    if (sl.isBrand() && sl.isGroup() && sl.isPartner()) {
                        res += Utils.deCode(sl.getProdName()) + " (yesno)\n" + "answer:" + getst(sl.getResInt1()) + "\n\n";
                    }
                    if (sl.getPercentageFromRestCategory() == 1 && sl.isPartner()) {
                        res += Utils.deCode(sl.getProdName()) + " (photo)\n" + "answer:" + Utils.deCode(sl.getResStr2()) + "\n\n";
                    }
                    // OOS and INS entries are added once per product name, using the text built so
                    // far to spot repeats.
                    if (sl.getResInt3() == 999 && !res.contains(Utils.deCode(sl.getProdName()) + " (OOS)")) {
                        res += Utils.deCode(sl.getProdName()) + " (OOS)\n\n";
                    }
                    if (sl.getResInt3() == 888 && !res.contains(Utils.deCode(sl.getProdName()) + " (INS)")) {
                        res += Utils.deCode(sl.getProdName()) + " (INS)\n\n";
                    }
                    // For SELYNLIST lines, resInt1 equal to 2 prints the no string, any other
                    // value yes.
                    if (sl.getResStr1().equals("SELYNLIST")) {
                        String yn = conc.getString(R.string.yes);
                        if (sl.getResInt1() == 2) {
                            yn = conc.getString(R.string.no);
                        }
                        res += Utils.deCode(sl.getProdName()) + " " + sl.getResStr1() + " (SelYN) : " + yn + "\n\n";
                    }
                }
                list.append(res);
            }
        }
        // buttonEn is set for num 6 even when no history was found.
        if (num == 6) {
            buttonEn = true;
        }
    }
    
    /**
     * Writes the list text to history1.txt in the process working directory and starts notepad on
     * that file; any failure is only printed.
     */
    private void printHistory() {
        try {
            File historyFile = new File("history1.txt");
            Utils.writeToFile("history1.txt", list.getText().toString());
            Runtime.getRuntime().exec("notepad " + historyFile.getAbsolutePath());
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Fills the spinner in offer mode with each distinct partner code of the selected customer's
     * offer products, in order of first appearance; products missing from the catalog contribute
     * no code.
     */
    private void loadNumbers() {
        ArrayList vecc = conc.getSelectedCustomer().getOfferProducts();
        ArrayList partnerCodes = new ArrayList();
        if (vecc != null) {
            Iterator enumer = vecc.iterator();
            while (enumer.hasNext()) {
                try {
                    CustProd vec = (CustProd)enumer.next();
                    Product prod = conc.getProduct(vec.getProdID());
                    if (prod != null) {
                        if (! partnerCodes.contains(vec.getPartnerCode())) {
                            partnerCodes.add(vec.getPartnerCode());
                            choice.add(vec.getPartnerCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Renders the offer products whose partner code equals spinner item sel: name cut to 35
     * characters, last amount and last price, then the document code and the net and VAT-inclusive
     * sums. Every offer product sets ordExists, matching or not. A result shorter than three
     * characters is replaced by a dashed line.
     */
    private void loadOffer(int sel) {
        list.setText("");
        ArrayList vecc = conc.getSelectedCustomer().getOfferProducts();
        if (vecc != null) {
            Iterator enumer = vecc.iterator();
            double sum = 0.0, vatsum = 0.0;
            String doknr = "";
            while (enumer.hasNext()) {
                ordExists = true;
                try {
                    CustProd vec = (CustProd)enumer.next();
                    // With an empty spinner getItem throws; each product's exception is printed
                    // and the loop moves on.
                    if (vec.getPartnerCode().equals(choice.getItem(sel))) {
                        Product prod = conc.getProduct(vec.getProdID());
                        if (prod != null) {
                            double vat = (1.0 + prod.getVat(conc.getSelectedCustomer()) / 100.0);
                            String nimetus = Invoice.filter(prod.getName());
                            double amount = vec.getLastAmount();
                            double price = vec.getLastPrice();
                            doknr = vec.getPartnerCode();
                            // Three units at 5 with a 20 % rate add 15 to sum and 18 to vatsum.
                            sum = sum + (amount * price);
                            vatsum = vatsum + (amount * price) * vat;
                            if (nimetus.length() > 35) {
                                nimetus = nimetus.substring(0, 35);
                            }
                            String line = nimetus + " " + amount + " ";
                            line += " <" + nf.format(price) + ">";
                            line += sep;
                            list.append(line);
                            sendBtn.setEnabled(true);
                            copyBtn.setEnabled(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (! ordExists) {
                sendBtn.setEnabled(false);
                copyBtn.setEnabled(false);
                ordExists = false;
            }
            if (sum != 0) {
                list.append(sep);
                list.append(conc.getString(R.string.originaldoc) + " : " + doknr);
                list.append(sep);
                list.append(conc.getStringR(R.string.sum) + " " + conc.cf.format(sum) + " " + conc.getStringR(R.string.vatexcl) + sep);
                list.append("            " + conc.cf.format(vatsum) + " " + conc.getStringR(R.string.vatincl) + sep);
                list.append(sep);
            }
            if (list.getText().length() < 3) {
                list.setText("-------");
            }
        }
    }
    
    /**
     * Maps a zone result to a letter: 1 gives B, 2 gives C, any other value A.
     */
    public static String getabc(int res) {
        String eval = "A";
        if (res == 1) {
            eval = "B";
        } else if (res == 2) {
            eval = "C";
        }
        return eval;
    }
    
    /**
     * Maps an evaluation result for display: 1 prints "0", 2 prints "-", any other value "1".
     */
    private String getst(int res) {
        String eval = "1";
        if (res == 1) {
            eval = "0";
        } else if (res == 2) {
            eval = "-";
        }
        return eval;
    }
    
    private String booly(boolean value) {
        return value ? "Yes" : "No";
    }
    
    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    /**
     * Runs on the background task's thread: resolves geoloc to an address through Utils and posts
     * it to the handler with what ADDLOCINFO, under data key "1".
     */
    public void getLocation(String midateha) {
        String koht = Utils.getAddressFromLocation(conc, geoloc);
        Message m = new Message();
        m.what = ADDLOCINFO;
        Bundle data = new Bundle();
        data.putString("1", koht);
        m.setData(data);
        myViewUpdateHandler.sendMessage(m);
    }
    
    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    /**
     * Runs getLocation off the UI thread so the address lookup does not hold up the dialog; errors
     * are printed and dropped.
     */
    private class GetNewLocationTask2 extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
        
        }

        @Override
        protected Void doInBackground(String... args) {
            try {
                getLocation(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void value) {
        
        }
    }
    
    /**
     * Reads history slots 1 to 30 from files "<escaped customer id>.<slot>.txt". The key is the
     * client-selected date of the history. When that can't be read, the key comes from the file's
     * modification date. When the historyDates preference is off, the key is the two-digit slot
     * ("01" to "30"), so string order matches slot order. slotKeys records each read slot's key.
     */
    private TreeMap getHistoryDates() {
        // Sorted by key string, which gives the spinner its base order.
        TreeMap res = new TreeMap();
        // Cleared so slots deleted or gone since the last read leave no stale keys for del.
        slotKeys.clear();
        for (int i = 1; i < 31; i++) {
            try {
                // Slot path: history directory, escaped customer id, slot number and .txt.
                String fname = conc.getHistoryDir() + (Utils.escapeFileName(currentCustID)) + "." + i +".txt";
                History his = null;
                try {
                    // A missing or unreadable slot leaves his null; a key is still computed but
                    // nothing is stored under it.
                    his = (History)Utils.readObject(fname);
                } catch (Exception ww) {
                    
                }
                String num = "" + i;
                if (num.length() == 1) {
                    num = "0" + num;
                }
                String paev = "";
                try {
                    // A null his also lands in the fallback; File.lastModified gives 0 for a
                    // missing file, but such a slot is not stored.
                    paev = Utils.getDateStringYYYYmMMmDD(his.getClientSelectDate());
                } catch (Exception ww) {
                    // fall back to the file's modification date
                    paev = Utils.getDateStringYYYYmMMmDD(new Date(new File(fname).lastModified()));
                }
                if (conc.sharedPrefs.getBoolean("historyDates", false) != true) {
                    paev = num;
                }
                if (his != null) {
                    slotKeys.put(i, paev);
                }
                // Slots sharing a key, possible only with historyDates on, are merged: later lines
                // are appended to the History read first, whose date, comment and document number
                // stay. Slots 3 and 5 of one day give one entry.
                if (res.get(paev) != null && his != null) {
                    History asi = (History)res.get(paev);
                    Enumeration enume = his.getLines().elements();
                    while (enume.hasMoreElements()) {
                        OrderLine ol = (OrderLine)enume.nextElement();
                        asi.addProductLine(ol);
                    }
                    res.put(paev, asi);
                } else {
                    if (his != null) {
                        res.put(paev, his);
                    }
                }
            } catch (Exception ee) {
                // A failure in one slot is printed and the next slot is still read.
                ee.printStackTrace();
            }
        }
        return res;
    }
    
    /**
     * Switches to the customer at spinner position sel, where 0 is the selected customer and later
     * positions come from custCodesLoaded, falling back to the selected customer when the id is
     * unknown. It then rereads the slot files, refills the history spinner and renders its current
     * entry.
     */
    private void loadCustomer(int sel) {
        Customer cust;
        if (sel == 0) {
            cust = conc.getSelectedCustomer();
        } else {
            String custid = (String)custCodesLoaded.elementAt(sel - 1);
            cust = (Customer)conc.kliendid.get(custid);
        }
        if (cust == null) {
            cust = conc.getSelectedCustomer();
        }
        currentCustID = "" + cust.getID();
        if (conc.isTablet) {
            this.setTitle(Html.fromHtml(("<big>" + cust.getName() + "</big>")));
        } else {
            this.setTitle(cust.getName());
        }
        hisMap = getHistoryDates();
        choice.clear();
        Iterator itera = hisMap.keySet().iterator();
        Vector dates = new Vector();
        while (itera.hasNext()) {
            dates.add(itera.next());
        }
        if (conc.sharedPrefs.getBoolean("historyDates", false) == true) {
            dates = Utils.upsideOrderLines(dates);
        }
        Enumeration ite = dates.elements();
        while (ite.hasMoreElements()) {
            choice.add(ite.nextElement());
        }
        choice.notifyDataSetChanged();
        loadHistory(1);
    }

    /**
     * The history spinner passes its position + 1 to loadHistory as num, so position 5 reaches the
     * num 6 case; ordExists is reset afterwards for the next render.
     */
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        if (parent == choiceSP) {
            if (offer) {
                loadOffer(pos);
            } else {
                loadHistory(choiceSP.getSelectedItemPosition() + 1);
                ordExists = false;
            }
        }
        // Customer switches are ignored while the constructor is still building the dialog.
        if (parent == custChoiceSP && ! loading) {
            loadCustomer(custChoiceSP.getSelectedItemPosition());
            ordExists = false;
        }
    }

    public void onNothingSelected(AdapterView parent) {}

    /**
     * Routes clicks by view identity; list also has this listener and matches none of the
     * branches.
     */
    public void onClick(View e) {
        if (e == copyBtn) {
            // sending has to be set before copy or send runs, because send reads it.
            setSending(false);
            copy();
        }
        if (e == sendBtn) {
            setSending(true);
            send();
        }
        if (e == printBtn) {
            printHistory();
        }
        if (e == delBtn) {
            // After deleting, the slot files are reread so hisMap and slotKeys match the
            // renumbered slots, then the selected key is rendered again.
            del();
            hisMap = getHistoryDates();
            loadHistory(choiceSP.getSelectedItemPosition() + 1);
        }
        if (e == close) {
            dismiss();
        }
    }
}
