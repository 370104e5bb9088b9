/*
 * Turns the text of a pull response, a run of script-like calls each ended by a semicolon, into
 * updates on the shared ANWConference model, the ANWController and the PIN fields of ANWConstant.
 * prepareActionString cleans the text and strips a leading prefix, then parseActionPull offers the
 * head of one shared StringBuffer to each parse method in a fixed order. The first method whose
 * anchored pattern matches applies the call, deletes exactly that statement from the buffer and
 * returns true, so the loop starts again at the new head. A statement no parser recognises is
 * dropped up to the next separator. Several calls exist in an older and a V5 form, and the older
 * pattern is always tried first; a close-session statement disconnects and empties the buffer,
 * which ends the loop.
 */
package com.lanrotor.anywhere.controller;

import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWUser;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;
import com.lanrotor.anywhere.view.ANWCompatibilityActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

/**
 * Holds no instance state; every member is static and works on a StringBuffer that the two public
 * entry points create.
 */
public class ANWParseActionPull {
	
	//// ************ Constants **********************//

	private static final String TAG = "ParseActionPull";
	/**
	 * Statement separator; only used to skip past a statement that no parser recognised.
	 */
	private static final String SEP = ";";
	/**
	 * Public list of statement heads as plain strings, from long dotted forms such as
	 * parent.main.meeting.instance to the short calls such as aU, iU or rC that the parse methods
	 * below match.
	 */
	public static final String[] VALUES =new String[]{ "m.webConsole", "m.webConference", "parent.main.shortRefs",
		"p.peek.nextScriptSet", "parent.main.meeting.instance", "sInst", "sT", "p.meeting.attendanceReport", "sPC",
		"mR", "cC", "naC", "aU", "sI", "aL", "aH", "aR", "sRM", "iU", "rU", "mU", "iC", "rC", "mC", "iFo", "sD", "a",
		"dA", "startSharing", "aF", "stopSharing", "parent.main.closesession", "try{parent.main.closesession","try{parent.main.SessionIsOver" 
	};
    
	//// ************ Parse actions **********************//
	
	private static StringBuffer prepareActionString(String data) {
		// Returns a new buffer holding the cleaned action text without a leading shortRefs call or
		// star comment; the buffer is later consumed in place by the parse methods.
		StringBuffer mData = null;
		try {
			Matcher matcher;
			// Clean data
			data = ANWUtil.cleanData(data);
			mData = new StringBuffer(data);
			// Remove "parent.main.shortrefs(this);" initial string
			matcher = ANWUtil.regexPattern("^parent.main.shortRefs\\(this\\);", mData.toString());
			// The pattern is anchored with ^, so only a shortRefs call at the very start is
			// removed, never a later occurrence.
			mData = new StringBuffer(matcher.replaceAll(""));
			matcher = ANWUtil.regexPattern("^\\/(\\*+)\\/", mData.toString());
			mData = new StringBuffer(matcher.replaceAll(""));
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			// Any exception gives a null result rather than a partly cleaned buffer.
			mData = null;
		}
		return mData;
	}

	/**
	 * Scans only for the end of a session and returns true at the first statement that closes it;
	 * the three close parsers it calls also run disconnect, so a true result means the session has
	 * already been torn down.
	 */
	public static boolean parseCloseSessionAction(String action) {
		// Prepare string
		StringBuffer mData = prepareActionString(action);
		// Loop
		while (mData.length() > 0) {
			// Parse session is over
			if (parseCloseSession(mData) || parseCloseSessionTry(mData)|| parseSessionIsOver(mData))

 {
				// The matching parser has already emptied the buffer and disconnected, so nothing
				// after the close statement is read.
				return true;
			}
			// Skip to the next statement
			int i = mData.indexOf(SEP) + 1;
			// indexOf gives -1 when no separator is left, so i is 0; the buffer is then replaced
			// by an empty one and the substring below keeps it empty, ending the loop. For
			// "aU(true);sI(false);" the first pass leaves "sI(false);", the second leaves "", and
			// the method returns false.
			if (i == 0) {
				mData = new StringBuffer("");
			}
			// slice mData
			mData = new StringBuffer(mData.substring(i));
		}
		// Reached when the text holds no close-session statement at its head or after any
		// separator.
		return false;
	}

