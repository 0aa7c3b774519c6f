/*
 * Supplies the rows for favorite-group lists. It reloads the shared GroupStore and returns every
 * saved group name in the map's sorted key order, skipping the reserved "Last Incoming Call" and
 * "Selected Contacts" entries; subclasses supply the icon and the click handling.
 */
package mobi.normerio.app.ptt.client;

import java.util.ArrayList;

import mobi.normerio.lib.ui.IconTextListActivity;

public abstract class FavoriteListActivity extends IconTextListActivity {

	@Override
	public final ArrayList<String> getListItems() {
		GroupStore groupStore = GroupStore.getInstance();
		groupStore.load();
		ArrayList<String> displayList = new ArrayList<String>();
		for (String name : groupStore.groups.keySet()) {
			if (name.equals("Last Incoming Call")) continue;
			if (name.equals("Selected Contacts")) continue;
			
			displayList.add(name);
			new StringBuilder().append("Added ").append(name).append(" with size ").append(groupStore.groups.get(name).size);

		}
		return displayList;
	}
}
