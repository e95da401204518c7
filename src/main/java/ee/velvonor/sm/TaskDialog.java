/*
 * Shows a dialog that lists customers due on a chosen weekday, or under another filter (week,
 * monthly, debtors, unvisited or all), and can mail a month visit plan. A spinner choice goes to
 * generateCustomers, which passes each customer through parseCustDayInfo and then addDebt. These
 * fill the row adapter and the static pointer list in step, so row i of the list and entry i of
 * pointer describe the same row. Clicks and long clicks read pointer to find a row's customer, and
 * the rows picked with clicks feed markForVisiting. setList must supply the customer map and the
 * ordered IDs before showit builds the first list.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.joda.time.DateTime;

public class TaskDialog extends AlertDialog implements AdapterView.OnItemSelectedListener,DialogInterface.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
   
   /**
    * Keyed by the date string from Utils.getDateAAAADDMMStr; each value is a map from customer ID
    * to a sales amount stored as a String, which addDebt parses as a double to mark customers
    * already sold to that day. Being static, it is shared by every instance and replaced whenever
    * the constructor runs.
    */
   static HashMap sentToday= new HashMap();

private static final long serialVersionUID = 1L;
   /**
    * Static text that addDebt appends as "||...||". parseCustDayInfo resets it to "" for each
    * customer it handles.
    */
   private static String lastVisit=null;
 private SalesModule conc;
	private ArrayAdapter<String> list=null;
	/**
	 * Runs in step with the row adapter: each entry is the customer ID for the row at the same
	 * position, or "   " for header and unvisited rows. It is static, so the static helpers also
	 * append to it.
	 */
	static private ArrayList<String> pointer = new ArrayList<String>();
	private ListView listLW=null;
	private TextView list2=null;
	
	private Button sendPlan=null;
	private RelativeLayout mainPanel=null;
	private LinearLayout centerPanel=null;
	
	/**
	 * True lists customers by their visit day and false by their call day; set from the second
	 * spinner in onItemSelected.
	 */
	private boolean mode=true;
	
	
 


  private Spinner modeCHSP=null;
  private ArrayAdapter<String> modeCH=null;

   private ArrayAdapter<String> choice=null;
   private Spinner choiceSP=null;


   private HashMap <?,?> customers=null;
   @SuppressWarnings("rawtypes")
