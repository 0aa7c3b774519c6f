/*
 * Immutable message holding two numbers set in the constructor; equality uses only the inherited
 * device type and timestamp.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class PeerPair extends TiklMessage {

    public final GlobalizedNumber first;
    public final GlobalizedNumber second;

    public PeerPair(GlobalizedNumber first, GlobalizedNumber second) {
        this.first = first;
        this.second = second;
    }
}
