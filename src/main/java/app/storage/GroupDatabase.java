/*
 * Reads the saved group state from the "grouplist" table of the app's private "TiklDatabase"
 * SQLite database into public fields. loadGroup copies the version, last group and group map blob
 * of the first row, and tableExists probes whether the table exists. Neither method writes to the
 * database.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import mobi.normerio.lib.serverproxy.TiklService;

public final class GroupDatabase 
{
	private static GroupDatabase instance = new GroupDatabase ();
	private String version;
	public String lastGroup;
	public byte[] groupMap;
	public Context context;
	
	 protected GroupDatabase ()
	 {
		 //Exists only to defeat instantiation.
	 }
	 
	 public static GroupDatabase getInstance ()
	 {
		 return instance;
	 }
	
	 /**
	  * Returns true only when a row was read. An empty table, a missing table or any other error
	  * returns false and leaves the fields at their earlier values. context is reset from
	  * TiklService.context on every call.
	  */
	 public final boolean loadGroup ()
	 {
		 SQLiteDatabase database = null;
		 
		 boolean success = false;
		 
		 this.context = TiklService.context;
		 
		 try
		 {
			 database = this.context.openOrCreateDatabase ("TiklDatabase", Context.MODE_PRIVATE, null);
			 
			 Cursor cursor = database.rawQuery ("select * from grouplist", null);
			 
			 
			 int ver_col = cursor.getColumnIndex("version");
			 int lastgroup_col = cursor.getColumnIndex ("lastgroup");
			 int groupmap_col = cursor.getColumnIndex("groupmap");
			 
			 // Only the first row is used; any others are ignored.
			 if (cursor.moveToFirst ())
			 {
				 this.version = cursor.getString (ver_col);
				 this.lastGroup = cursor.getString (lastgroup_col);
				 
				 this.groupMap = cursor.getBlob (groupmap_col);
				 cursor.close ();
				 database.close ();
				 return true;
			 }
			 
			 cursor.close ();
		 }
		 catch (Exception ex)
		 {
			 new StringBuilder("Exception while reading group db ").append(ex.getMessage());
		 }
		 
		 // Closes the database on each path that did not already return from inside the try.
		 if (database!=null)
			 database.close ();
		 
		 return success;
	 }
	 
	 /**
	  * Returns false for any failure of the probe query, such as a closed database, not only for a
	  * missing table.
	  */
	 static public boolean tableExists(SQLiteDatabase db) 
	 {
		 Cursor c = null;
		 
		 boolean success = false;
		 try 
		 {
			 c = db.rawQuery("SELECT * FROM grouplist WHERE 1=0", null);
		     
			 //The above query never returns rows; it only fails when the table
			 //is missing. So reaching the next statement means the table exists.
			 c.close();
			 success = true;
		 }

		 catch (Exception ex) 
		 {
			 
			 if (c!=null)
			 	  c.close ();
			 
		     new StringBuilder ("Exception while testing for table existence ").append(ex);
		 }

		 return success;
	 }

}
