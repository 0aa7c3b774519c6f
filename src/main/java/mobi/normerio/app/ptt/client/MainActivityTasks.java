package mobi.normerio.app.ptt.client;

/**
 * Holds no members; the runnables are ShowInSessionTask, ShowIdleTask and RefreshTapToTalkTask.
 */
public final class MainActivityTasks {
}
