package mobi.normerio.lib.ui;

/**
 * Something that shows a list and reloads it when the list has changed.
 */
public interface Refreshable {
	void refresh();
}
