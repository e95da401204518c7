package ee.velvonor.sm;

import android.view.View;
import android.widget.TabHost;

/**
 * Gives a tab of a TabHost a view that is already built.
 */
public class PreExistingViewFactory implements TabHost.TabContentFactory {

	private final View preExisting;

	public PreExistingViewFactory(View view) {
		preExisting = view;
	}

	public View createTabContent(String tag) {
		return preExisting;
	}
}
