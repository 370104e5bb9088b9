/*
 * Gathers the fixed values the meeting client shares: file extensions and their MIME types, server
 * defaults, URL templates filled by positional String.format arguments, SharedPreferences keys,
 * role and action codes, request tags and timings. Most members are final constants, but a few
 * static fields are writable and act as process-wide state that any class can read or change. The
 * regular expressions parse single script commands from pull responses, such as sI(true);, and
 * checkbox markup from the settings page. Each capture group of a pattern maps to one argument of
 * the command it matches.
 */
package com.lanlevio.smartmeeting.controller;

import android.graphics.Typeface;

/**
 * Manage all constants in project
 *
 */
@SuppressWarnings("unused")
public final class ANWConstant {

    /**
     * Application version
     */
    public static final String ANW_VERSION = "5.1.0";

    /**
     * Unlike the constants below, these are writable static fields shared across the process; they
     * stay null until some code assigns them, so readers must allow for null.
     */
    public static String CONFERENCE;
    public static String PIN;
    public static String NAME;
    public static String PPIN;
    public static String URLSERVER;
    public static String MWPSERVER;
    public static String CUSTOMLOGIN;
    public static String CUSTOMPASSWORD;


    /**
     * Empty string
     */
    public static final String emptyString = "";

    /**
     * Different type of file that can be shared
     */
    public static final String EXTENSION_PDF = "pdf";
    /**
     * Extensions are kept in lower case and without the leading dot.
     */
    public static final String EXTENSION_JPG = "jpg";
    public static final String EXTENSION_JPEG = "jpeg";
    public static final String EXTENSION_PNG = "png";
    public static final String EXTENSION_GIF = "gif";
    public static final String EXTENSION_DOC = "doc";
    public static final String EXTENSION_DOCX = "docx";
    public static final String EXTENSION_PPT = "ppt";
    public static final String EXTENSION_PPTX = "pptx";
    public static final String EXTENSION_XLS = "xls";
    public static final String EXTENSION_XLSX = "xlsx";
    public static final String EXTENSION_TXT = "txt";

    /**
     * Each MIME type pairs by name with an extension above; JPG and JPEG both map to image/jpeg.
     */
    public static final String EXTENSION_PDF_TO_SEND = "application/pdf";
    public static final String EXTENSION_JPG_TO_SEND = "image/jpeg";
    public static final String EXTENSION_PNG_TO_SEND = "image/png";
    public static final String EXTENSION_GIF_TO_SEND = "image/gif";
    public static final String EXTENSION_JPEG_TO_SEND = "image/jpeg";
    public static final String EXTENSION_TXT_TO_SEND = "text/plain";
    public static final String EXTENSION_PPT_TO_SEND = "application/vnd.ms-powerpoint";
    public static final String EXTENSION_PPTX_TO_SEND = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String EXTENSION_DOC_TO_SEND = "application/msword";
    public static final String EXTENSION_DOCX_TO_SEND = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String EXTENSION_XLS_TO_SEND = "application/vnd.ms-excel";
    public static final String EXTENSION_XLSX_TO_SEND = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /**
     * Servers configuration
     */
    public static final String DEFAULT_URL_SERVER = "acme.webmeet.example";
    /**
     * Bare host names with no scheme or path, in the form expected by the %1$s host slot of the
     * URL templates.
     */
    public static final String DEFAULT_MWP_SERVER = "mwp.dialtools.example";

