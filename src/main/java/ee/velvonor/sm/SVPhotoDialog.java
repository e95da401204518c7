/*
 * Shows a dialog for one product in which the user takes a supervisor photo, may type a short text
 * and a comment, and then records the result as a supervisor evaluation line. The camera button
 * opens the camera in the parent SalesModule only while the parent's pictNameForSV is empty. OK or
 * cancel go on to saveInfo only when that name is non-empty. saveInfo adds a line only when the
 * comment contains "Photo": to the given SupervisorInfo, to an optional second one and to the
 * selected customer, and it stamps the parent's fill maps. setStuff retitles and resets the same
 * instance for another product, so one dialog can be reused.
 */
package ee.velvonor.sm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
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

public class SVPhotoDialog extends Dialog
{
	
	private static final long serialVersionUID = 1L;
	public Button okBtn = null;
	private EditText choiceSP = null;
	private SalesModule parent = null;
	/**
	 * Product whose name titles the dialog and whose id, name, group and discount group go into
	 * the saved line; it is replaced by setStuff or setProd.
	 */
	public Product prod=null;
	/**
	 * Written only by setComment, from the comment TextDialog; saveInfo records a line only when
	 * it contains "Photo", and then overwrites it with "Photo :" plus the photo name.
	 */
	private String comment=null;
	private String custcomm=null;
	/**
	 * List that receives each saved line; when it is null, saveInfo creates one for the parent's
	 * current agent before using it.
	 */
	private SupervisorInfo vi=null;
	/**
	 * Optional second list that receives the same line object; it is skipped when null.
	 */
	private SupervisorInfo phDone=null;
	public ImageButton cameraBtn=null;

	
	public SVPhotoDialog(final SalesModule parent, final Product prod, String custcom, SupervisorInfo visorList, SupervisorInfo phDo)
	{
		super(parent);
		this.parent=parent;
		this.vi=visorList;
		this.phDone=phDo;
		this.custcomm=custcom;
		
		this.prod = prod;
		this.setCanceledOnTouchOutside(false);
		String text=prod.getName();
		// On tablets the product name is wrapped in three nested big tags, so Html.fromHtml
		// renders it larger.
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
		
		
		// The panel is set as content while still empty; the rows added to it below appear because
		// the panel itself is the content view.
		this.setContentView(panel);
		
		cameraBtn = new ImageButton(parent);
		cameraBtn.setBackgroundResource(R.drawable.btn_camera_big);
		
		shake();
		
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
			      // A non-empty pictNameForSV means a photo taken earlier has not yet been saved
			      // by OK or cancel, so a second one is refused with a status message.
			      if (getConc().pictNameForSV.equals("")){
			       	 parent.svname=getProd().getName();
				   	 parent.svphoto=true;
				   	 parent.showCamera(true);
				  
			      } else getConc().setStatus(R.string.photoexists);
			 
		    }
		});
		
		//okBtn layout
		okBtn = new Button(parent);
		okBtn.setText(parent.getStringR(R.string.ok));
		// The multiply colour with an add value of 0 tints the OK button's background green.
		okBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0)); 
		okBtn.setWidth(parent.scale(100));
		
		Button commBtn = new Button(parent);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		commBtn.setText(parent.getStringR(R.string.comment));
		
		//okBtn and comment layout
		TableLayout btnPanel = new TableLayout(parent);
		// Stretched columns split the single row evenly between the Comment and OK buttons.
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
			    // Without a photo the dialog stays open and only a status message asks for one.
			    // saveInfo must run before the name is cleared here, because it reads
			    // pictNameForSV into the line.
			    if (!getConc().pictNameForSV.equals(""))
			    {
			      saveInfo();
			      getConc().superVisor.end();
			      getConc().pictNameForSV = "";
			      SVPhotoDialog.this.hide();
			    } else {
			      getConc().setStatus(R.string.makephoto);
			    }
			  } catch (Exception e) {
			    e.printStackTrace();
			    getConc().superVisor.end();
			    SVPhotoDialog.this.hide(); } }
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
		// Cancelling, such as by the back key, saves a pending photo the same way OK does; with no
		// photo the dialog just closes without a message.
		setOnCancelListener(new OnCancelListener()
		{

			public void onCancel(DialogInterface dialog)
			{
				 try {
				      if (getConc().pictNameForSV != "") {
				       	   saveInfo();
				   		   getConc().superVisor.end();
				   		   getConc().pictNameForSV = "";
				   		   SVPhotoDialog.this.hide();
				   		        }
				    }catch(Exception e)
				    {e.printStackTrace(); getConc().superVisor.end();SVPhotoDialog.this.hide();} 
				   
			
			}
		});
	}
	public void shake() {
		   //load the animation
		   Animation shake = AnimationUtils.loadAnimation(parent, R.anim.shake);
		 
		   //animate the view
		   cameraBtn.startAnimation(shake);
		 
		}
	
	/**
	 * Builds and stores one evaluation line; when the comment lacks "Photo", it only makes sure vi
	 * exists and records nothing.
	 */
	private void saveInfo() throws Exception
	{
		SuperVisorEvalLine line;
		if (vi == null)
		{
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		}
		final Customer cust = parent.getSelectedCustomer();
		
		String custagent=null;
		String custagentname=null;
		
		// The customer's agent is the first entry of its main-agent list; its display name comes
		// from the parent's agent lookup, and any exception there falls back to the agent id
		// itself.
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
		// Example: selection "A", spinner item "B" and text "C" give photoNote " A|B|C". The comment
		// becomes "Photo :" + photo name + " A|B|C". Spinner position 0 adds nothing.
		if (getComment()!=null && getComment().indexOf("Photo")!=-1) {
			if (parent.et.valikSP != null && parent.et.valikSP.getSelectedItemPosition() != 0) {
				// A null selection becomes empty, so photoNote then starts with "|": selection
				// null, item "B" and text "C" give "|B|C".
				photoNote = parent.et.getSelection(); 
				
				if (photoNote == null) photoNote = "";
				else photoNote=" "+photoNote;
				photoNote += "|"+parent.et.valikSP.getSelectedItem().toString()+"|"+parent.et.getText(); 
			} 
			this.setComment("Photo :"+parent.pictNameForSV+photoNote);
		    // vastus 0 both enables the save below and is passed into the line.
		    vastus=0;
		}				

		String choiceText=choiceSP.getText().toString();

		// Text over two characters gets a "|" before photoNote, so "note" gives "note| A|B|C". "ab" is
		// joined directly as "ab A|B|C".
		if (choiceText.length()>2) choiceText+="|";
		
		if (vastus==0){
			// The line carries the encoded photo name and comment, the answer text
			// choiceText+photoNote such as "note| A|B|C", and the current epoch milliseconds as a
			// string.
			line = new SuperVisorEvalLine((String)cust.getID(), Utils.enCode(cust.getName()), prod.getID(), Utils.enCode(prod.getName()), 0.0, 0.0, 0.0, 0.0, 0, 0, 0, 0, 0, false, true, false, false, 0.0, 0.0, 0.0, 0.0, Utils.enCode(parent.pictNameForSV), Utils.enCode(getComment()), Utils.enCode(custagent), Utils.enCode(custagentname), -1, -1, "YESNO", choiceText+photoNote, Long.toString((Calendar.getInstance()).getTime().getTime()),vastus,100,-1);
			System.out.println("AAAA "+parent.pictNameForSV);
			// The photo name is cleared on the parent as soon as it is in the line; the OK and
			// cancel handlers clear the same field again through getConc.
			parent.pictNameForSV="";
		    line.setBrand(true);
		    line.setBestBefore(prod.getGroup());
		    vi.addSuperVisorEvalLine(line);
		    if (phDone!=null) phDone.addSuperVisorEvalLine(line);
		    getConc().entered=true;
		   
		    
		    // A customer keeps at most 30 lines: the line is added when the list is null or
		    // shorter than 30; at 30 it goes only to vi and phDone.
		    if (cust.getSvlines() == null){
		    cust.addSVLine(line);
		    }
		    else if (cust.getSvlines().size()<30){
		    	cust.addSVLine(line);
		    }
		    
		    // Marks the customer as filled, stamps the fill date by customer id and the epoch
		    // milliseconds by customer id joined to the discount group, so "C1" and "G2" give the
		    // key "C1G2".
		    parent.getSelectedCustomer().setSuperVisorFill(false);
		    parent.superVisorFill.put((String)cust.getID(), new Date());
		    if (prod.getDiscgroup()!=null)
		    {
		    	parent.superVisorFilledByID.put((String)cust.getID()+prod.getDiscgroup(), new Date().getTime());
		    	
		    	// questionnaires marked "(ONCE)" are also recorded per discount group
		    	if (parent.questnames.get(prod.getDiscgroup())!=null && parent.questnames.get(prod.getDiscgroup()).name.contains("(ONCE)"))
		    	{
		    		parent.superVisorFilledByID.put(prod.getDiscgroup()+"ONCE", new Date().getTime());
		    		
		    	}
		    }
		}
		
	}
	
	/**
	 * Opens a TextDialog for the comment. Its OK calls remTextChoice, then stores the text as this
	 * dialog's comment; its cancel discards the text. The soft keyboard is forced on after show
	 * and toggled again when either button closes the TextDialog.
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
				Utils.toggleKeyboard(parent);
				textDialog.dismiss();
			}
		});
		
		comOKBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				textDialog.remTextChoice();
				SVPhotoDialog.this.setComment(textDialog.getText());
				((InputMethodManager) parent.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
				textDialog.dismiss();
			}
		});
		

		textDialog.remInfo();
		
		textDialog.show();
		((InputMethodManager) parent.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
	}
	
	/**
	 * Returns the same parent as getConc.
	 */
	public SalesModule getPar()
	{
		return parent;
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
	 * Reuses the dialog for another product: the field text, the title, the parent's svname and
	 * pictkomm are reset and the button shakes again. The passed comment goes to custcomm, and the
	 * dialog's comment is left as it was.
	 */
	public void setStuff(Product prod, String comment, SupervisorInfo visorList, SupervisorInfo phDone)
	{
		
		this.prod = prod;
		this.custcomm = comment;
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
		
		parent.svname=prod.getName();
		parent.pictkomm=""; 
		
		this.shake();

	}

	/**
	 * The camera listener reads the product through here, so it uses the product set by the latest
	 * setStuff or setProd.
	 */
	public Product getProd()
	{
		return prod;
	}
	public void setProd(Product prod)
	{
		this.prod = prod;
	}

	
}
