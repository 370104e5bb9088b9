/*
 * Tests the login screen against the stub server that meeting.server() addresses, covering launch
 * links, the screen each role lands on, field checks, server errors, waiting for a moderator, the
 * version gate, the settings dialog and the branded-host redirect. Each test keeps its Meeting in
 * the field, so the @After method closes it even when an assertion fails. Devices started with
 * Device.start are not held by the Meeting, so each test closes its own.
 */
package com.lanrotor.anywhere.view;

import static com.lanrotor.anywhere.Meeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lanrotor.anywhere.Meeting;
import com.lanrotor.anywhere.Peer;
import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWHttpClient;
import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.util.DatabaseHelper;
import com.lanrotor.anywhere.view.smartphone.ANWMainActivitySP;
import com.lanrotor.anywhere.view.tablet.ANWMainActivityTB;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Joining a conference of the stand-in server, and the login's error paths. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Set first thing by each test; it stays null if the Meeting constructor throws, which is why
	 * close() checks it.
	 */
	private Meeting meeting;

	@After
	public void close() {
		if (meeting != null)
			meeting.close();
	}

	/**
	 * Reads whatever dialog came last, so it relies on that dialog's layout having
	 * android.R.id.message, as the progress dialog's does.
	 */
	private static String progressMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void participantJoinsFromALaunchLink() throws Exception {
		meeting = new Meeting(false);
		// The Meeting's own device is closed so that the device launched from the link is the only
		// app running.
		meeting.device.close();
		// The link carries the conference, PIN and name, so a single tap is enough to log in;
		// false gives the smartphone screens, just as Meeting(false) leads to ANWMainActivitySP.
		Device device = Device.start(false, "anywhere://start?conference=1234&PIN=2222&Name=Ann", meeting.server());
		device.tap("login_button_login");
		assertTrue(device.waitUntil(() -> device.activity(ANWMainActivitySP.class) != null, 15));
		// The "(you)" suffix marks the device's own row, which proves that the name from the link
		// was the one used.
		assertTrue(device.waitUntil(() -> device.show().contains("participant_row_name: Ann (you)"), 15));
		device.close();
	}

	@Test
	public void moderatorJoinsOnTheTablet() throws Exception {
		meeting = new Meeting(true);
		// PIN 1111 is the moderator's PIN for conference 1234, and the tablet Meeting lands on
		// ANWMainActivityTB.
		assertTrue(meeting.join("Max", "1234", "1111") instanceof ANWMainActivityTB);
		assertTrue(meeting.shows("participant_row_status: " + text(R.string.moderator)));
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		meeting = new Meeting(false);
		// Each call is followed by its own toast check: an empty conference gives the web-login
		// error, and an empty PIN gives the PIN error.
		meeting.login("Ann", "", "2222");
		assertEquals(text(R.string.login_error_web_login), ShadowToast.getTextOfLatestToast());
		meeting.login("Ann", "1234", "");
		assertEquals(text(R.string.login_error_pin_code), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPinShowsTheServersMessage() throws Exception {
		meeting = new Meeting(false);
		meeting.login("Ann", "1234", "9999");
		// The server's own text reaches the error view, while a generic bad-credentials toast
		// appears as well.
		assertTrue(meeting.device.waitUntil(() -> meeting.shown("login_textview_error").contains("Wrong PIN"), 10));
		assertEquals(text(R.string.login_bad_credentials), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverThatDoesNotAnswer() throws Exception {
		meeting = new Meeting(false);
		// Port 1 has no listener, so the connection is refused; the 30-second wait leaves room for
		// the client's failure handling.
		Device.context().getSharedPreferences("AKD_SP", Context.MODE_PRIVATE).edit().putString("AKD_SP_URL", "localhost:1").commit();
		meeting.login("Ann", "1234", "2222");
		assertTrue(meeting.device.waitUntil(() -> meeting.shown("login_textview_error").equals(text(R.string.login_connection_failed)), 30));
	}

	@Test
	public void participantWaitsForTheModerator() throws Exception {
		meeting = new Meeting(false);
		meeting.login("Ann", "5678", "4444");
		// Conference 5678 has no moderator yet, so Ann is held on the progress dialog until Max
		// joins with moderator PIN 3333.
		assertTrue(meeting.device.waitUntil(() -> progressMessage().equals(text(R.string.login_wait_moderator)), 10));
		Peer.join(meeting.server(), "Max", "5678", "3333");
		// Runs the main-thread tasks due within the next 15 seconds, so that the app's retries see
		// the moderator.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertTrue(meeting.device.waitUntil(() -> meeting.device.activity(ANWMainActivitySP.class) != null, 15));
	}

	@Test
	public void olderClientVersionGetsTheServersMessage() throws Exception {
		meeting = new Meeting(false);
		// Setting the stub's minimum version to 2.0 makes it refuse this client with its version
		// message, which the app shows in a popup.
		meeting.stub.lowestVersion = "2.0";
		meeting.login("Ann", "1234", "2222");
		assertTrue(meeting.device.waitUntil(() -> meeting.device.top() instanceof ANWPopupActivity, 10));
		assertTrue(meeting.shown("dialog_text").contains("version 2.0 or later"));
	}

	@Test
	public void settingsStoreTheServerAddresses() throws Exception {
		meeting = new Meeting(false);
		// The settings dialog saves both addresses under the AKD_SP preferences when its right
		// button is tapped.
		meeting.device.menu("itemLogin1");
		meeting.device.type("dialog_settings_url_edit", "web.example:8443");
		meeting.device.type("dialog_settings_mwpurl_edit", "dial.example:8443");
		meeting.device.tap("dialog_layout_button_right");
		assertEquals("web.example:8443", Device.context().getSharedPreferences("AKD_SP", Context.MODE_PRIVATE).getString("AKD_SP_URL", ""));
		assertEquals("dial.example:8443", Device.context().getSharedPreferences("AKD_SP", Context.MODE_PRIVATE).getString("AKD_SP_MWPURL", ""));
	}

	@Test
	public void brandedConferenceIsRedirectedAndRemembered() throws Exception {
		meeting = new Meeting(false);
		// The branded host is the stub itself on loopback, so the redirect lands back on a server
		// that knows conference 9012.
		String branded = "127.0.0.1:" + meeting.stub.port();
		meeting.join("Ann", "9012", "6666");
		// After the redirect, the login link stored for 9012 records the branded server.
		assertEquals(branded, new DatabaseHelper(Device.context()).GetLoginLinkByLogin("9012").get_server());
		meeting.device.close();
		// A null link opens the plain login screen.
		Device device = Device.start(false, null, meeting.server());
		// The stored link alone leads to the branded host, which also serves the conference page.
		Device.context().getSharedPreferences("AKD_SP", Context.MODE_PRIVATE).edit().putString("AKD_SP_URL", "nohost.invalid").commit();
		device.type("login_edittext_name", "Ann");
		device.type("login_edittext_web_login", "9012");
		device.type("login_edittext_pin_code", "6666");
		device.tap("login_button_login");
		// Checked right after the tap: the client has already switched to the stored server
		// instead of the unreachable preference address.
		assertEquals(branded, ANWHttpClient.HTTP_CLIENT.getServerAddress());
		assertTrue(device.waitUntil(() -> device.activity(ANWMainActivitySP.class) != null, 15));
		device.close();
	}
}
