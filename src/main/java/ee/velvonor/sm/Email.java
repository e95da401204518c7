/*
 * Builds and sends one SMTP message with javax.mail from the values held in the fields, which the
 * constructor fills from the module's properties. Setters and the package fields type, cc and
 * replyto change those values before sending. send reads every field afresh and builds new session
 * properties and a new message on each call, so one Email can be sent several times. Each
 * recipient entry may hold several addresses separated by commas or semicolons.
 */
package ee.velvonor.sm;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * E-kiri SMTP kaudu. Server, port, ssl, kasutaja ja saatja tulevad rakenduse seadetest (smtphost,
 * smtp.port, smtp.ssl, smtp.user, smtp.password, from); setterid muudavad neid. setFilesTo lisab
 * saaja, setMailto asendab kogu saajate nimekirja.
 */
public class Email {
	/**
	 * Entries are Objects and are turned into address text with toString only when send runs.
	 */
	private Vector<Object> mailto;
	private String smtp, port, user, pass, from;
	private boolean ssl;
	private boolean sendNotice;
	private String subject = "";
	private String body = "";
	private String encoding = "UTF-8";
	String type = "text/plain";
	String cc, replyto;
	private Vector<String> attach = new Vector<String>();

	/**
	 * A null list becomes an empty Vector so that setFilesTo can add to it. User and password are
	 * kept only when both are non-empty; otherwise both stay null and the mail goes without login.
	 */
	public Email(Vector<Object> mailto, SalesModule sm) {
		this.mailto = mailto != null ? mailto : new Vector<Object>();
		Properties p = sm.mjProps;
		smtp = p.getProperty("smtphost");
		port = p.getProperty("smtp.port");
		// Only the exact text "true" turns SSL on; a missing value leaves it off.
		ssl = "true".equals(p.getProperty("smtp.ssl"));
		from = p.getProperty("from");
		String u = p.getProperty("smtp.user"), pw = p.getProperty("smtp.password");
		if (u != null && u.length() > 0 && pw != null && pw.length() > 0) {
			user = u;
			pass = pw;
		}
	}

	public void setSMTP(String smtp) { this.smtp = smtp; }
	public void setPort(String port) { this.port = port; }
	public void setSsl(boolean ssl) { this.ssl = ssl; }
	public void setUser(String user) { this.user = user; }
	public void setPass(String pass) { this.pass = pass; }
	public void setFrom(String from) { this.from = from; }
	public void setSubjectFilesTo(String subject) { this.subject = subject; }
	public void setBody(String body) { this.body = body; }
	public void setEncoding(String encoding) { this.encoding = encoding; }
	/** Palub saajalt lugemisteatist. */
	public void setSendNotice(boolean sendNotice) { this.sendNotice = sendNotice; }
	public void setMailto(Vector<Object> mailto) { this.mailto = mailto; }
	public void addAttach(String fileName) { attach.add(fileName); }

	/**
	 * Null or blank input is ignored, and surrounding spaces are trimmed before the address is
	 * added.
	 */
	public void setFilesTo(String to) {
		if (to != null && to.trim().length() > 0)
			mailto.add(to.trim());
	}

	public void send() throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtp);
		// Without a port, the javax.mail default port is used.
		if (port != null && port.length() > 0)
			props.put("mail.smtp.port", port);
		props.put("mail.smtp.ssl.enable", "" + ssl);
		Authenticator auth = null;
		// Login is switched on only when both user and pass are non-null, so calling setUser alone
		// sends without authentication.
		if (user != null && pass != null) {
			props.put("mail.smtp.auth", "true");
			auth = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, pass);
				}
			};
		}
		MimeMessage msg = new MimeMessage(Session.getInstance(props, auth));
		msg.setFrom(new InternetAddress(from));
		for (Object to : mailto)
			msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(to.toString().replace(';', ',')));
		if (cc != null && cc.trim().length() > 0)
			msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(cc.replace(';', ',')));
		if (replyto != null && replyto.trim().length() > 0)
			msg.setReplyTo(InternetAddress.parse(replyto.replace(';', ',')));
		if (sendNotice)
			msg.setHeader("Disposition-Notification-To", from);
		msg.setSubject(subject, encoding);
		msg.setSentDate(new Date());
		MimeMultipart mp = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		// The MIME subtype is the part of type after the slash, so "text/html" gives "html". A
		// type without a slash gives index -1, and the whole string is used. A null body is sent
		// as empty text.
		text.setText(body != null ? body : "", encoding, type.substring(type.indexOf('/') + 1));
		mp.addBodyPart(text);
		// Each added path becomes its own body part after the text, in the order it was added.
		for (String f : attach) {
			MimeBodyPart part = new MimeBodyPart();
			part.attachFile(new File(f));
			mp.addBodyPart(part);
		}
		msg.setContent(mp);
		Transport.send(msg);
	}
}
