package ee.velvonor.sm;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.simple.JSONObject;

/**
 * The supervisor evaluation of the selected customer: the list of questions and products given
 * by refreshList ("✔ " before those already answered for this customer). A tap opens the form of
 * the question's type (SV*Dialog); a form adds its line to visorList and calls saveInfo or end
 * (back to this list), which keep the lines in dirIn/supervisor.sup. Send saves and mails the lines
 * (sendSuperVisorMail). The answers the forms remember per customer (prices, OOS, choices, ...)
 * are kept here between visits: visoroosmem.obj and visorprices.obj (read by the product list
 * too) and visormemory.obj for the rest.
 */
public class SuperVisorDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private SalesModule conc;
	public SupervisorInfo visorList = null;
	public SupervisorInfo photosDone = null;
	public boolean barcodeMode = false;
	public Button barcodeBtn;
	/** Total points of the questionnaire in work, written into the form lines. */
	public int pointsHeaders = 0;
	/** Answers of earlier visits (org.json.simple objects with recetime, resint1) by customer id. */
	public HashMap<String, ArrayList<JSONObject>> jsonHisInfo = null;
	private boolean showProdsOnly, showNONProdsOnly;
	private boolean inventory = false;
	private boolean saveMemory = false;
	private String comment = null;
	private ArrayList prods = new ArrayList();
	private ListView listLV;
	private ArrayAdapter list;
	private Button sendBtn, closeBtn;
	private HashMap oosmemory, hinnad, hinnadcust, choices, yesnod, textid, share, ownmuu, outs;

	/** showProdsOnly keeps only products in the list, showNONProdsOnly only questions. */
	public SuperVisorDialog(SalesModule conc, boolean showProdsOnly, boolean showNONProdsOnly) {
		super(conc);
		this.conc = conc;
		this.showProdsOnly = showProdsOnly;
		this.showNONProdsOnly = showNONProdsOnly;
		setTitle(conc.getStringR(R.string.supervisor));
		try {
			// The day's lines stay in the file until they are sent.
			if (new File(conc.getDirIn() + "supervisor.sup").exists())
				visorList = (SupervisorInfo) Utils.readObject(conc.getDirIn() + "supervisor.sup");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			oosmemory = (HashMap) Utils.readObject(conc.getDirIn() + "visoroosmem.obj", null);
			hinnad = (HashMap) Utils.readObject(conc.getDirIn() + "visorprices.obj", null);
			HashMap mem = (HashMap) Utils.readObject(conc.getDirIn() + "visormemory.obj", null);
			if (mem != null) {
				hinnadcust = (HashMap) mem.get("hinnadcust");
				choices = (HashMap) mem.get("choices");
				yesnod = (HashMap) mem.get("yesnod");
				textid = (HashMap) mem.get("textid");
				share = (HashMap) mem.get("share");
				ownmuu = (HashMap) mem.get("ownmuu");
				outs = (HashMap) mem.get("outs");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (visorList == null) visorList = new SupervisorInfo(conc.getAgent(), conc.getAgentname());
		photosDone = new SupervisorInfo(conc.getAgent(), conc.getAgentname());

		LinearLayout mainPanel = new LinearLayout(conc);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		TableLayout btnPanel = new TableLayout(conc);
		btnPanel.setStretchAllColumns(true);
		btnPanel.setGravity(Gravity.CENTER);
		TableRow row = new TableRow(conc);
		btnPanel.addView(row);
		sendBtn = button(R.string.send, row);
		barcodeBtn = button(R.string.scan, row);
		closeBtn = button(R.string.close, row);
		mainPanel.addView(btnPanel);
		listLV = new ListView(conc);
		list = new MyAdapter2(conc, android.R.layout.simple_spinner_item);
		listLV.setAdapter(list);
		listLV.setOnItemClickListener(this);
		mainPanel.addView(listLV);
		setContentView(mainPanel);
	}

	private Button button(int text, TableRow row) {
		Button b = new Button(conc);
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		b.setText(conc.getStringR(text));
		b.setOnClickListener(this);
		row.addView(b);
		return b;
	}

	/**
	 * Shows prods (Product) for the selected customer. Quest products carry their questionnaire's
	 * name as second name; those named "PRODUCT..." count as products.
	 */
	public void refreshList(ArrayList prods, SalesModule conc) {
		this.prods = new ArrayList();
		list.clear();
		Customer cust = conc.getSelectedCustomer();
		for (int i = 0; i < prods.size(); i++) {
			Product prod = (Product) prods.get(i);
			boolean isProd = prod.getNameSecond() == null || prod.getNameSecond().startsWith("PRODUCT");
			if ((showProdsOnly && !isProd) || (showNONProdsOnly && isProd) || prod.getName() == null) continue;
			this.prods.add(prod);
			String done = cust != null && visorList.getLineForSelected(cust, prod) != null ? "✔ " : "";
			list.add(done + "  " + prod.getName());
		}
	}

	public ArrayList getProds() {
		return prods;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (conc.getSelectedCustomer() == null || "fake".equals(conc.getSelectedCustomer().getID())) {
			conc.setStatus(R.string.selectclient);
			return;
		}
		showQuest((Product) prods.get(position));
	}

	/** Opens the form that fits the question's type; a plain product gets the product form. */
	private void showQuest(Product prod) {
		Customer cust = conc.getSelectedCustomer();
		SuperVisorEvalLine line = visorList.getLineForSelected(cust, prod);
		String cc = comment;
		Dialog d;
		if (inventory) d = new SVAssetDialog(conc, prod, cc, visorList, false, true, true);
		else if (prod.isPhotoFast()) d = new SVPhotoFastDialog(conc, prod, cc, visorList, photosDone);
		else if (prod.isPhoto()) d = new SVPhotoDialog(conc, prod, cc, visorList, photosDone);
		else if (prod.isYesNoList()) d = new SVSelYESNOListDialog(conc, prod, cc, visorList, prod.isForcedTaskNOList());
		else if (prod.isNumberList() || prod.isNumberListA()) d = new SVSelNumberListDialog(conc, prod, cc, visorList, prod.isNumberListA(), null);
		else if (prod.shareForm) d = new SVSelShareFormListDialog(conc, prod, cc, visorList);
		else if (prod.isShareList()) d = new SVSelShareListListDialog(conc, prod, cc, visorList);
		else if (prod.isTextInfo()) d = new SVTextDialog(conc, prod, 0, 0, cc, line, visorList);
		else if (prod.isChoiceSingleInfo() || prod.isChSinInfoForced()) d = new SVChoiceSingelDialog(conc, prod, 0, 0, cc, line, visorList, null);
		else if (prod.isSelList()) d = new SVSelListDialog(conc, prod, cc, visorList, null);
		else if (prod.pointinfo80) d = new SVPointsDialog(conc, prod, cc, visorList);
		else if (prod.isPriceCheck()) d = new SVPriceDialog(conc, prod, cc, visorList);
		else if (prod.isChoiceCheck()) d = new SVChoiceDialog(conc, prod, cc, visorList);
		else if (prod.isOOSListCheck()) d = new SVOOSListDialog(conc, prod, cc, visorList);
		else if (prod.isShareCheck()) d = new SVShareDialog(conc, prod, cc, visorList, this, false);
		else if (prod.isOwnMuu2()) d = new SVOwnMuuDialog(conc, prod, cc, visorList, this, false);
		else if (prod.isActionCollector) d = new SVActionInfoDialog(conc, prod, cc, visorList);
		else if (prod.isSortCheck()) d = new SVSortCheckMenu(conc, prod, this, visorList);
		else if (prod.isPercentInfo()) d = new SVPercentDialog(conc, prod, 0, 0, cc, line, visorList);
		else if (prod.isDistKPInfo()) d = new SVKPDialog(conc, prod, 0, 0, cc, line, visorList);
		else if (prod.isKoneKeskoInfo()) d = new SVKoneDialog(conc, prod, 0, 0, cc, line, visorList);
		else if (prod.isSellSpot()) d = new SVSellSpotDialog(conc, prod, cc, visorList);
		else if (prod.isDistIsBrand()) d = new SVBrandDialog(conc, prod, 0, 0, cc, line, visorList, this);
		else d = new SVProdDialog(conc, prod, cc, visorList);
		try {
			d.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A form was closed: its lines are kept in supervisor.sup until sent, the list shows what is answered now. */
	public void end() {
		try {
			Utils.saveObject(visorList, conc.getDirIn() + "supervisor.sup");
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshList(prods, conc);
	}

	public void saveInfo() throws Exception {
		if (saveMemory) {
			if (oosmemory != null) Utils.saveObject(oosmemory, conc.getDirIn() + "visoroosmem.obj");
			if (hinnad != null) Utils.saveObject(hinnad, conc.getDirIn() + "visorprices.obj");
			HashMap mem = new HashMap();
			mem.put("hinnadcust", hinnadcust);
			mem.put("choices", choices);
			mem.put("yesnod", yesnod);
			mem.put("textid", textid);
			mem.put("share", share);
			mem.put("ownmuu", ownmuu);
			mem.put("outs", outs);
			Utils.saveObject(mem, conc.getDirIn() + "visormemory.obj");
			saveMemory = false;
		}
		if (conc.superVisorFill != null) Utils.saveObject(conc.superVisorFill, conc.getDirIn() + "supvisfillhash.obj");
		if (conc.superVisorFilledByID != null) Utils.saveObject(conc.superVisorFilledByID, conc.getDirIn() + "supvisfillidhash.obj");
		end();
	}

	/** Notes that a photo of prod was taken for the selected customer (SVPhotoDialog reads it). */
	public void addPhotoInfo(Product prod) {
		Customer cust = conc.getSelectedCustomer();
		photosDone.addSuperVisorEvalLine(new SuperVisorEvalLine((String) cust.getID(), Utils.enCode(cust.getName()), prod.getID(),
				Utils.enCode(prod.getName()), 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, false, false, 0, 0, 0, 0, "", "",
				conc.getAgent(), conc.getAgentname(), -1, -1, "PHOTO", "", Calendar.getInstance().getTimeInMillis() + "", -1, -1, -1));
	}

	public void onClick(View v) {
		if (v == barcodeBtn) {
			// Each saved product form starts the next scan while barcodeMode is on.
			barcodeMode = true;
			conc.integrator.initiateScan(conc);
		} else if (v == sendBtn) {
			try {
				saveInfo();
				conc.sendSuperVisorMail();
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				conc.showError(e.toString());
			}
		} else if (v == closeBtn) {
			barcodeMode = false;
			dismiss();
		}
	}

	public void setComment(String comment) { this.comment = comment; }
	public void setInventory(boolean inventory) { this.inventory = inventory; }
	public void setSaveMemory(boolean saveMemory) { this.saveMemory = saveMemory; }
	public HashMap getOosmemory() { return oosmemory; }
	public void setOosmemory(HashMap m) { oosmemory = m; }
	public HashMap getHinnad() { return hinnad; }
	public void setHinnad(HashMap m) { hinnad = m; }
	public HashMap getHinnadcust() { return hinnadcust; }
	public void setHinnadcust(HashMap m) { hinnadcust = m; }
	public HashMap getChoices() { return choices; }
	public void setChoices(HashMap m) { choices = m; }
	public HashMap getYesnod() { return yesnod; }
	public void setYesnod(HashMap m) { yesnod = m; }
	public void setTextid(HashMap m) { textid = m; }
	public HashMap getShare() { return share; }
	public void setShare(HashMap m) { share = m; }
	public HashMap getOwnmuu() { return ownmuu; }
	public void setOwnmuu(HashMap m) { ownmuu = m; }
	public HashMap getOuts() { return outs; }
	public void setOuts(HashMap m) { outs = m; }
}
