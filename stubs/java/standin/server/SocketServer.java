/*
 * Stand-in for the backend's chat push server (wss://push.example:9810/wpush?channel_id=..&
 * version_code=.., sub-protocol "chat"): identifies the user by the channel id /v2/device gave
 * the device, takes ChatMsg JSON text frames (stored, echoed to the sender, delivered to the
 * session's other members or queued for them offline; see Store.onSocketMessage), and pushes the
 * server's own messages. WebSocket ping frames are answered with pongs by Java-WebSocket.
 */
package standin.server;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class SocketServer extends WebSocketServer implements Store.Deliverer {

    private final Store store;
    private final Map<Long, Set<WebSocket>> byUser = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    SocketServer(Store store, int port) {
        super(new InetSocketAddress(StandInServer.address(), port), List.<Draft>of(new Draft_6455(
                Collections.emptyList(), List.<IProtocol>of(new Protocol("chat"), new Protocol("")))));
        this.store = store;
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
            throw startError != null ? startError : new IllegalStateException("websocket server did not start");
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String res = handshake.getResourceDescriptor();
        int q = res.indexOf('?');
        Map<String, String> params = StandInServer.parseForm(q < 0 ? "" : res.substring(q + 1));
        Long userId = null;
        if ((q < 0 ? res : res.substring(0, q)).equals("/wpush")) {
            synchronized (store) {
                userId = store.userForChannel(params.getOrDefault("channel_id", ""));
            }
        }
        if (userId == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown channel");
            return;
        }
        conn.setAttachment(userId);
        byUser.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(conn);
        System.out.println("stand-in ws: user " + userId + " connected (" + res + ")");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Long userId = conn.getAttachment();
        if (userId != null) {
            Set<WebSocket> set = byUser.get(userId);
            if (set != null) {
                set.remove(conn);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Long userId = conn.getAttachment();
        if (userId != null) {
            synchronized (store) {
                store.onSocketMessage(userId, message);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            System.out.println("stand-in ws error: " + ex);
        }
    }

    /** Ping frames received, as "userId:payload", oldest first (answered with pongs by Java-WebSocket). */
    final List<String> pings = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        pings.add(conn.getAttachment() + ":" + java.nio.charset.StandardCharsets.UTF_8.decode(f.getPayloadData().duplicate()));
        super.onWebsocketPing(conn, f);
    }

    /** Closes the user's connections from the server side, as a restart or a network cut would. */
    void drop(long userId) {
        for (WebSocket c : byUser.getOrDefault(userId, Set.of())) {
            c.close(CloseFrame.GOING_AWAY, "server dropped the connection");
        }
    }

    boolean connected(long userId) {
        for (WebSocket c : byUser.getOrDefault(userId, Set.of())) {
            if (c.isOpen()) {
                return true;
            }
        }
        return false;
    }

    void closeAll() {
        for (WebSocket c : getConnections()) {
            c.close(CloseFrame.GOING_AWAY, "server reset");
        }
        byUser.clear();
        pings.clear();
    }

    @Override
    public boolean send(long userId, String json) {
        boolean sent = false;
        for (WebSocket c : byUser.getOrDefault(userId, Set.of())) {
            if (c.isOpen()) {
                c.send(json);
                sent = true;
            }
        }
        return sent;
    }

    @Override
    public void broadcast(long exceptUserId, String json) {
        for (Map.Entry<Long, Set<WebSocket>> e : byUser.entrySet()) {
            if (e.getKey() != exceptUserId) {
                send(e.getKey(), json);
            }
        }
    }
}
