package ee.velvonor.sm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

	public class BufferedScrollPane extends LinearLayout
	implements View.OnClickListener, View.OnKeyListener ,AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener  
	,View.OnLongClickListener, DialogInterface.OnCancelListener  ,AdapterView.OnItemLongClickListener , View.OnTouchListener{
		
		public boolean wasGrBtnUsed = false;
		
		public HashMap custPricesAll = null;
		public HashMap custPrices = null;
		
		public Dialog pad = null;
		public boolean mStopThread = false;
		
		public ListView listLV = null;
		
		public int lastUsedListindex = 0;
		public Product lastUsedItem = null;
		
		private SalesModule parent = null;
		
		Product lastSelectedItem = null;
		public int lastSelectedindex = -1;
		
		private void remMark(String prodid){
			int del = 0;
			if (parent.superVisor.visorList != null) {
				Vector enumer = parent.superVisor.visorList.getLines();	
				for (int i = 0 ; i < enumer.size(); i++){	
					SuperVisorEvalLine line = (SuperVisorEvalLine)enumer.elementAt(i);
					if (line.getCustID().equals(parent.getSelectedCustomer().getID()) &&
							(line.getProdID().equals(prodid) || 
							(prodid.equals("all") && !line.getProdID().equals("sortok")))){
						// Removing shifts the later elements down one place, so the index is
						// stepped back to re-check the same position.
						parent.superVisor.visorList.getLines().removeElement(line);
						--i;
						++del;
						try {
							// The list is saved after every removal, so the file matches memory
							// even if a later step throws.
							String file = parent.getDirIn()+"supervisor.sup";
							Utils.saveObject(parent.superVisor.visorList,file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
	
				}
		
			}
			// The status line appears only when more than one line was removed, so a single
			// deletion passes silently.
			if (del > 1){
				parent.setStatus("OOS-INS "+ parent.getStringR(R.string.oosdeleted)
						+ " "+del+" " + parent.getStringR(R.string.lines));
			}
		}
		
		private void remMark(Product prod){
			if (parent.superVisor.visorList != null) {
				Enumeration enumer = parent.superVisor.visorList.getLines().elements();	
				while (enumer.hasMoreElements()){	
					SuperVisorEvalLine line = (SuperVisorEvalLine)enumer.nextElement();
					if ( line.getCustID().equals(parent.getSelectedCustomer().getID()) &&
						line.getProdID().equals(prod.getID())){
						parent.superVisor.visorList.getLines().removeElement(line);
						try {
							String file = parent.getDirIn()+"supervisor.sup";
							Utils.saveObject(parent.superVisor.visorList,file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
	
				}
			}
			
			if (custPrices != null && custPrices.get(prod.getID()) != null){
				custPrices.remove(prod.getID());
				// An emptied price map is dropped from custPricesAll so that no customer is stored
				// with an empty entry.
				if (custPrices.size() > 0){
					custPricesAll.put(parent.getSelectedCustomer().getID(), custPrices);
				}else{
					custPricesAll.remove(parent.getSelectedCustomer().getID());
				}
				// Save errors are swallowed, leaving the in-memory change in place.
				try {
					Utils.saveObject(custPricesAll,parent.dirIn+"visoroosmem.obj");
				} catch (Exception e) {
				}
			}
			
		}
		
			
		/**
		 * Adds the products of a known primary group to searchProds and rebuilds the list. Null or
		 * unknown groups are ignored.
		 */
		public void loadSelectedGrupp(String group){  
						
			if (group == null || (String)getSM().getProdGroups().get(group) == null){
				return;
			}
			resetToast();
			mStopThread = true;
			
			// The current selection is remembered so the list can jump back to it after the
			// rebuild.
			lastUsedListindex = lastSelectedindex;
			lastUsedItem = lastSelectedItem;
			
			
			Iterator enumer = getSM().allProds.iterator();
			while (enumer.hasNext()){ 
				Product prodd = (Product)getSM().tooted.get(enumer.next());
				if (prodd == null) continue;
				if (prodd.getGroup().equals(group)){
					getSM().searchProds.add(prodd);
				}
			}
			
			getSM().manageProdList();
			
			getSM().showToast("Loaded "+(String)getSM().getProdGroups().get(group));
			wasGrBtnUsed = true;
			// If there is no earlier item, the null error is caught and printed, and the pad is
			// still hidden.
			try {
				getSM().locateProdName(lastUsedItem.getName(), this);
				
				// Only a positive found index is selected, so a match at position 0 leaves the
				// list where it is.
				if (getSM().lastfoundindex > 0){
					listLV.setSelection(getSM().lastfoundindex);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			pad.hide();
			
			}
		
		/**
		 * Same as loadSelectedGrupp, but it matches on the secondary group.
		 */
		public void loadSelectedGruppSecond(String group){
			
			if (group == null || (String)getSM().getProdGroupsSecond().get(group) == null){
				return;
			}
			resetToast();
			mStopThread = true;
			lastUsedListindex = lastSelectedindex;
			lastUsedItem = lastSelectedItem;
			
			Iterator enumer = getSM().allProds.iterator();
			while (enumer.hasNext()){ 
				Product prodd = (Product)getSM().tooted.get(enumer.next());
				if (prodd == null) continue;
				if (prodd.getGroupSecond().equals(group)){
					getSM().searchProds.add(prodd);
				}
			}
			
			getSM().manageProdList();
			
			getSM().showToast("Loaded "+(String)getSM().getProdGroupsSecond().get(group));
			wasGrBtnUsed = true;
			
			try {
				getSM().locateProdName(lastUsedItem.getName(), this);
				
				if (getSM().lastfoundindex > 0){
					listLV.setSelection(getSM().lastfoundindex);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			pad.hide();
		}
		
		public void loadFullGroupList(String group){
			
			// The amount is kept before it is reset to 0 so that the user can be asked to enter it
			// again at the end.
			double ams = lastSelectedItem.getSelectedAmount();
			
			try {
				
				boolean first = true;
				lastSelectedItem.setSelectedAmount(0D);
				//find group
				if (!"true".equals(parent.mjProps.getProperty("fullgroup.primary"))
						&& lastSelectedItem.getGroupSecond() != null
						&& lastSelectedItem.getGroupSecond().trim().length() > 0){
					first = false;
					group = lastSelectedItem.getGroupSecond();
				}
				
				if (first){ //primary
					
					if (group != null && (String)getSM().getProdGroups().get(group) != null){
						resetToast();
						mStopThread = true;
						
						lastUsedListindex = lastSelectedindex;
						lastUsedItem = lastSelectedItem;
						
						Iterator enumer = getSM().allProds.iterator();
						while (enumer.hasNext()){ 
							Product prodd = (Product)getSM().tooted.get(enumer.next());
							if (prodd == null || prodd.getGroup() == null) continue;
							if (prodd.getGroup().equals(group)){
								getSM().searchProds.add(prodd);
							}
						}
						
						getSM().manageProdList();
						
						getSM().setStatus("Loaded "+(String)getSM().getProdGroups().get(group));
						wasGrBtnUsed = true;
						pad.hide();
					}
				}
				else if (group != null && (String)getSM().getProdGroupsSecond().get(group) != null){ //secondary
					
					resetToast();
					mStopThread = true;
					lastUsedListindex = lastSelectedindex;
					
					Iterator enumer = getSM().allProds.iterator();
					while (enumer.hasNext()){ 
						Product prodd = (Product)getSM().tooted.get(enumer.next());
						if (prodd == null || prodd.getGroupSecond() == null) continue;
						if (prodd.getGroupSecond().equals(group)){
							getSM().searchProds.add(prodd);
						}
					}
					
					getSM().manageProdList();
					
					getSM().setStatus("Loaded "+(String)getSM().getProdGroupsSecond().get(group));
					wasGrBtnUsed = true;
					pad.hide();
					
					try {
						
						getSM().locateProdName(lastUsedItem.getName(), this);
						
						if (getSM().lastfoundindex > 0){
							listLV.setSelection(getSM().lastfoundindex);
						}
						
					} catch (Exception eee) {
					}	
				}
				
			} catch (Exception e) {	e.printStackTrace();	}  
			
			try{	
				if (lastUsedItem == null)
					getSM().locateProdName(lastSelectedItem.getName(), this);
				else
					getSM().locateProdName(lastUsedItem.getName(), this);
								
				// Found index 1 scrolls to 1, and 2, 3 or 4 scroll to 0. Index 5 and above are not
				// scrolled.
				if (getSM().lastfoundindex > 0){
					try{
						if (getSM().lastfoundindex < 2){
							selectAndScroll( getSM().lastfoundindex);	
						}
						else if (getSM().lastfoundindex < 3){
							selectAndScroll( getSM().lastfoundindex - 2);	
						}
						else if (getSM().lastfoundindex < 4){
							selectAndScroll( getSM().lastfoundindex - 3);	
						}
						else if (getSM().lastfoundindex < 5){
							selectAndScroll( getSM().lastfoundindex - 4);	
						}
					}catch (Exception ee){
						
					}
				}
				
			}catch (Exception e){
				e.printStackTrace();
			}
			
			if (ams > 0D)
				getSM().setStatus(R.string.enteramountagain);
		}
	}
