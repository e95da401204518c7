package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ee.velvonor.stub.Backend;

/* A sent order counts in today's sales (todaysent.obj): the history screen lists its customer with the sum. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void spinners(View v, ArrayList<Spinner> res) {
		if (v instanceof Spinner)
			res.add((Spinner) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				spinners(((ViewGroup) v).getChildAt(i), res);
	}

	@Test
	public void sentOrderShowsInTodaysHistory() throws Exception {
		Backend server = new Backend(tmp.newFolder("server")).use();	// the order file goes up by aws.send
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName())
					.putExtra("appDir", tmp.newFolder("app").getPath());
			SalesModule sm = Robolectric.buildActivity(SalesModule.class, intent).setup().get();
			sm.mjProps.setProperty("aws.send", "orders");
			Customer cust = (Customer) sm.getKliendid().get("K001");
			Product prod = (Product) sm.getTooted().get(sm.allProds.get(0));
			prod.setSelectedPrice(2.5);
			sm.addOrderLine(prod, cust, 4, -1, null, 0, 0, 0, 0, -1, 0, 0);
			sm.sendMail(null, -1, sm.getOrder(), sm.sendSelection(false));
			assertEquals(0, sm.getOrder().getOrderLines().size());

			sm.showHistory();
			ArrayList<Spinner> sp = new ArrayList<Spinner>();
			spinners(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sp);
			String cc = "";
			for (Spinner s : sp)
				for (int i = 0; i < s.getAdapter().getCount(); i++)
					cc += s.getAdapter().getItem(i) + "\n";
			assertTrue(cc, cc.contains(cust.getName() + " " + sm.cf.format(10.0)));
		} finally {
			server.close();
		}
	}
}
