/*
 * Stand-in for the backend: the in-memory state of the stand-in server (users, devices, albums,
 * wishes, sessions and messages, red packets, purchases, orders, uploaded files) and the shared
 * operations on it. All access is synchronized on the Store instance by the callers.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.util.EncryptUtils;
import standin.server.StandInServer.ApiError;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps every record in maps keyed by ids drawn from one counter, which reset() restarts at 10000
 * before it seeds an official account, a notice account, a lobby group and three official
 * questions, so those always get the first ids. Requests resolve the caller through auth(), which
 * checks the cookie's viewId and token, drops a VIP level whose expiry has passed, and stamps
 * lastActive. Paid actions are gated twice: issue() hands out a timestamp remembered per user and
 * path, keeping only the newest eight, and verify() accepts a signature over one of them once,
 * within thirty minutes, while debit() and pay() move coins and VIP time. Chat frames from
 * onSocketMessage, and server posts from post() and notice(), are stored by session and chatId and
 * then pushed through deliverer, which must be assigned before any message flows; one-to-one
 * members without a connection get the message queued in offline.
 */
public final class Store {

    static final long DAY = 24L * 3600 * 1000;
    static final String APP_KEY = "dashu";

    public static final class User {
        public long viewId;
        public String token;
        public String phone;
        public String qqOpenId, wxOpenId, wbOpenId;
        public String nickname = "", avatar = "", birthday = "", sign = "", residence = "", job = "",
                income = "", height = "", weight = "", academic = "", property = "", affectionStatus = "";
        /** 0 unknown, 1 male, 2 female. */
        public int gender;
        public int vipLevel;
        public long vipExpire;
        /** 0 normal, 4 official customer service, 5 notice account. */
        public int type;
        /** 9 = banned (the app logs out). */
        public int status;
        public int roleType;
        public int balance, consumed, recharged, withdrawn;
        public String contactWx = "", contactQq = "", contactPhone = "";
        public Double lat, lon;
        public String city = "", district = "";
        public int pushSwitch = 1;
        /** Hours of the day in which the app may raise notifications (/v7/user/config). */
        public int alertStartTime = 8, alertEndTime = 24;
        public String alipayAccount = "", alipayName = "";
        public final Map<String, String> interests = new HashMap<>();
        public long createTime, lastActive;
    }

    public static final class Device {
        public String deviceId, channelId;
        public long userId;
        public final Map<String, String> info = new HashMap<>();
    }

    public static final class Photo {
        public long id, owner, createTime;
        /** 0 public, 3 private. */
        public int type;
        public String url;
    }

    public static final class Video {
        public long id, owner, length, createTime;
        public String url, cover;
    }

    public static final class Wish {
        public long id, owner, createTime;
        public String text = "", location = "";
        public final List<String> urls = new ArrayList<>();
        /** A voice wish's recording, its length in seconds and its tag. */
        public String voiceUrl = "", label = "";
        public int voiceLength;
        /** 0 normal, 2 dating red-packet wish. */
        public int type;
        public int likeCount;
        /** 1 reviewing, 2 passed, 3 rejected. */
        public int status = 2;
        public Double lat, lon;
        public long redPacketId;
    }

    public static final class Enrool {
        public long id, wishId, wishOwner, userId, createTime;
        /** 1 pending, 2 agreed, 3 rejected, 4 done. */
        public int status = 1;
    }

    public static final class Session {
        public long viewId, createTime;
        /** 3 one-to-one, 4 group. */
        public int type;
        public final List<Long> members = new ArrayList<>();
        public String name = "", imageUrl = "";
        public final List<JSONObject> notices = new ArrayList<>();
    }

    public static final class RedPacket {
        public long viewId, sender, sessionId, toUser, createTime, wishId;
        /** 1 group, 3 single, 4 dating, 5 chat. */
        public int type;
        public int coins, num;
        public String descrip = "";
        public final List<Integer> parts = new ArrayList<>();
        public final List<JSONObject> grabs = new ArrayList<>();
        public boolean closed;
        public String appointmentType, appointmentPlace, location;
        public boolean transport;
    }

    public static final class Question {
        public long id, owner;
        /** 1 official, 2 the user's own. */
        public int type;
        public String question;
        public final List<String> answers = new ArrayList<>();
    }

