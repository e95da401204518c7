package ee.velvonor.sm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid of pictures that grows to show all its rows, for use inside a ScrollView (a plain GridView
 * there shows only one row).
 */
public class EHGridView extends GridView {

	public EHGridView(Context context) {
		super(context);
	}

	public EHGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
