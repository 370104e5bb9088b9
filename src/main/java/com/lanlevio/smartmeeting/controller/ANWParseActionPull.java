package com.lanlevio.smartmeeting.controller;

import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWUser;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;
import com.lanlevio.smartmeeting.view.ANWCompatibilityActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

/**
 * Parse actions pull received by the communication plugin
 */
public class ANWParseActionPull
{
	//******************************************************************************
	// PRIVATE PROPERTIES

	private static final String TAG = "ParseActionPull";
	/**
	 * Used only to skip text that no parser recognises; it does not respect quotes.
	 */
	private static final String SEP = ";";

	//******************************************************************************
	// PUBLIC PROPERTIES

	public static final String[] VALUES = new String[] {"m.webConsole", "m.webConference", "parent.main.shortRefs",
		"p.peek.nextScriptSet", "parent.main.meeting.instance", "sInst", "sT", "p.meeting.attendanceReport", "sPC",
		"mR", "cC", "naC", "aU", "sI", "aL", "aH", "aR", "sRM", "iU", "rU", "mU", "iC", "rC", "mC", "iFo", "sD", "a",
		"dA", "startSharing", "aF", "stopSharing", "parent.main.closesession", "try{parent.main.closesession",
		"try{parent.main.SessionIsOver"
	};

	//******************************************************************************
	// PRIVATE METHODS

	private static StringBuffer prepareActionString(String data)
	{
		// Stays null if cleaning throws; the exception is only logged.
		StringBuffer mData = null;
		try
		{
			Matcher targetMatcher = ANWUtil.regexPattern("^parent.main.shortRefs\\(this\\);", new StringBuffer(ANWUtil.cleanData(data)).toString());
			String target = targetMatcher.replaceAll("");

			Matcher mCleanStringMatcher = ANWUtil.regexPattern("^\\/(\\*+)\\/", new StringBuffer(target).toString());
			mData = new StringBuffer(mCleanStringMatcher.replaceAll(""));
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
		}
		return mData;
	}

	/**
	 * Parse the initial logon response, looking for a close session control duing the logon process
	 * @param data check for a close session control
	 * @return true if a closeSession control has been found, otherwise false
	 */
	public static boolean parseCloseSessionAction(String data)
	{
		// A match here is acted on, not only detected: the close-session parsers call disconnect()
		// and empty the buffer. All other commands in the data are skipped and never run.
		boolean found = false;
		// Clean the received data
		StringBuffer mData = prepareActionString(data);

		// Loop until the data has been consumed
		while (mData.length() > 0)
		{
			// Look for the closeSession controls
			if (parseCloseSession(mData) || parseCloseSessionTry(mData) || parseSessionIsOver(mData))
			{
				// We found a closeSession control
				found = true;
				// We're done if we found a closeSession control.
				break;
			}
			// Otherwise, continue looking for the closeSession control by cleaning up the data being parsed
			int finalPos = mData.indexOf(SEP) + 1;
			// Same skipping rule as parseActionPull: drop through the next ';', or everything when
			// none is left, so each segment's head gets tested in turn.
			if (finalPos == 0)
			{
				mData = new StringBuffer("");
			}
			// Consume the data being parsed up to the separator for which no controls were found
			mData = new StringBuffer(mData.substring(finalPos));
		}
		return found;
	}

	/**
	 * Main parse function, where every action must be managed
	 * All received data is comming in data string param
	 * @param data Input string with the commands
	 */
	public static void parseActionPull(String data)
	{
		long timeBeforeParse = System.currentTimeMillis();
		ANWDebug.log(TAG, "Timing for: " + data);

		//Clean the received data
		StringBuffer mData = prepareActionString(data);
		ANWDebug.log(TAG, "MAIN > Read data:  " + mData.toString(), ANWDebug.eSeverityType.DEBUG);

		//Loop until the data has been consumed
		while (mData.length() > 0)
		{
			// Every parser is anchored with ^ and looks only at the head of the buffer, and ||
			// stops at the first one that matches. A parser that returns true must have removed
			// text from the head, or emptied the buffer as the close-session ones do, otherwise
			// this loop never ends. The older and V5 forms of mR, iU, aL and rC differ in argument
			// count or type, so at most one of each pair matches a given command.
			ANWDebug.log(TAG, "MAIN > Process data:  " + mData.toString(), ANWDebug.eSeverityType.DEBUG);

			//Break as soon as one of the controls is found
			if ((parseNextScriptSet(mData))
				|| (parseStartSharing(mData))
				|| (parseAppShareFrame(mData))
				|| (parseStopSharing(mData))
				|| (parseMeetingInstanceID(mData))
				|| (parseMeetingInstanceIDV5(mData))
				|| (parseMeetingTitle(mData))
				|| (parseSendAttendanceReport(mData))
				|| (parseMeetingRights(mData))
				|| (parseMeetingRightsV5(mData))
				|| (parseInsertUser(mData))
				|| (parseInsertUserWebConfOnly(mData))
				|| (parseRemoveUser(mData))
				|| (parsePairingCode(mData))
				|| (parseMergeUser(mData))
				|| (parseAudioMuted(mData))
				|| (parseAudioLocked(mData))
				|| (parseAudioLockedV5(mData))
				|| (parseAudioOnHold(mData))
				|| (parseRecording(mData))
				|| (parseShowRecordingMessage(mData))
				|| (parseInsertDoc(mData))
				|| (parseRemoveDoc(mData))
				|| (parseRemoveDocV5(mData))
				|| (parseMoveDoc(mData))
				|| (parseInsertFolder(mData))
				|| (parseShowDoc(mData))
				|| (parseAnnotate(mData))
				|| (parseDeleteAnnotation(mData))
				|| (parseClearChat(mData))
				|| (parseAddChatV5(mData))
				|| (parseCloseSession(mData))
				|| (parseCloseSessionTry(mData))
				|| (parseSessionIsOver(mData))
				|| (parseSwitchInterface(mData))
				)
			{
				//Handle MAIN control received
			}
			else
			{
				//Go to the next script set
				int finalPos = mData.indexOf(SEP) + 1;

				// Unrecognised text is skipped up to and including the next ';'. Example:
				// "xx(1);aU(true);" gives finalPos 6, drops "xx(1);" and leaves "aU(true);" for
				// the next pass. With no ';' left, the rest is dropped and the loop ends. A ';'
				// inside a quoted argument counts too. A parser that throws returns false, so its
				// command is skipped this way.
				if (finalPos == 0)
				{
					mData = new StringBuffer("");
				}

				if (finalPos != 0)
				{
					ANWDebug.log(TAG, "MAIN > Clean data: " + mData.substring(0, finalPos), ANWDebug.eSeverityType.DEBUG);
				}
				else
				{
					ANWDebug.log(TAG, "MAIN > Clean all data", ANWDebug.eSeverityType.DEBUG);
				}

				//Clean after the script set
				mData = new StringBuffer(mData.substring(finalPos));
			}
		}
		long timeAfterParse = System.currentTimeMillis();
		// Elapsed wall-clock milliseconds for the whole call, logged after the raw input logged at
		// the start.
		long timing = timeAfterParse - timeBeforeParse;
		ANWDebug.log(TAG, "Timing : " + timing);
	}

