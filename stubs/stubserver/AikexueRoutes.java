package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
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
}
