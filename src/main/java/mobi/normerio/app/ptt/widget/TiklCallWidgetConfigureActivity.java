/*
 * Favorite list shown when the user adds a call widget. Tapping a favorite hands it to a
 * CallWidgetChooser, which binds the pending widget to it. On each resume the hint appears as a
 * dialog while the showCallWidgetConfigTip preference is set, and that preference is then cleared.
 * On later resumes the hint appears as a toast instead.
 */
package mobi.normerio.app.ptt.widget;

import android.view.View;
import android.widget.Toast;

import mobi.normerio.app.ptt.client.FavoriteListActivity;
import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.PrefsHelper;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.lib.ui.IconTextListActivity;

public class TiklCallWidgetConfigureActivity extends FavoriteListActivity {

	@Override
	protected void onResume() {
		super.onResume();

		boolean showTip = 
				PrefsHelper.getBooleanPref(this, "showCallWidgetConfigTip");

		if (showTip) {
			MainActivity.showTipDialog(this, R.string.hint, buildHintText(),
					getString(R.string.ok));
			PrefsHelper.clearBooleanPref(this,
					"showCallWidgetConfigTip");
		} else {
			Toast.makeText(getApplicationContext(),
					buildHintText(), Toast.LENGTH_LONG).show();
		}
	}

	private String buildHintText(){
		return	getString(R.string.select_fav_to_create_widget) + " " 
				+ getString(R.string.call_widget_badge_tip);
	}
	
	@Override
	public final int getIconResource() {
		return R.drawable.bookmark_add;
	}

	@Override
	public final IconTextListActivity.ClickListenerProvider getClickListenerProvider() {
		return new ClickListenerFactory();
	}

	private final class ClickListenerFactory implements IconTextListActivity.ClickListenerProvider {

		/**
		 * Each row gets its own listener that holds its position, so getItem resolves the favorite
		 * when the row is clicked.
		 */
		@Override
		public final View.OnClickListener getClickListener(int position) {

			return new PositionClickListener(position);
		}

	}

	private final class PositionClickListener implements View.OnClickListener {
		private final int position;

		PositionClickListener(int position) {
			this.position = position;
		}

		@Override
		public final void onClick(View v) {
			
			new StringBuilder().append("Clicked position ").append(position).toString();
			String favName = getItem(this.position);

			CallWidgetChooser chooser = new CallWidgetChooser(
					TiklCallWidgetConfigureActivity.this, favName);
			
			// completeSelection reads the widget id from this activity's launch intent, so this
			// screen must have been started by the widget host.
			chooser.completeSelection();
		}
	}
}