    public static final class Order {
        public String orderId;
        public long userId, createTime;
        public int productId, payChannel, price, coins, vipLevel, months;
        public String info;
        public boolean paid;
    }

    /** Sends socket frames to a user's open connections. */
    interface Deliverer {
        boolean send(long userId, String json);

        void broadcast(long exceptUserId, String json);
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<Long, Photo> photos = new LinkedHashMap<>();
    public final Map<Long, Video> videos = new LinkedHashMap<>();
    public final Map<Long, Wish> wishes = new LinkedHashMap<>();
    public final Map<Long, Enrool> enrools = new LinkedHashMap<>();
    public final Map<Long, Session> sessions = new LinkedHashMap<>();
    /** Messages per session view id, oldest first. */
    public final Map<Long, List<JSONObject>> messages = new HashMap<>();
    public final Map<String, JSONObject> messagesByChatId = new HashMap<>();
    /** Messages not delivered because the user had no socket open (served by /chat/app/message/failed). */
    public final Map<Long, List<JSONObject>> offline = new HashMap<>();
    public final Map<Long, RedPacket> redPackets = new LinkedHashMap<>();
    /** "chat:buyer:target", "photo:buyer:photoId", "video:buyer:videoId", "contact:buyer:target:type". */
    public final Set<String> purchases = new HashSet<>();
    /** "from:to" -> 3 real, 4 fake, 5 unsure. */
    public final Map<String, Integer> evaluations = new HashMap<>();
    /** owner -> (blocked user -> time). */
    public final Map<Long, Map<Long, Long>> blacklist = new HashMap<>();
    /** Users a group admin muted: their group messages are dropped. */
    public final Set<Long> muted = new HashSet<>();
    public final List<JSONObject> reports = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> invites = new ArrayList<>();
    public final List<JSONObject> helps = new ArrayList<>();
    public final List<JSONObject> withdrawals = new ArrayList<>();
    public final Map<Long, Question> questions = new LinkedHashMap<>();
    /** "userId:questionId" -> correct answer. */
    public final Map<String, String> correctAnswers = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** upload token -> key it was issued for. */
    public final Map<String, String> uploadTokens = new HashMap<>();
    /** Largest file the upload host stores, in bytes (an upload policy's fsizeLimit). */
    public long uploadLimit;
    /** WeChat sign-in: codes already exchanged, and access token -> open id. */
    final Set<String> wechatCodes = new HashSet<>();
    final Map<String, String> wechatTokens = new HashMap<>();
    /** Qiniu chunked upload blocks by ctx. */
    final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    public final JSONObject latestVersion = new JSONObject();
    public JSONObject prompt;
    public final Set<Long> promptSeen = new HashSet<>();
    /** "userId:path" -> timestamps issued by the last permission checks. */
    final Map<String, Deque<String>> issued = new HashMap<>();
    /** "userId:day" -> free private views used. */
    final Map<String, Integer> freeViews = new HashMap<>();

    public long officialId, noticeId, lobbyId;
    Deliverer deliverer;
    final Random random = new Random();
    private long seq;

    Store() {
        reset();
    }

    void reset() {
        users.clear();
        smsCodes.clear();
        devices.clear();
        photos.clear();
        videos.clear();
        wishes.clear();
        enrools.clear();
        sessions.clear();
        messages.clear();
        messagesByChatId.clear();
        offline.clear();
        redPackets.clear();
        purchases.clear();
        evaluations.clear();
        blacklist.clear();
        muted.clear();
        reports.clear();
        feedback.clear();
        invites.clear();
        helps.clear();
        withdrawals.clear();
        questions.clear();
        correctAnswers.clear();
        orders.clear();
        files.clear();
        uploadTokens.clear();
        uploadLimit = Long.MAX_VALUE;
        wechatCodes.clear();
        wechatTokens.clear();
        blocks.clear();
        issued.clear();
        freeViews.clear();
        prompt = null;
        promptSeen.clear();
        seq = 10000;
        latestVersion.clear();
        latestVersion.put("version", "3.8.2"); // the app's own versionName: no update
        latestVersion.put("link", "");
        latestVersion.put("size", "");
        latestVersion.put("msg", new JSONArray());

        User official = newUser();
        official.type = 4;
        official.nickname = "官方客服";
        official.avatar = randomAvatar(1, official.viewId);
        officialId = official.viewId;
        User notice = newUser();
        notice.type = 5;
        notice.nickname = "消息通知";
        notice.avatar = randomAvatar(2, notice.viewId);
        noticeId = notice.viewId;
        lobbyId = group("同城大厅").viewId;
        String[][] official_questions = {
                {"周末你更想做什么?", "宅在家里", "出去玩"},
                {"约会你更喜欢哪里?", "电影院", "咖啡馆"},
                {"你更喜欢哪种旅行?", "跟团游", "自由行"},
        };
        for (String[] q : official_questions) {
            Question question = new Question();
            question.id = next();
            question.type = 1;
            question.question = q[0];
            question.answers.add(q[1]);
            question.answers.add(q[2]);
            questions.put(question.id, question);
        }
    }

