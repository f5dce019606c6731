/*
 * Stand-in for the backend, test side: a plain WebSocket client that connects to the stand-in
 * chat server as another device (by the channel id /v2/device or StandInServer.registerDevice
 * gave it), so a test can act as the second user: send ChatMsg JSON frames and read what arrives.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInClient extends WebSocketClient {

    public final long viewId;
    /** Every frame received, parsed, in arrival order. */
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    public StandInClient(long viewId, String channelId) {
        super(URI.create("wss://push.example:" + StandInServer.WS_PORT + "/wpush?channel_id=" + channelId + "&version_code=382"));
        this.viewId = viewId;
        setDaemon(true);
    }

    /** Connects as the user's device and waits for the socket to open. */
    public static StandInClient connect(long viewId, String channelId) throws InterruptedException {
        StandInClient c = new StandInClient(viewId, channelId);
        if (!c.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("could not connect channel " + channelId);
        }
        return c;
    }

    /** Sends a chat message into the session, built as the app builds one; returns it. */
    public JSONObject send(String sessionId, int type, JSONObject body) {
        JSONObject m = new JSONObject(true);
        m.put("appKey", Store.APP_KEY);
        m.put("appUserId", viewId);
        m.put("body", body);
        m.put("chatId", UUID.randomUUID().toString().replace("-", ""));
        m.put("sessionId", sessionId);
        m.put("status", 1);
        m.put("time", System.currentTimeMillis());
        m.put("timeInterval", 0);
        m.put("type", type);
        send(m.toJSONString());
        return m;
    }

    public JSONObject sendText(String sessionId, String text) {
        JSONObject body = new JSONObject();
        body.put("content", text);
        body.put("type", 0);
        return send(sessionId, 1, body);
    }

    // The same for a caller in another class loader (a Robolectric test): no fastjson types in the
    // signatures, JSON as text.

    /** Sends a text message into the session; returns its chatId. */
    public String say(String sessionId, String text) {
        return sendText(sessionId, text).getString("chatId");
    }

    /** Sends a message of the type with the body given as JSON text; returns its chatId. */
    public String post(String sessionId, int type, String body) {
        return send(sessionId, type, JSON.parseObject(body)).getString("chatId");
    }

    /** The next frame received as JSON text, or null after the timeout. */
    public String nextText(long timeoutMillis) throws InterruptedException {
        JSONObject m = next(timeoutMillis);
        return m == null ? null : m.toJSONString();
    }

    /** The next frame received, or null after the timeout. */
    public JSONObject next(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        received.add(JSON.parseObject(message));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
        System.out.println("stand-in client error: " + ex);
    }
}
