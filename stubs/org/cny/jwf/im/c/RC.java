package org.cny.jwf.im.c;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.Netw;

import java.io.IOException;

/**
 * REPLACEMENT for the maker's jwf IM library, written from its callers: a raw IM client for tests, one blocking
 * connection that sends a command and reads up to its answer (messages pushed meanwhile are skipped).
 */
public class RC {
    private final Netw nw;
    private int sid;

    public RC(String host, int port) throws IOException {
        nw = new Netw(host, port, 10000);
    }

    /** Logs in with the connection type ctype ("20" user) and a token. */
    public Con.Res li(String ctype, String token) throws IOException {
        JsonObject a = new JsonObject();
        a.addProperty("ctype", Integer.parseInt(ctype));
        a.addProperty("token", token);
        return new Gson().fromJson(call("li", a), Con.Res.class);
    }

    /** Sends the text c as a message of type t to r. */
    public Con.Res sms(String r, int t, String c) throws IOException {
        JsonObject a = new JsonObject();
        JsonArray rs = new JsonArray();
        rs.add(r);
        a.add("r", rs);
        a.addProperty("t", t);
        a.add("c", new Gson().toJsonTree(c.getBytes("UTF-8")));
        return new Gson().fromJson(call("sms", a), Con.Res.class);
    }

    public void close() {
        nw.close();
    }

    private JsonObject call(String c, JsonObject a) throws IOException {
        a.addProperty("cmd", c);
        a.addProperty("sid", ++sid);
        nw.write(a);
        for (JsonObject f; (f = nw.read()) != null; ) {
            if (f.has("sid") && f.get("sid").getAsInt() == sid) {
                return f;
            }
        }
        throw new IOException("IM connection closed");
    }
}