	/**
	 * Parse next script set control command
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseNextScriptSet(StringBuffer data)
	{

		boolean found = true;

		try
		{
			Matcher nextScriptMatcher = ANWUtil.regexPattern("^p.peek.nextscriptset=(\\d+);", data);
			// groupCount() counts the groups in the pattern, not in the match, so here and in the
			// other parsers find() alone decides.
			if (nextScriptMatcher.find() && nextScriptMatcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Read data:  " + nextScriptMatcher.group(0), ANWDebug.eSeverityType.INFO);
				// The script set is stored first. The command is then deleted, and only after that
				// is the controller told a new pull may start.
				ANWPullCommunication.getInstance.setNextScriptset(nextScriptMatcher.group(1));

				//Clean used data
				data.delete(0, nextScriptMatcher.group(0).length());

				//Next script set received, can call pull again
				ANWController.getInstance().nextScriptSetReceived();
			}
			else
			{
				found = false;
			}
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
			found = false;
		}

		return found;
	}

	/**
	 * Parse meeting instance id command
	 * Command format: parent.main.meeting.instance=id;
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseMeetingInstanceID(StringBuffer data)
	{
		boolean found = true;

		try
		{
			Matcher meetingInstanceMatcher = ANWUtil.regexPattern("^parent.main.meeting.instance=(\\d+);", data);
			// Only the first instance ID is kept. Later ones are consumed without changing the
			// meeting ID or requesting thumbnails again.
			if (meetingInstanceMatcher.find() && meetingInstanceMatcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Read data:  " + meetingInstanceMatcher.group(0), ANWDebug.eSeverityType.INFO);

				// Only download slide thumbnails on first instance id process
				if (ANWConference.getInstance().getMeetingID().length() == 0)
				{
					String resultText = meetingInstanceMatcher.group(1);
					ANWConference.getInstance().setMeetingID(resultText);

					ANWController.getInstance().sendRequestSlideThumbnails("0", "WEL");
				}

				//Clean used data
				data.delete(0, meetingInstanceMatcher.group(0).length());
			}
			else
			{
				found = false;
			}
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
			found = false;
		}

		return found;
	}

	/**
	 * Parse meeting instance id command
	 * Command format: sInst(id);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseMeetingInstanceIDV5(StringBuffer data)
	{
		boolean found = true;

		try
		{
			Matcher meetingInstanceMatcher = ANWUtil.regexPattern("^sInst\\((\\d+)\\);", data);
			if (meetingInstanceMatcher.find() && meetingInstanceMatcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Read data:  " + meetingInstanceMatcher.group(0), ANWDebug.eSeverityType.INFO);

				// Only download slide thumbnails on first instance id process
				if (ANWConference.getInstance().getMeetingID().length() == 0)
				{
					String resultText = meetingInstanceMatcher.group(1);
					ANWConference.getInstance().setMeetingID(resultText);
					// V5 also records the same ID as the welcome page meeting ID.
					ANWConference.getInstance().setWelcomePageMeetingID(resultText);

					ANWController.getInstance().sendRequestSlideThumbnails("0", "WEL");
				}

				//Clean used data
				data.delete(0, meetingInstanceMatcher.group(0).length());
			}
			else
			{
				found = false;
			}
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
			found = false;
		}

		return found;
	}

	/**
	 * Parse meeting title command
	 * Command format: sT('title');
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseMeetingTitle(StringBuffer data)
	{
		boolean found = true;
		// A single-quoted argument in which backslash escapes are allowed, so "\'" does not end
		// it. The title is stored with the escapes still in place. Example: sT('Team\'s call');
		// stores Team\'s call.
		Matcher meetingTitleMatcher = ANWUtil.regexPattern("^sT\\('([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);", data);
		if (meetingTitleMatcher.find() && meetingTitleMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + meetingTitleMatcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWConference.getInstance().setMeetingTitle(meetingTitleMatcher.group(1));

			//Clean used data
			data.delete(0, meetingTitleMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse send attendance report control command
	 * Command format: p.meeting.attendanceReport=true/false;
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseSendAttendanceReport(StringBuffer data)
	{
		boolean found = false;

		Matcher attendanceReportMatcher = ANWUtil.regexPattern("^p.meeting.attendanceReport\\=(true|false);", data);
		if (attendanceReportMatcher.find() && attendanceReportMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + attendanceReportMatcher.group(0), ANWDebug.eSeverityType.INFO);
			//Clean used data
			data.delete(0, attendanceReportMatcher.group(0).length());

			found = true;
		}

		return found;
	}

	/**
	 * Parse meeting rights order received command
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseMeetingRights(StringBuffer data)
	{
		boolean found = true;

		try
		{
			Matcher meetingRightsMatcher = ANWUtil.regexPattern("^mR\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+|-1),(\\d+),(\\d+|-1),(\\d+|-1),(\\d+|-1),(\\d+),(true|false), '(\\d+|-1)',(true|false)\\);", data);
			if (meetingRightsMatcher.find() && meetingRightsMatcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Read data:  " + meetingRightsMatcher.group(0), ANWDebug.eSeverityType.INFO);

				ANWDebug.log(TAG, "Lock state: " + meetingRightsMatcher.group(8) + " => " + "1".equals(meetingRightsMatcher.group(8)));

				// Arguments used: groups 3 and 5 as int, and groups 8, 9, 10 and 14 as flags; the
				// others are matched only. A number too large for int throws. The catch then
				// returns false, nothing is deleted, and the loop drops the text up to the next
				// ';'.
				ANWController.getInstance().setMeetingRightsOrderReceived(Integer.parseInt(meetingRightsMatcher.group(3)), Integer.parseInt(meetingRightsMatcher.group(5)), "1".equals(meetingRightsMatcher.group(8)), "1".equals(meetingRightsMatcher.group(9)), "1".equals(meetingRightsMatcher.group(10)), Boolean.valueOf(meetingRightsMatcher.group(14)));

				// The join-call prompt is shown once; the flag is cleared here, so later mR
				// commands do not show it again.
				if (ANWConference.getInstance().hasToShowJoinTheCall())
				{
					ANWController.getInstance().showJoinCall();
					ANWConference.getInstance().setHasToShowJoinTheCall(false);
				}

				//Clean used data
				data.delete(0, meetingRightsMatcher.group(0).length());
			}
			else
			{
				found = false;
			}
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
			found = false;
		}

		return found;
	}

	/**
	 * Parse meeting rights order received command
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseMeetingRightsV5(StringBuffer data)
	{
		boolean found = true;

		try
		{
			ANWController controller = ANWController.getInstance();
			ANWConference conference = ANWConference.getInstance();
			Matcher meetingRightsMatcherV5 = ANWUtil.regexPattern("^mR\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+|-1),(\\d+),(\\d+),([^'\\\\]*(?:\\\\.[^'\\\\]*)*),(\\d+|-1),(\\d+|-1),(\\d+|-1),(\\d+),(true|false), '(\\d+|-1)',(true|false),(true|false)\\);", data);
			if (meetingRightsMatcherV5.find() && meetingRightsMatcherV5.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Read data:  " + meetingRightsMatcherV5.group(0), ANWDebug.eSeverityType.INFO);

				ANWDebug.log(TAG, "Lock state: " + meetingRightsMatcherV5.group(10) + " => " + "1".equals(meetingRightsMatcherV5.group(10)));

				// V5 adds an unquoted text field at group 9, which shifts the flags to groups 10,
				// 11, 12 and 16. Groups 3 and 5 stay as in the older form.
				controller.setMeetingRightsOrderReceived(Integer.parseInt(meetingRightsMatcherV5.group(3)), Integer.parseInt(meetingRightsMatcherV5.group(5)), "1".equals(meetingRightsMatcherV5.group(10)), "1".equals(meetingRightsMatcherV5.group(11)), "1".equals(meetingRightsMatcherV5.group(12)), Boolean.valueOf(meetingRightsMatcherV5.group(16)));

				if (conference.hasToShowJoinTheCall())
				{
					controller.showJoinCall();
					conference.setHasToShowJoinTheCall(false);
				}

				//Clean used data
				data.delete(0, meetingRightsMatcherV5.group(0).length());
			}
			else
			{
				found = false;
			}
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
			found = false;
		}

		return found;
	}

	/**
	 * Parse clear chat action received command
	 * @param data StringBuffer array to look for command
	 * @return boolean true if the command has been found, else false
	 */
	private static boolean parseClearChat(StringBuffer data)
	{
		boolean found = false;

		Matcher clearChatMactherAction = ANWUtil.regexPattern("^cC\\(\\);", data);
		if (clearChatMactherAction.find())
		{

			ANWDebug.log(TAG, "Read data:  " + clearChatMactherAction.group(0), ANWDebug.eSeverityType.INFO);
			ANWController.getInstance().clearChatMessagesOrderReceived();

			//Clean used data
			data.delete(0, clearChatMactherAction.group(0).length());
			found = true;
		}

		return found;
	}

