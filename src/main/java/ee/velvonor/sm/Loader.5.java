package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Loader {

	private SalesModule sm = null;

	public void loadSuggForCust(Customer cust, String custesindusName) {
		// Default path is dirIn plus assortment.txt; a given custesindusName selects
		// dirIn/custesindusName/assortment.txt. A missing file leaves every map untouched.
		String assSugFN = sm.getDirIn() + "assortment.txt";
		if (custesindusName != null)
			assSugFN = sm.getDirIn() + custesindusName + "/" + "assortment.txt";
		File file = new File(assSugFN);
		if (file.exists()) {
			try {
				// Loads only while suggestedAssortments is null or empty; once filled, later calls
				// reuse it even when custesindusName names a different directory.
				if (!(sm.suggestedAssortments != null && sm.suggestedAssortments
						.size() != 0)) {

					FileReader assSugFR = new FileReader(assSugFN);
					BufferedReader assSugBR = new BufferedReader(assSugFR);
					String ass = null;
					// All four maps are replaced together before reading, so they always describe
					// the same file.
					sm.suggestedAssortments = new HashMap();
					sm.suggestedAssortmentStatuses = new HashMap();
					sm.suggestedAssortmentAbis = new HashMap();
					sm.suggestedAssortmentColors = new HashMap();
					// Reading ends only when Utils.deCode returns null for the line, normally at
					// end of file.
					for (; (ass = Utils.deCode(assSugBR.readLine())) != null;) {
						// Each row is code;type;group;product, then optional status, loc, abi and
						// ni. StringTokenizer merges consecutive separators, so an empty field
						// shifts the later fields left instead of yielding an empty token.
						StringTokenizer assSt = new StringTokenizer(ass, ";");
						// Rows with fewer than four tokens are skipped silently and do not set the
						// selection flag.
						if (assSt.hasMoreTokens()) {
							String assCod = assSt.nextToken();
							if (assSt.hasMoreTokens()) {
								String assTyp = assSt.nextToken();
								if (assSt.hasMoreTokens()) {
									String assGrp = assSt.nextToken();
									if (assSt.hasMoreTokens()) {
										String assPro = assSt.nextToken();
										String asssta = null;
										if (assSt.hasMoreTokens()) {
											try {
												asssta = assSt.nextToken();
											} catch (Exception e) {

											}
										}
										String assasortment = null;
										if (assSt.hasMoreTokens()) {
											try {
												assasortment = assSt
														.nextToken();
											} catch (Exception e) {

											}
										}
										String assabi = null;
										if (assSt.hasMoreTokens()) {
											try {
												assabi = assSt.nextToken();
											} catch (Exception e) {

											}
										}
										String assni = null;
										if (assSt.hasMoreTokens()) {
											try {
												assni = assSt.nextToken();
											} catch (Exception e) {

											}
										}

										// One Toode instance is shared by the code, type and group
										// lists, so changing it through one key shows under all of
										// them.
										Toode prRef = new Toode(assPro);
										if (assasortment != null
												&& assasortment.trim()
														.length() > 0) {
											prRef.loc = assasortment;
										}
										if (assabi != null
												&& assabi.trim().length() > 0) {
											prRef.ea = assabi;
										}
										if (assni != null
												&& assni.trim().length() > 0) {
											prRef.ni = assni;
										}
										// Code, type and group values share one key space in each
										// map. A type equal to some code merges into that code's
										// list and inner maps.
										if (assCod.trim().length() > 0) {
											// Kaardile kliendi key
											if (sm.suggestedAssortments
													.get(assCod) != null) {
												ArrayList al = (ArrayList) sm.suggestedAssortments
														.get(assCod);
												// The list keeps every row, so a product repeated
												// under a key appears more than once.
												al.add(prRef);

												sm.suggestedAssortments.put(
														assCod, al);
											} else {
												ArrayList al = new ArrayList();
												al.add(prRef);
												sm.suggestedAssortments.put(
														assCod, al);
											}
											// The inner maps are keyed by product, so a later row
											// for the same key and product overwrites the earlier
											// status.
											if (asssta != null
													&& asssta.trim().length() > 0) {
												if (sm.suggestedAssortmentStatuses
														.get(assCod) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentStatuses
															.get(assCod);
													al.put(assPro, asssta);

													sm.suggestedAssortmentStatuses
															.put(assCod, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, asssta);
													sm.suggestedAssortmentStatuses
															.put(assCod, al);
												}
											}
											if (assabi != null
													&& assabi.trim().length() > 0) {
												if (sm.suggestedAssortmentAbis
														.get(assCod) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentAbis
															.get(assCod);
													al.put(assPro, assabi);

													sm.suggestedAssortmentAbis
															.put(assCod, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assabi);
													sm.suggestedAssortmentAbis
															.put(assCod, al);
												}
											}

											if (assni != null
													&& assni.trim().length() > 0) {
												if (sm.suggestedAssortmentColors
														.get(assCod) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentColors
															.get(assCod);
													al.put(assPro, assni);

													sm.suggestedAssortmentColors
															.put(assCod, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assni);
													sm.suggestedAssortmentColors
															.put(assCod, al);
												}
											}
										}
										// A blank code does not stop the row from being indexed
										// under its type and group.
										if (assTyp.trim().length() > 0) {
											if (sm.suggestedAssortments
													.get(assTyp) != null) {
												ArrayList al = (ArrayList) sm.suggestedAssortments
														.get(assTyp);
												al.add(prRef);
												sm.suggestedAssortments.put(
														assTyp, al);
											} else {
												ArrayList al = new ArrayList();
												al.add(prRef);
												sm.suggestedAssortments.put(
														assTyp, al);
											}
											// Unlike the code branch, a blank status is still
											// stored here as long as the field is present.
											if (asssta != null) {
												if (sm.suggestedAssortmentStatuses
														.get(assTyp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentStatuses
															.get(assTyp);
													al.put(assPro, asssta);

													sm.suggestedAssortmentStatuses
															.put(assTyp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, asssta);
													sm.suggestedAssortmentStatuses
															.put(assTyp, al);
												}
											}
											if (assabi != null
													&& assabi.trim().length() > 0) {
												if (sm.suggestedAssortmentAbis
														.get(assTyp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentAbis
															.get(assTyp);
													al.put(assPro, assabi);

													sm.suggestedAssortmentAbis
															.put(assTyp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assabi);
													sm.suggestedAssortmentAbis
															.put(assTyp, al);
												}
											}
											if (assni != null
													&& assni.trim().length() > 0) {
												if (sm.suggestedAssortmentColors
														.get(assTyp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentColors
															.get(assTyp);
													al.put(assPro, assni);

													sm.suggestedAssortmentColors
															.put(assTyp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assni);
													sm.suggestedAssortmentColors
															.put(assTyp, al);
												}
											}
										}
										if (assGrp.trim().length() > 0) {
											if (sm.suggestedAssortments
													.get(assGrp) != null) {
												ArrayList al = (ArrayList) sm.suggestedAssortments
														.get(assGrp);
												al.add(prRef);
												sm.suggestedAssortments.put(
														assGrp, al);
											} else {
												ArrayList al = new ArrayList();
												al.add(prRef);
												sm.suggestedAssortments.put(
														assGrp, al);
											}
											if (asssta != null) {
												if (sm.suggestedAssortmentStatuses
														.get(assGrp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentStatuses
															.get(assGrp);
													al.put(assPro, asssta);

													sm.suggestedAssortmentStatuses
															.put(assGrp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, asssta);
													sm.suggestedAssortmentStatuses
															.put(assGrp, al);
												}
											}
											if (assabi != null
													&& assabi.trim().length() > 0) {
												if (sm.suggestedAssortmentAbis
														.get(assGrp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentAbis
															.get(assGrp);
													al.put(assPro, assabi);

													sm.suggestedAssortmentAbis
															.put(assGrp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assabi);
													sm.suggestedAssortmentAbis
															.put(assGrp, al);
												}
											}
											if (assni != null
													&& assni.trim().length() > 0) {
												if (sm.suggestedAssortmentColors
														.get(assGrp) != null) {
													HashMap al = (HashMap) sm.suggestedAssortmentColors
															.get(assGrp);
													al.put(assPro, assni);

													sm.suggestedAssortmentColors
															.put(assGrp, al);
												} else {
													HashMap al = new HashMap();
													al.put(assPro, assni);
													sm.suggestedAssortmentColors
															.put(assGrp, al);
												}
											}
										}
										// Set once per accepted row. If no row has four tokens,
										// the flag is left unchanged.
										sm.setSelectSortment(true);
									}
								}
							}
						}
					}
					assSugBR.close();
					assSugFR.close();
				}
			} catch (Exception ex) {
				// An exception mid-file leaves the maps partly filled. Because
				// suggestedAssortments is then non-empty, later calls do not retry the load.
				ex.printStackTrace();
			}
		}
	}
	
}
