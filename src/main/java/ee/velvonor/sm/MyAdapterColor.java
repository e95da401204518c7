/*
 * Renders string items as coloured checked-text rows with a fixed graded palette. getView
 * optionally drops the first character, hides everything from the first "|" on, and reads the
 * integer after the "|" in the uncut item as a level; bands of that level pick background and text
 * colour, from browns for high levels through yellows to greens for negative ones. getDropDownView
 * colours rows white or red by whether they contain "[-". Text is 28 sp when ts is 28 and 17 sp
 * otherwise.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

public class MyAdapterColor extends ArrayAdapter<String> {
    String[] items = new String[] {};
    private boolean[] itemsChecked = new boolean[getCount()];
    /**
     * Only the value 28 is applied as a size; the -1 default and any other value fall back to 17.
     */
    int ts = -1;
    private boolean cut = true;

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Integer index = (Integer) button.getTag();
            itemsChecked[index] = isChecked;

        }

    };

Context context;
    public MyAdapterColor(Context context, int textViewResourceId, int ss, boolean cut) {
        super(context, textViewResourceId);
        setTS(ss);
        this.context = context;
        this.cut = cut;
    }

    public void setTS(int size) {
        ts = size;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.select_dialog_multichoice, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(getItem(position));
        if (getItem(position).indexOf("[-") != -1)
                tv.setTextColor(Color.WHITE);
        else tv.setTextColor(Color.RED);
        // The one-argument setTextSize uses scaled pixels for both sizes.
        if (ts == 28) tv.setTextSize(ts); else tv.setTextSize(17);

        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.checkedtextwide, parent, false);
        }
        String asi = getItem(position);
        CheckedTextView tv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        String laks = asi;
        int colorLevel = 0;
        if (laks != null) {
            // Only the shown text loses its first character; the level is still read from asi, so
            // its "|" is searched in the full string.
            if (cut) {
                laks = asi.substring(1);
            }
            // the number after "|" selects the row colour
            if (laks.indexOf("|") != -1) {
                laks = laks.substring(0, laks.indexOf("|"));
                try {
                    // The number is parsed from the uncut item. A non-numeric suffix leaves colorLevel at
                    // 0, which gives black on white.
                    colorLevel = Integer.parseInt(asi.substring(asi.indexOf("|") + 1).trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tv.setText(laks);
            // A ") -" in the shown text wins over any level: green on white.
            if (laks.indexOf(") -") != -1) {
                tv.setTextColor(Color.parseColor("#358017"));
                tv.setBackgroundColor(Color.WHITE);
            } else if (colorLevel >= 30) {
                tv.setBackgroundColor(Color.parseColor("#AF7817")); // brownish
                tv.setTextColor(Color.WHITE);
            } else if (colorLevel >=15 && colorLevel < 30) {
                tv.setBackgroundColor(Color.parseColor("#C68E17")); // brownish
                tv.setTextColor(Color.WHITE);
            } else if (colorLevel >=5 && colorLevel < 15) {
                tv.setBackgroundColor(Color.parseColor("#E9AB17"));
                tv.setTextColor(Color.BLACK);
            } else if (colorLevel > 0 && colorLevel < 5) {
                tv.setBackgroundColor(Color.parseColor("#EDE275"));
                tv.setTextColor(Color.BLACK);
            } else if (colorLevel == 0) {
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundColor(Color.WHITE);
            } else if (colorLevel <  0 && colorLevel > -3) {

                tv.setBackgroundColor(Color.parseColor("#A0C544"));
                tv.setTextColor(Color.BLACK);
            } else if (colorLevel <=  -3) {
                tv.setBackgroundColor(Color.parseColor("#347C17"));
                tv.setTextColor(Color.WHITE);
            }
        }

        // Applied on every call because a reused row may carry another row's size.
        if (ts == 28) tv.setTextSize(ts); else tv.setTextSize(17);

        return convertView;

    }

}
