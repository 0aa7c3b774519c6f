package push;

/**
 * Push message kinds, as named by the "PushType" extra of a push.
 */
public final class PushMessage {
	public enum PushType {
		MISSED_CALL, MISSED_CHAT, FRIEND_JOINED, SYSTEM
	}
}
