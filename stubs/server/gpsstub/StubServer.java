// Stand-in for the app's backend and AMap's web API (neither can be reached from here), for tests and the start command.
package gpsstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Md5Util;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend (/api/v1/...) and AMap's web API (/v3/...), for tests and the start command.
 * State lives in memory, loaded from stubs/seed.json (system property gps.seed overrides the path).
 * Only makeMember makes a member; payments are created, never paid.
 */
public class StubServer {
    static final long FREE_WINDOW = 3 * 3600;
    public final Map<String, JSONObject> users = new LinkedHashMap<>(); // by phone
    public final List<JSONObject> cares = new ArrayList<>(), invitations = new ArrayList<>(), places = new ArrayList<>(),
            geofences = new ArrayList<>(), orders = new ArrayList<>(), reports = new ArrayList<>(), sms = new ArrayList<>();
    final Map<String, String> tokens = new LinkedHashMap<>(), codes = new HashMap<>();
    final Map<String, byte[]> icons = new HashMap<>();
    final JSONObject seed;
    final long loaded = now();
    final Random random = new Random();
    int nextId = 1;
    HttpServer http;
    ExecutorService pool;

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static StubServer start() {
        return start(0, System.getProperty("gps.seed", "stubs/seed.json"));
    }

    public static StubServer start(int port, String seedPath) {
        try {
            StubServer s = new StubServer(new String(Files.readAllBytes(Paths.get(seedPath)), UTF_8));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s::handle);
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.start();
            System.setProperty("gps.server", s.url());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    StubServer(String seedText) {
        seed = JSON.parseObject(seedText);
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            JSONArray track = new JSONArray();
            for (Object p : u.getJSONArray("track")) {
                JSONArray a = (JSONArray) p;
                track.add(new JSONObject().fluentPut("t", loaded - a.getLongValue(0) * 60).fluentPut("lat", a.getDouble(1)).fluentPut("lng", a.getDouble(2)));
            }
            track.sort(Comparator.comparingLong(p -> ((JSONObject) p).getLongValue("t")));
            users.put(u.getString("phone"), u.fluentPut("track", track).fluentPut("vip", 0).fluentPut("vip_expired_at", 0L));
        }
        for (Object o : seed.getJSONArray("cares")) cares.add((JSONObject) o);
        for (Object o : seed.getJSONArray("places")) places.add((JSONObject) o);
        for (Object o : seed.getJSONArray("invitations")) {
            JSONObject i = (JSONObject) o;
            invitations.add(i.fluentPut("id", nextId++).fluentPut("create_time", loaded - i.getLongValue("minutes_ago") * 60));
        }
    }

    // ---- API for tests ----
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized String lastSmsCode(String phone) {
        return codes.get(phone);
    }

