package de.talbero.launcher.validation;

/**
 * Exception in case a hostname that has been checked fails.
 * This exception is in essence thrown internally and holds a 
 * message describing the failure that occured upon validation
 */

public class HostnameValidationException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * @param message message describing the failure, shown to the user
	 */
	public HostnameValidationException(String message) {
		super(message);
	}
}
