/*
 * Turns server responses into application state. parseHttpResponse picks a handler by numeric
 * action code. Each handler reads JSON, XML or HTML from the response body and writes the results
 * into the static fields of ANWConstant, the ANWConference singleton, the HTTP client's security
 * key or the local database. Several handlers also drive the next step themselves: a successful
 * login fetches meeting rights and starts the pull service, a redirect re-sends the login to a new
 * host, and a waiting-for-moderator reply schedules another poll. Errors are mostly caught and
 * logged rather than passed back to the caller.
 */
package com.lanlevio.smartmeeting.controller;

import android.content.Context;
import android.util.Xml;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWDDIPhoneNumberListParser;
import com.lanlevio.smartmeeting.model.ANWLoginLink;
import com.lanlevio.smartmeeting.model.ANWMeetingRights;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;
import com.lanlevio.smartmeeting.util.DatabaseHelper;
import com.lanlevio.smartmeeting.view.ANWProgressDialog;
import com.lanlevio.smartmeeting.view.extentions.ANWSimpleMultipartEntity;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Parser (json and XML)
 */
public final class ANWParserCommunication {
	private final static String TAG = "ANW_ParserCommunication";
    
    private static final String DOC_SHARE_LOGIN = "docshare_login.aspx";
    private static final String DOC_SHARE_CONF_ARRIVAL_MAIN = "docshare_confarrivalmain.aspx";
    private static final String DOC_SHARE_MAIN = "docshare_main.aspx";
        
	/**
	 * Passes a null Context, so it suits only actions whose handlers ignore it; login (495), wait
	 * moderator (496) and upload (9) use the Context for the database, a new login or a message.
	 */
	public static void parseHttpResponse(int action, String response,
			String strURL) {
		parseHttpResponse(action, response, strURL, null);
	}

	public static void parseHttpResponse(int action, String response,
			String strURL, Context context) {

		// Codes not listed here fall to default, and their response is dropped silently.
		switch (action) {
		case 11: // login failed
			parseActionFailed(response);
			break;

		case 495: // login
			parseActionLogin(context, response, strURL);
			break;

        case 10: // participant PIN
                parseActionPartPIN(response, strURL);
                break;

		case 4: // conference info
			parseActionGetConfInfo(response);
			break;

		case 496: // wait moderator
			parseActionWaitModerator(context, response, strURL);
			break;

		case 6: // DDI phone number list
			parseActionGetDDIPhoneNumberList(response);
			break;

		case 9: // upload
			parseActionUpload(context, response);
			break;

		case 8: // check compatibility
			parseActionCheckCompatibility(response);
			break;
			
		case 12: // settings
		    parseActionSettings(response);
		    break;

		default:
			break;
		}
	}
    
    private static void parseActionPartPIN(String response, String strURL) {
        ANWDebug.log(TAG, "parseActionPartPIN");
        ANWDebug.log(TAG, "DATA received");
        ANWDebug.log(TAG, "url = " + strURL);
        
        // The raw response body becomes the participant PIN as it is, with no parsing or trimming;
        // the URL is only logged.
        ANWConstant.PPIN = response;
        
    }