	/**
	 * Parse add chat message received command
	 * @param data StringBuffer array to look for command
	 * @return boolean true if the command has been found, else false
	 */
	private static boolean parseAddChatV5(StringBuffer data)
	{
		boolean found = false;

		Matcher addChatMactherActionV5 = ANWUtil.regexPattern("^naC\\((\\d+), '([^'\\\\]*(?:\\\\.[^'\\\\]*)*)', (null|\\d+|-\\d+), (null|\\d+|-\\d+), '([^'\\\\]*(?:\\\\.[^'\\\\]*)*)', (Date\\(\\d+, \\d+, \\d+, \\d+, \\d+, \\d+, \\d+\\)|null)\\);", data); // naC(206, 'Mobile Call 400', -1, -1, 'This is a group chat message', Date(2013, 2, 22, 12, 25, 37, 914));
		if (addChatMactherActionV5.find() && addChatMactherActionV5.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + addChatMactherActionV5.group(0), ANWDebug.eSeverityType.INFO);

			String senderID = addChatMactherActionV5.group(1);
			String senderName = addChatMactherActionV5.group(2);
			String recipientID = addChatMactherActionV5.group(3);
			if (recipientID.equals("null"))
			{
				recipientID = null;
			}

			String recipientID2 = addChatMactherActionV5.group(4);
			if (recipientID2.equals("null"))
			{
				recipientID2 = null;
			}

			// Group 5 is the second quoted argument; in the sample beside the pattern it is the
			// message text.
			String multicastID = addChatMactherActionV5.group(5);

			// Any non-null recipient makes the message private, including -1 (moderators) and -2
			// (presenters). Example: the sample beside the pattern has recipient -1, so isPrivate
			// and isToModerators are both true.
			Boolean isPrivate = recipientID != null;
			Boolean isToModerators = recipientID != null && recipientID.equals("-1");
			Boolean isToPresenters = recipientID != null && recipientID.equals("-2");

			// Passed on as the matched text, either "Date(...)" or the literal string "null".
			// Unlike the recipients, it is not turned into null.
			String date = addChatMactherActionV5.group(6);

			ANWController.getInstance().addChatMessageOrderReceivedV5(senderID, senderName, multicastID, recipientID, recipientID2, isPrivate, date, isToModerators, isToPresenters);

			//Clean used data
			data.delete(0, addChatMactherActionV5.group(0).length());
			found = true;
		}

