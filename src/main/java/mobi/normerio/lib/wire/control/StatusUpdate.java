/*
 * Mutable message reporting a state code with online, listening and muted flags.
 */
package mobi.normerio.lib.wire.control;

public final class StatusUpdate extends TiklMessage {

    public int state;
    public boolean online;
    public boolean listening;
    public boolean muted;
}
