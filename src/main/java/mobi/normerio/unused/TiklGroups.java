package mobi.normerio.unused;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import mobi.normerio.app.ptt.client.GroupStore;
import mobi.normerio.app.ptt.client.OneTiklGroup;
import mobi.normerio.app.ptt.client.PttTouchListener;
import mobi.normerio.app.ptt.client.R;

/**
 * Activity listing the groups from GroupStore with single-choice check boxes, a talk button driven
 * by a PttTouchListener, and an edit button that shows a group's members. onCreate wires both
 * buttons and leaves them disabled. onResume reloads the names and rebuilds the static
 * checkedStates array that GroupListAdapter reads. A row click ticks one row, enables the buttons
 * and passes the chosen group to the touch listener. onClick needs that click to have happened
 * first, because selectedGroup is only assigned there.
 */
public class TiklGroups extends ListActivity implements View.OnClickListener {

	public static String TAG = "TiklGroups";

	private String[] groupNames;
	private int groupCount;
	/**
	 * Static so GroupListAdapter can read it by row position; it holds one slot per group name and
	 * is replaced on each resume.
	 */
	public static boolean[] checkedStates;
	private GroupStore groupManager;
	private OneTiklGroup selectedGroup;
	private Button talkButton;
	private Button editButton;
	private CheckedTextView selectedView;
	private PttTouchListener touchListener;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.tiklgroups);

		talkButton = (Button) findViewById(R.id.talk_group);
		editButton = (Button) findViewById(R.id.edit_group);
		// The talk button also gets the touch listener below; onClick itself acts only on the edit
		// button.
		talkButton.setOnClickListener(this);
		editButton.setOnClickListener(this);

		// default both buttons to grey until group selected
		talkButton.setEnabled(false); // grey out
		// Disabled buttons receive no clicks, so onClick cannot reach selectedGroup before a row
		// click assigns it.
		editButton.setEnabled(false);

		// setup up talk button with ggroup manager template
		touchListener = new PttTouchListener(this);
		talkButton.setOnTouchListener(touchListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched on every resume, so the list reflects the store's current groups.
		groupManager = GroupStore.getInstance();
		groupNames = groupManager.getGroupNames();
		String[] groupDisplayNames = groupManager.getGroupDisplayNames();

		new StringBuilder("Group List Obtained Len = ").append(groupNames.length);

		// The adapter shows display names, but clicks index groupNames, so the two arrays must
		// line up position by position.
		setListAdapter(new GroupListAdapter(this, groupDisplayNames));
		getListView().setTextFilterEnabled(true);

		groupCount = groupNames.length;
		new StringBuilder("Group List Created with Entries = ").append(groupCount);

		// A fresh array is all false, so no row is ticked when the list is redrawn.
		checkedStates = new boolean[groupCount];

	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);

		CheckedTextView v = (CheckedTextView) view.findViewById(R.id.selectedgroup);

		new StringBuilder("View clicked was .. ").append(v.isChecked());
		new StringBuilder("List Position = ").append(position).append(" id = ").append(id);

		// uncheck all other radio button style checkboxes
		for (int i = 0; i < groupCount; i++) {
			checkedStates[i] = false;
		}
		checkedStates[position] = true;

		// uncheck the last string View
		if (selectedView != null) {
			selectedView.setChecked(false);
		}
		v.setChecked(true);
		selectedView = v;

		talkButton.setEnabled(true);
		editButton.setEnabled(true);

		// set the selected group
		String selectedGroupName = groupNames[position];
		// The name from groupNames, not the display name, is the key passed to the store.
		selectedGroup = GroupStore.getInstance().getGroup(selectedGroupName);

		// From here on, talk presses go to this group.
		touchListener.setTargetGroup(selectedGroup);
		view.refreshDrawableState();

	}

	@Override
	public void onClick(View v) {
		final String[] names;
		if (v == editButton) {
			names = selectedGroup.getDisplayNames();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The title shows the group name and size, for example "ops (3)".
			builder.setTitle(selectedGroup.name + " (" + selectedGroup.size + ")");
			// A checked item of -1 leaves no member preselected.
			builder.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int item) {
					new StringBuilder("editGroup clicked item ").append(names[item]);
				}
			});
			// A negative button dismisses the dialog itself, so its listener needs no body.
			builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int i) {

				}
			});

			// create the dialog now
			AlertDialog groupEditScreen = builder.create();
			groupEditScreen.show();
		} // end of if edit gropu
	}
}
