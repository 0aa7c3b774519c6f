/*
 * Acts as the app's first screen. It records a new-user event with the installed Play services
 * version, shows the intro and terms text with tappable links and sets the media volume to its
 * maximum. Pressing accept clears the verifier's earlier result, opens the Account Kit phone login
 * screen and starts a background PhoneNumberVerifier thread. The static verifying flag guards that
 * thread, so repeated taps start no second one. formatPhoneNumber is a static helper that
 * canonicalizes a local number and returns null when NumberCanonicalizer rejects it.
 */
package mobi.normerio.app.ptt.client;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.AdvancedUIManager;
import com.facebook.accountkit.ui.AdvancedUIManagerWrapper;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;
import com.facebook.accountkit.ui.ThemeUIManager;

import analytics.ScreenTracker;
import app.analytics.UsageTracker;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.phone.NumberCanonicalizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity: shows the intro text and starts the phone number verification.
 */
public class IntroActivity extends Activity implements View.OnClickListener{

	public static String logTag = "IntroActivity";
	/**
	 * Set true at the end of onCreate and never reset in this class; volatile so other threads
	 * read the latest value.
	 */
	public static volatile boolean created = false;

	/**
	 * A single verifier per activity; onClick clears its fields before each verification and hands
	 * it to the background thread.
	 */
	PhoneNumberVerifier accountKitParams = new PhoneNumberVerifier();
	private boolean pending = false;
	Button acceptButton;
	private LinearLayout adContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // UsageTracker must be initialized before the sendEvent call below; onStart initializes it
        // again on every start.
        UsageTracker.INSTANCE.initialize(this);
		DeviceInfo.INSTANCE.init(this);

		String version = "Default";
		// If the package is not installed, getPackageInfo throws and the event keeps the value
		// "Default".
		try {
			version = getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
		} catch (Exception e) {
			// keep the default
		}

		JSONObject props = new JSONObject();
		try {
			props.put("PlayServiceVersion", version);
		} catch (JSONException e) {
		}
		UsageTracker.INSTANCE.sendEvent("Newuser", props);

		// The no-title feature must be requested before setContentView, or the window rejects the
		// request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introtext);

		acceptButton = (Button)findViewById(R.id.accept);
		acceptButton.setOnClickListener(this);

		introTextView = (TextView)findViewById(R.id.introTextView);
		introTextView.setLinksClickable(true);
		introTextView.setMovementMethod(LinkMovementMethod.getInstance());

		String startText = "";
		// The terms string is formatted with the opening and closing tags of a link. If formatting
		// throws, that part is dropped and startText stays empty.
		try {
			startText = String.format(getString(R.string.quick_start_10),
				"<a href='http://info.ptt.example/tos'>", "</a>");
		} catch (Exception e) {
		}
		// The three texts are joined with blank HTML lines and rendered by Html.fromHtml; together
		// with the LinkMovementMethod set above, the anchor becomes tappable.
		startText = getString(R.string.quick_start_8) + "<br><br>" + getString(R.string.quick_start_11) + "<br><br>" + startText;

		introTextView.setText(Html.fromHtml(startText));

