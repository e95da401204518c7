package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class Loader {
 
  private SalesModule sm = null;
  
  
  void loadEdiUpdateInfo(){
    File f = new File(sm.getDirIn()+"ediupdate.obj");
    if (f.exists()) {
      try {
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
        // A read or cast failure is printed, and the previous map stays in place.
        sm.ediHash = (HashMap)ois.readObject();
        ois.close();
      } catch (Exception e){
        e.printStackTrace();
      }
    }
  }
  
  
  void loadReferenceInfo(){
    File f = new File(sm.getDirIn()+"reference.obj");
    if (f.exists()) {
      try {
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
        sm.refHash = (HashMap)ois.readObject();
        ois.close();
        // This needs the customers already loaded. Reference texts for unknown customer ids are
        // ignored.
        Iterator enumer = sm.refHash.keySet().iterator();
        while (enumer.hasNext()){
          String custID = (String)enumer.next();
          if (sm.kliendid.get(custID) != null){
            Customer cust = (Customer)sm.kliendid.get(custID);
            String comme = (String)sm.refHash.get(custID);
            cust.setReferenceInfo(comme);
          }
        }
      } catch (Exception e){
        e.printStackTrace();
      }
    }
  }
    
  /*
   * Loads stock locations and batches of products, and the static
   * locations of each warehouse
   */
  public void loadStockLoctions() throws IOException {
    File f = new File(sm.getDirIn()+"stocklocations.txt");
    // A file stamped later than the device clock points to a wrong system time. The status is
    // shown and waitForExit is called with 5000.
    if (f.lastModified() > Calendar.getInstance().getTime().getTime()){
      sm.setStatus(sm.getStringR(R.string.checktime));
      sm.waitForExit(5000);
    }
    if (f.exists()) {
      FileReader fr = new FileReader(f);
      BufferedReader br = new BufferedReader(fr);
      // The location map is rebuilt on every call, while wareStatic below is kept and appended to,
      // so repeated loads add duplicate locations.
      sm.locationProducts = new HashMap();
      while (true) {
        String line = br.readLine();
        // End of file is recognised only after decoding, so deCode must hand back null for a null
        // line.
        line = Utils.deCode(line);
        if (line == null) {
          br.close();
          fr.close();
          break;
        }
        StringTokenizer st = new StringTokenizer(line, ";" );
        if (st.hasMoreElements() == false) {
          continue;
        }
        String prodID = st.nextToken().trim();
        
        // Only products present in the product list are used
        Product prod = (Product)sm.getTooted().get(prodID);
        if (prod==null){
          continue;
        }
        
        Toode tt = new Toode(prodID);
        // Fields after the product id are quantity, location, batch and warehouse, then an
        // optional flag (only "1" sets bl) and an optional ssid. StringTokenizer merges empty
        // fields, so "P1;;L1" yields only "P1" and "L1" and every later field shifts.
        while (st.hasMoreElements() == true) {
          String tok = st.nextToken();
          // A non-numeric quantity throws NumberFormatException, which is not caught here and
          // aborts the whole load.
          tt.ko = Double.valueOf(tok).doubleValue();
          tt.loc    = st.nextToken();
          tt.partii = st.nextToken();
          tt.ware = st.nextToken();
          if (st.hasMoreTokens()) {
            tt.bl = st.nextToken().equals("1");
          }
          if (st.hasMoreTokens()) {
            tt.ssid = st.nextToken();
          }
        }
        prod.addStockLocPartii(tt);
        // Create location products list
        if (tt.loc.toString().trim().length() > 0){
          Vector vec = (Vector)sm.locationProducts.get(tt.loc);
          if (vec == null){
            vec = new Vector();
          }
          CharSequence partii = tt.partii;
          if (partii == null || partii.toString().trim().length() == 0){
            partii = "";
          }
          // Entries are "productId|batch", with an empty batch giving for example "P7|". The same
          // pair can appear more than once.
          vec.addElement(prodID+"|"+partii);
          sm.locationProducts.put(tt.loc,vec);
        }
      }
    }
    File f1 = new File(sm.getDirIn()+"warestatic.txt");
    if (f1.exists()) {
      if (sm.wareStatic == null){
        sm.wareStatic = new HashMap();
      }
      FileReader fr = new FileReader(f1);
      BufferedReader br = new BufferedReader(fr);
      while (true){
        String line = br.readLine();
        line = Utils.deCode(line);
        // At end of file the configured move-in location is appended to its warehouse. This
        // happens on every call, even if it is already listed.
        if (line == null) {
          /*
           * Adds the configured location to the configured warehouse;
           * nothing is added unless both parameters are defined
           */
          if (sm.mjProps.getProperty("ware.move.inlocation") != null
          && sm.mjProps.getProperty("ware.move.inware") != null){
            Vector vec = (Vector)sm.wareStatic.get(sm.mjProps.getProperty("ware.move.inware"));
            if (vec == null){
              vec = new Vector();
            }
            vec.addElement(sm.mjProps.getProperty("ware.move.inlocation"));
            sm.wareStatic.put(sm.mjProps.getProperty("ware.move.inware"),vec);
          }
          br.close();
          fr.close();
          break;
        }
        StringTokenizer st = new StringTokenizer(line, ";" );
        if (st.hasMoreElements() == false) {
          continue;
        }
        String wareID = st.nextToken();
        // Every non-empty line must hold both warehouse and location, otherwise nextToken throws
        // NoSuchElementException.
        String location = st.nextToken();
        Vector vec = (Vector)sm.wareStatic.get(wareID);
        if (vec == null){
          vec = new Vector();
        }
        vec.addElement(location);
        sm.wareStatic.put(wareID,vec);
      }
    }
  }
  
  
  // deposit.txt
  public void loadDeposits() throws IOException {
    File f = new File(sm.getDirIn()+"deposit.txt");
    if (f.exists()) {
      sm.depositPrices = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            // Lines with only an id are ignored. For duplicate ids, the last price wins, and it is
            // kept as text.
            sm.depositPrices.put(id,st.nextToken());
          }
        }
      }
      is.close();
      br.close();
    }
  }
  
  /*
   * Alternate person (for customer)
   */
  public void loadAlternativePerson() throws IOException {
    File f = new File(sm.getDirIn()+"alterperson.txt");
    if (f.exists()) {
      sm.alterperson = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        String id = null;
        String name = null;
        String email = null;
        if (st.hasMoreTokens()) {
          id = st.nextToken();
          if (st.hasMoreTokens()) {
            name = st.nextToken();
            if (st.hasMoreTokens()) {
              email = st.nextToken();
            }
            // A person needs at least an id and a name. The email may stay null. A later line with
            // the same id replaces the earlier one.
            Agent aa = new Agent(id,name);
            aa.setEmail(email);
            sm.alterperson.put(id,aa);
          }
        }
      }
      is.close();
      br.close();
    }
  }

  
  /* 
   * Form choices
   * formsdata.txt
   */
  public void loadFormData() throws IOException {
    File f = new File(sm.getDirIn()+"formsdata.txt");
    if (f.exists()) {
      sm.formsHashData = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      // The first line is a header and is skipped.
      br.readLine();
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String id = null;
        String name = null;
        String type = null;
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          id = st.nextToken();
        }
        if (st.hasMoreTokens()) {
          type = st.nextToken();
        }
        if (st.hasMoreTokens()) {
          name = st.nextToken();
        }
        // Names are grouped per id and per type, with types kept in sorted order. Repeated type
        // lines join with a newline, so "F1;A;x" followed by "F1;A;y" gives A = "x\ny".
        if (sm.formsHashData.get(id )!=null){
          TreeMap ccc = (TreeMap)sm.formsHashData.get(id );
          if (ccc.get(type)!=null){
            String asi = (String)ccc.get(type);
            ccc.put (type,asi+"\n"+name);
          } else {
            ccc.put (type,name);
          }
          sm.formsHashData.put(id,ccc);
        } else if (type != null && name != null){
          TreeMap ccc = new TreeMap();
          ccc.put(type,name);
          sm.formsHashData.put(id,ccc);
        }
      }
    }
  }

  
  /* 
   * Form input elements
   * forms.txt
   */
  public void loadForms() throws IOException {
    File f = new File(sm.getDirIn()+"forms.txt");
    if (f.exists()) {
      // hasForms becomes true whenever the file exists, even if it holds no elements.
      sm.hasForms = true;
      sm.formsHash = new HashMap();
      HashMap cho = null;
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      // The first line is a header and is skipped.
      br.readLine();
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String id   = null;
        String name = null;
        String type = null;
        String chid = null;
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          id = st.nextToken();
          if (id.equals("CH")){
            if (st.hasMoreTokens()) {
              String code = st.nextToken();
              // A CH line with a code but no name throws NoSuchElementException.
              String chname = st.nextToken();
              if (cho == null){
                cho = new HashMap();
              }
              if (cho.get(code) != null){
                Vector reso = (Vector)cho.get(code);
                reso.add(chname);
                cho.put(code,reso);
              } else {
                Vector reso = new Vector();
                reso.add(chname);
                cho.put(code,reso);
              }
            }
          } else {
            if (st.hasMoreTokens()) {
              name = st.nextToken();
              if (st.hasMoreTokens()) {
                type = st.nextToken();
              }
              if (st.hasMoreTokens()) {
                chid = st.nextToken();
              }
              FormElement fe = new FormElement(id,id,name,name,type);
              if (chid != null){
                fe.setChoid(chid);
              }
              if (sm.formsHash.get(id )!=null){
                Vector vv = (Vector)sm.formsHash.get(id );
                vv.add(fe);
                sm.formsHash.put(id,vv);
              } else {
                Vector vv = new Vector();
                vv.add(fe);
                sm.formsHash.put(id,vv);
              }
            }
          }
        }
      }
      is.close();
      br.close();
      // Choices are attached only after the whole file has been read, so CH lines may come before
      // or after the elements that refer to them. Elements with the same choice id share one
      // Vector.
      if (sm.formsHash != null && sm.formsHash.size() > 0 && cho !=null){
        Iterator enume = sm.formsHash.values().iterator();
        while (enume.hasNext()){
          Vector vv = (Vector)enume.next();
          for (int i = 0;i<vv.size();i++){
            FormElement fe = (FormElement)vv.elementAt(i);
            if (fe.getChoid() != null && cho.get(fe.getChoid()) !=null){
              fe.setChoices((Vector)cho.get(fe.getChoid()));
            }
          }
        }
      }
    }
  }
  
  /*
   * Dealer mail addresses
   */
  public HashMap loadDealerMail() throws IOException {
    // Returns null when the file does not exist.
    HashMap result = null;
    File f = new File(sm.getDirIn()+"dealermail.txt");
    if (f.exists()) {
      result = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            String name = st.nextToken();
            result.put(id,name);
          }
        }
      }
      is.close();
      br.close();
      return result;
    }
    return result;
  }
  
  /* 
   * Must be products
   * mustbe.txt
   */
  public void loadCustProdNR(HashMap kliendid) throws IOException {
    File f = new File(sm.getDirIn()+"mustbe.txt");
    if (f.exists()) {
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String id = null;
        String rr = null;
        StringTokenizer st = new StringTokenizer(line, ";");
        if (st.hasMoreTokens()) {
          id = st.nextToken();
          if (st.hasMoreTokens()) {
            // The second field is skipped. The third must be an integer. A bad value is printed
            // and that line is skipped.
            st.nextToken();
            if (st.hasMoreTokens()) {
              rr = st.nextToken();
              Customer cust = (Customer)kliendid.get(id);
              if (cust != null && rr != null && rr.trim().length() > 0){
                try {
                  cust.setMustBeAssort(Integer.parseInt(rr));
                } catch (Exception e){
                  e.printStackTrace();
                }
              }
            }
          }
        }
      }
      is.close();
      br.close();
    }
  }
  
  
  public void loadProdAdActions(String ag, boolean reset) throws IOException {
    // Reset clears the actions of every product before reading, so the file replaces all earlier
    // actions.
    if (reset == true) {
      Iterator enume = sm.tooted.keySet().iterator();
      while (enume.hasNext()) {
        String id = (String)enume.next();
        ((Product)sm.tooted.get(id)).resetProdActions();
      }
    }
    // With an agent given, the file is read from that agent's subdirectory.
    String s = ag == null ? "" : ag+"/";
    File f = new File(sm.getDirIn()+s+"prodactions.txt");
    if (f.exists()) {
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        // Lines of 20 characters or less are ignored. Longer lines must have at least four fields,
        // or the index throws and ends the load.
        if (line.length() > 20) {
          // split drops trailing empty fields, so those optional values fall back to their
          // defaults through the caught exceptions below.
          String tokens[] = line.split(";");
          String id = tokens[0];
          String actcode = tokens [1];
          String actname = tokens [2];
          String  hind = tokens[3];
          Product prod = null;
          if (sm.getTooted() !=null) {
            prod = (Product)sm.getTooted().get(id);
          }
          String actgrupp = null;
          try {
            actgrupp = tokens[4];
          } catch (Exception e) {
          }
          double actamount = -1;
          try {
            actamount = Double.valueOf(tokens[5]).doubleValue();
          } catch (Exception e) {
          }
          double bonamount = -1;
          try {
            bonamount = Double.valueOf(tokens[6]).doubleValue();
          } catch (Exception e) {            
          }
          Long end = null;
          try {
            end = Long.parseLong(tokens[7]);
          } catch (Exception e) {
          }
          double disc = -1;
          try {
            disc = Double.valueOf(tokens[8]).doubleValue();
          } catch (Exception e) {
          }
          String custid = null;
          try {
            custid = tokens[9];
          } catch (Exception e) {
          }          
          String ware = null;
          try {
            ware = tokens[10];
          } catch (Exception e) {
          }
          
          
          // An action is built only for a known product that has a price, a positive discount, or
          // both an amount and a bonus amount. Missing optional fields keep -1 or null.
          if (prod != null &&  ((hind !=null && hind.trim().length() > 0) || disc > 0 || (actamount != -1 && bonamount != -1))) {
            try {
              ActionLine al = new ActionLine();
              if (custid != null && custid.trim().length() > 0){
                al.custid = custid;
                prod.hasCustAction = true;
              }
              al.setId(actcode);
              al.setName(actname);
              // An empty price makes parsing throw. The exception is printed and the action is
              // dropped, even when a discount is given.
              al.setPrice(Double.valueOf(hind).doubleValue());
              if (end != null) {
                al.setEnd(end.longValue());
              }
              String lisa = " ";
              if (disc > 0) {
                al.discount = disc;
                lisa  = "D ";
              }
              al.setAmount(actamount);
              al.bonusamount = bonamount;
              if (bonamount > 0) {
                lisa  = "B ";
              }
              if (ware != null && ware.trim().length() > 0) {
                al.dealer = ware;
              }
              if (actgrupp != null && actgrupp.trim().length() > 0){
                al.setActGroup(actgrupp);
                prod.hasCustAction = true;
              }
              // Only general actions (no group and no customer) mark the product name. The
              // startsWith check stops a reload from adding the prefix twice. For example, "Milk"
              // with a discount becomes "ActD Milk", and a bonus takes precedence and gives "ActB
              // Milk".
              if ( prod != null && prod.getName().startsWith("Act") == false
                            && ((actgrupp == null || actgrupp.trim().length() ==0)
                              && (custid == null || custid.trim().length() ==0))){
                prod.setName("Act"+lisa+prod.getName());
              }
              boolean goes = true;
              // Actions that contains() reports as already present are not added again.
              if (prod != null && prod.getProdActions() != null && prod.getProdActions().contains(al)){
                goes = false;
              }
              if (prod != null && al.custid != null){
                // Customer-specific actions for customers that are not loaded are dropped.
                if (sm.kliendid.get(al.custid) == null){
                  goes = false;
                }
              }
              if (goes){
                prod.addProdAction(al);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
      is.close();
      br.close();
    }
  }
  
  
  // For files over 200000 bytes only the customer ids are remembered,
  // except for the requested customer or in call center mode
  public void loadLastThree  (String customer,String agent) throws IOException {
    String ag = "";
    if (agent != null){
      ag = agent+"/";
    }
    File f = new File(sm.getDirIn()+ag+"lastthree.txt");
    // The customer value "fake" skips the file entirely, the same as when it is absent.
    if (f.exists() && (customer == null || (customer != null && customer.equals("fake") == false))) {
      sm.showLastThree = true;
      InputStream is = new FileInputStream(f);
      // Unlike the other loaders, this file is read with the configured encoding and not the
      // platform default.
      BufferedReader br = new BufferedReader(new InputStreamReader(is, sm.encoding));
      boolean finish = false;
      
      int cou = 0;
      int cou2 = 0;
      if (sm.lastThreeCusts == null){
        sm.lastThreeCusts = new HashSet();
      }
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String date = null;
        String doknr = null;
        String[] tokens = line.split(";");
        if (tokens.length > 0) {
          String id = tokens[0];
          Customer cust = (Customer)sm.kliendid.get(id);
          // For files over 200000 bytes, with no customer requested and call center mode off, a
          // row only records its customer id and is not parsed further.
          if (customer == null && cust != null 
            && (f.length() > 200000)
            && sm.isCallCenterMode() == false){
            if (sm.lastThreeCusts.contains(id) == false){
              sm.lastThreeCusts.add(id);
              cou++;
              if (cou == 100){
                cou2++;
                cou = 0;
              }
            }
            continue;
          } else if (sm.lastThreeCusts.contains(id) == false){
            sm.lastThreeCusts.add(id);
          }
          String prodid = tokens[1];
          try {
            double amount = Double.valueOf(tokens[2]).doubleValue();
            try {
              date = tokens[3];
            } catch (Exception e) {
            }
            try {
              doknr = tokens[4];
            } catch (Exception e) {
            }
            double hind = 0;
            try {
              hind = Double.valueOf(tokens[5]).doubleValue();
            } catch (Exception e) {
            }
            String color = " ";
            try {
              color = tokens[6];
            } catch (Exception e) {
            }
            double tag = 0;
            try {
              tag = Double.valueOf(tokens[7]).doubleValue();
            } catch (Exception e) {
            }
            
            // Rows are stored for every known customer only when the file is small or call center
            // mode is on.
            if (cust != null && (f.length() < 200000 || sm.isCallCenterMode())) {
               cust.addLastThree(new CustProd(id,prodid,amount,0,tag,date,hind,0.0,0.0,color,0,doknr,0.0,null));
            }
            // Once the requested customer's rows have been stored, the first row of any other
            // customer ends the load, so each customer's rows must be consecutive in the file.
            if (finish == true && id.equals(customer) == false){
              return;
            }
            
            // For a large file, only rows of the requested customer are stored. After the first
            // one, finish is set so the loop can stop early.
            if (cust != null && (f.length() > 200000) && cust.getID().equals(customer) && sm.isCallCenterMode() == false){
              cust.addLastThree(new CustProd(id,prodid,amount,0,tag,date,hind,0.0,0.0,color,0,doknr,0.0,null));
              finish = true;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          cou++;
          if (cou == 1000){
            cou2++;
            cou = 0;
          }
        }
      }
      is.close();
      br.close();
      sm.showLastThree = true;
    }
  }  
  
  
  /*
   * Load page texts
   */
  public HashMap loadtexts(String path) throws IOException {
    HashMap result = null;
    File f = new File(sm.getDirIn()+"texts.txt");
    // A given path replaces the input directory and is concatenated as is, so it must end with a
    // separator.
    if (path != null){
      f = new File(path+"texts.txt");
    }
    if (f.exists()) {
      result = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            String name = st.nextToken();
            // Each id collects all its texts in file order.
            if (result.get(id) == null){
              Vector vv = new Vector();
              vv.add(name);
              result.put(id,vv);
            } else {
              Vector vv = (Vector)result.get(id);
              vv.add(name);
              result.put(id,vv);
            }
          }
        }
      }
      is.close();
      br.close();
      return result;
    }
    return result;
  }
   
  /*
   * Load companies
   * company.txt
   */
  public HashMap loadCompanies() throws IOException {
    // Stays null when the file is absent. The print then throws inside the empty catch, and null
    // is returned.
    HashMap result = null;
    File f = new File(sm.getDirIn()+"company.txt");
    if (f.exists()) {
      result = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        String path = null;
        String managercode = null;
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            String name = st.nextToken();
            if (st.hasMoreTokens()){
              path = st.nextToken();
            }
            if (st.hasMoreTokens()){
              managercode = st.nextToken();
            }
            Company comp = new Company(id,name,null);
            comp.paths = path;
            comp.manager = managercode;
            result.put(id,comp);
          }
        }
      }
      is.close();
      br.close();
    }
    try {
      System.out.println("Companies " + result.toString());
    } catch (Exception e){}
    
    return result;
  }
    
  /*
   * Customer groups
   * shops.txt
   */
  public HashMap loadCustGroups() throws IOException {
    HashMap result = null;
    File f = new File(sm.getDirIn()+"shops.txt");
    if (f.exists()) {
      result = new HashMap();
      FileReader is = new FileReader(f);
      BufferedReader br = new BufferedReader(is);
      while (true) {
        String line = br.readLine();
        line = Utils.deCode(line);
        if (line == null) {
          break;
        }
        StringTokenizer st = new StringTokenizer(line,";");
        if (st.hasMoreTokens()) {
          String id = st.nextToken();
          if (st.hasMoreTokens()) {
            String name = st.nextToken();
            // Lines with only an id are ignored. For duplicate ids, the last name wins.
            result.put(id,name);
          }
        }
      }
      is.close();
      br.close();
      return result;
    }
    return result;
  }  
    
}
