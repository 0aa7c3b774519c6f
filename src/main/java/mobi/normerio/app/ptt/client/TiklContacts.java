/*
 * Base list screen for picking contacts to talk to or to save as a group. Subclasses fill the list
 * in setupList. Each tap toggles a contact in selectedContacts, a map from trimmed number to name
 * that the list adapters also read. Each tap also rebuilds currentGroup from the selection. The
 * talk button stores that group in GroupStore and returns to the main screen. The save button asks
 * for a name and saves a new group.
 */
package mobi.normerio.app.ptt.client;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import mobi.normerio.app.ptt.widget.MainLaunchActivity;

public abstract class TiklContacts extends ListActivity implements View.OnClickListener {

    protected static String TAG = "TiklContacts";

    protected Context context;
    /**
     * Passed unchanged to every OneTiklGroup built on this screen.
     */
    protected boolean groupCall;

    public ListView listView;
    /**
     * Key is the trimmed number shown in the row and value is the contact name, with an initial
     * capacity of 50. The same instance is handed to the list adapters.
     */
    protected HashMap<String, String> selectedContacts = new HashMap<String, String>(
            50);

    protected Button talkButton;
    protected Button groupSaveButton;
    private Toast toast;

    private String lastSelectedName;
    /**
     * Rebuilt on every tap and null while nothing is selected.
     */
    private OneTiklGroup currentGroup;

    private EditText searchBox = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiklcontacts);
        searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.addTextChangedListener(searchWatcher);
        searchBox.setVisibility(View.GONE);

        context = getApplicationContext();
        talkButton = (Button) findViewById(R.id.talk_contacts);
        groupSaveButton = (Button) findViewById(R.id.group_save);
        // setupList runs before listView is assigned, so subclasses must not use that field inside
        // it.
        setupList();
        listView = getListView();
        // A single Toast is reused, so rapid taps update one message instead of queueing many.
        toast = Toast.makeText(this, "0", Toast.LENGTH_SHORT);
        talkButton.setOnClickListener(this);
        groupSaveButton.setOnClickListener(this);
        // Both buttons stay disabled until at least one contact is checked.
        talkButton.setEnabled(false);
        groupSaveButton.setEnabled(false);
    }

    abstract void setupList();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getListView().setFastScrollEnabled(true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The number and name are read back from the row's views, so the map key matches the
        // trimmed text that ContactCursorAdapter looks up.
        CheckedTextView selected = (CheckedTextView) v
                .findViewById(R.id.selected);
        TextView numberField = (TextView) v.findViewById(R.id.phone_number);
        String number = numberField.getText().toString().trim();

        String name = ((TextView) v.findViewById(R.id.contact_name)).getText()
                .toString().trim();

        String toastString;
        if (selected.isChecked()) {
            selected.setChecked(false);
            selectedContacts.remove(number);
        } else {
            selected.setChecked(true);
            selectedContacts.put(number, name);
            lastSelectedName = name;
        }
        v.refreshDrawableState();

        // The count picks the message: 0 or 1 selected uses selected_x_contact, and 3 selected
        // uses the group-talk message with 3.
        if (selectedContacts.size() <= 1) {
            toastString = String.format(
                    context.getString(R.string.selected_x_contact),
                    selectedContacts.size());
        } else {
            toastString = String.format(
                    context.getString(R.string.selected_y_contacts_for_group_talk),
                    selectedContacts.size());

        }
        toast.setText(toastString);
        toast.show();

        if (selectedContacts.size() == 0) {
            talkButton.setEnabled(false);
            groupSaveButton.setEnabled(false);
            currentGroup = null;
        } else {
            talkButton.setEnabled(true);
            groupSaveButton.setEnabled(true);
            // A single selection takes the name of the most recently checked contact; several
            // selections get the fixed name "Selected Contacts".
            if (selectedContacts.size() == 1) {
                currentGroup = new OneTiklGroup(lastSelectedName,
                        selectedContacts, groupCall);
            } else {
                currentGroup = new OneTiklGroup("Selected Contacts",
                        selectedContacts, groupCall);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // This path sets the group and the last group name in GroupStore but does not call save(),
        // unlike the save dialog.
        if (view == talkButton) {
            if (currentGroup != null) {
                GroupStore store = GroupStore.getInstance();
                store.addGroup(currentGroup);
                store.setLastGroupName(currentGroup.name);
            }
            finish();
            MainLaunchActivity.startMainActivity(TiklContacts.this);
        }
        if (view == groupSaveButton) {
            AlertDialog.Builder alert = new AlertDialog.Builder(TiklContacts.this);
            alert.setTitle("TiKL");
            alert.setMessage(R.string.enter_name_for_fav);

            EditText input = new EditText(TiklContacts.this);
            input.setSingleLine();
            // The name field is prefilled only when exactly one contact is selected.
            if (selectedContacts.size() == 1) {
                input.setText(lastSelectedName);
            }
            alert.setView(input);

            final EditText text = input;
            alert.setPositiveButton(context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // The group is built from the selection at the moment OK is pressed,
                            // with the typed name trimmed.
                            String groupname = text.getText().toString()
                                    .trim();
                            OneTiklGroup group = new OneTiklGroup(groupname,
                                    selectedContacts, groupCall);
                            GroupStore store = GroupStore.getInstance();
                            store.addGroup(group);
                            store.save();
                        }
                    });

            alert.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        }
                    });

            alert.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher added in onCreate is removed when the activity is destroyed.
        searchBox.removeTextChangedListener(searchWatcher);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Only ContactListAdapter is filtered. A list bound through ContactCursorAdapter
            // ignores the search text.
            ListAdapter adapter = listView.getAdapter();
            if (!(adapter instanceof ContactListAdapter)) {
                return;
            }
            Filter filter = ((ContactListAdapter) adapter).getFilter();
            filter.filter(s);

        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back relaunches the main screen, closes this one and consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            MainActivity.relaunch();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
