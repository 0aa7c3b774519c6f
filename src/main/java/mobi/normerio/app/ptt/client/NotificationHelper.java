/*
 * Posts status-bar notifications with the support NotificationCompat builder, always through
 * TiklService.appContext, which must be set before any call. Each kind uses a fixed id, so a new
 * one replaces the earlier one with that id; missed calls and friend joins share id 2.
 * notifyUserWithDelay accepts at most one call per minute. It either posts a missed-call notice at
 * once or stores the text in static fields and arms an AlarmManager broadcast to
 * TiklNotificationDelayer for the delayed time.
 */
package mobi.normerio.app.ptt.client;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import java.util.Calendar;

import mobi.normerio.lib.serverproxy.TiklService;

public final class NotificationHelper {
  /**
   * Time of the last accepted notifyUserWithDelay call; starting at 0 lets the first call through.
   */
  private static long lastNotifyTime = 0;
  /**
   * This field and pendingTitle are overwritten by each delayed call, so only the latest message
   * and title are kept.
   */
  static String pendingMessage;
  static String pendingTitle;

  public static void notifyUserWithDelay(final String msgBody, final int titleId, final int transmissionDelay) {

    final long now = System.currentTimeMillis();
    // For example, with the last accepted call at 100000 ms, a call at 150000 is dropped and one
    // at 160000 passes. Dropped calls do not move lastNotifyTime, so they never extend the wait.
    if (now >= lastNotifyTime + 60L * 1000)//get new time difference in ms and check if 1 minute elapsed.
    {
      lastNotifyTime = now;
      final Context ctx = TiklService.appContext;
      // The title resource is resolved now and is stored already resolved for the delayed path.
      String title = ctx.getString(titleId);
      if (transmissionDelay <= 0) {
        notifyMissedCall(msgBody, title);
      } else {
        NotificationHelper.pendingMessage = msgBody;
        NotificationHelper.pendingTitle = title;

        new StringBuilder("Notify user of call with delay of ").append(transmissionDelay).append(" seconds");
        // Request code 0, no flags and the same explicit intent give an equal PendingIntent each
        // time, so am.set replaces any earlier pending alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, TiklNotificationDelayer.class),
            0);

        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(System.currentTimeMillis());
        // Example: transmissionDelay 30 gives now plus 30000 ms.
        when.add(Calendar.SECOND, transmissionDelay);

        long time = when.getTimeInMillis();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
      }
    }
  }

  public static void notifyCallReceived(String msgBody) {
    final Context ctx = TiklService.appContext;
    showNotification(4, R.drawable.redtalk_24x24, msgBody, ctx.getString(R.string.tikl),
        MainActivity.class);
  }

  public static void notifyFriendJoined(String msgBody) {
    final Context ctx = TiklService.appContext;
    // The friend's name is filled into the localized format string.
    String text = String.format(ctx.getString(R.string.friend_joined_tikl), msgBody);
    showNotification(2, R.drawable.redtalk_24x24, text, ctx.getString(R.string.tikl),
        MainActivity.class);
  }

  /**
   * Clears every notification this app is showing, whatever its id.
   */
  public static void cancelAll() {
    ((NotificationManager) TiklService.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
  }

  public static void notifyNewChatMessage() {
    final Context ctx = TiklService.appContext;
    showNotification(1, R.drawable.tikl_chat_notify_24x24, ctx.getString(R.string.new_tikl_chat_message),
        ctx.getString(R.string.tikl), ChatListActivity.class);
  }

  public static void notifyMissedCall(String msgBody, String title) {
    final Context ctx = TiklService.appContext;
    // Null arguments become a placeholder so the format call and the notification always have
    // text.
    if (msgBody == null) {
      msgBody = " ? ";
    }
    if (title == null) {
      title = " ? ";
    }

    String tiklcall = ctx.getString(R.string.missed_tikl_call_from);
    String result = String.format(tiklcall, msgBody);

    // The formatted "missed call from" line goes into the title slot and the title argument into
    // the body text.
    showNotification(2, R.drawable.missed_call_24x24, title, result, MainActivity.class);
  }

  private static void showNotification(int id, int icon, String text, String title,
      final Class<? extends Activity> cls) {
    final Context ctx = TiklService.appContext;
    // Auto-cancel removes the notification when tapped, and every notification plays the default
    // notification sound.
    final NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(ctx)
        .setContentTitle(title).setContentText(text).setAutoCancel(true).setSmallIcon(icon);

    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    builder.setSound(sound);
   
    // All notifications use request code 1; FLAG_CANCEL_CURRENT cancels any existing matching
    // PendingIntent before this one is made.
    PendingIntent pi = PendingIntent.getActivity(ctx, 1, new Intent(ctx, cls),
        PendingIntent.FLAG_CANCEL_CURRENT);
    builder.setContentIntent(pi);
    final Notification n = builder.build();

    NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);
    nm.notify(id, n);

  }
}
