/*
 * Gathers the shared values used by the controller code: file extensions and the MIME types sent
 * for them, numeric action and request codes, user role strings, shared-preference keys, default
 * hosts and timeouts, String.format URL templates whose %1$s is the host, and regular expressions
 * that recognise statements in server script text and checkboxes in the settings page. Most
 * members are compile-time constants, but the Typeface fields, URLSERVER, MWPSERVER, the login and
 * conference fields and URL_LAUNCH_WEB are mutable statics shared across the process, and they
 * hold null until other code assigns them.
 */
package com.lanrotor.anywhere.controller;

import android.graphics.Typeface;

/**
 * 
 * Constant using in background.
 * 
 */
public final class ANWConstant {

	/**
	 * Extensions are lowercase and have no leading dot, so a file suffix has to be lowered and
	 * stripped of its dot before it can equal one of these.
	 */
	public static final String EXTENSION_PNG = "png";
	public static final String EXTENSION_JPG = "jpg";
	public static final String EXTENSION_JPEG = "jpeg";
	public static final String EXTENSION_GIF = "gif";
	public static final String EXTENSION_DOC = "doc";
	public static final String EXTENSION_DOCX = "docx";
	public static final String EXTENSION_TXT = "txt";
	public static final String EXTENSION_XLS = "xls";
	public static final String EXTENSION_XLSX = "xlsx";
	public static final String EXTENSION_PPT = "ppt";
	public static final String EXTENSION_PPTX = "pptx";
	public static final String EXTENSION_PDF = "pdf";

	/**
	 * Each _TO_SEND value is the MIME type for the extension of the same name above; JPG and JPEG
	 * share image/jpeg, so a lookup from MIME type back to extension cannot tell them apart.
	 */
	public static final String EXTENSION_PNG_TO_SEND = "image/png";
	public static final String EXTENSION_JPG_TO_SEND = "image/jpeg";
	public static final String EXTENSION_JPEG_TO_SEND = "image/jpeg";
	public static final String EXTENSION_GIF_TO_SEND = "image/gif";
	public static final String EXTENSION_DOC_TO_SEND = "application/msword";
	public static final String EXTENSION_DOCX_TO_SEND = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	public static final String EXTENSION_TXT_TO_SEND = "text/plain";
	public static final String EXTENSION_XLS_TO_SEND = "application/vnd.ms-excel";
	public static final String EXTENSION_XLSX_TO_SEND = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	public static final String EXTENSION_PPT_TO_SEND = "application/vnd.ms-powerpoint";
	public static final String EXTENSION_PPTX_TO_SEND = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
	public static final String EXTENSION_PDF_TO_SEND = "application/pdf";

	/**
	 * These Typeface fields are not final and start as null, so they must be loaded before the
	 * first view reads them.
	 */
	public static Typeface TYPEFACE_ROBOTO;
	public static Typeface TYPEFACE_ROBOTO_BOLD;
	/**
	 * ACTION_CHAT_MESSAGE.
	 */
	public static final int ACTION_CHAT_MESSAGE = 1;
	/**
	 * ACTION_CHANGE_SLIDE.
	 */
	public static final int ACTION_CHANGE_SLIDE = 2;
	/**
	 * ACTION_RENAME_USER.
	 */
	public static final int ACTION_RENAME_USER = 4;
	/**
	 * ACTION_MAKE_PARTICIPANT_OR_PRESENTER.
	 */
	public static final int ACTION_MAKE_PARTICIPANT_OR_PRESENTER = 5;
	/**
	 * ACTION_DISCONNECT.
	 */
	public static final int ACTION_DISCONNECT = 7;
	/**
	 * ACTION_CALL_ME_BACK.
	 */
	public static final int ACTION_CALL_ME_BACK = 38;
	/**
	 * ACTION_LOCK.
	 */
	public static final int ACTION_LOCK = 13;
	/**
	 * ACTION_MUTE_STATUS.
	 */
	public static final int ACTION_MUTE_STATUS = 14;
	/**
	 * ACTION_HOLD_STATUS.
	 */
	public static final int ACTION_HOLD_STATUS = 15;

