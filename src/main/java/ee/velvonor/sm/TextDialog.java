/*
 * Builds a modal text-entry dialog on top of SalesModule. When OK is pressed, it stores the text
 * either as a customer comment or by appending it to a per-customer message map for logistics,
 * technician, office, manager or tara, saves that map to a file and, for the message roles, starts
 * a send. The constructor flags pick the role: they set the title, whether a camera button appears
 * and which mail-address picker sits above the text box. Before showing, callers may swap in the
 * CRM or free OK button, add preset-text spinners or remove buttons. onClick reads and writes the
 * shared SalesModule maps, and afterTextChanged enforces the length limit while typing.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class TextDialog extends Dialog implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener{
    private static final long serialVersionUID = 1L;
    /**
     * Mail-address picker. Each role block in the constructor that finds a comma-separated list
     * builds a new one and overwrites this field, so with several roles set, the last one built is
     * the one okBtn reads.
     */
    private MultiplySpinner multiSpinner = null; 
    private Spinner textsp=null; 
    /**
     * Set from the "email.intent" property. When true, the message branches call the Utils send
     * helpers instead of conc.startExtraStuffSendingTask().
     */
    private boolean sendIntent=false;
    private TableRow buttonRow=null;
    private TableLayout btnPanel=null;
    public EditText ta = null;
    private Button okBtn=null;
    /**
     * Copied from conc.isManagerMode() in the constructor; it decides whether addCrmOk also shows
     * the "now" checkbox.
     */
    private boolean managerMode=false;
    private Button okCrmBtn=null;
    private ImageButton cameraBtn=null;
    private Button okFreeBtn=null;
    private Button canBtn=null;
    private Button start=null;
    /**
     * Maximum text length; 0 or less means no limit. The text watcher is attached only when this
     * is positive at construction, so a limit given later through setLimit is checked only when
     * okBtn is pressed.
     */
    private int limit=0;
    /**
     * Set from outside; onClick uses it in place of a selected customer whose id is "fake".
     */
    private Customer customer=null;
    private CheckBox nowCb = null;
    private Spinner textChoiceSP = null;
    private ArrayAdapter textChoice = null;
    private LinearLayout mainPanel=null;
    private SalesModule conc=null;
    /**
     * Role flags from the constructor. They choose the title, the camera button, the mail pickers
     * and the branch in onClick that stores the text.
     */
    private boolean logist=false, comment=false, office=false, tehnik=false, manager=false, tara=false;
    /**
     * When true, canBtn closes the dialog without toggling the keyboard.
     */
    private boolean nokeyboard=false;
    private String fileName="";

    public TextDialog(SalesModule conc, boolean logist, boolean manager, boolean comment, String oldmess, int limit, boolean office, boolean tara, boolean tehnik) {
        super(conc);
        this.limit=limit;
        this.conc=conc;
        this.logist=logist;
        this.comment=comment;
        this.office=office;
        this.tehnik=tehnik;
        this.manager=manager;
        this.tara=tara;
        ta = new EditText(conc);
        if (conc.isTablet) {
            ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26);
        } else {
            ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }
        // Only the exact value "true" switches to the Utils send helpers.
        if ("true".equals(conc.mjProps.getProperty("email.intent")))
            sendIntent=true;
        ta.setGravity(Gravity.LEFT);
        ta.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
        ta.setTextColor(Color.BLACK);
        // The comment title is used only when none of these five flags is set (tehnik is not
        // tested); a positive limit overwrites the title further down.
        if (!(logist || manager || comment || office || tara)) {
            if (conc.isTablet) {
                this.setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.comment)+"</big></big></big>"));
            } else {
                this.setTitle(conc.getStringR(R.string.comment));
            }
        }
        if (conc.isManagerMode())
            managerMode=true;
        mainPanel = new LinearLayout(conc);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        setContentView(mainPanel);
        nowCb = new CheckBox(conc);
        nowCb.setText(conc.getStringR(R.string.now));
        int minus=0;
        if (conc.getWindowManager().getDefaultDisplay().getHeight()<500) {
            minus=10;
        }
        // The text box takes a third of the screen height, less 10 px on screens under 500 px
        // tall; for example, 480 gives 160 - 10 = 150.
        ta.setHeight(conc.getWindowManager().getDefaultDisplay().getHeight()/3-minus);
        mainPanel.addView(ta);
        // Only non-blank old text is pre-filled, so a whitespace-only oldmess leaves the box
        // empty.
        if (oldmess != null && oldmess.trim().length()>0)
            ta.setText(oldmess);
        cameraBtn = new ImageButton(conc);
        cameraBtn.setBackgroundResource(R.drawable.ic_buttom_camera2);
        cameraBtn.setOnClickListener(this);
        okBtn = new Button(conc);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        okBtn.setText(conc.getStringR(R.string.ok));
        okBtn.setWidth(conc.scale(120));
        okCrmBtn = new Button(conc);
        okCrmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        okCrmBtn.setText(conc.getStringR(R.string.ok));
        okCrmBtn.setWidth(100);
        okFreeBtn = new Button(conc);
        okFreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        okFreeBtn.setText(conc.getStringR(R.string.ok));
        okFreeBtn.setWidth(100);
        canBtn = new Button(conc);
        canBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        canBtn.setText(conc.getStringR(R.string.back));
        start = new Button(conc);
        start.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        start.setText("Info");
        // With a limit, the title shows the maximum and the dialog listens to edits;
        // afterTextChanged then keeps the title as a remaining-characters count.
        if (limit>0) {
            this.setTitle("Max "+limit);
            ta.addTextChangedListener(this);
        }
        okBtn.setOnClickListener(this);
        okFreeBtn.setOnClickListener(this);
        start.setOnClickListener(this);
        okCrmBtn.setOnClickListener(this);
        canBtn.setOnClickListener(this);
        btnPanel= new TableLayout(conc);
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);
        btnPanel.setStretchAllColumns(true);
        btnPanel.setGravity(Gravity.CENTER);
        buttonRow= new TableRow(conc);
        btnPanel.addView(buttonRow);
        mainPanel.addView(btnPanel);
        // The camera button is added only for roles whose stored message carries fileName; tara
        // and plain comments get none.
        if (logist || office || tehnik || manager){
            LinearLayout cameraPanel = new LinearLayout(conc);
            cameraPanel.setGravity(Gravity.CENTER_HORIZONTAL);
            cameraPanel.addView(cameraBtn);
            buttonRow.addView(cameraPanel);
        }
        buttonRow.addView(okBtn);
        buttonRow.addView(canBtn);
        // The Info button appears only when the "starttext" property exists; clicking it shows
        // that text and closes this dialog.
        if (conc.props!=null && conc.props.getProperty("starttext")!=null)
            buttonRow.addView(start);
        Customer cust=null;
        if (conc.getSelectedCustomer()!=null) {
            cust=conc.getSelectedCustomer();
        }
        // Prompt shown in the mail pickers. The variable is shared by the four blocks below, so an
        // address remembered by one block stays the default for a later block whose own key is
        // absent.
        String defaultText=conc.getString(R.string.choose)+" "+conc.getString(R.string.personemail).toLowerCase();
        // The office picker is built only when the officemail property lists more than one
        // address, i.e. contains a comma. The address remembered under key "off" for the selected
        // customer becomes the default.
        if (office && conc.mjProps.getProperty("officemail")!=null && conc.mjProps.getProperty("officemail").contains(",")) {
            if (conc.custEmailAddresses!=null && conc.custEmailAddresses.get(cust.getID())!=null) {
                HashMap emails =(HashMap) conc.custEmailAddresses.get(cust.getID());
                if (emails.get("off")!=null)
                    defaultText=(String)emails.get("off");
            }
            multiSpinner = new MultiplySpinner(conc);
            Vector<String> items = new Vector<String>();
            String mailList=conc.mjProps.getProperty("officemail");
            // Semicolons count as separators too, so "a@x;b@y,c@z" gives three items.
            mailList=mailList.replaceAll(";", ",");
            StringTokenizer st=new StringTokenizer(mailList, ",");
            while (st.hasMoreTokens()) {
                items.add(st.nextToken());
            }
            multiSpinner.setItems(items, defaultText,null);
            // Index 0 places the picker above the text box; each later block inserts its picker
            // above the previous one.
            mainPanel.addView(multiSpinner,0);
        }
        // Same pattern as the office block, using the logistmail property and the remembered key
        // "log".
        if (logist && conc.mjProps.getProperty("logistmail")!=null && conc.mjProps.getProperty("logistmail").contains(",")) {
            if (conc.custEmailAddresses!=null && conc.custEmailAddresses.get(cust.getID())!=null) {
                HashMap emails =(HashMap) conc.custEmailAddresses.get(cust.getID());
                if (emails.get("log")!=null)
                    defaultText=(String)emails.get("log");
            }
            multiSpinner = new MultiplySpinner(conc);
            Vector<String> items = new Vector<String>();
            String mailList=conc.mjProps.getProperty("logistmail");
            mailList=mailList.replaceAll(";", ",");
            StringTokenizer st=new StringTokenizer(mailList, ",");
            while (st.hasMoreTokens()) {
                items.add(st.nextToken());
            }
            multiSpinner.setItems(items, defaultText,null);
            mainPanel.addView(multiSpinner,0);
        }
        // Same pattern, using the tehnikmail property and key "teh".
        if (tehnik && conc.mjProps.getProperty("tehnikmail")!=null && conc.mjProps.getProperty("tehnikmail").contains(",")) {
            if (conc.custEmailAddresses!=null && conc.custEmailAddresses.get(cust.getID())!=null) {
                HashMap emails =(HashMap) conc.custEmailAddresses.get(cust.getID());
                if (emails.get("teh")!=null)
                    defaultText=(String)emails.get("teh");
            }
            multiSpinner = new MultiplySpinner(conc);
            Vector<String> items = new Vector<String>();
            String mailList=conc.mjProps.getProperty("tehnikmail");
            mailList=mailList.replaceAll(";", ",");
            StringTokenizer st=new StringTokenizer(mailList, ",");
            while (st.hasMoreTokens()) {
                items.add(st.nextToken());
            }
            multiSpinner.setItems(items, defaultText,null);
            mainPanel.addView(multiSpinner,0);
        }
        // Same pattern, using the managerinfomail property and key "man".
        if (manager && conc.mjProps.getProperty("managerinfomail")!=null && conc.mjProps.getProperty("managerinfomail").contains(",")) {
            if (conc.custEmailAddresses!=null && conc.custEmailAddresses.get(cust.getID())!=null) {
                HashMap emails =(HashMap) conc.custEmailAddresses.get(cust.getID());
                if (emails.get("man")!=null)
                    defaultText=(String)emails.get("man");
            }
            multiSpinner = new MultiplySpinner(conc);
            Vector<String> items = new Vector<String>();
            String mailList=conc.mjProps.getProperty("managerinfomail");
            mailList=mailList.replaceAll(";", ",");
            StringTokenizer st=new StringTokenizer(mailList, ",");
            while (st.hasMoreTokens()) {
                items.add(st.nextToken());
            }
            multiSpinner.setItems(items, defaultText,null);
            mainPanel.addView(multiSpinner,0);
        }
        // The same Utils.toggleKeyboard call is repeated when canBtn, okFreeBtn or okCrmBtn closes
        // the dialog.
        Utils.toggleKeyboard(conc);
    }

    /**
     * Removes okBtn from the row only; the field still holds it, so it can be added back.
     */
    public void remOK(){
        buttonRow.removeView(okBtn);
    }

    /**
     * Inserts at the top a spinner whose first entry is a "choose" placeholder followed by the
     * items of vec. Picking any other entry replaces the text box content through onItemSelected.
     */
    public void addCommentTexts(ArrayList vec){
        textsp= new Spinner(conc, Spinner.MODE_DIALOG);
        ArrayAdapter choi = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
        choi.add(conc.getString(R.string.choose));
        choi.addAll(vec);
        textsp.setAdapter(choi);
        textsp.setOnItemSelectedListener(this);
        mainPanel.addView(textsp,0);
    }

    public void remInfo(){
        buttonRow.removeView(start);
    }

    /**
     * Replaces plain OK with the CRM OK, which saves into crmHash instead. In manager mode the
     * "now" checkbox is added, so the same text can also become the customer comment.
     */
    public void addCrmOk(){
        buttonRow.removeView(okBtn);
        buttonRow.addView(okCrmBtn);
        if (managerMode)
            buttonRow.addView(nowCb);
    }

    /**
     * Replaces plain OK with the free OK, which stores the text in comHash under the fixed key
     * "||".
     */
    public void addFreeOk(){
        buttonRow.removeView(okBtn);
        buttonRow.addView(okFreeBtn);
    }

    public String getText(){
        // Each replace turns every occurrence of its character into a space, so the length is
        // unchanged. All saving and limit checks read the text through this method.
        return ta.getText().toString().replace('?', ' ').replace('?', ' ');
    }

    public void setText(String text){
        // When a limit is set, this call re-enters afterTextChanged through the watcher.
        ta.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * false removes canBtn; true adds it at the end of the row. Adding a view that already has a
     * parent throws, and that exception is ignored, so repeated true calls change nothing.
     */
    public void showCancelButton(boolean yes){
        if (!yes)
            buttonRow.removeView(canBtn);
        else
            try {
                buttonRow.addView(canBtn);
            } catch (Exception e) {
            }
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public boolean isNokeyboard() {
        return nokeyboard;
    }

    public void setNokeyboard(boolean nokeyboard) {
        this.nokeyboard = nokeyboard;
    }

    public Button getOkBtn() {
        return okBtn;
    }

    public Button getCanBtn() {
        return canBtn;
    }

    public void setOkBtn(Button okBtn) {
        // Only the reference changes: the old button stays in the row, and onClick compares
        // against the new reference, so a new button needs this dialog set as its listener.
        this.okBtn = okBtn;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Removes the spinner from the panel, but the field keeps it, so okBtn still reads its
     * selection.
     */
    public void remTextChoice() {
        mainPanel.removeView(textChoiceSP);
    }

    public Spinner getTextChoice() {
        return textChoiceSP;
    }

    /**
     * Swaps the spinner shown above the text box, ignoring errors on removal and insertion.
     * Position 0 is selected so that okBtn treats it as no choice.
     */
    public void setTextChoice(Spinner textChoice) {
        try {
            mainPanel.removeView(textChoiceSP);
        } catch (Exception e) {
        }
        this.textChoiceSP = textChoice;
        try {
            mainPanel.addView(textChoiceSP,0);
        } catch (Exception e) {
        }
        textChoiceSP.setSelection(0);
    }

    public EditText getTa() {
        return ta;
    }

    public void setTa(EditText ta) {
        // Only replaces the reference; the box shown in mainPanel, and the limit watcher on it,
        // stay on the old one.
        this.ta = ta;
    }

    @Override
    public void onClick(View view) {
        // Cancel closes without saving anything.
        if (view==canBtn) {
            if (!nokeyboard)
                Utils.toggleKeyboard(conc);
            this.dismiss();
        }
        if (view==cameraBtn) {
            // Passes at most the first 100 characters of the text to getCam. The picture name is
            // then read back from conc and added to fileName, and a note is appended to the text
            // box.
            String st=getTa().getText().toString();
            if (st.length()>100)
                st=st.substring(0, 100);
            conc.getCam(st, null, false, true,false, null);
            fileName+=" file://"+conc.getPictNameOnly();
            ta.setText(ta.getText().toString()+"\n"+conc.getString(R.string.mediaadded).toLowerCase());
        }
        if (view==start) {
            DialogShowers.showStartText(conc);
            this.dismiss();
        }
        // Stores the text in the shared comHash under the fixed key "||" and writes the whole map
        // to comments.obj in the input directory. A failed write is only printed, and the dialog
        // still closes.
        if (view==okFreeBtn){
            Utils.toggleKeyboard(conc);
            conc.comHash.put("||", getText());
            try {
                Utils.saveObject(conc.comHash, conc.getDirIn()+"comments.obj");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            this.dismiss();
        }
        // CRM text is stored in crmHash under the selected customer's id and saved to crm.obj.
        // With "now" checked, it also becomes the customer's comment and, if not blank, is saved
        // in comHash as well.
        if (view==okCrmBtn){
            Utils.toggleKeyboard(conc);
            conc.crmHash.put((String) conc.getSelectedCustomer().getID(), getText());
            if (nowCb.isChecked()) {
                Customer cust=conc.getSelectedCustomer();
                cust.setComment(getText());
                HashMap com = conc.comHash;
                if (cust.getComment()!=null && cust.getComment().trim().length()>0) {
                    com.put((String) cust.getID(), cust.getComment());
                    try {
                        Utils.saveObject(com, conc.getDirIn()+"comments.obj");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            try {
                Utils.saveObject(conc.crmHash, conc.getDirIn()+"crm.obj");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            this.dismiss();
        }
        if (view==okBtn){
            // Switches mail sending to SendGrid first when the smtp.sendgrid setting is on.
            if (conc.mjProps!=null && Utils.getSettingStatus("smtp.sendgrid",conc))
                Utils.setSendGrid(conc);
            Customer cust=conc.getSelectedCustomer();
            // The picker is used only for non-tara roles. With more than one address, at least one
            // must be ticked; otherwise a status message is shown and nothing is saved or closed.
            if (multiSpinner!=null && !tara) {
                if (multiSpinner.items.size()>1) {
                    boolean[] selected=multiSpinner.getSelected();
                    boolean hasTrue=false;
                    for (boolean b:selected) {
                        if (b){
                            hasTrue=true;
                            break;
                        }
                    }
                    if (!hasTrue) {
                        conc.setStatus(R.string.choosemail);
                        return;
                    }

                }   
                // Chosen addresses are remembered per customer in custEmailAddresses under a role
                // key, which the constructor reads back as the picker default.
                String sentto=multiSpinner.getSelectedItem().toString().replaceAll(";", ",");
                HashMap emailid;
                // If several flags are set, the last test wins: logist over tehnik over manager
                // over office.
                String key="";
            if (office)
                key="off";
            if (manager)
                key="man";
            if (tehnik)
                key="teh";
            if (logist)
                key="log";
            // Only a selection containing "@" is remembered. The map is created on first use and
            // saved whole to temp/custemails.has.
            if (sentto.indexOf("@")!=-1) {
                if (conc.custEmailAddresses==null)
                    conc.custEmailAddresses= new HashMap();
                if (conc.custEmailAddresses.get(cust.getID())!=null) {
                        emailid =(HashMap) conc.custEmailAddresses.get(cust.getID());
                        emailid.put(key, sentto);
                } else {
                    emailid = new HashMap();
                    emailid.put(key, sentto);
                }
                conc.custEmailAddresses.put(cust.getID(), emailid);
                try {
                    Utils.saveObject(conc.custEmailAddresses, conc.getDirIn()+"/temp/"+"custemails.has");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            }
            // Reached only when typing did not already truncate the text, such as with a limit set
            // after construction. The title then warns and the dialog stays open.
            if (this.getLimit()>0 && this.getText().length()>this.getLimit()) {
                this.setTitle("!!!!MAX:"+getLimit()+"!!!!");
            } else {
                // The "fake" id is swapped for the customer given through setCustomer, when one is.
                if (cust!=null && "fake".equals(cust.getID()) && customer!=null) {
                    cust=customer;
                }
                // Tara text replaces any earlier text for the customer and is saved to
                // taramessege.obj; cancel() runs only after a successful write. Execution still
                // continues and ends in dismiss().
                if (tara) {
                    conc.taraMessages.put(cust.getID(), this.getText());
                    try {
                        Utils.saveObject(conc.taraMessages, conc.dirIn+"taramessege.obj");
                        cancel();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                String fname="";
                if (fileName!=null)
                    fname=fileName;
                // Plain comment mode: the text becomes the customer's comment and, in call-center
                // mode, is also shown in cliInfo2.
                if (!(logist || manager || comment || office || tara || tehnik)) { 
                    if (cust!=null && ta.getText()!=null) {
                        cust.setComment(this.getText());
                        if (conc.isCallCenterMode()) {
                            // Replaces everything from the comment label onward, so "Name\n<label>
                            // : old" becomes "Name\n<label> : new". Without the label, the comment
                            // is appended on a new line through addLF.
                            if (conc.cliInfo2.getText().toString().indexOf(conc.getStringR(R.string.comment2))!=-1) {
                                conc.cliInfo2.setText(conc.cliInfo2.getText().toString().substring(0, conc.cliInfo2.getText().toString().indexOf(conc.getStringR(R.string.comment2)))+conc.getStringR(R.string.comment2)+" : "+this.getText());
                            } else {
                                conc.cliInfo2.setText(conc.cliInfo2.getText()+conc.addLF(conc.cliInfo2.getText())+conc.getStringR(R.string.comment2)+" : "+this.getText());
                            }
                        }
                        HashMap com = conc.comHash;
                        // Blank comments are not written to comHash, so an earlier non-blank entry
                        // for this customer stays in the file.
                        if (cust.getComment()!=null && cust.getComment().trim().length()>0) {
                            com.put((String) cust.getID(), cust.getComment());
                            try {
                                Utils.saveObject(com, conc.getDirIn()+"comments.obj");
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else if (logist){
                        String all="";
                        if (conc.logisticMessages.get(cust.getID())!=null)
                            all=conc.logisticMessages.get(cust.getID())+" ";
                        conc.logisticMessages.put(cust.getID(),all+this.getText()+fname);
                        try {
                            Utils.saveObject(conc.logisticMessages, conc.dirIn+"logmessege.obj");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (sendIntent) {
                            Utils.sendLogistMess(conc);
                        } else {
                            conc.startExtraStuffSendingTask();
                        }
                } else if (tehnik){
                        // Technician text follows the same append pattern and is saved to
                        // tehmessege.obj before sending.
                        String all="";
                        if (conc.tehnikMessages.get(cust.getID())!=null)
                            all=conc.tehnikMessages.get(cust.getID())+" ";
                        conc.tehnikMessages.put(cust.getID(),all+this.getText()+fname);
                        try {
                            Utils.saveObject(conc.tehnikMessages, conc.dirIn+"tehmessege.obj");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (sendIntent) {
                            Utils.sendTehnikMess(conc);
                        } else {
                            conc.startExtraStuffSendingTask();
                        }
                } else if (office){
                        String all="";
                        if (conc.officeMessages.get(cust.getID())!=null)
                            all=conc.officeMessages.get(cust.getID())+" ";
                        conc.officeMessages.put(cust.getID(),all+this.getText()+fname);
                        try {
                            Utils.saveObject(conc.officeMessages, conc.dirIn+"offmessege.obj");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Office sending also requires the officemail property and is skipped in
                        // pilot mode.
                        if (conc.mjProps.getProperty("officemail")!=null && conc.officeMessages.size()>0 && !conc.isPilot()) {
                            if (sendIntent) {
                                Utils.sendOfficeMess(conc);
                            } else {
                                conc.startExtraStuffSendingTask();
                            }
                        }
                } else if (!tara) {
                    // Reached when manager or comment is set. A preset chosen in textChoiceSP, if
                    // not the first entry, is added after "||".
                    String lisamail="";
                    if (textChoiceSP!=null && textChoiceSP.getSelectedItemPosition()!=0) {
                        lisamail="||"+textChoiceSP.getSelectedItem();
                    }
                    String all="";
                    if (conc.managerMessages.get(cust.getID())!=null)
                        all=conc.managerMessages.get(cust.getID())+" ";
                    conc.managerMessages.put(cust.getID(),all+this.getText()+lisamail+fname);
                    try {
                        Utils.saveObject(conc.managerMessages, conc.dirIn+"manmessege.obj");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (sendIntent) {
                        Utils.sendManagerMess(conc);
                    } else {
                        conc.startExtraStuffSendingTask();
                    }
                }
                if (conc.mjProps.getProperty("logistmail")!=null && conc.logisticMessages.size()>0) {
                    if (!conc.isPilot()) {
                    }
                }
                if (conc.mjProps.getProperty("taramail")!=null && conc.taraMessages.size()>0) {
                    if (!conc.isPilot()) {
                    }
                }
                if (conc.mjProps.getProperty("officemail")!=null && conc.officeMessages.size()>0) {
                    if (!conc.isPilot()) {
                    }
                }
                if (conc.mjProps.getProperty("tehnikmail")!=null && conc.tehnikMessages.size()>0) {
                    if (!conc.isPilot()) {
                    }
                }
                this.dismiss();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text longer than the limit is cut to it. setText re-enters this watcher, which then sees
        // exactly limit characters and sets "MAX:0"; so with limit 10 and 11 typed characters, the
        // text becomes the first 10 and the title ends as MAX:0, with the cursor moved to the end.
        if (this.getLimit()>0 && this.getText().length()>this.getLimit()) {
            this.setTitle("!!!!MAX:"+getLimit()+"!!!!");
            this.setText(this.getText().substring(0, limit));
            ta.setSelection(getText().length());
        } else {
            // Otherwise the title counts down; for example, limit 10 with 4 characters gives
            // MAX:6.
            if (getLimit()>0)
                this.setTitle("MAX:"+(getLimit()-this.getText().length()));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "choose" placeholder, so selecting it leaves the text untouched.
        if (position>0) {
            ta.setText(((TextView)view).getText().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
