/*
 * Makes sure the applet jar named in the ServiceInput and every jar in its manifest Class-Path
 * exist under Utils.STORAGE_PATH, downloading missing ones from the device. It then starts the jar
 * in a separate JVM pointed at the device on port 443. The process is started without waiting for
 * it, and its output is discarded.
 */
package de.talbero.launcher.service;

import de.talbero.launcher.http.HttpClient;
import de.talbero.launcher.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class AppletService implements Service {

	private final String filename;
	private final String address;

	public AppletService(final ServiceInput input) {
		this.filename = input.getFilename();
		this.address = input.getAddress();
	}

	@Override
	public void run() throws KeyManagementException, NoSuchAlgorithmException, IOException {
		if (!Utils.fileExists(filename)) {
			HttpClient.getInstance().downloadFile(address + "/" + filename, filename);
		}

		try (JarInputStream jar = new JarInputStream(new FileInputStream(new File(Utils.STORAGE_PATH + filename)))) {
			final Manifest manifest = jar.getManifest();
			final String classPath = manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);

			// Class-Path entries are split on single spaces and kept as relative paths, so
			// "lib/a.jar" is fetched from address + "/lib/a.jar" and stored where the launched JVM
			// resolves it relative to the main jar.
			if (classPath != null) {
				for (final String classFile : classPath.split(" ")) {
					if (!Utils.fileExists(classFile)) {
						HttpClient.getInstance().downloadFile(address + "/" + classFile, classFile);
					}
				}
			}
		}

		// Output and error go to DISCARD so the child never blocks on a full pipe that nobody
		// reads.
		new ProcessBuilder("java", "-Dde.talbero.webif.host=" + address, "-Dde.talbero.webif.port=443", "-jar", Utils.STORAGE_PATH + filename, "deviceName=" + address)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();

	}

}
