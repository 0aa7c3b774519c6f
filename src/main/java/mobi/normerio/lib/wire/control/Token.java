package mobi.normerio.lib.wire.control;

/**
 * value and expiry are fixed at construction, and equals ignores both.
 */
public final class Token extends TiklMessage {

    public final String value;
    public final int expiry;

    public Token(String value, int expiry) {
        this.value = value;
        this.expiry = expiry;
    }
}
