package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.link.ControlRxTxListener;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.*;

public class ProtoBufTransportTest {
    private static final ControlRxTxListener QUIET = new ControlRxTxListener() {
        public void onWarning(String message, Throwable cause) { }
        public void onError(String message, Throwable cause) { }
        public void onDiscarded(String message, Throwable cause) { throw new AssertionError(message, cause); }
    };

    private static final GlobalizedNumber A = new GlobalizedNumber("us", "6505550101");
    private static final GlobalizedNumber B = new GlobalizedNumber("de", "301234567");
    private static final GlobalizedNumber FB = new GlobalizedNumber("fb", "100004");

    /** Every message type MessageCodec knows is written on one socket and read back unchanged on the other. */
    @Test
    public void everyMessageCrossesTheSocketUnchangedAndEndOfStreamBreaksTheLink() throws Exception {
        ChatMessage chat = new ChatMessage();
        chat.msgId = -17; chat.from = A; chat.to = new GlobalizedNumber[] {B, FB}; chat.message = "hi ünï";
        chat.mediaType = 2; chat.url = "u"; chat.previewUrl = "pu"; chat.browserUrl = "bu"; chat.browserPreviewUrl = "bpu";
        chat.length = 5; chat.previewSize = 6; chat.attachmentSize = 7; chat.previewExt = "jpg"; chat.attachmentExt = "amr";
        chat.location = new ChatMessage.GeoPoint(48.1, -11.5); chat.liveAvatarUrl = "la"; chat.specialFlag = 2;
        chat.ignoringUnknownMediaType = true; chat.isWallPost = true; chat.senderDisplayName = "Ann";
        chat.attachedMsgId = 99; chat.resend = true;
        CallRoute route = new CallRoute(); route.routeId = -1; route.caller = B; route.callee = A;
        StatsMessage stats = new StatsMessage();
        stats.visible = true; stats.count = 1; stats.limit = 2; stats.offset = 3; stats.width = 4; stats.height = 5;
        stats.depth = 6; stats.scale = 7; stats.retries = 8; stats.timeout = 9;
        StatusUpdate status = new StatusUpdate(); status.online = true; status.state = 3; status.muted = true; status.listening = true;
        Roster accepted = new Roster(); accepted.mode = 12; accepted.label = "127.0.0.1"; accepted.limit = 4000; accepted.members = new String[0];
        Roster rejected = new Roster(); rejected.enabled = false; rejected.members = new String[] {"de#301234567", "us#1"};
        ConnectRequest join = new ConnectRequest(); join.requestId = 12; join.source = A;
        join.destinations = new GlobalizedNumber[] {A, B}; join.host = "127.0.0.1"; join.port = 4000;
        RegistrationMessage reg = new RegistrationMessage(); reg.number = A;
        reg.clientId = "id"; reg.description = "d"; reg.model = "m"; reg.product = "p";
        reg.display = "b"; reg.brand = "br"; reg.clientVersion = "1.0"; reg.registrationId = "c2dm";
        NameUpdate name = new NameUpdate(); name.enabled = true; name.name = "tmp";
        List<TiklMessage> sent = Arrays.asList(chat, route, new Ping(-17), new GroupAssignment(A, new GlobalizedNumber[] {B, FB}),
                new Token("client", 3),
                new EntryList(Arrays.asList(new EntryList.ListEntry("get", "put", "view"), new EntryList.ListEntry("g2", "p2", "v2")), true),
                stats, status, new SessionRequest(A, new String[] {"301234567", "6505550199"}),
                new SessionRequest(A, new GlobalizedNumber[] {B, FB}), accepted, rejected, join,
                new Handoff(12, A, B), new Pong(12), reg, name, new Notice(20, 1, "upload"),
                new PeerPair(A, B), new FlaggedPeerPair(A, FB, true));

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket accepted_ = server.accept()) {
            ProtoBufTransport out = new ProtoBufTransport(client, QUIET);
            ProtoBufTransport in = new ProtoBufTransport(accepted_, QUIET);
            out.openStreams(false);
            in.openStreams(false);
            for (TiklMessage msg : sent) {
                out.send(msg);
            }
            for (TiklMessage msg : sent) {
                assertEquals(dump(msg), dump(in.receive()));
            }
            out.shutdown();
            assertThrows(SocketException.class, in::receive);
        }
    }

    /** Requests of the same source and time differ when their destinations or groups do. */
    @Test
    public void sessionRequestsCompareTheirDestinationsAndGroups() {
        SessionRequest toB = new SessionRequest(A, new GlobalizedNumber[] {B}), toFb = new SessionRequest(A, new GlobalizedNumber[] {FB});
        SessionRequest groupB = new SessionRequest(A, new String[] {"b"}), groupC = new SessionRequest(A, new String[] {"c"});
        toFb.timeStamp = groupB.timeStamp = groupC.timeStamp = toB.timeStamp;
        assertNotEquals(toB, toFb);
        assertNotEquals(groupB, groupC);
        assertNotEquals(toB, groupB);
        toFb.destinations[0] = B;
        groupC.group[0] = "b";
        assertEquals(toB, toFb);
        assertEquals(groupB, groupC);
    }

    /** All public instance fields, deeply, as text. */
    private static String dump(Object o) throws IllegalAccessException {
        if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof GlobalizedNumber) {
            return String.valueOf(o);
        }
        StringBuilder text = new StringBuilder(o.getClass().getSimpleName()).append('{');
        if (o instanceof Object[] || o instanceof List) {
            for (Object element : o instanceof List ? ((List<?>) o).toArray() : (Object[]) o) {
                text.append(dump(element)).append(',');
            }
        } else {
            for (Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    text.append(f.getName()).append('=').append(dump(f.get(o))).append(',');
                }
            }
        }
        return text.append('}').toString();
    }
}
