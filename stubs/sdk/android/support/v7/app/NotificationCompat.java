// Stand-in for the Android support library's NotificationCompat: its Builder is the platform
// Notification.Builder.
package android.support.v7.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

    /**
     * The library's Builder does not subclass Notification.Builder.
     */
    public static class Builder extends Notification.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
