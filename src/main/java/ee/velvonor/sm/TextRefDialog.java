/*
 * Collects reference data for the selected customer in one dialog and packs it into one delimited
 * string. The fields can be a base document or order number, a reference text, an invoice sum and
 * amount, a checkbox, a return reason and a customer document number, or only an email. The
 * constructor picks which fields to show from the reprice, simpleReprice, askemail and reference
 * flags and from app settings. On OK, onClick checks the input, calls getText, stores the result
 * on the customer and in the shared refHash saved to reference.obj, and may open the order module.
 * The delete button clears that same stored entry, and the radio buttons switch the reason list
 * between return and reprice reasons.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class TextRefDialog extends Dialog implements View.OnClickListener {
  private SalesModule sm = null;
  private static final long serialVersionUID = 1L;
  private boolean reprice = false;
  private boolean simpleReprice = false;
  private boolean askemail = false;
  private boolean reference = false;
  private Spinner reasonCHSP = null;
  private ArrayAdapter reasonCH = null;
  private EditText refNrFld = null;
  private EditText refRefFld = null;
  private EditText emailFld = null;
  private EditText custDocFld = null;
  private EditText refSumFld = null;
  private EditText refAmoFld = null;
  private CheckBox sendGoodsCB = null;

  private RadioGroup taskRG = null;
  private RadioButton repriceRadio = null;
  private RadioButton returnRadio = null;

  private String oldmess = "";
  private Button clBtn = null;
  private Button okBtn = null;
  private Button canBtn = null;
  /**
   * The maximum length of the number and reference fields, checked when OK is pressed.
   */
  private int limit = 1000;

  public TextRefDialog(SalesModule sm1, String oldmess1, boolean reprice1,
      boolean simplereprice1, boolean ask, boolean reference1) {

    super(sm1);
    this.sm = sm1;
    this.reprice = reprice1;
    this.simpleReprice = simplereprice1;
    this.askemail = ask;
    this.reference = reference1;
    // Cleared first so an email from an earlier dialog is not kept; getText sets it again only
    // when the email field has text.
    sm1.returnEmail = null;
    if (sm.isTablet)
      this.setTitle(Html.fromHtml("<big><big><big>"
          + sm.getStringR(R.string.reference) + "</big></big></big>"));
    else
      this.setTitle(sm.getStringR(R.string.reference));
    // A previous message replaces the title and is kept trimmed as oldmess, which getText returns
    // when every field is left blank.
    if (oldmess1 != null) {
      this.oldmess = oldmess1.trim();
      this.setTitle(oldmess1);
    }

    this.taskRG = new RadioGroup(sm1);
    this.taskRG.setOrientation(RadioGroup.HORIZONTAL);
    this.taskRG.setGravity(Gravity.CENTER);
    this.returnRadio = new RadioButton(sm1);
    returnRadio.setText(sm1.getString(R.string.return1) + " ");
    returnRadio.setOnClickListener(this);
    // Nothing in this class reads these tags; onClick tells the radios apart by comparing the view
    // objects.
    returnRadio.setTag("1");
    this.taskRG.addView(returnRadio);
    this.repriceRadio = new RadioButton(sm1);
    repriceRadio.setText(sm1.getString(R.string.reprice) + " ");
    repriceRadio.setOnClickListener(this);
    repriceRadio.setTag("2");
    this.taskRG.addView(repriceRadio);

    LinearLayout lay = new LinearLayout(sm1);
    lay.setOrientation(LinearLayout.VERTICAL);
    // The task choice appears only when the returnmode setting is on and this is not a reference
    // dialog. The OK check uses the same condition, so a hidden group never blocks OK.
    if (Utils.getSettingStatus("returnmode", sm1) && !reference)
      lay.addView(taskRG);
    boolean noExtrefields = false;
    if (Utils.getSettingStatus("returnmode.noextrafields", sm1))
      noExtrefields = true;

    this.refNrFld = new EditText(sm1);
    this.refNrFld.setHint(sm1.getStringR(R.string.returnbasedoc));
    if (simpleReprice)
      this.refNrFld.setHint(sm1.getStringR(R.string.invoicenr));
    if (reference)
      this.refNrFld.setHint(sm1.getStringR(R.string.ordernum));
    this.refRefFld = new EditText(sm1);
    this.refRefFld.setHint(sm1.getStringR(R.string.reference));
    // The else branch lowers limit, so every mode except simple reprice caps the number and
    // reference fields at 25 characters instead of 1000.
    if (simpleReprice)
      this.refRefFld.setHint(sm1.getStringR(R.string.addinfo));
    else
      limit = 25;

    this.emailFld = new EditText(sm1);
    this.emailFld.setHint(sm1.getStringR(R.string.enteremail));

    this.custDocFld = new EditText(sm1);
    this.custDocFld.setHint(sm1.getStringR(R.string.invoicenr));

    this.sendGoodsCB = new CheckBox(sm1);
    sendGoodsCB.setTextColor(Color.YELLOW);
    sendGoodsCB.setText("Vai atgrie\ufffdanas pas\ufffdt\ufffdjums?");

    this.refSumFld = new EditText(sm1);
    this.refSumFld.setHint(sm1.getStringR(R.string.invoicesum));
    this.refSumFld.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

    this.refAmoFld = new EditText(sm1);
    this.refAmoFld.setHint(sm1.getStringR(R.string.invoiceamount));
    this.refAmoFld.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

    this.reasonCH = new MyAdapterSpinner(sm1,
        android.R.layout.simple_spinner_item, sm1.btnFS(18));
    // With prodreturn.choice.inPRD on, no spinner is created, reasonCHSP stays null, and both
    // getText and the OK reason check skip it.
    if (!Utils.getSettingStatus("prodreturn.choice.inPRD", sm1)) {
      this.reasonCHSP = new Spinner(sm1, Spinner.MODE_DIALOG);
      reasonCHSP.setAdapter(reasonCH);
      // Position 0 is the "select reason" placeholder. getText ignores it, and OK rejects it while
      // the spinner is shown.
      if (this.sm.returnReasons != null && this.sm.returnReasons.size() > 0) {
        reasonCH.add(sm1.getString(R.string.selreason));

        for (Iterator i = this.sm.returnReasons.iterator(); i.hasNext();) {
          Agent other = (Agent) i.next();
          // Entries take the form id|name; getText keeps only the text before the first "|", so an
          // entry "7|name" adds "[7]" to the result.
          reasonCH.add(other.getId() + "|" + other.getName());

        }
      }
    }

    TableLayout refMainTbl = new TableLayout(sm);
    if (sm1.btnFS(1) != 1) {
      refNrFld.setTextSize(sm1.btnFS(14));
      refRefFld.setTextSize(sm1.btnFS(14));
      refSumFld.setTextSize(sm1.btnFS(14));
      refAmoFld.setTextSize(sm1.btnFS(14));
      sendGoodsCB.setTextSize(sm1.btnFS(14));
    }
    // Simple reprice shows the number, sum, amount, info field and checkbox; askemail shows only
    // the email field; otherwise the number is shown, plus the reference field unless
    // noextrafields is set. Fields that are not added still exist with empty text, so getText adds
    // nothing for them.
    if (this.simpleReprice) {
      refMainTbl.addView(refNrFld);
      refMainTbl.addView(refSumFld);
      refMainTbl.addView(refAmoFld);
      refMainTbl.addView(refRefFld);
      refMainTbl.addView(sendGoodsCB);
    } else if (this.askemail) {
      refMainTbl.addView(emailFld);
    } else {
      refMainTbl.addView(refNrFld);
      if (!noExtrefields) {
        refMainTbl.addView(refRefFld);
        if (Utils.getSettingStatus("ref.window.nonum", sm1))
          refRefFld.setEnabled(false);

      }
    }
    // The reason spinner and customer document field appear only in full, non-simple reprice mode
    // and when at least one reason list has entries. OK repeats this condition for its placeholder
    // check.
    if (((this.sm.returnReasons != null && this.sm.returnReasons.size() > 0) || (this.sm.repriceReasons != null && this.sm.repriceReasons
        .size() > 0)) && reprice && !simpleReprice) {
      if (!Utils.getSettingStatus("prodreturn.choice.inPRD", sm1))
        refMainTbl.addView(this.reasonCHSP);
      if (!noExtrefields)
        refMainTbl.addView(this.custDocFld);
    }

    this.okBtn = new Button(sm1);
    this.okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
    this.okBtn.setText(sm1.getStringR(R.string.ok));
    this.okBtn.setWidth(sm1.scale(120));
    this.canBtn = new Button(sm1);
    this.canBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
    this.canBtn.setText(sm1.getStringR(R.string.back));
    this.clBtn = new Button(sm1);
    this.clBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
    this.clBtn.setText(sm1.getStringR(R.string.delete));
    this.okBtn.setOnClickListener(this);
    this.clBtn.setOnClickListener(this);
    this.canBtn.setOnClickListener(this);
    TableLayout tblb = new TableLayout(sm1);
    tblb.setStretchAllColumns(true);
    TableRow trrb = new TableRow(sm1);
    tblb.addView(trrb);
    trrb.addView(okBtn);
    trrb.addView(canBtn);
    trrb.addView(clBtn);
    lay.addView(refMainTbl);
    lay.addView(tblb);
    this.setContentView(lay);
    Utils.toggleKeyboard(sm1);
  }

  public String getText() {
    // Parts are added in a fixed order: the number as is, reference in |…|, sum in (…), amount in
    // <…>, {true} for the checkbox, reason id in […], customer document in =…=. For example,
    // number 123, reference abc, sum 10.5, reason 7 and document INV9 give
    // "123|abc|(10.5)[7]=INV9=".
    String ret = "";
    if (this.refNrFld.getText().length() > 0)
      ret = this.refNrFld.getText().toString();
    if (this.refRefFld.getText().length() > 0)
      ret = ret + "|" + this.refRefFld.getText() + "|";
    if (this.refSumFld.getText().length() > 0)
      ret = ret + "(" + this.refSumFld.getText() + ")";
    if (this.refAmoFld.getText().length() > 0)
      ret = ret + "<" + this.refAmoFld.getText() + ">";
    // The email is not part of the result; it goes to sm.returnEmail as a side effect of each
    // call.
    if (emailFld.getText().length() > 0) {
      sm.returnEmail = emailFld.getText().toString();
    }
    if (sendGoodsCB.isChecked()) {
      ret = ret + "{true}";
    }
    if (this.reasonCHSP != null && reasonCHSP.getSelectedItemPosition() > 0) {
      String reason = reasonCHSP.getSelectedItem().toString();
      if (reason.indexOf("|") != -1) {
        reason = reason.substring(0, reason.indexOf("|"));
      }
      ret = ret + "[" + reason + "]";
    }
    if (this.custDocFld.getText().length() > 0)
      ret = ret + "=" + this.custDocFld.getText() + "=";
    // A blank result falls back to the earlier message, so pressing OK with empty fields keeps the
    // old reference.
    if ((ret.trim().length() == 0) && (this.oldmess.length() > 0))
      ret = this.oldmess;
    return ret;
  }

  public String getOldmess() {
    return this.oldmess;
  }

  public void setOldmess(String oldmess1) {
    this.oldmess = oldmess1;
  }

  public void onClick(View v) {
    if (v == this.canBtn) {
      Utils.toggleKeyboard(sm);
      this.dismiss();
    }
    // Each task radio refills the adapter with its own reasons and puts the placeholder back at
    // position 0, which the OK check relies on. If that reason list is empty, the old entries
    // stay.
    if (v == repriceRadio) {
      if ((this.sm.repriceReasons != null)
          && (this.sm.repriceReasons.size() > 0) && (this.reasonCH != null)) {
        this.reasonCH.clear();
        reasonCH.add(sm.getString(R.string.selreason));
        for (Iterator i = this.sm.repriceReasons.iterator(); i.hasNext();) {
          Agent other = (Agent) i.next();
          reasonCH.add(other.getId() + "|" + other.getName());
        }
      }
    }
    if (v == returnRadio) {
      if ((this.sm.returnReasons != null)
          && (this.sm.returnReasons.size() > 0) && (this.reasonCH != null)) {
        this.reasonCH.clear();
        reasonCH.add(sm.getString(R.string.selreason));
        for (Iterator i = this.sm.returnReasons.iterator(); i.hasNext();) {
          Agent other = (Agent) i.next();
          reasonCH.add(other.getId() + "|" + other.getName());
        }
      }
    }

    // Clearing stores a single space as the customer's reference, puts it into refHash under the
    // customer id and saves the whole map. The dialog stays open, and the checkbox and spinner
    // selection are not reset.
    if (v == this.clBtn) {
      Utils.toggleKeyboard(sm);
      Customer crr = this.sm.getSelectedCustomer();
      setOldmess("");
      this.setTitle(this.sm.getStringR(R.string.clear));
      crr.setReferenceInfo(" ");
      this.refNrFld.setText("");
      this.refRefFld.setText("");
      this.emailFld.setText("");
      this.custDocFld.setText("");
      this.refSumFld.setText("");
      this.refAmoFld.setText("");
      HashMap hash = this.sm.refHash;

      hash.put((String) crr.getID(), crr.getReferenceInfo());
      try {
        Utils.saveObject(hash, this.sm.getDirIn() + "reference.obj");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Each failed check only changes a label or the title and leaves the dialog open. The checks
    // run in order: missing task choice, text longer than limit, then reprice not allowed for this
    // customer.
    if (v == this.okBtn) {
      Customer crr = this.sm.getSelectedCustomer();
      if (!returnRadio.isChecked() && !repriceRadio.isChecked()
          && Utils.getSettingStatus("returnmode", sm) && !reference) {

        Utils.shake(sm, taskRG, 1000L);
        returnRadio.setText("* - " + sm.getString(R.string.return1) + " ");
        repriceRadio.setText("* - " + sm.getString(R.string.reprice) + " ");
        this.setTitle(R.string.mustfill);
      } else if (this.refRefFld.getText().length() > limit
          || this.refNrFld.getText().length() > limit)
        this.setTitle("!!!!" + "MAX:" + limit + "!!!!");
      else if (repriceRadio.isChecked() && crr.allowReprice == false)
        this.setTitle(R.string.notallowed);
      else {
        Utils.toggleKeyboard(sm);
        // If the reason placeholder is still selected, a status message is shown and the method
        // returns before anything is saved or the dialog is closed.
        if (((this.sm.returnReasons != null && this.sm.returnReasons.size() > 0) || (this.sm.repriceReasons != null && this.sm.repriceReasons
            .size() > 0)) && reprice && !simpleReprice
            && (this.reasonCHSP != null)
            && (this.reasonCHSP.getSelectedItemPosition() == 0)) {
          this.sm.setStatus(this.sm.getString(R.string.selreason) + "!");
          return;
        }
        String ret = getText();
        // An empty result stores nothing, but the code still goes on to open the order module and
        // close the dialog.
        if (ret.length() > 0) {
          crr.setReferenceInfo(ret);

          System.out.println("Ref info 0 " + crr.getReferenceInfo());
          HashMap hash = this.sm.refHash;
          // A result made only of whitespace is set on the customer but is not put in refHash,
          // shown or saved.
          if ((crr.getReferenceInfo() != null)
              && (crr.getReferenceInfo().trim().length() > 0)) {
            hash.put((String) crr.getID(), crr.getReferenceInfo());
            // The reference line is added after the text already in the customer info view, and
            // LinkifyOwn then makes links in it clickable.
            this.sm.cliInfo2
                .setText(this.sm.cliInfo2.getText()
                    + this.sm.addLF(this.sm.cliInfo2.getText())
                    + this.sm.getStringR(R.string.reference)
                    + ": "
                    + crr.getReferenceInfo()
                    + " "
                    + this.sm.getStringR(R.string.selected));

            LinkifyOwn.addLinks(this.sm.cliInfo2, Linkify.ALL, sm);
            try {
              Utils.saveObject(hash, this.sm.getDirIn() + "reference.obj");
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
        // The flags passed on come from the radios, so both are false when the task group was
        // hidden.
        if (simpleReprice || reprice) {
          boolean rt = false;
          boolean rp = false;
          if (returnRadio.isChecked())
            rt = true;
          if (repriceRadio.isChecked())
            rp = true;
          DialogShowers.showOrderModule(rt, rp, this.sm);
        }

        this.dismiss();
      }
    }
  }
}
