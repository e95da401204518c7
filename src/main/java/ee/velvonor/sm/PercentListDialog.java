/*
 * Lists whole-percent discounts for one product and applies the chosen one to it. The constructor
 * positions the window and sizes the list by the tablet flag and screen width. It then adds one
 * row for each whole percent from 1 up to the product's maximum discount, each showing the
 * discounted price. A checkbox offers the exact maximum when it has a fraction. Choosing a row or
 * the checkbox sets the product's selected discount and price, refreshes the parent's product list
 * when an amount is already chosen, and cancels the dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PercentListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final long serialVersionUID = 1L;
    private CheckBox giveMax = null;
    private SalesModule conce = null;
    private Product prod = null;
    private ListView list1LV;

    public PercentListDialog(final SalesModule conc, Product prod) {
        super(conc);
        ViewGroup.LayoutParams params = null;
        conce = conc;
        this.prod = prod;
        final LinearLayout mainPanel = new LinearLayout(conc);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        if (conc.isTablet)
            params = new ViewGroup.LayoutParams(200, 400);
        else
            params = new ViewGroup.LayoutParams(160, 400);
        mainPanel.setLayoutParams(params);
        setContentView(mainPanel);

        giveMax = new CheckBox(conce);
        giveMax.setOnClickListener(this);

        // Window offsets are fixed pixel values: 200/150 on tablets, 300/250 on non-tablets wider
        // than 1200 pixels, and 150/100 otherwise.
        WindowManager.LayoutParams WMLP = getWindow().getAttributes();
        if (conc.isTablet) {
            WMLP.x = 200;
            WMLP.y = 150;
        } else if (conc.getWindowManager().getDefaultDisplay().getWidth() > 1200) {
            WMLP.x = 300;
            WMLP.y = 250;
        } else {
            WMLP.x = 150;
            WMLP.y = 100;
        }
        getWindow().setAttributes(WMLP);
        if (conc.isTablet)
            setTitle(Html.fromHtml("<big><big>" + conce.getStringR(R.string.discount) + "</big></big>"));
        else
            setTitle(conce.getStringR(R.string.discount));

        list1LV = new ListView(conc);
        if (conc.isTablet) {
            params = new ViewGroup.LayoutParams(conc.scale(200), conc.scale(500));
            list1LV.setLayoutParams(params);
        } else {
            if (conc.getWindowManager().getDefaultDisplay().getWidth() > 1200) {
                params = new ViewGroup.LayoutParams(conc.scale(300), conc.scale(650));
                list1LV.setLayoutParams(params);
            } else {
                params = new ViewGroup.LayoutParams(conc.scale(160), conc.scale(420));
                list1LV.setLayoutParams(params);
            }
        }
        final MyAdapterSpinner list1 = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, 14);
        list1LV.setAdapter(list1);
        list1LV.setBackgroundColor(Color.WHITE);

        double d = prod.getMaxDiscount();
        // The checkbox appears only for a positive maximum with a fractional part; 12.5, for
        // example, shows "Max : 12.5%". The rows below cover whole percents only.
        if (d > 0 && d - (int) d != 0) {
            giveMax.setText("Max : " + d + "%");
            mainPanel.addView(giveMax);
        }
        mainPanel.addView(list1LV);
        // The cast truncates, so a maximum of 12.5 yields rows 1 to 12, and a maximum of 0 or less
        // yields none. Row i shows price * (100 - i) / 100 formatted by getCf; a price of 20 at 5%
        // gives 19.
        int ll = (int) prod.getMaxDiscount();
        for (int i = 1; i < ll + 1; i++) {
            double price = prod.getPrice();
            String grd = "";
            // The row whose percent equals greendisc gets a leading "!". onItemClick drops the
            // first character, so parsing works with or without it.
            if (prod.greendisc > 0 && i == prod.greendisc)
                grd = "!";
            String pr = conc.getCf().format(price * (100 - i) / 100d);
            list1.add(grd + "% " + i + " (" + pr + ")");
        }
        // A 100% row with price 0 is added when the parent's email contains a particular substring
        // or the add.100 property equals "true".
        if (conce.getEmail().indexOf("logsol") != -1 || "true".equals(conce.getProperties().getProperty("add.100")))
            list1.add("% 100 (0)");
        list1LV.setOnItemClickListener(this);

    }

    public Product getProd() {
        return prod;
    }

    public void setProd(Product prod) {
        this.prod = prod;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg0 == list1LV) {
            // Recovers the percent from the row text. "!% 5 (19.00)" loses "!" and then "%", while
            // "% 5 (19.00)" loses "%" and is trimmed. Both leave "5 (19.00)", which is cut before
            // "(" to give "5".
            String disc = ((TextView) arg1).getText().toString().substring(1).trim();
            if (disc.startsWith("%"))
                disc = disc.substring(1).trim();
            disc = (disc.substring(0, disc.indexOf("("))).trim();

            getProd().setSelDiscount(Double.valueOf(disc));
            getProd().setSelectedPrice((getProd().getPrice() * (100 - Double.valueOf(disc))) / 100d);
            // With amount 0 only the product's selection changes. Otherwise the keypad is hidden,
            // the product is added to the orders and the list is redrawn.
            if (getProd().getSelectedAmount() != 0) {
                conce.getProdList().pad.hide();
                conce.addProdListOrders();
                conce.getProdList().updateList();
            }
            cancel();

        }
    }

    /**
     * Applies the exact maximum, fraction included, which no list row offers.
     */
    public void onClick(View v) {
        getProd().setSelDiscount(getProd().getMaxDiscount());
        getProd().setSelectedPrice((getProd().getPrice() * (100 - getProd().getMaxDiscount())) / 100d);
        if (getProd().getSelectedAmount() != 0) {
            conce.getProdList().pad.hide();
            conce.addProdListOrders();
            conce.getProdList().updateList();
        }
        cancel();
    }

}