	/**
	 * Applies every recognised statement of one pull response in text order and logs how long that
	 * took in milliseconds.
	 */
	public static void parseActionPull(String action) {
		// For timing
		long startTime = System.currentTimeMillis();
		ANWDebug.log(TAG, "Timing for: " + action);
		// Prepare string
		StringBuffer mData = prepareActionString(action);
		ANWDebug.log(TAG, "MAIN > Read data:  " + mData.toString(), ANWDebug.eSeverityType.DEBUG);
		// Loop
		while (mData.length() > 0) {
			ANWDebug.log(TAG, "MAIN > Process data:  " + mData.toString(), ANWDebug.eSeverityType.DEBUG);
			// process next scriptset
			if (parseNextScriptSet(mData)
			// Dedicated actions
					|| parseStartSharing(mData) || parseAppShareFrame(mData) || parseStopSharing(mData)
					// Meeting actions actions
					|| parseMeetingInstanceID(mData) || parseMeetingInstanceIDV5(mData) || parseMeetingTitle(mData) || parseSendAttendanceReport(mData)
					|| parseMeetingRights(mData) || parseMeetingRightsV5(mData)
					// User actions
					|| parseInsertUser(mData) || parseInsertUserWebConfOnly(mData) || parseRemoveUser(mData) || parsePairingCode(mData)
					|| parseMergeUser(mData)
					// Audio actions
					|| parseAudioMuted(mData) || parseAudioLocked(mData) || parseAudioLockedV5(mData) || parseAudioOnHold(mData) || parseRecording(mData)
					|| parseShowRecordingMessage(mData)
					// Document actions
					|| parseInsertDoc(mData) || parseRemoveDoc(mData) || parseRemoveDocV5(mData) || parseMoveDoc(mData) || parseInsertFolder(mData) || parseShowDoc(mData)
					// Annotation actions
					|| parseAnnotate(mData) || parseDeleteAnnotation(mData)
					// Chat actions
					|| parseClearChat(mData) || parseAddChatV5(mData)
					// Session is closed action
					|| parseCloseSession(mData) || parseCloseSessionTry(mData)|| parseSessionIsOver(mData)
					// Switch interface
					|| parseSwitchInterface(mData)) {
				// Each parse method that returns true has deleted its matched statement, or the
				// whole buffer, so the loop always moves forward and ends.
				continue;
			}
			// Skip unknown statement up to the next separator
			int i = mData.indexOf(SEP) + 1;
			// An unrecognised statement is dropped together with its separator; for
			// "xY(1);aU(true);" i is 7 and "xY(1);" is logged and cut, leaving "aU(true);" for the
			// next pass. With no separator left, all remaining text is discarded.
			if (i == 0) {
				mData = new StringBuffer("");
			}
			// Hide log for performance if no data
			if (i != 0) {
				ANWDebug.log(TAG, "MAIN > Clean data: " + mData.substring(0, i), ANWDebug.eSeverityType.DEBUG);
			} else {
				ANWDebug.log(TAG, "MAIN > Clean all data", ANWDebug.eSeverityType.DEBUG);
			}
			// slice mData
			mData = new StringBuffer(mData.substring(i));
		}
	
		long stopTime = System.currentTimeMillis();
		// Elapsed wall-clock time in milliseconds between entry and the end of the loop.
		long elapsedTime = stopTime - startTime;
	    ANWDebug.log(TAG,"Timing : "+elapsedTime);
	}