    /** Signs the phone in (registering it when new) and returns a fresh token. */
    public synchronized String login(String phone) {
        if (!users.containsKey(phone)) {
            users.put(phone, new JSONObject().fluentPut("phone", phone).fluentPut("nickname", "").fluentPut("headicon", "")
                    .fluentPut("cid", UUID.randomUUID().toString().replace("-", "").substring(0, 16)).fluentPut("battery", 0)
                    .fluentPut("network", "").fluentPut("track", new JSONArray()).fluentPut("contacts", new JSONArray())
                    .fluentPut("vip", 0).fluentPut("vip_expired_at", 0L));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    /** The latest token of the phone, or null. */
    public synchronized String tokenOf(String phone) {
        String last = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(phone)) last = e.getKey();
        return last;
    }

    public synchronized void makeMember(String phone, int vipLevel, long expiresAtEpochSeconds) {
        users.get(phone).fluentPut("vip", vipLevel).fluentPut("vip_expired_at", expiresAtEpochSeconds);
    }

    // ---- HTTP ----
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/api/v1", ""), key = ex.getRequestMethod() + " " + path;
        String type = "application/json; charset=utf-8", text;
        byte[] out = null;
        int status = 200;
        System.out.println("[stub] " + key);
        synchronized (this) {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            query(ex.getRequestURI().getRawQuery(), p);
            if (ct.startsWith("multipart/")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9), p, files);
            else if (!path.equals("/track/geofence")) query(new String(body, UTF_8), p);
            String token = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
            JSONObject me = users.get(tokens.get(token));
            try {
                if (path.startsWith("/icon/")) {
                    out = icons.get(path.substring(6));
                    if (out == null) throw new Fail(404, "no icon");
                    type = "image/png";
                    text = null;
                } else if (path.startsWith("/v3/")) {
                    text = JSON.toJSONString(route(key, p, body, files, me, token, ex.getRequestHeaders()));
                } else {
                    if (me == null && !path.matches("/up|/checkver|/login|/login/sms")) throw new Fail(1002, "请重新登录");
                    text = JSON.toJSONString(new JSONObject().fluentPut("code", 1)
                            .fluentPut("data", route(key, p, body, files, me, token, ex.getRequestHeaders())));
                }
            } catch (Fail f) {
                status = f.code == 404 ? 404 : 200;
                text = JSON.toJSONString(new JSONObject().fluentPut("code", f.code).fluentPut("data", f.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                text = JSON.toJSONString(new JSONObject().fluentPut("code", 500).fluentPut("data", String.valueOf(e)));
            }
        }
        if (out == null) out = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    Object route(String key, Map<String, String> p, byte[] body, Map<String, byte[]> files, JSONObject me, String token, Headers h) {
        switch (key) {
            case "POST /up": {
                JSONObject r = new JSONObject().fluentPut("time", now());
                for (String k : new String[]{"ua", "appver", "channel", "platform", "proid", "phone"}) r.put(k, h.getFirst(k));
                reports.add(r);
                return "ok";
            }
            case "GET /checkver": {
                JSONObject s = seed.getJSONObject("share");
                return new JSONObject().fluentPut("sms_msg", s.getString("sms_msg").replace("{name}", me == null ? "" : name(me)))
                        .fluentPut("share_url", s.getString("share_url") + "?product=" + enc(p.get("product")) + "&appver=" + enc(p.get("appver"))
                                + (me == null ? "" : "&from=" + me.getString("cid")));
            }
            case "POST /login/sms": {
                String phone = p.getOrDefault("phone", "").trim();
                if (phone.isEmpty()) throw new Fail(1001, "请输入手机号");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                sms(phone, "您的验证码是" + code + "，5分钟内有效。");
                return "ok";
            }
            case "POST /login": {
                String phone = p.getOrDefault("phone", "");
                if (!p.getOrDefault("code", "").equals(codes.get(phone))) throw new Fail(1001, "验证码错误");
                codes.remove(phone);
                String t = login(phone);
                JSONObject u = users.get(phone);
                return new JSONObject().fluentPut("cid", u.get("cid")).fluentPut("nickname", u.get("nickname")).fluentPut("phone", phone)
                        .fluentPut("isvip", member(u)).fluentPut("vip_expired_at", u.getLongValue("vip_expired_at")).fluentPut("token", t);
            }
            case "GET /center/user": {
                String cid = me.getString("cid"), nick = me.getString("nickname");
                boolean vip = member(me);
                long exp = me.getLongValue("vip_expired_at");
                String d = Md5Util.md5(cid.substring(0, 12) + nick + vip + exp);
                return new JSONObject().fluentPut("cid", cid).fluentPut("nickname", nick).fluentPut("phone", me.get("phone"))
                        .fluentPut("headicon", me.get("headicon")).fluentPut("isvip", vip).fluentPut("vip", me.getIntValue("vip"))
                        .fluentPut("vip_expired_at", exp).fluentPut("sign", d.substring(20) + d.substring(0, 12) + Md5Util.md5(d).substring(0, 8));
            }
            case "GET /center/spec_care": {
                List<JSONObject> l = cared(me);
                l.sort(Comparator.comparing(o -> !o.getBooleanValue("special")));
                return l;
            }
            case "GET /center/friends":
                return cared(me);
            case "GET /center/geofence": {
                List<JSONObject> l = cared(me);
                l.removeIf(o -> o.getDoubleValue("lat") <= 0);
                return l;
            }
            case "POST /center/spec_care":
                need(care(me, byCid(p.get("frid"))), "未关心该用户").put("special", "1".equals(p.get("special")));
                return "ok";
            case "POST /center/friends":
                need(care(byCid(p.get("frid")), me), "该用户未关心你").put("hide", Integer.parseInt(p.get("hide")));
                return "ok";
            case "POST /center/friend_del":
                cares.remove(need(care(byCid(p.get("frid")), me), "该用户未关心你"));
                return "ok";
            case "POST /center/nickname":
                need(care(byCid(p.get("frid")), me), "该用户未关心你").put("alias", p.getOrDefault("name", ""));
                return "ok";
            case "GET /center/care_list": {
                JSONArray l = new JSONArray();
                for (JSONObject c : cares) {
                    JSONObject u = users.get(c.getString("carer"));
                    String alias = c.getString("alias");
                    if (c.getString("target").equals(me.getString("phone"))) {
                        l.add(new JSONObject().fluentPut("cid", u.get("cid")).fluentPut("nickname", alias == null || alias.isEmpty() ? u.get("nickname") : alias)
                                .fluentPut("phone", u.get("phone")).fluentPut("headicon", u.get("headicon")).fluentPut("hide", c.getIntValue("hide")));
                    }
                }
                return l;
            }
            case "GET /track/position":
            case "GET /track/timeline": {
                String frid = p.get("frid");
                JSONObject u = frid == null || frid.isEmpty() ? me : need(byCid(frid), "用户不存在");
                boolean m = member(me), timeline = key.endsWith("timeline");
                if (timeline && !m) throw new Fail(1003, "开通会员后可查看时间轴");
                long now = now(), start = p.containsKey("start") ? Long.parseLong(p.get("start")) : m ? 0 : now - FREE_WINDOW;
                long end = p.containsKey("end") ? Long.parseLong(p.get("end")) : now;
                if (!m && start < now - FREE_WINDOW - 60) throw new Fail(1003, "开通会员后可查看3小时以前的轨迹");
                JSONArray l = new JSONArray();
                if (!sees(me, u)) return l;
                for (Object o : u.getJSONArray("track")) {
                    JSONObject t = (JSONObject) o;
                    long ts = t.getLongValue("t");
                    if (ts < start || ts > end) continue;
                    if (!timeline) {
                        l.add(new JSONObject().fluentPut("lat", t.get("lat")).fluentPut("lng", t.get("lng")));
                        continue;
                    }
                    // one entry per stay: consecutive points at the same nearest place are merged
                    String a = nearest(t).getString("address");
                    if (l.isEmpty() || !a.equals(l.getJSONObject(l.size() - 1).getString("address"))) {
                        l.add(new JSONObject().fluentPut("address", a).fluentPut("lat", t.get("lat")).fluentPut("lng", t.get("lng")).fluentPut("timestamp", ts));
                    }
                }
                return l;
            }
            case "GET /track/lookfor": {
                String phone = p.getOrDefault("phone", "");
                JSONObject u = users.get(phone);
                boolean friend = u != null && (u == me || care(me, u) != null);
                JSONObject last = friend && sees(me, u) ? latest(u) : null;
                // the country of a mobile number by its prefix: the seed's operators are China's
                String operator = "";
                for (Map.Entry<String, Object> e : seed.getJSONObject("operators").entrySet()) {
                    if (phone.length() > 2 && ((JSONArray) e.getValue()).contains(phone.substring(0, 3))) operator = e.getKey();
                }
                return new JSONObject().fluentPut("phone", phone).fluentPut("frid", u == null ? "" : u.get("cid")).fluentPut("is_friend", friend)
                        .fluentPut("country", "中国").fluentPut("operator", operator).fluentPut("timestamp", last == null ? now() : last.get("t"))
                        .fluentPut("lat", last == null ? 0 : last.get("lat")).fluentPut("lng", last == null ? 0 : last.get("lng"))
                        .fluentPut("address", last == null ? "" : nearest(last).get("address"));
            }
            case "POST /center/invite": {
                String phone = p.getOrDefault("phone", "");
                JSONObject u = users.get(phone);
                if (u == null) throw new Fail(1006, "该号码还未注册，请短信邀请");
                if (u == me) throw new Fail(1001, "不能邀请自己");
                if (care(me, u) != null) throw new Fail(1001, "已经关心TA了");
                JSONObject i = first(where(where(where(invitations, "from", me.get("phone")), "to", phone), "status", 0));
                if (i == null) invitations.add(i = new JSONObject().fluentPut("id", nextId++).fluentPut("from", me.get("phone")).fluentPut("to", phone).fluentPut("status", 0));
                i.put("create_time", now());
                return "ok";
            }
            case "GET /center/my_apply": {
                JSONArray l = new JSONArray();
                for (JSONObject i : newest(where(invitations, "from", me.get("phone")))) {
                    l.add(new JSONObject().fluentPut("recid", i.get("id")).fluentPut("phone", i.get("to")).fluentPut("status", i.get("status")));
                }
                return l;
            }
            case "POST /center/apply_del":
                invitations.remove(need(first(where(where(invitations, "from", me.get("phone")), "id", p.get("recid"))), "记录不存在"));
                return "ok";
            case "GET /center/invite_msg": {
                JSONArray l = new JSONArray();
                for (JSONObject i : newest(where(invitations, "to", me.get("phone")))) {
                    JSONObject u = users.get(i.getString("from"));
                    l.add(new JSONObject().fluentPut("id", i.get("id")).fluentPut("phone", u.get("phone")).fluentPut("nickname", u.get("nickname"))
                            .fluentPut("headicon", u.get("headicon")).fluentPut("status", i.get("status")).fluentPut("create_time", i.get("create_time")));
                }
                return l;
            }
            case "POST /center/invite_msg": {
                JSONObject i = need(first(where(where(invitations, "to", me.get("phone")), "id", p.get("id"))), "邀请不存在");
                int status = Integer.parseInt(p.getOrDefault("status", "0"));
                if (status != 1 && status != 2) throw new Fail(1001, "参数错误");
                i.put("status", status);
                JSONObject from = users.get(i.getString("from"));
                if (status == 2 && care(from, me) == null) {
                    cares.add(new JSONObject().fluentPut("carer", from.get("phone")).fluentPut("target", me.get("phone")).fluentPut("special", false).fluentPut("hide", 0));
                }
                return "ok";
            }
            case "GET /center/system_msg": {
                JSONArray l = new JSONArray();
                for (Object o : seed.getJSONArray("system_messages")) {
                    JSONObject m = (JSONObject) o;
                    l.add(new JSONObject().fluentPut("title", m.get("title")).fluentPut("content", m.get("content")).fluentPut("create_time", loaded - m.getLongValue("minutes_ago") * 60));
                }
                l.sort(Comparator.comparingLong(o -> -((JSONObject) o).getLongValue("create_time")));
                return l;
            }
            case "POST /center/avatar":
                if (files.containsKey("icon")) {
                    icons.put(me.getString("cid"), files.get("icon"));
                    me.put("headicon", url() + "/icon/" + me.getString("cid") + "?v=" + nextId++);
                }
                if (p.containsKey("nickname")) me.put("nickname", p.get("nickname"));
                return "ok";
            case "GET /center/contact":
                return me.getJSONArray("contacts");
            case "POST /center/contact_add": {
                JSONArray l = me.getJSONArray("contacts");
                if (l.size() >= 3) throw new Fail(1001, "最多添加3个紧急联系人");
                if (first(where(l, "phone", p.get("phone"))) != null) throw new Fail(1001, "该联系人已添加");
                l.add(new JSONObject().fluentPut("name", p.getOrDefault("name", "")).fluentPut("phone", p.getOrDefault("phone", "")));
                return "ok";
            }
            case "POST /center/contact_msg": {
                JSONObject c = need(first(where(me.getJSONArray("contacts"), "phone", p.get("phone"))), "联系人不存在");
                JSONObject last = latest(me);
                sms(c.getString("phone"), c.getString("name") + "，" + name(me) + "(" + me.get("phone") + ")向你发出紧急求助"
                        + (last == null ? "。" : "，最后位置：" + nearest(last).get("address") + "。"));
                return "ok";
            }
            case "POST /center/contact_del":
                me.getJSONArray("contacts").remove(need(first(where(me.getJSONArray("contacts"), "phone", p.get("phone"))), "联系人不存在"));
                return "ok";
            case "POST /center/logout":
                tokens.remove(token);
                return "ok";
            case "GET /payment":
                return seed.getJSONArray("products");
            case "POST /alipay/create_trade":
            case "POST /wxpay/create_trade": {
                JSONObject pr = need(first(where(seed.getJSONArray("products"), "pro_id", p.get("pid"))), "商品不存在");
                boolean ali = key.contains("alipay");
                String no = "T" + now() + nextId++;
                orders.add(new JSONObject().fluentPut("trade_no", no).fluentPut("phone", me.get("phone")).fluentPut("pro_id", pr.get("pro_id"))
                        .fluentPut("price", pr.get("price")).fluentPut("channel", ali ? "alipay" : "wxpay").fluentPut("paid", false).fluentPut("create_time", now()));
                if (ali) {
                    String biz = new JSONObject().fluentPut("out_trade_no", no).fluentPut("total_amount", pr.get("price")).fluentPut("subject", pr.get("name"))
                            .fluentPut("product_code", "QUICK_MSECURITY_PAY").toJSONString();
                    // The app_id is fixed to "stub", no sign_type is sent, and the sign is a bare
                    // MD5 of the unsorted string. A real Alipay app-pay order string is instead
                    // signed with the merchant's RSA or RSA2 private key and names that sign_type.
                    String s = "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + now() + "&biz_content=" + enc(biz);
                    return s + "&sign=" + Md5Util.md5(s);
                }
                // The parameters have no appid, and prepayid and partnerid are made up here rather
                // than returned by a WeChat Pay unified order.
                JSONObject w = new JSONObject().fluentPut("partnerid", "stub").fluentPut("prepayid", "wx" + no).fluentPut("package", "Sign=WXPay")
                        .fluentPut("noncestr", Md5Util.md5(no).substring(0, 16)).fluentPut("timestamp", "" + now());
                // The sign is the MD5 of the JSON text, upper-cased. WeChat Pay signs the
                // ASCII-sorted key=value pairs, with the merchant API key appended, so a real
                // WeChat client would not accept this sign.
                return w.fluentPut("sign", Md5Util.md5(w.toJSONString()).toUpperCase());
            }
            case "GET /track/geofence":
                return where(geofences, "owner", me.get("phone"));
            case "POST /track/geofence": {
                JSONObject b = JSON.parseObject(new String(body, UTF_8));
                int id = b.getIntValue("geo_id");
                JSONObject g = id == 0 ? null : need(first(where(where(geofences, "owner", me.get("phone")), "geo_id", id)), "提醒地点不存在");
                if (g == null) geofences.add(g = new JSONObject().fluentPut("geo_id", nextId++).fluentPut("owner", me.get("phone")));
                for (String k : new String[]{"title", "desc", "address", "lng", "lat", "friends"}) g.put(k, b.get(k));
                return g.get("geo_id");
            }
            // The key and batch parameters are never read here, so every request succeeds and
            // always gets the batch form, a regeocodes array. AMap instead rejects a request
            // without a valid key with status "0", and answers batch=false with a single regeocode
            // object.
            case "GET /v3/geocode/regeo": {
                JSONArray l = new JSONArray();
                for (String loc : p.getOrDefault("location", "").split("\\|")) {
                    String[] a = loc.split(",");
                    JSONObject t = new JSONObject().fluentPut("lat", Double.parseDouble(a[1])).fluentPut("lng", Double.parseDouble(a[0]));
                    // Each regeocode carries only formatted_address, taken from the nearest seeded
                    // place. AMap's regeocode also carries addressComponent and, when asked for,
                    // nearby POIs and roads.
                    l.add(new JSONObject().fluentPut("formatted_address", nearest(t).get("address")));
                }
                JSONObject r = new JSONObject().fluentPut("status", "1").fluentPut("info", "OK");
                return r.fluentPut("regeocodes", l); // AddressUtil always asks with batch=true
            }
            // Only location, radius, offset and page are read. Any keywords or types filter is
            // ignored, so every seeded place within the radius is returned. A request without
            // location fails here with HTTP 500, where AMap answers with status "0" and an error
            // info.
            case "GET /v3/place/around": {
                String[] a = p.get("location").split(",");
                JSONObject c = new JSONObject().fluentPut("lat", Double.parseDouble(a[1])).fluentPut("lng", Double.parseDouble(a[0]));
                int radius = Integer.parseInt(p.getOrDefault("radius", "3000")), offset = Integer.parseInt(p.getOrDefault("offset", "20"));
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                List<JSONObject> l = new ArrayList<>();
                for (int i = 0; i < places.size(); i++) {
                    JSONObject pl = places.get(i);
                    long d = Math.round(distance(c, pl));
                    if (d <= radius) {
                        l.add(new JSONObject().fluentPut("id", "P" + (i + 1)).fluentPut("name", pl.get("name")).fluentPut("address", pl.get("address"))
                                .fluentPut("location", pl.get("lng") + "," + pl.get("lat")).fluentPut("distance", "" + d));
                    }
                }
                l.sort(Comparator.comparingLong(o -> o.getLongValue("distance")));
                return new JSONObject().fluentPut("status", "1").fluentPut("info", "OK").fluentPut("count", "" + l.size())
                        .fluentPut("pois", l.subList(Math.min(l.size(), (page - 1) * offset), Math.min(l.size(), page * offset)));
            }
            default:
                throw new Fail(404, "no such api: " + key);
        }
    }

    // ---- state helpers ----
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static <T> T need(T o, String message) {
        if (o == null) throw new Fail(1001, message);
        return o;
    }

    static List<JSONObject> where(List<?> l, String field, Object value) {
        List<JSONObject> r = new ArrayList<>();
        for (Object o : l) if (String.valueOf(((JSONObject) o).get(field)).equals(String.valueOf(value))) r.add((JSONObject) o);
        return r;
    }

    static JSONObject first(List<JSONObject> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    static List<JSONObject> newest(List<JSONObject> l) {
        l.sort(Comparator.comparingLong(o -> -o.getLongValue("create_time")));
        return l;
    }

    JSONObject byCid(String cid) {
        return first(where(new ArrayList<>(users.values()), "cid", cid));
    }

    /** The relation "carer cares for target", or null. */
    JSONObject care(JSONObject carer, JSONObject target) {
        if (carer == null || target == null) return null;
        return first(where(where(cares, "carer", carer.get("phone")), "target", target.get("phone")));
    }

    /** Whether me may see u's positions: u is me, or I care for u and u does not hide from me. */
    boolean sees(JSONObject me, JSONObject u) {
        JSONObject c = care(me, u);
        return u == me || c != null && c.getIntValue("hide") == 0;
    }

    JSONObject latest(JSONObject u) {
        JSONObject last = null;
        for (Object o : u.getJSONArray("track")) if (((JSONObject) o).getLongValue("t") <= now()) last = (JSONObject) o;
        return last;
    }

    /** The people I care for, as ResMyCarePeople. */
    List<JSONObject> cared(JSONObject me) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : where(cares, "carer", me.get("phone"))) {
            JSONObject u = users.get(c.getString("target")), last = sees(me, u) ? latest(u) : null;
            l.add(new JSONObject().fluentPut("cid", u.get("cid")).fluentPut("nickname", u.get("nickname")).fluentPut("phone", u.get("phone"))
                    .fluentPut("headicon", u.get("headicon")).fluentPut("isUser", false).fluentPut("battery", u.get("battery"))
                    .fluentPut("network", u.get("network")).fluentPut("special", c.getBooleanValue("special"))
                    .fluentPut("lat", last == null ? 0 : last.get("lat")).fluentPut("lng", last == null ? 0 : last.get("lng")));
        }
        return l;
    }

    static boolean member(JSONObject u) {
        return u.getIntValue("vip") > 0 && u.getLongValue("vip_expired_at") > now();
    }

    static String name(JSONObject u) {
        String n = u.getString("nickname");
        return n == null || n.isEmpty() ? u.getString("phone") : n;
    }

    /** Metres between two objects with lat and lng. */
    static double distance(JSONObject a, JSONObject b) {
        double la1 = Math.toRadians(a.getDoubleValue("lat")), la2 = Math.toRadians(b.getDoubleValue("lat"));
        double dLa = la2 - la1, dLn = Math.toRadians(b.getDoubleValue("lng") - a.getDoubleValue("lng"));
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLn / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    JSONObject nearest(JSONObject point) {
        JSONObject best = null;
        for (JSONObject pl : places) if (best == null || distance(point, pl) < distance(point, best)) best = pl;
        return best;
    }

    void sms(String phone, String text) {
        sms.add(new JSONObject().fluentPut("phone", phone).fluentPut("text", text));
        System.out.println("[stub] SMS to " + phone + ": " + text);
    }

    static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s), UTF_8);
    }

    static void query(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String s = new String(body, ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !m.find() || m.start() > h) continue;
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            files.put(m.group(1), data);
            p.put(m.group(1), new String(data, UTF_8));
        }
    }
}
