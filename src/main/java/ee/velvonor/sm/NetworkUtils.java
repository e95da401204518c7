package ee.velvonor.sm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import android.os.Handler;
import android.os.Looper;

/**
 * HTTP for the screens: each call runs on its own thread with HttpURLConnection and hands its
 * result to Callback.onResult on the main looper.
 */
public class NetworkUtils {

	public interface Callback {
		void onResult(Object result);
	}

	private static void post(final Callback callback, final Object result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(20000);
		con.setReadTimeout(60000);
		return con;
	}

	/** The text at url (UTF-8), or null when it can't be had. */
	public static void getRemoteContent(final String url, SalesModule sm, final Callback callback) {
		new Thread(new Runnable() {
			public void run() {
				String res = null;
				try {
					HttpURLConnection con = open(url);
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
						res = new String(Utils.readAll(con.getInputStream()), "UTF-8");
					con.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				post(callback, res);
			}
		}).start();
	}

	/** Downloads url into the file (its folder made when missing); Boolean true when saved. */
	public static void getFileandSave(final String url, final File file, SalesModule sm, final Callback callback) {
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection con = open(url);
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						if (file.getParentFile() != null)
							file.getParentFile().mkdirs();
						File part = new File(file.getPath() + ".part");
						OutputStream out = new FileOutputStream(part);
						boolean written = false;
						try {
							out.write(Utils.readAll(con.getInputStream()));
							written = true;
						} finally {
							out.close();
							if (!written)
								part.delete();
						}
						ok = (!file.exists() || file.delete()) && part.renameTo(file);
					}
					con.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				post(callback, Boolean.valueOf(ok));
			}
		}).start();
	}

	/**
	 * The certificate that the server of url presents, as PEM text (or null). It is only read, for
	 * the caller to show: nothing is sent on this connection and the pinned certificate that
	 * ReportingService.setSSL trusts is not replaced.
	 */
	public static void getRemoteCert(final String url, final SalesModule sm, final Callback callback) {
		new Thread(new Runnable() {
			public void run() {
				String pem = null;
				try {
					SSLContext ctx = SSLContext.getInstance("TLS");
					ctx.init(null, new TrustManager[] {new X509TrustManager() {
						public void checkClientTrusted(java.security.cert.X509Certificate[] c, String a) {
						}
						public void checkServerTrusted(java.security.cert.X509Certificate[] c, String a) {
						}
						public java.security.cert.X509Certificate[] getAcceptedIssuers() {
							return new java.security.cert.X509Certificate[0];
						}
					}}, null);
					HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
					con.setSSLSocketFactory(ctx.getSocketFactory());
					con.setConnectTimeout(20000);
					con.connect();
					Certificate[] certs = con.getServerCertificates();
					con.disconnect();
					pem = "-----BEGIN CERTIFICATE-----\n"
							+ android.util.Base64.encodeToString(certs[0].getEncoded(), android.util.Base64.DEFAULT)
							+ "-----END CERTIFICATE-----\n";
				} catch (Exception e) {
					e.printStackTrace();
				}
				post(callback, pem);
			}
		}).start();
	}

	/** Boolean true when the settings path answers for the manager (user) with content. */
	public static void hasProps(final String path, final String manager, SalesModule sm, final Callback callback) {
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection con = open(path + (path.indexOf('?') == -1 ? "?" : "&") + "user=" + URLEncoder.encode(manager, "UTF-8"));
					ok = con.getResponseCode() == HttpURLConnection.HTTP_OK && Utils.readAll(con.getInputStream()).length > 0;
					con.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				post(callback, Boolean.valueOf(ok));
			}
		}).start();
	}
}
