/*
 * Runs the tablet meeting screen on top of the shared ANWMainActivity behaviour. It loads the
 * main_tb layout and overrides the base hooks to drive a slide-out participant panel, a chat
 * panel, a sliding drawer of slide thumbnails and the shared slide or application-share view. Two
 * fields, participant and chat, choose what the panels show: the click hooks set them, the refresh
 * methods read them and the close methods set them back to null. Conference state is read from the
 * ANWConference singleton, and user actions such as mute, hold, promote, drop, rename, chat, slide
 * change and upload go out through the ANWController singleton. A static handler closes the
 * thumbnail drawer ten seconds after slideThumbnailUpdated opens it, and onDestroy cancels that
 * pending task.
 */
package com.lanlevio.smartmeeting.view.tablet;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWConstant;
import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWChat;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWCursorMovement;
import com.lanlevio.smartmeeting.model.ANWThumbnail;
import com.lanlevio.smartmeeting.model.ANWUser;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;
import com.lanlevio.smartmeeting.view.ANWChatAdapter;
import com.lanlevio.smartmeeting.view.ANWMainActivity;
import com.lanlevio.smartmeeting.view.ANWPopupActivity;
import com.lanlevio.smartmeeting.view.ANWShareViewLayout;
import com.lanlevio.smartmeeting.view.ANWSlideThumbnailsAdapter;

import java.util.List;

/**
 * Adapt main screen for tablet.
 */
public class ANWMainActivityTB extends ANWMainActivity {

    /**
     * Tag passed to the ANWDebug.log calls of this class.
     */
    private static final String TAG = "ANW_Main_TB";

    /** Participant and chat currently displayed in the panels. */
    private ANWUser participant = null;
    /**
     * Conversation shown in the chat panel; set by clickOnPublicChat and clickOnPrivateChat and
     * cleared by the close methods. updateChatPanel does nothing while it is null.
     */
    private ANWChat chat = null;

    private AnimationDrawable iconAnimation;

    /** Whether the participant panel layout has already been inflated. */
    private boolean attendeesPanelAlreadyDisplayed = false;

    /** Adapter used to manage the list of slide thumbnails. */
    private ANWSlideThumbnailsAdapter adapterSlideThumbnails = null;

    /** Adapter used to manage the list of chat messages. */
    private ANWChatAdapter adapterChat = null;

    /**
     * Drawer that holds the slide thumbnail list. It is looked up in onCreate, so the timer task
     * and the slide and app-share overrides that touch it need onCreate to have run first.
     */
    private SlidingDrawer slidingDrawer = null;

    /**
     * Whether the full tab bar is shown. onCreate sets it to true and each call to
     * updateTabBarVisibility flips it.
     */
    private boolean tabBarIsVisible = false;

    /** Handle used to close the actions views automatically after a delay. */
    private static final Handler handlerCloseActionsViews = new Handler();

    /** Time in ms before closing the actions views (slide share, ...) automatically. */
    private static final long timeBeforeCloseActionsViews = 10000;

