package ee.velvonor.sm.mailer;

import java.util.Vector;

import ee.velvonor.sm.Customer;

/**
 * Pakkumine, mille ExcelWriter kirjutab tabelisse: klient, dokumendi number, tooted ja nende read
 * (read samas järjekorras kui tooted).
 */
public class MailOffer {
	private Customer cust;
	private String dokNr;
	private Vector products;	// Product
	private Vector lines;		// OrderLine

	public MailOffer(Customer cust, String dokNr, Vector products, Vector lines) {
		this.cust = cust;
		this.dokNr = dokNr;
		this.products = products;
		this.lines = lines;
	}
	public Customer getCust() { return cust; }
	public String getDokNr() { return dokNr; }
	public Vector getProducts() { return products; }
	public Vector getLines() { return lines; }
}
