package de.talbero.launcher.validation;

import de.talbero.launcher.util.Utils;

/**
 * Static checks that report failures as HostnameValidationException with messages suitable for the
 * user.
 */
public class Validator {

	/**
	 * Error message if data received from the service has not been correct.
	 */
	public static final String ERROR_MESSAGE_RESPONSE_INVALID = "Invalid response";

	/**
	 * Error message if an unknown error occured.
	 */
	public static final String ERROR_MESSAGE_UNKNOWN_ERROR = "Error";

	/**
	 * Error message if the given address cannot be accessed.
	 */
	public static final String ERROR_MESSAGE_ADDRESS_UNREACHABLE = "The given address is not reachable.";

	/**
	 * Error message if the given address has an invalid form.
	 */
	private static final String ERROR_MESSAGE_FQDN_INVALID = "The given address is not valid.";

	/**
	 * Check whether the given address has a valid form.
	 * 
	 * @param hostname
	 *            the given address
	 * @throws HostnameValidationException
	 *             if the given address does not have a valid form
	 */
	public static void validateHostname(String hostname) throws HostnameValidationException {
		// A null, empty or unresolvable name all produce the same message. The check may block
		// while DNS resolves.
		if (!Utils.isValidHostname(hostname)) {
			throw new HostnameValidationException(ERROR_MESSAGE_FQDN_INVALID);
		}
	}
	
	/**
	 * Private Constructor to prohibit creating instances of this class. This
	 * class shall only be used statically.
	 */
	private Validator() {
		
	}
}
