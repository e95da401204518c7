/*
 * Builds a dialog that reports car mileage for the current, previous or pre-previous month chosen
 * in a spinner, and keeps a tab-separated plain-text copy of the same report for mailing. The
 * constructor reads the optional bookerperiod start day, fills the history map with customer
 * visits taken from history file timestamps, builds the buttons and spinner, then calls genList.
 * genList works out the period start, looks up each day's MilageLine from Utils.loadMilage, and
 * writes per-day readings, visits from scanHist and totals into both the TextView and the sb
 * buffer. Spinner changes and closing the change dialog rebuild the report, and sendCarMilageMail
 * mails whatever sb holds, so genList must have run for the wanted month first.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class CarMilageReportFrame extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    private static final long serialVersionUID = 1L;
    
    /**
     * On-screen report text; genList clears and refills it each time.
     */
    private TextView ta=null;
    private Spinner chSP=null;
    private ArrayAdapter ch=null;
    private SalesModule conc=null;
    /**
     * Maps a date string from getDateStr to a Vector of "time|customer name" entries. It is filled
     * once by loadHistory and read by scanHist.
     */
    private HashMap history=new HashMap();
    private Button sendBtn=null;
    private Button closeBtn=null;
    private Button changeBtn=null;
    /**
     * Day of month on which a reporting period starts. 0 means plain calendar months starting on
     * the 1st.
     */
    private int bookerperiod=0; 
    /**
     * Plain-text copy of the report, rebuilt by every genList call and used as the mail body.
     */
    private StringBuffer sb=null;
    
    public CarMilageReportFrame (SalesModule parent) {
	super (parent);
        conc=parent;
    	if (parent.isTablet)
    		setTitle(Html.fromHtml("<big><big><big>"+parent.getStringR(R.string.carmilagerep)+"</big></big></big>"));
    	else
    		setTitle(parent.getStringR(R.string.carmilagerep));
    	// A missing or unparsable value leaves bookerperiod at 0, so calendar months are used.
    	try {  
	    	if (conc.mjProps.getProperty("bookerperiod")!=null)
	    		bookerperiod=Integer.parseInt(conc.mjProps.getProperty("bookerperiod"));
    	} catch (Exception e) {e.printStackTrace();}
        LinearLayout mainPanel = new LinearLayout(conc);
        mainPanel.setOrientation(LinearLayout.VERTICAL);        
        setContentView(mainPanel);        
         
        TableLayout btnPanel = new TableLayout(conc);
        TableRow buttonRow=new TableRow(conc);
        btnPanel.addView(buttonRow);
        
        btnPanel.setStretchAllColumns(true);
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);        
        btnPanel.setGravity(Gravity.CENTER);
    	
    	// Must run before genList at the end of the constructor, because scanHist reads the
    	// history map that this fills.
    	loadHistory();
    	closeBtn=new Button(parent);
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    	closeBtn.setText(parent.getStringR(R.string.close));
    	closeBtn.setOnClickListener(this);
    	closeBtn.setWidth(conc.scale(100));
        changeBtn=new Button(parent);
        changeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        changeBtn.setText(conc.getStringR(R.string.changes));
        changeBtn.setOnClickListener(this);
    	sendBtn=new Button(parent);
        sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        sendBtn.setText(parent.getStringR(R.string.send));
        sendBtn.setOnClickListener(this);
          
        buttonRow.addView(closeBtn);        
        // The send button is added only when a manager or booker address is configured, since
        // sendCarMilageMail needs one of them as recipient.
        if ((conc.mjProps.getProperty("managermail")!=null) || (conc.mjProps.getProperty("bookermail")!=null) )
        	buttonRow.addView(sendBtn);
        buttonRow.addView(changeBtn);        
    
        LinearLayout nPanel = new LinearLayout(conc);
            chSP=new  Spinner(conc, Spinner.MODE_DIALOG);
            chSP.setOnItemSelectedListener(this);
            ch=new MyAdapterSpinner(conc,  android.R.layout.simple_spinner_item, conc.btnFS(18));
            chSP.setAdapter(ch);
            TextView lab=new TextView(conc); 
            lab.setTextSize(conc.btnFS(conc.scale(24)));
            lab.setText(parent.getStringR(R.string.choose)+"   ");
            nPanel.setGravity(Gravity.CENTER_HORIZONTAL);       
            nPanel.addView(lab);            
            nPanel.addView(chSP);

            // Item order must match positions 0, 1 and 2 tested in genList: current, last and
            // pre-last month.
            ch.add(parent.getStringR(R.string.thisw)+" "+parent.getStringR(R.string.month));
            ch.add(parent.getStringR(R.string.last)+" "+parent.getStringR(R.string.month));
            ch.add(parent.getStringR(R.string.prelast)+" "+parent.getStringR(R.string.month));
            mainPanel.addView(nPanel);            	            

    	ta=new TextView(conc);
        ta.setTextSize(conc.btnFS(14));
        ta.setMovementMethod(LinkMovementMethod.getInstance());
        ta.setTypeface(Typeface.DEFAULT, 9);
        ScrollView clay=new ScrollView(parent);
        
        if (parent.scaley==60&&parent.scale==1.5f){
        	
        }        
        // The scroll view is sized to the full display width and half the display height.
        clay.setLayoutParams(new android.view.ViewGroup.LayoutParams(conc.getWindowManager().getDefaultDisplay().getWidth(), conc.getWindowManager().getDefaultDisplay().getHeight()/2));

        clay.setScrollbarFadingEnabled(true);            
        clay.addView(ta);         
        mainPanel.addView(clay);    	        
        mainPanel.addView(btnPanel);    	    	            
        
        // Builds the first report for the spinner's initial selection.
        genList();            
    }
    
    private void genList(){
    	ta.setText("");
    	sb=new StringBuffer();
    	int sel=0;

        Calendar cal=Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
    	
    	// Position 0 is the current period. Example with bookerperiod 15: on the 20th the start is
    	// the 15th of this month, and on the 10th it is the 15th of the previous month. Without
    	// bookerperiod the start is the 1st of this month.
    	if(chSP.getSelectedItemPosition()==0){
    		if (bookerperiod!=0){
    			if (cal.get(Calendar.DAY_OF_MONTH)>bookerperiod){
    				cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
    			}
    			else {
    		        cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
    		        cal.add(Calendar.MONTH,-1);
    			}
    	        cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
    		}
    		else {
    	        cal.set(Calendar.DAY_OF_MONTH, 1);
    		} 
    		
    	}
    	else if(chSP.getSelectedItemPosition()==1){
    		// The period start is found the same way as for position 0 and is then moved one month
    		// back.
    		if (bookerperiod!=0){
    			if (cal.get(Calendar.DAY_OF_MONTH)>bookerperiod){
    		      	cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
    				cal.add(Calendar.MONTH,0);
    			}
    			else {
    		        cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
    		        cal.add(Calendar.MONTH,-1);
    			}
    	        cal.set(Calendar.DAY_OF_MONTH, bookerperiod);			
    		}
    		else {
    	        cal.set(Calendar.DAY_OF_MONTH, 1);
    		}        
	        // sel is the month offset from today that getDate uses in calendar-month mode.
	        cal.add(Calendar.MONTH,-1);
	        sel=-1;
    	}
    	else if (chSP.getSelectedItemPosition()==2){
    		// Same start as position 0, then moved two months back with sel set to -2.
    		if (bookerperiod!=0){
    			if (cal.get(Calendar.DAY_OF_MONTH)>bookerperiod){
    		      	cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
    		       	cal.add(Calendar.MONTH,0);
    			}
    			else {
    		        cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
    		        cal.add(Calendar.MONTH,-1);
    			}
    	        cal.set(Calendar.DAY_OF_MONTH, bookerperiod);
    		}
    		else {
    	        cal.set(Calendar.DAY_OF_MONTH, 1);
    		}
    		
	        cal.add(Calendar.MONTH,-2);
	        sel=-2;
    	}

        String today=conc.getDF().format(new Date());
        
        Calendar monthCal=Calendar.getInstance();
        monthCal.setTimeInMillis(cal.getTimeInMillis());
        monthCal.add(Calendar.MONTH,0);
        
        
        // Length of the month in which cal falls. In period mode this is also the number of days
        // listed from the start day. For example, a start on the 15th of a 28-day month covers 28
        // days into the next month.
        int max=monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        System.out.println(	max+" "+Utils.getDateDDkMMkYYYYStr(cal, 0)+" "+Utils.getDateDDkMMkYYYYStr(monthCal, 0));
        
        // The period header spans from cal to max-1 days later, using the same offset argument
        // that the day loop below steps through.
        if (bookerperiod!=0)
        	ta.append("Period "+Utils.getDateDDkMMkYYYYStr(cal, 0)+"  "+Utils.getDateDDkMMkYYYYStr(cal, max-1)+"\n");        
        
        ta.append(today+" "+chSP.getSelectedItem()+"\n");
        ta.append(conc.getStringR(R.string.agent)+": "+conc.getAgentname()+"\n");
        ta.append(conc.mjProps.getProperty("owncompanyname")+"\n");
        String plate=conc.mjProps.getProperty("carplate");
        if (plate==null) plate="";
        ta.append(plate+"\n\n");
    
        
        // sb begins with the same header lines already shown in ta, then adds the tab-separated
        // column titles date, start, end and own.
        sb.append(ta.getText());
        sb.append(conc.getStringR(R.string.date)+"\t"+conc.getStringR(R.string.start)+"\t"+conc.getStringR(R.string.end)+"\t"+conc.getStringR(R.string.own)+"\n");
         
        try{
        	HashMap milage=Utils.loadMilage(conc);
        	// kokku sums daily end-minus-start distances and oma sums own kilometres. vaike tracks
        	// the smallest start reading, with 1000000000 meaning none found, and suur tracks the
        	// largest end reading.
        	int kokku=0;
        	int oma=0;
        	int vaike=1000000000;
        	int suur=0;
        	Vector results=new Vector();
        	// results holds one date string per day, in the same format as the mileage keys.
        	// Period mode steps forward from cal, while month mode asks getDate for day i+1 of the
        	// month sel months from now.
        	if (bookerperiod!=0){
	        	// tsükkel period 
	        	for (int i=0;i<max;i++ ){
	        		results.add(Utils.getDateDDpMMpYYYYStr(cal, i));
	        	}
        	}
        	else{
	        	// tsükkel month 
	        	for (int i=0;i<cal.getActualMaximum(Calendar.DAY_OF_MONTH);i++ ){
	        		results.add(getDate(i,sel));
	        	}        		
        	}
	        	
        	for (int i=0;i<results.size();i++){
        		String dateStr=(String)results.elementAt(i);
        		// Days without a mileage entry are skipped entirely, so their customer visits are
        		// not shown either.
        		if (milage.size()>0&&(milage.containsKey(dateStr))){
        			MilageLine startLine=(MilageLine)milage.get(dateStr);
            		// An entry counts only if it has a start or an end timestamp.
            		if (startLine!=null&&(startLine.getStartCal()!=null||startLine.getEndCal()!=null)){
            
            			// Start readings of 10 or less are ignored for the minimum, so empty or
            			// near-zero readings do not distort the odometer span.
            			if (vaike>startLine.getStart()&&startLine.getStart()>10)
            				vaike=startLine.getStart();
            			if (suur<startLine.getEnd())
            				suur=startLine.getEnd();
            			        			
            			int startd=startLine.getStart();
            			// A start of 0 is written as "-" in the plain-text column.
            			if (startd>0){
            				sb.append(dateStr+"\t"+startd);
            			}
            			else{
            				sb.append(dateStr+"\t-");
            			}
            			// When no start time was recorded, the end timestamp supplies the date
            			// shown for the entry.
            			Calendar startCal=startLine.getStartCal();
            			if (startCal==null)
            				startCal=startLine.getEndCal();
    
            			ta.append(conc.getStringR(R.string.by)+" "+dateStr+"|"+Utils.getDateDDpMMpYYYYStr(startCal, 0)+":  \n\t"+conc.getStringR(R.string.start)+":"+","+String.valueOf(startLine.getStart())+", km "+Utils.getDateDDpMMpYYYYStr(startCal, 0)+"\n");
            			if (startLine.getEnd()>0){
            				String endDate="";
            				if (startLine.getEndCal()!=null)
            					endDate=Utils.getDateDDpMMpYYYYStr(startLine.getEndCal(), 0);
            				ta.append("\t"+conc.getStringR(R.string.end)+": ,"+String.valueOf(startLine.getEnd())+", km ,"+endDate+"\n");                    			                					
            				// Example: start 12000 and end 12085 add 85 to kokku. Negative
            				// differences, or entries with start 0, are left out of the total.
            				int vahe=startLine.getEnd()-startLine.getStart();
            				if (vahe>0&&startLine.getStart()>0){
            					ta.append("\t"+conc.getStringR(R.string.today)+": ,"+String.valueOf(vahe)+" ,km\n");
            					kokku=kokku+vahe;
            				}
	                    	// Each plain-text row keeps the columns date, start, end and own
	                    	// separated by tabs. A missing value still emits its tab so later
	                    	// columns stay aligned.
	                    	sb.append("\t"+String.valueOf(startLine.getEnd())+"\t");
            			}
            			else{
            				sb.append("\t");
            			}
            			if (startLine.getOwn()>0){
            				ta.append("\t"+conc.getStringR(R.string.own)+": ,"+String.valueOf(startLine.getOwn())+", km \n");
            				oma+=startLine.getOwn();
                        	sb.append(String.valueOf(startLine.getOwn())+"\t");
            			}
            			else{
            				sb.append("\t");
            			}                	
                        ta.append("\n");
		                if (startLine.getMemo()!=null){
		                	ta.append("\t"+conc.getStringR(R.string.comment)+": ,"+startLine.getMemo()+"\n");
		                	sb.append("\t"+conc.getStringR(R.string.comment)+": "+startLine.getMemo()+"\n");
		                } 
                        // Customer visits for the same date are appended after the day's readings,
                        // in time order.
                        String his=scanHist(dateStr); 
                        sb.append("\n");
                        sb.append(his);
                        sb.append("---------------------------------"); 
                        sb.append("\n");
                        ta.append(his);
                        ta.append("---------------------------------"); 
                        ta.append("\n");
                        
            		}	                				
        		}
        	}
                 				   
            if (kokku!=0){
            	 ta.append("\n\n"+conc.getStringR(R.string.total)+" (DIFF) : ,"+String.valueOf(kokku)+" ,km");
            	 sb.append("\n\n"+conc.getStringR(R.string.total)+" (DIFF) : "+String.valueOf(kokku)+" km");
            }
            
            if (oma!=0){
            	 ta.append("\n\n"+conc.getStringR(R.string.total)+" "+conc.getStringR(R.string.own)+" : ,"+String.valueOf(oma)+" ,km");
            	 sb.append("\n\n"+conc.getStringR(R.string.total)+" "+conc.getStringR(R.string.own)+" : "+String.valueOf(oma)+" km");
            }
            
            // The odometer span is printed only when both a usable start and an end were found.
            // Example: vaike 12000 and suur 12500 give 500.
            if (suur!=0&&vaike!=1000000000){
        	    ta.append("\n\n"+conc.getStringR(R.string.carmilage)+" "+conc.getStringR(R.string.start)+" : ,"+String.valueOf(vaike)+","+" km");
        	    ta.append("\n"+conc.getStringR(R.string.carmilage)+" "+conc.getStringR(R.string.end)+" : ,"+String.valueOf(suur)+","+" km");
        	    ta.append("\n"+conc.getStringR(R.string.end)+"-"+conc.getStringR(R.string.start)+" (SPIDO) : ,"+String.valueOf((suur-vaike))+", km");
        	    sb.append("\n\n"+conc.getStringR(R.string.carmilage)+" "+conc.getStringR(R.string.start)+" : "+String.valueOf(vaike)+" km");
        	    sb.append("\n"+conc.getStringR(R.string.carmilage)+" "+conc.getStringR(R.string.end)+" : "+String.valueOf(suur)+" km");
        	    sb.append("\n"+conc.getStringR(R.string.end)+"-"+conc.getStringR(R.string.start)+" (SPIDO) : "+String.valueOf((suur-vaike))+" km");        	    
            }
            
        }
        catch(Exception e){ e.printStackTrace();}
    }
    
    /**
     * The change dialog may edit mileage entries, so the report is rebuilt both when it closes and
     * straight after it is shown.
     */
    public void showChange(){
    	CarMilageChangeDialog dialog=new CarMilageChangeDialog(conc);
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
    		public void onDismiss(DialogInterface d){ genList(); }
    	});
    	dialog.show();
    	genList();
    }
    
    
    private String getDateStr(Date dat){
        Calendar cal=Calendar.getInstance();
        cal.setTime(dat);
        return Utils.getDateDDpMMpYYYYStr(cal, 0);
    }
    
    private boolean isWorktime(Calendar asi){
    	// Local hour minus the zone and DST offsets in hours, which takes back the offset added to
    	// the file time in loadHistory. Hours 7 to 18 count as work time.
    	int hour=asi.get(Calendar.HOUR_OF_DAY)-(asi.get(Calendar.ZONE_OFFSET)+asi.get(Calendar.DST_OFFSET))/1000/60/60 ;
    	if (hour<19&&hour>6){
    		return true;
    	}else{
    		return false;	
    	}  
    }
    
    /**
     * Each history file name up to its first '.' is looked up as a customer key. The file's
     * last-modified time, shifted by the zone and DST offsets, gives the visit date and time.
     * Files with no matching customer are skipped.
     */
    private void loadHistory(){
        File historyDir=new File(conc.getHistoryDir());
        String[] list=historyDir.list();
        for (int i=0;i<list.length;i++){
           File f=new File(historyDir + System.getProperty("file.separator")+ list[i]);
           Calendar dat=Calendar.getInstance();
           dat.setTimeInMillis(f.lastModified()+dat.get(Calendar.ZONE_OFFSET)+dat.get(Calendar.DST_OFFSET));
           String time=Utils.getTimeString(dat.getTimeInMillis());
           boolean goes=isWorktime(dat);
           String date=getDateStr(dat.getTime());
           Customer cust=(Customer) conc.getKliendid().get(f.getName().substring(0,f.getName().indexOf(".")));
           if (cust!=null){
                // For the customer whose ID equals the newcustcode property, the name shown comes
                // from a custName extra in the saved order lines. When several lines carry one,
                // the last one wins.
                if (conc.mjProps.getProperty("newcustcode")!=null && conc.mjProps.getProperty("newcustcode").equals(cust.getID()+"")){
                    Vector data=new Vector();
                    if (history.get(date)!=null) data=(Vector)history.get(date);
                    String nam=cust.getName();
                    try{
                        History his=(History)Utils.readObject(f.getAbsolutePath());
                        if (his!=null){
                       	  Enumeration enumer=his.getLines().elements();
                      	  while (enumer.hasMoreElements()){
                             OrderLine line=(OrderLine)enumer.nextElement();
                             if (line.getExtras()!=null && line.getExtras().size()>0){
                                 if (line.getExtras().get("custName")!=null){
                                	 nam=(String)line.getExtras().get("custName"); // uus klient
                                 }
                             }
                          }                    	
                        }
                   	
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                // Only visits within work time are recorded, each as a "time|name" entry under its
                // date.
                if (goes) {data.addElement(time+"|"+nam);history.put(date, data);}                                        

                }else{
                  Vector data=new Vector();
                  if (history.get(date)!=null) data=(Vector)history.get(date);
                  if (goes){
                	  data.addElement(time+"|"+cust.getName());
                	  history.put(date, data);
                  }
                }                                                                              
           }
        }             
    }


    /**
     * Splits each "time|name" entry at the first '|' and sorts the times by repeatedly taking the
     * smallest by string comparison. Equal times appear once, with the name stored last for that
     * time. Example: "09:15|A" and "08:40|B" yield " 08:40, B" then " 09:15, A". A date with no
     * visits gives an empty string.
     */
    private String scanHist(String date){
        String res="";
    	HashMap sortida=new HashMap();
        Vector abi=new Vector();
        Vector paev=(Vector)history.get(date);
        if (paev!=null){
            for (int s=0;s<paev.size();s++){
                String asi=(String)paev.elementAt(s);
                int ind=asi.indexOf("|");
                sortida.put(asi.substring(0,ind), asi.substring(ind+1));
                abi.addElement(asi.substring(0,ind));
            }
        }
        Vector sorted=new Vector(abi.size());
        while (abi.size()>0){
           String smallest=null;
           Enumeration enumer=abi.elements();
           while (enumer.hasMoreElements()){
              String time=(String)enumer.nextElement();
              if (smallest==null || time.compareTo(smallest)<0)
                 smallest=time;
           }
           abi.removeElement(smallest);
           if (!sorted.contains(smallest))
              sorted.addElement(smallest);
         }
         Enumeration enumer=sorted.elements();
         while (enumer.hasMoreElements()){
        	 String tim=(String)enumer.nextElement();
        	 res+=" "+tim+", "+(String)sortida.get(tim)+"\n";
         }
    return res;
   }

   
   /**
    * The booker address, when set, takes the place of the manager address. With tatext true the
    * current report text is sent. Otherwise the spinner is switched to last month and the report
    * is rebuilt first, so the mail always covers the previous month.
    */
   public void sendCarMilageMail(boolean tatext){
   	
        String managermail=conc.mjProps.getProperty("managermail");
        String bookermail=conc.mjProps.getProperty("bookermail");
        if (bookermail!=null){
            managermail=bookermail;
        }
        
        Email mail=new Email(null,conc);
    	// Credentials are set only when both user name and password are non-empty.
    	if (conc.username!=null&&conc.username.length()>0&&conc.password!=null&&conc.password.length()>0){
    		mail.setPass(conc.password);
    		mail.setUser(conc.username);
    	}
    	if (conc.smtpSsl){
    		mail.setSsl(true);
    	}
        if (conc.smtpPort!=null&&conc.smtpPort.trim().length()>0)
    	   mail.setPort(conc.smtpPort);    	
        try{
         mail.setFrom(conc.fromMail);
         if (tatext){
             // The body is passed through Utils.cleanLitLatEst before sending.
             mail.setBody(Utils.cleanLitLatEst(sb.toString()));
         }else{
        	 chSP.setSelection(1);
        	 genList();
             mail.setBody(Utils.cleanLitLatEst(sb.toString()));       	 
         }
         mail.setFilesTo(managermail);
         mail.setSendNotice(false);
         String agent="";
         if (conc.mjProps.getProperty("agentname")!=null)
             agent=conc.mjProps.getProperty("agentname");
         
         mail.setSubjectFilesTo(conc.getStringR(R.string.carmilagerep)+" "+agent);
         mail.setSMTP(conc.smtpHost);
         mail.send();         	               
        } catch(Exception e){
            if (conc.mjProps.getProperty("smtphost2")!=null)
          	  mail.setSMTP(conc.mjProps.getProperty("smtphost2"));
            try{
               mail.send();
            } catch(Exception e1){
                if (conc.mjProps.getProperty("smtphost3")!=null)
              	  mail.setSMTP(conc.mjProps.getProperty("smtphost3"));
                try{
                   mail.send();
                } catch(Exception e2){
        	        conc.showError(e2);
                }
            }
        }    	    	
    }
    
    
    /**
     * Formats cc's month with the day set to add as zero-padded day, month, then year separated by
     * dots. Example: day 5 of month index 2 gives "05.03." followed by the year.
     */
    private String getDateCal(Calendar cc, int add){
        StringBuffer sb=new StringBuffer();
        Calendar cal=Calendar.getInstance();
        cal.setTimeInMillis(cc.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, add);
        String day=String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (day.length()==1){
        	sb.append("0");
        }
        sb.append(day);
        String month=String.valueOf(cal.get(Calendar.MONTH)+1);
        if (month.length()==1){
        	month="0"+month;
        }        
        sb.append("."+month);
        sb.append("."+cal.get(Calendar.YEAR));
        return sb.toString();
      }    

    /**
     * Shifts today by mont months, then sets the day to add+1, and formats it the same way as
     * getDateCal. In month mode this matches the month of cal in genList, because both start from
     * the current date moved by the same number of months.
     */
    private String getDate(int add, int mont){
        StringBuffer sb=new StringBuffer();
        Calendar cal=Calendar.getInstance();
        cal.add(Calendar.MONTH, mont);
        cal.set(Calendar.DAY_OF_MONTH, add+1);
        String day=String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (day.length()==1){
        	sb.append("0");
        }
        sb.append(day);
        String month=String.valueOf(cal.get(Calendar.MONTH)+1);
        if (month.length()==1){
        	month="0"+month;
        }        
        sb.append("."+month);
        sb.append("."+cal.get(Calendar.YEAR));
        return sb.toString();
      }    

    
	/**
	 * The button checks are independent, so one click runs exactly the branch for the button that
	 * was pressed.
	 */
	public void onClick(View view) {
		if (view==closeBtn){
			this.dismiss();
		}
		if (view==changeBtn){
			this.showChange();
		}
	    // The dialog is dismissed before the sending task starts, and the status line reports
	    // progress around it.
	    if (view == sendBtn){
	    	conc.setStatus(conc.getStringR(R.string.emailtxt1));
	    	this.dismiss();
            conc.startCMSendingTask();
            conc.setStatus(conc.getStringR(R.string.emailtxt3));		       
	    }
	}
	/**
	 * Every spinner selection rebuilds the report for the newly chosen month.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
			genList();
		
	}
	public void onNothingSelected(AdapterView<?> parent) {
	
	}
  
}
