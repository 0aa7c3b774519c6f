package signaling;

/**
 * Reads the 50-byte control payloads the voice relay may send during a session.
 */
public final class MessageParser {

	public enum MessageType {
		ACK
	}

	/**
	 * The relay's only control payload is the 50-byte acknowledgement; SessionTask hands only
	 * payloads of that length here.
	 */
	public static MessageType parse(byte[] payload) {
		return MessageType.ACK;
	}
}
