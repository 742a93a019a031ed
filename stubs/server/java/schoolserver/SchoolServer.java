// Stands in for the school's back-end server (a test stand-in, not the real server): HTTP front for 203.0.113.1/.10/.40:8800 reached as an HTTP proxy.
package schoolserver;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the three school addresses as one back-end. Requests arrive in proxy form (the whole URL in the request line),
 * or directly; the action endpoint, the Yangchengtong pages and the /upload/ files (avatars, APK) are answered alike on all three hosts.
 */
public final class SchoolServer {
    static final String ACTION_PATH = "/app/apppost.aspx/App/AppPost.aspx";
    static final Set<String> HOSTS = Set.of("203.0.113.1", "203.0.113.10", "203.0.113.40");
    static final String BASE = "http://203.0.113.10:8800";

    private final Object lock = new Object();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final SchoolData data;
    private final Actions actions;
    private final Path files;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> pageKeys = new HashMap<>();

    private SchoolServer(int port, SchoolData data, Path files) throws IOException {
        this.data = data;
        this.files = files.toAbsolutePath().normalize();
        this.actions = new Actions(data, this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on the port (0 = any free one), seeded from stubs/server/seed.json or the system property schoolserver.seed. */
    public static SchoolServer start(int port) throws IOException {
        Path seed = Paths.get(System.getProperty("schoolserver.seed", "stubs/server/seed.json")).toAbsolutePath();
        return new SchoolServer(port, SchoolData.load(seed), seed.getParent().resolve("files"));
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last SMS code made up for the mobile (registration or password reset), or null. */
    public String lastSmsCode(String mobile) { synchronized (lock) { return actions.lastCode(mobile); } }

    public static void main(String[] args) throws IOException {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
        System.out.println("SchoolServer listening on " + s.port());
    }

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost(), path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            if (host != null && (!HOSTS.contains(host) || (uri.getPort() != 8800 && uri.getPort() != -1))) {
                send(ex, 404, "text/plain; charset=utf-8", ("No school host " + uri.getAuthority()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> query = form(uri.getRawQuery());
            if (path.equalsIgnoreCase(ACTION_PATH)) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
                Map<String, String> params = new HashMap<>(query);
                byte[] upload = null;
                if (type.toLowerCase().startsWith("multipart/")) upload = parts(body, type, params);
                else params.putAll(form(new String(body, StandardCharsets.UTF_8)));
                String action = query.get("action");
                JsonArray reply;
                synchronized (lock) { reply = actions.handle(action, params, upload); }
                System.out.println("SchoolServer " + ex.getRequestMethod() + " " + (host == null ? "" : host) + " " + action + " -> State "
                        + reply.get(0).getAsJsonObject().get("Value").getAsString());
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equalsIgnoreCase("/YangChengTong/YuE.aspx")) {
                String html;
                synchronized (lock) { html = balancePage(pageKeys.get(query.get("k"))); }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? page("养成通", "<p>链接已失效，请重新打开。</p>") : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.equalsIgnoreCase("/YangChengTong/Area.aspx")) {
                String html;
                synchronized (lock) { html = areaPage(); }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/") && "GET".equals(ex.getRequestMethod())) {
                byte[] file = file(path);
                if (file == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), file);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Url-encoded name=value pairs (UTF-8); a value that does not decode is kept as sent. */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /**
     * Reads a multipart body: each text field goes into params (UTF-8); the content of the first
     * file part (one with a filename) is returned, or null when there is none.
     */
    static byte[] parts(byte[] body, String contentType, Map<String, String> params) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (int start = s.indexOf(boundary); start >= 0; ) {
            int head = s.indexOf("\r\n\r\n", start), end = head < 0 ? -1 : s.indexOf("\r\n" + boundary, head + 4);
            if (end < 0) break;
            String headers = s.substring(start, head), content = s.substring(head + 4, end);
            int n = headers.indexOf("name=\"");
            if (headers.contains("filename=")) { if (file == null) file = content.getBytes(StandardCharsets.ISO_8859_1); }
            else if (n >= 0) params.put(headers.substring(n + 6, headers.indexOf('"', n + 6)),
                    new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            start = end + 2;
        }
        return file;
    }

    // ---- served files: uploads kept in memory, seed files from stubs/server/files ----

    String storeUpload(String name, byte[] bytes) { uploads.put("/upload/" + name, bytes); return "/upload/" + name; }

    private byte[] file(String path) throws IOException {
        synchronized (lock) { if (uploads.containsKey(path)) return uploads.get(path); }
        Path f = files.resolve(decode(path.substring("/upload/".length()))).normalize();
        return f.startsWith(files) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    // ---- Yangchengtong pages (called under the lock) ----

    String balancePageUrl(String studentNo) {
        String key = Actions.randomToken();
        pageKeys.put(key, studentNo);
        return BASE + "/YangChengTong/YuE.aspx?k=" + key;
    }

    String areaPageUrl() { return BASE + "/YangChengTong/Area.aspx"; }

    private String balancePage(String studentNo) {
        SchoolData.Student st = studentNo == null ? null : data.student(studentNo);
        if (st == null) return null;
        SchoolData.SchoolClass c = data.cls(st.ClassId);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(SchoolData.ZONE);
        StringBuilder rows = new StringBuilder();
        data.XiaoFei.stream().filter(x -> x.StudentNo.equals(studentNo)).sorted(Comparator.comparingLong((SchoolData.CardLog x) -> x.at).reversed()).limit(5)
                .forEach(x -> rows.append("<tr><td>").append(f.format(Instant.ofEpochSecond(x.at))).append("</td><td>").append(esc(x.YongTu)).append("</td><td>-").append(esc(x.Price)).append("</td></tr>"));
        return page("养成通余额", "<h2>" + esc(st.StudentName) + "</h2><p>" + esc(data.School.SchoolName) + " " + esc(c.LevelName + c.ClassName) + "，卡号 " + esc(st.StudentCardNo) + "</p>"
                + "<p class=\"balance\">余额：<b id=\"balance\">" + esc(st.Balance) + "</b> 元</p>"
                + (rows.length() == 0 ? "" : "<table><tr><th>时间</th><th>用途</th><th>金额</th></tr>" + rows + "</table>"));
    }

    private String areaPage() {
        StringBuilder li = new StringBuilder();
        for (SchoolData.Area a : data.Areas)
            li.append("<li><b>").append(esc(a.AreaName)).append("</b> ").append(esc(a.Address)).append(" ").append(esc(a.Phone)).append("</li>");
        return page("养成通区域", "<h2>服务区域</h2><ul id=\"areas\">" + li + "</ul>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
