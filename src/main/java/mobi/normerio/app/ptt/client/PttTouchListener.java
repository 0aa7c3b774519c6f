/*
 * Turns touches on the push-to-talk button into press and release actions on the shared
 * CallSession. The constructor checks once whether the SIM's country code and number allow
 * calling. A press starts transmitting and, when no call is active, starts a CallSetupThread that
 * asks the server for a session and then starts it. A release stops transmitting. The static
 * callInProgress flag is set before a setup thread starts and cleared when it ends, so presses in
 * between start no second one; setTargetGroup must be called before presses do anything but show a
 * toast.
 */
package mobi.normerio.app.ptt.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.net.SocketException;
import java.net.UnknownHostException;

import app.analytics.UsageTracker;
import app.social.FacebookManager;
import mobi.normerio.lib.audio.NotificationSounds;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.normerio.lib.wire.control.Roster;
import session.CallResult;
import session.CallSession;
import session.InviteSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the main functionality of the walkie-talkie (PTT) button. This
 * includes setting up the call with the PTT server and managing transmission
 * on the active line.
 */
public final class PttTouchListener implements View.OnTouchListener {

  Context context;

	/**
	 * Stays null until setTargetGroup is called; dispatchPttAction rejects a press with a toast
	 * while it is null or has no phone numbers.
	 */
	private OneTiklGroup targetGroup;
	private SharedPreferences preferences;
	/**
	 * Fixed at construction. When false, errorTitle and errorDetail hold the dialog text shown on
	 * each press, unless the group is a Facebook group, which bypasses the SIM checks.
	 */
	final boolean canCall;
	final String errorTitle;
	final String errorDetail;

	public PttTouchListener(Context context) {
		super();
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// DeviceInfo must be initialised before the phone number and country code are read below.
		DeviceInfo.INSTANCE.init(context);
		// Set canCall to true iff we are in a supported region and we have a
		// valid originating number.
		String num = DeviceInfo.INSTANCE.getPhoneNumber();
		String ccode = DeviceInfo.INSTANCE.getCountryCode();

		// The checks run in order: country code, then empty number, then number validity. The
		// first failure picks the message, and each failure reports the code and number to
		// UsageTracker.
		if (!GlobalizedNumber.isValidCountryCode(ccode)) {
			canCall = false;
			errorTitle = context.getString(R.string.unsupported_region);
			errorDetail = context.getString(R.string.you_can_still_use_tikl);
			UsageTracker.INSTANCE.trackBadSimNumber(ccode, num);
		}
		else if (!GlobalizedNumber.isNonEmpty(num)) {
			canCall = false;
			errorTitle = context.getString(R.string.phone_number_is_empty);
			errorDetail = context.getString(R.string.find_details);
			UsageTracker.INSTANCE.trackBadSimNumber(ccode, num);
		}
		else if (!GlobalizedNumber.isValidNumber(ccode, num)) {
			canCall = false;
			errorTitle = context.getString(R.string.cannot_tikl_phone_contacts);
			// The detail text embeds the rejected number itself.
			errorDetail = context.getString(R.string.programmed_with_invalid_number) + num + ". " + context.getString(R.string.find_details);
			UsageTracker.INSTANCE.trackBadSimNumber(ccode, num);
		}
		else {
			canCall = true;
			// Placeholders only; the error dialog is shown only when canCall is false.
			errorTitle = "not applicable";
			errorDetail = "not applicable";
		}
	}

	/**
	 * Sets the list of group to be used when the PTT button is touched.
	 */
	public final void setTargetGroup(OneTiklGroup targetGroup) {
		this.targetGroup = targetGroup;
		if (targetGroup != null) {
	    new StringBuilder("Target Group Name: ").
	        append(this.targetGroup.name);
		}
	}

	/**
	 * Static, so it is shared by every listener instance; volatile so the UI thread sees the setup
	 * thread's reset in its finally block.
	 */
	private volatile static boolean callInProgress = false;

  private final class CallSetupThread extends Thread {
    private boolean useAccountNumber;
    /**
     * This is the target group's own phoneNumbers array, passed without a copy, so the
     * reformatting below overwrites the group's numbers in place.
     */
    private String[] destinations;

    public CallSetupThread(String[] destinations, boolean useAccountNumber) {
      this.destinations = destinations;
      this.useAccountNumber = useAccountNumber;
    }

