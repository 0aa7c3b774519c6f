/*
 * Signs the user in to Facebook and keeps their profile and friend lists for the rest of the app.
 * login first tries restoreSession, which rebuilds state from default SharedPreferences and the
 * "myfbfriends" data file, and opens the authorization dialog only when no login is saved. After a
 * successful authorization, onComplete fetches the profile and both friend lists into
 * FriendsCache, writes the maps to the file, saves the profile and sets friendsLoaded. logout
 * clears that state and expires the session on a background thread.
 */
package app.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.util.HashMap;
import java.util.TreeMap;

import app.storage.TiklDataFile;
import mobi.normerio.app.ptt.client.Ctabs;
import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Once friendsLoaded is true, login and restoreSession return early. Here only logout sets it back to
 * false.
 */
public final class FacebookManager implements Facebook.DialogListener
{
	/**
	 * Set by login to the activity it was given. showError, the logout thread and
	 * FacebookWallPoster read it, so it is null until login has run once.
	 */
	public Context context;
	
	public Facebook facebook = new Facebook
        ("YOUR_FACEBOOK_APP_ID");
	
	private  static FacebookManager instance = new FacebookManager ();
	public volatile boolean friendsLoaded = false;
	/**
	 * fbNumber holds the Facebook user id from the profile's "id" field and is saved as
	 * "facebooknumber"; fbGender is "" when the profile has no gender.
	 */
	private String fbNumber,
	               fbName, fbGender;
	
	 protected FacebookManager ()
	 {
		 //Exists only to defeat instantiation.
	 }
	 
	 public static FacebookManager getInstance ()
	 {
		 return instance;
	 }
	 
	 /**
	  * This preference defaults to false and is set to true only in onComplete(Bundle).
	  */
	 public static boolean isLoggedIn ()
	 {
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TiklService.context);
		 boolean loggedIn = false;
		 
		 loggedIn = settings.getBoolean ("facebookloggedin",false);
		 