		return found;
	}

	/**
	 * Parse audio muted command
	 * Command with format: aU(true/false);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseAudioMuted(StringBuffer data)
	{
		boolean found = true;

		Matcher audioMutedMatcher = ANWUtil.regexPattern("^aU\\((true|false)\\);", data);
		if (audioMutedMatcher.find() && audioMutedMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + audioMutedMatcher.group(0), ANWDebug.eSeverityType.INFO);

			//Call controller with audio muted true/false
			ANWController.getInstance().audioMutedOrderReceived(Boolean.valueOf(audioMutedMatcher.group(1)));

			//Clean used data
			data.delete(0, audioMutedMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse audio lock command
	 * Command format: aL(true/false);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseAudioLocked(StringBuffer data)
	{
		boolean found = true;

		Matcher audioLockedMatcher = ANWUtil.regexPattern("^aL\\((true|false)\\);", data);
		if (audioLockedMatcher.find() && audioLockedMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + audioLockedMatcher.group(0), ANWDebug.eSeverityType.INFO);

			//Call controller for audio alock will true/false
			ANWController.getInstance().audioLockedOrderReceived(Boolean.valueOf(audioLockedMatcher.group(1)));

			//Clean used data
			data.delete(0, audioLockedMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse audio lock command (V5)
	 * Command format: aL(0);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseAudioLockedV5(StringBuffer data)
	{
		boolean found = true;

		// Matches digits only, so aL(true) is left to parseAudioLocked, which is tried first;
		// aL(0) and aL(-1) land here.
		Matcher audioLockedMatcherV5 = ANWUtil.regexPattern("^aL\\((\\d+|-\\d+)\\);", data);
		if (audioLockedMatcherV5.find() && audioLockedMatcherV5.groupCount() > 0)
		{

			ANWDebug.log(TAG, "Read data:  " + audioLockedMatcherV5.group(0), ANWDebug.eSeverityType.INFO);
			String resultText = audioLockedMatcherV5.group(1);

			//Call controller for audio alock will true/false (0 = unlock, anything else = lock)
			ANWController.getInstance().audioLockedOrderReceived(!resultText.equals("0"));

			//Clean used data
			data.delete(0, audioLockedMatcherV5.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse audio on hold command
	 * Command format: aH(true/false);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseAudioOnHold(StringBuffer data)
	{
		boolean found = true;

		Matcher audioOnHoldMactherAction = ANWUtil.regexPattern("^aH\\((true|false)\\);", data);
		if (audioOnHoldMactherAction.find() && audioOnHoldMactherAction.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + audioOnHoldMactherAction.group(0), ANWDebug.eSeverityType.INFO);

			//Call controller with audio on hold true/false
			ANWController.getInstance().audioOnHoldOrderReceived(Boolean.valueOf(audioOnHoldMactherAction.group(1)));

			//Clean used data
			data.delete(0, audioOnHoldMactherAction.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse recording command
	 * Command with formtat: aR(status,type,time);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseRecording(StringBuffer data)
	{
		boolean found = true;

		try
		{
			Matcher recordingMatcher = ANWUtil.regexPattern("^aR\\((\\d),(\\d)\\,(\\d+\\.*\\d*)\\);", data);
			if (recordingMatcher.find() && recordingMatcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Read data:  " + recordingMatcher.group(0), ANWDebug.eSeverityType.INFO);

				// Status and type are single digits, so parseInt cannot overflow here.
				int status = Integer.parseInt(recordingMatcher.group(1));
				int type = Integer.parseInt(recordingMatcher.group(2));

				ANWController.getInstance().recordingOrderReceived(status, type);

				//If recording is enabled for this user, show trecording console
				if (ANWConference.getInstance().userIsModerator() && ANWConference.getInstance().hasToShowRecording() && status == 1 && type == 2)
				{
					// The recording console is shown once, only to a moderator, and only for
					// status 1 with type 2. Clearing the flag stops repeats.
					ANWController.getInstance().showRecording();
					ANWConference.getInstance().setHasToShowRecording(false);
				}

				//Clean used data
				data.delete(0, recordingMatcher.group(0).length());
			}
			else
			{
				found = false;
			}
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
			found = false;
		}

		return found;
	}

	/**
	 * Parse show recording message command
	 * Command with formtat: sRM(position,visible,record);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseShowRecordingMessage(StringBuffer data)
	{
		boolean found = false;

		try
		{
			Matcher showRecordingMessageMatcher = ANWUtil.regexPattern("^sRM\\((\\d|-\\d),(true|false),(true|false)\\);", data);
			if (showRecordingMessageMatcher.find() && showRecordingMessageMatcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Read data:  " + showRecordingMessageMatcher.group(0), ANWDebug.eSeverityType.INFO);

				//Clean used data
				data.delete(0, showRecordingMessageMatcher.group(0).length());
				found = true;
			}
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
		}

		return found;
	}

	/**
	 * Parse insert user command
	 * Command format: iU('userID','userName',role,isMe,docRights,'phone',callType,'arrival','comment',subConf,muted,talking,holdOn,intercepted,moving,'nextQA');
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseInsertUser(StringBuffer data)
	{
		boolean found = true;

		try
		{
			ANWConference conference = ANWConference.getInstance();
			ANWController controller = ANWController.getInstance();

			// Sixteen arguments, matched strictly: no spaces after commas, and a user ID of digits
			// only. Groups 8 and 9 are read out of order below.
			Matcher insertUserMatcher = ANWUtil.regexPattern("^iU\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),(true|false),(\\d+),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),'(\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}'),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d{1}),(false|true),(false|true),(false|true),(false|true),(false|true),'(|-\\d+)'\\);", data);
			if (insertUserMatcher.find() && insertUserMatcher.groupCount() > 0)
			{
				// Data
				//1 -> iU('47','user-44693678',2,false,8,'',0,'2015-05-22-08-40-25', '',0,false,false,false,false,false,'')
				//2 -> iU('P-29','Counsellor-52859',2,false,0,'',0,'2015-05-22-08-40-25', '',0,false,false,false,false, false,'')
				ANWDebug.log(TAG, "Insert user:  " + insertUserMatcher.group(0), ANWDebug.eSeverityType.INFO);

				String userID = insertUserMatcher.group(1);
				// Only the \' escape is undone: 'Room\'s host' becomes Room's host. Other
				// backslash sequences are kept as received, and so is the comment in group 9.
				String userName = insertUserMatcher.group(2).replace("\\\'", "\'");
				String userRole = insertUserMatcher.group(3);
				Boolean isMe = Boolean.valueOf(insertUserMatcher.group(4));
				String docRights = insertUserMatcher.group(5);
				String phoneNumber = insertUserMatcher.group(6);
				int callType = Integer.parseInt(insertUserMatcher.group(7));
				String arrivalTime = insertUserMatcher.group(8);
				String subconfIndex = insertUserMatcher.group(10);
				Boolean isMuted = Boolean.valueOf(insertUserMatcher.group(11));
				Boolean isTalking = Boolean.valueOf(insertUserMatcher.group(12));
				Boolean isHoldOn = Boolean.valueOf(insertUserMatcher.group(13));
				Boolean isIntercepted = Boolean.valueOf(insertUserMatcher.group(14));
				Boolean isMoving = Boolean.valueOf(insertUserMatcher.group(15));
				String nextQA = insertUserMatcher.group(16);
				String comment = insertUserMatcher.group(9);

				final String commentFinal = comment;
				final Boolean isMovingFinal = isMoving;
				final Boolean isMutedFinal = isMuted;
				final Boolean isTalkingFinal = isTalking;
				final Boolean isHoldOnFinal = isHoldOn;
				final Boolean isInterceptedFinal = isIntercepted;
				final String nextQAFinal = nextQA;
				final String docRightsFinal = docRights;
				final String phoneNumberFinal = phoneNumber;
				final int callTypeFinal = callType;

				final String arrivalTimeFinal = arrivalTime;
				final String subconfIndexFinal = subconfIndex;

				//Clean used data
				data.delete(0, insertUserMatcher.group(0).length());

				//Create user
				ANWUser user = conference.getUser(userID, true);

				if (isMe)
				{
					//Check for join call
					conference.setHasToShowJoinTheCall(ANWUtil.isEmpty(conference.getMyWebUserID()));

					conference.setMyWebUserID(userID);
					conference.setMyUserName(userName);

					//Check if user is now moderator
					if (("0".equals(userRole) || "2".equals(userRole)) && !user.isModerator() && !user.isPresenter())
					{
						ANWDebug.log(TAG, "User is now moderator");
						controller.userIsNowModerator(true);
					}
					else if ("2".equals(userRole) && (user.isModerator() || user.isPresenter()))
					{
						ANWDebug.log(TAG, "User is not moderator anymore");
						controller.userIsNowModerator(false);
					}

					// If PPIN is not yet defined
					if (ANWUtil.isEmpty(ANWConstant.PPIN))
					{
						// Request participant PIN only if role is participant
						if ("0".equals(userRole))
						{
							controller.requestParticipantPIN();
						}
						else
						{
							//The PPIN is the same as the PIN
							ANWConstant.PPIN = ANWConstant.PIN;
						}
					}
				}

				//Save info to user
				user.setUserName(userName);
				user.setMe(isMe);
				user.setUserRole(userRole);
				user.setDocRights(docRightsFinal);
				user.setPhone(phoneNumberFinal);
				user.setCallType(callTypeFinal);
				// A non-zero call type marks this entry as carrying its own audio, so its audio ID
				// is its user ID.
				if (callTypeFinal != 0)
				{
					//This is audio of this user
					user.setAudioUserID(userID);
				}

				//If user is not connected, send notification
				if (!conference.userExists(userID))
				{
					controller.userConnected(userID);
				}
				//Refresh conference controls
				controller.conferenceControlsUpdated();

				user.setArrival(arrivalTimeFinal);
				user.setComment(commentFinal);
				user.setSubConfIndex(subconfIndexFinal);
				user.setMoving(isMovingFinal);
				user.setMuted(isMutedFinal);
				user.setTalking(isTalkingFinal);
				user.setHoldOn(isHoldOnFinal);
				user.setIntercepted(isInterceptedFinal);
				user.setNextQA(nextQAFinal);

				// The user object is filled in either way. It is pushed to the conference list and
				// announced only when we are moderator or presenter, or the list is allowed.
				if (conference.userIsModerator() || conference.userIsPresenter() || conference.userListAllowed())
				{
					conference.updateUser(user);
					controller.iUOrderReceived(user.getUserID());
				}

				//If is me, set user role to controller!
				if (isMe)
				{
					// Placed last so the controller receives the role stored above.
					controller.userRoleSetted(user.getUserRole());
				}
			}
			else
			{
				found = false;
			}
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
			found = false;
		}

		return found;
	}

	/**
	 * Parse insert user within web only command
	 * Command format: iU('userID','userName',role,isMe,docRights);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseInsertUserWebConfOnly(StringBuffer data)
	{
		boolean found = true;

		try
		{
			ANWConference conference = ANWConference.getInstance();
			ANWController controller = ANWController.getInstance();

			// Five-argument iU form, tried after the sixteen-argument one. The command is deleted
			// only at the end, so if a step throws, the catch returns false and the loop skips the
			// text up to the next ';'.
			Matcher insertUserMatcher = ANWUtil.regexPattern("^iU\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),(true|false),(\\d+)\\);", data);
			if (insertUserMatcher.find() && insertUserMatcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Read data:  " + insertUserMatcher.group(0), ANWDebug.eSeverityType.INFO);

				String userID = insertUserMatcher.group(1);
				String userName = insertUserMatcher.group(2);
				String userRole = insertUserMatcher.group(3);
				boolean isMe = Boolean.valueOf(insertUserMatcher.group(4));

				//Create user
				ANWUser user = conference.getUser(userID, true);

				user.setUserName(userName);
				//Set arrival time
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				String formattedDateString = dateFormat.format(new Date());
				user.setArrival(formattedDateString);
				//Toggle user
				user.setMe(isMe);

				//If is me
				if (isMe)
				{
					//Update WebID
					conference.setMyWebUserID(user.getUserID());
					conference.setMyUserName(user.getUserName());

					//Check if user is now moderator
					if (("0".equals(userRole) || "2".equals(userRole)) && !user.isModerator() && !user.isPresenter())
					{
						controller.userIsNowModerator(true);
					}
					else if ("2".equals(userRole) && (user.isModerator() || user.isPresenter()))
					{
						controller.userIsNowModerator(false);
					}

					//Request participant PIN only if participant
					if ("0".equals(userRole))
					{
						// Unlike parseInsertUser, this runs on every insert of our own user,
						// whether or not PPIN is already set.
						controller.requestParticipantPIN();
					}
					else
					{
						//The PPIN is the same as the PIN
						ANWConstant.PPIN = ANWConstant.PIN;
					}
				}

				//Save info to user
				user.setUserRole(userRole);

				//If user is not connected, send notification
				if (!conference.userExists(userID))
				{
					controller.userConnected(userID);
				}
				//Refresh conference controls
				controller.conferenceControlsUpdated();

				if (conference.userIsModerator() || conference.userIsPresenter() || conference.userListAllowed())
				{
					conference.updateUser(user);
					controller.iUOrderReceived(user.getUserID());
				}

				//If is me, set user role to controller!
				if (isMe)
				{
					controller.userRoleSetted(user.getUserRole());
				}

				//Clean used data
				data.delete(0, insertUserMatcher.group(0).length());
			}
			else
			{
				found = false;
			}
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
			found = false;
		}

		return found;
	}

	/**
	 * Parse remove user command
	 * Command format: rU('userID');
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseRemoveUser(StringBuffer data)
	{
		boolean found = true;

		Matcher removeUserMatcher = ANWUtil.regexPattern("^rU\\('(\\d+)'\\);", data);
		if (removeUserMatcher.find() && removeUserMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Remove user:  " + removeUserMatcher.group(0), ANWDebug.eSeverityType.INFO);

			//Call controller with user id
			ANWController.getInstance().removeUserOrderReceived(removeUserMatcher.group(1));
			// The controls are refreshed right after the removal is handed to the controller.
			ANWController.getInstance().conferenceControlsUpdated();

			//Clean used data
			data.delete(0, removeUserMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse pairing code command
	 * Command format: sPC(uniqueid, 'pairingcode');
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parsePairingCode(StringBuffer data)
	{
		boolean found = false;

		// The code must be digits followed by '#', and it is passed on with the '#'. Example:
		// '4711#' gives "4711#".
		Matcher pairingCodeMatcher = ANWUtil.regexPattern("^sPC\\((\\d+), '(\\d+\\#)'\\);", data);
		if (pairingCodeMatcher.find() && pairingCodeMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Pairing code:  " + pairingCodeMatcher.group(0), ANWDebug.eSeverityType.INFO);

			//Set pairing code
			ANWController.getInstance().pairingCodeUpdated(pairingCodeMatcher.group(2));

			//Clean used data
			data.delete(0, pairingCodeMatcher.group(0).length());

			found = true;
		}

		return found;
	}

	/**
	 * Parse merge user command
	 * Command format: mU('userID','newID');
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseMergeUser(StringBuffer data)
	{
		boolean found = true;

		Matcher mergeUserMatcher = ANWUtil.regexPattern("^mU\\('(\\d+)','(\\d+)'\\);", data);
		if (mergeUserMatcher.find() && mergeUserMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Merge user:  " + mergeUserMatcher.group(0), ANWDebug.eSeverityType.INFO);

			//Call controller with user ids
			ANWController.getInstance().mergeUser(mergeUserMatcher.group(1), mergeUserMatcher.group(2));

			//Clean used data
			data.delete(0, mergeUserMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse insert document command
	 * Command format: iC('contentID','contentName','contentType',null,slideIndex,slideThumbIndex);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseInsertDoc(StringBuffer data)
	{
		boolean found = true;

		// Group 5 keeps its quotes; only groups 1 and 3 are used below.
		Matcher insertDocMatcher = ANWUtil.regexPattern("^iC\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)','(\\w+)',null,('[\\d]+'),('[\\d]+'||null)\\);", data); // iC('86993','kravecat_(3).jpg','141',null,'0',null);
		if (insertDocMatcher.find() && insertDocMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Insert document:  " + insertDocMatcher.group(0), ANWDebug.eSeverityType.INFO);

			String contentValue = insertDocMatcher.group(1);
			String contentType = insertDocMatcher.group(3);

			ANWDebug.log(TAG, "Content value: " + contentValue);
			ANWDebug.log(TAG, "Content type: " + contentType);

			//Check for mobile format
			if (ANWCompatibilityActivity.isTablet && !ANWConference.getInstance().getUserAudioMode())
			{
				// On a tablet outside audio mode, the console is switched before the thumbnails
				// are requested. startSharing makes the same check. Audio mode is set by sI(...).
				ANWController.getInstance().switchConsole(true);
			}

			ANWController.getInstance().sendRequestSlideThumbnails(contentValue, contentType);

			//Clean used data
			data.delete(0, insertDocMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse remove doc command
	 * Command format: rC('contentID');
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseRemoveDoc(StringBuffer data)
	{
		boolean found = true;

		Matcher removeDocMatcher = ANWUtil.regexPattern("^rC\\('(\\d+)'\\);", data);
		if (removeDocMatcher.find() && removeDocMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Remove document:  " + removeDocMatcher.group(0), ANWDebug.eSeverityType.INFO);

			//Call controller with content id
			ANWController.getInstance().removeSlideThumbnail(removeDocMatcher.group(1));

			//Clean used data
			data.delete(0, removeDocMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse remove doc command (V5)
	 * Command format: rC('contentID',true/false);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseRemoveDocV5(StringBuffer data)
	{
		boolean found = true;

		// Two arguments. The single-argument rC form is handled by parseRemoveDoc, which is tried
		// first.
		Matcher removeDocV5Matcher = ANWUtil.regexPattern("^rC\\('(\\d+)',(true|false)\\);", data);
		if (removeDocV5Matcher.find() && removeDocV5Matcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + removeDocV5Matcher.group(0), ANWDebug.eSeverityType.INFO);

			//Call controller with content id
			ANWController.getInstance().removeSlideThumbnail(removeDocV5Matcher.group(1));

			//Clean used data
			data.delete(0, removeDocV5Matcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse move doc (slide thumbnail) command
	 * Command format: mC('contentID',slideIndex,slideThumbIndex);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseMoveDoc(StringBuffer data)
	{
		boolean found = true;

		Matcher moveDocMatcher = ANWUtil.regexPattern("^mC\\('(\\d+)',(\\d+),('(\\d+)'||null)\\);", data); //mC('87013',3,null);
		if (moveDocMatcher.find() && moveDocMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + moveDocMatcher.group(0), ANWDebug.eSeverityType.INFO);

			for (int i = 0; i < moveDocMatcher.groupCount(); i++)
			{
				ANWDebug.log(TAG, "i = " + i + " => " + moveDocMatcher.group(i));
			}

			// Only the content ID and the slide index are passed on; the index is parsed as int.
			ANWController.getInstance().moveSlideThumbnail(moveDocMatcher.group(1), Integer.parseInt(moveDocMatcher.group(2)));

			//Clean used data
			data.delete(0, moveDocMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse insert folder (slide thumbnail) command
	 * Command format: iFo('contentID','contentName');
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseInsertFolder(StringBuffer data)
	{
		boolean found = true;

		Matcher insertFolderMatcher = ANWUtil.regexPattern("^iFo\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);", data);
		if (insertFolderMatcher.find() && insertFolderMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + insertFolderMatcher.group(0), ANWDebug.eSeverityType.INFO);

			for (int i = 0; i < insertFolderMatcher.groupCount(); i++)
			{
				ANWDebug.log(TAG, "i = " + i + " => " + insertFolderMatcher.group(i));
			}

			ANWController.getInstance().insertFolder(insertFolderMatcher.group(1), insertFolderMatcher.group(2));

			//Clean used data
			data.delete(0, insertFolderMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse show doc command
	 * Command format: sD('contentID',slideIndex,'contentType',slideThumbIndex);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseShowDoc(StringBuffer data)
	{
		boolean found = true;

		// The content type may be empty, e.g. sD('1',0,'',null);.
		Matcher showDocMatcher = ANWUtil.regexPattern("^sD\\('(\\d+)',(\\d+),'(|\\w+)',(''|null|'[\\d]+')\\);", data); //sD('87013',3,'33',null); OR sD('86354',3,'122','0');
		if (showDocMatcher.find() && showDocMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + showDocMatcher.group(0), ANWDebug.eSeverityType.INFO);

			String contentValue = showDocMatcher.group(1);
			String contentType = showDocMatcher.group(3);

			ANWDebug.log(TAG, "SLIDE CONTENT VALUE = " + contentValue);
			ANWDebug.log(TAG, "SLIDE CONTENT TYPE = " + contentType);

			ANWController.getInstance().sendRequestSlide(contentValue, contentType);

			//Clean used data
			data.delete(0, showDocMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse annotate command
	 * Command format: a(numInsert, contentID, cursorID, color, left, top, width, hieght, text);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseAnnotate(StringBuffer data)
	{
		boolean found = false;
		// Groups 5 to 8 stay as text, so decimals and negatives pass through unchanged, and groups
		// 7 and 8 may be the word null. Only group 1 is parsed to int.
		final Matcher annotateMatcher = ANWUtil.regexPattern("^a\\(([\\d]+),'([\\d]+)','([\\w\\d]+\\_[\\d]+)','(#[\\d\\w]+)',([\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+|[\\-\\d]+\\.[\\d]+),([\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+|[\\-\\d]+\\.[\\d]+),(null|[\\-\\d]+|[\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+\\.[\\d]+),(null|[\\-\\d]+|[\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+\\.[\\d]+),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);", data);
		if (annotateMatcher.find() && annotateMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + annotateMatcher.group(0), ANWDebug.eSeverityType.INFO);
			ANWDebug.log(TAG, data.toString());

			ANWController.getInstance().addAnnotation(new ANWAnnotation(Integer.parseInt(annotateMatcher.group(1)), annotateMatcher.group(2), annotateMatcher.group(3), annotateMatcher.group(4), annotateMatcher.group(5), annotateMatcher.group(6), annotateMatcher.group(7), annotateMatcher.group(8), annotateMatcher.group(9)));

			//Clean used data
			data.delete(0, annotateMatcher.group(0).length());

			found = true;
		}

		return found;
	}

	/**
	 * Parse delete annotation command
	 * Command format: dA('ContentID','CursorID');
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseDeleteAnnotation(StringBuffer data)
	{
		boolean found = true;

		// The cursor ID may be empty, e.g. dA('144','');.
		Matcher deleteAnnotateMatcher = ANWUtil.regexPattern("^dA\\('(\\d+)','(\\d+\\_\\d+|)'\\);", data); //dA('144','0_0');
		if (deleteAnnotateMatcher.find() && deleteAnnotateMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + deleteAnnotateMatcher.group(0), ANWDebug.eSeverityType.INFO);

			ANWController.getInstance().deleteAnnotation(deleteAnnotateMatcher.group(1), deleteAnnotateMatcher.group(2));

			//Clean used data
			data.delete(0, deleteAnnotateMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse start app share command
	 * Command format: startSharing('cursorid','contentId');
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseStartSharing(StringBuffer data)
	{
		boolean found = true;

		Matcher startSharingMatcher = ANWUtil.regexPattern("^startSharing\\('(\\d+)','(\\d+)'\\);", data);
		if (startSharingMatcher.find() && startSharingMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + startSharingMatcher.group(0), ANWDebug.eSeverityType.INFO);

			//Check for mobile format
			if (ANWCompatibilityActivity.isTablet && !ANWConference.getInstance().getUserAudioMode())
			{
				ANWController.getInstance().switchConsole(true);
			}

			ANWController.getInstance().startAppShare();

			//Clean used data
			data.delete(0, startSharingMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Parse app share frame command
	 * Command format: aF('image.jpg',imgX, imgY, keyframe, 'cursor', cursorLeft, cursorTop);
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseAppShareFrame(StringBuffer data)
	{
		boolean found = false;

		// Each comma after the first must be followed by one whitespace character, and the file
		// name may be empty or a single '.'. Example: aF('f1.jpg',0, 0, true, 'Hand', -3, 12);
		// gives cursor "hand" at -3, 12.
		Matcher appShareFrameMatcher = ANWUtil.regexPattern("^aF\\('([\\w\\d]+\\.png|[\\w\\d]+\\.jpg||[\\w\\d]+\\.jpeg|\\.)',([\\d]+),\\s([\\d]+),\\s(true|false),\\s'([\\w\\d]+)',\\s([\\d]+|\\-[\\d]+),\\s([\\d]+|\\-[\\d]+)\\);", data);
		if (appShareFrameMatcher.find() && appShareFrameMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + appShareFrameMatcher.group(0), ANWDebug.eSeverityType.INFO);

			String fileName = appShareFrameMatcher.group(1);
			int imgX = Integer.parseInt(appShareFrameMatcher.group(2));
			int imgY = Integer.parseInt(appShareFrameMatcher.group(3));
			boolean keyframe = Boolean.valueOf(appShareFrameMatcher.group(4));
			//CAN BE AN ID OR A CURSOR NAME -> TO LOWER
			String cursorName = appShareFrameMatcher.group(5).toLowerCase();
			int cursorLeft = Integer.parseInt(appShareFrameMatcher.group(6));
			int cursorTop = Integer.parseInt(appShareFrameMatcher.group(7));

			// The request below is sent for every frame, including '.'; only the log is skipped.
			if (!fileName.equals("."))
			{
				ANWDebug.log(TAG, String.format("NEW AppShareFrame: %1$s, %2$d, %3$d, %4$B", fileName, imgX, imgY, keyframe));
			}

			ANWController.getInstance().sendRequestAppShare(fileName, imgX, imgY, keyframe, cursorName, cursorLeft, cursorTop);

			//Clean used data
			data.delete(0, appShareFrameMatcher.group(0).length());

			found = true;
		}

		return found;
	}

	/**
	 * Parse stop app share command
	 * Command format: stopSharing()
	 * @param data StringBuffer array to look for command
	 * @return true if the command has been found, else false
	 */
	private static boolean parseStopSharing(StringBuffer data)
	{
		boolean found = false;

		Matcher stopSharingMatcher = ANWUtil.regexPattern("^stopSharing\\(\\);", data);
		if (stopSharingMatcher.find())
		{
			ANWDebug.log(TAG, "Read data:  " + stopSharingMatcher.group(0), ANWDebug.eSeverityType.INFO);

			ANWController.getInstance().stopAppShare();

			//Clean used data
			data.delete(0, stopSharingMatcher.group(0).length());

			found = true;
		}

		return found;
	}

	/**
	 * Parse close session command
	 * Command with format: parent.main.closesession(true);
	 * @param data StringBuffer array to look for command
	 * @return boolean true if the command has been found, else false
	 */
	private static boolean parseCloseSession(StringBuffer data)
	{
		boolean found = false;

		// No ';' is required after the call, and the whole rest of the buffer is discarded, so
		// commands that follow in the same data are never run. disconnect() runs before the buffer
		// is cleared.
		Matcher closeSessionMatcher = ANWUtil.regexPattern("^parent.main.closesession\\(true\\)", data);
		if (closeSessionMatcher.find())
		{
			//Call disconnection, don't worry for clean data
			disconnect();

			//Clean used data
			data.delete(0, data.length());
			data.append("");

			found = true;
		}

		return found;
	}

	/**
	 * Parse try close session command
	 * Command with format: try{parent.main.closesession(true);
	 * @param data StringBuffer array to look for command
	 * @return boolean true if the command has been found, else false
	 */
	private static boolean parseCloseSessionTry(StringBuffer data)
	{
		boolean found = false;

		// Same as parseCloseSession, but for the form wrapped in "try{"; the rest of the buffer is
		// discarded as well.
		Matcher closeSessionMatcher = ANWUtil.regexPattern("^try\\{parent.main.closesession\\(true\\)", data);
		if (closeSessionMatcher.find())
		{
			//Call disconnection, don't worry for clean data
			disconnect();

			//Clean used data
			data.delete(0, data.length());
			data.append("");

			found = true;
		}

		return found;
	}

	/**
	 * Parse session is over command
	 * Command with format: try{parent.main.SessionIsOver(0);}catch(e){}
	 * @param data StringBuffer array to look for command
	 * @return boolean true if the command has been found, else false
	 */
	private static boolean parseSessionIsOver(StringBuffer data)
	{
		boolean found = false;

		// Matches on the prefix alone; the argument and the trailing catch block are never
		// checked.
		Matcher closeSessionMatcher = ANWUtil.regexPattern("^try\\{parent.main.SessionIsOver\\(", data);
		if (closeSessionMatcher.find())
		{
			//Call disconnection, don't worry for clean data
			disconnect();

			//Clean used data
			data.delete(0, data.length());
			data.append("");

			found = true;
		}

		return found;
	}

	/**
	 * Parse switch interface command
	 * Command: sI(true/false);
	 * @param data StringBuffer array to look for command
	 * @return boolean true if the command has been found, else false
	 */
	private static boolean parseSwitchInterface(StringBuffer data)
	{
		boolean found = true;

		Matcher switchInterfaceMatcher = ANWUtil.regexPattern("^sI\\((true|false)\\);", data);
		if (switchInterfaceMatcher.find() && switchInterfaceMatcher.groupCount() > 0)
		{
			ANWDebug.log(TAG, "Read data:  " + switchInterfaceMatcher.group(0), ANWDebug.eSeverityType.INFO);

			// This is the value that the tablet checks in parseInsertDoc and parseStartSharing
			// read through getUserAudioMode().
			boolean inWebConf = Boolean.valueOf(switchInterfaceMatcher.group(1));

			//Set user audio
			ANWConference.getInstance().setUserAudioMode(inWebConf);

			//Clean used data
			data.delete(0, switchInterfaceMatcher.group(0).length());
		}
		else
		{
			found = false;
		}

		return found;
	}

	/**
	 * Private method for having a clean code when a disconnection is needed
	 */
	private static void disconnect()
	{
		// Steps run in this order: stop the pull service, shut down the HTTP client, notify the
		// controller. Any exception is logged and ends the sequence, so the later steps are
		// skipped after a failure.
		try
		{
			ANWDebug.log(TAG, "Disconnect");
			//Block pull
			ANWPullCommunication.getInstance.stopPullService();

			// Shut down the HTTP client
			ANWHttpClientManager.shutdown();
			// Call controller to handle closing session (UI control)
			ANWController.getInstance().sessionClosed();
		}
		catch (Exception ex)
		{
			ANWDebug.log(TAG, ex);
		}
	}
}
