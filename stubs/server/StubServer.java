/*
 * Stand-in for the app's server and its statistics server, which can't be had here: a small
 * working replacement on com.sun.net.httpserver, bound to 127.0.0.1. The app keeps its URLs and
 * reaches it through the JVM's http.proxyHost/http.proxyPort, so it routes by path:
 *   POST /system/getStartAds, /system/getRecommendAds, /system/checkVersion: the body and the
 *        answer are framed as a 4-byte big-endian length and then JSON;
 *   POST /interface: the statistics form (content, time, sign), signed as content@time@;
 *   GET  /interface: the statistics events kept so far, as a JSON array;
 *   GET  of the ad images that the data names (the PNG files beside this one).
 * Its data sits in server.properties beside it, the images beside the data file or it. Run alone:
 *   java stubs/server/StubServer.java [port] [data file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private final Properties data = new Properties();
    private final File dir;
    private final AtomicLong nextYcid = new AtomicLong(100001);
    private final List<String> events = new ArrayList<>();

    private StubServer(File dataFile) throws IOException {
        dir = dataFile.getAbsoluteFile().getParentFile();
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        String dataFile = args.length > 1 ? args[1] : "stubs/server/server.properties";
        HttpServer server = start(port, dataFile);
        System.out.println("stub server on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on the port (0 picks a free one) with the given data file.
     */
    public static HttpServer start(int port, String dataFile) throws IOException {
        StubServer stub = new StubServer(new File(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && path.startsWith("/system/")) {
            String params = readFramed(exchange.getRequestBody());
            sendFramed(exchange, answerSystem(path.substring("/system/".length()), params));
        } else if ("POST".equals(method) && path.equals("/interface")) {
            Map<String, String> form = readForm(exchange.getRequestBody());
            send(exchange, 200, "application/json", answerStatistics(form).getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && path.equals("/interface")) {
            synchronized (events) {
                send(exchange, 200, "application/json", ("[" + String.join(",", events) + "]").getBytes(StandardCharsets.UTF_8));
            }
        } else if ("GET".equals(method) && isNamedImage(path)) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            File image = new File(dir, name).exists() ? new File(dir, name) : new File("stubs/server", name);
            send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String answerSystem(String command, String params) {
        String type = field(params, "type");
        String version = field(params, "version");
        if ("getStartAds".equals(command) && type != null && field(params, "dpi") != null) {
            List<String> images = new ArrayList<>();
            for (String image : list("startAds." + type + ".images")) {
                images.add(quote(image));
            }
            return ok("{\"ads\":[" + String.join(",", images) + "],\"redirectUrl\":"
                    + quote(data.getProperty("startAds." + type + ".redirectUrl", "")) + "}");
        } else if ("getRecommendAds".equals(command) && type != null) {
            List<String> ads = new ArrayList<>();
            for (String id : list("recommendAds." + type)) {
                ads.add("{\"id\":" + Long.parseLong(id) + ",\"content\":" + quote(data.getProperty("ad." + id + ".content"))
                        + ",\"imageUrl\":" + quote(data.getProperty("ad." + id + ".imageUrl"))
                        + ",\"openType\":" + Integer.parseInt(data.getProperty("ad." + id + ".openType", "1"))
                        + ",\"redirectUrl\":" + quote(data.getProperty("ad." + id + ".redirectUrl")) + "}");
            }
            return ok("{\"ads\":[" + String.join(",", ads) + "]}");
        } else if ("checkVersion".equals(command) && version != null) {
            int client = Integer.parseInt(version);
            int flag = client >= Integer.parseInt(data.getProperty("version.latest")) ? 1
                    : client < Integer.parseInt(data.getProperty("version.minimum")) ? 3 : 2;
            return ok("{\"version\":" + quote(data.getProperty("version.name")) + ",\"title\":" + quote(data.getProperty("version.title"))
                    + ",\"content\":" + quote(data.getProperty("version.content")) + ",\"url\":" + quote(data.getProperty("version.url"))
                    + ",\"flag\":" + flag + "}");
        }
        return "{\"errorCode\":400,\"result\":null}";
    }

    private String answerStatistics(Map<String, String> form) {
        String content = form.get("content");
        String time = form.get("time");
        if (content == null || time == null || !md5(content + "@" + time + "@").equals(form.get("sign"))) {
            return "{\"status\":403}";
        }
        String code = field(content, "code");
        if ("10001".equals(code)) {
            long ycid = Long.parseLong(field(content, "ycid"));
            if (ycid == 0) {
                ycid = nextYcid.getAndIncrement();
            }
            return "{\"status\":200,\"ycid\":" + ycid + ",\"disabled\":[" + data.getProperty("statistics.disabled", "") + "]}";
        } else if ("10002".equals(code) || "99999".equals(code)) {
            synchronized (events) {
                events.add(content);
            }
            return "{\"status\":200}";
        }
        return "{\"status\":400}";
    }

    private boolean isNamedImage(String path) {
        for (String name : data.stringPropertyNames()) {
            for (String value : list(name)) {
                if (value.startsWith("http") && value.endsWith(".png") && value.endsWith(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<String> list(String key) {
        List<String> values = new ArrayList<>();
        for (String value : data.getProperty(key, "").split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    /**
     * The first value of a top-level field in a flat JSON object, as its text (quotes removed).
     */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[0-9.]+)").matcher(json);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
    }

    private static String ok(String result) {
        return "{\"errorCode\":200,\"result\":" + result + "}";
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readFramed(InputStream in) throws IOException {
        DataInputStream input = new DataInputStream(in);
        byte[] content = new byte[input.readInt()];
        input.readFully(content);
        return new String(content, StandardCharsets.UTF_8);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void sendFramed(HttpExchange exchange, String json) throws IOException {
        byte[] content = json.getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/octet-stream", ByteBuffer.allocate(content.length + 4).putInt(content.length).put(content).array());
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
