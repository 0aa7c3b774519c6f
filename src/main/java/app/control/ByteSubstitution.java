/*
 * Contract for reversing a byte substitution, for signed bytes and for unsigned read values.
 */
package app.control;

public interface ByteSubstitution {
    byte decodeByte(byte b);
    int decodeInt(int b);
}
