package de.talbero.launcher.util;

/**
 * Enumeration of possible function located on the web service.
 */
public enum Type {

	/**
	 * Link to a jnlp file.
	 */
	WEBSTART, 

	/**
	 * Link to a jar file.
	 */
	APPLET, 

	/**
	 * No valid link has been found.
	 */
	NONE;
}
