/*
 * Lists a directory's entries in an AlertDialog, newest first, filtered by name prefixes, and
 * reports the chosen file or directory to registered listeners; it also shows image files as a
 * gallery that can be filtered by tag. loadFileList fills four index-aligned arrays (real names,
 * display names, icons, dates), which createFileDialog hands to the list adapter and reads back by
 * position when a row is tapped. Tapping a directory reloads the arrays for it and builds a new
 * dialog, while tapping a file fires FileSelectedListener callbacks. showAllinGallery must first
 * run without filters to build the gallery, whose spinners then call onItemSelected, which reruns
 * it with a tag to refill only the image column.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class FileDialog implements AdapterView.OnItemSelectedListener {
	
	private final String TAG = getClass().getName();

	private static final String PARENT_DIR = "..";
	/**
	 * Supplies appDir, photoDataVec, the string helpers and the send task; every dialog and view
	 * here is built on it.
	 */
	private final SalesModule activity;

	/**
	 * Real entry names in display order; the list click handler indexes this with the row
	 * position, so it must stay aligned with fileListFake, icons and fileDates.
	 */
	private String[] fileList;
	/**
	 * Row texts shown to the user, at the same index as fileList but often shortened names.
	 */
	private String[] fileListFake;
	private File currentPath;
	private String[] fileDates;

	/**
	 * When set, the dialog gets a send button, stays open after a file is tapped, is reloaded from
	 * path on each showDialog, and takes row texts from order data.
	 */
	private boolean delete;

	public interface FileSelectedListener {

		void fileSelected(File file);

	}

	public interface DirectorySelectedListener {

		void directorySelected(File directory);

	}

	private ListenerList<FileSelectedListener> fileListenerList = new ListenerList<FileDialog.FileSelectedListener>();

	private ListenerList<DirectorySelectedListener> dirListenerList = new ListenerList<FileDialog.DirectorySelectedListener>();

	/**
	 * Lowercased name prefixes; any match admits a file, and the first one is also matched
	 * anywhere in the name and cut off display names.
	 */
	private String fileStartsWith;
	private String fileStartsWith2;
	private String fileStartsWith3;
	private String fileStartsWith4;

	private Integer[] icons;

	private boolean selectDirectoryOption;

	private String title = "";

	/**
	 * Substrings that admit a file whatever the prefixes say, matched ignoring case, but consulted
	 * only when at least one prefix is set.
	 */
	private ArrayList filesStart;

	/**
	 * When true, directories pass the filter and are listed above files; otherwise they are
	 * dropped from every list.
	 */
	private boolean genDocs = false;

	private boolean photobutton = false;

	private Dialog dialog = null;

	private File path;

	public FileDialog(final SalesModule activity, final File path,
			String fileEndsWith, String filesWith2, String filesWith3,
			String title, boolean delete, String filesWith4,
			ArrayList filesStart, boolean genDocsS, int dlgWidth,
			final boolean photobutton) {
		// The filter strings are set before loading because the filter reads them; a missing path
		// falls back to activity.appDir, while path itself is kept for reloads in delete mode.
		this.activity = activity;
		this.title = title;
		this.delete = delete;
		this.path = path;
		this.photobutton = photobutton;
		this.genDocs = genDocsS;
		this.filesStart = filesStart;
		setFileStartsWith(fileEndsWith);
		if (filesWith2 != null) {
			setFileStartsWith2(filesWith2);
		}
		if (filesWith3 != null) {
			setFileStartsWith3(filesWith3);
		}
		if (filesWith4 != null) {
			setFileStartsWith4(filesWith4);
		}

		if (path.exists()) {
			loadFileList(path);
		} else {
			loadFileList(new File(activity.appDir));
		}
	}

	/**
	 * Builds and shows a new AlertDialog over the current arrays and returns it; dialog is
	 * assigned only after show succeeds, so the result is null if creating or showing threw.
	 */
	public Dialog createFileDialog() {
		dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		ListAdapter adapter = new DuoTextViewAdapter(activity,
				R.layout.list_icon_2textv, fileListFake, icons, fileDates);

		builder.setTitle(title);
		if (selectDirectoryOption) {
			builder.setPositiveButton("Select directory",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, currentPath.getPath());
							fireDirectorySelectedEvent(currentPath);
						}
					});
		}

		builder.setNegativeButton(R.string.close,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				});

		// Both button options use the positive slot, so with delete on, the send button replaces
		// "Select directory".
		if (delete) {

			builder.setPositiveButton(R.string.send,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startOrdFolderSendingTask();
							dialog.cancel();
							dialog.dismiss();
						}
					});
		}
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// which is the row position in the adapter built from fileListFake; the real name
				// comes from fileList at the same index.
				String fileChosen = fileList[which];
				// Shoud be name of the file

				File chosenFile = getChosenFile(fileChosen);
				// The adapter holds the old arrays, so entering a directory reloads them and opens
				// a fresh dialog instead of updating this one.
				if (chosenFile.isDirectory()) {
					loadFileList(chosenFile);
					dialog.cancel();
					dialog.dismiss();
					createFileDialog();
				} else {
					fireFileSelectedEvent(chosenFile);
					// In delete mode the dialog stays open so several files can be picked one
					// after another.
					if (!delete) {
						dialog.cancel();
						dialog.dismiss();
					}
				}

			}
		});
		try {
			AlertDialog alert = builder.create();

			alert.show();
			dialog = alert;

			// Button sizes are set after show because the buttons exist only once the dialog is
			// shown; any exception in this block is swallowed and the method still returns.
			if (delete) {
				if (alert.getButton(Dialog.BUTTON_POSITIVE) != null)
					alert.getButton(Dialog.BUTTON_POSITIVE).setTextSize(
							TypedValue.COMPLEX_UNIT_DIP, 20);
			}

			if (photobutton) {
				alert.getButton(Dialog.BUTTON_NEUTRAL).setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 20);
			}
			alert.getButton(Dialog.BUTTON_NEGATIVE).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 20);
		} catch (Exception e) {
		}
		return dialog;
	}

	/**
	 * True when the last gallery call had neither tag; onItemSelected uses it to decide whether
	 * picking the prompt row must reset the gallery.
	 */
	boolean nofilter = true;
	/**
	 * Image column of the open gallery, created on the build path and reused by later calls, which
	 * only clear and refill it.
	 */
	LinearLayout gw = null;

	/**
	 * A non-null grmain or grsub filters by tag or subtag, and samaaken refills with every image;
	 * either one takes the refill path, which needs gw from an earlier build call.
	 */
	public void showAllinGallery(String grmain, String grsub, boolean samaaken) {
		boolean hasgr = false;
		boolean hasgr2 = false;
		nofilter = true;
		if (grmain != null || grsub != null) {
			nofilter = false;
		}

		if (!nofilter || samaaken) {
			gw.removeAllViews();
			HashSet olemas = new HashSet();
			File[] sortedFiles = Utils.sortByLastModified(fileList, activity);
			Uri mUrls[] = new Uri[sortedFiles.length];
			int lenn = sortedFiles.length;
			// The refill checks at most the first 15 entries of the time-sorted list, e.g. 40
			// files give 15 checks; entries rejected by the tag test still count toward those 15.
			if (lenn > 15) {
				lenn = 15;
			}
			for (int i = 0; i < lenn; i++) {
				String fname = sortedFiles[i].getName();
				mUrls[i] = Uri
						.parse(activity.appDir + "/images/history/" + fname);
				final File file = new File(activity.appDir + "/images/history/"
						+ fname);
				// Names that clean to the same key via Utils.cleanLitLatEst are shown once; the
				// first in sort order wins.
				if (!olemas.contains(Utils.cleanLitLatEst(fname))) {
					ImageView im = new ImageView(activity);
					boolean goes = false;
					if (activity.photoDataVec != null
							&& activity.photoDataVec.get(fname) != null) {
						PhotoData pd = (PhotoData) activity.photoDataVec
								.get(fname);
						// A tag matches when it equals or is contained in the photo's group text,
						// so "A|B" matches the tag "B"; photos without PhotoData never match and
						// show only when samaaken is true.
						if (grmain != null && pd.groupmain != null
								&& (grmain.equals(pd.groupmain)
								|| pd.groupmain.toString().contains(grmain))) {

							goes = true;
						}
						if (grsub != null && pd.groupsub != null
								&& (grsub.equals(pd.groupsub)
								|| pd.groupsub.toString().contains(grsub))) {

							goes = true;
						}
					}
					if (goes || samaaken) {
						// Images are loaded by name from appDir/images/history, not from
						// currentPath, and scaled to fit a square as wide as the screen.
						Picasso.with(activity)
								.load(file)
								.resize(
										activity.getWindowManager()
												.getDefaultDisplay()
												.getWidth(),
										activity.getWindowManager()
												.getDefaultDisplay().getWidth())
								.centerInside().into(im);
						im.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {

								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"image/jpeg");
								// Tapping opens the image in an external viewer; if no app can
								// handle it, a status message is shown instead.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									activity.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									activity.setStatus("No Application Available to View JPG");
								}

							}
						});
						gw.addView(im);
						olemas.add(Utils.cleanLitLatEst(fname));
					}
				}
			}

			return;
		}

		// Build path: panel holds up to two spinners above a scrolling column of all images; the
		// ids 111333 and 111222 are how onItemSelected tells tag from subtag.
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		ScrollView sv = new ScrollView(activity);
		gw = new LinearLayout(activity);
		gw.setOrientation(LinearLayout.VERTICAL);
		Spinner choiceg = new Spinner(activity, Spinner.MODE_DIALOG);
		choiceg.setOnItemSelectedListener(this);
		choiceg.setId(111333);
		ArrayAdapter choi = new MyAdapterSpinner(activity,
				android.R.layout.simple_spinner_item, activity.btnFS(18));
		choiceg.setAdapter(choi);
		// Item 0 is the prompt, which onItemSelected treats as choosing no filter.
		choi.add(activity.getStringR(R.string.choose) + " Tag");

		Spinner choicegs = new Spinner(activity, Spinner.MODE_DIALOG);
		choicegs.setOnItemSelectedListener(this);
		choicegs.setId(111222);
		ArrayAdapter chois = new MyAdapterSpinner(activity,
				android.R.layout.simple_spinner_item, activity.btnFS(18));
		choicegs.setAdapter(chois);
		chois.add(activity.getStringR(R.string.choose) + " SubTag");

		HashSet olemas = new HashSet();
		ArrayList gr = new ArrayList();
		ArrayList grs = new ArrayList();
		File[] sortedFiles = Utils.sortByLastModified(fileList, activity);
		Uri mUrls[] = new Uri[sortedFiles.length];
		for (int i = 0; i < sortedFiles.length; i++) {
			final String fname = sortedFiles[i].getName();
			mUrls[i] = Uri.parse(activity.appDir + "/images/history/" + fname);
			final File file = new File(activity.appDir + "/images/history/"
					+ fname);
			if (!olemas.contains(Utils.cleanLitLatEst(fname))) {
				ImageView im = new ImageView(activity);

				if (activity.photoDataVec != null
						&& activity.photoDataVec.get(fname) != null) {

					PhotoData pd = (PhotoData) activity.photoDataVec
							.get(fname);
					// Tags are split on "|" and each distinct piece is added once, e.g. "A|B" then
					// "B|C" yields A, B, C.
					if (pd.groupmain != null) {
						String tag = (String) pd.groupmain;
						if (tag.contains("|")) {
							StringTokenizer st = new StringTokenizer(tag, "|");
							while (st.hasMoreTokens()) {
								tag = st.nextToken();
								if (!gr.contains(tag)) {
									gr.add(tag);
									hasgr = true;
								}
							}
						} else if (!gr.contains(tag)) {
							gr.add(tag);
							hasgr = true;
						}

					}
					if (pd.groupsub != null) {
						String tag = (String) pd.groupsub;
						if (tag.contains("|")) {
							StringTokenizer st = new StringTokenizer(tag, "|");
							while (st.hasMoreTokens()) {
								tag = st.nextToken();
								if (!grs.contains(tag)) {
									grs.add(tag);
									hasgr2 = true;
								}
							}
						} else if (!grs.contains(tag)) {
							grs.add(tag);
							hasgr2 = true;
						}

					}
				}

				Picasso.with(activity).load(file)
						.resize(activity.getWindowManager().getDefaultDisplay()
								.getWidth(), activity.getWindowManager()
								.getDefaultDisplay().getWidth()).centerInside()
						.into(im);
				im.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(
								Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"image/jpeg");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							activity.setStatus("No Application Available to View JPG");
						}

					}
				});
				gw.addView(im);
				olemas.add(Utils.cleanLitLatEst(fname));
			}
		}
		// A spinner is added only when at least one tag was found, so untagged photos give a
		// gallery of bare images.
		if (hasgr) {
			choi.addAll(gr);
			panel.addView(choiceg);
		}
		if (hasgr2) {
			chois.addAll(grs);
			panel.addView(choicegs);
		}
		sv.addView(gw);
		panel.addView(sv);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(panel).setTitle(R.string.gallery).setCancelable(false)
				.setNegativeButton(activity.getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Closing the gallery also closes the file dialog from
								// createFileDialog, if one was shown.
								hideDialog();
								dialog.dismiss();
							}
						});
		AlertDialog dne = builder.create();
		try {
			dne.show();
		} catch (Exception e) {
		}
		dne.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 22);
		return;

	}

	public void addFileListener(FileSelectedListener listener) {
		fileListenerList.add(listener);
	}

	public void removeFileListener(FileSelectedListener listener) {
		fileListenerList.remove(listener);
	}

	public void setSelectDirectoryOption(boolean selectDirectoryOption) {
		this.selectDirectoryOption = selectDirectoryOption;
	}

	public void addDirectoryListener(DirectorySelectedListener listener) {
		dirListenerList.add(listener);
	}

	public void removeDirectoryListener(DirectorySelectedListener listener) {
		dirListenerList.remove(listener);
	}

	/**
	 * Show file dialog
	 */
	public void showDialog() {
		// In delete mode the list is reread from the original path so it reflects changes since
		// the last showing; createFileDialog already shows the alert, and the second show and any
		// exception are ignored.
		if (delete) {
			loadFileList(path);
		}
		try {
			createFileDialog().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the dialog last built by createFileDialog; does nothing before one has been shown.
	 */
	public void hideDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
		}
	}

	/**
	 * Each registered FileSelectedListener receives the file through ListenerList.fireEvent.
	 */
	private void fireFileSelectedEvent(final File file) {
		fileListenerList.fireEvent(new ListenerList.FireHandler<FileDialog.FileSelectedListener>() {

			public void fireEvent(FileSelectedListener listener) {
				listener.fileSelected(file);
			}
		});
	}

	private void fireDirectorySelectedEvent(final File directory) {
		dirListenerList
				.fireEvent(new ListenerList.FireHandler<FileDialog.DirectorySelectedListener>() {

					public void fireEvent(DirectorySelectedListener listener) {
						listener.directorySelected(directory);
					}
				});
	}

	/**
	 * Makes path the currentPath and rebuilds all four arrays from it; a missing path leaves them
	 * empty, so hasFiles then reports false.
	 */
	private void loadFileList(File path) {
		this.currentPath = path;
		List<String> fileNames = new ArrayList<String>();
		List<String> displayNames = new ArrayList<String>();
		List<String> fileDateList = new ArrayList<String>();
		List<Integer> iconList = new ArrayList<Integer>();

		if (path.exists()) {
			FilenameFilter filter = new FilenameFilter() {

				// Unreadable entries are always rejected; with no prefix set every readable entry
				// passes, otherwise a name containing any filesStart item passes, then one passing
				// a prefix test, or a directory when genDocs is on.
				public boolean accept(File dir, String filename) {
					boolean accepted = true;
					File sel = new File(dir, filename);
					if (!sel.canRead()) {
						// Filter out files that are not readable
						accepted = false;
					} else {
						boolean p1 = false;
						boolean p2 = false;
						boolean p3 = false;
						boolean p4 = false;
						boolean p5 = false;
						if (fileStartsWith != null) {
							p1 = filename.toLowerCase().startsWith(
									fileStartsWith.toLowerCase());
						}
						if (fileStartsWith2 != null) {
							p2 = filename.toLowerCase().startsWith(
									fileStartsWith2.toLowerCase());
						}
						if (fileStartsWith3 != null) {
							p3 = filename.toLowerCase().startsWith(
									fileStartsWith3.toLowerCase());
						}
						if (fileStartsWith4 != null) {
							p4 = filename.toLowerCase().startsWith(
									fileStartsWith4.toLowerCase());
						}
						// The first prefix also matches mid-name, so "inv" admits "old_inv.pdf".
						if (fileStartsWith != null) {
							p5 = filename.toLowerCase().contains(
									fileStartsWith.toLowerCase());
						}
						boolean pp = false;
						if ((fileStartsWith != null) || (fileStartsWith2 != null)
								|| (fileStartsWith3 != null)
								|| (fileStartsWith4 != null)) {
							if (filesStart != null) {
								for (int i = 0; i < filesStart.size(); i++) {
									String asi = ((String) filesStart.get(i))
											.toLowerCase();
									if (filename.toLowerCase().contains(asi)) {
										return accepted;
									}
								}
							}
							if ((sel.isDirectory() && genDocs) || (p1) || (p2)
									|| (p3) || (p4) || (pp) || (p5)) {

							} else
								accepted = false;
						}
					}
					return accepted;
				}

			};
			String[] farray = path.list(filter);
			// DATA jarjekorras
			TreeMap fils = new TreeMap();
			int i = 100;
			for (String file : farray) {
				File ff = new File(currentPath.getAbsolutePath() + "/"
						+ file);
				// The key is 20000000000000 minus the modification time in ms, so newer files get
				// smaller keys and come first in the TreeMap's ascending string order; e.g.
				// 1700000000000 gives "18300000000000". Keys of equal length sort as numbers
				// would, and the "00" in front puts directories before files.
				String daatum = (20000000000000l - ff.lastModified()) + "";
				if (ff.isDirectory()) {
					daatum = "00" + daatum;
				}
				// On a key clash the entry is stored under the same key with "_" and i appended, so
				// the file is kept next to the earlier one rather than overwriting it. i grows by 100
				// per file, so clash keys made in one pass differ.
				if (fils.get(daatum) != null) {
					daatum = daatum + "_" + i;
					fils.put(daatum, file);
				} else {
					fils.put(daatum, file);
				}
				i = i + 100;
			}

			Iterator itera = fils.keySet().iterator();
			while (itera.hasNext()) {

				String file = (String) fils.get(itera.next());

				File ff = new File(
						currentPath.getAbsolutePath() + "/" + file);
				// Without genDocs a directory has no row in fileList, so it gets no name either.
				if (ff.isDirectory() && !genDocs) {
					continue;
				}

				// Files get an icon chosen by lowercased extension; any other extension gets the
				// generic icon.
				if (!ff.isDirectory()) {
					if (file.toLowerCase().endsWith(".doc") || file.toLowerCase().endsWith(".docx")) {
						// faili ikoon
						iconList.add(R.drawable.ic_doc_word);
					} else if (file.toLowerCase().endsWith(".xls")
							|| file.toLowerCase().endsWith(".xlsx")) {
						iconList.add(R.drawable.id_doc_excel);
					} else if (file.toLowerCase().endsWith(".txt")) {
						iconList.add(R.drawable.ic_doc_txt);
					} else if (file.toLowerCase().endsWith(".mp3")) {
						iconList.add(R.drawable.ic_doc_audio);
					} else if (file.toLowerCase().endsWith(".mp4")) {
						iconList.add(R.drawable.ic_doc_video);
					} else if (file.toLowerCase().endsWith(".htm")
							|| file.toLowerCase().endsWith(".html")) {
						iconList.add(R.drawable.ic_doc_html);
					} else if (file.toLowerCase().endsWith(".pdf")) {
						iconList.add(R.drawable.ic_doc_pdf);
					} else if (file.toLowerCase().endsWith(".jpg")
							|| file.toLowerCase().endsWith(".jpeg")
							|| file.toLowerCase().endsWith(".tif")
							|| file.toLowerCase().endsWith(".gif")
							|| file.toLowerCase().endsWith(".bmp")
							|| file.toLowerCase().endsWith(".png")) {
						iconList.add(R.drawable.ic_doc_jpg);
					} else if (ff.isDirectory()) {
						iconList.add(R.drawable.ic_doc_fol);
					} else {
						iconList.add(R.drawable.ic_doc_no);
					}
				} else {
					// kataloog

					if (genDocs && ff.isDirectory()) {
						// Directories are inserted at index 0 in every list, so they sit above
						// files in reverse TreeMap order, i.e. oldest directory first.
						iconList.add(0, R.drawable.ic_doc_fol);
					}
				}
				if (!ff.isDirectory()) {

					fileNames.add(file);
				} else if (genDocs) {
					fileNames.add(0, file);
				}
				// Delete mode takes the name from Utils.getOrderData, else cuts after the first
				// "_" for names starting with "P" or after the first prefix's length otherwise;
				// dates are the formatted modification time with "_" turned to ":" and cut to 16
				// characters.
				if (delete) {
					String nimi = Utils.getOrderData(ff, activity);

					if (nimi == null) {
						if (file.startsWith("P")) {
							nimi = cutName(file, file.indexOf("_") + 1);
						} else {
							nimi = cutName(file, fileStartsWith.length());
						}
					}
					displayNames.add(ff.isDirectory() ? 0 : displayNames.size(), nimi);
					fileDateList.add(ff.isDirectory() ? 0 : fileDateList.size(), Utils
							.getYYYYpMMpDDpTimeNiceString(
									new Date(ff.lastModified())).replaceAll(
									"_", ":").substring(0, 16));
				} else {
					try {

						// Names starting with P, L or S drop everything up to the first "_" and
						// the extension, e.g. "P12_Order.pdf" shows "Order".
						if ((file.startsWith("P") && !ff.isDirectory())) {
							displayNames
									.add(cutName(file, file.indexOf("_") + 1));
							fileDateList.add(Utils
									.getYYYYpMMpDDpTimeNiceString(
											new Date(ff.lastModified()))
									.replaceAll("_", ":").substring(0, 16));
						} else if ((file.startsWith("L") || file
								.startsWith("S")) && !ff.isDirectory()) {
							displayNames
									.add(cutName(file, file.indexOf("_") + 1));
							fileDateList.add(Utils
									.getYYYYpMMpDDpTimeNiceString(
											new Date(ff.lastModified()))
									.replaceAll("_", ":").substring(0, 16));
						} else if (!ff.isDirectory()) {
							// Other files drop the first prefix's length and the extension, then
							// anything up to and including "}-"; e.g. prefix "inv" on
							// "inv{7}-May.pdf" gives "{7}-May", then "May".
							String nimi = file;
							if (fileStartsWith != null) {
								nimi = cutName(file, fileStartsWith.length());
							}
							if (nimi.indexOf("}-") != -1) {
								nimi = nimi.substring(nimi.indexOf("}-") + 2);
							}
							displayNames.add(nimi);
							fileDateList.add(Utils
									.getYYYYpMMpDDpTimeNiceString(
											new Date(ff.lastModified()))
									.replaceAll("_", ":").substring(0, 16));
						} else {
							if (ff.isDirectory()) {
								displayNames.add(0, file);

								fileDateList.add(
										0,
										Utils.getYYYYpMMpDDpTimeNiceString(
												new Date(ff.lastModified()))
												.replaceAll("_", ":")
												.substring(0, 16));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
		// The arrays are replaced only after the walk ends, each converted from its list in the
		// same order.
		fileList = fileNames.toArray(new String[] {});
		fileListFake = displayNames.toArray(new String[] {});
		icons = iconList.toArray(new Integer[] {});
		fileDates = fileDateList.toArray(new String[] {});

	}

	/**
	 * ".." maps to the parent of currentPath; any other name is resolved inside currentPath.
	 */
	private File getChosenFile(String fileChosen) {
		if (fileChosen.equals(PARENT_DIR)) {
			return currentPath.getParentFile();
		} else {
			return new File(currentPath, fileChosen);
		}
	}

	/**
	 * Returns the part from begin up to the last dot, or to the end when there is no dot; when
	 * begin lies past that end the name is returned whole, e.g. "ab.c" with begin 5.
	 */
	private static String cutName(String file, int begin) {
		int end = file.lastIndexOf(".");
		if (end < 0) {
			end = file.length();
		}
		return begin <= end ? file.substring(begin, end) : file;
	}

	/**
	 * Stored lowercased; the filter lowercases names too, so matching ignores case.
	 */
	public void setFileStartsWith(String fileEndsWith) {
		this.fileStartsWith = fileEndsWith != null ? fileEndsWith.toLowerCase()
				: fileEndsWith;
	}

	public void setFileStartsWith2(String fileEndsWith) {
		this.fileStartsWith2 = fileEndsWith != null ? fileEndsWith
				.toLowerCase() : fileEndsWith;
	}

	public void setFileStartsWith3(String fileEndsWith) {
		this.fileStartsWith3 = fileEndsWith != null ? fileEndsWith
				.toLowerCase() : fileEndsWith;
	}

	public void setFileStartsWith4(String fileEndsWith) {
		this.fileStartsWith4 = fileEndsWith != null ? fileEndsWith
				.toLowerCase() : fileEndsWith;
	}

	/**
	 * True when the last load listed at least one entry; directories count only with genDocs.
	 */
	public boolean hasFiles() {
		return fileList.length > 0;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtag spinner: a real choice refills the gallery by that subtag, while picking the
		// prompt refills it with all images if a filter was active and does nothing otherwise.
		if (parent.getId() == 111222) {

			String text = ((TextView) view).getText() + "";

			if (position > 0) {
				showAllinGallery(null, text, false);
				return;
			} else {
				if (!nofilter) {
					showAllinGallery(null, null, true);
					return;
				}
			}
		}
		// Tag spinner, with the same logic applied to the main tag.
		if (parent.getId() == 111333) {

			String text = ((TextView) view).getText() + "";

			if (position > 0) {
				showAllinGallery(text, null, false);
				return;
			} else {
				if (!nofilter) {
					showAllinGallery(null, null, true);
					return;
				}
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
