package stub;

/**
 * STAND-IN for a moderator on the desktop who ends the whole conference: control surface
 * GET /stub/end?conference=REF. Everyone leaves and every session ends, so that each client's
 * pull gets the close statement, as action 7 with * does.
 */
class Ending {

	static void install(StubServer stub) {
		stub.controls.put("end", request -> end(stub, request));
	}

	private static void end(StubServer stub, StubServer.Request request) throws Exception {
		Conference conference = stub.conferences.get(request.query.get("conference"));
		if (conference == null) {
			StubServer.answer(request.exchange, 404, "text/plain", new byte[0], null);
			return;
		}
		synchronized (conference) {
			for (Participant participant : conference.participants.values().toArray(new Participant[0]))
				conference.leave(participant);
			for (Session session : conference.sessions)
				session.close();
			conference.sessions.clear();
		}
		StubServer.text(request, "");
	}
}
