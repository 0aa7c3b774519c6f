/*
 * Process-wide singleton holding named groups in a TreeMap sorted by name, plus the last used
 * group name. getGroupNames and getGroupDisplayNames both walk the map in key order, so their
 * arrays line up index for index. save writes the whole map with Java object serialization into
 * the grouplist table, along with a version string and the last group name. load reads these back
 * through GroupDatabase and replaces the map only when deserialization gives a TreeMap.
 */
package mobi.normerio.app.ptt.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.TreeMap;

import app.storage.GroupDatabase;
import mobi.normerio.lib.serverproxy.TiklService;

public final class GroupStore {
  private static final GroupStore INSTANCE = new GroupStore();

  /**
   * Keyed by group name; adding a group whose name already exists replaces the earlier one.
   */
  TreeMap<String, OneTiklGroup> groups = new TreeMap<String, OneTiklGroup>();

  /**
   * Saved with every write of the map and never changed in this class.
   */
  private String version = "1.0";
  /**
   * Kept only in memory until save runs; a successful load overwrites it with the stored value.
   */
  private String lastGroupName = "";

  protected GroupStore() {
  }

  public static GroupStore getInstance() {
    return INSTANCE;
  }

  public OneTiklGroup getLastGroup() {
    OneTiklGroup g = getGroup(lastGroupName);
    new StringBuilder("Getting Last Group Used with Name:").append(lastGroupName);
    return g;
  }

  public void setLastGroupName(String name) {
    this.lastGroupName = name;
  }

  public String[] getGroupNames() {
    String[] names = new String[groups.size()];
    Iterator<String> keys = groups.keySet().iterator();
    int index = 0;
    while (keys.hasNext()) {
      String key = keys.next();
      new StringBuilder().append(index).append(" : ").append(key).append(" : members : ").append(groups.get(key).size);
      names[index++] = key;
    }
    return names;
  }

  public String[] getGroupDisplayNames() {
    String[] displayNames = new String[groups.size()];
    Iterator<String> keys = groups.keySet().iterator();
    int index = 0;
    while (keys.hasNext()) {
      String key = keys.next();

      // Appends the member count, so a group keyed "Work" with size 3 shows as "Work (3)".
      displayNames[index++] = GroupSpinnerController.getDisplayName(key) + " (" + groups.get(key).size + ")";

    }
    return displayNames;
  }

  public OneTiklGroup getGroup(String key) {
    return groups.get(key);
  }

  public void addGroup(OneTiklGroup group) {
    groups.put(group.name, group);
    logGroups();
  }

  public void logGroups() {
    Iterator<String> keys = groups.keySet().iterator();
    int index = 0;
    while (keys.hasNext()) {
      String key = keys.next();
      new StringBuilder().append(index).append(" : ").append(key).append(" : members : ").append(groups.get(key).size);
      index++;
    }
  }

  public synchronized void save() {
    SQLiteDatabase database = null;
    new StringBuilder("Saving Grouplist to DB: size ").append(groups.size());
    try {
      // Serialization finishes before the database is opened, so an IOException here ends save
      // with nothing written.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream objectstream = new ObjectOutputStream(bytes);
      objectstream.writeObject(groups);
      objectstream.close();
      byte[] buf = bytes.toByteArray();
      GroupDatabase db = GroupDatabase.getInstance();
      String verStr = version;
      String lastNameStr = lastGroupName;
      // GroupDatabase's context is pointed at TiklService.appContext, which must be set before
      // saving.
      db.context = TiklService.appContext;
      try {
        database = db.context.openOrCreateDatabase("TiklDatabase", Context.MODE_PRIVATE, null);
        database.beginTransaction();
        new StringBuilder("Saving into favsDb vers:").append(verStr).append(" lastGrp:").append(lastNameStr)
            .append(" Len:").append(buf.length);
        ContentValues values = new ContentValues();
        values.put("version", verStr);
        values.put("lastgroup", lastNameStr);
        values.put("groupmap", buf);
        // The update has no where clause and so rewrites every row; when the table is missing it
        // is created and the first row inserted.
        if (GroupDatabase.tableExists(database)) {
          database.update("grouplist", values, null, null);
        } else {
          database.execSQL("create table if not exists grouplist (id integer primary key autoincrement, version text, lastgroup text, groupmap blob);");
          database.insert("grouplist", null, values);
        }
        // Marked successful only after the write, so the endTransaction in finally commits it; any
        // earlier exception makes it roll back.
        database.setTransactionSuccessful();
      } catch (Exception e) {
        // On a database error save returns quietly after the finally block closes the database,
        // leaving the stored data unchanged.
        return;
      } finally {
        if (database != null) {
          database.endTransaction();
          database.close();
        }
      }
    } catch (IOException e) {
    }
  }

  /**
   * Returns null on any failure, which load treats as "keep the current map".
   */
  private static Object deserialize(byte[] data) {
    Object o = null;
    try {
      ByteArrayInputStream inbytes = new ByteArrayInputStream(data);
      ObjectInputStream instream = new ObjectInputStream(inbytes);
      o = instream.readObject();
      instream.close();
    } catch (Exception e) {
      new StringBuilder("Excepiton while deserialzing bytes for list").append(e.getMessage());
    }
    return o;
  }

  /**
   * The last group name is taken whenever loadGroup succeeds, even if the map then fails to
   * deserialize. A stored object that is not a TreeMap throws at the cast, is caught, and leaves
   * groups unchanged.
   */
  public synchronized void load() {
    if (GroupDatabase.getInstance().loadGroup()) {
      lastGroupName = GroupDatabase.getInstance().lastGroup;
      try {
        Object o = GroupStore.deserialize(GroupDatabase.getInstance().groupMap);
        if (o != null)
          this.groups = (TreeMap<String, OneTiklGroup>) o;
      } catch (Exception e) {
        new StringBuilder("Trouble Reading Group from Db ").append(e.getLocalizedMessage());
        e.printStackTrace();
      }
    }

  }
}
