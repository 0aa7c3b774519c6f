// Stand-in for the Android support library's AlertDialog: a platform AlertDialog, whose setIcon,
// setMessage and setButton it keeps; Builder creates it.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Creates the dialog. */
        public AlertDialog create() {
            // Bare dialog; the library's create applies the builder's settings.
            return new AlertDialog(context);
        }
    }
}
