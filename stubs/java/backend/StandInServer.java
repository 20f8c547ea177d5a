// A stand-in for the app's backend, for runs and tests on this machine: serves the ApiService paths and the upgrade paths from seed data and an in-memory store.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * Start with {@link #start(int)} (0 = any free port) and point the app's PREF_BASE_URL at {@link #baseUrl()}.
 * Answers use the app's envelope {ret,msg,systemTime,result}; the upgrade paths use {code,msg,data}.
 * Seed data (lists, templates, prices, codes) comes from stubs/data/seed.json (or -Dbackend.data=DIR),
 * its files are served under /files/, and uploads are kept in memory and served under /files/u/.
 */
public final class StandInServer {
    /** Works a non-VIP user may keep; design/v2/save answers 40101 beyond it. */
    public static final int WORKS_LIMIT = 50;
    public static final int RET_OK = 0, RET_FAIL = 1, RET_TOKEN_INVALID = 41000, RET_VIP_LIMIT = 40101;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Route { Object run(Req r) throws Exception; }

    /** An answer with a non-zero ret. */
    static final class Fail extends RuntimeException {
        final int ret;
        Fail(int ret, String msg) { super(msg); this.ret = ret; }
    }

    /** A body written as it is (files, the upgrade envelope, pages). */
    static final class Raw {
        final byte[] bytes; final String type; final int status;
        Raw(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    static final class Part { String name, fileName; byte[] data; }

    static final class User {
        long id; String phone, email, password, ua, source = "phone", invitedBy;
        boolean visitor; long vipExpire; int forever;
        final Map<String, Object> info = new LinkedHashMap<>();   // userName, userImg, sex, userAge, userDesc
        final Map<String, Object> profile = new LinkedHashMap<>(); // UserBusinessInfo fields
        final Map<String, Integer> quota = new LinkedHashMap<>();
        final Map<String, JsonObject> collects = new LinkedHashMap<>();
        final List<String> binds = new ArrayList<>();
        boolean vip() { return forever == 1 || vipExpire > System.currentTimeMillis(); }
    }

    /** An AI task: the first poll answers processing, later polls answer done. */
    static final class Task { String id, kind; long userId; int polls; final Map<String, String> in = new HashMap<>(); }

    final class Req {
        final String method, path; final HttpExchange ex;
        final Map<String, String> p = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();
        String body = "";
        Req(HttpExchange ex, String path) { this.ex = ex; this.path = path; this.method = ex.getRequestMethod(); }
        String s(String k) { return p.get(k); }
        String s(String k, String d) { String v = p.get(k); return v == null ? d : v; }
        long l(String k) { try { return Long.parseLong(s(k, "0").trim()); } catch (NumberFormatException e) { return 0; } }
        int i(String k) { return (int) l(k); }
        float f(String k) { try { return Float.parseFloat(s(k, "0")); } catch (NumberFormatException e) { return 0; } }
        Part file(String k) { List<Part> l = files.get(k); return l == null || l.isEmpty() ? null : l.get(0); }
        User userOrNull() { String t = ex.getRequestHeaders().getFirst("token"); return t == null ? null : tokens.get(t); }
        User user() { User u = userOrNull(); if (u == null) throw new Fail(RET_TOKEN_INVALID, "token invalid, please log in"); return u; }
    }

    final HttpServer http;
    final Path data;
    final String root;
    final JsonObject seed;
    final Map<String, Route> routes = new HashMap<>();
    final Random random = new Random();
    long nextId = 100000;
    final Map<String, User> tokens = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, String[]> validations = new LinkedHashMap<>(); // validateId -> {phone|email, code}
    final Map<String, byte[]> uploads = new HashMap<>();     // name under /files/u/
    final Map<Long, JsonObject> works = new LinkedHashMap<>();
    final Map<String, Task> tasks = new HashMap<>();
    final Map<String, Long> chats = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, Long> usedCdkeys = new HashMap<>();
    final Map<String, Long> inviteCodes = new HashMap<>();
    final Map<String, long[]> h5Codes = new HashMap<>(); // code -> {userId, templateId}, issued by yqx/getDesignUrl
    final Map<String, List<String>> uuidImages = new HashMap<>(); // uuid -> uploaded image URLs
    final Map<Long, JsonObject> videos = new LinkedHashMap<>();
    final Map<Long, JsonObject> portraits = new LinkedHashMap<>();
    final Map<String, Integer> polls = new HashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>(), reports = new ArrayList<>();
    final Map<String, Integer> upgradeConfirms = new HashMap<>();

    private StandInServer(int port, Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        seed = (JsonObject) urls(JsonParser.parseString(new String(Files.readAllBytes(data.resolve("seed.json")), StandardCharsets.UTF_8)));
        routes();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, run -> { Thread th = new Thread(run, "stand-in-backend"); th.setDaemon(true); return th; }));
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("backend.data", "stubs/data")));
    }

    public static StandInServer start(int port, Path dataDir) throws IOException { return new StandInServer(port, dataDir); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return root + "api/"; }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    /** The code last issued for a phone number or email by user/getValidateCode (it would go out by SMS or mail). */
    public synchronized String lastValidateCode(String phoneOrEmail) {
        String code = null;
        for (String[] v : validations.values()) if (v[0].equals(phoneOrEmail)) code = v[1];
        return code;
    }

    /** The order last made by order/wxUnifiedOrder or order/aliUnifiedOrder (channel, amount, status), as the payment provider sees it. */
    public synchronized JsonObject lastOrder() {
        JsonObject last = null;
        for (JsonObject o : orders.values()) last = o;
        return last;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Paths.get(args.length > 1 ? args[1] : System.getProperty("backend.data", "stubs/data")));
        System.out.println(s.baseUrl());
    }

    // ------------------------------------------------------------------ plumbing

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        int ret = RET_OK; String msg = "success";
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req(ex, path);
            readParams(r);
            if (path.startsWith("/files/")) synchronized (this) { out = file(path.substring(7)); }
            else if (path.equals("/h5/design") && "POST".equals(r.method)) synchronized (this) { out = h5Save(r); }
            else if (path.startsWith("/h5/")) out = new Raw(200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(4)
                    + "</h1><p>" + esc(String.valueOf(ex.getRequestURI().getQuery())) + "</p>" + (path.equals("/h5/design") ? "<form method=\"post\"><button>Save</button></form>" : "")
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
            else {
                String key = path.replaceFirst("^/(api/)+", "");
                if (path.matches("^/(api/)*upgrade/.*")) key = "upgrade/" + path.replaceFirst("^.*/upgrade/", "");
                Route route = routes.get(key);
                if (route == null) { out = new Raw(404, "application/json", envelope(404, "no such path: " + path, null)); }
                else synchronized (this) { out = route.run(r); }
            }
        } catch (Fail f) { ret = f.ret; msg = f.getMessage(); out = null;
        } catch (Exception e) { ret = 500; msg = String.valueOf(e); out = null; e.printStackTrace(); }
        Raw raw = out instanceof Raw ? (Raw) out : new Raw(200, "application/json; charset=utf-8", envelope(ret, msg, out));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        boolean head = "HEAD".equals(ex.getRequestMethod()); // a HEAD answer names the length and has no body
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(raw.bytes.length));
        ex.sendResponseHeaders(raw.status, head || raw.bytes.length == 0 ? -1 : raw.bytes.length);
        if (!head) ex.getResponseBody().write(raw.bytes);
        ex.close();
    }

    static byte[] envelope(int ret, String msg, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret); m.put("msg", msg); m.put("systemTime", System.currentTimeMillis()); m.put("result", result);
        return GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;"); }

    /** Query, urlencoded form, multipart form and JSON body into r.p / r.files. */
    private static void readParams(Req r) throws IOException {
        parseForm(r.ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = r.ex.getRequestBody().readAllBytes();
        String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            byte[] boundary = ("--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int start = pos + boundary.length + 2, end = indexOf(body, boundary, start);
                if (end < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                part.fileName = head.contains("filename=\"") ? head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
                part.data = Arrays.copyOfRange(body, headEnd + 4, end - 2);
                if (part.fileName == null) r.p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                else r.files.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part);
                pos = end;
            }
        } else {
            r.body = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(r.body, r.p);
            else if (r.body.trim().startsWith("{")) {
                JsonObject o = JsonParser.parseString(r.body).getAsJsonObject();
                for (String k : o.keySet()) if (o.get(k).isJsonPrimitive()) r.p.putIfAbsent(k, o.get(k).getAsString());
            }
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Seed strings "@/x" become file URLs and "@@/x" server URLs. */
    private JsonElement urls(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(urls(en.getValue()));
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, urls(a.get(i))); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("@@/")) return new JsonPrimitive(root + s.substring(3));
            if (s.startsWith("@/")) return new JsonPrimitive(root + "files/" + s.substring(2));
        }
        return e;
    }

    private Object file(String name) throws IOException {
        byte[] b = name.startsWith("u/") ? uploads.get(name.substring(2)) : null;
        Path f = data.resolve("files").resolve(name).normalize();
        if (b == null && f.startsWith(data.resolve("files")) && Files.isRegularFile(f)) b = Files.readAllBytes(f);
        if (b == null && name.endsWith(".ttf")) // the editor asks for a missing font at its design's image domain, as <psdTypefaceName>.ttf
            for (JsonObject t : seedList("typefaces"))
                if (("/" + name).endsWith("/" + str(t, "psdTypefaceName") + ".ttf") && !name.equals(str(t, "fileUrl").replace(root + "files/", ""))) b = bytesOf(str(t, "fileUrl"));
        if (b == null) return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "svg", "image/svg+xml", "json", "application/json",
                "ttf", "font/ttf", "mp4", "video/mp4", "zip", "application/zip").getOrDefault(ext, "application/octet-stream");
        return new Raw(200, type, b);
    }

    /** Keeps bytes and returns their URL under /files/u/. */
    String keep(String name, byte[] bytes) {
        String key = (nextId++) + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(key, bytes);
        return root + "files/u/" + key;
    }

    String keep(Part part) { return part == null ? null : keep(part.fileName.isEmpty() ? part.name : part.fileName, part.data); }

    /** Bytes behind a URL this server handed out, or null. */
    byte[] bytesOf(String url) throws IOException {
        if (url == null || !url.startsWith(root + "files/")) return null;
        Object o = file(url.substring((root + "files/").length()).replaceFirst("\\?.*", ""));
        return ((Raw) o).status == 200 ? ((Raw) o).bytes : null;
    }

    /** Width and height of a PNG or JPEG, {512, 512} when unknown. */
    static int[] size(byte[] b) {
        if (b != null && b.length > 24 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            ByteBuffer bb = ByteBuffer.wrap(b); return new int[]{bb.getInt(16), bb.getInt(20)};
        }
        for (int i = 2; b != null && i + 9 < b.length; ) {
            if ((b[i] & 0xFF) != 0xFF) break;
            int marker = b[i + 1] & 0xFF, len = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xC3) return new int[]{((b[i + 7] & 0xFF) << 8) | (b[i + 8] & 0xFF), ((b[i + 5] & 0xFF) << 8) | (b[i + 6] & 0xFF)};
            i += 2 + len;
        }
        return new int[]{512, 512};
    }

    /** A solid PNG of the given size and RGB colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) { raw.write(0); for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); } }
        Deflater d = new Deflater(); d.setInput(raw.toByteArray()); d.finish();
        byte[] buf = new byte[raw.size() + 1024]; byte[] z = Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(out, "IDAT", z);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
        CRC32 crc = new CRC32(); crc.update(type.getBytes(StandardCharsets.ISO_8859_1)); crc.update(d);
        out.write(ByteBuffer.allocate(4).putInt(d.length).array()); out.write(type.getBytes(StandardCharsets.ISO_8859_1)); out.write(d);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ------------------------------------------------------------------ lists

    List<JsonObject> seedList(String key) {
        List<JsonObject> l = new ArrayList<>();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject().deepCopy());
        return l;
    }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    /**
     * Items whose fields equal the request's params for the given keys (0/empty params are not filters); "keyword" matches any text,
     * and in a tag search (fuzzySearch 1, as a category or a banner opens the search) a tag id too: a banner passes its tagGroupId.
     */
    List<JsonObject> select(List<JsonObject> items, Req r, String... keys) {
        return items.stream().filter(o -> {
            for (String k : keys) {
                String v = r.s(k);
                if (v == null || v.isEmpty() || v.equals("0")) continue;
                if (k.equals("keyword")) { if (!(str(o, "name") + " " + str(o, "keywords") + " " + str(o, "searchName") + " " + str(o, "title"))
                        .toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT))
                        && !(r.i("fuzzySearch") == 1 && v.matches("\\d+") && o.has("tags") && o.getAsJsonArray("tags").contains(new JsonPrimitive(Long.parseLong(v))))) return false; }
                else if (k.equals("templateTagId")) { if (!o.has("tags") || !o.getAsJsonArray("tags").contains(new JsonPrimitive(Long.parseLong(v)))) return false; }
                else if (!str(o, k).equals(v) && !(v.matches("-?\\d+(\\.0)?") && str(o, k).equals(v.replace(".0", "")))) return false;
            }
            return true;
        }).collect(Collectors.toList());
    }

    /** {list, pageInfo} for page/size or pageNum/pageSize (pages start at 1). */
    static Map<String, Object> page(List<?> items, Req r) {
        int page = Math.max(1, r.i(r.p.containsKey("pageNum") ? "pageNum" : "page"));
        int size = r.i(r.p.containsKey("pageSize") ? "pageSize" : "size");
        if (size <= 0) size = Math.max(1, items.size());
        int from = Math.min(items.size(), (page - 1) * size), to = Math.min(items.size(), from + size);
        return m("list", new ArrayList<>(items.subList(from, to)),
                "pageInfo", m("hasNextPage", to < items.size(), "pageNum", page, "pageSize", size, "total", items.size()));
    }

    static Map<String, Object> all(List<?> items) { return m("list", items, "pageInfo", m("hasNextPage", false, "pageNum", 1, "pageSize", items.size(), "total", items.size())); }

    JsonObject findTemplate(long id) {
        if (id > SPLICE_BASE && id <= SPLICE_BASE + 9) return splice((int) (id - SPLICE_BASE));
        for (String key : new String[]{"templates", "yqxTemplates"})
            for (JsonObject t : seedList(key)) if (t.get("templateId").getAsLong() == id) return t;
        return null;
    }

    static final long SPLICE_BASE = 3000;

    /** A splice (photo grid) template for n images: a design with n photo slots and its splice json naming them. */
    JsonObject splice(int n) {
        if (n < 1 || n > 9) throw new Fail(RET_FAIL, "splice templates hold 1 to 9 images");
        String dir = "splice/" + n + "/";
        int size = 1080, gap = 12, cols = (int) Math.ceil(Math.sqrt(n)), rows = (n + cols - 1) / cols;
        float cw = (size - gap * (cols + 1f)) / cols, ch = (size - gap * (rows + 1f)) / rows;
        if (!uploads.containsKey(dir + "data.json")) {
            JsonArray contents = new JsonArray(), slots = new JsonArray();
            for (int i = 0; i < n; i++) {
                Map<String, Object> tr = m("width", cw, "height", ch, "left", gap + (i % cols) * (cw + gap), "top", gap + (i / cols) * (ch + gap),
                        "rotate", 0, "scaleX", 1, "scaleY", 1, "flipX", 0, "flipY", 0);
                Map<String, Object> image = m("width", cw, "height", ch, "left", 0, "top", 0, "rotate", 0, "scaleX", 1, "scaleY", 1, "flipX", 0, "flipY", 0);
                contents.add(GSON.toJsonTree(m("type", "photo", "name", "slot" + (i + 1), "zorder", i + 1, "opacity", 1, "transform", tr,
                        "imageURI", "img/photo.png", "imageTransform", image, "imageFilter", 0)));
                // a slot's transform is its photo's within the slot: the app sets it as the photo's imageTransform
                slots.add(GSON.toJsonTree(m("name", "slot" + (i + 1), "value", "", "transform", image, "isCutImage", 0)));
            }
            Map<String, Object> design = m("version", "1.0.0", "platform", "android", "data", m("width", size, "height", size,
                    "background", m("colour", m("type", "solid", "colors", List.of("#FFFFFFFF"))), "contents", contents));
            uploads.put(dir + "data.json", GSON.toJson(design).getBytes(StandardCharsets.UTF_8));
            uploads.put(dir + "splice.json", GSON.toJson(slots).getBytes(StandardCharsets.UTF_8));
            try { uploads.put(dir + "cover.png", png(cols * 8 + 1, rows * 8 + 1, 0xDDDDDD)); } catch (IOException e) { throw new IllegalStateException(e); }
        }
        String base = root + "files/u/" + dir;
        return GSON.toJsonTree(m("templateId", SPLICE_BASE + n, "spliceTemplateTagId", 301, "spliceImgCount", n, "imageCount", n, "imgDomain", root + "files/",
                "type", 1, "width", size, "height", size, "name", n + " photo grid", "cover", base + "cover.png", "previewImgUrl", base + "cover.png",
                "sizeType", 0, "isVipTemplate", 0, "isBuyTemplate", 0, "isPassport", 0, "isSplice", 1,
                "itemList", List.of(m("typeTemplateId", SPLICE_BASE * 10 + n, "imgUrl", base + "cover.png", "previewImgUrl", base + "cover.png",
                        "width", size, "height", size, "jsonUrl", base + "data.json", "spliceJsonUrl", base + "splice.json")))).getAsJsonObject();
    }

    /** A template as one user sees it (isCollect). */
    JsonObject tpl(JsonObject t, Req r) {
        User u = r.userOrNull();
        int type = "3".equals(str(t, "type")) ? 3 : 1;
        t.addProperty("isCollect", u != null && u.collects.containsKey(type + ":" + str(t, "templateId")) ? 1 : 0);
        return t;
    }

    List<JsonObject> tpls(List<JsonObject> l, Req r) { l.forEach(t -> tpl(t, r)); return l; }

    // ------------------------------------------------------------------ users

    User newUser() {
        User u = new User(); u.id = nextId++;
        u.info.put("userName", "user" + u.id); u.info.put("userImg", ""); u.info.put("sex", 0); u.info.put("userAge", 0); u.info.put("userDesc", "");
        for (Map.Entry<String, JsonElement> q : seed.getAsJsonObject("quota").entrySet()) u.quota.put(q.getKey(), q.getValue().getAsInt());
        users.put(u.id, u);
        return u;
    }

    /** UserInfo (LoginUserInfo) as the app reads it; with a fresh token when login is true. */
    Map<String, Object> login(User u, boolean login, Req r) {
        Map<String, Object> m = new LinkedHashMap<>(u.info);
        String token = null;
        if (login) { token = "tk" + Long.toHexString(random.nextLong()); tokens.put(token, u); }
        else { String t = r.ex.getRequestHeaders().getFirst("token"); if (t != null && tokens.get(t) == u) token = t; }
        m.put("userId", u.id); m.put("isVip", u.vip() ? 1 : 0); m.put("source", u.source); m.put("ua", u.ua); m.put("token", token);
        m.put("updateDatetime", System.currentTimeMillis()); m.put("isRegister", u.password != null ? 1 : 0);
        m.put("bindPhone", u.phone != null); m.put("isBindPhone", u.phone != null);
        if (u.vipExpire > 0) m.put("vipExpireTime", u.vipExpire); // only once the user has had VIP
        m.put("isForeverVip", u.forever); m.put("isAgent", 0); m.put("isTeamUserVip", 0);
        m.put("totalVolume", 1L << 30); m.put("useSize", works.values().stream().filter(w -> w.get("userId").getAsLong() == u.id).count() * 100000L);
        m.putAll(u.quota);
        return m;
    }

    /** Checks a validateId/code pair from user/getValidateCode and returns its phone or email; a code is used once. */
    String checkCode(Req r) {
        String[] v = validations.get(r.l("validateId"));
        if (v == null || !v[1].equals(r.s("validateCode", "").trim())) throw new Fail(RET_FAIL, "wrong validate code");
        validations.remove(r.l("validateId"));
        return v[0];
    }

    User byPhoneOrEmail(String key) {
        for (User u : users.values()) if (key.equals(u.phone) || key.equals(u.email)) return u;
        return null;
    }

    User byPhoneOrEmailOrNew(String key) {
        User u = byPhoneOrEmail(key);
        if (u == null) { u = newUser(); if (key.contains("@")) { u.email = key; u.source = "email"; } else u.phone = key; }
        return u;
    }

    /** The third-party account id: unionid/openId/uid fields, else the id inside the userInfo JSON, else the userInfo text (an auth code). */
    static String openId(Req r) {
        String info = r.s("userInfo", "").trim(), id = r.s("unionid", r.s("openId", r.s("uid", "")));
        if (id.isEmpty() && info.startsWith("{")) {
            JsonObject o = JsonParser.parseString(info).getAsJsonObject();
            for (String k : new String[]{"unionid", "openid", "openId", "uid", "id"}) if (id.isEmpty()) id = str(o, k);
        }
        if (id.isEmpty()) id = info;
        if (r.s("source", "").isEmpty() || id.isEmpty()) throw new Fail(RET_FAIL, "missing source or account id");
        return id;
    }

    /** Uses one unit of a quota; VIP users are not limited. */
    void useQuota(User u, String key) {
        int left = u.quota.getOrDefault(key, 0);
        if (left <= 0 && !u.vip()) throw new Fail(RET_FAIL, "no " + key + " left");
        u.quota.put(key, Math.max(0, left - 1));
    }

    // ------------------------------------------------------------------ works

    List<JsonObject> worksOf(User u) {
        return works.values().stream().filter(w -> w.get("userId").getAsLong() == u.id)
                .sorted((a, b) -> Long.compare(b.get("updatedTimeMillis").getAsLong(), a.get("updatedTimeMillis").getAsLong())).collect(Collectors.toList());
    }

    JsonObject work(User u, long id) {
        JsonObject w = works.get(id);
        if (w == null || w.get("userId").getAsLong() != u.id) throw new Fail(RET_FAIL, "works " + id + " not found");
        return w;
    }

    void checkLimit(User u) {
        if (!u.vip() && worksOf(u).size() >= WORKS_LIMIT) throw new Fail(RET_VIP_LIMIT, "works limit " + WORKS_LIMIT + " reached, VIP needed");
    }

    /** design/v2/save: the zip holds data.json (items) and per design id a data.json, images/ and a thumb. */
    Object save(Req r) throws IOException {
        User u = r.user();
        Part zip = r.file("file");
        if (zip == null) throw new Fail(RET_FAIL, "missing file");
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) if (!e.isDirectory()) entries.put(e.getName().replace('\\', '/'), in.readAllBytes());
        }
        String prefix = null; JsonObject detail = null;
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            if (!e.getKey().endsWith("data.json") || (prefix != null && e.getKey().length() >= prefix.length() + 9)) continue;
            JsonElement j = JsonParser.parseString(new String(e.getValue(), StandardCharsets.UTF_8));
            if (j.isJsonObject() && j.getAsJsonObject().has("items")) { detail = j.getAsJsonObject(); prefix = e.getKey().substring(0, e.getKey().length() - 9); }
        }
        if (detail == null) throw new Fail(RET_FAIL, "zip has no data.json");
        long id = r.l("userWorksId");
        JsonObject w = id > 0 ? works.get(id) : null;
        if (w != null && w.get("userId").getAsLong() != u.id) throw new Fail(RET_FAIL, "works " + id + " belongs to another user");
        boolean update = w != null;
        if (!update) { checkLimit(u); if (id <= 0) id = nextId++; }
        String dir = "works/" + id + "/" + (nextId++) + "/";
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            String rel = e.getKey().substring(prefix.length());
            uploads.put(dir + rel, e.getValue());
            if (rel.matches("[^/]+/images/.+")) uploads.put(dir + "images/" + rel.replaceFirst("[^/]+/images/", ""), e.getValue());
        }
        String base = root + "files/u/" + dir;
        JsonArray items = new JsonArray();
        for (JsonElement ie : detail.getAsJsonArray("items")) {
            JsonObject it = ie.getAsJsonObject(), o = new JsonObject();
            String designId = str(it, "designId"), thumb = uploads.containsKey(dir + designId + "/thumb.png") ? "thumb.png" : "thumb.jpg";
            o.addProperty("designId", it.get("designId").getAsLong());
            o.addProperty("typeTemplateId", it.has("typeTemplateId") ? it.get("typeTemplateId").getAsLong() : 0);
            o.addProperty("jsonUrl", base + designId + "/data.json");
            o.addProperty("imgUrl", uploads.containsKey(dir + designId + "/" + thumb) ? base + designId + "/" + thumb : "");
            o.addProperty("previewImgUrl", str(o, "imgUrl"));
            o.addProperty("width", detail.has("width") ? detail.get("width").getAsInt() : 0);
            o.addProperty("height", detail.has("height") ? detail.get("height").getAsInt() : 0);
            items.add(o);
        }
        long now = System.currentTimeMillis();
        if (w == null) { w = new JsonObject(); w.addProperty("createdTimeMillis", now); w.addProperty("templateId", 0); }
        w.addProperty("userWorksId", id); w.addProperty("userId", u.id); w.addProperty("type", 1);
        w.addProperty("name", r.s("title", "Untitled"));
        w.addProperty("size", zip.data.length);
        for (String k : new String[]{"sizeType", "width", "height", "mmWidth", "mmHeight", "mmBleed"}) w.addProperty(k, detail.has(k) ? detail.get(k).getAsInt() : 0);
        w.addProperty("imgDomain", base);
        w.addProperty("cover", items.size() > 0 ? str(items.get(0).getAsJsonObject(), "imgUrl") : "");
        w.addProperty("previewImgUrl", str(w, "cover"));
        w.addProperty("updatedTimeMillis", now);
        w.add("itemList", items);
        works.put(id, w);
        return m("userWorksId", id, "isUpdate", update, "templateId", w.get("templateId").getAsLong());
    }

    /** The H5 editor page's save (its form posts to the page's own URL, which carries the token): the design is the user's H5 work (type 3), found again by its code. */
    Object h5Save(Req r) {
        User u = tokens.get(r.s("token", ""));
        if (u == null) throw new Fail(RET_TOKEN_INVALID, "token invalid, please log in");
        JsonObject tp = findTemplate(r.l("templateId"));
        String code = r.s("code", "");
        if (tp == null || code.isEmpty()) throw new Fail(RET_FAIL, "templateId and code required");
        JsonObject w = worksOf(u).stream().filter(x -> x.get("type").getAsInt() == 3 && code.equals(str(x.getAsJsonArray("itemList").get(0).getAsJsonObject(), "code"))).findFirst().orElse(null);
        long now = System.currentTimeMillis();
        if (w == null) {
            checkLimit(u);
            JsonObject it = new JsonObject(); JsonArray items = new JsonArray(); long id = nextId++;
            w = new JsonObject(); w.addProperty("userWorksId", id); w.addProperty("userId", u.id); w.addProperty("type", 3); w.addProperty("templateId", r.l("templateId"));
            w.addProperty("name", str(tp, "name")); w.addProperty("createdTimeMillis", now); w.addProperty("imgDomain", "");
            w.addProperty("cover", str(tp, "cover")); w.addProperty("previewImgUrl", str(tp, "cover")); w.addProperty("width", tp.get("width").getAsInt()); w.addProperty("height", tp.get("height").getAsInt());
            it.addProperty("designId", nextId++); it.addProperty("code", code); it.addProperty("previewUrl", root + "h5/view?templateId=" + r.l("templateId") + "&code=" + code);
            it.addProperty("imgUrl", str(tp, "cover")); it.addProperty("previewImgUrl", str(tp, "cover")); it.addProperty("width", tp.get("width").getAsInt()); it.addProperty("height", tp.get("height").getAsInt());
            items.add(it); w.add("itemList", items); works.put(id, w);
        }
        w.addProperty("updatedTimeMillis", now);
        // as the editor page does once saved, it tells the app through its bridge
        return new Raw(200, "text/html; charset=utf-8", ("<html><body><p>saved</p><script>bkDesign.notifySaveH5DesignResult('" + esc(code) + "', '1')</script></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    List<Long> ids(Req r, String key) {
        List<Long> l = new ArrayList<>();
        for (String s : r.s(key, "").split(",")) if (!s.trim().isEmpty()) l.add(Long.parseLong(s.trim()));
        if (l.isEmpty()) throw new Fail(RET_FAIL, "missing " + key);
        return l;
    }

    // ------------------------------------------------------------------ AI tasks

    Task task(Req r, String kind, String... keys) {
        Task t = new Task(); t.id = kind + "-" + (nextId++); t.kind = kind; t.userId = r.user().id;
        for (String k : keys) if (r.s(k) != null) t.in.put(k, r.s(k));
        tasks.put(t.id, t);
        return t;
    }

    /** The task of this id and kind, counting one poll; null while it is still processing (first poll). */
    Task poll(Req r, String key, String... kinds) {
        Task t = tasks.get(r.s(key, ""));
        if (t == null || !Arrays.asList(kinds).contains(t.kind)) throw new Fail(RET_FAIL, "task not found");
        return ++t.polls < 2 ? null : t;
    }

    /** AIPaintingResult of a painting or background task. */
    Object paintingResult(Req r, String... kinds) throws IOException {
        String id = r.s("taskId");
        Task t = poll(r, "taskId", kinds);
        if (t == null) return m("code", 1, "message", "processing", "taskId", id);
        List<Object> images = new ArrayList<>();
        byte[] source = bytesOf(t.in.getOrDefault("referenceImageUrl", t.in.get("imageUrl")));
        int n = Math.max(1, Math.min(4, Integer.parseInt(t.in.getOrDefault("num_samples", t.in.getOrDefault("numSamples", "1")))));
        String prompt = t.in.getOrDefault("prompt", "");
        for (int i = 0; i < n; i++) {
            int rgb = colour(t.id, t.in.get("style"), prompt, i); // a colour drawn from style and prompt, each task and sample its own (as a seed)
            if (!t.in.containsKey("result" + i)) {
                if ("background".equals(t.kind)) t.in.put("result" + i, keep("background.png", background(image(source), image(bytesOf(t.in.get("maskUrl"))), rgb)));
                else if (source != null) t.in.put("result" + i, keep("painting.png", tint(image(source), rgb)));
                else {
                    float aspect = Float.parseFloat(t.in.getOrDefault("aspect", "1"));
                    int w = 256, h = Math.max(16, Math.min(1024, Math.round(256 / (aspect > 0 ? aspect : 1))));
                    t.in.put("result" + i, keep("painting.png", png(w, h, rgb)));
                }
            }
            images.add(m("imageUrl", t.in.get("result" + i), "isUnsafe", 0));
        }
        return m("code", 0, "message", "success", "taskId", id, "data", m("result_images", images, "prompt", prompt));
    }

    /** CutImageResultModel: code -1 while processing, 0 with the image when done. */
    Object imageResult(Req r, String kind) {
        Task t = poll(r, "taskId", kind);
        return t == null ? m("code", -1) : m("code", 0, "imageUrl", t.in.get("result"));
    }

    static String writing(String prompt) {
        List<String> words = Arrays.stream(prompt.split("[\\s,，。.!！?？;；:：、]+")).filter(w -> !w.isEmpty()).distinct().collect(Collectors.toList());
        StringBuilder sb = new StringBuilder(prompt.trim()).append("\n\n");
        for (String w : words) sb.append("- ").append(w).append(": ").append(w).append(" brings its own colour to the page.\n");
        return sb.append("\n").append(String.join(" · ", words)).toString();
    }

    // ------------------------------------------------------------------ image stand-ins: plain rules on the pixels, no models

    /** An uploaded PNG or JPEG as ARGB pixels. */
    static BufferedImage image(byte[] b) throws IOException {
        BufferedImage in = b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
        if (in == null) throw new Fail(RET_FAIL, "not an image this server holds");
        return scaled(in, in.getWidth(), in.getHeight());
    }

    static BufferedImage scaled(BufferedImage in, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    String keep(String name, BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return keep(name, out.toByteArray());
    }

    /** An RGB colour drawn from the given inputs (style, template, prompt, sample...). */
    static int colour(Object... in) { return md5(Arrays.toString(in)).hashCode() & 0xFFFFFF; }

    /** Sum of the RGB channels' differences. */
    static int diff(int a, int b) {
        return Math.abs((a >> 16 & 0xFF) - (b >> 16 & 0xFF)) + Math.abs((a >> 8 & 0xFF) - (b >> 8 & 0xFF)) + Math.abs((a & 0xFF) - (b & 0xFF));
    }

    static boolean light(BufferedImage mask, int x, int y) { int c = mask.getRGB(x, y); return (c >> 16 & 0xFF) + (c >> 8 & 0xFF) + (c & 0xFF) > 384; }

    /** Cut-out: the background, pixels within 60 of the top-left corner's colour, made transparent. */
    static BufferedImage cutOut(BufferedImage img) {
        int corner = img.getRGB(0, 0);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) if (diff(img.getRGB(x, y), corner) <= 60) img.setRGB(x, y, 0);
        return img;
    }

    /** Cartoon, painting on a reference, avatar: the photo in four levels a channel, mixed half and half with rgb. */
    static BufferedImage tint(BufferedImage img, int rgb) {
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int c = img.getRGB(x, y), out = c & 0xFF000000;
                for (int s = 0; s < 24; s += 8) out |= (((c >> s & 0xC0) + 0x20 + (rgb >> s & 0xFF)) / 2) << s;
                img.setRGB(x, y, out);
            }
        return img;
    }

    /** Background: where the mask is light the picture gets the colour rgb, darkening to the bottom; the rest keeps the photo. */
    static BufferedImage background(BufferedImage img, BufferedImage mask, int rgb) {
        mask = scaled(mask, img.getWidth(), img.getHeight());
        for (int y = 0; y < img.getHeight(); y++) {
            float f = 1 - 0.5f * y / img.getHeight();
            int c = 0xFF000000 | (int) ((rgb >> 16 & 0xFF) * f) << 16 | (int) ((rgb >> 8 & 0xFF) * f) << 8 | (int) ((rgb & 0xFF) * f);
            for (int x = 0; x < img.getWidth(); x++) if (light(mask, x, y)) img.setRGB(x, y, c);
        }
        return img;
    }

    /** Erase: the pixels the mask marks light are filled from their unmarked neighbours, ring by ring inwards. */
    static BufferedImage inpaint(BufferedImage img, BufferedImage mask) {
        int w = img.getWidth(), h = img.getHeight();
        mask = scaled(mask, w, h);
        boolean[] hole = new boolean[w * h];
        for (int i = 0; i < hole.length; i++) hole[i] = light(mask, i % w, i / w);
        for (int pass = 0; pass < 3; pass++) { // the marked area grown by 3 px, to take in the edge around what was marked
            boolean[] was = hole.clone();
            for (int i = 0; i < hole.length; i++) hole[i] |= (i % w > 0 && was[i - 1]) || (i % w < w - 1 && was[i + 1]) || (i >= w && was[i - w]) || (i + w < was.length && was[i + w]);
        }
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < hole.length; i++) if (hole[i]) left.add(i);
        while (!left.isEmpty()) {
            List<int[]> filled = new ArrayList<>();
            for (int i : left) {
                int r = 0, g = 0, b = 0, n = 0, x = i % w, y = i / w;
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    int nx = x + d[0], ny = y + d[1];
                    if (nx < 0 || ny < 0 || nx >= w || ny >= h || hole[ny * w + nx]) continue;
                    int c = img.getRGB(nx, ny); r += c >> 16 & 0xFF; g += c >> 8 & 0xFF; b += c & 0xFF; n++;
                }
                if (n > 0) filled.add(new int[]{i, 0xFF000000 | r / n << 16 | g / n << 8 | b / n});
            }
            if (filled.isEmpty()) break; // all marked: nothing to fill from
            for (int[] f : filled) { img.setRGB(f[0] % w, f[0] / w, f[1]); hole[f[0]] = false; }
            left.removeIf(i -> !hole[i]);
        }
        return img;
    }

    /** Segmentation: the regions of like colour (4-connected, within 60 of where they start) over 1% of the image and half their box, less the one at the top-left corner (the background), as {left, top, right, bottom, pixels}. */
    static List<int[]> regions(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] seen = new int[w * h];
        List<int[]> out = new ArrayList<>();
        for (int start = 0; start < seen.length; start++) {
            if (seen[start] != 0) continue;
            int seed = img.getRGB(start % w, start / w), n = 0;
            int[] box = {start % w, start / w, start % w, start / w, 0};
            java.util.ArrayDeque<Integer> todo = new java.util.ArrayDeque<>(List.of(start));
            seen[start] = 1;
            while (!todo.isEmpty()) {
                int i = todo.pop(), x = i % w, y = i / w; n++;
                box[0] = Math.min(box[0], x); box[1] = Math.min(box[1], y); box[2] = Math.max(box[2], x + 1); box[3] = Math.max(box[3], y + 1);
                for (int j : new int[]{x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w})
                    if (j >= 0 && j < seen.length && seen[j] == 0 && diff(img.getRGB(j % w, j / w), seed) <= 60) { seen[j] = 1; todo.push(j); }
            }
            box[4] = n;
            if (start > 0 && n * 100 > w * h && n * 2 >= (box[2] - box[0]) * (box[3] - box[1])) out.add(box); // not a thin seam between two
        }
        return out;
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        Map<String, Route> t = routes;
        // config and common lists
        t.put("common/getAppConfig", r -> seed.get("appConfig"));
        t.put("common/bannerList", r -> all(seedList("banners")));
        t.put("common/listVipPrice", r -> all(seedList("vipPrices").stream().filter(o -> r.i("type") == 0 ? o.get("type").getAsInt() <= 1 : o.get("type").getAsInt() == r.i("type")) // 0: the personal list
                .peek(o -> { if (r.i("isDiscount") == 0) { o.addProperty("discount", ""); o.addProperty("discountPrice", ""); } }).collect(Collectors.toList())));
        t.put("common/feedBack", r -> {
            if (r.s("feedBackContent", "").trim().isEmpty()) throw new Fail(RET_FAIL, "empty feedback");
            JsonObject f = GSON.toJsonTree(r.p).getAsJsonObject();
            f.addProperty("feedBackId", nextId++);
            if (r.file("file") != null) f.addProperty("file", keep(r.file("file")));
            User u = r.userOrNull(); if (u != null) f.addProperty("userId", u.id);
            feedbacks.add(f);
            return m("feedBackId", f.get("feedBackId").getAsLong());
        });
        t.put("common/grab", r -> {
            String c = r.s("content", "");
            List<String> urls = new ArrayList<>(), images = new ArrayList<>(), videos = new ArrayList<>();
            for (Matcher mt = Pattern.compile("https?://[^\\s\"'<>]+").matcher(c); mt.find(); ) urls.add(mt.group());
            for (String u : urls) if (u.matches("(?i).*\\.(png|jpe?g|gif|webp)(\\?.*)?")) images.add(u); else if (u.matches("(?i).*\\.(mp4|mov)(\\?.*)?")) videos.add(u);
            List<String> text = Arrays.stream(c.replaceAll("https?://[^\\s\"'<>]+", "").split("[\\r\\n]+")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
            return m("text", text, "images", images, "videos", videos, "ext", m("referer", urls.isEmpty() ? "" : urls.get(0)));
        });
        for (String k : new String[]{"adv/report/register", "adv/report/install", "adv/report/payment"})
            t.put(k, r -> { JsonObject o = r.body.trim().startsWith("{") ? JsonParser.parseString(r.body).getAsJsonObject() : new JsonObject(); o.addProperty("path", k); reports.add(o); return null; });

        // upgrade host ({code,msg,data})
        t.put("upgrade/check", r -> {
            JsonObject u = seed.getAsJsonObject("upgrade");
            boolean newer = u.get("versionCode").getAsInt() > r.i("versionCode");
            return new Raw(200, "application/json", GSON.toJson(m("code", 0, "msg", newer ? "new version" : "up to date", "data", newer ? u : null)).getBytes(StandardCharsets.UTF_8));
        });
        t.put("upgrade/confirm", r -> {
            int n = upgradeConfirms.merge(r.s("packageName", "") + "/" + r.s("versionCode", ""), 1, Integer::sum);
            return new Raw(200, "application/json", GSON.toJson(m("code", 0, "msg", "success", "data", n)).getBytes(StandardCharsets.UTF_8));
        });

        // account
        t.put("user/getValidateCode", r -> {
            String to = r.s("phoneNumber") != null ? r.s("phoneNumber").trim() : r.s("email", "").trim();
            if (to.isEmpty()) throw new Fail(RET_FAIL, "phone number or email required");
            long id = nextId++; String code = String.format("%06d", random.nextInt(1000000));
            validations.put(id, new String[]{to, code});
            System.out.println("[stand-in backend] validate code for " + to + ": " + code);
            return m("validateId", id);
        });
        t.put("user/validateCodeLogin", r -> login(byPhoneOrEmailOrNew(checkCode(r)), true, r));
        Route register = r -> {
            User u = byPhoneOrEmailOrNew(checkCode(r));
            if (u.password != null) throw new Fail(RET_FAIL, "already registered, log in or reset the password");
            u.password = r.s("password"); return login(u, true, r);
        };
        t.put("user/phoneRegister", register);
        t.put("user/emailRegister", register);
        Route passwordLogin = r -> {
            User u = byPhoneOrEmail(r.s("phoneNumber", r.s("email", "")).trim());
            if (u == null || u.password == null || !u.password.equals(r.s("password"))) throw new Fail(RET_FAIL, "wrong account or password");
            return login(u, true, r);
        };
        t.put("user/passwordLogin", passwordLogin);
        t.put("user/emailPasswordLogin", passwordLogin);
        t.put("user/resetPassword", r -> {
            User u = byPhoneOrEmail(checkCode(r));
            if (u == null) throw new Fail(RET_FAIL, "no such account");
            u.password = r.s("password"); return null;
        });
        Route bind = r -> {
            User u = r.user(); String to = checkCode(r); User other = byPhoneOrEmail(to);
            if (other != null && other != u) throw new Fail(RET_FAIL, to + " is bound to another account");
            if (to.contains("@")) u.email = to; else u.phone = to;
            u.visitor = false; return null;
        };
        t.put("user/phoneBind", bind);
        t.put("user/emailBind", bind);
        t.put("user/uaLogin", r -> {
            String ua = r.ex.getRequestHeaders().getFirst("ua");
            if (ua == null || ua.isEmpty()) throw new Fail(RET_FAIL, "missing ua header");
            User u = users.values().stream().filter(x -> x.visitor && ua.equals(x.ua)).findFirst().orElse(null);
            if (u == null) { u = newUser(); u.visitor = true; u.ua = ua; u.source = "visitor"; }
            return login(u, true, r);
        });
        t.put("user/localPhoneLogin", r -> { throw new Fail(RET_FAIL, "one-key phone login is not available on this server"); });
        Route thirdLogin = r -> {
            String source = r.s("source", ""), openId = openId(r);
            JsonObject info = r.s("userInfo", "").trim().startsWith("{") ? JsonParser.parseString(r.s("userInfo")).getAsJsonObject() : new JsonObject();
            String key = source + ":" + openId;
            User u = users.values().stream().filter(x -> x.binds.contains(key)).findFirst().orElse(null);
            if (u == null) {
                u = newUser(); u.binds.add(key); u.source = source;
                if (!str(info, "nickname").isEmpty()) u.info.put("userName", str(info, "nickname"));
                if (!str(info, "headimgurl").isEmpty()) u.info.put("userImg", str(info, "headimgurl"));
            }
            return login(u, true, r);
        };
        t.put("user/thirdPartyLogin", thirdLogin);
        t.put("user/v2/thirdPartyLogin", thirdLogin);
        t.put("user/bindThirdPlatform", r -> {
            User u = r.user(); String source = r.s("source", ""), openId = openId(r);
            for (User o : users.values()) if (o != u && o.binds.contains(source + ":" + openId)) throw new Fail(RET_FAIL, "bound to another account");
            u.binds.removeIf(b -> b.startsWith(source + ":")); u.binds.add(source + ":" + openId);
            return null;
        });
        t.put("user/unbindThirdPlatform", r -> { User u = r.user(); u.binds.removeIf(b -> b.startsWith(r.s("source", "") + ":")); return null; });
        t.put("user/getBindMessage", r -> {
            User u = r.user();
            return m("email", u.email, "isBindEmail", u.email != null, "phoneNumber", u.phone, "isBindPhone", u.phone != null,
                    "isBindGoogle", u.binds.stream().anyMatch(b -> b.startsWith("google")), "isBindFacebook", u.binds.stream().anyMatch(b -> b.startsWith("facebook")),
                    "isBindWechat", u.binds.stream().anyMatch(b -> b.startsWith("wechat:")), "isBindQQ", u.binds.stream().anyMatch(b -> b.startsWith("qq:")), "nowLoginType", u.source);
        });
        t.put("user/getUserInfo", r -> login(r.user(), false, r));
        t.put("user/updateUserInfo", r -> {
            User u = r.user();
            for (String k : new String[]{"userName", "userDesc"}) if (r.s(k) != null) u.info.put(k, r.s(k));
            for (String k : new String[]{"sex", "userAge"}) if (r.s(k) != null) u.info.put(k, r.i(k));
            if (r.file("file") != null) u.info.put("userImg", keep(r.file("file")));
            return login(u, false, r);
        });
        t.put("user/getUserProfile", r -> r.user().profile);
        t.put("user/saveProfile", r -> {
            User u = r.user();
            for (String k : new String[]{"areaCode", "mobile", "personName", "brand", "company", "website", "telephone", "qq", "wechat", "email", "address"})
                if (r.s(k) != null) u.profile.put(k, r.s(k));
            for (String k : new String[]{"logo", "qrcode"}) if (r.file(k) != null) u.profile.put(k, keep(r.file(k)));
            return u.profile;
        });
        t.put("user/clearProfile", r -> { r.user().profile.clear(); return null; });
        t.put("user/loginout", r -> { r.user(); tokens.remove(r.ex.getRequestHeaders().getFirst("token")); return null; });
        t.put("user/destroyUserData", r -> {
            User u = r.user();
            tokens.values().removeIf(x -> x == u); users.remove(u.id);
            works.values().removeIf(w -> w.get("userId").getAsLong() == u.id);
            inviteCodes.values().removeIf(id -> id == u.id);
            return null;
        });
        t.put("user/processCdkey", r -> {
            User u = r.user(); String code = r.s("code", "").trim();
            JsonObject keys = seed.getAsJsonObject("cdkeys");
            if (!keys.has(code)) throw new Fail(RET_FAIL, "invalid cdkey");
            if (usedCdkeys.containsKey(code)) throw new Fail(RET_FAIL, "cdkey already used");
            usedCdkeys.put(code, u.id);
            u.vipExpire = Math.max(u.vipExpire, System.currentTimeMillis()) + keys.get(code).getAsLong() * 86400000L;
            return login(u, false, r);
        });

        // orders: prices from the VIP price list; orders stay unpaid
        t.put("order/getPrice", r -> price(r));
        t.put("order/wxUnifiedOrder", r -> {
            JsonObject o = order(r, "wx");
            String nonce = Long.toHexString(random.nextLong()); long ts = System.currentTimeMillis() / 1000;
            String prepay = "prepay-" + str(o, "orderId");
            // The appid and partnerid are fixed text here, and the sign is only an upper-case MD5
            // of prepayid, noncestr and timestamp. WeChat Pay's app-payment sign instead covers
            // all six payment fields together with the merchant's key, so these values would not
            // pass WeChat's own check.
            return m("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts,
                    "sign", md5(prepay + nonce + ts).toUpperCase(Locale.ROOT));
        });
        t.put("order/aliUnifiedOrder", r -> {
            JsonObject o = order(r, "ali");
            // The payInfo built here is a plain, unsigned query string of four fields. The order
            // string that Alipay's SDK takes also carries fields such as method and biz_content,
            // plus a sign over them.
            return m("orderId", str(o, "orderId"), "payInfo", "app_id=stand-in&out_trade_no=" + str(o, "orderId") + "&total_amount=" + str(o, "amount") + "&subject=" + str(o, "name"));
        });

        // collects (type 1 poster template, 2 user works, 3 H5 template)
        t.put("collect/v2/add", r -> {
            User u = r.user(); int type = r.i("type"); long id = r.l("typeId");
            JsonObject d = type == 2 ? work(u, id) : findTemplate(id);
            if (d == null || (type != 1 && type != 2 && type != 3)) throw new Fail(RET_FAIL, "nothing to collect");
            JsonObject c = new JsonObject();
            c.addProperty("collectId", nextId++); c.addProperty("type", type); c.addProperty("typeId", id); c.addProperty("sort", (double) System.currentTimeMillis());
            u.collects.put(type + ":" + id, c);
            return null;
        });
        t.put("collect/v2/delete", r -> {
            if (r.user().collects.remove(r.i("type") + ":" + r.l("typeId")) == null) throw new Fail(RET_FAIL, "not collected");
            return null;
        });
        t.put("collect/v2/list", r -> {
            User u = r.user(); List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : u.collects.values()) {
                long id = c.get("typeId").getAsLong();
                JsonObject d = c.get("type").getAsInt() == 2 ? works.get(id) : findTemplate(id);
                if (d == null) continue;
                JsonObject o = c.deepCopy(); o.add("detail", c.get("type").getAsInt() == 2 ? d : tpl(d, r)); l.add(0, o);
            }
            return page(l, r);
        });

        // invites
        Route createInvite = r -> {
            User u = r.user(); inviteCodes.values().removeIf(id -> id == u.id);
            String code; do { code = Long.toString(1679616L + random.nextInt(1679616), 36).substring(1).toUpperCase(Locale.ROOT); /* 4 characters, as the app's invite check wants */ } while (inviteCodes.containsKey(code));
            inviteCodes.put(code, u.id);
            return m("inviteCode", code);
        };
        t.put("invite/createInviteCode", createInvite);
        t.put("invite/getInviteCode", r -> {
            User u = r.user();
            return m("inviteCode", inviteCodes.entrySet().stream().filter(e -> e.getValue() == u.id).map(Map.Entry::getKey).findFirst().orElse(null));
        });
        t.put("invite/updateInvite", r -> {
            User u = r.user(); String code = r.s("inviteCode", "").trim().toUpperCase(Locale.ROOT);
            Long owner = inviteCodes.get(code);
            if (owner == null) throw new Fail(RET_FAIL, "invalid invite code");
            if (owner == u.id) throw new Fail(RET_FAIL, "cannot use your own invite code");
            if (u.invitedBy != null) throw new Fail(RET_FAIL, "already bound to an invite code");
            u.invitedBy = code; // the invite is worth inviteVipDays of VIP to the one who enters it
            u.vipExpire = Math.max(u.vipExpire, System.currentTimeMillis()) + seed.get("inviteVipDays").getAsLong() * 86400000L;
            return null;
        });
        t.put("invite/getInviteStatus", r -> m("inviteStatus", r.user().invitedBy != null ? 1 : 0));

        // templates
        t.put("template/searchKeywordList", r -> all(select(seedList("keywords"), r, "keyword")));
        t.put("template/v2/homeCategoryList", r -> page(seedList("categories").stream().filter(c -> r.i("isFirst") == 0 || c.get("isFirst").getAsInt() == 1).collect(Collectors.toList()), r));
        t.put("template/categoryList", r -> page(select(seedList("categories"), r, "templateCategoryGroupId"), r));
        t.put("template/categoryGroupList", r -> page(seedList("categoryGroups"), r));
        t.put("template/commonList", r -> page(select(seedList("dimensions"), r, "cate"), r));
        t.put("template/v2/searchList", r -> page(tpls(select(seedList("templates"), r, "keyword", "templateTagId", "width", "height"), r), r));
        t.put("template/v2/detail", r -> {
            JsonObject o = findTemplate(r.l("templateId"));
            if (o == null) throw new Fail(RET_FAIL, "template not found");
            return tpl(o, r);
        });
        t.put("template/v2/recommendList", r -> {
            if (r.i("isSplice") == 1) { // the layout, and the same layout as a VIP poster template
                JsonObject vip = splice(r.i("spliceImgCount"));
                vip.addProperty("templateId", SPLICE_BASE + 100 + r.i("spliceImgCount"));
                vip.addProperty("isVipTemplate", 1);
                return page(tpls(List.of(splice(r.i("spliceImgCount")), vip), r), r);
            }
            JsonObject base = findTemplate(r.l("templateId"));
            List<JsonObject> l = select(seedList("templates"), r, "width", "height").stream().filter(o -> o.get("templateId").getAsLong() != r.l("templateId")
                    && (base == null || o.get("type").equals(base.get("type")))).collect(Collectors.toList()); // of the same design type
            if (base != null) l.sort((a, b) -> Boolean.compare(b.get("tags").equals(base.get("tags")), a.get("tags").equals(base.get("tags"))));
            return page(tpls(l, r), r);
        });
        t.put("template/recommendList", r -> {
            List<Object> l = new ArrayList<>();
            for (JsonObject o : tpls(seedList("templates"), r)) {
                if ((r.i("templateType") != 0 && o.get("type").getAsInt() != r.i("templateType")) || o.get("templateId").getAsLong() == r.l("templateId")) continue;
                JsonObject item = o.getAsJsonArray("itemList").get(0).getAsJsonObject();
                l.add(m("imgDomain", str(o, "imgDomain"), "imgUrl", str(o, "cover"), "jsonUrl", str(item, "jsonUrl"), "previewImgUrl", str(o, "previewImgUrl"),
                        "templateId", o.get("templateId").getAsLong(), "isVip", o.get("isVipTemplate").getAsInt(), "isCollect", o.get("isCollect").getAsInt(),
                        "isBuy", o.get("isBuyTemplate").getAsInt(), "templateType", o.get("type").getAsInt(), "type", o.get("type").getAsInt(),
                        "name", str(o, "name"), "width", o.get("width").getAsInt(), "height", o.get("height").getAsInt()));
            }
            return page(l, r);
        });
        t.put("yqx/categoryList", r -> page(select(seedList("yqxCategories"), r, "templateCategoryGroupId"), r));
        t.put("yqx/categoryGroupList", r -> page(seedList("yqxCategoryGroups"), r));
        t.put("yqx/searchList", r -> page(tpls(select(seedList("yqxTemplates"), r, "keyword", "templateTagId", "width", "height"), r), r));
        t.put("yqx/templateDetail", routes.get("template/v2/detail"));
        t.put("yqx/getDesignUrl", r -> {
            User u = r.user(); String code = r.s("code", ""); long templateId = r.l("templateId");
            if (code.isEmpty()) { // a new H5 design uses one unlock and gets its code
                if (findTemplate(templateId) == null) throw new Fail(RET_FAIL, "template not found");
                useQuota(u, "h5DesignQuota");
                code = "h5" + (nextId++);
                h5Codes.put(code, new long[]{u.id, templateId});
            } else { // an H5 work reopened by the code this server issued to this user
                long[] issued = h5Codes.get(code);
                if (issued == null || issued[0] != u.id) throw new Fail(RET_FAIL, "no H5 design " + code + " of this user");
                templateId = issued[1];
            }
            return m("code", code, "designUrl", root + "h5/design?templateId=" + templateId + "&code=" + code);
        });
        t.put("yqx/getShareUrl", r -> {
            JsonObject o = findTemplate(r.l("templateId"));
            if (o == null) throw new Fail(RET_FAIL, "template not found");
            return m("name", str(o, "name"), "desc", str(o, "keywords"), "thumbnail", str(o, "cover"),
                    "shareUrl", root + "h5/view?templateId=" + r.l("templateId") + "&code=" + r.s("code", ""));
        });
        t.put("yqx/messageList", r -> m("messageUrl", root + "h5/messages?code=" + r.s("code", "")));
        t.put("yqx/uploadImage", r -> {
            if (r.file("file") == null) throw new Fail(RET_FAIL, "missing file");
            return m("url", keep(r.file("file")));
        });
        t.put("spliceTemplate/getSpliceTemplateTagList", r -> all(seedList("spliceTags")));
        t.put("spliceTemplate/getSpliceTemplateList", r -> page(tpls(select(new ArrayList<>(List.of(splice(r.i("imageCount")))), r, "spliceTemplateTagId"), r), r));
        t.put("spliceTemplate/getDefault", r -> tpl(splice(r.i("imageCount")), r));

        // design and works
        t.put("design/v2/generateId", r -> {
            List<Long> l = new ArrayList<>();
            for (int i = 0; i < Math.max(1, Math.min(100, r.i("num"))); i++) l.add(nextId++);
            return m("imgDomain", root + "files/", "idList", l);
        });
        t.put("design/v2/save", this::save);
        t.put("userWorks/v2/list", r -> page(worksOf(r.user()), r));
        t.put("userWorks/v2/detail", r -> work(r.user(), r.l("userWorksId")));
        t.put("userWorks/v2/updateTitle", r -> {
            User u = r.user();
            for (long id : ids(r, "userWorksId")) work(u, id).addProperty("name", r.s("title", ""));
            return null;
        });
        t.put("userWorks/v2/copy", r -> {
            User u = r.user();
            for (long id : ids(r, "userWorksId")) {
                JsonObject w = work(u, id).deepCopy(); checkLimit(u);
                long nid = nextId++; long now = System.currentTimeMillis();
                w.addProperty("userWorksId", nid); w.addProperty("createdTimeMillis", now); w.addProperty("updatedTimeMillis", now);
                works.put(nid, w);
            }
            return null;
        });
        t.put("userWorks/v2/delete", r -> {
            User u = r.user();
            for (long id : ids(r, "userWorksId")) { work(u, id); works.remove(id); u.collects.remove("2:" + id); }
            return null;
        });

        // editor materials
        t.put("style/listAllTag", r -> all(seedList("styleTags").stream().filter(o -> r.i("isUseInBackground") == 0 || o.get("isUseInBackground").getAsInt() == 1).collect(Collectors.toList())));
        t.put("style/listByStyleTagId", r -> page(select(seedList("styles"), r, "styleTagId"), r));
        t.put("style/listCutImageTemplate", r -> page(seedList("styles").stream().filter(o -> o.get("cutImage").getAsInt() == 1).collect(Collectors.toList()), r));
        t.put("style/list", r -> page(select(seedList("effects"), r, "type"), r));
        t.put("sticky/tagList", r -> all(seedList("stickyTags")));
        t.put("sticky/searchList", r -> page(select(seedList("stickies"), r, "keyword", "stickyTagId"), r));
        t.put("watermarkTemplate/listAllTag", r -> all(seedList("watermarkTags")));
        t.put("watermarkTemplate/listByTagId", r -> page(select(seedList("watermarks"), r, "watermarkTemplateTagId"), r));
        t.put("material/wordTemplate/groupList", r -> page(seedList("wordTemplateGroups"), r));
        t.put("material/wordTemplate/listByGroup", r -> page(select(seedList("wordTemplates"), r, "wordTemplateGroupId"), r));
        t.put("material/typeface/list", r -> page(seedList("typefaces"), r));
        t.put("material/typeface/detail", r -> select(seedList("typefaces"), r, "psdTypefaceName").stream().findFirst()
                .orElseThrow(() -> new Fail(RET_FAIL, "typeface not found")));
        t.put("material/typeface/cut", r -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(r.s("contentList", "[]")).getAsJsonArray()) {
                String name = str(e.getAsJsonObject(), "psdTypefaceName");
                seedList("typefaces").stream().filter(f -> str(f, "psdTypefaceName").equals(name)).findFirst()
                        .ifPresent(f -> l.add(m("url", str(f, "fileUrl"), "psdTypefaceName", name)));
            }
            return all(l);
        });
        t.put("material/vein/list", r -> page(seedList("veins"), r));
        t.put("photo/photoCategory/list", r -> page(seedList("photoCategories"), r));
        t.put("photo/photoCategory/listPhoto", r -> page(select(seedList("photos"), r, "photoCategoryId"), r));
        t.put("photo/searchList", r -> page(select(seedList("photos"), r, "keyword", "type"), r));
        t.put("photo/wallpaperCategory/list", r -> page(seedList("wallpaperCategories"), r));
        t.put("photo/wallpaperCategory/listPhoto", r -> page(select(seedList("wallpapers"), r, "wallpaperCategoryId"), r));

        // uploads
        t.put("tools/instanceAndTextSegment/upload", r -> upload(r, "srcImageFile"));
        t.put("tools/superResolution/upload", r -> upload(r, "srcImageFile"));
        t.put("tools/uploadAiPaintingImage", r -> m("referenceImageUrl", upload(r, "reference_image").get("imgUrl")));
        t.put("aiBackground/upload", r -> m("imageUrl", upload(r, "file").get("imgUrl")));
        t.put("moment/uploadResource", r -> {
            List<String> l = new ArrayList<>();
            for (List<Part> parts : r.files.values()) for (Part p : parts) l.add(keep(p));
            if (l.isEmpty()) throw new Fail(RET_FAIL, "no files");
            return all(l);
        });
        t.put("teamAlbum/uploadPhotos", r -> {
            List<String> l = new ArrayList<>();
            for (List<Part> parts : r.files.values()) for (Part p : parts) l.add(keep(p));
            if (l.isEmpty()) throw new Fail(RET_FAIL, "no files");
            return l;
        });
        t.put("video/uploadImage", r -> {
            if (r.file("file") == null) throw new Fail(RET_FAIL, "missing file");
            String url = keep(r.file("file"));
            uuidImages.computeIfAbsent(r.s("uuid", ""), k -> new ArrayList<>()).add(url);
            return m("imageUrl", url, "fileName", r.s("fileName", ""));
        });

        // AI: writing
        t.put("tools/createChat", r -> { r.user(); String id = "chat-" + (nextId++); chats.put(id, 0L); return m("chatId", id); });
        t.put("tools/creation", r -> {
            User u = r.user();
            if (!chats.containsKey(r.s("chatId", ""))) throw new Fail(RET_FAIL, "unknown chat");
            if (r.s("content", "").trim().isEmpty()) throw new Fail(RET_FAIL, "empty content");
            useQuota(u, "creationQuota");
            Task k = task(r, "chat", "chatId", "content");
            return m("taskId", k.id);
        });
        t.put("tools/getChatResult", r -> {
            String id = r.s("taskId", "");
            Task k = poll(r, "taskId", "chat");
            String text = writing(tasks.get(id).in.get("content"));
            long group = Long.parseLong(id.substring(id.lastIndexOf('-') + 1));
            return all(List.of(m("role", "assistant", "content", k == null ? text.substring(0, text.length() / 2) : text, "groupId", group, "finishReason", k == null ? null : "stop")));
        });
        // AI: painting and background
        t.put("ai/style/list", r -> page(seedList("aiStyles"), r));
        t.put("aiPaintingTemplate/list", r -> page(seedList("aiPaintingTemplates"), r));
        t.put("tools/generateAiPainting", r -> {
            if (r.s("prompt", "").trim().isEmpty() && r.s("referenceImageUrl", "").isEmpty()) throw new Fail(RET_FAIL, "empty prompt");
            if (r.i("decreaseQuota") == 1) useQuota(r.user(), "txt2ImageQuota");
            return m("taskId", task(r, "painting", "prompt", "num_samples", "style", "referenceImageUrl", "aspect").id);
        });
        t.put("tools/getAiPaintingResult", r -> paintingResult(r, "painting"));
        t.put("tools/decreaseAiPaintQuota", r -> { useQuota(r.user(), "txt2ImageQuota"); return null; });
        t.put("tools/decreasePhoto2cartoonQuota", r -> { useQuota(r.user(), "photo2cartoonQuota"); return null; });
        t.put("tools/decreaseSuperResolutionQuota", r -> { useQuota(r.user(), "superResolutionQuota"); return null; });
        t.put("aiBackgroundType/list", r -> page(seedList("aiBackgroundTypes"), r));
        t.put("aiBackgroundList/list", r -> all(select(seedList("aiBackgrounds"), r, "typeId")));
        t.put("aiBackground/generate", r -> {
            if (bytesOf(r.s("imageUrl")) == null || bytesOf(r.s("maskUrl")) == null) throw new Fail(RET_FAIL, "unknown imageUrl or maskUrl, upload them first");
            return m("taskId", task(r, "background", "imageUrl", "maskUrl", "prompt", "numSamples", "style").id);
        });
        t.put("aiBackground/result", r -> paintingResult(r, "background", "painting"));
        t.put("aiBackground/decrease", r -> { useQuota(r.user(), "backgroundQuota"); return null; });
        t.put("aiBackground/task/cancel", r -> { if (tasks.remove(r.s("taskId", "")) == null) throw new Fail(RET_FAIL, "task not found"); return null; });
        // AI: image tools
        t.put("tools/get/exampleImg", r -> all(select(seedList("exampleImages"), r, "type").stream().peek(o -> o.addProperty("oriImgUrlMd5", md5(str(o, "oriImgUrl")))).collect(Collectors.toList())));
        t.put("tools/cutImage", r -> {
            if (r.file("imageFile") == null) throw new Fail(RET_FAIL, "missing imageFile");
            r.p.put("result", keep("cut.png", cutOut(image(r.file("imageFile").data))));
            return m("taskId", task(r, "cut", "result", "model").id);
        });
        t.put("tools/getCutImageResult", r -> imageResult(r, "cut"));
        t.put("tools/doImageInpaint", r -> {
            if (r.file("srcImageFile") == null) throw new Fail(RET_FAIL, "missing srcImageFile");
            if (r.file("scribbleImageFile") == null) throw new Fail(RET_FAIL, "missing scribbleImageFile");
            r.p.put("result", keep("inpaint.png", inpaint(image(r.file("srcImageFile").data), image(r.file("scribbleImageFile").data))));
            return m("taskId", task(r, "inpaint", "result").id);
        });
        t.put("tools/getImageInpaintResult", r -> imageResult(r, "inpaint"));
        t.put("tools/doImageSuperResolution/v2", r -> {
            if (bytesOf(r.s("imgUrl")) == null) throw new Fail(RET_FAIL, "unknown imgUrl, upload it first");
            useQuota(r.user(), "superResolutionQuota");
            BufferedImage img = image(bytesOf(r.s("imgUrl")));
            boolean target = r.i("target_w") > 0 && r.i("target_h") > 0; // else twice the size, the upscaler's own factor
            r.p.put("result", keep("hd.png", scaled(img, target ? r.i("target_w") : img.getWidth() * 2, target ? r.i("target_h") : img.getHeight() * 2)));
            return m("taskId", task(r, "superResolution", "imgUrl", "result").id);
        });
        t.put("tools/superResolution/result", r -> {
            JsonObject sample = seedList("exampleImages").stream().filter(o -> md5(str(o, "oriImgUrl")).equals(r.s("oriImgUrlMd5", ""))).findFirst().orElse(null);
            if (sample != null && r.s("taskId", "").isEmpty()) return m("code", 0, "message", "success", "data", m("upsample_image", str(sample, "oriImgUrl"))); // a sample's ready result, by its md5
            Task k = poll(r, "taskId", "superResolution");
            return k == null ? m("code", 1, "message", "processing") : m("code", 0, "message", "success", "data", m("upsample_image", k.in.get("result")));
        });
        t.put("tools/instanceAndTextSegment", r -> {
            if (bytesOf(r.s("imgUrl")) == null) throw new Fail(RET_FAIL, "unknown imgUrl, upload it first");
            return m("taskId", task(r, "segment", "imgUrl", "type").id);
        });
        t.put("tools/instanceAndTextSegment/result", r -> {
            Task k = poll(r, "taskId", "segment");
            if (k == null) return m("code", 1, "message", "processing");
            List<Object> found = new ArrayList<>();
            for (int[] b : regions(image(bytesOf(k.in.get("imgUrl"))))) {
                float x0 = b[0], y0 = b[1], x1 = b[2], y1 = b[3]; // each region outlined by its box, scored by how much of the box it fills
                found.add(m("mask_contours", List.of(List.of(List.of(x0, y0), List.of(x1, y0), List.of(x1, y1), List.of(x0, y1))),
                        "score", b[4] / ((x1 - x0) * (y1 - y0)), "cls_name", "region", "box", List.of(x0, y0, x1, y1)));
            }
            return m("code", 0, "message", "success", "data", m("text_seg", List.of(), "instance_seg", found));
        });
        t.put("tools/doImagePortrait", r -> {
            if (r.file("srcImageFile") == null) throw new Fail(RET_FAIL, "missing srcImageFile");
            return m("code", 0, "message", "success", "data", m("scale", 1f, "result_image", keep(r.file("srcImageFile")), "trans_x", 0f, "trans_y", 0f));
        });
        // AI: portraits
        t.put("aiPortrait/batchUploadImageAndCheck", r -> {
            r.user();
            List<Part> parts = r.files.getOrDefault("files", List.of());
            if (parts.isEmpty() || r.s("uuid", "").isEmpty()) throw new Fail(RET_FAIL, "uuid and files required");
            for (Part p : parts) { // ret -1: a photo refused
                BufferedImage img = image(p.data);
                if (Math.min(img.getWidth(), img.getHeight()) < 64) throw new Fail(-1, p.fileName + " is smaller than 64 px");
            }
            for (Part p : parts) uuidImages.computeIfAbsent(r.s("uuid"), k -> new ArrayList<>()).add(keep(p));
            return null;
        });
        t.put("aiPortrait/generate", r -> {
            User u = r.user();
            List<String> images = uuidImages.get(r.s("uuid", ""));
            if (images == null) throw new Fail(RET_FAIL, "upload images for this uuid first");
            useQuota(u, r.i("numType") == 1 ? "aiPortraitQuota2" : "aiPortraitQuota1"); // numType 0 or 1, as both payment screens send it
            JsonObject p = new JsonObject(); long id = nextId++;
            p.addProperty("aiPortraitId", id); p.addProperty("userId", u.id); p.addProperty("uuid", r.s("uuid"));
            p.addProperty("title", (r.i("genderType") == 1 ? "Male" : "Female") + " portrait " + id);
            p.add("images", new JsonArray()); p.addProperty("nums", images.size() * Math.max(1, r.i("numType")));
            p.addProperty("createdTime", System.currentTimeMillis()); p.addProperty("dueSec", 60); p.addProperty("status", 1); p.addProperty("failReason", "");
            portraits.put(id, p);
            return p;
        });
        t.put("aiPortrait/list", r -> { User u = r.user(); return page(portraits.values().stream().filter(p -> p.get("userId").getAsLong() == u.id).map(this::advance).collect(Collectors.toList()), r); });
        t.put("aiPortrait/detail", r -> {
            JsonObject p = portraits.get(r.l("aiPortraitId"));
            if (p == null || p.get("userId").getAsLong() != r.user().id) throw new Fail(RET_FAIL, "portrait not found");
            return all(List.of(advance(p)));
        });
        t.put("aiPortrait/getFinishTagCount", r -> { User u = r.user(); return m("count", portraits.values().stream().filter(p -> p.get("userId").getAsLong() == u.id && p.get("status").getAsInt() == 2).count()); });
        // video
        t.put("video/generateVideo", r -> {
            User u = r.user(); long id = nextId++; JsonObject tp = findTemplate(r.l("templateId"));
            List<String> images = uuidImages.getOrDefault(r.s("uuid", ""), List.of());
            JsonObject v = new JsonObject();
            v.addProperty("userId", u.id); v.addProperty("videoId", id); v.addProperty("videoName", r.s("nickName", tp == null ? "Video " + id : str(tp, "name")));
            v.addProperty("templateId", r.l("templateId")); v.addProperty("generateStatus", 1); v.addProperty("videoUrl", "");
            v.addProperty("previewImg", images.isEmpty() ? (tp == null ? "" : str(tp, "cover")) : images.get(0));
            v.addProperty("jsonUrl", ""); v.addProperty("createDatetime", new java.util.Date().toString()); v.addProperty("finishDatetime", "");
            v.addProperty("introduce", r.s("textParams", "")); v.addProperty("finishTimeStamp", System.currentTimeMillis() + 2000);
            videos.put(id, v);
            // the video is the user's work too (design type 2), rendering until it is read done
            JsonObject w = new JsonObject(), it = new JsonObject(); JsonArray items = new JsonArray(); long now = System.currentTimeMillis();
            w.addProperty("userWorksId", id); w.addProperty("userId", u.id); w.addProperty("type", 2); w.addProperty("name", str(v, "videoName")); w.addProperty("templateId", r.l("templateId"));
            w.addProperty("createdTimeMillis", now); w.addProperty("updatedTimeMillis", now); w.addProperty("imgDomain", ""); w.addProperty("cover", str(v, "previewImg")); w.addProperty("previewImgUrl", str(v, "previewImg"));
            it.addProperty("videoId", id); it.addProperty("generateStatus", 1); it.addProperty("videoUrl", ""); it.addProperty("imgUrl", str(v, "previewImg")); it.addProperty("previewImgUrl", str(v, "previewImg"));
            items.add(it); w.add("itemList", items); works.put(id, w);
            return v;
        });
        t.put("video/getVideoByVideoId", r -> {
            List<Object> l = new ArrayList<>();
            for (long id : ids(r, "videoIds")) {
                JsonObject v = videos.get(id);
                if (v == null) continue;
                if (v.get("generateStatus").getAsInt() == 1 && polls.merge("video" + id, 1, Integer::sum) >= 2) {
                    v.addProperty("generateStatus", 2); v.addProperty("videoUrl", root + "files/video/sample.mp4"); v.addProperty("finishDatetime", new java.util.Date().toString());
                    JsonObject w = works.get(id);
                    if (w != null) { JsonObject it = w.getAsJsonArray("itemList").get(0).getAsJsonObject(); it.addProperty("generateStatus", 2); it.addProperty("videoUrl", str(v, "videoUrl")); }
                }
                l.add(v);
            }
            return all(l);
        });
    }

    /** A portrait record moves from processing to done on its second read. */
    JsonObject advance(JsonObject p) {
        if (p.get("status").getAsInt() == 1 && polls.merge("portrait" + p.get("aiPortraitId").getAsLong(), 1, Integer::sum) >= 2) {
            JsonArray images = new JsonArray();
            List<String> src = uuidImages.getOrDefault(str(p, "uuid"), List.of());
            try { // each portrait is a photo tinted in a colour drawn from the gender (the title's first word) and its number
                for (int i = 0; i < p.get("nums").getAsInt() && !src.isEmpty(); i++)
                    images.add(keep("portrait.png", tint(image(bytesOf(src.get(i % src.size()))), colour(str(p, "title").split(" ")[0], i))));
            } catch (IOException e) { throw new IllegalStateException(e); }
            p.add("images", images); p.addProperty("status", 2); p.addProperty("dueSec", 0);
        }
        return p;
    }

    Map<String, Object> upload(Req r, String part) {
        if (r.file(part) == null) throw new Fail(RET_FAIL, "missing " + part);
        String url = keep(r.file(part));
        return m("taskId", "upload-" + (nextId++), "imgUrl", url);
    }

    JsonObject product(Req r) {
        JsonObject p = seedList("vipPrices").stream().filter(o -> o.get("id").getAsLong() == r.l("productId")).findFirst().orElse(null);
        if (p == null) throw new Fail(RET_FAIL, "unknown product " + r.l("productId"));
        return p;
    }

    /** Price of productId x buyNum, with the list discount when isDiscount=1 and the coupon's amount off. */
    JsonObject price(Req r) {
        JsonObject p = product(r);
        int num = Math.max(1, r.i("buyNum"));
        double price = Double.parseDouble(str(p, "price")) * num, pay = price;
        if (r.i("isDiscount") == 1 && !str(p, "discountPrice").isEmpty()) pay = Double.parseDouble(str(p, "discountPrice")) * num;
        String coupon = r.s("couponCode", "").trim();
        if (!coupon.isEmpty()) {
            JsonObject coupons = seed.getAsJsonObject("coupons");
            if (!coupons.has(coupon)) throw new Fail(RET_FAIL, "invalid coupon");
            pay = Math.max(0, pay - coupons.get(coupon).getAsDouble());
        }
        p.addProperty("price", fmt(price));
        p.addProperty("discountPrice", pay < price ? fmt(pay) : "");
        if (pay >= price) p.addProperty("discount", "");
        return p;
    }

    static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d); }

    JsonObject order(Req r, String channel) {
        User u = r.userOrNull();
        JsonObject p = price(r), o = new JsonObject();
        String id = "SO" + (nextId++);
        o.addProperty("orderId", id); o.addProperty("userId", u != null ? u.id : r.l("userId")); o.addProperty("productId", r.l("productId"));
        o.addProperty("name", str(p, "name")); o.addProperty("amount", str(p, "discountPrice").isEmpty() ? str(p, "price") : str(p, "discountPrice"));
        o.addProperty("channel", channel); o.addProperty("paySource", r.s("paySource", "")); o.addProperty("status", "UNPAID");
        orders.put(id, o);
        return o;
    }
}
