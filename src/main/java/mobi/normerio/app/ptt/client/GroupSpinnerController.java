/*
 * Drives a group-selection Spinner from the GroupStore singleton. refresh rebuilds the adapter
 * from the store's display names and keeps the parallel groupNames array for lookups. It then
 * restores the last used group as both the selection and the callback's target group, or disables
 * the call buttons if there is none. onItemSelected maps the spinner position back through
 * groupNames, records that name as the last group and retargets the callback. refresh must run
 * before any selection event, because groupNames is null until then.
 */
package mobi.normerio.app.ptt.client;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import mobi.normerio.lib.ui.Refreshable;

public final class GroupSpinnerController implements AdapterView.OnItemSelectedListener, Refreshable {
  public static String logTag = "GroupSpinner";
  /**
   * Same order as the adapter's display names, since both arrays come from one walk of the store's
   * sorted map; spinner positions index into it.
   */
  private String[] groupNames;
  /**
   * Package-private because FavoriteClickListener reads it to name the group to delete.
   */
  OneTiklGroup selectedGroup;
  private final Spinner spinner;
  private final PttTouchListener callback;

  private GroupStore groupStore;
  final MainActivity activity;

  GroupSpinnerController(final MainActivity activity, final Spinner spinner, final PttTouchListener callback) {
    this.activity = activity;
    this.spinner = spinner;
    this.callback = callback;
  }

  @Override
  public void refresh() {
    groupStore = GroupStore.getInstance();

    // Null when the store holds no group under the last recorded name, which leads to the else
    // branch below.
    selectedGroup = groupStore.getLastGroup();
    groupNames = groupStore.getGroupNames();
    String[] displayNames=groupStore.getGroupDisplayNames();
    
    new StringBuilder("Group List Obtained Length = ").append(groupNames.length);

    // set up the adapter here
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
        displayNames);
    spinner.setAdapter(adapter);
    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
    spinner.setOnItemSelectedListener(this);
    if (selectedGroup != null)
    // Set the last selected group
    {
      // Matching ignores case and the loop does not stop at a hit, so if two names differ only by
      // case the later index becomes the selection.
      for (int index = 0; index < groupNames.length; index++) {
        if (groupNames[index].equalsIgnoreCase(selectedGroup.name)) {
          callback.setTargetGroup(selectedGroup);
          spinner.setSelection(index, true);
          new StringBuilder("Spinner set to index ").append(index)
              .append(" target name = ").append(selectedGroup.name);
        }
      }
    } else {
      // With no last group the call buttons are disabled and the target is cleared, so no call can
      // start without a group.
      activity.disableCallButtons();
      callback.setTargetGroup(null);
    }
    new StringBuilder("Group List Created with Entries = ").append(groupNames.length);

  }

  /**
   * Localizes the two built-in group names by prefix, and the whole name is replaced. For example,
   * a name starting "Last Incoming Call" becomes the last_incoming_call string alone.
   * MainActivity.instance must be set.
   */
  static String getDisplayName(String name) {
    if (name.startsWith("Selected Contacts")) {
      name = MainActivity.instance.getString(R.string.selected_contacts);
    } else if (name.startsWith("Last Incoming Call")) {
      name = MainActivity.instance.getString(R.string.last_incoming_call);
    }
    return name;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // Reads the spinner's current position rather than the pos argument and uses it as an index
    // into groupNames.
    int selectedIndex = spinner.getSelectedItemPosition();
    String groupName = groupNames[selectedIndex];
    // A name no longer in the store gives null, and then neither the last group nor the target
    // changes.
    selectedGroup = GroupStore.getInstance().getGroup(groupName);

    if (selectedGroup != null) {
      new StringBuilder("Setting last group and target to ").append(selectedGroup.name);
      GroupStore.getInstance().setLastGroupName(groupName);
      callback.setTargetGroup(selectedGroup);
    }

  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  /**
   * A tap on a member in the call-info dialog.
   */
  void onMemberSelected(String[] members, int which) {
    // Builds a listener and calls onClick directly with a null dialog; which must index members.
    new EditGroupClickListener(this, members).onClick(null, which);
  }

  /**
   * Asks to delete the selected group; on "yes" the spinner is refreshed.
   */
  void deleteSelectedFavorite() {
    // This controller is passed as both the source of the selected group and the listener for the
    // confirmation.
    new FavoriteClickListener(this, this).onClick(null, 0);
  }
}
