/*
 * Opens a chat from either a chat widget or an sms: link, then finishes without showing its own
 * UI. A destNumbers extra is decoded with NumberCodec into participant numbers. Without it, an
 * sms-scheme URI's number is normalized against the device country code. The chosen participants
 * are selected in ChatListManager before the chat screen opens.
 */
package mobi.normerio.app.ptt.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import codec.NumberCodec;
import parsing.DecodeException;
import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;

public class ChatLaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context applicationContext = getApplicationContext();
		TiklService.ensureStarted(applicationContext);

		Intent intent = getIntent();
		String chatDestinations = intent
				.getStringExtra("destNumbers");
		// Without the extra, only an intent whose data scheme starts with sms leads to a chat; any
		// other intent just finishes.
		if (chatDestinations == null) {
			if (intent.getData() != null
					&& intent.getData().getScheme() != null
					&& intent.getData().getScheme().startsWith("sms")) {
				
				String phoneNumber = intent.getData().getSchemeSpecificPart();
				GlobalizedNumber destN;
				
				try{
					// A number that cannot be normalized, or no known own region, sends the user to
					// the main screen instead of a chat.
					destN = new GlobalizedNumber(DeviceInfo.INSTANCE.getCountryCode(), phoneNumber);
					destN.normalize();
				}catch(IllegalArgumentException e){
					MainActivity.relaunch();
					finish();
					return;
				}
				
				GlobalizedNumber[] dest = {
						destN
				};
				
				new StringBuilder()
						.append("Launching chat for ").append(dest[0].phoneNumber_).toString();

				ChatListManager.INSTANCE.selectChat(dest);

				ChatListManager.openChatActivity(this);
				finish();
			} else {
				finish();
			}

		} else {
				try {
					GlobalizedNumber destinations[] = NumberCodec
							.decode(chatDestinations);
					
					new StringBuilder()
						.append("Launching chat for ").append(destinations[0].phoneNumber_).toString();
	
					ChatListManager.INSTANCE.selectChat(destinations);
	
					ChatListManager.openChatActivity(this);
	
				} catch (DecodeException e) {
	
					// An extra that cannot be decoded falls back to the chat list, and the finally
					// block finishes this activity on both paths.
					ChatListManager.openChatListActivity(this);
	
				} finally {
					finish();
				}

		}

	}

}
