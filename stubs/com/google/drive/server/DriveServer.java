/*
 * Stand-in for Google Drive's server, which can't be had here: a loopback HTTP server of the
 * Drive v3 calls DriveHelperUtility makes, files.list (spaces, orderBy, pageSize, fields),
 * files.create as a multipart upload, and files.get with alt=media. It keeps in memory the files
 * it is sent. The app reaches it when the system property drive.root.url holds getRootUrl().
 */
package com.google.drive.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private static final String APP_DATA_FOLDER = "appDataFolder";
    private static final DateTimeFormatter TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final HttpServer server;
    /** Each file's metadata, by id, and its content. */
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();

    /** Starts on the loopback address; port 0 takes any free port. */
    public DriveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/drive/v3/files", this::handle);
        server.createContext("/upload/drive/v3/files", this::handle);
        server.start();
    }

    public String getRootUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.equals("/drive/v3/files")) {
                list(exchange, query);
            } else if (method.equals("GET") && path.startsWith("/drive/v3/files/") && "media".equals(query.get("alt"))) {
                download(exchange, path.substring("/drive/v3/files/".length()));
            } else if (method.equals("POST") && path.equals("/upload/drive/v3/files") && "multipart".equals(query.get("uploadType"))) {
                create(exchange, query);
            } else {
                sendError(exchange, 400, "Not supported: " + method + " " + exchange.getRequestURI());
            }
        } catch (Exception exception) {
            sendError(exchange, 500, String.valueOf(exception));
        } finally {
            exchange.close();
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(","));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> file : files.values()) {
            boolean inAppData = ((List<?>) file.get("parents")).contains(APP_DATA_FOLDER);
            if (spaces.contains(inAppData ? APP_DATA_FOLDER : "drive")) found.add(file);
        }
        if (query.containsKey("orderBy")) found.sort(order(query.get("orderBy")));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        // Only the first page is returned and no nextPageToken is ever sent, whereas Drive hands
        // back a token for the remaining files; other query parameters, q among them, are ignored
        // here though Drive filters by them.
        found = found.subList(0, Math.min(pageSize, found.size()));

        // fields such as "files(id, modifiedTime)" keep those keys of each file.
        String fields = query.get("fields");
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> file : found) {
            Map<String, Object> copy = new LinkedHashMap<>(file);
            // Without fields, or with a fields value that does not start with files(, each file
            // comes back with all its stored keys, where Drive gives only a small default set; a
            // nextPageToken named in fields is not honoured.
            if (fields != null && fields.startsWith("files(")) {
                List<String> keys = Arrays.asList(fields.substring(6, fields.lastIndexOf(')')).replace(" ", "").split(","));
                copy.keySet().retainAll(keys);
            }
            shown.add(copy);
        }
        sendJson(exchange, Collections.singletonMap("files", shown));
    }

    /** orderBy is a comma-separated list of keys, each optionally followed by "desc". */
    private static Comparator<Map<String, Object>> order(String orderBy) {
        Comparator<Map<String, Object>> comparator = (a, b) -> 0;
        for (String term : orderBy.split(",")) {
            String[] words = term.trim().split("\\s+");
            Comparator<Map<String, Object>> byKey =
                    Comparator.comparing(file -> String.valueOf(file.getOrDefault(words[0], "")));
            comparator = comparator.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("desc")
                                                  ? byKey.reversed() : byKey);
        }
        return comparator;
    }

    private void download(HttpExchange exchange, String id) throws IOException {
        byte[] content = contents.get(id);
        if (content == null) {
            sendError(exchange, 404, "File not found: " + id);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", (String) files.get(id).get("mimeType"));
        exchange.sendResponseHeaders(200, content.length);
        exchange.getResponseBody().write(content);
    }

    /** The first part of the multipart body is the file's JSON metadata, the second its content. */
    private void create(HttpExchange exchange, Map<String, String> query) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        InputStream body = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        List<byte[]> parts = parseMultipart(body.readAllBytes(), boundary);

        @SuppressWarnings("unchecked")
        Map<String, Object> file = objectMapper.readValue(parts.get(0), LinkedHashMap.class);
        String id = UUID.randomUUID().toString().replace("-", "");
        String now = TIME_FORMAT.format(Instant.now());
        file.put("id", id);
        file.putIfAbsent("mimeType", "application/octet-stream");
        file.putIfAbsent("parents", Collections.singletonList("root"));
        file.put("createdTime", now);
        file.putIfAbsent("modifiedTime", now);
        files.put(id, file);
        contents.put(id, parts.get(1));

        Map<String, Object> shown = new LinkedHashMap<>(file);
        // With no fields the whole stored metadata comes back, unlike Drive, which answers with
        // its default subset.
        if (query.containsKey("fields")) {
            shown.keySet().retainAll(Arrays.asList(query.get("fields").replace(" ", "").split(",")));
        }
        sendJson(exchange, shown);
    }

    private static List<byte[]> parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        // A line break in front lets the first delimiter be found like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);

        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < data.length && data[from] == '-' && data[from + 1] == '-') break;
            int end = indexOf(data, delimiter, from);
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), from);
            if (end < 0 || headersEnd < 0 || headersEnd > end) break;
            parts.add(Arrays.copyOfRange(data, headersEnd + 4, end));
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = from; i <= data.length - target.length; i++) {
            int j = 0;
            while (j < target.length && data[i + j] == target[j]) j++;
            if (j == target.length) return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, Object value) throws IOException {
        byte[] json = objectMapper.writeValueAsBytes(value);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, json.length);
        OutputStream outputStream = exchange.getResponseBody();
        outputStream.write(json);
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        byte[] json = objectMapper.writeValueAsBytes(Collections.singletonMap("error", error));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, json.length);
        exchange.getResponseBody().write(json);
    }
}
