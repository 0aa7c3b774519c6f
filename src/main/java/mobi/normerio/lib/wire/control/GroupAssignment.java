/*
 * Immutable message naming an owner number and a member array; the array reference is stored as
 * passed, without a copy.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class GroupAssignment extends TiklMessage {

    public final GlobalizedNumber owner;
    public final GlobalizedNumber[] members;

    public GroupAssignment(GlobalizedNumber owner, GlobalizedNumber[] members) {
        this.owner = owner;
        this.members = members;
    }
}
