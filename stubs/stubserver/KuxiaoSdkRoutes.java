package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * STAND-IN SERVER, the endpoints of the servers P2's sdk talks to, on {@link StubServer}: the file server (/fs/: a
 * file's info, download and text render, page pictures, image upload, OSS roles and error reports), an OSS-shaped
 * object store (/&lt;bucket&gt;/: put and presigned get, with the STS keys the file server handed out), the places of
 * the search tags (/dms/), reports (/extra/), live courses and their appraisals (/course/, /appraise/) and the Cocos
 * resource packages (/cocos/). Data seeded from kuxiao.json ("files", "cities", "lives", "cocos"); every answer is
 * computed from the request and that data, and uploads, reports and appraisals are kept in memory.
 */
final class KuxiaoSdkRoutes {
    static final String BUCKET = "kuxiao-video";

    private KuxiaoSdkRoutes() {
    }

    /** A file of the file server: its info (fid, pub, name, type, status, pages) and its bytes. */
    static final class StoredFile {
        final JsonObject meta;
        final byte[] bytes;

        StoredFile(JsonObject meta, byte[] bytes) {
            this.meta = meta;
            this.bytes = bytes;
        }

        String ext() {
            String name = meta.get("name").getAsString();
            return name.substring(name.lastIndexOf('.') + 1);
        }
    }

