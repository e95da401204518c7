/*
 * Handles a file chosen in FileDialog. It hides the picker and shows an alert, titled with the
 * file name minus its first two characters, with Open and Share buttons. Open picks a handler from
 * the lower-cased extension. Office, text and PDF types go to Utils.launchIntent with a category
 * label, while video, audio, HTML and images go out as ACTION_VIEW intents with a MIME type; when
 * no app can take the intent, a status message says so. Share sends an ACTION_SEND intent for any
 * file type through a chooser. The alert's buttons are restyled after it is shown.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class FileOpenListener implements FileDialog.FileSelectedListener {

	private final FileDialog fileDialog;
	private final SalesModule sm;

	FileOpenListener(FileDialog dialog, SalesModule module) {
		fileDialog = dialog;
		sm = module;
	}

	@Override
	public void fileSelected(final File selectedFile) {
		fileDialog.hideDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(sm);
		// Drops the first two characters, so "01report.pdf" gets the title "report.pdf". A name
		// shorter than two characters throws here.
		builder.setTitle(selectedFile.getName().substring(2));
		// The later setCancelable(true) in this same chain overrides false, so the built dialog
		// can be cancelled.
		builder.setCancelable(false)
				.setPositiveButton(sm.getStringR(R.string.open),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// check selected file for its type extension
								String name = selectedFile.getName();
								// Extensions are compared on the lower-cased name, so "Plan.DOCX"
								// matches this branch. The first group that matches wins.
								if (name.toLowerCase().endsWith(".doc")
										|| name.toLowerCase().endsWith(".docx")
										|| name.toLowerCase().endsWith(".wpt")
										|| name.toLowerCase().endsWith(".dotm")
										|| name.toLowerCase().endsWith(".docm")
										|| name.toLowerCase().endsWith(".dot")
										|| name.toLowerCase().endsWith(".dotx")) {
									Utils.launchIntent("Doc", selectedFile, sm); // open
										// DOC
										// Documents
								} else if (name.toLowerCase().endsWith(".xls")
										|| name.toLowerCase().endsWith(".xlsx")
										|| name.toLowerCase().endsWith(".csv")
										|| name.toLowerCase().endsWith(".xml")
										|| name.toLowerCase().endsWith(".et")
										|| name.toLowerCase().endsWith(".ett")
										|| name.toLowerCase().endsWith(".xltx")
										|| name.toLowerCase().endsWith(".xlt")) {
									// ".xml" and ".csv" files are opened as spreadsheets.
									Utils.launchIntent("Excel", selectedFile, sm); // open
																				// XLS

								} else if (name.toLowerCase().endsWith(".ppt")
										|| name.toLowerCase().endsWith(".pot")
										|| name.toLowerCase().endsWith(".dps")
										|| name.toLowerCase().endsWith(".dpt")
										|| name.toLowerCase().endsWith(".pptx")
										|| name.toLowerCase().endsWith(".potx")
										|| name.toLowerCase().endsWith(".ppsx")) {
									Utils.launchIntent("PP", selectedFile, sm); // open
																		// PP
																		// Slides

								} else if (name.toLowerCase().endsWith(".txt")
										|| name.toLowerCase().endsWith(".log")) {
									Utils.launchIntent("Text", selectedFile, sm); // open
																			// TXT
																			// Files

								} else if (name.toLowerCase().endsWith(".mp4")) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									// Unlike the launchIntent branches, the file URI and MIME type
									// are set here, and a missing player is caught below.
									intent.setDataAndType(Uri.fromFile(selectedFile),"video/mp4");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										sm.startActivity(intent);
									} catch (ActivityNotFoundException e) {
										sm.setStatus("No Application Available to View VIDEO");
									}

								} else if (name.toLowerCase().endsWith(".mp3")) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									// A wildcard audio type lets any audio player offer to open
									// the MP3.
									intent.setDataAndType(Uri.fromFile(selectedFile), "audio/*");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										sm.startActivity(intent);
									} catch (ActivityNotFoundException e) {
										sm.setStatus("No Application Available to Listen Audio");
									}

								} else if (name.toLowerCase().endsWith(".htm")
										|| name.toLowerCase().endsWith(".html")) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(selectedFile), "text/*");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										sm.startActivity(intent);
									} catch (ActivityNotFoundException e) {
										sm.setStatus("No Application Available to View HTML");
									}
								} else if (name.toLowerCase().endsWith(".pdf")) {
									Utils.launchIntent("PDF", selectedFile, sm); // open
									// PDF
									// Files

								} else if (name.toLowerCase().endsWith(".jpg")
										|| name.toLowerCase().endsWith(".JPG")
										|| name.toLowerCase().endsWith(".jpeg")
										|| name.toLowerCase().endsWith(".tif")
										|| name.toLowerCase().endsWith(".gif")
										|| name.toLowerCase().endsWith(".bmp")
										|| name.toLowerCase().endsWith(".png")) {

									Intent intent = new Intent(Intent.ACTION_VIEW);
									// All listed image extensions are sent with the type
									// "image/jpeg", whatever their real format.
									intent.setDataAndType(Uri.fromFile(selectedFile), "image/jpeg");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										sm.startActivity(intent);
									} catch (ActivityNotFoundException e) {
										sm.setStatus("No Application Available to View JPG");
									}
								} else {
									// Any other extension only shows a status message; the dialog
									// is still dismissed below.
									sm.setStatus("Not Supported");
								}
								dialog.dismiss();
							}
						})
				.setCancelable(true)
				.setNegativeButton(sm.getStringR(R.string.sharex),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								final String fileName = selectedFile.getAbsolutePath();
								Intent emailIntent = new Intent(Intent.ACTION_SEND);

								// accept any file type
								emailIntent.setType("*/*");

								emailIntent.putExtra(Intent.EXTRA_SUBJECT, "File Name");
								// Attaches the file by URI under a fixed subject text; the file's
								// name is not used in the subject.
								emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
								sm.startActivity(Intent.createChooser(emailIntent, "Share File"));

								dialog.dismiss();
							}
						});
		AlertDialog aa = builder.create();
		// A failure to show the alert is swallowed, and button restyling is still attempted.
		try {
			aa.show();
		} catch (Exception e1) {
		}
		// Restyling runs after show, because the alert's buttons exist only once the dialog has
		// been shown.
		sm.alertButtonsToShape(aa, 22, 0);

		// The picker is hidden a second time after the alert is up.
		fileDialog.hideDialog();

	}
}
