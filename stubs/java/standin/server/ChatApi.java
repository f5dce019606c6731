/*
 * Stand-in for the backend: chat sessions (one-to-one and group), offline and group message
 * pulls, and red packets (rules, sending with the amount split, grabbing, status and details),
 * as model/ChatModel and RedpacketModel call them. Live messages go through SocketServer.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Router;
import standin.server.Store.RedPacket;
import standin.server.Store.Session;
import standin.server.Store.User;

import java.util.List;

final class ChatApi {

    static final String SEND_PATH = "/red/package/v7/send";
    static final long EXPIRE = Store.DAY;

    private ChatApi() {
    }

    static void routes(Router r, Store s) {
        r.post("/chat/app/session/p2p", q -> {
            if (q.l("fromAppUserId") != q.me.viewId) {
                throw new ApiError(403, "不能替别人创建会话");
            }
            User to = s.user(q.l("toAppUserId"));
            if (to == q.me) {
                throw new ApiError(400, "不能和自己聊天");
            }
            JSONObject d = new JSONObject();
            d.put("sessionViewId", String.valueOf(s.p2p(q.me.viewId, to.viewId).viewId));
            return d;
        });
        r.get("/chat/app/session/v2/group/list", q -> {
            JSONArray list = new JSONArray();
            for (Session g : s.sessions.values()) {
                if (g.type == 4) {
                    list.add(sessionInfo(s, g));
                }
            }
            return list;
        });
        r.get("/chat/app/session/v2/{}", q -> {
            Session g = s.session(q.var(0));
            if (g.type == 3 && !g.members.contains(q.me.viewId)) {
                throw new ApiError(403, "无权访问该会话");
            }
            return sessionInfo(s, g);
        });
        r.get("/chat/app/message/failed/{}", q -> {
            Long owner = s.userForChannel(q.vars.get(0));
            if (owner == null || owner != q.me.viewId) {
                throw new ApiError(403, "设备不属于当前用户");
            }
            List<JSONObject> queued = s.offline.remove(q.me.viewId);
            return queued == null ? new JSONArray() : new JSONArray(List.copyOf(queued));
        });
        r.get("/chat/app/message/group/{}", q -> {
            Session g = s.session(q.var(0));
            if (g.type != 4) {
                throw new ApiError(400, "不是群聊");
            }
            long after = q.p("chatIdServer", "").isEmpty() ? 0 : q.l("chatIdServer");
            List<JSONObject> all = s.messages.getOrDefault(g.viewId, List.of());
            JSONArray list = new JSONArray();
            for (JSONObject m : all) {
                if (m.getLongValue("chatIdServer") > after) {
                    JSONObject c = (JSONObject) m.clone();
                    c.put("userObj", s.brief(s.user(m.getLongValue("appUserId")), q.me));
                    list.add(c);
                }
            }
            while (list.size() > 50) {
                list.remove(0);
            }
            return list;
        });

        // ---- red packets ----
        r.get("/red/package/v6/param", q -> {
            int type = q.i("redPackageType");
            JSONObject d = rule(type);
            d.put("balance", q.me.balance);
            d.put("timeStamp", s.issue(q.me, SEND_PATH));
            return d;
        });
        r.post(SEND_PATH, q -> send(s, q));
        r.get("/red/package/v5/receive/status", q -> {
            RedPacket p = packet(s, q.l("redPackageViewId"));
            JSONObject d = packetJson(s, p);
            d.put("status", status(s, p, q.me));
            return d;
        });
        r.post("/red/package/v5/receive", q -> {
            RedPacket p = packet(s, q.l("redPackageViewId"));
            int st = status(s, p, q.me);
            if (st != 5) {
                throw new ApiError(409, st == 3 ? "你已经领过了" : st == 2 ? "红包已领完或已过期" : "这个红包不能领取");
            }
            int coins = p.type == 1 ? p.parts.remove(0) : p.coins;
            if (p.type != 1 || p.parts.isEmpty()) {
                p.closed = true;
            }
            q.me.balance += coins;
            p.grabs.add(grab(s, q.me, coins));
            Session session = s.sessions.get(p.sessionId);
            if (session != null) {
                JSONObject body = new JSONObject(true);
                body.put("type", 31);
                body.put("htmlContent", "<font color=\"#ff9900\">" + q.me.nickname + "</font> 领取了 "
                        + s.user(p.sender).nickname + " 的红包");
                s.post(session, q.me.viewId, 1, body);
            }
            JSONObject d = new JSONObject();
            d.put("receiveCoin", coins);
            return d;
        });
        r.get("/red/package/v5/receive/list", q -> {
            RedPacket p = packet(s, q.l("redPackageViewId"));
            status(s, p, q.me);
            JSONObject d = packetJson(s, p);
            int got = 0, mine = 0, max = 0;
            for (JSONObject g : p.grabs) {
                got += g.getIntValue("receiveCoin");
                max = Math.max(max, g.getIntValue("receiveCoin"));
                if (g.getLongValue("userViewId") == q.me.viewId) {
                    mine = g.getIntValue("receiveCoin");
                }
            }
            JSONArray list = new JSONArray();
            boolean finished = p.type == 1 && p.grabs.size() == p.num;
            for (JSONObject g : p.grabs) {
                JSONObject c = (JSONObject) g.clone();
                c.put("isMax", finished && g.getIntValue("receiveCoin") == max ? "1" : "0");
                list.add(c);
            }
            d.put("grabDesc", "已领取" + p.grabs.size() + "/" + p.num + "个,共" + got + "/" + p.coins + "愿望币");
            d.put("receiveCoin", mine);
            d.put("receiveList", list);
            return d;
        });
    }

    static JSONObject sessionInfo(Store s, Session g) {
        JSONObject d = new JSONObject(true);
        d.put("viewId", String.valueOf(g.viewId));
        d.put("type", g.type);
        List<JSONObject> msgs = s.messages.getOrDefault(g.viewId, List.of());
        d.put("createTime", msgs.isEmpty() ? g.createTime : msgs.get(msgs.size() - 1).getLongValue("time"));
        if (g.type == 4) {
            d.put("name", g.name);
            d.put("imageUrl", g.imageUrl);
            d.put("notice", new JSONArray(List.copyOf(g.notices)));
        } else {
            d.put("members", g.members);
        }
        return d;
    }

    static JSONObject rule(int type) {
        JSONObject d = new JSONObject(true);
        d.put("maxNum", type == 1 ? 100 : 1);
        d.put("minCoinPerson", type == 4 ? 50 : 1);
        d.put("maxCoinPerson", type == 1 ? 200 : type == 4 ? 5000 : 2000);
        if (type == 4) {
            d.put("appointmentTypeList", List.of("吃饭", "看电影", "唱歌", "喝咖啡", "运动", "逛街"));
        }
        return d;
    }

    private static Object send(Store s, StandInServer.Req q) {
        User me = q.me;
        // the group send carries the packet type as "type" (RedpacketModel.sendGroupRedPacket); the
        // others as "redPackageType"
        int type = Integer.parseInt(q.p("redPackageType", "1"));
        int coins = q.i("redPackageCoin"), num = type == 1 ? q.i("redPackageNum") : 1;
        JSONObject rule = rule(type);
        if (type != 1 && type != 3 && type != 4 && type != 5) {
            throw new ApiError(400, "红包类型错误");
        }
        if (num < 1 || num > rule.getIntValue("maxNum")) {
            throw new ApiError(400, "红包个数为1-" + rule.getIntValue("maxNum") + "个");
        }
        if (coins < num * rule.getIntValue("minCoinPerson") || coins > num * rule.getIntValue("maxCoinPerson")) {
            throw new ApiError(400, "单个红包愿望币为" + rule.getIntValue("minCoinPerson") + "-" + rule.getIntValue("maxCoinPerson") + "个");
        }
        Session session = null;
        User to = null;
        if (type == 1) {
            session = s.session(q.l("sessionViewId"));
            if (session.type != 4) {
                throw new ApiError(400, "群红包只能发到群里");
            }
        } else if (type == 3 || type == 5) {
            to = s.user(q.l("toUserViewId"));
            if (to == me) {
                throw new ApiError(400, "不能给自己发红包");
            }
            session = s.p2p(me.viewId, to.viewId);
        }
        if (coins > me.balance) {
            throw new ApiError(402, "愿望币不足,请充值");
        }
        s.verify(me, SEND_PATH, coins, q.p("sign"));
        s.debit(me, coins);

        RedPacket p = new RedPacket();
        p.viewId = s.next();
        p.type = type;
        p.sender = me.viewId;
        p.coins = coins;
        p.num = num;
        p.toUser = to == null ? 0 : to.viewId;
        p.createTime = Store.now();
        p.descrip = q.p("descrip", "恭喜发财，红包来了！");
        int left = coins;
        for (int i = num; i > 1; i--) {
            int max = Math.max(1, Math.min(left - (i - 1), 2 * left / i));
            int a = 1 + s.random.nextInt(max);
            p.parts.add(a);
            left -= a;
        }
        p.parts.add(left);
        s.redPackets.put(p.viewId, p);

        if (type == 4) {
            p.appointmentType = q.p("appointmentType", "");
            p.appointmentPlace = q.p("appointmentPlace", "");
            p.location = q.p("location", "");
            p.transport = Boolean.parseBoolean(q.p("transportToggle", "false"));
            p.descrip = "约会: " + p.appointmentType + (p.appointmentPlace.isEmpty() ? "" : " @" + p.appointmentPlace);
            Store.Wish w = WishApi.newWish(s, me, p.descrip + " (红包" + coins + "愿望币" + (p.transport ? ",报销路费" : "") + ")",
                    p.location, null, null);
            w.type = 2;
            w.redPacketId = p.viewId;
            p.wishId = w.id;
        } else {
            p.sessionId = session.viewId;
            if (type == 5) {
                s.purchases.add("chat:" + me.viewId + ":" + to.viewId);
            }
            JSONObject body = new JSONObject(true);
            body.put("type", 30);
            body.put("content", "[红包]" + p.descrip);
            body.put("descrip", p.descrip);
            body.put("redPackageViewId", String.valueOf(p.viewId));
            s.post(session, me.viewId, 1, body);
            if (type == 1) {
                JSONObject n = new JSONObject(true);
                n.put("viewId", p.viewId);
                n.put("type", 1);
                n.put("userBrief", s.brief(me, null));
                n.put("time", p.createTime);
                n.put("content", p.descrip);
                n.put("htmlContent", me.nickname + " 发了一个红包");
                session.notices.add(0, n);
                while (session.notices.size() > 5) {
                    session.notices.remove(5);
                }
            }
        }
        JSONObject d = new JSONObject();
        d.put("redPackageViewId", p.viewId);
        d.put("balance", me.balance);
        return d;
    }

    static JSONObject grab(Store s, User u, int coins) {
        JSONObject g = new JSONObject(true);
        g.put("userViewId", u.viewId);
        g.put("gender", u.gender);
        g.put("userAvatar", u.avatar);
        g.put("userNickname", u.nickname);
        g.put("receiveCoin", coins);
        g.put("time", Store.now());
        return g;
    }

    private static RedPacket packet(Store s, long id) {
        RedPacket p = s.redPackets.get(id);
        if (p == null) {
            throw new ApiError(404, "红包不存在");
        }
        return p;
    }

    /** 2 finished or expired, 3 already grabbed by u, 4 not for u, 5 u can open it. Refunds expired packets. */
    private static int status(Store s, RedPacket p, User u) {
        if (!p.closed && p.type != 4 && Store.now() - p.createTime > EXPIRE) {
            p.closed = true;
            int left = 0;
            if (p.type == 1) {
                for (int a : p.parts) {
                    left += a;
                }
                p.parts.clear();
            } else {
                left = p.coins;
            }
            s.user(p.sender).balance += left;
        }
        for (JSONObject g : p.grabs) {
            if (g.getLongValue("userViewId") == u.viewId) {
                return 3;
            }
        }
        if (p.closed) {
            return 2;
        }
        boolean mayGrab = p.type == 1 ? p.sender != u.viewId : (p.type == 3 || p.type == 5) && p.toUser == u.viewId;
        return mayGrab ? 5 : 4;
    }

    private static JSONObject packetJson(Store s, RedPacket p) {
        User sender = s.user(p.sender);
        JSONObject d = new JSONObject(true);
        d.put("viewId", p.viewId);
        d.put("redPackageType", p.type);
        d.put("userViewId", sender.viewId);
        d.put("userAvatar", sender.avatar);
        d.put("userNickname", sender.nickname);
        d.put("gender", sender.gender);
        d.put("descrip", p.descrip);
        return d;
    }
}
