/*
 * Stores values by string key, keeping a list of keys in first-insertion order and a per-key
 * counter. Three-argument put sets the counter to the given count, while two-argument put adds one
 * to it. For example, putting "a" twice gives a count of 2, lists "a" once and keeps the second
 * value. When sorting is true, keys are put in natural String order on each put and on each read
 * of the key list.
 */
package ee.velvonor.sm;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class ProdGroups  {
	
	public boolean sorting = false;
	private HashMap hash = new HashMap();
	private HashMap<String,Integer> hashcounter = new HashMap<String,Integer>();
	private Vector sortedKeys = new Vector();
	public void put(String key, Object value) {
        hash.put(key, value);
        if(!sortedKeys.contains(key))
        	sortedKeys.addElement(key);
        // A key seen for the first time starts from 0, so its counter becomes 1.
        Integer ol = 0;
        if(hashcounter.get(key)!=null)
        	ol = hashcounter.get(key);
        hashcounter.put(key, ol+1);
        if(sorting)
        	Collections.sort(sortedKeys);
    }
	
	public void put(String key, Object value, Integer count) {
        hash.put(key, value);
        if(!sortedKeys.contains(key))
        	sortedKeys.addElement(key);
        hashcounter.put(key, count);
        if(sorting)
        	Collections.sort(sortedKeys);
    }
    
	
	
	public int size() {
		return hash.size();
	}


	/**
	 * The list is sorted again on read, so setting the public sorting flag after keys were added
	 * still gives sorted output.
	 */
	public Enumeration getSortedKeys() {
		if(sorting)
        Collections.sort(sortedKeys);
		return sortedKeys.elements();
	}

	public Vector getSortedKeysVec() {
		if(sorting)
        Collections.sort(sortedKeys);
		// Returns the internal Vector itself, so changes made by the caller alter this object's
		// key list.
		return sortedKeys;
	}
	
	public Object get(Object key) {
		return hash.get(key);
	}
	
	public HashMap getHash() {
		return hash;
	}
	
	public HashMap<String,Integer> getHashConter() {
		return hashcounter;
	}
	
	
	

	/**
	 * Returns null for a key that was never put.
	 */
	public Integer getProdCount(String pgr) {
		
		return hashcounter.get(pgr);
	}
}
