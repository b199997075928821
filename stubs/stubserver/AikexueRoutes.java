package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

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
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN SERVER, P1 aikexue's endpoints, on {@link StubServer}: its sso under /akxsso/, its API under /akx/,
 * its game and exam files and CMS pages under /akxres/ (P1's "local" domain set names them). Users, exams, the home
 * page and the game and exam packages are held in memory, seeded from stubs/stubserver/aikexue.json; the packages'
 * zips and their MD5s are built from the files the data lists.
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
            zips.put(p.getKey(), zip(p.getValue().getAsJsonObject()));
        }
    }

    static void register(StubServer server) throws IOException {
        final AikexueRoutes r = new AikexueRoutes(StubServer.loadData("aikexue.json"));
        server.route("/akxsso/sso/api/createAuto", r::createAuto);
        server.route("/akxsso/tlogin/api/sendMessage", r::sendMessage);
        server.route("/akxsso/sso/api/loginByCode", r::loginByCode);
        server.route("/akxsso/sso/api/login", r::accountLogin);
        server.route("/akxsso/tlogin/api/bindPhone", r::bindPhone);
        server.route("/akxsso/usr/api/changePassword", r::changePassword);
        server.route("/akxsso/pub/api/thirdLogin", r::thirdLogin);
        server.route("/akxsso/usr/api/update", r::update);
        server.route("/akx/usr/api/saveBabyInfo", r::saveBabyInfo);
        server.route("/akxfile/usr/api/uload", req -> r.upload(req, server));
        server.route("/akx/pub/api/getHome", r::getHome);
        server.route("/akx/pub/api/listSearchRecord", req -> StubServer.ok(obj("list", r.data.get("hotKeys"))));
        server.route("/akx/usr/api/listMyExam", r::listMyExam);
        server.route("/akx/pub/api/getCategories", req -> StubServer.ok(obj("list", r.data.get("categories"))));
        server.route("/akx/pub/api/loadExam", r::loadExam);
        server.route("/akx/usr/api/joinExam", r::joinExam);
        server.route("/akx/usr/api/getExamUrl", r::getExamUrl);
        for (JsonElement e : r.data.getAsJsonObject("home").getAsJsonObject("cms").getAsJsonArray("essays")) {
            server.route("/akxres/" + e.getAsJsonObject().get("url").getAsString(), req -> r.essay(req, e.getAsJsonObject()));
        }
        server.route("/akxres/" + r.data.getAsJsonObject("home").getAsJsonObject("cms").get("home").getAsString(), r::essays);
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
        server.route("/akx/usr/api/getInfoInGame", r::getInfoInGame);
        server.route("/akx/usr/api/dailySignIn", r::dailySignIn);
        server.route("/akx/usr/api/checkReward", r::checkReward);
        server.route("/akx/usr/api/listCoinRecord", r::listCoinRecord);
        server.route("/akx/usr/api/convertCoinToCoupons", r::convertCoinToCoupons);
        server.route("/akx/usr/api/createExamOrder", r::createExamOrder);
        server.route("/akx/usr/api/createRechargeOrder", r::createRechargeOrder);
    }

    /** A new device user, signed in: {token, usr}. */
    private Object createAuto(StubServer.Request req) {
        return StubServer.ok(login(newUser()));
    }

    /** A new user, "游客n" with nothing bound, and their token. */
    private synchronized JsonObject newUser() {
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
        return usr;
    }

    private static JsonObject login(JsonObject usr) {
        JsonObject out = usr.deepCopy();
        String token = out.remove("token").getAsString();
        out.remove("pwd");
        out.remove("exams");
        out.remove("rid");
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.add("usr", out);
        return d;
    }

    // ---- accounts: SMS codes (kept in StubServer.SMS_CODES, the phone's inbox), logins, binding, passwords, WeChat ----

    /** mobile -> {code, types} of the last code sent to it */
    private final Map<String, String[]> codes = new LinkedHashMap<>();

    /** A 6-digit code for types (login, bind) to a well signed mobile: code 3 when binding a phone some user has. */
    private synchronized Object sendMessage(StubServer.Request req) {
        String mobile = req.param("mobile", ""), types = req.param("types", "");
        String sign = md5(("key=" + req.param("key", "") + "&mobile=" + mobile + "&types=" + types).getBytes(StandardCharsets.UTF_8));
        if (!sign.equals(req.param("sign"))) return StubServer.envelope(1, "签名错误", null);
        if (!mobile.matches("\\d{11}")) return StubServer.envelope(1, "手机号不正确", null);
        if ("bind".equals(types) && userWith("phone", mobile) != null) return StubServer.envelope(3, "手机已注册或被绑定", null);
        String code = String.format("%06d", new Random().nextInt(1000000));
        codes.put(mobile, new String[]{code, types});
        StubServer.SMS_CODES.put(mobile, code);
        return StubServer.ok(null);
    }

    /** Whether pcode is the last code sent to phone for types; a right code is used up. */
    private boolean codeSent(String phone, String pcode, String types) {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(pcode) || !sent[1].equals(types)) return false;
        codes.remove(phone);
        return true;
    }

    /** The user whose privated attr (phone) or WeChat openId is value, else null. */
    private JsonObject userWith(String attr, String value) {
        for (JsonObject u : users.values()) {
            JsonObject privated = u.getAsJsonObject("attrs").getAsJsonObject("privated");
            JsonElement v = privated == null ? null : "openId".equals(attr)
                    ? (privated.has("weixin") ? privated.getAsJsonObject("weixin").get("openId") : null) : privated.get(attr);
            if (v != null && v.getAsString().equals(value)) return u;
        }
        return null;
    }

    /** A new user named nickName, whose privated attrs are privated. */
    private JsonObject newUser(String nickName, JsonObject privated) {
        JsonObject usr = newUser();
        usr.getAsJsonObject("attrs").getAsJsonObject("basic").addProperty("nickName", nickName);
        usr.getAsJsonObject("attrs").add("privated", privated);
        return usr;
    }

    /** The user of phone, signed in with the login code sent to it; a phone no user has becomes a new user. */
    private synchronized Object loginByCode(StubServer.Request req) {
        String phone = req.param("phone", "");
        if (!codeSent(phone, req.param("pcode", ""), "login")) return StubServer.envelope(9, "验证码错误", null);
        JsonObject usr = userWith("phone", phone);
        if (usr == null) usr = newUser("用户" + phone.substring(phone.length() - 4), obj("phone", new JsonPrimitive(phone)));
        return StubServer.ok(login(usr));
    }

    /** The user whose account or phone is usr, signed in, when pwd is their password. */
    private synchronized Object accountLogin(StubServer.Request req) {
        String name = req.param("usr", ""), pwd = req.param("pwd", "");
        for (JsonObject u : users.values()) {
            boolean named = name.equals(u.get("account").getAsString()) || u == userWith("phone", name);
            if (named && !pwd.isEmpty() && pwd.equals(u.get("pwd").getAsString())) return StubServer.ok(login(u));
        }
        return StubServer.envelope(1, "账号或密码错误", null);
    }

    /** Binds phone to the token's user with the bind code sent to it: code 3 when some user has it. */
    private synchronized Object bindPhone(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        String phone = req.param("phone", "");
        if (userWith("phone", phone) != null) return StubServer.envelope(3, "手机已注册或被绑定", null);
        if (!codeSent(phone, req.param("pcode", ""), "bind")) return StubServer.envelope(9, "验证码错误", null);
        privated(usr).addProperty("phone", phone);
        return StubServer.ok(null);
    }

    private static JsonObject privated(JsonObject usr) {
        JsonObject attrs = usr.getAsJsonObject("attrs");
        if (!attrs.has("privated")) attrs.add("privated", new JsonObject());
        return attrs.getAsJsonObject("privated");
    }

    /** The token's user's new password, given their password: code 10 when oldPwd is not it. */
    private synchronized Object changePassword(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        if (!req.param("oldPwd", "").equals(usr.get("pwd").getAsString())) return StubServer.envelope(10, "旧密码错误", null);
        if (req.param("newPwd", "").length() < 6) return StubServer.envelope(1, "新密码太短", null);
        usr.addProperty("pwd", req.param("newPwd"));
        return StubServer.ok(null);
    }

    /**
     * A WeChat sign-in (openid and access_token from WeChat's OAuth): the user bound to that WeChat, signed in, or a new one
     * bound to it. With bind=1 the WeChat is bound to the token's user instead: code 21 when another user has it.
     */
    private synchronized Object thirdLogin(StubServer.Request req) {
        String openid = req.param("openid", "");
        if (openid.isEmpty() || req.param("access_token", "").isEmpty()) return StubServer.envelope(1, "微信授权失败", null);
        JsonObject bound = userWith("openId", openid);
        JsonObject weixin = obj("openId", new JsonPrimitive(openid));
        if (!"1".equals(req.param("bind"))) {
            return StubServer.ok(login(bound != null ? bound : newUser("微信用户", obj("weixin", weixin))));
        }
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        if (bound != null && bound != usr) return StubServer.envelope(21, "该微信已经绑定其他账号", null);
        privated(usr).add("weixin", weixin);
        return StubServer.ok(null);
    }

    /** The token's user's basic (nickName, avatar, gender) and extra (birthday) attrs, from the body {attrs}. */
    private synchronized Object update(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        JsonObject attrs = JsonParser.parseString(req.bodyText()).getAsJsonObject().getAsJsonObject("attrs");
        if (attrs == null || !attrs.has("basic")) return StubServer.envelope(1, "没有用户信息", null);
        for (String part : new String[]{"basic", "extra"}) {
            if (attrs.has(part)) usr.getAsJsonObject("attrs").add(part, attrs.getAsJsonObject(part));
        }
        return StubServer.ok(null);
    }

    /** The token's user's baby: gender BOY or GIRL, birthday (ms), babyName (not empty), kept with their coins. */
    private synchronized Object saveBabyInfo(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        String gender = req.param("gender", ""), name = req.param("babyName", "").trim();
        long birthday;
        try {
            birthday = Long.parseLong(req.param("birthday", ""));
        } catch (NumberFormatException e) {
            birthday = 0;
        }
        if (!gender.equals("BOY") && !gender.equals("GIRL") || birthday == 0 || name.isEmpty()) {
            return StubServer.envelope(1, "宝宝信息不完整", null);
        }
        JsonObject person = person(usr);
        person.addProperty("gender", gender);
        person.addProperty("birthday", birthday);
        person.addProperty("babyName", name);
        return StubServer.ok(null);
    }

    /** Keeps the multipart field "file" of the token's user, served from /akxfile/pub/: {code, data: its URL}. */
    private Object upload(StubServer.Request req, StubServer server) {
        if (!users.containsKey(req.param("token", ""))) return StubServer.envelope(301, "请先登录", null);
        String type = req.headers.getOrDefault("content-type", "");
        byte[] file = type.contains("boundary=") ? part(req.body, type.substring(type.indexOf("boundary=") + 9), "file") : null;
        if (file == null || file.length == 0) return StubServer.envelope(1, "没有文件", null);
        String path = "/akxfile/pub/" + UUID.randomUUID() + ".jpg";
        server.route(path, r -> file);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("data", "http://" + req.headers.getOrDefault("host", "localhost:" + StubServer.PORT) + path);
        return reply;
    }

    /** The content of the multipart part named name, or null. */
    private static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String p : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = p.indexOf("\r\n\r\n");
            if (head > 0 && p.substring(0, head).contains("name=\"" + name + "\"") && p.endsWith("\r\n")) {
                return p.substring(head + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The home page; its extra exams and carousel exams looked up in the exams, pictures made absolute. */
    private Object getHome(StubServer.Request req) {
        JsonObject home = data.getAsJsonObject("home").deepCopy();
        JsonObject examMap = new JsonObject();
        for (JsonElement id : home.getAsJsonArray("extraExams")) {
            JsonObject e = exam(req, id.getAsString());
            if (e != null) examMap.add(id.getAsString(), e);
        }
        home.add("exams", examMap);
        for (JsonElement f : home.getAsJsonArray("homeForces")) absolute(req, f.getAsJsonObject());
        for (JsonElement p : home.getAsJsonArray("homePages")) absolute(req, p.getAsJsonObject());
        for (JsonElement e : home.getAsJsonObject("cms").getAsJsonArray("essays")) absolute(req, e.getAsJsonObject());
        home.getAsJsonObject("cms").addProperty("home", base(req) + home.getAsJsonObject("cms").get("home").getAsString());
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
            JsonObject e = exam(req, id.getAsString());
            if (e == null || !e.get("title").getAsString().contains(key)) continue;
            mine.add(e);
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

    /**
     * The exams and packages whose title holds key, of the given type, home page and tags (a tag of the exam found in
     * the joined tags), in the order sort asks: 100 by owners, 200 newest first, 300 dearest first, -300 cheapest
     * first, else as seeded; one page of them, with what the token's user bought and still pays for packages.
     */
    private Object searchExam(StubServer.Request req) {
        String key = req.param("key", ""), type = req.param("type", ""), page = req.param("homePageId", "");
        String tags = req.param("tags", "");
        List<JsonObject> found = new ArrayList<>();
        for (String id : exams.keySet()) {
            JsonObject e = exam(req, id);
            if (!e.get("title").getAsString().contains(key)) continue;
            if (!type.isEmpty() && !type.equals(e.get("type").getAsString())) continue;
            if (!page.isEmpty() && !(e.has("homePage") && page.equals(e.get("homePage").getAsString()))) continue;
            boolean tagged = tags.isEmpty();
            for (JsonElement t : e.getAsJsonArray("tags")) tagged |= tags.contains(t.getAsString());
            if (tagged) found.add(e);
        }
        Comparator<JsonObject> order;
        switch (req.param("sort", "1")) {
            case "100": order = Comparator.comparingInt(e -> -owners(e.get("_id").getAsString())); break;
            case "200": order = Comparator.comparingLong(e -> -e.get("createTime").getAsLong()); break;
            case "300": order = Comparator.comparingDouble(e -> -e.get("priceCommon").getAsDouble()); break;
            case "-300": order = Comparator.comparingDouble(e -> e.get("priceCommon").getAsDouble()); break;
            default: order = (a, b) -> 0;
        }
        found.sort(order);
        JsonObject usr = users.get(req.param("token", ""));
        int pageNo = Math.max(1, req.intParam("page", 1));
        int count = Math.max(1, req.intParam("pageCount", 50));
        JsonArray list = new JsonArray();
        JsonObject purchased = new JsonObject();
        JsonObject packPay = new JsonObject();
        for (int i = (pageNo - 1) * count; i < Math.min(found.size(), pageNo * count); i++) {
            JsonObject e = found.get(i);
            list.add(e);
            purchased.add(e.get("_id").getAsString(), purchased(usr, e.get("_id").getAsString()));
            if (e.has("examIds")) packPay.add(e.get("_id").getAsString(), packPay(usr, e));
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("total", found.size());
        d.addProperty("count", list.size());
        if (usr != null) d.addProperty("uid", usr.get("id").getAsString());
        d.add("purchased", purchased);
        d.add("packPay", packPay);
        d.add("examsInPkg", new JsonObject());
        return StubServer.ok(d);
    }

    /** One exam or package: {exam, uid, examInfo (a package's exams), purchased, packPay}. */
    private Object loadExam(StubServer.Request req) {
        JsonObject e = exam(req, req.param("eid", ""));
        if (e == null) return StubServer.envelope(404, "实验不存在", null);
        JsonObject usr = users.get(req.param("token", ""));
        JsonObject d = new JsonObject();
        d.add("exam", e);
        if (usr != null) d.addProperty("uid", usr.get("id").getAsString());
        JsonObject info = new JsonObject();
        JsonObject packPay = new JsonObject();
        if (e.has("examIds")) {
            for (JsonElement id : e.getAsJsonArray("examIds")) info.add(id.getAsString(), exam(req, id.getAsString()));
            packPay.add(e.get("_id").getAsString(), packPay(usr, e));
        }
        d.add("examInfo", info);
        d.add("purchased", purchased(usr, e.get("_id").getAsString()));
        d.add("packPay", packPay);
        return StubServer.ok(d);
    }

    /**
     * The token's user joins an exam (a package with its exams) that costs nothing, or nothing after the coupon
     * couponId (theirs, valid; then used): {_id, resUrl}.
     */
    private synchronized Object joinExam(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        JsonObject e = exam(req, req.param("eid", ""));
        if (e == null) return StubServer.envelope(404, "实验不存在", null);
        float price = e.has("examIds") ? packPay(usr, e).get("packNeedPayCOmmon").getAsFloat() : e.get("priceCommon").getAsFloat();
        JsonObject coupon = validCoupon(usr, req.param("couponId", ""));
        if (coupon != null) price -= coupon.get("price").getAsFloat();
        if (price > 0 && !owns(usr, e.get("_id").getAsString())) return StubServer.envelope(2, "需要购买", null);
        if (coupon != null && !owns(usr, e.get("_id").getAsString())) coupon.addProperty("status", "USED");
        own(usr, e.get("_id").getAsString());
        if (e.has("examIds")) for (JsonElement id : e.getAsJsonArray("examIds")) own(usr, id.getAsString());
        return StubServer.ok(resUrl(req, e));
    }

    /** Where the token's user downloads an exam they own: {_id, resUrl}. */
    private Object getExamUrl(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        JsonObject e = exam(req, req.param("eid", ""));
        if (e == null) return StubServer.envelope(404, "实验不存在", null);
        if (!owns(usr, e.get("_id").getAsString())) return StubServer.envelope(2, "需要购买", null);
        return StubServer.ok(resUrl(req, e));
    }

    /** An essay page for the token's reader. */
    private Object essay(StubServer.Request req, JsonObject essay) {
        return page(req, essay.get("title").getAsString(), "<p>" + essay.get("title").getAsString() + "</p>");
    }

    /** The CMS home: every essay, linked. */
    private Object essays(StubServer.Request req) {
        StringBuilder body = new StringBuilder();
        for (JsonElement e : data.getAsJsonObject("home").getAsJsonObject("cms").getAsJsonArray("essays")) {
            body.append("<p><a href=\"").append(base(req)).append(e.getAsJsonObject().get("url").getAsString())
                    .append("\">").append(e.getAsJsonObject().get("title").getAsString()).append("</a></p>");
        }
        return page(req, "科普文章", body.toString());
    }

    private StubServer.Response page(StubServer.Request req, String title, String body) {
        JsonObject usr = users.get(req.param("token", ""));
        String reader = usr == null ? "未登录" : usr.getAsJsonObject("attrs").getAsJsonObject("basic").get("nickName").getAsString();
        String html = "<html><head><title>" + title + "</title></head><body>" + body + "<p>读者：" + reader + "</p></body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** An exam as the API gives it: pictures absolute, version and md5 of its package unless seeded; null if none. */
    private JsonObject exam(StubServer.Request req, String id) {
        JsonObject e = exams.get(id);
        if (e == null) return null;
        e = absolute(req, e.deepCopy());
        JsonObject pkg = data.getAsJsonObject("packages").getAsJsonObject(e.get("abbrTitle").getAsString());
        if (pkg != null) {
            if (!e.has("version")) e.add("version", obj("android", pkg.get("version")));
            if (!e.has("md5")) e.add("md5", obj("android", new JsonPrimitive(md5(zips.get(e.get("abbrTitle").getAsString())))));
        }
        return e;
    }

    private JsonObject resUrl(StubServer.Request req, JsonObject e) {
        JsonObject d = new JsonObject();
        d.addProperty("_id", e.get("_id").getAsString());
        String name = e.get("abbrTitle").getAsString();
        if (zips.containsKey(name)) {
            int v = packageInfo(name).get("version").getAsInt();
            d.add("resUrl", obj("android", new JsonPrimitive(base(req) + "res_android/" + name + "/" + v + "/" + name + v + ".zip")));
        }
        return d;
    }

    private static boolean owns(JsonObject usr, String id) {
        return usr != null && usr.getAsJsonArray("exams").contains(new JsonPrimitive(id));
    }

    private static void own(JsonObject usr, String id) {
        if (!owns(usr, id)) usr.getAsJsonArray("exams").add(id);
    }

    private int owners(String id) {
        int n = 0;
        for (JsonObject u : users.values()) n += owns(u, id) ? 1 : 0;
        return n;
    }

    /** {eid, status}: NORMAL when the user owns it. */
    private static JsonObject purchased(JsonObject usr, String id) {
        JsonObject p = new JsonObject();
        p.addProperty("eid", id);
        p.addProperty("status", owns(usr, id) ? "NORMAL" : "UNPAID");
        return p;
    }

    /** What a package still costs the user: its price less the prices of its exams they own, at least 0. */
    private JsonObject packPay(JsonObject usr, JsonObject pkg) {
        float left = pkg.get("priceCommon").getAsFloat();
        for (JsonElement id : pkg.getAsJsonArray("examIds")) {
            if (owns(usr, id.getAsString())) left -= exams.get(id.getAsString()).get("priceCommon").getAsFloat();
        }
        JsonObject p = new JsonObject();
        p.addProperty("packNeedPay", Math.max(0, left));
        p.addProperty("packNeedPayCOmmon", Math.max(0, left));
        return p;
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
    private static String base(StubServer.Request req) {
        return "http://" + req.headers.getOrDefault("host", "localhost:" + StubServer.PORT) + "/akxres/";
    }

    private static JsonObject absolute(StubServer.Request req, JsonObject o) {
        String base = base(req);
        for (String k : new String[]{"image", "flag", "url"}) {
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

    /** A package's zip: its "files" (name: text) and its "generated" files (name: size, pseudo-random bytes). */
    private static byte[] zip(JsonObject pkg) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : pkg.getAsJsonObject("files").entrySet()) {
                files.put(f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
            if (pkg.has("generated")) {
                for (Map.Entry<String, JsonElement> f : pkg.getAsJsonObject("generated").entrySet()) {
                    byte[] b = new byte[f.getValue().getAsInt()];
                    new Random(f.getKey().hashCode()).nextBytes(b);
                    files.put(f.getKey(), b);
                }
            }
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                ZipEntry entry = new ZipEntry(f.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(f.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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

    // ---- coins and orders (coupons above). An order is created and stays unpaid: nothing here pays one. ----

    /** coins a bound phone earns once (checkReward type 10) */
    private static final int BIND_PHONE_COINS = 10;
    private static final long DAY = 24 * 3600 * 1000L;
    /** uid -> coin info (coinNum, lastSign, lastGame, bindPhoneReword, suggAwards, baby), seeded from "persons" */
    private final Map<String, JsonObject> persons = new LinkedHashMap<>();
    /** uid -> coin records, newest last, seeded from "coinRecords" */
    private final Map<String, JsonArray> coinRecords = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();

    private JsonObject person(JsonObject usr) {
        return persons.computeIfAbsent(usr.get("id").getAsString(), uid -> {
            JsonObject seed = data.getAsJsonObject("persons").getAsJsonObject(uid);
            JsonObject p = seed == null ? new JsonObject() : seed.deepCopy();
            for (String k : new String[]{"coinNum", "lastSign", "lastGame", "bindPhoneReword", "suggAwards"}) {
                if (!p.has(k)) p.addProperty(k, 0);
            }
            return p;
        });
    }

    private JsonArray records(JsonObject usr) {
        return coinRecords.computeIfAbsent(usr.get("id").getAsString(), uid -> {
            JsonArray seed = data.getAsJsonObject("coinRecords").getAsJsonArray(uid);
            return seed == null ? new JsonArray() : seed.deepCopy();
        });
    }

    private static boolean isToday(long time) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        return time > 0 && java.time.Instant.ofEpochMilli(time).atZone(zone).toLocalDate().equals(java.time.LocalDate.now(zone));
    }

    /** Adds (flowType 10) or takes (any other) coins, and records it. */
    private void addRecord(JsonObject usr, String title, int flowType, float coin, String cid) {
        JsonObject person = person(usr);
        float now = person.get("coinNum").getAsFloat();
        person.addProperty("coinNum", flowType == 10 ? now + coin : now - coin);
        JsonObject r = new JsonObject();
        r.addProperty("title", title);
        r.addProperty("createTime", System.currentTimeMillis());
        r.addProperty("flowType", flowType);
        r.addProperty("coin", coin);
        if (cid != null) r.addProperty("cid", cid);
        records(usr).add(r);
    }

    /** Exchanges left today: convertsPerDay less today's records of an exchange. */
    private int remainConvert(JsonObject usr) {
        int done = 0;
        for (JsonElement r : records(usr)) {
            JsonObject o = r.getAsJsonObject();
            if (o.has("cid") && isToday(o.get("createTime").getAsLong())) done++;
        }
        return Math.max(0, data.get("convertsPerDay").getAsInt() - done);
    }

    /** The token's user's coins: {person}, with the coins earned today and the exchanges left counted from the records. */
    private synchronized Object getInfoInGame(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        JsonObject person = person(usr).deepCopy();
        person.addProperty("name", usr.getAsJsonObject("attrs").getAsJsonObject("basic").get("nickName").getAsString());
        float today = 0;
        for (JsonElement r : records(usr)) {
            JsonObject o = r.getAsJsonObject();
            if (o.get("flowType").getAsInt() == 10 && isToday(o.get("createTime").getAsLong())) today += o.get("coin").getAsFloat();
        }
        person.addProperty("todayGetCoin", today);
        person.addProperty("remainConvert", remainConvert(usr));
        return StubServer.ok(obj("person", person));
    }

    /** Today's sign-in, once a day (code 2 after it), worth the coins the body {"coin"} names. */
    private synchronized Object dailySignIn(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        JsonObject person = person(usr);
        if (isToday(person.get("lastSign").getAsLong())) return StubServer.envelope(2, "今天已经签到过了", null);
        float coin = JsonParser.parseString(req.bodyText()).getAsJsonObject().get("coin").getAsFloat();
        person.addProperty("lastSign", System.currentTimeMillis());
        addRecord(usr, "每日签到", 10, coin, null);
        return StubServer.ok(null);
    }

    /** A task's bonus, once: type 10, a bound phone (code 2 with none, 8001 when taken). */
    private synchronized Object checkReward(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        if (!"10".equals(req.param("type"))) return StubServer.envelope(1, "没有这个奖励", null);
        JsonObject privated = usr.getAsJsonObject("attrs").getAsJsonObject("privated");
        if (privated == null || !privated.has("phone") || privated.get("phone").getAsString().isEmpty()) {
            return StubServer.envelope(2, "请先绑定手机", null);
        }
        JsonObject person = person(usr);
        if (person.get("bindPhoneReword").getAsLong() > 0) return StubServer.envelope(8001, "奖励已经领取过了", null);
        person.addProperty("bindPhoneReword", System.currentTimeMillis());
        addRecord(usr, "绑定手机奖励", 10, BIND_PHONE_COINS, null);
        return StubServer.ok(null);
    }

    /** The user's coin records made before end (ms), newest first, one page (page from 1, pageCount 20 by default). */
    private synchronized Object listCoinRecord(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        long end = Long.parseLong(req.param("end", String.valueOf(Long.MAX_VALUE)));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement r : records(usr)) {
            if (r.getAsJsonObject().get("createTime").getAsLong() <= end) found.add(r.getAsJsonObject());
        }
        found.sort(Comparator.comparingLong(r -> -r.get("createTime").getAsLong()));
        JsonArray sorted = new JsonArray();
        for (JsonObject r : found) sorted.add(r);
        return StubServer.ok(obj("records", onePage(req, sorted)));
    }

    /**
     * Coins for a coupon, by the table coinCoupons (coins: yuan): code 1 for a pair not in it, 3 when today's exchanges
     * are used up, 2 with too few coins; else the coupon is the user's for 30 days: {coinNum} left.
     */
    private synchronized Object convertCoinToCoupons(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        JsonElement yuan = data.getAsJsonObject("coinCoupons").get(req.param("coin", ""));
        float price;
        try {
            price = Float.parseFloat(req.param("price", ""));
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (yuan == null || yuan.getAsFloat() != price) return StubServer.envelope(1, "没有这个兑换项", null);
        if (remainConvert(usr) == 0) return StubServer.envelope(3, "今天已经兑换过了", null);
        int coin = Integer.parseInt(req.param("coin"));
        JsonObject person = person(usr);
        if (person.get("coinNum").getAsFloat() < coin) return StubServer.envelope(2, "金币不足", null);
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        c.addProperty("_id", "cc" + UUID.randomUUID().toString().substring(0, 8));
        c.addProperty("uid", usr.get("id").getAsString());
        c.addProperty("price", price);
        c.addProperty("startTime", now);
        c.addProperty("endTime", now + 30 * DAY);
        c.addProperty("createTime", now);
        c.addProperty("status", "NORMAL");
        c.addProperty("assignFor", "PUBLIC");
        coupons().add(c);
        addRecord(usr, "兑换" + yuan.getAsInt() + "元优惠券", 20, coin, c.get("_id").getAsString());
        JsonObject d = new JsonObject();
        d.addProperty("coinNum", person.get("coinNum").getAsInt());
        return StubServer.ok(d);
    }

    /** The coupon of this id if the user may spend it now (theirs and valid), else null. */
    private JsonObject validCoupon(JsonObject usr, String cid) {
        for (JsonElement e : coupons()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("_id").getAsString().equals(cid) && c.get("uid").getAsString().equals(usr.get("id").getAsString())
                    && isValid(c)) return c;
        }
        return null;
    }

    /**
     * An unpaid order for an exam (pay 2 Alipay, 8 WeChat, 32 coins), its price less the coupon cid (the user's, valid):
     * {order:{ono}, alipay_a, weixin_a}.
     */
    private synchronized Object createExamOrder(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        JsonObject e = exams.get(req.param("eid", ""));
        if (e == null) return StubServer.envelope(404, "实验不存在", null);
        String pay = req.param("pay", "");
        if (!pay.equals("2") && !pay.equals("8") && !pay.equals("32")) return StubServer.envelope(1, "不支持的支付方式", null);
        float amount = e.has("examIds") ? packPay(usr, e).get("packNeedPayCOmmon").getAsFloat() : e.get("priceCommon").getAsFloat();
        String cid = req.param("cid", "");
        if (!cid.isEmpty()) {
            JsonObject c = validCoupon(usr, cid);
            if (c == null) return StubServer.envelope(2, "优惠券不可用", null);
            amount = Math.max(0, amount - c.get("price").getAsFloat());
        }
        JsonObject order = order(usr, pay, amount, e.get("title").getAsString());
        order.addProperty("eid", e.get("_id").getAsString());
        order.addProperty("cid", cid);
        return StubServer.ok(payment(order));
    }

    /** An unpaid order for coins (pay 2 Alipay, 8 WeChat), ten coins a yuan: {order:{ono}, alipay_a, weixin_a}. */
    private synchronized Object createRechargeOrder(StubServer.Request req) {
        JsonObject usr = users.get(req.param("token", ""));
        if (usr == null) return StubServer.envelope(301, "请先登录", null);
        String pay = req.param("pay", "");
        if (!pay.equals("2") && !pay.equals("8")) return StubServer.envelope(1, "不支持的支付方式", null);
        float coin;
        try {
            coin = Float.parseFloat(req.param("coin", ""));
        } catch (NumberFormatException e) {
            coin = 0;
        }
        if (coin <= 0) return StubServer.envelope(1, "充值金币数不对", null);
        JsonObject order = order(usr, pay, coin / 10, coin + "金币");
        order.addProperty("coin", coin);
        return StubServer.ok(payment(order));
    }

    private JsonObject order(JsonObject usr, String pay, float amount, String subject) {
        JsonObject order = new JsonObject();
        order.addProperty("ono", "AKX" + System.currentTimeMillis() + orders.size());
        order.addProperty("uid", usr.get("id").getAsString());
        order.addProperty("pay", pay);
        order.addProperty("amount", amount);
        order.addProperty("subject", subject);
        order.addProperty("status", "UNPAID");
        orders.add(order);
        return order;
    }

    /** What the client hands to the payment SDKs for an order: Alipay's order string and WeChat's PayReq fields. */
    private static JsonObject payment(JsonObject order) {
        String ono = order.get("ono").getAsString();
        JsonObject d = new JsonObject();
        d.add("order", obj("ono", new JsonPrimitive(ono)));
        d.addProperty("alipay_a", "out_trade_no=" + ono + "&subject=" + order.get("subject").getAsString()
                + "&total_amount=" + String.format("%.2f", order.get("amount").getAsFloat()));
        JsonObject wx = new JsonObject();
        wx.addProperty("appid", "");
        wx.addProperty("partnerid", "local");
        wx.addProperty("prepayid", "wx" + ono);
        wx.addProperty("package", "Sign=WXPay");
        wx.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.addProperty("sign", UUID.nameUUIDFromBytes((ono + wx.get("noncestr").getAsString()).getBytes(StandardCharsets.UTF_8)).toString());
        d.add("weixin_a", wx);
        return d;
    }
}
