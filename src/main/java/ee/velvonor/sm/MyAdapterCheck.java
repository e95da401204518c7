/*
 * Keeps a list of check-box models beside the adapter's own list of row views and builds or
 * refreshes rows from those models. Items must be added through add(CheckBoxifiedText,
 * CheckBoxifiedTextView) and cleared through clearAll, which change both lists together, because
 * getView and the check methods index mItems by positions counted from the adapter's own list.
 * Checking changes only the models and then invalidates the data set so the list redraws its rows.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyAdapterCheck extends ArrayAdapter<CheckBoxifiedTextView> {

	private List<CheckBoxifiedText> mItems = new ArrayList<CheckBoxifiedText>();
	 
	Context context;

	public MyAdapterCheck(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	public void clearAll()
	{
		mItems.clear();
		super.clear();

	}

	public void add(CheckBoxifiedText it, CheckBoxifiedTextView ut)
	{
		mItems.add(it);
		super.add(ut);

	}

    /**
     * Holds true at each position whose model is checked; unchecked positions are absent rather
     * than false, and an empty list gives an empty array.
     */
    public SparseBooleanArray getCheckedItemPositions(String koht) {

        SparseBooleanArray sp = new SparseBooleanArray();
        for (int i = 0; i < mItems.size(); i++)
        {
            if (sp == null) sp = new SparseBooleanArray();

            CheckBoxifiedText src = mItems.get(i);
            if (src.getChecked())
                sp.append(i, true);
        }
        return sp;
    }

    public void setItemChecked(int position, boolean checked)
    {
        mItems.get(position).setChecked(checked);
        notifyDataSetInvalidated();
    }
    
    public void selectAll()
    {
        for (CheckBoxifiedText text: mItems)
            text.setChecked(true);
        notifyDataSetInvalidated();
    }

    public void deselectAll()
    {
        for (CheckBoxifiedText text: mItems)
            text.setChecked(false);
        notifyDataSetInvalidated();
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBoxifiedTextView btv;
 
        // A new row is built from the model; a reused row gets the model's check state and text
        // set on it.
        if (convertView == null) {
 
            // A new view is built from the model. A recycled view is bound to the model at this
            // position and shows its check state and text.
            btv = new CheckBoxifiedTextView(context, mItems.get(position));
            
 
        } else {
 
        	CheckBoxifiedText src = mItems.get(position);
        	btv = (CheckBoxifiedTextView) convertView;
            btv.setCheckBoxState(src);
            btv = (CheckBoxifiedTextView) convertView;
            btv.setText(mItems.get(position).getText());
 
        }
     
        return btv;
    }
}
