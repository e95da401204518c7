package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Loader {

	/**
	 * Builds CrmInfo task records either from the JSON cache or from customertask.txt. Besides
	 * returning them, it adds them to the task lists of matching customers in kliendid.
	 */
	public Vector loadCustomerTaskInfo( HashMap kliendid , SalesModule sm, boolean reloadCustomerTaskOnly, boolean reloadAssetTaskOnly) throws IOException 
	{
		Vector retVector  = new Vector();
		
		org.json.simple.JSONArray jsonArray = new org.json.simple.JSONArray();
		// && binds tighter than ||, so consoleMode alone selects the JSON path; otherwise
		// webtasking must be "true" and a consolepass must be stored.
		if ( "true".equals( sm.mjProps.getProperty("webtasking" ) ) && sm.sharedPrefs.getString( "consolepass" , null ) != null || sm.consoleMode )
		{

    		if ( !reloadCustomerTaskOnly ) 
    		{
    			try 
    			{
    				boolean cachExpired = true;
    	    		//if oh customer list. we load it anyway if it's older than 2 hours. 
    				File lastModFil = new File( sm.tempdir +"customertask.json");
    	    		// A cache younger than 2 hours is reused unless TASKER_MODE forces a fetch.
    	    		if ( lastModFil != null && !Utils.isSomeHoursAgo(lastModFil.lastModified() , 2  ) )
    				{
    					cachExpired = false;
    				}
    	    		if ( cachExpired ||  sm.TASKER_MODE )
    	    		{
    	    			ReportingService srv = sm.getNewServ();
    	    			JSONParser parser = new JSONParser();
    	    			// The response is parsed before the cache is deleted, so a failed fetch or
    	    			// a non-array reply leaves the previous customertask.json in place.
    	    			org.json.simple.JSONArray jsonCompanyList = (org.json.simple.JSONArray) parser.parse( srv.getTaskList( sm.SUPERVISOR_MODE ) );
    
    	    			File delFile = new File( sm.tempdir +"customertask.json");
    	    			if ( delFile.exists() )
    	    				delFile.delete();
    	    			
    	    			// Keys are removed from each task before it is cached. The reader below
    	    			// only ever parses the cached file, so it sees only the keys that remain.
    	    			for ( Iterator iterator = jsonCompanyList.iterator(); iterator.hasNext(); ) 
    	    			{
    	    				JSONObject jsonCompany = (JSONObject) iterator.next();
    	    				String taskID = (String) jsonCompany.get("code");
    	    				
    	    				//kustutame off info
    	    				JSONObject customer = (JSONObject) jsonCompany.get("customer");
    	    				
    	    				if ( customer != null )
    	    				{
        	    				if ( customer.containsKey("company") )
    						    	customer.remove("company");
        	    				if ( customer.containsKey("created") )
    						    	customer.remove("created");
        	    				if ( customer.containsKey("modified") )
    						    	customer.remove("modified");
        	    				if ( customer.containsKey("blocked") )
    						    	customer.remove("blocked");
        	    				if ( customer.containsKey("credit") )
    						    	customer.remove("credit");
        	    				if ( customer.containsKey("person") )
    						    	customer.remove("person");
        	    				if ( customer.containsKey("perphone") )
    						    	customer.remove("perphone");
        	    				if ( customer.containsKey("city") )
    						    	customer.remove("city");
        	    				if ( customer.containsKey("zipcode") )
    						    	customer.remove("zipcode");
        	    				if ( customer.containsKey("paymterm") )
    						    	customer.remove("paymterm");
        	    				if ( customer.containsKey("payer") )
    						    	customer.remove("payer");
        	    				if ( customer.containsKey("credit") )
    						   		customer.remove("credit");
        	    				if ( customer.containsKey("numberOfFiles") )
    						    	customer.remove("numberOfFiles");
    	    				}
    	    				   	    				
    	    				//kustutame dupe tasklogs
    	    				org.json.simple.JSONArray jsonTaskLogsList = (org.json.simple.JSONArray) jsonCompany.get("tasklogs");
    	
    	    				// Each task must carry tasklogs, replies and files arrays, and each
    	    				// reply a files array. A missing one throws NullPointerException, and
    	    				// the outer catch ends the refresh after the old cache file was
    	    				// already deleted.
    	    				for ( Iterator logiterator = jsonTaskLogsList.iterator(); logiterator.hasNext(); ) 
    	    				{
    	    					JSONObject logObject = (JSONObject) logiterator.next();
    	    					if ( logObject.containsKey("company") )
    	    						logObject.remove("company");
    	    					if ( logObject.containsKey("created") )
    	    						logObject.remove("created");	
    	    					
    	    				}
    	    				    	    					    					    				
    	    				//kustutame company responses
    	    				org.json.simple.JSONArray jsonREPList = (org.json.simple.JSONArray) jsonCompany.get("replies");
    	    				for ( Iterator logiterator = jsonREPList.iterator(); logiterator.hasNext(); ) 
    	    				{
    	    					JSONObject delFRep = (JSONObject) logiterator.next();
    	    					if ( delFRep.containsKey("company") )
    	    						delFRep.remove("company");
    	    					if ( delFRep.containsKey("created") )
    	    						delFRep.remove("created");
    	    					
    	    					org.json.simple.JSONArray jsonFilesList = (org.json.simple.JSONArray) delFRep.get("files");
    	    					for ( Iterator fiterator = jsonFilesList.iterator(); fiterator.hasNext(); ) 
        	    				{
        	    					JSONObject delFileObj = (JSONObject) fiterator.next();
        	    					if ( delFileObj.containsKey("id") )
        	    						delFileObj.remove("id");
        	    					if ( delFileObj.containsKey("created") )
        	    						delFileObj.remove("created");
        	    					if ( delFileObj.containsKey("size") )
        	    						delFileObj.remove("size");
        	    				}
    	    				}
    
    	    				//kustutame dupe files
    	    				org.json.simple.JSONArray jsonFiles = (org.json.simple.JSONArray) jsonCompany.get("files");
    	    				for ( Iterator iterator2 = jsonFiles.iterator(); iterator2.hasNext(); )
    	    				{
    	    					JSONObject delfileObj = (JSONObject) iterator2.next();
    	    					if ( delfileObj.containsKey("id") )
    	    						delfileObj.remove("id");
    	    					if ( delfileObj.containsKey("created") )
    	    						delfileObj.remove("created");
    	    					if ( delfileObj.containsKey("size") )
    	    						delfileObj.remove("size");
    						}
    	    				
    	    				if ( jsonCompany.containsKey("company") )
    	    					jsonCompany.remove("company");
    	    				if ( jsonCompany.containsKey("completedLocation") )
    	    					jsonCompany.remove("completedLocation");
    	    				if ( jsonCompany.containsKey("modified") )
    	    					jsonCompany.remove("completedLocation");
    	    				
    	    				jsonArray.add(jsonCompany);	    				
    	    			}
    	    			
    	    			
    	    			// The trimmed array is written in one go after all tasks are processed.
    	    			Utils.saveToFile( sm.tempdir +"customertask.json",  jsonArray.toJSONString() );  
    					boolean cachExpired2 = true;
    		    		//task texts are loaded again only if not loaded today
    					File tasTxtFil = new File( sm.tempdir +"tasktext.json");
    		    		// Task texts are fetched at most once per calendar day. Fetch errors are
    		    		// ignored, and a null reply keeps the old file.
    		    		if ( tasTxtFil != null && Utils.isSameDay(tasTxtFil.lastModified() ) )
    					{
    						cachExpired2 = false;
    					}
    	    			if ( cachExpired2  )
    	    			{
    	    				try 
    	    				{
    							String fullJsonTxt = srv.getTaskText();
    	    					if ( fullJsonTxt != null )
    	    					{
    	    						Utils.saveToFile( sm.tempdir +"tasktext.json",  fullJsonTxt );
    	    					}
    						} catch (Exception e) 
    						{
    								
    						}	
    	    			}
    	    		}  
    		} catch (Exception e1) 
    		{
    			e1.printStackTrace();
    		}
    			
    		}
    		try 
    		{
    			JSONParser parser = new JSONParser();
    			org.json.simple.JSONArray jsonCompanyList = null;
    			// reloadCustomerTaskOnly wins if both flags are set. Only that flag skips the
    			// server refresh above; reloadAssetTaskOnly still refreshes customertask.json
    			// first.
    			if ( reloadCustomerTaskOnly )
    				jsonCompanyList = (org.json.simple.JSONArray) parser.parse(new FileReader( sm.tempdir +"currcusttask.json") );
    			else if ( reloadAssetTaskOnly )
    				jsonCompanyList = (org.json.simple.JSONArray) parser.parse(new FileReader( sm.tempdir +"currassettask.json") );
    			else
    				jsonCompanyList = (org.json.simple.JSONArray) parser.parse(new FileReader( sm.tempdir +"customertask.json") );
    			
    			for ( Iterator iterator = jsonCompanyList.iterator(); iterator.hasNext(); ) 
    			{
    				JSONObject jsonCompany = (JSONObject) iterator.next();    				
    				// The id must be a JSON integer (json-simple yields Long); a missing id
    				// becomes the string "null".
    				String taskID = ""+(Long) jsonCompany.get("id");
    				String headerName = (String) jsonCompany.get("header");
    				String meaasge = (String) jsonCompany.get("message");
    				
    				String crMAgent = null;
    				String crMAgentname = null;
    				String compMAgent = null;
    				String compMAgentname = null;
    				String acceptMAgent = null;
    				String acceptMAgentname = null;
    				String seenMAgent = null;
    				String seenMAgentname = null;
    				String startedMAgentname = null;
    				String endedMAgentname = null;
    				
    				long reminder = 0l;
    				
    				if ( jsonCompany.get("reminder")  != null )
    					reminder = (Long) jsonCompany.get("reminder");
    				// "created" is required. Unboxing a missing value throws NullPointerException,
    				// which is caught by the outer handler and stops every task after this one.
    				long created = (Long) jsonCompany.get("created");
    				long completed = 0l;
    				
    				Long completedLong = (Long) jsonCompany.get("completed");
    				if ( completedLong != null )
    					completed = completedLong;
    				
    				long seen = 0l;
    				long accepted = 0l;
    				long started = 0l;
    				long ended = 0l;
    				
    				long closed = 0l;
    				Long closedLong = (Long) jsonCompany.get("closed");
    				if ( closedLong != null )
    					closed = closedLong;
    				
    				String coID = null;
    				String coName = null;
    				String coAadr = "";
    				String invItemCode = null;
    				String invItemName = null; 
    				String invItemNFCTAG = null;
    				
    				Vector replysVector = new Vector();
    				Vector fileVector = null;
    				
    				try {
    					org.json.simple.JSONArray jsonFList = (org.json.simple.JSONArray) jsonCompany.get("files");
    					if ( jsonFList != null )
    					{
    						for ( Iterator iterator2 = jsonFList.iterator(); iterator2.hasNext(); ) 
        					{
        						JSONObject fLine = (JSONObject) iterator2.next();
        						if ( fileVector == null )
        							fileVector = new Vector();
        						String fileId = ""+(Long) fLine.get("id");
        						String fname = (String) fLine.get("filename");
        						String furl= (String) fLine.get("url");
        						WebPhotoInfo wf = new WebPhotoInfo( fileId );
        						wf.name = fname;
        						wf.url = furl;
        						// Files of closed tasks and files without a url are dropped.
        						// fileVector stays null when there are no files, but becomes an
        						// empty Vector when all of them are filtered out.
        						if ( furl != null && closed == 0 )
        						{
        							fileVector.add( wf );
        						}
        					}
    					}	
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				
    				try 
    				{
    					org.json.simple.JSONArray jsonREPList = (org.json.simple.JSONArray) jsonCompany.get("replies");
    					if ( jsonREPList != null )
    					{
    						for ( Iterator iterator2 = jsonREPList.iterator(); iterator2.hasNext(); ) 
        					{
        						JSONObject jsonREP = (JSONObject) iterator2.next();
        						String repValue = (String) jsonREP.get("message");
        						Long repTimestamp = (Long) jsonREP.get("created");
        						CrmInfo ci = new CrmInfo("reply");
        						ci.setMeaasge( repValue );
        						try {
        							// A missing reply timestamp makes new Date throw; the reply is
        							// kept without a timestamp.
        							Date repTDate = new Date( repTimestamp );
        							ci.setTimestamp( Utils.getYYYYpMMpDDpTimeNiceString( repTDate ) );
        						} catch (Exception e) {
								}
        						try {
        							// A missing replyManager leaves the reply's agent unset.
        							String userCode = (String) ((JSONObject) jsonREP.get("replyManager")).get("code");
            						String userName = (String) ((JSONObject) jsonREP.get("replyManager")).get("name");
            						ci.setAgent(userCode);
            						ci.setAgentname( Utils.deCode( userName ) );	
								} catch (Exception e) {
								}
        						Vector fileVec = null;
        						org.json.simple.JSONArray filesArray = (org.json.simple.JSONArray) jsonREP.get("files");
        						if ( filesArray != null )
        						{
        							for ( Iterator iterator3 = filesArray.iterator(); iterator3.hasNext(); )
        							{
        								JSONObject fline = (JSONObject) iterator3.next();
        								if ( fileVec == null )
        									fileVec = new Vector();
        								
        								WebPhotoInfo wphoto = parsePhoto( fline );
        								String curl= (String) fline.get("url");
        								
        								// parsePhoto runs on every entry, but only entries with a
        								// url are kept.
        								if ( curl != null )
        									fileVec.add( wphoto );					
        							}	
        						}
        						ci.files = fileVec;
        						replysVector.add( ci );
        					}
    					}	
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
					//Taskmanagers
					String taskManagers = null;
					try 
					{
						org.json.simple.JSONArray jsonTMList = (org.json.simple.JSONArray) jsonCompany.get("managers");
						if(jsonTMList != null)
						{
							for ( Iterator iterator2 = jsonTMList.iterator(); iterator2.hasNext(); ) 
							{
								JSONObject jsonMGR = (JSONObject) iterator2.next();
								String managerCode =(String)jsonMGR.get("code");
								// Manager codes are joined with "|", e.g. "A1|B2"; the result
								// stays null when there are none.
								if (taskManagers==null)
									taskManagers = managerCode;
								else
									taskManagers += "|"+managerCode;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try 
 					{
 						org.json.simple.JSONArray jsonTaskLogsList = (org.json.simple.JSONArray) jsonCompany.get("tasklogs");
 						if ( jsonTaskLogsList != null )
 						{
 							for ( Iterator logiterator = jsonTaskLogsList.iterator(); logiterator.hasNext(); ) 
 	 	    				{
 	 	    					JSONObject logLine = (JSONObject) logiterator.next();
 	 	    					String logKey = (String) logLine.get("key");
 	 	    					Long longVal = (Long) logLine.get("longValue");
 	 	    					// A log entry without a manager throws and ends log processing for
 	 	    					// this task only; values already taken are kept. For a repeated
 	 	    					// key, the last entry wins.
 	 	    					String mcode = (String) ((JSONObject)logLine.get("manager")).get("code");
 	 	    					String mname = (String) ((JSONObject)logLine.get("manager")).get("name");
 	 	    					if ( logKey.equals("taskAccepted") )
 	 	    					{
 	 	    						acceptMAgent = mcode;
 	 	    						acceptMAgentname = mname;
 	 	    						accepted = longVal;
 	 	    					}
 	 	 						
 	 	    					if ( logKey.equals("taskComplete") )
 	 	    					{
 	 	    						compMAgent = mcode;
 	 	    						compMAgentname = mname;
 	 	    						// A taskComplete log overrides the task's own "completed"
 	 	    						// value.
 	 	    						completed = longVal;
 	 	    					}
 	 	    					
 	 	    					if ( logKey.equals("taskEnded") )
 	 	    					{
 	 	    						ended = longVal;
 	 	    						endedMAgentname = mname;
 	 	    					}
 	 	    					
 	 	    					if ( logKey.equals("taskStarted") )
 	 	    					{
 	 	    						started = longVal;
 	 	    						startedMAgentname = mname;
 	 	    					}
 	 	    					
 	 	    					if ( logKey.equals("taskSeen") )
 	 	    					{
 	 	    						seenMAgent = mcode;
 	 	    						seenMAgentname = mname;
 	 	    						seen = longVal;
 	 	    					}
 	 	    				}
 						}
 	    				
 	    				
 					} catch (Exception e) {
 						e.printStackTrace();
 					}
    				
    				try {
    					JSONObject companyObject = (JSONObject) jsonCompany.get("customer");
        				// "" + null yields "null", so a customer without a code gets coID "null".
        				// coID stays null only when "customer" is absent.
        				coID = ""+companyObject.get("code");
        				coName = ""+companyObject.get("name");
        				
        				String coStreet = (String) companyObject.get("street");
        				
        				if ( coStreet != null )
        					coAadr = coStreet;
        				
        				String coCity = (String) companyObject.get("city");
        				if ( coCity != null )
        					coAadr = (coAadr+" "+coCity).trim();
        				
        				String coZip = (String) companyObject.get("zipcode");
        				if ( coZip != null )
        					coAadr = (coAadr+" "+coZip).trim();
    				} catch (Exception e) {
    				}        				
    				
    				// Tasks without a customer object are kept under the id "none" with an empty
    				// name.
    				if ( coID == null )
    				{
    					coID = "none";
    					coName = "";
    				}else
    				{
    					if ( sm.TASKER_MODE )
        				{
        					//kui pole veel siis paneme ka ashposse
        					Customer cust = new Customer( coID , coName );
        					if ( coAadr != null )
        						cust.setAddress(coAadr);
        					// The customer is added only if sm.kliendid lacks it; the four
        					// collections are updated together so they stay in step.
        					if ( sm.kliendid.get(coID ) == null )
        					{
        						sm.sortedClients.add( coID );
        						sm.kliendid.put(coID, cust);
        						
        						sm.customerPointer.add( coID );
    							sm.allCustomers.add( coID );
        					}
        				}	
    				}
    				
    			
    				
    				//overrite custloc
    				String overLocate = (String) jsonCompany.get("location");
    				// A task-level location replaces the customer address, even when it is an
    				// empty string.
    				if ( overLocate != null )
    					coAadr = overLocate;
    				
    				try 
    				{
    					JSONObject cmObj = (JSONObject) jsonCompany.get("createdManager");
        				// Missing code or name become the string "null"; without a createdManager
        				// both stay null and no agent is set.
        				crMAgent = ""+cmObj.get("code");
        				crMAgentname = ""+cmObj.get("name");
    				} catch (Exception e) 
    				{
    				}
    				
    				
    				try 
    				{
    					JSONObject inventObj = (JSONObject) jsonCompany.get("inventoryItem");
    					invItemCode = ""+inventObj.get("code");
    					invItemName = ""+inventObj.get("name");
    					// Without an inventoryItem the asset fields stay null.
    					invItemNFCTAG = ""+inventObj.get("nfcTag");
    				} catch (Exception e) 
    				{
    				}
    				
    				// Closed tasks are never returned. coID is non-null by this point.
    				if ( coID != null && closed == 0 )
    				{
    					try 
    					{
    						CrmInfo ci = new CrmInfo( coID );
    						ci.setQuestid( taskID);
    						ci.setMeaasge( meaasge);
    						ci.setReminder(reminder);
    						ci.setHeader( headerName );
    						ci.taskcreated = created;
    						ci.replys = replysVector;
    						ci.files = fileVector;
    						Date taskCreatedDate = new Date( created );
    						String tDateS = Utils.getYYYYpMMpDDpTimeNiceString( taskCreatedDate );
    						ci.setTimestamp( tDateS );
    						ci.invItemCode = invItemCode;
    						ci.assetcode = invItemCode;
    						ci.assetname = invItemName;
    						ci.assetnfc = invItemNFCTAG;
    						ci.taskManagers = taskManagers;
    						// A task counts as done either through a positive completed time or
    						// through a taskComplete log entry.
    						if ( completed > 0 )
    						{
    							ci.taskcompleted = completed;
    							ci.setDone(true);
    						}
    							
    						if ( crMAgent != null )
    						{
    							ci.setAgent( crMAgent );
    							ci.setAgentname( crMAgentname );
    						}
    						if ( seenMAgent != null ) 
    							ci.agentnameSeen = seenMAgentname;
    						if ( startedMAgentname != null ) 
    							ci.agentnameStarted = startedMAgentname;
    						if ( endedMAgentname != null ) 
    							ci.agentnameEnded = endedMAgentname;
    						
    						if ( acceptMAgent != null ) 
    						{
    							ci.agentAccepted = acceptMAgent;
    							ci.agentnameAccepted = acceptMAgentname;	
    							ci.taskaccepted = accepted;
    						}
    						
    						if(compMAgent!=null)
    						{
    							ci.agentCompleted=compMAgent;
    							ci.agentnameCompleted=compMAgentname;
    							ci.setDone(true);
    						}
    						
    						ci.taskseen = seen;
    						ci.taskstarted = started;
    						ci.taskended = ended;
    						ci.setCustname( coName );
    						if ( coAadr.trim().length() > 0 )
    							ci.custaadr = coAadr.trim();
    						
    						// Attachment is decided by the kliendid argument, not sm.kliendid.
    						// contains() relies on CrmInfo equality to avoid adding the same task
    						// twice.
    						if ( kliendid.get(coID) != null ) // ehk listab kui see klient on meie listis
    						{
    							Customer customer = (Customer) kliendid.get(coID ); 
    							ArrayList taskList = customer.getTaskInfo();
    							if ( taskList == null )
    								taskList = new ArrayList();
    							if ( !taskList.contains( ci ) )
    								taskList.add( ci );
    							customer.setTaskInfo( taskList );
    							
    							retVector.add( ci );
    							
    						}else if ( "none".equals( coID ) )
    						{
    							retVector.add( ci );
    						}else if ( sm.TASKER_MODE || sm.MAINTANCE_MODE  )
    						{
    							if ( taskManagers != null && taskManagers.contains(sm.getAgent()) )
    							{
    								retVector.add( ci );
    							}else
    							{
    								retVector.add( ci );
    							}
    						}
						} catch (Exception e) 
    					{	
    						e.printStackTrace();
						}
    				}
				}
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	
    		
		}else
		{
    		loadTaskDoneInfo();
    		
    		File file = new File( sm.getDirIn() +"customertask.txt");
    		if ( file.exists() )
    		{
    			FileReader fileR = new FileReader(file);
    			BufferedReader pReader = new BufferedReader(fileR);
    			while ( true  )
    			{
    				String text = pReader.readLine();
    				// Each line is decoded before it is split.
    				text = Utils.deCode( text );
    				if ( text == null )
    					break;
    				// Field order is
    				// custId;timestamp;agentname;agentid;value;header;taskid;answid;reminder;photo;state.
    				// StringTokenizer skips empty fields, so "c1;;Ann" puts "Ann" into timestamp
    				// and shifts every later field left.
    				StringTokenizer st = new StringTokenizer(text, ";");
    				
    				String agentid = null;
    				String agentname = null;
    				String timestamp = null;
    				String value = null;
    				String status = null;
    				String photo = null;
    				String taskid = null;
    				String answid = null;
    				String custId = null;
    				String header = null;
    				boolean done = false;
    				long reminder = 0l;
    				
    				if (st.hasMoreTokens() )
    				{
    					custId = st.nextToken();
    				}else
    				{
    					// A line with no tokens is skipped.
    					continue;
    				}
    				
    				if (st.hasMoreTokens() )
        			{
        	            timestamp = st.nextToken();
        			}
    				
        			if ( st.hasMoreTokens() )
        	            agentname = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
        	            agentid = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
        	          value = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
        	            header = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
                        taskid = st.nextToken();
        			
        			if ( st.hasMoreTokens() )
                        answid = st.nextToken();
        			
        			
        			if ( st.hasMoreTokens() )
        			{
                        String remSring = st.nextToken();
                        try {
                        	// A non-numeric reminder leaves the value at 0.
                        	reminder = Long.parseLong(remSring);
						} catch (Exception e) 
						{
							//forget id
						}
        			}
        			
        			if ( st.hasMoreTokens() )
                        photo = st.nextToken();
        			
        			
        			if ( st.hasMoreTokens() )
			        {
        				String oState = st.nextToken();
                        // State "1" marks the task done and records its taskid in sm.taskdoneVEC,
                        // at most once.
                        if ( oState.equals("1") )
                        {
                        	done = true;
                        	//kui see state siia tuli siis mingi nr on juba registreeritud via...
                        	if ( !sm.taskdoneVEC.contains( taskid ) )
                        		sm.taskdoneVEC.add( taskid ); 
                        }
                            
			        }
        			if ( custId != null )
        			{
        				CrmInfo crmInfo = new CrmInfo( custId );
            			crmInfo.setAgentname( agentname );
            			crmInfo.setAnswid( answid );
            			crmInfo.setTimestamp( timestamp );
            			crmInfo.setMeaasge( value );
            			crmInfo.setQuestid( taskid );
            			// status is never read from the line, so it is always null here.
            			crmInfo.setStatus( status );
            			crmInfo.setPhoto(photo);
            			crmInfo.setHeader( header );
            			crmInfo.setDone( done );
            			crmInfo.setAgent(agentid);
            			crmInfo.setReminder(reminder);
            			
            			if ( kliendid.get(custId) != null )
            			{
            				//uuden lisamine loastatistika vektorisse
            				try 
            				{
                				crmInfo.setCustname( ((Customer)kliendid.get(custId)).getName() );
							} catch (Exception e) {
							}
            				retVector.add( crmInfo);
            				
                			ArrayList list = ((Customer)kliendid.get(custId)).getTaskInfo();
                			if ( list == null )
                				list = new ArrayList();
                			
                			// Unlike the JSON path, no duplicate check is made before adding.
                			list.add( crmInfo );
                			((Customer)kliendid.get(custId)).setTaskInfo( list );
                			
            			}else if ( sm.TASKER_MODE || sm.MAINTANCE_MODE )
            			{
            				// In tasker or maintenance mode, lines for unknown customers are
            				// returned but not attached to any customer.
            				retVector.add( crmInfo); 
            			}
        			}
        			
    			}
    			fileR.close();
    			pReader.close();
    			
    		}
			
		}		
		// The result is empty when no source yields a task.
		return retVector;
	}
}
