package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN SERVER, P2 kuxiao's endpoints (rcp, dms, SRV-I, ebs, fs, sso), registered on {@link StubServer} under
 * /rcp/, /srvi/ and /sso/; data seeded from stubs/stubserver/kuxiao.json. Every answer is computed from the
 * request and the data: the home list from the courses and their sections, the category menu from the courses'
 * tags, a user's courses from the purchases; sign-in issues a token that the other endpoints accept.
 */
final class KuxiaoRoutes {
    private KuxiaoRoutes() {
    }

    static void register(StubServer server) throws IOException {
        final JsonObject data = StubServer.loadData("kuxiao.json");
        final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();

        // the home list: the courses grouped by their section, in the order the sections first appear
        server.route("/rcp/index-course-list", r -> {
            Map<String, JsonArray> sections = new LinkedHashMap<>();
            for (JsonElement e : data.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                sections.computeIfAbsent(c.get("section").getAsString(), k -> new JsonArray()).add(course(c));
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> s : sections.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", s.getKey());
                o.add("list", s.getValue());
                list.add(o);
            }
            return StubServer.ok(list);
        });

        // the menu of all categories: each first tag with the distinct tags of its courses
        server.route("/rcp/mobile/json/all_course2.json", r -> {
            Map<String, Map<String, JsonObject>> tags = new LinkedHashMap<>();
            for (JsonElement e : data.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject s = new JsonObject();
                s.addProperty("name", c.get("tag").getAsString());
                s.addProperty("pic", "");
                tags.computeIfAbsent(c.get("firstTag").getAsString(), k -> new LinkedHashMap<>())
                        .putIfAbsent(c.get("tag").getAsString(), s);
            }
            JsonArray content = new JsonArray();
            for (Map.Entry<String, Map<String, JsonObject>> t : tags.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("top_title", t.getKey());
                JsonArray subjects = new JsonArray();
                t.getValue().values().forEach(subjects::add);
                o.add("subjects", subjects);
                content.add(o);
            }
            JsonObject menu = new JsonObject();
            menu.add("content", content);
            return menu;
        });

        // the courses the user bought, of one course type (or * for all), a page at a time
        server.route("/rcp/usr/get-purchased-course", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject pa = JsonParser.parseString(r.param("param", "{\"pa\":{}}")).getAsJsonObject()
                    .getAsJsonObject("pa");
            int pn = pa.has("pn") ? pa.get("pn").getAsInt() : 1, ps = pa.has("ps") ? pa.get("ps").getAsInt() : 10;
            String type = r.param("courseType", "*");
            JsonArray bought = data.getAsJsonObject("purchases").getAsJsonArray(user.get("tid").getAsString());
            JsonArray all = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (bought != null && bought.contains(c.get("id")) && ("*".equals(type) || type.equals(c.get("courseType").getAsString()))) {
                    JsonObject m = new JsonObject();
                    m.add("id", c.get("id"));
                    m.add("cid", c.get("id"));
                    m.add("name", c.get("name"));
                    m.addProperty("imgs", "");
                    m.add("courseType", c.get("courseType"));
                    m.addProperty("process", 0);
                    m.add("uid", user.get("tid"));
                    all.add(m);
                }
            }
            JsonArray page = new JsonArray();
            for (int i = (pn - 1) * ps; i < Math.min(all.size(), pn * ps); i++) {
                page.add(all.get(i));
            }
            JsonObject o = StubServer.ok(page);
            JsonObject p = new JsonObject();
            p.addProperty("pn", pn);
            p.addProperty("ps", ps);
            p.addProperty("total", all.size());
            o.add("pa", p);
            return o;
        });

        // the newest app version
        server.route("/rcp/smap", r -> "version".equals(r.param("key")) ? StubServer.ok(data.get("version"))
                : StubServer.envelope(1, "no key " + r.param("key"), null));

        // sign-in: the token issued here is the token the other endpoints accept
        server.route("/sso/sso/api/login", r -> {
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("usr").getAsString().equals(r.param("usr")) && u.get("pwd").getAsString().equals(r.param("pwd"))) {
                    return signedIn(tokens, u);
                }
            }
            return StubServer.envelope(1, "账号或密码错误", null);
        });
        server.route("/sso/sso/api/auth", r -> StubServer.envelope(tokens.containsKey(r.param("token", "")) ? 0 : 1, "", null));
        server.route("/sso/sso/api/logout", r -> StubServer.envelope(tokens.remove(r.param("token", "")) != null ? 0 : 1, "", null));
        KuxiaoSdkRoutes.register(server, data, tokens);

        // registration: a new account (a name not yet taken) is created and logged in as the login does
        server.route("/sso/sso/api/reg", r -> {
            JsonArray users = data.getAsJsonArray("users");
            int tid = 1;
            for (JsonElement e : users) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("usr").getAsString().equals(r.param("usr"))) {
                    return StubServer.envelope(1, "该账号已被注册", null);
                }
                tid = Math.max(tid, u.get("tid").getAsInt() + 1);
            }
            JsonObject u = new JsonObject();
            u.addProperty("tid", tid);
            u.addProperty("usr", r.param("usr"));
            u.addProperty("pwd", r.param("pwd"));
            u.addProperty("status", "0");
            users.add(u);
            return signedIn(tokens, u);
        });
        // a teacher's authentication: the form's values become the user's attrs, waiting for review (status "0")
        server.route("/sso/sso/api/submitAuth", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonArray attrs = new JsonArray();
            for (String type : new String[] {"NAME", "SUBJECT", "GRADE", "CONTACT"}) {
                JsonObject a = new JsonObject();
                a.addProperty("type", type);
                a.addProperty("val", r.param(type.toLowerCase(), ""));
                a.addProperty("status", "0");
                attrs.add(a);
            }
            user.add("attrs", attrs);
            return StubServer.ok(null);
        });
        // rcp reads the user from sso's own records here, so the sync only checks the login
        server.route("/sso/sso/api/syncAuthToRcp", r -> tokens.containsKey(r.param("token", ""))
                ? StubServer.ok(null) : StubServer.envelope(301, "请重新登录", null));
        // the user as rcp's organisation manager knows it: the sso user with its auth attrs
        server.route("/rcp/usr/orgMgr/uInfo", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject d = new JsonObject();
            d.add("user", ssoUser(user));
            return StubServer.ok(d);
        });
        // WeChat's OAuth (a plain stand-in of WeChat's sign-in): a code from WeChat gives an access token, and the
        // same code always the same openid
        server.route("/wx/sns/oauth2/access_token", r -> {
            if (r.param("code", "").isEmpty() || r.param("appid") == null) {
                JsonObject err = new JsonObject();
                err.addProperty("errcode", 40029);
                err.addProperty("errmsg", "invalid code");
                return err;
            }
            JsonObject o = new JsonObject();
            o.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("expires_in", 7200);
            o.addProperty("openid", "o" + UUID.nameUUIDFromBytes((r.param("appid") + r.param("code")).getBytes(StandardCharsets.UTF_8)));
            o.addProperty("unionid", "u" + UUID.nameUUIDFromBytes(r.param("code").getBytes(StandardCharsets.UTF_8)));
            return o;
        });

        // orders and exam papers
        KuxiaoOrderExamRoutes.register(server, data, tokens);
    }

    /** A course as the home list gives it. */
    private static JsonObject course(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "name", "courseType", "user", "userName", "totalPrice", "startTime"}) {
            o.add(k, c.get(k));
        }
        o.addProperty("imgs", "");
        o.addProperty("hasUserPurchased", false);
        o.add("joinCnt", c.get("joinCnt"));
        return o;
    }

    /** Issues a token for u: the reply carries the user, the token comes in the cookie. */
    private static StubServer.Response signedIn(Map<String, JsonObject> tokens, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        StubServer.Response res = new StubServer.Response(200, "application/json; charset=utf-8",
                StubServer.ok(ssoUser(u)).toString().getBytes(StandardCharsets.UTF_8));
        res.headers.put("Set-Cookie", "token=" + token + "; Path=/");
        return res;
    }

    /** A user as sso gives it. */
    private static JsonObject ssoUser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("tid", u.get("tid"));
        o.add("usr", u.get("usr"));
        o.add("status", u.get("status"));
        o.add("attrs", u.has("attrs") ? u.get("attrs") : new JsonArray());
        return o;
    }
}
