/*
 * Looks up this app's own PackageInfo.
 */
package mobi.normerio.lib.phone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {
	/** This app's package info, or null when the package manager does not know it. */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 requests only the basic info; TiklService reads versionName from it and
			// accepts null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
