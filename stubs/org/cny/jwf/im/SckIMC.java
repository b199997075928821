package org.cny.jwf.im;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * REPLACEMENT for the maker's jwf IM library (not served by any registry), written from its callers: the IM socket
 * client. Its run() keeps one connection (see {@link NetwRunnable}); li/lo/sms/ur/mr send a command and wait for the
 * server's answer; messages the server pushes go to the {@link MsgListener}.
 */
public class SckIMC extends NetwRunnable {
    /** Hears the messages the server pushes. */
    public interface MsgListener {
        void onMsg(Msg m);
    }

    private static final Gson GSON = new Gson();
    private static final long TIMEOUT = 15000;
    private final MsgListener ml;
    private final AtomicInteger sid = new AtomicInteger();
    private final Map<Integer, BlockingQueue<JsonObject>> waiting = new ConcurrentHashMap<>();

    public SckIMC(EvnListener evn, MsgListener ml, String host, int port) {
        super(evn, host, port);
        this.ml = ml;
    }

    /** Logs the connection in: args ctype (20 user, 10 device), token, appkey. */
    public Con.Res li(Map<String, Object> args) throws Exception {
        return GSON.fromJson(call("li", GSON.toJsonTree(args).getAsJsonObject()), Con.Res.class);
    }

    /** Logs the connection's user out. */
    public Con.Res lo(Map<String, Object> args) throws Exception {
        return GSON.fromJson(call("lo", GSON.toJsonTree(args).getAsJsonObject()), Con.Res.class);
    }

    /** Sends a message of type t with content c to the receivers r; fails when the server refuses it. */
    public void sms(String[] r, int t, byte[] c) throws Exception {
        JsonObject a = new JsonObject();
        JsonArray rs = new JsonArray();
        for (String x : r) {
            rs.add(x);
        }
        a.add("r", rs);
        a.addProperty("t", t);
        a.add("c", GSON.toJsonTree(c));
        check(call("sms", a));
    }

    /** Asks the server to send again the messages this user has not marked read. */
    public void ur() throws Exception {
        check(call("ur", new JsonObject()));
    }

    /** Marks the messages ids ("i1,i2") of the conversation a as read. */
    public void mr(String a, String ids) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("a", a);
        o.addProperty("i", ids);
        check(call("mr", o));
    }

    private static void check(JsonObject res) throws Exception {
        int code = res.has("code") ? res.get("code").getAsInt() : -1;
        if (code != 0) {
            throw new Exception("IM command failed(" + code + "): " + (res.has("err") ? res.get("err").getAsString() : ""));
        }
    }

    /** Sends the command c with its arguments and waits for its answer. */
    protected JsonObject call(String c, JsonObject args) throws Exception {
        Netw n = nw;
        if (n == null) {
            throw new IOException("IM server not connected");
        }
        int id = sid.incrementAndGet();
        BlockingQueue<JsonObject> q = new ArrayBlockingQueue<>(1);
        waiting.put(id, q);
        try {
            args.addProperty("cmd", c);
            args.addProperty("sid", id);
            if (showLog) {
                System.out.println("imc -> " + args);
            }
            n.write(args);
            JsonObject res = q.poll(TIMEOUT, TimeUnit.MILLISECONDS);
            if (res == null) {
                throw new IOException("IM command " + c + " got no answer");
            }
            if (res.has("closed")) {
                throw new IOException("IM connection closed");
            }
            return res;
        } finally {
            waiting.remove(id);
        }
    }

    @Override
    protected void onFrame(JsonObject f) {
        if (f.has("sid")) {
            BlockingQueue<JsonObject> q = waiting.get(f.get("sid").getAsInt());
            if (q != null) {
                q.offer(f);
            }
        } else if ("m".equals(f.has("cmd") ? f.get("cmd").getAsString() : null)) {
            ml.onMsg(GSON.fromJson(f.get("m"), Msg.class));
        }
    }

    @Override
    protected void onClosed() {
        JsonObject closed = new JsonObject();
        closed.addProperty("closed", true);
        for (BlockingQueue<JsonObject> q : waiting.values()) {
            q.offer(closed);
        }
    }
}
