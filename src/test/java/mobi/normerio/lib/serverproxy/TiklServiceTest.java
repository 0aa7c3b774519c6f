/*
 * Runs TiklService against two loopback servers the test starts: an HTTP one answering discovery
 * with key=value lines naming a TCP port, and a TCP one that parses each Envelope from the client,
 * queues it, and answers each StatsMessage with an online StatusUpdate. Events reach the test
 * through blocking queues polled with timeouts, in order: no discovery while the intro shows, then
 * discovery, a control link, a registration and a seen keep-alive; then, after a connectivity
 * broadcast and a second start, the old link closing and a new one opening with a fresh
 * registration.
 */
package mobi.normerio.lib.serverproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.control.MessageCodec;
import app.messages.Descriptors;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.wire.control.RegistrationMessage;
import mobi.normerio.lib.wire.control.StatsMessage;
import mobi.normerio.lib.wire.control.StatusUpdate;
import mobi.normerio.lib.wire.control.TiklMessage;

/**
 * The service's connection start against a small server on 127.0.0.1: HTTP discovery naming a TCP
 * control port, which reads the client's messages and answers each keep-alive. The connection
 * thread lives once per process (sandbox), so the steps run in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class TiklServiceTest {
	/**
	 * Request lines of discovery calls, each added after its reply is sent.
	 */
	private final BlockingQueue<String> discoveries = new LinkedBlockingQueue<>();
	/** "open", each message received, "closed". */
	private final BlockingQueue<Object> control = new LinkedBlockingQueue<>();
	/**
	 * Both bound to a free port on the loopback address; closed in closeServer.
	 */
	private ServerSocket http, tcp;
	/**
	 * Copy-on-write because the accept thread adds while closeServer iterates.
	 */
	private final List<Socket> links = new CopyOnWriteArrayList<>();

	/** Closes the server and its links, so the connection thread (shared by later tests) dials again. */
	@After
	public void closeServer() throws Exception {
		http.close();
		tcp.close();
		for (Socket s : links) {
			s.close();
		}
	}

	@Test
	public void connectsOnceTheIntroIsDoneAndRedialsAfterANetworkChange() throws Exception {
		startServer();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("showintro", true).putString("region_code", "us").commit();
		DeviceInfo.INSTANCE.init(app);
		DeviceInfo.setPhoneNumber("4155552671");

		ServiceController<TiklService> service = Robolectric.buildService(TiklService.class, new Intent());
		service.create().startCommand(0, 1);
		// Intro not done: nothing connects.
		assertNull(discoveries.poll(4, TimeUnit.SECONDS));

		// Only the preference changes here; discovery must then follow within 15 seconds.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showintro", false).commit();
		String request = discoveries.poll(15, TimeUnit.SECONDS);
		assertNotNull("no discovery request", request);
		// Only the request line's start is checked; the clientVersion value is not.
		assertTrue(request, request.startsWith("GET /api/v1.0?clientVersion="));
		assertEquals("open", control.poll(10, TimeUnit.SECONDS));
		assertEquals("us#4155552671", nextRegistration().number.toString());
		// Polled up to 10 seconds, 100 times 100 ms, since the answer arrives on the connection
		// thread.
		for (int i = 0; i < 100 && !ConnectionManager.keepAliveSeen; i++) {
			Thread.sleep(100);
		}
		assertTrue("keep-alive not answered", ConnectionManager.keepAliveSeen);

		// A network change, then the keep-alive start: the link is dropped and dialled again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		service.startCommand(0, 2);
		// nextOf skips anything queued before the named event, such as late keep-alives, so only
		// the order of closed then open is checked.
		assertEquals("closed", nextOf("closed"));
		assertEquals("open", nextOf("open"));
		assertEquals("us#4155552671", nextRegistration().number.toString());
	}

	/**
	 * Skips entries other than registrations, such as "open" or stats; fails if 10 seconds pass
	 * with nothing new.
	 */
	private RegistrationMessage nextRegistration() throws InterruptedException {
		for (Object o; (o = control.poll(10, TimeUnit.SECONDS)) != null; ) {
			if (o instanceof RegistrationMessage) {
				return (RegistrationMessage) o;
			}
		}
		throw new AssertionError("no registration");
	}

	/**
	 * Returns null on a 10-second gap, which makes the caller's assertEquals fail showing null.
	 */
	private Object nextOf(String event) throws InterruptedException {
		for (Object o; (o = control.poll(10, TimeUnit.SECONDS)) != null; ) {
			if (event.equals(o)) {
				return o;
			}
		}
		return null;
	}

	private void startServer() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = new ServerSocket(0, 5, lo);
		tcp = new ServerSocket(0, 5, lo);
		// Points discovery at the HTTP server through the discovery.url property, set before the
		// service is built.
		System.setProperty("discovery.url", "http://127.0.0.1:" + http.getLocalPort() + "/api/v1.0");
		thread(() -> {
			while (true) {
				try (Socket s = http.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
					String requestLine = in.readLine();
					// Skips the headers up to the blank line; only the request line is recorded.
					while (!in.readLine().isEmpty()) { }
					// Plain key=value lines: success, reason, and the host and port of the TCP
					// control server.
					byte[] body = ("success=true\nreason=OK\nhost=127.0.0.1\nport=" + tcp.getLocalPort())
							.getBytes(StandardCharsets.US_ASCII);
					OutputStream out = s.getOutputStream();
					// Content-Length is the body's byte count and Connection: close ends the
					// exchange; the socket closes when the try block ends.
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.write(body);
					out.flush();
					// Queued only after the reply is flushed, so a polled discovery means the
					// client had its answer.
					discoveries.add(requestLine);
				}
			}
		});
		thread(() -> {
			while (true) {
				Socket s = tcp.accept();
				links.add(s);
				// One reader thread per link, so a redial is accepted while the old link still
				// drains.
				thread(() -> {
					control.add("open");
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					try {
						// The loop ends when parseFrom returns null; however it ends, finally
						// queues "closed" and closes the socket.
						for (Descriptors.Envelope e; (e = Descriptors.Envelope.parseFrom(in)) != null; ) {
							TiklMessage msg = MessageCodec.toTiklMessage(e);
							control.add(msg);
							// Each stats message is answered with a StatusUpdate marked online,
							// the reply the client's keep-alive waits for.
							if (msg instanceof StatsMessage) {
								StatusUpdate answer = new StatusUpdate();
								answer.online = true;
								MessageCodec.toProtoMessage(answer).writeTo(out);
							}
						}
					} finally {
						control.add("closed");
						s.close();
					}
				});
			}
		});
	}

	interface Body {
		void run() throws Exception;
	}

	/**
	 * Daemon threads never keep the JVM alive; any exception, such as accept failing once
	 * closeServer closes its socket, ends the thread quietly.
	 */
	private static void thread(Body body) {
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				// server socket closed at the end of the test, or the client hung up
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
