/*
 * Runs the tablet conference screen: a shared slide or app-share view, a sliding drawer of slide
 * thumbnails, a participant action panel and a chat panel. Most methods override ANWMainActivity
 * hooks and read live state from the ANWConference singleton, sending user actions through the
 * ANWController singleton. The participant and chat fields hold what the two side panels show, and
 * null means that panel is closed; panel refreshes do nothing while the matching field is null.
 * onCreate must build the thumbnail adapter and look up slidingDrawer before the drawer, thumbnail
 * and close methods are used. The participant panel layout is inflated once, on the first attendee
 * click, and reused after that.
 */
package com.lanrotor.anywhere.view.tablet;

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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWConstant;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWChat;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWCursorMovement;
import com.lanrotor.anywhere.model.ANWThumbnail;
import com.lanrotor.anywhere.model.ANWUser;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;
import com.lanrotor.anywhere.view.ANWChatAdapter;
import com.lanrotor.anywhere.view.ANWMainActivity;
import com.lanrotor.anywhere.view.ANWPopupActivity;
import com.lanrotor.anywhere.view.ANWShareViewLayout;
import com.lanrotor.anywhere.view.ANWSlideThumbnailsAdapter;

import java.util.List;

/**
 * Main activity for tablet
 * 
 */
public class ANWMainActivityTB extends ANWMainActivity {
	/** tag used for the debug */
	private final static String TAG = "ANW_Main_TB";

	/** Handler to close programmously the slide drawer */
	private final static Handler handlerCloseActionsViews = new Handler();

	/** View for sliding list of thumbnails */
	private SlidingDrawer slidingDrawer;

	/** Time before closing actions views */
	private final static long timeBeforeCloseActionsViews = 10000;

	/** People participating to the conference */
	private ANWUser participant;

	/** Chat messages */
	private ANWChat chat;

	/** indicates if tab bar is visible or not */
	private boolean tabBarIsVisible;

	/** adapter for list of chat messages */
	private ANWChatAdapter adapterChat;

	/** Adapter to display the list of slide */
	private ANWSlideThumbnailsAdapter adapterSlideThumbnails;

	/** Animation to outline the thumbnail of the slide being displayed */
	private AnimationDrawable iconAnimation;

	/** indicates if the participant panel has already been inflated */
	private boolean attendeesPanelAlreadyDisplayed = false;

	/**
	 * To remove the slide thumbnail list from screen
	 */
	private final Runnable closeActionsViews = new Runnable(){
		@Override
		public void run(){
			// The runnable is posted by slideThumbnailUpdated after timeBeforeCloseActionsViews
			// (10000 ms). Checking isOpened first means a drawer the user already closed is left
			// alone rather than animated again.
			if (slidingDrawer.isOpened()) {
				slidingDrawer.animateClose();
			}
		}
	};

	@Override
	protected void onDestroy(){
		// The handler is static, so it outlives this activity, and the pending runnable refers to
		// this instance and its drawer. Removing it here stops it from running against a destroyed
		// screen.
		handlerCloseActionsViews.removeCallbacks(closeActionsViews);
		super.onDestroy();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tb);

		ANWDebug.log(TAG, "Content view set");

		// initScreen belongs to the base class. The thumbnail list set up next runs before
		// slidingDrawer is assigned. That order works only because initSlideThumbnailsList calls
		// slideThumbnailUpdated with false, the one path that does not touch the drawer.
		initScreen();

		// Display slide thumbnails
		initSlideThumbnailsList();

		/** Hide dashboard */
		(findViewById(R.id.tab_bar_layout_web_meeting)).setVisibility(View.GONE);

		(findViewById(R.id.tab_bar_separator_web_meeting_chat)).setVisibility(View.GONE);

