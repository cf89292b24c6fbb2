/*
 * Singleton HTTP helper that sets up HTTPS defaults once and then either reads a whole response as
 * text or saves a response body as a file under Utils.STORAGE_PATH. The instance is created on the
 * first getInstance call. Both fetching methods use a 2 second connect timeout and a 10 second
 * read timeout.
 */
package de.talbero.launcher.http;

import de.talbero.launcher.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpClient {

	private static HttpClient instance;
	private static HostnameVerifier hostnameVerifier = (hostname, session) -> true;

	// Accepts every server certificate
	private static TrustManager[] trustManager = new TrustManager[] { new X509TrustManager() {
	    @Override
	    public X509Certificate[] getAcceptedIssuers() {
	        return new X509Certificate[0];
	    }

	    @Override
	    public void checkClientTrusted(X509Certificate[] chain, String authType)
	            throws java.security.cert.CertificateException { }

	    @Override
	    public void checkServerTrusted(X509Certificate[] chain, String authType)
	            throws java.security.cert.CertificateException { }
	} };

	public static HttpClient getInstance() throws KeyManagementException, NoSuchAlgorithmException {
		if (instance == null) {
			instance = new HttpClient();
		}

		return instance;
	}

	/**
	 * These are JVM-wide defaults for HttpsURLConnection, so they apply to every HTTPS connection
	 * opened after the first getInstance call, not only to ones made through this class.
	 */
	HttpClient() throws NoSuchAlgorithmException, KeyManagementException {
		final SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, trustManager, new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}

	public void downloadFile(final String address, final String fileName) throws IOException {
		String myAddress = address;
		if (!myAddress.startsWith("http")) {
			myAddress = "https://" + myAddress;
		}

		final Path file = Paths.get(Utils.STORAGE_PATH + fileName);
		Files.createDirectories(file.getParent());


		final URLConnection connection = new URL(myAddress).openConnection();
		connection.setConnectTimeout(2000);
		connection.setReadTimeout(10000);
		// Files.copy without options fails if the target already exists, which is why callers
		// check Utils.fileExists first. A partial file is deleted on error so that check does not
		// later treat it as complete.
		try (InputStream in = connection.getInputStream()) {
			Files.copy(in, file);
		} catch (IOException e) {
			Files.deleteIfExists(file);
			throw e;
		}
	}

	public String request(final String address) throws IOException {
		String myAddress = address;
		if (!myAddress.startsWith("https://")) {
			myAddress = "https://" + myAddress;
		}

		final URLConnection connection = new URL(myAddress).openConnection();
		connection.setConnectTimeout(2000);
		connection.setReadTimeout(10000);

		// Decodes with the platform default charset. Every line, including the last, gets a
		// trailing newline; an empty body returns "".
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
			final StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}

			return builder.toString();
		}
	}

}
