/*
 * Shows an invite dialog for a list of phone numbers. recommendToPeers turns each number into a
 * display name, joins the names with an invite text and posts a runnable that builds the dialog on
 * the main looper. Tapping the invite button records an event and, when a MainActivity instance
 * exists, asks it to share the app.
 */
package session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import app.social.FriendsCache;

import app.analytics.EventTracker;

import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.PhoneDisplayFormatter;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.lib.phone.GlobalizedNumber;

public final class InviteSender {

	public String message;
	public int inviteCount;
	public int retryCount;
	public int sessionId;
	public String host;
	public int port;
	
	public Context context;
	
	public InviteSender(Context context) {
		this.context = context;
	}
	
	/**
	 * Does nothing when numbers is null. With facebook set, names come from the friends cache and
	 * the Facebook invite text is used; otherwise each number is formatted for display and the SMS
	 * text is used. For example, two numbers yield a message like "[name1, name2]", then a
	 * newline, then the invite text.
	 */
	public static void recommendToPeers(final String[] numbers, final boolean facebook, final Context context) {
		new StringBuilder("recommend to peers").append(Arrays.toString(numbers));
		if (numbers != null) {
			String[] names = new String[numbers.length];
			for (int i = 0; i < names.length; ++i) {
				GlobalizedNumber number =
					GlobalizedNumber.parse(numbers[i]);
				if (facebook) {
					names[i] = FriendsCache.getInstance().getFriendName(number.phoneNumber_);
				}
				else {
					names[i] = PhoneDisplayFormatter.format(number.phoneNumber_);
				}
			}
			String message;
			if (facebook) {
				message = Arrays.toString(names) + "\n" + context.getString(R.string.fb_invite);
			}
			else {
				message = Arrays.toString(names) + "\n" + context.getString(R.string.sms_invite);
			}
			final String title = message;
			Runnable inviteFriends = new Runnable() {
				@Override
				public final void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle(R.string.invite_title);
					dialog.setIcon(android.R.drawable.presence_busy);
					dialog.setMessage(title);
					// A null listener lets the dismiss button just close the dialog.
					dialog.setNegativeButton(R.string.dismiss, null);
					dialog.setPositiveButton(R.string.invite, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							EventTracker.sendInvite();
							if (MainActivity.instance != null) {
								MainActivity.instance.shareApp();
							}
						}
					});
					dialog.show();
				}
			};
			// Dialogs must be built and shown on the UI thread, so the work is posted to the
			// main looper.
			new Handler(Looper.getMainLooper()).post(inviteFriends);
		}
	}
	
}
