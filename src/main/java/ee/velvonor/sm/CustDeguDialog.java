/*
 * Lists the main product list's items with checkboxes so several products can be picked at once,
 * then hands the picked items to ProdDeguDialog. The arrow button reads the checked positions and
 * maps them back to items of parent.getProdList() by index, relying on the adapter holding that
 * list's items in the same order, as the constructor adds them. Afterwards it clears every check,
 * marks the title as done and appends a done note to parent.cliInfo2. Tapping a row only turns the
 * arrow text green to show that the selection changed.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Vector;

public class CustDeguDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
   

	private static final long serialVersionUID = 1L;
	private SalesModule parent = null;
    private ListView listLV = null;    
    private ArrayAdapter list = null;    
    private Button      closeBtn = null;
    private Button nextBtn = null;
    
    private LinearLayout mainPanel = null;    
    
    public CustDeguDialog(SalesModule parent) {
        super(parent);
        this.parent = parent;
        
        if (parent.isTablet)
            this.setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.collectdegu)+"</big></big></big>"));
        else
            this.setTitle(parent.getStringR(R.string.collectdegu));

        listLV = new ListView(parent);
        // select_dialog_multichoice rows show a checkbox, and CHOICE_MODE_MULTIPLE below lets
        // several of them stay checked.
        list = new ArrayAdapter(parent,android.R.layout.select_dialog_multichoice);
        for (int i = 0; i < parent.getProdList().getItemCount(); i++) {
            list.add(parent.getProdList().getItem(i));
        }
        
        listLV.setBackgroundColor(Color.WHITE);
        listLV.setMinimumHeight(150);
        listLV.setMinimumWidth(parent.getWindowManager().getDefaultDisplay().getWidth());
        listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listLV.setOnItemClickListener(this);

        list.setNotifyOnChange(true);
        listLV.setAdapter(list);

        closeBtn = new Button(parent); 
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        closeBtn.setText(parent.getStringR(R.string.close));
        
        nextBtn = new Button(parent);
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        nextBtn.setText("->");
        
        mainPanel = new LinearLayout(parent);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        setContentView(mainPanel);

        TableLayout btnPanel = new TableLayout(parent);
        btnPanel.setStretchAllColumns(true);
        TableRow btnRow = new TableRow(parent);
        
        btnRow.addView(closeBtn);
        
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);           
        btnPanel.setGravity(Gravity.CENTER_HORIZONTAL);        
        btnRow.addView(nextBtn);
        
        btnPanel.addView(btnRow);        
        mainPanel.addView(btnPanel);

        mainPanel.addView(listLV);

        closeBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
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

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        nextBtn.setTextColor(Color.GREEN);
    }
    
    public void onClick(View view) {
        if (view == closeBtn) {
            // hide keeps the dialog and its list, so the same object can be shown again.
            this.hide();
        }         
        if (view == nextBtn) {
            // SparseBooleanArray keys come in ascending order, so the picked items follow list
            // order.
            Vector prods = new Vector();
            SparseBooleanArray selected = listLV.getCheckedItemPositions();
            for(int i=0; i<selected.size(); i++) {
                // the array also keeps positions that were unchecked again
                if (selected.valueAt(i)) {
                    prods.addElement(parent.getProdList().getItem(selected.keyAt(i)));
                }
            }
            ProdDeguDialog dia = new ProdDeguDialog(getParen(), prods);
            dia.show();
            // Checks are cleared and the arrow is reset to black after the product dialog opens,
            // so the next round starts with nothing picked.
            for(int i=0;i<listLV.getCount();i++) {
                listLV.setItemChecked(i, false);
            }
            nextBtn.setTextColor(Color.BLACK);
            this.setTitle("!!!!!!! "+parent.getStringR(R.string.done)+"!!!!!!!");
            parent.cliInfo2.append(parent.addLF(parent.cliInfo2.getText())+ parent.getStringR(R.string.collectdegu)+" "+parent.getStringR(R.string.done));
            // LinkifyOwn.addLinks runs after the append, over the whole updated text.
            LinkifyOwn.addLinks(parent.cliInfo2, Linkify.ALL, parent);
            getParen().getProdList().pad.hide();
        } 
    }
}
