/*
 * Maps each byte through a forward lookup table before it goes on the wire and through a backward
 * table after it comes off it. The tables are indexed by the unsigned byte value, so each needs
 * 256 entries, and a round trip only restores the byte when the backward table is the inverse of
 * the forward one.
 */
package mobi.normerio.lib.net.transport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class DataDecorator {

  private final int[] controlToWireDict;
  private final int[] controlFromWireDict;  
  
  public DataDecorator(int [] fdict, int[] bdict) {
    controlToWireDict = fdict;
    controlFromWireDict = bdict;
  }

  static int unsignedByte2int(byte b) {
      return b & 0xFF;
  }

  static byte int2signedByte(int i) {
      return (byte)(i & 0xFF);
  }


  byte decorate(byte data) {
    return int2signedByte(controlToWireDict[unsignedByte2int(data)]);
  }

  byte undecorate(byte data) {
    return int2signedByte(controlFromWireDict[unsignedByte2int(data)]);
  }

  /**
   * The int forms index the table directly, so data must already be in 0..255 or an
   * ArrayIndexOutOfBoundsException is thrown.
   */
  int decorate(int data) {
    return controlToWireDict[data];
  }

  int undecorate(int data) {
    return controlFromWireDict[data];
  }

  public byte[] decorateByteArray(byte[] originalByteArray) {
    byte[] decoratedBytes = new byte[originalByteArray.length];
    for (int i = 0; i < originalByteArray.length; i++) {
      decoratedBytes[i] = decorate(originalByteArray[i]);
    }
    return decoratedBytes;
  }

  /**
   * Prints a random forward table and its inverse: if fdict holds d at position i, bdict[d] is set
   * to i.
   */
  public static void main(String[] args) {

    ArrayList<Integer> fdict = new ArrayList<Integer>();
    for (int i = 0; i < 256; ++i) fdict.add(i);
    Collections.shuffle(fdict);
    System.out.println(fdict.toString());
    int[] bdict = new int[256];
    int d, i = 0;
    for (Integer dd : fdict) {
      d = dd;
      bdict[d] = i++;
    }
    System.out.println();
    System.out.println(Arrays.toString(bdict));
  }

}
