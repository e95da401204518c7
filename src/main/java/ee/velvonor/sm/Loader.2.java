package ee.velvonor.sm;

import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Loads saved data files from the working directories and fills the sales module with them,
 * and creates the demo data files.
 */
public class Loader {
	 
	
	private SalesModule sm = null; 
	
	
		 
	public void makeDemoFiles() {
		  String PATH = sm.appDir  + "/download/";
		  File file = new File(PATH);  
		  if (!file.exists())
			 file.mkdirs();
		   
		  
		  sm.dirIn = PATH;
		  sm.setAgentId("demo");
	        
		  sm.mjProps = new Properties();
		  sm.mjProps.put("from", "demo");
		  sm.mjProps.put("email", "demo");
		  sm.mjProps.put("license", "demo");
		  sm.mjProps.put("agent", "demo");
		  
		  String sisu= new String("001;   Old Tallinn Liqeur 0.5l (12) [22];7.75;12;111;111;0.0;0.0;4894128021094;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0; ;-2.0\n002;   Cookies SongFestival 125gr. (18) [79];0.94;18;79;222;0.0;5.0;4770107240475;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0; ;-2.0\n003;   CannedFish VyrtsiKilu 150g (24) [1933];2.05;24;1933;222;0.0;10.0;4770107240147;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0;1;-2.0\n004;   Rakvere Sousage 500g (18) [131];10.97;18;131;222;0.0;23.0;4770107240116;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0;2;-2.0\n005;   ALeCoq Red Stout beer 1.5l pet (6) [83];2.55;6;83;111;0.0;23.0;4770107240154;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0;2;-2.0\n006;   V\u00ef\u00bf\u00bdrska MineralWater 0,5l glass (12) [1880];1.05;12;1880;222;0.0;10.0;4770107240185;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0;1;-2.0\n007;   Leibur RyeBread (1);33.33;1;-1;222;0.0;5.0;4770107240215;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0; ;-2.0\n008;   Kalev Chocolate Bar 'Tallinn' 200gr (24) [382];0.56;24;222; ;0.0;20.0;4770107240192;0.0;pc.; ; ;20; ; ;0; ;0;0.0;0.0; ; ; ; ; ; ;0.0; ;-2.0; ; ;0; ;-2.0\n");
		  Utils.saveToFile(PATH+"tooted.txt", sisu); 
		  sisu = new String("%2\nK001;Shop Selver Rannarootsi ,Haapsalu ;309.7;.Tallinna_mnt34,Haapsalu,Estonia,10211.;0.0;R; ; ; ; ;K7489;0.0; ; ;0; ;0; ;1;13;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK002;DHL Estonia Office;62.42;.Veiveriu_g.117_Kaunas,Lithuania.;0.0;K; ; ; ; ;A9488;0.0; ; ;0; ;0; ;1;14;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK003;ABC Supermarket Solaris Center;0;.Estonia pst 8 ,Tallinn Estonia.;0.0;R; ; ; ; ;A10538;0.0; ; ;0; ;0; ;1;14;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK004;Aldi Shop Nr.22 ;0;.Igaunijas_Iela,Riga,LV20547.;0.0;R; ; ; ; ;A10538;0.0; ; ;0; ;0; ;1;14;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK005;Maxima Hypermarket V-347;0;.Tartu_g14,Vilnius,Lithuania.;0.0;R; ; ; ; ;A10538;0.0; ; ;0; ;0; ;1;14;0;2;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \nK006;Your Neibghour Next Door;0;.Around_the_Corner.;0.0; ; ; ; ; ;KA110;0.0; ; ;0; ;0; ;1; ;0;0;0.0;0.0; ;0.0; ; ; ; ;0; ; ; ; ; ;0.0;0;0; ; ; ;-1.0;-1.0;0;0; ;0.0; \n%1\n");
		  Utils.saveToFile(PATH+"demo.mte", sisu);
		  sisu=new String("111;Estonian Spirits;1\n222;Estonian Food;1;1\n");
		   
		  Utils.saveToFile(PATH+"prodgroup.txt", sisu); 
		  
		  sisu = new String("K001;001;3;0;0;10-02;0;0;0;3.3.=.=.=.;0; K001;003;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K001;004;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K001;005;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K002;008;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K002;003;1;0;0;10-02;0;0;0;=.1.1.=.=.;0; K002;004;2;0;0;10-02;0;0;0;2.=.=.=.=.;0;\n");
		  Utils.saveToFile(PATH+"klienditoode.txt", sisu); 
		  
		  
	}

	
	  
	
	public void loadCustDeguInfo() {
		File f = new File(sm.getDirIn() + "custdegu.cam");
	    	if(f.exists()) {
	    		try {
	    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
	    			
	    			sm.custDeguHash = (HashMap) ois.readObject();
	    			ois.close();
	    			
	    			  
	    		}
	    		catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	}
	
	
	 
	public void loadWillBeVisitedToday() {
		File f = new File("willbetoday.day");
		if (!f.exists()) {
			
			f = new File(sm.getDirIn() + "willbetoday.day");	
		}
    	if(f.exists() && Utils.isToday(f.lastModified())) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.willBeVisited = (HashMap) ois.readObject();
    			ois.close();
    			if (sm.willBeVisited.size() > 0) {
    				Iterator itera = sm.willBeVisited.keySet().iterator();
    				while (itera.hasNext()) {
    					String cuid = ""+itera.next();
    					if (sm.kliendid.get(cuid) != null) {
    						Customer cc = (Customer) sm.kliendid.get(cuid);
    						cc.setWillBeVisitedToday(true);
    					}
    				}
    			}
    		}
    		catch(Exception e) {
    		 
    			e.printStackTrace();
    		}
    	}
		
	}
	
	public void loadCustCampInfo() {
		File f = new File(sm.getDirIn() + "custcamp.cam");
	    	if(f.exists()) {
	    		try {
	    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
	    			
	    			sm.custCampHash = (HashMap) ois.readObject();
	    			ois.close();
	    			
	    			  
	    		}
	    		catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	}
	
	public void loadCrmHashInfo() {
		File f = new File(sm.getDirIn() + "crm.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			
    			sm.crmHash = (HashMap) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadrest() {
		
	 
		File f = new File(sm.tempdir + "restinfo.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.restInfo = (Vector) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			sm.restInfo = new Vector<>();
    		}
    	}
	}
	
	public void loaduserrest() {
		File f = new File(sm.tempdir + "restuserinfo.obj");
		System.out.println("restUserinfo "+f.exists()+" "+f.getName());
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.restUserInfo = (Vector) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			sm.restUserInfo = new Vector<>();
    		}
    	}
	}
	
	public void loadTaskDoneInfo() {
		File f = new File(sm.getDirIn() + "taskdone.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			
    			sm.taskdoneVEC = (Vector) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			sm.taskdoneVEC = new Vector<>();
    		}
    	}
	}
	
	public void loadTaskHashInfo() {
		File f = new File(sm.getDirIn() + "task.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			
    			sm.taskHash = (HashMap) ois.readObject();
    			ois.close(); 
    		}
    		catch(Exception e) {
    			// an unreadable task file is dropped
    			f.delete();
    		}
    	}
	}
	
	public void loadCustMemoReminders() {
		File f = new File(sm.getDirIn() + "custreminderdates.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.custReminderDates = (HashMap) ois.readObject();
    			ois.close();
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}

	}
	
	 
	private double parseDouble(String s) {
		s.replace(',', ' ');
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (Utils.isNumeric(ch)) {
				sb.append(ch);
				continue;
			}
			if (ch == ',')
				continue;
			if (ch == ' ')
				sb.append("");
		}
		return Double.valueOf(sb.toString());
	}
	
	public void loadManagerToAgentInfo() {
		new File("managehash.obj");
	 
		File f = new File(sm.getDirIn() + "managehash.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.managerToAgent = (HashMap) ois.readObject();
    			ois.close();
    			 
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	
	public void loadManagerData() throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(sm.getDirIn() + "managerdata.txt"));
         
        
	 	 
        String line;
        while(true)  {
        	line = br.readLine();
        	if (line ==null) {
        		break;
        	}
        	StringTokenizer st = new StringTokenizer(line, ";");
        	ManagerData md = new ManagerData();
        	Customer cust = null;
     	 
            
        	if (st.hasMoreTokens()) { 
        		 
        		md.setClientID(st.nextToken());
        			cust = (Customer) sm.getKliendid().get(md.getClientID());
        			// customers with manager data are marked with "*=*" after the name
        			if (cust != null) {
        				if (cust.getName().trim().indexOf("*=*") == -1)
        					cust.setName(cust.getName()+"*=*");
        			}
        			if (st.hasMoreTokens()) { 
        				md.setDate(st.nextToken());
        				if (st.hasMoreTokens()) {
        					String sum = st.nextToken().trim();
        					
        					md.setSum(parseDouble(sum));
        					if (st.hasMoreTokens()) {
        						md.setLineCount(new Integer(st.nextToken()));
        						if (st.hasMoreTokens()) {
        							md.setText(st.nextToken());
        							if (st.hasMoreTokens()) {
        								md.setLattitude(parseDouble(st.nextToken()));
        								if (st.hasMoreTokens())
        									md.setLongitude(parseDouble(st.nextToken()));
        							}
        						}
        					}
        				}
        			}
        	}
        if (cust != null) {
        	ArrayList vv;
        	if (sm.managerData.get(md.getClientID()) != null) {
        			vv = (ArrayList) sm.managerData.get(md.getClientID());
        			vv.add(md);
        			sm.managerData.put(md.getClientID(), vv);
        	}
        	else {
        			vv = new ArrayList();
        			vv.add(md);
        			sm.managerData.put(md.getClientID(), vv);
        	}
        }
        sm.MANAGER_MODE = true;
        
        }
       
	}
	
	
	
	public void loadSuperVisorFillInfo() {
		File f = new File(sm.getDirIn() + "supvisfillhash.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.superVisorFill = (HashMap) ois.readObject();
    			ois.close();
    			 
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadDocNumVec() { 
		File f = new File(sm.getDirIn() + "docnumvec.vec");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.docNums = (Vector) ois.readObject();
    			ois.close();
    			 
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	} 
	}
	
	
	public void leaveToVec(Vector vec, int aa) {
		
	}

	public void loadPictureVec() {
		File f = new File(sm.getDirIn() + "pictvec.vec");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.pictVec = (HashMap) ois.readObject();
    			ois.close();
    	  
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadCommentsInfo() { 
		File f = new File(sm.getDirIn() + "comments.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.comHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.comHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					String comme = (String) sm.comHash.get(custID); 
    					cust.setComment(comme);
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	
    	
	}
	
	
	 
	public void loadShipModememInfo() {
		File f = new File(sm.getDirIn() + "shipmodemem.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.shipModeHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.shipModeHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					String mode = (String) sm.shipModeHash.get(custID);
    					cust.setShipmode(mode);
    					System.out.println(cust.getName()+" "+mode);
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	
    
	}
	
	 
	
	public void loadDelDaysInfo() {
		
		File f = new File(sm.getDirIn() + "deldays.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.deldaysHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.deldaysHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					Date date = (Date) sm.deldaysHash.get(custID);
    					cust.setShipDate(date);
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    		 
    			e.printStackTrace();
    		}
    	}
    	
    	
    
	}
	
	
	 
	
	public void loadPayDaysInfo() {
		File f = new File(sm.getDirIn() + "paydays.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.paydaysHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.paydaysHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					Integer date = (Integer) sm.paydaysHash.get(custID);
    					cust.setPaymTerm(date);
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    		 
    			e.printStackTrace();
    		}
    	}
    	
    	
    
	}
	
	
	 
	public void loadCustPictsInfo() {
		File f = new File(sm.getDirIn() + "custpicts.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.custpictHash = (HashMap) ois.readObject();
    			ois.close();
    			Iterator enumer = sm.custpictHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					String comme = (String) sm.custpictHash.get(custID); 
    					cust.photoname = comme;
    				}
    			}
    			
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadPhotoData() {
		File f = new File(sm.getDirIn() + "photodata.vec");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.photoDataVec = (HashMap) ois.readObject();
    			ois.close();
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}	
    	}
	}
	
	
	
	 
	public void loadCustSignaInfo() {
		File f = new File(sm.getDirIn() + "custsignas.obj");
    	if(f.exists())  {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.custsignHash = (HashMap) ois.readObject();
    			ois.close();
    			
    			Iterator enumer = sm.custsignHash.keySet().iterator();
    			while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer cust = (Customer)sm.kliendid.get(custID);
    					String comme = (String) sm.custsignHash.get(custID);
    					cust.signaturePict = comme;
    				}
    			}
    			 
    		}
    		catch(Exception e) {
    			 
    			e.printStackTrace();
    		}
    	}
	}
	
	public void loadDelayInfo() {
		File f = new File(sm.getDirIn() + "delays.obj");
    	if(f.exists()) {
    		try {
    			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    			sm.delaysRunning = (HashMap) ois.readObject();
    			Iterator enumer = sm.delaysRunning.keySet().iterator();
				while(enumer.hasNext()) {
    				String custID = (String) enumer.next();
    				if(sm.kliendid.get(custID) != null) {
    					Customer customer = (Customer)sm.kliendid.get(custID);
    					Calendar.getInstance();
    					Date dd = new Date (Long.parseLong((String) sm.delaysRunning.get(custID)));
    					// delays that have run out are reported to the view handler
    		    		if(dd.before(new Date())) {
    		    			Message m = new Message();
    		    			m.what = 371;
    		    			Bundle bb = new Bundle();
    		    			bb.putString("1", custID);
    		    			m.setData(bb);
    		    			sm.myViewUpdateHandler.sendMessage(m);
    		    			
    		    		}
    				}
    			}
    			ois.close();
		        
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}	
    	}
	}
}
