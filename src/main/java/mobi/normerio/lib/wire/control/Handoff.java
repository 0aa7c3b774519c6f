/*
 * Immutable message moving a session, by id, from one number to another; equals is inherited, so
 * only device type and timestamp are compared.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class Handoff extends TiklMessage {

    public final int sessionId;
    public final GlobalizedNumber from;
    public final GlobalizedNumber to;

    /**
     * Neither number is checked for null.
     */
    public Handoff(int sessionId, GlobalizedNumber from, GlobalizedNumber to) {
        this.sessionId = sessionId;
        this.from = from;
        this.to = to;
    }
}
