/*
 * Keeps call widgets in step with favorites through three default-preference keys.
 * CALLWIDGET-FAV-<name> maps a favorite to its widget id, CALLWIDGET-ID-<id> maps back to the
 * favorite, and CALLWIDGET-TIME-<id> holds the badge time. saveWidgetMapping writes the two
 * mapping keys when a widget is configured, and renderWidget draws the widget and stores its time.
 * updateWidget redraws from the stored values, refreshFavWidget redraws by favorite name with a
 * new time, and cleanupWidget removes the keys when a widget is deleted.
 */
package mobi.normerio.app.ptt.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import mobi.normerio.app.ptt.client.R;
import mobi.normerio.lib.util.TimeFormatter;

public class TiklCallWidgetProvider extends TiklWidgetProvider {

	@Override
	final void updateWidget(
			Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String favName = prefs.getString(
				"CALLWIDGET-ID-" + appWidgetId,
				"unknownFav");
		
		new StringBuilder().append("Mapped widget id ").append(appWidgetId)
			.append(" to ").append(favName).toString();
		
		long time = prefs.getLong(
				"CALLWIDGET-TIME-" + appWidgetId,
				0);
		
		new StringBuilder().append("Widget ").append(appWidgetId).append(" has time ").append(time).toString();
		
		// A widget with no stored favorite is left as the host already shows it.
		if("unknownFav".equals(favName))return;
		
		renderWidget(context, appWidgetManager, appWidgetId, favName, time);
		
	}

	public static void refreshFavWidget(Context context, String favName, long time){
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		// Only one widget id is kept per favorite, so only the most recently saved widget for this
		// name is refreshed. A value of -999 means there is none, and renderWidget then does
		// nothing.
		int widgetId = prefs.getInt("CALLWIDGET-FAV-" + favName, -999);
	
		new StringBuilder().append("Got widget id ").append(widgetId)
			.append(" for ").append(favName).toString();
		
		renderWidget(context, appWidgetManager, widgetId, favName, time);
	}
	
	final static void renderWidget(Context context, AppWidgetManager appWidgetManager, 
			int appWidgetId, String favName, long time){
		if(appWidgetId == -999)return;
		
		Intent intent = new Intent(context, MainLaunchActivity.class);
		intent.putExtra("fav", favName);
		// Using the widget id as the request code keeps each widget's pending intent distinct, so
		// each widget opens its own favorite.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				appWidgetId, intent, 0);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.launchwidget);
		views.setOnClickPendingIntent(R.id.tiklwidgetlayout, pendingIntent);
		views.setTextViewText(R.id.tiklwidgetlabel, favName);
	
		// A time of 0 or less hides the badge. Otherwise the badge shows how long ago the time
		// was, measured against now, in the hours-ago or days-ago format.
		if (time <= 0) {
			
			views.setViewVisibility(R.id.tiklwidgetbadge, View.INVISIBLE);
		
		} else {
		
			views.setTextViewText(
					R.id.tiklwidgetbadge,
					TimeFormatter.formatRelativeDateTime(
							System.currentTimeMillis(), time, 
								context.getString(R.string.x_hours_ago),
								context.getString(R.string.x_days_ago)
							));
			views.setViewVisibility(R.id.tiklwidgetbadge, View.VISIBLE);
			
		}
		
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		
		// The time is saved so that a later updateWidget redraws the same badge.
		editor.putLong("CALLWIDGET-TIME-" + appWidgetId, time);
		
		editor.commit();
		
		new StringBuilder().append("Saved time of widget id ").append(appWidgetId).append(": ").append(time).toString();
		
		
		appWidgetManager.updateAppWidget(appWidgetId, views);
		new StringBuilder().append("Updated widget ").append(appWidgetId).append(" for ").append(favName).toString();
	}

	static void saveWidgetMapping(Context context, String favName, int appWidgetId) {

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		
		// Saving a second widget for the same favorite overwrites this key, so the favorite then
		// points only at the newer widget.
		editor.putInt("CALLWIDGET-FAV-" + favName,
				appWidgetId);
		
		editor.putString("CALLWIDGET-ID-" + appWidgetId,
				favName);
		
		editor.commit();
		
		new StringBuilder().append("Saved widget id ").append(appWidgetId).append(" for ").append(favName).toString();
	}

	@Override
	final void cleanupWidget(Context context, int appWidgetId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		String favName = prefs.getString("CALLWIDGET-ID-" + appWidgetId,
				"unknownFav");
		
		// The reverse key is kept when it points to a newer widget for the same favorite.
		if (prefs.getInt("CALLWIDGET-FAV-" + favName, -999) == appWidgetId)
			editor.remove("CALLWIDGET-FAV-" + favName);
		
		editor.remove("CALLWIDGET-ID-" + appWidgetId);
		
		editor.remove("CALLWIDGET-TIME-" + appWidgetId);
		
		
		editor.commit();
		

		new StringBuilder().append("Cleaned up widget id ").append(appWidgetId).append(" for ").append(favName).toString();

	}

}
