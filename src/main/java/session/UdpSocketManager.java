/*
 * Owns the single UDP socket used for a session, with each instance method synchronized on the
 * enum instance. setDestination stores the peer. openSocket replaces any current socket with a new
 * one connected to that peer, so a reconnect reuses the stored address.
 */
package session;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public enum UdpSocketManager {

	INSTANCE;
	
	private DatagramSocket socket;
	
	private String host;
	private int port;
	
	public final synchronized void setDestination(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	public final synchronized DatagramSocket getSocket() {
		return socket;
	}

	/**
	 * Skips the send silently when no socket has been opened yet.
	 */
	public final synchronized void send(DatagramPacket packet) throws IOException {
		if (socket != null) {
			socket.send(packet);
		}
	}
	
	private synchronized void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
				// Reset only after close succeeds, so a failing close leaves the old reference in
				// place.
				socket = null;
			} catch (Exception e) {
				new StringBuilder("Exception while closing udp socket ").append(e.getMessage());
			}
		}
	}
	
	public final synchronized void openSocket() {
		try {
			this.closeSocket();
			final String host = this.host;
			final int port = this.port;
			final int timeout = 100;
			DatagramSocket newSocket = new DatagramSocket();
			newSocket.connect(InetAddress.getByName(host), port);
			new StringBuilder("Connected UDP Socket ").append(host).append(":").append(port);
			socket = newSocket;
			// SessionTask's receive loop counts empty reads in units of this 100 ms timeout.
			socket.setReceiveBufferSize(200000);
			socket.setSoTimeout(timeout);
		} catch (Throwable t) {
			// Checked errors such as UnknownHostException pass through unchanged, even though
			// openSocket declares none.
			throw sneakyThrow(t);
		}
	}

	// rethrows checked exceptions without wrapping them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
