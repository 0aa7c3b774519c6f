package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class Handoff extends TiklMessage {

    public final int status;
    public final GlobalizedNumber from;
    public final GlobalizedNumber to;

    /**
     * The state argument is kept as status. Neither number is checked for null.
     */
    public Handoff(int state, GlobalizedNumber from, GlobalizedNumber to) {
        status = state;
        this.from = from;
        this.to = to;
    }
}
