// Stand-in for the app's server: the answers of ajax.php (catalogue), newapp (accounts), upgrade_check.php and
// the picture and audio hosts, computed from data.json and from the state that the calls change.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Api {

    /** An account of the data set. No call makes it paid; a test may set gold or vip here. */
    public static class Account {
        public String userid, username, password, email, nickname, qq, city, birthday, signature, pic, wxkey, qqkey;
        /** The token handed out by the last login or password change; null before any. */
        public String token;
        public int sex, gold, vip;
        /** Track id to the time it was added, oldest first. */
        public final Map<String, String> favs = new LinkedHashMap<>(), downloads = new LinkedHashMap<>();
        public final Set<String> bought = new HashSet<>();
        public final List<Map<String, Object>> bills = new ArrayList<>(), orders = new ArrayList<>();
    }

    /** One HTTP answer. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static final int ILIST = 4, LIST = 10, ALBUMS = 4, SEARCH = 20;
    private final Map<String, Object> data;
    private final List<Map<String, Object>> tracks;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String secret = token();

    @SuppressWarnings("unchecked")
    Api(Map<String, Object> data) {
        this.data = data;
        this.tracks = list("tracks");
        for (Map<String, Object> a : list("accounts")) {
            Account u = new Account();
            u.userid = (String) a.get("userid");
            u.username = (String) a.get("username");
            u.password = (String) a.get("password");
            u.email = (String) a.get("email");
            u.nickname = (String) a.get("nickname");
            u.qq = (String) a.get("qq");
            u.city = (String) a.get("city");
            u.birthday = (String) a.get("birthday");
            u.signature = (String) a.get("signature");
            u.pic = (String) a.get("pic");
            u.wxkey = (String) a.get("wxkey");
            u.qqkey = (String) a.get("qqkey");
            u.sex = n(a, "sex");
            u.gold = n(a, "gold");
            u.vip = n(a, "vip");
            for (Object id : (List<Object>) a.get("favs")) u.favs.put((String) id, now());
            accounts.add(u);
        }
    }

    /** The account with this user name, or null. */
    public synchronized Account account(String username) {
        for (Account u : accounts) if (u.username.equals(username)) return u;
        return null;
    }

    /** The upgrade entry (data.json's "upgrade") that upgrade_check.php answers from; a test may change it. */
    public synchronized Map<String, Object> upgradeEntry() {
        return obj("upgrade");
    }

    synchronized Reply handle(String path, Map<String, List<String>> p, byte[] body) {
        switch (path) {
            case "/ajax.php": return json(ajax(p));
            case "/newapp": return json(newapp(p, body));
            case "/upgrade_check.php": return json(upgrade(p));
        }
        String name = path.substring(path.lastIndexOf('/') + 1), lower = name.toLowerCase();
        if (lower.endsWith(".m4a")) {
            Map<String, Object> t = find(tracks, "playurl", path.substring(1, path.length() - 4));
            // A .m4a request is answered with WAV bytes typed audio/wav, not with the AAC-in-MP4
            // audio that the extension names.
            return t == null ? notFound() : audio(t);
        }
        if (path.startsWith("/down/") && lower.endsWith(".mp3")) {
            String id = name.substring(0, name.length() - 4);
            Map<String, Object> t = find(tracks, "id", id);
            if (t == null) return notFound();
            return key(str(p, "userid"), id).equals(str(p, "key")) ? audio(t) : new Reply(403, "text/plain", bytes("forbidden"));
        }
        if (lower.matches(".*\\.(jpg|jpeg|png|gif|webp)")) {
            byte[] avatar = avatars.get(name);
            // Any picture name with no stored avatar still gets status 200 and a generated PNG,
            // even when a .jpg, .gif or .webp was asked for, so no picture URL is ever missing
            // here.
            return avatar != null ? new Reply(200, imageType(avatar), avatar) : new Reply(200, "image/png", png(path));
        }
        return notFound();
    }

    // ---------------------------------------------------------------- upgrade_check.php

    private Map<String, Object> upgrade(Map<String, List<String>> p) {
        Map<String, Object> u = obj("upgrade");
        int latest = n(u, "version_code");
        boolean newer = str(p, "os_type").equals("android") && num(p, "version_code", 0) < latest;
        Map<String, Object> d = map("need_upgrade", newer ? 1 : 0);
        d.putAll(u); // a field the entry lacks is missing from the answer too
        return ok("data", d);
    }

    // ---------------------------------------------------------------- ajax.php

    private Object ajax(Map<String, List<String>> p) {
        String id = str(p, "id");
        int page = num(p, "p", 0);
        switch (str(p, "a")) {
            case "index":
                List<Map<String, Object>> albums = albums(true);
                return map("i_album", page(albums, 0, 6), "i_list1", items(ilist(0, 0)), "i_user", list("djs"),
                        "i_list2", items(ilist(1, 0)), "class", data.get("classes"));
            case "ilist":
                return items(ilist(num(p, "t", 0), page));
            case "l_album":
                return orEnd(items(filter(t -> id.equals(t.get("album")))));
            case "l_top": {
                Map<String, Object> top = find(list("tops"), "id", id);
                if (top == null) return null;
                Object year = top.get("year");
                List<Map<String, Object>> l = sorted(filter(t -> year == null || ((String) t.get("addtime")).startsWith((String) year)),
                        strings(top.get("sort")));
                return orEnd(items(page(page(l, 0, n(top, "limit")), page, LIST)));
            }
            case "l_list": {
                String type = str(p, "t");
                Predicate<Map<String, Object>> of = type.equals("user") ? t -> id.equals(t.get("uid"))
                        : t -> strings(t.get("cats")).contains(id) && inClass(type, id);
                int l = num(p, "l", 0);
                List<Map<String, Object>> found = filter(l == 1 ? of.and(t -> n(t, "tj") == 1) : of);
                return orEnd(items(page(sorted(found, Collections.singletonList(l == 0 ? "addtime" : "hits")), page, LIST)));
            }
            case "album":
                return page(albums(id.equals("1")), page, ALBUMS);
            case "author":
                return page(list("djs"), page, Math.max(1, Math.min(50, num(p, "n", 16))));
            case "keywords":
                return data.get("keywords");
            case "search": {
                String word = str(p, "txt").trim().toLowerCase();
                if (word.isEmpty()) return Collections.emptyList();
                return items(page(filter(t -> ((String) t.get("name")).toLowerCase().contains(word)
                        || dj(t).get("name").toString().toLowerCase().contains(word)), page, SEARCH));
            }
            case "hits": {
                Map<String, Object> t = find(tracks, "id", id);
                if (t == null) return err("舞曲不存在");
                t.put("hits", n(t, "hits") + 1);
                return map("id", id, "name", dj(t).get("name"), "pic", cover(t), "hits", t.get("hits"));
            }
        }
        return err("未知的请求");
    }

    /** 换一批 asks for pages 1, 2, 3, 4, 0 in turn: the section's tracks are dealt round, so every page is a full batch. */
    private List<Map<String, Object>> ilist(int kind, int page) {
        List<Map<String, Object>> l = sorted(filter(t -> n(t, "kind") == kind), Collections.singletonList("addtime")), out = new ArrayList<>();
        for (int i = 0; i < Math.min(ILIST, l.size()); i++) out.add(l.get(Math.floorMod(page * ILIST + i, l.size())));
        return out;
    }

    /** The track lists of the detail page end with a body that is not an array: the page reads that as no more data. */
    private static Object orEnd(List<Map<String, Object>> l) {
        return l.isEmpty() ? null : l;
    }

    private List<Map<String, Object>> albums(boolean recommended) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : sorted(new ArrayList<>(list("albums")), Collections.singletonList("addtime"))) {
            if (!recommended || n(a, "tj") == 1) out.add(map("id", a.get("id"), "name", a.get("name"), "pic", a.get("pic")));
        }
        return out;
    }

    private boolean inClass(String type, String id) {
        for (Map<String, Object> c : list("classes")) {
            if (type.equals(c.get("type")) && find(cast(c.get("list")), "id", id) != null) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- newapp

    private Map<String, Object> newapp(Map<String, List<String>> p, byte[] body) {
        String a = str(p, "a");
        if (a.equals("login")) {
            String name = str(p, "loginname").trim(), pwd = str(p, "password");
            if (name.isEmpty() || pwd.isEmpty()) return err("请输入用户名和密码");
            for (Account u : accounts) {
                if ((u.username.equals(name) || u.email.equalsIgnoreCase(name)) && u.password.equals(pwd)) {
                    u.token = token();
                    return ok("userid", u.userid, "token", u.token, "username", u.username, "nickname", u.nickname);
                }
            }
            return err("用户名或密码错误");
        }
        if (a.equals("lostpassword")) {
            String email = str(p, "email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("请输入正确的邮箱地址");
            for (Account u : accounts) if (u.email.equalsIgnoreCase(email)) return ok();
            return err("该邮箱未注册");
        }
        Account u = null;
        for (Account x : accounts) {
            if (x.userid.equals(str(p, "userid")) && x.token != null && x.token.equals(str(p, "token"))) u = x;
        }
        if (u == null) return err("tokenerror");
        String id = str(p, "id");
        Map<String, Object> t = find(tracks, "id", id);
        switch (a) {
            case "getinfo":
                return ok("username", u.username, "email", u.email, "nickname", u.nickname, "sex", u.sex, "qq", u.qq,
                        "city", u.city, "birthday", u.birthday, "signature", u.signature, "pic", u.pic, "gold", u.gold,
                        "vip", u.vip, "wxkey", u.wxkey, "qqkey", u.qqkey);
            case "editinfo":
                return editinfo(u, p);
            case "password": {
                String old = str(p, "password1"), pwd = str(p, "password2");
                if (!old.equals(u.password)) return err("原密码错误");
                if (pwd.length() < 6) return err("新密码长度不能少于6位");
                if (!pwd.equals(str(p, "password3"))) return err("两次输入的新密码不一致");
                if (pwd.equals(old)) return err("新密码不能与原密码相同");
                u.password = pwd;
                u.token = token();
                return ok("token", u.token);
            }
            case "avatar": {
                if (body.length == 0) return err("请选择要上传的图片");
                if (body.length > 2 << 20) return err("图片不能超过2MB");
                String type = imageType(body);
                if (!type.startsWith("image/")) return err("只支持 jpg/png/gif/webp 图片");
                avatars.remove(u.pic);
                u.pic = hex(sha(u.userid + ":" + System.nanoTime())).substring(0, 16) + "." + type.substring(6).replace("jpeg", "jpg");
                avatars.put(u.pic, body);
                return ok("pic", u.pic);
            }
            case "appwxbd":
            case "appqqbd": {
                boolean wx = a.equals("appwxbd");
                String key = str(p, "appkey").trim();
                if (key.isEmpty() || key.equals("null")) return err("授权信息无效, 请重新授权");
                for (Account x : accounts) {
                    if (x != u && key.equals(wx ? x.wxkey : x.qqkey)) return err(wx ? "该微信已绑定其他账号" : "该QQ已绑定其他账号");
                }
                if (wx) u.wxkey = key; else u.qqkey = key;
                return ok();
            }
            case "appwxjb":
            case "appqqjb": {
                boolean wx = a.equals("appwxjb");
                if ((wx ? u.wxkey : u.qqkey).isEmpty()) return err(wx ? "尚未绑定微信" : "尚未绑定QQ");
                if (wx) u.wxkey = ""; else u.qqkey = "";
                return ok();
            }
            case "listcw": {
                int cid = num(p, "cid", 0);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> b : u.bills) if (cid == 0 || n(b, "tid") == cid) l.add(0, b);
                return listPage(l, p);
            }
            case "listdown":
                return listPage(timed(u.downloads), p);
            case "listfav":
                return listPage(timed(u.favs), p);
            case "wxpay":
                return wxpay(u, str(p, "money").trim());
        }
        if (t == null) return err("舞曲不存在");
        switch (a) {
            case "favtest":
                return ok("isfav", u.favs.containsKey(id) ? "1" : "0");
            case "favadd":
                if (u.favs.containsKey(id)) {
                    unfav(u, t);
                    return ok("type", "del");
                }
                u.favs.put(id, now());
                t.put("favs", n(t, "favs") + 1);
                return ok("type", "add");
            case "favdel":
                if (!u.favs.containsKey(id)) return err("该舞曲不在收藏列表中");
                unfav(u, t);
                return ok();
            case "downinfo":
                return ok("id", id, "name", t.get("name"), "isdown", n(t, "isdown"),
                        "udown", u.vip == 1 ? 2 : u.bought.contains(id) ? 1 : 0, "charge", String.valueOf(n(t, "charge")),
                        "mp3kbps", t.get("kbps"), "mp3time", t.get("time"), "mp3size", t.get("size"), "addtime", t.get("addtime"));
            case "dowmp3": {
                int charge = n(t, "charge");
                if (n(t, "isdown") != 1) return err("此歌曲暂时不提供下载!");
                if (charge > 0 && u.vip != 1 && !u.bought.contains(id)) {
                    if (u.gold < charge) return err("Y币不足, 下载此舞曲需要 " + charge + " Y币, 你的余额为 " + u.gold + " Y币, 请先充值");
                    u.gold -= charge;
                    u.bought.add(id);
                    u.bills.add(map("tid", 2, "jq1", String.valueOf(charge), "jq2", String.valueOf(u.gold), "txt", t.get("name"), "addtime", now()));
                }
                u.downloads.remove(id);
                u.downloads.put(id, now());
                t.put("downs", n(t, "downs") + 1);
                return ok("mp3url", "http://down.music.example/down/" + id + ".mp3?userid=" + u.userid + "&key=" + key(u.userid, id));
            }
        }
        return err("未知的请求");
    }

    private Map<String, Object> editinfo(Account u, Map<String, List<String>> p) {
        List<String> nickname = values(p, "nickname"), sex = values(p, "sex"), qq = values(p, "qq"),
                signature = values(p, "signature"), ymd = values(p, "ymd"), city = values(p, "city");
        if (nickname != null && (nickname.get(0).trim().isEmpty() || nickname.get(0).length() > 20)) return err("昵称须为1到20个字");
        if (sex != null && !sex.get(0).matches("[012]")) return err("性别选择有误");
        if (qq != null && !qq.get(0).matches("|[1-9]\\d{4,11}")) return err("QQ号码格式不正确");
        if (signature != null && signature.get(0).length() > 100) return err("签名不能超过100个字");
        String day = ymd == null ? null : String.join("-", ymd);
        if (day != null && !day.isEmpty()) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
                f.setLenient(false);
                Date d = f.parse(day);
                if (d.after(new Date()) || ymd.size() != 3) throw new java.text.ParseException(day, 0);
                day = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (java.text.ParseException e) {
                return err("生日格式不正确");
            }
        }
        if (city != null && !(city.size() == 1 && city.get(0).isEmpty()) && (city.size() != 2 || city.contains(""))) return err("地区格式不正确");
        if (nickname != null) u.nickname = nickname.get(0).trim();
        if (sex != null) u.sex = Integer.parseInt(sex.get(0));
        if (qq != null) u.qq = qq.get(0);
        if (signature != null) u.signature = signature.get(0);
        if (day != null) u.birthday = day.isEmpty() ? "0" : day;
        if (city != null) u.city = String.join("-", city);
        return ok();
    }

    private Map<String, Object> wxpay(Account u, String money) {
        if (!money.matches("\\d{1,5}(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0 || Double.parseDouble(money) > 10000) {
            return err("请输入正确的充值金额");
        }
        Map<String, Object> pay = obj("wxpay");
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is made up locally, whereas in WeChat Pay that id comes from WeChat's own
        // order call, so WeChat knows no such order. No call in this class moves the order out of
        // unpaid or adds gold to the account.
        String prepay = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + token().substring(0, 12);
        String nonce = token();
        String signed = "appid=" + pay.get("appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + pay.get("partnerid")
                + "&prepayid=" + prepay + "&timestamp=" + stamp + "&key=" + pay.get("key");
        String sign;
        try {
            sign = hex(MessageDigest.getInstance("MD5").digest(bytes(signed))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        u.orders.add(map("prepayid", prepay, "money", money, "state", "unpaid", "addtime", now()));
        return ok("appid", pay.get("appid"), "partnerid", pay.get("partnerid"), "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", stamp, "sign", sign, "money", money);
    }

    private void unfav(Account u, Map<String, Object> t) {
        u.favs.remove(t.get("id"));
        t.put("favs", Math.max(0, n(t, "favs") - 1));
    }

    /** Tracks of an id-to-time map, newest first, each with its time as addtime. */
    private List<Map<String, Object>> timed(Map<String, String> ids) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map.Entry<String, String> e : ids.entrySet()) {
            Map<String, Object> item = item(find(tracks, "id", e.getKey()));
            item.put("addtime", e.getValue());
            l.add(0, item);
        }
        return l;
    }

    private Map<String, Object> listPage(List<Map<String, Object>> l, Map<String, List<String>> p) {
        int size = Math.max(1, Math.min(100, num(p, "pagen", 10))), page = num(p, "page", 0);
        return ok("total", l.size(), "page", page, "list", page(l, page, size));
    }

    // ---------------------------------------------------------------- tracks

    private List<Map<String, Object>> filter(Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : tracks) if (test.test(t)) l.add(t);
        return l;
    }

    /** Highest first by the sum of the fields, or newest first by addtime. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> l, List<String> fields) {
        Comparator<Map<String, Object>> c = fields.contains("addtime") ? Comparator.comparing(t -> (String) t.get("addtime"))
                : Comparator.comparingInt(t -> fields.stream().mapToInt(f -> n(t, f)).sum());
        l.sort(c.reversed());
        return l;
    }

    private List<Map<String, Object>> items(List<Map<String, Object>> l) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : l) out.add(item(t));
        return out;
    }

    private Map<String, Object> item(Map<String, Object> t) {
        String pic = cover(t);
        return map("id", t.get("id"), "name", t.get("name"), "uid", t.get("uid"), "playurl", t.get("playurl"), "time", t.get("time"),
                "addtime", t.get("addtime"), "hits", t.get("hits"), "pic", pic, "conver", "http://img.music.example/" + pic);
    }

    private Map<String, Object> dj(Map<String, Object> t) {
        return find(list("djs"), "id", t.get("uid"));
    }

    private String cover(Map<String, Object> t) {
        Map<String, Object> album = find(list("albums"), "id", t.get("album"));
        return (String) (album != null ? album : dj(t)).get("pic");
    }

    /** A short WAV made from the track's place in the data set, so that every track has bytes of its own. */
    private Reply audio(Map<String, Object> t) {
        int samples = 4000, period = 10 + tracks.indexOf(t);
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put(bytes("RIFF")).putInt(36 + samples).put(bytes("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put(bytes("data")).putInt(samples);
        for (int i = 0; i < samples; i++) b.put((byte) (i % period < period / 2 ? 0xC0 : 0x40));
        return new Reply(200, "audio/wav", b.array());
    }

    // ---------------------------------------------------------------- helpers

    /** A 16x16 PNG of one colour taken from the path. */
    private static byte[] png(String path) {
        byte[] raw = new byte[16 * 49];
        for (int i = 0; i < raw.length; i++) raw[i] = i % 49 == 0 ? 0 : (byte) (path.hashCode() >> (8 * ((i % 49 - 1) % 3)));
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[1024];
        z = Arrays.copyOf(z, d.deflate(z));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(bytes(type));
        crc.update(body);
        byte[] b = ByteBuffer.allocate(12 + body.length).putInt(body.length).put(bytes(type)).put(body).putInt((int) crc.getValue()).array();
        out.write(b, 0, b.length);
    }

    private static String imageType(byte[] b) {
        String head = new String(b, 0, Math.min(12, b.length), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) return "image/png";
        if (head.startsWith("\u00ff\u00d8")) return "image/jpeg";
        if (head.startsWith("GIF8")) return "image/gif";
        if (head.startsWith("RIFF") && head.endsWith("WEBP")) return "image/webp";
        return "application/octet-stream";
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private String key(String userid, String id) {
        return hex(sha(secret + ":" + userid + ":" + id)).substring(0, 16);
    }

    private static byte[] sha(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes(s));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", bytes(Json.write(o)));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", bytes("not found"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    private List<Map<String, Object>> list(String key) {
        return cast(data.get(key));
    }

    private Map<String, Object> obj(String key) {
        return cast(data.get(key));
    }

    private static List<String> strings(Object o) {
        return cast(o);
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String key, Object value) {
        for (Map<String, Object> m : l) if (m.get(key).equals(value)) return m;
        return null;
    }

    private static int n(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).intValue();
    }

    private static <T> List<T> page(List<T> l, int page, int size) {
        int from = page * size;
        return page < 0 || from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private static String str(Map<String, List<String>> p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    /** The values sent as key[]=… or key=… (one dash-joined value is split), or null when the key is absent. */
    private static List<String> values(Map<String, List<String>> p, String key) {
        List<String> v = p.containsKey(key + "[]") ? p.get(key + "[]") : p.get(key);
        if (v == null || v.isEmpty()) return null;
        return v.size() == 1 && (key.equals("ymd") || key.equals("city")) ? Arrays.asList(v.get(0).split("-", -1)) : v;
    }

    private static int num(Map<String, List<String>> p, String key, int otherwise) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("status", "success");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> err(String message) {
        return map("status", "error", "errormsg", message);
    }
}
