/*
 * Feeds a grid with one Button per entry of mButtons. The array is laid out as five rows of five,
 * and its order is the cell order. getView styles each button by its KeypadButtonCategory and
 * stores the KeypadButton as its tag, so one shared click listener can tell the keys apart. The
 * listener and the tablet flag are read when each view is bound, so they should be set before the
 * grid is shown.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

/**
 * Kalkulaatori nupustiku juhtimine
 * 
 * 
 * 
 */
public class KeypadAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * DUMMY appears twice, on either side of ZERO, to fill empty cells.
	 */
	private KeypadButton[] mButtons = {            KeypadButton.BACKSPACE, KeypadButton.CE,   KeypadButton.C,          KeypadButton.SIGN,            KeypadButton.SQRT,
			                                        KeypadButton.SEVEN,     KeypadButton.EIGHT, KeypadButton.NINE,       KeypadButton.DIV,             KeypadButton.PERCENT,
			                                        KeypadButton.FOUR,      KeypadButton.FIVE, KeypadButton.SIX,        KeypadButton.MULTIPLY,      KeypadButton.RECIPROC,
			                                        KeypadButton.ONE,       KeypadButton.TWO,  KeypadButton.THREE,      KeypadButton.MINUS, KeypadButton.DECIMAL_SEP,
			                                        KeypadButton.DUMMY,     KeypadButton.ZERO, KeypadButton.DUMMY,      KeypadButton.PLUS,   KeypadButton.CALCULATE };
	/**
	 * This listener is copied onto each non-DUMMY button in getView; changing it later affects
	 * only views bound afterwards.
	 */
	private View.OnClickListener mOnButtonClick;
	private boolean isTablet;
	
	public void setTablet(boolean tab) {
		isTablet = tab;
	}
	
	public KeypadAdapter(Context c) {
		mContext = c;
	}
	
	/**
	 * Klikinupu käsitleja määramine
	 * 
	 * @param listener
	 */
	public void setOnButtonClickListener(View.OnClickListener listener) {
		mOnButtonClick = listener;
	}
	
	/**
	 * Nuppude arvu küsimine
	 */
	public int getCount() {
		return mButtons.length;
	}

	/**
	 * Nupu küsimine
	 */
	public Object getItem(int position) {
		return mButtons[position];
	}

	/**
	 * Nupu id küsimine
	 */
	public long getItemId(int position) {
		// Every id is 0, so ids do not identify keys; use getItem or the view tag instead.
		return 0;
	}

	/**
	 * Nupuvaate küsimine
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Button btn;
        // Background, listener, tag, text and size are set on every call, so a recycled view
        // matches its new position.
        if (convertView == null) {
        	btn = new Button(mContext);
        } else {
        	btn = (Button) convertView;
        }
        {
        	KeypadButton button = mButtons[position];
        	// Unlisted categories fall back to the NUMBER background.
        	switch(button.mCategory) {
        	case MEMORYBUFFER:
        		btn.setBackgroundResource(R.drawable.keypadmembuffer1);
        		break;
        	case NUMBER:
        		btn.setBackgroundResource(R.drawable.keypad1);
        		break;
        	case OPERATOR:
        		btn.setBackgroundResource(R.drawable.keypadop1);
        		break;
        	case DUMMY:
        		btn.setBackgroundResource(R.drawable.appvertical1);
        		break;
        	case CLEAR:
        		btn.setBackgroundResource(R.drawable.keypadclear1);
        		break;
        	case RESULT:
        		btn.setBackgroundResource(R.drawable.keypadresult1);
        		break;
        	case OTHER:
        		btn.setBackgroundResource(R.drawable.keypadother1);
        		break;
        	default:
        		btn.setBackgroundResource(R.drawable.keypad1);
        	}
        	// setOnClickListener makes a view clickable again, while DUMMY cells drop the listener
        	// and clickability, so a recycled view from a real key does not keep reacting.
        	if(button != KeypadButton.DUMMY) {
        		btn.setOnClickListener(mOnButtonClick);
        	} else {
        		btn.setOnClickListener(null);
        		btn.setClickable(false);
        	}
        	btn.setTag(button);
        }
        
        btn.setText(mButtons[position].getText());
        // Text sizes are in scaled pixels: 24 on tablets, 18 otherwise.
        if(isTablet) {
        	btn.setTextSize(24.0f);
        } else {
        	btn.setTextSize(18.0f);
        }
        return btn;
	}
}