	/**
	 * ACTION_RECORD.
	 */
	public static final int ACTION_RECORD = 20;
	/**
	 * ACTION_SWITCH_CONSOLE.
	 */
	public static final int ACTION_SWITCH_CONSOLE = 21;

	/**
	 * WEBCONF USER ROLE FOR MODERATOR.
	 */
	public static final String USER_ROLE_MODERATOR = "0";
	/**
	 * WEBCONF USER ROLE FOR PARTICIPANT.
	 */
	public static final String USER_ROLE_PARTICIPANT = "1";
	/**
	 * WEBCONF USER ROLE FOR PRESENTER.
	 */
	public static final String USER_ROLE_PRESENTER = "2";

	/**
	 * The tags 495 and 496 sit apart from the request tags 1 to 12 below; request tags and ACTION_
	 * codes overlap (TAG_REQUEST_ACTION and ACTION_CHAT_MESSAGE are both 1), so a code only has
	 * meaning together with the group it came from.
	 */
	public static final int TAG_REQUEST_LOGIN = 495;
	/**
	 * TAG_WAIT_MODERATOR.
	 */
	public static final int TAG_WAIT_MODERATOR = 496;
	/**
	 * TAG_REQUEST_ACTION
	 */
	public static final int TAG_REQUEST_ACTION = 1;
	/**
	 * TAG_REQUEST_GET_CONF_INFO
	 */
	public static final int TAG_REQUEST_GET_CONF_INFO = 4;
	/**
	 * TAG_REQUEST_PHONE_NUMBERS_LIST
	 */
	public static final int TAG_REQUEST_PHONE_NUMBERS_LIST = 6;
	/**
	 * TAG_REQUEST_GET_CURSOR
	 */
	public static final int TAG_REQUEST_GET_CURSOR = 7;
	/**
	 * TAG_REQUEST_COMPATIBILITY
	 */
	public static final int TAG_REQUEST_COMPATIBILITY = 8;
	/**
	 * TAG_REQUEST_UPLOAD
	 */
	public static final int TAG_REQUEST_UPLOAD = 9;
	/**
	 * TAG_REQUEST_PPIN
	 */
	public static final int TAG_REQUEST_PPIN = 10;
	/**
	 * TAG_REQUEST_FAILED
	 */
	public static final int TAG_REQUEST_FAILED = 11;
	/**
	 * TAG_REQUEST_SETTING_UPDATE
	 */
	public static final int TAG_REQUEST_SETTING_UPDATE = 12;

	/**
	 * ANW URL SERVER
	 */
	public static final String DEFAULT_URL_SERVER = "web.meetinghost.example";
	/**
	 * ANW MWP SERVER
	 */
	public static final String DEFAULT_MWP_SERVER = "mwp.callhub.example";
	/**
	 * SHARED_PREFERENCES.
	 */
	public static final String SHARED_PREFERENCES = "AKD_SP";
	/**
	 * SHARED_PREFERENCES_CONFERENCE.
	 */
	public static final String SHARED_PREFERENCES_CONFERENCE = SHARED_PREFERENCES
			+ "_CONF";
	/**
	 * SHARED_PREFERENCES_NAME.
	 */
	public static final String SHARED_PREFERENCES_NAME = SHARED_PREFERENCES
			+ "_NAME";

