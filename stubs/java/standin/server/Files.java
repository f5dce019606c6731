/*
 * Stand-in for the backend's file side: the Qiniu upload host (form upload and the chunked
 * mkblk/bput/mkfile upload of qiniu-android-sdk 7.2.3) for tokens issued by /uptoken, the CDN
 * hosts that serve the stored bytes back by key, generated pictures for the server's own images
 * (avatars, icons, blurred private photos: keys under sys/), and the H5 pages under /assets/h5/.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Resp;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

final class Files {

    static final Map<String, String[]> PAGES = Map.of(
            "user_help.html", new String[]{"帮助中心", "如何发布愿望、聊天、发红包和充值,请在这里查看。"},
            "user_help_lv.html", new String[]{"大叔等级说明", "银牌、金牌、钻石大叔享有免费聊天和每天免费查看私密内容等特权。"},
            "validate_not_send.html", new String[]{"收不到验证码?", "请确认手机号正确,并稍等一分钟后重新获取。"},
            "user_protocol.html", new String[]{"用户协议", "使用本应用即表示你同意遵守本协议。"},
            "vip.html", new String[]{"大叔会员", "开通大叔会员,享受更多特权。"},
            "help.html", new String[]{"大叔帮帮忙", "帮助别人实现愿望。"},
            "share.html", new String[]{"一起来许愿", "下载应用,说出你的愿望。"});

    private Files() {
    }

    static String blurUrl(long photoId) {
        return "http://img.sample-app.example/sys/blur/" + photoId + ".png";
    }

    /** A Qiniu-style upload token (accessKey:sign:base64(policy)) bound to a fresh key. */
    static JSONObject token(Store s, Store.User u) {
        // The middle part is a random hex string, not Qiniu's HMAC-SHA1 signature of the encoded
        // policy. So the token counts only if it is found in uploadTokens; no signature is ever
        // checked.
        String key = "u" + u.viewId + "/" + UUID.randomUUID().toString().replace("-", "");
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "standin:" + key);
        policy.put("deadline", Store.now() / 1000 + 3600);
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        s.uploadTokens.put(token, key);
        JSONObject d = new JSONObject(true);
        d.put("key", key);
        d.put("token", token);
        return d;
    }

    static Resp upload(Store s, Req r) {
        if (!"POST".equals(r.method)) {
            return qiniu(405, "{\"error\":\"method not allowed\"}");
        }
        String[] seg = r.path.split("/");
        if (seg.length <= 1) {
            Map<String, byte[]> form = multipart(r);
            String token = text(form.get("token"));
            String bound = s.uploadTokens.get(token);
            if (bound == null) {
                return qiniu(401, "{\"error\":\"bad token\"}");
            }
            String key = form.containsKey("key") ? text(form.get("key")) : bound;
            if (!key.equals(bound)) {
                return qiniu(403, "{\"error\":\"key doesn't match with scope\"}");
            }
            byte[] data = form.get("file");
            if (data == null) {
                return qiniu(400, "{\"error\":\"file is empty\"}");
            }
            return stored(s, key, data);
        }
        String auth = r.headers.getOrDefault("authorization", "");
        String bound = s.uploadTokens.get(auth.startsWith("UpToken ") ? auth.substring(8) : "");
        if (bound == null) {
            return qiniu(401, "{\"error\":\"bad token\"}");
        }
        switch (seg[1]) {
            case "mkblk": {
                // Qiniu's mkblk takes the block size in the path as /mkblk/<size>. This stub
                // ignores that segment and stores whatever body arrives as the new block.
                String ctx = UUID.randomUUID().toString().replace("-", "");
                ByteArrayOutputStream block = new ByteArrayOutputStream();
                block.writeBytes(r.body);
                s.blocks.put(ctx, block);
                return chunk(ctx, r.body, block.size());
            }
            case "bput": {
                ByteArrayOutputStream block = seg.length > 3 ? s.blocks.get(seg[2]) : null;
                if (block == null || block.size() != Long.parseLong(seg[3])) {
                    return qiniu(701, "{\"error\":\"invalid context or offset\"}");
                }
                block.writeBytes(r.body);
                return chunk(seg[2], r.body, block.size());
            }
            case "mkfile": {
                // /mkfile/<size>[/key/<base64 key>][/mimeType/..][/fname/..]...
                String key = bound;
                for (int i = 3; i + 1 < seg.length; i += 2) {
                    if (seg[i].equals("key")) {
                        key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
                    }
                }
                if (!key.equals(bound)) {
                    return qiniu(403, "{\"error\":\"key doesn't match with scope\"}");
                }
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
                    ByteArrayOutputStream block = s.blocks.remove(ctx.trim());
                    if (block == null) {
                        return qiniu(701, "{\"error\":\"invalid context\"}");
                    }
                    all.writeBytes(block.toByteArray());
                }
                if (all.size() != Long.parseLong(seg[2])) {
                    return qiniu(400, "{\"error\":\"size mismatch\"}");
                }
                return stored(s, key, all.toByteArray());
            }
            default:
                return qiniu(404, "{\"error\":\"no such api\"}");
        }
    }

    private static Resp stored(Store s, String key, byte[] data) {
        if (data.length > s.uploadLimit) {
            return qiniu(413, "{\"error\":\"file exceeds the size limit\"}");
        }
        s.files.put(key, data);
        JSONObject d = new JSONObject(true);
        d.put("key", key);
        d.put("hash", etag(data));
        return qiniu(200, d.toJSONString());
    }

    private static Resp chunk(String ctx, byte[] chunk, int offset) {
        CRC32 crc = new CRC32();
        crc.update(chunk);
        JSONObject d = new JSONObject(true);
        d.put("ctx", ctx);
        d.put("checksum", etag(chunk));
        d.put("crc32", crc.getValue());
        d.put("offset", offset);
        d.put("host", "http://upload.qiniu.com");
        return qiniu(200, d.toJSONString());
    }

    private static Resp qiniu(int status, String json) {
        Resp resp = new Resp(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        resp.headers.put("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        return resp;
    }

    private static String etag(byte[] data) {
        try {
            // This is always the single-block form: 0x16 followed by one SHA-1 of the data. For
            // data over 4 MB, Qiniu instead uses 0x96 followed by a SHA-1 of the per-4MB block
            // hashes, so hashes of large uploads differ from Qiniu's.
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] tagged = new byte[sha.length + 1];
            tagged[0] = 0x16;
            System.arraycopy(sha, 0, tagged, 1, sha.length);
            return Base64.getUrlEncoder().encodeToString(tagged);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        String ct = r.headers.getOrDefault("content-type", "");
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] delim = ("--" + ct.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                int dataEnd = next - 2; // the CRLF before the delimiter
                byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                parts.put(name, data);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Resp cdn(Store s, Req r) {
        String key = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        byte[] data = s.files.get(key);
        if (data != null) {
            return new Resp(200, sniff(data), data);
        }
        if (key.startsWith("sys/") && key.endsWith(".png")) {
            return new Resp(200, "image/png", picture(key));
        }
        return Resp.text(404, "no file " + key);
    }

    private static String sniff(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') {
            return "video/mp4";
        }
        if (d.length > 5 && d[0] == '#' && d[1] == '!' && d[2] == 'A') {
            return "audio/amr";
        }
        return "application/octet-stream";
    }

    /** A small generated picture for the server's own images: a colour from the key, grey for blurred photos. */
    private static byte[] picture(String key) {
        boolean blur = key.startsWith("sys/blur/");
        Color c = blur ? new Color(190, 190, 190) : Color.getHSBColor(Math.floorMod(key.hashCode(), 360) / 360f, 0.45f, 0.9f);
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 120, 120);
        g.setColor(blur ? new Color(160, 160, 160) : c.brighter());
        g.fillOval(30, 20, 60, 60);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Resp h5(String name) {
        String[] page = PAGES.get(name);
        if (page == null) {
            return Resp.text(404, "no page " + name);
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0]
                + "</title></head><body><h1>" + page[0] + "</h1><p>" + page[1] + "</p></body></html>";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
