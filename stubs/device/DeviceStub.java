/*
 * Stand-in for the device: its built-in HTTPS web server and the config panel it ships. No such
 * device is here, so this serves what the launcher asks for on port 443 of this machine, with a
 * self-signed key made at start. Start it with
 *   java stubs/device/DeviceStub.java webstart   (or: applet, applet-nolib)
 * The config panel it serves (WebifPanel below) opens no window: it logs some lines and writes the
 * line it was started with to webif-started.txt beside its own jar.
 */
package device;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DeviceStub {

	public static final String PANEL_JAR = "webif-java-1.0.jar";
	public static final String LIB_JAR = "webif-lib.jar";
	public static final String STARTED_FILE = "webif-started.txt";

	private static final char[] PASSWORD = "device".toCharArray();

	public static void main(final String[] args) throws Exception {
		final String mode = args.length > 0 ? args[0] : "webstart";
		start(mode);
		System.out.println("Device stand-in (" + mode + ") serves https://localhost/");
	}

	/**
	 * Starts the web server; mode "applet" serves a page naming the applet jar, "applet-nolib" the
	 * same with no Class-Path in the jar's manifest, any other a page linking the jnlp.
	 */
	public static HttpsServer start(final String mode) throws Exception {
		final Map<String, byte[]> files = new HashMap<>();
		if (mode.startsWith("applet")) {
			files.put("/", ("<html><body>\n<applet code=\"WebifPanel\" archive=\"" + PANEL_JAR + "\" width=\"800\" height=\"600\"></applet>\n</body></html>\n").getBytes());
		} else {
			files.put("/", "<html><body>\n<a href=\"webif.jnlp\">Config panel</a>\n</body></html>\n".getBytes());
			files.put("/webif.jnlp", ("<jnlp spec=\"1.0+\">\n<resources>\n<jar href=\"lib/" + PANEL_JAR + "\" main=\"true\"/>\n<jar href=\"lib/" + LIB_JAR + "\"/>\n</resources>\n</jnlp>\n").getBytes());
		}
		files.put("/" + PANEL_JAR, jar(WebifPanel.class, mode.equals("applet-nolib") ? null : LIB_JAR));
		files.put("/" + LIB_JAR, jar(null, null));

		final HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", exchange -> {
			final byte[] body = files.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static SSLContext sslContext() throws Exception {
		final Path store = Files.createTempDirectory("device").resolve("key.p12");
		final Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keyalg", "RSA", "-alias", "device", "-dname", "CN=localhost", "-validity", "1",
				"-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", new String(PASSWORD)).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		final KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keyStore.load(in, PASSWORD);
		}
		final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD);
		final SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	/** A jar with the given main class and Class-Path (unless null), or, for no main class, a manifest only. */
	private static byte[] jar(final Class<?> mainClass, final String classPath) throws IOException {
		final Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (mainClass != null) {
			manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass.getName());
		}
		if (classPath != null) {
			manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
		}
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes, manifest)) {
			if (mainClass != null) {
				final String entry = mainClass.getName().replace('.', '/') + ".class";
				jar.putNextEntry(new JarEntry(entry));
				try (InputStream in = mainClass.getResourceAsStream("/" + entry)) {
					in.transferTo(jar);
				}
			}
		}
		return bytes.toByteArray();
	}

}

/** The stand-in config panel. */
final class WebifPanel {

	public static void main(final String[] args) throws Exception {
		for (int i = 0; i < 5000; i++) {
			System.out.println("webif panel: log line " + i);
			System.err.println("webif panel: error line " + i);
		}
		final Path jar = Paths.get(WebifPanel.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.writeString(jar.resolveSibling(DeviceStub.STARTED_FILE), String.join(" ", args)
				+ " de.talbero.webif.host=" + System.getProperty("de.talbero.webif.host")
				+ " de.talbero.webif.port=" + System.getProperty("de.talbero.webif.port") + "\n");
	}

}
