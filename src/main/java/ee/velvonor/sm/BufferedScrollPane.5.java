package ee.velvonor.sm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.Enumeration;
import java.util.Vector;

public class BufferedScrollPane extends LinearLayout
		implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, View.OnLongClickListener,
		DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener, View.OnTouchListener{

	public String buttonGroupUsed = null;

	int columns = 0;

	public Dialog pad = null;
	Product prod1 = null;
	private Vector data = new Vector();
	private Vector texts = new Vector();
	public ListView listLV = null;
	public MyAdapterSelectable list = null;
	public MyItemListBaseAdapter list2 = null;
	public int selectionPointer = 0;
	private SalesModule parent = null;

	Product lastSelectedItem = null;
	public int lastSelectedGalleryindex = -1;
	public int showStatus = 0;

	public int getSelectedIndex() {
		// In gallery mode the index is tracked separately. In list mode, a list shorter than data
		// is filtered, so the checked row's item id maps back to the data index. Otherwise the row
		// position is the index.
		if(columns  > 0)
			return lastSelectedGalleryindex;
		else
			return  (listLV.getCount() < data.size()) ? (int)listLV.getItemIdAtPosition(listLV.getCheckedItemPosition()) : listLV.getCheckedItemPosition();
	}

	public String getSelectedItem() {
		return (String) texts.elementAt(listLV.getCheckedItemPosition());
	}

	public Product getLastSelectedItem() {
		return lastSelectedItem;
	}

	public Object[] getSelectedObjects() {
		SparseBooleanArray indexes = listLV.getCheckedItemPositions();
		Object[] objs = new Object[indexes.size()];
		for (int i = 0; i < indexes.size(); i++) {
			// Checked positions are used directly as data indexes, so list rows must be in data
			// order.
			objs[i] = (Object) data.elementAt(indexes.keyAt(i));
		}
		return objs;
	}

	public Object getObject(int index) {
		if (data != null && data.size() > index) return data.elementAt(index);
		else return null;
	}

	/**
	 * Returns the first data index whose product has the same ID, or -1. Every element of data
	 * must be a Product.
	 */
	public int getIndex(Product prod) {
		int rr = -1;
		for (int a = 0; a < data.size(); a++) {
			if ((prod.getID()).equals(((Product) data.elementAt(a)).getID())) {
				rr = a;
				break;
			}
		}
		return rr;
	}

	public Vector getObjects() {
		return data;
	}

	public int getItemCount() {
		return data.size();

	}

	public String getItem(int index) {
		String s = null;

		// Any index outside texts yields null. A too-large one fails the check or throws inside
		// the try, as does a negative one.
		if (texts.size() >= index) {
			try {
				s = (String) texts.elementAt(index);

			}
			catch (Exception e) {
			}
		}

		return s;

	}


	public void select(int index) {
			this.selectionPointer = index;


			updateList();

			// showStatus picks the adapter: 1 uses list2, 0 uses list, and any other value touches
			// neither. Errors are ignored so itemSelection still runs.
			try {
				if(showStatus == 1)
					list2.setSelectable(index);
				else if(showStatus == 0)
					list.setSelectable(index);
				selectAndScroll(index);
			}
			catch (Exception x) {
			}
			itemSelection(true);
	}

	public void loadNewGroup(int ind) {
		// Clearing first keeps only the chosen group checked. An ind of -1 leaves every group
		// deselected without rebuilding the product list.
		parent.prodFilter.deselectAll(true);
		if (ind != -1) {
			try {

				ProdFilter.GroupItem gi = (ProdFilter.GroupItem)parent.prodFilter.groupList.getItem(ind);
				if(gi != null) {
					gi.checked = true;
					buttonGroupUsed = gi.text;
				}
				parent.prodFilter.groupList.notifyDataSetChanged();
				parent.prodFilter.setSelects(true);
				parent.manageProdList();
			}
			catch (Exception ee) {
				ee.printStackTrace();
			}

		}
	}

	public void loadNewGroupbyTag(String tag) {
		ProdFilter pf = parent.prodFilter;
		pf.deselectAll(true);

		if(tag != null) {

			// Anything from the first "{" on is dropped and the rest trimmed, e.g. "Bread {2}"
			// becomes "Bread".
			if(tag.contains("{")){
				tag = tag.substring(0, tag.indexOf("{")).trim();
			}

			int count = pf.getGroupList().getAdapter().getCount();
			for(int a = 0; a < count; a++){

				try{

					ProdFilter.GroupItem gi = (ProdFilter.GroupItem) pf.groupList.getItem(a);
					if(gi != null && gi.text != null) {

						String fil =  gi.text;
						// Selects the first group in list order whose text equals the tag or
						// starts with it, ignoring case. The loop stops there.
						if(tag.equals(fil) || fil.toLowerCase().startsWith(tag.toLowerCase())){
							gi.checked = true;

							pf.groupList.notifyDataSetChanged();
							pf.setSelects(true);
							parent.manageProdList();
							break;
						}
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
	
	public void changeColorAndScrollAlter(String grupp) {
	  	 LinearLayout ll = (LinearLayout) getSM().getGruppAlterButtonRow()
	  			.getChildAt(0); // main
	  	if (ll != null) {
	  		int teised = ll.getChildCount();
	  			for(int a = 0; a < teised; a++){
	  				Button kk = (Button)ll.getChildAt(a);
	  				// Tags must be at least six characters long. The first six are dropped and the
	  				// rest is compared with the group key.
	  				String tag = ((kk.getTag()) + "").substring(6);
	  				if(tag.equals(grupp)){

	  					// An alter button is disabled when selecting its group left the product
	  					// list empty.
	  					if(getItemCount() == 0){
	  						kk.setEnabled(false);
	  					}
	     				kk.getBackground().setColorFilter(
								new LightingColorFilter(Color.parseColor("#FFC000"), 0));
	     				kk.refreshDrawableState();
	     				// requestFocus fails in touch mode unless the view is focusable in touch
	     				// mode. So that flag is turned on just long enough for the button to take
	     				// focus, which lets a scrolling parent bring it into view. It is then
	     				// turned off so later taps still count as clicks.
	     				kk.setFocusableInTouchMode(true);
	     				kk.requestFocus();
	     				kk.setFocusableInTouchMode(false);
	  				}
	  				else {
	  					kk.getBackground().setColorFilter(
	     						 new LightingColorFilter( 0xFFCCCCCC , 0));
	  					kk.refreshDrawableState();
	  				}
	  			}


	  	 }
	}

	/**
	 * Gives the same count as getAlterActiveGroup, but first re-enables every button and then
	 * disables each one whose group has no suggested products. A button whose lookup throws stays
	 * enabled and does not stop the count.
	 */
	public int activateAlterButtons() {
		int uhuu = 0;
		LinearLayout ll = (LinearLayout) getSM().getGruppAlterButtonRow()
			  			.getChildAt(0); // main
		if (ll != null) {
			int teised = ll.getChildCount();
			boolean muuda = true;
			for(int a = 0; a < teised; a++){
				Button kk = (Button)ll.getChildAt(a);
				kk.setEnabled(true);
				String tag = ((kk.getTag()) + "").substring(6);
				try {
					int asik = Utils.getSuggProducts(parent.prodFilter.getGroups(), parent.tooted, parent.prodFilter.getGroupsSecond(),
													 tag,
													 (Customer)parent.kliendid.get(parent.getSelectedCustomer().getID())).size();
					if(asik == 0) {
						kk.setEnabled(false);
						if(muuda)
							uhuu++;
					} else {
						muuda = false;
					}
				} catch (Exception k) {
					k.printStackTrace();
				}

			}
		}
		return uhuu;
	}

	/**
	 * Counts the buttons from the left whose group has no suggested products, and stops at the
	 * first one that has some. The result is the index of the first usable button: product counts
	 * 0, 0, 3, 0 give 2. If every group is empty, it equals the child count. The enabled state of
	 * the buttons is not touched here.
	 */
	public int getAlterActiveGroup() {
		LinearLayout ll = (LinearLayout) getSM().getGruppAlterButtonRow()
				.getChildAt(0); // main
		int uhuu = 0;
		if (ll != null) {
			int teised = ll.getChildCount();
			boolean muuda = true;
			for(int a = 0; a < teised; a++){
				Button kk = (Button)ll.getChildAt(a);
				String tag = ((kk.getTag()) + "").substring(6);
				try {
					int asik = Utils.getSuggProducts(parent.prodFilter.getGroups(), parent.tooted, parent.prodFilter.getGroupsSecond(),
							tag,
							(Customer)parent.kliendid.get(parent.getSelectedCustomer().getID())).size();
					if(asik == 0) {
						if(muuda)
							uhuu++;
					} else {
						muuda = false;
					}
				} catch (Exception k) {

				}
			}
		}
		return uhuu;
	}

	public void changeColorAndScroll(String grupp) {
  	LinearLayout ll = (LinearLayout) getSM().getGruppFirstButtonRow()
  			.getChildAt(0); // main
  	if (ll != null) {
  		int teised = ll.getChildCount();
  			for(int a = 0; a < teised; a++){
  				Button kk = (Button)ll.getChildAt(a);
  				// This row compares the whole tag with the name, which callers pass with "|a"
  				// already removed.
  				if(kk.getTag().equals(grupp)){
     				kk.getBackground().setColorFilter(
							new LightingColorFilter(Color.parseColor("#FFC000"), 0));
     				kk.refreshDrawableState();
     				kk.setFocusableInTouchMode(true);
     				kk.requestFocus();
     				kk.setFocusableInTouchMode(false);
  				}
  				else {
     				kk.getBackground().setColorFilter(
     						 new LightingColorFilter( 0xFFCCCCCC , 0));
  					kk.refreshDrawableState();
  				}
  			} // for

  	 }
  }

	public void changeColorAndScroll2(String grupp) {
	  	 LinearLayout ll = (LinearLayout) getSM().getGruppSecondButtonRow()
	  			.getChildAt(0); // main
	  	if (ll != null) {
	  		int teised = ll.getChildCount();
	  			for(int a = 0; a < teised; a++){
	  				Button kk = (Button)ll.getChildAt(a);
	  				// Here the first three characters of the tag are dropped before comparing with
	  				// the group name.
	  				if(kk.getTag().toString().substring(3).equals(grupp)){
	     				kk.getBackground().setColorFilter(
								new LightingColorFilter(Color.parseColor("#FFC000"), 0));
	     				kk.setFocusableInTouchMode(true);
	     				kk.requestFocus();
	     				kk.setFocusableInTouchMode(false);
	     				kk.refreshDrawableState();

	  				} 
	  				else {
	     				kk.getBackground().setColorFilter(
	     						 new LightingColorFilter( 0xFFCCCCCC , 0));
	  					kk.refreshDrawableState();
	  				}
	  			} // for

	  	 }
	}

  private void loadNewGroup(int incr, boolean showpad) {
	    ProdFilter pf = parent.prodFilter;
	    int count = pf.groupList.getCount();
	    int sel = -1;
	    int i = 0;
	    for(i = 0; i < count; i++) {
	      ProdFilter.GroupItem gi = (ProdFilter.GroupItem) pf.groupList.getItem(i);
	      if(gi != null && gi.checked) {
	        sel = i;
	        break;
	      }
	    }
	    if(sel == -1) {
	      sel = 0;
	    }
	    // Steps one place with wraparound, not modulo. With 5 groups, sel 4 and incr 1 give 0, and
	    // sel 0 and incr -1 give 4. If no group is checked, stepping starts from the first.
	    int idx = sel + incr;
	    if(idx < 0) {
	      idx = count - 1;
	    }
	    if(idx >= count) {
	      idx = 0;
	    }
	    // de-select all
	    for(i = 0; i < count; i++) {
	      ProdFilter.GroupItem gi = (ProdFilter.GroupItem) pf.groupList.getItem(i);
	      if(gi != null) {
	    	  gi.checked = false;
	      }
	    }
	    // select new group
	    ProdFilter.GroupItem gi = (ProdFilter.GroupItem) pf.groupList.getItem(idx);
	    if(gi != null) {
	      gi.checked = true;
	    }
	    pf.groupList.notifyDataSetChanged();
	    
	    pf.setSelects(true);
	    parent.manageProdList();
	    
	    // An empty group is skipped by recursing in the same direction. The recursion ends only on
	    // a group that yields products, so at least one must.
	    if(parent.getProdList().data.size() == 0) {
	    	// jump to the next group...
	    	loadNewGroup(incr, showpad);
	    } else {
	    	updateList();
	    	if(list.getCount() > 0) { 
	    		selectAndScroll(0);
				itemSelection(true);
	    		if(showpad)
					showPad(true);
	    	} 
	    	String title = "";
	    	if(gi != null) {
	    		title = gi.text;
	    	}
			parent.ordModule.setTitleText(title);
			// The raw group text goes to the order module title. The pad title and the button
			// match use the text with "|a" removed.
			title = Utils.remText("|a", title);
			if (parent.isTablet) {
				// Double big tags enlarge the dialog title on tablets.
				pad.setTitle(Html.fromHtml("<big><big>" + title + "</big></big>"));
			} else {
				pad.setTitle(title);
			}
		    
	    	changeColorAndScroll(title);
	    } 
  }

  private void loadAlterGroup(int incr) {
	  ProdGroups grs = parent.getProdGroupsAlter();
	  if(parent.selectedGroupTag3 != null) {
		  Enumeration enume = grs.getSortedKeys();
		  int s = 0;
		  while (enume.hasMoreElements()) {
			  if (enume.nextElement().equals(parent.selectedGroupTag3)) {
				  // Uses the same single-step wraparound over the sorted keys as for plain groups.
				  // An empty result repeats the step in the same direction. If the stored tag is
				  // not among the keys, nothing changes.
				  int aa = s + incr;
				  if(aa < 0)
					  aa = grs.size() - 1;
				  else if(aa >= grs.size())
					  aa = 0;
				  
				  loadNewGroupAlter("" + grs.getSortedKeysVec().elementAt(aa));
				  parent.selectedGroupTag3 = "" + grs.getSortedKeysVec().elementAt(aa);
				  if(getItemCount() == 0){
					  if(incr > 0)
						  loadAlterGroup(1);
					  else
						  loadAlterGroup(-1);
				  }
				  break;
			  }
			  s++;
		  } 
	} else {
		// With no alter group chosen yet, the first sorted key is loaded.
		parent.selectedGroupTag3 = "" + grs.getSortedKeysVec().elementAt(0);
		  loadNewGroupAlter("" + grs.getSortedKeysVec().elementAt(0));
	}
	  
  }

  public void loadNewGroupAlter(String id) {
      ProdFilter pf = parent.prodFilter;
      // Clearing comes first, so a null id leaves every group deselected and the product list not
      // rebuilt.
      pf.deselectAll(true);
      if(id != null) {
    	  pf.alterID = id;
    	  parent.manageProdList();
    	  changeColorAndScrollAlter(id);
      }
   }

public void loadNewGroupSecond(int ind) {
  ProdFilter pf = parent.prodFilter;
  
  pf.deselectAll(true);
  if (ind != -1) {
    try {
      ProdFilter.GroupItem gi = (ProdFilter.GroupItem)pf.groupSecondList.getItem(ind);
      if(gi != null)
        gi.checked = true;
      pf.groupSecondList.notifyDataSetChanged();
      pf.setSelects(true);
      parent.manageProdList();
    }
    catch (Exception ee) {
      ee.printStackTrace();
    }

  }
}

int countgr = 0;
private void loadNewGroupSecond(int incr, boolean showpad) {
	 ProdFilter pf = parent.prodFilter;
	    
	    int count = pf.getGroupListSecond().getCount();
	    int sel = -1;
	    // The current position is the first checked one in the second group list.
	    if(pf.getGroupListSecond().getCheckedItemPositions() != null)
	    	sel = pf.getGroupListSecond().getCheckedItemPositions().keyAt(0);
	    
	    try {
	      pf.deselectSecondAll();
	      
	      if(incr == 1){
	    	  if(sel != -1) {
		    	  if((sel + incr) < count) {
	      			  pf.getGroupListSecond().setItemChecked(sel + incr, true);
	      			  pf.getGroupListSecond().setSelection(sel + incr);
	      			  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
	      			  parent.manageProdList();
	      		
	      			  if(parent.getProdList().data.size() == 0){
	      				  // countgr caps forward skipping over empty groups at ten nested calls.
	      				  // It is reset once the nested call returns, so every top-level step
	      				  // starts from zero.
	      				  if(countgr < 10){
	      					  countgr++;
	      					  loadNewGroupSecond(1, showpad);
	      				  }
	      			  }
	      			 countgr = 0; 
	      			 updateList();
	      			  if(list.getCount() > 0) { 
		        		selectAndScroll(0);
						itemSelection(true);
		        		if(showpad)
							showPad(true);
		             } 
	      			  
			      try {
						parent.ordModule.setTitleText(pf.getGroupListSecond().getItemAtPosition( sel + incr).toString());
						    if (parent.isTablet) {
								pad.setTitle(Html.fromHtml(
										"<big><big>" + pf.getGroupListSecond().getItemAtPosition( sel + incr).toString() + "</big></big>"));
							} else {
								pad.setTitle(pf.getGroupListSecond().getItemAtPosition(sel + incr).toString());
							}
					    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(sel + incr).toString());
			      }
			      catch (Exception e) {
			    	  
			      }

	      			  
		    	  }
		    	  else {
		    		 
	      			 // Stepping forward past the last group wraps to the first.
	      			 try {
						  pf.getGroupListSecond().setItemChecked(0, true);
						  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
						  parent.manageProdList();
		      		
						  if(parent.getProdList().data.size() == 0){
		      				  if(countgr < 10){
		      					  countgr++;
		      					  loadNewGroupSecond(1, showpad);
		      				  }
		      			  }
						  
						 countgr = 0; 
		      			 updateList();
		      			  if(list.getCount() > 0) { 
			        		selectAndScroll(0);
							itemSelection(true);
			        		if(showpad)
								showPad(true);
			             } 
		      			  

					      parent.ordModule.setTitleText(pf.getGroupListSecond().getItemAtPosition( 0).toString());
							if (parent.isTablet) {
								pad.setTitle(Html.fromHtml(
										"<big><big>" + pf.getGroupListSecond().getItemAtPosition( 0).toString()
												+ "</big></big>"));
							} else {
								pad.setTitle(pf.getGroupListSecond().getItemAtPosition(0).toString());
							}
						    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(0).toString());

				            

					      } catch (Exception ee) {
		      		    	  ee.printStackTrace();
		      			  }
		    	  }
	    	  }
	    	  else {
  				pf.getGroupListSecond().setItemChecked(0, true);
				  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
				  parent.manageProdList();
  		
				  if(parent.getProdList().data.size() == 0){
      				  if(countgr < 10){
      					  countgr++;
      					  loadNewGroupSecond(1, showpad);
      				  }
      			  }
				  
				 countgr = 0; 
      			 updateList();
      			  if(list.getCount() > 0) { 
	        		selectAndScroll(0);
					itemSelection(true);
	        		if(showpad)
						showPad(true);
	             }
    			  pf.getGroupListSecond().setItemChecked(0, true);

			      try {
					parent.ordModule.setTitle(pf.getGroupListSecond().getItemAtPosition( 0).toString());
					    if (parent.isTablet) {
							pad.setTitle(Html.fromHtml(
									"<big><big>" + pf.getGroupListSecond().getItemAtPosition( 0).toString() + "</big></big>"));
						} else {
							pad.setTitle(pf.getGroupListSecond().getItemAtPosition(0).toString());
						}
				    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(0).toString());
	
			      }
			      catch (Exception e) {
			    	  e.printStackTrace();
			      }
					
					
	    	  }
	      }
	      else {
	    	  if(sel != -1) {
	    		  if(sel + incr > -1) {
	    			  pf.getGroupListSecond().setItemChecked(sel + incr, true);
	    			  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
	    			  parent.manageProdList();
			      		
	    			  // Going backwards, empty groups are skipped with no cap.
	    			  if(parent.getProdList().data.size() == 0) {
	    				  loadNewGroupSecond(-1, showpad);
	    			  } 
	    			  
	    			  updateList();
	    			  if(list.getCount() > 0) { 
		        		selectAndScroll(0);
						itemSelection(true);
		        		if(showpad)
							showPad(true);
		             }
	    			  
				      parent.ordModule.setTitleText(pf.getGroupListSecond().getItemAtPosition( sel + incr).toString());
					  if (parent.isTablet) {
						  pad.setTitle(Html.fromHtml(
						  		"<big><big>" + pf.getGroupListSecond().getItemAtPosition( sel + incr).toString() + "</big></big>"));
					  } else {
						  pad.setTitle(pf.getGroupListSecond().getItemAtPosition(sel + incr).toString());
					  }
					  changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(sel + incr).toString());

	    		  }
	    		  else {
	    			  // Stepping back from the first group wraps to the last one.
	    			  pf.getGroupListSecond().setItemChecked(count - 1, true);
	    			  pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
  			      	parent.manageProdList();
    			  

    			  if(parent.getProdList().data.size() == 0)
    				  loadNewGroupSecond(-1, showpad);

    			    	  updateList();
    			    	  if(listLV.getCount() > 0) { 
    			    		  selectAndScroll(0);
								itemSelection(true);
    			    		  if(showpad)
								showPad(true);
    			    	  } 
    			    	  
    					      try {
								parent.ordModule.setTitle(pf.getGroupListSecond().getItemAtPosition( count - 1).toString());
								    if (parent.isTablet) {
										pad.setTitle(Html.fromHtml(
												"<big><big>" + pf.getGroupListSecond().getItemAtPosition(count - 1).toString() + "</big></big>"));
									} else {
										pad.setTitle(pf.getGroupListSecond().getItemAtPosition(count - 1).toString());
									}
							    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(count - 1).toString());
			
					      }
					      catch (Exception e) {
					    	  e.printStackTrace();
					      }						  
	    		  }
	    	  }
	    	  else {
  				pf.getGroupListSecond().setItemChecked(0, true);
			      	pf.setSecidx(pf.getGroupListSecond().getCheckedItemPositions());
			      	parent.manageProdList();
					
					if(parent.getProdList().data.size() == 0)
						loadNewGroupSecond(-1, showpad);

					    	  updateList();
					    	  if(listLV.getCount() > 0) { 
					    		  selectAndScroll(0);
									itemSelection(true);
					    		  if(showpad)
									showPad(true);
					    	  } 
					    	  try {
								parent.ordModule.setTitleText(pf.getGroupListSecond().getItemAtPosition( 0).toString());
								    if (parent.isTablet) {
										pad.setTitle(Html.fromHtml(
												"<big><big>" + pf.getGroupListSecond().getItemAtPosition( 0).toString() + "</big></big>"));
									} else {
										pad.setTitle(pf.getGroupListSecond().getItemAtPosition(0).toString());
									}
							    changeColorAndScroll2(pf.getGroupListSecond().getItemAtPosition(0).toString());
			
					      }
					      catch (Exception e) {
					    	  e.printStackTrace();
					      }						  

	    	  }
	      }
	      
	      
	      
	      // Runs after any branch to refresh the current filter selections and the selected
	      // customer's product filter.
	      parent.prodFilter.setHetkelValikud();
	      parent.manageProdFilter(parent.getSelectedCustomer());
	    }
	    catch (Exception ee) {
	      ee.printStackTrace();
	    }
}

void showPad(boolean show) {
	// In manager mode the pad is never shown or hidden.
	if(!parent.isManagerMode()){ 
		if(show){ 
			try{ 
				pad.show(); 
			} catch (Exception xx1) {}
		}
		else {
			pad.hide();
		}
	}
}


/**
 * True when the supervisor list has a line for the selected customer and this product. False when
 * that list or prodid is null.
 */
private boolean contains(String prodid) {
	boolean res = false;
	if (parent.superVisor != null && parent.superVisor.visorList != null && prodid != null) {
		for (Enumeration f = parent.superVisor.visorList.getLines().elements(); f.hasMoreElements(); ) {
			SuperVisorEvalLine vj = (SuperVisorEvalLine) f.nextElement();
			if (vj.getCustID().equals(parent.getSelectedCustomer().getID()) &&
					vj.getProdID().equals(prodid)) {
				res = true;
				break;
			}
		}
	}
	return res;
}

/**
 * Same check for prod1.
 */
private boolean contains() {
	boolean res = false;
	if (parent.superVisor != null && parent.superVisor.visorList != null && prod1 != null) {
		for (Enumeration f = parent.superVisor.visorList.getLines().elements(); f.hasMoreElements(); ) {
			SuperVisorEvalLine vj = (SuperVisorEvalLine) f.nextElement();
			if (vj.getCustID().equals(parent.getSelectedCustomer().getID()) &&
					vj.getProdID().equals(prod1.getID())) {
				res = true;
				break;
			}
		}
	}
	return res;
}
}
