package ee.velvonor.sm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Reads the id of an NFC tag held to the device and returns it to the caller (request code
 * 30993) as the extra "nfc" (hex digits), with the caller's extras "receiver" (signer's name) and
 * "cuid" (customer) handed back unchanged. The button (R.id.myWriteUrlButton) cancels.
 */
public class NFCReaderWriter extends Activity {

	private NfcAdapter nfcAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfcreader);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		TextView text = (TextView) findViewById(R.id.myUrl);
		String receiver = getIntent().getStringExtra("receiver");
		text.setText(getString(nfcAdapter == null || !nfcAdapter.isEnabled() ? R.string.nfcturnon : R.string.readtag) + (receiver != null ? "\n" + receiver : ""));
		Button cancel = (Button) findViewById(R.id.myWriteUrlButton);
		cancel.setText(getString(R.string.back));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// Started by the system for a tag (TECH_DISCOVERED in the manifest).
		readTag(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
			nfcAdapter.enableForegroundDispatch(this, pi, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readTag(intent);
	}

	private void readTag(Intent intent) {
		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) return;
		StringBuilder hex = new StringBuilder();
		for (byte b : tag.getId()) hex.append(String.format("%02X", b));
		Intent result = new Intent();
		result.putExtra("nfc", hex.toString());
		result.putExtra("receiver", getIntent().getStringExtra("receiver"));
		result.putExtra("cuid", getIntent().getStringExtra("cuid"));
		setResult(RESULT_OK, result);
		finish();
	}
}
