/*
 * Sends one UDP packet holding our own number as text after a four-byte header. The number is the
 * Facebook one when the last group is a Facebook group, and the local number otherwise.
 */
package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.DatagramPacket;

import mobi.normerio.app.ptt.client.GroupStore;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;
import session.UdpSocketManager;
import app.social.FacebookManager;

public final class DiscoveryPacketSender {
  public static void sendNumberPacket() throws IOException {
    GlobalizedNumber from = null;
    if (GroupStore.getInstance().getLastGroup().isFacebook()) {
      from = FacebookManager.getInstance().getGlobalizedNumber();
    } else {
      from = DeviceInfo.INSTANCE.getLocalNumber();
    }
    String fromText = from.toString();
    // The length comes from the character count, and the copy takes that many bytes in the
    // platform default encoding; a 12-character number gives a 16-byte packet.
    byte[] packetData = new byte[4 + fromText.length()];
    packetData[0] = 15;
    packetData[1] = 0;
    packetData[2] = 0;
    packetData[3] = 15;
    System.arraycopy(
        fromText.getBytes(),
        0,
        packetData,
        4,
        fromText.length());
    DatagramPacket packet = new DatagramPacket(packetData, packetData.length);
    UdpSocketManager.INSTANCE.send(packet);
  }
}
