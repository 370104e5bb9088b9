package com.lanlevio.smartmeeting.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWCacheCursor;
import com.lanlevio.smartmeeting.model.ANWChatRights;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWCursorMovement;
import com.lanlevio.smartmeeting.model.ANWMeetingRights;
import com.lanlevio.smartmeeting.model.ANWMessage;
import com.lanlevio.smartmeeting.model.ANWThumbnail;
import com.lanlevio.smartmeeting.model.ANWUser;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;
import com.lanlevio.smartmeeting.view.ANWCompatibilityActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Controller class of the globale project
 * 
 */
public class ANWController {

	private static final String TAG = "ANW_Controller";

	/** instance of the controller */
	private static ANWController controller = null;

	private String ordersListenersToken = "ordersListenersToken";

	/** Server Address */
	private String urlServer = null;

	/** Server address of the mobile web app */
	private String mwpServer = null;

	/** number of slide download attempt after a failure */
	private int slideFailed = 0;

	private String appSharePauseToken = "appSharePauseToken";
	private boolean appSharePause;
	
	private boolean appShareStarted;
	private Bitmap appShareBitmapRestored = null;
	private int appShareBitmapRestoredWidth = 0;
	private int appShareBitmapRestoredHeight = 0;
	
	private Thread appShareManagerThread;

	private boolean init;
	private boolean compatibilityChecked;
	private Toast toast;

	private String pathFileToUpload;
	private String fileTypeToUpload;

	/** List of interface connected to the controller */
	private List<ANWOrdersListener> ordersListeners;

	/**
	 * get the instance of the controller
	 * 
	 * @return instance
	 */
	public static final ANWController getInstance() {
		// Created lazily on first use, and again after cleanInstance has reset it to null.
		if (controller == null) {
			ANWDebug.log(TAG, "new ANWController");
			controller = new ANWController();
		}
		return controller;
	}

	/**
	 * get the server address
	 * 
	 * @return urlServer
	 */
	public String getUrlServer() {
		return urlServer;
	}

	/**
	 * set the server address
	 * 
	 * @param urlServer
	 */
	public void setUrlServer(String urlServer) {
		this.urlServer = urlServer;
	}

	/**
	 * get the server adress for mobile web app
	 * 
	 * @return mwpServer
	 */
	public String getMwpServer() {
		return mwpServer;
	}
	
	/**
	 * set the server adress for mobile web app
	 * 
	 * @param mwpServer
	 */
	public void setMwpServer(String mwpServer) {
		this.mwpServer = mwpServer;
	}

	/**
	 * Create a controller
	 */
	private ANWController() {
		ANWDebug.log(TAG, "Initialize ordersListeners", ANWDebug.eSeverityType.DEBUG);

		// ordersListeners is read and written only while holding this token.
		synchronized (ordersListenersToken) {
			this.ordersListeners = new ArrayList<ANWOrdersListener>();
		}

		// True until the first nextScriptSetReceived delivers initOK.
		this.init = true;
		this.compatibilityChecked = false;

		ANWDebug.log(TAG, "Initialize appSharePauseToken", ANWDebug.eSeverityType.DEBUG);

		// appSharePause is changed under this token, which the manager thread waits on while
		// paused.
		synchronized (appSharePauseToken) {
			appSharePause = false;
			appSharePauseToken.notifyAll();
		}
	}

	public final Bitmap getAppShareBitmapRestored() {
		return appShareBitmapRestored;
	}

	public final void setAppShareBitmapRestored(Bitmap bitmap) {
		// The previous bitmap is recycled here. Anyone still holding it must stop drawing it
		// before calling this.
		if (appShareBitmapRestored != null && appShareBitmapRestored != bitmap) {
			ANWUtil.recycleBitmap(appShareBitmapRestored);
		}
		appShareBitmapRestored = bitmap;
	}

	public final int getAppShareBitmapRestoredWidth() {
		return appShareBitmapRestoredWidth;
	}

	public final void setAppShareBitmapRestoredWidth(int appShareBitmapRestoredWidth) {
		this.appShareBitmapRestoredWidth = appShareBitmapRestoredWidth;
	}

	public final int getAppShareBitmapRestoredHeight() {
		return appShareBitmapRestoredHeight;
	}

	public final void setAppShareBitmapRestoredHeight(int appShareBitmapRestoredHeight) {
		this.appShareBitmapRestoredHeight = appShareBitmapRestoredHeight;
	}

	/**
	 * Give a copy of the ordersListeners list
	 * 
	 * @return a local copy of all the listeners
	 */
	private final ANWOrdersListener[] ordersListenersCopy() {
		// A snapshot lets listeners add or remove themselves during a dispatch, and the callbacks
		// run outside the lock. It is null after cleanInstance, and every caller checks for that.
		synchronized (ordersListenersToken) {
			ANWOrdersListener[] copy = null;
			if (ordersListeners != null)
				copy = ordersListeners
						.toArray(new ANWOrdersListener[ordersListeners.size()]);
			return copy;
		}
	}
	
