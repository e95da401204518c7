/*
 * Shows a dialog in which a supervisor records a product display deal for the selected customer:
 * the display type, its amount, start and end dates, a bonus choice with its amount, a free
 * comment and a photo. The constructor fills the spinners from parent.custDetailChoises and lays
 * out the views. The camera button needs all four inputs, takes the photo, records its picture
 * name and then saves. The OK button and the back button save only after a photo has been taken.
 * saveInfo turns the inputs into a SuperVisorEvalLine with JSON payloads. setStuff resets the
 * dialog so it can be reused for another product.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.simple.JSONObject;

public class SVProdPalletDialog extends Dialog implements OnClickListener,
		OnItemSelectedListener, OnCheckedChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Set to true only at the end of the camera-button path. OK and back refuse to save while it
	 * is false. Each camera click clears it first, and setStuff clears it too.
	 */
	private boolean photoused = false;
	/**
	 * Hides the comment button and the start/end date row when set.
	 */
	private boolean lessButtons=false;
	private LinearLayout panel;
	public boolean isoos = false;
	public boolean isins = false;
	/**
	 * Picture names collected by addPictName. saveInfo writes them into the line as a JSON array
	 * and then resets this list to null.
	 */
	ArrayList picturenames = null;
	private Button startBtn=null,endBtn=null;
	public boolean isOOSFast = false;
	public boolean isINSFast = false;
	public HashMap oosMem;
	private String custcomm;
	private String comment = "";
	private Product prod;
	private SalesModule parent;
	private SupervisorInfo vi = null;
	private Spinner commentsSP=null,extraPalSP;
	private ArrayAdapter comments=null,extraPalCH;
	/**
	 * start and end keep the chosen dates in selectedDate and are read by saveInfo. cv is the
	 * calendar shown inside the popup.
	 */
	private CalendarView cv=null,start,end;
	private PopupWindow pw=null;
	/**
	 * Chooses what happens after a save: superVisor.saveInfo followed by a product list refresh
	 * when true, superVisor.end when false.
	 */
	private boolean saveDeal=false;
	/**
	 * Tell onDayPress which date button opened the popup. onClick sets exactly one of them to
	 * true.
	 */
	private boolean stUsed=false,endUsed=false;
	private Spinner statusCHSP,choiceSP;
	private ArrayAdapter statusCH,choice;
	public EditText priceField;
	private EditText listing;
	private Spinner extraSP;
	private ArrayAdapter extraCH;
	private HashMap custPrices;
	private HashMap custPricesAll;
	private HashMap custPricesCust;
	private HashMap oosMemAll;
	/**
	 * Holds the strings "0" to "50", in step with the entries of the choice adapter.
	 */
	private Vector indexPointer = new Vector();

	public SVProdPalletDialog(SalesModule parent, Product prod, String custcomm,
			SupervisorInfo vi) {
		super(parent);
		setCanceledOnTouchOutside(false);
		// Only the exact property value "true" turns on the reduced layout. A missing value or any
		// other value keeps the full layout.
		if ("true".equals(parent.getProperties().getProperty("sv.prod.pallet.lessbtns"))) {
			lessButtons=true;
		}
		this.vi = vi;
		// extraPalSP (visible names) and extraCH (ids, in extraSP) are filled entry by entry from
		// the same list, so position i means the same display in both. saveInfo depends on this to
		// read the display id.
		extraPalSP = new Spinner(parent, Spinner.MODE_DIALOG);
		extraPalCH = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
		extraPalSP.setAdapter(extraPalCH);
		extraPalSP.setOnItemSelectedListener(this);
		priceField = new EditText(parent);
		priceField.setHint("* - " + parent.getStringR(R.string.amount).toLowerCase());
		priceField.setHintTextColor(Color.RED);
		priceField.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		start=new CalendarView(parent);
		end=new CalendarView(parent);
		startBtn=new Button(parent);
		startBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		startBtn.setText(parent.getStringR(R.string.start));
		startBtn.setOnClickListener(this);
		endBtn=new Button(parent);
		endBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		endBtn.setText(parent.getStringR(R.string.end));
		endBtn.setOnClickListener(this);
		statusCHSP = new Spinner(parent, Spinner.MODE_DIALOG);
		statusCH = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		statusCHSP.setAdapter(statusCH);
		statusCHSP.setOnItemSelectedListener(this);
		listing = new EditText(parent);
		listing.setHint((parent.getStringR(R.string.salesbonus) + " " + parent.getStringR(R.string.amount)).toLowerCase());
		listing.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		listing.setEnabled(false);
		choiceSP = new Spinner(parent, Spinner.MODE_DIALOG);
		extraSP = new Spinner(parent, Spinner.MODE_DIALOG);
		choice = new MyAdapterSpinner(parent,
			android.R.layout.simple_spinner_item, parent.btnFS(18));
		extraCH = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		extraSP.setAdapter(extraCH);
		choiceSP.setAdapter(choice);
		// The title view is looked up by its platform id so that long product names can wrap onto
		// several lines.
		TextView tv=(TextView) findViewById(android.R.id.title);
		tv.setSingleLine(false);
		commentsSP = new Spinner(parent, Spinner.MODE_DIALOG);
		comments = new MyAdapterSpinner(parent,
				android.R.layout.simple_spinner_item, parent.btnFS(18));
		commentsSP.setAdapter(comments);
		comment = null;
		this.custcomm = null;
		this.parent = parent;
		custPricesAll = parent.superVisor.getHinnad();
		custPricesCust = parent.superVisor.getHinnadcust();
		oosMemAll = parent.superVisor.getOosmemory();
		this.custcomm = custcomm;
		this.prod = prod;
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big>" + prod.getName() + "</big></big>"));
		} else {
			setTitle(prod.getName());
		}
		// Each list present in custDetailChoises fills one spinner: "prodpalcomment" the comment
		// choices, "prodpalselection" the display choices, "prodpalproduct" the bonus choices.
		// Each spinner starts with a "choose" prompt at position 0, and the validation checks
		// treat position 0 as nothing selected.
		if (parent.custDetailChoises!=null) {
			ArrayList choices = (ArrayList) parent.custDetailChoises.get("prodpalcomment");
			Iterator iterator;
			if (choices != null) {
				iterator = choices.iterator();
				// A new adapter is built so that the prompt is added before the list entries.
				comments = new MyAdapterSpinner(parent,
						android.R.layout.simple_spinner_item, parent.btnFS(18));
				comments.add(parent.getStringR(R.string.choose));
				while (iterator.hasNext()) {
					String asi=  (String) iterator.next();
					comments.add(asi);
				}
				commentsSP.setAdapter(comments);
				if (commentsSP.getCount() > 0) {
					commentsSP.setOnItemSelectedListener(this);
				}
			}
			
			choices = (ArrayList) parent.custDetailChoises.get("prodpalselection");
			if (choices != null) {
				extraCH.add(parent.getString(R.string.choose)+" "+parent.getString(R.string.display).toLowerCase());
				extraPalCH.add(parent.getString(R.string.choose)+" "+parent.getString(R.string.display).toLowerCase());
				iterator = choices.iterator();
				while (iterator.hasNext()) {
					String asi=  "" + iterator.next();
					// An entry "D1|Shelf end" puts "D1" into the id list and "Shelf end" into the
					// visible list. The split happens at the first "|". An entry without "|" goes
					// into both lists unchanged.
					if (asi.contains("|")) {
						extraCH.add(asi.substring(0,asi.indexOf("|")));
						extraPalCH.add(asi.substring(asi.indexOf("|")+1));
					} else {
						extraCH.add(asi);
						extraPalCH.add(asi);
					}
				}
			}
			choices = (ArrayList) parent.custDetailChoises.get("prodpalproduct");
			if (choices != null) {
				// Bonus entries are added whole. Any "id|name" split happens later, in saveInfo.
				statusCH.add(parent.getString(R.string.choose)+" "+parent.getString(R.string.salesbonus).toLowerCase());
				iterator = choices.iterator();
				while (iterator.hasNext()) {
					String asi=  (String) iterator.next();
					statusCH.add(asi);
				}
			}
			if (commentsSP.getCount() > 0) {
				commentsSP.setOnItemSelectedListener(this);
			}
		}
		panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		setContentView(panel);

		// The substring call throws if zero, formatted by the parent's currency format, is shorter
		// than three characters.
		String sign=parent.getCf().format(0);
		sign=sign.substring(sign.length()-3,sign.length()).trim();
		Button okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// A multiply colour with an add of zero tints the existing button background green.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(
				Color.parseColor("#61FF6B"), 0x000000));
		okBtn.setWidth(parent.scale(100));
		Button commBtn = new Button(parent);
		ImageButton camBtn = new ImageButton(parent);
		camBtn.setBackgroundColor(Color.TRANSPARENT);
		camBtn.setImageBitmap(Utils.decodeImage(parent.getResources(), R.drawable.ic_buttom_camera2,parent.requiredsize));
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		commBtn.setText(parent.getStringR(R.string.comment));
		TableLayout laypan = new TableLayout(parent);
		laypan.setStretchAllColumns(true);
		TableRow trp = new TableRow(parent);
		panel.addView(laypan);
		laypan.addView(trp);
		laypan.setOrientation(LinearLayout.HORIZONTAL);
		laypan.setGravity(Gravity.CENTER);
		if (!lessButtons) {
			trp.addView(commBtn);
		}
		trp.addView(okBtn);
		trp.addView(camBtn);
		camBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first, so a rejected or failed attempt leaves OK blocked until a photo
				// path runs to the end.
				photoused = false;
				if (checkFields()) {
					if ("true".equals(getConc().getProperties().getProperty("sv.prod.photooncomment"))&&statusCHSP.getSelectedItemPosition()==0) {
						getConc().setStatus(R.string.mustselsection);
						Utils.shake(getConc(), statusCHSP, 500);
					} else {
					getConc().svphoto = true;
					getConc().svname = getProd().getName();
					// The picture caption lists each filled input as " | key:value". Amounts are
					// parsed after replacing a comma with a dot, so "12,5" becomes 12.5 before the
					// parent's number format prints it.
					String pictname = "";
					if (priceField.getText().toString().length()>0) {
						pictname += " | amount:" + getConc().getNF().format(Double.parseDouble(priceField.getText().toString().replace(',','.')));
					}
					if (statusCHSP.getSelectedItemPosition()>0) {
						pictname += " | product:" + statusCHSP.getSelectedItem().toString();
					}
					if (extraPalSP.getSelectedItemPosition()>0) {
						pictname += " | extra:" + extraPalSP.getSelectedItem().toString();
					}
					if (listing.getText().toString().length() > 0) {
						pictname += " | Bamount:" + getConc().getNF().format(Double.parseDouble(listing.getText().toString().replace(',','.')));
					}
					// The picture name is read from parent.pictNameForSV right after getCam
					// returns, so it is whatever the parent holds at that moment.
					getConc().getCam("PROD :"+Utils.filter(getProd().getName())+"  "+pictname, "", false, false, false, getProd().getID());
					addPictName(getConc().pictNameForSV);
					photoused = true;
					// The save sequence is the same as for OK and back. An exception is printed
					// and the dialog stays open.
					try {
						saveInfo(isIsoos(),isIsins());
						if (isSaveDeal()) {
							getConc().superVisor.saveInfo();
							getConc().prodList.updateList();
						} else {
							getConc().superVisor.end();
						}
						Utils.hideKeyboard(getConc());
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}else {
					parent.setStatus(R.string.mustfill);
				}
			}
		});
		commBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setComm();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The checks run in this order: bonus selection when the property requires it,
					// then the photo, then the reason when products are marked out of stock.
					// photoused is set only by the camera button and is cleared by setStuff.
					if ("true".equals(getConc().getProperties().getProperty("sv.prod.nosaveoncomment"))&&statusCHSP.getSelectedItemPosition()==0) {
						Utils.shake(getConc(), statusCHSP, 1000);
						getConc().setStatus(R.string.mustselsection);
					}
					else if (!photoused) {
						getConc().setStatus(R.string.makephoto);
					}
					else
					if (getConc().custDetailChoises != null && (ArrayList) getConc().custDetailChoises.get("prodoos") != null && isoos && (getComment() == null || getComment().equals(""))) {
						getConc().setStatus(getConc().getStringR(R.string.selreason)+" !");
					} else {
						// saveInfo throws on an amount that is not numeric. The exception is
						// caught below, so the dialog stays open and nothing after the failing
						// step runs.
						saveInfo(isIsoos(),isIsins());
						if (isSaveDeal()) {
							getConc().superVisor.saveInfo();
							getConc().prodList.updateList();
						} else {
							getConc().superVisor.end();
						}
						Utils.hideKeyboard(getConc());
						dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		// Adds 51 entries, "0" through "50", to both the choice adapter and indexPointer.
		for (int i = 0; i < 51; i++) {
			choice.add(new StringBuffer().append(i).toString());
			indexPointer.addElement(i + "");
		}
		// custPrices ends up holding the price map found for the selected customer. When both
		// sources have the customer, the map from custPricesCust, looked up next, replaces this
		// one.
		if (custPricesAll != null) {
			if (custPricesAll.get((String) parent.getSelectedCustomer().getID()) != null) {
				custPrices = (HashMap) custPricesAll.get((String) parent.getSelectedCustomer().getID());
				if (custPrices != null) {
					String mem = (String) custPrices.get(prod.getID());
					if (mem != null) {
						mem.equals("-1");
					}
				}
			}
		}
		if (custPricesCust != null) {
			if (custPricesCust.get((String) parent.getSelectedCustomer().getID()) != null) {
				custPrices = (HashMap) custPricesCust.get((String) parent.getSelectedCustomer().getID());
				if (custPrices != null) {
					String mem = (String) custPrices.get(prod.getID());
					if (mem != null) {
						mem.equals("-1");
					}
				}
			}
		}
		// Top to bottom, the views are: the button row, the display spinner, then a table with the
		// amount, the optional start/end row, the bonus spinner and the bonus amount.
		TableLayout cccPanel = new TableLayout(parent);
		TableRow n3Panel = new TableRow(parent);
		cccPanel.setStretchAllColumns(true);
		n3Panel.addView(extraPalSP);
		cccPanel.addView(n3Panel);
		panel.addView(cccPanel);

		TableLayout ccPanel = new TableLayout(parent);
		TableRow cc1Panel = new TableRow(parent);
		ccPanel.setStretchAllColumns(true);
		cc1Panel.addView(priceField);
		ccPanel.addView(cc1Panel);
		if (!lessButtons) {
			TableLayout cdPanel = new TableLayout(parent);
			cdPanel.setStretchAllColumns(true);
			TableRow cd1Panel = new TableRow(parent);
			cd1Panel.addView(startBtn);
			cd1Panel.addView(endBtn);
			cdPanel.addView(cd1Panel);
			ccPanel.addView(cdPanel);
		}
		{
			TableRow ce1Panel = new TableRow(parent);
			ce1Panel.addView(statusCHSP);
			ccPanel.addView(ce1Panel);
		}
		{
			TableRow ce12Panel = new TableRow(parent);
			ce12Panel.addView(listing);
			ccPanel.addView(ce12Panel);
		}
		panel.addView(ccPanel);
	}

	@Override
	public void onBackPressed() {
        // If any input has been touched, a photo is required before the dialog saves and closes.
        // If every input is empty, the dialog closes without saving.
        System.out.println("back pressed"+checkFieldsAny());
        if (checkFieldsAny()) {
			if (!photoused) {
				getConc().setStatus(R.string.makephoto);
			} else {
				try {
					saveInfo(isIsoos(),isIsins());
					if (isSaveDeal()) {
						getConc().superVisor.saveInfo();
						getConc().prodList.updateList();
					} else {
						getConc().superVisor.end();
					}
					Utils.hideKeyboard(getConc());
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
         }else
		 {
        	 dismiss();
         }
    }
	private boolean checkFieldsAny() {
        // True when at least one of the four inputs is set. checkFields below is true only when
        // all four are set. With only an amount typed, this returns true and checkFields returns
        // false.
        return !(extraPalSP.getSelectedItemPosition()==0&&statusCHSP.getSelectedItemPosition()==0&&priceField.getText().toString().length()==0&&listing.getText().toString().length()==0);
    }
	private boolean checkFields() {
        return !(extraPalSP.getSelectedItemPosition()==0||statusCHSP.getSelectedItemPosition()==0||priceField.getText().toString().length()==0||listing.getText().toString().length()==0);
    }
	private SVProdPalletDialog getThis() {
		return this;
	}
	private TextDialog getTexdia() {
		return parent.getTexdia();
	}

	public boolean isIsins() {
		return isins;
	}

	public void setIsins(boolean isins) {
		this.isins = isins;
	}

	public boolean isIsoos() {
		return isoos;
	}

	public void setIsoos(boolean isoos) {
		this.isoos = isoos;
	}

	/**
	 * Builds one evaluation line from the dialog's inputs and adds it to both the SupervisorInfo
	 * and the customer. It throws to the caller when an amount cannot be parsed.
	 */
	public void saveInfo(boolean oos, boolean ins) throws Exception {
		// A new SupervisorInfo is created for the current agent when none was given.
		if (vi == null) {
			vi = new SupervisorInfo(parent.getAgent(), parent
					.getAgentname());

		}
		Customer cust = parent.getSelectedCustomer();
		double price=-1;
		// The price stays -1 when the amount is empty. Text that is not a number throws
		// NumberFormatException.
		if (priceField.getText().toString().replace(',','.').length()>0) price=Double.valueOf(priceField.getText().toString().replace(',','.'));
		String custagent = null, custagentname = null,ean=null;
		// Only the first main agent is used. If looking up the agent's name throws, for example
		// when the agent is not in the map, the id is used as the name.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0) {
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = (parent.getAgents()
						.get(custagent)).getName();
			} catch (Exception ex) {
				custagentname = custagent;
			}
		}
		int res=333;
		JSONObject json=new JSONObject();
		JSONObject json2 = new JSONObject();
		// "B7|Extra" gives the id "B7" and the name "Extra". Without a "|", the id is empty and
		// the whole text is the name. With nothing selected, string concatenation gives "null".
		String bonus=""+statusCHSP.getSelectedItem();
		String bonusID="";
		if (bonus.contains("|")) {
			bonusID=bonus.substring(0,bonus.indexOf("|"));
			bonus=bonus.substring(bonus.indexOf("|")+1);
		}
		String com=getComment();
		String comID= "";
		if (com!=null) {
			// Newlines become spaces before the id/name split, so the comment name is stored on
			// one line.
			com = com.replaceAll("\n", " ");
			if (com!=null&&com.contains("|")) {
				comID=com.substring(0,com.indexOf("|"));
				com=com.substring(com.indexOf("|")+1);
			}
		}
		if (com==null) com="";
		// The display id is taken from extraSP at the position selected in extraPalSP, which works
		// because the two lists were filled in step. Position 0 gives the prompt text.
		json.put("disID", extraSP.getItemAtPosition(extraPalSP.getSelectedItemPosition()));//display id
		json.put("disNa", ""+extraPalSP.getSelectedItem());//display name
		json.put("disAm", price);
		json.put("bonID", bonusID);//bonus id
		json.put("bonNa", bonus);//bonus name
		json.put("bonAm", listing.getText().toString());//bonus amount
		// The dates come from whatever start and end hold in selectedDate, whether or not a date
		// was picked in this session.
		json.put("sDay", start.selectedDate.getTimeInMillis());
		json.put("eDay", end.selectedDate.getTimeInMillis());
		json2.put("comID", comID);
		json2.put("comNa", com);
		if (prod.getEAN()!=null&&prod.getEAN().trim().length()>0) ean=prod.getEAN();
		
		double number=0;
        System.out.println("json "+ json.toJSONString());
		SuperVisorEvalLine line = new SuperVisorEvalLine((String) cust.getID(),
				Utils.enCode(cust.getName()), prod.getID(), Utils.enCode(prod
						.getName()), price, number, extraSP.getSelectedItemPosition(), extraPalSP.getSelectedItemPosition(), 0,
				0, 0, 0, 0, false, false, false, false, 0.0, 0.0, 0.0, 0.0,
				json2.toJSONString(), json.toJSONString(), custagent, custagentname, 0, -1, "PRODUCT",ean,new StringBuilder().append(Calendar.getInstance().getTime().getTime()).toString(), 0, 0, res);
		line.setBestBefore(prod.getGroup());
		// The picture list is cleared after it is attached, so the next line does not carry these
		// names again.
		if (picturenames != null) {
			String pictNamesJson = new JSONArray(picturenames).toString();
			line.setEvalCode(pictNamesJson);
			System.out.println("pictnames " + pictNamesJson);
			picturenames = null;
		}
		vi.addSuperVisorEvalLine(line);
		getConc().entered = true;
		cust.addSVLine(line);
		// The customer's supervisor-fill flag is cleared, and the save time is stored in the
		// parent map under the customer id.
		parent.getSelectedCustomer().setSuperVisorFill(false);
		parent.superVisorFill.put((String) cust.getID(), new Date());
	}

	/**
	 * Creates the list on first use. Names accumulate until saveInfo takes them.
	 */
	private void addPictName(String pictNameForSV) {
		if (picturenames == null)
			picturenames = new ArrayList();
		picturenames.add(pictNameForSV);

	}

	/**
	 * Prepares the dialog for another product: it clears the amounts, the comment and the photo
	 * flag, and resets every spinner to its prompt. The start and end dates and the pending
	 * picture names are left as they are.
	 */
	public void setStuff(Product prod, String custcomm, SupervisorInfo vi) {
		if (parent.isTablet) {
			setTitle(Html.fromHtml("<big><big>"+prod.getName().replace(' ',' ').trim()+"</big></big>"));
		} else {
			setTitle(prod.getName().replace(' ',' ').trim());
		}
		this.custcomm = custcomm;
		this.prod = prod;
		this.vi = vi;
		comment = null;
		photoused = false;
		priceField.setText("");
		listing.setText("");
		listing.setEnabled(false);
		statusCHSP.setSelection(0);
		extraPalSP.setSelection(0);
		extraSP.setSelection(0);
		choiceSP.setSelection(0);

		// Looks up custPrices again for the current customer, using custPricesAll only.
		if (custPricesAll != null) {
			if (custPricesAll.get((String) parent.getSelectedCustomer().getID()) != null) {
				custPrices = (HashMap) custPricesAll.get((String) parent.getSelectedCustomer().getID());
				if (custPrices != null) {
					String mem = (String) custPrices.get(prod.getID());
					if (mem != null) {
						mem.equals("-1");
					}
				}
			}
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Opens a TextDialog for the comment and stores it as parent.texdia, where onItemSelected
	 * finds it to insert the chosen comments. OK appends the text to an existing comment with a
	 * space between them, so "late" plus "damaged" gives "late damaged". Cancel drops the text.
	 */
	private void setComm()
	{
		final TextDialog tt = new TextDialog(getPar(), false,
				false, true, "", 0, false, false, false);
		getPar().texdia = tt;
		final Button comOKBtn = tt.getOkBtn();
		// The spinner of preset comments is attached only when it has entries.
		if (commentsSP.getCount() > 0) {
			tt.setTextChoice(commentsSP);
		}
		final Button canCOMBtn = tt.getCanBtn();
		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		comOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tt.remTextChoice();
				if (getComment() != null && getComment().trim().length()>0) {
					setComment(getComment() + " " + tt.getText());
				} else
					setComment(tt.getText());
				tt.dismiss();
				((InputMethodManager) parent.getSystemService("input_method"))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		tt.remInfo();
		tt.show();
		((InputMethodManager) parent.getSystemService("input_method"))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public SalesModule getPar() {
		return parent;
	}

	public SalesModule getConc() {
		return parent;
	}

	public boolean isSaveDeal() {
		return saveDeal;
	}

	public void setSaveDeal(boolean saveDeal2) {
		saveDeal = saveDeal2;
	}
	/**
	 * Shows a new calendar popup centred over the dialog. The day picked is written into the given
	 * CalendarView, which is start or end. A failure while building the popup returns early, and a
	 * failure while showing it is ignored.
	 */
	private void initiatePopupWindow(final CalendarView layout) {
		try {
			LinearLayout ll = new LinearLayout(parent);
			ll.setOrientation(LinearLayout.VERTICAL);
			cv = new CalendarView(parent, null);
			cv.setEventHandlerS(new CalendarView.EventHandlerS() {
				@Override
				public void onDayPress(Date date) {
					HashSet<Date> events = new HashSet<Date>();
					events.add(date);
					cv.updateCalendar(events);
					// The time is cut to midnight while the milliseconds are kept. The start date
					// is compared with the start of today, so today is accepted.
					date.setHours(0);
					date.setMinutes(0);
					date.setSeconds(0);
					// The date is stored before validation. A rejected choice restores the
					// previous selectedDate, and the popup stays open with a status message.
					final long prevMillis = layout.selectedDate.getTimeInMillis();
					layout.selectedDate.setTime(date);
					// Only the check for the button that opened the popup applies. A start date
					// before today is rejected. An end date before the start date is rejected:
					// with the start on the 10th, picking the 8th as the end restores the old end
					// and shows a status message. Moving the start past the end is not checked
					// here.
					if (stUsed && Utils.isPreviousDay(date.getTime())) {
						layout.selectedDate.setTimeInMillis(prevMillis);
						parent.setStatus(parent.getStringR(R.string.dateinpast));
					} else if (endUsed && end.selectedDate.getTime().before(start.selectedDate.getTime())) {
						layout.selectedDate.setTimeInMillis(prevMillis);
						parent.setStatus(parent.getStringR(R.string.checktime));
					} else {
						if (stUsed)
							startBtn.setText(parent.getStringR(R.string.start)+"\n"+Utils.getDateDDpMMpYYYYStr(Utils.getCal(start),0));
						if (endUsed)
							endBtn.setText(parent.getStringR(R.string.end)+"\n"+Utils.getDateDDpMMpYYYYStr(Utils.getCal(end),0));
						// When the date is accepted, the button label gets the date on a second
						// line, the dialog is shown again and the popup closes.
						getThis().show();
						pw.dismiss();
					}
				}

			});
			ll.addView(cv);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(params);
			ll.setOrientation(LinearLayout.VERTICAL);
			// Any popup still open is closed, so only one calendar is shown at a time.
			if (pw!=null) pw.dismiss();
			pw = new PopupWindow(ll, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			pw.showAtLocation(panel, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View arg0) {
		// Both date buttons need an amount first. The flags are set after the popup is built but
		// before a day can be pressed in it.
		if (arg0==endBtn) {
			if (priceField.getText().toString().length()==0) {
				parent.setStatus(R.string.mustfill);
			} else {
				initiatePopupWindow(end);
				stUsed=false;
				endUsed=true;
			}
		}
		if (arg0==startBtn) {
			if (priceField.getText().toString().length()==0) {
				parent.setStatus(R.string.mustfill);
			} else {
				initiatePopupWindow(start);
				stUsed=true;
				endUsed=false;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0 == commentsSP) {
			// Position 0 is the prompt and is ignored. A choice is appended after " | ", so the
			// text "late" plus the choice "Broken" gives "late | Broken".
			if (commentsSP.getSelectedItemPosition() != 0) {
				if (getTexdia().getText().length() > 0) {
					getTexdia().setText(getTexdia().getText() + " | "
							+ commentsSP.getSelectedItem());
				} else {
					getTexdia().setText("" + commentsSP.getSelectedItem());
				}
			}
		}
		if (arg0 == extraPalSP) {
			// The amount field is enabled only while a display is chosen.
			if (extraPalSP.getSelectedItemPosition() != 0) {
				priceField.setEnabled(true);
			} else {
				priceField.setEnabled(false);
			}
		}
		if (arg0 == statusCHSP) { //toode vastus
			// The bonus amount is enabled only while a bonus is chosen.
			if (statusCHSP.getSelectedItemPosition() != 0) {
				listing.setEnabled(true);
			} else {
				listing.setEnabled(false);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Follows the same rule as the bonus spinner: checked enables the bonus amount, unchecked
		// disables it.
		if (isChecked) {
			listing.setEnabled(true);
		} else {
			listing.setEnabled(false);
		}
	}

	public Product getProd() {
		return prod;
	}

	public void setProd(Product prod) {
		this.prod = prod;
	}
}
