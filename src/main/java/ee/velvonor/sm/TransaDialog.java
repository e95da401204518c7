/*
 * Shows a delivery confirmation dialog for the customer selected in the owning SalesModule. The
 * dialog lists that customer's product lines, lets the user edit or delete them, add returned
 * goods, capture a signature and then confirm. The constructor builds the layout and fills the
 * list through loadList. The click handlers open nested AlertDialogs whose callbacks change the
 * customer's product lines and two vectors, muudetud (amount edits) and tagastus (return lines),
 * then call loadList again. Confirming runs finish, which sends a completion document, then each
 * recorded amount edit, then a return document; each failed request is queued in
 * parent.restUserInfo and saved to disk before the dialog moves on to the next customer.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own listener for both interfaces: onItemClick serves the product list and
 * onClick tells its buttons apart by object identity.
 */
public class TransaDialog extends Dialog implements AdapterView.OnItemClickListener, android.view.View.OnClickListener {

    private static final long serialVersionUID = 1L;

    /**
     * The owning activity, which supplies the selected customer, the product catalogue, the
     * reporting service, the folders and the status line that every method here reads or writes.
     */
    private SalesModule parent;

    /**
     * Shows one row per customer product line, in the order getProducts returns them; onItemClick
     * depends on row position matching that order.
     */
    private ListView listLV = null;

    private EditText et = null;

    /**
     * Emptied and refilled by each loadList call; row text is read back by the status messages in
     * the edit callbacks.
     */
    private ArrayAdapter list = null;

    private Button confBtn = null;

    public Button nextBtn = null;

    private Button signBtn = null;

    public RelativeLayout mainPanel = null;

    /**
     * Stays null until the first confirmed amount edit on a line whose expcal is 0. Each edit
     * appends a "partnerCode|amount" string, and finish splits these at the first '|'. Editing the
     * same line twice adds two entries, and both are sent in edit order.
     */
    private Vector muudetud = null;

    /**
     * Captured once in the constructor, so the completion document carries the position from when
     * the dialog opened, not from when it was confirmed.
     */
    MyLocation loc;

    /**
     * Stays null until the first return is saved; holds Toode entries whose ID is a product code
     * and whose ko is the amount. If it is non-empty, the confirm button skips the prompt about
     * returning goods and finish sends a return document.
     */
    Vector tagastus;

    /**
     * Recreated each time the signature dialog opens; onClick compares against the latest
     * instance.
     */
    ImageButton tagB;

    /**
     * Signer name field of the most recent signature dialog, read by that dialog's positive button
     * and by the NFC tag button.
     */
    AutoCompleteTextView textView;

