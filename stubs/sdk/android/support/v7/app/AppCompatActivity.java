// Stand-in for the Android support library's AppCompatActivity: a plain platform Activity whose
// support action bar is the platform action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Extends Activity; the library's class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {

    /**
     * Makes the toolbar this activity's action bar. The window must have no action bar of its own
     * (a NoActionBar theme), as the platform requires.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