	/**
	 * ANW URL SERVER
	 */
	public static String URLSERVER;
	/**
	 * ANW MWP SERVER
	 */
	public static String MWPSERVER;
	/**
	 * SHARED_PREFERENCES_URL_SERVER.
	 */
	public static final String SHARED_PREFERENCES_URL_SERVER = SHARED_PREFERENCES
			+ "_URL";
	/**
	 * SHARED_PREFERENCES_URL_MWPSERVER.
	 */
	public static final String SHARED_PREFERENCES_URL_MWPSERVER = SHARED_PREFERENCES
			+ "_MWPURL";
	/**
	 * SHARED_PREFERENCES_PIN.
	 */
	public static final String SHARED_PREFERENCES_PIN = SHARED_PREFERENCES
			+ "_PIN";
	/**
	 * SHARED_PREFERENCES_DIALING_COUNTRY_CODE.
	 */
	public static final String SHARED_PREFERENCES_DIALING_COUNTRY_CODE = SHARED_PREFERENCES
			+ "_DIALCC";
	/**
	 * SHARED_PREFERENCES_GET_CALLED_COUNTRY_CODE.
	 */
	public static final String SHARED_PREFERENCES_GET_CALLED_COUNTRY_CODE = SHARED_PREFERENCES
			+ "_CALLME_CC";
	/**
	 * SHARED_PREFERENCES_GET_CALLED_NUMBER.
	 */
	public static final String SHARED_PREFERENCES_GET_CALLED_NUMBER = SHARED_PREFERENCES
			+ "_CALLME_NUMBER";
	/**
	 * SHARED_PREFERENCES_CALL_ATTENDEE_COUNTRY_CODE.
	 */
	public static final String SHARED_PREFERENCES_CALL_ATTENDEE_COUNTRY_CODE = SHARED_PREFERENCES
			+ "_ATTENDEE_CC";

	/**
	 * Call-state codes form the range 0 to 3, with 0 as the state where no call exists.
	 */
	public static final int CALL_TYPE_NO_CALL = 0;
	public static final int CALL_TYPE_INCOMING_CALL = 1;
	public static final int CALL_TYPE_OUTGOING_CALL = 2;
	public static final int CALL_TYPE_IN_PROGRESS = 3;

	/**
	 * APPSHARE_TIMEOUT
	 */
	public static final long APPSHARE_TIMEOUT = 5 * 1000;

	/**
	 * Being static final, this string is inlined into every class that reads it at compile time.
	 */
	public static final String ANW_VERSION = "5.1.0";

	/**
	 * CUSTOM LOGIN*
	 */
	public static String CUSTOMLOGIN;
	/**
	 * CUSTOM PASSWORD*
	 */
	public static String CUSTOMPASSWORD;
	/**
	 * CONFERENCE*
	 */
	public static String CONFERENCE;
	/**
	 * PIN*
	 */
	public static String PIN;
	/**
	 * PPIN*
	 */
	public static String PPIN;
	/**
	 * NAME*
	 */
	public static String NAME;

	public static final String emptyString = "";

	/**
	 * when user send message to all
	 */
	public static final String CHAT_PUBLIC_ID = "";
	/**
	 * Chat to moderators.
	 */
	public static final String CHAT_TO_MODERATORS = "-1";
	/**
	 * Chat to presenters.
	 */
	public static final String CHAT_TO_PRESENTERS = "-2";
	/**
	 * Time to wait to send first notification.
	 */
	public static final int BACKGROUND_TIME_SEND_FIRST_NOTIFICATION = 3 * 1000;
	/**
	 * Time to wait to send second notification.
	 */
	public static final int BACKGROUND_TIME_SEND_SECOND_NOTIFICATION = 120 * 1000;
	/**
	 * Time to wait to disconnect from webconf.
	 */
	public static final int BACKGROUND_TIME_DISCONNECT = 660 * 1000;
	/**
	 * Time interval to check application is on background.
	 */
	public static final long BACKGROUND_INTERVAL_CHECK = 60 * 1000;

	/**
	 * 
	 * the time out for connection
	 */
	public static final int TIME_OUT_CONNECTION = 5000;
	/**
	 * the time out for data
	 */
	public static final int TIME_OUT_DATA = 55000;

	/**
	 * ANW URL launch
	 */
	public static final String URL_LAUNCH = "^anywhere\\://start\\?conference=(\\d+)&PIN=(\\d+)&Name=(.*?)$";

	/**
	 * ANW URL launch with url link
	 */
	public static String URL_LAUNCH_WEB = "^https?\\://(.+?)\\.meetinghost\\.example/*\\?P=(.+?)(&.+)*$";

