/*
 * Reads the ringer mode to tell whether the phone is quiet.
 */
package mobi.normerio.lib.phone;

import android.content.Context;
import android.media.AudioManager;

import mobi.normerio.lib.serverproxy.TiklService;

public final class PrivacyModeCheck {
	/** True when the ringer is silenced or set to vibrate. */
	public static boolean isActive() {
		// Needs TiklService.init to have set TiklService.context first.
		AudioManager am = (AudioManager) TiklService.context.getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}
}