    /**
     * URLs format
     */
    public final static String URL_CONF = "https://%1$s/anw_Conf.aspx";
    public final static String URL_AUTHENTICATE = "https://%1$s/mobile/Authenticate.aspx?weblogin=%2$s&MPIN=%3$s";
    public final static String URL_AUDIOCONF = "https://%1$s/mobile/GlobalNum.aspx?P=%2$s";
    public final static String URL_WEBCONF = "https://%1$s/?P=%2$s";
    public final static String URL_LOGIN = "https://%1$s/anw_join.aspx";
    public final static String URL_DIALPAGE = "https://%1$s/anw_Dial.aspx";
    public final static String URL_DIAL = "https://%1$s/anw_Dial.aspx/SendDialOrder";
    public final static String URL_DIALPAIR = "https://%1$s/anw_Dial.aspx/SendDialOrderAndPair";
    public final static String URL_LAUNCH = "^anywhere\\://start\\?conference=(\\d+)&PIN=(\\d+)&Name=(.*?)$";
    /**
     * Not final, so it can be reassigned at run time. Group 1 is the subdomain, group 2 the P
     * value and optional group 3 any trailing &-parameters; for P=abc&x=1, group 2 is abc and
     * group 3 is &x=1.
     */
    public static String URL_LAUNCH_WEB = "^https?\\://(.+?)\\.webmeet\\.example/*\\?P=(.+?)(&.+)*$";
    /**
     * WaitingTime in the query is fixed at 30000, below the 55000 of TIME_OUT_DATA.
     */
    public final static String URL_PULL = "https://%1$s/action.pull?scriptset=%2$s&guid=%3$s&WaitingTime=30000&isFlushable=True";
    public final static String URL_MEETING_RIGHTS = "https://%1$s/anw_Settings.aspx";
    /**
     * %2$d needs an integer such as an ACTION_ code, and a String there makes format throw
     * IllegalFormatConversionException. %3$s takes a filled ACTION_PARAM_ string, and %4$s is
     * appended with no separator, which fits URL_PARAM_SECURITY_KEY since it starts with &.
     */
    public final static String URL_ACTION = "https://%1$s/docShare_Action.aspx?action=%2$d&%3$s%4$s";
    /**
     * Both param3 and cache take the fourth argument, so five arguments fill this template.
     */
    public final static String URL_CONTENT = "https://%1$s/content.pull?param=%2$s&param2=%3$s&param3=%4$s&cache=%4$s&ZoomFactor=%5$s";
    public final static String URL_UPLOAD = "https://%1$s/docShare_Upload.aspx?Type=Local";
    public final static String URL_UPLOADV5 = "https://%1$s/anw_ProcessUpload.aspx";
    public final static String URL_APP_SHARE = "https://%1$s/appshare.pull?i=%2$s";
    /**
     * The second argument becomes part of the file name, so "7" gives /appshare/c7.png.
     */
    public final static String URL_GET_CURSOR = "https://%1$s/appshare/c%2$s.png";
    public final static String URL_GET_PHONE_NUMBERS_LIST = "https://%1$s/mobile/GetPhoneNumbersList.aspx?WebLogin=%2$s&MPIN=%3$s";

    /**
     * Security parameter add on url for Secure login
     */
    public static final String URL_PARAM_SECURITY_KEY = "&securityKey=%1$s";

    /**
     * Min time out connection
     */
    public final static int TIME_OUT_CONNECTION = 5000;


    /**
     * Pull receiver time out
     */
    public static final int TIME_OUT_DATA = 55000;

    /**
     * Saved parameter name use in SharedPreferences
     */
    public static final String SHARED_PREFERENCES = "AKD_SP";
    /**
     * Keys inside the preferences file named by SHARED_PREFERENCES.
     */
    public static final String SHARED_PREFERENCES_NAME = "AKD_SP_NAME";
    public static final String SHARED_PREFERENCES_CONFERENCE = "AKD_SP_CONF";
    public static final String SHARED_PREFERENCES_PIN = "AKD_SP_PIN";
    public static final String SHARED_PREFERENCES_DIALING_COUNTRY_CODE = "AKD_SP_DIALCC";
    public static final String SHARED_PREFERENCES_GET_CALLED_COUNTRY_CODE = "AKD_SP_CALLME_CC";
    public static final String SHARED_PREFERENCES_CALL_ATTENDEE_COUNTRY_CODE = "AKD_SP_ATTENDEE_CC";
    public static final String SHARED_PREFERENCES_GET_CALLED_NUMBER = "AKD_SP_CALLME_NUMBER";

