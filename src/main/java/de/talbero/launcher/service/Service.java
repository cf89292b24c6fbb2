/*
 * Common contract for the launch strategies chosen in Launcher.handleResponse, which reports
 * failures through the declared exceptions.
 */
package de.talbero.launcher.service;

import de.talbero.launcher.validation.HostnameValidationException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public interface Service {

	void run() throws HostnameValidationException, KeyManagementException, NoSuchAlgorithmException, IOException, InterruptedException;

}