private ArrayList <?> sortedClients=null;
   
   /**
    * Counts the customers that addDebt handles in month-plan mode for one day; sendMonthVisitInfo
    * resets it before each day and checks it afterwards to decide whether to print that day.
    */
   static private int counter2=0;
   
   public TaskDialog(SalesModule conc) {
		super(conc);
		
		this.conc=conc;
		

		// The map is created before the read, so a missing or unreadable file leaves an empty map;
		// any exception from the read is swallowed.
		sentToday= new HashMap();
	    try{
	            sentToday =(HashMap)Utils.readObject(conc.dirIn+"todaysent.obj", sentToday);
	    } catch (Exception e) {}
		
			
	    
			// CHOICE_MODE_MULTIPLE is set, but the selection that markForVisiting uses is tracked
			// separately, in the selected field, through row background colours.
			list=new MyAdapterTaskList(conc,R.layout.list,17);
			listLW=new ListView(conc);listLW.setBackgroundColor(Color.WHITE);listLW.setMinimumHeight(150);
			listLW.setMinimumWidth(conc.getWindowManager().getDefaultDisplay().getWidth());
			listLW.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setNotifyOnChange(true);
			listLW.setAdapter(list);
			
			
			list2=new TextView(conc);
		
			modeCHSP=new Spinner(conc,Spinner.MODE_DIALOG);
			modeCH=new MyAdapterSpinner(conc,android.R.layout.simple_spinner_item,conc.btnFS(18));
      
		    
		    choice=new MyAdapterSpinner(conc,android.R.layout.simple_spinner_item,conc.btnFS(18));
		    
		    choiceSP=new Spinner(conc,Spinner.MODE_DIALOG);
		 // Set the title for the dialog
		   if (conc.isTablet){
		       this.setTitle(Html.fromHtml("<big><big><big>"+conc.getStringR(R.string.custinfotitle)+"</big></big></big>"));
		   }else{
		       this.setTitle(conc.getStringR(R.string.custinfotitle));
		   }
			// Buttons are added only when their properties are set: the plan button when
			// "sendplan" is exactly "true", and the today button when "todayvisitmail" has any
			// value.
			if("true".equals(conc.getProperties().getProperty("sendplan")))setButton(DialogInterface.BUTTON_NEGATIVE, conc.getStringR(R.string.sendplan), this);
			if(conc.getProperties().getProperty("todayvisitmail")!=null)setButton(DialogInterface.BUTTON_NEUTRAL, Utils.firstToUpperCase(conc.getStringR(R.string.today)), this);
			
			
			setButton(DialogInterface.BUTTON_POSITIVE, conc.getStringR(R.string.close), this);
			
 		   // Create the main panel for the dialog
			
			mainPanel=new RelativeLayout(conc); mainPanel.setId(120950);
			mainPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
		   
		   
		   this.setView(mainPanel);
	       centerPanel=new LinearLayout(conc);centerPanel.setId(120957);
		 
		   TextView ll1=new TextView(conc);
		   ll1.setText(conc.getStringR(R.string.selday));
		   TextView ll2=new TextView(conc); ll2.setText(conc.getStringR(R.string.choose));
		   listLW.setOnItemClickListener(this);
		   listLW.setOnItemLongClickListener(this);
		   centerPanel.addView(listLW);
		   
		   
		   
		  choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.mon)));
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.tue)));
	      choice.add (Utils.firstToUpperCase(conc.getStringR(R.string.wen)));
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.thurs)));
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.fri)));
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.sat)));
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.sun)));
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.week)));
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.monthly)));
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.debitory)));
	      // The unvisited label reads 30 days when the string form of the first entry of
	      // noneVisited contains "=0", and 60 days otherwise.
	      String days=" 60 ";
	      if (conc.noneVisited!=null && !conc.noneVisited.isEmpty() && (""+conc.noneVisited.entrySet().iterator().next()).contains("=0")){days=" 30 ";}
	      // The order of these twelve items sets the dayIdx that generateCustomers decodes: 0-6
	      // for Monday to Sunday, then week, monthly, debtors, unvisited and all clients.
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.unvisited)+days+conc.getStringR(R.string.days)));
	      choice.add(Utils.firstToUpperCase(conc.getStringR(R.string.allclients)));
	      
		  
		  
		  
	      modeCH.add(conc.getStringR(R.string.visitday));
	      modeCH.add(conc.getStringR(R.string.callday));
	      
		   	// A panel for the selection spinners
	      
	      
	     TableLayout northPanel=new TableLayout(conc);northPanel.setId(120953); northPanel.setStretchAllColumns(true);
	      
	       
	      TableRow row0=new TableRow(conc);
	      
	      row0.addView(choiceSP);
	      northPanel.addView(row0);
	      choiceSP.setOnItemSelectedListener(this);
	      choiceSP.setAdapter(choice);
	      modeCHSP.setAdapter(modeCH);
	      modeCHSP.setOnItemSelectedListener(this);
	      TableRow row1=new TableRow(conc);
	      
	      
	    if(conc.useCallDay){
	        row1.addView(modeCHSP);
	        northPanel.addView(row1);
	        // The call-day spinner is shown only when call days are used; in call-centre mode it
	        // starts on the call-day entry, index 1.
	        if (conc.isCallCenterMode()){modeCHSP.setSelection(1);}
	      }
	      
	      RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	      RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	      lp1.addRule( RelativeLayout.ALIGN_TOP);
	      
	      mainPanel.addView(northPanel,lp1);
	      
	      // Placing the list panel below the spinner table needs the table's fixed id.
	      lp4.addRule( RelativeLayout.BELOW, northPanel.getId() );
	      
	      
	      mainPanel.addView(centerPanel,lp4);
		   
		   
 	}
   


	public void showit(){
		this.firstTime();
		super.show();
		this.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	       this.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	       this.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	       
	       // A View listener set after show replaces the dialog's default handler for that button,
	       // so "today" runs markForVisiting and the dialog stays open.
	       this.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener(){
	            @Override
                public void onClick(View v) {
	                markForVisiting();
	                
	            }
	        });
	}



	
	/**
	 * Preselects today's weekday in the spinner: DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so
	 * Wednesday (4) minus 2 gives index 2, and Sunday is handled on its own as index 6.
	 */
	private void firstTime(){
        Calendar cal=Calendar.getInstance();
        cal.setMinimalDaysInFirstWeek(6);
        if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
        	choiceSP.setSelection(6);
        }else{
        	choiceSP.setSelection(cal.get(Calendar.DAY_OF_WEEK)-2);
        }
        // Passing true here makes frequency-based rows report their match through
        // parseCustDayInfo's useWeekInfo flag.
        generateCustomers(true, choiceSP.getSelectedItemPosition());
      }
	
	void listRuled(){
		
		AskBox askBox=null;
		if(mode){askBox=new AskBox(conc,conc.getStringR(R.string.chvisitday));}    
		else{askBox=new AskBox(conc,conc.getStringR(R.string.chcallday));}
		
		askBox.setVisible(true);
		
		// yesAnswer is read right after setVisible returns.
		if(askBox.yesAnswer){
			if(mode)changeVisitday();
			else changeCallday();
		}
	}

	private void changeVisitday() {
		// The customer is looked up through pointer at the list's selected position, so pointer
		// must still match the rows on screen.
		Customer  cust=(Customer)conc.getKliendid().get(pointer.get(listLW.getSelectedItemPosition()));
		
		DayChangerDialog dcd=new DayChangerDialog(conc, mode, conc.getStringR(R.string.visitday),cust,this,false,true,false, false, null);
		
		// The day-change dialog is shown only when its own spinner starts on a position other than
		// 0; otherwise it is cancelled without being shown.
		if(dcd.getCh().getSelectedItemPosition()!=0){
			dcd.show(); 
			
			
		}
		
		else{dcd.cancel();}
		
	}
	
	private void changeCallday(){
		
		Customer cust=(Customer)conc.getKliendid().get(pointer.get(listLW.getSelectedItemPosition()));
		
		
		DayChangerDialog dcc=new DayChangerDialog(conc, mode, conc.getStringR(R.string.callday), cust,this,false,true,false, false, null);
		if(dcc.getCh().getSelectedItemPosition()!=0){
 		dcc.show();
		}else {dcc.cancel();
		}
		
	}

	/**
	 * Rebuilds the rows for the current spinner choice, for example after a visit or call day has
	 * been changed.
	 */
	public void genList(){
		
		generateCustomers(false, choiceSP.getSelectedItemPosition());
	}
	private ArrayList<String> selected=null;
	private void markForVisiting(){
	    if(selected!=null && selected.size()>0){
	    for (String id:selected){
            Customer cu=(Customer) conc.getKliendid().get(id);
            try {
                cu.setWillBeVisitedToday(true);
                conc.saveWillBeVisited(cu.getName(), id);
                generateCustomers(false, choiceSP.getSelectedItemPosition());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	    }
	    
	    // Send the listed customers that were not selected
	    ArrayList <Customer>tobecalled=new ArrayList();
	    if(pointer!=null && pointer.size()>0){
	        for(String id:pointer){
	            // Placeholder entries such as "   " have no customer in the map and are dropped by
	            // the null check. When nothing has ever been selected, the list stays empty.
	            if(selected!=null && id!=null && !selected.contains(id) && conc.getKliendid().get(id)!=null){
	                tobecalled.add((Customer) conc.getKliendid().get(id));
	            }
	        }
	        
	    }
	    Utils.sendWillBeTodayMess(conc, tobecalled);
	    
	   
	}


	
	/**
	 * Must be called before the list is first built; generateCustomers iterates sortedClients and
	 * looks each ID up in customers.
	 */
	public void setList(HashMap<?,?> customers,ArrayList<?> sortedClients){
		this.customers=customers; this.sortedClients=sortedClients;
			
	}

	
	@SuppressWarnings("deprecation")
	private void generateCustomers(boolean isToday, int dayIdx) {
	  String day=null;
	  int calDay=-3;
	  // Maps the spinner index to the one-letter code matched against customers' day strings, and
	  // to a calDay. calDay is a Calendar weekday for single days, -2 for week or monthly, -1 for
	  // debtors and all, and -4 for unvisited.
	  if (dayIdx==0){ day="E";calDay=Calendar.MONDAY;}
	  else if(dayIdx==1){day="T";calDay=Calendar.TUESDAY;}
	  else if(dayIdx==2){day="K";calDay=Calendar.WEDNESDAY;}
	  else if(dayIdx==3){day="N";calDay=Calendar.THURSDAY;}
	  else if(dayIdx==4){day="R";calDay=Calendar.FRIDAY;}
	  else if(dayIdx==5){day="L";calDay=Calendar.SATURDAY;}
	  else if(dayIdx==6){day="P";calDay=Calendar.SUNDAY;}
	  else if(dayIdx==7){day="W";calDay=-2;}
	  else if(dayIdx==8){day="M";calDay=-2;}
	  else if(dayIdx==9){day="V";calDay=-1;}
	  else if(dayIdx==10){day="X";calDay=-4;} //Unvisited
	  else{day="A";calDay=-1;}
	  // Both are cleared together so that row positions and pointer positions start aligned.
	  list.clear();pointer.clear();
	  
	  // Week info
      DateTime dt=new DateTime();
      int week=dt.getWeekOfWeekyear();
      int weekcur=week;
      // A stored cycle start replaces the ISO week number with a week counted from the start of
      // the cycle.
      long cycleStart=conc.sharedPrefs.getLong("routecal.cycleStart", 0);
      // Is there static, starting date?
       if(cycleStart!=0){
           
          Calendar c=Calendar.getInstance();
          // Whole days since the cycle start, going back from today to the date where the cycle
          // started.
          int vahe=(int) ((c.getTimeInMillis()-cycleStart)/1000/60/60/24);
          
          DateTime cc=dt.minusDays(vahe);
          int startWeek=cc.getWeekOfWeekyear();
          // Count Years
          int endWeek=week;
          int diff=dt.getYear()-cc.getYear();
          int deltaYears=0;
          // Adds the number of ISO weeks in each year crossed, taken from the week that 28
          // December falls in. Example: a start in week 50 of a 52-week year and today in week 2
          // gives 2+52-50+1 = 5.
          for (int i=0;i<diff;i++){
              
              // 28 December always lies in the last week of its year.
              deltaYears+=new DateTime(cc.getYear(), 12, 28, 0, 0).getWeekOfWeekyear();
              cc=cc.plusYears(1);
          }
          // Within one year, a start in week 10 and today in week 12 gives 12-10+1 = 3, so the
          // start week counts as week 1.
          week=endWeek+deltaYears-startWeek+1;
          
       }
      int weekinm=week;
      // Folds the week count into 1-4 by repeated subtraction: 5 gives 1 and 11 gives 3.
      if(weekinm>4){ for(;weekinm>4;){weekinm-=4;}}
      Calendar cal=Calendar.getInstance(); cal.setMinimalDaysInFirstWeek(4);
      String addup= ""; if (conc.props.getProperty("todayCycleCode")!=null){addup=" Cycle: "+conc.props.getProperty("todayCycleCode");}
      if (calDay>-1){
       
       // Moves forward from today to the next occurrence of the chosen weekday (0-6 days ahead).
       // The date shown in the header and used for frequency checks is that day's date.
       while (cal.get(Calendar.DAY_OF_WEEK)!=calDay){
        cal.add(Calendar.DAY_OF_YEAR, 1); 
       }
       
       // Header rows get a "   " placeholder in pointer so that the row positions stay aligned.
       list.add("  "+conc.getDF().format(cal.getTime()) +"  "+ weekcur+" "+conc.getStringR(R.string.week)+"  "+conc.getStringR(R.string.weekinsales)+" "+weekinm+addup+"*Ü*");pointer.add("   ");
      }
      if (calDay==-2){list.add(conc.getDF().format(Calendar.getInstance().getTime())+"  "+week+" "+conc.getStringR(R.string.week)+addup+"*Ü*");pointer.add("   ");};
      if (calDay==-4){list.add(conc.getDF().format(Calendar.getInstance().getTime())+"  "+week+" "+conc.getStringR(R.string.week)+addup+"*Ü*");pointer.add("   ");};
     try{  
      Iterator<?> enumer;
      
      
      enumer=this.sortedClients.iterator();
      // With a sorting array configured, the IDs are reordered by Utils.sortCustIDArrayList
      // instead of keeping the order given to setList.
      if(conc.custSortingArray!=null){
          ArrayList arr = Utils.sortCustIDArrayList(sortedClients, conc.custSortingArray);
          enumer=arr.iterator();
          System.out.println(arr.size());
      }
      
      while (enumer.hasNext())  {
       String custId=(String)enumer.next();
       Customer cust=(Customer)customers.get(custId);
       if (cust!=null){
        
        if(calDay==-4){
            // Unvisited
            if(conc.noneVisited!=null){
                // Only customers with an entry in noneVisited are listed. A non-zero stored value
                // is read as epoch milliseconds and shown as a date prefix, and "*[*" marks an
                // open order. These rows get "   " in pointer, so clicks on them find no customer.
                if(conc.noneVisited.get(cust.getID())!=null){String add="";if(cust.openOrderStatus!=null){add="*[*";} String datePrefix="";if(Long.parseLong(conc.noneVisited.get(cust.getID())+"")!=0)datePrefix="("+Utils.getDateDDkMMkYYYYStr(new Date(Long.parseLong(conc.noneVisited.get(cust.getID())+"")), 0)+") ";list.add(datePrefix+cust.getName().replaceAll("_", " ") + add);pointer.add("   ");}
            }else{
                list.add(conc.getStringR(R.string.missing)+"");pointer.add("   ");
            }
        }else{
            parseCustDayInfo(cust, day, cal, isToday,conc,list,false,mode);
        }
       }
      }
     }catch(Exception e){e.printStackTrace();}
	}





	
	@SuppressWarnings("deprecation")
	public void sendMonthVisitInfo(){
		Calendar cal=Calendar.getInstance();
		cal.setMinimalDaysInFirstWeek(6);
		String dayStr=Utils.firstToUpperCase(conc.getStringR(R.string.mon));
		
		// Starts at the first day of the current month and handles each day until the month
		// changes.
		cal.set(Calendar.DAY_OF_MONTH,1); 
		
		int month=cal.get(Calendar.MONTH);
		for (;cal.get(Calendar.MONTH)==month;){
		
		if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){dayStr=Utils.firstToUpperCase(conc.getStringR(R.string.sun));}
		else if (cal.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){dayStr=Utils.firstToUpperCase(conc.getStringR(R.string.mon));}
		else if (cal.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY){dayStr=Utils.firstToUpperCase(conc.getStringR(R.string.tue));}
		else if (cal.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY){dayStr=Utils.firstToUpperCase(conc.getStringR(R.string.wen));}
		else if (cal.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY){dayStr=Utils.firstToUpperCase(conc.getStringR(R.string.thurs));}
		else if (cal.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY){dayStr=Utils.firstToUpperCase(conc.getStringR(R.string.fri));}
		else if (cal.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY){dayStr=Utils.firstToUpperCase(conc.getStringR(R.string.sat));}
		
			if (sortedClients!=null){
			 Iterator <?>enumer=sortedClients.iterator();
			Customer cust;
			ArrayAdapter<String> dayRows=new ArrayAdapter<String>(conc,android.R.layout.simple_spinner_item);
			 // dayRows and counter2 start fresh for each day, so each day's block holds only that
			 // day's matches.
			 counter2=0;
			 String call=null;String visit=null;
			 ArrayAdapter<String> visits=null; 
			 ArrayAdapter<String> calls=null;
			 while (enumer.hasNext())  {
				 cust=(Customer) customers.get(enumer.next());
				if (cust!=null){
					// With a null day code, parseCustDayInfo derives the letter from cal. Two
					// calls check the visit day and then the call day, both in month-plan mode, so
					// addDebt writes the plan-style text.
					parseCustDayInfo(cust, null, cal, false,conc,dayRows,true,true);
					parseCustDayInfo(cust, null, cal, false,conc,dayRows,true,false);
					
					// Manual visits
					visit=todayVisits(cust,cal);
					if (visit!=null){
						if (visits==null){visits=new MyAdapterSpinner(conc,android.R.layout.simple_spinner_item,conc.btnFS(18));}
						visits.add(visit);
					}
					// Calls
					call=todayCalls(cust,cal);
					if (call!=null){
						if (calls==null){calls=new MyAdapterSpinner(conc,android.R.layout.simple_spinner_item,conc.btnFS(18));}
						calls.add(call);
					}
					
				}
			 }
			 
			// A day with no plan rows, manual visits or calls adds nothing to the mail text.
			if (counter2==0 && calls==null && visits==null){}
			else{
			 
			 // Week info
		      cal.get(Calendar.WEEK_OF_YEAR);
		      DateTime dt=new DateTime(cal.getTimeInMillis());
		      int weekint=dt.getWeekOfWeekyear();
		      long cycleStart=conc.sharedPrefs.getLong("routecal.cycleStart", 0);
		      // Is there static, starting date?
		       if(cycleStart!=0){
		          
		          Calendar c=Calendar.getInstance();
		          // The cycle-based week is used only when the current month is not January;
		          // otherwise the ISO week of cal stays.
		          if(c.get(Calendar.MONTH)!=Calendar.JANUARY){
		          int vahe=(int) ((cal.getTimeInMillis()-cycleStart)/1000/60/60/24);
		          DateTime cc=dt.minusDays(vahe);
		          int startWeek=cc.getWeekOfWeekyear();
		          // Count Years
		          int endWeek=weekint;
		          int diff=dt.getYear()-cc.getYear();
		          int deltaYears=0;
		          for (int i=0;i<diff;i++){
		              // 28 December always lies in the last week of its year.
		              deltaYears+=new DateTime(cc.getYear(), 12, 28, 0, 0).getWeekOfWeekyear();
		              cc=cc.plusYears(1);
		          }
		          weekint=endWeek+deltaYears-startWeek+1; 
		          }
		       }
		       
		      int weekinm=weekint;
		      if(weekinm>4){ for(;weekinm>4;){weekinm-=4;}}
			  // list2 builds the mail body as text: a header with the day name, date, week and
			  // week in month, then plan rows, manual visits and calls.
			  list2.append("\n\n\n\n"+dayStr+"  "+conc.getDF().format(cal.getTime())+"  "+weekint+" "+conc.getStringR(R.string.week)+"     ");
		      list2.append(conc.getStringR(R.string.weekinmonth) + " "+weekinm+"\n\n");
		      int ii;
		      for (ii = 0; ii < dayRows.getCount(); ii++) {
		          list2.append((dayRows.getItem(ii))+"\n");
		          list2.append("\n");
		      }
		      if(visits!=null){
		    	  for (ii=0;visits.getCount()>ii;ii++){
		    		  list2.append(visits.getItem(ii)+"\n");
		    	  }
		    	  list2.append("\n\n");
			   }
			  if(calls!=null){
		    	  for (ii=0;calls.getCount()>ii;ii++){
		    		  list2.append(calls.getItem(ii)+"\n");
		    	  }
		    		  
			   }	  
		      list2.append("\n\n");
			}
			
			
			}
			cal.add(Calendar.DATE, 1); 
		}
		
		
		
		try{
		   Email mail=new Email(null,conc);
		   
			   // Credentials are set only when both the user name and the password are non-empty.
			   if ( conc.username!=null && conc.username.length()>0 && conc.password!=null && conc.password.length()>0 ){
		    		
				  mail.setPass(conc.password);
				  mail.setUser(conc.username); 
		    	}
			   if(conc.smtpSsl) mail.setSsl(true);
			   if (conc.smtpPort!=null && conc.smtpPort.length()>0) mail.setPort(conc.smtpPort);
			   mail.setSMTP(conc.smtpHost);

				     mail.setFilesTo(conc.getProperties().getProperty("managermail"));
		  mail.setBody(Utils.cleanLitLatEst(conc.getAgentname()+" "+conc.getStringR(R.string.monthplan)+"\n"+list2.getText().toString())); // MONTH PLAN
		  mail.setFrom(conc.fromMail);
		  mail.setSubjectFilesTo(conc.getAgentname()+" "+conc.getStringR(R.string.monthplan));
		  mail.setSendNotice(false);
		  mail.send();
		  conc.saveEmailReport("Monthly Report: "+conc.getProperties().getProperty("managermail"),true);
		  Utils.writeSentStr("Monthly Report: "+conc.getProperties().getProperty("managermail"),conc.dirIn);
		}catch (Exception e){
		  e.printStackTrace();
		  StartInfo ss= new StartInfo(conc);
		  ss.addLine(conc.getStringR(R.string.missingcon));
		  ss.show();
		  
		}
		  if(sendPlan!=null)sendPlan.setEnabled(false);
		  this.conc.setStatus(conc.getStringR(R.string.emailtxt3));
	}
	
	private String todayVisits(Customer cust, Calendar cal) {
		String ret=null;
		if (conc.visits!=null && conc.visits.size()>0){
		String custid=null;
		Iterator<?> enumer=conc.visits.keySet().iterator();
		CallVisit nn;
		Date day;Calendar che;
		while (enumer.hasNext()){
			
			custid= (String)enumer.next();
			// An entry is kept when it has no until date, and dropped when its until date is not
			// after now.
			nn= (CallVisit) conc.visits.get(custid); if(!(nn!=null && nn.getUntilDate()==null) && !nn.getUntilDate().after(new Date())){nn=null;} // expired entries are ignored
			if (custid.equals(cust.getID()) && nn!=null && nn.getVisitday()!=null){
				day=nn.getVisitday();
				che=Calendar.getInstance();
				cal.setMinimalDaysInFirstWeek(6);
				che.setTime(day);
				
				// Matches on calendar date, month and year only, so the time of day is ignored.
				if (che.get(Calendar.DATE)==cal.get(Calendar.DATE) && che.get(Calendar.YEAR)==cal.get(Calendar.YEAR) && che.get(Calendar.MONTH)==cal.get(Calendar.MONTH)){
					// If more than one key matched, a later match would overwrite this line.
					ret= ""+"             MANUAL VISIT "+conc.getDF().format(day)+"  "+cust.getID().toString()+"   "+cust.getName().replaceAll("_", " ")+" "+cust.getAddress();
				}
			}
				
		}
		return ret;
		}
		return ret;
	}



	private String todayCalls(Customer cust, Calendar cal){
		String ret=null;
		if (conc.calls!=null && conc.calls.size()>0){
		String custid=null;
		Iterator<?> enumer=conc.calls.keySet().iterator();
		CallVisit nn;
		Date day;Calendar che;Calendar now;
			while (enumer.hasNext()){
		
				custid= (String)enumer.next();
				// Uses the same expiry rule as todayVisits: entries without an until date are
				// kept, and those whose until date is not after now are dropped.
				nn= (CallVisit) conc.calls.get(custid); if(!(nn!=null && nn.getUntilDate()==null) && !nn.getUntilDate().after(new Date())){nn=null;} // expired entries are ignored
				if (custid.equals(cust.getID()) && nn!=null && nn.getVisitday()!=null){
					day=nn.getVisitday();
					now=Calendar.getInstance();
					cal.setMinimalDaysInFirstWeek(6);
					che=Calendar.getInstance();
					cal.setMinimalDaysInFirstWeek(6);
					che.setTime(day);
					if (che.get(Calendar.DATE)==cal.get(Calendar.DATE) && che.get(Calendar.YEAR)==cal.get(Calendar.YEAR) && che.get(Calendar.MONTH)==cal.get(Calendar.MONTH)){
					ret=""+"        CALL "+conc.getDF().format(day)+"  "+cust.getID().toString()+"   "+cust.getName().replaceAll("_", " ")+" "+cust.getAddress();
					}
				}
		
			}
		return ret;
		}
		return ret;
	}



	/**
	 * Returns the weekday letter used in customer day strings; Sunday, and any value not listed,
	 * gives "P".
	 */
	private static String getDay(Calendar cal){
		int day=cal.get(Calendar.DAY_OF_WEEK);
		String retDay="P";
		if (day==Calendar.MONDAY){retDay="E";}
			else if (day==Calendar.TUESDAY){retDay="T";}
			else if (day==Calendar.WEDNESDAY){retDay="K";}
			else if (day==Calendar.THURSDAY){retDay="N";}
			else if (day==Calendar.FRIDAY){retDay="R";}
			else if (day==Calendar.SATURDAY){retDay="L";}
		return retDay;
	}

	
	/**
	 * Adds at most one row for a customer matching dayCode, either directly or through addDebt. It
	 * returns true when a row was added and useWeekInfo is set, or when the day letter is followed
	 * by a non-digit.
	 */
	static boolean parseCustDayInfo(Customer cust,String day,Calendar cal,boolean useWeekInfo,  SalesModule conc,ArrayAdapter<String> list,boolean ismonthplan,boolean visitmode) {
		
		String add;
		String dayCode=day;
		boolean matched=false;
		// A null day comes from the month plan; the letter is then taken from cal's weekday.
		if(dayCode==null)dayCode=getDay(cal);
		
		String custDay=null;
		if(visitmode)custDay=cust.getDay(); 
		else custDay=cust.getCallDay();
		
		
		double debt=cust.getDebt();
		String custName=null;
		
		if (cust!=null ){
			String paev=custDay; if (paev==null) paev="";
			if (paev.equals("M") || paev.equals("W")){add=paev+"*Ü*";}
			paev="";
			add="";
			// A phone sign marks rows built from call days.
			if(!visitmode){add="\u260E ";}
			try{
			if(conc.logistics){
			    String loo= cust.getLogistics(); if (loo==null)loo="";
			    custName = add+loo+" "+cust.getName().replaceAll("_", " ")+" "+paev;
			}else{
			    custName = add+cust.getName().replaceAll("_", " ")+" "+paev;
			}
			}catch(Exception e){}
			lastVisit="";
		  
		  
		}
		 DateTime dt=new DateTime(cal.getTimeInMillis());
         int weekint=dt.getWeekOfWeekyear();
         boolean web=false;
         long cycleStart=conc.sharedPrefs.getLong("routecal.cycleStart", 0);
       // Is there static, starting date?
         if(cycleStart!=0){
           // The web flag, set when routecals.json exists while a cycle start is stored, is passed
           // to TaskDayParser.hasToShow.
           if(new File(conc.tempdir+"routecals.json").exists()){web=true;};
              int vahe=(int) ((cal.getTimeInMillis()-cycleStart)/1000/60/60/24);
              DateTime cc=dt.minusDays(vahe);
              int startWeek=cc.getWeekOfWeekyear();
              // Count Years
              int endWeek=weekint;
              int diff=dt.getYear()-cc.getYear();
              int deltaYears=0;
              for (int i=0;i<diff;i++){
                  
                  deltaYears+=new DateTime(cc.getYear(), 12, 28, 0, 0).getWeekOfWeekyear();
                  cc=cc.plusYears(1);
              }
              weekint=endWeek+deltaYears-startWeek+1; 
           } 
         // Folds the cycle week into 1-4, as generateCustomers does.
         for(;weekint>4;){weekint-=4;} // monthly value is 1-4
         if (weekint==5)weekint=1;
		custName=Utils.remText(custName, "*=*");
		String op=conc.getCustAdd(cust);
		String mark="";
		if(cust.openOrderStatus!=null){mark="*[*";}
		// Under "all clients" every customer is listed. Debt-free rows may get a "!Quest!" prefix,
		// and debtors show their debt plus the extra text from getCustAdd.
		if (dayCode.equals("A")){
   		    if(debt==0){add="";if(cust.isSuperVisorFill() && conc.isShowSupervisorAuto()){add="!"+"Quest"+"! ";}list.add(add+custName.replaceAll(",", ", ")+mark);}
		     else{list.add(custName.replaceAll(",", ", ")+"   "+conc.getStringR(R.string.debtstring)+": "+debt+" "+op+mark);}
		  pointer.add(cust.getID()+"");
		}
		
		
		else if (dayCode.equals("V") && debt!=0){
				list.add(custName.replaceAll(",", ", ")+"   "+conc.getStringR(R.string.debtstring)+": "+debt+" "+lastVisit+" "+op+mark);
				pointer.add(cust.getID()+"");
		}
		
		else if(custDay!=null && custDay.indexOf(dayCode)!=-1 || (day==null && custDay!=null && (custDay.equals("M") || custDay.equals("W")))){
			// Check frequency
			int index=custDay.indexOf(dayCode);
			// One or two digits after the day letter give a frequency for TaskDayParser. For
			// example, "E2" read for "E" yields 2 and "E12" yields 12, and the row is shown only
			// when hasToShow accepts the date and the week in cycle.
			if(custDay.length()>1){
			if(custDay.length()>index+1){
			 char ch=custDay.charAt(index+1);
			 if (Utils.isNumeric(ch)){
				 String value=String.valueOf(ch);
				 if(custDay.length()>index+2){
					 char ch2=custDay.charAt(index+2);
					 if(Utils.isNumeric(ch2)){
					 value+=String.valueOf(ch2);
					 
					 }
				 }
				 TaskDayParser parser=new TaskDayParser(new Integer(value));
				 
				 DateTime dtx= new DateTime(cal.getTimeInMillis());
				 if (parser.hasToShow(dtx, web, weekint)){
					 addDebt(cust,debt,list,conc,ismonthplan,visitmode);
					 if(useWeekInfo)matched=true;
				 }
			 }else{
				 addDebt(cust,debt,list,conc,ismonthplan,visitmode);
				 matched=true;
			 }
			
			}else{
			 addDebt(cust,debt,list,conc,ismonthplan,visitmode);
			 if(useWeekInfo)matched=true;	
			}
			}else{
			 addDebt(cust,debt,list,conc,ismonthplan,visitmode);
			 if(useWeekInfo)matched=true;
			}
			
		}
		
		return matched;
	}	
	
	
	
	
	
	private static void addDebt(Customer cust, double debt,ArrayAdapter<String> list, SalesModule conc,boolean ismonthplan,boolean visitmode) {
	  
	  
	  String add2="";
	  
	  
	  // A check mark and today's sales appear when sentToday holds this customer under today's
	  // date key.
	  String toda=Utils.getDateAAAADDMMStr(Calendar.getInstance(),0);
	  if (sentToday.get(toda)!=null){
	      HashMap myygid=(HashMap)sentToday.get(toda);
	      if (myygid.get(cust.getID())!=null){
	          double sales=Double.parseDouble(((String)myygid.get(cust.getID())));
	          add2="\u2714"+"  "+conc.cf.format(((int)(sales)))+" ";
	          if(conc.isTablet){
	              // On tablets the VAT-inclusive amount is added, for example 200 at 20 % gives
	              // (120*200)/100 = 240.
	              double salesvat=((100+conc.vatpercent)*sales)/100;
	              add2+="("+conc.cf.format(salesvat)+") ";
	          }
	          
	      }
	      
	            
	  }
	  
	  String custName=null;
	  String add0="";
	  if(!visitmode){add0="\u260E ";}
	  try{
		  String paev=cust.getDay(); if (paev==null) paev="";
		  if (paev.equals("M") || paev.equals("W")){paev+="*Ü*";}
		  paev="";
		  if(conc.logistics){
			   String loo= cust.getLogistics(); if (loo==null)loo="";
		       custName = add2+add0+loo+" "+cust.getName().replaceAll("_", " ")+" "+paev;
		  }else{
		       custName = add2+add0+cust.getName().replaceAll("_", " ")+" "+paev;
		  }
	  }catch(Exception e){}
	  String s = conc.getCustAdd(cust);
	  
	  
 	  
	  
	  
	  String txt=custName.replaceAll(",", ", ");
	  
	  // Customers marked by markForVisiting get the "@today@" prefix.
	  if(cust.isWillBeVisitedToday()){txt="@"+conc.getStringR(R.string.today)+"@ "+txt;}  
	  
 	  if (debt!=0 && !ismonthplan){
 		txt=txt+"\n"+conc.getStringR(R.string.debtstring)+": "+debt+"\n"+s;
 	  }
 	  else if (ismonthplan){
 		 counter2++;
 		 String planDays="";
 		 if(cust.getDay()!=null && cust.getDay().trim().length()>0){
 			String manual="";
 			if(conc.visits!=null && conc.visits.get(cust.getID())!=null){manual="MANUAL ";}
 			planDays="VISIT "+manual+cust.getDay();
 		 }
 		  if(cust.getCallDay()!=null && cust.getCallDay().trim().length()>0){
 			  planDays+=" CALL "+cust.getCallDay();
		  }
 		txt="        "+planDays+" "+txt+"\n"+cust.getID().toString()+"\n"+cust.getAddress().replaceAll(",", ", ");
 	  }else{
 		txt=txt+"\n"+" "+"\n"+s;
 	  }
 	  
 	  
	  if(lastVisit!=null && lastVisit.trim().length()>0 && !ismonthplan){
		  txt=txt+" ||"+lastVisit+"||";
	  }
	  // In the dialog list a row is added only when the list already holds a row, such as the
	  // header that generateCustomers adds first. Month-plan rows are always offered.
	  if(list.getCount()==0 && !ismonthplan){
		  } else {
		        // Identical text is never added twice, so a customer matched through both visit
		        // and call with the same text shows once.
		        if(add(txt,list)){
		            list.add(txt); pointer.add(cust.getID()+"");
		  }
	  }	
	}

	
	
	/**
	 * Linear scan; returns false when any existing row equals txt exactly.
	 */
	private static boolean add(String txt, ArrayAdapter<String> list) {
	    boolean ret=true;
	    for (int i=0;i<list.getCount();i++)
		{
			if(list.getItem(i).equals(txt)){
			    ret=false;
			}
			
		}
		return ret;
	}



	public ListView getListLW() {
		return listLW;
	}

	/**
	 * The new view gets the same row adapter, so pointer still matches its rows.
	 */
	public void setListLW(ListView listLW) {
		this.listLW = listLW;
		this.listLW.setAdapter(list);
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
				
		// "Close" cancels the dialog, and the plan button hands the month-plan work to the
		// activity before dismissing.
		if (arg1==DialogInterface.BUTTON_POSITIVE){this.cancel();}
		if (arg1==DialogInterface.BUTTON_NEGATIVE){
			
			conc.startMonthPlanSendingTask();
			
			dismiss();
		}
		if (arg1==DialogInterface.BUTTON_NEUTRAL){
		    this.markForVisiting();		    
		}
		
	}




	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		if(arg0==choiceSP){
			generateCustomers(false, choiceSP.getSelectedItemPosition());
		}
		if(arg0==modeCHSP){
			// Position 0 is the visit day and anything else the call day; the list is rebuilt with
			// the same day choice.
			if(modeCHSP.getSelectedItemPosition()==0){mode=true;}else{mode=false;}
			generateCustomers(false, choiceSP.getSelectedItemPosition());
		}
		
		
	}




	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

