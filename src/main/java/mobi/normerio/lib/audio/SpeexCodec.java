/*
 * Wraps a Speex encoder and decoder pair that is used one frame at a time. open must run before
 * encode or decode, and close drops both objects. decode returns the number of samples produced,
 * and ampdecode multiplies those samples by an integer gain with clipping.
 */
package mobi.normerio.lib.audio;

import java.io.StreamCorruptedException;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

public class SpeexCodec {
	
	// The codec is the pure-Java Speex of org.xiph.speex: narrowband, 8000 Hz, mono.
	private SpeexEncoder encoder;
	private SpeexDecoder decoder;
	
	public int open(int quality) {
		encoder = new SpeexEncoder();
		encoder.init(0, quality, 8000, 1);
		decoder = new SpeexDecoder();
		// The last argument turns on the decoder's perceptual enhancement.
		decoder.init(0, 8000, 1, true);
		return 0;
	}
	public int encode(short[] frame ,int offset, byte[] bytes, int size) {
		// The output is zeroed first, so bytes past the encoded length are 0; the return value is
		// that encoded length.
		java.util.Arrays.fill(bytes, (byte) 0);
		encoder.processData(frame, offset, size);
		return encoder.getProcessedData(bytes, 0);
	}
    public void close() {
		encoder = null;
		decoder = null;
    }
    public int decode(byte[] bytes,short[] shorts, int size) {
		try {
			decoder.processData(bytes, 0, size);
		} catch (StreamCorruptedException e) {
			return 0;
		}
		return decoder.getProcessedData(shorts, 0);
    }
    public int ampdecode(byte[] bytes,short[] shorts, int size, int boost) {
		int n = decode(bytes, shorts, size);
		for (int i = 0; i < n; i++) {
			// Clipped to the 16-bit range: 20000 with boost 2 gives 40000, which is stored as
			// 32767.
			shorts[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, shorts[i] * boost));
		}
		return n;
    }
}