    static void register(StubServer server, JsonObject data, final Map<String, JsonObject> tokens) {
        final Map<String, StoredFile> files = new ConcurrentHashMap<>();
        for (JsonElement e : data.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            files.put(f.get("fid").getAsString(),
                    new StoredFile(f, f.has("content") ? f.get("content").getAsString().getBytes(StandardCharsets.UTF_8) : new byte[0]));
        }
        // STS keys handed out (access key id -> {secret, token, expires}), objects of the bucket, uploads awaited
        final Map<String, JsonObject> sts = new ConcurrentHashMap<>();
        final Map<String, byte[]> objects = new ConcurrentHashMap<>();
        final Map<String, JsonObject> pending = new ConcurrentHashMap<>();
        final JsonArray errors = new JsonArray();
        final Map<String, JsonObject> reports = new ConcurrentHashMap<>();
        final Map<String, JsonObject> appraisals = new ConcurrentHashMap<>();
        final AtomicInteger uploads = new AtomicInteger();
        for (StoredFile f : files.values()) {
            if (f.meta.has("object")) {
                objects.put(f.meta.get("object").getAsString(), f.bytes);
            }
        }

        // a file's info, by its public name or its id
        server.route("/fs/pub/api/info", r -> {
            StoredFile f = r.param("fid") != null ? files.get(r.param("fid")) : null;
            for (StoredFile s : files.values()) {
                if (f == null && s.meta.get("pub").getAsString().equals(r.param("pub"))) {
                    f = s;
                }
            }
            if (f == null) {
                return StubServer.envelope(1, "没有这个文件", null);
            }
            JsonObject info = new JsonObject();
            for (String k : new String[] {"name", "type", "status"}) {
                info.add(k, f.meta.get(k));
            }
            info.addProperty("size", f.bytes.length);
            String base = "http://" + r.headers.get("host") + "/fs/pub/";
            if (f.meta.has("pages")) {
                JsonArray pics = new JsonArray();
                for (int i = 1; i <= f.meta.get("pages").getAsInt(); i++) {
                    pics.add(base + "page/" + f.meta.get("fid").getAsString() + "/" + i + ".png");
                }
                info.add("pics", pics);
            }
            if ("audio".equals(f.meta.get("type").getAsString())) {
                info.addProperty("url", base + f.meta.get("pub").getAsString() + "." + f.ext());
            }
            return StubServer.ok(info);
        });

        // a file's bytes by its public name (under pub/, or at the file server's root), and the pictures of a document's
        // pages
        server.route("/fs/*", r -> {
            String name = r.path.substring("/fs/".length()).replaceFirst("^pub/", "");
            if (name.startsWith("page/")) {
                String[] p = name.split("/");
                StoredFile f = files.get(p[1]);
                int page = Integer.parseInt(p[2].replace(".png", ""));
                if (f == null || !f.meta.has("pages") || page < 1 || page > f.meta.get("pages").getAsInt()) {
                    return new StubServer.Response(404, "text/plain", new byte[0]);
                }
                return new StubServer.Response(200, "image/png", pagePicture(page));
            }
            for (StoredFile f : files.values()) {
                if (name.equals(f.meta.get("pub").getAsString() + "." + f.ext())) {
                    return f.bytes;
                }
            }
            return new StubServer.Response(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
        });

        // a file's bytes for a signed-in user; type=mdview renders a text file as a page
        server.route("/fs/usr/api/dload", r -> {
            if (!tokens.containsKey(r.param("token", ""))) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            StoredFile f = files.get(r.param("fid", ""));
            if (f == null) {
                return new StubServer.Response(404, "text/plain", new byte[0]);
            }
            if ("mdview".equals(r.param("type"))) {
                String text = new String(f.bytes, StandardCharsets.UTF_8).replace("&", "&amp;").replace("<", "&lt;");
                return new StubServer.Response(200, "text/html; charset=utf-8",
                        ("<html><body><pre>" + text + "</pre></body></html>").getBytes(StandardCharsets.UTF_8));
            }
            StubServer.Response res = new StubServer.Response(200, "application/octet-stream", f.bytes);
            if ("1".equals(r.param("dl"))) {
                res.headers.put("Content-Disposition", "attachment; filename=\"" + f.meta.get("pub").getAsString() + "." + f.ext() + "\"");
            }
            return res;
        });

        // an upload (multipart, part "file", not empty): kept as a new public file, whose URL the reply gives
        server.route("/fs/Fsrv/srv/api/uload", r -> {
            if (!tokens.containsKey(r.param("token", KuxiaoImRoutes.textPart(r, "token")))) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            Object[] part = filePart(r);
            if (part == null || ((byte[]) part[1]).length == 0) {
                return StubServer.envelope(1, "没有文件", null);
            }
            String filename = (String) part[0];
            byte[] bytes = (byte[]) part[1];
            String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.') + 1) : "";
            String pub = "u" + uploads.incrementAndGet();
            JsonObject meta = new JsonObject();
            meta.addProperty("fid", newFid());
            meta.addProperty("pub", pub);
            meta.addProperty("name", filename);
            meta.addProperty("type", "other");
            meta.addProperty("status", "NONE");
            files.put(meta.get("fid").getAsString(), new StoredFile(meta, bytes));
            JsonObject o = StubServer.ok("http://" + r.headers.get("host") + "/fs/pub/" + pub + "." + ext);
            JsonObject base = new JsonObject();
            base.addProperty("path", "/pub/" + pub + "." + ext);
            base.addProperty("pub", pub);
            base.add("id", meta.get("fid"));
            base.addProperty("size", bytes.length);
            base.addProperty("filename", filename);
            base.addProperty("exec", ext);
            o.add("base", base);
            // as the IM's upload (FInfo) reads it too
            o.add("url", o.get("data"));
            o.addProperty("name", filename);
            o.addProperty("size", bytes.length);
            return o;
        });

        // the STS role for a video upload to the bucket: new ids and object keys for the files named
        server.route("/fs/usr/api/getUploadRole", r -> {
            if (!tokens.containsKey(r.param("token", ""))) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject d = new JsonObject();
            d.add("credentials", issue(sts));
            d.addProperty("endpoint", "http://" + hostAddress(r));
            d.addProperty("bucket", BUCKET);
            JsonArray fids = new JsonArray();
            JsonArray keys = new JsonArray();
            for (JsonElement n : JsonParser.parseString(r.param("fileNames", "[]")).getAsJsonArray()) {
                String fid = newFid();
                String name = n.getAsString();
                String key = "video/" + fid + name.substring(name.lastIndexOf('.'));
                fids.add(fid);
                keys.add(key);
                JsonObject meta = new JsonObject();
                meta.addProperty("fid", fid);
                meta.addProperty("pub", fid);
                meta.addProperty("name", name);
                meta.addProperty("type", "video");
                meta.addProperty("status", "DONE");
                meta.addProperty("object", key);
                pending.put(key, meta);
            }
            d.add("fids", fids);
            d.add("videoKey", keys);
            return StubServer.ok(d);
        });

        // the STS role to read a video of the bucket: where its object lies
        server.route("/fs/usr/api/getVideoSTS", r -> {
            if (!tokens.containsKey(r.param("token", ""))) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            StoredFile f = files.get(r.param("fid", ""));
            if (f == null || !f.meta.has("object")) {
                return StubServer.envelope(1, "没有这个视频", null);
            }
            String host = hostAddress(r);
            JsonObject infoes = new JsonObject();
            infoes.addProperty("protocol", "http://");
            infoes.addProperty("locatin", host.substring(0, host.indexOf('.')));
            infoes.addProperty("domain", host.substring(host.indexOf('.') + 1));
            infoes.addProperty("bucket", BUCKET);
            infoes.add("object", f.meta.get("object"));
            JsonObject d = new JsonObject();
            d.add("credentials", issue(sts));
            d.add("infoes", infoes);
            return StubServer.ok(d);
        });

        server.route("/fs/usr/api/storeError", r -> {
            errors.add(JsonParser.parseString(r.bodyText()));
            return StubServer.ok(errors.size());
        });

        // the OSS-shaped store: PUT of an object (path-style), GET by a presigned URL; both with handed-out keys
        server.route("/" + BUCKET + "/*", r -> {
            String key = r.path.substring(BUCKET.length() + 2);
            if ("PUT".equals(r.method)) {
                String auth = r.headers.getOrDefault("authorization", "");
                // Only the access key id, between "OSS " and the colon of the Authorization
                // header, is read here. The signature after the colon is never checked, unlike
                // OSS, which recomputes the HMAC-SHA1 signature over the request and rejects a
                // mismatch with SignatureDoesNotMatch.
                JsonObject k = auth.startsWith("OSS ") ? sts.get(auth.substring(4, auth.indexOf(':'))) : null;
                // The STS key's expiration is never compared with the clock, here or on GET,
                // whereas OSS refuses a request made with an STS token that has expired.
                if (k == null || !k.get("securityToken").getAsString().equals(r.headers.get("x-oss-security-token"))) {
                    return ossError(403, "InvalidAccessKeyId", "The access key or token was not handed out here.");
                }
                objects.put(key, r.body);
                JsonObject meta = pending.remove(key);
                if (meta != null) {
                    files.put(meta.get("fid").getAsString(), new StoredFile(meta, r.body));
                }
                StubServer.Response res = new StubServer.Response(200, "application/xml", new byte[0]);
                // The ETag here is the hexadecimal Java array hash of the body, unlike OSS, whose
                // ETag for a simple PUT is the MD5 of the content in upper-case hexadecimal.
                res.headers.put("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(r.body)) + "\"");
                res.headers.put("x-oss-request-id", UUID.randomUUID().toString());
                return res;
            }
            // A presigned GET is accepted on its OSSAccessKeyId, security-token and Expires
            // parameters alone; the Signature parameter is ignored, whereas OSS verifies it
            // against the request.
            JsonObject k = sts.get(r.param("OSSAccessKeyId", ""));
            if (k == null || !k.get("securityToken").getAsString().equals(r.param("security-token"))
                    || Long.parseLong(r.param("Expires", "0")) * 1000 < System.currentTimeMillis()) {
                return ossError(403, "AccessDenied", "The URL is not signed with keys handed out here, or it expired.");
            }
            byte[] bytes = objects.get(key);
            return bytes != null ? new StubServer.Response(200, "application/octet-stream", bytes)
                    : ossError(404, "NoSuchKey", "The specified key does not exist.");
        });

        // the places of the search tags: the country with its provinces, each province's cities, each city's districts
        server.route("/dms/pub/api/loadSearchTags", r -> {
            JsonObject cities = data.getAsJsonObject("cities");
            JsonArray provinces = new JsonArray();
            provinces.add("全国");
            JsonObject level2 = new JsonObject();
            JsonObject level3 = new JsonObject();
            for (Map.Entry<String, JsonElement> p : cities.entrySet()) {
                provinces.add(p.getKey());
                JsonArray cs = new JsonArray();
                cs.add("全部");
                for (Map.Entry<String, JsonElement> c : p.getValue().getAsJsonObject().entrySet()) {
                    cs.add(c.getKey());
                    JsonArray ds = new JsonArray();
                    ds.add("全部");
                    ds.addAll(c.getValue().getAsJsonArray());
                    level3.add(p.getKey() + "@" + c.getKey(), place(c.getKey(), p.getKey(), ds));
                }
                level2.add(p.getKey(), place(p.getKey(), null, cs));
            }
            JsonArray level1 = new JsonArray();
            level1.add(place("全国", null, provinces));
            JsonObject d = new JsonObject();
            d.add("level1", level1);
            d.add("level2", level2);
            d.add("level3", level3);
            return StubServer.ok(d);
        });

        // a report: 0 kept, 1001 this user reported it already, 1002 it is reported already and being processed
        server.route("/extra/usr/api/reportInfo", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            String target = r.param("type", "") + ":" + r.param("tid", "") + ":" + r.param("ext", "");
            JsonObject report = reports.get(target);
            if (report != null) {
                return StubServer.envelope(report.get("users").getAsJsonArray().contains(user.get("tid")) ? 1001 : 1002, "", null);
            }
            report = new JsonObject();
            report.addProperty("text", r.param("text"));
            report.addProperty("host", r.param("host"));
            report.add("users", new JsonArray());
            report.getAsJsonArray("users").add(user.get("tid"));
            reports.put(target, report);
            return StubServer.ok(reports.size());
        });

        // a live course: its state and the stream (on this machine's host)
        server.route("/course/usr/api/liveInfo", r -> {
            if (!tokens.containsKey(r.param("token", ""))) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            for (JsonElement e : data.getAsJsonArray("lives")) {
                JsonObject live = e.getAsJsonObject();
                if (live.get("id").getAsString().equals(r.param("id"))) {
                    JsonObject d = new JsonObject();
                    d.add("status", live.get("status"));
                    String host = r.headers.get("host");
                    d.addProperty("attendeeJoinURL", "rtmp://" + host.substring(0, host.indexOf(':')) + "/live/" + live.get("id").getAsString());
                    return StubServer.ok(d);
                }
            }
            return StubServer.envelope(1, "没有这个直播", null);
        });

        // the user's appraisal of a live, and keeping (or changing) it
        server.route("/appraise/usr/api/listAppraise", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            JsonObject app = appraisals.get(user.get("tid") + ":" + r.param("type") + ":" + r.param("tid"));
            JsonArray apps = new JsonArray();
            if (app != null) {
                apps.add(app);
            }
            JsonObject d = new JsonObject();
            d.add("apps", apps);
            return StubServer.ok(d);
        });
        server.route("/appraise/usr/api/appraise", r -> {
            JsonObject user = tokens.get(r.param("token", ""));
            if (user == null) {
                return StubServer.envelope(301, "请重新登录", null);
            }
            String key = user.get("tid") + ":" + r.param("type") + ":" + r.param("tid");
            JsonObject app = new JsonObject();
            app.addProperty("id", r.param("id", UUID.randomUUID().toString()));
            JsonObject scores = new JsonObject();
            scores.addProperty("vote", r.intParam("vote", 0));
            app.add("scores", scores);
            JsonObject content = new JsonObject();
            content.addProperty("cid", r.param("cid", UUID.randomUUID().toString()));
            content.addProperty("text", r.param("text", ""));
            content.add("uid", user.get("tid"));
            app.add("contents", new JsonArray());
            app.getAsJsonArray("contents").add(content);
            appraisals.put(key, app);
            return StubServer.ok(app);
        });

