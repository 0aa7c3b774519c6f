/*
 * A checked exception with an optional message; it adds nothing to Exception.
 */
package mobi.normerio.lib.phone;

@SuppressWarnings("serial")
public final class NumberException extends Exception {

	public NumberException() {
		super();
	}

	public NumberException(String message) {
		super(message);
	}

}
