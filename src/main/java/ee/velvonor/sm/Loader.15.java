package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Loader {

    /**
     * loadContactPersons uses its own parameter, which shadows this field. The other methods read
     * the field.
     */
    private SalesModule sm = null;

    /**
     * Reads contact persons from the temp JSON file, or from contactpersons.txt in dirIn when that
     * file is absent. Any exception prints a trace and stops the load, keeping the entries added
     * so far.
     */
    public void loadContactPersons(SalesModule sm) {

        JSONParser parser = new JSONParser();

        try {
            boolean labWorkers = false;
            File ff = new File(sm.tempdir + "contactpersons.json");
            String fname = sm.tempdir + "contactpersons.json";
            if (!ff.exists()) {
                fname = sm.dirIn + "contactpersons.txt";
                // In fallback mode every entry is kept, even one with no partner code.
                labWorkers = true;
            }

            FileReader frt = new FileReader(fname);
            Object obj = parser.parse(frt);

            frt.close();

            // The list is replaced only after parsing succeeds. A parse failure leaves the
            // previous list in place.
            sm.contactPersons = new ArrayList<ContactPerson>();

            JSONArray productList = (JSONArray) obj;
            Iterator<JSONObject> iterator = productList.iterator();
            while (iterator.hasNext()) {
                JSONObject cobs = (JSONObject) iterator.next();

                String partner = null;

                // The pod code takes precedence. If both pod and customer are missing, partner
                // stays null.
                if ((JSONObject) cobs.get("pod") != null)
                    partner = (String) ((JSONObject) cobs.get("pod")).get("code");
                else {
                    try {
                        partner = (String) ((JSONObject) cobs.get("customer")).get("code");
                    } catch (Exception r) {

                    }
                }

                String name = "";
                // With only a last name, the result starts with a space.
                if ((String) cobs.get("firstName") != null)
                    name = (String) cobs.get("firstName");
                if ((String) cobs.get("lastName") != null)
                    name += " " + (String) cobs.get("lastName");

                if (partner != null || labWorkers) {
                    // A missing id yields the string "null".
                    ContactPerson pers = new ContactPerson("" + (Long) cobs.get("id"),
                            name,
                            (String) cobs.get("position"),
                            (String) cobs.get("email"),
                            (String) cobs.get("phone"),
                            (String) cobs.get("nfcTag"),
                            (Long) cobs.get("birthDate"),
                            partner);

                    pers.pincode = (String) cobs.get("pincode");
                    Utils.saveContact(pers, partner, sm);

                    if (sm.contactPersons == null)
                        sm.contactPersons = new ArrayList<ContactPerson>();

                    sm.contactPersons.add(pers);

                }
            }

        } catch (Exception r) {
            r.printStackTrace();
        }

    }


    /**
     * Adds fixed-assortment products from sm.fixedassortmentlines to the customer. Each key is
     * matched against the customer's group, type and fix-sort code, which may hold several keys
     * joined by "|". Because hasFixedProduct is checked before each add, a product already present
     * is skipped, so the group match runs first and its code wins over the type and fix-sort
     * matches.
     */
    public void loadFixedProdsFromHash(Customer cust) {

        Iterator enumer = sm.fixedassortmentlines.keySet().iterator();
        while (enumer.hasNext()) {

            String ids = (String) enumer.next();

            String gr2 = cust.getGroup();
            // A single space stands in for null so the indexOf tests below need no null checks.
            if (gr2 == null) gr2 = " ";
            String gr3 = cust.getType();
            if (gr3 == null) gr3 = " ";
            String gr4 = cust.getFixSortCode();
            if (gr4 == null) gr4 = " ";

            Enumeration enu;
            String prodID;
            String code;

            String id = (String) cust.getID();

            // Besides the pipe forms, this also matches a key equal to the customer ID or any
            // prefix of the group. For group "X1" and key "X", it matches with code left null.
            if (ids.equals(gr2) || gr2.indexOf(ids.trim() + "|") != -1
                    || gr2.indexOf("|" + ids.trim()) != -1
                    || id.equals(ids)
                    || gr2.indexOf(ids) == 0) {

                Vector prods = (Vector) sm.fixedassortmentlines.get(ids);

                // Each enabled sort is applied in turn to the output of the previous one: name,
                // then code, then EAN stock.
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyname")))
                    prods = Utils.sortProdIdByProdName(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbycode")))
                    prods = Utils.sortProdIdByProdCode(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyeanstock")))
                    prods = Utils.sortProdIdByProdEanStock(prods, sm.tooted);

                enu = prods.elements();

                while (enu.hasMoreElements()) {

                    prodID = (String) enu.nextElement();

                    code = null;

                    boolean convert = false;

                    // Later checks overwrite earlier ones, so A is tested last and wins here. For
                    // group "X|Y|Z": key "X" gives A, "Y" gives B, "Z" gives C.
                    if (gr2.indexOf("|" + ids.trim()) != -1 && gr2.indexOf("|" + ids.trim() + "|") == -1) {
                        code = "C";
                        convert = true;
                    }
                    if (gr2.indexOf("|" + ids.trim() + "|") != -1) {
                        code = "B";
                        convert = true;
                    }
                    if (gr2.indexOf(ids.trim() + "|") == 0) {
                        code = "A";
                        convert = true;
                    }

                    // The key suffix replaces the positional letter, but only when one of the pipe
                    // tests matched. Key "Y_1" at any position gives "V".
                    if (convert) {
                        if (ids.endsWith("_2")) code = "P";
                        if (ids.endsWith("_1")) code = "V";
                        if (ids.endsWith("_0")) code = "0";
                    }

                    if (!cust.hasFixedProduct(new Product(prodID))) {

                        cust.addFixedAssortment(new CustProd(id, prodID, 0, 0, 0, " ", 0, 0, 0, " ", 0,
                                code, 0, null
                        ));
                        sm.setSelectSortment(true);
                    }
                }

            }

            if (ids.equals(gr3) || gr3.indexOf(ids.trim() + "|") != -1
                    || gr3.indexOf("|" + ids.trim()) != -1) {

                Vector prods = (Vector) sm.fixedassortmentlines.get(ids);

                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyname")))
                    prods = Utils.sortProdIdByProdName(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbycode")))
                    prods = Utils.sortProdIdByProdCode(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyeanstock")))
                    prods = Utils.sortProdIdByProdEanStock(prods, sm.tooted);


                enu = prods.elements();

                while (enu.hasMoreElements()) {

                    prodID = (String) enu.nextElement();

                    code = null;

                    boolean convert = false;

                    // Here the order is A, B, C, so C is tested last and wins. This differs from
                    // the group block above.
                    if (gr3.indexOf(ids.trim() + "|") == 0) {
                        code = "A";
                        convert = true;
                    }
                    if (gr3.indexOf("|" + ids.trim() + "|") != -1) {
                        code = "B";
                        convert = true;
                    }
                    if (gr3.indexOf("|" + ids.trim()) != -1 && gr3.indexOf("|" + ids.trim() + "|") == -1) {
                        code = "C";
                        convert = true;
                    }

                    if (convert) {
                        if (ids.endsWith("_2")) code = "P";
                        if (ids.endsWith("_1")) code = "V";
                        if (ids.endsWith("_0")) code = "0";
                    }

                    if (!cust.hasFixedProduct(new Product(prodID))) {

                        cust.addFixedAssortment(new CustProd(id, prodID, 0, 0, 0, " ", 0, 0, 0, " ", 0,
                                code, 0, null
                        ));
                        sm.setSelectSortment(true);
                    }
                }
            }

            if (gr4 == null) continue;

            if (ids.equals(gr4) || gr4.indexOf(ids.trim() + "|") != -1
                    || gr4.indexOf("|" + ids.trim()) != -1) {

                Vector vvv = (Vector) sm.fixedAssoLevelTooted.get(ids);

                Vector prods = (Vector) sm.fixedassortmentlines.get(ids);

                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyname")))
                    prods = Utils.sortProdIdByProdName(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbycode")))
                    prods = Utils.sortProdIdByProdCode(prods, sm.tooted);
                if ("true".equals(sm.mjProps.getProperty("fixed.sortbyeanstock")))
                    prods = Utils.sortProdIdByProdEanStock(prods, sm.tooted);


                enu = prods.elements();

                while (enu.hasMoreElements()) {

                    prodID = (String) enu.nextElement();

                    boolean convert = false;

                    if (gr4.indexOf(ids.trim() + "|") == 0)
                        convert = true;
                    if (gr4.indexOf("|" + ids.trim() + "|") != -1)
                        convert = true;
                    if (gr4.indexOf("|" + ids.trim()) != -1 && gr4.indexOf("|" + ids.trim() + "|") == -1)
                        convert = true;

                    if (convert) {
                        if (ids.endsWith("_2")) ;
                        if (ids.endsWith("_1")) ;
                        if (ids.endsWith("_0")) ;
                    }

                    boolean pour = false;
                    Date enddate = null;
                    String comm = null;
                    boolean coct = false;
                    int kpi = 0;
                    // The loop does not stop at the first match, so when several entries share
                    // this product ID, the last one supplies the values.
                    if (vvv != null) {

                        Iterator enum1 = vvv.iterator();

                        Toode tt;
                        while (enum1.hasNext()) {
                            tt = (Toode) enum1.next();
                            if (tt.ID.equals(prodID)) {
                                String nimi = (String) tt.ni;
                                pour = tt.pd;
                                coct = tt.cd;
                                // The cast to int drops any fraction of seAm.
                                kpi = (int) tt.seAm;
                                enddate = tt.justdate;

                                if (nimi != null && nimi.length() > 0)
                                    comm = nimi;
                                else
                                    comm = null;
                            }
                        }
                    }

                    // A non-empty name from the level product becomes the assortment code.
                    // Otherwise the code stays null.
                    if (comm != null)
                        code = comm;
                    else
                        code = null;

                    int pourdeal = 0;
                    if (pour) pourdeal = 1;

                    int coctaildeal = 0;
                    if (coct) coctaildeal = 1;

                    if (!cust.hasFixedProduct(new Product(prodID))) {

                        CustProd cp = new CustProd(id, prodID, 0, 0, 0, " ", 0, kpi, coctaildeal, " ", pourdeal,
                                code, 0, null
                        );

                        // validuntil is stored as epoch milliseconds.
                        if (enddate != null)
                            cp.validuntil = enddate.getTime();

                        cust.addFixedAssortment(cp);

                        sm.setSelectSortment(true);
                    }
                }
            }
        }

    }

    /**
     * Returns the decoded second line of values.txt. Returns null when the file is missing or has
     * fewer than two lines.
     */
    public String getValuesDate() throws IOException {

        String res = null;

        File f = new File(sm.getDirIn() + "values.txt");
        if (f.exists()) {
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            String line;
            int i = 0;

            // the date is on the second line
            while ((line = Utils.deCode(br.readLine())) != null) {
                i++;
                if (i == 2)
                    res = line;
            }
        }

        return res;
    }

    /**
     * Builds a map from id to the list of names for that id, in file order. Returns null when none
     * of the files exist.
     */
    public HashMap loadCustDetailChoises(String agent, String kust) throws IOException {

        HashMap result = null;

        String add = "";
        if (agent != null)
            add = agent + "/";

        File f = new File(sm.getDirIn() + add + "custdetch1.txt");
        if (f.exists()) {

            result = new HashMap();

            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            String line;
            StringTokenizer st;
            String id, name;
            ArrayList vec;
            while ((line = Utils.deCode(br.readLine())) != null) {

                // StringTokenizer skips empty fields, so "a;;b" gives id "a" and name "b". A line
                // with only an id is ignored.
                st = new StringTokenizer(line, ";");

                if (st.hasMoreTokens()) {

                    id = st.nextToken();
                    if (st.hasMoreTokens()) {
                        name = st.nextToken();
                        // A third field is appended after "|". Any further fields are dropped.
                        if (st.hasMoreTokens())
                            name += "|" + st.nextToken();
                        if (result.get(id) == null) {
                            vec = new ArrayList();
                            vec.add(name);
                            result.put(id, vec);
                        } else {
                            ArrayList vv = (ArrayList) result.get(id);
                            vv.add(name);
                            result.put(id, vv);
                        }
                    }
                }
            }
            is.close();
            br.close();
        }

        File f1 = new File(sm.getDirIn() + "custdetch2.txt");
        if (f1.exists()) {

            result = new HashMap();

            InputStreamReader is = new FileReader(f1);
            BufferedReader br = new BufferedReader(is);
            String line;
            StringTokenizer st;
            String id, name;
            ArrayList vec;
            while ((line = Utils.deCode(br.readLine())) != null) {

                st = new StringTokenizer(line, ";");

                if (st.hasMoreTokens()) {

                    id = st.nextToken();
                    if (st.hasMoreTokens()) {
                        name = st.nextToken();

                        if (result.get(id) == null) {
                            vec = new ArrayList();
                            vec.add(name);
                            result.put(id, vec);
                        } else {
                            ArrayList vv = (ArrayList) result.get(id);
                            vv.add(name);
                            result.put(id, vv);
                        }
                    }
                }
            }
            is.close();
            br.close();
        }


        // With detailch.type unset the file read is custdetch.txt. With "3" it is custdetch3.txt.
        String extra = "";
        if (sm.mjProps.getProperty("detailch.type") != null)
            extra = sm.mjProps.getProperty("detailch.type");

        File f2 = new File(sm.getDirIn() + add + "custdetch" + extra + ".txt");
        if (f2.exists()) {

            // Entries are appended to any map built from the earlier files.
            if (result == null)
                result = new HashMap();

            InputStreamReader is = new FileReader(f2);
            BufferedReader br = new BufferedReader(is);
            String line;
            StringTokenizer st;
            String id, name;
            ArrayList vec;
            while ((line = Utils.deCode(br.readLine())) != null) {

                st = new StringTokenizer(line, ";");

                if (st.hasMoreTokens()) {

                    id = st.nextToken();
                    if (st.hasMoreTokens()) {
                        name = st.nextToken();
                        if (result.get(id) == null) {
                            vec = new ArrayList();
                            vec.add(name);
                            result.put(id, vec);
                        } else {
                            ArrayList vv = (ArrayList) result.get(id);
                            vv.add(name);
                            result.put(id, vv);
                        }
                    }
                }
            }
            is.close();
            br.close();
        }


        if (sm.partnerInfo != null && agent != null) {
        }


        return result;
    }

    /**
     * Sets the web message and campaign flags when a contract of that type is listed. The flags
     * are only ever set to true here. A missing file, or an entry without contractType, ends the
     * scan silently.
     */
    public void checkForContractStatuses() {

        JSONParser parser = new JSONParser();

        try {
            Object obj = parser.parse(new FileReader(sm.tempdir + "contracts.json"));

            JSONArray conList = (JSONArray) obj;

            Iterator<JSONObject> iterat = conList.iterator();

            String contractType;

            while (iterat.hasNext()) {
                contractType = (String) iterat.next().get("contractType");
                if (contractType.equals("MESSAGE"))
                    sm.hasWebMessages = true;
                if (contractType.equals("CAMPAIGN"))
                    sm.hasWebCampaigns = true;
            }

        } catch (Exception r) {

        }

    }


}
