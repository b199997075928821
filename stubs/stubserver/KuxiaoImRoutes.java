/*
 * Answers contact, group, friend-request and study-info HTTP routes from one loaded JSON data
 * object; register builds the instance and its relay, then binds each path on the given server.
 * The constructor keys users by "U-" plus their tid, and turns each entry of the groups array into
 * a course group keyed by its ugid, with members taken from im.members. While the server runs,
 * anonymous users, discussion groups, friend pairs and requests are added to these maps. Most
 * handlers first map the token parameter to an IM id through the shared token map of KuxiaoRoutes,
 * and return the code-301 envelope when there is no match. Friendships are stored as
 * "requester|answerer" strings, which is why friendsOf checks both sides; a request reaches the
 * asked user through the relay as a type-10 message from the notice id, and answerRequest changes
 * its status only while it is still 0.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN SERVER, P2 kuxiao's contacts and instant messages: the IM relay ({@link ImRelay}) and the HTTP endpoints
 * around it, on {@link StubServer}: the IM user server (/imsd/: listRinfo), SRV-I (/srvi/: contacts, groups, friend
 * requests, the waiter) and the study info of rcp (/rcp/usr/guide-merge, help-merge,
 * get-chat-rel, create-style), answering from kuxiao.json's users, courses, purchases, course groups and its "im"
 * part (profiles, teachers, group members, study logs), as they change. IM ids: "U-tid" users, "G-n" groups, "N-1" the friend
 * request notices.
 */
final class KuxiaoImRoutes {
    static final String NOTICE = "N-1";
    private final JsonObject data;
    private final JsonObject im;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new ConcurrentHashMap<>();
    private final Set<String> friends = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> requests = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private ImRelay relay;

