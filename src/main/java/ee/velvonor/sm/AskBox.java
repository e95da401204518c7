/*
 * Collects a yes/no question in an AlertDialog.Builder. Its buttons write the user's answer into
 * yesAnswer, and the optional "All" button also sets letthemgo on the SalesModule. The builder is
 * never shown here, so the caller creates and shows the dialog from alertbox.
 */
package ee.velvonor.sm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public  class AskBox extends Activity implements View.OnClickListener {

    private static final long serialVersionUID = 1L;
	/**
	 * False until the yes or "All" button fires, and reset to false by no.
	 */
	public boolean yesAnswer;
	public DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface arg0, int arg1) {
			yesAnswer = true;

		}
	};
	Button allBtn;
	AlertDialog.Builder alertbox =null;
	private SalesModule sm=null;
	/**
	 * Kept so setSecondText can append to it: setText("Delete?") then setSecondText("3 rows")
	 * gives the message "Delete? 3 rows".
	 */
	private String firstText=null;
	private boolean no=false;

	public AskBox(SalesModule frame,String s) {

		// Every setter only configures this builder, so changes take effect only in dialogs
		// created from it afterwards.
		alertbox=new AlertDialog.Builder(frame);
			
		this.sm = frame;
		alertbox.setPositiveButton(frame.getStringR(R.string.yes), yesListener);
		alertbox.setNegativeButton(frame.getStringR(R.string.no), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						yesAnswer = false;

					}
				});
		setText(s);
	}

	public void setText(String text) {
		firstText=text;
		alertbox.setMessage(text);
	}

	public void setTitle(int id) {
		alertbox.setTitle(id);
	}

	public void setLabel(String text) {
		alertbox.setTitle(text);
	}

	public void setAllButton(boolean set) {
		// false adds nothing and leaves any button added earlier in place.
		if (set) {
			alertbox.setNeutralButton("All", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					yesAnswer=true;
					getConc().letthemgo=true;
				}
			});
			
		}
	}

	public void setYesDisabled(boolean yes) {
	}
	
	public void setBigger() {
	}

	public void setSecondText(String text) {
		alertbox.setMessage(firstText +" "+ text);
	}

	public SalesModule getConc() {
		return sm;
	}

	public boolean isNo() {
		return no;
	}

	public void setNo(boolean no) {
	}

	public void onClick(View arg0) {
	}
	}
