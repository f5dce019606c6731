/*
 * Stand-in for the backend: login, profiles, albums, videos, devices, settings, nearby people,
 * rankings, blacklist, reports, feedback, questions and the other user-side endpoints that
 * model/LoginModel, MyModel, NearByModel, TuhaoModel, VideoModel, QuestionModel, ActivityModel,
 * AmayaModel and ChatModel.evaluteUser call.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Router;
import standin.server.Store.Photo;
import standin.server.Store.Question;
import standin.server.Store.User;
import standin.server.Store.Video;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserApi {

    static final int PAGE = 20;
    static final int MIN_WITHDRAW = 100;
    static final Set<String> MODIFIABLE = Set.of("avatar", "nickname", "birthday", "gender", "residence", "job",
            "income", "height", "weight", "academic", "sign");

    private UserApi() {
    }

    static void routes(Router r, Store s) {
        // ---- login ----
        r.open("POST", "/sms/code", q -> {
            String phone = q.p("phone", "");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiError(400, "请输入正确的手机号");
            }
            String code = String.format("%06d", s.random.nextInt(1000000));
            s.smsCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return null;
        });
        r.open("POST", "/sms/login", q -> {
            User u = null;
            String phone = q.p("phone");
            if (phone != null) {
                String code = s.smsCodes.get(phone);
                if (code == null || !code.equals(q.p("code"))) {
                    throw new ApiError(403, "验证码错误");
                }
                s.smsCodes.remove(phone);
                for (User x : s.users.values()) {
                    if (phone.equals(x.phone)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = s.newUser();
                    u.phone = phone;
                }
            } else {
                int type = q.i("type");
                String field = type == 1 ? "weiboUniquecode" : type == 2 ? "weixinUniquecode" : type == 3 ? "qqUniquecode" : null;
                String openId = field == null ? "" : q.p(field, "");
                if (openId.isEmpty()) {
                    throw new ApiError(400, "登录参数错误");
                }
                for (User x : s.users.values()) {
                    if (openId.equals(type == 1 ? x.wbOpenId : type == 2 ? x.wxOpenId : x.qqOpenId)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = s.newUser();
                    if (type == 1) {
                        u.wbOpenId = openId;
                    } else if (type == 2) {
                        u.wxOpenId = openId;
                    } else {
                        u.qqOpenId = openId;
                    }
                }
            }
            if (u.status == 9) {
                throw new ApiError(410, "账号已被封禁");
            }
            u.lastActive = Store.now();
            JSONObject d = new JSONObject(true);
            d.put("setting", u.gender == 0 || u.nickname.isEmpty());
            d.put("viewId", u.viewId);
            d.put("token", u.token);
            d.put("nickname", u.nickname);
            d.put("avatar", u.avatar);
            d.put("gender", u.gender);
            d.put("vipLevel", u.vipLevel);
            return d;
        });
        r.post("/v4/user/logout", q -> {
            Store.Device d = s.devices.get(q.p("deviceId", ""));
            if (d != null && d.userId == q.me.viewId) {
                d.userId = 0;
            }
            return null;
        });

        // ---- profile ----
        r.get("/user/official", q -> {
            JSONObject d = new JSONObject(true);
            d.put("official", s.brief(s.user(s.officialId), q.me));
            d.put("notice", s.brief(s.user(s.noticeId), q.me));
            return d;
        });
        r.get("/user/short/{}", q -> {
            JSONObject d = new JSONObject();
            d.put("user", s.brief(s.user(q.var(0)), q.me));
            return d;
        });
        r.get("/v7/user/{}", q -> detail(s, s.user(q.var(0)), q.me));
        r.get("/v7/user/config", q -> {
            JSONObject d = s.brief(q.me, null);
            d.put("pushSwitch", q.me.pushSwitch);
            d.put("alertStartTime", q.me.alertStartTime);
            d.put("alertEndTime", q.me.alertEndTime);
            return d;
        });
        r.get("/v7/user/account", q -> {
            User u = q.me;
            boolean canWithdraw = u.gender == 2 && u.balance >= MIN_WITHDRAW;
            JSONObject d = new JSONObject(true);
            d.put("balance", String.valueOf(u.balance));
            d.put("balanceException", "");
            d.put("balanceDesc", "愿望币可用于聊天、查看私密照片和视频、发红包。￥1=10愿望币");
            d.put("withDrawStatus", canWithdraw ? "1" : "0");
            d.put("withDraw", canWithdraw ? "提现 ￥" + u.balance / 10 : "满" + MIN_WITHDRAW + "愿望币可提现");
            d.put("withDrawDesc", "收到的红包可提现到支付宝,满" + MIN_WITHDRAW + "愿望币可提现");
            d.put("alipayAccount", u.alipayAccount);
            d.put("alipayName", u.alipayName);
            d.put("withDrawTips", "将提现 " + u.balance + " 愿望币(￥" + u.balance / 10 + ")");
            return d;
        });
        r.post("/user/modify", q -> {
            User u = q.me;
            for (Map.Entry<String, String> e : q.form.entrySet()) {
                String k = e.getKey(), v = e.getValue().trim();
                if (!MODIFIABLE.contains(k)) {
                    continue;
                }
                switch (k) {
                    case "nickname":
                        if (v.isEmpty() || v.length() > 16) {
                            throw new ApiError(400, "昵称长度为1-16个字");
                        }
                        u.nickname = v;
                        break;
                    case "gender":
                        int g = Integer.parseInt(v);
                        if (g != 1 && g != 2) {
                            throw new ApiError(400, "请选择性别");
                        }
                        if (u.gender != 0 && u.gender != g) {
                            throw new ApiError(400, "性别设置后不能修改");
                        }
                        u.gender = g;
                        break;
                    case "birthday":
                        try {
                            if (LocalDate.parse(v).isAfter(LocalDate.now())) {
                                throw new ApiError(400, "生日不正确");
                            }
                        } catch (java.time.format.DateTimeParseException ex) {
                            throw new ApiError(400, "生日格式不正确");
                        }
                        u.birthday = v;
                        break;
                    case "avatar":
                        u.avatar = v;
                        break;
                    case "residence":
                        u.residence = v;
                        break;
                    case "job":
                        u.job = v;
                        break;
                    case "income":
                        u.income = v;
                        break;
                    case "height":
                        u.height = v;
                        break;
                    case "weight":
                        u.weight = v;
                        break;
                    case "academic":
                        u.academic = v;
                        break;
                    default:
                        u.sign = v;
                }
            }
            return null;
        });
        r.post("/interest/v2", q -> {
            q.me.interests.put(q.p("type", ""), q.p("value", ""));
            return null;
        });
        r.get("/user/random", q -> {
            long offset = q.l("offsetId") + 1;
            int gender = q.i("gender");
            JSONObject d = new JSONObject();
            d.put("content", q.i("type") == 2 ? s.randomAvatar(gender == 0 ? 1 : gender, offset) : Store.randomNickname(offset + gender * 7L));
            d.put("offsetId", offset);
            return d;
        });
        r.get("/user/perfect", q -> {
            boolean hasPhoto = !s.photos(q.me.viewId).isEmpty();
            JSONObject d = new JSONObject();
            d.put("update", hasPhoto ? "0" : "1");
            return d;
        });
        r.get("/v3/user/privilege", q -> {
            long minutes = (Store.now() - s.user(q.l("toUserViewId")).lastActive) / 60000;
            JSONObject d = new JSONObject();
            d.put("aliveTime", minutes < 1 ? "刚刚活跃" : minutes < 60 ? minutes + "分钟前活跃"
                    : minutes < 1440 ? minutes / 60 + "小时前活跃" : minutes / 1440 + "天前活跃");
            return d;
        });
        r.post("/user/invite", q -> invite(s, q.me, s.user(q.l("toViewId")), "photo", q.i("type"),
                q.me.nickname + " 邀请你上传照片"));
        r.post("/user/invite/contact", q -> invite(s, q.me, s.user(q.l("toUserViewId")), "contact", q.i("contactType"),
                q.me.nickname + " 邀请你完善联系方式"));

        // ---- device, settings ----
        r.post("/v2/device", q -> {
            String deviceId = q.p("deviceId", "");
            if (deviceId.isEmpty()) {
                throw new ApiError(400, "缺少设备号");
            }
            Store.Device d = s.device(deviceId, q.me.viewId);
            for (String k : List.of("channel", "network", "os", "osVersion", "osName", "appVersion", "pushToken")) {
                d.info.put(k, q.p(k, ""));
            }
            JSONObject j = new JSONObject();
            j.put("channelId", d.channelId);
            j.put("appKey", Store.APP_KEY);
            return j;
        });
        r.post("/v2/device/location", q -> {
            Double lat = q.d("lat"), lon = q.d("lon");
            if (lat != null && lon != null) {
                q.me.lat = lat;
                q.me.lon = lon;
            }
            return null;
        });
        r.post("/push/switch", q -> {
            q.me.pushSwitch = q.i("switchValue") == 0 ? 0 : 1;
            return null;
        });
        r.open("GET", "/checkupdate", q -> {
            JSONObject v = s.latestVersion;
            JSONObject d = new JSONObject(true);
            boolean update = compareVersions(v.getString("version"), q.p("version", "")) > 0;
            d.put("update", update ? 1 : 0);
            if (update) {
                d.put("version", v.getString("version"));
                d.put("link", v.getString("link"));
                d.put("size", v.getString("size"));
            }
            d.put("msg", update ? v.getJSONArray("msg") : new JSONArray());
            return d;
        });
        r.get("/v3/share/data", q -> {
            JSONObject d = new JSONObject(true);
            d.put("title", "来这里实现你的愿望");
            d.put("content", q.me.nickname + " 邀请你一起来许愿");
            d.put("jumpUrl", "http://api.chatapp.example/assets/h5/share.html?viewId=" + q.me.viewId);
            d.put("url", "http://img.sample-app.example/sys/share/0.png");
            return d;
        });
        r.get("/v3/user/prompt", q -> {
            JSONObject d = new JSONObject();
            boolean show = s.prompt != null && s.promptSeen.add(q.me.viewId);
            d.put("prompt", show ? 1 : 0);
            if (show) {
                d.put("promptObj", s.prompt);
            }
            return d;
        });

        // ---- people lists ----
        r.get("/v2/user/near", q -> {
            int gender = q.i("gender"), scope = q.i("scope"), offset = q.i("offset");
            Double lat = q.d("lat"), lon = q.d("lon");
            String city = q.p("city", "");
            if (!city.isEmpty()) {
                q.me.city = city;
            }
            List<Object[]> found = new ArrayList<>();
            for (User u : s.users.values()) {
                if (u == q.me || u.type != 0 || u.status == 9 || u.gender == 0 || !genderMatches(u, gender)
                        || s.blocked(q.me.viewId, u.viewId) || s.blocked(u.viewId, q.me.viewId)) {
                    continue;
                }
                double km = (lat == null || lon == null || u.lat == null) ? Double.MAX_VALUE : Store.distanceKm(lat, lon, u.lat, u.lon);
                if (scope == 1 && km > 50) {
                    continue;
                }
                found.add(new Object[]{u, km});
            }
            found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
            JSONArray users = new JSONArray();
            for (Object[] o : found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE, found.size()))) {
                JSONObject b = s.brief((User) o[0], q.me);
                double km = (Double) o[1];
                b.put("distance", km == Double.MAX_VALUE ? "" : String.format("%.1fkm", km));
                users.add(b);
            }
            JSONObject d = new JSONObject();
            d.put("users", users);
            return d;
        });
        r.get("/rank/wealth/top/list", q -> {
            List<User> rich = new ArrayList<>();
            for (User u : s.users.values()) {
                if (u.type == 0 && u.balance > 0) {
                    rich.add(u);
                }
            }
            rich.sort(Comparator.comparingInt((User u) -> u.balance).reversed());
            int offset = q.i("offset");
            JSONArray list = new JSONArray();
            for (User u : rich.subList(Math.min(offset, rich.size()), Math.min(offset + PAGE, rich.size()))) {
                list.add(s.brief(u, q.me));
            }
            return list;
        });
        r.get("/user/activity", q -> activity(s, q.me));

        // ---- relations ----
        r.post("/relation/v7/evalute", q -> {
            User to = s.user(q.l("toUserViewId"));
            int type = q.i("type");
            if (type < 3 || type > 5 || to == q.me) {
                throw new ApiError(400, "评价参数错误");
            }
            s.evaluations.put(q.me.viewId + ":" + to.viewId, type);
            return null;
        });
        r.get("/blacklist", q -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<Long, Long> e : s.blacklist.getOrDefault(q.me.viewId, Map.of()).entrySet()) {
                JSONObject b = s.brief(s.user(e.getKey()), q.me);
                b.put("createTime", e.getValue());
                list.add(b);
            }
            JSONObject d = new JSONObject();
            d.put("blacklist", list);
            return d;
        });
        r.post("/blacklist", q -> {
            User to = s.user(q.l("toUserid"));
            if (to == q.me) {
                throw new ApiError(400, "不能拉黑自己");
            }
            if (q.i("type") == 1 && q.me.vipLevel <= 0) {
                throw new ApiError(403, "全网拉黑仅大叔可用");
            }
            if (q.i("type") == 2) { // mute in the groups: admins only
                if (q.me.roleType != 2) {
                    throw new ApiError(403, "只有管理员可以禁言");
                }
                s.muted.add(to.viewId);
                return null;
            }
            s.blacklist.computeIfAbsent(q.me.viewId, k -> new java.util.LinkedHashMap<>()).putIfAbsent(to.viewId, Store.now());
            if (q.i("type") == 1) {
                // A network-wide block goes to customer service, who may disable the account.
                JSONObject rep = new JSONObject(true);
                rep.put("type", 0);
                rep.put("fromUserid", q.me.viewId);
                rep.put("toUserid", to.viewId);
                rep.put("reportId", to.viewId);
                rep.put("content", "全网拉黑");
                rep.put("time", Store.now());
                s.reports.add(rep);
            }
            return null;
        });
        r.post("/blacklist/delete", q -> {
            Map<Long, Long> m = s.blacklist.get(q.me.viewId);
            if (m != null) {
                m.remove(q.l("toUserid"));
            }
            return null;
        });
        r.post("/report", q -> {
            JSONObject rep = new JSONObject(true);
            rep.put("type", q.i("type"));
            rep.put("fromUserid", q.me.viewId);
            rep.put("toUserid", q.l("toUserid"));
            rep.put("reportId", q.l("reportId"));
            rep.put("content", q.p("content", ""));
            rep.put("time", Store.now());
            s.reports.add(rep);
            return null;
        });
        r.post("/feedBack", q -> {
            if (q.p("msg", "").trim().isEmpty()) {
                throw new ApiError(400, "请填写反馈内容");
            }
            JSONObject f = new JSONObject(true);
            f.put("userId", q.me.viewId);
            f.put("label", q.p("label", ""));
            f.put("msg", q.p("msg", ""));
            f.put("imageUrl", q.p("imageUrl", ""));
            f.put("time", Store.now());
            s.feedback.add(f);
            return null;
        });

        // ---- fate-test questions ----
        r.get("/question", q -> {
            JSONArray list = new JSONArray();
            for (Question x : s.questions.values()) {
                if (x.owner == 0 || x.owner == q.me.viewId) {
                    list.add(question(s, x, q.me));
                }
            }
            JSONObject d = new JSONObject();
            d.put("questions", list);
            return d;
        });
        r.post("/question/", q -> {
            String text = q.p("question", "").trim();
            List<String> answers = answers(q);
            if (text.isEmpty() || answers.size() < 2) {
                throw new ApiError(400, "请输入问题和两个答案");
            }
            Question x = new Question();
            x.id = s.next();
            x.owner = q.me.viewId;
            x.type = 2;
            x.question = text;
            x.answers.addAll(answers);
            s.questions.put(x.id, x);
            JSONObject d = new JSONObject();
            d.put("question", question(s, x, q.me));
            return d;
        });
        r.post("/questionconfig", q -> {
            Question x = ownQuestion(s, q.l("questionId"), q.me, true);
            String answer = q.p("correctAnswer", "");
            if (!x.answers.contains(answer)) {
                throw new ApiError(400, "答案不在选项中");
            }
            s.correctAnswers.put(q.me.viewId + ":" + x.id, answer);
            return null;
        });
        r.post("/question/delete", q -> {
            Question x = ownQuestion(s, q.l("id"), q.me, false);
            s.questions.remove(x.id);
            s.correctAnswers.remove(q.me.viewId + ":" + x.id);
            return null;
        });
        r.post("/question/modify", q -> {
            Question x = ownQuestion(s, q.l("id"), q.me, false);
            if (!q.p("question", "").trim().isEmpty()) {
                x.question = q.p("question").trim();
            }
            List<String> answers = answers(q);
            if (answers.size() >= 2) {
                x.answers.clear();
                x.answers.addAll(answers);
                if (!answers.contains(s.correctAnswers.getOrDefault(q.me.viewId + ":" + x.id, ""))) {
                    s.correctAnswers.remove(q.me.viewId + ":" + x.id);
                }
            }
            return null;
        });

        // ---- album, video, upload tokens ----
        r.post("/v3/albumimage", q -> {
            String url = q.p("imageUrl", "");
            if (url.isEmpty()) {
                throw new ApiError(400, "缺少图片地址");
            }
            Photo p = new Photo();
            p.id = s.next();
            p.owner = q.me.viewId;
            p.type = q.i("type") == 3 ? 3 : 0;
            p.url = url;
            p.createTime = Store.now();
            s.photos.put(p.id, p);
            JSONObject d = new JSONObject();
            d.put("id", p.id);
            d.put("blurImgurl", p.type == 3 ? Files.blurUrl(p.id) : url);
            return d;
        });
        r.post("/albumimage/delete", q -> {
            Photo p = s.photos.get(q.l("id"));
            if (p == null || p.owner != q.me.viewId) {
                throw new ApiError(404, "照片不存在");
            }
            s.photos.remove(p.id);
            return null;
        });
        r.post("/v2/user/video", q -> {
            String url = q.p("videoUrl", "");
            if (url.isEmpty()) {
                throw new ApiError(400, "缺少视频地址");
            }
            Video v = new Video();
            v.id = s.next();
            v.owner = q.me.viewId;
            v.url = url;
            v.cover = q.p("videoCover", "");
            v.length = q.l("videoTimeLength");
            v.createTime = Store.now();
            s.videos.put(v.id, v);
            return null;
        });
        r.get("/v2/user/video/info", q -> {
            User u = s.user(q.l("toUserViewId"));
            Video v = s.video(u.viewId);
            if (v == null) {
                throw new ApiError(404, "对方还没有视频");
            }
            JSONObject user = s.brief(u, q.me);
            JSONObject video = new JSONObject(true);
            video.put("viewId", v.id);
            video.put("videoCover", v.cover);
            video.put("videoUrl", v.url);
            video.put("videoTimeLength", v.length);
            JSONObject d = new JSONObject();
            d.put("user", user);
            d.put("video", video);
            return d;
        });
        r.get("/uptoken", q -> Files.token(s, q.me));
        r.get("/uptoken/batch", q -> {
            int count = q.i("count");
            if (count < 1 || count > 9) {
                throw new ApiError(400, "一次最多上传9个文件");
            }
            JSONArray tokens = new JSONArray();
            for (int i = 0; i < count; i++) {
                tokens.add(Files.token(s, q.me));
            }
            JSONObject d = new JSONObject();
            d.put("tokens", tokens);
            return d;
        });
    }

    static boolean genderMatches(User u, int filter) {
        // 0 all, 1 male, 2 female, 3 "大叔" (male VIP)
        return filter == 0 || (filter == 3 ? u.gender == 1 && u.vipLevel > 0 : u.gender == filter);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(num(x, i), num(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject detail(Store s, User u, User viewer) {
        JSONObject user = s.brief(u, viewer);
        user.put("constellation", Store.constellation(u));
        user.put("sign", u.sign);
        user.put("vipUrl", "http://api.chatapp.example/assets/h5/vip.html");
        user.put("level", u.vipLevel);
        user.put("avatarStatus", 0);
        user.put("displayH5", u.gender == 1 ? 1 : 0);
        user.put("h5Url", "http://api.chatapp.example/assets/h5/help.html");
        user.put("affectionStatus", u.affectionStatus);
        user.put("job", u.job);
        // The profile screens read "0" as not filled in for these numbers.
        user.put("income", u.income.isEmpty() ? "0" : u.income);
        user.put("height", u.height.isEmpty() ? "0" : u.height);
        user.put("weight", u.weight.isEmpty() ? "0" : u.weight);
        user.put("birthday", u.birthday);
        user.put("academic", u.academic);
        user.put("property", u.property);
        JSONArray album = new JSONArray();
        for (Photo p : s.photos(u.viewId)) {
            boolean open = p.type == 0 || u == viewer;
            boolean bought = !open && s.purchases.contains("photo:" + viewer.viewId + ":" + p.id);
            JSONObject a = new JSONObject(true);
            a.put("photoId", String.valueOf(p.id));
            a.put("type", bought ? "0" : String.valueOf(p.type));
            a.put("url", open || bought ? p.url : Files.blurUrl(p.id));
            album.add(a);
        }
        JSONObject d = new JSONObject();
        d.put("user", user);
        d.put("albumImages", album);
        return d;
    }

    private static JSONObject invite(Store s, User me, User to, String what, int type, String text) {
        JSONObject inv = new JSONObject(true);
        inv.put("from", me.viewId);
        inv.put("to", to.viewId);
        inv.put("what", what);
        inv.put("type", type);
        inv.put("time", Store.now());
        s.invites.add(inv);
        s.notice(to.viewId, text, me);
        return null;
    }

    private static JSONObject activity(Store s, User me) {
        int groupCoins = 0;
        for (Store.RedPacket p : s.redPackets.values()) {
            if (p.sender == me.viewId && p.type == 1) {
                groupCoins += p.coins;
            }
        }
        JSONArray activities = new JSONArray();
        for (Store.Session g : s.sessions.values()) {
            if (g.type == 4) {
                activities.add(item(100, 108, String.valueOf(g.viewId), "在「" + g.name + "」发红包", "累计发出100愿望币红包", null));
            }
        }
        boolean hasPhoto = !s.photos(me.viewId).isEmpty(), hasWish = false;
        for (Store.Wish w : s.wishes.values()) {
            hasWish |= w.owner == me.viewId;
        }
        JSONArray corn = new JSONArray();
        corn.add(item(0, 102, "", "上传头像", "让大家认识你", !me.avatar.isEmpty()));
        corn.add(item(0, 102, "", "上传相册照片", "至少一张照片", hasPhoto));
        corn.add(item(0, 102, "", "录制认证视频", "视频认证更可信", s.video(me.viewId) != null));
        corn.add(item(0, 105, "", "发布一个愿望", "说出你的愿望", hasWish));
        corn.add(item(0, 102, "", "填写联系方式", "微信、QQ或手机", !(me.contactWx + me.contactQq + me.contactPhone).isEmpty()));
        JSONObject d = new JSONObject(true);
        d.put("balance", String.valueOf(me.balance));
        d.put("total", groupCoins);
        d.put("consume", String.valueOf(me.consumed));
        d.put("desc", "完成任务、参与活动获得更多关注");
        d.put("activities", activities);
        d.put("cornActivities", corn);
        return d;
    }

    private static JSONObject item(int get, int jump, String objectId, String title, String subTitle, Boolean complete) {
        JSONObject i = new JSONObject(true);
        i.put("activityGet", get);
        i.put("jump", jump);
        i.put("objectId", objectId);
        i.put("icon", "http://img.sample-app.example/sys/icon/" + Math.floorMod(title.hashCode(), 12) + ".png");
        i.put("title", title);
        i.put("subTitle", subTitle);
        if (complete != null) {
            i.put("complete", complete);
        }
        return i;
    }

    private static JSONObject question(Store s, Question x, User me) {
        JSONObject j = new JSONObject(true);
        j.put("id", x.id);
        j.put("type", x.type);
        j.put("question", x.question);
        j.put("answers", x.answers);
        j.put("correctAnswer", s.correctAnswers.getOrDefault(me.viewId + ":" + x.id, ""));
        return j;
    }

    /** A question's answers, sent as one string joined by "#"; blank ones dropped. */
    private static List<String> answers(Req q) {
        List<String> answers = new ArrayList<>(Arrays.asList(q.p("answers", "").split("#")));
        answers.removeIf(a -> a.trim().isEmpty());
        return answers;
    }

    private static Question ownQuestion(Store s, long id, User me, boolean officialToo) {
        Question x = s.questions.get(id);
        if (x == null || !(x.owner == me.viewId || (officialToo && x.owner == 0))) {
            throw new ApiError(404, "问题不存在");
        }
        return x;
    }
}
