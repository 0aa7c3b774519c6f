/*
 * Encodes every written byte with SboxCipher.INSTANCE before passing it to the target stream, so
 * it mirrors DecodingInputStream. The array writes encode the caller's buffer in place, leaving it
 * holding encoded bytes after the call.
 */
package app.control;

import java.io.IOException;
import java.io.OutputStream;

public final class EncodingOutputStream extends OutputStream {
    private OutputStream target;

    public EncodingOutputStream(OutputStream target) {
        this.target = target;
    }
    @Override
    public final void close() throws IOException {
        if(target != null) {
            target.close();
        }
        super.close();
    }

    @Override
    public final void write(int b) throws IOException {
        // Masking turns the signed value into a table index from 0 to 255; for example, -1 becomes
        // 255.
        target.write(SboxCipher.INSTANCE.tables.forward[b & 0xff]);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        // Only the range from off to off+len is encoded, so bytes outside it are left unchanged.
        for (int i = 0; i < len; i++)
            b[off + i] = SboxCipher.INSTANCE.encodeByte(b[off + i]);
        target.write(b, off, len);
    }

    @Override
    public final void write(byte[] b) throws IOException {
        for (int i = 0; i < b.length; i++)
            b[i] = SboxCipher.INSTANCE.encodeByte(b[i]);
        target.write(b);
    }

    @Override
    public final void flush() throws IOException {
        // Nothing is buffered here, so flushing just passes through to the target.
        target.flush();
    }
}
