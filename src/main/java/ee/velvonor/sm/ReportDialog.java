/*
 * Shows a dialog that can't be cancelled, with one centred button that starts either picture
 * sending or report sending on the owning SalesModule. Tapping the button interrupts the thread
 * held in thr and starts the matching task. For reports it also asks the loader for the
 * missing-file list, then closes the dialog. changeColor tints the button by network state and can
 * be called at any time after construction.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ReportDialog extends Dialog implements View.OnClickListener{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an unstarted Thread, so onClick has something to interrupt even if setThr is never
	 * called.
	 */
	private Thread thr= new Thread();
	private Button aruanneBtn =null;
	private PlanBonusInfo pbinfo=null;
	private boolean pictures=false;
	private SalesModule parent;
    
	/**
	 * pictures chooses both the button label here and the task started on click. Back presses and
	 * outside touches can't close the dialog; only the button does.
	 */
	public ReportDialog(SalesModule parent, PlanBonusInfo pbinfo, boolean pictures) {
		super(parent);
		this.setPbinfo(pbinfo);
	    this.parent = parent;
	    this.pictures = pictures;
	    setCancelable(false);
	    setCanceledOnTouchOutside(false);

	    aruanneBtn = new Button(parent);
	    aruanneBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
	    if(pictures){
	    	aruanneBtn.setText(parent.getStringR(R.string.sendpictures));
    	}else{
	    	aruanneBtn.setText(parent.getStringR(R.string.dayreport));
    	}
	    if(parent.isTablet){
	    	// On tablets the title is enlarged by three nested big tags.
	    	setTitle(Html.fromHtml("<big><big><big>" + parent.getStringR(R.string.reportnotsent) + "</big></big></big>"));
	    }else{
	    	setTitle(parent.getStringR(R.string.reportnotsent));	    	
	    }
		LinearLayout panel = new LinearLayout(parent);
		LinearLayout buttonPanel = new LinearLayout(parent);
			buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout sButtonPanel = new LinearLayout(parent);
			sButtonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
			aruanneBtn.setGravity(Gravity.CENTER_HORIZONTAL);
			// The width is 250 scaled units, replaced by 350 on tablets.
			aruanneBtn.setWidth(parent.scale(250));
			if(parent.isTablet){
				aruanneBtn.setWidth(parent.scale(350));
			}
			sButtonPanel.addView(aruanneBtn);
		aruanneBtn.setOnClickListener(this);
		buttonPanel.addView(sButtonPanel);
		panel.addView(buttonPanel);
		setContentView(panel);
	}

	public void changeColor() {
		aruanneBtn.setTextColor(getColor());
	}

	private int getColor() {
		// Black when a network connection is reported, red otherwise.
		return Utils.HaveNetworkConnection(parent) ? Color.BLACK : Color.RED;
	}

	public Thread getThr() {
		return thr;
	}
	public void setThr(Thread thr) {
		this.thr = thr;
	}
	public PlanBonusInfo getPbinfo() {
		return pbinfo;
	}

	public void setPbinfo(PlanBonusInfo pbinfo) {
		this.pbinfo = pbinfo;
	}

	@Override
	public void onClick(View view) {
		if (view == aruanneBtn) {
			getThr().interrupt();
			if(pictures){
				parent.startPicSendingTask();
			}else{
				parent.startRepSendingTask();
				parent.loader.loadMissingFileList(parent.getNewServ(), false, true);
			}
			dismiss();
		}
	}
}
