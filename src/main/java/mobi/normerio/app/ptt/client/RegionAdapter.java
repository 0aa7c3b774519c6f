/*
 * Builds the sorted code array once, at construction, then binds each row to its code's name and
 * gives the row a tap listener that saves the code through RegionPickerActivity.
 */
package mobi.normerio.app.ptt.client;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * The regions of the region picker, one row each showing the region's name, sorted by name. A tap
 * on a row saves that region's two-letter code (lower case) and closes the picker.
 */
final class RegionAdapter extends ArrayAdapter<String> {
	private final Activity activity;

	RegionAdapter(Context context, Activity activity, int rowLayout) {
		super(context, rowLayout, regionCodes());
		this.activity = activity;
	}

	private static String[] regionCodes() {
		String[] codes = Locale.getISOCountries();
		// Sorted by the names in the device's default locale, ignoring case, so in English "FR"
		// (France) comes before "DE" (Germany).
		Arrays.sort(codes, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Names are rebuilt on each comparison rather than cached.
				return displayName(a).compareToIgnoreCase(displayName(b));
			}
		});
		return codes;
	}

	private static String displayName(String code) {
		return new Locale("", code).getDisplayCountry();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		final String code = getItem(position);
		((TextView) row).setText(displayName(code));
		// A new listener is set on every bind because recycled rows move to other positions.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locale.ENGLISH keeps the lower-casing independent of the device locale; "US" is
				// saved as "us".
				RegionPickerActivity.saveRegion(code.toLowerCase(Locale.ENGLISH), getContext());
				activity.finish();
			}
		});
		return row;
	}
}
