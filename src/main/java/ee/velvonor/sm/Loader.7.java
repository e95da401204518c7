package ee.velvonor.sm;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Flags products in sm.tooted that have a picture in appDir/image or a document in appDir/docs,
 * and appends a marker character to their names.
 */
public class Loader {
    private SalesModule sm = null;


    public void loadPictures() {
        String PATH = sm.appDir + "/image/";

        File dir = new File(PATH);
        if (!dir.exists()) {
            // mkdir creates only the last level. If the parent is missing, isDirectory stays false
            // and nothing is flagged.
            dir.mkdir();
        }

        // Check if we need icon saying that has a photo
        boolean addicon = sm.sharedPrefs.getBoolean("showSmallIcon", true);

        if (dir.isDirectory()) {
            if (Utils.getSettingStatus("webimages", sm)) {
                Iterator keys = sm.tooted.keySet().iterator();
                while (keys.hasNext()) {
                    String id = (String) keys.next();
                    Product pr = (Product) (sm.tooted.get(id));
                    // Null or blank photo IDs are skipped.
                    if (pr.getPhotoid() != null && pr.getPhotoid().trim().length() > 0) {
                        String pname = pr.getPhotoid();
                        if (pname.indexOf("|") != -1) { // if more than one photo
                            StringTokenizer st = new StringTokenizer(pr.getPhotoid(), "|");
                            // Joins the first two pieces around the bar, e.g. "a|b|c" gives "ab".
                            // With fewer than two non-empty pieces nextToken throws, and no try
                            // surrounds this scan.
                            pname = st.nextToken() + st.nextToken();
                        } else {
                            // The extension check ignores case, so ".JPG" is kept as it is.
                            if (pname.toLowerCase().indexOf(".jpg") == -1) pname = pr.getPhotoid() + ".jpg";
                        }
                        // Names starting "phurl" become the product ID plus the text after the
                        // last dot, e.g. ID "A1" with "phurlx.png" gives "A1.png".
                        if (pname.startsWith("phurl")) {
                            pname = pr.getID() + "." + pname.substring(pname.lastIndexOf(".") + 1);
                        }
                        File imgFile;
                        imgFile = new File(sm.appDir + "/image/" + pname);

                        if (imgFile.exists()) {
                            pr.setHasPicture(true);
                            if (addicon) pr.setName(pr.getName() + " Â");
                        }
                        // Only files over 3,000,000 bytes are considered for shrinking.
                        if (imgFile.length() > 3000000) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            String path = imgFile.getAbsolutePath();
                            // Fills outWidth and outHeight, which the scaling below relies on.
                            BitmapFactory.decodeFile(path, options);
                            double koef = 0;
                            int scaledHeight;
                            int scaledWidth;
                            int imageHeight;
                            int imageWidth;
                            imageHeight = options.outHeight;
                            imageWidth = options.outWidth;
                            // Taller than wide: fit the display width first. If three quarters of
                            // the scaled height still exceeds the display height, fit the height
                            // instead.
                            if ((imageHeight - imageWidth) > 0) {
                                koef = 1.0 * sm.getWindowManager().getDefaultDisplay().getWidth() / (1.0 * imageWidth);
                                // Integer division comes before scaling. With a 3000x4000 image on
                                // a display 1080 wide, koef is 0.36 and imageH is 3000*0.36 =
                                // 1080.
                                int imageH = (int) ((imageHeight / 4 * 3) * koef);
                                if (imageH > sm.getWindowManager().getDefaultDisplay().getHeight()) {
                                    koef = (1.0 * sm.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight));
                                }
                                scaledHeight = (int) ((imageHeight / 4 * 3) / koef);
                                scaledWidth = (int) ((imageWidth / 4 * 3) / koef);
                            } else {
                                koef = 1.0 * sm.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight);
                                scaledHeight = (int) ((imageHeight / 4 * 3) * koef);
                                scaledWidth = (int) ((imageWidth / 4 * 3) * koef);
                            }
                            String file = sm.appDir + "/image/" + imgFile.getName();
                            // Shrinks only when the image is larger than the display in the fitted
                            // dimension.
                            if (koef < 1) {
                                Utils.ShrinkBitmapGallery(file, sm, true);
                            }
                        }
                    }
                }
            } else {
                String[] files = dir.list();

                // Every product with a non-null photo ID is flagged and marked here, whatever
                // addicon says. The check below stops the file loop from adding a second marker.
                Iterator keys = sm.tooted.keySet().iterator();
                while (keys.hasNext()) {
                    String id = (String) keys.next();
                    Product pr = (Product) (sm.tooted.get(id));
                    if (pr.getPhotoid() != null) {
                        pr.setHasPicture(true);
                        pr.setName(pr.getName() + " Â");
                    }
                }


                for (int index = 0; index < files.length; index++) {
                    // Any failure for one file is swallowed, so the other files are still
                    // processed.
                    try {
                        // A file name with no dot makes substring throw. The catch below skips
                        // that file.
                        String name = files[index].substring(0, files[index].lastIndexOf("."));
                        Product pr = sm.getProduct(name);
                        if (pr == null) {
                            // Each underscore becomes a slash, then each space becomes an
                            // underscore, e.g. "AB_12 X" looks up "AB/12_X". The second replace
                            // finds nothing left to change.
                            pr = sm.getProduct(name.replace('_', '/').replace('_', '/').replaceAll(" ", "_"));
                        }
                        if (pr != null) {
                            pr.setHasPicture(true);
                            if (addicon && pr.getName().indexOf(" Â") == -1) { // if not already done
                                pr.setName(pr.getName() + " Â");
                            }
                            // Here we check if image is bigger then 3MB than resize it
                            File imgFile = new File(sm.appDir + "/image/" + files[index]);
                            if (imgFile.length() > 3000000) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                String path = imgFile.getAbsolutePath();
                                BitmapFactory.decodeFile(path, options);
                                double koef = 0;
                                int scaledHeight;
                                int scaledWidth;
                                int imageHeight;
                                int imageWidth;
                                imageHeight = options.outHeight;
                                imageWidth = options.outWidth;
                                if ((imageHeight - imageWidth) > 0) {
                                    koef = 1.0 * sm.getWindowManager().getDefaultDisplay().getWidth() / (1.0 * imageWidth);
                                    int imageH = (int) ((imageHeight / 4 * 3) * koef);
                                    if (imageH > sm.getWindowManager().getDefaultDisplay().getHeight()) {
                                        koef = (1.0 * sm.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight));
                                    }
                                    scaledHeight = (int) ((imageHeight / 4 * 3) / koef);
                                    scaledWidth = (int) ((imageWidth / 4 * 3) / koef);
                                } else {
                                    koef = 1.0 * sm.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight);
                                    scaledHeight = (int) ((imageHeight / 4 * 3) * koef);
                                    scaledWidth = (int) ((imageWidth / 4 * 3) * koef);
                                }
                                String file = sm.appDir + "/image/" + imgFile.getName();
                                if (koef < 1) {
                                    Utils.ShrinkBitmapGallery(file, sm, true);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void loadDocs() {
        HashSet done = new HashSet();
        Iterator enume;
        String PATH = sm.appDir + "/docs/";
        Product pr;
        SharedPreferences.Editor editor;
        File dir = new File(PATH);
        // Check if we need icon saying that has a document
        boolean addicon = sm.sharedPrefs.getBoolean("showSmallDocIcon", true);

        // list returns null when the folder is missing. Then neither flag is written and nothing
        // is flagged.
        String[] files = dir.list();
        if (files != null) {
            if (files != null && files.length > 0) {
                editor = sm.sharedPrefs.edit();
                editor.putBoolean("hasdocs", true);
                editor.apply();
            } else { // The directory exists but is empty.
                editor = sm.sharedPrefs.edit();
                editor.putBoolean("hasdocs", false);
                editor.apply();
            }

            for (int index = 0; index < files.length; index++) {
                String name = files[index];
                editor = sm.sharedPrefs.edit();
                editor.putBoolean("hassv", true);
                editor.apply();
                String asi;
                if (name.startsWith("P")) {
                    // Takes the text between the leading "P" and the last underscore, e.g.
                    // "P123_a.pdf" gives "123". "P_AB_1_x.pdf" gives "AB". A name with no
                    // underscore throws here.
                    asi = name.substring(1, name.lastIndexOf("_"));

                    if (asi.startsWith("_")) {
                        asi = asi.substring(1, asi.length());
                        if (asi.contains("_")) {
                            asi = asi.substring(0, asi.indexOf("_"));
                        }
                    }

                    // Each key is resolved only once, however many files share it.
                    if (!done.contains(asi)) {
                        // Lookup order: exact key, then underscores as slashes, then a group match
                        // over allProds.
                        if (sm.getTooted().get(asi) != null) {
                            pr = (Product) sm.getTooted().get(asi);
                            pr.hasDoc = true;
                            // The contains check keeps the marker from being added twice.
                            if (addicon && !pr.getName().contains("¹"))
                                pr.setName(pr.getName() + " ¹");
                        } else {
                            if (sm.getTooted().get(asi.replaceAll("_", "/")) != null) {
                                pr = (Product) sm.getTooted().get(asi.replaceAll("_", "/"));
                                pr.hasDoc = true;
                                if (addicon && !pr.getName().contains("¹"))
                                    pr.setName(pr.getName() + " ¹");
                            } else {
                                // Flags every product whose group or second group equals the key,
                                // skipping those already flagged.
                                enume = sm.allProds.iterator();
                                while (enume.hasNext()) {
                                    pr = (Product) sm.getTooted().get(enume.next());
                                    if (!pr.hasDoc && ((pr.getGroup() != null && pr.getGroup().equals(asi)) || (pr.getGroupSecond() != null && pr.getGroupSecond().equals(asi)))) {
                                        pr.hasDoc = true;
                                        if (addicon && !pr.getName().contains("¹"))
                                            pr.setName(pr.getName() + " ¹");
                                    }
                                }
                            }
                        }
                        done.add(asi);
                    }
                }
                name.startsWith("C");
            }
        }
    }
}
