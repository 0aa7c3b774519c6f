/*
 * Base list screen whose subclass supplies the items, the icon and the per-row click listeners.
 * refresh loads them into a new adapter that builds each row as a TextView in code. The items
 * field mirrors the adapter's list, so getItem answers for the rows on screen.
 */
package mobi.normerio.lib.ui;

import android.app.ListActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list with one row per item: the subclass's icon, then the item's text. A tap on a row calls the
 * listener that the subclass's provider gives for that row's position. The list is reloaded on every
 * resume and on refresh.
 */
public abstract class IconTextListActivity extends ListActivity implements Refreshable {

	public interface ClickListenerProvider {
		View.OnClickListener getClickListener(int position);
	}

	/**
	 * Replaced, not cleared, by each refresh, so it always names the list the current adapter
	 * shows.
	 */
	private ArrayList<String> items = new ArrayList<String>();

	public abstract ArrayList<String> getListItems();

	public abstract int getIconResource();

	public abstract ClickListenerProvider getClickListenerProvider();

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void refresh() {
		items = getListItems();
		final ClickListenerProvider provider = getClickListenerProvider();
		// Resource 0 is never inflated, because getView builds or reuses every row itself.
		setListAdapter(new ArrayAdapter<String>(this, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled TextView is reused; any other view is replaced by a new TextView.
				TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				// 12 dp in pixels, for example 24 at density 2.0; the same value sets the gap
				// between icon and text.
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				row.setPadding(pad, pad, pad, pad);
				row.setCompoundDrawablePadding(pad);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				row.setCompoundDrawablesWithIntrinsicBounds(getIconResource(), 0, 0, 0);
				row.setText(getItem(position));
				// Set on every bind because a recycled row may show another position.
				row.setOnClickListener(provider.getClickListener(position));
				return row;
			}
		});
	}

	/**
	 * The item shown at the position, from the last load of the list.
	 */
	public String getItem(int position) {
		return items.get(position);
	}
}
