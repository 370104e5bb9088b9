package stub;

import java.util.Calendar;

/**
 * STAND-IN for the conference server's chat: action 1 of docShare_Action.aspx delivers a message
 * as a naC(...) pull statement to the sessions that should get it (the public chat to everyone
 * but the sender, a private message to its participant, -1 to the moderators, -2 to the
 * presenters), within the conference's chat rights for participants. The control surface
 * clears the chat (cC).
 */
class Chat {

	static final String MODERATORS = "-1";
	static final String PRESENTERS = "-2";

	static void install(StubServer stub) {
		stub.actions.put(1, request -> send(request));
		stub.controls.put("clearchat", request -> clear(stub, request));
	}

	/**
	 * Action 1, param=MESSAGE: the public chat. param2=USER: a private message to that user;
	 * param2=-1|-2: to the moderators or the presenters, with param3=USER the participant whose
	 * conversation with them it is (when a moderator or presenter answers one).
	 */
	private static void send(StubServer.Request request) throws Exception {
		Conference conference = request.session.conference;
		Participant sender = request.session.participant;
		String message = request.query.get("param");
		String to = request.query.get("param2");
		String owner = request.query.get("param3");
		synchronized (conference) {
			if (message == null || !allowed(conference, sender, to)) {
				StubServer.answer(request.exchange, 403, "text/plain", new byte[0], null);
				return;
			}
			if (to != null && !to.equals(MODERATORS) && !to.equals(PRESENTERS) && !conference.participants.containsKey(to)) {
				StubServer.answer(request.exchange, 404, "text/plain", new byte[0], null);
				return;
			}
			// To a group: the user whose conversation with the group this is (the sender, unless he
			// belongs to the group), in the 4th value; the group's members and he receive it, he
			// with the group's id in the 4th value (his conversation with the group).
			boolean group = MODERATORS.equals(to) || PRESENTERS.equals(to);
			String conversation = !group ? null : owner != null ? owner : member(sender, to) ? null : sender.id;
			String head = "naC(" + sender.id + ", '" + Conference.quote(sender.name) + "', " + to + ", ";
			String tail = ", '" + Conference.quote(StubServer.xml(message).replace("\\", "&#92;")) + "', " + date() + ");";
			for (Session session : conference.sessions) {
				Participant viewer = session.participant;
				if (viewer != sender && (to == null || member(viewer, to) || viewer.id.equals(conversation)))
					session.push(head + (viewer.id.equals(conversation) ? to : conversation) + tail);
			}
		}
		StubServer.text(request, "");
	}

	/** Whether the sender may send this: the chat rights bind participants only. */
	private static boolean allowed(Conference conference, Participant sender, String to) {
		if (!"1".equals(sender.role))
			return true;
		if (to == null)
			return conference.rights.contains("ParticipantsCanUsePublicChat");
		if (to.equals(MODERATORS))
			return conference.rights.contains("ParticipantsCanChatToModerators");
		if (to.equals(PRESENTERS))
			return conference.rights.contains("ParticipantsCanChatToPresenters");
		return conference.rights.contains("ParticipantsCanUsePrivateChat");
	}

	/** Whether the user is the private message's one participant, or belongs to its group (-1, -2). */
	private static boolean member(Participant user, String to) {
		if (to.equals(MODERATORS))
			return user.isModerator();
		if (to.equals(PRESENTERS))
			return "2".equals(user.role);
		return user.id.equals(to);
	}

	/** Now, as the JavaScript Date(year, month from 0, day, hours, minutes, seconds, milliseconds). */
	private static String date() {
		Calendar now = Calendar.getInstance();
		return String.format("Date(%d, %d, %d, %d, %d, %d, %03d)", now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
				now.get(Calendar.SECOND), now.get(Calendar.MILLISECOND));
	}

	/** GET /stub/clearchat?conference=REF: the moderator clears the chat of the conference. */
	private static void clear(StubServer stub, StubServer.Request request) throws Exception {
		Conference conference = stub.conferences.get(request.query.get("conference"));
		if (conference == null) {
			StubServer.answer(request.exchange, 404, "text/plain", new byte[0], null);
			return;
		}
		conference.broadcast(viewer -> "cC();");
		StubServer.text(request, "");
	}
}
