package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * STAND-IN SERVER, not the programs' real servers: one small HTTP server on the JDK's HttpServer, bound to
 * 127.0.0.1:{@link #PORT}, that the start runners and the tests run in-process. Each program's endpoints are
 * registered by its own class ({@link AikexueRoutes}, {@link KuxiaoRoutes}) and answer from data held in memory,
 * seeded from a small data file in stubs/stubserver/.
 */
public final class StubServer {
    /** The port the programs' settings name (P1's "local" domain set, P2's dy_config settings). */
    public static final int PORT = 18181;
    public static final String BASE = "http://localhost:" + PORT + "/";
    /** The port of P2's IM relay ({@link ImRelay}), which P2's dy_config "port" setting names. */
    public static final int IM_PORT = 18182;

    private static StubServer running;

    /**
     * The SMS codes the stand-in "sent", by phone number (the last one each): what a user reads on that phone. No text
     * message leaves this machine.
     */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    final Gson gson = new Gson();

    /** One endpoint: returns a String, a byte[] or a JSON value (sent as JSON), or a full {@link Response}. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** What a route gets: the method, the path, the query and form parameters, and the raw body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A reply with its own status, type or headers. */
    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server once per process, with both programs' endpoints and fresh data. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            AikexueRoutes.register(running);
            KuxiaoRoutes.register(running);
            KuxiaoImRoutes.register(running);
            running.http.start();
        }
        return running;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Reads a data file of stubs/stubserver/ (the tests and runners start in the project folder). */
    public static JsonObject loadData(String name) throws IOException {
        File file = new File("stubs/stubserver/" + name);
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The usual envelope: {"code":code,"msg":msg,"data":data}. */
    public static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data != null) {
            o.add("data", running.gson.toJsonTree(data));
        }
        return o;
    }

    public static JsonObject ok(Object data) {
        return envelope(0, "", data);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            // a doubled slash (a base that ends with "/" joined to a path that starts with one) names the same path
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().replaceAll("/{2,}", "/"), body);
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            String type = request.headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(request.bodyText(), request.params);
            }
            Route route = routes.get(request.path);
            // a route registered as "/dir/*" takes every path under /dir/ that has no route of its own
            for (int i = request.path.lastIndexOf('/'); route == null && i >= 0; i = request.path.lastIndexOf('/', i - 1)) {
                route = routes.get(request.path.substring(0, i + 1) + "*");
            }
            Response response;
            if (route == null) {
                response = new Response(404, "text/plain", ("no endpoint " + request.path).getBytes(StandardCharsets.UTF_8));
            } else {
                response = toResponse(route.handle(request));
            }
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", response.type);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, msg.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(msg);
            }
        } finally {
            exchange.close();
        }
    }

    private Response toResponse(Object result) {
        if (result instanceof Response) return (Response) result;
        if (result instanceof byte[]) return new Response(200, "application/octet-stream", (byte[]) result);
        if (result instanceof String) {
            return new Response(200, "text/plain; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
        }
        String json = result instanceof JsonElement ? result.toString() : gson.toJson(result);
        return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
