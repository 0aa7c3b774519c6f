/*
 * Keeps one control connection to the server alive and dispatches what arrives on it. runLoop
 * calls connect, which polls an HTTP discovery URL until it yields a host and port, opens a TCP
 * socket and wraps it in a ProtoBufTransport. runLoop then registers the device's numbers, sends
 * stats and reads messages, handing each to call, chat, upload or keep-alive handling by its type.
 * Any Throwable in that cycle shuts the transport down and starts the cycle again.
 * checkConnection, sendMessage and disconnect lock the same instance. checkConnection uses the
 * activity and keep-alive timestamps that runLoop updates to decide whether to drop the connection
 * or send stats.
 */
package mobi.normerio.lib.net;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import app.analytics.UsageTracker;
import app.control.ControlTransport;
import app.control.ProtoBufTransport;
import app.service.ServiceToggle;
import session.CallSession;
import session.CallStatsCounters;
import session.InviteSender;
import app.social.FacebookManager;
import app.social.FriendsCache;
import thread.ControlRxTxLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import mobi.normerio.app.ptt.client.ChatActivity;
import mobi.normerio.app.ptt.client.CallerNameResolver;
import mobi.normerio.app.ptt.client.ControlResponseWaiter;
import mobi.normerio.app.ptt.client.GroupStore;
import mobi.normerio.app.ptt.client.IntroActivity;
import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.NotificationHelper;
import mobi.normerio.app.ptt.client.OneTiklGroup;
import mobi.normerio.app.ptt.client.PhoneStatus;
import mobi.normerio.app.ptt.client.ProgressDialogManager;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.widget.TiklCallWidgetProvider;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.im.UploadUrlPool;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.Delay;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.phone.NetworkStateChecker;
import mobi.normerio.lib.phone.PhoneCallDetector;
import mobi.normerio.lib.phone.PrivacyModeCheck;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.lib.wire.control.CallRoute;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ConnectRequest;
import mobi.normerio.lib.wire.control.EntryList;
import mobi.normerio.lib.wire.control.Handoff;
import mobi.normerio.lib.wire.control.Notice;
import mobi.normerio.lib.wire.control.Ping;
import mobi.normerio.lib.wire.control.Pong;
import mobi.normerio.lib.wire.control.RegistrationMessage;
import mobi.normerio.lib.wire.control.Roster;
import mobi.normerio.lib.wire.control.StatsMessage;
import mobi.normerio.lib.wire.control.StatusUpdate;
import mobi.normerio.lib.wire.control.TiklMessage;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ConnectionManager implements ConnectionLoop {
  protected ConnectionManager() {
  }

  private static ConnectionManager instance = new ConnectionManager();

  public static ConnectionManager getInstance() {
    return instance;
  }

  /**
   * Current TCP socket; connect closes the previous one before discovery starts, so this class
   * holds at most one open socket.
   */
  private Socket socket;
  /**
   * Replaced by each connect and read without a lock by runLoop, hence volatile; while it is null,
   * sendMessage drops every message.
   */
  private volatile ControlTransport transport;
  public long lastConnectTime;

  /**
   * Set true only by a StatusUpdate and cleared at the start of each connection and on failure;
   * checkConnection treats a connectivity change as fatal only once this is true.
   */
  public static boolean keepAliveSeen = false;
  /**
   * Counts checks made in the "kr" no-network branch of checkConnection; every sixth one sends
   * stats instead of releasing the keep-alive lock.
   */
  private int missedChecks = 0;

  /**
   * Snapshot of ConnectivityReceiver.epoch taken right after each connect; a larger live value
   * means connectivity changed since this connection was made.
   */
  private int connectivityEpoch = 0;

  /**
   * Time of the last accepted incoming join, used for the 3 second duplicate window; rejected
   * joins leave it unchanged.
   */
  private long lastJoinTime = 0;

  /**
   * Refreshed at the start of each connection and on each StatusUpdate; checkConnection measures
   * idle time from it.
   */
  public static long lastActivityTime = System.currentTimeMillis();
  public static long lastKeepAliveTime = 0;

  /**
   * Built once when the class loads, so it differs between process starts; registration appends
   * the version to it.
   */
  public static String clientId = "myAndroidId:" + System.currentTimeMillis();

  /**
   * When set, the next Roster is stored in it and the field is cleared, instead of going to invite
   * handling.
   */
  public volatile ControlResponseWaiter pendingCallback;

  /**
   * Overwritten on each acquireScreenWakeLock; every acquire here is timed, so an overwritten lock
   * still ends on its own timeout.
   */
  private PowerManager.WakeLock screenWakeLock;

  /**
   * This class never acquires this lock; it only releases it, after a StatusUpdate or a skipped
   * check, and only if it is held.
   */
  public PowerManager.WakeLock keepAliveWakeLock;

  /**
   * Must be set before runLoop starts; string lookups, system services and activity starts all go
   * through it.
   */
  public Context context = null;

  public static volatile String registrationId = null;

  /**
   * Returns only after discovery gives a usable host and port and the TCP connection opens.
   * Discovery failures retry inside the loop after a backoff sleep. IOExceptions from the socket
   * connect or stream setup propagate, and runLoop waits 30 s before calling again.
   */
  private void connect() throws IOException {
    // Set up TCP connection
    if (socket != null) {
      Socket oldSocket = socket;
      // A failing close is ignored; the finally clears the field so a stale socket is never
      // reused.
      try {
        oldSocket.close();
      } catch (Exception e) {
        // The old socket is discarded anyway
      } finally {
        socket = null;
      }
    }

    ServerDiscovery discovery = new ServerDiscovery();
    Context ctx = context;
    // Reset discovery state
    ServerDiscovery.resetBackoff();

    // Wait for intro RS
    ServerDiscovery.waitForIntroDismissed(ctx);
    while (true) {
      // Sentinels are reset on every pass, so a response missing host or port fails the check
      // below instead of reusing the previous pass's values.
      discovery.host = "uninitalized";
      discovery.port = -1;
      try {
        String discoveryUrl = ServerDiscovery.buildDiscoveryUrl();
        HttpGet get = new HttpGet(discoveryUrl);
        get.setHeader("Connection", "close");
        get.setHeader("User-Agent", "TiklAndroidClient");
        // BasicResponseHandler throws an IOException subclass for error HTTP statuses, so those
        // also reach the catch below and back off.
        String responseBody = new DefaultHttpClient().execute(get, new BasicResponseHandler());
        if (responseBody == null) {
          CallSession.INSTANCE.started = false;
          CallSession.INSTANCE.setRemoteHost(ctx.getString(R.string.no_network));
          ServerDiscovery.advanceBackoff(ServerDiscovery.defaultBackoff);
          continue;
        }

        HashMap<String, String> map = ResponseParser.parse(responseBody);

        // Boolean.valueOf is false for null or any text other than "true", so a missing key also
        // counts as failure. Example: "success=FALSE" takes the ten-minute wait; "success=no"
        // takes the normal backoff.
        if (!Boolean.valueOf(map.get("success"))) {
          CallSession.INSTANCE.started = false;
          String reason = map.get("reason");
          if (reason == null) {
            CallSession.INSTANCE.setRemoteHost(ctx.getString(R.string.web_unreachable));
          } else {
            CallSession.INSTANCE.setRemoteHost(reason);
          }

          if ("false".equalsIgnoreCase(map.get("success"))) {
            // The server refused the client: stay away for 10 minutes
            Delay.sleep(10 * 60 * 1000);
            continue;
          }
          ServerDiscovery.advanceBackoff(ServerDiscovery.defaultBackoff);
          continue;
        }

        CallSession.INSTANCE.started = true;
        // On success the "reason" value, possibly null, becomes the displayed remote host text.
        CallSession.INSTANCE.setRemoteHost(map.get("reason"));

        String hostStr = map.get("host");
        if (hostStr != null) {
          discovery.host = hostStr;
        }
        String portStr = map.get("port");
        if (portStr != null) {
          try {
            // A non-numeric port leaves -1, which the check below rejects.
            discovery.port = Integer.parseInt(portStr);
          } catch (NumberFormatException e) {
            // Port stays invalid and is rejected below
          }
        }

        // Success alone is not enough: both host and port must have been supplied and parsed.
        if (discovery.host.equals("uninitalized") || discovery.port == -1) {
          // Server reported success but returned an invalid state
          CallSession.INSTANCE.started = false;
          CallSession.INSTANCE.setRemoteHost(ctx.getString(R.string.web_unreachable));
          ServerDiscovery.advanceBackoff(ServerDiscovery.defaultBackoff);
          continue;
        }
      } catch (IOException e) {
        ServerDiscovery.advanceBackoff(ServerDiscovery.defaultBackoff);
        continue;
      }

      String host = discovery.host;
      int port = discovery.port;
      InetSocketAddress addr = new InetSocketAddress(host, port);
      Socket socket = new Socket();
      // The 10 s connect timeout throws out of connect without any backoff sleep.
      socket.connect(addr, 10000);
      // The field is set before streams open, so if openStreams fails the next connect still
      // closes this socket.
      this.socket = socket;
      transport = new ProtoBufTransport(socket, new ControlRxTxLogger("ControlRxTx"));
      transport.openStreams(false);
      return;
    }
  }

  // Will shut down the current connection
  public final void disconnect() {
    // Holding the same lock as sendMessage keeps a shutdown from interleaving with a write.
    // runLoop reconnects once receive throws or reports a closed socket.
    synchronized (this) {
      if (transport != null) {
        transport.shutdown();
      }
    }
  }

  /**
   * Sent through sendMessage, so it is silently dropped when there is no transport.
   */
  private void sendRegistration(GlobalizedNumber number) {
    RegistrationMessage registrationMessage = new RegistrationMessage();

    registrationMessage.number = number;

    registrationMessage.clientId =
        clientId + ":Version:" + TiklService.version;

    registrationMessage.description = "TBD..fill in";

    registrationMessage.model = Build.MODEL;
    registrationMessage.product = Build.PRODUCT;
    registrationMessage.display = Build.DISPLAY;
    registrationMessage.brand = Build.BRAND;

    registrationMessage.clientVersion = TiklService.version;
    registrationMessage.registrationId = registrationId;

    sendMessage(registrationMessage);
  }

  /**
   * Sends up to two registrations on the current transport: the local number, skipped when it is
   * invalid, and the Facebook number when one exists.
   */
  public final void sendPhoneRegistration() {
    try {
      sendRegistration(DeviceInfo.INSTANCE.getLocalNumber());
    } catch (IllegalArgumentException e) {
      // No valid local number: skip registering it
    }

    GlobalizedNumber fbGn = FacebookManager.getInstance().getGlobalizedNumber();

    if (fbGn != null) {
      sendRegistration(fbGn);
    }
  }

  /**
   * Checks are made in this order: connectivity change, then the "kr" no-network case, then plain
   * idle time. Example for the last case: last activity at 0 ms and now 481000 ms gives an idle
   * time above 480000, so the connection is dropped.
   */
  public final synchronized void checkConnection() {
    // First check for connectivity change...
    if (keepAliveSeen
        && ConnectivityReceiver.epoch > connectivityEpoch) {
      disconnect();
    } else if ("kr".equalsIgnoreCase(DeviceInfo.INSTANCE.getCountryCode())
        && !NetworkStateChecker.isNetworkAvailable(context)) {
      // With no network and country code "kr", up to 1140000 ms (19 minutes) of silence is
      // tolerated instead of 480000.
      if (lastActivityTime + 1140000 < System.currentTimeMillis()) {
        disconnect();
      } else {
        missedChecks++;
        // Example: checks 1 to 5 release the keep-alive lock, and check 6 sends stats and leaves
        // the lock held.
        if (missedChecks % 6 == 0) {
          sendStats();
        } else {
          releaseKeepAliveLock();
        }
      }
    } else {
      // Check time since last activity...
      if (lastActivityTime + 480000 < System.currentTimeMillis()) {
        disconnect();
      } else {
        // This path sends stats but does not release the keep-alive lock; here only a StatusUpdate
        // in runLoop releases it.
        sendStats();
      }
    }
  }

  /**
   * Copies nine counters into the message, with field names that differ from the counter names,
   * then zeroes all eleven. counter1 and counter2 are cleared but never sent. The reset happens
   * even if sendMessage drops the message.
   */
  private void sendStats() {
    StatsMessage statsMessage = new StatsMessage();
    statsMessage.offset = CallStatsCounters.counter5;
    statsMessage.width = CallStatsCounters.counter6;
    statsMessage.limit = CallStatsCounters.counter4;
    statsMessage.count = CallStatsCounters.counter3;
    statsMessage.height = CallStatsCounters.counter7;
    statsMessage.depth = CallStatsCounters.counter8;
    statsMessage.scale = CallStatsCounters.counter9;
    statsMessage.retries = CallStatsCounters.counter10;
    statsMessage.timeout = CallStatsCounters.counter11;

    CallStatsCounters.counter1 = 0;
    CallStatsCounters.counter2 = 0;
    CallStatsCounters.counter3 = 0;
    CallStatsCounters.counter4 = 0;
    CallStatsCounters.counter5 = 0;
    CallStatsCounters.counter6 = 0;
    CallStatsCounters.counter7 = 0;
    CallStatsCounters.counter8 = 0;
    CallStatsCounters.counter9 = 0;
    CallStatsCounters.counter10 = 0;
    CallStatsCounters.counter11 = 0;

    sendMessage(statsMessage);
  }

  public final void sendStatusMessage(int statusType, int messageType, String message) {
    sendMessage(new Notice(statusType, messageType, message));
  }

  /**
   * Every failure is swallowed, so callers cannot tell whether a message went out.
   */
  public final synchronized void sendMessage(TiklMessage message) {
    if (transport == null) {
      // No connection: message is dropped
      return;
    }
    try {
      transport.send(message);
    } catch (Throwable e) {
      // Write failure: message is dropped
    }
  }

  /**
   * Never returns normally. Each pass of the outer loop covers one connection, from connect to
   * failure.
   */
  @Override
  public final void runLoop() {
    while (true) {
      // The progress dialog shows while reconnecting unless a call is active; the first message
      // received dismisses it.
      if (!CallSession.INSTANCE.isActive()) {
        ProgressDialogManager.INSTANCE.showProgress("TiKL " + context.getString(R.string.optimizer),
            context.getString(R.string.optimizing));
      }
      // Resetting activity here keeps checkConnection from dropping the new connection at once
      // because of the old idle time.
      lastActivityTime = System.currentTimeMillis();
      try {
        keepAliveSeen = false;
        // Random wait of 0 to 2000 ms before reconnecting; for example Math.random() = 0.5 gives
        // 1000 ms.
        Thread.sleep((int) (2 * Math.random() * 1000));

        while (true) {
          try {
            connect();
            sendPhoneRegistration();

            break;
          } catch (IOException e) {
            // Each retry repeats the whole connect, including the intro wait and discovery.
            Thread.sleep(30000);
          }
        }

        // Taken after connecting, so only connectivity changes after this point end the
        // connection.
        connectivityEpoch = ConnectivityReceiver.epoch;

        sendStats();

        lastConnectTime = System.currentTimeMillis();

        ChatListManager chatListManager = ChatListManager.INSTANCE;
        try {
          if (chatListManager.currentChat != null) {
            chatListManager.currentChat.sendRefresherAcks();
          }
        } catch (Exception e) {
          // Refresher acks are best effort
        }

        while (true) {
          // A null message with the socket still open is skipped, unless connectivity changed
          // since connecting.
          TiklMessage msg = transport.receive();
          if (msg == null) {
            if (transport.getSocket() == null) {
              // Transport closed its socket
              throw new SocketException();
            } else {
              if (ConnectivityReceiver.epoch > connectivityEpoch) {
                // Connectivity changed, the connection may be broken
                throw new SocketException();
              }
              continue;
            }
          }
          ProgressDialogManager.INSTANCE.dismissProgress();
          if (msg instanceof Roster) {
            Roster sessionResponse = (Roster) msg;
            // A waiting requester takes this Roster in preference to invite handling.
            if (pendingCallback != null) {
              ControlResponseWaiter callback = pendingCallback;
              callback.response = sessionResponse;
              pendingCallback = null;
            } else {
              if (ChatActivity.isFg() && !sessionResponse.enabled) {
                // User is on line and IM is available

                boolean isFb = ChatListManager.INSTANCE.currentChat.isFb();
                InviteSender.recommendToPeers(sessionResponse.members, isFb,
                    ChatActivity.getFgChatActivity());

              }
            }
          } else if (msg instanceof ConnectRequest) {
            ConnectRequest join = (ConnectRequest) msg;
            // A 2 s partial wake lock keeps the CPU up while the join is handled, whether or not
            // it is accepted.
            acquireScreenWakeLock(false);

            // Handoff echoes the request id and source along with our own number on the source's
            // network, which is the Facebook or local number, or null.
            sendMessage(new Handoff(join.requestId, join.source, resolveNumber(
                join.source.countryCode_)));

            // Must run before createIncomingGroup so the saved group holds the caller in place of
            // our own number.
            swapReplyNumber(join.source, join.destinations);
            final OneTiklGroup oneTiklGroup = createIncomingGroup(
                join.destinations);

            // Analytics are logged only for joins with more than one destination.
            if (join.destinations != null && join.destinations.length > 1) {
              UsageTracker usageTracker = UsageTracker.INSTANCE;
              int groupCallSize = join.destinations.length;
              if (usageTracker.analytics != null) {
                try {
                  Bundle bundle = new Bundle();
                  bundle.putInt("GroupSize", groupCallSize);
                  usageTracker.analytics.logEvent("GroupCall", bundle);
                } catch (Exception e) {
                  // Analytics failures must not affect call handling
                }
              }
            }

            String name;
            // A join is not taken when a call is active, a phone call is ongoing, it is a
            // duplicate, or the phone is in busy mode. The first two and busy mode notify after 30
            // and refresh the widget; a duplicate is dropped silently.
            if (CallSession.INSTANCE.isActive()) {
              // Already in a session: discard the join and notify with delay
              name = oneTiklGroup.toString();
              NotificationHelper.notifyUserWithDelay(
                  name, R.string.in_tikl_call, 30);
              TiklCallWidgetProvider.refreshFavWidget(
                  TiklService.context, oneTiklGroup.name, System.currentTimeMillis());
            } else if (PhoneCallDetector.isInPhoneCall(
                context)) {
              // Phone is in use: discard the join and notify with delay
              NotificationHelper.notifyUserWithDelay(
                  oneTiklGroup.toString(),
                  R.string.in_phone_call,
                  30);
              TiklCallWidgetProvider.refreshFavWidget(
                  TiklService.context, oneTiklGroup.name, System.currentTimeMillis());
            } else {
              long currTime = System.currentTimeMillis();
              // Joins within 3 seconds of the previous one are dropped as duplicates
              if (currTime - lastJoinTime >= 3000) {
                lastJoinTime = currTime;
                PhoneStatus status = PhoneStatus.getCurrentStatus();
                if (status == PhoneStatus.BUSY_MODE) {
                  name = oneTiklGroup.toString();
                  NotificationHelper.notifyUserWithDelay(
                      name, PrivacyModeCheck.isActive() ? R.string.phone_silent
                      : R.string.privacy_mode_was_busy, 30);
                  TiklCallWidgetProvider.refreshFavWidget(
                      TiklService.context, oneTiklGroup.name, System.currentTimeMillis());
                  // The auto-reply goes to a chat with the caller alone.
                  if (PhoneStatus.isAutoReplyEnabled()) {
                    String replyTxt = PhoneStatus.getAutoReplyText();
                    ChatListManager.INSTANCE.findOrCreateChat(new GlobalizedNumber[] {
                        join.source
                    }).sendTextMessage(replyTxt);
                  }
                } else {
                  // 30 s bright lock that turns the screen on for the incoming call screen.
                  acquireScreenWakeLock(true);

                  Intent callService = new Intent(context, MainActivity.class);
                  String callerDescription = join.source.phoneNumber_;
                  String callerName = CallerNameResolver.resolveName(callerDescription);
                  callService.putExtra("Incoming", callerName);
                  callService.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                      | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  context.startActivity(callService);
                  CallSession.INSTANCE.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                  // Status is read again here, so polite mode is decided at the moment the session
                  // starts.
                  boolean polite = PhoneStatus.getCurrentStatus() == PhoneStatus.POLITE_MODE;

                  CallSession.INSTANCE.startSession(join.requestId,
                      join.host,
                      join.port,
                      polite,
                      true);

                }
              }
            }
          } else if (msg instanceof Pong) {
            // Ends the current call session only when its id matches. It stops the task, then
            // waits at most 2 s for the executor before clearing sessionTask.
            Pong endSession = (Pong) msg;
            int sessionId = endSession.sessionId;

            CallSession callSession = CallSession.INSTANCE;
            if (callSession.sessionId == sessionId) {
              if (callSession.sessionTask != null) {
                callSession.sessionTask.running = false;
                callSession.sessionExecutor.shutdown();
                try {
                  callSession.sessionExecutor.awaitTermination(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                  // Stop waiting for the session to end
                }
              }
              callSession.sessionTask = null;
            }
          } else if (msg instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) msg;

            PowerManager powerManager = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);
            // This partial wake lock is held only while the message is processed, and the finally
            // releases it even when processing throws.
            PowerManager.WakeLock waitLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "Tikl Touch To Talk - CPU Only Screen Black WakeLock");
            try {
              if (waitLock != null) {
                waitLock.acquire();
              }
              ChatListManager.INSTANCE.receiveMessage(chatMessage);
            } catch (Exception e) {
              // A bad chat message must not break the listener
            } finally {
              if (waitLock != null) {
                waitLock.release();
              }
            }
          } else if (msg instanceof CallRoute) {
            CallRoute routeMessage = (CallRoute) msg;
            ChatListManager.INSTANCE.processAck(routeMessage);
          } else if (msg instanceof Ping) {
            // Server acks for chat messages are ignored
          } else if (msg instanceof EntryList) {
            EntryList upload = (EntryList) msg;
            UploadUrlPool.INSTANCE.addUrls(upload);
          } else if (msg instanceof StatusUpdate) {
            StatusUpdate statusResponse = (StatusUpdate) msg;
            // A StatusUpdate is the keep-alive: it enables the epoch check in checkConnection and
            // resets idle time.
            keepAliveSeen = true;
            lastActivityTime = System.currentTimeMillis();
            lastKeepAliveTime = System.currentTimeMillis();

            if (statusResponse.muted) {
              ServiceToggle.setServiceFlag(true);
            } else {
              ServiceToggle.setServiceFlag(false);
            }

            // One-shot reports: an intro shown sends status (0, 1, country code) once, and pending
            // usage minutes are sent once and then reset to -1.
            if (IntroActivity.created) {
              IntroActivity.created = false;
              sendStatusMessage(0, 1, DeviceInfo.INSTANCE.getCountryCode());
            }
            if (MainActivity.delayedUsageMinutes >= 0) {
              int lastCall = MainActivity.delayedUsageMinutes;
              MainActivity.delayedUsageMinutes = -1;
              sendStatusMessage(1, lastCall, DeviceInfo.INSTANCE.getCountryCode());
            }

            // Handling is complete, so the keep-alive lock can be let go.
            releaseKeepAliveLock();
          }
        }
      } catch (Throwable e) {
        // Any Throwable, including one from a message handler, ends this connection; the outer
        // loop then reconnects from scratch.
        keepAliveSeen = false;
        disconnect();
      }
    }
  }

  /**
   * The array must be non-empty, and the first destination alone decides whether the group is
   * Facebook. A single destination is named by friend or caller lookup; groups, and failed
   * lookups, get "Last Incoming Call". The group is added, marked as last and saved.
   */
  public static OneTiklGroup createIncomingGroup(GlobalizedNumber[] incomingDestinations) {
    boolean incomingIsFb;
    if (incomingDestinations[0].countryCode_.equalsIgnoreCase("fb")) {
      incomingIsFb = true;
    } else {
      incomingIsFb = false;
    }

    String suggestName = null;
    if (incomingDestinations.length == 1) {
      if (incomingIsFb) {
        suggestName = FriendsCache.getInstance().
            getFriendName(incomingDestinations[0].phoneNumber_);
      } else {
        suggestName = CallerNameResolver.resolveName(incomingDestinations[0].phoneNumber_);
      }
    } else {
      suggestName = "Last Incoming Call";
    }

    if (suggestName == null) {
      suggestName = "Last Incoming Call";
    }

    OneTiklGroup newLastGroup = new OneTiklGroup(suggestName, incomingDestinations, incomingIsFb);

    GroupStore.getInstance().addGroup(newLastGroup);

    GroupStore.getInstance().setLastGroupName(suggestName);

    GroupStore.getInstance().save();

    return newLastGroup;
  }

  /**
   * Changes the array in place: every entry equal to our own number for the caller's network
   * becomes the caller. For example, [me, B] called from A becomes [A, B].
   */
  public static void swapReplyNumber(GlobalizedNumber from, GlobalizedNumber[] to) {
    String incomingReqMsg = new String();
    GlobalizedNumber me = resolveNumber(from.countryCode_);

    incomingReqMsg += "Incoming Call To: ";

    for (int i = 0; i < to.length; i++) {
      incomingReqMsg += to[i].toString();
      if (to[i].equals(me)) {
        // Replace our own number with the caller so replies go back to them
        to[i] = from;
      }

      incomingReqMsg += "\n\n";
    }
  }

  /**
   * A "fb" country code gives the Facebook number; any other gives the normalized local number, or
   * null when the local number is invalid.
   */
  private static GlobalizedNumber resolveNumber(String countryCode) {
    GlobalizedNumber incomingReplyNumber;
    if ("fb".equalsIgnoreCase(countryCode)) {
      incomingReplyNumber = FacebookManager.getInstance().getGlobalizedNumber();
    } else {
      try {
        incomingReplyNumber = DeviceInfo.INSTANCE.getLocalNumber().normalize();
      } catch (IllegalArgumentException e) {
        // No valid local number (as in sendPhoneRegistration): there is no own number to reply with
        incomingReplyNumber = null;
      }
    }
    return incomingReplyNumber;
  }

  /**
   * true gives a 30 s bright lock that wakes the screen and leaves it on after release; false
   * gives a 2 s CPU-only lock.
   */
  private void acquireScreenWakeLock(boolean termOn) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    if (termOn) {
      screenWakeLock = powerManager.newWakeLock(
          PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
              | PowerManager.ON_AFTER_RELEASE,
          "Tikl Touch To Talk - Screen Bright");
      screenWakeLock.acquire(30000);
    } else {
      screenWakeLock =
          powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
              "Tikl Touch To Talk - Screen Blank");
      screenWakeLock.acquire(2000);
    }
  }

  private void releaseKeepAliveLock() {
    if (keepAliveWakeLock != null) {
      // Android throws when a wake lock that is not held is released, so the lock is checked
      // first.
      if (keepAliveWakeLock.isHeld()) {
        keepAliveWakeLock.release();
      }
    }
  }
}
