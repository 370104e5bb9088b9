package stub;

/**
 * STAND-IN for the conference server's moderation actions of docShare_Action.aspx: dropping
 * participants (7) and locking the conference (13).
 */
class Moderation {

	static void install(StubServer stub) {
		stub.actions.put(7, request -> disconnect(stub, request));
		stub.actions.put(13, request -> lock(request));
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
}