/**
 * Returns the colour of a plain colour background, or 0 for any other background; onItemClick uses
 * LTGRAY as the mark of a selected row.
 */
public static int getBackgroundColor(TextView textView){
    Drawable drawable =  textView.getBackground();
    int color = 0;
    if(drawable instanceof ColorDrawable){
      ColorDrawable colorDrawable = (ColorDrawable) drawable;
        color = colorDrawable.getColor();
    }
    return color;
  }


@Override
public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    if(arg0==listLW){
                      Customer cc=(Customer) conc.kliendid.get(pointer.get(arg2));
                      // Without "todayvisitmail", a click only shows the customer's open order
                      // status, or a hint to close the window.
                      if(conc.getProperties().getProperty("todayvisitmail") ==null){
                        if (cc!=null && cc.openOrderStatus!=null){conc.setStatus(cc.openOrderStatus);}
                              else{
                                      conc.setStatus(R.string.closewindow);
                              }
                      }else{
                          // Toggle the row in the selected list
                          if(this.selected==null){selected=new ArrayList();}
                          // Clicking a row toggles its grey background and its ID in selected,
                          // which markForVisiting reads later.
                          if (getBackgroundColor((TextView)arg1)==Color.LTGRAY){ // Has selected status
                              arg1.setBackgroundColor(Color.WHITE);
                              arg1.setSelected(false);
                              selected.remove(pointer.get(arg2));  
                          }else{
                              arg1.setBackgroundColor(Color.LTGRAY);
                              arg1.setSelected(true);
                              selected.add(pointer.get(arg2));
                              
                          if (cc!=null && cc.openOrderStatus!=null){conc.setStatus(cc.openOrderStatus);}
                                     
                          }
                          
                          
                      }
                      
    }
   
}




@Override
public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
    if(arg0==listLW){
          
          // A long click refreshes the debt data for the row's customer and then shows its debt
          // list. Returning false leaves the event unconsumed.
          conc.testDebt(pointer.get(arg2), true);
          DialogShowers.showDebtList((Customer) conc.getKliendid().get(pointer.get(arg2)), conc);
          
    }
    return false;
}




}