		// Sets the listener for slide drawer
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slide_drawer);
		ANWDebug.log(TAG, "Sliding = " + slidingDrawer);
		// The two listeners keep the drawer handle icon in step with its state: slide_more when
		// the drawer is opened and slide_less when it is closed.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){
			@Override
			public void onDrawerOpened(){
				((ImageView) findViewById(R.id.slide_image_more)).setImageResource(R.drawable.slide_more);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){
			@Override
			public void onDrawerClosed(){
				((ImageView) findViewById(R.id.slide_image_more)).setImageResource(R.drawable.slide_less);
			}
		});

		// Starting as true means the first updateTabBarVisibility call hides the tab bar; each
		// later call flips this flag.
		tabBarIsVisible = true;
	}

	/**
	 * Shows the app share icon in the menu of the action bar.
	 * 
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The app share item is hidden only for an audio conference that is not also a web
		// conference. For example, web false and audio true hides it, while web true and audio
		// true leaves it shown. Returning true lets the menu be displayed.
		super.onPrepareOptionsMenu(menu);

		// If the conference is audio only, then hide the app share icon.
		if (!ANWConference.getInstance().isWebConference() && ANWConference.getInstance().isAudioConference()){
			menu.findItem(R.id.itemSharingview1).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shareview, menu);
		// The menu comes from R.menu.shareview; onPrepareOptionsMenu may then hide its share item.
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu){
		boolean menuActivated;

		// The menu opens only for a moderator or a presenter, because returning false from
		// onMenuOpened keeps it closed.
		menuActivated = ANWConference.getInstance().userIsModerator() || ANWConference.getInstance().userIsPresenter();

		return menuActivated;
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem){

		try{
			// menuItem is never inspected, so every item opens a system content picker for any
			// openable file type. The picker's result comes back through onActivityResult with
			// R.id.getContentToUpload as the request code.
			final Intent iFile = new Intent(Intent.ACTION_GET_CONTENT);
			iFile.addCategory(Intent.CATEGORY_OPENABLE);
			iFile.setType("*/*");
			// Provide a dummy request code 
			startActivityForResult(iFile, R.id.getContentToUpload);			
		} catch (final ActivityNotFoundException e){
			// This is reached when no installed app handles ACTION_GET_CONTENT; the user gets a
			// message instead of a crash.
			ANWController.getInstance().showMessage(this, R.string.no_activity_for_upload);
		}

		return true;
	}

	/**
	 * Update participant dialog with given participant id
	 * 
	 * @param participantID
	 *            id of the participant to update in dialog box
	 * 
	 */
	private void updateDialogParticipant(final String participantID){
		// The panel's views are filled from the participant field, which clickOnAttendees sets
		// before calling refreshParticipantDialog.
		ANWDebug.log(TAG, "Update dialog participant with : " + participant);
		// With no selected participant the panel views keep whatever they showed last.
		if (participant != null){

			// Participant name
			((TextView) findViewById(R.id.participant_layout_tb_title_username)).setText(participant.getUserName());

			// Last connection time of participant
			((TextView) findViewById(R.id.partipant_panel_text_connect_time)).setText(participant.getArrival());

			// VOB phone
			if (ANWUtil.isEmpty(participant.getAudioUserID()) && ANWUtil.isEmpty(participant.getPhone())){
				// A participant with neither an audio user ID nor a phone has no audio leg, so the
				// phone line is hidden and every audio action is disabled through
				// enableAudio(false).
				findViewById(R.id.participant_layout_tb_title_phone).setVisibility(View.GONE);
				enableAudio(false);

				// If current user is myself, display VOB synch code
				if (ANWConference.getInstance().getMyWebUserID().equals(participant.getUserID())){
					TextView tv = (TextView) findViewById(R.id.participant_panel_text_sync);
					tv.setText(String.format(getString(R.string.participant_sync), ANWConference.getInstance()
							.getPairingCode()));
					tv.setVisibility(View.VISIBLE);
				} else{
					findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
				}
			} else{
				String phone;

				// VOB participant
				final ANWUser audioUser = ANWConference.getInstance().getUser(participant.getAudioUserID(), false);

				final TextView tv = (TextView) findViewById(R.id.participant_layout_tb_title_phone);
				if (audioUser != null){
					phone = audioUser.getPhone();
				} else{
					phone = participant.getPhone();
				}
				// Numbers starting with "sip:" show as "VoIP". For example, "sip:alice@host"
				// displays VoIP, while "+15551234" displays unchanged.
				tv.setText(((phone != null) && phone.startsWith("sip:")) ? "VoIP" : phone);
				tv.setVisibility(View.VISIBLE);

				// For a participant with audio, mute and hold are force-enabled only when the
				// current user is a moderator; enableAudio may still enable mute for the user's
				// own entry.
				enableAudio(ANWConference.getInstance().userIsModerator());
				findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
			}

			// This check runs after both branches, so outside an audio conference the sync text is
			// hidden even on the user's own entry.
			if (!ANWConference.getInstance().isAudioConference()){
				findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Manage click on cross of participant dialog
	 * 
	 * @param view
	 *            cross image
	 * 
	 */
	public final void onClickParticipantLayoutTbButton(final View view){
		// The close animation starts on the panel, and the panel is then hidden at once. Clearing
		// participant marks the panel closed, so updateParticipantsModel stops refreshing it.
		try{
			// Close panel on cross image
			final View v = findViewById(R.id.main_tb_layout_participant_panel);

			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.panel_part_close);
			if (animation != null){
				v.startAnimation(animation);
			}

			v.setVisibility(View.GONE);
			participant = null;
		} catch (final Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}

	@Override
	protected void updateRights(){
		// Only users in the participant role are changed here. For them the side panels close, and
		// the attendee list, its tab and its separator follow getViewParticipantList. The list and
		// its selection marker go INVISIBLE and keep their space, while the tab layout and
		// separator go GONE.
		try{
			final ANWConference conference = ANWConference.getInstance();

			// Rights on the attendees bar
			if (conference.userIsParticipant()){
				// Close dialog with participant
				closeActionsViews();

				(findViewById(R.id.attendees_participant_list))
						.setVisibility(conference.getViewParticipantList() ? View.VISIBLE : View.INVISIBLE);
				(findViewById(R.id.tab_bar_view_selected_attendees)).setVisibility(conference.getViewParticipantList() ? View.VISIBLE : View.INVISIBLE);
				(findViewById(R.id.tab_bar_layout_attendees)).setVisibility(conference.getViewParticipantList() ? View.VISIBLE : View.GONE);
				(findViewById(R.id.tab_bar_separator_web_sharing)).setVisibility(conference.getViewParticipantList() ? View.VISIBLE : View.GONE);

				// Display chat rather than attendees list
				if (!conference.getViewParticipantList()){
					(findViewById(R.id.attendees_participant_list)).setVisibility(View.GONE);
					(findViewById(R.id.chat_list_panel)).setVisibility(View.VISIBLE);
					(findViewById(R.id.tab_bar_view_selected_chat)).setVisibility(View.VISIBLE);
				}
			}
		} catch (final Exception exception){
			// Any failure while changing visibilities is only logged, leaving the views partly
			// updated.
			ANWDebug.log(TAG, exception);
		}
	}

	@Override
	protected void updateParticipantsModel(final String participantUpdatedID){
		// The base class updates the shared model first, so the panel refresh below reads current
		// user data.
		super.updateParticipantsModel(participantUpdatedID);

		ANWDebug.log(TAG, "Update participant model with user id: " + participantUpdatedID);

		// The open panel is refreshed on any participant update, not only when
		// participantUpdatedID matches the selected participant.
		if (participant != null){

			// Refresh user favorite
			refreshParticipantDialog();
		}
	}

	/**
	 * Refresh favorite dialog
	 * 
	 */
	private void refreshParticipantDialog(){
		// The panel is refilled, then its top padding is set so it lines up with the selected
		// participant's visible row in the attendee list.
		if (participant != null){
			ANWDebug.log(TAG, "Current user id: " + participant.getUserID());

			updateDialogParticipant(participant.getUserID());

			// Positioning of panel
			final ListView participantsList = (ListView) findViewById(R.id.attendees_participant_list);
			// getChildAt counts only the rows on screen, so each adapter position is shifted by
			// the first visible position. Rows scrolled off screen return null and are skipped; if
			// no visible row matches, the panel's visibility and padding stay as they were.
			final int originePosition = participantsList.getFirstVisiblePosition();

			for (int i = originePosition; i < participantsList.getAdapter().getCount(); i++){
				final ANWUser tmp = (ANWUser) participantsList.getAdapter().getItem(i);
				final View tmpView = participantsList.getChildAt(i - originePosition);

				// A row matches on either the web user ID or the audio user ID, so a participant
				// with only an audio leg can still be found.
				if ((tmp != null) && (tmpView != null) && (participant != null)
						&& (((participant.getUserID() != null)
						&& participant
								.getUserID().equals(tmp.getUserID()))
								|| ((participant.getAudioUserID() != null) && participant.getAudioUserID().equals(
								tmp.getAudioUserID())))){

					// Get position on screen
					final int[] coords = { 0, 0 };
					// getLocationOnScreen fills coords with the row's absolute x and y, and only y
					// is used.
					tmpView.getLocationOnScreen(coords);

					// Description panel
					final View panelDescription = findViewById(R.id.main_tb_layout_participant_panel);

					// Take offset for the bar layout
					int previousVerticalOffset = coords[1] - tmpView.getHeight();

					// Take offset for the description panel
					final View panelDescriptionFavorite = findViewById(R.id.participant_layout_tb_layout);
					final View slide = findViewById(R.id.main_tb_slide);
					// The offset is clamped so the panel plus 75 pixels ends at the slide's
					// bottom. With a 300-high panel and a slide bottom of 700, 440+300+75=815
					// exceeds 700, so the offset becomes 700-300-75=325.
					if ((previousVerticalOffset + panelDescriptionFavorite.getHeight() + 75) > slide.getBottom()){
						previousVerticalOffset = slide.getBottom() - panelDescriptionFavorite.getHeight() - 75;
					}

					panelDescription.setPadding(0, previousVerticalOffset, 0, 0);
					panelDescription.setVisibility(View.VISIBLE);

					// The panel is placed at the first matching row only.
					break;
				}
			}
		}
	}

	@Override
	public void closeActionsViews(){
		// Every side view closes here: the participant panel is hidden, both selection fields are
		// cleared, the drawer is closed and the chat panel is animated out with the keyboard
		// hidden.
		try{
			// If participant dialog is displayed, remove participant
			findViewById(R.id.main_tb_layout_participant_panel).setVisibility(View.GONE);
			participant = null;

			// If conversation dialog is displayed, remove it
			chat = null;

			// Close slide drawer
			if (slidingDrawer.isOpened()){
				slidingDrawer.animateClose();
			}

			final View chatPanel = findViewById(R.id.main_tb_layout_chat_panel);

			// The listener, rather than an immediate setVisibility call, hides the chat panel once
			// the close animation ends, so the slide-out stays visible while it plays.
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.chat_close);
			if (animation != null){
				animation.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(final Animation animation){
						// Not needed
					}

					@Override
					public void onAnimationEnd(final Animation animation){
						chatPanel.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(final Animation animation){
						// Not needed
					}

				});
			}

			try{
				final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus can return null, which makes this call throw; that case falls to
				// the catch block, which starts the animation directly. When the keyboard does
				// answer, the receiver posts the animation to the panel's thread if the panel is
				// still not GONE.
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS, new ResultReceiver(null){
					@Override
					protected void onReceiveResult(final int resultCode, final Bundle resultData){
						if ((chatPanel.getVisibility() != View.GONE) && (animation != null)){
							chatPanel.post(new Runnable(){
								@Override
								public void run(){
									chatPanel.startAnimation(animation);
								}
							});
						}
					}
				});
			} catch (final Exception e){
				if ((chatPanel.getVisibility() != View.GONE) && (animation != null)){
					chatPanel.startAnimation(animation);
				}
			} finally{
				// The finally block starts the close animation right away on every path, whether
				// the keyboard call succeeded or threw.
				if ((chatPanel.getVisibility() != View.GONE) && (animation != null)){
					chatPanel.startAnimation(animation);
				}
			}
		} catch(final IllegalStateException isex){
			// Both catch blocks only log, so a failure partway through leaves the earlier steps
			// applied.
			ANWDebug.log(TAG, isex);
		} catch (final Exception e){
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * Both panels are hidden at once without animation, and both selection fields are cleared.
	 */
	@Override
	public void closeParticipantView(){
		// If participant dialog is displayed, remove participant
		findViewById(R.id.main_tb_layout_participant_panel).setVisibility(View.GONE);
		participant = null;

		// If conversation dialog is displayed, remove it
		findViewById(R.id.main_tb_layout_chat_panel).setVisibility(View.GONE);
		chat = null;
	}

	@Override
	public void closeParticipantView(final String participantID){
		// Each panel closes only if it belongs to the given user. For example, a chat with user
		// "7" closes when participantID is "7", even while another participant's panel stays open.
		if ((participant != null) && participant.getUserID().equals(participantID)){
			// If participant dialog is displayed, remove participant
			findViewById(R.id.main_tb_layout_participant_panel).setVisibility(View.GONE);
			participant = null;
		}

		if ((chat != null) && chat.getUserID().equals(participantID)){
			// If conversation dialog is displayed, remove it
			findViewById(R.id.main_tb_layout_chat_panel).setVisibility(View.GONE);
			chat = null;
		}
	}

	@Override
	protected void updateTabBarVisibility(){
		// Hiding the bar removes the tab bar and the action bar and shrinks the right layout to 40
		// pixels wide; showing them restores 320 pixels. The flag flips in each branch.
		try{
			if (tabBarIsVisible){
				// hide tab bar

				// hide layouts
				(findViewById(R.id.tab_bar_layout)).setVisibility(View.GONE);
				(findViewById(R.id.main_tb_layout_actionbar)).setVisibility(View.GONE);

				// resize right layout
				final View rightLayout = findViewById(R.id.main_tb_layout_tabbar);
				ViewGroup.LayoutParams params = rightLayout.getLayoutParams();
				params.width = 40;
				rightLayout.setLayoutParams(params);

				tabBarIsVisible = false;
			} else{
				// show tab bar

				(findViewById(R.id.tab_bar_layout)).setVisibility(View.VISIBLE);
				(findViewById(R.id.main_tb_layout_actionbar)).setVisibility(View.VISIBLE);

				// resize right layout
				final View rightLayout = findViewById(R.id.main_tb_layout_tabbar);
				ViewGroup.LayoutParams params = rightLayout.getLayoutParams();
				params.width = 320;
				rightLayout.setLayoutParams(params);

				tabBarIsVisible = true;
			}

			// The base class receives the new visibility after the flag has flipped, so it sees
			// the state the screen now has.
			super.refreshParticipantList(tabBarIsVisible);
		} catch (final Exception exception){
			ANWDebug.log(TAG, exception);
		}
	}

	@Override
	protected void userRoleUpdated(final String userRole){
		try{
			boolean uploadFileAllowed;
			// The upload button is shown only for role code "0" or "2" in a web conference. Role
			// "1", or any role in a conference that is not web, hides it.
			if ((userRole.equals("0") || userRole.equals("2")) && ANWConference.getInstance().isWebConference()){
				// Uploaded files allowed to moderators and presenters
				uploadFileAllowed = true;
			} else{
				uploadFileAllowed = false;
			}
			(findViewById(R.id.top_bar_upload)).setVisibility((uploadFileAllowed) ? View.VISIBLE : View.GONE);

			// The base handler runs after the upload button has been updated.
			super.userRoleUpdated(userRole);
		} catch (final Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}

	/**
	 * Enables or disables action on audio if possible or not
	 * 
	 * @param forceEnable
	 *            in case of moderator
	 * 
	 */
	private void enableAudio(final boolean forceEnable){
		// Mute, hold and promote are set from the selected participant and the current user's
		// rights. Each control's view, label and icon are set together so they always look alike.
		try{
			// Mute
			// Get mute icon
			final View mute = findViewById(R.id.participant_panel_layout_action_mute);
			final TextView textMute = (TextView) findViewById(R.id.participant_panel_text_mute);
			final ImageView imageMute = (ImageView) findViewById(R.id.participant_panel_image_mute);

			// Force mute even if participant is not in audio, preambule had been done to manage that
			if (participant.isMe() && (participant.getAudioUserID() != null)
					&& (participant.isParticipant() || participant.isPresenter())){
				// Enable mute
				mute.setEnabled(true);
				mute.setClickable(true);
				textMute.setEnabled(true);
				imageMute.setEnabled(true);
			} else{
				// Force mute to disable
				mute.setEnabled(forceEnable);
				mute.setClickable(forceEnable);
				textMute.setEnabled(forceEnable);
				imageMute.setEnabled(forceEnable);
			}

			// Hold
			// Get hold icon
			final View hold = findViewById(R.id.participant_panel_layout_action_hold);
			// Hold has no own-entry exception, so it is enabled only when forceEnable is true.
			hold.setEnabled(forceEnable);
			hold.setClickable(forceEnable);
			final TextView textHold = (TextView) findViewById(R.id.participant_panel_text_hold);
			textHold.setEnabled(forceEnable);
			final ImageView imageHold = (ImageView) findViewById(R.id.participant_panel_image_hold);
			imageHold.setEnabled(forceEnable);

			// Mute and hold states are read from the linked audio user when there is an audio ID,
			// and from the participant itself otherwise.
			ANWUser audio = participant;
			if ((participant != null) && !ANWUtil.isEmpty(participant.getAudioUserID())){
				audio = ANWConference.getInstance().getUser(participant.getAudioUserID(), false);
			}

			// When getUser finds no audio user, the labels and selected states keep their previous
			// values.
			if (audio != null){
				// Get information
				if (audio.isMuted()){
					textMute.setText(R.string.participant_action_demute);
					mute.setSelected(true);
				} else{
					textMute.setText(R.string.participant_action_mute);
					mute.setSelected(false);
				}

				if (audio.isHoldOn()){
					textHold.setText(R.string.participant_action_unhold);
					hold.setSelected(true);
				} else{
					textHold.setText(R.string.participant_action_hold);
					hold.setSelected(false);
				}
			}

			if (participant != null){
				// Manage promote depending on favorite type
				final boolean enablePromote = (
						// Participant can not be promote from here
						(!participant.getUserRole().equals("0"))
								&& (ANWConference.getInstance().userIsModerator())
								// VOB participant can not be promoted
								&& ANWUtil.isEmpty(participant.getPhone())
						);
				final View promote = findViewById(R.id.participant_panel_layout_action_promote);
				final TextView textPromote = (TextView) findViewById(R.id.participant_panel_text_promote);
				final ImageView imagePromote = (ImageView) findViewById(R.id.participant_panel_image_promote);

				promote.setEnabled(enablePromote);
				promote.setClickable(enablePromote);
				textPromote.setEnabled(enablePromote);
				imagePromote.setEnabled(enablePromote);
				// Role "1" shows the promote text unselected. Any other role shows demote,
				// selected only while promote is enabled.
				if (participant.getUserRole().equals("1")){
					textPromote.setText(R.string.participant_action_promote);
					promote.setSelected(false);
				} else{
					textPromote.setText(R.string.participant_action_demote);
					promote.setSelected(enablePromote);
				}
			}
		} catch (final Exception e){
			// Only the exception text is logged, and controls set before the failure keep their
			// new state.
			ANWDebug.log(TAG, e.toString());
		}
	}

	@Override
	protected void clickOnAttendees(final String userId){

		// The panel layout is inflated into participant_layout_tb_panel once; the flag stops every
		// later click from adding a second copy.
		if (!attendeesPanelAlreadyDisplayed){
			LayoutInflater.from(this).inflate(R.layout.participant_panel,
					(ViewGroup) findViewById(R.id.participant_layout_tb_panel), true);

			// Update font
			((TextView) findViewById(R.id.participant_layout_tb_title_username)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
			((TextView) findViewById(R.id.participant_layout_tb_title_phone)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
			((TextView) findViewById(R.id.participant_panel_text_mute)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			((TextView) findViewById(R.id.participant_panel_text_hold)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			((TextView) findViewById(R.id.participant_panel_text_promote)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			((TextView) findViewById(R.id.participant_panel_text_drop)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			((TextView) findViewById(R.id.participant_tb_button_cancel)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
			((TextView) findViewById(R.id.participant_panel_text_sync)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
			((TextView) findViewById(R.id.partipant_panel_text_connect_time)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);

			// The promote action exists only in a web conference.
			findViewById(R.id.participant_panel_layout_action_promote).setVisibility(
					ANWConference.getInstance().isWebConference() ? View.VISIBLE : View.GONE);
			attendeesPanelAlreadyDisplayed = true;
		}

		final View view = findViewById(R.id.main_tb_layout_participant_panel);
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.panel_part_open);
		if (animation != null){
			view.startAnimation(animation);
		}

		// getUser may return null for an unknown ID, and then refreshParticipantDialog changes
		// nothing.
		participant = ANWConference.getInstance().getUser(userId, false);
		refreshParticipantDialog();

		/*
		 * Work-around that ensures that the participant panel is not drawn below the bottom of the
		 * screen
		 */
		new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				final int windowHeightTB = getWindowManager().getDefaultDisplay().getHeight();
				if (view.getBottom() > windowHeightTB)
					view.setPadding(0, 0, 0, view.getBottom() - windowHeightTB);
			}
		}.sendEmptyMessageDelayed(0, 123);

		// Opening the participant panel hides the chat panel, so only one side panel shows at a
		// time.
		findViewById(R.id.main_tb_layout_chat_panel).setVisibility(View.GONE);
	}

	/**
	 * Manage click on participant name to rename it
	 * 
	 * @param view
	 *            name text view
	 * 
	 */
	public final void clickOnParticipantName(final View view){
		// The popup gets the dialog ID under "EDI" and the selected user's ID under "UID". Its
		// result returns with the same request code. A null participant throws here, and the
		// exception is only logged.
		try{
			final Intent intent = new Intent(this, ANWPopupActivity.class);
			intent.putExtra("EDI", R.id.dialog_update_username);
			intent.putExtra("UID", participant.getUserID());
			startActivityForResult(intent, R.id.dialog_update_username);
		} catch (final Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}

	/**
	 * Manage actions on panels
	 * 
	 * @param view
	 *            selected panel
	 * 
	 */
	public final void onClickParticipantPanel(final View view){
		// Each action works on the participant selected in the panel; with none selected the click
		// does nothing.
		try{
			final ANWController controller = ANWController.getInstance();
			ANWDebug.log(TAG, "On click panel action");

			if (participant != null){
				final String audioUserID = participant.getAudioUserID();
				final String userID = participant.getUserID();

				// The audio user is looked up before the switch, even when audioUserID is empty;
				// only the mute and hold cases use it.
				final ANWUser audio = ANWConference.getInstance().getUser(audioUserID, false);

				// Manage actions on panel
				switch (view.getId()){
				// Mute and hold each send the opposite of the audio user's current state, and only
				// when the participant has an audio user ID.
				case R.id.participant_panel_layout_action_mute:
					if (!ANWUtil.isEmpty(audioUserID)){
						ANWDebug.log(TAG, "Mute/Unmute attendee");

						// Mute or unmute
						controller.audioControlsMute(audioUserID, !audio.isMuted());
					}
					break;
				case R.id.participant_panel_layout_action_hold:
					if (!ANWUtil.isEmpty(audioUserID)){
						ANWDebug.log(TAG, "Hold on/off attendee");

						// Hold on or off
						controller.audioControlsHold(audioUserID, !audio.isHoldOn());
					}
					break;
				case R.id.participant_panel_layout_action_promote:
					ANWDebug.log(TAG, "Promote/Demote attendee");

					// Promote or demote
					controller.userControlsPromote(userID, participant.getUserRole().equals("1"));
					break;
				case R.id.participant_panel_layout_action_drop:
					// Dropping yourself leaves the conference through askForExit. Dropping someone
					// else disconnects the audio leg first, when there is one, and then the web
					// user.
					if (participant.isMe()){
						// Exit conference
						askForExit();

					} else{
						ANWDebug.log(TAG, "Drop attendee");

						// ClickAction disconnection
						if (!ANWUtil.isEmpty(audioUserID)){
							ANWDebug.log(TAG, "Disconnect audio");

							controller.userControlsDisconnect(audioUserID);
						}
						ANWDebug.log(TAG, "Disconnect web");

						controller.userControlsDisconnect(userID);
					}
					break;
				default:
					break;
				}
			}
		} catch (final Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}

	@Override
	protected void updateUserName(final String userName){
		try{
			if (!ANWUtil.isEmpty(userName)){
				// The rename targets the participant currently selected in the panel, so the panel
				// must still be open when the popup's result arrives. Blank names are ignored.
				ANWController.getInstance().userControlsRename(participant.getUserID(), userName);
			}
		} catch (final Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	protected void updateChatPanel(){
		try{
			// Only an open chat is refreshed. adapterChat is non-null here, because chat is set
			// only by clickOnPublicChat and clickOnPrivateChat, which call updateChatScreen, and
			// that creates the adapter.
			if (chat != null){
				// Update message list
				adapterChat.updateMessageModel(chat.getMessages());

				// Scroll down to the last message
				final ListView chatList = (ListView) findViewById(R.id.chat_message_list);

				if ((chatList != null) && (chatList.getVisibility() == View.VISIBLE) && (chatList.getCount() > 0)){
					// The scroll is posted so it runs after the list has laid out the new
					// messages.
					chatList.post(new Runnable(){
						@Override
						public void run(){
							chatList.smoothScrollToPosition(chatList.getCount());
						}
					});
				}

				// updateChatScreen then reapplies rights, the title and the message list for the
				// same chat.
				updateChatScreen();
			}
		} catch (final Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}

	/**
	 * Displays chatting dialog
	 * 
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void updateChatScreen(){
		// The chat panel is configured for the chat in the chat field: title, send rights, the
		// send key, visibility and messages. It also hides the participant panel.
		try{
			boolean chatAllowed = false;

			final ANWConference conference = ANWConference.getInstance();

			// currentUser is read only in the to-moderators and to-presenters branches.
			final ANWUser currentUser = conference.getUser(conference.getMyWebUserID(), false);
			// Get chat services
			String chatName = "";

			// Get views
			final TextView headBarText = (TextView) findViewById(R.id.head_bar_textview);
			final View chatPanel = findViewById(R.id.main_tb_layout_chat_panel);
			final View userPanel = findViewById(R.id.main_tb_layout_participant_panel);
			final ListView listChat = (ListView) findViewById(R.id.chat_message_list);
			final EditText messageToSend = (EditText) findViewById(R.id.chat_panel_edit_message);
			final Button buttonSend = (Button) findViewById(R.id.chat_panel_send_button);

			// Update name of participant
			if ("".equals(chat.getUserID())){
				chatName = getString(R.string.chat_list_public_chat);
				// Only users in the participant role are checked against conference rights; every
				// other role may always chat.
				chatAllowed = (conference.userIsParticipant()) ? conference.chatAllowed(true, chat.getUserID())
						: true;
			} else if (chat.isToModerators()){
				chatName = getString(R.string.chat_list_title_to_moderators);
				// For a participant, the nested ternary reduces to this: the rights allow chat to
				// moderators, and the user is a moderator, or the chat ID is the user's own ID, or
				// it is "-1". For example, with the rights on, a participant who is not a
				// moderator in a chat whose ID is "-1" may send.
				chatAllowed = (conference.userIsParticipant())
						?
						conference.getMeetingChatRights().isChatToModeratorsAllowed()
								&& ((!currentUser.isModerator() && !currentUser
										.getUserID().equals(chat.getUserID()) && !"-1".equals(chat.getUserID()))
										? false : true) : true;
			} else if (chat.isToPresenters()){
				chatName = getString(R.string.chat_list_title_to_presenters);
				// The presenter case follows the same rule, with isPresenter and "-2" in place of
				// isModerator and "-1".
				chatAllowed = (conference.userIsParticipant())
						?
						conference.getMeetingChatRights().isChatToPresentersAllowed()
								&& ((!currentUser.isPresenter() && !currentUser
										.getUserID().equals(chat.getUserID()) && !"-2".equals(chat.getUserID()))
										? false : true) : true;
			} else{
				// Any other chat is private with one user; its title is that user's name, and
				// participants are checked through chatAllowed(false, id).
				chatName = conference.getUserName(chat.getUserID());
				chatAllowed = (conference.userIsParticipant()) ? conference.chatAllowed(false, chat.getUserID())
						: true;
			}
			// Set title of conversation panel
			headBarText.setText(chatName);
			headBarText.setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);

			// Check if option has just been disabled or not
			if (!chatAllowed){
				// Start configuring chat panel
				if (messageToSend != null){
					// When chat is not allowed, the hint says why, public or private, and both the
					// field and the send button are disabled.
					messageToSend.setHint(("".equals(chat.getUserID())) ? R.string.chat_panel_publicchatnotallowed
							: R.string.chat_panel_privatechatnotallowed);
					messageToSend.setEnabled(false);

					if (buttonSend != null){
						buttonSend.setEnabled(false);
					}
				}
			} else{
				// Start configuring chat panel
				if (messageToSend != null){
					messageToSend.setHint(R.string.chat_panel_hint);
				}

				// The editor listener is set again on each call and replaces the previous one. It
				// sends on the keyboard's send action only when text is present, and returns true
				// so that action is consumed.
				messageToSend.setEnabled(true);

				if (buttonSend != null){
					buttonSend.setEnabled(true);
				}

				// Manage send with sending touch
				messageToSend.setOnEditorActionListener(new OnEditorActionListener(){
					@Override
					public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event){
						boolean done = false;
						if (actionId == EditorInfo.IME_ACTION_SEND){
							// Send message
							if (messageToSend.getText().length() > 0){
								sendMessage();
							}
							done = true;
						}
						return done;
					}
				});
			}

			// Show panel
			if (chatPanel.getVisibility() != View.VISIBLE){

				// The open animation plays only when the panel was not already visible, so
				// repeated refreshes do not replay it.
				final Animation animation = AnimationUtils.loadAnimation(this, R.anim.chat_open);
				chatPanel.setVisibility(View.VISIBLE);
				if (animation != null){
					chatPanel.startAnimation(animation);
				}
			}

			// Hide user panel
			if (userPanel.getVisibility() != View.GONE){
				// Showing the chat hides the participant panel, which keeps the two panels
				// exclusive.
				userPanel.setVisibility(View.GONE);
			}

			// The adapter is created lazily on the first chat shown and reused for every later
			// chat.
			if (adapterChat == null){
				adapterChat = new ANWChatAdapter(this);
				listChat.setAdapter(adapterChat);
			}

			// Update message list
			adapterChat.updateMessageModel(chat.getMessages());

			// Scroll down to the last message
			if ((listChat != null) && (listChat.getVisibility() == View.VISIBLE) && (listChat.getCount() > 0)){
				listChat.post(new Runnable(){
					@Override
					public void run(){
						listChat.smoothScrollToPosition(listChat.getCount());
					}
				});
			}
		} catch (final Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}

	@Override
	protected void clickOnPublicChat(){
		// The public chat is requested with an empty user ID and every flag false.
		chat = ANWConference.getInstance().getChat("", null, null, false, false, false);

		updateChatScreen();
	}

	@Override
	protected void clickOnPrivateChat(final String userID, final String recipientId, final String recipient2Id,
			final boolean isToModerators, final boolean isToPresenters){
		// The private flag is always true here; the moderator and presenter flags pick a group
		// chat over a one-to-one chat.
		chat = ANWConference.getInstance().getChat(userID, recipientId, recipient2Id, true,
				isToModerators, isToPresenters);
		updateChatScreen();
	}

	/**
	 * Manage actions on chat panel screen
	 */
	public final void onClickChatPanel(final View view){
		// The send button and the keyboard send action both end in sendMessage.
		sendMessage();
	}

	/**
	 * Method to send message and prepare interface
	 */
	private void sendMessage(){
		// Text is sent to the chat in the chat field, with rights checked again at send time,
		// since they can change while the panel is open.
		try{
			final ANWConference conference = ANWConference.getInstance();
			final ANWController controller = ANWController.getInstance();
			// Message to send
			final EditText messageToSend = (EditText) findViewById(R.id.chat_panel_edit_message);

			// Empty text does nothing, so neither the field nor the screen changes.
			if (messageToSend.getText().length() > 0){
				if (!chat.isPrivateChat()){
					// Public chat
					if (conference.chatAllowed(true, chat.getUserID())){
						controller.sendChatPublic(messageToSend.getText().toString());
					} else{
						controller.showMessage(this, R.string.chat_panel_publicchatnotallowed);
					}
				} else{
					// Prepare user for private chat
					final ANWUser user = conference.getUser(chat.getUserID(), false);

					// A private message is sent when any one of three rights applies: moderator
					// group chat, presenter group chat, or chat with this particular user.
					if ((chat.isToModerators() && conference.privateChatAllowedWithModerators())
							|| (chat.isToPresenters() && conference.privateChatAllowedWithPresenters())
							|| (conference.privateChatAllowedWithThisUser(user))){
						// Send message
						controller.sendChatPrivate(chat.getUserID(), messageToSend.getText().toString(),
								chat.isToModerators(), chat.isToPresenters());
					} else{
						controller.showMessage(this, R.string.chat_panel_privatechatnotallowed);
					}
				}
				// Clear EditText
				// Must not be null
				messageToSend.setText(R.string.empty_string);
				updateChatScreen();
			}
		} catch (final Exception ex){
			ANWDebug.log(TAG, ex);
		}
	}

	@Override
	public void updateCurrentSlide(){

		try{
			// The slide view is resized to its own current size and then shown with the current
			// slide's annotations.
			final String slideId = ANWConference.getInstance().getCurrentSlideID();
			final List<ANWAnnotation> annotations = ANWConference.getInstance().getAnnotationForCurrentSlide();
			final ANWShareViewLayout slideViewLayout = (ANWShareViewLayout) findViewById(R.id.main_tb_slide);
			slideViewLayout.setLayoutSize(slideViewLayout.getWidth(), slideViewLayout.getHeight());
			slideViewLayout.displaySlide(ANWConference.getInstance().getCurrentSlide(), annotations);
			// This cancels the wait message started when a thumbnail was clicked in
			// initSlideThumbnailsList.
			ANWController.getInstance().cancelSlideMessage();
			final List<ANWThumbnail> lst = adapterSlideThumbnails.getThumbnailsList();

			// Only the thumbnail whose content ID equals the current slide ID is marked displayed,
			// and all others are cleared. If none match, none stays marked.
			for (final ANWThumbnail thumbnail : lst) {
				if (thumbnail.getContentID().equals(slideId)) {
					thumbnail.setIsDisplayed(true);
				} else {
					thumbnail.setIsDisplayed(false);
				}
			}
			// The adapter redraws once, after every flag is set.
			adapterSlideThumbnails.UpdateThumbnailDisplay();
		} catch (final Exception e){
			ANWDebug.log(TAG, e);
		}
	}

	@Override
	public void updateAnnotations(final boolean clearCurrentAnnotations){
		// The annotations for the current slide are reloaded and handed to the view; the clear
		// flag is not used here.
		final ANWShareViewLayout slideViewLayout = (ANWShareViewLayout) findViewById(R.id.main_tb_slide);
		final List<ANWAnnotation> annotations = ANWConference.getInstance().getAnnotationForCurrentSlide();
		slideViewLayout.updateAnnotations(annotations);
	}

	@Override
	protected void updateSlideViewRight(){
		final ANWShareViewLayout slideViewLayout = (ANWShareViewLayout) findViewById(R.id.main_tb_slide);
		// The slide view rereads the user's role, which decides what it lets the user do.
		slideViewLayout.updateUserRole();
	}

	/**
	 * Initializes list of thumbnails
	 * 
	 */
	private void initSlideThumbnailsList(){
		// A thumbnail click asks the controller to change the slide to that thumbnail's URL.
		final ANWShareViewLayout slideViewLayout = (ANWShareViewLayout) findViewById(R.id.main_tb_slide);
		final ListView listSlideThumbnails = (ListView) findViewById(R.id.slide_list_view);
		adapterSlideThumbnails = new ANWSlideThumbnailsAdapter(this);
		listSlideThumbnails.setAdapter(adapterSlideThumbnails);
		listSlideThumbnails.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(final AdapterView<?> parentAdapter, final View view, final int position, final long id){
				// Only when the change is accepted is the current bitmap recycled and a wait
				// message shown; updateCurrentSlide cancels that message.
				if (ANWController.getInstance().changeSlide(adapterSlideThumbnails.getItem(position).getUrl())){
					// ClickAction back to small size image
					slideViewLayout.recycleBitmap();
					// Slide changed
					ANWDebug.log(TAG, "User clicked on a thumbnail");
					ANWController.getInstance().slideMessage(ANWMainActivityTB.this, R.string.wait_while_change_slide);
				}
			}
		});

		// The initial list is loaded with false, so the drawer, not yet looked up during onCreate,
		// is not touched.
		slideThumbnailUpdated(false);
	}

	@Override
	public void slideThumbnailUpdated(final boolean demonstratorOpened){
		// The adapter's model is replaced with the conference's current thumbnail list on every
		// call.
		adapterSlideThumbnails.updateModelSlide(ANWConference.getInstance().getSlideThumbnailsList());
		// When true, the drawer opens and its close is scheduled again. Removing the pending close
		// first restarts the countdown: updates at 0 s and 4 s close the drawer at 14 s.
		if (demonstratorOpened){
			// Open demonstrator
			if (!slidingDrawer.isOpened()){
				slidingDrawer.animateOpen();
			}

			// Wait before closing
			handlerCloseActionsViews.removeCallbacks(closeActionsViews);
			handlerCloseActionsViews.postDelayed(closeActionsViews, timeBeforeCloseActionsViews);
		}
	}

	/**
	 * Start the app share by initializing the ANWShareViewLayout view.
	 * 
	 */
	@Override
	public void startAppShare(){
		ANWDebug.log(TAG, "Start app share view", ANWDebug.eSeverityType.DEBUG);
		final ANWShareViewLayout slideView = (ANWShareViewLayout) findViewById(R.id.main_tb_slide);
		// Disable slider view
		slideView.setLayoutSize(slideView.getWidth(), slideView.getHeight());
		slideView.startAppShare();
		slidingDrawer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stop the app share by de-initializing the ANWShareViewLayout view.
	 * 
	 */
	@Override
	public void stopAppShare() {
		ANWDebug.log(TAG, "STOP APP SHARE VIEW", ANWDebug.eSeverityType.DEBUG);
		final ANWShareViewLayout slideView = (ANWShareViewLayout) findViewById(R.id.main_tb_slide);
		// Stopping app share restores the drawer that startAppShare hid.
		slideView.stopAppShare();
		slidingDrawer.setVisibility(View.VISIBLE);

	}

	/**
	 * Updates the app share view with the image of the current page being streamed.
	 * And updates the current annotations. 
	 * 
	 * @param appShareData Data necessary to update the image and annotations in the app share view.
	 */
	@Override
	public void updateAppShare(final ANWAppShareData appShareData) {

		ANWDebug.log(TAG, "UPDATE VIEW WITH " + appShareData.getImgFileName(), ANWDebug.eSeverityType.DEBUG);
		final ANWShareViewLayout shareView = (ANWShareViewLayout) findViewById(R.id.main_tb_slide);

		// The image and annotations in appShareData are handed to the shared slide view.
		shareView.updateAppShareData(appShareData);
	}

	/**
	 * Receive a cursor movement blob
	 */
	@Override
	protected void updateCursor(final ANWCursorMovement cursorMovement){
		final ANWShareViewLayout shareView = (ANWShareViewLayout) findViewById(R.id.main_tb_slide);
		// Each cursor movement is passed straight to the same shared view that shows the slides
		// and app share.
		shareView.updateCursor(cursorMovement);
	}
}
