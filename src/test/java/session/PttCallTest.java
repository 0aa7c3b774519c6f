/*
 * Runs the real client under Robolectric against servers the test hosts on loopback: HTTP
 * discovery named by the discovery.url property, a TCP control server read through
 * ProtoBufTransport, and a UDP relay socket. connect seeds preferences and a one-peer group,
 * starts TiklService and MainActivity, and waits until the connection that registered ME is known.
 * Each test then presses the talk button or sends on client and checks received or the relay, and
 * endSession waits for CallSession to go idle. The statics are shared with the server threads
 * across all tests.
 */
package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import app.control.ProtoBufTransport;
import mobi.normerio.app.ptt.client.GroupStore;
import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.OneTiklGroup;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.lib.wire.control.ConnectRequest;
import mobi.normerio.lib.wire.control.Handoff;
import mobi.normerio.lib.wire.control.Pong;
import mobi.normerio.lib.wire.control.RegistrationMessage;
import mobi.normerio.lib.wire.control.Roster;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.normerio.lib.wire.control.TiklMessage;
import thread.ControlRxTxLogger;

/**
 * Calls between this client and a peer played by the test: a discovery answer, the control socket
 * (through the app's own ProtoBufTransport) and the voice relay's UDP socket, all on 127.0.0.1.
 * The connection thread lives once per process, so the servers stay up for the whole class.
 */
@RunWith(RobolectricTestRunner.class)
public class PttCallTest {
	/**
	 * On the wire both appear as region, '#' and number, e.g. "us#2015550123", the form the
	 * assertions compare against.
	 */
	static final String ME = "2015550123", PEER = "2015550124";
	static ServerSocket http, tcp;
	/**
	 * Its port reaches the client as Roster.limit or ConnectRequest.port; receives time out after
	 * 10 s, except during the drain in connect.
	 */
	static DatagramSocket relay;
	/** The control connection on which this client registered. */
	static volatile ProtoBufTransport client;
	/**
	 * Filled only by the reader thread of client's connection, in arrival order, and cleared in
	 * each connect so earlier messages are dropped.
	 */
	static final BlockingQueue<TiklMessage> received = new LinkedBlockingQueue<>();

	Application app;
	MainActivity activity;

