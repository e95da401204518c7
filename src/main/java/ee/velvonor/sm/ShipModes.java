/*
 * Holds one shipping mode: an id and display name fixed at construction, plus public carrier name,
 * type and carrier registration fields.
 */
package ee.velvonor.sm;

public class ShipModes {

	private String id = null;
	private String name = null;
	public String carrier_name = null;
	public String type= null;
	public String carrier_reg = null;
	
	public ShipModes(final String aId, final String aName) {
		setId(aId);
		setName(aName);
	}

	public String getId() {
		return id;
	}

	private void setId(final String aId) {
		id = aId;
	}

	public String getName() {
		return name;
	}

	private void setName(final String aName) {
		name = aName;
	}
}
