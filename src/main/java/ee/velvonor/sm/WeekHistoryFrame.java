/*
 * Shows a dialog listing sales documents saved in the history directory for a chosen period:
 * today, the last 7 days or the last 30 days. Picking a period in the spinner calls genList, which
 * rebuilds the whole text from scratch. genList loads each history file changed after the period
 * start and orders the document numbers numerically. It then prints each qualifying document with
 * its customer, payment term and sum, and totals cash and term payments. The buttons save the
 * shown text to a file or close the dialog.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WeekHistoryFrame extends Dialog  implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener{

	private static final long serialVersionUID = 1L;
    private TextView ta = null;
    private Spinner ch = null;   
    private SalesModule conc = null;
    private Button closeBtn = null, toFileBtn = null;


    
    public WeekHistoryFrame(SalesModule parent)  {
          super(parent); 	conc=parent;


          
          if (conc.isTablet)
        	setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.soldWeekItems)+"</big></big></big>"));
          else
        	setTitle(conc.getStringR(R.string.soldWeekItems));
          
	      LinearLayout  mainPanel = new LinearLayout(conc);
	      mainPanel.setOrientation(LinearLayout.VERTICAL);
          setContentView(mainPanel);

          LinearLayout btnPanel = new LinearLayout(conc);
          btnPanel.setOrientation(LinearLayout.HORIZONTAL);
          btnPanel.setGravity(Gravity.CENTER);

          closeBtn = new Button(parent); 
  	      closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
          closeBtn.setText(parent.getStringR(R.string.close)); closeBtn.setOnClickListener(this);
          closeBtn.setWidth(conc.scale(110));	      
          btnPanel.addView(closeBtn);

          toFileBtn = new Button(parent); toFileBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);	      
          toFileBtn.setText(parent.getStringR(R.string.tofile)); toFileBtn.setOnClickListener(this);
          btnPanel.addView(toFileBtn);          
          
          
          // Every selection change, including the first one, regenerates the list through
          // onItemSelected.
          ch = new Spinner(conc,Spinner.MODE_DIALOG);ch.setOnItemSelectedListener(this);
          TableLayout nPanel = new TableLayout(conc); nPanel.setOrientation(LinearLayout.HORIZONTAL); nPanel.setStretchAllColumns(true);
          TableRow rr = new TableRow(conc);
          TextView ll = new TextView(conc); ll.setText(conc.getStringR(R.string.selperiod)+": ");
          if (conc.isTablet) ll.setTextSize(20); 
          ll.setGravity(Gravity.CENTER_HORIZONTAL);
          rr.addView(ll);
          rr.addView(ch);
          nPanel.addView(rr);
          ArrayAdapter<String>cha = new MyAdapterSpinner(conc,Spinner.MODE_DIALOG,conc.btnFS(18));
          // The adapter positions 0, 1 and 2 are the period codes that genList checks.
          cha.add(parent.getStringR(R.string.today));
          cha.add(parent.getStringR(R.string.week));
          cha.add(parent.getStringR(R.string.month));
          ch.setAdapter(cha);
          
          mainPanel.addView(nPanel);

          
          ta = new TextView(conc);ta.setTextColor(Color.BLACK);ta.setBackgroundColor(Color.WHITE);       
		  ta.setTextSize(parent.btnFS(18));ta.setGravity(Gravity.LEFT);
	      
	      ta.setOnClickListener(this);

	      
	      ScrollView src = new ScrollView(conc);
	      // Integer arithmetic: for a display 1200 high, 1200/3*2-50 gives a scroll area 750 high.
	      src.setLayoutParams(new ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), conc.getWindowManager().getDefaultDisplay().getHeight()/3*2-50));

          
	      src.addView(ta);
	      
	      mainPanel.addView(src);
          mainPanel.addView(btnPanel);
	      
	      
          genList();
       }

    private void genList() {
    	// The text is cleared first, so repeated calls replace the listing instead of adding to
    	// it.
    	ta.setText("");
           Calendar cal = Calendar.getInstance();     
           // The start is midnight today, which is the "today" case at position 0.
           cal.set(Calendar.HOUR_OF_DAY,0);cal.set(Calendar.MINUTE,0);cal.set(Calendar.SECOND,0);cal.set(Calendar.MILLISECOND,0);
           // Position 1 moves the start back 7 days and position 2 back 30 days, both counted from
           // midnight.
           if (ch.getSelectedItemPosition()==1) { cal.add(Calendar.DAY_OF_WEEK,-7); }
           else
        	   if (ch.getSelectedItemPosition()==2) { cal.add(Calendar.DAY_OF_YEAR,-30); }
               
		   String linesep = System.getProperty("line.separator");
	       
	       ta.append(conc.getStringR(R.string.date)+" "+Utils.getDateDDpMMpYYYYStr(cal,0)+linesep);
           File historyDir = new File(conc.getHistoryDir());
           // When there is no history directory, only the date header is shown, without totals.
           if (historyDir.isDirectory()) {
               String[] files = historyDir.list();
               long time= cal.getTime().getTime();
               DateFormat.getInstance();
               NumberFormat nf = conc.getCf();
               ta.append(conc.getAgentname()+linesep);
               
       
               
               double sula = 0;
               double ylek = 0;

               int ylecou = 0;
               int sulacou = 0;
		       Hashtable start = new Hashtable();
		       Vector result = new Vector();
               try {

                 for (int i = 0; i < files.length; i++) { 		
                       // Files are filtered by modification time strictly after the period start,
                       // not by the document date inside them.
                       if ( (new File(conc.getHistoryDir()+files[i])).lastModified() > time) {
                          try {
                        	 // Files that can't be read or cast are silently skipped.
                        	 History his =  (History)Utils.readObject(conc.getHistoryDir()+files[i]);
                             // start maps each document number string to its History; result
                             // holds the same keys.
                             start.put(his.getDoknr()+"", his);
                             result.addElement(his.getDoknr()+"");
                          } catch (Exception ex) {}
                       }
                  }				   

				  // Selection sort on numeric value: ["12","3","7"] becomes ["3","7","12"], not
				  // the string order. A key that isn't numeric throws, which ends the listing
				  // through the outer catch, but the totals are still appended.
				  Vector ssort = new Vector(result.size());
				  while (result.size() > 0) {
				      String smalles = null;
				      Enumeration resultEnum = result.elements();
				    
					  while (resultEnum.hasMoreElements()) {
					      int numm = Integer.parseInt(((String)resultEnum.nextElement()));
					      if (smalles == null || Integer.parseInt(smalles) > numm) {
					          smalles = (numm+"");
					      }
				      }
				      // removeElement drops only the first equal string, so a repeated number
				      // appears twice in ssort.
				      result.removeElement(smalles);
				      ssort.addElement(smalles);
				  }

               
    	  
	  				
		  				// Lines are printed in whatever order Utils.upsideOrderLines returns for
		  				// the sorted keys.
		  				Enumeration lines = Utils.upsideOrderLines(ssort).elements();
		 			   	while (lines.hasMoreElements()) {
		 			   		boolean sul = false;
		 			   		boolean yle = false;
		 			   
		 			   		History his = (History)start.get((String)lines.nextElement());
		 			   		 		
		 			   		Customer c = (Customer)conc.getKliendid().get(his.getCustID());
		 			   		
		 					// The payment term comes from the "MT" extra of the first order line.
		 					// It falls back to "1" when that extra is missing or the document has
		 					// no lines.
		 					String paymterm = "1";
		 			   		try {
		 			   			OrderLine line = (OrderLine)his.getLines().elementAt(0); 
		 			   			if (line.getExtras() !=null && line.getExtras().get("MT") !=null)
		 			   				paymterm = (String)line.getExtras().get("MT");
		 			   		} catch (Exception ex) {}
		 			   	
		 			   		// A term that isn't numeric throws here and ends the whole listing
		 			   		// through the outer catch.
		 			   		int paym = Integer.parseInt(paymterm);

		 			   		// Documents whose customer is no longer in the customer table are left
		 			   		// out of the listing and the totals.
		 			   		if (c == null) continue;
		 			   		
	 			   		    String pay = "";
		 			   		// Only -1 means cash. Any other value is a term in days, for example
		 			   		// "14" is shown as "14 days" and counts as a transfer.
		 			   		if (paym == -1) { pay = conc.getStringR(R.string.cashmoney); sul = true; }
		 			   		else { pay = paym+" "+conc.getStringR(R.string.days); yle = true; }
		 			   		
		 			   		String type = conc.getStringR(R.string.bill)+"  ";
		 			   		
		 			   		if (his.getWarehouse() != null && his.getWarehouse().trim().length() > 0) { 
		 			   			type = conc.getStringR(R.string.loadinglist);
		 			   		}

                            // A document is shown only if it has no warehouse and a positive sum,
                            // and its number hasn't been printed yet. This check also filters out
                            // the repeated keys from the sort.
                            if (his.getWarehouse() == null && his.getSum() > 0 && 
                            		!(ta.getText().toString().contains("Nr. '"+his.getDoknr()+"'")) ) {
                            
		 			   		 // Totals count only the documents printed, so they match the listing.
		 			   		 if (sul) { sula += his.getSum(); sulacou++; }
		 			   		 if (yle) { ylek += his.getSum(); ylecou++; }

		 			   		 ta.append("\n"+Utils.getYYYYpMMpDDpTimeNiceString(his.getDate())+"\n");
		 			   	 	 ta.append( c.getName()+"\n "+type+"Nr. '"+his.getDoknr()+"' "+pay+linesep);
		 			   		 // The sum is cast to float and rounded to 2 decimals before
		 			   		 // formatting.
		 			   		 ta.append(" "+conc.getStringR(R.string.sum)+" "+nf.format(Utils.Round((float)his.getSum(),2))+linesep);
		 			 	     ta.append("__________________________________");
                            }
		 			   	}
		 			   	
                 
               } catch (Exception ex) {conc.showError(ex);}
          
			   // The totals are appended even when the listing stopped early with an error.
			   ta.append(linesep+linesep+conc.getStringR(R.string.cashmoney)+": "+nf.format(Utils.Round((float)sula,2)) +" " + sulacou+ " invoices"+linesep);
			   ta.append(conc.getStringR(R.string.wiretrans)+": "+nf.format(Utils.Round((float)ylek,2)) +" "+ ylecou+ " invoices");
               
           }
    }
    
    
	@Override
	public void onClick(View ev) {
		 // Clicks on the text view also arrive here, and they have no effect because only the two
		 // buttons are handled.
		 if (ev ==toFileBtn) {

			 try {
				    // The file name is the same whatever period is selected, so each save
				    // overwrites the last. Green text marks a successful save.
				    Utils.saveToFile(conc.getDirIn()+"7DayDocs.txt", ta.getText().toString());				    
				    toFileBtn.setTextColor(Color.GREEN);
			 } catch (Exception ex) { conc.showError(ex); }
         }
		 
		 if (ev ==closeBtn) dismiss();
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		 genList();
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}




}
