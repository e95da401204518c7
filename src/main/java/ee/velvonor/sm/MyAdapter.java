/*
 * Renders string items as coloured rows in a list or spinner. getView shows each item on a
 * checked-text row, optionally drops its first character, hides everything from the first "|" on,
 * and uses the integer after that "|" as a level that picks colours through fixed bands. A
 * constructor flag chooses between one red highlight for any positive level and a graded palette
 * of browns, yellows and greens. getDropDownView colours rows white or red by whether they contain
 * "[-". Both views use size 28 when ts is 28 and 17 dip otherwise.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

public class MyAdapter extends ArrayAdapter<String> {
    String[] items = new String[] {};
    private boolean[] itemsChecked = new boolean[getCount()];
    /**
     * Only the value 28 is applied as a size; the -1 default and any other value fall back to 17
     * dip in both views.
     */
    int ts = -1;
    private boolean cut = true;
    /**
     * When true, every positive level gets the same red background and keeps the layout's text
     * colour, and negative levels stay black on white; when false, levels map to the graded
     * palette.
     */
    private boolean color = true;
    /**
     * Text colours of the first inflated row, kept so getView can restore them on recycled rows.
     */
    private ColorStateList defaultTextColors;

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Integer index = (Integer) button.getTag();
            itemsChecked[index] = isChecked;

        }

    };

Context context;
    public MyAdapter(Context context, int textViewResourceId, int ss, boolean cut, boolean color) {
        super(context, textViewResourceId);
        setTS(ss);
        this.context = context;
        this.cut = cut;
        this.color = color;
    }

    public void setTS(int size) {
        ts = size;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is passed in for reuse; text, colour and size are set
        // on every call, so nothing from the previous item remains.
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.select_dialog_multichoice, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(getItem(position));
        if (getItem(position).indexOf("[-") != -1)
                tv.setTextColor(Color.WHITE);
        else tv.setTextColor(Color.RED);
        // The one-argument setTextSize uses scaled pixels, so 28 means 28 sp, while the fallback
        // is given in dip.
        if (ts == 28) tv.setTextSize(ts); else tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.checkedtextwide, parent, false);
            // Read once, before any colour is applied, so it holds the layout's own colours.
            if (defaultTextColors == null) defaultTextColors = ((TextView) convertView.findViewById(android.R.id.text1)).getTextColors();
        }
        String asi = getItem(position);
        CheckedTextView tv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        String laks = asi;
        int colorLevel = 0;
        if (laks != null) {
            if (cut) {
                laks = asi.substring(1);
            }

            // the number after "|" selects the row colour
            if (laks.indexOf("|") != -1) {
                laks = laks.substring(0, laks.indexOf("|"));
                try {
                    // The number is read from the uncut item. For example, "Xfoo| 12 " shows "foo"
                    // with colorLevel 12. A non-numeric suffix leaves colorLevel at 0, which gives black on white.
                    colorLevel = Integer.parseInt(asi.substring(asi.indexOf("|") + 1).trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tv.setText(laks);
            // Reset first because in colour mode the positive bands set only the background;
            // without it a recycled row would keep the text colour of its previous item.
            tv.setTextColor(defaultTextColors);
            // A ") -" anywhere in the shown text overrides the level: green text on white,
            // whatever the number.
            if (laks.indexOf(") -") != -1) {
                tv.setTextColor(Color.parseColor("#358017"));
                tv.setBackgroundColor(Color.WHITE);
            } else if (colorLevel >= 30) {
                if (color) {
                    tv.setBackgroundColor(Color.parseColor("#f50f02")); // red
                } else {
                    tv.setBackgroundColor(Color.parseColor("#AF7817")); // brownish
                    tv.setTextColor(Color.WHITE);
                }
            } else if (colorLevel >=15 && colorLevel < 30) {
                if (color) {
                    tv.setBackgroundColor(Color.parseColor("#f50f02")); // red
                } else {
                    tv.setBackgroundColor(Color.parseColor("#C68E17")); // brownish
                    tv.setTextColor(Color.WHITE);
                }
            } else if (colorLevel >=5 && colorLevel < 15) {
                if (color) {
                    tv.setBackgroundColor(Color.parseColor("#f50f02")); // red
                } else {
                    tv.setBackgroundColor(Color.parseColor("#E9AB17"));
                    tv.setTextColor(Color.BLACK);
                }
            } else if (colorLevel > 0 && colorLevel < 5) {
                if (color) {
                    tv.setBackgroundColor(Color.parseColor("#f50f02")); // red
                } else {
                    tv.setBackgroundColor(Color.parseColor("#EDE275"));
                    tv.setTextColor(Color.BLACK);
                }
            } else if (colorLevel == 0) {
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundColor(Color.WHITE);
            } else if (colorLevel <  0 && colorLevel > -3) {
                if (color) {
                    tv.setTextColor(Color.BLACK);
                    tv.setBackgroundColor(Color.WHITE);
                } else {
                    tv.setBackgroundColor(Color.parseColor("#A0C544"));
                    tv.setTextColor(Color.BLACK);
                }
            } else if (colorLevel <=  -3) {
                if (color) {
                    tv.setTextColor(Color.BLACK);
                    tv.setBackgroundColor(Color.WHITE);
                } else {
                    tv.setBackgroundColor(Color.parseColor("#347C17"));
                    tv.setTextColor(Color.WHITE);
                }
            }
        }

        if (ts == 28) tv.setTextSize(ts); else tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

        return convertView;

    }

}