	/**
	 * Call when we exit the application
	 * 
	 */
	public final void exit() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.exit();
			}
		}
	}

	/**
	 * Delete the instance
	 * 
	 */
	public final void cleanInstance() {
		ANWDebug.log(TAG, "Clean ordersListeners", ANWDebug.eSeverityType.DEBUG);

		// After this, addOrdersListener silently drops new listeners and every dispatch finds no
		// listener list.
		synchronized (ordersListenersToken) {
			ordersListeners.clear();
			ordersListeners = null;
		}

		// The next getInstance call builds a new controller with an empty listener list and init
		// true.
		controller = null;
	}

	/**
	 * Add a ordersListener
	 * 
	 * @param ordersListener
	 *            listener to the order received by ANTS
	 * 
	 */
	public final synchronized void addOrdersListener(
			ANWOrdersListener ordersListener) {
		addOrdersListener(ordersListener, false);
	}

	/**
	 * Add a ordersListener
	 * 
	 * @param ordersListener
	 *            listener to the order received by ANTS
	 * @param testPresenceBeforeAdd
	 *            test if the listener is already listening
	 * */
	public final synchronized void addOrdersListener(
			ANWOrdersListener ordersListener, Boolean testPresenceBeforeAdd) {
		boolean isAbsentFromList = true;
		synchronized (ordersListenersToken) {
			// Presence is tested by identity (==), and only when the caller asks for it. The
			// one-argument overload allows duplicates, and a duplicate receives every order twice.
			if (testPresenceBeforeAdd && ordersListeners != null) {
				for (ANWOrdersListener ordersListenerOfList : ordersListeners) {
					if (ordersListener == ordersListenerOfList) {
						isAbsentFromList = false;
						break;
					}
				}
			}
			if (isAbsentFromList) {
				if (ordersListeners != null)
					ordersListeners.add(ordersListener);
			}
		}
	}

	/**
	 * Remove an item from the ordersListener list
	 * 
	 * @param ordersListener
	 *            listener to the order received by ANTS
	 */
	public final synchronized void removeOrdersListener(
			ANWOrdersListener ordersListener) {
		synchronized (ordersListenersToken) {
			ordersListeners.remove(ordersListener);
		}
	}

	/**
	 * Send the request to login on the Anywhere server
	 * 
	 * @param userName
	 *            name of the user
	 */
	public final void sendActionLogin(final String webLogin, final String pinCode, final String userName, 
			final String clientID, final String serverAddress, final String mwpAddress, final Context context) {
		try
		{
			getInstance().setUrlServer(serverAddress);
			getInstance().setMwpServer(mwpAddress);
			// The security key is cleared before any request, so no key from a previous session is
			// sent during the new login.
			ANWHttpClient.HTTP_CLIENT.setSecurityKey(null);
			ANWHttpClient.HTTP_CLIENT.setServerAddress(serverAddress);
			String urlJoin = String.format("https://%1$s/anw_join.aspx", serverAddress);

			if (ANWCompatibilityActivity.isTablet) {
				urlJoin = urlJoin.concat("?ANDT=1.1");
			} else {
				urlJoin = urlJoin.concat("?ANDS=1.1");
			}	
			
			final String url = urlJoin;
			ANWDebug.log(TAG, "Connecting on: " + url);
			// Two steps. The GET to the join page must succeed before the JSON login POST to
			// /LoginParticipantWithMobile is sent. A failure at either step reports
			// connexionFailed to the listeners.
			ANWHttpClientManager.getInstance().executeRequestAsync(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String str) {
					// Get the device language
					String language = Locale.getDefault().getLanguage();

					Map<String, Object> actionMap = new HashMap<String, Object>();
					actionMap.put("webLogin", webLogin);
					actionMap.put("pinCode", pinCode);
					actionMap.put("mmsCode", "");
					actionMap.put("name", userName);
					actionMap
							.put("redirected", true);
					actionMap.put("browserSupportFlushableMode", true);
					actionMap.put("language", language);
					
					actionMap.put("userAudioMode", "AUDIO");
					actionMap.put("clientVersion", "5.1.0");

					actionMap.put("clientType", "MobileWebApp");
					
					final String url = String.format("https://%1$s/anw_join.aspx", serverAddress) + "/LoginParticipantWithMobile";
					ANWDebug.log(TAG, "Request connection: " + url);
					ANWHttpClientManager.getInstance().executePOSTRequestAsync(url, new JSONObject(actionMap), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String str) {
							// Code 495 tells the parser this is a login answer. The context is
							// passed on for its user messages.
							ANWParserCommunication.parseHttpResponse(
									495, str, url, context);
						}

						@Override
						public void onFailure(Throwable arg0, String str) {
							ANWDebug.log(TAG, "Connection failed: " + arg0);
							ANWController.getInstance().connexionFailed();
						}

					});
				}
				
				@Override
				public void onFailure(Throwable arg0, String str) {
					ANWDebug.log(TAG, arg0);
					ANWController.getInstance().connexionFailed();
				}

			});
			
			
			// Runs right after the request is queued, before any answer arrives. The name is
			// therefore stored even if the login fails.
			ANWConference.getInstance().setMyUserName(userName);
			
		}
		catch(Exception e) {
			ANWDebug.log(TAG, e);
		}
	}
	
	/**
	 * Send the meeting rights to the server
	 * 
	 * @param actionMap
	 *            rights to set
	 */
	public final void sendMeetingRights(Map<String, Object> actionMap) {
		try
		{
			String  url = String.format("https://%1$s/anw_Settings.aspx", this.urlServer) + "/SetRights";
			ANWDebug.log(TAG, "Request connection: " + url);
			
			ANWHttpClientManager.getInstance().executePOSTRequestAsync(url, new JSONObject(actionMap), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String str) {
					ANWDebug.log(TAG, "Meeting rights updated");
				}

				@Override
				public void onFailure(Throwable arg0, String str) {
					ANWDebug.log(TAG, "Connection failed: " + arg0);
				}

			});
		}
		catch(Exception e) {
			ANWDebug.log(TAG, e);
		}
	}
	
	public final void getMeetingRights() {
		try
		{
			new ANWMeetingRights();
			String url = String.format("https://%1$s/anw_Settings.aspx", this.urlServer);
			ANWHttpClientManager.getInstance().executeRequestAsync(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String str) {
				}
				
				@Override
				public void onFailure(Throwable arg0, String str) {
					ANWDebug.log(TAG, "Connection failed: " + arg0);
				}

				
			});
		}
		catch(Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	public final void getConferenceRights(String html) {
		try {

			// Each flag is matched on its own. A flag that is absent, or written without a
			// trailing comma (for example the last member before "}"), leaves the conference's
			// current value unchanged.
			Matcher matcher = ANWUtil.regexPattern("\"isWebConference\":(true|false)," , html);
			if(matcher.find() && matcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Conference rights: Web conference ? " +  matcher.group(1));
				ANWConference.getInstance().setWebConference(Boolean.valueOf(matcher.group(1)));
			}
			matcher = ANWUtil.regexPattern("\"isAudioConference\":(true|false)," , html);
			if(matcher.find() && matcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Conference rights: Audio conference ? " +  matcher.group(1));
				ANWConference.getInstance().setAudioConference(Boolean.valueOf(matcher.group(1)));
			}

			matcher = ANWUtil.regexPattern("\"isCallMeBackPopupEnabled\":(true|false)," , html);
			if(matcher.find() && matcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Conference rights: Call me back popup ? " +  matcher.group(1));
				ANWConference.getInstance().setCallMeBackPopupEnabled(Boolean.valueOf(matcher.group(1)));
			}

			matcher = ANWUtil.regexPattern("\"isAudioDialOutEnabled\":(true|false)," , html);
			if(matcher.find() && matcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Conference rights: dial out enabled ? " + matcher.group(1));
				ANWConference.getInstance().setAudioDialOutEnabled(Boolean.valueOf(matcher.group(1)));
			}
			
			matcher = ANWUtil.regexPattern("\"isDialOutButtonDisplayed\":(true|false)," , html);
			if(matcher.find() && matcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Conference rights: dial out button displayed ? " +  matcher.group(1));
				ANWConference.getInstance().setDialOutButtonDisplayed(Boolean.valueOf(matcher.group(1)));
			}

			matcher = ANWUtil.regexPattern("\"isRecordingAllowed\":(true|false)," , html);
			if(matcher.find() && matcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Conference rights: Recording allowed ? " +  matcher.group(1));
				ANWConference.getInstance().setRecordingAllowed(Boolean.valueOf(matcher.group(1)));
			}

			matcher = ANWUtil.regexPattern("\"isPairingOptional\":(true|false)," , html);
			if(matcher.find() && matcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Conference rights: Pairing optional ? " +  matcher.group(1));
				ANWConference.getInstance().setPairingOptional(Boolean.valueOf(matcher.group(1)));
			}

			matcher = ANWUtil.regexPattern("\"disconnectAllWhenModeratorExits\":(true|false)," , html);
			if(matcher.find() && matcher.groupCount() > 0)
			{
				ANWDebug.log(TAG, "Conference rights: disconnect all when moderator exits ? " +  matcher.group(1));
				ANWConference.getInstance().setDisconnectAllWhenModeratorExits(Boolean.valueOf(matcher.group(1)));
			}

		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}
	
	/**
	 * Wait for conference moderator to join
	 * 
	 * @param url
	 *            URL of the login request
	 */
	final void waitModerator(String url) {
		try{
			// The moderator check reuses the login URL with only the method name swapped. Example:
			// ".../anw_join.aspx/LoginParticipantWithMobile" becomes
			// ".../anw_join.aspx/CheckIfModeratorArrived".
			url = url.replace("LoginParticipantWithMobile", "CheckIfModeratorArrived");
			
			ANWDebug.log(TAG, "Wait for moderator on " + url);
			final String APIurl = url;
			
			ANWHttpClientManager.getInstance().executePOSTRequestAsync(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String str) {
					// Code 496 marks a wait-for-moderator answer, and 495 marks a login answer.
					ANWParserCommunication.parseHttpResponse(496, str, APIurl);
				}

				@Override
				public void onFailure(Throwable arg0, String str) {
					ANWDebug.log(TAG, "Wait for moderator failed: " + arg0);
					ANWController.getInstance().connexionFailed();
				}

			});
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Method to call when the device is compatible or not to the meeting
	 * 
	 * @param compatibilityOK
	 *            is the device compatible ?
	 * @param errorMessage
	 *            message of the compatibility check
	 */
	final void compatibilityChecked(boolean compatibilityOK, String errorMessage) {
		compatibilityChecked = true;
		ANWDebug.log(TAG, "Compatibility OK: " + compatibilityOK + " => " + errorMessage);
		// On failure the flag goes back to false, listeners get the error message, and only then
		// is the HTTP client manager shut down.
		if (!compatibilityOK) {
			compatibilityChecked = false;

			ANWOrdersListener[] copy = ordersListenersCopy();
			if (copy != null) {
				for (ANWOrdersListener ordersListenerOfList : copy) {
					ordersListenerOfList.compatibilityCheckedError(errorMessage);
				}
			}

			ANWHttpClientManager.shutdown();
		} 
	}

	
	/**
	 * Indicate to the ordersListeners that the user is fine
	 * 
	 */
	final void loginResultConnectedToConference() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.loginResultConnectedToConference();
			}
		}
	}

	/**
	 * Indicate to the ordersListeners that there is a connection problem
	 * 
	 */
	final void loginResultConnectionProblem() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.loginResultConnectionProblem();
			}
		}
	}

	/**
	 * Indicate to the ordersListeners that there is a login problem
	 * 
	 */
	final void loginResultBadCredentials() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.loginResultBadCredentials();
			}
		}
	}

	/**
	 * Indicate to the ordersListeners that there is a login problem
	 * 
	 */
	final void loginResultLoginError(String error) {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.loginResultLoginError(error);
			}
		}
	}
	
	/**
	 * Indicate to the ordersListeners that the moderator is awaited
	 * 
	 */
	final void loginResultWaitModerator(String urlServer) {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.loginResultWaitModerator(urlServer);
			}
		}
	}

	/**
	 * Indicate to the ordersListeners that there is a connection problem
	 * 
	 */
	final void connexionFailed() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.connexionFailed();
			}
		}
	}
	
	/**
	 * Indicate to the ordersListeners that conference doesn't open yet
	 * 
	 */
	final void loginResultConferenceNotOpened() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.loginResultConferenceNotOpened();
			}
		}
	}

	/**
	 * Indicate to the ordersListeners that the IU order has been received
	 * 
	 * @param userID
	 *            ID of the users
	 */
	public final void iUOrderReceived(String userID) {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.iUOrderReceived(userID);
			}
		}
	}

	/**
	 * Method to send the message for mute the all the user list
	 * 
	 * @param all
	 *            should all user be muted?
	 */
	public final void audioControlsMuteConference(boolean all) {
		// Action 14 is also used by audioControlsMute. The target "*" addresses every user.
		// Example: all = true gives "param=*&param2=1".
		sendAction(14, String.format("param=%1$s&param2=%2$s", "*", (all) ? "1"
				: "0"));
	}
	
	/**
	 * send an order to rename a user
	 * 
	 * @param userID
	 *            ID of the user in AWS
	 * @param userName
	 *            new name of the user
	 */
	public final void userControlsRename(String userID, String userName) {
		try {
			sendAction(4, String.format("param=%1$s&param2=%2$s", userID,
					URLEncoder.encode(userName, "UTF-8")));
			// Listeners are told of the rename at once, without waiting for the server's answer.
			// Only the name is URL-encoded.
			iUOrderReceived(userID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to disconnect a user
	 * 
	 * @param userID
	 *            ID of the user in AWS
	 */
	public final void userControlsDisconnect(String userID) {
		sendAction(7, String.format("param=%1$s", userID));
	}

	/**
	 * Method to send the message for a user : on hold or not
	 * 
	 * @param userID
	 *            ID of the user in AWS
	 * @param onHold
	 *            should the user be on hold?
	 */
	public final void audioControlsHold(String userID, boolean onHold) {
		sendAction(15, String.format("param=%1$s&param2=%2$s", userID,
				(onHold) ? "1" : "0"));
	}

	public final void audioControlsLockConference(boolean lock) {
		sendAction(13, String.format("param=%1$s", (lock) ? "1"
				: "0"));
	}

	/**
	 * Method to record the conference
	 * 
	 * @param startRecord
	 *            send the action for start the recording else the action stop
	 */
	public final void audioControlsRecordConference(boolean startRecord) {
		// param2 and param3 are fixed at "3" and "false". Only param1 switches between start (1)
		// and stop (0).
		sendAction(20, String.format("param=%1$s&param2=%2$s&param3=%3$s", (startRecord) ? "1"
				: "0", "3", "false"));
	}
	
	/**
	 * Change Recording type on the fly
	 */
	public final void changeRecordingType(){
		try {
			// Sends exactly the same request as audioControlsRecordConference(true): action 20
			// with params 1, 3 and false.
			sendAction(20, String.format("param=%1$s&param2=%2$s&param3=%3$s","1", "3", "false"));
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * Method to send the message for a user : mute or not
	 * 
	 * @param userID
	 *            ID of the user
	 * @param mute
	 *            should the user be muted
	 */
	public final void audioControlsMute(String userID, boolean mute) {
		sendAction(14, String.format("param=%1$s&param2=%2$s", userID,
				(mute) ? "1" : "0"));
	}

	/**
	 * Method to send the message for promote a user
	 * 
	 * @param userID
	 *            ID of the user
	 * @param promote
	 *            should the user be promoted to moderator
	 */
	public final void userControlsPromote(String userID, boolean promote) {
		// The flag is inverted on the wire: promote true sends param2=0, and false sends 1.
		sendAction(5, String.format("param=%1$s&param2=%2$s",
				userID, (promote) ? "0" : "1"));
	}

	/**
	 * Send a dial out order to the server
	 * 
	 * @param phone phone number 
	 * @param name name as it will be registered within Anywhere
	 * @param intercept
	 * @param addToBook
	 * @param userAudioID Optional.
	 */
	private final void sendDialOrder(String prefixID, String name, String phone, String comment, boolean moderator, boolean intercept,  boolean addToBook, String userAudioID)	{
		try{
			// When the prefix or the phone is empty, nothing is sent and nothing is logged.
			if(!ANWUtil.isEmpty(prefixID) && !ANWUtil.isEmpty(phone)) {
				ANWDebug.log(TAG, String.format("Dial request (prefixID: %1$s, name: %2$s, phone: %3$s, comment: %4$s, moderator: %5$b, intercept: %6$b, addToBook: %7$b, userAudioId: %8$s)", prefixID, name, phone, comment, moderator,intercept,addToBook, userAudioID));
				final String url = String.format("https://%1$s/anw_Dial.aspx/SendDialOrder",
						ANWHttpClient.HTTP_CLIENT.getServerAddress());
				JSONObject parameters = new JSONObject();
				parameters.put("PrefixId", prefixID);
				parameters.put("Name", name);
				parameters.put("Phone", phone);
				parameters.put("Comment", comment);
				parameters.put("Moderator", moderator);
				parameters.put("Intercept", intercept);
				parameters.put("AddToBook", addToBook);
				parameters.put("UserAudioID", userAudioID);


				final JSONObject json = parameters;
				
				// The dial page is fetched first. The JSON POST to SendDialOrder is sent only
				// after that GET succeeds.
				ANWHttpClientManager.getInstance().executeRequestAsync(String.format("https://%1$s/anw_Dial.aspx", ANWHttpClient.HTTP_CLIENT.getServerAddress()), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String data) {
						ANWHttpClientManager.getInstance().executePOSTRequestAsync(url, json, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String str) {
								try {
									// The server wraps its boolean answer in a "d" member. It is
									// only logged, and callers get no result.
									JSONObject result = new JSONObject(str);
									boolean res = result.getBoolean("d");							
									ANWDebug.log(TAG, String.format("Dial request (prefixID: %1$s, name: %2$s, phone: %3$s, comment: %4$s, moderator: %5$b, intercept: %6$b, addToBook: %7$b, userAudioId: %8$s) Anywhere response: %9$b", prefixID, name, phone, comment, moderator, intercept, addToBook, userAudioID, res));
	
								} catch (Exception arg0) {
									ANWDebug.log(TAG, "An unexpected error occured when transmitting call me back request to Anywhere");
	
								}
							}
						});
					}
	
				});				
			}
		}catch (Exception e){
			
			ANWDebug.log(TAG, e.toString());
		}
	}
	
	

	private final void sendDialOrderAndPair(String prefixID, String phone)	{
		try{
			// When the prefix or the phone is empty, nothing is sent and nothing is logged.
			if(!ANWUtil.isEmpty(prefixID) && !ANWUtil.isEmpty(phone)) {
				ANWDebug.log(TAG, String.format("Dial request (prefixID: %1$s, phone: %2$s)", prefixID, phone));
				
				final String url = String.format("https://%1$s/anw_Dial.aspx/SendDialOrderAndPair",
						ANWHttpClient.HTTP_CLIENT.getServerAddress());
				JSONObject parameters = new JSONObject();
				parameters.put("PrefixId", prefixID);				
				parameters.put("Phone", phone);												
				final JSONObject json = parameters;
				ANWDebug.log(TAG, String.format("https://%1$s/anw_Dial.aspx", ANWHttpClient.HTTP_CLIENT.getServerAddress()));
				
				ANWHttpClientManager.getInstance().executeRequestAsync(String.format("https://%1$s/anw_Dial.aspx", ANWHttpClient.HTTP_CLIENT.getServerAddress()), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String data) {
						ANWHttpClientManager.getInstance().executePOSTRequestAsync(url, json, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String str) {
								try {
									JSONObject result = new JSONObject(str);
									boolean res = result.getBoolean("d");							
									ANWDebug.log(TAG, String.format("Dial request (prefixID: %1$s, phone: %2$s) Anywhere response: %3$b", prefixID, phone, res));
	
								} catch (Exception arg0) {
									ANWDebug.log(TAG, "An unexpected error occured when transmitting call me back request to Anywhere");
								}
							}
						});
					}
	
				});				
			}
		}catch (Exception e){
			
			ANWDebug.log(TAG, e.toString());
		}
	}
	

	/**
	 * Switch Billing Time console between Web time and Audio time
	 * 
	 * @param web
	 *            switch to web.
	 */
	public final void switchConsole(boolean web) {
		try {
			ANWDebug.log(TAG, String.format("Console : Switched to %1$s billing", (web) ? "web"
					: "audio"));
			// The boolean is formatted as "true" or "false", not 1 or 0 as in the other actions.
			sendAction(21, String.format("param=%1$s&param2=%2$s", web, ANWHttpClient.HTTP_CLIENT.getSecurityKey()));
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	private final void sendAction(int action, String param) {
		try {
			String security = "";
			if (ANWHttpClient.HTTP_CLIENT.getSecurityKey() != null) {
				security = String.format("&securityKey=%1$s",
						ANWHttpClient.HTTP_CLIENT.getSecurityKey());
			}
			final String url = String.format("https://%1$s/docShare_Action.aspx?action=%2$d&%3$s%4$s",
					ANWHttpClient.HTTP_CLIENT.getServerAddress(), action, param,
					security);

			final String logParam = ANWHttpClient.HTTP_CLIENT.getSecurityKey() == null ? param : param.replace(ANWHttpClient.HTTP_CLIENT.getSecurityKey(), "");
			ANWDebug.log(TAG, String.format("Request (action: %1$d, param: %2$s) ", action, logParam));
			// the security key is kept out of the log
			ANWDebug.log(TAG, String.format("Request url  %1$s", url.replace(security, "").replace(param, logParam)));

			ANWHttpClientManager.getInstance().executeRequestAsync(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String str) {
					ANWDebug.log(TAG, String.format("Response: success to (action: %1$d, param: %2$s)", action, logParam));
					// Every action response is parsed with code 1, whatever the action number.
					ANWParserCommunication.parseHttpResponse(1, str, url);
				}

				@Override
				public void onFailure(Throwable arg0, String str) {
					ANWDebug.log(TAG, String.format("Response: failed to (action: %1$d, param: %2$s)", action, logParam));
				}

			});
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * Download a thumbnail of the current slide
	 * 
	 * @param slideURL
	 *            part of the url for the needed slide
	 * @param ZoomFactor
	 *            content type of the slide
	 */
	public final void sendRequestSlideThumbnails(final String slideURL, final String ZoomFactor) {
		// The meeting ID fills both param3 and cache, because both use %4$s. Thumbnails always
		// request ZoomFactor T. The caller's ZoomFactor, the content type, goes in param2, which
		// getContentTypeFromThumbnailUrl later reads back.
		final String url = String.format("https://%1$s/content.pull?param=%2$s&param2=%3$s&param3=%4$s&cache=%4$s&ZoomFactor=%5$s",
				ANWHttpClient.HTTP_CLIENT.getServerAddress(),
				slideURL,
				ZoomFactor,
				ANWConference.getInstance().getMeetingID(),
				"T");
		// The thumbnail entry is added on every device. Only tablets download its bitmap, and only
		// once per URL.
		slideThumbnailAdded(url);

		if (ANWCompatibilityActivity.isTablet == true && ANWConference.getInstance().slideThumbnailsBitmapAlreadyDownloaded(url) == false) {
			ANWDebug.log(TAG, "Download thumbnail: " + url);

			// Whiteboard content has no image on the server, so a white bitmap is generated
			// locally instead.
			if (ZoomFactor.equals("WTB"))
				slideThumbnailUpdated(url,createWhiteboardBitmap("T"));
			else{
				ANWHttpClientManager.getInstance().executeImageRequestAsync(url, new BinaryHttpResponseHandler() {

					@Override
					public void onSuccess(byte[] imageData) {
						slideThumbnailUpdated(url, BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
					}
					
				});
				
			}
		}
	}
	
	/**
	 * Manage out of memory error (when cannot recycle picture)
	 * 
	 */
	public void manageOutOfMemoryError(Context context, OutOfMemoryError outOfMemoryError) {
		if (context != null){
			ANWController.getInstance().showMessage(context, R.string.outofmemory);
		}
		
		ANWDebug.log(TAG, outOfMemoryError);
		ANWDebug.log(TAG, "OutOfMemoryError");
		
		ANWConference.getInstance().clearAppShareData(false);
	}
	
	

	/**
	 * create whiteboard bitmap depending if it's for the thumbnail or slide
	 * 
	 * @param ZoomFactor
	 *            specify is it's a thumbnail or the current slide
	 */
	private final Bitmap createWhiteboardBitmap(String ZoomFactor)
	{
		int width;
		int height;

		// "T" selects the thumbnail size, and any other value selects the slide size. With
		// ARGB_8888 at 4 bytes per pixel, the thumbnail needs 160 × 77 × 4 = 49,280 bytes and the
		// slide needs 1258 × 943 × 4 = 4,745,176 bytes, about 4.5 MB.
		if (ZoomFactor == "T"){
			width = 160;
			height = 77;
		}
		else{
			width = 1258;
			height = 943;
		}

		Bitmap whiteboardBitmap = null;

		try {
			whiteboardBitmap = ANWUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(whiteboardBitmap).drawColor(Color.WHITE);
		} 
		catch (OutOfMemoryError outOfMemoryError) {
			manageOutOfMemoryError(null, outOfMemoryError);
		}

		// Null when the allocation ran out of memory. currentSlideUpdated and
		// slideThumbnailUpdated both ignore a null bitmap, so nothing is shown in that case.
		return whiteboardBitmap;
	}
	
	
	

	/**
	 * Download an image of an slide
	 * 
	 * @param slideURL
	 *            part of the url for the needed slide
	 * @param ZoomFactor
	 *            content type of the slide
	 */
	public final void sendRequestSlide(final String slideURL,
			final String ZoomFactor) {
		try {
			// "3" is the value sent as ZoomFactor in the URL. The caller's ZoomFactor travels as
			// param2. The same "3" is passed to createWhiteboardBitmap, where it selects the full
			// slide size.
			String currentZoom = "3";

			final String url = String.format("https://%1$s/content.pull?param=%2$s&param2=%3$s&param3=%4$s&cache=%4$s&ZoomFactor=%5$s",
					ANWHttpClient.HTTP_CLIENT.getServerAddress(), slideURL,
					ZoomFactor, ANWConference.getInstance().getMeetingID(), currentZoom);

			// set the content ID if the slide is download
			ANWConference.getInstance().setCurrentSlideID(slideURL);

			// The current slide ID was already set above, so it changes even while app share is
			// running and no image is fetched. changeSlide then treats that slide as current.
			if (appShareStarted == false) {
				// Special Whiteboard case (don't download -> Create a white background image)
				if (ZoomFactor.equals("WTB")){
					currentSlideUpdated(createWhiteboardBitmap(currentZoom));
				}
				else {
					ANWHttpClientManager.getInstance().executeImageRequestAsync(url, new BinaryHttpResponseHandler() {

						@Override
						public void onSuccess(byte[] imageData) {
							try {
								currentSlideUpdated(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
								// Only a successful decode resets the retry budget.
								slideFailed = 0;
							} catch (OutOfMemoryError ooe) {
								ANWDebug.log(TAG, ooe);

								// slideFailed counts consecutive out-of-memory decodes across all
								// slides. A retry is issued while it is 0, 1 or 2, so there are at
								// most three retries. After that no slide is retried until a
								// successful decode resets the counter to 0.
								if (slideFailed < 3) {
									sendRequestSlide(slideURL, ZoomFactor);
								}

								slideFailed++;
							}

						}

					});
				}
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, "sendRequestSlide method: ", e);
		}
	}

	/**
	 * Method to set the meeting rights
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#meetingRightsUpdated}</li>
	 * </ul>
	 * 
	 * @param meetingChatRights
	 *            chat rights
	 * @param viewingRights
	 *            viewing rights
	 * @param lockRight
	 *            is the conference lock ?
	 * @param muteRight
	 *            should all user be mute ?
	 * @param holdRight
	 *            should all user be on hold ?
	 * @param dialoutDisable
	 *            is the dial out disabled ?
	 */
	public final void setMeetingRightsOrderReceived(int meetingChatRights,
			int viewingRights, boolean lockRight, boolean muteRight,
			boolean holdRight, boolean dialoutDisable) {
		try {
			ANWConference userController = ANWConference.getInstance();
			// The conference model is updated before listeners are called, so they read the new
			// rights.
			userController.setMeetingChatRights(meetingChatRights);
			userController.setViewingRights(viewingRights);
			userController.setDialoutDisable(dialoutDisable);
			ANWChatRights chatRights = userController.getMeetingChatRights();

			ANWOrdersListener[] copy = ordersListenersCopy();
			if (copy != null) {
				for (ANWOrdersListener ordersListenerOfList : copy) {
					ordersListenerOfList.meetingRightsUpdated(chatRights, viewingRights, dialoutDisable);
				}
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * Method to delete all messages
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li> {@link ANWOrdersListener#clearChatMessages}</li>
	 * </ul>
	 */
	public final void clearChatMessagesOrderReceived() {
		ANWConference userController = ANWConference.getInstance();
		userController.clearChatMessages();

		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.clearChatMessages();
			}
		}
	}

	/**
	 * Method to add a received chat message
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#chatMessageUpdated}</li>
	 * </ul>
	 * 
	 * @param senderID
	 *            ID of the sender
	 * @param senderName
	 *            name of the sender
	 * @param message
	 *            message
	 * @param receiverID
	 *            ID of the receiver
	 * @param receiverName
	 *            second recipient ID
	 * @param isPrivateMessage
	 *            is it a private message ?
	 * @param messageDate
	 *            date of the message
	 * @param isToModerators
	 *            is it a moderators-only message ?
	 * @param isToPresenters
	 *            is it a presenters-only message ?
	 */
	public final void addChatMessageOrderReceivedV5(String senderID,
			String senderName, String message, String receiverID,
			String receiverName, boolean isPrivateMessage, String messageDate,
			boolean isToModerators, boolean isToPresenters) {
		try {
			// A null sender throws here. The exception is logged, and the message is neither
			// stored nor dispatched.
			boolean fromMe = senderID.equals(ANWConference.getInstance()
					.getMyWebUserID());
			ANWConference.getInstance().addChatMessage(
					new ANWMessage(senderName, senderID, message, fromMe,
							messageDate), receiverID, receiverName, isPrivateMessage,
					isToModerators, isToPresenters);

			ANWOrdersListener[] copy = ordersListenersCopy();
			if (copy != null) {
				for (ANWOrdersListener ordersListenerOfList : copy) {
					ordersListenerOfList.chatMessageUpdated(senderID,
							message, receiverID, receiverName, isPrivateMessage,
							isToModerators, isToPresenters);
				}
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * Method to mute All User
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li> {@link ANWOrdersListener#audioMuted}</li>
	 * </ul>
	 * <p>
	 * 
	 * @param muted
	 *            User is mutely
	 */
	public final void audioMutedOrderReceived(boolean muted) {
		ANWConference userController = ANWConference.getInstance();
		userController.setAudioMuted(muted);
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.audioMuted(muted);
			}
		}
	}

	/**
	 * Method to set the lock state of the conference
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li> {@link ANWOrdersListener#audioLocked}</li>
	 * </ul>
	 * <p>
	 * 
	 * @param lock
	 *            Conference is lock ?
	 */
	public final void audioLockedOrderReceived(boolean lock) {
		ANWConference userController = ANWConference.getInstance();
		userController.setAudioLocked(lock);
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.audioLocked(lock);
			}
		}
	}

	/**
	 * Method to set the On Hold of the conference
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li> {@link ANWOrdersListener#audioOnHold}</li>
	 * </ul>
	 * <p>
	 * 
	 * @param onHold
	 *            Conference is on hold ?
	 */
	public final void audioOnHoldOrderReceived(boolean onHold) {
		ANWConference userController = ANWConference.getInstance();
		userController.setAudioOnHold(onHold);
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.audioOnHold(onHold);
			}
		}
	}

	/**
	 * Method to change the recording state
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li> {@link ANWOrdersListener#recordingStateUpdated}</li>
	 * </ul>
	 * <p>
	 * 
	 * @param state
	 *            state
	 * @param type
	 *            recording type
	 */
	public final void recordingOrderReceived(int state, int type) {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.recordingStateUpdated(state, type);
			}
		}
	}

	/**
	 * Method to remove an user of the conference
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#removeUser}</li>
	 * </ul>
	 * 
	 * @param userID
	 *            user ID
	 */
	public final void removeUserOrderReceived(String userID) {
		ANWConference userController = ANWConference.getInstance();
		userController.removeUser(userID);
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.removeUser(userID);
			}
		}

		// The model drops the user first, then listeners are told, then any participant view for
		// that user is closed.
		closeParticipantView(userID);
	}

	/**
	 * Method to set the pairing code of the conference
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#pairingCodeUpdated}</li>
	 * </ul>
	 * 
	 * @param pairingCode
	 *            pairing code
	 */
	public final void pairingCodeUpdated(String pairingCode) {
		ANWConference.getInstance().setPairingCode(pairingCode);

		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.pairingCodeUpdated(pairingCode);
			}
		}
	}

	/**
	 * Method to merge a web user with its audio user
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#userMerged}</li>
	 * </ul>
	 * 
	 * @param webuserID
	 *            associated web user ID
	 * @param pairingCode
	 *            audio user ID
	 */
	public final void mergeUser(String webuserID, String pairingCode) {
		// When the merged web user is me, the pairing code also becomes my audio user ID.
		if (ANWConference.getInstance().getMyWebUserID().equals(webuserID))
			ANWConference.getInstance().setMyAudioUserID(pairingCode);

		ANWConference.getInstance().mergeUser(webuserID, pairingCode);

		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.userMerged(webuserID, pairingCode);
			}
		}
	}

	/**
	 * send a public message
	 * 
	 * @param msg
	 *            message to send
	 */
	public final void sendChatPublic(String msg) {
		try {
			sendAction(1, String.format("param=%1$s",
					URLEncoder.encode(msg, "UTF-8")));
			// The local echo is marked as from me, with an empty date. It is stored whether or not
			// the server accepts the message.
			ANWConference.getInstance().addChatMessage(
					new ANWMessage(ANWConference.getInstance()
							.getMyUserName(), ANWConference.getInstance()
							.getMyWebUserID(), msg, true, ""),
					ANWConference.getInstance().getMyWebUserID(), null, false,
					false, false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * send a private message
	 * 
	 * @param receiverUserID
	 *            user ID
	 * @param msg
	 *            message to send
	 * @param isToModerators
	 *            is the message sent to the moderators ?
	 * @param isToPresenters
	 *            is the message sent to the presenters ?
	 */
	public final void sendChatPrivate(String receiverUserID, String msg,
			boolean isToModerators, boolean isToPresenters) {
		try {
			// Send PM
			String receiverUserName = ANWConference.getInstance().getMyWebUserID();
			// Group messages send the group marker as param2 and the chosen user as param3. "-1"
			// marks moderators and "-2" marks presenters. A direct message sends only the receiver
			// as param2.
			if(isToModerators && receiverUserID != "-1")
			{
				receiverUserName = "-1";
				sendAction(1, String.format("param=%1$s&param2=%2$s&param3=%3$s", URLEncoder.encode(msg,
						"UTF-8"), receiverUserName, receiverUserID));
			}
			else if(isToPresenters && receiverUserID != "-2")
			{
				receiverUserName = "-2";
				sendAction(1, String.format("param=%1$s&param2=%2$s&param3=%3$s", URLEncoder.encode(msg,
						"UTF-8"), receiverUserName, receiverUserID));
			}
			else
			{
				sendAction(1, String.format("param=%1$s&param2=%2$s", URLEncoder.encode(msg,
						"UTF-8"), receiverUserID));
			}

			// The message is added to the local history as soon as the request is queued. It stays
			// there even if the request later fails.
			ANWConference.getInstance().addChatMessage(
					new ANWMessage(ANWConference.getInstance()
							.getMyUserName(), receiverUserID, msg,
							true, ""), receiverUserName, receiverUserID, true,
							isToModerators, isToPresenters);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to call when the session is closed
	 */
	public final synchronized void sessionClosed() {

		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.sessionClosed();
			}
		}

	}

	/**
	 * @param prefixId
	 * @param phone
	 */
	public final void sendCallMeBackRequest(String prefixId, String phone) {
		sendDialOrderAndPair(prefixId, phone);
	}
	
	/**
	 * @param prefixId
	 * @param phone
	 * @param userName
	 * @param moderator
	 */
	public final void sendCallAttendeeRequest(String prefixId, String phone, String userName, boolean moderator) {
		// An attendee call sends an empty comment and an empty userAudioID, with intercept and
		// addToBook off.
		sendDialOrder(prefixId, userName, phone, "", moderator, false, false, "");
		
	}
	
	/**
	 * @param slideBitmap
	 */
	public final void currentSlideUpdated(Bitmap slideBitmap) {
		// A null bitmap, for example from a failed decode, leaves the current slide unchanged and
		// notifies nobody.
		if (slideBitmap != null) {
			ANWConference.getInstance().setSlide(slideBitmap);
			ANWOrdersListener[] copy = ordersListenersCopy();
			if (copy != null) {
				for (ANWOrdersListener ordersListenerOfList : copy) {
					ordersListenerOfList.currentSlideUpdated();
				}
			}
		}
	}

	public final void slideThumbnailAdded(String slideURL) {
		ANWConference.getInstance().addSlideThumbnail(slideURL);
		
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.slideThumbnailAdded();
			}
		}
	}
	
	public final void slideThumbnailUpdated(String slideURL, Bitmap imageBackground) {
		// A null bitmap leaves the thumbnail unchanged and notifies nobody.
		if (imageBackground != null) {
			ANWConference.getInstance().updateSlideThumbnail(slideURL, imageBackground);
			
			ANWOrdersListener[] copy = ordersListenersCopy();
			if (copy != null) {
				for (ANWOrdersListener ordersListenerOfList : copy) {
					ordersListenerOfList.slideThumbnailUpdated();
				}
			}
		}
	}
	

	/**
	 * @param annotation
	 */
	public final void addAnnotation(ANWAnnotation annotation) {
		boolean deleteAllAnnotations= ANWConference.getInstance().addAnnotation(annotation);
		
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.annotationAdded(annotation, deleteAllAnnotations);
			}
		}
	}
	
	/**
	 * @param annotationID
	 */
	public final void deleteAnnotation(String slideURL, String annotationID) {
	
		ANWConference.getInstance().deleteAnnotation(slideURL, annotationID);
		
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.annotationDeleted(slideURL, annotationID);
			}
		}
	}
	
	/**
	 * Method who change the current slide and the list of annotation
	 * 
	 * @param slideContentURL
	 *            slide where the presenter must go
	 * @return is the slide has been change
	 */
	public final boolean changeSlide(String slideContentURL) {
		// recuperation of the ID
		String idSlideDestination = getContentIDFromThumbnailUrl(slideContentURL);
		String contentType = getContentTypeFromThumbnailUrl(slideContentURL);
		boolean hasChangeSlide = false;
		// if it's an other slide
		if (!idSlideDestination.equals(ANWConference.getInstance()
				.getCurrentSlideID())) {
			// send request for change the slide
			sendAction(2, String.format("param=%1$s&param2=%2$s", idSlideDestination, contentType));
			hasChangeSlide = true;
			sendRequestSlide(idSlideDestination, contentType);
		}

		return hasChangeSlide;
	}

	private final String getContentTypeFromThumbnailUrl(String slideURL) {
		String contentType = "";
		// The URL must carry another parameter after param2. With no "&" after it, indexOf returns
		// -1 and substring throws. Example: "...?param=abc&param2=PPT&param3=..." yields "PPT".
		// Without "param2=" the result is "".
		int indexParamPos = slideURL.indexOf("param2=");
		if (indexParamPos >= 0) {
			int indexEndOfParam = slideURL.indexOf("&", indexParamPos);
			contentType = slideURL.substring(
					indexParamPos + "param2=".length(), indexEndOfParam);
		}
		return contentType;
	}
	
	/**
	 * Extract the content ID from the thumbnail URL
	 * 
	 * @param slideURL
	 *            URL of the thumbnail
	 * @return the content ID of the thumbnail is present, else ""
	 */
	public final String getContentIDFromThumbnailUrl(String slideURL) {
		String contentID = "";
		int indexParamPos = slideURL.indexOf("?param=");
		if (indexParamPos >= 0) {
			int indexEndOfParam = slideURL.indexOf("&param2=", indexParamPos);
			contentID = slideURL.substring(indexParamPos + "?param=".length(),
					indexEndOfParam);
		}

		return contentID;
	}

	/**
	 * remove a slide from the list of thumbnail
	 * 
	 * @param contentID
	 *            ID of the slide
	 */
	public final void removeSlideThumbnail(String contentID) {
		ANWConference.getInstance().removeSlideThumbnail(contentID);

		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				// A removal is reported as slideThumbnailUpdated, not as a separate event.
				ordersListenerOfList.slideThumbnailUpdated();
			}
		}
	}

	/**
	 * move a slide from the list of thumbnail
	 * 
	 * @param contentID
	 *            ID of the slide
	 * @param position
	 *            new position of the slide
	 */
	public final void moveSlideThumbnail(final String contentID,
			final int position) {
		ANWConference.getInstance().moveSlideThumbnail(contentID, position);

		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.slideThumbnailUpdated();
			}
		}
	}

	/**
	 * insert a folder in the list of content
	 * 
	 * @param folderID
	 *            ID of the folder
	 * @param name
	 *            Name of the folder
	 */
	public final void insertFolder(final String folderID, final String name) {
		ANWConference.getInstance().insertFolder(folderID, name);
	}

	/**
	 * Queue an AppShare image, download it unless the appshare is paused,
	 * and store the new cursor position
	 * 
	 * @param imgFilename
	 *            name of the image
	 * @param x
	 *            X position of the image
	 * @param y
	 *            Y position of the image
	 * @param isKeyFrame
	 *            is the image a key frame ?
	 * @param cursorKey
	 *            key of the cursor
	 * @param cursorX
	 *            X position of the cursor
	 * @param cursorY
	 *            Y position of the cursor
	 */
	public final void sendRequestAppShare(String imgFilename, int x, int y,
			boolean isKeyFrame, String cursorKey, int cursorX, int cursorY) {
		ANWDebug.log(TAG, "sendRequestAppShare --> " + imgFilename);

		// Names of zero or one character are not queued. The cursor position below is stored in
		// every case.
		if (imgFilename.length() > 1) {
			ANWAppShareData newData = new ANWAppShareData(imgFilename,
					x, y, isKeyFrame);
			ANWConference.getInstance().addAppShareData(newData);
			
			ANWDebug.log(TAG, "appSharePause (Download) --> " + appSharePause, ANWDebug.eSeverityType.DEBUG);

			// While paused, the entry is queued without a download. appShareResume requests every
			// queued entry later.
			if (appSharePause == false) {
				downloadAppShareImage(newData);
			}
			
		}
	
		addCursor(cursorKey, cursorX, cursorY);
	}
	
	public void downloadAppShareImage(final ANWAppShareData data) {
		if (data.isCancelled()) {
			ANWDebug.log(TAG, "NEW IMAGE FOR APPSHARE IS CANCELLED : " + data.getImgFileName(), ANWDebug.eSeverityType.DEBUG);
		}
		else {
			ANWDebug.log(TAG, "NEW IMAGE FOR APPSHARE TO DOWNLOAD : " + data.getImgFileName(), ANWDebug.eSeverityType.DEBUG);
			
			// The download start time is what the manager thread measures its 5000 ms timeout
			// from.
			Date currentDate = new Date();
			data.setDtDownload(currentDate.getTime());
			
			final String urlImg = String.format("https://%1$s/appshare.pull?i=%2$s",
					ANWHttpClient.HTTP_CLIENT.getServerAddress(), data.getImgFileName());

			// key frames are requested with this flag off
			boolean allowCache = !data.isKeyFrame();
			
			// Key frames are requested with allowCache false, and other frames with true.
			ANWHttpClientManager.getInstance().executeImageRequestAsync(urlImg, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(byte[] imageData) {
				try {
					ANWDebug.log(TAG, "downloadAppShareImage success: " + urlImg);
					ANWController.getInstance().appShareImageDownloaded(urlImg, 
						ANWUtil.createBitmap(imageData, urlImg));
				} 
				catch (OutOfMemoryError outOfMemoryError) {
					// After an out-of-memory error the app share data is cleared before this URL
					// is cancelled.
					manageOutOfMemoryError(null, outOfMemoryError);
					ANWController.getInstance().appShareImageCanceled(urlImg);
				}
			}
	
			@Override
			public void onFailure(Throwable arg0, String str) {
				ANWDebug.log(TAG, "downloadAppShareImage fail: " + urlImg);
				ANWController.getInstance().appShareImageCanceled(urlImg);
			}
			}, allowCache);
		}
	}
	
	/**
	 * Add the new cursor position in Conference Data
	 * 
	 * @param userID
	 * 			key of the cursor
	 * @param cursorX
	 * 			position X
	 * 
	 * @param cursorY
	 * 			position Y
	 * 
	 */
	public final void addCursor(String userID, int cursorX, int cursorY) {
		// This method only stores the cursor position in the conference data. 
		ANWDebug.log(TAG, "ADD CURSOR " + userID + " : " + cursorX + " x " + cursorY);
		
		ANWConference.getInstance().addCursorMovementData(new ANWCursorMovement(userID, cursorX, cursorY));
	}
	
	/**
	 * Ask the listeners to draw a cursor movement
	 */
	public final void drawCursor(ANWCursorMovement cursorMovement) {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.drawCursor(cursorMovement);
			}
		}
	}

	/**
	 * download a cursor
	 * 
	 * @param cursorID
	 *            ID of the cursor
	 */
	public final void downloadCursor(final String cursorID) {
		final String url = String.format("https://%1$s/appshare/c%2$s.png", ANWHttpClient.HTTP_CLIENT.getServerAddress(), cursorID);
		ANWHttpClientManager.getInstance().executeImageRequestAsync(url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(byte[] data) {
				cursorDownloaded(url, BitmapFactory.decodeByteArray(data, 0,data.length));
				ANWParserCommunication.parseHttpResponse(7, "", url);
			}

		});
	}

	/**
	 * called when a cursor is downloaded, stores it in the cursor cache
	 * 
	 * @param cursorURL
	 *            URL of the cursor
	 * @param cursorBitmap
	 *            bitmap of the cursor
	 */
	public final void cursorDownloaded(String cursorURL, Bitmap cursorBitmap) {
		int indexAttribute;
		String id;
		indexAttribute = cursorURL.indexOf("appshare/c");
		id = cursorURL.substring(indexAttribute + 10);
		id = id.substring(0, id.indexOf(".png"));

		ANWDebug.log(TAG, "CURSOR DOWNLOADED : " + id + " => " + cursorBitmap);
		ANWCacheCursor.CACHE.updateCursor(id, cursorBitmap);
	}

	/**
	 * called when AppShare is downloaded, updates the conference data
	 * 
	 * @param appShareURL
	 *            URL of the shared file
	 * @param appShareBitmap
	 *            bitmap of the shared file
	 */
	public final void appShareImageDownloaded(String appShareURL, Bitmap appShareBitmap) {
		// We need to extract image name from appShareURL to update conference data
		int indexAttribute = appShareURL.indexOf("appshare.pull?i=");
		// the image name follows "appshare.pull?i="
		String imageName = appShareURL.substring(indexAttribute + 16);
		ANWConference.getInstance().appShareImageDownloaded(imageName, appShareBitmap);
	}
	
	/**
	 * cancel downloading of an AppShare
	 * <p>
	 * 
	 * @param appShareURL
	 *            URL of the shared file
	 */
	public final void appShareImageCanceled(String appShareURL) {
		// We need to extract image name from appShareURL to update conference data
		int indexAttribute = appShareURL.indexOf("appshare.pull?i=");
		// the image name follows "appshare.pull?i="
		String imageName = appShareURL.substring(indexAttribute + 16);
		ANWConference.getInstance().appShareImageCanceled(imageName);
	}
	
	public final void appSharePause() {
		appSharePause(null, 0, 0);
	}
	
	/** 
	 * Stop the downloading of new appshare images
	 */
	public final void appSharePause(Bitmap bitmap, int width, int height) {
		ANWDebug.log(TAG, "APPSHARE: STOP DOWNLOAD");
		
		// A null bitmap keeps the bitmap already stored.
		if (bitmap != null)
			setAppShareBitmapRestored(bitmap);
		
		// Dimensions are stored only when both are positive. appSharePause() passes 0, 0 and so
		// keeps the stored size.
		if (width > 0 && height > 0) {
			setAppShareBitmapRestoredWidth(width);
			setAppShareBitmapRestoredHeight(height);
		}
		
		// Pausing never notifies. The manager thread blocks at its next check of the flag.
		synchronized (appSharePauseToken) {
			appSharePause = true;
		}
		
		ANWDebug.log(TAG, "appSharePause (Pause) --> " + appSharePause, ANWDebug.eSeverityType.DEBUG);
	}
	
	/**
	 * Method to set the appsahre resume state
	 * <p>
	 */
	public final void appShareResume() {
		ANWDebug.log(TAG, "APPSHARE: RESUME DOWNLOAD");
		final ANWAppShareData [] appShareDataArray;
		
		// Clearing the flag and taking the queue snapshot happen under the token, together with
		// the notify that wakes the manager thread.
		synchronized (appSharePauseToken) {
			appSharePause = false;
			appShareDataArray = ANWConference.getInstance().getAppShareDataCopy();
			appSharePauseToken.notifyAll();
		}
		
		// The snapshot is downloaded on its own thread, so the caller does not wait for one
		// request per queued entry. Cancelled entries are skipped by downloadAppShareImage.
		Thread currentDownloadImages = new Thread() {
			public void run() {
				for (ANWAppShareData data : appShareDataArray)
					downloadAppShareImage(data);
			}
		};
		currentDownloadImages.setName("downloadImagesThread");
		currentDownloadImages.start();
		
		ANWDebug.log(TAG, "appSharePause (Resume) --> " + appSharePause, ANWDebug.eSeverityType.DEBUG);
	}

	public final void startAppShareManager() {

		appShareManagerThread = new Thread() {
			
			public void run() {
				try {
					ANWDebug.log(TAG, "START APPSHARE MANAGER THREAD");
					
					while (true) {
						ANWDebug.log(TAG, "WAIT APPSHARE TOKEN ", ANWDebug.eSeverityType.DEBUG);
						
						// The pause flag is read and waited on under appSharePauseToken, the same
						// monitor appShareResume notifies. A resume therefore cannot slip in
						// between the check and the wait.
						synchronized (appSharePauseToken) {
							if (appSharePause) {
								appSharePauseToken.wait();
							}
						}
						
						ANWConference.getInstance().waitAppShareData();
						
						// Pause may be set again while waitAppShareData was running. In that case
						// nothing is drawn on this pass.
						if (!appSharePause) {
							ANWConference.getInstance().logAppShareDataSize();
							
							ANWAppShareData currentData = ANWConference.getInstance().appShareDataPeek();
							ANWDebug.log(TAG, "APPSHARE MANAGE : " + currentData.getImgFileName());
							
							// Drains the queue strictly in arrival order. The loop removes
							// cancelled entries. It hands each entry that has its bitmap to the
							// listeners and removes it. It stops at the first entry still
							// downloading, so later frames that are already downloaded wait behind
							// it and are never drawn out of order.
							while (currentData != null) {
								if (currentData.isCancelled()) {
									ANWDebug.log(TAG, "REMOVE APPSHARE DATA : "	+ currentData.getImgFileName());
									ANWConference.getInstance().appShareDataPoll();
									// A pause stops the drain after the current entry, leaving the
									// rest queued for appShareResume.
									if (appSharePause)
										currentData = null;
									else
										currentData = ANWConference.getInstance().appShareDataPeek();
								} else {
									if (currentData.getBitmap() != null) {
										if (currentData.isKeyFrame())
											ANWDebug.log(TAG, "APPSHARE DATA KEYFRAME READY TO DRAW : " +	currentData.getImgFileName());
										else
											ANWDebug.log(TAG, "APPSHARE DATA READY TO DRAW : " + currentData.getImgFileName());
										ANWOrdersListener[] copy = ANWController.getInstance().ordersListenersCopy();
										
										if (copy != null) {
											for (ANWOrdersListener ordersListenerOfList : copy)
												ordersListenerOfList.appShareUpdated(currentData);
										}
										ANWConference.getInstance().appShareDataPoll();
										if (appSharePause) 
											currentData = null;
										else
											currentData = ANWConference.getInstance().appShareDataPeek();
									} 
									else {
										// An image still missing 5000 ms after its download
										// started is marked cancelled rather than removed. The
										// next pass of this inner loop sees the cancelled flag and
										// polls it, which unblocks the frames behind it.
										if (currentData.getElapsedTimeSinceDownloadBegin() > 5000L) {
											currentData.setCancelledValue(true);
										} 
										else {
											ANWConference.getInstance().logAppShareDataSize();
											if (currentData.isKeyFrame()) 
												ANWDebug.log(TAG, "KEYFRAME ON HOLD = " + currentData.getImgFileName());
											else 
												ANWDebug.log(TAG, "IMAGE ON HOLD = " + currentData.getImgFileName());
											// The head entry is still inside its 5000 ms window,
											// so draining stops here. The outer loop resumes and
											// tries again after the next waitAppShareData call.
											currentData = null;
										}
									}
								}
							}
						}
					}
				} 
				catch (InterruptedException e) {
					ANWDebug.log(TAG, "INTERRUPT APPSHARE MANAGER THREAD");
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

	/**
	 * Stop the managment of the queue of appshare
	 */
	public final void stopAppShareManager() {
		ANWDebug.log(TAG, "STOP APPSHARE MANAGER THREAD");
		// wait() and the loop inside the manager thread end through InterruptedException. The
		// queue is cleared here whether or not a thread was running.
		if (appShareManagerThread != null) {
			appShareManagerThread.interrupt();
		}
		ANWConference.getInstance().clearAppShareData();
	}

	/**
	 * called when we start the appshare
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#appShareStarted}</li>
	 * </ul>
	 */
	public final void startAppShare() {
		ANWDebug.log(TAG, "Start appshare");

		// The flag is set before the manager thread starts and before listeners are told.
		// sendRequestSlide reads it to skip slide downloads.
		setAppShareStarted(true);

		this.startAppShareManager();

		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.appShareStarted();
			}
		}
	}

	/**
	 * called when we stop the appshare
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#appShareStopped}</li>
	 * </ul>
	 */
	public final void stopAppShare() {
		ANWDebug.log(TAG, "Stop appshare");
		// The manager thread is interrupted and the queue is cleared before the flag drops and
		// listeners hear of the stop.
		this.stopAppShareManager();

		setAppShareStarted(false);

		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.appShareStopped();
			}
		}
	}

	/**
	 * Method called if the user is a moderator or not
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#userIsNowModerator}</li>
	 * </ul>
	 */
	public final void userIsNowModerator(boolean isModerator) {
		ANWDebug.log(TAG, "User is now moderator : " + isModerator);

		ANWOrdersListener[] copy = ordersListenersCopy();
		
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) 
				ordersListenerOfList.userIsNowModerator(isModerator);
		}

	}

	/**
	 * Method called to get the PIN code for this user
	 */
	public final void requestParticipantPIN() {
		// The PIN comes from the mobile web app server, not from urlServer.
		String url = String.format("https://%1$s/mobile/Authenticate.aspx?weblogin=%2$s&MPIN=%3$s",
				getInstance().getMwpServer(), ANWConstant.CONFERENCE, ANWConstant.PIN);

		ANWHttpClientManager.getInstance().executeRequestAsync(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String str) {
				ANWParserCommunication.parseHttpResponse(10, str, url);
			}

		});
	}

	/**
	 * Method called to get the PIN code for this user synchronously
	 */
	public final String requestParticipantPINSync() {
		String url = String.format("https://%1$s/mobile/Authenticate.aspx?weblogin=%2$s&MPIN=%3$s",
				getInstance().getMwpServer(), ANWConstant.CONFERENCE, ANWConstant.PIN);

		// The raw body is returned after being parsed with code 10, the same code the asynchronous
		// version uses.
		String str = ANWHttpClientManager.getInstance().executeRequest(url);

		ANWParserCommunication.parseHttpResponse(10, str, url);

		return str;
	}

	/**
	 * Method called when they are change in button
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#conferenceControlsUpdated}</li>
	 * </ul>
	 */
	public final void conferenceControlsUpdated() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.conferenceControlsUpdated();
			}
		}
	}

	/**
	 * Method to indicate that the presenter want to join the call
	 * <p>
	 * Call each ordersListeners, last added first :
	 * <ul>
	 * <li>{@link ANWOrdersListener#showJoinCall}</li>
	 * </ul>
	 */
	public final void showJoinCall() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			// Listeners are called in reverse order of registration, last added first.
			for (int i = copy.length - 1; i >= 0; i--) {
				copy[i].showJoinCall();
			}
		}
	}

	public final void showRecording() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			// Listeners are called in reverse order of registration, last added first.
			for (int i = copy.length - 1; i >= 0; i--) {
				copy[i].showRecording();
			}
		}
	}

	/**
	 * set the user role
	 * <p>
	 * Call each ordersListeners :
	 * <ul>
	 * <li>{@link ANWOrdersListener#userRoleSetted}</li>
	 * </ul>
	 * 
	 * @param role
	 *            role of the user
	 */
	public final void userRoleSetted(String role) {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.userRoleSetted(role);
			}
		}
	}

	/**
	 * Show a message of a id of a string
	 * 
	 * @param context
	 *            context of the application
	 * @param messageID
	 *            id of the message to show
	 */
	public final void showMessage(Context context, int messageID) {
		Toast.makeText(context, messageID, Toast.LENGTH_LONG).show();
	}

	/**
	 * Show a message given as HTML text
	 * 
	 * @param context
	 *            context of the application
	 * @param message
	 *            message to show
	 */
	public final void showMessage(Context context, String message) {
		// The HTML is reduced to plain text, and an escaped quote \' becomes '. Example: "It\'s
		// <b>done</b>" shows as "It's done".
		Toast.makeText(context,
				Html.fromHtml(message).toString().replaceAll("\\\\'", "'"),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Show a message of a id of a string
	 * 
	 * @param context
	 *            context of the application
	 * @param messageID
	 *            id of the message to show
	 */
	public final void slideMessage(Context context, int messageID) {
		// One toast is reused, so a new message replaces the shown text instead of queueing behind
		// it. The first caller's context stays attached to it.
		if (toast == null) {
			toast = Toast.makeText(context, messageID, Toast.LENGTH_SHORT);
		} else {
			toast.setText(messageID);
		}
		toast.show();
	}

	public final void cancelSlideMessage() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * Inform the listener that the log sequence has well arrive
	 * 
	 */
	final void nextScriptSetReceived() {
		// initOK is delivered only once per controller instance. A new instance created after
		// cleanInstance starts with init true again.
		if (init == true) {
			ANWOrdersListener[] copy = ordersListenersCopy();
			if (copy != null) {
				for (ANWOrdersListener ordersListenerOfList : copy) {
					ordersListenerOfList.initOK();
				}
			}
			init = false;
		}
	}

	/**
	 * Inform the listeners that a user is connected
	 * 
	 * @param userID
	 *            ID of the user
	 */
	final void userConnected(String userID) {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.userConnected(userID);
			}
		}
	}
	
	
	
	public final void moveSlideToRight(Context context)
	{
		ANWDebug.log(TAG, "MOVE SLIDE TO RIGHT");
		int i = 0;
		String currentSlideID = ANWConference.getInstance().getCurrentSlideID();
		List<ANWThumbnail> listToScan = ANWConference.getInstance().getSlideThumbnailsList();
		int len = listToScan.size();
		
		// we looking for the current slide
		while (i < len && !currentSlideID.equals(listToScan.get(i).getContentID())) {
			i++;
		}

		// nothing to do if the current slide is not in the list of thumbnail
		if (i < len)
		{
			// The current slide is located by content ID. If it is not in the thumbnail list,
			// nothing happens.
			if (i == len - 1)
				slideMessage(context, R.string.no_more_slide_right);
			else
				{
				 changeSlide(listToScan.get(i + 1).getUrl());
				 slideMessage(context, R.string.wait_while_change_slide);
				}
		}
	}
	
	public final void moveSlideToLeft(Context context)
	{
		ANWDebug.log(TAG, "MOVE SLIDE TO LEFT");
		int i = 0;
		String currentSlideID = ANWConference.getInstance().getCurrentSlideID();
		List<ANWThumbnail> listToScan = ANWConference.getInstance().getSlideThumbnailsList();
		int len = listToScan.size();

		// we looking for the current slide
		while (i < len && !currentSlideID.equals(listToScan.get(i).getContentID())) {
			i++;
		}

		// nothing to do if the current slide is not in the list of thumbnail
		if (i < len)
		{
			// The current slide is located by content ID. If it is not in the thumbnail list,
			// nothing happens.
			if (i == 0)
				slideMessage(context, R.string.no_more_slide_left);
			else
				{
				 changeSlide(listToScan.get(i - 1).getUrl());
				 slideMessage(context, R.string.wait_while_change_slide);
				}
		}
	}
	
	public final void closeActionsViews() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.closeActionsViews();
			}
		}
	}

	public final void closeParticipantView() {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.closeParticipantView();
			}
		}

	}
	
	public final void closeParticipantView(String userID) {
		ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				ordersListenerOfList.closeParticipantView(userID);
			}
		}

	}

	public final void cancelLogin() {
		// Cancels the login by shutting down the shared HTTP client manager.
		ANWHttpClientManager.shutdown();
	}

	public final void uploadData(final Context context, final String pathFichierToUpload) {
		// ---- reject files of 20 MB or more
		this.pathFileToUpload=null;
		File currentFile = new File(pathFichierToUpload);
		long fileSizeInBytes = currentFile.length();
		long fileSizeInKB = fileSizeInBytes / 1024;
		long fileSizeInMB = fileSizeInKB / 1024;

		// Integer division truncates, so anything under 20 MiB passes. Example: 20,971,519 bytes
		// gives 20,479 KB, which is 19 MB and is accepted. 20,971,520 bytes gives exactly 20 MB
		// and is rejected. A missing file has length 0 and passes this check.
		if (fileSizeInMB > 19) {
			this.showMessage(context, R.string.upload_data_size_exceed);
		} else {
			// The path is kept even when the format check below then rejects the file.
			this.pathFileToUpload=pathFichierToUpload;
			final String url;
			// Without a dot, lastIndexOf returns -1 and the whole path, lowercased, is compared.
			// The extension test ignores case.
			int lastIndexOf = pathFichierToUpload.lastIndexOf(".");
			String positionPointOfExtension = pathFichierToUpload.substring(lastIndexOf + 1).toLowerCase();

			fileTypeToUpload=null;
			if (positionPointOfExtension.equals("pdf") == true) {
				fileTypeToUpload = "application/pdf";
			}
			else
			{
				if (positionPointOfExtension.equals("ppt") == true) {
					fileTypeToUpload = "application/vnd.ms-powerpoint";
				}
				else
				{
					if (positionPointOfExtension.equals("pptx") == true) {
						fileTypeToUpload = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					}
					else
					{
						if (positionPointOfExtension.equals("doc") == true) {
							fileTypeToUpload = "application/msword";
						}
						else
						{
							if (positionPointOfExtension.equals("docx") == true) {
								fileTypeToUpload = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
							}
							else
							{
								if (positionPointOfExtension.equals("xls") == true) {
									fileTypeToUpload = "application/vnd.ms-excel";
								}
								else
								{
									if (positionPointOfExtension.equals("xlsx") == true) {
										fileTypeToUpload = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
									}
									else
									{
										if (positionPointOfExtension.equals("jpg") == true) {
											fileTypeToUpload = "image/jpeg";
										}
										else
										{
											if (positionPointOfExtension.equals("jpeg") == true) {
												fileTypeToUpload = "image/jpeg";
											}
											else
											{
												if (positionPointOfExtension.equals("png") == true) {
													fileTypeToUpload = "image/png";
												}
												else
												{
													if (positionPointOfExtension.equals("txt") == true) {
														fileTypeToUpload = "text/plain";
													}
													else
													{
														if (positionPointOfExtension.equals("gif") == true) {
															fileTypeToUpload = "image/gif";
														}
													}
												}
											}
										}
									}

								}
							}
						}
					}
				}
			}
			if (fileTypeToUpload == null) {
				this.showMessage(context, R.string.upload_data_invalid_format);
			} else {

				url = String.format("https://%1$s/docShare_Upload.aspx?Type=Local", ANWHttpClient.HTTP_CLIENT.getServerAddress());
				// The upload starts with a GET to the upload page. Code 9 hands the answer, with
				// the context, to the parser, which can read the path and type through the getters
				// below.
				ANWHttpClientManager.getInstance().executeRequestAsync(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String str) {
						ANWParserCommunication.parseHttpResponse(9, str, url, context);
					}
				});
				ANWDebug.log(TAG, "EXTENSION = " + positionPointOfExtension);
			}
		}

	}

	public final String getPathFileToUpload() {
		return pathFileToUpload;
	}

	public final String getTypeFileToUpload() {
		return fileTypeToUpload;
	}

	/**
	 * Method to know if the audio is actif between the meeting and the participant
	 * 
	 * @return
	 * 
	 */
	public final boolean audioIsActif() {
		boolean audioActif = false;
		final ANWUser user = ANWConference.getInstance().getUser(ANWConference.getInstance().getMyWebUserID(), false);

		if (user != null) {
			// Audio counts as active once the user has either an audio user ID or a phone number.
			if (!ANWUtil.isEmpty(user.getAudioUserID()) || !ANWUtil.isEmpty(user.getPhone()))
				audioActif = true;
		}

		return audioActif;
	}
	
	
	public final boolean weConsiderApplicationInBackground() {

		// Returns true only if every listener reports background. It is also true when there are
		// no listeners, including after cleanInstance.
		final ANWOrdersListener[] copy = ordersListenersCopy();
		if (copy != null) {
			for (ANWOrdersListener ordersListenerOfList : copy) {
				if (! ordersListenerOfList.applicationIsInBackground()) {
					return false;
				}
			}
		}
		
		return true;
	}

	public final void disconnectBecauseBackground()
	{
		// Sends the same disconnect action (7) that a moderator uses, targeting my own web user
		// ID.
		userControlsDisconnect(ANWConference.getInstance().getMyWebUserID());
	}

	public boolean isAppShareStarted() {
		return appShareStarted;
	}

	public void setAppShareStarted(boolean appShareStarted) {
		this.appShareStarted = appShareStarted;
	}
}
