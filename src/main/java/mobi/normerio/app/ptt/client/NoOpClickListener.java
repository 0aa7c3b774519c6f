/*
 * Dialog click listener whose onClick does nothing; the controller it stores is not read.
 */
package mobi.normerio.app.ptt.client;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
  final GroupSpinnerController controller;
  NoOpClickListener(GroupSpinnerController controller) {
    this.controller = controller;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  
  }
}
