/*
 * Supplies a dialog click handler that hands debug text to an e-mail app of the person's choice.
 */
package mobi.normerio.lib.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import mobi.normerio.app.ptt.client.R;

/**
 * Bug reports go out by e-mail; the person picks the mail app and the address.
 */
public final class BugReporter {

  /**
   * Dialog button listener that opens an e-mail holding the debug text.
   */
  public static final class EmailListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String debugText;

    public EmailListener(Context context, String debugText) {
      this.context = context;
      this.debugText = debugText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      // This MIME type limits the chooser to apps that send e-mail.
      intent.setType("message/rfc822");
      intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.error));
      intent.putExtra(Intent.EXTRA_TEXT, debugText);
      // createChooser shows the picker, titled by email_bug_report_prompt, every time, even when a
      // default app is set.
      context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_bug_report_prompt)));
    }
  }
}
