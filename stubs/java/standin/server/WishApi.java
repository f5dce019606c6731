/*
 * Stand-in for the backend: wishes (feed lists, posting, likes, contacts, templates), sign-ups
 * ("enrool") and the dating decisions on red-packet wishes, as model/WishesModel, HelpModel,
 * MyModel.getMyWish and ChatModel.fetchDating/decideDating call them.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Router;
import standin.server.Store.Enrool;
import standin.server.Store.User;
import standin.server.Store.Wish;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers wish routes on the router, and each route reads and changes the shared Store. The
 * feeds keep only approved wishes (status 2) whose owner matches the gender filter and is not
 * blocked in either direction. They list the newest first and return pages of ten. Sign-ups create
 * Enrool records, and only the wish owner can move one: to 2 from 1 or 3, to 3 from 1 or 2, and to
 * 4 from 2. Moving to 4 closes the wish's open red packet and adds its coins to the applicant's
 * balance. Lists and posting use the wish JSON shape, while single lookups use oldWish.
 */
final class WishApi {

    static final int PAGE = 10;
    static final String[] TEMPLATES = {"想找人一起看场电影", "周末想去爬山,有人一起吗", "想学做饭,求一位老师",
            "想找个人陪我喝杯咖啡", "想去看一场演唱会"};

    private WishApi() {
    }