	/**
	 * ANW URL for dialing
	 */
	public static final String URL_DIALPAIR = "https://%1$s/anw_Dial.aspx/SendDialOrderAndPair";
	/**
	 * ANW URL for conference page
	 */
	public static final String URL_CONF = "https://%1$s/anw_Conf.aspx";
	/**
	 * URL_DIAL
	 */
	public static final String URL_DIAL = "https://%1$s/anw_Dial.aspx/SendDialOrder";
	/**
	 * URL_DIALPAGE
	 */
	public static final String URL_DIALPAGE = "https://%1$s/anw_Dial.aspx";
	/**
	 * ANW URL for phone numbers list
	 */
	public static final String URL_GET_PHONE_NUMBERS_LIST = "https://%1$s/mobile/GetPhoneNumbersList.aspx?WebLogin=%2$s&MPIN=%3$s";
	/**
	 * ANW URL for mobile authentication
	 */
	public static final String URL_AUTHENTICATE = "https://%1$s/mobile/Authenticate.aspx?weblogin=%2$s&MPIN=%3$s";
	/**
	 * ANW for Global Numbers
	 */
	public static final String URL_AUDIOCONF = "https://%1$s/mobile/GlobalNum.aspx?P=%2$s";

	/**
	 * ANW for Web Meeting
	 */
	public static final String URL_WEBCONF = "https://%1$s/?P=%2$s";

	/**
	 * ANW URL for login
	 */
	public static final String URL_LOGIN = "https://%1$s/anw_join.aspx";

	/**
	 * ANW URL Upload file
	 */
	public static final String URL_UPLOAD = "https://%1$s/docShare_Upload.aspx?Type=Local";
	/**
	 * Upload target with only the host placeholder, so String.format(URL_UPLOADV5, host) yields
	 * the whole URL; unlike URL_UPLOAD it carries no query string.
	 */
	public static final String URL_UPLOADV5 = "https://%1$s/anw_ProcessUpload.aspx";

	/**
	 * 
	 * ANW URL is used to pull content of conference. The pull request is
	 * processed by polling.
	 */
	public static final String URL_PULL = "https://%1$s/action.pull?scriptset=%2$s&guid=%3$s&WaitingTime=30000&isFlushable=True";

	/**
	 * ACTION PARAM WITH 1 VALUE
	 */
	public static final String ACTION_PARAM_1 = "param=%1$s";
	/**
	 * ACTION PARAM WITH 2 VALUE
	 */
	public static final String ACTION_PARAM_2 = "param=%1$s&param2=%2$s";
	/**
	 * ACTION PARAM WITH 3 VALUE
	 */
	public static final String ACTION_PARAM_3 = "param=%1$s&param2=%2$s&param3=%3$s";
	/**
	 * ACTION PARAM WITH 4 VALUE
	 */
	public static final String ACTION_PARAM_4 = "param=%1$s&param2=%2$s&param3=%3$s&param4=%4$s";

	/**
	 * ACTION SECURITY KEY PARAM
	 */
	public static final String URL_PARAM_SECURITY_KEY = "&securityKey=%1$s";
	/**
	 * URL_MEETING_RIGHTS
	 */
	public static final String URL_MEETING_RIGHTS = "https://%1$s/anw_Settings.aspx";

	public static final String URL_ACTION = "https://%1$s/docShare_Action.aspx?action=%2$d&%3$s%4$s";
	/**
	 * %2$s is appended as given after i=, since the format call does no URL encoding.
	 */
	public static final String URL_APP_SHARE = "https://%1$s/appshare.pull?i=%2$s";
	public static final String URL_GET_CURSOR = "https://%1$s/appshare/c%2$s.png";
	public static final String URL_CONTENT = "https://%1$s/content.pull?param=%2$s&param2=%3$s&param3=%4$s&cache=%4$s&ZoomFactor=%5$s";

