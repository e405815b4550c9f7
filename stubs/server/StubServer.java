// Stand-in for the two servers that the app talks to and that can't be had here, in memory, JDK
// only: the update service (POST /AppMgr/appupgrade, and the apk it offers, with Range) and the
// comments service that CommentConfig calls (its "m" parameter is CommentConfig.encrypt's text).
// Run: java stubs/server/StubServer.java [--port 8080] [--version N --apk FILE [--breakpointdown 1]]
//      [--streamed 1] [--cmtinterval MS] [--shareinterval MS] [--upconfinterval MS] [--rule REGEX=CODE]... [--langs zh,en]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs one JDK HttpServer on the loopback address whose handler is synchronized, so the stored
 * comments, counts and id counter are touched by one request at a time. /AppMgr/appupgrade offers
 * the apk from --apk when the posted version is below --version, and the apk's path serves it,
 * from a "bytes=N-" Range with 206. Every other path goes to comments, which answers
 * {"status":200,"res":...}, a status of 400 for a message that fails to decrypt or check, and 404
 * for an unknown path. putcomt and interact take an AES-encrypted, Base64 JSON "m" form field,
 * read field by field with a regex.
 */
public final class StubServer {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))");
    private final Map<String, String> options = new HashMap<String, String>();
    private final List<String[]> rules = new ArrayList<String[]>();
    private final Map<String, List<Map<String, String>>> comments = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args);
        System.out.println("stub server on port " + server.getAddress().getPort());
    }

    public static HttpServer start(String... args) throws IOException {
        StubServer stub = new StubServer();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--rule")) {
                stub.rules.add(args[i + 1].split("=(?=-?\\d+$)"));
            } else {
                stub.options.put(args[i].substring(2), args[i + 1]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), Integer.parseInt(stub.option("port", "8080"))), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                stub.send(exchange, 500, "{}");
            }
        });
        server.start();
        return server;
    }

    private String option(String name, String fallback) {
        return options.containsKey(name) ? options.get(name) : fallback;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = exchange.getRequestHeaders().getFirst("Host");
        File apk = options.containsKey("apk") ? new File(options.get("apk")) : null;
        if (path.equals("/AppMgr/appupgrade")) {
            String version = fields(body).get("version");
            boolean newer = apk != null && version != null && Integer.parseInt(version) < Integer.parseInt(option("version", "1"));
            send(exchange, 200, newer ? "{\"appurl\":\"http://" + host + "/" + apk.getName() + "\",\"breakpointdown\":"
                    + option("breakpointdown", "0") + "}" : "{}");
        } else if (apk != null && path.equals("/" + apk.getName())) {
            sendFile(exchange, apk);
        } else {
            Map<String, List<String>> form = form(body);
            String answer = comments(path, form, host);
            send(exchange, 200, answer == null ? "{\"status\":404}" : answer);
        }
    }

    /** The comments service: one answer a path, {"status": 200, "res": ...} when it is done. */
    private String comments(String path, Map<String, List<String>> form, String host) {
        String topic = first(form, "topicid");
        List<Map<String, String>> held = comments.get(topic);
        if (held == null) {
            held = new ArrayList<Map<String, String>>();
        }
        switch (path) {
            case "/cmtconf":
                return ok("{\"cmtinterval\":" + option("cmtinterval", "3000") + ",\"shareinterval\":" + option("shareinterval", "3000")
                        + ",\"upconfinterval\":" + option("upconfinterval", "86400000") + ",\"requesthost\":" + quote(host.replaceAll(":\\d+$", ""))
                        + ",\"requestport\":" + quote(host.replaceAll(".*:", "")) + ",\"timestamp\":" + System.currentTimeMillis() + "}");
            case "/impl/regionlang":
                StringBuilder langs = new StringBuilder();
                for (String lang : option("langs", "zh,en").split(",")) {
                    langs.append(langs.length() > 0 ? "," : "").append(quote(lang));
                }
                return ok("{\"version\":" + quote(option("langs", "zh,en")) + ",\"list\":[" + langs + "]}");
            case "/cmtregular2":
                StringBuilder list = new StringBuilder();
                for (String[] rule : rules) {
                    list.append(list.length() > 0 ? "," : "").append("{\"regular\":").append(quote(rule[0])).append(",\"filtercode\":").append(rule[1]).append('}');
                }
                return ok("{\"filterver\":1,\"list\":[" + list + "]}");
            case "/putcomt":
                Map<String, String> comment = decrypt(first(form, "m"));
                if (comment == null || comment.get("topicid") == null || comment.get("text") == null) {
                    return "{\"status\":400}";
                }
                comment.put("id", String.valueOf(nextId++));
                List<Map<String, String>> topicComments = comments.computeIfAbsent(comment.get("topicid"), k -> new ArrayList<Map<String, String>>());
                topicComments.add(comment);
                return ok("{\"id\":" + quote(comment.get("id")) + "}");
            case "/interact":
                Map<String, String> event = decrypt(first(form, "m"));
                if (event == null || event.get("topicid") == null || !"LIKE SHARE".contains(String.valueOf(event.get("type")))) {
                    return "{\"status\":400}";
                }
                counts.merge(event.get("topicid") + "/" + event.get("type"), 1, Integer::sum);
                return ok("{\"id\":" + quote(String.valueOf(nextId++)) + "}");
            case "/countInteract":
                return ok("{\"comments\":" + held.size() + ",\"likes\":" + counts.getOrDefault(topic + "/LIKE", 0)
                        + ",\"shares\":" + counts.getOrDefault(topic + "/SHARE", 0) + "}");
            case "/comtids":
            case "/comts":
                List<String> wanted = form.get("commentid");
                StringBuilder found = new StringBuilder();
                for (Map<String, String> c : held) {
                    if (path.equals("/comtids")) {
                        found.append(found.length() > 0 ? "," : "").append(quote(c.get("id")));
                    } else if (wanted != null && wanted.contains(c.get("id"))) {
                        found.append(found.length() > 0 ? "," : "").append("{\"id\":").append(quote(c.get("id")))
                                .append(",\"text\":").append(quote(c.get("text"))).append(",\"device\":").append(quote(c.get("device"))).append('}');
                    }
                }
                return ok("{\"list\":[" + found + "]}");
            default:
                return null;
        }
    }

    private static String ok(String res) {
        return "{\"status\":200,\"res\":" + res + "}";
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null ? null : values.get(0);
    }

    /** The decrypted JSON's fields, or null when the text is no such message. */
    private static Map<String, String> decrypt(String message) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("REPLACE_WITH_KEY".getBytes(StandardCharsets.UTF_8), "AES"));
            return fields(new String(cipher.doFinal(Base64.getMimeDecoder().decode(message)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** The fields of a flat JSON object, as text. */
    static Map<String, String> fields(String json) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
        }
        return fields;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                c = text.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String quote(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    private static Map<String, List<String>> form(String body) {
        Map<String, List<String>> form = new HashMap<String, List<String>>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), k -> new ArrayList<String>())
                        .add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The file, or from "Range: bytes=N-" on its rest with 206; with --streamed 1 all of it, chunked. */
    private void sendFile(HttpExchange exchange, File apk) throws IOException {
        if (!apk.isFile()) {
            send(exchange, 404, "{\"error\":\"no such file\"}");
            return;
        }
        byte[] data = Files.readAllBytes(apk.toPath());
        boolean streamed = option("streamed", "0").equals("1");
        String range = streamed ? null : exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from > data.length) {
            send(exchange, 416, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, data.length - from == 0 ? -1 : streamed ? 0 : data.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(data, from, data.length - from);
        out.close();
    }

    private void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
