/*
 * Binds a list of ANWUser participants to participant rows. Each row shows the name with a marker
 * for the current user, a moderator or presenter badge, the phone or a VoIP label, and an icon for
 * the call state. That state is read from the audio user found through the ANWConference
 * singleton, falling back to the participant itself when it has a phone. setParticipantModel sorts
 * the list with the shared ANWParticipantComparator and refreshes the view, and a recycled row has
 * any running icon animation stopped before its new icon is set.
 */
package com.lanlevio.smartmeeting.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWConstant;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWUser;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class to display a participant
 * 
 * 
 */
public class ANWParticipantAdapter extends BaseAdapter {

	/** The TAG use in this class */
	private final static String TAG = "ANW_ParticipantAdapter";

	/** The participant list to display */
	private List<ANWUser> participants = new ArrayList<ANWUser>();

	/** The inflater */
	private LayoutInflater inflater;

	/** All datas are visible */
	private boolean allVisible;

	/**
	 * Used to read the string suffixes for the name and phone lines and to load the moving
	 * animation.
	 */
	private Context context;

	/**
	 * In chat mode the call state and phone are not shown, and rows take the web or public chat
	 * icon.
	 */
	private boolean chat;

	// ==========================================================================
	//
	// Publics
	//
	// ==========================================================================

