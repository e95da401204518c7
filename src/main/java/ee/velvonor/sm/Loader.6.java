package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Loads suggested assortments, product listing data and product discounts from files, and stores
 * the results in the fields of sm.
 */
public class Loader {

    private SalesModule sm = null;

    /**
     * The source depends on settings. If the web.loadsugg property is "true" or the module runs in
     * console mode, contracts.json in the temp directory is read. Otherwise assortment.txt in the
     * input directory is read.
     */
    public void loadSuggestedSortment () throws IOException {

        if ("true".equals(sm.mjProps.get("web.loadsugg")) ||sm.consoleMode){

            // All four maps are replaced before parsing starts, so earlier data is dropped even if
            // parsing fails. This path fills only suggestedAssortments; the status, abi and colour
            // maps stay empty.
            sm.suggestedAssortments = new HashMap();
            sm.suggestedAssortmentStatuses = new HashMap();
            sm.suggestedAssortmentAbis = new HashMap();
            sm.suggestedAssortmentColors = new HashMap();

              TreeMap typs = Utils.getCustDims(sm,"type");
              TreeMap typsch = Utils.getCustDims(sm,"chain");


            JSONParser parser = new JSONParser();

            try {
                // Any exception while parsing or walking the contracts is caught at the end of
                // this block. Contracts handled before the failure keep their effect. Contracts
                // after it are not processed.
                Object obj = parser.parse(new FileReader(sm.tempdir+"contracts.json"));
                org.json.simple.JSONArray conList = (org.json.simple.JSONArray) obj;
                Iterator itc = conList.iterator();
                while (itc.hasNext()) {
                    JSONObject itcc = (JSONObject) itc.next();
                    Long id = (Long) itcc.get("id");
                    Long starts = (Long) itcc.get("starts");
                    Long ends = (Long) itcc.get("ends");
                    String code = (String) itcc.get("code");
                    String name = (String) itcc.get("name");
                    String suggAssort = (String) itcc.get("contractType");
                    // Only contracts with contractType SUGGESTED are used. One contract can match
                    // customers through four routes: direct customers, types, chains and levels.
                    // Each route that is present appends the contract lines to the list for this
                    // code again. So the same product can appear in the list more than once.
                    if (suggAssort.equals("SUGGESTED")) {
                        org.json.simple.JSONArray custList = (org.json.simple.JSONArray) itcc.get("customers");
                        if (custList!=null) {
                            Iterator icust = custList.iterator();
                            while (icust.hasNext()) {
                                JSONObject cust = (JSONObject) icust.next();
                                String custID = (String) cust.get("code");
                                // Customer codes not found in getKliendid() are skipped. When
                                // several contracts match one customer, the contract that comes
                                // later in the file sets the final suggAssortCode.
                                Customer customer = (Customer) sm.getKliendid().get(custID);
                                if (customer != null)
                                    customer.suggAssortCode = code;

                            }
                            // Product lists are keyed by the contract code, which is the same
                            // value written into suggAssortCode.
                            org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) itcc.get("contractLines");
                            Iterator ipro = prodList.iterator();
                            while (ipro.hasNext()) {
                                JSONObject prod = (JSONObject) ipro.next();
                                JSONObject producta = (JSONObject) prod.get("product");
                                String prodID = (String) producta.get("code");
                                String prodName = (String) producta.get("name");
                                Toode Product = new Toode(prodID);
                                if (sm.suggestedAssortments.get(code) != null) {
                                    ArrayList asl = (ArrayList) sm.suggestedAssortments.get(code);
                                    asl.add(Product);
                                    sm.suggestedAssortments.put(code, asl);
                                } else {
                                    ArrayList asl = new ArrayList();
                                    asl.add(Product);
                                    sm.suggestedAssortments.put(code, asl);
                                }
                            }
                            sm.setSelectSortment(true);
                        }
                        org.json.simple.JSONArray typeList = (org.json.simple.JSONArray)  itcc.get("types");
                        if (typeList!=null) {
                            Iterator ityp = typeList.iterator();
                            while (ityp.hasNext()) {
                                JSONObject cat = (JSONObject) ityp.next();
                                String categoryID = (String) cat.get("code");
                                 // Each customer id from the type dimension is tested against the
                                 // contract type. The customer's own category is checked first.
                                 // The dimension list is checked only when the category is null or
                                 // does not contain the type code.
                                 Iterator itera = typs.keySet().iterator();
                                while (itera.hasNext()) {
                                    Object id1 = itera.next();
                                    String cuID = "" + id1;
                                    ArrayList typ = (ArrayList) typs.get(cuID);
                                    Customer customer = (Customer) sm.getKliendid().get(cuID);
                                    if (customer != null) {
                                        if (customer.category!=null&&customer.category.contains(categoryID)) {
                                            customer.suggAssortCode = code;
                                        }
                                        else
                                        if (typ.contains(categoryID) ) {
                                            customer.suggAssortCode = code;
                                        }
                                    }
                                }
                            }

                            org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) itcc.get("contractLines");
                            Iterator ipro = prodList.iterator();
                            while (ipro.hasNext()) {
                                JSONObject prod = (JSONObject) ipro.next();
                                JSONObject producta = (JSONObject) prod.get("product");
                                String prodID = (String) producta.get("code");
                                String prodName = (String) producta.get("name");
                                Toode Product = new Toode(prodID);
                                if (sm.suggestedAssortments.get(code) != null) {
                                    ArrayList asl = (ArrayList) sm.suggestedAssortments.get(code);
                                    asl.add(Product);
                                    sm.suggestedAssortments.put(code, asl);
                                } else {
                                    ArrayList asl = new ArrayList();
                                    asl.add(Product);
                                    sm.suggestedAssortments.put(code, asl);
                                }
                            }
                            sm.setSelectSortment(true);
                        }
                        org.json.simple.JSONArray chainList = (org.json.simple.JSONArray)  itcc.get("chains");
                        if (chainList!=null) {
                            Iterator itch = chainList.iterator();
                            while (itch.hasNext()) {
                                JSONObject cat = (JSONObject) itch.next();
                                String chainID = (String) cat.get("code");
                                // With synccustchains set to "true", a customer matches only if
                                // its chain-dimension list contains both its own chain and the
                                // contract chain. In that case the contract lines are appended
                                // once for every chain entry.
                                if ("true".equals(sm.getProperties().getProperty("synccustchains"))) {

                                    Iterator itera = typsch.keySet().iterator();
                                    while (itera.hasNext()) {
                                        Object id1 = itera.next();
                                        String cuID = "" + id1;
                                        ArrayList typ = (ArrayList) typsch.get(cuID);
                                        Customer customer = (Customer) sm.getKliendid().get(cuID);
                                        if (customer != null) {
                                            if (typ.contains(customer.getChain())
                                                    && typ.contains(chainID)) {

                                                customer.suggAssortCode = code;
                                            }
                                        }
                                    }


                                    org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) itcc.get("contractLines");
                                    Iterator ipro = prodList.iterator();
                                    while (ipro.hasNext()) {
                                        JSONObject prod = (JSONObject) ipro.next();
                                        JSONObject producta = (JSONObject) prod.get("product");
                                        String prodID = (String) producta.get("code");
                                        String prodName = (String) producta.get("name");
                                        Toode Product = new Toode(prodID);
                                        if (sm.suggestedAssortments.get(code) != null) {
                                            ArrayList asl = (ArrayList) sm.suggestedAssortments.get(code);
                                            asl.add(Product);
                                            sm.suggestedAssortments.put(code, asl);
                                        } else {
                                            ArrayList asl = new ArrayList();
                                            asl.add(Product);
                                            sm.suggestedAssortments.put(code, asl);
                                        }
                                    }
                                    sm.setSelectSortment(true);

                                }
                                // Without synccustchains, customers match by equal chain code. In
                                // console mode they also match by chain-dimension membership. This
                                // branch adds no products and does not call setSelectSortment.
                                if (!"true".equals(sm.getProperties().getProperty("synccustchains"))) {
                                    Iterator iterak = sm.getKliendid().keySet().iterator();
                                    while (iterak.hasNext()) {
                                        Customer customer = (Customer) sm.getKliendid().get(iterak.next());
                                        // Customers with no chain or an empty chain never match
                                        // here.
                                        if (customer.getChain() != null && customer.getChain().length()>0) {
                                            if (customer.getChain().equals(chainID)) {
                                                customer.suggAssortCode = code;
                                            }
                                        }
                                    }
                                    if (sm.consoleMode) {
                                        Iterator itera = typsch.keySet().iterator();
                                        while (itera.hasNext()) {
                                            Object id1 = itera.next();
                                            String cuID = "" + id1;
                                            ArrayList typ = (ArrayList) typsch.get(cuID);
                                            Customer customer = (Customer) sm.getKliendid().get(cuID);
                                            if (customer != null) {
                                                if (typ.contains(chainID)) {

                                                    customer.suggAssortCode = code;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The level dimension is read again for every suggested contract.
                        TreeMap typsL = Utils.getCustDims(sm,"level");
                        org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) itcc.get("levels");
                        if (levelList!=null) {
                            Iterator itcL = levelList.iterator();
                            while (itcL.hasNext()) {
                                JSONObject cl =(JSONObject) itcL.next();
                                String levelID = null;
                                levelID = (String) cl.get("code");
                                Iterator itera = typsL.keySet().iterator();
                                while (itera.hasNext()) {
                                    Object id1 = itera.next();
                                    String cuID = "" + id1;
                                    ArrayList typ = (ArrayList) typsL.get(cuID);
                                    Customer customer = (Customer) sm.getKliendid().get(cuID);
                                    if (customer != null) {
                                        // Only the first entry of the customer's level list is
                                        // compared. The dimension list must contain both that
                                        // level and the contract level.
                                        if (typ.contains(customer.level.get(0))
                                                && typ.contains(levelID)) {

                                            customer.suggAssortCode = code;
                                        }
                                    }

                                }
                               org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) itcc.get("contractLines");
                                Iterator ipro = prodList.iterator();
                                while (ipro.hasNext()) {
                                    JSONObject prod = (JSONObject) ipro.next();
                                    JSONObject producta = (JSONObject) prod.get("product");
                                    // Contract lines without a product object are skipped in the
                                    // level route only.
                                    if (producta!=null) {
                                        String prodID = (String) producta.get("code");
                                        String prodName = (String) producta.get("name");
                                        Toode Product = new Toode(prodID);
                                        if (sm.suggestedAssortments.get(code) != null) {
                                            ArrayList asl = (ArrayList) sm.suggestedAssortments.get(code);
                                            asl.add(Product);
                                            sm.suggestedAssortments.put(code, asl);
                                        } else {
                                            ArrayList asl = new ArrayList();
                                            asl.add(Product);
                                            sm.suggestedAssortments.put(code, asl);
                                        }
                                    }
                                }
                                sm.setSelectSortment(true);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }


            // The JSON path ends here, so assortment.txt is never read when it applies.
            return;
        }

        // The maps are reset only after the file has opened. If assortment.txt is missing, the
        // catch below leaves the previous maps untouched. Other IOExceptions leave this method.
        try {
            FileReader fr = new FileReader(sm.getDirIn() + "assortment.txt");
            BufferedReader br = new BufferedReader(fr);
            sm.suggestedAssortments = new HashMap();
            sm.suggestedAssortmentStatuses = new HashMap();
            sm.suggestedAssortmentAbis = new HashMap();
            sm.suggestedAssortmentColors = new HashMap();
            while (true) {
                // Each line holds fields separated by ';', in this order: naskliid, naskliigrupp,
                // kliendikategooria, product code. Then come optional fields: status, product
                // group, abi and colour.
                String rida = Utils.deCode(br.readLine());
                if (rida == null)
                    break;
                String ostukoodS = "";
                // StringTokenizer merges adjacent delimiters, so an empty field shifts the later
                // fields left. For example, "C1;;CAT;P1" gives only three tokens (C1, CAT, P1),
                // and the line is skipped. A key is blank only when its field is whitespace, such
                // as "C1; ;CAT;P1".
                StringTokenizer rinda = new StringTokenizer(rida, ";");
                String naskliid = "";
                String naskliigrupp = "";
                // A line with fewer than four fields is skipped.
                if (rinda.hasMoreTokens())
                    naskliid = rinda.nextToken();
                else
                    continue;

                if (rinda.hasMoreTokens())
                    naskliigrupp = rinda.nextToken();
                else
                    continue;
                String kliendikategooria = "";
                if (rinda.hasMoreTokens())
                    kliendikategooria = rinda.nextToken();
                else
                    continue;

                if (rinda.hasMoreTokens()) {
                    ostukoodS = rinda.nextToken();
                } else
                    continue;
                String stats = null;
                if (rinda.hasMoreTokens())
                    try {
                    stats = rinda.nextToken();
                } catch (Exception ex) {

                }
                String prodgrupp = null;
                if (rinda.hasMoreTokens())
                    try {
                    prodgrupp = rinda.nextToken();
                } catch (Exception ex) {

                }
                String abi = null;
                if (rinda.hasMoreTokens())
                    try {
                    abi = rinda.nextToken();
                } catch (Exception ex) {

                }
                String color = null;
                if (rinda.hasMoreTokens())
                    try {
                    color = rinda.nextToken();
                } catch (Exception ex) {

                }


                // One Toode instance is shared by the lists of all three keys on this line.
                Toode Product = new Toode(ostukoodS);
                if (prodgrupp != null && prodgrupp.trim().length() > 0)
                    Product.loc = prodgrupp;

                if (abi != null && abi.trim().length() > 0)
                    Product.ea = abi;

                if (color != null && color.trim().length() > 0)
                    Product.ni = color;


                // The product is added under each non-blank key: naskliid, kliendikategooria and
                // naskliigrupp. A key may therefore collect products from lines that were written
                // for other keys with the same value.
                if (naskliid.trim().length() > 0) {
                    if (sm.suggestedAssortments.get(naskliid) != null) {
                        ArrayList asl = (ArrayList) sm.suggestedAssortments.get(naskliid);
                        asl.add(Product);
                        sm.suggestedAssortments.put(naskliid, asl);
                    } else {
                        ArrayList asl = new ArrayList();
                        asl.add(Product);
                        sm.suggestedAssortments.put(naskliid, asl);
                    }
                    // Under naskliid, a status is stored only if it is non-blank. The category and
                    // group branches store any status that is present, including whitespace.
                    if (stats != null && stats.trim().length() > 0) {
                        if (sm.suggestedAssortmentStatuses.get(naskliid) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentStatuses.get(naskliid);
                            // The side maps are keyed by product code. A repeated product code
                            // under the same key overwrites the earlier status, abi or colour. The
                            // product list, however, keeps both entries.
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(naskliid, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(naskliid, slm);
                        }
                    }

                    if (abi != null && abi.trim().length() > 0) {
                        if (sm.suggestedAssortmentAbis.get(naskliid) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentAbis.get(naskliid);
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(naskliid, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(naskliid, slm);
                        }
                    }

                    if (color != null && color.trim().length() > 0) {
                        if (sm.suggestedAssortmentColors.get(naskliid) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentColors.get(naskliid);
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(naskliid, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(naskliid, slm);
                        }
                    }

                }


                if (kliendikategooria.trim().length() > 0) {
                    if (sm.suggestedAssortments.get(kliendikategooria) != null) {
                        ArrayList asl = (ArrayList) sm.suggestedAssortments.get(kliendikategooria);
                        asl.add(Product);
                        sm.suggestedAssortments.put(kliendikategooria, asl);
                    } else {
                        ArrayList asl = new ArrayList();
                        asl.add(Product);
                        sm.suggestedAssortments.put(kliendikategooria, asl);
                    }
                    if (stats != null) {
                        if (sm.suggestedAssortmentStatuses.get(kliendikategooria) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentStatuses.get(kliendikategooria);
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(kliendikategooria, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(kliendikategooria, slm);
                        }
                    }

                    if (abi != null && abi.trim().length() > 0) {
                        if (sm.suggestedAssortmentAbis.get(kliendikategooria) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentAbis.get(kliendikategooria);
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(kliendikategooria, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(kliendikategooria, slm);
                        }
                    }

                    if (color != null && color.trim().length() > 0) {
                        if (sm.suggestedAssortmentColors.get(kliendikategooria) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentColors.get(kliendikategooria);
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(kliendikategooria, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(kliendikategooria, slm);
                        }
                    }

                }


                if (naskliigrupp.trim().length() > 0) {
                    if (sm.suggestedAssortments.get(naskliigrupp) != null) {
                        ArrayList asl = (ArrayList) sm.suggestedAssortments.get(naskliigrupp);
                        asl.add(Product);
                        sm.suggestedAssortments.put(naskliigrupp, asl);
                    } else {
                        ArrayList asl = new ArrayList();
                        asl.add(Product);
                        sm.suggestedAssortments.put(naskliigrupp, asl);
                    }
                    if (stats != null) {
                        if (sm.suggestedAssortmentStatuses.get(naskliigrupp) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentStatuses.get(naskliigrupp);
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(naskliigrupp, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, stats);
                            sm.suggestedAssortmentStatuses.put(naskliigrupp, slm);
                        }
                    }

                    if (abi != null && abi.trim().length() > 0) {
                        if (sm.suggestedAssortmentAbis.get(naskliigrupp) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentAbis.get(naskliigrupp);
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(naskliigrupp, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, abi);
                            sm.suggestedAssortmentAbis.put(naskliigrupp, slm);
                        }
                    }

                    if (color != null && color.trim().length() > 0) {
                        if (sm.suggestedAssortmentColors.get(naskliigrupp) != null) {
                            HashMap slm = (HashMap) sm.suggestedAssortmentColors.get(naskliigrupp);
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(naskliigrupp, slm);
                        } else {
                            HashMap slm = new HashMap();
                            slm.put(ostukoodS, color);
                            sm.suggestedAssortmentColors.put(naskliigrupp, slm);
                        }
                    }

                }
                // Selection mode is switched on for every line read, including lines whose keys
                // are all blank.
                sm.setSelectSortment(true);

            }
            br.close();
            fr.close();
        } catch (FileNotFoundException fex) {
        }

    }

    public void loadProductListingInfo() {
        // If listing.obj is missing, prodListing keeps its current value.
        File f = new File(sm.getDirIn() + "listing.obj");
        if (f.exists()) {
            try {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
                // Only classes in java.lang, java.util and java.math, plus ee.velvonor.sm and its
                // subpackages, may be deserialized. The trailing !* rejects every other class.
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                        "java.lang.*;java.util.*;java.math.*;ee.velvonor.sm.**;!*"));
                // Any failure, including a class rejected by the filter, is swallowed. prodListing
                // is then left as it was.
                sm.prodListing = (HashMap) ois.readObject();
                ois.close();
            } catch (Exception ex) {

            }

        }
    }

    public void loadProdDiscounts() throws IOException {
        File f = new File(sm.getDirIn() + "proddiscounts.txt");
        if (f.exists()) {
            // Discount mode is switched on as soon as the file exists, even if it holds no usable
            // lines.
            sm.setProdDiscountMode(true);
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            while (true) {
                // Each line must have five ';'-separated fields: product id, discount, type,
                // kliend and kliendigrupp. A line that is empty or holds only delimiters is
                // skipped.
                String rida = Utils.deCode(br.readLine());
                if (rida == null)
                    break;
                StringTokenizer rinda = new StringTokenizer(rida, ";");
                if (rinda.hasMoreElements()) {
                    String prodId = rinda.nextToken();
                    // The discount is parsed with Double.valueOf, so "5.5" is accepted and "5,5"
                    // is not. A bad number throws NumberFormatException, and fewer than five
                    // fields throws NoSuchElementException. Both are unchecked and end the load
                    // with the reader left open.
                    double discount = Double.valueOf(rinda.nextToken()).doubleValue();
                    String type = rinda.nextToken();
                    String kliend = rinda.nextToken();
                    String kliendigrupp = rinda.nextToken();
                    // Discounts for product ids not found in getTooted() are dropped.
                    Product prod = (Product) sm.getTooted().get(prodId);
                    if (prod != null) {
                        prod.addProdDiscount(discount, new ProdDiscount(" ", type, kliend, kliendigrupp, discount));
                    }
                }
            }
            br.close();
            fr.close();

        }
    }

}
