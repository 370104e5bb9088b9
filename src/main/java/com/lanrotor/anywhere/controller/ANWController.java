package com.lanrotor.anywhere.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWCacheCursor;
import com.lanrotor.anywhere.model.ANWChatRights;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWCursorMovement;
import com.lanrotor.anywhere.model.ANWMeetingRights;
import com.lanrotor.anywhere.model.ANWMessage;
import com.lanrotor.anywhere.model.ANWThumbnail;
import com.lanrotor.anywhere.model.ANWUser;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;
import com.lanrotor.anywhere.view.ANWCompatibilityActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Controller of anywhere application. <br/>
 * This class implements Singleton pattern. <br/>
 * Retrieve the unique instance of this class with getInstance() method. <br/>
 */
public class ANWController {

    /**
     * Controller instance (Singleton)
     */
    private static ANWController controller;

    /**
     * Tag uses for debug log
     */
    private static final String TAG = "ANW_Controller";

    /**
     * Anywhere web server
     */
    private String      urlServer = null;

    /**
     * Description of location server
     */
    private String      mwpServer = null;

    /**
     * Mechanism to manage thread for user events
     */
    private String      ordersListenersToken = "ordersListenersToken";
    private List<ANWOrdersListener>             ordersListeners;
    private boolean init;
    private boolean compatibilityChecked;
    /**
     * Consecutive out-of-memory failures while decoding slides, shared by all slides and used to
     * cap retries in sendRequestSlide.
     */
    private int slideFailed = 0;

    /**
     * Mechanism to manage thread for AppShare
     */
    private boolean   appSharePause;
    private String    appSharePauseToken = "appSharePauseToken";
    private Bitmap    appShareBitmapRestored        = null;
    private int       appShareBitmapRestoredWidth   = 0;
    private int       appShareBitmapRestoredHeight  = 0;
    private Thread    appShareManagerThread;

    /**
     * Flag to know if appshare is started
     */
    private boolean appShareStarted;
    private String fileTypeToUpload;
    private String pathFileToUpload;
    private Toast toast;

    private ANWController() {
        ANWDebug.log(TAG, "Initialize ordersListeners", ANWDebug.eSeverityType.DEBUG);
        synchronized (ordersListenersToken) {
            ordersListeners = new ArrayList<ANWOrdersListener>();
        }
        init = true;
        compatibilityChecked = false;
        ANWDebug.log(TAG, "Initialize appSharePauseToken", ANWDebug.eSeverityType.DEBUG);
        synchronized (appSharePauseToken) {
            appSharePause = false;
            appSharePauseToken.notifyAll();
        }
    }

    /**
     * Returns the unique instance of the ANWController (Singleton). <br/>
     * 
     * @return controller instance
     */
    public final static ANWController getInstance() {
        if (controller == null) {
            ANWDebug.log(TAG, "new ANWController");
            controller = new ANWController();
        }
        return controller;
    }

    /**
     * Returns the anywhere web server
     * 
     * @return anywhere web server
     */
    public String getUrlServer() {
        return urlServer;
    }

    /**
     * Sets the anywhere web server
     * 
     * @param urlServer anywhere web server
     */
    public void setUrlServer(String urlServer) {
        this.urlServer = urlServer;
    }

    /**
     * Returns the location server
     * 
     * @return location server
     */
    public String getMwpServer() {
        return mwpServer;
    }

    /**
     * Sets the location server
     * 
     * @param mwpServer location server
     */
    public void setMwpServer(String mwpServer) {
        this.mwpServer = mwpServer;
    }

    /**
     * Returns bitmap restored when app show again after loss focus. <br/>
     * 
     * @return bitmap restored when app show again after loss focus
     */
    public final Bitmap getAppShareBitmapRestored() {
        return appShareBitmapRestored;
    }

    /**
     * Sets bitmap restored when app show again after loss focus. <br/>
     * 
     * @param bitmap bitmap restored when app show again after loss focus
     */
    public final void setAppShareBitmapRestored(Bitmap bitmap) {
        // The previous restored bitmap is recycled before it is replaced. A caller must not keep
        // drawing the old bitmap after handing over a new one.
        if (appShareBitmapRestored != null && appShareBitmapRestored != bitmap) {
            ANWUtil.recycleBitmap(appShareBitmapRestored);
        }
        appShareBitmapRestored = bitmap;
    }

    /**
     * Returns bitmap restored width. <br/>
     * 
     * @return bitmap restored width
     */
    public final int getAppShareBitmapRestoredWidth() {
        return appShareBitmapRestoredWidth;
    }

    /**
     * Sets bitmap restored width. <br/>
     * 
     * @param appShareBitmapRestoredWidth bitmap restored width
     */
    public final void setAppShareBitmapRestoredWidth(int appShareBitmapRestoredWidth) {
        this.appShareBitmapRestoredWidth = appShareBitmapRestoredWidth;
    }

    /**
     * Returns bitmap restored height. <br/>
     * 
     * @return bitmap restored height
     */
    public final int getAppShareBitmapRestoredHeight() {
        return appShareBitmapRestoredHeight;
    }

    /**
     * Sets bitmap restored height. <br/>
     * 
     * @param height bitmap restored height
     */
    public final void setAppShareBitmapRestoredHeight(int height) {
        appShareBitmapRestoredHeight = height;
    }

    /**
     * Returns list of orders listeners. <br/>
     * 
     * @return list of orders listeners
     */
    private final ANWOrdersListener[] ordersListenersCopy() {
        // Notifications iterate over this snapshot, so a listener may add or remove listeners
        // while being notified. Returns null once cleanInstance has run.
        synchronized (ordersListenersToken) {
            ANWOrdersListener[] ordersListenersCopy = null;
            if (ordersListeners != null) {
                ordersListenersCopy = ordersListeners.toArray(new ANWOrdersListener[ordersListeners.size()]);
            }
            return ordersListenersCopy;
        }
    }

    /**
     * Exits conference. <br/>
     */
    public final void exit() {
        ANWOrdersListener[] anwOrdersListeners = ordersListenersCopy();
        if (anwOrdersListeners != null) {
            for (ANWOrdersListener ordersListenerOfList : anwOrdersListeners) {
                ordersListenerOfList.exit();
            }
        }
    }

    /**
     * Clears the orders listeners and releases the controller instance. <br/>
     */
    public final void cleanInstance() {
        ANWDebug.log(TAG, "Clean ordersListeners", ANWDebug.eSeverityType.DEBUG);
        synchronized (ordersListenersToken) {
            // After this the list is null: copies return null and adds do nothing. getInstance
            // then creates a new controller with an empty list.
            ordersListeners.clear();
            ordersListeners = null;
        }

        controller = null;
    }

    /**
     * Adds a listener of controller modifications. <br/>
     * 
     * @param ordersListener listener of controller modification
     */
    public final synchronized void addOrdersListener(ANWOrdersListener ordersListener) {
        addOrdersListener(ordersListener, false);
    }

    /**
     * Adds a listener of controller modifications. <br/>
     * 
     * @param ordersListener listener of controller modification
     * @param checkPresence condition that checks if listener is already present
     */
    public final synchronized void addOrdersListener(ANWOrdersListener ordersListener, Boolean checkPresence) {
        // Duplicates are judged by reference. With checkPresence false, the same listener can be
        // registered twice and then receives each event twice. checkPresence is unboxed, so it
        // must not be null.
        Boolean ok = true;
        Iterator<ANWOrdersListener> iter;
        ANWOrdersListener ordersListenerOfList;

        synchronized (ordersListenersToken) {
            if (checkPresence && ordersListeners != null) {
                iter = ordersListeners.iterator();
                while (iter.hasNext()) {
                    ordersListenerOfList = iter.next();
                    if (ordersListener == ordersListenerOfList) {
                        // Already present
                        ok = false;
                        break;
                    }
                }
            }

            if (ok && ordersListeners != null) {
                ordersListeners.add(ordersListener);
            }

            if (ok) {
            }
        }
    }

    /**
     * Removes a listener of controller. <br/>
     * 
     * @param ordersListener listener of controller
     */
    public final synchronized void removeOrdersListener(ANWOrdersListener ordersListener) {
        synchronized (ordersListenersToken) {
            ordersListeners.remove(ordersListener);
        }
    }

