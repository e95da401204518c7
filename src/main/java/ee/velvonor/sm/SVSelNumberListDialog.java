/*
 * Shows one product's numeric questions for the selected customer, lets the user score each row,
 * and records the scores as evaluation lines. Each row's spinner holds "n-a", "0" and the numbers
 * 1 to 100, and a long press adds a typed amount. populateList fills the shared items list from a
 * per-customer file in the temp directory, or from parent.custDetailChoises when nothing is stored
 * for the product, and the adapter draws its rows from that list. The OK button, or Save after a
 * cancel when hasAnswers finds input, calls saveInfo. saveInfo turns each row into a
 * SuperVisorEvalLine on the SupervisorInfo and the customer, then writes items back to the same
 * file.
 */
package ee.velvonor.sm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

		public class SVSelNumberListDialog extends Dialog implements android.widget.AdapterView.OnItemSelectedListener{

			private static final long serialVersionUID = 1L;

			/**
			 * The rows on screen. populateList replaces this list, the adapter reads it, and
			 * saveInfo stores it on disk as the entry for this product's ID.
			 */
			private List<QuestionModel> items = null;
			private Questionaire2Adapter questions = null;
			/**
			 * Sets the spinner order: true lists 1 up to 100, false lists 100 down to 1, both
			 * after "n-a" and "0".
			 */
			private boolean AtoZ = false;
			/**
			 * sortVector reorders entries only when this holds lines; populateList resets it to
			 * null before each load.
			 */
			private Vector custMemory = null;
			/**
			 * Set only by the first setStuff call, to the customer ID current at that time.
			 */
			private String oldcust = null;
			private	ListView listLV = null;

			private SalesModule parent = null;
			private Product prod = null;
			/**
			 * When set, saveInfo uses this product's ID and adds its name after the main product
			 * name.
			 */
			private Product svprod = null;
			private String comment = null;
			private String custcomm = null;
			private SupervisorInfo vi = null;
			private boolean noAnswer = false;
			/**
			 * Spinner of preset comment texts that every row's comment dialog shares; its first
			 * entry is the "choose" prompt.
			 */
			private Spinner commentsSP = null;
			private ArrayAdapter comments = null;
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			/*
			 * custcomm - ei kasuta
			 */
			public SVSelNumberListDialog(final SalesModule parent, Product prod, String custcomm, SupervisorInfo vi, boolean AtoZ, Product svprod) {
				super(parent);
				this.parent = parent;
				this.custcomm = custcomm;
				this.prod = prod;
				this.svprod = svprod;
				this.vi = vi;
				this.AtoZ = AtoZ;

				// Cancelling asks to save only when hasAnswers finds input. Save runs saveInfo and
				// ends the supervisor session, and Back closes the prompt without saving.
				this.setOnCancelListener(new OnCancelListener(){

					public void onCancel(DialogInterface arg0) {

						if (hasAnswers()){

							AlertDialog.Builder builder = new AlertDialog.Builder(getPar());
							builder.setTitle(getPar().getString(R.string.savechanges)).setCancelable(true)
							.setPositiveButton(getPar().getStringR(R.string.save), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										saveInfo();
										getConc().superVisor.end();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(getPar().getStringR(R.string.back), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							AlertDialog formView = builder.create();
							formView.show();
							getPar().alertButtonsToShape(formView, 22, 0);

						}
					}
				});

				((TextView)findViewById(android.R.id.title)).setSingleLine(false);
				// The tablet title wraps the text in three big tags to enlarge it, and the phone
				// title is plain text in the same format.
				if (parent.isTablet)
					setTitle(Html.fromHtml("<big><big><big>Sel-Num-List  "+prod.getName()+"</big></big></big>"));
				else
					setTitle("Sel-Num-List "+prod.getName());	

				LinearLayout panel = new LinearLayout(parent); 
				panel.setOrientation(LinearLayout.VERTICAL);
				setContentView(panel);
				
				// The adapter made here is replaced below when "numlist" entries exist. With no
				// entries the spinner gets no adapter, so its count stays 0 and setComm offers no
				// preset texts.
				commentsSP = new Spinner(parent, Spinner.MODE_DIALOG);
				comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));

				this.listLV = new ListView(parent);
			
				// populateList sets its adapter on listLV, so the ListView has to exist before
				// this call.
				populateList();
				
				this.questions = new Questionaire2Adapter();
				listLV.setAdapter(this.questions);


					final Button okBtn = new Button(parent);
					okBtn.setText(parent.getStringR(R.string.ok));

					// A multiply colour with an add of 0 tints the default button background
					// green.
					okBtn.getBackground().setColorFilter(new  LightingColorFilter(Color.parseColor("#61FF6B"), 0));

					
					okBtn.setWidth(parent.scale(100));
					final Button commBtn = new Button(parent);
					commBtn.setEnabled(false);
					
					okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
					commBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);					

					commBtn.setText(parent.getStringR(R.string.comment));

					TableLayout btnPanel = new TableLayout(parent);
					
					btnPanel.setStretchAllColumns(true);
					TableRow buttonRow = new TableRow(parent);
					
					btnPanel.addView(buttonRow);
					btnPanel.setOrientation(TableLayout.HORIZONTAL);
					btnPanel.setGravity(Gravity.CENTER);
					
					buttonRow.addView(commBtn);
					buttonRow.addView(okBtn);

					panel.addView(btnPanel);
					
					
					commBtn.setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {

						}
					});

					// An exception from saveInfo or end() is printed and caught, so the dialog is
					// still dismissed.
					okBtn.setOnClickListener(new	View.OnClickListener(){

						public void onClick(View v) {

							try {
								saveInfo();
								getConc().superVisor.end();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							
							dismiss();

						}
					});



				  panel.addView(listLV);
				    listLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				     
				     //Listener for when an item is selected
				    listLV.setOnItemSelectedListener(this);
					
					
					if (parent.custDetailChoises!=null) {
						
						ArrayList	vv = null;
						
						// "numlist" holds the preset comments. Putting "choose" at position 0 lets
						// the listener in setComm treat position 0 as no pick.
						if (vv==null)
						 vv = (ArrayList) parent.custDetailChoises.get("numlist");
						if (vv!=null) // fill menu with entries
						{
							
							
							Iterator en = vv.iterator();
							comments = new MyAdapterSpinner(parent, android.R.layout.simple_spinner_item, parent.btnFS(18));
							
							this.comments.add(parent.getStringR(R.string.choose));

							while(en.hasNext()) {
								String nimi = (String)en.next();

								this.comments.add(nimi);
							}
							
							commentsSP.setAdapter(comments);

							
						}

					}
					

				// With no rows to show, the dialog closes at once.
				if (listLV.getCount()<=0) {

					dismiss();
				}
				
			}
			
			/**
			 * Reuses the dialog for another product: it resets the dialog comment and rebuilds the
			 * rows for the new product.
			 */
			public void setStuff(Product prod, String custcomm, SupervisorInfo vi, Product svprod) {
				if (parent.isTablet)
				setTitle(Html.fromHtml("<big><big><big>Sel-Num-List  "+prod.getName()+"</big></big></big>"));
				else
				setTitle("Sel-Num-List "+prod.getName());	
				this.custcomm = custcomm;
				this.prod = prod;
				this.svprod = svprod;
				this.vi = vi;
				this.comment = null;
				if (oldcust == null)
					oldcust = parent.custID;

				populateList();
			}
			
			private void populateList(){
				
				this.custMemory = null;
				items = new ArrayList<QuestionModel>();
				
				try {
					// The file maps product IDs to saved row lists. If reading fails, the empty
					// list from above stays, and a missing product entry gives null, which the
					// next check replaces.
					items = ((HashMap<String,ArrayList<QuestionModel>>) Utils.readObject(parent.tempdir+parent.getSelectedCustomer().getID() + ".memSNLvec")).get(prod.getID());
				
				} catch (Exception e) {
				}

				
				if (items==null) {
					
					items = new ArrayList<QuestionModel>();
					
				}
				
				
				Vector vvc = null;


				// vvc only decides the sorting below. The entries are passed through sortVector
				// only when vi is null or returns null.
				if (vi!=null)
					vvc = vi.getLinesForSelected(parent.getSelectedCustomer(), prod);
				
				Vector toDel = new Vector();
				// Fresh rows are built only when nothing was stored for this customer and product.
				if ((items.size()==0)&&(parent.custDetailChoises!=null)) {
					
					ArrayList	vv  = null;
		
					vv  = (ArrayList) parent.custDetailChoises.get(prod.getID());
					if ((vvc==null))
				    	 vv = sortVector(vv);
					if (vv!=null) // fill menu with entries
					{
						Iterator en = vv.iterator();
						int col = 0;
						while(en.hasNext()) {
							
							String name = (String)en.next();
    						int valPoints = 0;
    						// An entry may end in "#points" and may start with a prefix ending in
    						// "|". For example, "A|Shelf share#5" gives valPoints 5 and the
    						// question "Shelf share".
    						if (name.indexOf("#")!=-1) {
								valPoints = Integer.parseInt(name.substring(name.indexOf("#")+1));
								name =  name.substring(0,name.indexOf("#"));
    					    }

    						String nimi;
    						if (name.indexOf("|")!=-1) {
    				    		   nimi = name.substring(name.indexOf("|")+1);
    				        }
    						else
    							nimi = name;

							boolean yy = false;
							boolean nn = false;
							
							// The question text is used as both the id and the question, and col
							// numbers the rows from 0.
							this.items.add(new QuestionModel(nimi, nimi, yy, nn, col,valPoints));
							col++;
						}
					}
				}
				
				// A new adapter makes the ListView show the rebuilt list.
				this.questions = new Questionaire2Adapter();
				listLV.setAdapter(questions);
				
				if (toDel.size()>0)
				remLines(toDel);
				
			}
			
			/**
			 * A row counts as answered when it has a photo, a non-blank comment, or a selection
			 * not starting with "-" that parses to 0 or more. A typed amount above 0 replaces the
			 * selection. For example, "n-a" fails to parse and leaves -1, while "0" counts as an
			 * answer.
			 */
			private boolean hasAnswers() {
				boolean res = false;
				for (int i = 0;i<this.items.size();i++) {
					QuestionModel qm = this.items.get(i);
					if (qm.hasPhoto)
						{res = true; break;}
					if ((qm.getComment()!=null)&&(qm.getComment().trim().length()>0))
					{res = true; break;}
				
					if (!qm.getSelection().startsWith("-"))
						{
							
							String sisetus = qm.getSelection();
							if (qm.getEntered()>0)
							sisetus = qm.getEntered()+"";
							
							int result = -1;
							try {
							  result = (int) Double.parseDouble(sisetus);
							}catch(Exception e){
								
							}
							
							if (result>-1)
							{res = true; break;}
							
						}
				}
				return res;
			}
			/**
			 * Removes each given line from vi's list and does nothing when vi is null.
			 */
			private void remLines(Vector lines) {
				if (vi!=null) {

					for (Enumeration enumer = lines.elements();enumer.hasMoreElements();) {
						SuperVisorEvalLine line = (SuperVisorEvalLine)enumer.nextElement();
						vi.getLines().removeElement(line);
						
					}
				}
			}
			
			private void saveInfo() throws Exception {
				
				if (vi==null) vi = new SupervisorInfo(parent.getAgent(), parent.getAgentname());
				Customer cust = parent.getSelectedCustomer();
				
				String custagent = null;
				String custagentname = null;
				// The customer's first main agent is recorded. If the name lookup fails in any
				// way, the agent ID is used as the name.
				if ((cust.getMainAgent()!=null)&&(cust.getMainAgent().size()>0)) {
					custagent = cust.getMainAgent().get(0);
					try {
					custagentname = parent.getAgents().get(custagent).getName();
					}catch (Exception e){
					custagentname = custagent;	
					}
				}
				
				for (int i = 0;i<this.items.size();i++) {
					QuestionModel qm = this.items.get(i);
					String photo = "";
						// The gallery note is added only if pictkomm contains "selected :" plus
						// this selection, which is the text the row's photo button sends to the
						// camera.
						if (qm.hasPhoto)
						if ((parent.pictkomm!=null)&&(parent.pictkomm.indexOf("selected :"+qm.getSelection())!=-1)) photo = " ! PHOTO IN GALLERY !";
					// Every row whose selection does not start with "-" is saved, even "n-a",
					// which gets result -1 and the text "n-a".
					if (!qm.getSelection().startsWith("-"))
						{
						
						String sisetus = qm.getSelection();
						// A typed amount wins over the spinner. The int result truncates it, so
						// 12.7 saves result 12 with the text "12.7".
						if (qm.getEntered()>0)
						sisetus = qm.getEntered()+"";
						
						int result = -1;
						try {
						  result = (int) Double.parseDouble(sisetus);
						}catch(Exception e){
							
						}
						
						String prodid = prod.getID();
						String prodname = prod.getName();
						if (svprod!=null) {
							prodid = svprod.getID();
							prodname = prodname +"_"+ svprod.getName();
						}
							
						// Each line is tagged "SELNUMLIST" and carries the question id and text,
						// the int result, the selection text, and the comment with any photo note.
						SuperVisorEvalLine line = new SuperVisorEvalLine((String)cust.getID(), cust.getName(), prodid, prodname, -1, -1, 0, 0, 0, 0, 0, 0, 0, false, false, false, true, 0, 0, 0, result, sisetus, (qm.getComment()!=null?qm.getComment():"")+photo, custagent, custagentname, -1, -1, "SELNUMLIST", qm.getId(), qm.getQuestion(), 0, 0,0);
						
						// setBestBefore receives the product group and setDealNr the row's points
						// parsed from the "#" suffix.
						line.setBestBefore(prod.getGroup());
						line.setDealNr(qm.valuePoints);
						
						vi.addSuperVisorEvalLine(line);
						
						cust.addSVLine(line);
						
					}
				}
				
				// Marks the parent as entered and records fill times, per customer and also per
				// customer plus discount group when the product has a group.
				getConc().entered = true;
				
				parent.superVisorFill.put((String)cust.getID(), new Date());
				if (prod.getDiscgroup()!=null)
				parent.superVisorFilledByID.put(((String)cust.getID())+prod.getDiscgroup(), new Date().getTime());
				
				parent.getSelectedCustomer().setSuperVisorFill(false);
				
				// The file is read again so that other products' entries stay, and only this
				// product's list is replaced. Only an IOException is caught here.
				try {
					HashMap<String,ArrayList<QuestionModel>> custMemoryUus = null;
					custMemoryUus = ((HashMap<String,ArrayList<QuestionModel>>) Utils.readObject(parent.tempdir+parent.getSelectedCustomer().getID() + ".memSNLvec"));
					if (custMemoryUus==null)
						custMemoryUus = new HashMap<String,ArrayList<QuestionModel>>(); 
					custMemoryUus.put(prod.getID(), (ArrayList<QuestionModel>) this.items);
					Utils.saveObject(custMemoryUus, parent.tempdir+parent.getSelectedCustomer().getID() + ".memSNLvec");
				} catch (IOException e) { 
					e.printStackTrace();
				}
						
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

	private TextDialog getTexdia() {
		return parent.getTexdia();
	}

	public boolean isNoAnswer() {
		return noAnswer;
	}

	public void setNoAnswer(boolean noAnswer) {
		this.noAnswer = noAnswer;
	}


	/**
	 * Builds every row again from its QuestionModel, so the spinner choice, typed amount, comment
	 * colour and photo flag all live in the model, not in the view.
	 */
	private class Questionaire2Adapter extends BaseAdapter {
			
			private LayoutInflater inflater = null;
			

			{
				inflater = getPar().getLayoutInflater();
			}
			
	 		public int getCount() {
				return items.size();
			}

			
			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}
			
			
			
	 		public View getView(final int position, View convertView, ViewGroup parent) {
				// convertView is not reused, so each call inflates a new row.
				View view = inflater.inflate(R.layout.listnumberitem, null);
				final QuestionModel item = items.get(position);
				TextView question = (TextView)view.findViewById(R.id.question);
				question.setText(item.getQuestion());
			
				final MyAdapterSpinner adapter = new MyAdapterSpinner(getPar(),android.R.layout.simple_spinner_item, getPar().btnFS(14));
				
				final Spinner spin = (Spinner)view.findViewById(R.id.chkspin);
				spin.setAdapter(adapter);
				
				// Positions 0 and 1 are "n-a" and "0", and positions 2 to 101 are the numbers, 102
				// entries in all. With AtoZ true, position 5 is "4", and with it false, position 2
				// is "100".
				if (AtoZ) {
					adapter.add("n-a");
					adapter.add("0");
				  for (int i = 1;i<100+1;i++) {
					adapter.add(i+""); 
				 }
				}
				else{
					
					adapter.add("n-a");
					adapter.add("0");
					for (int i = 100;i>0;i--) {
						adapter.add(i+"");
					}
				}
				
				// Position 0 ("n-a") is never restored. For a saved position above 0 the stored
				// text is appended as entry 102, so a typed amount saved at position 102 finds
				// itself there again.
				if (item.getSelectionPos()!=0) {
					adapter.add(item.getSelection());
				    spin.setSelection(item.getSelectionPos());
				}
				
				
				spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
							// Choosing a listed entry (position below 102) clears the typed
							// amount, so hasAnswers and saveInfo use the spinner text.
							item.setSelection(spin.getSelectedItem()+"");
							item.setSelectionPos(position);
							if (position < 102)
								item.setEntered(0);
					}

					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});

				// long click lets the user type an amount that is not in the list
				spin.setOnLongClickListener(new View.OnLongClickListener(){

					// Commas become dots, and input that does not parse as a double is ignored. A
					// valid amount is appended, selected, and stored as the entered value. Its
					// position is 102 or more, so the selection listener keeps it.
					public boolean onLongClick(View v) {
						  final EditText edt = new EditText(getPar());
				            edt.setHint(R.string.enteramount);
				            edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				            
				            
				            AlertDialog.Builder builder = new AlertDialog.Builder(getPar());
							builder.setView(edt).setTitle(getPar().getString( R.string.enter)).setCancelable(true)
							.setPositiveButton(getPar().getStringR(R.string.enter), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if (edt.getText().toString().length()>0) {	
										
										try {
											Double.parseDouble((edt.getText()+"").replace(',', '.'));
										} catch (NumberFormatException e) {
											return;
										}
										adapter.add((edt.getText()+"").replace(',', '.').toString());
										spin.setSelection(adapter.getCount() - 1);
										item.setEntered(Double.parseDouble((edt.getText()+"").replace(',', '.')));
										
									}
								}
							}).setNegativeButton(getPar().getStringR(R.string.back), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							AlertDialog formView = builder.create();
							formView.show();
							getPar().alertButtonsToShape(formView, 22, 0);
						Utils.toggleKeyboard(getContext());
						// Returning true consumes the long click.
						return true;
					}					
				});
				
				
				ImageButton but = (ImageButton)view.findViewById(R.id.makePhoto2);
				// The camera label contains "selected :" plus the current selection, which
				// saveInfo later searches for. hasPhoto is set as soon as the camera is requested.
				but.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Product pr = new Product(prod.getID());
						pr.setName(item.getQuestion() + " " + prod.getName());
						String it = "";
							if ((item.getSelection()!=null)&&(item.getSelection().length()>0))  
								it = "selected :"+item.getSelection()+" ";  
						
						getConc().getCam("QUEST :"+pr.getName()+" "+it,"SVQUEST",false,false,false,null);
						item.hasPhoto = true;
					}
				});
				
				final Button comBtn = (Button)view.findViewById(R.id.chkbtn);
				
				// Red text on the comment button marks rows that already have a comment.
				if ((item.getComment()!=null)&&(item.getComment().length()>0)) comBtn.setTextColor(Color.parseColor("#E8270E"));
				
				comBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						setComm(item, spin, comBtn);
						
					}						
				});
				
				return view;
			}
			
		}	
	
	/**
	 * Opens a TextDialog to edit one row's comment. The shared preset spinner is attached only
	 * when it has entries.
	 */
	private void setComm(final QuestionModel item, final Spinner spin, final Button doki) {
		final TextDialog tt = new TextDialog(getPar(),false, false, true, "", 0,false,false,false);
		
		final Button comOKBtn = tt.getOkBtn();
		
		if (this.commentsSP.getCount()>0) {
			
			tt.setTextChoice(this.commentsSP);
			
			this.commentsSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					// Position 0 is the prompt. A preset is appended after " | ", so "Low stock"
					// plus "Damaged" gives "Low stock | Damaged". The spinner then goes back to 0
					// so the same preset can be picked again.
					if (arg2 > 0) {	
					
					 if (tt.getText().trim().length()==0)
					   tt.setText(""+SVSelNumberListDialog.this.commentsSP.getSelectedItem());
					 else	
					 {	
						tt.setText(tt.getText() + " | " +SVSelNumberListDialog.this.commentsSP.getSelectedItem()); 
					 }
					 SVSelNumberListDialog.this.commentsSP.setSelection(0);
					}
				}
						

				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
					
				});
		
		}
		
		final Button canCOMBtn = tt.getCanBtn();
	
		
		// Prefills the row's existing non-blank comment.
		if ((item!=null)&&(item.getComment()!=null)&&(item.getComment().trim().length()>0))  {
			
			tt.setText(item.getComment());
			
		}
		
		// Cancel detaches the shared spinner and discards the edit.
		canCOMBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

						tt.remTextChoice();
						tt.dismiss();
					}						
				});

		// OK detaches the shared spinner and stores the text as both the dialog comment and the
		// row comment. It turns the row's button red only for non-empty text.
		comOKBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if (tt.getTextChoice()!=null)
				tt.getTextChoice().getSelectedItemPosition();
							tt.remTextChoice();
							setComment(tt.getText());
							
							if (item!=null)
							item.setComment(tt.getText());
							if ((tt.getText()!=null)&&(tt.getText().length()>0)) doki.setTextColor(Color.parseColor("#E8270E"));
							tt.dismiss();
						}						
					});
				
			
        tt.remInfo();
        tt.show();
    
		((InputMethodManager) parent.getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		
	}
	
	
	 /**
	  * Reads names from memory lines whose first int result is 1 or 2. Matching entries go to the
	  * front in reverse order: with input [A, B, C] and names {A, C} the result is [C, A, B]. When
	  * there is no memory or no names, the input is returned as it was.
	  */
	 private ArrayList sortVector(ArrayList input) { // vektori järjekorrastamine
			
			ArrayList res = new ArrayList();
			
			if (custMemory==null) {
				return input;
			}
			
			ArrayList names = new ArrayList();
			
			for (int i = 0;i<custMemory.size();i++) {
				SuperVisorEvalLine line = (SuperVisorEvalLine)custMemory.elementAt(i);
				if ((line!=null)&&((line.getResInt1()==1)||(line.getResInt1()==2)))
					names.add(line.getResStr3());
			}
			
			if (names.size()==0) {
				return input;
			}
				
			
			// reorder if found
			
			for (int j = 0;j<input.size();j++) {
				
				String line = (String)input.get(j);
				
				if (names.contains(line))
					res.add(0, line);
				else
					res.add(line);
				
			}
			
			input = res;
			
			return input;
		}
	
	}
