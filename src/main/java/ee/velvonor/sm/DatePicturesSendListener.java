/*
 * Copies the pictures grouped under the currently selected date into an images folder, then asks
 * the sales activity to start sending them. The date is read from slot 0 of a shared array when
 * the click happens, so a value set after construction is the one used. That date is looked up in
 * the map to get a list of files. Copying runs on the click thread. Sending is started on the UI
 * thread through a single-use executor, and then a toast shows the count and the dialog closes.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DatePicturesSendListener implements View.OnClickListener {

	/**
	 * One-slot holder shared with the caller; null in slot 0 means no date has been chosen yet.
	 */
	private final String[] selectedDate;
	private final Map groupedByDate;
	private final File imagesDir;
	private final SalesModule sm;
	private final AlertDialog dialog;

	DatePicturesSendListener(String[] dates, Map map, File file, SalesModule module, AlertDialog alertDialog) {
		selectedDate = dates;
		groupedByDate = map;
		imagesDir = file;
		sm = module;
		dialog = alertDialog;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		// get selected date images
		if (selectedDate[0] != null) {
			// Unchecked cast: the map's values must be lists of files, keyed by the date string.
			List<File> selectedFiles = (List<File>) groupedByDate.get(selectedDate[0]);
			// A date with no entry in the map does nothing, and the dialog stays open.
			if (selectedFiles != null) {
				for (File file : selectedFiles) {
					File destFile = new File(imagesDir, file.getName());
					// A failed copy is only logged, and the loop moves on, so sending still starts
					// with whatever was copied.
					try {
						Utils.copyFile(file, destFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				ExecutorService executor = Executors.newSingleThreadExecutor();
		        executor.execute(new Runnable() {
		            public void run() {
		                // The executor thread only posts this back to the UI thread, so
		                // startPicSendingTask runs there after this click handler returns.
		                sm.runOnUiThread(new Runnable() { // run on the UI thread
		                    public void run() {
		                    	sm.startPicSendingTask();
		                    }
		                });
		            }
		        });
		        // Lets the one queued task finish and then ends the thread.
		        executor.shutdown();

				// The count is the size of the date's group, not the number copied; five files
				// with one failed copy still show "(5)".
				Toast.makeText(sm, sm.getString(R.string.sendingpictures) + " (" + selectedFiles.size() + ")" + " photo",
								Toast.LENGTH_SHORT).show();

				dialog.dismiss();
			}
		} else {
			Toast.makeText(sm, sm.getString(R.string.seldates),
					Toast.LENGTH_SHORT).show();
			return;
		}

	}
}
