/*
 * Mutable message: labelled member strings plus mode, limit and enabled, true by default.
 */
package mobi.normerio.lib.wire.control;

public final class Roster extends TiklMessage {

    public String label;
    public String[] members;
    public int mode;
    public int limit;
    public boolean enabled = true;
}
