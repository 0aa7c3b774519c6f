package mobi.normerio.lib.wire.control;

/**
 * sequence stays assignable here, unlike Ping's, and equals ignores it.
 */
public final class Pong extends TiklMessage {
    public int sequence;

    public Pong(int sequence) {
        this.sequence = sequence;
    }
}
