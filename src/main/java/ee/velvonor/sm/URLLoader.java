package ee.velvonor.sm;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

/**
 * Laeb aadressi sisu faili. keepOld korral olemasolevat faili uuesti ei laeta; showStatus näitab
 * laadimist olekureal. run annab true, kui fail on olemas/laetud, vea korral false (osaline fail
 * kustutatakse).
 */
public class URLLoader {
	private SalesModule sm;
	private URL url;
	private File file;
	private boolean keepOld;
	private boolean showStatus;

	public URLLoader(SalesModule sm, URL url, File file, boolean keepOld, boolean showStatus) {
		this.sm = sm;
		this.url = url;
		this.file = file;
		this.keepOld = keepOld;
		this.showStatus = showStatus;
	}

	public boolean run() {
		if (keepOld && file.exists())
			return true;
		if (showStatus)
			sm.setStatus(url.toString());
		try {
			URLConnection conn = url.openConnection();
			Utils.copyToFile(conn.getInputStream(), file.getPath());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}
}
