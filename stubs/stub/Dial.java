package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the conference server's dial-out page anw_Dial.aspx with its two orders
 * (SendDialOrder: the bridge calls an attendee; SendDialOrderAndPair: the bridge calls the user
 * back and pairs the call with his web user), and for the console switch of docShare_Action.aspx
 * (action 21). The phone network can't be had: the stand-in plays the phone that answers, so the
 * called number joins the conference at once as an audio participant (call type 2, called by the
 * bridge), pushed to every session as iU. Its controls play a phone that dials in with a pairing
 * code (dial-in) and show the console each web user bills to (consoles).
 */
class Dial {

	static void install(StubServer stub) {
		stub.routes.put("/anw_Dial.aspx", request -> page(request));
		stub.routes.put("/anw_Dial.aspx/SendDialOrder", request -> dial(stub, request, false));
		stub.routes.put("/anw_Dial.aspx/SendDialOrderAndPair", request -> dial(stub, request, true));
		stub.actions.put(21, request -> switchConsole(request));
		stub.controls.put("consoles", request -> consoles(stub, request));
		stub.controls.put("dial-in", request -> dialIn(stub, request));
	}

	/** GET anw_Dial.aspx: the dial page of the session's conference (the app only needs it to load). */
	private static void page(StubServer.Request request) throws IOException {
		if (request.session == null || request.session.conference == null) {
			StubServer.answer(request.exchange, 403, "text/plain", new byte[0], null);
			return;
		}
		StubServer.text(request, "<html><head><title>" + StubServer.xml(request.session.conference.title)
				+ "</title></head><body><form id=\"dial\" method=\"post\"></form></body></html>");
	}

	/**
	 * POST SendDialOrder {"PrefixId","Name","Phone","Moderator",...}: a moderator has the bridge
	 * call the number, which joins under that name (the number when none) as moderator or
	 * participant. POST SendDialOrderAndPair {"PrefixId","Phone"}: the bridge calls the user back;
	 * the call joins under his name and role and is paired with his web user (mU). Both answer
	 * {"d":true} once the phone is in, and {"d":false} when the conference has no dial-out or is
	 * locked, or the country or the number is missing.
	 */
	private static void dial(StubServer stub, StubServer.Request request, boolean pair) throws IOException {
		Session session = request.session;
		if (session == null || session.conference == null) {
			StubServer.answer(request.exchange, 403, "text/plain", new byte[0], null);
			return;
		}
		Conference conference = session.conference;
		String prefix = stub.prefixes.get(StubServer.json(request.body, "PrefixId"));
		String phone = StubServer.json(request.body, "Phone");
		boolean called = false;
		synchronized (conference) {
			if (conference.audio && conference.dialOut && !conference.locked && prefix != null && phone != null
					&& !phone.isEmpty() && (pair || session.participant.isModerator())) {
				String number = prefix + " " + phone;
				if (pair) {
					pair(conference, session.participant, number, 2);
				} else {
					String name = StubServer.json(request.body, "Name");
					conference.join(name == null || name.isEmpty() ? number : name,
							"true".equals(StubServer.json(request.body, "Moderator")) ? "0" : "1", number, 2);
				}
				called = true;
			}
		}
		StubServer.answer(request.exchange, 200, "application/json; charset=utf-8",
				("{\"d\":" + called + "}").getBytes(StandardCharsets.UTF_8), null);
	}

	/** The web user's audio leg (call type 1 dialled in, 2 called) joins under his name and role, paired with him (mU). */
	private static void pair(Conference conference, Participant web, String number, int callType) {
		web.audio = conference.join(web.name, web.role, number, callType);
		conference.broadcast(viewer -> "mU('" + web.id + "','" + web.audio.id + "');");
	}

	/**
	 * Control GET /stub/dial-in?pin=PIN&pairing=CODE&phone=NUMBER: a phone dials one of the
	 * conference's numbers and enters the PIN, then the pairing code that a web user's screen
	 * shows (a trailing # is allowed); the call joins under that web user's name and role and is
	 * paired with him. Refused while the conference is locked.
	 */
	private static void dialIn(StubServer stub, StubServer.Request request) throws IOException {
		String pin = request.query.getOrDefault("pin", "").replace("#", "");
		String pairing = request.query.getOrDefault("pairing", "").replace("#", "");
		for (Conference conference : stub.conferences.values())
			synchronized (conference) {
				if (!conference.audio || !(pin.equals(conference.moderatorPin) || pin.equals(conference.participantPin)))
					continue;
				for (Session session : conference.sessions)
					if (pairing.equals(session.pairingCode)) {
						if (conference.locked) {
							StubServer.answer(request.exchange, 403, "text/plain", "the conference is locked\n".getBytes(StandardCharsets.UTF_8), null);
						} else {
							pair(conference, session.participant, request.query.getOrDefault("phone", ""), 1);
							StubServer.text(request, "paired with " + session.participant.name + "\n");
						}
						return;
					}
			}
		StubServer.answer(request.exchange, 404, "text/plain", "no web user shows that pairing code\n".getBytes(StandardCharsets.UTF_8), null);
	}

	/** Action 21, param=true|false&param2=KEY: the session bills to the web (true) or to the audio console. */
	private static void switchConsole(StubServer.Request request) throws IOException {
		request.session.console = "true".equals(request.query.get("param")) ? "web" : "audio";
		StubServer.text(request, "");
	}

	/**
	 * Control GET /stub/consoles?conference=REF: the operator's view of the console each web user
	 * of the conference bills to, one "ID NAME: web|audio|none" line a session.
	 */
	private static void consoles(StubServer stub, StubServer.Request request) throws IOException {
		Conference conference = stub.conferences.get(request.query.get("conference"));
		if (conference == null) {
			StubServer.answer(request.exchange, 404, "text/plain", new byte[0], null);
			return;
		}
		StringBuilder out = new StringBuilder();
		synchronized (conference) {
			for (Session session : conference.sessions)
				out.append(session.participant.id).append(' ').append(session.participant.name).append(": ")
						.append(session.console == null ? "none" : session.console).append('\n');
		}
		StubServer.answer(request.exchange, 200, "text/plain; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8), null);
	}
}
