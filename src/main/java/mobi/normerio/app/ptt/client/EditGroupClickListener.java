/*
 * Dialog click listener over a list of item labels; a click only builds a string from items[which]
 * and changes no state, so which must be a valid index into items.
 */
package mobi.normerio.app.ptt.client;

import android.content.DialogInterface;

final class EditGroupClickListener implements DialogInterface.OnClickListener {
  final CharSequence items[];
  final GroupSpinnerController controller;
  EditGroupClickListener(GroupSpinnerController controller, CharSequence items[]) {
    this.controller = controller;
    this.items = items;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    new StringBuilder("editGroup clicked item ").append(items[which]);
  }
}
