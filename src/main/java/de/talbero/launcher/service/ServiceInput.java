/*
 * Immutable carrier built by Utils.getServiceInput; its type selects the service, and its filename
 * and address tell that service what to fetch and where from.
 */
package de.talbero.launcher.service;

import de.talbero.launcher.util.Type;

public class ServiceInput {

	private final Type type;
	private final String filename;
	private final String address;

	public ServiceInput(final Type type, final String filename, final String address) {
		this.type = type;
		this.filename = filename;
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String getFilename() {
		return filename;
	}

	public Type getType() {
		return type;
	}

}