    private KuxiaoImRoutes(JsonObject data) {
        this.data = data;
        this.im = data.getAsJsonObject("im");
        for (JsonElement e : data.getAsJsonArray("users")) {
            users.put("U-" + e.getAsJsonObject().get("tid").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject c = e.getAsJsonObject(), g = new JsonObject();
            String id = c.get("ugid").getAsString();
            g.add("name", c.get("name"));
            g.addProperty("type", "COURSE_GRP");
            g.add("course", c.get("cid"));
            g.add("members", im.getAsJsonObject("members").has(id) ? im.getAsJsonObject("members").get(id) : new JsonObject());
            groups.put(id, g);
        }
    }

    static void register(StubServer server) throws IOException {
        final KuxiaoImRoutes r = new KuxiaoImRoutes(StubServer.loadData("kuxiao.json"));
        r.relay = new ImRelay(token -> r.uid(token), gid -> r.members(gid));
        server.route("/sso/sso/api/anonymousLogin", q -> r.anonymous());
        server.route("/imsd/usr/api/listRinfo", r::listRinfo);
        server.route("/srvi/sel-help", q -> r.waiter(q));
        server.route("/srvi/get-grp-info", r::groupInfo);
        server.route("/srvi/get-usr-info", r::contacts);
        server.route("/srvi/usr/add-discuss-grp", r::addGroup);
        server.route("/srvi/usr/search-usr", r::search);
        server.route("/srvi/usr/req-friend", r::requestFriend);
        server.route("/srvi/usr/del-req-friend", r::answerRequest);
        server.route("/rcp/usr/get-chat-rel", r::chatRel);
        server.route("/rcp/usr/guide-merge", r::guide);
        server.route("/rcp/usr/help-merge", r::help);
        server.route("/rcp/usr/create-style", r::createStyle);
    }

    // who is who

    /** The IM id of a token the stand-in issued, or null. */
    private String uid(String token) {
        JsonObject u = KuxiaoRoutes.TOKENS.get(token);
        return u == null ? null : "U-" + u.get("tid").getAsString();
    }

    private String tid(String uid) {
        return uid.substring(2);
    }

    private String name(String uid) {
        JsonObject u = users.get(uid);
        return u == null ? uid : u.has("name") ? u.get("name").getAsString() : u.get("usr").getAsString();
    }

    private JsonObject rinfo(String r) {
        JsonObject o = new JsonObject();
        o.addProperty("r", r);
        o.addProperty("img", "");
        if (r.startsWith("G-") && groups.containsKey(r)) {
            o.addProperty("alias", groups.get(r).get("name").getAsString());
            o.addProperty("type", 2);
        } else if (NOTICE.equals(r)) {
            o.addProperty("alias", "好友通知");
            o.addProperty("type", 3);
        } else if (users.containsKey(r)) {
            o.addProperty("alias", name(r));
            o.addProperty("type", 1);
            o.addProperty("tour", users.get(r).has("anonymous") ? 1 : 0);
        } else {
            return null;
        }
        return o;
    }

    private Collection<String> members(String gid) {
        JsonObject g = groups.get(gid);
        return g == null ? new ArrayList<>() : g.getAsJsonObject("members").keySet().stream().map(t -> "U-" + t)
                .collect(java.util.stream.Collectors.toList());
    }

    /** A's teachers (role T) or students (role S), from im.teachers. */
    private List<String> related(String uid, boolean teachersOf) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : im.getAsJsonArray("teachers")) {
            JsonObject t = e.getAsJsonObject();
            String teacher = "U-" + t.get("teacher").getAsString(), student = "U-" + t.get("student").getAsString();
            if (teachersOf && student.equals(uid) && !l.contains(teacher)) {
                l.add(teacher);
            } else if (!teachersOf && teacher.equals(uid) && !l.contains(student)) {
                l.add(student);
            }
        }
        return l;
    }

    private List<String> friendsOf(String uid) {
        List<String> l = new ArrayList<>();
        for (String f : friends) {
            String[] p = f.split("\\|");
            if (p[0].equals(uid)) {
                l.add(p[1]);
            } else if (p[1].equals(uid)) {
                l.add(p[0]);
            }
        }
        return l;
    }

    private List<String> groupsOf(String uid) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, JsonObject> g : groups.entrySet()) {
            if (members(g.getKey()).contains(uid)) {
                l.add(g.getKey());
            }
        }
        return l;
    }

    private static Object denied() {
        return StubServer.envelope(301, "请重新登录", null);
    }

    // IM user server and sso

    /** A new anonymous user with a token. */
    private Object anonymous() {
        int tid = 900000 + ids.incrementAndGet();
        JsonObject u = new JsonObject();
        u.addProperty("tid", tid);
        u.addProperty("usr", "游客" + tid);
        u.addProperty("anonymous", true);
        users.put("U-" + tid, u);
        String token = UUID.randomUUID().toString().replace("-", "");
        KuxiaoRoutes.TOKENS.put(token, u);
        JsonObject o = StubServer.envelope(0, "", null);
        o.addProperty("token", token);
        return o;
    }

    /** self=1: the user; tr=id or tuid=tid: that user or group; else every contact, group and notice sender. */
    private Object listRinfo(StubServer.Request q) {
        String me = uid(q.param("token", ""));
        if (me == null) {
            return denied();
        }
        List<String> ids = new ArrayList<>();
        if ("1".equals(q.param("self"))) {
            ids.add(me);
        } else if (q.param("tr") != null) {
            ids.add(q.param("tr"));
        } else if (q.param("tuid") != null) {
            ids.add("U-" + q.param("tuid"));
        } else {
            Set<String> all = new LinkedHashSet<>(related(me, true));
            all.addAll(related(me, false));
            all.addAll(friendsOf(me));
            all.addAll(groupsOf(me));
            ids.addAll(all);
        }
        JsonArray list = new JsonArray();
        for (String r : ids) {
            JsonObject o = rinfo(r);
            if (o != null) {
                list.add(o);
            }
        }
        return StubServer.ok(list);
    }

    // SRV-I

    /** The customer-service user: a waiter that is not the asker. */
    private Object waiter(StubServer.Request q) {
        String me = uid(q.param("token", ""));
        if (me == null) {
            return denied();
        }
        for (JsonElement e : im.getAsJsonArray("waiters")) {
            String w = "U-" + e.getAsString();
            if (!w.equals(me)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Long.parseLong(e.getAsString()));
                o.addProperty("name", name(w));
                o.addProperty("alias", "客服");
                o.addProperty("img", "");
                o.addProperty("uuid", w);
                o.addProperty("type", "WAITER");
                o.addProperty("role", "HELP");
                return StubServer.ok(o);
            }
        }
        return StubServer.envelope(1, "暂无客服", null);
    }

    private JsonObject member(String uid, String role) {
        JsonObject o = new JsonObject();
        o.addProperty("id", tid(uid));
        o.addProperty("uuid", uid);
        o.addProperty("name", name(uid));
        o.addProperty("img", "");
        o.addProperty("role", role);
        return o;
    }

    /** r=G-n: the group, its course and members; cid=n: the chat group of course n ({ugid}). */
    private Object groupInfo(StubServer.Request q) {
        if (q.param("cid") != null) {
            for (JsonElement g : data.getAsJsonArray("groups")) {
                if (q.param("cid").equals(g.getAsJsonObject().get("cid").getAsString())) {
                    return StubServer.ok(g);
                }
            }
            return StubServer.envelope(1, "课程没有学习群", null);
        }
        JsonObject g = groups.get(q.param("r", ""));
        if (g == null) {
            return StubServer.envelope(1, "群不存在", null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("gType", g.get("type").getAsString());
        JsonArray users = new JsonArray();
        for (Map.Entry<String, JsonElement> m : g.getAsJsonObject("members").entrySet()) {
            users.add(member("U-" + m.getKey(), m.getValue().getAsString()));
        }
        o.add("users", users);
        if (g.has("course")) {
            for (JsonElement e : data.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").equals(g.get("course"))) {
                    JsonObject course = new JsonObject();
                    for (String k : new String[] {"id", "name", "userName", "joinCnt", "courseType"}) {
                        course.add(k, c.get(k));
                    }
                    course.addProperty("teachPrice", c.get("totalPrice").getAsFloat());
                    course.addProperty("imgs", "");
                    course.addProperty("status", "ONSELL");
                    JsonObject ext = new JsonObject();
                    ext.add("course", course);
                    o.add("ext", ext);
                }
            }
        }
        return StubServer.ok(o);
    }

    private JsonObject addressGroup(String name, String type, List<String> uids, String role) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.addProperty("gType", type);
        JsonArray l = new JsonArray();
        for (String u : uids) {
            JsonObject i = member(u, role);
            if (u.startsWith("G-")) {
                i.addProperty("name", groups.get(u).get("name").getAsString());
                i.addProperty("type", groups.get(u).get("type").getAsString());
            } else {
                i.addProperty("type", "USR");
            }
            l.add(i);
        }
        g.add("users", l);
        return g;
    }

    /** The user's address list: teachers (T-GRP), students (S-GRP), friends (DEFAULT) and groups (GRP). */
    private Object contacts(StubServer.Request q) {
        String me = uid(q.param("token", ""));
        if (me == null) {
            return denied();
        }
        JsonObject o = member(me, "");
        o.addProperty("alias", name(me));
        JsonArray grps = new JsonArray();
        grps.add(addressGroup("我的老师", "T-GRP", related(me, true), "TEACHER"));
        grps.add(addressGroup("我的学生", "S-GRP", related(me, false), "STUDENT"));
        grps.add(addressGroup("我的好友", "DEFAULT", friendsOf(me), "FRIEND"));
        grps.add(addressGroup("我的群", "GRP", groupsOf(me), "MEMBER"));
        o.add("friendGrp", grps);
        return StubServer.ok(o);
    }

    /** A new discussion group of the user and the users uids ("U-1,U-2"): {ugid}. */
    private Object addGroup(StubServer.Request q) {
        String me = uid(q.param("token", ""));
        if (me == null) {
            return denied();
        }
        JsonObject members = new JsonObject();
        members.addProperty(tid(me), "MEMBER");
        List<String> names = new ArrayList<>();
        names.add(name(me));
        for (String u : q.param("uids", "").split(",")) {
            if (u.trim().startsWith("U-") && users.containsKey(u.trim())) {
                members.addProperty(tid(u.trim()), "MEMBER");
                names.add(name(u.trim()));
            }
        }
        int id = ids.incrementAndGet();
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("name", String.join("、", names));
        g.addProperty("type", "CHAT_GRP");
        g.add("members", members);
        groups.put("G-" + id, g);
        JsonObject o = new JsonObject();
        o.addProperty("ugid", "G-" + id);
        return StubServer.ok(o);
    }

    /** Users whose id or name holds the searched text, a page at a time. */
    private Object search(StubServer.Request q) {
        String me = uid(q.param("token", ""));
        if (me == null) {
            return denied();
        }
        String key = q.param("name", q.param("uuid", ""));
        int pn = q.intParam("pn", 1), ps = q.intParam("ps", 10);
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> u : users.entrySet()) {
            if (!u.getValue().has("anonymous") && !u.getKey().equals(me)
                    && (name(u.getKey()).contains(key) || u.getValue().get("usr").getAsString().contains(key))) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", tid(u.getKey()));
                o.addProperty("uuid", u.getKey());
                o.addProperty("name", name(u.getKey()));
                o.addProperty("img", "");
                found.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
            list.add(found.get(i));
        }
        JsonObject pa = new JsonObject();
        pa.addProperty("pn", pn);
        pa.addProperty("ps", ps);
        pa.addProperty("total", found.size());
        JsonObject o = new JsonObject();
        o.add("pa", pa);
        o.add("list", list);
        return StubServer.ok(o);
    }

    /** A friend request to uuid: the asked user gets it as a notice message (type 10) of {@link #NOTICE}. */
    private Object requestFriend(StubServer.Request q) {
        String me = uid(q.param("token", ""));
        if (me == null) {
            return denied();
        }
        String to = q.param("uuid", "");
        if (!users.containsKey(to) || to.equals(me)) {
            return StubServer.envelope(1, "用户不存在", null);
        }
        if (friendsOf(me).contains(to)) {
            return StubServer.envelope(1, "你们已经是好友", null);
        }
        JsonObject req = new JsonObject();
        req.addProperty("l", me);
        req.addProperty("r", to);
        req.addProperty("oid", "REQ-" + ids.incrementAndGet());
        req.addProperty("msg", q.param("msg", ""));
        req.addProperty("lName", name(me));
        req.addProperty("lImg", "");
        req.addProperty("rName", name(to));
        req.addProperty("rImg", "");
        JsonObject n = new JsonObject();
        n.addProperty("status", 0);
        n.add("req", req);
        requests.put(req.get("oid").getAsString(), n);
        relay.send(NOTICE, to, 10, ImRelay.bytes(n.toString()));
        return StubServer.envelope(0, "请求已发送", null);
    }

    /** The asked user answers the request oid: opt 4 agrees (they become friends), 2 refuses; data: the new status. */
    private Object answerRequest(StubServer.Request q) {
        String me = uid(q.param("token", ""));
        if (me == null) {
            return denied();
        }
        JsonObject n = requests.get(q.param("oid", ""));
        if (n == null || !me.equals(n.getAsJsonObject("req").get("r").getAsString())) {
            return StubServer.envelope(1, "请求不存在", null);
        }
        int opt = q.intParam("opt", 0);
        if (opt != 4 && opt != 2) {
            return StubServer.envelope(1, "opt must be 4 or 2", null);
        }
        if (n.get("status").getAsInt() == 0) {
            n.addProperty("status", opt);
            if (opt == 4) {
                friends.add(n.getAsJsonObject("req").get("l").getAsString() + "|" + me);
            }
        }
        return StubServer.ok(n.get("status").getAsInt());
    }

    // the upload server

    /** The text of the multipart form field name of the request, or "". */
    static String textPart(StubServer.Request q, String name) {
        String type = q.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = "--" + type.substring(b + 9).replace("\"", "");
            for (String part : new String(q.body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head >= 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                    return new String(part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1),
                            StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    // rcp: relations and study info

    /** How the user stands to the user u (a tid): data[0] is the JSON text of [{cid, cname, role}]. */
    private Object chatRel(StubServer.Request q) {
        String me = uid(q.param("token", ""));
        if (me == null) {
            return denied();
        }
        String other = "U-" + q.param("u", "");
        JsonArray rels = new JsonArray();
        for (JsonElement e : im.getAsJsonArray("teachers")) {
            JsonObject t = e.getAsJsonObject();
            String teacher = "U-" + t.get("teacher").getAsString(), student = "U-" + t.get("student").getAsString();
            if (teacher.equals(me) && student.equals(other)) {
                JsonObject r = new JsonObject();
                r.addProperty("cid", t.get("cid").getAsString());
                r.addProperty("cname", course(t.get("cid").getAsInt()).get("name").getAsString());
                r.addProperty("role", t.get("role").getAsString());
                rels.add(r);
            }
        }
        JsonArray d = new JsonArray();
        d.add(rels.toString());
        return StubServer.ok(d);
    }

    private JsonObject course(int id) {
        for (JsonElement e : data.getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<Integer> purchased(String tid) {
        List<Integer> l = new ArrayList<>();
        JsonArray b = data.getAsJsonObject("purchases").getAsJsonArray(tid);
        if (b != null) {
            b.forEach(e -> l.add(e.getAsInt()));
        }
        return l;
    }

    private JsonObject logs(String tid) {
        JsonObject l = im.getAsJsonObject("logs");
        return l.has(tid) ? l.getAsJsonObject(tid) : new JsonObject();
    }

    private JsonArray logList(String tid, String key) {
        return logs(tid).has(key) ? logs(tid).getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject userInfo(String tid) {
        JsonObject p = im.getAsJsonObject("profiles").has(tid) ? im.getAsJsonObject("profiles").getAsJsonObject(tid)
                : new JsonObject();
        JsonObject o = p.deepCopy();
        o.addProperty("usr", name("U-" + tid));
        if (!o.has("attrs")) {
            o.add("attrs", new JsonArray());
        }
        return o;
    }

    private JsonObject studyCourse(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("cid", c.get("id").getAsString());
        o.add("name", c.get("name"));
        o.addProperty("imgs", "");
        return o;
    }

    private static JsonObject list(JsonArray l) {
        JsonObject o = new JsonObject();
        o.add("list", l);
        return o;
    }

    /** What the guide teacher sees of the student tar in the course cid. */
    private Object guide(StubServer.Request q) {
        if (uid(q.param("token", "")) == null) {
            return denied();
        }
        String tar = q.param("tar", ""), cid = q.param("cid", "");
        JsonObject study = logs(tar).has("study") && logs(tar).getAsJsonObject("study").has(cid)
                ? logs(tar).getAsJsonObject("study").getAsJsonObject(cid) : new JsonObject();
        JsonObject o = new JsonObject();
        o.add("uInfo", userInfo(tar));
        JsonObject progress = new JsonObject();
        progress.addProperty("finishSectionCount", study.has("finish") ? study.get("finish").getAsInt() : 0);
        progress.addProperty("totalSectionCount", study.has("total") ? study.get("total").getAsInt() : 0);
        long secs = 0;
        JsonArray last7 = new JsonArray();
        long day = 24L * 3600 * 1000, today = System.currentTimeMillis() / day * day;
        JsonArray days = study.has("days") ? study.getAsJsonArray("days") : new JsonArray();
        for (int i = 0; i < days.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("day", today - (days.size() - 1 - i) * day);
            item.addProperty("time", days.get(i).getAsLong());
            secs += days.get(i).getAsLong();
            last7.add(item);
        }
        progress.addProperty("costStudyTime", secs / 60 + "分钟");
        o.add("uProgress", progress);
        o.add("last7", last7);
        o.addProperty("userDynamic", study.has("dynamic") ? study.get("dynamic").getAsInt() : 0);
        o.addProperty("courseDynamic", study.has("courseDynamic") ? study.get("courseDynamic").getAsInt() : 0);
        JsonArray trends = new JsonArray();
        for (JsonElement e : logList(tar, "posts")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("uName", name("U-" + tar));
            trends.add(t);
        }
        o.add("trends", list(trends));
        o.add("cComment", list(logList(tar, "comments")));
        JsonArray styles = new JsonArray();
        for (JsonElement e : logList(tar, "styles")) {
            JsonObject s = new JsonObject();
            s.add("style", e);
            styles.add(s);
        }
        o.add("uStyle", list(styles));
        JsonArray others = new JsonArray();
        for (int id : purchased(tar)) {
            if (!String.valueOf(id).equals(cid)) {
                others.add(studyCourse(course(id)));
            }
        }
        JsonObject task = new JsonObject();
        task.add(cid, others);
        o.add("taskCourse", task);
        return StubServer.ok(o);
    }

    /** What the help teacher sees of the student tar: searches, views, courses to suggest, courses taken. */
    private Object help(StubServer.Request q) {
        if (uid(q.param("token", "")) == null) {
            return denied();
        }
        String tar = q.param("tar", "");
        List<Integer> bought = purchased(tar);
        JsonObject o = new JsonObject();
        o.add("uInfo", userInfo(tar));
        JsonArray searches = new JsonArray();
        for (JsonElement e : logList(tar, "search")) {
            JsonObject s = e.getAsJsonObject(), r = new JsonObject(), d = new JsonObject();
            d.add("searchKey", s.get("searchKey"));
            r.add("time", s.get("time"));
            r.add("cnt", s.get("cnt"));
            r.add("data", d);
            searches.add(r);
        }
        o.add("uSearchLog", list(searches));
        JsonArray views = new JsonArray();
        for (JsonElement e : logList(tar, "browse")) {
            JsonObject c = course(e.getAsJsonObject().get("cid").getAsInt()), r = new JsonObject(), d = new JsonObject();
            d.add("courseName", c.get("name"));
            JsonArray tags = new JsonArray();
            tags.add(c.get("firstTag"));
            tags.add(c.get("tag"));
            d.add("tags", tags);
            d.addProperty("price", c.get("totalPrice").getAsFloat());
            r.add("time", e.getAsJsonObject().get("time"));
            r.add("data", d);
            views.add(r);
        }
        o.add("uBsLog", list(views));
        JsonArray guess = new JsonArray(), taken = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (bought.contains(c.get("id").getAsInt())) {
                taken.add(studyCourse(c));
            } else {
                JsonObject g = new JsonObject();
                g.addProperty("id", c.get("id").getAsString());
                for (String k : new String[] {"name", "userName", "user", "courseType", "joinCnt"}) {
                    g.add(k, c.get(k));
                }
                g.addProperty("imgs", "");
                g.addProperty("status", "ONSELL");
                g.addProperty("linkId", 0);
                g.addProperty("totalPrice", c.get("totalPrice").getAsFloat());
                guess.add(g);
            }
        }
        o.add("uGuss", guess);
        o.add("uCourse", taken);
        return StubServer.ok(o);
    }

    /** A teacher's new impression {uid, style} of a student; code 1 "该风格已存在" when the student has it. */
    private Object createStyle(StubServer.Request q) {
        if (uid(q.param("token", "")) == null) {
            return denied();
        }
        JsonObject in = JsonParser.parseString(new String(q.body, StandardCharsets.UTF_8)).getAsJsonObject();
        String tid = in.get("uid").getAsString();
        JsonObject logs = im.getAsJsonObject("logs");
        if (!logs.has(tid)) {
            logs.add(tid, new JsonObject());
        }
        if (!logs.getAsJsonObject(tid).has("styles")) {
            logs.getAsJsonObject(tid).add("styles", new JsonArray());
        }
        JsonArray styles = logs.getAsJsonObject(tid).getAsJsonArray("styles");
        if (styles.contains(in.get("style"))) {
            return StubServer.envelope(1, "该风格已存在", null);
        }
        styles.add(in.get("style"));
        return StubServer.envelope(0, "", null);
    }
}
