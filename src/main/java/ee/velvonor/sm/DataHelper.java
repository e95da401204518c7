/*
 * Static helpers that read lookup tables held on a SalesModule and either return a per-product
 * value or write results onto Product objects. Line info and max discounts are resolved through
 * chains of customer keys, such as ID, group, type, payer and fixed-sortiment codes, with the
 * first or last match winning as each method describes. saveAndCompareFixHash keeps a snapshot of
 * fixedassortmentlines in historyDir and writes a dated change file when the map differs from it.
 * getLatestFixChangesFile and getSortimentChanges read the newest such file back as display text.
 * The max-discount methods and manageOptAmounts all read the selected customer from sm.
 */
package ee.velvonor.sm;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataHelper {
	
	/**
	 * Looks up a line-info string for the product, returning the first hit in this order from
	 * matrixLineInfoHash: customer ID, each group token, each type token, then payer. The matrix
	 * is consulted only when matrixLineInfoProds lists the product ID as a string. A miss in the
	 * matrix, or a product not listed there, falls through to the fixed-sortiment codes, and null
	 * is returned when nothing matches.
	 */
	public static String getLineInfoFromListFast(Product prod, Customer customer, SalesModule sm) {
			
		if (sm.matrixLineInfoHash!=null && sm.matrixLineInfoProds!=null && sm.matrixLineInfoProds.contains(new StringBuilder().append(prod.getID()).toString())) {
			if (prod!=null && customer!=null && sm.matrixLineInfoHash.get(customer.getID())!=null) {
				HashMap hh=(HashMap)sm.matrixLineInfoHash.get(customer.getID());
				if (hh!=null && hh.get(prod.getID())!=null) {
					return (String)hh.get(prod.getID());
				}					
			}
			
			// A group containing '|' is split into tokens tried left to right, and StringTokenizer
			// skips empty tokens, so 'A||B' tries A then B. A group without '|' is used untrimmed
			// as a single key.
			if(customer.getGroup()!=null && customer.getGroup().trim().length()>0) {
				if(customer.getGroup().indexOf("|")!=-1) {
					StringTokenizer st=new StringTokenizer(customer.getGroup(), "|");
					while (st.hasMoreTokens()) {
						String token=st.nextToken();
						if(sm.matrixLineInfoHash.get(token)!=null) {
							HashMap hh=(HashMap)sm.matrixLineInfoHash.get(token);
							if (hh!=null && hh.get(prod.getID())!=null) {
								return (String)hh.get(prod.getID());
							}	
						}
					}
				} else {				
					if(sm.matrixLineInfoHash.get(customer.getGroup())!=null) {
						HashMap hh=(HashMap)sm.matrixLineInfoHash.get(customer.getGroup());
						if (hh!=null && hh.get(prod.getID())!=null) {
							return (String)hh.get(prod.getID());
						}						
					}
				}
			}			
			
			// Type keys follow the same splitting rules as group keys and are tried only after
			// every group key has missed.
			if(customer.getType()!=null && customer.getType().trim().length()>0) {
				if(customer.getType().indexOf("|")!=-1) {
					StringTokenizer st=new StringTokenizer(customer.getType(), "|");
					while (st.hasMoreTokens()) {
						String token=st.nextToken();
						if(sm.matrixLineInfoHash.get(token)!=null) {
							HashMap hh=(HashMap)sm.matrixLineInfoHash.get(token);
							if (hh!=null && hh.get(prod.getID())!=null) {
								return (String)hh.get(prod.getID());
							}	
						}
					}
				} else {				
					if(sm.matrixLineInfoHash.get(customer.getType())!=null) {
						HashMap hh=(HashMap)sm.matrixLineInfoHash.get(customer.getType());
						if (hh!=null && hh.get(prod.getID())!=null) {
							return (String)hh.get(prod.getID());
						}	
					}
				}
			}			
			
			// The payer key is skipped when the export driver is a MovexLatExport. Any exception
			// here is printed, and lookup continues with the fixed-sortiment codes.
			try {
				if(!(sm.getExportDriver(null) instanceof MovexLatExport) && customer.getPayer()!=null) {
					if(sm.matrixLineInfoHash.get(customer.getPayer())!=null) {
						HashMap hh=(HashMap)sm.matrixLineInfoHash.get(customer.getPayer());
						if (hh!=null && hh.get(prod.getID())!=null) {
							return (String)hh.get(prod.getID());
						}	
					}
				}
			} catch (Exception e) {e.printStackTrace();}	
		}
		
		
		// Each '|'-separated fixSortCode token is tried in fixedAssoMargeTooted. An entry equal to
		// 'NEW' is passed over, so a later token can still supply a value.
		if(customer.getFixSortCode()!=null && sm.fixedAssoMargeTooted!=null) {		
			StringTokenizer st=new StringTokenizer(customer.getFixSortCode(), "|");
			while (st.hasMoreTokens()) {
				String aa=st.nextToken();
				if(sm.fixedAssoMargeTooted.get(aa)!=null) {
					HashMap hh=(HashMap)sm.fixedAssoMargeTooted.get(aa);	
					if (hh!=null && hh.get(prod.getID())!=null && !((String)hh.get(prod.getID())).equals("NEW")) {
						return (String)hh.get(prod.getID());
					}
				}
			}	
		}
		return null;
			

	}
	
	/**
	 * Returns the max discount for the product from the selected customer's codes. Each found
	 * entry overwrites res, so the last code with an entry wins: codes 'A|B' with A=5 and B=10
	 * give 10, and if B has no entry the result is 5. Returns 0.0 when the customer has no code or
	 * no code lists the product.
	 */
	public static double getMaxDiscount(Product prod, SalesModule sm) {
		double res=0.0;
		
		Customer cust=sm.getSelectedCustomer();
		
		String promoOlemas=customerGetMaxDiscountCodes(cust, sm);
								
		if (promoOlemas!=null) {
			
			StringTokenizer st=new StringTokenizer(promoOlemas, "|");
			while (st.hasMoreTokens()) {
				// The codes come from maxdiscounts' own keys via customerGetMaxDiscountCodes, so
				// each code has a map here.
				HashMap dh=(HashMap)sm.maxdiscounts.get(st.nextToken());
				Object oo = dh.get(prod.getID());
				if (oo!=null) {							
					res=Double.parseDouble(oo.toString());
				}
			}
			return res;
		}
		
		return res;		
	}
	
	/**
	 * Compares fixedassortmentlines with the snapshot stored as fixhash.hash in historyDir and
	 * saves a change map when they differ. The work runs on a single background thread, so this
	 * method returns before the comparison finishes.
	 */
	public static void saveAndCompareFixHash(final SalesModule sm) {
		System.out.println("laen sisse fixhash");
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
	          public void run() {
	        	HashMap<String, Vector<String>> fix = sm.fixedassortmentlines; 
		  		
		  		try {
					HashMap<String, Vector<String>> his=(HashMap)Utils.readObject(sm.historyDir+"fixhash.hash", null);
					boolean same=false;
					// The maps count as the same only when both are present and equal, or both are
					// absent.
					if (fix!=null && his!=null) {
						same = fix.equals(his);
					} else if (fix==null && his==null) {
						same = true;
					}
					
				    if (!same) {
				    	
				        System.out.println("Maps are different");
				        
				        
				        
				        HashMap<String, Object> changes = new HashMap<String, Object>();

				        Set<String> fkeys = fix.keySet();
				        Set<String> hkeys = his.keySet();
				        
				        Set missingInHis = new HashSet<>(fkeys);
				        missingInHis.removeAll(hkeys);
				        
				        
				        Set missingInFix = new HashSet<>(hkeys);
				        missingInFix.removeAll(fkeys);

				        // Loop trough common keys
				        Set<String> commonKeys = new HashSet<>(fix.keySet());
				        commonKeys.retainAll(his.keySet());
		
				        for (String key : commonKeys) {
				            Vector<String> fixVec = fix.get(key);
				            Vector<String> hisVec = his.get(key);
			
			           // For a key present in both maps, removeAll gives the differences in each
			           // direction: fix [a,b,c] and history [b,c,d] give added [a] and removed
			           // [d]. A key with no differences is skipped.
			           Vector<String> added = new Vector<>(fixVec);
			           added.removeAll(hisVec);
				   
				            Vector<String> removed = new Vector<>(hisVec);
				            removed.removeAll(fixVec);
				            
				            if (added.isEmpty() && removed.isEmpty()) {
				            	continue;
				            }
				            		            	
				            	if (!added.isEmpty()) {
				            		// changes holds up to two maps, 'keysaddedprods' and
				            		// 'keysremovedprods', each from a key to its Vector of product
				            		// IDs. getSortimentChanges reads them back under the same
				            		// names.
				            		HashMap add = (HashMap)changes.get("keysaddedprods");
				            		if (add==null) {
				            			add = new HashMap();
				            			changes.put("keysaddedprods", add);
				            		}
				            		add.put(key, added);
				            	}
				            	if (!removed.isEmpty()) {
				            		HashMap rem = (HashMap)changes.get("keysremovedprods");
				            		if (rem==null) {
				            			rem = new HashMap();
				            			changes.put("keysremovedprods", rem);
				            		}
				            		rem.put(key, removed);
				            	}
				        }
			
				      
				        if (changes.size()>0) {
				        
			            	// The name is historyDir plus today's date and ends in
			            	// fixchanges.hash, the suffix getLatestFixChangesFile filters on. If
			            	// that name is already taken, a '_1_' variant is used.
			            	String filename = sm.historyDir+Utils.getDateDDkMMkYYYYStr(Calendar.getInstance(),0)+"fixchanges.hash";
	            			// Kontrolli, kas fail eksisteerib
	    		            File file = new File(filename);
	    		            if (file.exists()) {
	    		            	filename = sm.historyDir+Utils.getDateDDkMMkYYYYStr(Calendar.getInstance(),0)+"_1_fixchanges.hash";
	    		            }
            			
				            Utils.saveObject(changes, filename);
				        }
				     
				    } else {
				        System.out.println("Maps are identical");
				    }
		        
				    
				} catch (Exception e) {
				} 	
					// This save sits after the catch, so the current map becomes the new snapshot
					// whether or not the comparison succeeded. A null or empty map leaves the
					// previous snapshot in place.
					if (fix!=null && !fix.isEmpty()) {
						try {
							Utils.saveObject(fix, sm.historyDir+"fixhash.hash");
						} catch (IOException e) {
							e.printStackTrace();
						}	
					}
	         }
	       });
		// shutdown accepts no new tasks but lets the queued comparison run to completion.
		executor.shutdown();
		
	}
	
	
	/**
	 * Returns the most recently modified file in historyDir whose name ends in fixchanges.hash,
	 * which covers both the plain and the '_1_' names. Returns null when there is no such file or
	 * the directory can't be listed.
	 */
	public static File getLatestFixChangesFile(String historyDir) {
		File dir = new File(historyDir);
		File[] files = dir.listFiles(new FilenameFilter() {
	        @Override
	        public boolean accept(File dir, String name) {
	            return name.endsWith("fixchanges.hash");
	        }
	    });

	    // Sort files by the last modified date in descending order
	    if (files != null && files.length > 0) {
	        Arrays.sort(files, new Comparator<File>() {
	            @Override
	            public int compare(File f1, File f2) {
	                // The comparison is reversed so newer files sort first, which makes files[0]
	                // the latest.
	                return Long.compare(f1.lastModified(), f2.lastModified()) < 0 ? 1 : 
	                       (Long.compare(f1.lastModified(), f2.lastModified()) > 0 ? -1 : 0);
	            }
	        });
	    }

	    // Return the latest file or null if no matching file is found
	    return files != null && files.length > 0 ? files[0] : null;
	}
	
	/**
	 * Builds display text listing products added to and removed from the selected customer's
	 * fixed-sortiment codes, taken from the newest change file. Returns null when there is no
	 * file, it is older than a week, it can't be read, the customer has no code, or no code has
	 * entries.
	 */
	public static String getSortimentChanges(SalesModule sm) {
		String res=null;
		
		File latestFile= getLatestFixChangesFile(sm.historyDir);
		if (latestFile!=null) {
			
			 // 7*24*60*60 is 604800 as an int, and the final 1000L makes the product the long
			 // 604,800,000.
			 long oneWeekMillis = 7 * 24 * 60 * 60 * 1000L; // One week in milliseconds
			        boolean olderThanWeek =latestFile.lastModified() < System.currentTimeMillis() - oneWeekMillis;
			        if (olderThanWeek) {
			            System.out.println("File is older than 1 week");
			        } else {
					
					   
					    Customer cust = sm.getSelectedCustomer();
					    HashMap<String, Object> latestChanges = null;     
					    try {
							latestChanges=(HashMap)Utils.readObject(latestFile.getAbsolutePath(), null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					    //Check latestChanges
					    
					    String fcode=cust.getFixSortCode();
					    if (fcode!=null && latestChanges!=null) {
		
		            		Date dd = new Date(latestFile.lastModified());
			        	  	// The header date is the file's modification time, with month names
			        	  	// from the default locale.
			        	  	SimpleDateFormat sdf=new SimpleDateFormat("dd MMM yyyy");  
			        	  	String str =sdf.format(dd);
			        	  	
			        	  	
			        	  	boolean first=true;
			        	  	String rem=null;
			        	  	
			        	  	
			        	  	// Each code appends its added products to res at once, while its
			        	  	// removed products gather in rem. Each header is written once, before
			        	  	// the first code that has entries of that kind.
			        	  	StringTokenizer st = new StringTokenizer(cust.getFixSortCode(), "|");
			                while (st.hasMoreTokens()) {
			                	String uu = st.nextToken();
			                	HashMap hash = (HashMap)latestChanges.get("keysaddedprods");
			                	if (hash!=null) {
			                	    Vector<String> vec = (Vector<String>)hash.get(uu); 
			                	    if (vec!=null) {
			                	    	if (first) {
		                	    			
			                	    		res="\n "+sm.getString(R.string.added)+" : " +str+"\n\n";
			                	    		first=false;
			                	    	}
				                        for (String prodid : vec) {
				                        	// Product IDs missing from tooted produce no row,
				                        	// although the header is still written.
				                        	Product prod =sm.tooted.get(prodid);
				                        	if (prod!=null) {
				                        		String ean ="";
				                        		if (prod.getEAN()!=null && prod.getEAN().trim().length()>0) {
				                        			ean =prod.getEAN();
				                        		}
				                        		// Each row is two spaces, then the EAN or an empty
				                        		// string, a space, and the filtered name passed
				                        		// through Utils.remText with the product ID.
				                        		res+="  "+ean + " "+Utils.remText(Utils.filter(prod.getName()), prod.getID())+"\n\n";
				                        		
				                        	} 
				                        }
			                	    }
			                	}
			                	
			                	HashMap hash1 = (HashMap)latestChanges.get("keysremovedprods");
			                	
			                	if (hash1!=null) {
			                	    Vector<String> vec = (Vector<String>)hash1.get(uu); 
			                	    if (vec!=null) {
			                	    	if (rem==null) {
			                	    		rem="\n\n "+sm.getString(R.string.removed)+" : " +str+"\n\n";
			                	    	}
				                        for (String prodid : vec) {
				                        	Product prod =sm.tooted.get(prodid);
				                        	if (prod!=null) {
				                        		String ean="";
				                        		if (prod.getEAN()!=null && prod.getEAN().trim().length()>0) {
				                        			ean =prod.getEAN();
				                        		}
				                        		
				                        		rem+="  "+ean+ " "+Utils.remText(Utils.filter(prod.getName()), prod.getID())+"\n\n";
				                        	}	                       
				                        }
			                	    }
			                	}
			                }	
			                // Removed products of every code come after all added ones, under one header.
			                if (rem!=null)
			                	res=(res==null?"":res)+rem;
			            }
			       
			}
		} 
		return res;
	}
	
	/**
	 * Returns the maxdiscounts codes that match the customer's group, or null. A multi-part group
	 * collects every matching token in maxdiscounts key order, joined by '|', so group 'A|C' with
	 * keys A, B and C gives the codes for A and C. A token repeated in the group is added again.
	 * Only the group is compared.
	 */
	public static String customerGetMaxDiscountCodes(Customer customer, SalesModule sm) {
		String promo =null;
		String res=null;
		
		if (sm.maxdiscounts!=null) {
			Iterator itera = sm.maxdiscounts.keySet().iterator();	
			while (itera.hasNext()) {			
				promo = (String)itera.next();		
				if(customer.getGroup()!=null && customer.getGroup().trim().length()>0) {
				   // Check if the group string contains the "|" character
				   if (customer.getGroup().indexOf("|") != -1) {
				       // If it does, create a StringTokenizer to split the group string by "|" and iterate through each token
				       StringTokenizer st = new StringTokenizer(customer.getGroup(), "|");
				       while (st.hasMoreTokens()) {
				           String token = st.nextToken();
				           if (promo.equals(token)) {
				               if (res==null) {
				                   res=promo;
				               } else {
				                   res+="|"+promo;
				               }
				           }      
				       }
				   } else {
				       // A single group matching the code is returned at once
				       if (promo.equals(customer.getGroup())) {
				           return promo;
				       }
				   }
				}
			}
		}
		if (res!=null) {
			return res;
		}
		
		return null;
	}
	
	/**
	 * Sets each product's optimal amount, first from the 'BASE' map, or -1 when the product is
	 * absent there. It then overrides from the map for the selected customer's type, or from the
	 * map for its chain only when the type is empty or has no map. Products missing from the
	 * override map keep their base value or -1. Every ID in allProds is expected to be in tooted.
	 */
	public static void manageOptAmounts(SalesModule sm) {
		
		HashMap base=(HashMap)sm.optAmounts.get("BASE");
		
		Iterator enumer = sm.allProds.iterator();
		while (enumer.hasNext()) {
			final Product prodd =sm.tooted.get(enumer.next());
			if (base!=null && base.get(prodd.getID())!=null) {
			
				
				// Values are parsed from their string form, so both numbers and numeric strings
				// are accepted.
				prodd.setOptAmountInUnits(Double.parseDouble(""+base.get(prodd.getID())));
			}	else {
			prodd.setOptAmountInUnits(-1);
			}
		}	
			//kui klient, kus on määratud type ja mis tüübis see pakett tema jaoks kasutusel on
		if (sm.getSelectedCustomer().getType()!=null && sm.getSelectedCustomer().getType().trim().length()>0 && sm.optAmounts.get(sm.getSelectedCustomer().getType())!=null) {
			HashMap bas=(HashMap)sm.optAmounts.get(sm.getSelectedCustomer().getType());	
			
			enumer = sm.allProds.iterator();
			while (enumer.hasNext()) {
				final Product prodd =sm.tooted.get(enumer.next());
				if (bas.get(prodd.getID())!=null) {
					prodd.setOptAmountInUnits(Double.parseDouble(""+bas.get(prodd.getID())));				
				} 
			}		
		} else if (sm.getSelectedCustomer().getChain()!=null && sm.getSelectedCustomer().getChain().trim().length()>0 && sm.optAmounts.get(sm.getSelectedCustomer().getChain())!=null) {
			
			HashMap bas=(HashMap)sm.optAmounts.get(sm.getSelectedCustomer().getChain());	
			
			enumer = sm.allProds.iterator();
			while (enumer.hasNext()) {
				final Product prodd =sm.tooted.get(enumer.next());
				if (bas.get(prodd.getID())!=null) {
					prodd.setOptAmountInUnits(Double.parseDouble(""+bas.get(prodd.getID())));				
				} 
			}		
		}
	}
	
	/**
	 * Clears the promo fields on every product in allProds, then marks each product listed under
	 * the customer's max-discount codes with that code and its discount. Codes are applied in
	 * order, so a product under several codes ends with the last code and its discount, the same
	 * choice getMaxDiscount makes.
	 */
	public static void manageMaxDiscounts(SalesModule sm) {
		Customer cust=sm.getSelectedCustomer();
		
		String promoOlemas=customerGetMaxDiscountCodes(cust, sm);
		
		Iterator enumer = sm.allProds.iterator();
		while (enumer.hasNext()) {
			Product prod =sm.tooted.get(enumer.next());
			prod.hasApplyPromo=false;
			prod.applyPromoCode=null;
			prod.applyPromoDisc=0.0;
		}
		
		if (promoOlemas!=null) {
			StringTokenizer st=new StringTokenizer(promoOlemas, "|");
			while (st.hasMoreTokens()) {
				String aa=st.nextToken();
				HashMap dh=(HashMap)sm.maxdiscounts.get(aa);
				Iterator itera = dh.keySet().iterator();
				while (itera.hasNext()) {
					String id=(String)itera.next();
					Product prod=sm.getTooted().get(id);
					// IDs in the discount map that are not in getTooted() are ignored.
					if (prod!=null) {
						Object oo = dh.get(prod.getID());
						if (oo!=null) {
							prod.applyPromoDisc=Double.parseDouble(oo.toString());
						}
						prod.hasApplyPromo=true;
						prod.applyPromoCode=aa;
					}
				}
			}
		}
	}
	
}
