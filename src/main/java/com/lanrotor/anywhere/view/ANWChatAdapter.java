package com.lanrotor.anywhere.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWMessage;
import com.lanrotor.anywhere.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for message list.
 */
public class ANWChatAdapter extends BaseAdapter {
	
	/** The tag name for logger. */
	private static final String TAG = "ANW_ChatAdapter";
	
	/** The list of messages. */
	private List<ANWMessage> messages = new ArrayList<ANWMessage>();
	
	/** The LayoutInflater instance used by the adapter. */
	private LayoutInflater inflater;
	
	/**
	 * Instantiates a chat adapter.
	 * 
	 * @param context the context required to create the adapter.
	 */
	public ANWChatAdapter(final Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Update the message model.
	 * 
	 * @param list the list of ANWMessage.
	 */
	public final void updateMessageModel(final List<ANWMessage> list) {
		this.messages = list;
		notifyDataSetChanged();
		ANWDebug.log(TAG, "MODEL SET");
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public ANWMessage getItem(final int position) {
		return messages.get(position);
	}
	
	@Override
	public long getItemId(final int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		try {
			
			// Inflate the list view layout if needed.
			View _view = convertView;
			if (_view == null) {
				_view = inflater.inflate(R.layout.chat_row, null);
			}
			
			ANWConference conference = ANWConference.getInstance();
			
			// Get message infos
			ANWMessage message = getItem(position);
			ANWDebug.log(TAG, "Message is from me : " + message.isFromMe());
			String sender;
			
			RelativeLayout rl = (RelativeLayout) _view.findViewById(R.id.chat_message_layout);
			
			// Skin for message from me
			if (message.isFromMe()) {
				// Marge
				_view.findViewById(R.id.chat_message_marge_right).setVisibility(View.GONE);
				_view.findViewById(R.id.chat_message_marge_left).setVisibility(View.INVISIBLE);
				
				// Stick
				rl.setBackgroundResource(R.drawable.chat_message_from_me);
				
			// Skin for message from participant
			} else {
				// Marge
				_view.findViewById(R.id.chat_message_marge_right).setVisibility(View.INVISIBLE);
				_view.findViewById(R.id.chat_message_marge_left).setVisibility(View.GONE);
				
				// Stick
				rl.setBackgroundResource(R.drawable.chat_message_from_other);
			}
			
			// Retrieve the name of sender
			if (message.isFromMe()) {
				sender = conference.getMyUserName();
			} else {
				if (conference.getUserName(message.getUserID()) != null) {
					sender = conference.getUserName(message.getUserID());
				} else {
					sender = message.getUser();
				}
			}
			
			// Set the name of sender
			TextView chat_sender = (TextView) _view.findViewById(R.id.chat_row_sender);
			chat_sender.setText(sender);
			
			// Set the text of the message
			TextView chat_message = (TextView) _view.findViewById(R.id.chat_row_message);
			chat_message.setText(message.getMessage());

			return _view;
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			return convertView != null ? convertView : inflater.inflate(R.layout.chat_row, null);
		}
	}
}
