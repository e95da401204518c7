/*
 * Shows a full-screen dialog with a scrollable text report above a row of action buttons. The
 * constructor builds every widget, and its flags, together with the parent's modes, decide which
 * buttons appear and which top row is laid out. Callers then fill the text in one of three ways:
 * addLine writes raw text, addMatrix or addDates fill the period spinner from a TreeMap, and
 * addCampinfo fills the contract spinner from campaign records. Later spinner changes come back
 * through onItemSelected, which redraws the text with genText, genText2 or genText3, and the
 * saatmine flag picks between the first two. Button clicks go through onClick to mail, print,
 * document, schedule, route and listing actions on the parent SalesModule.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The dialog is its own listener for buttons, check boxes and both spinners, and every one of
 * those listeners is registered in the constructor with this instance.
 */
public class InfoDialog extends Dialog implements DialogInterface.OnClickListener, View.OnClickListener,
	CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the ScrollView that wraps ta, and is placed between the optional top row and the
     * bottom button panel.
     */
    public LinearLayout centerPanel = null;
    /**
     * HTML body sent by makeEmailTransaMilk, which calls replaceAll on it, so it has to be set
     * before that prompt's send button is pressed.
     */
    public String temptext = null;
    /**
     * Set only by addDates, and from then on period-spinner changes redraw through genText2
     * instead of genText.
     */
    private boolean saatmine = false;
    /**
     * Plain-text snapshot of ta taken at the first search keystroke, so every new highlight starts
     * from the unmarked text instead of stacking font tags.
     */
    private String text = null;

    public TextView ta = null;
    private Button discBtn = null;

    private Button sendEmailBtn = null;
    private Button sendEmailBtn2 = null;
    private Button sendEmailBtn3 = null;

    private Button closeBtn = null;
    private Button docBtn = null;

    private Button shedBtn = null;

    private ImageButton routeBtn = null;
    private Button commBtn = null;
    private Button printBtn = null;
    public Button galleryBtn = null;
    private Button saveBtn = null;

    private Button stcoBtn = null;
    private Button hisBtn = null;
    private Button sendBtn = null;
    private Button listBtn = null;

    public Spinner periodSP = null;
    private Spinner contractSP = null;
    private ArrayAdapter period = null;
    private ArrayAdapter contract = null;

    private LinearLayout btnPanel = null;

    
    private RelativeLayout mainPanel = null;
    private Product prod = null;
    private SalesModule conc = null;
    private EditText search = null;
    private CheckBox cb = null;
    private CheckBox cbDone = null;

    /**
     * When true in TRANSA_MODE, the close button shakes the parent's delBtn before the dialog is
     * cancelled.
     */
    public boolean shake = false;
    private Customer cust = null;
    /**
     * Addresses prefilled into the email prompt opened by sendEmailBtn3.
     */
    public String adds = null;

    /**
     * When true, the print action skips writing report.html and opens whatever report file already
     * exists in tempdir.
     */
    private boolean useloading = false;
    
    /**
     * Remembered from addCampinfo so that later contract-spinner selections redraw at the same
     * level of detail.
     */
    private boolean headersOnly = false;
    
    /**
     * Text appended after the campaign output in both branches of genText3.
     */
    public String extraInfo = null;

    /**
     * Campaigns passed to addCampinfo; spinner positions are not list indexes, so selections are
     * matched back to campaigns by label text.
     */
    private ArrayList<CampaignInfo> contracts = null;
    
    /**
     * Used by addCampinfo as the clear flag for its first genText3 call.
     */
    public boolean cleanAll = true;
    
    /**
     * Created only when the constructor takes the contractInfo branch, and addCampinfo adds the
     * schedule button to it.
     */
    private LinearLayout contractRow = null;
    
    /**
     * Maps a period key to the list of strings shown for that period.
     */
    private TreeMap matrix = null; 

    /**
     * Builds all widgets up front and adds to the panels only those the flags call for. For
     * example, stock true in cash-register mode adds sendEmailBtn and widens close to half the
     * screen width. With stco, discount and stock all false and no customer return email, alone
     * stays true and close is widened the same way.
     */
    public InfoDialog(SalesModule parent, boolean stock, boolean discount, Product prod, boolean stco, boolean matrix, boolean contractInfo) {
	super(parent);

	this.conc = parent;
	this.prod = prod;
	
	// Both spinners open their choices as a dialog, and their ids serve as anchors for the
	// RelativeLayout rules further down.
	periodSP = new Spinner(parent, Spinner.MODE_DIALOG);
	periodSP.setId(12748828);
	periodSP.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	
	contractSP = new Spinner(parent, Spinner.MODE_DIALOG);
	contractSP.setId(12748835);
	contractSP.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	
	// for searching
	search = new EditText(conc);
	search.setId(12748828);
	search.addTextChangedListener(new TextWatcher() {

	    // The first call swaps ta's link movement method for scrolling. Each call then wraps every
	    // literal match in red font tags and turns newlines into br, because Html.fromHtml would
	    // otherwise merge the lines. For the text "a\nab" and the query "a", the markup becomes
	    // "<font color='red'>a</font><br><font color='red'>a</font>b".
	    public void afterTextChanged(Editable s) {
		if (text == null) {
		    text = ta.getText().toString();
		    ta.setMovementMethod(new ScrollingMovementMethod());
		}
		// the search text is matched literally
		String withHighLightedText = text.replaceAll(Pattern.quote(s.toString()), "<font color='red'>" + Matcher.quoteReplacement(s.toString()) + "</font>").replaceAll("\n", "<br>");
		// Offset of the first match in the snapshot, or -1 when there is none.
		int scroll = text.indexOf(s.toString());
		ta.setText(Html.fromHtml("" + withHighLightedText), BufferType.SPANNABLE);
		ta.bringPointIntoView(scroll);
		// An empty query matches between every character, so that markup is replaced by the plain
		// snapshot and the view scrolls back to the top.
		if (s.length() == 0) {
		    ta.setText(text);
		    bringPointIntoView(ta, 0);
		}
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	});

	period = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
	periodSP.setAdapter(period);
	periodSP.setOnItemSelectedListener(this);

	contract = new MyAdapterSpinner(conc, android.R.layout.simple_spinner_item, conc.btnFS(18));
	contractSP.setAdapter(contract);
	contractSP.setOnItemSelectedListener(this);

	// Button label is an icon character followed by a count, which the TRANSA branch and genText3
	// later rewrite.
	docBtn = new Button(conc);
	docBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23F);
	docBtn.setText("\uD83D\uDCC1  0");
	docBtn.setTextColor(Color.YELLOW);
	docBtn.setBackgroundColor(Color.TRANSPARENT);
	docBtn.setOnClickListener(this);

	shedBtn = new Button(conc);
	shedBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23F);
	shedBtn.setText("\uD83D\uDCC6  0");
	shedBtn.setTextColor(Color.YELLOW);
	shedBtn.setBackgroundColor(Color.TRANSPARENT);
	shedBtn.setOnClickListener(this);

	// The bitmap is decoded at the parent's requiredsize, and the background is then tinted by the
	// color filter below.
	routeBtn = new ImageButton(conc);
	routeBtn.setId(77778);
	routeBtn.setImageBitmap(Utils.decodeImage(conc.getResources(), R.drawable.ic_map_marker, conc.requiredsize));
	routeBtn.setBackgroundColor(Color.BLACK);
	routeBtn.setOnClickListener(this);
	
	// LightingColorFilter multiplies each background channel by the given color and adds nothing.
	routeBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#FFC000"), 0));

	closeBtn = new Button(conc);
	closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	closeBtn.setText(parent.getStringR(R.string.close));
	closeBtn.setOnClickListener(this);

	sendEmailBtn = new Button(parent);
	sendEmailBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	sendEmailBtn.setText(parent.getStringR(R.string.send));
	sendEmailBtn.setOnClickListener(this);

	sendEmailBtn2 = new Button(parent);
	sendEmailBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	sendEmailBtn2.setText("Ziņot");
	sendEmailBtn2.setOnClickListener(this);

	sendEmailBtn3 = new Button(parent);
	sendEmailBtn3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	sendEmailBtn3.setText(parent.getStringR(R.string.send));
	sendEmailBtn3.setOnClickListener(this);

	hisBtn = new Button(parent);
	hisBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	hisBtn.setText(parent.getStringR(R.string.history));
	hisBtn.setOnClickListener(this);

	discBtn = new Button(parent);
	discBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	discBtn.setText(parent.getStringR(R.string.discount));
	discBtn.setOnClickListener(this);

	stcoBtn = new Button(parent);
	stcoBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	stcoBtn.setText(parent.getStringR(R.string.scbtn).trim());
	stcoBtn.setOnClickListener(this);

	listBtn = new Button(parent);
	listBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	listBtn.setText("->L");
	listBtn.setOnClickListener(this);

	sendBtn = new Button(parent);
	sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	sendBtn.setText(parent.getStringR(R.string.send).trim());
	sendBtn.setOnClickListener(this);

	commBtn = new Button(parent);
	commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	commBtn.setText(parent.getStringR(R.string.add).trim());
	commBtn.setOnClickListener(this);
	// Half of the display width, read from the parent's default display.
	commBtn.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth() / 2);

	galleryBtn = new Button(parent);
	galleryBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	galleryBtn.setText(parent.getStringR(R.string.foto).trim());
	galleryBtn.setOnClickListener(this);
	galleryBtn.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth() / 4);

	printBtn = new Button(parent);
	printBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
	printBtn.setText(parent.getStringR(R.string.print).trim());
	printBtn.setOnClickListener(this);
	printBtn.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth() / 2);

	// cb and cbDone both report to onCheckedChanged, which writes the parent's milage store.
	cb = new CheckBox(parent);
	cb.setText(parent.getStringR(R.string.all));
	cb.setTextSize(16);
	cbDone = new CheckBox(parent);
	cbDone.setText("OK");
	cbDone.setTextSize(16);
	cb.setOnCheckedChangeListener(this);

	cbDone.setOnCheckedChangeListener(this);

	// add the btnPanel
	btnPanel = new LinearLayout(parent);
	btnPanel.setId(12748888);
	btnPanel.setOrientation(LinearLayout.HORIZONTAL);
	btnPanel.setGravity(Gravity.CENTER);
	btnPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	// The save button exists only when the savetext property is set, and because it is added first
	// it sits left of close.
	String saveText = parent.getProperties().getProperty("savetext");
	if (saveText != null) {
	    saveBtn = new Button(parent);
	    saveBtn.setText(parent.getStringR(R.string.add));
	    saveBtn.setOnClickListener(this);
	    btnPanel.addView(saveBtn);
	}

	ta = new TextView(conc);
	ta.setTextColor(Color.parseColor("#FFC000"));
	ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
	ta.setGravity(Gravity.LEFT);
	ta.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	ta.setMovementMethod(LinkMovementMethod.getInstance());

	ta.setPadding(0, 0, 0, 0);

	final ScrollView src = new ScrollView(conc);
	src.setPadding(10, 0, 0, 0);
	src.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	src.addView(ta);

	mainPanel = new RelativeLayout(parent);
	mainPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	setContentView(mainPanel);

	centerPanel = new LinearLayout(parent);
	centerPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	centerPanel.setId(12137777);
	centerPanel.addView(src);

	// Close goes in before any optional buttons, so it stays leftmost unless the save button or a
	// button inserted later at index 0 comes before it.
	btnPanel.addView(closeBtn);

	if (stco) {
	    btnPanel.addView(stcoBtn);
	}
	// alone records whether any action button besides close and list was added; the list button
	// does not clear it.
	boolean alone = true;
	if (stco) {
	    alone = false;
	}
	// The send button needs a selected customer with a return email, which sendEmailMess uses as
	// the recipient.
	if (parent.getSelectedCustomer() != null && parent.getSelectedCustomer().getReturnEmail() != null) {
	    btnPanel.addView(sendBtn);
	    alone = false;
	}
	// The listing button is shown only outside manager mode.
	if (!conc.isManagerMode()) {
	    btnPanel.addView(listBtn);
	}
	if (discount) {
	    alone = false;
	    btnPanel.addView(discBtn);
	    btnPanel.addView(hisBtn);
	}
	if (stock) {
	    if (parent.isCashRegisterMode()) {
		btnPanel.addView(sendEmailBtn);
		closeBtn.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth() / 2);
		alone = false;
	    }
	}
	if (alone)
	    closeBtn.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth() / 2);
	
	 // Matrix layout puts the period spinner at the top and the centre panel below the view with
	 // id 12748828 and above the button panel, whose id is 12748888.
	 if (matrix) {
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			    lp1.addRule(RelativeLayout.ALIGN_TOP);
			    mainPanel.addView(periodSP, lp1);
			    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			    lp2.addRule(RelativeLayout.BELOW, 12748828); // below
			    lp2.addRule(RelativeLayout.ABOVE, 12748888); // above
			    mainPanel.addView(centerPanel, lp2);
			}
	else if (contractInfo) {
	    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    lp1.addRule(RelativeLayout.ALIGN_TOP);
	    contractRow = new LinearLayout(conc);
	    contractRow.setId(12748978);
	    contractRow.setOrientation(LinearLayout.HORIZONTAL);
	    
	    contractRow.addView(docBtn);
	    contractRow.addView(contractSP);
	    
	    mainPanel.addView(contractRow, lp1);
	    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    lp2.addRule(RelativeLayout.BELOW, 12748978); // below docbtn
	    lp2.addRule(RelativeLayout.ABOVE, 12748888); // above button panel
	    mainPanel.addView(centerPanel, lp2);
	} 
	 else if (conc.TRANSA_MODE) {
		    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    lp1.addRule(RelativeLayout.ABOVE, 12748888); // above button panel
		    mainPanel.addView(centerPanel, lp1);
		    btnPanel.addView(docBtn);
		    btnPanel.addView(routeBtn);
		    int files = 0;
			if (conc.getSelectedCustomer()!=null && conc.getSelectedCustomer().sugg != null)
			files = conc.getSelectedCustomer().sugg.size();
			
			// A non-zero count turns the label yellow and shakes the button with a duration
			// argument of 10000; zero turns it gray.
			if (files > 0) {
					docBtn.setText("\uD83D\uDCC1  " + files);
					docBtn.setTextColor(Color.YELLOW);
					Utils.shake(conc, docBtn, 10000);
				} else {
					docBtn.setText("\uD83D\uDCC1  " + files);
					docBtn.setTextColor(Color.GRAY);
				}
		} else {
		    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    lp1.addRule(RelativeLayout.ABOVE, 12748888); // above button panel
		    mainPanel.addView(centerPanel, lp1);

		}
	 
	// The button panel is added last, but the ABOVE rules still resolve because RelativeLayout
	// resolves ids when it lays out.
	RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	btnPanel.setClickable(true);
	closeBtn.setClickable(true);
	mainPanel.setClickable(true);
	mainPanel.addView(btnPanel, lp3);
	 // When the display reports exactly that height with a density above 2.6, the window is 1800
	 // pixels tall; otherwise it fills the screen.
	 if (parent.getWindowManager().getDefaultDisplay().getHeight() == 2009 && parent.getResources().getDisplayMetrics().density > 2.6)
		    getWindow().setLayout(LayoutParams.MATCH_PARENT, 1800);
		else
		    getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    }

    /**
     * Appends the text as given, with no added newline, and ignores null.
     */
    public void addLine(String text) {
	if (text != null)
	    ta.append(text);
    }


    public static SpannableStringBuilder makeLinksClickable(final String text, final Context context) {
	SpannableStringBuilder builder = new SpannableStringBuilder();
	Pattern pattern = Patterns.WEB_URL; // Regular expression pattern to match URLs

	// Use a Matcher to find URLs in the text
	Matcher matcher = pattern.matcher(text);
	int lastEnd = 0;
	while (matcher.find()) {
	    builder.append(text.substring(lastEnd, matcher.start()));
	    final String url = matcher.group();
	    String displayText = "OpenLink";

	    int start = builder.length();
	    builder.append(displayText);
	    int end = builder.length();

	    builder.setSpan(new ClickableSpan() {
		@Override
		public void onClick(View widget) {
		    // Make the URL clickable by creating an intent to open the link
		    String fixedUrl = url;
		    if (!fixedUrl.startsWith("http://") && !fixedUrl.startsWith("https://")) {
			fixedUrl = "https://" + fixedUrl;
		    }

		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fixedUrl));
		    context.startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {

		    super.updateDrawState(ds);
		    // Light-blue, non-underlined styling replaces the default link look.
		    ds.setColor(Color.parseColor("#ADD8E6")); // Set the link color
		    ds.setUnderlineText(false); // Remove underline
		}
	    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	    lastEnd = matcher.end();
	}

	// Text after the last match, or the whole input when nothing matched.
	builder.append(text.substring(lastEnd)); // Append remaining text
	return builder;
    }

    public void bringPointIntoView(TextView textView, int offset) {
	Layout layout = textView.getLayout();
	int line = layout.getLineForOffset(offset);
	final int scrollAmount = (int) ((line + 0.5) * textView.getLineHeight());
	Handler h = new Handler();
	h.post(new Runnable() {

	    @Override
	    public void run() {
		textView.scrollTo(0, scrollAmount);

	    }
	});
    }
    
    public void addPrintBtn() {
    	btnPanel.addView(printBtn);
        }

    /**
     * Looks for the id wrapped in single quotes in the shown text and scrolls to the top of that
     * line; when the id is absent, scroll is -1 and nothing moves.
     */
    public void scroll(String cuid) {
	int scroll = ta.getText().toString().indexOf("'" + cuid + "'");
	Handler h = new Handler();
	h.post(new Runnable() {

	    @Override
	    public void run() {
		if (scroll >= 0)
		    ta.scrollTo(0, ta.getLayout().getLineTop(ta.getLayout().getLineForOffset(scroll)));
	    }
	});

    }

    /**
     * Fills the period spinner with a header followed by the map keys in reverse order. Because a
     * TreeMap iterates in ascending order, keys A and B appear as header, B, A. Blank keys are
     * dropped. genText2(false) then appends the entries for position 1 without clearing ta.
     */
    public void addDates(TreeMap<String, ArrayList> asi) {
	if (asi != null) {
		saatmine = true;
		matrix = asi;
	    Iterator itera = asi.keySet().iterator();
	    period.clear();
	    period.add(conc.getString(R.string.selperiod));
	    String peri;
	    Vector reversedKeys = new Vector<>();
	    while (itera.hasNext()) {
		// Inserting at index 0 reverses the ascending key order.
		reversedKeys.add(0, itera.next());
	    }

	    for (Iterator iterator = reversedKeys.iterator(); iterator.hasNext();) {
		peri = "" + iterator.next();
		if (peri.trim().length() > 0)
		    period.add(peri);
	    }
	    periodSP.setSelection(0);
	    genText2(false);
	}
    }

    /**
     * Position 0 clears ta and shows the matrix summary for the selected customer. Any other
     * position shows that key's entries, joined with no separator.
     */
    private void genText() {
    	ta.setText("");
	if (periodSP.getSelectedItemPosition() == 0) {
	    ta.append(Utils.getMatrixString(conc, conc.getSelectedCustomer()));
	} else {
	    ArrayList vv = (ArrayList) matrix.get(periodSP.getSelectedItem());
	    Iterator enumer = vv.iterator();
	    String entry;
	    while (enumer.hasNext()) {
		entry = (String) enumer.next();
		ta.append(entry);
	    }
	}

    }

    /**
     * Each entry is followed by a blank line. Position 0, the header, shows the entries of
     * position 1, which after addDates is the largest key.
     */
    private void genText2(boolean clear) {
    	if (clear)
    		ta.setText("");
	if (periodSP.getSelectedItemPosition() != 0) {
	    ArrayList vv = (ArrayList) matrix.get(periodSP.getSelectedItem());
	    Iterator enumer = vv.iterator();
	    String entry;
	    while (enumer.hasNext()) {
		entry = (String) enumer.next();
		ta.append(entry + "\n\n");
	    }
	} else {
	    ArrayList vv = (ArrayList) matrix.get(periodSP.getItemAtPosition(1));
	    Iterator enumer = vv.iterator();
	    String entry;
	    while (enumer.hasNext()) {
		entry = (String) enumer.next();
		ta.append(entry + "\n\n");
	    }

	}
    }

    public void remListBtn() {
	btnPanel.removeView(listBtn);
    }

    /**
     * Credentials are set only when both username and password are non-empty. On failure the mail
     * is resent through smtphost2 and then smtphost3 when those properties are set, or through the
     * same host again when they are not. Only a third failure reaches showError.
     */
    public void sendEmailMess() {
	Email mail = new Email(null, conc);
	if (conc.username != null && conc.username.length() > 0 && conc.password != null && conc.password.length() > 0) {
	    mail.setPass(conc.password);
	    mail.setUser(conc.username);
	}
	if (conc.smtpSsl) {
	    mail.setSsl(true);
	}
	if (conc.smtpPort != null && conc.smtpPort.length() > 0) {
	    mail.setPort(conc.smtpPort);
	}
	try {
	    mail.setSMTP(conc.smtpHost);
	    mail.setFilesTo(conc.getSelectedCustomer().getReturnEmail());

	    // The body is the customer name, then the agent name, a blank line, and ta's text passed
	    // through Utils.cleanLitLatEst.
	    mail.setBody(conc.getSelectedCustomer().getName() + "\n" + conc.getAgentname() + "\n\n" + Utils.cleanLitLatEst(getTa().getText().toString()));
	    mail.setFrom(conc.fromMail);
	    mail.setSubjectFilesTo(conc.getStringR(R.string.return1) + " " + conc.getSelectedCustomer().getName());
	    mail.setSendNotice(false);
	    mail.send();
	} catch (Exception e) {
	    if (conc.mjProps.getProperty("smtphost2") != null) {
		mail.setSMTP(conc.mjProps.getProperty("smtphost2"));
	    }
	    try {
		mail.send();
	    } catch (Exception e1) {
		if (conc.mjProps.getProperty("smtphost3") != null) {
		    mail.setSMTP(conc.mjProps.getProperty("smtphost3"));
		}
		try {
		    mail.send();
		} catch (Exception e2) {
		    conc.showError(e2);
		}
	    }
	}
    }

    /**
     * Inserted at index 0, so it appears left of close.
     */
    public void addSendBtn2() {
	    btnPanel.addView(sendEmailBtn2, 0);
    }

    public void addSendBtn3() {
	    btnPanel.addView(sendEmailBtn3, 0);
    }

    /**
     * Adds side padding to the text before showing the comment button.
     */
    public void addCommBtn() {
	ta.setPadding(10, 0, 20, 0);
	btnPanel.addView(commBtn);
    }

    private String getProdID() {
	return prod.getID();
    }

    public TextView getTa() {
	return ta;
    }

    public void setTa(TextView ta) {
	this.ta = ta;
    }

    public Customer getCust() {
	return cust;
    }

    public void setCust(Customer cust) {
	this.cust = cust;
    }

    public void addSearch() {
	mainPanel.addView(search, 0);
    }

    public Product getProd() {
	return prod;
    }

    public void setProd(Product prod) {
	this.prod = prod;
    }

    public CheckBox getCb() {
	return cb;
    }

    public void setCb(CheckBox cb) {
	this.cb = cb;
    }

    public LinearLayout getBtnPanel() {
	return btnPanel;
    }

    public void setBtnPanel(LinearLayout btnPanel) {
	this.btnPanel = btnPanel;
    }

    /**
     * Cancels the dialog for key code 10 only.
     */
    public void keyPressed(KeyEvent e) {
	if (e.getKeyCode() == 10) {
	    cancel();
	}
    }

    public void keyReleased(KeyEvent arg0) {
    }

    public void keyTyped(KeyEvent arg0) {
    }

    public CheckBox getCbDone() {
	return cbDone;
    }

    public void setCbDone(CheckBox cbDone) {
	this.cbDone = cbDone;
    }

    public void onClick(DialogInterface arg0, int arg1) {
    }

    /**
     * Each comparison runs in turn, but the buttons are distinct objects, so one click matches at
     * most one branch.
     */
    public void onClick(View e) {
	if (e == closeBtn) {
		if (shake && conc.TRANSA_MODE)
			Utils.shake(conc, conc.delBtn, 1000);
	    cancel();
	}
	if (e == docBtn) {
	    showDocs();
	}
	if (e == shedBtn) {
	    showShedule();
	}
	if (e == routeBtn) {
	    showRoutes();
	}
	if (e == sendEmailBtn2) {
	    makeEmail(cust);
	}
	if (e == sendEmailBtn3) {
	    makeEmailTransaMilk(cust, adds);
	}
	if (e == sendEmailBtn) {
	    Utils.sendReportToBooker(ta.getText().toString(), true, conc);
	}
	// Unless useloading is set, writes ta's text as UTF-8 HTML to report.html in tempdir. When
	// invoice.driver starts with PDF, report.pdf is opened instead, through a FileProvider content
	// URI; otherwise a file URI is used. Four view intents, each bound to a specific printing-app
	// package, are tried in turn, and each failure to start moves on to the next. If all four
	// fail, nothing is reported.
	if (e == printBtn) {
		if (!useloading) {
			try {
				// tempdir is computed once and cached on the parent; the tempdir2 property picks
				// temp2/ over temp/.
				if (conc.tempdir == null) {
					if ("true".equals(conc.mjProps.getProperty("tempdir2")))
						conc.tempdir = conc.dirIn + "temp2/";
					else
						conc.tempdir = conc.dirIn + "temp/";
				}
				// Newlines become br so that the line breaks survive in the HTML page.
				String htmltext = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" 
						+ "  <title>My Page</title> </head><body><br><br><font size=\"4\">"+ta.getText().toString().replaceAll("\n", "<br>")+ "</font></body></html>";
				Utils.writeToFileEncoding(conc.tempdir + "report.html", htmltext, "utf-8");
				}
				catch (IOException e1) {
				e1.printStackTrace();
				conc.showError(e1);
				// Returning here keeps the intents from being sent after the report could not be
				// written.
				return;
				}
		}
		File f = new File(conc.tempdir + "report.html");
		Uri uri = Uri.fromFile(f);
		String type = "text/html";
		if (conc.mjProps.getProperty("invoice.driver").startsWith("PDF")) {
			type = "application/pdf";
			f = new File(conc.tempdir + "report.pdf");
			uri = FileProvider.getUriForFile(conc, "ee.velvonor.sm.fileprovider", f);
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setPackage("com.dynamixsoftware.printhand");
		i.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setDataAndType(uri, type);
		Intent u = new Intent(Intent.ACTION_VIEW);
		u.setPackage("com.dynamixsoftware.printhand.premium");
		u.setDataAndType(uri, type);
		u.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent g = new Intent(Intent.ACTION_VIEW);
		g.setPackage("com.dynamixsoftware.printershare");
		g.setDataAndType(uri, type);
		g.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent h = new Intent(Intent.ACTION_VIEW);
		h.setPackage("com.dynamixsoftware.printershare.premium");
		h.setDataAndType(uri, type);
		h.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			conc.startActivity(g);
		}
		catch (Exception e1) {
			try {
				conc.startActivity(h);
			}
			catch (Exception e2) {
				try {
					conc.startActivity(i);
				}
				catch (Exception e3) {
					try {
					conc.startActivity(u);
				}
				catch (Exception e4) {}
				}
			}
		}
    } 
	    // Each of these actions hands off to the parent and then closes this dialog.
	    if (e == hisBtn) {
		conc.showHistory();
		cancel();
	    }

	    if (e == commBtn) {
		conc.addCrmInfo();	
		cancel();
	    }
	    if (e == galleryBtn) {
	    	DialogShowers.showCustomerPhotosDialog(false, conc);	
			cancel();
		}

	    // The title changes after the send call whether or not sending succeeded; failures are
	    // shown by sendEmailMess itself.
	    if (e == sendBtn) {
		sendEmailMess();
		this.setTitle("!!!!" + conc.getStringR(R.string.emailtxt3) + "!!!!");
	    }

	    if (e == listBtn) {
		conc.setStatus(R.string.addlisting);
		conc.addListing(null, getProdID());
		cancel();

	    }
	}

    /**
     * Delegates to the parent's mail dialog and marks ta right away, before anything is sent.
     */
    private void makeEmail(Customer cust) {
	DialogShowers.showTaraDialog("", cust, conc);
	ta.append("\n!!! email prepared !!!");
    }

    /**
     * Prompts for recipient addresses, prefilled from addresses. The positive button gets a null
     * listener in the builder and is rewired after show(), so an invalid entry does not close the
     * prompt automatically. The touch handler consumes ACTION_DOWN and posts requestFocus to the
     * field.
     */
    private void makeEmailTransaMilk(final Customer cust, final String addresses) {
    	LinearLayout ll = new LinearLayout(conc);
		ll.setOrientation(LinearLayout.VERTICAL);
		EditText textView = new EditText(conc);
		textView.setId(88887);
	
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);
		textView.setHint(conc.getStringR(R.string.enter) + " " +conc.getStringR(R.string.personemail).toLowerCase());	
		textView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    v.post(new Runnable() {
				@Override
				public void run() {
				    textView.requestFocus();
				}
			    });
			    consumed = true;
			}
			return consumed;
		    }
		});
		
		ll.addView(textView);
		if (addresses!=null) textView.setText(addresses);
		AlertDialog.Builder builder = new AlertDialog.Builder(conc);
		builder.setTitle(Utils.firstToUpperCase(conc.getStringR(R.string.send)));
		builder.setCancelable(false).setView(ll).setPositiveButton(conc.getStringR(R.string.send), null).setNegativeButton(conc.getStringR(R.string.no), null);
		AlertDialog aab = builder.create();
		try {
			aab.show();
		}
		catch (Exception e1) {
		}
		conc.alertButtonsToShape(aab, 22, 0);
		
		final Button yesbtn = aab.getButton(AlertDialog.BUTTON_POSITIVE);
		yesbtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// A trailing ; or , is dropped, and a comma anywhere makes comma the separator. "p;q,"
			// becomes "p;q" and splits into p and q. With "p,q;r", "q;r" is checked as one
			// address. StringTokenizer does not trim, so "p; q" passes " q" on to validEmail.
			String email = textView.getText().toString();
			String sep = ";";
			if (email.endsWith(";") || email.endsWith(",")) {
			    email = email.substring(0, email.length() - 1);
			}
			if (email.contains(",")) {
			    sep = ",";
			}
			StringTokenizer st = new StringTokenizer(email, sep);
			while (st.hasMoreTokens()) {
			    String address = st.nextToken();
			    if (Utils.validEmail(address)) {
				// Every valid token gets its own EmailHandler, sent asynchronously as HTML.
				EmailHandler emailh = new EmailHandler(conc);
				emailh.setFilesTo(address);
				emailh
					.setSubject(conc.getStringR(R.string.dayreport) + " Zpienas");
				// The background rule is replaced first; if plain "yellow" were replaced first, it
				// would turn that background black instead of gray. The replacements are
				// case-sensitive, hence the separate "YELLOW" pass.
				emailh.setMailBody(temptext.replaceAll("background-color: yellow;", "background-color: gray;").replaceAll("yellow", "black")
					.replaceAll("YELLOW", "BLACK"));

				emailh.setType("text/html");
				try {
				    Utils.sendMailHandlerAsync(emailh, conc);
				} catch (Exception e) {
				    e.printStackTrace();
				}
				conc.setStatus(R.string.emailtxt3);
				// Cancelling does not stop the loop, so later tokens are still sent, and an
				// invalid later token leaves the error status shown.
				aab.cancel();
			    } else
				conc.setStatus(R.string.errorentering);
			}
		    }
		});
		// The marker is appended when the prompt opens, not when mail is sent.
		ta.append("\n!!! email prepared !!!");
    }
    /**
     * Unchecking cb removes the two comment keys from the parent's milage map. Checking cbDone
     * adds the selected customer's id to the donecommvec vector, so repeated checks add the same
     * id again. Either change saves the map to dirIn plus agent plus ".milage". Nothing happens
     * when milage is null, and save errors are only printed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean bo) {
	if (buttonView == cb && !cb.isChecked()) {
	    if (conc.milage != null) {
		conc.milage.remove("totalcomment");
		conc.milage.remove("donecommvec");

		try {
		    Utils.saveObject(conc.milage, conc.getDirIn() + conc.getAgent() + ".milage");
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	if (buttonView == cbDone && cbDone.isChecked()) {
	    if (conc.milage != null) {
		Vector dones = (Vector) conc.milage.get("donecommvec");
		if (dones == null)
		    dones = new Vector<>();
		dones.addElement(conc.getSelectedCustomer().getID());
		conc.milage.put("donecommvec", dones);
		try {
		    Utils.saveObject(conc.milage, conc.getDirIn() + conc.getAgent() + ".milage");
		} catch (IOException e) {
		    e.printStackTrace();
		}

	    }
	}

    }

    /**
     * Period-spinner changes redraw with genText2 when saatmine is set and with genText otherwise.
     * Any other spinner redraws campaigns with the stored headersOnly and no seen-message
     * filtering.
     */
    public void onItemSelected(AdapterView<?> p, View v, int arg2, long arg3) {
	if (p == periodSP) {
		if (saatmine)
			genText2(true);
		else
			genText();
	} else {
		genText3(true, headersOnly, false);
	}
    }

    public void onNothingSelected(AdapterView<?> arg0) {
       
    }

    public boolean isUseloading() {
        return useloading;
    }

    public void setUseloading(boolean useloading) {
        this.useloading = useloading;
    }
    
    public String removeLinks(String input) {
    	
        // Regular expression pattern to match URLs
        String urlRegex = "https?://\\S+|www\\.\\S+";
        
        // Remove URLs using the pattern
        String resultWithoutUrls = input.replaceAll(urlRegex, "");
        
        // Remove all carriage returns and line feeds
        String finalResult = resultWithoutUrls.replaceAll("\\r?\\n", " ");
        
        return finalResult;
    }
    /**
     * Rebuilds the contract spinner as a header plus one label per campaign, using the name or
     * else the description. A campaign with neither gets no entry, which is why selections are
     * matched by text rather than position.
     */
    public void addCampinfo(ArrayList<CampaignInfo> campInff, boolean headersOnly, boolean messages) {
	contracts = campInff ; 
	contract.clear();
	contract.add(conc.getString(R.string.choose));
	for (int i = 0; i < campInff.size(); i++) {
	    CampaignInfo camp = campInff.get(i);
	    if (camp != null && camp.name != null) {
		contract.add(removeLinks(camp.name));
	    }
	    else if (camp != null && camp.desc != null)
		contract.add(removeLinks(camp.desc));
	    // The row starts with docBtn and contractSP, so the child-count check inserts shedBtn once
	    // at most, between them.
	    if (camp.schedule != null && contractRow.getChildCount() < 3)
                contractRow.addView(shedBtn, 1);
	}
	this.headersOnly = headersOnly;
	contractSP.setSelection(0);
	// The selection was just reset to 0, so this first render takes the all-campaigns branch.
	genText3(cleanAll, headersOnly, messages);
    }

    /**
     * Builds one campaign's text block. A non-MESSAGE campaign gets a period line when both start
     * and end are set, a price line, a "code name" line with NoName as the fallback, and its
     * description. A MESSAGE campaign skips those lines, starts with three newlines and shows its
     * description as a message. Both kinds then get a document count and, unless headersOnly,
     * their lines.
     */
    private String getCampText(CampaignInfo camp, boolean headersOnly) {
    boolean showAllMessasGen 	= Utils.getSettingStatus("showallmessagesgen", conc);
	String text = "";
	boolean mess = false;
		if (camp.type != null && camp.type.equals("MESSAGE"))
			mess = true;
		if (camp.start != null && !mess) {
			if (camp.end != null)
				text += (conc.getString(R.string.period) + " : " + Utils.getDateDDpMMpYYYYStr(new Date(camp.start), 0) + " -> "
						+ Utils.getDateDDpMMpYYYYStr(new Date(camp.end), 0) + "\n");
		}
		if (camp.price != null && !mess) {
			text += (conc.getString(R.string.price) + " : " + Utils.getDateDDpMMpYYYYStr(new Date(camp.price), 0) + " -> " + "\n");
		}
		String name = camp.name;
		if (name == null) {
			name = "NoName";
		}
		if (!mess) {
			text += camp.code + " " + name  + "\n";
		}
		if (mess) {
			text = "\n\n\n" +  text;
		}
		if (camp.desc != null) {
			if (mess) {
				String custname;
				// Inside this branch mess is true, so only the showallmessagesgen setting decides.
				// When the setting is on, the earlier text is replaced by a customer header, with
				// names cut to 45 characters.
				if (camp.cuids != null && (!mess || showAllMessasGen)) {
					text = Utils.firstToUpperCase(conc.getString(R.string.customer)) + ":\n";
					for (String cuid : camp.cuids) {
						Customer cc = (Customer) conc.getKliendid().get(cuid);
						if (cc != null) {
							custname = cc.getName();
							if (custname.length() > 45) {
								custname = custname.substring(0, 45);
							}
							text += custname + "\n";
						}
					}
					text += "\n     " + conc.getString(R.string.message) + " : " + camp.desc + "\n";
				}

				else if (camp.custid != null && (!mess || showAllMessasGen)) {
					Customer cc = (Customer) conc.getKliendid().get(camp.custid);
					if (cc != null) {
						custname = cc.getName();
						if (custname.length() > 40) {
							custname = custname.substring(0, 40);
						}
						text += conc.getString(R.string.message) + " : " + custname + " " + camp.desc + "\n";
					}
				} else
					text += conc.getString(R.string.message) + " : "  + camp.desc + "\n";
			}

			else {
				text += conc.getString(R.string.description) + " : " + camp.desc + "\n";
			}
		}
		if (mess) {
			text += "\n";
		}
		if (camp.fileNames != null && camp.fileNames.size() > 0) {
			
					text += conc.getString(R.string.docs) + " : " +  camp.fileNames.size() + "\n";
		}
		// Each line prints "(code) name" and then indented fields that are set or positive. A line
		// with price 2.5 and discount 10 adds a price row in conc.cf's format and "discount : 10
		// %", followed by a blank line.
		if (camp.lines != null && ! headersOnly) {
		    text += "\n";
		    CampaignLine cl;
		    for (int i = 0; i < camp.lines.size(); i++) {
			cl = camp.lines.elementAt(i);
			text += "(" + cl.licode + ") " + cl.liname + "\n";
			if (cl.additionalInfo != null)
			    text += "    " + conc.getString(R.string.addinfo) + " : " + cl.additionalInfo + "\n";
			if (cl.price > 0)
			    text += "    " + conc.getString(R.string.price) + " : " + conc.cf.format(cl.price) + "\n";
			if (cl.discount > 0)
			    text += "    " + conc.getString(R.string.discount) + " : " + cl.discount + " %\n";
			if (cl.volume != null && cl.volume > 0)
			    text += "    " + conc.getString(R.string.volume) + " : " + cl.volume + "\n";
			if (cl.pos != null && cl.pos)
			    text += "    " + "POS Material : " + conc.getString(R.string.yes) + "\n";
			if (cl.display != null && cl.display)
			    text += "    " + "Display : " + conc.getString(R.string.yes) + "\n";
			text += "\n";
		    }
		return text;
		}
		return text;
    }
    
    /**
     * With a contract selected, renders only the campaigns whose cleaned name or description
     * equals the spinner label and whose schedule Utils.onShedule accepts. The doc and schedule
     * counters are set from each match in turn, so the last match decides the labels. With the
     * header selected, renders every campaign in order.
     */
    private void genText3(boolean clear, boolean headersOnly, boolean message) {
    if (clear)
	ta.setText("");
	String text = "";
	    if (contractSP.getSelectedItemPosition() != 0) {
		Iterator<CampaignInfo> enumer = contracts.iterator();
		  CampaignInfo camp;
		  int num = 1;
		  while (enumer.hasNext()) {
		      // The selected label is re-read on each iteration; it does not change inside the
		      // loop.
		      String valik = "" + contractSP.getItemAtPosition(contractSP.getSelectedItemPosition());
		      camp = enumer.next();
		      boolean valikB = false;
					if (camp != null && camp.name != null && valik != null && removeLinks(camp.name).equals(valik)) 
						valikB = true;
					if (!valikB) {
						if (camp != null && camp.desc != null && valik != null &&  removeLinks(camp.desc).equals(valik)) {
							valikB=true;
							}
					}
			if (valikB) {
			    int files = 0;
			    int shedu = 0;
			    if (Utils.onShedule(camp.schedule, null)) {
				ta.append("\n");
				text = getCampText(camp, headersOnly);
				String pictname = null;
				// A picture reference is found when the text holds ".jpg" and the agent string.
				// Everything from the first occurrence of the agent string on is taken as the file
				// name and replaced by a FOTOLINK marker. With agent "ag7" and text "photo
				// ag7_1.jpg\n", pictname is "ag7_1.jpg" and the text becomes "photo  FOTOLINK1".
				if (text.contains(".jpg") && text.contains(conc.getAgent())) {
					int ind = text.indexOf(conc.getAgent());
					pictname = text.substring(ind).trim();
					text = text.substring(0, ind) + " FOTOLINK" + num;
		                    ta.append(text);
				    String PATHIM = conc.appDir + "/docs/";
					File dd = new File(PATHIM);
					if (!dd.exists())
						dd.mkdir();
					try {
						// The gallery URL is built from the stored consolecompany preference and
						// the picture name, each URL-encoded.
						String url = "https://files.example/gallery/" + URLEncoder.encode(conc.sharedPrefs.getString("consolecompany", null)) +"/" +  URLEncoder.encode(pictname);
						String fil= PATHIM + pictname;
		                    File doc = new File(fil);
			                // Downloads only when the file is missing and its canonical path lies
			                // under the docs folder, so a name with ../ segments is skipped.
			                if (!doc.exists() && isInsideFolder(dd, doc)) {
								final File v = new File(PATHIM,pictname);
								// The download runs asynchronously, so the marker becomes
								// clickable only on a later render, once the file exists.
								NetworkUtils.getFileandSave(url, v, conc, new NetworkUtils.Callback() {
			                        @Override public void onResult(Object result) {
				                        Boolean b = (Boolean)result;
			                       }
				                   });
						}
			                
		                } catch (Exception e) {
		            		conc.setStatus(R.string.missingcon);
		            		e.printStackTrace();
		                }
		} else 
					ta.append(makeLinksClickable(text + "_____________________________________", conc));
				   // The FOTOLINK marker becomes clickable when the picture is already on disk;
				   // pictname is null for text without a picture.
				   final File mPath = new File(conc.appDir + "/docs/" + pictname);
				    if (mPath.exists() && isInsideFolder(new File(conc.appDir + "/docs/"), mPath)) {
						Utils.clickify(ta, "FOTOLINK" + num, new ClickSpan.OnClickListener() {
							@Override public void onClick() {
								openPicture(mPath);
							}
						});
					} 
				}

			    // files and shedu restart at zero for every matched campaign, so only that
			    // campaign's own counts reach the buttons.
			    if (camp.fileNames != null)
				files += camp.fileNames.size();
			    if (camp.schedule != null)
					shedu++;
				if (files > 0) {
				    docBtn.setText("\uD83D\uDCC1  " + files);
				    docBtn.setTextColor(Color.YELLOW);
				    Utils.shake(conc, docBtn, 10000);

				} else {
				    docBtn.setText("\uD83D\uDCC1  " + files);
				    docBtn.setTextColor(Color.GRAY);

				}

				if (camp.schedule != null) {
				    shedBtn.setText("\uD83D\uDCC6  " + shedu);
				    shedBtn.setTextColor(Color.YELLOW);
				    Utils.shake(conc, shedBtn, 10000);

				} else {
				    shedBtn.setText("\uD83D\uDCC6  " + shedu);
				    shedBtn.setTextColor(Color.GRAY);
				}

			}
		    }
		  if (extraInfo != null) {
			ta.append("\n" + extraInfo);
		  }
		  // Repeats the download and link check for the last rendered text, with num still 1.
		  String pictname = null;
		  if (text.contains(".jpg") && text.contains(conc.getAgent())) {
			int ind = text.indexOf(conc.getAgent());
			pictname = text.substring(ind).trim();
			new StringBuilder(text.substring(0, ind)).append(" FOTOLINK").append(num).toString();
			String PATHIM = conc.appDir + "/docs/";
			File dd = new File(PATHIM);
			if (!dd.exists())
				dd.mkdir();
			try {
				String url = "https://files.example/gallery/" + URLEncoder.encode(conc.sharedPrefs.getString("consolecompany", null)) +"/" +  URLEncoder.encode(pictname);
				String fil= PATHIM + pictname;
				File doc = new File(fil);
				if (!doc.exists() && isInsideFolder(dd, doc)) {
					final File v = new File(PATHIM,pictname);
					NetworkUtils.getFileandSave(url, v, conc, new NetworkUtils.Callback() {
						@Override public void onResult(Object result) {
							Boolean b = (Boolean)result;
						}
					});
				}
			} catch (Exception e) {
				conc.setStatus(R.string.missingcon);
				e.printStackTrace();
			}
		  }
		  final File mPath = new File(conc.appDir + "/docs/" + pictname);
		  if (mPath.exists() && isInsideFolder(new File(conc.appDir + "/docs/"), mPath)) {
			Utils.clickify(ta, "FOTOLINK" + num, new ClickSpan.OnClickListener() {
				@Override public void onClick() {
					openPicture(mPath);
				}
			});
		  }
		  // Every INVENTORY word in ta opens the parent's inventory scanning.
		  Utils.clickify(ta, "INVENTORY" , new ClickSpan.OnClickListener() {
			@Override
			public void onClick() {
				conc.showInventoryScanning(null);
			} 
		  });
		  num++;
	    
	    } else {
		int files = 0;

		  Iterator<CampaignInfo> enumer = contracts.iterator();
		  CampaignInfo camp;
		  int num = 0;
			while (enumer.hasNext()) {
				camp = enumer.next();
				boolean show = true;
					// Unless message.noshowmemory is "true", message ids are remembered in
					// seenmessagess.has in tempdir and a message that is already stored is hidden.
					// If ids 5 and 6 are shown and saved, the next message render shows neither.
					// An unreadable file starts a fresh set.
					if (message) {
					  if (!"true".equals(conc.mjProps.getProperty("message.noshowmemory"))) {
					    HashSet seenMessages = null;
					    try {
						seenMessages = (HashSet) Utils.readObject(conc.tempdir + "seenmessagess.has");
					    } catch (Exception e1) {
						e1.printStackTrace();
					    }
					    if (seenMessages == null)
						seenMessages = new HashSet();
					    if (seenMessages.contains(camp.id))
						show = false;
					    seenMessages.add(camp.id);
					    try {
						Utils.saveObject(seenMessages, conc.tempdir + "seenmessagess.has");
					    } catch (IOException e) {
						e.printStackTrace();
					    }
					  }
					}

					if (show) {
					text = getCampText(camp, headersOnly);
					// num counts only shown campaigns, so FOTOLINK labels run from 1 upward and
					// match the label that clickify searches for.
					num++;
					String pictname = null;
					if (text.contains(".jpg") && text.contains(conc.getAgent())) {
						int ind = text.indexOf(conc.getAgent());
						 pictname = text.substring(ind).trim();
						text = text.substring(0, ind) + " FOTOLINK" + num + "\n";
						String PATHIM = conc.appDir + "/docs/";
						File dd = new File(PATHIM);
						if (!dd.exists())
							dd.mkdir();
						try {
						String url = "https://files.example/gallery/" + URLEncoder.encode(conc.sharedPrefs.getString("consolecompany", null)) + "/" + URLEncoder.encode(pictname);
						String fil= PATHIM + pictname;
			                    File doc = new File(fil);
				                if (!doc.exists() && isInsideFolder(dd, doc)) {
					                final File v = new File(PATHIM,pictname);
					                NetworkUtils.getFileandSave(url, v, conc, new NetworkUtils.Callback() {
					                        @Override public void onResult(Object result) {
					                        Boolean b = (Boolean)result;
					                        }});
				                }
				                
			                } catch (Exception e) {
			            		conc.setStatus(R.string.missingcon);
			            		e.printStackTrace();
			                }
			}
					// The schedule check comes after numbering and the download, so an
					// off-schedule campaign still takes a number and its picture is still fetched.
					if (Utils.onShedule(camp.schedule, null)) {
						ta.append("\n");
						ta.append(makeLinksClickable(text + "_____________________________________", conc));
						}	    
					final File mPath = new File(conc.appDir + "/docs/" + pictname);
					    if (mPath.exists() && isInsideFolder(new File(conc.appDir + "/docs/"), mPath)) {
							Utils.clickify(ta, "FOTOLINK" + num, new ClickSpan.OnClickListener() {
								@Override public void onClick() {
									openPicture(mPath);
								}
							});
						}
					    Utils.clickify(ta, "INVENTORY" , new ClickSpan.OnClickListener() {
						
						@Override
						public void onClick() {
							conc.showInventoryScanning(null);
						} 
					});
					// Documents are summed over every shown campaign, whatever its schedule.
					if (camp.fileNames != null)
					    files += camp.fileNames.size();

				}
			}
		  // In TRANSA_MODE the selected customer's sugg list size replaces the campaign document
		  // count.
		  if (conc.TRANSA_MODE && conc.getSelectedCustomer().sugg != null) 
			  files = conc.getSelectedCustomer().sugg.size();
			if (files > 0) {
				docBtn.setText("\uD83D\uDCC1  " + files);
				docBtn.setTextColor(Color.YELLOW);
				Utils.shake(conc, docBtn, 10000);
				} 
				else {
					docBtn.setText("\uD83D\uDCC1  " + files);
					docBtn.setTextColor(Color.GRAY);
				}
	    if (extraInfo != null) {
			ta.append("\n" + extraInfo);
		} 
	       }
}
    
    /**
     * Compares canonical paths, and the trailing separator keeps a sibling folder from counting as
     * inside. A base of /a/docs and a file /a/docs2/x give false, because "/a/docs2/x" does not
     * start with "/a/docs/". An IOException also gives false.
     */
    private static boolean isInsideFolder(File base, File f) {
	try {
	    String basePath = base.getCanonicalPath() + File.separator;
	    return f.getCanonicalPath().startsWith(basePath);
	} catch (IOException e) {
	    return false;
	}
    }

    /**
     * Opens the file as image/jpeg through a file URI and shows a status message when no app can
     * view it.
     */
    private void openPicture(File file) {
   	 Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    try {
		conc.startActivity(intent);
	    } catch (ActivityNotFoundException e) {
		conc.setStatus("No Application Available to View JPG");
	    }
   }
    /**
     * Navigates only when the selected customer has a non-empty routingToNext, passing the
     * customer's id as a string.
     */
    private void showRoutes() {
    	
   	    if (conc.getSelectedCustomer().routingToNext != null && conc.getSelectedCustomer().routingToNext.length()>0) {
   	    	Utils.navigateToNextTransa(conc, conc.getSelectedCustomer().routingToNext, ""+conc.getSelectedCustomer().getID());
   	    }
   	    
     
}

    /**
     * Collects "schedule_description" strings either for campaigns whose raw name equals the
     * selected label or, with the header selected, for every campaign with a schedule. The list
     * stays null when nothing matches.
     */
    private void showShedule() {
	ArrayList asi = null;
	if (contractSP.getSelectedItemPosition() != 0) {
	    
	    Iterator<CampaignInfo> enumer = contracts.iterator();
	    CampaignInfo camp;

	    while (enumer.hasNext()) {
		String valik = "" + contractSP.getItemAtPosition(contractSP.getSelectedItemPosition());
		camp = enumer.next();
		if (valik.equals(camp.name) && camp.schedule != null) {
		    if (asi == null)
			asi = new ArrayList();
		    asi.add(camp.schedule + "_" + camp.desc);
		}
	    }
	} else {

	    Iterator<CampaignInfo> enumer = contracts.iterator();
	    CampaignInfo camp;

	    while (enumer.hasNext()) {
		camp = enumer.next();
		if (camp.schedule != null) {
		    if (asi == null)
			asi = new ArrayList();
		    asi.add(camp.schedule + "_" + camp.desc);
		}

	    }
	}
	showSelVisDay(asi);

    }


    /**
     * Opens a DayChangerDialog for the selected customer, titled with the message string.
     */
    private void showSelVisDay(ArrayList asi) {
    DayChangerDialog dc = new DayChangerDialog(conc, true, conc.getString(R.string.message), conc.getSelectedCustomer(),
		    null, true, true, true, true, null);
    dc.show();
}
    /**
     * Builds "ID_name" entries for the file dialog. In TRANSA_MODE the entries are the selected
     * customer's sugg list, or an empty list if it has none. Otherwise they come from the files of
     * the matching campaign, or of all campaigns when the header is selected. The list stays null
     * when no campaign has files.
     */
    private void showDocs() {

	ArrayList asi = null;
	if (conc.TRANSA_MODE) {
	    asi = new ArrayList();
		if (conc.getSelectedCustomer().sugg != null)
	    asi = conc.getSelectedCustomer().sugg;
	}
	else if (contractSP.getSelectedItemPosition() != 0) {
	    Iterator<CampaignInfo> enumer = contracts.iterator();
	    CampaignInfo camp;

	    while (enumer.hasNext()) {
		String valik = "" + contractSP.getItemAtPosition(contractSP.getSelectedItemPosition());
		camp = enumer.next();
		if (camp != null && valik != null && camp.fileNames != null && ((camp.name != null && removeLinks(camp.name).equals(valik)) || (camp.desc != null && removeLinks(camp.desc).equals(valik)))) {
		    WebPhotoInfo wi;
		    for (int y = 0; y < camp.fileNames.size(); y++) {
			wi = camp.fileNames.elementAt(y);
			if (asi == null)
			    asi = new ArrayList();
			asi.add( wi.ID + "_" + wi.name);
		    }
		}
	    }
	} else {

	    Iterator<CampaignInfo> enumer = contracts.iterator();
	    CampaignInfo camp;

	    while (enumer.hasNext()) {
		camp = enumer.next();
		if (camp.fileNames != null) {
		    WebPhotoInfo wi;
		    for (int y = 0; y < camp.fileNames.size(); y++) {
			wi = camp.fileNames.elementAt(y);
			if (asi == null)
			    asi = new ArrayList();
			asi.add(wi.ID + "_" +  wi.name);
		    }
		}

	    }
	}
	showFileDialog(asi);
    }

    /**
     * Shows the file chooser only when the docs folder exists and is not empty, and sets a
     * missing-info status when the dialog finds no files. Picking a file opens a prompt whose
     * title is the file name minus its first two characters.
     */
    private void showFileDialog(ArrayList asi) {
	File mPath = new File(conc.appDir + "//docs//");
	{
	    if (mPath.exists() && mPath.list().length > 0) {
		FileDialog fileDialog = new FileDialog(conc, mPath, "xxxxx", "xxxxx", "xxxxx", conc.getString(R.string.docs), false, "xxxxx", asi, false, 0, false);
		if (fileDialog.hasFiles()) {
		    fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
			public void fileSelected(final File filex) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(conc);
			    builder.setTitle(filex.getName().substring(2));
			    builder.setCancelable(false).setPositiveButton(conc.getStringR(R.string.open), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				    String file = filex.getName();
				    if (file.toLowerCase().endsWith(".doc") || 
						file.toLowerCase().endsWith(".docx") ||
						file.toLowerCase().endsWith(".wpt") ||
						file.toLowerCase().endsWith(".dotm") ||
						file.toLowerCase().endsWith(".docm") ||
						file.toLowerCase().endsWith(".dot") ||
						file.toLowerCase().endsWith(".dotx")
						) {
						    Utils.launchIntent("Doc", filex, conc);
					} else if (file.toLowerCase().endsWith(".xls") || 
							file.toLowerCase().endsWith(".xlsx") ||
							file.toLowerCase().endsWith(".csv") ||
							file.toLowerCase().endsWith(".xml") ||
							file.toLowerCase().endsWith(".et") ||
							file.toLowerCase().endsWith(".ett") ||
							file.toLowerCase().endsWith(".xltx") ||
							file.toLowerCase().endsWith(".xlt") 
							) {
							    Utils.launchIntent("Excel", filex, conc);

					}else if (file.toLowerCase().endsWith(".ppt") || 
							file.toLowerCase().endsWith(".pot") ||
							file.toLowerCase().endsWith(".dps") ||
							file.toLowerCase().endsWith(".dpt") ||
							file.toLowerCase().endsWith(".pptx") ||
							file.toLowerCase().endsWith(".potx") ||
							file.toLowerCase().endsWith(".ppsx")  
							) {
							    Utils.launchIntent("PP", filex, conc);
					} else if (file.toLowerCase().endsWith(".txt") || 
							file.toLowerCase().endsWith(".log") ) {
						Utils.launchIntent("Text", filex, conc);
					} else if (file.toLowerCase().endsWith(".htm") || 
							file.toLowerCase().endsWith(".html") ) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(filex), "text/*");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    try {
						    	conc.startActivity(intent);
						    	} catch (ActivityNotFoundException e) {
						    		conc.setStatus("No Application Available to View HTML");
						    	}		
					} else if (file.toLowerCase().endsWith(".pdf")) {
						Utils.launchIntent("PDF", filex, conc);
					} else if (file.toLowerCase().endsWith(".jpg") || file.toLowerCase().endsWith(".JPG") || file.toLowerCase().endsWith(".jpeg") 
							|| file.toLowerCase().endsWith(".tif") || file.toLowerCase().endsWith(".gif") || file.toLowerCase().endsWith(".bmp") || file.toLowerCase().endsWith(".png")) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(filex), "image/jpeg");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
						    conc.startActivity(intent);
						} catch (ActivityNotFoundException e) {
						    conc.setStatus("No Application Available to View JPG");
						}
					} else {
						conc.setStatus("Not Supported");

					}
				    dialog.dismiss();
				}

			    }).setCancelable(true).setNegativeButton(conc.getStringR(R.string.sharex), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				    String fileName = filex.getAbsolutePath();

				    // Share sends the file URI through the system chooser with ACTION_SEND and a
				    // wildcard type.
				    Intent emailIntent = new Intent(Intent.ACTION_SEND);
				    emailIntent.setType("*/*");
				    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "File Name");
				    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
				    conc.startActivity(Intent.createChooser(emailIntent, "Share File"));
				    dialog.dismiss();
				}
			    });
			    AlertDialog aa = builder.create();
			    aa.show();
			    conc.alertButtonsToShape(aa, 22, 0);
			}
		    });
		    fileDialog.showDialog();
		} else
		    conc.setStatus(conc.getString(R.string.info) + " " + conc.getString(R.string.missing));
	    }

	}
    }

    /**
     * Like addDates, but the keys stay in ascending order and saatmine is left unchanged, so
     * redraws go through genText; header position 0 shows the customer's matrix summary. Keys are
     * cast to String and blank ones are skipped.
     */
    public void addMatrix(TreeMap asi) {
    if (asi != null) {
	matrix = asi;
	Iterator itera = asi.keySet().iterator();
	period.clear();
	period.add(conc.getString(R.string.selperiod));
	String peri;
	while (itera.hasNext()) {
	    peri = (String) itera.next();
	    if (peri.trim().length() > 0)
		period.add(peri);
	}
	periodSP.setSelection(0);
	genText();
    }
}



}
