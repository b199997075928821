package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN SERVER, P1 aikexue's endpoints, on {@link StubServer}: its sso under /akxsso/, its API under /akx/,
 * its game files under /akxres/ (P1's "local" domain set names them). Users, exams, the home page and the game
 * packages are held in memory, seeded from stubs/stubserver/aikexue.json; the packages' zips and their MD5s are
 * built from the files the data lists.
 */
final class AikexueRoutes {

    private final JsonObject data;
    /** token -> user */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> exams = new LinkedHashMap<>();
    /** package name -> its zip */
    private final Map<String, byte[]> zips = new LinkedHashMap<>();
    private int autoUsers;

    private AikexueRoutes(JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("token").getAsString(), u.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("exams")) {
            exams.put(e.getAsJsonObject().get("_id").getAsString(), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> p : data.getAsJsonObject("packages").entrySet()) {
            zips.put(p.getKey(), zip(p.getValue().getAsJsonObject().getAsJsonObject("files")));
        }
    }

    static void register(StubServer server) throws IOException {
        final AikexueRoutes r = new AikexueRoutes(StubServer.loadData("aikexue.json"));
        server.route("/akxsso/sso/api/createAuto", r::createAuto);
        server.route("/akx/pub/api/getHome", r::getHome);
        server.route("/akx/pub/api/listSearchRecord", req -> StubServer.ok(obj("list", r.data.get("hotKeys"))));
        server.route("/akx/usr/api/listMyExam", r::listMyExam);
        server.route("/akx/usr/api/regNoticRelation", r::regNoticRelation);
        server.route("/akx/pub/api/searchExam", r::searchExam);
        server.route("/akxres/base_android.json", r::versions);
        for (String name : r.zips.keySet()) {
            int v = r.packageInfo(name).get("version").getAsInt();
            server.route("/akxres/res_android/" + name + "/" + v + "/" + name + v + ".zip", req -> r.zips.get(name));
        }
        server.route("/akx/usr/api/listMyCoupon", r::listMyCoupon);
        server.route("/akx/usr/api/addMyCoupon", r::addMyCoupon);
        server.route("/akx/usr/api/myShareCoupons", r::myShareCoupons);
        server.route("/akx/usr/api/listMyNotices", r::listMyNotices);
        server.route("/akx/usr/api/markNoticRead", r::markNoticRead);
    }

    /** A new device user, signed in: {token, usr}. */
    private Object createAuto(StubServer.Request req) {
        int n = ++autoUsers;
        JsonObject usr = new JsonObject();
        usr.addProperty("id", "auto" + n);
        usr.addProperty("account", "auto" + n);
        usr.addProperty("pwd", "");
        usr.addProperty("status", 10);
        usr.addProperty("time", System.currentTimeMillis());
        JsonObject basic = new JsonObject();
        basic.addProperty("nickName", "游客" + n);
        usr.add("attrs", obj("basic", basic));
        usr.add("exams", new JsonArray());
        String token = UUID.randomUUID().toString();
        usr.addProperty("token", token);
        users.put(token, usr);
        return StubServer.ok(login(usr));
    }

    private static JsonObject login(JsonObject usr) {
        JsonObject out = usr.deepCopy();
        String token = out.remove("token").getAsString();
        out.remove("exams");
        out.remove("rid");
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.add("usr", out);
        return d;
    }

    /** The home page; its extra exams and carousel exams looked up in the exams, pictures made absolute. */
    private Object getHome(StubServer.Request req) {
        JsonObject home = data.getAsJsonObject("home").deepCopy();
        JsonObject examMap = new JsonObject();
        for (JsonElement id : home.getAsJsonArray("extraExams")) {
            JsonObject e = exams.get(id.getAsString());
            if (e != null) examMap.add(id.getAsString(), absolute(req, e.deepCopy()));
        }
        home.add("exams", examMap);
        for (JsonElement f : home.getAsJsonArray("homeForces")) absolute(req, f.getAsJsonObject());
        for (JsonElement p : home.getAsJsonArray("homePages")) absolute(req, p.getAsJsonObject());
        for (JsonElement e : home.getAsJsonObject("cms").getAsJsonArray("essays")) absolute(req, e.getAsJsonObject());
        JsonObject usr = users.get(req.param("token", ""));
        if (usr != null) home.add("user", login(usr).get("usr"));
        return StubServer.ok(home);
    }

    /** The user's exams (all bought), those whose title holds key, one page of them. */
    private Object listMyExam(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        String key = req.param("key", "");
        JsonArray mine = new JsonArray();
        JsonObject purchased = new JsonObject();
        for (JsonElement id : usr.getAsJsonArray("exams")) {
            JsonObject e = exams.get(id.getAsString());
            if (e == null || !e.get("title").getAsString().contains(key)) continue;
            mine.add(absolute(req, e.deepCopy()));
            JsonObject p = new JsonObject();
            p.addProperty("eid", id.getAsString());
            p.addProperty("status", "NORMAL");
            purchased.add(id.getAsString(), p);
        }
        int page = Math.max(1, req.intParam("page", 1));
        int count = Math.max(1, req.intParam("pageCount", 50));
        JsonArray onPage = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(mine.size(), page * count); i++) onPage.add(mine.get(i));
        JsonObject d = new JsonObject();
        d.add("exams", onPage);
        d.add("list", new JsonArray());
        d.addProperty("total", mine.size());
        d.addProperty("count", onPage.size());
        d.addProperty("uid", usr.get("id").getAsString());
        d.add("purchased", purchased);
        d.add("packPay", new JsonObject());
        d.add("examsInPkg", new JsonObject());
        return StubServer.ok(d);
    }

    /** The exams of the given type (all when none), one page of them (page from 1, pageCount 10 by default). */
    private Object searchExam(StubServer.Request req) {
        String type = req.param("type", "");
        JsonArray found = new JsonArray();
        for (JsonObject e : exams.values()) {
            if (type.isEmpty() || type.equals(e.get("type").getAsString())) found.add(absolute(req, e.deepCopy()));
        }
        int page = Math.max(1, req.intParam("page", 1));
        int count = Math.max(1, req.intParam("pageCount", 10));
        JsonArray onPage = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) onPage.add(found.get(i));
        JsonObject d = new JsonObject();
        d.add("list", onPage);
        d.addProperty("total", found.size());
        d.addProperty("count", onPage.size());
        d.add("purchased", new JsonObject());
        d.add("packPay", new JsonObject());
        return StubServer.ok(d);
    }

    /** Records the push registration ID and tags of the token's user. */
    private Object regNoticRelation(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        if (req.param("rid", "").isEmpty()) return StubServer.envelope(1, "rid为空", null);
        usr.addProperty("rid", req.param("rid"));
        usr.addProperty("tags", req.param("tags", ""));
        return StubServer.ok(null);
    }

    /** {name: {version, sizes: [MB], md5}} of every package (no envelope). */
    private Object versions(StubServer.Request req) throws Exception {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, byte[]> z : zips.entrySet()) {
            JsonObject v = new JsonObject();
            v.addProperty("version", packageInfo(z.getKey()).get("version").getAsInt());
            JsonArray sizes = new JsonArray();
            sizes.add(z.getValue().length / (1024f * 1024f));
            v.add("sizes", sizes);
            v.addProperty("md5", md5(z.getValue()));
            out.add(z.getKey(), v);
        }
        return out;
    }

    private JsonObject packageInfo(String name) {
        return data.getAsJsonObject("packages").getAsJsonObject(name);
    }

    /** Points o's relative picture paths (image, flag, screenshots) at this server's /akxres/; returns o. */
    private static JsonObject absolute(StubServer.Request req, JsonObject o) {
        String base = "http://" + req.headers.getOrDefault("host", "localhost:" + StubServer.PORT) + "/akxres/";
        for (String k : new String[]{"image", "flag"}) {
            if (o.has(k) && !o.get(k).getAsString().startsWith("http")) o.addProperty(k, base + o.get(k).getAsString());
        }
        if (o.has("screenshots")) {
            JsonArray shots = new JsonArray();
            for (JsonElement s : o.getAsJsonArray("screenshots")) {
                shots.add(s.getAsString().startsWith("http") ? s.getAsString() : base + s.getAsString());
            }
            o.add("screenshots", shots);
        }
        return o;
    }

    private static byte[] zip(JsonObject files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                ZipEntry entry = new ZipEntry(f.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ---- coupons and notices: the seeded "coupons" (each with its owner's uid, and the sharer's oid when it was
    // received through a share), the claimable "couponCodes" and the users' "notices" ----

    private JsonArray coupons;
    private JsonArray notices;

    private JsonArray coupons() {
        if (coupons == null) coupons = data.getAsJsonArray("coupons").deepCopy();
        return coupons;
    }

    private JsonArray notices() {
        if (notices == null) notices = data.getAsJsonArray("notices").deepCopy();
        return notices;
    }

    /** One page of found: page from 1, pageCount 20 unless the request asks. */
    private static JsonArray onePage(StubServer.Request req, JsonArray found) {
        int page = Math.max(1, req.intParam("page", 1));
        int count = Math.max(1, req.intParam("pageCount", 20));
        JsonArray onPage = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) onPage.add(found.get(i));
        return onPage;
    }

    /** Not used and within its dates now. */
    private static boolean isValid(JsonObject c) {
        long now = System.currentTimeMillis();
        return !"USED".equals(c.get("status").getAsString())
                && c.get("startTime").getAsLong() <= now && now <= c.get("endTime").getAsLong();
    }

    /** The user's coupons (isOnlyValid 1: the valid ones only), valid ones first, each part newest first: {coupons, count}. */
    private synchronized Object listMyCoupon(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        boolean onlyValid = "1".equals(req.param("isOnlyValid"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : coupons()) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("uid").getAsString().equals(usr.get("id").getAsString())) continue;
            if (onlyValid && !isValid(c)) continue;
            mine.add(c);
        }
        mine.sort(Comparator.comparing((JsonObject c) -> !isValid(c)).thenComparingLong(c -> -c.get("createTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject c : mine) list.add(c);
        JsonObject d = new JsonObject();
        d.add("coupons", list);
        d.addProperty("count", list.size());
        return StubServer.ok(d);
    }

    /**
     * Claims the coupon of a code (cid): code 2 for an unknown code, 10 when the user already holds one of it; else a
     * new coupon of the code's price and dates is the user's: {coupon}.
     */
    private synchronized Object addMyCoupon(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        String cid = req.param("cid", "");
        JsonObject code = null;
        for (JsonElement e : data.getAsJsonArray("couponCodes")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(cid)) code = e.getAsJsonObject();
        }
        if (code == null) return StubServer.envelope(2, "优惠券号码无效", null);
        String uid = usr.get("id").getAsString();
        for (JsonElement e : coupons()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("uid").getAsString().equals(uid) && c.has("code") && c.get("code").getAsString().equals(cid)) {
                return StubServer.envelope(10, "您已经领取过该优惠券了", null);
            }
        }
        JsonObject c = code.deepCopy();
        c.addProperty("_id", "cp" + UUID.randomUUID().toString().substring(0, 8));
        c.addProperty("uid", uid);
        c.addProperty("code", cid);
        c.addProperty("createTime", System.currentTimeMillis());
        c.addProperty("status", "NORMAL");
        coupons().add(c);
        return StubServer.ok(obj("coupon", c));
    }

    /**
     * Who received the user's shared coupons: the owners of the coupons whose oid is the user, {phone, status} each,
     * one page of them; total of them, used how many.
     */
    private synchronized Object myShareCoupons(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        JsonArray found = new JsonArray();
        int used = 0;
        for (JsonElement e : coupons()) {
            JsonObject c = e.getAsJsonObject();
            if (!c.has("oid") || !c.get("oid").getAsString().equals(usr.get("id").getAsString())) continue;
            JsonObject receiver = null;
            for (JsonObject u : users.values()) {
                if (u.get("id").getAsString().equals(c.get("uid").getAsString())) receiver = u;
            }
            JsonObject row = new JsonObject();
            JsonObject privated = receiver == null ? null : receiver.getAsJsonObject("attrs").getAsJsonObject("privated");
            row.addProperty("phone", privated == null ? "" : privated.get("phone").getAsString());
            row.addProperty("status", c.get("status").getAsString());
            if ("USED".equals(c.get("status").getAsString())) used++;
            found.add(row);
        }
        JsonObject d = new JsonObject();
        d.add("list", onePage(req, found));
        d.addProperty("total", found.size());
        d.addProperty("used", used);
        return StubServer.ok(d);
    }

    /**
     * The user's notices of the types in typeID (a comma list), of the given status when one is asked, newest first, one
     * page of them: {noticeList, count}; a coupon notice carries its code's coupon.
     */
    private synchronized Object listMyNotices(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        List<String> types = Arrays.asList(req.param("typeID", "").split(","));
        String status = req.param("status", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : notices()) {
            JsonObject n = e.getAsJsonObject();
            if (!n.get("uid").getAsString().equals(usr.get("id").getAsString())) continue;
            if (!types.contains(n.get("typeID").getAsString())) continue;
            if (!status.isEmpty() && !status.equals(n.get("status").getAsString())) continue;
            JsonObject out = n.deepCopy();
            if (n.has("cid")) {
                for (JsonElement c : data.getAsJsonArray("couponCodes")) {
                    if (c.getAsJsonObject().get("_id").getAsString().equals(n.get("cid").getAsString())) {
                        JsonObject coupon = c.getAsJsonObject().deepCopy();
                        coupon.addProperty("createTime", n.get("createTime").getAsLong());
                        out.add("coupon", coupon);
                    }
                }
            }
            found.add(out);
        }
        found.sort(Comparator.comparingLong(n -> -n.get("createTime").getAsLong()));
        JsonArray sorted = new JsonArray();
        for (JsonObject n : found) sorted.add(n);
        JsonArray onPage = onePage(req, sorted);
        JsonObject d = new JsonObject();
        d.add("noticeList", onPage);
        d.addProperty("count", onPage.size());
        return StubServer.ok(d);
    }

    /** Marks the user's notices whose ids the body {"nids":[..]} names as read (status 0). */
    private synchronized Object markNoticRead(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        JsonArray nids = JsonParser.parseString(req.bodyText()).getAsJsonObject().getAsJsonArray("nids");
        for (JsonElement e : notices()) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("uid").getAsString().equals(usr.get("id").getAsString()) && nids.contains(n.get("_id"))) {
                n.addProperty("status", 0);
            }
        }
        return StubServer.ok(null);
    }
}
