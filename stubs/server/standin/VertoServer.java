/*
 * Stand-in for the verto signalling server (FreeSWITCH-style JSON-RPC 2.0 over a WebSocket) that
 * WebRtcView calls, a plain JVM program on 127.0.0.1 (Java-WebSocket). It speaks the sub-protocol
 * the client names. Until a connection logs in with a password from stubs/data/verto.json, every
 * request gets error -32000; verto.invite is answered by verto.answer with an SDP built from the
 * offer, and verto.bye ends the call. No media flows.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.server.DefaultWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts with start(), which reads the user map from the verto.json resource, binds, and waits up
 * to ten seconds for onStart or for an onError with no connection before returning. After that,
 * onMessage marks a connection as logged in by setting its attachment, and keeps each invited
 * callID in calls until a bye names it. Unlike a real verto server, an invite is answered at once
 * with no routing, and the answer's only candidate names this signalling port, where nothing takes
 * media.
 */
public class VertoServer extends WebSocketServer {
    static class Data { Map<String, String> users; }

    /** Accepts the first sub-protocol the client offers and names it back. */
    static class OfferedProtocol implements IProtocol {
        private String name = "";

        @Override public boolean acceptProvidedProtocol(String offered) {
            name = offered.split(",")[0].trim();
            return true;
        }
        @Override public String getProvidedProtocol() { return name; }
        @Override public IProtocol copyInstance() { return new OfferedProtocol(); }
        @Override public String toString() { return name; }
    }

    /**
     * A connection that reads in order, as a server on one thread does: the end of the stream waits
     * until the frames read before it are decoded (the library decodes on other threads and drops
     * what is still queued once the stream has ended, e.g. a bye sent just before the client closes).
     */
    static class InOrder extends WebSocketImpl {
        final AtomicInteger queued = new AtomicInteger();

        InOrder(WebSocketAdapter listener, List<Draft> drafts) {
            super(listener, drafts);
        }

        @Override public void decode(ByteBuffer buf) {
            try {
                super.decode(buf);
            } finally {
                queued.decrementAndGet();
            }
        }

        @Override public void eot() {
            // The wait is capped at 500 sleeps of 2 ms, about one second. After that, the end of
            // stream goes ahead even if frames are still queued.
            for (int i = 0; i < 500 && queued.get() > 0; i++) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    break;
                }
            }
            super.eot();
        }
    }

    private final Map<String, String> users;
    private final Map<String, String> calls = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    private VertoServer(int port, Map<String, String> users) {
        super(new InetSocketAddress("127.0.0.1", port), Collections.<Draft>singletonList(new Draft_6455(
                Collections.<IExtension>emptyList(), Collections.<IProtocol>singletonList(new OfferedProtocol()))));
        this.users = users;
        setReuseAddr(true);
        setWebSocketFactory(new DefaultWebSocketServerFactory() {
            @Override public WebSocketImpl createWebSocket(WebSocketAdapter a, List<Draft> drafts) {
                return new InOrder(a, drafts);
            }
        });
    }

    @Override
    protected void queue(WebSocketImpl conn) throws InterruptedException {
        ((InOrder) conn).queued.incrementAndGet();
        super.queue(conn);
    }

    public static VertoServer start(int port) {
        Data d;
        try (InputStream in = VertoServer.class.getResourceAsStream("/verto.json")) {
            d = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        VertoServer server = new VertoServer(port, d.users);
        server.start();
        try {
            if (!server.started.await(10, TimeUnit.SECONDS) || server.failure != null) {
                throw new IllegalStateException("verto stand-in did not start", server.failure);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    public int port() {
        return getPort();
    }

    @Override
    public void stop() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The calls in progress: callID -> the number called. */
    public Map<String, String> calls() {
        return new HashMap<>(calls);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject req = new JsonParser().parse(message).getAsJsonObject();
        String method = req.get("method").getAsString();
        JsonObject params = req.getAsJsonObject("params");
        JsonObject result = new JsonObject();
        if (method.equals("login") && params.has("passwd")) {
            if (!params.get("passwd").getAsString().equals(users.get(params.get("login").getAsString()))) {
                reply(conn, req, error(-32001, "Authentication Failure"));
                return;
            }
            conn.setAttachment(Boolean.TRUE);
        }
        if (conn.getAttachment() == null) {
            reply(conn, req, error(-32000, "Authentication Required"));
        } else if (method.equals("login")) {
            result.addProperty("message", "logged in");
            result.add("sessid", params.get("sessid"));
            reply(conn, req, rpc("result", result));
        } else if (method.equals("verto.invite") || method.equals("verto.bye")) {
            JsonObject dialog = params.getAsJsonObject("dialogParams");
            String callID = dialog.get("callID").getAsString();
            result.addProperty("callID", callID);
            if (method.equals("verto.bye")) {
                calls.remove(callID);
                result.addProperty("message", "CALL ENDED");
                reply(conn, req, rpc("result", result));
                return;
            }
            calls.put(callID, dialog.get("destination_number").getAsString());
            result.addProperty("message", "CALL CREATED");
            reply(conn, req, rpc("result", result));
            JsonObject answer = new JsonObject();
            answer.addProperty("callID", callID);
            answer.addProperty("sdp", answer(params.get("sdp").getAsString()));
            JsonObject msg = rpc("params", answer);
            msg.addProperty("method", "verto.answer");
            msg.addProperty("id", ids.incrementAndGet());
            conn.send(msg.toString());
        } else {
            reply(conn, req, error(-32601, "Method not found"));
        }
    }

    /** Each media section of the offer, answered with this server's ICE credentials and candidate. */
    private String answer(String offer) {
        String ice = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.currentTimeMillis() + " 1 IN IP4 127.0.0.1\r\ns=verto\r\nt=0 0\r\n");
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("m=")) {
                // The ICE ufrag and pwd are the first 8 and the next 24 hex characters of one
                // random UUID, shared by every media section. Only the m=, a=mid and a=rtpmap
                // lines of the offer are carried over, so the answer has no fingerprint or setup
                // attribute.
                sdp.append(line).append("\r\nc=IN IP4 127.0.0.1\r\na=ice-ufrag:").append(ice, 0, 8)
                        .append("\r\na=ice-pwd:").append(ice, 8, 32)
                        .append("\r\na=candidate:1 1 udp 2130706431 127.0.0.1 ").append(port())
                        .append(" typ host\r\na=sendrecv\r\n");
            } else if (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:")) {
                sdp.append(line).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return rpc("error", error);
    }

    private static JsonObject rpc(String key, JsonObject value) {
        JsonObject msg = new JsonObject();
        msg.addProperty("jsonrpc", "2.0");
        msg.add(key, value);
        return msg;
    }

    private static void reply(WebSocket conn, JsonObject req, JsonObject msg) {
        msg.add("id", req.get("id"));
        conn.send(msg.toString());
    }
}
