package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN SERVER, P2 kuxiao's orders (rcp usr/order/*, the order server's usr/list-order) and exam papers (rcp auth/bank/list-bank-paper, ebs usr/*),
 * registered by {@link KuxiaoRoutes} on its data and tokens. An order is created unpaid and stays so: no payment is
 * made here, so nothing sets an order paid or buys its course. A paper's answers are kept per answer record: saved,
 * then submitted; a submitted paper of choice questions only is marked at once (REMARKED), one with other questions
 * waits for its teacher (REMARKING).
 */
final class KuxiaoOrderExamRoutes {
    private KuxiaoOrderExamRoutes() {
    }

    static void register(StubServer server, final JsonObject data, final Map<String, JsonObject> tokens) {
        final JsonArray orders = data.getAsJsonArray("orders");

        // a new order of one course, unpaid, and what the payment app is handed for it
        server.route("/rcp/usr/order/mobile-order", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject course = KuxiaoRoutes.find(data, r.intParam("cid", 0));
            if (course == null) {
                return StubServer.envelope(1, "课程不存在", null);
            }
            if (KuxiaoRoutes.bought(data, user, course)) {
                return StubServer.envelope(1, "该课程已购买，请勿重复支付", null);
            }
            JsonObject order = new JsonObject();
            order.addProperty("ono", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (orders.size() + 1));
            order.add("buyer", user.get("tid"));
            order.add("seller", course.get("user"));
            order.add("cid", course.get("id"));
            order.addProperty("status", "NOT_PAY");
            order.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            orders.add(order);
            return StubServer.ok(payment(order, course, r.param("t", "AM")));
        });

        // the payment of an unpaid order, again
        server.route("/rcp/usr/order/repay-order", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject order = order(orders, r.param("ono", ""));
            if (order == null || !order.get("buyer").equals(user.get("tid"))) {
                return StubServer.envelope(1, "订单不存在", null);
            }
            if (!"NOT_PAY".equals(order.get("status").getAsString())) {
                return StubServer.envelope(1, "订单已失效", null);
            }
            return StubServer.ok(payment(order, KuxiaoRoutes.find(data, order.get("cid").getAsInt()), r.param("types", "AM")));
        });

        // whether the user has bought the course
        server.route("/rcp/usr/order/check-order", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject course = KuxiaoRoutes.find(data, r.intParam("courseId", 0));
            return StubServer.ok(course != null && KuxiaoRoutes.bought(data, user, course));
        });

        // one order (ono), or the user's orders, newest first, a page at a time: bought, or sold (types=SELL); the order
        // server's usr/list-order lists them too
        StubServer.Route orderList = r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            boolean sold = "SELL".equals(r.param("types"));
            String ono = r.param("ono", r.param("orderNo", ""));
            JsonArray all = new JsonArray();
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject o = orders.get(i).getAsJsonObject();
                if ((ono.isEmpty() || ono.equals(o.get("ono").getAsString()))
                        && o.get(sold ? "seller" : "buyer").equals(user.get("tid"))) {
                    all.add(item(data, o));
                }
            }
            int pn = r.intParam("pn", 1), ps = r.intParam("ps", 15);
            JsonArray page = new JsonArray();
            for (int i = (pn - 1) * ps; i < Math.min(all.size(), pn * ps); i++) {
                page.add(all.get(i));
            }
            JsonObject list = new JsonObject();
            list.add("list", page);
            list.addProperty("total", all.size());
            return StubServer.ok(list);
        };
        server.route("/rcp/usr/order/order-list", orderList);
        server.route("/rcp/usr/list-order", orderList);

        // an unpaid order is cancelled: it becomes invalid
        server.route("/rcp/usr/order/cancel-order", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject order = order(orders, r.param("ono", ""));
            if (order == null || !order.get("buyer").equals(user.get("tid"))
                    || !"NOT_PAY".equals(order.get("status").getAsString())) {
                return StubServer.envelope(1, "订单无法取消", null);
            }
            order.addProperty("status", "INVALID");
            return StubServer.ok(null);
        });

        final JsonArray answers = data.getAsJsonArray("answers");

        // the papers of a bank course, each with the user's answer records of it: their ids, the newest one's status
        server.route("/rcp/auth/bank/list-bank-paper", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject byCourse = data.getAsJsonObject("papers");
            JsonArray list = new JsonArray();
            for (JsonElement e : byCourse.has(r.param("cid", "")) ? byCourse.getAsJsonArray(r.param("cid")) : new JsonArray()) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.remove("groups");
                StringBuilder ids = new StringBuilder();
                String status = "";
                for (JsonElement a : answers) {
                    JsonObject rec = a.getAsJsonObject();
                    if (rec.get("uid").equals(user.get("tid")) && rec.get("paperId").equals(p.get("id"))) {
                        ids.append(ids.length() > 0 ? "," : "").append(rec.get("id").getAsInt());
                        status = rec.get("status").getAsString();
                    }
                }
                p.addProperty("answerIds", ids.toString());
                p.addProperty("a_status", status);
                list.add(p);
            }
            return StubServer.ok(list);
        });

        // a new answer record of a paper
        server.route("/ebs/usr/begin-answer", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject paper = paper(data, r.intParam("pId", 0));
            if (paper == null || paper.get("bankId").getAsInt() != r.intParam("bankId", 0)
                    || paper.get("p2bId").getAsInt() != r.intParam("p2bId", 0)) {
                return StubServer.envelope(1, "试卷不存在", null);
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("id", 7000 + answers.size() + 1);
            rec.add("uid", user.get("tid"));
            rec.add("paperId", paper.get("id"));
            rec.addProperty("status", "N");
            answers.add(rec);
            JsonObject o = new JsonObject();
            o.add("id", rec.get("id"));
            return StubServer.ok(o);
        });

        // a paper's questions, by group: numbered through the paper, their choices lettered A, B, ...
        server.route("/ebs/usr/get-paper", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject paper = paper(data, r.intParam("id", 0));
            if (paper == null || record(answers, user, r.intParam("aid", 0)) == null) {
                return StubServer.envelope(1, "试卷不存在", null);
            }
            JsonArray qParse = new JsonArray();
            int seq = 0;
            JsonArray groups = paper.getAsJsonArray("groups");
            for (int g = 0; g < groups.size(); g++) {
                JsonArray questions = new JsonArray();
                for (JsonElement e : groups.get(g).getAsJsonObject().getAsJsonArray("questions")) {
                    JsonObject q = e.getAsJsonObject();
                    seq++;
                    JsonObject o = new JsonObject();
                    o.add("id", q.get("id"));
                    o.addProperty("seq", String.valueOf(seq));
                    o.add("type", q.get("type"));
                    o.add("desc", q.get("desc"));
                    JsonArray options = new JsonArray();
                    JsonArray texts = q.has("options") ? q.getAsJsonArray("options") : new JsonArray();
                    for (int i = 0; i < texts.size(); i++) {
                        JsonObject op = new JsonObject();
                        op.addProperty("code", String.valueOf((char) ('A' + i)));
                        op.add("content", texts.get(i));
                        options.add(op);
                    }
                    o.add("options", options);
                    o.addProperty("p2qId", paper.get("id").getAsInt() * 100 + seq);
                    o.addProperty("qGrp", String.valueOf(g + 1));
                    questions.add(o);
                }
                JsonObject grp = new JsonObject();
                grp.add("name", groups.get(g).getAsJsonObject().get("name"));
                grp.add("questions", questions);
                qParse.add(grp);
            }
            JsonObject o = new JsonObject();
            o.add("name", paper.get("name"));
            o.add("qParse", qParse);
            return StubServer.ok(o);
        });

        // the record's marking: its status, each question's analysis with its right answer, and once marked the marked answers
        server.route("/ebs/usr/chk-analyze", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject rec = record(answers, user, r.intParam("aId", 0));
            if (rec == null) {
                return StubServer.envelope(1, "作答记录不存在", null);
            }
            JsonObject o = new JsonObject();
            o.add("status", rec.get("status"));
            o.addProperty("submitTime2", rec.has("submitTime") ? rec.get("submitTime").getAsLong() : 0);
            JsonArray analyze = new JsonArray(), marked = new JsonArray();
            boolean remarked = "REMARKED".equals(rec.get("status").getAsString());
            for (JsonObject q : questions(paper(data, rec.get("paperId").getAsInt()))) {
                JsonObject a = new JsonObject();
                a.add("id", q.get("id"));
                a.add("analyze", q.get("analyze"));
                JsonArray blanks = new JsonArray();
                for (JsonElement right : rightAnswers(q)) {
                    JsonObject c = new JsonObject();
                    c.add("content", right);
                    JsonArray one = new JsonArray();
                    one.add(c);
                    blanks.add(one);
                }
                a.addProperty("answer", blanks.toString());
                analyze.add(a);
                for (JsonElement e : remarked ? rec.getAsJsonArray("a") : new JsonArray()) {
                    JsonObject given = e.getAsJsonObject();
                    if (given.get("qId").equals(q.get("id"))) {
                        given = given.deepCopy();
                        JsonArray item = given.has("aItem") ? given.getAsJsonArray("aItem") : new JsonArray();
                        given.addProperty("right", item.size() == 0 ? -1 : item.equals(rightAnswers(q)) ? 1 : 0);
                        marked.add(given);
                    }
                }
            }
            o.add("analyze", analyze);
            o.add("answer", marked);
            return StubServer.ok(o);
        });

        // the answers saved on a record (null before any)
        server.route("/ebs/usr/answer-record", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject rec = record(answers, user, r.intParam("aId", 0));
            return rec == null ? StubServer.envelope(1, "作答记录不存在", null) : StubServer.ok(rec.get("a"));
        });

        // answers saved on a record not yet submitted, or submitted: then marked at once when all are choices
        StubServer.Route keep = r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject rec = record(answers, user, r.intParam("aId", 0));
            if (rec == null || !"N".equals(rec.get("status").getAsString())) {
                return StubServer.envelope(1, "试卷已提交", null);
            }
            rec.add("a", JsonParser.parseString(r.param("a", "[]")));
            if (r.path.endsWith("submit-answer")) {
                boolean choices = true;
                for (JsonObject q : questions(paper(data, rec.get("paperId").getAsInt()))) {
                    choices &= q.get("type").getAsInt() <= 30;
                }
                rec.addProperty("status", choices ? "REMARKED" : "REMARKING");
                rec.addProperty("submitTime", System.currentTimeMillis());
            }
            return StubServer.ok(rec.get("status"));
        };
        server.route("/ebs/usr/save-answer", keep);
        server.route("/ebs/usr/submit-answer", keep);

        // the questions of a bank's papers
        server.route("/ebs/auth/list-bank-question", r -> {
            if (tokens.get(r.param("token", "")) == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("papers").entrySet()) {
                for (JsonElement p : c.getValue().getAsJsonArray()) {
                    if (p.getAsJsonObject().get("bankId").getAsInt() == r.intParam("bankId", 0)) {
                        for (JsonObject q : questions(p.getAsJsonObject())) {
                            JsonObject o = new JsonObject();
                            o.add("id", q.get("id"));
                            o.add("desc", q.get("desc"));
                            list.add(o);
                        }
                    }
                }
            }
            return StubServer.ok(list);
        });
    }

    /** What the payment app is handed: Alipay's order text (AM), or the fields of a WeChat pay request (WM). */
    private static Object payment(JsonObject order, JsonObject course, String channel) {
        String ono = order.get("ono").getAsString();
        // Unlike a real WeChat app pay request, which carries appid, partnerid, package and a sign
        // besides these, this one has none of them, and its prepayid is the order number itself
        // rather than one WeChat issued.
        if ("WM".equals(channel)) {
            JsonObject wx = new JsonObject();
            wx.addProperty("ono", ono);
            wx.addProperty("prepayid", ono);
            wx.addProperty("noncestr", Integer.toHexString(ono.hashCode()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            return wx;
        }
        // Unlike a real Alipay mobile.securitypay.pay order text, which also carries partner,
        // seller_id, notify_url, sign and sign_type, this one has only the trade number, subject,
        // fee and the service fields, and nothing signs it.
        return "out_trade_no=\"" + ono + "\"&subject=\"" + course.get("name").getAsString() + "\"&total_fee=\""
                + String.format("%.2f", course.get("totalPrice").getAsFloat()) + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"";
    }

    /** An order as order-list gives it, with its course as its one item. */
    private static JsonObject item(JsonObject data, JsonObject order) {
        JsonObject course = KuxiaoRoutes.find(data, order.get("cid").getAsInt());
        JsonObject o = new JsonObject();
        for (String k : new String[] {"ono", "buyer", "seller", "status", "time"}) {
            o.add(k, order.get(k));
        }
        o.add("total_price", course.get("totalPrice"));
        o.addProperty("type", "course");
        o.addProperty("buyer_name", KuxiaoRoutes.name(data, order.get("buyer")));
        o.addProperty("seller_name", KuxiaoRoutes.name(data, order.get("seller")));
        JsonObject it = new JsonObject();
        it.add("name", course.get("name"));
        it.add("id", course.get("id"));
        it.add("type", course.get("courseType"));
        it.addProperty("img", "");
        it.addProperty("count", 1);
        it.add("price", course.get("totalPrice"));
        it.addProperty("bankid", course.has("bankId") ? course.get("bankId").getAsInt() : 0);
        JsonArray items = new JsonArray();
        items.add(it);
        o.add("items", items);
        return o;
    }

    /** The paper of that id, of any course. */
    private static JsonObject paper(JsonObject data, int id) {
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("papers").entrySet()) {
            for (JsonElement p : c.getValue().getAsJsonArray()) {
                if (p.getAsJsonObject().get("id").getAsInt() == id) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A paper's questions, in order. */
    private static List<JsonObject> questions(JsonObject paper) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement g : paper.getAsJsonArray("groups")) {
            for (JsonElement q : g.getAsJsonObject().getAsJsonArray("questions")) {
                all.add(q.getAsJsonObject());
            }
        }
        return all;
    }

    /** A question's right answer, as the user's answer gives it: a choice's letter (the letters of a multiple choice in one), or each blank's text. */
    private static JsonArray rightAnswers(JsonObject q) {
        if (q.get("answer").isJsonArray()) {
            return q.getAsJsonArray("answer");
        }
        JsonArray one = new JsonArray();
        one.add(q.get("answer"));
        return one;
    }

    /** The user's answer record of that id, or null. */
    private static JsonObject record(JsonArray answers, JsonObject user, int id) {
        for (JsonElement e : answers) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("id").getAsInt() == id && rec.get("uid").equals(user.get("tid"))) {
                return rec;
            }
        }
        return null;
    }

    private static JsonObject order(JsonArray orders, String ono) {
        for (JsonElement e : orders) {
            if (e.getAsJsonObject().get("ono").getAsString().equals(ono)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