	@Before
	public void connect() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// commit() writes before returning, unlike apply(), so TiklService and MainActivity
		// started below read ME and region "us".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showintro", false)
				.putString("phone_number", ME).putString("region_code", "us").commit();
		HashMap<String, String> peer = new HashMap<>();
		peer.put(PEER, "Bob");
		// A one-member group holding PEER, made the last group;
		// holdingTalkCallsTheGroupAndSendsVoiceToTheRelay checks that SessionRequest.group is
		// exactly [PEER].
		GroupStore.getInstance().addGroup(new OneTiklGroup("Bob", peer, false));
		GroupStore.getInstance().setLastGroupName("Bob");
		if (http == null) {
			startServers();
		}
		ConnectionManager.getInstance().context = app;
		Robolectric.buildService(TiklService.class, new Intent()).create().startCommand(0, 1);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both values are set on other threads, client by a server reader thread when ME's
		// registration arrives, so they are polled while the main looper idles.
		waitFor("connection", () -> client != null && CallSession.INSTANCE.started, 45);
		received.clear();
		relay.setSoTimeout(1); // drop what an earlier session left at the relay
		try {
			while (true) {
				relay.receive(new DatagramPacket(new byte[1500], 1500));
			}
		} catch (SocketTimeoutException e) {
			relay.setSoTimeout(10000);
		}
		// 20 ms of a tone per read, as a microphone delivers it
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// The sleep paces reads at real time, so voice reaches the relay at speech rate
				// rather than as fast as reads are asked for.
				sleep(20);
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (4000 * Math.sin(i * 0.35));
				}
				return size;
			}
		});
	}

	@After
	public void endSession() throws Exception {
		// Stops the session through CallSession's flags rather than the talk button; waitFor fails
		// the test if the session is still active after 5 s.
		ShadowAudioRecord.clearSource();
		CallSession.INSTANCE.transmitting = false;
		if (CallSession.INSTANCE.sessionTask != null) {
			CallSession.INSTANCE.sessionTask.running = false;
		}
		waitFor("session end", () -> !CallSession.INSTANCE.isActive(), 5);
	}

	@Test
	public void holdingTalkCallsTheGroupAndSendsVoiceToTheRelay() throws Exception {
		press(MotionEvent.ACTION_DOWN);
		SessionRequest request = next(SessionRequest.class);
		assertEquals("us#" + ME, request.source.toString());
		assertEquals(Arrays.asList(PEER), Arrays.asList(request.group));
		Roster accept = new Roster();
		// 41 is the id the Pong(41) below ends; label and limit give the relay's host and port,
		// where the voice must then arrive.
		accept.mode = 41;
		accept.label = "127.0.0.1";
		accept.limit = relay.getLocalPort();
		client.send(accept);

		// the announce packet with our number, then the start marker and Speex frames (10-byte header)
		assertEquals("us#" + ME, new String(Arrays.copyOfRange(receiveAtRelay(4 + 13).getData(), 4, 17)));
		// Packets are told apart by length: 10 + 65 is the start marker, 10 + 29 a Speex frame
		// and, after release, 10 + 55 the end marker; datagrams of other lengths between them are
		// skipped.
		receiveAtRelay(10 + 65);
		receiveAtRelay(10 + 29);
		assertTrue(CallSession.INSTANCE.isActive());
		press(MotionEvent.ACTION_UP);
		receiveAtRelay(10 + 55);

		client.send(new Pong(41));
		waitFor("session end after Pong", () -> !CallSession.INSTANCE.isActive(), 5);
	}

	@Test
	public void unknownNumbersGetTheInviteDialog() throws Exception {
		press(MotionEvent.ACTION_DOWN);
		next(SessionRequest.class);
		Roster reject = new Roster();
		// enabled false with PEER in members refuses the call, which must lead to the invite
		// dialog rather than a session.
		reject.enabled = false;
		reject.members = new String[] {"us#" + PEER};
		client.send(reject);
		waitFor("invite dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.invite_title), shadowOf(dialog).getTitle().toString());
		press(MotionEvent.ACTION_UP);
		assertTrue(!CallSession.INSTANCE.isActive());
	}

	@Test
	public void anIncomingCallIsAckedAndPlayedUntilPong() throws Exception {
		join(42);

		Handoff ack = next(Handoff.class);
		assertEquals(42, ack.sessionId);
		assertEquals("us#" + PEER, ack.from.toString());
		assertEquals("us#" + ME, ack.to.toString());
		Intent[] started = new Intent[1];
		waitFor("MainActivity started for the call", () -> {
			// Drains all started activities and keeps the last one that has an Incoming extra,
			// since other starts may be queued as well.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; started[0] = i.hasExtra("Incoming") ? i : started[0]) { }
			return started[0] != null;
		}, 10);
		assertEquals(PEER, started[0].getStringExtra("Incoming"));
		waitFor("main screen in session", () -> MainActivity.sessionActive, 10);
		assertTrue(CallSession.INSTANCE.speakerphone);

		// the peer talks: start marker, Speex frames, end marker, sent to where the announce came from
		SocketAddress callee = receiveAtRelay(4 + 13).getSocketAddress();
		for (int length : new int[] {65, 29, 29, 29, 55}) {
			// Zero-filled datagrams with a 10-byte header each: a 65-byte start marker, three
			// 29-byte frames and a 55-byte end marker.
			relay.send(new DatagramPacket(new byte[10 + length], 10 + length, callee));
		}
		Thread.sleep(300);
		assertTrue("session ended while playing", CallSession.INSTANCE.isActive());

		client.send(new Pong(42));
		waitFor("main screen idle", () -> !MainActivity.sessionActive, 10);
		assertTrue(!CallSession.INSTANCE.isActive());
	}

	/** Without a valid own number (registration skips it) an incoming call still rings and plays. */
	@Test
	public void anIncomingCallReachesADeviceWithoutAValidNumber() throws Exception {
		// Cleared after connect has registered ME, so client is still the connection to send the
		// join on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phone_number", "").commit();
		join(43);
		waitFor("main screen in session", () -> MainActivity.sessionActive, 10);
		client.send(new Pong(43));
		waitFor("main screen idle", () -> !MainActivity.sessionActive, 10);
		sleep(3000); // the client drops a join within 3 s of the last as a duplicate
	}

	/** The server asks this client to join the peer's call to its own number. */
	private void join(int requestId) throws Exception {
		// requestId comes back as the Handoff's sessionId and is the id the closing Pong names;
		// host and port aim the call's voice at the relay.
		ConnectRequest join = new ConnectRequest();
		join.requestId = requestId;
		join.source = new GlobalizedNumber("us", PEER);
		join.destinations = new GlobalizedNumber[] {new GlobalizedNumber("us", ME)};
		join.host = "127.0.0.1";
		join.port = relay.getLocalPort();
		client.send(join);
	}

	private void press(int action) {
		View talk = activity.findViewById(R.id.talkbutton);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@SuppressWarnings("unchecked")
	private static <T> T next(Class<T> type) throws InterruptedException {
		// Each poll waits up to 12 s; messages of other types are consumed and lost, and the
		// AssertionError comes once the queue stays empty that long.
		for (TiklMessage m; (m = received.poll(12, TimeUnit.SECONDS)) != null; ) {
			if (type.isInstance(m)) {
				return (T) m;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Skips other datagrams (announces, frames) until one of the given length, within 10 s. */
	private static DatagramPacket receiveAtRelay(int length) throws Exception {
		// The deadline only bounds a run of datagrams of other lengths; a receive that waits out
		// the socket's 10 s throws SocketTimeoutException instead of the AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
			relay.receive(p);
			if (p.getLength() == length) {
				return p;
			}
		}
		throw new AssertionError("no " + length + "-byte datagram at the relay");
	}

	private static void waitFor(String what, BooleanSupplier condition, int seconds) {
		// The condition is first checked without idling; each later check follows a run of the
		// main looper, the timeout check and a 50 ms sleep, so UI work posted to the looper
		// happens while the test waits.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void startServers() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = new ServerSocket(0, 5, lo);
		tcp = new ServerSocket(0, 5, lo);
		relay = new DatagramSocket(0, lo);
		relay.setSoTimeout(10000);
		System.setProperty("discovery.url", "http://127.0.0.1:" + http.getLocalPort() + "/api/v1.0");
		daemon(() -> {
			while (true) {
				try (Socket s = http.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads header lines up to the blank one without looking at the request, so
					// every request gets the same reply.
					while (!in.readLine().isEmpty()) { }
					byte[] body = ("success=true\nreason=OK\nhost=127.0.0.1\nport=" + tcp.getLocalPort()).getBytes();
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
					out.write(body);
				}
			}
		});
		daemon(() -> {
			while (true) {
				ProtoBufTransport transport = new ProtoBufTransport(tcp.accept(), new ControlRxTxLogger("test"));
				transport.openStreams(false);
				daemon(() -> {
					while (true) {
						TiklMessage m = transport.receive();
						// Only a registration carrying ME makes its connection client; a later one
						// with ME moves client to the newer connection.
						if (m instanceof RegistrationMessage && ME.equals(((RegistrationMessage) m).number.phoneNumber_)) {
							client = transport;
						}
						// The registration itself is queued too; null reads and messages from
						// other connections are dropped.
						if (m != null && transport == client) {
							received.add(m);
						}
					}
				});
			}
		});
	}

	interface Body {
		void run() throws Exception;
	}

	private static void daemon(Body body) {
		Thread t = new Thread(() -> {
			try {
				// Any exception, such as a closed socket in accept or receive, ends the thread
				// silently; as a daemon it never keeps the JVM from exiting.
				body.run();
			} catch (Exception e) {
				// the client hung up
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
