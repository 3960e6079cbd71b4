/*
 * Stand-in for the app's backend (not the real server). It answers every route of the app's
 * RequestInterface under /api/v1 from in-memory state (BackendState), serves the files it hands out
 * (uploads, images, the APK) and the JSON of the app's old self-update, all on the JDK's own HTTP
 * server. Point the app at it with the system properties fast.api.base_url and fast.update.url.
 * Tests and runs use the methods below (SMS code, order paid/shipped/finished, latest version).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the app's API from in-memory state, with one lock held around each request. Unlike a
 * deployed backend, it keeps no users, pets, records, orders or uploads once reset runs or the
 * process ends. Orders move on only when a test calls payOrder, shipOrder or finishOrder, or when
 * something POSTs to the /__ops routes.
 */
public class BackendServer {

    /** The settings the app reads its backend addresses from. */
    public static final String API_PROPERTY = "fast.api.base_url";
    public static final String UPDATE_PROPERTY = "fast.update.url";
    public static final String UPDATE_PATH = "/vc_update/update_vc.json";

    private static BackendServer shared;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private HttpServer server;
    private BackendState state;
    private String lastAuthorization;

    /** Starts on a free loopback port. */
    public BackendServer start() {
        return start("127.0.0.1", 0);
    }

    public synchronized BackendServer start(String host, int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(host, port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        reset();
        return this;
    }

    /**
     * One running stand-in for the whole run, with the app's settings pointed at it (before the app
     * reads them).
     */
    public static synchronized BackendServer shared() {
        if (shared == null) {
            shared = new BackendServer().start();
        }
        System.setProperty(API_PROPERTY, shared.url());
        System.setProperty(UPDATE_PROPERTY, shared.url() + UPDATE_PATH);
        return shared;
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** Forgets every user, pet, record and order; the catalogue starts afresh. */
    public synchronized void reset() {
        state = new BackendState(url(), zone());
        uploads.clear();
        uploadTypes.clear();
        lastAuthorization = null;
    }

    /** The zone the stand-in counts its days in: the setting fast.server.tz, else the JVM's own, as the app's. */
    public static ZoneId zone() {
        return ZoneId.of(System.getProperty("fast.server.tz", ZoneId.systemDefault().getId()));
    }

    /** The last SMS code issued for the phone, or null. */
    public synchronized String smsCode(String phone) {
        return state.smsCode(phone);
    }

    /** The Authorization header of the last /api/v1 request, null if it had none. */
    public synchronized String lastAuthorization() {
        return lastAuthorization;
    }

    public synchronized void payOrder(String sn) {
        state.operate(sn, "pay");
    }

    public synchronized void shipOrder(String sn) {
        state.operate(sn, "ship");
    }

    public synchronized void finishOrder(String sn) {
        state.operate(sn, "finish");
    }

    /** Puts one more product on sale after the catalogue's, as the shop's operator does; its uuid. */
    public synchronized String addProduct(String title, String price, int stock) {
        SeedData.Product p = new SeedData.Product(String.format("p-%04d", state.products.size() + 1), title, "", "", price, stock);
        state.products.put(p.uuid, p);
        return p.uuid;
    }

    /** The version the version route and the update JSON offer; below minVersion the update is forced. */
    public synchronized void setLatestVersion(String version, int versionCode, String minVersion) {
        state.latestVersion = version;
        state.latestVersionCode = versionCode;
        state.minVersion = minVersion;
    }

    /** Sends an order's product_info as a string holding the JSON array, in create and repay answers. */
    public synchronized void setProductInfoAsString(boolean asString) {
        state.productInfoAsString = asString;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        BackendServer s = new BackendServer().start(host, port);
        System.out.println("[backend stand-in] listening on " + s.url());
        System.out.println("[backend stand-in] run the app with -D" + API_PROPERTY + "=" + s.url()
                + " -D" + UPDATE_PROPERTY + "=" + s.url() + UPDATE_PATH);
        System.out.println("[backend stand-in] SMS codes are printed here; operator actions: POST /__ops/order/<sn>/pay|ship|finish");
    }

    // ------------------------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                if (path.startsWith("/api/v1")) {
                    lastAuthorization = ex.getRequestHeaders().getFirst("Authorization");
                    JsonElement data;
                    try {
                        data = api(ex.getRequestMethod(), trim(path.substring("/api/v1".length())), query, body,
                                ex.getRequestHeaders().getFirst("Content-Type"), lastAuthorization);
                    } catch (BackendState.ApiError e) {
                        envelope(ex, 200, e.code, e.getMessage(), JsonNull.INSTANCE);
                        return;
                    }
                    if (data == null) {
                        envelope(ex, 404, 404, "接口不存在", JsonNull.INSTANCE);
                    } else {
                        envelope(ex, 200, 200, "ok", data);
                    }
                } else {
                    files(ex, path);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope(ex, 500, 500, "服务器错误", JsonNull.INSTANCE);
        } finally {
            ex.close();
        }
    }

