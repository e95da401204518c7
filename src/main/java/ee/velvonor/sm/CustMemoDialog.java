/*
 * Shows a dialog where the selected customer's memo text can be edited, saved, cleared, turned
 * into a dated reminder or emailed. The constructor builds the whole view tree and makes each
 * 13-digit code after "ean:" in the text tappable, opening a barcode popup. The save button and
 * the back key store the text, either as the customer memo with the chosen reminder date or as a
 * total comment in the shared milage map. The calendar button opens a date-and-time picker, and a
 * background polling thread keeps the shown calendar name in sync through a Handler. Sending email
 * asks for addresses, sends one message per address through the static sendMemoMail, and then
 * offers to delete all of the customer's memos.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CustMemoDialog extends Dialog implements View.OnClickListener {

	private static final long serialVersionUID = -7751434513703286961L;
	/**
	 * Null until a day is picked in the calendar; it then holds that day's midnight, and the time
	 * dialog's yes button replaces it with the full reminder instant. It is passed to
	 * saveCustMemoText as the reminder date.
	 */
	private Date		selectedDate				= null;
	private CalendarView	cv				= null;
	/**
	 * Owning SalesModule; it supplies strings, preferences, customer data and the memo storage
	 * that every action here reads or writes.
	 */
	private SalesModule	conc	= null;
	public EditText ta=null;

	/**
	 * Kept parallel to the spinner adapter: index 0 holds an empty string for the "remind me"
	 * entry, and index i holds the Date shown as adapter item i.
	 */
	private Vector<Object>	indexPointer	= new Vector<Object>();
	
	
	private Spinner				choiceSP		= null;
	private ArrayAdapter<String>		choice			= null;
	private CheckBox cb=null;

	private LinearLayout				mainPanel		= null;
	private Button calcBtn=null;
	private Button calendBtn=null;
	private Button saveBtn=null;
	private ImageButton sendBtn=null;
	
	private Button					dismBtn2			= null;
	/**
	 * Reminder instant in milliseconds, as computed when the time dialog's yes button is pressed.
	 */
	private long remlong=0L;
	TextView selCalend=null;
	/**
	 * The single polling thread started by startTimerThread; it is interrupted on save, on back
	 * and once the calendar name changes.
	 */
	private Thread timerThr=null;

	/**
	 * Builds the whole dialog from the memo text tekst; the text may contain "ean: <13 digits>"
	 * entries that become clickable.
	 */
	public CustMemoDialog(SalesModule c, String tekst) {
		super(c);

		conc = c;
		try {
			// Any exception here, for example from reading the selected customer, leaves the
			// dialog without a title but does not stop construction.
			String name=c.getSelectedCustomer().getName().replaceAll("_", " ");
			if (c.isTablet) { 
			// On tablets the title is wrapped in three nested big tags so it renders larger.
			this.setTitle(Html.fromHtml("<big><big><big>"+Utils.firstToUpperCase(c.getString(R.string.reminder))+" "+name+"</big></big></big>"));
			}
			else {
				this.setTitle(Utils.firstToUpperCase(c.getString(R.string.reminder))+" "+name);
			}
	   	} catch (Exception e1) {
	   	}
		choice = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, c.btnFS(18));
		choiceSP = new Spinner(conc, Spinner.MODE_DIALOG);
		choiceSP.setAdapter(choice);

		ta = new EditText(conc);
		calcBtn = new Button(conc);
			calcBtn.setText(c.getStringR(R.string.delete));
		  calcBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		calcBtn.setOnClickListener(this);
		 // The calendar starts with today marked as the only event day.
		 cv = new CalendarView(conc, null);
			HashSet<Date> events = new HashSet<Date>();

			events.add(new Date());
			 cv.updateCalendar(events);

			// assign event handler
			cv.setEventHandlerS(new CalendarView.EventHandlerS() {

				// dd is now with only the hour set to 0, so minutes and seconds are kept. A press
				// on any day before today is rejected with a status message, and selectedDate
				// keeps its old value.
				public void onDayPress(Date date) {
					Date dd=new Date();
					dd.setHours(0);
					if (date.getTime()<(dd.getTime())) { 
						conc.setStatus(conc.getString(R.string.dateinpast)+" !");
					}
					else {
					// show returned day
						HashSet<Date> events = new HashSet<Date>();
						events.add(date);
						 cv.updateCalendar(events);
						// The pressed day is normalised to midnight before being stored, so the
						// later time entry can be added to a clean day.
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						selectedDate=date;
					}
				}
			});
		
		calendBtn = new Button(conc);
		calendBtn.setText(c.getStringR(R.string.remindme));
		calendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		calendBtn.setOnClickListener(this);
		mainPanel = new LinearLayout(conc);
		mainPanel.setOrientation(LinearLayout.VERTICAL);

		setContentView(mainPanel);
	
		LinearLayout centerPanel = new LinearLayout(conc);
		saveBtn = new Button(conc);
		saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		saveBtn.setText(c.getStringR(R.string.save));
		sendBtn=new ImageButton(conc);
		sendBtn.setFadingEdgeLength(5);
		sendBtn.setImageBitmap(Utils.decodeImage(conc.getResources(), R.drawable.btn_email_send,200));
		int widthInDp = 100;
		float scale = conc.getResources().getDisplayMetrics().density;
		// Converts the 100 dp width to pixels; for example, a density of 2.0 gives 200 px.
		int widthInPx = (int) (widthInDp * scale);
	
		LayoutParams params = new LayoutParams(widthInPx, LayoutParams.WRAP_CONTENT); // Width is set in pixels
		sendBtn.setLayoutParams(params);
		
		
		cb = new CheckBox(conc);
		cb.setText(c.getStringR(R.string.all));
		  cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		ScrollView scrollView=new ScrollView(conc);

		ta.setTextSize(conc.btnFS(18));
		ta.setGravity(Gravity.LEFT);
		ta.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
		// Integer division happens before the multiplication, so the height is two thirds of the
		// display rounded down to a whole third: 1000 px gives 333 * 2 = 666 px.
		ta.setHeight(conc.getWindowManager().getDefaultDisplay().getHeight() / 3*2);
		ta.setBackgroundColor(Color.parseColor("#feff9c"));
		scrollView.addView(ta);
		centerPanel.addView(scrollView);
		String text=tekst;
        // Create a SpannableString
        SpannableString spannable = new SpannableString(text);

        // Regular expression to find 13-digit EAN codes following "ean:"
        String eanRegex = "ean\\s*:\\s*(\\d{13})";
        
        final Pattern pattern = Pattern.compile(eanRegex);
        
        // The pattern is case sensitive and allows spaces around the colon, so "ean :
        // 4006381333931" matches and "EAN:..." does not.
        final Matcher matcher = pattern.matcher(text);

        // Loop through all matches and set ClickableSpan
        while (matcher.find()) {
            final String ean = matcher.group(1);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) { //add barcode
                	// The barcode is drawn larger, at size 5 instead of 3, on devices flagged as
                	// notes or with a scale above 1.5.
                	float size=3;
                	if (conc.isNote || conc.scale>1.5) {
                 	   size=5;	
                	}
                	AndroidBarcodeView droid = new AndroidBarcodeView(conc, ean, size);
                	AlertDialog.Builder builder = new AlertDialog.Builder(conc);
	                builder.setTitle(conc.getStringR(R.string.ean));
	                builder.setView(droid).setCancelable(false).setNegativeButton(conc.getStringR(R.string.ok), new DialogInterface.OnClickListener() {

	                          public void onClick(DialogInterface dialog, int id) {
	                        	  dialog.dismiss();
	                          }
	                      }).setPositiveButton("Copy EAN", new DialogInterface.OnClickListener() {

	                          public void onClick(DialogInterface dialog, int id) {
	                        	  // The 13 digits become both the clip label and the clip text.
	                        	  ClipboardManager clipboard = (ClipboardManager) conc
	                        			    .getSystemService(Context.CLIPBOARD_SERVICE);
	                        	  ClipData clip =
	                        	    ClipData.newPlainText(ean, ean);
	                        	  clipboard.setPrimaryClip(clip);
	                        	  conc.setStatus("Copied :"+ean);
	                        	 
	                        	  dialog.dismiss();
	                          }
	                      });
              AlertDialog alertDialog = builder.create();
              alertDialog.show();
              // getButton only returns the buttons after show(), so the text sizes are set after
              // the dialog is shown.
              alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
              alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                }
            };
            // Only group 1, the 13 digits, becomes clickable; the "ean:" prefix stays plain text.
            spannable.setSpan(clickableSpan, matcher.start(1), matcher.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Set the text and enable movement method
        ta.setText(spannable);
        // Without LinkMovementMethod, touches on the ClickableSpans would not reach their onClick.
        ta.setMovementMethod(LinkMovementMethod.getInstance());
		LinearLayout btnPanel = new LinearLayout(conc);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		btnPanel.addView(cb);
		btnPanel.addView(saveBtn);
		btnPanel.addView(calcBtn);
		btnPanel.addView(sendBtn);
		saveBtn.setOnClickListener(this);
		calendBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		Calendar cal = Calendar.getInstance();
		// The spinner gets a "remind me" entry followed by 45 days starting tomorrow, and
		// indexPointer receives matching entries in the same order.
		choice.add(conc.getStringR(R.string.remindme));
		indexPointer.addElement("");
		cal.add(Calendar.DATE, 1);		
		for (int i = 0; i < 45; i++) {	
			// Each label is the first four characters of the day name, a space and the date in the
			// module's date format.
			choice.add(Utils.getDayName(c,cal.getTime()).substring(0, 4)+" "+c.getDF().format(cal.getTime()));
			// A new Date is stored so that the following cal.add does not change the stored
			// entries.
			indexPointer.addElement(new Date(cal.getTime().getTime()));		
			cal.add(Calendar.DATE, 1);
		}
		mainPanel.addView(calendBtn);
		mainPanel.addView(centerPanel);
		mainPanel.addView(btnPanel);

	}

	/**
	 * Appends text only if it is not already present anywhere in the field as a substring, so the
	 * same line is never added twice.
	 */
	public void addLine(String text) {
		if (!ta.getText().toString().contains(text)) {
			ta.append(text);
		}
	}
	
	private Date getChoiceDate() {
		return selectedDate;
	}

	@Override
	public void onBackPressed() {

		try {
			// When the checkbox is ticked, the text goes to the "totalcomment" key of the milage
			// map, created if null, and the whole map is written to the agent's .milage file
			// instead of the customer memo.
			if (cb.isChecked()) {		//kommentaar totalile
				if (conc.milage != null) {
					conc.milage.put("totalcomment", ta.getText().toString());
					Utils.saveObject(conc.milage, conc.getDirIn()+conc.getAgent()+".milage");
				} else {
					conc.milage = new HashMap<String, String>();
					conc.milage.put("totalcomment", ta.getText().toString());
					Utils.saveObject(conc.milage, conc.getDirIn()+conc.getAgent()+".milage");
				}
			} else {

				// selectedDate may be null here when no reminder was chosen.
				conc.saveCustMemoText(ta.getText().toString(), getChoiceDate());
			}
		} catch (IOException e) {
			// A failed write is only printed; the dialog still closes below.
			e.printStackTrace();
		}
		try {
			if (timerThr!=null) {
				timerThr.interrupt();
			}
		}
		catch (Exception k) {
			k.printStackTrace();
		}
		this.cancel();
	}

	public EditText getTa() {
		return ta;
	}

	public void setTa(EditText aTa) {
		ta = aTa;
	}

	/**
	 * Opens the date-and-time popup around the calendar view built in the constructor.
	 */
	private void showCalend() {
		
		initiatePopupWindow(cv);
	}

	
	/**
	 * Wraps the given view together with a time field and a calendar name label in a yes/no
	 * AlertDialog. Any exception while building or showing it is printed and no popup appears.
	 */
	private void initiatePopupWindow(View layout) {
		try {
			 final LinearLayout ll=new LinearLayout(conc);
			 ll.setBackgroundColor(Color.LTGRAY);
			 ll.setOrientation(LinearLayout.VERTICAL);
		  	// dismBtn2 is created and routed to onClick but is not added to the layout.
		  	dismBtn2 = new Button(conc);
		  	dismBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22 );
			dismBtn2.setText(R.string.ok);			
			dismBtn2.setOnClickListener(this);
			// The calendar view is reused across openings, so each button handler below removes
			// all views from ll to detach it again, because a view can have only one parent at a
			// time.
			ll.addView(layout);
			final EditText  ed = new EditText(conc);
			selCalend=new TextView(conc);
			
			// accepts only a time in HH:MM form
			final InputFilter[] timeFilter = new InputFilter[] {
					new InputFilter() {

						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
								int dend) {
							// Returning null keeps the proposed edit and returning "" rejects it;
							// deletions are always kept.
							if (source.length() == 0)
								return null; // deleting, keep original editing

							// The text as it would read after the edit is rebuilt so that every
							// position can be checked. Typing "1","4",":","3","0" builds "14:30"
							// and passes, a leading "7" fails at position 0, and "14:6" fails at
							// position 3.
							String result = "";
							result += dest.toString().substring(0, dstart);
							result += source.toString().substring(start, end);
							result += dest.toString().substring(dend, dest.length());

							if (result.length() > 5)
								return "";
							boolean allowEdit = true;
							char c;
							if (result.length() > 0) {
								c = result.charAt(0);
								allowEdit &= (c >= '0' && c <= '2' && !Character.isLetter(c));
							}
							if (result.length() > 1) {
								c = result.charAt(1);
								allowEdit &= (c >= '0' && c <= '9' && !Character.isLetter(c));
							}

							if (result.length() > 2) {
								c = result.charAt(2);
								allowEdit &= c == ':'  && !Character.isLetter(c);
									
								
							}
							if (result.length() > 3) {
								c = result.charAt(3);
								allowEdit &= (c >= '0' && c <= '5' && !Character.isLetter(c));
							}
							if (result.length() > 4) {
								c = result.charAt(4);
								allowEdit &= (c >= '0' && c <= '9' && !Character.isLetter(c));
							}
							return allowEdit ? null : "";
						}
					} };
			ed.setFilters(timeFilter);
			 		  
		  ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		  ed.setHint("00:00");
		  ed.setTextColor(Color.BLUE);
		  ed.setWidth(100);
		  ed.setGravity(Gravity.CENTER);
		  selCalend.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		  selCalend.setTextColor(Color.BLUE);
		  selCalend.setWidth(100);
		  String text=conc.getString(R.string.choose)+" "+conc.getString(R.string.calend);
		  // The label shows the stored "calendar.choice" preference when one exists, otherwise a
		  // "choose calendar" prompt.
		  if (conc.sharedPrefs.getString("calendar.choice", null)!=null) {
			  text=conc.sharedPrefs.getString("calendar.choice", null);
		  }
		  selCalend.setText(text);
		  selCalend.setGravity(Gravity.CENTER);
			ll.addView(ed);
			ll.addView(selCalend);			
			// Tapping the popup body starts polling before Utils.selectCalendar, so the label can
			// update when the preference changes after the choice.
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startTimerThread();
					Utils.selectCalendar(conc);
					
				}
			});
		  	
			 final AlertDialog.Builder builder = new AlertDialog.Builder(conc);
		      builder.setTitle(conc.getStringR(R.string.time));
		      builder.setView(ll).setCancelable(false).setPositiveButton(conc.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
		    	  

		                public void onClick(DialogInterface dialog, int id) {
		                	
		                	// Utils.getLong combines the picked date with the typed time into
		                	// remlong.
		                	remlong=Utils.getLong(selectedDate, ed);
		                	if (selectedDate!=null) {
		                	selectedDate.setTime(remlong);
		                	
		                	String aeg=Utils.getYYYYpMMpDDpTimeNiceStringMin(new Date(remlong));
		                	// The formatted time string is split into its first ten characters and
		                	// characters 10 to 15, which are shown on a second line of the button.
		                	calendBtn.setText(aeg.substring(0,10)+"\n  "+aeg.substring(10,16));
		                	ll.removeAllViews();
		                	dialog.dismiss();
		                	}
		                	else 
		                	{
		                		// No day was picked, so only a status message is shown.
		                		conc.setStatus(conc.getString(R.string.date)+"!!!");
		                		ll.removeAllViews();
		                	}
		                }
		            }).setNegativeButton(conc.getStringR(R.string.no), new DialogInterface.OnClickListener() {
		                // Choosing no clears the reminder, so a later save stores the memo without
		                // a date.
		                public void onClick(DialogInterface dialog, int id) {
		                	
		                	selectedDate=null;
		                	calendBtn.setText(R.string.reminder);
		                	ll.removeAllViews();
		                	dialog.dismiss();
		                }
		            });

		    	
		      AlertDialog alertDialog=builder.create();
		      alertDialog.show();
		      conc.alertButtonsToShape(alertDialog, 22,0);
	}
		catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	/**
	 * Posts message 100 to myViewUpdateHandler every 500 ms until the thread is interrupted. Any
	 * previous thread is interrupted first, so only one poller runs.
	 */
	private void startTimerThread() {
		// polls every 500 ms until interrupted, so the chosen calendar name gets refreshed
		Runnable rf=new Runnable() {
		      public void run() {
		    	  
		    	  try {
		    		  while (true) {
		    			  Thread.sleep(500);
		    			  Message m = new Message();
			                m.what = 100;
			                myViewUpdateHandler.sendMessage(m);
		    		  }
		    	  }
		    	  catch (InterruptedException r) {
		    		  return;
		    	  }
		      }
		    };
		         if (timerThr!=null) timerThr.interrupt();
		         timerThr = new Thread(rf);
		     timerThr.start();		   
	  
	}
	
	
	/**
	 * Runs on the thread that created the dialog, so the label can be changed safely from the
	 * poller's messages.
	 */
	Handler myViewUpdateHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100:
						// When the stored calendar name differs from the label, the label is
						// updated and the poller is interrupted, so polling ends after the first
						// change it sees.
						if (conc.sharedPrefs.getString("calendar.choice", null)!=null ) {
							if (!selCalend.getText().toString().equals(conc.sharedPrefs.getString("calendar.choice", null))) {
 						  selCalend.setText(conc.sharedPrefs.getString("calendar.choice", null));
 						  try {
 							 if (timerThr!=null)  timerThr.interrupt();
 						  }
 						  catch (Exception k) {
 							  k.printStackTrace();
 						  }
 						}
						}
					break;
				}

			} catch (Exception er) {
				er.printStackTrace();
			}

			super.handleMessage(msg);
		}
		
	
	};

	@Override
	public void onClick(View arg0) {
		// Each branch compares the clicked view by identity with one of the dialog's buttons.
		if (arg0 == saveBtn) {
			try {
				if (cb.isChecked()) {		//kommentaar totalile
					if (conc.milage != null) {
						conc.milage.put("totalcomment", ta.getText().toString());
						Utils.saveObject(conc.milage, conc.getDirIn()+conc.getAgent()+".milage");
					} else {
						conc.milage = new HashMap<String, String>();
						conc.milage.put("totalcomment", ta.getText().toString());
						Utils.saveObject(conc.milage, conc.getDirIn()+conc.getAgent()+".milage");
					}
				} else {

					// The same save path as onBackPressed; afterwards the poller is stopped and
					// the dialog dismissed.
					conc.saveCustMemoText(ta.getText().toString(), getChoiceDate());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (timerThr!=null) timerThr.interrupt();
			this.dismiss();
		
		}
		if (arg0 == sendBtn) {
			sendMemoEmail();
		}
		
		
		
		if (arg0 == calcBtn) {

			// Clears the field and calls the product list's deleteAllMemos directly, without the
			// confirmation dialog of this class's deleteAllMemos.
			ta.setText("");

			conc.prodList.deleteAllMemos();
			
		}
		if (arg0==calendBtn) {

			
			 // Opens the picker and starts polling so the calendar label can follow preference
			 // changes.
			 showCalend();
			 startTimerThread();
			  
		}
	}

	

	
	/**
	 * Asks for recipient addresses with comma-separated suggestions from the memo.emails property
	 * and shows a read-only preview of the memo.
	 */
	private void sendMemoEmail() {
		final LinearLayout ll = new LinearLayout(conc);
		ll.setOrientation(LinearLayout.VERTICAL);
		String custid=""+conc.getSelectedCustomer().getID();
		if (custid.indexOf("--")!=-1) {
			custid=custid.substring(0, custid.indexOf("--"));
		}
		String emails=conc.mjProps.getProperty("memo.emails");
		String [] suggestions = new String[0];
		if (emails!=null) {
			StringTokenizer st=new StringTokenizer(emails,",");
			int len=st.countTokens();
			suggestions = new String[len];
			for (int i=0;i<len;i++) {
					suggestions[i]=st.nextToken().toString();
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(conc, android.R.layout.simple_dropdown_item_1line, suggestions);
		
		final AutoCompleteTextView textView = new AutoCompleteTextView(conc);
		
		textView.setAdapter(adapter);
		
		textView.setId(88887);
		textView.setThreshold(1);
		// Tapping the field focuses it, opens the suggestion list and asks for the soft keyboard,
		// so suggestions appear without typing.
		textView.setFocusable(true); textView.setFocusableInTouchMode(true);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
		textView.setHint(conc.getStringR(R.string.enter)+" "+conc.getStringR(R.string.personemail).toLowerCase());
		
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// give the field focus and show the suggestions
				textView.requestFocus();
				textView.showDropDown();
				InputMethodManager imm = (InputMethodManager) conc.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		
		final EditText ed = new EditText(conc);
		final ScrollView previewScroll=new ScrollView(conc);
		previewScroll.setId(100503);
		previewScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				  ViewGroup.LayoutParams.WRAP_CONTENT));
		previewScroll.setScrollbarFadingEnabled(true);
		previewScroll.addView(ed);
		ed.setText(ta.getText().toString());
		// The preview copy is not focusable, so it cannot be edited here; only ta's text is sent.
		ed.setFocusable(false);
		ll.addView(textView);
		ll.addView(previewScroll);
		final AlertDialog.Builder builder = new AlertDialog.Builder(conc);
		builder.setTitle(Utils.firstToUpperCase(conc.getStringR(R.string.custmemo)));
		// The send button gets a null listener here and its real one after show(), so a tap does
		// not close the dialog by itself and it stays open while addresses are invalid.
		builder.setCancelable(false).setView(ll).setPositiveButton(conc.getStringR(R.string.send), null)
				.setNegativeButton(conc.getStringR(R.string.no), null);

		final AlertDialog alertDialog = builder.create();
		try {
		alertDialog.show();
		}
		catch (Exception e) {
			
		}
		conc.alertButtonsToShape(alertDialog, 22,0);
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String email=textView.getText().toString();
				// One trailing ';' or ',' is removed. If the input contains any comma it is split
				// on commas, otherwise on semicolons, so "a;b" gives two addresses.
				if (email.endsWith(";") || email.endsWith(",")) {
					email=email.substring(0,email.length()-1);
				}
				String sep=";";
				if (email.contains(",")) sep=",";
				StringTokenizer st=new StringTokenizer(email,sep);
				boolean asked=false;
				while (st.hasMoreTokens()) {
					String address=st.nextToken();
					// Each valid address is mailed separately and closes the dialog; each invalid
					// one only sets an error status.
					if (Utils.validEmail(address)) {
						sendMemoMail(ta.getText().toString(),address, conc);
						conc.setStatus(R.string.emailtxt3);
						alertDialog.cancel();
						// asked makes sure the delete-all prompt is shown once, after the first
						// successful send, however many addresses follow.
						if (!asked) {
							asked=true;
							deleteAllMemos();
						}
					}
					else {
						conc.setStatus(R.string.errorentering);
						
					}
				}
			}
			
		});
	}

	/**
	 * Asks for confirmation and then removes every memo of the selected customer. Each product's
	 * memo field is cleared, the product|customer entry is dropped from memoStuff, and for each
	 * stored memo id a DELETED request is queued for the REST sync.
	 */
	public void deleteAllMemos() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(conc);
		builder.setTitle(R.string.deleteallmemos);
		builder.setCancelable(false).setNegativeButton(conc.getStringR(R.string.back),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				}).setPositiveButton(conc.getStringR(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Customer cust=conc.getSelectedCustomer();
								Iterator itera=conc.getTooted().keySet().iterator();
								while (itera.hasNext()) {
									String prodid=(String)itera.next();
									Product clonProd=conc.getTooted().get(prodid);
									clonProd.memo=null;
									if (conc.memoStuff!=null && cust!=null) {
										// Work is done only for products that have a memo entry
										// for this customer; memoStuff and, where an id existed,
										// restInfo are written to disk after each such product.
										if (conc.memoStuff.get(prodid+"|"+cust.getID())!=null) {
											conc.memoStuff.remove(prodid+"|"+cust.getID());
											// The id is kept under a separate product|customer|id
											// key, so it can still be read after the memo entry
											// itself has been removed.
											String memoId=(String)conc.memoStuff.get(prodid+"|"+cust.getID()+"|id");
											if (memoId!=null) {
												MyJSON myson=new MyJSON();
												
												  	myson.setUrl("https://api.salesportal.example/rest/supervisors/"+memoId);
												if (conc.restInfo==null) conc.restInfo=new Vector<MyJSON>();
												// queue a deletion request for the REST sync
													try {
														JSONObject value = new JSONObject();
															value.put("resstr2", "DELETED");
															
															myson.setJson(value.toString());
															// Both the post and patch authorisation flags are
															// set on the queued request.
															myson.postauth=true;
															myson.patchauth=true;
															conc.restInfo.add(myson);
														} catch (Exception r) {r.printStackTrace();}
													
												try {
													Utils.saveObject(conc.restInfo,conc.tempdir+"restinfo.obj");
												} catch (IOException r) {
													r.printStackTrace();
												}
												
												conc.memoStuff.remove(prodid+"|"+cust.getID()+"|id");
											}
											try {
												Utils.saveObject(conc.memoStuff,conc.getDirIn()+"prodmemo.obj");
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								}
								// The product list is rebuilt so the cleared memos disappear from
								// view.
								conc.manageProdList();
								conc.setStatus(R.string.memodeleted);
								
							}
						});
		AlertDialog alertDialog = builder.create();
		try {
			
		
		alertDialog.show();
		Window window = alertDialog.getWindow();
	    if (window != null) {
	        DisplayMetrics metrics = conc.getResources().getDisplayMetrics();
	        // The dialog is widened to 85% of the screen width; 1080 px gives 918 px.
	        int width = (int) (metrics.widthPixels * 0.85);
	        int height = LayoutParams.WRAP_CONTENT;
	        window.setLayout(width, height);
	    }
		}
		catch (Exception kk) {
			kk.printStackTrace();
		}
		conc.alertButtonsToShape(alertDialog, 22,0);
	

	}
	
	
	
	
	
	/**
	 * Builds an HTML mail for the selected customer and sends it to each address in eaddr. A null
	 * eaddr does nothing, and any exception while sending is printed and not rethrown.
	 */
	public static void sendMemoMail(String text,String eaddr,SalesModule conc) {
		Customer cust=conc.getSelectedCustomer();
		if (eaddr!=null) {
				// Underscores and dots become spaces and double spaces collapse, for both the
				// customer name and the address, before Utils.remText is applied to the name with
				// the address.
				String custname=cust.getName().replaceAll("_", " ").replace('.', ' ').replace('.', ' ').replaceAll("  ", " ").trim();
				String aadr=cust.getAddress().replaceAll("_", " ")
											.replace('.', ' ').replace('.', ' ').replaceAll("  ", " ").trim();
				custname=Utils.remText(custname,aadr);
				String comp=conc.mjProps.getProperty("owncompanyname");
				if (comp == null)
					comp = "";
				String sutext = comp;
				String phone=conc.mjProps.getProperty("agentphone");
				// The contact phone falls back from the agentphone property to the consolephone
				// preference and then to an empty string.
				if (phone==null) phone=conc.sharedPrefs.getString("consolephone", null);
				if (phone==null) phone="";
				StringBuffer sb = new StringBuffer();
				
				sb.append("<font face=\"Arial\" size=\"2\" color=\"#000000\">" + sutext + "</font><br>"
						);
				
				sb.append("<br><font face=\"Arial\" size=\"2\" color=\"#000000\">" + "<b>"+Utils.firstToUpperCase(conc.getStringR(R.string.contactperson))+": </b>" + " "+conc.getAgentname()+" "+phone+"</font><br> ");
				sb.append("<br><font face=\"Arial\" size=\"2\" color=\"#000000\">" + "<b>"+Utils.firstToUpperCase(conc.getStringR(R.string.customer))+":</b> " + custname + "</font> ");
				sb.append("<br><font face=\"Arial\" size=\"2\" color=\"#000000\">" + "&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;" + aadr + "</font><br><br>");
				
				sb.append("</font>");
				
				String datatext = sb.toString();						
				// The header block with company, contact and customer is followed by the memo
				// converted by convertTextToHtml.
				datatext+=convertTextToHtml(text);
				String subtext="MEMO "+Utils.cleanLitLatEst(Utils.deCode(conc.getAgentname())).replaceAll("\t", " ").trim()+" "+
								Utils.cleanLitLatEst(conc.mjProps.getProperty("owncompanyname")).replaceAll("\t", " ").trim();
				
				try {
					String sep=",";
					if (eaddr.indexOf(";")!=-1) sep=";";
					// Unlike the dialog's parsing, ';' is preferred here whenever it appears and
					// ',' is used otherwise.
					StringTokenizer st=new StringTokenizer(eaddr,sep);
					EmailHandler handele=new EmailHandler(conc);
					String subject=Utils.cleanLitLatEst(subtext);
					String body=datatext;
					String cc=null;
					// The own address falls back from own.email to consolemail and then to "". ownEmail
					// is therefore never null here, so files-to, reply-to and cc are always set,
					// possibly to "".
					String ownEmail=conc.mjProps.getProperty("own.email");
					if (ownEmail==null)  {
						ownEmail=conc.sharedPrefs.getString("consolemail",null);	
						if (ownEmail==null) ownEmail="";
					}
					
					if (ownEmail!=null) {
						handele.setFilesTo(ownEmail);
						handele.setReplyto(ownEmail);
						cc=ownEmail;
					}
					// Each address is sent by its own EmailAsyncTask, and all of them share the
					// handler, subject, body and cc.
					while (st.hasMoreTokens()) {
						String email=st.nextToken().trim();
						
						(new EmailAsyncTask(handele, subject, body, cc, conc)).execute(
							email);
					}
					// The report is written once with the whole eaddr string, whether one address
					// or many were given.
					conc.saveEmailReport("MEMO to EMAIL -> " + eaddr+" "+ cust.getName(), true);
					Utils.writeSentStr("MEMO to EMAIL -> " + eaddr+" "+ cust.getName(),conc.dirIn);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Turns plain memo text into simple HTML. Each line is trimmed and HTML-escaped, and empty
	 * lines are skipped. The first remaining line becomes a bold header with '_' shown as ':'.
	 * Each "Prod:" line opens a bordered block, closing any open one, and "ean" and "memo" lines
	 * (any case) get their own styling. For "H_1\nProd: X\nean: 1\nmemo y" the result is header
	 * "H:1" followed by one block holding three divs.
	 */
	public static String convertTextToHtml(String input) {
        StringBuilder html = new StringBuilder();
        html.append("<html><body style='font-family: Arial, sans-serif;'>");

        String[] lines = input.split("\\r?\\n");
        boolean inBlock = false;
        boolean headerDone = false;

        for (int i = 0; i < lines.length; i++) {
            // Escaping happens before the prefix checks, which still match because "Prod:", "ean"
            // and "memo" contain no escaped characters.
            String line = TextUtils.htmlEncode(lines[i].trim());
            if (line.isEmpty()) continue;

            if (!headerDone) {
                // First non-empty line is the header
                html.append("<div style='margin-bottom:15px; font-size:14px;'>")
                    .append("<strong>").append(line.replace("_", ":")).append("</strong>")
                    .append("</div>");
                headerDone = true;
            } else if (line.startsWith("Prod:")) {
                if (inBlock) html.append("</div>"); // close previous block
                html.append("<div style='border:1px solid #ccc; border-radius:6px; padding:10px; margin-bottom:10px;'>");
                html.append("<div><strong>").append(line).append("</strong></div>");
                inBlock = true;
            } else if (line.toLowerCase().startsWith("ean")) {
                html.append("<div>").append(line).append("</div>");
            } else if (line.toLowerCase().startsWith("memo")) {
                html.append("<div style='background-color:#fff3cd; padding:5px; margin-top:5px;'>")
                    .append("<strong>").append(line).append("</strong>")
                    .append("</div>");
            } else {
                html.append("<div>").append(line).append("</div>");
            }
        }

        // The last product block has no following "Prod:" line, so it is closed here.
        if (inBlock) html.append("</div>"); // close final block
        html.append("</body></html>");

        return html.toString();
    }
}