    static void routes(Router r, Store s) {
        r.get("/wish/v6/list/recent", q -> list(s, q.me, q.i("gender"), w -> true, 0));
        r.get("/wish/v6/list/remote", q -> {
            long before = q.l("id");
            return list(s, q.me, q.i("gender"), w -> before <= 0 || w.id < before, 0);
        });
        r.get("/wish/v6/list/near", q -> {
            Double lat = q.d("lat"), lon = q.d("lon");
            String city = q.p("city", "");
            if (!city.isEmpty()) {
                q.me.city = city;
            }
            List<Wish> found = new ArrayList<>();
            for (Wish w : visible(s, q.me, q.i("gender"))) {
                if (lat != null && lon != null && w.lat != null && Store.distanceKm(lat, lon, w.lat, w.lon) <= 50) {
                    found.add(w);
                }
            }
            found.sort(Comparator.comparingDouble(w -> Store.distanceKm(lat, lon, w.lat, w.lon)));
            int offset = q.i("offset");
            return wishes(s, q.me, found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE, found.size())));
        });
        r.get("/wish/v3/list/{}", q -> {
            long owner = s.user(q.var(0)).viewId, before = q.l("wishId");
            List<Wish> found = new ArrayList<>();
            for (Wish w : s.wishes.values()) {
                if (w.owner == owner && (before <= 0 || w.id < before) && (w.status == 2 || owner == q.me.viewId)) {
                    found.add(0, w);
                }
            }
            return wishes(s, q.me, found.subList(0, Math.min(PAGE, found.size())));
        });
        r.get("/wish/{}", q -> oldWish(s, wish(s, q.var(0)), q.me));
        r.get("/wish/help", q -> {
            Wish best = null;
            int most = 0;
            for (Wish w : s.wishes.values()) {
                int n = 0;
                for (JSONObject h : s.helps) {
                    n += h.getLongValue("wishId") == w.id ? 1 : 0;
                }
                if (n > most) {
                    most = n;
                    best = w;
                }
            }
            if (best == null) {
                throw new ApiError(404, "暂无帮帮");
            }
            return oldWish(s, best, q.me);
        });
        r.post("/wish/delete", q -> {
            Wish w = wish(s, q.l("id"));
            if (w.owner != q.me.viewId) {
                throw new ApiError(403, "只能删除自己的愿望");
            }
            s.wishes.remove(w.id);
            return null;
        });
        r.post("/wish/v2/promise", q -> {
            String text = q.p("text", "").trim();
            String voiceUrl = q.p("voiceUrl", "");
            if (text.isEmpty() && voiceUrl.isEmpty()) {
                throw new ApiError(400, "请填写愿望内容");
            }
            Wish w = newWish(s, q.me, text, q.p("location", ""), q.d("lat"), q.d("lon"));
            w.voiceUrl = voiceUrl;
            w.voiceLength = q.i("voiceLength");
            w.label = q.p("label", "");
            for (String url : q.p("bgUrl", "").split(",")) {
                if (!url.trim().isEmpty()) {
                    w.urls.add(url.trim());
                }
            }
            JSONObject d = new JSONObject(true);
            d.put("jump", 1);
            d.put("msg", "愿望发布成功");
            d.put("wish", wish(s, w, q.me));
            return d;
        });
        r.post("/praise/v2", q -> {
            Wish w = wish(s, q.l("wishId"));
            w.likeCount += Math.max(0, q.i("count"));
            return null;
        });
        r.get("/wish/contact", q -> {
            if (q.l("toUserViewId") != q.me.viewId) {
                throw new ApiError(403, "只能查看自己的联系方式");
            }
            JSONObject d = new JSONObject(true);
            d.put("contactWx", q.me.contactWx);
            d.put("contactQq", q.me.contactQq);
            d.put("contactPhone", q.me.contactPhone);
            return d;
        });
        r.post("/wish/contact", q -> {
            q.me.contactWx = q.p("contactWx", "").trim();
            q.me.contactQq = q.p("contactQq", "").trim();
            q.me.contactPhone = q.p("contactPhone", "").trim();
            return null;
        });
        r.get("/wish/template/v2", q -> {
            JSONArray list = new JSONArray();
            for (String t : TEMPLATES) {
                JSONObject o = new JSONObject();
                o.put("wishPrompt", t);
                list.add(o);
            }
            JSONObject d = new JSONObject();
            d.put("wishTemplateList", list);
            return d;
        });
        r.get("/wish/prompt", q -> {
            int id = Math.floorMod(q.i("id"), TEMPLATES.length);
            JSONObject d = new JSONObject();
            d.put("wishPrompt", TEMPLATES[id]);
            d.put("id", (id + 1) % TEMPLATES.length);
            return d;
        });
        r.post("/syspic/list", q -> {
            JSONArray list = new JSONArray();
            int type = q.i("type");
            for (int i = 0; i < 6; i++) {
                JSONObject img = new JSONObject();
                img.put("url", "http://img.sample-app.example/sys/pic/" + Math.floorMod(type * 6 + i, 12) + ".png");
                list.add(img);
            }
            return list;
        });

        // ---- sign-ups and dating ----
        r.post("/wish/v6/enrool", q -> {
            Wish w = wish(s, q.l("wishId"));
            if (w.owner == q.me.viewId) {
                throw new ApiError(400, "不能报名自己的愿望");
            }
            for (Enrool e : s.enrools.values()) {
                if (e.wishId == w.id && e.userId == q.me.viewId) {
                    throw new ApiError(409, "你已经报名了");
                }
            }
            Enrool e = new Enrool();
            e.id = s.next();
            e.wishId = w.id;
            e.wishOwner = w.owner;
            e.userId = q.me.viewId;
            e.createTime = Store.now();
            s.enrools.put(e.id, e);
            s.notice(w.owner, q.me.nickname + " 报名了你的愿望: " + w.text, q.me);
            JSONObject d = new JSONObject();
            d.put("wishEnroolViewId", e.id);
            return d;
        });
        r.get("/wish/v6/enrool/status", q -> {
            long other = q.l("toUserViewId");
            Enrool found = null;
            for (Enrool e : s.enrools.values()) {
                Wish w = s.wishes.get(e.wishId);
                boolean pair = (e.wishOwner == q.me.viewId && e.userId == other) || (e.wishOwner == other && e.userId == q.me.viewId);
                if (pair && w != null && w.type == 2) {
                    found = e;
                }
            }
            if (found == null) {
                throw new ApiError(404, "没有约会");
            }
            JSONObject d = new JSONObject(true);
            d.put("wishUserViewId", found.wishOwner);
            d.put("wishEnroolViewId", found.id);
            d.put("status", found.status);
            d.put("createTime", found.createTime);
            d.put("wishContent", s.wishes.get(found.wishId).text);
            return d;
        });
        r.post("/wish/v6/enrool/operate", q -> {
            Enrool e = s.enrools.get(q.l("wishEnroolViewId"));
            if (e == null) {
                throw new ApiError(404, "约会不存在");
            }
            if (e.wishOwner != q.me.viewId) {
                throw new ApiError(403, "只有发起人可以操作");
            }
            int to = q.i("status");
            boolean allowed = (to == 2 && (e.status == 1 || e.status == 3)) || (to == 3 && (e.status == 1 || e.status == 2))
                    || (to == 4 && e.status == 2);
            if (!allowed) {
                throw new ApiError(400, "当前状态不能进行该操作");
            }
            e.status = to;
            User other = s.user(e.userId);
            if (to == 4) {
                Store.RedPacket p = s.redPackets.get(s.wishes.get(e.wishId).redPacketId);
                if (p != null && !p.closed) {
                    p.closed = true;
                    other.balance += p.coins;
                    JSONObject grab = ChatApi.grab(s, other, p.coins);
                    p.grabs.add(grab);
                }
            }
            s.notice(other.viewId, q.me.nickname + (to == 2 ? " 同意了约会" : to == 3 ? " 拒绝了约会" : " 确认约会完成,红包已到账"), q.me);
            return null;
        });
    }

    static Wish newWish(Store s, User me, String text, String location, Double lat, Double lon) {
        Wish w = new Wish();
        w.id = s.next();
        w.owner = me.viewId;
        w.text = text;
        w.location = location.isEmpty() ? Store.location(me) : location;
        w.lat = lat != null ? lat : me.lat;
        w.lon = lon != null ? lon : me.lon;
        w.createTime = Store.now();
        s.wishes.put(w.id, w);
        return w;
    }

    static Wish wish(Store s, long id) {
        Wish w = s.wishes.get(id);
        if (w == null) {
            throw new ApiError(404, "愿望不存在");
        }
        return w;
    }

    private static List<Wish> visible(Store s, User me, int gender) {
        List<Wish> list = new ArrayList<>();
        for (Wish w : s.wishes.values()) {
            User owner = s.users.get(w.owner);
            if (owner != null && w.status == 2 && UserApi.genderMatches(owner, gender)
                    && !s.blocked(me.viewId, owner.viewId) && !s.blocked(owner.viewId, me.viewId)) {
                list.add(0, w); // newest first
            }
        }
        return list;
    }

    private static JSONObject list(Store s, User me, int gender, java.util.function.Predicate<Wish> filter, int offset) {
        List<Wish> found = new ArrayList<>();
        for (Wish w : visible(s, me, gender)) {
            if (filter.test(w)) {
                found.add(w);
            }
        }
        return wishes(s, me, found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE, found.size())));
    }

    private static JSONObject wishes(Store s, User me, List<Wish> list) {
        JSONArray a = new JSONArray();
        for (Wish w : list) {
            a.add(wish(s, w, me));
        }
        JSONObject d = new JSONObject();
        d.put("wishes", a);
        return d;
    }

    /** The NWish shape. */
    static JSONObject wish(Store s, Wish w, User me) {
        JSONObject j = new JSONObject(true);
        j.put("id", w.id);
        j.put("text", w.text);
        JSONArray bg = new JSONArray();
        for (String url : w.urls) {
            JSONObject b = new JSONObject(true);
            Store.Photo p = null;
            for (Store.Photo x : s.photos(w.owner)) {
                if (x.url.equals(url)) {
                    p = x;
                }
            }
            boolean hidden = p != null && p.type == 3 && w.owner != me.viewId && !s.purchases.contains("photo:" + me.viewId + ":" + p.id);
            b.put("photoId", p == null ? "" : String.valueOf(p.id));
            b.put("type", hidden ? "3" : "0");
            b.put("url", hidden ? Files.blurUrl(p.id) : url);
            bg.add(b);
        }
        j.put("bgUrl", bg);
        j.put("type", w.type);
        j.put("likeCount", w.likeCount);
        j.put("createTime", w.createTime);
        j.put("createTimeV4", w.createTime);
        j.put("location", w.location);
        j.put("user", s.brief(s.user(w.owner), me));
        j.put("status", w.status);
        j.put("statusMsg", w.status == 2 ? "" : w.status == 1 ? "审核中" : "未通过审核");
        return j;
    }

    /** The older Wish bean shape (bgUrl as one string). */
    private static JSONObject oldWish(Store s, Wish w, User me) {
        JSONObject j = new JSONObject(true);
        j.put("id", w.id);
        j.put("text", w.text);
        j.put("type", w.type);
        j.put("createTime", w.createTime);
        j.put("bgUrl", w.urls.isEmpty() ? "" : w.urls.get(0));
        j.put("likeCount", w.likeCount);
        j.put("location", w.location);
        j.put("user", s.brief(s.user(w.owner), me));
        return j;
    }
}
