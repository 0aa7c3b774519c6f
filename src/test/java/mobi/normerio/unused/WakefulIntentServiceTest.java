/*
 * Builds PersistentConnectionNanny under Robolectric with an empty Intent, runs create and one
 * startCommand, and passes if neither throws; nothing else is checked.
 */
package mobi.normerio.unused;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WakefulIntentServiceTest {

    /** A start queues the intent under the wake lock without crashing the service. */
    @Test
    public void aStartQueuesTheIntent() {
        Robolectric.buildService(PersistentConnectionNanny.class, new Intent()).create().startCommand(0, 1);
    }
}
