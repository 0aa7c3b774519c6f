/*
 * Supplies the content of the Facebook-friends tab. setupList fills a group-call list from the
 * cached friends and, when the stored login flag is off, swaps the talk and save buttons for an
 * enable button. Tapping that button starts the Facebook login with this activity, and the login
 * result is passed to FacebookManager through onActivityResult. Start, stop and resume are
 * reported to ScreenTracker.
 */
package mobi.normerio.app.ptt.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

import analytics.ScreenTracker;
import app.social.FacebookManager;
import app.social.FriendsCache;

public class FbContacts extends TiklContacts implements View.OnClickListener {
protected static String logTag="FbContacts";

    protected void onStart() {
		super.onStart();
		ScreenTracker.activityStarted();
	}
    
    protected void onStop() {
		super.onStop();
		ScreenTracker.activityStopped();
	}
    
    protected void onResume() {
	super.onResume();
	ScreenTracker.facebookContactsShown();
    }

    @Override
    protected final void setupList() {
    	groupCall = true;
		ArrayList<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		FriendsCache friendsCache = FriendsCache.getInstance();
		friendsCache.fillFriendsList(fillMaps);
		new StringBuilder("Making Facebook Contact List of size ").append(fillMaps.size());
		GroupContactAdapter fbContactAdapter = new GroupContactAdapter(this, fillMaps, selectedContacts);
		setListAdapter(fbContactAdapter);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The flag defaults to false, so on a fresh install the enable button is shown. The
		// adapter above is attached either way, even when the friend list is empty.
		if (!prefs.getBoolean("facebookloggedin", false)) {
			Button enableFacebookButton = (Button)findViewById(R.id.enable_facebook_button);
            enableFacebookButton.setVisibility(View.VISIBLE);
            enableFacebookButton.setOnClickListener(this);
            talkButton.setVisibility(View.GONE);
            groupSaveButton.setVisibility(View.GONE);
		}
    }

    @Override
    public void onClick(View view) {
    	// After the base class handles the click, every click routed here starts the Facebook
    	// login.
    	super.onClick(view);
    	FacebookManager.getInstance().login(this);
	}
    
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		new StringBuilder().append("Facebook authorizeCallback: requestCode=").append(requestCode)
        .append(" resultCode=").append(resultCode);
	    FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
