/*
 * Holds a campaign or contract as a serializable record with public fields. Only id is set by the
 * constructor, so every other field, including the three vectors and the boxed Long times, is null
 * until filled.
 */
package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Vector;

/**
 * Leping (kampaania, teade, kliendi dokumendid) failist contracts.json; ajad on millisekundid.
 */
public class CampaignInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String code;
	public String name;
	public String desc;
	public String type;
	public String schedule;
	public Long start;
	public Long end;
	public Long price;
	public Long show;
	public String custid;
	public Vector<String> cuids;
	public Vector<WebPhotoInfo> fileNames;
	public Vector<CampaignLine> lines;

	public CampaignInfo(String id) {
		this.id = id;
	}
}
