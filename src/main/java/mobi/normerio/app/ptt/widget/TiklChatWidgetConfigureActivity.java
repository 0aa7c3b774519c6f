package mobi.normerio.app.ptt.widget;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import mobi.normerio.app.ptt.client.ChatListActivity;
import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.PrefsHelper;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.im.ChatListManager;

/**
 * Opens the chat list. On selecting a chat, allows to add it to home screen as
 * a widget too
 * 
 * 
 */
public class TiklChatWidgetConfigureActivity extends ChatListActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so this is the layout shown.
		setContentView(R.layout.loguinomobclix);
	}

	@Override
	public void onResume() {
		// Reloaded on every resume, before the list screen fills from it. onListItemClick reads
		// chats by position from this same manager.
		ChatListManager.INSTANCE.loadChatList();
		super.onResume();
		

		boolean showTip = PrefsHelper.getBooleanPref(this,
				"showChatWidgetConfigTip");

		// The tip dialog appears only once; later resumes show a toast instead.
		if (showTip) {
			MainActivity.showTipDialog(this, R.string.hint, buildHintText(),
					getString(R.string.ok));
			
			PrefsHelper.clearBooleanPref(this,
					"showChatWidgetConfigTip");
		} else {
			Toast.makeText(getApplicationContext(), buildHintText(),
					Toast.LENGTH_LONG).show();
		}
	}

	private String buildHintText(){
		return getString(R.string.select_chat_to_create_widget) + " " 
			+ getString(R.string.chat_widget_badge_tip);
	
	}

	/**
	 * No menu items are added here, so the parent's options menu does not appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Every selection is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TiklChat chat = ChatListManager.INSTANCE.getChat(position);
		
		ChatWidgetChooser chooser = new ChatWidgetChooser(this, chat);
		
		chooser.completeSelection();
		
	}

}
