/*
 * Lists chats from the shared ChatListManager, sorted by time, and opens the chosen chat. Two menu
 * items delete all chats or only old ones after a yes/no dialog, and each deletion refreshes the
 * list. When the activity was started with share text or a subject, the first chat tapped gets
 * that text through pendingShareText, and the extras are then removed so it is not reused.
 */
package mobi.normerio.app.ptt.client;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.ListView;

import java.util.Collections;

import analytics.ActivityTracker;
import mobi.normerio.lib.im.ChatListAdapter;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.im.ChatTimeComparator;
import mobi.normerio.lib.serverproxy.TiklService;

public class ChatListActivity extends ListActivity {

    /**
     * The TAG value does not match this class's name.
     */
    public static String TAG = "LogActivity";

    ChatListAdapter adapter;

    /**
     * Static and shared across instances; set in onListItemClick just before the chat opens, and
     * never cleared here.
     */
    public static String pendingShareText = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Make sure service is started
        TiklService.init(getApplicationContext());
        // Initialises and starts the service before any layout, so chat data may be loaded by the
        // time the list is filled.
        startService(new Intent(this, TiklService.class));

        // Creates the cookie sync singleton that android.webkit expects before it is used.
        CookieSyncManager.createInstance(this);

        setContentView(R.layout.loguinomobclix);

        // The adapter is created empty; onResume fills it, so the list shows content only after
        // resume.
        adapter = new ChatListAdapter(ChatListActivity.this);
        setListAdapter(adapter);
        setTitle("TiKL - " + getString(R.string.chat_list));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.startTracking();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.resumeTracking();
        ChatListManager chatListManager = ChatListManager.INSTANCE;
        try {
            // Sorts the shared list in place on every resume. Any exception, such as from a
            // comparator or a list changed by another thread, leaves the order as it was.
            Collections.sort(chatListManager.chats, new ChatTimeComparator());
            int size = chatListManager.chats.size();
            for (int i = 0; i < size; i++) {
                chatListManager.chats.get(i).printChatInfo();
            }
        } catch (Exception e) {
            // Sorting failed; keep the current order
        }
        // Refresh list each time , chat may have been added...
        chatListManager.fillMessageList(adapter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item ids 1 and 2 must match the cases in onOptionsItemSelected.
        MenuItem item = menu.add(0, 1, 0, R.string.delete_all_chats);
        item.setIcon(android.R.drawable.ic_menu_delete);
        item = menu.add(0, 2, 0, R.string.delete_old_chats);
        item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

        return true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            AlertDialog.Builder delDialog = new AlertDialog.Builder(ChatListActivity.this);
            delDialog.setTitle(R.string.please_confirm);
            delDialog.setIcon(android.R.drawable.ic_menu_delete);
            delDialog.setMessage(R.string.are_you_sure_to_delete_all_chats);

            // A null listener makes "no" simply dismiss the dialog.
            delDialog.setNegativeButton(R.string.no, null);
            delDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Confirmed. Delete all chats
                    ChatListManager.INSTANCE.deleteAllChats();
                    // Refills the adapter right after deletion, so the visible list matches the
                    // manager.
                    ChatListManager.INSTANCE.fillMessageList(adapter);
                }
            });
            delDialog.show();
            return true;
        case 2:
            AlertDialog.Builder oldDialog = new AlertDialog.Builder(ChatListActivity.this);
            oldDialog.setTitle(R.string.please_confirm);
            oldDialog.setIcon(android.R.drawable.ic_menu_delete);
            oldDialog.setMessage(R.string.are_you_sure_to_delete_old_chats);

            oldDialog.setNegativeButton(R.string.no, null);
            oldDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Confirmed. Delete old chats
                    ChatListManager.INSTANCE.deleteOldChats();
                    // The old-chats branch repeats the same confirm, delete and refill steps, but
                    // calls deleteOldChats.
                    ChatListManager.INSTANCE.fillMessageList(adapter);
                }

            });
            oldDialog.show();
            return true;
        default:
        }
        // Returns false for ids not created here, so the framework may handle them.
        return false;
    }

    @Override
    public void onListItemClick(ListView parent, android.view.View v, int position, long id) {
        super.onListItemClick(parent, v, position, id);

        ChatListManager chatListManager = ChatListManager.INSTANCE;
        // The chat is selected before openChatActivity is called, so the opened screen shows this
        // position.
        chatListManager.selectChatAt(position);

        // getIntent returns the intent that launched this activity, so share extras come from
        // whoever started it.
        Intent intent = getIntent();

        if (intent!=null && (intent.hasExtra(Intent.EXTRA_TEXT) || intent.hasExtra(Intent.EXTRA_SUBJECT))) {
            Bundle extras = intent.getExtras();

            String subject = extras.getString(Intent.EXTRA_SUBJECT);

            if (subject == null) {
                // A missing subject becomes a single space, so the text begins " - ".
                subject = " ";
            }

            // With subject "Hi" and text "link" this gives "Hi - link"; the two-argument getString
            // turns a missing text into "".
            pendingShareText = subject + " - " + extras.getString(Intent.EXTRA_TEXT, "");

            // Removing the extras means later taps in this activity open chats without share text.
            intent.removeExtra(Intent.EXTRA_TEXT);
            intent.removeExtra(Intent.EXTRA_SUBJECT);
        }
        ChatListManager.openChatActivity(this);
    }


}
