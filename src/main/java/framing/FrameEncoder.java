/*
 * Packs a payload behind a fixed header into a fresh array on every call, reading the current
 * session id from CallSession each time.
 */
package framing;

import session.CallSession;

/**
 * Builds media datagrams for the voice relay. The 10-byte header holds the session id (4 bytes),
 * the frame type (2), a sequence number counted per encoder (2) and the payload length (2), all
 * big-endian; receivers skip it and tell packets apart by the payload length.
 */
public final class FrameEncoder {

	private static final int HEADER_LENGTH = 10;

	/**
	 * Sent as two bytes, so it counts from 0 to 0xFFFF and wraps to 0; Java's short overflow to
	 * -32768 keeps the same bits.
	 */
	private short sequence = 0;

	public final EncodedFrame encode(EncodedFrame.FrameType type, byte[] payload, short length) {
		byte[] data = new byte[HEADER_LENGTH + length];
		int sessionId = CallSession.INSTANCE.sessionId;
		data[0] = (byte) (sessionId >> 24);
		data[1] = (byte) (sessionId >> 16);
		data[2] = (byte) (sessionId >> 8);
		data[3] = (byte) sessionId;
		data[4] = (byte) (type.ordinal() >> 8);
		data[5] = (byte) type.ordinal();
		data[6] = (byte) (sequence >> 8);
		data[7] = (byte) sequence;
		data[8] = (byte) (length >> 8);
		data[9] = (byte) length;
		sequence++;
		// payload must hold at least length bytes, or arraycopy throws.
		System.arraycopy(payload, 0, data, HEADER_LENGTH, length);
		return new EncodedFrame(data, data.length);
	}
}
