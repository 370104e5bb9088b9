/*
 * Shows one row per chat conversation, each with a title, a private or public icon and an
 * unread-message badge. updateChatListModel replaces the list and triggers a redraw. The title
 * follows the chat's user ID and flags: an empty ID is the public chat, and the moderators and
 * presenters flags pair with the group IDs "-1" and "-2". Any other chat is a private chat named
 * after the user, looked up in ANWConference.
 */
package com.lanlevio.smartmeeting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWConstant;
import com.lanlevio.smartmeeting.model.ANWChat;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

public class ANWChatListAdapter extends BaseAdapter {

    private static final String TAG = "ANW_ChatListAdapter";
    private LayoutInflater inflater;
    /**
     * Set to an empty list in the constructor and later replaced by reference, never copied.
     */
    private List<ANWChat> chats;
    private Context context;

    public ANWChatListAdapter(Context context) {
        this.context = context;
        this.chats = new ArrayList<ANWChat>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void updateChatListModel(List<ANWChat> chats) {
        this.chats = chats;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public ANWChat getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chat_list_row, null);
                // The Roboto font is applied only when a row is first inflated; recycled rows keep
                // it.
                TextView textView = (convertView != null) ? (TextView) convertView.findViewById(R.id.chat_row_text) : null;
                textView.setTypeface(ANWConstant.TYPEFACE_ROBOTO);
            }
            ANWChat chat = getItem(position);

            ANWDebug.log(TAG, "Chat with: " + chat.getUserID() + " => nb unread message = " + chat.getNbUnreadMessage());

            String text;

            // An empty user ID marks the public chat, which gets a fixed title.
            if ("".equals(chat.getUserID())) {
                text = context.getString(R.string.chat_list_public_chat);
            } else {
                if (chat.isToModerators()) {
                    // The group ID means the conversation is addressed to the moderators. Any
                    // other ID puts the user's name before the chat_list_invite_chat_moderators
                    // text, which is formatted with no arguments.
                    if (chat.getUserID().equals("-1")) {
                        text = String.format(context.getString(R.string.chat_list_private_chat), context.getString(R.string.chat_list_name_to_moderators));
                    } else {
                        text = ANWConference.getInstance().getUserName(chat.getUserID()) + " " + String.format(context.getString(R.string.chat_list_invite_chat_moderators));
                    }
                } else if (chat.isToPresenters()) {
                    // The same rule applies to presenters, with "-2" as the group ID.
                    if (chat.getUserID().equals("-2")) {
                        text = String.format(context.getString(R.string.chat_list_private_chat), context.getString(R.string.chat_list_name_to_presenters));
                    } else {
                        text = ANWConference.getInstance().getUserName(chat.getUserID()) + " " + String.format(context.getString(R.string.chat_list_invite_chat_presenters));
                    }
                } else { //private chat
                    text = String.format(context.getString(R.string.chat_list_private_chat), ANWConference.getInstance().getUserName(chat.getUserID()));
                }
            }

            TextView message_sender = (TextView) convertView.findViewById(R.id.chat_row_text);
            message_sender.setText(text);

            ImageView avatar = (ImageView) convertView.findViewById(R.id.chat_row_avatar);
            // The icon depends only on isPrivateChat, not on which title branch ran.
            int resource = chat.isPrivateChat() ? R.drawable.chat_private : R.drawable.chat_public;
            avatar.setImageResource(resource);

            TextView newMessage = (TextView) convertView.findViewById(R.id.chat_row_new_message);
            int nbMessage = chat.getNbUnreadMessage();

            // Zero hides the badge. Otherwise the count picks the plural form and also fills it
            // in, e.g. 3 unread selects the form for 3 and substitutes 3.
            if (nbMessage == 0) {
                newMessage.setVisibility(View.GONE);
            } else {
                String message = context.getResources().getQuantityString(R.plurals.x_new_messages, nbMessage, nbMessage);
                newMessage.setText(message);
                newMessage.setVisibility(View.VISIBLE);
            }

            return convertView;
        } catch (Exception e) {
            ANWDebug.log(TAG, e);
            return convertView != null ? convertView : inflater.inflate(R.layout.chat_list_row, null);
        }
    }
}
