package session;

/**
 * Outcome of a session request: granted, no answer from the server, or turned down with an invite
 * recommendation.
 */
public enum CallResult {
	SUCCESS, NO_RESPONSE, RECOMMENDED
}
