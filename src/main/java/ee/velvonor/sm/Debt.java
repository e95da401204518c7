package ee.velvonor.sm;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so the computed id changes with any field change. Instances
 * serialized before such a change then fail to read back.
 */
public class Debt implements Serializable {

	private String doknr = null;

	private String comment = null;

	private String date = null;

	private String time = null;

	/**
	 * The sum stays -1 until setSum is called, while payedsum and tara default to 0.
	 */
	private double sum = -1;

	private boolean confirmed = false;

	private boolean isSentandPayed = false;

	private int due = 0;

	/**
	 * Declared as CharSequence. A value that is not Serializable makes writing the Debt throw
	 * NotSerializableException.
	 */
	private CharSequence customer = null;
	
	private String payer = null;

	private double payedsum = 0;

	private double tara = 0;

	private String paymDocNr = null;

	/**
	 * dokList and extraInfo are public and have no accessors.
	 */
	public String dokList = null;

	private String currency = null;

	public String extraInfo = null;
	
	public Debt() {
	}

	/**
	 * @param doknr
	 *            The doknr to set.
	 */
	public void setDoknr(String doknr) {
		this.doknr = doknr;
	}

	/**
	 * @return Returns the doknr.
	 */
	public String getDoknr() {
		return doknr;
	}

	/**
	 * @param time
	 *            The time to set.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return Returns the time.
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @return the sum
	 */
	public double getSum() {
		return sum;
	}

	/**
	 * @param sum
	 *            the sum to set
	 */
	public void setSum(double sum) {
		this.sum = sum;
	}

	/**
	 * @return the confirmed
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * @param aConfirmed
	 *            the confirmed to set
	 */
	public void setConfirmed(boolean aConfirmed) {
		confirmed = aConfirmed;
	}

	/**
	 * @return Returns the due.
	 */
	public int getDue() {
		return due;
	}

	/**
	 * @param aDue
	 *            The due to set.
	 */
	public void setDue(int aDue) {
		due = aDue;
	}


	/**
	 * @return Returns the customer.
	 */
	public CharSequence getCustomer() {
		return customer;
	}

	/**
	 * @param cust The customer to set.
	 */
	public void setCustomer(CharSequence cust) {
		customer = cust;
	}
	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return Returns the date.
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param aDate
	 *            The date to set.
	 */
	public void setDate(String aDate) {
		date = aDate;
	}

	/**
	 * @return Returns the isSentandPayed.
	 */
	public boolean isSentandPayed() {
		return isSentandPayed;
	}

	/**
	 * @param isSentandPayed
	 *            The isSentandPayed to set.
	 */
	public void setSentandPayed(boolean isSentandPayed) {
		this.isSentandPayed = isSentandPayed;
	}

	/**
	 * @return Returns the paymDocNr.
	 */
	public String getPaymDocNr() {
		return paymDocNr;
	}

	/**
	 * @param paymDocNr
	 *            The paymDocNr to set.
	 */
	public void setPaymDocNr(String paymDocNr) {
		this.paymDocNr = paymDocNr;
	}

	/**
	 * @return Returns the payedsum.
	 */
	public double getPayedsum() {
		return payedsum;
	}

	/**
	 * @param payedsum
	 *            The payedsum to set.
	 */
	public void setPayedsum(double payedsum) {
		this.payedsum = payedsum;
	}

	/**
	 * @return Returns the tara.
	 */
	public double getTara() {
		return tara;
	}

	/**
	 * @param tara
	 *            The tara to set.
	 */
	public void setTara(double tara) {
		this.tara = tara;
	}

	/**
	 * @return The currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @param currency
	 *            The currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPayer() {
		return payer;
	}

	public void setPayer(String aPayer) {
		payer = aPayer;
	}

	
}
