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
                if (!c.has("section")) {
                    continue;
                }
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

        // --- catalogue search, course detail, enrolment and evaluations ---

        // the hot words of the search screen
        server.route("/rcp/s", r -> {
            if (r.param("k") != null) {
                // the tips while typing: the courses whose name holds the word
                JsonArray c = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("courses")) {
                    JsonObject course = e.getAsJsonObject();
                    if (matches(course.get("name"), r.param("k"))) {
                        JsonObject tip = new JsonObject();
                        tip.add("name", course.get("name"));
                        tip.add("id", course.get("id"));
                        tip.add("t", course.get("courseType"));
                        c.add(tip);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("c", c);
                return StubServer.ok(o);
            }
            JsonArray hots = new JsonArray();
            for (JsonElement w : data.getAsJsonArray("hotWords")) {
                JsonObject kw = new JsonObject();
                kw.add("kw", w);
                hots.add(kw);
            }
            JsonObject o = new JsonObject();
            o.add("hots", hots);
            return StubServer.ok(o);
        });

        // search: the courses of one first tag whose name or tag holds the word, a page at a time; a logged-in
        // user's word goes into their search history
        server.route("/rcp/searchCourseAllTag", r -> {
            JsonObject param = JsonParser.parseString(r.param("param", "{}")).getAsJsonObject();
            String word = param.has("filter") ? param.get("filter").getAsString() : "";
            JsonObject pa = param.has("pa") ? param.getAsJsonObject("pa") : new JsonObject();
            int pn = pa.has("pn") ? pa.get("pn").getAsInt() : 1, ps = pa.has("ps") ? pa.get("ps").getAsInt() : 10;
            JsonArray all = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("firstTag").getAsString().equals(r.param("firstTag", ""))
                        && (matches(c.get("name"), word) || matches(c.get("tag"), word))) {
                    all.add(course(c));
                }
            }
            JsonObject user = tokens.get(r.param("token", ""));
            if (user != null && !word.isEmpty()) {
                JsonObject history = data.getAsJsonObject("searchWords");
                JsonArray words = history.has(user.get("tid").getAsString())
                        ? history.getAsJsonArray(user.get("tid").getAsString()) : new JsonArray();
                words.remove(new com.google.gson.JsonPrimitive(word));
                JsonArray newest = new JsonArray();
                newest.add(word);
                newest.addAll(words);
                history.add(user.get("tid").getAsString(), newest);
            }
            JsonObject o = new JsonObject();
            o.add("list", page(all, pn, ps));
            o.addProperty("total", all.size());
            return StubServer.ok(o);
        });

        // the user's search history, newest first, at most l words
        server.route("/rcp/usr/list-searchword-trak", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonArray words = data.getAsJsonObject("searchWords").getAsJsonArray(user.get("tid").getAsString());
            JsonArray list = new JsonArray();
            for (int i = 0; words != null && i < Math.min(words.size(), r.intParam("l", 10)); i++) {
                JsonObject w = new JsonObject();
                w.add("word", words.get(i));
                list.add(w);
            }
            return StubServer.ok(list);
        });
        server.route("/rcp/usr/clear-searchword-trak", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            data.getAsJsonObject("searchWords").remove(user.get("tid").getAsString());
            return StubServer.ok(null);
        });

        // a course's detail, with whether the token's user has bought it
        server.route("/rcp/get-course", r -> {
            JsonObject c = find(data, r.intParam("id", 0));
            if (c == null) {
                return StubServer.envelope(1, "课程不存在", null);
            }
            JsonObject o = course(c);
            o.addProperty("hasUserPurchased", bought(data, tokens.get(r.param("token", "")), c));
            for (String k : new String[] {"linkId", "detailUrl"}) {
                o.addProperty(k, c.has(k) ? c.get(k).getAsString() : "");
            }
            o.addProperty("bankId", c.has("bankId") ? c.get("bankId").getAsInt() : 0);
            o.addProperty("score", c.has("score") ? c.get("score").getAsFloat() : 0);
            o.add("allType", c.has("allType") ? c.get("allType") : new JsonArray());
            JsonArray guides = new JsonArray();
            JsonObject guide = new JsonObject();
            guide.addProperty("uid", c.get("user").getAsString());
            guide.add("uname", c.get("userName"));
            guides.add(guide);
            o.add("guideNames", guides);
            return StubServer.ok(o);
        });
        server.route("/rcp/get-course-intro", r -> StubServer.ok(byCourse(data, "intros", r.param("id", ""))));

        // the old directory of a course: its chapters with their sections
        server.route("/rcp/get-section", r -> {
            JsonObject c = find(data, r.intParam("courseId", 0));
            if (c == null) {
                return StubServer.envelope(1, "课程不存在", null);
            }
            JsonObject o = new JsonObject();
            o.add("cid", c.get("id"));
            o.addProperty("isbuy", bought(data, tokens.get(r.param("token", "")), c));
            o.add("items", byCourse(data, "sections", c.get("id").getAsString()));
            return StubServer.ok(o);
        });

        // the article server's directory of a linked course: its chapters (T1) and sections (T2)
        server.route("/rcp/art/api/load", r -> {
            JsonObject o = new JsonObject();
            o.add("items", byCourse(data, "articles", r.param("aid", "")));
            return StubServer.ok(o);
        });

        // a course's Q&A sessions (type 20) or evaluations (type 30)
        server.route("/rcp/get-tqe", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : byCourse(data, "tqe", r.param("courseId", ""))) {
                if (e.getAsJsonObject().get("type").getAsString().equals(r.param("type"))) {
                    items.add(e);
                }
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            return StubServer.ok(o);
        });

        // the papers of a question bank course
        server.route("/rcp/auth/bank/list-bank-paper", r -> {
            if (tokens.get(r.param("token", "")) == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            return StubServer.ok(byCourse(data, "papers", r.param("cid", "")));
        });

        // enrolment in a free course; a paid one is bought through an order
        server.route("/rcp/usr/purchase-course", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            JsonObject c = find(data, r.intParam("id", 0));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            } else if (c == null) {
                return StubServer.envelope(1, "课程不存在", null);
            } else if (bought(data, user, c)) {
                return StubServer.envelope(1, "你已经参与过这门课程", null);
            } else if (Float.parseFloat(c.get("totalPrice").getAsString()) > 0) {
                return StubServer.envelope(1, "该课程需要购买", null);
            }
            JsonObject purchases = data.getAsJsonObject("purchases");
            if (!purchases.has(user.get("tid").getAsString())) {
                purchases.add(user.get("tid").getAsString(), new JsonArray());
            }
            purchases.getAsJsonArray(user.get("tid").getAsString()).add(c.get("id"));
            c.addProperty("joinCnt", c.get("joinCnt").getAsInt() + 1);
            return StubServer.ok(null);
        });

        // dms: the topics of some kinds about one course, with whether the user has commented on each
        server.route("/dms/listTopic", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            java.util.List<String> kinds = java.util.Arrays.asList(r.param("topic", "").split(","));
            JsonArray all = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                if (kinds.contains(t.get("topic").getAsString()) && t.get("key").getAsString().equals(r.param("searchKey"))) {
                    JsonObject o = t.deepCopy();
                    boolean commented = false;
                    for (JsonElement m : data.getAsJsonArray("comments")) {
                        JsonObject cm = m.getAsJsonObject();
                        commented |= user != null && cm.get("topicId").equals(t.get("tid"))
                                && cm.get("uid").equals(user.get("tid"));
                    }
                    o.addProperty("isComment", commented);
                    all.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", page(all, r.intParam("pageNo", 1), r.intParam("pageSize", 10)));
            o.addProperty("total", all.size());
            return StubServer.ok(o);
        });

        // dms: a topic's comments (type LIST: the first-level ones, filtered by one attr) or one comment's replies
        // (type DETAIL with commentId), a page at a time
        server.route("/dms/listComment", r -> {
            String commentId = r.param("commentId");
            JsonArray all = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("comments")) {
                JsonObject cm = e.getAsJsonObject();
                if (!cm.get("topicId").getAsString().equals(r.param("topicId"))
                        || !cm.get("pid").getAsString().equals(commentId == null ? "0" : commentId)) {
                    continue;
                }
                if (r.param("attrKey") != null) {
                    String attrs = cm.get("attrs").getAsString();
                    JsonElement v = attrs.isEmpty() ? null : JsonParser.parseString(attrs).getAsJsonObject().get(r.param("attrKey"));
                    if (v == null || !v.getAsString().equals(r.param("attrValue"))) {
                        continue;
                    }
                }
                all.add(cm);
            }
            if ("desc".equals(r.param("order"))) {
                JsonArray reversed = new JsonArray();
                for (int i = all.size() - 1; i >= 0; i--) {
                    reversed.add(all.get(i));
                }
                all = reversed;
            }
            int pn = r.intParam("pageNo", 1), ps = r.intParam("pageSize", 10);
            JsonObject o = new JsonObject();
            o.add("list", page(all, pn, ps));
            o.addProperty("total", all.size());
            o.addProperty("pageNo", pn);
            o.addProperty("pageSize", ps);
            return StubServer.ok(o);
        });

        // an evaluation of a course: only by a user who bought it, once
        server.route("/rcp/usr/addComment", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            JsonObject c = find(data, r.intParam("courseId", 0));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            } else if (c == null || !bought(data, user, c)) {
                return StubServer.envelope(1, "购买课程后才能评价", null);
            }
            JsonObject cm = new JsonObject();
            int tid = 0;
            for (JsonElement e : data.getAsJsonArray("comments")) {
                tid = Math.max(tid, e.getAsJsonObject().get("tid").getAsInt());
            }
            cm.addProperty("tid", tid + 1);
            cm.addProperty("topicId", r.intParam("topicId", 0));
            cm.addProperty("pid", 0);
            cm.add("uid", user.get("tid"));
            cm.add("uname", user.has("name") ? user.get("name") : user.get("usr"));
            cm.addProperty("msg", r.param("msg", ""));
            cm.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            cm.addProperty("attrs", r.param("attrs", ""));
            data.getAsJsonArray("comments").add(cm);
            return StubServer.ok(cm);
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
    }

    /** Whether text holds word, ignoring case (an empty word matches all). */
    private static boolean matches(JsonElement text, String word) {
        return text.getAsString().toLowerCase().contains(word.toLowerCase());
    }

    /** Page pn (from 1) of ps items. */
    private static JsonArray page(JsonArray all, int pn, int ps) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (pn - 1) * ps); i < Math.min(all.size(), pn * ps); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** The course of that id, or null. */
    private static JsonObject find(JsonObject data, int id) {
        for (JsonElement e : data.getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the user (null when logged out) has bought or joined the course. */
    private static boolean bought(JsonObject data, JsonObject user, JsonObject course) {
        JsonArray ids = user == null ? null : data.getAsJsonObject("purchases").getAsJsonArray(user.get("tid").getAsString());
        return ids != null && ids.contains(course.get("id"));
    }

    /** The list kept for one course under a key of the data (intros, sections, ...), or an empty one. */
    private static JsonArray byCourse(JsonObject data, String key, String id) {
        JsonObject all = data.getAsJsonObject(key);
        return all.has(id) ? all.getAsJsonArray(id) : new JsonArray();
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
