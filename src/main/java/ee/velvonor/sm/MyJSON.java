package ee.velvonor.sm;

import java.io.Serializable;
import java.util.Vector;

/**
 * REST-päring järjekorras sm.restInfo (salvestatakse restinfo.obj): aadress ja JSON-sisu, või
 * sendfile korral saadetava faili tee. json2 päringud saadetakse pärast seda päringut.
 */
public class MyJSON implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String json;
	private boolean sendfile;
	public boolean postauth;
	public boolean patchauth;
	public boolean isAsset;
	public Vector<MyJSON> json2;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getJson() { return json; }
	public void setJson(String json) { this.json = json; }
	public boolean isSendfile() { return sendfile; }
	public void setSendfile(boolean sendfile) { this.sendfile = sendfile; }

	/** Sama aadressi ja sisuga päring on järjekorras juba olemas. */
	public boolean equals(Object o) {
		if (!(o instanceof MyJSON))
			return false;
		MyJSON m = (MyJSON) o;
		return (url == null ? m.url == null : url.equals(m.url)) && (json == null ? m.json == null : json.equals(m.json));
	}
	public int hashCode() {
		return (url == null ? 0 : url.hashCode()) * 31 + (json == null ? 0 : json.hashCode());
	}
}
