package mobi.normerio.lib.wire.control;

public final class Notice extends TiklMessage {

	public int code;
    public int level;
	public String text;

	/**
	 * code and level are kept as given. text is never null once built.
	 */
	public Notice(int code, int level, String text) {
        this.code = code;
        this.level = level;

        // a missing text becomes an empty one
        if (text == null)
			this.text = "";
		else
			this.text = text;
	}
}
