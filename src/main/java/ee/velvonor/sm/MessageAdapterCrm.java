/*
 * Builds one list row per CrmInfo task held in a ChatMessageListCrm, for display inside
 * SalesModule. Each row shows the task header, an agent/time label, an optional customer line, an
 * alternating background colour and a row of status icons. The edit, accept and asset buttons
 * change the CrmInfo in place and call back into the SalesModule. Accepting a task, from either
 * the accept or the edit button, records the time and agent name and sends it with sendTaskAccept.
 * The asset button reuses an inventory dialog kept on the SalesModule.
 */
package ee.velvonor.sm;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

class MessageAdapterCrm extends ArrayAdapter<CrmInfo> {

	SalesModule context;
	ChatMessageListCrm objects;
	boolean odd = false;  
	/**
	 * When true, or when the module is in TASKER_MODE, the customer/address/asset line is shown;
	 * otherwise that label is removed from each row.
	 */
	boolean fullList = false;

	/**
	 * Set to false when the "tasking" property is "true" or TASKER_MODE is on; the accept button
	 * is then removed from every row.
	 */
	boolean acceptbtn = true; 

	MessageAdapterCrm(SalesModule context, int resource, ChatMessageListCrm objects,boolean fullList ) {
		super(context, resource, objects.getMessages());
		this.context = context;
		this.objects = objects;	
		this.fullList = fullList;
		if ("true".equals(context.mjProps.getProperty("tasking")) || context.TASKER_MODE ) acceptbtn = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, so settings from a previously shown row never
		// carry over.
		View row = View.inflate(context, R.layout.crmlist, null);
		// Positions past the end of the message list return the inflated layout unfilled.
		if(position < objects.getMessages().size()) {

			final CrmInfo mess = objects.getMessages().get(position);

			TextView message = (TextView)row.findViewById(R.id.crm_list_text);
			String head = mess.getHeader(); 
			if (head == null) head = "No Header";
			// Headers whose decoded text is longer than 28 characters get an 18dip text size;
			// shorter ones keep the layout's size.
			if (Utils.deCode(head).length() > 28) message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);			
			message.setText(Utils.deCode(head));

			TextView label = (TextView)row.findViewById(R.id.crm_list_label);
			if (mess.getAgentname() != null)  label.setText(mess.getAgentname()+" "+mess.getTimestamp());

			TextView custlabel = (TextView)row.findViewById(R.id.crm_list_cust);

			if (!fullList && !context.TASKER_MODE) {
				LinearLayout ll = (LinearLayout)row.findViewById(R.id.crm_list_kk);
				ll.removeView(custlabel);			
			} else {
				// The customer name is used unless it is null or the literal "null"; a blank name
				// falls back to the address, which may itself be null. Example: name "A", address
				// "B", asset "C" gives "A B  - > C".
				String asi = "";
				if (mess.getCustname() != null && !mess.getCustname().equals("null")  ) asi = mess.getCustname();
				if (asi == null || asi.trim().length() == 0 || asi.equals("null")) {
					asi = mess.custaadr;
				} else {
					if (mess.custaadr != null) asi += " "+ mess.custaadr;
				}
				if (mess.assetname != null) {
					if(asi == null) {asi = mess.assetname;} else {
						asi += "  - > "+ mess.assetname;
					}
				}
				// With no name, address or asset, the label is removed rather than left empty.
				if (asi == null) {
					LinearLayout ll = (LinearLayout)row.findViewById(R.id.crm_list_kk);
					ll.removeView(custlabel);			
				} else 
					custlabel.setText(Utils.deCode(asi));
			}



				String col1 = "#83D0C9";
				String col2 = "#e6f5f4";

				RelativeLayout rel = (RelativeLayout)row.findViewById(R.id.crm_editor_with_counter);
				LinearLayout lin = (LinearLayout)row.findViewById(R.id.crm_list_panel);
				
				// Even positions use the darker teal and odd positions the lighter one; text is
				// black in both cases.
				if (Utils.isEven(position)){
					row.setBackgroundColor(Color.parseColor(col1));
					rel.setBackgroundColor(Color.parseColor(col1));
					lin.setBackgroundColor(Color.parseColor(col1));
					
					label.setTextColor(Color.BLACK);
					custlabel.setTextColor(Color.BLACK);		
					message.setTextColor(Color.BLACK);
				} else {
					row.setBackgroundColor(Color.parseColor(col2));
					rel.setBackgroundColor(Color.parseColor(col2));
					lin.setBackgroundColor(Color.parseColor(col2));
					label.setTextColor(Color.BLACK);
					custlabel.setTextColor(Color.BLACK);		
					message.setTextColor(Color.BLACK);
				}

			final Button buttonA = (Button) row.findViewById(R.id.crm_accept_button);
			final Button button = (Button) row.findViewById(R.id.crm_edit_button);

			// New ("uus") tasks cannot be edited.
			if(mess.uus)button.setEnabled(false);

			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					TaskEditDialog dia = new TaskEditDialog(context,mess,false);
					try {
						dia.show();
					} catch (Exception e) {}
					// The CRM dialog is hidden behind the editor only outside TASKER_MODE.
					if (!context.TASKER_MODE) context.crmdia.hide();


					// A taskaccepted of 0 means not yet accepted, so opening the editor also
					// accepts the task and disables the row's accept button.
					if	(mess.taskaccepted == 0)	{
						mess.taskaccepted = Calendar.getInstance().getTimeInMillis();
						mess.agentnameAccepted = context.getAgentname();
						context.sendTaskAccept(mess);
						buttonA.setEnabled(false);
					}



				}
			});

			final Button buttonS = (Button) row.findViewById(R.id.crm_asset_button);
			if (mess.assetcode == null)
			{
				LinearLayout ll = (LinearLayout)row.findViewById(R.id.crm_list_panel);
				ll.removeView(buttonS);			
			} else {
				buttonS.setOnClickListener(new OnClickListener() {


					@Override
					public void onClick(View arg0)
					{
						// The inventory dialog is created once and kept on the SalesModule, so
						// later asset clicks reuse it and its visorList.
						if (context.superInventory == null) {
							context.superInventory = new SuperVisorDialog(context, false,true);
							context.superInventory.setComment(" ");
							context.superInventory.setInventory(true);
						}
						
						Customer cc = (Customer)context.kliendid.get(mess.getCustid());
						Product prods = new Product("invscan");
						prods.setName("Inventory Scanning");
						context.assetlistdia = new SVAssetDialog(context, prods,"",context.superInventory.visorList,false,true,true);
						context.assetlistdia.setStuff(prods,"",context.superInventory.visorList, cc,mess.assetcode,true);
						context.assetlistdia.show();
						// Preselects entry 1 of assetCH and shakes it for 2000 ms to draw
						// attention.
						context.assetlistdia.assetCH.setSelection(1);
						Utils.shake(context,context.assetlistdia.assetCH,2000l);												
					}
				});
			}

        	// Acceptance is blocked once a task is accepted or completed, or while it is new.
        	if	(mess.taskaccepted > 0 || mess.taskcompleted > 0 || mess.uus) 	{
        		buttonA.setEnabled(false);
        	}

			if	(!acceptbtn) 	{

				LinearLayout ll = (LinearLayout)row.findViewById(R.id.crm_list_panel);
				ll.removeView(buttonA);			
			} else {
				buttonA.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

					
						mess.taskaccepted = Calendar.getInstance().getTimeInMillis();
						mess.agentnameAccepted = context.getAgentname();
						context.sendTaskAccept(mess);
						buttonA.setEnabled(false);

					}
				});
			} 

			TableLayout ikoonid = (TableLayout)row.findViewById(R.id.crm_list_icons);
			TableRow rr = new TableRow(context);

			// A task counts as done if it reports so itself or if its quest id is in the module's
			// taskdoneVEC.
			if (mess.isDone() || context.taskdoneVEC.contains(mess.getQuestid())) {	
				ImageView doneIcon = new ImageView(context);
				doneIcon.setImageResource(R.drawable.ico_folder_cheke);
				rr.addView(doneIcon);
				doneIcon.setPadding(10, 0, 10, 0);
			}

			// The info icon needs message text longer than one character after trimming.
			if (mess.getMeaasge()!=null &&	mess.getMeaasge().trim().length() > 1) {
				ImageView infoIcon = new ImageView(context);
				infoIcon.setImageResource(R.drawable.btn_info_icon);
				infoIcon.setPadding(10, 0, 10, 0);
				rr.addView(infoIcon);
			}
			if (mess.getPhoto() != null && mess.getPhoto().trim().length() > 0) {
				ImageView photoIcon = new ImageView(context);
				photoIcon.setImageResource(R.drawable.ico_folder_imag);
				photoIcon.setPadding(10, 0, 10, 0);
				rr.addView(photoIcon);

			}

			// The reminder text is red when the reminder time has been reached and dark grey while
			// it is still in the future.
			if (mess.getReminder() != 0) {
				ImageView reminderIcon = new ImageView(context);
				reminderIcon.setImageResource(R.drawable.ico_folder_reminde);
				reminderIcon.setPadding(10, 0, 0, 0);
				rr.addView(reminderIcon);
				TextView tw = new TextView(context);
				Date rem = new Date(mess.getReminder());
				Date now = new Date();
				tw.setTextColor(Color.RED);

				if (now.before(rem)) tw.setTextColor(Color.DKGRAY);
				tw.setPadding(0, 0, 10, 0);
				tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				// Keeps the first 16 characters of the formatted date and turns '_' into ':' for
				// display.
				tw.setText("->"+Utils.getDDpMMpYYYYpTimeNiceString(new Date(mess.getReminder())).substring(0, 16).replace('_',':'));
				rr.addView(tw);
			}

			// The icon row is always added, even when no icon qualified.
			ikoonid.addView(rr);
		}
		return row;
	}
}
