/*
 * Supplies the chat list screen and its label as the target of a launcher shortcut.
 */
package mobi.normerio.app.ptt.widget;

import android.os.Bundle;

import mobi.normerio.app.ptt.client.ChatListActivity;
import mobi.normerio.app.ptt.client.R;

/**
 * Allows adding ChatListActivity as a shortcut.
 * 
 */
public class ChatListActivityShortcutCreator extends ShortcutCreator {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which builds the shortcut intent from these values.
		setShortcut(ChatListActivity.class, getString(R.string.tikl_chat));
		super.onCreate(savedInstanceState);
	}

}