    /** Task used to close the actions views. */
    private final Runnable closeActionsViews = new Runnable() {
        // Posted through the static handler by slideThumbnailUpdated. It only closes the drawer
        // and leaves the participant and chat panels as they are.
        public void run() {
            if (slidingDrawer.isOpened()) {
                slidingDrawer.animateClose();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The handler is static and outlives this activity, so a pending close task, which reaches
        // this activity's drawer, is removed before the activity is destroyed.
        handlerCloseActionsViews.removeCallbacks(closeActionsViews);
        super.onDestroy();
    }

    /** Retrieve and initialize useful information. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The base class is set up first, before this tablet layout and its views replace the
        // content.
        super.onCreate(savedInstanceState);

        // From here on, findViewById in this class looks up ids in the main_tb layout or in views
        // inflated into it.
        setContentView(R.layout.main_tb);
        ANWDebug.log(TAG, "Content view set");

        /** Initialization of the screen. */
        initScreen();

        /** Handle the display of slide thumbnails. */
        initSlideThumbnailsList();

        /** Hide the web meeting tab. */
        findViewById(R.id.tab_bar_layout_web_meeting).setVisibility(View.GONE);
        // The separator is hidden together with the web meeting tab so that no stray divider is
        // left behind.
        findViewById(R.id.tab_bar_separator_web_meeting_chat).setVisibility(View.GONE);

        // The drawer must be assigned before any listener, timer task or override uses it.
        slidingDrawer = (SlidingDrawer) findViewById(R.id.slide_drawer);
        ANWDebug.log(TAG, "Sliding = " + slidingDrawer);

        // The drawer handle icon shows slide_more while the drawer is open and slide_less once it
        // is closed.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                ((ImageView) findViewById(R.id.slide_image_more)).setImageResource(R.drawable.slide_more);
            }
        });

        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                ((ImageView) findViewById(R.id.slide_image_more)).setImageResource(R.drawable.slide_less);
            }
        });

        // The tab bar starts expanded, so the first call to updateTabBarVisibility collapses it.
        tabBarIsVisible = true;
    }

    /**
     * Called before the options menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {

        // The base class adjusts the menu first; the sharing item may then be hidden below.
        super.onPrepareOptionsMenu(menu);

        /** If it is not a web conference. */
        if (!ANWConference.getInstance().isWebConference()) {
            /** For audio only conferences, the sharing view item is hidden. */
            if (ANWConference.getInstance().isAudioConference()) {
                // Only conferences that are audio conferences and not web conferences lose the
                // sharing view item.
                menu.findItem(R.id.itemSharingview1).setVisible(false);
            }
        }

        // Returning true keeps the menu displayable whatever the conference type.
        return true;
    }

    /** Creates the components of the action bar and adds them. */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        // Inflates the shareview menu; onPrepareOptionsMenu may hide its sharing item each time
        // the menu is shown.
        getMenuInflater().inflate(R.menu.shareview, menu);

        return true;
    }

    /**
     * Only the moderators and presenters can open the menu.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false stops the menu from opening, so a user who is neither moderator nor
        // presenter never sees it.
        return (ANWConference.getInstance().userIsModerator() || ANWConference.getInstance().userIsPresenter());
    }

    /** When the user clicks on an item in the action bar menu. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /** Display the intent to upload a document. */
        try {
            // The item argument is not inspected: any selected item launches the same file picker.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            // The picker result comes back with the resource id getContentToUpload as its request
            // code.
            startActivityForResult(intent, R.id.getContentToUpload);

        } catch (ActivityNotFoundException anfe) {
            // Thrown when no installed app handles ACTION_GET_CONTENT; the user gets a message
            // instead of a crash.
            ANWController.getInstance().showMessage(this, R.string.no_activity_for_upload);
        }

        return true;
    }

    /**
     * Fills the open participant panel from the participant field. With no participant set, it
     * changes nothing.
     */
    private void updateDialogParticipant(String userID) {

        ANWDebug.log(TAG, "Update dialog participant with : " + participant);
        if (participant != null) {
            ((TextView) findViewById(R.id.participant_layout_tb_title_username)).setText(participant.getUserName());
            ((TextView) findViewById(R.id.partipant_panel_text_connect_time)).setText(participant.getArrival());
            // The phone line and the audio actions appear when the participant has either a linked
            // audio user ID or a phone number of its own.
            if (!ANWUtil.isEmpty(participant.getAudioUserID()) || !ANWUtil.isEmpty(participant.getPhone())) {

                // If the linked audio user is found, its phone is shown; otherwise the
                // participant's own phone is shown.
                ANWUser audioUser = ANWConference.getInstance().getUser(participant.getAudioUserID(), false);
                TextView tv = (TextView) findViewById(R.id.participant_layout_tb_title_phone);
                String phone = audioUser != null ? audioUser.getPhone() : participant.getPhone();
                // A value starting with "sip:" is shown as the word VoIP, and any other value is
                // shown unchanged.
                tv.setText(((phone != null) && phone.startsWith("sip:")) ? "VoIP" : phone);
                tv.setVisibility(View.VISIBLE);
                // Audio actions follow the current user's moderator right, but enableAudio still
                // enables the mute action on the user's own entry in some role cases.
                enableAudio(ANWConference.getInstance().userIsModerator());
                findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);

            } else {
                findViewById(R.id.participant_layout_tb_title_phone).setVisibility(View.GONE);
                // With no audio identity at all, the mute and hold actions are disabled.
                enableAudio(false);
                // On the user's own entry without audio, the sync text shows the conference
                // pairing code, formatted into the participant_sync string.
                if (ANWConference.getInstance().getMyWebUserID().equals(participant.getUserID())) {
                    TextView tv = (TextView) findViewById(R.id.participant_panel_text_sync);
                    tv.setText(String.format(getString(R.string.participant_sync), ANWConference.getInstance().getPairingCode()));
                    tv.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
                }
            }
            // Outside audio conferences the sync text is hidden, whatever the branches above
            // decided.
            if (!ANWConference.getInstance().isAudioConference()) {
                findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Close button of the participant panel: plays the closing animation, hides the panel and
     * clears the participant.
     */
    public final void onClickParticipantLayoutTbButton(View v) {
        try {
            /** Close panel participant. */
            View panelParticipant = findViewById(R.id.main_tb_layout_participant_panel);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.panel_part_close);
            if (anim != null) {
                panelParticipant.startAnimation(anim);
            }
            // The panel is hidden in the same step that starts the animation.
            panelParticipant.setVisibility(View.GONE);

            // Clearing the field stops later model updates from making the panel visible again
            // through refreshParticipantDialog.
            participant = null;

        } catch (Exception ex) {
            // Not critical.
            ANWDebug.log(TAG, ex);
        }
    }

    @Override
    protected void updateRights() {

        try {

            // Only users for whom userIsParticipant is true have views changed here; for other
            // roles this method changes nothing.
            ANWConference conf = ANWConference.getInstance();

            // Open panels and the drawer are closed first; then the participant-list views follow
            // the conference's right to view the list.
            if (conf.userIsParticipant()) {
                /** Basic user. */
                /** Initialize visible elements. */
                closeActionsViews();

                /** Show the participants list only if allowed. */
                findViewById(R.id.attendees_participant_list).setVisibility(conf.getViewParticipantList() ? View.VISIBLE : View.INVISIBLE);
                // The list and its selection marker become INVISIBLE and keep their space, while
                // the attendees tab and its separator become GONE.
                findViewById(R.id.tab_bar_view_selected_attendees).setVisibility(conf.getViewParticipantList() ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.tab_bar_layout_attendees).setVisibility(conf.getViewParticipantList() ? View.VISIBLE : View.GONE);

                findViewById(R.id.tab_bar_separator_web_sharing).setVisibility(conf.getViewParticipantList() ? View.VISIBLE : View.GONE);

                /**
                 * If the user doesn't have the rights to visualize the participants view, the conversation view must be displayed.
                 */
                if (!conf.getViewParticipantList()) {
                    // Without the right, the list is removed entirely, and the chat list and its
                    // tab marker are shown in its place.
                    findViewById(R.id.attendees_participant_list).setVisibility(View.GONE);
                    findViewById(R.id.chat_list_panel).setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_bar_view_selected_chat).setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            // Any failure here, such as a missing view, is only logged.
            ANWDebug.log(TAG, ex);
        }
    }

    /**
     * Update model of participants.
     * 
     * @param userID
     *            - User ID.
     */
    @Override
    protected void updateParticipantsModel(String userID) {

        // The base class updates the model first, so the panel refresh below reads the new
        // attendee data.
        super.updateParticipantsModel(userID);

        ANWDebug.log(TAG, "Update participant model with user id: " + userID);
        // Keeps an open participant panel in step with the updated attendee model.
        refreshParticipantDialog();
    }

    /**
     * Refresh the informations from the current opened participant dialog, in case of attendees model changes.
     */
    private void refreshParticipantDialog() {

        // Does nothing unless a participant panel is open; otherwise it rewrites the panel and
        // moves it beside the participant's row.
        if (participant != null) {

            ANWDebug.log(TAG, "Current user id: " + participant.getUserID());
            updateDialogParticipant(participant.getUserID());

            /** Re-position the window. */
            ListView lvParticipants = (ListView) findViewById(R.id.attendees_participant_list);
            // getChildAt takes an index relative to the first visible row, so i - originePosition
            // maps an adapter position to a child view. For example, with first visible row 4,
            // adapter position 6 is child 2.
            int originePosition = lvParticipants.getFirstVisiblePosition();
            for (int i = originePosition; i < lvParticipants.getAdapter().getCount(); i++) {
                ANWUser u = (ANWUser) lvParticipants.getAdapter().getItem(i);
                // Rows below the visible area have no child view, so they fail the null check and
                // are skipped.
                View v = lvParticipants.getChildAt(i - originePosition);
                if (u != null && v != null && participant != null) {
                    // A row matches when either its web user ID or its audio user ID equals the
                    // participant's.
                    if ((participant.getUserID() != null && participant.getUserID().equals(u.getUserID()))
                            || (participant.getAudioUserID() != null && participant.getAudioUserID().equals(u.getAudioUserID()))) {

                        int[] xy = {0, 0};
                        v.getLocationOnScreen(xy);
                        // The panel top is placed one row height above the row's on-screen Y
                        // coordinate.
                        int pos = xy[1] - v.getHeight();
                        View panelParticipant = findViewById(R.id.main_tb_layout_participant_panel);
                        View tempView = findViewById(R.id.participant_layout_tb_layout);
                        View content = findViewById(R.id.main_tb_slide);
                        // Margin in pixels kept between the panel and the bottom of the slide
                        // area.
                        int restriction = 75;
                        // Clamps the panel so that it ends at least restriction pixels above the
                        // slide area's bottom. For example, a 300-high panel at pos 500 with
                        // bottom 800 gives 300+500+75=875>800, so pos becomes 800-300-75=425.
                        if (tempView.getHeight() + pos + restriction > content.getBottom()) {
                            pos = content.getBottom() - tempView.getHeight() - restriction;
                        }

                        // Top padding pushes the panel contents down to pos.
                        panelParticipant.setPadding(0, pos, 0, 0);
                        panelParticipant.setVisibility(View.VISIBLE);
                        // The first matching row wins. If no row matches, the panel is not made
                        // visible.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Closes the participant panel, the drawer, the chat panel and the soft keyboard, and clears
     * both participant and chat.
     */
    @Override
    public void closeActionsViews() {

        try {
            View panelParticipant = findViewById(R.id.main_tb_layout_participant_panel);
            panelParticipant.setVisibility(View.GONE);
            participant = null;

            chat = null;

            if (slidingDrawer.isOpened()) {
                slidingDrawer.animateClose();
            }

            // The chat panel is set to GONE only when its closing animation ends, through the
            // listener below, so it stays visible while it slides out.
            final View chatPanel = findViewById(R.id.main_tb_layout_chat_panel);
            final Animation anim = AnimationUtils.loadAnimation(this, R.anim.chat_close);
            if (anim != null) {
                final Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chatPanel.setVisibility(View.GONE);
                    }
                };
                anim.setAnimationListener(listener);
            }

            /** Force the keyboard to be closed. */
            try {
                // getCurrentFocus returns null when no view has focus, and the dereference then
                // throws; the exception is caught below.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Created with a null handler, the ResultReceiver may be called off the UI thread,
                // so it posts the chat closing animation to the panel.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle data) {
                        // A panel that is already GONE is not animated again.
                        if (chatPanel.getVisibility() != View.GONE && anim != null) {
                            chatPanel.post(new Runnable() {
                                public void run() {
                                    chatPanel.startAnimation(anim);
                                }
                            });
                        }
                    }
                });

            } catch (Exception ex) {
                // Not critical.
            } finally {
                // The finally block starts the animation immediately as well, so the panel closes
                // even when the keyboard call throws or never reports back.
                if (chatPanel.getVisibility() != View.GONE && anim != null) {
                    chatPanel.startAnimation(anim);
                }
            }

        } catch (IllegalStateException isex) {
            ANWDebug.log(TAG, isex);
        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    /**
     * Closes both panels at once, with no animation, and clears both participant and chat.
     */
    @Override
    public void closeParticipantView() {

        View panelParticipant = findViewById(R.id.main_tb_layout_participant_panel);
        panelParticipant.setVisibility(View.GONE);
        participant = null;

        View chatPanel = findViewById(R.id.main_tb_layout_chat_panel);
        chatPanel.setVisibility(View.GONE);

        chat = null;
    }

    @Override
    public void closeParticipantView(String userID) {

        // Only the panels that belong to the given user close: the participant panel matches on
        // web user ID and the chat panel on the chat's user ID.
        if (participant != null && participant.getUserID().equals(userID)) {
            View panelParticipant = findViewById(R.id.main_tb_layout_participant_panel);
            panelParticipant.setVisibility(View.GONE);
            participant = null;
        }

        if (chat != null && chat.getUserID().equals(userID)) {
            View chatPanel = findViewById(R.id.main_tb_layout_chat_panel);
            chatPanel.setVisibility(View.GONE);
            chat = null;
        }
    }

    @Override
    protected void updateTabBarVisibility() {
        try {
            // Toggles between a collapsed 40-pixel tab strip, with the tab bar and action bar
            // hidden, and an expanded 320-pixel panel with both shown.
            if (tabBarIsVisible) {
                findViewById(R.id.tab_bar_layout).setVisibility(View.GONE);
                findViewById(R.id.main_tb_layout_actionbar).setVisibility(View.GONE);

                View tab = findViewById(R.id.main_tb_layout_tabbar);
                ViewGroup.LayoutParams params = tab.getLayoutParams();
                // LayoutParams widths are raw pixels, not density-independent units.
                params.width = 40;
                tab.setLayoutParams(params);

                tabBarIsVisible = false;

            } else {
                findViewById(R.id.tab_bar_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.main_tb_layout_actionbar).setVisibility(View.VISIBLE);

                View tab = findViewById(R.id.main_tb_layout_tabbar);
                ViewGroup.LayoutParams params = tab.getLayoutParams();
                params.width = 320;
                tab.setLayoutParams(params);

                tabBarIsVisible = true;
            }

            // Once the width has changed, the base class refreshes the participant list for the
            // new visibility state.
            super.refreshParticipantList(tabBarIsVisible);

        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    @Override
    protected void userRoleUpdated(String userRole) {

        try {
            // The upload button is shown only in web conferences when the role string is "0" or
            // "2"; for example, role "1" always hides it.
            boolean displayCameraUpload = (userRole.equals("0") || userRole.equals("2"))
                    && ANWConference.getInstance().isWebConference();
            findViewById(R.id.top_bar_upload).setVisibility((displayCameraUpload ? View.VISIBLE : View.GONE));
            // The base class runs after the button is updated. An exception from either step is
            // only logged.
            super.userRoleUpdated(userRole);

        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    /**
     * Sets the enabled state, labels and selection of the mute, hold and promote actions. The
     * argument governs mute and hold, while promote computes its own rule.
     */
    private void enableAudio(boolean enabled) {
        try {
            /** Mute action. */
            View v = findViewById(R.id.participant_panel_layout_action_mute);
            TextView tv = (TextView) findViewById(R.id.participant_panel_text_mute);
            ImageView iv = (ImageView) findViewById(R.id.participant_panel_image_mute);
            // On the user's own entry, with an audio ID and a participant or presenter role, mute
            // is enabled whatever the argument says.
            if (participant.isMe() && participant.getAudioUserID() != null && (participant.isParticipant() || participant.isPresenter())) {

                /** If it's me, the mute action is always enabled. */
                v.setEnabled(true);
                v.setClickable(true);
                tv.setEnabled(true);
                iv.setEnabled(true);

            } else {
                v.setEnabled(enabled);
                v.setClickable(enabled);
                tv.setEnabled(enabled);
                iv.setEnabled(enabled);
            }

            /** Hold action. */
            View holdView = findViewById(R.id.participant_panel_layout_action_hold);
            // Hold always follows the argument, with no exception for the user's own entry.
            holdView.setEnabled(enabled);
            holdView.setClickable(enabled);
            TextView holdTextView = (TextView) findViewById(R.id.participant_panel_text_hold);
            holdTextView.setEnabled(enabled);
            ImageView holdImageView = (ImageView) findViewById(R.id.participant_panel_image_hold);
            holdImageView.setEnabled(enabled);

            // Labels come from the linked audio user when there is an audio ID, otherwise from the
            // participant. If that ID matches no known user, the labels are left as they were.
            ANWUser audioUser = participant;
            if (participant != null && !ANWUtil.isEmpty(participant.getAudioUserID())) {
                audioUser = ANWConference.getInstance().getUser(participant.getAudioUserID(), false);
            }

            if (audioUser != null) {
                // Selected marks an active state: a muted user shows the unmute label, and a user
                // on hold shows the unhold label.
                if (audioUser.isMuted()) {
                    tv.setText(R.string.participant_action_demute);
                    v.setSelected(true);
                } else {
                    tv.setText(R.string.participant_action_mute);
                    v.setSelected(false);
                }

                if (audioUser.isHoldOn()) {
                    holdTextView.setText(R.string.participant_action_unhold);
                    holdView.setSelected(true);
                } else {
                    holdTextView.setText(R.string.participant_action_hold);
                    holdView.setSelected(false);
                }
            }

            if (participant != null) {
                // Promote is enabled only when the participant's role is not "0", the current user
                // is a moderator and the participant has no phone number.
                enabled = (!participant.getUserRole().equals("0"))
                        && ANWConference.getInstance().userIsModerator() && ANWUtil.isEmpty(participant.getPhone());
                /** Promote/Demote action. */
                v = findViewById(R.id.participant_panel_layout_action_promote);
                tv = (TextView) findViewById(R.id.participant_panel_text_promote);
                iv = (ImageView) findViewById(R.id.participant_panel_image_promote);
                v.setEnabled(enabled);
                v.setClickable(enabled);
                tv.setEnabled(enabled);
                iv.setEnabled(enabled);
                // Role "1" shows the promote label unselected; any other role shows demote,
                // selected only while the action is enabled.
                if (participant.getUserRole().equals("1")) {
                    tv.setText(R.string.participant_action_promote);
                    v.setSelected(false);
                } else {
                    tv.setText(R.string.participant_action_demote);
                    v.setSelected(enabled);
                }
            }

        } catch (Exception e) {
            // Exceptions here are logged as their string form only.
            ANWDebug.log(TAG, e.toString());
        }
    }

    /**
     * Display the specified participant.
     * 
     * @param userID
     *            - Identifier of the participant.
     */
    @Override
    protected void clickOnAttendees(String userID) {

        // Opens the participant panel for a user: inflates its layout once, loads the user,
        // positions the panel beside the user's row and hides the chat panel.
        final View panelParticipant = findViewById(R.id.main_tb_layout_participant_panel);

        // Inflation and typeface setup run once per activity; later calls reuse the same views.
        if (attendeesPanelAlreadyDisplayed == false) {

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Passing true attaches the inflated panel content to participant_layout_tb_panel.
            layoutInflater.inflate(R.layout.participant_panel, (ViewGroup) findViewById(R.id.participant_layout_tb_panel), true);

            /** Set the typeface of the different elements. */
            ((TextView) findViewById(R.id.participant_layout_tb_title_username)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
            ((TextView) findViewById(R.id.participant_layout_tb_title_phone)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);

            ((TextView) findViewById(R.id.participant_panel_text_mute)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
            ((TextView) findViewById(R.id.participant_panel_text_hold)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
            ((TextView) findViewById(R.id.participant_panel_text_promote)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
            ((TextView) findViewById(R.id.participant_panel_text_drop)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
            ((TextView) findViewById(R.id.participant_tb_button_cancel)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
            ((TextView) findViewById(R.id.participant_panel_text_sync)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
            ((TextView) findViewById(R.id.partipant_panel_text_connect_time)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);

            // The promote action exists only in web conferences. This is decided once, at
            // inflation.
            findViewById(R.id.participant_panel_layout_action_promote).setVisibility(ANWConference.getInstance().isWebConference() ? View.VISIBLE : View.GONE);

            attendeesPanelAlreadyDisplayed = true;
        }

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.panel_part_open);
        if (anim != null) {
            panelParticipant.startAnimation(anim);
        }
        // If getUser returns null, refreshParticipantDialog does nothing and the panel is not made
        // visible.
        participant = ANWConference.getInstance().getUser(userID, false);

        // Writes the panel text and sets its position; the panel becomes visible only if the
        // user's row is on screen.
        refreshParticipantDialog();

        /** Add bottom padding to the panel if it goes beyond the bottom of the screen. */
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Runs 123 ms later, once the new padding has been laid out. If the panel bottom
                // passes the display height, the overflow is added as bottom padding; for example,
                // bottom 900 on an 800-high display gives 100.
                int windowHeight = getWindowManager().getDefaultDisplay().getHeight();

                if (panelParticipant.getBottom() > windowHeight) {
                    panelParticipant.setPadding(0, 0, 0, panelParticipant.getBottom() - windowHeight);
                }
            }
        };

        /** Emit the message after a delay. */
        handler.sendEmptyMessageDelayed(0, 123);

        // The chat panel is hidden so that only one of the two panels shows; updateChatScreen
        // hides the participant panel in the same way.
        findViewById(R.id.main_tb_layout_chat_panel).setVisibility(View.GONE);
    }

    /**
     * Update name.
     */
    public final void clickOnParticipantName(View v) {

        try {

            /** Display the dialogue to modify the name. */
            Intent i = new Intent(this, ANWPopupActivity.class);
            // The popup receives the dialog id under EDI and the user ID under UID, and its result
            // returns with dialog_update_username as its request code.
            i.putExtra("EDI", R.id.dialog_update_username);
            i.putExtra("UID", participant.getUserID());
            startActivityForResult(i, R.id.dialog_update_username);

        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    /**
     * On click panel action.
     * 
     * @param v
     *            - View.
     */
    public final void onClickParticipantPanel(View v) {

        try {

            // Acts on the clicked action's view id, and only while a participant panel is open.
            ANWController controller = ANWController.getInstance();

            ANWDebug.log(TAG, "On click panel action");
            if (participant != null) {

                String audioUserID = participant.getAudioUserID();
                String userID = participant.getUserID();

                // The audio user is looked up even for an empty audio ID; the mute and hold
                // branches use it only after checking that the ID is not empty.
                ANWUser audioUser = ANWConference.getInstance().getUser(audioUserID, false);

                switch (v.getId()) {
                // Participant is muted.
                    case R.id.participant_panel_layout_action_mute:
                        if (!ANWUtil.isEmpty(audioUserID)) {
                            ANWDebug.log(TAG, "Mute/Unmute attendee");
                            // Sends the opposite of the current mute state, so each click toggles
                            // it; hold below works the same way.
                            controller.audioControlsMute(audioUserID, !audioUser.isMuted());
                        }
                        break;

                    // Participant is onhold.
                    case R.id.participant_panel_layout_action_hold:
                        if (!ANWUtil.isEmpty(audioUserID)) {
                            ANWDebug.log(TAG, "Hold on/off attendee");
                            controller.audioControlsHold(audioUserID, !audioUser.isHoldOn());
                        }
                        break;

                    // Promote/demote attendee.
                    case R.id.participant_panel_layout_action_promote:
                        ANWDebug.log(TAG, "Promote/Demote attendee");
                        // The flag is true for role "1", the role that enableAudio labels with
                        // promote.
                        controller.userControlsPromote(userID, participant.getUserRole().equals("1"));
                        break;

                    // Drop attendee.
                    case R.id.participant_panel_layout_action_drop:
                        // Dropping one's own entry goes through askForExit instead of a disconnect
                        // request.
                        if (participant.isMe()) {
                            askForExit();
                        } else {
                            ANWDebug.log(TAG, "Drop attendee");
                            // The audio leg, if any, is disconnected before the web user.
                            if (!ANWUtil.isEmpty(audioUserID)) {
                                ANWDebug.log(TAG, "Disconnect audio");
                                controller.userControlsDisconnect(audioUserID);
                            }
                            ANWDebug.log(TAG, "Disconnect web");
                            controller.userControlsDisconnect(userID);
                        }
                        break;
                }
            }

        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    @Override
    protected void updateUserName(String username) {
        try {
            // Renames the participant whose panel is open; an empty name is ignored.
            if (!ANWUtil.isEmpty(username)) {
                ANWController.getInstance().userControlsRename(participant.getUserID(), username);
            }

        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    /**
     * Update UI for chat panel.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void updateChatPanel() {

        try {

            // Does nothing with no chat open. Otherwise it refreshes the messages, scrolls to the
            // end and reapplies the rights through updateChatScreen.
            if (chat != null) {

                /** Refresh the list of messages. */
                adapterChat.updateMessageModel(chat.getMessages());
                final ListView lvMessages = (ListView) findViewById(R.id.chat_message_list);
                if (lvMessages != null && lvMessages.getVisibility() == View.VISIBLE) {
                    if (lvMessages.getCount() > 0) {
                        // Posting defers the scroll until the list has laid out the new items; the
                        // target is the end of the list.
                        lvMessages.post(new Runnable() {
                            public void run() {
                                lvMessages.smoothScrollToPosition(lvMessages.getCount());
                            }
                        });
                    }
                }
                // updateChatScreen reloads the message model and scrolls again.
                updateChatScreen();
            }

        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    /**
     * Update the chat panel.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void updateChatScreen() {

        try {

            // Applies the current chat to the panel: header text, writing rights, edit box,
            // opening animation and then the messages.
            ANWConference conf = ANWConference.getInstance();
            ANWUser me = conf.getUser(conf.getMyWebUserID(), false);

            TextView headBar = (TextView) findViewById(R.id.head_bar_textview);
            View chatPanel = findViewById(R.id.main_tb_layout_chat_panel);
            View panelParticipant = findViewById(R.id.main_tb_layout_participant_panel);

            ListView lvMessages = (ListView) findViewById(R.id.chat_message_list);
            EditText et = (EditText) findViewById(R.id.chat_panel_edit_message);
            Button b = (Button) findViewById(R.id.chat_panel_send_button);

            /** If the user is allowed to chat to. */
            boolean isChatPublic = "".equals(chat.getUserID());
            boolean allowed = false;

            String headBarText = null;

            // An empty chat user ID marks the public chat. Users for whom userIsParticipant is
            // false may always write, while participants depend on chatAllowed.
            if (chat.getUserID().equals("")) {
                /** public chat. */
                headBarText = getString(R.string.chat_list_public_chat);
                allowed = !conf.userIsParticipant() || conf.chatAllowed(isChatPublic, chat.getUserID());

            } else if (chat.isToModerators()) {
                headBarText = getString(R.string.chat_list_title_to_moderators);
                // For participants, a chat to moderators needs the meeting's to-moderators right,
                // plus the user being a moderator, the chat ID equal to the user's own ID, or the
                // chat ID "-1".
                allowed = !conf.userIsParticipant()
                        || (conf.getMeetingChatRights().isChatToModeratorsAllowed() && (me.isModerator() || chat.getUserID().equals(me.getUserID()) || "-1"
                                .equals(chat.getUserID())));

            } else if (chat.isToPresenters()) {
                headBarText = getString(R.string.chat_list_title_to_presenters);
                // Same rule for presenters, with the to-presenters right and the chat ID "-2".
                allowed = !conf.userIsParticipant()
                        || (conf.getMeetingChatRights().isChatToPresentersAllowed() && (me.isPresenter() || chat.getUserID().equals(me.getUserID()) || "-2"
                                .equals(chat.getUserID())));

            } else {
                /** private chat. */
                headBarText = conf.getUserName(chat.getUserID());
                allowed = !conf.userIsParticipant() || conf.chatAllowed(isChatPublic, chat.getUserID());
            }

            /** Update the header title. */
            headBar.setText(headBarText);
            headBar.setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);

            // When writing is refused, the hint explains why and the box is disabled; the send
            // button is disabled only when the edit box exists.
            if (!allowed) {
                /** Disabled chat. */
                if (et != null) {
                    et.setHint(isChatPublic ? R.string.chat_panel_publicchatnotallowed : R.string.chat_panel_privatechatnotallowed);
                    et.setEnabled(false);
                    if (b != null) {
                        b.setEnabled(false);
                    }
                }
            } else {
                /** Allowed chat. */
                if (et != null) {
                    et.setHint(R.string.chat_panel_hint);
                }
                et.setEnabled(true);
                if (b != null) {
                    b.setEnabled(true);
                }

                // The keyboard send action sends non-empty text. Empty text is consumed without
                // sending. Each call installs a new listener in place of the previous one.
                et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            if (et.getText().length() > 0) {
                                sendMessage();
                            }
                            handled = true;
                        }
                        return handled;
                    }
                });
            }

            // The open animation plays only when the panel was not already visible, so refreshes
            // do not replay it.
            if (chatPanel.getVisibility() != View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.chat_open);
                chatPanel.setVisibility(View.VISIBLE);
                if (anim != null) {
                    chatPanel.startAnimation(anim);
                }
            }

            if (panelParticipant.getVisibility() != View.GONE) {
                panelParticipant.setVisibility(View.GONE);
            }

            // The adapter is created on first open and kept for the life of the activity;
            // updateChatPanel relies on it.
            if (adapterChat == null) {
                adapterChat = new ANWChatAdapter(this);
                lvMessages.setAdapter(adapterChat);
            }

            adapterChat.updateMessageModel(chat.getMessages());

            if (lvMessages != null && lvMessages.getVisibility() == View.VISIBLE) {
                if (lvMessages.getCount() > 0) {
                    lvMessages.post(new Runnable() {
                        public void run() {
                            lvMessages.smoothScrollToPosition(lvMessages.getCount());
                        }
                    });
                }
            }

        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    @Override
    protected void clickOnPublicChat() {

        // An empty user ID with every flag false selects the public conversation.
        chat = ANWConference.getInstance().getChat("", null, null, false, false, false);
        updateChatScreen();
    }

    @Override
    protected void clickOnPrivateChat(String userID, String recipientId, String recipient2Id, boolean isToModerators, boolean isToPresenters) {

        // The true flag marks the chat as private; the recipient IDs and the moderator and
        // presenter flags are passed through unchanged.
        chat = ANWConference.getInstance().getChat(userID, recipientId, recipient2Id, true, isToModerators, isToPresenters);
        updateChatScreen();
    }

    /**
     * On click chat panel.
     * 
     * @param v
     *            - View.
     */
    public final void onClickChatPanel(View v) {

        // Send button click: sends the typed text to the current chat.
        sendMessage();
    }

    /**
     * Send the typed message to the current chat.
     */
    private final void sendMessage() {

        try {
            ANWConference conf = ANWConference.getInstance();
            ANWController controller = ANWController.getInstance();

            // Rights are checked again at send time. The box is cleared and the panel refreshed
            // whenever the text was not empty, even if sending was refused.
            EditText et = (EditText) findViewById(R.id.chat_panel_edit_message);
            /** Send the message. */
            if (et.getText().length() > 0) {

                if (!chat.isPrivateChat()) {
                    /** Public chat message. */
                    /** If the user is allowed to chat to. */
                    if (conf.chatAllowed(true, chat.getUserID())) {
                        /** Send via network. */
                        controller.sendChatPublic(et.getText().toString());

                    } else {
                        /** The user is not allowed to write on the public chat. */
                        controller.showMessage(this, R.string.chat_panel_publicchatnotallowed);
                    }

                } else {
                    /** Private chat message. */
                    /** If the user is allowed to private chat to. */
                    ANWUser u = conf.getUser(chat.getUserID(), false);
                    // A private message goes out when the chat targets moderators or presenters
                    // and that kind of private chat is allowed, or when private chat with this
                    // user is allowed.
                    if ((chat.isToModerators() && conf.privateChatAllowedWithModerators()) || (chat.isToPresenters() && conf.privateChatAllowedWithPresenters())
                            || conf.privateChatAllowedWithThisUser(u)) {

                        /** Send via network. */
                        controller.sendChatPrivate(chat.getUserID(), et.getText().toString(), chat.isToModerators(), chat.isToPresenters());

                    } else {
                        /** The user is not allowed to write on this private chat. */
                        controller.showMessage(this, R.string.chat_panel_privatechatnotallowed);
                    }
                }

                // The text is cleared even after a refusal, so a refused message is discarded.
                et.setText(R.string.empty_string);
                updateChatScreen();
            }

        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
    }

    @Override
    public void updateCurrentSlide() {

        try {
            // Redraws the shared view with the current slide and its annotations, clears the
            // loading message, then marks the matching thumbnail.
            String contentID = ANWConference.getInstance().getCurrentSlideID();
            List<ANWAnnotation> listAnnotations = ANWConference.getInstance().getAnnotationForCurrentSlide();
            ANWShareViewLayout slideViewLayout = ((ANWShareViewLayout) findViewById(R.id.main_tb_slide));
            // The view's current size is passed in so the slide is laid out to fit it.
            slideViewLayout.setLayoutSize(slideViewLayout.getWidth(), slideViewLayout.getHeight());
            slideViewLayout.displaySlide(ANWConference.getInstance().getCurrentSlide(), listAnnotations);
            ANWController.getInstance().cancelSlideMessage();

            /** Mark the respective thumbnail as selected. */
            for (ANWThumbnail thumbnail : adapterSlideThumbnails.getThumbnailsList()) {
                // Thumbnails whose content ID equals the current one are marked and all others are
                // cleared; if none matches, none is marked.
                if (thumbnail.getContentID().equals(contentID)) {
                    thumbnail.setIsDisplayed(true);

                } else {
                    /** Unselect the other thumbnails. */
                    thumbnail.setIsDisplayed(false);
                }
            }

            // Refreshes the list after the flags change so the marks show.
            adapterSlideThumbnails.UpdateThumbnailDisplay();

        } catch (Exception e) {
            ANWDebug.log(TAG, e);
        }
    }

    @Override
    public void updateAnnotations(boolean refreshAll) {

        // Redraws only the annotations of the current slide, without reloading the slide itself.
        ANWShareViewLayout slideViewLayout = ((ANWShareViewLayout) findViewById(R.id.main_tb_slide));
        List<ANWAnnotation> listAnnotations = ANWConference.getInstance().getAnnotationForCurrentSlide();

        slideViewLayout.updateAnnotations(listAnnotations);
    }

    @Override
    protected void updateSlideViewRight() {
        ((ANWShareViewLayout) findViewById(R.id.main_tb_slide)).updateUserRole();

    }

    private void initSlideThumbnailsList() {

        // Builds the thumbnail adapter, hooks up thumbnail clicks and loads the list once without
        // opening the drawer.
        final ANWShareViewLayout slideViewLayout = (ANWShareViewLayout) findViewById(R.id.main_tb_slide);

        /** Get list object. */
        final ListView listSlideThumbnails = (ListView) findViewById(R.id.slide_list_view);

        /** Create the thumbnails adapter. */
        adapterSlideThumbnails = new ANWSlideThumbnailsAdapter(this);

        /** Set the adapter as the ListView adapter. */
        listSlideThumbnails.setAdapter(adapterSlideThumbnails);

        /** Set onclick listener on each item. */
        listSlideThumbnails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The bitmap is released before the change request, even if the change is then
                // refused.
                slideViewLayout.recycleBitmap();
                /**
                 * Only if the slide change has been accepted.
                 */
                if (ANWController.getInstance().changeSlide(adapterSlideThumbnails.getItem(position).getUrl())) {
                    // Reached only when changeSlide reports the change as accepted. The loading
                    // message shown here is cancelled by updateCurrentSlide.
                    ANWDebug.log(TAG, "User clicked on a thumbnail");

                    /** Display a message while the new slide is loading. */
                    ANWController.getInstance().slideMessage(ANWMainActivityTB.this, R.string.wait_while_change_slide);
                }
            }
        });

        // false loads the thumbnails without opening the drawer or starting the close timer.
        slideThumbnailUpdated(false);
    }

    @Override
    public void slideThumbnailUpdated(boolean openSlideList) {

        // The thumbnail model is refreshed on every call, whatever the flag.
        adapterSlideThumbnails.updateModelSlide(ANWConference.getInstance().getSlideThumbnailsList());

        // Opening the drawer restarts the 10000 ms close timer, so repeated calls push the
        // automatic close back.
        if (openSlideList) {
            if (!slidingDrawer.isOpened()) {
                slidingDrawer.animateOpen();
            }

            /** Reset the delay before the automatic close. */
            handlerCloseActionsViews.removeCallbacks(closeActionsViews);
            handlerCloseActionsViews.postDelayed(closeActionsViews, timeBeforeCloseActionsViews);
        }
    }

    @Override
    public void startAppShare() {
        ANWDebug.log(TAG, "Start app share view", ANWDebug.eSeverityType.DEBUG);

        // Switches the shared view to app-share mode at its current size and hides the drawer, so
        // thumbnails cannot be picked during sharing.
        ANWShareViewLayout slideView = ((ANWShareViewLayout) findViewById(R.id.main_tb_slide));
        slideView.setLayoutSize(slideView.getWidth(), slideView.getHeight());

        slideView.startAppShare();

        slidingDrawer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void stopAppShare() {
        ANWDebug.log(TAG, "STOP APP SHARE VIEW", ANWDebug.eSeverityType.DEBUG);

        ANWShareViewLayout slideView = ((ANWShareViewLayout) findViewById(R.id.main_tb_slide));
        slideView.stopAppShare();

        // The drawer is shown again once app sharing stops.
        slidingDrawer.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateAppShare(ANWAppShareData appShareData) {
        ANWDebug.log(TAG, "UPDATE VIEW WITH " + appShareData.getImgFileName(), ANWDebug.eSeverityType.DEBUG);

        ANWShareViewLayout shareView = ((ANWShareViewLayout) findViewById(R.id.main_tb_slide));
        // Hands the new app-share frame data to the shared view.
        shareView.updateAppShareData(appShareData);
    }

    @Override
    protected void updateCursor(ANWCursorMovement cursorMovement) {
        ANWShareViewLayout slideView = ((ANWShareViewLayout) findViewById(R.id.main_tb_slide));
        // Hands the remote cursor movement to the shared view to draw.
        slideView.updateCursor(cursorMovement);
    }
}
