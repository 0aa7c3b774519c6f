/*
 * Supplies the single byte substitution used for data-plane traffic, delegating every call to a
 * DataDecorator built from the two tables below. buildSessionControlPacket uses it to encode a
 * serialized protobuf message, wraps the result in a SessionControlFrame tagged with the session
 * id and returns it as a UDP datagram.
 */
package mobi.normerio.lib.net.transport;

import com.google.protobuf.GeneratedMessage;

import java.net.DatagramPacket;

import mobi.normerio.lib.wire.data.MediaFrame;
import mobi.normerio.lib.wire.data.SessionControlFrame;

public enum DataPlaneDataDecorator implements DataDecoratorInterface {
  /**
   * An enum constant gives one shared instance created once by the JVM, so every caller uses the
   * same tables.
   */
  INSTANCE;

  /**
   * Forward table: the index is the plain byte value and the entry is the wire value. It and
   * fromWireDict must each hold 256 entries, and each must be the inverse of the other for
   * undecorate to restore what decorate produced.
   */
  int[] toWireDict = {65, 207, 46, 142, 69, 220, 86, 4, 123, 175, 101, 183, 3,
      29, 164, 40, 53, 153, 177, 228, 190, 132, 193, 25, 138, 15, 225, 92, 205,
      172, 244, 216, 39, 231, 139, 239, 128, 75, 95, 114, 166, 247, 154, 191, 224,
      249, 36, 238, 168, 102, 250, 63, 111, 149, 47, 107, 215, 180, 243, 211,
      122, 133, 22, 167, 125, 99, 188, 212, 192, 9, 227, 162, 121, 120, 203, 178,
      5, 26, 143, 234, 104, 217, 160, 41, 219, 210, 240, 194, 35, 197, 52, 171, 248,
      67, 19, 185, 137, 88, 98, 57, 0, 37, 182, 200, 186, 45, 27, 242, 77, 21, 254,
      12, 112, 43, 84, 222, 209, 213, 131, 235, 145, 255, 136, 54, 108, 201, 236,
      109, 187, 105, 116, 97, 113, 100, 73, 156, 94, 176, 82, 189, 18, 141, 174, 130,
      62, 106, 184, 13, 49, 91, 51, 76, 70, 38, 158, 20, 72, 118, 155, 48, 161, 124,
      199, 78, 56, 196, 208, 151, 55, 79, 16, 157, 129, 198, 134, 147, 206, 11, 30,
      170, 195, 2, 6, 202, 32, 58, 103, 23, 68, 28, 74, 1, 230, 31, 71, 34, 159, 181,
      96, 59, 233, 179, 140, 237, 241, 83, 135, 252, 126, 146, 226, 165, 90, 7, 173,
      218, 245, 253, 127, 152, 119, 81, 42, 80, 89, 93, 44, 232, 229, 66, 144, 64, 246,
      150, 87, 60, 17, 251, 148, 204, 24, 117, 33, 50, 110, 115, 223, 10, 8, 169, 85,
      221, 14, 61, 214, 163};
  int[] fromWireDict = {100, 191, 181, 12, 7, 76, 182, 213, 248, 69, 247, 177, 111,
      147, 252, 25, 170, 236, 140, 94, 155, 109, 62, 187, 240, 23, 77, 106, 189, 13,
      178, 193, 184, 242, 195, 88, 46, 101, 153, 32, 15, 83, 222, 113, 226, 105, 2, 54,
      159, 148, 243, 150, 90, 16, 123, 168, 164, 99, 185, 199, 235, 253, 144, 51, 231, 0,
      229, 93, 188, 4, 152, 194, 156, 134, 190, 37, 151, 108, 163, 169, 223, 221, 138, 205,
      114, 250, 6, 234, 97, 224, 212, 149, 27, 225, 136, 38, 198, 131, 98, 65, 133, 10, 49,
      186, 80, 129, 145, 55, 124, 127, 244, 52, 112, 132, 39, 245, 130, 241, 157, 220, 73, 72,
      60, 8, 161, 64, 208, 218, 36, 172, 143, 118, 21, 61, 174, 206, 122, 96, 24, 34, 202, 141,
      3, 78, 230, 120, 209, 175, 238, 53, 233, 167, 219, 17, 42, 158, 135, 171, 154, 196, 82, 160,
      71, 255, 14, 211, 40, 63, 48, 249, 179, 91, 29, 214, 142, 9, 137, 18, 75, 201, 57, 197, 102,
      11, 146, 95, 104, 128, 66, 139, 20, 43, 68, 22, 87, 180, 165, 89, 173, 162, 103, 125, 183, 74,
      239, 28, 176, 1, 166, 116, 85, 59, 67, 117, 254, 56, 31, 81, 215, 84, 5, 251, 115, 246, 44, 26,
      210, 70, 19, 228, 192, 33, 227, 200, 79, 119, 126, 203, 47, 35, 86, 204, 107, 58, 30, 216, 232,
      41, 92, 45, 50, 237, 207, 217, 110, 121};

  /**
   * Declared after both tables, so they are already set when the constructor runs; moving this
   * field above them would pass null arrays. DataDecorator keeps the array references, so changing
   * their elements later changes the mapping.
   */
  private final DataDecorator decorator = new DataDecorator(toWireDict,
      fromWireDict);

  @Override
  public byte decorate(byte data) {
    return decorator.decorate(data);
  }

  @Override
  public byte undecorate(byte data) {
    return decorator.undecorate(data);
  }

  @Override
  public int decorate(int data) {
    return decorator.decorate(data);
  }

  @Override
  public int undecorate(int data) {
    return decorator.undecorate(data);
  }

  @Override
  public byte[] decorateByteArray(byte[] originalByteArray) {
    return decorator.decorateByteArray(originalByteArray);
  }

  public static DatagramPacket buildSessionControlPacket(int sessionId,
      GeneratedMessage sessionControlFromServer) {
    // Only the message bytes pass through the decorator here, before framing.
    byte[] originalByteArray = sessionControlFromServer.toByteArray();
    byte[] decoratedByteArray = INSTANCE.decorateByteArray(originalByteArray);
    MediaFrame hbFrame = new SessionControlFrame(sessionId, decoratedByteArray);
    // The packet is built without a destination, so it must be sent on a connected DatagramSocket
    // or given an address first; its length is the frame's total size rather than the raw array
    // length.
    return new DatagramPacket(hbFrame.asRawBytes(), 0, hbFrame.getTotalSize());
  }
}
