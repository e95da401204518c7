/*
 * Builds and runs a product check dialog for a supervisor visit. The constructor builds every view
 * once: price and campaign-price fields with an on-screen numeric keypad, count spinners, a status
 * spinner and an out-of-stock reason spinner, with choice lists loaded from the parent's stored
 * settings. setStuff reuses the same dialog for another product by resetting each input and
 * reloading stored prices. Pressing OK runs saveInfo, which turns the inputs into a
 * SuperVisorEvalLine, adds it to the SupervisorInfo and the selected customer, and writes price
 * and stock memory maps back to the parent's superVisor. The public isoos and isins flags are read
 * by setStuff to pick the lower panel and by saveInfo to pick the stock code.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Serves as its own item-selected listener for the comment spinners and as the checked-change
 * listener for the campaign box, so the shared state below is changed from those callbacks as well
 * as from the button handlers.
 */
public class SVProdDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener{

	private static final long serialVersionUID = 1L;
	/**
	 * Comment texts read from svprodcomms.arr in the parent's temp directory and written back
	 * there by setComm; stays null when reading fails.
	 */
	private ArrayList comms=null;
	/**
	 * Status spinner positions that mean out of stock. It is created as soon as any "prodch" entry
	 * contains "|", so null means saveInfo falls back to treating positions 1 and 2 as out of
	 * stock.
	 */
	private ArrayList<Integer> oosPos =null;
	/**
	 * zPanel holds the status row and dPanel holds the out-of-stock reason row; the code keeps
	 * exactly one of them inside panel at a time.
	 */
	private LinearLayout zPanel=null;
	private LinearLayout dPanel=null;
	private LinearLayout panel=null;
	
	/**
	 * isoos and isins decide whether saveInfo records the product as out of stock, in stock or
	 * both, and whether the reason panel replaces the status panel.
	 */
	public boolean isoos=false;
	public boolean isins=false;
	
	/**
	 * When either fast flag is set, saveInfo keeps the stock code derived from the oos and ins
	 * arguments instead of clearing it on an empty status or overriding it from the status choice.
	 */
	public boolean isOOSFast=false;
	public boolean isINSFast=false;
	
	/**
	 * Free text for the saved line; filled by the comment dialog or replaced by the chosen
	 * out-of-stock reason, and encoded by saveInfo.
	 */
	private String comment="";
	private SupervisorInfo vi=null;
	private Spinner commentsSP=null;
	private ArrayAdapter comments=null;
	
	private Spinner commentsOOSSP=null;
	private TextView oosText=null;
	private ArrayAdapter commentsOOS=null;
	
	/**
	 * Read by the OK handler: true saves through superVisor.saveInfo and refreshes the product
	 * list, false calls superVisor.end instead.
	 */
	private boolean saveDeal=false;
	
	/**
	 * Gets "0" to "50" in step with the amount choices.
	 */
	private Vector indexPointer=new Vector();

	
	private Spinner choiceSP, extraSP, campaignStatusSP, extraPalSP, shelfCHSP, statusCHSP;
	
	private ArrayAdapter choice, shelfCH, extraCH, extraPalCH, statusCH, campaignStatusCH;
	public EditText priceField;
	private EditText listing;
	
	private TextView amountLabel;
	private TextView campaignStatusLabel;
	
	private TextView extraLabel;
	private TextView extraPalLabel;
	private TextView statusLabel, shelfLabel;
	private CheckBox campaign;
	private String custcomm;
	
	private SalesModule parent;
	/**
	 * custPricesAll and custPricesCust map a customer ID to that customer's map of product ID to
	 * price string. oosMemAll maps a customer ID to a map of product ID to a date string ending in
	 * "+" or "-".
	 */
	private HashMap custPricesAll;
	private HashMap custPricesCust;
	private HashMap oosMemAll;
	
	public HashMap oosMem;
	
	private Product prod;
	/**
	 * The selected customer's price map. showPrices fills it, setStuff clears it, and saveInfo
	 * creates it when it is still null.
	 */
	private HashMap custPrices;

	private View keypadView;
	
