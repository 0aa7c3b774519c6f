package thread;

import android.util.Log;

import app.link.ControlRxTxListener;

/**
 * Listener of a control transport that logs what the transport reports under the given name.
 */
public final class ControlRxTxLogger implements ControlRxTxListener
{
    private final String name;

    public ControlRxTxLogger(String name)
    {
        this.name = name;
    }

    @Override
    public void onWarning(String message, Throwable cause)
    {
        Log.w(name, message, cause);
    }

    @Override
    public void onError(String message, Throwable cause)
    {
        Log.e(name, message, cause);
    }

    @Override
    public void onDiscarded(String message, Throwable cause)
    {
        Log.i(name, message, cause);
    }
}
