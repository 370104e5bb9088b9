package com.lanrotor.anywhere.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stub.StubServer;

/**
 * The start command: runs the app in Robolectric as a phone (or, with --tablet, a tablet) would,
 * launched from its launcher or from a link, then reads commands from standard input, one a line
 * (see README). The stand-in server of stubs/ starts with it, and the app's server settings point
 * at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	/**
	 * Any argument that is not a known flag is taken as the link, and the last one wins. A
	 * malformed --port= value throws NumberFormatException before the server starts.
	 */
	public static void main(String[] args) {
		String link = null;
		int port = 0;
		for (String arg : args) {
			if (arg.equals("--tablet"))
				System.setProperty("host.tablet", "true");
			else if (arg.equals("--log"))
				System.setProperty("host.log", "true");
			else if (arg.startsWith("--port="))
				port = Integer.parseInt(arg.substring("--port=".length()));
			else if (arg.startsWith("--shots="))
				System.setProperty("host.shots", arg.substring("--shots=".length()));
			else
				link = arg;
		}
		if (link != null)
			System.setProperty("host.link", link);
		try {
			StubServer stub = StubServer.start(port, new File("stubs/conferences.txt"), new File(StubServer.KEY_STORE));
			// host.server must be set before JUnitCore runs, because run() reads it when it starts
			// the Device.
			System.setProperty("host.server", "localhost:" + stub.port());
			System.out.println("stand-in server: localhost:" + stub.port());
		} catch (Exception e) {
			throw new IllegalStateException("the stand-in server does not start", e);
		}
		Result result = new JUnitCore().run(Host.class);
		result.getFailures().forEach(failure -> System.out.println("host failed: " + failure.getTrace()));
		// Exits with status 1 when run() fails, including when it throws.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		if (Boolean.getBoolean("host.log"))
			ShadowLog.stream = System.err;
		Device device = Device.start(Boolean.getBoolean("host.tablet"), System.getProperty("host.link"),
				System.getProperty("host.server"));
		device.setShots(new File(System.getProperty("host.shots", "target/screens")));
		System.out.println("ready");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			// A limit of 3 keeps the rest of the line whole. "type name hello world" types "hello
			// world", and "drag x 10 -5" leaves "10 -5" for the drag offsets.
			String[] word = line.trim().split("\\s+", 3);
			if (word[0].isEmpty() || word[0].startsWith("#"))
				continue;
			if (word[0].equals("quit"))
				break;
			try {
				System.out.print(command(device, word));
			} catch (RuntimeException e) {
				System.out.println("error: " + e.getMessage());
			}
			System.out.flush();
		}
	}

	private static String command(Device device, String[] word) {
		// Most commands answer "", so only show, rotate and unknown commands print anything.
		// show's text is printed as it is, with no newline added.
		switch (word[0]) {
		case "show":
			return device.show();
		case "tap":
			device.tap(word[1]);
			return "";
		case "type":
			device.type(word[1], word.length > 2 ? word[2] : "");
			return "";
		case "ime":
			device.ime(word[1]);
			return "";
		case "item":
			device.item(word[1], Integer.parseInt(word[2]));
			return "";
		case "menu":
			device.menu(word[1]);
			return "";
		case "touch":
			device.touch(device.find(word[1]));
			return "";
		case "swipe":
			device.swipe(device.find(word[1]), word[2]);
			return "";
		case "drag":
			String[] by = word[2].split("\\s+");
			device.drag(device.find(word[1]), Float.parseFloat(by[0]), Float.parseFloat(by[1]));
			return "";
		case "pinch":
			device.pinch(device.find(word[1]), Float.parseFloat(word[2]));
			return "";
		case "back":
			device.back();
			return "";
		case "home":
			device.home();
			return "";
		case "resume":
			device.resume();
			return "";
		case "notification":
			device.notification();
			return "";
		case "rotate":
			return device.rotate() + "\n";
		case "wait":
			device.waitFor(Double.parseDouble(word[1]));
			return "";
		case "pick":
			device.pick(word[1]);
			return "";
		default:
			return "unknown command: " + word[0] + "\n";
		}
	}
}
