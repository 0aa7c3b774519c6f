/*
 * Hosts two tabs, one listing phone contacts and one listing Facebook friends, each running its
 * own child activity inside the tab host. The options menu switches the Facebook login on or off,
 * opens a help page or starts a wall-post authorization. Turning Facebook off empties the friend
 * cache, logs out, drops the shared ConnectionManager connection and closes this activity ten
 * seconds later. Results from the Facebook login and authorization screens come back through
 * onActivityResult and are handed to the FacebookManager singleton, whose context field the menu
 * code sets before logging out or authorizing.
 */
package mobi.normerio.app.ptt.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;

import java.util.Timer;
import java.util.TimerTask;

import app.social.FacebookManager;
import app.social.FacebookWallPoster;
import app.social.FriendsCache;
import mobi.normerio.lib.net.ConnectionManager;

/**
 * This class is our primary view for facebook and phone contact list. We use a tab activity for the top phone and facebook contact tabs. The
 * actual list is provided by specific classes (ex PhoneContacts)
 */
public class Ctabs extends TabActivity {

    // counts the calls to onResume
    private static int resumeCount = 0;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content view is set, so this comes
        // before getTabHost, which fills the window with the tab layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        tabHost.isEnabled();

        Resources res = getResources(); // Resource object to get Drawables

        // The first tab added, tagged "phone", is the one shown when the screen opens.
        intent = new Intent(this, PhoneContacts.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        spec = tabHost.newTabSpec("phone").setIndicator(getString(R.string.phone_contacts), res.getDrawable(R.drawable.sms_protocol)).setContent(intent);
        tabHost.addTab(spec);

        // The Facebook tab is added even when no login exists; FbContacts then shows its own
        // enable button instead of the talk controls.
        intent = new Intent(this, FbContacts.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        spec = tabHost.newTabSpec("facebook").setIndicator(getString(R.string.facebook_friends), res.getDrawable(R.drawable.facebook_32x32)).setContent(intent);
        tabHost.addTab(spec);

        tabHost.invalidate();

    }

    @Override
    protected void onResume() {
		super.onResume();

        // resumeCount is static, so it counts resumes across every Ctabs instance in the process.
        // The first resume returns at once, so the one-time tip can only appear from the second
        // resume on.
        resumeCount++;
        if (resumeCount < 2) return;

        // == One-time tip for group calling ==
        if (PrefsHelper.getBooleanPref(this, "showGroupCallTip")) {
            // show the tip
            MainActivity.showTipDialog(this, R.string.hint, getString(R.string.group_call_tip), getString(R.string.ok));
            // remove the tip so it will never be shown again
            PrefsHelper.clearBooleanPref(this, "showGroupCallTip");
        }
        // =============================================================================
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 // The menu is rebuilt on every prepare, so the first item's label follows the current
		 // login state: disable while FacebookManager reports a login, enable otherwise. Ids 1, 2
		 // and 3 are the values onOptionsItemSelected switches on.
		 menu.clear();
		 FacebookManager.getInstance();
		MenuItem facebookItem = menu.add(0, 1, 0, FacebookManager.isLoggedIn() ? getString(R.string.disable_facebook) : getString(R.string.enable_facebook));
		 facebookItem.setIcon(android.R.drawable.ic_menu_manage);
		 MenuItem helpItem = menu.add(0, 2, 0, getString(R.string.help));
		 helpItem.setIcon(android.R.drawable.ic_menu_help);
		 MenuItem shareItem = menu.add(0, 3, 0, getString(R.string.share_tikl));
		 shareItem.setIcon(android.R.drawable.ic_menu_share);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// retVal starts true and only the default branch sets it to false, so items 1 and 2 are
		// reported as handled.
		boolean retVal = true;
		switch (item.getItemId()) {
		case 1:
			// When logged in, item 1 asks for confirmation before disabling; otherwise it starts
			// the login with this activity, and the result comes back through onActivityResult.
			FacebookManager instance = FacebookManager.getInstance();
			if (instance.isLoggedIn()) {
		        AlertDialog dialog = new AlertDialog.Builder(this).create();
		        dialog.setTitle(R.string.disable_facebook);
		        dialog.setIcon(android.R.drawable.ic_dialog_alert);
		        dialog.setMessage(getString(R.string.disable_facebook_warning));
		        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
		                    public final void onClick(DialogInterface dialog, int what) {
		                    	FacebookManager instance = FacebookManager.getInstance();
		                    	// The friend cache is emptied and logout clears the stored login
		                    	// flag, so FbContacts and the menu see Facebook as disabled.
		                    	instance.context = Ctabs.this;
		                    	FriendsCache.getInstance().friendNames.clear();
		                    	instance.logout();
		                    	final ProgressDialog progressDialog = ProgressDialog.show(Ctabs.this, "", getString(R.string.disable_facebook_feature), true);
		                    	progressDialog.show();
		                    	// The shared connection is dropped before the wait starts, so the
		                    	// progress dialog covers the disconnect.
		                    	ConnectionManager.getInstance().disconnect();
		                    	// A one-shot Timer fires after 10000 ms, which is ten seconds,
		                    	// dismisses the progress dialog and finishes this activity.
		                    	// Cancelling the timer inside its own task ends the timer's thread
		                    	// once that run is over.
		                    	final Timer timer = new Timer();
		                    	timer.schedule(new TimerTask() {
									@Override
									public void run() {
										progressDialog.dismiss();
										Ctabs.this.finish();
										timer.cancel();
									}
		                    	
		                    	}, 10000);
		                    }
		        });
		        // Choosing no only closes the dialog and leaves the login untouched.
		        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which) {
		              dialog.dismiss();
		           }
		        });
		        dialog.show();
			} else {
				FacebookManager.getInstance().login(this);
			}
			break;
		case 2:
			// Opens the help page in whatever app handles VIEW for a web address.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://info.ptt.example/help"));
			startActivity(i);
			break;
		case 3:
			// The wall poster is the listener for the authorization. facebookManager.context is
			// set just above, so the second half of the null check always holds and only a missing
			// facebook client skips authorize.
			FacebookManager facebookManager = FacebookManager.getInstance();
			FacebookWallPoster wallPoster = new FacebookWallPoster(this);
			facebookManager.context = this;
		    String[] permissions = { "publish_stream" };
			if (facebookManager.facebook != null  && facebookManager.context != null) {
				facebookManager.facebook.authorize(this, permissions, wallPoster);
	                }
			// no break: falls through to default
		default:
			retVal = false;
			break;
		}
		return retVal;
	}
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    // Every result is forwarded to FacebookManager without filtering on requestCode; this is
	    // where both the login from item 1 and the authorization from item 3 report back.
	    super.onActivityResult(requestCode, resultCode, data);
		new StringBuilder().append("Facebook authorizeCallback: requestCode=").append(requestCode)
        .append(" resultCode=").append(resultCode);
	    FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Static, so other screens can show it with their own context. The dismiss button casts that
     * context to Activity and finishes it, so callers must pass an Activity, or the click throws
     * ClassCastException.
     */
    public static void showFacebookEnabledDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.facebook_enabled);
        builder.setIcon(android.R.drawable.star_big_on);
        builder.setMessage(R.string.facebook_enable_welcome);
		AlertDialog alert = builder.create();
	    alert.setButton(context.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	               dialog.dismiss(); 
                   ((Activity)context).finish();
	        }
	     });    
	    alert.show();		
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	new StringBuilder("Ctab Activity Destroyed !!!!-").append(this.getClass().getName());
    }
}
