/*
 * Builds a one-row table holding a single AutoCompleteTextView and sets it up from a hint, an
 * input-format code and, optionally, a list of suggestions. Callers then read and write the text
 * only through the accessors below. Both constructors apply the same hint, width, text size and
 * input-type setup. Only the constructor taking a string array attaches suggestions, which open on
 * click or when the field gains focus.
 */
package ee.velvonor.sm;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

class Label2Field extends TableLayout {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	/**
	 * The one editable child. Every accessor reads or writes whichever instance this field holds
	 * at the time.
	 */
	private AutoCompleteTextView tf;
	private SalesModule context;

	public Label2Field(SalesModule sm, String miniLabel, int inputFormat, int limit, String[] autoAdapter) {
		super(sm);
		context = sm;
		tf  =   new AutoCompleteTextView(context);
		
		tf.setHint(miniLabel);
		
		// A null hint skips the red colouring; a hint such as "*Name" is drawn in red.
		if (miniLabel != null && miniLabel.startsWith("*")) {
			tf.setHintTextColor(Color.RED);
		} 
		setStretchAllColumns(true);
		// Sets the width to the full display width in pixels, so the field spans the screen
		// whatever the column layout.
		tf.setWidth(sm.getWindowManager().getDefaultDisplay().getWidth());
		tf.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		tf.setGravity(Gravity.LEFT);
		// Codes 96 to 99 pick preset setups. Any other value goes straight to setInputType as
		// InputType flags, so passing InputType.TYPE_CLASS_PHONE gives a phone field. Code 98 only
		// adds an all-caps filter and leaves the view's default input type.
		if (inputFormat == 99) {
			tf.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (inputFormat == 98) {
		    tf.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		} else if (inputFormat == 97) { 
			tf.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
		} else if (inputFormat == 96) { 
			tf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		} else {
			tf.setInputType(inputFormat);
		}
		
		// A null or empty suggestion array skips autocompletion entirely.
		if  (autoAdapter != null && autoAdapter.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(sm,
			        android.R.layout.simple_dropdown_item_1line, autoAdapter);
			tf.setAdapter(adapter);
			// The dropdown is also opened explicitly on click and on focus, so suggestions can
			// appear before anything is typed.
			tf.setThreshold(0);
			tf.setOnClickListener(new OnClickListener() {
			    public void onClick(View v)  {
			        tf.showDropDown();
			    }
			});
			
			tf.setOnFocusChangeListener(new OnFocusChangeListener() {
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (hasFocus) {
			            tf.showDropDown();
			        }
			    }
			});
		}
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
	    TableRow rr    = new TableRow(context);  // oma taulurida
	        
	    rr.addView(tf);
	    addView(rr);
	}
	
	/**
	 * Same setup as the other constructor, without any suggestion list.
	 */
	public Label2Field(SalesModule cont, String miniLabel, int inputFormat, int limit) {
		super(cont);
		context = cont;
		tf  =   new AutoCompleteTextView(context);
		
		tf.setHint(miniLabel);
		
		if (miniLabel != null && miniLabel.startsWith("*")) {
			tf.setHintTextColor(Color.RED);
		} 
		setStretchAllColumns(true);
		tf.setWidth(cont.getWindowManager().getDefaultDisplay().getWidth());
		tf.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		tf.setGravity(Gravity.LEFT);
		if (inputFormat == 99) {
			tf.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (inputFormat == 98) {
		    tf.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		} else if (inputFormat == 97) { 
			tf.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
		} else if (inputFormat == 96) { 
			tf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		} else {
			tf.setInputType(inputFormat);
		}
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
	    TableRow rr    = new TableRow(context);  // oma taulurida
	        
	    rr.addView(tf);
	    addView(rr);
	}

	public Drawable getBackgroundC() {
		return tf.getBackground();
	}

	
	public AutoCompleteTextView getEd() {
		return tf;
	}
	
	@SuppressWarnings("unused")
	private void hideSKeyboard() {  
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(
	            Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(tf.getWindowToken(), 0);
	} 
	
	/**
	 * Same result as getText.
	 */
	public String getValue() {
		return tf.getText().toString();
	}
	
	public void setValue(String ss) {
		tf.setText(ss);
	}

	public void setFontSize(int ls) {
		tf.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ls);
		
	}

	public EditText getTf() {
		return tf;
	}

	/**
	 * An argument that is not an AutoCompleteTextView is silently ignored.
	 */
	public void setTf(EditText tf) {
		if (tf instanceof AutoCompleteTextView) {
			this.tf = (AutoCompleteTextView) tf;
		}
	}

	public void setText(String string) {
		tf.setText(string);
	}

	public String getText() {
		return tf.getText().toString();
	}

}
