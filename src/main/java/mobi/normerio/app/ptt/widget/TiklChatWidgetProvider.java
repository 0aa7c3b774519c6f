/*
 * Keeps chat widgets in step with chats. NumberCodec encodes the participant numbers into one
 * string, which keys two default-preference entries: CHATWIDGET-DEST-<encoded> gives the widget
 * id, and CHATWIDGET-ID-<id> gives back the encoded participants. updateWidget decodes the
 * participants and redraws from the matching chat, while refreshChatWidget redraws by chat.
 * Clicking a widget launches ChatLaunchActivity with the same encoded string in its destNumbers
 * extra.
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

import codec.NumberCodec;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.phone.GlobalizedNumber;

public class TiklChatWidgetProvider extends TiklWidgetProvider{

	@Override
	final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		GlobalizedNumber[] dest = loadDestinations(context, appWidgetId);
		// A missing or undecodable mapping gives null, and the widget is then not redrawn.
		if(dest != null)
			renderWidget(context, appWidgetManager, appWidgetId, ChatListManager.INSTANCE.findOrCreateChat(dest));
	}
	
	public static void refreshChatWidget(Context context, TiklChat chat){
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		// The lookup matches only when this encoding equals the string that saveWidgetMapping
		// stored for the widget.
		String dest = encodeDestinations(chat.getParticpants());
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		int widgetId = prefs.getInt("CHATWIDGET-DEST-" + dest, -999);
	
		new StringBuilder().append("Got widget id ").append(widgetId)
			.append(" for ").append(dest).toString();
		
		renderWidget(context, appWidgetManager, widgetId, chat);
	}
	
	final static void renderWidget(Context context, AppWidgetManager appWidgetManager, 
			int appWidgetId, TiklChat chat){
		
		if(appWidgetId == -999){
			new StringBuilder().append("No widget found for ").append(chat.getParticpantsForDisplay()).toString();
			return;
		}
		
		// Using the widget id as the request code keeps each widget's pending intent separate, so
		// its destNumbers extra is not shared with other chat widgets.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				appWidgetId, chatLaunchIntent(context, chat.getParticpants()), 0);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.launchwidget_chat);
		views.setOnClickPendingIntent(R.id.tiklwidgetlayoutchat, pendingIntent);
		views.setTextViewText(R.id.tiklwidgetlabelchat, chat.getDestinationsForDisplay());
	
		// An unread count of 0 or less hides the badge. Otherwise the badge shows the count, so 3
		// unread messages show 3.
		if (chat.getUnreadCount() <= 0) {
			
			views.setViewVisibility(R.id.tiklwidgetbadgechat, View.INVISIBLE);
		
		} else {
		
			views.setTextViewText(
					R.id.tiklwidgetbadgechat,
					Integer.toString(chat.getUnreadCount()));
			views.setViewVisibility(R.id.tiklwidgetbadgechat, View.VISIBLE);
			
		}
		
		appWidgetManager.updateAppWidget(appWidgetId, views);
		
		new StringBuilder().append("Updated widget ").append(appWidgetId)
			.append("'s unreadCount to ").append(chat.getUnreadCount()).toString();
	}
	
	public static Intent chatLaunchIntent(Context context, GlobalizedNumber[] destinations){
		String dest = encodeDestinations(destinations);
		Intent intent = new Intent(context, ChatLaunchActivity.class);
		// ChatLaunchActivity decodes this extra back into participants, and a string it cannot
		// decode opens the chat list instead.
		intent.putExtra("destNumbers", dest);
		
		return intent;
	}
	
	private static String encodeDestinations(GlobalizedNumber[] destinations){
		return NumberCodec.encode(destinations);
	}
	
	private static GlobalizedNumber[] loadDestinations(Context context, int appWidgetId){
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String dest = prefs.getString(
				"CHATWIDGET-ID-" + appWidgetId,
				"unknownDest");
		
		new StringBuilder().append("Mapped widget id ").append(appWidgetId)
			.append(" to ").append(dest).toString();
		
		
		if("unknownDest".equals(dest))return null;
		
		GlobalizedNumber number[] = null;
		
		// Any decode failure is caught and leaves number null, so callers get null for both
		// missing and corrupt entries.
		try{
			number = NumberCodec.decode(dest);
		}catch(Throwable t){
			
		}
		
		return number;
	}
	
	static void saveWidgetMapping(Context context,
			GlobalizedNumber[] destinations, int appWidgetId) {

		String dest = encodeDestinations(destinations);

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		
		// A second widget for the same participants overwrites this key, leaving it pointing only
		// at the newer widget.
		editor.putInt("CHATWIDGET-DEST-" + dest,
				appWidgetId);
		
		editor.putString("CHATWIDGET-ID-" + appWidgetId,
				dest);
		
		editor.commit();
		
		new StringBuilder().append("Saved widget id ").append(appWidgetId).append(" for ").append(dest).toString();
	}

	@Override
	final void cleanupWidget(Context context, int appWidgetId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		String dest = prefs.getString("CHATWIDGET-ID-" + appWidgetId,
				"unknownDest");
		
		// With no stored mapping, dest is unknownDest and both removals target keys that do not
		// exist.
		editor.remove("CHATWIDGET-DEST-" + dest);
		
		editor.remove("CHATWIDGET-ID-" + appWidgetId);
		
		editor.commit();
		

		new StringBuilder().append("Cleaned up widget id ").append(appWidgetId).append(" for ").append(dest).toString();

	}

}
