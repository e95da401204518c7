package ee.velvonor.sm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * This pane shows product images, either in a fullscreen zoom dialog or inline beside optional
 * line info, and holds the minus, reprice and return mode flags.
 */
public class BufferedScrollPane extends LinearLayout implements View.OnClickListener,
		View.OnKeyListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnLongClickListener,
		DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {

	private LinearLayout panelPad = null;
	public Dialog imageDia = null;
	private SalesModule parent = null;
	boolean yellow = false;
	private int colyel = -256;
	private int colgre = -16711936;
	private int colred = Color.parseColor("#C00000");
	public LinearLayout p1 = null;
	Product lastSelectedItem = null;
	RelativeLayout lll = null;
	RelativeLayout rll = null;
	ImageView zoom = null;
	TextView lisatext = null;
	private LinearLayout esim = null;
	private LinearLayout esi4 = null;
	private LinearLayout tein = null;
	private LinearLayout kolm = null;
	private LinearLayout neli = null;
	private boolean minusMode = false;
	public boolean repriceMode = false;
	public boolean returnMode = false;
	private boolean priceListMode = false;

	public void showImage(Product prod) {
		File imgFile = new File(parent.appDir + "/image/" + prod.getID().replace('/', '_') + ".jpg");
		if(!imgFile.exists()){
			imgFile = new File(parent.appDir + "/image/" + prod.getID().replace('/', '_') + ".png");
		}
		// A matching ID file is preferred. Photoid is tried only when no ID file exists and the
		// webimages property is "true". A photoid containing "|" is joined from its first two
		// tokens. Otherwise ".jpg" is appended unless the name already contains it in any case.
		if(prod.getPhotoid()!=null && !imgFile.exists() && "true".equals(parent.mjProps.getProperty("webimages"))){
			String pname = prod.getPhotoid();
			if(pname.indexOf("|")!=-1){
				StringTokenizer st = new StringTokenizer(pname, "|");
				pname = st.nextToken() + st.nextToken();
			} else {
				if(pname.toLowerCase().indexOf(".jpg")==-1){
					pname = pname + ".jpg";
				}
			}
			imgFile = new File(parent.appDir + "/image/" + pname);			
		}
		if (imgFile.exists()) {
			imageDia = new Dialog(parent);
			imageDia.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LinearLayout ll = new LinearLayout(parent);
			ll.setOrientation(LinearLayout.VERTICAL);
			WebView wv = new WebView(parent);
			double sto = prod.getStock();
			// When the current dealer is present, its stock for lastSelectedItem replaces the
			// product's own stock.
			Dealer dealer = parent.getSelectedCustomer().getCurrentDealer();
			if (dealer != null) {
				sto = dealer.getStock(lastSelectedItem);
			}
			// A stock of zero or below shows the "missing" text instead of a number.
			if (sto > 0) {
				imageDia.setTitle(Html.fromHtml("<big><big>"
						+ parent.getStringR(R.string.dealerstocks) + ": \""
						+ sto + "\" " + prod.getUnit() + "</big></big>"));

			} else {
				imageDia.setTitle(Html.fromHtml("<big><big>"
						+ parent.getStringR(R.string.dealerstocks) + ": \""
						+ parent.getStringR(R.string.missing) + "\" "
						+ prod.getUnit() + "</big></big>"));
			}
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wv.setScrollbarFadingEnabled(false);
			wv.getSettings().setLoadWithOverviewMode(true);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			String path = imgFile.getAbsolutePath();
			Bitmap bm = BitmapFactory.decodeFile(path, options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			boolean portrait = false;
			double koef = 0;
			// scale the image to fit the display
			if (imageHeight - imageWidth > 0) {
				portrait = true;
				koef = 1.0
						* parent.getWindowManager().getDefaultDisplay()
								.getWidth() / (1.0 * imageWidth);
				// The integer division by 4 runs before the multiply. For example, height 1000,
				// width 800 and display width 720 give koef 0.9 and imageH = 250 * 3 * 0.9 = 675.
				int imageH = (int) (imageHeight / 4 * 3 * koef);
				if (imageH > parent.getWindowManager().getDefaultDisplay()
						.getHeight()) {
					koef = 1.0
							* parent.getWindowManager().getDefaultDisplay()
									.getHeight() / (1.0 * imageHeight);
				}
				// When koef is 5 or more, the image keeps its pixel size instead of being
				// enlarged.
				if (koef < 5) {
					imageHeight = (int) (imageHeight / 4 * 3 * koef);
					imageWidth = (int) (imageWidth / 4 * 3 * koef);
				}
			} else {
				koef = 1.0
						* parent.getWindowManager().getDefaultDisplay()
								.getHeight() / (1.0 * imageHeight);
				imageHeight = (int) (imageHeight / 4 * 3 * koef);
				imageWidth = (int) (imageWidth / 4 * 3 * koef);
			}
			String file = parent.appDir + "/image/" + imgFile.getName();
			// shrink an oversized image file in place
			if (koef < 1) {
				try {
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(
							bm, imageWidth, imageHeight, true);
					OutputStream fOut = new FileOutputStream(
							file);
					resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String html = "<html><body><center><img src=\"file://" + file + "\"";
			if(portrait){
				html += "style=\"height:" + imageHeight + "px;\"/></center></body></html>";				
			} else {
				html += "style=\"width:" + imageWidth + "px;\"/></center></body></html>";				
			}
			// The image directory is the base URL for the generated page.
			wv.loadDataWithBaseURL("file://" + parent.appDir + "/image/", html, "text/html", "UTF-8", "");
			System.out.println("html "+html + " " + koef + " " +imageHeight +" " + imageWidth);
			ll.addView(wv);
			TextView aa = new TextView(parent);
			aa.setTextSize(parent.btnFS(14));
			aa.setTextColor(Color.parseColor("#D16587"));
			aa.setGravity(1);
			// Char 160 is a non-breaking space, which trim() would not remove.
			aa.setText(prod.getName().replace((char) 160, ' ').trim());
			TextView ab = new TextView(parent);
			ab.setGravity(1);
			ab.setTextSize(parent.btnFS(14));
			ab.setTextColor(Color.parseColor("#64d1af"));
			ab.setText(prod.getEAN());
			ll.addView(aa);
			ll.addView(ab);
			imageDia.setContentView(ll);
			imageDia.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
			imageDia.setCanceledOnTouchOutside(true);
			imageDia.show();
			wv.invokeZoomPicker();
		}
	}

	public void addImage(Product prod) {
		if (prod != null) {
			File imgFile = new File(parent.appDir + "/image/" + prod.getID().replace('/', '_') + ".jpg");
			if(!imgFile.exists()){
				imgFile = new File(parent.appDir + "/image/" + prod.getID().replace('/', '_') + ".png");
			}
			// This uses the same lookup order as showImage: ID .jpg, then ID .png, then photoid.
			if(prod.getPhotoid()!=null && !imgFile.exists() && "true".equals(parent.mjProps.getProperty("webimages"))){
				String pname = prod.getPhotoid();
				if(pname.indexOf("|")!=-1){
					StringTokenizer st = new StringTokenizer(pname, "|");
					pname = st.nextToken() + st.nextToken();
				} else {
					if(pname.toLowerCase().indexOf(".jpg")==-1){
						pname = pname + ".jpg";
					}
				}
				imgFile = new File(parent.appDir + "/image/" + pname);			
			}
			// lll is cleared and detached from rll so it can be re-added below lisatext when that
			// is shown.
			lll.removeAllViews();
			if("true".equals(parent.getProperties().getProperty("prodlist.lineextra"))){
				try{
					rll.removeView(lisatext);
				}catch(Exception e){}
				String lineinfo = DataHelper.getLineInfoFromListFast(lastSelectedItem, parent.getSelectedCustomer(), parent);
				// The bare values NEW, SOON and CENTRAL are not shown. SOON embedded in longer
				// text is removed first.
				if(lastSelectedItem!=null && lineinfo!=null && !lineinfo.equals("NEW") && !lineinfo.equals("SOON") && !lineinfo.equals("CENTRAL")){
					if(lineinfo.contains("SOON")){
						lineinfo=Utils.remText(lineinfo, "SOON");
					}
					// Text longer than 150 chars is cut to 150 and gets " ..." appended.
					if(lineinfo.length()>150){
						lineinfo = lineinfo.substring(0, 150) + " ...";
					}
					lisatext.setText(lineinfo.replace('|','\n').replace('|','\n').replace('|','\n').replace('|','\n'));
					rll.addView(lisatext);
				}
			}
			rll.removeView(lll);
			if (imgFile.exists()) {
				String path = imgFile.getAbsolutePath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.inPurgeable = true;
				Bitmap bm = null;
				try{
					bm = BitmapFactory.decodeFile(path, options);
				}catch(Exception e){}
				if (bm != null) {
					int imageHeight = options.outHeight;
					int imageWidth = options.outWidth;
					double koef = 0;

					if (imageHeight - imageWidth > 0) {
						koef = 1.0 * parent.getWindowManager().getDefaultDisplay().getWidth() / (1.0 * imageWidth);
					} else {
						koef = 1.0 * parent.getWindowManager().getDefaultDisplay().getHeight() / (1.0 * imageHeight);
					}
					// The integer division by 3 runs before koef is applied. For example, height
					// 600 with koef 2.0 gives 200 * 2.0 = 400.
					imageHeight = (int) (imageHeight / 3 * koef);
					imageWidth = (int) (imageWidth / 3 * koef);
					zoom = new ImageView(parent);
					zoom.setImageBitmap(bm);
					if(koef > 1.5){
						// shrink until the image fits the display height
						while ((int) (imageHeight * 2.5) > parent.getWindowManager().getDefaultDisplay().getHeight()) {
							imageHeight = (int) (imageHeight * 0.9);
							imageWidth = (int) (imageWidth * 0.9);
						}
					}
					LayoutParams params = new LayoutParams(imageWidth,imageHeight);
					zoom.setLayoutParams(params);
					zoom.setOnLongClickListener(this);
					lll.addView(zoom);
					RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// lisatext is the first child only when it was added above. Otherwise lll goes
					// in with default placement.
					if(rll.getChildAt(0)==lisatext){
						lp4.addRule(RelativeLayout.BELOW, lisatext.getId());
						rll.addView(lll, lp4);
					}
					else{
						rll.addView(lll);
					}
					// The pad panel is rebuilt in a fixed order: rll, then the order buttons, then
					// kolm and neli.
					if(parent.sharedPrefs.getBoolean("padposition", false)){
						panelPad.removeAllViews();
						panelPad.addView(rll);
						// Order buttons are left out in MERC mode, and in supervisor mode unless
						// allowOrder is set.
						if (!parent.MERC_MODE && !(parent.SUPERVISOR_MODE && !parent.sharedPrefs.getBoolean("allowOrder", false))) {
							if (parent.sharedPrefs.getBoolean("padlayout", false)) {
								panelPad.addView(esi4);
								panelPad.addView(esim);
								panelPad.addView(tein);
							} else {
								panelPad.addView(esim);
								panelPad.addView(tein);
							}
						} 
						// With rau.button set, only rll is kept ahead of kolm and neli.
						if ("true".equals(parent.getProperties().getProperty("rau.button"))) {
							panelPad.removeAllViews();
							panelPad.addView(rll);
						}
						panelPad.addView(kolm);
						panelPad.addView(neli);
					}
					zoom.setOnTouchListener(this);
				}
			}
		}
	}

	public void keyPressed(KeyEvent arg0) {
	}

	public void keyReleased(KeyEvent arg0) {
	}

	public boolean isYellow() {
		return yellow;
	}

	public void setYellow(boolean yellow) {
		this.yellow = yellow;
	}

	public LinearLayout getP1() {
		return p1;
	}

	public void setP1(LinearLayout p1) {
		this.p1 = p1;
	}

	public int getColyel() {
		return colyel;
	}

	public void setColyel(int colyel) {
		this.colyel = colyel;
	}

	public int getColgre() {
		return colgre;
	}

	public void setColgre(int colgre) {
		this.colgre = colgre;
	}

	public int getColred() {
		return colred;
	}

	public void setColred(int colred) {
		this.colred = colred;
	}

	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	public boolean isPriceListMode() {
		return priceListMode;
	}

	public void setPriceListMode(boolean priceListMode) {
		this.priceListMode = priceListMode;
	}
	
	/**
	 * returnMode follows isminus alone, while minusMode is true when either flag is set.
	 */
	public void setMinus(boolean isminus, boolean isrepr){
		returnMode = isminus;
		minusMode = isminus;
		repriceMode = isrepr;
		if(isrepr){
			minusMode = isrepr;
		}
	}
}
