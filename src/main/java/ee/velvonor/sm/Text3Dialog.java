/*
 * Dialog for editing a customer comment made of up to three tagged parts (service, logistics and
 * billing), each in its own text field. The constructor builds the fields and the OK, Back and
 * Clear buttons, then fills the fields from the previous packed comment. getText packs the fields
 * back into one string such as "KT:a;KM:b;AR:c;". OK stores that string on the selected customer
 * and writes the shared comment map to a file, Clear empties the fields and removes the customer's
 * entry, and Back just closes the dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

public class Text3Dialog extends Dialog   implements View.OnClickListener {
	private static final long serialVersionUID = 1L;
		/**
		 * Owning activity, which supplies strings, sizes, the selected customer and the shared
		 * comment map.
		 */
		private SalesModule conc = null;
		private TableLayout btnPanel = null;
		private EditText taServ = null;
		private EditText taLogist = null;
		private EditText taBill = null;
		/**
		 * Previous packed comment, trimmed in the constructor. getText falls back to it when every
		 * field is empty.
		 */
		private String oldmess = "";
		private Button clBtn = null;
		private Button okBtn = null;
		private Button canBtn = null;
		private TextView servLabel = null,logistLabel = null,billLabel = null; 
		/**
		 * When true, OK calls only setComment on the customer; otherwise it calls both
		 * setParcomment and setComment.
		 */
		private boolean via = false;
		public Text3Dialog(  SalesModule conc,String oldmess,boolean via) {
			super(conc);
			// oldmess must be non-null, since trim is called on it here.
			this.oldmess  = oldmess.trim();
			this.conc = conc;
			this.via = via;
			LinearLayout mainPanel = new LinearLayout(conc);
			mainPanel.setOrientation(LinearLayout.VERTICAL);
			setContentView(mainPanel);		
			if (conc.isTablet) {				
				setTitle(Html.fromHtml("<big><big><big>" + conc.getStringR(R.string.comment) + "</big></big></big>"));
			} else {
				setTitle(conc.getStringR(R.string.comment));
			}
			btnPanel = new TableLayout(conc);
			btnPanel.setOrientation(LinearLayout.HORIZONTAL);	
			btnPanel.setGravity(Gravity.CENTER);
			btnPanel.setStretchAllColumns(true);
			mainPanel.addView(btnPanel);
			servLabel = new TextView(conc);
		    servLabel.setText(conc.getStringR(R.string.clservice));
		    servLabel.setTextSize(conc.btnFS(12));
			logistLabel = new TextView(conc);
		    logistLabel.setText(conc.getStringR(R.string.tologistics));
		    logistLabel.setTextSize(conc.btnFS(12));
			billLabel = new TextView(conc);
		    billLabel.setText(conc.getStringR(R.string.tobill));
		    billLabel.setTextSize(conc.btnFS(12));
			taServ = new EditText(conc);
			taServ.setTextSize(conc.btnFS(14));
			taServ.setGravity(Gravity.LEFT);
			// Each field spans the display width and a sixth of its height, for example 300 px on
			// a screen 1800 px tall.
			taServ.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
			taServ.setHeight(conc.getWindowManager().getDefaultDisplay().getHeight() / 6);
			taServ.setHint(conc.getStringR(R.string.clservice));
			taServ.setHintTextColor(Color.RED);
			taServ.setTextColor(Color.BLACK);
			taLogist = new EditText(conc);
			taLogist.setTextSize(conc.btnFS(14));
			taLogist.setGravity(Gravity.LEFT);
			taLogist.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
			taLogist.setHeight(conc.getWindowManager().getDefaultDisplay().getHeight() / 6);
			taLogist.setHint(conc.getStringR(R.string.tologistics));
			taLogist.setHintTextColor(Color.RED);
			taLogist.setTextColor(Color.BLACK);			
			taBill = new EditText(conc);
			taBill.setTextSize(conc.btnFS(14));
			taBill.setGravity(Gravity.LEFT);
			taBill.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
			taBill.setHeight(conc.getWindowManager().getDefaultDisplay().getHeight() / 6);
			taBill.setHintTextColor(Color.RED);			
			taBill.setHint(conc.getStringR(R.string.tobill)); 
			taBill.setTextColor(Color.BLACK);
			// With comment.text2 set to "true", the billing hint gets a suffix and the logistics
			// field is left out of the layout. taLogist still exists, so a KM: part loaded by
			// setFields is still returned by getText.
			if ("true".equals(conc.mjProps.getProperty("comment.text2"))) {		
				taBill.setHint(conc.getStringR(R.string.tobill) + "-kastietikett");
			}
			final TableLayout tas = new TableLayout(conc);
			tas.addView(taServ);

			if (!"true".equals(conc.mjProps.getProperty("comment.text2"))) {
				tas.addView(taLogist);
			}
			tas.addView(taBill);
			mainPanel.addView(tas);
			okBtn = new Button(conc);
			// The unit is dp, so button text stays 22 dp on every screen density.
			okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			okBtn.setText(conc.getStringR(R.string.ok));
			okBtn.setWidth(conc.scale(120));
			canBtn = new Button(conc);
			canBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			canBtn.setText(conc.getStringR(R.string.back));
			clBtn = new Button(conc);
			clBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			clBtn.setText(conc.getStringR(R.string.clear));
			okBtn.setOnClickListener(this);
			clBtn.setOnClickListener(this);
			canBtn.setOnClickListener(this);
			TableRow row = new TableRow(conc);
			row.addView(okBtn);  
			row.addView(canBtn); 
			row.addView(clBtn); 
			btnPanel.addView(row);
			// Only a non-blank old comment is parsed; otherwise all three fields start empty.
			if(oldmess.trim().length() > 0) {
				setFields(oldmess);
			}
			Utils.toggleKeyboard(conc);
		}
		/**
		 * Each part runs from its tag to the nearest other tag after it, in any order, and its
		 * last character, the ';', is cut. For "KT:ab;AR:cd;", "ab;" and "cd;" become "ab" and
		 * "cd". Text with no tag fills nothing.
		 */
		private void setFields(String mess) {
			String st1 = Utils.section(mess, "KT:");
			String st2 = Utils.section(mess, "KM:");
			String st3 = Utils.section(mess, "AR:");
			if (st1 != null) {
				taServ.setText(st1.substring(0,st1.length() - 1));
			}
			if (st2 != null) {
				taLogist.setText(st2.substring(0,st2.length() - 1));
			}
			if (st3 != null) {
				taBill.setText(st3.substring(0,st3.length() - 1));
			}

		}
		public String getText() {
			String ret = "";
			boolean first = false;
			// Tags always come out in the order KT, KM, AR, one per non-empty field, with each
			// value passed through Utils.escapeCSV and closed by ';'. For example, service "a", an
			// empty logistics field and billing "c" give "KT:a;AR:c;".
			if(taServ.getText().length() > 0) {
				ret += "KT:" + Utils.escapeCSV(taServ.getText().toString()) + ";";
				first = true;
			}
			if(taLogist.getText().length() > 0) {
				if (first) {
					ret += "KM:" + Utils.escapeCSV(taLogist.getText().toString()) + ";";
				} else {
					ret = "KM:" + Utils.escapeCSV(taLogist.getText().toString()) + ";";
				}
			}
			if(taBill.getText().length() > 0) {
				ret += "AR:" + Utils.escapeCSV(taBill.getText().toString()) + ";";
			}
			// With all fields empty, the old comment is returned, so OK on empty fields keeps it
			// unless Clear has reset oldmess first.
			if (ret.trim().length() == 0 && oldmess.length() > 0) {
				ret = oldmess;
			}
			return ret;
		}
		public String getOldmess() {
			return oldmess;
		}
		public void setOldmess(String oldmess) {
			this.oldmess = oldmess;
		}
		@Override
		public void onClick(View arg0) {
			if (arg0 == canBtn) {
				Utils.hideKeyboard(conc);
				Text3Dialog.this.dismiss();

			}
			if (arg0 == okBtn) {
				Utils.hideKeyboard(conc);
				Customer cust = conc.getSelectedCustomer(); 
			    // An empty result (all fields empty and no old comment) leaves the customer and
			    // the file untouched, and the dialog just closes.
			    if (getText().length() > 0) {
			    	if (via) {
			    		cust.setComment(getText());
			    	} else {
			    		cust.setParcomment(getText()); 
			    		cust.setComment(getText()); 
			    	}
					@SuppressWarnings("unchecked")
					HashMap com = conc.comHash;     	
			    	if ( cust.getComment() != null && cust.getComment().trim().length() > 0)  {    	    		
			    		// The whole map, keyed by customer ID, is written to comments.obj in
			    		// getDirIn(). An IOException is only printed; the dialog still closes and
			    		// the in-memory map keeps the new entry.
			    		com.put(cust.getID(),cust.getComment());
			    		try {
							Utils.saveObject(com,conc.getDirIn() + "comments.obj");
						} catch (IOException e) {
							e.printStackTrace();
						}
			    	}
			    }	            
				Text3Dialog.this.dismiss();
			}
			if (arg0 == clBtn) {
				Utils.toggleKeyboard(conc);
				Customer cust = conc.getSelectedCustomer(); 
				// Resetting oldmess stops a later OK on empty fields from restoring the old text.
				// Clear leaves the dialog open and does not call setParcomment.
				setOldmess("");
				taServ.setText("");
				taLogist.setText("");
				taBill.setText("");
				setTitle(conc.getStringR(R.string.clear));
		    	cust.setComment("");
				@SuppressWarnings("unchecked")
				HashMap com = conc.comHash;     	
		    	if ( cust.getComment() != null)  {    	    		
		    		// The customer's map entry is dropped and the map is rewritten to the same
		    		// file that OK writes.
		    		com.remove(cust.getID());
		    		try {
						Utils.saveObject(com,conc.getDirIn() + "comments.obj");
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
			}
		}
}
