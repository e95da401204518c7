package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* SalesModule's start on an empty app folder (passed as the intent extra "appDir"): demo data, settings, first screen. */
@RunWith(RobolectricTestRunner.class)
public class SalesModuleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SalesModule start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SalesModule.class.getName())
				.putExtra("appDir", tmp.getRoot().getPath());
		return Robolectric.buildActivity(SalesModule.class, intent).setup().visible().get();
	}

	@Test
	public void startsOnDemoDataAndShowsCustomersAndProducts() {
		SalesModule sm = start();
		assertTrue(new File(tmp.getRoot(), "mobilejava.properties").exists());
		assertTrue(new File(tmp.getRoot(), "mobile/temp/templateinv.tmpl").length() > 0);
		assertEquals("demo", sm.getAgent());
		assertEquals(6, sm.custChoiceSP.getAdapter().getCount());
		assertTrue(("" + sm.custChoiceSP.getAdapter().getItem(0)).contains("Shop Selver"));
		assertTrue(sm.cliInfo.getText().toString().contains("K001"));
		assertEquals(8, sm.prodList.getItemCount());
	}

	@Test
	public void settingsResultReloadsTheSettingsAndScanFillsTheSearch() throws Exception {
		SalesModule sm = start();
		FileWriter w = new FileWriter(new File(tmp.getRoot(), "mobilejava.properties"), true);
		w.write("\nlanguage=latvian\n");
		w.close();
		sm.onActivityResult(22, 22, null);
		assertEquals("latvian", sm.getLang());
		sm.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "4770107240475"));
		assertEquals("4770107240475", sm.prodField.getText().toString());
		assertTrue(sm.barcodeMode);
	}
}
