package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// Reads various data files from the input directory and fills the sales
// module's collections with their contents.
public class Loader
{


	private SalesModule sm = null;
	/**
	 * Returns a copy ordered by ascending value. Values must be mutually Comparable. The sort is
	 * stable, so equal values keep the source map's order. A null map is returned as null.
	 */
	static Map sortByValue(Map map) {
        Map result;
		if (map != null)
		{
			List list = new LinkedList(map.entrySet());
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
				}
			});
			result = new LinkedHashMap();
			for (Iterator it = list.iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				result.put(entry.getKey(), entry.getValue());
			}

		}
		else
		{
			result = map;
		}
		return result;
	}



	public void loadPhotoGroups() throws IOException
	{
		FileReader rtr;
		BufferedReader br;
		try
		{
		rtr = new FileReader(sm.getDirIn() + "photogroups.txt");
		br = new BufferedReader(rtr);
		// The maps are recreated only after the file opens. A missing file keeps the previous
		// maps.
		sm.photoGroups = new TreeMap();
        sm.photoTypes = new TreeMap();
		while (true)
		{
			String line = Utils.deCode(br.readLine());

			if (line != null)
			{
				StringTokenizer st = new StringTokenizer(line, ";");
				if (st.hasMoreTokens())
				{
					String modeID = (String) st.nextToken();
					if (st.hasMoreTokens())
					{
						String modeName = (String) st.nextToken();
						// Three or more fields make the line a photo type and two make it a photo
						// group. The third field's value is not used.
						if (st.hasMoreTokens())
						{
							st.nextToken();
							sm.photoTypes.put(modeID, modeName);
						}
						else
						{
							sm.photoGroups.put(modeID, modeName);
						}
					}
				}
			}
			else
			{
				break;
			}
		}
		br.close();
		rtr.close();
		}
		catch (java.io.FileNotFoundException ex)
		{
		}		
		// The JSON tag list is read unless phgroups.file is "true". Once it parses, it replaces
		// whatever the text file loaded. If it is missing or unparsable, the text-file maps stay.
		// A failure partway through leaves only the tags read so far.
		boolean frjson = true;
		if("true".equals(sm.mjProps.getProperty("phgroups.file"))) frjson = false;
		if(frjson)
		{
			JSONParser parser = new JSONParser();
			try
			{
				Object obj = parser.parse(new FileReader(sm.tempdir+"phototags.json"));
				org.json.simple.JSONArray tagList = (org.json.simple.JSONArray) obj;
				Iterator<JSONObject> iterat =  tagList.iterator();
				sm.photoGroups = new TreeMap();
				sm.photoTypes = new TreeMap();
				while (iterat.hasNext())
				{
					JSONObject cob = (JSONObject)iterat.next();
					String code = (String)cob.get("code");
					String name = (String)cob.get("name");
					Boolean b = (Boolean)cob.get("active");
					String type = (String)cob.get("type2");
					// Only type2 "Primary" becomes a group. Any other type becomes a photo type.
					if(type.equals("Primary"))
					{
						sm.photoGroups.put(code, name);
					}
					else
					{
						sm.photoTypes.put(code, name);
					}
				}			
			}
			catch(Exception e)
			{

			}
		}
	}
	
	
	/**
	 * Each line is one customer id. Unknown ids are ignored, and a missing or unreadable file
	 * changes nothing.
	 */
	public void loadAskSupervisor2()
	{
		FileReader rtr;
		BufferedReader br;
		try
		{
			rtr = new FileReader(sm.getDirIn() + "asksup2.txt");	
			br = new BufferedReader(rtr);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					Customer kl = (Customer) sm.kliendid.get(line);
					if (kl != null)
					{
						kl.setSuperVisor2Fill(true);
					}
				}
				else
				{
					break;
				}
			}
		}
		catch (IOException ex)
		{
		}
	}
	
	
	/**
	 * Returns null when the file is missing and an empty map when it has no usable lines. Lines
	 * with fewer than two fields are skipped, and a repeated id keeps its last name.
	 */
	public HashMap loadPriceListModes() throws IOException
	{
	    FileReader rtr;
	    BufferedReader br;
	    HashMap pricelistMode = null;
	    try
	    {
	      rtr = new FileReader(sm.getDirIn() + "pricelistmode.txt");
	      br = new BufferedReader(rtr);
	      pricelistMode = new HashMap();
	      while (true)
	      {
	        String line = Utils.deCode(br.readLine());

	        if (line != null)
	        {
	          StringTokenizer st = new StringTokenizer(line, ";");
	          if (st.hasMoreTokens())
	          {
	            String modeID = (String) st.nextToken();
	            if (st.hasMoreTokens())
	            {
	              String modeName = (String) st.nextToken();
	              pricelistMode.put(modeID, modeName);
	            }
	          }
	        }
	        else
	        {
	          break;
	        }
	      }
	      br.close();
	      rtr.close();
	    }
	    catch (java.io.FileNotFoundException ex)
	    {
	    }
	    return pricelistMode;
	}	
	
	public void loadOfferItems(HashMap kliendid) throws IOException
	{
		String line = null;
		File f;
		InputStreamReader is;
		BufferedReader br;
		f = new File(sm.getDirIn() + "offer.txt");

		if (f.exists())
		{
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				line = Utils.deCode(br.readLine());
				if (line != null)
				{
					// Line layout is customerId;item;amount;price;docNo;date. Lines for customers
					// not in the map are ignored.
					StringTokenizer st = new StringTokenizer(line, ";");
					String id = null;
					String item = null;
					double amount = 0;
					double price = 0;
					String doknr = null;
					String date = null;
					if (st.hasMoreTokens())
					{
						id = (String) st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						item = (String) st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						// The amount must parse, or NumberFormatException leaves the method. A bad
						// price just stays 0.
						amount = Double.valueOf( (String) st.nextToken());
					}
					if (st.hasMoreTokens())
					{
						try
						{
							price = Double.valueOf( (String) st.nextToken());
						}
						catch (Exception ex)
						{}
					}
					if (st.hasMoreTokens())
					{
						doknr = (String) st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						date = (String) st.nextToken();
					}
					if (kliendid.get(id) != null)
					{
						( (Customer) kliendid.get(id)).addOfferProduct(item, amount, price, doknr, date);
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
		}
	}
	
	/**
	 * Marks every listed product out of stock in place and returns the same objects. An empty list
	 * gives null, not an empty Vector.
	 */
	public Vector loadSuperVisorProds(BufferedScrollPane list) throws IOException
	{
		Vector prods;
		Vector result = null;
		if (list.getItemCount() > 0)
		{
			result = new Vector();
			prods = list.getObjects();
			Enumeration enumer = prods.elements();
			while (enumer.hasMoreElements())
			{
				Product prod = (Product) enumer.nextElement();
				prod.setOos(true);
				result.addElement(prod);
			}
			return result;
		}
		else
		{
			return result;
		}
	}
	
	public void loadMissingItems(HashMap kliendid) throws IOException
	{
		String line = null;
		File f;
		InputStreamReader is;
		BufferedReader br;
		f = new File(sm.getDirIn() + "missing.txt");
	
		if (f.exists())
		{
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				line = Utils.deCode(br.readLine());
				if (line != null)
				{
					// Line layout is customerId;lastMissingDate;item.
					StringTokenizer st = new StringTokenizer(line, ";");
					String id = null;
					String last = null;
					String item = null;
					if (st.hasMoreTokens())
					{
						id = (String) st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						last = (String) st.nextToken();
					}
					if (st.hasMoreTokens())
					{
						item = (String) st.nextToken();
					}
					if (kliendid.get(id) != null)
					{
						((Customer) kliendid.get(id)).setLastMissingDate(last);
						((Customer) kliendid.get(id)).addLastMissingItem(item);
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
	
		}
	}
	
	
	/**
	 * Returns null when the file is missing.
	 */
	public ArrayList loadSuperVisorProds(String fileName) throws IOException
	{
		File f;
		InputStreamReader is;
		BufferedReader br;
		ArrayList result = null;
		f = new File(sm.getDirIn() + fileName);
	
		if (f.exists())
		{
			result = new ArrayList();
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						Product prod = new Product( (String) st.nextToken());
						if (st.hasMoreTokens())
						{
							prod.setName((String) st.nextToken());
							// A product is kept only when it has a name. The third field is a
							// numeric code from 1 to 19 that sets one flag. Any other code sets
							// none, and the remaining fields are still read.
							result.add(prod);
							if (st.hasMoreTokens())
							{
								String ss = ((String) st.nextToken()).trim();
								if (ss.equals("1"))
								{
									prod.setDistIsBrand(true);
								}
								else if (ss.equals("2"))
								{
									prod.setLabel(true);
								}
								else if (ss.equals("3"))
								{
									prod.setDistIsGroup(true);
								}
								else if (ss.equals("4"))
								{
									prod.setSellSpot(true);
								}
								else if (ss.equals("5"))
								{
									prod.setCustom(true);
								}
								else if (ss.equals("6"))
								{
									prod.setOos(true);
								}
								else if (ss.equals("7"))
								{
									prod.setDistKPInfo(true);
								}
								else if (ss.equals("8"))
								{
									prod.setKoneKeskoInfo(true);
								}
								else if (ss.equals("9"))
								{
									prod.setPercentInfo(true);
								}
								else if (ss.equals("10"))
								{
									prod.setGutta(true);
								}
								else if (ss.equals("11"))
								{
									// Sort kontroll
									prod.setSortCheck(true);
								}
								else if (ss.equals("12"))
								{
									// Arvu kontroll
									prod.setNumberCheck(true);
								}
								else if (ss.equals("13"))
								{
									// Share kontroll
									prod.setShareCheck(true);
								}
								else if (ss.equals("14"))
								{
									// Hinna kontroll
									prod.setPriceCheck(true);
								}
								else if (ss.equals("15"))
								{
									// Puudujate kontroll
									prod.setOOSListCheck(true);
								}
								else if (ss.equals("16"))
								{
									// Valikupakkumiste kontroll
									prod.setChoiceCheck(true);
								}
								else if (ss.equals("17"))
								{
									// Keskmised kogused
									prod.setAverageCheck(true);
								}
								else if (ss.equals("18"))
								{
									prod.setOwnMuu2(true);
								}
								else if (ss.equals("19"))
								{
									// SEL LIST PRODUCTS
									prod.setSelList(true);
								}
								// The remaining fields are positional, in the order discount
								// group, super A to E numbers, then rep value. Each one is read
								// only if all before it are present.
								if (st.hasMoreTokens())
								{
									prod.setDiscgroup( (String) st.nextToken());
									if (st.hasMoreTokens())
									{
										prod.setSuperAnr( (String) st.nextToken());
										if (st.hasMoreTokens())
										{
											prod.setSuperBnr( (String) st.nextToken());
											if (st.hasMoreTokens())
											{
												prod.setSuperCnr( (String) st.nextToken());
												if (st.hasMoreTokens())
												{
													prod.setSuperDnr( (String) st.nextToken());
													if (st.hasMoreTokens())
													{
														prod.setSuperEnr( (String) st.nextToken());
														if (st.hasMoreTokens())
														{
															prod.setRepValue((String) st.nextToken());
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
	
		}
		return result;
	}
	
	/**
	 * Same as the list-pane variant. An empty Vector yields null, and the products passed in are
	 * modified.
	 */
	public Vector loadSuperVisorProds(Vector list) throws IOException
	{
		Vector prods;
		Vector result = null;
		if (list.size() > 0)
		{
			result = new Vector();
			prods = list;
			Enumeration enumer = prods.elements();
			while (enumer.hasMoreElements())
			{
				Product prod = (Product) enumer.nextElement();
				prod.setOos(true);
				result.addElement(prod);
			}
			return result;
		}
		else
		{
			return result;
		}
	}
	
	public void loadSuperVisorMonthVisits(HashMap kliendid) throws Exception
	{
		if (sm.superVisorFill != null && sm.superVisorFill.size() > 0)
		{
			Iterator enumer = sm.superVisorFill.keySet().iterator();
			Calendar cal = Calendar.getInstance();
			String mm = "" + (cal.get(Calendar.MONTH) + 1);
			if (mm.length() == 1)
			{
				mm = "0" + mm;
			}
			// The year and zero-padded month are joined into one yyyymm number, so March 2024
			// becomes 202403 and compares directly with the same number built from a stored visit
			// date.
			int current = Integer.parseInt("" + cal.get(Calendar.YEAR) + mm);
			int olemasolev;
			String delay = sm.getProperties().getProperty("supervisordelay");
			int delayInt = 0;
			if (delay != null)
			{
				delayInt = Integer.parseInt(delay);
				// On or before the delay day, every customer's supervisor flag is cleared,
				// whatever the stored visit dates say. A non-numeric supervisordelay throws out of
				// the method.
				if (delayInt >= cal.get(Calendar.DAY_OF_MONTH))
				{
					Iterator en = kliendid.values().iterator();
					while (en.hasNext())
					{
						Customer c = (Customer) en.next();
						c.setSuperVisorFill(false);
					}
				}
			}
			// A customer's flag is also cleared when the stored visit falls in the current month
			// and after the delay day. With a delay of 5, a visit on the 9th of this month clears
			// it, and one on the 3rd does not.
			while (enumer.hasNext())
			{
				String custid = (String) enumer.next();
				Customer c = (Customer) kliendid.get(custid);
				if (c != null)
				{
					Calendar ca = Calendar.getInstance();
					ca.setTime( (Date) sm.superVisorFill.get(custid));
					String montho = "" + (ca.get(Calendar.MONTH) + 1);
					// Without the zero pad, September 2024 would give 20249 and never equal the
					// padded current value.
					if (montho.length() == 1)
					{
						montho = "" + 0 + montho;
					}
					olemasolev = Integer.parseInt("" + ca.get(Calendar.YEAR) + montho);
					if (olemasolev == current && ca.get(Calendar.DAY_OF_MONTH) > delayInt)
					{
						c.setSuperVisorFill(false);
					}
				}
			}
		}
	}
	
	/**
	 * Each line of the file is one reason, kept as read.
	 */
	public Vector loadVisitReasons() throws IOException
	{
		File f;
		InputStreamReader is;
		BufferedReader br;
		Vector result = null;
		f = new File(sm.getDirIn() + "visitreason.txt");
	
		if (f.exists())
		{
			result = new Vector();
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					result.addElement(line);
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
	
		}
		// A reasontext preference, split on commas, replaces the file's lines entirely. The result
		// is null only when neither source exists.
		if (sm.sharedPrefs.getString("reasontext", null) != null)
		{
			result = new Vector();
			StringTokenizer st = new StringTokenizer(sm.sharedPrefs.getString("reasontext", null), ",");
			while (st.hasMoreTokens())
			{
				String value = st.nextToken();
				result.add(value);
			}
		}
		return result;
	}

	public TreeMap loadOrderTypes(String agent) throws IOException
	{
		File f;
		InputStream is;
		BufferedReader br;
		TreeMap result = null;
		String add = "";
		// Each agent has its own subdirectory for order types.
		if(agent != null) add = agent+"/";
		f = new File(sm.getDirIn() + add+"ordertype.txt");

		if (f.exists())
		{
			result = new TreeMap();
			is = new FileInputStream(f);
			// These files are read as cp1257, while the other loaders use the platform default
			// charset.
			br = new BufferedReader(new InputStreamReader(is,"cp1257"));
			// the first line is a header
			br.readLine();
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						String code = st.nextToken();
						String value = st.nextToken();
						result.put(code, value);
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}

		}
		return result;
	}	
	public ArrayList loadCommentTexts() throws IOException
	{
		File f;
		InputStream is;
		BufferedReader br;
		ArrayList result = null;
		f = new File(sm.getDirIn() + "commenttext.txt");

		if (f.exists())
		{
			result = new ArrayList();
			is = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(is,"cp1257"));
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					result.add(line);
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}

		}
		return result;
	}		
	
	public ArrayList loadRepriceReasons(String manager) throws IOException
	{
		File f;
		InputStream is;
		BufferedReader br;
		ArrayList result = null;
		String add = "";
		if(manager != null) add = manager + "/";
		f = new File(sm.getDirIn() + add+"repricereason.txt");

		if (f.exists())
		{
			result = new ArrayList();
			is = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(is,"cp1257"));
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						try
						{
							// Each reason is stored as an Agent of code and text. A line with only
							// one field is skipped.
							Agent ag = new Agent(st.nextToken(), st.nextToken());
							result.add(ag);		
						}
						catch(Exception e)
						{
						}
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}

		}
		return result;
	}
	
	public ArrayList loadReturnReasons(String manager) throws IOException
	{
		File f;
		InputStream is;
		BufferedReader br;
		ArrayList result = null;
		String add = "";
		if(manager != null) add = manager + "/";
		f = new File(sm.getDirIn() + add+"returnreason.txt");

		if (f.exists())
		{
			result = new ArrayList();
			is = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(is,"cp1257"));
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						try
						{
							// A line with only one field is skipped here too, since its exception
							// is swallowed.
							Agent ag = new Agent(st.nextToken(), st.nextToken());
							result.add(ag);		
						}
						catch(Exception e)
						{
						}	
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}

		}
		return result;
	}	

	public void loadMarkedProducts() throws IOException
	{
		File f;
		InputStreamReader is;
		BufferedReader br;
		String line = null;
		f = new File(sm.getDirIn() + "markedproducts.txt");
		if (f.exists())
		{
			is = new FileReader(f);
			br = new BufferedReader(is);
			while (true)
			{
				line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						String id = (String) st.nextToken();
						st.nextToken();
						String status = (String) st.nextToken();
						Product pr = (Product) sm.getTooted().get(id);
						if (pr != null)
						{
							if (status.indexOf("a") != -1)
								pr.setFocus(true);
							if (status.indexOf("b") != -1)
								pr.setStatusTOP(true);
							if (status.indexOf("c") != -1)
								pr.setStatusDISC(true);
							if (status.indexOf("d") != -1)
								pr.setStatusNEW(true);
							if (status.indexOf("e") != -1)
								pr.setStatusOUT(true);
						}
					}
				}
				else
				{
					is.close();
					br.close();
					break;
				}
			}
		}
	}	

	public ArrayList loadinventoryDetail()
	{
		ArrayList result = new ArrayList();
		try
		{
			FileReader rtr = new FileReader(sm.getDirIn() + "inventprods.txt");
			BufferedReader br = new BufferedReader(rtr);
			if(sm.questnames == null) sm.questnames = new HashMap();
			if(sm.questgroups == null) sm.questgroups = new HashMap();
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					// Line layout is id;name;group[;secondGroup]. A line with an id and name but
					// no group ends the loop. The items read before it are still returned.
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						String dealerID = (String) st.nextToken();
						if (st.hasMoreTokens())
						{
							Product dealer = new Product(dealerID);
							dealer.setName((String) st.nextToken());
							dealer.setGroup((String) st.nextToken());
							if (st.hasMoreTokens())
							{
								dealer.setGroupSecond((String) st.nextToken());
								sm.questgroups.put(dealer.getID(), dealer.getGroupSecond());
							}
							dealer.setDistIsGroup(true);
							result.add(dealer);
							// Each item's group text becomes the name of its question header,
							// keyed by item id.
							QuestHeader hea = new QuestHeader();
							hea.name = dealer.getGroup();
							sm.questnames.put(dealer.getID(), hea);
						}
					}
				}
				else
				{
					break;
				}
			}
			br.close();
			rtr.close();
		}
		catch (Exception ex)
		{
		}
		return result;
	}	
	public ArrayList loadWarehouses()
	{
		ArrayList result = new ArrayList();
		try
		{
			FileReader rtr = null;
			// The agent's own warehouse.txt is preferred over the shared one.
			File j = new File(sm.getDirIn() + sm.agent +"/"+ "warehouse.txt");
			if(j.exists())
			{
				rtr = new FileReader(sm.getDirIn() + sm.agent +"/"+"warehouse.txt");				
			}
			else
			{
				rtr = new FileReader(sm.getDirIn() + "warehouse.txt");
			}
			// warehouse2.txt, when present, takes precedence over both the agent's and the shared
			// warehouse.txt.
			File j1 = new File(sm.getDirIn() + "warehouse2.txt");
			if(j1.exists())
			{
				rtr = new FileReader(sm.getDirIn() + "warehouse2.txt");				
			}
			
			
			BufferedReader br = new BufferedReader(rtr);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					StringTokenizer st = new StringTokenizer(line, ";");
					if (st.hasMoreTokens())
					{
						String dealerID = (String) st.nextToken();
						if (st.hasMoreTokens())
						{
							Dealer dealer = new Dealer(dealerID);
							dealer.setName((String) st.nextToken());							
							result.add(dealer);
						}
					}
				}
				else
				{
					break;
				}
			}
			br.close();
			rtr.close();
		}
		catch (Exception ex)
		{
		}
		return result;
	}	
	
	public ArrayList loadOutcome()
	{
		ArrayList result = new ArrayList();
		try
		{
			// Shared outcomes come first and the agent's own are appended after them. Either file
			// may be absent.
			FileReader rtr = new FileReader(sm.getDirIn() + "outcome.txt");
			BufferedReader br = new BufferedReader(rtr);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					result.add(line);
				}
				else
				{
					break;
				}
			}
			br.close();
			rtr.close();
		}
		catch (Exception ex)
		{
		}
		try
		{
			FileReader rtr = new FileReader(sm.getDirIn() +sm.agent +"/"+ "outcome.txt");
			BufferedReader br = new BufferedReader(rtr);
			while (true)
			{
				String line = Utils.deCode(br.readLine());
				if (line != null)
				{
					result.add(line);
				}
				else
				{
					break;
				}
			}
			br.close();
			rtr.close();
		}
		catch (Exception ex)
		{
		}
		return result;
	}	
	
}