	private static void parseActionLogin(Context context, String response,
			String url) {
		try {
			// Expects a wrapper object whose "d" member holds the login result.
			JSONObject jsonObject = new JSONObject(response);
			JSONObject responseJsonObject = jsonObject.getJSONObject("d");

            if (responseJsonObject.getBoolean("Logged")) {
                // Save conference login
                DatabaseHelper dh = new DatabaseHelper(context);
                // The conference reference as typed is stored first; the server's reference is
                // stored as a second entry only when it differs.
                dh.SetLogin(ANWConstant.CONFERENCE);

                // Also save the ConferenceRef returned by the server when it differs
                if (!ANWConstant.CONFERENCE.equals(responseJsonObject.getString("ConferenceRef")))
                    dh.SetLogin(responseJsonObject.getString("ConferenceRef"));

                //copy back the ConferenceRef from server
                if (ANWConstant.CONFERENCE.equals(responseJsonObject.getString("ConferenceRef"))) {
                    ANWConstant.CONFERENCE = responseJsonObject.getString("ConferenceRef");
                    ANWConstant.PIN = responseJsonObject.getString("PinCode");
                    //reset custom data not used
                    ANWConstant.CUSTOMLOGIN = "";
                    ANWConstant.CUSTOMPASSWORD = "";
                } else {
                    ANWConstant.CUSTOMLOGIN = ANWConstant.CONFERENCE;
                    ANWConstant.CUSTOMPASSWORD = ANWConstant.PIN;
                    // A JSON null read through getString arrives as the text "null"; comparing
                    // against that text keeps the current value in that case.
                    if (!responseJsonObject.getString("ConferenceRef").equals("null")) {
                        ANWConstant.CONFERENCE = responseJsonObject.getString("ConferenceRef");
                    }
                    if (!responseJsonObject.getString("PinCode").equals("null")) {
                        ANWConstant.PIN = responseJsonObject.getString("PinCode");
                    }
                }

                // Get DDI phone number list
                ANWConference.getInstance().getDDIPhoneNumberList(null);

                // Get meeting informations
                ANWHttpClient.HTTP_CLIENT
                        .setSecurityKey(responseJsonObject.getString("SecurityKey"));
                // The security key from this login is set on the shared client before
                // anw_Conf.aspx is requested, so the client already holds the new key when this
                // request is made.
                ANWHttpClientManager.getInstance().executeRequestAsync(
                        String.format("https://%1$s/anw_Conf.aspx",
                                ANWConstant.URLSERVER),
                        new AsyncHttpResponseHandler() {
                            // Order matters: rights are stored, then init() clears any isRunning
                            // or stopPull left from an earlier session, and only then is the loop
                            // started. Without init() the start could be a no-op, or the loop
                            // could stop after one request.
                            public void onSuccess(String response) {
                                // Save meeting rights
                                ANWController.getInstance().getConferenceRights(response);

                                // Connected to conference
                                ANWPullCommunication.getInstance.init();
                                ANWPullCommunication.getInstance.startPullService();

                                Date date = new Date();
                                ANWDebug.log(TAG, "Meeting rights done, connected to conference " + date.toString());
                                ANWController.getInstance().loginResultConnectedToConference();
                                
                                // A conference with web rights but no audio goes straight to the
                                // document console.
                                if (ANWConference.getInstance().isWebConference() && !ANWConference.getInstance().isAudioConference()) {
                                    // Webconf doc-share : switch to document console
                                    ANWController.getInstance().switchConsole(true);
                                }
                            }
                        });
			} else {
                // When the login did not succeed, a redirect to another host takes priority over
                // the moderator and error checks.
                if (responseJsonObject.getBoolean("RedirectionRequiredForZeusOrUrlBranding")) {
                    // URLRedirectElements is itself a JSON string, so it is parsed a second time
                    // to read Host.
                    String newUrl = (new JSONObject(responseJsonObject.getString("URLRedirectElements"))).getString("Host");

                    ANWConstant.URLSERVER = newUrl;

                    DatabaseHelper dh = new DatabaseHelper(context);
                    // Both the typed reference and the server's reference are recorded against the
                    // new host.
                    dh.SetLoginLink(new ANWLoginLink(ANWConstant.CONFERENCE, newUrl));
                    dh.SetLoginLink(new ANWLoginLink(responseJsonObject.getString("ConferenceRef"), newUrl));
                    ANWController.getInstance().sendActionLogin(responseJsonObject.getString("ConferenceRef"), responseJsonObject.getString("PinCode"), ANWConstant.NAME, "1.1", newUrl, ANWConstant.MWPSERVER, context);
                } else {
                    // These two checks are independent, so a reply with both AwaitModerator and
                    // LoginError true triggers both calls.
                    if (responseJsonObject.getBoolean("AwaitModerator")) {
                        ANWController.getInstance().waitModerator(url);
                    }

                    if (responseJsonObject.getBoolean("LoginError")) {
                        // Only the "<br>" tag is removed from the server message; any other markup
                        // stays.
                        String message = responseJsonObject.getString("ErrorMessage")
                                .replace("<br>", "");

                        ANWController.getInstance().loginResultLoginError(message);
                    }
                }
            }
		} catch (Exception ex) {
			// Any failure, such as malformed JSON or a missing key, is only logged, and the
			// controller gets no result callback.
			ANWDebug.log(TAG, ex);
		}
	}

