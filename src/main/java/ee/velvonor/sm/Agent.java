/*
 * Holds a sales agent as a serializable record. The constructor fixes id and name, and password,
 * language, e-mail and group are set afterwards. equals and hashCode both use only the id, so
 * agents act as set or map keys by id alone.
 */
package ee.velvonor.sm;

import java.io.Serializable;

/**
 * Agent (müügiesindaja); kaks agenti on samad, kui nende id on sama.
 */
public class Agent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String passWord;
	private String language;
	private String email;
	private String grupp;
	private String gruppname;

	public Agent(String id, String name) {
		this.id = id;
		this.name = name;
	}
	public String getId() { return id; }
	public String getName() { return name; }
	public String getPassWord() { return passWord; }
	public void setPassWord(String passWord) { this.passWord = passWord; }
	public void setLanguage(String language) { this.language = language; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getGrupp() { return grupp; }
	public void setGrupp(String grupp) { this.grupp = grupp; }
	public String getGruppname() { return gruppname; }
	public void setGruppname(String gruppname) { this.gruppname = gruppname; }

	public boolean equals(Object o) {
		// With a null id this returns false for every argument. With an id set, two agents are
		// equal when their ids are equal strings, whatever their names or other fields.
		return o instanceof Agent && id != null && id.equals(((Agent) o).id);
	}
	public int hashCode() {
		// Matches equals: a null id hashes to 0, otherwise the id's hash is used, so agents equal
		// by id land in the same bucket.
		return id == null ? 0 : id.hashCode();
	}
}