    /** The data of one API route, null for an unknown route; errors are thrown as ApiError. */
    private JsonElement api(String method, String path, Map<String, String> q, byte[] body, String contentType, String auth) {
        String[] seg = path.isEmpty() ? new String[0] : path.substring(1).split("/");
        String route = method + " " + path;
        BackendState s = state;
        // public routes
        switch (route) {
            case "POST /login":
            case "POST ":
                return s.login(json(body));
            case "POST /common/send/sms":
                return s.sendSms(json(body));
            case "GET /common/setting":
                return s.setting();
            case "GET /common/version":
                return s.version(q.get("version"), q.get("channel"));
            default:
        }
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()) : null;
        BackendState.User user = s.userOf(token);
        if (auth != null && user == null) {
            throw new BackendState.ApiError(401, "请重新登录");
        }
        // routes open to anonymous callers
        switch (route) {
            case "GET /product/list":
                return s.productList(intParam(q, "limit"), intParam(q, "page"));
            case "GET /dog/rank/oneday":
                return s.rankOneDay(user);
            case "GET /variety/list":
                return s.varietyList();
            default:
        }
        if (!isApiRoute(method, seg)) {
            return null;
        }
        if (user == null) {
            throw new BackendState.ApiError(401, "请重新登录");
        }
        switch (route) {
            case "GET /user/logout":
                return s.logout(token);
            case "GET /user":
                return s.profile(user);
            case "PUT /user":
                return s.updateProfile(user, json(body));
            case "POST /common/upload":
                return upload(body, contentType);
            case "GET /user/clock":
                return s.clockIn(user);
            case "GET /user/clock/record/list":
                return s.clockRecords(user);
            case "GET /user/integral":
                return s.integral(user);
            case "GET /user/integral/record/list":
                return s.integralRecords(user, intParam(q, "limit"), intParam(q, "page"));
            case "GET /user/rank/list":
                return s.levels(user);
            case "GET /user/dog/record":
                return s.recordList(user, intParam(q, "limit"), intParam(q, "page"), longParam(q, "start_at", Long.MIN_VALUE), longParam(q, "end_at", Long.MAX_VALUE));
            case "GET /dog/list":
                return s.dogList(user);
            case "POST /dog":
                return s.addDog(user, unwrap(body, contentType));
            case "POST /order":
                return s.startOrder(user, json(body));
            case "GET /order/list":
                return s.orderList(user, intParam(q, "limit"), intParam(q, "page"));
            default:
        }
        if (seg[0].equals("dog")) {
            if (seg.length == 2 && method.equals("PUT")) {
                return s.editDog(user, seg[1], unwrap(body, contentType));
            }
            if (seg.length == 2) {
                return s.deleteDog(user, seg[1]);
            }
            if (seg[2].equals("bind")) {
                return s.bindDog(user, seg[1], json(body));
            }
            if (seg.length == 3) {
                return s.commitRecord(user, seg[1], unwrap(body, contentType));
            }
            return s.record(user, seg[1], seg[3]);
        }
        // order/{sn}[/cancel|/repay|/express]
        if (seg.length == 2) {
            return s.orderDetail(user, seg[1]);
        }
        switch (seg[2]) {
            case "cancel":
                return s.cancelOrder(user, seg[1]);
            case "repay":
                return s.repayOrder(user, seg[1]);
            default:
                return s.express(user, seg[1]);
        }
    }

    /** Whether method and path name one of the routes that need a login. */
    private static boolean isApiRoute(String method, String[] seg) {
        String path = String.join("/", seg);
        if (path.matches("user(/logout|/clock(/record/list)?|/integral(/record/list)?|/rank/list|/dog/record)?")) {
            return method.equals("GET") || (method.equals("PUT") && path.equals("user"));
        }
        if (path.equals("common/upload") || path.equals("dog") || path.equals("order")) {
            return method.equals("POST");
        }
        if (path.equals("dog/list") || path.equals("order/list")) {
            return method.equals("GET");
        }
        if (seg.length >= 2 && seg[0].equals("dog")) {
            return (seg.length == 2 && (method.equals("PUT") || method.equals("DELETE")))
                    || (seg.length == 3 && seg[2].equals("bind") && method.equals("PUT"))
                    || (seg.length == 3 && seg[2].equals("record") && method.equals("POST"))
                    || (seg.length == 4 && seg[2].equals("record") && method.equals("GET"));
        }
        if (seg.length >= 2 && seg[0].equals("order") && method.equals("GET")) {
            return seg.length == 2 || (seg.length == 3 && seg[2].matches("cancel|repay|express"));
        }
        return false;
    }

    private JsonElement upload(byte[] body, String contentType) {
        Multipart.Part file = null;
        for (Multipart.Part part : Multipart.parse(body, contentType)) {
            if (part.filename != null && (file == null || "upfile".equals(part.name))) {
                file = part;
            }
        }
        if (file == null || file.data.length == 0) {
            throw new BackendState.ApiError(400, "没有上传文件");
        }
        String name = file.filename.toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).replaceAll("[^a-z0-9]", "") : "bin";
        String id = UUID.randomUUID().toString() + "." + ext;
        uploads.put(id, file.data);
        uploadTypes.put(id, contentTypeOf(ext, file.contentType));
        return new com.google.gson.JsonPrimitive(state.baseUrl + "/uploads/" + id);
    }

    private void files(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/__ops/order/") && ex.getRequestMethod().equals("POST")) {
            String[] seg = path.substring("/__ops/order/".length()).split("/");
            try {
                envelope(ex, 200, 200, "ok", state.operate(seg[0], seg.length > 1 ? seg[1] : ""));
            } catch (BackendState.ApiError e) {
                envelope(ex, 200, e.code, e.getMessage(), JsonNull.INSTANCE);
            }
        } else if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
            send(ex, 200, uploadTypes.get(path.substring(9)), uploads.get(path.substring(9)));
        } else if (path.equals(UPDATE_PATH)) {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(state.updateJson()).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/static/app/") && path.endsWith(".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk(path.substring("/static/app/".length())));
        } else if (path.startsWith("/static/") && path.matches(".*\\.(png|jpg|jpeg)")) {
            send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image(path));
        } else {
            envelope(ex, 404, 404, "文件不存在", JsonNull.INSTANCE);
        }
    }

    /** A small image whose colour follows its path, so different images look different. */
    private static byte[] image(String path) throws IOException {
        // Any .png, .jpg or .jpeg path under /static/ gets a generated 64 by 64 checkerboard and
        // never a 404, whereas a real server can only return images it has stored. The colour is
        // the low 24 bits of the path's hash, so the same path always gives the same picture.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? rgb : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /** A placeholder package (a zip, as an APK is) naming the version it stands for. */
    private static byte[] apk(String name) throws IOException {
        // The download is a zip holding one text entry rather than an installable APK. An update
        // flow can fetch and save it, but Android cannot install it, and every name ending in .apk
        // gets such a zip.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("STAND-IN.txt"));
            zip.write(("Placeholder package from the backend stand-in: " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private void envelope(HttpExchange ex, int status, int code, String message, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        send(ex, status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------------------------ parsing

    private static JsonObject json(byte[] body) {
        try {
            JsonObject o = BackendState.parseObject(new String(body, StandardCharsets.UTF_8));
            if (o == null) {
                throw new BackendState.ApiError(400, "请求格式错误");
            }
            return o;
        } catch (com.google.gson.JsonParseException e) {
            throw new BackendState.ApiError(400, "请求格式错误");
        }
    }

    /**
     * An object sent as a multipart field "data", as {"data":"<object as a string>"}, or as the body
     * itself. A "data" of "null" gives null.
     */
    private static JsonObject unwrap(byte[] body, String contentType) {
        if (contentType != null && contentType.startsWith("multipart/")) {
            for (Multipart.Part part : Multipart.parse(body, contentType)) {
                if ("data".equals(part.name)) {
                    return parseOrFail(new String(part.data, StandardCharsets.UTF_8));
                }
            }
            throw new BackendState.ApiError(400, "缺少 data 参数");
        }
        JsonObject o = json(body);
        if (o.has("data") && o.get("data").isJsonPrimitive()) {
            return parseOrFail(o.get("data").getAsString());
        }
        return o;
    }

    private static JsonObject parseOrFail(String s) {
        try {
            return BackendState.parseObject(s);
        } catch (com.google.gson.JsonParseException e) {
            throw new BackendState.ApiError(400, "请求格式错误");
        }
    }

    private static String trim(String path) {
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static int intParam(Map<String, String> q, String key) {
        return (int) longParam(q, key, 0);
    }

    private static long longParam(Map<String, String> q, String key, long absent) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) {
            return absent;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new BackendState.ApiError(400, "参数 " + key + " 格式错误");
        }
    }

    private static String contentTypeOf(String ext, String declared) {
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            default:
                return declared != null && !declared.startsWith("multipart/") ? declared : "application/octet-stream";
        }
    }
}
