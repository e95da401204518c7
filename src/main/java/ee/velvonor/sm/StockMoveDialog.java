package ee.velvonor.sm;

import java.util.ArrayList;

/**
 * Lists the selected customer's products with stock moved in (plus) or out (minus, a negative
 * figure). hasinfo is false when there is no customer or no such product.
 */
public class StockMoveDialog extends InfoDialog {
	private boolean hasinfo = false;

	public StockMoveDialog(SalesModule sm) {
		super(sm, false, false, null, false, false, false);
		remListBtn();
		setTitle(sm.getStringR(R.string.stockmove));
		Customer cust = sm.getSelectedCustomer();
		if (cust == null)
			return;
		addLine(cust.getName() + sm.lineSep);
		ArrayList cps = cust.getProducts(sm);
		for (int i = 0; i < cps.size(); i++) {
			CustProd cp = (CustProd) cps.get(i);
			if (cp.getStockMovedPluss() == 0 && cp.getStockMovedMinus() == 0)
				continue;
			Product prod = sm.tooted.get(cp.getProdID());
			String name = cp.getProdID(), unit = "";
			if (prod != null) {
				name = Utils.filter(prod.getName().toString());
				if (prod.getUnit() != null)
					unit = " " + prod.getUnit();
			}
			addLine(name + ": +" + sm.getNF().format(cp.getStockMovedPluss()) + " / "
					+ sm.getNF().format(cp.getStockMovedMinus()) + unit + "\n");
			hasinfo = true;
		}
	}

	public boolean isHasinfo() {
		return hasinfo;
	}
}
