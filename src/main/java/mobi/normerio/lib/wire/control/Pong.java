package mobi.normerio.lib.wire.control;

/**
 * sessionId, of the ended session, stays assignable, unlike Ping's sequence; equals ignores it.
 */
public final class Pong extends TiklMessage {
    public int sessionId;

    public Pong(int sessionId) {
        this.sessionId = sessionId;
    }
}