	private static void parseActionWaitModerator(Context context,
			String response, final String url) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject responseJsonObject = jsonObject.getJSONObject("d");

			Boolean ModeratorIsArrived = responseJsonObject
					.getBoolean("ModeratorIsArrived");
			// The key is read exactly as "ErrorStatu"; getBoolean throws if it is absent, which
			// sends control to the catch.
			Boolean ErrorStatus = responseJsonObject.getBoolean("ErrorStatu");
			String errorMessage = responseJsonObject.getString("ErrorMessage");

			if (ErrorStatus == false) {
				ANWDebug.log(TAG, "Moderator is arrived: " + ModeratorIsArrived);

				// Once the moderator has arrived, the login is re-sent with the stored conference,
				// PIN and name, and version "1.0".
				if (ModeratorIsArrived) {
					ANWController.getInstance().sendActionLogin(
							ANWConstant.CONFERENCE, ANWConstant.PIN,
							ANWConstant.NAME, "1.0", ANWConstant.URLSERVER,
							ANWConstant.MWPSERVER, context);
				} else {
					ANWProgressDialog.getInstance
							.updateProgressDialogWithID(R.string.login_wait_moderator);

					// Polls again after 15000 ms (15 s). The task cancels its own Timer first, so
					// that timer's thread ends after this single run. Polling repeats this way for
					// as long as waitModerator's replies reach this method with no moderator and
					// no error.
					final Timer t = new Timer();
					t.schedule(new TimerTask() {
						public void run() {
							t.cancel();
							ANWController.getInstance().waitModerator(url);
						}

					}, 15000);
				}
			} else {
				ANWController.getInstance().loginResultLoginError(errorMessage);
			}
		} catch (Exception ex) {
			ANWDebug.log(TAG, "Parse wait moderator: ", ex);
		}
	}

	private static void parseActionGetConfInfo(String response) {
		ANWDebug.log(TAG, "parseActionGetConfInfo");
		if (response == null) {
			return;
		}

		// Get security key
		Matcher m = ANWUtil
				.regexPattern(
						"meeting.securityKey='([^'\\\\]*(?:\\\\.[^'\\\\]*)*)';",
						response);
		// Captures a single-quoted value that may hold backslash escapes, kept as they are: for
		// meeting.securityKey='k1\'x'; the captured value is k1\'x.
		if (m.find() && m.groupCount() > 0) {
			ANWHttpClient.HTTP_CLIENT.setSecurityKey(m.group(1));
		}

		// Update conference infos
		m = ANWUtil.regexPattern("m.webConsole=(true|false);", response);
		// The webConsole flag is stored through setAudioConsoleRight; each flag is left unchanged
		// when its text is absent.
		if (m.find() && m.groupCount() > 0) {
			ANWConference.getInstance().setAudioConsoleRight(
					Boolean.valueOf(m.group(1)));
		}

		// Update conference infos
		m = ANWUtil.regexPattern("m.webConference=(true|false);", response);
		if (m.find() && m.groupCount() > 0) {
			ANWConference.getInstance().setWebConferenceRight(
					Boolean.valueOf(m.group(1)));
		}
	}

	private static void parseActionGetDDIPhoneNumberList(String response) {
		ANWDebug.log(TAG, "Parse action get DDI Phone Number List");
		if (response == null) {
			return;
		}

		try {
			ANWDDIPhoneNumberListParser parserXML = new ANWDDIPhoneNumberListParser();
			// On a SAXException the list is not updated, and the hideProgressDialog call below is
			// skipped.
			Xml.parse(response, parserXML);

			ANWConference.getInstance().setDDIPhoneNumberList(
					parserXML.getEntries());

			// Called with 6, the same number as this action's code.
			ANWProgressDialog.getInstance
					.hideProgressDialog(6);
		} catch (SAXException e) {
			ANWDebug.log(TAG, e);
		}
	}

	private static void parseActionCheckCompatibility(String response) {
		try {
			ANWCompatibilityCheckParser parserXML = new ANWCompatibilityCheckParser();
			Xml.parse(response, parserXML);

			String compatibilityStatus = parserXML.getCompatibility();
			if (!ANWUtil.isEmpty(compatibilityStatus)) {
				// A status containing "nok" in any letter case means incompatible and passes on
				// the parser's message; any other non-empty status means compatible. An empty
				// status makes no callback at all.
				if (compatibilityStatus.toLowerCase().contains("nok")) {
					ANWController.getInstance().compatibilityChecked(false,
							parserXML.getMessage());
				} else {
					ANWController.getInstance()
							.compatibilityChecked(true, null);
				}
			}
		} catch (Exception e) {
			// A parse failure, including one caused by a null response, is reported as compatible
			// with no message.
			ANWController.getInstance().compatibilityChecked(true, null);
		}
	}

	private static void parseActionFailed(String response) {
		ANWDebug.log(TAG, "RESULT = " + response);

		ANWController.getInstance().connexionFailed();
	}

    private static void parseActionSettings(String response) {
        if (response != null) {
            try {
                ANWMeetingRights meetingRights = new ANWMeetingRights();
                // Each pattern matches the exact input tag with its attributes in this order,
                // followed by an optional checked="checked". The escaped quotes in the Java string
                // reach the regex as an escaped quote, which matches a plain quote.
                meetingRights.setParticipantsCanViewParticipantList(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanViewParticipantList\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewParticipantList\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanViewContentList(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanViewContentList\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewContentList\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanViewThumbnails(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanViewThumbnails\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewThumbnails\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanViewContentNotBeingShared(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanViewContentNotBeingShared\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanViewContentNotBeingShared\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanSaveContent(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanSaveContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanSaveContent\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanPrintContent(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanPrintContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanPrintContent\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanAnnotateContent(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanAnnotateContent\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanAnnotateContent\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanUsePublicChat(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanUsePublicChat\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePublicChat\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanUsePrivateChat(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanUsePrivateChat\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePrivateChat\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanChatToModerators(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanChatToModerators\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanChatToModerators\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanChatToPresenters(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanChatToPresenters\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanChatToPresenters\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanDialToThemselves(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanDialToThemselves\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanDialToThemselves\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanUsePublicFileTransfer(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanUsePublicFileTransfer\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePublicFileTransfer\\\" (checked=\\\"checked\\\")?"));
                meetingRights.setParticipantsCanUsePrivateFileTransfer(getCheckboxValue(response, "<input id=\\\"checkbox_ParticipantsCanUsePrivateFileTransfer\\\" type=\\\"checkbox\\\" name=\\\"checkbox_ParticipantsCanUsePrivateFileTransfer\\\" (checked=\\\"checked\\\")?"));
                // The rights object is fully built before it is handed over; any right whose tag
                // is missing is false.
                ANWConference.getInstance().setMeetingRights(meetingRights);
                
                // Called with 12, the same number as this action's code; it is skipped if an
                // exception occurs above.
                ANWProgressDialog.getInstance.hideProgressDialog(12);
            } catch (Exception exception) {
                ANWDebug.log(TAG, exception);
            }
        }
    }

    /**
     * @param src html to search
     * @param regexPattern regex pattern
     * @return true if group(1) != null
     */
    private static Boolean getCheckboxValue(String src, String regexPattern) {
        // Defaults to false, which is also the result for an absent tag, an unmatched pattern or
        // an exception.
        Boolean result = false;
        try {
            Matcher m = ANWUtil.regexPattern(regexPattern, src);

            if (m.find() && m.groupCount() > 0) {
                // group(1) is the optional checked attribute. It is null when the tag matched
                // without it, giving false, and non-null when present, giving true.
                result = (m.group(1) != null);
            }
        } catch (Exception exception) {
            ANWDebug.log(TAG, exception);
        }
        
        return result;
    }
	
	private static void parseActionUpload(Context context, final String response) {
		try {
			ANWDebug.log(TAG, "RESULT = " + response);
			
			if (response != null) {
				// Get ViewState value for next request
				final String VIEW_STATE_TAG = "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"";
				// Finds the hidden field by plain indexOf; the value ends at the next double quote
				// after the tag, so a tag followed by abc" yields abc.
				int posPost = response.indexOf(VIEW_STATE_TAG);
				int posPostEnd = response.indexOf("\"", posPost + VIEW_STATE_TAG.length());
				
				// Get EventValidation value for next request
				final String EVENT_VALIDATION_TAG = "<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"";
				int posPost2 = response.indexOf(EVENT_VALIDATION_TAG);
				int posPostEnd2 = response.indexOf("\"", posPost2 + EVENT_VALIDATION_TAG.length());
				
				// If a tag is absent, indexOf gives -1 and the offsets no longer point at the
				// value; an exception from substring ends in the catch below.
				String viewState = 			response.substring(posPost + VIEW_STATE_TAG.length(), posPostEnd);
				String eventValidation = 	response.substring(posPost2 + EVENT_VALIDATION_TAG.length(), posPostEnd2);
				
				ANWDebug.log(TAG, "VIEW STATE = " + viewState);
				ANWDebug.log(TAG, "EVENT VALIDATION = " + eventValidation);
				
				// Send upload file form
				String pathFileToUpload = ANWController.getInstance().getPathFileToUpload();
				// The upload goes to the host the HTTP client currently holds, not to
				// ANWConstant.URLSERVER.
				String url = String.format("https://%1$s/docShare_Upload.aspx?Type=Local", ANWHttpClient.HTTP_CLIENT.getServerAddress());
				
				// The form reposts the scraped __VIEWSTATE and __EVENTVALIDATION tokens with empty
				// event fields and a full page range, so it depends on the page parsed above.
				ANWSimpleMultipartEntity entity = new ANWSimpleMultipartEntity();
				entity.addPart("__EVENTTARGET", "");
				entity.addPart("__EVENTARGUMENT", "");
				entity.addPart("__VIEWSTATE", viewState);
				entity.addPart("__EVENTVALIDATION", eventValidation);
				entity.addPart("LastChoice", "");
				entity.addPart("ContentToPrint", "");
				entity.addPart("Range", "AllPages");
				entity.addPart("FromPage", "1");
				entity.addPart("ToPage", "1");
				entity.addPart("ButtonProcess", "Envoyer");
				// The path comes from the controller, so it must be set before this action's
				// response arrives.
				File f = new File(pathFileToUpload);
				entity.addPart("File1", f, true);
				
				// Only onSuccess is overridden; no failure handling is supplied here.
				ANWHttpClientManager.getInstance().executePOSTRequestAsync(null, url, entity, 
						entity.getContentTypeToString(), new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						ANWDebug.log(TAG, String.format("Upload file %1$s success", pathFileToUpload));
						ANWController.getInstance().showMessage(context, R.string.document_upload);
					}
				});
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}
}
