/*
 * Sets up ACRA crash reporting for the application. The annotation chooses the report fields, JSON
 * over POST, and a toast for the user. onCreate starts ACRA and replaces its sender with one that
 * first logs each report as JSON under the "ACRA" tag and then posts it through HttpSender.
 * super.onCreate runs only after this setup.
 */
package ee.velvonor.sm;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.JSONReportBuilder;

@ReportsCrashes(
        formKey = "",
        formUri = "https://reports.example/rest/acra",
        reportType = org.acra.sender.HttpSender.Type.JSON,
        httpMethod = org.acra.sender.HttpSender.Method.POST,
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT
        },
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text)
public class ErrorReporter extends Application {
    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        ACRA.getErrorReporter().setReportSender(new ReportSender() {
            // A failure to build the JSON log only prints its trace, so the report is still
            // posted.
            public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
                try {
                    Log.e("ACRA", "Crash Report:\n" + errorContent.toJSON());
                } catch (JSONReportBuilder.JSONReportException e1) {
                    e1.printStackTrace();
                }
                try {
                    // Any exception while posting is wrapped in ReportSenderException, so ACRA
                    // sees the send as failed.
                    new HttpSender(HttpSender.Method.POST, HttpSender.Type.JSON, null).send(errorContent);
                } catch (Exception e) {
                    throw new ReportSenderException("Error while sending report", e);
                }
            }

            @Override
            public void send(CrashReportData errorContent) throws ReportSenderException {
                send(null, errorContent);
            }
        });
        super.onCreate();
    }
}
