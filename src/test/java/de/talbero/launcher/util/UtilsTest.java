/*
 * Unit tests for the Utils parsing helpers and for Validator. They cover which service a device
 * page names, how an address is normalised, which deviceAddress argument is chosen, and the
 * message for an empty hostname.
 */
package de.talbero.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.talbero.launcher.service.ServiceInput;
import de.talbero.launcher.validation.HostnameValidationException;
import de.talbero.launcher.validation.Validator;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void serviceInputPrefersJnlpThenAppletJar() {
		// The page names both a jnlp link and an applet jar. Webstart wins, and the filename is
		// the href exactly as written.
		ServiceInput input = Utils.getServiceInput("<a href=\"webif.jnlp\">\n<applet archive=\"webif-java-1.0.jar\">\n", "device");
		assertEquals(Type.WEBSTART, input.getType());
		assertEquals("webif.jnlp", input.getFilename());

		input = Utils.getServiceInput("<applet archive=\"webif-java-1.0.jar\" code=\"Panel\">\n", "device");
		assertEquals(Type.APPLET, input.getType());
		assertEquals("webif-java-1.0.jar", input.getFilename());

		// A plain jar link outside an applet tag yields NONE with a null filename.
		input = Utils.getServiceInput("<html><a href=\"other.jar\"></html>\n", "device");
		assertEquals(Type.NONE, input.getType());
		assertNull(input.getFilename());
	}

	@Test
	public void convertAddressDropsSchemeAndTrailingSlash() {
		assertEquals("device", Utils.convertAddress("https://device/"));
		assertEquals("device", Utils.convertAddress("http://device"));
		assertEquals("device.lan", Utils.convertAddress("device.lan"));
	}

	@Test
	public void calculateAddressTakesFirstDeviceAddressWithValue() {
		// "x" has no '=' and "deviceAddress=" has an empty value, so both are skipped. The first
		// non-empty value wins, giving "a" rather than "b". Other keys or no arguments give "".
		assertEquals("a", Utils.calculateAddress(new String[] { "x", "deviceAddress=", "deviceAddress=a", "deviceAddress=b" }));
		assertEquals("", Utils.calculateAddress(new String[] { "address=a" }));
		assertEquals("", Utils.calculateAddress(new String[0]));
	}

	@Test
	public void emptyHostnameIsInvalid() {
		try {
			Validator.validateHostname("");
			fail();
		} catch (HostnameValidationException e) {
			// The exact wording is asserted, so any change to the message fails this test.
			assertEquals("The given address is not valid.", e.getMessage());
		}
	}

}
