/*
 * A serializable row with section and type strings, nullable Double measurements and four Boolean
 * flags that start false. All fields are public and set directly.
 */
package ee.velvonor.sm;

import java.io.Serializable;

public class LabResLine implements Serializable {
	static final long serialVersionUID = -7618060109889382294L;

	public String section = null;
	public Double amount = null;
	public Double capacity = null;
	public Double ph = null;
	public Double temp = null;
	public Double rukst = null;
	public String type = null;
	public Boolean es = false;
	public Boolean ms = false;
	public Boolean jusk = false;
	public Boolean sva = false;
	public LabResLine() {
	}
}
