/*
 * Binds a new home-screen call widget to one favorite while the widget is being configured.
 * WidgetChooser.completeSelection passes the widget id to attachWidget, which stores the
 * favorite/widget mapping and draws the widget. onWidgetCreated then shows a confirmation toast.
 */
package mobi.normerio.app.ptt.widget;

import android.app.Activity;
import android.widget.Toast;

import mobi.normerio.app.ptt.client.R;

public final class CallWidgetChooser extends WidgetChooser {

	private final String favName;
	
	CallWidgetChooser(Activity activity, String favName) {
		super(activity);
		this.favName = favName;
	}

	@Override
	final protected void attachWidget(int appWidgetId) {

		new StringBuilder().append("Attaching ").append(favName).append(" to widget ").append(appWidgetId).toString();
		
		// The mapping is saved before drawing so that later updates can find this favorite by
		// widget id.
		TiklCallWidgetProvider.saveWidgetMapping(activity.getApplicationContext(), favName, appWidgetId);
		
		// A time of 0 hides the badge, and renderWidget also stores that 0 as this widget's time.
		TiklCallWidgetProvider.renderWidget(activity,
					this.widgetManager, appWidgetId, favName, 0);
	}

	@Override
	final protected void onWidgetCreated(){
		String widgetCreatedMsg = activity.getString(R.string.created_call_widget_for);
		
		widgetCreatedMsg = String.format(widgetCreatedMsg, favName);
		
		Toast.makeText(activity.getApplicationContext(),
				widgetCreatedMsg,
				Toast.LENGTH_LONG).show();
	}
	
}
