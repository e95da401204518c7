package ee.velvonor.sm;

import java.util.Vector;

/**
 * One input element of a form in forms.txt. choid names the CH choice list; Loader.loadForms
 * attaches that list's Vector with setChoices once the whole file has been read.
 */
public class FormElement {
	private String id = null;
	private String code = null;
	private String name = null;
	private String label = null;
	private String type = null;
	private String choid = null;
	private Vector choices = null;

	public FormElement(String id, String code, String name, String label, String type) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.label = label;
		this.type = type;
	}

	public String getChoid() {
		return choid;
	}

	public void setChoid(String choid) {
		this.choid = choid;
	}

	public void setChoices(Vector choices) {
		this.choices = choices;
	}
}
