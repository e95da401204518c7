/*
 * Shows the same product photo dialog as SVPhotoDialog, built for quick capture: showDialog opens
 * it and at once presses the camera button, and waitForWildPF can press OK from a background
 * timer. The parent SalesModule and the OK button are static, so the static handler's timed click
 * reaches the button of the most recently constructed instance. A photo is taken through the
 * parent's camera with photofast set. Then OK, cancel or endAll call saveInfo when the parent's
 * pictNameForSV is non-empty, end the parent's superVisor and hide the dialog. A saved line goes
 * to the supervisor lists, the customer, and an empty "SVPhoto" order added on the parent.
 */
package ee.velvonor.sm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class SVPhotoFastDialog extends Dialog
{
	
	private static final long serialVersionUID = 1L;
	protected static final int BUTTONTRUE = 592;
	/**
	 * The only message code the handler acts on; waitForWildPF sends it.
	 */
	protected static final int BUTTONCLICK = 1104;
	/**
	 * Static, so each new instance replaces it; the handler and waitForWildPF always act on the OK
	 * button of the latest dialog.
	 */
	public static Button okBtn = null;
	private EditText choiceSP = null;
	/**
	 * Static and assigned in the constructor, so every instance, including earlier ones, works
	 * against the parent of the most recently built dialog.
	 */
	private static SalesModule parent = null;
	public Product prod=null;
	private String comment=null;
	private String custcomm=null;
	private SupervisorInfo vi=null;
	private SupervisorInfo phDone=null;
	public ImageButton cameraBtn=null;
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that initialises
	 * the class, and clicks run there. Any exception from performClick, including okBtn still
	 * being null, is swallowed.
	 */
	static Handler myViewUpdateHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			case BUTTONCLICK:
				try
				{
					okBtn.performClick();
				} catch (Exception fn)
				{
				}
				break;
			}
		}
	};

	public SVPhotoFastDialog(final SalesModule parent, final Product prod, String custcom, SupervisorInfo visorList, SupervisorInfo ph)
	{
		super(parent);
		// Assigning the static field also redirects getConc and getPar of any earlier instance to
		// this parent.
		SVPhotoFastDialog.parent=parent;
		this.vi=visorList;
		this.phDone=ph;
		this.custcomm=custcom;
		
		this.prod = prod;
		this.setCanceledOnTouchOutside(false);
		String text=prod.getName();
		if(parent.isTablet)
		{
			this.setTitle(Html.fromHtml("<big><big><big>"+text+"</big></big></big>"));
		}
		else
		{
			this.setTitle(text);
		}
		((TextView)findViewById(android.R.id.title)).setSingleLine(false);
		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		
		choiceSP = new EditText(parent);
		
		choiceSP.setHint(R.string.text);
		
		
		this.setContentView(panel);
		
		cameraBtn = new ImageButton(parent);
		cameraBtn.setBackgroundResource(R.drawable.btn_camera_big);
		
		shake();
		
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
			      // Before opening the camera, the parent gets svphoto, an empty pictkomm, the
			      // product name as svname and photofast set; a pending photo is refused instead.
			      if (getConc().pictNameForSV.equals("")){
			    	  parent.svphoto=true;
			    	  parent.pictkomm="";
			    	  parent.svname=getProd().getName();
			    	  parent.photofast=true;
			      	  parent.showCamera(true);
				  
			        } else getConc().setStatus(R.string.photoexists);
			      
			    
		    }
		});
		
		//okBtn layout
		okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0)); 
		okBtn.setWidth(parent.scale(100));
		
		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));
		
		//okBtn and comment layout
		TableLayout btnPanel = new TableLayout(parent);
		btnPanel.setStretchAllColumns(true);
		TableRow buttonRow = new TableRow(parent);
		btnPanel.addView(buttonRow);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setGravity(Gravity.CENTER);
		
		buttonRow.addView(commBtn);
		buttonRow.addView(okBtn);
		
		panel.addView(btnPanel);
		
		commBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				setComm();
		    }
		});
		
		okBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
			  try
			  {
			    // Without a photo only a status message is shown. Otherwise the line is saved
			    // first, because saveInfo reads pictNameForSV before it is cleared.
			    if (!getConc().pictNameForSV.equals(""))
			    {
			      saveInfo();
			      getConc().superVisor.end();
			      getConc().pictNameForSV = "";
			      SVPhotoFastDialog.this.hide();
			    } else {
			      getConc().setStatus(R.string.makephoto);
			    }
			  } catch (Exception e) {
			    e.printStackTrace();
			    getConc().superVisor.end();
			    SVPhotoFastDialog.this.hide(); } 
			  }
		  });
		

		LinearLayout nPanel = new LinearLayout(parent);
		
		TableLayout zPanel = new TableLayout(parent);
		zPanel.setStretchAllColumns(true);
		TableRow choiceRow = new TableRow(parent);
		zPanel.addView(choiceRow);
		
		choiceRow.addView(choiceSP);
		panel.addView(zPanel);

		
		nPanel.addView(cameraBtn);
		nPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.addView(nPanel);
		setOnCancelListener(new OnCancelListener()
		{

			public void onCancel(DialogInterface dialog)
			{
				 try {
				      // Cancel saves a pending photo like OK does; with no photo it closes
				      // silently.
				      if (getConc().pictNameForSV != "") {
				       	   saveInfo();
				   		   getConc().superVisor.end();
				   		   getConc().pictNameForSV = "";
				   		   SVPhotoFastDialog.this.hide();
				   		        }
				    }catch(Exception e)
				    {e.printStackTrace(); getConc().superVisor.end();SVPhotoFastDialog.this.hide();} 
				   
			
			}
		});
	}
	
	/**
	 * Performs the same save-and-close as OK, but with no photo it does nothing: no status message
	 * is set and the dialog stays shown.
	 */
	public void endAll(){
		try {
		      if (!getConc().pictNameForSV.equals("")) {
		       	   saveInfo();
		   		   getConc().superVisor.end();
		   		   getConc().pictNameForSV="";
		   		   SVPhotoFastDialog.this.hide();
		   		        }
		    }catch(Exception e)
		    {e.printStackTrace(); getConc().superVisor.end();SVPhotoFastDialog.this.hide();} 
	}
	
	public void shake() {
		   //load the animation
		   Animation shake = AnimationUtils.loadAnimation(parent, R.anim.shake);
		 
		   //animate the view
		   cameraBtn.startAnimation(shake);
		 
		}
	
	/**
	 * Public here so that endAll and callers outside the class can save; with no "Photo" comment
	 * it only makes sure vi exists.
	 */
	public void saveInfo() throws Exception
	{
		SuperVisorEvalLine line;
		if (vi == null)
		{
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}
		final Customer cust = parent.getSelectedCustomer();
		
		String custagent=null;
		String custagentname=null;
		
		if (cust.getMainAgent()!=null && cust.getMainAgent().size()>0){
			custagent=cust.getMainAgent().get(0);
			try {
				custagentname=parent.getAgents().get(custagent).getName();	
			} catch (Exception e) {
				custagentname=custagent;
			}
		}
		
		int vastus=1;
		String photoNote="";
		if (getComment()!=null && getComment().indexOf("Photo")!=-1) {
			// Reading the spinner item is wrapped here, so a failure drops only that part:
			// selection "A", a failing item read and text "C" give " A|C".
			if (parent.et.valikSP != null && parent.et.valikSP.getSelectedItemPosition() != 0) {
				photoNote = parent.et.getSelection(); 
				
				if (photoNote == null) photoNote = "";
				else photoNote=" "+photoNote;
				try {
				photoNote += "|"+parent.et.valikSP.getSelectedItem().toString(); }
				catch(Exception efxc) {}
				photoNote += "|"+parent.et.getText(); 
			} 
			// The comment becomes "Photo :" plus the photo name plus photoNote, which is then
			// encoded into the line.
			this.setComment("Photo :"+parent.pictNameForSV+photoNote);
		    vastus=0;
		}				

		String choiceText=choiceSP.getText().toString();

		// Text over two characters gets a "|" before photoNote, so "note" gives "note| A|B|C".
		if (choiceText.length()>2) choiceText+="|";
		
		if (vastus==0){
			// Built like SVPhotoDialog's line except for the thirteenth argument, 1 here instead
			// of 0; it carries the current epoch milliseconds as a string.
			line = new SuperVisorEvalLine((String)cust.getID(), Utils.enCode(cust.getName()), prod.getID(), Utils.enCode(prod.getName()), 0.0, 0.0, 0.0, 0.0, 0, 0, 0, 0, 1, false, true, false, false, 0.0, 0.0, 0.0, 0.0, Utils.enCode(parent.pictNameForSV), Utils.enCode(getComment()), Utils.enCode(custagent), Utils.enCode(custagentname), -1, -1, "YESNO", choiceText+photoNote, Long.toString((Calendar.getInstance()).getTime().getTime()),vastus,100,-1);
			System.out.println("AAAA "+parent.pictNameForSV);
			parent.pictNameForSV="";
		    line.setBrand(true);
		    line.setBestBefore(prod.getGroup());
		    vi.addSuperVisorEvalLine(line);
		    if (phDone!=null) phDone.addSuperVisorEvalLine(line);
		    getConc().entered=true;
		    
		    // Adds the line only when the list exists and has fewer than 30 entries; a customer
		    // with a null list gets nothing here.
		    if (cust.getSvlines() != null && cust.getSvlines().size()<30){
		    	cust.addSVLine(line);
		    }
		    // After the line is stored, an empty order labelled "SVPhoto" is added on the parent.
		    parent.addEmptyOrder("SVPhoto", false, false, true, null);
		    
		    parent.getSelectedCustomer().setSuperVisorFill(false);
		    parent.superVisorFill.put((String)cust.getID(), new Date());
		    // Stamps epoch milliseconds under customer id plus discount group; no "ONCE" key is
		    // written here.
		    if (prod.getDiscgroup()!=null)
		    {
		    	parent.superVisorFilledByID.put((String)cust.getID()+prod.getDiscgroup(), new Date().getTime());
		    }
		}
	}
	
	// clicks the OK button via the handler after the given delay
	public void waitForWildPF(final long wait) {

		// Sleeps on a new thread so the caller is not blocked; a wait of 2000 presses OK about two
		// seconds later on the handler's thread. If the sleep is interrupted, no click is sent.
		Runnable rf = new Runnable() {

			@Override
			public void run() {
				try {

					Thread.sleep(wait);
					Message m = new Message();
					m.what = BUTTONCLICK;
					myViewUpdateHandler.sendMessage(m);
					 Thread.currentThread().interrupt();
				} catch (InterruptedException e) {
				}
			}
		};
		Thread thr=new Thread(rf);
		thr.start();
	}
	
	/**
	 * Same comment flow as in SVPhotoDialog; here the TextDialog is dismissed before the keyboard
	 * is toggled or reset.
	 */
	private void setComm()
	{
		final TextDialog textDialog = new TextDialog(getPar(), false, false, true,"",0, false, false, false);
		Button comOKBtn = textDialog.getOkBtn();
		Button canCOMBtn = textDialog.getCanBtn();
		
		
		canCOMBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				textDialog.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});
		
		comOKBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				textDialog.remTextChoice();
				SVPhotoFastDialog.this.setComment(textDialog.getText());
				textDialog.dismiss();
				((InputMethodManager) parent.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
			}
		});
		

		textDialog.remInfo();
		
		textDialog.show();
		((InputMethodManager) parent.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
	}
	
	public SalesModule getPar()
	{
		return parent;
	}
	/**
	 * Shows the dialog and clicks the camera button at once, so the camera opens without a tap
	 * unless a photo is already pending. Any exception is swallowed without a message.
	 */
	public void showDialog()
	{
		try {
		show();
		cameraBtn.performClick();
		}
		
		catch(Exception e){}
	}
	public String getComment()
	{
		return comment;
	}
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	public SalesModule getConc()
	{
		return parent;
	}
	
	/**
	 * Unlike SVPhotoDialog, the passed comment becomes the dialog's comment, so one containing
	 * "Photo" lets the next saveInfo record a line without using the comment button.
	 */
	public void setStuff(Product prod, String comment, SupervisorInfo visorList, SupervisorInfo phDone)
	{
		
		this.prod = prod;
		
		this.comment = comment;
		this.vi = visorList;
		this.phDone = phDone;
		choiceSP.setText("");
		
		String text=prod.getName();
		if(parent.isTablet)
		{
			setTitle(Html.fromHtml("<big><big><big>"+text+"</big></big></big>"));
		}
		else
		{
			setTitle(text);
		}
		
		// getProd returns the product just set above, so svname matches the new title.
		parent.svname=getProd().getName();
		parent.pictkomm=""; 
		
		this.shake();

	}

	public Product getProd()
	{
		return prod;
	}
	public void setProd(Product prod)
	{
		this.prod = prod;
	}

	
}
