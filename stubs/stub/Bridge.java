package stub;

/**
 * STAND-IN for the audio bridge, which can't be had here: its callers and its recorder, driven
 * through the control surface (GET /stub/NAME?conference=REF&..., scriptable with curl).
 * <ul>
 * <li>call&name=NAME&phone=NUMBER: a phone dials in and joins as a participant (answers its id);
 * refused while the conference is locked;</li>
 * <li>hangup&user=ID: the phone hangs up;</li>
 * <li>speak&user=ID&talking=true|false: the phone starts or stops speaking;</li>
 * <li>record&state=start|pause|resume|stop: a moderator on the phone's keypad starts an
 * audio-only recording, pauses, resumes or stops it.</li>
 * </ul>
 */
class Bridge {

	static void install(StubServer stub) {
		stub.controls.put("call", request -> call(stub, request));
		stub.controls.put("hangup", request -> phone(stub, request, false));
		stub.controls.put("speak", request -> phone(stub, request, true));
		stub.controls.put("record", request -> record(stub, request));
	}

	private static void answer(StubServer.Request request, int status, String text) throws Exception {
		StubServer.answer(request.exchange, status, "text/plain; charset=utf-8", (text + "\n").getBytes("UTF-8"), null);
	}

	/** The audio conference of the request, or null once it has answered that there is none. */
	private static Conference conference(StubServer stub, StubServer.Request request) throws Exception {
		Conference conference = stub.conferences.get(request.query.get("conference"));
		if (conference == null || !conference.audio) {
			answer(request, 404, "no audio conference " + request.query.get("conference"));
			return null;
		}
		return conference;
	}

	private static void call(StubServer stub, StubServer.Request request) throws Exception {
		Conference conference = conference(stub, request);
		if (conference == null)
			return;
		String phone = request.query.getOrDefault("phone", "");
		String name = request.query.getOrDefault("name", phone);
		synchronized (conference) {
			if (conference.locked) {
				answer(request, 403, "the conference is locked");
				return;
			}
			answer(request, 200, conference.join(name, "1", phone, 1).id);
		}
	}

	/** A phone of the conference hangs up, or starts or stops speaking. */
	private static void phone(StubServer stub, StubServer.Request request, boolean speak) throws Exception {
		Conference conference = conference(stub, request);
		if (conference == null)
			return;
		synchronized (conference) {
			Participant phone = conference.participants.get(request.query.get("user"));
			if (phone == null || phone.callType == 0) {
				answer(request, 404, "no phone " + request.query.get("user"));
				return;
			}
			if (!speak) {
				conference.leave(phone);
			} else {
				phone.talking = Boolean.parseBoolean(request.query.get("talking"));
				Moderation.update(conference, phone);
			}
		}
		answer(request, 200, "ok");
	}

	private static void record(StubServer stub, StubServer.Request request) throws Exception {
		Conference conference = conference(stub, request);
		if (conference == null)
			return;
		String state = request.query.getOrDefault("state", "");
		synchronized (conference) {
			switch (state) {
			case "start": Moderation.setRecording(conference, 1, 2); break;
			case "pause": Moderation.setRecording(conference, 2, conference.recordingType); break;
			case "resume": Moderation.setRecording(conference, 1, conference.recordingType); break;
			case "stop": Moderation.setRecording(conference, 0, conference.recordingType); break;
			default:
				answer(request, 404, "no recording state " + state);
				return;
			}
		}
		answer(request, 200, "ok");
	}
}
