/*
 * Runs the main push-to-talk screen. On the first launch onCreate hands off to IntroActivity and
 * finishes. Otherwise it starts TiklService, loads groups, friends and sounds, wires the talk,
 * info, contacts and invite buttons, and loads a banner ad. onResume repaints the screen as idle
 * or in-session from CallSession, shows one-off tips based on how often the screen has come to the
 * front, records usage time past one day, and restores volume-boost settings. Camera, focus and
 * (optionally) volume-up keys are routed through startTalking/stopTalking into the same
 * PttTouchListener the talk button uses. Other volume keys adjust the stream volume and a boost
 * step, shown in a toast or slider dialog. Static fields (instance, resumed, sessionActive,
 * visibleBackground, delayedUsageMinutes) expose this screen's state to the rest of the app.
 */
package mobi.normerio.app.ptt.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.analytics.EventTracker;
import app.analytics.UsageTracker;
import app.social.FacebookManager;
import session.CallSession;

import com.facebook.ads.NativeAdLoadListener;

import java.util.EnumSet;
import java.util.Random;

import mobi.normerio.app.ptt.widget.TiklCallWidgetProvider;
import mobi.normerio.lib.audio.NotificationSounds;
import mobi.normerio.lib.audio.SpeexVoiceEngine;
import mobi.normerio.lib.billing.BillingStub;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.net.ServerDiscovery;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.FriendsManager;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.phone.PackageUtils;
import mobi.normerio.lib.phone.PhoneSetup;
import mobi.normerio.lib.phone.PhoneStateHelper;
import mobi.normerio.lib.serverproxy.TiklService;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    static String TAG = "MainActivity";
    /**
     * Static, so it counts onResume calls across every instance in the process; onResume uses it
     * to pick the settings tip (counts 5 to 7) or the call-widget tip (8 and up).
     */
    private static int foregroundCount = 0;
    /**
     * Set in onCreate to the most recently created activity; onDestroy does not clear it.
     */
    public static MainActivity instance = null;
    /**
     * Stays null when onCreate takes the intro path, which is why showInSession and showIdle check
     * it before touching any views.
     */
    public  LinearLayout background;
    /**
     * Points at the background of whichever instance was last resumed. onStop clears it only if it
     * still belongs to this instance, so a newer instance's value is left alone.
     */
    private static LinearLayout visibleBackground;
    private Spinner mainSpinner;

    private Button talkButton;

    private Button callInfoButton;
    private Button selConButton;
    private Button inviteButton;

    private ViewSwitcher favSwitcher;
    private TextView callInfoText;
    private HorizontalScrollView callerIdScroll;
    /**
     * Disabled in onResume and re-enabled in onPause, both only when the "showabovekeyguard"
     * preference is on, so the screen can be shown over the lock screen while it is in front.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    Random random = new Random();
    /**
     * Stays -1 until onResume finds that at least a day has passed since the last usage mark. It
     * then holds the minutes beyond that day. It is volatile and static so other threads can read
     * it.
     */
    public static volatile int delayedUsageMinutes = -1;

    /**
     * Set true by showInSession and false by showIdle and onCreate. It lets the
     * speakerphone/earpiece event be logged only on the first in-session repaint of a call.
     */
    public static boolean sessionActive = false;
    /**
     * Written only on the main thread in onResume and onPause, and read through isMainResumed;
     * volatile so other threads see the latest value.
     */
    private volatile static boolean resumed = false;

    private boolean showIntro;

    private GroupSpinnerController spinnerController;
    private LinearLayout topAdLayout;
    private SharedPreferences prefs;
    private PttTouchListener talkTouchListener;
    /**
     * Tracks whether a hardware PTT key is currently down, so auto-repeated key-down events reach
     * the listener only once.
     */
    private boolean talkHeld = false;
    private boolean tipsShown = false;
    /**
     * Counts resumes of this instance only; onResume reloads the banner ad every eleventh resume
     * and then resets it.
     */
    private int resumeCount = 0;

    /**
     * Both flags are re-read from preferences on every onResume, so a change in settings applies
     * the next time the screen returns.
     */
    private boolean volumePttEnabled = false;
    boolean volumeBoostEnabled = false;

    /**
     * Created once and reused, so repeated key presses replace the toast's view instead of
     * stacking new toasts.
     */
    private Toast volumeToast = null;
    /**
     * Created lazily by the slider dialog's key listener the first time volume down is pressed in
     * that dialog.
     */
    Toast keyToast = null;
    AudioManager audioManager;
    private String facebookGender = "";
    AdManager adHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Called before the intro check so the service layer is initialised even when this
        // activity finishes right away; the non-intro path calls it again.
        TiklService.init(this);
        adHelper = new AdManager(this);
        new PhoneStateHelper(this);

        // Published before any setup so helpers created below can reach the activity through the
        // static reference.
        instance = this;

        sessionActive = false;

        ToastHelper.setActivity(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        showIntro = prefs.getBoolean("showintro", true);
        facebookGender = prefs.getString("facebookgender", "");

        // Calling finish() inside onCreate makes Android skip onStart and onResume and go to
        // onDestroy. The intro path therefore never runs the view-dependent code in onResume.
        if (showIntro) {
            final Intent myintent = new Intent(this, IntroActivity.class);
            myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myintent);
            finish();
        } else {
             PhoneSetup.init(instance);
            TiklService.init(this);
            final Intent tiklsvc = new Intent(this, TiklService.class);
            startService(tiklsvc);
            setContentView(R.layout.mainui);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

             GroupStore.getInstance().load();
             NotificationSounds.getInstance().init(getApplicationContext());
             DeviceInfo.INSTANCE.init(getApplicationContext());
             FriendsManager friendsManager = FriendsManager.INSTANCE;
             // Friends are loaded from storage only if no earlier instance in this process has
             // already loaded them.
             if (friendsManager.friends == null) {
                friendsManager.load();
             }

            // With a non-blank phone number, a version code newer than the stored
            // "last_run_version" triggers a background friend reload. For example, a stored 0
            // (first run) and a current 42 stores 42 and reloads. If package info is null the
            // latest code is -1, which is never greater, so nothing happens.
            if(!DeviceInfo.INSTANCE.getPhoneNumber().replaceAll(" ", "").equals(""))
            {
                int latestVersionCode = -1;
                    PackageInfo pi = PackageUtils.getPackageInfo(friendsManager.context);
                    latestVersionCode = pi == null ? -1 : pi.versionCode;
                    int versionCode = friendsManager.prefs.getInt("last_run_version", 0);
                    if (versionCode < latestVersionCode) {
                        SharedPreferences.Editor edit = friendsManager.prefs.edit();
                        edit.putInt("last_run_version", latestVersionCode);
                        edit.commit();
                        friendsManager.new LoadFriendsTask((byte) 0).execute();
                    }
            }

            mainSpinner = (Spinner) findViewById(R.id.mainspinner);



            // One listener instance is shared by the talk button, the spinner controller and the
            // hardware-key path, so all of them drive the same push-to-talk state.
            talkTouchListener = new PttTouchListener(this);
            talkButton = (Button) findViewById(R.id.talkbutton);
            talkButton.setOnTouchListener(talkTouchListener);

            // Elevation exists only from Lollipop on. Raising the label to 20 above the button's 1
            // keeps the "hold to talk" text drawn over the button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                talkButton.setElevation(1);
                TextView holdTalkLabel = (TextView) findViewById(R.id.holdtalklabel);
                holdTalkLabel.setElevation(20);
            }
            spinnerController = new GroupSpinnerController(this, mainSpinner, talkTouchListener);
            callInfoButton = (Button) findViewById(R.id.callinfo);
            selConButton = (Button) findViewById(R.id.selcon);
            inviteButton = (Button) findViewById(R.id.invite);

            // The two-second fades animate favSwitcher when it swaps between the group spinner
            // (idle) and the caller-id strip (in session).
            Animation fade_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            Animation fade_out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

            fade_in.setDuration(2000L);
            fade_out.setDuration(2000L);

            favSwitcher = (ViewSwitcher) findViewById(R.id.favcall);
            callInfoText = (TextView) findViewById(R.id.callinfotextview);
            callerIdScroll = (HorizontalScrollView) findViewById(R.id.callerid);

            favSwitcher.setInAnimation(fade_in);
            favSwitcher.setOutAnimation(fade_out);

            callInfoButton.setOnClickListener(this);
            selConButton.setOnClickListener(this);
            inviteButton.setOnClickListener(this);


            final KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = myKM.newKeyguardLock("Tikl Touch To Talk");

            // Assigned only on this path, so background being non-null means the full UI was
            // built.
            background = (LinearLayout) findViewById(R.id.tiklbackground);

            // Volume keys then adjust the music stream, which is the stream stepVolume,
            // showVolumeControl and the boost restore in onResume all work with.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            FacebookManager.getInstance().restoreSession();

            topAdLayout = (LinearLayout)findViewById(R.id.topAdLayout);//ads
            findViewById(R.id.bottomAdLayout);
            loadBannerAd(topAdLayout);

            // The flag is written false right after the broadcast, so the home-screen shortcut is
            // requested only once per install's preferences.
            if (prefs.getBoolean("NEED_TO_INSTALL_SHORTCUT", true)) {
                final Intent shortcutIntent = new Intent(this, MainActivity.class);
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                final Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "TiKL");
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                this.sendBroadcast(intent);
                SharedPreferences.Editor shedit = prefs.edit();
                shedit.putBoolean("NEED_TO_INSTALL_SHORTCUT", false);
                shedit.commit();
            }

            // Any exception from the push registration request is swallowed so that startup
            // continues.
            try {
                final Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
                registrationIntent.putExtra("sender", "sender@example.com");
                startService(registrationIntent);
            } catch (Exception e) {}
            // The flag is cleared whether or not the device is Marshmallow or later, so the
            // battery-optimisation prompt is considered only on the first full launch. On later
            // launches the "not working" menu item (id 4) is the way to reach it.
            if (prefs.getBoolean("CheckForPower", true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent();
                    final String packageName = getPackageName();
                    final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivity(intent);
                    }
                }
                SharedPreferences.Editor shedit = prefs.edit();
                shedit.putBoolean("CheckForPower", false);
                shedit.commit();
            }
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        EventTracker.onActivityResumed();
        UsageTracker.INSTANCE.trackDailyUsage();

         // Attached here and detached in onStop, so progress dialogs only show while this activity
         // is visible.
         ProgressDialogManager.INSTANCE.setActivity(this);

        final Intent tiklsvc = new Intent(this, TiklService.class);

        // Started on every resume as well as in onCreate, so the service is running whenever the
        // screen is in front.
        startService(tiklsvc);


        visibleBackground = background;

        if(shouldShowAboveKeyguard()){
            keyguardLock.disableKeyguard();
        }

        // The spinner is refreshed before the last group is read below, so the selection and the
        // button states agree.
        spinnerController.refresh();

        OneTiklGroup lastG = GroupStore.getInstance().getLastGroup();
        // With no group chosen, the info and invite buttons are disabled. That keeps onClick's
        // invite path from running without a last group. The starting tip shows once per activity
        // instance because tipsShown is not static.
        if (null == lastG) {
            disableCallButtons();

            if (!tipsShown) {
                showTipDialog(MainActivity.this, R.string.starting_tips,
                        getString(R.string.starting_tips_message), getString(R.string.ok));
                tipsShown = true;
            }
        }else {
            callInfoButton.setEnabled(true);
            inviteButton.setEnabled(true);
            // The call widget is updated to show the current favourite group name.
            TiklCallWidgetProvider.refreshFavWidget(TiklService.appContext, lastG.name, 0L);
        }

        // "Incoming" is removed from the intent once read, so a later resume of the same intent
        // does not see it again.
        final Bundle myextra = getIntent().getExtras();

         new StringBuilder("Intent extra is ").append(myextra);

        if (null != myextra) {
            final String incoming = myextra.getString("Incoming");
            getIntent().removeExtra("Incoming");
            if (null != incoming) {
                final String displayName = "Incoming Call: " + incoming;
            }
        }

        // The screen colour and the favSwitcher child follow CallSession's state on every resume.
        boolean inSession =  CallSession.INSTANCE.isActive();
        if (inSession) { showInSession(); }
        else { showIdle(); }
        // Incremented before the tip checks, so the 5th, 6th and 7th resume can show the settings
        // tip. Each tip clears its own preference once shown, so it appears at most once.
        foregroundCount++;

        new StringBuilder("inSession=").append(inSession).append(" fgCount=").append(foregroundCount);
        if(!inSession){
            if (foregroundCount >= 5 && foregroundCount < 8 && PrefsHelper.getBooleanPref(MainActivity.this, "showMainSettingsTip")){
                String fmtMessage = String.format(getString(R.string.walkie_talkie_settings_tip), getString(R.string.custom_ringtone_title), getString(R.string.button_sounds));
                showTipDialog(MainActivity.this, R.string.hint, fmtMessage, getString(R.string.ok));
                PrefsHelper.clearBooleanPref(MainActivity.this, "showMainSettingsTip");
            }
            else if (foregroundCount >= 8 && PrefsHelper.getBooleanPref(MainActivity.this, "showCallWidgetTip") ){
                showTipDialog(MainActivity.this, R.string.hint, getString(R.string.call_widget_tip) + " " + getString(R.string.call_widget_badge_tip), getString(R.string.ok));
                PrefsHelper.clearBooleanPref(MainActivity.this, "showCallWidgetTip");
            }
        }

        // The banner reloads when the count passes 10, i.e. on the 11th resume of this instance,
        // and the count then starts over from 0.
        resumeCount ++;
        new StringBuilder("ResumeCount = ").append(resumeCount) ;
        if(resumeCount > 10) {
            resumeCount = 0;
            loadBannerAd(topAdLayout);//ads
            if(UsageTracker.INSTANCE.analytics != null) {
                try {
                    UsageTracker.INSTANCE.analytics.logEvent("adrefresh", null);
                } catch (Exception e) {
                }
            }

        }

        // Called on resume and on pause, so a pending tap-to-talk state in CallSession is applied
        // whichever comes first.
        applyPendingTapToTalk();

        // Record minutes of usage beyond one day since the last mark
        long now = System.currentTimeMillis();
        SharedPreferences  pref = PreferenceManager.getDefaultSharedPreferences(this);

        // With no stored mark, lastTime is set to exactly one day ago. The elapsed time then
        // equals a day and passes the check, giving 0 minutes and storing the first mark. If the
        // last mark was 26 hours ago, 2 hours remain after subtracting a day, so
        // delayedUsageMinutes becomes 120. Under a day, nothing changes.
        long lastTime = pref.getLong("LastMarkTimeStamp", 0);
        if (lastTime == 0) {
            lastTime = now - (DateUtils.DAY_IN_MILLIS);
        }
        long usageSinceLastMark  = (now - lastTime);
        if (usageSinceLastMark >= DateUtils.DAY_IN_MILLIS) {
            usageSinceLastMark   -= DateUtils.DAY_IN_MILLIS;

            delayedUsageMinutes =(int) (usageSinceLastMark / DateUtils.MINUTE_IN_MILLIS);

            new StringBuilder("markUsage: delayedUsageMinutes_=").append(delayedUsageMinutes);
            SharedPreferences.Editor edit = pref.edit();
            edit.putLong("LastMarkTimeStamp", now);
            edit.commit();
        }

        // The volume preferences are read here so onKeyDown and isPttKey use the current settings.
        volumePttEnabled = prefs.getBoolean("volumeptt", false);
        volumeBoostEnabled = prefs.getBoolean("volumeboost", false);
        // With boost on, the stream volume and boost step saved by saveVolumeBoost are restored.
        // The current volume is the default if none was saved. With boost off, the engine's extra
        // gain is reset to step 0.
        if (volumeBoostEnabled) {
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int boost = prefs.getInt("booststep", 0);
            int prevVol = prefs.getInt("prefvolume", curVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prevVol, 0);
            SpeexVoiceEngine.setVolumeStep(boost);
        } else {
            SpeexVoiceEngine.setVolumeStep(0);
        }
        // Set last, after the UI has been refreshed, so isMainResumed turns true only once resume
        // work is done.
        resumed = true;
        ServerDiscovery.resetBackoff();
    }



    /**
     * selConButton is left enabled so the user can still pick contacts and create a group.
     */
    final void disableCallButtons() {
        callInfoButton.setEnabled(false);
        inviteButton.setEnabled(false);
    }

    /**
     * The red gradient and the group name on the caller-id strip mark a live session. Because
     * sessionActive is checked first, the speaker-versus-earpiece event is logged once per session
     * however often the screen repaints.
     */
    final void showInSession() {
        if (null != background) {
            background.setBackgroundResource(R.drawable.red_black_gradient);

            final OneTiklGroup lastGroup = GroupStore.getInstance().getLastGroup();

            String disName = (null == lastGroup ? "" : lastGroup.toString());
            callInfoText.setText(disName);

            favSwitcher.setDisplayedChild(favSwitcher.indexOfChild(callerIdScroll));
            if(!sessionActive){
                if(CallSession.INSTANCE.speakerphone ) {
                    EventTracker.logSpeakerphoneCall();
                }else if(!CallSession.INSTANCE.speakerphone) {
                    EventTracker.logEarpieceCall();
                }
            }
                sessionActive = true;


        }
    }

    /**
     * Resets sessionActive so the next showInSession logs the call type again; the spinner is
     * swapped back in for group selection.
     */
    final void showIdle() {
        if (null != background) {
            sessionActive = false;
            background.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorNoCall));
            favSwitcher.setDisplayedChild(favSwitcher.indexOfChild(mainSpinner));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.onActivityStarted();
    }

    @Override
    protected void onPause() {
        // Cleared before anything else, so isMainResumed reports false for the rest of the pause.
        resumed = false;

        // Keeps the lock screen working again once this screen leaves the front.
        if (shouldShowAboveKeyguard()) {
            keyguardLock.reenableKeyguard();
        }

        // Runs before super.onPause so a pending tap-to-talk state reaches the talk button while
        // the activity is still attached.
        applyPendingTapToTalk();
        super.onPause();

        // Groups are saved on both pause and stop, so a selection change survives if the process
        // is killed after either one.
        GroupStore.getInstance().save();
    }

    @Override
    protected void onStop() {

        super.onStop();

        EventTracker.onActivityStopped();

        // Cleared only if this instance is still the visible one, so a newer instance that has
        // already resumed keeps its reference.
        if(background == visibleBackground){
            visibleBackground = null;
        }

        GroupStore.getInstance().save();
         // The progress dialog is dismissed before the activity is detached, so no dialog is left
         // bound to a stopped window.
         ProgressDialogManager.INSTANCE.dismissProgress();
         ProgressDialogManager.INSTANCE.setActivity(null);
    }

    /**
     * Each branch compares the view by identity against one of the three buttons registered in
     * onCreate.
     */
    @Override
    public void onClick(View view) {
        // Lists the selected group's members, with a title such as "Family\n( 3 Phone Contacts )"
        // built from the group's display name, its size and its source. Tapping a member is
        // handled by the spinner controller.
        if (view == callInfoButton) {
            final GroupSpinnerController controller = spinnerController;
            final String[] members = controller.selectedGroup.getDisplayNames();
            AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
            String phoneLabel = " " + controller.activity.getString(R.string.phone_contacts) + " )";
            String sourceLabel = controller.selectedGroup.isFacebook()
                    ? " " + controller.activity.getString(R.string.facebook_friends) + " )"
                    : phoneLabel;
            builder.setTitle(GroupSpinnerController.getDisplayName(controller.selectedGroup.name)
                    + "\n( " + controller.selectedGroup.size + sourceLabel);
            builder.setItems(members, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    controller.onMemberSelected(members, which);
                }
            });
            builder.setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Built-in groups cannot be deleted
            if (controller.selectedGroup.name.compareToIgnoreCase("Selected Contacts") != 0
                    && controller.selectedGroup.name.compareToIgnoreCase("Last Incoming Call") != 0) {
                // The delete action is handed to the spinner controller, which owns the selected
                // group.
                builder.setNegativeButton(R.string.delete_this_fav, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.deleteSelectedFavorite();
                    }
                });
            }
            builder.create().show();
        }

        if (view == selConButton) {
            // CLEAR_TOP with SINGLE_TOP brings back an existing contact-picker instance instead of
            // stacking a new one.
            final Intent myintent = new Intent(this, Ctabs.class);
            myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myintent);
        }

        if (view == inviteButton) {
            // Only reachable while inviteButton is enabled, which onResume allows only when a last
            // group exists. The chat opens if the touch listener allows calling or the group is
            // from Facebook. Otherwise the listener's stored error title and detail are shown.
            final OneTiklGroup curGroup = GroupStore.getInstance().getLastGroup();
            GlobalizedNumber[] gnArray = curGroup.getGlobalizedNumbers();
            boolean isFacebook = curGroup.isFacebook();
            if (talkTouchListener.canCall || isFacebook) {
                if (gnArray == null) {
                    Toast.makeText(this, "Internal error. Please report to support@example.com", Toast.LENGTH_LONG).show();
                } else {
                    ChatListManager.INSTANCE.selectChat(gnArray);
                    if (ChatListManager.INSTANCE.currentChat != null)
                        ChatListManager.INSTANCE.currentChat.printChatInfo();
                    ChatListManager.openChatActivity(this);
                }
            } else {
                IntroActivity.showInfoDialog(this, talkTouchListener.errorTitle, talkTouchListener.errorDetail);
            }
        }
    }

    /**
     * The menu is cleared and rebuilt each time it is prepared. Only ids 6, 2, 1 and (on
     * Marshmallow and later) 4 are added here. Those ids must match the cases in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        menu.clear();
        MenuItem menuItem;
        menuItem = menu.add(0, 6, 0, R.string.share_tikl);
        menuItem.setIcon(android.R.drawable.ic_menu_share);
        menuItem = menu.add(0, 2, 0, R.string.settings);
        menuItem.setIcon(android.R.drawable.ic_menu_preferences);
        menuItem = menu.add(0, 1, 0, R.string.help);
        menuItem.setIcon(android.R.drawable.ic_menu_help);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            menuItem = menu.add(0, 4, 0, R.string.not_working);
            menuItem.setIcon(android.R.drawable.ic_menu_slideshow);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for any id it handles and false for unknown ids, so the framework can
        // process them.
        final int itemId = item.getItemId();

        EventTracker.logMenuItemSelected();
        switch (itemId) {
            case 8:
                Intent intent = new Intent(this, BillingStub.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 7:
                EventTracker.logChatClicked();
                ChatListManager.openChatListActivity(this);
                break;
            case 6:
                EventTracker.logShareClicked();
                shareApp();
                break;
            case 5:
                EventTracker.logTwitterClicked();
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://mobile.twitter.com/ExampleAccount")
                ));
                break;
            case 4:
                // The settings screen is opened only when the user confirms; "no" just closes the
                // dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.help);
                alert.setIcon(android.R.drawable.star_big_on);
                alert.setMessage(R.string.power_tip);
                alert.setNegativeButton(R.string.no, null);
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openBatteryOptimizationSettings(MainActivity.this);
                    }
                });
                alert.show();
                break;

            case 3:
                EventTracker.logTosClicked();
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://info.example/tos")
                ));
                break;
            case 2:
                EventTracker.logSettingsClicked();
                openPrefs(this);
                break;
            case 1:
                EventTracker.logHelpClicked();
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://info.example/help")
                ));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * If the app is already exempt from battery optimisation, the general exemption list is
     * opened. Otherwise the system is asked to exempt this package. It is reached through menu
     * item 4, which is only added on Marshmallow and later, where these settings actions exist.
     */
    private static void openBatteryOptimizationSettings(Context context) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
        }
        context.startActivity(intent);
    }

    /**
     * NEW_TASK lets any Context start the screen, not only an Activity. EXCLUDE_FROM_RECENTS keeps
     * the settings out of the recent-apps list.
     */
    public static void openPrefs(final Context context) {
        final Intent i = new Intent(context, Prefs.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(i);
    }

    /**
     * Starts from the application context held by TiklService, so NEW_TASK is required. CLEAR_TOP
     * with SINGLE_TOP reuses a running MainActivity instead of creating another.
     */
    public final static void relaunch() {
        Context c = TiklService.appContext;
        final Intent i = new Intent(c, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    /**
     * A chooser is always shown so the user picks the sharing app. The subject and body come from
     * string resources.
     */
    public final void shareApp() {
        final Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        final String body = getString(R.string.sms_install_tikl_redirected);

        myIntent.setType("text/plain");
        myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "TiKL - " + getString(R.string.touch_to_talk));
        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(myIntent, getString(R.string.share_tikl)));
    }

    /**
     * Static, so other screens can show the same one-button tip dialog with their own activity.
     */
    public final static void showTipDialog(Activity activity, final int titleResId, final String message,final String btnText) {
        AlertDialog dlg = new AlertDialog.Builder(activity).create();
        dlg.setTitle(titleResId);
        dlg.setIcon(android.R.drawable.star_big_on);
        dlg.setMessage(message);
        dlg.setButton(btnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }


    @Override
    protected void onDestroy() {
        new StringBuilder("Main TiKL Activity Destroyed !!!!-").append(this.getClass().getName());
        super.onDestroy();
    }

    /**
     * PTT keys are checked first, so with volume PTT on, volume up starts talking. When no branch
     * handles the key, it goes to the superclass so other keys keep their default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (isPttKey(keyCode)) {
            startTalking();
            handled = true;
        }
        else {

            new StringBuilder("volBoostEnabled=").append(volumeBoostEnabled).append(" volPttEnabled=").append(volumePttEnabled);

            // With volume PTT on, volume keys do not step the volume; they open the slider dialog
            // at the engine's current boost step.
            if (volumePttEnabled) {
                int boost = SpeexVoiceEngine.volumeStep;
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    showVolumeControl(volumeBoostEnabled, boost, volumePttEnabled);
                    handled = true;

                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    showVolumeControl(volumeBoostEnabled, boost, volumePttEnabled);
                    handled = true;
                }
            } else {
                // With only boost on, each volume key press moves the stream volume or the boost
                // step through stepVolume. The result is then applied and saved by
                // showVolumeControl.
                if (volumeBoostEnabled) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        int boostStep = stepVolume(true);
                        showVolumeControl(volumeBoostEnabled, boostStep, volumePttEnabled);
                        handled = true;
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        int boostStep = stepVolume(false);
                        showVolumeControl(volumeBoostEnabled, boostStep, volumePttEnabled);
                        handled = true;
                    }
                }
            }
            if (handled == false) {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // PTT key releases stop talking. For other keys, an IllegalStateException from the
        // superclass is swallowed and the key is reported unhandled.
        boolean handled = false;

        if (isPttKey(keyCode)) {
            stopTalking();
            handled = true;
        }
        else {
            try {
                handled = super.onKeyUp(keyCode, event);
            } catch (IllegalStateException e) {}
        }
        return handled;
    }

    /**
     * Volume up counts as a PTT key only while volumePttEnabled is on, so turning that preference
     * off gives the key back to volume control.
     */
    private boolean isPttKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_CAMERA ||
               keyCode == KeyEvent.KEYCODE_FOCUS ||
               (volumePttEnabled && keyCode == KeyEvent.KEYCODE_VOLUME_UP);
    }

    /**
     * The talkHeld check passes only the first key-down to the listener; auto-repeat events while
     * the key is held do nothing.
     */
    final void startTalking() {
        if (null != talkTouchListener) {
            if (!talkHeld) {
                talkHeld = true;
                talkTouchListener.updatePttState(talkButton, talkHeld);
            }
        }
    }

    /**
     * Only a change from held to released reaches the listener, so a key-up without a matching
     * key-down has no effect.
     */
    final void stopTalking() {
        if (null != talkTouchListener) {
            if (talkHeld) {
                talkHeld = false;
                talkTouchListener.updatePttState(talkButton, talkHeld);
            }

        }
    }

    /**
     * Pushes the "tapToTalk" preference (default false) into the listener as the button's press
     * state. Null checks cover calls made before onCreate has built the views.
     */
    public final void refreshTapToTalk() {
        boolean tapToTalk = false;
        if (null != prefs) {
            tapToTalk = prefs.getBoolean("tapToTalk", false);
        }
        if (null != talkTouchListener && null != talkButton) {
            talkTouchListener.updatePttState(talkButton, tapToTalk);
        }
    }

    /**
     * Re-applies the tap-to-talk state only when CallSession was flagged as transmitting. The flag
     * is cleared either way, so each flag is acted on at most once.
     */
    private void applyPendingTapToTalk() {
        if( CallSession.INSTANCE.transmitting  ){
            refreshTapToTalk();
        }
        CallSession.INSTANCE.transmitting   = false;
    }

    /**
     * Defaults to true, so the keyguard is bypassed unless the user turns the preference off.
     */
    private boolean shouldShowAboveKeyguard() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showabovekeyguard", true);
    }

    // Raises the stream volume first; once at maximum, further steps go into the boost (capped at 4)
    private int stepVolume(boolean up) {
        // For example, at stream volume 15 of 15 with boost 3, up gives 4 and a further up stays
        // at 4. Down from boost 1 gives 0, and down at 0 lowers the stream volume. The new step is
        // only returned; the caller applies and saves it.
        int boostStep = SpeexVoiceEngine.volumeStep;
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (up) {
            if (curVolume < maxVolume) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            } else {
                if (++boostStep >= 4)
                    boostStep =  4;
            }
        } else {
            if (boostStep > 0) {
                --boostStep;
                if (boostStep <= 0)
                    boostStep = 0;
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            }
        }
        return boostStep;
    }

    /**
     * Shows the volume as a percentage. Without boost, stream 12 of 15 gives 80. With boost, the
     * stream fills 0 to 80 and each step adds 5: 12 of 15 gives 64, and with step 2 the seek and
     * secondary progress become 74. At full volume with step 4 the total is 100. Integer division
     * truncates.
     */
    private void showVolumeControl(boolean boostEnabled, int boostStep, boolean useDialog) {
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        new StringBuilder("curVolume= ").append(curVolume).append(" volBoostEnabled=").append(boostEnabled).append(" boostStep= ").append(boostStep);
        int progress = (curVolume * 100) / maxVolume;
        int seekBarProgress = progress;
        if (boostEnabled) {
            // Normal volume fills 0..80, each boost step adds 5
            SpeexVoiceEngine.setVolumeStep(boostStep);
            saveVolumeBoost(boostStep, curVolume);
            progress = (curVolume * 80) / maxVolume;
            seekBarProgress = progress + (5 * boostStep);
        }

        // A fresh view is inflated on each call, so the dialog or toast always reflects the values
        // just computed.
        View volumeToastLayout = getLayoutInflater().inflate(R.layout.volume_toast, (ViewGroup)findViewById(R.id.volume_toast_id));
        final ProgressBar volumeProgress = (ProgressBar) volumeToastLayout.findViewById(R.id.volume_progress_bar);
        final SeekBar volumeSeek = (SeekBar) volumeToastLayout.findViewById(R.id.volume_control_bar);
        volumeProgress.setProgress(progress);
        volumeProgress.setSecondaryProgress(seekBarProgress);
        volumeSeek.setProgress(seekBarProgress);

        new StringBuilder("showVolumeControl prog=").append(progress).append(" secProg=").append(seekBarProgress);
        // The dialog gives a draggable slider when volume PTT is on. Otherwise a toast shows the
        // bars with the slider hidden.
        if (useDialog) {
            SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
                    // Maps the slider back to volume and boost. With boost on, 90 gives step
                    // (90-80)/5 = 2 at full stream volume. 40 gives stream 40*15/80 = 7 when the
                    // maximum is 15. With boost off, 40 gives 40*15/100 = 6. Each change saves the
                    // values and sets the stream.
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int curVolume = 0;
                    int boostStep = 0;
                    new StringBuilder("maxVolume=").append(maxVolume).append(" progress=").append(prog).append(" volBoostEnabled=").append(volumeBoostEnabled);
                    if (volumeBoostEnabled) {
                        final int normalSeekLimit = 80;
                        final int boostSeekIncrement = 5;
                        if (prog > normalSeekLimit) {
                            boostStep = (prog - normalSeekLimit) / boostSeekIncrement;
                            curVolume = maxVolume;
                            volumeProgress.setProgress(normalSeekLimit);
                            volumeProgress.setSecondaryProgress(prog);
                        } else {
                            curVolume = ((prog * maxVolume) / normalSeekLimit);
                            volumeProgress.setProgress(prog);
                            volumeProgress.setSecondaryProgress(prog);
                        }
                    } else {
                        curVolume = ((prog * maxVolume) / 100);
                        volumeProgress.setProgress(prog);
                        volumeProgress.setSecondaryProgress(prog);
                    }
                    new StringBuilder("Slider control: curVolume=").append(curVolume).append(" boostStep=").append(boostStep);
                    SpeexVoiceEngine.setVolumeStep(boostStep);
                    saveVolumeBoost(boostStep, curVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
                }
            };

            // While the dialog has focus, volume down only shows a hint toast, and PTT keys still
            // start or stop talking according to the key action. That way talking works without
            // closing the slider.
            DialogInterface.OnKeyListener pttListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        if (keyToast == null) {
                            keyToast = Toast.makeText(MainActivity.this, getString(R.string.adjust_volume), Toast.LENGTH_SHORT);
                            keyToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                        keyToast.show();
                        handled = true;
                    } else if (isPttKey(keyCode)) {
                        new StringBuilder("Handling PTT button for volume slider. action=").append(event.getAction());
                        handled = true;
                        if (KeyEvent.ACTION_DOWN == event.getAction()) {
                            startTalking();
                        } else if (KeyEvent.ACTION_UP == event.getAction()){
                            stopTalking();
                        }
                    }
                    return handled;
                }
            };

            volumeSeek.setOnSeekBarChangeListener(seekListener);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(volumeToastLayout);
            alert.setOnKeyListener(pttListener);
            AlertDialog dialog = alert.show();
            // Placed at the top and closable by touching outside, so it doesn't cover the talk
            // button.
            dialog.getWindow().setGravity(Gravity.TOP);
            dialog.setCanceledOnTouchOutside(true);
        } else {
            // The seek bar is hidden because a toast cannot take touch input. The toast instance
            // is reused, with the newly inflated layout set as its view.
            volumeSeek.setVisibility(volumeSeek.GONE);
            if (null == volumeToast) {
                volumeToast = new Toast(this);
            }
            if (null != volumeToast) {
                volumeToast.setGravity(Gravity.TOP, 0, 0);
                volumeToast.setDuration(Toast.LENGTH_SHORT);
                volumeToast.setView(volumeToastLayout);
                volumeToast.setMargin(volumeToast.getHorizontalMargin(), 0.1f);
                volumeToast.show();
            }
        }
    }

    /**
     * Stores the step and stream volume that onResume restores when boost is enabled; commit
     * writes them synchronously.
     */
    final void saveVolumeBoost(int boostStep, int curVolume) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("booststep", boostStep);
        edit.putInt("prefvolume", curVolume);
        edit.commit();
    }

    /**
     * Lets other components check whether this screen is currently in the front; it reads the
     * static field written in onResume and onPause.
     */
    public static boolean isMainResumed() {
        return resumed;
    }

    /**
     * Clears the container, sizes it to 100 dp tall at full width, then loads a Facebook native
     * ad. On error it falls back to a Google native ad drawn by AdManager's renderers. Each call
     * builds a new NativeAd, so the loadStarted guard below passes for that fresh ad.
     */
    private void loadBannerAd(final LinearLayout parentLayout) {//ads
        if(parentLayout !=null) {
            parentLayout.removeAllViews();

            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();

                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // Converts 100 dp to pixels: at density 2.0 this is 200 px.
                params.height = (int) (100 * metrics.density);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            parentLayout.setLayoutParams(params);

            final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(MainActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");

            nativeAd.adListener = new com.facebook.ads.AdListener() {
                @Override
                public void onError(com.facebook.ads.AdError adError) {
                    // The container is emptied before the fallback fills it, and the fallback ad
                    // size is recorded as a metric.
                    new StringBuilder("Error showing Facebook Ad:").append(adError.errorMessage);
                    parentLayout.removeAllViews();
                    boolean fallback = true;
                    // Fall back to an AdMob native ad
                    if(fallback) {
                        JSONObject otokenDataJson = new JSONObject();
                        try {
                            otokenDataJson.put("AdSize", "AdMobNativeAdvanced100");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UsageTracker.INSTANCE.metrics.record(otokenDataJson);
                        if (adHelper != null) {
                            LayoutInflater inflater = LayoutInflater.from(parentLayout.getContext());
                            new com.google.android.gms.ads.AdLoader.Builder(parentLayout.getContext(), "YOUR_ADMOB_AD_UNIT_ID")
                                    .forAppInstallAd(adHelper.new InstallAdRenderer(inflater, parentLayout))
                                    .forContentAd(adHelper.new ContentAdRenderer(inflater, parentLayout))
                                    .withAdListener(adHelper.new AdEventListener())
                                    .withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().build()).build()
                                    .loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                        }
                    }
                }

                @Override
                public void onAdLoaded() {

                    // nextInt(8) returns 0 to 7; a case without a match, such as 2, keeps the
                    // orange default as the button colour.
                    com.facebook.ads.NativeAdViewAttributes nativeAdViewAttributes = new com.facebook.ads.NativeAdViewAttributes();
                    nativeAdViewAttributes.backgroundColor = getResources().getColor(R.color.colorNoCall);
                    int accentColor = R.color.orange_primary;
                    switch(random.nextInt(8)) {
                        case 0: accentColor = R.color.ptt_red;
                            break;
                        case 1: accentColor = R.color.blue_primary;
                            break;
                        case 3: accentColor = R.color.emerald_secondary;
                            break;
                        case 4: accentColor = R.color.media_location_selected;
                            break;
                        case 5: accentColor = R.color.extra_purple;
                            break;
                        case 6: accentColor = R.color.emerald_link;
                            break;
                        case 7: accentColor = R.color.blue_primary_dark;
                            break;
                    }

                    nativeAdViewAttributes.buttonColor = ContextCompat.getColor(
                            MainActivity.this,accentColor);

                    nativeAdViewAttributes.buttonTextColor = Color.WHITE;


                    com.facebook.ads.NativeAdView.Type nativeAdSize = com.facebook.ads.NativeAdView.Type.HEIGHT_100;

                    // When the ad carries its own view config, those attributes replace the
                    // locally chosen colours.
                    if(nativeAd.isNativeConfigEnabled()== true) {
                        nativeAdViewAttributes = nativeAd.getAdViewAttributes();
                    }

                    nativeAd.viewType = nativeAdSize;

                    com.facebook.ads.internal.view.NativeAdTemplateView nativeAdView = new com.facebook.ads.internal.view.NativeAdTemplateView(MainActivity.this, nativeAd, nativeAdSize, nativeAdViewAttributes);

                    parentLayout.addView(nativeAdView);

                }
            };

            // MediaCacheFlag.NONE tells the loader not to pre-cache the ad's media.
            EnumSet<com.facebook.ads.NativeAd.MediaCacheFlag> dontPrecache = EnumSet.of(com.facebook.ads.NativeAd.MediaCacheFlag.NONE);

            if (nativeAd.loadStarted) {
                throw new IllegalStateException("loadAd cannot be called more than once");
            }

            // The start time and started flag are set before the controller is created, so any
            // second load on this same ad object hits the guard above.
            nativeAd.loadStartTime = System.currentTimeMillis();
            nativeAd.loadStarted = true;
            nativeAd.adController = new com.facebook.ads.internal.DisplayAdController(nativeAd.context, nativeAd.placementId, com.facebook.ads.internal.AdTemplate.NATIVE_UNKNOWN, com.facebook.ads.internal.server.AdPlacementType.NATIVE, null, com.facebook.ads.NativeAd.ADS_PER_REQUEST);
            nativeAd.adController.setListener(new NativeAdLoadListener(nativeAd, dontPrecache));
            nativeAd.adController.loadAd(null);
        }
    }

}
