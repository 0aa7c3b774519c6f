/*
 * Callback contract for three kinds of problem, each given a message and its cause; an implementer
 * must supply all three.
 */
package app.link;

/**
 * Told by a control transport about problems it got over: warnings and errors while shutting
 * down or closing streams, and messages it had to discard.
 */
public interface ControlRxTxListener
{
    void onWarning(String message, Throwable cause);

    void onError(String message, Throwable cause);

    void onDiscarded(String message, Throwable cause);
}
