/*
 * Builds a full-screen product information dialog for a SalesModule, with a read-only, selectable
 * text area in a scroll view above a table of buttons. Callers fill the text with addLine and then
 * call showX, which turns the EAN and, when a description exists, a description label into
 * tappable links before showing the dialog. The button listeners act on the shared SalesModule:
 * adding a listing, showing history, posting a message to its update handler, opening the discount
 * dialog with a computed price and cycling the product list colour. The rem* methods and
 * addImageBtn change the button rows after construction.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.StringTokenizer;

public class ProdInfoDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	private Button discBtn = null;
	private Button swBtn = null;
	private Button closeBtn = null;
	private Button messBtn = null;
	private Button stcoBtn = null;
	private Button hisBtn = null;
	private Button docsBtn = null;
	private Button listBtn = null;
	private ImageButton imageBtn = null;
	private TableRow btn1Panel = null;
	private TableRow btn6Panel = null;
	private TableLayout btnPanel = null;
	private LinearLayout mainPanel = null;
	private Product prod = null;
	private SalesModule conc = null;
	public EditText ta;

	/**
	 * Every widget and listener is built here, but only some are placed. closeBtn always goes into
	 * the first row, and docsBtn joins it when the product has a document. messBtn goes into the
	 * second row only when the rau.button property is "true". Other buttons appear only if
	 * addImageBtn adds them later.
	 */
	public ProdInfoDialog(SalesModule parent, boolean stock, boolean discount,
			Product prod, boolean stco, boolean second) {
		super(parent);
		this.conc = parent;
		this.prod = prod;

		closeBtn = new Button(parent);
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
		closeBtn.setText(parent.getStringR(R.string.close));

		ta = new EditText(parent);
		messBtn = new Button(parent);
		messBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
		String asi = parent.getStringR(R.string.managerinfo);
		messBtn.setText(asi);
		// When the label has no space, indexOf returns -1 and substring throws. The catch then
		// keeps the full label.
		try {
			// Show only the first word of the label when it has several
			messBtn.setText(asi.substring(0, asi.indexOf(" ")));
		} catch (Exception e) {
		}

		// The width is taken from the whole display, so the text area spans the screen width.
		ta.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
		ta.setTextSize(conc.btnFS(14));
		ta.setTextColor(Color.BLACK);
		// On tablets this fixed size of 28 replaces the size from btnFS set just above.
		if (conc.isTablet)
			ta.setTextSize(28);
		// The text area is not focusable, so no keyboard opens. LinkMovementMethod lets the
		// ClickSpan links added in showX respond to taps.
		ta.setFocusable(false);
		ta.setMovementMethod(LinkMovementMethod.getInstance());
		ta.setTextIsSelectable(true);

		ScrollView clay = new ScrollView(conc);
		// A height of 0 with weight 1 makes the scroll view take all vertical space that btnPanel
		// leaves. This keeps the buttons visible under long text.
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		scrollParams.weight = 1;
		clay.setLayoutParams(scrollParams);
		clay.setScrollbarFadingEnabled(true);
		clay.addView(ta);

		swBtn = new Button(parent);
		swBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
		swBtn.setText(parent.getStringR(R.string.switch1));
		// A multiply of white with an add of zero leaves the background colours as they are,
		// matching the untinted white list state.
		swBtn.getBackground().setColorFilter(
				new LightingColorFilter(0xFFFFFFFF, 0x00000000));

		hisBtn = new Button(parent);
		hisBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
		hisBtn.setText(parent.getStringR(R.string.history));

		docsBtn = new Button(parent);
		docsBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
		docsBtn.setText(parent.getStringR(R.string.docs));

		discBtn = new Button(parent);
		discBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
		discBtn.setText(parent.getStringR(R.string.discount));

		stcoBtn = new Button(parent);
		stcoBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
		stcoBtn.setText(parent.getStringR(R.string.stockmove));

		listBtn = new Button(parent);
		listBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
		listBtn.setText(parent.getStringR(R.string.listed));

		imageBtn = new ImageButton(parent);
		imageBtn.setImageBitmap(Utils.decodeImage(parent.getResources(),
				R.drawable.btn_picture, 100));
		imageBtn.getBackground().setColorFilter(
				new LightingColorFilter(Color.parseColor("#03FF8D"), 0x000000));

		mainPanel = new LinearLayout(parent);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainPanel);

		// The window is resized after setContentView so that the dialog fills the screen.
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);

		btn1Panel = new TableRow(parent);
		btn6Panel = new TableRow(parent);

		if (discount) {
			parent.getEmail().indexOf("amber");
		}
		btn1Panel.addView(closeBtn);

		btnPanel.addView(btn1Panel);
		btnPanel.addView(btn6Panel);

		conc.isManagerMode();
		listBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Adds a listing for this product's ID, with null as the first argument, reports
				// the action in the status line, and closes the dialog.
				conc.addListing(null, getProdID());
				conc.setStatus(conc.getStringR(R.string.addlisting));
				dismiss();
			};
		});
		if ("true".equals(conc.mjProps.getProperty("rau.button")))
			btn6Panel.addView(messBtn);
		hisBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				conc.showHistory();
				dismiss();
			};
		});
		docsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posts message code 369 to the SalesModule handler, with the product ID under the
				// key "prod". The handler does the rest, and this dialog just closes.
				Message m = new Message();
				m.what = 369;
				Bundle bb = new Bundle();
				bb.putString("prod", getProd().getID());
				m.setData(bb);
				conc.myViewUpdateHandler.sendMessage(m);
				dismiss();
			};
		});
		discBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Without amountboxDisc and a positive product maximum discount, the click
					// does nothing and the dialog stays open.
					if (conc.amountboxDisc || getProd().getMaxDiscount() > 0) {

						double hinda = -1.0;
						// hinda stays -1.0 unless the customer's maxdisc is exactly 1.0 and either
						// a current sale price exists that differs from the product price, or an
						// action max-discount price above 0 exists. The && between the first two
						// tests binds tighter than the ||.
						if (conc.getSelectedCustomer().getMaxdisc() == 1.0
								&& (conc.prodList.currentAlePrices.get(getProd()
										.getID()) != null
								&& Double.parseDouble(""
										+ conc.prodList.currentAlePrices
												.get(getProd().getID())) != getProd().getPrice()
								|| Utils.getProdActionMaxDiscPrice(getProd(), conc)>0)) {

							try{
								// With no sale-price entry the string "null" fails to parse, and
								// hinda keeps -1.0.
								hinda = Double.parseDouble(""
										+ conc.prodList.currentAlePrices
												.get(getProd().getID()));
							} catch(Exception e){}
							double actionPrice = Utils.getProdActionMaxDiscPrice(getProd(), conc);
							// The lower of the two prices wins. A sale price of 8.0 with an action
							// price of 6.5 gives 6.5. No sale price with an action price of 5.0
							// gives 5.0. An action price of -1.0 keeps the sale price.
							if (hinda == -1.0 && actionPrice >0){
								hinda = actionPrice;
							} else if (actionPrice != -1.0 && hinda != -1.0)
								if (actionPrice < hinda)
									hinda = actionPrice;
						}

						double pr;
						
						// The discbox.baseprice setting selects the plain product price. Otherwise
						// the customer-specific price comes from getPriceValue.
						if (Utils.getSettingStatus("discbox.baseprice",
								conc)) {
														
							pr = getProd().getPrice();
						} else {
							
							pr = conc.getPriceValue(getProd(),
									conc.getSelectedCustomer(),false,false);
							
							
						}

						try {
							// The matrix option replaces pr with the current net price plus VAT.
							// For example, 10.00 at VAT 20 gives 10.00 × 120 / 100 = 12.00. A
							// missing entry throws, and the earlier pr is kept.
							if ("true".equals(conc.mjProps
									.getProperty("dicountbox.matrixprice"))) {
								pr = Double
										.parseDouble(""
												+ conc.prodList.currentPrices
														.get(getProd().getID()))
										*
										(getProd().getVat(
												conc.getSelectedCustomer()) + 100)
										/ 100.0;

							}
						} catch (Exception e) {
						}

						// A computed price of zero falls back to the product's own price.
						if (pr == 0)
							pr = getProd().getPrice();

						conc.showProdDiscountDialog(getProd(), pr, null, true, hinda);
						dismiss();
					}
				} catch (Exception ex) {
					// Any failure is shown through showError, and the dialog stays open.
					conc.showError(ex);
				}
			};
		});
		conc.isManagerMode();
		if (prod.hasDoc)
			btn1Panel.addView(docsBtn);
		// The switch button is disabled when orders are sent separately or the current list is not
		// a separate list.
		if (parent.sendSeparate || !parent.isInSeparateList())
			swBtn.setEnabled(false);

		imageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					conc.prodList.showImage(getProd());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Cycles the list colour: white -> green -> red -> yellow -> white
		swBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Each step tints swBtn with the new list colour. Leaving white, green or red
					// also calls setShipdate, while returning to white clears the customer's ship
					// date instead.
					if (conc.getProdList().isListGreen()) {
						swBtn.getBackground().setColorFilter(
								new LightingColorFilter(conc.getProdList()
										.getColred(), 0x000000));
						conc.getProdList().setListRed();
						setShipdate();
					} else if (conc.getProdList().isListRed()) {
						swBtn.getBackground().setColorFilter(
								new LightingColorFilter(conc.getProdList()
										.getColyel(), 0x000000));
						conc.getProdList().setListYellow();
						setShipdate();
					} else if (conc.getProdList().isListYellow()) {
						swBtn.getBackground().setColorFilter(
								new LightingColorFilter(0xFFFFFFFF, 0x000000));
						conc.getProdList().setListWhite();
						conc.getSelectedCustomer().setShipDate(null);

					} else {
						swBtn.getBackground().setColorFilter(
								new LightingColorFilter(conc.getProdList()
										.getColgre(), 0x000000));
						conc.getProdList().setListGreen();
						setShipdate();
					}
				} catch (Exception ex) {
					conc.showError(ex);
				}
			};
		});

		mainPanel.addView(clay);
		mainPanel.addView(btnPanel);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			};
		});

		messBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogShowers.showOfficeDialog("", conc);
				dismiss();
			};
		});
	}

	/**
	 * Acts only when splitter.shipdate is "true". It runs testShipping for the selected customer
	 * and then shows this dialog again.
	 */
	private void setShipdate() {
		if ("true".equals(conc.mjProps.getProperty("splitter.shipdate"))) {
			conc.testShipping(conc.getSelectedCustomer(), false);
			this.show();

		}
	}

	/**
	 * Appends the text as given. Callers must supply their own line breaks.
	 */
	public void addLine(String str) {
		ta.append(str);
	};

	/**
	 * Turns the EAN into a barcode link and, when a description exists, adds a description link.
	 * It then shows the dialog, ignoring any exception from show.
	 */
	public void showX() {
		if (prod.getEAN() != null)
			Utils.clickify(ta, prod.getEAN(), new ClickSpan.OnClickListener() {
				public void onClick() {
					DialogShowers.showBarcode(prod, conc);
				}
			});

		if ((conc.texts != null) && (conc.texts.get(prod.getID()) != null)) {
			Utils.clickify(ta, conc.getString(R.string.description),
					new ClickSpan.OnClickListener() {
						public void onClick() {
							showProdInfo();
						}
					});
		}
		try {
			this.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Opens a separate InfoDialog without its list button. Brackets become spaces, the text is
	 * trimmed and '|' splits it into lines. For example, "[a|b]" becomes "a|b", which gives the
	 * lines "a" and "b".
	 */
	private void showProdInfo() {
		InfoDialog aken = new InfoDialog(conc, false, false, null, false, false,
				false);
		aken.setTitle(conc.getStringR(R.string.description));
		aken.remListBtn();
		String asi = (""+conc.texts.get(prod.getID())).
				replace("[", " ").replace("]", " ").trim();
		// Description lines are separated by '|'
		StringTokenizer st = new StringTokenizer(asi, "|");
		while (st.hasMoreTokens())
			aken.addLine(st.nextToken() + "\n");
		aken.show();
	}

	public void remListBtn() {
		btn1Panel.removeView(listBtn);
	}

	public void remHistoryBtn() {
		btn6Panel.removeView(hisBtn);
	}

	public void remDiscountBtn() {
		btn1Panel.removeView(discBtn);
	}

	public void remStoConBtn() {
		btn6Panel.removeView(stcoBtn);
	}

	public void addImageBtn() {
		btn1Panel.addView(imageBtn);
	}

	public void remSWBtn() {
		btn6Panel.removeView(swBtn);
	}

	private String getProdID() {
		return prod.getID();
	}

	public EditText getTa() {
		return ta;
	}

	/**
	 * addLine and showX use whichever EditText is set here. The scroll view keeps the one built in
	 * the constructor.
	 */
	public void setTa(EditText ta) {
		this.ta = ta;
	}

	public Product getProd() {
		return prod;
	}

	/**
	 * The click listeners read the product when they run, so a new product applies to later
	 * clicks. hasDoc was checked only in the constructor.
	 */
	public void setProd(Product prod) {
		this.prod = prod;
	}
}