    /**
     * Keys for saved server hosts, distinct from the DEFAULT_ host constants.
     */
    public static final String SHARED_PREFERENCES_URL_SERVER = "AKD_SP_URL";
    public static final String SHARED_PREFERENCES_URL_MWPSERVER = "AKD_SP_MWPURL";

    /**
     * Meeting rights
     */
    public static final String USER_ROLE_MODERATOR = "0";
    /**
     * Roles are compared as strings, not numbers, so "0" and 0 are different values.
     */
    public static final String USER_ROLE_PARTICIPANT = "1";
    public static final String USER_ROLE_PRESENTER = "2";

    /*
     * Patterns used to parse action.pull and server returns values
     */
    public static final String PATTERN_AddChat = "^naC\\((\\d+), '([^'\\\\]*(?:\\\\.[^'\\\\]*)*)', (null|\\d+|-\\d+), (null|\\d+|-\\d+), '([^'\\\\]*(?:\\\\.[^'\\\\]*)*)', (Date\\(\\d+, \\d+, \\d+, \\d+, \\d+, \\d+, \\d+\\)|null)\\);";
    public static final String PATTERN_SendAttendanceReport = "^p.meeting.attendanceReport\\=(true|false);";
    public static final String PATTERN_WebConference = "m.webConference=(true|false);";
    /**
     * Group 1 holds the literal text true or false, which Boolean.parseBoolean turns into a
     * boolean.
     */
    public static final String PATTERN_SwitchInterface = "^sI\\((true|false)\\);";
    public static final String PATTERN_AudioConsole = "m.webConsole=(true|false);";
    /**
     * Group 1 is the user id inside the quotes; rU('15'); gives 15.
     */
    public static final String PATTERN_RemoveUser = "^rU\\('(\\d+)'\\);";
    public static final String PATTERN_AudioOnHold = "^aH\\((true|false)\\);";
    public static final String PATTERN_AudioMuted = "^aU\\((true|false)\\);";
    public static final String PATTERN_AudioLocked = "^aL\\((true|false)\\);";
    /**
     * The V5 form carries an integer, which may be negative, where the older form carries a
     * boolean, so the same aL command has two shapes.
     */
    public static final String PATTERN_AudioLockedV5 = "^aL\\((\\d+|-\\d+)\\);";
    public static final String PATTERN_JSReference = "^parent.main.shortRefs\\(this\\);";
    public static final String PATTERN_JSPadding = "^\\/(\\*+)\\/";
    /**
     * Group 1 is the numeric script set id.
     */
    public static final String PATTERN_NextScriptSet = "^p.peek.nextscriptset=(\\d+);";
    public static final String PATTERN_CloseSession = "^parent.main.closesession\\(true\\)";
    public static final String PATTERN_InstanceID = "^parent.main.meeting.instance=(\\d+);";
    /**
     * V5 form of the instance command, sInst(123); giving 123.
     */
    public static final String PATTERN_InstanceIDV5 = "^sInst\\((\\d+)\\);";
    /**
     * Sixteen groups. The quoted-text groups (2, 6, 9) accept backslash-escaped characters,
     * including \'. Group 8 holds six dash-separated digit fields together with the closing quote,
     * and group 16 is either empty or a negative number.
     */
    public static final String PATTERN_InsertUser = "^iU\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),(true|false),(\\d+),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),'(\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}'),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d{1}),(false|true),(false|true),(false|true),(false|true),(false|true),'(|-\\d+)'\\);";
    /**
     * A shorter iU form with five arguments, whose groups match the first five of
     * PATTERN_InsertUser.
     */
    public static final String PATTERN_InsertUserWebConfOnly = "^iU\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)',(\\d),(true|false),(\\d+)\\);";
    /**
     * Fourteen groups. Some fields may be -1, and group 13 is a quoted number or -1 that follows a
     * comma and a space.
     */
    public static final String PATTERN_MeetingRights = "^mR\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+|-1),(\\d+),(\\d+|-1),(\\d+|-1),(\\d+|-1),(\\d+),(true|false), '(\\d+|-1)',(true|false)\\);";
    /**
     * The V5 variant has seventeen groups. Group 9 is unquoted free text, which shifts every later
     * field by one compared with PATTERN_MeetingRights.
     */
    public static final String PATTERN_MeetingRightsV5 = "^mR\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+|-1),(\\d+),(\\d+),([^'\\\\]*(?:\\\\.[^'\\\\]*)*),(\\d+|-1),(\\d+|-1),(\\d+|-1),(\\d+),(true|false), '(\\d+|-1)',(true|false),(true|false)\\);";
    /**
     * The checked attribute is optional, so the pattern matches whether or not the box is ticked.
     * Group 1 is null when the box is unchecked, so the state must be read from group 1, not from
     * whether find succeeds.
     */
    public static final String PATTERN_PublicChat = "<input id=\\\"checkbox_ParticipantsCanUsePublicChat\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePublicChat\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_ModeratorsChat = "<input id=\\\"checkbox_ParticipantsCanChatToModerators\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanChatToModerators\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_PresentersChat = "<input id=\\\"checkbox_ParticipantsCanChatToPresenters\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanChatToPresenters\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_PrivateChat = "<input id=\\\"checkbox_ParticipantsCanUsePrivateChat\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePrivateChat\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_PublicFileTransfer = "<input id=\\\"checkbox_ParticipantsCanUsePublicFileTransfer\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePublicFileTransfer\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_PrivateFileTransfer = "<input id=\\\"checkbox_ParticipantsCanUsePrivateFileTransfer\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePrivateFileTransfer\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_ViewList = "<input id=\\\"checkbox_ParticipantsCanViewParticipantList\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewParticipantList\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_DialToThemselves = "<input id=\\\"checkbox_ParticipantsCanDialToThemselves\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanDialToThemselves\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_ContentShared = "<input id=\\\"checkbox_ParticipantsCanViewContentNotBeingShared\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewContentNotBeingShared\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_ViewContent = "<input id=\\\"checkbox_ParticipantsCanViewContentList\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewContentList\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_CanPrintContent = "<input id=\\\"checkbox_ParticipantsCanPrintContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanPrintContent\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_CanSaveContent = "<input id=\\\"checkbox_ParticipantsCanSaveContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanSaveContent\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_CanAnnotateContent = "<input id=\\\"checkbox_ParticipantsCanAnnotateContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanAnnotateContent\\\" (checked=\\\"checked\\\")?";
    public static final String PATTERN_ViewThumbnails = "<input id=\\\"checkbox_ParticipantsCanViewThumbnails\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewThumbnails\\\" (checked=\\\"checked\\\")?";
    /**
     * Group 1 is the title between single quotes; escaped quotes such as \' stay in the captured
     * text.
     */
    public static final String PATTERN_MeetingTitle = "^sT\\('([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);";
    /**
     * For a call such as sI(true); group 1 is sI. For an assignment with no parenthesis, such as
     * m.webConference=true; group 1 fails, group 2 is m.webConference= and group 3 is
     * m.webConference.
     */
    public static final String PATTERN_FirstCommand = "^([^;\\s]*?)\\(|(^(.*?)=)";
    // Used to get name of sender of a message
    public static final String PATTERN_ChatSenderFromMessage = "^<b\\b[^>]*>(.*?): </b>";


