/*
 * Holds a contact group for a call: a name, the member phone numbers and a map from number to
 * display name, marked as either a phone group or a Facebook group. One constructor copies an
 * existing map; the other builds the map from GlobalizedNumber values, taking names from
 * FriendsCache for Facebook groups and formatting the number otherwise. getGlobalizedNumbers
 * rebuilds each member number normalized against the user's own number, taken from FacebookManager
 * or DeviceInfo. getDisplayNames and toString produce the text shown for the members.
 */
package mobi.normerio.app.ptt.client;

import java.io.Serializable;
import java.util.HashMap;

import app.social.FacebookManager;
import app.social.FriendsCache;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;

public class OneTiklGroup implements Serializable {
    /**
     * Changing this value makes groups serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -2397978593322748676L;
    private String logTag = "OneTiklGroup";
	public String name;
	public String[] phoneNumbers;
	public int size;
	public HashMap<String, String> nameByNumber;
	private boolean facebook;
	
	/**
	 * Create a Group from the given map
	 * @param decription Name of the Group
	 * @param numberToNameMap Set of names associated by phone Number
	 * @param facebook true for a group of Facebook friends
	 */
	public OneTiklGroup( String decription, HashMap<String, String> numberToNameMap, boolean facebook) {
		new String("Group Constructor");
		this.facebook = facebook;
		// size and phoneNumbers come from the copied map's keys, so the array follows HashMap
		// iteration order rather than any order of the caller; a null map throws
		// NullPointerException here.
		size = numberToNameMap.size();
		nameByNumber = new HashMap<String, String>(numberToNameMap);
		name = new String(decription);
        phoneNumbers = new String[size];

		new StringBuilder().append("Retriving Phone Numbers Size = ").append(size);
        int index = 0;
		// index advances only inside the log expression on the next line, so that line can't be
		// removed without moving the increment.
		for (final String phoneNumber : nameByNumber.keySet()) {
			phoneNumbers[index] = phoneNumber;
			new StringBuilder().append(index).append(": Phone Number = ").append(phoneNumbers[index++]);
		}
	}

   public OneTiklGroup( String decription, GlobalizedNumber[] phoneNumbers, boolean facebook) {
        this.facebook = facebook;
        // With a null argument or an empty array the constructor returns early, leaving name,
        // phoneNumbers and nameByNumber null and size 0; any later use of those fields throws
        // NullPointerException.
        if (decription == null || phoneNumbers == null) return;
        new String("OneTikL Globazlized number Constructor");
        if(phoneNumbers.length == 0) return;
        this.phoneNumbers = new String[phoneNumbers.length];
        this.nameByNumber = new HashMap<String, String>(phoneNumbers.length);
        for(int i = 0; i < phoneNumbers.length; i++) {
        	new StringBuilder().append("Global Name Sent: ").append(i).append("-").append(phoneNumbers[i].phoneNumber_);
            String number = phoneNumbers[i].phoneNumber_;
            this.phoneNumbers[i] = number;
            String name;
            if (facebook){
                name = FriendsCache.getInstance().getFriendName(number);
            } else {
            	 name= PhoneDisplayFormatter.format(number);
            }
            // A duplicate number overwrites one map entry but keeps both array slots, so size can
            // be smaller than phoneNumbers.length: three inputs with two equal numbers give size 2
            // and a three-slot array.
            this.nameByNumber.put(number, name);
            new StringBuilder().append("Name: ").append(name).append(" Number:").append(number);
        }
        this.size = nameByNumber.size();
        this.name = new String(decription);
        new StringBuilder().append("Retriving Phone Numbers Size = ").append(size);     
   }

   /**
    * Produces one entry per map key. Facebook entries are the name plus a trailing newline; phone
    * entries are name, newline, number.
    */
   public final String[] getDisplayNames() {
		int i = 0;
		String[] results = new String[nameByNumber.size()];
		for (String item : nameByNumber.keySet()) {
			String name = nameByNumber.get(item);
			if (facebook) {
				results[i] = name + "\n";
			} else {
				results[i] = name + "\n" + item;
			}
			new StringBuilder().append(i).append(":").append(results[i]);
			i++;
		}

		return results;

	}
    public final boolean isFacebook() {
        try {
            if(facebook == false) {
                this.facebook = false;
                return false;
            }
            
            return true;
        } catch(Exception e) {
        }
        
        return false;
    }
    
	/**
	 * Any exception, for example a null own number, makes the whole call return null rather than a
	 * partial array, so callers must check for null.
	 */
	public final GlobalizedNumber[] getGlobalizedNumbers() {
	    GlobalizedNumber[] globalizedNumbers = new GlobalizedNumber[phoneNumbers.length];
	    try {
	    	GlobalizedNumber mine;
	        if (isFacebook()) {
	            FacebookManager.getInstance();
	            mine = FacebookManager.getGlobalizedNumber();
	        } else {
	        	mine = DeviceInfo.INSTANCE.getLocalNumber();
	        }
	        GlobalizedNumber normalize = mine.normalize();
	        for(int i = 0; i < globalizedNumbers.length; i++) {
	        	new StringBuilder().append("to ").append(phoneNumbers[i]).append(" from ").append(normalize);
	        	// Each member number is resolved against the user's normalized own number and then
	        	// normalized again itself.
	        	globalizedNumbers[i] = GlobalizedNumber.normalizeWith(phoneNumbers[i], normalize);
	        	globalizedNumbers[i] = globalizedNumbers[i].normalize();
	        }
	    } catch (Exception e) {
	        new StringBuilder().append("Unable to get globalized number from TiKL Group..").append(e.getLocalizedMessage());
	        return null;
	    }
		
		return globalizedNumbers;
	}

	/**
	 * Requires at least one number. Entries are joined with ", ", one for each entry of
	 * phoneNumbers.
	 */
	@Override
	public String toString() {
		// Names come from the same sources as in the GlobalizedNumber constructor, FriendsCache
		// for Facebook groups and PhoneDisplayFormatter otherwise, in phoneNumbers order.
		String string;
		if (isFacebook()) {
			string = FriendsCache.getInstance().getFriendName(phoneNumbers[0]);
        } else {
            string = PhoneDisplayFormatter.format(phoneNumbers[0]);
        }
		for(int i = 1; i < phoneNumbers.length; i++) {
			if (isFacebook()) {
				string = string + ", " + FriendsCache.getInstance().getFriendName(phoneNumbers[i]);
            } else {
            	string = string + ", " + PhoneDisplayFormatter.format(phoneNumbers[i]);
            }
		}
		return string;
	}

}
