/*
 * Single-method interface through which an implementer gets told via onFinished.
 */
package mobi.normerio.lib.ui;

public interface Callback {
	public void onFinished();
}
