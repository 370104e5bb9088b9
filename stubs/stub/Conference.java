package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** A conference of the stand-in: its data from conferences.txt and its live state. */
class Conference {

	/** One dial-in number: Country|CountryCode|Number|Type. */
	static class DialIn {
		String country, countryCode, number, type;
	}

	/** The meeting rights of anw_Settings.aspx, in its order. */
	static final List<String> RIGHTS = java.util.Arrays.asList("ParticipantsCanViewParticipantList",
			"ParticipantsCanViewContentList", "ParticipantsCanViewThumbnails", "ParticipantsCanViewContentNotBeingShared",
			"ParticipantsCanSaveContent", "ParticipantsCanPrintContent", "ParticipantsCanAnnotateContent",
			"ParticipantsCanUsePublicChat", "ParticipantsCanUsePrivateChat", "ParticipantsCanChatToModerators",
			"ParticipantsCanChatToPresenters", "ParticipantsCanDialToThemselves", "ParticipantsCanUsePublicFileTransfer",
			"ParticipantsCanUsePrivateFileTransfer");

	final String reference;
	String title = "";
	String moderatorPin = "";
	String participantPin = "";
	boolean web = true;
	boolean audio;
	boolean waitModerator;
	boolean dialOut;
	String redirectHost = "";
	/** The meeting rights that are on, by their anw_Settings.aspx names (ParticipantsCanUsePublicChat...). */
	final java.util.Set<String> rights = new java.util.LinkedHashSet<>();
	final List<DialIn> dialIn = new ArrayList<>();
	/** The meeting number of this run of the conference (sInst). */
	final int instance;

	/** Whether the moderator has locked the conference: nobody more may join. */
	boolean locked;
	/** Whether the moderator has muted, or put on hold, all the audio legs (aU, aH). */
	boolean muted, hold;
	/** The recording: 0 off, 1 recording, 2 paused; its type 2 audio only, 3 web and audio; since when (aR). */
	int recording, recordingType = 3;
	String recordingSince = "0";
	final Map<String, Participant> participants = new LinkedHashMap<>();
	final List<Session> sessions = new ArrayList<>();
	final Documents documents = new Documents(this);
	final AppShare appShare = new AppShare(this);
	private int nextId = 1;

	Conference(String reference, int instance) {
		this.reference = reference;
		this.instance = instance;
	}

	/** Quotes a value for a single-quoted string of a pull statement. */
	static String quote(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", " ").replace("\r", " ");
	}

	synchronized Participant join(String name, String role) {
		return join(name, role, "", 0);
	}

	/** A web user (no phone, call type 0) or a phone on the audio bridge joins. */
	synchronized Participant join(String name, String role, String phone, int callType) {
		Participant participant = new Participant(String.valueOf(nextId++), name, role);
		participant.phone = phone;
		participant.callType = callType;
		participants.put(participant.id, participant);
		broadcast(viewer -> participant.insert(this, viewer));
		return participant;
	}

	synchronized void leave(Participant participant) {
		if (participants.remove(participant.id) != null)
			broadcast(viewer -> "rU('" + participant.id + "');");
	}

	synchronized boolean hasModerator() {
		return participants.values().stream().anyMatch(Participant::isModerator);
	}

	synchronized void attach(Session session) {
		sessions.add(session);
	}

	/** Sends a statement, as each session sees it, to every session of the conference. */
	synchronized void broadcast(Function<Session, String> statement) {
		for (Session session : sessions)
			session.push(statement.apply(session));
	}

	private int bits(String... names) {
		int bits = 0;
		for (int i = 0; i < names.length; i++)
			if (names[i] != null && rights.contains(names[i]))
				bits |= 1 << i;
		return bits;
	}

	/**
	 * The meeting rights statement: the chat bits, the viewing bits and whether dial-out is off
	 * (for one who is not a moderator, also when participants may not have themselves called).
	 */
	synchronized String rights(Session viewer) {
		int chat = bits("ParticipantsCanUsePublicChat", "ParticipantsCanUsePrivateChat", "ParticipantsCanChatToModerators",
				"ParticipantsCanChatToPresenters");
		int view = bits("ParticipantsCanViewParticipantList", "ParticipantsCanViewContentList", null,
				"ParticipantsCanViewThumbnails");
		boolean dialOutDisabled = !dialOut || !viewer.participant.isModerator() && !rights.contains("ParticipantsCanDialToThemselves");
		return "mR(0,0," + chat + ",0," + view + ",-1,0,-1,-1,-1,0,false, '-1'," + dialOutDisabled + ");";
	}

	/** Everything a session receives in its first pull round. */
	synchronized String state(Session viewer) {
		StringBuilder out = new StringBuilder();
		out.append("sInst(").append(instance).append(");");
		out.append("sT('").append(quote(title)).append("');");
		for (Participant participant : participants.values())
			out.append(participant.insert(this, viewer));
		for (Participant participant : participants.values())
			if (participant.audio != null && participants.containsValue(participant.audio))
				out.append("mU('").append(participant.id).append("','").append(participant.audio.id).append("');");
		if (audio)
			out.append("sPC(").append(viewer.participant.id).append(", '").append(viewer.pairingCode).append("#');");
		out.append(rights(viewer));
		out.append("aL(").append(locked).append(");");
		if (audio)
			out.append("aU(").append(muted).append(");aH(").append(hold).append(");").append(recording());
		out.append(appShare.state()).append(documents.state());
		return out.toString();
	}

	/** The recording statement. */
	synchronized String recording() {
		return "aR(" + recording + "," + recordingType + "," + recordingSince + ");";
	}

	/** The conference page's flags, as anw_Conf.aspx gives them. */
	synchronized String flags() {
		return "{\"isWebConference\":" + web + ",\"isAudioConference\":" + audio + ",\"isCallMeBackPopupEnabled\":" + audio
				+ ",\"isAudioDialOutEnabled\":" + dialOut + ",\"isDialOutButtonDisplayed\":" + dialOut + ",\"isRecordingAllowed\":"
				+ audio + ",\"isPairingOptional\":true,\"disconnectAllWhenModeratorExits\":false,}";
	}
}
