/*
 * Shows a single-choice supervisor evaluation dialog for one product and records the chosen
 * answer, its points and a free-text comment as a SuperVisorEvalLine on the selected customer. The
 * constructor builds the title, the choice list, and the comment, OK and camera buttons, then
 * fills the list through populateList. A photo request starts a background thread that polls the
 * parent's ready flag every 500 ms. When the flag is set, that thread sends messages to the static
 * handler, which marks the comment and closes the supervisor session. The parent, product and
 * comment are held in static fields so the static handler can reach them, and each new dialog
 * overwrites them.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class SVChoiceSingelDialog extends Dialog implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener  {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Handles messages on the handler's looper: SETTEXT appends the gallery marker to the comment
	 * and adds photo info for the product, and SAVE only ends the supervisor session. Any
	 * exception is swallowed. For example, a comment "dirty shelf" becomes "dirty shelf ! PHOTO IN
	 * GALLERY !" and a second photo adds "*".
	 */
	static Handler myViewUpdateHandler = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what){
				case SETTEXT: {
					if (comment == null){
						comment = " ! PHOTO IN GALLERY !";
					}else{
						if (comment.contains(" ! PHOTO IN GALLERY !")){
							comment = comment + "*"; 
						}else{
							comment = comment + " ! PHOTO IN GALLERY !";
						}
					}
					parent.superVisor.addPhotoInfo(prod);
					parent.superVisor.end();
					break; }
				case SAVE: {
					parent.superVisor.end();
					break; }
				
				}
			}catch (Exception e1){}
		}	
	};
	
	/**
	 * Every photo name requested from this dialog is appended here, so the list grows with each
	 * camera use.
	 */
	ArrayList picturenames = null;
	protected static final int SETTEXT = 384;
	protected String pictName = null;	
	protected static final int SAVE = 385;
	protected static final int SAVEQUEST = 386;
	
	private static SalesModule parent = null;
	private static Product prod = null;
	private static String comment = null;
	/**
	 * Points of each list entry, kept at the same index as the adapter's rows so a clicked
	 * position can be mapped to its score.
	 */
	ArrayList<Integer> valPoints = null;
	private Product svprod = null;
	
	private ListView listLV = null;
	private ArrayAdapter list = null;
	private SuperVisorEvalLine line = null;
	private String custcomm = null;
	
	private SupervisorInfo vi = null;
	
	/**
	 * Selected choice text and its points. selectedT stays null until a row is clicked or
	 * preselected, and the OK button refuses to save while it is null.
	 */
	int position = -1;

	String selectedT = null; 
	int selectedP = 0;
	
	public boolean setPhoto = false;
	
	public SVChoiceSingelDialog(SalesModule parent, final Product prod, final int mustbe, final int ideal, String custcomm, SuperVisorEvalLine line, SupervisorInfo vi, Product svprod) {
		super(parent);
		SVChoiceSingelDialog.parent = parent;
		this.vi = vi;
		this.svprod = svprod;
		this.custcomm = custcomm;
		SVChoiceSingelDialog.prod = prod;
		this.line = line;
		
		// A "(token)" in the product name is replaced by a customer attribute placed in front:
		// "Shelf (group)" with customer group "A" gives the title "A Shelf ". An unknown token
		// leaves add empty, giving " Shelf ".
		String nimi = prod.getName();
		int start = nimi.indexOf("(");
		int end = nimi.indexOf(")");
		String add = "";
		if (start != -1 && end != -1){
			String asi = nimi.substring(start + 1, end);
			if (asi.equals("group"))
				add = parent.getSelectedCustomer().getGroup();
			if (asi.equals("type"))
				add = parent.getSelectedCustomer().getType();
			if (asi.equals("label"))
				add = parent.getSelectedCustomer().getBlockingDealer();
			nimi = add + " " + nimi.substring(0, start);
		}
		
		
		if (parent.isTablet)
			setTitle(Html.fromHtml("<big><big><big>"+ nimi + "</big></big></big>"));
		else
			setTitle(nimi);
		
		// The dialog's built-in title view is allowed to wrap, because long product names may need
		// several lines.
		TextView myTitleText = (TextView)findViewById(android.R.id.title);
		myTitleText.setSingleLine(false);

		LinearLayout panel = new LinearLayout(parent);
		panel.setOrientation(LinearLayout.VERTICAL);
		listLV = new ListView(parent);
		
		ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listLV.setLayoutParams(layoutParams2 );	
		// The adapter's rows are drawn on black and capped at three lines of text.
		list = new ArrayAdapter(parent, android.R.layout.simple_list_item_single_choice) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(position, convertView, parent);
				textView.setBackgroundColor(Color.BLACK);
				textView.setMaxLines(3);
				return textView;
			}
		}; 
		
		listLV.setAdapter(list);			
		listLV.setOnItemSelectedListener(this);
		listLV.setOnItemClickListener(this);
		listLV.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
		setContentView(panel);
		
		ImageButton pb = new ImageButton(parent);	
		pb.setFadingEdgeLength(5);
		pb.setBackgroundResource(R.drawable.ic_buttom_camera2);
		pb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				makePicture();
			}
		});

		Button newBtn = new Button(parent);
		newBtn.setText(parent.getStringR(R.string.ok));
		newBtn.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#61FF6B"), 0));
		newBtn.setWidth(parent.scale(100));
		Button remBtn = new Button(parent);
		
		newBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		remBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		remBtn.setText(parent.getStringR(R.string.comment));
		
		// One stretched table row holds, in order, the comment button, the OK button and a centred
		// panel containing the camera button.
		TableLayout buttonPan = new TableLayout(parent);
		buttonPan.setStretchAllColumns(true);
		TableRow row0 = new TableRow(parent);
		buttonPan.addView(row0);
		buttonPan.setOrientation(LinearLayout.HORIZONTAL);
		buttonPan.setGravity(Gravity.CENTER);
		row0.addView(remBtn);
		LinearLayout butPan = new LinearLayout(parent);
		butPan.setOrientation(LinearLayout.HORIZONTAL);
		butPan.setGravity(Gravity.CENTER_HORIZONTAL);
		row0.addView(newBtn);
		butPan.addView(pb);
		row0.addView(butPan);
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonPan.setLayoutParams(layoutParams );	
		panel.addView(buttonPan);
		remBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setComm();
			}
		});
		
		// Its pictName and picturenames belong to this listener, not to the dialog. They are set
		// only when the OK path below takes a photo, and saved prevents a second save once the
		// photo thread has saved.
		newBtn.setOnClickListener(new View.OnClickListener() {
			
			ArrayList picturenames = null;
			protected String pictName = null;
			protected Boolean saved = false;
			
			public void onClick(View v) {
				
				if (pictName != null){
					File image = new File(getConc().appDir + "/images/history/" + pictName);
					if (image.exists()){
						if (getComment() == null){
							setComment(" ! PHOTO IN GALLERY !");
						}else{
							if (getComment().contains(" ! PHOTO IN GALLERY !")){
								setComment(getComment() + "*");
							}else{
								setComment(getComment() + " ! PHOTO IN GALLERY !");
							}
						}
					}
				}
				
				// Nothing is saved until a choice is made. With setPhoto on and an empty comment,
				// a photo is required: the save is then deferred to the photo thread, and the
				// dialog is dismissed at once.
				if (selectedT != null){
					
					if (setPhoto && (comment == null || comment.trim().length() == 0)){
						
						if (setPhoto){
							getConc().setStatus(R.string.makephoto);
							getConc().getCam("QUEST :"+ prod.getName() + " " + selectedT, "SVQUEST", false, false, false, null);
							addPictName(getConc().pictNameForSV);
							pictName = getConc().pictNameForSV;
							startPhotoReadyThread(true);
						}else{
							getConc().setStatus(R.string.mustfill);
						}
					}else{
						
						if (!saved){
							try {
								saveInfo(false);
								System.out.println("Salvestame OK ");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// After a direct save the session is ended and the shared comment is
							// cleared, so the next dialog starts without it.
							getConc().superVisor.end();
							comment = null;
							pictName = null;
						}else{
							System.out.println("Ei Salvesta OK ");
						}
					}
					
					dismiss();
				}else{
					getConc().setStatus(R.string.mustfill);
				}	
			}
			
			private void addPictName(String s){
				if (picturenames == null){picturenames = new ArrayList();}
				picturenames.add(s);
			}
			
			// With save true, the SETTEXT message is queued before the posted save. The marker is
			// therefore appended to the comment before saveInfo reads it, and saveInfo then clears
			// the comment.
			private void startPhotoReadyThread(final boolean save) {
				Thread readyThread = new Thread();
				Runnable readyTask = new Runnable() {
					public void run() {
						try{
							while (true){
								Thread.sleep(500);
								if (parent.pictNameForSVReady){	
									parent.pictNameForSVReady = false;
									pictName = null;
									Message msg62 = new Message();
									msg62.what = SETTEXT;
									myViewUpdateHandler.sendMessage(msg62);
									
									if (setPhoto && save){
										myViewUpdateHandler.post(new Runnable() {
											public void run() {
												try {
													saveInfo(false);
												} catch (Exception e) {}
												Message msg64 = new Message();
												msg64.what = SAVE;
												myViewUpdateHandler.sendMessage(msg64);
												comment = null;
												pictName = null;
											}
										});
										saved = true;
									}
									// Interrupting its own thread makes the next Thread.sleep
									// throw InterruptedException, which is the only way out of the
									// polling loop.
									Thread.currentThread().interrupt();
								}			
							}
						}catch(InterruptedException e1){}
					}
				};
				readyThread = new Thread(readyTask);
				readyThread.start();
			}
		});	
		
		panel.addView(listLV);
		populateList();
	}
	
	private void addPictName(String s){
		if (picturenames == null){picturenames = new ArrayList();}
		picturenames.add(s);
	}
	
	/**
	 * An empty text is used when nothing is selected yet, so the photo label becomes "QUEST
	 * :<product name> ".
	 */
	private void makePicture() {
		String text = selectedT;
		if (text == null)
			text = "";
		getConc().getCam("QUEST :"+ prod.getName() + " " + text, "SVQUEST", false, false, false, null);
		addPictName(getConc().pictNameForSV);
		pictName = getConc().pictNameForSV;
		startPhotoReadyThread();
	}
	
	/**
	 * Same polling as the OK button's variant but without saving: the ready flag is consumed and
	 * the SETTEXT message marks the comment and ends the session.
	 */
	private void startPhotoReadyThread() {
		Thread readyThread = new Thread();
		Runnable readyTask = new Runnable() {
			public void run() {
				try{
					while (true){
						Thread.sleep(500);
						if (parent.pictNameForSVReady){	
							parent.pictNameForSVReady = false;
							pictName = null;
							Message msg63 = new Message();
							msg63.what = SETTEXT;
							myViewUpdateHandler.sendMessage(msg63);
							Thread.currentThread().interrupt();
						}			
					}
				}catch(InterruptedException e1){}
			}
		};
		readyThread = new Thread(readyTask);
		readyThread.start();
	}
	
	@SuppressWarnings("unchecked")
	private void populateList(){
		list.clear();
		listLV.clearChoices();
		valPoints = new ArrayList<Integer>();
		if (parent.custDetailChoises != null){
			ArrayList<String> detCh = (ArrayList) parent.custDetailChoises.get(prod.getID());
			if (detCh != null){
				for (String s : detCh){
					int point = 0;
					if (s.indexOf("#") != -1){
						point = Integer.parseInt(s.substring(s.indexOf("#") + 1));
						s = s.substring(0,s.indexOf("#"));
					}
					valPoints.add(point);
					list.add(s);
				}
			}else{
				// When the full ID has no entry and is longer than four characters, the choices
				// are looked up under the first four characters of the ID, and only the first
				// entry of that list is added.
				if (prod.getID().length() > 4){
					detCh = (ArrayList) parent.custDetailChoises.get(prod.getID().substring(0, 4));
					if (detCh != null){
						// only the first choice of the group is offered
						Iterator<String> choices = detCh.iterator();
						String s = choices.next();
						int point = 0;
						if (s.indexOf("#") != -1){
							point = Integer.parseInt(s.substring(s.indexOf("#") + 1));
							s = s.substring(0,s.indexOf("#"));
						}
						valPoints.add(point);
						list.add(s);
					}
				}
			}
			
			// Preselects the row whose raw entry contains the earlier result text. The test runs
			// on the entry including its "#points" part, and if several rows match, the last match
			// sets selectedT and selectedP. The earlier comment is also restored.
			if (line != null){
				if (detCh != null && line.getResStr2() != null){
					for (int i = 0; i < valPoints.size(); i++){
						String s = detCh.get(i);
						if (s.contains(line.getResStr2())){
							listLV.setItemChecked(i, true);
							selectedT = line.getResStr2();
							selectedP = valPoints.get(i);
						}
					}
				}
				
				if (line.getComment() != null){
					setComment(line.getComment());
				}
			}
		}
	}
	
	/**
	 * Builds an evaluation line from the current selection and comment and adds it to both the
	 * supervisor info (created lazily for the agent) and the customer. It then records fill times
	 * per customer and per customer plus discount group.
	 */
	private void saveInfo(boolean close) throws Exception{
		
		if (vi == null)
			vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
		
		Customer cust = parent.getSelectedCustomer();
		String custagent = null;
		String custagentname = null;
		// The customer's first main agent is used. If its name cannot be looked up, the agent ID
		// also serves as its name.
		if (cust.getMainAgent() != null && cust.getMainAgent().size() > 0){
			custagent = cust.getMainAgent().get(0);
			try {
				custagentname = parent.getAgents().get(custagent).getName(); 
			} catch (Exception e) {
				custagentname = custagent; // kliendi agendil puudub nimi
			}
		}
		String prodid = prod.getID();
		String prodname = prod.getName();
		
		// A supervisor product overrides the ID and is appended to the name, so "Milk" and "Shelf"
		// give "Milk_Shelf".
		if (svprod != null){
			prodid = svprod.getID();
			prodname = prodname + "_" + svprod.getName();
		}
		
		SuperVisorEvalLine line = new SuperVisorEvalLine((String)cust.getID(), Utils.enCode(cust.getName()), 
				prodid, Utils.enCode(prodname), 0, 0, 0, getConc().superVisor.pointsHeaders,
				(int)prod.getPalSpace(), 0, 0, 0, 0, false, false, false, true, 0, 0, 0, 0, Utils.enCode(custcomm), 
				Utils.enCode(getComment()), Utils.enCode(custagent), Utils.enCode(custagentname), -1, -1, "TEXT", selectedT, Calendar.getInstance().getTime().getTime()+"", 
				-1, -1, -1);

		line.setBestBefore(prod.getGroup());
		line.setDealNr(selectedP);

		vi.addSuperVisorEvalLine(line);
		getConc().entered = true;
		
		cust.addSVLine(line);
		
		parent.getSelectedCustomer().setSuperVisorFill(false);
		parent.superVisorFill.put((String) cust.getID(), new Date());
		
		if (prod.getDiscgroup() != null)
			parent.superVisorFilledByID.put((String) cust.getID() + "" + prod.getDiscgroup(), new Date().getTime());
		
		comment = null;
		pictName = null;
		// Callers pass false and end the session themselves. Only true sends SAVE and dismisses
		// the dialog from here.
		if (close){
			Message msg66 = new Message();
			msg66.what = SAVE;
			myViewUpdateHandler.sendMessage(msg66);
			dismiss();
		}
	}
	
	/**
	 * Opens a text dialog prefilled with the current comment. OK stores the typed text as the
	 * shared comment, Cancel discards it, and both close the dialog and toggle the soft keyboard.
	 */
	private void setComm() {
		final TextDialog tt = new TextDialog(getPar(),
				false, false, true, "", 0, false, false, false);
		Button comOKBtn = tt.getOkBtn();
		Button canCOMBtn = tt.getCanBtn();

		canCOMBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tt.dismiss();
				Utils.toggleKeyboard(parent);
			}
		});

		comOKBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tt.remTextChoice();
				
				setComment(tt.getText());
				tt.dismiss();
				((InputMethodManager)parent.getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
								InputMethodManager.SHOW_FORCED, 0);
			}
		});

		if (getComment() != null) {
			tt.setText(getComment());
		}
		tt.show();

		((InputMethodManager)parent.getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
						InputMethodManager.SHOW_FORCED, 0);

	}
	
	public SalesModule getPar() {
		return parent;
	}
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public SalesModule getConc() {
		return parent;
	}
	
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long id) {}

	public void onNothingSelected(AdapterView<?> adapterView) {}

	/**
	 * The clicked row's text and the points at the same position in valPoints become the current
	 * selection.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		TextView textView = (TextView)view;

		selectedT = textView.getText().toString();
		selectedP = valPoints.get(position);

	}
	
}