    long next() {
        return ++seq;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    User newUser() {
        User u = new User();
        u.viewId = next();
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.createTime = now();
        u.lastActive = u.createTime;
        users.put(u.viewId, u);
        return u;
    }

    User user(long viewId) {
        User u = users.get(viewId);
        if (u == null) {
            throw new ApiError(404, "用户不存在");
        }
        return u;
    }

    /** The logged-in user named by the Cookie (viewId + token). */
    User auth(String viewId, String token) {
        User u = null;
        try {
            u = users.get(Long.parseLong(viewId));
        } catch (Exception ignored) {
        }
        if (u == null || token == null || !token.equals(u.token)) {
            throw new ApiError(401, "登录已失效,请重新登录");
        }
        if (u.vipLevel > 0 && u.vipExpire > 0 && u.vipExpire < now()) {
            u.vipLevel = 0;
        }
        u.lastActive = now();
        return u;
    }

    Device device(String deviceId, long userId) {
        Device d = devices.get(deviceId);
        if (d == null) {
            d = new Device();
            d.deviceId = deviceId;
            d.channelId = UUID.randomUUID().toString().replace("-", "");
            devices.put(deviceId, d);
        }
        d.userId = userId;
        return d;
    }

    Long userForChannel(String channelId) {
        for (Device d : devices.values()) {
            if (d.channelId.equals(channelId) && d.userId > 0) {
                return d.userId;
            }
        }
        return null;
    }

    // ---- users ----

    static int age(User u) {
        try {
            return Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    static String constellation(User u) {
        try {
            LocalDate d = LocalDate.parse(u.birthday);
            int md = d.getMonthValue() * 100 + d.getDayOfMonth();
            int[] starts = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
            String[] names = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
            for (int i = starts.length - 1; i >= 0; i--) {
                if (md >= starts[i]) {
                    return names[i];
                }
            }
            return "摩羯座";
        } catch (Exception e) {
            return "";
        }
    }

    static String location(User u) {
        return u.city + u.district;
    }

    /** 3 ("V", verified real) when more evaluators said real than fake, else 0. */
    int evaluateType(User u) {
        int real = 0, fake = 0;
        for (Map.Entry<String, Integer> e : evaluations.entrySet()) {
            if (e.getKey().endsWith(":" + u.viewId)) {
                if (e.getValue() == 3) {
                    real++;
                } else if (e.getValue() == 4) {
                    fake++;
                }
            }
        }
        return real > fake ? 3 : 0;
    }

    List<Photo> photos(long owner) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) {
            if (p.owner == owner) {
                list.add(p);
            }
        }
        return list;
    }

    Video video(long owner) {
        Video last = null;
        for (Video v : videos.values()) {
            if (v.owner == owner) {
                last = v;
            }
        }
        return last;
    }

    /** The public fields of a user, as both the app's User and UserBrief beans read them. */
    JSONObject brief(User u, User viewer) {
        JSONObject j = new JSONObject(true);
        j.put("viewId", u.viewId);
        j.put("nickname", u.nickname);
        j.put("avatar", u.avatar);
        j.put("gender", u.gender);
        j.put("age", age(u));
        j.put("vipLevel", u.vipLevel);
        j.put("evaluateType", evaluateType(u));
        j.put("roleType", u.roleType);
        j.put("type", u.type);
        j.put("status", u.status);
        j.put("location", location(u));
        j.put("residence", u.residence);
        Video v = video(u.viewId);
        j.put("videoStatus", v == null ? 0 : 2);
        j.put("wxStatus", u.contactWx.isEmpty() ? 0 : 1);
        j.put("qqStatus", u.contactQq.isEmpty() ? 0 : 1);
        j.put("phoneStatus", u.contactPhone.isEmpty() ? 0 : 1);
        int privateCount = 0;
        for (Photo p : photos(u.viewId)) {
            if (p.type == 3) {
                privateCount++;
            }
        }
        j.put("selfImageCount", privateCount);
        j.put("createTime", u.createTime);
        if (viewer != null) {
            j.put("evaluated", evaluations.containsKey(viewer.viewId + ":" + u.viewId) ? 1 : 0);
        }
        return j;
    }

    static final String[] NICK_A = {"快乐的", "安静的", "爱笑的", "温柔的", "勇敢的", "认真的", "慵懒的", "阳光的"};
    static final String[] NICK_B = {"小鹿", "大叔", "猫咪", "旅人", "星星", "海风", "木棉", "橘子"};

    static String randomNickname(long index) {
        int i = (int) Math.floorMod(index, NICK_A.length * NICK_B.length);
        return NICK_A[i / NICK_B.length] + NICK_B[i % NICK_B.length];
    }

    /** A generated avatar picture (served by Files from the sys/ keys). */
    String randomAvatar(int gender, long index) {
        return "http://img.sample-app.example/sys/avatar/" + gender + "/" + Math.floorMod(index, 12) + ".png";
    }

    boolean blocked(long owner, long target) {
        Map<Long, Long> m = blacklist.get(owner);
        return m != null && m.containsKey(target);
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- coins, checks and signatures ----

    void debit(User u, int coins) {
        if (coins > u.balance) {
            throw new ApiError(402, "愿望币不足,请充值");
        }
        u.balance -= coins;
        u.consumed += coins;
    }

    /** Issues a fresh timestamp for a later purchase on the paths (the app signs it). */
    String issue(User u, String... paths) {
        String ts = String.valueOf(now() * 1000 + random.nextInt(1000));
        for (String path : paths) {
            Deque<String> d = issued.computeIfAbsent(u.viewId + ":" + path, k -> new ArrayDeque<>());
            d.addLast(ts);
            while (d.size() > 8) {
                d.removeFirst();
            }
        }
        return ts;
    }

    /** Accepts sign = EncryptUtils.sign(id, path, ts) for a timestamp issued to u for path (used once). */
    void verify(User u, String path, long id, String sign) {
        Deque<String> d = issued.get(u.viewId + ":" + path);
        if (d != null && sign != null) {
            for (String ts : d) {
                long issuedAt = Long.parseLong(ts) / 1000;
                if (now() - issuedAt < 30 * 60 * 1000L && sign.equals(EncryptUtils.sign(id, path, ts))) {
                    d.remove(ts);
                    return;
                }
            }
        }
        throw new ApiError(403, "签名校验失败,请重试");
    }

    /** Free private photo / video views a VIP has left today (3 per VIP level). */
    int freeViewsLeft(User u) {
        if (u.vipLevel <= 0) {
            return 0;
        }
        return Math.max(0, u.vipLevel * 3 - freeViews.getOrDefault(u.viewId + ":" + now() / DAY, 0));
    }

    void useFreeView(User u) {
        freeViews.merge(u.viewId + ":" + now() / DAY, 1, Integer::sum);
    }

    void pay(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) {
            throw new IllegalArgumentException("no unpaid order " + orderId);
        }
        o.paid = true;
        User u = user(o.userId);
        if (o.coins > 0) {
            u.balance += o.coins;
            u.recharged += o.coins;
        }
        if (o.vipLevel > 0) {
            long from = Math.max(now(), u.vipLevel > 0 ? u.vipExpire : 0);
            u.vipLevel = Math.max(u.vipLevel, o.vipLevel);
            u.vipExpire = from + o.months * 30L * DAY;
        }
    }

    // ---- sessions and messages ----

    Session p2p(long a, long b) {
        for (Session s : sessions.values()) {
            if (s.type == 3 && s.members.contains(a) && s.members.contains(b)) {
                return s;
            }
        }
        Session s = new Session();
        s.viewId = next();
        s.type = 3;
        s.createTime = now();
        s.members.add(a);
        s.members.add(b);
        sessions.put(s.viewId, s);
        return s;
    }

    Session group(String name) {
        Session s = new Session();
        s.viewId = next();
        s.type = 4;
        s.name = name;
        s.imageUrl = "http://img.sample-app.example/sys/group/" + Math.floorMod(s.viewId, 12) + ".png";
        s.createTime = now();
        sessions.put(s.viewId, s);
        return s;
    }

    Session session(long viewId) {
        Session s = sessions.get(viewId);
        if (s == null) {
            throw new ApiError(404, "会话不存在");
        }
        return s;
    }

    /** A chat frame from a socket: stored with a chatIdServer, echoed to the sender, delivered to the others. */
    void onSocketMessage(long userId, String text) {
        JSONObject in;
        try {
            in = JSON.parseObject(text);
        } catch (Exception e) {
            System.out.println("stand-in ws: not a chat message from " + userId + ": " + text);
            return;
        }
        if (in == null || in.getString("chatId") == null) {
            return;
        }
        JSONObject known = messagesByChatId.get(in.getString("chatId"));
        if (known != null) {
            deliverer.send(userId, known.toJSONString()); // a resend: only the echo again
            return;
        }
        Session s = sessions.get(in.getLongValue("sessionId"));
        if (s == null || (s.type == 3 && !s.members.contains(userId))) {
            System.out.println("stand-in ws: message for unknown session " + in.getString("sessionId") + " from " + userId);
            return;
        }
        if (s.type == 4 && muted.contains(userId)) {
            System.out.println("stand-in ws: " + userId + " is muted, group message dropped");
            return;
        }
        Object body = in.get("body");
        if (body instanceof String) {
            body = JSON.parse((String) body);
        }
        JSONObject m = message(s, userId, in.getIntValue("type"), body);
        m.put("chatId", in.getString("chatId"));
        store(s, m);
        deliver(s, m, userId);
    }

    private JSONObject message(Session s, long from, int type, Object body) {
        JSONObject m = new JSONObject(true);
        m.put("chatId", UUID.randomUUID().toString().replace("-", ""));
        m.put("chatIdServer", String.valueOf(next()));
        m.put("sessionId", String.valueOf(s.viewId));
        m.put("type", type);
        m.put("body", body);
        m.put("time", now());
        m.put("appUserId", from);
        m.put("appKey", APP_KEY);
        return m;
    }

    private void store(Session s, JSONObject m) {
        messages.computeIfAbsent(s.viewId, k -> new ArrayList<>()).add(m);
        messagesByChatId.put(m.getString("chatId"), m);
    }

    /** A message the server itself puts into a session (red packets, notices); the sender gets the echo. */
    JSONObject post(Session s, long from, int type, JSONObject body) {
        JSONObject m = message(s, from, type, body);
        store(s, m);
        deliver(s, m, from);
        return m;
    }

    void deliver(Session s, JSONObject m, long sender) {
        String json = m.toJSONString();
        deliverer.send(sender, json);
        if (s.type == 4) {
            deliverer.broadcast(sender, json);
            return;
        }
        for (long member : s.members) {
            if (member != sender && !blocked(member, sender) && !deliverer.send(member, json)) {
                offline.computeIfAbsent(member, k -> new ArrayList<>()).add(m);
            }
        }
    }

    /** A message from the notice account to a user (the app shows it in the notifications session). */
    void notice(long toUser, String content, User from) {
        JSONObject body = new JSONObject(true);
        body.put("type", 0);
        body.put("content", content);
        body.put("time", now());
        if (from != null) {
            JSONObject f = new JSONObject(true);
            f.put("viewId", from.viewId);
            f.put("avatar", from.avatar);
            f.put("nickname", from.nickname);
            body.put("fromUser", f.toJSONString());
        }
        post(p2p(noticeId, toUser), noticeId, 1, body);
    }
}
