/*
 * Maps a phone number to a contact display name and remembers each answer in a static 100-entry
 * LRU cache keyed by the raw number. On a cache miss it reads the platform SDK level. Above 4 it
 * asks AndroidTwoContacts. Otherwise it queries the legacy Contacts phone filter through the
 * context given to setContext and falls back to the number itself.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import mobi.normerio.lib.util.LRUCache;

public final class CallerNameResolver {
  /**
   * Set through setContext; while it is null the legacy path returns the number unchanged instead
   * of querying.
   */
  private static Context appContext;

  private static String TAG = "TiKlCallLog";
  /**
   * Fallback results are cached too, so a number with no matching contact is not looked up again.
   */
  private static LRUCache<String,String> cache = new LRUCache<String,String>(100);
  
  public static void setContext(Context context) {
    appContext = context;
  }

  public static String resolveName(String number) {
	  
	String result = cache.get(number);
	if (result==null)
	{

	    String version = android.os.Build.VERSION.SDK;
	    String number2 = new String(number);
	    int sdkVer = 4;
	    try {
	      // If the SDK string does not parse, sdkVer stays 4 and the legacy path is used.
	      sdkVer = Integer.valueOf(version);
	    } catch (Exception e) {
	
	    }
	
	    if (sdkVer > 4) {
	      result = AndroidTwoContacts.lookupDisplayName(number, appContext);
	    } else {
	      if (appContext != null) {
	        String[] projection = new String[] { android.provider.Contacts.People.DISPLAY_NAME ,
	            android.provider.Contacts.Phones.NUMBER };
	        Uri lookupUri = Uri.withAppendedPath(android.provider.Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number2));
	        Cursor cursor = appContext.getContentResolver().query(lookupUri, projection, null, null, null);
	        // moveToFirst returns false on an empty result, so an unknown number resolves to
	        // itself.
	        if (cursor != null && cursor.moveToFirst()) {
	          result = cursor.getString(cursor.getColumnIndex(android.provider.Contacts.People.DISPLAY_NAME));
	        } else {
	          result = number2;
	        }
	        if (cursor != null) {
	          cursor.close();
	        }
	      } else {
	        result = number2;
	      }
	    }
	    
	    cache.put(number,result);
	}
    return result;
  }
}
