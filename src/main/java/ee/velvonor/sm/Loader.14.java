package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Fills a SalesModule from contracts.json and pricematrix.txt. sm must be set before
 * loadPriceMatrix is called.
 */
public class Loader {

    private SalesModule sm = null;

    /*
     * Reads the contract and price matrix data and fills the sales module with
     * campaigns, customer links and price lists.
     */
    public void loadPriceMatrix(String agent) throws IOException {
        boolean assortment = false;

        // The contracts part runs only when web.loadcamp is "true" or in console mode, and only
        // without an agent. Agent loads read just that agent's price matrix.
        if (("true".equals(sm.mjProps.get("web.loadcamp")) || sm.consoleMode)) {
            if (agent == null) {
                Vector files = new Vector();
                JSONParser parser = new JSONParser();
                sm.campaignLists = new HashMap();
                sm.pricematrixlines = new ArrayList();
                sm.genCampInfo = new ArrayList();
                try {

                    // Without contracts.json the campaign collections stay empty from the reset
                    // above.
                    if (new File(sm.tempdir + "contracts.json").exists()) {
                        Object obj = parser.parse(new FileReader(sm.tempdir + "contracts.json"));
                        org.json.simple.JSONArray conList = (org.json.simple.JSONArray) obj;
                        Iterator<JSONObject> iterat = conList.iterator();
                        TreeMap typsLE = Utils.getCustDims(sm, "level");
                        TreeMap typsCH = Utils.getCustDims(sm, "chain");
                        TreeMap typsTY = Utils.getCustDims(sm, "type");

                        while (iterat.hasNext()) {
                            JSONObject cob = iterat.next();
                            Long id = (Long) cob.get("id");
                            Long start = (Long) cob.get("starts");
                            Long end = (Long) cob.get("ends");
                            Long show = (Long) cob.get("startShow");
                            Long pricedate = (Long) cob.get("priceDate");
                            String code = (String) cob.get("code");
                            String name = (String) cob.get("name");
                            String desc = (String) cob.get("description");
                            String contractType = (String) cob.get("contractType");
                            // contractType must be present. A contract without one throws, and the
                            // outer catch then stops reading the remaining contracts.
                            if (contractType.equals("CUSTDOCS")) {
                                sm.hasCustDoc = true;
                            }
                            if (contractType.equals("CAMPAIGN")) {
                                // startShow is in epoch milliseconds. A campaign without it is
                                // shown at once; otherwise it is shown only after that moment.
                                if (show == null || show < Calendar.getInstance().getTimeInMillis()) {
                                    Vector<WebPhotoInfo> filescamp = new Vector<WebPhotoInfo>();
                                    try {
                                        org.json.simple.JSONArray fileList = (org.json.simple.JSONArray) cob.get("files");
                                        if (fileList != null) {
                                            Iterator<JSONObject> iteratl = fileList.iterator();
                                            while (iteratl.hasNext()) {
                                                JSONObject fline = iteratl.next();
                                                WebPhotoInfo wi = parsePhoto(fline);
                                                filescamp.add(wi);
                                                files.add(wi);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    CampaignInfo camp = new CampaignInfo(id.toString());
                                    camp.code = code;
                                    camp.name = name;
                                    camp.start = start;
                                    camp.end = end;
                                    camp.show = show;
                                    camp.price = pricedate;
                                    camp.desc = desc;
                                    if (files.size() > 0) {
                                        camp.fileNames = filescamp;
                                    }
                                    org.json.simple.JSONArray prodList = (org.json.simple.JSONArray) cob.get("contractLines");
                                    if (prodList != null) {
                                        Iterator<JSONObject> iteratl = prodList.iterator();
                                        while (iteratl.hasNext()) {
                                            JSONObject line = iteratl.next();
                                            JSONObject prod = (JSONObject) line.get("product");
                                            if (prod != null) {
                                                String prodID = (String) prod.get("code");
                                                String prdesc = (String) prod.get("description");
                                                String prodName = (String) prod.get("name");
                                                String additionalInfo = (String) line.get("additionalInfo");
                                                String custItemCode = (String) line.get("custItemCode");
                                                double price = 0;
                                                double discount = 0;
                                                double contractVolume = 0;
                                                // numbers may come as Double or as Long
                                                try {
                                                    // A missing value unboxes from null and throws, so
                                                    // discount stays 0. The same holds for price and
                                                    // volume below.
                                                    discount = (Double) line.get("discount");
                                                } catch (Exception ex) {
                                                    try {
                                                        discount = (Long) line.get("discount");
                                                    } catch (Exception ex3) {
                                                    }
                                                }
                                                try {
                                                    price = (Double) line.get("price");
                                                } catch (Exception ex) {
                                                    try {
                                                        price = (Long) line.get("price");
                                                    } catch (Exception ex2) {
                                                    }
                                                }
                                                try {
                                                    contractVolume = (Double) line.get("contractVolume");
                                                } catch (Exception ex) {
                                                    try {
                                                        contractVolume = (Long) line.get("contractVolume");
                                                    } catch (Exception ex2) {
                                                    }
                                                }
                                                Boolean display = (Boolean) line.get("display");
                                                Boolean pos = (Boolean) line.get("pos");
                                                CampaignLine campLine = new CampaignLine(prodID);
                                                campLine.desc = prdesc;
                                                campLine.price = price;
                                                campLine.discount = discount;
                                                campLine.licode = prodID;
                                                campLine.pos = pos;
                                                campLine.liname = prodName;
                                                campLine.display = display;
                                                campLine.additionalInfo = additionalInfo;
                                                campLine.custItemCode = custItemCode;
                                                campLine.volume = contractVolume;

                                                // camp.lines stays null for a contract without
                                                // product lines, and the customer loops below check
                                                // for that.
                                                if (camp.lines == null) {
                                                    camp.lines = new Vector();
                                                }
                                                camp.lines.add(campLine);
                                                sm.hasProdsINFO = true;

                                                MatrixLine mline = new MatrixLine();
                                                mline.prodID = prodID;
                                                // Contract matrix lines use the contract code as
                                                // their client group.
                                                mline.cliGroup = code;
                                                if (start != null) {
                                                    mline.startDate = Utils.getDateDDpMMpYYYYStr(new Date(start), 0);
                                                }
                                                if (end != null) {
                                                    mline.endDate = Utils.getDateDDpMMpYYYYStr(new Date(end), 0);
                                                }
                                                mline.price = price;
                                                mline.discount = discount;
                                                mline.lineinfo = additionalInfo;
                                                // Only positive contract prices go into
                                                // campaignLists, keyed by the contract code. A later
                                                // line for the same product replaces the earlier
                                                // price.
                                                if (price > 0) {
                                                    if (sm.campaignLists.get(code) != null) {
                                                        HashMap vv = (HashMap) sm.campaignLists.get(code);
                                                        vv.put(prodID, price);
                                                        sm.campaignLists.put(code, vv);
                                                    } else {
                                                        HashMap vv = new HashMap();
                                                        vv.put(prodID, price);
                                                        sm.campaignLists.put(code, vv);
                                                    }
                                                    sm.hasProdsCAMP = true;
                                                }
                                                // The matrix line is kept even when the price is 0.
                                                sm.pricematrixlines.add(mline);
                                            }
                                        }
                                    }
                                    // Any shown campaign turns on assortment selection, whether or
                                    // not it has lines.
                                    sm.setSelectSortment(true);
                                    boolean addc = false;
                                    org.json.simple.JSONArray custList = (org.json.simple.JSONArray) cob.get("customers");
                                    if (custList != null) {
                                        Iterator<JSONObject> iteratc = custList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject cus = iteratc.next();
                                            String custID = (String) cus.get("code");
                                            // Codes missing from the customer map are skipped and
                                            // do not count as a match.
                                            Customer cc = (Customer) sm.getKliendid().get(custID);//find customer
                                            if (cc != null) {
                                                if (sm.consoleMode) {
                                                    // In console mode the customer's type is set to the
                                                    // contract code; a later matching contract
                                                    // overwrites it.
                                                    cc.setType(code);
                                                    cc.setSpecialPrices(true);
                                                }
                                                if (cc.campInff == null) {
                                                    cc.campInff = new ArrayList();
                                                }
                                                cc.campInff.add(camp);
                                                if (camp.lines != null) {
                                                    if (cc.campLines == null) {
                                                        cc.campLines = new HashSet();
                                                    }
                                                    // campLines gets the product code, plus entries with
                                                    // "pos" or "disp" appended for lines flagged pos or
                                                    // display. For example: "A1", "A1pos", "A1disp".
                                                    for (int index = 0; index < camp.lines.size(); index++) {
                                                        CampaignLine lineRef = (CampaignLine) camp.lines.elementAt(index);
                                                        cc.campLines.add(lineRef.licode);
                                                        if (lineRef.pos != null && lineRef.pos) {
                                                            cc.campLines.add(lineRef.licode + "pos");
                                                        }
                                                        if (lineRef.display != null && lineRef.display) {
                                                            cc.campLines.add(lineRef.licode + "disp");
                                                        }
                                                    }
                                                }
                                                addc = true;
                                            }
                                        }
                                    }
                                    // added keeps the campaign in genCampInfo at most once per
                                    // contract, whichever of customers, levels, chains or types
                                    // matched it.
                                    boolean added = false;
                                    if (addc) {
                                        sm.genCampInfo.add(camp);
                                        added = true;
                                    }
                                    addc = false;
                                    org.json.simple.JSONArray levelList = (org.json.simple.JSONArray) cob.get("levels");
                                    if (levelList != null) {
                                        Iterator<JSONObject> iteratc = levelList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            Iterator itera = typsLE.keySet().iterator();
                                            while (itera.hasNext()) {
                                                String cuID = "" + itera.next();
                                                ArrayList typ = (ArrayList) typsLE.get(cuID);
                                                Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                boolean ch = false;
                                                // Only customers with a level set take part, and the
                                                // level code must be in the customer's custdims
                                                // level list.
                                                if (cc != null && cc.level != null) {
                                                    if (ch || typ.contains(typeID)) {
                                                        if (sm.consoleMode) {
                                                            cc.setType(code);
                                                            cc.setSpecialPrices(true);
                                                        }
                                                        if (cc.campInff == null) {
                                                            cc.campInff = new ArrayList();
                                                        }
                                                        // The contains check keeps a campaign from being
                                                        // listed twice for a customer matched by more than
                                                        // one route.
                                                        if (!cc.campInff.contains(camp)) {
                                                            cc.campInff.add(camp);
                                                        }
                                                        if (camp.lines != null) {
                                                            if (cc.campLines == null) {
                                                                cc.campLines = new HashSet();
                                                            }
                                                            for (int index = 0; index < camp.lines.size(); index++) {
                                                                CampaignLine lineRef = (CampaignLine) camp.lines.elementAt(index);
                                                                cc.campLines.add(lineRef.licode);
                                                                if (lineRef.pos != null && lineRef.pos) {
                                                                    cc.campLines.add(lineRef.licode + "pos");
                                                                }
                                                                if (lineRef.display != null && lineRef.display) {
                                                                    cc.campLines.add(lineRef.licode + "disp");
                                                                }
                                                            }
                                                        }

                                                        addc = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (addc) {
                                        if (!added) {
                                            sm.genCampInfo.add(camp);
                                            added = true;
                                        }
                                    }
                                    addc = false;
                                    org.json.simple.JSONArray chainList = (org.json.simple.JSONArray) cob.get("chains");
                                    if (chainList != null) {
                                        Iterator<JSONObject> iteratc = chainList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            // With synccustchains on, a customer matches when its
                                            // custdims chain list holds both its own chain and the
                                            // contract's chain code. Otherwise the customer's own
                                            // chain must equal the code, and in console mode the
                                            // custdims chain list is also checked for the code
                                            // alone.
                                            if ("true".equals(sm.getProperties().getProperty("synccustchains"))) {
                                                Iterator itera = typsCH.keySet().iterator();
                                                while (itera.hasNext()) {
                                                    String cuID = "" + itera.next();
                                                    ArrayList typ = (ArrayList) typsCH.get(cuID);
                                                    Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                    if (cc != null && typ.contains(cc.getChain()) && typ.contains(typeID)) {
                                                        if (sm.consoleMode) {
                                                            cc.setSpecialPrices(true);
                                                        }
                                                        if (cc.campInff == null) {
                                                            cc.campInff = new ArrayList();
                                                        }
                                                        if (!cc.campInff.contains(camp)) {
                                                            cc.campInff.add(camp);
                                                        }
                                                        if (camp.lines != null) {
                                                            if (cc.campLines == null) {
                                                                cc.campLines = new HashSet();
                                                            }
                                                            for (int index = 0; index < camp.lines.size(); index++) {
                                                                CampaignLine lineRef = (CampaignLine) camp.lines.elementAt(index);
                                                                cc.campLines.add(lineRef.licode);
                                                                if (lineRef.pos != null && lineRef.pos) {
                                                                    cc.campLines.add(lineRef.licode + "pos");
                                                                }
                                                                if (lineRef.display != null && lineRef.display) {
                                                                    cc.campLines.add(lineRef.licode + "disp");
                                                                }
                                                            }
                                                        }
                                                        addc = true;
                                                    }
                                                }
                                            }
                                            if (addc) {
                                                if (!added) {
                                                    sm.genCampInfo.add(camp);
                                                    added = true;
                                                }
                                            }
                                            addc = false;
                                            if (!"true".equals(sm.getProperties().getProperty("synccustchains"))) {
                                                Iterator itera = sm.getKliendid().keySet().iterator();
                                                while (itera.hasNext()) {
                                                    Customer ccc = (Customer) sm.getKliendid().get(itera.next());
                                                    if (ccc.getChain() != null && ccc.getChain().length() > 0) {
                                                        if (ccc.getChain().equals(typeID)) {
                                                            if (sm.consoleMode) {
                                                                ccc.setSpecialPrices(true);
                                                                // Here the contract code goes to the group, not the
                                                                // type.
                                                                ccc.setGroup(code);
                                                            }
                                                            if (ccc.campInff == null) {
                                                                ccc.campInff = new ArrayList();
                                                            }
                                                            if (!ccc.campInff.contains(camp)) {
                                                                ccc.campInff.add(camp);
                                                            }
                                                            if (camp.lines != null) {
                                                                if (ccc.campLines == null) {
                                                                    ccc.campLines = new HashSet();
                                                                }
                                                                for (int index = 0; index < camp.lines.size(); index++) {
                                                                    CampaignLine lineRef = (CampaignLine) camp.lines.elementAt(index);
                                                                    ccc.campLines.add(lineRef.licode);
                                                                    if (lineRef.pos != null && lineRef.pos) {
                                                                        ccc.campLines.add(lineRef.licode + "pos");
                                                                    }
                                                                    if (lineRef.display != null && lineRef.display) {
                                                                        ccc.campLines.add(lineRef.licode + "disp");
                                                                    }
                                                                }
                                                            }
                                                            addc = true;
                                                        }
                                                    }
                                                }
                                                if (addc) {
                                                    if (!added) {
                                                        sm.genCampInfo.add(camp);
                                                        added = true;
                                                    }
                                                }
                                                addc = false;
                                                if (sm.consoleMode) {
                                                    Iterator itera2 = typsCH.keySet().iterator();
                                                    while (itera2.hasNext()) {
                                                        String cuID = "" + itera2.next();
                                                        ArrayList typ = (ArrayList) typsCH.get(cuID);
                                                        Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                        if (cc != null && typ.contains(typeID)) {
                                                            if (sm.consoleMode) {
                                                                cc.setSpecialPrices(true);
                                                            }
                                                            if (cc.campInff == null) {
                                                                cc.campInff = new ArrayList();
                                                            }
                                                            if (!cc.campInff.contains(camp)) {
                                                                cc.campInff.add(camp);
                                                            }
                                                            if (camp.lines != null) {
                                                                if (cc.campLines == null) {
                                                                    cc.campLines = new HashSet();
                                                                }
                                                                for (int index = 0; index < camp.lines.size(); index++) {
                                                                    CampaignLine lineRef = (CampaignLine) camp.lines.elementAt(index);
                                                                    cc.campLines.add(lineRef.licode);
                                                                    if (lineRef.pos != null && lineRef.pos) {
                                                                        cc.campLines.add(lineRef.licode + "pos");
                                                                    }
                                                                    if (lineRef.display != null && lineRef.display) {
                                                                        cc.campLines.add(lineRef.licode + "disp");
                                                                    }
                                                                }
                                                            }
                                                            addc = true;
                                                        }
                                                    }
                                                }
                                                if (addc) {
                                                    if (!added) {
                                                        sm.genCampInfo.add(camp);
                                                        added = true;
                                                    }
                                                }
                                                addc = false;
                                            }
                                        }
                                    }
                                    if (addc) {
                                        if (!added) {
                                            sm.genCampInfo.add(camp);
                                            added = true;
                                        }
                                    }
                                    addc = false;
                                    org.json.simple.JSONArray typeList = (org.json.simple.JSONArray) cob.get("types");
                                    if (typeList != null) {
                                        Iterator<JSONObject> iteratc = typeList.iterator();
                                        while (iteratc.hasNext()) {
                                            JSONObject type = iteratc.next();
                                            String typeID = (String) type.get("code");
                                            Iterator itera = typsTY.keySet().iterator();
                                            while (itera.hasNext()) {
                                                String cuID = "" + itera.next();
                                                ArrayList list = (ArrayList) typsTY.get(cuID);
                                                Customer cc = (Customer) sm.getKliendid().get(cuID);
                                                if (cc != null && cc.category != null) {
                                                    if (cc.category.contains(typeID)) {
                                                        if (sm.consoleMode) {
                                                            cc.setType(code);
                                                            cc.setSpecialPrices(true);
                                                        }
                                                        if (cc.campInff == null) {
                                                            cc.campInff = new ArrayList();
                                                        }
                                                        if (!cc.campInff.contains(camp)) {
                                                            cc.campInff.add(camp);
                                                        }
                                                        if (camp.lines != null) {
                                                            if (cc.campLines == null) {
                                                                cc.campLines = new HashSet();
                                                            }
                                                            for (int index = 0; index < camp.lines.size(); index++) {
                                                                CampaignLine lineRef = (CampaignLine) camp.lines.elementAt(index);
                                                                cc.campLines.add(lineRef.licode);
                                                                if (lineRef.pos != null && lineRef.pos) {
                                                                    cc.campLines.add(lineRef.licode + "pos");
                                                                }
                                                                if (lineRef.display != null && lineRef.display) {
                                                                    cc.campLines.add(lineRef.licode + "disp");
                                                                }
                                                            }
                                                        }
                                                        addc = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (addc) {
                                        if (!added) {
                                            sm.genCampInfo.add(camp);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Contracts read before a failure stay loaded, and the file downloads below
                    // still run.
                    ex.printStackTrace();
                }
                // Downloads start only after all contracts are read, and they cover files of every
                // shown campaign.
                if (files.size() > 0) {
                    String Fname;
                    String PATHIM = sm.appDir + "/docs/";
                    File dd = new File(PATHIM);
                    if (!dd.exists()) {
                        dd.mkdir();
                    }
                    sm.getNewServ();
                    for (int fileIdx = 0; fileIdx < files.size(); fileIdx++) {
                        WebPhotoInfo wi = (WebPhotoInfo) files.elementAt(fileIdx);
                        try {
                            String url = (String) wi.url;
                            // For example, ID 12 and name "a.pdf" give "L_12_a.pdf" in the docs
                            // folder.
                            Fname = "L_" + wi.ID + '_' + wi.name;
                            String fil = PATHIM + Fname;
                            File v = new File(PATHIM, Fname);
                            // A name that resolves outside the docs folder, such as one containing
                            // "../", is skipped without a download.
                            if (!isInsideFolder(dd, v)) {
                                continue;
                            }
                            // skip files that are already on disk with the expected size
                            if (new File(fil).exists() && Utils.fileSizeOkonWebAndDisk(wi.fsize, fil, "003")) {
                                continue;
                            }
                            NetworkUtils.getFileandSave(url, v, this.sm, new NetworkUtils.Callback() {
                                @Override
                                public void onResult(Object result) {
                                    Boolean b = (Boolean) result;
                                }
                            });
                        } catch (Exception ex) {
                            // A failed file sets the missing-connection status, and the loop goes
                            // on with the next file.
                            sm.setStatus(R.string.missingcon);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        // suggestedAssortments is reset even when pricematrix.txt is absent.
        if ("true".equals(sm.mjProps.getProperty("usepricelistassortment"))) {
            sm.suggestedAssortments = new HashMap();
            assortment = true;
        }
        String ag = "";
        // An agent load reads pricematrix.txt from the agent's subfolder of the input directory
        // and records the agent in loadedagsPM.
        if (agent != null) {
            ag = agent + "/";
            sm.loadedagsPM.add(agent);
        }
        File f = new File(sm.getDirIn() + ag + "pricematrix.txt");
        // Every price matrix collection is replaced only when pricematrix.txt exists; otherwise
        // the previous contents stay. When the file does exist, the pricematrixlines and
        // campaignLists built from contracts.json above are discarded.
        if (f.exists()) {
            sm.pricematrixlines = new ArrayList();
            sm.pricematrixhash = new HashMap();
            sm.pricematrixZeroTooted = new ArrayList();
            sm.matrixLineInfoHash = new HashMap();
            sm.priceLists = new HashMap();
            sm.custGroupDiscounts = new HashMap();
            sm.priceListsCurrency = new HashMap();
            sm.campaignLists = new HashMap();
            sm.priceLongLists = new HashMap();
            sm.proMinAmountLists = new HashMap();
            sm.setProdDiscountMode(true);

            InputStream is = new FileInputStream(f);
            BufferedReader in = new BufferedReader(new InputStreamReader(is, sm.encoding));

            while (true) {
                String line;
                line = in.readLine();

                if (line == null) {
                    break;
                }
                try {
                    // The -1 limit keeps trailing empty fields, so "a;b;;" gives four tokens.
                    // Fields 0 to 8 must be present: a shorter line throws on indexing and the
                    // catch at the end of the loop skips it. Fields 9 to 13 are optional.
                    String[] tokens = line.split(";", -1);
                    if (tokens.length > 0) {

                        // Field order: 0 customer, 1 client group, 2 product, 3 product group, 4
                        // discount percent, 5 price, 6 discount group, 7 start date, 8 end date, 9
                        // price status, 10 currency, 11 line info, 12 minimum amount, 13 dealer.
                        String custID, clGroup, prodID, prodGroup, discGroup, startDate, endDate, pr, currency, priceStatus = null;
                        String dealer = null;
                        double price, discount, minAm;
                        custID = tokens[0];
                        clGroup = tokens[1];
                        prodID = tokens[2];
                        prodGroup = tokens[3];
                        discount = 0;

                        try {
                            // An empty or unparsable discount stays 0.
                            discount = Double.valueOf(tokens[4]).doubleValue();
                        } catch (Exception ex) {
                        }
                        pr = tokens[5];
                        price = 0;
                        minAm = 0;
                        // Everything from the first "E" on is dropped before parsing, so "1.5E2"
                        // is read as 1.5.
                        if (pr.indexOf("E") != -1) {
                            pr = pr.substring(0, pr.indexOf("E"));
                        }
                        try {
                            price = Double.valueOf(pr).doubleValue();
                        } catch (Exception ex) {
                        }
                        discGroup = null;
                        endDate = null;
                        startDate = null;
                        currency = null;
                        String lineinfo = null;
                        if (tokens[6] != null) {
                            discGroup = tokens[6].trim();
                        }
                        if (tokens[7] != null) {
                            startDate = tokens[7].trim();
                        }
                        if (tokens[8] != null) {
                            endDate = tokens[8].trim();
                        }
                        try {
                            if (tokens[9] != null) {
                                priceStatus = tokens[9].trim();
                            }
                        } catch (Exception ex) {
                        }
                        try {
                            if (tokens[10] != null) {
                                currency = tokens[10].trim();
                            }
                        } catch (Exception ex) {
                        }
                        try {
                            if (tokens[11] != null) {
                                lineinfo = tokens[11].trim();
                                if (lineinfo.equals("TOP")) {
                                    sm.hasProdsTOP = true;
                                }
                            }
                        } catch (Exception ex) {
                        }
                        try {
                            if (tokens[12] != null) {
                                // An empty or unparsable minimum amount stays 0, and the line then
                                // sets no minimum.
                                minAm = Double.parseDouble(tokens[12].trim());
                            }
                        } catch (Exception ex) {
                        }

                        try {
                            if (tokens[13] != null) {
                                dealer = tokens[13].trim();
                            }
                        } catch (Exception ex) {
                        }

                        MatrixLine mline = new MatrixLine();
                        // The currency is keyed by the client group as read, before it is decoded
                        // below.
                        if (currency != null && currency.trim().length() > 0) {
                            mline.currency = currency;
                            if (clGroup.trim().length() > 0) {
                                sm.priceListsCurrency.put(clGroup, currency);
                            }
                        }
                        if (lineinfo != null && lineinfo.trim().length() > 0) {
                            mline.lineinfo = Utils.deCode(lineinfo.trim());
                        }
                        if (dealer != null && dealer.trim().length() > 0) {
                            mline.dealer = Utils.deCode(dealer.trim());
                        }

                        if (minAm > 0) {
                            mline.minAm = minAm;
                        }

                        if (custID.trim().length() > 0) {
                            custID = Utils.deCode(custID);
                            mline.custID = custID;
                        }
                        if (clGroup.trim().length() > 0) {
                            clGroup = Utils.deCode(clGroup);
                            mline.cliGroup = clGroup;
                        }
                        Product prod = null;
                        if (prodID.trim().length() > 0) {
                            // Only mline.prodID and the product lookup use the decoded code; the
                            // maps below are keyed by prodID as read.
                            mline.prodID = Utils.deCode(prodID);
                            prod = (Product) sm.getTooted().get(mline.prodID);
                        }
                        // grupp lets a line without a known product through when its product group
                        // is known or it also has a client group.
                        boolean grupp = false;
                        if (prodGroup.trim().length() > 0) {
                            mline.prodGroup = prodGroup;
                            if (sm.getProdGroups().get(prodGroup) != null) {
                                grupp = true;
                            }
                            if (mline.cliGroup != null) {
                                grupp = true;
                            }
                        }


                        if (discount != 0) {
                            mline.discount = discount;
                        }
                        // -1 means no price and leaves mline.price at its default.
                        if (price != -1) {
                            mline.price = price;
                        }
                        boolean dgrupp = false;
                        if (discGroup != null && discGroup.trim().length() > 0) {
                            mline.discGroup = discGroup;
                            dgrupp = true;
                        }
                        if (startDate != null && startDate.trim().length() > 0) {
                            mline.startDate = startDate;
                        }
                        if (endDate != null && endDate.trim().length() > 0) {
                            mline.endDate = endDate;
                        }
                        // Priority is taken only from undated lines whose status has at least two
                        // characters. use.priorityprices then turns priority pricing on.
                        if ((priceStatus != null) && (priceStatus.trim().length() >= 2) && (mline.startDate == null) && (mline.endDate == null)) {
                            mline.priority = priceStatus.trim();
                            if ("true".equals(sm.mjProps.getProperty("use.priorityprices"))) {
                                sm.priorityPrices = true;
                            }
                        }

                        // dealer lines are kept apart and not added to the price lists
                        if (mline.dealer != null) {
                            if (sm.dealerWarehouseMLines == null) {
                                sm.dealerWarehouseMLines = new HashMap();
                            }
                            if (mline.dealer.trim().length() > 0) {
                                if (sm.dealerWarehouseMLines.get(mline.dealer) != null) {
                                    HashMap vv = (HashMap) sm.dealerWarehouseMLines.get(mline.dealer);
                                    vv.put(prodID, mline);
                                    sm.dealerWarehouseMLines.put(mline.dealer, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, mline);
                                    sm.dealerWarehouseMLines.put(mline.dealer, vv);
                                }
                            }
                            // Dealer lines stop here, so they never reach minimum amounts,
                            // assortments or pricematrixlines. A later line for the same dealer
                            // and product replaces the earlier one.
                            continue;
                        }

                        // Minimum amounts are stored under the client group and under the
                        // customer, whichever the line names.
                        if (minAm > 0) {
                            if (mline.cliGroup != null) {
                                if (sm.proMinAmountLists.get(clGroup) != null) {
                                    HashMap vv = (HashMap) sm.proMinAmountLists.get(clGroup);
                                    vv.put(prodID, minAm);
                                    sm.proMinAmountLists.put(clGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, minAm);
                                    sm.proMinAmountLists.put(clGroup, vv);
                                }
                            }
                            if (mline.custID != null) {
                                if (sm.proMinAmountLists.get(custID) != null) {
                                    HashMap vv = (HashMap) sm.proMinAmountLists.get(custID);
                                    vv.put(prodID, minAm);
                                    sm.proMinAmountLists.put(custID, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, minAm);
                                    sm.proMinAmountLists.put(custID, vv);
                                }
                            }
                            sm.hasProMinAmountLists = true;
                        }
                        // Every non-dealer line adds its product to its client group's assortment,
                        // before the unknown-product check. A product listed twice appears twice.
                        if (assortment) {
                            if (sm.suggestedAssortments.get(clGroup) != null) {
                                ArrayList vv = (ArrayList) sm.suggestedAssortments.get(clGroup);
                                vv.add(prodID);
                                sm.suggestedAssortments.put(clGroup, vv);
                            } else {
                                ArrayList vv = new ArrayList();
                                vv.add(prodID);
                                sm.suggestedAssortments.put(clGroup, vv);
                            }
                            sm.setSelectSortment(true);
                        }
                        // Lines for an unknown product are dropped here unless they have a known
                        // product group, a client group together with a product group, or a
                        // discount group. Their minimum amounts and assortment entries above are
                        // already recorded.
                        if (prod == null) {
                            if (!grupp) {
                                if (!dgrupp) {
                                    continue;
                                }
                            }
                        }
                        sm.pricematrixlines.add(mline);

                        if (discount > 0) {
                            if (prod != null) {
                                // With a positive discount and a known product, the price put into
                                // the lists below comes from the product's current price, not from
                                // the file. For example, 20.00 with discount 15 gives 20 × 0.85 =
                                // 17.00. mline.price still holds the file price.
                                price = prod.getPrice() * (1 - discount / 100);
                            }
                        }
                        // Only undated lines go to priceLists. Dated client group lines go to
                        // pricematrixhash and to the campaign or long lists below.
                        if (mline.cliGroup != null && mline.prodID != null && mline.startDate == null) {
                            if (sm.priceLists.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.priceLists.get(clGroup);
                                vv.put(prodID, price);
                                sm.priceLists.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodID, price);
                                sm.priceLists.put(clGroup, vv);
                            }
                        }
                        if (mline.cliGroup != null && mline.prodGroup != null && mline.startDate == null) {
                            if (sm.priceLists.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.priceLists.get(clGroup);
                                vv.put(prodGroup, price);
                                sm.priceLists.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodGroup, price);
                                sm.priceLists.put(clGroup, vv);
                            }
                        }
                        // Lines that name only a product and a discount group form a price list
                        // keyed by the discount group.
                        if (mline.cliGroup == null && mline.custID == null && mline.prodID != null && mline.discGroup != null && mline.startDate == null) {
                            if (sm.priceLists.get(discGroup) != null) {
                                HashMap vv = (HashMap) sm.priceLists.get(discGroup);
                                vv.put(prodID, price);
                                sm.priceLists.put(discGroup, vv);
                                if (currency != null && currency.trim().length() > 0) {
                                    sm.priceListsCurrency.put(clGroup, currency);
                                }
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodID, price);
                                sm.priceLists.put(discGroup, vv);
                                if (currency != null && currency.trim().length() > 0) {
                                    sm.priceListsCurrency.put(clGroup, currency);
                                }
                            }
                        }

                        // Group discounts are stored regardless of dates, including a discount of
                        // 0.
                        if (mline.cliGroup != null && mline.prodGroup != null) {
                            if (sm.custGroupDiscounts.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.custGroupDiscounts.get(clGroup);
                                vv.put(prodGroup, discount);
                                sm.custGroupDiscounts.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodGroup, discount);
                                sm.custGroupDiscounts.put(clGroup, vv);
                            }
                        }

                        if (mline.cliGroup != null && mline.discGroup != null) {
                            if (sm.custGroupDiscounts.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.custGroupDiscounts.get(clGroup);
                                vv.put(discGroup, discount);
                                sm.custGroupDiscounts.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(discGroup, discount);
                                sm.custGroupDiscounts.put(clGroup, vv);
                            }
                        }

                        if (mline.custID != null && mline.discGroup != null) {
                            if (sm.custGroupDiscounts.get(custID) != null) {
                                HashMap vv = (HashMap) sm.custGroupDiscounts.get(custID);
                                vv.put(discGroup, discount);
                                sm.custGroupDiscounts.put(custID, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(discGroup, discount);
                                sm.custGroupDiscounts.put(custID, vv);
                            }
                        }

                        if (mline.custID != null && mline.prodID != null && mline.startDate == null) {
                            if (sm.priceLists.get(mline.custID) != null) {
                                HashMap vv = (HashMap) sm.priceLists.get(mline.custID);
                                vv.put(prodID, price);
                                sm.priceLists.put(mline.custID, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodID, price);
                                sm.priceLists.put(mline.custID, vv);
                            }
                        }
                        // pricematrixhash records, per customer, each product that has a matrix
                        // line, dated or not.
                        if (mline.custID != null && mline.prodID != null) {
                            if (sm.pricematrixhash.get(custID) != null) {
                                HashSet vv = (HashSet) sm.pricematrixhash.get(custID);
                                vv.add(prodID);
                                sm.pricematrixhash.put(custID, vv);
                            } else {
                                HashSet vv = new HashSet();
                                vv.add(prodID);
                                sm.pricematrixhash.put(custID, vv);
                            }
                        }
                        // dated customer group lines; status "pr" goes to the long price lists
                        if (mline.cliGroup != null && mline.prodID != null && mline.startDate != null) {
                            if (sm.pricematrixhash.get(clGroup) != null) {
                                HashSet vv = (HashSet) sm.pricematrixhash.get(clGroup);
                                vv.add(prodID);
                                sm.pricematrixhash.put(clGroup, vv);
                            } else {
                                HashSet vv = new HashSet();
                                vv.add(prodID);
                                sm.pricematrixhash.put(clGroup, vv);
                            }
                            if (priceStatus != null && priceStatus.equals("pr")) {
                                if (sm.priceLongLists.get(clGroup) != null) {
                                    HashMap vv = (HashMap) sm.priceLongLists.get(clGroup);
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(clGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(clGroup, vv);
                                }

                            } else {
                                if (sm.campaignLists.get(clGroup) != null) {
                                    HashMap vv = (HashMap) sm.campaignLists.get(clGroup);
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(clGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(clGroup, vv);
                                }
                            }
                        } else if (mline.cliGroup != null && mline.prodID != null && priceStatus != null && priceStatus.equals("pr")) {
                            if (sm.priceLongLists.get(clGroup) != null) {
                                HashMap vv = (HashMap) sm.priceLongLists.get(clGroup);
                                vv.put(prodID, price);
                                sm.priceLongLists.put(clGroup, vv);
                            } else {
                                HashMap vv = new HashMap();
                                vv.put(prodID, price);
                                sm.priceLongLists.put(clGroup, vv);
                            }
                        }
                        // The line info is decoded once for mline and again here from the raw
                        // field, so both hold the same decoded text.
                        if (lineinfo != null && lineinfo.trim().length() > 0) {
                            sm.hasProdsLineInfo = true;
                            lineinfo = Utils.deCode(lineinfo);
                            if (sm.matrixLineInfoProds == null) {
                                sm.matrixLineInfoProds = new HashSet();
                            }
                            if (!sm.matrixLineInfoProds.contains(prodID)) {
                                sm.matrixLineInfoProds.add(prodID);
                            }
                            if (clGroup.trim().length() > 0) {
                                if (sm.matrixLineInfoHash.get(clGroup) != null) {
                                    HashMap vv = (HashMap) sm.matrixLineInfoHash.get(clGroup);
                                    vv.put(prodID, lineinfo);
                                    sm.matrixLineInfoHash.put(clGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, lineinfo);
                                    sm.matrixLineInfoHash.put(clGroup, vv);
                                }
                            }
                            if (custID.trim().length() > 0) {
                                if (sm.matrixLineInfoHash.get(custID) != null) {
                                    HashMap vv = (HashMap) sm.matrixLineInfoHash.get(custID);
                                    vv.put(prodID, lineinfo);
                                    sm.matrixLineInfoHash.put(custID, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, lineinfo);
                                    sm.matrixLineInfoHash.put(custID, vv);
                                }
                            }
                        }

                        if (mline.discGroup != null && mline.prodID != null && mline.startDate != null) {
                            // same as the dated customer group lines above, keyed by discount group
                            if (sm.pricematrixhash.get(discGroup) != null) {
                                HashSet vv = (HashSet) sm.pricematrixhash.get(discGroup);
                                vv.add(prodID);
                                sm.pricematrixhash.put(discGroup, vv);
                            } else {
                                HashSet vv = new HashSet();
                                vv.add(prodID);
                                sm.pricematrixhash.put(discGroup, vv);
                            }
                            if (priceStatus != null && priceStatus.equals("pr")) {
                                if (sm.priceLongLists.get(discGroup) != null) {
                                    HashMap vv = (HashMap) sm.priceLongLists.get(discGroup);
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(discGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(discGroup, vv);
                                }
                            } else {
                                if (sm.campaignLists.get(discGroup) != null) {
                                    HashMap vv = (HashMap) sm.campaignLists.get(discGroup);
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(discGroup, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(discGroup, vv);
                                }
                            }
                        }
                        // Customer lines go to the long lists when the status is "pr" and to the
                        // campaign lists otherwise, dated or not.
                        if (mline.custID != null && mline.prodID != null) {
                            if (priceStatus != null && priceStatus.equals("pr")) {
                                if (sm.priceLongLists.get(mline.custID) != null) {
                                    HashMap vv = (HashMap) sm.priceLongLists.get(mline.custID);
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(mline.custID, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.priceLongLists.put(mline.custID, vv);
                                }
                            } else {
                                if (sm.campaignLists.get(mline.custID) != null) {
                                    HashMap vv = (HashMap) sm.campaignLists.get(mline.custID);
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(mline.custID, vv);
                                } else {
                                    HashMap vv = new HashMap();
                                    vv.put(prodID, price);
                                    sm.campaignLists.put(mline.custID, vv);
                                }
                            }
                        }

                        // Set for every line that gets past the unknown-product check.
                        sm.hasProdsCAMP = true;


                        // general lines change the product's own price and mark it as discounted
                        if (mline.cliGroup == null && mline.custID == null && mline.prodID != null && mline.discGroup == null && prod != null) {

                            // Product prices are changed only when the agent email contains
                            // neither substring. The discount is applied first and a positive
                            // price then replaces it. For example, base 10 with discount 20 gives
                            // 8, and with price 7 as well the result is 7. getPrice() returns the
                            // current price, which an earlier general line for the same product
                            // may already have changed.
                            if (sm.getAgentEmail().indexOf("mobilejava") == -1 && sm.getAgentEmail().indexOf("prike") == -1) {
                                if (discount > 0) {

                                    prod.setPrice(prod.getPrice() * (1 - discount / 100));
                                }
                                if (price > 0) {
                                    prod.setPrice(price);
                                }
                                // Any price other than -1 marks the product, including the 0 left
                                // by an empty or unparsable price field.
                                if ((price != -1) || (discount > 0)) {
                                    prod.setStatusDISC(true);
                                    // The prefix check keeps "%%" from being added twice when
                                    // several general lines name the same product.
                                    if (!prod.getName().startsWith("%%")) {
                                        prod.setName("%%" + prod.getName());
                                    }
                                }
                            }
                        }

                        // This test uses the file price, not the derived one. Such lines end up
                        // only in pricematrixZeroTooted, not in pricematrixlines.
                        if (mline.cliGroup == null && mline.custID == null && mline.prodID != null && mline.discGroup == null && mline.price > 0) {
                            sm.pricematrixZeroTooted.add(mline);
                            sm.pricematrixlines.remove(mline);
                        }
                    }
                } catch (Exception ex) {
                    // A line that fails to parse is printed with its stack trace and skipped, and
                    // reading goes on with the next line.
                    System.out.println(line);
                    ex.printStackTrace();
                }
            }
            in.close();
            is.close();
        }
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The separator is appended so
     * that a sibling such as "docs2" does not pass as inside "docs". The folder itself does not
     * count as inside.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

}
