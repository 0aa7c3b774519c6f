package mobi.normerio.app.ptt.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import mobi.normerio.app.ptt.client.R;

/**
 * Shared flow for widget configuration: read the widget id from the launching intent, bind it
 * through attachWidget, and report the result to the host.
 */
public abstract class WidgetChooser {

	protected final Activity activity;
	protected final AppWidgetManager widgetManager;
	
	WidgetChooser(Activity activity) {
		this.activity = activity;
		this.widgetManager = AppWidgetManager.getInstance(this.activity);
	}

	/**
	 * This function is responsible for informing the system that a new widget
	 * has been configured.
	 */
	protected final void completeSelection() {
		// Set the result to CANCELED. This will cause nothing to be added if
		// the user clicks "Back" too early
		activity.setResult(Activity.RESULT_CANCELED);

		// Get the appwidgetid of the newly added widget
		Intent intent = activity.getIntent();
		Bundle extras = intent.getExtras();

		// On either failure the activity stays open with a CANCELED result.
		if (extras == null) {
			// No extras, no started widget, exit
			showFailureToast();
			return;
		}
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Not added, no widget to add to
			showFailureToast();
			return;
		}

		// Widget exists, attach it and show the success toast
		attachWidget(appWidgetId);
		
		onWidgetCreated();

		// Return OK, finally!
		Intent resultValue = new Intent();
		// The host expects the same widget id back in the OK result.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		activity.setResult(Activity.RESULT_OK, resultValue);
		activity.finish();
	}

	private void showFailureToast() {
		Toast.makeText(activity.getApplicationContext(),
				activity.getString(R.string.failed_to_create_widget),
				Toast.LENGTH_LONG).show();
	}

	protected abstract void onWidgetCreated();
	
	protected abstract void attachWidget(int appWidgetId);

}
