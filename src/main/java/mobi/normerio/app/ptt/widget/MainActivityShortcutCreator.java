package mobi.normerio.app.ptt.widget;

import android.os.Bundle;

import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.R;

/**
 * Allows adding MainActivity as a shortcut. This
 * creates a shortcut for placing calls.
 * 
 * 
 */
public class MainActivityShortcutCreator extends ShortcutCreator {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setShortcut runs before super.onCreate because the base class reads the target and label
		// there and finishes at once.
		setShortcut(MainActivity.class, getString(R.string.tikl_call));
		super.onCreate(savedInstanceState);
	}
}
