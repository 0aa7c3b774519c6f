/*
 * Turns contact-phone cursors into data for the contact picker. buildNumberMap produces a map from
 * hash to number. The two adapter methods attach a list to a TiklContacts screen.
 * setContactAdapter binds the cursor rows directly through ContactCursorAdapter. setGroupAdapter
 * copies the rows into name/number maps for ContactListAdapter. Both pass the screen's
 * selectedContacts map, so the check marks follow the screen's current selection.
 */
package mobi.normerio.app.ptt.client;

import android.database.Cursor;

import hashing.NumberHasher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ContactsHelper {
    /**
     * Maps the NumberHasher hash of each formatted number to that number. Returns null, not an
     * empty map, when the cursor is null or has no rows. A non-null cursor is always closed.
     */
    public static ConcurrentHashMap<String, String> buildNumberMap(
            Cursor cursor, String column) {
        ConcurrentHashMap<String, String> map = null;
        ConcurrentHashMap<String, String> newMap = new ConcurrentHashMap<String, String>();
        // An empty cursor is treated like a null one: it is closed, and null is returned.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Each raw number is formatted with the device's country code before it is hashed,
                // so the same contact written in different local styles can give the same key.
                String number = GlobalizedNumber.formatOrEmpty(
                        DeviceInfo.INSTANCE.getCountryCode(),
                        cursor.getString(cursor.getColumnIndex(column)));
                String digests = NumberHasher.hash(number);
                if ("" != number) {
                    newMap.put(digests, number);
                }
            }
            cursor.close();
            map = newMap;
        } else if (cursor != null) {
            cursor.close();
        }
        return map;
    }

    public static void setContactAdapter(TiklContacts contacts, Cursor cursor,
            String entry, String number) {
        // The activity takes over the cursor's lifecycle, which is why this method does not close
        // it.
        contacts.startManagingCursor(cursor);
        String[] from = { entry, number };
        int[] to = { R.id.contact_name, R.id.phone_number };
        ContactCursorAdapter cursoradapter = new ContactCursorAdapter(contacts,
                cursor, from, to, contacts.selectedContacts);
        contacts.setListAdapter(cursoradapter);
    }

    public static void setGroupAdapter(TiklContacts contacts, Cursor cursor,
            String entry, String number) {
        // Entries are built in cursor order, so any sorting comes from the query.
        ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(entry));

                String phone = cursor.getString(cursor.getColumnIndex(number));
                // Rows with an empty number are skipped. Duplicates are dropped only when they are
                // adjacent: numbers A, A, B, A give the entries A, B, A.
                if (!"".equals(phone)) {
                    // Skip a number repeating the previous row's
                    if (entries.size() <= 0) {
                        addEntry(entries, name, phone);
                    } else if (!phone.equals(entries
                            .get(entries.size() - 1).get("Number"))) {
                        addEntry(entries, name, phone);
                    }
                }
            }
            // With a null cursor, no adapter is set and the list keeps whatever it had before.
            ContactListAdapter contactlistadapter = new ContactListAdapter(
                    contacts, entries, contacts.selectedContacts);
            contacts.setListAdapter(contactlistadapter);
        }
    }

    private static void addEntry(ArrayList<HashMap<String, String>> entries,
            String name, String number) {
        HashMap<String, String> rawEntry = new HashMap<String, String>();
        // The keys "Name" and "Number" must match the lookup in the duplicate check above.
        rawEntry.put("Name", name);
        rawEntry.put("Number", number);
        entries.add(rawEntry);
    }
}
