/*
 * Loads contacts by one of two paths chosen by SDK level. Above 4 it delegates to
 * AndroidTwoContacts; otherwise it queries through ContactsQuery and hands the cursor to
 * ContactsHelper. loadContacts fills a TiklContacts screen, while loadContactMap returns a
 * concurrent map built from the "number" column.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import java.util.concurrent.ConcurrentHashMap;

public final class ContactsLoader {
  public static final int CONTACTS_MODE = 1;

  private static final int MODES[] = { CONTACTS_MODE };

  protected ContactsLoader() {
  }

  /**
   * Parses Build.VERSION.SDK; an unparsable value yields 4, which sends callers down the legacy
   * path.
   */
  public static int getSdkVersion() {
    int sdkVer = 4;

    String version = Build.VERSION.SDK;
    try {
      sdkVer = Integer.valueOf(version);
    } catch (Exception e) {

    }
    return sdkVer;
  }

  public static void loadContacts(TiklContacts tiklContacts) {
    // The group-call flag is cleared before any contacts are loaded into the screen.
    tiklContacts.groupCall = false;
    int sdkVer = getSdkVersion();
    if (sdkVer > 4) {
      AndroidTwoContacts.importContacts(tiklContacts);
    } else {
      Cursor cursor = ContactsQuery.queryContacts(tiklContacts);
      // A null cursor leaves the screen without a contact adapter rather than failing.
      if (cursor != null) {
        ContactsHelper.setContactAdapter(tiklContacts, cursor, "name", "number");
      }
    }
  }

  public static ConcurrentHashMap<String, String> loadContactMap(Context context) {
    if (getSdkVersion() > 4) {
      return AndroidTwoContacts.getContactNumberMap(context);
    } else {
      Cursor cursor = ContactsQuery.queryContacts(context);
      return ContactsHelper.buildNumberMap(cursor, "number");
    }
  }
}
