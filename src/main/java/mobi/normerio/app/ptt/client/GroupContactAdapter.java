/*
 * Binds "Name" and "Number" entries into the contact-row layout for group members. It resets the
 * name area to wrap-content width and match-parent height and hides the number field. It ticks the
 * check mark when the trimmed number is in selectedNumbers and chooses the icon from
 * FriendsCache's tiklFriends map.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.social.FriendsCache;

public final class GroupContactAdapter extends SimpleAdapter {
  /**
   * Keys are compared with the trimmed number text; an entry counts only when its value is
   * non-null.
   */
  HashMap<String, String> selectedNumbers;
  /**
   * A single LayoutParams instance is reused for the name area of every row.
   */
  LinearLayout.LayoutParams contactLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
      LinearLayout.LayoutParams.MATCH_PARENT);

  public GroupContactAdapter(Context context, ArrayList<HashMap<String, String>> items,
      HashMap<String, String> selectedNumbers) {
    super(context, items, R.layout.tiklcrow, new String[] { "Name", "Number" }, new int[] {
        R.id.contact_name, R.id.phone_number });
    this.selectedNumbers = selectedNumbers;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = super.getView(position, convertView, parent);
    CheckedTextView checkbox = (CheckedTextView) v.findViewById(R.id.selected);
    LinearLayout nameLayout = (LinearLayout) v.findViewById(R.id.contact_namelayout);
    nameLayout.setLayoutParams(contactLayoutParams);
    LinearLayout numberField = (LinearLayout) v.findViewById(R.id.phonenumfield);
    // Only the surrounding field is hidden; the number TextView is still bound, because its text
    // is read below to match selection and friend status.
    numberField.setVisibility(View.GONE);
    TextView item = (TextView) v.findViewById(R.id.phone_number);
    String num = item.getText().toString().trim();
    // Reset first because recycled rows would otherwise keep an earlier row's tick.
    checkbox.setChecked(false);
    if (num != null && selectedNumbers.get(num) != null)
      checkbox.setChecked(true);
    if (num != null) {
      ImageView image = (ImageView) v.findViewById(R.id.contact_image);

      final FriendsCache fcache = FriendsCache.getInstance();
      // A null tiklFriends map is treated as containing nobody, so the default icon is shown.
      final boolean isTiklFriend = fcache.tiklFriends != null && fcache.tiklFriends.get(num) != null;
      if (isTiklFriend) {
        image.setImageResource(R.drawable.redtalk_48x48);
      } else {
        image.setImageResource(R.drawable.personal);
      }
    }

    return v;
  }

}
