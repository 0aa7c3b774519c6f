// Stand-in for the program's server: the control connection. Each message is one length-delimited
// Envelope, read and written with the project's own ProtoBufTransport, without the cipher.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.control.ProtoBufTransport;
import app.link.ControlRxTxListener;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.CallRoute;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ConnectRequest;
import mobi.normerio.lib.wire.control.EntryList;
import mobi.normerio.lib.wire.control.Handoff;
import mobi.normerio.lib.wire.control.Notice;
import mobi.normerio.lib.wire.control.Ping;
import mobi.normerio.lib.wire.control.Pong;
import mobi.normerio.lib.wire.control.RegistrationMessage;
import mobi.normerio.lib.wire.control.Roster;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.normerio.lib.wire.control.StatsMessage;
import mobi.normerio.lib.wire.control.StatusUpdate;
import mobi.normerio.lib.wire.control.TiklMessage;
import mobi.normerio.lib.wire.control.Token;

/** Registers numbers, sets up calls, routes chat and its acks, and hands out upload slots. */
final class ControlServer implements Runnable {
    /** Every number registered since start ("cc#number", normalized), for friend matching. */
    static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();

    /**
     * Listening socket with a backlog of 50, bound to the given address as soon as the constructor
     * runs.
     */
    private final ServerSocket server;
    /**
     * Maps each registered number key to the connection that registered it. One connection can
     * hold several keys, and a later registration of the same key from another connection replaces
     * the entry.
     */
    private final Map<String, Connection> online = new ConcurrentHashMap<>();
    /**
     * Messages for keys that are not online, kept in arrival order and flushed when that key
     * registers. Nothing else drops them.
     */
    private final Map<String, List<TiklMessage>> waiting = new ConcurrentHashMap<>();
    /**
     * incrementAndGet is applied before use, so the first session id is 1001.
     */
    private final AtomicInteger sessionIds = new AtomicInteger(1000);

    ControlServer(int port, InetAddress address) throws IOException {
        server = new ServerSocket(port, 50, address);
    }

    int port() {
        // With port 0 the system picks a free port, so this reports the port actually bound.
        return server.getLocalPort();
    }

