/*
 * A Spinner whose adapter always holds one text line: the summary of the ticked items.
 * performClick replaces the usual drop-down with a multi-choice dialog that writes straight into
 * selected. Closing that dialog, either with OK or by cancelling, runs onCancel, which rebuilds
 * the summary. setItems must be called before the first click, and items and selected are kept
 * index-aligned.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * A spinner that picks several items: a tap opens a multi-choice list, and the spinner then shows
 * the ticked items joined by ",". With none ticked it shows the default text again.
 */
public class MultiplySpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	public List<String> items;
	private boolean[] selected;
	private String defaultText;
	private DialogInterface.OnMultiChoiceClickListener listener;

	public MultiplySpinner(Context context) {
		super(context);
	}

	/**
	 * Items named in defaultText (e.g. the addresses sent to last time) start ticked.
	 */
	public void setItems(List<String> items, String defaultText, DialogInterface.OnMultiChoiceClickListener listener) {
		this.items = items;
		this.defaultText = defaultText;
		this.listener = listener;
		selected = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			selected[i] = defaultText != null && defaultText.contains(items.get(i));
		}
		setText(defaultText);
	}

	private void setText(String text) {
		// A one-element adapter makes the spinner show just this text.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { text });
		setAdapter(adapter);
	}

	public boolean[] getSelected() {
		return selected;
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// The tick is stored before the optional listener hears of it.
		selected[which] = isChecked;
		if (listener != null) listener.onClick(dialog, which, isChecked);
	}

	public void onCancel(DialogInterface dialog) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (selected[i]) {
				if (sb.length() > 0) sb.append(",");
				sb.append(items.get(i));
			}
		}
		// Items are joined in list order with a bare comma, for example "a,c".
		setText(sb.length() > 0 ? sb.toString() : defaultText);
	}

	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The same selected array is passed in, so the dialog opens with the current ticks.
		builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK cancels rather than dismisses, so onCancel rebuilds the text in both cases.
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(this);
		builder.show();
		// super.performClick is not called, so the normal drop-down never opens.
		return true;
	}
}
