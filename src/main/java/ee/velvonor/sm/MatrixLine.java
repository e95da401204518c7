/*
 * A plain Serializable record whose public fields are set and read directly, without accessors.
 */
package ee.velvonor.sm;

import java.io.Serializable;

/**
 * Hinnamaatriksi rida: kliendi, kliendigrupi või tootegrupi hind ja ale.
 */
public class MatrixLine implements Serializable {
	/**
	 * The fixed version number keeps saved objects readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String custID;
	public String cliGroup;
	public String prodID;
	public String prodGroup;
	public String discGroup;
	public double price;
	public double discount;
	public double minAm;
	public String startDate;
	public String endDate;
	public String currency;
	public String lineinfo;
	public String dealer;
	public String priority;
}