		// set the media volume to its maximum
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 changes the volume without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		created = true;
		adContainer = (LinearLayout)findViewById(R.id.introAd);
	}


	/********************* Lifecycle Methods ********************/
	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.introShown();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
        UsageTracker.INSTANCE.initialize(this);
		ScreenTracker.activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ScreenTracker.activityStopped();
	}	


	/**
	 * Builds a dialog with two buttons: the positive one only closes it, and the negative one
	 * opens the FAQ page through a VIEW intent started from the given context. The listener
	 * variable is reused, but each setButton keeps the instance it was given at that moment.
	 */
	static void showInfoDialog(final Context context, String tString, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(tString);
		dialog.setIcon(R.drawable.facebook_32x32);
		dialog.setMessage(msg);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		};
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dismiss), listener);
		listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse("http://info.ptt.example/frequently-asked-questions"));
				context.startActivity(intent);
			}
		};
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.browse_faq), listener);
        dialog.show();
	}

	private TextView introTextView;

	@Override
	public void onClick(View v) {
		// Only the accept button is handled; clicks from other views are ignored.
		if (v == acceptButton) {
			UsageTracker.INSTANCE.sendEvent("ClickVerify", null);
			// clear the state of an earlier verification
			PhoneNumberVerifier verifier = accountKitParams;
			verifier.accountId = null;
			verifier.accessToken = null;
			verifier.countryCode = null;
			verifier.phoneNumber = null;
	        Intent acAccountkitintent = new Intent(v.getContext(), AccountKitActivity.class);
	        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
	                new AccountKitConfiguration.AccountKitConfigurationBuilder(
	                        LoginType.PHONE, 
	                        AccountKitActivity.ResponseType.TOKEN);
	        int primaryColor  = ContextCompat.getColor(this,R.color.colorPrimary);
	        configurationBuilder.uiManager = new SkinManager(
	        		SkinManager.Skin.CLASSIC, primaryColor);
	        // theme is -1 and uiManager has just been set to a SkinManager, so neither the
	        // ThemeUIManager branch nor the setThemeId branch below runs.
	        configurationBuilder.theme = -1;
	        String configurationKey = AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION;
	        if (configurationBuilder.uiManager == null) {
	            configurationBuilder.uiManager = new ThemeUIManager(configurationBuilder.theme);
	        } else if (configurationBuilder.theme != -1 && configurationBuilder.uiManager instanceof SkinManager) {
	            configurationBuilder.uiManager.setThemeId(configurationBuilder.theme);
	        }
	        if (configurationBuilder.uiManager instanceof AdvancedUIManager) {
	            configurationBuilder.uiManager = new AdvancedUIManagerWrapper(
	                    (AdvancedUIManager) configurationBuilder.uiManager, configurationBuilder.theme);
	        }
	        
	        // The configuration is stored under the key that the library's AccountKitActivity
	        // reads when it starts.
	        acAccountkitintent.putExtra(
	                configurationKey, 
	                new AccountKitConfiguration(configurationBuilder.uiManager, configurationBuilder.loginType,
	                        configurationBuilder.responseType, configurationBuilder.d, configurationBuilder.e,
	                        configurationBuilder.f, configurationBuilder.g, configurationBuilder.h,
	                        configurationBuilder.i, configurationBuilder.j, configurationBuilder.k,
	                        configurationBuilder.l, (byte) 0));
	        startActivity(acAccountkitintent);
	        // verifying is static, so the check spans every IntroActivity instance. While it is
	        // true, a tap only reopens the login screen and starts no new thread.
	        if (!PhoneNumberVerifier.verifying) {
	        	PhoneNumberVerifier.verifying = true;
	            // The thread gets the verifier just cleared above and this activity.
	            new Thread(new PhoneNumberVerifier.Start(verifier, this)).start();
	        }
	    }
	    
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
    	super.onActivityResult(requestCode, resultCode, data);
    }
     
    /**
     * Canonicalizes a local number.
     * 
     * @param isoCountryCode
     * @param numberDigits
     * @return the phone number of the canonicalized number, or null if it could not be canonicalized
     */
    public static String formatPhoneNumber(String isoCountryCode, String numberDigits) {
        String phoneNumber;
        try {
            // canonicalizeCaller throws InvalidCallerException for a number it cannot
            // canonicalize, and the catch turns that into a null result.
            GlobalizedNumber globalizedNumber = NumberCanonicalizer.canonicalizeCaller(isoCountryCode, numberDigits);
            phoneNumber = globalizedNumber.phoneNumber_;
            String countryCode = globalizedNumber.countryCode_;
            String canonicalizeCaller = NumberCanonicalizer.canonicalizeCallerString(isoCountryCode, numberDigits);
            String.format("\u202A%s\u202C", canonicalizeCaller);
        } catch (NumberCanonicalizer.InvalidCallerException e) {
            // failed to canonicalize
            phoneNumber = null;
        }

        return phoneNumber;
    }
}