	public SVProdDialog(SalesModule parent, Product prod, String custcomm, SupervisorInfo vi){
		super(parent);
		try {
			// Any failure to read the file leaves comms null, and the saved-comment list below is
			// then skipped.
			comms=(ArrayList) Utils.readObject(parent.tempdir+"svprodcomms.arr");
		} catch (Exception e) {}
		this.vi=vi;

		
		choiceSP=new Spinner(parent, Spinner.MODE_DIALOG);
		extraSP=new Spinner(parent, Spinner.MODE_DIALOG);


		campaignStatusSP=new Spinner(parent, Spinner.MODE_DIALOG);
		// The campaign status adapter is attached now but stays empty until the "prodcampstatus"
		// list fills it below.
		campaignStatusCH=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));
		campaignStatusSP.setAdapter(campaignStatusCH);
		
		
		extraPalSP=new Spinner(parent, Spinner.MODE_DIALOG);

		shelfCHSP=new Spinner(parent, Spinner.MODE_DIALOG);
		
		statusCHSP=new Spinner(parent, Spinner.MODE_DIALOG);
		

		choice=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));
		shelfCH=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));

		extraCH=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));
		extraPalCH=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));
		
		
		statusCH=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item , parent.btnFS(18));
		
		choiceSP.setAdapter(choice);
		extraSP.setAdapter(extraCH);
		extraPalSP.setAdapter(extraPalCH);
		statusCHSP.setAdapter(statusCH);


		// Lets long product names wrap in the title instead of being cut to one line.
		TextView tv = (TextView) findViewById(android.R.id.title);
		tv.setSingleLine(false);
		
			
		commentsSP=new Spinner(parent, Spinner.MODE_DIALOG);
		comments=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));
		commentsSP.setAdapter(comments);
		
		
		oosText=new TextView(parent); oosText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		
		commentsOOSSP=new Spinner(parent, Spinner.MODE_DIALOG);
		// This adapter may be replaced once the "prodoos" list is read, which is why it is
		// attached to its spinner again just before the layout is built.
		commentsOOS=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));
		commentsOOSSP.setAdapter(commentsOOS);
		


		priceField=new EditText(parent);
		priceField.setHint(parent.getStringR(R.string.normalprice));
		listing=new EditText(parent);
		listing.setHint(parent.getStringR(R.string.promoprice));
		// The campaign price field stays disabled until the campaign box is checked or a stored
		// campaign price is shown.
		listing.setEnabled(false);
		
		
		// Disable system keyboard
		priceField.setShowSoftInputOnFocus(false);
		// Both fields take input from the custom keypad instead of the system keyboard.
		listing.setShowSoftInputOnFocus(false);

		// Create custom keypad
		keypadView = LayoutInflater.from(parent).inflate(R.layout.custom_layout, null);
		// Digit button IDs listed in digit order; the click handler inserts the button's own text,
		// not its index.
		int[] numberIds = {
		    R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
		    R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9
		};

		// Logic to handle number button clicks
		View.OnClickListener numberClickListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // The digit replaces the current selection. Min and max cover a selection made
		        // backwards, and selectAll in show makes the first digit replace a preloaded
		        // price.
		        Button btn = (Button) v;
		        if (priceField.hasFocus()) {
		            int start = priceField.getSelectionStart();
		            int end = priceField.getSelectionEnd();
		            priceField.getText().replace(Math.min(start, end), Math.max(start, end), btn.getText());
		        } else if (listing.hasFocus()) {
		            int start = listing.getSelectionStart();
		            int end = listing.getSelectionEnd();
		            listing.getText().replace(Math.min(start, end), Math.max(start, end), btn.getText());
		        }
		    }
		};

		// Assign click listener to number buttons
		for (int id : numberIds) {
		    keypadView.findViewById(id).setOnClickListener(numberClickListener);
		}

		// Logic to handle decimal point
		Button btnDot = (Button) keypadView.findViewById(R.id.btnDot);
		btnDot.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if (priceField.hasFocus()) {
		            // Check if a decimal point already exists
		            if (!priceField.getText().toString().contains(".")) {
		                int start = priceField.getSelectionStart();
		                priceField.getText().insert(start, ".");
		            }
		        } else if (listing.hasFocus()) {
		            // Check if a decimal point already exists
		            if (!listing.getText().toString().contains(".")) {
		                int start = listing.getSelectionStart();
		                listing.getText().insert(start, ".");
		            }
		        }
		    }
		});

		// Logic to handle delete
		Button btnDelete = (Button) keypadView.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // Initialize a variable to hold the focused EditText
		        EditText activeField = null;

		        if (priceField.hasFocus()) {
		            activeField = priceField;
		        } else if (listing.hasFocus()) {
		            activeField = listing;
		        }

		        // If an EditText has focus
		        if (activeField != null) {
		            int start = activeField.getSelectionStart();  // Cursor start
		            int end = activeField.getSelectionEnd();      // Cursor end

		            // Nothing happens with the cursor at 0 and no selection. With "12.5" and the
		            // cursor at 4, delete(3,4) leaves "12."; with 0 to 2 selected, "12" is removed
		            // and ".5" is left.
		            if (start > 0 || start != end) {
		                // If the cursor is somewhere other than at the beginning, or if text is selected
		                if (start == end) {
		                    // Delete one character at cursor position
		                    activeField.getText().delete(start - 1, start);
		                } else {
		                    // Delete the selected text
		                    activeField.getText().delete(start, end);
		                }
		            }
		        }
		    }
		});



		// Hide the keypad initially
		keypadView.setVisibility(View.GONE);

		// Ensure both fields show the keypad when focused or clicked
		View.OnClickListener showKeypadClickListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        keypadView.setVisibility(View.VISIBLE);
		    }
		};

		// Both fields are checked rather than the hasFocus argument, so moving focus from the
		// price field to the campaign field keeps the keypad visible. It hides only when neither
		// field has focus.
		View.OnFocusChangeListener fieldFocusListener = new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (priceField.hasFocus() || listing.hasFocus()) {
		            keypadView.setVisibility(View.VISIBLE);
		        } else  {
		            keypadView.setVisibility(View.GONE);
		        }
		    }
		};

		// Set touch listeners to show the keypad
		priceField.setOnClickListener(showKeypadClickListener);
		listing.setOnClickListener(showKeypadClickListener);
		// Clicks show the keypad even when a field already has focus and no focus change fires.
		priceField.setOnFocusChangeListener(fieldFocusListener);
		listing.setOnFocusChangeListener(fieldFocusListener);

		// Apply touch effect to keypad buttons
			View.OnTouchListener keypadTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Button btn = (Button) v;
					String defaultColor = "#2A2A2A"; // Default button color

					// Darkens the button while pressed and restores it on release or cancel.
					// Returning false lets the click listeners still run.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btn.setBackgroundColor(Color.parseColor("#555555")); // Lighter gray when pressed
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						btn.setBackgroundColor(Color.parseColor(defaultColor)); // Revert to default color when released or cancelled
					}

					// Return false to allow the click listener to work
					return false;
				}
			};


			// Set touch listener for all number buttons
		for (int id : numberIds) {
		    keypadView.findViewById(id).setOnTouchListener(keypadTouchListener);
		}

		// Set touch listener for decimal point and delete buttons
		btnDot.setOnTouchListener(keypadTouchListener);
		btnDelete.setOnTouchListener(keypadTouchListener);

		// Left padding of 8, scaled by the parent, is applied to each label and to the campaign
		// box.
		int paddingInPx = parent.scale(8);

		amountLabel=new TextView(parent); amountLabel.setPadding(paddingInPx, 0, 0, 0);
		campaignStatusLabel=new TextView(parent); campaignStatusLabel.setPadding(paddingInPx, 0, 0, 0);
		
		extraLabel=new TextView(parent); extraLabel.setPadding(paddingInPx, 0, 0, 0);
		extraPalLabel=new TextView(parent); extraPalLabel.setPadding(paddingInPx, 0, 0, 0);
		statusLabel=new TextView(parent); statusLabel.setPadding(paddingInPx, 0, 0, 0);
		shelfLabel=new TextView(parent); shelfLabel.setPadding(paddingInPx, 0, 0, 0);
		campaign=new CheckBox(parent);
		campaign.setText(parent.getStringR(R.string.action));
		campaign.setOnCheckedChangeListener(this);
		campaign.setPadding(paddingInPx, 0, 0, 0);
		

		comment=null;
		this.custcomm=null;
		this.parent=parent;
		// Keeps references to the superVisor's own maps so saveInfo can put into them and pass
		// them back.
		custPricesAll=parent.superVisor.getHinnad();
		custPricesCust=parent.superVisor.getHinnadcust();
		oosMemAll=parent.superVisor.getOosmemory();
		this.custcomm=custcomm;
		this.prod=prod;

		// On tablets the title is enlarged with two nested big tags; a '|' in the product name is
		// shown as a space.
		if(parent.isTablet)
				setTitle(Html.fromHtml("<big><big>"+prod.getName().replace('|', ' ')+"</big></big>"));
		else
			setTitle(prod.getName().replace('|', ' '));

		Iterator en;

		// Builds the comment choices from the saved texts, with the "choose" placeholder at
		// position 0, which onItemSelected ignores.
		if(comms!=null){
			ArrayList vv=comms;


			if(vv!=null){
				en=vv.iterator();
				comments=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));
				comments.add(parent.getStringR(R.string.choose));
				while(en.hasNext()){
					String s=(String)en.next();
					comments.add(s);
				}
				commentsSP.setAdapter(comments);
				if(commentsSP.getCount()>0)
					commentsSP.setOnItemSelectedListener(getThis());
			}


		}
		
		
		// Choices stored for this product ID win over the shared "prod" list, and either one
		// replaces the adapter built from saved texts.
		if(parent.custDetailChoises!=null){
			ArrayList vv=(ArrayList) parent.custDetailChoises.get(prod.getID());
			if(vv==null){
				vv=(ArrayList) parent.custDetailChoises.get("prod");
			}
			if(vv!=null){
				en=vv.iterator();
				comments=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));
				comments.add(parent.getStringR(R.string.choose));
				while(en.hasNext()){
					String s=(String)en.next();
					comments.add(s);
				}
				commentsSP.setAdapter(comments);
			}
			
			
			// The campaign status list is cleared and refilled with the placeholder first, so
			// position 0 means nothing was chosen.
			vv=(ArrayList) parent.custDetailChoises.get("prodcampstatus");
			if(vv!=null){
				en=vv.iterator();
				campaignStatusCH.clear();
				campaignStatusCH.add(parent.getStringR(R.string.choose));
				while(en.hasNext()){
					String val=(String)en.next();
					campaignStatusCH.add(val);
				}
				
			}
			
			
			vv=(ArrayList) parent.custDetailChoises.get("prodoos");
			if(vv!=null){
				en=vv.iterator();
				commentsOOS=new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item , parent.btnFS(18));
				commentsOOS.add(parent.getStringR(R.string.choose));
				while(en.hasNext()){
					String val=(String)en.next();
					commentsOOS.add(val);
				}
			
			}
			
			// Fills the status list. For the entries "Ok", "Empty|OOS" and "Low|X", the labels
			// "Ok", "Empty" and "Low" are shown at positions 0 to 2 and oosPos becomes [1]. No
			// placeholder is added here, so the first entry sits at position 0, which the checks
			// below compare with 0.
			vv=(ArrayList) parent.custDetailChoises.get("prodch");
			int cou=0;
			if(vv!=null){
				en=vv.iterator();
				while(en.hasNext()){
					String val=(String)en.next();

					// "name|OOS" marks a status entry that means out of stock
					if(val.indexOf("|")!=-1){
						String marker=val.substring(val.indexOf("|")+1);
						val=val.substring(0,val.indexOf("|"));
						if(oosPos==null)oosPos=new ArrayList();
						if(marker.equals("OOS")){
							oosPos.add(cou);
						}
					}

					statusCH.add(val);
					
					cou++;
				}
			
			}
			if(commentsSP.getCount()>0)
				commentsSP.setOnItemSelectedListener(getThis());
			
			// The reason spinner gets its listener only when stored choices exist; otherwise it
			// never updates the comment.
			commentsOOSSP.setOnItemSelectedListener(getThis());
			
			
		}


		panel=new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);

		// Rows are added in this order: buttons, price fields, amount rows, status or reason
		// panel, and keypad last.
		setContentView(panel);
		
		amountLabel.setText(parent.getStringR(R.string.amount));
		amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		campaignStatusLabel.setText(parent.getStringR(R.string.status));
		campaignStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		
		shelfLabel.setText(parent.getStringR(R.string.shelamount));
		shelfLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);

		extraLabel.setText(parent.getStringR(R.string.extra));
		extraLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		extraPalLabel.setText(parent.getStringR(R.string.extrapal));
		extraPalLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);

		String curr=parent.getCf().format(0);
		curr=curr.substring(curr.length()-3, curr.length()).trim();

		
		Button okBtn=new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// Multiplies the button background by a green tint with nothing added.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));

		okBtn.setWidth(parent.scale(100));
		Button commBtn=new Button(parent);

		ImageButton camBtn=new ImageButton(parent);
		camBtn.setBackgroundColor(Color.TRANSPARENT);
		camBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.ic_buttom_camera2, parent.requiredsize));
		
		
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setText(parent.getStringR(R.string.comment));

		
		TableLayout btnPanel=new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow=new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		
		buttonRow.addView(commBtn);
		buttonRow.addView(okBtn);
		buttonRow.addView(camBtn);
		panel.addView(btnPanel);


		camBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With the property set to "true", a photo needs a status other than position 0.
				// Otherwise a status message shows and the spinner shakes for 500 ms.
				if ("true".equals(getConc().getProperties().getProperty("sv.prod.photooncomment"))){
					if(statusCHSP.getSelectedItemPosition() == 0) {
						getConc().setStatus(R.string.mustselsection);
						Utils.shake(getConc(), statusCHSP, 500);
						return;
					}
				}
				
				// Marks the parent as taking a product photo before the camera is opened.
				getConc().svphoto=true;
				getConc().svname=getProd().getName();
				String caption="";
				// Builds the caption from the filled inputs. Price "2,5" with status "Missing"
				// gives " | price:" plus 2.5 in the parent's number format, followed by " |
				// status:Missing".
				if(priceField.getText().toString().length()>0){
					caption=" | price:"+getConc().getNF().format(Double.parseDouble(priceField.getText().toString().replace(',', '.')));
				}
				if(statusCHSP.getSelectedItemPosition()>0){
					caption+=" | status:"+statusCHSP.getSelectedItem().toString();
				}
				if(shelfCHSP.getSelectedItemPosition()>0){
					caption+=" | shelf: "+shelfCHSP.getSelectedItem().toString();
				}
				if(campaign.isChecked()){
					caption+=" | camp: true ";
				}
				// The camera call gets "PROD :" plus the filtered product name and caption, and
				// the product ID.
				getConc().getCam("PROD :"+Utils.filter(getProd().getName())+"  "+caption, "", false, false, false, getProd().getID());
			}
		});
		
		commBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setComm();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// With this property set to "true", saving needs a status other than position
					// 0. Otherwise the spinner shakes for 1000 ms and the dialog stays open.
					if ("true".equals(getConc().getProperties().getProperty("sv.prod.nosaveoncomment"))){
						if(statusCHSP.getSelectedItemPosition() == 0) {
							Utils.shake(getConc(), statusCHSP, 1000);
							getConc().setStatus(R.string.mustselsection);
						}
						else {
							// When a "prodoos" reason list exists and the product is flagged out
							// of stock, an empty comment blocks saving with a "select reason"
							// status and the dialog stays open.
							if(getConc().custDetailChoises!=null && (ArrayList) getConc().custDetailChoises.get("prodoos")!=null && isoos
								&& getComment().equals("")) {
								getConc().setStatus(getConc().getStringR(R.string.selreason)+" !");
							} else {
								saveInfo(isIsoos(), isIsins());
								if(isSaveDeal()) {
								    getConc().superVisor.saveInfo();
									getConc().prodList.updateList();
								} else {
									getConc().superVisor.end();
								}
								Utils.hideKeyboard(getConc());
								dismiss();
							}
						}
					} else {
						if(getConc().custDetailChoises!=null && (ArrayList) getConc().custDetailChoises.get("prodoos")!=null && isoos
								&& getComment().equals("")) {
								getConc().setStatus(getConc().getStringR(R.string.selreason)+" !");
							} else {
								saveInfo(isIsoos(), isIsins());
								if(isSaveDeal()) {
								    getConc().superVisor.saveInfo();
									getConc().prodList.updateList();
								} else {
									getConc().superVisor.end();
								}
								Utils.hideKeyboard(getConc());
								dismiss();
							}
					}

				} catch (Exception e) {
					// Any exception from saveInfo, such as unparseable price text, is shown in the
					// parent's status line and the dialog stays open.
					e.printStackTrace();
					getConc().setStatus(e.toString());
				}
			}
		});


		// Amount and shelf choices run from 0 to 50, so a position equals its value. saveInfo
		// parses the amount from the item text.
		for (int i=0;i<51;i++) {
			choice.add(String.valueOf(i));
			indexPointer.addElement(""+i);
			shelfCH.add(String.valueOf(i));
		}

		// Extra and pallet choices run from 0 to 20. saveInfo stores their positions, which equal
		// their values.
		for(int i=0;i<21;i++){
			extraCH.add(String.valueOf(i));
			extraPalCH.add(String.valueOf(i));

		}
		
		// The all-customers map is applied first and the customer-only map second. The second
		// overwrites the fields where it has values and also becomes custPrices.
		showPrices(custPricesAll);

		showPrices(custPricesCust);
		
		// Without a "prodch" list, three defaults are used. The second and third sit at positions
		// 1 and 2, which saveInfo treats as out of stock when oosPos is null.
		if(parent.custDetailChoises==null
				|| (ArrayList) parent.custDetailChoises.get("prodch")==null){
			statusCH.add(parent.getStringR(R.string.olemas));
			statusCH.add(parent.getStringR(R.string.missing));
			statusCH.add(parent.getStringR(R.string.poolkova));
		}
		
		// When stored choices exist but have no "prodch" list, seven more statuses follow the
		// three defaults, at positions 3 to 9.
		if(parent.custDetailChoises!=null
				&& (ArrayList) parent.custDetailChoises.get("prodch")==null){
				statusCH.add(parent.getStringR(R.string.prodoos1));
				statusCH.add(parent.getStringR(R.string.prodoos2));
				statusCH.add(parent.getStringR(R.string.prodoos3));
				statusCH.add(parent.getStringR(R.string.prodoos4));
				statusCH.add(parent.getStringR(R.string.prodoos5));
				statusCH.add(parent.getStringR(R.string.prodoos6));
				statusCH.add(parent.getStringR(R.string.prodoos7));

		}
		
			statusLabel.setText("Fakt");
			statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			LinearLayout statusPanel=new LinearLayout(parent);
			TableLayout asi=new TableLayout(parent);
			asi.setStretchAllColumns(true); // enable to stretch all the columns with equal width
			TableRow asi1=new TableRow(parent);
			asi1.addView(statusLabel);
			asi1.addView(statusCHSP);
			asi.addView(asi1);
			statusPanel.addView(asi);
		
		TableLayout ccPanel=new TableLayout(parent);
		TableRow cc1Panel=new TableRow(parent);
		ccPanel.setStretchAllColumns(true);
		cc1Panel.addView(priceField);
		ccPanel.addView(cc1Panel);


		TableLayout cdPanel=new TableLayout(parent);
		TableRow cd1Panel=new TableRow(parent);
		cdPanel.setStretchAllColumns(true);
		cd1Panel.addView(campaign);
		cd1Panel.addView(listing);
		cdPanel.addView(cd1Panel);
	    
		ccPanel.addView(cdPanel);

		TableLayout cePanel=new TableLayout(parent);
		TableRow ce1Panel=new TableRow(parent);
		
		cePanel.setStretchAllColumns(true);
	    
		panel.addView(ccPanel);

		TableLayout nPanel=new TableLayout(parent);
		nPanel.setStretchAllColumns(true);
		
		
		// The campaign status row is added only when this setting is on, and starts disabled until
		// the campaign box is checked.
		if(Utils.getSettingStatus("quest.addBarcodeBtn", parent)) {
		TableRow n30Panel=new TableRow(parent);
		n30Panel.addView(campaignStatusLabel); n30Panel.addView(campaignStatusSP);
		campaignStatusSP.setEnabled(false);
		nPanel.addView(n30Panel); }

		TableRow n1Panel=new TableRow(parent);
		n1Panel.addView(amountLabel); n1Panel.addView(choiceSP);
		nPanel.addView(n1Panel);
		
		TableRow n2Panel=new TableRow(parent);
		n2Panel.addView(extraLabel); n2Panel.addView(extraSP);
		nPanel.addView(n2Panel);
		
		TableRow n3Panel=new TableRow(parent);
		n3Panel.addView(extraPalLabel); n3Panel.addView(extraPalSP);
		nPanel.addView(n3Panel);

		
		panel.addView(nPanel);

		
		
		zPanel=new LinearLayout(parent);
		zPanel.setOrientation(LinearLayout.VERTICAL);
		zPanel.addView(statusPanel);

		panel.addView(zPanel);
		
		dPanel=new LinearLayout(parent);
		dPanel.setOrientation(LinearLayout.VERTICAL);
