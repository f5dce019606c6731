/*
 * Stand-in for the backend: the paywall checks (chat, private photo, video, contact, help) and
 * the coin purchases behind them (signed with EncryptUtils.sign over the check's timestamp), the
 * coin and VIP packages, pay orders (left unpaid: only StandInServer.markOrderPaid pays them) and
 * withdrawals, as model/AuthModel and PayModel call them.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Router;
import standin.server.Store.Order;
import standin.server.Store.Photo;
import standin.server.Store.User;
import standin.server.Store.Video;

import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

final class PayApi {

    static final int CHAT_PRICE = 10, CHAT_REDPACKET = 20, PHOTO_PRICE = 20, VIDEO_PRICE = 30, CONTACT_PRICE = 50;
    /** Coin products: id, price (yuan), coins. */
    static final int[][] PRODUCTS = {{1, 6, 60}, {2, 30, 300}, {3, 98, 1000}, {4, 198, 2100}};
    static final String[] VIP_NAMES = {"", "银牌大叔", "金牌大叔", "钻石大叔"};
    /** VIP package id = level * 100 + months; price per month by level. */
    static final int[] VIP_MONTH_PRICE = {0, 30, 60, 120};
    static final int[] VIP_MONTHS = {1, 3, 12};

    private PayApi() {
    }

    static void routes(Router r, Store s) {
        r.get("/v7/user/auth/chat", q -> {
            User me = q.me, to = s.user(q.l("toUserViewId"));
            boolean wroteFirst = false;
            for (JSONObject m : s.messages.getOrDefault(q.l("sessionViewId"), List.of())) {
                wroteFirst |= m.getLongValue("appUserId") == to.viewId;
            }
            int type;
            String msg;
            if (me.gender == 2) {
                type = s.blocked(to.viewId, me.viewId) ? 204 : me.avatar.isEmpty() || me.nickname.isEmpty() ? 203
                        : !hasPublicPhoto(s, me) ? 202 : 201;
                msg = type == 204 ? "对方暂时不想和你聊天" : type == 203 ? "请先完善头像和昵称" : type == 202 ? "请先上传一张照片" : "";
            } else if (me.vipLevel > 0 || to.type != 0 || wroteFirst || s.purchases.contains("chat:" + me.viewId + ":" + to.viewId)) {
                type = 101;
                msg = "";
            } else if (to.gender == 2 && me.balance >= CHAT_REDPACKET) {
                type = 105;
                msg = "发送一个<font color=\"#ff9900\">" + CHAT_REDPACKET + "愿望币</font>的红包即可和她聊天";
            } else if (me.balance >= CHAT_PRICE) {
                // 104: a plain confirm (no VIP offer) when the other one is not a woman
                type = to.gender == 2 ? 102 : 104;
                msg = "和TA聊天需要<font color=\"#ff9900\">" + CHAT_PRICE + "愿望币</font>,当前余额" + me.balance;
            } else {
                type = 103;
                msg = "和TA聊天需要" + CHAT_PRICE + "愿望币,当前余额" + me.balance;
            }
            JSONObject d = new JSONObject(true);
            d.put("type", type);
            d.put("title", type == 101 || type == 201 ? "可以聊天" : type < 200 ? "扣币提醒" : "暂时不能聊天");
            d.put("msg", msg);
            d.put("chatRedpacketCornCount", CHAT_REDPACKET);
            d.put("timestamp", s.issue(me, "/v4/balance/chat", ChatApi.SEND_PATH));
            return d;
        });
        r.post("/v4/balance/chat", q -> {
            User to = s.user(q.l("toUserViewId"));
            buy(s, q.me, "chat:" + q.me.viewId + ":" + to.viewId, "/v4/balance/chat", to.viewId, q.p("sign"), to, CHAT_PRICE);
            return balance(q.me);
        });

        r.get("/v3/user/auth/photo", q -> {
            Photo p = s.photos.get(q.l("photoId"));
            if (p == null || p.owner != q.l("toUserViewId")) {
                throw new ApiError(404, "照片不存在");
            }
            boolean open = p.type == 0 || p.owner == q.me.viewId || s.purchases.contains("photo:" + q.me.viewId + ":" + p.id);
            JSONObject d = check(s, q.me, open, PHOTO_PRICE, "/v3/balance/photo", "查看私密照片");
            if (d.getIntValue("surplusCount") > 0) {
                s.purchases.add("photo:" + q.me.viewId + ":" + p.id);
                JSONObject album = new JSONObject();
                album.put("url", p.url);
                d.put("album", album);
            }
            return d;
        });
        r.post("/v3/balance/photo", q -> {
            Photo p = s.photos.get(q.l("photoId"));
            if (p == null) {
                throw new ApiError(404, "照片不存在");
            }
            buy(s, q.me, "photo:" + q.me.viewId + ":" + p.id, "/v3/balance/photo", p.id, q.p("sign"), s.user(p.owner), PHOTO_PRICE);
            JSONObject d = balance(q.me);
            d.put("photoId", p.id);
            d.put("url", p.url);
            return d;
        });

        r.get("/v3/user/auth/video", q -> {
            Video v = s.videos.get(q.l("videoViewId"));
            if (v == null || v.owner != q.l("toUserViewId")) {
                throw new ApiError(404, "视频不存在");
            }
            boolean open = v.owner == q.me.viewId || s.purchases.contains("video:" + q.me.viewId + ":" + v.id);
            JSONObject d = check(s, q.me, open, VIDEO_PRICE, "/v3/balance/video", "观看认证视频");
            if (d.getIntValue("surplusCount") > 0) {
                s.purchases.add("video:" + q.me.viewId + ":" + v.id);
            }
            return d;
        });
        r.post("/v3/balance/video", q -> {
            Video v = s.videos.get(q.l("videoViewId"));
            if (v == null) {
                throw new ApiError(404, "视频不存在");
            }
            buy(s, q.me, "video:" + q.me.viewId + ":" + v.id, "/v3/balance/video", v.id, q.p("sign"), s.user(v.owner), VIDEO_PRICE);
            JSONObject d = balance(q.me);
            d.put("videoUrl", v.url);
            return d;
        });

        r.get("/v7/user/auth/contact", q -> {
            User to = s.user(q.l("toUserViewId"));
            int contactType = q.i("contactType");
            if (contact(to, contactType).isEmpty()) {
                throw new ApiError(404, "对方还没有填写该联系方式");
            }
            boolean open = to == q.me || q.me.vipLevel > 0 || s.purchases.contains(contactKey(q.me, to, contactType));
            int base = q.me.gender == 2 ? 200 : 100;
            int type = base + (open ? 1 : q.me.balance >= CONTACT_PRICE ? 2 : 3);
            JSONObject d = new JSONObject(true);
            d.put("type", type);
            d.put("title", open ? "联系方式" : "扣币提醒");
            d.put("msg", open ? "" : "查看联系方式需要<font color=\"#ff9900\">" + CONTACT_PRICE + "愿望币</font>,当前余额" + q.me.balance);
            d.put("chatRedpacketCornCount", CHAT_REDPACKET);
            d.put("timestamp", s.issue(q.me, "/v7/balance/contact"));
            if (open) {
                d.put("contact", contactJson(to, contactType));
            }
            return d;
        });
        r.post("/v7/balance/contact", q -> {
            User to = s.user(q.l("toUserViewId"));
            int contactType = q.i("contactType");
            if (contact(to, contactType).isEmpty()) {
                throw new ApiError(404, "对方还没有填写该联系方式");
            }
            buy(s, q.me, contactKey(q.me, to, contactType), "/v7/balance/contact", to.viewId, q.p("sign"), to, CONTACT_PRICE);
            JSONObject d = balance(q.me);
            d.put("contact", contactJson(to, contactType));
            return d;
        });

        r.get("/v4/user/auth/help", q -> {
            Store.Wish w = WishApi.wish(s, q.l("wishId"));
            int type = helpType(s, q.me, w);
            JSONObject d = new JSONObject(true);
            d.put("type", type);
            d.put("title", type == 101 || type == 201 ? "帮TA实现愿望" : "暂时不能帮忙");
            d.put("msg", type == 101 || type == 201 ? "确定帮助<font color=\"#ff9900\">" + s.user(w.owner).nickname + "</font>实现愿望吗?"
                    : type == 102 ? "成为大叔后才能帮忙" : type == 202 ? "请先上传一张照片" : "请先完善头像和昵称");
            d.put("timestamp", s.issue(q.me, "/v4/balance/help"));
            return d;
        });
        r.post("/v4/balance/help", q -> {
            Store.Wish w = WishApi.wish(s, q.l("wishId"));
            s.verify(q.me, "/v4/balance/help", w.id, q.p("sign"));
            int type = helpType(s, q.me, w);
            if (type != 101 && type != 201) {
                throw new ApiError(403, "暂时不能帮忙");
            }
            for (JSONObject h : s.helps) {
                if (h.getLongValue("wishId") == w.id && h.getLongValue("userId") == q.me.viewId) {
                    throw new ApiError(409, "你已经帮过这个愿望了");
                }
            }
            JSONObject h = new JSONObject(true);
            h.put("wishId", w.id);
            h.put("userId", q.me.viewId);
            h.put("time", Store.now());
            s.helps.add(h);
            JSONObject body = new JSONObject(true);
            body.put("type", 10);
            body.put("content", q.me.nickname + " 想帮你实现愿望: " + w.text);
            s.post(s.p2p(q.me.viewId, w.owner), q.me.viewId, 1, body);
            JSONObject d = new JSONObject();
            d.put("toast", "已通知TA,等待TA的回复吧");
            return d;
        });

        // ---- packages, orders, withdrawal ----
        r.get("/v3/product/charge/list", q -> {
            JSONArray list = new JSONArray();
            for (int[] p : PRODUCTS) {
                JSONObject o = new JSONObject(true);
                o.put("price", p[1]);
                o.put("productId", p[0]);
                o.put("priceDesc", "￥" + p[1]);
                o.put("productName", p[2] + "愿望币");
                o.put("desc", p[2] > p[1] * 10 ? "多送" + (p[2] - p[1] * 10) + "愿望币" : "￥1=10愿望币");
                o.put("url", "http://img.sample-app.example/sys/coin/" + p[0] + ".png");
                list.add(o);
            }
            JSONObject d = new JSONObject(true);
            d.put("balance", String.valueOf(q.me.balance));
            d.put("desc", "愿望币可用于聊天、查看私密照片和视频、发红包");
            d.put("productList", list);
            return d;
        });
        r.get("/v2/user/vip/list/new", q -> {
            JSONArray vip = new JSONArray();
            for (int level = 1; level < VIP_NAMES.length; level++) {
                JSONObject v = new JSONObject(true);
                v.put("name", VIP_NAMES[level]);
                v.put("desc", "每天免费查看" + level * 3 + "张私密照片或视频");
                v.put("url", "http://img.sample-app.example/sys/vip/" + level + ".png");
                v.put("privilege", List.of("免费聊天", "免费查看联系方式", "每天" + level * 3 + "次免费查看私密内容", "帮助别人实现愿望"));
                JSONArray items = new JSONArray();
                for (int months : VIP_MONTHS) {
                    JSONObject i = new JSONObject(true);
                    i.put("desc", months + "个月");
                    i.put("price", String.valueOf(VIP_MONTH_PRICE[level] * months));
                    i.put("vipPackage", level * 100 + months);
                    items.add(i);
                }
                v.put("item", items);
                vip.add(v);
            }
            JSONObject d = new JSONObject(true);
            d.put("url", "http://img.sample-app.example/sys/vip/top.png");
            d.put("vip", vip);
            return d;
        });
        r.post("/pay/order/ali", q -> {
            Order o = order(s, q);
            JSONObject d = new JSONObject();
            // sign_type says RSA, but sign here is a SHA-1 hex digest of orderId and price. It is
            // not the RSA signature over the order string that Alipay checks.
            d.put("payInfo", "partner=\"standin\"&out_trade_no=\"" + o.orderId + "\"&subject=\"" + subject(o)
                    + "\"&total_fee=\"" + o.price + ".00\"&sign=\"" + digest(o.orderId + o.price) + "\"&sign_type=\"RSA\"");
            return d;
        });
        r.post("/pay/order/weixin", q -> {
            Order o = order(s, q);
            JSONObject d = new JSONObject(true);
            d.put("partnerId", "standin");
            d.put("prepayId", o.orderId);
            d.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            d.put("timeStamp", String.valueOf(o.createTime / 1000));
            d.put("sign", digest(o.orderId + d.getString("nonceStr") + d.getString("timeStamp")));
            return d;
        });
        r.post("/v5/balance/withdraw", q -> {
            User u = q.me;
            String account = q.p("alipayAccount", "").trim(), name = q.p("realName", "").trim();
            if (account.isEmpty() || name.isEmpty()) {
                throw new ApiError(400, "请填写支付宝账号和真实姓名");
            }
            if (u.gender != 2 || u.balance < UserApi.MIN_WITHDRAW) {
                throw new ApiError(403, "满" + UserApi.MIN_WITHDRAW + "愿望币才能提现");
            }
            int coins = u.balance;
            u.balance = 0;
            u.withdrawn += coins;
            u.alipayAccount = account;
            u.alipayName = name;
            JSONObject w = new JSONObject(true);
            w.put("userId", u.viewId);
            w.put("coins", coins);
            w.put("yuan", coins / 10.0);
            w.put("alipayAccount", account);
            w.put("realName", name);
            w.put("time", Store.now());
            s.withdrawals.add(w);
            JSONObject d = new JSONObject(true);
            d.put("balanceMsg", "0");
            d.put("withdrawMsg", "提现申请已提交,￥" + coins / 10.0 + " 将在3个工作日内到账");
            d.put("msg", "提现成功");
            return d;
        });
    }

    private static boolean hasPublicPhoto(Store s, User u) {
        for (Photo p : s.photos(u.viewId)) {
            if (p.type == 0) {
                return true;
            }
        }
        return false;
    }

    /** The common answer of the photo and video checks; a VIP's free view opens the content. */
    private static JSONObject check(Store s, User me, boolean open, int price, String path, String what) {
        int surplus = open ? 1 : s.freeViewsLeft(me);
        if (!open && surplus > 0) {
            s.useFreeView(me);
        }
        JSONObject d = new JSONObject(true);
        d.put("surplusCount", surplus);
        d.put("balance", me.balance);
        d.put("balanceActive", me.balance);
        d.put("price", price);
        d.put("msg", what + "需要" + price + "愿望币,当前余额" + me.balance);
        d.put("timestamp", s.issue(me, path));
        return d;
    }

    /**
     * A purchase signed over a timestamp of the last check: debits the buyer (nothing when already
     * bought) and credits half the price to the owner of what was bought.
     */
    private static void buy(Store s, User me, String key, String path, long id, String sign, User owner, int price) {
        boolean needed = !s.purchases.contains(key);
        if (needed && me.balance < price) {
            throw new ApiError(402, "愿望币不足,请充值");
        }
        s.verify(me, path, id, sign);
        if (needed) {
            s.purchases.add(key);
            s.debit(me, price);
            owner.balance += price / 2;
        }
    }

    private static JSONObject balance(User u) {
        JSONObject d = new JSONObject(true);
        d.put("balance", u.balance);
        return d;
    }

    private static String contact(User u, int contactType) {
        switch (contactType) {
            case 80:
                return u.contactWx;
            case 81:
                return u.contactQq;
            case 82:
                return u.contactPhone;
            default:
                throw new ApiError(400, "联系方式类型错误");
        }
    }

    private static String contactKey(User me, User to, int contactType) {
        return "contact:" + me.viewId + ":" + to.viewId + ":" + contactType;
    }

    private static JSONObject contactJson(User to, int contactType) {
        JSONObject c = new JSONObject(true);
        c.put("contactWx", contactType == 80 ? to.contactWx : "");
        c.put("contactQq", contactType == 81 ? to.contactQq : "");
        c.put("contactPhone", contactType == 82 ? to.contactPhone : "");
        return c;
    }

    private static int helpType(Store s, User me, Store.Wish w) {
        if (w.owner == me.viewId) {
            throw new ApiError(400, "不能帮自己的愿望");
        }
        if (me.gender == 2) {
            return me.avatar.isEmpty() || me.nickname.isEmpty() ? 203 : !hasPublicPhoto(s, me) ? 202 : 201;
        }
        return me.vipLevel > 0 ? 101 : 102;
    }

    private static Order order(Store s, StandInServer.Req q) {
        int pkg = q.i("vipPackage");
        Order o = new Order();
        for (int[] p : PRODUCTS) {
            if (p[0] == pkg) {
                o.price = p[1];
                o.coins = p[2];
            }
        }
        int level = pkg / 100, months = pkg % 100;
        if (o.coins == 0 && level > 0 && level < VIP_NAMES.length && List.of(1, 3, 12).contains(months)) {
            o.vipLevel = level;
            o.months = months;
            o.price = VIP_MONTH_PRICE[level] * months;
        }
        if (o.price == 0) {
            throw new ApiError(404, "套餐不存在");
        }
        o.orderId = String.valueOf(s.next());
        o.userId = q.me.viewId;
        o.productId = pkg;
        o.payChannel = q.i("payChannel");
        o.info = q.p("info", "");
        o.createTime = Store.now();
        s.orders.put(o.orderId, o);
        System.out.println("stand-in pay order " + o.orderId + " (" + subject(o) + ", ￥" + o.price + ") for user " + o.userId + ": unpaid");
        return o;
    }

    private static String subject(Order o) {
        return o.coins > 0 ? o.coins + "愿望币" : VIP_NAMES[o.vipLevel] + o.months + "个月";
    }

    private static String digest(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
