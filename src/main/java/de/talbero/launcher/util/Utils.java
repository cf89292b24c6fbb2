package de.talbero.launcher.util;

import de.talbero.launcher.service.ServiceInput;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static module with a set of common helper functions.
 */
public class Utils {
	
	/**
	 * Path to the directory to which the configuration pane is downloaded.
	 */
	public static String STORAGE_PATH = System.getProperty("java.io.tmpdir");
	static {
		// The temp dir property may or may not end with a separator, so one is added only if it is
		// missing. Otherwise "/tmp" would give "/tmpGuD_Config_Panel/".
		if (!STORAGE_PATH.endsWith(File.separator)) {
			STORAGE_PATH += File.separator;
		}
		// The path keeps a trailing separator so that fileExists can append a bare file name, e.g.
		// "/tmp/GuD_Config_Panel/panel.jar".
		STORAGE_PATH += "GuD_Config_Panel" + File.separator;
	}

	/**
	 * Object to load and save data in the computers preferences-store.
	 */
	private static final Preferences PREFERENCES = Preferences.userRoot().node("de.talbero.launcher");

	/**
	 * Key of the entry in the preferences-store where the target IP must be stored under.
	 */
	private static final String PREFERENCE_KEY_ADDRESS = "address";

	/**
	 * Value of the default FQDN (empty string).
	 */
	private static final String PREFERENCE_DEFAULT_ADDRESS = "";

	/**
	 * Slash as a string for the use in regular expressions.
	 */
	public static final String FILE_SEPARATOR = "/";

	/**
	 * Regular expression to find the location of the jnlp on the webpage provided by the webcontrol-service.
	 */
	private static final Pattern PATTERN_WEBSTART = Pattern.compile("href=\\\"(.+\\.jnlp)");

	/**
	 * Regular expression to find the location of the jar-file containing the classes of the service.
	 */
	private static final Pattern PATTERN_APPLET = Pattern.compile("webif-java-.+\\.jar");

	/**
	 * Calculates the FQDN of the device which is addressed.
	 * @param args arguments the program was started with
	 * @return FQDN of the addressed device
	 */
	public static String calculateAddress(String[] args) {
		// fetch device address
		final String deviceAddress = "deviceAddress=";
		// matches() needs the whole line to start with the key. The first matching line wins, and
		// a key with no value does not match.
		final Pattern patternDeviceAddress = Pattern.compile(deviceAddress + "(.+)");
		for (String line : args) {
			Matcher matcher = patternDeviceAddress.matcher(line);
			if (matcher.matches()) {
				return matcher.group(1);
			}
		}
		// When no line matches, the result is an empty string, never null.
		return "";
	}

	/**
	 * Normalizes an address to the form <tt>example.com</tt>.
	 * @param address unnormalized address in the form of <tt>https://example.com/</tt>
	 * @return normalized address in the form of <tt>example.com</tt>
	 */
	public static String convertAddress(String address) {
		// cut trailing slash
		String result = address;
		if (result.endsWith(FILE_SEPARATOR)) {
			result = result.substring(0, result.length() - 1);   
		}

		// remove leading http
		result = result.replace("http://", ""); 
		// replace removes every occurrence of the scheme, not just a leading one.
		result = result.replace("https://", "");

		return result;
	}

	/**
	 * Checks if a file exists in the temporary storage.
	 * @param fileName file name of the file to be checked
	 * @return <tt>true</tt> if the file exists, <tt>false</tt> if not
	 */
	public static boolean fileExists(String fileName) {
		return new File(STORAGE_PATH + fileName).exists();
	}

	/**
	 * Analyzes data in order to decide which type of service is located under the given address.
	 * @param pageContent content of the webpage under the given address
	 * @param address address to be analyzed
	 * @return link the file if found and a type or a type of <tt>NONE</tt>
	 */
	public static ServiceInput getServiceInput(String pageContent, String address) {
		// searching for the jnlp 
		Matcher webstartMatcher = PATTERN_WEBSTART.matcher(pageContent);
		// A jnlp link takes precedence over an applet jar. The greedy group runs to the last
		// ".jnlp" on that line.
		if (webstartMatcher.find() && webstartMatcher.groupCount() == 1) {
			return new ServiceInput(Type.WEBSTART, webstartMatcher.group(1), address);
		} else {
			// looking for the applet in case of a jnlp not being there
			Matcher appletMatcher = PATTERN_APPLET.matcher(pageContent);
			if (appletMatcher.find()) {
				// group(0) is only the matched jar name, with no path before it.
				return new ServiceInput(Type.APPLET, appletMatcher.group(0), address);
			} else {
				// neither the applet nor the jnlp found --> nothing to show
				return new ServiceInput(Type.NONE, null, address);
			}
		}
	}

	/**
	 * Loads the stored IP-address from the computers preferences-store.
	 * @return IP-address (empty string if no address has been stored)
	 */
	public static String loadAddress() {
		return PREFERENCES.get(PREFERENCE_KEY_ADDRESS, PREFERENCE_DEFAULT_ADDRESS);
	}

	/**
	 * Saves the given IP-address address in the computers preferences-store.
	 * @param address address to be saved.
	 */
	public static void saveAddress(String address) {
		PREFERENCES.put(PREFERENCE_KEY_ADDRESS, address);
	}

	/**
	 * Checks if an FQDN is valid and can be resolved.
	 * @param hostname FQDN to be validated
	 * @return true if the address is valid, false if not
	 */
	public static boolean isValidHostname(String hostname){
		// An empty name is rejected here because InetAddress resolves "" to loopback.
		if (hostname == null || hostname.isEmpty()) {
			return false;
		}
		try {
			// This may block on DNS. The result is discarded, since only success counts.
			InetAddress.getByName(hostname);
		} catch (UnknownHostException ex) {
			return false;
		}
		return true;
	}
	
	/**
	 * Private Constructor to prevent people from creating instances. This class shall only be used statically.
	 */
	private Utils() {
		
	}
}
