package com.lanrotor.anywhere;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.view.ANWMainActivity;

import java.io.File;

import stub.StubServer;

/** The stand-in server and the app, as the tests start them: the app's settings point at the server. */
public class Meeting {

	public final StubServer stub;
	public final Device device;

	public Meeting(boolean tablet) throws Exception {
		stub = StubServer.start(0, new File("stubs/conferences.txt"), new File(StubServer.KEY_STORE));
		device = Device.start(tablet, null, server());
	}

	/** A string of the app's resources. */
	public static String text(int id) {
		return Device.context().getString(id);
	}

	public String server() {
		return "localhost:" + stub.port();
	}

	/** The text of the view of that id name, or "" when none is shown. */
	public String shown(String id) {
		try {
			return ((TextView) device.find(id)).getText().toString();
		} catch (IllegalStateException notShown) {
			return "";
		}
	}

	/** Whether a view of that id name is shown. */
	public boolean visible(String id) {
		try {
			return device.find(id) != null;
		} catch (IllegalStateException notShown) {
			return false;
		}
	}

	/** Waits until the screen shows the text. */
	public boolean shows(String text) {
		return device.waitUntil(() -> device.show().contains(text), 15);
	}

	/** Fills the login form and taps the login button. */
	public void login(String name, String conference, String pin) {
		device.type("login_edittext_name", name);
		device.type("login_edittext_web_login", conference);
		device.type("login_edittext_pin_code", pin);
		device.tap("login_button_login");
	}

	/** Logs in and waits for the main screen. */
	public Activity join(String name, String conference, String pin) {
		login(name, conference, pin);
		assertTrue("the main screen opens", device.waitUntil(() -> device.activity(ANWMainActivity.class) != null, 15));
		return device.activity(ANWMainActivity.class);
	}

	/** Ends the sessions (the app then closes its own), and the app. */
	public void close() {
		stub.stop();
		device.waitFor(0.5);
		device.close();
	}
}
