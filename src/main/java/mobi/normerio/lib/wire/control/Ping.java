/*
 * Message carrying a sequence number fixed at construction.
 */
package mobi.normerio.lib.wire.control;

public final class Ping extends TiklMessage {

    public final int sequence;

    public Ping(int sequence) {
        this.sequence = sequence;
    }
}
