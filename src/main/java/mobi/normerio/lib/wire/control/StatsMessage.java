package mobi.normerio.lib.wire.control;

/**
 * Keep-alive. visible is the alive flag; the nine ints carry the client's call counters.
 */
public final class StatsMessage extends TiklMessage {

    public boolean visible;
    public int count;
    public int limit;
    public int offset;
    public int width;
    public int height;
    public int depth;
    public int scale;
    public int retries;
    public int timeout;
}
