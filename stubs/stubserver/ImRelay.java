package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * STAND-IN SERVER, P2's IM relay (not the real IM server): a socket server on 127.0.0.1:{@link #PORT} (the port
 * P2's dy_config "port" setting names). It speaks the frames of the jwf client (one JSON object a line): li logs a
 * connection in by a token the stand-in issued, lo logs it out, sms stores a message for each receiver (a user, or
 * every other member of a group) and forwards it to their connections, ur sends a user's unread messages again
 * in the order they were sent,
 * mr marks them read. Messages are kept in memory until marked read. Beside it the IM host answers HTTP on
 * 127.0.0.1:{@link #HTTP_PORT} (what P2's server switch probes as "http://" + host): where the relay listens and how
 * many users are logged in.
 */
final class ImRelay {
    static final int PORT = StubServer.IM_PORT;
    static final int HTTP_PORT = 80;
    private final ServerSocket server;
    private final Function<String, String> userOfToken;
    private final Function<String, Collection<String>> membersOf;
    private final AtomicLong seq = new AtomicLong();
    private final Map<String, List<Conn>> online = new ConcurrentHashMap<>();
    /** Per user id, the messages not yet marked read, by message id. */
    private final Map<String, Map<String, JsonObject>> unread = new ConcurrentHashMap<>();

    /** userOfToken: the IM id ("U-n") of a token, or null; membersOf: the member ids of a group id ("G-n"). */
    ImRelay(Function<String, String> userOfToken, Function<String, Collection<String>> membersOf) throws IOException {
        this.userOfToken = userOfToken;
        this.membersOf = membersOf;
        server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "im-relay");
        t.setDaemon(true);
        t.start();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
            http.createContext("/", this::host);
            http.start();
        } catch (IOException e) {
            System.err.println("the IM host's HTTP port " + HTTP_PORT + " can't be bound here: " + e);
        }
    }

    /** The IM host's page ("/", no other): the relay's host and port and how many users are logged in. */
    private void host(HttpExchange x) throws IOException {
        if (!"/".equals(x.getRequestURI().getPath())) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("host", x.getLocalAddress().getAddress().getHostAddress());
        d.addProperty("port", PORT);
        d.addProperty("online", online.values().stream().filter(l -> !l.isEmpty()).count());
        byte[] b = StubServer.ok(d).toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    private void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(new Conn(s), "im-relay-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Stores the message from s (type t, content c: a JSON array of bytes) for to, and forwards it. */
    JsonObject send(String s, String to, int t, JsonElement c) {
        List<String> receivers = new ArrayList<>();
        if (to.startsWith("G-")) {
            for (String m : membersOf.apply(to)) {
                if (!m.equals(s)) {
                    receivers.add(m);
                }
            }
        } else {
            receivers.add(to);
        }
        JsonObject m = new JsonObject();
        m.addProperty("i", "M-" + seq.incrementAndGet());
        m.addProperty("s", s);
        JsonArray r = new JsonArray();
        r.add(to);
        m.add("r", r);
        m.addProperty("a", to);
        m.addProperty("t", t);
        m.add("c", c);
        m.addProperty("time", System.currentTimeMillis());
        for (String u : receivers) {
            unread.computeIfAbsent(u, k -> new ConcurrentHashMap<>()).put(m.get("i").getAsString(), m);
            push(u, m);
        }
        return m;
    }

    /** A text as the bytes the client's messages carry. */
    static JsonElement bytes(String text) {
        return new Gson().toJsonTree(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Whether the user has a connection logged in. */
    boolean isOnline(String uid) {
        List<Conn> l = online.get(uid);
        return l != null && !l.isEmpty();
    }

    private void push(String uid, JsonObject m) {
        JsonObject f = new JsonObject();
        f.addProperty("cmd", "m");
        f.add("m", m);
        for (Conn c : online.getOrDefault(uid, new ArrayList<>())) {
            c.write(f);
        }
    }

    private final class Conn implements Runnable {
        private final Socket sck;
        private Writer out;
        private String uid;

        Conn(Socket sck) {
            this.sck = sck;
        }

        synchronized void write(JsonObject f) {
            try {
                out.write(f.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(sck.getInputStream(), StandardCharsets.UTF_8))) {
                out = new OutputStreamWriter(sck.getOutputStream(), StandardCharsets.UTF_8);
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        write(handle(JsonParser.parseString(line).getAsJsonObject()));
                    }
                }
            } catch (IOException e) {
                // the connection is gone
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        private JsonObject handle(JsonObject f) {
            JsonObject res = new JsonObject();
            res.add("sid", f.get("sid"));
            String c = f.has("cmd") ? f.get("cmd").getAsString() : "";
            if ("li".equals(c)) {
                String token = f.has("token") && !f.get("token").isJsonNull() ? f.get("token").getAsString() : "";
                String u = userOfToken.apply(token);
                if (u == null) {
                    return fail(res, 301, "token not valid");
                }
                logout();
                uid = u;
                online.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(this);
                JsonObject con = new JsonObject();
                con.addProperty("token", token);
                res.add("res", con);
            } else if ("lo".equals(c)) {
                logout();
            } else if (uid == null) {
                return fail(res, 401, "not logged in");
            } else if ("sms".equals(c)) {
                JsonObject sent = null;
                for (JsonElement r : f.getAsJsonArray("r")) {
                    sent = send(uid, r.getAsString(), f.get("t").getAsInt(), f.get("c"));
                }
                res.add("res", sent);
            } else if ("ur".equals(c)) {
                List<JsonObject> mine = new ArrayList<>(unread.getOrDefault(uid, new ConcurrentHashMap<>()).values());
                mine.sort(Comparator.comparingLong(m -> Long.parseLong(m.get("i").getAsString().substring(2))));
                for (JsonObject m : mine) {
                    JsonObject p = new JsonObject();
                    p.addProperty("cmd", "m");
                    p.add("m", m);
                    write(p);
                }
            } else if ("mr".equals(c)) {
                Map<String, JsonObject> mine = unread.getOrDefault(uid, new ConcurrentHashMap<>());
                for (String i : f.get("i").getAsString().split(",")) {
                    mine.remove(i.trim());
                }
            } else {
                return fail(res, 404, "unknown command " + c);
            }
            res.addProperty("code", 0);
            return res;
        }

        private JsonObject fail(JsonObject res, int code, String err) {
            res.addProperty("code", code);
            res.addProperty("err", err);
            return res;
        }

        private void logout() {
            if (uid != null) {
                List<Conn> l = online.get(uid);
                if (l != null) {
                    l.remove(this);
                }
                uid = null;
            }
        }

        private void close() {
            logout();
            try {
                sck.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }
}