LinearLayout comPanel=new LinearLayout(parent);
		
		TableLayout asiO=new TableLayout(parent);
		asiO.setStretchAllColumns(true); // enable to stretch all the columns with equal width
		TableRow asi1O=new TableRow(parent);
		TableRow asi1Ox=new TableRow(parent);
		
		// Attaches the adapter again because commentsOOS may have been replaced by the "prodoos"
		// list after it was first set.
		commentsOOSSP.setAdapter(commentsOOS);
		asi1O.addView(commentsOOSSP);
		asi1Ox.addView(oosText);
		asiO.addView(asi1O);

		asiO.addView(asi1Ox);
		
		comPanel.addView(asiO);
		
		dPanel.addView(comPanel);
		
		// The reason panel takes the status panel's place only when reasons exist, isoos is set
		// and isins is not. setStuff makes the same choice again with the flags the caller has
		// set.
		if(commentsOOS.getCount()>0 && !isins && isoos) {
			panel.removeView(zPanel);
			panel.addView(dPanel);
		}

		// The keypad goes last so it sits below the inputs; setStuff removes and re-adds it after
		// swapping panels to keep that order.
		panel.addView(keypadView);

	}

	private SVProdDialog getThis(){
		return this;
	}

	private TextDialog getTexdia(){
		return parent.getTexdia();
	}

	/**
	 * @return the isins
	 */
	public boolean isIsins() {
		return isins;
	}

	/**
	 * @param isins the isins to set
	 */
	public void setIsins(boolean isins) {
		this.isins = isins;
	}

	/**
	 * @return the isoos
	 */
	public boolean isIsoos() {
		return isoos;
	}

	/**
	 * @param isoos the isoos to set
	 */
	public void setIsoos(boolean isoos) {
		this.isoos = isoos;
	}

	public void saveInfo(boolean oos, boolean ins) throws Exception{


		// Without a SupervisorInfo from the caller, a new one is made for the parent's agent.
		if(vi==null)
			vi=new SupervisorInfo(parent.getAgent(), parent.getAgentname());


		Customer cust=parent.getSelectedCustomer();

		double price=-1;

		// An empty price field gives -1. A comma counts as the decimal mark, so "3,50" becomes
		// 3.5.
		if(priceField.getText().toString().replace(',', '.').length()>0){
			price=Double.valueOf(priceField.getText().toString().replace(',', '.'));
		}

		String custagent=null;
		String custagentname=null;
		String ean=null;
		// Uses the customer's first main agent. If the name lookup fails, the agent ID is used as
		// the name.
		if(cust.getMainAgent()!=null && cust.getMainAgent().size()>0){
			custagent=cust.getMainAgent().get(0);
			try{
				custagentname=parent.getAgents().get(custagent).getName();
			}catch (Exception e) {
				custagentname=custagent;
			}
		}

		boolean campai=campaign.isChecked();
		
		// Start code: -1 for none, 999 when oos is set with no oosPos or no status chosen, 888
		// when ins is set, and 777 when both are set, since the later checks overwrite the earlier
		// ones.
		int stockCode=-1;
		
		if(oos && oosPos==null) {
			stockCode=999;
		} else if(oos && statusCHSP.getSelectedItemPosition()==0) {
			stockCode=999;
		}
		
		if(ins){
			stockCode=888;
		}
		if(ins && oos){
			stockCode=777;
		}
		
		
		
		int statusPos=statusCHSP.getSelectedItemPosition();
		boolean isOOS=false;
		// Without oosPos, positions 1 and 2 mean out of stock. With it, contains boxes statusPos,
		// so positions are compared by value.
		if(oosPos==null) {
			if(statusPos==1 || statusPos==2) {
				isOOS=true;
			} else {
				isOOS=false;
			}
		} else {
			if(oosPos.contains(statusPos)) {
				isOOS=true;
			}
		}
		
		
		
		// Clears the code when no fast flag is set, no status is chosen and the flags are not both
		// set. For example, oos alone with status 0 first gets 999 and then returns to -1.
		if(!isOOSFast && !isINSFast && statusPos==0 && !(ins && oos)) {
			stockCode=-1;
		}

		// Any stockCode above 776 means one of 777, 888 or 999 was set. Only then is the campaign flag
		// forced on, when the customer has special prices, the product is on a campaign list and
		// the entered price differs from the product price. This check uses stockCode before the OOS
		// override below.
		if(stockCode>776) {
			if(parent.getSelectedCustomer().hasSpecialPrices()){
				if(parent.getPriceFromCampaignListsFast(prod, parent.getSelectedCustomer())!=-1){
					if(price!=prod.getPrice())
						campai=true;
				}
			}
		}

		if(prod.getEAN()!=null && prod.getEAN().trim().length()>0) {
			ean=prod.getEAN();
		}


		// Outside the fast modes, an out-of-stock status replaces any code with 999. For example,
		// ins with status 1 and no oosPos goes from 888 to 999.
		if(!(isOOSFast || isINSFast)) {
			if(isOOS) {
				stockCode=999;
			}
		}
		


		// An amount that cannot be parsed leaves 0 and prints the trace.
		double number=0;
		try{
			number=Double.valueOf(choiceSP.getSelectedItem().toString());
		}catch (Exception e) {
			e.printStackTrace();
		}

		// Counts the customer's fixed products, or their count in the top list when "sortcounttop"
		// is "true". It stays -1 when neither applies and is passed to the line twice.
		int sortSize=-1;
		if (cust.getFixedProducts(parent) != null) {
			sortSize=parent.getSelectedCustomer().getFixedProducts(parent).size();
		}
		if("true".equals(parent.getProperties().getProperty("sortcounttop"))){
			sortSize=Utils.getFixedProductsInTOP(parent.tooted, parent.getSelectedCustomer(), parent);
		}


		// comm starts empty, so the encoded dialog comment is used.
		String comm = "";

		if(comm.length()==0)
			comm=Utils.enCode(getComment());

		System.out.println("comm "+comm);


		// Builds the line with the status and shelf positions and the stock code as the final
		// arguments, extra counts taken as spinner positions, and the time in milliseconds as a
		// string.
		SuperVisorEvalLine line=new SuperVisorEvalLine((String)cust.getID(), Utils.enCode(cust.getName()), prod.getID(), 
				Utils.enCode(prod.getName()), price, number,
				extraSP.getSelectedItemPosition(), extraPalSP.getSelectedItemPosition(), 0, 0, 0, 0, 0, campai, false, false, false, 0, 0, 0,
				sortSize,
				custcomm, comm, custagent, custagentname, sortSize, -1, "PRODUCT", ean, ""+Calendar.getInstance().getTime().getTime(),
				statusCHSP.getSelectedItemPosition(),shelfCHSP.getSelectedItemPosition(),stockCode);
		
		line.setBestBefore(prod.getGroup());
		
		// The campaign price is parsed from its field; empty or invalid text leaves it unset on
		// the line.
		try{
			line.setActionTotalEval(new Double(listing.getText().toString()));
		}catch (Exception e) {
			
		}
		
		
		
		// Appends the chosen status and campaign status to the comment with spaces, so "late" with
		// status "Missing" becomes "late Missing".
		if(statusCHSP.getSelectedItemPosition()>0){
			String lineComment="";
			if(line.getComment()!=null)
				lineComment=line.getComment();
			line.setComment(lineComment+" "+statusCHSP.getSelectedItem());
		}
		
		if(campaignStatusSP.getSelectedItemPosition()>0){
			String lineComment="";
			if(line.getComment()!=null)
				lineComment=line.getComment();
			line.setComment(lineComment+" "+campaignStatusSP.getSelectedItem());
		}
		vi.addSuperVisorEvalLine(line);
		
		
		if(custPrices==null){
			custPrices=new HashMap();
		}
		
		if(custPricesAll==null){
			custPricesAll=new HashMap();
		}
		if(custPricesCust==null){
			custPricesCust=new HashMap();
		}
		
		
		// Prices are remembered only when the price is above 0. A price of 2.5 is stored as "2.5"
		// under the product ID, and a positive campaign price under the ID plus "camp".
		if(price>0){
			
			custPrices.put(prod.getID(), price+"");
			if(line.getActionTotalEval()>0)
				custPrices.put(prod.getID()+"camp", line.getActionTotalEval()+"");
			
			
			// Both maps hold the same custPrices object for this customer before they are handed
			// back to superVisor and marked for saving.
			custPricesAll.put(cust.getID(), custPrices);
			custPricesCust.put(cust.getID(), custPrices);

			
			getConc().superVisor.setHinnad(custPricesAll);
			getConc().superVisor.setHinnadcust(custPricesCust);
			getConc().superVisor.setSaveMemory(true);
			
			// In barcode mode, saving a price clicks the barcode button again.
			if(getConc().superVisor.barcodeMode){
				getConc().superVisor.barcodeBtn.performClick();
			}
			
		}
		
		getConc().entered=true;
		
		cust.addSVLine(line);
		parent.getSelectedCustomer().setSuperVisorFill(false);
		// Records when this customer was last filled, and also under the customer ID plus the
		// product's discount group when one exists.
		parent.superVisorFill.put((String)cust.getID(), new java.util.Date());
		
		if(prod.getDiscgroup()!=null) {
			parent.superVisorFilledByID.put(((String)cust.getID())+prod.getDiscgroup(), (new java.util.Date()).getTime());
		}
		
		// Stock memory gets today's date plus "-" for out of stock or "+" when ins is set, ins
		// winning when both are set. setStuff does not clear oosMem, so entries from each product
		// saved in this dialog collect in it under the current customer.
		if(oos || ins) {
			String asi="-";
			if(ins){
				asi="+";
			}
			if(oosMem==null){
				oosMem=new HashMap();
			}
			if(oosMemAll==null){
				oosMemAll=new HashMap();
			}
			oosMem.put(prod.getID(), Utils.getDateStringYYYYmMMmDD(Calendar.getInstance())+asi);
			oosMemAll.put(cust.getID(), oosMem);
			getConc().superVisor.setOosmemory(oosMemAll);
			getConc().superVisor.setSaveMemory(true);
		}



	}
	

	/**
	 * Shows the stored price and campaign price of prod for the selected customer from pricesAll
	 * ("-1" means no stored price; the campaign price is under the product ID plus "camp"). The
	 * customer's map is kept in custPrices.
	 */
	private void showPrices(HashMap pricesAll) {
		// Fields are set only where a value exists and is not "-1", so an earlier call's campaign
		// price and checked box stay unless this map has its own.
		if(pricesAll!=null && pricesAll.get((String)parent.getSelectedCustomer().getID())!=null){
			custPrices=(HashMap) pricesAll.get((String)parent.getSelectedCustomer().getID());
			String price=(String)custPrices.get(prod.getID());
			if(price!=null && !price.equals("-1"))
				priceField.setText(price);
			price=(String)custPrices.get(prod.getID()+"camp");
			if(price!=null && !price.equals("-1")){
				listing.setText(price);
				campaign.setChecked(true);
				listing.setEnabled(true);
			}
		}
	}

	public void setStuff(Product prod, String custcomm, SupervisorInfo vi){

		if(parent.isTablet) {
			setTitle(Html.fromHtml("<big><big>"+prod.getName().replace('|', ' ').trim()+"</big></big>"));
		} else {
			setTitle(prod.getName().replace('|', ' ').trim());
		}


		this.custcomm=custcomm;
		this.prod=prod;
		this.vi=vi;
		// Resets every input so values from the previous product are not saved with the new one.
		comment="";

		priceField.setText("");
		listing.setText("");
		listing.setEnabled(false);
		campaign.setChecked(false);
		// Each spinner goes back to position 0, which the save and photo code treats as no choice
		// made.
		statusCHSP.setSelection(0);
		commentsOOSSP.setSelection(0);
		extraPalSP.setSelection(0);
		extraSP.setSelection(0);
		campaignStatusSP.setSelection(0);
		choiceSP.setSelection(0);
		shelfCHSP.setSelection(0);
		// custPrices is cleared so showPrices or saveInfo picks up the new customer's map.
		custPrices=null;

		showPrices(custPricesAll);

		showPrices(custPricesCust);

		// Same panel choice as the constructor. The keypad is removed before the chosen panel is
		// added and re-added last to stay at the bottom, and each removal is wrapped on its own so
		// one failure does not stop the rest.
		if(commentsOOS.getCount()>0 && !isins && isoos) {
			
			try {
				panel.removeView(zPanel);
			}catch(Exception k) {k.printStackTrace();}
			
			try {
				panel.removeView(keypadView);
			}catch(Exception k) {k.printStackTrace();}
			
			try {
				panel.removeView(dPanel);
			}catch(Exception k) {k.printStackTrace();}
			
			try {
			panel.addView(dPanel);
			}catch(Exception k) {k.printStackTrace();}
			panel.addView(keypadView);
		} else {
			try {
				panel.removeView(keypadView);
			}catch(Exception k) {k.printStackTrace();}
			
			try{
				panel.removeView(dPanel);
			}catch (Exception lo) {}
			
			try{
				panel.removeView(zPanel);
			}catch (Exception lo) {}
			
			try{
				panel.addView(zPanel);
			}catch (Exception lo) {}
			
		

			panel.addView(keypadView);
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}


	/**
	 * Opens a text dialog and stores it as the parent's texdia, which is where onItemSelected
	 * writes picked comment choices.
	 */
	private void setComm(){
		final TextDialog tt=new TextDialog(getPar(), false, false, true, "",0, false, false, false);
		getPar().texdia=tt;
		Button comOKBtn=tt.getOkBtn();
		// The comment choice spinner is attached to the text dialog when it has any items.
		if(commentsSP.getCount()>0)
			tt.setTextChoice(commentsSP);
		Button canCOMBtn=tt.getCanBtn();

		canCOMBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// The choice spinner is detached before the typed text is read.
				tt.remTextChoice();
				// New text is appended to an existing comment with a space; an empty or blank
				// comment is replaced.
				if(getComment()!=null && getComment().trim().length()>0){
					getThis().setComment(getThis().getComment()+" "+tt.getText());
				}else
					getThis().setComment(tt.getText());
				tt.dismiss();
				
				// In console mode, new texts that contain no "|" and are not yet known are added
				// to the saved list and the spinner, then written to the file. Write failures are
				// ignored.
				if(parent.consoleMode){
					if(comms==null)comms=new ArrayList();
					if(!comms.contains(tt.getText().trim()) && !tt.getText().trim().contains("|")){
						comms.add(tt.getText().trim());
						comments.add(tt.getText().trim());
						try {
							Utils.saveObject(comms, parent.tempdir+"svprodcomms.arr");
						} catch (Exception e) {
						}
					}
				}
				
				((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			}
		});
		tt.remInfo();
		tt.show();

		((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}


	@Override
	public void show() {
	    super.show();

	    // After a 300 ms delay the price field takes focus with its text selected, so the first
	    // keypad digit replaces it. The click shows the keypad, and the system keyboard is hidden.
	    priceField.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            priceField.requestFocus();
	            
	            priceField.selectAll();
	            priceField.performClick();
	            System.out.println("Running");
	            ((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(priceField.getWindowToken(), 0);
	            
	            
	        }
	    }, 300); 
	}
	
	public SalesModule getPar(){
		return parent;
	}

	public SalesModule getConc(){
		return parent;
	}


	public boolean isSaveDeal() {
		return saveDeal;
	}

	public void setSaveDeal(boolean saveDeal) {
		this.saveDeal = saveDeal;
	}


	@Override
	public void onClick(View arg0) {


		// Appends the button text to the price field, so "12" and "5" give "125"; "C" clears the
		// field.
		String keyText=((Button) arg0).getText().toString().trim();
		if(!keyText.equals("C")) {
			priceField.setText(priceField.getText()+keyText);
		}else
			priceField.setText("");

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {


		// A picked comment is joined to the text dialog's text with " | ", so "late" plus
		// "damaged" gives "late | damaged". Position 0 is the placeholder and is ignored.
		if(arg0==commentsSP){
			if(commentsSP.getSelectedItemPosition()!=0){
				if(getTexdia().getText().length()>0 )
					getTexdia().setText(getTexdia().getText()+" | "+commentsSP.getSelectedItem());
				else
					getTexdia().setText(""+commentsSP.getSelectedItem());
			}
		}
		// The reason replaces the whole comment, the placeholder clears it, and oosText shows the
		// result.
		if(arg0==commentsOOSSP){
			if(commentsOOSSP.getSelectedItemPosition()!=0){
				setComment(commentsOOSSP.getSelectedItem().toString());
			}else{
				setComment("");
			}
			oosText.setText(getComment());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking clears the campaign price, so saveInfo stores none for the line.
		if(isChecked){
			listing.setEnabled(true);
			campaignStatusSP.setEnabled(true);
		}else{
			listing.setEnabled(false);
			listing.setText("");
			campaignStatusSP.setEnabled(false);
		}
	}

	public Product getProd() {
		return prod;
	}

	public void setProd(Product prod) {
		this.prod = prod;
	}
}
