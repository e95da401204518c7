/*
 * Shows an AlertDialog that edits a text file for a SalesModule. setFile loads the file into a
 * horizontally scrolling EditText, and the save button writes the whole text back. On success it
 * asks the owner to show its restart prompt and cancels the dialog. When the pincode property is
 * "true", the editor starts disabled and a numeric PIN field enables it once the typed value
 * matches a date-derived code. setFile must run before saving, because saveData writes to the file
 * it stored.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;

public class PropEdit extends AlertDialog implements View.OnClickListener {
	private static final long serialVersionUID = 1L;
	private EditText pin = null;
	private EditText ta = null;
	private SalesModule owner = null;
	private File file = null;
	private Button close = null;
	/**
	 * readLine strips line endings, so each line is re-appended with this separator. The saved
	 * file therefore uses the platform separator.
	 */
	private String lineSep = System.getProperty("line.separator");

	public PropEdit(SalesModule owner) {
		super(owner);
		this.owner = owner;
		LinearLayout ll = new LinearLayout(owner);
		ll.setOrientation(LinearLayout.VERTICAL);
		ta = new EditText(owner);
		ta.setEllipsize(null);
		ta.setHorizontallyScrolling(true);
		close = new Button(owner);
		close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
		close.setText(owner.getStringR(R.string.save));
		close.setWidth(owner.scale(90));
		close.setOnClickListener(this);
		ll.addView(close);
		pin = new EditText(owner);
		pin
				.setWidth(owner.getWindowManager().getDefaultDisplay()
						.getWidth() / 4);
		pin.setInputType(InputType.TYPE_CLASS_NUMBER);
		pin.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Expected PIN: day of week plus one, followed by the date string without its first two characters
				int day = (Calendar.getInstance()).get(Calendar.DAY_OF_WEEK) + 1;

				System.out.println("" + day + "n"
						+ Utils.getDateAADDMMStr(Calendar.getInstance(), 0).substring(2));

				String e = s.toString();
				// The check starts after more than three characters and repeats on every further
				// edit. Any mismatch sets the error status. Calendar counts Sunday as 1, so on a
				// Monday the code starts with "3".
				if (e.length() > 3) {
					if (e.equals("" + day
							+ Utils.getDateAADDMMStr(Calendar.getInstance(), 0).substring(
									2)))
						ta.setEnabled(true);
					else
						owner.setStatus(R.string.errorentering);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		if ("true".equals(owner.getProperties().getProperty("pincode"))) {
			pin.setHint("PinCode");
			ll.addView(pin);
			ta.setEnabled(false);
		}
		// The editor height is half the display height minus 50 pixels.
		ll.addView(ta, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, owner.getWindowManager()
						.getDefaultDisplay().getHeight() / 2 - 50));

		setView(ll);
	}

	/**
	 * Appends to any text already present, so calling it twice joins both files. Read errors
	 * propagate to the caller.
	 */
	public void setFile(String filename) throws IOException {
		file = new File(filename);
		Reader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);
		while (true) {
			String line = br.readLine();

			if (line == null)
				break;
			else
				ta.append(line + lineSep);

		}
		br.close();
		fr.close();
	}

	/**
	 * Overwrites the whole file with the editor text. On an IOException it sets the error status
	 * and returns false.
	 */
	private boolean saveData() {
		FileWriter fw = null;
		try {
			fw = new FileWriter(file);
			fw.write(ta.getText().toString());
			fw.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			owner.setStatus(R.string.errorentering);
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// A failed save leaves the dialog open so the text is not lost.
		if (!saveData())
			return;
		owner.showRestart(false);
		this.cancel();
	}
}
