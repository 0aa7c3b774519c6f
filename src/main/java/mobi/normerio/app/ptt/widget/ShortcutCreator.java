package mobi.normerio.app.ptt.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import mobi.normerio.app.ptt.client.R;

/**
 * Subclasses of this allow creating shortcuts. Once the shortcut is created,
 * clicking it invokes the target activity set using the setShortcut() function
 * 
 *
 */
public abstract class ShortcutCreator extends Activity {

	/**
	 * Set by subclasses through setShortcut, and must be non-null by the time onCreate runs.
	 */
	private Class<? extends Activity> shortcutTarget;
	private String shortcutLabel;

	final void setShortcut(Class<? extends Activity> target, String label) {
		this.shortcutTarget = target;
		this.shortcutLabel = label;
	}

	/**
	 * Shows no UI. It answers the launcher's request with a result that carries the target intent,
	 * label and icon, then finishes.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);

		// Intent launched by the shortcut
		Intent shortcutIntent = new Intent(this, shortcutTarget);

		// Now, return the result to the launcher
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLabel);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The launcher reads this result intent to install the shortcut.
		setResult(RESULT_OK, intent);
		

		// Clean up
		finish();
	}
}
