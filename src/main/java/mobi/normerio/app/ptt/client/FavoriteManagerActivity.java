/*
 * Lists saved favorite groups with a delete icon on each row. Tapping a row asks for confirmation;
 * on yes, the group is removed from the shared GroupStore, a new last-used group is chosen, the
 * store is saved and the list is refreshed. The provider creates one listener per row position,
 * and each listener looks up the row's name through getItem only when it is clicked.
 */
package mobi.normerio.app.ptt.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import mobi.normerio.lib.ui.IconTextListActivity;
import mobi.normerio.lib.ui.Refreshable;

public class FavoriteManagerActivity extends FavoriteListActivity {

	@Override
	public final int getIconResource() {
		return android.R.drawable.ic_menu_delete;
	}
	
	private static final class ItemClickListener implements android.view.View.OnClickListener {
		private final FavoriteManagerActivity activity;
		private final int position;

		private ItemClickListener(FavoriteManagerActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public final void onClick(View v) {
			new StringBuilder().append("Clicked position ").append(position);
			showDeleteConfirmDialog(activity, activity.getItem(position), activity);
		}
	}

	private static final class ItemClickListenerFactory implements IconTextListActivity.ClickListenerProvider {
		private final FavoriteManagerActivity activity;

		private ItemClickListenerFactory(final FavoriteManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public final android.view.View.OnClickListener getClickListener(int position) {
			return new ItemClickListener(activity, position);
		}
	}
	
	@Override
	public final IconTextListActivity.ClickListenerProvider getClickListenerProvider() { 
		return new ItemClickListenerFactory(this);
	}

	/**
	 * Static and driven by a Refreshable callback so it can be reused outside this list; a null
	 * callback just skips the refresh.
	 */
	static void showDeleteConfirmDialog(final Context context, final String name,
			final Refreshable callback) {
		AlertDialog.Builder deleteConfirm = new AlertDialog.Builder(context);
		deleteConfirm.setTitle(R.string.delete_from_fav);
		deleteConfirm.setIcon(R.drawable.important);

		String msg = context.getString(R.string.confirm_delete_fav) + ": \""
				+ name + "\"?";
		deleteConfirm.setMessage(msg);
		deleteConfirm.setNegativeButton(R.string.no, null);
		deleteConfirm.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						GroupStore groupStore = GroupStore.getInstance();
						try {
							groupStore.groups.remove(name);
							// select another group, if any is left
							if (groupStore.groups.size() == 0) {
								groupStore.setLastGroupName("");
							} else {
								groupStore.setLastGroupName(groupStore.groups.firstKey());
							}
							groupStore.save();
						} catch (Exception e) {
							new StringBuilder().append("Exception..while removing group..may be ok..").append(e);
						}
						GroupStore.getInstance().save();
						new StringBuilder().append("Removed fav ").append(name);
						// refresh the list
						if (callback != null)callback.refresh();
					}

				});
		deleteConfirm.create().show();
	}
}
