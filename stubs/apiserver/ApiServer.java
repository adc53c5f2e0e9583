package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server, which can't be had here: it answers ApiService's config and
 * pay-status calls on this machine. It is the billing side, so every uid is unpaid (vip 0, pay
 * status 0) unless a test's own call marks it paid.
 */
public class ApiServer {
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    private static final Pattern UID = Pattern.compile("(?:^|&)uid=([^&]*)");

    public static void markPaid(String uid) {
        PAID.add(uid);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", exchange -> answer(exchange, "{\"config\":{\"vip\":%d}}"));
        server.createContext("/payStatus", exchange -> answer(exchange, "{\"status\":%d}"));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        Matcher uid = UID.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
        boolean paid = uid.find() && PAID.contains(URLDecoder.decode(uid.group(1), StandardCharsets.UTF_8));
        byte[] body = String.format(json, paid ? 1 : 0).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
