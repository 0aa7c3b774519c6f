/*
 * Binds contact rows from a cursor into the tiklcrow layout and decorates each row as it is bound.
 * The check mark shows whether the row's trimmed phone number is a key in the selection map shared
 * with the caller. The icon shows whether FriendsManager contains that number.
 */
package mobi.normerio.app.ptt.client;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.HashMap;

import mobi.normerio.lib.phone.FriendsManager;

final class ContactCursorAdapter extends SimpleCursorAdapter {

	/**
	 * Map from trimmed phone number to contact name. It is held by reference, so selections made
	 * by the caller appear the next time a row is bound.
	 */
	private HashMap<String, String> selectedNumbers;

	ContactCursorAdapter(Activity activity, Cursor cursor, String from[],
			int to[], HashMap<String, String> selected) {
		super(activity, R.layout.tiklcrow, cursor, from, to);
		selectedNumbers = selected;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewgroup) {
		View row = super.getView(position, view, viewgroup);
		TextView textview = (TextView) row.findViewById(R.id.phone_number);
		String number = textview.getText().toString().trim();
		CheckedTextView checkedtextview = (CheckedTextView) row.findViewById(R.id.selected);
		// Rows are recycled, so the check state is cleared first; otherwise a reused row would
		// keep the previous contact's mark.
		checkedtextview.setChecked(false);
		if (number != null) {
			String selectedName = selectedNumbers.get(number);
			if (selectedName != null) {
				checkedtextview.setChecked(true);
			}
		}
		if (number != null) {
			ImageView imageview = (ImageView) row.findViewById(R.id.contact_image);
			// Contacts whose number FriendsManager contains get the talk icon; all others get the
			// generic person icon.
			if (FriendsManager.INSTANCE.containsNumber(number)) {
				imageview.setImageResource(R.drawable.redtalk_48x48);
			} else {
				imageview.setImageResource(R.drawable.personal);
			}
		}
		return row;
	}
}
