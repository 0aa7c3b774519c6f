/*
 * Mutable message pairing a caller number with a callee number under an integer route id.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class CallRoute extends TiklMessage {

    public GlobalizedNumber caller;

    public GlobalizedNumber callee;

    public int routeId;
}
