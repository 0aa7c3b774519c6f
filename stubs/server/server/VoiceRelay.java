// Stand-in for the program's server: the voice relay of one call session, on its own UDP port.
package server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mobi.normerio.lib.phone.GlobalizedNumber;

/**
 * Announce packets (0F 00 00 0F + "cc#number") bind a member to the address they came from and are
 * not passed on; every other datagram goes unchanged to the other bound members. After 30 s without
 * such a datagram the session ends, as the clients themselves time out after 30 s.
 */
final class VoiceRelay implements Runnable {
    private static final long IDLE_MILLIS = 30000;

    private final int sessionId;
    private final Set<String> members;
    private final ControlServer control;
    private final DatagramSocket socket;
    private final Map<String, SocketAddress> bound = new ConcurrentHashMap<>();

    VoiceRelay(int sessionId, Set<String> members, ControlServer control) throws SocketException {
        this.sessionId = sessionId;
        this.members = members;
        this.control = control;
        socket = new DatagramSocket(new InetSocketAddress(StandInServer.HOST, 0));
        socket.setSoTimeout(1000);
    }

    int port() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        long lastMedia = System.currentTimeMillis();
        try {
            while (System.currentTimeMillis() - lastMedia < IDLE_MILLIS) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                int length = packet.getLength();
                if (length > 4 && buffer[0] == 15 && buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 15) {
                    String number = new String(buffer, 4, length - 4, StandardCharsets.US_ASCII);
                    try {
                        number = ControlServer.key(GlobalizedNumber.parse(number));
                    } catch (RuntimeException e) {
                        // kept as sent
                    }
                    if (members.contains(number) && !packet.getSocketAddress().equals(bound.put(number, packet.getSocketAddress()))) {
                        System.out.println("session " + sessionId + ": " + number + " at " + packet.getSocketAddress());
                    }
                    continue;
                }
                lastMedia = System.currentTimeMillis();
                for (SocketAddress member : bound.values()) {
                    if (!member.equals(packet.getSocketAddress())) {
                        socket.send(new DatagramPacket(buffer, length, member));
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("session " + sessionId + ": relay failed " + e);
        } finally {
            socket.close();
            control.sessionEnded(sessionId, members);
        }
    }
}
