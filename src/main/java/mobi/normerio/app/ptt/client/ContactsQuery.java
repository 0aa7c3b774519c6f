/*
 * Queries every column of the Contacts.Phones provider, sorted by the NAME column.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

public final class ContactsQuery {
    static Cursor queryContacts(Context context) {
        return context.getContentResolver().query(Contacts.Phones.CONTENT_URI, null, null, null, "NAME");
    }
}
