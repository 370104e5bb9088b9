package com.lanrotor.anywhere.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWConstant;
import com.lanrotor.anywhere.model.ANWChat;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for the chat list view.
 */
public class ANWChatListAdapter extends BaseAdapter {
	
	/** The tag name for logger. */
	private static final String TAG = "ANW_ChatListAdapter";
	
	/** The LayoutInflater instance used by the adapter. */
	private LayoutInflater inflater;
	
	/** The parent context. */
	private Context context;
	
	/** The list of chats. */
	private List<ANWChat> chats;
	
	/**
	 * Instantiates a new adapter for the chat list.
	 * 
	 * @param context the parent activity context
	 */
	public ANWChatListAdapter(final Context context) {
		this.context = context;
		this.chats = new ArrayList<ANWChat>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	@Override
	public int getCount() {
		return chats.size();
	}

	/**
	 * Gets the item at the specified position.
	 * 
	 * @param position the position
	 * @return the item
	 */
	@Override
	public ANWChat getItem(final int position) {
		return chats.get(position);
	}

	/**
	 * Gets the item id.
	 * 
	 * @param position the position
	 * @return the item id
	 */
	@Override
	public long getItemId(final int position) {
		return 0;
	}

	/**
	 * Update the chat list data set.
	 * 
	 * @param list the new chat list model
	 */
	public final void updateChatListModel(final List<ANWChat> list) {
		chats = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Gets the view for the specified position.
	 * 
	 * @param position the position
	 * @param convertView the convert view
	 * @param parent the parent
	 * @return the view
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		try {
			
			// Inflate the list view layout if needed. 
			View _view = convertView;
			if (_view == null) {
				_view = inflater.inflate(R.layout.chat_list_row, null);
				
				// Apply font
				TextView chat_list_text = _view != null ? (TextView) _view.findViewById(R.id.chat_row_text) : null;
				chat_list_text.setTypeface(ANWConstant.TYPEFACE_ROBOTO);
			}
			
			// Get the chat at this position
			ANWChat chat = getItem(position);
			
			ANWDebug.log(TAG, "Chat with: " + chat.getUserID() + " => nb unread message = " + chat.getNbUnreadMessage());
			// The text to display
			String text;
			
			// Public chat
			if ("".equals(chat.getUserID())) {
				text = context.getString(R.string.chat_list_public_chat);
			
			// Chat with moderators
			} else if (chat.isToModerators()) {
				if (chat.getUserID().equals("-1")) {
					text = String.format(context.getString(R.string.chat_list_private_chat), context.getString(R.string.chat_list_name_to_moderators));			
				} else {
					text = ANWConference.getInstance().getUserName(chat.getUserID()) + " " + String.format(context.getString(R.string.chat_list_invite_chat_moderators));
				}
			// Chat with presenters
			} else if (chat.isToPresenters()) {
				if (chat.getUserID().equals("-2")) {
					text = String.format(context.getString(R.string.chat_list_private_chat), context.getString(R.string.chat_list_name_to_presenters));			
				} else {
					text = ANWConference.getInstance().getUserName(chat.getUserID()) + " " + String.format(context.getString(R.string.chat_list_invite_chat_presenters));
				}
			// Private chat
			} else {
				text = String.format(context.getString(R.string.chat_list_private_chat), ANWConference.getInstance().getUserName(chat.getUserID()));
			}
			
			// The row text
			((TextView) _view.findViewById(R.id.chat_row_text)).setText(text);
			
			// Private or public
			((ImageView) _view.findViewById(R.id.chat_row_avatar)).setImageResource(
					chat.isPrivateChat() ? R.drawable.chat_private : R.drawable.chat_public);
			
			// Retrieve the view for the new message
			TextView tvNewMessage = (TextView) _view.findViewById(R.id.chat_row_new_message);
			int nbMessage = chat.getNbUnreadMessage();
			
			// No new message
			if (nbMessage == 0) {
					tvNewMessage.setVisibility(View.GONE);
			
			// X new message(s)
			} else {
				String strNbMessage = context.getResources().getQuantityString(R.plurals.x_new_messages, nbMessage, nbMessage);
				tvNewMessage.setText(strNbMessage);
				tvNewMessage.setVisibility(View.VISIBLE);
			}

			return _view;
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			return convertView != null ? convertView : inflater.inflate(R.layout.chat_list_row, null);
		}
		
	}
}
