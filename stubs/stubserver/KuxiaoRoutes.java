package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN SERVER, P2 kuxiao's endpoints (rcp, dms, SRV-I, ebs, fs, sso), registered on {@link StubServer} under
 * /rcp/, /srvi/ and /sso/; data seeded from stubs/stubserver/kuxiao.json. Every answer is computed from the
 * request and the data: the home list from the courses and their sections, the category menu from the courses'
 * tags, a user's courses from the purchases; sign-in issues a token that the other endpoints accept.
 */
final class KuxiaoRoutes {
    /** The tokens sign-in issued, with their users (the IM relay logs users in by them too). */
    static final Map<String, JsonObject> TOKENS = new ConcurrentHashMap<>();

    private KuxiaoRoutes() {
    }

    static void register(StubServer server) throws IOException {
        final JsonObject data = StubServer.loadData("kuxiao.json");
        final Map<String, JsonObject> tokens = TOKENS;
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().has("token")) {
                tokens.put(u.getAsJsonObject().get("token").getAsString(), u.getAsJsonObject());
            }
        }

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

        // the menu of all categories: each first tag it offers ("menu": what P2's search covers) with the distinct tags of
        // its courses
        server.route("/rcp/mobile/json/all_course2.json", r -> {
            Map<String, Map<String, JsonObject>> tags = new LinkedHashMap<>();
            for (JsonElement e : data.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (!data.getAsJsonArray("menu").contains(c.get("firstTag"))) {
                    continue;
                }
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

        // the course list, a page at a time, of the courses whose name holds the filter
        server.route("/rcp/get-course-list", r -> {
            JsonObject param = JsonParser.parseString(r.param("param", "{}")).getAsJsonObject();
            JsonObject pa = param.has("pa") ? param.getAsJsonObject("pa") : new JsonObject();
            JsonArray all = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("courses")) {
                if (matches(e.getAsJsonObject().get("name"), param.has("filter") ? param.get("filter").getAsString() : "")) {
                    all.add(course(e.getAsJsonObject()));
                }
            }
            return StubServer.ok(page(all, pa.has("pn") ? pa.get("pn").getAsInt() : 1, pa.has("ps") ? pa.get("ps").getAsInt() : 10));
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

        // the article server's directory of a linked course: its chapters (T1) and sections (T2)
        server.route("/rcp/art/api/load", r -> {
            JsonObject o = new JsonObject();
            o.add("items", byCourse(data, "articles", r.param("aid", "")));
            return StubServer.ok(o);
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
                    m.addProperty("process", learnt(data, user, c.get("id").getAsString()).size()
                            / (float) Math.max(1, sectionTids(data, c.get("id").getAsString(), null).size()));
                    m.add("detail", detail(data, c.get("id").getAsString()));
                    m.addProperty("status", c.has("status") ? c.get("status").getAsString() : "ONSELL");
                    m.add("uid", c.get("user"));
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
            // Unlike WeChat's access_token endpoint, this checks neither the secret nor
            // grant_type, and it accepts any non-empty code any number of times; WeChat takes a
            // code only once and only for a few minutes.
            if (r.param("code", "").isEmpty() || r.param("appid") == null) {
                JsonObject err = new JsonObject();
                err.addProperty("errcode", 40029);
                err.addProperty("errmsg", "invalid code");
                return err;
            }
            // WeChat's reply also holds refresh_token and scope, which this one leaves out.
            JsonObject o = new JsonObject();
            o.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("expires_in", 7200);
            // WeChat ties an openid to the user and the app, not to the code; here a new code for
            // the same app gives a new openid.
            o.addProperty("openid", "o" + UUID.nameUUIDFromBytes((r.param("appid") + r.param("code")).getBytes(StandardCharsets.UTF_8)));
            o.addProperty("unionid", "u" + UUID.nameUUIDFromBytes(r.param("code").getBytes(StandardCharsets.UTF_8)));
            return o;
        });
        registerStudy(server, data, tokens);

        // orders and exam papers
        KuxiaoOrderExamRoutes.register(server, data, tokens);
    }

    /** Studying a course (its directory, study page, trace and timeline, chat group) and its community (dms topics). */
    private static void registerStudy(StubServer server, final JsonObject data, final Map<String, JsonObject> tokens) {
        final AtomicInteger ids = new AtomicInteger(10000);

        // the directory: the course's chapters with their sections
        server.route("/rcp/get-section", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("cid", r.intParam("courseId", 0));
            d.add("items", outline(sections(data, r.param("courseId", ""))));
            return StubServer.ok(d);
        });

        // the study page: each section with its resources, which call the app through NativeJsInterface
        server.route("/rcp/courseContent.html", r -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>"
                    + "function jumpPage(tid){document.getElementById('s'+tid).scrollIntoView();}</script></head><body>");
            for (JsonElement ch : sections(data, r.param("cid", ""))) {
                html.append("<h2 id=\"s").append(str(ch, "tid")).append("\">").append(str(ch, "name")).append("</h2>");
                for (JsonElement sec : ch.getAsJsonObject().getAsJsonArray("childItems")) {
                    html.append("<h3 id=\"s").append(str(sec, "tid")).append("\">").append(str(sec, "name")).append("</h3>");
                    for (JsonElement e : sec.getAsJsonObject().getAsJsonArray("res")) {
                        JsonObject res = e.getAsJsonObject();
                        JsonArray args = new JsonArray();
                        String call;
                        switch (str(res, "kind")) {
                            case "photo": call = "clickOnePhoto"; args.add(res.get("url")); break;
                            case "doc": call = "clickPhotoDoc"; args.add(res.get("pages")); break;
                            case "video": call = "clickVideo"; args.add(res.get("url")); break;
                            case "link": call = "clickLink"; args.add(res.get("url")); args.add(res.get("type")); break;
                            default:
                                call = "clickPractice";
                                for (String k : new String[] {"paperId", "bankId", "p2bId"}) args.add(res.get(k));
                                args.add(0); args.add(""); args.add("");
                        }
                        String a = args.toString();
                        html.append("<p><a onclick='NativeJsInterface.").append(call).append('(')
                                .append(a, 1, a.length() - 1).append(")'>").append(str(res, "text")).append("</a></p>");
                    }
                }
            }
            if (r.param("target") != null) {
                html.append("<script>jumpPage(\"").append(r.param("target")).append("\");</script>");
            }
            return new StubServer.Response(200, "text/html; charset=utf-8",
                    html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });

        // the learning trace: progress through the sections, time spent, practices
        server.route("/rcp/usr/student-study-progress", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            String cid = r.param("cid", "");
            Set<String> learnt = learnt(data, user, cid), all = sectionTids(data, cid, null),
                    practices = sectionTids(data, cid, "practice"), days = new TreeSet<>();
            int minutes = 0;
            String last = "无";
            for (JsonObject s : studies(data, user, cid)) {
                minutes += s.get("minutes").getAsInt();
                days.add(str(s, "time").substring(0, 10));
                last = str(s, "time");
            }
            practices.retainAll(learnt);
            JsonObject progress = new JsonObject(), time = new JsonObject(), test = new JsonObject(), d = new JsonObject();
            progress.addProperty("已学小节", learnt.size() + "/" + all.size());
            progress.addProperty("完成度", learnt.size() * 100 / Math.max(1, all.size()) + "%");
            time.addProperty("学习时长", minutes + "分钟");
            time.addProperty("学习天数", days.size());
            time.addProperty("最近学习", last);
            test.addProperty("课后练习", sectionTids(data, cid, "practice").size());
            test.addProperty("已学练习", practices.size());
            d.add("progress", progress);
            d.add("time", time);
            d.add("test", test);
            return StubServer.ok(d);
        });

        // the timeline: one entry per study record, newest first, naming the chapter and the section
        server.route("/rcp/usr/student-time-line", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            String cid = r.param("cid", "");
            List<JsonObject> records = studies(data, user, cid);
            Collections.reverse(records);
            JsonArray list = new JsonArray();
            for (JsonObject s : page(records, r.intParam("pageNo", 1), r.intParam("pageSize", 10))) {
                JsonArray titles = new JsonArray();
                for (JsonElement ch : sections(data, cid)) {
                    for (JsonElement sec : ch.getAsJsonObject().getAsJsonArray("childItems")) {
                        if (str(sec, "tid").equals(str(s, "tid"))) {
                            titles.add(title(0, str(ch, "name")));
                            titles.add(title(Integer.parseInt(str(ch, "tid")), str(sec, "name")));
                        }
                    }
                }
                JsonObject t = new JsonObject(), sections = new JsonObject();
                sections.add("sections", titles);
                t.addProperty("type", 10);
                t.add("time", s.get("time"));
                t.add("data", sections);
                list.add(t);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            d.addProperty("total", records.size());
            return StubServer.ok(d);
        });

        // the course's online (type 20) and real-time (type 25) answer times
        server.route("/rcp/get-tqe", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("tqe")) {
                if (str(e, "courseId").equals(r.param("courseId")) && str(e, "type").equals(r.param("type"))) {
                    items.add(e);
                }
            }
            JsonObject d = new JsonObject();
            d.add("items", items);
            return StubServer.ok(d);
        });

        // the topics of a course: of the given kinds (comma list), all or the user's own (LIST_OWN), a page at a time
        server.route("/dms/listTopic", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            List<String> kinds = java.util.Arrays.asList(r.param("topic", "").split(","));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                if (kinds.contains(str(t, "type")) && str(t, "key").equals(r.param("searchKey"))
                        && (!"LIST_OWN".equals(r.param("type")) || user != null && t.get("uid").equals(user.get("tid")))) {
                    found.add(0, t);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject t : page(found, r.intParam("pageNo", 1), r.intParam("pageSize", 10))) {
                JsonObject o = new JsonObject();
                for (String k : new String[] {"tid", "key", "name", "msg", "tag", "type", "uid", "time", "attrs"}) {
                    o.add(k, t.get(k));
                }
                o.addProperty("uname", name(data, t.get("uid")));
                o.addProperty("up", t.getAsJsonArray("upBy").size());
                o.addProperty("isUp", user != null && t.getAsJsonArray("upBy").contains(user.get("tid")));
                JsonArray replies = replies(data, t, 0, user), shown = new JsonArray();
                o.addProperty("floorsCount", replies.size() + 1);
                boolean commented = false;
                for (JsonElement c : t.getAsJsonArray("comments")) {
                    commented |= user != null && c.getAsJsonObject().get("uid").equals(user.get("tid"));
                }
                o.addProperty("isComment", commented);
                for (int i = 0; i < Math.min(replies.size(), r.intParam("commenets", 0)); i++) {
                    shown.add(replies.get(i));
                }
                o.add("comments", shown);
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            d.addProperty("total", found.size());
            return StubServer.ok(d);
        });

        // a topic's replies (LIST), or a reply's own replies (DETAIL with commentId), a page at a time, with the topic's counts
        server.route("/dms/listComment", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            JsonObject t = topic(data, r.intParam("topicId", 0));
            if (t == null) {
                return StubServer.envelope(1, "没有这个话题", null);
            }
            JsonArray replies = replies(data, t, "DETAIL".equals(r.param("type")) ? r.intParam("commentId", 0) : 0, user);
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement c : replies) {
                String attrs = str(c, "attrs");
                if (r.param("attrKey") == null || !attrs.isEmpty()
                        && r.param("attrValue", "").equals(str(JsonParser.parseString(attrs), r.param("attrKey")))) {
                    all.add(c.getAsJsonObject());
                }
            }
            if ("desc".equals(r.param("order"))) {
                Collections.reverse(all);
            }
            JsonArray list = new JsonArray();
            page(all, r.intParam("pageNo", 1), r.intParam("pageSize", 10)).forEach(list::add);
            JsonObject d = new JsonObject(), counts = new JsonObject();
            counts.addProperty("up", t.getAsJsonArray("upBy").size());
            counts.addProperty("floorsCount", replies(data, t, 0, user).size() + 1);
            d.add("topic", counts);
            d.add("list", list);
            d.addProperty("total", all.size());
            d.addProperty("pageNo", r.intParam("pageNo", 1));
            d.addProperty("pageSize", r.intParam("pageSize", 10));
            return StubServer.ok(d);
        });

        // a reply to a topic (pid 0) or to a reply
        server.route("/dms/usr/addComment", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            JsonObject t = topic(data, r.intParam("topicId", 0));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            } else if (t == null || r.param("msg", "").trim().isEmpty()) {
                return StubServer.envelope(1, t == null ? "没有这个话题" : "内容不能为空", null);
            }
            JsonObject c = new JsonObject();
            c.addProperty("tid", ids.incrementAndGet());
            c.addProperty("pid", r.intParam("pid", 0));
            c.add("uid", user.get("tid"));
            c.addProperty("msg", r.param("msg"));
            c.addProperty("time", now());
            if (r.param("attrs") != null) {
                c.addProperty("attrs", r.param("attrs"));
            }
            t.getAsJsonArray("comments").add(c);
            return StubServer.ok(c);
        });

        // an evaluation of a course (a reply to its COMMENT topic with a score): only by a user who bought it
        server.route("/rcp/usr/addComment", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            JsonObject c = find(data, r.intParam("courseId", 0));
            JsonObject t = topic(data, r.intParam("topicId", 0));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            } else if (c == null || t == null || !bought(data, user, c)) {
                return StubServer.envelope(1, "购买课程后才能评价", null);
            }
            JsonObject cm = new JsonObject();
            cm.addProperty("tid", ids.incrementAndGet());
            cm.addProperty("pid", 0);
            cm.add("uid", user.get("tid"));
            cm.addProperty("msg", r.param("msg", ""));
            cm.addProperty("time", now());
            cm.addProperty("attrs", r.param("attrs", ""));
            t.getAsJsonArray("comments").add(cm);
            return StubServer.ok(cm);
        });

        // a like: code 1 when the user liked the topic before
        server.route("/dms/usr/op", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            JsonObject t = topic(data, r.intParam("tid", 0));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            } else if (t == null || t.getAsJsonArray("upBy").contains(user.get("tid"))) {
                return StubServer.envelope(1, t == null ? "没有这个话题" : "已赞过", null);
            }
            t.getAsJsonArray("upBy").add(user.get("tid"));
            return StubServer.ok(null);
        });

        // a new topic (discussion, question, note, weibo) on a course
        server.route("/dms/usr/addTopic", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            } else if (r.param("msg", "").trim().isEmpty()) {
                return StubServer.envelope(1, "内容不能为空", null);
            }
            JsonObject t = new JsonObject();
            t.addProperty("tid", ids.incrementAndGet());
            t.addProperty("key", r.intParam("key", 0));
            for (String k : new String[] {"type", "name", "msg", "tag"}) {
                t.addProperty(k, r.param(k, ""));
            }
            t.add("uid", user.get("tid"));
            t.addProperty("time", now());
            if (r.param("attrs") != null) {
                t.add("attrs", JsonParser.parseString(r.param("attrs")));
            }
            t.add("upBy", new JsonArray());
            t.add("comments", new JsonArray());
            data.getAsJsonArray("topics").add(t);
            return StubServer.ok(t);
        });
    }

    /** The chapters of a course, each with its sections (childItems), each with its resources (res). */
    private static JsonArray sections(JsonObject data, String cid) {
        JsonArray s = data.getAsJsonObject("sections").getAsJsonArray(cid);
        return s == null ? new JsonArray() : s;
    }

    /** The directory as get-section gives it: names and ids, without the resources. */
    private static JsonArray outline(JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = new JsonObject();
            o.add("name", e.getAsJsonObject().get("name"));
            o.add("tid", e.getAsJsonObject().get("tid"));
            o.add("childItems", outline(e.getAsJsonObject().has("childItems")
                    ? e.getAsJsonObject().getAsJsonArray("childItems") : new JsonArray()));
            out.add(o);
        }
        return out;
    }

    /** The ids of a course's sections, or of those with a resource of the given kind. */
    private static Set<String> sectionTids(JsonObject data, String cid, String kind) {
        Set<String> tids = new TreeSet<>();
        for (JsonElement ch : sections(data, cid)) {
            for (JsonElement sec : ch.getAsJsonObject().getAsJsonArray("childItems")) {
                for (JsonElement res : sec.getAsJsonObject().getAsJsonArray("res")) {
                    if (kind == null || kind.equals(str(res, "kind"))) {
                        tids.add(str(sec, "tid"));
                    }
                }
            }
        }
        return tids;
    }

    /** The counts my courses show: chapters and sections of a course, the papers of a question bank. */
    private static JsonObject detail(JsonObject data, String cid) {
        JsonObject d = new JsonObject();
        d.addProperty("chapterCnt", sections(data, cid).size());
        d.addProperty("sectionCnt", sectionTids(data, cid, null).size());
        Set<String> papers = new TreeSet<>();
        for (Map.Entry<String, JsonElement> course : data.getAsJsonObject("sections").entrySet()) {
            for (JsonElement ch : course.getValue().getAsJsonArray()) {
                for (JsonElement sec : ch.getAsJsonObject().getAsJsonArray("childItems")) {
                    for (JsonElement res : sec.getAsJsonObject().getAsJsonArray("res")) {
                        if (cid.equals(str(res, "bankId"))) {
                            papers.add(str(res, "paperId"));
                        }
                    }
                }
            }
        }
        d.addProperty("paperCnt", papers.size());
        return d;
    }

    /** The user's study records of a course, oldest first. */
    private static List<JsonObject> studies(JsonObject data, JsonObject user, String cid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("studies")) {
            if (e.getAsJsonObject().get("uid").equals(user.get("tid")) && str(e, "cid").equals(cid)) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> str(a, "time").compareTo(str(b, "time")));
        return list;
    }

    /** The sections of a course that the user has studied. */
    private static Set<String> learnt(JsonObject data, JsonObject user, String cid) {
        Set<String> tids = new TreeSet<>();
        for (JsonObject s : studies(data, user, cid)) {
            tids.add(str(s, "tid"));
        }
        return tids;
    }

    private static JsonObject title(int pid, String title) {
        JsonObject o = new JsonObject();
        o.addProperty("pid", pid);
        o.addProperty("title", title);
        return o;
    }

    private static JsonObject topic(JsonObject data, int tid) {
        for (JsonElement e : data.getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("tid").getAsInt() == tid) {
                return e.getAsJsonObject();
            }
        }
        return null;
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
    static JsonObject find(JsonObject data, int id) {
        for (JsonElement e : data.getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the user (null when logged out) has bought or joined the course. */
    static boolean bought(JsonObject data, JsonObject user, JsonObject course) {
        JsonArray ids = user == null ? null : data.getAsJsonObject("purchases").getAsJsonArray(user.get("tid").getAsString());
        return ids != null && ids.contains(course.get("id"));
    }

    /** The list kept for one course under a key of the data (intros, sections, ...), or an empty one. */
    private static JsonArray byCourse(JsonObject data, String key, String id) {
        JsonObject all = data.getAsJsonObject(key);
        return all.has(id) ? all.getAsJsonArray(id) : new JsonArray();
    }

    /** The replies to pid (0: the topic itself) in the order written, as a thread shows them, numbered by floor. */
    private static JsonArray replies(JsonObject data, JsonObject topic, int pid, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : topic.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("pid").getAsInt() == pid) {
                JsonObject o = c.deepCopy();
                o.add("topicId", topic.get("tid"));
                o.addProperty("uName", name(data, c.get("uid")));
                o.addProperty("uname", name(data, c.get("uid")));
                o.addProperty("floorNo", out.size() + 2);
                out.add(o);
            }
        }
        return out;
    }

    static String name(JsonObject data, JsonElement uid) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("tid").equals(uid)) {
                return str(u, u.getAsJsonObject().has("name") ? "name" : "usr");
            }
        }
        return String.valueOf(uid);
    }

    private static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        return all.subList(Math.min(all.size(), (pageNo - 1) * pageSize), Math.min(all.size(), pageNo * pageSize));
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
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

    /** Issues a token for u: the reply carries the user and the token, the token comes in the cookie too. */
    private static StubServer.Response signedIn(Map<String, JsonObject> tokens, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject user = ssoUser(u);
        user.addProperty("token", token);
        StubServer.Response res = new StubServer.Response(200, "application/json; charset=utf-8",
                StubServer.ok(user).toString().getBytes(StandardCharsets.UTF_8));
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
        if (u.has("BAttr")) {
            o.add("BAttr", u.get("BAttr"));
        }
        return o;
    }
}
