/*
 * Reads the device's phone contacts through the platform contacts provider. It builds a number
 * map, resolves a number to a display name, and fills a TiklContacts screen. Building the map and
 * filling the screen both share one query, sorted by display name, and pass the cursor to
 * ContactsHelper.
 */
package mobi.normerio.app.ptt.client;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.concurrent.ConcurrentHashMap;

public class AndroidTwoContacts {

    private static Cursor queryPhoneContacts(Context context) {
        ContentResolver cr = context.getContentResolver();
        // A null projection returns every column, and the rows come sorted by display name using
        // the device locale.
        return cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    public static ConcurrentHashMap<String, String> getContactNumberMap(Context context) {
        Cursor c = queryPhoneContacts(context);
        // The cursor may be null, and it is handed to ContactsHelper without a check.
        return ContactsHelper.buildNumberMap(c, ContactsContract.CommonDataKinds.Phone.NUMBER);
    }

    public static String lookupDisplayName(String number, Context context) {
        //No lookup if main context is not known
        if(context==null){
            return number;
        }
        // Uri.encode escapes characters such as '+' or spaces in the number before it is used as a
        // filter path segment.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        // projection defines the returned columns
        String[] projection = { ContactsContract.Data.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER };
        Cursor contactsCursor = context.getContentResolver().query(lookupUri, projection, null, null, null);
        // Only the first matching row is used; if nothing matches or the query returns null, the
        // input number itself is returned.
        if (contactsCursor != null && contactsCursor.moveToFirst()) {
            int displayNameIdx = contactsCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            String displayName = contactsCursor.getString(displayNameIdx);

            // Reuses the parameter to hold the result, so the return below yields either the name
            // or the original number.
            number = displayName;
        }
        if (contactsCursor != null) {
            // The cursor is closed on both paths, whether a row matched or not.
            contactsCursor.close();
        }
        return number;
    }

    /**
     * The TiklContacts argument doubles as the Context for the query.
     */
    public static void importContacts(TiklContacts mContext) {
        Cursor c = queryPhoneContacts(mContext);

        if (c != null) {
            // With a cursor, the contact adapter is filled. Only when the query returned null is
            // it run again and the group adapter filled instead.
            ContactsHelper.setContactAdapter(mContext, c, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);
        }
        else {
            c = queryPhoneContacts(mContext);
            ContactsHelper.setGroupAdapter(mContext, c, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);
        }
    }
}
