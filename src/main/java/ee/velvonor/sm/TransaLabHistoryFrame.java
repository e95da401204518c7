package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The milk lab records kept on the device (tempdir/labtestinfo.obj), newest first: date, car,
 * driver, samples and whether it was sent. A tapped record can be sent again; a resend leaves the
 * store as it is (TransaMilkLab.sendData with history).
 */
public class TransaLabHistoryFrame extends Dialog implements AdapterView.OnItemClickListener {

	private SalesModule parent;
	private TransaMilkLab lab;
	private ArrayList<LabResHeader> records = new ArrayList<LabResHeader>();

	public TransaLabHistoryFrame(SalesModule parent, TransaMilkLab lab) {
		super(parent);
		this.parent = parent;
		this.lab = lab;
		setTitle(parent.getStringR(R.string.history));
		ListView listLV = new ListView(parent);
		ArrayAdapter<String> list = new MyAdapter2(parent, android.R.layout.simple_spinner_item);
		TreeMap labdata = null;
		try {
			labdata = (TreeMap) Utils.readObject(parent.tempdir + "labtestinfo.obj");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (labdata != null) {
			// Keys start with the date, so the reverse key order is newest first.
			for (Iterator it = labdata.descendingKeySet().iterator(); it.hasNext();) {
				LabResHeader res = (LabResHeader) labdata.get(it.next());
				records.add(res);
				list.add(Utils.getYYYYpMMpDDpTimeNiceString(new Date(res.created)) + "  " + res.car + " " + res.drivername + "  "
						+ res.samples + (res.senttime > 0 ? "  ✔ " + Utils.getYYYYpMMpDDpTimeNiceString(new Date(res.senttime)) : ""));
			}
		}
		listLV.setAdapter(list);
		listLV.setOnItemClickListener(this);
		setContentView(listLV);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(parent.getStringR(R.string.resend) + " ?");
		builder.setMessage(arg0.getItemAtPosition(position) + "");
		builder.setPositiveButton(parent.getStringR(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final LabResHeader res = records.get(position);
				new Thread(new Runnable() {
					public void run() {
						lab.sendData(res, true);
					}
				}).start();
			}
		}).setNegativeButton(parent.getStringR(R.string.no), null);
		AlertDialog alert = builder.create();
		alert.show();
		parent.alertButtonsToShape(alert, 22, 0);
	}
}
