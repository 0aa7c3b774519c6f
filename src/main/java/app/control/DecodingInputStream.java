/*
 * Wraps an input stream and decodes every byte it yields through a ByteSubstitution, one byte in,
 * one byte out. Both read paths pull from the source and pass the result through the cipher.
 * Single reads go through decodeInt and array reads go through decodeByte, so the two methods must
 * agree for the stream to be consistent. Counts, end-of-stream and closing come straight from the
 * source.
 */
package app.control;

import java.io.IOException;
import java.io.InputStream;

/** An input stream which decodes bytes by means of a {@link ByteSubstitution}. */
public final class DecodingInputStream extends java.io.InputStream {
    /** The {@link ByteSubstitution} used. */

    private final ByteSubstitution cipher;

    /** The {@link InputStream} which is to be decrypted */
    private final java.io.InputStream source;

    /** Creates a new decoding stream with the given {@link ByteSubstitution} and {@link InputStream}.
     * @param cipher the cipher used in decryption
     * @param source the stream being decoded
     */
    public DecodingInputStream(ByteSubstitution cipher, java.io.InputStream source) {
        // Neither argument is checked here, so a null cipher or source fails only on first use.
        this.cipher = cipher;
        this.source = source;
    }

    /**
     * Closes the stream. Overrides {@link InputStream#close()}
     * @throws IOException if failed
     */
    @Override
    public final void close() throws IOException {
       // The null check lets close run without failing on a stream built with a null source.
       if (source != null) {
           source.close();
       }
       super.close();
    }

    /**
     * Reads a single byte. Overrides {@link InputStream#read()}
     * @return the decoded byte read or -1 at the end of the stream
     * @throws IOException if failed
     */
    @Override
    public final int read() throws IOException {
        // The source returns 0 to 255 or -1, so a byte value such as 200 reaches the cipher as the
        // int 200, not as the signed byte -56.
        int b = source.read();
        // -1 is kept as the end marker and is never passed to the cipher.
        return (b != -1) ? cipher.decodeInt(b) : -1;
    }

    /**
     * Reads a portion of this stream
     * @param b array that the bytes are written to
     * @param off the offset in the array to begin copying to
     * @param len the maximum number of bytes to read
     * @return number of bytes read or -1 at the end of the stream
     * @throws IOException if failed
     */
    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        // Decoding happens in place in the caller's array, after the source has filled it.
        int n = source.read(b, off, len);
        if (n != -1) {
            // Only the n bytes actually read, from off to off+n-1, are decoded, and n may be 0;
            // the rest of the array is left untouched.
            for (int i = 0; i < n; i++)
                b[off + i] = this.cipher.decodeByte(b[off + i]);
        }
        return n;
    }

    /**
     * Reads multiple bytes from the stream. Overrides {@link InputStream#read(byte[])}
     * @param b the byte array which the bytes are to be written to
     * @return the number of bytes read or -1 at the end of the stream
     * @throws IOException if failed
     */
    @Override
    public final int read(byte[] b) throws IOException {
        // Delegating keeps a single decoding path for array reads.
        return read(b, 0, b.length);
    }

    /**
     * Returns the number of bytes that can be read without blocking. Overrides {@link InputStream#available()}
     * @return number of bytes in stream available
     * @throws IOException if failed
     */
    @Override
    public final int available() throws IOException {
        // Decoding maps each byte to exactly one byte, so the source's count is also the decoded
        // count.
        return source.available();
    }
}
