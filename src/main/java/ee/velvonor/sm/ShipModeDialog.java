/*
 * Lets the user pick a shipping mode for the selected customer and enter receiver details, then
 * stores the result on the customer and shows it in the parent's info text. A name typed into the
 * autocomplete field is mapped through valuekey to a key in the parent's ship mode table, and that
 * mode's type decides which receiver fields are enabled. On OK, getSelected checks the fields and
 * returns an error code, the choose prompt, or a '|'-separated token string that becomes the
 * customer's ship mode. The constructor parses that same string back into the fields, so the token
 * order in getSelected and in the parser must match.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class ShipModeDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Search text saved when the dropdown is opened by a touch or by showAll; restore() puts it
	 * back into the field.
	 */
	String savedText = null;
	/**
	 * Maps each ship mode display name to its key in the parent's ship mode table. Because it is
	 * keyed by name, a later mode with the same name replaces the earlier key.
	 */
	private TreeMap valuekey = null;
	private TableLayout salesAPanel = null;
	private AutoCompleteTextView textView = null;
	private Label2Field saajanimi = null; // nimi 
	private Label2Field saajacomp = null; // company
	private Label2Field saajatel = null; // telefon
	private Label2Field saajaemail = null; // e-mail
	
	private Label2Field saajatanav = null; // tänav
	private Label2Field saajalinn = null; // Linn
	private Label2Field saajacomm = null; // courier comment
	private Label2Field saajacomm2 = null; // warehouse comment
	private Label2Field saajatell = null; // tellimuse number
	private Label2Field cashSum = null; // cash
	private Label2Field saajaindeks = null; // indeks
	/**
	 * Extra choice list filled from the customer detail choices under "shm". Position 0 holds the
	 * choose prompt, so any position above 0 is a real item, and its text is stored in the comment
	 * after "AR:".
	 */
	public Spinner choiceSP = null;
	/**
	 * Private person flag, written as the pp: token. When it is checked, the company field is
	 * emptied and locked.
	 */
	private CheckBox advanced = null;
	private ArrayAdapter choice = null;
	
	public ShipModeDialog(final SalesModule parent) {

		super(parent);
		if (parent.isTablet) setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.shipmodeframetitle) + "</big></big></big>"));
		else setTitle(parent.getStringR(R.string.shipmodeframetitle));
		
		LinearLayout panel = new LinearLayout(parent);
		ScrollView clay = new ScrollView(parent);
		clay.setId(120503);
		clay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		clay.setScrollbarFadingEnabled(true);
		clay.addView(panel);
		setContentView(clay);
		
		advanced = new CheckBox(parent);
		advanced.setText(R.string.privateperson);
		advanced.setChecked(true);
		advanced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// When checked, the company field is cleared and disabled. When unchecked, it is
				// refilled with the selected customer's name and enabled.
				if(buttonView.isChecked()){saajacomp.getEd().setText("");saajacomp.getEd().setEnabled(false);}
				else{saajacomp.getEd().setText(parent.getSelectedCustomer().getName());saajacomp.getEd().setEnabled(true);}
			}});
			
		choiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		panel.setOrientation(LinearLayout.VERTICAL);
		choice = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		choiceSP.setAdapter(choice);
	
		Button okBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.setWidth(parent.scale(150));
		LinearLayout btnPanel = new LinearLayout(parent);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		btnPanel.addView(okBtn);
		
		// ok button listener
		okBtn.setOnClickListener(new View.OnClickListener() { // OK button 
			public void onClick(final View v) {
				// The result is an error code, the choose prompt when no mode name matched, or the
				// value to store. Each branch below turns one of these into a status message or an
				// update.
				String sel = getSelected(parent);
				
				if (sel.equals("ERROR")) {parent.setStatus(R.string.mustfill);}
				else if (sel.equals("ERROR2")) {parent.setStatus("Phone must start +37...");}
				else if (sel.equals("ERROR3")) {parent.setStatus(parent.getString(R.string.choose)+ " " + parent.getString(R.string.shipmodeframetitle));}
				else if (sel.equals("ERROR4")) {parent.setStatus(parent.getString(R.string.choose)+ " !!!");}
				else if (sel.equals(parent.getString(R.string.choose))){
					// When no mode matched but a receiver name of two or more characters was
					// entered, the dialog stays open and asks for a mode. The mode is not cleared.
					if(saajanimi.getEd().getText().length() > 1){
						parent.setStatus(parent.getString(R.string.choose)+ " " + parent.getString(R.string.shipmodeframetitle));
						return;
					}
					
					// This branch clears the mode. Any comment containing "AR" is dropped
					// entirely, and the info text is cut at the shipping mode label and ends with
					// the deleted message.
					parent.getSelectedCustomer().setShipmode(null);
					
					if(parent.getSelectedCustomer().getComment() != null && parent.getSelectedCustomer().getComment().contains("AR")){
						parent.getSelectedCustomer().setComment(null);
					}
					
					if(parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.shippingmode)) != -1){
						parent.cliInfo2.setText(parent.cliInfo2.getText().toString().substring(0,parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.shippingmode))) + " " + parent.getStringR(R.string.shippingmode) + ": " + parent.getStringR(R.string.oosdeleted));
					}
					
					LinkifyOwn.addLinks(parent.cliInfo2,Linkify.PHONE_NUMBERS|Linkify.ALL,parent);	
					parent.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1"));
					parent.setStatus(parent.getStringR(R.string.shippingmode) + ": " + parent.getStringR(R.string.oosdeleted));
						
					dismiss();
				}
				else {
					// In this branch sel is either the full token string from getSelected or, for
					// a mode with no type, just its raw key.
					parent.getSelectedCustomer().setShipmode(null);
					
					String ca = "";
					String cat = "";

					// With cash enabled and an amount of 25, "|ca:25" is added to the stored
					// value, which the constructor later reads as the last token. The separate cat
					// text is only for display.
					if ("true".equals(parent.mjProps.getProperty("shipmode.cash"))){
						if (cashSum.getText().trim().length() > 0) {ca = "|ca:" + cashSum.getText(); cat = " " + parent.getStringR(R.string.cash) + ":" + cashSum.getText();}
					}

					parent.getSelectedCustomer().setShipmode(sel + ca);
					
					// This remembers the last chosen value per customer ID and writes the whole
					// map to shipmodemem.obj. A failed write is only printed, and the dialog still
					// closes.
					if ("true".equals(parent.mjProps.getProperty("shipmode.memory"))){
						HashMap memory = parent.shipModeHash;
						if (memory == null) memory = new HashMap();
						memory.put((String) parent.getSelectedCustomer().getID(), sel);
						try {Utils.saveObject(memory, parent.dirIn+"shipmodemem.obj");} catch (IOException e1) {e1.printStackTrace();}
					}
					
					if(saajacomm2.getText().length() > 0){
						// A non-empty warehouse comment replaces the whole customer comment with
						// "KM:" and the escaped text.
						parent.getSelectedCustomer().setComment("KM:" + Utils.escapeCSV(saajacomm2.getText()));
					}
					
					if(ShipModeDialog.this.choiceSP.getSelectedItemPosition() > 0){
						// An earlier "AR:" part is replaced; the "KT:" and "KM:" parts before it stay.
						String com = parent.getSelectedCustomer().getComment();
						// For example, "KM:xAR:old" with "new" selected becomes "KM:xAR:new".
						if (com.indexOf("AR:") != -1) com = com.substring(0, com.indexOf("AR:"));
						parent.getSelectedCustomer().setComment(com + "AR:" +  Utils.escapeCSV(ShipModeDialog.this.choiceSP.getSelectedItem().toString()));
					}
					
					String tekst = parent.getStringR(R.string.shippingmode) + ": " + getSelectedItem() +  " " + parent.getStringR(R.string.selected);
					// If the info text already has a shipping mode line, everything from its label
					// onward is replaced. Otherwise the new line is appended after whatever
					// separator addLF gives.
					if(parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.shippingmode)) != -1){
						parent.cliInfo2.setText(parent.cliInfo2.getText().toString().substring(0,parent.cliInfo2.getText().toString().indexOf(parent.getStringR(R.string.shippingmode))) + tekst + cat);
					}else{
						parent.cliInfo2.setText(parent.cliInfo2.getText() + parent.addLF(parent.cliInfo2.getText()) +
								 tekst + cat);
					}
					
					LinkifyOwn.addLinks(parent.cliInfo2,Linkify.ALL,parent);
					parent.cliInfo2.setLinkTextColor(Color.parseColor("#1DC8D1"));
					
					parent.setStatus(parent.getStringR(R.string.shippingmode) + ": " + getSelectedItem() + cat);
					dismiss();
				}
			}
		});
		
		// The choose prompt goes in first, so spinner items from the "shm" list start at position
		// 1.
		choice.add(parent.getString(R.string.choose));
		valuekey = new TreeMap();
		Iterator enumer = parent.getShipModes().keySet().iterator();
		// The value array holds names in the ship mode table's key order and feeds the
		// autocomplete. valuekey keeps the reverse name-to-key mapping.
		String[] value = new String[parent.getShipModes().keySet().size()];
		
		int index = 0;
		while (enumer.hasNext()) {
			String key = enumer.next().toString();
			ShipModes sh = (ShipModes) parent.getShipModes().get(key);
			value[index] = sh.getName(); index++;
			valuekey.put(sh.getName(), key);
		}
		
		 if (parent.custDetailChoises != null) if (parent.custDetailChoises.get("shm") != null) {
			 for (String item : (ArrayList<String>) parent.custDetailChoises.get("shm")) choice.add(item);
		}
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent, android.R.layout.simple_dropdown_item_1line, value);
		textView = new AutoCompleteTextView(parent);
		textView.setAdapter(adapter);
		textView.setId(88887);
		// Suggestions appear after two typed characters. A touch still opens the dropdown at once
		// through the listener below.
		textView.setThreshold(2);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
		textView.setHint(parent.getStringR(R.string.enter) + " " + parent.getStringR(R.string.shippingmode).toLowerCase());
		
		textView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View v, final MotionEvent event) {
				// The dropdown is opened in a posted runnable, and the touch-down is consumed by
				// returning true.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.post(new Runnable() {
						public void run() {
							savedText = textView.getText().toString();
							textView.showDropDown(); textView.requestFocus();
						}
					});
					return true;
				}
				return false;
			}
		});
		textView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(final Editable s) {}
			public void beforeTextChanged(final CharSequence s, final int start,final int count, final int after) {}
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				if (s != null && s.length() > 0) {
					// Only text that exactly equals a known mode name finds a ShipModes entry. A
					// partial name leaves the fields unchanged.
					ShipModes shh = (ShipModes) parent.getShipModes().get("" + valuekey.get("" + s));
					// Any text containing "cod" in any case enables the cash field. Nothing here
					// disables it again.
					if (s.toString().toLowerCase().contains("cod")) cashSum.getEd().setEnabled(true);
					// A "box" mode needs no address, so street, city and index are disabled while
					// the name, phone, email, company and choice list are enabled.
					if (shh != null) { if (shh.type != null) { if (shh.type.equals("box")) {
							saajanimi.getEd().setEnabled(true); 
							saajatel.getEd().setEnabled(true); 
							saajaemail.getEd().setEnabled(true); 
							saajatanav.getEd().setEnabled(false); 
							saajacomp.getEd().setEnabled(true);
							saajalinn.getEd().setEnabled(false);
							saajaindeks.getEd().setEnabled(false);
							choiceSP.setEnabled(true);
				}}}  if (shh != null) { if (shh.type != null) { if (shh.type.equals("dtd")) {
								saajanimi.getEd().setEnabled(true); 
								saajaemail.getEd().setEnabled(true); 
								saajatel.getEd().setEnabled(true); 
								saajatanav.getEd().setEnabled(true); 
								saajalinn.getEd().setEnabled(true);
								saajaindeks.getEd().setEnabled(true);
								saajacomp.getEd().setEnabled(true);
								choiceSP.setEnabled(true);
				}}}
					
				}
			}
		});
		// receiver
		saajacomp = new Label2Field(parent, parent.getStringR(R.string.receiver), 97,0);
		saajacomp.setText(parent.getSelectedCustomer().getName());
		saajanimi = new Label2Field(parent, "*" + parent.getStringR(R.string.entername), 97,0);
		saajatel = new Label2Field(parent, "*" + parent.getStringR(R.string.personphone), 97,0);
		saajaemail = new Label2Field(parent, parent.getStringR(R.string.personemail), 97,0);
		saajatanav = new Label2Field(parent, "*" + parent.getStringR(R.string.street), 97,0);
		saajalinn = new Label2Field(parent, "*" + parent.getStringR(R.string.city), 97,0);
		saajaindeks = new Label2Field(parent, "*" + parent.getStringR(R.string.indeks), 97,0);
		saajatell = new Label2Field(parent, parent.getStringR(R.string.ordernum), 97,0);
		saajacomm = new Label2Field(parent, parent.getStringR(R.string.comment) + " kuller", 97,0);
		saajacomm2 = new Label2Field(parent, parent.getStringR(R.string.comment) + " ladu", 97,0);
		cashSum = new Label2Field(parent, parent.getStringR(R.string.cash), 97,0);					

		// The address, contact, cash and choice fields start disabled until a mode of type box or
		// dtd is typed. The order number and both comment fields stay enabled.
		cashSum.getEd().setEnabled(false);
		saajanimi.getEd().setEnabled(false);
		saajacomp.getEd().setEnabled(false);
		saajaemail.getEd().setEnabled(false);
		saajatel.getEd().setEnabled(false);
		saajatanav.getEd().setEnabled(false);
		saajalinn.getEd().setEnabled(false);
		saajaindeks.getEd().setEnabled(false);
		choiceSP.setEnabled(false);
		
		salesAPanel = new TableLayout(parent);
		salesAPanel.setPadding(0, 1, 0, 1);
		salesAPanel.addView(saajacomp);
		salesAPanel.addView(advanced);
		salesAPanel.addView(saajanimi);
		salesAPanel.addView(saajatel);
		salesAPanel.addView(saajaemail);
		salesAPanel.addView(saajatanav);
		salesAPanel.addView(saajalinn);
		salesAPanel.addView(saajaindeks);
		salesAPanel.addView(saajatell);
		salesAPanel.addView(saajacomm2);
		salesAPanel.addView(saajacomm);
		if(!choice.isEmpty()) salesAPanel.addView(choiceSP);
		
		panel.addView(textView);
		
		if ("true".equals(parent.mjProps.getProperty("shipmode.cash"))){
			panel.addView(cashSum);
		}
		
		// The receiver panel is shown only when there are more than 20 modes and shipmode.normal
		// is not "true". For example, 21 modes show it and 20 do not, which leaves only the search
		// field, the optional cash field and OK.
		if(valuekey.size() > 20 && !"true".equals(parent.mjProps.getProperty("shipmode.normal"))) 
		{
			panel.addView(salesAPanel);
						
			// Only a stored value longer than 10 characters is parsed as a full token string. A
			// shorter value is treated at most as a plain key by the memory block below.
			if (parent.getSelectedCustomer().getShipMode() != null) if (parent.getSelectedCustomer().getShipMode().trim().length() > 10) {
				try {
					// stored ship mode: '|'-separated tokens, each a two-letter key and ':' before the value
					StringTokenizer st = new StringTokenizer(parent.getSelectedCustomer().getShipMode(), "|");
					while (st.hasMoreElements()) {
						// substring(3) drops the two-letter key and its colon, so "ky:AB12" yields
						// "AB12". The loop body reads every token, so it normally runs once.
						String ID = st.nextToken().substring(3);
						
						ShipModes sh = (ShipModes) parent.getShipModes().get(ID);
						if (sh != null) textView.setText(sh.getName());
						// The "re:" carrier registration token is skipped. The same is done
						// further down for "ty:" and for the courier "co:" token.
						st.nextToken().substring(3); // 1
						
						String NAME = st.nextToken().substring(3);
						saajanimi.getEd().setText(NAME);
						
						saajacomp.getEd().setText(st.nextToken().substring(3));
						String PHONE = st.nextToken().substring(3);
						saajatel.getEd().setText(PHONE);
						
						String EMAIL = st.nextToken().substring(3); // 5
						if(EMAIL.length() > 0) saajaemail.getEd().setText(EMAIL);
						
						String STREET = st.nextToken().substring(3);
						if(STREET.length() > 0) saajatanav.getEd().setText(STREET);
						String CITY = st.nextToken().substring(3);
						if(CITY.length() > 0) saajalinn.getEd().setText(CITY);
						String INDEX = st.nextToken().substring(3);
						if(INDEX.length() > 0)saajaindeks.getEd().setText(INDEX);
						st.nextToken().substring(3);
						// Only a pp value of "true" changes the checkbox. Any other value leaves
						// it as it was.
						String PRIV = st.nextToken().substring(3).toUpperCase();
						if(PRIV.equals("TRUE")) advanced.setChecked(true);
						// The order number, courier comment and cash tokens are read only if
						// present, so shorter strings from older saves still parse.
						if (st.hasMoreTokens()) saajatell.getEd().setText(st.nextToken().substring(3));
						if (st.hasMoreTokens()) st.nextToken();
						if (st.hasMoreTokens()) cashSum.getEd().setText(st.nextToken().substring(3));
						
						if(parent.getSelectedCustomer().getComment() != null) 
						if(parent.getSelectedCustomer().getComment().contains("AR:"))
						if(parent.custDetailChoises != null){ if (parent.custDetailChoises.get("shm") != null) {
							ArrayList<String> arr = (ArrayList<String>) parent.custDetailChoises.get("shm");
							// The counter starts at 1 to match spinner positions after the prompt.
							// The last list item whose escaped text ends the comment after "AR:"
							// is the one left selected.
							int i = 1;
							for (String item : arr) {
								if(parent.getSelectedCustomer().getComment().endsWith("AR:" + Utils.escapeCSV(item))){
									choiceSP.setSelection(i);
								}
								i++;
							}
						}}
					}//while
				} catch (Exception e) { e.printStackTrace(); }
				
			}
			
		}
		panel.addView(btnPanel);
		
		// Runs after the parse block, so when memory is on, the name of the stored ship mode key
		// is set when that key is known.
		if ("true".equals(parent.mjProps.getProperty("shipmode.memory"))) if (parent.getSelectedCustomer().getShipMode() != null) if (parent.getSelectedCustomer().getShipMode().trim().length() > 0) {
			String mkey = parent.getSelectedCustomer().getShipMode();
			// For example, "ky:AB12|re:..." gives "AB12", and a plain "AB12" is used as it is.
			if (mkey.startsWith("ky:")) mkey = mkey.substring(3);
			if (mkey.indexOf('|') != -1) mkey = mkey.substring(0, mkey.indexOf('|'));
			ShipModes msh = (ShipModes) parent.getShipModes().get(mkey);
			if (msh != null) textView.setText(msh.getName());
		}
	}
	
	/**
	 * Saves the current text, then clears the field before opening the dropdown.
	 */
	public void showAll() {
		savedText = textView.getText().toString();
		textView.setText("");
		textView.showDropDown();
	}

	public void restore() {
		textView.setText(savedText);
	}
	
	/**
	 * Looks up the typed name in valuekey and then in the parent's ship mode table. Checks are
	 * done in order and the first failure is returned: ERROR for a missing name or phone, ERROR2
	 * for a phone not starting "+3" (for example "5123" fails and "+372..." passes), ERROR for
	 * missing address parts of a dtd mode, and ERROR4 when the choice list has items but none is
	 * picked.
	 */
	public String getSelected(SalesModule parent) {
		
		String key = (String) valuekey.get(textView.getText().toString()); 
		ShipModes sh = (ShipModes) parent.getShipModes().get(key);
		
		if(sh != null && sh.type != null){
			if (textView.getText().toString().trim().length() == 0){return "ERROR3";}
			if(saajanimi.getText().length() == 0){return "ERROR";}
			if(saajatel.getText().length() == 0){return "ERROR";}
			if(!saajatel.getText().startsWith("+3")){return "ERROR2";}
			if (sh.type.equals("dtd")) {
				if(saajatanav.getText().length() == 0){return "ERROR";}
				if(saajalinn.getText().length() == 0){return "ERROR";}
				if(saajaindeks.getText().length() == 0){return "ERROR";}
			}
			if(choiceSP != null) if(choice.getCount() > 1) if(choiceSP.getSelectedItemPosition() == 0) return "ERROR4";
			
			// With no courier comment, the last token carries a single space as its value.
			String courierComment = " ";
			if(saajacomm.getText().length() > 0 ) courierComment = Utils.escapeCSV(saajacomm.getText());
			
			// The token order must match the parser in the constructor, which reads the tokens by
			// position.
			key = "ky:" + key + "|re:" + sh.carrier_reg + "|na:" + saajanimi.getText() + 
			"|co:" + saajacomp.getText() +"|te:" + saajatel.getText() + "|em:" + saajaemail.getText() + "|tn:" + 
			saajatanav.getText() + "|ci:" + saajalinn.getText() + "|in:" + saajaindeks.getText() + "|ty:" + sh.type + "|pp:" + advanced.isChecked() + "|tt:" + saajatell.getText() + "|co:" + courierComment;
		}else if(sh == null) key = parent.getString(R.string.choose);
		
		return key;
		
	}
	/**
	 * Returns the typed mode name shown in the status and info text.
	 */
	public String getSelectedItem() {
		return textView.getText().toString();
	}
}