    /**
     * Sends the action login. <br/>
     * 
     * @param webLogin representing the participant web login
     * @param pinCode representing the participant pin code
     * @param userName representing the participant name
     * @param appVersion representing the version name of application
     * @param conferenceUrl representing the conference url server
     * @param mwpUrl representing the location server url
     * @param context representing the application context
     */
    public final void sendActionLogin(final String webLogin, final String pinCode, final String userName, final String appVersion, final String conferenceUrl, final String mwpUrl, final Context context) {
        try {
            getInstance().setUrlServer(conferenceUrl);
            getInstance().setMwpServer(mwpUrl);

            // Init connexion informations
            ANWHttpClient.HTTP_CLIENT.setSecurityKey(null);
            // The previous session's security key is cleared before the server changes, so
            // sendAction does not send an old key to the new server.
            ANWHttpClient.HTTP_CLIENT.setServerAddress(conferenceUrl);

            // Connection on anw_join.aspx (Default conference web URL)
            String versionOrder = String.format("https://%1$s/anw_join.aspx", conferenceUrl);
            // The first GET tells the server the client kind: ANDT for tablets, ANDS for phones.
            versionOrder += ANWCompatibilityActivity.isTablet ? "?ANDT=1.1" : "?ANDS=1.1";

            ANWDebug.log(TAG, "Connecting on: " + versionOrder);

            // The login POST is sent only after this page loads. A failure at either step notifies
            // listeners through connexionFailed.
            ANWHttpClientManager.getInstance().executeRequestAsync(versionOrder, new AsyncHttpResponseHandler() {
                /**
                 * (non-Javadoc)
                 * 
                 * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(java.lang.String)
                 */
                @Override
                public void onSuccess(String response) {

                    // The answer tells whether the server accepts this client; a refusal stops the login.
                    ANWParserCommunication.parseHttpResponse(ANWConstant.TAG_REQUEST_COMPATIBILITY, response, null);
                    if (!compatibilityChecked)
                        return;

                    String language = Locale.getDefault().getLanguage();

                    // Construct the JSONObject with all connexion data
                    Map<String, Object> jsonValuesMap = new HashMap<String, Object>();
                    jsonValuesMap.put("webLogin", webLogin);
                    jsonValuesMap.put("pinCode", pinCode);
                    jsonValuesMap.put("mmsCode", "");
                    jsonValuesMap.put("name", userName);
                    jsonValuesMap.put("redirected", true);
                    jsonValuesMap.put("browserSupportFlushableMode", true);
                    jsonValuesMap.put("language", language);
                    jsonValuesMap.put("userAudioMode", "AUDIO");
                    jsonValuesMap.put("clientVersion", "5.1.0");
                    jsonValuesMap.put("clientType", "MobileWebApp");

                    final String loginOrder = String.format("https://%1$s/anw_join.aspx", conferenceUrl) + "/LoginParticipantWithMobile";
                    ANWDebug.log(TAG, "Request connection: " + loginOrder);
                    ANWHttpClientManager.getInstance().executePOSTRequestAsync(loginOrder, new JSONObject(jsonValuesMap), new AsyncHttpResponseHandler() {
                        /*
                         * (non-Javadoc)
                         * 
                         * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(java.lang.String)
                         */
                        @Override
                        public void onSuccess(String response) {
                            ANWParserCommunication.parseHttpResponse(495, response, loginOrder, context);
                        }

                        /**
                         * (non-Javadoc)
                         * 
                         * @see com.loopj.android.http.AsyncHttpResponseHandler#onFailure(java.lang.Throwable, java.lang.String)
                         */
                        @Override
                        public void onFailure(Throwable e, String responseBody) {
                            ANWDebug.log(TAG, "Connection failed: " + e);
                            ANWController.getInstance().connexionFailed();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable e, String responseBody) {
                    ANWDebug.log(TAG, e);
                    ANWController.getInstance().connexionFailed();
                }
            });

            // Runs right after the request is queued, before any response, so the name is set even
            // if login later fails.
            ANWConference.getInstance().setMyUserName(userName);
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    /**
     * Sends the meeting rights chosen in the settings. <br/>
     * 
     * @param data meeting rights values
     */
    public final void sendMeetingRights(Map<String, Object> data) {
        try {
            final String meetingRightsOrder = String.format("https://%1$s/anw_Settings.aspx", urlServer) + "/SetRights";
            ANWDebug.log(TAG, "Request connection: " + meetingRightsOrder);
            ANWHttpClientManager.getInstance().executePOSTRequestAsync(meetingRightsOrder, new JSONObject(data), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    ANWDebug.log(TAG, "Meeting rights updated");
                }

                @Override
                public void onFailure(Throwable e, String responseBody) {
                    ANWDebug.log(TAG, "Connection failed: " + e);
                }
            });
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    /**
     * Requests the conference settings page. <br/>
     */
    public final void getMeetingRights() {
        try {
            new ANWMeetingRights();

            final String meetingRightsOrder = String.format("https://%1$s/anw_Settings.aspx", urlServer);
            ANWHttpClientManager.getInstance().executeRequestAsync(meetingRightsOrder, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure(Throwable e, String responseBody) {
                    ANWDebug.log(TAG, "Connection failed: " + e);
                }
            });
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    /**
     * Parses the conference rights from the Anywhere response. <br/>
     * 
     * @param responseFromAnywhere Anywhere response.
     */
    public final void getConferenceRights(String responseFromAnywhere) {
        try {
            Matcher matcher;
            // Web conference access
            matcher = ANWUtil.regexPattern("\"isWebConference\":(true|false),", responseFromAnywhere);
            if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Conference rights: Web conference ? " + matcher.group(1));
                ANWConference.getInstance().setWebConference(Boolean.valueOf(matcher.group(1)));
            }

            // Audio conference access
            matcher = ANWUtil.regexPattern("\"isAudioConference\":(true|false),", responseFromAnywhere);
            if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Conference rights: Audio conference ? " + matcher.group(1));
                ANWConference.getInstance().setAudioConference(Boolean.valueOf(matcher.group(1)));
            }

            // "Call me back" popup
            matcher = ANWUtil.regexPattern("\"isCallMeBackPopupEnabled\":(true|false),", responseFromAnywhere);
            if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Conference rights: Call me back popup ? " + matcher.group(1));
                ANWConference.getInstance().setCallMeBackPopupEnabled(Boolean.valueOf(matcher.group(1)));
            }

            // Dial out enabled
            matcher = ANWUtil.regexPattern("\"isAudioDialOutEnabled\":(true|false),", responseFromAnywhere);
            if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Conference rights: dial out enabled ? " + matcher.group(1));
                ANWConference.getInstance().setAudioDialOutEnabled(Boolean.valueOf(matcher.group(1)));
            }

            // Dial out button displayed
            matcher = ANWUtil.regexPattern("\"isDialOutButtonDisplayed\":(true|false),", responseFromAnywhere);
            if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Conference rights: dial out button displayed ? " + matcher.group(1));
                ANWConference.getInstance().setDialOutButtonDisplayed(Boolean.valueOf(matcher.group(1)));
            }

            // Recording allowed
            matcher = ANWUtil.regexPattern("\"isRecordingAllowed\":(true|false),", responseFromAnywhere);
            if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Conference rights: Recording allowed ? " + matcher.group(1));
                ANWConference.getInstance().setRecordingAllowed(Boolean.valueOf(matcher.group(1)));
            }

            // Pairing optional
            matcher = ANWUtil.regexPattern("\"isPairingOptional\":(true|false),", responseFromAnywhere);
            if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Conference rights: Pairing optional ? " + matcher.group(1));
                ANWConference.getInstance().setPairingOptional(Boolean.valueOf(matcher.group(1)));
            }

            // Disconnect all conference attendees when moderator exits
            matcher = ANWUtil.regexPattern("\"disconnectAllWhenModeratorExits\":(true|false),", responseFromAnywhere);
            if (matcher.find() && matcher.groupCount() > 0) {
                ANWDebug.log(TAG, "Conference rights: disconnect all when moderator exits ? " + matcher.group(1));
                ANWConference.getInstance().setDisconnectAllWhenModeratorExits(Boolean.valueOf(matcher.group(1)));
            }
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    /**
     * Asks the server whether the moderator has joined the conference. <br/>
     * 
     * @param loginUrl login request url
     * @param context the login screen, which the login that follows the moderator's arrival needs
     */
    final void waitModerator(String loginUrl, final Context context) {
        try {
            // Example: .../anw_join.aspx/LoginParticipantWithMobile becomes
            // .../anw_join.aspx/CheckIfModeratorArrived. It is posted with no body.
            final String waitModeratorOrder = loginUrl.replace("LoginParticipantWithMobile", "CheckIfModeratorArrived");
            ANWDebug.log(TAG, "Wait for moderator on " + waitModeratorOrder);

            ANWHttpClientManager.getInstance().executePOSTRequestAsync(waitModeratorOrder, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    ANWParserCommunication.parseHttpResponse(496, response, waitModeratorOrder, context);
                }

                @Override
                public void onFailure(Throwable e, String responseBody) {
                    ANWDebug.log(TAG, "Wait for moderator failed: " + e);
                    ANWController.getInstance().connexionFailed();
                }
            });
        }
        catch (Exception e) {
        }
    }

    /**
     * Notifies orders listener compatibility check completed (with or without error). <br/>
     * In case of compatibility error, the ordersListener method is called: ordersListener.compatibilityCheckedError <br/>
     * 
     * @param isCompatible Compatibility OK (true) Error (false)
     * @param responseFromAnywhere Anywhere response.
     */
    final void compatibilityChecked(boolean isCompatible, String responseFromAnywhere) {
        // Set first so the flag is true during the log line. On an error it is reset below; it
        // stays true only for a compatible server.
        compatibilityChecked = true;
        ANWDebug.log(TAG, "Compatibility OK: " + isCompatible + " => " + responseFromAnywhere);

        // Warns the compatibility error
        if (!isCompatible) {
            compatibilityChecked = false;

            ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
            if (ordersListenerArray != null) {
                for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                    ordersListenerOfList.compatibilityCheckedError(responseFromAnywhere);
                }
            }
            // Listeners are told about the error before the HTTP client is shut down.
            ANWHttpClientManager.shutdown();
        }
    }

    /**
     * Notifies orders listener login activity - Connected to conference. <br/>
     * The ordersListener method is called: ordersListener.loginResultConnectedToConference <br/>
     */
    final void loginResultConnectedToConference() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.loginResultConnectedToConference();
            }
        }
    }

    /**
     * Notifies orders listener login activity - Connection Problem.
     * The ordersListener method is called: ordersListener.loginResultConnectionProblem
     */
    final void loginResultConnectionProblem() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.loginResultConnectionProblem();
            }
        }
    }

    /**
     * Notifies orders listener login activity - Bad credentials.
     * The ordersListener method is called: ordersListener.loginResultBadCredentials
     */
    final void loginResultBadCredentials() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.loginResultBadCredentials();
            }
        }
    }

    /**
     * Notifies orders listener login activity - Login error.
     * The ordersListener method is called: ordersListener.loginResultLoginError
     */
    final void loginResultLoginError(String loginError) {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.loginResultLoginError(loginError);
            }
        }
    }

    /**
     * Notifies orders listener login activity - Wait moderator to join conference.
     * The ordersListener method is called: ordersListener.loginResultWaitModerator
     */
    final void loginResultWaitModerator(String loginResultWaitModerator) {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.loginResultWaitModerator(loginResultWaitModerator);
            }
        }
    }

    /**
     * Notifies orders listener login activity - Connection failed.
     * The ordersListener method is called: ordersListener.connexionFailed
     */
    final void connexionFailed() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.connexionFailed();
            }
        }
    }

    /**
     * Notifies orders listener login activity - Conference not opened.
     * The ordersListener method is called: ordersListener.loginResultConferenceNotOpened
     */
    final void loginResultConferenceNotOpened() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.loginResultConferenceNotOpened();
            }
        }
    }

    /**
     * Notifies orders listener login activity - User order.
     * The ordersListener method is called: ordersListener.iUOrderReceived
     */
    public final void iUOrderReceived(String userID) {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.iUOrderReceived(userID);
            }
        }
    }

    /**
     * Mutes or unmutes the whole conference. <br/>
     * 
     * @param state true to mute, false to unmute
     */
    public final void audioControlsMuteConference(boolean state) {
        // Same action as audioControlsMute, with "*" in place of a user ID to address the whole
        // conference.
        sendAction(14, String.format("param=%1$s&param2=%2$s", "*", state ? "1" : "0"));
    }

    /**
     * Renames a user in the conference. <br/>
     * Send a user order. <br/>
     * 
     * @param userID Selected user to implement action.
     * @param userName New user name to implement action.
     */
    public final void userControlsRename(String userID, String userName) {
        try {
            // The name is URL-encoded because sendAction inserts params into the URL unchanged.
            // Listeners are notified for the user right after the order is queued, without waiting
            // for the server reply.
            sendAction(4, String.format("param=%1$s&param2=%2$s", userID, URLEncoder.encode(userName, "UTF-8")));
            iUOrderReceived(userID);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects a person (presenter, moderator or viewer) who has joined in the anywhere web conference. <br/>
     * 
     * @param userID Selected user to implement action.
     */
    public final void userControlsDisconnect(String userID) {
        sendAction(7, String.format("param=%1$s", userID));
    }

    /**
     * Puts a participant on hold. <br/>
     * 
     * @param userID User id to implement action.
     * @param state true to put on hold, false to release
     */
    public final void audioControlsHold(String userID, boolean state) {
        sendAction(15, String.format("param=%1$s&param2=%2$s", userID, state ? "1" : "0"));
    }

    /**
     * Locks/Unlocks the conference. <br/>
     * 
     * @param state true to lock, false to unlock
     */
    public final void audioControlsLockConference(boolean state) {
        sendAction(13, String.format("param=%1$s", state ? "1" : "0"));
    }

    /**
     * Starts / Stops recording the conference. <br/>
     * 
     * @param state true to record, false to stop
     */
    public final void audioControlsRecordConference(boolean state) {
        // Stopping sends param "0" with the same "3" and "false" that changeRecordingType sends.
        sendAction(20, String.format("param=%1$s&param2=%2$s&param3=%3$s", state ? "1" : "0", "3", "false"));
    }

    /**
     * Sends a recording order with the recording type. <br/>
     */
    public final void changeRecordingType() {
        try {
            // Sends the same order as audioControlsRecordConference(true).
            sendAction(20, String.format("param=%1$s&param2=%2$s&param3=%3$s", "1", "3", "false"));
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e);
        }

    }

    /**
     * Mutes/Unmutes a user. <br/>
     * 
     * @param userID User id to implement action.
     * @param state true to mute, false to unmute
     */
    public final void audioControlsMute(String userID, boolean state) {
        sendAction(14, String.format("param=%1$s&param2=%2$s", userID, state ? "1" : "0"));
    }

    /**
     * Promotes/Demotes a user in the conference (Viewer to Presenter, or Presenter to Viewer). <br/>
     * 
     * @param userID User id to implement action.
     * @param state true if the user is currently promoted
     */
    public final void userControlsPromote(String userID, boolean state) {
        // state is the current role, so the parameter is inverted: a promoted user (true) is sent
        // "0".
        sendAction(5, String.format("param=%1$s&param2=%2$s", userID, state ? "0" : "1"));
    }

    /**
     * Sends dialOut order to join conference by receiving a call. <br/>
     * 
     * @param prefixId representing the prefix of the country phone of user
     * @param name representing the name of user
     * @param phone representing the phone of user
     * @param comment representing the comment
     * @param moderator representing the authorization to moderate
     * @param intercept representing the intercept flag
     * @param addToBook representing the authorization to add to address book
     * @param userAudioId representing the userAudioId of user
     */
    private final void sendDialOrder(String prefixId, String name, String phone, String comment, boolean moderator, boolean intercept, boolean addToBook, String userAudioId) {
        try {
            // The dial order is sent only when both the country prefix and the phone are present;
            // otherwise nothing is sent and nothing is logged.
            if (!(ANWUtil.isEmpty(prefixId) || ANWUtil.isEmpty(phone))) {
                ANWDebug.log(TAG,
                        String.format("Dial request (prefixID: %1$s, name: %2$s, phone: %3$s, comment: %4$s, moderator: %5$b, intercept: %6$b, addToBook: %7$b, userAudioId: %8$s)",
                                prefixId, name, phone, comment, moderator, intercept, addToBook, userAudioId));

                final String url = String.format("https://%1$s/anw_Dial.aspx/SendDialOrder", ANWHttpClient.HTTP_CLIENT.getServerAddress());
                final JSONObject json = new JSONObject();
                json.put("PrefixId", prefixId);
                json.put("Name", name);
                json.put("Phone", phone);
                json.put("Comment", comment);
                json.put("Moderator", moderator);
                json.put("Intercept", intercept);
                json.put("AddToBook", addToBook);
                json.put("UserAudioID", userAudioId);

                ANWHttpClientManager.getInstance().executeRequestAsync(String.format("https://%1$s/anw_Dial.aspx", ANWHttpClient.HTTP_CLIENT.getServerAddress()),
                        new AsyncHttpResponseHandler() {
                            /*
                             * (non-Javadoc)
                             * 
                             * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(java.lang.String)
                             */
                            @Override
                            public void onSuccess(String response) {
                                // The POST goes out only after the dial page has loaded. The
                                // reply's "d" field is a boolean that is only logged. There is no
                                // failure handler at either step.
                                ANWHttpClientManager.getInstance().executePOSTRequestAsync(url, json, new AsyncHttpResponseHandler() {
                                    /*
                                     * (non-Javadoc)
                                     * 
                                     * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(java.lang.String)
                                     */
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject jsonObj = new JSONObject(response);
                                            boolean response2 = jsonObj.getBoolean("d");
                                            ANWDebug.log(TAG, String.format(
                                                    "Dial request (prefixID: %1$s, name: %2$s, phone: %3$s, comment: %4$s, moderator: %5$b, intercept: %6$b, addToBook: %7$b, userAudioId: %8$s) Anywhere response: %9$b",
                                                    prefixId, name, phone, comment, moderator, intercept, addToBook, userAudioId, response2));
                                        }
                                        catch (Exception e) {
                                            ANWDebug.log(TAG, "An unexpected error occured when transmitting call me back request to Anywhere");
                                        }
                                    }
                                });
                            }
                        });
            }
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Sends dialOut order to join conference by receiving a call and pairing user account. <br/>
     * 
     * @param prefixId representing the prefix of the country phone of user
     * @param phone representing the phone of user
     */
    private final void sendDialOrderAndPair(String prefixId, String phone) {
        try {
            if (!(ANWUtil.isEmpty(prefixId) || ANWUtil.isEmpty(phone))) {
                ANWDebug.log(TAG, String.format("Dial request (prefixID: %1$s, phone: %2$s)", prefixId, phone));
                final String url = String.format("https://%1$s/anw_Dial.aspx/SendDialOrderAndPair", ANWHttpClient.HTTP_CLIENT.getServerAddress());
                final JSONObject json = new JSONObject();
                json.put("PrefixId", prefixId);
                json.put("Phone", phone);

                ANWDebug.log(TAG, String.format("https://%1$s/anw_Dial.aspx", ANWHttpClient.HTTP_CLIENT.getServerAddress()));
                ANWHttpClientManager.getInstance().executeRequestAsync(String.format("https://%1$s/anw_Dial.aspx", ANWHttpClient.HTTP_CLIENT.getServerAddress()),
                        new AsyncHttpResponseHandler() {
                            /*
                             * (non-Javadoc)
                             * 
                             * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(java.lang.String)
                             */
                            @Override
                            public void onSuccess(String response) {
                                ANWHttpClientManager.getInstance().executePOSTRequestAsync(url, json, new AsyncHttpResponseHandler() {
                                    /*
                                     * (non-Javadoc)
                                     * 
                                     * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(java.lang.String)
                                     */
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject jsonObj = new JSONObject(response);
                                            boolean response2 = jsonObj.getBoolean("d");
                                            ANWDebug.log(TAG, String.format("Dial request (prefixID: %1$s, phone: %2$s) Anywhere response: %3$b", prefixId, phone, response2));
                                        }
                                        catch (Exception e) {
                                            ANWDebug.log(TAG, "An unexpected error occured when transmitting call me back request to Anywhere");
                                        }
                                    }
                                });
                            }
                        });
            }
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Switches the console billing between web and audio. <br/>
     * 
     * @param web true for web billing, false for audio billing
     */
    public final void switchConsole(boolean web) {
        try {
            ANWDebug.log(TAG, String.format("Console : Switched to %1$s billing", web ? "web" : "audio"));

            // %1$s of a boolean gives "true" or "false", unlike the "1"/"0" used by the other
            // actions.
            sendAction(21,
                    String.format("param=%1$s&param2=%2$s", web, ANWHttpClient.HTTP_CLIENT.getSecurityKey()));
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    /**
     * Sends action request to server. <br/>
     * 
     * @param action representing the identifier of request
     * @param paramValues representing the values of request
     */
    private final void sendAction(int action, String paramValues) {
        try {

            // The key is appended only when one is set; with no key the URL ends right after the
            // action parameters.
            final String securityKey = ANWHttpClient.HTTP_CLIENT.getSecurityKey() == null ? "" : String.format("&securityKey=%1$s", ANWHttpClient.HTTP_CLIENT.getSecurityKey());
            final String url = String.format("https://%1$s/docShare_Action.aspx?action=%2$d&%3$s%4$s", ANWHttpClient.HTTP_CLIENT.getServerAddress(), action, paramValues, securityKey);

            final String logParams = ANWHttpClient.HTTP_CLIENT.getSecurityKey() == null ? paramValues : paramValues.replace(ANWHttpClient.HTTP_CLIENT.getSecurityKey(), "");
            ANWDebug.log(TAG, String.format("Request (action: %1$d, param: %2$s) ", action, logParams));
            // The security key is kept out of the log
            ANWDebug.log(TAG, String.format("Request url  %1$s", url.replace(securityKey, "").replace(paramValues, logParams)));

            ANWHttpClientManager.getInstance().executeRequestAsync(url, new AsyncHttpResponseHandler() {
                /*
                 * (non-Javadoc)
                 * 
                 * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(java.lang.String)
                 */
                @Override
                public void onSuccess(String response) {
                    ANWDebug.log(TAG, String.format("Response: success to (action: %1$d, param: %2$s)", action, logParams));
                    ANWParserCommunication.parseHttpResponse(1, response, url);
                }

                /**
                 * (non-Javadoc)
                 * 
                 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFailure(java.lang.Throwable, java.lang.String)
                 */
                @Override
                public void onFailure(Throwable e, String responseBody) {
                    ANWDebug.log(TAG, String.format("Response: failed to (action: %1$d, param: %2$s)", action, logParams));
                }
            });
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    /**
     * Send request of thumbnails slides to server. <br/>
     * 
     * @param slideID representing the identifier of slide
     * @param contentType representing the content of slide
     */
    public final void sendRequestSlideThumbnails(String slideID, String contentType) {
        // T - Thumbnail
        final String zoomFactor = "T";

        // The meeting ID fills both param3 and cache, through the repeated %4$s placeholder. This
        // URL is also the key for the thumbnail in the conference model, and changeSlide later
        // parses contentID and type back out of it.
        final String url = String.format("https://%1$s/content.pull?param=%2$s&param2=%3$s&param3=%4$s&cache=%4$s&ZoomFactor=%5$s", ANWHttpClient.HTTP_CLIENT.getServerAddress(), slideID,
                contentType, ANWConference.getInstance().getMeetingID(), zoomFactor);
        slideThumbnailAdded(url);

        // The thumbnail entry is added and listeners are notified on every device, but the image
        // is fetched only on tablets and only once per URL.
        if (ANWCompatibilityActivity.isTablet) {
            if (!ANWConference.getInstance().slideThumbnailsBitmapAlreadyDownloaded(url)) {
                ANWDebug.log(TAG, "Download thumbnail: " + url);
                // Whiteboard thumbnails are drawn locally instead of downloaded. A null bitmap
                // from an out-of-memory error is ignored by slideThumbnailUpdated.
                if (contentType.equals("WTB")) {
                    Bitmap whiteboardBitmap = createWhiteboardBitmap(zoomFactor);
                    slideThumbnailUpdated(url, whiteboardBitmap);
                }
                else {
                    ANWHttpClientManager.getInstance().executeImageRequestAsync(url, new BinaryHttpResponseHandler() {
                        @Override
                        public void onSuccess(byte[] response) {
                            slideThumbnailUpdated(url, BitmapFactory.decodeByteArray(response, 0, response.length));
                        }
                    });
                }
            }
        }
    }

    public void manageOutOfMemoryError(Context context, OutOfMemoryError e) {
        // A toast is shown only when a context is given; the background callers pass null.
        // Appshare data is cleared either way.
        if (context != null) {
            getInstance().showMessage(context, R.string.outofmemory);
        }
        ANWDebug.log(TAG, e);
        ANWDebug.log(TAG, "OutOfMemoryError");

        ANWConference.getInstance().clearAppShareData(false);
    }

    private final Bitmap createWhiteboardBitmap(String zoomFactor) {
        Bitmap whiteboardBitmap = null;
        int width;
        int height;
        // This compares references, not contents. The literal "T" passed from
        // sendRequestSlideThumbnails is the same interned constant, so it matches and gives 160 x
        // 77. Any other string, including "3" from sendRequestSlide, gives 1258 x 943.
        if (zoomFactor == "T") {
            width = 160;
            height = 77;
        }
        else {
            width = 1258;
            height = 943;
        }
        try {
            whiteboardBitmap = ANWUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(whiteboardBitmap);
            canvas.drawColor(Color.WHITE);
        }
        catch (OutOfMemoryError e) {
            manageOutOfMemoryError(null, e);
            whiteboardBitmap = null;
        }
        return whiteboardBitmap;
    }

    /**
     * Send request of slide to server. <br/>
     * 
     * @param slideID representing the identifier of slide
     * @param contentType representing the content of slide
     */
    public final void sendRequestSlide(final String slideID, final String contentType) {
        try {
            final String zoomFactor = "3";

            final String url = String.format("https://%1$s/content.pull?param=%2$s&param2=%3$s&param3=%4$s&cache=%4$s&ZoomFactor=%5$s", ANWHttpClient.HTTP_CLIENT.getServerAddress(), slideID,
                    contentType, ANWConference.getInstance().getMeetingID(), zoomFactor);

            // The current slide ID is updated even while appshare runs and no image is fetched, so
            // changeSlide and the left/right moves still follow the presenter.
            ANWConference.getInstance().setCurrentSlideID(slideID);
            // Only when appshare is not started
            if (!appShareStarted) {
                // "WTB" content is not downloaded: a plain white bitmap is drawn locally, at 1258
                // x 943 for zoom factor "3".
                if (contentType.equals("WTB")) {
                    Bitmap whiteboardBitmap = createWhiteboardBitmap(zoomFactor);
                    currentSlideUpdated(whiteboardBitmap);
                }
                else {
                    ANWHttpClientManager.getInstance().executeImageRequestAsync(url, new BinaryHttpResponseHandler() {
                        @Override
                        public void onSuccess(byte[] response) {
                            try {
                                currentSlideUpdated(BitmapFactory.decodeByteArray(response, 0, response.length));
                                // Reset only after currentSlideUpdated returns, so a failure while
                                // storing the bitmap still counts toward the retry limit.
                                slideFailed = 0;
                            }
                            catch (OutOfMemoryError e) {
                                ANWDebug.log(TAG, e);
                                // Retries the same slide after out-of-memory while fewer than
                                // three failures are counted. The counter is read before it is
                                // incremented, so at most three retries follow the first failure,
                                // and the fourth consecutive failure stops. The count is shared by
                                // all slides and returns to 0 only after a successful decode.
                                if (slideFailed < 3) {
                                    sendRequestSlide(slideID, contentType);
                                }
                                slideFailed++;
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            ANWDebug.log(TAG, "sendRequestSlide method: ", e);
        }
    }

    /**
     * Applies the meeting rights received and notifies orders listeners. <br/>
     * 
     * @param chatMeetingRights Chat preference - All participants, only presenterers, no participants
     * @param viewingRights Selected mode ( FULL MODE, SIMPLIFIED MODE) in the setting page.
     * @param lockRight Lock network preference in the setting page.
     * @param muteRight Mute preference in the setting page.
     * @param holdRight On-hold preference in the setting page.
     * @param dialoutDisable Disable authorization for others to see dial out function in the setting page.
     */
    public final void setMeetingRightsOrderReceived(int chatMeetingRights, int viewingRights, boolean lockRight, boolean muteRight, boolean holdRight, boolean dialoutDisable) {
        try {
            ANWConference.getInstance().setMeetingChatRights(chatMeetingRights);
            ANWConference.getInstance().setViewingRights(viewingRights);

            ANWConference.getInstance().setDialoutDisable(dialoutDisable);

            ANWChatRights chatPrivileges = ANWConference.getInstance().getMeetingChatRights();

            ANWOrdersListener[] anwOrderListeners = ordersListenersCopy();
            if (anwOrderListeners != null) {
                for (ANWOrdersListener ordersListenerOfList : anwOrderListeners) {
                    ordersListenerOfList.meetingRightsUpdated(chatPrivileges, viewingRights, dialoutDisable);
                }
            }
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    public final void clearChatMessagesOrderReceived() {
        ANWConference.getInstance().clearChatMessages();

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.clearChatMessages();
            }
        }
    }

    public final void addChatMessageOrderReceivedV5(String participantID, String source, String message, String target, String targetID, boolean private1, String date, boolean isTargetAllMods,
            boolean isTargetAllPres) {
        try {
            // Messages from the local user are flagged by comparing the sender with the own web
            // ID. A null participantID ends up in the catch below.
            final boolean myMessage = participantID.equals(ANWConference.getInstance().getMyWebUserID());

            ANWConference.getInstance().addChatMessage(new ANWMessage(source, participantID, message, myMessage, date), target, targetID, private1, isTargetAllMods, isTargetAllPres);

            ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
            if (ordersListenerArray != null) {
                for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                    ordersListenerOfList.chatMessageUpdated(participantID, message, target, targetID, private1, isTargetAllMods, isTargetAllPres);
                }
            }
        }
        catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    /**
     * Update if mute is activated or not. <br/>
     * The ordersListener method is called: ordersListener.audioMuted <br/>
     * 
     * @param state Update if the audio is active to activate mute function
     */
    public final void audioMutedOrderReceived(boolean state) {
        ANWConference.getInstance().setAudioMuted(state);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.audioMuted(state);
            }
        }
    }

    /**
     * Update network locking is activated or not. <br/>
     * The ordersListener method is called: ordersListener.audioLocked <br/>
     * 
     * @param state Update if the audio is active to activate locking
     */
    public final void audioLockedOrderReceived(boolean state) {
        ANWConference.getInstance().setAudioLocked(state);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.audioLocked(state);
            }
        }
    }

    /**
     * Update hold is activated or not. <br/>
     * The ordersListener method is called: ordersListener.audioOnHold <br/>
     * 
     * @param state Update if the audio is active to activate on hold
     */
    public final void audioOnHoldOrderReceived(boolean state) {
        ANWConference.getInstance().setAudioOnHold(state);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.audioOnHold(state);
            }
        }
    }

    /**
     * Update recording state. <br/>
     * The ordersListener method is called: ordersListener.recordingStateUpdated <br/>
     * 
     * @param action Update state of recording
     * @param state Update type of recording
     */
    public final void recordingOrderReceived(int action, int state) {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.recordingStateUpdated(action, state);
            }
        }
    }

    /**
     * Instruction to disconnect user. <br/>
     * The ordersListener method is called: ordersListener.removeUser <br/>
     * 
     * @param userID Selected user to implement action.
     */
    public final void removeUserOrderReceived(String userID) {
        // The model is updated before listeners are told, and any dialog for that user is closed
        // last.
        ANWConference.getInstance().removeUser(userID);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.removeUser(userID);
            }
        }
        closeParticipantView(userID);
    }

    /**
     * Updates the pairing code. <br/>
     * The ordersListener method is called: ordersListener.pairingCodeUpdated <br/>
     * 
     * @param pairingCode new pairing code
     */
    public final void pairingCodeUpdated(String pairingCode) {
        ANWConference.getInstance().setPairingCode(pairingCode);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.pairingCodeUpdated(pairingCode);
            }
        }
    }

    /**
     * Notifies orders listener mergeUser activity. <br/>
     * The ordersListener method is called: ordersListener.userMerged <br/>
     * 
     * @param userID id of the user
     * @param userAudioID id of the audio user
     */
    public final void mergeUser(String userID, String userAudioID) {
        // Keep own audio user id up to date
        if (ANWConference.getInstance().getMyWebUserID().equals(userID)) {
            ANWConference.getInstance().setMyAudioUserID(userAudioID);
        }

        // The own audio ID is set before the merge so that listeners notified below already see
        // it.
        ANWConference.getInstance().mergeUser(userID, userAudioID);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.userMerged(userID, userAudioID);
            }
        }
    }

    /**
     * Sends message to all participants. <br/>
     * Send a user order. <br/>
     * 
     * @param message Message to be sent
     */
    public final void sendChatPublic(String message) {
        try {
            sendAction(1, String.format("param=%1$s", URLEncoder.encode(message, "UTF-8")));
            // The local echo uses an empty date, and the own web ID as target.
            ANWConference.getInstance().addChatMessage(new ANWMessage(ANWConference.getInstance().getMyUserName(), ANWConference.getInstance().getMyWebUserID(), message, true, ""),
                    ANWConference.getInstance().getMyWebUserID(), null, false, false, false);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends message to current selected user. <br/>
     * Send a user order. <br/>
     * 
     * @param userID Selected user to implement action.
     * @param message Message to be sent
     * @param isTargetAllMods Send message for all moderators
     * @param isTargetAllPres Send message for all pres
     */
    public final void sendChatPrivate(String userID, String message, boolean isTargetAllMods, boolean isTargetAllPres) {
        try {
            String ID = ANWConference.getInstance().getMyWebUserID();

            // "-1" targets all moderators and "-2" all presenters. The group ID goes in param2,
            // and the chosen user goes in param3. If userID is already the group ID, the
            // two-parameter form below is used instead.
            if (isTargetAllMods && !"-1".equals(userID)) {
                ID = "-1";
                sendAction(1, String.format("param=%1$s&param2=%2$s&param3=%3$s", URLEncoder.encode(message, "UTF-8"), ID, userID));
            }
            else if (isTargetAllPres && !"-2".equals(userID)) {
                ID = "-2";
                sendAction(1, String.format("param=%1$s&param2=%2$s&param3=%3$s", URLEncoder.encode(message, "UTF-8"), ID, userID));
            }
            else {
                sendAction(1, String.format("param=%1$s&param2=%2$s", URLEncoder.encode(message, "UTF-8"), userID));
            }
            // The local echo is stored under the group ID when a group was targeted, and otherwise
            // under the caller's own web ID.
            ANWConference.getInstance().addChatMessage(new ANWMessage(ANWConference.getInstance().getMyUserName(), userID, message, true, ""), ID, userID, true, isTargetAllMods, isTargetAllPres);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies orders listener session closed. <br/>
     * The ordersListener method is called: ordersListener.sessionClosed <br/>
     */
    public final synchronized void sessionClosed() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.sessionClosed();
            }
        }
    }

    /**
     * Calls the anywhere call by receiving back call. <br/>
     * 
     * @param prefixId representing the country phone prefix
     * @param phone representing the phone of user
     */
    public final void sendCallMeBackRequest(String prefixId, String phone) {
        sendDialOrderAndPair(prefixId, phone);
    }

    /**
     * Calls the anywhere call by receiving a call. <br/>
     * 
     * @param prefixId representing the country phone prefix
     * @param phone representing the phone of user
     * @param name representing the name of user
     * @param isModerator representing the authorization of moderation
     */
    public final void sendCallAttendeeRequest(String prefixId, String phone, String name, boolean isModerator) {
        sendDialOrder(prefixId, name, phone, "", isModerator, false, false, "");
    }

    /**
     * Changes current slide. <br/>
     * The ordersListener method is called: ordersListener.currentSlideUpdated <br/>
     * 
     * @param bitmap bitmap of the new slide
     */
    public final void currentSlideUpdated(Bitmap bitmap) {
        // A null bitmap, from a failed decode or out-of-memory, is ignored, and listeners are not
        // notified.
        if (bitmap != null) {
            ANWConference.getInstance().setSlide(bitmap);

            ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
            if (ordersListenerArray != null) {
                for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                    ordersListenerOfList.currentSlideUpdated();
                }
            }
        }
    }

    /**
     * Adds a slide thumbnail. <br/>
     * The ordersListener method is called: ordersListener.slideThumbnailAdded <br/>
     * 
     * @param url representing the URL of the slide
     */
    public final void slideThumbnailAdded(String url) {
        ANWConference.getInstance().addSlideThumbnail(url);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.slideThumbnailAdded();
            }
        }
    }

    /**
     * Update thumbnail slide. <br/>
     * The ordersListener method is called: ordersListener.slideThumbnailUpdated <br/>
     * 
     * @param url representing the URL of the slide
     * @param bitmap representing the new bitmap of slide
     */
    public final void slideThumbnailUpdated(String url, Bitmap bitmap) {
        if (bitmap != null) {
            ANWConference.getInstance().updateSlideThumbnail(url, bitmap);

            ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
            if (ordersListenerArray != null) {
                for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                    ordersListenerOfList.slideThumbnailUpdated();
                }
            }
        }
    }

    /**
     * Adds annotation. <br/>
     * The ordersListener method is called: ordersListener.annotationAdded <br/>
     * 
     * @param anwAnnotation representing the annotation
     */
    public final void addAnnotation(ANWAnnotation anwAnnotation) {
        // The result from addAnnotation is passed to listeners as the updated flag.
        final boolean updated = ANWConference.getInstance().addAnnotation(anwAnnotation);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.annotationAdded(anwAnnotation, updated);
            }
        }
    }

    /**
     * Deletes annotation. <br/>
     * The ordersListener method is called: ordersListener.annotationDeleted <br/>
     * 
     * @param contentID identifier of content
     * @param annotationID identifier of annotation
     */
    public final void deleteAnnotation(String contentID, String annotationID) {
        ANWConference.getInstance().deleteAnnotation(contentID, annotationID);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.annotationDeleted(contentID, annotationID);
            }
        }
    }

    /**
     * Change the active slide (send slide or whiteboard order). <br/>
     * 
     * @param url representing the thumbnail url of slide
     * @return changed representing if the slide is changed or not.
     */
    public final boolean changeSlide(String url) {
        boolean changed = true;

        // The URL is expected to be a thumbnail URL built by sendRequestSlideThumbnails, so both
        // parameters are present.
        String contentID = getContentIDFromThumbnailUrl(url);
        String contentType = getContentTypeFromThumbnailUrl(url);

        // Do not send twice
        if (contentID.equals(ANWConference.getInstance().getCurrentSlideID())) {
            changed = false;
        }
        else {
            // The server order is sent before the local download. sendRequestSlide stores
            // contentID as the current slide at once, so a second call with the same URL returns
            // false before the server confirms.
            sendAction(2, String.format("param=%1$s&param2=%2$s", contentID, contentType));
            sendRequestSlide(contentID, contentType);
        }

        return changed;
    }

    /**
     * Retrieves the type of content from a thumbnail URL. <br/>
     * 
     * @param url representing url of slide or whiteboard image
     * @return contentType representing the identifier of the type of content
     */
    private final String getContentTypeFromThumbnailUrl(String url) {
        String contentType = "";
        int pos1 = url.indexOf("param2=");
        if (pos1 < 0) {
            // Not found
        }
        else {
            int pos2 = url.indexOf("&", pos1);
            // For the URL above this gives "PPT". The value must be followed by "&"; if it is the
            // last parameter, indexOf returns -1 and substring throws. With no "param2=" at all
            // the result is "".
            contentType = url.substring(pos1 + "param2=".length(), pos2);
        }
        return contentType;
    }

    /**
     * Retrieves the identifier of content from a thumbnail URL. <br/>
     * 
     * @param url representing url of slide or whiteboard image
     * @return contentID representing the identifier of the content
     */
    public final String getContentIDFromThumbnailUrl(String url) {
        String contentID = "";
        int pos1 = url.indexOf("?param=");
        if (pos1 < 0) {
            // Not found
        }
        else {
            int pos2 = url.indexOf("&param2=", pos1);
            contentID = url.substring(pos1 + "?param=".length(), pos2);
        }
        return contentID;
    }

    /**
     * Delete thumbnail slide. <br/>
     * 
     * @param contentID identifier of content
     */
    public final void removeSlideThumbnail(String contentID) {
        ANWConference.getInstance().removeSlideThumbnail(contentID);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.slideThumbnailUpdated();
            }
        }
    }

    public final void moveSlideThumbnail(String contentID, int newIndex) {
        ANWConference.getInstance().moveSlideThumbnail(contentID, newIndex);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.slideThumbnailUpdated();
            }
        }
    }

    public final void insertFolder(String newFolderID, String description) {
        ANWConference.getInstance().insertFolder(newFolderID, description);
    }

    public final void sendRequestAppShare(String image, int imgX, int imgY, boolean isKeyFrame, String cursor, int x, int y) {
        ANWDebug.log(TAG, "sendRequestAppShare --> " + image);
        // Image
        if (image.length() > 1) {
            // An image string of zero or one character carries no frame; only the cursor part of
            // the order is then processed.
            ANWAppShareData appShareData = new ANWAppShareData(image, imgX, imgY, isKeyFrame);
            ANWConference.getInstance().addAppShareData(appShareData);

            ANWDebug.log(TAG, "appSharePause (Download) --> " + appSharePause, ANWDebug.eSeverityType.DEBUG);
            // While paused, the frame is still queued but not downloaded. appShareResume fetches
            // it later from the queue snapshot.
            if (!appSharePause) {
                downloadAppShareImage(appShareData);
            }
        }

        // Cursor
        addCursor(cursor, x, y);
    }

    public void downloadAppShareImage(final ANWAppShareData appShareData) {
        if (appShareData.isCancelled()) {
            ANWDebug.log(TAG, "NEW IMAGE FOR APPSHARE IS CANCELLED : " + appShareData.getImgFileName(), ANWDebug.eSeverityType.DEBUG);
        }
        else {
            ANWDebug.log(TAG, "NEW IMAGE FOR APPSHARE TO DOWNLOAD : " + appShareData.getImgFileName(), ANWDebug.eSeverityType.DEBUG);

            final String url = String.format("https://%1$s/appshare.pull?i=%2$s", ANWHttpClient.HTTP_CLIENT.getServerAddress(), appShareData.getImgFileName());
            // Setting the download start time resets the 5000 ms timeout that the manager thread
            // applies to frames still waiting for their bitmap.
            Date now = new Date();

            // update date dt download for appshare data
            appShareData.setDtDownload(now.getTime());

            // Key frames are requested with allowDrop false and other frames with true. The HTTP
            // client manager may drop a non-key frame, but it has to deliver a key frame.
            final boolean allowDrop = !appShareData.isKeyFrame();

            ANWHttpClientManager.getInstance().executeImageRequestAsync(url, new BinaryHttpResponseHandler() {
                @Override
                public void onSuccess(byte[] response) {
                    try {
                        ANWDebug.log(TAG, "downloadAppShareImage success: " + url);
                        ANWController.getInstance().appShareImageDownloaded(url, ANWUtil.createBitmap(response, url));
                    }
                    catch (OutOfMemoryError e) {
                        manageOutOfMemoryError(null, e);

                        // On out-of-memory the frame is cancelled by image name, so the manager
                        // thread removes it instead of waiting out the timeout.
                        // manageOutOfMemoryError has already cleared the appshare data without a
                        // context, so no toast is shown.
                        ANWController.getInstance().appShareImageCanceled(url);
                    }
                }

                /**
                 * (non-Javadoc)
                 * 
                 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFailure(java.lang.Throwable, java.lang.String)
                 */
                @Override
                public void onFailure(Throwable e, String responseBody) {
                    ANWDebug.log(TAG, "downloadAppShareImage fail: " + url);
                    // A failed download also cancels the frame, which lets the queue move past it
                    // at once.
                    ANWController.getInstance().appShareImageCanceled(url);
                }
            }, allowDrop);
        }
    }

    /**
     * Add cursor value to canvas. <br/>
     * 
     * @param cursor type of the cursor
     * @param xCursor img x position
     * @param yCursor img y position
     */
    public final void addCursor(String cursor, int xCursor, int yCursor) {
        ANWDebug.log(TAG, "ADD CURSOR " + cursor + " : " + xCursor + " x " + yCursor);
        ANWConference.getInstance().addCursorMovementData(new ANWCursorMovement(cursor, xCursor, yCursor));
    }

    /**
     * Draw the cursor. <br/>
     * 
     * @param cursorMovement the data of the new cursor
     */
    public final void drawCursor(ANWCursorMovement cursorMovement) {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.drawCursor(cursorMovement);
            }
        }
    }

    /**
     * Download cursor from server. <br/>
     * 
     * @param cursorType type of cursor
     */
    public final void downloadCursor(String cursorType) {
        final String url = String.format("https://%1$s/appshare/c%2$s.png", ANWHttpClient.HTTP_CLIENT.getServerAddress(), cursorType);

        ANWHttpClientManager.getInstance().executeImageRequestAsync(url, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(byte[] response) {
                cursorDownloaded(url, BitmapFactory.decodeByteArray(response, 0, response.length));
                // Parser code 7 is called with an empty body after the cursor is cached.
                ANWParserCommunication.parseHttpResponse(7, "", url);
            }
        });
    }

    /**
     * Manage the new downloaded cursor. <br/>
     * 
     * @param url url of cursor downloaded
     * @param bitmap bitmap of cursor downloaded
     */
    public final void cursorDownloaded(String url, Bitmap bitmap) {
        int pos1 = url.indexOf("appshare/c");
        String cursorType = url.substring(pos1 + "appshare/c".length());
        cursorType = cursorType.substring(0, cursorType.indexOf(".png"));

        ANWDebug.log(TAG, "CURSOR DOWNLOADED : " + cursorType + " => " + bitmap);
        ANWCacheCursor.CACHE.updateCursor(cursorType, bitmap);
    }

    /**
     * Manage the new downloaded appshare image. <br/>
     * 
     * @param url representing url of image downloaded
     * @param bitmap representing bitmap of image downloaded
     */
    public final void appShareImageDownloaded(String url, Bitmap bitmap) {
        // The image name is everything after "appshare.pull?i=", which is the same string
        // downloadAppShareImage put in the URL from getImgFileName.
        String imgName = url.substring(url.indexOf("appshare.pull?i=") + "appshare.pull?i=".length());

        ANWConference.getInstance().appShareImageDownloaded(imgName, bitmap);
    }

    /**
     * Manage the canceled appshare image. <br/>
     * 
     * @param url representing url of image to be canceled
     */
    public final void appShareImageCanceled(String url) {
        String imgName = url.substring(url.indexOf("appshare.pull?i=") + "appshare.pull?i=".length());

        ANWConference.getInstance().appShareImageCanceled(imgName);
    }

    /**
     * Pauses appshare downloads (com.lanrotor.anywhere.controller.ANWController.appSharePause(Bitmap, int, int)). <br/>
     */
    public final void appSharePause() {
        appSharePause(null, 0, 0);
    }

    /**
     * Pauses appshare downloads and keeps the current bitmap to restore it. <br/>
     * Called by activity. <br/>
     * 
     * @param appShareBitmap The current bitmap shared by user.
     * @param appShareBitmapWidth The width current state of bitmap.
     * @param appShareBitmapHeight The height current state of bitmap.
     */
    public final void appSharePause(Bitmap appShareBitmap, int appShareBitmapWidth, int appShareBitmapHeight) {
        ANWDebug.log(TAG, "APPSHARE: STOP DOWNLOAD");
        // A null bitmap or a non-positive size keeps the previously restored values, so
        // appSharePause() with no arguments only sets the pause flag.
        if (appShareBitmap != null) {
            setAppShareBitmapRestored(appShareBitmap);
        }

        // Width and height are stored only when both are positive. A zero in either keeps the
        // earlier pair together rather than mixing old and new dimensions.
        if (appShareBitmapWidth > 0 && appShareBitmapHeight > 0) {
            setAppShareBitmapRestoredWidth(appShareBitmapWidth);
            setAppShareBitmapRestoredHeight(appShareBitmapHeight);
        }
        synchronized (appSharePauseToken) {
            appSharePause = true;
        }
        ANWDebug.log(TAG, "appSharePause (Pause) --> " + appSharePause, ANWDebug.eSeverityType.DEBUG);
    }

    /**
     * Resumes downloading and showing images on ANW App Sharing. <br/>
     * Called by activity. <br/>
     */
    public final void appShareResume() {
        ANWDebug.log(TAG, "APPSHARE: RESUME DOWNLOAD");

        final ANWAppShareData[] appShareDataArray;

        // The flag is cleared and the pending data is snapshotted under the pause lock. A frame
        // added after the snapshot sees appSharePause false in sendRequestAppShare and starts its
        // own download, so no frame is left without a download.
        synchronized (appSharePauseToken) {
            this.appSharePause = false;

            appShareDataArray = ANWConference.getInstance().getAppShareDataCopy();

            // Wakes the manager thread blocked in appSharePauseToken.wait().
            appSharePauseToken.notifyAll();
        }

        // Download pending images in a background thread
        final Thread downloadImagesThread = new Thread() {
            @Override
            public void run() {
                // Re-requests every queued frame, including ones already requested before the
                // pause. Cancelled frames are skipped inside downloadAppShareImage. The loop runs
                // on its own thread so the calling activity does not iterate the queue itself.
                for (ANWAppShareData data : appShareDataArray) {
                    downloadAppShareImage(data);
                }
            }
        };
        downloadImagesThread.setName("downloadImagesThread");
        downloadImagesThread.start();
        ANWDebug.log(TAG, "appSharePause (Resume) --> " + appSharePause, ANWDebug.eSeverityType.DEBUG);
    }

    /**
     * Starts the consumer thread that hands decoded appshare frames to the listeners in queue
     * order. It runs until interrupted by stopAppShareManager, or until any other exception ends
     * it; both paths clear the queued appshare data. Each call creates a new thread and overwrites
     * appShareManagerThread, so only the latest thread can be interrupted by stopAppShareManager.
     */
    public final void startAppShareManager() {
        appShareManagerThread = new Thread() {
            @Override
            public void run() {
                try {
                    ANWDebug.log(TAG, "START APPSHARE MANAGER THREAD");
                    while (true) {
                        // if activity has stop -> pause appshare
                        ANWDebug.log(TAG, "WAIT APPSHARE TOKEN ", ANWDebug.eSeverityType.DEBUG);
                        // The thread sleeps here while paused and wakes on the notifyAll in
                        // appShareResume. The flag is tested under the same lock that
                        // appShareResume holds while clearing it, so a resume cannot slip in
                        // between the test and the wait.
                        synchronized (appSharePauseToken) {
                            if (appSharePause) {
                                appSharePauseToken.wait();
                            }
                        }
                        // This blocks until the conference has queued data. The pause flag is
                        // checked again afterwards because the activity may have paused while this
                        // thread was waiting; a paused frame stays queued for the resume.
                        ANWConference.getInstance().waitAppShareData();
                        if (appSharePause) {
                            continue;
                        }

                        ANWConference.getInstance().logAppShareDataSize();
                        ANWAppShareData appShareData = ANWConference.getInstance().appShareDataPeek();
                        ANWDebug.log(TAG, "APPSHARE MANAGE : " + appShareData.getImgFileName());
                        // Drains the queue from the head. A frame is only polled once it has been
                        // drawn or cancelled, so frames are never shown out of order. Setting
                        // appShareData to null leaves this inner loop and returns to the outer
                        // wait.
                        while (appShareData != null) {
                            // remove cancelled appshare data
                            if (appShareData.isCancelled()) {
                                ANWDebug.log(TAG, "REMOVE APPSHARE DATA : " + appShareData.getImgFileName());
                                // Cancelled entries come from a failed or out-of-memory download,
                                // from the timeout below, or from another path. They are removed
                                // without being drawn. While paused, the loop stops after the
                                // removal instead of peeking further.
                                ANWConference.getInstance().appShareDataPoll();
                                if (appSharePause) {
                                    appShareData = null;
                                }
                                else {
                                    appShareData = ANWConference.getInstance().appShareDataPeek();
                                }
                                continue;
                            }

                            // draw valid appshare data
                            if (appShareData.getBitmap() == null) {
                                // Allows 5000 ms from the last setDtDownload. After that the head
                                // frame is marked cancelled, and the next pass through the loop
                                // polls it, so one lost image cannot block the frames queued
                                // behind it. Within the limit the head is kept and later frames
                                // wait, even if their bitmaps are ready.
                                if (appShareData.getElapsedTimeSinceDownloadBegin() > 5000) {
                                    appShareData.setCancelledValue(true);
                                    continue;
                                }
                                ANWConference.getInstance().logAppShareDataSize();
                                if (appShareData.isKeyFrame()) {
                                    ANWDebug.log(TAG, "KEYFRAME ON HOLD = " + appShareData.getImgFileName());
                                }
                                else {
                                    ANWDebug.log(TAG, "IMAGE ON HOLD = " + appShareData.getImgFileName());
                                }
                                // Stops draining while the head is still downloading. The outer
                                // loop then waits on waitAppShareData again, which is expected to
                                // return once the download completes or is cancelled.
                                appShareData = null;
                            }
                            else {
                                if (appShareData.isKeyFrame()) {
                                    ANWDebug.log(TAG, "APPSHARE DATA KEYFRAME READY TO DRAW : " + appShareData.getImgFileName());
                                }
                                else {
                                    ANWDebug.log(TAG, "APPSHARE DATA READY TO DRAW : " + appShareData.getImgFileName());
                                }

                                // The Bitmap is ready to draw
                                ANWOrdersListener[] ordersListenerArray = getInstance().ordersListenersCopy();
                                // Listeners are notified before the frame is polled, so the head
                                // of the queue is still this frame while they draw it. The
                                // listener copy is taken from getInstance() rather than from this
                                // instance, so it targets the current controller if the instance
                                // was replaced.
                                if (ordersListenerArray != null) {
                                    for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                                        ordersListenerOfList.appShareUpdated(appShareData);
                                    }
                                }

                                // Remove data appshare from list
                                ANWConference.getInstance().appShareDataPoll();

                                // If paused, stop and wait
                                if (appSharePause) {
                                    appShareData = null;
                                }
                                else {
                                    appShareData = ANWConference.getInstance().appShareDataPeek();
                                }
                            }
                        }
                    }
                }
                catch (InterruptedException e) {
                    ANWDebug.log(TAG, "INTERRUPT APPSHARE MANAGER THREAD");
                    // An interrupt is the normal stop signal from stopAppShareManager. Queued
                    // frames are dropped so a later start does not replay stale images.
                    ANWConference.getInstance().clearAppShareData();
                }
                catch (Exception e) {
                    ANWDebug.log(TAG, "Exception in appShareManagerThread", e);
                    ANWConference.getInstance().clearAppShareData();
                }
            }
        };
        appShareManagerThread.setName("appShareManagerThread");
        appShareManagerThread.start();
    }

    public final void stopAppShareManager() {
        ANWDebug.log(TAG, "STOP APPSHARE MANAGER THREAD");
        if (appShareManagerThread != null) {
            appShareManagerThread.interrupt();
        }
        ANWConference.getInstance().clearAppShareData();
    }

    /**
     * Appshare is started. <br/>
     * The ordersListener method is called: ordersListener.appShareStarted <br/>
     */
    public final void startAppShare() {
        ANWDebug.log(TAG, "Start appshare");

        // The flag is set before the manager starts, so sendRequestSlide stops fetching slide
        // images from this point on.
        setAppShareStarted(true);
        startAppShareManager();

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.appShareStarted();
            }
        }
    }

    /**
     * Appshare is stopped. <br/>
     * The ordersListener method is called: ordersListener.appShareStopped <br/>
     */
    public final void stopAppShare() {
        ANWDebug.log(TAG, "Stop appshare");
        // The manager thread is interrupted and the queue cleared before the flag is reset and
        // listeners are told.
        stopAppShareManager();
        setAppShareStarted(false);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.appShareStopped();
            }
        }
    }

    /**
     * User is now moderator. <br/>
     * The ordersListener method is called: ordersListener.userIsNowModerator <br/>
     */
    public final void userIsNowModerator(boolean userIsNowModerator) {
        ANWDebug.log(TAG, "User is now moderator : " + userIsNowModerator);

        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.userIsNowModerator(userIsNowModerator);
            }
        }
    }

    /**
     * Request a PIN. <br/>
     */
    public final void requestParticipantPIN() {
        final String url = String.format("https://%1$s/mobile/Authenticate.aspx?weblogin=%2$s&MPIN=%3$s", getInstance().getMwpServer(), ANWConstant.CONFERENCE, ANWConstant.PIN);

        ANWHttpClientManager.getInstance().executeRequestAsync(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ANWParserCommunication.parseHttpResponse(10, response, url);
            }
        });
    }

    /**
     * Request a PIN synchronously. <br/>
     */
    public final String requestParticipantPINSync() {
        String data = null;
        final String url = String.format("https://%1$s/mobile/Authenticate.aspx?weblogin=%2$s&MPIN=%3$s", getInstance().getMwpServer(), ANWConstant.CONFERENCE, ANWConstant.PIN);

        data = ANWHttpClientManager.getInstance().executeRequest(url);

        ANWParserCommunication.parseHttpResponse(10, data, url);
        return data;
    }

    /**
     * Conference controls has been parsed. <br/>
     * The ordersListener method is called: ordersListener.conferenceControlsUpdated <br/>
     */
    public final void conferenceControlsUpdated() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.conferenceControlsUpdated();
            }
        }
    }

    /**
     * Show join call. <br/>
     * The ordersListener method is called: ordersListener.showJoinCall <br/>
     */
    public final void showJoinCall() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            // Iterates backwards, so the most recently added listener is notified first.
            for (int i = ordersListenerArray.length - 1; i >= 0; i--) {
                ordersListenerArray[i].showJoinCall();
            }
        }
    }

    /**
     * Show recording. <br/>
     * The ordersListener method is called: ordersListener.showRecording <br/>
     */
    public final void showRecording() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (int i = ordersListenerArray.length - 1; i >= 0; i--) {
                ordersListenerArray[i].showRecording();
            }
        }
    }

    /**
     * Tell user role. <br/>
     * The ordersListener method is called: ordersListener.userRoleSetted <br/>
     */
    public final void userRoleSetted(String userRole) {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.userRoleSetted(userRole);
            }
        }
    }

    /**
     * Display message from id ressource. <br/>
     * 
     * @param context representing the context of application
     * @param id representing the id of the ressource
     */
    public final void showMessage(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }

    /**
     * Display message from string. <br/>
     * 
     * @param context representing the context of application
     * @param value representing the string
     */
    public final void showMessage(Context context, String value) {
        Spanned html = Html.fromHtml(value);
        // HTML markup is turned into plain text first; the next step then turns a backslash-quote
        // pair into a plain quote.
        String val = html.toString();
        // Replace escaped single quotation ( \' -> ' )
        val = val.replaceAll("\\\\'", "'");
        Toast.makeText(context, val, Toast.LENGTH_LONG).show();
    }

    public final void slideMessage(Context context, int id) {
        // One toast is reused so repeated slide moves replace the text instead of queuing several
        // messages. It keeps the context from its first creation.
        if (toast == null) {
            toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        }
        else {
            toast.setText(id);
        }
        // This will replace the message of an old toast by the current one
        toast.show();
    }

    public final void cancelSlideMessage() {
        // Hides the toast message
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Command New script set received. <br/>
     */
    final void nextScriptSetReceived() {

        // initOK is sent only for the first script set after the controller is created. A new
        // instance after cleanInstance sends it again.
        if (init) {
            ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
            if (ordersListenerArray != null) {
                for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                    ordersListenerOfList.initOK();
                }
            }
            init = false;
        }
    }

    /**
     * Command User connected. <br/>
     * 
     * @param webUserID representing the web identifier of user
     */
    final void userConnected(String webUserID) {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.userConnected(webUserID);
            }
        }
    }

    /**
     * Change current slide to the right. <br/>
     * 
     * @param context representing the context of application
     */
    public final void moveSlideToRight(Context context) {
        ANWDebug.log(TAG, "MOVE SLIDE TO RIGHT");

        String currentSlideID = ANWConference.getInstance().getCurrentSlideID();
        List<ANWThumbnail> thumbnailsList = ANWConference.getInstance().getSlideThumbnailsList();
        for (int i = 0, size = thumbnailsList.size(); i < size; i++) {
            ANWThumbnail anwThumbnail = thumbnailsList.get(i);

            // If the current slide is not in the thumbnail list, the move does nothing and no
            // message is shown.
            if (currentSlideID.equals(anwThumbnail.getContentID())) {
                if (i == size - 1) {
                    // No more slide right
                    slideMessage(context, R.string.no_more_slide_right);
                }
                else {
                    // Change slide right
                    changeSlide(thumbnailsList.get(i + 1).getUrl());
                    slideMessage(context, R.string.wait_while_change_slide);
                }
                break;
            }
        }
    }

    /**
     * Change current slide to the left. <br/>
     * 
     * @param context representing the context of application
     */
    public final void moveSlideToLeft(Context context) {
        ANWDebug.log(TAG, "MOVE SLIDE TO LEFT");
        String currentSlideID = ANWConference.getInstance().getCurrentSlideID();
        List<ANWThumbnail> thumbnailsList = ANWConference.getInstance().getSlideThumbnailsList();
        for (int i = 0, size = thumbnailsList.size(); i < size; i++) {
            ANWThumbnail anwThumbnail = thumbnailsList.get(i);

            if (currentSlideID.equals(anwThumbnail.getContentID())) {
                if (i == 0) {
                    // No more slide left
                    slideMessage(context, R.string.no_more_slide_left);
                }
                else {
                    // Change slide left
                    changeSlide(thumbnailsList.get(i - 1).getUrl());
                    slideMessage(context, R.string.wait_while_change_slide);
                }
                break;
            }
        }
    }

    /**
     * Close actions views. <br/>
     */
    public final void closeActionsViews() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.closeActionsViews();
            }
        }
    }

    /**
     * Close participant dialog view. <br/>
     */
    public final void closeParticipantView() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.closeParticipantView();
            }
        }
    }

    /**
     * Close specific participant dialog view. <br/>
     * 
     * @param userID identifier of the user who be closed
     */
    public final void closeParticipantView(String userID) {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                ordersListenerOfList.closeParticipantView(userID);
            }
        }
    }

    /**
     * Cancel the login action <br/>
     */
    public final void cancelLogin() {
        ANWHttpClientManager.shutdown();
    }

    /**
     * Upload document on server <br/>
     * 
     * @param context representing the context of application
     * @param path representing the path of file to upload
     */
    public final void uploadData(Context context, String path) {
        pathFileToUpload = null;
        // Check if document is big
        File file = new File(path);
        // Integer division truncates to whole MiB: a 20,971,519-byte file gives 19 and is
        // accepted, while 20,971,520 bytes gives 20 and is rejected. A path that does not exist
        // has length 0 and passes this check.
        long size = file.length() / 1024 / 1024;
        if (size > 19) {
            showMessage(context, R.string.upload_data_size_exceed);
        }
        else {
            // The path is stored before the format check, so after an unsupported extension
            // getPathFileToUpload returns the path while getTypeFileToUpload returns null.
            pathFileToUpload = path;

            // Check if format is accepted
            int pos1 = path.lastIndexOf(".");
            // With no dot, lastIndexOf returns -1 and the whole lower-cased path becomes the
            // "extension", which matches none of the types below.
            String extension = path.substring(pos1 + 1).toLowerCase();
            fileTypeToUpload = null;
            if (extension.equals("pdf")) {
                fileTypeToUpload = "application/pdf";
            }
            else if (extension.equals("ppt")) {
                fileTypeToUpload = "application/vnd.ms-powerpoint";
            }
            else if (extension.equals("pptx")) {
                fileTypeToUpload = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            }
            else if (extension.equals("doc")) {
                fileTypeToUpload = "application/msword";
            }
            else if (extension.equals("docx")) {
                fileTypeToUpload = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }
            else if (extension.equals("xls")) {
                fileTypeToUpload = "application/vnd.ms-excel";
            }
            else if (extension.equals("xlsx")) {
                fileTypeToUpload = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            }
            else if (extension.equals("jpg")) {
                fileTypeToUpload = "image/jpeg";
            }
            else if (extension.equals("jpeg")) {
                fileTypeToUpload = "image/jpeg";
            }
            else if (extension.equals("png")) {
                fileTypeToUpload = "image/png";
            }
            else if (extension.equals("txt")) {
                fileTypeToUpload = "text/plain";
            }
            else if (extension.equals("gif")) {
                fileTypeToUpload = "image/gif";
            }

            // The MIME type chosen here is read back through getTypeFileToUpload when the upload
            // page response (parser code 9) is handled. The actual file transfer depends on that
            // response.
            if (fileTypeToUpload == null) {
                showMessage(context, R.string.upload_data_invalid_format);
            }
            else {
                // Request the upload page
                final String url = String.format("https://%1$s/docShare_Upload.aspx?Type=Local", ANWHttpClient.HTTP_CLIENT.getServerAddress());

                ANWHttpClientManager.getInstance().executeRequestAsync(url, new AsyncHttpResponseHandler() {
                    /**
                     * (non-Javadoc)
                     * 
                     * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(java.lang.String)
                     */
                    @Override
                    public void onSuccess(String response) {
                        ANWParserCommunication.parseHttpResponse(9, response, url, context);
                    }
                });

                ANWDebug.log(TAG, "EXTENSION = " + extension);
            }
        }
    }

    /**
     * Returns path of file upload <br/>
     * 
     * @return path of file upload
     */
    public final String getPathFileToUpload() {
        return pathFileToUpload;
    }

    /**
     * Returns type of file upload <br/>
     * 
     * @return type of file upload
     */
    public final String getTypeFileToUpload() {
        return fileTypeToUpload;
    }

    /**
     * Check if audio is active <br/>
     * 
     * @return true if audio is active, otherwise return false
     */
    public final boolean audioIsActif() {
        ANWUser anwUser = ANWConference.getInstance().getUser(ANWConference.getInstance().getMyWebUserID(), false);
        // Audio counts as active when the own user has either an audio user ID or a phone number.
        if (anwUser != null && (!ANWUtil.isEmpty(anwUser.getAudioUserID()) || !ANWUtil.isEmpty(anwUser.getPhone()))) {
            return true;
        }
        return false;
    }

    /**
     * Application is considered in background when every orders listener says so <br/>
     * 
     * @return true if app is consider in background, otherwise return false
     */
    public final boolean weConsiderApplicationInBackground() {
        ANWOrdersListener[] ordersListenerArray = ordersListenersCopy();
        // With no listeners, or after cleanInstance, the application counts as in background. One
        // listener in foreground is enough to return false.
        if (ordersListenerArray != null) {
            for (ANWOrdersListener ordersListenerOfList : ordersListenerArray) {
                if (!ordersListenerOfList.applicationIsInBackground()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Allow disconnect by sending "disconnect" order <br/>
     */
    public final void disconnectBecauseBackground() {
        // Sends the disconnect action for the local user's own web ID.
        userControlsDisconnect(ANWConference.getInstance().getMyWebUserID());
    }

    public boolean isAppShareStarted() {
        return appShareStarted;
    }

    public void setAppShareStarted(boolean appShareStarted) {
        this.appShareStarted = appShareStarted;
    }
}
