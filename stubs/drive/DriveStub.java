/*
 * A stand-in for Google Drive, which can't be reached here: a small HTTP server on loopback that
 * does the work of the three Drive v3 calls the app's NetworkHelper makes. It keeps the files that
 * each bearer token uploads, in memory, and refuses a request without a bearer token.
 *   POST /upload/drive/v3/files?uploadType=multipart   metadata part (name, parents), then content
 *   GET  /drive/v3/files?spaces=appDataFolder&q=name='x'&orderBy=createdTime desc
 *   GET  /drive/v3/files/{id}?alt=media
 * Start: java stubs/drive/DriveStub.java 8089   (then set the app's Drive URL to http://127.0.0.1:8089)
 */
package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveStub {
    private static class DriveFile {
        String id;
        String name;
        String parents;
        long created;
        String createdTime = Instant.now().toString();
        byte[] content;
    }

    private final Map<String, List<DriveFile>> mFiles = new HashMap<>();
    private long mClock;
    private HttpServer mServer;

    public static void main(String[] args) throws IOException {
        DriveStub stub = new DriveStub();
        int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Drive stand-in on http://127.0.0.1:" + port);
    }

    /** Starts on the port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted here, whereas Drive checks the token and
            // answers 401 to one it rejects.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                send(exchange, 401, "{\"error\":\"no bearer token\"}");
                return;
            }
            List<DriveFile> files;
            synchronized (this) {
                // Files are kept per token string, so a new token for the same account sees no
                // files, unlike Drive, where files belong to the account.
                files = mFiles.computeIfAbsent(auth.substring(7), k -> new ArrayList<>());
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals("/upload/drive/v3/files")) {
                upload(exchange, files);
            } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
                list(exchange, files, query);
            } else if (method.equals("GET") && path.startsWith("/drive/v3/files/")
                    && "media".equals(query.get("alt"))) {
                DriveFile file = find(files, path.substring("/drive/v3/files/".length()));
                if (file == null) send(exchange, 404, "{\"error\":\"not found\"}");
                else send(exchange, 200, new String(file.content, StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "{\"error\":\"unknown call\"}");
            }
        } catch (RuntimeException e) {
            // Errors here are a flat {"error":"..."} string, while Drive sends an error object
            // with a code and a message.
            send(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private void upload(HttpExchange exchange, List<DriveFile> files) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) throw new IllegalArgumentException("multipart boundary missing");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        List<String> parts = new ArrayList<>();
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0) continue;
            String content = part.substring(start + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.add(content);
        }
        if (parts.size() < 2) throw new IllegalArgumentException("metadata and content parts expected");
        DriveFile file = new DriveFile();
        file.name = field(parts.get(0), "name");
        Matcher parents = Pattern.compile("\"parents\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(parts.get(0));
        file.parents = parents.find() ? parents.group(1) : "";
        file.content = parts.get(1).getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            file.created = ++mClock;
            file.id = "file" + file.created;
            files.add(file);
        }
        send(exchange, 200, "{\"id\":\"" + file.id + "\",\"name\":\"" + file.name + "\"}");
    }

    private void list(HttpExchange exchange, List<DriveFile> files, Map<String, String> query) throws IOException {
        boolean appData = "appDataFolder".equals(query.get("spaces"));
        // Only a name='...' term of q is used and any other condition is ignored, whereas Drive
        // applies the whole query.
        Matcher name = Pattern.compile("name\\s*=\\s*'([^']*)'").matcher(query.getOrDefault("q", ""));
        String wanted = name.find() ? name.group(1) : null;
        // Any orderBy containing "desc" sorts by upload order, newest first, and ignores the field
        // named. All matches come back in one response, without the paging Drive uses.
        boolean newestFirst = query.getOrDefault("orderBy", "").contains("desc");
        List<DriveFile> found = new ArrayList<>();
        synchronized (this) {
            for (DriveFile file : files) {
                if (appData != file.parents.contains("appDataFolder")) continue;
                if (wanted != null && !wanted.equals(file.name)) continue;
                found.add(file);
            }
        }
        found.sort((a, b) -> newestFirst ? Long.compare(b.created, a.created) : Long.compare(a.created, b.created));
        StringBuilder json = new StringBuilder("{\"files\":[");
        for (DriveFile file : found) {
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"id\":\"").append(file.id).append("\",\"name\":\"").append(file.name)
                    .append("\",\"createdTime\":\"").append(file.createdTime).append("\"}");
        }
        send(exchange, 200, json.append("]}").toString());
    }

    private synchronized DriveFile find(List<DriveFile> files, String id) {
        for (DriveFile file : files) if (file.id.equals(id)) return file;
        return null;
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
