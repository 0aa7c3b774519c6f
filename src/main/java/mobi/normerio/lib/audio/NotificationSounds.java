/*
 * Keeps one shared set of short alert sounds, a vibrator handle, the default shared preferences
 * and an optional ringtone. The sounds are seven raw resources preloaded into a SoundPool under
 * keys 1 to 7. init must run before the other methods: it fills every field, and until then pref
 * and soundPool stay null. playSound plays a key at a level that follows the current music stream
 * volume. playButtonPress plays key 5 only when the "buttonpress" preference is on.
 */
package mobi.normerio.lib.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.HashMap;

import mobi.normerio.app.ptt.client.R;
import mobi.normerio.lib.serverproxy.TiklService;

public final class NotificationSounds {

	public 	Vibrator vibrator;
	private SoundPool soundPool;
	public 	Ringtone ringtone;
	private HashMap<Integer,Integer> soundIds;
	private Context context;
	public  SharedPreferences pref;
	
	private String soundsTag = new String("TiklSounds");

	
	private static volatile NotificationSounds instance = null;

	/**
	 * Returns the singleton instance, creating it on first use
	 * @return NotificationSound, the singleton instance
	 */
	public static NotificationSounds getInstance() {
		// Created lazily on the first call; later calls return the same object.
		if (instance == null) {
			instance = new NotificationSounds();
		}

		return instance;
	}

	protected NotificationSounds() {
	}
	
	public void init(Context c) {
		// context doubles as the initialised flag, so a second init, even with a different
		// Context, changes nothing.
		if (context == null) {
			this.context = c;
			// Up to four sounds can play at once, all on the music stream.
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100); // 4 Streams, 100 Quality
			soundIds=new HashMap<Integer,Integer>();
			// The map keys 1 to 7 are the ids that playSound accepts; the values are the pool ids
			// returned by load.
			soundIds.put(1, soundPool.load(context, R.raw.doorbell, 1)); // Doorbell
			soundIds.put(2, soundPool.load(context, R.raw.clink, 1));    // Clink
			soundIds.put(3, soundPool.load(context, R.raw.chord, 1));    // Chord

			soundIds.put(4, soundPool.load(context, R.raw.doublebeep, 1));// Double Beep
			soundIds.put(5, soundPool.load(context, R.raw.singlebeep, 1));// Single Beep
			soundIds.put(6, soundPool.load(context, R.raw.swooshsubtle, 1)); // SwooshSubtle
			soundIds.put(7, soundPool.load(context, R.raw.tiklchirp, 1)); // TiklChirp

			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Preferences come from TiklService.appContext, not from c.
			pref=PreferenceManager.getDefaultSharedPreferences(TiklService.appContext);
			// The ringtone is chosen once here and again on each later loadRingtone call, for
			// example after the preferences change.
			loadRingtone();
			
		}
	}
	

	public void loadRingtone()
	{
		// When "customringtone" is off, ringtone keeps its previous value, which is null if it was
		// never set.
		Boolean customRingtone=Boolean.valueOf(pref.getBoolean("customringtone", false));
		if (customRingtone.booleanValue()){
			String ringtoneString=pref.getString("ringtoneuri", "defaultnotify");
			// "defaultnotify", which is also the value used when none is stored, selects the
			// system default notification sound; any other string is parsed as a content URI.
			if(ringtoneString.equalsIgnoreCase("defaultnotify"))
			{
				ringtone = RingtoneManager.getRingtone(context, android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
			}
			else
			{
				Uri uri = Uri.parse(ringtoneString);
				ringtone = RingtoneManager.getRingtone(context, uri);
			}
		}
	}

	public void playSound(int soundId){
		// Before init this does nothing.
		if (context != null){
			AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Scales playback to the current music volume: for example, current 6 of max 15 gives
			// 0.4 on both channels.
			float volume = streamVolumeCurrent / streamVolumeMax;
			// soundId must be one of the keys 1 to 7; any other key makes get return null and
			// intValue throw. The sound plays once at priority 1 and normal rate.
			soundPool.play(soundIds.get(soundId).intValue(), volume, volume, 1, 0, 1.0f);
		}
	}

	
	/**
	 * Sound is played if user enables sound button press notification
	 */
	public void playButtonPress() {
		Boolean sound=Boolean.valueOf(pref.getBoolean("buttonpress", false));
		if(sound.booleanValue())
		{
			playSound(5);
		}
	}

}
