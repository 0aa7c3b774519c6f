package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import binder.BinderWrapper;

import com.google.android.gms.internal.aje;
import com.google.android.gms.internal.ajk;
import com.google.android.gms.internal.ajo;
import com.google.android.gms.internal.aln;
import com.google.android.gms.internal.alo;
import com.google.android.gms.internal.ke;

import java.util.Random;

public final class AdManager {

    private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";


    /**
     * Runs the shared ads setup at most once: only while the shared instance's field is still
     * null, and under the lock on aln.a. The null context check therefore applies only to the
     * first construction.
     */
    public AdManager(Context context) {

        aln adMobService = aln.a();
        synchronized (aln.a) {
            if (adMobService.b == null) {
                if (context == null) {
                    throw new IllegalArgumentException(
                            "Context cannot be null.");
                }
                try {
                    ajk binderHooks = new ajk(ajo.b(), context);
                    // The field is assigned before the remote calls. After a RemoteException it
                    // stays set, so later constructions skip setup.
                    adMobService.b = aje.a(context, false, binderHooks);
                    adMobService.b.b();
                    adMobService.b.a(APP_ID, BinderWrapper.wrap(new alo(adMobService, context)));
                } catch (RemoteException e) {
                    // A RemoteException is only logged, and construction still succeeds.
                    ke.a(5);
                }
            }
        }

    }

    /**
     * Paints the button background a randomly chosen palette colour. It is called for every bound
     * native ad.
     */
    static void tintButton(Button button) {
        Random rnd = new Random();
        int luckyNum = rnd.nextInt(9-0)+0;
        // Random values with no matching case keep this orange.
        int bgColour = R.color.orange_primary;

        switch (luckyNum)
        {
            case 0:
                bgColour = R.color.ptt_red;
                break;
            case 1:
                bgColour = R.color.blue_primary;
                break;
            case 3:
                bgColour = R.color.emerald_secondary;
                break;
            case 4:
                bgColour = R.color.media_location_selected;
                break;
            case 5:
                bgColour = R.color.extra_purple;
                break;
            case 6:
                bgColour = R.color.emerald_link;
                break;
            case 7:
                bgColour = R.color.blue_primary_dark;
                break;
            case 8:
                bgColour = R.color.colorPrimary;
                break;
            case 9:
                bgColour = R.color.colorPrimaryDark;
                break;
            default:
                break;

        }

        int colour = ContextCompat.getColor(button.getContext(), bgColour);

        // Channel values as 0..255 offsets; the matrix keeps only the background's alpha
        float r = (colour & 0x00FF0000) / 65535;
        float g = (colour & 0x0000FF00) / 255;
        float b = (colour & 0x000000FF);


        // The colour rows have zero multipliers, so every pixel gets the same constant r, g, b.
        // Alpha passes through unchanged, which keeps the drawable's shape.
        ColorMatrix matrix = new ColorMatrix(
                new float[] {
                        0, 0, 0, 0, r,
                        0, 0, 0, 0, g,
                        0, 0, 0, 0, b,
                        0, 0, 0, 1, 0});



        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        button.getBackground().setColorFilter(cf);

    }

}
