/*
 * Entry point for call widgets and tel: links. It records which group the main screen should show,
 * then opens that screen and finishes. A fav extra makes an existing favorite group the last
 * group. A tel-scheme URI instead builds a one-member group named after the resolved caller name,
 * stores it and makes it the last group. A favorite that no longer exists shows a warning dialog,
 * and its OK button opens the main screen.
 */
package mobi.normerio.app.ptt.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import mobi.normerio.app.ptt.client.CallerNameResolver;
import mobi.normerio.app.ptt.client.GroupStore;
import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.OneTiklGroup;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.lib.serverproxy.TiklService;

public class MainLaunchActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Context applicationContext = getApplicationContext();
		TiklService.ensureStarted(applicationContext);

		Intent intent = getIntent();
		String favName = intent.getStringExtra("fav");
		// With neither a fav extra nor a tel URI, nothing is stored and the main screen simply
		// opens.
		if(favName == null){
			if (intent.getData() != null
					&& intent.getData().getScheme() != null
					&& intent.getData().getScheme().startsWith("tel")) {

				String dest = intent.getData().getSchemeSpecificPart();
				String displayname = CallerNameResolver.resolveName(dest);
				HashMap<String, String> grpMembers = new HashMap<String, String>(1);
				grpMembers.put(dest, displayname);
				
				// The group is named with the resolved display name, so that name is what
				// setLastGroupName records.
				OneTiklGroup group = new OneTiklGroup(displayname, grpMembers, false);
				GroupStore grpStore = GroupStore.getInstance();
				grpStore.addGroup(group);
				grpStore.setLastGroupName(group.name);
				grpStore.save();
			}
		}else{
			OneTiklGroup grp = GroupStore.getInstance().getGroup(favName);
			if(grp == null){
				final Activity parent = this;
				AlertDialog alertDialog = new AlertDialog.Builder(parent).create();        
				
				String deleteFavMsg = getString(R.string.fav_was_deleted);
				deleteFavMsg = String.format(deleteFavMsg, favName);
				
		        alertDialog.setTitle(R.string.warning);
		        alertDialog.setIcon(android.R.drawable.star_big_on);
		        alertDialog.setMessage(deleteFavMsg);
		        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            	openMainAndFinish();
		            }
		         });
				
		        alertDialog.show();
		        // The dialog's button opens the main screen
		        return;
			}else{
				GroupStore grpStore = GroupStore.getInstance();
				grpStore.setLastGroupName(favName);
				grpStore.save();
			}
		}
		
		openMainAndFinish();
	}
	
	final void openMainAndFinish(){
		startMainActivity(this);
		finish();
	}
	
	public static void startMainActivity(Activity activity){
		Intent i = new Intent(activity.getApplicationContext(), MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing main screen in the task instead of stacking
		// a new one, and NEW_TASK allows the start from outside a task.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(i);
	}
}
