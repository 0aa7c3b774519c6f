/*
 * Runs one voice session on a dedicated thread over the UDP socket held by UdpSocketManager. run
 * sends discovery packets and schedules keep-alive and ping bursts, then loops while running. When
 * CallSession's transmitting flag is set, it records, encodes and sends audio frames; otherwise
 * receiveAudio plays incoming frames until the flag changes. Received packets are classified by
 * their length after a 10-byte header. An exception or about 30 s without packets clears running,
 * after which run stops the timers, closes the socket, shows the idle UI and logs how many audio
 * frames were played.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.analytics.UsageTracker;

import framing.EncodedFrame;
import framing.FrameEncoder;

import signaling.MessageParser;

import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.ShowInSessionTask;
import mobi.normerio.app.ptt.client.RefreshTapToTalkTask;
import mobi.normerio.app.ptt.client.ShowIdleTask;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.ToastHelper;
import mobi.normerio.lib.audio.NotificationSounds;
import mobi.normerio.lib.audio.SpeexVoiceEngine;
import mobi.normerio.lib.net.DiscoveryPacketSender;

public final class SessionTask implements Runnable {

	/**
	 * The packet is reused for every send; sendFrame swaps its data for each frame's bytes, so
	 * this 128-byte size does not limit frame length.
	 */
	private byte[] sendBuffer = new byte[128];
	private DatagramPacket sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length);
	
	/**
	 * All-zero payload sent when a transmission ends; receiveAudio on the other side recognises it
	 * by its 55-byte length.
	 */
	private byte[] silenceFrame = new byte[55];
	
	private DatagramSocket socket;
	private SessionTimers timers;

	/**
	 * Serves both as the 65-byte payload sent when a transmission starts and as the receive buffer
	 * in waitForControl.
	 */
	private byte[] controlBuffer = new byte[65];
	private DatagramPacket controlPacket = new DatagramPacket(controlBuffer, controlBuffer.length);
	
	/**
	 * Drops incoming audio until this side transmits for the first time; run clears it on the
	 * first transmission.
	 */
	private boolean muteCaller;
	
	/**
	 * Cleared on any fatal error or long silence; CallSession.isActive reads it from another
	 * thread.
	 */
	public volatile boolean running = true;

	private FrameEncoder encoder = new FrameEncoder();
	
	private int reconnectCount = 0;

	@SuppressWarnings("unused")
	private long lastAckTime = System.currentTimeMillis();

	/**
	 * Counts 29-byte audio frames actually played, and is reported in the CallEnd event.
	 */
	private int inPacketCount = 0;
	
	public SessionTask(boolean shouldMuteCaller) {
		this.muteCaller = shouldMuteCaller;
		new StringBuilder("SessionTask constructed, shouldMuteCaller_ is ").append(this.muteCaller);
	}
	
	@Override
	public final void run() {
		reconnectCount = 0;
		inPacketCount = 0;
		MainActivity instance = MainActivity.instance;
		if (instance != null) {
			instance.runOnUiThread(new ShowInSessionTask(instance));
		}
		socket = UdpSocketManager.INSTANCE.getSocket();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		
		timers = new SessionTimers();
		SendPacketTask sendTask = new SendPacketTask(timers);

		// immediate packets
		for (int i = 0; i < 5; ++i) {
			try {
				DiscoveryPacketSender.sendNumberPacket();
			} catch (IOException e) {
			}
		}

		// keep alive packets
		timers.keepAliveExecutor = Executors.newScheduledThreadPool(1);
		// Keep-alives go out every 200 ms starting at 200 ms, and StopKeepAliveTask ends them at 3
		// s, so about 15 packets are sent.
		timers.keepAliveFuture = timers.keepAliveExecutor.scheduleAtFixedRate(sendTask, 200, 200, TimeUnit.MILLISECONDS);
		timers.keepAliveExecutor.schedule(new StopKeepAliveTask(timers), 3, TimeUnit.SECONDS);
		
		// ping packets
		timers.pingExecutor = Executors.newScheduledThreadPool(1);
		// Pings go out at 2, 22 and 42 s; StopPingTask cancels the schedule at 45 s, so three
		// pings are sent.
		timers.pingFuture = timers.pingExecutor.scheduleAtFixedRate(sendTask, 2, 20, TimeUnit.SECONDS);
		timers.pingExecutor.schedule(new StopPingTask(timers), 45, TimeUnit.SECONDS);
		
		while (running) {
			boolean txmitting = CallSession.INSTANCE.transmitting; 
			if (txmitting) {
				// This 65-byte frame is the length receiveAudio on the peer treats as talk
				// starting, which primes its player.
				sendFrame(encoder.encode(EncodedFrame.FrameType.DATA_AUDIO_AMR_NB, controlBuffer, (short) controlBuffer.length));
				muteCaller = false;
				
				SpeexVoiceEngine voiceEngine = new SpeexVoiceEngine();
				try {
					// A 5 ms timeout keeps waitForControl from stalling the recording loop.
					socket.setSoTimeout(5);
					voiceEngine.startRecording();
					
					// continually record
					int counter = 0;
					int intervals = 0;
					while (running && CallSession.INSTANCE.transmitting) {
						byte[] buffer = voiceEngine.readAndEncode();
						sendFrame(encoder.encode(EncodedFrame.FrameType.DATA_AUDIO_AMR_NB, buffer, (short) buffer.length));
						// Pending packets are checked every 100 frames (counter 0, 100, 200, ...);
						// on the 30th check, at counter 2900, the tap-to-talk view is refreshed
						// once.
						if (counter % 100 == 0) {
							intervals += 1;
							if (intervals == 30) {
								MainActivity activity = MainActivity.instance;
								activity.runOnUiThread(new RefreshTapToTalkTask(activity));
							}
							waitForControl();
						}
						counter += 1;
					}
				} catch (Exception e) {
					running = false;
				} finally {
					// Recording stops whether the loop ended normally or by exception, before the
					// closing silence frame goes out.
					voiceEngine.stopRecording();
				}
				sendFrame(encoder.encode(EncodedFrame.FrameType.DATA_AUDIO_AMR_NB, silenceFrame, (short) silenceFrame.length));
			}
			else {
				receiveAudio();
			}
		}
		
		// Shutting down both executors here covers sessions that end before the 3 s and 45 s stop
		// tasks have run.
		timers.keepAliveFuture.cancel(true);
		timers.keepAliveExecutor.shutdownNow();
		timers.pingFuture.cancel(true);
		timers.pingExecutor.shutdownNow();
		
		if(socket!=null) socket.close();

		instance = MainActivity.instance;
		if (instance != null) {
			instance.runOnUiThread(new ShowIdleTask(instance));
		}
		// Analytics failures are swallowed so they cannot affect teardown.
		UsageTracker tracker = UsageTracker.INSTANCE;
		int packetCount = inPacketCount;
		if (tracker.analytics != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putInt("inpacketcount", packetCount);
				tracker.analytics.logEvent("CallEnd", bundle);
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Plays incoming frames until running clears or transmitting turns on; with a 100 ms socket
	 * timeout, each empty read counts as 100 ms of silence.
	 */
	private void receiveAudio() {
		int packetLength = 0;
		int frameLength = 0;
		int emptyReads = 0;
		byte[] packetBuffer = new byte[65000];
		byte[] frameBuffer = new byte[31 - 2];
		DatagramPacket packet = new DatagramPacket(packetBuffer, packetBuffer.length);
		SpeexVoiceEngine voiceEngine = new SpeexVoiceEngine();
		try {
			socket.setSoTimeout(100);
			voiceEngine.startPlayer();
			int counter = 0;
			while(running && !CallSession.INSTANCE.transmitting) {
				try {
					// The length must be reset before each receive, because receive shrinks it to
					// the last packet's size.
					packet.setLength(packetBuffer.length);
					socket.receive(packet);
					emptyReads = 0;
					packetLength = packet.getLength();
					if (counter % 100 == 0) {
						new StringBuilder("Frame: ").append(counter).append(" Len: ").append(packetLength)
								.append(" bytes from ").append(packet.getAddress()).append(":")
								.append(packet.getPort());
					}
					counter += 1;
					
					if (muteCaller) {
						if (counter % 100 == 0) {
							new StringBuilder("Frame: ").append(counter).append(" muted");
						}
					}
					else {
						byte[] packetData = packet.getData();
						// Strips the 10-byte header; for example, a 39-byte packet gives a 29-byte
						// AMR frame.
						frameLength = packetLength - 10;
						
						if(frameLength==29) { // AMR frame
							System.arraycopy(packetData, 10, frameBuffer, 0, frameLength);
							voiceEngine.decodeAndPlay(frameBuffer);
							inPacketCount += 1;
						}
						else if (frameLength == 65) {
							// A 65-byte frame marks the peer starting to talk, so the player is
							// primed before the optional beep.
							voiceEngine.primePlayer();
							NotificationSounds sounds = NotificationSounds.getInstance();
							if (sounds.pref.getBoolean("incomingaudiobeep", true)) {
								sounds.playSound(5);
							}
						}
						else if (frameLength == 55) {
							// A 55-byte frame matches the silence frame the peer sends when it
							// stops.
							NotificationSounds sounds = NotificationSounds.getInstance();
							if (sounds.pref.getBoolean("incomingaudiobeep", true)) {
								sounds.playSound(5);
							}
						}
						else if (frameLength == 50) { // ack
							handleControl(packetData, frameLength);
						}
					}
				} catch (PortUnreachableException e) {
					// A port-unreachable error reconnects after 50 ms and does not count toward
					// reconnectCount.
					emptyReads += 1;
					Thread.sleep(50);
					reconnect();
				} catch (SocketTimeoutException e) {
					voiceEngine.primePlayerShort();
					emptyReads += 1;
					// At 100 ms per timeout, 30 and 60 empty reads mean 3 s and 6 s of silence. A
					// reconnect is tried at each, at most twice per session, since reconnectCount
					// is reset only in run.
					if (reconnectCount < 2
						&& (emptyReads * 100 == 3000 || emptyReads * 100 == 6000)) {
						reconnect();
						reconnectCount += 1;
					}
					// After 301 consecutive empty reads, just over 30 s, the session ends.
					if (emptyReads * 100 > 30000) { // wait 30s
						running = false;
					}
				}
			}
		} catch (Exception e) {
			running = false;
		} finally {
			voiceEngine.stopPlayer();
		}
	}
	
	/**
	 * @param packetData from socket
	 * @param frameLength number of bytes after the 10-byte header
	 */
	private void handleControl(byte[] packetData, int frameLength) {
		try {
			// Copies only the payload after the header so MessageParser sees frameLength bytes; a
			// recognised ACK updates lastAckTime, and any parse error is ignored.
			byte[] frameData = new byte[frameLength];
			System.arraycopy(packetData, 10, frameData, 0, frameLength);
			MessageParser.MessageType type = MessageParser.parse(frameData);
			if (type == MessageParser.MessageType.ACK) {
				lastAckTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			// eat it
		}
	}
	
	/**
	 * Reads pending packets while sending; warns the user when the peer talks at the same time.
	 */
	private void waitForControl() {
		// Tries at most five reads, and the first timeout or other error ends the loop, so with
		// the 5 ms timeout set in run it returns within milliseconds when nothing is pending. A
		// 29-byte frame shows the toast, then an optional 50 ms vibration, and returns at once.
		int len = 0;
		String msg = null;
		for (int i = 0; i < 5; ++i) {
			try {
				controlPacket.setLength(controlBuffer.length);
				socket.receive(controlPacket);

				len = controlPacket.getLength();
				len -= 10;
				
				if (len == 50) { // ack
					handleControl(controlPacket.getData(), len);
				}
				else if (len == 29) { // audio packet
					MainActivity instance = MainActivity.instance;
					msg = instance.getString(R.string.simul_talk_detected);
					ToastHelper.showToast(instance.background.getContext(), msg, Toast.LENGTH_SHORT);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.instance);
					if (prefs.getBoolean("simulTalkVibrate", false)) {
						Vibrator vibrator = (Vibrator) MainActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(50);
					}

					return;
				}
			} catch (Exception e) {
				// eat it
				break;
			}
		}
	}
	
	private final void sendFrame(final EncodedFrame frame) {
		try {
			// setData points the reusable packet at the frame's buffer and length; a send error is
			// printed and the caller carries on.
			sendPacket.setData(frame.data, 0, frame.length);
			socket.send(sendPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the socket with a fresh one connected to the same stored destination and sends
	 * three discovery packets; an IOException propagates to receiveAudio.
	 */
	private void reconnect() throws IOException {
		UdpSocketManager.INSTANCE.openSocket();
		socket = UdpSocketManager.INSTANCE.getSocket();
		DiscoveryPacketSender.sendNumberPacket();
		DiscoveryPacketSender.sendNumberPacket();
		DiscoveryPacketSender.sendNumberPacket();
	}
	
}
