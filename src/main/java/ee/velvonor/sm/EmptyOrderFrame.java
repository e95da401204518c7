/*
 * Builds a dialog that records a visit or call that ended without an order. It offers a free-text
 * comment, an optional spinner of reasons for not ordering and, when the parent holds outcome
 * entries, a second spinner whose picks collect in a read-only field. Spinner picks arrive in
 * onItemSelected, which appends the chosen entry to the matching text field; the outcome spinner
 * also decides whether the confirm button is enabled. Pressing the button joins comment and
 * outcomes, passes them to the parent as an empty order, updates the parent's controls, stores
 * manager comments, can send the contact data, and closes. Shared state lives in the parent
 * SalesModule and in the customer passed in, or the parent's selected customer when none is given.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class EmptyOrderFrame extends Dialog implements AdapterView.OnItemSelectedListener  {
	
	private static final long serialVersionUID = 1L;
	private SalesModule parent=null;
	Button okBtn=null;
	private EditText text=null;
	private Spinner choiceSP=null;
	private ArrayAdapter choice=null;
	
	private EditText text2=null;
	private Spinner choiceSP2=null;
	private ArrayAdapter choice2=null;
	/**
	 * The customer the dialog acts on; wherever it is null, the parent's currently selected
	 * customer is used instead.
	 */
	private Customer cuin=null;
	
	
	@SuppressWarnings("unchecked")
	public EmptyOrderFrame(final SalesModule parent, final boolean loading, final boolean selcust, boolean markcall, final Customer cuin) {
		super(parent);
		this.parent=parent;
		this.cuin=cuin;
	    okBtn=new Button(parent);
	    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		if (markcall) {
			// A visit type of "call" gives the phone title; any other value, including null, gives
			// the visit title. On tablets each title is wrapped in three big tags to enlarge it.
			if (parent.getSelectedCustomer().getVisitType()!=null && parent.getSelectedCustomer().getVisitType().equals("call")) {
				if (parent.isTablet) setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.phone)+"</big></big></big>"));
				else setTitle(parent.getStringR(R.string.phone));
			} else {
				if (parent.isTablet) setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.visit)+"</big></big></big>"));
				else setTitle(parent.getStringR(R.string.visit));
			}
		} else {
			String na=null;
			// Without a customer the title is a question label, otherwise the customer's name.
			if (cuin==null) na=parent.getStringR(R.string.question); else na=cuin.getName(); 
			if (parent.isTablet) setTitle(Html.fromHtml("<big><big><big>"+na+"</big></big></big>"));
			else setTitle(na);
		}
	    okBtn.setText(parent.getStringR(R.string.yes));
	    okBtn.setWidth(parent.btnFS(parent.scale(120)));

	    text=new EditText(parent);
	    text.setGravity(Gravity.LEFT);
	    // Both fields span the default display width; text2 is disabled so that only the outcome
	    // spinner can fill it.
	    text.setWidth(parent.getWindowManager().getDefaultDisplay().getWidth());
	    text.setHeight(parent.btnFS(parent.scale(100)));
	    // A btnFS(1) result other than 1 means the parent scales font sizes, so the text size is
	    // scaled too; otherwise the default size stays.
	    if (parent.btnFS(1)!=1) { text.setTextSize(parent.btnFS(14));}
	    
	    text2=new EditText(parent);
	    text2.setGravity(Gravity.LEFT);
	    text2.setWidth(parent.getWindowManager().getDefaultDisplay().getWidth());
	    text2.setHeight(parent.btnFS(parent.scale(100)));
	    text2.setEnabled(false);
	    if (parent.btnFS(1)!=1) { text2.setTextSize(parent.btnFS(14));}
	    
	    choiceSP=new Spinner(parent, Spinner.MODE_DIALOG);
	    choice=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item, parent.btnFS(18) );
	    choiceSP.setAdapter(choice);
	    
	    choiceSP2=new Spinner(parent, Spinner.MODE_DIALOG);
	    choice2=new MyAdapterSpinner(parent,android.R.layout.simple_spinner_item, parent.btnFS(18) );
	    choiceSP2.setAdapter(choice2);
	    
	    okBtn.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					
					String tt=text.getText().toString();
					ArrayList lisa=new ArrayList();
					// chosen contact outcomes are appended to the comment as a list
					if (text2.getText().toString()!=null && text2.getText().toString().length()>1) {
						// Each line of text2 is one chosen outcome, and the list is printed with
						// ArrayList.toString, so outcomes A and B after the comment "note" give
						// "note\n[A, B]". Outcome text of a single character is not longer than 1,
						// so it is ignored.
						StringTokenizer ts=new StringTokenizer(text2.getText().toString(),"\n");
						while (ts.hasMoreTokens()) {
							lisa.add(ts.nextToken());
						}
						if (tt!=null && tt.length()!=0)  tt+="\n"+lisa.toString();
						else tt=lisa.toString();
						 // Marks that an outcome was recorded on the customer the dialog acts on.
						 if (cuin==null) parent.getSelectedCustomer().outcome=true;
						 else cuin.outcome=true;
					}
					parent.addEmptyOrder(tt,true,selcust,false,cuin);
					// With day planning in use, and the dialog opened while loading with customer
					// selection, the flow moves on to unvisited clients; otherwise the parent's
					// order, delay and progress controls are enabled again.
					if (parent.useDay && loading && selcust) { 
						parent.showUnvisitedClients(false, null, false, null);
					} else {
						 parent.ordBtn.setEnabled(true);
						 parent.delayButton.setEnabled(true);
						 parent.custProgCB.setEnabled(true);
					}
					Utils.hideKeyboard(parent);
					 
					 // In manager mode the joined text becomes the customer's comment. A non-blank
					 // comment is put in the parent's comment map under the customer ID, and the
					 // whole map is written to comments.obj in dirIn; a failed write only prints
					 // the trace.
					 if (parent.isManagerMode()) {
						Customer cust=parent.getSelectedCustomer();
						if (cuin!=null) cust=cuin;
						cust.setComment(tt);
						HashMap com=parent.comHash;
						if (cust.getComment()!=null && cust.getComment().trim().length()>0) {
							com.put((String)cust.getID(),cust.getComment()); 
						   try {
					    	  Utils.saveObject(com,parent.dirIn+"comments.obj"); 
						   }
						   catch(IOException e1) { e1.printStackTrace();}
						}
					}
					 // The data sent is the free-text field alone, without the joined outcome
					 // list, and only when the sendcontactdata property is exactly "true".
					 if ("true".equals(parent.mjProps.getProperty("sendcontactdata"))) sendInfo(text.getText().toString());
					 // The useownzip preference, default false, makes the parent send its reports
					 // as well.
					 if (parent.sharedPrefs.getBoolean("console.useownzip",false)) parent.sendReports();
					dismiss();
				}
			}
		 );
	    LinearLayout mainPanel=new LinearLayout(parent);
	    mainPanel.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout btnPanel=new LinearLayout(parent);
	    btnPanel.addView(okBtn);
	    btnPanel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
	    
	    // The content view is set before the panel is filled; views added to the same layout
	    // object later still show.
	    setContentView(mainPanel);
	    boolean kmp=false;
	    boolean zmp=false;
	    boolean nowaco=false;
	    Vector reasons=null;
	    try { 
	    	// Reasons come from the loader, and parent.reasonsWeb replaces them when set. A loader
	    	// failure leaves null, which falls through to the fixed lists below.
	    	reasons=parent.loader.loadVisitReasons(); 
	    } catch (Exception r) { 
	    	r.printStackTrace();
	    }
	    if (parent.reasonsWeb!=null) reasons=parent.reasonsWeb;
	    // some installations get their own fixed list of reasons, chosen by the e-mail domain
	    if (parent.mjProps.getProperty("email").indexOf("shop-one.example")!=-1) kmp=true;
	    if (parent.mjProps.getProperty("email").indexOf("shop-two.example")!=-1) nowaco=true;
  	    if (parent.mjProps.getProperty("email").indexOf("shop-three.example")!=-1) zmp=true;
  	    // The outcome spinner gets a prompt first, then the entries, then a clearing entry last.
  	    // Confirm stays disabled until an outcome is picked.
  	    if (parent.outcomeInfo!=null) {
  	    	choice2.add("Select contact outcome");
  	    	for (int i = 0; i < parent.outcomeInfo.size(); ++i) {
  	    		choice2.add(parent.outcomeInfo.get(i));
  	    	}
  	    	choice2.add("Clear choices");
  	    	okBtn.setEnabled(false);
  	    }
	    // Position 0 of the reason spinner always holds a prompt, which onItemSelected skips.
	    // Loaded reasons win over the fixed lists, and the standard resource list is used only
	    // when no other source applies.
	    if (reasons!=null) {
	    	choice.add(parent.getStringR(R.string.why));
	    	for (int i = 0; i < reasons.size(); ++i) {
	    		choice.add(reasons.elementAt(i));
	    	}
	    }
	    else if (kmp) {
	    	choice.add(parent.getStringR(R.string.why));
	    	choice.add(parent.getStringR(R.string.hasdebt));
	    	choice.add("Pakankamas preki\ufffd likutis parduotuv\ufffdje");
	    	choice.add("Nepagr\ufffdstai atsisak\ufffd duoti u\ufffdsakym\ufffd");
	    	choice.add(parent.getStringR(R.string.other));
	    } 
	    else if (zmp) {
	    	choice.add(parent.getStringR(R.string.why));
	    	// This branch tests getLang() against "GER", while the default branch below tests the
	    	// lang field against three spellings.
	    	if (parent.getLang().equals("GER")) {
	    		choice.add("Regal-Platzierung");
	    		choice.add("Verhandlung");
	    		choice.add("Sortiment");
	    		choice.add("Marketing");
	    	} else {
	    		choice.add("Lentyna (sutvarkytos lentynos)");
	    		choice.add("Skola");
	    		choice.add("Papildymas");
	    		choice.add("Pinigai");
	    		choice.add("Produkcija");
	    		choice.add("Reklama");
	    		choice.add("Asortimentas");
	    		choice.add("Dokumentacija");
	    		choice.add("Derybos");
	    	}
	    }
	    else if (nowaco) {
	    	choice.add(parent.getStringR(R.string.why));
	    	choice.add("Lentyna (sutvarkytos lentynos)");
	    	choice.add("Skola");
	    	choice.add("Papildymas");
	    	choice.add("Pinigai");
	    	choice.add("Produkcija");
	    	choice.add("Reklama");
	    	choice.add("Asortimentas");
	    	choice.add("Dokumentacija");
	    	choice.add("Derybos");
	    }    	
	    else {
	    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.why)));
			// German gets the resource strings unchanged; for any other language each entry's
			// first letter is capitalized through Utils.firstToUpperCase.
			if (
			(parent.lang.equals("german") || parent.lang.equals("ger")  || parent.lang.equals("GER"))
				) {
				choice.add(parent.getStringR(R.string.hasdebt));
		    	choice.add(parent.getStringR(R.string.nomoney));
		    	choice.add(parent.getStringR(R.string.noperson));
		    	choice.add(parent.getStringR(R.string.overstock));
		    	choice.add(parent.getStringR(R.string.other));
		    	choice.add(parent.getStringR(R.string.sortcheck));
		    	choice.add(parent.getStringR(R.string.inkassodebt));
		    	choice.add(parent.getStringR(R.string.dealerorder));
		    	choice.add(parent.getStringR(R.string.suggorder));
		    	choice.add(parent.getStringR(R.string.correct));
		    	choice.add(parent.getStringR(R.string.intro));
		    	choice.add(parent.getStringR(R.string.ankeet));
		    	choice.add(parent.getStringR(R.string.himself));
		    	choice.add(parent.getStringR(R.string.posout));
		    	choice.add(parent.getStringR(R.string.delivery));
		    	choice.add(parent.getStringR(R.string.negotiation));
		    	choice.add(parent.getStringR(R.string.returnp));
			} else {
				choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.hasdebt)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.nomoney)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.noperson)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.overstock)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.other)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.sortcheck)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.inkassodebt)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.dealerorder)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.suggorder)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.correct)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.intro)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.ankeet)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.himself)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.posout)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.delivery)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.negotiation)));
		    	choice.add(Utils.firstToUpperCase(parent.getStringR(R.string.returnp)));
				
			}
	    }
    	// With outcomes, the outcome spinner and its field sit above the comment and the reason
    	// spinner is left out. Without outcomes, the reason spinner shows only outside manager
    	// mode and when no call is being marked. The comment field and the button always come
    	// last.
    	if (parent.outcomeInfo!=null) {
    		mainPanel.addView(choiceSP2);
    		mainPanel.addView(text2);
    		text.setHint("Free text comment");
    	} else if (!(parent.isManagerMode()) && !markcall)  {
    		mainPanel.addView(choiceSP);
    	}
    	mainPanel.addView(text);
	    mainPanel.addView(btnPanel);
	    
	    // Both spinners share this listener; onItemSelected tells them apart by identity.
	    choiceSP.setOnItemSelectedListener(this);
	    choiceSP2.setOnItemSelectedListener(this);
	}
	
	/**
	 * Writes one semicolon-separated line to a timestamped file in tempdir: customer ID,
	 * "contactdata", agent, the current date, and info with line breaks turned into spaces. The
	 * file is then sent as an attachment to the email property, by SMTP or through Utils.sendAWS
	 * when aws.send is set. Any failure prints the trace and shows the missing-connection message.
	 */
	private void sendInfo(String info) {
	    try {
              Email mail = new Email( null,  parent);
              String filename = parent.tempdir+"con-"+parent.agent+"-"+Calendar.getInstance().getTimeInMillis()+".txt";
              // Credentials are set only when both username and password are non-empty.
              if (parent.username!=null && parent.username.length()>0 && parent.password!=null && parent.password.length()>0) {
                  mail.setPass(parent.password);
                  mail.setUser(parent.username);
              }
              if (parent.smtpSsl) mail.setSsl(true);
              if (parent.smtpPort!=null && parent.smtpPort.length()>0) mail.setPort(parent.smtpPort);
              Utils.saveToFile(filename, (cuin!=null?cuin:parent.getSelectedCustomer()).getID()+";contactdata;"+parent.agent+";"+Utils.getDateDDpMMpYYYYStr(new Date(),0)+";"+info.replaceAll("\\r\\n|\\r|\\n", " "));
              mail.setSMTP(parent.smtpHost);
              mail.setFilesTo( parent.getProperties().getProperty("email"));
              mail.addAttach(filename);
              mail.setFrom(parent.fromMail);
              mail.setSubjectFilesTo("Mob "+parent.getAgentname());
              mail.setSendNotice(false);
              if (parent.mjProps.getProperty("aws.send")!=null) {
            	  // A false result from sendAWS becomes an exception, so the catch shows the error
            	  // and the success records below are skipped.
            	  if (!Utils.sendAWS(filename, parent.mjProps, null, null, parent)) {
            		  throw new IOException("AWS was not sent ORDER");
            	  }
              }
              else mail.send();
              // After a send succeeds, it is logged both in the email report and in the
              // sent-record in dirIn.
              parent.saveEmailReport("ContactData sent : "+info, true);
              Utils.writeSentStr("Contactdata sent: "+info,parent.dirIn);
              System.out.println("MAil saadetud");
	    } catch (Exception e) {
	        e.printStackTrace();
           StartInfo ss=new StartInfo(parent);
           ss.addLine(parent.getStringR(R.string.missingcon));
           ss.show();
	    }
	}
	
	public void setSelection(String value) {
		choiceSP.setSelection(12);
	}
	
	public void setText(String value) {
		text.setText(value);
	}
	
	/**
	 * Position 0 is the prompt and is skipped. A picked reason goes on a new line when the comment
	 * holds more than two characters; otherwise it replaces the comment, so a comment of "ok" is
	 * overwritten.
	 */
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id) {  
		if (adapterView == choiceSP) {
			if (choiceSP.getSelectedItemPosition()!=0)
			if (text.getText().length()>2) text.setText(text.getText()+"\n"+choiceSP.getSelectedItem().toString());
			else text.setText(choiceSP.getSelectedItem().toString());
		}
		if (adapterView == choiceSP2) {
			if (choiceSP2.getSelectedItemPosition()!=0)
			{
				String uus=choiceSP2.getSelectedItem().toString();
				// Each outcome is added at most once, checked by substring containment. Any newly
				// added pick enables confirm.
				if (!text2.getText().toString().contains(uus)) {
					if (text2.getText().length()>2) text2.setText(text2.getText()+"\n"+uus);
					else text2.setText(uus);
					okBtn.setEnabled(true);
				}
			} 
			// the last entry clears the chosen outcomes
			if (choiceSP2.getSelectedItemPosition()+1==choice2.getCount()) {
				// The clear entry is itself appended by the branch above and then wiped here, so
				// confirm stays disabled until another outcome is picked.
				text2.setText("");
				okBtn.setEnabled(false);
			}
		}
	}
	   
	public void onNothingSelected (AdapterView<?> adapterView) 
	{
	}
}
