/*
 * Shows a dialog for editing a small key=value file of document serial numbers. setFile loads the
 * file into the text fields, and the save button writes them back and closes the dialog. setFile
 * must be called before saving, because it sets the file that saveData writes to. When the
 * "pincode" property is "true", the fields start disabled, and the PIN watcher enables them once
 * the right four digits are typed.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class PropSerialEdit extends Dialog implements android.view.View.OnClickListener{
	private static final long serialVersionUID = 1L;
	/**
	 * Set by setFile and later overwritten as a whole by saveData, so any line in it with another
	 * key is dropped on save.
	 */
	private File file=null;
	private EditText t1=null;
	private EditText t2=null;
	private EditText t3=null;
	private EditText t4=null;
	private EditText t5=null;
	private EditText m1=null;
	private EditText m2=null;
	private EditText pin=null;
	/**
	 * Each label is added to the table just before its field, so a label and its field show as a
	 * pair. Which pairs show depends on isCreditCheck (the cash fields) and isPilot (the other
	 * five). Fields that are not shown still keep their text and are still saved.
	 */
	public PropSerialEdit(final SalesModule conc) {
		super(conc);
		LinearLayout konterner=new LinearLayout(conc);
		konterner.setOrientation(LinearLayout.VERTICAL);
		setContentView(konterner);
		if (conc.isTablet)
			setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.editserial)+"</big></big></big>"));
		else
			setTitle(conc.getStringR(R.string.editserial));
		TableLayout pantf=new TableLayout(conc);
		m1=new EditText(conc);
		// Each edit field is half the display width wide; the PIN field below is a quarter.
		m1.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth()/2);
		m1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		m2=new EditText(conc);
		m2.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth()/2);
		t1=new EditText(conc);
		t1.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth()/2);
		t1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		t2=new EditText(conc);
		t2.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth()/2);
		t2.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		t3=new EditText(conc);
		t3.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth()/2);
		t4=new EditText(conc);
		t4.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth()/2);
		t5=new EditText(conc);
		t5.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth()/2);
		t5.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		pin=new EditText(conc);
		pin.setWidth(conc.getWindowManager().getDefaultDisplay().getWidth()/4);
		pin.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The fields are only locked when the "pincode" property is "true", so this watcher
		// matters only then; otherwise the PIN field is never added to the layout.
		pin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String e=s.toString();
				// Input is checked only at exactly four characters; shorter input is ignored, and
				// wrong four-digit input just sets an error status.
				if (e.length()==4){
					// The expected PIN is the date string from Utils with its first two characters
					// dropped, so it changes with the current date.
					if (e.equals(Utils.getDateAADDMMStr(Calendar.getInstance(), 0).substring(2))){
						t1.setEnabled(true);
						t2.setEnabled(true);
						t3.setEnabled(true);
						t4.setEnabled(true);
						t5.setEnabled(true);
						m1.setEnabled(true);
						m2.setEnabled(true);
					}else
						conc.setStatus(R.string.errorentering);				
				}
			}
		});
		TextView b1=new TextView(conc);
		b1.setText(Utils.firstToUpperCase(conc.getStringR(R.string.bill)));
		TextView b2=new TextView(conc);
		b2.setText(Utils.firstToUpperCase(conc.getStringR(R.string.orderstr)));
		TextView b3=new TextView(conc);
		b3.setText(Utils.firstToUpperCase(conc.getStringR(R.string.invprestring)));
		TextView b4=new TextView(conc);
		b4.setText(Utils.firstToUpperCase(conc.getStringR(R.string.loadinglist)+" 2"));
		TextView b5=new TextView(conc);
		b5.setText(Utils.firstToUpperCase(conc.getStringR(R.string.invprestring)+" 2"));
		TextView b6=new TextView(conc);
		b6.setText(Utils.firstToUpperCase(conc.getStringR(R.string.cashorder)));
		TextView b7=new TextView(conc);
		b7.setText(Utils.firstToUpperCase(conc.getStringR(R.string.invprestring)+" "+conc.getStringR(R.string.cashorder)));
		// The scaled size is applied only when btnFS(1) is not 1.
		if(conc.btnFS(1)!=1){
			m1.setTextSize(conc.btnFS(14));
			m2.setTextSize(conc.btnFS(14));
			t1.setTextSize(conc.btnFS(14));
			t2.setTextSize(conc.btnFS(14));
			t3.setTextSize(conc.btnFS(14));
			t4.setTextSize(conc.btnFS(14));
			t5.setTextSize(conc.btnFS(14));
			b1.setTextSize(conc.btnFS(14));
			b2.setTextSize(conc.btnFS(14));
			b3.setTextSize(conc.btnFS(14));
			b5.setTextSize(conc.btnFS(14));
			b4.setTextSize(conc.btnFS(14));
		}
		if(conc.isCreditCheck()){
			pantf.addView(b7);
			pantf.addView(m2);
			pantf.addView(b6);
			pantf.addView(m1);
		}if(conc.isPilot()){
			pantf.addView(b1);
			pantf.addView(t1);
			pantf.addView(b2);
			pantf.addView(t2);
			pantf.addView(b3);
			pantf.addView(t3);
			pantf.addView(b4);
			pantf.addView(t5);
			pantf.addView(b5);
			pantf.addView(t4);
		}
		konterner.addView(pantf);
		LinearLayout pan=new LinearLayout(conc);
		pan.setOrientation(LinearLayout.HORIZONTAL);
		Button b=new Button(conc);
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		b.setText(conc.getStringR(R.string.save));
		// with a PIN code configured, fields stay locked until the PIN is entered
		if ("true".equals(conc.getProperties().getProperty("pincode"))){
			pan.addView(b);
			pin.setHint("PinCode");
			pan.addView(pin);
			// Locked fields still hold the loaded values, so saving before unlocking writes them
			// back unchanged.
			t1.setEnabled(false);
			t2.setEnabled(false);
			t3.setEnabled(false);
			t4.setEnabled(false);
			t5.setEnabled(false);
			m1.setEnabled(false);
			m2.setEnabled(false);
			pantf.addView(pan);
		}else
			pantf.addView(b);
		b.setOnClickListener(this);
	}
	/**
	 * Reads the file one line at a time and fills a field when the line starts with its key. The
	 * substring offset is the key's length, so "cashserial=120" gives "120". If a key appears more
	 * than once, its last line wins.
	 */
	public void setFile(String fn) throws IOException{
		file=new File(fn);
		FileReader fr=new FileReader(file);
		BufferedReader b=new BufferedReader(fr);
		String line=null;
		while((line=b.readLine())!=null){
			if (line.startsWith("nr=")) t2.setText(line.substring(3));
			if (line.startsWith("serial=")) t1.setText(line.substring(7));
			if (line.startsWith("lisand=")) t3.setText(line.substring(7));
			// "lisand2=" and "serial2=" never match the "lisand=" or "serial=" tests above,
			// because those need '=' where these have '2'.
			if (line.startsWith("lisand2=")) t4.setText(line.substring(8));
			if (line.startsWith("serial2=")) t5.setText(line.substring(8));
			if (line.startsWith("cashserial=")) m1.setText(line.substring(11));
			if (line.startsWith("cashlisand=")) m2.setText(line.substring(11));
		}
		b.close();
		fr.close();
	}
	/**
	 * Builds the file text with one key=value line per field, each ending in the platform line
	 * separator.
	 */
	private String getText(){
		// The serial and nr lines are always written, even when empty, as "serial=". The other
		// keys are written only when their text is not blank after trimming.
		String s="serial="+t1.getText()+System.getProperty("line.separator");
		s+="nr="+t2.getText()+System.getProperty("line.separator");
		if (t3.getText()!=null && t3.getText().toString().trim().length()>0)
			s+="lisand="+t3.getText()+System.getProperty("line.separator");
		if (t4.getText()!=null && t4.getText().toString().trim().length()>0)
			s+="lisand2="+t4.getText()+System.getProperty("line.separator");
		if (t5.getText()!=null && t5.getText().toString().trim().length()>0)
			s+="serial2="+t5.getText()+System.getProperty("line.separator");
		if (m1.getText()!=null && m1.getText().toString().trim().length()>0)
			s+="cashserial="+m1.getText()+System.getProperty("line.separator");
		if (m2.getText()!=null && m2.getText().toString().trim().length()>0)
			s+="cashlisand="+m2.getText()+System.getProperty("line.separator");
		return s;
	}
	/**
	 * An IOException is only printed, so the caller cannot tell that the save failed.
	 */
	private void saveData(){
		try {
			FileWriter fw=new FileWriter(file);
			fw.write(getText());
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View arg0) {
		saveData();
		dismiss();
	}
}
