package stub;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A participant of a stand-in conference: a web user, or a phone on the audio bridge. */
class Participant {

	final String id;
	String name;
	/** "0" moderator, "1" participant, "2" presenter. */
	String role;
	/** The phone number of an audio leg; empty for a web user. */
	String phone = "";
	/** 0 web user, 1 dialled in, 2 called by the bridge, 3 call in progress. */
	int callType;
	/** The audio leg paired with this web user (mU), or null. */
	Participant audio;
	final String arrival = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
	boolean muted;
	boolean talking;
	boolean hold;

	Participant(String id, String name, String role) {
		this.id = id;
		this.name = name;
		this.role = role;
	}

	boolean isModerator() {
		return "0".equals(role);
	}

	/** The pull statement that inserts or updates this participant, as the given session sees it. */
	String insert(Conference conference, Session viewer) {
		boolean me = viewer != null && viewer.participant == this;
		if (!conference.audio)
			return "iU('" + id + "','" + Conference.quote(name) + "'," + role + "," + me + ",0);";
		return "iU('" + id + "','" + Conference.quote(name) + "'," + role + "," + me + ",0,'" + Conference.quote(phone) + "',"
				+ callType + ",'" + arrival + "','',0," + muted + "," + talking + "," + hold + ",false,false,'');";
	}
}
