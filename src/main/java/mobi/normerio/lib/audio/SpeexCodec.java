package mobi.normerio.lib.audio;

public class SpeexCodec {
	
	// Loads the native codec library.
	static {
		System.loadLibrary("one_jni");
	}
	
	public native int open(int quality);
	/**
	 * Callers pass 160-sample frames here; SpeexVoiceEngine always encodes with size 160.
	 */
	public native int encode(short[] frame ,int offset, byte[] bytes, int size);
    public native void close();
    public native int decode(byte[] bytes,short[] shorts, int size);
    public native int ampdecode(byte[] bytes,short[] shorts, int size, int boost);
}
