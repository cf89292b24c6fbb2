/*
 * Fetches the file named in the ServiceInput as text and scans it for href values ending in a jar
 * file name. It downloads each jar not yet stored and launches the one whose name starts with
 * "webif-java" in a separate JVM, passing host, port 443 and device name as arguments. A
 * descriptor without such a jar fails with the unknown-error message.
 */
package de.talbero.launcher.service;

import de.talbero.launcher.http.HttpClient;
import de.talbero.launcher.util.Utils;
import de.talbero.launcher.validation.HostnameValidationException;
import de.talbero.launcher.validation.Validator;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebstartService implements Service {

	/**
	 * Group 2 is the text after the last slash of the href, e.g. href="lib/webif-java.jar" gives
	 * group 1 "lib/webif-java.jar" and group 2 "webif-java.jar".
	 */
	private static final Pattern PATTERN_JAR_FILE = Pattern.compile("href=\"(.+/(.+.jar))");

	private final String filename;
	private final String address;

	public WebstartService(final ServiceInput input) {
		this.filename = input.getFilename();
		this.address = input.getAddress();
	}

	@Override
	public void run() throws HostnameValidationException, KeyManagementException, NoSuchAlgorithmException, IOException {
		final String jarList = HttpClient.getInstance().request(address + "/" + filename);
		final Matcher matches = PATTERN_JAR_FILE.matcher(jarList);
		String webifJar = null;

		while (matches.find()) {
			if (matches.groupCount() != 2) {
				throw new HostnameValidationException(Validator.ERROR_MESSAGE_UNKNOWN_ERROR);
			}

			// If several names match, the last one found is launched.
			if (matches.group(2).startsWith("webif-java")) {
				webifJar = matches.group(2);
			}

			// The path part of the href is dropped: each jar is fetched from address + "/" + its
			// bare name and stored flat under STORAGE_PATH.
			if (!Utils.fileExists(matches.group(2))) {
				HttpClient.getInstance().downloadFile(address + "/" + matches.group(2), matches.group(2));
			}
		}

		if (webifJar == null) {
			throw new HostnameValidationException(Validator.ERROR_MESSAGE_UNKNOWN_ERROR);
		}

		new ProcessBuilder("java", "-jar", Utils.STORAGE_PATH + webifJar, "host=" + address, "port=443", "deviceName=" + address)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
	}

}
