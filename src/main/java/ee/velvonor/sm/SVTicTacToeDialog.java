/*
 * Records where a product stands on a 3x3 display grid, with cells labelled A1 to C3, and how many
 * facings it has. Tapping a cell clears the grid, stores the cell's number in selectedIndex and
 * opens a numeric prompt that fills onShelf. Confirming calls saveInfo, which builds a
 * PRODUCTPLACEMENT evaluation line with product and location points, adds it to the supervisor
 * info and the customer, and writes the choice into per-customer memory maps handed back to the
 * supervisor. The cell buttons respond only after init() is called, and setStuff reuses the dialog
 * for another product.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

public class SVTicTacToeDialog extends Dialog implements AdapterView.OnItemSelectedListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Table holding the comment and OK buttons; it is added to panel rather than to the inflated
     * layout.
     */
    TableLayout btnPanel = null;
    LinearLayout panel = null;
    View main = null;
    /**
     * Grid cell 1 to 9, or 0 when nothing is chosen; saveInfo refuses to save while it is 0.
     */
    private int selectedIndex = 0;
    /**
     * Facing count typed into the amount prompt; reset to 0 by resetall, by cancelling the prompt
     * and by setStuff.
     */
    private int onShelf = 0;
    /**
     * After a successful save, true persists supervisor info and refreshes the product list; false
     * ends the supervisor session instead.
     */
    private boolean saveDeal = false;
    /**
     * Gates populateList's lookup of the last stored choice.
     */
    private boolean memory = true;
    private SalesModule parent = null;
    private Product prod = null;
    private String comment = null;
    private String custcomm = null;
    /**
     * Location points keyed by cell label, such as "B2", read in saveInfo.
     */
    private TreeMap dpoints = null;
    private SupervisorInfo vi = null;
    private boolean noAnswer = false;
    private Button noBtn = null;
    private Spinner commentsSP = null;
    private ArrayAdapter comments = null;
    /**
     * Selected customer's choices: key is product ID plus "display", value is "index|amount".
     */
    private HashMap custChoices;
    /**
     * Customer ID to that customer's choice map, taken from and written back to the supervisor.
     */
    private HashMap custChoicesAll;

    /**
     * Product ID to a date string, "*", then "index|amount", written on each save.
     */
    public HashMap oosMem;
    /**
     * Customer ID to oosMem, pushed back to the supervisor on save.
     */
    private HashMap oosMemAll;

    public SVTicTacToeDialog(SalesModule parent, Product prod, String custcomm, SupervisorInfo vi, TreeMap dpoints)
    {
        super(parent);
        this.parent = parent;
        this.custcomm = custcomm;
        this.prod = prod;
        this.vi = vi;
        this.dpoints = dpoints;

        // Tablets get the title wrapped in three big tags for larger text.
        if (parent.isTablet)
        {
            setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.displayplace) + "</big></big></big>"));
        }
        else
        {
            setTitle(parent.getStringR(R.string.displayplace));
        }

        ((TextView) findViewById(android.R.id.title)).setSingleLine(false);

        panel = new LinearLayout(parent);
        panel.setOrientation(LinearLayout.VERTICAL);
        main = View.inflate(parent, R.layout.tictactoe, null);
        setContentView(main);

        TextView prname = (TextView) main.findViewById(R.id.display_prname);

        String name = Utils.filter(prod.getName()).trim();
        // Drops a trailing parenthesised part, so "Milk 1L (123)" shows as "Milk 1L ".
        if (name.endsWith(")") && name.indexOf("(") != -1)
            name = name.substring(0, name.lastIndexOf("("));
        prname.setText(name);

        // Loaded before populateList, which reads this map to show the last choice.
        custChoicesAll = parent.superVisor.getChoices();
        commentsSP = new Spinner(parent, Spinner.MODE_DIALOG);
        comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
        populateList();
        oosMemAll = parent.superVisor.getOosmemory();

        // NO answer btn
        noBtn = new Button(parent);
        noBtn.setText(parent.getStringR(R.string.no));
        noBtn.setTextColor(Color.RED);

        Button okBtn = new Button(parent);
        okBtn.setText(parent.getStringR(R.string.ok));
        // A multiply colour with add 0 tints the button background green.
        okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
        okBtn.setWidth(parent.scale(100));

        // Comment btn
        Button commBtn = new Button(parent);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        noBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

        commBtn.setText(parent.getStringR(R.string.comment));

        btnPanel = new TableLayout(parent);
        btnPanel.setStretchAllColumns(true);
        TableRow buttonRow = new TableRow(parent);
        btnPanel.addView(buttonRow);
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);
        btnPanel.setGravity(Gravity.CENTER);
        buttonRow.addView(commBtn);
        buttonRow.addView(okBtn);
        panel.addView(btnPanel);

        // If saveInfo returns false because no cell is chosen, the dialog stays open with a status
        // message; after success it saves or ends by saveDeal. An exception is printed and the
        // dialog still closes.
        okBtn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                boolean OK = true;
                try
                {
                    OK = saveInfo();
                    if (!OK) return;
                    if (isSaveDeal())
                    {
                        getConc().superVisor.saveInfo();
                        getConc().prodList.updateList();
                    }
                    else
                    {
                        getConc().superVisor.end();
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                if (OK) dismiss();
            }
        });

        // Marks the answer as no and tries to save, then closes the dialog in every case,
        // including when no cell was chosen.
        noBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    setNoAnswer(true);
                    saveInfo();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                dismiss();
            }
        });
    }
    /**
     * Shows the chosen cell's label, such as "Selected: B2", on the board text.
     */
    private void makeText(int sel)
    {
        String res = getRes(sel);
        TextView tw = (TextView) main.findViewById(R.id.display_board);

        tw.setText(getPar().getStringR(R.string.selected) + ": " + res );
    }
    /**
     * The prompt cannot be cancelled by tapping outside, so one of its buttons must be pressed.
     * Yes parses the number into onShelf and writes it onto the tapped cell button; empty or
     * non-numeric input only shows a must-fill status, leaving onShelf at the 0 set when the cell
     * was tapped. No clears the selection and every cell.
     */
    private void askForAmount(final View button)
    {
        final EditText tf = new EditText(parent);
        tf.setDrawingCacheEnabled(true);
        tf.setInputType(InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(getRes(selectedIndex) + " : " + parent.getStringR(R.string.faceing));
        builder.setView(tf).setCancelable(false).setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                try
                {
                    onShelf = Integer.parseInt(tf.getText().toString());
                    ((Button)button).setText("" + onShelf);
                    makeText(selectedIndex);
                }
                catch (Exception e1)
                {
                    parent.setStatus(R.string.mustfill);
                }
            }
        }).setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                onShelf = 0;
                selectedIndex = 0;
                makeText(selectedIndex);
                resetall();
                dialog.dismiss();
            }
        });

        AlertDialog aa = builder.create();

        try
        {
            aa.show();
        }
        catch (Exception e)
        {
        }

        // Restyles the prompt's buttons after show().
        parent.alertButtonsToShape(aa, 22, 0);
    }

    /**
     * Wires the exit image to the same save flow as the OK button, the delete image to clear the
     * grid, and each of the nine cells. Every cell first clears all cells, so only one cell ever
     * shows a number, then records its index and opens the amount prompt.
     */
    public void init()
    {
        ImageView exit = (ImageView) main.findViewById(R.id.addnew);
        exit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                boolean OK = true;
                try
                {
                    OK = saveInfo();
                    if (!OK) return;
                    if (isSaveDeal())
                    {
                        getConc().superVisor.saveInfo();
                        getConc().prodList.updateList();
                    }
                    else
                    {
                        getConc().superVisor.end();
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                if (OK) dismiss();
            }
        });
        ImageView delete = (ImageView) main.findViewById(R.id.deletex);
        delete.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resetall();
            }
        });


        final Button a1 = (Button) main.findViewById(R.id.block_1);
        a1.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                resetall();
                selectedIndex =  1;
                askForAmount(a1);
            }
        });

        final Button a2 = (Button) main.findViewById(R.id.block_2);
        a2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resetall();
                selectedIndex =  2;
                askForAmount(a2);
            }
        });

        final Button a3 = (Button) main.findViewById(R.id.block_3);
        a3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resetall();
                selectedIndex =  3;
                askForAmount(a3);
            }
        });

        final Button a4 = (Button) main.findViewById(R.id.block_4);
        a4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resetall();
                selectedIndex =  4;
                askForAmount(a4);
            }
        });

        final Button a5 = (Button) main.findViewById(R.id.block_5);
        a5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resetall();
                selectedIndex =  5;
                askForAmount(a5);
            }
        });

        final Button a6 = (Button) main.findViewById(R.id.block_6);
        a6.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resetall();
                selectedIndex =  6;
                askForAmount(a6);
            }
        });

        final Button a7 = (Button) main.findViewById(R.id.block_7);
        a7.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resetall();
                selectedIndex =  7;
                askForAmount(a7);
            }
        });
        final Button a8 = (Button) main.findViewById(R.id.block_8);
        a8.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resetall();
                selectedIndex =  8;
                askForAmount(a8);
            }
        });

        final Button a9 = (Button) main.findViewById(R.id.block_9);
        a9.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resetall();
                selectedIndex =  9;
                askForAmount(a9);
            }
        });

    }

    /**
     * Finds block_1 to block_9 by resource name at run time and blanks their text; selectedIndex
     * and onShelf end at 0.
     */
    private void resetall()
    {
        for(int pos =  0; pos < 9; pos++)
        {
            int blockId = parent.getResources().getIdentifier("block_"+(pos+1), "id", parent.getPackageName());
            final Button but = (Button) findViewById(blockId);
            but.setText("");
            selectedIndex = 0;
            onShelf = 0;
        }
    }

    /**
     * Reuses the dialog for another product: clears the comment and onShelf, re-enables the no
     * button, refreshes the last-choice text and shows the trimmed product name.
     */
    public void setStuff(Product prod, String custcomm, SupervisorInfo vi)
    {
        this.custcomm = custcomm;
        this.prod = prod;
        this.onShelf = 0;
        this.vi = vi;

        this.comment = null;
        noBtn.setEnabled(true);
        populateList();

        TextView prname = (TextView) main.findViewById(R.id.display_prname);


        String name = Utils.filter(prod.getName()).trim();
        if (name.endsWith(")") && name.indexOf("(") != -1)
            name = name.substring(0, name.lastIndexOf("("));
        prname.setText(name);
    }

    public boolean isSaveDeal()
    {
        return saveDeal;
    }

    public void setSaveDeal(boolean saveDeal)
    {
        this.saveDeal = saveDeal;
    }

    /**
     * Shows the last stored placement for the selected customer and product. A stored "4|6" gives
     * index 4 and amount 6 and shows "B1 (6)". A value without "|" makes substring throw to the
     * caller.
     */
    private void populateList()
    {

        if (memory)
        {
            if (custChoicesAll != null && custChoicesAll.get((String) parent.getSelectedCustomer().getID()) != null)
            {
                custChoices = (HashMap) custChoicesAll.get((String) parent.getSelectedCustomer().getID());
                if (custChoices != null)
                {
                    String asi = (String) custChoices.get(prod.getID()+"display");
                    if (asi != null) {
                        // stored as "index|amount"
                        int index = Integer.parseInt(asi.substring(0, asi.indexOf("|")));
                        int amount = Integer.parseInt(asi.substring(asi.indexOf("|") + 1));

                        String res = getRes(index);
                        TextView tw = (TextView) main.findViewById(R.id.display_board);

                        tw.setText(getPar().getStringR(R.string.last) + ": " + res +" (" + amount + ")");
                    }
                }
            }
        }
    }

    /**
     * Maps cell numbers row by row: 1 to 3 give A1 to A3, 4 to 6 give B1 to B3, 7 to 9 give C1 to
     * C3, so 5 gives "B2"; any other number gives "".
     */
    private String getRes(int index)
    {
        String res="";
        if (index == 1)
            res="A1";
        if (index == 2)
            res="A2";
        if (index == 3)
            res="A3";
        if (index == 4)
            res="B1";
        if (index == 5)
            res="B2";
        if (index == 6)
            res="B3";
        if (index == 7)
            res="C1";
        if (index == 8)
            res="C2";
        if (index == 9)
            res="C3";
        return res;
    }

    /**
     * Builds and stores one placement line, returning false without storing anything when no cell
     * is chosen. A SupervisorInfo is created on first use from the module's agent.
     */
    private boolean saveInfo() throws Exception
    {
        if (vi == null)
        {
            vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
        }

        Customer cust = getPar().getSelectedCustomer();
        String custagent = null;
        String custagentname = null;
        // The customer's first main agent is used; if looking up its name throws, the agent ID
        // stands in as the name.
        if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0)
        {
            custagent = cust.getMainAgent().get(0);
            try
            {
                custagentname = getPar()
                        .getAgents().get(custagent).getName();
            }
            catch (Exception e)
            {
                custagentname = custagent;
            }
        }

        if (selectedIndex == 0)
        {
            getPar().setStatus(R.string.mustfill);
            return false;
        }

        // Product points fall back to 1 when valuePoints is 0 or negative.
        int prodpoints = 1;
        if (prod.valuePoints > 0) prodpoints = prod.valuePoints;

        int locationpoints = 1;

        String cellLabel = getRes(selectedIndex);

        // A missing label makes the text "null", so parsing fails and location points stay 1; a
        // non-numeric value behaves the same way.
        if (dpoints != null)
        {
            try
            {
                locationpoints = Integer.parseInt("" + dpoints.get(cellLabel));
            }
            catch (Exception e)
            {
            }
        }
        // Both 0 and 1 facings record an amount of 1; 5 records 5.
        int amount = 1;
        if (onShelf > 1)
        {
            amount = onShelf;
        }

        // Strips a trailing <...> part, then a trailing (...) part, then a leading "10", "15",
        // "20" or "25": "20 Juice(1L)" becomes "20 Juice" and then "Juice".
        String namm = Utils.filter(prod.getName()).trim();

        if (namm.endsWith(">") && namm.lastIndexOf("<") != -1)
            namm = namm.substring(0, namm.lastIndexOf("<"));

        if (namm.endsWith(")") && namm.lastIndexOf("(") != -1)
            namm = namm.substring(0, namm.lastIndexOf("("));

        if (namm.startsWith("10") || namm.startsWith("15") || namm.startsWith("20") || namm.startsWith("25"))
            namm = namm.substring(2).trim();

        // The line is typed PRODUCTPLACEMENT and carries the cell label, the current time in
        // milliseconds as text, the cell number and both point values.
        SuperVisorEvalLine line = new SuperVisorEvalLine(
                (String) cust.getID(),
                cust.getName(),
                prod.getID(),
                namm,
                -1.0,
                amount,
                0.0,
                0.0,
                0,
                0,
                0,
                0,
                0,
                false,
                false,
                false,
                false,
                0.0,
                0.0,
                0.0,
                0.0,
                custcomm,
                getComment(),
                custagent,
                custagentname,
                -1,
                -1,
                "PRODUCTPLACEMENT",
                cellLabel,
                ""+Calendar.getInstance().getTime().getTime(),
                selectedIndex, prodpoints, locationpoints);
        line.setBestBefore(prod.getGroup());
        vi.addSuperVisorEvalLine(line);
        cust.addSVLine(line);

        // Stores the raw onShelf, so a 0 stays 0 here while the evaluation line records 1.
        if (custChoices == null) custChoices = new HashMap(); // Current customers
        if (custChoicesAll == null) custChoicesAll = new HashMap(); // All previous
        custChoices.put(prod.getID()+"display", selectedIndex+"|"+onShelf);
        custChoicesAll.put(cust.getID(), custChoices);

        // Hands the updated map back to the supervisor and flags it for saving.
        getConc().superVisor.setSaveMemory(true);
        getConc().superVisor.setChoices(custChoicesAll);

        // Marks input as entered and stamps the customer's supervisor-fill time.
        getConc().entered = true;
        getPar().superVisorFill.put((String)cust.getID(), new Date());
        getPar().getSelectedCustomer().setSuperVisorFill(false);

        // Each save overwrites this product's entry with the current date, "*" and "index|amount".
        if (oosMem == null) oosMem = new HashMap(); // Current customers
        if (oosMemAll == null) oosMemAll = new HashMap(); // All previous
        oosMem.put(prod.getID(), Utils.getDateStringYYYYmMMmDD(Calendar.getInstance())+"*"+selectedIndex+"|"+onShelf);
        oosMemAll.put(cust.getID(), oosMem);
        getConc().superVisor.setOosmemory(oosMemAll);
        return true;
    }

    public SalesModule getPar()
    {
        return parent;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public SalesModule getConc()
    {
        return parent;
    }

    private TextDialog getTexdia()
    {
        return getPar().getTexdia();
    }

    public boolean isNoAnswer()
    {
        return noAnswer;
    }

    /**
     * Reacts only to the comments spinner; any position other than 0 appends " | " and the item to
     * the text dialog's text.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        if (adapterView == commentsSP)
        {
            if (commentsSP.getSelectedItemPosition() != 0)
                getTexdia().setText(getTexdia().getText() + " | " + commentsSP.getSelectedItem());
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }

    public void setNoAnswer(boolean noAnswer)
    {
        this.noAnswer = noAnswer;
    }

    /**
     * Runs saveInfo and then the same save-or-end step as the OK button, without closing the
     * dialog; exceptions are printed.
     */
    public void save(String txt)
    {
        try
        {
            saveInfo();
            if (isSaveDeal())
            {
                getConc().superVisor.saveInfo();
                getConc().prodList.updateList();
            }
            else
            {
                getConc().superVisor.end();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