    /**
     * These codes fill %2$d of URL_ACTION. They are not consecutive, so they cannot be used as
     * array indexes.
     */
    public final static int ACTION_CHAT_MESSAGE = 1;
    public final static int ACTION_CHANGE_SLIDE = 2;
    public final static int ACTION_RENAME_USER = 4;
    public final static int ACTION_MAKE_PARTICIPANT_OR_PRESENTER = 5;
    public final static int ACTION_DISCONNECT = 7;
    public final static int ACTION_CALL_ME_BACK = 38;
    public final static int ACTION_LOCK = 13;
    public final static int ACTION_MUTE_STATUS = 14;
    public final static int ACTION_HOLD_STATUS = 15;
    public final static int ACTION_RECORD = 20;
    public final static int ACTION_SWITCH_CONSOLE = 21;

    /**
     * These fill %3$s of URL_ACTION and must be formatted first; ACTION_PARAM_2 with "a" and "b"
     * gives param=a&param2=b.
     */
    public final static String ACTION_PARAM_1 = "param=%1$s";
    public final static String ACTION_PARAM_2 = "param=%1$s&param2=%2$s";
    public final static String ACTION_PARAM_3 = "param=%1$s&param2=%2$s&param3=%3$s";
    public final static String ACTION_PARAM_4 = "param=%1$s&param2=%2$s&param3=%3$s&param4=%4$s";

