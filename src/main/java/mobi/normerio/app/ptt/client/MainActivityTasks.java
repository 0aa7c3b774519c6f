package mobi.normerio.app.ptt.client;

/**
 * Holds no members; the runnables are the MainActivityTask classes.
 */
public final class MainActivityTasks {
}
