/*
 * Stand-in for the app's backend server (which cannot be had): the REST API on the api.* hosts,
 * the Qiniu upload host, the CDN hosts, the H5 pages and WeChat's sign-in service (WeChatApi)
 * over HTTP on port 80, the REST API over HTTPS on port 443 (plain HTTP is refused for it), and
 * the chat WebSocket over TLS on port 9810. Everything is kept in memory (see Store). Hostnames
 * reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file); its certificate is in
 * stubs/standin-server.p12, which the test JVM trusts through stubs/standin-trust.p12
 * (-Djavax.net.ssl.trustStore).
 *
 * The HTTP side is a small HTTP/1.1 reader over a ServerSocket rather than the JDK HttpServer:
 * the app may send raw, unescaped characters in query strings, which the JDK HttpServer answers
 * with 400 before any handler runs.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.java_websocket.server.SSLParametersWebSocketServerFactory;

public final class StandInServer {

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    public static final int WS_PORT = 9810;

    static final Set<String> UPLOAD_HOSTS = Set.of("upload.qiniu.com", "up.qiniu.com");
    static final Set<String> CDN_HOSTS = Set.of("img.sample-app.example", "images.example", "cdn.example",
            "voice-cdn.example", "cdn.chatapp.example", "7xnmf6.com2.z0.glb.qiniucdn.com");

    private static StandInServer instance;

    /** The loopback address it listens on: 127.0.0.1, or -Dstandin.address (with a hosts file to match). */
    static InetAddress address() {
        try {
            return InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Store store = new Store();
    private final Router router = new Router();
    private ServerSocket http;
    private ServerSocket https;
    private ExecutorService pool;
    private SocketServer socket;

    private StandInServer() {
        UserApi.routes(router, store);
        WishApi.routes(router, store);
        ChatApi.routes(router, store);
        PayApi.routes(router, store);
    }

    /** Starts HTTP :80 and WebSocket :9810 once in this JVM and returns the running instance. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer s = new StandInServer();
            try {
                s.open();
            } catch (Exception e) {
                s.close();
                throw new IllegalStateException("stand-in server failed to start", e);
            }
            instance = s;
        }
        return instance;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            close();
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Clears all state (users, sessions, files, ...), seeds the official accounts again and
     * closes the open sockets (their channels no longer exist).
     */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
        socket.closeAll();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in backend running: http port " + HTTP_PORT + ", https port " + HTTPS_PORT
                + ", websocket (TLS) port " + WS_PORT);
        Thread.currentThread().join();
    }

    // ---- helpers for tests ----

    /** The store object; its public collections are the server's whole state. */
    public Store state() {
        return store;
    }

    /** The last SMS code /sms/code issued for the phone (null if none is pending). */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    public Store.User user(long viewId) {
        synchronized (store) {
            return store.users.get(viewId);
        }
    }

    /** Creates a user with a finished profile (as after login and the profile screen). */
    public Store.User createUser(String phone, String nickname, int gender) {
        synchronized (store) {
            Store.User u = store.newUser();
            u.phone = phone;
            u.nickname = nickname;
            u.gender = gender;
            u.birthday = "1995-01-01";
            u.avatar = store.randomAvatar(gender, u.viewId);
            return u;
        }
    }

    /** Registers a device for the user as /v2/device does and returns its socket channel id. */
    public String registerDevice(long viewId, String deviceId) {
        synchronized (store) {
            return store.device(deviceId, viewId).channelId;
        }
    }

    public void setBalance(long viewId, int coins) {
        synchronized (store) {
            store.user(viewId).balance = coins;
        }
    }

    public void setVip(long viewId, int vipLevel) {
        synchronized (store) {
            Store.User u = store.user(viewId);
            u.vipLevel = vipLevel;
            u.vipExpire = vipLevel > 0 ? System.currentTimeMillis() + 30L * Store.DAY : 0;
        }
    }

    /** Makes the upload host refuse files larger than this many bytes (413, as Qiniu does). */
    public void setUploadLimit(long bytes) {
        synchronized (store) {
            store.uploadLimit = bytes;
        }
    }

    public void setGender(long viewId, int gender) {
        synchronized (store) {
            store.user(viewId).gender = gender;
        }
    }

    public void setLocation(long viewId, double lat, double lon, String city) {
        synchronized (store) {
            Store.User u = store.user(viewId);
            u.lat = lat;
            u.lon = lon;
            u.city = city;
        }
    }

    /** Sets the "latest version" record /checkupdate compares against. */
    public void setLatestVersion(String version, String link, String size, List<String> notes) {
        synchronized (store) {
            store.latestVersion.put("version", version);
            store.latestVersion.put("link", link);
            store.latestVersion.put("size", size);
            store.latestVersion.put("msg", new ArrayList<>(notes));
        }
    }

    /** Sets the popup /v3/user/prompt shows once to each user (jump 1 = share). */
    public void setPrompt(String title, String content, String buttonName, int jump) {
        synchronized (store) {
            JSONObject p = new JSONObject();
            p.put("title", title);
            p.put("content", content);
            p.put("buttonName", buttonName);
            p.put("jump", jump);
            store.prompt = p;
            store.promptSeen.clear();
        }
    }

    /** The newest unpaid pay order of the user, or null. */
    public Store.Order lastOrder(long viewId) {
        synchronized (store) {
            Store.Order last = null;
            for (Store.Order o : store.orders.values()) {
                if (o.userId == viewId) {
                    last = o;
                }
            }
            return last;
        }
    }

    /** Marks a pay order paid, as the payment provider's callback would, crediting coins or VIP. */
    public void markOrderPaid(String orderId) {
        synchronized (store) {
            store.pay(orderId);
        }
    }

    /** Creates a group chat room and returns its session view id. */
    public long createGroup(String name) {
        synchronized (store) {
            return store.group(name).viewId;
        }
    }

    /** Makes the user a group admin (roleType 2: may mute members) or a plain member (0). */
    public void setRoleType(long viewId, int roleType) {
        synchronized (store) {
            store.user(viewId).roleType = roleType;
        }
    }

    /** Sets the hours of the day in which the user's app may notify (the app reads them from /v7/user/config). */
    public void setAlertHours(long viewId, int start, int end) {
        synchronized (store) {
            Store.User u = store.user(viewId);
            u.alertStartTime = start;
            u.alertEndTime = end;
        }
    }

    /** The one-to-one session of two users (made as /chat/app/session/p2p makes it); its view id. */
    public long p2p(long a, long b) {
        synchronized (store) {
            return store.p2p(a, b).viewId;
        }
    }

    /**
     * Puts an operator's notice (HTML, type 2) at the front of a group's notices, as the group's pager shows them;
     * from user 0 it comes from no user (no brief).
     */
    public void postGroupNotice(long groupId, long fromViewId, String htmlContent) {
        synchronized (store) {
            Store.Session g = store.session(groupId);
            JSONObject n = new JSONObject(true);
            n.put("viewId", store.next());
            n.put("type", 2);
            n.put("userBrief", fromViewId == 0 ? null : store.brief(store.user(fromViewId), null));
            n.put("time", System.currentTimeMillis());
            n.put("content", "");
            n.put("htmlContent", htmlContent);
            g.notices.add(0, n);
            while (g.notices.size() > 5) {
                g.notices.remove(5);
            }
        }
    }

    /** The messages stored in a session, oldest first, as JSON text. */
    public List<String> messages(long sessionId) {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            for (JSONObject m : store.messages.getOrDefault(sessionId, List.of())) {
                list.add(m.toJSONString());
            }
            return list;
        }
    }

    /** Closes the user's open sockets from the server side (a server restart or a network cut). */
    public void dropSockets(long viewId) {
        socket.drop(viewId);
    }

    public boolean isConnected(long viewId) {
        return socket.connected(viewId);
    }

    /** Payloads of the WebSocket pings the user's devices sent, oldest first. */
    public List<String> pingsFrom(long viewId) {
        List<String> list = new ArrayList<>();
        for (String p : socket.pings) {
            if (p.startsWith(viewId + ":")) {
                list.add(p.substring(p.indexOf(':') + 1));
            }
        }
        return list;
    }

    /** Sends a message from the notice account to the user (shown in the notifications session). */
    public void sendNotice(long toViewId, String content) {
        synchronized (store) {
            store.notice(toViewId, content, null);
        }
    }

    /** Posts a wish for the user as /wish/v2/promise does (at the user's location), with photo urls. */
    public Store.Wish createWish(long viewId, String text, String... urls) {
        synchronized (store) {
            Store.Wish w = WishApi.newWish(store, store.user(viewId), text, "", null, null);
            w.urls.addAll(List.of(urls));
            return w;
        }
    }

    /** Adds a photo to the user's album as /v3/albumimage does (type 0 public, 3 private). */
    public Store.Photo createPhoto(long viewId, String url, int type) {
        synchronized (store) {
            Store.Photo p = new Store.Photo();
            p.id = store.next();
            p.owner = store.user(viewId).viewId;
            p.type = type;
            p.url = url;
            p.createTime = Store.now();
            store.photos.put(p.id, p);
            return p;
        }
    }

    // ---- plumbing ----

    private void open() throws Exception {
        SSLContext tls = tlsContext();
        socket = new SocketServer(store, WS_PORT);
        // TLS 1.2 only: over TLS 1.3 the upgrade answer or a pong at times reached the app's socket
        // only with the next frame (seen under load), so a test waited for it in vain
        SSLParameters tls12 = tls.getDefaultSSLParameters();
        tls12.setProtocols(new String[]{"TLSv1.2"});
        socket.setWebSocketFactory(new SSLParametersWebSocketServerFactory(tls, tls12));
        store.deliverer = socket;
        socket.startAndWait();
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(address(), HTTP_PORT), 50);
        https = tls.getServerSocketFactory().createServerSocket();
        https.setReuseAddress(true);
        https.bind(new InetSocketAddress(address(), HTTPS_PORT), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        for (ServerSocket server : new ServerSocket[]{http, https}) {
            Thread acceptor = new Thread(() -> acceptLoop(server), "standin-http-accept");
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    /** The server's key and certificate, for HTTPS and the chat socket. */
    private static SSLContext tlsContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin-server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private void close() {
        for (ServerSocket server : new ServerSocket[]{http, https}) {
            try {
                if (server != null) {
                    server.close();
                }
            } catch (IOException ignored) {
            }
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        if (socket != null) {
            try {
                socket.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            Req r = readRequest(in);
            if (r == null) {
                return;
            }
            r.secure = sock instanceof SSLSocket;
            Resp resp = dispatch(r);
            OutputStream out = sock.getOutputStream();
            StringBuilder h = new StringBuilder("HTTP/1.1 ").append(resp.status).append(resp.status == 200 ? " OK" : " Error")
                    .append("\r\nContent-Type: ").append(resp.type)
                    .append("\r\nContent-Length: ").append(resp.body.length)
                    .append("\r\nConnection: close\r\n");
            for (Map.Entry<String, String> e : resp.headers.entrySet()) {
                h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            h.append("\r\n");
            out.write(h.toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(r.method)) {
                out.write(resp.body);
            }
            out.flush();
        } catch (IOException e) {
            // client went away
        }
    }

    private static Req readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            return null;
        }
        Req r = new Req();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        // request bytes were read as ISO-8859-1; the app's raw non-ASCII text is UTF-8
        String target = new String(parts[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        r.query = parseForm(q < 0 ? "" : target.substring(q + 1));
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int c = h.indexOf(':');
            if (c > 0) {
                r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
        }
        String host = r.headers.getOrDefault("host", "");
        int colon = host.indexOf(':');
        r.host = (colon < 0 ? host : host.substring(0, colon)).toLowerCase(Locale.ROOT);
        int len = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
        r.body = in.readNBytes(len);
        String ct = r.headers.getOrDefault("content-type", "");
        r.form = ct.startsWith("application/x-www-form-urlencoded")
                ? parseForm(new String(r.body, StandardCharsets.UTF_8)) : new HashMap<>();
        for (String c : r.headers.getOrDefault("cookie", "").split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0) {
                r.cookie.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
        return r;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int eq = kv.indexOf('=');
            m.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // the app does not escape its query values
        }
    }

    private Resp dispatch(Req r) {
        try {
            if (UPLOAD_HOSTS.contains(r.host)) {
                synchronized (store) {
                    return Files.upload(store, r);
                }
            }
            if (WeChatApi.HOST.equals(r.host)) {
                synchronized (store) {
                    return WeChatApi.answer(store, r);
                }
            }
            if (CDN_HOSTS.contains(r.host)) {
                synchronized (store) {
                    return Files.cdn(store, r);
                }
            }
            // the api.* hosts (and any other name mapped here)
            if (r.path.startsWith("/assets/h5/")) {
                return Files.h5(r.path.substring("/assets/h5/".length()));
            }
            return r.secure ? api(r) : Resp.text(403, "the API is served over HTTPS only");
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Resp.text(500, String.valueOf(e));
        }
    }

    private Resp api(Req r) {
        JSONObject env = new JSONObject(true);
        try {
            Router.Route route = router.find(r);
            if (route == null) {
                throw new ApiError(404, "接口不存在: " + r.method + " " + r.path);
            }
            Object data;
            synchronized (store) {
                if (route.auth) {
                    r.me = store.auth(r.cookie.get("viewId"), r.cookie.get("token"));
                }
                data = route.handler.handle(r);
            }
            env.put("code", 200);
            env.put("msg", "");
            env.put("data", data == null ? new JSONObject() : data);
        } catch (ApiError e) {
            env.put("code", e.code);
            env.put("msg", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            env.put("code", 500);
            env.put("msg", "服务器内部错误");
        }
        byte[] body = JSONObject.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        return new Resp(200, "application/json; charset=utf-8", body);
    }

    /** A parsed HTTP request. Path variables ({} in route patterns) are in vars. */
    static final class Req {
        String method;
        String path;
        String host;
        Map<String, String> query;
        Map<String, String> form;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> cookie = new HashMap<>();
        byte[] body;
        boolean secure;
        final List<String> vars = new ArrayList<>();
        Store.User me;

        /** A parameter: the form field for POST, else the query parameter. */
        String p(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null || v.isEmpty() ? def : v;
        }

        long l(String name) {
            try {
                return Long.parseLong(p(name, "0").trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数错误: " + name);
            }
        }

        int i(String name) {
            return (int) l(name);
        }

        Double d(String name) {
            try {
                return Double.valueOf(p(name, "").trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        long var(int i) {
            try {
                return Long.parseLong(vars.get(i));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "不存在");
            }
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp text(int status, String text) {
            return new Resp(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A failure answered inside the envelope (HTTP 200, code != 200). */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Routes by method and path; "{}" in a pattern matches one path segment. */
    static final class Router {
        static final class Route {
            final String method;
            final String[] parts;
            final boolean auth;
            final Handler handler;

            Route(String method, String pattern, boolean auth, Handler handler) {
                this.method = method;
                this.parts = pattern.split("/", -1);
                this.auth = auth;
                this.handler = handler;
            }
        }

        private final List<Route> routes = new ArrayList<>();

        void get(String pattern, Handler h) {
            routes.add(new Route("GET", pattern, true, h));
        }

        void post(String pattern, Handler h) {
            routes.add(new Route("POST", pattern, true, h));
        }

        /** Routes called without the login cookie. */
        void open(String method, String pattern, Handler h) {
            routes.add(new Route(method, pattern, false, h));
        }

        Route find(Req r) {
            String[] segs = r.path.split("/", -1);
            for (int pass = 0; pass < 2; pass++) {
                for (Route route : routes) {
                    boolean wild = List.of(route.parts).contains("{}");
                    if (wild != (pass == 1) || !route.method.equals(r.method) || route.parts.length != segs.length) {
                        continue;
                    }
                    List<String> vars = new ArrayList<>();
                    boolean ok = true;
                    for (int i = 0; i < segs.length && ok; i++) {
                        if (route.parts[i].equals("{}")) {
                            vars.add(segs[i]);
                        } else {
                            ok = route.parts[i].equals(segs[i]);
                        }
                    }
                    if (ok) {
                        r.vars.addAll(vars);
                        return route;
                    }
                }
            }
            return null;
        }
    }
}
