/*
 * On click, opens the delete confirmation for the controller's selected group in the controller's
 * activity, passing listenerController on. The dialog and which arguments are ignored, and
 * selectedGroup must be non-null.
 */
package mobi.normerio.app.ptt.client;

import android.content.DialogInterface;

final class FavoriteClickListener implements DialogInterface.OnClickListener {
  final GroupSpinnerController controller;
  final GroupSpinnerController listenerController;

  FavoriteClickListener(GroupSpinnerController controller, GroupSpinnerController listenerController) {
    this.controller = controller;
    this.listenerController = listenerController;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    FavoriteManagerActivity.showDeleteConfirmDialog(controller.activity, controller.selectedGroup.name,
        listenerController);
  }
}