	/**
	 * Statement patterns start with ^, so they match at the start of the input they are applied to
	 * unless compiled with MULTILINE; this one has no groups and matches exactly cC(); there.
	 */
	public static final String PATTERN_ClearChat = "^cC\\(\\);";
	/**
	 * Six groups: a numeric id, a quoted text, two arguments that are null or a signed integer, a
	 * second quoted text, and either null or Date( with seven comma-separated numbers ). The
	 * quoted-text subpattern accepts any backslash-escaped character, including an escaped quote,
	 * and captures the text between the quotes with the escapes left in place; arguments must be
	 * separated by a comma and one space.
	 */
	public static final String PATTERN_AddChat = "^naC\\((\\d+), '([^'\\\\]*(?:\\\\.[^'\\\\]*)*)', (null|\\d+|-\\d+), (null|\\d+|-\\d+), '([^'\\\\]*(?:\\\\.[^'\\\\]*)*)', (Date\\(\\d+, \\d+, \\d+, \\d+, \\d+, \\d+, \\d+\\)|null)\\);";
	/**
	 * Arguments are separated by commas with no spaces and the fourth must be the literal null;
	 * groups 4 and 5 keep their single quotes, and the empty branch in group 5 lets
	 * iC('7','a','pdf',null,'3',); match with group 4 equal to '3' and group 5 empty.
	 */
	public static final String PATTERN_InsertDoc = "^iC\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)','(\\w+)',null,('[\\d]+'),('[\\d]+'||null)\\);";
	/**
	 * Matches only the one-argument form; a statement that also carries a boolean fails here
	 * because \) must follow the id, and PATTERN_RemoveDocV5 matches it instead.
	 */
	public static final String PATTERN_RemoveDoc = "^rC\\('(\\d+)'\\);";
	/**
	 * Group 1 is the folder id without quotes and group 2 the name with escapes still present.
	 */
	public static final String PATTERN_InsertFolder = "^iFo\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);";
	/**
	 * Group 3 is empty or a word, and group 4 keeps its quotes when it is '' or a quoted number,
	 * so sD('5',2,'',null); gives group 3 empty and group 4 the text null.
	 */
	public static final String PATTERN_ShowDoc = "^sD\\('(\\d+)',(\\d+),'(|\\w+)',(''|null|'[\\d]+')\\);";
	/**
	 * Group 3 includes the quotes and group 4 only the digits inside; because group 3 can also
	 * match empty, mC('5',1,); succeeds with group 3 empty and group(4) returning null.
	 */
	public static final String PATTERN_MoveDoc = "^mC\\('(\\d+)',(\\d+),('(\\d+)'||null)\\);";
	/**
	 * Parse annotation
	 */
	public static final String PATTERN_Annotate = "^a\\(([\\d]+),'([\\d]+)','([\\w\\d]+\\_[\\d]+)','(#[\\d\\w]+)',([\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+|[\\-\\d]+\\.[\\d]+),([\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+|[\\-\\d]+\\.[\\d]+),(null|[\\-\\d]+|[\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+\\.[\\d]+),(null|[\\-\\d]+|[\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+\\.[\\d]+),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);";
	/**
	 * Delete annotation
	 */
	public static final String PATTERN_DeleteAnnotation = "^dA\\('(\\d+)','(\\d+\\_\\d+|)'\\);";

	/**
	 * Parse audio locked
	 */
	public static final String PATTERN_AudioLocked = "^aL\\((true|false)\\);";
	/**
	 * Parse audio locked V5
	 */
	public static final String PATTERN_AudioLockedV5 = "^aL\\((\\d+|-\\d+)\\);";
	/**
	 * Parse audio muted
	 */
	public static final String PATTERN_AudioMuted = "^aU\\((true|false)\\);";
	/**
	 * Parse audio on hold
	 */
	public static final String PATTERN_AudioOnHold = "^aH\\((true|false)\\);";
	/**
	 * Parse recording.
	 */
	public static final String PATTERN_Recording = "^aR\\((\\d),(\\d)\\,(\\d+\\.*\\d*)\\);";
	/**
	 * Parse ShowRecordingMessage.
	 */
	public static final String PATTERN_ShowRecordingMessage = "^sRM\\((\\d|-\\d),(true|false),(true|false)\\);";
	/**
	 * Parse audio console.
	 */
	public static final String PATTERN_AudioConsole = "m.webConsole=(true|false);";
	/**
	 * Two-argument form of rC whose second value is true or false; group 2 holds that boolean as
	 * text.
	 */
	public static final String PATTERN_RemoveDocV5 = "^rC\\('(\\d+)',(true|false)\\);";

