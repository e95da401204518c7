/*
 * Talks to the sales backend's REST API over HTTPS. Each public method builds an endpoint URL from
 * apiUrl and its arguments. Before each request, setSSL installs a TLS socket factory built from a
 * certificate file, and while sessionID is null a login runs to get the session cookie that later
 * calls send. Three call styles coexist: synchronous getters and posts that block the calling
 * thread and return parsed JSON or response text; callback methods that run on a new single-thread
 * executor and post their result to the main looper; and fire-and-forget posts whose replies are
 * dropped. Many list fetches go through getAPIJsonFile, which writes the JSON to a file in
 * sm.tempdir and gives the callback only a status string, while larger routines mirror server
 * documents and product files into the app directory and copy login settings into shared
 * preferences.
 */
package ee.velvonor.sm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One instance holds the credentials and the session for every call. The worker threads started
 * here read those fields when they run, not when the method was called, so changing user, pass,
 * company or sessionID in between changes requests that are still queued.
 */
public class ReportingService {	

	/**
	 * Read by setSSL to find the certificate file under appDir, and by setSessionID when it passes
	 * a SalesModule to NetworkUtils.getRemoteCert. Methods that take their own SalesModule
	 * argument use that argument for everything else, so this field is assigned separately from
	 * them.
	 */
	public SalesModule sm = null; 
	
	 /**
	  * Base of every endpoint. It ends with a slash, so each method appends a path such as
	  * "rest/customer/list" without a leading one. restPostSendEmail uses its own literal address,
	  * so changing this field does not move the mail endpoint.
	  */
	 private String apiUrl = "https://api.salesapp.example/";
	
  public String encoding ;
  /**
   * Raw manager code as set through setUserx, possibly with an "m-" prefix. Requests never send it
   * directly; getUserx strips the prefix first.
   */
  public String user ;
  /**
   * Sent only inside the login body built by setSessionID and loginAndLoadSettings.
   */
  public String pass ;
  /**
   * Sent as the company header on GET requests and file downloads, inside the login body, and as
   * the "company" field of customers posted by addCustomer.
   */
  public String company ;
  /**
   * Cookie value alone, without the "JSESSIONID=" prefix, which each request adds back. Null means
   * no login yet. Every request helper tests it and calls setSessionID, so a login that yields no
   * cookie is simply retried on the next request.
   */
  public String sessionID = null;


