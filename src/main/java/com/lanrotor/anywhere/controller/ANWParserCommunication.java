/*
 * Sends each HTTP response body, picked by a numeric action id, to a parser that updates shared
 * static state (ANWConstant fields and the security key on ANWHttpClient.HTTP_CLIENT) and the
 * ANWConference singleton, then notifies ANWController. Login and wait-for-moderator replies are
 * JSON, the DDI list and compatibility replies are XML, conference info and settings are page text
 * scanned with regexes, and the upload reply is an HTML form. A successful login stores the
 * security key, requests anw_Conf.aspx and, on success, resets and starts the pull service. The
 * wait-for-moderator parser reschedules itself until the moderator arrives or the server reports
 * an error.
 */
package com.lanrotor.anywhere.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWDDIPhoneNumberListParser;
import com.lanrotor.anywhere.model.ANWLoginLink;
import com.lanrotor.anywhere.model.ANWMeetingRights;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;
import com.lanrotor.anywhere.util.DatabaseHelper;
import com.lanrotor.anywhere.view.ANWProgressDialog;
import com.lanrotor.anywhere.view.extentions.ANWSimpleMultipartEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;

import org.json.JSONObject;
import org.xml.sax.SAXException;

public final class ANWParserCommunication {
	private static final String TAG = "ANW_ParserCommunication";
	
	private static final String DOC_SHARE_LOGIN = "docshare_login.aspx";
	private static final String DOC_SHARE_MAIN= "docshare_main.aspx";
	private static final String DOC_SHARE_CONF_ARRIVAL_MAIN = "docshare_confarrivalmain.aspx";
	
	/**
	 * Passes a null context. Only the login (495), wait-for-moderator (496) and upload (9) parsers
	 * read the context, so those actions need the four-argument overload.
	 */
	public static void parseHttpResponse(int idAction, String response, String url) {
		parseHttpResponse(idAction, response, url, null);
	}
	
	public static void parseHttpResponse(int idAction, String response, String url, Context context) {
		// An id with no case reaches default, and the response is dropped without any log or
		// callback.
		switch (idAction)  {
			case 12: // settings
				parseActionSettings(response);
				break;
				
			case 4: // conference info
				parseActionGetConfInfo(response);
				break;
				
			case 6: // DDI phone number list
				parseActionGetDDIPhoneNumberList(response);
				break;
				
			case 495: // login
				parseActionLogin(context, response, url);
				break;
				
			case 496: // wait for moderator
				parseActionWaitModerator(context, response, url);
				break;
				
			case 8: // compatibility check
				parseActionCheckCompatibility(response);
				break;
				
			case 9: // upload
				parseActionUpload(context, response);
				break;
				
			case 10: // participant PIN
				parseActionPartPIN(response, url);
				break;
				
			case 11: // failed
				parseActionFailed(response);
				break;
				
			default:
				break;
		}
	}
	
	private static void parseActionPartPIN(String response, String url) {
		ANWDebug.log(TAG,"parseActionPartPIN");
		ANWDebug.log(TAG,"DATA = " + response);
		ANWDebug.log(TAG,"url = "+ url);
		// The raw body becomes the participant PIN as it is, with no trimming or check.
		ANWConstant.PPIN = response;	
	}
	