    /**
     * A customer must already be selected in parent, because the title, the payment-term check and
     * loadList all read getSelectedCustomer() without a null check.
     */
    public TransaDialog(SalesModule parent) {

        super(parent);

        loc = null;

        tagastus = null;

        tagB = null;

        textView = null;

        this.parent = parent;

        String suggestionName = parent.getSelectedCustomer().getName();

        // On tablets the title goes through Html.fromHtml with three nested big tags, making it
        // larger than the plain-text title used on phones.
        if (parent.isTablet) {
            setTitle(Html.fromHtml("<big><big><big>" + parent.getString(R.string.confirm) + " : "
                    + suggestionName + "</big></big></big>"));
        } else {
            setTitle(parent.getString(R.string.confirm) + " : " + suggestionName);
        }

        listLV = new ListView(parent);

        // The adapter exists before loadList runs, because loadList clears it and adds to it.
        list = new MyAdapter2(parent, android.R.layout.simple_selectable_list_item);

        loadList();

        listLV.setBackgroundColor(Color.BLACK);

        listLV.setMinimumHeight(150);

        // The minimum width equals the display width, so the list spans the screen even when its
        // rows are short.
        listLV.setMinimumWidth(parent.getWindowManager().getDefaultDisplay().getWidth());

        listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        list.setNotifyOnChange(true);

        listLV.setAdapter(list);

        // These fixed ids let the RelativeLayout rules below refer to views by id; each id must
        // stay unique inside mainPanel.
        listLV.setId(122225);

        et = new EditText(parent);

        et.setHint(R.string.comment);

        et.setId(122224);

        confBtn = new Button(parent);

        confBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

        confBtn.setText("✔" + parent.getStringR(R.string.confirm));

        confBtn.setId(122223);

        // LightingColorFilter multiplies the default button background by the given color and adds
        // nothing, tinting it while keeping its shading.
        confBtn.getBackground().setColorFilter(
                new LightingColorFilter(Color.parseColor("#ABE8A9"), 0));

        confBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

        nextBtn = new Button(parent);

        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

        nextBtn.setText("♻" + parent.getString(R.string.returnp));

        nextBtn.setId(122222);

        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

        signBtn = new Button(parent);

        signBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

        signBtn.setText("✍" + parent.getString(R.string.sign));

        signBtn.setId(142222);

        signBtn.getBackground().setColorFilter(
                new LightingColorFilter(Color.parseColor("#89DADB"), 0));

        signBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

        mainPanel = new RelativeLayout(parent);
        mainPanel.setId(1005001);

        mainPanel.setLayoutParams(new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // The content view is set before its children are added, and the views added later still
        // show because they go into this same panel.
        setContentView(mainPanel);

        // Confirm and sign share one stretched row that is pinned to the bottom; the return button
        // gets its own row pinned to the top.
        TableLayout btnPanel = new TableLayout(parent);

        btnPanel.setStretchAllColumns(true);

        TableRow row = new TableRow(parent);
        row.addView(confBtn);
        row.addView(signBtn);
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);
        btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        btnPanel.addView(row);
        btnPanel.setId(122228);

        TableLayout btnPanel2 = new TableLayout(parent);

        btnPanel2.setStretchAllColumns(true);

        TableRow row2 = new TableRow(parent);
        row2.addView(nextBtn);
        btnPanel2.setOrientation(LinearLayout.HORIZONTAL);
        btnPanel2.setGravity(Gravity.CENTER_HORIZONTAL);
        btnPanel2.addView(row2);
        btnPanel2.setId(122428);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mainPanel.addView(btnPanel, lp);

        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mainPanel.addView(btnPanel2, lp0);

        // The list sits between the top return row and the comment field. RelativeLayout resolves
        // the ABOVE rule at layout time, so it can name the comment field even though that field
        // is added afterwards.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.BELOW, btnPanel2.getId());
        lp2.addRule(RelativeLayout.ABOVE, et.getId());
        mainPanel.addView(listLV, lp2);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The comment field sits directly above the bottom button row, leaving the list the space
        // that remains between the two rows.
        lp1.addRule(RelativeLayout.ABOVE, btnPanel.getId());

        mainPanel.addView(et, lp1);

        confBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        signBtn.setOnClickListener(this);
        listLV.setOnItemClickListener(this);

        // For a customer whose payment term is -4, every button, the list and the comment field
        // are disabled and the status shows the nochange message. The dialog still opens,
        // read-only.
        if (parent.getSelectedCustomer().getPaymTerm() == -4) {
            confBtn.setEnabled(false);
            signBtn.setEnabled(false);
            nextBtn.setEnabled(false);
            listLV.setEnabled(false);
            et.setEnabled(false);
            parent.setStatus(R.string.nochange);
        }

        Utils.shake(parent, nextBtn, 3000L);

        loc = new MyLocation(Utils.getLocation(parent, true));

    }

    /**
     * Builds each row from the product line's last amount and its catalogue name. For example, a
     * line with amount 3.0 and expcal 0 for a product named Milk becomes "✔ (3.0) Milk". Each
     * line's product ID must be present in getTooted(), because the name is read from the result
     * without a check.
     */
    private void loadList() {

        // Clearing first keeps repeated calls from duplicating rows. Because setNotifyOnChange is
        // true, each add also refreshes the list view.
        list.clear();

        ArrayList lines = parent.getSelectedCustomer().getProducts(parent);

        for (int i = 0; i < lines.size(); i++) {

            CustProd cp = (CustProd) lines.get(i);

            Product prod = parent.getTooted().get(cp.getProdID());

            // The ♻ prefix marks lines with a positive expcal. onItemClick uses the same test to
            // offer both editing and deleting.
            String add = "✔ ";

            if (cp.getExpcal() > 0) {

                add = "♻ ";
            }

            list.add(add + "(" + cp.getLastAmount() + ") " + prod.getName());
        }
    }

    public ListView getList() {

        return listLV;
    }

    /**
     * Replaces only the field. The new view is not added to mainPanel and is not given this click
     * listener, while onItemClick compares its source against this field.
     */
    public void setList(ListView list) {

        listLV = list;
    }

    public SalesModule getParen() {

        return parent;
    }

    public void setParent(SalesModule parent) {

        this.parent = parent;
    }

