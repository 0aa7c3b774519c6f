/*
 * Runs as a sticky Android service. Once per process, it wires up the connection manager, a
 * connectivity receiver, a reconnecting thread and a repeating wake-up alarm. After that, it
 * answers each start with a background connection check. A static started flag under the class
 * lock decides which path a start takes. Screens can run the static init on its own to fill the
 * shared context fields and the chat list before the service does.
 */
package mobi.normerio.lib.serverproxy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;

import mobi.normerio.app.ptt.client.CallerNameResolver;
import mobi.normerio.app.ptt.client.PersistentConnectionRefresher;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.net.ConnectivityReceiver;
import mobi.normerio.lib.net.ReconnectingThread;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.PackageUtils;

/**
 * Background part of the client: holds the application context and keeps the control connection.
 * The first start in a process sets up and starts the connection; each later start (the
 * keep-alive alarm fires PersistentConnectionRefresher, which starts the service) checks it.
 */
public class TiklService extends Service {

  /** The application context, under the names its callers read. */
  public static Context context, appContext, application;

  /** versionName of the installed package. */
  public static String version;

  /**
   * Keep-alive period. ConnectionManager.checkConnection drops the link after 8 minutes without
   * server activity and, offline in "kr", sends stats every 6th check within 19 minutes.
   */
  static final long KEEP_ALIVE_INTERVAL = 3 * 60 * 1000;

  /**
   * Static, so it resets when the process is recreated, and the set-up then runs again.
   */
  private static boolean started = false;

  /**
   * Runs on every ensureStarted and onCreate; repeating it only refreshes the context fields, the
   * version and DeviceInfo's context.
   */
  public static void init(Context ctx) {
    context = appContext = application = ctx.getApplicationContext();
    PackageInfo pi = PackageUtils.getPackageInfo(context);
    // Stays null when the package info cannot be read.
    version = pi == null ? null : pi.versionName;
    DeviceInfo.INSTANCE.init(context);
    // Screens read the chat list right after init, before the service's first start runs.
    if (ChatListManager.INSTANCE.chats == null) {
      ChatListManager.INSTANCE.loadChatList();
    }
  }

  public static void ensureStarted(Context ctx) {
    init(ctx);
    // The first start creates the service, whose onCreate repeats init, before onStartCommand
    // runs.
    ctx.startService(new Intent(ctx, TiklService.class));
  }

  @Override
  public void onCreate() {
    super.onCreate();
    init(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    final ConnectionManager connectionManager = ConnectionManager.getInstance();
    // Checking and setting started under one lock makes the set-up below run once per process.
    synchronized (TiklService.class) {
      if (started) {
        // The keep-alive writes to the socket, which the main thread may not do.
        new Thread(new Runnable() {
          public void run() {
            connectionManager.checkConnection();
          }
        }, "KeepAlive").start();
        return START_STICKY;
      }
      started = true;
    }
    // The connection manager gets the context before the reconnecting thread is started with it.
    connectionManager.context = context;
    CallerNameResolver.setContext(context);
    context.registerReceiver(new ConnectivityReceiver(),
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    new ReconnectingThread(connectionManager).start();

    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    // Request code 0 and no flags give the same PendingIntent for the same intent, so setting the
    // alarm again replaces it instead of adding a second one.
    PendingIntent refresh = PendingIntent.getBroadcast(context, 0,
        new Intent(context, PersistentConnectionRefresher.class), 0);
    // ELAPSED_REALTIME_WAKEUP counts time asleep and wakes the device; the first refresh comes
    // 180000 ms after set-up, then every 180000 ms.
    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, refresh);
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // The service is only started, never bound.
    return null;
  }
}
