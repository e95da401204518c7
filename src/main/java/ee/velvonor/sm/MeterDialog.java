/*
 * Builds a monthly meter-reading dialog for electricity (day and night) and water, shaped by an
 * optional JSON object in the parent's "info3" property: it puts the device numbers in the title
 * and disables fields whose collect flag is false. Two checkboxes reveal the extra fields for a
 * replaced meter and keep three shared flags that sendEmail later reads. sendEmail checks the
 * input and builds a semicolon-separated CSV and a readable summary, then shows the summary for
 * confirmation. On send it writes the CSV to the temp folder and prepends the summary to
 * metering.txt, which showHistory displays. It then uploads the file or emails it.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MeterDialog extends AlertDialog {
	/**
	 * True while either replacement checkbox is checked; when true, sendEmail skips the
	 * minimum-length checks on the normal reading fields.
	 */
	private boolean newdevice = false;
	/**
	 * Set by the water checkbox; sendEmail uses it and newdeviceel to add "-newwater" and
	 * "-newelectr" to the CSV file name.
	 */
	private boolean newdevicewa = false;
	private boolean newdeviceel = false;
	/**
	 * Stays null when "info3" is absent or fails to parse; with null, every reading field stays
	 * enabled, the title is not replaced and sendEmail skips the length checks.
	 */
	JSONObject jsonObject = null;
	
	
	TextView elnewnum = null;
	TextView elnewdayst = null;
	TextView elnewdayend = null;
	TextView elnewnigsta = null;
	TextView elnewnigend = null;
	TextView wanewend = null;
	TextView wanewsta = null;
	TextView wanewnum = null;
	TextView year = null;
	TextView month = null;
	TextView elday = null;
	TextView elnight = null;
	TextView water = null;
	TextView comment = null;

	/**
	 * Supplies the properties, strings, folders, agent id and status line that both the dialog and
	 * sendEmail rely on.
	 */
	private SalesModule parent = null;

	public MeterDialog(final SalesModule parent) {
		super(parent);
		this.parent = parent;
		setTitle(R.string.metering);

		try{
			
			JSONParser parser=new JSONParser();
			if(parent.props.getProperty("info3")!=null){
				jsonObject = (JSONObject)parser.parse(parent.props.getProperty("info3"));
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}

		if(jsonObject != null){
			TextView view = (TextView)findViewById(android.R.id.title);
			// The title holds a "\n", so single-line mode is turned off to show both device
			// numbers; any exception here is swallowed and the title is set anyway.
			try{view.setSingleLine(false);}catch(Exception e){};
			setTitle("Ele. : "+jsonObject.get("elnum")+"\nVan. : "+jsonObject.get("wanum"));
		}

		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		final View layout = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.meterdata, null);

		setView(layout);

		Calendar cc= Calendar.getInstance();
		int yy = cc.get(Calendar.YEAR);


		year  = (TextView)layout.findViewById(R.id.meteryear);
		year.setText(yy+"");
		month  = (TextView)layout.findViewById(R.id.metermonth);
		// Calendar.MONTH counts from 0 and the int addition runs before the string join, so March
		// gives 2 + 1 = 3 and then "3".
		month.setText(cc.get(Calendar.MONTH) + 1 + "");
		month.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12")});
		year.setFilters(new InputFilter[]{new InputFilterMinMax("2", "2050")});
		//electricity day
		elday = (TextView)layout.findViewById(R.id.electricityday);
		elnight = (TextView)layout.findViewById(R.id.electricitynight);
		
		//oli lubatud sisestada?
		
		if(jsonObject != null && !(Boolean)jsonObject.get("elcollect")){
			elday.setEnabled(false);
			elnight.setEnabled(false);
		}


		water  = (TextView)layout.findViewById(R.id.water);
		
		if(jsonObject != null && !(Boolean)jsonObject.get("wacollect")){
			water.setEnabled(false);
		}

		comment  = (TextView)layout.findViewById(R.id.comment);

		// The replacement-meter fields start hidden; only the checkboxes below make them visible.
		elnewnum  = (TextView)layout.findViewById(R.id.elnumber);		
		elnewnum.setVisibility(TextView.GONE);

		elnewdayst = (TextView)layout.findViewById(R.id.elnewdaystart);		
		elnewdayst.setVisibility(TextView.GONE);
		elnewdayend = (TextView)layout.findViewById(R.id.elnewdayend);		
		elnewdayend.setVisibility(TextView.GONE);
		elnewnigsta = (TextView)layout.findViewById(R.id.elnewnightstart);		
		elnewnigsta.setVisibility(TextView.GONE);
		elnewnigend = (TextView)layout.findViewById(R.id.elnewnightend);		
		elnewnigend.setVisibility(TextView.GONE);

		wanewnum  = (TextView)layout.findViewById(R.id.elnumber2);		
		wanewnum.setVisibility(TextView.GONE);
		wanewsta = (TextView)layout.findViewById(R.id.wanewstart);		
		wanewsta.setVisibility(TextView.GONE);
		wanewend = (TextView)layout.findViewById(R.id.wanewend);		
		wanewend.setVisibility(TextView.GONE);


		setButton(AlertDialog.BUTTON_POSITIVE, parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		setButton(AlertDialog.BUTTON_NEGATIVE, parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Opens the saved history without closing over the input typed so far.
		setButton(AlertDialog.BUTTON_NEUTRAL, parent.getStringR(R.string.history), new DialogInterface.OnClickListener() {         
			public void onClick(DialogInterface dialog, int which) {
				showHistory();
			}
		});
		
		
		// The electricity and water boxes share newdevice. It stays true while either box is checked,
		// and the reading checks in sendEmail come back on only when both are unchecked.
		final CheckBox chel  = (CheckBox)layout.findViewById(R.id.cb1);		
		chel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {          
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (chel.isChecked()){
					elnewnum.setVisibility(TextView.VISIBLE);
					elnewdayst.setVisibility(TextView.VISIBLE);
					elnewdayend.setVisibility(TextView.VISIBLE);
					elnewnigsta.setVisibility(TextView.VISIBLE);
					elnewnigend.setVisibility(TextView.VISIBLE);

					newdevice = true;
					newdeviceel = true;
				}else{
					// Hiding the fields does not clear them, so text typed before unchecking still
					// goes into the CSV and summary.
					elnewnum.setVisibility(TextView.GONE);
					elnewdayst.setVisibility(TextView.GONE);
					elnewdayend.setVisibility(TextView.GONE);
					elnewnigsta.setVisibility(TextView.GONE);
					elnewnigend.setVisibility(TextView.GONE);

					newdevice = newdevicewa;
					newdeviceel = false;
				}
			}
		});

		
		final CheckBox chwa  = (CheckBox)layout.findViewById(R.id.cb2);		
		chwa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {          
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (chwa.isChecked()){
					wanewnum.setVisibility(TextView.VISIBLE);
					wanewsta.setVisibility(TextView.VISIBLE);
					wanewend.setVisibility(TextView.VISIBLE);

					newdevice = true;
					newdevicewa = true;
				}else{
					wanewnum.setVisibility(TextView.GONE);
					wanewsta.setVisibility(TextView.GONE);
					wanewend.setVisibility(TextView.GONE);

					newdevice = newdeviceel;
					newdevicewa = false;
				}
			}
		});

	}

	public void showHistory(){
		// Newest entry comes first, because the send path prepends each summary to this file.
		File file = new File(parent.dirIn+"metering.txt");
		try {

			String asi = Utils.readFile(file,"utf8");

			InfoDialog aken= new InfoDialog(parent, false, false, null, false, false, false);
			aken.setTitle(parent.getStringR(R.string.history));
			aken.remListBtn();
			aken.ta.setText(asi, TextView.BufferType.SPANNABLE);
			// A failure to show the window is ignored; an IOException from reading the file is
			// only printed, and no window appears.
			try{
				aken.show();
			}catch(Exception e){
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}


	}

	/**
	 * Returns a single space for an empty field, so no CSV column or summary value is ever empty;
	 * the trim() checks in sendEmail treat that space as blank.
	 */
	private String getText(TextView ed){
		String res = " ";
		if(ed.getText().length()>0){
			res = ed.getText().toString();

		}
		return res;
	}
	/**
	 * Checks run in order and the first failure sets a status message and returns, so only one
	 * missing item is reported per attempt.
	 */
	public void sendEmail(){
		String addon = "";
		if(newdevicewa)addon=addon+"-newwater";
		if(newdeviceel)addon=addon+"-newelectr";
		// Year and month are required even when a replacement meter is being recorded.
		if(year.getText().length() == 0){
			parent.setStatus(parent.getString(R.string.mustfill)+" "+ parent.getString(R.string.year));
			return;
		}
		if(month.getText().length()== 0){
			parent.setStatus(parent.getString(R.string.mustfill)+" "+ parent.getString(R.string.month));
			return;
		}
		if(!newdevice){
			// These checks count characters, not the value: "12345" fails the six-character day
			// check while "000123" passes. Water needs at least three characters.
			if(elday.getText().length() < 6 && jsonObject != null && (Boolean)jsonObject.get("elcollect")){
				parent.setStatus(parent.getString(R.string.mustfill)+" "+ parent.getString(R.string.electricityday));
				return;
			}if(elnight.getText().length() < 6 && jsonObject != null && (Boolean)jsonObject.get("elcollect")){
				parent.setStatus(parent.getString(R.string.mustfill)+" "+ parent.getString(R.string.electricitynight));
				return;
			}if(water.getText().length() < 3 && jsonObject != null && (Boolean)jsonObject.get("wacollect")){
				parent.setStatus(parent.getString(R.string.mustfill)+" "+ parent.getString(R.string.water));
				return;
			}

		}

		final StringBuffer sb = new StringBuffer();
		final StringBuffer sb2 = new StringBuffer();

		String mm = getText(month);	
		// Pads a one-digit month, so "3" becomes "03" while "11" stays as it is.
		if(mm.length() == 1)mm = "0"+mm;
		// The header names 18 columns, and the appends below add the same 18 values in that order,
		// each ending in ";" with no final newline.
		sb.append("mcp;datecollected;periodyear;periodmonth;eldevnum;elday;elnight;wadevnum;water;comment;elnewnum;elnewdayst;elnewdayend;elnewnigsta;elnewnigend;wanewnum;wanewsta;wanewend\n");
		sb.append(parent.agent + ";");
		sb.append(Utils.getDateAAAADDMMStr(Calendar.getInstance(), 0)+ ";");
		sb.append(getText(year)+";");
		sb.append(mm+";");

		// Used only for the file name; for year Y, month "3" and both boxes checked it is
		// "Y-03-newwater-newelectr". The summary shows the period without the suffix.
		final String period = getText(year)+"-"+mm+addon;

		sb2.append(Utils.getDateAAAADDMMStr(Calendar.getInstance(), 0)+ "\n");
		sb2.append(parent.getString(R.string.period)+" : "+getText(year)+"-"+mm+"\n");

		// Device numbers come from the configuration; with no configuration the column is a single
		// space.
		sb.append((jsonObject != null ? jsonObject.get("elnum") : " ")+";");
		sb.append(getText(elday)+";");sb2.append(parent.getString(R.string.electricityday)+" : "+getText(elday)+"\n");
		sb.append(getText(elnight)+";");sb2.append(parent.getString(R.string.electricitynight)+" : "+getText(elnight)+"\n");
		sb.append((jsonObject != null ? jsonObject.get("wanum") : " ")+";");
		sb.append(getText(water)+";");sb2.append(parent.getString(R.string.water)+" : "+getText(water)+"\n");
		// Readings always appear in the summary, but the comment and replacement fields are listed
		// only when they are not blank.
		sb.append(getText(comment)+";");if(getText(comment).trim().length()>0)sb2.append(parent.getString(R.string.comment)+" : "+getText(comment)+"\n");
		sb.append(getText(elnewnum)+";");if(getText(elnewnum).trim().length()>0)sb2.append("NEW "+parent.getString(R.string.elnumber)+" : "+getText(elnewnum)+"\n");
		sb.append(getText(elnewdayst)+";");if(getText(elnewdayst).trim().length()>0)sb2.append(parent.getString(R.string.elnewdaystart)+" : "+getText(elnewdayst)+"\n");
		sb.append(getText(elnewdayend)+";");if(getText(elnewdayend).trim().length()>0)sb2.append(parent.getString(R.string.elnewdayend)+" : "+getText(elnewdayend)+"\n");
		sb.append(getText(elnewnigsta)+";");if(getText(elnewnigsta).trim().length()>0)sb2.append(parent.getString(R.string.elnewnightstart)+" : "+getText(elnewnigsta)+"\n");
		sb.append(getText(elnewnigend)+";");if(getText(elnewnigend).trim().length()>0)sb2.append(parent.getString(R.string.elnewnightend)+" : "+getText(elnewnigend)+"\n");
		sb.append(getText(wanewnum)+";");if(getText(wanewnum).trim().length()>0)sb2.append("NEW "+parent.getString(R.string.wanumber)+" : "+getText(wanewnum)+"\n");
		sb.append(getText(wanewsta)+";");if(getText(wanewsta).trim().length()>0)sb2.append(parent.getString(R.string.wanewstart)+" : "+getText(wanewsta)+"\n");
		sb.append(getText(wanewend)+";");if(getText(wanewend).trim().length()>0)sb2.append(parent.getString(R.string.wanewend)+" : "+getText(wanewend)+"\n");
		

		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		// The confirmation is not cancelable and shows the summary; sb and sb2 are final so the
		// button listener can read them after sendEmail returns.
		builder.setView(parent.getAlertView(sb2.toString(),Gravity.NO_GRAVITY)).setCancelable(false)
		.setPositiveButton(parent.getStringR(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String fname = parent.tempdir+"metering-"+parent.agent+"-"+period+".csv";
				Utils.saveToFile(fname, sb.toString());
				try{
					File mFile = new File(parent.dirIn+"metering.txt");
					String history = "";
					// Prepending puts the newest entry on top; the summary's own trailing "\n"
					// plus this one leave a blank line between entries. A read failure is printed
					// and sending goes on.
					if(mFile.exists())history= Utils.readFile(mFile,"utf-8");
					Utils.saveToFile(parent.dirIn+"metering.txt", sb2.toString()+"\n"+history);
				}catch(IOException ex){
					ex.printStackTrace();
				}	
				// With "aws.send" set, the file is uploaded; otherwise "kubjasmail" is split on
				// ";" and each token is passed to setFilesTo, followed by its own send call.
				if( parent.mjProps.get("aws.send") != null){
					Utils.sendAWS(fname, parent.mjProps, null, null, parent);
				}else{
					EmailHandler email = new EmailHandler(parent);
					email.setSubject("mobile");
					email.addAttach(new File(fname));

					StringTokenizer st = new StringTokenizer(parent.mjProps.getProperty("kubjasmail"),";");
					while(st.hasMoreTokens()){
						email.setFilesTo(st.nextToken());	
						try{
							email.send();
						}catch(Exception e){
							// A failed send is only printed, so the loop moves on to the next
							// address.
							e.printStackTrace();
						}
					}
				}
				// The report and sent log are written whether or not the upload or emails
				// succeeded.
				parent.saveEmailReport("METERINGDATA -> "+sb2.toString(), true);
				Utils.writeSentStr("METERINGDATA -> "+sb2.toString(),parent.dirIn);
				parent.setStatus(R.string.datasent);
				dialog.dismiss();
				// Closes the meter dialog itself after the confirmation dialog.
				dismissx();	        		
			}
		})
		.setNegativeButton(parent.getStringR(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();	        		
			}
		});
		AlertDialog aa = builder.create();
		try{
			aa.show();
		}catch(Exception e){}
		parent.alertButtonsToShape(aa, 22, 0);
	}

	/**
	 * Dismisses this MeterDialog; the send button's listener calls it to close the form after
	 * sending.
	 */
	private void dismissx(){
		dismiss();
	}

}
