// Stand-in for the program's server, which is not part of the project: discovery, media store and
// friend matching over HTTP, the control connection (ControlServer) and the voice relay (VoiceRelay).
// Listens on 127.0.0.1 only.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import hashing.NumberHasher;

/**
 * Usage: StandInServer [httpPort [controlPort]], defaults 8080 and 8081. The HTTP port serves
 * discovery (any path), /media/ (upload slots: PUT stores, GET returns) and /friends (POST).
 */
public final class StandInServer {
    static final String HOST = "127.0.0.1";

    /** Upload slots handed out on the control connection, and what was uploaded to them. */
    static final Set<String> SLOTS = ConcurrentHashMap.newKeySet();
    static final Map<String, byte[]> MEDIA = new ConcurrentHashMap<>();
    static String mediaBase;

    private static final Pattern BATCH = Pattern.compile("\"batch\"\\s*:\\s*(\\d+)");
    private static final Pattern VALUES = Pattern.compile("\"values\"\\s*:\\s*\\[([^\\]]*)\\]");

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int controlPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        InetAddress loopback = InetAddress.getByName(HOST);
        mediaBase = "http://" + HOST + ":" + httpPort + "/media/";

        ControlServer control = new ControlServer(controlPort, loopback);
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", ex -> reply(ex, 200, ("success=true\nreason=OK\nhost=" + HOST + "\nport="
                + control.port() + "\n").getBytes(StandardCharsets.US_ASCII)));
        http.createContext("/media/", StandInServer::media);
        http.createContext("/friends", StandInServer::friends);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        new Thread(control, "control").start();
        System.out.println("stand-in server: http " + HOST + ":" + httpPort + ", control " + HOST + ":" + control.port());
        System.out.println("client properties: -Ddiscovery.url=http://" + HOST + ":" + httpPort + "/api/v1.0 -Dfriends.url=http://"
                + HOST + ":" + httpPort + "/friends");
    }

    /** A fresh upload slot; its URL is used both to upload and to download. */
    static String newSlot() {
        String id = UUID.randomUUID().toString();
        SLOTS.add(id);
        return mediaBase + id;
    }

    private static void media(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/media/".length());
        if ("PUT".equals(ex.getRequestMethod()) && SLOTS.contains(id)) {
            MEDIA.put(id, readAll(ex.getRequestBody()));
            System.out.println("media: stored " + id);
            reply(ex, 200, new byte[0]);
        } else if ("GET".equals(ex.getRequestMethod()) && MEDIA.containsKey(id)) {
            reply(ex, 200, MEDIA.get(id));
        } else {
            reply(ex, 404, new byte[0]);
        }
    }

    /** {me, refresh, batch, values:[hash...]} -> {batch, values:[1 or 0 per hash]}. */
    private static void friends(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Matcher batch = BATCH.matcher(body);
        Matcher values = VALUES.matcher(body);
        if (!"POST".equals(ex.getRequestMethod()) || !batch.find() || !values.find()) {
            reply(ex, 400, new byte[0]);
            return;
        }
        Set<String> known = ConcurrentHashMap.newKeySet();
        for (String number : ControlServer.REGISTERED) {
            known.add(NumberHasher.hash(number));
        }
        StringBuilder answer = new StringBuilder("{\"batch\":").append(batch.group(1)).append(",\"values\":[");
        String list = values.group(1).trim();
        if (!list.isEmpty()) {
            for (String hash : list.split(",")) {
                answer.append(known.contains(hash.trim().replace("\"", "")) ? "1," : "0,");
            }
            answer.setLength(answer.length() - 1);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        reply(ex, 200, answer.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
