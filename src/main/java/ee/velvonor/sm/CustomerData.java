/*
 * Holds one row of extra customer information as a serializable record. The info type is fixed at
 * construction, while where it is shown and its content are set afterwards. It has only getters
 * and setters.
 */
package ee.velvonor.sm;

import java.io.Serializable;

/**
 * Kliendi lisainfo rida: tüüp, kus seda näidata ja sisu.
 */
public class CustomerData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String infotype;
	private String presentIn;
	private String content;

	public CustomerData(String infotype) {
		this.infotype = infotype;
	}
	public String getInfotype() { return infotype; }
	public String getPresentIn() { return presentIn; }
	public void setPresentIn(String presentIn) { this.presentIn = presentIn; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
