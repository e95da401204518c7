package ee.velvonor.sm;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable part of a text (see Utils.clickify). A tap on it runs the given listener.
 */
public class ClickSpan extends ClickableSpan {

	public interface OnClickListener {
		void onClick();
	}

	private OnClickListener mListener;

	public ClickSpan(OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		if (mListener != null) mListener.onClick();
	}
}
