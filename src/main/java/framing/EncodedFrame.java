/*
 * Holds one encoded media datagram as the bytes to send and their count.
 */
package framing;

/**
 * One media datagram as built by FrameEncoder: a 10-byte header followed by the payload. The first
 * length bytes of data are sent.
 */
public final class EncodedFrame {

	/**
	 * The constant's ordinal is written into header bytes 4 and 5, so its position is its wire
	 * value.
	 */
	public enum FrameType {
		DATA_AUDIO_AMR_NB
	}

	public final byte[] data;
	public final int length;

	EncodedFrame(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}
}
