package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class DialogShowers {

	/**
	 * Lists tara products whose ordered amount plus the customer's allowed amount is below zero,
	 * and shows them in an InfoDialog. Returns true when such a product is found or when any text
	 * was added to the dialog.
	 */
	public static boolean showTaraWarning(String custid, SalesModule sm) {
		boolean rssse = false;
		Order ord = sm.getOrder().getOrderForCustomer(custid);
		Vector minuslines = ord.getMinusAmountLines();
		Iterator enumer = ord.getOrderLines().iterator();
		HashMap taarad = new HashMap();// Tarade nimekiri
		Customer cust = (Customer) sm.kliendid.get(custid);
		HashMap lubatud = new HashMap();
		ArrayList vvv = cust.getProducts(sm); // Kustomeri tooted
		for (Iterator enume = vvv.iterator(); enume.hasNext();) {
			CustProd cp = (CustProd) enume.next(); // Tootele eelviimase
													// hinna saamiseks.
			if (cp.getLastDate() != null && cp.getLastDate().equals("tara")) {
				// Only customer products whose last-date field holds the marker "tara" count as
				// allowances, and their last amount is the allowed quantity. If a product ID
				// repeats, the later entry overwrites the earlier one.
				lubatud.put(cp.getProdID(), "" + cp.getLastAmount());
				// eelviimane hind hoiab kogust
			}
		}
		System.out.println("Taara Lubatud " + lubatud.toString());
		ArrayList troubles = new ArrayList();
		StringBuffer sb = new StringBuffer();
		while (enumer.hasNext()) {
			OrderLine ol = (OrderLine) enumer.next();
			// Otsime tarad antud tootele
			if (sm.tooted == null || ol.getProduct() == null)
				continue;
			Product pr = (Product) sm.tooted.get(ol.getProduct());
			if (pr == null || ol.getProduct() == null)
				continue;

			Vector tararel = pr.getTaraRelation();
			if (tararel == null)
				continue;
			Iterator en = tararel.iterator();
			while (en.hasNext()) {
				Toode tt = (Toode) en.next();
				if (taarad.get(tt.ID) != null) {
					double kk = Double.valueOf("" + taarad.get(tt.ID));
					// The tara need of a line is tt.ko times the line amount. For example, ko 2
					// and amount -3 give -6, which is added to any total already kept for that
					// tara.
					double kogus = tt.ko * ol.getAmount();
					// Kui selle tarale seotud toode on selle tarafirma poolt
					// esindatud siis peab ka selle firma taara lubatud olema!
					if (tt.loc != null && tt.loc.equals("1")
							&& !troubles.contains(tt.ID)) {
						// Only taras with loc "1" go into troubles, and only those get a line in
						// the first report. The contains check keeps each ID in the list once.
						troubles.add(tt.ID);
					}

					taarad.put(tt.ID, "" + (kk + kogus));
				} else {
					taarad.put(tt.ID, "" + (tt.ko * ol.getAmount()));
					if (tt.loc != null && tt.loc.equals("1")
							&& !troubles.contains(tt.ID)) {
						troubles.add(tt.ID);
					}
				}

			}

		}
		ArrayList solvedtaras = new ArrayList();
		if (taarad.size() > 0) {
			for (Iterator ee1 = taarad.keySet().iterator(); ee1.hasNext();) {
				String taraid = (String) ee1.next();

				Product tara = (Product) sm.tooted.get(taraid); // Otsime taara
																// locali
				// seda toodet korrigeerivad read
				double kkk = Double.valueOf((String) taarad.get(taraid));

				double luba = 0;
				// With no allowance for this tara, parsing a null string throws and luba stays 0.
				try {
					// tarad on mingothver lubatud juba
					luba = Double.parseDouble((String) lubatud.get(taraid));
				} catch (Exception e) {
				}
				// ccc keeps the ordered total from before the allowance is added, because the
				// report prints it.
				double ccc = kkk;
				// lahutakse tellitud taarast lubatud taara hulk ja saadakse
				// +/- jaak
				kkk = kkk + luba;
				// The tara must exist among the products and also be on the order itself.
				if ((tara != null && ord.hasProduct(tara) && kkk < 0 && kkk != 0)
						|| (tara != null && ord.hasProduct(tara) && kkk < 0)) {

					if (troubles.contains(taraid)) {
						String add = " !!";

						rssse = true;
						// Otsime minusarehulka
						double minusl = sm.getOrderLineMinSum(taraid,
								minuslines);

						// The (int) casts truncate toward zero, so -2.7 prints as -2.
						sb.append(add + Utils.filter(tara.getName()) + "\n\t"
								+ (int) minusl + add + "\t"
								+ sm.getStringR(R.string.ordonordertr) + "\n\t"
								+ (int) -(minusl - ccc) + "\t"
								+ sm.getStringR(R.string.allowedtr) + "\n\t"
								+ (int) luba + "\tKl. atlikums \n\n");
					}
				}
				// Every computed tara is marked solved, reported or not, so the second pass below
				// never lists it again.
				solvedtaras.add(taraid);
			}

		}
		// Second pass: negative lines of TARA-group products that no relation covered are reported
		// with an allowance of 0.
		Iterator enu = ord.getOrderLines().iterator();
		while (enu.hasNext()) {
			OrderLine ll = (OrderLine) enu.next();
			if (ll.getProduct() == null || sm.tooted == null)
				continue;
			Product ppp = (Product) (Product) sm.tooted.get(ll.getProduct());
			if (ppp != null && ppp.getGroup() != null
					&& ppp.getGroup().equals("TARA")
					&& !solvedtaras.contains(ll.getProduct())) {

				if (ll.getAmount() < 0) {
					sb.append("" + Utils.filter(ppp.getName().toString())
							+ "\n\t" + sm.getStringR(R.string.ordonordertr)
							+ ": " + ll.getAmount() + "\n" + "\t"
							+ sm.getStringR(R.string.allowedtr) + ": " + "0"
							+ "\n\n");
					// Marks the product so a second negative line for it is not listed again.
					solvedtaras.add(ppp.getID());
				}
			}
		}

		// A buffer holding only whitespace does not open the dialog.
		if (sb.toString().trim().length() > 0) {
			rssse = true;
			InfoDialog ii = new InfoDialog(sm, false, false, null, false,
					false, false);
			ii.setTitle(sm.getStringR(R.string.tarapr));
			ii.ta.setText(sb.toString());
			ii.remListBtn();

			// A failure in show() is swallowed, and true is still returned.
			try {

				ii.show();
			} catch (Exception e) {
				// Mingid est androidi
			}
		}

		return rssse;
	}

	/**
	 * Reports negative lines of taraDeal products, but only for customers whose taraDeal is set.
	 * Y, N and X each pick a label, and any other value keeps the default label.
	 */
	public static boolean showTaraDealWarning(String custid, SalesModule sm) {
		boolean rssse = false;
		Order ord = sm.getOrder().getOrderForCustomer(custid);
		Vector minuslines = ord.getMinusAmountLines();
		HashMap taarad = new HashMap();// Tarade nimekiri
		Customer cust = (Customer) sm.kliendid.get(custid);
		HashMap lubatud = new HashMap();
		StringBuffer sb = new StringBuffer();

		if (cust != null && cust.taraDeal != null) {
			Iterator enu = ord.getOrderLines().iterator();
			while (enu.hasNext()) {
				OrderLine ll = (OrderLine) enu.next();
				if (ll.getProduct() == null || sm.tooted == null)
					continue;
				Product ppp = (Product) (Product) sm.tooted
						.get(ll.getProduct());
				if (ppp != null && ppp.taraDeal) {// taraDeal
					if (ll.getAmount() < 0) {
						String ii = "\'NAV Dep. līgums\'";
						if (cust.taraDeal != null
								&& cust.taraDeal.equals("Y"))
							ii = "\'Dep līg - autom. ar presi\'";
						if (cust.taraDeal != null
								&& cust.taraDeal.equals("N"))
							ii = "\'Dep līg. - manuāli\'";

						if (cust.taraDeal != null
								&& cust.taraDeal.equals("X"))
							ii = "\'Dep līg - autom. bez preses\'";
						sb.append(""
								+ Utils.filter(ppp.getName().toString())
								+ "\n\t"
								+ sm.getStringR(R.string.ordonordertr)
								+ " "
								+ ii);
					}
				}
			}
		}
		if (sb.toString().trim().length() > 0) {
			rssse = true;
			InfoDialog ii = new InfoDialog(sm, false, false, null, false,
					false, false);
			ii.setTitle(sm.getStringR(R.string.tarapr));
			ii.ta.setText(sb.toString());
			ii.remListBtn();

			try {

				ii.show();
			} catch (Exception e) {
				// Mingid est androidi
			}
		}

		return rssse;
	}

	// Barkoodi naitamiseks
	public static void showBarcode(final Product prod, final SalesModule conc) {
		if (prod.getEAN() != null) {
			float size = 3F;
			// Notes and screens with a scale above 1.5 get the larger bar size.
			if (conc.isNote || conc.scale > 1.5) {
				size = 5F;
			}
			AndroidBarcodeView droid = new AndroidBarcodeView(conc, prod
					.getEAN(), size);
			AlertDialog.Builder builder = new AlertDialog.Builder(conc);

			builder.setTitle(conc.getStringR(R.string.ean));
			builder
					.setView(droid)
					.setCancelable(false)
					.setNegativeButton(conc.getStringR(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							})

					.setPositiveButton("Copy EAN",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ClipboardManager clipboard = (ClipboardManager) conc
											.getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setPrimaryClip(ClipData
											.newPlainText(prod.getEAN(), prod
													.getEAN()));
									conc.setStatus("Copied :" + prod.getEAN());
									dialog.dismiss();

								}
							});

			AlertDialog aa = builder.create();

			aa.show();
			// AlertDialog.getButton returns null until the dialog is shown, so the sizes must be
			// set after show().
			aa.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			aa.getButton(DialogInterface.BUTTON_POSITIVE)
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

		}
	}

	/**
	 * Returns false when the question was already filled within the current period of freq.
	 * Returns true when there is no record or when freq is not recognised.
	 */
	public static boolean showQuest(String freq, String qid, SalesModule sm) {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH); // 0....11
		int year = cal.get(Calendar.YEAR);
		int week = cal.get(Calendar.WEEK_OF_YEAR); // 1....52
		boolean week1 = Utils.isEven(week);
		int quarter = 1;
		if (month == Calendar.APRIL || month == Calendar.MAY
				|| month == Calendar.JUNE) {
			quarter = 2;
		} else if (month == Calendar.JULY || month == Calendar.AUGUST
				|| month == Calendar.SEPTEMBER) {
			quarter = 3;
		} else if (month == Calendar.OCTOBER || month == Calendar.NOVEMBER
				|| month == Calendar.DECEMBER) {
			quarter = 4;
		}

		Calendar done = null;
		// The key is the customer ID followed by qid, and the value is epoch milliseconds.
		if (sm.superVisorFilledByID != null
				&& sm.superVisorFilledByID.get(
						"" + sm.getSelectedCustomer().getID() + qid) != null) {
			long lll = Long.parseLong(""
					+ sm.superVisorFilledByID.get(
							"" + sm.getSelectedCustomer().getID() + qid));
			done = Calendar.getInstance();
			done.setTimeInMillis(lll);
		}

		// Kontrollime Once
		if (sm.superVisorFilledByID != null
				&& sm.superVisorFilledByID.get(qid + "ONCE") != null) {
			long lll = Long.parseLong(""
					+ sm.superVisorFilledByID.get(qid + "ONCE"));
			done = Calendar.getInstance();
			done.setTimeInMillis(lll);

		}

		if (done != null) {
			int monthdone = done.get(Calendar.MONTH); // 0....11
			int daydone = done.get(Calendar.DAY_OF_MONTH);
			int yeardone = done.get(Calendar.YEAR);

			int weekdone = done.get(Calendar.WEEK_OF_YEAR); // 1....52
			boolean weekdone1 = Utils.isEven(weekdone);
			int quarterdone = 1;
			if (monthdone == Calendar.APRIL || monthdone == Calendar.MAY
					|| monthdone == Calendar.JUNE) {
				quarterdone = 2;
			} else if (monthdone == Calendar.JULY || monthdone == Calendar.AUGUST
					|| monthdone == Calendar.SEPTEMBER) {
				quarterdone = 3;
			} else if (monthdone == Calendar.OCTOBER
					|| monthdone == Calendar.NOVEMBER
					|| monthdone == Calendar.DECEMBER) {
				quarterdone = 4;
			}

			if (freq.equals("CUSTOM") && daydone == day && monthdone == month
					&& year == yeardone)
				return false;

			// With ONCE, any record at all hides the question for good.
			if (freq.equals("ONCE"))
				return false;

			if (freq.equals("QUARTERLY") && quarterdone == quarter
					&& year == yeardone)
				return false;
			if (freq.equals("MONTHLY") && monthdone == month && year == yeardone)
				return false;
			if (freq.equals("DAILY") && daydone == day && monthdone == month
					&& year == yeardone)
				return false;
			if (freq.equals("WEEKLY") && weekdone == week && year == yeardone)
				return false;
			// ODD_WEEKS compares only the week parity within the same year. Done in week 4 and
			// asked in week 10 are both even, so the question is hidden.
			if (freq.equals("ODD_WEEKS") && weekdone1 == week1
					&& year == yeardone)
				return false;
		}

		return true;

	}

	public static void showWholeRouteTransa(SalesModule sm, String routing) {
		int count = 0;
		String urladd = null;
		String urlnew = null;
		String urlvahe = "";
		ArrayList tradarr = new ArrayList();
		StringTokenizer st = new StringTokenizer(routing, ";");
		Location lastLoc = null;
		while (st.hasMoreTokens()) {
			String sis = st.nextToken();
			// indexOf returns -1 when there is no "@", so the whole token is kept.
			sis = sis.substring(sis.indexOf("@") + 1);
			boolean notlast = st.hasMoreTokens();
			Location jo = new Location("");
			{
				double latitude = 0;
				double longitude = 0;
				// A token that cannot be parsed becomes the point 0,0 instead of being skipped.
				try {
					latitude = Double.parseDouble(sis.substring(0, sis
							.indexOf(":")));
					longitude = Double
							.parseDouble(sis.substring(sis.indexOf(":") + 1));
				} catch (Exception ee) {
				}
				jo.setLatitude(latitude);
				jo.setLongitude(longitude);
			}
			if (jo != null) {
				count++;
				lastLoc = jo;
				if (urladd == null) {
					urlnew = ("saddr=" + jo.getLatitude() + ","
							+ jo.getLongitude());
					urladd = "/" + jo.getLatitude() + "," + jo.getLongitude();
					continue;
				}
				if (notlast) {
					urlvahe += ("+to:" + jo.getLatitude() + ","
							+ jo.getLongitude());
					urladd += ("/" + jo.getLatitude() + "," + jo.getLongitude());
					continue;
				}

				urlnew += ("&daddr=" + jo.getLatitude() + ","
						+ jo.getLongitude() + urlvahe);
				urladd += ("/@" + jo.getLatitude() + "," + jo.getLongitude() + ",15z");

			}
		}
		if (urladd != null) {
			// A single point goes to Utils.navigateTo instead of a directions URL.
			if (count == 1) {
				Utils.navigateTo(lastLoc, sm);
			} else {
				String uri = "https://www.google.com/maps/dir"+urladd;

				System.out.println("uri " + uri);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri));
				// First tries the Google Maps app directly, then any ACTION_VIEW handler, then
				// shows a toast.
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				try {
					sm.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					try {
						Intent unrestrictedIntent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(uri));
						sm.startActivity(unrestrictedIntent);
					} catch (ActivityNotFoundException innerEx) {
						Toast.makeText(sm, "Please install a maps application",
								Toast.LENGTH_LONG).show();
					}
				}

			}

		} else {
			// Reached only when routing holds no tokens.
			sm.setStatus(R.string.missing);
		}

	}

	public static void showOfferList(SalesModule sm) {
		InfoDialog id = new InfoDialog(sm, false, false, null, false, false,
				false);
		id.setTitle(R.string.offer);
		DateFormat fmt;
		fmt = new SimpleDateFormat("yyyy-mm-dd");
		// Keys are the date followed by the customer name. Listing the keys in reverse puts the
		// newest date strings first.
		TreeMap datax = new TreeMap();
		for (Iterator enumer = sm.customerPointer.iterator(); enumer.hasNext();) {
			Customer cust = (Customer) sm.kliendid.get((String) enumer.next());
			if (cust.getOfferProducts() != null
					&& cust.getOfferProducts().size() > 0) {
				HashMap datesSize = new HashMap();
				for (int i = 0; i < cust.getOfferProducts().size(); i++) {
					String dd = ((CustProd) cust.getOfferProducts().get(i))
							.getLastDate();
					// Counts offer lines per date string so that each entry can show its line
					// count.
					if (datesSize.get(dd) != null)
						datesSize.put(dd, (Integer) datesSize.get(dd) + 1);
					else
						datesSize.put(dd, 1);
				}

				for (int i = 0; i < cust.getOfferProducts().size(); i++) {
					String dd = ((CustProd) cust.getOfferProducts().get(i))
							.getLastDate();
					Date ddd = new Date();

					try {
						ddd = fmt.parse(dd);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String mills = "" + ddd.getTime();
					while (mills.length() < 13) {
						mills = "0" + mills;
					}
					// Only one entry is kept for each date and customer pair.
					if (datax.get(dd + cust.getName()) == null)
						datax.put(dd + cust.getName(), cust.getName() + " "
								+ "\n" + sm.getString(R.string.date) + " : "
								+ dd + " " + sm.getString(R.string.lines) + " "
								+ datesSize.get(dd) + '\n');
				}
			}
		}
		List<String> reversedKeys = new ArrayList(datax.keySet());
		Collections.reverse(reversedKeys);
		for (Object key : reversedKeys) {
			id.addLine(datax.get(key) + "\n");
		}

		// Shows a placeholder when no customer had offers.
		if (id.getTa().getText() != null
				&& id.getTa().getText().toString().trim().length() == 0) {
			id.addLine("\n" + sm.getString(R.string.missinglist));
		}

		id.remListBtn();
		try {

			id.show();
		} catch (Exception e) {
			// Mingid est androidi
		}
	}

	public static void showMenuCheckReport(SalesModule sm) {
		InfoDialog id = new InfoDialog(sm, false, false, null, false, false,
				false);
		id.setTitle(R.string.menucheck);
		Iterator enumer = sm.customerPointer.iterator();
		Calendar now = Calendar.getInstance();
		// Customers are grouped by English month name only, so the same month in different years
		// is merged. A customer is listed once for each timestamp in that month.
		TreeMap ms = new TreeMap();
		SimpleDateFormat format = new SimpleDateFormat("MMMM", new Locale("en",
				"US"));
		while (enumer.hasNext()) {
			Customer cust = (Customer) sm.kliendid.get((String) enumer.next());
			if (cust.menuCheck != null) {
				for (Long ll : cust.menuCheck) {
					Calendar dd = Calendar.getInstance();
					dd.setTimeInMillis(ll);
					String mon = format.format(dd.getTime());
					String nimed = (String) ms.get(mon);
					if (nimed == null)
						nimed = "";
					nimed = nimed + "\n    " + cust.getName();
					ms.put(mon, nimed);
				}
			}
		}
		String mon = format.format(now.getTime());
		now.add(Calendar.MONTH, 1);
		String mon1 = format.format(now.getTime());

		if (ms.size() > 0) {
			if (ms.get(mon) != null) {
				String text = (String) ms.get(mon);
				id.addLine("\nCurrent month " + mon + " :" + text + "\n");
			}
			if (ms.get(mon1) != null) {
				String text = (String) ms.get(mon1);
				id.addLine("\nNext month " + mon1 + " :" + text + "\n");

			}
			// The remaining months follow in alphabetical order of their names, skipping the
			// current and next month already shown.
			for (Iterator itera = ms.keySet().iterator(); itera.hasNext();) {
				String mm = (String) itera.next();
				String text = (String) ms.get(mm);
				if (text == null || mm.equals(mon) || mm.equals(mon1))
					continue;
				id.addLine("\n" + mm + ":" + text + "\n");
			}
		}

		id.remListBtn();
		try {
			id.show();
		} catch (Exception e) {
			// Mingid est androidi
		}
	}

	// Shows generated docs
	public static void showGenDocs(SalesModule sm) {
		// Shows the dialog only when docs/gen exists and is not empty. The dialog is given the
		// prefix "G_", and if it reports no files, a missing status is shown instead.
		File mPath = new File(sm.appDir + "//docs//gen//");
		if (mPath.exists()) {
			if (mPath.list().length > 0) {
				FileDialog fileDialog = new FileDialog(sm, mPath, "G_", null,
						null, sm.getString(R.string.docs), false, null, null,
						true, 0, false);
				if (fileDialog.hasFiles()) {
					fileDialog.addFileListener(new GenDocsListener(fileDialog,
							sm));
					fileDialog.showDialog();
				} else
					sm.setStatus(sm.getString(R.string.info) + " "
							+ sm.getString(R.string.missing));
			}
		}
	}

}
