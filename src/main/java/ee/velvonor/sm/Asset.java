/*
 * Mutable record of a customer's asset: identity, status, codes, tag and factory ids, documents
 * and dimensions. Every field is public and starts null or false except ID, which the constructor
 * sets; dimensions maps string keys to AssetDimension.
 */
package ee.velvonor.sm;

import java.util.HashMap;
import java.util.Vector;

public class Asset {

	public CharSequence custCode = null;
	public CharSequence custName = null;

	public CharSequence ID = null;
	public CharSequence code = null;
	public CharSequence name = null;
	public CharSequence status = null;
	public CharSequence type = null;
	public Boolean active = null;

	public CharSequence ean = null;
	public CharSequence description = null;

	public Long born = null;
	public Long contract = null;
	public Long confirmed = null;
	public Long addedByUser = null;

	public CharSequence nfcTag = null;
	public CharSequence factoryId = null;

	public Vector<WebPhotoInfo> docs = null;

	public HashMap<String, AssetDimension> dimensions = null;

	public String photoid = null;

	public boolean hasPicture = false;

	public Asset(CharSequence id) {
		this.ID = id;
	}
}
