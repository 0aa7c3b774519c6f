/*
 * Base for the app's widget providers. The host's update and delete broadcasts arrive here,
 * TiklService.ensureStarted is called, and each widget id in the batch is then passed in turn to
 * the subclass's updateWidget or cleanupWidget.
 */
package mobi.normerio.app.ptt.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import mobi.normerio.lib.serverproxy.TiklService;

/**
 * This is a base class for the app's widgets. These widgets initiate calls to
 * fav-groups or open chats with people.
 * 
 * 
 */
public abstract class TiklWidgetProvider extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		TiklService.ensureStarted(context);
		
		for (int i = 0; i < appWidgetIds.length; i++) {

			int appWidgetId = appWidgetIds[i];

			// A failure for one widget is caught so that the remaining ids in the batch are still
			// handled.
			try {
				
				updateWidget(context, appWidgetManager, appWidgetId);
				
			} catch (Throwable t) {
				
			}

		}

		new StringBuilder().append("Updated ").append(appWidgetIds.length).append(" widgets").toString();
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
		TiklService.ensureStarted(context);
		
		for(int appWidgetId: appWidgetIds){
			try{
				cleanupWidget(context, appWidgetId);
			}catch(Throwable t){
				
			}
		}
		
		new StringBuilder().append("Cleaned up ").append(appWidgetIds.length).append(" widgets").toString();
	}
	
	/**
	 * Subclasses redraw one widget from what they stored for its id.
	 */
	abstract void updateWidget(
			Context context,
			AppWidgetManager appWidgetManager, int appWidgetId);
	
	abstract void cleanupWidget(Context context, int appWidgetId);
}
