/*
 * Root of the control messages: each instance records a version constant, a device type and its
 * construction time in milliseconds. Equality and toString are built on device type and timestamp.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;

public class TiklMessage implements Serializable {

    public static final int PROTOCOL_VERSION = 0;
    public static final String DEVICE_TYPE = "";

    public final int version = PROTOCOL_VERSION;
    public String deviceType;
    public long timeStamp = 0L;
    static final long serialVersionUID = 1L; 

    public TiklMessage() {
        this.deviceType = DEVICE_TYPE;
        // Taking the clock here means two messages of the same device type built in the same
        // millisecond compare equal.
        this.timeStamp = System.currentTimeMillis();
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof TiklMessage) {
            TiklMessage that = (TiklMessage) o;
            // Any two instances of any subclass match on these two fields alone; a null deviceType
            // throws NullPointerException here.
            return this.deviceType.equals(that.deviceType) && this.timeStamp == that.timeStamp;
        }
        return false;
    }

    @Override
    public String toString() {
        return "deviceType:" + this.deviceType + ",timeStamp:" + this.timeStamp;
    }
}
