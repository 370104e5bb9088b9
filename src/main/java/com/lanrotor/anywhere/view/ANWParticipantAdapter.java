/*
 * Renders one list row per participant, showing name, role, phone and an audio-state icon.
 * setParticipantModel replaces and sorts the list with the shared comparator, while addParticipant
 * appends without sorting. getView reads each user together with its linked audio user from the
 * conference singleton, then picks an icon from the call type and audio flags. Frame animations
 * start through posted runnables, and StopAnimation stops them before the icon changes. In chat
 * mode, or when there is no audio user, the row shows the web icon.
 */
package com.lanrotor.anywhere.view;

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

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWConstant;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWUser;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ANWParticipantAdapter extends BaseAdapter {

	private static final String TAG = "ANW_ParticipantAdapter";
	/**
	 * List order is row order.
	 */
	private List<ANWUser>   participants;
	private LayoutInflater  inflater;
	/**
	 * When false, the name, phone and "more" widgets are hidden in every row.
	 */
	private boolean         allVisible;
	private Context context;
	/**
	 * Chat mode forces the web icon whatever the audio state.
	 */
	private boolean chat;

	public ANWParticipantAdapter(Context context, String myID, boolean chat) {
		
		this.participants = new ArrayList<ANWUser>();

		this.inflater   = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allVisible = true;
		this.context = context;
		this.chat = chat;
	}

	public final void setAllVisible(boolean allVisible) {
		this.allVisible = allVisible;
	}

	/**
	 * Appends without sorting or notifying, so the list does not redraw until notifyDataSetChanged
	 * is called.
	 */
	public final void addParticipant(final ANWUser participant) {
		this.participants.add(participant);
	}

	/**
	 * Keeps the caller's list by reference and sorts it in place, so the caller sees the new
	 * order; then asks the list to redraw.
	 */
	public final void setParticipantModel(List<ANWUser> participants) {
		this.participants = participants;
		Collections.sort(this.participants, ANWParticipantComparator.COMPARATOR);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return this.participants.size();
	}

	public ANWUser getItem(int position) {
		return this.participants.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Wraps start() in a runnable so getView can post it to the view's queue instead of starting
	 * it while the row is being bound; failures are logged.
	 */
	private Runnable startIconAnimationRunnable(AnimationDrawable iconAnimation) {
		
		Runnable aRunnable = new Runnable() {
			
			public void run() {
				try {
					iconAnimation.start();
				} catch (Exception ex) {
					ANWDebug.log(TAG, ex);
				}
			}
		};
		
		return aRunnable;
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			
			// Inflates only when no recycled row is given, so fonts are set once per new row.
			if (convertView == null) {
	
				convertView = this.inflater.inflate(R.layout.participant_row, null);
	
				((TextView) convertView.findViewById(R.id.participant_row_name) ).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
				((TextView) convertView.findViewById(R.id.participant_row_phone)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
				((TextView) convertView.findViewById(R.id.participant_row_status)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
			}
	
			// Visibility is set on every bind because recycled rows keep their earlier state.
			convertView.findViewById(R.id.participant_row_more ).setVisibility(this.allVisible ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.participant_row_name ).setVisibility(this.allVisible ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.participant_row_phone).setVisibility(this.allVisible ? View.VISIBLE : View.GONE);
			
			ImageView imageView     = (ImageView) convertView.findViewById(R.id.participant_row_icon);
			TextView nameTextView   = (TextView)  convertView.findViewById(R.id.participant_row_name);
			TextView phoneTextView  = (TextView)  convertView.findViewById(R.id.participant_row_phone);
			TextView statusTextView = (TextView)  convertView.findViewById(R.id.participant_row_status);
			
			ANWUser participant = this.getItem(position);
			
			// Marks the user audio-only when its id equals its audio id, for example both "12";
			// with no audio id the flag is left unchanged.
			if(!ANWUtil.isEmpty(participant.getAudioUserID())){
				String uid = participant.getUserID();
				String aid = participant.getAudioUserID();
				participant.setAudioOnly(uid.equals(aid)  ? true : false);
			}
			
			StringBuffer name = new StringBuffer(participant.getUserName());
			
			// The user's own row gets the "you" text appended.
			if (participant.isMe())
				name.append(this.context.getText(R.string.you));
			
			nameTextView.setText(name.toString());
			
			// Moderator takes precedence over presenter.
			if(participant.isModerator()) {
				statusTextView.setText(R.string.moderator);
				statusTextView.setVisibility(View.VISIBLE);
				
			} else if(participant.isPresenter()) {
				statusTextView.setText(R.string.presenter);
				statusTextView.setVisibility(View.VISIBLE);
				
			} else {
				statusTextView.setVisibility(View.GONE);
			}
			
			String audioUserId = participant.getAudioUserID();
			// The audio user comes from the conference; if there is none but this user has a
			// phone, the user stands in as its own audio entry.
			ANWUser participantAudio = ANWConference.getInstance().getUser(audioUserId, false);
			
			if(participantAudio == null && !ANWUtil.isEmpty(participant.getPhone())){
				participantAudio = participant;
			}
			
			if (participantAudio == null || this.chat) {
				imageView.setAnimation(null);
				imageView.setImageResource(R.drawable.participant_status_web);
				participant.SetUserIcon(ANWUser.icon.WEB);
				
				phoneTextView.setVisibility(View.GONE);
				phoneTextView.setText("");
				// Users with ids "-1" or "-2" show the public chat icon instead of the web icon.
				if ((participant.getUserID().equals("-1") ||
					participant.getUserID().equals("-2") ) &&
					participant.GetUserIcon() != ANWUser.icon.PUBLICCHAT){
					imageView.setImageResource(R.drawable.chat_public);
					participant.SetUserIcon(ANWUser.icon.PUBLICCHAT);
				}
			} else {
				
				if( ANWUtil.isEmpty(participantAudio.getPhone())) {
					
					phoneTextView.setVisibility(View.GONE);
					phoneTextView.setText("");
					
				} else {
					phoneTextView.setVisibility(this.allVisible ? View.VISIBLE : View.GONE);
					
					// A SIP address shows as "VoIP", anything else as the number, with an
					// audio-only suffix when flagged.
					String s = participantAudio.getPhone().startsWith("sip:") ? "VoIP" : participantAudio.getPhone();
					phoneTextView.setText(participant.IsAudioOnly()  ? s + this.context.getText(R.string.audio_only): s);
				}
	
				// Call type 3 shows the calling animation, types 0 to 2 show audio state, and any
				// other value leaves the icon untouched.
				switch (participantAudio.getCallType()) {
	
					case 3:
						this.StopAnimation(imageView);
						imageView.setImageResource(R.anim.animation_call);
						participantAudio.SetUserIcon(ANWUser.icon.CALLING);
						AnimationDrawable iconAnimation = (AnimationDrawable) imageView.getDrawable();
						imageView.post(startIconAnimationRunnable(iconAnimation));
						break;
					case 0:
					case 1:
					case 2:
						
						if(participantAudio.isMoving()){
							
							imageView.setImageResource(R.drawable.wheel);
							
							Animation a = AnimationUtils.loadAnimation(this.context, R.anim.animation_moving);
							// The wheel turns once per second in 8 steps; for input 0.3,
							// floor(2.4)/8 gives 0.25.
							a.setDuration(1000);
							// advance the wheel in discrete steps instead of a smooth rotation
			                a.setInterpolator(new Interpolator() {
			                    private final int frameCount = 8;
	
			                    public float getInterpolation(float input) {
			                        return (float)Math.floor(input*frameCount)/frameCount;                  
			                    }
			                });
			                imageView.startAnimation(a);
						
						}else{
							
							// The plain audio icon is set only when the stored icon is not AUDIO;
							// after that, hold beats mute and mute beats talking.
							if(participantAudio.GetUserIcon() != ANWUser.icon.AUDIO){
								StopAnimation(imageView);
								imageView.setImageResource(R.drawable.participant_status_audio);
							}
							
							if(participantAudio.isHoldOn()){
								
								StopAnimation(imageView);
								imageView.setImageResource(R.drawable.participant_panel_hold);
								
							}else{
								if(participantAudio.isMuted()){
									
									StopAnimation(imageView);
									imageView.setImageResource(R.drawable.participant_panel_mute);
									
								}else{
									if(participantAudio.isTalking()){
										
										StopAnimation(imageView);
										imageView.setImageResource(R.anim.animation_speak);
										iconAnimation = (AnimationDrawable) imageView.getDrawable();
										imageView.post(startIconAnimationRunnable(iconAnimation));
									} 
								}
							}
						
						}
						
						break;
	
					default:
						break;
				}
			}
	
		} catch(Exception ex) {
			// After logging, a blank row is inflated if none exists, so a view is always returned.
			ANWDebug.log(TAG, ex);
			if (convertView == null)
				convertView = this.inflater.inflate(R.layout.participant_row, null);
		}
		
		return convertView;
	}
	
	/**
	 * Stops a running frame animation and clears any view animation, such as the wheel, so the
	 * next icon appears still.
	 */
	private void StopAnimation(ImageView imageView)
	{
		try {
			
			if (imageView.getDrawable() instanceof AnimationDrawable) {
				AnimationDrawable iconAnimation = (AnimationDrawable) imageView.getDrawable();
				
				if (iconAnimation != null) {
					if (iconAnimation.isRunning()) {
						iconAnimation.stop();
					}
				}
				
			}
			
			imageView.setAnimation(null);
			
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		} 
	}
}
