/*
 * The constructor parses the '|' data once into two parallel lists: labels, and values holding two
 * doubles per row. getView returns a View that draws from these lists each time it is drawn.
 * Subclasses add further rows through addRow. All drawing sizes scale with the display density.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Chart of two series over labelled rows. The data is ChartPie2DataDialog's '|' string: title, x
 * label, two series names, two y labels, two deviations, then "label:v1,v2" rows. Type "pie2" draws
 * one pie per series, "line" two lines over the rows; each with a legend.
 */
public class ChartMultiple {

	/**
	 * Colours are reused in turn: pie slice or legend row i uses COLORS[i % 10], and the line
	 * chart uses the first two for its series.
	 */
	private static final int[] COLORS = { 0xFF3366CC, 0xFFDC3912, 0xFFFF9900, 0xFF109618, 0xFF990099, 0xFF0099C6, 0xFFDD4477, 0xFF66AA00, 0xFFB82E2E, 0xFF316395 };

	protected String title;
	protected String[] series = new String[2];
	protected String type;
	protected ArrayList<String> labels = new ArrayList<String>();
	protected ArrayList<double[]> values = new ArrayList<double[]>();

	public ChartMultiple(String data, String title, String type) {
		this.title = title;
		this.type = type;
		StringTokenizer st = new StringTokenizer(data, "|");
		// The data's own title and x label are skipped, and the title passed to the constructor is
		// drawn instead.
		st.nextToken();
		st.nextToken();
		// The data needs at least four tokens, or nextToken throws NoSuchElementException.
		series[0] = st.nextToken();
		series[1] = st.nextToken();
		// y labels and deviations are for the table only
		for (int i = 0; i < 4 && st.hasMoreTokens(); i++) st.nextToken();
		while (st.hasMoreTokens()) {
			String row = st.nextToken().trim();
			// Rows without ':' are skipped. "Jan:3,4" gives label Jan with values 3 and 4, and
			// "Jan:3" gives 3 and 0.
			if (row.indexOf(":") == -1) continue;
			String[] v = row.substring(row.indexOf(":") + 1).split(",");
			addRow(row.substring(0, row.indexOf(":")).trim(), v[0], v.length > 1 ? v[1] : "0");
		}
	}

	protected void addRow(String label, String v1, String v2) {
		labels.add(label);
		values.add(new double[] { toDouble(v1), toDouble(v2) });
	}

	private static double toDouble(String s) {
		try {
			// Accepts a decimal comma, so "2,5" gives 2.5, and text that does not parse gives 0.
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	public View getView(Context context) {
		final float density = context.getResources().getDisplayMetrics().density;
		View v = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setTextSize(14 * density);
				float w = getWidth(), h = getHeight(), top = 24 * density;
				p.setColor(Color.WHITE);
				canvas.drawText(title, 5 * density, 16 * density, p);
				// The legend reserves one line per row for pie2 and two lines (the series)
				// otherwise. For example, 3 pie rows at density 2 put the legend at h-120.
				float legend = h - 20 * density * ("pie2".equals(type) ? labels.size() : 2);
				if ("pie2".equals(type)) {
					// The radius fits both a quarter of the width and half the space between title
					// and legend.
					float r = Math.min(w / 4, (legend - top) / 2) - 5 * density;
					for (int s = 0; s < 2; s++) {
						double sum = 0;
						// Slices use absolute values, so a negative value still gets a share, and
						// a series that sums to 0 draws no slices.
						for (double[] val : values) sum += Math.abs(val[s]);
						// Each pie starts at 12 o'clock (-90 degrees). The first is centred at a
						// quarter of the width and the second at three quarters.
						float cx = w / 4 + s * w / 2, start = -90;
						RectF oval = new RectF(cx - r, top + 20 * density, cx + r, top + 20 * density + 2 * r);
						for (int i = 0; i < values.size() && sum > 0; i++) {
							// For example, values 1 and 3 give sweeps of 90 and 270 degrees.
							float sweep = (float) (Math.abs(values.get(i)[s]) / sum * 360);
							p.setColor(COLORS[i % COLORS.length]);
							canvas.drawArc(oval, start, sweep, true, p);
							start += sweep;
						}
						p.setColor(Color.WHITE);
						canvas.drawText(series[s], cx - r, top + 14 * density, p);
					}
					for (int i = 0; i < labels.size(); i++) {
						p.setColor(COLORS[i % COLORS.length]);
						canvas.drawText(labels.get(i) + ": " + values.get(i)[0] + " / " + values.get(i)[1], 5 * density, legend + (i + 1) * 20 * density, p);
					}
				} else {
					double max = 0;
					// max starts at 0, so data with no positive value draws the axes and labels
					// but no lines.
					for (double[] val : values) max = Math.max(max, Math.max(val[0], val[1]));
					float left = 40 * density, bottom = legend - 20 * density;
					// Rows are spread evenly across the width after the left margin. A single row
					// gives step 0 and no line segment.
					float step = values.size() > 1 ? (w - left - 10 * density) / (values.size() - 1) : 0;
					p.setColor(Color.GRAY);
					canvas.drawLine(left, top, left, bottom, p);
					canvas.drawLine(left, bottom, w, bottom, p);
					canvas.drawText(String.valueOf(Math.round(max)), 2, top + 10 * density, p);
					for (int i = 0; i < labels.size(); i++) canvas.drawText(labels.get(i), left + i * step, bottom + 16 * density, p);
					p.setStrokeWidth(3 * density);
					for (int s = 0; s < 2; s++) {
						p.setColor(COLORS[s]);
						for (int i = 1; i < values.size() && max > 0; i++) {
							// y maps value/max onto the axis height, so max sits at top and 0 on
							// the bottom line, and negative values fall below it.
							canvas.drawLine(left + (i - 1) * step, (float) (bottom - values.get(i - 1)[s] / max * (bottom - top)),
									left + i * step, (float) (bottom - values.get(i)[s] / max * (bottom - top)), p);
						}
						canvas.drawText(series[s], 5 * density, legend + (s + 1) * 20 * density, p);
					}
				}
			}
		};
		// Asks for at least 400 dp of height, as the pies, lines and legend are laid out against
		// the view's height.
		v.setMinimumHeight((int) (400 * density));
		return v;
	}
}
