package stub;

/**
 * STAND-IN for the conference server's settings page: anw_Settings.aspx shows the conference's
 * meeting rights as its 14 checkboxes (PROTOCOL §9), and anw_Settings.aspx/SetRights, from a
 * moderator, changes them and sends the new meeting rights (mR) to every session.
 */
class Settings {

	static void install(StubServer stub) {
		stub.routes.put("/anw_Settings.aspx", Settings::page);
		stub.routes.put("/anw_Settings.aspx/SetRights", Settings::setRights);
	}

	/** GET anw_Settings.aspx: one checkbox a right, checked when the right is on. */
	private static void page(StubServer.Request request) throws Exception {
		if (request.session == null || request.session.conference == null) {
			StubServer.answer(request.exchange, 403, "text/plain", new byte[0], null);
			return;
		}
		Conference conference = request.session.conference;
		StringBuilder page = new StringBuilder("<html><body><form id=\"settings\">\n");
		synchronized (conference) {
			for (String right : Conference.RIGHTS)
				page.append("<input id=\"checkbox_").append(right).append("\" type=\"checkbox\" name=\"checkbox_").append(right)
						.append('"').append(conference.rights.contains(right) ? " checked=\"checked\"" : "").append(" /><label for=\"checkbox_")
						.append(right).append("\">").append(right).append("</label><br/>\n");
		}
		StubServer.text(request, page.append("</form></body></html>").toString());
	}

	/**
	 * POST anw_Settings.aspx/SetRights {"ParticipantsCan...":true|false, ...}: each right given
	 * is set on or off; one who is not a moderator is refused.
	 */
	private static void setRights(StubServer.Request request) throws Exception {
		if (request.session == null || request.session.conference == null || !request.session.participant.isModerator()) {
			StubServer.answer(request.exchange, 403, "text/plain", new byte[0], null);
			return;
		}
		Conference conference = request.session.conference;
		synchronized (conference) {
			for (String right : Conference.RIGHTS) {
				String value = StubServer.json(request.body, right);
				if ("true".equals(value))
					conference.rights.add(right);
				else if ("false".equals(value))
					conference.rights.remove(right);
			}
			conference.broadcast(conference::rights);
		}
		StubServer.text(request, "{\"d\":true}");
	}
}