    @Override
    public final void run() {
      // The finally block clears callInProgress on every exit path, including exceptions, so the
      // button never stays locked out.
      try {
        // Remember the time of the last connection so that a failed session request can tell
        // whether we have reconnected since the button was pressed.
        long lastConnectTime = ConnectionManager.getInstance().lastConnectTime;

        // Ask the server for a session with the destinations.
        InviteSender inviteSender = new InviteSender(context);
        ControlResponseWaiter waiter = new ControlResponseWaiter();
        new StringBuilder("constructed caller ").append(waiter);

        GlobalizedNumber originator;
        // Facebook groups call from the account's number; other groups call from the device's
        // local number.
        if (useAccountNumber) {
          originator = FacebookManager.getInstance().getGlobalizedNumber();
        } else {
          originator = DeviceInfo.INSTANCE.getLocalNumber();
        }

        String countryCode = DeviceInfo.INSTANCE.getCountryCode();
        // A country code of "rb" is replaced by "br" before destinations are formatted.
        if (countryCode.equalsIgnoreCase("rb")) {
          countryCode = "br";
        }
        // Each destination is formatted with the device's country code. If formatting returns
        // null, the number is kept as is, a BadDestNum event is logged, and the request still
        // includes it.
        for (int i = 0; i < destinations.length; i++) {
          String formatted = IntroActivity.formatPhoneNumber(countryCode, destinations[i]);
          if (formatted != null) {
            new StringBuilder("Reformat Destination: ").append(destinations[i]).append("->").append(formatted);
            destinations[i] = formatted;
          } else {
            new StringBuilder("Target Distination not changed: ").append(destinations[i]);
            JSONObject details = new JSONObject();
            try {
              details.put("destnum", destinations[i]);
            } catch (JSONException e) {
            }
            UsageTracker.INSTANCE.trackEvent("BadDestNum", details);
          }
        }

        Roster response = waiter.awaitResponse(new SessionRequest(originator, destinations),
            inviteSender.context);
        CallResult result;
        // A null response means no answer; a response that is not enabled leads to recommending
        // the app to the members it lists; otherwise the session id, host and port come from the
        // response's mode, label and limit fields.
        if (response == null) {
          JSONObject details = new JSONObject();
          try {
            // Only the first destination is reported; the array is non-empty because
            // dispatchPttAction rejects empty groups.
            details.put("dest", destinations[0]);
          } catch (JSONException e) {
          }
          UsageTracker.INSTANCE.trackEvent("NoSessionResp", details);
          result = CallResult.NO_RESPONSE;
        } else if (!response.enabled) {
          InviteSender.recommendToPeers(response.members, useAccountNumber, inviteSender.context);
          result = CallResult.RECOMMENDED;
        } else {
          inviteSender.sessionId = response.mode;
          inviteSender.host = response.label;
          inviteSender.port = response.limit;
          new StringBuilder("Session ").append(inviteSender.sessionId).append(" at ")
              .append(inviteSender.host).append(":").append(inviteSender.port);
          result = CallResult.SUCCESS;
        }

        switch (result) {
        case SUCCESS: {
          // We've gotten an invite and are ready to start a call.
          try {
            // The audio manager is handed to the session before startSession is called.
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            CallSession.INSTANCE.audioManager = audioManager;
            CallSession.INSTANCE.startSession(
                inviteSender.sessionId,
                inviteSender.host,
                inviteSender.port,
                false,
                false);
          } catch (SocketException e) {
            // The session was granted, but the device could not set up the call.
            ToastHelper.showToast(context, context.getString(R.string.network_busy), Toast.LENGTH_LONG);
            NotificationSounds.getInstance().playSound(3);
            return;
          } catch (UnknownHostException e) {
            // The session was granted, but the media server's host name could not be resolved.
            ToastHelper.showToast(context, context.getString(R.string.network_unreachable),
                Toast.LENGTH_LONG);
            NotificationSounds.getInstance().playSound(3);
            return;
          }
          NotificationSounds.getInstance().playButtonPress();
          return;
        }

        // Compares the connect time captured at the start of run with the current one. If they are
        // equal, no reconnect happened while waiting, so the user is told the connection failed
        // rather than asked to press again.
        case NO_RESPONSE: {
          // We were unable to get an invite.
          if (lastConnectTime == ConnectionManager.getInstance().lastConnectTime) {
            // We haven't reconnected since this button was activated.
            ToastHelper.showToast(context, context.getString(R.string.failed_to_connect), Toast.LENGTH_LONG);
          } else {
            // We've already reconnected, so the user's touch event must have occurred while we
            // were disconnected.
            ToastHelper.showToast(context, context.getString(R.string.press_button_again), Toast.LENGTH_LONG);
          }
          NotificationSounds.getInstance().playSound(3);

          // Redo the connection to the PTT servers, at most once a minute.
          long currentTime = System.currentTimeMillis();
          // Elapsed whole seconds since the last forced disconnect. For example, with the last
          // redo 90000 ms ago the interval is 90, which is over 60, so it disconnects and records
          // the time; at 45 s it skips. Because lastRedoTime starts at 0, the first failure always
          // disconnects.
          long interval = (currentTime - lastRedoTime) / 1000;
          if (interval > 60) {
            lastRedoTime = currentTime;
            ConnectionManager.getInstance().disconnect();
          } else {
            new StringBuilder("Skipped redoing connection. Last redo was only ")
                .append(interval)
                .append(" seconds ago.");
          }
          return;
        }

        case RECOMMENDED: {
          // The server turned the request down; the reason has already been reported.
          return;
        }

        default:
          return;
        }
      } finally {
        callInProgress = false;
      }
    }
  }

	/**
	 * Shared by all setup threads; it is written only in the NO_RESPONSE branch.
	 */
	private static long lastRedoTime = 0;

