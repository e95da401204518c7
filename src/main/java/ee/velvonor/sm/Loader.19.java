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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import org.json.simple.JSONObject;

/**
 * Reads local data files and server lookups into the shared SalesModule state. Most readers treat
 * a missing file as nothing to load.
 */
public class Loader {

    private SalesModule sm = null;

    /**
     * Requests the server's missing-photo list at most once per 10 hours unless force is set, and
     * uploads the missing files when the result arrives. A null serv uses a new service from sm.
     */
    public void loadMissingFileList(final ReportingService serv, final boolean close, boolean force) {
        try {
            File ff = new File(this.sm.tempdir + "missingfilescheck.json");
            long dm = 0L;
            if (ff != null) {
                dm = ff.lastModified();
            }
            // Check again at most every 10 hours unless forced
            Calendar now = Calendar.getInstance();
            now.add(Calendar.HOUR, -10);
            // lastModified returns 0 for a missing file, so the first run always checks.
            if (dm == 0 || dm < now.getTimeInMillis() || force) {
                if (serv == null) {
                    this.sm.getNewServ().getMissingPhotos(this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            Loader.this.sm.uploadMissingFiles();
                        }
                    });
                } else {
                    serv.getMissingPhotos(this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            Loader.this.sm.uploadMissingFiles();
                        }
                    });
                }

                // Only this file's modification time matters. Its "check" content is never read.
                // It is rewritten as soon as the request is issued, not in the callback, so the
                // 10-hour window restarts before any result arrives. An exception from the request
                // skips this and keeps the old timestamp.
                File f = new File(this.sm.tempdir + "missingfilescheck.json");
                if (f.exists()) {
                    f.delete();
                }
                Utils.saveToFile(this.sm.tempdir + "missingfilescheck.json", "check", "utf-8");
            }
        } catch (Exception e) {
            // Any failure while starting the request is shown as the missing-connection status.
            this.sm.setStatus(R.string.missingcon);
            e.printStackTrace();
        }
    }

    /**
     * Fills custSortingArray with customer codes in route order for today's weekday and cycleWeek,
     * from a same-day cache or from the server.
     */
    public void loadRoutingSequence(ReportingService serv, boolean close, boolean loadx) {
        File ff = new File(String.valueOf(this.sm.tempdir) + "droutingseq.obj");
        boolean load = true;
        // The cached sequence is reused only when the file was written today. loadx forces a
        // server request anyway.
        if (ff.exists() && Utils.isToday(ff.lastModified())) {
            load = false;
        }
        if (load || loadx) {
            try {
                if (serv == null) {
                    this.sm.getNewServ().getRouteSequence(Utils.getDayFromDateEng3(new Date()), new StringBuilder().append(this.sm.cycleWeek).toString(), this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            JSONObject custlist = (JSONObject) result;
                            if (custlist != null) {
                                // Each result replaces the list. A parse failure leaves it empty,
                                // and the empty list is still cached below.
                                Loader.this.sm.custSortingArray = new ArrayList();
                                try {
                                    // Turns the JSON text of custCodesSorted into codes. For
                                    // ["A1","B2"], dropping the first character, blanking the
                                    // quotes and the closing bracket, trimming and splitting on
                                    // commas gives "A1 " and " B2". The spaces inside each element
                                    // are kept.
                                    Loader.this.sm.custSortingArray.addAll(Arrays.asList(new StringBuilder(String.valueOf(custlist.get("custCodesSorted"))).toString().substring(1).replaceAll("\"", " ").replace(']', ' ').trim().split(",")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A null result deletes the cache, but the empty list is saved
                                // again below. The file then carries today's date, and the empty
                                // list is reused for the rest of the day unless loadx is set.
                                File f = new File(String.valueOf(Loader.this.sm.tempdir) + "droutingseq.obj");
                                if (f.exists()) {
                                    f.delete();
                                }
                                Loader.this.sm.custSortingArray = new ArrayList();
                            }
                            try {
                                Utils.saveObject(Loader.this.sm.custSortingArray, String.valueOf(Loader.this.sm.tempdir) + "droutingseq.obj");
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    });
                } else {
                    serv.getRouteSequence(Utils.getDayFromDateEng3(new Date()), new StringBuilder().append(this.sm.cycleWeek).toString(), this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            JSONObject custlist = (JSONObject) result;
                            if (custlist != null) {
                                Loader.this.sm.custSortingArray = new ArrayList();
                                try {
                                    Loader.this.sm.custSortingArray.addAll(Arrays.asList(new StringBuilder(String.valueOf(custlist.get("custCodesSorted"))).toString().substring(1).replaceAll("\"", " ").replace(']', ' ').trim().split(",")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                File f = new File(String.valueOf(Loader.this.sm.tempdir) + "droutingseq.obj");
                                if (f.exists()) {
                                    f.delete();
                                }
                                Loader.this.sm.custSortingArray = new ArrayList();
                            }
                            try {
                                Utils.saveObject(Loader.this.sm.custSortingArray, String.valueOf(Loader.this.sm.tempdir) + "droutingseq.obj");
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                this.sm.setStatus(R.string.missingcon);
                e.printStackTrace();
            }
        } else {
            try {
                // A failed read keeps whatever custSortingArray held before.
                this.sm.custSortingArray = (ArrayList) Utils.readObject(String.valueOf(this.sm.tempdir) + "droutingseq.obj");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Requests route calendars unless routecals.json was modified on the same day. This method
     * never writes that file itself. The callback only logs the result length.
     */
    public void loadRouteCals(final ReportingService serv, boolean close) {
        File asi = new File(String.valueOf(this.sm.tempdir) + "routecals.json");
        boolean go = true;
        if (asi != null && Utils.isSameDay(asi.lastModified())) {
            go = false;
        }
        if (go) {
            try {
                if (serv == null) {
                    this.sm.getNewServ().getRouteCals(this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            System.out.println("getRouteCals tulemus" + ((String) result).length());
                        }
                    });
                } else {
                    serv.getRouteCals(this.sm, new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            System.out.println("getRouteCals tulemus" + ((String) result).length());
                        }
                    });
                }
            } catch (Exception e) {
                this.sm.setStatus(R.string.missingcon);
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows are "id;infotype;presentIn;content" in sm.encoding. Only rows whose id matches cust are
     * added.
     */
    public void loadCustDATA(Customer cust, String dir) throws IOException {
        File f = new File(String.valueOf(dir) + "custdata.txt");
        if (f.exists()) {
            InputStream is = new FileInputStream(f);
            BufferedReader in = new BufferedReader(new InputStreamReader(is, this.sm.encoding));
            while (true) {
                // The loop ends only when deCode passes the end-of-file null through unchanged.
                String line = Utils.deCode(in.readLine());
                if (line != null) {
                    String[] tokens = line.split(";");
                    String id = tokens[0];
                    // tokens[1] is required. tokens[2] and tokens[3] are optional and a short row
                    // just leaves them unset. split drops trailing empty strings, so "id;type;;"
                    // has only two tokens.
                    CustomerData inff = new CustomerData(tokens[1]);
                    try {
                        inff.setPresentIn(tokens[2]);
                        inff.setContent(tokens[3]);
                    } catch (Exception e) {
                    }
                    // The whole file is scanned. Every row with this id adds its own entry.
                    if (cust.getID().equals(id)) {
                        cust.addDataInfo(inff);
                    }
                } else {
                    is.close();
                    in.close();
                    return;
                }
            }
        }
    }

    /**
     * kliendid maps customer id to Customer. payervec maps a payer id to a Vector of customer ids.
     * A row goes to the matching customer first, otherwise to every customer under that payer id.
     */
    public void loadCustDATA(HashMap kliendid, HashMap payervec) {
        File f = new File(String.valueOf(this.sm.getDirIn()) + "custdata.txt");
        boolean exists = f.exists();
        try {
            if (exists) {
                InputStream is = new FileInputStream(f);
                BufferedReader in = new BufferedReader(new InputStreamReader(is, this.sm.encoding));
                while (true) {
                    String line = Utils.deCode(in.readLine());
                    if (line == null) {
                        break;
                    }
                    String[] tokens = line.split(";");
                    CustomerData inff = null;
                    String id = tokens[0];
                    try {
                        inff = new CustomerData(tokens[1]);
                        try {
                            if (inff.getInfotype().equals("contractinfo")) {
                                // Set on any contractinfo row, even one whose id matches no
                                // customer.
                                this.sm.hasContractOverdueInfo = true;
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e2) {
                    }
                    try {
                        inff.setPresentIn(tokens[2]);
                    } catch (Exception e3) {
                    }
                    // tokens[3] is required here. A row with fewer than four fields throws, and
                    // the outer catch then stops reading the rest of the file.
                    String aa = tokens[3];
                    inff.setContent(aa);
                    Customer cc = (Customer) kliendid.get(id);
                    if (cc != null) {
                        cc.addDataInfo(inff);
                        if (inff.getInfotype().equals("contractinfo")) {
                            if (this.sm.contractOverdueInfo == null) {
                                this.sm.contractOverdueInfo = new TreeMap();
                            }
                            // Keyed by customer name, so the TreeMap is ordered by name. Two
                            // customers with the same name keep only the last row.
                            this.sm.contractOverdueInfo.put(cc.getName(), inff);
                        }
                    } else if (payervec.get(id) != null) {
                        Vector vv = (Vector) payervec.get(id);
                        for (int u = 0; u < vv.size(); u++) {
                            Customer ss = (Customer) kliendid.get(vv.elementAt(u));
                            ss.addDataInfo(inff);
                        }
                    }
                }
                is.close();
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rows hold a customer id followed by positional profile fields in the fixed setter order
     * below. The last field is a contact date in milliseconds. The file is read with the platform
     * default charset.
     */
    public void loadCustExtraInfo(HashMap kliendid) throws IOException {
        File f = new File(String.valueOf(this.sm.getDirIn()) + "clientinfo.txt");
        if (f.exists()) {
            Date dd = new Date();
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                CustomerInfo inff = null;
                String id = null;
                if (st.hasMoreTokens()) {
                    id = st.nextToken();
                    // StringTokenizer skips empty fields, so a row like "id;;x" puts "x" into the
                    // second setter. Every field before the last one used must be non-empty, or
                    // the later values shift into the wrong setters.
                    inff = new CustomerInfo(id);
                }
                if (st.hasMoreTokens()) {
                    inff.setPeatatus(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setGeograafia(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setLahtiolek(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setKaupluseLiik(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setHooajalisus(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setKliendiProfiil(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setMyygiregioon(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setOtsustusvoime(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setSelve(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setTeenindus(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setKylm(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setGrill(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setMyykPerioodis(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setKylastusPaev(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setHelistPaev(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setInventar(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setHelistAlg(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setHelistLopp(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    inff.setVastutajaPerson(st.nextToken());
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
                    // A non-numeric value throws NumberFormatException out of this method, and the
                    // remaining rows are not read.
                    long ll = Long.parseLong(st.nextToken());
                    inff.setVastutajaSynna(ll);
                    Date synna = inff.getVastutajaSynna();
                    // Values of 10 or less are treated as no date. The birthdays list is created
                    // only once such a date is seen, so it stays null when no row has one. The
                    // match below compares day numbers within the same month only. A date on the
                    // 1st is not matched from the last days of the previous month.
                    if (ll > 10) {
                        if (this.sm.birthdays == null) {
                            this.sm.birthdays = new ArrayList();
                        }
                        // Birthday today or within the next three days
                        if (dd.getMonth() == synna.getMonth() && (dd.getDate() == synna.getDate() || dd.getDate() + 3 == synna.getDate() || dd.getDate() + 1 == synna.getDate() || dd.getDate() + 2 == synna.getDate())) {
                            if (kliendid.get(id) != null) {
                                this.sm.birthdays.add(id);
                            }
                        }
                    }
                }
                // Rows for unknown ids are parsed but dropped. A blank line gives a null id and is
                // dropped the same way.
                if (kliendid.get(id) != null) {
                    Customer cc = (Customer) kliendid.get(id);
                    cc.addExtraInfo(inff);
                }
            }
            is.close();
            br.close();
        }
    }

    /**
     * Rows are "id;agreement;start;end;sold;estimate;soldColor;estimateColor". They are stored on
     * a Toode whose fields carry these meanings.
     */
    public void loadCustHorecaContractInfo(HashMap kliendid) throws IOException {
        File f = new File(String.valueOf(this.sm.getDirIn()) + "salescontracts.txt");
        if (f.exists()) {
            new Date();
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    Customer cc = (Customer) kliendid.get(id);
                    if (cc != null) {
                        // All seven remaining fields are required once the customer is known. A
                        // short row throws NoSuchElementException out of the method. Rows for
                        // unknown customers are not checked.
                        String agrno = st.nextToken();
                        String dateST = st.nextToken();
                        String dateEND = st.nextToken();
                        Double sold = Double.valueOf(Double.parseDouble(st.nextToken()));
                        Double esti = Double.valueOf(Double.parseDouble(st.nextToken()));
                        String colorsold = st.nextToken();
                        String coloresti = st.nextToken();
                        Toode toode = new Toode(id);
                        toode.ni = dateST;
                        toode.ssid = new StringBuilder(String.valueOf(dateEND)).toString();
                        toode.info = agrno;
                        toode.ko = sold;
                        toode.seAm = esti;
                        toode.ea = colorsold;
                        toode.partii = coloresti;
                        cc.horecaInvestStatus = toode;
                        // The contains check keeps repeated loads from stacking the prefix. "Name"
                        // becomes investIcon + " Name" once. A later row for the same customer
                        // replaces horecaInvestStatus.
                        if (!cc.getName().contains(this.sm.investIcon)) {
                            cc.setName(String.valueOf(this.sm.investIcon) + " " + cc.getName());
                        }
                    }
                }
            }
            is.close();
            br.close();
        }
    }

    /**
     * Rows are "id;skipped;sold;estimate;period;color". The last row for a customer wins.
     */
    public void loadCustSalesCompa(HashMap kliendid) throws IOException {
        File f = new File(String.valueOf(this.sm.getDirIn()) + "salescompa.txt");
        if (f.exists()) {
            new Date();
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    Customer cc = (Customer) kliendid.get(id);
                    if (cc != null) {
                        // This first number is parsed only to skip past it. It must still be
                        // numeric, or the method throws.
                        Double.valueOf(Double.parseDouble(st.nextToken()));
                        Double soldThis = Double.valueOf(Double.parseDouble(st.nextToken()));
                        Double esti = Double.valueOf(Double.parseDouble(st.nextToken()));
                        String perstr = st.nextToken();
                        String color = st.nextToken();
                        Toode toode = new Toode(id);
                        toode.ni = perstr;
                        toode.ko = soldThis;
                        toode.seAm = esti;
                        toode.partii = color;
                        cc.salesCompa = toode;
                    }
                }
            }
            is.close();
            br.close();
        }
    }

    /**
     * Rows are "id;name;saldo;turn;turnc;color". Each row adds one Toode to the customer's
     * kegInfo.
     */
    public void loadCustKegInfo(HashMap kliendid) throws IOException {
        File f = new File(String.valueOf(this.sm.getDirIn()) + "kegoverdue.txt");
        if (f.exists()) {
            new Date();
            InputStreamReader is = new FileReader(f);
            BufferedReader br = new BufferedReader(is);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    // Every field is parsed before the customer lookup. A malformed row throws
                    // even when its id is unknown.
                    String name = st.nextToken();
                    Double saldo = Double.valueOf(Double.parseDouble(st.nextToken()));
                    Double turn = Double.valueOf(Double.parseDouble(st.nextToken()));
                    Double turnc = Double.valueOf(Double.parseDouble(st.nextToken()));
                    String color = st.nextToken();
                    if (kliendid.get(id) != null) {
                        ArrayList arr = ((Customer) kliendid.get(id)).kegInfo;
                        // Entries are appended to any list already present, so loading the file
                        // twice adds each keg row twice.
                        if (arr == null) {
                            arr = new ArrayList();
                        }
                        Toode toode = new Toode(name);
                        toode.ni = name;
                        toode.ko = saldo;
                        toode.seAm = turn;
                        // The stored text is Double's form, for example 2 becomes "2.0".
                        toode.ssid = new StringBuilder().append(turnc).toString();
                        toode.ea = color;
                        arr.add(toode);
                        ((Customer) kliendid.get(id)).kegInfo = arr;
                    }
                }
            }
            is.close();
            br.close();
        }
    }

    /**
     * Returns ship conditions id -> name, ordered by name through sortByValue. A repeated id keeps
     * its last name. A line without a name is skipped.
     */
    public Map loadShipConds() throws IOException {
        Map shipCond = null;
        try {
            FileReader reader = new FileReader(String.valueOf(this.sm.getDirIn()) + "shipcond.txt");
            BufferedReader br = new BufferedReader(reader);
            shipCond = new TreeMap();
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    String modeID = st.nextToken();
                    if (st.hasMoreTokens()) {
                        String modeName = st.nextToken();
                        shipCond.put(modeID, modeName);
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
        }
        Map shipCond2 = sortByValue(shipCond);
        return shipCond2;
    }

    /**
     * A byte-order mark at the start of the file survives decoding and would otherwise become part
     * of the first key.
     */
    private static String removeUTF8BOM(String s) {
        return s.startsWith("\ufeff") ? s.substring(1) : s;
    }

    /**
     * Same layout as shipcond.txt, with the first key's byte-order mark removed.
     */
    public Map loadExtPaymTerms() throws IOException {
        Map extPaymTerms = null;
        try {
            FileReader reader = new FileReader(String.valueOf(this.sm.getDirIn()) + "paymterm.txt");
            BufferedReader br = new BufferedReader(reader);
            extPaymTerms = new TreeMap();
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                if (st.hasMoreTokens()) {
                    // Only the first token of a line can carry the mark. It matters only on the
                    // file's first line.
                    String modeID = removeUTF8BOM(st.nextToken());
                    if (st.hasMoreTokens()) {
                        String modeName = st.nextToken();
                        extPaymTerms.put(modeID, modeName);
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
        }
        Map extPaymTerms2 = sortByValue(extPaymTerms);
        return extPaymTerms2;
    }

    public Properties loadPropsFile2() throws IOException {
        Properties props = new Properties();
        try {
            FileReader reader = new FileReader(String.valueOf(this.sm.appDir) + "/mobilejava.properties");
            BufferedReader br = new BufferedReader(reader);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                // Splitting on "=" keeps only the text up to the next "=". "a=b=c" stores a -> b.
                // A line with no value, such as "a=", is skipped. Spaces around the key and value
                // are kept.
                StringTokenizer st = new StringTokenizer(line, "=");
                if (st.hasMoreTokens()) {
                    String modeID = st.nextToken();
                    if (st.hasMoreTokens()) {
                        props.put(modeID, st.nextToken());
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException ee) {
            ee.printStackTrace();
        }
        return props;
    }

    public Properties loadPropsFile() throws IOException {
        Properties props = new Properties();
        try {
            FileReader reader = new FileReader(String.valueOf(this.sm.getDirIn()) + "offer.properties");
            BufferedReader br = new BufferedReader(reader);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, "=");
                if (st.hasMoreTokens()) {
                    String modeID = st.nextToken();
                    if (st.hasMoreTokens()) {
                        String modeName = st.nextToken();
                        props.put(modeID, modeName);
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
        }
        return props;
    }

    public Properties loadPropsFileInv() throws IOException {
        Properties props = new Properties();
        try {
            FileReader reader = new FileReader(String.valueOf(this.sm.getDirIn()) + "inv.properties");
            BufferedReader br = new BufferedReader(reader);
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, "=");
                if (st.hasMoreTokens()) {
                    String modeID = st.nextToken();
                    if (st.hasMoreTokens()) {
                        String modeName = st.nextToken();
                        props.put(modeID, modeName);
                    }
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
        }
        return props;
    }

    /**
     * Result maps customer group -> (product id -> amount text). If the file cannot be opened,
     * null is returned, not an empty map. Lines are read without deCode.
     */
    public HashMap loadOptimumAmounts() throws IOException {
        HashMap optAM = null;
        try {
            FileReader reader = new FileReader(String.valueOf(this.sm.getDirIn()) + "optamounts.txt");
            BufferedReader br = new BufferedReader(reader);
            optAM = new HashMap();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(line, ";");
                try {
                    if (st.hasMoreTokens()) {
                        String prodID = st.nextToken();
                        // Fewer than three fields throws here. The catch below prints the trace
                        // and skips only this row.
                        String custgr = st.nextToken();
                        String amount = st.nextToken();
                        if (optAM.get(custgr) != null) {
                            HashMap prods = (HashMap) optAM.get(custgr);
                            prods.put(prodID, amount);
                            optAM.put(custgr, prods);
                        } else {
                            HashMap prods2 = new HashMap();
                            prods2.put(prodID, amount);
                            optAM.put(custgr, prods2);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            br.close();
            reader.close();
        } catch (Exception e) {
        }
        return optAM;
    }

    /**
     * sorted holds id -> name only to fix the order. The returned LinkedHashMap yields ShipModes
     * in name order. If sortByValue returns null, the id-ordered TreeMap is returned instead.
     */
    public Map loadShipModes() throws IOException {
        TreeMap shipMode = null;
        TreeMap sorted = null;
        try {
            FileReader reader = new FileReader(String.valueOf(this.sm.getDirIn()) + "shipmode.txt");
            BufferedReader br = new BufferedReader(reader);
            shipMode = new TreeMap();
            sorted = new TreeMap();
            while (true) {
                String line = Utils.deCode(br.readLine());
                if (line != null) {
                    StringTokenizer st = new StringTokenizer(line, ";");
                    if (st.hasMoreTokens()) {
                        String modeID = st.nextToken();
                        if (st.hasMoreTokens()) {
                            String modeName = st.nextToken();
                            // A repeated mode id replaces the earlier entry in both maps.
                            sorted.put(modeID, modeName);
                            ShipModes sh = new ShipModes(modeID, modeName);
                            // type, carrier_name and carrier_reg are optional and positional. A
                            // row may stop after the name.
                            if (st.hasMoreTokens()) {
                                sh.type = st.nextToken();
                            }
                            if (st.hasMoreTokens()) {
                                sh.carrier_name = st.nextToken();
                            }
                            if (st.hasMoreTokens()) {
                                sh.carrier_reg = st.nextToken();
                            }
                            shipMode.put(modeID, sh);
                        }
                    }
                } else {
                    br.close();
                    reader.close();
                    break;
                }
            }
        } catch (FileNotFoundException e) {
        }
        Map shipMode2 = new LinkedHashMap();
        Map sort = sortByValue(sorted);
        if (sort != null) {
            Iterator iterra = sort.keySet().iterator();
            while (iterra.hasNext()) {
                String id = (String) iterra.next();
                shipMode2.put(id, shipMode.get(id));
            }
        } else {
            shipMode2 = shipMode;
        }
        return shipMode2;
    }
}
