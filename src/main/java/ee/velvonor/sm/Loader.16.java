package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Every method dereferences sm, so sm has to refer to a SalesModule before any call.
 */
public class Loader {

    private SalesModule sm = null;

    /**
     * Builds fixed assortments from fixassort.txt or contracts.json, flags the customers that have
     * one, and adds TOP notes from fixnewprods.
     */
    public void loadFixedAssortment(Customer outCustid, HashMap tooted,
            String manager, boolean hasSugg) throws IOException {
        try {
            // With a manager, the file comes from that manager's subfolder of the input directory.
            String fname = sm.getDirIn() + "fixassort.txt";
            if (manager != null) {
                fname = sm.getDirIn() + manager + "/" + "fixassort.txt";
            }
            // The maps are created once and then reused, so repeated calls add to what earlier
            // calls stored.
            if (sm.fixedassortmentlines == null) {
                sm.fixedassortmentlines = new HashMap();
            }
            if (sm.fixedAssoLevelTooted == null) {
                sm.fixedAssoLevelTooted = new HashMap();
            }
            if (sm.fixedAssoMargeTooted == null) {
                sm.fixedAssoMargeTooted = new HashMap();
            }
            if (sm.matrixLineInfoHash == null) {
                sm.matrixLineInfoHash = new HashMap();
            }
            String cuid;
            try {
                // kliendipohiselt salvestatud lisa-asortiment
                HashMap lisaFix = (HashMap) Utils.readObject(sm.getDirIn() + "tempfix.has");
                // Any failure in this step skips the rest of the extra assortment without stopping
                // the load; entries added before it remain. Examples are a missing file or a
                // customer id absent from getKliendid().
                if (lisaFix != null) {
                    Iterator itera = lisaFix.keySet().iterator();
                    while (itera.hasNext()) {
                        cuid = (String) itera.next();
                        Customer c = (Customer) sm.getKliendid().get(cuid);
                        ArrayList prods = (ArrayList) lisaFix.get(cuid);
                        Iterator iteraa = prods.iterator();
                        while (iteraa.hasNext()) {
                            c.addFixedAssortment(((CustProd) iteraa.next()));
                        }
                    }
                }

            } catch (Exception e) {
            }
            FileReader reader = null;
            Vector groups = new Vector();
            Vector custs = new Vector();
            Vector prods;
            String custID, groupID, prodID;
            boolean superVisorMixed = false;
            // Mixed supervisor mode means a data URL is configured and the own zip is not used.
            if (sm.SUPERVISOR_MODE) {
                if ((sm.sharedPrefs.getString("dataurl", null) != null)
                        && !sm.sharedPrefs.getBoolean("console.useownzip", false)) {
                    superVisorMixed = true;
                }
            }
            // Mixed mode only applies when the local file exists; otherwise the JSON path is
            // taken.
            if (superVisorMixed) {
                if (!(new File(fname).exists())) {
                    superVisorMixed = false;
                }
            }
            // Java binds && before ||, so the text file is read when web.loadfixed is not "true"
            // outside console mode, or whenever superVisorMixed holds. Every other case reads
            // contracts.json instead.
            if (!"true".equals(sm.mjProps.get("web.loadfixed")) && !sm.consoleMode || superVisorMixed) {
                reader = new FileReader(fname);
                BufferedReader br = new BufferedReader(reader);
                for (;;) {
                    // End of file is detected after deCode, so deCode must hand back null for a
                    // null line.
                    String line = Utils.deCode(br.readLine());
                    if (line == null) {
                        br.close();
                        reader.close();
                        break;
                    }
                    // Fields are customer;group;product;level;price note. The first three are read
                    // unguarded; the last two are optional because their reads sit in catch
                    // blocks.
                    String tokens[] = line.split(";");
                    if (tokens.length > 0) {
                        custID = tokens[0];
                        if (!custs.contains(custID)) {
                            custs.addElement(custID);
                            prods = new Vector();
                        }
                        groupID = tokens[1];
                        if (!groups.contains(groupID) && groupID.trim().length() > 0) {
                            groups.addElement(groupID);
                            prods = new Vector();

                        }
                        prodID = tokens[2];

                        // Products absent from tooted are skipped together with their level and
                        // price fields.
                        if (tooted != null && tooted.get(prodID) != null) {
                            // If the customer already owns a list, the product joins it. Otherwise
                            // it joins the group's list (new if absent), stored under the group
                            // when one is given, else under the customer. So "C1;G1;P1" with no
                            // list for C1 puts P1 into G1's list under key G1.
                            prods = (Vector) sm.fixedassortmentlines.get(custID);
                            if (prods == null) {
                                prods = (Vector) sm.fixedassortmentlines.get(groupID);
                                if (prods == null) {
                                    prods = new Vector();
                                }
                                prods.addElement(prodID);
                                if (groupID.trim().length() > 0) {
                                    sm.fixedassortmentlines.put(groupID, prods);
                                } else if (custID.trim().length() > 0) {
                                    sm.fixedassortmentlines.put(custID, prods);
                                }
                            } else {
                                prods.addElement(prodID);
                                sm.fixedassortmentlines.put(custID, prods);
                            }
                            // esituse tasemed
                            try {
                                String level = tokens[3];
                                if (level.trim().length() > 0) {
                                    Toode tt = new Toode(prodID);
                                    tt.ni = level.trim();
                                    Vector tootedLevel = (Vector) sm.fixedAssoLevelTooted.get(custID);
                                    // Levels use the same lookup, but without a customer list they
                                    // are always stored under groupID.
                                    if (tootedLevel == null) {
                                        tootedLevel = (Vector) sm.fixedAssoLevelTooted.get(groupID);
                                        if (tootedLevel == null) {
                                            tootedLevel = new Vector();
                                        }
                                        tootedLevel.addElement(tt);
                                        sm.fixedAssoLevelTooted.put(groupID, tootedLevel);
                                    } else {
                                        tootedLevel.addElement(tt);
                                        sm.fixedAssoLevelTooted.put(custID, tootedLevel);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // fikseeritud hind
                            try {
                                String marge = tokens[4];
                                if (marge.trim().length() > 0) {
                                    sm.hasProdsLineInfo = true;
                                    marge = marge.trim();
                                    HashMap tootedMarge;
                                    // The price note goes into both the customer's and the group's
                                    // map, each only when that id is not blank.
                                    if (custID.trim().length() > 0) {
                                        tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get(custID);
                                        if (tootedMarge == null) {
                                            tootedMarge = new HashMap();
                                        }
                                        tootedMarge.put(prodID, marge);
                                        sm.fixedAssoMargeTooted.put(custID, tootedMarge);
                                    }
                                    if (groupID.trim().length() > 0) {
                                        tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get(groupID);
                                        if (tootedMarge == null) {
                                            tootedMarge = new HashMap();
                                        }
                                        tootedMarge.put(prodID, marge);
                                        sm.fixedAssoMargeTooted.put(groupID, tootedMarge);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else {

                JSONParser parser = new JSONParser();
                try {
                    Object obj = parser.parse(new FileReader(sm.tempdir + "contracts.json"));
                    JSONArray conList = (JSONArray) obj;
                    // typs maps a level code to a list of customer ids. If the chain lookup fails,
                    // typschain stays null and the chains section is skipped.
                    TreeMap typs = Utils.getCustDimsOppsite(sm, "level");
                    TreeMap typschain = null;
                    try {
                        typschain = Utils.getCustDims(sm, "chain");
                    } catch (Exception e) {
                    }
                    Iterator<JSONObject> iterat = conList.iterator();
                    while (iterat.hasNext()) {
                        JSONObject cob = iterat.next();
                        String contractType = (String) cob.get("contractType");
                        if (contractType != null) {
                            // SUGGESTED contracts have no effect here. The other non-FIXED types
                            // only raise their flag.
                            if (contractType.equals("SUGGESTED")) {
                            }
                            if (contractType.equals("CUSTDOCS")) {
                                sm.hasCustDoc = true;
                            }
                            if (contractType.equals("MESSAGE")) {
                                sm.hasWebMessages = true;
                            }
                            if (contractType.equals("CAMPAIGN")) {
                                sm.hasWebCampaigns = true;
                            }
                            if (contractType.equals("FIXED")) {

                                String id = (Long) cob.get("id") + "";
                                Long start = (Long) cob.get("starts");
                                Long end = (Long) cob.get("ends");
                                String s = (String) cob.get("code");
                                String s1 = (String) cob.get("name");
                                boolean valid = false;
                                // A contract is live when its window holds now. With both bounds
                                // it needs starts < now < ends; with no bounds it is always live;
                                // with only starts, it is live once starts has passed. A contract
                                // with only ends is never live. For example, starts=1000 and
                                // ends=5000 are valid at now=3000 but not at now=5000.
                                if (start != null && end != null) {
                                    if (start < Calendar.getInstance().getTimeInMillis()) {
                                        if (end > Calendar.getInstance().getTimeInMillis()) {
                                            valid = true;
                                        }
                                    }
                                } else if (start == null && end == null) {
                                    valid = true;
                                } else if (start != null && end == null) {
                                    if (start < Calendar.getInstance().getTimeInMillis()) {
                                        valid = true;
                                    }
                                }
                                if (valid) {
                                    boolean readLines = false;
                                    JSONArray custList = (JSONArray) cob.get("customers");
                                    Iterator<JSONObject> iteratc;
                                    if (custList != null) {
                                        iteratc = custList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject cus = iteratc.next();
                                            custID = (String) cus.get("code");
                                            readLines = true;
                                            if (!custs.contains(custID)) {
                                                custs.addElement(custID);
                                                prods = new Vector();
                                            }
                                            Customer cc = (Customer) sm.getKliendid().get(custID);
                                            if (cc != null) {

                                                // The fix-sort code collects contract ids joined by
                                                // "|". For example, "12" becomes "12|57" after a
                                                // second contract.
                                                if (cc.getFixSortCode() != null && cc.getFixSortCode().trim().length() > 0) {
                                                    cc.setFixSortCode(cc.getFixSortCode() + "|" + id);
                                                } else {
                                                    cc.setFixSortCode(id + "");
                                                }
                                                cc.setHasFixedProduct();
                                            }
                                        }
                                    }
                                    JSONArray levelList = (JSONArray) cob.get("levels");
                                    if (levelList != null) {
                                        iteratc = levelList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            readLines = true;
                                            if (typs.get(typeID) != null) {
                                                ArrayList<String> typ = (ArrayList<String>) typs.get(typeID);

                                                for (String cuID : typ) {
                                                    Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                    if (cc != null) {
                                                        if (typ.size() > 0) {
                                                            if (cc.getFixSortCode() != null && cc.getFixSortCode().trim().length() > 0) {
                                                                if (!cc.getFixSortCode().contains(id + "")) {
                                                                    cc.setFixSortCode(cc.getFixSortCode() + "|" + id);
                                                                }
                                                            } else {
                                                                cc.setFixSortCode(id + "");
                                                            }
                                                            cc.setHasFixedProduct();
                                                            if (!custs.contains(cuID)) {
                                                                custs.addElement(cuID);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                    JSONArray chainList = (JSONArray) cob.get("chains");
                                    if (chainList != null && typschain != null) {
                                        iteratc = chainList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            Iterator itera = typschain.keySet().iterator();
                                            readLines = true;
                                            while (itera.hasNext()) {
                                                String cuID = "" + itera.next();
                                                ArrayList<String> typ = (ArrayList<String>) typs.get(cuID);
                                                Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                if (cc != null) {
                                                    if (typ != null && typ.size() > 0) {
                                                        for (String aa : typ) {
                                                            if (aa.equals(typeID)) {
                                                                if (cc.getFixSortCode() != null && cc.getFixSortCode().trim().length() > 0) {
                                                                    if (!cc.getFixSortCode().contains(id + "")) {
                                                                        cc.setFixSortCode(cc.getFixSortCode() + "|" + id);
                                                                    }
                                                                } else {
                                                                    cc.setFixSortCode(id + "");
                                                                }
                                                                cc.setHasFixedProduct();
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                    // readLines is set only inside the customer, level and chain
                                    // loops, so lines are read only when at least one such entry
                                    // was iterated. Contracts with no targets contribute nothing.
                                    if (readLines) {
                                        JSONArray prodList = (JSONArray) cob.get("contractLines");
                                        if (prodList != null) {
                                            Iterator<JSONObject> iteratl = prodList.iterator();
                                            while (iteratl.hasNext()) {
                                                JSONObject line = iteratl.next();
                                                JSONObject prod = (JSONObject) line.get("product");
                                                if (prod != null) {
                                                    prodID = (String) prod.get("code");
                                                    Boolean optional = (Boolean) line.get("optItem"); //  single  ,multi
                                                    Boolean pouring = (Boolean) line.get("pouringdeal");
                                                    Boolean coctail = (Boolean) line.get("cocktaildeal");
                                                    Long kpi = (Long) line.get("kpi");
                                                    String custItemCode = (String) line.get("custItemCode");
                                                    Date enddate = Utils.parseJsonDateTime((String) line.get("enddate"));
                                                    if (prodID != null && tooted.get(prodID) != null) {
                                                        // JSON lines are keyed by the contract id, not by
                                                        // customer. Customers reach them through the ids
                                                        // held in their fix-sort code.
                                                        prods = (Vector) sm.fixedassortmentlines.get(id);
                                                        if (prods == null) {
                                                            prods = new Vector();
                                                        }
                                                        prods.addElement(prodID);
                                                        sm.fixedassortmentlines.put(id, prods);
                                                    }
                                                    boolean added = false;
                                                    if (custItemCode != null && custItemCode.trim().length() > 0) {
                                                        Toode tt = new Toode(prodID);
                                                        tt.ni = custItemCode.trim();
                                                        tt.justdate = enddate;
                                                        if (optional != null && optional) {
                                                            tt.bl = true;
                                                        }
                                                        if (pouring != null && pouring) {
                                                            tt.pd = true;
                                                        }
                                                        if (coctail != null && coctail) {
                                                            tt.cd = true;
                                                        }
                                                        if (kpi != null && kpi > 0) {
                                                            // kpi arrives as a Long. A value above
                                                            // Integer.MAX_VALUE makes parseInt throw, and the
                                                            // catch below then ends processing of the remaining
                                                            // contracts.
                                                            tt.seAm = Integer.parseInt("" + kpi);
                                                        }
                                                        Vector tootedLevel = (Vector) sm.fixedAssoLevelTooted.get(id);
                                                        if (tootedLevel == null) {
                                                            tootedLevel = new Vector();
                                                        }
                                                        tootedLevel.addElement(tt);
                                                        sm.fixedAssoLevelTooted.put(id, tootedLevel);
                                                        HashMap tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get("" + id);
                                                        if (tootedMarge == null) {
                                                            tootedMarge = new HashMap();
                                                        }
                                                        tootedMarge.put(prodID, custItemCode.trim());
                                                        // The note is the trimmed custItemCode, with "
                                                        // MULTI" appended for optional items. For example,
                                                        // custItemCode " A1 " with optItem true gives "A1
                                                        // MULTI".
                                                        if (optional != null && optional) {
                                                            tootedMarge.put(prodID, custItemCode.trim() + " MULTI");
                                                            added = true;
                                                        }
                                                        sm.fixedAssoMargeTooted.put("" + id, tootedMarge);
                                                    }
                                                    // muuda hashmapiks kus on maerkus 
                                                    if (!added && optional != null && optional) {
                                                        HashMap tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get("" + id);
                                                        if (tootedMarge == null) {
                                                            tootedMarge = new HashMap();
                                                        }
                                                        tootedMarge.put(prodID, "MULTI");
                                                        sm.fixedAssoMargeTooted.put("" + id, tootedMarge);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading contracts.json stops JSON processing here,
                    // including a missing file or an unexpected field type. The customer flagging
                    // below still runs.
                    e.printStackTrace();
                }
            }
            Customer cust;

            Iterator enumer = sm.getKliendid().values().iterator();
            Enumeration enu;
            while (enumer.hasNext()) {
                cust = (Customer) enumer.next();
                if (custs != null) {
                    if (custs.contains(cust.getID())) {
                        cust.setHasFixedProduct();
                    }
                }
                // groups is filled only by the text-file path. After the JSON path these group
                // checks match nothing, and flags come from custs and the customer records.
                if (!cust.hasFixedProducts()) {
                    String grupp = cust.getGroup();
                    if (grupp != null) {
                        enu = groups.elements();
                        while (enu.hasMoreElements()) {
                            String gre = (String) enu.nextElement();
                            // A group matches when it equals the customer's group or appears
                            // followed by "|". For example, group "G1" matches "G1|G2".
                            if (grupp.equals(gre)
                                    || grupp.indexOf(gre.trim() + "|") != -1) {
                                cust.setHasFixedProduct();
                            }
                        }
                    }
                    String type = cust.getType();
                    if (type != null) {
                        enu = groups.elements();
                        while (enu.hasMoreElements()) {
                            String gre = (String) enu.nextElement();
                            // Type also matches on a leading "|" or as a prefix. Type "A|B"
                            // matches groups "A" and "B", and through the prefix test "AB" also
                            // matches group "A".
                            if (type.equals(gre)
                                    || type.indexOf(gre.trim() + "|") != -1
                                    || type.indexOf("|" + gre.trim()) != -1
                                    || type.indexOf(gre.trim()) == 0) {
                                cust.setHasFixedProduct();
                            }
                        }
                    }
                    type = cust.getFixSortCode();
                    if (type != null) {
                        enu = groups.elements();
                        while (enu.hasMoreElements()) {
                            String gre = (String) enu.nextElement();
                            // Same matching rules as for type, applied to the contract ids
                            // collected in the fix-sort code.
                            if (type.equals(gre)
                                    || type.indexOf(gre.trim() + "|") != -1
                                    || type.indexOf("|" + gre.trim()) != -1
                                    || type.indexOf(gre.trim()) == 0) {
                                cust.setHasFixedProduct();
                            }
                        }
                    }
                }
                if (cust.hasFixedProducts()) {
                    String payer = cust.getPayer();
                    String cuID = (String) cust.getID();
                    // Entries are looked up under both the payer and the customer's own id in
                    // fixnewprods. Both are written into the customer's map.
                    if (sm.fixnewprods != null) {  // lisa defineeritud tooted koos TOP lisamisega
                        if (sm.fixnewprods.get(payer) != null) {
                            HashMap marked = (HashMap) sm.fixnewprods.get(payer);
                            Iterator itera = marked.keySet().iterator();

                            while (itera.hasNext()) {
                                String prodid = (String) itera.next();
                                // time must parse as a number of epoch milliseconds. Only entries
                                // whose time is still in the future count, and their note becomes
                                // "TOP", replacing any earlier note for that product.
                                if (Long.valueOf(((Toode) (marked.get(prodid))).time) > new Date().getTime()) {
                                    HashMap tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get(cust.getID());
                                    if (tootedMarge == null) {
                                        tootedMarge = new HashMap();
                                    }
                                    tootedMarge.put(prodid, "TOP");
                                    sm.fixedAssoMargeTooted.put(cust.getID(), tootedMarge);
                                }
                            }
                        }
                        if (sm.fixnewprods.get(cuID) != null) {
                            HashMap marked = (HashMap) sm.fixnewprods.get(cuID);
                            Iterator itera = marked.keySet().iterator();

                            while (itera.hasNext()) {
                                String prodid = (String) itera.next();
                                if (Long.valueOf(((Toode) (marked.get(prodid))).time) > new Date().getTime()) {
                                    HashMap tootedMarge = (HashMap) sm.fixedAssoMargeTooted.get(cust.getID());
                                    if (tootedMarge == null) {
                                        tootedMarge = new HashMap();
                                    }
                                    tootedMarge.put(prodid, "TOP");
                                    sm.fixedAssoMargeTooted.put(cust.getID(), tootedMarge);
                                }
                            }
                        }
                    }
                }
            }
            // This is set only when loading finishes. A missing fixassort.txt goes to the
            // FileNotFoundException catch below, leaving no customer flagged and this flag
            // unchanged.
            sm.isFixedAssort = true;

        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Reads custcontacts.txt lines of id;person;since;job;phone;email;responsible id and attaches
     * each one to the matching customer. Without the file nothing changes and contactPerModeBo
     * keeps its value.
     */
    public void loadCustContacts(HashMap kliendid) throws IOException {
        File f = new File(sm.getDirIn() + "custcontacts.txt");
        if (f.exists()) {
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            for (;;) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                line = Utils.deCode(line);
                // StringTokenizer skips empty fields. "C1;;5" therefore puts 5 into the person
                // slot and shifts later fields left.
                StringTokenizer st = new StringTokenizer(line, ";");
                CustomerInfo inff = null;
                String id = null;
                if (st.hasMoreTokens()) {
                    id = st.nextToken();
                    inff = new CustomerInfo(id);
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaPerson(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    try {
                        // A non-numeric since value is dropped, but its token is still consumed,
                        // so later fields stay aligned.
                        inff.setVastutajaSynna(Long.parseLong(st.nextToken()));
                    } catch (Exception e) {
                    }
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaJob(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaPhone(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaEmail(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.vastutajaID = st.nextToken();
                }
                // Lines whose id has no customer in kliendid are read and then discarded.
                if (kliendid.get(id) != null) {
                    ((Customer) kliendid.get(id)).addExtraInfo(inff);
                }
            }
            is.close();
            br.close();
            sm.contactPerModeBo = true;
        }
    }

    /**
     * Fetches double routing at most once per calendar day, judged by the modification time of
     * drouting.json. File.lastModified gives 0 for a missing file. The passed service is used, or
     * a new one when it is null; a failure sets the missingcon status.
     */
    public void loadDoubleRouting(final ReportingService serv, boolean close) {
        File ff = new File(sm.tempdir + "drouting.json");
        boolean load = false;
        if (!Utils.isToday(ff.lastModified())) {
            load = true;
        }
        if (load) {
            try {
                ReportingService iserv;
                if (serv == null) {
                    iserv = sm.getNewServ();
                } else {
                    iserv = serv;
                }
                iserv.getDoubleRouting(sm, new NetworkUtils.Callback() {

                    @Override
                    public void onResult(Object result) {
                        // The callback only logs the result length, and it expects the result to
                        // be a String.
                        System.out.println("getDoubleRouting tulemus" + ((String) result).length());
                    }
                });
            } catch (Exception e) {
                sm.setStatus(R.string.missingcon);
                e.printStackTrace();
            }
        }

    }

    /**
     * Downloads quests unless quests.json was modified within the last two hours, as judged by
     * isSomeHoursAgo. A failure sets the missingcon status.
     */
    public void loadWebQuests(final ReportingService serv, boolean close) {
        File ff = new File(sm.tempdir + "quests.json");
        boolean load = true;
        // ff is never null here, so only the age test decides.
        if (ff != null && !Utils.isSomeHoursAgo(ff.lastModified(), 2)) {
            load = false;
        }
        if (load) {
            try {
                ReportingService iserv;
                if (serv == null) {
                    iserv = sm.getNewServ();
                } else {
                    iserv = serv;
                }
                iserv.getQuests(sm, new NetworkUtils.Callback() {

                    @Override
                    public void onResult(Object result) {
                        System.out.println("Quests tulemus" + ((String) result).length());
                    }
                });
            } catch (Exception e) {
                sm.setStatus(R.string.missingcon);
                e.printStackTrace();
            }
        }
    }

}