  /**
	 * The callback function for all PTT actions. The action describes whether we want to press 
	 * the button (1) or release it (0).
	 */
	private void dispatchPttAction(int action) {
		// The group check runs before the canCall check, so a missing selection is reported even
		// on a device that cannot call.
		if ((targetGroup == null) || (targetGroup.phoneNumbers.length == 0)) {
			ToastHelper.showToast(context, context.getString(R.string.select_contacts_first), Toast.LENGTH_LONG);
			return;
		}
		final String[] phoneNumbers = targetGroup.phoneNumbers;
		boolean useFacebookNumber = targetGroup.isFacebook();
		if (!canCall && !useFacebookNumber) {
			IntroActivity.showInfoDialog(context, errorTitle, errorDetail);
			return;
		}

		switch (action) {
		// Release plays the release sound unless the "buttonrelease" preference (default true) is
		// off, then clears transmitting; the session itself is left running.
		case 0: { // stop talking
			NotificationSounds sounds = NotificationSounds.getInstance();
			if (sounds.pref.getBoolean("buttonrelease", true)) {
			  sounds.playSound(5);
			}
			CallSession.INSTANCE.transmitting = false;
			break;
		}

		case 1: { // start talking
			// A Facebook group with no logged-in account gets a toast and a sound, and nothing is
			// transmitted.
			if (useFacebookNumber) {
				if (! FacebookManager.getInstance().isLoggedIn()) {
					ToastHelper.showToast(this.context,
							context.getString(R.string.enable_fb_first),
							Toast.LENGTH_LONG);
					NotificationSounds.getInstance().playSound(3);
					
					break;
				}
			}
			
			// Alert the user if this version of the app is no longer supported.
			CallSession session = CallSession.INSTANCE;
			// Uses the server's remote host text once the host is known, otherwise the
			// registration-in-progress string.
			String status = session.hostKnown ? session.remoteHost
			  : MainActivity.instance.getString(R.string.registration_in_progress);
			// When no session has started and the status carries the unsupported-version text, a
			// dialog offers the store page and the press ends there.
			if (!CallSession.INSTANCE.started
					&& status.contains("This version of TiKL is no longer supported. Please upgrade to the latest version.")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.no_longer_supported);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setMessage(R.string.would_you_like_to_update_now);
				alert.setNegativeButton(R.string.no, null);
				alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri marketUri = Uri.parse("market://details?id=mobi.normerio.app.ptt.client");
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
						context.startActivity(marketIntent); 
					}
				});
				alert.show();
				break;
			} else if (null != status) {
			  // Reached when a session has started or the text is absent. The status is toasted on
			  // every press, with the two known upgrade notices replaced by localized strings.
			  if (status.contains("Please upgrade TiKL ASAP")) {
			    status = context.getString(R.string.upgrade_tikl_asap);
			  } else if (status.contains("This version of TiKL is no longer supported. Please upgrade to the latest version.")) {
			    status = context.getString(R.string.must_upgrade_tikl);
			  }
			  ToastHelper.showToast(context, status, Toast.LENGTH_LONG);
		  }

			// Transmitting is set only on a started session. A setup thread is started only when
			// none is pending and the session is not active; otherwise just the press sound plays.
			if (CallSession.INSTANCE.started) {
				CallSession.INSTANCE.transmitting = true;
				if (!callInProgress && !CallSession.INSTANCE.isActive()) {
          callInProgress = true;
          Thread callSetupThread = new CallSetupThread(phoneNumbers, useFacebookNumber);
          callSetupThread.start();
        } else {
          NotificationSounds.getInstance().playButtonPress();
        }
		  }

			break;
		}
		}
	}
	
	/**
	 * Only ACTION_DOWN and ACTION_UP are consumed; move, cancel and other actions return false.
	 */
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		Boolean consumed = false;
		if (MotionEvent.ACTION_DOWN == action) {
			updatePttState(view, true);
			consumed = true;
		}
		
		if (MotionEvent.ACTION_UP == action) {
			updatePttState(view, false);
			consumed = true;
		}
		return consumed;
	}
	
	public final void updatePttState(View view, boolean newPttState) {
		// In tap-to-talk mode, up events are ignored and each down toggles: a down while
		// transmitting is treated as a release, and a down while idle as a press.
		if (preferences.getBoolean("tapToTalk", false)) {
			//In ttt mode, ignore button off
			if (newPttState == false) {
				return;
			}
			if (CallSession.INSTANCE.transmitting) {
				newPttState = false;
			}
		}
		
		// The view must be a Button; the cast runs before any action is dispatched.
		Button bn = (Button)view;
		if (newPttState == true) {
			// The action is dispatched before the button's selected, pressed and background state
			// are updated.
			dispatchPttAction(1);
			view.setSelected(true);
			view.setPressed(true);
			bn.setBackgroundResource(R.drawable.pttbuttonon);
			
		} else {
			dispatchPttAction(0);
			view.setSelected(false);
			view.setPressed(false);
			bn.setBackgroundResource(R.drawable.pttbuttonoff);
		}	
	}
}
