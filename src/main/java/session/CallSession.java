/*
 * Holds call state as a single enum instance and starts a voice session. startSession alerts the
 * user according to preferences, points UdpSocketManager at the peer and opens its socket, then
 * runs a SessionTask on its own worker thread. isActive reads that task's running flag, so a
 * session counts as active until the task's loop ends. The volatile transmitting flag is polled by
 * the SessionTask thread to switch between sending and receiving.
 */
package session;

import android.media.AudioManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.normerio.lib.audio.NotificationSounds;

public enum CallSession {

	INSTANCE;
	
	/**
	 * Must be set before startSession, which calls setMode on it.
	 */
	public volatile AudioManager audioManager = null;
	
	public int sessionId;
	public boolean started = false;
	public String remoteHost = null;
	public boolean hostKnown = false;

	public volatile boolean transmitting = false;

	public volatile boolean speakerphone = false;

	public SessionTask sessionTask;
	public ExecutorService sessionExecutor;
	
	public final void startSession(int sessionId, String destinationIp, int destinationPort, boolean shouldMuteCaller_, boolean audioOnSpeaker) throws java.net.SocketException, java.net.UnknownHostException {
		// A request made while a task is still running is not started, and the current session
		// keeps going.
		if (isActive()) {
			new StringBuilder("in session ").append(this.sessionId).append(", rejecting session ").append(sessionId);
		}
		else {
			speakerphone = audioOnSpeaker;
			this.sessionId = sessionId;
			audioManager.setMode(AudioManager.MODE_NORMAL);
			NotificationSounds sounds = NotificationSounds.getInstance();
			try {
				Boolean vibrate = sounds.pref.getBoolean("vibration", false);
				Boolean customRingtone = sounds.pref.getBoolean("customringtone", false);
				if (vibrate) {
					// Android vibration pattern: start at once, buzz 700 ms, pause 500 ms, buzz
					// 700 ms; -1 plays it once without repeating.
					long[] pattern = {0L, 700L, 500L, 700L};
					sounds.vibrator.vibrate(pattern, -1);
				}
				if (customRingtone) {
					if (sounds.ringtone != null) {
						sounds.ringtone.play();
					}
				}
				else {
					// Without a custom ringtone, the "activate" preference picks a named alert,
					// compared case-insensitively; a name that matches none plays no sound.
					String alert = sounds.pref.getString("activate", "DoorBell");
					if (alert.compareToIgnoreCase("doorbell") == 0) {
						sounds.playSound(1);
					}
					if (alert.compareToIgnoreCase("clink") == 0) {
						sounds.playSound(2);
					}
					if (alert.compareToIgnoreCase("chirp") == 0) {
						sounds.playSound(7);
					}
				}
			} catch (Exception e) {
				// A failure in any alert step is swallowed here, so the socket and task below
				// still start.
				new StringBuilder("Exception while playing ringtone ").append(e);
			}
			
			// The destination has to be stored first, because openSocket connects to whatever host
			// and port were set last.
			UdpSocketManager.INSTANCE.setDestination(destinationIp, destinationPort);
			UdpSocketManager.INSTANCE.openSocket();
			
			sessionTask = new SessionTask(shouldMuteCaller_);
			sessionExecutor = Executors.newSingleThreadExecutor();
			sessionExecutor.execute(sessionTask);
			// The worker ends with the task
			sessionExecutor.shutdown();
			
			new StringBuilder("started session ").append(this.sessionId).append(" at ").append(destinationIp).append(":").append(destinationPort);
		}
	}
	
	/**
	 * Records the peer host and marks it known; nothing here clears hostKnown again.
	 */
	public final void setRemoteHost(String host) {
		this.remoteHost = host;
		this.hostKnown = true;
	}
	
	public final boolean isActive() {
		return sessionTask != null && sessionTask.running;
	}
	
}