		 return loggedIn;
	 }
	 
	 public final String getDisplayName () 
	 {
		 String disName = "Error";
		 
		 try
		 {
			 // fbName and fbNumber stay null until restoreSession or onComplete(Bundle) fills them, so
			 // the text can read "null / null".
			 if (isLoggedIn ())
				 disName = this.fbName + " / " + this.fbNumber;
			 else
				 disName =  MainActivity.instance.getString(R.string.fb_login_instruction);
		 }
		 catch (Exception ex){}
		 
		 return disName;
	 }
	 
	 /**
	  * Builds the number from the "fb" prefix and the saved user id, or returns null when no login
	  * is saved. If the id key is missing, the fallback text ends in the current time in
	  * milliseconds, so two calls give different values.
	  */
	 public static GlobalizedNumber getGlobalizedNumber ()
	 {
		 GlobalizedNumber gNumber = null;
		 
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TiklService.context);
		  
		 boolean loggedIn = false;
		 
		 loggedIn = settings.getBoolean ("facebookloggedin",false);
		 
		 if (loggedIn)
			 gNumber =  new GlobalizedNumber ("fb", settings.getString ("facebooknumber", "TIKLERROR_NO_FB_NUMBER:"+System.currentTimeMillis ()));
	 	
		 return gNumber;
	 }
		
	/**
	 * After login or restore has completed, it returns at once. Otherwise it clears fbNumber,
	 * keeps the activity for later dialogs and toasts, and opens the dialog only if restoreSession
	 * finds no saved login. The dialog asks for no extra permissions and reports back to
	 * onComplete, onFacebookError or onError on this object.
	 */
	public final void login (Activity activity)
	{
		if (this.friendsLoaded==true) return;

		this.fbNumber = null;
		this.context = activity;

		if (this.restoreSession ()) return;

		Util.clearCookies (activity);
		this.facebook.authorize (activity, new String[0], this);
	}
	
	/**
	 * The hosting activity must pass its activity results here so the SDK can finish an
	 * authorization started by login.
	 */
	public final void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		facebook.authorizeCallback (requestCode, resultCode, data);
	}
	
	 /**
	  * Clears the "facebookloggedin" preference and friendsLoaded at once, so isLoggedIn returns
	  * false and a later login starts again. The session is expired on a background thread that
	  * ignores any exception.
	  */
	 public final void logout ()
	 {
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TiklService.context);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putBoolean ("facebookloggedin",false);
		 editor.commit ();
		 this.friendsLoaded = false;
		 
		 // The expire request goes over the network, so it runs on its own thread and logout
		 // returns at once; the flags above are cleared before it starts.
		 new Thread ()
		 {
			 @Override public final void run ()
			 {
				 try
				 {
					 Facebook session = facebook;
					 Util.clearCookies (context);
					 Bundle bundle = new Bundle ();
					 bundle.putString ("method", "auth.expireSession");
					 session.request (bundle);
					 session.accessToken = null;
					 session.accessExpires = 0L;
				 }
				 catch (Exception ex){}
			 }
		 }.start ();
	 }
	 
	/**
	 * Returns true at once if friends are already loaded. Otherwise, when the saved flag is set,
	 * it fills the profile fields from preferences, loads the friend maps from the data file and
	 * marks friends loaded. It returns whether a saved login was found.
	 */
	public final boolean restoreSession ()
	{
		if (this.friendsLoaded==true) return true;
		
		boolean loggedIn = false;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TiklService.context);
		  
		loggedIn = settings.getBoolean ("facebookloggedin",false);
		
		if (loggedIn)
		{
			this.fbNumber = settings.getString ("facebooknumber", "TiKLError - No Fb Number" + System.currentTimeMillis());
			this.fbName = settings.getString ("facebookusername", "TiKLError - No Fb Name" + System.currentTimeMillis());
			this.fbGender = settings.getString ("facebookgender", "");
			
			FriendsCache friendsCache = FriendsCache.getInstance ();
			
			TiklDataFile friendsFile = new TiklDataFile (TiklService.context, "myfbfriends");

			try
			{
				friendsFile.openForReading ();
				// Reads the maps in the same order onComplete(Bundle) writes them: friendNames first,
				// then tiklFriends. A file that lacks the second map leaves tiklFriends unchanged.
				friendsCache.friendNames = (TreeMap<String, String>) friendsFile.read ();
				// TiklDataFile.read returns null instead of throwing when the file could not be
				// opened or a map is absent, so such a field ends up null; this catch only sees a
				// failed cast.
				try{
				friendsCache.tiklFriends = (HashMap<String, String>) friendsFile.read ();
				}
				catch(Exception ex){
					new StringBuilder("Exception..hasTiklMap does not exist..").append(ex);
				}
				friendsFile.close ();
			}
			catch (Exception ex)
			{
				friendsFile.close ();
				new StringBuilder("Exception while loading friends").append (ex.getMessage());
			}
			// Set even when the file could not be read, so later login and restoreSession calls
			// return early with whatever maps were loaded.
			this.friendsLoaded = true;
			loggedIn = true;
		}
		
		return loggedIn;
	}

	/**
	 * Adds the ids of friends who also added the app to tiklFriends, creating the map if it is
	 * null. Ids already there are kept, so the map only grows. Errors are swallowed.
	 */
	private void loadTiklFriends(){

		// Asks for the friends who also have the app installed
		Bundle bundleFriends = new Bundle ();
		 bundleFriends.putString ( "method", "fql.query" );
		 bundleFriends.putString ("query","SELECT uid FROM user WHERE has_added_app=1 and uid IN (SELECT uid2 FROM friend WHERE uid1 = me() )");
		 
		try
		{
			// The query result is a bare JSON array; wrapping it in a "data" member lets parseJson
			// read it as an object shaped like the friends response in onComplete.
			String response = "{\"data\":" + facebook.request (bundleFriends)+"}";
			
			JSONObject tiklfriendsJason = Util.parseJson (response);
			
			JSONArray data = tiklfriendsJason.getJSONArray("data");
			int count = data.length();
			
			
				for (int i=0; i<count; i++)
			  	{
					JSONObject friend = data.getJSONObject (i);
					String friendId = friend.getString("uid");
					if (friendId!=null)
				 	{
						FriendsCache friendsCache = FriendsCache.getInstance ();
						if (friendsCache.tiklFriends == null)
							friendsCache.tiklFriends = new HashMap<String, String> (); 
						       
						friendsCache.tiklFriends.put(friendId, "hasTikl");
			  	  	}
			  	}
		}
		catch (Exception ex)
		{
			new StringBuilder("Exception while getting tikl friends list ").append(ex);
		} catch (FacebookError e) {
			e.printStackTrace();
		}
         
	}

	/**
	 * If any of the three requests throws, the user is logged out, an error toast is shown and
	 * nothing is saved. Otherwise it parses the profile, rebuilds friendNames and saves the maps
	 * and the profile. Only then does it set friendsLoaded, send the phone registration and show
	 * the enabled dialog. Any Throwable along the way also logs out and shows the error.
	 */
	@Override
	public final void onComplete (Bundle values)
	{
		String meJason = null;
		String friendsJason = null;
		
		try
		{
			meJason = facebook.request ("me");
			
			loadTiklFriends ();
			
			friendsJason = facebook.request ("me/friends");
		}
		catch (Exception ex)
		{	
			logout();
			showError ();
		return;
		}
		
		try
		{
			JSONObject myjson = Util.parseJson (meJason);
			String id = myjson.getString ("id");
			String name = myjson.getString("name");
			
			this.fbNumber = id;
			this.fbName = name;
			
			String gender = "";
		
            try
    		{
            	gender = myjson.getString ("gender");
    		}
            
            catch (JSONException ex)
	   		{}
    		    
            this.fbGender = gender;
            
		 	new StringBuilder("My Parsed Id: ").append (id).append  (" Name:").append(name);
		 	
		 	JSONObject friendsJavaObject = Util.parseJson (friendsJason);
		 	JSONArray data = friendsJavaObject.getJSONArray("data");
		 	int count = data.length();
		 	FriendsCache friendsCache = FriendsCache.getInstance ();
		 	// friendNames is rebuilt from this response. tiklFriends is not cleared, so app-friend
		 	// ids from earlier logins in the same process stay.
		 	friendsCache.friendNames.clear();
		 	
		  	for (int i=0; i<count; i++)
		  	{
		  		// Each element is read back as JSON text and parsed again; an element
		  		// {"id":"42","name":"Ann"} adds key 42 with value Ann.
		  		String friend = data.getString(i);
			 	if (friend!=null)
			 	{
			 		new StringBuilder("Friend:").append (i).append(" ").append(friend).append ("\n");
			 		
			 		JSONObject friendJason = Util.parseJson (friend);
                    
			 		
                     id = friendJason.getString ("id");
                     name = friendJason.getString("name");
                     
                     new StringBuilder("My Parsed Friend Id: ").append (id).append  (" Name:").append(name);
                     
                     FriendsCache.getInstance ().friendNames.put (id, name);
			 	}
			 	else
			 		break;
		  	}
		  	
		  	FriendsCache.getInstance ().logFriends ();
            
		  	FriendsCache friendsCache2 = FriendsCache.getInstance ();
			
			TiklDataFile friendsFile = new TiklDataFile (TiklService.context, "myfbfriends");
		 	// TiklDataFile swallows its own errors, so a failed save does not stop the login from
		 	// being recorded below.
		 	try
			{
		 		friendsFile.openForWriting ();
		 		friendsFile.write (friendsCache2.friendNames);
		 		friendsFile.write(friendsCache2.tiklFriends);
		 		friendsFile.close ();
			}
			catch (Exception ex)
			{
				new StringBuilder("Excepiton while saving friends").append(ex.getMessage());
			}
		 	
		 	// The flag is committed only after everything above has parsed, so isLoggedIn reports
		 	// true only for a complete login.
		 	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TiklService.context);
		 	SharedPreferences.Editor editor = settings.edit();
		 	editor.putString ("facebookusername", fbName);
		 	editor.putString ("facebooknumber", fbNumber);
		 	editor.putString ("facebookgender", fbGender);
		 	editor.putBoolean ("facebookloggedin",true);
		 	editor.commit ();
		 	
		 	this.friendsLoaded = true;
		 	
		 	ConnectionManager conMan =ConnectionManager.getInstance ();
		 	
		 	conMan.sendPhoneRegistration ();
		 	
		 	Ctabs.showFacebookEnabledDialog (context);
		 	
		}
		catch (Throwable e)
		{
			logout();
			showError ();
		}
	}

	 @Override
	 public final void onFacebookError (FacebookError e)
	 {
		 showError ();
	 }
	 
	 @Override
	 public final void onError (DialogError e)
	 {
		 showError ();
	 }
	 
	 /**
	  * Only errors from showing the toast are ignored; reading the message text is outside the
	  * try.
	  */
	 private void showError () 
	 {
		 String message = context.getString(R.string.fb_error);

		 try
		 {
			 Toast.makeText (this.context, message, Toast.LENGTH_LONG).show ();
		 }
		 catch (Exception ex){}
	 }
}
