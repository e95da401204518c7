/*
 * Selects .txt files whose name carries a timestamp older than a retention window. The third
 * dot-separated part of the name, followed by eight zeros, is read as epoch milliseconds. The file
 * is accepted once that moment plus 2 days (cash-register mode) or DAYS_TO_ADD days lies in the
 * past.
 */
package ee.velvonor.sm;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class ExtensionFilter implements FilenameFilter {

    public static final int DAYS_TO_ADD = 14;
    
    private boolean cashRegister=false;
    private String extension;

    public ExtensionFilter(boolean cashRegister) {
    	this.cashRegister=cashRegister;
        this.extension = ".txt";
    }

    @Override
    public boolean accept(File file, String name) {
        boolean test = false;
        if (name.endsWith(extension)) {
            StringTokenizer st = new StringTokenizer(name, ".");
            if (st.countTokens() >= 2) {
                // A name that is only ".txt" has a single token, so two tokens are required
                // before both nextToken() calls below.
                st.nextToken();
                st.nextToken();
		try {
	                if (st.hasMoreTokens()) {
	                    Calendar cal = Calendar.getInstance();
	                    // Appending eight zeros multiplies the part by 100000000, so "17" becomes
	                    // 1700000000 ms. A non-numeric part, such as the "txt" in "a.b.txt",
	                    // throws NumberFormatException, which is caught, and the file is rejected.
	                    long lonn = Long.parseLong(String.valueOf(String.valueOf(st.nextToken())).concat("00000000"));
	                    Date datu = new Date(lonn);
	                    cal.setTime(datu);
	                    if (cashRegister){
	                    	cal.add(Calendar.DATE, 2);
	                    }else{
	                    	cal.add(Calendar.DATE, DAYS_TO_ADD);
	                    }
	                    Calendar now = Calendar.getInstance();
	                    if (cal.before(now)) {
	                        test = true;
	                    }
	                }
		}catch(NumberFormatException e){}
            }
        }
        return test;
    }
}
