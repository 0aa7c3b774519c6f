/*
 * Binds each row's "Name" and "Number" map entries into the contact-row layout. It then ticks the
 * row's check mark when the trimmed number is a key of the shared selectedNumbers map. It also
 * picks the row icon by whether FriendsManager contains the number.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.normerio.lib.phone.FriendsManager;

/**
 * The contact adapter adds three elements to the view: contact name, phone number, and an icon indicating whether the
 * contact is a known TiKL user.
 */
public final class ContactListAdapter extends SimpleAdapter {
  /**
   * Shared with the caller and read on every getView, so changes by the caller show on the next
   * redraw; an entry counts as selected only if its value is non-null.
   */
  private HashMap<String, String> selectedNumbers;

  public ContactListAdapter(Context context, ArrayList<HashMap<String, String>> items,
      HashMap<String, String> selectedNumbers) {
    super(context, items, R.layout.tiklcrow, new String[] { "Name", "Number" }, new int[] {
        R.id.contact_name, R.id.phone_number });
    this.selectedNumbers = selectedNumbers;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = super.getView(position, convertView, parent);
    CheckedTextView checkbox = (CheckedTextView) v.findViewById(R.id.selected);
    TextView item = (TextView) v.findViewById(R.id.phone_number);
    // Trimmed so that surrounding whitespace in the bound text does not stop it matching a key in
    // selectedNumbers.
    String num = item.getText().toString().trim();
    // Rows can be recycled through convertView, so the check is reset first; otherwise a reused
    // row could keep a previous row's tick.
    checkbox.setChecked(false);
    if (num != null && selectedNumbers.get(num) != null)
      checkbox.setChecked(true);
    if (num != null) {
      ImageView image = (ImageView) v.findViewById(R.id.contact_image);
      // Both branches set an icon for the same recycling reason: a reused row must not keep the
      // earlier row's image.
      if (FriendsManager.INSTANCE.containsNumber(num)) {
        image.setImageResource(R.drawable.redtalk_48x48);
      } else {
        image.setImageResource(R.drawable.personal);
      }
    }

    return v;
  }

}