    /**
     * The click position indexes straight into getProducts, so it holds only while the rows match
     * that list's order. Lines with positive expcal open an edit-or-delete dialog, lines with
     * expcal 0 open an edit-only dialog whose change is recorded for finish, and negative expcal
     * opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        if (arg0 == listLV) {

            final int index = position;

            // This relies on the adapter's row view being a TextView; its text goes into the
            // prompt title.
            final TextView clickedRow = (TextView) arg1;

            // The line is read when the click happens and kept final so the button callbacks below
            // change that same object.
            final CustProd cp = (CustProd) parent.getSelectedCustomer().getProducts(parent)
                    .get(position);

            if (cp.getExpcal() > 0) {

                final EditText edt = new EditText(parent);
                edt.setHint(R.string.enteramount);
                // The number input type limits the keyboard to digits, and the length check below
                // catches empty input. For example, typing 12 stores 12.0 through
                // Double.parseDouble.
                edt.setInputType(InputType.TYPE_CLASS_NUMBER);

                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                builder.setView(edt)
                        .setTitle(
                                parent.getString(R.string.change) + " " + " " + clickedRow.getText()
                                        + parent.getString(R.string.amount) + " ?")
                        .setCancelable(true)
                        .setPositiveButton(parent.getStringR(R.string.enter),

                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // Empty input only sets a status message asking for an
                                        // amount, and the dialog still closes as AlertDialog
                                        // buttons normally do.
                                        if (edt.getText().toString().length() > 0) {

                                            cp.setLastAmount(Double.parseDouble(edt.getText()
                                                    .toString()));

                                            // The first return entry with the same product code
                                            // gets the new amount too, so the returned quantity
                                            // follows the edited line.
                                            if (tagastus != null)
                                                for (int d = 0; d < tagastus.size(); d++) {
                                                    Toode ret = (Toode) tagastus.elementAt(d);
                                                    if (ret.ID.equals(cp.getProdID())) {
                                                        ret.ko = cp.getLastAmount();
                                                        break;
                                                    }
                                                }

                                            // The list is rebuilt before the status line is set,
                                            // so the status quotes the updated row text at the
                                            // same index.
                                            loadList();

                                            parent.setStatus(parent.getStringR(R.string.changes)
                                                    + " " + list.getItem(index));
                                        } else {

                                            parent.setStatus(parent
                                                    .getStringR(R.string.enteramount));
                                        }
                                    }
                                }).setNegativeButton(parent.getStringR(R.string.delete),

                        new DialogInterface.OnClickListener() {

                            // Removes the entry at the clicked position from the list getProducts
                            // returns; loadList then reads getProducts again to rebuild the rows.
                            public void onClick(DialogInterface dialog, int id) {

                                parent.getSelectedCustomer().getProducts(parent).remove(index);

                                // The status is set before loadList runs, so getItem(index) still
                                // names the row being deleted.
                                parent.setStatus(parent.getStringR(R.string.oosdeleted) + " "
                                        + list.getItem(index));

                                loadList();

                                // Also drops the first return entry with the same product code.
                                // The return exits the callback right after that single removal.
                                if (tagastus != null)
                                    for (int d = 0; d < tagastus.size(); d++) {

                                        Toode returnLine = (Toode) tagastus.elementAt(d);

                                        if (returnLine.ID.equals(cp.getProdID())) {

                                            tagastus.remove(d);

                                            return;
                                        }
                                    }
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                parent.alertButtonsToShape(alertDialog, 24, 0);
            }

            else if (cp.getExpcal() == 0) {

                // For expcal 0 lines there is only an enter button and no delete. Changes are
                // recorded in muudetud so finish can send them.
                final EditText edt = new EditText(parent);
                edt.setHint(R.string.enteramount);
                edt.setInputType(InputType.TYPE_CLASS_NUMBER);

                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                builder.setView(edt)
                        .setTitle(
                                parent.getString(R.string.change) + " " + " " + clickedRow.getText() + " "
                                        + parent.getString(R.string.amount).toLowerCase() + " ?")
                        .setCancelable(true)
                        .setPositiveButton(parent.getStringR(R.string.enter),

                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        if (edt.getText().toString().length() > 0) {

                                            cp.setLastAmount(Double.parseDouble(edt.getText()
                                                    .toString()));

                                            // Created lazily; finish skips the amount updates
                                            // while it is still null.
                                            if (muudetud == null)
                                                muudetud = new Vector();

                                            // Stored as code, '|', amount; for example partner
                                            // code A17 with amount 5 gives "A17|5.0", which finish
                                            // splits back into A17 and 5.0.
                                            muudetud.add(cp.getPartnerCode() + "|"
                                                    + cp.getLastAmount());

                                            loadList();

                                            parent.setStatus(parent.getStringR(R.string.changes)
                                                    + " " + list.getItem(index));
                                        } else {

                                            parent.setStatus(parent
                                                    .getStringR(R.string.enteramount));
                                        }
                                    }
                                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                parent.alertButtonsToShape(alertDialog, 24, 2);

            }
        }
    }

    /**
     * Opens the contact-detail dialog in contact mode with name and NFC prefilled and the NFC
     * field locked. The signature flow calls it with an empty NFC value when the typed signer is
     * not yet a stored contact.
     */
    private void askForPersContactForm(String name, String NFC) {

        CustDetailDialog detailDialog = new CustDetailDialog(parent, false, "contact");

        detailDialog.pernamePanel.setText(name);

        detailDialog.perNFCPanel.setText(NFC);

        detailDialog.perNFCPanel.setEnabled(false);

        detailDialog.show();

    }

