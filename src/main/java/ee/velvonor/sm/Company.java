/*
 * Serializable company record. Its id and name are set only in the constructor through private
 * setters, while dirin stays changeable. CompanyDialog reads the public paths and manager fields
 * when switching companies.
 */
package ee.velvonor.sm;

import java.io.Serializable;

public class Company implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id = null;
	private String name = null;
	private String dirin = null;
	public String aws = null;
	public String paths = null;
	public String manager = null;
	
	public Company(String id, String name, String dirin) {
		setId(id);
		setName(name);
		setDirin(dirin);
	}

	public String getId() {
		return id;
	}
	private void setId(String aId) {
		id = aId;
	}

	public String getName() {
		return name;
	}
	private void setName(String aName) {
		name = aName;
	}
	
	public String getDirin() {
		return dirin;
	}

	public void setDirin(String dirin) {
		this.dirin = dirin;
	}
}
