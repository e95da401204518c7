package ee.velvonor.sm;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import org.json.simple.JSONObject;

public class Loader {

	
	/**
	 * Must be set before loadContracts runs, since its first line dereferences it.
	 */
	private SalesModule sm = null;
	
	// when set, a restart is offered once the contracts have been handled
	boolean mixedLoading = false;

	/**
	 * Fetches contracts, strips fields from each contract, its levels, customers and product
	 * lines, then replaces contracts.json. A non-empty levelsIN keeps only FIXED contracts whose
	 * code or a level code is in it, unless readall is set. tooted, when non-null, is handed to
	 * loadFixedAssortment afterwards.
	 */
	public void loadContracts(ReportingService serv, boolean close, String type, HashSet levelsIN, boolean readall, HashMap tooted) {
		// tempfix.has is deleted on every call, whether or not contracts are downloaded.
		File f = new File(sm.getDirIn() + "tempfix.has");
		if (f.exists()) {
			f.delete();
		}
		File ff = new File(sm.tempdir + "contracts.json");
		boolean load = true;
		if (ff != null) {
			// Download only when Utils.isSomeHoursAgo accepts the cache file's modification time
			// with 12 as the hour argument; File.lastModified gives 0 for a file that does not
			// exist.
			boolean someHoursAgo = Utils.isSomeHoursAgo(ff.lastModified(), 12);
			if (!someHoursAgo) {
				load = false;
			}
		}
		if (load) {
			try {
				if (serv == null) {
					// Only a null service is replaced; a passed-in service is reused as is.
					serv = sm.getNewServ();
				}
				(serv).getContracts(null, type, sm, new NetworkUtils.Callback() {
					@Override
					public void onResult(Object result) {
						// A null result leaves contracts.json and the assortment untouched.
						org.json.simple.JSONArray custlist = (org.json.simple.JSONArray)result;
						File ff = new File(sm.tempdir + "contracts.json");
						if (custlist != null) {
							// Without a level filter every FIXED contract is kept, and customers
							// are stripped as well as levels and lines.
							if (levelsIN != null && levelsIN.size() > 0) {
								boolean levelOK = false;
								org.json.simple.JSONArray fina = new org.json.simple.JSONArray();
								Iterator<JSONObject> iterat = custlist.iterator();
								while (iterat.hasNext()) {
									JSONObject cob = (JSONObject) iterat.next();
									String code = (String) cob.get("code");
									if (levelsIN != null) {
										if (levelsIN.contains(code)) {
											levelOK = true;
										}
									}
									String contractType = (String) cob.get("contractType");

									// Level entries are stripped even on contracts that are later
									// left out of the file.
									org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) cob.get("levels");
									if (levelList != null) {
										Iterator<JSONObject> iteratc = levelList.iterator();
										while (iteratc.hasNext()) {
											JSONObject pp = (JSONObject) iteratc.next();
											if (pp.containsKey("company")) {
												pp.remove("company");
											}
											if (pp.containsKey("type")) {
												pp.remove("type");
											}
											if (pp.containsKey("created")) {
												pp.remove("created");
											}
											if (levelsIN != null) {
												if (levelsIN.contains((String)pp.get("code"))) {
													levelOK = true;
												}
											}
										}
									}
											
									// Non-FIXED contracts pass this filter without a level match,
									// and contracts with a null contractType are dropped in both
									// branches.
									if (contractType != null && contractType.equals("FIXED") && (levelOK || readall)) {
										if (cob.containsKey("company")) {
											cob.remove("company");
										}

										org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) cob.get("contractLines");
										if (prodList != null) {
											Iterator<JSONObject> iteratl = prodList.iterator();
											while (iteratl.hasNext()) {
												JSONObject line = (JSONObject) iteratl.next();
												if (line.containsKey("created")) {
													line.remove("created");
												}
												if (line.containsKey("enddate")) {
													line.remove("enddate");
												}
												if (line.containsKey("id")) {
													line.remove("id");
												}

												JSONObject prod = (JSONObject) line.get("product");
												if (prod != null) {
													if (prod.containsKey("company")) {
														prod.remove("company");
													}
													if (prod.containsKey("created")) {
														prod.remove("created");
													}
													if (prod.containsKey("name")) {
														prod.remove("name");
													}
													if (prod.containsKey("unit")) {
														prod.remove("unit");
													}
													if (prod.containsKey("EAN")) {
														prod.remove("EAN");
													}

													if (prod.containsKey("stock")) {
														prod.remove("stock");
													}
													if (prod.containsKey("onPallet")) {
														prod.remove("onPallet");
													}
													if (prod.containsKey("inCases")) {
														prod.remove("inCases");
													}
													if (prod.containsKey("price")) {
														prod.remove("price");
													}
													if (prod.containsKey("modified")) {
														prod.remove("modified");
													}

													if (prod.containsKey("numberOfFiles")) {
														prod.remove("numberOfFiles");
													}
													if (prod.containsKey("statusDiscount")) {
														prod.remove("statusDiscount");
													}
													if (prod.containsKey("statusSellout")) {
														prod.remove("statusSellout");
													}
													if (prod.containsKey("statusNew")) {
														prod.remove("statusNew");
													}
													if (prod.containsKey("statusRequired")) {
														prod.remove("statusRequired");
													}
													if (prod.containsKey("blocked")) {
														prod.remove("blocked");
													}
													if (prod.containsKey("description")) {
														prod.remove("description");
													}
													if (prod.containsKey("diffColor")) {
														prod.remove("diffColor");
													}
													if (prod.containsKey("statusTOP")) {
														prod.remove("statusTOP");
													}
													if (prod.containsKey("sorting")) {
														prod.remove("sorting");
													}

												}

											}
											// A FIXED contract is added only when it has a
											// contractLines array, so one without lines never
											// reaches the file.
											fina.add(cob);
										}
									} else {
										if (contractType != null && !contractType.equals("FIXED")) {
											fina.add(cob);
										}
									}
								}
								// Written under a temporary name and then renamed over
								// contracts.json, so the old cache is not overwritten piece by
								// piece.
								Utils.saveToFile(sm.tempdir + "contractstemp.json", fina.toString(), "utf-8");

								File fa = new File(sm.tempdir + "contractstemp.json");
								fa.renameTo(new File(sm.tempdir + "contracts.json"));
								System.out.println("contracts esimene ");
								
								try {
									if (tooted != null) {
										// Runs only after contracts.json has been replaced, so it
										// sees the contracts just saved.
										loadFixedAssortment(null, tooted, null, false);
									}
								} catch (IOException e) {
									e.printStackTrace();
								}

							} else {
								org.json.simple.JSONArray fina = new org.json.simple.JSONArray();
								Iterator<JSONObject> iterat = custlist.iterator();
								while (iterat.hasNext()) {
									JSONObject cob = (JSONObject) iterat.next();
									String s = (String) cob.get("code");
									String contractType = (String) cob.get("contractType");
									if (contractType != null && contractType.equals("FIXED")) {
										if (cob.containsKey("company")) {
											cob.remove("company");
										}
										if (cob.containsKey("created")) {
											cob.remove("created");
										}

										org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) cob.get("levels");
										if (levelList != null) {
											Iterator<JSONObject> iteratc = levelList.iterator();
											while (iteratc.hasNext()) {
												JSONObject pp = (JSONObject) iteratc.next();
												if (pp.containsKey("company")) {
													pp.remove("company");
												}
												if (pp.containsKey("type")) {
													pp.remove("type");
												}
												if (pp.containsKey("created")) {
													pp.remove("created");
												}
											}
										}
										
										org.json.simple.JSONArray custList = (org.json.simple.JSONArray) cob.get("customers");
										if (custList != null) {
											Iterator<JSONObject> iteratl = custList.iterator();
											while (iteratl.hasNext()) {
												JSONObject line = (JSONObject) iteratl.next();
												if (line.containsKey("street")) {
													line.remove("street");
												}
												if (line.containsKey("blocked")) {
													line.remove("blocked");
												}
												if (line.containsKey("country")) {
													line.remove("country");
												}
												if (line.containsKey("name")) {
													line.remove("name");
												}
												if (line.containsKey("city")) {
													line.remove("city");
												}
												if (line.containsKey("region")) {
													line.remove("region");
												}
												if (line.containsKey("created")) {
													line.remove("created");
												}
												if (line.containsKey("company")) {
													line.remove("company");
												}
												if (line.containsKey("modified")) {
													line.remove("modified");
												}
												if (line.containsKey("credit")) {
													line.remove("credit");
												}
												if (line.containsKey("person")) {
													line.remove("person");
												}
												if (line.containsKey("perphone")) {
													line.remove("perphone");
												}
											}
										}

										org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) cob.get("contractLines");
										if (prodList != null) {
											Iterator<JSONObject> iteratl = prodList.iterator();
											while (iteratl.hasNext()) {
												JSONObject line = (JSONObject) iteratl.next();
												if (line.containsKey("created")) {
													line.remove("created");
												}
												if (line.containsKey("enddate")) {
													line.remove("enddate");
												}
												if (line.containsKey("id")) {
													line.remove("id");
												}

												JSONObject prod = (JSONObject) line.get("product");
												if (prod != null) {
													if (prod.containsKey("company")) {
														prod.remove("company");
													}
													if (prod.containsKey("created")) {
														prod.remove("created");
													}
													if (prod.containsKey("name")) {
														prod.remove("name");
													}
													if (prod.containsKey("unit")) {
														prod.remove("unit");
													}
													if (prod.containsKey("EAN")) {
														prod.remove("EAN");
													}
													if (prod.containsKey("stock")) {
														prod.remove("stock");
													}
													if (prod.containsKey("onPallet")) {
														prod.remove("onPallet");
													}
													if (prod.containsKey("inCases")) {
														prod.remove("inCases");
													}
													if (prod.containsKey("price")) {
														prod.remove("price");
													}
													if (prod.containsKey("modified")) {
														prod.remove("modified");
													}

													if (prod.containsKey("numberOfFiles")) {
														prod.remove("numberOfFiles");
													}
													if (prod.containsKey("statusDiscount")) {
														prod.remove("statusDiscount");
													}
													if (prod.containsKey("statusSellout")) {
														prod.remove("statusSellout");
													}
													if (prod.containsKey("statusRequired")) {
														prod.remove("statusRequired");
													}
													if (prod.containsKey("blocked")) {
														prod.remove("blocked");
													}
													if (prod.containsKey("statusNew")) {
														prod.remove("statusNew");
													}
													if (prod.containsKey("description")) {
														prod.remove("description");
													}
													if (prod.containsKey("diffColor")) {
														prod.remove("diffColor");
													}
													if (prod.containsKey("statusTOP")) {
														prod.remove("statusTOP");
													}
													if (prod.containsKey("sorting")) {
														prod.remove("sorting");
													}
												}
											}
											fina.add(cob);
										}
									} else {
										if (contractType != null && !contractType.equals("FIXED")) {
											org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) cob.get("levels");
											if (levelList != null) {
												Iterator<JSONObject> iteratc = levelList.iterator();
												while (iteratc.hasNext()) {
													JSONObject pp = (JSONObject) iteratc.next();
													if (pp.containsKey("company")) {
														pp.remove("company");
													}
													if (pp.containsKey("type")) {
														pp.remove("type");
													}
													if (pp.containsKey("created")) {
														pp.remove("created");
													}
												}
											}
											
											org.json.simple.JSONArray custList = (org.json.simple.JSONArray) cob.get("customers");
											if (custList != null) {
												Iterator<JSONObject> iteratl = custList.iterator();
												while (iteratl.hasNext()) {
													JSONObject line = (JSONObject) iteratl.next();
													if (line.containsKey("street")) {
														line.remove("street");
													}
													if (line.containsKey("blocked")) {
														line.remove("blocked");
													}
													if (line.containsKey("country")) {
														line.remove("country");
													}
													if (line.containsKey("name")) {
														line.remove("name");
													}
													if (line.containsKey("city")) {
														line.remove("city");
													}
													if (line.containsKey("region")) {
														line.remove("region");
													}
													if (line.containsKey("created")) {
														line.remove("created");
													}
													if (line.containsKey("company")) {
														line.remove("company");
													}
													if (line.containsKey("modified")) {
														line.remove("modified");
													}
													if (line.containsKey("credit")) {
														line.remove("credit");
													}
													if (line.containsKey("person")) {
														line.remove("person");
													}
													if (line.containsKey("perphone")) {
														line.remove("perphone");
													}
												}
											}
											
											org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) cob.get("contractLines");
											if (prodList != null) {
												Iterator<JSONObject> iteratl = prodList.iterator();
												while (iteratl.hasNext()) {
													JSONObject line = (JSONObject) iteratl.next();
													if (line.containsKey("created")) {
														line.remove("created");
													}
													if (line.containsKey("enddate")) {
														line.remove("enddate");
													}
													if (line.containsKey("id")) {
														line.remove("id");
													}

													// Non-FIXED products keep name, unit, EAN, stock,
													// price and description; only the fields below are
													// dropped.
													JSONObject prod = (JSONObject) line.get("product");
													if (prod != null) {
														if (prod.containsKey("company")) {
															prod.remove("company");
														}
														if (prod.containsKey("created")) {
														prod.remove("created");}
														if (prod.containsKey("modified")) {
														prod.remove("modified");}

														if (prod.containsKey("statusDiscount")) {
															prod.remove("statusDiscount");
														}
														if (prod.containsKey("statusSellout")) {
															prod.remove("statusSellout");
														}
														if (prod.containsKey("statusRequired")) {
															prod.remove("statusRequired");
														}
														if (prod.containsKey("blocked")) {
														prod.remove("blocked");}
														if (prod.containsKey("statusNew")) {
														prod.remove("statusNew");}

														if (prod.containsKey("diffColor")) {
														prod.remove("diffColor");}
														if (prod.containsKey("statusTOP")) {
														prod.remove("statusTOP");}
														if (prod.containsKey("sorting")) {
														prod.remove("sorting");}
													}
													
												}
											}
											fina.add(cob);
										}
									}
								}
								Utils.saveToFile(sm.tempdir + "contractstemp.json", fina.toString(), "utf-8");

								File fa = new File(sm.tempdir + "contractstemp.json");
								fa.renameTo(new File(sm.tempdir + "contracts.json"));
								
								// In mixed loading a restart is offered instead of loading the
								// fixed assortment, and the flag is cleared so the offer is made
								// once.
								if (mixedLoading) {									
									sm.showRestart(true);
									mixedLoading = false;									
								} else {
									try {
										if (tooted != null) {
											loadFixedAssortment(null, tooted, null, false);
											System.out.println("contracts lugesime fixed sisse kohe peale laadimist");
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
									
								}
								System.out.println("contracts teine ");
								
							}
						}
					}
				});
			} catch (Exception e) {
				// Any exception from creating the service or starting the request ends up here and
				// only sets the missing-connection status.
				sm.setStatus(R.string.missingcon);
				e.printStackTrace();
			}
			
		}
		// Also reached when the download was skipped or failed, so the restart offer still
		// happens; clearing the flag keeps it from repeating.
		if (mixedLoading) {
			sm.showRestart(true);
			mixedLoading = false;
		}


	}


	/**
	 * Streams one object from reader to writer, dropping any member whose name is in excluded; the
	 * set applies at every nesting depth, so a name like "created" is removed from nested objects
	 * too. excluded must not be null.
	 */
	private static void copyObject(JsonReader reader, JsonWriter writer, Set<String> excluded) throws IOException {
		reader.beginObject();
		writer.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (excluded.contains(name)) {
				// skipValue consumes the whole value, nested objects and arrays included, so the
				// reader stays aligned with the next name.
				reader.skipValue();
			} else {
				writer.name(name);
				copyAny(reader, writer, excluded);
			}
		}

		// Reader and writer are closed in step, keeping the output nesting equal to the input.
		reader.endObject();
		writer.endObject();
	}

	/**
	 * Copies an array element by element, applying the same exclusions inside any objects it
	 * holds.
	 */
	private static void copyArray(JsonReader reader, JsonWriter writer, Set<String> excluded) throws IOException {
		reader.beginArray();
		writer.beginArray();

		while (reader.hasNext()) {
			JsonToken token = reader.peek();
			if (token == JsonToken.BEGIN_OBJECT) {
				copyObject(reader, writer, excluded);
			} else {
				copyAny(reader, writer, excluded);
			}
		}

		reader.endArray();
		writer.endArray();
	}

	/**
	 * Copies a single value of any kind; the reader must be positioned at the start of a value.
	 */
	private static void copyAny(JsonReader reader, JsonWriter writer, Set<String> excluded) throws IOException {
		JsonToken token = reader.peek();

		switch (token) {
		case BEGIN_OBJECT:
			copyObject(reader, writer, excluded);
			break;
		case BEGIN_ARRAY:
			copyArray(reader, writer, excluded);
			break;
		case STRING:
			writer.value(reader.nextString());
			break;
		case NUMBER:
			// numbers are forwarded in their textual form
			writer.value(reader.nextString());
			break;
		case BOOLEAN:
			writer.value(reader.nextBoolean());
			break;
		case NULL:
			// The null has to be consumed from the reader before it is written, or the reader
			// would not advance.
			reader.nextNull();
			writer.nullValue();
			break;
		case END_OBJECT:
		case END_ARRAY:
		case NAME:
		case END_DOCUMENT:
		default:
			// other tokens are skipped
			reader.skipValue();
		}
	}


}