  /**
   * Returns at once. getAPIJsonFile fetches on a worker thread and overwrites custchains.json. The
   * callback then gets a status text naming the file, not the data, so the consumer reads the file
   * itself. When the request fails, the callback is not called.
   */
  public void getCustomersChains(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {

       String web = apiUrl + "rest/customer/chained";
       getAPIJsonFile(callback, web, sm.tempdir + "custchains.json", sm, null);
    }

   /**
    * Same pattern as getCustomersChains. getManager also rewrites custlevels.json when loadMixed
    * is set, so whichever download finishes last decides the file content.
    */
   public void getCustomersLevel(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
       String web = apiUrl + "rest/customer/levelled";
       getAPIJsonFile(callback, web, sm.tempdir + "custlevels.json", sm, null);
    }

    /**
     * custtypes.json is also rewritten by getManager under either customer sync setting, with the
     * same last-finisher-wins rule.
     */
    public void getCustomersTypes(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
       String web = apiUrl + "rest/customer/typed";
       getAPIJsonFile(callback, web, sm.tempdir + "custtypes.json", sm, null);

    }

    /**
     * Fetches the day-report activity list into contactactivity.json. Completion is reported
     * through the callback as a status string.
     */
    public void getContactActivity(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
       String web = apiUrl + "rest/dayreport/activity";
       getAPIJsonFile(callback, web, sm.tempdir + "contactactivity.json", sm, null);
    }

    /**
     * Asks for the geolocation log of one manager on a fresh worker thread. The parsed JSON
     * (json-simple array or object) reaches the callback on the UI thread. If the request throws,
     * the empty catch drops it and the callback is never invoked, so callers cannot rely on a
     * reply.
     */
    public void getManagerGeoLoc(String user, int many, SalesModule sm, final NetworkUtils.Callback callback) throws Exception {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Both arguments become path segments. For example, user "AB12" and many 10 give
                // ".../rest/geolog/byManagerCode/AB12/10". Neither value is encoded here, so the
                // caller passes text that is already fit for a URL path.
                String web = apiUrl + "rest/geolog/byManagerCode/" + user + "/" + many; // Constructing the API URL
                Object res;
                try {
                    // Blocking call made safe in background thread
                    res = getWebObject(web);

                    // Post result to UI thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(res);  // runs on the UI thread
                        }
                    });

                } catch (Exception e) {
                }
            }
        });
   }


    /**
     * Synchronous, so it blocks the calling thread for the whole request. It builds the supervisor
     * query from a required time window and optional filters, then converts the json-simple result
     * into an org.json array.
     */
    public JSONArray getSVData(Date from, Date to, String type, String subTypes, String managerCode) throws Exception {
        // Both bounds go out as epoch milliseconds from Date.getTime. A null from or to throws
        // before any request is made.
        String web = apiUrl + "rest/supervisor?from=" + from.getTime() + "&to=" + to.getTime();
        if (type != null) {
            web += "&type=" + type;
        }
        if (managerCode != null) {
            web += "&managerCode=" + managerCode;
        }
        if (subTypes != null) {
            // The comma list is split into repeated parameters. For example, "A,B" appends
            // "&subType=A&subType=B". Empty pieces are skipped by StringTokenizer, so "A,,B" gives
            // the same two parameters.
            StringTokenizer st = new StringTokenizer(subTypes, ",");
            while (st.hasMoreTokens()) {
                web += "&subType=" + st.nextToken();
            }
        }
        // getWebObject returns a json-simple value. Its toString is valid JSON text, so re-parsing
        // it with org.json gives the array type this method declares. A non-array reply throws
        // here.
        return new JSONArray(getWebObject(web).toString());
    }


    /**
     * Product description list, cached as proddesc.json through getAPIJsonFile.
     */
    public void getProdDesc(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
       String web = apiUrl + "rest/product/list/descriptions";
       getAPIJsonFile(callback, web, sm.tempdir + "proddesc.json", sm, null);
    }


    /**
     * Saved with an explicit "utf-8" charset, unlike most cached lists, which use the default
     * overload of Utils.saveToFile.
     */
    public void getMissingPhotos(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
       String web = apiUrl + "rest/missingFilesForAgent";
       getAPIJsonFile(callback, web, sm.tempdir + "missingfiles.json", sm, "utf-8");
    }


    /**
     * Full customer list, also written with an explicit "utf-8" charset to custall.json.
     */
    public void getCustomersAll(final SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
       String web = apiUrl + "rest/customer/allCustomers";
       getAPIJsonFile(callback, web, sm.tempdir + "custall.json", sm, "utf-8");
    }

    /**
     * Route calendar list into routecals.json. getManager writes the same file when the
     * syncroutecal setting is on.
     */
    public void getRouteCals(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
       String web = apiUrl + "rest/routecal/list";
       getAPIJsonFile(callback, web, sm.tempdir + "routecals.json", sm, null);
    }


     /**
      * Asks for the route ordering of one day within a cycle week on a worker thread. day and
      * cycle go into the query string unencoded.
      */
     public void getRouteSequence(final String day, final String cycle, SalesModule sm, final NetworkUtils.Callback callback) throws Exception{

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object res;
                try {
                    // Blocking network call is safe here (background thread)
                    String web = apiUrl + "rest/routecal/routecalSort?day=" + day + "&weekOfCycle=" + cycle;
                    res = getWebObject(web);

                    // Post result to UI thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(res);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // This null is passed from the worker thread, not through the handler, so on
                    // failure the callback runs off the UI thread. A callback that touches views
                    // needs to switch threads itself.
                    callback.onResult(null); // report failure
                }
            }
        });
    }

    /**
     * Synchronous. With a null user it returns the whole customer list. Otherwise it returns only
     * the customers of that manager code, taken as given, without the prefix stripping that
     * getUserx does.
     */
    public JSONArray getCustomersNew(String user) throws Exception {
       String web = apiUrl + "rest/customer/list";
       if (user != null) {
			     web = apiUrl + "rest/customer/byManagerCode/" + user;
		   }
       return new JSONArray(getWebObject(web).toString());
    }

    /**
     * Synchronous lookup of one customer. A reply that is not a JSON object makes the org.json
     * constructor throw.
     */
    public JSONObject getCustomerNew(String code) throws Exception {
       String web = apiUrl + "rest/customer/byCode/" + code;
       return new JSONObject(getWebObject(web).toString());
    }

   /**
    * Posts one geolocation entry built as JSON text, but only when a real position is known and
    * enough time has passed since locationLastSent. It returns the server's reply text, or null
    * when nothing was sent. The caller keeps and updates the last-sent time; this method does not
    * report it back.
    */
   public String addGeoLoc(MyLocation loc, String info, long locationLastSent, String customerCode, String customerName) throws Exception {

          String url = apiUrl + "rest/geolog/saveGeoLog";
          String custinfo = "";
          // The customer object is added only when a code is given. Its leading comma lets it
          // follow the "info" field directly. customerName is not used in the payload.
          if (customerCode != null) custinfo =" ,\"customer\": {\"code\":\"" + customerCode + "\" }";
          // The payload is assembled by string concatenation. Parsing it into a JSONObject on the
          // next line throws if info, the location text or the code contain a double quote, so a
          // bad value stops the call before anything is sent.
          String add = "{\"location\": \"" + loc.getLocationString() + "\" , \"timeLogged\": \"" + Calendar.getInstance().getTimeInMillis() + "\" , \"info\": \"" + info + "\" " + custinfo + "}";
          JSONObject payload = new JSONObject(add.toString());
          JSONArray array = new JSONArray();
          array.put(payload);
          String s = null;
          // send at most once every three minutes and only with a real position
          if ((loc.getLongitude() != 0.0f && loc.getLatitude() != 0.0f) && Calendar.getInstance().getTimeInMillis() > (locationLastSent + (1000 * 60 * 3))) {
                  // Example: with locationLastSent at 1,000,000 ms, a call at 1,150,000 sends
                  // nothing and returns null, while a call after 1,180,000 posts. The window is
                  // 1000 * 60 * 3 = 180,000 ms. A longitude or latitude of exactly 0 also blocks
                  // sending.
                  s = restPostRequest(url, add, false);
                  Calendar.getInstance().getTimeInMillis();
          }
          return s;
        }

    /**
     * Returns the open, possibly gunzipped response stream for the active-contract list, filtered
     * by customer and contract type when given. Any failure is printed and yields null. The caller
     * must close the stream.
     */
    public InputStream getContractsDirectStream(String customer, String type) throws Exception {
        InputStream res = null;
        try {
            String web = apiUrl + "rest/contract/list?showActive=true";
            if (customer != null) web += "&customerCode=" + customer;
            if (type != null) web += "&contractType=" + type;
            res = getWebObjectStream(web);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Same query as getContractsDirectStream, but parsed into a json-simple value on the calling
     * thread. Failures are printed and return null instead of throwing.
     */
    public Object getContractsDirect(String customer, String type) throws Exception {
        Object res = null;
        try {
            String web = apiUrl + "rest/contract/list?showActive=true";
            if (customer != null) web += "&customerCode=" + customer;
            if (type != null) web += "&contractType=" + type;
            res = getWebObject(web);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Background form of getContractsDirect. The parsed result is posted to the UI thread. An
     * exception is only printed, and the callback is then not called at all.
     */
    public void getContracts(final String customer, final String type, final SalesModule sm, final NetworkUtils.Callback callback) throws Exception  {
        

       ExecutorService executor = Executors.newSingleThreadExecutor();
       Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String web = apiUrl + "rest/contract/list?showActive=true";
                    if (customer != null) web += "&customerCode=" + customer;
                    if (type != null) web += "&contractType=" + type;

                    Object res = getWebObject(web); // blocking call

                    // Return result to main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(res);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


   /**
    * Lists uploaded files for the window from 30 days ago up to tomorrow, optionally for one
    * customer. It works on a worker thread and posts the parsed JSON to the UI thread. On failure
    * nothing is posted.
    */
   public void getCustomerGalleryContentLast30d(final String customer, final SalesModule sm, final NetworkUtils.Callback callback) throws Exception {

         ExecutorService executor = Executors.newSingleThreadExecutor();
         Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object res;

                Calendar cal = Calendar.getInstance();
                // The upper bound is tomorrow, so files dated today fall inside the range whether
                // the server treats "to" as inclusive or exclusive.
                cal.add(Calendar.DAY_OF_YEAR, 1);
                String to = Utils.getDateStringYYYYmMMmDD(cal);
                // Subtracting 31 from tomorrow gives today minus 30 days. If today is day D, the
                // query spans D-30 to D+1, as strings formatted by Utils.getDateStringYYYYmMMmDD.
                cal.add(Calendar.DAY_OF_YEAR, -31);
                String from = Utils.getDateStringYYYYmMMmDD(cal);

                String web = apiUrl + "rest/fileUpload/list?from=" + from + "&to=" + to;
                if (customer != null) web += "&custCode=" + customer;
                try {
           	      res = getWebObject(web);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(res);
                        }
                    });
                } catch (Exception e) {
                  e.printStackTrace();
                }
            }
        });

    }


    /**
     * Count-item dimensions are cached into countdimension.json. The user argument is not part of
     * the request.
     */
    public void getCountitDimensions(String user, SalesModule sm, final NetworkUtils.Callback callback) throws Exception  {
		    String web = apiUrl  + "rest/countit/listDimensions";
        getAPIJsonFile(callback, web, sm.tempdir + "countdimension.json", sm, null);
    }

   /**
    * Fetches the history of one customer from a point days back from now into curCustHistory.json.
    * Each call overwrites the previous customer's file.
    */
   public void getCustomerHistory(String custCode, long days, SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
          Calendar cal = Calendar.getInstance();
          // The multiplication starts with the long 1000L, so every product stays in long. For
          // days = 30 the offset is 2,592,000,000 ms, which would overflow an int. For days = 7 it
          // is 604,800,000 ms.
          long fromMs = cal.getTimeInMillis() - ((1000L * days * 60L * 60L * 24L));
          String web = apiUrl  + "rest/customer/customerHistory/" + custCode + "?fromMs=" + fromMs;
          getAPIJsonFile(callback, web, sm.tempdir + "curCustHistory.json", sm, null);
   }

   /**
    * Synchronous. It returns the route calendar entries of one customer as JSON text, not as a
    * parsed object.
    */
   public String getRouteCalsByCustomerNew(String custCode) throws Exception {
       String web = apiUrl + "rest/routecal/custCode/" + custCode;
       return getWebObject(web).toString();
    }

   /**
    * Customer tag list, cached as custtags.json.
    */
   public void getCustTags(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
       getAPIJsonFile(callback, apiUrl + "rest/customer/tagged", sm.tempdir + "custtags.json", sm, null);
    }

   /**
    * Photo tag list, cached as phototags.json.
    */
   public void getPhototags(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
       getAPIJsonFile(callback, apiUrl + "rest/phototag/list", sm.tempdir +"phototags.json", sm, null);
    }

   /**
    * Synchronous asset search by NFC tag, item code, both or neither. With neither, the plain item
    * list endpoint is queried.
    */
   public JSONArray getAssetsNew(String nfc, String code) throws Exception {
	     String web = apiUrl + "rest/countit/items";
	     // The NFC filter starts the query with "/?". For example, nfc "N1" gives
	     // ".../countit/items/?nfcTag=N1".
	     if (nfc != null) web += "/?nfcTag=" + nfc;
	     if (code != null) {
	  	  // The code filter reuses the query opened by the NFC filter when present. For example,
	  	  // both given produce "/?nfcTag=N1&code=C7", and code alone produces "/?code=C7".
	  	  if (web.contains("nfcTag")){
	  	  	web += "&code=" + code;
	  	  } else {
	  	  	web += "/?code=" + code;
	  	  }
	     }
       return new JSONArray(getWebObject(web).toString());
    }

   /**
    * Uses "?code=" directly after "items", without the slash that getAssetsNew inserts. The reply
    * must still be a JSON array.
    */
   public JSONArray getAssetNew(String code) throws Exception {
	     String web = apiUrl  + "rest/countit/items?code=" + code;
       return new JSONArray(getWebObject(web).toString());
    }

   /**
    * Synchronous list of count-item persons as an org.json array.
    */
   public JSONArray getCountitPersonsNew() throws Exception {
       String web = apiUrl  + "rest/countitperson/list";
       return new JSONArray(getWebObject(web).toString());
    }

 /**
  * A timestamp of 0 or below requests the full shipping list. A positive value is sent as the
  * "date" parameter, in whatever unit the caller uses.
  */
 public JSONArray getDocumentsShipitNew(long timestamp) throws Exception {
       String web = apiUrl  + "rest/shipit/list";
       if (timestamp > 0L){
          web = apiUrl  + "rest/shipit/list/?date=" + timestamp;
       }

       return new JSONArray(getWebObject(web).toString());
    }

   /**
    * Keeps the json-simple array type by parsing the reply text again with a new JSONParser
    * instead of casting the getWebObject result.
    */
   public org.json.simple.JSONArray getMyReturnsUnloadedNew() throws Exception {
	     String web = apiUrl + "rest/shipit/myReturnsUnloaded";
       JSONParser parser = new JSONParser();
       return (org.json.simple.JSONArray) parser.parse(getWebObject(web).toString());
    }

    /**
     * Downloads one manager by code, or all managers when user is null, into a file in sm.tempdir.
     * With loadMixed it also schedules the customer grouping and route calendar downloads allowed
     * by local settings. Each download runs on its own executor, so the callback can fire several
     * times and in any order.
     */
    public void getManager(SalesModule sm, final NetworkUtils.Callback callback, String user, String fname, boolean loadMixed) throws Exception {
       String web = apiUrl + "rest/manager/list";
       if (user != null) {
  			// Only spaces are encoded. For example, "A B" becomes "A%20B", while other reserved
  			// characters pass through unchanged.
  			web = apiUrl + "rest/manager/byCode/" + user.replaceAll(" ", "%20");
  		}
  		try {
        String s = fname;
        // A null file name falls back to manager.json. getAPIJsonFile shows the login error status
        // on failure only when the target name contains "manager".
        if (s == null) s = "manager.json"; 
        getAPIJsonFile(callback, web, sm.tempdir + s, sm, null); 
  		} catch (Exception e){e.printStackTrace();}

     if (loadMixed) {
      // "synccustchains" takes precedence and fetches chains, levels and types. Only when it is
      // off does "synccustlevels" fetch levels and types, without chains.
      if (Utils.getSettingStatus("synccustchains", sm)){
          web = apiUrl + "rest/customer/chained";
          getAPIJsonFile(callback, web, sm.tempdir + "custchains.json", sm, null);

          web = apiUrl + "rest/customer/levelled";
          getAPIJsonFile(callback, web, sm.tempdir + "custlevels.json", sm, null);

          web = apiUrl + "rest/customer/typed";
          getAPIJsonFile(callback, web, sm.tempdir + "custtypes.json", sm, null);

        } else if (Utils.getSettingStatus("synccustlevels", sm)){
          web = apiUrl + "rest/customer/levelled";
          getAPIJsonFile(callback, web, sm.tempdir + "custlevels.json", sm, null);

          web = apiUrl + "rest/customer/typed";
          getAPIJsonFile(callback, web, sm.tempdir + "custtypes.json", sm, null);
        }

       // Route calendars are fetched independently of the customer grouping settings.
       if (Utils.getSettingStatus("syncroutecal", sm)){
          web = apiUrl + "rest/routecal/list";
          getAPIJsonFile(callback, web, sm.tempdir + "routecals.json", sm, null);
       }

  
       if (!Utils.getSettingStatus("web.contractsync", sm)){
           	sm.showRestart(true);
       }
       sm.showRestart(true);

     }

  }


   /**
    * Synchronous list of files for one product. A null prodid queries "rest/product/files/"
    * without an ID. The cast requires the reply to be a JSON array.
    */
   public org.json.simple.JSONArray getProductFiles(String prodid) throws Exception {
	     String web = apiUrl + "rest/product/files/";
	     if (prodid != null) web = apiUrl + "rest/product/files/" + prodid;
	     return (org.json.simple.JSONArray)getWebObject(web);
    }
	

  /**
   * Mirrors the server's general document list into appDir/docs/gen. It downloads new or resized
   * files, deletes local files the list no longer names, and shows the names of new downloads
   * through the view handler. The callback gets "done" once the worker finishes, also after a
   * caught failure.
   */
  public void getGenDocs(final SalesModule sm, final NetworkUtils.Callback callback) {

     // These run on the calling thread before the worker starts. The login in setSessionID can
     // therefore block the caller.
     setSSL();
     if (sessionID == null) setSessionID();

     String PATHIMX = sm.appDir + "/docs/";
     final File dd = new File(PATHIMX);

     // A docs directory left from an earlier sync marks documents as present before the network
     // answers.
     if (dd.exists()) {
        sm.hasGenDocs = true;
     }

     ExecutorService executor = Executors.newSingleThreadExecutor();
     Handler handler = new Handler(Looper.getMainLooper());
       
     executor.execute(new Runnable() {
        @Override
        public void run() {

             try {

              // The list is also written verbatim to gendocs.json, and the current time to
              // gendoccheck.json. A failure writing the timestamp does not stop the sync.
              Object custlist = getWebObject(apiUrl + "rest/docs/list");
              Utils.saveToFile(sm.tempdir + "gendocs.json", custlist.toString());
              try {
                Utils.saveToFile(sm.tempdir + "gendoccheck.json", Calendar.getInstance().getTimeInMillis() + "");
                } catch (Exception e) {}

              // A serialized list of 15 characters or fewer counts as "no documents", and the else
              // branch then wipes docs/gen. For example, an empty array "[]" has length 2.
              if (custlist.toString().length() > 15) {
                 
                  sm.hasGenDocs = true;
                  // Only the directories docs and docs/gen are created here, each with a
                  // single-level mkdir.
                  if (!dd.exists()) dd.mkdir();
                  final String PATHIM = sm.appDir + "/docs/gen/";
            			final File dd2 = new File(PATHIM);
            			if (!dd2.exists()) dd2.mkdir();

                try {   
          				 	JSONParser parser = new JSONParser();
          				  org.json.simple.JSONArray list = (org.json.simple.JSONArray) parser.parse(custlist.toString());

                  String showRes = null;

                  // names of files and folders that the server still lists
                  ArrayList olemas = new ArrayList();
          				 
                  // Each list entry needs a "filename", a relative "url" and a numeric "size".
                  // "expiry" is optional.
                  Iterator iterato = list.iterator();
                  while (iterato.hasNext()) {
                    org.json.simple.JSONObject fileJson = (org.json.simple.JSONObject) iterato.next();
            		   
                   	String filename = (String)fileJson.get("filename");
                   	boolean active = true;
                    try {
                        // An expiry of 0 or a missing one means no expiry. A positive value in the
                        // past makes the entry inactive, so it is neither downloaded nor recorded,
                        // and cleanup later deletes its local copy. A non-numeric expiry throws
                        // inside the try and leaves the entry active.
                        Long expiry = (Long)fileJson.get("expiry");
                        long now = Calendar.getInstance().getTimeInMillis();
                        if (expiry != null && now > expiry && expiry > 0l){
                            active = false;
                        }
                    } catch (Exception e) {
  				 
                    }

                    String dir = "";
                            
                    // Splits a server name into a directory part and a bare file name. Example:
                    // "a//b/c.pdf" gives dir "a//b/", collapsed to "a/b/". The name is then cut
                    // after 4 characters, the collapsed length, giving "/c.pdf", and the
                    // leading-slash strip turns it into "c.pdf".
                    if (filename.contains("/")) {
                            
                        dir = filename.substring(0, filename.lastIndexOf("/") + 1).replaceAll("//", "/");
                        if (dir.startsWith("/")) dir = dir.substring(1);
                        filename = filename.substring(dir.length());
                        if (filename.startsWith("/")) filename = filename.substring(1);
		       
                    }

                    if (active) {
                           		 	
                   	  // The server returns a relative path, which is appended to apiUrl.
                   	  String url = apiUrl + (String)fileJson.get("url");
                   	  // Local copies get a "G_" prefix inside their directory. For example, "a/b/"
                   	  // plus "c.pdf" becomes "a/b/G_c.pdf" under docs/gen.
                   	  String fname =  dir + "G_" + filename;
                      String fil = PATHIM + fname;
                      // Compares canonical paths so a listed name such as "../x.pdf" cannot place
                      // a file outside docs/gen. Such entries are skipped without being recorded.
                      if (!isInsideDir(dd2, new File(fil))) continue;
                      final File folder = new File(PATHIM + dir);
                            
            			    // mkdir creates only the last level, so this succeeds only when the
            			    // parent directory already exists.
            			    if (!folder.exists()) folder.mkdir();
            			    File doc = new File(fil);
            			    // olemas receives the local file name and its directory without the
            			    // trailing slash, for example "a/b/G_c.pdf" and "a/b". The cleanup
            			    // pass matches against these strings.
            			    olemas.add(fname);
            			    if (dir != null && dir.length() > 0){
            			         if (!olemas.contains(dir.substring(0, dir.length() - 1))) {
            			            olemas.add( dir.substring(0, dir.length() - 1));
            			         }
            			    }
  
            			    // A file absent locally is downloaded through the authenticated
            			    // getAPIFile. Failures only print a marker and do not count as new.
            			    if (!doc.exists()) {
            					 	  File v = new File(PATHIM, fname);
            				 			// "%" is escaped before spaces. Otherwise the "%20"
            				 			// inserted for a space would become "%2520". Example: "a
            				 			// b%.pdf" becomes "a%20b%25.pdf".
            				 			if (!getAPIFile(url.replaceAll("%", "%25").replaceAll(" ", "%20"), v.getAbsolutePath(), sm)) {
            				        System.out.println("Eisalvetatud");
            				        
  				 		              } else {
  		                          // Collects bare names of successful downloads, one per line, for
  		                          // the notice sent after the loop.
  		                          if (showRes == null) {
                                showRes = filename +  "\n";
                              } else {
					                 		        showRes += filename +  "\n"; 
					                 		    }

            							}
  
                        } else {
       					 		      // A present file whose length differs from the listed size
       					 		      // is deleted and fetched again. Equal sizes leave it alone
       					 		      // even if its content changed.
       					 		      if (((Long) fileJson.get("size")).longValue() != doc.length()) {
       					 			        File v = new File(PATHIM, fname);
       					 			        if (v.exists()) v.delete();
       					 			        if (getAPIFile(url.replaceAll("%", "%25").replaceAll(" ", "%20"), v.getAbsolutePath(), sm)) {
  		                        if (showRes == null) {
                                showRes = filename +  "\n";
                              } 
                              else {
                                showRes += filename +  "\n";
                              }
                            }
       					 	      }
                      }

            		    }

                  }
                                
                  // remove local documents that are no longer listed
                  final File ff = new File(PATHIM);
                  // Cleanup looks at two levels only. A top-level directory that olemas does not
                  // name is deleted whole. Inside a named one, each child must appear as
                  // "dir/child". Loose top-level files must appear by name.
                  if (ff.exists() && ff.isDirectory()) {
                    String[] CalNames = ff.list();
                    for (int i = 0; i < CalNames.length; i++) {
                      String n = CalNames[i];
                      File entry = new File(PATHIM + "/", n);
                      if (entry.isDirectory()) {
                          // The directory name is compared without a slash, which matches the form
                          // olemas stores at the download step.
                          if (!olemas.contains(n)){
                               Utils.deleteDir(entry);
                          } else {
                            String[] Cal2Names = entry.list();
                            for (int u = 0; u < Cal2Names.length; u++) {
                              String m = Cal2Names[u];
                              File inner = new File(PATHIM + "/" + n , m);
                              // Matches entries like "a/G_c.pdf". Files deeper than one directory
                              // level are not checked individually here.
                              if (!olemas.contains(n + "/" + m) && inner.exists()) {
                                  inner.delete();
                              }
                            }
                          }
                      } else {
                          if (!olemas.contains(n) && entry.exists()){
                            entry.delete();
                          } 
                      }
                    }
                  }

                  // The notice is sent only when at least one file was downloaded or re-downloaded
                  // in this run.
                  if (showRes != null) {
                     Message m = new Message();
                     // The receiving handler in SalesModule dispatches on this code and reads the
                     // text from key "2". Both values must stay in step with it.
                     m.what = 273;
                     Bundle bb = new Bundle();
                     bb.putString("2", sm.getStringR(R.string.newdocs)+ "\n\n" + showRes + "\n\n MENU -> " + sm.getStringR(R.string.docs));
                     m.setData(bb);
                     sm.myViewUpdateHandler.sendMessage(m);
                  }
                  } catch (Exception e) {
                        // A parse or processing failure shows the connection-missing status and
                        // still lets the callback fire.
                        sm.setStatus(R.string.missingcon);
                        e.printStackTrace();
                  }
                  

                } else {
                         // no documents on the server: delete all local ones
                         final File ff = new File(PATHIMX + "/gen/");
                          
                         // Empties docs/gen: files inside each subdirectory are deleted first,
                         // then the subdirectory itself through Utils.deleteDir.
                         if (ff.exists() && ff.isDirectory()) {
                           String[] CalNames = ff.list();
                           for (int i = 0; i < CalNames.length; i++) {
                             String n = CalNames[i];
                             File entry = new File(PATHIMX + "/gen/", n);
                             
                             if (entry.isDirectory()) {
                                    String[] Cal2Names = entry.list();
                                     for (int u = 0; u < Cal2Names.length; u++) {
                                         String m = Cal2Names[u];
                                         File inner = new File(PATHIMX + "/gen/" + n , m);
                                         if (inner.exists()) inner.delete();
                                     }
                                     Utils.deleteDir(entry);
                                            
                                } else if (entry.exists()){
                                        entry.delete();
                                }
                           }
                         } 
                 }

                } catch (Exception r) {
                  // Network or list failures set the same status as parse failures. Local
                  // documents are left untouched in this case.
                  sm.setStatus(R.string.missingcon);
                  r.printStackTrace();
                }
                
                // The callback carries no result data. Its string is "done" whether or not the
                // sync succeeded.
                final String response = "done";
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                       callback.onResult(response);  // runs on the UI thread
                   }
                });
        }
     });        
   }
	 
   /**
    * Streams one authenticated GET response into a file on the calling thread. It returns true
    * once the whole body is written. Any exception, including an HTTP error status raised by
    * getInputStream, is printed and returns false.
    */
   public boolean getAPIFile(String web, String filename, SalesModule sm) throws Exception {

     boolean success = false;
     setSSL();
     if (sessionID == null) setSessionID();
        
     try {

      File ff = new File(filename);

  		HttpsURLConnection connection;
  		URL url = new URL(web);
  		connection = (HttpsURLConnection) url.openConnection();
  		connection.setRequestMethod("GET");

      connection.setRequestProperty("Velvonor-Company", company);
      connection.setRequestProperty("Velvonor-ManagerCode", getUserx());
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionID);

      // The input stream is opened before the old file is removed. A request that fails to connect
      // or returns an error status therefore keeps the previous copy.
      try (InputStream in = connection.getInputStream()) {

      if (ff.exists()) ff.delete();

		  try (OutputStream outputStream = new FileOutputStream(filename)) {
		  // Copies in 8192-byte chunks until read returns -1, so large files never sit in memory
		  // whole.
		  byte[] buffer = new byte[8192];
		  int bytesRead;
		  while ((bytesRead = in.read(buffer)) != -1) {
  			outputStream.write(buffer, 0, bytesRead);
		  }
		  }
      }

		  connection.disconnect(); 

	    // The success variable is never set; this direct return is the only true result.
	    return true;

    } catch (Exception e) {
        e.printStackTrace();
    }

  return success;
 }

  /**
   * Downloads a plain URL through URLLoader and returns the boolean its run method reports. No
   * session cookie or company header is added here.
   */
  public boolean getWEBFile(String url, String filename, SalesModule sm) throws Exception {
	   URLLoader loader = new URLLoader(sm, new URL(url), new File(filename), false, false);
	   return loader.run(); 
  }
  
   /**
    * Two steps: it asks the API for a temporary download address of the uploaded file fileID, then
    * fetches that address with getWEBFile. It returns false when the address is null or empty.
    */
   public boolean getJsonFile(String fileID, String filename, SalesModule sm) throws Exception {
  	boolean res = false;
    String url = apiUrl + "rest/fileUpload/tempUrl/" + fileID;
 
    Object jsonResponse = getWebObject(url);

    String url2;
    try {
        JSONObject json = new JSONObject(jsonResponse.toString());
        url2 = json.getString("tempUrl");
    } catch (Exception e) {
      // A reply without a "tempUrl" string is turned into an exception whose message is the raw
      // reply, so the caller sees the server's answer.
      throw new Exception(jsonResponse.toString());
    }

    if (url2 != null && !url2.isEmpty()) {
	    res = getWEBFile(url2, filename, sm);
    }

  	return res;
   }

  /**
   * Package list, cached as packages.json.
   */
  public void getPackgages(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
     String web = apiUrl  + "rest/package/list";
     getAPIJsonFile(callback, web, sm.tempdir + "packages.json", sm, null);
  }

  /**
   * Shared worker for the file-caching fetches. On a new single-thread executor it GETs url,
   * replaces fname with the JSON text and posts a status string to the UI thread. On failure
   * nothing is posted; only downloads whose file name contains "manager" raise the login error
   * status.
   */
  private void getAPIJsonFile(final NetworkUtils.Callback callback, String url, String fname, SalesModule sm, String encoding){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Step 1: Execute blocking call
                    System.out.println("URL " + url);
                    String response = "";
                     

                    // Concatenating with "" turns the json-simple value into its JSON text. A null
                    // parse result would be written as the text "null".
                    response = getWebObject(url) + "";
                    File f = new File(fname);
                    // The old file is deleted first, so a write that throws leaves no file rather
                    // than the previous version.
                    if (f.exists()) f.delete();
                    // A null encoding selects the Utils.saveToFile overload without a charset.
                    // Otherwise the named charset is passed through.
                    if (encoding == null) {
                      Utils.saveToFile(fname, response);
                    } else{
                      Utils.saveToFile(fname, response, encoding);
                      
                    }
                    
                    // Step 2: Post result back to UI thread
                    final String finalRes = "Api fail saved " + fname;
                    // The callback receives a fixed message with the file name appended, never the
                    // downloaded data.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(finalRes);  // runs on the UI thread
                        }
                    });

                } catch (final Exception e) {
                  e.printStackTrace();
                  System.out.println("manager loading viga " + fname);
                  // Only manager downloads report failure to the user, because a failed manager
                  // fetch is shown as a login error.
                  if (fname.contains("manager")) {
                    sm.setStatusYellow(sm.getString(R.string.login) + " " + sm.getString(R.string.errorentering), true);
                    }
                }
            }
        });
    }

  /**
   * Product list, cached as products.json.
   */
  public void getProducts(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
	   String web = apiUrl  + "rest/product/list";
     getAPIJsonFile(callback, web, sm.tempdir + "products.json", sm, null);
  }

   /**
    * Updates selected fields of one POD as query parameters through the fire-and-forget postURL.
    * Values are appended as given, so the caller supplies any URL encoding.
    */
   public void updatePods(String cuid, String tag, String location, String receiver) throws Exception {
   	// Anything from the first "--" on is dropped. For example, "P100--2" becomes "P100".
   	if (cuid.indexOf("--") != -1) cuid = cuid.substring(0, cuid.indexOf("--"));
   	String add = "";

   	if (tag != null) add = "tag=" + tag;
  	if (location != null) {
  		if (add.length() == 0){
  		      add = "location=" + location;
  		} else{
  		      add += "&location=" + location;
  		}
  	}

  	if (receiver != null) {
  		if (add.length() == 0){
  		      add = "receiver=" + receiver;
  		} else{
  		      add += "&receiver=" + receiver;
  		}
  	}
	
  	// Only non-null values are joined with "&". For example, tag "t1" and receiver "r1" give
  	// "updateFields/P100?tag=t1&receiver=r1". With all three null the URL ends in a bare "?".
  	String web = apiUrl  + "rest/pod/updateFields/" + cuid + "?" + add;
		postURL(web);
   }

   /**
    * Starts a POST without a body on a worker thread and returns null immediately. The reply is
    * read and discarded, and failures are only printed. SSL setup and any login happen on the
    * calling thread before the worker starts.
    */
   public String postURL(final String web){

    setSSL();
    if (sessionID == null) setSessionID();

    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());

    executor.execute(new Runnable() {
        @Override
        public void run() {
            try {

              URL url = new URL(web);
              HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
              conn.setRequestMethod("POST");
              conn.setDoOutput(true);
              conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionID);
           
              // getResponseCode sends the request. A 2xx status is read from the input stream,
              // anything else from the error stream, so an HTTP error does not throw here.
              int responseCode = conn.getResponseCode();
              InputStream is = (responseCode >= 200 && responseCode < 300)
               ? conn.getInputStream()
               : conn.getErrorStream();

              BufferedReader in = new BufferedReader(new InputStreamReader(is));
              String inputLine;
              StringBuilder response = new StringBuilder();
              while ((inputLine = in.readLine()) != null) {
                  response.append(inputLine);
                }
                in.close();
                
            } catch (Exception r) {
                r.printStackTrace();
            }

            handler.post(new Runnable() {
                 @Override
                 public void run() {
                    
                 }
            });

          }
    });
       // The request is still running, so there is never a result to return.
       return null;
     
   }
 

   /**
    * Marks an asset as maintained. With full set, assID is used as the complete URL. The method
    * always returns null, and the POST runs asynchronously through postURL.
    */
   public JSONArray updateAsset(String assID, boolean full) throws Exception {
     String web = apiUrl + "rest/countit/maintainItem/" + assID;
     if(full) web = assID;
     postURL(web);
     return null;
   }

   /**
    * Splits the person's name into first and last name and forwards everything to the
    * eleven-argument overload, which posts asynchronously. Exceptions thrown while preparing the
    * call are printed, not propagated.
    */
   public void addNewContactperson(final ContactPerson pers, final String poid, final String cuid, final String module) {
        try {                 
            String firstName = pers.name;
            String lastName = null;
            // The split is at the first space of the trimmed name. For example, "First Second
            // Third" gives first name "First" and last name "Second Third". A name without a space
            // goes out whole as firstName with no lastName.
            if (pers.name != null && pers.name.length() > 0 && pers.name.trim().indexOf(" ") != -1) {
                firstName = pers.name.substring(0, pers.name.trim().indexOf(" "));
                lastName = pers.name.substring(pers.name.trim().indexOf(" ") + 1);
            }
            addNewContactperson(pers.id, pers.position, firstName, lastName, pers.phone, pers.email, pers.tag, pers.birthDate, poid, cuid, module);
           
        } catch ( Exception e) {
           e.printStackTrace();
        }
   }

   /**
    * Posts the given IDs as a JSON array to the delete endpoint on a worker thread. The reply is
    * discarded and failures are printed.
    */
   public void delCountitPerson(final ArrayList ids) throws Exception {

     ExecutorService executor = Executors.newSingleThreadExecutor();
     Handler handler = new Handler(Looper.getMainLooper());

     executor.execute(new Runnable() {
        @Override
        public void run() {
          String url = apiUrl + "rest/countitperson/delete";
          String add = "[";
          Iterator itera = ids.iterator();
          while (itera.hasNext()) {
            add += itera.next() + ",";
          }
          // The trailing comma is cut off before the closing bracket. For example, IDs 4 and 9
          // build "[4,9," and become "[4,9]". Elements are written with toString, so string IDs go
          // out unquoted.
          add = add.substring(0, add.length() - 1) + "]";
          try {       
                  restPostRequest(url, add, false);
            } catch ( Exception e) {
                e.printStackTrace();
           }
      
          handler.post(new Runnable() {
            @Override
            public void run() {
       
            }
          });
        }
      });

     }  

  /**
   * Creates or updates one contact person by posting a single-element JSON array on a worker
   * thread. Only non-null fields are included. origid and birthDate are written as bare numbers,
   * the rest as quoted strings.
   */
  public void addNewContactperson(final String origid, final String position, final String firstName, final String lastName, final String phone, 
                                  final String email, final String nfcTag, final Long birthDate, final String poid, final String cuid, final String module) throws Exception {
 
     ExecutorService executor = Executors.newSingleThreadExecutor();
     Handler handler = new Handler(Looper.getMainLooper());

     executor.execute(new Runnable() {
        @Override
        public void run() {
          String add = "[{";
          String url = apiUrl + "rest/countitperson/list";
          // Only the module name "shipit" switches to the contact-person list. Any other value
          // posts to the count-item person list.
          if (module.equals("shipit")) {
            url = apiUrl + "rest/contactperson/list";
          }
          if (origid != null) add += "\"id\":  " + origid + ",";
          if (position != null) add += " \"position\": \"" + position + "\" ,";
          if (firstName != null) add += " \"firstName\": \"" + firstName + "\" ,";
          if (lastName != null) add += " \"lastName\": \"" + lastName + "\",";
          if (phone != null) add += " \"phone\": \"" + phone + "\" ,";
          if (email != null) add += " \"email\": \"" + email + "\" ,";
          if (nfcTag != null) add += " \"nfcTag\": \"" + nfcTag + "\" ,";
          if (birthDate != null) add += " \"birthDate\": " + birthDate + " ,";
          if (poid != null) add += " \"pod\":{\"code\": \"" + poid + "\" },";
          if (cuid != null) add += " \"customer\":{\"code\": \"" + cuid + "\" }";
          // Removes the comma after the last field. customer adds no comma of its own.
          if (add.endsWith(",")) add = add.substring(0,add.length() - 1);
          add += "}]";
          System.out.println("add : " + add + " " + url);
          try {
                 restPostRequest(url, add, false);
            } catch ( Exception e) {
                e.printStackTrace();
            }
      
          handler.post(new Runnable() {
            @Override
            public void run() {
       
            }
          });
        }
      });

     }  


   /**
    * Posts one contact of the given type for a customer on a given day, wrapped as the "json"
    * member of an object inside a one-element array. Runs on a worker thread; the reply is
    * discarded.
    */
   public void addNewSingelDayContactEvent(final String cust, final String day, final String type, final String mana) throws Exception {

         ExecutorService executor = Executors.newSingleThreadExecutor();
         Handler handler = new Handler(Looper.getMainLooper());

         executor.execute(new Runnable() {
            @Override
            public void run() {
                  try {
                      // Parsing the concatenated text into a JSONObject on the next line makes a
                      // value containing a double quote throw before the post.
                      String add = "{\"json\":{\"customer\":\"" + cust + "\",\"singleContacts\":[{\"contactDate\":\"" + day + "\",\"contactType\":\"" +  type + "\"}],\"manager\":\"" + mana + "\"}}";
                      JSONObject payload = new JSONObject(add.toString());
                      JSONArray array = new JSONArray();
                      array.put(payload);
                      restPostRequest(apiUrl + "rest/routecal/list/", array.toString(), false);
                  } catch ( Exception e) {
                      e.printStackTrace();
                  }

                  handler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                  });
                }
            });

   }
			

   /**
    * Posts a new shipping document with its lines on a worker thread. The body uses bare keys such
    * as completedDate instead of quoted JSON names, so the body only works with a receiving parser
    * that tolerates that form.
    */
   public void addNewShiDoc2(final String origid, final String route, final String completedMsisdn, final Date completedDate, final String completedComment, 
                             final String docType, final Vector lines, final String podid) throws Exception {

      ExecutorService executor = Executors.newSingleThreadExecutor();
      Handler handler = new Handler(Looper.getMainLooper());

      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {

        	     // Each optional field after the parent adds its own leading comma, so the text
        	     // reads correctly when the parent is present.
        	     String add = "{";
           	if (origid != null && !origid.equals("-1")) add += "parent: {id: " + origid + "}";

           	if (completedDate != null) add += ", completedDate: " + completedDate.getTime();
           	if (route != null) add += ", cargoRoute: {code: \"" + route + "\"}";
            	if (completedComment != null) add += ", completedComment: \"" + completedComment + "\"";
            	if (docType != null) add += ", docType: \"" + docType + "\"";
            	if (completedMsisdn != null) add += ", completedMsisdn: \"" + completedMsisdn + "\"";
            	if (podid != null) add += ", pod: {code: \"" + podid + "\"}";
            	// deliveryDate is always set to the current time in milliseconds, written as a
            	// quoted string.
            	add += ", deliveryDate: \"" + new Date().getTime() + "\"";

              // Each line element must be a Toode. Two lines give ", lines: [{ pack: {code: \"A\"}
              // , amount: 2}, { ... } ]"; the bracket opens with the first element and closes
              // after the last. An empty vector adds no lines key.
              for (int i=0; i < lines.size(); i++) {

                 Toode tt = (Toode)lines.elementAt(i);
                 if (i != 0) {add += ", ";} else {add += ", lines: [";}
                 add += "{ pack: {code: \"" + tt.ID + "\"} , amount: " + tt.ko +"}";
                 if (i == lines.size() - 1) add += " ]";
                  
             }

              add += "}";

          	  restPostRequest(apiUrl + "rest/shipit/insertDoc", add, false);
                       
          } catch ( Exception e) {
              e.printStackTrace();
          }

          handler.post(new Runnable() {
            @Override
            public void run() {
       
            }
          });
        }
      });

   }   

   
 /**
  * Convenience form that serializes the JSONObject and posts it with POST, dropping the reply
  * text.
  */
 public void restShipDocs(JSONObject json, String url) throws Exception {
      restShipDocs(json.toString(), url, false);
  }

  /**
   * Allows a synchronous post from the calling thread. It sends with PATCH when patch is true,
   * otherwise POST, and returns the reply text.
   */
  public String restShipDocs(String json, String url, boolean patch) throws Exception {

      // A permit-all thread policy stops StrictMode from rejecting network access on this thread,
      // including the main thread. The change stays in effect for the thread after the call
      // returns.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);

       return restPostRequest(url, json, patch);
   }


   /**
    * Posts the loading data of one shipping document on a worker thread, in the same bare-key form
    * as addNewShiDoc2. The reply is discarded.
    */
   public void updateDocsLoading(final int id, final Date loadedDate, final String loadedLocation, final String loadedPlace) throws Exception {

     ExecutorService executor = Executors.newSingleThreadExecutor();
     Handler handler = new Handler(Looper.getMainLooper());

     executor.execute(new Runnable() {
        @Override
        public void run() {
            try {

                String add = "{";
                // An id of 0 or below is omitted, and the next field then starts with a comma
                // right after "{".
                if (id > 0) add += "docId: " + id;
        	  		if (loadedDate != null) add += ", loadedDate: " + loadedDate.getTime();
        	      if (loadedLocation != null) add += ", loadedLocation: \"" + loadedLocation + "\"";
                if (loadedPlace != null) add += ", loadedPlace: \"" + loadedPlace + "\"";
          	 	  add += "}";
	                restPostRequest(apiUrl + "rest/shipit/loaded", add, false);
          	 	
            } catch ( Exception e) {
              e.printStackTrace();
            }
          handler.post(new Runnable() {
            @Override
            public void run() {
       
            }
          });
        }
      });

   }

   /**
    * Posts the completion data of one shipping document, with optional comment, phone number,
    * location and photo file name. Runs on a worker thread; the reply is discarded.
    */
   public void updateShipDocs(final String id, final String completedMsisdn, final Date completedDate, final String completedComment, final String completedLocation, final String photoFilename) throws Exception {

      ExecutorService executor = Executors.newSingleThreadExecutor();
      Handler handler = new Handler(Looper.getMainLooper());

      executor.execute(new Runnable() {
        @Override
        public void run() {
        
          String add = "{";
    	    if (id != null) add += "docId: " + id;
     		  if (completedDate != null) add += ", completedDate: " + completedDate.getTime();
     		  if (completedComment != null) add += ", completedComment: \"" + completedComment + "\"";
     		  if (completedMsisdn != null) add += ", completedMsisdn: \"" + completedMsisdn + "\"";
     		  if (completedLocation != null) add += ", completedLocation: \"" + completedLocation + "\"";
     		  if (photoFilename != null) add += ", photoFilename: \"" + photoFilename + "\"";
     	    add += "}";
           
    	  	try {
    		    restPostRequest(apiUrl + "rest/shipit/complete", add, false);

            } catch (Exception e){
                e.printStackTrace();
            }

          handler.post(new Runnable() {
            @Override
            public void run() {
       
            }
          });
        }
      });

     }  

   /**
    * Sets the delivered amount of one line through path segments. The double goes in Java's
    * default text form, so 2 is sent as "2.0". Always returns null because postURL does.
    */
   public String updateShipDocLine(String id, double amount) throws Exception {
    	String url = apiUrl + "rest/shipit/line/" + id + "/updateDeliveredAmount/" + amount;
    	return postURL(url);
    }

   
   /**
    * Same query building as updatePods, for a customer record, plus the menuCheck field. The POST
    * is fire-and-forget.
    */
   public void updateCustomers(String cuid, String tag, String location, String receiver, String menuCheck) throws Exception {

  	// Drops everything from the first "--" on, so suffixed codes such as "C7--1" address "C7".
  	if (cuid.indexOf("--") != -1) cuid = cuid.substring(0, cuid.indexOf("--"));

  	String add = "";
  	if (tag != null) add = "tag=" + tag;
  	if (location != null) {
  		if (add.length() == 0){
  		    	add = "location=" + location;
  		} else{
  		    	add += "&location=" + location;
  		}
  	}

  	if (receiver != null) {
  		if (add.length() == 0){
  		    	add = "receiver=" + receiver;
  		} else{
  		    	add += "&receiver=" + receiver;
  		}
  	}

    if (menuCheck != null) {
      if (add.length() == 0){
            add = "menuCheck=" + menuCheck;
      } else{
            add += "&menuCheck=" + menuCheck;
      }
    }
	
  	String web = apiUrl + "rest/customer/updateFields/" + cuid + "?" + add;
		postURL(web);
   }

   /**
    * Appends the second argument verbatim as the query string. Despite its name, it must already
    * be in "key=value&key=value" form.
    */
   public void updateCustomers(String code, String json) throws Exception {
    	String web = apiUrl  + "rest/customer/updateFields/" + code + "?" + json;
		postURL(web);
   }

   /**
    * Returns the task list as JSON text. By default it covers tasks closed within the last 30
    * days. With allTasks it switches to all managers and a from/to window from 30 days ago to now,
    * and the closedSince parameter is dropped.
    */
   public String getTaskList(boolean allTasks) throws Exception {
   	Calendar cal = Calendar.getInstance();
   	long now = cal.getTimeInMillis();
    cal.add(Calendar.DAY_OF_YEAR, -30);
    long date = cal.getTimeInMillis();
    String add = "closedSince="+date;
    if(allTasks){
    	add =  "&allManagers=true&to=" + now + "&from=" + date;
    }
    String web = apiUrl + "rest/task/list?"+add;
    return getWebObject(web).toString();
   }

   public String getTaskText() throws Exception {
    String web = apiUrl + "rest/task/text";
    return getWebObject(web).toString();
   }

   public String getTasksByCustomer(String custcode) throws Exception {
       String web = apiUrl + "rest/task/list/byCustomer/" + custcode;
       return getWebObject(web).toString();
    }

   /**
    * completedSince is now minus daysBack days in epoch milliseconds. For example, daysBack 0
    * means tasks completed since this moment.
    */
   public String getTasksByAssetID(String assetid, int daysBack) throws Exception {
    	Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -daysBack);
        long date = cal.getTimeInMillis();

       String web = apiUrl + "rest/task/list/byInventoryItem/" + assetid +"?completedSince=" + date;
       return getWebObject(web).toString();
   }

  /**
   * A non-null filter narrows the list to one route code. The result still goes to pods.json.
   */
  public void getPods(final SalesModule sm, final NetworkUtils.Callback callback, String filter) throws Exception {
       String web = apiUrl + "rest/pod/list";
       if (filter != null) {
       	  web = apiUrl +"rest/pod/byRouteCode/" + filter;
       }
       getAPIJsonFile(callback, web, sm.tempdir + "pods.json", sm, null);
   }


  /**
   * Only active questionnaires are requested and cached as quests.json.
   */
  public void getQuests(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {

     getAPIJsonFile(callback, apiUrl +"rest/questionnaire/list?active=true", sm.tempdir + "quests.json", sm, null);

  }


  /**
   * Double-routing data, cached as drouting.json.
   */
  public void getDoubleRouting(SalesModule sm, final NetworkUtils.Callback callback) throws Exception {
     String web = apiUrl+"rest/routecal/double" ;
       getAPIJsonFile(callback, web, sm.tempdir + "drouting.json", sm, null);
  }


	/**
	 * Logs in with the stripped user code, pass and company, and keeps the JSESSIONID cookie from
	 * the reply headers. The reply body is not read. Without a user it does nothing. If no cookie
	 * arrives, sessionID stays null and the next request tries again.
	 */
	public void setSessionID() {
         
      if (getUserx() != null) {
        try {
            URL url = new URL(apiUrl+ "rest/login");

            // The login body uses bare keys, and values are inserted unescaped, so a quote in the
            // password changes the body.
            String login = "{username: \"" + getUserx() + "\", password: \"" + pass + "\", company: \"" + company + "\"}";
            setSSL();

      		  HttpsURLConnection connection;
            
      			connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            
            byte[] input = login.getBytes("utf-8");
            os.write(input, 0, input.length);

            
            // Reading a header makes the connection send the body written above and wait for the
            // response headers.
            String cookies = connection.getHeaderField("Set-Cookie");
            if (cookies == null) {

          	} else {

	            for (String cookie : cookies.split(";")) {
	              if (cookie.trim().startsWith("JSESSIONID")) {
	                // Example: "JSESSIONID=abc123; Path=/rest" splits at ";" into
	                // "JSESSIONID=abc123", and the part after "=" is stored as "abc123". The
	                // method returns at the first match.
	                sessionID = cookie.split("=")[1];
	                return;
	              }
	            }
            }

        } catch (SSLHandshakeException u) {
          u.printStackTrace();
          // On a handshake failure the field sm and the ping address are passed to
          // NetworkUtils.getRemoteCert. Its callback only prints, and sessionID remains null.
          NetworkUtils.getRemoteCert(apiUrl + "rest/ping", sm,
            new NetworkUtils.Callback() {

            @Override
            public void onResult(Object result) {
              String res = (String) result;
              System.out.println("SessionID new cert " +  res);
            }
          });
        }
         catch (Exception e) {
            // Other exceptions are swallowed; only those whose text mentions a handshake are
            // printed.
            if (e.toString().contains("Handshake")) {
            	e.printStackTrace();
          }
        }
      }
    }

    /**
     * Builds a TLS context whose trust store holds only the certificate read from
     * appDir/mobile/temp. It installs that context as the default socket factory for every
     * HttpsURLConnection opened afterwards in the process. If the file cannot be read or parsed,
     * the failure is printed and the previous default stays in place.
     */
    private void setSSL() {
        
        try {

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // The path comes from the field sm, not from any SalesModule argument of the calling
            // method.
            String certificate = sm.appDir + "/mobile/temp/mobitrek.pem";

            // Load certificate from file
            X509Certificate caCert;
            try (FileInputStream fis = new FileInputStream(certificate)) {
                caCert = (X509Certificate) cf.generateCertificate(fis);
            }

            // Create a KeyStore and add the certificate
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store in memory, which then holds just this one
            // entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("caCert", caCert);

            // Create a TrustManager that trusts the certificate in the KeyStore
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            // Create an SSLContext with the custom TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is presented.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());

            // Set the custom SSLContext as default
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

        } catch (Exception e) {
          e.printStackTrace();
        }

    }


   /**
    * Synchronizes product files on a worker thread. It marks main photos on known products,
    * downloads other product files into appDir/docs, optionally fetches pictures, and then reloads
    * pictures and documents through sm.loader. The callback gets "done" afterwards, even when the
    * product fetch failed.
    */
   public void getProductHasFiles(final SalesModule sm, final NetworkUtils.Callback callback) throws Exception {

         ExecutorService executor = Executors.newSingleThreadExecutor();
         Handler handler = new Handler(Looper.getMainLooper());

         executor.execute(new Runnable() {
            @Override
            public void run() {

              String PATHI = sm.appDir + "/docs/";
      			  final File dds = new File(PATHI);
      			  if (!dds.exists()) dds.mkdir();

              // The login runs on the worker thread here, unlike getGenDocs, which logs in before
              // starting its worker.
              if (sessionID == null) {
                  setSessionID();
              }

              boolean loadPhotos = false;

			  try {

                  // The product "id" must be a JSON integer, because it is cast to Long. Products
                  // with zero or no numberOfFiles cost no extra request.
                  org.json.simple.JSONArray list = (org.json.simple.JSONArray) getWebObject(apiUrl + "rest/product/list?hasFiles=true");
            	  Iterator iterato = list.iterator();
            	  while (iterato.hasNext()) {
                          org.json.simple.JSONObject prodJson = (org.json.simple.JSONObject) iterato.next();
                          String prod = (String)prodJson.get("code");
                          String prodid = (Long)prodJson.get("id") + "";
                          Long numberOfFiles = (Long)prodJson.get("numberOfFiles");

                        // Products unknown to the local catalogue sm.tooted are skipped, so their
                        // files are never fetched.
                        if (numberOfFiles != null && numberOfFiles > 0) {
                          Product pro = sm.tooted.get(prod);
                          if (pro != null) {
                              org.json.simple.JSONArray prodFiles = getProductFiles(prodid);
                              Iterator<org.json.simple.JSONObject> iteratoe = prodFiles.iterator();
                              while (iteratoe.hasNext()) {
                                  org.json.simple.JSONObject fileJson = iteratoe.next();	 
					                        String url = (String)fileJson.get("url"); 
					                        boolean photo = false;
                                  try {
                                  	   // A missing or non-boolean "mainPhoto" fails the cast and
                                  	   // leaves photo false, so the file is treated as a document.
                                  	   photo = (boolean)fileJson.get("mainPhoto");
                                    }catch (Exception eee){
                                    	
                                    }
                                  

                                  if (photo){
                                    // A "|" is inserted before the image extension. For example,
                                    // "img/55.jpg" becomes "img/55|.jpg". Only the four listed
                                    // spellings of jpg and png are changed.
                                    pro.setPhotoid(url.replace(".jpg", "|.jpg").replace(".JPG", "|.JPG").replace(".PNG", "|.PNG").replace(".png", "|.png"));
                                    pro.setHasPicture(true);
                                    loadPhotos = true;
                                  } else {

                                      // The stored name is the last URL segment with the server
                                      // product ID replaced by the local product ID, prefixed with
                                      // "P_". For example, ".../55_manual.pdf" with local ID "A1"
                                      // becomes "P_A1_manual.pdf". replaceAll treats prodid as a
                                      // regular expression, which numeric IDs satisfy.
                                      String fname = "P_" + url.substring(url.lastIndexOf("/") + 1).replaceAll(prodid, pro.getID());
                                   
                                         String fil = PATHI + fname;
                                         File doc = new File(fil);

                                         // Existing files are kept even if they changed on the
                                         // server; only absent ones are downloaded, through
                                         // getWEBFile without the session cookie.
                                         if (!doc.exists()) {
                                            File v = new File(PATHI, fname);

                						                if (!getWEBFile(url.replaceAll("%", "%25").replaceAll(" ", "%20"), v.getAbsolutePath(), sm)) {
                                              System.out.println("Eisalvetatud");

                                            }
                                        
                                         }
                                    }
                              }
                              
                          }
                        }
                        
            	}
              } catch (Exception e) {
                  sm.setStatus(R.string.missingcon);
                  e.printStackTrace();
              }
                
              // Pictures are fetched when a picture URL property is configured or when this run
              // marked at least one main photo.
              if (sm.mjProps.getProperty("picturl") != null || loadPhotos) {
               try {
                    sm.downloadPicturesURL(null, 2);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }

              }

              // The loader reload runs whether the sync succeeded or not, so the views always see
              // the current local files.
              sm.loader.loadPictures();
              sm.loader.loadDocs();
                
                final String response = "done";
		
		            handler.post(new Runnable() {
                  @Override
                  public void run() {
                       callback.onResult(response);  // runs on the UI thread
                   }
                });
            }
        });       
    }

  /**
   * Synchronous list of one customer's files. The reply must be a JSON array for the cast.
   */
  public org.json.simple.JSONArray getCustomerFiles(String custid) throws Exception {
       	return (org.json.simple.JSONArray)getWebObject(apiUrl + "rest/customer/" + custid + "/files");
  }

  /**
   * Logs in and applies the server settings carried in the login reply. It fills mjProps,
   * SalesModule fields and shared preferences, then runs Utils.loadSystemSettings and posts the
   * raw reply to the callback. This login reads the reply body and never sets sessionID.
   */
  public  void loginAndLoadSettings(final SalesModule sm, final NetworkUtils.Callback callback) {
      // Runs on the calling thread before the worker starts, so the login below uses the
      // certificate-based socket factory.
      setSSL();
      ExecutorService executor = Executors.newSingleThreadExecutor();
      Handler handler = new Handler(Looper.getMainLooper());

      executor.execute(new Runnable() {
          @Override
          public void run() {
                String response = "";
              try {
                  URL url = new URL(apiUrl + "rest/login");
                  String login = "{username: \"" + getUserx() + "\", password: \"" + pass + "\", company: \"" + company + "\"}";

                  HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                  connection.setRequestMethod("POST");
                  connection.setRequestProperty("Content-Type", "application/json");
                  connection.setDoOutput(true);

                  OutputStream os = connection.getOutputStream();
                  byte[] input = login.getBytes("utf-8");
                  os.write(input, 0, input.length);

                  // A non-2xx status makes getInputStream throw. That skips all settings and
                  // leaves response empty, and the catch then only reacts to a "Login failed!"
                  // message.
                  BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                  StringBuilder responseBuilder = new StringBuilder();
                  String responseLine;
                  while ((responseLine = br.readLine()) != null) {
                      responseBuilder.append(responseLine.trim());
                  }

                  response = responseBuilder.toString();
                  
    		          JSONParser parser = new JSONParser();
    		          org.json.simple.JSONObject asi = (org.json.simple.JSONObject)parser.parse(response);

                  try {
                      // The login time is written to logincheck.json. A write failure is ignored.
                      Utils.saveToFile(sm.tempdir + "logincheck.json", Calendar.getInstance().getTimeInMillis() + "");
                  } catch (Exception e) {
                  }

                  // Values go in as text through String.valueOf, so an absent key becomes the
                  // string "null" rather than removing the entry.
                  sm.mjProps.put("base.currency", "" + String.valueOf(asi.get("currency")));
                  sm.mjProps.put("vat", "" + String.valueOf(asi.get("vatRate")));
                  try {
                      // A rate that is not a number, including "null", leaves the previous
                      // vatpercent unchanged.
                      sm.vatpercent = Double.parseDouble("" + String.valueOf(asi.get("vatRate")));
                  } catch (Exception e) {
                  }
                     
                  // The edits made below are committed only inside the settings branch. A reply
                  // without a settings object therefore stores vat, currency and allowOrder in
                  // mjProps but not in shared preferences.
                  SharedPreferences.Editor editor = sm.sharedPrefs.edit();
                  editor.putString("vat", "" +String.valueOf(asi.get("vatRate")));
                  editor.putString("base.currency", "" + String.valueOf(asi.get("currency")));
                  if (asi.get("allowOrder") != null){
                      boolean bb = true;
                      // Only the exact text "false" disables ordering. Any other present value,
                      // such as "no", stores true.
                      if ("false".equals("" + String.valueOf(asi.get("allowOrder")))) bb = false;
                      editor.putBoolean("allowOrder", bb);
                  }

                  org.json.simple.JSONObject startPoint = (org.json.simple.JSONObject)asi.get("startPoint");
                  if (startPoint != null){
                      try {
                          // The start address is turned into coordinates through
                          // Utils.getLocationInfo and getLatLong. A lookup failure keeps the
                          // previous myEndLocation.
                          sm.myEndLocation = Utils.getLatLong(Utils.getLocationInfo("" + String.valueOf(startPoint.get("formatted_address"))));
                      } catch (Exception ee){
                         
                      }
                  }

                  org.json.simple.JSONObject settings = (org.json.simple.JSONObject)asi.get("settings");

                  if (settings != null) {

                    org.json.simple.JSONObject routeCal = (org.json.simple.JSONObject)settings.get("routeCal");
                    org.json.simple.JSONObject pro = (org.json.simple.JSONObject)settings.get("props");
                    org.json.simple.JSONArray shipit = (org.json.simple.JSONArray)settings.get("shipit");
                    // Every array element may set any of the listed flags, and later elements
                    // overwrite earlier ones. The casts need real JSON booleans; a string value
                    // throws, and the outer catch then skips the commit.
                    if (shipit != null) {
                        Iterator<org.json.simple.JSONObject> iterator = shipit.iterator();
                        while (iterator.hasNext()) {

                            org.json.simple.JSONObject shipitJson = iterator.next();
                            if (shipitJson.get("shipit.askreturn") != null) editor.putBoolean("shipit.askreturn", (Boolean)shipitJson.get("shipit.askreturn"));
                            if (shipitJson.get("shipit.noadress") != null) editor.putBoolean("shipit.noadress", (Boolean)shipitJson.get("shipit.noadress"));
                            if (shipitJson.get("shipit.askconfirm") != null) editor.putBoolean("shipit.askconfirm", (Boolean)shipitJson.get("shipit.askconfirm"));
                            if (shipitJson.get("shipit.nochanges") != null) {
                                editor.putBoolean("shipit.nochanges", (Boolean)shipitJson.get("shipit.nochanges"));
                            }
                            if (shipitJson.get("shipit.confirmtwice") != null) editor.putBoolean("shipit.confirmtwice", (Boolean)shipitJson.get("shipit.confirmtwice"));

                        }
                    }

               
                      // Both cycle values must be JSON integers because they are cast to Long.
                      if (routeCal != null) {
                          if (routeCal.get("cycleStart") != null) {
                              editor.putLong("routecal.cycleStart", (Long)routeCal.get("cycleStart"));
                          }
                          if (routeCal.get("cycleLength") != null) {
                              editor.putLong("routecal.cycleLength", (Long)routeCal.get("cycleLength"));
                          }
                      }


                    if (pro != null) {
	

                      if (pro.get("zip.password") != null) editor.putString("zip.password", (String)pro.get("zip.password"));
                      // Replaces any earlier reasons with the comma-separated list, each piece
                      // passed through Utils.deCode.
                      if (pro.get("contact.reasons") != null) {
                          sm.reasonsWeb = new Vector();
                          String reasons = (String)pro.get("contact.reasons");
                          StringTokenizer st = new StringTokenizer(reasons, ",");
                          while (st.hasMoreElements()) {
                              sm.reasonsWeb.add(Utils.deCode(st.nextElement() + ""));
                          }
                      }

                      if (pro.get("tehniklabel2") != null) editor.putBoolean("tehniklabel2", Utils.getJSONBooly(pro, "tehniklabel2"));
        		              if (pro.get("memo.button") != null) editor.putBoolean("memo.button", Utils.getJSONBooly(pro, "memo.button"));
                      if (pro.get("persdata.nosplit") != null) editor.putBoolean("persdata.nosplit", Utils.getJSONBooly(pro, "persdata.nosplit"));	

                      if (pro.get("dealer.selector") != null) editor.putBoolean("dealer.selector", Utils.getJSONBooly(pro, "dealer.selector")); 
                      if (pro.get("custlist.smaller") != null) editor.putBoolean("custlist.smaller", Utils.getJSONBooly(pro, "custlist.smaller")); 
                      if (pro.get("dealerbtn.show") != null) editor.putBoolean("dealerbtn.show", Utils.getJSONBooly(pro, "dealerbtn.show")); 
                      if (pro.get("credit.showbypayer") != null) editor.putBoolean("credit.showbypayer", Utils.getJSONBooly(pro, "credit.showbypayer")); 
                      if (pro.get("send.debitory.info") != null) editor.putBoolean("send.debitory.info", Utils.getJSONBooly(pro, "send.debitory.info")); 
                      if (pro.get("noblock") != null) editor.putBoolean("noblock", Utils.getJSONBooly(pro, "noblock")); 
                      if (pro.get("allowblocksales") != null) editor.putBoolean("allowblocksales", Utils.getJSONBooly(pro, "allowblocksales"));
		
                      if (pro.get("minsum.allowsell") != null) editor.putBoolean("minsum.allowsell", Utils.getJSONBooly(pro, "minsum.allowsell")); 
		
                      if (pro.get("loadsugg") != null) editor.putBoolean("loadsugg", Utils.getJSONBooly(pro, "loadsugg"));
                      if (pro.get("must.show") != null) editor.putBoolean("must.show", Utils.getJSONBooly(pro, "must.show"));	
                      if (pro.get("noshipdate") != null) editor.putBoolean("noshipdate", Utils.getJSONBooly(pro, "noshipdate")); 	
                      if (pro.get("free.ware") != null) editor.putString("free.ware", (String)pro.get("free.ware"));	

                      if (pro.get("quest.addBarcodeBtn") != null) editor.putBoolean("quest.addBarcodeBtn", Utils.getJSONBooly(pro, "quest.addBarcodeBtn"));
                      if (pro.get("free.ware2") != null) editor.putString("free.ware2", (String)pro.get("free.ware2"));
                      if (pro.get("groupbtn.color.char") != null) editor.putString("groupbtn.color.char", (String)pro.get("groupbtn.color.char"));
                      if (pro.get("pict.highres") != null) editor.putBoolean("pict.highres", Utils.getJSONBooly(pro, "pict.highres")); 
                      // The key is not written to the preferences editor. It goes through
                      // CryptoUtils.encrypt and is stored with Utils.saveEncryptedToken.
                      if (pro.get("sgapikey") != null) {
                            CryptoUtils.EncryptedData encrypted = CryptoUtils.encrypt("" + String.valueOf(pro.get("sgapikey")));
                            Utils.saveEncryptedToken(sm, encrypted);
                      } 


                      if (pro.get("merc.tasking.currcust") != null) editor.putBoolean("merc.tasking.currcust", Utils.getJSONBooly(pro, "merc.tasking.currcust"));
                      if (pro.get("quest.force.total") != null) editor.putBoolean("quest.force.total", Utils.getJSONBooly(pro, "quest.force.total")); 
        					    if (pro.get("photo.clean.days.long") != null) editor.putBoolean("photo.clean.days.long", Utils.getJSONBooly(pro, "photo.clean.days.long"));				
        					    if (pro.get("prodlist.showlineinfo") != null) editor.putBoolean("prodlist.showlineinfo", Utils.getJSONBooly(pro, "prodlist.showlineinfo")); 
        					    if (pro.get("custname.addaddress") != null) editor.putBoolean("custname.addaddress", Utils.getJSONBooly(pro, "custname.addaddress"));
        					    if (pro.get("indirect.nodiscount") != null) editor.putBoolean("indirect.nodiscount", Utils.getJSONBooly(pro, "indirect.nodiscount"));
        					    if (pro.get("contactcard.mustname") != null) editor.putBoolean("contactcard.mustname", Utils.getJSONBooly(pro, "contactcard.mustname"));
        					    if (pro.get("contactcard.mustemail") != null) editor.putBoolean("contactcard.mustemail", Utils.getJSONBooly(pro, "contactcard.mustemail"));
        					    if (pro.get("contactcard.mustphone") != null) editor.putBoolean("contactcard.mustphone", Utils.getJSONBooly(pro, "contactcard.mustphone"));
        	
        					    if (pro.get("show.newcustitem") != null) editor.putBoolean("show.newcustitem", Utils.getJSONBooly(pro, "show.newcustitem"));
        					    if (pro.get("reasontext") != null) editor.putString("reasontext", (String)pro.get("reasontext")); 
        					    if (pro.get("forced.showreport") != null) editor.putBoolean("forced.showreport", Utils.getJSONBooly(pro, "forced.showreport")); 
        	
        					    if (pro.get("show.contactpersonitem") != null) editor.putBoolean("show.contactpersonitem", Utils.getJSONBooly(pro, "show.contactpersonitem")); 
        					    
        					    if (pro.get("dealermode") != null) editor.putBoolean("dealermode", Utils.getJSONBooly(pro, "dealermode"));


                      	if (pro.get("addApplyPromoBtnStart") != null) editor.putBoolean("addApplyPromoBtnStart", Utils.getJSONBooly(pro, "addApplyPromoBtnStart"));
                        if (pro.get("addTopButtontoStart") != null) editor.putBoolean("addTopButtontoStart", Utils.getJSONBooly(pro, "addTopButtontoStart"));
                        if (pro.get("addNewButtontoStart") != null) editor.putBoolean("addNewButtontoStart", Utils.getJSONBooly(pro, "addNewButtontoStart"));
                        if (pro.get("addSmallBtnStart") != null) editor.putBoolean("addSmallBtnStart", Utils.getJSONBooly(pro, "addSmallBtnStart"));
                        if (pro.get("addCampBtnsStart") != null) editor.putBoolean("addCampBtnsStart", Utils.getJSONBooly(pro, "addCampBtnsStart"));
                        if (pro.get("addOutButtontoStart") != null) editor.putBoolean("addOutButtontoStart", Utils.getJSONBooly(pro, "addOutButtontoStart"));
                        if (pro.get("addMissingBtnStart") != null) editor.putBoolean("addMissingBtnStart", Utils.getJSONBooly(pro, "addMissingBtnStart"));

                        if (pro.get("ask.confsending") != null) editor.putBoolean("ask.confsending", Utils.getJSONBooly(pro, "ask.confsending"));
                        if (pro.get("ask.outcome") != null) editor.putBoolean("ask.outcome", Utils.getJSONBooly(pro, "ask.outcome"));

                        if (pro.get("prodanalogmode") != null) editor.putBoolean("prodanalogmode", Utils.getJSONBooly(pro, "prodanalogmode"));

                        if (pro.get("aws.send") != null) editor.putString("aws.send", (String)pro.get("aws.send"));
                        if (pro.get("console.showreference") != null) editor.putBoolean("console.showreference", Utils.getJSONBooly(pro, "console.showreference"));

                        if (pro.get("dealer.default") != null) editor.putString("dealer.default", (String)pro.get("dealer.default"));

                        if (pro.get("web.loadcustdocs") != null) editor.putBoolean("web.loadcustdocs", Utils.getJSONBooly(pro, "web.loadcustdocs"));

                        if (pro.get("l5.button") != null) editor.putBoolean("l5.button", Utils.getJSONBooly(pro, "l5.button"));
                        if (pro.get("audit.excel") != null) editor.putBoolean("audit.excel", Utils.getJSONBooly(pro, "audit.excel"));
                        if (pro.get("cust.sync.indirect") != null) editor.putBoolean("cust.sync.indirect", (Boolean)pro.get("cust.sync.indirect"));
                        if (pro.get("formurl") != null) editor.putString("formurl", (String)pro.get("formurl"));
                        if (pro.get("custdetail") != null) editor.putBoolean("custdetail", Utils.getJSONBooly(pro, "custdetail"));
                        if (pro.get("assets") != null) editor.putBoolean("assets", Utils.getJSONBooly(pro, "assets"));
                        if (pro.get("sendSVreport") != null) editor.putBoolean("sendSVreport", Utils.getJSONBooly(pro, "sendSVreport"));
                        if (pro.get("exp.driver") != null) editor.putString("exp.driver", (String)pro.get("exp.driver"));
                        if (pro.get("order.intent") != null) editor.putBoolean("order.intent", Utils.getJSONBooly(pro, "order.intent"));
                        if (pro.get("task.showall") != null) editor.putBoolean("task.showall", Utils.getJSONBooly(pro, "task.showall"));
                        if (pro.get("amountbox.shopversion") != null) editor.putBoolean("amountbox.shopversion", Utils.getJSONBooly(pro, "amountbox.shopversion"));
                        if (pro.get("inventory.barcodebtn") != null) editor.putBoolean("inventory.barcodebtn", Utils.getJSONBooly(pro, "inventory.barcodebtn"));

                     }

                    // settings only applied in console or supervisor mode
                    if (pro != null && (sm.consoleMode || sm.SUPERVISOR_MODE)) {


                      // Only the presence of the key matters; the stored filter is always the
                      // resource string, whatever value the server sent.
                      if (pro.get("swipeFilterNew") != null) editor.putString("swipeFilterNew", sm.getStringR(R.string.swipeFilter2));
                      if (pro.get("task.showall") != null) editor.putBoolean("task.showall", Utils.getJSONBooly(pro, "task.showall"));
                      if (pro.get("opportunity.button") != null) editor.putBoolean("opportunity.button", Utils.getJSONBooly(pro, "opportunity.button"));

                      if (pro.get("planner.asktime") != null) editor.putBoolean("planner.asktime", Utils.getJSONBooly(pro, "planner.asktime"));
                      if (pro.get("sync.photos") != null) editor.putBoolean("sync.photos", Utils.getJSONBooly(pro, "sync.photos"));
                      if (pro.get("shared.swipeSort") != null) editor.putBoolean("shared.swipeSort", Utils.getJSONBooly(pro, "shared.swipeSort"));  
                      if (pro.get("svmarked.button") != null) editor.putBoolean("svmarked.button", Utils.getJSONBooly(pro, "svmarked.button"));  
                      if (pro.get("opportunity.button") != null) editor.putBoolean("opportunity.button", Utils.getJSONBooly(pro, "opportunity.button")); 
                      if (pro.get("noale.button") != null) editor.putBoolean("noale.button", Utils.getJSONBooly(pro, "noale.button")); 

                      if (pro.get("tictactoe.button") != null) editor.putBoolean("tictactoe.button", Utils.getJSONBooly(pro, "tictactoe.button")); 
                      if (pro.get("supervisor.history.button") != null) editor.putBoolean("supervisor.history.button", Utils.getJSONBooly(pro, "supervisor.history.button")); 		 
                      if (pro.get("numberWhitUnit") != null) editor.putBoolean("numberWhitUnit", Utils.getJSONBooly(pro, "numberWhitUnit")); 
                      if (pro.get("showPriceBold") != null) editor.putBoolean("showPriceBold", Utils.getJSONBooly(pro, "showPriceBold")); 
                      // Some server keys are stored under other local names: shared.addGR1Buttons
                      // as addGR1Line, shared.showSmallIcon as showSmallIcon, and nobaseprice as
                      // priceNot.
                      if (pro.get("shared.addGR1Buttons") != null) editor.putBoolean("addGR1Line", Utils.getJSONBooly(pro, "shared.addGR1Buttons")); 
                      if (pro.get("shared.showSmallIcon") != null) editor.putBoolean("showSmallIcon", Utils.getJSONBooly(pro, "shared.showSmallIcon"));  

                      // These camera options are applied only when true; false leaves the local
                      // choice alone. camShowPanel is handled after camNoWatermark, so with both
                      // true pictureextra ends as pictureextra2.
                      if (pro.get("shared.camQualityFine") != null && Utils.getJSONBooly(pro, "shared.camQualityFine")) editor.putString("picturequality", sm.getStringR(R.string.picturequality2));
                      if (pro.get("shared.picturemultitag") != null  && Utils.getJSONBooly(pro, "shared.picturemultitag")) editor.putBoolean("picturemultitag", Utils.getJSONBooly(pro, "shared.picturemultitag"));
                      if (pro.get("shared.camNoWatermark") != null && Utils.getJSONBooly(pro, "shared.camNoWatermark")) editor.putString("pictureextra", sm.getStringR(R.string.pictureextra3));
                      if (pro.get("shared.camShowPanel") != null && Utils.getJSONBooly(pro, "shared.camShowPanel")) editor.putString("pictureextra", sm.getStringR(R.string.pictureextra2));
                      if (pro.get("info.novat") != null) editor.putBoolean("info.novat", Utils.getJSONBooly(pro, "info.novat")); 
                      if (pro.get("order.unitsinlist") != null) editor.putBoolean("order.unitsinlist", Utils.getJSONBooly(pro, "order.unitsinlist")); 
                      if (pro.get("allow.order") != null) editor.putBoolean("allow.order", Utils.getJSONBooly(pro, "allow.order")); 
                                                    

                      if (pro.get("custdetail") != null) editor.putBoolean("custdetail", Utils.getJSONBooly(pro, "custdetail")); 
                      if (pro.get("nobaseprice") != null) editor.putBoolean("priceNot", Utils.getJSONBooly(pro, "nobaseprice")); 

                      if (pro.get("treeGroup") != null) {
                        editor.putBoolean("treeGroup", Utils.getJSONBooly(pro, "treeGroup"));
                        if (Utils.getJSONBooly(pro, "treeGroup"))  sm.treeGroup = true;
                      }


                      if (pro.get("groupint") != null) editor.putLong("groupint", (Long)pro.get("groupint"));

                      if (pro.get("listing.button") != null) editor.putBoolean("listing.button", Utils.getJSONBooly(pro, "listing.button"));
                      if (pro.get("dataurl") != null) editor.putString("dataurl", (String)pro.get("dataurl"));
                      if (pro.get("tester.button") != null) editor.putBoolean("tester.button", Utils.getJSONBooly(pro, "tester.button"));
                      if (pro.get("must.button") != null) editor.putBoolean("must.button", Utils.getJSONBooly(pro, "must.button"));
                      if (pro.get("bigger.disc.addcomment") != null) editor.putBoolean("bigger.disc.addcomment", Utils.getJSONBooly(pro, "bigger.disc.addcomment"));
                      if (pro.get("merc.wholeday") != null) editor.putBoolean("merc.wholeday", Utils.getJSONBooly(pro, "merc.wholeday"));
                      if (pro.get("returnmode") != null) editor.putBoolean("returnmode", Utils.getJSONBooly(pro, "returnmode"));
                      if (pro.get("abiurl") != null) editor.putString("abiurl", (String)pro.get("abiurl"));
                      if (pro.get("console.useownzip") != null) editor.putBoolean("console.useownzip", Utils.getJSONBooly(pro, "console.useownzip"));
                      if (pro.get("showWarehouseDialog") != null) editor.putBoolean("showWarehouseDialog", Utils.getJSONBooly(pro, "showWarehouseDialog"));
                      if (pro.get("supervisor.button.prod") != null) editor.putBoolean("supervisor.button.prod", Utils.getJSONBooly(pro, "supervisor.button.prod"));
                      if (pro.get("supervisor.button.olnyfix") != null) editor.putBoolean("supervisor.button.olnyfix", Utils.getJSONBooly(pro, "supervisor.button.olnyfix"));
                      if (pro.get("oos.button") != null) editor.putBoolean("oos.button", Utils.getJSONBooly(pro, "oos.button"));
                         




                      if (pro.get("tehnikmail") != null) editor.putString("tehnikmail", (String)pro.get("tehnikmail")); 
                      if (pro.get("logistmail") != null) editor.putString("logistmail", (String)pro.get("logistmail")); 
                      if (pro.get("officemail") != null) editor.putString("officemail", (String)pro.get("officemail")); 
                      if (pro.get("managerinfomail") != null) editor.putString("managerinfomail", (String)pro.get("managerinfomail")); 

                      if (pro.get("picturl") != null)	editor.putString("picturl", (String)pro.get("picturl"));
                      if (pro.get("refstock") != null) editor.putBoolean("refstock", Utils.getJSONBooly(pro, "refstock")); 

                        // Set in console or supervisor mode before the server value is read, so it
                        // stays true unless the reply carries amountbox.discount.
                        editor.putBoolean("amountbox.discount", true); 

                        if (pro.get("refstockurl") != null) editor.putString("refstockurl", (String)pro.get("refstockurl"));
                        if (pro.get("aws.send") != null) editor.putString("aws.send", (String)pro.get("aws.send"));

                        if (pro.get("inventoryscanning") != null) editor.putBoolean("inventoryscanning", Utils.getJSONBooly(pro, "inventoryscanning")); 
                        if (pro.get("inventoryscanning.location") != null) editor.putBoolean("inventoryscanning.location", Utils.getJSONBooly(pro, "inventoryscanning.location")); 	
                        if (pro.get("rau.button") != null) editor.putBoolean("rau.button", Utils.getJSONBooly(pro, "rau.button")); 

                        if (pro.get("sendmanalocation") != null) {

                            editor.putBoolean("sendmanalocation", Utils.getJSONBooly(pro, "sendmanalocation")); 

                            // copy the console login to the location service preferences
                            SharedPreferences.Editor editor21 = sm.sharedPrefsService.edit();
                            // Uses a separate editor on the service preferences and commits at
                            // once, independent of the main commit below. Any consoleuser missing
                            // from sharedPrefs is copied as null.
                            editor21.putBoolean("consolemode", true);
                            editor21.putString("consoleuser", sm.sharedPrefs.getString("consoleuser", null));
                            editor21.putString("consolepass", sm.sharedPrefs.getString("consolepass", null));
                            editor21.putString("consolename", sm.sharedPrefs.getString("consolename", null));
                            editor21.putString("consolelang", sm.lang);
                            editor21.putString("consolecompany", sm.sharedPrefs.getString("consolecompany", null));
                            editor21.commit();

                        } 

                        if (pro.get("email") != null) editor.putString("email", (String)pro.get("email")); 
                        if (pro.get("from") != null) editor.putString("from", (String)pro.get("from")); 
                        if (pro.get("smtphost") != null) editor.putString("smtphost", (String)pro.get("smtphost")); 
                        if (pro.get("web.countit") != null) editor.putBoolean("web.countit", Utils.getJSONBooly(pro, "web.countit")); 	
                        if (pro.get("send.oosmail") != null) editor.putBoolean("send.oosmail", Utils.getJSONBooly(pro, "send.oosmail")); 
                        if (pro.get("forcelocation") != null) editor.putBoolean("forcelocation", Utils.getJSONBooly(pro, "forcelocation")); 
                        if (pro.get("chart.inmenu") != null) editor.putBoolean("chart.inmenu", Utils.getJSONBooly(pro, "chart.inmenu")); 
                        if (pro.get("topstatus.icon") != null) editor.putBoolean("topstatus.icon", Utils.getJSONBooly(pro, "topstatus.icon")); 
                        if (pro.get("newstatus.icon") != null) editor.putBoolean("newstatus.icon", Utils.getJSONBooly(pro, "newstatus.icon")); 
                        if (pro.get("higherstatus.icon") != null) editor.putBoolean("higherstatus.icon", Utils.getJSONBooly(pro, "higherstatus.icon")); 
                        if (pro.get("lowerstatus.icon") != null) editor.putBoolean("lowerstatus.icon", Utils.getJSONBooly(pro, "lowerstatus.icon")); 	
                        if (pro.get("discbox.std") != null) editor.putBoolean("discbox.std", Utils.getJSONBooly(pro, "discbox.std"));

                        if (pro.get("owncompanyname") != null) editor.putString("owncompanyname", (String)pro.get("owncompanyname"));	
                        if (pro.get("einaitavolg") != null) editor.putBoolean("einaitavolg", Utils.getJSONBooly(pro, "einaitavolg"));
                        if (pro.get("historyDays") != null) editor.putLong("historyDays", (Long)pro.get("historyDays"));
                        if (pro.get("svatria") != null) editor.putBoolean("svatria", Utils.getJSONBooly(pro, "svatria"));

                        if (pro.get("smtp.user") != null) editor.putString("smtp.user", (String)pro.get("smtp.user"));
                        if (pro.get("addCampBtnsStart") != null) editor.putBoolean("addCampBtnsStart", Utils.getJSONBooly(pro, "addCampBtnsStart"));
                        if (pro.get("smtp.password") != null) editor.putString("smtp.password", (String)pro.get("smtp.password"));
                        if (pro.get("timer.ask") != null) editor.putBoolean("timer.ask", Utils.getJSONBooly(pro, "timer.ask"));
                        if (pro.get("dist.button") != null) editor.putBoolean("dist.button", Utils.getJSONBooly(pro, "dist.button"));
                        if (pro.get("product.button") != null) editor.putBoolean("product.button", Utils.getJSONBooly(pro, "product.button"));
                        if (pro.get("smtp.port") != null) editor.putString("smtp.port", (String)pro.get("smtp.port"));
                        if (pro.get("smtp.ssl") != null) editor.putBoolean("smtp.ssl", Utils.getJSONBooly(pro, "smtp.ssl"));
                        if (pro.get("prodreturn.choice") != null) editor.putBoolean("prodreturn.choice", Utils.getJSONBooly(pro, "prodreturn.choice"));
                        if (pro.get("smtp.plain") != null) editor.putBoolean("smtp.plain", Utils.getJSONBooly(pro, "smtp.plain"));
                        if (pro.get("smtp.noauth") != null) {
                          editor.putBoolean("smtp.noauth", Utils.getJSONBooly(pro, "smtp.noauth"));
                          // The mjProps flag becomes true whenever the key is present, whatever
                          // its value. The same holds for smtp.sendgrid and amountbox.discount.
                          sm.mjProps.put("smtp.noauth", true);
                        }

                        if (pro.get("smtp.sendgrid") != null) {
                          editor.putBoolean("smtp.sendgrid", Utils.getJSONBooly(pro, "smtp.sendgrid"));
                          sm.mjProps.put("smtp.sendgrid", true);
                        }
                        if (pro.get("amountbox.discount") != null) {
                          editor.putBoolean("amountbox.discount", Utils.getJSONBooly(pro, "amountbox.discount"));
                          sm.mjProps.put("amountbox.discount", true);
                        }

                        // When mjProps holds true for smtp.noauth, from this reply or an earlier
                        // one, the SMTP login, port and TLS flag on SalesModule are cleared.
                        if ("true".equals(String.valueOf(sm.mjProps.get("smtp.noauth")))) {
                            sm.username = null;
                            sm.password = null;
                            sm.smtpSsl = false;
                            sm.smtpPort = null;
                        }

                    }
                    // The single commit for all settings edits. An exception anywhere earlier
                    // skips it and leaves the stored preferences unchanged.
                    editor.commit();
                  }
        
              }catch (final Exception e) {
                // Only this exact message opens the settings address dialog. Every other failure
                // is just printed.
                if (e.getMessage() != null && e.getMessage().equals("Login failed!")) {
                    sm.askSettingUrl(false, false);
                } 
                  e.printStackTrace();
              }


              // Runs after success and failure alike, on the worker thread, before the callback is
              // posted.
              Utils.loadSystemSettings(sm);

              // The raw login reply, or an empty string when the request failed before the body
              // was read.
              final String finalRes = response;
              
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                       callback.onResult(finalRes);  // runs on the UI thread
                   }
                });
          }
      });
    
  }

    /**
     * Builds a new customer as a one-element JSON array from the Customer fields and posts it on a
     * worker thread. Blank text fields are left out. The reply and any failure only end in the
     * log.
     */
    public void addCustomer(Customer cust, SalesModule conc) throws Exception {

         ExecutorService executor = Executors.newSingleThreadExecutor();
         Handler handler = new Handler(Looper.getMainLooper());

         executor.execute(new Runnable() {

            @Override
            public void run() {

            try {

                                JSONArray array = new JSONArray();
                                JSONObject value = new JSONObject();
                                value.put("company", company);
                                if (cust.getName() != null && cust.getName().trim().length() > 0) 
                                    value.put("name", cust.getName());
                                if (cust.getID() != null) 
                                    value.put("code", cust.getID());
                                // With an ID present, the first main agent becomes the only
                                // manager. An empty agent list makes get(0) throw, and the catch
                                // then drops the whole post.
                                if (cust.getID() != null) {
                                    JSONArray arrayx = new JSONArray();
                                    JSONObject aaa = new JSONObject();
                                    aaa.put("code", cust.getMainAgent().get(0));
                                    arrayx.put(aaa);

                                    value.put("managers", arrayx);
                                }

                                // The level entry reuses the customer ID as both its code and its
                                // name.
                                if (cust.getID() != null) {
                                    JSONArray arrayx = new JSONArray();
                                    JSONObject valuex = new JSONObject();
                                    valuex.put("code", cust.getID());
                                    valuex.put("name", cust.getID());
                                    valuex.put("type", "level");
                                    valuex.put("company", company);
                                    arrayx.put(valuex);
                                    value.put("level", arrayx);
                                }

                                // New customers are always sent as not blocked.
                                boolean blocked = false;
                                value.put("blocked", blocked);
                                if (cust.getAddress() != null && cust.getAddress().trim().length() > 0) 
                                    value.put("street", cust.getAddress());
                                if (cust.getRegno() != null && cust.getRegno().trim().length() > 0) 
                                    value.put("regno", cust.getRegno());
                                if (cust.getLicence() != null && cust.getLicence().trim().length() > 0) 
                                    value.put("licence", cust.getLicence());
                                if (cust.getZipcode() != null && cust.getZipcode().trim().length() > 0) 
                                value.put("zipcode", cust.getZipcode());
                                if (cust.getCity() != null && cust.getCity().trim().length() > 0) 
                                    value.put("city", cust.getCity());
                                if (cust.menuCheck != null) 
                                    value.put("menuCheck", cust.menuCheck.toString());
                                if (cust.contactPersonTel != null && cust.contactPersonTel.trim().length() > 0) 
                                    value.put("perphone", cust.contactPersonTel);
                                
                                if (cust.contactPerson != null && cust.contactPerson.trim().length() > 0) 
                                    value.put("person", cust.contactPerson);
                                
                                if (cust.contactPersonEmail != null && cust.contactPersonEmail.trim().length() > 0) 
                                    value.put("peremail", cust.contactPersonEmail);
                                
                                if (cust.contactPersonPos != null && cust.contactPersonPos.trim().length() > 0) 
                                    value.put("perposition", cust.contactPersonPos);
                                if (cust.mpo != null && cust.mpo.trim().length() > 0) {
                                    value.put("multiPoint", cust.mpo);
                                }
                                if (cust.direct != null && cust.direct.trim().length() > 0) {
                                    value.put("direct", cust.direct);
                                }
                                if (cust.region != null && cust.region.trim().length() > 0) {
                                    value.put("region", cust.region);
                                }
                                if (cust.callSeq != null && cust.callSeq.trim().length() > 0) {
                                    value.put("contactInterval", cust.callSeq);
                                }

                                if (cust.partnercode != null && cust.partnercode.trim().length() > 0) {
                                    JSONObject aaa = new JSONObject();
                                    aaa.put("code", cust.partnercode);
                                    value.put("partner", aaa);
                                }

                                // Segment, subsegment and quality level each go out as a
                                // one-element array of {code, type}, typed "segment", "subsegment"
                                // or "qualityLevel".
                                if (cust.segment != null && cust.segment.trim().length() > 0) {
                                    JSONArray arrayx = new JSONArray();
                                    JSONObject aaa = new JSONObject();
                                    aaa.put("code", cust.segment);
                                    aaa.put("type", "segment");
                                    arrayx.put(aaa);
                                    value.put("segment", arrayx);
                                }

                                if (cust.segmentsub != null && cust.segmentsub.trim().length() > 0) {
                                    JSONArray arrayx = new JSONArray();
                                    JSONObject aaa = new JSONObject();
                                    aaa.put("code", cust.segmentsub);
                                    aaa.put("type", "subsegment");
                                    arrayx.put(aaa);
                                    value.put("subsegment", arrayx);
                                }

                                if (cust.quality != null && cust.quality.trim().length() > 0) {
                                    JSONArray arrayx = new JSONArray();
                                    JSONObject aaa = new JSONObject();
                                    aaa.put("code", cust.quality);
                                    aaa.put("type", "qualityLevel");
                                    arrayx.put(aaa);
                                    value.put("qualityLevel", arrayx);
                                }

                                // Only a positive count is sent; zero or negative omits the field.
                                if (cust.salespoints.intValue() > 0) {
                                    value.put("salespoints", cust.salespoints);
                                }

                                array.put(value);
                                String custjson = array.toString();

                                String url = apiUrl  + "rest/customer/list";
                                restPostRequest(url, custjson, false);

                                
            } catch ( Exception e) {
                 e.printStackTrace();
            }
                    
            handler.post(new Runnable() {
              @Override
              public void run() {
       
              }
            });

      }

    });

     
  }


  /**
   * Sends JSON with POST, or PATCH when patch is true, on the calling thread, and returns the
   * reply text whatever the HTTP status. Callers that care about success inspect the text, since
   * error replies are returned, not thrown.
   */
  public String restPostRequest(String uri, String json, boolean patch) throws Exception {

    URL url = new URL(uri);

    // SSL setup and the lazy login come first, so the cookie set below carries a session when
    // login succeeds.
    setSSL();
    if (sessionID == null) setSessionID();

    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
    String type = "POST";
    if (patch) type = "PATCH";

    conn.setRequestMethod(type);
    conn.setDoOutput(true);
    conn.setDoInput(true);
    conn.setRequestProperty("Accept", "application/json");
    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
    conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionID);
    // Connect up to 20 s, read up to 50 s. A timeout throws to the caller.
    conn.setConnectTimeout(20000);  // 20 seconds
    conn.setReadTimeout(50000);    // 50 seconds

    // The body sent is the Utils.deCode form of the given text, not the text itself, encoded as
    // UTF-8.
    String decodedJson = Utils.deCode(json);
    

    OutputStream os = conn.getOutputStream();
    byte[] input = decodedJson.getBytes("UTF-8");
    os.write(input, 0, input.length);

    InputStream is;

		// Asking for the status sends the request. 2xx is read from the input stream, anything
		// else from the error stream.
		int responseCode = conn.getResponseCode();
		if (responseCode >= 200 && responseCode < 300) {
    		is = conn.getInputStream();
		} else {

    		is = conn.getErrorStream();
	  }

    StringBuilder responseBuilder = new StringBuilder();
    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    String line;

    while ((line = br.readLine()) != null) {
        responseBuilder.append(line);
    }

  	br.close();
  	conn.disconnect();

		System.out.println("RestPost Saatmine ok " + responseBuilder.toString());

	  // Reply lines are joined without separators, so a multi-line body comes back as one line.
	  return responseBuilder.toString();

   }

  /**
   * Sends a mail request as multipart/form-data with recipients, subject, body, an optional HTML
   * flag and file attachments, on the calling thread. It returns the server's reply text for any
   * status.
   */
  public String restPostSendEmail(
  Vector<String> to, 
  Vector<String> replyTo, 
  String subject, 
  String body, 
  ArrayList<File> files, 
  Boolean isHtml) throws Exception {

    // A fixed address, independent of apiUrl.
    URL url = new URL("https://api.salesapp.example/rest/mail/send");

    setSSL();
    if (sessionID == null) setSessionID();

    // The boundary is "----Boundary" followed by 32 hex digits of a random UUID, which makes a
    // clash with attachment bytes unlikely.
    String boundary = "----Boundary" + UUID.randomUUID().toString().replace("-", "");
    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

    // Both timeouts are 10 s, shorter than those of restPostRequest, even though attachments can
    // make the upload large.
    conn.setConnectTimeout(10000);
    conn.setReadTimeout(10000);

    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionID);

    try (
      OutputStream output = conn.getOutputStream();
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);
    ) {

      // Add replyToEmails
      for (String t : replyTo) {

        // Each address becomes its own part with the same field name, reply-to addresses first and
        // then recipients. An empty vector adds no part.
        addTextPart(writer, "replyTo", t , boundary);
      }

      // Add toEmails
      for (String t : to) {

        addTextPart(writer, "to", t, boundary);
      }

      // Add body and subject
      addTextPart(writer, "body", body, boundary);
      addTextPart(writer, "subject", subject, boundary);
      // isHtml is unboxed here; only true adds the htmlMode part.
      if (isHtml) addTextPart(writer, "htmlMode", "true", boundary);

      if (files != null && files.size() > 0) {

          for (File file : files) {
              String fileName = file.getName();
              // The part's type comes from the file extension through guessContentType.
              String mime = guessContentType(file);

              writer.append("--" + boundary).append("\r\n");
              writer.append("Content-Disposition: form-data; name=\"files\"; filename=\"" + fileName + "\"").append("\r\n");
              writer.append("Content-Type: " + mime).append("\r\n\r\n");
              // The writer buffers text, so it is flushed before raw file bytes go to output.
              // Otherwise the part headers would land after the content.
              writer.flush();

              try (FileInputStream fis = new FileInputStream(file)) {
                  byte[] buffer = new byte[4096];
                  int bytesRead;
                  while ((bytesRead = fis.read(buffer)) != -1) {
                      output.write(buffer, 0, bytesRead);
                  }
              }

              // Raw bytes are flushed before the closing CRLF is written through the writer, which
              // keeps the part order.
              output.flush();
              writer.append("\r\n");
              writer.flush();
          }

      }

      // The final delimiter ends with "--" after the boundary, which closes the multipart body.
      writer.append("--" + boundary + "--").append("\r\n");
      writer.flush();
      
    }

    InputStream is;

    // The status request ends the upload. The reply is then read from the input or the error
    // stream, as in restPostRequest.
    int responseCode = conn.getResponseCode();
    if (responseCode >= 200 && responseCode < 300) {
      is = conn.getInputStream();

    } else {

      is = conn.getErrorStream();
    }

    StringBuilder responseBuilder = new StringBuilder();
    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    String line;

    while ((line = br.readLine()) != null) {
        responseBuilder.append(line);
    }

    br.close();
    conn.disconnect();

    System.out.println("API Emaili saatmine ok " + responseBuilder.toString());

    return responseBuilder.toString();
}

  /**
   * Writes one text field: delimiter, content disposition, an empty line, the value and CRLF. The
   * writer is flushed each time, so file bytes written straight to the underlying stream stay in
   * order.
   */
  void addTextPart(PrintWriter writer, String name, String value, String boundary) {
      writer.append("--" + boundary).append("\r\n");
      writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n\r\n");
      writer.append(value).append("\r\n");
      writer.flush();
  }

  /**
   * True when target resolves to base itself or to something below it, after both paths are made
   * canonical, which resolves ".." and symbolic links. Any error resolving a path returns false.
   */
  private static boolean isInsideDir(File base, File target) {
      try {
          String b = base.getCanonicalPath();
          String t = target.getCanonicalPath();
          // The separator stops prefix matches between siblings. "/x/gen2/f" starts with "/x/gen"
          // but not with "/x/gen/", so it is rejected.
          return t.equals(b) || t.startsWith(b + File.separator);
      } catch (Exception e) {
          return false;
      }
  }

  /**
   * Picks a MIME type from the lower-cased extension, so "PHOTO.JPG" gives image/jpeg. Unknown
   * extensions fall back to application/octet-stream.
   */
  private static String guessContentType(File file) {
          String name = file.getName().toLowerCase();

          if (name.endsWith(".txt")) return "text/plain";
          if (name.endsWith(".csv")) return "text/csv";
          if (name.endsWith(".log")) return "text/plain";
          if (name.endsWith(".json")) return "application/json";
          if (name.endsWith(".xml")) return "application/xml";
          if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html";

          if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
          if (name.endsWith(".png")) return "image/png";
          if (name.endsWith(".gif")) return "image/gif";
          if (name.endsWith(".bmp")) return "image/bmp";

          if (name.endsWith(".pdf")) return "application/pdf";
          if (name.endsWith(".zip")) return "application/zip";
          if (name.endsWith(".gz")) return "application/gzip";

          if (name.endsWith(".xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
          if (name.endsWith(".xls")) return "application/vnd.ms-excel";
          if (name.endsWith(".docx")) return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
          if (name.endsWith(".doc")) return "application/msword";
          if (name.endsWith(".pptx")) return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
          if (name.endsWith(".ppt")) return "application/vnd.ms-powerpoint";

          // Fallback
          return "application/octet-stream";
      }

   /**
    * The code sent to the server: the stored user with a leading "m-" removed. For example,
    * "m-AB12" becomes "AB12". Null stays null.
    */
   public String getUserx() {
    String userx = user;
    if (userx != null) {

      if (userx.startsWith("m-")) userx = userx.substring(2);

    }

    return userx;
   }

   /**
    * Stores the code as given; the prefix is stripped only when it is read through getUserx.
    */
   public void setUserx(String userx) {
    user = userx;
   }

  /**
   * Performs an authenticated GET on the calling thread and parses the reply with json-simple. The
   * result is a JSONArray, JSONObject or plain value. An error status makes getInputStream throw,
   * so only 2xx replies are parsed.
   */
  public Object getWebObject(String web) throws Exception {

    setSSL();
    if (sessionID == null) setSessionID();

    URL url = new URL(web);
    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
    connection.setRequestMethod("GET");

    connection.setRequestProperty("Velvonor-Company", company);
    connection.setRequestProperty("Velvonor-ManagerCode", getUserx());
    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

    connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionID);
    connection.setConnectTimeout(20000);  // 20 seconds
    connection.setReadTimeout(50000);    // 50 seconds

    // Connect up to 20 s and read up to 50 s, as set above. A slow server makes this call throw a
    // timeout.
    InputStream stream = connection.getInputStream();

    // Handle GZIP if the server sends it
    String encoding = connection.getContentEncoding();
    // The Content-Encoding header is compared ignoring case. A null header reads the body as plain
    // UTF-8.
    if ("gzip".equalsIgnoreCase(encoding)) {
        stream = new GZIPInputStream(stream);
    }

    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

    JSONParser pp = new JSONParser();
    Object json;
    try {
      // The reader and the connection are closed even when parsing fails. The parse exception
      // still reaches the caller.
      json = pp.parse(reader);
    } finally {
      reader.close();
      connection.disconnect();
    }

    return json;
  }

  /**
   * Same request as getWebObject, but it returns the open, possibly gunzipped stream unparsed. The
   * caller reads and closes it. This method leaves the connection open.
   */
  public InputStream getWebObjectStream(String web) throws Exception {

    setSSL();
    if (sessionID == null) setSessionID();

    URL url = new URL(web);
    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
    connection.setRequestMethod("GET");

    connection.setRequestProperty("Velvonor-Company", company);
    connection.setRequestProperty("Velvonor-ManagerCode", getUserx());
    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

    connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionID);
    connection.setConnectTimeout(20000);  // 20 seconds
    connection.setReadTimeout(50000);    // 50 seconds

    InputStream stream = connection.getInputStream();

    // Handle GZIP if the server sends it
    String encoding = connection.getContentEncoding();
    if ("gzip".equalsIgnoreCase(encoding)) {
        stream = new GZIPInputStream(stream);
    }

    // The stream is unbuffered, so callers wrap it themselves when they read it in small pieces.
    return stream;
  }
}