	/**
	 * Constructor of ANWParticipantAdapter. Set inflater.
	 * 
	 * @param context
	 *            The context
	 * @param myID
	 *            The current user ID
	 * @param chat
	 *            Whether the list is shown in chat mode
	 */
	public ANWParticipantAdapter(final Context context, final String myID, final boolean chat) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starts true, so rows show their name, phone and more marker until setAllVisible(false).
		this.allVisible = true;
		this.context = context;
		this.chat = chat;
	}

	/**
	 * Show all fields
	 * 
	 * @param allVisible
	 *            Mode all visible
	 */
	public final void setAllVisible(final boolean allVisible) {
		// Takes effect only as rows are bound again; no refresh is requested here.
		this.allVisible = allVisible;
	}

	/**
	 * Add participant to adapter
	 * 
	 * @param participant
	 *            A participant
	 */
	public final void addParticipant(final ANWUser participant) {
		// Appends without sorting or refreshing, so the list stays in insertion order until
		// setParticipantModel is called or the caller asks for a refresh.
		this.participants.add(participant);
	}

	/**
	 * Set participant model to adapter
	 * 
	 * @param participants
	 *            A participant list
	 */
	public final void setParticipantModel(final List<ANWUser> participants) {
		// The given list itself is kept and sorted in place, so the caller sees the new order and
		// its later changes show up in the adapter.
		this.participants = participants;
		Collections.sort(this.participants, ANWParticipantComparator.COMPARATOR);
		this.notifyDataSetChanged();
	}

	// ==========================================================================
	//
	// Override
	//
	// ==========================================================================

	@Override
	public int getCount() {
		return this.participants.size();
	}

	@Override
	public ANWUser getItem(final int position) {
		return this.participants.get(position);
	}

	@Override
	public long getItemId(final int index) {
		// Every row reports the same ID 0.
		return 0L;
	}

	/**
	 * Wraps the start of a frame animation so it can be posted to the image view and run after the
	 * new drawable is set; a failure to start is only logged.
	 */
	private Runnable startIconAnimationRunnable(final AnimationDrawable iconAnimation) {
		Runnable aRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					iconAnimation.start();
				} catch (final Exception ex) {
					ANWDebug.log(TAG, ex);
				}
			}
		};

		return aRunnable;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		try {
			// Fonts are set only on a fresh inflation, since a recycled row already carries them.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.participant_row, null);
				((TextView) convertView.findViewById(R.id.participant_row_name)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
				((TextView) convertView.findViewById(R.id.participant_row_phone)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
				((TextView) convertView.findViewById(R.id.participant_row_status)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
			}
			// These three views follow allVisible on every bind; the phone visibility is set again
			// further down from the phone data.
			convertView.findViewById(R.id.participant_row_more).setVisibility(this.allVisible ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.participant_row_name).setVisibility(this.allVisible ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.participant_row_phone).setVisibility(this.allVisible ? View.VISIBLE : View.GONE);
			// Get the widget
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.participant_row_icon);
			final TextView nameView = (TextView) convertView.findViewById(R.id.participant_row_name);
			final TextView phoneView = (TextView) convertView.findViewById(R.id.participant_row_phone);
			final TextView statusView = (TextView) convertView.findViewById(R.id.participant_row_status);
			// Monitor
			final ANWUser participant = this.getItem(position);
			// A participant whose audio ID equals its user ID is audio only
			if (!ANWUtil.isEmpty(participant.getAudioUserID())) {
				// With no audio ID the flag is left at its previous value; user ID 12 with audio
				// ID 12 becomes audio only, with audio ID 15 it does not.
				final String uid = participant.getUserID();
				final String aid = participant.getAudioUserID();
				participant.setAudioOnly(uid.equals(aid));
			}
			final StringBuffer name = new StringBuffer(participant.getUserName());
			if (participant.isMe()) {
				name.append(this.context.getText(R.string.you));
			}
			nameView.setText(name.toString());
			// Moderator wins over presenter, and a participant with neither has the status line
			// hidden.
			if (participant.isModerator()) {
				statusView.setText(R.string.moderator);
				statusView.setVisibility(View.VISIBLE);
			} else if (participant.isPresenter()) {
				statusView.setText(R.string.presenter);
				statusView.setVisibility(View.VISIBLE);
			} else {
				statusView.setVisibility(View.GONE);
			}
			final String audioUserId = participant.getAudioUserID();
			ANWUser participantAudio = ANWConference.getInstance().getUser(audioUserId, false);
			// Without an audio user, fall back to the participant itself if it has a phone
			if (participantAudio == null && !ANWUtil.isEmpty(participant.getPhone())) {
				participantAudio = participant;
			}
			// Call-state icons and the phone line are used only outside chat mode and when an
			// audio participant was found.
			if (participantAudio != null && !this.chat) {
				if (ANWUtil.isEmpty(participantAudio.getPhone())) {
					phoneView.setVisibility(View.GONE);
					phoneView.setText("");

				} else {
					// We have phone
					phoneView.setVisibility(this.allVisible ? View.VISIBLE : View.GONE);
					String s;
					// SIP addresses show as VoIP; the audio-only suffix depends on the row's
					// participant, not on the audio user.
					if (participantAudio.getPhone().startsWith("sip:")) {
						s = "VoIP";
					} else {
						s = participantAudio.getPhone();
					}
					phoneView.setText(participant.IsAudioOnly().booleanValue() ? s + this.context.getText(R.string.audio_only) : s);
				}
				// Call types 0 to 2 show a state icon and 3 a calling animation; any other value
				// leaves the icon from the recycled row unchanged.
				switch (participantAudio.getCallType()) {
				case 0:
				case 1:
				case 2:
					if (participantAudio.isMoving()) {
						imageView.setImageResource(R.drawable.wheel);
						final Animation a = AnimationUtils.loadAnimation(this.context, R.anim.animation_moving);
						// One turn lasts one second, and the interpolator below steps it in eight
						// jumps.
						a.setDuration(1000);
						a.setInterpolator(new Interpolator() {

							private final int frameCount = 8;

							@Override
							public float getInterpolation(final float input) {
								// Rounds progress down to the nearest eighth: input 0.3 gives
								// floor(2.4)/8 = 0.25, so the wheel moves through eight fixed
								// positions.
								return (float) Math.floor(input * this.frameCount) / this.frameCount;
							}
						});
						imageView.startAnimation(a);
					} else {
						// Sets the plain audio icon unless the recorded icon is already AUDIO; the
						// checks below may then replace it.
						if (participantAudio.GetUserIcon() != ANWUser.icon.AUDIO) {
							StopAnimation(imageView);
							imageView.setImageResource(R.drawable.participant_status_audio);
						}
						// Hold takes priority over mute, and mute over talking.
						if (participantAudio.isHoldOn()) {
							StopAnimation(imageView);
							imageView.setImageResource(R.drawable.participant_panel_hold);
						} else if (participantAudio.isMuted()) {
							StopAnimation(imageView);
							imageView.setImageResource(R.drawable.participant_panel_mute);
						} else if (participantAudio.isTalking()) {
							StopAnimation(imageView);
							imageView.setImageResource(R.anim.animation_speak);
							// The speak resource is a frame animation, so the drawable can be cast
							// and started once the posted runnable runs.
							AnimationDrawable iconAnimation = (AnimationDrawable) imageView.getDrawable();
							imageView.post(startIconAnimationRunnable(iconAnimation));
						}
					}
					break;
				case 3:
					StopAnimation(imageView);
					imageView.setImageResource(R.anim.animation_call);
					// Recording CALLING on the audio user lets later binds see which icon it was
					// given.
					participantAudio.SetUserIcon(ANWUser.icon.CALLING);
					AnimationDrawable iconAnimation = (AnimationDrawable) imageView.getDrawable();
					imageView.post(startIconAnimationRunnable(iconAnimation));
				}
			} else {
				// Clears any rotation left on a recycled row before the web icon is shown.
				imageView.setAnimation(null);
				imageView.setImageResource(R.drawable.participant_status_web);
				participant.SetUserIcon(ANWUser.icon.WEB);
				// We have no phone
				phoneView.setVisibility(View.GONE);
				phoneView.setText("");
				// User IDs "-1" and "-2" take the public chat icon in place of the web icon.
				if (participant.getUserID().equals("-1") || participant.getUserID().equals("-2"))
					if (participant.GetUserIcon() != ANWUser.icon.PUBLICCHAT) {
						imageView.setImageResource(R.drawable.chat_public);
						participant.SetUserIcon(ANWUser.icon.PUBLICCHAT);
					}
			}
			return convertView;
		} catch (final Exception ex) {
			ANWDebug.log(TAG, ex);
		}
		// On any exception the row view is returned as far as it was bound.
		return convertView != null ? convertView : this.inflater.inflate(R.layout.participant_row, null);
	}

	/**
	 * Stops a running frame animation and clears any view animation such as the moving wheel, so
	 * the next image does not keep animating; errors are only logged.
	 */
	private void StopAnimation(ImageView imageView) {
		try {
			if (imageView.getDrawable() instanceof AnimationDrawable) {
				AnimationDrawable iconAnimation = (AnimationDrawable) imageView.getDrawable();
				if (iconAnimation != null && iconAnimation.isRunning())
					iconAnimation.stop();
			}
			imageView.setAnimation(null);
		} catch (final Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

}
