/*
 * Shows an info dialog built in code with version and data-file times, contact text and a
 * geolocation line, above a row of five buttons. The constructor reads properties and file
 * timestamps from the host SalesModule, builds the views and registers this object as the click
 * listener. onClick then dispatches by button identity: it closes the dialog, sends logs, opens a
 * resend chooser, or opens confirmation dialogs that delete files. The chooser leads to
 * showOrdersResend, which calls restoreOrders; that method uses accept to pick .order files in the
 * temp directory modified on one calendar day and merges their lines into one Order. A long press
 * on the X button asks for a typed word before it calls Utils.cleanAll.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class AboutDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {
    private static final long serialVersionUID = 1L;

    /**
     * Host module passed to the constructor; it is the context for the views created here and the
     * source of directories, properties, status output and the current order.
     */
    private SalesModule conc;

    private TextView ta;
    private Button okButton;
    private Button erButton;
    private Button reButton;
    private Button clpButton;
    private Button clButton;
    /**
     * Assembled once in the constructor and shown unchanged in ta.
     */
    private String text;
    /**
     * Day-only pattern, so accept compares calendar days and ignores the time of day: two files
     * written at 08:00 and 17:00 on the same day format to the same string.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public AboutDialog(SalesModule conc) {
        super(conc);
        // serial.txt in dirIn is passed to conc.loadProps before getProperties is asked for
        // versiondate below.
        String t = conc.dirIn;
        t += "serial.txt";
        conc.loadProps(t);
        this.conc = conc;
        String verText = "";
        // If the package lookup fails, verText stays the empty string and the title shows nothing
        // after the label.
        try {
            PackageInfo pinfo = conc.getPackageManager().getPackageInfo(conc.getPackageName(), 0);
            verText = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String verTime = conc.getProperties().getProperty("versiondate");
        // The master-data file is named after the agent with a .MTE extension; its modification
        // time becomes the Master Data Time line.
        File file = new File(conc.dirIn + conc.getAgent() + ".MTE");

        // On tablets the title is wrapped in three nested big tags and parsed by Html.fromHtml to
        // enlarge it; other devices get plain text.
        if(conc.isTablet){
            this.setTitle(Html.fromHtml("<big><big><big>" + conc.getStringR(R.string.info) + "  Pr.Ver :"+verText+"</big></big></big>"));
        }else {
            this.setTitle(conc.getStringR(R.string.info) + "  Pr.Ver :" + verText);
        }
        // versionName can be null, and then only a newline is kept.
        if (verText != null) {
            verText = "Program Version :" + verText + "\n";
        } else {
            verText = "\n";
        }
        if (file.exists()) {
            verText = verText + "Master Data Time : '" + Utils.getYYYYpMMpDDpTimeNiceString(new Date(file.lastModified())).replace('.', '-').replace('.', '-') + "'\n";
            // The stock time is shown only when the master file exists and lastStockLong is
            // non-zero; zero is treated as no stock load yet.
            if (conc.lastStockLong != 0) {
                verText = verText + "Stock Data Time : '" + Utils.getYYYYpMMpDDpTimeNiceString(new Date(conc.lastStockLong)).replace('.', '-').replace('.', '-') + "'\n";
            }
        }
        // versiondate must hold epoch milliseconds as a decimal string, because Long.parseLong
        // throws on any other text.
        if (verTime != null) {
            verText += "Version Time :" + Utils.getYYYYpMMpDDpTimeNiceString(new Date(Long.parseLong(verTime))) + "\n";
        }
        String fin = "";
        String lat = "";
        String lit = "";
        // Extra contact blocks are added only for the finnish, lithuanian or lt language values;
        // any exception while checking leaves them empty.
        try {
            if (conc.getLang() != null) {
                if (conc.getLang().equals("finnish")) {
                    fin = "FIN : Alex Developer \nGSM : +00000000\nE-mail : alex@vendor.example\n";
                }
                if (conc.getLang().equals("lithuanian") || conc.getLang().equals("lt")) {
                    lit = "LIT : Sam Reseller\nGSM :+000 00000000\nE-mail: sam@reseller.example\n";

                }
            }
        } catch (Exception e) {
        }
        okButton = new Button(conc);
        okButton.setText(conc.getStringR(R.string.ok));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        okButton.setWidth(conc.scale(100));

        erButton = new Button(conc);
        erButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        // The @err button triggers sendErrorLogMail and then closes the dialog.
        erButton.setText("@err");

        clButton = new Button(conc);
        // LightingColorFilter(color, 0) multiplies the button background by the color and adds
        // nothing, so RED keeps only the red channel and tints the button red.
        clButton.getBackground().setColorFilter(new LightingColorFilter(Color.RED, 0));
        clButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        // X asks to clean the catalog and images on click, and asks for a full reset on long
        // press.
        clButton.setText("X");

        clpButton = new Button(conc);
        clpButton.getBackground().setColorFilter(new LightingColorFilter(Color.BLUE, 0));
        clpButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        clpButton.setTextColor(Color.YELLOW);

        // Ph. asks to delete the stored photo files only.
        clpButton.setText("Ph.");

        reButton = new Button(conc);
        reButton.getBackground().setColorFilter(new LightingColorFilter(Color.YELLOW, 0));
        reButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        // Y opens the resend chooser built by showResendDialog.
        reButton.setText("Y");

        text = verText
                + "Autor : Alex Developer\nGSM : +000 00 000 000\nE-mail : alex@vendor.example\n"
                + fin + lat + lit
                + "\nCodeMaster : Chris Coder\n"
                + "E-mail : chris.coder@vendor.example\nCopyright (c) '2011 - 2020'\n";

        // Commas in the address returned for conc.lastLocation are replaced by spaces.
        text = text + "\nGeoLoc: "+ Utils.getAddressFromLocation(conc, conc.lastLocation).replaceAll(",", " ");

        ta = new TextView(conc);
        ta.setText(text);
        ta.setBackgroundColor(Color.WHITE);
        ta.setTextColor(Color.BLACK);
        ta.setTextSize(conc.btnFS(18));
        LinearLayout panel = new LinearLayout(conc);
        // The panel is attached first and filled afterwards; children added later still appear
        // because the panel is already the content view.
        this.setContentView(panel);
        panel.setOrientation(LinearLayout.VERTICAL);

        // LinkifyOwn.addLinks is called with the Linkify.ALL mask so that links in the text can be
        // tapped.
        LinkifyOwn.addLinks(ta, Linkify.ALL, conc);

        panel.addView(ta);

        TableLayout buttonPanel = new TableLayout(conc);
        // Stretching every column makes the five buttons share the row width equally.
        buttonPanel.setStretchAllColumns(true);
        TableRow buttonRow = new TableRow(conc);
        buttonPanel.addView(buttonRow);
        buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        // Buttons run left to right as Y, OK, @err, Ph., X.
        buttonRow.addView(reButton);buttonRow.addView(okButton);buttonRow.addView(erButton); buttonRow.addView(clpButton); buttonRow.addView(clButton);

        panel.addView(buttonPanel);

        okButton.setOnClickListener(this);
        erButton.setOnClickListener(this);
        clButton.setOnClickListener(this);
        // clButton is the only button that also handles long presses.
        clButton.setOnLongClickListener(this);

        reButton.setOnClickListener(this);
        clpButton.setOnClickListener(this);
    }

    /**
     * Returns true when the file's modification day equals today's day, or yesterday's when today
     * is false, by comparing the two formatted strings. Example: with today false at 00:30 on day
     * D, cal moves to 00:30 on D-1; a file saved at 23:50 on D-1 formats to the same string and
     * passes, while a file from D does not.
     */
    public boolean accept(File dir,String name, boolean today){
        Calendar cal = Calendar.getInstance();
        Date d = new Date(new File(dir,name).lastModified());
        if(!today) cal.add(Calendar.DAY_OF_YEAR, -1);
        String current = sdf.format(d); String dateTod = sdf.format(cal.getTime());
        // Prints both day strings and their comparison to standard output.
        System.out.println(current+" "+dateTod+" " +dateTod.compareTo(current));
        return dateTod.compareTo(current) == 0;
    }


    /**
     * Merges the lines of every matching order file into a new Order. Only if at least one line
     * was collected does it install that order in conc, refresh the customer list and set
     * notshowtaskdia.
     */
    private void restoreOrders(boolean today){
        System.out.println("suurus booly "+today);

        File dir = new File(conc.tempdir);
        if (dir.isDirectory()) {
            String[] fileNames = dir.list();
            Order order = new Order();
            File f = null;
            Order ord = null;
            for (int i = 0; i < fileNames.length; i++) {
                String name = fileNames[i];
                // The name only has to contain .order somewhere, not end with it, and must also
                // pass the day check in accept.
                if (name.indexOf(".order") != -1 && accept(dir,name, today)) {
                    System.out.println("name1 " + name);
                    f = new File(dir, name);
                    try {
                        // Utils.readObject returns the stored object; any exception while reading
                        // or using it is printed and the loop moves on to the next file.
                        ord = (Order) Utils.readObject(f.getPath());

                        // In pilot mode no lines are added, so the merged order stays empty and
                        // nothing is installed.
                        if (!conc.isPilot() && ord.getOrderLines().size() > 0) order.addOrderLines(ord.getOrderLines());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            System.out.println("suurus " + order.getOrderLines().size());
            // An empty merge leaves the current order in conc untouched.
            if (order.getOrderLines().size() > 0) {
                conc.setOrder(order);
                conc.refOrdCustList();
                conc.notshowtaskdia = true;
            }
        }

    }


    /**
     * Inflates dialog_selector and wires its three buttons; each action closes this chooser after
     * starting its own work.
     */
    void showResendDialog(SalesModule context) {

        final AlertDialog dialog;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_selector, null);
        dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .create();


        Button btnOrders = (Button) dialogView.findViewById(R.id.btnOrders);
        Button btnPictures = (Button) dialogView.findViewById(R.id.btnPictures);
        Button btnDayreport = (Button) dialogView.findViewById(R.id.btnDayreport);
        btnOrders.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Orders opens the today or yesterday restore question.
                showOrdersResend();
                dialog.dismiss();
            }
        });

        btnPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pictures hands over to DialogShowers.showPhotoListbyDates.
                DialogShowers.showPhotoListbyDates(context);

                dialog.dismiss();
            }
        });
        btnDayreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day report moves the lastreport time back 20 days and then starts the report
                // sending task. Example: for now = T milliseconds, the stored string is about T -
                // 1728000000, give or take an hour if a daylight-saving change falls in between.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, -20);

                // In console mode the value is committed synchronously to shared preferences;
                // otherwise it goes only into the in-memory properties of context.
                if (context.consoleMode) {
                    SharedPreferences.Editor editor = conc.sharedPrefs.edit();
                    editor.putString("lastreport", c.getTimeInMillis() + "");
                    editor.commit();

                } else {
                    context.getProperties().put("lastreport", c.getTimeInMillis() + "");
                }
                // lastreport is written before the task is started, so the new value is in place
                // when it begins.
                context.startRepSendingTask();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Collects six candidate log and settings files and does nothing unless at least one exists.
     * If the aws.send property is set, each existing file is uploaded on a background thread;
     * otherwise the existing files are attached to one EmailHandler message that is sent
     * asynchronously.
     */
    protected void sendErrorLogMail() {
        final File f = new File(conc.dirIn + "mjerror.txt");
        final File f1 = new File(conc.dirIn + "mjlog.txt");
        final File f2 = new File(conc.dirIn + "emailog.txt");
        final File f5 = new File(conc.dirIn + "emailog1.txt");
        final File f6 = new File(conc.dirIn + "emailog2.txt");
        final File f3 = new File(conc.appDir + "/mobilejava.properties");

        if (f.exists() || f1.exists() || f2.exists() || f3.exists() || f5.exists() || f6.exists()) {

            if (conc.mjProps.getProperty("aws.send") != null) {
                // The prefix is built once, so every upload of one run lands under the same
                // folder. Example: agent A7 at millisecond 123456 gives errorlogs/A7-123456/.
                final String path = "errorlogs/" + conc.agent + "-" + Calendar.getInstance().getTimeInMillis() + "/";
                try {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (f.exists()) Utils.sendAWS(conc.dirIn + "mjerror.txt", conc.mjProps, path, null, conc);
                                if (f1.exists()) Utils.sendAWS(conc.dirIn + "mjlog.txt", conc.mjProps, path, null, conc);
                                if (f2.exists()) Utils.sendAWS(conc.dirIn + "emailog.txt", conc.mjProps, path, null, conc);
                                if (f5.exists()) Utils.sendAWS(conc.dirIn + "emailog1.txt", conc.mjProps, path, null, conc);
                                if (f6.exists()) Utils.sendAWS(conc.dirIn + "emailog2.txt", conc.mjProps, path, null, conc);
                                if (f3.exists()) Utils.sendAWS(conc.appDir + "/mobilejava.properties", conc.mjProps, path, null, conc);
                                conc.setStatus(R.string.datasent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                EmailHandler eh = new EmailHandler(conc);
                // Mail branch: the same files become attachments, each added only if it exists.
                eh.setFilesTo("alex@support.example");
                eh.setSubject("ERROR&LOG file " + conc.getAgentname());

                if (f.exists()) eh.addAttach(f);
                if (f1.exists()) eh.addAttach(f1);
                if (f2.exists()) eh.addAttach(f2);
                if (f3.exists()) {
                    eh.addAttach(f3);
                }
                if (f5.exists()) eh.addAttach(f5);
                if (f6.exists()) eh.addAttach(f6);

                try {
                    Utils.sendMailHandlerAsync(eh, conc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a non-cancelable question with Today and Yesterday radio buttons. Yes passes
     * cb.isChecked() to restoreOrders, so choosing Yesterday passes false. The AlertDialog closes
     * itself on a button press; the dismiss() calls inside the listeners close the outer info
     * dialog.
     */
    void showOrdersResend() {

        AlertDialog.Builder builder = new AlertDialog.Builder(conc);

        builder.setTitle(conc.getStringR(R.string.question));

        LinearLayout ll = new LinearLayout(conc);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tw = new TextView(conc);
        ll.addView(tw);

        tw.setBackgroundColor(Color.YELLOW);
        tw.setText(conc.getStringR(R.string.retorefromtemp) + " ?");
        tw.setTextSize(conc.btnFS(18));
        tw.setTextColor(Color.BLACK);
        RadioGroup cbg = new RadioGroup(conc);

        final RadioButton cb = new RadioButton(conc);

        cb.setText(conc.getStringR(R.string.today));

        final RadioButton cb2 = new RadioButton(conc);
        cb2.setText(conc.getStringR(R.string.yesterday));

        if (conc.isTablet) {
            cb.setTextSize(conc.btnFS(18));
            cb2.setTextSize(conc.btnFS(18));
        }
        cbg.addView(cb);
        cbg.addView(cb2);
        cbg.setPadding(20, 10, 20, 10);
        // Today is checked by default; the RadioGroup keeps the two choices exclusive.
        cb.setChecked(true);

        ll.addView(cbg);

        builder.setView(ll);
        builder.setCancelable(false)
                .setPositiveButton(conc.getStringR(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int id) {
                                restoreOrders(cb.isChecked());
                                dismiss();
                            }
                        })
                .setNegativeButton(conc.getStringR(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int id) {
                                dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
        // Buttons are restyled after show, because an AlertDialog creates its buttons only when it
        // is shown.
        conc.alertButtonsToShape(alert, 22, 0);
    }


    /**
     * Each branch compares the clicked view by identity, so at most one of the independent checks
     * matches.
     */
    @Override
    public void onClick(View src) {
        if (src == okButton) {
            dismiss();
        }
        // The info dialog closes right away; uploads started by sendErrorLogMail continue on their
        // own thread.
        if (src == erButton) {
            sendErrorLogMail();
            dismiss();
        }

        if (src == reButton) {
            showResendDialog(conc);
        }
        // Asks before erasing. Yes cleans the mobile catalog, deletes the plain files in
        // appDir/image, and then tries to delete that directory, which succeeds only if no
        // subdirectories are left in it.
        if (src == clButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(conc);

            builder.setTitle(conc.getStringR(R.string.question));

            TextView tw = new TextView(conc);
            tw.setBackgroundColor(Color.RED);
            tw.setText(conc.getStringR(R.string.eraseall) + " ?");
            tw.setTextSize(conc.btnFS(18));
            tw.setTextColor(Color.BLACK);
            builder.setView(tw);
            builder.setCancelable(false).setPositiveButton(conc.getStringR(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int id) {
                            Utils.cleanMobileCatalog(false, false, conc);
                            String PATH = conc.appDir + "/image/";
                            File file = new File(PATH);
                            // listFiles returns null when the path is not a directory, and then
                            // the loop is skipped.
                            File sizu[] = file.listFiles();
                            if (sizu != null) {
                                for (int i = 0; i < sizu.length; i++) {
                                    File f = sizu[i];
                                    if (!f.isDirectory()) {
                                        f.delete();
                                    }
                                }
                            }
                            if (file.isDirectory()) {
                                file.delete();
                            }
                            dismiss();
                        }
                    })
                    .setNegativeButton(conc.getStringR(R.string.no),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, final int id) {
                                    dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            conc.alertButtonsToShape(alert,22, 0);


        }
        // Same image-directory deletion as the X button, but without cleaning the catalog.
        if (src == clpButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(conc);

            builder.setTitle(conc.getStringR(R.string.question));

            TextView tw = new TextView(conc);
            tw.setBackgroundColor(Color.RED);
            tw.setText(conc.getStringR(R.string.delete)+ " "+conc.getStringR(R.string.foto)+" ?");
            tw.setTextSize(conc.btnFS(18));
            tw.setTextColor(Color.BLACK);
            builder.setView(tw);
            builder.setCancelable(false).setPositiveButton(conc.getStringR(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int id) {
                            String PATH = conc.appDir + "/image/";
                            File file = new File(PATH);
                            File sizu[] = file.listFiles();
                            if (sizu != null) {
                                for (int i = 0; i < sizu.length; i++) {
                                    File f = sizu[i];
                                    if (!f.isDirectory()) {
                                        f.delete();
                                    }
                                }
                            }
                            if (file.isDirectory()) {
                                file.delete();
                            }
                            dismiss();
                        }
                    })
                    .setNegativeButton(conc.getStringR(R.string.no),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, final int id) {
                                    dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            conc.alertButtonsToShape(alert,22, 0);


        }
    }

    /**
     * A long press on X opens a reset dialog that needs a typed confirmation word before
     * Utils.cleanAll runs.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == clButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(conc);

            builder.setTitle(conc.getStringR(R.string.question));

            TextView tw = new TextView(conc);
            tw.setBackgroundColor(Color.RED);
            tw.setText(conc.getStringR(R.string.reborn) + " ?");
            tw.setTextSize(conc.btnFS(18));
            tw.setTextColor(Color.BLACK);

            final EditText ed = new EditText(conc);
            ed.setHint("enter 'delete'");

            LinearLayout ll = new LinearLayout(conc);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(tw);
            ll.addView(ed);

            builder.setView(ll);
            // Passing a null listener still creates the positive button; its handler is replaced
            // in onShow.
            builder.setCancelable(false).setPositiveButton(conc.getStringR(R.string.yes),
                    null)
                    .setNegativeButton(conc.getStringR(R.string.no),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, final int id) {
                                    dismiss();
                                }
                            });

         // alert is final so that the onShow listener can reach its positive button.
         final AlertDialog alert = builder.create();
            alert.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    // Own listener so that a wrong confirmation word keeps the dialog open
                    Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Only the exact, case-sensitive words delete, del or d are accepted,
                            // with no trimming; Delete or a word with a leading space only sets
                            // the status hint.
                            if (!ed.getText().toString().equals("delete") && !ed.getText().toString().equals("del") && !ed.getText().toString().equals("d")) {
                                conc.setStatus("type 'delete'");
                            } else {
                                // After cleaning, a StartInfo screen shows the closing text with
                                // setExit(true); any exception from showing it is ignored.
                                Utils.cleanAll(conc);
                                StartInfo ss = new StartInfo(conc);
                                ss.addLine(conc.getStringR(R.string.closetext1) + " " + conc.getStringR(R.string.closetext2));
                                ss.setExit(true);
                                try {
                                    ss.show();
                                } catch (Exception e) {
                                }

                            }

                        }
                    });
                }
            });
            alert.show();
            conc.alertButtonsToShape(alert,22,0);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;


        }
        // Long presses on other views are left unconsumed.
        return false;
    }
}
