/*
 * Binds chat messages to the rows of a list. updateMessageModel replaces the message list and
 * triggers a redraw, and getView fills one chat_row with one message. The bubble style depends on
 * isFromMe, and the sender label comes from ANWConference, with the name stored in the message as
 * the fallback. Binding failures are logged and never thrown.
 */
package com.lanlevio.smartmeeting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.model.ANWMessage;
import com.lanlevio.smartmeeting.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

public class ANWChatAdapter extends BaseAdapter {

    private static final String TAG = "ANW_ChatAdapter";
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount is 0 before the first model update.
     */
    private List<ANWMessage> messages = new ArrayList<ANWMessage>();

    public ANWChatAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     *Permet de mettre à jour le Model du chat
     * @param messages liste des messages
     */
    public final void updateMessageModel(List<ANWMessage> messages) {
        // Keeps the caller's list itself rather than a copy; notifyDataSetChanged makes the list
        // view call getCount and getView again.
        this.messages = messages;
        notifyDataSetChanged();
        ANWDebug.log(TAG, "MODEL SET");
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ANWMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // A recycled row still holds views bound to an earlier message, which is why both
            // branches below set every field.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chat_row, null);
            }

            ANWConference conference = ANWConference.getInstance();
            ANWMessage message = getItem(position);

            ANWDebug.log(TAG, "Message is from me : " + message.isFromMe());

            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.chat_message_layout);
            // INVISIBLE keeps a spacer's room while GONE drops it, so the two branches reserve the
            // empty margin on opposite sides of the bubble.
            if (message.isFromMe()) {
                convertView.findViewById(R.id.chat_message_marge_right).setVisibility(View.GONE);
                convertView.findViewById(R.id.chat_message_marge_left).setVisibility(View.INVISIBLE);
                rl.setBackgroundResource(R.drawable.chat_message_from_me);
            } else {
                convertView.findViewById(R.id.chat_message_marge_right).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.chat_message_marge_left).setVisibility(View.GONE);
                rl.setBackgroundResource(R.drawable.chat_message_from_other);
            }

            String user = "";
            if (message.isFromMe()) {
                user = conference.getMyUserName();
            } else {
                // The conference's current name for the user ID wins; the name carried in the
                // message is used only when that lookup returns null.
                if (conference.getUserName(message.getUserID()) != null) {
                    user = conference.getUserName(message.getUserID());
                } else {
                    user = message.getUser();
                }
            }

            TextView userView = (TextView) convertView.findViewById(R.id.chat_row_sender);
            userView.setText(user);

            TextView message_sender = (TextView) convertView.findViewById(R.id.chat_row_message);
            message_sender.setText(message.getMessage());

            return convertView;
        } catch (Exception e) {
            ANWDebug.log(TAG, e);
            return convertView != null ? convertView : inflater.inflate(R.layout.chat_row, null);
        }
    }
}
