/*
 * Hosts every small popup of the meeting app in one activity: onCreate reads the EXTRA_DIALOG_ID
 * extra and builds the matching dialog, mostly by inflating a body into the shared dialog_layout
 * and wiring up to three buttons. The button listeners are kept in fields and run by
 * onClickDialogButton, which then finishes the popup. For a sub-choice such as a country, an exit
 * confirmation or a new name, a popup starts another instance of this activity and reads the
 * answer in onActivityResult, carried in the returned Intent's action string. A listener
 * registered with the controller in onCreate and removed in onDestroy forwards conference events
 * to two Handler subclasses, which refresh or close the participant panel and close the popup when
 * the session ends. Country choices and the call-back number persist in the "AKD_SP" shared
 * preferences, keyed per dialog.
 */
package com.lanlevio.smartmeeting.view;

import static com.lanlevio.smartmeeting.controller.ANWConstant.TYPEFACE_ROBOTO;
import static com.lanlevio.smartmeeting.controller.ANWConstant.TYPEFACE_ROBOTO_BOLD;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWCallbackEvent;
import com.lanlevio.smartmeeting.controller.ANWConstant;
import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.controller.ANWOrdersListener;
import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWChatRights;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWCountryCodes;
import com.lanlevio.smartmeeting.model.ANWCountryObject;
import com.lanlevio.smartmeeting.model.ANWCursorMovement;
import com.lanlevio.smartmeeting.model.ANWDDIPhoneNumber;
import com.lanlevio.smartmeeting.model.ANWMeetingRights;
import com.lanlevio.smartmeeting.model.ANWUser;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUrlParameters;
import com.lanlevio.smartmeeting.util.ANWUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ANWPopupActivity extends Activity implements OnTabChangeListener {

    // extra constants to send on starting activity
    public static final String EXTRA_DIALOG_ID = "EDI";
    /**
     * Carries the user ID for the participant panel and for the rename dialog. EXTRA_DIALOG_ID
     * carries an R.id dialog identifier, and the same identifier is reused as the request code
     * when a popup starts another instance of this activity.
     */
    public static final String EXTRA_DIALOG_PARTICIPANT_USER_ID = "UID";
    // ====================

    private TabHost th;
    /**
     * Alias of this activity, used by createEmailInvitation to load the mail subject and body
     * strings.
     */
    final Context context = this;
    private static final String TAG = "ANWPopupActivity";
    /**
     * User shown by the participant panel. It is set only in showDialogParticipant, so it stays
     * null for every other dialog; the listener callbacks that dereference it first check
     * listeningIUOrder, which is set only after it.
     */
    private ANWUser participant;
    /**
     * Created only for the participant dialog. While it is null, the listener drops every
     * participant-related event instead of posting it.
     */
    private ANWParticipantHandler handlerParticipantGUI;
    /**
     * Created in onCreate for every dialog, so a session-closed event always reaches closeSession
     * on this handler's thread.
     */
    private ANWPopupHandler handlerPopupGUI;
    /**
     * True only once a participant panel is shown. It gates the IU, merge and remove events, which
     * compare against the participant's IDs.
     */
    private boolean listeningIUOrder;
    /**
     * Registered with the controller in onCreate and removed in onDestroy, or earlier when the
     * participant panel's cancel button is pressed.
     */
    private ANWParticipantOrderListeners listener;
    /**
     * R.id of the dialog on screen. It starts as the launch extra but is overwritten when one
     * dialog swaps in another (for example, the audio choice list opening the get-called form). It
     * selects both the preference key in getSharedPreferenceCountryCodeConstant and the branch
     * taken in countrySelected.
     */
    private int currentDialog;
    /**
     * Country picked for the get-called and call-attendee forms. It stays null until
     * countrySelected runs for one of those dialogs, either when the saved preference is restored
     * or when the user picks a country.
     */
    private ANWCountryObject countrySelected;
    /**
     * Each of the three button listeners is stored by its setDialog...Button method and run by
     * onClickDialogButton. A null listener means the button only closes the popup.
     */
    private OnClickListener negativeButtonListener;
    private OnClickListener positiveButtonListener;
    private OnClickListener neutralButtonListener;

    /**
     * Inflates custom_tab without a parent and puts the label into its tabsText view. addTab uses
     * the result as a tab indicator.
     */
    private static View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * Method that manages calls to launch
     * the right dialog depending on the action
     * caught in the event
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is registered before any dialog is built, so events that arrive while the
        // layout is being set up are not lost. They are ignored until the participant handler
        // exists.
        super.onCreate(savedInstanceState);
        this.listeningIUOrder = false;
        this.listener = new ANWParticipantOrderListeners();
        ANWController.getInstance().addOrdersListener(this.listener);
        // Replaces the default activity transition with grow and shrink animations, so the popup
        // appears to open from the screen centre.
        overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
        // Bundle.getInt returns 0 for a missing key. No case in the switch matches 0, so a launch
        // without EXTRA_DIALOG_ID falls to the default branch, which finishes the activity.
        this.currentDialog = getIntent().getExtras().getInt(EXTRA_DIALOG_ID);
        this.handlerPopupGUI = new ANWPopupHandler();
        switch (this.currentDialog) {
            case R.id.dialog_choose_country:
                setContentView(R.layout.dialog_layout);
                showDialogChooseCountry();
                break;
            case R.id.dialog_choose_country_ddi:
                setContentView(R.layout.dialog_layout);
                showDialogChooseCountryDDI();
                break;
            case R.id.dialog_dial_from_another_phone:
                setContentView(R.layout.dialog_layout);
                showDialogDialFromPhone();
                break;
            case R.id.dialog_conference:
                setContentView(R.layout.dialog_conference);
                showDialogConference();
                break;
            // The get-called and call-attendee dialogs call setContentView themselves, because
            // they are also opened from inside other dialogs and must replace whatever body is
            // already on screen.
            case R.id.dialog_get_called:
                showDialogGetCalled();
                break;
            case R.id.dialog_call_attendee:
                showDialogCallAttendee();
                break;
            case R.id.dialog_participant:
                setContentView(R.layout.dialog_participant_layout);
                // The participant panel uses its own layout rather than dialog_layout and takes
                // the user ID from the intent extras.
                showDialogParticipant(getIntent().getExtras().getString(EXTRA_DIALOG_PARTICIPANT_USER_ID));
                break;
            case R.id.dialog_open_private_chat:
                setContentView(R.layout.dialog_layout);
                showDialogOpenPrivateChat();
                break;
            case R.id.dialog_confirm_exit:
                setContentView(R.layout.dialog_layout);
                showDialogConfirmExit();
                break;
            case R.id.dialog_update_username:
                setContentView(R.layout.dialog_layout);
                showDialogUpdateUserName(getIntent().getStringExtra(EXTRA_DIALOG_PARTICIPANT_USER_ID));
                break;
            case R.id.dialog_invite_an_attendee:
                ANWDebug.log(TAG, "DIALOUT DISABLE = " + ANWConference.getInstance().dialoutIsDisabled());
                setContentView(R.layout.dialog_layout);
                // Both flags are read at launch. With dial-out disabled or the conference locked,
                // the invite list offers only the e-mail option.
                showDialogInviteAttendee(ANWConference.getInstance().dialoutIsDisabled(),
                        ANWConference.getInstance().isLockState());
                break;
            case R.id.dialog_compatibility_check:
                setContentView(R.layout.dialog_layout);
                // The text shown by the compatibility popup travels in the intent's action string,
                // not in an extra.
                showDialogCompatibilityCheck(getIntent().getAction());
                break;
            case R.id.dialog_reach_audio_conf:
                ANWDebug.log("ANWPopupActivity", "Dial out disabled = " + ANWConference.getInstance().dialoutIsDisabled());
                setContentView(R.layout.dialog_layout);
                // There are three outcomes. If the conference is locked and the user is not a
                // moderator, a locked notice is shown. Otherwise, if dial-out is allowed, the dial
                // or get-called choice list is shown; if dial-out is disabled, the
                // dial-from-another-phone numbers are shown. Example: locked with a moderator user
                // and dial-out enabled gives the choice list.
                if (ANWConference.getInstance().isLockState() && !ANWConference.getInstance().userIsModerator())
                    this.showDialogConferenceLocked();

                else
                    if (!ANWConference.getInstance().dialoutIsDisabled()) showDialogReachAudioConf();
                    else showDialogDialFromPhone();
                break;

            case R.id.dialog_recording:
                ANWDebug.log(TAG, "Recording already enabled:");
                setContentView(R.layout.dialog_layout);
                showRecordingAlreadyStarted();
                break;
            // The settings dialog sets its own content view inside showDialogSettings.
            case R.id.dialog_settings:
                showDialogSettings();
                break;
            default:
                // Reached for a missing or unknown dialog id. A stack trace is printed to show the
                // caller, then the empty activity closes.
                ANWDebug.log("ANWPopupActivity", "NEVER BE HERE DON't forget EXTRA DIALOG ID");
                new Throwable().printStackTrace();
                this.finish();
                break;
        }
        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addOrdersListener in onCreate, so the controller no longer holds a listener
        // that posts to this finished activity's handlers.
        super.onDestroy();
        ANWController.getInstance().removeOrdersListener(
                this.listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, other keys are handled normally
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key means a popup can be dismissed only by one of its buttons, a
            // list choice or a controller event.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set the title of the popup
     *
     * @param resourceTitle Resource Integer
     */
    private final void setDialogTitle(int resourceTitle) {
        // Any error, such as a layout without dialog_title making findViewById return null, is
        // logged instead of aborting the dialog build.
        try {
            TextView tv = (TextView) this.findViewById(R.id.dialog_title);
            tv.setText(resourceTitle);
            tv.setTypeface(TYPEFACE_ROBOTO_BOLD);
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Set the view for negative button (e.g. cancel)
     *
     * @param resourceText  Resource Integer
     * @param clickListener an {@link OnClickListener onClickListener}
     */
    private final void setDialogNegativeButton(int resourceText, OnClickListener clickListener) {
        // The button row is made visible here, so only the buttons a dialog configures are shown.
        // The listener is only stored, and onClickDialogButton runs it later.
        try {
            TextView tv = (TextView) this.findViewById(R.id.dialog_button_left);
            tv.setText(resourceText);
            tv.setTypeface(TYPEFACE_ROBOTO_BOLD);
            View v = this.findViewById(R.id.dialog_layout_button_left);
            v.setVisibility(View.VISIBLE);
            negativeButtonListener = clickListener;
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Set the view for positive button (e.g. OK)
     *
     * @param resourceText  Resource Integer
     * @param clickListener an {@link OnClickListener onClickListener}
     */
    private final void setDialogPositiveButton(int resourceText, OnClickListener clickListener) {
        // Same as the negative button but for the right-hand slot. Dialogs use it for confirming
        // actions, and a listener that calls setResult decides what the caller receives.
        try {
            TextView tv = (TextView) this.findViewById(R.id.dialog_button_right);
            tv.setText(resourceText);
            tv.setTypeface(TYPEFACE_ROBOTO_BOLD);
            View v = this.findViewById(R.id.dialog_layout_button_right);
            v.setVisibility(View.VISIBLE);
            positiveButtonListener = clickListener;
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Set the view for neutral button (e.g. OK)
     *
     * @param resourceText     Resource Integer
     * @param clickListener an {@link OnClickListener onClickListener}
     */

    private final void setDialogNeutralButton(int resourceText, OnClickListener clickListener) {
        // The centre slot. Single-button dialogs use it for OK or Cancel.
        try {
            TextView tv = (TextView) this.findViewById(R.id.dialog_button_center);
            tv.setText(resourceText);
            tv.setTypeface(TYPEFACE_ROBOTO_BOLD);
            View v = this.findViewById(R.id.dialog_layout_button_center);
            v.setVisibility(View.VISIBLE);
            neutralButtonListener = clickListener;
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /******************************************************** DIALOG_PARTICIPANT OBSERVERS **********************************************************/

    /**
     * Handler of thread message
     */
    private class ANWParticipantHandler extends Handler {
        /**
         * The Handler is created on the thread that builds the dialog, so these updates to the
         * participant panel run there, whatever thread the listener was called on.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // All three events end in refreshParticipantDialog. It redraws the panel and
                // finishes the popup when the user is no longer in the participant list, so a
                // removal needs no separate branch.
                case R.id.iuOrderReceived:
                case R.id.ruOrderReceived:
                case R.id.userMerged:
                    ANWPopupActivity.this.refreshParticipantDialog();
                    break;
                case R.id.closeActionsViews:
                    ANWPopupActivity.this.closeActionsViews();
                    break;
                case R.id.closeParticipantView:
                    // A message with a user ID closes the panel only when it shows that user.
                    // Without one, the participant panel closes unconditionally.
                    if (msg.obj != null) {
                        ANWPopupActivity.this.closeParticipantView((String) msg.obj);
                    } else {
                        ANWPopupActivity.this.closeParticipantView();
                    }
                    break;
                default:
                    break;
            }
            // The base Handler.handleMessage does nothing, so calling it after the switch has no
            // effect on the result.
            super.handleMessage(msg);
        }
    }

    /**
     * Handler of thread message
     */
    private class ANWPopupHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Any other message id is ignored.
            switch (msg.what) {
                case R.id.closeSession:
                    closeSession();
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * listener ON new events
     */
    private class ANWParticipantOrderListeners implements ANWOrdersListener {
        @Override
        public void iUOrderReceived(String userID) {
            // The event is forwarded when the ID matches either the participant's web user ID or
            // the audio user ID, so changes to a phone leg linked to this user also refresh the
            // panel.
            if (ANWPopupActivity.this.handlerParticipantGUI != null &&
                    ANWPopupActivity.this.listeningIUOrder && (userID.equals(ANWPopupActivity.this.participant.getUserID()) ||
                    userID.equals(ANWPopupActivity.this.participant.getAudioUserID())))
                ANWPopupActivity.this.handlerParticipantGUI.sendEmptyMessage(R.id.iuOrderReceived);
        }

        @Override
        public void userMerged(String userID, String doNotUseAudioUserID) {
            // Uses the same matching as iUOrderReceived. The second argument is ignored, and only
            // the first ID is compared.
            if (ANWPopupActivity.this.handlerParticipantGUI != null &&
                    ANWPopupActivity.this.listeningIUOrder && (userID.equals(ANWPopupActivity.this.participant.getUserID()) ||
                    userID.equals(ANWPopupActivity.this.participant.getAudioUserID())))
                ANWPopupActivity.this.handlerParticipantGUI.sendEmptyMessage(R.id.userMerged);
        }

        @Override
        public void removeUser(String userID) {
            // Matching is delegated to the participant's isUserOfID rather than comparing the two
            // IDs here.
            if (ANWPopupActivity.this.handlerParticipantGUI != null &&
                    ANWPopupActivity.this.listeningIUOrder && ANWPopupActivity.this.participant.isUserOfID(userID))
                ANWPopupActivity.this.handlerParticipantGUI.sendEmptyMessage(R.id.ruOrderReceived);
        }

        @Override
        public void closeActionsViews() {
            // Forwarded only while a participant handler exists. closeActionsViews then finishes
            // only the participant dialog.
            if (ANWPopupActivity.this.handlerParticipantGUI != null)
                ANWPopupActivity.this.handlerParticipantGUI.sendEmptyMessage(R.id.closeActionsViews);
        }

        @Override
        public void closeParticipantView() {
            // Goes through the handler so that the finish runs on the handler's thread.
            if (ANWPopupActivity.this.handlerParticipantGUI != null)
                ANWPopupActivity.this.handlerParticipantGUI.sendEmptyMessage(R.id.closeParticipantView);
        }

        @Override
        public void closeParticipantView(String userID) {
            if (ANWPopupActivity.this.handlerParticipantGUI != null) {
                // Message.obtain takes a message from the pool already targeted at the handler.
                // The user ID rides in obj, so the handler can tell this targeted close from the
                // plain one.
                Message msg = Message.obtain(ANWPopupActivity.this.handlerParticipantGUI, R.id.closeParticipantView);
                msg.obj = userID;
                ANWPopupActivity.this.handlerParticipantGUI.sendMessage(msg);
            }
        }

        @Override
        public void sessionClosed() {
            // Always available because handlerPopupGUI is created in onCreate for every dialog
            // type.
            if (ANWPopupActivity.this.handlerPopupGUI != null)
                ANWPopupActivity.this.handlerPopupGUI.sendEmptyMessage(R.id.closeSession);
        }

        // Not relevant
        @Override
        public void loginResultBadCredentials() {
        }

        @Override
        public void connexionFailed() {
        }

        @Override
        public void exit() {
            // Finishes directly from the callback, without posting through a handler.
            ANWPopupActivity.this.finish();
        }

        @Override
        public void loginResultLoginError(String message) {
        }

        @Override
        public void loginResultWaitModerator(String message) {
        }

        @Override
        public void loginResultConferenceNotOpened() {
        }

        @Override
        public void meetingRightsUpdated(ANWChatRights chatRights, int viewingRights, boolean dialoutDisabled) {
        }

        @Override
        public void compatibilityCheckedError(String message) {
        }

        @Override
        public void clearChatMessages() {
        }

        @Override
        public void currentSlideUpdated() {
        }

        @Override
        public void slideThumbnailUpdated() {
        }

        @Override
        public void annotationAdded(ANWAnnotation annotation, boolean doRedraw) {

        }

        @Override
        public void annotationDeleted(String contentID, String annotationID) {
        }

        @Override
        public void appShareStarted() {
        }

        @Override
        public void appShareStopped() {
        }

        @Override
        public void userIsNowModerator(boolean isModerator) {
        }

        @Override
        public void conferenceControlsUpdated() {
        }

        @Override
        public void userConnected(String userID) {
        }

        @Override
        public void drawCursor(ANWCursorMovement cursorMovement) {
        }

        @Override
        public void appShareUpdated(ANWAppShareData shareData) {
        }

        @Override
        public void chatMessageUpdated(String userID, String message, String recipientId, String recipient2Id, boolean isPrivateMessage, boolean isToModerators, boolean isToPresenters) {
        }

        @Override
        public void showJoinCall() {
        }

        @Override
        public void audioMuted(boolean value) {
        }

        @Override
        public void audioLocked(boolean value) {
        }

        @Override
        public void initOK() {
        }

        @Override
        public void pairingCodeUpdated(String pairingCode) {
        }

        @Override
        public void userRoleSetted(String userRole) {
        }

        @Override
        public boolean applicationIsInBackground() {
            // Reports foreground to the controller unconditionally while this popup's listener is
            // registered.
            return false;
        }

        @Override
        public void loginResultConnectedToConference() {
        }

        @Override
        public void loginResultConnectionProblem() {
        }

        @Override
        public void audioOnHold(boolean audioOnHold) {
        }

        @Override
        public void showRecording() {
        }

        @Override
        public void recordingStateUpdated(int recordState, int recordType) {
        }

        @Override
        public void slideThumbnailAdded() {
        }

        @Override
        public void uploadProgress(long uploaded, Long length) {
        }

    }

    /**
     * Runs when the session ends, so no popup stays on screen over a closed session.
     */
    private void closeSession() {
        ANWDebug.log(TAG, "Session closed on close popup");
        this.finish();
    }

    /**
     * Only the participant dialog reacts. Other popups stay open when action views are closed.
     */
    public void closeActionsViews() {
        switch (this.currentDialog) {
            case R.id.dialog_participant:
                this.finish();
                break;
        }
    }

    /**
     * Same rule as closeActionsViews: other dialog types ignore the request.
     */
    public void closeParticipantView() {
        switch (this.currentDialog) {
            case R.id.dialog_participant:
                this.finish();
                break;
        }
    }

    /**
     * Only the web user ID is compared here, not the audio user ID. A request for another user
     * leaves the panel open.
     */
    public void closeParticipantView(final String userID) {
        if (this.participant != null &&
                this.participant.getUserID().equals(userID))
            this.closeParticipantView();
    }

    /******************************************************** GLOBAL OBSERVERS **********************************************************/

    public final void onClickDialogButton(final View button) {
        // Shared click handler for the dialog button rows. It takes the clicked View, the shape
        // Android's XML onClick attribute expects.
        try {
            // Whichever button was hit, the stored listener runs first and the popup then
            // finishes, so any setResult inside the listener is in place before the result is
            // delivered.
            switch (button.getId()) {
                case R.id.dialog_layout_button_left:
                    if (this.negativeButtonListener != null) {
                        ANWDebug.log(TAG, "Cancel button clicked");
                        this.negativeButtonListener.onClick(button);
                    }
                    break;
                case R.id.dialog_layout_button_right:
                    if (this.positiveButtonListener != null) {
                        ANWDebug.log(TAG, "OK button clicked");
                        this.positiveButtonListener.onClick(button);
                    }
                    break;
                case R.id.dialog_layout_button_center:
                    if (this.neutralButtonListener != null) {
                        ANWDebug.log(TAG, "Center button clicked");
                        this.neutralButtonListener.onClick(button);
                    }
                    break;
                case R.id.dialog_participant_layout_button_center:
                    // The participant panel's centre button drops the listener at once rather than
                    // waiting for onDestroy; the finish below still closes the panel.
                    ANWController.getInstance().removeOrdersListener(
                            this.listener);
                    break;
            }

            // Also reached for ids the switch does not match. An exception from a listener skips
            // this line and leaves the popup open.
            this.finish();
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Dialog asking about audio join way : dial or get called
     * <p/>
     * <hr>
     * <p/>
     */
    private void showDialogReachAudioConf() {
        // Builds a list popup with a cancel button. Picking a row swaps this activity's content to
        // the chosen audio dialog instead of starting a new popup.
        try {
            this.setDialogTitle(R.string.dialog_reach_audio_conf_title);
            this.setDialogNeutralButton(R.string.dialog_cancel, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the result is set here. onClickDialogButton finishes the popup after
                    // this listener returns.
                    setResult(RESULT_CANCELED);
                }
            });
            // With attachToRoot true, inflate returns the parent dialog_layout group, so the list
            // is then found inside that parent.
            View layoutList = LayoutInflater.from(this).inflate(R.layout.dialog_list,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            ListView lv = (ListView) layoutList.findViewById(R.id.dialog_list);
            // Each string from dialog_reach_audio_conf_options becomes one row, laid out with
            // dialog_list_text_row.
            ArrayAdapter<String> array = new ArrayAdapter<String>(this,
                    R.layout.dialog_list_text_row, R.id.dialog_list_text_row,
                    this.getResources().getStringArray(R.array.dialog_reach_audio_conf_options));
            lv.setAdapter(array);
            lv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Row 0 leads to the dial-in numbers and row 1 to the call-back form, so the
                    // order of the string array must match these positions.
                    if (position == 0) ANWPopupActivity.this.showDialogDialFromPhone();
                    else if (position == 1) ANWPopupActivity.this.showDialogGetCalled();
                }
            });
        } catch (NotFoundException e) {
            // Only a missing resource is caught here. Other exceptions propagate to onCreate.
            ANWDebug.log("ANWPopupActivity", e.toString());
        }
    }


    /**
     * dialog in which:<br>
     * - you choose the country among whome the user can have a call<br>
     * - you give the phone number where take the call<br>
     * <hr>
     * <p/>
     */
    private void showDialogGetCalled() {
        try {
            // Set before anything else, so that initDDIPhoneNumberList's callback and
            // countrySelected use the get-called branch and the "AKD_SP_CALLME_CC" preference key.
            this.currentDialog = R.id.dialog_get_called;
            // Replaces the current body, which matters when the reach-audio list opens this form.
            this.setContentView(R.layout.dialog_layout);
            this.setDialogTitle(R.string.dialog_get_called_title);
            // A null listener makes Cancel just close the popup through onClickDialogButton.
            this.setDialogNegativeButton(R.string.dialog_cancel, null);
            this.setDialogPositiveButton(R.string.dialog_ok, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checked at click time, not when the dialog opens, so a conference locked in
                    // the meantime still blocks the request.
                    if (!ANWConference.getInstance().isLockState()) {
                        // countrySelected is null until a country is restored or picked; the user
                        // is then told that no country is selected and no call is requested. The
                        // throw makes onClickDialogButton skip its finish, so the popup stays open.
                        if (ANWPopupActivity.this.countrySelected == null) {
                            ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.no_country_selected);
                            throw new IllegalStateException("No country selected");
                        }
                        ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.wait_for_call_back);
                        final String countryCode = ANWPopupActivity.this.countrySelected.getCountryPrefixID();
                        String phone = ((EditText) ANWPopupActivity.this.findViewById(R.id.dialog_get_called_number_edit)).getText().toString();
                        SharedPreferences sp = ANWPopupActivity.this.getSharedPreferences("AKD_SP", Context.MODE_PRIVATE);
                        // The typed number is saved before the request is sent, so it is prefilled
                        // next time even if the request fails. commit writes synchronously.
                        sp.edit().putString("AKD_SP_CALLME_NUMBER", phone).commit();
                        ANWController.getInstance().sendCallMeBackRequest(countryCode, phone);

                    } else {
                        ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.dialog_dial_status_locked);
                    }
                }
            });
            // The form is inflated after the buttons are set, since the title and button rows
            // already belong to dialog_layout.
            LayoutInflater.from(this).inflate(R.layout.dialog_get_called, (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            // Restores the last country saved for this dialog once the DDI list has loaded. That
            // also sets countrySelected, which the OK button needs.
            this.initDDIPhoneNumberList();
            SharedPreferences sp = this.getSharedPreferences("AKD_SP", Context.MODE_PRIVATE);
            // An empty saved value leaves the number field as the layout defines it.
            String toLoadNumber = sp.getString("AKD_SP_CALLME_NUMBER", "");
            if (!toLoadNumber.equals("")) {
                EditText et = (EditText) this.findViewById(R.id.dialog_get_called_number_edit);
                et.setText(toLoadNumber);
            }
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    private void showDialogConferenceLocked() {
        try {
            // Switching the dialog id also changes how later events and country restores treat
            // this popup.
            this.currentDialog = R.id.dialog_conference_locked;
            this.setContentView(R.layout.dialog_layout);
            this.setDialogTitle(R.string.dialog_dial_status_locked_title);
            this.setDialogNeutralButton(R.string.dialog_ok, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // RESULT_OK tells the launching screen the notice was acknowledged;
                    // onClickDialogButton then finishes the popup.
                    setResult(RESULT_OK);
                }
            });
            View layoutList = LayoutInflater.from(this).inflate(R.layout.dialog_text,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            // The text view is found inside the returned parent group, because inflate with
            // attachToRoot true returns the parent, not the new view.
            TextView tv = (TextView) layoutList.findViewById(R.id.dialog_text);
            tv.setText(R.string.dialog_dial_status_locked_instruction);
        } catch (Exception e) {
            ANWDebug.log("ANWPopupActivity", e.toString());
        }
    }

    /**
     * dialog in which:<br>
     * - you choose the country where to call<br>
     * - you give the phone number to call<br>
     * <hr>
     * <p/>
     */
    private final void showDialogCallAttendee() {
        try {
            // Set first, so that the country restore and countrySelected use the call-attendee
            // branch and the "AKD_SP_ATTENDEE_CC" key.
            this.currentDialog = R.id.dialog_call_attendee;
            this.setContentView(R.layout.dialog_layout);
            this.setDialogTitle(R.string.dialog_call_attendee_title);
            this.setDialogNegativeButton(R.string.dialog_cancel, null);
            this.setDialogPositiveButton(R.string.dialog_ok, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds the dial-out request from the selected country's prefix ID, the typed
                    // number and name, and whether the invitee joins as moderator.
                    final String countryCode = ANWPopupActivity.this.countrySelected.getCountryPrefixID();
                    ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.wait_for_call_in_progress);
                    String phone = ((EditText) ANWPopupActivity.this.findViewById(R.id.dialog_call_attendee_number_edit)).getText().toString();
                    String name = ((EditText) ANWPopupActivity.this.findViewById(R.id.dialog_call_attendee_name_edit)).getText().toString();
                    boolean asModerator = ((CheckBox) ANWPopupActivity.this.findViewById(R.id.dialog_call_attendee_moderator)).isChecked();
                    ANWController.getInstance().sendCallAttendeeRequest(countryCode, phone, name, asModerator);
                }
            });
            // Inflated before the checkbox is looked up, because the checkbox lives in this body
            // layout.
            LayoutInflater.from(this).inflate(R.layout.dialog_call_attendee, (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            CheckBox cb = (CheckBox) findViewById(R.id.dialog_call_attendee_moderator);
            if (cb != null) {
                // default checkbox value
                cb.setChecked(true);
                for (ANWUser user : ANWConference.getInstance().getParticipantsList()
                        .toArray(new ANWUser[ANWConference.getInstance().getParticipantsList().size()]))
                    if (user.isModerator() && !ANWUtil.isEmpty(user.getAudioUserID())) {
                        cb.setChecked(false);
                        break;
                    }
            }
            // Runs last, after the form exists, so the restored country can fill the dropdown and
            // prefix views.
            this.initDDIPhoneNumberList();
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    public final void onClickDialogGetCalled(final View view) {
        // Click handler for the call and dial forms. Each case either opens a sub-popup for a
        // result or starts a phone call.
        try {
            ANWDebug.log(TAG, "Click");
            switch (view.getId()) {
                // Opens a country chooser in a new instance of this activity. The country name
                // comes back through onActivityResult under the same request code.
                case R.id.dialog_get_called_country_dropdown:
                    //start a new intent which will return the selected country
                    Intent i = new Intent(this, ANWPopupActivity.class);
                    i.putExtra(EXTRA_DIALOG_ID, R.id.dialog_choose_country);
                    startActivityForResult(i, R.id.dialog_choose_country);
                    break;
                // Uses the same chooser and request code as the get-called dropdown.
                // onActivityResult then uses currentDialog to tell which form to fill.
                case R.id.dialog_call_attendee_country_dropdown:
                    //start a new intent which will return the selected country
                    i = new Intent(this, ANWPopupActivity.class);
                    i.putExtra(EXTRA_DIALOG_ID, R.id.dialog_choose_country);
                    startActivityForResult(i, R.id.dialog_choose_country);
                    break;
                case R.id.dialog_call_attendee_addressbook_image:
                    String code = ((TextView) this.findViewById(R.id.dialog_call_attendee_country_dropdown)).getText().toString();
                    // The address book is offered only once the country dropdown shows text, so
                    // onActivityResult can strip that country's prefix from the picked number.
                    if (ANWUtil.isEmpty(code)) {
                        ANWController.getInstance().showMessage(this, R.string.no_country_selected);
                        break;
                    }
                    try {
                        // Picks a single phone row, so the returned URI points at one number with
                        // its display name.
                        Intent contact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contact, R.id.getContentToAddressBook);
                    } catch (ActivityNotFoundException e) {
                        ANWController.getInstance().showMessage(this, R.string.no_activity_for_contact);
                    }
                    break;
                case R.id.dialog_dial_from_another_phone_step_1_country_dropdown:
                    Intent ii = new Intent(this, ANWPopupActivity.class);
                    // The DDI country chooser opens only after the DDI list has loaded. Otherwise
                    // the tap does nothing.
                    if (ANWConference.getInstance().getDDIPhoneNumberList(this) != null) {
                        ii.putExtra(EXTRA_DIALOG_ID, R.id.dialog_choose_country_ddi);
                        startActivityForResult(ii, R.id.dialog_choose_country_ddi);
                    }
                    break;
                case R.id.dialog_dial_from_another_phone_step_2_toll_button:
                    // The number comes from the tag that countrySelected stores on the toll view,
                    // not from its displayed text.
                    String tollNumber = (String) this.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll).getTag();
                    tollNumber = ANWUtil.checkPhoneNumber(tollNumber);
                    String pairing = ANWConference.getInstance().getPairingCode();
                    // The tel URL gets three values: the number, the PIN plus "%23", and the
                    // pairing code without its last character plus "%23", where %23 is the
                    // URL-encoded '#'. Example: pairing "12345" yields "1234%23".
                    i = new Intent(Intent.ACTION_CALL, Uri.parse(String.format(
                            this.getString(R.string.get_called_tel_url), tollNumber, ANWConstant.PIN + "%23",
                            pairing.substring(0, pairing.length() - 1) + "%23")));
                    ANWPopupActivity.this.startActivity(i);
                    System.out.println("TEL = " + tollNumber);
                    break;
                case R.id.dialog_dial_from_another_phone_step_2_toll_free_button:
                    // Same call flow as the toll button, but using the toll-free number that
                    // countrySelected stores as the toll-free view's tag.
                    tollNumber = (String) this.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free).getTag();
                    tollNumber = ANWUtil.checkPhoneNumber(tollNumber);
                    pairing = ANWConference.getInstance().getPairingCode();
                    i = new Intent(Intent.ACTION_CALL, Uri.parse(String.format(
                            this.getString(R.string.get_called_tel_url), tollNumber, ANWConstant.PIN + "%23",
                            pairing.substring(0, pairing.length() - 1) + "%23")));
                    ANWPopupActivity.this.startActivity(i);
                    System.out.println("TEL = " + tollNumber);
                    break;
            }
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Dialog showing the numbers, PIN and pairing code
     * to join the audio conference from another phone
     * <p/>
     * <hr>
     * <p/>
     */
    private void showDialogDialFromPhone() {
        try {
            // Set before the country restore, so countrySelected treats the saved value as a DDI
            // country code and the key "AKD_SP_DIALCC" is used.
            this.currentDialog = R.id.dialog_dial_from_another_phone;
            this.setContentView(R.layout.dialog_layout);
            this.setDialogTitle(R.string.dialog_dial_from_another_phone_title);
            // A null listener makes OK only close the popup.
            this.setDialogNeutralButton(R.string.dialog_ok, null);
            View viewBody = LayoutInflater.from(this).inflate(R.layout.dialog_dial_from_another_phone,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            TextView tv = (TextView) viewBody.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll);
            // Both number rows start with an empty number filled into their format string, and
            // countrySelected later fills in and shows the real numbers.
            tv.setText(String.format(this.getString(R.string.dialog_dial_from_another_phone_2_toll), ""));
            tv = (TextView) viewBody.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free);
            tv.setText(String.format(this.getString(R.string.dialog_dial_from_another_phone_2_toll_free), ""));
            tv = (TextView) viewBody.findViewById(R.id.dialog_dial_from_another_phone_step_3_pin);
            // The PIN is shown with a trailing '#', as it is keyed in on the phone.
            tv.setText(ANWConstant.PIN + "#");
            tv = (TextView) viewBody.findViewById(R.id.dialog_dial_from_another_phone_step_4_pairing);
            tv.setText(ANWConference.getInstance().getPairingCode());
            // Restores the last dial-in country once the DDI list loads, which fills the number
            // rows.
            initDDIPhoneNumberList();
        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    private final void showDialogConference() {
        try {
            // The meeting rights are taken once here, and the OK listener reads the rights that
            // have no checkbox from this object.
            ANWConference conf = ANWConference.getInstance();
            conf.getMeetingChatRights();
            ANWMeetingRights meetingRights = conf.getMeetingRights();

            this.currentDialog = R.id.dialog_dial_from_another_phone;
            this.setContentView(R.layout.dialog_layout);
            this.setDialogTitle(R.string.settings_title);
            // The map sends every right: the five communication and three content checkboxes, plus
            // annotate, print, save, view-unshared-content and both file-transfer rights passed
            // through unchanged from meetingRights.
            this.setDialogPositiveButton(R.string.dialog_ok, new OnClickListener() {
                @Override
                public void onClick(View view) {
                	Map<String, Object> map = new HashMap<String, Object>();
                	
                	map.put("ParticipantsCanUsePublicChat", (((CheckBox) findViewById(R.id.checkBoxPublicMessages)).isChecked()));
                	map.put("ParticipantsCanUsePrivateChat", (((CheckBox) findViewById(R.id.checkBoxPrivateMessages)).isChecked()));
                	map.put("ParticipantsCanChatToModerators", (((CheckBox) findViewById(R.id.checkBoxChatModerators)).isChecked()));
                	map.put("ParticipantsCanChatToPresenters", (((CheckBox) findViewById(R.id.checkBoxChatPresenters)).isChecked()));
                	map.put("ParticipantsCanDialToThemselves", (((CheckBox) findViewById(R.id.checkBoxParticipantDialOut)).isChecked()));
                	
                	map.put("ParticipantsCanAnnotateContent", (meetingRights.getParticipantsCanAnnotateContent()));
                	map.put("ParticipantsCanPrintContent", (meetingRights.getParticipantsCanPrintContent()));
                	map.put("ParticipantsCanSaveContent", (meetingRights.getParticipantsCanSaveContent()));
                	
                	map.put("ParticipantsCanViewParticipantList", (((CheckBox) findViewById(R.id.checkBoxListAttendees)).isChecked()));
                	map.put("ParticipantsCanViewContentList", (((CheckBox) findViewById(R.id.checkBoxListContent)).isChecked()));
                	map.put("ParticipantsCanViewThumbnails", (((CheckBox) findViewById(R.id.checkBoxViewThumbnails)).isChecked()));
                	map.put("ParticipantsCanViewContentNotBeingShared", (meetingRights.getParticipantsCanViewContentNotBeingShared()));
                	
                	map.put("ParticipantsCanUsePublicFileTransfer", (meetingRights.getParticipantsCanUsePublicFileTransfer()));
                	map.put("ParticipantsCanUsePrivateFileTransfer", (meetingRights.getParticipantsCanUsePrivateFileTransfer()));

                    ANWController.getInstance().sendMeetingRights(map);
                }
            });
            // Cancel closes without sending anything.
            this.setDialogNegativeButton(R.string.dialog_cancel, null);
            LayoutInflater.from(this).inflate(R.layout.dialog_conference, (ViewGroup) this.findViewById(R.id.dialog_layout), true);

            this.th = ((TabHost) this.findViewById(R.id.tabHost_conference));
            // TabHost.setup must run before addTab when the TabHost is taken from a layout rather
            // than hosted by a TabActivity.
            this.th.setup();
            this.th.setOnTabChangedListener(this);

            // Each tab shows the view with the given id inside dialog_conference as its content.
            this.addTab(getString(R.string.settings_tab_communication), R.id.tab1);
            this.addTab(getString(R.string.settings_tab_content), R.id.tab2);

            // The checkboxes are filled only when the rights finish loading. On failure they keep
            // the states the layout gives them.
            ANWConference.getInstance().initMeetingRights(this,
            		new ANWCallbackEvent() {
						
						@Override
						public void onFinish() {
							ANWMeetingRights inputMeetingRights = ANWConference.getInstance().getMeetingRights();
							
							((CheckBox) ANWPopupActivity.this.findViewById(R.id.checkBoxPublicMessages)).setChecked(inputMeetingRights.getParticipantsCanUsePublicChat());
							((CheckBox) ANWPopupActivity.this.findViewById(R.id.checkBoxPrivateMessages)).setChecked(inputMeetingRights.getParticipantsCanUsePrivateChat());
							((CheckBox) ANWPopupActivity.this.findViewById(R.id.checkBoxChatModerators)).setChecked(inputMeetingRights.getParticipantsCanChatToModerators());
							((CheckBox) ANWPopupActivity.this.findViewById(R.id.checkBoxChatPresenters)).setChecked(inputMeetingRights.getParticipantsCanChatToPresenters());
							((CheckBox) ANWPopupActivity.this.findViewById(R.id.checkBoxParticipantDialOut)).setChecked(inputMeetingRights.getParticipantsCanDialToThemselves());

							((CheckBox) ANWPopupActivity.this.findViewById(R.id.checkBoxListAttendees)).setChecked(inputMeetingRights.getParticipantsCanViewParticipantList());
							((CheckBox) ANWPopupActivity.this.findViewById(R.id.checkBoxListContent)).setChecked(inputMeetingRights.getParticipantsCanViewContentList());
							((CheckBox) ANWPopupActivity.this.findViewById(R.id.checkBoxViewThumbnails)).setChecked(inputMeetingRights.getParticipantsCanViewThumbnails());
						}
						
						@Override
						public void onFailed() {
						}
					});
        } catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    /**
     * dialog says that a record of audio or web is already started
     * <br> propose to stop other and then start audio/web
     * <hr>
     * <p/>
     */
    private void showRecordingAlreadyStarted() {
        try {

            // The recording popup uses the shared dialog_layout with a static dialog_recording
            // body.
            this.currentDialog = R.id.dialog_recording;
             this.setContentView(R.layout.dialog_layout);
            this.setDialogTitle(R.string.dialog_recording_title);

            this.setDialogPositiveButton(R.string.dialog_ok, new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ANWDebug.log(TAG, "Stop audio and start web+audio");
                    // OK asks the controller to change the recording type; Cancel just closes.
                    ANWController.getInstance().changeRecordingType();
                }
            });
            this.setDialogNegativeButton(R.string.dialog_cancel, null);
            LayoutInflater.from(this).inflate(R.layout.dialog_recording,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    /**
     * Maps the current dialog to its preference key for the saved country. Any other dialog yields
     * null.
     */
    private String getSharedPreferenceCountryCodeConstant() {
        String result = null;
        try {
            switch (this.currentDialog) {
                case R.id.dialog_call_attendee:
                    result = "AKD_SP_ATTENDEE_CC";
                    break;
                case R.id.dialog_dial_from_another_phone:
                    result = "AKD_SP_DIALCC";
                    break;
                case R.id.dialog_get_called:
                    result = "AKD_SP_CALLME_CC";
                    break;
            }
        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
            result = null;
        }
        return result;
    }

    /*
     * Loads the DDI numbers, then restores the country last selected in this dialog
     */
    private void initDDIPhoneNumberList() {
        // The saved country is applied only after the DDI list loads. The key is resolved in the
        // callback, so it follows currentDialog at that moment.
        ANWConference.getInstance().getDDIPhoneNumberList(this,
                new ANWCallbackEvent() {
                    @Override
                    public void onFinish() {
                        SharedPreferences sp = ANWPopupActivity.this.getSharedPreferences("AKD_SP",
                                Context.MODE_PRIVATE);
                        String countryCode = sp.getString(getSharedPreferenceCountryCodeConstant(),
                                "");
                        if (!ANWUtil.isEmpty(countryCode)) countrySelected(countryCode);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    /**
     * Set the country selected to do the call back (DDI number)
     *
     * @param source Country code (DDI dialog) or name of the country selected
     */
    private final void countrySelected(String source) {
        // The meaning of source depends on the dialog: a country code for dial-from-phone, and a
        // country name for get-called and call-attendee. These match what the DDI chooser and the
        // country chooser return.
        if (this.currentDialog == R.id.dialog_dial_from_another_phone) {
            List<ANWDDIPhoneNumber> ddiPhoneNumbers = ANWConference.getInstance().getDDIPhoneNumberFromCountryCode(source);
            // With no numbers for the code, nothing is shown and the choice is not saved, because
            // the save at the end is never reached.
            if (ddiPhoneNumbers == null || ddiPhoneNumbers.size() == 0) return;
            int len = ddiPhoneNumbers.size();
            String country = "";
            TextView tollFree = (TextView) this.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free);
            TextView toll = (TextView) this.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll);
            ANWDDIPhoneNumber ddiPhoneNumber;
            // All number rows and call buttons are hidden first, so a country without a toll-free
            // or toll entry leaves that row hidden.
            tollFree.setVisibility(View.GONE);
            toll.setVisibility(View.GONE);
            this.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free_button).setVisibility(View.GONE);
            this.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_button).setVisibility(View.GONE);
            // The first entry supplies the country label. Each later entry overwrites the row of
            // its type. Example: entries FRE a, other b, other c show toll-free a and toll c.
            for (int i = 0; i < len; i++) {
                ddiPhoneNumber = ddiPhoneNumbers.get(i);
                if (i == 0) {
                    country = String.format("%1$s (%2$s)", ddiPhoneNumber.getCountry(), ddiPhoneNumber.getCountryCode());
                    ((TextView) this.findViewById(R.id.dialog_dial_from_another_phone_step_1_country_dropdown)).setText(country);
                }
                if ("FRE".equalsIgnoreCase(ddiPhoneNumber.getType())) {
                    tollFree.setText(String.format(this.getString(R.string.dialog_dial_from_another_phone_2_toll_free),
                            ddiPhoneNumber.getPhoneNumber()));
                    tollFree.setVisibility(View.VISIBLE);
                    tollFree.setTag(ddiPhoneNumber.getPhoneNumber());
                    // The call buttons appear only off tablets. The number text is shown either
                    // way.
                    if (!ANWCompatibilityActivity.isTablet)
                        this.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free_button).setVisibility(View.VISIBLE);
                } else {
                    toll.setText(String.format(this.getString(R.string.dialog_dial_from_another_phone_2_toll),
                            ddiPhoneNumber.getPhoneNumber()));
                    toll.setVisibility(View.VISIBLE);
                    // The raw number is stored as the tag, and the call buttons in
                    // onClickDialogGetCalled read it from there.
                    toll.setTag(ddiPhoneNumber.getPhoneNumber());
                    if (!ANWCompatibilityActivity.isTablet)
                        this.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_button).setVisibility(View.VISIBLE);
                }
            }
        } else if (this.currentDialog == R.id.dialog_get_called) {
            // Looks up the country by name, then shows "name (prefix)" in the dropdown and the
            // prefix next to the number field.
            this.countrySelected = ANWCountryCodes.getCountryCodes(source);
            ((TextView) this.findViewById(R.id.dialog_get_called_country_dropdown)).setText(String.format("%1$s (%2$s)",
                    this.countrySelected.getCountryName(), this.countrySelected.getCountryPrefix()));
            ((TextView) this.findViewById(R.id.dialog_get_called_number_prefix)).setText(this.countrySelected.getCountryPrefix());
        } else if (this.currentDialog == R.id.dialog_call_attendee) {
            this.countrySelected = ANWCountryCodes.getCountryCodes(source);
            ((TextView) this.findViewById(R.id.dialog_call_attendee_country_dropdown)).setText(String.format("%1$s (%2$s)",
                    this.countrySelected.getCountryName(), this.countrySelected.getCountryPrefix()));
            ((TextView) this.findViewById(R.id.dialog_call_attendee_number_prefix)).setText(this.countrySelected.getCountryPrefix());

            //if the user write a full number that correspond to the country code, then
            if (this.countrySelected != null) {
                // A typed number that already starts with the country prefix has it removed.
                // Example: prefix "+44" and input "+44123" leave "123".
                String number = ((EditText) this.findViewById(R.id.dialog_call_attendee_number_edit)).getText().toString();
                if (!ANWUtil.isEmpty(number)) {
                    String countryCode = this.countrySelected.getCountryPrefix();
                    if (number.startsWith(countryCode)) {
                        number = number.substring(countryCode.length());
                        ((EditText) this.findViewById(R.id.dialog_call_attendee_number_edit)).setText(number);
                    }
                }
            }
        }
        // Saved under the key of the current dialog, so the next time this dialog opens the same
        // country is restored.
        SharedPreferences sp = this.getSharedPreferences("AKD_SP", Context.MODE_PRIVATE);
        sp.edit().putString(this.getSharedPreferenceCountryCodeConstant(), source).commit();
    }


    /**
     * get back informations from Pop up
     * when user finally chose country or the ok button has been clicked
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each sub-popup returns its answer as the result Intent's action string, so getAction
        // carries the value here.
        if (requestCode == R.id.dialog_choose_country && resultCode == RESULT_OK) {
            // The country chooser returns a country name. countrySelected then fills whichever
            // form currentDialog names.
            String countryName = data.getAction();
            this.countrySelected(countryName);
        } else if (requestCode == R.id.dialog_choose_country_ddi && resultCode == RESULT_OK) {
            // The DDI chooser returns a country code, used by the dial-from-phone branch of
            // countrySelected.
            String countrySelected = data.getAction();
            this.countrySelected(countrySelected);
        } else if (requestCode == R.id.dialog_update_username && resultCode == RESULT_OK) {
            // The rename popup returns the new name, applied to this panel's participant.
            this.updateUserName(data.getAction());
        } else if (requestCode == R.id.dialog_confirm_exit && resultCode == RESULT_OK) {
            // disconnect the user if provided
            this.disconnectUser(data.getAction().equals("1"));
            // After the disconnect, the login screen is started.
            ANWCompatibilityActivity.startLoginIntent(this);
        } else if (requestCode == R.id.getContentToAddressBook && resultCode == RESULT_OK) {
            // The URI from the contact picker identifies one phone row. Only its display name and
            // number columns are queried.
            Uri contactData = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cur = getContentResolver().query(contactData, projection, null, null, null);
            int columnNameIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int columnPhoneIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String name = "";
            String phone = "";
            // Only the first row is read. An empty cursor leaves both name and number empty.
            if (cur.moveToFirst()) {
                name = cur.getString(columnNameIndex);
                phone = cur.getString(columnPhoneIndex);
                // Spaces are removed so the prefix comparison below works on formatted numbers
                // such as "+44 123".
                phone = phone.replace(" ", "");
                ANWDebug.log(TAG, String.format("GET CONTACT FROM ADDRESS BOOK: %1$s,  %2$s", name, phone));
            }
            cur.close();

            //if the user write a full number that correspond to the country code, then
            if (this.countrySelected != null) {
                // The prefix is stripped with the same rule countrySelected uses for a typed
                // number.
                if (!ANWUtil.isEmpty(phone)) {
                    String countryCode = this.countrySelected.getCountryPrefix();
                    if (phone.startsWith(countryCode))
                        phone = phone.substring(countryCode.length());

                }
            }
            ((EditText) findViewById(R.id.dialog_call_attendee_number_edit)).setText(phone);
            ((EditText) findViewById(R.id.dialog_call_attendee_name_edit)).setText(name);
        } else {

            // Cancelled results and unknown request codes go to the base implementation.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //=========================================

    /**
     * Disconnect participant from conference
     *
     * @param wholeConf True = end the meeting for everyone
     */

    private void disconnectUser(boolean wholeConf) {
        // "*" targets the whole conference. Otherwise only this user's web user ID is
        // disconnected.
        try {
            if (wholeConf)
                ANWController.getInstance().userControlsDisconnect("*");
            else
                ANWController.getInstance().userControlsDisconnect(ANWConference.getInstance().getMyWebUserID());
            // Finishes the popup once the disconnect request is sent.
            this.finish();
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * display a popup for disconnect confirmation
     */
    private void showDialogConfirmExit() {
        try {
            // The body is attached to dialog_layout before the buttons are wired, because the OK
            // listener reads the checkbox from it.
            this.setDialogTitle(R.string.dialog_confirm_exit_title);
            final View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            // The "disconnect everyone" checkbox is hidden from non-moderators.
            if (!ANWConference.getInstance().userIsModerator())
                view.findViewById(R.id.dialog_exit_disconnect_all).setVisibility(View.GONE);
            this.setDialogPositiveButton(R.string.dialog_ok, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is returned as "1" or "0" in the action string. The launching
                    // instance's onActivityResult compares it with "1".
                    ANWPopupActivity.this.setResult(RESULT_OK, new Intent(((CheckBox) view.findViewById(R.id.dialog_exit_disconnect_all)).isChecked() ? "1" : "0"));
                }
            });
            this.setDialogNegativeButton(R.string.dialog_cancel, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ANWPopupActivity.this.setResult(RESULT_CANCELED);
                }
            });
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString(), ANWDebug.eSeverityType.ERROR);
        }
    }

    //=========================================

    /**
     * open a popup to choose which attendee you want to chat privately with
     */
    private void showDialogOpenPrivateChat() {
        try {
            // List popup of chat targets. Choosing a row returns that target's user ID.
            final ANWConference conf = ANWConference.getInstance();
            this.setDialogTitle(R.string.dialog_open_private_chat_title);
            this.setDialogNeutralButton(R.string.dialog_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                }
            });
            View layoutList = LayoutInflater.from(this).inflate(R.layout.dialog_list,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            ListView lv = (ListView) layoutList.findViewById(R.id.dialog_list);
            // List clicks do not go through onClickDialogButton, so this path calls setResult and
            // finish itself.
            lv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long rowId) {
                    ListAdapter adapter = ((ListAdapter) parent.getAdapter());
                    ANWUser user = (ANWUser) adapter.getItem(position);
                    // A user the rights do not allow is kept on screen and a toast explains, so
                    // the user can choose another row.
                    if (ANWConference.getInstance().privateChatAllowedWithThisUser(user)) {
                        // The returned user ID may be "-1" or "-2", which stand for the moderator
                        // and presenter group rows added below.
                        Intent returnIntent = new Intent(user.getUserID());
                        ANWPopupActivity.this.setResult(RESULT_OK, returnIntent);
                        ANWPopupActivity.this.finish();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                R.string.chat_panel_privatechatnotallowed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                    }
                }
            });
            ListAdapter adapter = new ANWParticipantAdapter(this, conf.getMyWebUserID(), true);
            List<ANWUser> listUsers = conf.getParticipantsList();
            ANWUser user;
            String myUserID = conf.getMyWebUserID();
            // The loop runs backwards, so a removal does not shift the entries still to be
            // visited.
            for (int i = listUsers.size() - 1; i >= 0; i--) {
                user = listUsers.get(i);
                // A participant without private-chat rights gets no individual users. Otherwise
                // the user's own entry and every user with a phone number are dropped.
                if (!conf.getMeetingChatRights().isPrivateChatAllowed() && conf.userIsParticipant()) {
                    listUsers.remove(user);
                } else if (myUserID.equals(user.getUserID()) ||
                        !ANWUtil.isEmpty(user.getPhone())) {
                    listUsers.remove(user);
                }
            }
            ((ANWParticipantAdapter) adapter).setParticipantModel(listUsers);
            // Group rows are added for non-participants always, and for participants only when the
            // chat rights allow them.
            ANWUser modUser = null, presUser = null;
            if (!conf.userIsParticipant() || conf.getMeetingChatRights().isChatToModeratorsAllowed()) {
                modUser = new ANWUser("-1");
                modUser.setUserName(this.getString(R.string.chat_list_invite_chat_moderators));
            }
            if (!conf.userIsParticipant() || conf.getMeetingChatRights().isChatToPresentersAllowed()) {
                presUser = new ANWUser("-2");
                presUser.setUserName(this.getString(R.string.chat_list_invite_chat_presenters));
            }
            if (modUser != null) listUsers.add(0, modUser);
            // The presenter row goes right after the moderator row when both exist. Example: both
            // allowed gives "-1", "-2", then the users.
            if (presUser != null) listUsers.add(modUser == null ? 0 : 1, presUser);
            // The adapter is set after the list is complete, so the rows appear in their final
            // order.
            lv.setAdapter((ListAdapter) adapter);
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    //========================

    /**
     * dialog displaying user information
     * actions lie on people rather Me
     */
    private void showDialogParticipant(String userID) {
        try {
            // The panel body is inflated into dialog_participant_layout_panel, and the fonts are
            // set before the user data is filled in.
            this.currentDialog = R.id.dialog_participant;
            LayoutInflater.from(this).inflate(R.layout.participant_panel,
                    (ViewGroup) this.findViewById(R.id.dialog_participant_layout_panel),
                    true);
            ((TextView) this.findViewById(R.id.dialog_participant_layout_title_username)).setTypeface(TYPEFACE_ROBOTO);
            ((TextView) this.findViewById(R.id.dialog_participant_layout_title_phone)).setTypeface(TYPEFACE_ROBOTO);
            ((TextView) this.findViewById(R.id.participant_panel_text_mute)).setTypeface(TYPEFACE_ROBOTO_BOLD);
            ((TextView) this.findViewById(R.id.participant_panel_text_hold)).setTypeface(TYPEFACE_ROBOTO_BOLD);
            ((TextView) this.findViewById(R.id.participant_panel_text_promote)).setTypeface(TYPEFACE_ROBOTO_BOLD);
            ((TextView) this.findViewById(R.id.participant_panel_text_drop)).setTypeface(TYPEFACE_ROBOTO_BOLD);
            ((TextView) this.findViewById(R.id.dialog_participant_button_cancel)).setTypeface(TYPEFACE_ROBOTO_BOLD);
            ((TextView) this.findViewById(R.id.participant_panel_text_sync)).setTypeface(TYPEFACE_ROBOTO);
            ((TextView) this.findViewById(R.id.partipant_panel_text_connect_time)).setTypeface(TYPEFACE_ROBOTO);
            // participant is assigned before listeningIUOrder and the handler, so listener
            // callbacks that pass those checks always find it set.
            this.participant = ANWConference.getInstance().getUser(userID, false);
            this.listeningIUOrder = true;
            this.handlerParticipantGUI = new ANWParticipantHandler();
            // Draws the panel once. Later events redraw it through refreshParticipantDialog.
            this.updateDialogParticipant();
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Update the user panel information
     */
    private final void updateDialogParticipant() {
        try {
            // Fills the name, arrival time, phone or sync text, and action states from the current
            // conference data.
            ANWConference conf = ANWConference.getInstance();
            TextView tv;
            tv = (TextView) this.findViewById(R.id.dialog_participant_layout_title_username);
            if (tv != null)
                tv.setText(this.participant.getUserName());
            tv = (TextView) this.findViewById(R.id.partipant_panel_text_connect_time);
            if (tv != null)
                tv.setText(this.participant.getArrival());
            // A user with neither an audio user ID nor a phone is web-only. The phone line is
            // hidden and audio actions are disabled.
            if (ANWUtil.isEmpty(this.participant.getAudioUserID()) && ANWUtil.isEmpty(this.participant.getPhone())) {
                tv = (TextView) this.findViewById(R.id.dialog_participant_layout_title_phone);
                if (tv != null)
                    tv.setVisibility(View.GONE);
                this.enableAudio(false);
                // On the user's own web-only panel, the sync text shows the pairing code so the
                // user can link a phone. For other users it is hidden.
                if (conf.getMyWebUserID().equals(this.participant.getUserID())) {
                    tv = (TextView) this.findViewById(R.id.participant_panel_text_sync);
                    if (tv != null) {
                        tv.setText(String.format(this.getString(R.string.participant_sync), conf.getPairingCode()));
                        tv.setVisibility(View.VISIBLE);
                    }
                } else
                    this.findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
            } else {
                // The linked audio user's phone is preferred, and the participant's own phone is
                // used when no audio user is found.
                ANWUser audioUser = conf.getUser(this.participant.getAudioUserID(), false);
                tv = (TextView) this.findViewById(R.id.dialog_participant_layout_title_phone);
                if (tv != null) {
                    String phone;
                    if (audioUser != null)
                        phone = audioUser.getPhone();
                    else
                        phone = this.participant.getPhone();
                    // SIP addresses are shown as "VoIP" rather than as the raw address.
                    tv.setText(phone.startsWith("sip:") ? "VoIP" : phone);
                    tv.setVisibility(View.VISIBLE);
                }
                // Mute and hold are enabled only for moderators, except the self-mute case in
                // enableAudio.
                this.enableAudio(conf.userIsModerator());
                this.findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
            }
            // Outside an audio conference the sync hint is always hidden, whatever the branches
            // above set.
            if (!conf.isAudioConference()) this.findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Refresh the UI if the user still exists
     * Otherwise, close partiticpant view
     */
    private void refreshParticipantDialog() {
        // Redraws the panel, then checks that the user is still listed. A match on the web user
        // ID, or on a non-empty audio user ID, keeps the panel open.
        try {
            if (this.participant != null) {
                ANWDebug.log(TAG, "Current user id: " + this.participant.getUserID());
                this.updateDialogParticipant();
                for (ANWUser user : ANWConference.getInstance().getParticipantsList()
                        .toArray(new ANWUser[ANWConference.getInstance().getParticipantsList().size()]))
                    if (this.participant != null &&
                            (this.participant.getUserID().equals(user.getUserID()) ||
                                    (!ANWUtil.isEmpty(this.participant.getAudioUserID()) && this.participant.getAudioUserID().equals(user.getAudioUserID())))) {
                        // The user is still in
                        return;
                    }
            }
            // The user is out
            this.finish();
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Sets the enabled and selected states of the mute, hold and promote actions. The enabled flag
     * comes from the caller and role rules.
     */
    private final void enableAudio(final boolean enabled) {
        try {
            View viewMute = this.findViewById(R.id.participant_panel_layout_action_mute);
            TextView tvMute = (TextView) this.findViewById(R.id.participant_panel_text_mute);
            ImageView imageMute = (ImageView) this.findViewById(R.id.participant_panel_image_mute);
            // Users may always mute themselves when they have an audio user ID and the participant
            // or presenter role. Every other case follows the enabled flag.
            if (this.participant.isMe() && this.participant.getAudioUserID() != null &&
                    (this.participant.isParticipant() || this.participant.isPresenter())) {
                viewMute.setEnabled(true);
                viewMute.setClickable(true);
                tvMute.setEnabled(true);
                imageMute.setEnabled(true);
            } else {
                viewMute.setEnabled(enabled);
                viewMute.setClickable(enabled);
                tvMute.setEnabled(enabled);
                imageMute.setEnabled(enabled);
            }

            // Hold always follows the enabled flag, with no self exception.
            View viewHold = this.findViewById(R.id.participant_panel_layout_action_hold);
            viewHold.setEnabled(enabled);
            viewHold.setClickable(enabled);
            TextView tvHold = (TextView) this.findViewById(R.id.participant_panel_text_hold);
            tvHold.setEnabled(enabled);
            ImageView imageHold = (ImageView) this.findViewById(R.id.participant_panel_image_hold);
            imageHold.setEnabled(enabled);

            // State is read from the linked audio user when one exists, otherwise from the
            // participant itself.
            ANWUser userAudio = this.participant != null && !ANWUtil.isEmpty(this.participant.getAudioUserID()) ?
                    ANWConference.getInstance().getUser(this.participant.getAudioUserID(), false) : this.participant;
            // While the audio user is moving, the labels and selection keep their previous state.
            if (userAudio != null && !userAudio.isMoving()) {
                if (userAudio.isMuted()) {
                    tvMute.setText(R.string.participant_action_demute);
                    // selected = action of undo
                    viewMute.setSelected(true);
                } else {
                    tvMute.setText(R.string.participant_action_mute);
                    viewMute.setSelected(false);
                }
                if (userAudio.isHoldOn()) {
                    tvHold.setText(R.string.participant_action_unhold);
                    // selected = action of undo
                    viewHold.setSelected(true);
                } else {
                    tvHold.setText(R.string.participant_action_hold);
                    viewHold.setSelected(false);
                }
            }
            if (this.participant != null) {
                // Promotion is enabled only when the role is not "0", the viewer is a moderator,
                // and the participant has no phone, so dial-in users cannot be promoted.
                boolean promoteEnabled = !this.participant.getUserRole().equals("0") && ANWConference.getInstance().userIsModerator() && ANWUtil.isEmpty(this.participant.getPhone());
                // Promote
                View viewPromote = this.findViewById(R.id.participant_panel_layout_action_promote);
                TextView tvPromote = (TextView) this.findViewById(R.id.participant_panel_text_promote);
                ImageView imagePromote = (ImageView) this.findViewById(R.id.participant_panel_image_promote);
                viewPromote.setEnabled(promoteEnabled);
                viewPromote.setClickable(promoteEnabled);
                tvPromote.setEnabled(promoteEnabled);
                imagePromote.setEnabled(promoteEnabled);
                // Role "1" shows "promote" unselected. Any other role shows "demote", selected
                // only when promotion is enabled.
                if (this.participant.getUserRole().equals("1")) {
                    tvPromote.setText(R.string.participant_action_promote);
                    viewPromote.setSelected(false);
                } else {
                    tvPromote.setText(R.string.participant_action_demote);
                    viewPromote.setSelected(promoteEnabled);
                }
            }
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * open popup asking if you are sure to exit
     */
    private final void askForExit() {
        // Opens the confirm-exit popup. Its answer comes back to onActivityResult, which
        // disconnects and starts the login screen.
        try {
            //start a new intent which will return the exit choice
            Intent i = new Intent(this, ANWPopupActivity.class);
            i.putExtra(EXTRA_DIALOG_ID, R.id.dialog_confirm_exit);
            startActivityForResult(i, R.id.dialog_confirm_exit);
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Click handler for the participant panel actions. Each action sends a controller request; the
     * panel redraws when the resulting events arrive.
     */
    public final void onClickParticipantPanel(final View view) {
        try {
            ANWDebug.log(TAG, "Click on participant panel");
            if (this.participant != null) {
                String audioUserID = this.participant.getAudioUserID();
                String userID = this.participant.getUserID();
                // The audio user is looked up once and used by the mute and hold cases to read its
                // current state.
                ANWUser audioUser = ANWConference.getInstance().getUser(audioUserID, false);
                switch (view.getId()) {
                    case R.id.participant_panel_layout_action_mute:
                        if (!ANWUtil.isEmpty(audioUserID)) {
                            ANWDebug.log(TAG, "MUTE ACTION");
                            // Toggles the current state: a muted audio user is unmuted, otherwise
                            // muted. Hold works the same way below.
                            ANWController.getInstance().audioControlsMute(audioUserID, audioUser.isMuted() ? false : true);
                        }
                        break;
                    case R.id.participant_panel_layout_action_hold:
                        if (!ANWUtil.isEmpty(audioUserID)) {
                            ANWDebug.log(TAG, "HOLD ACTION");
                            ANWController.getInstance().audioControlsHold(audioUserID, audioUser.isHoldOn() ? false : true);
                        }
                        break;
                    case R.id.participant_panel_layout_action_promote:
                        ANWDebug.log(TAG, "PROMOTE ACTION");
                        // The flag is true when the role is "1", matching the promote label shown
                        // in enableAudio.
                        ANWController.getInstance().userControlsPromote(userID, this.participant.getUserRole().equals("1"));
                        break;
                    case R.id.participant_panel_layout_action_drop:
                        // The user's own drop action asks for confirmation first. For others, the
                        // audio leg is disconnected before the web user.
                        if (this.participant.isMe()) this.askForExit();
                        else {
                            ANWDebug.log(TAG, "DROP ACTION");
                            if (!ANWUtil.isEmpty(audioUserID)) {
                                ANWDebug.log(TAG, "DECO AUDIO");
                                ANWController.getInstance().userControlsDisconnect(audioUserID);
                            }
                            ANWDebug.log(TAG, "DECO WEB");
                            ANWController.getInstance().userControlsDisconnect(userID);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * dialog asking by which way do you wanna invite attendee(s)<br>
     * via call, or via email<br>
     * <hr>
     * <p/>
     */
    private final void showDialogInviteAttendee(final boolean dialoutdisabled, final boolean islocked) {
        // List popup for inviting. It offers calling and e-mail, or e-mail only.
        try {
            this.setDialogTitle(R.string.dialog_invite_an_attendee_title);
            this.setDialogNeutralButton(R.string.dialog_cancel, new OnClickListener() {

                @Override
                public void onClick(View v) {

                    setResult(RESULT_CANCELED);
                }
            });
            View layoutList = LayoutInflater.from(this).inflate(R.layout.dialog_list,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            ListView lv = (ListView) layoutList.findViewById(R.id.dialog_list);
            String[] choicelist = this.getResources().getStringArray(R.array.dialog_invite_an_attendee_options);
            // E-mail is the second entry of the options array, so the restricted list is built
            // from index 1.
            String[] onlymail = {choicelist[1]};

            // With dial-out disabled or the conference locked, only the e-mail row is shown, and
            // row 0 then means e-mail.
            if (dialoutdisabled || islocked) {
                ArrayAdapter<String> array = new ArrayAdapter<String>(this,
                        R.layout.dialog_list_text_row, R.id.dialog_list_text_row, onlymail);
                lv.setAdapter(array);
                lv.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (position == 0) {
                            ANWPopupActivity.this.createEmailInvitation();
                            ANWPopupActivity.this.finish();
                        }
                    }
                });
            } else {
                ArrayAdapter<String> array = new ArrayAdapter<String>(this,
                        R.layout.dialog_list_text_row, R.id.dialog_list_text_row, choicelist);
                lv.setAdapter(array);
                lv.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Row 0 swaps this popup's content to the call-attendee form, and row 1
                        // sends the e-mail invitation and closes.
                        if (!dialoutdisabled) {
                            if (position == 0)
                                ANWPopupActivity.this.showDialogCallAttendee();
                            else if (position == 1 && !dialoutdisabled) {
                                ANWPopupActivity.this.createEmailInvitation();
                                ANWPopupActivity.this.finish();
                            }
                        }
                    }
                });
            }

        } catch (NotFoundException e) {
            ANWDebug.log("ANWPopupActivity", e.toString());
        }
    }

    /**
     * open an email chooser with:<br>
     * <-- web conference url<br>
     * <-- audio dial in url<br>
     * <-- participant PIN code<br>
     */
    private final void createEmailInvitation() {
        try {
            // The PIN is stored in ANWConstant.PPIN, so getPartPIN returns it without another
            // request next time.
            ANWConstant.PPIN = this.getPartPIN();
            String webConfURL = this.getWebConfUrl(ANWConstant.CONFERENCE, ANWConstant.PPIN);
            String audioConfURL = this.getAudioConfUrl(ANWConstant.CONFERENCE, ANWConstant.PPIN);
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("message/rfc822");
            // The recipient list is empty, so the user chooses addresses in the mail app.
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            String mailSubject = this.context.getString(R.string.mail_subject);
            // The default mail includes the web link, the audio link and the PIN. The checks below
            // replace it for audio-only and web-only conferences.
            String mailBody = this.context.getString(R.string.mail_body, webConfURL, audioConfURL, ANWConstant.PPIN);
            // Audio-only conferences get a mail with just the audio link and PIN.
            if (!ANWConference.getInstance().isWebConference() &&
                    ANWConference.getInstance().isAudioConference()) {
                mailSubject = this.context.getString(R.string.mail_subject_audio);
                mailBody = this.context.getString(R.string.mail_body_audio, audioConfURL, ANWConstant.PPIN);
            }

            // Web-only conferences get a mail with just the web link.
            if (ANWConference.getInstance().isWebConference() &&
                    !ANWConference.getInstance().isAudioConference()) {
                mailSubject = this.context.getString(R.string.mail_subject_web);
                mailBody = this.context.getString(R.string.mail_body_web, webConfURL);
            }

            i.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
            i.putExtra(Intent.EXTRA_TEXT, mailBody);
            // The chooser lets the user pick which installed app sends the message.
            this.startActivity(Intent.createChooser(i, "Select email application"));
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    private final void showDialogUpdateUserName(String userID) {
        try {
            // The field is prefilled with the user's current name from the conference.
            this.setDialogTitle(R.string.dialog_rename_user_title);
            final View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            ((EditText) view.findViewById(R.id.dialog_edit)).setText(ANWConference.getInstance().getUserName(userID));
            this.setDialogNegativeButton(R.string.dialog_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                }
            });
            this.setDialogPositiveButton(R.string.dialog_ok, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edited text returns as the action string of the result Intent. The
                    // launching panel reads it in onActivityResult.
                    ANWPopupActivity.this.setResult(RESULT_OK, new Intent(((EditText) view.findViewById(R.id.dialog_edit)).getText().toString()));
                }
            });
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    private final void updateUserName(String userName) {
        try {
            // An empty name is ignored. Otherwise the local user is renamed before the controller
            // request is sent.
            if (!ANWUtil.isEmpty(userName)) {
                this.participant.setUserName(userName);
                ANWController.getInstance().userControlsRename(this.participant.getUserID(), userName);
            }
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    private final void showDialogCompatibilityCheck(String message) {
        try {
            // Shows the message passed through the intent action, with a single OK button that
            // only closes.
            this.setDialogTitle(R.string.dialog_compatibility_check_title);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_text,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            TextView tv = (TextView) view.findViewById(R.id.dialog_text);
            tv.setText(message);
            this.setDialogNeutralButton(R.string.dialog_ok, null);
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    public final void showDialogChooseCountryDDI() {
        // Returns the picked entry's country code, which countrySelected expects in the
        // dial-from-phone dialog.
        try {
            this.setDialogTitle(R.string.dialog_choose_country_title);
            this.setDialogNeutralButton(R.string.dialog_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                }
            });
            View layoutList = LayoutInflater.from(this).inflate(R.layout.dialog_list,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            ListView lv = (ListView) layoutList.findViewById(R.id.dialog_list);

            // The rows come from the DDI list already loaded in the conference.
            final ANWCountryDDIListAdapter adapter = new ANWCountryDDIListAdapter(this,
                    ANWConference.getInstance().getDDIPhoneNumberList(this));
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ANWDebug.log("ANWPopupActivity", "Click on " + adapter.getItem(position).getCountry());
                    Intent returnIntent = new Intent(adapter.getItem(position).getCountryCode());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    public final void showDialogChooseCountry() {
        // Returns the picked country's name, which countrySelected resolves through
        // ANWCountryCodes.
        try {
            this.setDialogTitle(R.string.dialog_choose_country_title);
            this.setDialogNeutralButton(R.string.dialog_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                }
            });
            View layoutList = LayoutInflater.from(this).inflate(R.layout.dialog_list,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            ListView lv = (ListView) layoutList.findViewById(R.id.dialog_list);
            final ANWCountryListAdapter adapter = new ANWCountryListAdapter(this, ANWCountryCodes.getListCountryCodes());

            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ANWDebug.log("ANWPopupActivity", "Click on " + adapter.getItem(position).getCountryName());
                    Intent returnIntent = new Intent(adapter.getItem(position).getCountryName());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Returns the participant PIN: the stored one if any, otherwise
     * a PIN requested from the server for moderators, or the conference PIN
     *
     * @return the participant PIN, empty on error
     */
    public final String getPartPIN() {
        // An empty PPIN means no PIN is stored yet. Moderators request one from the controller,
        // and others fall back to the conference PIN.
        String tempPIN = "";
        try {
            if ("".equals(ANWConstant.PPIN)) {
                if (ANWConference.getInstance().userIsModerator()) {
                    tempPIN = ANWController.getInstance().requestParticipantPINSync();
                } else
                    tempPIN = ANWConstant.PIN;
            } else
                tempPIN = ANWConstant.PPIN;

        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
        // On an exception the empty string or a value already assigned is returned.
        return tempPIN;
    }

    /**
     * getWebConfUrl produces the URL to mail for participants :
     * - get server url in preferences or Default one
     * - encode conference number and participant pin
     * - builds web conference url
     *
     * @param conference conference number or ANWConstant.CONFERENCE
     * @param pin        participant PIN code or ANWConstant.PPIN or any PIN you want
     * @return web url as: https://serverUrl/?P=String&ANDx=1.1
     */
    public final String getWebConfUrl(String conference, String pin) {
        // The conference and PIN pairs are encoded into one P parameter. If encoding fails, P is
        // empty.
        String res = "";
        try {
            String encrypted = "";
            try {
                encrypted = ANWUrlParameters.toCryptedString(
                        new String[]{
                                "Conference", conference,
                                "PIN", pin});

            } catch (UnsupportedEncodingException e) {
                ANWDebug.log(TAG, e);
            }
            SharedPreferences sp = this.getSharedPreferences("AKD_SP", Context.MODE_PRIVATE);

            // The host comes from the "AKD_SP_URL" preference, or from a built-in default host
            // when that is empty.
            res = String.format("https://%1$s/?P=%2$s",
                    ANWUtil.isEmpty(sp.getString("AKD_SP_URL", "")) ? "meeting-host.example" : sp.getString("AKD_SP_URL", ""),
                    encrypted);
            // A suffix marks the device type: "&ANDS=1.1" on phones and "&ANDT=1.1" on tablets.
            res += !ANWCompatibilityActivity.isTablet ? "&ANDS=1.1" : "&ANDT=1.1";
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
        return res;
    }

    /**
     * getAudioConfUrl produces the URL to mail for participants so that
     * they can join the audio only conference
     * - get Multi Web Portal server from the controller
     * - encode conference number and participant PIN code
     * - builds audio conference url
     *
     * @param conference conference number or ANWConstant.CONFERENCE
     * @param pin        participant PIN code or ANWConstant.PPIN or any PIN you want
     * @return web url of MWP as: https://MultiWebPortal/mobile/GlobalNum.aspx?P=String&ANDx=1.1
     */
    public final String getAudioConfUrl(String conference, String pin) {
        // The pairs are WebLogin and PPIN, encoded into one P parameter. If encoding fails, P is
        // empty.
        String res = "";
        try {
            String encrypted = "";
            try {
                encrypted = ANWUrlParameters.toCryptedString(
                        new String[]{
                                "WebLogin", conference,
                                "PPIN", pin});

            } catch (UnsupportedEncodingException e) {
                ANWDebug.log(TAG, e);
            }

            // The host comes from the controller's MWP server, not from the preferences.
            res = String.format("https://%1$s/mobile/GlobalNum.aspx?P=%2$s",
                    ANWController.getInstance().getMwpServer(),
                    encrypted);
            // Same device suffix as the web URL: ANDT on tablets, ANDS on phones.
            res += ANWCompatibilityActivity.isTablet ? "&ANDT=1.1" : "&ANDS=1.1";
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
        return res;
    }

    /*************************************************** BUTTONS CLICKED *************************************************/

    public final void clickOnParticipantName(final View view) {
        // Opens the rename popup for this panel's participant. The new name returns under request
        // code dialog_update_username.
        try {
            Intent i = new Intent(this, ANWPopupActivity.class);
            i.putExtra(EXTRA_DIALOG_ID, R.id.dialog_update_username);
            i.putExtra(EXTRA_DIALOG_PARTICIPANT_USER_ID, this.participant.getUserID());
            startActivityForResult(i, R.id.dialog_update_username);
        } catch (Exception e) {
            ANWDebug.log(TAG, e.toString());
        }
    }

    /*********************************************** TABS *********************************************************/

    private void addTab(String label, int contentId) {
        // The label doubles as the tab tag, so two tabs with the same label would share a tag.
        View tabView = createTabView(this.getBaseContext(), label);

        // The content id must name a view inside the TabHost's layout, here the tab bodies in
        // dialog_conference.
        TabSpec spec = this.th.newTabSpec(label);
        spec.setIndicator(tabView);
        spec.setContent(contentId);
        this.th.addTab(spec);
    }

    /**
     * Tab switches need no work. The listener is registered in showDialogConference.
     */
    @Override
    public void onTabChanged(String tabId) {
    }

    //======================================== SETTINGS
    private final void showDialogSettings() {
        // Shows and saves the two server host names kept in the "AKD_SP" preferences.
        try {
            this.currentDialog = R.id.dialog_settings;
            this.setContentView(R.layout.dialog_layout);
            this.setDialogTitle(R.string.dialog_settings_title);
            LayoutInflater.from(this).inflate(R.layout.dialog_settings,
                    (ViewGroup) this.findViewById(R.id.dialog_layout), true);
            final SharedPreferences sp = this.getSharedPreferences("AKD_SP", Context.MODE_PRIVATE);

            // Empty stored values are replaced with built-in default hosts for display only.
            // Nothing is saved unless OK is pressed.
            String url = sp.getString("AKD_SP_URL", "");
            if (url.equals(""))
                url = "meeting-host.example";
            String mwpurl = sp.getString("AKD_SP_MWPURL", "");
            if (mwpurl.equals(""))
                mwpurl = "dialin-host.example";

            final EditText urlEdit = (EditText) this.findViewById(R.id.dialog_settings_url_edit);
            urlEdit.setText(url);

            final EditText mwpEdit = (EditText) this.findViewById(R.id.dialog_settings_mwpurl_edit);
            mwpEdit.setText(mwpurl);

            this.setDialogNegativeButton(R.string.dialog_cancel, null);
            this.setDialogPositiveButton(R.string.dialog_ok, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are saved as typed. An empty web URL later falls back to the
                    // default host in getWebConfUrl.
                    String urlString = urlEdit.getText().toString();
                    String mwpurlString = mwpEdit.getText().toString();

                    ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.save_settings);
                    sp.edit().putString("AKD_SP_URL", urlString).commit();
                    sp.edit().putString("AKD_SP_MWPURL", mwpurlString).commit();
                }
            });
        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }


}
