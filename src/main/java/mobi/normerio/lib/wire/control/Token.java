package mobi.normerio.lib.wire.control;

/**
 * value and urlCount are fixed at construction, and equals ignores both.
 */
public final class Token extends TiklMessage {

    public final String value;
    public final int urlCount;

    public Token(String value, int urlCount) {
        this.value = value;
        this.urlCount = urlCount;
    }
}
