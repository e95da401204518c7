package ee.velvonor.sm;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Refreshes locally cached contracts, product descriptions and manager data from ReportingService.
 * Each refresh is guarded by the modification time of its cache file.
 */
public class Loader {

    /**
     * File paths are built by plain concatenation onto sm.tempdir and sm.getDirIn(), so those must
     * end with a separator.
     */
    private SalesModule sm = null;

    boolean mixedLoading =false ;

    /**
     * Streams contracts from the service into contracts.json and drops the listed keys from nested
     * arrays. When levelsIN is non-empty, it also drops FIXED contracts whose code is not in
     * levelsIN.
     */
    public void loadContractsDirect(ReportingService serv, boolean close, String type, HashSet levelsIN, boolean readall, HashMap tooted) {
        // The tempfix.has marker is removed on every call, even when the download is then skipped.
        File f =new File(sm.getDirIn()+"tempfix.has");
        if( f.exists())f.delete();

        File ff = new File(sm.tempdir+"contracts.json");
        boolean load = true;
        if (ff != null) {
            // The download is skipped when Utils.isSomeHoursAgo reports that contracts.json is not
            // yet 12 hours old. A missing file reports lastModified 0, and that value is what the
            // check receives.
            if(!Utils.isSomeHoursAgo(ff.lastModified(), 12)) {
                load = false;
            }
        };

        if (load){
        try {
            if (serv == null) {
                serv = sm.getNewServ();
            }
            System.out.println();

            InputStream stream = serv.getContractsDirectStream (null, type);
            // Create an InputStreamReader and JsonReader for the stream
            InputStreamReader inputStreamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            JsonReader reader = new JsonReader(inputStreamReader);
            Gson gson = new Gson();
            // Write the filtered contracts to a temporary file
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(sm.tempdir+"contractstemp.json"), StandardCharsets.UTF_8));

            reader.beginArray();
            writer.beginArray();
            if (stream != null) {
                // A null or empty levelsIN takes the unfiltered branch below.
                if (levelsIN!=null && levelsIN.size()>0) {
                // Process the input stream and write the output stream
                while (reader.hasNext()){
                    Long id, starts, ends, startShow, priceDate;
                    String name, descc, cname,  contractType;
                    String code = null;
                    Set<String> excluded;
                    boolean levelOK = false;
                    StringWriter levelsBuffer;
                    StringWriter typesBuffer;
                    StringWriter chainsBuffer;
                    JsonWriter chainsWriter;
                    StringWriter linesBuffer;
                    StringWriter customersBuffer;
                    JsonWriter levelsWriter;
                    JsonWriter customersWriter;
                    JsonWriter linesWriter;
                    JsonWriter typessWriter;
                    StringWriter filesBuffer;
                    JsonWriter filesWriter;
                    StringWriter managersBuffer;
                    JsonWriter managersWriter;
                    boolean  hasLevels;
                    boolean hasCustomers;
                    boolean hasLines;
                    boolean hasTypes;
                    boolean hasChains;
                    boolean  hasFiles;
                    boolean hasManagers;
                    reader.beginObject();
                    id = null;
                    starts = null;
                    ends = null;
                    startShow = null;
                    priceDate = null;
                    cname = null;
                    descc = null;
                    contractType = null;
                    levelsBuffer = new StringWriter();
                    typesBuffer = new StringWriter();
                    typessWriter = new JsonWriter(typesBuffer);
                    chainsBuffer = new StringWriter();
                    chainsWriter = new JsonWriter(chainsBuffer);
                    linesBuffer = new StringWriter();
                    customersBuffer = new StringWriter();
                    levelsWriter = new JsonWriter(levelsBuffer);
                    customersWriter = new JsonWriter(customersBuffer);
                    linesWriter = new JsonWriter(linesBuffer);
                    filesBuffer = new StringWriter();
                    filesWriter = new JsonWriter(filesBuffer);
                    managersBuffer = new StringWriter();
                    managersWriter = new JsonWriter(managersBuffer);
                    hasLevels = false;
                    hasCustomers = false;
                    hasLines = false;
                    hasTypes = false;
                    hasChains = false;
                    hasFiles = false;
                    hasManagers = false;

                        // Nested arrays go into per-contract buffers because the keep-or-drop
                        // decision is made only after the whole object is read. "code" and
                        // "contractType" may come after the arrays.
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            switch (name) {
                                case "id":
                                    // nextLong throws on a JSON null or a non-numeric string. That
                                    // ends the whole load in the catch below, and contracts.json
                                    // is left as it was.
                                    id = reader.nextLong();
                                    break;
                                case "starts":
                                    starts = reader.nextLong();
                                    break;
                                case "ends":
                                    ends = reader.nextLong();
                                    break;
                                case "startShow":
                                    startShow = reader.nextLong();
                                    break;
                                case "priceDate":
                                    priceDate = reader.nextLong();
                                    break;
                                case "code":
                                    code = reader.nextString();
                                    break;
                                case "name":
                                    cname = reader.nextString();
                                    break;
                                case "description":
                                    descc = reader.nextString();
                                    break;
                                case "contractType":
                                    contractType = reader.nextString();
                                    break;
                                case "levels":
                                    // Process nested array 'levels' and filter out "company", "created", "modified" and "type" fields
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasLevels=true;

                                    copyArray(reader, levelsWriter, excluded);
                                    break;
                                case "customers":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "region", "street","blocked","country","name","city",  "zipcode","peremail", "payer", "paymterm"));
                                    hasCustomers=true;

                                    copyArray(reader, customersWriter, excluded);
                                    break;
                                case "contractLines":
                                    // In this branch contract lines always lose unit, EAN, price
                                    // and the other listed keys, whatever the contract type.
                                    excluded = new HashSet<>(Arrays.asList("id", "created", "enddate", "modified", "company", "unit","EAN", "stock", "onPallet","inCases", "price", "numberOfFiles", "statusDiscount", "statusSellout", "statusNew", "statusRequired", "sorting",  "statusTOP", "diffColor"));
                                    hasLines=true;
                                    copyArray(reader, linesWriter, excluded);
                                    break;
                                case "types":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasTypes=true;

                                    copyArray(reader, typessWriter, excluded);
                                    break;
                                case "files":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "module","itemId"));
                                    hasFiles=true;

                                    copyArray(reader, filesWriter, excluded);
                                    break;
                                case "managers":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasManagers=true;

                                    copyArray(reader, managersWriter, excluded);
                                    break;
                                case "chains":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasChains = true;
                                    copyArray(reader, chainsWriter, excluded);
                                    break;
                                default:
                                    // Top-level fields not named above are dropped from the cached
                                    // file.
                                    reader.skipValue();
                                    break;
                            }
                        }


                    reader.endObject();


                        // A contract is kept when its code is in levelsIN, or when its type is
                        // anything other than "FIXED", including a missing type. So only FIXED
                        // contracts are filtered by level.
                        if (levelsIN!=null && (code!=null && levelsIN.contains(code))) levelOK =true;
                        if( "FIXED".equals(contractType) ==false) levelOK =true;
                    if (levelOK){

                        // Write the contract properties
                        writer.beginObject();
                        // Each scalar is written only if it was read, so an absent field stays
                        // absent in the cache instead of becoming null.
                        if (id != null) {
                            writer.name("id").value(id);
                        }

                        if (starts != null) {
                            writer.name("starts").value(starts);
                        }

                        if (ends != null) {
                            writer.name("ends").value(ends);
                        }

                        if (startShow != null) {
                            writer.name("startShow").value(startShow);
                        }

                        if (priceDate != null) {
                            writer.name("priceDate").value(priceDate);
                        }

                        if (code != null) {
                            writer.name("code").value(code);
                        }

                        if (cname != null) {
                            writer.name("name").value(cname);
                        }

                        if (descc != null) {
                            writer.name("description").value(descc);
                        }

                        if (contractType != null) {
                            writer.name("contractType").value(contractType);
                        }


                        // Write the nested arrays
                        if (hasLevels) {
                            // The buffer is parsed back and written as a tree, so the array is
                            // inserted as a JSON value and not as an escaped string.
                            writer.name("levels");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(levelsBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }

                        if (hasCustomers) {
                            writer.name("customers");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(customersBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }
                        if (hasManagers) {
                            writer.name("managers");
                            JsonParser parser = new JsonParser();
                            JsonElement manaElement = parser.parse(managersBuffer.toString());
                            gson.toJson(manaElement, writer);
                        }
                        if (hasLines) {
                            writer.name("contractLines");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(linesBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }

                        if (hasFiles) {
                            writer.name("files");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(filesBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }

                        if (hasChains) {
                            writer.name("chains");
                            JsonParser parser = new JsonParser();
                            JsonElement typesElement = parser.parse(chainsBuffer.toString());
                            gson.toJson(typesElement, writer);
                        }

                        if (hasTypes) {
                            writer.name("types");
                            JsonParser parser = new JsonParser();
                            JsonElement typesElement = parser.parse(typesBuffer.toString());
                            gson.toJson(typesElement, writer);
                        }

                        writer.endObject();
                    }
                }


                reader.endArray();
                writer.endArray();
                 reader.close();
                writer.close();
                    File fa = new File(sm.tempdir+"contractstemp.json");
                    // Output goes to contractstemp.json and is renamed only after both arrays are
                    // closed. A failure midway therefore leaves the previous contracts.json in
                    // place. The renameTo result is not checked.
                    fa.renameTo(new File(sm.tempdir + "contracts.json"));
                System.out.println("contracts esimene ");
            } else {
                    // No level filter: keep all contracts
                    while (reader.hasNext()) {
                        reader.beginObject();
                        String name, descc, cname, contractType;
                        Long id, starts, ends, startShow, priceDate;
                        id = null;
                        starts = null;
                        ends = null;
                        startShow = null;
                        priceDate = null;
                        String code = null;
                        cname = null;
                        descc = null;
                        contractType = null;
                        StringWriter levelsBuffer = new StringWriter();
                        StringWriter linesBuffer = new StringWriter();
                        StringWriter customersBuffer = new StringWriter();
                        JsonWriter levelsWriter = new JsonWriter(levelsBuffer);
                        StringWriter typesBuffer = new StringWriter();
                        JsonWriter typessWriter = new JsonWriter(typesBuffer);
                        JsonWriter customersWriter = new JsonWriter(customersBuffer);
                        StringWriter managersBuffer = new StringWriter();
                        JsonWriter managersWriter = new JsonWriter(managersBuffer);
                        JsonWriter linesWriter = new JsonWriter(linesBuffer);
                        StringWriter chainsBuffer = new StringWriter();
                        JsonWriter chainsWriter = new JsonWriter(chainsBuffer);
                        StringWriter filesBuffer = new StringWriter();
                        JsonWriter filesWriter = new JsonWriter(filesBuffer);
                        boolean hasLevels = false;
                        boolean hasTypes = false;
                        boolean hasCustomers = false;
                        boolean hasLines = false;
                        boolean hasChains = false;
                        boolean hasFiles = false;
                        boolean hasManagers = false;

                        Set<String> excluded;

                        while (reader.hasNext()) {
                            name = reader.nextName();
                            switch (name) {
                                case "id":
                                    id = reader.nextLong();
                                    break;
                                case "starts":
                                    starts = reader.nextLong();
                                    break;
                                case "ends":
                                    ends = reader.nextLong();
                                    break;
                                case "startShow":
                                    startShow = reader.nextLong();
                                    break;
                                case "priceDate":
                                    priceDate = reader.nextLong();
                                    break;
                                case "code":
                                    code = reader.nextString();
                                    break;
                                case "name":
                                    cname = reader.nextString();
                                    break;
                                case "description":
                                    descc = reader.nextString();
                                    break;
                                case "contractType":
                                    contractType = reader.nextString();
                                    break;
                                case "levels":
                                    // Process nested array 'levels' and filter out "company", "created", "modified" and "type" fields
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasLevels = true;

                                    copyArray(reader, levelsWriter, excluded);
                                    break;
                                case "customers":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "region", "street", "blocked", "country", "name", "city", "zipcode", "peremail", "payer", "paymterm"));
                                    hasCustomers = true;

                                    copyArray(reader, customersWriter, excluded);
                                    break;
                                case "contractLines":
                                    excluded = new HashSet<>(Arrays.asList("id", "created", "enddate", "modified", "company", "unit", "EAN", "stock", "onPallet", "inCases", "price", "numberOfFiles", "statusDiscount", "statusSellout", "statusNew", "statusRequired", "sorting", "statusTOP", "diffColor"));
                                    // The wider list keeps unit, EAN, onPallet, inCases, price and
                                    // numberOfFiles for non-FIXED contracts. It applies only when
                                    // "contractType" came before "contractLines" in the object; if
                                    // the type arrives later, contractType is still null here and
                                    // the narrow list is used.
                                    if (contractType != null && !contractType.equals("FIXED")) {
                                        excluded = new HashSet<>(Arrays.asList("id", "created", "enddate", "modified", "company", "stock", "statusDiscount", "statusSellout", "statusNew", "statusRequired", "sorting", "statusTOP", "diffColor"));

                                    }
                                    hasLines = true;

                                    copyArray(reader, linesWriter, excluded);
                                    break;
                                case "types":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasTypes = true;

                                    copyArray(reader, typessWriter, excluded);
                                    break;
                                case "files":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "module", "itemId"));
                                    hasFiles = true;

                                    copyArray(reader, filesWriter, excluded);
                                    break;
                                case "managers":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasManagers = true;

                                    copyArray(reader, managersWriter, excluded);
                                    break;
                                case "chains":
                                    excluded = new HashSet<>(Arrays.asList("company", "created", "modified", "type"));
                                    hasChains = true;
                                    copyArray(reader, chainsWriter, excluded);
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }

                        reader.endObject();

                        // Write the contract properties
                        writer.beginObject();
                        if (id != null) {
                            writer.name("id").value(id);
                        }

                        if (starts != null) {
                            writer.name("starts").value(starts);
                        }

                        if (ends != null) {
                            writer.name("ends").value(ends);
                        }

                        if (startShow != null) {
                            writer.name("startShow").value(startShow);
                        }

                        if (priceDate != null) {
                            writer.name("priceDate").value(priceDate);
                        }

                        if (code != null) {
                            writer.name("code").value(code);
                        }

                        if (cname != null) {
                            writer.name("name").value(cname);
                        }

                        if (descc != null) {
                            writer.name("description").value(descc);
                        }

                        if (contractType != null) {
                            writer.name("contractType").value(contractType);
                        }


                        // Write the nested arrays
                        if (hasLevels) {
                            writer.name("levels");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(levelsBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }



                        // Here the nested arrays come out in a different order than in the
                        // filtered branch, so readers must look them up by name.
                        if (hasTypes) {
                            writer.name("types");
                            JsonParser parser = new JsonParser();
                            JsonElement typesElement = parser.parse(typesBuffer.toString());
                            gson.toJson(typesElement, writer);
                        }

                        if (hasChains) {
                            writer.name("chains");
                            JsonParser parser = new JsonParser();
                            JsonElement typesElement = parser.parse(chainsBuffer.toString());
                            gson.toJson(typesElement, writer);
                        }

                        if (hasManagers) {
                            writer.name("managers");
                            JsonParser parser = new JsonParser();
                            JsonElement manaElement = parser.parse(managersBuffer.toString());
                            gson.toJson(manaElement, writer);
                        }

                        if (hasFiles) {
                            writer.name("files");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(filesBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }


                        if (hasCustomers) {
                            writer.name("customers");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(customersBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }
                        if (hasLines) {
                            writer.name("contractLines");
                            JsonParser parser = new JsonParser();
                            JsonElement levelsElement = parser.parse(linesBuffer.toString());
                            gson.toJson(levelsElement, writer);
                        }

                        writer.endObject();

                    }



                reader.endArray();
                writer.endArray();
                reader.close();
                    writer.close();
                    File fa = new File(sm.tempdir+"contractstemp.json");
                    fa.renameTo(new File(sm.tempdir + "contracts.json"));
                    System.out.println("contracts teine ");
                }
            }
        } catch (Exception e) {
            // Any parse, I/O or service error lands here. The status shows the missing-connection
            // message and no rename happens.
            sm.setStatus(R.string.missingcon);
            e.printStackTrace();
            }
        }

            // This runs whether the download was done, skipped or failed. mixedLoading is a
            // one-shot flag, cleared after the restart prompt.
            if( mixedLoading){
                sm.showRestart(true);
                mixedLoading=false;
            }

    }


    /**
     * Requests product descriptions only when Utils.isToday says proddesc.json was not modified
     * today. A missing file reports lastModified 0.
     */
    public void loadProdDesc(ReportingService serv, boolean close, String type) {

        try {

            File ff =new File(sm.tempdir+"proddesc.json");
            boolean load = false;
            if(!Utils.isToday(ff.lastModified())){
                load =true;
            }

            if (load) {
                if (serv == null) {
                    serv = sm.getNewServ();
                }
                serv.getProdDesc(sm, new NetworkUtils.Callback() {
                    @Override
                    public void onResult(Object result) {
                        // The result is cast to String and only its length is logged, so a null or
                        // non-string result throws inside the callback.
                        String status = (String) result;
                        System.out.println("Proddesc tulemus"+ status.length());
                    }
                });
            }
        } catch (Exception e) {

            sm.setStatus(R.string.missingcon);
            e.printStackTrace();
        }

    }

    /**
     * Fetches manager data at most once per day and copies name, language, phone, email and
     * profile into preferences. The callback ignores its result argument and reads manadata.json
     * from tempdir.
     */
    public void checkManagerInfo(ReportingService serv, boolean close){

        File asi = new  File(sm.tempdir  + "manadata.json");

        boolean go = true;

        if( asi!=null){
            // Skipped when Utils.isSameDay matches the modification time of manadata.json.
            if( Utils.isSameDay( asi.lastModified(   ))) go =false;
            }
            if( go   ) {
                try {
                    if (serv == null) {
                        serv = sm.getNewServ();
                    }

                    // The stored consoleuser may be null if never set; it is passed through as is.
                    serv.getManager(   sm,  new NetworkUtils.Callback() {
                        @Override
                        public void onResult(Object result) {
                            try {

                                JSONParser jp = new JSONParser();
                                Object obj = jp.parse(new FileReader(sm.tempdir + "manadata.json"));
                                JSONObject manalist = (JSONObject) obj;


                                String name = (String) manalist.get("name");
                                String lang = "ENG";

                                try {
                                    // A missing key sets lang to null; "ENG" remains only when the
                                    // value is not a string.
                                    lang = (String) manalist.get("language");
                                }catch (Exception e){
                                }


                                // Compared with the stored name, which stays unchanged until
                                // editor.apply() below, so the change message still fires even
                                // though the new name is already put.
                                if (name != null && !name.equals(sm.sharedPrefs.getString("consolename", null))) {
                                    sm.setStatus("Changed ManagerName : " + name);
                                }

                                SharedPreferences.Editor editor = sm.sharedPrefs.edit();
                                editor.putBoolean("mixedmode", true);
                                editor.putString("consolename", name);
                                editor.putString("consolelang", lang);

                                // The service preferences get only mixedmode, name and language,
                                // and they are applied at once. Phone, email and profile go to
                                // sharedPrefs alone.
                                SharedPreferences.Editor editor21 = sm.sharedPrefsService.edit();
                                editor21.putBoolean("mixedmode", true);
                                editor21.putString("consolename", name);
                                editor21.putString("consolelang", lang);
                                editor21.apply();



                                // Each optional field has its own try, so a value of the wrong
                                // type skips that field without stopping the rest.
                                try {
                                    String number = (String) manalist.get("phone");
                                    editor.putString("consolephone", number);
                                } catch (Exception e) {
                                }


                                try {
                                    String mailaddr = (String) manalist.get("email");
                                    editor.putString("consolemail", mailaddr);
                                } catch (Exception e) {
                                }


                                try {
                                    String profile = (String) manalist.get("profile");
                                    editor.putString("consoleprofile", profile);

                                    // A null profile throws here after consoleprofile has been
                                    // stored as null. The mode flags are only ever set to true in
                                    // this method, never cleared.
                                    if (profile.equals("Driver")) {
                                        sm.TRANSA_MODE = true;
                                    } else if (profile.equals("Merchandiser")) {
                                        sm.MERC_MODE = true;
                                    } else if (profile.equals("Maintenance")) {
                                        sm.TASKER_MODE = true;
                                    }
                                } catch (Exception e) {
                                }


                                // Everything put on editor, including name and language, becomes
                                // visible in sharedPrefs only from here.
                                editor.apply();
                                // Rewriting the file stores json-simple's form of the parsed
                                // object and refreshes the modification time that the same-day
                                // check reads.
                                Utils.saveToFile(sm.tempdir + "manadata.json", manalist.toString());


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, sm.sharedPrefs.getString("consoleuser", null), "manadata.json", false);

                } catch (Exception e) {

                    // Reached when creating the service or starting the request throws; errors
                    // inside the callback are only printed.
                    sm.setStatus(R.string.missingcon);
                    e.printStackTrace();
                }
            }

    }



}
