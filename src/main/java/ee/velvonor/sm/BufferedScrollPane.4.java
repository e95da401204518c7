package ee.velvonor.sm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class BufferedScrollPane extends LinearLayout implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, View.OnLongClickListener, DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener,
		View.OnTouchListener {

	int columns = 0;

	public boolean filterUsed2 = false;

	private String hind = null;

	private int object = 0;

	public HashMap custPricesAll = null;
	public HashMap custHinnadAll = null;

	private HashMap prods = new HashMap();

	public int showStatus = 0;

	private Vector data = new Vector();

	private Vector texts = new Vector();

	private Vector prices = new Vector();

	public MyAdapterSelectable list = null;

	public MyItemListBaseAdapter list2 = null;

	public HashMap<String, Double> currentPrices = null;

	private SalesModule parent = null;

	Product lastSelectedItem = null;

	public int lastSelectedGalleryindex = -1;

	HashMap currentAlePrices = null;

	public HashMap custPrices = null;

	public HashMap<String, Double> prodAmounts = null;

	public long asi = 0;
	private NumberFormat nfvat = NumberFormat.getInstance(Locale.ENGLISH);

	GridView gw = null;


	public Dialog pad = null;

	private Uri[] mUrls;
	private String[] teksts;
	private Vector urlProds;
	public void updateList() {
		// The supervisor dialog is created once and given the price maps, so later visorList
		// lookups can find lines.
		if (parent.superVisor == null) {
			parent.superVisor = new SuperVisorDialog(parent, false, false);
			parent.superVisor.setComment(" ");
			parent.superVisor.setOosmemory(custPricesAll);
			parent.superVisor.setHinnad(custHinnadAll);
		}
		HashMap<String, String> custOOSHisMemory = getOOSMemoryFromHis();
		boolean prodmemo = false;
		if (Utils.getSettingStatus("memo.button", parent)) {
			prodmemo = true;
		}
		Customer cust = parent.getSelectedCustomer();
		boolean amber = false;
		// These email checks switch the percent base from the product price to getPriceValue.
		if (parent.getEmail() != null && (parent.getEmail().indexOf("amber") != -1 || getSM().getEmail().indexOf("interb") != -1)) {
			amber = true;
		}
		boolean movex = false;
		// Any failure in the export driver lookup counts as not that driver.
		try {
			if (parent.getExportDriver(null) instanceof MovexExport) {
				movex = true;
			}
		} catch (Exception e) {

		}
		Dealer dealer = null;
		if (parent.getSelectedCustomer() != null) {
			dealer = cust.getCurrentDealer();

		}
		// Reset on every call, even when no customer or order is selected; it is refilled with
		// amounts per product ID during this pass.
		prodAmounts = new HashMap<>();
		// Without a customer and an order the lists are not cleared, so earlier rows stay.
		if (cust != null && parent.getOrder() != null) {
			list.clear();
			list.items.clear();
			list2.clear();
			list2.items.clear();
			boolean showpr = parent.sharedPrefs.getBoolean("showActionInfo", true);
			boolean nogreen = false;
			if ("true".equals(parent.getProperties().getProperty("no.actioninfo"))) {
				showpr = false;
			}
			if ("true".equals(parent.getProperties().getProperty("no.green"))) {
				nogreen = true;
			}

			HashMap<String, Double> brProds = null;
			if (parent.stockBronn != null && parent.stockBronn.get(cust.getPayer()) != null) {
				brProds = parent.stockBronn.get(cust.getPayer());
			}
			boolean normpr = parent.sharedPrefs.getBoolean("showActionNormapr", true);
			boolean latvia = false;
			try {
				if (parent.getExportDriver(null) instanceof MovexLatExport) {
					latvia = true;
				}
			} catch (Exception e) {

			}
			// The first character of gallerym (2 to 5) selects the image grid and its column
			// count, e.g. "3..." gives 3 columns. Any other value uses the text lists.
			if (parent.sharedPrefs.getString("gallerym", null) != null
					&& (parent.sharedPrefs.getString("gallerym", null).startsWith("3") || parent.sharedPrefs.getString("gallerym", null).startsWith("4")
							|| parent.sharedPrefs.getString("gallerym", null).startsWith("2") || parent.sharedPrefs.getString("gallerym", null).startsWith(
							"5"))) {

				columns = Integer.parseInt(parent.sharedPrefs.getString("gallerym", null).substring(0, 1));
				int cou = 0;
				if (Utils.getSettingStatus("gallery.full", parent)) {
					cou = data.size();
				} else {
					for (int i = 0; i < data.size(); i++) {
						Product pr = (Product) data.elementAt(i);
						if (pr.isHasPicture()) {
							cou++;
						}
					}
				}
				// Order lines keyed by product ID. A second line for the same product goes under
				// ID + "xxxx" so both amounts can be shown as "5 +2". A third or later line
				// overwrites that second entry.
				Vector orders = parent.getOrder().getOrderLines((String) cust.getID());
				HashMap prodcodes = new HashMap();
				for (Enumeration e = orders.elements(); e.hasMoreElements();) {
					OrderLine orderLine = (OrderLine) e.nextElement();
					if (orderLine.getProduct() != null) {
						if (prodcodes.get(orderLine.getProduct()) != null) {
							prodcodes.put(orderLine.getProduct() + "xxxx", orderLine);
						} else {
							prodcodes.put(orderLine.getProduct(), orderLine);
						}
					}
				}
				boolean naitaIkka = false;
				boolean nomaxdi = false;
				if (Utils.getSettingStatus("specialprice.nodiscount", parent)) {
					nomaxdi = true;
				}
				if (parent.getEmail().indexOf("nemate") != -1 || parent.getEmail().indexOf("vic") != -1) {
					naitaIkka = true;
				}
				mUrls = new Uri[cou];
				teksts = new String[cou];
				urlProds = new Vector();
				Vector<Integer> cols = new Vector<>();
				Vector<Integer> sels = new Vector<>();
				int cou2 = 0;
				for (int i = 0; i < data.size(); i++) {

					Product prod = (Product) data.elementAt(i);
					String memmo = "";
					if (prodmemo && (prod.memo != null || (parent.memoStuff != null && parent.memoStuff.get(prod.getID() + "|" + cust.getID()) != null))) {
						
						memmo = "MEMO ";
					}
					String s = (String) texts.elementAt(i);
					if (prod.isHasPicture() || Utils.getSettingStatus("gallery.full", parent)) {
						if (cust.hasSpecialPrices() && !isPriceListMode()) {
							double price = parent.getPriceFromCampaignListsFast(prod, cust);
							// -1 means no campaign price. A price equal to the base price adds no
							// marker either, and the long lists are consulted instead.
							if (price != -1 && price != prod.getPrice()) {
								String lineinfo = DataHelper.getLineInfoFromListFast(prod, cust, parent);
								String extra = "";
								if (lineinfo != null && lineinfo.trim().length() > 0) {
									extra = ("(+)");
									if (lineinfo.endsWith("end")) {
										extra = ("(-)");
									}
									if (lineinfo.endsWith("start")) {
										extra = ("(!)");
									}
									if (lineinfo.equals("EXP")) {
										extra = extra + " EXP ";
									}

									if (lineinfo.equals("SOON")) {
										extra = "\u21c8";
									} else {
										if (lineinfo.indexOf("SOON") != -1) {
											extra = extra + "\u21c8";
										}
									}
									// "CENTRAL" alone clears the marker; inside longer info the
									// marker text is removed from lineinfo instead.
									if (lineinfo.equals("CENTRAL")) {
										extra = "";
									} else {
										if (lineinfo.indexOf("CENTRAL") != -1) {
											extra = Utils.remText(lineinfo, extra);
										}
									}
								}
								// Under Movex export the campaign marker is always cleared.
								try {
									if (parent.getExportDriver(null) instanceof MovexExport) {
										extra = "";
									}
								} catch (Exception e) {

								}
								if (!parent.sharedPrefs.getBoolean("priceNot", false)) {
									parent.getNF().format(price);

									// Sets the current currency on parent as a side effect. With a
									// currency, the price is printed raw with the code in quotes,
									// e.g. 12.5'USD'.
									parent.hetkeCurr = null;
									if (parent.priceListsCurrency != null && parent.priceListsCurrency.get(cust.getGroup()) != null) {
										parent.hetkeCurr = (String) parent.priceListsCurrency.get(cust.getGroup());
									}
									String prprice;
									if (parent.hetkeCurr == null) {
										prprice = parent.getNF().format(price);
									} else {
										prprice = price + "'" + parent.hetkeCurr + "'";
									}
									// The VAT-inclusive format overrides the currency form.
									if (parent.isShowPriceWhitVat()) {
										prprice = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
									}
									// A "%%" marker already in the text suppresses the price
									// prefix unless naitaIkka is set.
									if (showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
										// Rounded discount percent against the base price: price
										// 8, base 10 gives (1 - 0.8) * 100 + 0.5 = 20.5, truncated
										// to 20. A price above base gives a negative value.
										int perc = (int) ((1 - (price / (prod.getPrice()))) * 100 + 0.5);
										if (amber) {
											perc = (int) ((1 - (price / (parent.getPriceValue(prod, cust, false, false)))) * 100 + 0.5);
										}
										String pp = "-" + perc;
										// A price more than twice the base drops the percent:
										// price 25, base 10 gives -150 + 0.5, truncated to -149,
										// so pp is empty.
										if (perc < -100) {
											pp = "";
										}
										if (nomaxdi && s.indexOf("%%") != -1) {
											// With nomaxdi, the text up to and including "%%" is
											// dropped and replaced by the campaign price prefix.
											s = "%" + prprice + pp + extra + "% " + s.trim().substring(s.indexOf("%%") + 2).trim();
										} else {
											s = "%" + prprice + pp + extra + "% " + s.trim();
										}
									} else if (!showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
										if (nogreen) {
											s = extra + s.trim() + "  " + lineinfo;
										} else {
											s = "% " + extra + s.trim();
										}
									}
								}
							} else {
								if (!parent.sharedPrefs.getBoolean("priceNot", false)) {
									price = parent.getPriceFromLongListsFast(prod, cust);
									if (price != -1 && price != prod.getPrice()) {
										String prprice = parent.getNF().format(price);
										if (parent.isShowPriceWhitVat()) {
											prprice = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
										}
										if (showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
											int perc = (int) ((1 - (price / (prod.getPrice()))) * 100 + 0.5);
											if (amber) {
												perc = (int) ((1 - (price / (parent.getPriceValue(prod, cust, false, false)))) * 100 + 0.5);
											}
											s = "%l:" + prprice + "-" + perc + "% " + s.trim();
										} else if (!showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
											s = "%l " + s.trim();
										}
									}
								}
							}
						}
						// Products with stock under 10 get a "* " prefix.
						if (prod.getStock() < 10) {
							s = "* " + s;
						}
						// Images are looked up as appDir/image/<product ID>.jpg.
						mUrls[cou2] = Uri.parse(parent.appDir + "/image/" + prod.getID() + ".jpg");
						if (parent.sharedPrefs.getBoolean("priceNot", false)) {
							String prprice = parent.getPriceString(prod, cust);
							// Only the first occurrence of the price text is removed.
							if (s.indexOf(prprice) != -1) {
								int ind = s.indexOf(prprice);
								int len = prprice.length();
								s = s.substring(0, ind) + s.substring(ind + len);
							}
						}
						teksts[cou2] = memmo + s;

						urlProds.add(prod);
						int col = 0;
						if (prodcodes.get(prod.getID()) != null) {
							OrderLine ol = (OrderLine) prodcodes.get(prod.getID());
							// The grid cell value is the first order line's amount truncated to
							// int, or 0 when the product is not ordered.
							col = (int) ol.getAmount();
						}
						cols.add(Integer.valueOf(col));
						int sel = 0;
						if (prod.isSelected()) {
							sel = 1;
						}
						sels.add(Integer.valueOf(sel));
						cou2++;
					}

				}
				if (gw == null) {
					gw = new GridView(parent);
				}
				gw.setAdapter(new MyImageAdapter(parent, mUrls, columns, cols, teksts, null, sels));
				// Index 0 is never restored, since the grid already starts there.
				if (lastSelectedGalleryindex > 0) {
					object = lastSelectedGalleryindex;
					selectAndScroll(lastSelectedGalleryindex);
				}
			} else {
				boolean naitaIkka = false;
				boolean nomaxdi = false;
				if (Utils.getSettingStatus("specialprice.nodiscount", parent)) {
					nomaxdi = true;
				}
				boolean stdbase = Utils.getSettingStatus("pricebase.std", parent);
				if (parent.getEmail() != null && (parent.getEmail().indexOf("nemate") != -1 || parent.getEmail().indexOf("vic") != -1)) {
					naitaIkka = true;
				}
				boolean eanFour = false;
				if ("true".equals(parent.mjProps.getProperty("ean.four.green"))) {
					eanFour = true;
				}
				boolean showExtraList2 = false;
				if ("true".equals(parent.mjProps.getProperty("showExtraList2"))) {
					showExtraList2 = true;
				}

				// Same keying as the grid branch: the first order line under the product ID, a
				// repeated one under ID + "xxxx".
				Vector orders = parent.getOrder().getOrderLines((String) cust.getID());
				HashMap prodcodes = new HashMap();
				for (Enumeration e = orders.elements(); e.hasMoreElements();) {
					OrderLine orderLine = (OrderLine) e.nextElement();
					if (orderLine.getProduct() != null) {
						if (prodcodes.get(orderLine.getProduct()) != null) {
							prodcodes.put(orderLine.getProduct() + "xxxx", orderLine);
						} else {
							prodcodes.put(orderLine.getProduct(), orderLine);
						}
					}
				}
				// Stays 0 unless lastSelectedItem is found in data; it is then used for the scroll
				// at the end.
				object = 0;
				if (data.size() > 0) {
					boolean remPrice = false;
					if (Utils.getSettingStatus("removeIndirectPrice", parent) && cust.direct != null && cust.direct.equals("indirect")) {
						remPrice = true;
					}
					if (list.isRemProdPrice()) {
						remPrice = true;
					}
					// Bounded by both data and texts; prices is read at the same index, so it must
					// be at least as long.
					for (int i = 0; i < data.size() && i < texts.size(); i++) {
						String currprice = (String) prices.elementAt(i);
						Product prod = (Product) getObject(i);
						String memmo = "";
						if (prodmemo && (prod.memo != null || (parent.memoStuff != null && parent.memoStuff.get(prod.getID() + "|" + cust.getID()) != null))) {
							memmo = "MEMO ";
						}
						boolean hasAction = false;
						if (lastSelectedItem != null && prod.getID().equals(lastSelectedItem.getID())) {
							object = i;
						}
						String s = (String) texts.elementAt(i);
						if (prod.getProdActions() != null) {
							s = parent.getProdActionHasString(prod) + s;
						}
						if (list.isRemPalletInfo()) {
							String pall = "<" + (int) prod.getOnPallet() + ">";
							if (prod.onLayer > 0) {
								// The marker must match the text format to be removed: "<4:48>"
								// with a layer count, "<48>" without.
								pall = "<" + (int) prod.onLayer + ":" + (int) prod.getOnPallet() + ">";
							}
							if (s.indexOf(pall) != -1) {
								int ind = s.indexOf(pall);
								int len = pall.length();
								s = s.substring(0, ind) + s.substring(ind + len);
							}
						}
						if (list.isRemProdCode()) {
							if (s.indexOf(prod.getID()) != -1) {
								int ind = s.indexOf(prod.getID());
								int len = prod.getID().length();
								s = s.substring(0, ind) + s.substring(ind + len);
							}
							// EANs of 5 characters or fewer are left in the text.
							if (prod.getEAN() != null && prod.getEAN().length() > 5) {
								if (s.indexOf(prod.getEAN()) != -1) {
									int ind = s.indexOf(prod.getEAN());
									int len = prod.getEAN().length();
									s = s.substring(0, ind) + s.substring(ind + len);
								}
							}
						}
						if (list.isRemStockAmount()) {
							// Removes the span from the last "[" to the last "]".
							if (s.indexOf("[") != -1 && s.indexOf("]") != -1) {
								int ind = s.lastIndexOf("[");
								int len = s.lastIndexOf("]") - ind + 1;
								s = s.substring(0, ind) + s.substring(ind + len);
							}
						}
						if (remPrice) {
							String prprice = parent.getPriceString(prod, cust);
							if (s.indexOf(prprice) != -1) {
								int ind = s.indexOf(prprice);
								int len = prprice.length();
								s = s.substring(0, ind) + s.substring(ind + len);
							}
						}
						double price = 0;
						String prprice;
						String prpriceVat;
						int perc;
						if (parent.getSelectedCustomer().hasSpecialPrices() && !isPriceListMode()) {
							price = parent.getPriceFromCampaignListsFast(prod, cust);
							if (price != -1 && price != prod.getPrice()) {
								String lineinfo = DataHelper.getLineInfoFromListFast(prod, cust, parent);
								String extra = "";
								if (lineinfo != null && lineinfo.trim().length() > 0) {
									extra = ("(+)");
									if (lineinfo.endsWith("end")) {
										extra = ("(-)");
									}
									if (lineinfo.endsWith("start")) {
										extra = ("(!)");
									}
									if (lineinfo.equals("EXP")) {
										extra = extra + " EXP ";
									}

									if (lineinfo.equals("SOON")) {
										extra = "\u21c8";
									} else {
										if (lineinfo.indexOf("SOON") != -1) {
											extra = extra + "\u21c8";
										}
									}
									if (lineinfo.equals("CENTRAL")) {
										extra = "";
									} else {
										if (lineinfo.indexOf("CENTRAL") != -1) {
											extra = Utils.remText(lineinfo, extra);
										}
									}
								}
								try {
									if (parent.getExportDriver(null) instanceof MovexExport) {
										extra = "";
									}
								} catch (Exception e) {

								}
								parent.getNF().format(price);
								parent.hetkeCurr = null;
								if (parent.priceListsCurrency != null && parent.priceListsCurrency.get(cust.getGroup()) != null) {
									parent.hetkeCurr = (String) parent.priceListsCurrency.get(cust.getGroup());
								}
								// Same currency rule as the grid: the raw price plus the quoted
								// currency code, unless VAT display overrides it.
								if (parent.hetkeCurr == null) {
									prpriceVat = parent.getNF().format(price);
								} else {
									prpriceVat = price + "'" + parent.hetkeCurr + "'";
								}
								if (parent.isShowPriceWhitVat()) {
									prpriceVat = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
								}
								if (showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
									// Same rounding as the grid: price 8, base 10 gives 20. The
									// percent is hidden below -100, meaning a price over twice the
									// base.
									perc = (int) ((1 - (price / (prod.getPrice()))) * 100 + 0.5);
									if (amber) {
										perc = (int) ((1 - (price / (parent.getPriceValue(prod, cust, false, false)))) * 100 + 0.5);
									}
									String pp = "-" + perc;
									if (perc < -100) {
										pp = "";
									}
									if (nomaxdi && s.indexOf("%%") != -1) {
										s = "%" + prpriceVat + pp + extra + "% " + s.trim().substring(s.indexOf("%%") + 2).trim();
									} else {
										s = "%" + prpriceVat + pp + extra + "% " + s.trim();
									}
									hasAction = true;
								} else if (!showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka)) {
									if (nogreen) {
										if ("true".equals(parent.mjProps.getProperty("prodlist.showlineinfo"))) {
											s = extra + s.trim();
										} else {
											s = extra + s.trim() + "  " + lineinfo;
										}
									} else {
										s = "% " + extra + s.trim();
									}
								}
							} else {
								price = parent.getPriceFromLongListsFast(prod, cust);
								if (price != -1 && price != prod.getPrice()) {
									prprice = parent.getNF().format(price);
									if (parent.isShowPriceWhitVat()) {
										prprice = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
									}
									// Under Movex export, long-list prices add no marker.
									if (showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka) && !movex) {
										perc = (int) ((1 - (price / (prod.getPrice()))) * 100 + 0.5);
										if (amber) {
											perc = (int) ((1 - (price / parent.getPriceValue(prod, cust, false, false))) * 100 + 0.5);
											
										}
										s = "%l:" + prprice + "-" + perc + "% " + s.trim();
										hasAction = true;
									} else if (!showpr && price > 0 && (s.indexOf("%%") == -1 || naitaIkka) && !movex) {
										s = "%l " + s.trim();
									}
								}
							}
						}
						double kogus = 0;
						// A price of 0 (no special prices) is still stored; only -1 is skipped.
						// Expects currentAlePrices to be set before this method runs.
						if (price != -1) {
							currentAlePrices.put(prod.getID(), Double.valueOf(price));
						}
						if (!isPriceListMode()) {
							// selDiscount -1 means none. The -2, -3 and -4 values are shown as
							// fixed labels; other negative values are shown as a surcharge with
							// "+".
							if (prod.getSelDiscount() != -1 && !parent.isCashRegisterMode()) {
								if (price <= 0 || (parent.getEmail().indexOf("jungent") != -1) || parent.getEmail().indexOf("amber") != -1
											|| getSM().getEmail().indexOf("interb") != -1 || stdbase) {
								price = prod.getPrice();
								}
								if (price == 0 || "true".equals(parent.mjProps.getProperty("ox.std"))) {
									price = parent.getPriceValue(prod, cust, false, false);
								}
								prprice = parent.getNF().format((1.0d - (prod.getSelDiscount() / 100)) * price);
								if (parent.isShowPriceWhitVat()) {
									prprice = this.nfvat.format((1.0d - (prod.getSelDiscount() / 100)) * price * (prod.getVat(cust) + 100) / 100);
								}
								String eesl = "<<TEST>>";
								if (parent.getProperties().getProperty("tester.text") != null) {
									eesl = "<<" + parent.getProperties().getProperty("tester.text") + ">>";
								}
								// The tester.text property renames only the -2 label. In the
								// order-line branch below, -2 always shows "<<TEST>>".
								if (prod.getSelDiscount() == -2) {

									s = eesl + s.trim();
								} else if (prod.getSelDiscount() == -3) {
									eesl = "<<NODISC>>";
									s = eesl + s.trim();
								} else if (prod.getSelDiscount() == -4) {
									eesl = "<<BONUS>>";
									s = eesl + s.trim();
								} else {
									double ddd = prod.getSelDiscount();
									String pluss = "+" + parent.getNF().format(-1 * ddd) + "% ";
									String minus = "-" + parent.getNF().format(ddd) + "% ";
									if (parent.isShowPriceWhitVat()) {
										prprice = this.nfvat.format((1.0d - (prod.getSelDiscount() / 100)) * price * (prod.getVat(cust) + 100) / 100);
										pluss = "+ ";
										minus = "- ";
									}
									if ("true".equals(parent.getProperties().getProperty("prodlist.nopercent"))) {
										pluss = "";
										minus = "";
									}
									if (prod.getSelDiscount() < 0) {
										s = "<<" + pluss + prprice + ">>" + s.trim();
									} else {
										s = "<<" + minus + prprice + ">>" + s.trim();
									}
								}
							} else {

								// On phones, names over 100 characters get the base price in
								// quotes as a prefix, unless the text already starts with "%" or
								// product codes are hidden.
								if ((prod.getName().length() > 100) && !parent.isTablet && !parent.isNote && !s.startsWith("%") && !parent.sharedPrefs.getBoolean("remProdCode", false)) {
									price = prod.getPrice();
									if (price == 0) {
										price = parent.getPriceValue(prod, cust, false, false);
									}
									String prprice1 = parent.getNF().format(price);
									if (parent.isShowPriceWhitVat()) {
										prprice1 = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
									}
									s = "'" + prprice1 + "' " + s.trim();

								}
							}
							if (prod.getSelectedAction() != null) {
								s = "<<-" + prod.getSelectedAction() + "->>" + s.trim();
							}
							if (prod.hasCustAction && prod.getProdActions() != null) {
								Iterator iit = prod.getProdActions().iterator();
								while (iit.hasNext()) {
									ActionLine al = (ActionLine) iit.next();
									if ((al.custid != null && (al.custid.equals(cust.getID()) || al.custid.equals(cust.getPayer())))
											|| (al.getActGroup() != null && cust.getGroup() != null && cust.getGroup().indexOf(al.getActGroup()) != -1)) {
										// The "ActC" prefix is added at most once, for the first
										// action matching the customer, the payer or the customer
										// group.
										if (!s.contains("Act")) {
											s = "ActC " + s.trim();
										}
										break;
									}
								}
							}
							// The selected amount and the order-line amount both prepend a
							// "||amount||" block. The detail view later keeps only the text after
							// the last "||".
							if (prod.getSelectedAmount() != 0) {
								kogus = prod.getSelectedAmount();

								String x = "";
								try {
									if (prodAmounts != null && prod != null
											&& Double.parseDouble("" + String.valueOf(prodAmounts.get(prod.getID()))) != 0) {
										x = " +" + parent.getNF().format(Double.parseDouble("" + String.valueOf(prodAmounts.get(prod.getID()))));
									}
								} catch (Exception e) {

								}
								s = "||" + parent.getNF().format(kogus) + x + "|| " + s.trim();
								if (prodAmounts != null && prod != null) {
									prodAmounts.put(prod.getID(), kogus);
								}
								parent.orderLinesInEnteredOrder.add(prod);
								parent.addProdListOrders();

							}
							if (prodcodes.get(prod.getID()) != null) {
								OrderLine ol = (OrderLine) prodcodes.get(prod.getID());
								if (ol.getDiscount() != -1 && ol.getDiscount() != 0) {
									double disc = ol.getDiscount();
									double pr = ol.getPrice();
									String prprice1 = parent.getNF().format(pr);
									if (parent.isShowPriceWhitVat()) {
										if (price != -1 && price != 0 && (getSM().getEmail().indexOf("amber") == -1 && getSM().getEmail().indexOf("interb") == -1)) {
											prprice1 = this.nfvat.format((prod.getVat(cust) + 100) * price / 100);
										} else {
											prprice1 = this.nfvat.format((prod.getVat(cust) + 100) * pr / 100);
										}
									}
									if (disc == -2) {

										s = "<<TEST>>" + s.trim();
									} else if (disc == -3) {

										s = "<<NODISC>>" + s.trim();
									} else if (disc == -4) {

										s = "<<BONUS>>" + s.trim();
									} else {
										String pluss = "+" + parent.getNF().format(-1 * disc) + "% ";
										String minus = "-" + parent.getNF().format(disc) + "% ";
										if ("true".equals(parent.getProperties().getProperty("prodlist.nopercent"))) {
											pluss = "";
											minus = "";
										}
										if (parent.isShowPriceWhitVat()) {
											pluss = "+% ";
											minus = "-% ";
										}
										if (disc < 0) {
											s = "<<" + pluss + prprice1 + ">>" + s.trim();
										} else {
											// A 100 percent discount shows the price as "0"
											// whatever the stored line price is.
											if (disc == 100) {
												prprice1 = "0";
											}
											s = "<<" + minus + prprice1 + ">>" + s.trim();

										}
									}

								}

								// The order-line amount replaces the selected amount in kogus and
								// prodAmounts.
								kogus = ((OrderLine) prodcodes.get(prod.getID())).getAmount();
								String x = "";
								if (prodcodes.get(prod.getID() + "xxxx") != null) {
									double teinerida = ((OrderLine) (prodcodes.get(prod.getID() + "xxxx"))).getAmount();
									x = " +" + parent.getNF().format(teinerida);
								}
								s = "||" + parent.getNF().format(kogus) + x + "|| " + s;
								if (prodAmounts != null && prod != null) {
									prodAmounts.put(prod.getID(), kogus);
								}

							}
							if (parent.sharedPrefs.getBoolean("listing.button", false) && cust.fixx != null) {
								if (cust.hasFixedProduct(prod)) {
									s = "LISTED " + s;
								}
							}
							// Supervisor markers take precedence over out-of-stock markers.
							// custPrices is used when set; the history memory is used only when
							// custPrices is null.
							if (parent.superVisor != null && parent.superVisor.visorList != null
									&& parent.superVisor.visorList.getLineForSelected(cust, prod) != null) {
								if (parent.superVisor.visorList.getLineForSelected(cust, prod).getResInt3() == 888) {
									s = "sv+ " + s;
								} else if (parent.superVisor.visorList.getLineForSelected(cust, prod).getResInt3() == 999) {
									if (!s.startsWith("sv-")) {
										s = "sv- " + s;
									}
								} else if (parent.superVisor.visorList.getLineForSelected(cust, prod).getNormalPrice() > 0) {
									s = "pr+ " + s;
								}
							} else if (custPrices != null || custOOSHisMemory != null) {
								if (!parent.sharedPrefs.getBoolean("rem_OOS_Colors", false)) {
									if (custPrices != null) {
										String date = (String) custPrices.get(prod.getID());
										if (date != null) {
											// Stored value format: text ending in "+" or "-" is
											// shown without that last character, e.g. "ab+"
											// becomes "o+ ab ". Otherwise only the text after the
											// first "*" is shown.
											if (date.endsWith("+")) {
												s = "o+ " + date.substring(0, date.length() - 1) + " " + s;
											} else if (date.endsWith("-")) {
												s = "o- " + date.substring(0, date.length() - 1) + " " + s;
											} else if(date.contains("*")){
												String asi = date.substring(date.indexOf("*")+1);
												s = "o- " + asi + " " + s;
											}

										}
									} else if (custOOSHisMemory != null) {
										String date = custOOSHisMemory.get(prod.getID());
										if (date != null) {
											if (date.endsWith("+")) {
												s = "o+ " + date.substring(0, date.length() - 1) + " " + s;
											} else if (date.endsWith("-")) {
												s = "o- " + date.substring(0, date.length() - 1) + " " + s;
											}else if(date.contains("*")){
												String asi = date.substring(date.indexOf("*")+1);
												s = "o- " + asi + " " + s;
											}

										}
									}
								}
							}
							// In cash-register mode the discount is appended at the end instead of
							// the price prefix.
							if (prod.getSelDiscount() != -1 && prod.getSelDiscount() != 0 && parent.isCashRegisterMode()) {
								s = s.trim() + "<<-" + parent.getNF().format(prod.getSelDiscount()) + "%>>";
							}
						}
						boolean mustDist = false;
						if (cust.getProductsDist() != null) {
							HashSet hh = cust.getProductsDist();
							if (hh.contains(prod.getID())) {
								mustDist = true;
							}
						}
						// showStatus 1 fills the detail list (list2); any other value fills the
						// plain list.
						if (showStatus == 1) {
							String res = "";
							String res1 = "";
							String res3 = "";
							CustProd cp = cust.getCustProd(prod.getID());
							if (list.isRemStockAmount()) {
								if (s.indexOf("[") != -1 && s.indexOf("]") != -1) {
									int ind = s.lastIndexOf("[");
									int len = s.lastIndexOf("]") - ind + 1;
									s = s.substring(0, ind) + s.substring(ind + len);
								}
							}
							if (cp != null) {
								// The open amount is prefixed only if the text does not already
								// start with "[".
								if (cp.getOpenAmount() > 0 && !s.startsWith("[")) {
									s = "[" + (int) cp.getOpenAmount() + "] " + s;
								}
								if (cp.getSoldString() != null && cp.getSoldString().trim().length() > 0) {
									res = res1 + " " + res3 + " " + cp.getSoldString();
								}
								if (cp.getSuggestion() > 0) {
									res = res + ":" + cp.getSuggestion() + ":";
								}
							}
							String extra = "";
							String lineinfo = DataHelper.getLineInfoFromListFast(prod, parent.getSelectedCustomer(), parent);
							if (lineinfo != null && lineinfo.trim().length() > 0) {
								extra = ("(+)");
								// Later matches override earlier ones, so an "end" or "start"
								// suffix replaces the AV/CP/OB/IP markers.
								if (lineinfo.endsWith("AV")) {
									extra = ("(+)AV ");
								}
								if (lineinfo.endsWith("CP")) {
									extra = ("(+)CP ");
								}
								if (lineinfo.endsWith("OB")) {
									extra = ("(+)OB ");
								}
								if (lineinfo.endsWith("IP")) {
									extra = ("(+)IP ");
								}
								if (lineinfo.endsWith("end")) {
									extra = ("(-)");
								}
								if (lineinfo.endsWith("start")) {
									extra = ("(!)");
								}
								if (lineinfo.equals("EXP")) {
									extra = extra + " EXP ";
								}
								if (lineinfo.equals("SOON")) {
									extra = "\u21c8";
								} else {
									if (lineinfo.indexOf("SOON") != -1) {
										extra = extra + "\u21c8";
									}
								}
								if (lineinfo.equals("CENTRAL")) {
									extra = "";
								} else {
									if (lineinfo.indexOf("CENTRAL") != -1) {
										extra = Utils.remText(lineinfo, extra);
									}
								}
							}
							MyItemDetails newItem = new MyItemDetails();
							if (s.contains("||")) {
								// Keeps only the text after the last "||", so amount blocks do not
								// show in the name; the amount goes to setItemAmount instead.
								s = s.substring(s.lastIndexOf("||") + 2).trim();
							}
							if (prod.getProdActions() != null) {
								s = parent.getProdActionHasString(prod) + s;
							}
							if (list.isRemProdCode()) {
								if (s.indexOf(prod.getID()) != -1) {
									int ind = s.indexOf(prod.getID());
									int len = prod.getID().length();
									s = s.substring(0, ind) + s.substring(ind + len);
								}
								if (prod.getEAN() != null && prod.getEAN().length() > 5) {
									if (s.indexOf(prod.getEAN()) != -1) {
										int ind = s.indexOf(prod.getEAN());
										int len = prod.getEAN().length();
										s = s.substring(0, ind) + s.substring(ind + len);
									}
								}
							}
							newItem.setItemCode(prod.getID());
							newItem.setItemEAN(prod.getEAN());
							newItem.setItemAmount(kogus);
							newItem.itemMustStatus = mustDist;
							newItem.hasApplyPromoStatus = prod.hasApplyPromo;
							double lpr = prod.getPrice();
							String aaa = "";
							double pre = parent.getPriceValue(prod, cust, false, false);
							// Price priority for the detail row: the campaign price overrides the
							// long-list price, which overrides getPriceValue, which overrides the
							// base price. Each later positive check overwrites lpr and the marker.
							if (pre > 0 && pre != prod.getPrice()) {
								lpr = pre;
								if (!Utils.getSettingStatus("info.nobaseprice", parent)) {
									aaa = extra + "%% ";
								}
							}
							pre = parent.getPriceFromLongListsFast(prod, cust);
							if (pre > 0 && pre != prod.getPrice()) {
								lpr = pre;
								aaa = extra + "l% ";
							}
							pre = parent.getPriceFromCampaignListsFast(prod, cust);
							if (pre > 0) {
								lpr = pre;
								aaa = extra + "%% ";
							}
							if (parent.isShowPriceWhitVat()) {
							try{	
								// VAT-inclusive conversion: VAT 20 and price 10 give 12. An
								// exception leaves the net price in lpr.
								lpr = (prod.getVat(cust) + 100) * lpr / 100;
							}catch(Exception e){
								
							}
							}
							if (!parent.sharedPrefs.getBoolean("priceNot", false)) {
								newItem.setItemPrice(hind + aaa + parent.getCf().format(lpr));
							}
							if (list2.remPalletInfo) {
								String pall = "<" + (int) prod.getOnPallet() + ">";
								if (prod.onLayer > 0) {
									pall = "<" + (int) prod.onLayer + ":" + (int) prod.getOnPallet() + ">";
								}
								if (s.indexOf(pall) != -1) {
									int ind = s.indexOf(pall);
									int len = pall.length();
									s = s.substring(0, ind) + s.substring(ind + len);
								}
							}
							if (prod.hasCustAction && prod.getProdActions() != null) {
								Iterator iit = prod.getProdActions().iterator();
								while (iit.hasNext()) {
									ActionLine al = (ActionLine) iit.next();
									if ((al.custid != null && (al.custid.equals(cust.getID()) || al.custid.equals(cust.getPayer())))
											|| (al.getActGroup() != null && cust.getGroup() != null && cust.getGroup().indexOf(al.getActGroup()) != -1)) {
										if (!s.contains("Act")) {
											s = "ActC " + s.trim();
										}
										break;
									}
								}
							}
							// The product ID and the formatted price are cut out of the combined
							// name, because they have their own fields.
							newItem.setItemName(Utils.remText(Utils.remText(memmo + s, prod.getID()).replaceAll("\u00c2", " ").trim() + "  " + res.trim(),
									parent.getCf().format(lpr)));
							newItem.setId(i);
							double stock = prod.getStock();
							if (dealer != null) {
								long stocka = dealer.getStock(prod);
								if (stocka != -1) {
									stock = stocka;
								}
							}
							if (brProds != null && brProds.get(prod.getID()) != null) {
								stock = stock + brProds.get(prod.getID()).doubleValue();
							}
							newItem.setItemStock(stock);
							if (showExtraList2 && prod.getPartii() != null) {
								newItem.itemExtra = prod.getPartii();
							}
							// Lists of 150 products or more are set to load from SD.
							if (data.size() < 150) {
								list2.setLoadFromSD(false);
							} else {
								list2.setLoadFromSD(true);
							}
							list2.add(newItem, i);
						} else {
							boolean noLeftPadding = true;
							if (hasAction && !normpr) {
								double pre = parent.getPriceValue(prod, cust, false, false);
								String listPrice;
								if (pre > 0) {
									listPrice = pre + "";
								} else {
									listPrice = prod.getPrice() + "";
								}
								if (s.contains(listPrice)) {
									int ind = s.lastIndexOf(listPrice);
									// ind cancels out, so len is the list price length plus 2. For
									// "12.5" the removal is 6 characters. If the tail is shorter,
									// the exception leaves s unchanged.
									int len = s.lastIndexOf(listPrice) - ind + (listPrice).length() + 2;
									try {
										s = s.substring(0, ind) + s.substring(ind + len);
									} catch (Exception e) {

									}
								}

							}
							// "|q" turns left padding on and is removed; only its first occurrence
							// is removed.
							if (s.indexOf("|q") != -1) {
								noLeftPadding = false;
								s = s.substring(0, s.indexOf("|q")) + s.substring(s.indexOf("|q") + 2);
							}
							if (nogreen && !latvia) {
								// The line breaks before "(" only when it sits past position 10;
								// otherwise it breaks before the first "{", if any.
								if (s.indexOf("(") > 10) {
									s = s.substring(0, s.indexOf("(")) + System.getProperty("line.separator") + "    " + s.substring(s.indexOf("("));
								} else if (s.indexOf("{") != -1) {
									s = s.substring(0, s.indexOf("{")) + System.getProperty("line.separator") + "    " + s.substring(s.indexOf("{"));
								}
							}
							String boldable = prod.getID();
							if (parent.sharedPrefs.getBoolean("showNameBold", false)) {
								if (prod.namelen > 0) {
									boldable = prod.getName().substring(0, prod.namelen);
								}
							}
							// Maps the displayed text back to the product ID. Identical texts keep
							// the last product's ID.
							prods.put(s, prod.getID());
							String eee = null;
							if (prod.getEAN() != null && prod.getEAN().length() > 0 && !prod.getEAN().equals(prod.getID())) {
								eee = prod.getEAN();
								// With eanFour, only the last four EAN characters are shown, and
								// only when the product name contains them.
								if (eanFour && prod.getEAN().length() > 4) {
									String aaa = prod.getEAN().substring(prod.getEAN().length() - 4);
									if (prod.getName().contains(aaa)) {
										eee = aaa;
									}
								}
							}
							double stock = prod.getStock();
							if (dealer != null) {
								long stocka = dealer.getStock(prod);
								if (stocka != -1) {
									stock = stocka;
								}
							}
							if (brProds != null && brProds.get(prod.getID()) != null) {
								stock = stock + brProds.get(prod.getID()).doubleValue();
							}
							boolean priceListPriceGreen = false;
							// Green marks a base price that differs from the currentPrices entry.
							// Expects currentPrices to hold an entry for every listed product ID.
							if (prod.getPrice() != currentPrices.get(prod.getID()).doubleValue()) {
								priceListPriceGreen = true;
							}
							list.add(s, boldable, i, stock, Boolean.valueOf(prod.isDiffColor()), eee, (int) prod.getOnPallet(), currprice, mustDist,
									(prod.isStatusNEW() || prod.isStatusOUT()), prod.getType(), Utils
											.remText(prod.getMinprice() + "", ".0"), noLeftPadding, prod.getProdAnalogs(), prod.onLayer, kogus, prod.isStatusOUT(),
									priceListPriceGreen, prod.hasApplyPromo);
							list.eanFour = eanFour;
						}

					}
				}

				if (lastSelectedItem != null) {
					try {
						String name = Utils.filter(lastSelectedItem.getName().replaceAll(" \u00c2", " ").replaceAll("\u00b9", " ")).trim();
						name = Utils.remText(name, "|a");
						if (parent.isTablet) {
							pad.setTitle(Html.fromHtml("<big>" + name + "</big>"));
						} else {
							pad.setTitle(name);
						}
					} catch (Exception e) {
					}
				}
				// Scrolls only after a filter was used, and never to index 0.
				if (object != 0 && filterUsed2) {
					selectAndScroll(object);
					filterUsed2 = false;
				}
			}
		}

		// The update message goes out only while this view is visible.
		if (this.isShown()) {
			Message m = new Message();
			m.what = 324;
			parent.myViewUpdateHandler.sendMessage(m);

		}
		// Reapplies the current search text to whichever list was rebuilt, so a refresh keeps the
		// filter.
		if (parent.prodField.getText().length() > 0) {
			String asix = parent.prodField.getText().toString();
			if (showStatus == 1) {

				list2.getFilter().filter(asix);
			} else {

				list.getFilter().filter(asix);
			}
		}

	}

}
