/*
 * Turns the app's stored field data into uploads and reports. sendPictures walks the images
 * folder, uploads each file or queues REST upload entries for it, then moves it into the history
 * folder or deletes it. sendReport runs once per calendar day from the stored "lastreport" time up
 * to a cutoff. For each day it reads the history objects, writes a CSV file that is mailed or sent
 * to storage, builds a semicolon body with marker-prefixed rows, and queues JSON day, worktime and
 * visit entries. Both methods add to the shared conc.restInfo / sm.restInfo queue, save it to
 * restinfo.obj and hand it to Utils.setSendRestMsg at the end.
 */
package ee.velvonor.sm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static methods; all state lives in the SalesModule passed in, its
 * properties, shared preferences and restInfo queue.
 */
public class Reporter {

	/**
	 * Runs over every entry in appDir/images once. A per-file exception is printed and that file
	 * is left in place, so it is picked up again on the next call.
	 */
	public static void sendPictures(SalesModule sm) {

		// In rest mode files are not pushed to storage here; instead two REST entries are queued
		// per file whose name has the customer braces.
		boolean restB = Utils.toBoolean(sm.getProperties().getProperty("makerest"));

		boolean savefile = false;
		// Rest mode, the savepictures property and photo message mode all keep the file by moving
		// it to history instead of deleting it; the queued upload entry later reads from that
		// history folder.
		if ("true".equals(sm.getProperties().getProperty("savepictures")) || restB || sm.messModePhoto) {
			savefile = true;
		}

		// Builds a key-sorted copy of photoTypes; one-character keys get a leading zero so string
		// order matches number order up to 99, e.g. "2" becomes "02" and sorts before "10".
		Iterator<?> e = sm.photoTypes.keySet().iterator();
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		while (e.hasNext()) {
			String key = e.next() + "";
			String nimi = sm.photoTypes.get(key) + "";
			if (key.length() == 1) {
				key = "0" + key;
			}
			sorted.put(key, nimi);
		}

		// subNames holds the padded keys in sorted order; a photo choice number n from a file name
		// picks entry n-1 from it.
		ArrayList<String> subNames = new ArrayList<String>();
		Iterator<?> sortedKeyIter = sorted.keySet().iterator();
		while (sortedKeyIter.hasNext()) {
			subNames.add((String)sortedKeyIter.next());
		}
		String PATH = sm.appDir + "/images/";

		File file = new File(PATH);
		// saadame becomes true once the folder has at least one entry, which later triggers the
		// done message even if every file failed.
		boolean saadame = false;
		if (file.exists()) {
			String[] list = file.list();
			for (int i = 0; i < list.length; i++) {
				String name = list[i];
				saadame = true;
				try {
					File teekond = new File(PATH + name);
					// Subfolders such as history are skipped, so moved files are not processed
					// again.
					if (!teekond.isDirectory()) {

						if (!restB) {
							// Outside rest mode a file is sent only when aws.send is set; a failed
							// send throws so the move or delete below is skipped for that file.
							if (sm.mjProps.getProperty("aws.send") != null) {
								String path = sm.mjProps.getProperty("aws.send") + "/supervisor/";
								if (!Utils.sendAWS(PATH + name, sm.mjProps, path, "", sm)) {
									throw new IOException("AWS was not sent PICTURES");
								}
							}

						} else {
							// Only names containing both braces are parsed; others fall through to
							// the move or delete.
							if (name.indexOf("{") != -1 && name.indexOf("}") != -1) {
								String phgroup = null;
								String phchoice = null;
								// Read before the file is moved, while it is still at PATH + name.
								long made = new File(PATH+name).lastModified();
								if (name.indexOf("{") != -1) {
									JSONObject value = new JSONObject();
									// The company field defaults to the module email and is
									// replaced by the restcompany property when set.
									String restCompany = sm.email;
									if (sm.mjProps.getProperty("restcompany") != null) {
										restCompany = sm.mjProps.getProperty("restcompany");
									}
									// Lazily creates the shared queue so entries from several
									// files and later calls go into one list.
									if (sm.restInfo==null) {
										sm.restInfo = new Vector<MyJSON>();
									}
									// Name layout parsed here: for "A1-{C42}[X_Y].3.jpg" agent is
									// "A1" (text before the first dash), custid is "C42", phgroup
									// is "X_Y" and phchoice is "3" (between the first and last
									// dot). A name without a dash throws, which is caught per
									// file.
									String agent = name.substring(0,name.indexOf("-"));
									String custid = name.substring(name.indexOf("{")+1, name.indexOf("}"));
									if (name.indexOf("[") != -1) {
										phgroup = name.substring(name.indexOf("[")+1, name.indexOf("]"));
									}
									// A name with fewer than two dots leaves phchoice null.
									try {
										phchoice = name.substring(name.indexOf(".")+1, name.lastIndexOf("."));
									} catch (Exception eee) {
									}
									// Entries are queued only for customers found in the loaded
									// customer table; unknown ids still get the file moved or
									// deleted.
									Customer cc = (Customer)sm.getKliendid().get(custid);
									if (cc != null) {
										String cuname = Utils.remText(cc.getName(), custid);
										// In supervisor console mode the street and city are
										// appended to the display name unless the name already
										// contains them.
										if (sm.consoleMode && sm.SUPERVISOR_MODE) {
											String str = cc.restStreet;
											if (str!=null) {
												if (!cuname.contains(str)) {
													cuname += " " +str;
												}
											}
											String cy = cc.restCity;
											if (cy!=null) {
												if (!cuname.contains(cy)) {
													cuname += " " +cy;
												}
											}
										}

										value.put("agentid",agent);
										value.put("agentname",sm.getAgentname());
										value.put("custid",custid);
										value.put("custname",cuname);
										value.put("filename",Utils.cleanLitLatEst(name));

										// The "filesize" field carries the last-modified time in
										// milliseconds; when that is 0 (unknown) the current time
										// is used.
										if (made > 0) {
											value.put("filesize",made);
										} else {
											value.put("filesize", Calendar.getInstance().getTimeInMillis());
										}

										value.put("uploaddate",Utils.jsonDate(new Date()));
										// A group containing "_" becomes a list of tag codes, one
										// per token, e.g. "X_Y" gives codes "X" and "Y"; without
										// "_" the group is sent as one photogroup string.
										if (phgroup != null) {
											if (phgroup.contains("_")) {
												JSONArray arr = new JSONArray();
												StringTokenizer st = new StringTokenizer(phgroup, "_");
												while (st.hasMoreTokens()) {
													JSONObject tag = new JSONObject();
													String gname = st.nextToken().trim();
													tag.put("code", gname);
													arr.put(tag);
												}
												// The numeric choice adds one more tag; a non-number
												// or an index outside subNames is silently ignored.
												if (phchoice!=null) {
													try {
														int ind = Integer.parseInt(phchoice)-1;
														JSONObject tag = new JSONObject();
														tag.put("code", Utils.getPHCode(sm.photoTypes,Utils.getPHCode(sm.photoTypes,subNames.get(ind))));
														arr.put(tag);
													} catch (Exception ex) {
													}
												}
												value.put("phototags",arr);
											} else {
												value.put("photogroup", phgroup);
											}
										}
										// Choice "3" maps through subNames entry 2 to a photo
										// code; if parsing or lookup fails the raw choice text is
										// sent instead.
										if (phchoice!=null) {
											try {
												int ind = Integer.parseInt(phchoice)-1;
												value.put("photosubgroup",Utils.getPHCode(sm.photoTypes, subNames.get(ind)));
											} catch (Exception ex) {
												value.put("photosubgroup",phchoice);
											}
										}
										if (sm.mjProps.getProperty("phonenumber") != null) {
											value.put("msisdn",sm.mjProps.getProperty("phonenumber"));
										}
										value.put("company",restCompany);
										value.put("country",sm.country);

										// The log entry carries the JSON metadata; it is queued
										// before the file entry so the two stay paired in order.
										MyJSON restLog = new MyJSON();
										restLog.setUrl("https://api.salesapp.example/rest/fileuploadlog/");

										restLog.setJson(Utils.deCode(value.toString()));
										sm.restInfo.add(restLog);

										// The second entry marks itself as a file upload and
										// points into the history folder that the move below
										// fills.
										MyJSON restFile = new MyJSON();
										restFile.setUrl("https://api.salesapp.example/rest/fileupload/");

										restFile.setJson(sm.appDir + "/images/history/" + Utils.cleanLitLatEst(name));
										restFile.setSendfile(true);
										sm.restInfo.add(restFile);

										// The queue is saved after each file so queued entries
										// survive a crash; a save failure is only printed.
										try {
											Utils.saveObject(sm.restInfo, sm.tempdir + "restinfo.obj");
										} catch (IOException eee) {
											eee.printStackTrace();
										}

									}
								}
								try {
									int ind = Integer.parseInt(phchoice);
									Utils.getPHCode(sm.photoTypes, subNames.get(ind));
								} catch (Exception ex) {
								}
							}
						}


						// Existence is rechecked because an earlier step may already have removed
						// the file.
						File theFile = new File(PATH + name);
						if (theFile.exists()) {
							// The history folder is created on first use; renameTo's result is not
							// checked.
							if (savefile) {
								File his = new File(PATH + "history");
								if (!his.exists()) {
									his.mkdir();
								}
								theFile.renameTo(new File(PATH + "history/" + name));
							} else {
								theFile.delete();
							}
						}
						// Each processed non-folder file is recorded in the email report log.
						sm.saveEmailReport("PICTURE -> " + name, false);
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			// Tells the view handler, with message code 277, that picture sending finished; the
			// text goes under bundle key "3".
			if (saadame) {
				Message m = new Message();
				m.what = 277;
				Bundle bb = new Bundle();
				bb.putString("3", sm.getStringR(R.string.sendingpictures) + " " + sm.getStringR(R.string.done));
				m.setData(bb);
				sm.myViewUpdateHandler.sendMessage(m);
			}
		}
		// Hands the whole queue, including entries from earlier calls, to the REST sender.
		if (sm.restInfo != null) {
			Utils.setSendRestMsg(sm.restInfo,sm);
		}
	}

	/**
	 * Builds and sends one day report per day not yet reported. pbinfo may be null; then the group
	 * and dealer columns and the plan section are left out. Errors inside a day are shown and that
	 * day is skipped; anything escaping the loop is written to the log in dirIn.
	 */
	public static void sendReport(PlanBonusInfo pbinfo, SalesModule conc) {
		try {
			// Optional pre-step driven by report.checkforold: reads the bracketed, comma-separated
			// day list from contactactivity.json and removes days that have history files.
			if (conc.mjProps.getProperty("report.checkforold") != null) {
				File f = new File(conc.tempdir + "contactactivity.json");
				if (f.exists()) {
					String st = Utils.readFile(f, "UTF-8");
					// Strips the first and last character, the enclosing brackets, before
					// splitting on commas.
					st = st.substring(1,st.length()-1);
					ArrayList<String> daysNeeded = new ArrayList<String>(Arrays.asList(st.split(",")));
					String[] s;
					File histDir = new File(conc.getHistoryDir());

					Calendar cur = Calendar.getInstance();
					// Truncates cur to midnight so day keys compare as whole-day millisecond
					// values.
					cur.set(Calendar.MILLISECOND, 0);
					cur.set(Calendar.SECOND,0);
					cur.set(Calendar.MINUTE,0);
					cur.set(Calendar.HOUR_OF_DAY, 0);
					for (int i=1;i<15;i++) {
						cur.add(Calendar.DAY_OF_YEAR, -i);

						s = histDir.list(new ReportFilter(cur.getTime(),null));
						if (s.length>0) {
							daysNeeded.remove(cur.getTimeInMillis()+"");
						}
					}
				}
			}
			// sentSomething and hadError decide the final status text after all days.
			boolean sentSomething = false;
			boolean hadError = false;

			ArrayList<Object> ordCusts;
			String comtext, selDateStr = null;
			boolean sendExtrainfo = false;
			boolean ownInfo = false;
			// unvisited and extravisited collect customers across days and are cleared only after
			// the unvisited mail is built.
			Vector<Customer> unvisited = new Vector<Customer>();
			ArrayList<Customer> visitplanned = new ArrayList<Customer>();
			ArrayList<Customer> visitplannedprior = new ArrayList<Customer>();
			// times maps customer id to the visit start in milliseconds; the visit lines later use
			// it as the contact time.
			Hashtable<Object, String> times = new Hashtable<Object, String>();

			NumberFormat nf;
			File csv;

			Vector<Customer> extravisited = new Vector<Customer>();

			StringBuffer reportData = new StringBuffer();
			String restCompany = conc.getEmail();
			if (conc.getProperties().getProperty("restcompany")!=null) {
				restCompany = conc.getProperties().getProperty("restcompany");
			}
			StringBuffer visitTimeAndType = new StringBuffer();
			long daycontacttime;
			String lineSep = System.getProperty("line.separator");
			if (conc.restInfo==null) {
				conc.restInfo = new Vector<MyJSON>();
			}
			// sendExtrainfo controls the visit lines section; REST-only mode and makerest force it
			// on.
			sendExtrainfo = Utils.toBoolean(conc.getProperties().getProperty("dayreport.sendextrainfo"));
			ownInfo = Utils.toBoolean(conc.getProperties().getProperty("dayreport.sendowninfo"));
			boolean onlyRest = Utils.toBoolean(conc.getProperties().getProperty("sendrest.only"));
			if (onlyRest) {
				sendExtrainfo = true;
			}
			if ("true".equals(conc.getProperties().getProperty("makerest"))) {
				sendExtrainfo = true;
			}
			// This first Email object only receives credentials and port; each send later creates
			// a fresh one.
			Email email = new Email(null,conc);
			String username = conc.mjProps.getProperty("smtp.user");
			String password = conc.mjProps.getProperty("smtp.password");
			if (username != null && username.length() > 0 && password != null
					&& password.length() > 0) {
				email.setPass(password);
				email.setUser(username);
			}

			String port = conc.mjProps.getProperty("smtp.port");
			if (conc.smtpSsl) {
				email.setSsl(true);
			}
			if (port!=null) {
				if (port.length()>0) {
					email.setPort(port);
				}
			}

			File histDir = new File(conc.getHistoryDir());

			long last = 0;

			// The last report time comes from the properties file for normal agents and from
			// shared preferences for supervisor, own-zip, cleaner and console modes.
			String lastDate = conc.getProperties().getProperty("lastreport");
			Calendar cal = Calendar.getInstance();
			// For a plain agent the cutoff is today at 01:10, so today's data is not reported
			// until tomorrow; in the other modes the cutoff stays at the current moment.
			if (!conc.isManagerMode() && !conc.crmMode && !conc.SUPERVISOR_MODE && !conc.sharedPrefs.getBoolean("console.useownzip", false) && !conc.CLEANER_MODE ) {
				cal.set(Calendar.HOUR_OF_DAY, 1);
				cal.set(Calendar.MINUTE, 10);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			}
			if (conc.SUPERVISOR_MODE || conc.sharedPrefs.getBoolean("console.useownzip", false) || conc.CLEANER_MODE || conc.consoleMode) {
				lastDate = conc.sharedPrefs.getString("lastreport", null);
			}
			// rate divides the order sum before the over-limit test; it is fixed at 1 here.
			double rate = 1;
			// With no stored time the start defaults to 14 days before the cutoff
			// (1000*60*60*24*14 = 1,209,600,000 ms) and is saved at once.
			if (lastDate == null) {
				conc.getProperties().put("lastreport",
										 (cal.getTime().getTime() - (1000 * 60 * 60 * 24 * 14))
										 + "");
				lastDate = (cal.getTime().getTime() - (1000 * 60 * 60 * 24 * 14))
					+ "";
				
				// Outside console mode the value is saved with the properties file; a write error
				// is ignored.
				if (!conc.consoleMode) {
					try {
						conc.saveProps(conc.getProperties(), conc.PROPS_FILE,
								"lastreport update");
					} catch (IOException ioe) {
					}
				} else {
					SharedPreferences.Editor editor = conc.sharedPrefs.edit();
					editor.putString("lastreport", cal.getTime().getTime() + "");
					editor.commit();
				}
			}
			last = new Long(lastDate).longValue();
			// reports never go back more than 20 days
			if (last + (1000 * 60 * 60 * 24 * 20) < cal.getTime().getTime()) {
				last = cal.getTime().getTime() - (1000 * 60 * 60 * 24 * 20);
			}
			// lastCalen is the loop's moving day start; it begins at the clamped last report time.
			Calendar lastCalen = Calendar.getInstance();
			lastCalen.setTime(new Date(last));

			Date dayStart, firstContact, lastContact;
			Date dayEnd, dhistorymade, dclientselect, 
					dhistoryclient;
			String[] s;
			OrderLine line = null;
			Vector<?> prodnames;
			Vector<String> donej;
			Vector<?> vec;
			Date startTime, endTime;
			long correctedDayEnd = 0;

			Hashtable<String, Object> newprods = new Hashtable<String, Object>();
			Hashtable<String, Object> oldprods = new Hashtable<String, Object>();
			Hashtable<Object, Object> visitedCusts = new Hashtable<Object, Object>();
			Hashtable<Object, Object> visitedCustsPrior = new Hashtable<Object, Object>();
			Hashtable<String, Object> prodGroups = null;

			StringTokenizer st;
			JSONArray arrayDR = new JSONArray();
			String name;

			MilageLine linemm;
			String longitude,latitude;
			// Milage lines are loaded once and looked up per day by the date string.
			conc.milage = Utils.loadMilage(conc);
			// one report per day from the last report up to now
			for (; lastCalen.getTime().getTime() < cal.getTime().getTime(); lastCalen.add(Calendar.DAY_OF_YEAR, 1)) {
				dayStart = null;
				dayEnd = null;
				ordCusts = new ArrayList<Object>();
				// A milage line, when present, gives the first guess of the day's start and end
				// times.
				linemm = (MilageLine) conc.milage.get(Utils.getDatePlusString(lastCalen,0));
				if (linemm != null) {
					try {
						dayStart = linemm.getStartCal().getTime();
						if (linemm.getEndCal() != null) {
							dayEnd = linemm.getEndCal().getTime();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// tomorrow is lastCalen plus 24 hours, the end bound of the history filter.
				Calendar tomorrow = Calendar.getInstance();
				tomorrow.setTimeInMillis(lastCalen.getTimeInMillis());
				tomorrow.add(Calendar.HOUR_OF_DAY, 24);
				// In CRM mode without supervisor mode the filter gets no end bound.
				if (conc.crmMode && !conc.SUPERVISOR_MODE) {
					s = histDir.list(new ReportFilter(lastCalen.getTime(),null));
				} else {
					s = histDir.list(new ReportFilter(lastCalen.getTime(),tomorrow.getTime()));
				}
				// A day with no history files produces nothing and does not advance the stored
				// time.
				if (s.length > 0) {
					try {
						StringBuffer sb = new StringBuffer();
						String sep = ";";
						firstContact = null;
						lastContact = null;
						// Per-day collections are reset here so one day's totals never leak into
						// the next.
						newprods = new Hashtable<String, Object>();
						oldprods = new Hashtable<String, Object>();
						visitedCusts = new Hashtable<Object, Object>();
						visitedCustsPrior = new Hashtable<Object, Object>();
						double koguSumma = 0, koguSummaVol = 0;
						Hashtable<Object, Object> biggerSum = new Hashtable<Object, Object>();
						Hashtable<Object, Object> zeroSum = new Hashtable<Object, Object>();
						Hashtable<Object, Object> overLimitSum = new Hashtable<Object, Object>();

						longitude = " ";
						latitude = " ";
						prodGroups = new Hashtable<String, Object>();
						reportData = new StringBuffer();
						visitTimeAndType = new StringBuffer();
						correctedDayEnd = 0;
						// Column titles for the CSV; the order must match the order of appends per
						// visit row below.
						String header = sep + conc.getStringR(R.string.ordsent)
								+ sep + conc.getStringR(R.string.visittime)
								+ sep + conc.getStringR(R.string.custname)
								+ sep + conc.getStringR(R.string.custselected)
								+ sep + conc.getStringR(R.string.lastline)
								+ sep + conc.getStringR(R.string.sum5) + sep
								+ conc.getStringR(R.string.lines1);
						// Set as soon as any day has history files, even if every file later fails
						// to load.
						sentSomething = true;
						// The red line and new product columns are shown unless
						// dayreport.nooldgoodies or dayreport.nonewgoodies is "true"; the same
						// flags gate the per-row counts.
						String oldgoodie = "";
						if (!"true".equals(conc.getProperties().getProperty(
								"dayreport.nooldgoodies"))) {
							oldgoodie = sep + conc.getStringR(R.string.redline);
						}
						String newgoodie = "";
						if (!"true".equals(conc.getProperties().getProperty(
								"dayreport.nonewgoodies"))) {
							newgoodie = sep
									+ conc.getStringR(R.string.newprods);
						}
						// Header block of the CSV file with version, creation time and data load
						// time.
						sb.append("Program Version: " + conc.getVersionName() + " " + conc.getVersion()+"\n");
						sb.append("Report made Date & Time: " + Utils.getYYYYpMMpDDpTimeNiceString() + "\n");
						if (conc.loader.getValuesDate() != null) {
							sb.append("Data renewed Date & Time: " + conc.loader.getValuesDate() + "\n");
						}

						sb.append("Agentname : " + conc.getAgentname() + " " +conc.getVersionName() + " " +conc.getVersion() + "\n\n");
						
						header += newgoodie + oldgoodie + sep + conc.getStringR(R.string.comment);
						if (pbinfo != null) {
							header += sep + conc.getStringR(R.string.custgroup) + sep + conc.getStringR(R.string.dealer);
						}
						if ("true".equals(conc.getProperties().getProperty("stockcontrol"))) {
							header += sep + conc.getStringR(R.string.dealerstocks);
						}

						sb.append(header);
						sb.append(lineSep);
						daycontacttime = 0;
						arrayDR = new JSONArray();
						donej = new Vector<String>();
						
						// couDR feeds the tempId of each day report entry so ids made in the same
						// millisecond still differ.
						int couDR = 0;
						// One pass per history file; a file that cannot be read gives a null his
						// and only adds a JSON entry with an empty body.
						for (int i = 0; i < s.length; i++) {
							JSONObject jdayrep = new JSONObject();
							String signat = "";
							History his = null;
							try {
								his = (History) Utils.readObject(conc.getHistoryDir() + s[i]);
							} catch (Exception nfe) {
							}

							if (his != null) {
								// his.getDate() is when the history was made;
								// getClientSelectDate() is when the customer was picked and may be
								// null.
								dhistorymade = his.getDate();
								sb.append(sep);
								dhistoryclient = his
										.getClientSelectDate();
								sb.append(Utils.escapeCSV(Utils
										.getYYYYpMMpDDpTimeNiceString(dhistorymade))
										+ sep);
								jdayrep.put("createddate",Utils.jsonDate(dhistorymade));
								signat = Utils.jsonDate(dhistorymade);
								// dclientselect falls back to the made date when no select date
								// exists, so it is non-null whenever his is.
								dclientselect = his.getDate();
								if (his.getClientSelectDate() != null) {
									dclientselect = new Date(
											his.getClientSelectDate()
													.getTime());
								}

								// Only history made after the day start widens dayStart, dayEnd
								// and the first and last contact times.
								if (dhistorymade.getTime() > lastCalen
										.getTimeInMillis()) {
									// The first such history seeds dayStart and dayEnd when no
									// milage line gave them.
									if (dayStart == null) {
										dayStart = new Date(dhistorymade.getTime());
									}
									if (dayEnd == null) {
										dayEnd = new Date(dhistorymade.getTime());
									}

									// dayStart moves to the earliest made or select time seen.
									if (dhistorymade != null
											&& dayStart != null
											&& dhistorymade
													.before(dayStart)) {
										dayStart = new Date(
												dhistorymade.getTime());
									}
									if (dhistoryclient != null
											&& dayStart != null
											&& dhistoryclient
													.before(dayStart)) {
										dayStart = new Date(
												dhistoryclient.getTime());
									}

									// firstContact and lastContact track the earliest and latest
									// of both times; the null checks seed them from whichever time
									// exists first.
									if (dhistorymade != null
											&& firstContact == null) {
										firstContact = new Date(
												dhistorymade.getTime());
									}
									if (dhistoryclient != null
											&& firstContact == null) {
										firstContact = new Date(
												dhistoryclient.getTime());
									}

									if (dhistorymade != null
											&& firstContact != null
											&& dhistorymade
													.before(firstContact)) {
										firstContact = new Date(
												dhistorymade.getTime());
									}
									if (dhistoryclient != null
											&& firstContact != null
											&& dhistoryclient
													.before(firstContact)) {
										firstContact = new Date(
												dhistoryclient.getTime());
									}

									if (dhistorymade != null
											&& lastContact == null) {
										lastContact = new Date(
												dhistorymade.getTime());
									}
									if (dhistoryclient != null
											&& lastContact == null) {
										lastContact = new Date(
												dhistoryclient.getTime());
									}

									if (dhistorymade != null
											&& lastContact != null
											&& dhistorymade
													.after(lastContact)) {
										lastContact = new Date(
												dhistorymade.getTime());
									}
									if (dhistoryclient != null
											&& lastContact != null
											&& dhistoryclient
													.after(lastContact)) {
										lastContact = new Date(
												dhistoryclient.getTime());
									}
								}
								// Rows are written only for customers in the loaded table; with
								// dayreport.sendowninfo, customers that are not the agent's own
								// are also skipped.
								Customer cust = (Customer) conc
										.getKliendid().get(his.getCustID());
								boolean sendThisCust = true;
								if (cust != null && ownInfo && !Utils.isOwnCustomer(cust,conc.getAgent())) {
									sendThisCust = false;
								}
								// A skipped history still closes its CSV line so the row count
								// stays aligned.
								if (cust == null || !sendThisCust) {
									sb.append(lineSep);
								} else {
									reportData.append(Utils.escapeCSV(conc.getAgent()) + sep);
									jdayrep.put("agent",conc.mjProps.getProperty("agent"));
									if (conc.getAgentname()!=null) {
										jdayrep.put("agentname",conc.getAgentname());
									}
									// visitedCusts is used as a set of customer ids; customers
									// with diffBackGround also go to the priority set.
									visitedCusts.put(cust.getID(), " ");
									if (cust.diffBackGround) {
										visitedCustsPrior.put(cust.getID(), " ");

									}
									vec = his.getLines();
									double sum = 0;
									double sumvol = 0;
									int count = 0;
									int counttop = 0;
									startTime = null;
									endTime = null;
									boolean isFirst = true;
									line = null;

									// the day's sales per product group for the plan section
									for (int g = 0; g < vec.size(); g++) {
										OrderLine ol = (OrderLine) vec.elementAt(g);
										Product prod = conc.getProduct(ol.getProduct());
										if (prod != null && prod.getGroup() != null) {
											Double was = (Double) prodGroups.get(prod.getGroup());
											prodGroups.put(prod.getGroup(), (was == null ? 0 : was.doubleValue()) + ol.getDiscountPrice() * ol.getAmount());
										}
									}
									// prodnames defaults to empty so its size can be written for
									// orders without lines.
									prodnames = new Vector<Object>();
									if (vec.size() > 0) {
										// only the first order line carries the visit data
										line = (OrderLine) vec.elementAt(0);
										// startTime and endTime start from the first line's time
										// and are refined below from extras.
										if (isFirst) {
											endTime = line.getTime();
											startTime = line.getTime();
										}

										// New and red line product name lists are kept per
										// customer name; a later visit to the same name replaces
										// the earlier list.
										try {
											Vector<?> prnames = (Vector<?>) line.getExtras().get("prodnames");
											if (prnames != null && prnames.size()>0) {
												prodnames = prnames;
												newprods.put(cust.getName(), prodnames);
											}
											Vector<?> oldprodnames = (Vector<?>) line.getExtras()
													.get("oldprodnames");
											if (oldprodnames != null && oldprodnames.size() > 0) {
												oldprods.put(cust.getName(), oldprodnames);
											}
										} catch (Exception ex) {
										}
										// The last known location carries over to following visits
										// of the day when a line has none.
										try {
											MyLocation location = (MyLocation) line.getExtras().get("location");
											if (location != null) {
												longitude = location.getLongitude() + "";
												latitude = location.getLatitude() + "";
											}
										} catch (Exception ex) {
										}

										try {
											// "timer" holds the visit duration in milliseconds as
											// text; a missing value becomes the text "null", which
											// fails parsing and adds no duration.
											String time = line.getExtras().get("timer") + "";

											String tuusnimi = (String) line.getExtras().get("tagUsed");
											if (tuusnimi != null) {
												jdayrep.put("tag",tuusnimi);
											}
											
											// startTime moves back to the customer select time
											// when that is earlier.
											String visittype = (String) line.getExtras().get("visittype");
											if (dclientselect != null && startTime != null && dclientselect.before(startTime)) {
												startTime = new Date(dclientselect.getTime());
											}
											// Each timed visit adds a "zzzz" row to the body and
											// records its start time for the visit lines.
											if (time != null && visittype != null && sendThisCust) {
												visitTimeAndType.append("zzzz" + sep);
												visitTimeAndType.append(conc.getAgentname() + sep + conc.getAgent() + sep + cust.getID() + sep + cust.getName() + sep + visittype + sep + time + sep + startTime.getTime() + sep + longitude + sep + latitude+lineSep);
												times.put(cust.getID(),startTime.getTime()+"");
											}

											// The duration is added to the day's contact time and
											// to the signature used to drop duplicate entries.
											if (time != null && visittype != null) {
												jdayrep.put("contacttype",visittype);
												signat += visittype;
												try {
													jdayrep.put("duration",Utils.jsonDate(new Date(Long.parseLong(time))));
													jdayrep.put("durationMs",Long.parseLong(time));
													signat += Long.parseLong(time);
													daycontacttime += Long.parseLong(time);
												} catch (Exception ex) {
												}
											}
											// Visits with no visit type are reported as contact
											// type "visit".
											if (visittype == null) {
												jdayrep.put("contacttype","visit");
											}

											// The order sum comes from the "ordSum" extra, falling
											// back to the history's own sum when that is zero or
											// missing.
											String ordsum = (String) line.getExtras().get("ordSum");
											if (ordsum != null) {
												sum = Double.valueOf(ordsum)
														.doubleValue();
											}
											if (sum == 0) {
												sum = his.getSum();
											}

											// The line count defaults to the number of order lines
											// when an order has a sum but no stored count.
											String countStr = (String) line.getExtras().get("lineCount");
											if (countStr != null) {
												count = Integer.parseInt(countStr);
											}
											if (count == 0 && sum > 0) {
												count = vec.size();
											}
											if (count == sum) {
												count = 0;
												sum = 0;
											}
											String countTopStr = (String) line.getExtras().get("lineTopCount");
											if (countTopStr != null) {
												counttop = Integer
														.parseInt(countTopStr);
											}
											// "ordSumVol" holds the volume total used instead of
											// money for the one email domain checked below.
											String ordsumvol = (String) line.getExtras().get("ordSumVol");
											if (ordsumvol != null) {
												sumvol = Double.valueOf(ordsumvol).doubleValue();
											}
	
											// An end time in the extras replaces endTime and can
											// push dayEnd later.
											Date endt = (Date) line.getExtras().get("endTime");
											if (endt != null) {
												endTime = new Date(endt.getTime());
												if (dayEnd==null || dayEnd.before(endt)) {
													dayEnd = new Date(endt.getTime());
												}
											}
											Date startt = (Date) line.getExtras().get("startTime");
											if (startt != null) {
												startTime = new Date(startt.getTime());
											}
										} catch (Exception ex) {
										}
									}
									// ordCusts counts distinct customers with a non-zero sum; its
									// size becomes the day's orderCount.
									if (sum != 0 && !ordCusts.contains(cust.getID())) {
										ordCusts.add(cust.getID());
									}
									
									// The nicely formatted select date shown in the CSV; "--" is
									// written when it is missing.
									selDateStr = null;
									if (his.getClientSelectDate() != null) {
										selDateStr = Utils.getYYYYpMMpDDpTimeNiceString(his.getClientSelectDate());
									}
									if (dclientselect == null) {
										sb.append("0 min :0 sec" + sep);
										reportData.append("0" + sep);
									} else {
										try {
											// A history without lines takes both visit times from
											// the select time.
											if (line == null) {
												endTime = new Date(dclientselect.getTime());
												startTime = new Date(dclientselect.getTime());
												if (dayEnd.before(dclientselect)) {
													dayEnd = new Date(dclientselect.getTime());
												}
											}

											if (dhistorymade!=null && dayEnd.before(dhistorymade)) {
												dayEnd = new Date(dhistorymade.getTime());
											}
											if (startTime.equals(endTime)) {
												startTime = new Date(dclientselect.getTime());
											}
											
											// The visit length is read from the MINUTE and SECOND
											// fields of a calendar set to the time difference,
											// e.g. 125,000 ms gives "02 min :05 sec". Only minutes
											// 0-59 are shown, so whole hours do not appear.
											Calendar cc = Calendar
													.getInstance();
											cc.setTimeInMillis(endTime
													.getTime()
													- startTime.getTime());

											String minutes = cc.get(Calendar.MINUTE) + "";
											if (minutes.length() == 1) {
												minutes = "0" + minutes;
											}
											String seconds = cc.get(Calendar.SECOND) + "";
											if (seconds.length() == 1) {
												seconds = "0" + seconds;
											}
											sb.append(minutes + " min :" + seconds + " sec" + sep);

											// The body gets the raw select time in milliseconds
											// rather than the duration.
											reportData.append(dclientselect.getTime() + sep);
										} catch (Exception ex) {
											sb.append("0 min :0 sec" + sep);
											reportData.append("0"+ sep);
										}
									}
									// Newlines in names are replaced by spaces so each visit stays
									// on one CSV line.
									sb.append(Utils.escapeCSV(cust.getName()
											.replace('\n', ' '))
											+ sep);
									reportData.append(Utils.escapeCSV(cust.getName()
											.replace('\n', ' '))
											+ sep);
									
									reportData.append(Utils.escapeCSV((String) cust.getID())
											+ sep);
									String addx = "";
									// Pilot mode appends a document number padded to six digits,
									// e.g. doknr 42 with no docnumberlen has length 2, gets "0000"
									// and shows as serial + "000042". Padding applies only when
									// one of the two serials is non-blank.
									if (conc.isPilot()) {
										int pikkus = (his.getDoknr() + "").length();
										String docNumberLen = conc.getProperties().getProperty(
												"docnumberlen");
										if (docNumberLen != null) {
											pikkus += Integer.parseInt(docNumberLen);
										}
										String nn = "";
										if ((conc.getLisandSerial() != null
												&& conc.getLisandSerial().trim().length() > 0)
												|| (conc.getLisandSerial2() != null && conc
														.getLisandSerial2().trim().length() > 0)) {
											if (pikkus == 1) {
												nn = "00000";
											}
											if (pikkus == 2) {
												nn = "0000";
											}
											if (pikkus == 3) {
												nn = "000";
											}
											if (pikkus == 4) {
												nn = "00";
											}
											if (pikkus == 5) {
												nn = "0";
											}
										}
										
										// isUseStdNumeration chooses which of the two serials
										// prefixes the number.
										if (conc.isUseStdNumeration()) {
											addx = " "
													+ conc.getLisandSerial() + nn
													+ his.getDoknr();
										} else {
											addx = " "
													+ conc.getLisandSerial2()
													+ nn + his.getDoknr();
										}
									}
									jdayrep.put("custname",Utils.remText(cust.getName(), "" + cust.getID())+ addx);
									jdayrep.put("custid",cust.getID());
									signat += cust.getID();
									// With a select time, the end time column shows the visit end;
									// an end time of 0 is replaced by the select time in the body.
									if (dclientselect != null) {
										if (selDateStr != null) {
											sb.append(selDateStr+sep);
										} else {
											sb.append("--"+sep);
										}
										if (endTime != null) {
											String endMillis = endTime.getTime()+"";
											if (endTime.getTime()==0) {
												endMillis = dclientselect.getTime()+"";
											}
											reportData.append(endMillis + sep);
											sb.append(Utils
													.escapeCSV(Utils
															.getYYYYpMMpDDpTimeNiceString(endTime))
													+ sep);
										} else {
											reportData.append("0" + sep);
											sb.append("0" + sep);
										}
										// When the customer was selected more than two hours
										// (7,200,000 ms) after the history was made, the made time
										// is used as the start date.
										if (his.getClientSelectDate()!=null) {
											if (his.getClientSelectDate().getTime() - (1000*60*60*2) > dhistorymade.getTime()) {
												jdayrep.put("startdate",Utils.jsonDate(dhistorymade));
												signat += Utils.jsonDate(dhistorymade);
											} else {
												jdayrep.put("startdate",Utils.jsonDate(his.getClientSelectDate()));
												signat += Utils.jsonDate(his.getClientSelectDate());
											}
										} else {
											jdayrep.put("startdate",Utils.jsonDate(dhistorymade));
											signat += Utils.jsonDate(dhistorymade);
										}
									} else {
										jdayrep.put("startdate",Utils.jsonDate(dhistorymade));
										signat += Utils.jsonDate(dhistorymade);
										sb
												.append(Utils
														.escapeCSV(Utils
																.getYYYYpMMpDDpTimeNiceString(dhistorymade))
														+ sep);
										reportData.append(dhistorymade.getTime() + sep);
										sb
												.append(Utils
														.escapeCSV(Utils
																.getYYYYpMMpDDpTimeNiceString(dhistorymade))
														+ sep);
										reportData.append(dhistorymade.getTime() + sep);
									}

									// Two fixed decimals and no grouping, e.g. 1234.5 formats as
									// "1234.50" or "1234,50" depending on the locale.
									nf = NumberFormat
											.getNumberInstance();
									nf.setMaximumFractionDigits(2);
									nf.setMinimumFractionDigits(2);
									nf.setGroupingUsed(false);
									// For emails containing this domain string the volume total is
									// reported instead of the money sum; the body gets the volume
									// cut to a whole number.
									if (conc.getEmail().indexOf("customer-one.example") > -1) {
										sb
												.append(Utils
														.escapeCSV(nf
																.format(sumvol))
														+ sep);
										reportData
												.append(Utils
														.escapeCSV(
																nf
																		.format(((int) sumvol)))
																		.replace(
																				',',
																				'.')
														+ sep);
										jdayrep.put("docsum",sumvol);
									} else {
										// The Lithuanian CSV keeps the locale's decimal comma;
										// other languages and the body always use a dot.
										if (conc.getLang().equals("lithuanian")) {
											sb.append(Utils.escapeCSV(nf.format(sum)) + sep);
										} else {
											sb.append(Utils.escapeCSV(nf
													.format(sum).replace(',', '.'))
													+ sep);
										}
										reportData.append(Utils.escapeCSV(nf
												.format(sum)).replace(',', '.')
												+ sep);
										jdayrep.put("docsum",sum);
									}

									// Each visit falls into the day's sets: over limit above 40
									// (after dividing by rate), non-zero sum, or zero sum.
									// Example: sum 45.50 counts as both non-zero and over limit.
									koguSumma += sum;
									koguSummaVol += sumvol;
									if (sum / rate > 40) {
										overLimitSum.put(cust.getID(), "");
									}
									if (sum > 0) {
										biggerSum.put(cust.getID(), "");
									}
									if (sum == 0) {
										zeroSum.put(cust.getID(), "");

									}

									sb
											.append(Utils.escapeCSV(String
													.valueOf(count))
													+ sep);
									reportData
											.append(Utils.escapeCSV(String
													.valueOf(count))
													+ sep);

									jdayrep.put("linecount",count);
									jdayrep.put("linetopcount",counttop);
									if (!"true".equals(conc
											.getProperties()
											.getProperty(
													"dayreport.nonewgoodies"))) {
										sb.append(prodnames.size() + sep);
									}

									// Extra "2" holds the red line table; its size is the red line
									// count, or 0 when absent.
									Hashtable<?,?> redline = new Hashtable<Object,Object>();
									if (line != null && line.getExtras() != null
											&& line.getExtras().get("2") != null) {
										redline = (Hashtable<?,?>) line.getExtras()
												.get("2");
									}
									if (!"true".equals(conc
											.getProperties()
											.getProperty(
													"dayreport.nooldgoodies"))) {
										sb.append(redline.size() + sep);
									}

									Customer cc;
									String chain = "";
									
									String pilotMoves = "";
									// In pilot mode the payment term picks the comment prefix: -1,
									// -2 and positive terms give three texts, and a warehouse
									// overrides them; histories without lines get no prefix.
									if (cust.getPaymTerm() == -1
											&& conc.isPilot()) {
										pilotMoves = conc
												.getString(R.string.cashmoney);
									}
									if (cust.getPaymTerm() == -2
											&& conc.isPilot()) {
										pilotMoves = conc.getString(R.string.real);
									}
									if (cust.getPaymTerm() > 0 && conc.isPilot()) {
										pilotMoves = conc
												.getString(R.string.wiretrans);
									}
									if (his.getWarehouse() != null
											&& his.getWarehouse().trim().length() > 0
											&& conc.isPilot()) {
										pilotMoves = conc
												.getString(R.string.sellmain);
									}
									if (his.getLines().size() == 0) {
										pilotMoves = "";
									}
									// The comment joins the history comment and text with all line
									// breaks turned into spaces; offers get the "-Offer-" prefix.
									comtext = " ";
									if (his.getComment().length() > 0) {
										comtext = Utils
												.escapeCSV(his.getComment().replaceAll(
														"\\r\\n|\\r|\\n", " "));
									}
									if (his.getText() != null
											&& his.getText().length() > 0) {
										comtext += " "
												+ Utils.escapeCSV(his.getText()
														.replaceAll(
																"\\r\\n|\\r|\\n",
																" "));
									}

									if (line != null && line.getExtras() != null && line.getExtras().get("offer") != null) {
										comtext = "-Offer- " + comtext;
									}
									sb.append(pilotMoves + comtext);
									reportData.append(pilotMoves + comtext);
									jdayrep.put("comment",pilotMoves + comtext);
									// Body columns after the comment: agent name property,
									// need-to-visit flag (1 or 0) and new product count.
									reportData.append(sep + conc.getProperties().getProperty("agentname"));

									reportData.append(sep);
									if (cust.isNeedToVisit()) {
										reportData.append(1);
									} else {
										reportData.append(0);
									}

									reportData.append(sep+prodnames.size());
									jdayrep.put("newprods",prodnames.size());
									StringBuffer prodLines = new StringBuffer();
									// Each product name is filtered, has semicolons replaced by
									// spaces and is put on its own line.
									for (int t = 0; t < prodnames.size(); t++) {
										prodLines.append(sep
												+ Utils.filter(
												"" + prodnames.elementAt(t))
												.replace(';', ' ').replace(';', ' ')
												.trim() + lineSep);
									}
									// Names go into the JSON only for fewer than 15 products; text
									// over 1000 characters is cut to the first 995.
									if (prodLines.length()>0 && prodnames.size()<15) {
										String newProdsNames = prodLines.toString();
										if (newProdsNames.length() > 1000) {
											newProdsNames = newProdsNames.substring(0, 995);
										}
										jdayrep.put("newProdsNames",newProdsNames);
									}

									// Milage start and end times and readings are added to the
									// body; missing values and a reading of -1 are written as 0.
									if (linemm != null) {
										if (linemm.getStartCal() != null) {
											reportData.append(sep+ linemm.getStartCal().getTime().getTime());
										} else {
											reportData.append(sep+ "0");
										}
										if (linemm.getEndCal() != null) {
											reportData.append(sep+ linemm.getEndCal().getTime().getTime());
											jdayrep.put("enddate",Utils.jsonDate(linemm.getEndCal().getTime()));
										} else {
											reportData.append(sep+"0");
										}
										if (linemm.getStart() != -1) {
											reportData.append(sep+ linemm.getStart());
										} else {
											reportData.append(sep+"0");
										}
										if (linemm.getEnd() != -1) {
											reportData.append(sep+ linemm.getEnd());
										} else {
											reportData.append(sep+"0");
										}
									} else {
										reportData.append(sep+"0"+sep+"0"+sep+"0"+sep+"0");
									}
									reportData.append(sep + redline.size() + sep);
									jdayrep.put("redlines",redline.size());
									// Group and dealer columns are filled only when plan data was
									// given; the dealer id also goes into the body.
									if (pbinfo != null) {
										cc = (Customer) conc
												.getKliendid().get(
														his.getCustID());
										if (cc != null) {
											String grp = cust.getGroup();
											if (grp == null) {
												grp = "";
											}
											sb.append(sep + Utils.escapeCSV(grp));
											if (line != null) {
												if (line.getDealer() != null) {
													sb.append(sep
															+ line
																	.getDealer()
																	.getId());
													reportData.append(line.getDealer().getId() + sep);
													jdayrep.put("dealerid",line.getDealer().getId());
												}
											}
										}
									}

									// With stockcontrol on, the stock column says yes when the
									// first line shows client stock above zero.
									if ("true".equals(conc.getProperties()
											.getProperty("stockcontrol"))) {
										boolean clisto = false;
										if (line != null
												&& line.getClientStock() > 0) {
											clisto = true;
										}
										if (!clisto) {
											sb.append(sep
													+ conc
															.getStringR(R.string.no));
										} else {
											sb.append(sep
													+ conc
															.getStringR(R.string.yes));
										}
									}
									reportData.append(longitude+ sep+ latitude);
									String visittype = "";
									if (line!=null && line.getExtras()!=null) {
										visittype = (String) line.getExtras().get("visittype");
									}
									reportData.append(sep+visittype);
									// Coordinates stay a single space when no location was found;
									// those are sent as 0.0.
									if (longitude.trim().length() > 1) {
										jdayrep.put("longitude",longitude);
									} else {
										jdayrep.put("longitude", 0.0);
									}
									if (latitude.trim().length() > 1) {
										jdayrep.put("latitude",latitude);
									} else {
										jdayrep.put("latitude", 0.0);
									}
									jdayrep.put("country",conc.country);
									jdayrep.put("company",restCompany);

									cc = null;
									chain = "";
									// The chain is taken from the customer when set; otherwise it
									// is built from the name. Example: name "C42 P7 Shop North
									// Branch", id "C42", payer "P7" gives "P7 Shop North". A
									// failure leaves it empty.
									if (line != null && conc.kliendid.get(line.getCustID())!=null) {
										cc = (Customer) conc.kliendid.get(line.getCustID());
										if (cc.getChain()!=null) {
											chain = cc.getChain();
										} else {
											try {
												String ch = "";
												String nn = cc.getName();
												if (nn.startsWith((String)cc.getID())) {
													nn = nn.substring(((String)cc.getID()).length()).trim();		
												}
												
												if (nn.startsWith(cc.getPayer())) {
													nn = nn.substring(cc.getPayer().length()).trim();
												}
												if (nn.indexOf(" ")>0) {
													ch = nn.substring(0,nn.indexOf(" ")).trim();
													nn = nn.substring(nn.indexOf(" ")).trim();
												}
												
												if (nn.indexOf(" ")>0) {
													ch += " "+nn.substring(0,nn.indexOf(" ")).trim();
												}
												chain = cc.getPayer() + " "+ch;
											} catch (Exception ex) {
													
											}
										}
									}
									jdayrep.put("custchain",chain);

									if (conc.mjProps.getProperty("phonenumber") != null) {
										jdayrep.put("msisdn",conc.mjProps.getProperty("phonenumber"));
									}
									jdayrep.put("currentversion",conc.getVersionName()+" "+conc.getVersion());

									// priority is 1 for customers marked with diffBackGround, else
									// 0.
									int priorityFlag = 0;
									if (cust.diffBackGround) {
										priorityFlag = 1;
									}
									jdayrep.put("priority",priorityFlag);

									sb.append(lineSep);
									reportData.append(lineSep);
								}
							}

							// tempId is agent id, current milliseconds and the counter joined as
							// text.
							couDR++;							
							JSONObject jsonDRTot = new JSONObject();
							jsonDRTot.put("tempId",conc.mjProps.getProperty("agent")+Calendar.getInstance().getTimeInMillis()+couDR);
							jsonDRTot.put("data",jdayrep);
							couDR++;
							// signat joins created date, visit type, duration, customer id and
							// start date; an entry with a signature already seen this day is left
							// out.
							if (!donej.contains(signat)) {
								arrayDR.put(jsonDRTot);
							}
							
							donej.add(signat);
						}

						// All of the day's day report entries go out as one list entry, queued
						// only in makerest mode and only if an equal entry is not already queued.
						MyJSON vtoteDR = new MyJSON();
						vtoteDR.setUrl("https://api.salesapp.example/rest/dayreport/list/");

						vtoteDR.setJson(arrayDR.toString());
						vtoteDR.postauth = true;
						if ("true".equals(conc.getProperties().getProperty("makerest"))) {
							if (!conc.restInfo.contains(vtoteDR)) {
								conc.restInfo.add(vtoteDR);
							}
						}

						// The worktime entry is built only when the day has a start, from milage
						// or from a history.
						if (dayStart != null) {
							JSONObject jwday = new JSONObject();
							jwday.put("agentid",conc.mjProps.getProperty("agent"));
							jwday.put("agentname",conc.getAgentname());
							jwday.put("daystart",Utils.jsonDate(dayStart));
							if (firstContact != null) {
								jwday.put("firstContact",Utils.jsonDate(firstContact));
							}
							if (lastContact != null) {
								jwday.put("lastContact",Utils.jsonDate(lastContact));
							}
							// a day end before the day start is replaced by start plus two hours
							if (dayEnd != null && dayStart != null && dayEnd.before(dayStart)) {
								correctedDayEnd = dayStart.getTime() + (1000*60*60*2);
								jwday.put("datend",Utils.jsonDate(new Date(correctedDayEnd)));
							} else {
								if (dayEnd != null) {
									correctedDayEnd = dayEnd.getTime();
								}
								jwday.put("datend",Utils.jsonDate(dayEnd));
							}

							// Planned customers are loaded for the reported day, once for all and
							// once for the priority set.
							visitplanned = conc.getTodaysCustomers(lastCalen,false);
							visitplannedprior = conc.getTodaysCustomers(lastCalen,true);
							if (ordCusts.size()>0) {
								jwday.put("orderCount",ordCusts.size());
							}
							if (visitplanned.size()>0) {
								jwday.put("plannedContacts",visitplanned.size());
							}
							// Contact time is capped at the length of the working day, e.g. 9 h of
							// summed visit durations in a 7 h day reports 7 h.
							long caeg = daycontacttime;
							if (dayEnd!=null && dayStart!=null) {
								if (caeg>dayEnd.getTime()-dayStart.getTime()) {
									caeg = dayEnd.getTime()-dayStart.getTime();
								}
							}
							jwday.put("contactMs",caeg);
							jwday.put("country",conc.country);
							jwday.put("company",restCompany);
							if (conc.mjProps.getProperty("phonenumber") != null) {
								jwday.put("msisdn",conc.mjProps.getProperty("phonenumber"));
							}

							MyJSON vwday = new MyJSON();
							vwday.setUrl("https://api.salesapp.example/rest/worktime/");

							vwday.setJson(jwday.toString());
							vwday.postauth = true;
							if ("true".equals(conc.getProperties().getProperty("makerest")) && !conc.sharedPrefs.getBoolean("console.useownzip",false)) {
								if (!conc.restInfo.contains(vwday)) {
									conc.restInfo.add(vwday);
								}
							}
						}

						double km = 0;
						// sb always holds the header at this point, so the nothing-to-send branch
						// is not reached after it.
						if (sb.length()>0) {
							if ("true".equals(conc.getProperties().getProperty("carmilage"))) {
								sb.append(lineSep + conc.getStringR(R.string.carmilage)+ lineSep);
							} else {
								sb.append(lineSep + conc.getStringR(R.string.milagecount)+ lineSep);
							}
						} else {
							if (!conc.piits && !conc.isStarting) {
								conc.setStatus(conc.getStringR(R.string.nothingsend));
							}
							continue;
						}

						String today = conc.getDF().format(new Date());
						// The previous milage total is read from the visit properties as a number.
						double drive = Double.valueOf(conc.getPropsVisit("labisoit"));

						if (!"true".equals(conc.getProperties().getProperty("dayreport.notmilage"))) {

							// With carmilage and a milage line the readings are shown: start,
							// distance driven (end minus start) and end, the last two only when an
							// end exists.
							if ("true".equals(conc.getProperties().getProperty("carmilage")) && linemm!=null) {
								sb.append(conc.getStringR(R.string.by)+ " " +today+sep+linemm.getStart()+ lineSep);
								if (linemm.getEnd()>0) {
									sb.append(conc.getStringR(R.string.today)+" "+sep+ (linemm.getEnd()-linemm.getStart())+ lineSep);
									sb.append(conc.getStringR(R.string.drive)+sep+ linemm.getEnd()+ lineSep + lineSep);
								}
							} else {
								sb.append(conc.getStringR(R.string.by)+" "+today+sep+ ((int) drive)+ lineSep);
								sb.append(conc.getStringR(R.string.today)+" "+ sep+((int) km)+ lineSep);
								sb.append(conc.getStringR(R.string.total)+sep+ ((int) (drive + km))+ lineSep + lineSep);
							}
						}
						// The day start is shown as hours and minutes, both padded to two digits.
						if (dayStart != null) {
							Calendar ss = Calendar.getInstance();
							ss.setTime(dayStart);
							sb.append(conc.getStringR(R.string.daystart)+ " "+sep + addzero(ss.get(Calendar.HOUR_OF_DAY)) + ":" + addzero(ss.get(Calendar.MINUTE)) + " " + lineSep + lineSep);
						}

						// One block per customer name listing its new products, then one per
						// customer for red line products.
						if (!"true".equals(conc.getProperties().getProperty("dayreport.nonewgoodies")) && newprods.size()>0) {
							Enumeration<?> keyEnum = newprods.keys();
							while (keyEnum.hasMoreElements()) {
								String custname = (String) keyEnum.nextElement();
								Vector<?> prodns = (Vector<?>) newprods.get(custname);
								sb.append(conc.getStringR(R.string.newprods) + lineSep + custname + lineSep);
								for (int t = 0; t < prodns.size(); t++) {
									sb.append(sep+prodns.elementAt(t) +lineSep);
								}
								sb.append(lineSep);
							}
						}
						
						if (!"true".equals(conc.getProperties().getProperty("dayreport.nooldgoodies")) && oldprods.size()>0) {
							Enumeration<?> keyEnum = oldprods.keys();
							while (keyEnum.hasMoreElements()) {
								String custname = (String) keyEnum.nextElement();
								Vector<?> prodns = (Vector<?>) oldprods.get(custname);
								sb.append(conc.getStringR(R.string.redline) + lineSep + custname + lineSep);
								for (int t = 0; t < prodns.size(); t++) {
									sb.append(sep+prodns.elementAt(t) +lineSep);
								}
								sb.append(lineSep);
							}
						}

						// Running totals from earlier reports are read here, shown with today's
						// counts, and saved after the day as the new totals. Example: 10 earlier
						// visits plus 4 history files today gives 14.
						int totalVisit = (int) (conc.getPropsVisit("visit.total"));
						int visitNozero = (int) (conc.getPropsVisit("visit.nozero"));
						int visitZero = (int) (conc.getPropsVisit("visit.zero"));
						int visitOverlimit = (int) (conc
								.getPropsVisit("visit.overlimit"));
						sb.append(conc.getStringR(R.string.visitinfo)
								+ lineSep);
						sb.append(sep+conc.getStringR(R.string.visits) +sep+ conc.getStringR(R.string.sumover)+sep+ conc.getStringR(R.string.sumzero)+sep+ conc.getStringR(R.string.sumsuc)+" ~ 40€"+ lineSep);

						sb.append(conc.getStringR(R.string.by)+" "+today+sep+ totalVisit+sep);
						sb.append(visitNozero+sep+ visitZero);
						sb.append(sep+visitOverlimit+ lineSep);
						sb.append(conc.getStringR(R.string.today)+" "+ sep+ s.length +sep+ biggerSum.size()
						+ sep + zeroSum.size() + sep + overLimitSum.size()
						+ lineSep);
						totalVisit += s.length;
						visitNozero += biggerSum.size();
						visitZero += zeroSum.size();
						visitOverlimit += overLimitSum.size();
						sb.append(conc.getStringR(R.string.total) + sep + totalVisit
						+ sep + visitNozero + sep + visitZero + sep
						+ visitOverlimit + lineSep + lineSep);

						// The planned count is taken before the extra and unvisited lists are
						// built.
						int todaysRequired = visitplanned.size();
						ArrayList<String> visitedCustomers = new ArrayList<String>();
						ArrayList<String> visitedCustomersPrior = new ArrayList<String>();
						Iterator<?> enumer;
						for (Enumeration<?> e = visitedCusts.keys(); e.hasMoreElements();) {
							visitedCustomers.add((String) e.nextElement());
						}
						for (Enumeration<?> e = visitedCustsPrior.keys(); e.hasMoreElements();) {
							visitedCustomersPrior.add((String) e.nextElement());
						}

						// Extra customers are those visited but not in today's plan; they are
						// listed and kept for the unvisited mail.
						ArrayList<Customer> todaysExtra = conc.getTodaysExtraCustomers(visitedCustomers,lastCalen,visitplanned);
						sb.append(conc.getStringR(R.string.plannedvisits) + sep +
								todaysRequired + lineSep);
						sb.append(conc.getStringR(R.string.todayvisit) + sep +
								visitedCustomers.size() + lineSep);
						sb.append(conc.getStringR(R.string.nonplanned)+ " "+sep+todaysExtra.size()+ lineSep + lineSep);


						Customer nextCust;
						enumer = todaysExtra.iterator();
						while (enumer.hasNext()) {
							nextCust = (Customer) enumer.next();
							extravisited.addElement(nextCust);
							sb.append(sep + nextCust.getName()+lineSep);
						}
						sb.append(conc.getStringR(R.string.unvisited)+lineSep + lineSep);

						// Planned customers not visited are listed and kept for the unvisited
						// mail.
						enumer = Utils.getUnvisitedClients(visitedCustomers,lastCalen,true,conc,null,"4").iterator();
						while (enumer.hasNext()) {
							nextCust = (Customer) enumer.next();
							unvisited.addElement(nextCust);
							sb.append(sep + nextCust.getName()+lineSep);
						}
						sb.append(lineSep + conc.getStringR(R.string.salescurr)+ lineSep);
						// Earlier sales and volume come from the sales properties; a missing value
						// counts as 0 and others are cut to whole numbers.
						String sales = conc.getSalesProps().getProperty("sales");
						String salesvol = conc.getSalesProps().getProperty("volume");
						if (sales == null) {
							sales = "0";
						} else {
							sales = ((int) Double.valueOf(sales).doubleValue() + "");
						}
						if (salesvol == null) {
							salesvol = "0";
						} else {
							salesvol = ((int) Double.valueOf(salesvol).doubleValue() + "");
						}

						sb.append(conc.getStringR(R.string.by) + " " + today + sep +
								sales + lineSep);
						sb
								.append(conc.getStringR(R.string.today) + sep +
										((int) koguSumma) + lineSep);
						// Total sales is earlier sales plus today's sum, cut to an int.
						sb.append(conc.getStringR(R.string.total)
								+ sep
								+ ((int) ((Double.valueOf(sales).doubleValue()) + (koguSumma)))
								+ lineSep + lineSep + lineSep);
						if (conc.getEmail().indexOf("customer-one.example") > -1) {
							sb.append(conc.getStringR(R.string.by) + " " + today + sep + salesvol+"; kg" + lineSep);
							sb.append(conc.getStringR(R.string.today) + sep +
									((int) koguSummaVol)+"; kg" + lineSep);
							sb
									.append(conc.getStringR(R.string.total)
											+ sep
											+ ((int) ((Double.valueOf(salesvol).doubleValue()) + (koguSummaVol)))
											+"; kg"+ lineSep + lineSep);
						}
						String pbt = (conc.getProperties().getProperty("bonusreport"));
						boolean pb = false;
						if (pbt != null && pbt.equals("true")) {
							pb = true;
						}
						// The plan section is written only with bonusreport "true", plan data
						// given and an export driver that is not KPExport.
						if (pb && pbinfo != null && conc.getExportDriver(null) instanceof KPExport != true) {						
							sb.append(conc.getStringR(R.string.salesltr) + lineSep
									+ sep + conc.getStringR(R.string.plan) + sep + conc.getStringR(R.string.by)
									+ today + sep + conc.getStringR(R.string.today)
									+ sep + conc.getStringR(R.string.total) + sep 
									+ conc.getStringR(R.string.plandone) + lineSep);

							PlanBonus pb2 = pbinfo.getPb();
							Hashtable<?, ?> prodGroupNames = pbinfo.getProdGroupNames();
							// Group "0" is skipped; groups with no sales today show 0 for today.
							Enumeration<?> enm = prodGroupNames.keys();
							while (enm.hasMoreElements()) {
								String key = (String) enm.nextElement();
								if (!key.equals("0") && prodGroups!=null) {
									Double sumDbl;
									sumDbl = (Double) prodGroups.get(key);
									PlanBonusLine line2 = pb2.getLine(key);
									double sum = 0;
									if (sumDbl != null) {
										sum = sumDbl.doubleValue();
										double pCnt = 0;
										if (line2 != null) {
											// Percent done is (done + today) / plan * 100
											// truncated, e.g. plan 200, done 50 and today 30 gives
											// 40.0 %; a zero plan leaves 0.
											if (line2.getPlan() != 0.0) {
												pCnt = (int) ((line2.getPlanDone() + sum) / line2.getPlan() * 100);
											}
											sb
													.append((String) prodGroupNames
															.get(key)
															+ sep
															+ (int) line2.getPlan()
															+ sep
															+ (int) line2
																	.getPlanDone()
															+ sep + (int) sum + sep
															+ (int) (line2
																	.getPlanDone() + sum)
															+ sep + pCnt + " %"
															+ lineSep);
										}
									} else {
										double pCnt = 0;
										if (line2 != null) {
											if (line2.getPlan() != 0.0) {
												pCnt = (int) ((line2.getPlanDone() + sum) / line2.getPlan() * 100);
											}
											sb
													.append((String) prodGroupNames
															.get(key)
															+ sep
															+ (int) line2.getPlan()
															+ sep
															+ (int) line2
																	.getPlanDone()
															+ sep
															+ 0
															+ sep
															+ (int) line2
																	.getPlanDone()
															+ sep + pCnt + " %"
															+ lineSep);
										}
									}
								}
							}
						}

						// File name is R-agent-year-month-day-serial.csv; Calendar months start at
						// 0, hence the +1, and the parts are not zero-padded.
						name = conc.getDirIn() + "R-" + conc.getAgent() + "-" +
								lastCalen.get(Calendar.YEAR) + "-" +
								(lastCalen.get(Calendar.MONTH) + 1) + "-" +
								lastCalen.get(Calendar.DAY_OF_MONTH) + "-" +
								conc.getSerial() + ".csv";
						csv = new File(name);
						
						// Written in the module's encoding; the writer is closed even when writing
						// fails.
						Writer out = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(name), conc.getEncoding()));
						try {
							out.write(sb.toString());
						} finally {
							out.close();
						}

						JSONArray arrayVL;
						// Visit lines: one entry per planned customer marked "done" or "plan",
						// then one per extra customer marked "extra", each also added to the body
						// as an "xxxx" row.
						if (sendExtrainfo) {
							int tempIdx = 1;
							arrayVL = new JSONArray();
							enumer = visitplanned.iterator();
							while (enumer.hasNext()) {
								Customer cust;

								cust = (Customer) enumer.next();
								boolean sendThisCust = true;
								if (ownInfo && !Utils.isOwnCustomer(cust,conc.getAgent())) {
									sendThisCust = false;
								}
								if (!sendThisCust) {
									continue;
								}
								
								// Contact time defaults to the day start when the customer has no
								// timed visit that day.
								String timme = lastCalen.getTime().getTime()+"";
								if (times.get(cust.getID())!=null) {
									timme = times.get(cust.getID())+"";
								}
								String kaidud = "plan";
								Iterator<?> indval = visitedCustomers.iterator();
								while (indval.hasNext()) {
									if (((String)indval.next()).equals(cust.getID())) {
										kaidud = "done";
									}
								}
								JSONObject jvisitlines = new JSONObject();

								reportData.append("xxxx" + sep);
								reportData.append(conc.getAgent() + sep + conc.getAgentname() + sep + cust.getID() + sep + cust.getName() + sep + kaidud + sep + timme + sep + visitplanned.size() + sep + visitedCustomers.size() + sep + todaysExtra.size() + lineSep);
								jvisitlines.put("agentid",conc.mjProps.getProperty("agent"));
								jvisitlines.put("agentname",conc.getAgentname());
								jvisitlines.put("custid",cust.getID());
								jvisitlines.put("custname",Utils.remText(cust.getName(), "" + cust.getID()));
								jvisitlines.put("contactstatus",kaidud);
								try {
									Date contactTime = new Date(Long.parseLong(timme));
									// Seconds are zeroed so the contact time is sent at minute
									// precision.
									contactTime.setSeconds(0);
									jvisitlines.put("contacttime",Utils.jsonDate(contactTime));
								} catch (Exception ex) {
								}
								jvisitlines.put("plannedtoday",visitplanned.size());
								jvisitlines.put("visitedtoday",visitedCustomers.size());
								jvisitlines.put("extratoday",todaysExtra.size());

								int priorityFlag = 0;
								if (cust.diffBackGround) {
									priorityFlag = 1;
								}
								jvisitlines.put("priorplannedtoday",visitplannedprior.size());
								jvisitlines.put("priorvisitedtoday",visitedCustomersPrior.size());
								jvisitlines.put("priorextratoday",priorityFlag);
								jvisitlines.put("country",conc.country);
								String chain = "";
								if (cust.getChain()!=null) {
									chain = cust.getChain();
								} else {
									try {
										String ch = "";
										String nn = cust.getName();
										if (nn.startsWith((String)cust.getID())) {
											nn = nn.substring(((String)cust.getID()).length()).trim();		
										}
										
										if (nn.startsWith(cust.getPayer())) {
											nn = nn.substring(cust.getPayer().length()).trim();
										}
										if (nn.indexOf(" ")>0) {
											ch = nn.substring(0,nn.indexOf(" ")).trim();
											nn = nn.substring(nn.indexOf(" ")).trim();
										}
										
										if (nn.indexOf(" ")>0) {
											ch += " "+nn.substring(0,nn.indexOf(" ")).trim();
										}
										chain = cust.getPayer() + " "+ch;
									} catch (Exception ex) {
											
									}
								}
								jvisitlines.put("custchain",chain);
								jvisitlines.put("company",restCompany);

								JSONObject jsonVLTot = new JSONObject();
								jsonVLTot.put("tempId",conc.mjProps.getProperty("agent")+Calendar.getInstance().getTimeInMillis()+tempIdx);
								jsonVLTot.put("data",jvisitlines);
								tempIdx++;
								arrayVL.put(jsonVLTot);
							}

							MyJSON vtote = new MyJSON();
							vtote.setUrl("https://api.salesapp.example/rest/visitlines/list/");

							vtote.setJson(arrayVL.toString());
							vtote.postauth = true;
							if ("true".equals(conc.getProperties().getProperty("makerest")) && !conc.sharedPrefs.getBoolean("console.useownzip",false)) {
								if (!conc.restInfo.contains(vtote)) {
									conc.restInfo.add(vtote);
								}
							}

							// One totals entry per day with planned, visited and extra counts.
							JSONObject jvisittotal = new JSONObject();
							jvisittotal.put("agentid",conc.mjProps.getProperty("agent"));
							jvisittotal.put("agentname",conc.getAgentname());
							jvisittotal.put("contactdate",Utils.jsonDate(lastCalen.getTime()));
							jvisittotal.put("plannedtoday",visitplanned.size());
							jvisittotal.put("visitedtoday",visitedCustomers.size());
							jvisittotal.put("extratoday",todaysExtra.size());
							jvisittotal.put("country",conc.country);
							if (conc.mjProps.getProperty("phonenumber") != null) {
								jvisittotal.put("msisdn",conc.mjProps.getProperty("phonenumber"));
							}
							jvisittotal.put("company",restCompany);

							MyJSON vtot = new MyJSON();
							vtot.setUrl("https://api.salesapp.example/rest/visittotal/");

							vtot.setJson(jvisittotal.toString());
							vtot.postauth = true;
							if ("true".equals(conc.getProperties().getProperty("makerest")) && !conc.sharedPrefs.getBoolean("console.useownzip",false)) {
								if (!conc.restInfo.contains(vtot)) {
									conc.restInfo.add(vtot);
								}
							}

							// A fresh array so the extra customers go out as a second list entry.
							arrayVL = new JSONArray();
							enumer = todaysExtra.iterator();
							while (enumer.hasNext()) {
								Customer cust;
								String timme;

								cust = (Customer) enumer.next();
								boolean sendThisCust = true;
								if (ownInfo && !Utils.isOwnCustomer(cust,conc.getAgent())) {
									sendThisCust = false;
								}
								if (!sendThisCust) {
									continue;
								}
								String kaidud = "extra";
								timme = lastCalen.getTime().getTime()+"";
								if (times.get(cust.getID())!=null) {
									timme = times.get(cust.getID())+"";
								}
								reportData.append("xxxx" + sep);
								reportData.append(conc.getAgent() + sep + conc.getAgentname() + sep + cust.getID() + sep + cust.getName() + sep + kaidud + sep + timme + sep + visitplanned.size() + sep + visitedCustomers.size() + sep + todaysExtra.size() + lineSep);
								JSONObject jvisitlines = new JSONObject();
								jvisitlines.put("agentid",conc.mjProps.getProperty("agent"));
								jvisitlines.put("agentname",conc.getAgentname());
								jvisitlines.put("custid",cust.getID());
								jvisitlines.put("custname",Utils.remText(cust.getName(), "" + cust.getID()));
								jvisitlines.put("contactstatus",kaidud);
								try {
									Date contactTime = new Date(Long.parseLong(timme));
									contactTime.setSeconds(0);
									jvisitlines.put("contacttime",Utils.jsonDate(contactTime));
								} catch (Exception ex) {
								}
								jvisitlines.put("plannedtoday",visitplanned.size());
								jvisitlines.put("visitedtoday",visitedCustomers.size());
								jvisitlines.put("extratoday",todaysExtra.size());

								jvisitlines.put("country",conc.country);
								
								restCompany = conc.getEmail();
								if (conc.getProperties().getProperty("restcompany")!=null) {
									restCompany = conc.getProperties().getProperty("restcompany");
								}

								String chain = "";
								if (cust.getChain()!=null) {
									chain = cust.getChain();
								} else {
									String ch = "";
									String nn = cust.getName();
									if (nn.startsWith((String)cust.getID())) {
										nn = nn.substring(((String)cust.getID()).length()).trim();		
									}
									try {
										if (cust.getPayer()!=null && nn.startsWith(cust.getPayer())) {
											nn = nn.substring(cust.getPayer().length()).trim();
										}
										if (nn.indexOf(" ")>0) {
											ch = nn.substring(0,nn.indexOf(" ")).trim();
											nn = nn.substring(nn.indexOf(" ")).trim();
										}
										
										if (nn.indexOf(" ")>0) {
											ch += " "+nn.substring(0,nn.indexOf(" ")).trim();
										}
										chain = cust.getPayer() + " "+ch;
									} catch (Exception ex) {
										ex.printStackTrace();	
									}
								}
								jvisitlines.put("custchain",chain);

								if (conc.mjProps.getProperty("phonenumber") != null) {
									jvisitlines.put("msisdn",conc.mjProps.getProperty("phonenumber"));
								}

								jvisitlines.put("company",restCompany);
								JSONObject jsonVLTot = new JSONObject();
								jsonVLTot.put("tempId", conc.mjProps.getProperty("agent")+Calendar.getInstance().getTimeInMillis()+tempIdx);
								jsonVLTot.put("data",jvisitlines);
								tempIdx++;
								arrayVL.put(jsonVLTot);
							}

							MyJSON vtotex = new MyJSON();
							vtotex.setUrl("https://api.salesapp.example/rest/visitlines/list/");

							vtotex.setJson(arrayVL.toString());
							vtotex.postauth = true;
							if ("true".equals(conc.getProperties().getProperty("makerest")) && !conc.sharedPrefs.getBoolean("console.useownzip",false)) {
								if (!conc.restInfo.contains(vtotex)) {
									conc.restInfo.add(vtotex);
								}
							}

							// The "yyyy" row closes the visit data with the day start (0 when
							// unknown) and the corrected day end.
							reportData.append("yyyy"+ sep);
							if (dayStart!=null) {
								reportData.append(conc.getAgent() + sep + conc.getAgentname() + sep + dayStart.getTime() + sep + correctedDayEnd + lineSep);
							} else {
								reportData.append(conc.getAgent() + sep + conc.getAgentname() + sep + "0" + sep + correctedDayEnd + lineSep);
							}
						}
						// Timed visit rows collected earlier are appended after all other body
						// rows.
						if (visitTimeAndType.length()>0) {
							reportData.append(visitTimeAndType.toString());
						}
						// The queue is saved before mailing so queued entries survive a failed
						// send.
						try {
							Utils.saveObject(conc.restInfo, conc.tempdir + "restinfo.obj");
						} catch (IOException eee) {
							eee.printStackTrace();
						}
						// In REST-only mode no report mail or storage upload is made.
						if (!onlyRest) {
							try {
								email = new Email(null,conc);
								// Recipients come from the kubjasmail property split on ";";
								// tokens of three characters or fewer are ignored.
								st = new StringTokenizer(conc
										.getProperties().getProperty("kubjasmail"),
										";");
								while (st.hasMoreTokens()) {
									String token = st.nextToken();
									if (token.length() > 3) {
										email.setFilesTo(token);
									}
								}
								if (username != null && username.length() > 0
										&& password != null
										&& password.length() > 0) {
									email.setPass(password);
									email.setUser(username);
								}
								if (conc.smtpSsl) {
									email.setSsl(true);
								}
								if (conc.smtpPort != null && conc.smtpPort.length()>0) {
									email.setPort(conc.smtpPort);
								}

								// The mail body is sent as cp1257 text, and the CSV file goes as
								// an attachment.
								email.setEncoding("cp1257");

								email.setSMTP(conc.getSmtpHost());
								email.setFrom(conc.getFromMail());
								email.setBody(reportData.toString());

								email.setSendNotice(false);

								email.setSubjectFilesTo("SalesModule DayReport "+conc.getAgent()+" "+conc.getStringR(R.string.dayreport)+" "+lastCalen.getTime());
								email.addAttach(name);
								// With aws.send set, the CSV is sent to storage instead of by
								// mail; a failed send throws and is only printed.
								if (conc.mjProps.getProperty("aws.send") != null) {
									String path = conc.mjProps.getProperty("aws.send") + "/supervisor/";
									if (!Utils.sendAWS(name, conc.mjProps, path, "", conc)) {
										throw new IOException("AWS was not sent SUPERVISOR");
									}
								} else {
									email.send();
								}

							} catch (Exception kx) {
								kx.printStackTrace();
							}
						}
						// The stored time moves to the cutoff after each reported day, even when
						// the send above failed; the store matches the console mode check.
						try {
							if (conc.consoleMode) {
								SharedPreferences.Editor editor = conc.sharedPrefs.edit();
								editor.putString("lastreport", cal.getTime().getTime()+"");
								editor.commit();
							} else {
								conc.getProperties().put("lastreport", cal.getTime().getTime() + "");
								conc.saveProps(conc.getProperties(), conc.PROPS_FILE,"lastreport update");
							}
							if (conc.sharedPrefs.getBoolean("console.useownzip", false)) {
								conc.saveEmailReport("CallData has been submitted", true);
							} else {
								conc.saveEmailReport("DAYREPORT -> " + name, true);
							}
							Utils.writeSentStr("DAYREPORT -> " + name, conc.dirIn);
							
							// With sendunvisited "true" a second mail lists planned but unvisited
							// customers and then extra ones; both lists are cleared afterwards so
							// the next day starts empty.
							if (unvisited.size()>0 && "true".equals(conc.getProperties().getProperty("sendunvisited"))) {
								StringBuffer buf = new StringBuffer();
								enumer = unvisited.iterator();
								buf.append(conc.getStringR(R.string.plannedvisits)+sep+todaysRequired+lineSep);
								buf.append(conc.getStringR(R.string.todayvisit)+sep+visitedCustomers.size()+lineSep);
								buf.append(conc.getStringR(R.string.nonplanned)+" "+sep+todaysExtra.size()+lineSep+lineSep);
								buf.append(lineSep+ " PLANNED "+lineSep);
								while (enumer.hasNext()) {
									buf.append(((Customer)enumer.next()).getName()+lineSep);
								}
								if (extravisited.size()>0) {
									buf.append(lineSep+ " NONPLANNED "+lineSep);
								}
								enumer = extravisited.iterator();
								while (enumer.hasNext()) {
									buf.append(((Customer)enumer.next()).getName()+lineSep);
								}
								unvisited = new Vector<Customer>();
								extravisited = new Vector<Customer>();
								try {
									email = new Email(null,conc);
									if (username != null && username.length() > 0
											&& password != null
											&& password.length() > 0) {
										email.setPass(password);
										email.setUser(username);
									}
									if (conc.smtpSsl) {
										email.setSsl(true);
									}
									if (conc.smtpPort != null && conc.smtpPort.length()>0) {
										email.setPort(conc.smtpPort);
									}
									email.setSMTP(conc.getSmtpHost());
									email.setFrom(conc.getFromMail());
									email.setBody(buf.toString());
									email.setSendNotice(false);

									email.setSubjectFilesTo(conc.getAgent()+" "+conc.getAgentname()+" "+conc.getStringR(R.string.nonvisited)+" "+lastCalen.getTime());
									
									// managermail is used when set; managerinfomail is used only
									// if managermail is missing. The flag is set even in REST-only
									// mode, where nothing is sent.
									boolean sent = false;
									if (conc.getProperties().getProperty("managermail")!=null) {
										email.setFilesTo(conc.getProperties().getProperty("managermail"));
										if (!onlyRest) {
											email.send();
										}
										sent = true;
									}
									if (conc.getProperties().getProperty("managerinfomail")!=null && !sent) {
										email.setMailto(new Vector<>());
										email.setFilesTo(conc.getProperties().getProperty("managerinfomail"));
										if (!onlyRest) {
											email.send();
										}
									}
								} catch (Exception kx) {
									kx.printStackTrace();
								}
							}
						} catch (Exception ex) {
							conc.setStatus(conc.getStringR(R.string.errorsending));
							conc.showError(ex);
							hadError = true;
						}

						// The CSV is removed once sent or attached, whether or not sending worked.
						csv.delete();
						// With carmilage and a milage line the running reading is saved; otherwise
						// km is added to the stored total.
						if ("true".equals(conc.getProperties().getProperty("carmilage"))
								&& linemm != null) {
							conc.saveKmRunning(linemm.getStart() - linemm.getEnd());
						} else {
							conc.addKilomeetrid(km);
						}
						// The updated visit totals are saved for the next report's "by" row.
						addVisitsTotal(totalVisit, conc);
						addVisitsNoZero(visitNozero, conc);
						addVisitsZero(visitZero, conc);
						addVisitsOverlimit(visitOverlimit, conc);
					} catch (Exception ex) {
						conc.showError(ex);
						hadError = true;
						conc.setStatus(conc.getStringR(R.string.errorsending));
						ex.printStackTrace();
					}
				}
			}
			// A day error leaves the error status shown; with no history on any day the
			// nothing-to-send status is set. Neither is shown when piits is set.
			if (sentSomething) {
				if (!conc.piits) {
					if (hadError) {
						conc.setStatus(conc.getStringR(R.string.errorsending));
					}
				}
			} else {
				if (!conc.piits) {
					conc.setStatus(conc.getStringR(R.string.nothingsend));
				}
			}
			// After all days the supervisor mail is sent and the queue is handed to the REST
			// sender.
			conc.sendSuperVisorMail();
			if (conc.restInfo != null) {
				Utils.setSendRestMsg(conc.restInfo,conc);
			}

		} catch (Exception ex) {
			Utils.writeLog(ex,conc.dirIn);
		}

	}

	/**
	 * The int total is widened to double, so 14 is stored as "14.0".
	 */
	private static void addVisitsTotal(double visits, SalesModule conc) {
		conc.saveSerialProps("visit.total", String.valueOf(visits));
	}

	/**
	 * Pads one-digit numbers with a leading zero, e.g. 7 becomes "07"; longer numbers are returned
	 * unchanged.
	 */
	private static String addzero(int num) {
		String ret = num + "";
		if (ret.length() == 1) {
			ret = "0" + ret;
		}
		return ret;
	}

	/**
	 * Saves the zero-sum visit total as text, e.g. "3.0".
	 */
	private static void addVisitsZero(double visits, SalesModule conc) {
		conc.saveSerialProps("visit.zero", String.valueOf(visits));
	}

	/**
	 * Saves the non-zero-sum visit total in the same text form.
	 */
	private static void addVisitsNoZero(double visits, SalesModule conc) {
		conc.saveSerialProps("visit.nozero", String.valueOf(visits));
	}

	/**
	 * Saves the over-limit visit total in the same text form.
	 */
	private static void addVisitsOverlimit(double visits, SalesModule conc) {
		conc.saveSerialProps("visit.overlimit", String.valueOf(visits));
	}

}
