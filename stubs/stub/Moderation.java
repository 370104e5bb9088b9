package stub;

import java.util.Locale;

/**
 * STAND-IN for the conference server's moderation actions of docShare_Action.aspx: renaming (4),
 * promoting and demoting (5), dropping participants (7), locking the conference (13), muting (14),
 * holding (15) and recording (20); and, on the control surface, the roles that a moderator gives
 * from the desktop's web console (GET /stub/role?conference=REF&user=ID&role=0|1|2).
 */
class Moderation {

	static void install(StubServer stub) {
		stub.actions.put(4, request -> rename(request));
		stub.actions.put(5, request -> promote(request));
		stub.actions.put(7, request -> disconnect(stub, request));
		stub.actions.put(13, request -> lock(request));
		stub.actions.put(14, request -> audio(request, true));
		stub.actions.put(15, request -> audio(request, false));
		stub.actions.put(20, request -> record(request));
		stub.controls.put("role", request -> role(stub, request));
	}

	/**
	 * Action 7, param=USER or *: the user leaves (a web user's session ends); * ends them all. A
	 * participant who is not a moderator may only leave himself.
	 */
	private static void disconnect(StubServer stub, StubServer.Request request) throws Exception {
		Conference conference = request.session.conference;
		String target = request.query.get("param");
		synchronized (conference) {
			if (!request.session.participant.isModerator() && !request.session.participant.id.equals(target)) {
				StubServer.answer(request.exchange, 403, "text/plain", new byte[0], null);
				return;
			}
			for (Participant participant : conference.participants.values().toArray(new Participant[0]))
				if ("*".equals(target) || participant.id.equals(target))
					conference.leave(participant);
			for (Session session : conference.sessions.toArray(new Session[0]))
				if (!conference.participants.containsValue(session.participant)) {
					conference.sessions.remove(session);
					session.close();
				}
		}
		StubServer.text(request, "");
	}

	/** Action 13, param=1|0: the conference is locked or unlocked. */
	private static void lock(StubServer.Request request) throws Exception {
		Conference conference = request.session.conference;
		synchronized (conference) {
			conference.locked = "1".equals(request.query.get("param"));
			conference.broadcast(viewer -> "aL(" + conference.locked + ");");
		}
		StubServer.text(request, "");
	}

	private static void refuse(StubServer.Request request, int status) throws Exception {
		StubServer.answer(request.exchange, status, "text/plain", new byte[0], null);
	}

	/** Tells every session of the participant's new state. */
	static void update(Conference conference, Participant participant) {
		conference.broadcast(viewer -> participant.insert(conference, viewer));
	}

	/**
	 * Action 4, param=USER&param2=NAME: the user gets the new name. A participant who is not a
	 * moderator may only rename himself.
	 */
	private static void rename(StubServer.Request request) throws Exception {
		Conference conference = request.session.conference;
		synchronized (conference) {
			Participant target = conference.participants.get(request.query.get("param"));
			String name = request.query.getOrDefault("param2", "").trim();
			if (target == null || name.isEmpty()) {
				refuse(request, 404);
				return;
			}
			if (!request.session.participant.isModerator() && request.session.participant != target) {
				refuse(request, 403);
				return;
			}
			target.name = name;
			update(conference, target);
		}
		StubServer.text(request, "");
	}

	/**
	 * Action 5, param=USER&param2=0|1, from a moderator: 0 promotes the user to presenter, 1 sets
	 * him back to participant (the app sends 0 for a participant, PROTOCOL §6).
	 */
	private static void promote(StubServer.Request request) throws Exception {
		Conference conference = request.session.conference;
		synchronized (conference) {
			Participant target = conference.participants.get(request.query.get("param"));
			if (target == null) {
				refuse(request, 404);
				return;
			}
			if (!request.session.participant.isModerator()) {
				refuse(request, 403);
				return;
			}
			setRole(conference, target, "0".equals(request.query.get("param2")) ? "2" : "1");
		}
		StubServer.text(request, "");
	}

	/** The user takes the role; his own session gets the meeting rights of that role too. */
	static void setRole(Conference conference, Participant target, String role) {
		target.role = role;
		update(conference, target);
		for (Session session : conference.sessions)
			if (session.participant == target)
				session.push(conference.rights(session));
	}

	/** GET /stub/role?conference=REF&user=ID&role=0|1|2: a moderator on the desktop gives the user a role. */
	private static void role(StubServer stub, StubServer.Request request) throws Exception {
		Conference conference = stub.conferences.get(request.query.get("conference"));
		String role = request.query.getOrDefault("role", "");
		if (conference == null) {
			refuse(request, 404);
			return;
		}
		synchronized (conference) {
			Participant target = conference.participants.get(request.query.get("user"));
			if (target == null || !role.matches("[012]")) {
				refuse(request, 404);
				return;
			}
			setRole(conference, target, role);
		}
		StubServer.text(request, "ok\n");
	}

	/**
	 * Actions 14 (mute) and 15 (hold), param=AUDIO USER or *&param2=1|0: the audio leg is muted or
	 * put on hold, or released; * does it to every audio leg, and the conference's state (aU, aH)
	 * follows. Only a moderator may; one who is not may mute or unmute his own audio leg.
	 */
	private static void audio(StubServer.Request request, boolean mute) throws Exception {
		Conference conference = request.session.conference;
		String target = request.query.get("param");
		boolean state = "1".equals(request.query.get("param2"));
		synchronized (conference) {
			Participant participant = conference.participants.get(target);
			if (!conference.audio || !"*".equals(target) && (participant == null || participant.callType == 0)) {
				refuse(request, 404);
				return;
			}
			if (!request.session.participant.isModerator() && !(mute && participant != null && participant == request.session.participant.audio)) {
				refuse(request, 403);
				return;
			}
			for (Participant leg : conference.participants.values())
				if (leg == participant || "*".equals(target) && leg.callType != 0) {
					if (mute)
						leg.muted = state;
					else
						leg.hold = state;
					update(conference, leg);
				}
			if ("*".equals(target) && mute) {
				conference.muted = state;
				conference.broadcast(viewer -> "aU(" + state + ");");
			} else if ("*".equals(target)) {
				conference.hold = state;
				conference.broadcast(viewer -> "aH(" + state + ");");
			}
		}
		StubServer.text(request, "");
	}

	/**
	 * Action 20, param=1|0&param2=TYPE&param3=false, from a moderator: the recording starts (or
	 * takes the new type: 2 audio only, 3 web and audio), or stops.
	 */
	private static void record(StubServer.Request request) throws Exception {
		Conference conference = request.session.conference;
		synchronized (conference) {
			if (!conference.audio || !request.session.participant.isModerator()) {
				refuse(request, 403);
				return;
			}
			String type = request.query.getOrDefault("param2", "3");
			setRecording(conference, "1".equals(request.query.get("param")) ? 1 : 0, type.matches("[23]") ? Integer.parseInt(type) : 3);
		}
		StubServer.text(request, "");
	}

	/** The recording takes the state and type, and every session is told. */
	static void setRecording(Conference conference, int state, int type) {
		if (conference.recording == 0 && state != 0)
			conference.recordingSince = String.format(Locale.ROOT, "%.4f", System.currentTimeMillis() / 1000.0);
		conference.recording = state;
		conference.recordingType = type;
		String statement = conference.recording();
		conference.broadcast(viewer -> statement);
	}
}
