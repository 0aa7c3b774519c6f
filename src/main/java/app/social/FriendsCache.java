/*
 * Holds the friend list that FacebookManager fills for the whole process. friendNames maps each
 * Facebook user id to a name, sorted by id, and tiklFriends marks ids of friends who also added
 * the app. getFriendName looks up one id, and fillFriendsList turns the list into name-sorted
 * rows.
 */
package app.social;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class FriendsCache
{	
	 private static FriendsCache instance = new FriendsCache ();
	 private static String friendsTag = "FbFriends";
	 public TreeMap<String, String> friendNames = new TreeMap<String, String> ();
	 public HashMap<String, String> tiklFriends = new HashMap<String, String> ();
	 
	 protected FriendsCache ()
	 {
		 //Exists only to defeat instantiation.
	 }

	 public static FriendsCache getInstance ()
	 {
		 return instance;
	 }
    
	 /**
	  * Returns "Unknown" when the map is null or the id has no entry.
	  */
	 public final String getFriendName (String number)
	 {
		 String friend = "Unknown"; 
		 
		 if (friendNames !=null)
			 friend = friendNames.get (number);
		 
		 if (friend==null)
			 friend = "Unknown";
		 
		 return friend;
	 }
	 
	 final void logFriends()
	 {
		 for (Map.Entry<String, String> one : friendNames.entrySet())
		 {
			 new StringBuilder().append(one.getKey()).append(" : ").append(one.getValue());
		 }
	 }

	 // Maps each friend's name to its id
	 private TreeMap<String, String> invertFriends()
	 {
		 // Friends with the same name collapse into one entry, and the id later in sorted order
		 // wins: ids "1" and "2" both named Ann leave Ann mapped to "2".
		 TreeMap<String, String> inverted = new TreeMap<String, String>();
		 
		 try
		 {
			 for (Map.Entry<String, String> one : friendNames.entrySet()) 
				 inverted.put(one.getValue(), one.getKey());
		 }
		 catch (Exception ex){}
		
		 
		 return inverted;
	 }
    
	 /**
	  * Appends one map per distinct name, with the id under "Number" and the name under "Name", in
	  * name order. The caller's list is not cleared first.
	  */
	 public final void fillFriendsList (ArrayList<HashMap<String, String>> allFriendsMap)
	 {
		 
		 try
		 {
			 TreeMap<String, String> friendList = invertFriends();
			 
			 for (Map.Entry<String, String> one : friendList.entrySet()) 
		     {
				 HashMap<String, String> namesMap = new HashMap<String, String>();
				 namesMap.put("Number", one.getValue());
				 namesMap.put("Name", one.getKey());
				 allFriendsMap.add(namesMap);
		     }
		 }
		 catch (Exception ex)
		 {
			 new StringBuilder("Exception while processing friendslist").append (ex.getMessage());
		 }
	}
}
