/*
 * Session request from a source number to either a group of names or a list of destination
 * numbers. Each constructor fills one target and leaves the other null, and equals and toString
 * extend the base message's.
 */
package mobi.normerio.lib.wire.control;

import java.util.Arrays;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class SessionRequest extends TiklMessage {

    /**
     * Both constructors overwrite this placeholder, so a constructed request holds exactly the
     * source it was given, even null.
     */
    public GlobalizedNumber source = new GlobalizedNumber("us", "You forgot to initialize SessionReqM.Source");
    public GlobalizedNumber[] destinations;
    public String[] group;

    /**
     * Group form: destinations stays null.
     */
    public SessionRequest(GlobalizedNumber source, String[] group) {
        this.source = source;
        this.group = group;
    }

    /**
     * Destination form: group stays null.
     */
    public SessionRequest(GlobalizedNumber source, GlobalizedNumber[] destinations) {
        this.source = source;
        this.destinations = destinations;
    }

    /**
     * Base fields and source must match, plus the group arrays, element by element, and, when this
     * request has no group, the destination arrays too. A null source throws here.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o instanceof SessionRequest) {
            SessionRequest that = (SessionRequest) o;
            // A non-null, matching group is enough: two requests with the same source, timestamp
            // and group {"ops"} are equal even if one also has destinations set.
            if (super.equals(o) &&
                    this.source.equals(that.source) &&
                    this.group != null && Arrays.equals(this.group, that.group)) {
                return true;
            }
            // When both groups are null, Arrays.equals treats them as equal and the destination
            // arrays decide.
            if (super.equals(o) &&
                    this.source.equals(that.source) &&
                    Arrays.equals(this.group, that.group) &&
                    Arrays.equals(this.destinations, that.destinations)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        // Arrays.toString renders a null array as "null", so the unset target prints that way.
        return super.toString() +
                ", source:" + this.source +
                ", group:" + Arrays.toString(group) +
                ", globalizedDestination:" + Arrays.toString(destinations);
    }
}