	/**
	 * 
	 * parse string StartSharing.
	 */
	public static final String PATTERN_StartSharing = "^startSharing\\('(\\d+)','(\\d+)'\\);";
	/**
	 * 
	 * parse string StopSharing.
	 */
	public static final String PATTERN_StopSharing = "^stopSharing\\(\\);";
	/**
	 * 
	 * Parse string UpdateList.
	 */
	public static final String PATTERN_UpdateList = "^uL\\((true|false)\\);";
	/**
	 * 
	 * Parse string SwitchInterface.
	 */
	public static final String PATTERN_SwitchInterface = "^sI\\((true|false)\\);";
	/**
	 * 
	 * Parse string JSPadding.
	 */
	public static final String PATTERN_JSPadding = "^\\/(\\*+)\\/";
	/**
	 * 
	 * Parse string InstanceID.
	 */
	public static final String PATTERN_InstanceID = "^parent.main.meeting.instance=(\\d+);";
	/**
	 * 
	 * Parse string PairingCode.
	 */
	public static final String PATTERN_PairingCode = "^sPC\\((\\d+), '(\\d+\\#)'\\);";

	/**
	 * 
	 * Parse string SendAttendanceReport.
	 */
	public static final String PATTERN_SendAttendanceReport = "^p.meeting.attendanceReport\\=(true|false);";

	/**
	 * 
	 * Parse string Security.
	 */
	public static final String PATTERN_Security = "meeting.securityKey='([^'\\\\]*(?:\\\\.[^'\\\\]*)*)';";

	/**
	 * 
	 * Parse string WebConference.
	 */
	public static final String PATTERN_WebConference = "m.webConference=(true|false);";

	/**
	 * 
	 * Parse string InstanceIDV5.
	 * 
	 */
	public static final String PATTERN_InstanceIDV5 = "^sInst\\((\\d+)\\);";
	/**
	 * 
	 * Parse string NextScriptSet.
	 */
	public static final String PATTERN_NextScriptSet = "^p.peek.nextscriptset=(\\d+);";
	/**
	 * 
	 * Parse MeetingRights.
	 */
	public static final String PATTERN_MeetingRights = "^mR\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+|-1),(\\d+),(\\d+|-1),(\\d+|-1),(\\d+|-1),(\\d+),(true|false), '(\\d+|-1)',(true|false)\\);";
	/**
	 * 
	 * Parse MeetingRightsV5.
	 */
	public static final String PATTERN_MeetingRightsV5 = "^mR\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+|-1),(\\d+),(\\d+),([^'\\\\]*(?:\\\\.[^'\\\\]*)*),(\\d+|-1),(\\d+|-1),(\\d+|-1),(\\d+),(true|false), '(\\d+|-1)',(true|false),(true|false)\\);";
	/**
	 * Parse insert user.
	 */
	public static final String PATTERN_InsertUser = "^iU\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),(true|false),(\\d+),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),'(\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}'),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d{1}),(false|true),(false|true),(false|true),(false|true),(false|true),'(|-\\d+)'\\);";
	/**
	 * Parse insert user.
	 */
	public static final String PATTERN_InsertUserWebConfOnly = "^iU\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),(true|false),(\\d+)\\);";
	/**
	 * Parse close session message.
	 */
	public static final String PATTERN_SessionIsOverTry = "^try\\{parent.main.SessionIsOver\\(";
	/**
	 * Parse close session message.
	 */
	public static final String PATTERN_CloseSession = "^parent.main.closesession\\(true\\)";
	/**
	 * Parse close session message.
	 */
	public static final String PATTERN_CloseSessionTry = "^try\\{parent.main.closesession\\(true\\)";
	/**
	 * Parse JSReference.
	 */
	public static final String PATTERN_JSReference = "^parent.main.shortRefs\\(this\\);";
	/**
	 * Parse remove user.
	 */
	public static final String PATTERN_RemoveUser = "^rU\\('(\\d+)'\\);";
	/**
	 * Parse chat sender from messages.
	 */
	public static final String PATTERN_ChatSenderFromMessage = "^<b\\b[^>]*>(.*?): </b>";
	/**
	 * Parse merge user.
	 */
	public static final String PATTERN_MergeUser = "^mU\\('(\\d+)','(\\d+)'\\);";

