package ee.velvonor.sm;

import java.io.File;
import java.util.Vector;

/**
 * E-kiri rakenduse SMTP seadetega (vt Email). Saajad kogunevad kuni saatmiseni; pärast õnnestunud
 * send-i algab saajate nimekiri tühjalt, nii et sama kirja saab järgmisele aadressile eraldi saata,
 * ebaõnnestunu korral jäävad saajad uueks katseks alles.
 */
public class EmailHandler {
	private Email mail;

	public EmailHandler(SalesModule sm) {
		mail = new Email(null, sm);
	}

	public void setSMTP(String smtp) { mail.setSMTP(smtp); }
	public void setFilesTo(String to) { mail.setFilesTo(to); }
	public void setFilesToCC(String cc) { mail.cc = cc; }
	public void setReplyto(String replyto) { mail.replyto = replyto; }
	public void setSubject(String subject) { mail.setSubjectFilesTo(subject); }
	public void setMailBody(String body) { mail.setBody(body); }
	/** Sisu tüüp, nt "text/html". */
	public void setType(String type) { mail.type = type; }
	public void addAttach(File f) { mail.addAttach(f.getAbsolutePath()); }

	public void send() throws Exception {
		mail.send();
		mail.setMailto(new Vector<Object>());
	}
}
