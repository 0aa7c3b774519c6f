// Stand-in for the Android support library's AlertDialog under its shortened name a_2: a platform
// AlertDialog. Field a sets icon and message, a(int, CharSequence, OnClickListener) sets a button,
// and a_3 is its builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class a_2 extends AlertDialog {

    /** Icon and message of this dialog. */
    public final Controller a = new Controller();

    protected a_2(Context context) {
        super(context);
    }

    /** Sets the button in slot which (-1 positive, -2 negative, -3 neutral). */
    public void a(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    public final class Controller {

        /** Sets the icon from a drawable resource. */
        public void a(int iconId) {
            setIcon(iconId);
        }

        /** Sets the message text. */
        public void b(CharSequence message) {
            setMessage(message);
        }
    }

    public static class a_3 {

        private final Context context;

        public a_3(Context context) {
            this.context = context;
        }

        /** Creates the dialog. */
        public a_2 a() {
            return new a_2(context);
        }
    }
}