    /**
     * Sends three requests one after another: the completion update, one update per recorded
     * amount edit, then the return document if returns exist. Each request fails on its own, so a
     * failure only queues that request and the rest still run. After that it does the local
     * bookkeeping, offers the next customer and closes this dialog.
     */
    private void finish() {

        ReportingService serv = parent.getNewServ();

        // Stays empty when the properties have no phonenumber entry, and is then sent as an empty
        // string.
        String msi = "";

        if (parent.mjProps.getProperty("phonenumber") != null) {

            msi = parent.mjProps.getProperty("phonenumber");
        }

        // A JSONException is only printed, so any keys after the failing put are missing, but the
        // request is still sent.
        JSONObject value = new JSONObject();

        try {

            value.put("docId", parent.getSelectedCustomer().getNumber());
            value.put("completedDate", new Date().getTime());
            value.put("completedComment", et.getText().toString());
            value.put("completedMsisdn", msi);
            value.put("completedLocation", loc.getLocationString());
            // The photo filename is added only when the customer has one set.
            if (parent.getSelectedCustomer().photoname != null) {
                value.put("photoFilename", parent.getSelectedCustomer().photoname);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String urlup = "https://api.delivery.example/rest/shipit/complete";

        // Created lazily so every failure branch below can add to the queue without a null check.
        if (parent.restUserInfo == null) {

            parent.restUserInfo = new Vector();
        }

        try {

            // On success the payload is written to both the email report and the sent-string log.
            // On any exception it is queued as a MyJSON with the same body and URL, the whole
            // queue is saved to restuserinfo.obj in tempdir, and a yellow toast shows the error.
            serv.restShipDocs(value, urlup);

            parent.saveEmailReport(
                    "UPDATE_DOC SHIPIT -> " + parent.getSelectedCustomer().getName() + " "
                            + value.toString(), true);

            Utils.writeSentStr(
                    "UPDATE_DOC SHIPIT -> " + parent.getSelectedCustomer().getName() + " "
                            + value.toString(), parent.dirIn);

        } catch (Exception r) {

            r.printStackTrace();

            Utils.writeLog(r, parent.dirIn);

            // The queued entry keeps the exact JSON text and URL, and sendfile is set to false.
            MyJSON myson = new MyJSON();
            myson.setSendfile(false);
            myson.setJson(value.toString());
            myson.setUrl(urlup);
            parent.restUserInfo.add(myson);

            try {
                Utils.saveObject(parent.restUserInfo, parent.tempdir + "restuserinfo.obj");
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            Toast toast = Toast.makeText(parent,
                    parent.getStringR(R.string.errorsending) + " " + r.toString(), Toast.LENGTH_LONG);

            Toaster.yellowText(toast);

            toast.show();

        }

        // Each entry is split at the first '|': "A17|5.0" gives the id A17 and the amount 5.0,
        // which are passed to updateShipDocLine.
        if (muudetud != null && muudetud.size() > 0) {

            for (int i = 0; i < muudetud.size(); i++) {

                String entry = muudetud.elementAt(i) + "";
                String id = entry.substring(0, entry.indexOf("|"));
                double kog = Double.parseDouble(entry.substring(entry.indexOf("|") + 1));
                try {
                    String answer = serv.updateShipDocLine(id, kog);

                    System.out.println("updateShipDocLine " + id + " " + kog + " " + answer);

                } catch (Exception r) {

                    r.printStackTrace();

                    Utils.writeLog(r, parent.dirIn);

                    // Because this call has no JSON body, the queued entry stores an empty body
                    // and encodes the id and amount in the URL path.
                    MyJSON myson = new MyJSON();
                    myson.setSendfile(false);
                    myson.setJson("");
                    myson.setUrl("https://api.delivery.example/rest/shipit/line/" + id
                            + "/updateDeliveredAmount/" + kog);

                    parent.restUserInfo.add(myson);

                    try {

                        Utils.saveObject(parent.restUserInfo, parent.tempdir + "restuserinfo.obj");

                    } catch (IOException e1) {

                        e1.printStackTrace();
                    }

                    Toast toast = Toast.makeText(parent,
                            parent.getStringR(R.string.errorsending) + " " + r.toString(),
                            Toast.LENGTH_LONG);
                    Toaster.yellowText(toast);
                    toast.show();

                }
            }
        }

        // The return document is built only when at least one return line exists.
        if (tagastus != null && tagastus.size() > 0) {

            // The customer ID is cut at the first "--", so an ID string such as 123--2 becomes
            // 123, which is sent as the pod code.
            String cuid = parent.getSelectedCustomer().getID() + "";

            if (cuid.indexOf("--") != -1) {
                cuid = cuid.substring(0, cuid.indexOf("--"));
            }

            JSONObject value2 = new JSONObject();
            try {
                // The parent reference is added only when the customer's document number is not
                // -1.
                if (parent.getSelectedCustomer().getNumber() != -1) {

                    value2.put("parent", new JSONObject().put("id",
                            parent.getSelectedCustomer().getNumber()));
                }
                // The completion and delivery timestamps are both the current time, in
                // milliseconds since the epoch.
                value2.put("completedDate", new Date().getTime());
                value2.put("deliveryDate", new Date().getTime());

                value2.put("completedComment", et.getText().toString());
                value2.put("completedMsisdn", msi);
                value2.put("cargoRoute", new JSONObject().put("code",
                        parent.getSelectedCustomer().getGroup()));
                value2.put("docType", "SHIPIT_RETURN");
                value2.put("pod", new JSONObject().put("code", cuid));
                JSONArray arr = new JSONArray();
                // Each return line becomes a pack code with amount and deliveredAmount both set to
                // its ko value.
                for (int i = 0; i < tagastus.size(); i++) {

                    Toode returnLine = (Toode) tagastus.elementAt(i);
                    JSONObject value22 = new JSONObject();
                    value22.put("pack", new JSONObject().put("code", returnLine.ID));
                    value22.put("amount", returnLine.ko);
                    value22.put("deliveredAmount", returnLine.ko);
                    arr.put(value22);

                }
                value2.put("lines", arr);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String urlup2 = "https://api.delivery.example/rest/shipit/insertDoc";

            try {

                serv.restShipDocs(value2, urlup2);

                parent.saveEmailReport(
                        "INSERT_DOC RETURN -> " + parent.getSelectedCustomer().getName() + " "
                                + value2.toString(), true);

                Utils.writeSentStr(
                        "INSERT_DOC RETURN -> " + parent.getSelectedCustomer().getName() + " "
                                + value2.toString(), parent.dirIn);

            } catch (Exception r) {

                r.printStackTrace();

                Utils.writeLog(r, parent.dirIn);

                MyJSON myson = new MyJSON();
                myson.setSendfile(false);
                myson.setJson(value2.toString());
                myson.setUrl(urlup2);
                parent.restUserInfo.add(myson);

                try {
                    Utils.saveObject(parent.restUserInfo, parent.tempdir + "restuserinfo.obj");
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                Toast toast = Toast.makeText(parent,
                        parent.getStringR(R.string.errorsending) + " " + r.toString(), Toast.LENGTH_LONG);

                Toaster.yellowText(toast);

                toast.show();

            }
        }

        // This local bookkeeping runs whether or not the requests above succeeded.
        parent.addEmptyOrder("Cargo Unloaded", false, false, true, null);

        parent.setStatus(R.string.savedevent);

        Utils.addDocNumtoLog(parent);

        // The client list is refreshed for a single route, the selected customer's group.
        Vector routes = new Vector();
        routes.add(parent.getSelectedCustomer().getGroup());

        parent.showTransaClients(routes, null, "55");

        // A dialog naming the next customer opens only when the activity returns one; nextCust is
        // final so the navigation callback can use it.
        final Customer nextCust = parent.getNextCustomerFromList();

        if (nextCust != null) {

            String custText = "\n" + nextCust.getName() + "\n\n " + nextCust.getAddress() + "\n";

            TextView custView = new TextView(parent);
            custView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            custView.setText(custText);

            AlertDialog.Builder builder = new AlertDialog.Builder(parent);
            builder.setTitle(parent.getString(R.string.nextpod))
                    .setView(custView)
                    .setCancelable(true)
                    .setPositiveButton(parent.getStringR(R.string.ok),

                            new DialogInterface.OnClickListener() {

                                // OK only dismisses the dialog.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                    .setNegativeButton(" ",

                    new DialogInterface.OnClickListener() {

                        // The negative button, whose label is a blank space, starts navigation to
                        // the next customer's address.
                        public void onClick(DialogInterface dialog, int id) {

                            Utils.navigateTo(nextCust.getAddress(), nextCust.getName(), parent);

                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            parent.alertButtonsToShape(alertDialog, 24, 0);
            // BUTTON2 is the negative button, which gets a map-marker icon on each side in place
            // of text.
            Button b = alertDialog.getButton(DialogInterface.BUTTON2);
            b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map_marker, 0,
                    R.drawable.ic_map_marker, 0);

        }

        Utils.shake(parent, parent.custChoiceSP, 1000L);

        // This dialog is cancelled last; the next-customer dialog stays open because it was built
        // on the parent activity.
        cancel();

    }

    /**
     * The branches are separate if statements, but each compares against a different view, so a
     * click matches at most one of them.
     */
    public void onClick(View arg0) {

        if (arg0 == confBtn) {

            // If returns are recorded, confirming finishes at once. Otherwise the user is asked
            // about returning goods: yes finishes anyway, and no just closes the prompt.
            if (tagastus != null && tagastus.size() != 0) {

                finish();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                builder.setTitle(parent.getString(R.string.mustreturngoods))
                        .setCancelable(true)
                        .setPositiveButton(parent.getStringR(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        finish();
                                    }
                                })
                        .setNegativeButton(parent.getStringR(R.string.no), null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                parent.alertButtonsToShape(alertDialog, 24, 0);

            }
        }

        // A new signature dialog, with a new name field, tag button and drawing view, is built on
        // every press.
        if (arg0 == signBtn) {

            LinearLayout signPanel = new LinearLayout(parent);
            signPanel.setOrientation(LinearLayout.VERTICAL);

            // The ID is trimmed at "--" in the same way as in finish, so contacts are looked up
            // under the base customer ID.
            String custid = parent.getSelectedCustomer().getID() + "";

            if (custid.indexOf("--") != -1) {
                custid = custid.substring(0, custid.indexOf("--"));
            }

            final String cuid = custid;
            // A null contact list leaves the names array empty, so the autocomplete field just
            // offers nothing.
            ArrayList contacts = Utils.readContact(cuid, parent);

            String names[] = new String[]{};
            if (contacts != null) {

                names = new String[contacts.size()];

                for (int i = 0; i < contacts.size(); i++) {

                    ContactPerson pers = (ContactPerson) contacts.get(i);

                    names[i] = pers.name;
                }

            }

            RelativeLayout ll = new RelativeLayout(parent);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent,
                    android.R.layout.simple_dropdown_item_1line, names);

            textView = new AutoCompleteTextView(parent);
            textView.setAdapter(adapter);
            textView.setId(88887);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);

            // The tag button sits at the left and the name field fills the rest of the row to its
            // right.
            tagB = new ImageButton(parent);
            tagB.setId(77779);
            tagB.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.ic_mag_small,
                    parent.requiredsize));
            tagB.setBackgroundColor(Color.BLACK);

            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp1.addRule(RelativeLayout.RIGHT_OF, tagB.getId());

            ll.addView(tagB, lp0);

            ll.addView(textView, lp1);

            signPanel.addView(ll);

            // Registering this dialog as the listener sends tag button clicks to the tagB branch
            // of onClick.
            tagB.setOnClickListener(this);

            final CaptureSignatureView mSig = new CaptureSignatureView(parent, null);

            // Drawing turns on once the name has three or more characters and is never turned off
            // by the watcher below, even if the text is deleted.
            mSig.canDraw = false;

            signPanel.addView(mSig, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // drawing is allowed only once a signer name has been typed
            textView.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                    if (s.toString().length() > 2) {

                        mSig.canDraw = true;

                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(parent);
            builder.setView(signPanel)
                    .setTitle(
                            parent.getString(R.string.enter) + " " + parent.getString(R.string.sign).toLowerCase()
                                    + " " + parent.getString(R.string.ortag))
                    .setCancelable(true)

                    .setPositiveButton(parent.getStringR(R.string.enter),
                            new DialogInterface.OnClickListener() {

                                // The typed name is checked against stored contacts for this
                                // customer, and the contact form opens for a new name before the
                                // signature is saved.
                                public void onClick(DialogInterface dialog, int id) {

                                    ContactPerson pers = new ContactPerson(null, textView.getText()
                                            .toString(), null, null, null, null, null, cuid);

                                    if (!Utils.contactExists(pers, cuid, parent)) {
                                        askForPersContactForm(pers.name, "");
                                    }

                                    // The file name combines the agent, the customer's document
                                    // number and the current milliseconds, for example
                                    // SIGNATURE-agent-docNumber-millis.jpg.
                                    String nameF = "SIGNATURE-" + parent.getAgent() + "-"
                                            + parent.getSelectedCustomer().getNumber() + "-"
                                            + Calendar.getInstance().getTimeInMillis() + ".jpg";
                                    String PATH = parent.appDir + "/images/";

                                    File file = new File(PATH);

                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }

                                    String mail = parent.getSelectedCustomer().getCurrentmail();
                                    if (mail == null)
                                        mail = "none";

                                    parent.pictNameOnly = nameF;
                                    // The watermark text joins a date-time, the agent name, the
                                    // customer name, the document number and the customer mail (or
                                    // "none"), then adds one "|(amount) name" part per product
                                    // line.
                                    String text = Utils.getYYYYpMMpDDpTimeNiceString(new Date()) + " "
                                            + parent.getAgentname() + "|"
                                            + parent.getSelectedCustomer().getName() + "|doc: "
                                            + parent.getSelectedCustomer().getNumber() + " Ext: "
                                            + mail;

                                    ArrayList custProds = parent.getSelectedCustomer().getProducts(parent);

                                    // Each line's product ID must resolve in parent.tooted, since
                                    // getName is called on the result.
                                    for (int o = 0; o < custProds.size(); o++) {

                                        CustProd cp = (CustProd) custProds.get(o);
                                        Product prod = parent.tooted.get(cp.getProdID());
                                        text += "|(" + cp.getLastAmount() + ") " + prod.getName();

                                    }

                                    Bitmap watermarked = Utils.addWatermark(parent.getResources(),
                                            mSig.getBitmap(), "|  |  | | " + text, parent, 1, true);

                                    try {
                                        // The image is written as a JPEG at quality 100 into the
                                        // images folder created above, under the name built
                                        // earlier.
                                        FileOutputStream fOut = new FileOutputStream(parent.appDir + "/images/" + nameF);

                                        watermarked.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                                        fOut.flush();
                                        fOut.close();

                                        parent.pictureRest();

                                        ReportingService serv = parent.getNewServ();

                                        try {
                                            // After the image is saved, the document's filename is
                                            // sent to the server, with the same queue-on-failure
                                            // handling as finish.
                                            parent.startPicSendingTask();

                                            JSONObject value = new JSONObject();

                                            try {
                                                value.put("id", parent.getSelectedCustomer().getNumber());
                                                value.put("filename", nameF);
                                                value.put("filename", nameF);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            String urlup = "https://api.delivery.example/rest/shipit/filename";

                                            if (parent.restUserInfo == null) {

                                                parent.restUserInfo = new Vector();
                                            }

                                            try {
                                                serv.restShipDocs(value, urlup);
                                                parent.saveEmailReport("UPDATE_DOC SHIPIT -> "
                                                        + parent.getSelectedCustomer().getName() + " "
                                                        + value.toString(), true);
                                                Utils.writeSentStr("UPDATE_DOC SHIPIT -> "
                                                        + parent.getSelectedCustomer().getName() + " "
                                                        + value.toString(), parent.dirIn);
                                            } catch (Exception r) {
                                                r.printStackTrace();
                                                Utils.writeLog(r, parent.dirIn);
                                                MyJSON myson = new MyJSON();
                                                myson.setSendfile(false);
                                                myson.setJson(value.toString());
                                                myson.setUrl(urlup);
                                                parent.restUserInfo.add(myson);
                                                try {
                                                    Utils.saveObject(parent.restUserInfo, parent.tempdir
                                                            + "restuserinfo.obj");
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                Toast toast = Toast.makeText(parent, parent
                                                        .getStringR(R.string.errorsending)
                                                        + " " + r.toString(), Toast.LENGTH_LONG);
                                                Toaster.yellowText(toast);
                                                toast.show();
                                            }

                                            parent.setStatus("Signature Sent");

                                        } catch (Exception e) {
                                            // The inner catch shows missingcon for failures around
                                            // sending, while the outer catch shows errorsending
                                            // for failures while writing the file.
                                            parent.setStatus(R.string.missingcon);
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                        parent.setStatus(R.string.errorsending);
                                    }
                                }
                            })
                    .setNegativeButton(parent.getStringR(R.string.clear), null);

            final AlertDialog alertDialog = builder.create();
            // getButton returns the dialog buttons only after show, which is why show comes before
            // the negative-button override below.
            alertDialog.show();

            Utils.shake(parent, textView, 1000L);

            parent.alertButtonsToShape(alertDialog, 24, 0);

            // the negative button clears the signature instead of closing the dialog
            alertDialog.getButton(DialogInterface.BUTTON2).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                            mSig.ClearCanvas();
                        }
                    });

        }

        // A signer name is required first; it is passed as the receiver extra, and the result
        // comes back to the parent activity under NFC_REQUEST.
        if (arg0 == tagB) {

            if (textView.getText().toString().length() > 0) {

                Intent intent = new Intent(parent, NFCReaderWriter.class);
                System.out.println("Alustan NFC " + textView.getText().toString());
                intent.putExtra("receiver", textView.getText().toString());
                parent.startActivityForResult(intent, SalesModule.NFC_REQUEST);
            } else {

                parent.setStatus(R.string.entername);
            }
        }

        // items and images are index-aligned with parent.allProds; an images entry stays null when
        // that product has no icon.
        if (arg0 == nextBtn) {

            String[] items = new String[parent.allProds.size()];
            String[] images = new String[parent.allProds.size()];

            for (int i = 0; i < parent.allProds.size(); i++) {

                String code = parent.allProds.get(i);
                Product prodx = parent.tooted.get(code);

                items[i] = prodx.getName();

                if (prodx.icon != null) {
                    images[i] = prodx.icon;
                }

            }

            ListView ll = new ListView(parent);

            final MyAdapterListNumber adapter = new MyAdapterListNumber(parent, items, images,
                    parent.isTablet);

            ll.setAdapter(adapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(parent);
            builder.setTitle(parent.getString(R.string.returnp))
                    .setCancelable(true)
                    .setView(ll)
                    .setPositiveButton(parent.getStringR(R.string.yes),

                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                    .setNegativeButton(parent.getStringR(R.string.no), null);

            // The positive button's listener is replaced after show, so a click no longer closes
            // the dialog on its own. The dialog closes only when at least one amount was entered.
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The window resizes around the keyboard, so the amount fields stay visible while
            // typing.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // allow the soft keyboard for the amount fields inside the dialog
            alertDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            parent.alertButtonsToShape(alertDialog, 24, 0);
            // BUTTON1 is the positive button, whose listener below replaces the one given to the
            // builder.
            Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON1);

            positiveBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Each result is expected to line up with allProds by index, and an empty
                    // string means no amount. For example, results "", "4" add allProds.get(1)
                    // with amount 4.0 and create one return entry.
                    int i = adapter.getResuts().length;
                    for (int u = 0; u < i; u++) {

                        String num = adapter.getResuts()[u];
                        if (!num.equals("")) {

                            double amount = Double.parseDouble(num);

                            parent.getSelectedCustomer().addProduct(parent.allProds.get(u),
                                    amount, 0, 0, null, 0, 0, 0, null, 100000, null, 0, null);

                            // The list is rebuilt after each added product so the new line shows
                            // in the main dialog.
                            loadList();

                            if (tagastus == null)
                                tagastus = new Vector();

                            // Each entered amount also becomes a return entry keyed by the product
                            // code, which finish sends in the return document and the edit
                            // callbacks keep in step.
                            Toode returnLine = new Toode(parent.allProds.get(u));
                            returnLine.ko = amount;
                            tagastus.add(returnLine);
                            alertDialog.cancel();
                        }

                    }

                }

            });

        }

    }

}
