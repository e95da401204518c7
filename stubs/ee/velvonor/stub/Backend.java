/*
 * Stands in for the outside HTTPS hosts the app calls (api.salesapp.example, api.taskbackend.example,
 * api.inventory.example, api.delivery.example, files.example, updates.example, reports.example, ...),
 * which never resolve here. An HTTP proxy on 127.0.0.1 (free port): CONNECT host:443 is answered,
 * TLS is ended with its own self-signed certificate (made once by the JDK's keytool, one
 * subjectAltName per host, kept in the server folder as stub.p12 and stub.pem; stub.pem is the file
 * the app pins as mobile/temp/mobitrek.pem) and the requests inside are served from an in-memory
 * store: POST/PUT/PATCH store the body under host+path (a POST is answered {"id":n}, or with the
 * file of that name in the folder), GET answers the stored body or the folder's file host/path,
 * DELETE drops it. POST rest/login also sets a JSESSIONID cookie.
 * Run: java -cp ... ee.velvonor.stub.Backend DIR, then start the app's JVM with
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT.
 */
package ee.velvonor.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class Backend implements Runnable {

	public static final String[] HOSTS = { "api.salesapp.example", "api.salesmodule.example", "api.taskbackend.example",
			"api.inventory.example", "api.delivery.example", "api.sales-service.example", "api.salesportal.example",
			"api.salesvendor.example", "files.example", "updates.example", "reports.example", "sms.dairy-gateway.example" };

	public final File dir;
	public final int port;
	/** host+path (without query) -> last body stored there */
	public final Hashtable<String, byte[]> store = new Hashtable<String, byte[]>();
	/** "METHOD host/path" of every request, in order */
	public final Vector<String> requests = new Vector<String>();
	/** when not 0, every request (CONNECT too) is answered with this status */
	public volatile int fail;
	private final ServerSocket server;
	private final SSLContext tls;
	private int ids;

	public Backend(File dir) throws Exception {
		this.dir = dir;
		dir.mkdirs();
		File p12 = new File(dir, "stub.p12");
		if (!p12.exists()) {
			String san = "";
			for (String h : HOSTS)
				san += (san.length() == 0 ? "SAN=dns:" : ",dns:") + h;
			keytool("-genkeypair", "-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass", "stubstub", "-alias", "stub",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san);
			keytool("-exportcert", "-rfc", "-keystore", p12.getPath(), "-storepass", "stubstub", "-alias", "stub", "-file",
					new File(dir, "stub.pem").getPath());
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(p12), "stubstub".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "stubstub".toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		Thread t = new Thread(this, "Backend");
		t.setDaemon(true);
		t.start();
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(readAll(p.getInputStream()));
		if (p.waitFor() != 0)
			throw new IOException("keytool: " + out);
	}

	/** The server's certificate (the app's pinned mobitrek.pem). */
	public File pem() {
		return new File(dir, "stub.pem");
	}

	/** Points this JVM's HTTPS proxy at the server, with the default trust: the app's own pinning (mobitrek.pem) decides. */
	public Backend proxy() {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + port);
		HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
		return this;
	}

	/** As proxy(), and the server's certificate trusted by default. */
	public Backend use() throws Exception {
		proxy();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		ks.setCertificateEntry("stub", CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(pem())));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
		return this;
	}

	/** Stops the server and takes the proxy settings away. */
	public void close() throws IOException {
		server.close();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String[] req = line(in).split(" ");
			Hashtable<String, String> head = headers(in);
			if ("CONNECT".equals(req[0])) {
				if (fail != 0) {
					answer(out, fail, "proxy error".getBytes(), null);
					return;
				}
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				out.flush();
				String host = req[1].substring(0, req[1].lastIndexOf(':'));
				SSLSocket ss = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
				ss.setUseClientMode(false);
				in = ss.getInputStream();
				out = ss.getOutputStream();
				req = line(in).split(" ");
				head = headers(in);
				handle(req[0], host + req[1], head, in, out);
				ss.close();
			} else // a plain proxy request: http://host/path
				handle(req[0], req[1].substring(req[1].indexOf("//") + 2), head, in, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void handle(String method, String url, Hashtable<String, String> head, InputStream in, OutputStream out) throws IOException {
		String key = url.indexOf('?') != -1 ? url.substring(0, url.indexOf('?')) : url;
		byte[] body = new byte[0];
		if (head.get("content-length") != null) {
			body = new byte[Integer.parseInt(head.get("content-length"))];
			for (int n = 0; n < body.length;)
				n += Math.max(0, in.read(body, n, body.length - n));
		} else if ("chunked".equalsIgnoreCase(head.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int size; (size = Integer.parseInt(line(in).trim(), 16)) > 0; line(in))
				for (int i = 0; i < size; i++)
					b.write(in.read());
			line(in);
			body = b.toByteArray();
		}
		requests.add(method + " " + key);
		if (fail != 0) {
			answer(out, fail, "error".getBytes(), null);
			return;
		}
		File f = new File(dir, key);
		String cookie = key.endsWith("/rest/login") ? "JSESSIONID=" + Long.toHexString(System.nanoTime()) + "; Path=/" : null;
		if ("GET".equals(method)) {
			byte[] b = store.get(key);
			if (b == null && f.isFile())
				b = Files.readAllBytes(f.toPath());
			answer(out, b == null ? 404 : 200, b == null ? "not found".getBytes() : b, null);
		} else if ("DELETE".equals(method))
			answer(out, store.remove(key) == null ? 404 : 200, new byte[0], null);
		else {
			store.put(key, body);
			int id;
			synchronized (this) {
				id = ++ids;
			}
			answer(out, "POST".equals(method) ? 201 : 200, f.isFile() ? Files.readAllBytes(f.toPath()) : ("{\"id\":" + id + "}").getBytes(), cookie);
		}
	}

	private static void answer(OutputStream out, int code, byte[] body, String cookie) throws IOException {
		out.write(("HTTP/1.1 " + code + " " + (code < 300 ? "OK" : "Error") + "\r\nContent-Type: application/json; charset=UTF-8\r\n"
				+ (cookie != null ? "Set-Cookie: " + cookie + "\r\n" : "") + "Content-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes());
		out.write(body);
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	private static Hashtable<String, String> headers(InputStream in) throws IOException {
		Hashtable<String, String> h = new Hashtable<String, String>();
		for (String l; (l = line(in)).length() > 0;)
			if (l.indexOf(':') > 0)
				h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
		return h;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		Backend b = new Backend(new File(args.length > 0 ? args[0] : "stubdata"));
		System.out.println("proxy 127.0.0.1:" + b.port + "  certificate " + b.pem().getAbsolutePath());
		Thread.sleep(Long.MAX_VALUE);
	}
}
