/*
 * Keeps the set of contact numbers that the server reports as matches, in a map held by the single
 * enum instance. LoadFriendsTask gets a hash-to-number map from ContactsLoader, groups the hashes
 * into JSON arrays of up to 100, and starts UploadTask. UploadTask posts each batch built by
 * buildBatch and, on the UI thread, adds the number for every hash flagged 1 in the reply to
 * friends. When the upload ends, DelayedRefreshTask waits a minute and writes friends to the
 * "tiklFriends" data file. load reads that file back, SaveFriendsTask writes it at once, and
 * containsNumber answers lookups.
 */
package mobi.normerio.lib.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import app.storage.TiklDataFile;
import hashing.NumberHasher;
import mobi.normerio.app.ptt.client.ContactsLoader;
import mobi.normerio.lib.serverproxy.TiklService;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum FriendsManager
{
	INSTANCE;
	
	/**
	 * Used as a set: keys are numbers and onProgressUpdate stores only "" as the value. It is null
	 * until load runs or the first reply arrives. It is written on the UI thread and read by the
	 * background save tasks, which is why it is a concurrent map.
	 */
	public ConcurrentHashMap<String, String> friends = null;
	
	/**
	 * Replaced on each LoadFriendsTask run, and read when replies arrive to turn a flagged hash
	 * back into its number.
	 */
	private ConcurrentHashMap<String, String> hashToNumber = null;
	
	/**
	 * The list index is the batch number sent in each request and echoed back as "batch". A hash's
	 * position inside its array matches its flag's position in the reply's "values".
	 */
	private ArrayList<JSONArray> batches = null;
	
	
	/**
	 * Read once, when INSTANCE is first created, so later changes to TiklService.context are not
	 * seen here or by prefs.
	 */
	public Context context = TiklService.context;
	
	public SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * Sent as "refresh". buildBatch sets it to 0 on the first run ever, and onPostExecute sets it
	 * back to 1 once an upload finishes.
	 */
	private int refreshParam = 1;
	
	
	
	/**
	 * Tries an exact key match first, then the number reformatted with the device country code
	 * into GlobalizedNumber's "cc#digits" form. It returns false when friends is null, when number
	 * is null, or when number holds only spaces.
	 */
	public final  boolean containsNumber (String number)
	{
		if (this.friends == null || number == null || (number.replaceAll (" ", "").equals("")))
		{
			return false;
		}
		
		if (this.friends.containsKey (number))
		{
			return true;
		}
		
		// The number didn't match comprehensively, try again
		// with the default country code applied..
		
		try
		{
    		// The second lookup runs only when a device country code is known. An
    		// IllegalArgumentException from that lookup is swallowed and gives false.
    		if (DeviceInfo.INSTANCE.getCountryCode () != null)
    		{
        		final String formatted = GlobalizedNumber.formatOrEmpty (DeviceInfo.INSTANCE.getCountryCode (), number);
        		
        		if (this.friends.containsKey (formatted))
        		{
        			return true;
        		}				
    		}
		}
		catch (IllegalArgumentException e_)
		{
		}
		
		return false;	
	}
	
	
	
	public final  void load ()
	{
		// Reads the map stored by the save tasks through an unchecked cast. A null read is
		// replaced by an empty map, so friends is non-null after load.
		TiklDataFile d = new TiklDataFile (TiklService.context, "tiklFriends");
		d.openForReading ();
		this.friends = (ConcurrentHashMap<String, String>) d.read ();
		d.close ();
		
		if (this.friends == null)
		{
			this.friends = new ConcurrentHashMap<String, String> ();
		}
	}
	
	
	
	/**
	 * The public constructor ignores its marker byte and only delegates to the private one.
	 */
	public final class LoadFriendsTask extends AsyncTask <Void, Void, Void>
	{
		private LoadFriendsTask ()
		{
		}
		
		public LoadFriendsTask (final byte marker)
		{
			this ();
		}
		
		@Override
		protected final Void doInBackground (final Void... params)
		{
			
			hashToNumber = ContactsLoader.loadContactMap (context);
			
			
			if (hashToNumber != null)
			{
				// Each run builds its own batches, matching the hashToNumber loaded above
				FriendsManager.this.batches = new ArrayList<JSONArray> ();
				
				// q counts hashes, and q++ % 100 is 0 at counts 0, 100, 200 and so on. For
				// example, 250 hashes give batches of 100, 100 and 50. The keySet order decides
				// which batch each hash lands in, and that order stays fixed in batches for
				// decoding replies.
				int q = 0;
				for (final String hash : hashToNumber.keySet ())
				{	
					if ((q++ % 100) == 0)
					{
						// Start a new batch every 100 entries
						batches.add (new JSONArray ());
					}
					
					batches.get (batches.size () -1).put (hash);					
				}
				

				if (FriendsManager.this.batches != null)
				{
					// Finally upload the batches
					new UploadTask ().execute ();
				}
			}
			
			return null;
		}
	}	
	
	
	
	/**
	 * doInBackground sends every batch, and publishProgress hands each reply body to
	 * onProgressUpdate on the UI thread.
	 */
	private final class UploadTask extends AsyncTask <Object, String, Void>
	{
		@Override
		protected final Void doInBackground (final Object... params)
		{
			return sendBatches ();
		}

		
		
		@Override
		protected final void onProgressUpdate (final String... values)
		{
			final String response = values [0];
			
			if ("".equals (response))
			{
				return;
			}
			
			if (FriendsManager.this.friends == null)
			{
				FriendsManager.this.friends = new ConcurrentHashMap<String, String> ();
			}
			 
			try
			{
				final JSONObject result = new JSONObject (response);
				// A reply looks like {"batch": 1, "values": [0, 1]}, which means the second hash
				// of batches.get(1) belongs to a friend. A malformed reply throws JSONException
				// and is dropped without changing friends.
				final int batch = result.getInt ("batch");
				final JSONArray flags = result.getJSONArray ("values");
				
				for (int q = 0; q < flags.length (); ++q)
				{
					final int value = flags.getInt (q);
					
					if (1 == value)
					{
						// We matched, add this to the list of numbers
						final String number = FriendsManager.this.hashToNumber.get (batches.get (batch).getString (q));
						
						FriendsManager.this.friends.put (number, "");
			}
				}
			}
			catch (final JSONException e_)
			{}			
		}

		
		
		@Override
		protected final void onPostExecute (final Void result)
		{
			// Resetting the flag here means a later upload sends refresh 1, unless buildBatch sees
			// another first run.
			FriendsManager.this.refreshParam = 1;
			// The minute's wait runs on the thread pool, so it holds up no other task on the serial executor
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				new DelayedRefreshTask ().executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				new DelayedRefreshTask ().execute ();
			}
		}		
		
		
		
		private final Void sendBatches ()
		{
			final DefaultHttpClient client = new DefaultHttpClient ();
			final BasicResponseHandler handler = new BasicResponseHandler ();
			
			// A single client serves all batches. A batch that fails to encode or post is skipped,
			// and the loop goes on to the next.
			for (int q = 0; q < FriendsManager.this.batches.size (); q++)
			{
				// The endpoint comes from the "friends.url" system property, with a built-in
				// fallback.
				final HttpPost post = new HttpPost (System.getProperty ("friends.url", "https://api.example"));
				post.setHeader ("Content-Type", "application/json");
		        post.setHeader ("Accept", "application/json");
				final JSONObject body = buildBatch (q);
				
				if (body == null)
				{
					continue;
				}
				
				StringEntity entity;
				
				try
				{
					entity = new StringEntity (body.toString ());
				}
				catch (final UnsupportedEncodingException e_)
				{
					continue;
				}
				
				try
				{				
					post.setEntity (entity);					
					// BasicResponseHandler returns the body only for 2xx statuses and throws
					// HttpResponseException otherwise, so only successful bodies reach
					// publishProgress.
					final String result = client.execute (post, handler);
					this.publishProgress (result);
				}
				catch (final SSLException e)
				{}
				catch (final HttpResponseException e_)
				{}
				catch (final ClientProtocolException e_)
				{}
				catch (final IOException e_)
				{}				
			}
			
			return null;
		}
	}
	
	
	
	public final class DelayedRefreshTask extends AsyncTask <Void, Void, Void>
	{
		private DelayedRefreshTask ()
		{
		}
		
		public DelayedRefreshTask (final byte marker)
		{
			this ();
		}
		
		@Override
		protected final Void doInBackground (final Void... params)
		{
			return waitAndRefresh ();
		}
		
		
		
		/**
		 * Sleeps 60000 ms (one minute) and ignores an interrupt. It then writes friends to the
		 * same file that load reads.
		 */
		private final Void waitAndRefresh ()
		{
			try
			{
				// Wait a minute before saving
				Thread.sleep (60000);
			}
			catch (final Exception e){}
			
			// Persist the matched friends
			TiklDataFile d = new TiklDataFile (TiklService.context, "tiklFriends");
			d.openForWriting ();
			d.write (friends);
			d.close ();			

			return null;
		}
	}	
	
	
	
	public final class SaveFriendsTask extends AsyncTask <Void, Void, Void>
	{
		@Override
		protected final Void doInBackground (final Void... params)
		{
			// Persist the friends at once
			TiklDataFile d = new TiklDataFile (TiklService.context, "tiklFriends");
			d.openForWriting ();
			d.write (friends);
			d.close ();

			return null;
		}
	}
	
	
	
	
	/**
	 * Builds {"me": hash of the device's own formatted number, "refresh": 0 or 1, "batch": index,
	 * "values": that batch's hashes}.
	 */
	private JSONObject buildBatch (final int batch)
	{
		final String me = NumberHasher.hash (GlobalizedNumber.formatOrEmpty (DeviceInfo.INSTANCE.getCountryCode (), DeviceInfo.INSTANCE.getPhoneNumber ()));				
		
		JSONObject request = null;
		
		try
		{
			request = new JSONObject ();
			request.put ("me", me);			
			boolean first;

			
					// The first_run flag is committed as false on the first call, so refreshParam
					// becomes 0 only then. It stays 0 for every later batch of that upload until
					// onPostExecute sets it to 1.
					if (prefs.getBoolean ("first_run", true))
					{
			final SharedPreferences.Editor e = prefs.edit ();
			e.putBoolean ("first_run", false);
						e.commit ();
						first = true;
					}
					else
					{
						first = false;
					}							

					if (first)
					{
						FriendsManager.this.refreshParam = 0;
					}					
					
					request.put ("refresh", FriendsManager.this.refreshParam);
			request.put ("batch", batch);
			request.put ("values", FriendsManager.this.batches.get (batch));
		}
		catch (final JSONException e_)
		{}
		
		return request;
	}	
	
}
