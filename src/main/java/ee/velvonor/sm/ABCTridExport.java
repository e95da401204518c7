/*
 * Builds a semicolon-separated text export of an order, one row per exported line, along with the
 * file name to write it under and two HTML documents: one for returned goods and one for defective
 * goods. The constructor and getExportData both set the shared time and numAdd fields, from a
 * slice of the clock or from the selected customer's stored document number. getFileName and every
 * row read those fields, so the file name reflects whichever of the two last ran. getExportData
 * reads the ship date, comment, agent and unit settings once, then walks the reordered lines and
 * applies property- and account-dependent rules to each column. Some values are used up while rows
 * are built: the customer reference, a product's return reason and the pending return email are
 * each cleared after the row that takes them.
 */
package ee.velvonor.sm;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class ABCTridExport extends AbstractExport
{
  /**
   * Holds the clock slice only when a stored document number replaced time; otherwise empty. It is
   * appended after time in the file name.
   */
  private String numAdd = "";
  /**
   * Document number used in every row and in the file name. It is either seven clock digits or the
   * customer's stored currentDokNR.
   */
  private String time = "";
  /**
   * Text taken from the addon property and appended after the agent code, both in the file name
   * and in each row's agent column.
   */
  private String addon = "";
  public ABCTridExport(SalesModule salesModule)
  {
    super(salesModule);
    sm = salesModule;
    time = ""+System.currentTimeMillis();
    // Characters 5 to 11 of the epoch milliseconds. For example, "1700000123456" gives "0012345".
    // This needs at least 12 digits, which current millisecond values have.
    time = time.substring(5,12);
    // A stored document number takes precedence over the clock, and the clock digits move to
    // numAdd, so the file name still gets a unique tail.
    if(salesModule.getSelectedCustomer() != null && salesModule.getSelectedCustomer().currentDokNR != null)
    {
      this.numAdd = time;
      time = salesModule.getSelectedCustomer().currentDokNR;     
    }
    else
      this.numAdd = "";
    // The restcompany and restcountry suffixes are added only here. getExportData later rebuilds
    // time without them.
    if(getSM().getProperties().getProperty("restcompany") != null)
    {
      time = time+getSM().getProperties().getProperty("restcompany");   
    }
    if(getSM().getProperties().getProperty("restcountry") != null)
    {
      time = time+getSM().getProperties().getProperty("restcountry");   
    }
    if(getSM().getProperties().getProperty("addon") != null)
    {
      addon = getSM().getProperties().getProperty("addon");
    }
  }

  /**
   * Produces agent + addon + "." + time plus a suffix + numAdd + ".txt". The time value depends on
   * whether getExportData has already run.
   */
  public String getFileName()
  {
    String agent = getSM().getAgent();
    // The suffix goes into a local copy, so the field itself is not changed. filename.add is used
    // only when restcompany is unset.
    String fileTime = time;
    if(getSM().getProperties().getProperty("restcompany") != null)
    {
      fileTime = fileTime+getSM().getProperties().getProperty("restcompany");   
    }
    else if(getSM().getProperties().getProperty("filename.add") != null)  
    {
      fileTime = fileTime+getSM().getProperties().getProperty("filename.add");   
    }
    if(getSM().isCallCenterMode() && getSM().agSelected != null)
      agent = getSM().agSelected;
    // Example: agent "A1", no addon, time "0012345", restcompany unset and filename.add "X" give
    // "A1.0012345X.txt".
    return agent+addon+"."+fileTime+numAdd+".txt";
  }

  /**
   * Returns the export text for one order and records how many rows it wrote. Precondition: a
   * customer is selected, because currentDokNR is read without a null check.
   */
  public String getExportData(Order o)
  {
    // Recomputes time and numAdd as the constructor does, but without the restcompany and
    // restcountry suffixes. Rows therefore carry the bare number.
    time = ""+System.currentTimeMillis();
    time = time.substring(5,12);
    if(sm.getSelectedCustomer().currentDokNR != null)
    {
      this.numAdd = time;
      time = sm.getSelectedCustomer().currentDokNR;
      System.out.println("data tegemisel anname numbri edasid");
    }
    else
      this.numAdd = "";
    // For accounts whose email contains the matched text, the order takes time as its document
    // number. A non-numeric stored number throws here, and the exception is only printed. Clock
    // digits with leading zeros, such as "0012345", parse to 12345.
    try
    {
      if(getSM().getEmail().contains("alphatrade"))
      {
        o.setDokNR(Integer.parseInt(time));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Caps amount formatting at three decimals, so 1.23456 is written as 1.235.
    NumberFormat NN = getSM().getNF();
    NN.setMaximumFractionDigits(3);

    String custid = null;
    int c = 0;
    int i = 0;
    Date shipdate = null;
    boolean shipChanged = false;
    StringBuffer sb = new StringBuffer();
    // After this loop, custid and shipdate come from the last line. shipChanged is set if any line
    // had a ship date.
    while(c < o.getOrderLines().size())
    {
      OrderLine l = (OrderLine) o.getOrderLines().elementAt(c);
      custid = l.getCustID();
      shipdate = l.getShipdate();
      if(shipdate != null)
        shipChanged = true;
      c++;
    }
    String misUnit = null;
    String milleksUnit = null;
    // convert.unit must have the form "from|to", e.g. "kg|KG". Product units equal to the first
    // part are written as the second. A value without "|" throws at the substring call.
    if(getSM().mjProps.getProperty("convert.unit") != null)
    {
      misUnit = getSM().mjProps.getProperty("convert.unit");;
      milleksUnit = misUnit.substring(misUnit.indexOf("|")+1);
      misUnit = misUnit.substring(0,misUnit.indexOf("|"));
    }

    // The customer is looked up by the last line's ID, so all lines are expected to belong to one
    // customer.
    Customer cust = (Customer) getSM().getKliendid().get(custid);
    // A ship date set on the customer overrides any date taken from the lines and marks the ship
    // date as changed.
    if(cust.getShipDate() != null)
    {
      shipdate = cust.getShipDate();
      shipChanged = true;
    }
    else
    {
      if(shipdate != null)
        if(cust.getShipDate() != null)
          if(shipdate.before(cust.getShipDate()))
          {
            shipdate = cust.getShipDate();
            shipChanged = true;
          }
    }
    // Outside pilot mode the delivery date is the next day, or the following Monday when run on a
    // Friday. shipdatetoday resets it to today, and a known ship date overrides both. In pilot
    // mode it stays at the current time.
    Calendar cal = Calendar.getInstance();
    if(!getSM().isPilot())
    {
      if (cal.get(cal.DAY_OF_WEEK) == Calendar.FRIDAY)
        cal.add(cal.DATE, 3);
      else
        cal.add(cal.DATE, 1);
      if("true".equals(getSM().getProperties().getProperty("shipdatetoday")))
        cal = Calendar.getInstance();
      if(shipdate != null)
        cal.setTime(shipdate);
    }
    String shipTime = " ";
    if(cust.getShippingTIME() != null)
      shipTime   = cust.getShippingTIME();

    String comm = cust.getComment();
    // Comments are cut to commentmaxchar characters, or 140 by default. A 200-character comment
    // keeps its first 140.
    int limit = 140;
    String lim = getSM().getProperties().getProperty("commentmaxchar");
    if(lim != null)
    {
      limit = Integer.parseInt(lim);
    }

    if(comm != null)
    {
      if(comm.length() > limit)
        comm = comm.substring(0,limit);
    }

    String ware = cust.getWare();
    if(ware == null || ware.trim().length() == 0)
      ware = " ";
    // A reference is used only when its trimmed length exceeds one character. The literal text
    // "null" is treated as empty.
    String reference = " ";
    if(cust.getReferenceInfo() != null)
    {
      if(cust.getReferenceInfo().trim().length() > 1)
      {
        reference =  cust.getReferenceInfo();
        if(reference.equals("null"))
          reference = " ";
      }
    }
    String agent = getSM().getAgent();
    if(getSM().isCallCenterMode() && getSM().agSelected != null)
      agent = getSM().agSelected;
    // With owncompanycode set, that code replaces the agent. This does not happen when the agent
    // code starts with "FA" or for one specific account email.
    if(getSM().getProperties().getProperty("owncompanycode") != null)
    {
      if(!agent.startsWith("FA") && !getSM().getEmail().equals("office@gammanet.example"))
        agent = getSM().getProperties().getProperty("owncompanycode");
    }
    OrderLine ol;
    // Vector.clone makes a shallow copy, so reordering here leaves the order's own line vector
    // untouched.
    Vector asi = (Vector)o.getOrderLines().clone();
    Vector ord;
    // Outside tasker mode, lines are reordered by the Utils helpers, with the product list passed
    // to sortProds. In tasker mode the original order is kept.
    if(!getSM().TASKER_MODE)
    {
      ord = Utils.upsideOrderLines(asi);
      ord = Utils.sortProds(ord,getSM().getTooted());
    }
    else
    {
      ord = asi;
    }
    String temp;
    boolean firstLine = true;
    i = 0;
    int exportedLines = 0;
    boolean neli = false;
    while(i < ord.size())
    {
      ol = (OrderLine) ord.elementAt(i);
      // neli marks a negative-amount line with a positive discount. Such a line gets type code 4
      // and a price rounded to three decimals.
      neli = false;
      if(ol.getAmount() < 0)
      {
        if(ol.getDiscount() > 0)
        {
          neli = true;
        }
      }

      Product prod = getSM().getProduct(ol.getProduct());
      // A line for "scanprod" that has no catalog product gets a bare Product, so it is still
      // exported.
      if(prod == null && ol.getProduct().equals("scanprod"))
      {
        prod = new Product(ol.getProduct());
      }
      char separator = ';';
      // Only lines with negatiivne set produce a row. It is set for positive amounts, for certain
      // account emails, or when minussales is "true". Otherwise, lines with a zero or negative
      // amount are skipped.
      boolean negatiivne = false;
      if(ol.getAmount() > 0)
        negatiivne = true;
      if((getSM().getEmail().equals("pda@alphatrade.example")) || (getSM().getEmail().equals("pdalat@alphatrade.example")) || (getSM().getEmail().indexOf("deltafoods.example") != -1))
        negatiivne = true;
      if((getSM().getEmail().indexOf("epsilonbev.example") != -1) || (getSM().getEmail().indexOf("zetadist") != -1) || (getSM().getEmail().indexOf("betasoft.example") != -1))
        negatiivne = true;
      if((getSM().getEmail().indexOf("etameat.example") != -1) || (getSM().getEmail().indexOf("thetagroup") != -1))
        negatiivne = true;
      if((getSM().getEmail().indexOf("iotabrands") != -1) || (getSM().getEmail().indexOf("kappatrade") != -1))
        negatiivne = true;
      if((getSM().getEmail().indexOf("lambdaco") != -1) || (getSM().getEmail().indexOf("mutrade") != -1))
        negatiivne = true;
      if("true".equals(getSM().getProperties().getProperty("minussales")))
        negatiivne = true;

      // Lines without a product, and products that are both extraSend and package, produce no row
      // and are not counted.
      if(prod != null)
      {
        if(!((prod.isExtraSend()) && (prod.isPackage())))
        {
          if(negatiivne)
          {
            temp =
              "" + Utils.enCode(ol.getCustID()) + separator +
              Utils.enCode(ol.getProduct()) + separator +
              NN.format(ol.getAmount());
            sb.append(temp);
            double ale = ol.getDiscount();
            int pl = ol.getPL();

            if(ale == -1)
            {
              ale = 0;
            }

            // Only the first exported row in pilot mode carries the document number. Every other
            // row writes "0" in that column.
            if(getSM().isPilot() && firstLine)
            {
              int pikkus = ("" + o.getDokNR()).length();
              String lm = getSM().getProperties().getProperty("docnumberlen");
              if(lm != null)
              {
                pikkus = pikkus + Integer.parseInt(lm);
              }

              // The number of padding zeros is six minus pikkus, which counts the dokNR digits
              // plus docnumberlen. For example, dokNR 42 gives "0000" + "42". With docnumberlen 1
              // it gives "000" + "42". No padding is added when pikkus is 6 or more, or when both
              // serial prefixes are blank.
              String nn = "";
              if((getSM().getLisandSerial() != null && getSM().getLisandSerial().trim().length() > 0) ||
                  (getSM().getLisandSerial2() != null && getSM().getLisandSerial2().trim().length() > 0))
              {
                if(pikkus == 1) //lisada 5 x 0
                  nn = "00000";
                if(pikkus == 2) //lisada 4 x 0
                  nn = "0000";
                if(pikkus == 3) //lisada 3 x 0
                  nn = "000";
                if(pikkus == 4) //lisada 2 x 0
                  nn = "00";
                if(pikkus == 5) //lisada 1 x 0
                  nn = "0";
              }
              // isUseStdNumeration chooses which serial prefix goes in front of the padded number.
              if(getSM().isUseStdNumeration())
                sb.append("" + separator + getSM().getLisandSerial() + nn + o.getDokNR());
              else
                sb.append("" + separator + getSM().getLisandSerial2() + nn + o.getDokNR());
            }
            else
            {
              sb.append("" + separator + "0");
            }

            String ladu = getSM().getProperties().getProperty("usestock");
            // The price is overridden in sequence, and a later rule wins. The order is: fixed
            // price for negative amounts, call-center customer discount, matrix price, changed
            // line price, matrix discount, allowed negative discount, pilot price-list value, and
            // finally the actual price for discount -4.
            double price = ol.getPrice();
            double fixpr = getSM().getFixPrice(cust, prod);
            double matpr = getSM().getPriceFromMatrix(prod, cust);
            if(fixpr > 0 && ol.getAmount() < 0)
            {
              price = fixpr;
            }
            // The customer discount applies only when the line still has the catalog price. This
            // avoids discounting a price that was entered by hand.
            if((getSM().isCallCenterMode()) && (cust.getDiscount() > 0) && ol.getPrice() == prod.getPrice())
            {
              price = price * ((100 - cust.getDiscount()) / 100);
            }
            if(matpr > 0 && ol.getAmount() > 0) //ainult positiivsetel kustel kehtib matrix
            {
              price = matpr;
            }
            if(ol.getDiscount() > 0 && ol.getPrice() != prod.getPrice())
            {
              price = ol.getPrice();
            }
            // With mtrdisc.price enabled and a line discount below 1, the matrix discount percent
            // reduces the price. For example, 10.0 with a 15 percent discount becomes 8.5.
            if("true".equals(getSM().getProperties().getProperty("mtrdisc.price")) && ol.getDiscount() < 1)
            {
              double mtrDisc = getSM().getDiscountFromMatrix(prod, cust);
              if(mtrDisc > 0)
              {
                price = price * (100 - mtrDisc) / 100;
              }
            }

            if(ol.getDiscount() < 0 && "true".equals(getSM().getProperties().getProperty("allow.negative.discount")))
            {
              price = ol.getPrice();
            }

            if(getSM().isPilot() && getSM().getEmail().indexOf("nufrost") == -1)
            {
              double erihind = getSM().getPriceListTypeValue(prod, cust);
              if(erihind != -1)
              {
                price = erihind;
              }
            }
            // For the two matched accounts, the discount column is recomputed as the percent below
            // the catalog price. Matrix price 8 against catalog 10 gives 20.
            if((getSM().getEmail().indexOf("xidairy.example") != -1) || (getSM().getEmail().indexOf("omicronmilk.example") != -1))
            {
              if(matpr != -1 && ale != -2)
              {
                ale = (float) ((1 - matpr / prod.getPrice()) * 100);
              }
            }

            // ale is compared before any rewrite to -1, so this branch depends on the line's raw
            // discount value being -4.
            if(ale == -4 && !"true".equals(getSM().getProperties().getProperty("allow.negative.discount")))
            {
              double actpr = getSM().getPriceValue(prod, cust, false, false);
              if(actpr > 0)
              {
                price = actpr;
              }
            }

            Dealer dlr = ol.getDealer();
            // Warehouse column: usestock for one account; usestock when the order names a
            // warehouse other than "EQBR"; a blank when there is no dealer, the dealer ID is a
            // blank or ware is "EQBR"; otherwise the dealer ID.
            if(ladu != null && getSM().getEmail().indexOf("pisupply") != -1)
            {
              sb.append(separator + ladu);
            }
            else if(ladu != null && (o.getWarehouse() != null && o.getWarehouse().trim().length() > 0  && !o.getWarehouse().trim().equals("EQBR")))
            {
              sb.append(separator + ladu);
            }
            else if(dlr == null || dlr.getId().equals(" ") || ware.equals("EQBR"))
            {
              sb.append(separator + " ");
            }
            else
              sb.append(separator + dlr.getId());
            sb.append(separator + "0");
            sb.append("" + separator + ale);
            // Only the first row carries the delivery time as epoch milliseconds. Later rows leave
            // the column blank.
            if(firstLine)
              sb.append("" + separator + cal.getTime().getTime());
            else
              sb.append(separator + " ");
            sb.append("" + separator + pl);
            // Rounding to three decimals is done through a float cast, so only about seven
            // significant digits survive.
            if(neli)
              price = Utils.Round((float) price, 3);
            sb.append("" + separator + price);
            sb.append("" + separator + cust.getPaymTerm());
            sb.append(separator + agent + addon);

            // A row counts as a return when its amount is negative, or, for one account, when its
            // extras hold key "22".
            boolean isReturn = false;
            if (getSM().getEmail().indexOf("mutrade") != -1)
            {
              if(ol.getExtras() != null && ol.getExtras().get("22") != null)
              {
                isReturn = true;
              }
            }
            if (ol.getAmount() < 0)
            {
              isReturn = true;
            }


            // Type code precedence: offer 1, loyalty 3, expense 6, waybill 7, a matched account's
            // negative line with lastStock 100 gives 5, neli 4, return 2, and otherwise 0. A
            // negative line with a discount therefore gets 4, not 2.
            if(cust.isUseOffer())
            {
              sb.append(separator + "1");
            }
            else if(cust.isUseLoyalty())
            {
              sb.append(separator + "3");
            }
            else if(cust.isUseExpense())
            {
              sb.append(separator + "6");
            }
            else if(cust.isUseWaybill())
            {
              sb.append(separator + "7");
            }
            else if(ol.getLastStock() == 100 && ol.getAmount() < 0 && (getSM().getEmail().indexOf("betasoft.example") != -1 || getSM().getEmail().indexOf("rhotrade") != -1))
            {
              sb.append(separator + "5");
            }
            else if(neli)
            {
              sb.append(separator + "4");
            }
            else if(isReturn)
            {
              sb.append(separator + "2");
            }
            else
            {
              sb.append(separator + "0");
            }

            // Unit column: extras "8" is used when it is longer than three characters. Extras "3"
            // equal to "re" gives "TK". Otherwise the product unit is used, after any convert.unit
            // mapping. The "3" lookup assumes extras is not null.
            if(ol.getExtras() != null && ol.getExtras().get("8") != null &&
                ("" + ol.getExtras().get("8")).length() > 3)
            {
              sb.append("" + separator + ol.getExtras().get("8"));
            }
            else if(ol.getExtras().get("3") != null && "re".equals((String) ol.getExtras().get("3")))
            {
              sb.append(separator + "TK");
            }
            else
            {
              // A product with no unit writes a blank, so the column is never empty.
              String unit = prod.getUnit();
              if(unit != null && misUnit != null)
                if(unit.equals(misUnit))
                  unit = milleksUnit;
              if(prod.getUnit() == null)
                unit = " ";
              sb.append(separator + unit);
            }

            sb.append(separator + Utils.getDateDDpMMpYYYYStr(cal, 0));
            // Only the first row carries the comment. A line comment longer than three characters
            // replaces the customer comment when it is at least as long.
            if(firstLine)
            {
              if((ol.getExtras() != null && ol.getExtras().get("comment") != null) &&
                  (("" + ol.getExtras().get("comment")).length() > 3))
              {
                String lineComment = "" + ol.getExtras().get("comment");
                if(lineComment.length() >= comm.length())
                  comm = lineComment;
              }
              comm = comm.replaceAll("\\r\\n|\\r|\\n", " ");
              // For indirect customers, the comment is prefixed with the name, with ID, street and
              // city text removed and the name cut before ", ,", followed by the address and agent
              // name, all joined by "|". The Utils color check can suppress this prefix.
              if(cust.direct != null)
              {
                if(cust.direct.equals("indirect"))
                {
                  String name = Utils.remText(cust.getName(), "" + cust.getID());
                  if(cust.restStreet != null)
                    name = Utils.remText(name, "" + cust.restStreet);
                  if(cust.restCity != null)
                    name = Utils.remText(name, "" + cust.restCity);
                  if(name.indexOf(", ,") != -1)
                    name = name.substring(0, name.indexOf(", ,"));
                  if(!Utils.isDiffColorOnOrder(getSM()))
                  {
                    comm = name + "|" + cust.getAddress() + "|" +
                        getSM().getAgentname() + "|" + comm;
                  }
                }}

              sb.append(separator + escape(comm));
            }
            else
            {
              sb.append(separator + " ");
            }
            sb.append(separator + ware);

            // The return reason belongs to the product and is cleared after this row. A later row
            // for the same product sends none.
            String returnReason = "";
            if(prod.getReturnReaason() != null)
              returnReason = prod.getReturnReaason();

            if(ol.getExtras().get("partii") != null && ol.getExtras().get("partii").toString().trim().length() > 0  &&
                !ol.getExtras().get("partii").equals("null"))
            {
              sb.append(separator + ((String) ol.getExtras().get("partii")).replaceAll("\\r\\n|\\r|\\n", " "));
            }
            else
            {
              sb.append(separator + " ");
            }
            sb.append(separator + time + separator);
            String shipmode = cust.getShipMode();
            if(shipmode != null && shipmode.trim().length() > 0)
              sb.append(shipmode.replaceAll("\\r\\n|\\r|\\n", " "));
            else
              sb.append(" ");
            sb.append(separator + shipTime);

            if((ol.getExtras() != null && ol.getExtras().get("reference") != null) &&
                (("" + ol.getExtras().get("reference")).length() > 3))
            {
              reference = "" + ol.getExtras().get("reference");
            }

            if((ol.getExtras() != null && ol.getExtras().get("split") != null) &&
               (("" + ol.getExtras().get("split")).length() > 3))
            {
              reference = "" + ol.getExtras().get("split");
            }

            // A pending return email is sent once, prefixed with "++", on the first row built, and
            // is then cleared on the shared module.
            String email = "";
            if(getSM().returnEmail != null)
            {
              email = "++" + getSM().returnEmail;
              getSM().returnEmail = null;
            }

            // Semicolons are replaced only inside the reference. The return reason and email are
            // appended unchanged, apart from newline removal.
            sb.append(separator + (reference.replace(';', ' ') + returnReason+email).replaceAll("\\r\\n|\\r|\\n", " "));
            cust.setReferenceInfo(null);
            reference = " ";
            prod.setReturnReaason("");
            // This column holds the number of lines in the original order, not the count of
            // exported rows.
            sb.append("" + separator + o.getOrderLines().size());
            if(ol.getLastAmount() > 0)
              sb.append("" + separator + ol.getLastAmount());
            else
              sb.append(separator + " ");

            // "1" means a ship date came from a line or from the customer, and "0" means the
            // default delivery date was used.
            if(!shipChanged)
              sb.append(separator + "0");
            else
              sb.append(separator + "1");
            String adAction = (String) ol.getExtras().get("adact");
            if(adAction == null)
              sb.append(separator + " ");
            else
              sb.append(separator + adAction);

            String doctype = cust.getDokumendiStaatus();
            if(doctype != null && doctype.trim().length() > 0)
              sb.append(separator + doctype);
            else
              sb.append(separator + " ");

            String phname = cust.photoname;
            if(phname != null && phname.trim().length() > 0)
              sb.append(separator + phname);
            else
              sb.append(separator + " ");

            String signaphoto = cust.signaturePict;
            if(signaphoto != null && signaphoto.trim().length() > 0)
              sb.append(separator + signaphoto);
            else
              sb.append(separator + " ");

            String contactPer = cust.contactPerson;
            if(ol.getExtras() != null && ol.getExtras().get("contactPerson") != null &&
                ("" + ol.getExtras().get("contactPerson")).length() > 0)
            {
              contactPer = "" + ol.getExtras().get("contactPerson");
            }
            if(contactPer != null && contactPer.trim().length() > 0)
              sb.append(separator + contactPer);
            else
              sb.append(separator + " ");

            String fullShipm = null;
            if(ol.getExtras() != null && ol.getExtras().get("fullDelivery") != null &&
                ("" + ol.getExtras().get("fullDelivery")).length() > 0)
            {
              fullShipm = "" + ol.getExtras().get("fullDelivery");
            }
            if(fullShipm != null && fullShipm.trim().length() > 0)
              sb.append(separator + fullShipm);
            else
              sb.append(separator + " ");

            sb.append(System.getProperty("line.separator"));
            firstLine = false;
            exportedLines++;
          }
        }
      }
      i++;
    }
    // exportedLines counts only the rows actually written, after the product and negatiivne
    // filters.
    setExportCounter(exportedLines);
    // With docnumber.inmemory enabled, the customer keeps this number. The next export then reuses
    // it as time and moves the clock digits into numAdd.
    boolean ordnumsave = Utils.getSettingStatus("docnumber.inmemory", sm);
    if(ordnumsave)
      cust.currentDokNR = time;

    return sb.toString();
  }

  /**
   * Replaces commas, semicolons and newlines with spaces, keeping the length unchanged. The
   * line.separator test only matches when that property is a single character. Null is returned as
   * is.
   */
  private String escape(String s)
  {
    if (s != null)
    {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++)
      {
        char c = s.charAt(i);
        if (c == ',')
          sb.append(" ");
        else if (c == ';')
          sb.append(" ");
        else if (c == ("\n").charAt(0))
          sb.append(" ");
        else if (String.valueOf(c).equals(System.getProperty("line.separator")))
          sb.append(" ");
        else
          sb.append(c);
      }
      s = sb.toString();
    }
    return s;
  }

  /**
   * Returns an HTML return-request document listing the order's negative-amount lines, or an empty
   * string when there are none.
   */
  public String getExtraInfo(Order o)
  {
    Vector vtem = new Vector();
    String custid = null;
    Enumeration enumer = o.getOrderLines().elements();
    OrderLine ol;
    while (enumer.hasMoreElements())
    {
      ol = (OrderLine) enumer.nextElement();
      custid = ol.getCustID();
      if(ol.getAmount() < 0)
        vtem.addElement(ol);
    }
    StringBuffer sb = new StringBuffer();
    // As in getExportData, the customer comes from the last line's ID.
    Customer cust = (Customer) getSM().getKliendid().get(custid);
    Calendar cal = Calendar.getInstance();
    // Header fields come from the owncompany properties. Each line shows the product, the reason
    // from extras "5", extras "8" and the formatted amount with its unit. Lines without a catalog
    // product are skipped.
    if(vtem.size() > 0)
    {

      sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">" +
                        getSM().getProperties().getProperty("owncompanyname") +
                        "</font><br><font face=\"arial\" size=\"2\">" +
                        getSM().getProperties().getProperty("owncompanyaddr") +
          "<br><br>Reg.nr." + getSM().getProperties().getProperty("owncompanyregno") + "</font><br> ");

      sb.append(" <pre><font face=\"arial\" size=\"5\">M\ufffd\ufffddud kauba tagastamise taotlus</pre>");
      sb.append("  <pre><font face=\"arial\" size=\"2\">2131362047: "+Utils.getDateDDpMMpYYYYStr(cal,0)+" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getAgentname()+"</pre>");
      sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getID()+" "+cust.getName()+"</pre>");
      sb.append(" <pre><font face=\"arial\" size=\"2\">Soovib Tagastada toodangut allj\ufffdrgnevates kogustes: </pre> ");
      sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
      sb.append(" <pre><font face=\"arial\" size=\"3\" >2131362224                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; 2131362158</pre>");
      sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
      enumer = vtem.elements();
      while (enumer.hasMoreElements())
      {
        ol = (OrderLine) enumer.nextElement();
        Product prod = getSM().getProduct(ol.getProduct());
        if(prod == null)
          continue;
        sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getID()+" "+prod.getName()+"</pre> ");
        sb.append("<pre><font face=\"arial\" size=\"3\">TAGASTAMISE P\ufffdHJUS: "+(String)(ol.getExtras().get("5"))+"</pre>  ");
        sb.append("<pre><font face=\"arial\" size=\"3\"> SHIPPER ID&nbsp; ["+(String)(ol.getExtras().get("8"))+"] <font face=\"arial\" size=\"4\">                                                         "+getSM().getNF().format(ol.getAmount()) +" " + prod.getUnit() + " </pre> ");
      }
      sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
      sb.append("<pre><font face=\"arial\" size=\"3\">KOOSK\ufffdLASTUS</pre>  ");
      sb.append("<pre><font face=\"arial\" size=\"2\">Tootejuhi allkiri:__________________________                      M\ufffd\ufffdgijuhi allkiri:_______________________</pre> ");
      sb.append("</BODY></HTML>");
    }
    return sb.toString();
  }

  /**
   * Returns an HTML claim document for the defective lines that belong to the order's first
   * customer. It returns an empty string when d is null or no line matches.
   */
  public String getReturnInfo(Order o, Defective d)
  {
    Vector vtem = new Vector();
    String custid = null;
    Enumeration enumer;
    StringBuffer sb = new StringBuffer();

    if(d != null)
    {
      enumer = d.getLines().elements();
      DefectiveLine ol;
      while (enumer.hasMoreElements())
      {
        ol = (DefectiveLine) enumer.nextElement();
        custid = ol.getCustID();
        // A line whose customer ID is null throws here, because equals is called on it.
        if(custid.equals((String)o.getCustomers().get(0)))
        {
          vtem.addElement(ol);
        }
      }
      Customer cust = (Customer) getSM().getKliendid().get((String)o.getCustomers().get(0));
      Calendar cal = Calendar.getInstance();
      // Amounts here are written unformatted, unlike getExtraInfo, which uses the number format.
      if(vtem.size() > 0)
      {
        sb.append("<HTML><BODY><font face=\"arial\" size=\"5\">" +
                        getSM().getProperties().getProperty("owncompanyname") +
                        "</font><br><font face=\"arial\" size=\"2\">" +
                        getSM().getProperties().getProperty("owncompanyaddr") +
                        "<br><br>Reg.nr." + getSM().getProperties().getProperty("owncompanyregno") + "</font><br> ");
        sb.append(" <pre><font face=\"arial\" size=\"5\">Pretensioon Kaupade tarne ja kvaliteedi kohta</pre>");
        sb.append("  <pre><font face=\"arial\" size=\"2\">2131362047: "+Utils.getDateDDpMMpYYYYStr(cal,0)+" <font face=\"arial\" size=\"3\"> Agent: "+getSM().getAgentname()+"</pre>");
        sb.append("  <pre>   <font face\"arial\" size=\"4\">"+cust.getName()+"</pre>");
        sb.append(" <pre><font face=\"arial\" size=\"2\">Juures avastati pretensiooniga toodangut allj\ufffdrgnevates kogustes: </pre> ");
        sb.append(" <pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");
        sb.append(" <pre><font face=\"arial\" size=\"3\" >2131362224                             &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; 2131362158</pre>");
        sb.append(" <pre><font face=\"arial\" size=\"2\">________________________________________________________________________________________</pre> ");
        enumer = vtem.elements();
        while (enumer.hasMoreElements())
        {
          ol = (DefectiveLine) enumer.nextElement();
          Product prod = getSM().getProduct(ol.getProdID());
          if(prod == null)
            continue;
          sb.append("<pre><font face=\"arial\" size=\"3\">"+prod.getName()+"</pre> ");
          sb.append("  <pre><font face=\"arial\" size=\"3\">Pretensiooni P\ufffdHJUS: "+ol.getDefectText()+"</pre>  ");
          sb.append(" <pre><font face=\"arial\" size=\"3\">  <font face=\"arial\" size=\"4\">                                                               "+ol.getAmount()+" "+ prod.getUnit()+" </pre> ");
        }
        sb.append("<pre><font face=\"arial\" size=\"2\">_________________________________________________________________________________________</pre> ");

          sb.append("</BODY></HTML>");
      }
    }
    return sb.toString();
  }
}