    @Override
    public void run() {
        // Accepts forever, one thread per client named after its remote port. A failed accept is
        // logged and the loop goes on.
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(new Connection(socket), "control " + socket.getPort()).start();
            } catch (IOException e) {
                System.out.println("control: accept failed " + e);
            }
        }
    }

    /** The normalized "cc#number" of a number, or its plain form when it does not normalize. */
    static String key(GlobalizedNumber number) {
        String normalized = GlobalizedNumber.formatOrEmpty(number.countryCode_, number.phoneNumber_);
        return normalized.isEmpty() ? number.toString() : normalized;
    }

    /** Sends to the number's connection, or keeps the message until the number registers. */
    private void deliver(String number, TiklMessage msg) {
        // A message to a number that is offline is not lost: it waits in the queue until handle
        // sees that number register.
        Connection connection = online.get(number);
        if (connection != null) {
            connection.send(msg);
        } else {
            waiting.computeIfAbsent(number, k -> new ArrayList<>()).add(msg);
        }
    }

    /** Called by a relay that has been idle too long: every member still online is told the session ended. */
    void sessionEnded(int sessionId, Set<String> members) {
        System.out.println("session " + sessionId + ": idle, ended");
        for (String member : members) {
            // Members that are offline are skipped, and nothing is queued for them, unlike
            // deliver. A Pong carrying the session id marks the end.
            Connection connection = online.get(member);
            if (connection != null) {
                connection.send(new Pong(sessionId));
            }
        }
    }

    /**
     * Splits the invited numbers into those online now and those not. A relay is started only if
     * at least one invited number is online, and the caller gets one Roster per outcome, accepted
     * first.
     */
    private void call(Connection caller, SessionRequest request) throws IOException {
        String source = key(request.source);
        Set<String> destinations = new LinkedHashSet<>();
        // An explicit destination list takes precedence over group names.
        if (request.destinations != null) {
            for (GlobalizedNumber destination : request.destinations) {
                destinations.add(key(destination));
            }
        } else {
            for (String name : request.group) {
                // A '#' at index 2 means the name is already in "cc#number" form, e.g. "44#7700".
                // Otherwise it is read as a national number in the caller's country code.
                destinations.add(name.length() > 2 && name.charAt(2) == '#' ? key(GlobalizedNumber.parse(name))
                        : key(new GlobalizedNumber(request.source.countryCode_, name)));
            }
        }
        // The set has already merged duplicates. Removing the caller keeps them from inviting
        // themselves.
        destinations.remove(source);
        List<String> reachable = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        // Every invited number, online or not, parsed back from its key. The same array goes to
        // each joiner.
        GlobalizedNumber[] participants = new GlobalizedNumber[destinations.size()];
        int i = 0;
        for (String destination : destinations) {
            participants[i++] = GlobalizedNumber.parse(destination);
            (online.containsKey(destination) ? reachable : unknown).add(destination);
        }
        if (!reachable.isEmpty()) {
            int sessionId = sessionIds.incrementAndGet();
            // The relay gets the joiners plus the caller, and hands this set back to sessionEnded
            // when it goes idle.
            Set<String> members = new LinkedHashSet<>(reachable);
            members.add(source);
            VoiceRelay relay = new VoiceRelay(sessionId, members, this);
            new Thread(relay, "relay " + sessionId).start();
            Roster accepted = new Roster();
            // In this reply, mode carries the session id, label the relay host and limit the
            // relay's UDP port.
            accepted.mode = sessionId;
            accepted.label = StandInServer.HOST;
            accepted.limit = relay.port();
            accepted.members = new String[0];
            caller.send(accepted);
            for (String member : reachable) {
                // Each joiner gets the same session id and relay endpoint. deliver queues the
                // request if that member went offline after the check above.
                ConnectRequest join = new ConnectRequest();
                join.requestId = sessionId;
                join.source = request.source;
                join.destinations = participants;
                join.transport = "UDP";
                join.host = StandInServer.HOST;
                join.port = relay.port();
                deliver(member, join);
            }
            System.out.println("session " + sessionId + ": " + source + " -> " + reachable + " on udp " + relay.port());
        }
        if (!unknown.isEmpty()) {
            // Lists the invited keys that were not online, with enabled set to false.
            Roster rejected = new Roster();
            rejected.enabled = false;
            rejected.members = unknown.toArray(new String[0]);
            caller.send(rejected);
            System.out.println("call from " + source + ": not registered " + unknown);
        }
    }

    /**
     * Runs on the sending connection's own thread, so calls for different connections run at the
     * same time over the shared concurrent maps.
     */
    private void handle(Connection connection, TiklMessage msg) throws IOException {
        if (msg instanceof RegistrationMessage) {
            String number = key(((RegistrationMessage) msg).number);
            // Recorded on the connection so its cleanup can drop this key from online when it
            // closes.
            connection.numbers.add(number);
            online.put(number, connection);
            // Entries are never removed, even after the connection closes.
            REGISTERED.add(number);
            System.out.println("registered " + number);
            // remove takes the queue away before sending, so each kept message is sent once, in
            // arrival order.
            List<TiklMessage> kept = waiting.remove(number);
            if (kept != null) {
                for (TiklMessage m : kept) {
                    connection.send(m);
                }
            }
        } else if (msg instanceof StatsMessage) {
            StatusUpdate status = new StatusUpdate();
            status.online = true;
            // Counts keepalives on this connection: 1 for the first StatsMessage, then 2, 3 and so
            // on.
            status.state = ++connection.keepAlives;
            connection.send(status);
        } else if (msg instanceof SessionRequest) {
            call(connection, (SessionRequest) msg);
        } else if (msg instanceof Handoff) {
            Handoff handoff = (Handoff) msg;
            System.out.println("session " + handoff.sessionId + ": joined by " + handoff.to);
        } else if (msg instanceof ChatMessage) {
            ChatMessage chat = (ChatMessage) msg;
            // Acknowledges the chat to the sender by msgId before it is passed on.
            connection.send(new Ping(chat.msgId));
            Set<String> recipients = new LinkedHashSet<>();
            for (GlobalizedNumber to : chat.to) {
                recipients.add(key(to));
            }
            // The sender gets no copy of their own message, and a recipient listed twice gets one.
            recipients.remove(key(chat.from));
            for (String recipient : recipients) {
                deliver(recipient, chat);
            }
            System.out.println("chat " + chat.msgId + ": " + chat.from + " -> " + recipients);
        } else if (msg instanceof CallRoute) {
            CallRoute ack = (CallRoute) msg;
            // A routeId of -1 is dropped. Any other value is forwarded to the callee, or queued
            // until the callee registers.
            if (ack.routeId != -1) {
                deliver(key(ack.callee), ack);
            }
        } else if (msg instanceof Token) {
            List<EntryList.ListEntry> entries = new ArrayList<>();
            // One new slot per requested URL, with the same URL in all three fields of the entry.
            // A urlCount of zero or less gives an empty list.
            for (int i = 0; i < ((Token) msg).urlCount; i++) {
                String url = StandInServer.newSlot();
                entries.add(new EntryList.ListEntry(url, url, url));
            }
            connection.send(new EntryList(entries, false));
        } else if (msg instanceof Notice) {
            Notice notice = (Notice) msg;
            System.out.println("notice " + notice.code + "/" + notice.level + " " + notice.text);
        } else {
            System.out.println("ignored " + msg.getClass().getSimpleName());
        }
    }

    /** One client's control connection; it may register several numbers. */
    private final class Connection implements Runnable, ControlRxTxListener {
        /**
         * Numbers registered over this connection, removed from online when the connection ends.
         */
        final Set<String> numbers = ConcurrentHashMap.newKeySet();
        final ProtoBufTransport transport;
        /**
         * Changed only by handle on this connection's own thread.
         */
        int keepAlives;

        Connection(Socket socket) {
            transport = new ProtoBufTransport(socket, this);
        }

        /**
         * Also called from other connections' threads through deliver and sessionEnded. A failed
         * write shuts the transport down instead of throwing to the caller.
         */
        void send(TiklMessage msg) {
            try {
                transport.send(msg);
            } catch (IOException e) {
                transport.shutdown();
            }
        }

        @Override
        public void run() {
            try {
                transport.openStreams(false);
                while (transport.getSocket() != null) {
                    TiklMessage msg = transport.receive();
                    if (msg != null) {
                        // Null messages are skipped, and reading goes on while the transport still
                        // holds a socket.
                        handle(this, msg);
                    }
                }
            } catch (Throwable e) {
                System.out.println("control: connection of " + numbers + " closed (" + e + ")");
            } finally {
                transport.shutdown();
                for (String number : numbers) {
                    // The two-argument remove drops the key only while it still maps to this
                    // connection, so a number that has since registered from another connection
                    // stays online.
                    online.remove(number, this);
                }
            }
        }

        @Override
        public void onWarning(String message, Throwable cause) {
        }

        @Override
        public void onError(String message, Throwable cause) {
            System.out.println("control: " + message + cause);
        }

        @Override
        public void onDiscarded(String message, Throwable cause) {
            System.out.println("control: " + message + cause);
        }
    }
}
