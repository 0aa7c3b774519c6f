// Stand-in for the Android support library's ContextCompat under its shortened name b_2:
// c(Context, int) is the colour lookup.
package android.support.v4.content;

import android.content.Context;

public class b_2 {

    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