	/**
	 * Group 1 is the title between the quotes with backslash escapes still present.
	 */
	public static final String PATTERN_MeetingTitle = "^sT\\('([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);";
	/**
	 * Group 1 is a file name ending in .png, .jpg or .jpeg, an empty string or a single dot; group
	 * 2 follows the quote and comma directly, each later argument follows a comma and exactly one
	 * whitespace character, and groups 6 and 7 allow a leading minus.
	 */
	public static final String PATTERN_AppShareFrame = "^aF\\('([\\w\\d]+\\.png|[\\w\\d]+\\.jpg||[\\w\\d]+\\.jpeg|\\.)',([\\d]+),\\s([\\d]+),\\s(true|false),\\s'([\\w\\d]+)',\\s([\\d]+|\\-[\\d]+),\\s([\\d]+|\\-[\\d]+)\\);";
	/**
	 * Finds the command name at the start of a statement: for aL(true); group 1 is aL, while for
	 * m.webConsole=true; the first branch fails because it cannot cross ; to reach a (, so group 2
	 * is m.webConsole= and group 3 m.webConsole.
	 */
	public static final String PATTERN_FirstCommand = "^([^;\\s]*?)\\(|(^(.*?)=)";
	/**
	 * Checkbox patterns require the attributes in exactly this order and spacing; group 1 is
	 * optional, so it holds checked="checked" when the box is ticked and null when the tag lacks
	 * that attribute.
	 */
	public static final String PATTERN_ContentShared = "<input id=\\\"checkbox_ParticipantsCanViewContentNotBeingShared\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewContentNotBeingShared\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_ViewThumbnails = "<input id=\\\"checkbox_ParticipantsCanViewThumbnails\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewThumbnails\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_ViewContent = "<input id=\\\"checkbox_ParticipantsCanViewContentList\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewContentList\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_ModeratorsChat = "<input id=\\\"checkbox_ParticipantsCanChatToModerators\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanChatToModerators\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_PresentersChat = "<input id=\\\"checkbox_ParticipantsCanChatToPresenters\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanChatToPresenters\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_PublicChat = "<input id=\\\"checkbox_ParticipantsCanUsePublicChat\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePublicChat\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_PrivateChat = "<input id=\\\"checkbox_ParticipantsCanUsePrivateChat\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePrivateChat\\\" (checked=\\\"checked\\\")?";
	/**
	 * For every checkbox pattern, a match with group 1 null still means the tag was found, which
	 * differs from no match at all when the tag is absent from the page.
	 */
	public static final String PATTERN_ViewList = "<input id=\\\"checkbox_ParticipantsCanViewParticipantList\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewParticipantList\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_DialToThemselves = "<input id=\\\"checkbox_ParticipantsCanDialToThemselves\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanDialToThemselves\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_PublicFileTransfer = "<input id=\\\"checkbox_ParticipantsCanUsePublicFileTransfer\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePublicFileTransfer\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_PrivateFileTransfer = "<input id=\\\"checkbox_ParticipantsCanUsePrivateFileTransfer\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePrivateFileTransfer\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_CanPrintContent = "<input id=\\\"checkbox_ParticipantsCanPrintContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanPrintContent\\\" (checked=\\\"checked\\\")?";
	public static final String PATTERN_CanSaveContent = "<input id=\\\"checkbox_ParticipantsCanSaveContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanSaveContent\\\" (checked=\\\"checked\\\")?";
	/**
	 * Like the other checkbox patterns this covers only the start of one tag, so it has to be used
	 * with find, since matches would require it to cover the whole page.
	 */
	public static final String PATTERN_CanAnnotateContent = "<input id=\\\"checkbox_ParticipantsCanAnnotateContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanAnnotateContent\\\" (checked=\\\"checked\\\")?";

}
