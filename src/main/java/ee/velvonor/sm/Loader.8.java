package ee.velvonor.sm;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Builds the questionnaire data on sm from questnames.txt, questions.txt and quests.json. It links
 * quests to customers and keeps the attached documents in sync.
 */
public class Loader {
    private SalesModule sm = null;

    /**
     * Both paths are made canonical so ".." and symlinks are resolved before comparing. The
     * separator is appended so that a base of "/x/docs" does not accept "/x/docsold/f".
     */
    private static boolean isInsideDir(File dir, File f) throws IOException {
        String base = dir.getCanonicalPath();
        String path = f.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Errors in each source are swallowed, so a missing or broken file only leaves its part empty.
     */
    public void loadQuestions() {
        HashMap quests = null;
        Vector files = new Vector();
        try {
            // The name is appended directly, so getDirIn() must already end with a separator.
            File dub = new File(sm.getDirIn() + "questnames" +".txt");
            if (dub.exists()) {
                FileReader inp = new FileReader(dub);
                BufferedReader bfw = new BufferedReader(inp);
                while (true) {
                    // The loop ends only when the decoded line is null.
                    String line = Utils.deCode(bfw.readLine());
                    if (line == null) break;
                    // StringTokenizer drops empty fields, so ";;" shifts later fields left.
                    // "7;P1;Name;;ag" gives type "ag", which matches no code, and no agent field.
                    StringTokenizer st = new StringTokenizer(line, ";");
                    if (st.hasMoreTokens()) {
                        String id = st.nextToken();
                        if (st.hasMoreTokens()) {
                            String name = st.nextToken();
                            QuestHeader hea = new QuestHeader();
                            hea.name = name;
                            hea.id = id;
                            if (sm.questnames == null) sm.questnames = new HashMap();
                            sm.questnames.put(id, hea);
                        }
                    }
                }
                bfw.close();
                inp.close();
            }
        } catch (Exception e) {
        }
        try {
            File dub = new File(sm.getDirIn() + "questions" +".txt");
            if (dub.exists()) {
                quests = new HashMap();
                FileReader inp = new FileReader(dub);
                BufferedReader bfw = new BufferedReader(inp);
                while (true) {
                    String line = Utils.deCode(bfw.readLine());
                    if (line == null) break;
                    StringTokenizer st = new StringTokenizer(line, ";");
                    if (st.hasMoreTokens()) {
                        boolean goes = true;
                        String id = st.nextToken();
                        // The product code is read without a token check. A line holding only an
                        // id throws, and the outer catch ends reading of the rest of the file.
                        Product prod = new Product(st.nextToken());

                        QuestHeader hea = null;
                        try {
                            // If no name file was loaded, questnames is null, hea stays null and
                            // the question is dropped at the check below.
                            hea = (QuestHeader) sm.questnames.get(id);
                        } catch (Exception ew) {
                            ew.printStackTrace();
                        }
                        if (st.hasMoreTokens()) {
                            prod.setName(st.nextToken());
                            if (st.hasMoreTokens()) {
                                String ss = st.nextToken().trim();
                                // Codes 28, 29 and unknown values set no type flag. The remaining
                                // fields are still read.
                                if (ss.equals("1")) {
                                    prod.setDiffColor(true);
                                } else if (ss.equals("2")) {
                                    prod.setLabel(true);
                                } else if (ss.equals("3")) {
                                    prod.setDistIsGroup(true);
                                } else if (ss.equals("4")) {
                                    prod.setSellSpot(true);
                                } else if (ss.equals("5")) {
                                    prod.setCustom(true);
                                } else if (ss.equals("6")) {
                                    prod.setOos(true);
                                } else if (ss.equals("7")) {
                                    prod.setDistKPInfo(true);
                                } else if (ss.equals("8")) {
                                    prod.setKoneKeskoInfo(true);
                                } else if (ss.equals("9")) {
                                    prod.setPercentInfo(true);
                                } else if (ss.equals("10")) {
                                    prod.setGutta(true);
                                } else if (ss.equals("11")) {
                                    prod.setSortCheck(true);
                                } else if (ss.equals("12")) {
                                    prod.setNumberCheck(true);
                                } else if (ss.equals("13")) {
                                    prod.setShareCheck(true);
                                } else if (ss.equals("14")) {
                                    prod.setPriceCheck(true);
                                } else if (ss.equals("15")) {
                                    prod.setOOSListCheck(true);
                                } else if (ss.equals("16")) {
                                    prod.setChoiceCheck(true);
                                } else if (ss.equals("17")) {
                                    prod.setAverageCheck(true);
                                } else if (ss.equals("18")) {
                                    prod.setOwnMuu2(true);
                                } else if (ss.equals("19")) {
                                    prod.setSelList(true);
                                } else if (ss.equals("20")) {
                                    prod.setForcedComment(true);
                                } else if (ss.equals("21")) {
                                    prod.setForcedCommentNO(true);
                                } else if (ss.equals("22")) {
                                    prod.setYesNoList(true);
                                } else if (ss.equals("23")) {
                                    prod.setShareSimpleCheck(true);
                                } else if (ss.equals("24")) {
                                    prod.setTextInfo(true);
                                } else if (ss.equals("25")) {
                                    prod.setPhoto(true);
                                } else if (ss.equals("26")) {
                                    prod.setNumberList(true);
                                } else if (ss.equals("27")) {
                                    prod.setChoiceSingleInfo(true);
                                } else if (ss.equals("30")) {
                                    prod.setChSinInfoForced(true);
                                } else if (ss.equals("31")) {
                                    prod.setForcedTaskNOList(true);
                                }
                                if (st.hasMoreTokens()) {
                                    String dist = st.nextToken();
                                    if (st.hasMoreTokens()) {
                                        String agent = st.nextToken();
                                        if (agent.trim().length() > 0) {
                                            // The agent field is matched by substring. An empty
                                            // field keeps the question for every agent.
                                            if (agent.indexOf(sm.getAgent()) == -1) {
                                                goes = false;
                                            }
                                        }
                                    }
                                }
                                if (st.hasMoreTokens()) {
                                    // The period is the seventh field. It is only found when dist
                                    // and agent fields are present.
                                    String period = st.nextToken();
                                    if (period.trim().length() > 0) {
                                        if (sm.questperiods == null) sm.questperiods = new HashMap();
                                        sm.questperiods.put(id, period);
                                        if (hea != null) {
                                            hea.toShow = period;
                                        }
                                    }
                                }
                            }
                        }
                        // Products are grouped under the header instance held in questnames, so
                        // all lines with the same id share one list.
                        if (goes && hea != null) {
                            if (quests.get(hea) != null) {
                                ArrayList vv = (ArrayList) quests.get(hea);
                                vv.add(prod);
                                quests.put(hea, vv);
                            } else {
                                ArrayList vv = new ArrayList();
                                vv.add(prod);
                                quests.put(hea, vv);
                            }
                        }
                    }
                }
                bfw.close();
                inp.close();
            }
        } catch (Exception ee) {
        }
        JSONParser parser = new JSONParser();
        ArrayList currFiles = new ArrayList();
        try {
            Object obj = parser.parse(new FileReader( sm.tempdir + "quests.json"));
            // quests.json adds to what questions.txt produced. If the text file was absent, the
            // map is created here.
            if (quests == null) quests = new HashMap();
            boolean typeand = false;
            if ("true".equals(sm.mjProps.getProperty("questtype.and"))) {
                typeand = true;
            }
            org.json.simple.JSONArray questList = (org.json.simple.JSONArray) obj;
            Iterator<JSONObject> iterator = questList.iterator();
            while (iterator.hasNext()) {
                JSONObject cob = iterator.next();
                Vector<WebPhotoInfo> filescamp = new Vector<>();
                try {
                    org.json.simple.JSONArray fileList = (org.json.simple.JSONArray) cob.get("files");

                if (fileList != null) {
                    Iterator<JSONObject> iteratl = fileList.iterator();
                    while (iteratl.hasNext()) {
                        JSONObject fline = iteratl.next();
                        WebPhotoInfo wi = parsePhoto(fline);
                        filescamp.add(wi);
                        // files collects attachments from all quests for downloading, while
                        // filescamp holds only this quest's attachments.
                        files.add(wi);
                    }
                }
                } catch (Exception wee) {

                }
                TreeMap<String, String> typeAndMap = new java.util.TreeMap<>();
                String toShow = (String)cob.get("appearance");
                // A missing id becomes the text "null" rather than throwing.
                String questId = "" + (Long) cob.get("id");
                String title = (String) cob.get("title");
                String frequency = (String)cob.get("frequency");
                Long period = (Long) cob.get("periodEnd");
                Long periodS = (Long) cob.get("periodStart");
				Boolean forced = (Boolean) cob.get("forceAnswers");
				QuestHeader hea = new QuestHeader();
				hea.frequency = frequency;
                hea.name = title;
                hea.id = questId;
                hea.periodEnd = period;
                hea.periodStart = periodS;
                hea.toShow = toShow;
				if (forced != null) hea.forced = forced;
				if (files.size() > 0) {
					hea.fileNames = filescamp;
				}
				try {
					String schedule = (String) cob.get("schedule");
					if (schedule != null) {
						hea.schedule = schedule;
					}
				} catch (Exception wew) {
					wew.printStackTrace();
				}
				boolean goes = false;

                Date now = new Date();
                // Unboxing a missing periodStart or periodEnd throws. That ends processing of
                // every remaining quest through the outer catch.
                Date perS = new Date(periodS);
                Date perE = new Date(period);
				// Both bounds are exclusive and in milliseconds. Only a quest active at this
				// moment is registered and gets its questions added.
				if (now.after(perS) && now.before(perE)) {
					goes = true;
				}

				// Customer assignment below does not depend on goes, so customers are still linked
				// to inactive quests. Only their questions are left out of quests.
				if (goes) {
                    if (sm.questnames == null) sm.questnames = new HashMap();
                    sm.questnames.put(questId, hea);
                    if (period!= null) {
                        if (sm.questperiods == null) sm.questperiods = new HashMap();
                        sm.questperiods.put(questId, period + "");
                    }
                }
                org.json.simple.JSONArray custL = (org.json.simple.JSONArray) cob.get("customers");
                org.json.simple.JSONArray chainL = (org.json.simple.JSONArray) cob.get("chains");
                org.json.simple.JSONArray typeL = (org.json.simple.JSONArray) cob.get("types");

                boolean hasCusts = false;
                org.json.simple.JSONArray agentL = (org.json.simple.JSONArray) cob.get("managers");
                boolean hasag = hasAgent(agentL);
                if (hasag) {
                    // With a matching manager and no customer, chain or type filters, the quest
                    // goes to every customer.
                    if (  (custL == null || custL.size() == 0) && (chainL == null || chainL.size() == 0)  && (typeL == null || typeL.size() == 0) ) {
                        Iterator itera = sm.kliendid.keySet().iterator();

                        while (itera.hasNext()) {
                            String idd = itera.next() + "";
                            Customer cc = (Customer) sm.kliendid.get(idd);
                            cc.addQueryIDs(questId);
                            cc.setSuperVisorFill(true);
                        }
                    }

				if (custL != null && custL.size() > 0) {
					Iterator<JSONObject> itera = custL.iterator();
					while (itera.hasNext()) {
						JSONObject qqq = itera.next();
						String cuid = "" +  (Long) qqq.get("id");
						// code and name must be present, or the rest of this quest's processing is
						// abandoned.
						String cucode = ((String) qqq.get("code")).trim();
						String cuname = ((String) qqq.get("name")).trim();
						// A customer may be found by id and by code. Both lookups run, so a match
						// on either counts.
						if (sm.kliendid.get(cuid) != null) {
							Customer cu = (Customer) sm.kliendid.get(cuid);
							cu.addQueryIDs(questId);
							cu.setSuperVisorFill(true);
							hasCusts = true;
						}
						if (sm.kliendid.get(cucode) != null) {
							Customer cu = (Customer) sm.kliendid.get(cucode);
							cu.addQueryIDs(questId);
							cu.setSuperVisorFill(true);
							hasCusts = true;
						}


					}
				}
				// Explicit customer matches take precedence over types and chains. Types are only
				// examined when a manager matches.
				if (!hasCusts) {
					if (typeL != null && typeL.size() > 0) {
						Iterator<JSONObject> itera = typeL.iterator();
						while (itera.hasNext()) {
							JSONObject qqq = itera.next();
							String cuid = "" + (Long) qqq.get("id");
							String tycode = ((String) qqq.get("code")).trim();
							Iterator iteraw = sm.kliendid.keySet().iterator();
							while (iteraw.hasNext()) {
								String idd = iteraw.next() + "";
								Customer cc = (Customer) sm.kliendid.get(idd);
								// This is a substring test, so a type code that is contained in
								// another code matches both.
								if (cc.category != null && cc.category.contains(tycode)) {
									if (typeand) {
										String value = questId;
										if (typeAndMap.get(idd) != null) {
											value = typeAndMap.get(idd) + "|" + questId;
										}
										typeAndMap.put("" + cc.getID(),  value);
									} else {
										cc.addQueryIDs(questId);
										cc.setSuperVisorFill(true);
									}
								}
							}
						}
					}
				}
                }
                TreeMap<String, String> chainAndMap = new java.util.TreeMap<>();
                if (!hasCusts) {
                    if (hasag) {
                        if (chainL != null && chainL.size() > 0) {
                            Iterator<JSONObject> itera = chainL.iterator();
                            while (itera.hasNext()) {
                                JSONObject qqq = itera.next();
                                String cuid = "" + (Long) qqq.get("id");
                                String chcode = ((String) qqq.get("code")).trim();
                                Iterator iteraw = sm.kliendid.keySet().iterator();
                                while (iteraw.hasNext()) {
                                    String idd = iteraw.next() + "";
                                    Customer cc = (Customer) sm.kliendid.get(idd);
                                    if (cc.getChain() != null && cc.getChain().equals(chcode)) {
                                        if (typeand) {
                                            String value = questId;
                                            if (chainAndMap.get("" + cc.getID()) != null) {
                                                value = chainAndMap.get("" + cc.getID()) + "|" + questId;
                                            }
                                            chainAndMap.put("" + cc.getID(), value);
                                        } else {
                                            cc.addQueryIDs(questId);
                                            cc.setSuperVisorFill(true);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a matching manager and without direct customers, the quest's
                        // questions are not added to quests.
                        goes = false;
                    }

                }
                // With questtype.and set, type and chain matches are applied only after both are
                // collected. If only one map has entries, that one is used. If both do, only
                // customers in both get the quest. This path does not set the supervisor flag.
                if (typeAndMap.size() == 0 && chainAndMap.size() != 0) {
                    for (String cuid : chainAndMap.keySet()) {
                        Customer cc = (Customer) sm.kliendid.get(cuid);
                        cc.addQueryIDs(chainAndMap.get(cuid));
                    }
                }
                if (typeAndMap.size() != 0 && chainAndMap.size() == 0 ) {
                    for (String cuid : typeAndMap.keySet()) {
                        Customer cc = (Customer) sm.kliendid.get(cuid );
                        cc.addQueryIDs(typeAndMap.get(cuid));
                    }
                }
                if (typeAndMap.size() != 0 && chainAndMap.size() != 0) {
                    for (String cuid : typeAndMap.keySet()) {
                        if (chainAndMap.get(cuid) != null) {
                            Customer cc = (Customer) sm.kliendid.get(cuid);
                            cc.addQueryIDs(typeAndMap.get(cuid));
                        }
                    }
                }

                if (hasag && (chainL == null || chainL.size() == 0) && (typeL == null || typeL.size() == 0)  && (custL == null || custL.size() == 0)) {
                    Iterator itera = sm.kliendid.keySet().iterator();
                    while (itera.hasNext()) {
                        Customer cc = (Customer) sm.kliendid.get((String) itera.next());
                        cc.addQueryIDs(questId);
                    }
                }

				// The maximum score is each question's own points, plus the highest option points
				// of its list, plus a default 10 for a POINTS80 question without points. Points 5
				// with options 2 and 4 add 9.
				int pointsMaxTotal = 0;
                org.json.simple.JSONArray questL = (org.json.simple.JSONArray) cob.get("questions");
				if (questL != null) {
					Iterator<JSONObject> iterat = questL.iterator();
					while (iterat.hasNext()) {
						JSONObject qqq = iterat.next();
						String kood = "" + (Long) qqq.get("id");
						Product prod = new Product(kood);
						String pre = "";
						if (forced != null && forced.booleanValue()) {
							pre += " !!! ";
						}
						try {
							// A question without questionType throws here. The question is skipped
							// before anything is recorded for it.
							String ss = (String) ((JSONObject) qqq.get("questionType")).get("code");
							Boolean donthis = (Boolean) qqq.get("keepHistory");
							if (donthis != null) {
								prod.setStatusDISC(donthis);
							}

							prod.setDiscgroup(questId);



							// Every question from the JSON gets this flag, whatever its type.
							prod.setDiffColor(true);
							prod.setGroup(title);

							try {
								prod.valuePoints = Integer.parseInt(qqq.get("points")+"");
								pointsMaxTotal += prod.valuePoints;
							} catch (Exception wff) {

							}

							org.json.simple.JSONArray questLM = (org.json.simple.JSONArray) qqq.get("listQuestions");
							if (questLM != null) {
								Iterator<JSONObject> iterats = questLM.iterator();
								int highestP = 0;
								while (iterats.hasNext()) {
									JSONObject www = iterats.next();
									String listmember = (String) www.get("question");
									try {
										int valuePP = Integer.parseInt(www.get("points") + "");
										if (valuePP > 0) {
											// An option with positive points is stored as
											// "text#points", for example "Yes#3".
											listmember += "#" + valuePP;
											if (valuePP > highestP) {
												highestP = valuePP;
											}
										}
									} catch (Exception iii) {

									}
									if (sm.custDetailChoises == null) {
										sm.custDetailChoises = new HashMap();
									}
									ArrayList vv = new ArrayList();
									if (sm.custDetailChoises.get(kood) != null) {
										vv = (ArrayList) sm.custDetailChoises.get(kood);
									}
									// custDetailChoises lives on sm and persists between calls, so
									// options already present are not added again on reload.
									if (!vv.contains(listmember)) vv.add(listmember);
									sm.custDetailChoises.put(kood, vv);
								}
								prod.setPalSpace(highestP);
								pointsMaxTotal += highestP;
							}
							if (ss.equals("1")) {
								prod.setDiffColor(true);
							} else if (ss.equals("LABEL")) {
								// Labels are not shown with the forced-answer marker.
								pre = "";
								prod.setLabel(true);
							} else if (ss.equals("NUMBER")) {
								prod.setDistIsGroup(true);
							} else if (ss.equals("4")) {
								prod.setSellSpot(true);
							} else if (ss.equals("YESNO")) {
								prod.setCustom(true);
							} else if (ss.equals("YESNOA")) {
								prod.setCustomA(true);
							}
							else if (ss.equals("6")) {
								prod.setOos(true);
							} else if (ss.equals("7")) {
								prod.setDistKPInfo(true);
							} else if (ss.equals("8")) {
								prod.setKoneKeskoInfo(true);
							} else if (ss.equals("PERCENT")) {
								prod.setPercentInfo(true);
							}
							else if (ss.equals("10")) {
								prod.setGutta(true);
							}
							else if (ss.equals("SORTCHECK")) {
								prod.setSortCheck(true);
							} else if (ss.equals("NUMBERCHECK")) {
								prod.setNumberCheck(true);
							}
							else if (ss.equals("SHARE")) {
								prod.setShareCheck(true);
							}
							else if (ss.equals("PRICE")) {
								prod.setPriceCheck(true);
							}
							else if (ss.equals("OOS")) {
								prod.setOOSListCheck(true);
							}
							else if (ss.equals("CHOICE")) {
								prod.setChoiceCheck(true);
							} else if (ss.equals("AVERAGE")) {
								prod.setAverageCheck(true);
							} else if (ss.equals("ACTIONINFO")) {
								prod.isActionCollector = true;
							} else if (ss.equals("OWNMUU2")) {
								prod.setOwnMuu2(true);
							} else if (ss.equals("SELLIST")) {
								prod.setSelList(true);
							} else if (ss.equals("YESNOFORCEDYES")) {
								prod.setForcedComment(true);
							} else if (ss.equals("YESNOFORCEDNO")) {
								prod.setForcedCommentNO(true);
							} else if (ss.equals("YESNOFORCEDYALLPICT")) {
								prod.setForcedCommentNOPict(true);
								prod.setForcedCommentPict(true);
							} else if (ss.equals("YESNOFORCEDYESPICT")) {
								prod.setForcedCommentPict(true);
							} else if (ss.equals("YESNOFORCEDNOPICT")) {
								prod.setForcedCommentNOPict(true);
							} else if (ss.equals("YESNOLIST")) {
								prod.setYesNoList(true);
							} else if (ss.equals("SHARESIMPLE")) {
								prod.setShareSimpleCheck(true);
							} else if (ss.equals("POINTS80")) {
								prod.pointinfo80 = true;
								if (prod.valuePoints == 0) {
									prod.valuePoints = 10;
									pointsMaxTotal += prod.valuePoints;
								}
							} else if (ss.equals("TEXT")) {
								prod.setTextInfo(true);
							} else if (ss.equals("PHOTO")) {
								prod.setPhoto(true);
							} else if (ss.equals("PHOTOFAST")) {
								prod.setPhotoFast(true);
							} else if (ss.equals("NUMLISTA")) {
								prod.setNumberListA(true);
							} else if (ss.equals("NUMLIST")) {
								prod.setNumberList(true);
							} else if (ss.equals("CHOICESINGLE")) {
								prod.setChoiceSingleInfo(true);
							} else if (ss.equals("CHOICESINGLEPHOTO")) {
								prod.setChSinInfoForced(true);
							} else if (ss.equals("SHARELIST")) {
								prod.setShareList(true);
							} else if (ss.equals("SHAREFORM")) {
								prod.shareForm = true;
							} else if (ss.equals("YESNOFORCEDNOTASK")) {
								prod.setForcedTaskNOList(true);
							}
							// "\r\n" is tried first, so a Windows line break becomes a single
							// space rather than two.
							prod.setName(pre + ((String)qqq.get("question")).replaceAll("\\r\\n|\\r|\\n", " "));
							prod.setNameSecond(hea.name);
							// questId is built by string concatenation and is never null, so only
							// goes decides here.
							if (goes && questId != null) {
								ArrayList vv = new ArrayList();
								if (quests.get(hea) != null) {
									vv = (ArrayList) quests.get(hea);
									vv.add(prod);
								} else {
									vv.add(prod);
								}
								if (pointsMaxTotal > 0) {
									// Written after every question, so the header ends up with the
									// full running total.
									hea.pointsTotal = pointsMaxTotal;
								}
								quests.put(hea, vv);
							}
						} catch (Exception ewe) {
							ewe.printStackTrace();
						}
					}
				}
            }
        } catch (IOException eriu) {
        } catch (Exception wer) {
				wer.printStackTrace();
        }
		// download the attached files
		String PATHIM = sm.appDir+"/docs/";
		try {
			if (files.size() > 0) {
				File dd = new File(PATHIM);
				if (!dd.exists()) {
					dd.mkdir();
				}
				sm.getNewServ();
				for (int i = 0; i < files.size(); i++) {
					WebPhotoInfo wi = (WebPhotoInfo) files.elementAt(i);
					try {
						String url = wi.url;
						String fname = "Q_" + wi.ID + "_" + wi.name;
						String fil = PATHIM + fname;
						File v = new File(PATHIM, fname);
						// A server-supplied name that resolves outside the docs folder is skipped.
						// It is never downloaded and never added to currFiles.
						if (!isInsideDir(dd, v)) {
							continue;
						}
						File doc = new File(fil);
						// The name is recorded before the size check, so an attachment that is
						// already present and unchanged survives the cleanup below.
						currFiles.add(fname);
						// A download happens only when the file is absent or its size differs from
						// the server's.
						if (!doc.exists() || !Utils.fileSizeOkonWebAndDisk(wi.fsize, fil, "001")) {
							NetworkUtils.getFileandSave(url, v, sm, new NetworkUtils.Callback() {
								@Override
								public void onResult(Object result) {
									Boolean b = (Boolean) result;
								}
							});
						}

					} catch (Exception eq) {
						// A failure on one attachment only sets the status. The remaining files
						// are still tried.
						sm.setStatus(R.string.missingcon);
						eq.printStackTrace();
					}
				}
			}
		} catch (Exception ww) {
			ww.printStackTrace();
		}

		File[] fileslist = new File(PATHIM).listFiles();
		if (fileslist != null) {
			for (int o = 0; o < fileslist.length; o++) {
				File ff = fileslist[o ];
				// Every "Q_" file not listed in currFiles during this run is deleted. If
				// quests.json is missing or fails to parse, currFiles stays empty and all
				// attachments are removed.
				if (ff.getName().startsWith("Q_") && !currFiles.contains(ff.getName())) {
					ff.delete();
				}
			}
		}
        // Replaced wholesale. It stays null when neither questions.txt nor quests.json could be
        // read.
        sm.quests = quests;

        Iterator itera;
        boolean nimed = false;
        if (sm.questnames != null) {
            itera = sm.questnames.values().iterator();
            while (itera.hasNext()) {
                QuestHeader hea = (QuestHeader) itera.next();
                // The flag ends true if any header name starts with "PRODUCT", and false
                // otherwise.
                if (hea.name.startsWith("PRODUCT")) {
                    SharedPreferences.Editor editor = sm.sharedPrefs.edit();
                    editor.putBoolean("prodsv.button", true);
                    editor.apply();
                    nimed = true;
                }
            }
        }
        if (!nimed) {
            SharedPreferences.Editor editor = sm.sharedPrefs.edit();
            editor.putBoolean("prodsv.button", false);
            editor.apply();
        }

    }

}