    /**
     * All values differ, so a tag identifies which kind of request a response belongs to.
     */
    public final static int TAG_REQUEST_ACTION = 1;
    public final static int TAG_REQUEST_GET_CONF_INFO = 4;
    public final static int TAG_REQUEST_PHONE_NUMBERS_LIST = 6;
    public final static int TAG_REQUEST_GET_CURSOR = 7;
    public final static int TAG_REQUEST_COMPATIBILITY = 8;
    public final static int TAG_REQUEST_UPLOAD = 9;
    public final static int TAG_REQUEST_PPIN = 10;
    public final static int TAG_REQUEST_FAILED = 11;
    public final static int TAG_REQUEST_SETTING_UPDATE = 12;
    public final static int TAG_REQUEST_LOGIN = 495;
    public final static int TAG_WAIT_MODERATOR = 496;

    /**
     * Writable static fields that stay null until a typeface is assigned.
     */
    public static Typeface TYPEFACE_ROBOTO;
    public static Typeface TYPEFACE_ROBOTO_BOLD;

    /*
     * Patterns used to parse action.pull
     */
    public static final String PATTERN_RemoveDoc = "^rC\\('(\\d+)'\\);";
    /**
     * Like PATTERN_RemoveDoc, plus a boolean in group 2.
     */
    public static final String PATTERN_RemoveDocV5 = "^rC\\('(\\d+)',(true|false)\\);";
    /**
     * Group 3 is a word of letters, digits or underscore. Groups 4 and 5 keep their quotes, and
     * the empty alternative in ||, together with null, lets group 5 be a quoted number, empty or
     * the word null.
     */
    public static final String PATTERN_InsertDoc = "^iC\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)','(\\w+)',null,('[\\d]+'),('[\\d]+'||null)\\);";
    public static final String PATTERN_ClearChat = "^cC\\(\\);";
    /**
     * Unlike most patterns here it has no ^ anchor, so it matches anywhere in the text; group 1 is
     * the key.
     */
    public static final String PATTERN_Security = "meeting.securityKey='([^'\\\\]*(?:\\\\.[^'\\\\]*)*)';";
    /**
     * Group 3 is the quoted id, empty or null, and group 4 is the bare digits, which stay null
     * when group 3 is not a quoted id.
     */
    public static final String PATTERN_MoveDoc = "^mC\\('(\\d+)',(\\d+),('(\\d+)'||null)\\);";
    public static final String PATTERN_InsertFolder = "^iFo\\('(\\d+)','([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);";
    public static final String PATTERN_MergeUser = "^mU\\('(\\d+)','(\\d+)'\\);";
    public static final String PATTERN_StartSharing = "^startSharing\\('(\\d+)','(\\d+)'\\);";
    public static final String PATTERN_StopSharing = "^stopSharing\\(\\);";
    public static final String PATTERN_UpdateList = "^uL\\((true|false)\\);";
    /**
     * Group 3 may be empty or a word, and group 4 may be '', null or a quoted number.
     */
    public static final String PATTERN_ShowDoc = "^sD\\('(\\d+)',(\\d+),'(|\\w+)',(''|null|'[\\d]+')\\);";
    /**
     * Group 3 accepts forms like 12, 12. or 12.5.
     */
    public static final String PATTERN_Recording = "^aR\\((\\d),(\\d)\\,(\\d+\\.*\\d*)\\);";
    /**
     * Group 2 is digits ending with #, for example 1234#.
     */
    public static final String PATTERN_PairingCode = "^sPC\\((\\d+), '(\\d+\\#)'\\);";
    public static final String PATTERN_ShowRecordingMessage = "^sRM\\((\\d|-\\d),(true|false),(true|false)\\);";
    /**
     * Group 1 is a png, jpg or jpeg file name, an empty string or a single dot. Groups 2 and 3 are
     * unsigned integers, and groups 6 and 7 may be negative.
     */
    public static final String PATTERN_AppShareFrame = "^aF\\('([\\w\\d]+\\.png|[\\w\\d]+\\.jpg||[\\w\\d]+\\.jpeg|\\.)',([\\d]+),\\s([\\d]+),\\s(true|false),\\s'([\\w\\d]+)',\\s([\\d]+|\\-[\\d]+),\\s([\\d]+|\\-[\\d]+)\\);";
    /**
     * Group 2 is two digit runs joined by an underscore, or empty.
     */
    public static final String PATTERN_DeleteAnnotation = "^dA\\('(\\d+)','(\\d+\\_\\d+|)'\\);";
    /**
     * Groups 5 and 6 are numbers that may be negative or decimal, and groups 7 and 8 may also be
     * null. Group 9 is quoted text that allows escapes.
     */
    public static final String PATTERN_Annotate = "^a\\(([\\d]+),'([\\d]+)','([\\w\\d]+\\_[\\d]+)','(#[\\d\\w]+)',([\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+|[\\-\\d]+\\.[\\d]+),([\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+|[\\-\\d]+\\.[\\d]+),(null|[\\-\\d]+|[\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+\\.[\\d]+),(null|[\\-\\d]+|[\\d]+|[\\d]+\\.[\\d]+|[\\-\\d]+\\.[\\d]+),'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\);";
    /**
     * These match only the start of a try{...} wrapped call, not its closing part.
     */
    public static final String PATTERN_SessionIsOverTry = "^try\\{parent.main.SessionIsOver\\(";
    public static final String PATTERN_CloseSessionTry = "^try\\{parent.main.closesession\\(true\\)";