	/**
	 * Expects {"d":{...}}. Any missing key makes the org.json getters throw, and the catch at the
	 * end logs the exception, so none of the later steps run.
	 */
	private static void parseActionLogin(final Context context, String response, final String url) {
		try {	
			JSONObject json_data = new JSONObject(response);
			JSONObject iterator = json_data.getJSONObject("d");
			if (iterator.getBoolean("Logged") == true) {
				DatabaseHelper dh = new DatabaseHelper(context);
				// Saves the reference the user typed. The next statement also saves the server's
				// reference when it differs, so both end up stored.
				dh.SetLogin(ANWConstant.CONFERENCE);
				
				if (!ANWConstant.CONFERENCE.equals(iterator.getString("ConferenceRef")))
				    dh.SetLogin(iterator.getString("ConferenceRef"));
				
				// A matching reference means the typed values were a conference number and PIN, so
				// the custom credentials are cleared.
				if (ANWConstant.CONFERENCE.equals(iterator.getString("ConferenceRef")))
				{
					ANWConstant.CONFERENCE = iterator.getString("ConferenceRef");
				    ANWConstant.PIN = iterator.getString("PinCode");
					ANWConstant.CUSTOMLOGIN="";
					ANWConstant.CUSTOMPASSWORD="";
				}
				else {
					// The typed values were a custom login, so they are copied out before
					// CONFERENCE and PIN are overwritten. For example, typed user1/1234 with
					// server ConferenceRef 55501 and PinCode 9876 gives CUSTOMLOGIN user1,
					// CUSTOMPASSWORD 1234, CONFERENCE 55501 and PIN 9876.
					ANWConstant.CUSTOMLOGIN=ANWConstant.CONFERENCE;
					ANWConstant.CUSTOMPASSWORD=ANWConstant.PIN;
				    // For a JSON null, Android's getString returns the text "null", so such a
				    // value leaves the current CONFERENCE or PIN in place.
				    if (!iterator.getString("ConferenceRef").equals("null"))
					    ANWConstant.CONFERENCE = iterator.getString("ConferenceRef");
				    if (!iterator.getString("PinCode").equals("null"))
					    ANWConstant.PIN = iterator.getString("PinCode");
				}
	
				ANWConference.getInstance().getDDIPhoneNumberList(null);
				
				// The security key is put on the shared client before the conference-page request
				// below is sent.
				ANWHttpClient.HTTP_CLIENT.setSecurityKey(iterator.getString("SecurityKey"));
				// Only the success callback is overridden, so nothing in this class reacts to a
				// failed request.
				ANWHttpClientManager.getInstance().executeRequestAsync(String.format("https://%1$s/anw_Conf.aspx", ANWController.getInstance().getUrlServer()), new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String response) {
						ANWController controller = ANWController.getInstance();
						controller.getConferenceRights(response);
						// init clears isRunning and stopRefresh left over from an earlier session.
						// Without it, startPullService would do nothing after a previous stop.
						ANWPullCommunication pull = ANWPullCommunication.getInstance;
						pull.init();
						pull.startPullService();
						Date start = new Date();										
						ANWDebug.log(TAG, "Meeting rights done, connected to conference " + start.toString());
						controller.loginResultConnectedToConference();
						// Switches to the console only when the conference is web-only, meaning
						// web is enabled and audio is not.
						if (ANWConference.getInstance().isWebConference() && !ANWConference.getInstance().isAudioConference()) {
							controller.switchConsole(true);
						}
					}
				});
			}
			else {
				// Redirect case: the host becomes URLSERVER, both the typed and the server
				// references are linked to it, and login is sent again to that host with the
				// server's reference and PIN.
				if (iterator.getBoolean("RedirectionRequiredForZeusOrUrlBranding") == true) {
					// URLRedirectElements holds a JSON object encoded as a string, so it is parsed
					// a second time.
					JSONObject objZeus = new JSONObject(iterator.getString("URLRedirectElements"));
					String mainServer = objZeus.getString("Host");
					ANWConstant.URLSERVER = mainServer;
					
					DatabaseHelper dh = new DatabaseHelper(context);
					dh.SetLoginLink(new ANWLoginLink(ANWConstant.CONFERENCE,mainServer));
					dh.SetLoginLink(new ANWLoginLink(iterator.getString("ConferenceRef"),mainServer));
									
					ANWController.getInstance().sendActionLogin(iterator.getString("ConferenceRef"), iterator.getString("PinCode"), ANWConstant.NAME, "1.1", mainServer, ANWConstant.MWPSERVER, context);
				}
				else {
					// AwaitModerator and LoginError are checked separately, so one response can
					// start the wait and also report an error.
					if (iterator.getBoolean("AwaitModerator") == true)
						ANWController.getInstance().waitModerator(url, context);
					
					if (iterator.getBoolean("LoginError") == true) {
						// Removes only the exact lowercase "<br>" form.
						String error = iterator.getString("ErrorMessage").replace("<br>","");
						ANWController.getInstance().loginResultLoginError(error);
					}
				}
			}
			
		} catch(Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}
	
	/**
	 * The JSON key "ErrorStatu" is read as spelled. A missing key throws, the catch below logs it,
	 * and no further poll is scheduled.
	 */
	private static void parseActionWaitModerator(final Context context, String response, final String strUrl) {
		try {	
			JSONObject json_data = new JSONObject(response);
			JSONObject iterator = json_data.getJSONObject("d");
			
			Boolean ModeratorIsArrived = iterator.getBoolean("ModeratorIsArrived");
			Boolean ErrorStatus = iterator.getBoolean("ErrorStatu");
			String ErrorMessage = iterator.getString("ErrorMessage");
			
			if (!ErrorStatus) {
				ANWDebug.log(TAG,"Moderator is arrived: " + ModeratorIsArrived);
				// The moderator is present, so login is sent again with the stored conference, PIN
				// and server.
				if (ModeratorIsArrived == true)
					ANWController.getInstance().sendActionLogin(ANWConstant.CONFERENCE, ANWConstant.PIN, ANWConstant.NAME,"1.0", ANWConstant.URLSERVER, ANWConstant.MWPSERVER, context);
				else {
					ANWProgressDialog.getInstance.updateProgressDialogWithID(R.string.login_wait_moderator);
					// Polls again after 15000 ms (15 s) on the main thread, as the first round
					// does. Retries continue only while the server reports no error and no moderator.
			        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			        	public void run() {
			        		ANWController.getInstance().waitModerator(strUrl, context);
			        	}
			        }, 15000);
				}
			}
			else 
				ANWController.getInstance().loginResultLoginError(ErrorMessage);
			
		} catch(Exception ex) {
			ANWDebug.log(TAG, "Parse wait moderator: ", ex);
		}
		
	}

	/**
	 * Each flag is applied only when its assignment is found in the page, so a missing one keeps
	 * its earlier value. A null response changes nothing.
	 */
	private static void parseActionGetConfInfo(String response) {
		
		ANWDebug.log(TAG, "parseActionGetConfInfo");
		if (response != null) {		
			// Captures a single-quoted value that may contain backslash escapes, kept as written.
			// For example, meeting.securityKey='ab\'c'; yields ab\'c.
			Matcher m = ANWUtil.regexPattern("meeting.securityKey='([^'\\\\]*(?:\\\\.[^'\\\\]*)*)';",response);
			if(m.find() && m.groupCount()>0){				
				ANWHttpClient.HTTP_CLIENT.setSecurityKey(m.group(1));
			}		
			
			m = ANWUtil.regexPattern("m.webConsole=(true|false);",response);
			if(m.find() && m.groupCount()>0){
				ANWConference.getInstance().setAudioConsoleRight(Boolean.valueOf(m.group(1)));
			}
			
			m = ANWUtil.regexPattern("m.webConference=(true|false);",response);
			if(m.find() && m.groupCount()>0){
				ANWConference.getInstance().setWebConferenceRight(Boolean.valueOf(m.group(1)));
			} 
		}
		
	}
	
	/**
	 * The SAX handler collects the entries. The list is stored and progress dialog 6 is hidden
	 * only after a clean parse. On a SAXException both are left as they were.
	 */
	private static void parseActionGetDDIPhoneNumberList(String response) {
		ANWDebug.log(TAG,"Parse action get DDI Phone Number List");
		
		if (response != null) {
			try {
				ANWDDIPhoneNumberListParser parserXML = new ANWDDIPhoneNumberListParser();
				Xml.parse(response, parserXML);
				
				ANWConference.getInstance().setDDIPhoneNumberList(parserXML.getEntries());
				ANWProgressDialog.getInstance.hideProgressDialog(6);
			} catch (SAXException e) {
				ANWDebug.log(TAG,e);
			} 
		}
	}
	
	/**
	 * A value containing "nok" in any case, such as "NOK", reports the client as incompatible with
	 * the parser's message. Any other non-empty value reports it as compatible. An empty value
	 * triggers no callback at all.
	 */
	private static void parseActionCheckCompatibility(String response) {
		try  {
			ANWCompatibilityCheckParser parserXML = new ANWCompatibilityCheckParser();
			Xml.parse(response, parserXML);
		
			String compatibility = parserXML.getCompatibility();
			if (!ANWUtil.isEmpty(compatibility)) {
				if (compatibility.toLowerCase().contains("nok")) {
					ANWController.getInstance().compatibilityChecked(false,parserXML.getMessage());
				} else
					ANWController.getInstance().compatibilityChecked(true,null);
			}
		} catch (Exception e) {
			// Any failure, including a parse error, is reported as compatible.
			ANWController.getInstance().compatibilityChecked(true,null);
		}
	}

	private static void parseActionFailed(String response) {
		ANWDebug.log(TAG,"RESULT = " + response);
		ANWController.getInstance().connexionFailed();
	}
	
	/**
	 * Each right is true only when its checkbox input carries checked="checked". All fourteen
	 * rights are set before they are stored and progress dialog 12 is hidden.
	 */
	private static void parseActionSettings(String response) {
		if (response != null) {
			ANWMeetingRights meetingRights;
			try {
				meetingRights = new ANWMeetingRights();
				
				// In each pattern, \" is an escaped quote that matches a plain quote. The trailing
				// optional group captures the checked attribute when it is present.
				meetingRights.setParticipantsCanViewParticipantList(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanViewParticipantList\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewParticipantList\\\" (checked=\\\"checked\\\")?"));
				meetingRights.setParticipantsCanViewContentList(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanViewContentList\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewContentList\\\" (checked=\\\"checked\\\")?"));
				meetingRights.setParticipantsCanViewThumbnails(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanViewThumbnails\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewThumbnails\\\" (checked=\\\"checked\\\")?"));
				meetingRights.setParticipantsCanViewContentNotBeingShared(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanViewContentNotBeingShared\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewContentNotBeingShared\\\" (checked=\\\"checked\\\")?"));
				meetingRights.setParticipantsCanSaveContent(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanSaveContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanSaveContent\\\" (checked=\\\"checked\\\")?"));
				meetingRights.setParticipantsCanPrintContent(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanPrintContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanPrintContent\\\" (checked=\\\"checked\\\")?"));
				meetingRights.setParticipantsCanAnnotateContent(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanAnnotateContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanAnnotateContent\\\" (checked=\\\"checked\\\")?"));		
				meetingRights.setParticipantsCanUsePublicChat(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanUsePublicChat\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePublicChat\\\" (checked=\\\"checked\\\")?"));		
				meetingRights.setParticipantsCanUsePrivateChat(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanUsePrivateChat\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePrivateChat\\\" (checked=\\\"checked\\\")?"));
				meetingRights.setParticipantsCanChatToModerators(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanChatToModerators\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanChatToModerators\\\" (checked=\\\"checked\\\")?"));		
				meetingRights.setParticipantsCanChatToPresenters(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanChatToPresenters\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanChatToPresenters\\\" (checked=\\\"checked\\\")?"));		
				meetingRights.setParticipantsCanDialToThemselves(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanDialToThemselves\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanDialToThemselves\\\" (checked=\\\"checked\\\")?"));		
				meetingRights.setParticipantsCanUsePublicFileTransfer(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanUsePublicFileTransfer\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePublicFileTransfer\\\" (checked=\\\"checked\\\")?"));
				meetingRights.setParticipantsCanUsePrivateFileTransfer(getCheckboxValue(response,"<input id=\\\"checkbox_ParticipantsCanUsePrivateFileTransfer\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePrivateFileTransfer\\\" (checked=\\\"checked\\\")?"));		
							
				ANWConference.getInstance().setMeetingRights(meetingRights);
				ANWProgressDialog.getInstance.hideProgressDialog(12);
			} catch (Exception exception){
				ANWDebug.log(TAG, exception);
			}
			
		}
	}
	
	/**
	 * Returns false when there is no match, when the optional group did not take part, or when the
	 * regex throws. The exception is logged rather than passed on.
	 */
	private static Boolean getCheckboxValue(String obj, String pattern) {
		Boolean result = false;
		try {
			Matcher m = ANWUtil.regexPattern(pattern, obj);
			if (m.find() && m.groupCount()>0) 
				result = (m.group(1) == null) ? false : true;
		}catch (Exception exception) {
			ANWDebug.log(TAG, exception);
		}
		return result;
	}

	/**
	 * Reads the hidden __VIEWSTATE and __EVENTVALIDATION values from the form page, then posts
	 * them with fixed form fields and the chosen file to docShare_Upload.aspx on the client's
	 * server.
	 */
	private static void parseActionUpload(final Context context, String response) {
		try {	
			ANWDebug.log(TAG,"RESULT = " + response);
			if (response != null) {
				int pos1 = response.indexOf("<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"");
				// Each value starts just after its marker and ends at the next double quote, so
				// value="abc" yields abc.
				int pos1end = response.indexOf("\"",pos1+"<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"".length());
				
				int pos2 = response.indexOf("<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"");
				int pos2End = response.indexOf("\"",pos2+"<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"".length());
				
				final String prmStrViewState = response.substring(pos1+"<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"".length(), pos1end);
				final String prmStrEventValidation = response.substring(pos2+"<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"".length(), pos2End);
				
				ANWDebug.log(TAG,"VIEW STATE = " + prmStrViewState);
				ANWDebug.log(TAG,"EVENT VALIDATION = " + prmStrEventValidation);		
				final String pathFileToUpload = ANWController.getInstance().getPathFileToUpload();		
				String url = String.format("https://%1$s/docShare_Upload.aspx?Type=Local", ANWHttpClient.HTTP_CLIENT.getServerAddress());
				
				ANWSimpleMultipartEntity entity = new ANWSimpleMultipartEntity();
				entity.addPart("__EVENTTARGET", "");
				entity.addPart("__EVENTARGUMENT", "");			
				entity.addPart("__VIEWSTATE", prmStrViewState);
				entity.addPart("__EVENTVALIDATION", prmStrEventValidation);
				entity.addPart("LastChoice", "");
				entity.addPart("ContentToPrint", "");
				entity.addPart("Range", "AllPages");
				entity.addPart("FromPage", "1");
				entity.addPart("ToPage", "1");
				entity.addPart("ButtonProcess", "Envoyer"); 
				
				File f = new File(pathFileToUpload);
				entity.addPart("File1", f, true);

				// Only a successful post shows the confirmation message to the user.
				ANWHttpClientManager.getInstance().executePOSTRequestAsync(null, url, entity, entity.getContentTypeToString(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						ANWDebug.log(TAG,String.format("Upload file %1$s success", pathFileToUpload));
						ANWController.getInstance().showMessage(context,R.string.document_upload);
					}
				});
			}
		} catch(Exception ex) {
			ANWDebug.log(TAG, ex);
		}
		
	}			

}
