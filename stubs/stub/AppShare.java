package stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the presenter's desktop that shares its screen (it can't be had here) and for the
 * conference server that relays it: through the control surface the desktop starts sharing with a
 * key frame, sends partial frames at x,y with the position of its cursor, and stops; every session
 * gets startSharing, aF and stopSharing. The frames (appshare.pull?i=NAME) and the cursor images
 * (appshare/cNAME.png) are the placeholder PNGs of stubs/images (cursor-NAME.png for a cursor).
 */
class AppShare {

	private final Conference conference;
	private boolean sharing;
	private int sharings;
	private int nextFrame = 1;
	/** The aF statements since the last key frame: what a session that joins now receives. */
	private final List<String> frames = new ArrayList<>();
	/** The images of those frames, by their names. */
	private final Map<String, byte[]> images = new HashMap<>();

	AppShare(Conference conference) {
		this.conference = conference;
	}

	static void install(StubServer stub) {
		stub.routes.put("/appshare.pull", request -> frame(request));
		stub.routes.put("/appshare/", request -> cursor(request));
		stub.controls.put("startSharing", request -> start(stub, request));
		stub.controls.put("frame", request -> send(stub, request, false));
		stub.controls.put("stopSharing", request -> stop(stub, request));
	}

	/** What a session receives in its first round while the screen is shared. */
	String state() {
		return sharing ? "startSharing('" + sharings + "','0');" + String.join("", frames) : "";
	}

	private static int integer(StubServer.Request request, String key, boolean negative) {
		String value = request.query.getOrDefault(key, "0");
		if (!value.matches(negative ? "-?\\d+" : "\\d+"))
			throw new IllegalArgumentException(key + " is no " + (negative ? "" : "positive ") + "integer: " + value);
		return Integer.parseInt(value);
	}

	/**
	 * GET /stub/startSharing?conference=REF&image=FILE[&cursor=NAME&cx=&cy=]: the desktop shares its
	 * screen, the image as key frame.
	 */
	private static void start(StubServer stub, StubServer.Request request) throws IOException {
		Conference conference = Documents.conference(stub, request);
		if (request.query.get("image") == null)
			throw new IllegalArgumentException("image is the file of the key frame");
		synchronized (conference) {
			AppShare share = conference.appShare;
			if (!share.sharing) {
				share.sharing = true;
				share.sharings++;
				conference.broadcast(viewer -> "startSharing('" + share.sharings + "','0');");
			}
		}
		send(stub, request, true);
	}

	/**
	 * GET /stub/frame?conference=REF[&image=FILE&x=&y=][&cursor=NAME&cx=&cy=]: a partial frame at
	 * x,y (none without image: the cursor only moves), with the cursor at cx,cy of the screen.
	 */
	private static void send(StubServer stub, StubServer.Request request, boolean key) throws IOException {
		Conference conference = Documents.conference(stub, request);
		String file = request.query.get("image");
		byte[] image = file == null ? null : Files.readAllBytes(new File(Documents.IMAGES + file).toPath());
		int x = key ? 0 : integer(request, "x", false), y = key ? 0 : integer(request, "y", false);
		String cursor = request.query.getOrDefault("cursor", "arrow");
		if (!cursor.matches("\\w+"))
			throw new IllegalArgumentException("cursor is a name: " + cursor);
		int cx = integer(request, "cx", true), cy = integer(request, "cy", true);
		String name;
		synchronized (conference) {
			AppShare share = conference.appShare;
			if (!share.sharing)
				throw new IllegalStateException("the screen is not shared");
			name = image == null ? "." : (key ? "k" : "f") + share.nextFrame++ + ".png";
			if (key) {
				share.frames.clear();
				share.images.clear();
			}
			if (image != null)
				share.images.put(name, image);
			String statement = "aF('" + name + "'," + x + ", " + y + ", " + key + ", '" + cursor + "', " + cx + ", " + cy + ");";
			share.frames.add(statement);
			conference.broadcast(viewer -> statement);
		}
		StubServer.text(request, name);
	}

	/** GET /stub/stopSharing?conference=REF: the desktop stops sharing; every session goes back to the content on show. */
	private static void stop(StubServer stub, StubServer.Request request) throws IOException {
		Conference conference = Documents.conference(stub, request);
		synchronized (conference) {
			AppShare share = conference.appShare;
			if (share.sharing) {
				share.sharing = false;
				share.frames.clear();
				share.images.clear();
				conference.broadcast(viewer -> "stopSharing();" + conference.documents.current.show());
			}
		}
		StubServer.text(request, "");
	}

	/** GET appshare.pull?i=NAME: a frame of the shared screen. */
	private static void frame(StubServer.Request request) throws IOException {
		byte[] image = null;
		if (request.session != null && request.session.conference != null)
			synchronized (request.session.conference) {
				image = request.session.conference.appShare.images.get(request.query.get("i"));
			}
		if (image == null)
			StubServer.answer(request.exchange, 404, "text/plain", new byte[0], null);
		else
			StubServer.answer(request.exchange, 200, "image/png", image, null);
	}

	/** GET appshare/cNAME.png: the image of a cursor. */
	private static void cursor(StubServer.Request request) throws IOException {
		File file = new File(Documents.IMAGES + request.path.replaceFirst("^/appshare/c(\\w+)\\.png$", "cursor-$1.png"));
		if (!request.path.matches("/appshare/c\\w+\\.png") || !file.isFile())
			StubServer.answer(request.exchange, 404, "text/plain", new byte[0], null);
		else
			StubServer.answer(request.exchange, 200, "image/png", Files.readAllBytes(file.toPath()), null);
	}
}
