/*
 * Immutable message holding two numbers and an active flag, all fixed in the constructor; equality
 * is inherited, so only device type and timestamp count.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class FlaggedPeerPair extends TiklMessage {

    public final GlobalizedNumber first;
    public final GlobalizedNumber second;
    public final boolean active;

    public FlaggedPeerPair(GlobalizedNumber first,
                           GlobalizedNumber second,
                           boolean active) {
        this.first = first;
        this.second = second;
        this.active = active;
    }
}
