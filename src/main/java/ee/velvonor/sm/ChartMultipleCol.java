package ee.velvonor.sm;

import android.util.DisplayMetrics;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * ChartMultiple over the month rows that ChartData2YDialog made: dataX maps a month to "v1,v2",
 * v1 being the year named by the first series. The rows of data itself are not read again.
 */
public class ChartMultipleCol extends ChartMultiple {

	public ChartMultipleCol(String data, String title, String type, TreeMap dataX, DisplayMetrics metrics) {
		super(data.substring(0, nthBar(data, 4)), title, type);
		for (Iterator it = dataX.keySet().iterator(); it.hasNext();) {
			String month = "" + it.next();
			String[] v = ("" + dataX.get(month)).split(",");
			addRow(month, v[0], v[1]);
		}
	}

	/** Index of the n-th '|' of s, or the length of s when there are fewer. */
	private static int nthBar(String s, int n) {
		int i = -1;
		for (int k = 0; k < n; k++) {
			i = s.indexOf('|', i + 1);
			if (i == -1) return s.length();
		}
		return i;
	}
}
