/*
 * Handles C2DM broadcasts. It makes sure TiklService is running, then acts on either a push
 * message or a registration result. A push message is dispatched on its PushType extra to
 * notifications, friend list and group updates, or the reply number swap. On a successful
 * registration the new id is stored in ConnectionManager and the phone registration is sent.
 */
package mobi.normerio.app.ptt.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import codec.NumberCodec;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.FriendsManager;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;
import push.PushMessage;
import app.social.FriendsCache;

public class C2DMReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
        // Make sure the service is initialized and running
    TiklService.init(context);
        // Starting the service runs before the action check, so every broadcast here starts it,
        // even one that is ignored.
        context.startService(new Intent(context, TiklService.class));

    // getAction() is dereferenced without a check, so a broadcast with no action throws here,
    // outside the try.
    if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
        String pushTypeStr = intent.getExtras().getString("PushType");

      if (pushTypeStr != null) {
        try {
          // valueOf throws IllegalArgumentException for a name that matches no constant; the catch
          // below swallows it, so unknown types do nothing.
          PushMessage.PushType pushType = PushMessage.PushType.valueOf(pushTypeStr);

          switch (pushType) {

          case MISSED_CALL: {

              String sourceStr = intent.getExtras().getString("Source");
              String destsStr = intent.getExtras().getString("Destinations");
              // A missed-call push missing either extra is dropped without notification.
              if (sourceStr == null || destsStr == null) {
                break;
              }

              GlobalizedNumber[] dests = NumberCodec.decode(destsStr);

                        GlobalizedNumber srcNum = GlobalizedNumber.parse(sourceStr);
                        // Swaps the reply number before the group is built, then shows a
                        // notification titled by the group's string form.
                        ConnectionManager.getInstance().swapReplyNumber(srcNum, dests);
                        NotificationHelper.notifyUserWithDelay(ConnectionManager.getInstance().createIncomingGroup(dests).toString() , R.string.blank,0);
          }
            break;

          case MISSED_CHAT: {
            NotificationHelper.notifyNewChatMessage();
          }
            break;

          case FRIEND_JOINED: {
                        String sourceStr = intent.getExtras().getString("Source");
            if (sourceStr == null) {
              break;
            }

                        GlobalizedNumber src = GlobalizedNumber.parse(sourceStr);
                        String friendName;
            // Facebook sources take their name from FriendsCache, and others from
            // CallerNameResolver, both keyed by the bare phoneNumber_.
            if (src.isFacebook()) {
                friendName = FriendsCache.getInstance().getFriendName(src.phoneNumber_);
                        } else {
                friendName = CallerNameResolver.resolveName(src.phoneNumber_);
             }

           FriendsManager mgr = FriendsManager.INSTANCE;
           // Loads the friend map lazily, so the put below doesn't hit a null map on first use.
           if (mgr.friends == null) {
               mgr.load();
           }
           // Keyed by the full number string with an empty value, so a repeat join overwrites the
           // same entry.
           mgr.friends.put(src.toString(), "");
           mgr.new SaveFriendsTask().execute();

           // Creates a one-member group named after the friend, makes it the last group, and saves
           // the store before notifying.
           GroupStore groupStore = GroupStore.getInstance();
           OneTiklGroup group = new OneTiklGroup(friendName, new GlobalizedNumber[]{ src } , src.isFacebook());
           groupStore.setLastGroupName(friendName);
           groupStore.addGroup(group);
           groupStore.save(); // Save friends group

                    NotificationHelper.notifyFriendJoined( friendName );
                }
            break;

                case SYSTEM:
                    // The Msg extra is passed on even when absent, so the notification may receive
                    // null.
                    String message = intent.getExtras().getString("Msg");
                    NotificationHelper.notifyCallReceived(message);
            break;

          default:
            // Unsupported push type
            break;
          }
        } catch (Exception ex) {
          // Ignore malformed or unknown push messages
        }
      }

    // Registration handler
    } else if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
      String registrationId = intent.getStringExtra("registration_id");

      // The error branch is checked first, so a failed registration never stores an id even if one
      // is present.
      if (intent.getStringExtra("error") != null) {
        // Registration failed.
        String err = intent.getStringExtra("error");

        // Each known error code is matched but left empty, so all of them, and any unknown code,
        // are ignored.
        if (err.equals("SERVICE_NOT_AVAILABLE")) {
        } else if (err.equals("ACCOUNT_MISSING")) {
        } else if (err.equals("AUTHENTICATION_FAILED")) {
        } else if (err.equals("TOO_MANY_REGISTRATIONS")) {
        } else if (err.equals("INVALID_SENDER")) {
        } else if (err.equals("PHONE_REGISTRATION_ERROR")) {
        }

      } else if (intent.getStringExtra("unregistered") != null) {
          // Unregistration done; nothing to do.
      } else if (registrationId != null) {
        // Success.
        ConnectionManager.registrationId = registrationId;
        // The static id is assigned before the registration is sent, and sendPhoneRegistration is
        // called with no arguments.
        ConnectionManager.getInstance().sendPhoneRegistration();
      }
    }
  }
}
