package ee.velvonor.sm;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The loading document in HTML, as PDFLoading makes it in PDF: the stock of the added products
 * summed per product group in cases, net kg and gross kg, written to tempdir + "report.html",
 * the file the InfoDialog print button opens when useloading is set.
 */
public class HTMLLoading {
	SalesModule parent = null;
	Vector prods = new Vector();
	private NumberFormat nf2 = NumberFormat.getInstance();

	public HTMLLoading(SalesModule p) {
		this.parent = p;
		nf2.setMaximumFractionDigits(2);
		nf2.setMinimumFractionDigits(2);
		nf2.setGroupingUsed(false);
	}

	public void addProduct(Product p) {
		prods.addElement(p);
	}

	public void write() throws IOException {
		// cases, net kg, gross kg per group name; box weights are in grams and an in-case value
		// of -1 counts as one unit per case, as in PDFLoading
		TreeMap groups = new TreeMap();
		double[] tot = new double[3];
		for (int i = 0; i < prods.size(); i++) {
			Product p = (Product) prods.get(i);
			double inc = p.getInCases();
			if (inc == -1) inc = 1;
			double amounK = p.getStock() / inc;
			double[] row = { amounK, p.getBoxnetto() / 1000.0 * amounK, p.getBoxbrutto() / 1000.0 * amounK };
			Object name = parent.getProdGroups().get(p.getGroup());
			if (name == null) name = p.getGroup();
			double[] sum = (double[]) groups.get(name + "");
			if (sum == null) {
				sum = new double[3];
				groups.put(name + "", sum);
			}
			for (int k = 0; k < 3; k++) {
				sum[k] += row[k];
				tot[k] += row[k];
			}
		}
		String title = parent.getStringR(R.string.dealerstocks) + " " + parent.getAgentname() + " "
				+ parent.getDF().format(Calendar.getInstance().getTime());
		StringBuffer sb = new StringBuffer("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3><table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">"
				+ "<tr><th></th><th>" + parent.getStringR(R.string.cases) + "</th><th>Neto kg</th><th>Bruto kg</th></tr>");
		Iterator keys = groups.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			sb.append(row(key, (double[]) groups.get(key)));
		}
		sb.append(row("<b>" + parent.getStringR(R.string.total) + "</b>", tot));
		sb.append("</table></body></html>");
		Utils.writeToFileEncoding(parent.tempdir + "report.html", sb.toString(), "utf-8");
	}

	private String row(String name, double[] v) {
		return "<tr><td>" + name + "</td><td align=\"right\">" + nf2.format(v[0]) + "</td><td align=\"right\">"
				+ nf2.format(v[1]) + "</td><td align=\"right\">" + nf2.format(v[2]) + "</td></tr>";
	}
}