        // the Cocos resource packages: the versions, and each package (version v of id) as a zip of its files
        server.route("/cocos/base_android.json", r -> {
            JsonObject versions = new JsonObject();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("cocos").entrySet()) {
                JsonObject v = new JsonObject();
                v.add("version", e.getValue().getAsJsonObject().get("version"));
                versions.add(e.getKey(), v);
            }
            return versions;
        });
        server.route("/cocos/res_android/*", r -> {
            String[] p = r.path.substring("/cocos/res_android/".length()).split("/");
            JsonObject res = data.getAsJsonObject("cocos").getAsJsonObject(p[0]);
            if (res == null || p.length != 3 || !p[2].equals(p[0] + p[1] + ".zip")
                    || Integer.parseInt(p[1]) > res.get("version").getAsInt()) {
                return new StubServer.Response(404, "text/plain", new byte[0]);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, JsonElement> f : res.getAsJsonObject("files").entrySet()) {
                    zip.putNextEntry(new ZipEntry(f.getKey()));
                    zip.write((f.getValue().getAsString() + "\nversion " + p[1]).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return new StubServer.Response(200, "application/zip", out.toByteArray());
        });
    }

    /** A new file id: 24 hexadecimal digits. */
    static String newFid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** New STS keys, kept for an hour. */
    static JsonObject issue(Map<String, JsonObject> sts) {
        JsonObject c = new JsonObject();
        c.addProperty("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        c.addProperty("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        c.addProperty("securityToken", UUID.randomUUID().toString());
        c.addProperty("expiration", System.currentTimeMillis() + 3600 * 1000);
        sts.put(c.get("accessKeyId").getAsString(), c);
        return c;
    }

    /** This server as the asker reached it, by address (host:port): the OSS SDK addresses a bucket by path there. */
    static String hostAddress(StubServer.Request r) throws IOException {
        String host = r.headers.get("host");
        int colon = host.lastIndexOf(':');
        return InetAddress.getByName(host.substring(0, colon)).getHostAddress() + host.substring(colon);
    }

    static JsonObject place(String name, String parent, JsonArray tags) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        if (parent != null) {
            o.addProperty("parent", parent);
        }
        o.add("tags", tags);
        return o;
    }

    /** A page of a document: a white picture with as many grey bars as the page's number. */
    static byte[] pagePicture(int page) throws IOException {
        BufferedImage img = new BufferedImage(200, 280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 280);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < page; i++) {
            g.fillRect(20, 20 + i * 30, 160, 16);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static StubServer.Response ossError(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>";
        return new StubServer.Response(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The part "file" of a multipart body: its file name and bytes, or null when there is none. */
    static Object[] filePart(StubServer.Request r) {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) {
            return null;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (int at = body.indexOf(boundary); at >= 0; ) {
            int next = body.indexOf(boundary, at + boundary.length());
            if (next < 0) {
                break;
            }
            String part = body.substring(at + boundary.length(), next);
            int headEnd = part.indexOf("\r\n\r\n");
            String head = headEnd < 0 ? "" : part.substring(0, headEnd);
            int fn = head.indexOf("filename=\"");
            if (head.contains("name=\"file\"") && fn >= 0) {
                String filename = new String(head.substring(fn + 10, head.indexOf('"', fn + 10)).getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8);
                byte[] bytes = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                return new Object[] {filename, bytes};
            }
            at = next;
        }
        return null;
    }
}