	/**
	 * Handles p.peek.nextscriptset=N; by handing the digit string N to the pull service and then
	 * telling the controller a new script set arrived.
	 */
	private static boolean parseNextScriptSet(StringBuffer data) {
		boolean found = true;
		try {
			// p.peek.nextScriptset=64
			Matcher matcher = ANWUtil.regexPattern("^p.peek.nextscriptset=(\\d+);", data);
			if (matcher.find() && matcher.groupCount() > 0) {
				ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
				// The number is stored before the controller is notified, so the notification
				// comes after the update.
				ANWPullCommunication.getInstance.setNextScriptset(matcher.group(1));
				data.delete(0, matcher.group(0).length());
				// Runs after the statement is cut from the buffer.
				ANWController.getInstance().nextScriptSetReceived();
			} else {
				found = false;
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			found = false;
		}
		return found;
	}

	/**
	 * Handles parent.main.meeting.instance=N; and only the first ID received is kept; for
	 * parent.main.meeting.instance=429541867; group 1 is "429541867".
	 */
	private static boolean parseMeetingInstanceID(StringBuffer data) {
		boolean found = true;
		try {
			// parent.main.meeting.instance=429541867;
			Matcher matcher = ANWUtil.regexPattern("^parent.main.meeting.instance=(\\d+);", data);
			if (matcher.find() && matcher.groupCount() > 0) {
				ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
				// Update conference only if meetingId is empty
				if (ANWConference.getInstance().getMeetingID().length() == 0) {
					String meetingID = matcher.group(1);
					ANWConference.getInstance().setMeetingID(meetingID);
					// Setting the meeting ID is followed by a thumbnail request for content "0" of
					// type "WEL", and only on that first time.
					ANWController.getInstance().sendRequestSlideThumbnails("0", "WEL");
				}
				// The statement is consumed whether or not the ID was applied, so a repeated
				// instance statement is silently absorbed.
				data.delete(0, matcher.group(0).length());
			} else {
				found = false;
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			found = false;
		}
		return found;
	}
	
	/**
	 * V5 form sInst(N); that behaves like parseMeetingInstanceID but also records N as the welcome
	 * page meeting ID.
	 */
	private static boolean parseMeetingInstanceIDV5(StringBuffer data) {
		boolean found = true;
		try {
			// sInst(429541867);
			Matcher matcher = ANWUtil.regexPattern("^sInst\\((\\d+)\\);", data);
			if (matcher.find() && matcher.groupCount() > 0) {
				ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
				// Update conference only if meetingId is empty
				if (ANWConference.getInstance().getMeetingID().length() == 0) {
					String meetingID = matcher.group(1);
					ANWConference.getInstance().setMeetingID(meetingID);
					// The same digits serve as both the meeting ID and the welcome page meeting
					// ID.
					ANWConference.getInstance().setWelcomePageMeetingID(meetingID);
					ANWController.getInstance().sendRequestSlideThumbnails("0", "WEL");
				}
				data.delete(0, matcher.group(0).length());
			} else {
				found = false;
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			found = false;
		}
		return found;
	}

	/**
	 * Handles sT('...'); and stores the quoted text as the meeting title; this method has no try
	 * block.
	 */
	private static boolean parseMeetingTitle(StringBuffer data) {
		boolean found = true;

		// sT('Meeting title');
		Matcher matcher = ANWUtil.regexPattern("^sT\\('([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			// The quoted-text pattern accepts any character but a quote or backslash, plus
			// backslash pairs, so sT('Bob\'s call'); stores Bob\'s call with its backslash kept.
			ANWConference.getInstance().setMeetingTitle(matcher.group(1));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}

		return found;
	}
	
	/**
	 * Recognises p.meeting.attendanceReport=true; or =false; so it is not treated as unknown, and
	 * discards it after logging; the flag is not passed on.
	 */
	private static boolean parseSendAttendanceReport(StringBuffer data) {
		boolean found = false;

		// p.meeting.attendanceReport=true;
		Matcher matcher = ANWUtil.regexPattern("^p.meeting.attendanceReport\\=(true|false);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			// Unlike most parsers here, found starts false and becomes true only after the
			// statement is cut.
			data.delete(0, matcher.group(0).length());
			found = true;
		} 
		return found;
	}
	

	/**
	 * Older meeting-rights form with 14 captured fields; only fields 3, 5, 8, 9, 10 and 14 are
	 * passed on, and it is tried before parseMeetingRightsV5.
	 */
	private static boolean parseMeetingRights(StringBuffer data) {
		boolean found = true;
		try {
			// Fields 6 and 8 to 10 accept -1, and exactly one space precedes the quoted field 13;
			// any other spacing makes the statement fall through to the V5 form or be skipped.
			Matcher matcher = ANWUtil
					.regexPattern(
							"^mR\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+|-1),(\\d+),(\\d+|-1),(\\d+|-1),(\\d+|-1),(\\d+),(true|false), '(\\d+|-1)',(true|false)\\);",
							data);

			if (matcher.find() && matcher.groupCount() > 0) {
				ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
				// Field 8 is the lock flag; "1" gives true while "0" and "-1" both give false.
				ANWDebug.log(TAG, "Lock state: " + matcher.group(8) + " => " + "1".equals(matcher.group(8)));
				// Fields 3 and 5 are parsed as ints; fields 8, 9 and 10 become booleans only when
				// they equal "1"; field 14 is the literal true or false.
				ANWController.getInstance().setMeetingRightsOrderReceived(Integer.parseInt(matcher.group(3)),
						Integer.parseInt(matcher.group(5)), "1".equals(matcher.group(8)),
						"1".equals(matcher.group(9)), "1".equals(matcher.group(10)), 
						Boolean.valueOf(matcher.group(14)));
                // Show the pending join call popup once
				if (ANWConference.getInstance().hasToShowJoinTheCall()) {
					// The pending join-call prompt set by parseInsertUser is shown on the first
					// rights statement only, because the flag is cleared right after.
					ANWController.getInstance().showJoinCall();
					ANWConference.getInstance().setHasToShowJoinTheCall(false);
				}
				data.delete(0, matcher.group(0).length());
			} else {
				found = false;
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			found = false;
		}
		return found;
	}
	
	/**
	 * V5 meeting-rights form with 17 fields: an unquoted escaped-text field 9 and an extra
	 * trailing boolean shift the used fields to 3, 5, 10, 11, 12 and 16.
	 */
	private static boolean parseMeetingRightsV5(StringBuffer data) {
		boolean found = true;
		try {
			ANWController controller = ANWController.getInstance();
			ANWConference conference = ANWConference.getInstance();
			// Field 9 uses the escaped-text pattern without quotes, so it may contain commas; the
			// following digit fields still fix where the lock fields 10 to 12 sit.
			Matcher matcher = ANWUtil.regexPattern(
					"^mR\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+|-1),(\\d+),(\\d+),([^'\\\\]*(?:\\\\.[^'\\\\]*)*),(\\d+|-1),(\\d+|-1),(\\d+|-1),(\\d+),(true|false), " +
					"'(\\d+|-1)',(true|false),(true|false)\\);",
					data);
			if (matcher.find() && matcher.groupCount() > 0) {
				ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
				ANWDebug.log(TAG, "Lock state: " + matcher.group(10) + " => " + "1".equals(matcher.group(10)));
				// Same mapping as the older form: for fields 10, 11, 12 set to 1, 0, -1 the three
				// flags are true, false, false.
				controller.setMeetingRightsOrderReceived(Integer.parseInt(matcher.group(3)),
						Integer.parseInt(matcher.group(5)), "1".equals(matcher.group(10)),
						"1".equals(matcher.group(11)), "1".equals(matcher.group(12)), 
						Boolean.valueOf(matcher.group(16)));
                // Show the pending join call popup once
				if (conference.hasToShowJoinTheCall()) {
					controller.showJoinCall();
					conference.setHasToShowJoinTheCall(false);
				}
				data.delete(0, matcher.group(0).length());
			} else {
				found = false;
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			found = false;
		}
		return found;
	}
	

	/**
	 * Handles cC(); by asking the controller to clear all chat messages.
	 */
	private static boolean parseClearChat(StringBuffer data) {
		boolean found = false;
		// cC(); 
		Matcher matcher = ANWUtil.regexPattern("^cC\\(\\);", data);
		if (matcher.find()) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().clearChatMessagesOrderReceived();
			data.delete(0, matcher.group(0).length());
			found = true;
		}
		return found;
	}

	/**
	 * Handles naC(...) chat messages; the recipient fields may be null, a number or a negative
	 * number, and the time is a Date(...) call or null.
	 */
	private static boolean parseAddChatV5(StringBuffer data) {
		boolean found = false;
		// naC(1, 'Kitty', null, null, 'Hello Kitty', Date(2016, 2, 3, 15, 35, 9, 000));
		// naC(1, 'Kitty', -1, -1, 'Hello Kitty3', Date(2016, 2, 3, 15, 35, 9, 000));
		Matcher matcher = ANWUtil.regexPattern("^naC\\((\\d+), '([^'\\\\]*(?:\\\\.[^'\\\\]*)*)', (null|\\d+|-\\d+), (null|\\d+|-\\d+), '([^'\\\\]*(?:\\\\.[^'\\\\]*)*)', " 
												+ "(Date\\(\\d+, \\d+, \\d+, \\d+, \\d+, \\d+, \\d+\\)|null)\\);",data);
		
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			String senderId = matcher.group(1);
			String senderName = matcher.group(2);
			String recipientUserId = matcher.group(3);
			// The text null becomes a Java null, so a message with no recipient counts as public.
			if (recipientUserId.equals("null")) {
				recipientUserId = null;
			}
			String recipientUserId2 = matcher.group(4);
			if (recipientUserId2.equals("null")) {
				recipientUserId2 = null;
			}
			String chatMessage = matcher.group(5);
			// A recipient marks the message private; -1 addresses moderators and -2 presenters.
			// For naC(1, 'Kitty', -1, -1, 'Hi', null); the message is private and to moderators,
			// not to presenters.
			Boolean isPrivateMessage = (recipientUserId != null);
			Boolean isToModerators = (recipientUserId != null && recipientUserId.equals("-1"));
			Boolean isToPresenters = (recipientUserId != null && recipientUserId.equals("-2"));
			// The time is passed on as matched, so it is either the full Date(...) text or the
			// string null.
			String chatTime = matcher.group(6);
			ANWController.getInstance().addChatMessageOrderReceivedV5(senderId, senderName, chatMessage, 
																	 recipientUserId, recipientUserId2, isPrivateMessage, 
																	 chatTime, isToModerators, isToPresenters);
			data.delete(0, matcher.group(0).length());
			found = true;
		}
		return found;
	}
	

	/**
	 * Matches the prefix parent.main.closesession(true) without needing a separator, disconnects,
	 * and empties the buffer so everything after it is dropped.
	 */
	private static boolean parseCloseSession(StringBuffer data) {
		boolean session = false;
		// "parent.main.closesession(true);
		Matcher matcher = ANWUtil.regexPattern("^parent.main.closesession\\(true\\)", data);
		if (matcher.find()) {
			// disconnect runs before the buffer is cleared and catches its own exceptions, so the
			// buffer is emptied even if tearing down fails.
			disconnect();
			// Clearing the whole buffer ends the loop in both parseActionPull and
			// parseCloseSessionAction; the empty append that follows changes nothing.
			data.delete(0, data.length());
			data.append("");
			session = true;
		}
		return session;
	}

	private static boolean parseCloseSessionTry(StringBuffer data) {
		boolean session = false;
		// "try{parent.main.closesession(true);
		Matcher matcher = ANWUtil.regexPattern("^try\\{parent.main.closesession\\(true\\)", data);
		if (matcher.find()) {
			disconnect();
			data.delete(0, data.length());
			data.append("");
			session = true;
		}
		return session;
	}
	/**
	 * Matches try{parent.main.SessionIsOver( whatever its argument is, then disconnects and drops
	 * the rest of the text.
	 */
	private static boolean parseSessionIsOver(StringBuffer data) {
		boolean session = false;
		// "try{parent.main.SessionIsOver(log);
		Matcher matcher = ANWUtil.regexPattern("^try\\{parent.main.SessionIsOver\\(",
				data);
		if (matcher.find()) {
			disconnect();
			data.delete(0, data.length());
			data.append("");
			session = true;
		}
		return session;
	}
	
	/**
	 * Handles aU(true|false); by passing the muted state to the controller.
	 */
	private static boolean parseAudioMuted(StringBuffer data) {
		boolean found = true;
		// aU(false);
		Matcher matcher = ANWUtil.regexPattern("^aU\\((true|false)\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().audioMutedOrderReceived(Boolean.valueOf(matcher.group(1)));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Older audio-lock form with a boolean argument; tried before the V5 numeric form, which it
	 * never matches.
	 */
	private static boolean parseAudioLocked(StringBuffer data) {
		boolean found = true;
		// aL(true);
		Matcher matcher = ANWUtil.regexPattern("^aL\\((true|false)\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().audioLockedOrderReceived(Boolean.valueOf(matcher.group(1)));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}
	
	/**
	 * V5 audio-lock form with a possibly negative whole number.
	 */
	private static boolean parseAudioLockedV5(StringBuffer data) {
		boolean found = true;
		// aL(0);
		// aL(-2);
		Matcher matcher = ANWUtil.regexPattern("^aL\\((\\d+|-\\d+)\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			// Only 0 means unlocked: aL(0); gives false, while aL(1); and aL(-2); give true.
			ANWController.getInstance().audioLockedOrderReceived(!matcher.group(1).equals("0"));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles aH(true|false); by passing the on-hold state to the controller.
	 */
	private static boolean parseAudioOnHold(StringBuffer data) {
		boolean found = true;
		// aH(false);
		Matcher matcher = ANWUtil.regexPattern("^aH\\((true|false)\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().audioOnHoldOrderReceived(Boolean.valueOf(matcher.group(1)));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles aR(status,type,number); where status and type are single digits; the third number
	 * may hold dots and is matched but not used.
	 */
	private static boolean parseRecording(StringBuffer data) {
		boolean found = true;
		try {
			// aR(0,1,1462361227.6431);
			Matcher matcher = ANWUtil.regexPattern("^aR\\((\\d),(\\d)\\,(\\d+\\.*\\d*)\\);", data);
			// For aR(1,2,1462361227.6431); status is 1 and type 2, which is the only pair that can
			// trigger the recording prompt.
			if (matcher.find() && matcher.groupCount() > 0) {
				ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
				int status = Integer.parseInt(matcher.group(1));
				int type = Integer.parseInt(matcher.group(2));
				ANWController.getInstance().recordingOrderReceived(status, type);
				//if user is moderator and the first time audio recording is on, then
				//popup recording
				if (ANWConference.getInstance().userIsModerator()
						&& ANWConference.getInstance().hasToShowRecording()
						&& status == 1 && type == 2) {
					// The prompt appears once, only for a moderator, because the flag is cleared
					// right after showing it.
					ANWController.getInstance().showRecording();
					ANWConference.getInstance().setHasToShowRecording(false);
				}
				data.delete(0, matcher.group(0).length());
			} else {
				found = false;
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			found = false;
		}
		return found;
	}
	

	/**
	 * Recognises sRM(d,true|false,true|false); where d is one digit, possibly negative, and
	 * discards it after logging so it is not skipped as unknown.
	 */
	private static boolean parseShowRecordingMessage(StringBuffer data) {
		boolean found = false;
		try {
			// sRM(1,true,false);
			Matcher matcher = ANWUtil.regexPattern("^sRM\\((\\d|-\\d),(true|false),(true|false)\\);", data);
			if (matcher.find() && matcher.groupCount() > 0) {
				ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
				data.delete(0, matcher.group(0).length());
				found = true;
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
		return found;
	}


	/**
	 * Handles the full iU user statement with 16 fields: creates or updates the user, keeps track
	 * of the local user, its role and PIN, and refreshes the user list and controls.
	 */
	private static boolean parseInsertUser(StringBuffer data) {
		boolean found = true;
		try {
			ANWConference conference = ANWConference.getInstance();
			ANWController controller = ANWController.getInstance();
			// iU('2','User',2,true,10, *, '2013-11-28-07-33-18',
			String regEx = "^iU\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),(true|false),(\\d+),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),'(\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}'),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d{1}),(false|true),(false|true),(false|true),(false|true),(false|true),'(|-\\d+)'\\);";
			// Field 7 is one digit parsed as the call type; field 10 is one digit kept as text;
			// field 16 is a quoted empty string or a negative number.
			Matcher matcher = ANWUtil.regexPattern(regEx, data);
			if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Insert user:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
                String userId = matcher.group(1);
                // remove backslash from userName
                String userName = matcher.group(2).replace("\\'", "'");
                String userRole = matcher.group(3);
                Boolean me = Boolean.valueOf(matcher.group(4));
                String docRights = matcher.group(5);
                String phone = matcher.group(6);
                int callType = Integer.parseInt(matcher.group(7));
                String arrival = matcher.group(8);
                String comment = matcher.group(9);
                String subConfIndex = matcher.group(10);
                Boolean muted = Boolean.valueOf(matcher.group(11));
                Boolean talking = Boolean.valueOf(matcher.group(12));
                Boolean holdOn = Boolean.valueOf(matcher.group(13));
                Boolean intercepted = Boolean.valueOf(matcher.group(14));
                Boolean moving = Boolean.valueOf(matcher.group(15));
                String nextQA = matcher.group(16);

				// The statement is cut before any model change, so the buffer already points past
				// it while the user is updated.
				data.delete(0, matcher.group(0).length());

				// Get or create user
				ANWUser user = conference.getUser(userId, true);
				if (me) {
					// Must run before setMyWebUserID: the prompt is scheduled only when no web
					// user ID was stored before this statement.
					conference.setHasToShowJoinTheCall(ANWUtil.isEmpty(conference.getMyWebUserID()));//show join the call popup later if there is no webuserId
					conference.setMyWebUserID(userId);
					conference.setMyUserName(userName);
					// User is a moderator
					if (("0".equals(userRole) || "2".equals(userRole)) && !user.isModerator() && !user.isPresenter()) {
						ANWDebug.log(TAG, "User is now moderator");
						controller.userIsNowModerator(true);
					// User is not a moderator anymore
					} else if ("1".equals(userRole) && (user.isModerator() || user.isPresenter())) {
						ANWDebug.log(TAG, "User is not moderator anymore");
						controller.userIsNowModerator(false);
					}
					// Set PIN depending on user role
					if (ANWUtil.isEmpty(ANWConstant.PPIN)) {
						if ("0".equals(userRole)) {
							// Request PPIN
							controller.requestParticipantPIN();
						} else {
							// For every role other than "0" the participant PIN is simply the
							// conference PIN.
							ANWConstant.PPIN = ANWConstant.PIN;
						}
					}
				}
				// User attributes
				user.setUserName(userName);
				user.setMe(me);
				user.setUserRole(userRole);
				user.setDocRights(docRights);
				user.setPhone(phone);
				user.setCallType(callType);
				// User audio connection id
				if (callType != 0) {
					// A call type of 0 leaves the audio user ID unchanged; any other value links
					// the audio side to this user ID.
					user.setAudioUserID(userId);
				}
				// User connected
				if (!conference.userExists(userId)) {
					// The controller hears of a connection only when the conference does not
					// already list this ID.
					controller.userConnected(userId);
				}
				// Update conference controls
				controller.conferenceControlsUpdated();
				// Conference attributes
				user.setArrival(arrival);
				user.setComment(comment);
				user.setSubConfIndex(subConfIndex);
				user.setMoving(moving);
				user.setMuted(muted);
				user.setTalking(talking);
				user.setHoldOn(holdOn);
				user.setIntercepted(intercepted);
				user.setNextQA(nextQA);
				// If user is not a participant, add it to users list
				if (conference.userIsModerator() || conference.userIsPresenter() || conference.userListAllowed()) {
					// The list is only updated when the local user is moderator or presenter, or
					// when the conference allows the list for everyone.
					conference.updateUser(user);
					controller.iUOrderReceived(user.getUserID());
				}
				// Notify new user role to activities register to that
				if (me) {
					// Runs after all attributes are set, so the controller receives the final role
					// of the local user.
					controller.userRoleSetted(user.getUserRole());
				}
			} else {
				found = false;
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			found = false;
		}
		return found;
	}
	
	// Parse iU for webconference only mode
	private static boolean parseInsertUserWebConfOnly(StringBuffer data) {
		// Handles the short iU form with five fields, used in web-conference-only mode; since the
		// full form is tried first, only statements ending right after the fifth field reach here.
		boolean found = true;
		try {
			ANWConference conference = ANWConference.getInstance();
			ANWController controller = ANWController.getInstance();
			// iU('4','User',2,false,0);
			String regEx = "^iU\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),(true|false),(\\d+)\\);";
			Matcher matcher = ANWUtil.regexPattern(regEx, data);
			if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
                String userId = matcher.group(1);
                // Unlike the full form, the name keeps any backslash escapes as sent, and field 5
                // is matched but not read.
                String userName = matcher.group(2);
                String userRole = matcher.group(3);
                boolean me = Boolean.valueOf(matcher.group(4));

				// Get or create user
				ANWUser user = conference.getUser(userId, true);
				user.setUserName(userName);
				// 9:05:07 on 3 March 2016 becomes "2016-03-03-09-05-07". This uses the device's
				// local time.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				String formattedDate = df.format(new Date());
				user.setArrival(formattedDate);
				user.setMe(me);
				// Here the local user's IDs are copied from the user object after its name was set
				// above.
				if (me) {
					conference.setMyWebUserID(user.getUserID());
					conference.setMyUserName(user.getUserName());
					// User is a moderator
					if (("0".equals(userRole) || "2".equals(userRole)) && !user.isModerator() && !user.isPresenter()) {
						controller.userIsNowModerator(true);
					// User is not a moderator anymore
					} else if ("1".equals(userRole) && (user.isModerator() || user.isPresenter())) {
						controller.userIsNowModerator(false);
					}
					// Set PIN depending on user role
					if ("0".equals(userRole)) {
						// Request PPIN
						controller.requestParticipantPIN();
					} else {
						// Unlike the full form, the PIN is reset on every statement for the local
						// user, not only when PPIN is empty.
						ANWConstant.PPIN = ANWConstant.PIN;
					}
				}
				// The role is stored after the moderator checks, so those checks compare against
				// the previous role.
				user.setUserRole(userRole);
				// User connected
				if (!conference.userExists(userId)) {
					controller.userConnected(userId);
				}
				// Update conference controls
				controller.conferenceControlsUpdated();
				// If user is not a participant, add it to users list
				if (conference.userIsModerator() || conference.userIsPresenter()
						|| conference.userListAllowed()) {
					conference.updateUser(user);
					controller.iUOrderReceived(user.getUserID());
				}
				// Notify new user role to activities register to that
				if (me) {
					controller.userRoleSetted(user.getUserRole());
				}
				// Here the statement is cut only after the model updates, so an exception leaves
				// it in the buffer for the main loop to skip.
				data.delete(0, matcher.group(0).length());
			} else {
				found = false;
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			found = false;
		}
		return found;
	}
	
	

	/**
	 * Handles rU('id'); by removing the user and then refreshing the conference controls.
	 */
	private static boolean parseRemoveUser(StringBuffer data) {
		boolean found = true;
		// rU('2');
		Matcher matcher = ANWUtil.regexPattern("^rU\\('(\\d+)'\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Remove user:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().removeUserOrderReceived(matcher.group(1));
			ANWController.getInstance().conferenceControlsUpdated();
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles sPC(n, 'digits#'); only the quoted code, with its trailing #, is passed on, for
	 * example 161586#.
	 */
	private static boolean parsePairingCode(StringBuffer data) {
		boolean found = false;
		// sPC(5004, '161586#');
		Matcher matcher = ANWUtil.regexPattern("^sPC\\((\\d+), '(\\d+\\#)'\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Pairing code:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			// The leading number of the statement is matched but not used.
			ANWController.getInstance().pairingCodeUpdated(matcher.group(2));
			data.delete(0, matcher.group(0).length());
			found = true;
		}
		return found;
	}

	/**
	 * Handles mU('a','b'); passing both IDs to the controller in the order sent.
	 */
	private static boolean parseMergeUser(StringBuffer data) {
		boolean found = true;
		// mU('2','1');
		Matcher matcher = ANWUtil.regexPattern("^mU\\('(\\d+)','(\\d+)'\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Merge user:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().mergeUser(matcher.group(1), matcher.group(2));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles iC(...) for a new document, requesting thumbnails for its content ID and type.
	 */
	private static boolean parseInsertDoc(StringBuffer data) {
		boolean found = true;
		// Fields are content ID, escaped name, word type, a literal null, a quoted number, and a
		// last argument that is a quoted number, null, or nothing, since the doubled bar adds an
		// empty alternative.
		Matcher matcher = ANWUtil
				.regexPattern(
						"^iC\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)','(\\w+)',null,('[\\d]+'),('[\\d]+'||null)\\);",
						data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Insert document:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			String contentValue = matcher.group(1);
			String contentType = matcher.group(3);
			// used for request
			ANWDebug.log(TAG, "Content value: " + contentValue);
			ANWDebug.log(TAG, "Content type: " + contentType);
			// The same tablet check appears in parseStartSharing; it only applies while the local
			// user is not in audio mode as set by parseSwitchInterface.
			if (ANWCompatibilityActivity.isTablet && !ANWConference.getInstance().getUserAudioMode()) {
				ANWController.getInstance().switchConsole(true);
			}
			ANWController.getInstance().sendRequestSlideThumbnails(contentValue, contentType);
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Older remove-document form rC('id'); tried before the V5 form with its extra boolean.
	 */
	private static boolean parseRemoveDoc(StringBuffer data) {
		boolean found = true;
		// rC('33973');
		Matcher matcher = ANWUtil.regexPattern("^rC\\('(\\d+)'\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Remove document:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().removeSlideThumbnail(matcher.group(1));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}
	/**
	 * V5 form rC('id',true|false); the boolean is matched but not used.
	 */
	private static boolean parseRemoveDocV5(StringBuffer data) {
		boolean found = true;
		// rC('33973',false);
		Matcher matcher = ANWUtil.regexPattern("^rC\\('(\\d+)',(true|false)\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().removeSlideThumbnail(matcher.group(1));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles mC('id',position,...); moving the thumbnail to the given numeric position; the third
	 * argument is matched but not used.
	 */
	private static boolean parseMoveDoc(StringBuffer data) {
		boolean found = true;
		// mC('33973',0,null);
		Matcher matcher = ANWUtil.regexPattern("^mC\\('(\\d+)',(\\d+),('(\\d+)'||null)\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			for (int i = 0; i < matcher.groupCount(); i++) {
				ANWDebug.log(TAG, "i = " + i + " => " + matcher.group(i));
			}
			// The position is parsed as an int, so mC('33973',0,null); moves document 33973 to
			// position 0.
			ANWController.getInstance().moveSlideThumbnail(matcher.group(1), Integer.parseInt(matcher.group(2)));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles iFo('id','name'); by creating a folder with that ID and name, the name keeping any
	 * backslash escapes.
	 */
	private static boolean parseInsertFolder(StringBuffer data) {
		boolean found = true;
		// iFo('26719','New Folder');
		Matcher matcher = ANWUtil.regexPattern("^iFo\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			for (int i = 0; i < matcher.groupCount(); i++) {
				ANWDebug.log(TAG, "i = " + i + " => " + matcher.group(i));
			}
			ANWController.getInstance().insertFolder(matcher.group(1), matcher.group(2));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles sD('id',n,'type',extra); by requesting the slide for the content ID and type.
	 */
	private static boolean parseShowDoc(StringBuffer data) {
		boolean found = true;
		// sD('26721',0,'',null);
		Matcher matcher = ANWUtil.regexPattern("^sD\\('(\\d+)',(\\d+),'(|\\w+)',(''|null|'[\\d]+')\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			String contentValue = matcher.group(1);
			String contentType = matcher.group(3);
			ANWDebug.log(TAG, "SLIDE CONTENT VALUE = " + contentValue);
			ANWDebug.log(TAG, "SLIDE CONTENT TYPE = " + contentType);
			// The type may be the empty string, as in sD('26721',0,'',null); where an empty type
			// is passed on.
			ANWController.getInstance().sendRequestSlide(contentValue, contentType);
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles a(...) annotation statements and hands a new ANWAnnotation to the controller.
	 */
	private static boolean parseAnnotate(StringBuffer data) {
		boolean found = true;

		// Fields are an int, a quoted number, a quoted word_number ID, a quoted color starting
		// with #, two numbers that may be negative or decimal, two more that may also be null, and
		// escaped text. For a(3,'12','12_4','#ff0000',10,-2.5,null,null,'hi'); only 3 becomes an
		// int and the other fields stay text.
		Matcher matcher = ANWUtil
				.regexPattern(
						"^a\\(([\\d]+),'([\\d]+)','([\\w\\d]+\\_[\\d]+)','(#[\\d\\w]+)',([\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+|[\\-\\d]+\\.[\\d]+),([\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+|[\\-\\d]+\\.[\\d]+),(null|[\\-\\d]+|[\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+\\.[\\d]+),(null|[\\-\\d]+|[\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+\\.[\\d]+),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);",
						data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWDebug.log(TAG, data.toString());
			ANWController.getInstance().addAnnotation(
					new ANWAnnotation(Integer.parseInt(matcher.group(1)), matcher.group(2), matcher.group(3), matcher
							.group(4), matcher.group(5), matcher.group(6), matcher.group(7), matcher.group(8), matcher
							.group(9)));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	private static boolean parseDeleteAnnotation(StringBuffer data) {
		// dA table_column, id (dA('13343','13343_31'. The value is '' when
		// character & is found, so the annotation should be removed from screen
		// clearing canvas)
		boolean found = true;
		// The second argument is either digits_digits or empty, and both values are passed on as
		// text.
		Matcher matcher = ANWUtil.regexPattern("^dA\\('(\\d+)','(\\d+\\_\\d+|)'\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().deleteAnnotation(matcher.group(1), matcher.group(2));
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles startSharing('a','b'); the two IDs are matched but not used before application
	 * sharing starts.
	 */
	private static boolean parseStartSharing(StringBuffer data) {
		boolean found = true;
		// startSharing('[\d]+','[\d]+');
		Matcher matcher = ANWUtil.regexPattern("^startSharing\\('(\\d+)','(\\d+)'\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			// If tablet, switch console if audio-only
			if (ANWCompatibilityActivity.isTablet && !ANWConference.getInstance().getUserAudioMode()) {
				// The console switch happens before application sharing starts.
				ANWController.getInstance().switchConsole(true);
			}
			// Action
			ANWController.getInstance().startAppShare();
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * Handles aF(...) frames of a shared application, passing image, position, keyframe flag and
	 * cursor to the controller.
	 */
	private static boolean parseAppShareFrame(StringBuffer data) {
		boolean found = false;
		// The file name may end in .png, .jpg or .jpeg, may be empty through the doubled bar, or
		// may be a single dot; a comma and whitespace separate every argument after the image X.
		Matcher matcher = ANWUtil.regexPattern(
				"^aF\\('([\\w\\d]+\\.png|[\\w\\d]+\\.jpg||[\\w\\d]+\\.jpeg|\\.)',([\\d]+),\\s([\\d]+),"
				+ "\\s(true|false),\\s'([\\w\\d]+)',\\s([\\d]+|\\-[\\d]+),\\s([\\d]+|\\-[\\d]+)\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			String filename = matcher.group(1);
			int imgX = Integer.parseInt(matcher.group(2));
			int imgY = Integer.parseInt(matcher.group(3));
			boolean keyframe = Boolean.valueOf(matcher.group(4));
			// A single dot is passed on like a file name but is not logged as a new frame.
			if (!filename.equals(".")) {
				ANWDebug.log(TAG, String.format("NEW AppShareFrame: %1$s, %2$d, %3$d, %4$B", filename, imgX, imgY,
						keyframe));
			}
			// The cursor type is lowercased, so 'Arrow' and 'ARROW' reach the controller as arrow.
			String cursorType = matcher.group(5).toLowerCase();
			int cursorX = Integer.parseInt(matcher.group(6));
			int cursorY = Integer.parseInt(matcher.group(7));
			ANWController.getInstance()
					.sendRequestAppShare(filename, imgX, imgY, keyframe, cursorType, cursorX, cursorY);
			data.delete(0, matcher.group(0).length());
			found = true;
		}
		return found;
	}

	/**
	 * Handles stopSharing(); by stopping application sharing.
	 */
	private static boolean parseStopSharing(StringBuffer data) {
		boolean found = false;
		// stopSharing();
		Matcher matcher = ANWUtil.regexPattern("^stopSharing\\(\\);", data);
		if (matcher.find()) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().stopAppShare();
			data.delete(0, matcher.group(0).length());
			found = true;
		}
		return found;
	}
	
	/**
	 * Handles sI(true|false); storing whether the local user is in audio mode.
	 */
	private static boolean parseSwitchInterface(StringBuffer data) {
		boolean found = true;
		// sI(true);
		Matcher matcher = ANWUtil.regexPattern("^sI\\((true|false)\\);", data);
		if (matcher.find() && matcher.groupCount() > 0) {
			ANWDebug.log(TAG, "Read data:  " + matcher.group(0), ANWDebug.eSeverityType.INFO);
			boolean audioMode = Boolean.valueOf(matcher.group(1));
			// This flag is what the tablet checks in parseInsertDoc and parseStartSharing read
			// before switching the console.
			ANWConference.getInstance().setUserAudioMode(audioMode);
			data.delete(0, matcher.group(0).length());
		} else {
			found = false;
		}
		return found;
	}

	//// ************ End Parse actions **********************//

	// ************* Disconnect **************//

	private static void disconnect() {
		// Steps run in order: stop the pull service, shut down the HTTP client, then tell the
		// controller the session closed; an exception in any step is logged and skips the steps
		// after it.
		try {
			ANWDebug.log(TAG, "Disconnect");
			// Stop service
			ANWPullCommunication.getInstance.stopPullService();
			// Close anywhere thread
			ANWHttpClientManager.shutdown();
			// Session is closed
			ANWController.getInstance().sessionClosed();
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

}
