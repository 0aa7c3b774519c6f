/*
 * Binds a new home-screen chat widget to one chat while the widget is being configured.
 * completeSelection passes the widget id to attachWidget, which saves the participant mapping and
 * draws the widget. onWidgetCreated then toasts the chat's display name.
 */
package mobi.normerio.app.ptt.widget;

import android.app.Activity;
import android.widget.Toast;

import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.phone.GlobalizedNumber;

final class ChatWidgetChooser extends WidgetChooser {

	private final TiklChat chat;
	
	ChatWidgetChooser(Activity activity, TiklChat chat) {
		super(activity);
		this.chat = chat;
	}

	@Override
	final protected void attachWidget(int appWidgetId) {
		
		// The whole participant array is encoded for the mapping key, and an empty array would
		// throw on the next line because index 0 is read.
		GlobalizedNumber[] destinations = this.chat.getParticpants();
		
		new StringBuilder().append("Attaching ").append(destinations[0].phoneNumber_).append(" to widget ").append(appWidgetId).toString();
		
		TiklChatWidgetProvider.saveWidgetMapping(activity.getApplicationContext(), destinations, appWidgetId);
		
		TiklChatWidgetProvider.renderWidget(activity, this.widgetManager, appWidgetId, this.chat);
	}

	@Override
	final protected void onWidgetCreated(){
		String widgetCreatedMsg = activity.getString(R.string.created_chat_widget_for);
		
		widgetCreatedMsg = String.format(widgetCreatedMsg, chat.getDestinationsForDisplay());
		
		Toast.makeText(activity.getApplicationContext(),
				widgetCreatedMsg,
				Toast.LENGTH_LONG).show();
	}
	
}
