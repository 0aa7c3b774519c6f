/*
 * Posts about the app to the user's wall once an earlier Facebook dialog completes. This object is
 * given to that dialog as its listener, and its onComplete opens the "stream.publish" dialog with
 * a name, caption, description, link and picture. The second dialog reports to an inner listener
 * that does nothing.
 */
package app.social;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import mobi.normerio.app.ptt.client.R;

/**
 * Used as a listener. When onComplete(Bundle) is called, it posts to the wall.
 */
public final class FacebookWallPoster implements
		Facebook.DialogListener {

	private Context context;

	/**
	 * This context only supplies the caption and description strings.
	 */
	public FacebookWallPoster(Context context) {
		this.context = context;
	}

	@Override
	public final void onComplete(Bundle values) 
	{
		
		Facebook.DialogListener listener = new Facebook.DialogListener()
		{

			@Override
			public final void onError(DialogError e) 
			{
			}

			@Override
			public final void onComplete(Bundle values) 
			{
				//no need to do anything here.
			}

			@Override
			public final void onFacebookError(FacebookError e) 
			{

			}};

			try 
			{
				Bundle parameters = new Bundle();
				parameters.putString("name", "TiKL - Touch To Talk for Android/iPhone/iPad/iPod-Touch");
				parameters.putString("caption", " " + context.getString(R.string.avail_for_free));
				parameters.putString("description", context.getString(R.string.fb_wall_post_desc));
				parameters.putString("href", "http://www.pttapp.example");
				parameters.putString("picture","http://info.pttapp.example/pics/small-incall.png");             
				
				final FacebookManager fbman = FacebookManager.getInstance();
				try
				{
					 // The dialog opens on FacebookManager's context, which is the activity last
					 // passed to login, not this object's context; login must have run first.
					 fbman.facebook.dialog (fbman.context, "stream.publish", parameters, listener);
				}
				catch (Exception ex)
				{
					new StringBuilder("Exception while posting to wall ").append(ex.getMessage());
				}
				               
				
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public final void onError(DialogError e) {
		
		new StringBuilder("Ooops...something is wrong onError called").append(e.getMessage());
		
    }

	@Override
	public final void onFacebookError(FacebookError e) {
		new StringBuilder("Ooops...something is wrong onFacebookError called").append(e.getMessage());
    }
}
