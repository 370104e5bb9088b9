/*
 * Starts the app through Device with a phone or tablet layout, an optional launch URI and no
 * server, then checks which login activity is on top and what the login form is prefilled with.
 */
package com.lanrotor.anywhere.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.util.ANWUrlParameters;
import com.lanrotor.anywhere.view.smartphone.ANWLoginActivitySP;
import com.lanrotor.anywhere.view.tablet.ANWLoginActivityTB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher and the launch links open the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static String field(Device device, String id) {
		// Throws when the view is not shown, which fails the test.
		return ((TextView) device.find(id)).getText().toString();
	}

	@Test
	public void launcherOpensThePhoneLogin() {
		Device device = Device.start(false, null, null);
		assertTrue(device.top() instanceof ANWLoginActivitySP);
		assertTrue(device.find("login_button_login").isEnabled());
	}

	@Test
	public void launcherOpensTheTabletLogin() {
		Device device = Device.start(true, null, null);
		assertTrue(device.top() instanceof ANWLoginActivityTB);
	}

	@Test
	public void startLinkPrefillsTheForm() {
		// A link of the app's own scheme carries conference, PIN and name as plain query
		// parameters.
		Device device = Device.start(false, "anywhere://start?conference=1234&PIN=5678&Name=Ann", null);
		assertEquals("1234", field(device, "login_edittext_web_login"));
		assertEquals("5678", field(device, "login_edittext_pin_code"));
		assertEquals("Ann", field(device, "login_edittext_name"));
	}

	@Test
	public void webLinkPrefillsReferenceAndPin() throws Exception {
		// The P value is built with the app's own ANWUrlParameters encoder from Conference and PIN
		// pairs, so the test checks that the app reads back the form it writes.
		String p = ANWUrlParameters.toCryptedString(new String[] { "Conference", "4321", "PIN", "8765" });
		Device device = Device.start(true, "https://join.meetinghost.example/?P=" + p, null);
		assertTrue(device.top() instanceof ANWLoginActivityTB);
		assertEquals("4321", field(device, "login_edittext_web_login"));
		assertEquals("8765", field(device, "login_edittext_pin_code"));
	}
}
