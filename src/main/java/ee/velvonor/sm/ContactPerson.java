/*
 * Serializable, mutable contact record linked to a customer through custid. Every field is public,
 * birthDate may be null, and the constructor does not set pincode.
 */
package ee.velvonor.sm;

import java.io.Serializable;

public class ContactPerson implements Serializable { 

	private static final long serialVersionUID = 1L;
	public String pincode = null;
	public String id = null;
	public String name = null;
	public String position = null;
	public String phone = null;
	public String email = null;
	public String custid = null;
	public String tag = null;
	public Long birthDate = null;
	
	/**
	 * The arguments put email before phone and custid last, unlike the field order, so positional
	 * calls must follow this signature.
	 */
	public ContactPerson(String id, String name, String position, String email, String phone , String tag, Long birthDate, String custid) {
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.position = position;
		this.tag = tag;
		this.custid = custid;
		this.birthDate = birthDate;
	}
}
