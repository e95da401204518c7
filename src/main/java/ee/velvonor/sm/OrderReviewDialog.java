/*
 * Shows a customer's unsent order lines in a list, with each line's prices, discount markers and
 * totals with and without VAT, and lets the user delete or edit lines. The customer spinner `chSP`
 * and the `pointer` vector are filled together, index for index, by doChoice, which then calls
 * generateProdList. generateProdList resets every running total and per-key table, walks the
 * selected key's lines, fills the list and `listPointer`, and updates the labels. showInfo reports
 * from whatever the last generateProdList left in those fields. Tapping a row twice opens
 * ProdAmountChangeDialog through changeLine, and that dialog's OK button calls back into onClick,
 * which checks the new amount and price, saves the order and rebuilds the view.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class OrderReviewDialog extends Dialog implements AdapterView.OnItemSelectedListener, KeyListener,
        AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    private static final long serialVersionUID = 1L;
    /**
     * The delay thread started by waitForWild. Only one is kept, because each new call interrupts
     * the previous thread before it starts another.
     */
    private Thread workerThread = null;
    private TableRow buttonRow = null;
    /**
     * Starts at 22, but generateProdList overwrites it with a multiplier of (vat + 100) / 100 for
     * each line. After a rebuild it therefore holds the last processed line's multiplier, e.g.
     * 1.22 for VAT 22, and that one factor converts whole-order sums in the labels and in
     * showInfo.
     */
    private double vatx = 22;
    /**
     * Holds one Product per list row, at the same index as the matching listAdapter row. The
     * delete button, changeLine and onItemLongClick look products up here by list position, so it
     * must be refilled together with the adapter.
     */
    private Vector listPointer = new Vector();
    /**
     * Holds one customer key per `ch` spinner entry, at the same index, in the form "id|split".
     * getCustID reads the key at the spinner's selected position.
     */
    private Vector pointer = new Vector();
    private Spinner filterSP = null;
    private ArrayAdapter filter = null;
    private Spinner showerSP = null;
    private ArrayAdapter shower = null;
    public ListView list = null;
    /**
     * Row adapter for `list`. generateProdList clears it and refills it together with
     * `listPointer`.
     */
    private MyAdapterSelectable listAdapter = null;
    /**
     * The net and gross total labels. Both are rewritten at the end of each generateProdList.
     */
    private TextView vatYesLabel = null;
    private TextView vatNoLabel = null;
    /**
     * Deposit total label. It is placed in the layout only when conc.depositPrices is not null.
     */
    private TextView depo = null;
    /**
     * Running sums below this point are zeroed at the start of generateProdList and added up line
     * by line. showInfo reads them afterwards without recomputing anything.
     */
    private double summakm = 0.0d;
    private double summadep = 0.0d;
    private double alesumb = 0.0d;
    /**
     * The four tables are keyed by the first three characters of a product's send-separate code.
     * Their values are doubles kept as strings, which are parsed and written back on every
     * addition.
     */
    private Hashtable splitSums = new Hashtable();
    private Hashtable measureSums = new Hashtable();
    private Hashtable kogused = new Hashtable();
    private Hashtable litreSums = new Hashtable();
    private double summa = 0.0d;
    private double summaretlp = 0.0d;
    private double summaretlpkm = 0.0d;
    private Button closeBtn = null;
    private Button editBtn = null;
    private Button confBtn = null;
    private Button checkCampBtn = null;
    private double liitrid = 0.0d;
    private double profit = 0.0d;
    private double measure = 0.0d;
    private double measureVol = 0.0d;
    private double yhikud = 0.0d;
    private double kastid = 0.0d;
    private double aluseid = 0.0d;
    /**
     * These stay null until the first generateProdList creates them; showInfo calls size() on
     * both.
     */
    private Hashtable eaninfo = null;
    private Hashtable typeinfo = null;
    private int lines = 0;
    /**
     * True for the whole constructor, so spinner selection callbacks fired while the widgets are
     * being wired up do not rebuild the list.
     */
    private boolean loading = false;
    private SalesModule conc = null;
    private Order order = null;
    private Spinner chSP = null;
    private ArrayAdapter ch = null;
    private String print1 = "";
    private Button infoBtn = null;
    /**
     * Set from showerSP, with position 0 giving true and position 1 giving false, and passed on to
     * generateProdList.
     */
    private boolean simple = true;
    private String sep = System.getProperty("line.separator");
    private Button toFileBtn = null;
    /**
     * showInfo sets this to two fraction digits and uses it for the case and pallet counts.
     */
    private NumberFormat nf = NumberFormat.getNumberInstance();
    /**
     * Created by changeLine. onClick reads it without a null check, so onClick depends on
     * changeLine having run first.
     */
    private ProdAmountChangeDialog pacd = null;
    private Button kogusBtn = null;
    /**
     * Position of the last tapped list row, -1 before any tap. A second tap on the same position
     * opens the replace prompt.
     */
    int clicked = -1;
    /**
     * The value 999999 means no minimum price has been found yet. onClick resets it on every save
     * attempt.
     */
    double alMinPrice = 999999.0d;

    /**
     * Builds the whole view tree and wires its listeners. `edit` decides whether the close button
     * or the edit button goes in the button row, and `position` is passed to doChoice so the
     * spinner opens on that customer entry. `loading` is cleared only as the last step.
     */
    public OrderReviewDialog(final SalesModule conc, boolean edit, int position) {
        super(conc);
        loading = true;
        // The title depends on the "language" property and the tablet flag. On tablets the text is
        // wrapped in three big tags and passed through Html.fromHtml so it shows larger.
        if (!"finnish".equals(conc.getProperties().getProperty("language"))) {
            if (conc.isTablet) {
                setTitle(Html.fromHtml("<big><big><big>" + conc.getStringR(R.string.nonsentorders) + " " + conc.getStringR(R.string.selectclient)
                        + "</big></big></big>"));
            } else {
                setTitle(conc.getStringR(R.string.nonsentorders) + " " + conc.getStringR(R.string.selectclient));
            }
        } else if (conc.isTablet) {
            setTitle(Html.fromHtml("<big><big><big>" + conc.getStringR(R.string.nonsentorders) + "</big></big></big>"));
        } else {
            setTitle(conc.getStringR(R.string.question));
        }
        this.conc = conc;
        // sizex sets the spinner item font. sizey sets the label text size and is fixed at 22 on
        // tablets.
        int sizex = conc.btnFS(18);
        int sizey = conc.btnFS(16);
        if (conc.isTablet) {
            sizey = 22;
        }
        // The two entries of showerSP map to `simple` in onItemSelected: position 0 sets it to
        // true, position 1 to false.
        this.showerSP = new Spinner(conc, Spinner.MODE_DIALOG);
        ArrayAdapter showerad = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, sizex);
        showerad.add(conc.getStringR(R.string.amount));
        showerad.add(conc.getStringR(R.string.price));
        this.showerSP.setAdapter(showerad);
        // The order of these entries matters, because generateProdList reads the selected
        // position: 0 keeps the stored order, 1 sorts by product code, 2 by EAN and 3 by name.
        this.filterSP = new Spinner(conc, Spinner.MODE_DIALOG);
        ArrayAdapter filterad = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, sizex);
        filterad.add(conc.getStringR(R.string.sorting));
        filterad.add(conc.getStringR(R.string.prodcode));
        filterad.add(conc.getStringR(R.string.ean));
        filterad.add(conc.getStringR(R.string.description));
        this.filterSP.setAdapter(filterad);
        this.filterSP.setOnItemSelectedListener(this);
        this.showerSP.setOnItemSelectedListener(this);
        LinearLayout panel = new LinearLayout(conc);
        panel.setOrientation(LinearLayout.VERTICAL);
        setContentView(panel);
        TableLayout btnPanel = new TableLayout(conc);
        btnPanel.setStretchAllColumns(true);
        this.vatNoLabel = new TextView(conc);
        this.vatNoLabel.setText(conc.getStringR(R.string.vatno));
        this.vatNoLabel.setTextColor(Color.GREEN);
        this.vatNoLabel.setTextSize(sizey);
        this.depo = new TextView(conc);
        this.depo.setText("Deposit");
        this.depo.setTextColor(Color.WHITE);
        this.depo.setTextSize(sizey);
        this.vatYesLabel = new TextView(conc);
        this.vatYesLabel.setTextSize(sizey);
        this.vatYesLabel.setTextColor(Color.YELLOW);
        this.vatYesLabel.setText(conc.getStringR(R.string.vatyes));
        this.closeBtn = new Button(conc);
        this.closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        this.closeBtn.setText(conc.getStringR(R.string.close));
        this.closeBtn.setKeyListener(this);
        this.editBtn = new Button(conc);
        this.editBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        this.editBtn.setText(conc.getStringR(R.string.edit));
        this.confBtn = new Button(conc);
        this.confBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        this.confBtn.setText(conc.getStringR(R.string.confirm) + " " + conc.getStringR(R.string.personemail));
        this.confBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on keys that contain "|". Keys built by doChoice always do, so in
                // practice the split part is simply stripped to get the customer id.
                String idd = getCustID();
                if (idd != null && idd.indexOf("|") != -1) {
                    idd = idd.substring(0, idd.indexOf("|"));
                    Customer cust = (Customer) conc.getKliendid().get(idd);
                    Order ord = conc.getOrder().getOrderForCustomer(idd);
                    double sum = Utils.calcOrderSum(ord, true, "011", conc) + Utils.calcOrderSumLisa(ord, conc);
                    // The credit check runs only for customers whose credit text parses to a
                    // positive limit; for other customers the button does nothing.
                    if (cust.getCredit() != null && cust.getCredit().trim().length() > 0 && Double.parseDouble(cust.getCredit()) > 0.0d) {
                        double creditAdd = 0.0d;
                        // An unparsable "creditadd" value is ignored, leaving the allowance at 0.
                        if (conc.getProperties().getProperty("creditadd") != null) {
                            try {
                                creditAdd = Double.parseDouble(conc.getProperties().getProperty("creditadd"));
                            } catch (Exception localException) {
                            }
                        }
                        // Remaining credit is limit minus order sum minus used credit, plus the
                        // allowance. For example, a limit of 1000, a sum of 900, used credit of
                        // 200 and an allowance of 50 give -50, so a confirmation request is sent
                        // with false. Otherwise a positive critical debt sends one with true, and
                        // if neither applies only a status is set.
                        if ((Double.parseDouble(cust.getCredit()) - sum - cust.getUsedCredit()) + creditAdd < 0.0d) {
                            Utils.sendAskConfMess(conc, conc.getOrder().getOrderForCustomer(idd), cust, false);
                        } else if (cust.criticalDebt > 0.0d) {
                            Utils.sendAskConfMess(conc, conc.getOrder().getOrderForCustomer(idd), cust, true);
                        } else {
                            conc.setStatus(R.string.nothingsend);
                        }
                    }
                }
            }
        });
        this.checkCampBtn = new Button(conc);
        this.checkCampBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        this.checkCampBtn.setText(conc.getStringR(R.string.action) + "++");
        // Opens the product action view for the selected customer's order, again after removing
        // the split suffix from the key.
        this.checkCampBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idd = getCustID();
                if (idd != null && idd.indexOf("|") != -1) {
                    idd = idd.substring(0, idd.indexOf("|"));
                    DialogShowers.showProdActiontoCurrentOrder(conc, conc.getOrder().getOrderForCustomer(idd));
                }
            }
        });
        Button delBtn = new Button(conc);
        delBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        delBtn.setText(conc.getStringR(R.string.delete));
        // Deletion is disabled for the export driver type checked here. If getExportDriver throws,
        // the stack trace is printed and the button stays enabled.
        try {
            if (getConc().getExportDriver(null) instanceof MovexLatExport) {
                delBtn.setEnabled(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The info label is cut to its first four characters so it fits on a button.
        String info = conc.getStringR(R.string.info);
        if (info.length() > 4) {
            info = info.substring(0, 4);
        }
        this.infoBtn = new Button(conc);
        this.infoBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        this.infoBtn.setText(info);
        this.infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderReviewDialog.this.showInfo();
            }
        });
        this.toFileBtn = new Button(conc);
        this.toFileBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        this.toFileBtn.setText(conc.getStringR(R.string.tofile));
        this.toFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OrderReviewDialog.this.toFileBtn.setTextColor(Color.GREEN);
                } catch (Exception ex) {
                    OrderReviewDialog.this.getConc().showError(ex);
                }
            }
        });
        this.editBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null key skips the navigation but still dismisses the dialog.
                String idd = getCustID();
                if (idd != null) {
                    if (idd.indexOf("|") != -1) {
                        idd = idd.substring(0, idd.indexOf("|"));
                    }
                    // When the key belongs to a customer other than the one currently loaded, the
                    // module lists all clients and loads this customer before opening an editor.
                    if (!idd.equals(OrderReviewDialog.this.getConc().custID)) {
                        OrderReviewDialog.this.getConc().showAllClients();
                        OrderReviewDialog.this.getConc().custLoadFoundCustomerCode(idd);
                    }
                    Order ord = OrderReviewDialog.this.getConc().getOrder().getOrderForCustomer(idd);
                    // An order whose lines are all negative-amount lines, so that both counts are
                    // equal, opens the return dialog. Any other order opens the order module.
                    if (ord.getMinusAmountLines().size() == ord.getOrderLines().size()) {
                        DialogShowers.showReturnDialog(OrderReviewDialog.this.getConc());
                    } else {
                        DialogShowers.showOrderModule(false, false, OrderReviewDialog.this.getConc());
                    }
                }
                dismiss();
            }
        });
        // Runs the minimum order sum check before dismissing, just as onBackPressed does.
        this.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.isMinOrdSumOk(OrderReviewDialog.this.getConc());
                dismiss();
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when a row is checked. The checked position is used both to find the
                // product in `listPointer` and as the line index passed to removeLine.
                if (list.getCheckedItemPosition() != -1) {
                    try {
                        // After the removal the order is exported and the customer list refreshed.
                        // doChoice(false, -1) then rebuilds the view and keeps the current spinner
                        // selection. Exceptions are only printed.
                        Product prod = (Product) listPointer.elementAt(list.getCheckedItemPosition());
                        if (!(getConc().getExportDriver(null) instanceof MovexLatExport)) {
                            getConc().getOrder().removeLine(getCustID(), prod.getID(),
                                    list.getCheckedItemPosition(), getConc().isCallCenterMode());
                            getConc().exportToFile("14", conc.getSelectedCustomer());
                            getConc().refOrdCustList();
                            doChoice(false, -1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The list takes the full display width and half the display height minus 50 pixels.
        this.list = new ListView(conc);
        this.list.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(),
                (conc.getWindowManager().getDefaultDisplay().getHeight() / 2) - 50));
        // Single choice mode is what makes getCheckedItemPosition meaningful for delete and
        // changeLine.
        this.list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listAdapter = new MyAdapterSelectable(conc, R.id.post);
        if (conc.isTablet) {
            this.listAdapter.setKolmRida(true);
        }
        this.list.setAdapter(this.listAdapter);
        this.list.setClickable(true);
        this.list.setBackgroundColor(Color.WHITE);
        this.list.setOnItemClickListener(this);
        this.list.setOnItemLongClickListener(this);
        this.list.setHorizontalScrollBarEnabled(true);
        this.list.setHorizontalFadingEdgeEnabled(true);
        this.list.setPadding(0, 0, 20, 0);
        btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        this.buttonRow = new TableRow(conc);
        btnPanel.addView(this.buttonRow);
        this.closeBtn.setWidth(conc.scale(73));
        delBtn.setWidth(conc.scale(73));
        this.infoBtn.setWidth(conc.scale(73));
        this.editBtn.setWidth(conc.scale(73));
        this.checkCampBtn.setWidth(conc.scale(73));
        // Info and delete buttons are always in the row. Close appears only without edit, and edit
        // only with it. The action and confirm buttons appear only when the properties
        // "show.possibleaction" and "crlimit.block" are exactly "true".
        if (!edit) {
            this.buttonRow.addView(this.closeBtn);
        }
        this.buttonRow.addView(this.infoBtn);
        if (edit) {
            this.buttonRow.addView(this.editBtn);
        }
        if ("true".equals(conc.mjProps.getProperty("show.possibleaction"))) {
            this.buttonRow.addView(this.checkCampBtn);
        }
        if ("true".equals(conc.mjProps.getProperty("crlimit.block"))) {
            this.buttonRow.addView(this.confBtn);
        }
        this.buttonRow.addView(delBtn);
        LinearLayout nPanel = new LinearLayout(conc);
        nPanel.setOrientation(LinearLayout.VERTICAL);
        // The customer spinner's listener is attached before doChoice fills it, but `loading` is
        // still true at this point, so those selection events are ignored.
        this.chSP = new Spinner(conc, Spinner.MODE_DIALOG);
        this.chSP.setOnItemSelectedListener(this);
        this.ch = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, sizex);
        this.chSP.setAdapter(this.ch);
        // Fills the spinner, the list and the labels before the panels are added to the layout.
        doChoice(false, position);
        this.filterSP.setOnItemSelectedListener(this);
        this.showerSP.setOnItemSelectedListener(this);
        nPanel.addView(this.chSP);
        LinearLayout chPanel = new LinearLayout(conc);
        chPanel.setOrientation(LinearLayout.HORIZONTAL);
        chPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        chPanel.addView(this.showerSP);
        chPanel.addView(this.filterSP);
        LinearLayout labPanel = new LinearLayout(conc);
        labPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        labPanel.addView(this.vatNoLabel);
        labPanel.addView(this.vatYesLabel);
        nPanel.addView(labPanel);
        LinearLayout labPanel2 = new LinearLayout(conc);
        labPanel2.setGravity(Gravity.CENTER_HORIZONTAL);
        labPanel2.addView(this.depo);
        // The deposit label is added only when deposit prices exist.
        if (conc.depositPrices != null) {
            nPanel.addView(labPanel2);
        }
        nPanel.addView(chPanel);
        panel.addView(nPanel);
        panel.addView(this.list);
        panel.addView(btnPanel);
        this.loading = false;
    }

    // Posts message 326 to the view handler after the delay, cancelling a pending one
    public void waitForWild(final long wait) {
        // Interrupting the previous thread makes its sleep throw InterruptedException. That
        // exception is swallowed, so the interrupted thread posts nothing.
        if (this.workerThread != null) {
            this.workerThread.interrupt();
        }
        Runnable rf = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(wait);
                    Message m = new Message();
                    m.what = 326;
                    // The message is sent through conc.myViewUpdateHandler instead of touching
                    // views from this worker thread.
                    OrderReviewDialog.this.conc.myViewUpdateHandler.sendMessage(m);
                    Thread.currentThread().interrupt();
                } catch (InterruptedException e) {
                }
            }
        };
        this.workerThread = new Thread(rf);
        this.workerThread.start();
    }

    /**
     * Schedules the same delayed message with a one-second wait.
     */
    public void showx() {
        waitForWild(1000);
    }

    /**
     * Applies the same minimum order sum check as the close button before the normal back
     * handling.
     */
    @Override
    public void onBackPressed() {
        Utils.isMinOrdSumOk(getConc());
        super.onBackPressed();
    }

    /**
     * Builds a text report in an InfoDialog, mostly from fields set by the last generateProdList.
     * It returns without showing anything when there is no customer key. Sections appear only when
     * their values are non-zero or their tables are non-empty.
     */
    public void showInfo() {
        InfoDialog infoDialog = new InfoDialog(getConc(), false, false, null, false, false, false);
        this.nf.setMaximumFractionDigits(2);
        infoDialog.remListBtn();
        // The split suffix is removed so the customer and order can be looked up by plain id.
        String idd = getCustID();
        if (idd == null) {
            return;
        }
        if (idd.indexOf("|") != -1) {
            idd = idd.substring(0, idd.indexOf("|"));
        }
        Customer cust = (Customer) conc.getKliendid().get(idd);
        // Payment terms take one of three branches. A term above 1 with no extended-term map
        // prints "N days". A term found in the map as a string key prints the mapped text. Failing
        // that, a term above 1 prints days. For example, term 14 with a map lacking "14" prints
        // "14 days", and terms 0 or 1 without a map entry print nothing.
        if (cust.getPaymTerm() > 1 && (conc.extPaymTerms == null || conc.extPaymTerms.size() == 0)) {
            infoDialog.addLine(getConc().getStringR(R.string.duedays) + " " + (cust.getPaymTerm() + " " + getConc().getStringR(R.string.days)) + "\n");
        } else if (!(conc.extPaymTerms == null || conc.extPaymTerms.get(cust.getPaymTerm() + "") == null)) {
            infoDialog.addLine(getConc().getStringR(R.string.duedays) + " " + (conc.extPaymTerms.get(cust.getPaymTerm() + "") + " ") + "\n");
        } else if (cust.getPaymTerm() > 1) {
            infoDialog.addLine(getConc().getStringR(R.string.duedays) + " " + (cust.getPaymTerm() + " " + getConc().getStringR(R.string.days)) + "\n");
        }
        if (!(cust == null || cust.getShipDate() == null)) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(cust.getShipDate());
            infoDialog.addLine(getConc().getStringR(R.string.shipdate) + " " + Utils.getDateDDpMMpYYYYStr(cal, 0) + "\n");
        }
        if (!(cust == null || cust.getShipMode() == null || cust.getShipMode().trim().length() <= 0)) {
            infoDialog.addLine(getConc().getStringR(R.string.shippingmode) + " " + cust.getShipMode() + "\n");
        }
        if (!(cust == null || cust.getShipcond() == null || cust.getShipcond().trim().length() <= 0)) {
            infoDialog.addLine(getConc().getStringR(R.string.shippingcond) + " " + cust.getShipcond() + "\n");
        }
        // addCurr is empty, so the amounts print without a currency suffix.
        String addCurr = "";
        double summaLisa = 0.0d;
        Order ord = conc.getOrder().getOrderForCustomer(idd);
        System.out.println(ord);
        // summaLisa is added to both the net and gross figures. It stays 0 when the customer has
        // no order.
        if (ord != null) {
            summaLisa = Utils.calcOrderSumLisa(ord, conc);
        }
        infoDialog.addLine("\n" + getConc().getStringR(R.string.salescurr) + "\n");
        // When prices are shown with VAT, summa is treated as gross and net is summa / vatx;
        // otherwise summa is net and gross is summa * vatx. For example, 122 with vatx 1.22 gives
        // a net of 100.
        if (conc.isShowPriceWhitVat()) {
            infoDialog.addLine("    " + getConc().getStringR(R.string.vatyes) + " " + this.conc.cf.format(this.summa + summaLisa) + " "
                    + addCurr + "\n");
            infoDialog.addLine("    " + getConc().getStringR(R.string.vatno) + " " + this.conc.cf.format((this.summa / this.vatx) + summaLisa) + " "
                    + addCurr + "\n");
        } else {
            infoDialog.addLine("    " + getConc().getStringR(R.string.vatyes) + " " + this.conc.cf.format((this.summa * this.vatx) + summaLisa) + " "
                    + addCurr + "\n");
            infoDialog.addLine("    " + getConc().getStringR(R.string.vatno) + " " + this.conc.cf.format(this.summa + summaLisa) + " " + addCurr + "\n");
        }
        if (this.summadep != 0.0d) {
            infoDialog.addLine("       Deposit " + this.conc.cf.format(this.summadep) + " " + addCurr + "\n");
        }
        // The return sums are printed only when generateProdList found negative-amount lines that
        // had a return price.
        if (this.summaretlp != 0.0d) {
            infoDialog.addLine("\nReturn Sum LP \n");
            infoDialog.addLine("    " + getConc().getStringR(R.string.vatyes) + " " + this.conc.cf.format(this.summaretlpkm) + " " + addCurr + "\n");
            infoDialog.addLine("    " + getConc().getStringR(R.string.vatno) + " " + this.conc.cf.format(this.summaretlp) + " " + addCurr + "\n");
        }
        infoDialog.addLine("\n");
        infoDialog.addLine(getConc().getStringR(R.string.total) + " \n     " + this.lines + " " + getConc().getStringR(R.string.lines) + "\n");
        // The counts are made positive here by writing to the fields themselves, so a later
        // showInfo without a rebuild sees the positive values.
        if (this.yhikud != 0.0d) {
            if (this.yhikud < 0.0d) {
                this.yhikud *= -1.0d;
            }
            infoDialog.addLine("     " + getConc().getStringR(R.string.amounttxt1) + " " + this.yhikud + "\n");
        }
        // Cases and pallets are shown only when there are no split sums, because the per-split
        // sections take their place.
        if (!(this.kastid == 0.0d || this.splitSums.size() != 0)) {
            if (this.kastid < 0.0d) {
                this.kastid *= -1.0d;
            }
            infoDialog.addLine("     " + getConc().getStringR(R.string.cases) + " " + this.nf.format(this.kastid) + "\n");
        }
        if (!(this.aluseid == 0.0d || this.splitSums.size() != 0)) {
            if (this.aluseid < 0.0d) {
                this.aluseid *= -1.0d;
            }
            infoDialog.addLine("     " + getConc().getStringR(R.string.pallets) + " " + this.nf.format(this.aluseid) + "\n");
        }
        if (this.liitrid != 0.0d) {
            if (this.liitrid < 0.0d) {
                this.liitrid *= -1.0d;
            }
            infoDialog.addLine("\n" + getConc().getStringR(R.string.salesltr) + "\n        " + this.liitrid + " " + getConc().getStringR(R.string.liiter)
                    + "\n");
        }
        // A local formatter with no fraction digits shadows the field `nf`, so the weight and
        // volume print as whole numbers.
        if (this.measure != 0.0d) {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(0);
            infoDialog.addLine("\n" + getConc().getStringR(R.string.measure) + "\n        " + nf.format(this.measure) + " kg.\n");
        }
        if (this.measureVol != 0.0d) {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(0);
            infoDialog.addLine("\n" + getConc().getStringR(R.string.measure) + "\n        " + nf.format(this.measureVol) + " lt.\n");
        }
        // The percentage is profit over summa, truncated: a profit of 25 on a summa of 200 prints
        // 12%.
        if (this.profit > 0.0d) {
            infoDialog.addLine("\n      " + getConc().getStringR(R.string.profit) + " : " + this.conc.cf.format(this.profit)
                    + " " + ((int) ((this.profit / this.summa) * 100.0d)) + "%\n");
        }
        // `spl` makes sure the split heading is printed only once across the split, weight and
        // litre sections.
        boolean spl = true;
        Enumeration keyEnum;
        if (this.splitSums.size() > 0) {
            infoDialog.addLine("\n" + getConc().getStringR(R.string.split) + "\n");
            spl = false;
            keyEnum = this.splitSums.keys();
            while (keyEnum.hasMoreElements()) {
                String next = (String) keyEnum.nextElement();
                infoDialog.addLine("     " + next + " = "
                        + this.conc.cf.format(Double.valueOf((String) this.splitSums.get(next)).doubleValue()) + "\n");
            }
            infoDialog.addLine("\n");
        }
        // Per-split amounts. For account emails containing the substring checked here, only the
        // "UTE" key is printed, in kg. For other accounts every key is printed as units.
        if (this.kogused.size() > 0) {
            keyEnum = this.kogused.keys();
            infoDialog.addLine("\n" + getConc().getStringR(R.string.amount) + "\n");
            while (keyEnum.hasMoreElements()) {
                String next = (String) keyEnum.nextElement();
                if (this.conc.getEmail().indexOf("clientalpha") != -1) {
                    if (next.equals("UTE")) {
                        infoDialog.addLine("     " + next + " = " + Double.valueOf((String) this.kogused.get(next)) + " Kg.\n");
                    }
                } else {
                    infoDialog.addLine("     " + next + " = " + Double.valueOf((String) this.kogused.get(next)) + " Units.\n");
                }
            }
            infoDialog.addLine("\n");
        }
        // Keys whose accumulated value is zero are skipped in the weight and litre sections.
        if (this.measureSums.size() > 0) {
            if (spl) {
                infoDialog.addLine("\n" + getConc().getStringR(R.string.split) + "\n");
                spl = false;
            }
            keyEnum = this.measureSums.keys();
            while (keyEnum.hasMoreElements()) {
                String next = (String) keyEnum.nextElement();
                double value = Double.valueOf((String) this.measureSums.get(next)).doubleValue();
                if (value != 0.0d) {
                    infoDialog.addLine("     " + next + " = " + value + " kg.\n");
                }
            }
            infoDialog.addLine("\n");
        }
        if (this.litreSums.size() > 0) {
            if (spl) {
                infoDialog.addLine("\n" + getConc().getStringR(R.string.split) + "\n");
            }
            keyEnum = this.litreSums.keys();
            while (keyEnum.hasMoreElements()) {
                String next = (String) keyEnum.nextElement();
                double value = Double.valueOf((String) this.litreSums.get(next)).doubleValue();
                if (value != 0.0d) {
                    infoDialog.addLine("     " + next + " = " + value + " ltr.\n");
                }
            }
        }
        // The EAN report needs a non-empty table and either "addnewprod" or "order.eanreport" set
        // to "true". Each entry is the summed amount for that EAN, and products without an EAN are
        // grouped under "noEan".
        if (this.eaninfo.size() > 0
                && ("true".equals(this.conc.mjProps.getProperty("addnewprod")) || "true".equals(this.conc.mjProps.getProperty("order.eanreport")))) {
            infoDialog.addLine("\nEAN REPORT\n");
            Enumeration elems = this.eaninfo.keys();
            while (elems.hasMoreElements()) {
                String key = (String) elems.nextElement();
                infoDialog.addLine("  " + key + "  = " + this.eaninfo.get(key) + "\n");
            }
        }
        // Each type entry is the sum of amount times matrixprice that generateProdList collected
        // for that product type.
        if (this.typeinfo.size() > 0 && "true".equals(this.conc.mjProps.getProperty("order.typereport"))) {
            infoDialog.addLine("\nTYPE REPORT\n");
            Enumeration elems2 = this.typeinfo.keys();
            while (elems2.hasMoreElements()) {
                String key2 = (String) elems2.nextElement();
                infoDialog.addLine("  " + key2 + "  = " + this.conc.cf.format(Double.valueOf((String) this.typeinfo.get(key2)).doubleValue()) + "\n");
            }
        }
        // In call-center mode, amounts are summed per product id across all lines of `order` and
        // printed next to the product name.
        if (conc.isCallCenterMode() && this.order != null && this.order.getOrderLines() != null) {
            infoDialog.addLine("\nORDERS TOTAL REPORT\n\n");
            Enumeration elems3 = this.order.getOrderLines().elements();
            HashMap reportMap = new HashMap();
            while (elems3.hasMoreElements()) {
                OrderLine ol = (OrderLine) elems3.nextElement();
                String prodid = ol.getProduct();
                if (reportMap.get(prodid) != null) {
                    reportMap.put(prodid, (ol.getAmount() + Double.valueOf((String) reportMap.get(prodid)).doubleValue()) + "");
                } else {
                    reportMap.put(prodid, ol.getAmount() + "");
                }
            }
            Iterator keyIter = reportMap.keySet().iterator();
            while (keyIter.hasNext()) {
                String prodid2 = (String) keyIter.next();
                infoDialog.addLine(reportMap.get(prodid2) + " = "
                        + conc.getTooted().get(prodid2).getName().trim() + "\n");
            }
        }
        // Order consisting only of return lines
        if (ord.getMinusAmountLines().size() == ord.getOrderLines().size()) {
            // Three fraction digits are set on the formatter that the per-unit prices below are
            // printed with.
            NumberFormat cf = conc.getNF();
            cf.setMaximumFractionDigits(3);
            infoDialog.addLine("\nORDER REPRICEING REPORT \n DOCNUMBER : " + ord.reference + "\n\n");
            Enumeration elems4 = ord.getOrderLines().elements();
            HashMap reportMap2 = new HashMap();
            double alesumbaas = 0.0d;
            double alesumkm2 = 0.0d;
            double kogusum = 0.0d;
            // Only lines with a positive discount add to this report and its totals.
            while (elems4.hasMoreElements()) {
                OrderLine ol2 = (OrderLine) elems4.nextElement();
                if (ol2.getDiscount() > 0.0d) {
                    double disc = ol2.getDiscount();
                    if (disc == -2.0d) {
                        disc = 100.0d;
                    }
                    String prodid3 = ol2.getProduct();
                    Product prod = conc.getTooted().get(prodid3);
                    // kordaja is the line's last amount when that is positive, and the price is
                    // later divided by it to get a unit price.
                    double kordaja = 1.0d;
                    if (ol2.getLastAmount() > 0.0d) {
                        kordaja = ol2.getLastAmount();
                    }
                    // kordajaPL becomes the product's inner case content when the line's PL is 9.
                    // It is used only for manually priced returns.
                    double kordajaPL = 1.0d;
                    double lastPrice = 0.0d;
                    if (prod != null) {
                        if (ol2.getPL() == 9 && prod.innerCaseContent > 0.0d) {
                            kordajaPL = prod.innerCaseContent;
                        }
                        if (conc.getSelectedCustomer().getCustProd(prod.getID()) != null) {
                            lastPrice = conc.getSelectedCustomer().getCustProd(prod.getID()).getLastPrice();
                        }
                        if (lastPrice == 0.0d) {
                            prod.getPrice();
                        }
                        if (ol2.getPrice() != prod.getPrice() && (("true".equals(conc.mjProps.getProperty("return.manualprice"))) || ("true".equals(conc.mjProps.getProperty("return.manualnewprice"))))) {
                            ol2.getPrice();
                        }
                        // The price is chosen in steps, and each later step overrides the earlier
                        // ones: the line price; the fixed price for negative amounts; the customer
                        // discount in call-center mode when the line price equals list price; the
                        // matrix price for positive amounts; the line price when discounted and
                        // different from list; the line price for negative discounts when allowed;
                        // and finally a pilot price-list value other than -1.
                        double price = ol2.getPrice();
                        double fixpr = conc.getFixPrice(cust, prod);
                        double matpr = conc.getPriceFromMatrix(prod, cust);
                        if (fixpr > 0.0d && ol2.getAmount() < 0.0d) {
                            price = fixpr;
                        }
                        if (conc.isCallCenterMode() && cust.getDiscount() > 0.0d && ol2.getPrice() == prod.getPrice()) {
                            price *= (100.0d - cust.getDiscount()) / 100.0d;
                        }
                        if (matpr > 0.0d && ol2.getAmount() > 0.0d) {
                            price = matpr;
                        }
                        if (ol2.getDiscount() > 0.0d && ol2.getPrice() != prod.getPrice()) {
                            price = ol2.getPrice();
                        }
                        if (ol2.getDiscount() < 0.0d
                                && "true".equals(conc.getProperties().getProperty("allow.negative.discount"))) {
                            price = ol2.getPrice();
                        }
                        if (conc.isPilot()) {
                            double erihind = conc.getPriceListTypeValue(prod, cust);
                            if (erihind != -1.0d) {
                                price = erihind;
                            }
                        }
                        // With a manual return price in effect and a line price different from
                        // list price, the unit price is the line price divided by kordajaPL
                        // instead.
                        lastPrice = price / kordaja;
                        if (ol2.getPrice() != prod.getPrice() && (("true".equals(conc.mjProps.getProperty("return.manualprice"))) || ("true".equals(conc.mjProps.getProperty("return.manualnewprice"))))) {
                            lastPrice = ol2.getPrice() / kordajaPL;
                        }
                        // The base amount is the discounted-away part, lastPrice * disc / 100 *
                        // amount. For example, price 10, discount 20 and amount -3 give (10 - 8) *
                        // -3 = -6, and VAT at 20 adds -1.2.
                        alesumbaas += (lastPrice - ((lastPrice * (100.0d - disc)) / 100.0d)) * ol2.getAmount();
                        alesumkm2 += (lastPrice - ((lastPrice * (100.0d - disc)) / 100.0d)) * ol2.getAmount() * (prod.getVat(null) / 100.0d);
                        kogusum += ol2.getAmount() * lastPrice;
                        // Each entry is keyed by product id, so a later line for the same product
                        // replaces the earlier entry.
                        reportMap2.put(prodid3, conc.getString(R.string.amount) + ": \t" + ol2.getAmount() + "\n  " + conc.getString(R.string.price)
                                + ": \t" + cf.format(lastPrice) + "\n  " + conc.getString(R.string.sum) + " \t"
                                + cf.format(ol2.getAmount() * lastPrice) + "\n    " + conc.getString(R.string.discount) + ": \t" + disc
                                + " %" + "\n    %" + conc.getString(R.string.price) + "%: \t" + cf.format(((100.0d - disc) * lastPrice) / 100.0d)
                                + "\n    %" + conc.getString(R.string.sum).replace(':', ' ').trim() + "%: \t"
                                + cf.format(((100.0d - disc) * lastPrice / 100.0d) * ol2.getAmount()) + "\n        "
                                + conc.getString(R.string.sum).replace(':', ' ').trim() + "-%"
                                + conc.getString(R.string.sum).replace(':', ' ').trim() + "% =\t"
                                + conc.cf.format((ol2.getAmount() * lastPrice) - (((100.0d - disc) * lastPrice / 100.0d) * ol2.getAmount())));
                    }
                }
            }
            // The totals are printed before the per-product entries, and the total sum is base
            // plus VAT.
            infoDialog.addLine("BASE SUM:\t" + conc.cf.format(alesumbaas) + "\n");
            infoDialog.addLine("VAT SUM:\t" + conc.cf.format(alesumkm2) + "\n");
            infoDialog.addLine("TOTAL SUM:\t" + conc.cf.format(alesumbaas + alesumkm2) + "\n\n");
            Iterator keyIter2 = reportMap2.keySet().iterator();
            while (keyIter2.hasNext()) {
                String prodid4 = (String) keyIter2.next();
                infoDialog.addLine(Utils.filter(conc.getTooted().get(prodid4).getName().trim()) + "\n" + reportMap2.get(prodid4) + "\n\n");
            }
        }
        infoDialog.show();
    }

    /**
     * Returns the key at the selected spinner position. When nothing is selected but the spinner
     * has items, it falls back to the first key, and it returns null when the spinner is empty.
     */
    public String getCustID() {
        return this.chSP.getSelectedItemPosition() != -1 ? this.pointer.elementAt(this.chSP.getSelectedItemPosition()).toString() : this.chSP.getCount() > 0 ? this.pointer.elementAt(0).toString() : null;
    }

    /**
     * Rebuilds the customer spinner and `pointer` from the order's split customer list, then
     * rebuilds the product list. An index of -1 keeps the current spinner selection.
     */
    public void doChoice(boolean sort, int index) {
        String idd;
        String custid;
        // In call-center mode the saved orders are reloaded first, so the rebuild sees the latest
        // data.
        if (getConc().isCallCenterMode()) {
            getConc().loadSaved();
        }
        Order order2 = this.conc.getOrder();
        // With no order lines left, customer selection is re-enabled and the dialog dismissed, but
        // the rebuild below still runs.
        if (order2.getOrderLines().size() == 0) {
            this.conc.getCustChoiceSP().setEnabled(true);
            dismiss();
        }
        if (index == -1) {
            index = this.chSP.getSelectedItemPosition();
        }
        this.ch.clear();
        this.pointer.removeAllElements();
        this.listAdapter.clear();
        // Each entry is either a plain id or "id|split"; the part after "|" becomes the split.
        Enumeration enumer = this.conc.getOrder().getCustomersSplited().elements();
        while (enumer.hasMoreElements()) {
            custid = (String) enumer.nextElement();
            idd = custid;
            String split = "-1";
            if (idd.indexOf("|") != -1) {
                split = idd.substring(idd.indexOf("|") + 1);
                idd = idd.substring(0, idd.indexOf("|"));
            }
            Customer cust = (Customer) this.conc.getKliendid().get(idd);
            // An id that is not found and ends in "null" is retried without those four characters,
            // so "123null" becomes "123". Customers still not found are skipped in both `ch` and
            // `pointer`, which keeps the two aligned.
            if (cust == null && idd.endsWith("null")) {
                idd = idd.substring(0, idd.length() - 4);
                cust = (Customer) this.conc.getKliendid().get(idd);
            }
            if (cust != null) {
                String nimi = cust.getName();
                String add = "-1";
                // No split gives an empty label prefix. Splits 1, 2 and 3 show as SP1, SP2 and
                // SP3, and any other split shows as is.
                if (split.equals("-1")) {
                    split = "";
                } else {
                    add = split;
                }
                if (split.equals("1")) {
                    split = "SP1";
                }
                if (split.equals("2")) {
                    split = "SP2";
                }
                if (split.equals("3")) {
                    split = "SP3";
                }
                // Names longer than 50 characters after trimming are cut to 50.
                if (nimi.trim().length() > 50) {
                    nimi = nimi.trim().substring(0, 50);
                }
                this.ch.add(split + " " + nimi);
                // `add` is never empty at this point, so every key gets a "|": "id|-1" when there
                // is no split and "id|2" for split 2. The rest of the class relies on this when it
                // strips the suffix.
                if (add.length() > 0) {
                    add = "|" + add;
                }
                this.pointer.addElement(cust.getID() + add);
            }
        }
        // The selection is applied only for index > 0, so index 0 leaves whatever selection the
        // refilled spinner has.
        if (index > 0) {
            this.chSP.setSelection(index);
        }
        this.confBtn.setEnabled(true);
        generateProdList(order2, sort, this.simple);
    }

    /**
     * Recomputes all totals and per-key tables from the selected key's order lines, fills the
     * list, sets the title and writes the total labels. Any exception is printed and the method
     * returns, leaving whatever was filled so far.
     */
    public void generateProdList(Order order2, boolean sort, boolean simple2) {
        String custid;
        String tarne;
        String disc;
        String discmatrix;
        String line;
        String ship;
        // When "layer.soldcolor" is "true", rows whose amount differs from the product's layer
        // quantity get a marker.
        boolean uselayer = false;
        if ("true".equals(this.conc.mjProps.getProperty("layer.soldcolor"))) {
            uselayer = true;
        }
        this.confBtn.setEnabled(true);
        // Every total and table is reset here, so repeated rebuilds never add onto earlier values.
        this.summakm = 0.0d;
        this.summadep = 0.0d;
        this.summaretlp = 0.0d;
        this.summaretlpkm = 0.0d;
        this.alesumb = 0.0d;
        this.summa = 0.0d;
        this.liitrid = 0.0d;
        this.profit = 0.0d;
        this.yhikud = 0.0d;
        this.kastid = 0.0d;
        this.measure = 0.0d;
        this.measureVol = 0.0d;
        this.aluseid = 0.0d;
        this.eaninfo = new Hashtable();
        this.typeinfo = new Hashtable();
        this.splitSums = new Hashtable();
        this.measureSums = new Hashtable();
        this.litreSums = new Hashtable();
        this.kogused = new Hashtable();
        try {
            Vector sortedLines = null;
            custid = getCustID();
            // The order and its lines are fetched with the full split key, so only that split's
            // lines are shown.
            Order ord = order2.getOrderForCustomerSplit(custid);
            Vector vec2 = ord.getOrderLinesSplited(custid);
            // In call-center mode the lines are first passed through Utils.upsideOrderLines.
            if (this.conc.isCallCenterMode()) {
                vec2 = Utils.upsideOrderLines(vec2);
            }
            // The sort follows the filter spinner position, using the mapping given when that
            // spinner was built.
            if (this.filterSP.getSelectedItemPosition() == 3) {
                sortedLines = Utils.sortOrderLineByProdName(vec2, this.conc.getTooted());
            } else if (this.filterSP.getSelectedItemPosition() == 0) {
                sortedLines = vec2;
            } else if (this.filterSP.getSelectedItemPosition() == 1) {
                sortedLines = Utils.sortOrderLineByProdID(vec2, this.conc.getTooted());
            } else if (this.filterSP.getSelectedItemPosition() == 2) {
                sortedLines = Utils.sortOrderLineByProdEAN(vec2, this.conc.getTooted());
            }
            // The split suffix is removed here so the id can be used for customer lookups.
            if (custid.indexOf("|") != -1) {
                custid = custid.substring(0, custid.indexOf("|"));
            }
            tarne = "";
            this.lines = sortedLines.size();
            // The title shows the line count and, when the customer has a ship date, its day and
            // the first ten characters of Date.toString.
            Date shipdate = ((Customer) this.conc.getKliendid().get(custid)).getShipDate();
            if (shipdate != null) {
                tarne = " " + this.conc.getStringR(R.string.date) + " " + Utils.getDayFromDate(shipdate) + " " + shipdate.toString().substring(0, 10);
            }
            setTitle(this.lines + " " + this.conc.getStringR(R.string.lines1) + " " + tarne);
            // kast stays 1.0, so it leaves every sum unchanged.
            double kast = 1.0d;
            Enumeration enumer2 = sortedLines.elements();
            this.listAdapter.clear();
            this.listPointer.removeAllElements();
            while (enumer2.hasMoreElements()) {
                OrderLine ol = (OrderLine) enumer2.nextElement();
                Product prod = this.conc.getProduct(ol.getProduct());
                if (prod != null) {
                    // Several special characters in the product name are replaced with spaces
                    // before display.
                    String name = prod.getName().replaceAll(" \u00c2", " ").replaceAll("\u00b9", " ").replaceAll("\u00a7", " ").replaceAll("\u00bc", " ").replaceAll("\u00be", " ").replaceAll("\u00b2", " ").replaceAll("\u03b4", " ").replaceAll("\u03c0", " ");
                    double amount = ol.getAmount();
                    double discount = ol.getDiscount();
                    double matrixprice = 0.0d;
                    double adActpr = -1.0d;
                    int ordBrake = -1;
                    String partii = null;
                    // A "partii" extra on the line is appended to the row text.
                    if (!(ol.getExtras() == null || ol.getExtras().get("partii") == null)) {
                        partii = (String) ol.getExtras().get("partii");
                    }
                    // A campaign price is tried first. If that returns -1 and the customer has
                    // special prices, a long-list price is tried. A found price that differs from
                    // list price becomes matrixprice with a percentage below list: list 10 and
                    // found 8.5 give (0.15 * 100) + 0.5 = 15.5, truncated to "15% ".
                    double discprice = this.conc.getPriceFromCampaignListsFast(prod, (Customer) this.conc.getKliendid().get(custid));
                    String per = "";
                    Customer cust = (Customer) this.conc.getKliendid().get(custid);
                    if (cust.hasSpecialPrices() && discprice == -1.0d) {
                        discprice = this.conc.getPriceFromLongListsFast(prod, (Customer) this.conc.getKliendid().get(custid));
                        if (!(discprice == -1.0d || discprice == prod.getPrice())) {
                            matrixprice = discprice;
                            per = (((int) (((1.0d - (matrixprice / prod.getPrice())) * 100.0d) + 0.5d))) + "% ";
                        }
                    }
                    if (!(discprice == -1.0d || discprice == prod.getPrice())) {
                        matrixprice = discprice;
                        per = (((int) (((1.0d - (matrixprice / prod.getPrice())) * 100.0d) + 0.5d))) + "% ";
                    }
                    boolean movex = false;
                    if (this.conc.getExportDriver(null) instanceof MovexExport) {
                        movex = true;
                    }
                    // If no special price was found, or the export driver is of the type checked
                    // above, matrixprice is taken from getPriceValue instead, replacing any
                    // campaign price.
                    if (matrixprice == 0.0d || movex) {
                        matrixprice = this.conc.getPriceValue(prod, (Customer) this.conc.getKliendid().get(custid), true, true);
                    }
                    String sendsep = prod.getSendSeparate();
                    String ean = prod.getEAN();
                    if (ean == null || ean.trim().length() == 0) {
                        ean = "noEan";
                    }
                    // Amounts are summed per EAN, with "noEan" used for products that have no EAN.
                    if (this.eaninfo.get(ean) != null) {
                        this.eaninfo.put(ean, (ol.getAmount() + Double.valueOf((String) this.eaninfo.get(ean)).doubleValue()) + "");
                    } else {
                        this.eaninfo.put(ean, ol.getAmount() + "");
                    }
                    String type = prod.getType();
                    if (type == null || type.trim().length() == 0) {
                        type = "noType";
                    }
                    // Litres add amount times the product's inunit. Weight and volume are added
                    // only for products with positive values.
                    this.liitrid += ol.getAmount() * prod.getInunit();
                    if (prod.getMeasure() > 0.0d) {
                        this.measure += prod.getMeasure() * ol.getAmount();
                    }
                    if (prod.volMeasure > 0.0d) {
                        this.measureVol += prod.volMeasure * ol.getAmount();
                    }
                    // vatx is overwritten on every line, which is why it ends up holding the last
                    // line's multiplier.
                    this.vatx = (prod.getVat(cust) + 100.0d) / 100.0d;
                    if (this.typeinfo.get(type) != null) {
                        this.typeinfo.put(type, (ol.getAmount() * matrixprice) + Double.valueOf((String) this.typeinfo.get(type)).doubleValue() + "");
                    } else {
                        this.typeinfo.put(type, (ol.getAmount() * matrixprice) + "");
                    }
                    // An "adact" extra selects the product action with that id, and its price is
                    // shown as an action price. The id must not be blank, and the last matching
                    // action wins.
                    if (!(ol.getExtras() == null || ol.getExtras().get("adact") == null || prod.getProdActions() == null)) {
                        String adAct = (String) ol.getExtras().get("adact");
                        Enumeration<ActionLine> enu = prod.getProdActions().elements();
                        while (enu.hasMoreElements()) {
                            ActionLine al = enu.nextElement();
                            if (al.getId().equals(adAct)) {
                                if (adAct.trim().length() > 0) {
                                    adActpr = al.getPrice();
                                }
                            }
                        }
                    }
                    // A "50" extra is parsed as an int. A non-numeric value throws, and the outer
                    // catch ends the whole rebuild.
                    if (!(ol.getExtras() == null || ol.getExtras().get("50") == null)) {
                        ordBrake = Integer.parseInt((String) ol.getExtras().get("50"));
                    }
                    disc = "";
                    discmatrix = "";
                    // Displayed prices include VAT only when prices are shown with VAT.
                    double vat = 1.0d;
                    if (this.conc.isShowPriceWhitVat()) {
                        vat = (prod.getVat(cust) + 100.0d) / 100.0d;
                    }
                    // Discounts of -1 and 0 add no text. A negative value shows as a surcharge
                    // "(+x%,price)". A positive value shows "(-x%,price)", with price 0 at 100%
                    // and matrixprice when both the line and list prices are 0.
                    if (!(discount == -1.0d || discount == 0.0d)) {
                        if (discount < 0.0d) {
                            disc = "(+" + getConc().getNF().format((double) Utils.Round((float) (-discount), 2)) + "%," + getConc().getNF().format(ol.getPrice() * vat) + ") ";
                        } else {
                            double pr = ol.getPrice();
                            if (ol.getDiscount() == 100.0d) {
                                pr = 0.0d;
                            } else if (pr == 0.0d && prod.getPrice() == 0.0d) {
                                pr = matrixprice;
                            }
                            disc = "(-" + getConc().getNF().format((double) Utils.Round((float) discount, 2)) + "%," + getConc().getNF().format(pr * vat) + ") ";
                        }
                    }
                    // The codes -2, -3 and -4 first pass through the surcharge branch above and
                    // are then replaced by the TEST, NODISC and BONUS labels.
                    if (discount == -2.0d) {
                        disc = "(TEST," + getConc().getCf().format(ol.getDiscountPrice() * vat) + ") ";
                    }
                    if (discount == -3.0d) {
                        disc = "(NODISC," + getConc().getCf().format(ol.getPrice() * vat) + ") ";
                    }
                    if (discount == -4.0d) {
                        disc = "(BONUS," + getConc().getCf().format(ol.getPrice() * vat) + ") ";
                    }
                    double matrixpricecalc = 0.0d;
                    // Matrix discounts are skipped for the account emails checked here. Otherwise
                    // the discount applies to the larger of list price and matrixprice: list 10,
                    // matrixprice 12 and a 25% discount give 9.
                    if (!(this.conc.getEmail().indexOf("clientbeta.example") != -1 || this.conc.getEmail().indexOf("clientgamma.example") != -1 || ((Customer) this.conc.getKliendid().get(custid)) == null)) {
                        double matrixdisc = this.conc.getDiscountFromMatrix(prod, (Customer) this.conc.getKliendid().get(custid));
                        if (matrixdisc != -1.0d) {
                            double prr = prod.getPrice();
                            if (prr < matrixprice) {
                                prr = matrixprice;
                            }
                            matrixpricecalc = (1.0d - (matrixdisc / 100.0d)) * prr;
                            discmatrix = "<PM-" + getConc().getNF().format((double) Utils.Round((float) matrixdisc, 2)) + "%," + getConc().getNF().format(matrixpricecalc * vat) + "PM> ";
                        }
                    }
                    // The ordBrake values 1, 2 and 3 prefix the discount text with SP1, SP2 or
                    // SP3.
                    if (ordBrake == 1) {
                        disc = "SP1 " + disc;
                    }
                    if (ordBrake == 2) {
                        disc = "SP2 " + disc;
                    }
                    if (ordBrake == 3) {
                        disc = "SP3 " + disc;
                    }
                    // Without a matrix discount, a positive matrixprice is shown with its
                    // percentage between PM tags.
                    if (matrixprice > 0.0d && discmatrix.equals("")) {
                        discmatrix = "<PM " + per + this.conc.getCf().format(matrixprice * vat) + "PM> ";
                    }
                    // An action price replaces the whole discount text, including any SP prefix.
                    if (adActpr != -1.0d) {
                        disc = "(ACT " + getConc().getNF().format(adActpr * vat) + ")";
                    }
                    // For the account email checked here, the row begins with the amount divided
                    // by the product's case content.
                    if (this.conc.getEmail().indexOf("clientdelta.example") != -1) {
                        disc = " " + getConc().getNF().format(ol.getAmount() / prod.getInCases()) + "Kst. " + disc;
                    }
                    line = "";
                    // The dealer comes from the dealer list, or is built from the line's id when
                    // it is not found. Names longer than four characters become the id's first
                    // character plus the name's first four, so id "A12" and name "Baltic" give
                    // "ABalt".
                    if (ol.getDealer() != null) {
                        Dealer dd = null;
                        if (this.conc.getDealersList() != null) {
                            dd = this.conc.getDealersList().get(ol.getDealer().getId());
                        }
                        if (dd == null) {
                            dd = new Dealer(ol.getDealer().getId());
                            dd.setName(ol.getDealer().getId());
                        }
                        String named = dd.getName();
                        if (named.length() > 4) {
                            named = dd.getId().substring(0, 1) + named.substring(0, 4);
                        }
                        line = "  D" + named;
                        if (this.conc.getEmail().indexOf("clientepsilon") != -1) {
                            line = "  " + ol.getDealer().getId();
                        }
                    }
                    ship = "";
                    Date shdate = ol.getShipdate();
                    if (shdate != null) {
                        ship = " " + Utils.getDayFromDate(shdate) + " " + shdate.toString().substring(0, 10);
                    }
                    // The row id is the current time in milliseconds, so rows built within the
                    // same millisecond get the same id.
                    long id = Calendar.getInstance().getTimeInMillis();
                    // price2 is the list price, made VAT-inclusive when prices are shown with VAT.
                    double price2 = prod.getPrice();
                    if (this.conc.isShowPriceWhitVat()) {
                        price2 = (((prod.getVat(cust) + 100.0d) * price2) / 100.0d);
                    }
                    double prsum = price2;
                    // The return price is the line price when it differs from list price and
                    // either manual return property is "true". With "return.manualnewprice", the
                    // customer's last price for the product takes its place when one exists.
                    double prretsum = 0.0d;
                    if (ol.getPrice() != prod.getPrice() && (("true".equals(this.conc.mjProps.getProperty("return.manualprice"))) || ("true".equals(this.conc.mjProps.getProperty("return.manualnewprice"))))) {
                        prretsum = ol.getPrice();
                    }
                    if ("true".equals(this.conc.mjProps.getProperty("return.manualnewprice")) && this.conc.getSelectedCustomer().getCustProd(prod.getID()) != null) {
                        prretsum = this.conc.getSelectedCustomer().getCustProd(prod.getID()).getLastPrice();
                    }
                    // The summed price is chosen in this order: the line price for positive
                    // discounts, then the matrix discount price, then matrixprice, then price2.
                    // Codes -2 and -4 force it to 0, and -3 forces the line price.
                    if (ol.getDiscount() > 0.0d) {
                        prsum = ol.getPrice();
                    } else if (matrixpricecalc > 0.0d) {
                        prsum = matrixpricecalc;
                    } else if (matrixprice > 0.0d) {
                        prsum = matrixprice;
                    }
                    if (ol.getDiscount() == -2.0d || ol.getDiscount() == -4.0d) {
                        prsum = 0.0d;
                    }
                    if (ol.getDiscount() == -3.0d) {
                        prsum = ol.getPrice();
                    }
                    // Profit is summed only for products with a positive cost price, as (summed
                    // price - cost) * amount.
                    if (prod.getCostPrice() > 0.0d) {
                        this.profit += (prsum - prod.getCostPrice()) * ol.getAmount();
                    }
                    // The larger of list and matrix price is appended unless the text already
                    // contains it formatted.
                    double pro = price2;
                    if (matrixprice > pro) {
                        pro = matrixprice;
                    }
                    // Row text is built as " [amount]", dealer, discount text, matrix text, name,
                    // price, ship date and partii.
                    String nimetus = " [" + this.conc.getNF().format(amount) + "]" + line + " " + disc + discmatrix + name.trim() + " ";
                    if (!nimetus.contains(this.conc.getCf().format(pro))) {
                        nimetus = nimetus + this.conc.getNF().format(pro);
                    }
                    String nimetus2 = nimetus + ship;
                    if (partii != null) {
                        nimetus2 = nimetus2 + " " + partii;
                    }
                    // On tablets the row also shows a VAT-inclusive price, based on the line price
                    // if discounted, otherwise matrixprice if positive, otherwise price2.
                    if (this.conc.isTablet) {
                        if (ol.getDiscount() > 0.0d) {
                            nimetus2 = nimetus2 + " vat=" + this.conc.getNF().format((ol.getPrice() * (prod.getVat(cust) + 100.0d)) / 100.0d);
                        } else if (matrixprice > 0.0d) {
                            nimetus2 = nimetus2 + " vat=" + this.conc.getNF().format(((prod.getVat(cust) + 100.0d) * matrixprice) / 100.0d);
                        } else {
                            nimetus2 = nimetus2 + " vat=" + this.conc.getNF().format(((prod.getVat(cust) + 100.0d) * price2) / 100.0d);
                        }
                    }
                    // The margin is based on price2: a price of 20 with a cost of 15 shows 25 %.
                    if (prod.getCostPrice() > 0.0d) {
                        double margin = ((price2 - prod.getCostPrice()) / price2) * 100.0d;
                        nimetus2 = nimetus2 + " (" + this.conc.getNF().format(margin) + " %)";
                    }
                    // A "||" prefix marks rows whose amount differs from the product's layer
                    // quantity.
                    if (uselayer && prod.onLayer > 0.0d && prod.onLayer != ol.getAmount()) {
                        nimetus2 = "||" + nimetus2;
                    }
                    // The product is added to `listPointer` right after its row, which keeps both
                    // at the same index.
                    this.listAdapter.add(nimetus2, null, id, prod.getStock(), Boolean.valueOf(prod.isDiffColor()), prod.getEAN(), (int) prod.getOnPallet(), null, Boolean.valueOf(false), Boolean.valueOf(false), prod.getType(), Utils.remText(prod.getMinprice() + "", ".0"), Boolean.valueOf(true), prod.getProdAnalogs(), prod.onLayer, ol.getAmount(), Boolean.valueOf(prod.isStatusOUT()), Boolean.valueOf(false), Boolean.valueOf(prod.hasApplyPromo));
                    this.listPointer.addElement(prod);
                    // Order consisting only of return lines
                    if (ord.getMinusAmountLines().size() == ord.getOrderLines().size()) {
                        // For all-return orders, this repeats the price steps of showInfo's
                        // reprice report to get a per-unit price.
                        double kordaja2 = 1.0d;
                        if (ol.getLastAmount() > 0.0d) {
                            kordaja2 = ol.getLastAmount();
                        }
                        double price3 = ol.getPrice();
                        double fixpr2 = this.conc.getFixPrice(cust, prod);
                        double matpr2 = this.conc.getPriceFromMatrix(prod, cust);
                        if (fixpr2 > 0.0d && ol.getAmount() < 0.0d) {
                            price3 = fixpr2;
                        }
                        if (this.conc.isCallCenterMode() && cust.getDiscount() > 0.0d && ol.getPrice() == prod.getPrice()) {
                            price3 *= (100.0d - cust.getDiscount()) / 100.0d;
                        }
                        if (matpr2 > 0.0d && ol.getAmount() > 0.0d) {
                            price3 = matpr2;
                        }
                        if (ol.getDiscount() > 0.0d && ol.getPrice() != prod.getPrice()) {
                            price3 = ol.getPrice();
                        }
                        if (ol.getDiscount() < 0.0d
                                && "true".equals(this.conc.getProperties().getProperty("allow.negative.discount"))) {
                            price3 = ol.getPrice();
                        }
                        if (this.conc.isPilot()) {
                            double erihind2 = this.conc.getPriceListTypeValue(prod, cust);
                            if (erihind2 != -1.0d) {
                                price3 = erihind2;
                            }
                        }
                        // Per-unit price: the price after the rules above divided by the last
                        // amount when that is positive, e.g. 12.00 over 6 gives 2.00.
                        double price4 = price3 / kordaja2;
                        // Discount code -2 counts as a 100% discount in this calculation.
                        double disc2 = ol.getDiscount();
                        if (disc2 == -2.0d) {
                            disc2 = 100.0d;
                        }
                        // The deposit is the price found for the product's deposit code, times the
                        // amount. It stays 0 when there is no code, no deposit price table, or no
                        // price for the code.
                        double pant2 = 0.0d;
                        if (!(prod.getPakendiPandiKood() == null || this.conc.depositPrices == null || this.conc.depositPrices.get(prod.getPakendiPandiKood()) == null)) {
                            pant2 = Double.parseDouble("" + this.conc.depositPrices.get(prod.getPakendiPandiKood())) * ol.getAmount();
                        }
                        // Both sums add amount times the summed price plus the deposit; the gross
                        // sum also multiplies the deposit by vatx.
                        this.summa = this.summa + (ol.getAmount() * kast * prsum) + pant2;
                        this.summakm = this.summakm + (ol.getAmount() * kast * prsum * this.vatx) + (pant2 * this.vatx);
                        // The return sums count only negative amounts, and the gross return sum
                        // adds the deposit without VAT.
                        if (ol.getAmount() < 0.0d) {
                            this.summaretlp = this.summaretlp + (ol.getAmount() * kast * prretsum) + pant2;
                            this.summaretlpkm = this.summaretlpkm + (ol.getAmount() * kast * prretsum * this.vatx) + pant2;
                        }
                        this.summadep += pant2;
                        double kordajaPL2 = 1.0d;
                        if (ol.getPL() == 9 && prod.innerCaseContent > 0.0d) {
                            kordajaPL2 = prod.innerCaseContent;
                        }
                        // Unless "returnonly" is "true", alesumb adds the discounted-away part:
                        // price4 5, discount 10 and amount -4 give (5 - 4.5) * -4 = -2. With a
                        // manual return price, the line price divided by kordajaPL2 is used
                        // instead, and summa and summakm are overwritten from alesumb.
                        if (!"true".equals(this.conc.getProperties().getProperty("returnonly"))) {
                            if (ol.getPrice() != prod.getPrice() && (("true".equals(this.conc.mjProps.getProperty("return.manualprice"))) || ("true".equals(this.conc.mjProps.getProperty("return.manualnewprice"))))) {
                                this.alesumb += (ol.getPrice() - ((ol.getPrice() * (100.0d - ol.getDiscount())) / 100.0d)) * ol.getAmount() / kordajaPL2;
                                this.summa = this.alesumb;
                                this.summakm = this.alesumb * this.vatx;
                            } else {
                                this.alesumb += (price4 - ((price4 * (100.0d - disc2)) / 100.0d)) * ol.getAmount();
                            }
                        }
                    } else {
                        // Normal orders add the line total, its VAT amount and the deposit.
                        double pant2 = 0.0d;
                        if (!(prod.getPakendiPandiKood() == null || this.conc.depositPrices == null || this.conc.depositPrices.get(prod.getPakendiPandiKood()) == null)) {
                            pant2 = Double.parseDouble("" + this.conc.depositPrices.get(prod.getPakendiPandiKood())) * ol.getAmount();
                        }
                        this.summa = this.summa + (ol.getAmount() * kast * prsum) + pant2;
                        this.summakm = this.summakm + (ol.getAmount() * kast * prsum * this.vatx) + (pant2 * this.vatx);
                        this.summadep += pant2;
                    }
                    // The case count is added only for products with more than one item per case.
                    // Pallets use pallet space times amount when that is set, and otherwise amount
                    // divided by the on-pallet count: 120 of 600 per pallet gives 0.2.
                    this.yhikud += ol.getAmount();
                    if (prod.getInCases() > 1.0d) {
                        this.kastid += ol.getAmount() / prod.getInCases();
                    }
                    if (prod.getPalSpace() > 0.0d) {
                        this.aluseid += ol.getAmount() * prod.getPalSpace();
                    } else if (prod.getOnPallet() > 0.0d) {
                        this.aluseid += ol.getAmount() / prod.getOnPallet();
                    }
                    // The send-separate code is cut to three characters and used as the key for
                    // the four split tables.
                    if (sendsep != null && sendsep.trim().length() > 0) {
                        if (sendsep.length() > 3) {
                            sendsep = sendsep.substring(0, 3);
                        }
                        double prev = 0.0d;
                        if (this.splitSums.get(sendsep) != null) {
                            prev = Double.valueOf((String) this.splitSums.get(sendsep)).doubleValue();
                        }
                        this.splitSums.put(sendsep, ((ol.getAmount() * kast * price2) + prev) + "");
                        prev = 0.0d;
                        if (this.measureSums.get(sendsep) != null) {
                            prev = Double.valueOf((String) this.measureSums.get(sendsep)).doubleValue();
                        }
                        this.measureSums.put(sendsep, ((ol.getAmount() * prod.getMeasure()) + prev) + "");
                        prev = 0.0d;
                        if (this.kogused.get(sendsep) != null) {
                            prev = Double.valueOf((String) this.kogused.get(sendsep)).doubleValue();
                        }
                        this.kogused.put(sendsep, (ol.getAmount() + prev) + "");
                        prev = 0.0d;
                        // Litres by inunit and by volMeasure are both added under the same key.
                        if (prod.getInunit() > 0.0d) {
                            if (this.litreSums.get(sendsep) != null) {
                                prev = Double.valueOf((String) this.litreSums.get(sendsep)).doubleValue();
                            }
                            this.litreSums.put(sendsep, ((ol.getAmount() * prod.getInunit()) + prev) + "");
                        }
                        prev = 0.0d;
                        if (prod.volMeasure > 0.0d) {
                            if (this.litreSums.get(sendsep) != null) {
                                prev = Double.valueOf((String) this.litreSums.get(sendsep)).doubleValue();
                            }
                            this.litreSums.put(sendsep, ((ol.getAmount() * prod.volMeasure) + prev) + "");
                        }
                    }
                }
            }
            // A non-zero alesumb is shown as net, with gross as alesumb * vatx. Otherwise summa is
            // replaced by Utils.calcOrderSum, which discards the summa accumulated in the loop.
            double summaLisa = Utils.calcOrderSumLisa(ord, this.conc);
            this.conc.cf.setMaximumFractionDigits(2);
            if (this.alesumb != 0.0d) {
                this.vatNoLabel.setText(this.conc.getStringR(R.string.vatno) + " " + this.conc.cf.format(this.alesumb + summaLisa) + "  ");
                this.vatYesLabel.setText(this.conc.getStringR(R.string.vatyes) + " " + this.conc.cf.format((this.alesumb * this.vatx) + summaLisa));
                this.depo.setText("Deposit " + this.conc.cf.format(this.summadep));
            } else {
                this.summa = Utils.calcOrderSum(ord, false, "0000", this.conc);
                if (this.conc.isShowPriceWhitVat()) {
                    this.vatNoLabel.setText(this.conc.getStringR(R.string.vatno) + " " + this.conc.cf.format((this.summa / this.vatx) + summaLisa) + "  ");
                    this.vatYesLabel.setText(this.conc.getStringR(R.string.vatyes) + " " + this.conc.cf.format(this.summa + summaLisa));
                } else {
                    this.vatNoLabel.setText(this.conc.getStringR(R.string.vatno) + " " + this.conc.cf.format(this.summa + summaLisa) + "  ");
                    this.vatYesLabel.setText(this.conc.getStringR(R.string.vatyes) + " " + this.conc.cf.format((this.summa * this.vatx) + summaLisa));
                }
                this.depo.setText("Deposit " + this.conc.cf.format(this.summadep));
            }
            try {
                // For the two export driver types checked here, the title is replaced by the line
                // count plus litres, kilograms and volume, each rounded to two decimals.
                if ((this.conc.getExportDriver(null) instanceof MovexExport) || (this.conc.getExportDriver(null) instanceof MovexLatExport)) {
                    String measures = "";
                    if (this.liitrid > 0.0d) {
                        measures = " & " + ((double) Utils.Round((float) this.liitrid, 2)) + " ltr.";
                    }
                    if (this.measure > 0.0d) {
                        measures = measures + " & " + ((double) Utils.Round((float) this.measure, 2)) + " kg.";
                    }
                    if (this.measureVol > 0.0d) {
                        measures = measures + " & " + ((double) Utils.Round((float) this.measureVol, 2)) + " ltr.";
                    }
                    setTitle(this.conc.getStringR(R.string.lines1) + " " + this.lines + measures);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private SalesModule getConc() {
        return this.conc;
    }

    /**
     * Ignored while `loading`. Changing the shower spinner updates `simple`. The list is rebuilt
     * only when the selected view's class name contains "TextView", and a customer change rebuilds
     * only the product list, not the spinner.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!this.loading) {
            if (parent == this.showerSP) {
                if (this.showerSP.getSelectedItemPosition() == 0) {
                    this.simple = true;
                }
                if (this.showerSP.getSelectedItemPosition() == 1) {
                    this.simple = false;
                }
            }
            if (view.getClass().getCanonicalName().indexOf("TextView") != -1) {
                generateProdList(getConc().getOrder(), false, this.simple);
            }
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void clearMetaKeyState(View view, Editable content, int states) {
    }

    /**
     * The KeyListener methods here consume no keys: onKeyDown always returns false, and the other
     * methods return false or do nothing.
     */
    public int getInputType() {
        return 0;
    }

    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
        if (text == this.closeBtn && event.getKeyCode() == 27) {
            dismiss();
        }
        return false;
    }

    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * A tap marks the row as selectable. A second tap on the same position opens a yes/no replace
     * prompt, or only sets a status for the export driver type checked here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        if (this.list == parent) {
            this.listAdapter.setSelectable(position);
            if (position == this.clicked) {
                try {
                    if (getConc().getExportDriver(null) instanceof MovexLatExport) {
                        getConc().setStatus(R.string.notallowededit);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.conc);
                        builder.setTitle(((TextView) view).getText());
                        // Yes calls changeLine, which works on the list's checked position rather
                        // than the tapped one.
                        builder.setMessage(this.conc.getStringR(R.string.replaceprod) + " ?").setCancelable(false).setPositiveButton(this.conc.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                OrderReviewDialog.this.changeLine();
                            }
                        }).setNegativeButton(this.conc.getStringR(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        this.conc.alertButtonsToShape(alert, 22, 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Stored after the check, so the first tap on a row only arms the prompt.
            this.clicked = position;
        }
    }

    /**
     * Rounds to three decimals, takes the text before '.' as the integer part, and reports whether
     * the remainder is positive. 2.5 gives 0.5 and true; 3.0 gives false. If parsing fails, it
     * returns true.
     */
    private boolean notInt(double value) {
        boolean result = true;
        double rounded = (double) Utils.Round((float) value, 3);
        try {
            double fraction = rounded - ((double) Integer.parseInt(("" + rounded).substring(0, ("" + rounded).indexOf('.'))));
            if (!(fraction > 0.0d)) {
                result = false;
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
    }

    /**
     * Needs a checked row. It looks up the order line for the current key and product and opens
     * ProdAmountChangeDialog with its OK button routed to onClick.
     */
    private void changeLine() {
        if (this.list.getCheckedItemPosition() != -1) {
            Product prod = (Product) this.listPointer.elementAt(this.list.getCheckedItemPosition());
            OrderLine line = getConc().getOrder().getOrderLine(getCustID(), prod.getID());
            this.pacd = new ProdAmountChangeDialog(this.conc, prod, line);
            this.kogusBtn = this.pacd.getOkBtn();
            this.kogusBtn.setOnClickListener(this);
            // Negative-amount lines are not edited here; the status is set and the return dialog
            // opens instead.
            if (line != null && line.getAmount() < 0.0d) {
                getConc().setStatus(R.string.changecerdinlist);
                DialogShowers.showReturnDialog(getConc());
                dismiss();
            } else {
                this.pacd.show();
            }
            // An existing positive discount is filled in, and products with a maximum discount get
            // their price and discount fields disabled.
            if (line != null && line.getDiscount() > 0.0d) {
                this.pacd.discField.setText(line.getDiscount() + "");
            }
            if (prod.getMaxDiscount() > 0.0d) {
                this.pacd.priceField.setEnabled(false);
                this.pacd.discField.setEnabled(false);
            }
        }
    }

    /**
     * Handles the OK button of ProdAmountChangeDialog. It parses and converts the amount, writes
     * it to the line, checks minimum and optimal amounts and credit, and then either saves or
     * first asks for a comment when the price is below the lowest allowed price.
     */
    public void onClick(View view) {
        double amount;
        try {
            double entered = Double.parseDouble(this.pacd.getAmountField().getText().toString());
            // "convert.unit" holds a unit before "|". If the product has that unit and a positive
            // inunit, the entry is multiplied by it, so "box|..." with inunit 6 turns 2 into 12.
            if (getConc().mjProps.getProperty("convert.unit") != null) {
                String mis = getConc().mjProps.getProperty("convert.unit");
                mis.substring(mis.indexOf("|") + 1);
                mis = mis.substring(0, mis.indexOf("|"));
                if (!(this.pacd.getProd().getUnit() == null || !this.pacd.getProd().getUnit().equals(mis) || this.pacd.getProd().getInunit() <= 0.0d)) {
                    entered *= this.pacd.getProd().getInunit();
                }
            }
            // An amount of 0 returns without changing the line.
            amount = entered;
            if (amount == 0.0d) {
                return;
            }
            // The line's amount, discount, price (when not -1) and comment are set before the
            // checks below run.
            this.pacd.getLine().setAmount(amount);
            this.pacd.getLine().setDiscount(this.pacd.getDiscount());
            if (this.pacd.getPriceF() != -1.0d) {
                this.pacd.getLine().setPrice(this.pacd.getPriceF());
            }
            if (this.pacd.getLineComment() != null) {
                this.pacd.getLine().getExtras().put("partii", this.pacd.getLineComment());
            }
            if (this.pacd.getProd() != null && this.pacd.getProd().getMinAmountInUnits() != -1.0d && amount > 0.0d) {
                this.pacd.getProd().getMinAmountInUnits();
            }
            // A minimum amount in units, when set and the amount is positive, must not be above
            // the amount; otherwise a status with the minimum is shown.
            if (this.pacd.getProd() == null || this.pacd.getProd().getMinAmountInUnits() == -1.0d || amount <= 0.0d || this.pacd.getProd().getMinAmountInUnits() <= amount) {
                // The optimal amount passes when it is unset, when the selected amount is not
                // positive or equals the case content, or when the amount is at least the optimal
                // amount and a whole multiple of it. With an optimum of 6, an amount of 18 passes
                // and 10 fails.
                if (this.pacd.getProd().getOptAmountInUnits() == -1.0d || this.pacd.getProd().getSelectedAmount() <= 0.0d || this.pacd.getProd().getSelectedAmount() == this.pacd.getProd().getInCases() || (this.pacd.getProd().getOptAmountInUnits() <= amount && !notInt(amount / this.pacd.getProd().getOptAmountInUnits()))) {
                    if (this.pacd.getProd().getOptAmountInUnits() != -1.0d && this.pacd.getAmount() > 0.0d && this.pacd.getAmount() != this.pacd.getProd().getInCases() && (this.pacd.getProd().getOptAmountInUnits() > amount || notInt(amount / this.pacd.getProd().getOptAmountInUnits()))) {
                        getConc().setStatus(
                                getConc().getStringR(R.string.minamount1) + " " + getConc().getStringR(R.string.minamount2) + " "
                                        + this.pacd.getProd().getOptAmountInUnits());
                        return;
                    }
                    // With "credit.nosales" set to "true", the selected customer's order sum plus
                    // used credit must not exceed the limit. A limit of 500 with 300 used and a
                    // sum of 250 shows the warning toast and returns.
                    if ("true".equals(getConc().mjProps.getProperty("credit.nosales"))) {
                        double sum = Utils.calcOrderSum(getConc().getOrder().getOrderForCustomer((String) getConc().getSelectedCustomer().getID()), true, "034", getConc());
                        Customer cust = getConc().getSelectedCustomer();
                        if (sum > 0.0d && cust.getCredit() != null && cust.getCredit().trim().length() > 0) {
                            double limiit = Double.valueOf(cust.getCredit()).doubleValue();
                            if (limiit < cust.getUsedCredit() + sum) {
                                Toast toast = Toast.makeText(getConc(),
                                        getConc().getStringR(R.string.creditlimit) + " " + getConc().cf.format(limiit) + "\n"
                                                + getConc().getStringR(R.string.warning5) + " "
                                                + getConc().cf.format(cust.getUsedCredit() + sum),
                                        Toast.LENGTH_LONG);
                                Toaster.yellowText(toast);
                                toast.show();
                                return;
                            }
                        }
                    }
                } else {
                    getConc().setStatus(
                            getConc().getStringR(R.string.minamount1) + " " + getConc().getStringR(R.string.minamount2) + " "
                                    + this.pacd.getProd().getOptAmountInUnits());
                    return;
                }
            } else {
                getConc().setStatus(getConc().getStringR(R.string.minamount1) + "|" + getConc().getStringR(R.string.minamount2) + " "
                        + this.pacd.getProd().getMinAmountInUnits());
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Without the comment rule from the property or the shared preference, the order is
        // exported and the view rebuilt at once.
        if (!"true".equals(getConc().mjProps.getProperty("bigger.disc.addcomment"))
                && !getConc().sharedPrefs.getBoolean("bigger.disc.addcomment", false)) {
            getConc().exportToFile("12", this.conc.getSelectedCustomer());
            getConc().refOrdCustList();
            doChoice(false, -1);
            Utils.toggleKeyboard(this.conc);
            this.pacd.dismiss();
            return;
        }
        // The entered price is made net when prices are shown with VAT, so it can be compared with
        // net action prices.
        long now = new Date().getTime();
        double pr = this.pacd.getSelectedPrice();
        double vat = 1.0d;
        if (this.pacd.getProd() != null && getConc().isShowPriceWhitVat()) {
            vat += this.pacd.getProd().getVat(getConc().getSelectedCustomer()) / 100.0d;
            pr = this.pacd.getSelectedPrice() / vat;
        }
        // Action prices are scanned for the lowest one that applies.
        this.alMinPrice = 999999.0d;
        if (this.pacd.getProd().getProdActions() != null) {
            Enumeration<ActionLine> enumer = this.pacd.getProd().getProdActions().elements();
            while (enumer.hasMoreElements()) {
                ActionLine al = enumer.nextElement();
                // Open-ended actions (end 0) always count. Actions whose end time has passed are
                // ignored. Actions ending in the future count.
                if (al.getEnd() == 0 || al.getEnd() <= now) {
                    if (al.getEnd() == 0 && al.getPrice() < this.alMinPrice) {
                        this.alMinPrice = al.getPrice();
                    }
                } else if (al.getPrice() < this.alMinPrice) {
                    this.alMinPrice = al.getPrice();
                }
            }
        }
        // Without any applicable action price, the minimum is the smallest of list price,
        // getPriceValue and any campaign price.
        if (this.alMinPrice == 999999.0d) {
            double dprice = getConc().getPriceFromCampaignListsFast(this.pacd.getProd(), getConc().getSelectedCustomer());
            double discpr = getConc().getPriceValue(this.pacd.getProd(), getConc().getSelectedCustomer(), false, false);
            this.alMinPrice = this.pacd.getProd().getPrice();
            if (discpr < this.alMinPrice) {
                this.alMinPrice = discpr;
            }
            if (dprice != -1.0d && dprice < this.alMinPrice) {
                this.alMinPrice = dprice;
            }
        }
        // A price below the minimum needs a comment first. OK stays disabled until the trimmed
        // text is longer than two characters. The comment is stored as "partii" with line breaks
        // turned into spaces, the order is saved, and this dialog is dismissed.
        if (this.alMinPrice != 999999.0d && pr < this.alMinPrice) {
            final EditText tf = new EditText(getConc());
            AlertDialog.Builder builder = new AlertDialog.Builder(getConc());
            Product product = getConc().tooted.get(this.pacd.getProd().getID());
            builder.setTitle(this.conc.getStringR(R.string.enter) + " " + getConc().getStringR(R.string.comment));
            builder.setView(tf).setCancelable(false).setPositiveButton(getConc().getStringR(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (tf.getText().toString().length() > 1) {
                        OrderReviewDialog.this.pacd.getLine().getExtras().put("partii", tf.getText().toString().replaceAll("\\r\\n|\\r|\\n", " "));
                        OrderReviewDialog.this.getConc().exportToFile("11", OrderReviewDialog.this.conc.getSelectedCustomer());
                        OrderReviewDialog.this.getConc().refOrdCustList();
                        OrderReviewDialog.this.doChoice(false, -1);
                        Utils.toggleKeyboard(OrderReviewDialog.this.conc);
                        OrderReviewDialog.this.pacd.dismiss();
                    }
                    dismiss();
                }
            }).setNegativeButton(getConc().getStringR(R.string.back), new DialogInterface.OnClickListener() {
                // Back leaves the line as already changed, refreshes the product list and, in
                // call-center mode, clears the product field.
                public void onClick(DialogInterface dialog, int id) {
                    OrderReviewDialog.this.getConc().prodList.updateList();
                    if (OrderReviewDialog.this.getConc().isCallCenterMode()) {
                        OrderReviewDialog.this.getConc().prodField.setText("");
                    }
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            this.conc.alertButtonsToShape(alert, 22, 0);
            tf.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().trim().length() > 2) {
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            return;
        }
        // A price at or above the minimum saves straight away.
        getConc().exportToFile("13", this.conc.getSelectedCustomer());
        getConc().refOrdCustList();
        doChoice(false, -1);
        Utils.toggleKeyboard(this.conc);
        this.pacd.dismiss();
    }

    /**
     * Adds or removes the edit button. Adding it while it is already in the row throws, and that
     * exception is ignored.
     */
    public void setEditButton(boolean edit) {
        try {
            if (edit) {
                this.buttonRow.addView(this.editBtn);
            } else {
                this.buttonRow.removeView(this.editBtn);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the product's order history for the pressed row and returns false, so the long press
     * is not reported as consumed.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.list == parent) {
            Product prod = (Product) this.listPointer.elementAt(position);
            DialogShowers.showProdOrderedHistoryList(prod, false, this.conc);
        }
        return false;
    }
}
