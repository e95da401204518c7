/*
 * Shows the given action lines as a multiple-choice list and, on OK, applies each checked line's
 * price or percentage discount to the order lines of the same product. populateList fills the
 * adapter and the parallel vahe list in the same order, so a list position also indexes the
 * matching ActionLine. onItemClick keeps at most one checked row per product and enables OK only
 * while a row is checked. selectAll applies the same rules for the all/clear button. After
 * applying a row, the OK handler exports through the owning SalesModule and refreshes its order
 * views.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class ActionPlusDialog extends AlertDialog implements android.widget.AdapterView.OnItemSelectedListener, android.widget.AdapterView.OnItemClickListener {
	
	private static final long serialVersionUID = 1L;

	public boolean selall = true;
	
	/**
	 * True while at least one row is checked; selectAll and onItemClick keep it in step with the
	 * enabled state of the OK (neutral) button.
	 */
	public boolean hasSelected = false;
	
	private ListView listLV = null;

	private ArrayAdapter list = null;
	
	/**
	 * Holds ActionLine objects in the same order as the adapter's rows, so vahe.get(position) is
	 * the action shown at that row.
	 */
	private ArrayList vahe = null;

	private SalesModule parent = null;
	
	int position = -1;
	
	String selectedT = null;
	
	int selectedP = 0;
	
	public boolean setPhoto = false;
	
	/**
	 * alines maps a product id to an ArrayList of its ActionLine entries; olines are the order
	 * lines whose discounts the OK button changes.
	 */
	public ActionPlusDialog(SalesModule parent, TreeMap alines, final Vector<OrderLine> olines) {
	    super(parent);
		this.parent = parent;
		String nimi = "Action++";
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big><big>"+nimi+"</big></big></big>"));
		}
		else {
			setTitle(nimi);
		}
		
		vahe = new ArrayList();

		listLV = new ListView(parent);

		listLV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list = new ArrayAdapter(parent, android.R.layout.simple_list_item_multiple_choice) {

			// Each row gets a black background and shows at most three lines of text.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView)super.getView(position, convertView, parent);
				textView.setBackgroundColor(Color.BLACK);
				textView.setMaxLines(3);
				return textView;
			}
		};

		listLV.setAdapter(list);
		
		listLV.setOnItemSelectedListener(this);
		listLV.setOnItemClickListener(this);
		listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		setView(listLV);
		
		setButton(parent.getString(R.string.back), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActionPlusDialog.this.dismiss();
			}
		});
		
		// The all/clear toggle is set on this button by the caller after show()
		// (DialogShowers), so that a press does not close the dialog.
		setButton2(parent.getString(R.string.all), (DialogInterface.OnClickListener) null);
		
		// setButton3 registers BUTTON_NEUTRAL, which is the button that selectAll and onItemClick
		// enable or disable.
		setButton3(parent.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				
				// The checked-positions array can hold rows that were unchecked with value false,
				// so each entry's value is tested, not only its key.
				SparseBooleanArray checkedItems = listLV.getCheckedItemPositions();
				for (int aa = 0;aa < listLV.getCheckedItemPositions().size();aa++) {
					String cp = (String)listLV.getItemAtPosition(checkedItems.keyAt(aa));
					boolean isChecked = checkedItems.valueAt(aa);				
					
					if (isChecked) {
						// Rows are built as "productId : ...", so the text before the first " :"
						// is the product id.
						String pr = cp.substring(0, cp.indexOf(" :"));
						for (OrderLine ol : olines) {
							if (ol.getProduct().equals(pr)) {
								// keyAt gives a list position, which indexes vahe because
								// populateList fills both lists in the same order.
								ActionLine al = (ActionLine)vahe.get(checkedItems.keyAt(aa));
								al.getAmount();
								ol.getAmount();
								
								// A fixed action price becomes a percentage off the line price;
								// for example, line price 10 and action price 8 give (10-8)/10*100
								// = 20. Otherwise a positive action discount is copied as it is.
								// If neither value is positive, the line's discount is left
								// unchanged.
								if (al.getPrice()>0) {
									ol.setDiscount((ol.getPrice()-al.getPrice())/ol.getPrice() * 100.0);	
								}
								else if (al.discount > 0) {
									ol.setDiscount(al.discount);
								}
								
								if (al.getId() != null) {
									// The action id is stored in the order line's extras under
									// "adact".
									ol.getExtras().put("adact", al.getId());
								}
								
								System.out.println("aaaa "+al.getId()+" "+pr+" "+al.discount+" "+al.getPrice());
							}
						}						
						// Export and refresh run once for each checked row, after every matching
						// order line for that row has been updated.
						getConc().exportToFile(null, null);
						getConc();
						if (SalesModule.ordia != null) {
							getConc();
							SalesModule.ordia.doChoice(false,-1);
						}
						getConc().refOrdCustList();
					}
				}
				listLV.getCheckedItemPositions().size();
			}
		});
		
		populateList(alines);
	}
	
	/**
	 * With sel true, checks the first row of each product and leaves later rows of the same
	 * product unchecked, matching the one-per-product rule in onItemClick; it also turns the
	 * negative button into clear and enables OK. With sel false, unchecks every row and reverts
	 * both buttons.
	 */
	public void selectAll(boolean sel) {
		if (sel) {
			getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.clear);
			ArrayList olemas = new ArrayList();
			for (int aa = 0;aa < listLV.getCount();aa++) {
				String cp = (String)listLV.getItemAtPosition(aa);
				String pr = cp.substring(0, cp.indexOf(" :"));
				listLV.setItemChecked(aa, !olemas.contains(pr));
				olemas.add(pr);
			}
			hasSelected = true;
			getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
		}
		else {
			for (int aa = 0;aa < listLV.getCount();aa++) {
				listLV.setItemChecked(aa, false);
			}
			getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.all);
			hasSelected = false;
			getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
		}
		
	}
		
	@SuppressWarnings("unchecked")
	private void populateList(TreeMap alines) {
		// Clearing the adapter, vahe and the choices together keeps list positions aligned with
		// vahe.
		list.clear();
		vahe.clear();
		listLV.clearChoices();
		// TreeMap keys iterate in sorted order, so rows are grouped by product id in that order.
		Iterator itera = alines.keySet().iterator();
		while (itera.hasNext()) {
			String prid = (String)itera.next();
			ArrayList arr = (ArrayList)alines.get(prid);
			Iterator itera2 = arr.iterator();
			while (itera2.hasNext()) {
				ActionLine al = (ActionLine)itera2.next();
				// A positive price is shown as "amount-> price€ id"; otherwise the row shows
				// "amount-> -discount% id".
				if (al.getPrice()>0) {
					list.add(prid+" : "+al.getAmount()+"-> "+al.getPrice()+"\u20AC "+al.getId());
				}
				else {
					list.add(prid+" : "+al.getAmount()+"-> -"+al.discount+"% "+al.getId());
				}
				vahe.add(al);
			}
		}
	}

	public SalesModule getConc() {
		return parent;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Keys come in ascending position order, so when two checked rows share a product the
		// lower position stays checked and the higher one is unchecked with an error status; for
		// example, rows 1 and 3 for one product leave only row 1 checked.
		SparseBooleanArray checkedItems = listLV.getCheckedItemPositions();
		ArrayList olemas = new ArrayList();
		boolean tyhi = true;
		for (int aa = 0;aa < listLV.getCheckedItemPositions().size();aa++) {
			hasSelected = true;
			String cp = (String)listLV.getItemAtPosition(checkedItems.keyAt(aa));
			boolean isChecked = checkedItems.valueAt(aa);
			
			if (isChecked) {
				tyhi = false;
				String pr = cp.substring(0, cp.indexOf(" :"));
				if (olemas.contains(pr)) {
					getConc().setStatus(R.string.errorentering);
					listLV.setItemChecked(checkedItems.keyAt(aa), false);
				}
				olemas.add(pr);
			}
		}
		System.out.println("uuuu "+listLV.getCheckedItemPositions());
		// tyhi stays true when no entry has value true, which also undoes the hasSelected set
		// inside the loop.
		if (tyhi) {
			hasSelected = false;
			getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
		}
		else {
			getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
		}
	}
	
}