    /**
     * Chat targets: the empty string means public, and -1 and -2 are the group targets, which fits
     * the negative values PATTERN_AddChat accepts.
     */
    public static final String CHAT_PUBLIC_ID = "";
    public static final String CHAT_TO_MODERATORS = "-1";
    public static final String CHAT_TO_PRESENTERS = "-2";

    /**
     * Call state values from 0 to 3.
     */
    public final static int CALL_TYPE_NO_CALL = 0;
    public final static int CALL_TYPE_INCOMING_CALL = 1;
    public final static int CALL_TYPE_OUTGOING_CALL = 2;
    public final static int CALL_TYPE_IN_PROGRESS = 3;

    /**
     * In milliseconds these are 3000, 120000 and 660000.
     */
    public final static int BACKGROUND_TIME_SEND_FIRST_NOTIFICATION = 3 * 1000; // 3 second
    public final static int BACKGROUND_TIME_SEND_SECOND_NOTIFICATION = 2 * 60 * 1000; // 2 minutes
    public final static int BACKGROUND_TIME_DISCONNECT = 11 * 60 * 1000; // 11 minutes
    public final static long BACKGROUND_INTERVAL_CHECK = 60 * 1000; // interval of 1 minute
    /**
     * Five seconds in milliseconds, stored as a long.
     */
    public final static long APPSHARE_TIMEOUT = 5000L;
}
