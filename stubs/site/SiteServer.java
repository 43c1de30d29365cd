/*
 * Stand-in for the app's site and its link shortener, which can't be had here: a small HTTP
 * server on localhost (the port that app_url names).
 *   POST /ko/app/logic          form work=TOKEN_PROCESS, package, token, newToken: records newToken
 *                               for the package and answers SUCCESS; else answers FAIL.
 *   POST /urlshortener/v1/url   JSON {"longUrl": ...}: answers {"id": "<short link>"}; a body
 *                               without longUrl gets a 400 error answer without "id".
 *   GET  /s/<n>                 the short link: redirects to its long address.
 * Start: java stubs/site/SiteServer.java [port]
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteServer {

    private static final Pattern LONG_URL = Pattern.compile("\"longUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /**
     * Short links live only in this list, in memory, so they are lost when the server stops,
     * unlike the public service, which keeps them. Link n is entry n-1.
     */
    private final List<String> links = new CopyOnWriteArrayList<>();

    private SiteServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ko/app/logic", this::logic);
        server.createContext("/urlshortener/v1/url", this::shorten);
        server.createContext("/s/", this::redirect);
        server.start();
    }

    public static SiteServer start(int port) throws IOException {
        return new SiteServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The push token last recorded for a package, or null. */
    public String token(String packageName) {
        return tokens.get(packageName);
    }

    private void logic(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String newToken = form.get("newToken");
        String packageName = form.get("package");
        if ("TOKEN_PROCESS".equals(form.get("work")) && packageName != null
                && newToken != null && !newToken.isEmpty()) {
            tokens.put(packageName, newToken);
            System.out.println("token of " + packageName + ": " + newToken);
            answer(exchange, 200, "SUCCESS");
        } else {
            answer(exchange, 200, "FAIL");
        }
    }

    private void shorten(HttpExchange exchange) throws IOException {
        Matcher m = LONG_URL.matcher(body(exchange));
        if (!"POST".equals(exchange.getRequestMethod()) || !m.find()) {
            answer(exchange, 400, "{\"error\": {\"code\": 400, \"message\": \"Required: longUrl\"}}");
            return;
        }
        links.add(unescape(m.group(1)));
        String id = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/s/" + links.size();
        // Answers with only the id field, unlike the public URL Shortener API, whose insert answer
        // also carries kind and longUrl. The short link is built from the request's Host header,
        // so it points back at this server, and it is numbered by its position in links from 1.
        answer(exchange, 200, "{\"id\": \"" + id + "\"}");
    }

    private void redirect(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int n;
        try {
            n = Integer.parseInt(path.substring("/s/".length()));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > links.size()) {
            answer(exchange, 404, "not found");
            return;
        }
        exchange.getResponseHeaders().set("Location", links.get(n - 1));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A JSON string's content, with its escapes undone. */
    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("site stand-in on http://localhost:" + port);
    }
}
