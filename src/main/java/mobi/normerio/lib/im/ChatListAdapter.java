/*
 * Lists chats using the logrow layout. getView lets ArrayAdapter build or reuse the row, then puts
 * the getTitleHtml result of the chat at the same position in ChatListManager into the chatname
 * view. The default text is kept when that chat is missing.
 */
package mobi.normerio.lib.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;

public final class ChatListAdapter extends ArrayAdapter<Object> {

    public ChatListAdapter(Context context) {
        super(context, R.layout.logrow, R.id.chatname);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView chatLabel = (TextView) row.findViewById(R.id.chatname);
        // The position indexes ChatListManager rather than the adapter's own items, so both must
        // list chats in the same order.
        TiklChat chat = ChatListManager.INSTANCE.getChat(position);
        if (chat != null) {
            chatLabel.setText(chat.getTitleHtml());
        }
        return row;
    }
}
