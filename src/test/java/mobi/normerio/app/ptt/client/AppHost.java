package mobi.normerio.app.ptt.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;

import java.io.FileOutputStream;

import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.serverproxy.TiklService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import session.CallSession;

/**
 * The program's start in its host (Robolectric plays the phone): launches MainActivity, follows the
 * screens and services it starts, types the phone number (-Dphone) into the Account Kit stand-in,
 * prints the screen and the connection state as they change, saves target/main-screen.png and
 * stops after -Dseconds. Not run by the test suite; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private Activity screen;
    private Activity mainScreen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 60);
        show(launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)));
        String lastScreen = "", lastState = "";
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent() != null) {
                    @SuppressWarnings("unchecked")
                    Class<Service> type = (Class<Service>) Class.forName(service.getComponent().getClassName());
                    Robolectric.buildService(type, service).create().startCommand(0, 1);
                }
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("[host] system screen asked: " + next.getAction());
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
                show(launch(type, next));
            }
            String text = screenText(screen.getWindow().getDecorView());
            if (!text.equals(lastScreen)) {
                System.out.println("[screen] " + screen.getClass().getSimpleName() + ": " + text);
                lastScreen = text;
            }
            String state = "number=" + DeviceInfo.INSTANCE.getPhoneNumber()
                    + " connected=" + CallSession.INSTANCE.started
                    + " server=" + CallSession.INSTANCE.remoteHost
                    + " keepAliveSeen=" + ConnectionManager.keepAliveSeen;
            if (TiklService.context != null && !state.equals(lastState)) {
                System.out.println("[connection] " + state);
                lastState = state;
            }
            Thread.sleep(200);
        }
        if (mainScreen != null) {
            screenshot(mainScreen, "target/main-screen.png");
        }
    }

    /** Like the platform: an activity that finishes in onCreate is not started or resumed. */
    private static Activity launch(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    private void show(Activity activity) {
        screen = activity;
        if (activity instanceof MainActivity && !activity.isFinishing()) {
            mainScreen = activity;
        }
        if (activity instanceof AccountKitActivity) {
            String number = System.getProperty("phone", "");
            System.out.println("[host] typing " + number + " into the verification screen");
            ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText(number);
            ((Button) form.getChildAt(1)).performClick();
        } else if (activity instanceof IntroActivity) {
            System.out.println("[host] pressing accept on the intro");
            activity.findViewById(R.id.accept).performClick();
        }
    }

    private static String screenText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text.toString().replace('\n', ' ') + "] ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(screenText(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] saved " + file);
    }
}
