/*
 * Runs the launcher end to end against the HTTPS device stub on port 443 of this machine, then
 * checks the line the downloaded panel was started with, the library jar left in storage and the
 * saved address. Before each test, storage is emptied and the saved address is reset. After each
 * test, the server is stopped and the frame is disposed. Launcher creation and field edits go
 * through invokeAndWait so that they run on the Swing event thread.
 */
package de.talbero.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.talbero.launcher.http.HttpClient;
import de.talbero.launcher.util.Utils;
import de.talbero.launcher.validation.HostnameValidationException;

import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import device.DeviceStub;

public class LauncherTest {

	/**
	 * Set only by tests that start a server, so close() must check it for null.
	 */
	private HttpsServer device;
	private Launcher launcher;

	@Before
	public void cleanStorage() throws Exception {
		final Path storage = Paths.get(Utils.STORAGE_PATH);
		if (Files.exists(storage)) {
			try (Stream<Path> files = Files.walk(storage)) {
				// Reverse order deletes children before their directories, because File.delete
				// cannot remove a non-empty directory.
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		// Recreated because the walk also deleted the storage root itself.
		Files.createDirectories(storage);
		// Overwrites the saved address so that a value from an earlier test cannot satisfy the
		// loadAddress assertions.
		Utils.saveAddress("");
	}

	@After
	public void close() throws Exception {
		if (device != null) {
			device.stop(0);
		}
		if (launcher != null) {
			// invokeAndWait blocks until the frame is gone, so the next test's cleanup does not
			// overlap it.
			SwingUtilities.invokeAndWait(() -> launcher.frame.dispose());
		}
	}

	/** Starts the device stand-in, starts the launcher with deviceAddress=localhost and gives the line the panel was started with. */
	private String connect(final String mode) throws Exception {
		device = DeviceStub.start(mode);
		SwingUtilities.invokeAndWait(() -> launcher = new Launcher(new String[] { "deviceAddress=localhost" }));
		final Path started = Paths.get(Utils.STORAGE_PATH, DeviceStub.STARTED_FILE);
		// Polls up to 300 times at 100 ms, about 30 s. The size check skips a file that exists but
		// is not yet written. On timeout, only the existence assertion below reports it.
		for (int i = 0; i < 300 && !(launcher.button.isEnabled() && Files.exists(started) && Files.size(started) > 0); i++) {
			Thread.sleep(100);
		}
		assertTrue("the panel was not started", Files.exists(started));
		// trim drops the newline the panel appends.
		return Files.readString(started).trim();
	}

	@Test
	public void connectsToWebstartDevice() throws Exception {
		// In webstart mode, host, port and deviceName arrive as arguments and neither system
		// property is set.
		assertEquals("host=localhost port=443 deviceName=localhost de.talbero.webif.host=null de.talbero.webif.port=null", connect("webstart"));
		assertTrue(Utils.fileExists(DeviceStub.LIB_JAR));
		assertEquals("localhost", Utils.loadAddress());
	}

	@Test
	public void connectsToAppletDevice() throws Exception {
		// In applet mode, host and port arrive as system properties instead of arguments.
		assertEquals("deviceName=localhost de.talbero.webif.host=localhost de.talbero.webif.port=443", connect("applet"));
		assertTrue(Utils.fileExists(DeviceStub.LIB_JAR));
		assertEquals("localhost", Utils.loadAddress());
	}

	@Test
	public void connectsToAppletDeviceWhoseJarHasNoClassPath() throws Exception {
		assertEquals("deviceName=localhost de.talbero.webif.host=localhost de.talbero.webif.port=443", connect("applet-nolib"));
		// With no Class-Path in the panel jar's manifest, the library jar is never stored.
		assertFalse(Utils.fileExists(DeviceStub.LIB_JAR));
	}

	@Test
	public void brokenDownloadLeavesNoFileBehind() throws Exception {
		device = DeviceStub.start("applet");
		device.createContext("/broken.jar", exchange -> {
			// A length of 0 means a chunked body. The handler writes 10 bytes, then throws, so the
			// body never completes.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[10]);
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		try {
			HttpClient.getInstance().downloadFile("localhost/broken.jar", "broken.jar");
			fail();
		} catch (IOException e) {
			assertFalse(Utils.fileExists("broken.jar"));
		}
	}

	@Test
	public void connectButtonFollowsAddressFieldAndPageWithoutServiceIsRejected() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			launcher = new Launcher(new String[0]);
			launcher.textField.setText("");
			assertFalse(launcher.button.isEnabled());
			launcher.textField.setText("device");
			assertTrue(launcher.button.isEnabled());
		});
		try {
			// The page names neither a jnlp link nor an applet, so it must be rejected.
			launcher.handleResponse("<html><body>no panel here</body></html>", "localhost");
			fail();
		} catch (HostnameValidationException e) {
			assertEquals("Invalid response", e.getMessage());
		}
	}

}
