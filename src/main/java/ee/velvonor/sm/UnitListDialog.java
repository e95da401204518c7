package ee.velvonor.sm;

/**
 * Lists the units the product's amount can be entered in: the single unit and, when the case
 * holds more than one, the case. The one the amount pad counts in now (cases when inCases, the
 * red pad) is marked with ">".
 */
public class UnitListDialog extends InfoDialog {

	public UnitListDialog(SalesModule parent, boolean stock, boolean discount, Product prod, boolean stco, boolean inCases) {
		super(parent, stock, discount, prod, stco, false, false);
		remListBtn();
		setTitle(prod.getName().toString().trim());
		String unit = prod.getUnit() != null ? prod.getUnit() : parent.getStringR(R.string.unit);
		addLine((inCases ? "   " : "> ") + "1 " + unit + "\n");
		if (prod.getInCases() > 1)
			addLine((inCases ? "> " : "   ") + parent.getStringR(R.string.incase) + ": "
					+ parent.getNF().format(prod.getInCases()) + " " + unit + "\n");
	}
}
