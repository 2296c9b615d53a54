/*
 * Stand-in for the stat SDK's server (com.valrovan.stat, base .../lua/), which can't be had here: an in-memory
 * HTTP server on 127.0.0.1:18081 (manifest meta-data LN_STAT_URL). Each call is a form POST signed in its query:
 * tk = md5("api=<path>|from=android|ts=<ts>|" + key), key by path (account/*, pay/*, app/*); a bad tk is refused.
 * app/initialize opens a session and gives its acshex; the other calls need a known acshex:
 * account/login, account/loginserver and app/setserver (both give a new acshex and add the server to the app's
 * list), app/getserver (that list), pay/process (an order id once), app/online and app/offline (the heartbeat).
 */
package com.valrovan.standin.stat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StatServer {

    public static final int PORT = 18081;

    /** a session, named by its acshex */
    public static class Session {
        String appId, channelId, accountId, serverId, serverName;
        public volatile boolean online;
        public volatile int heartbeats, offlines;
    }

    private static HttpServer server;
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, Map<String, String>> servers = new HashMap<>(); // appId -> serverId -> name
    private static final Set<String> orders = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void start() throws IOException {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return; // already serving in this JVM (another class loader started it)
        }
        server.createContext("/lua/", StatServer::handle);
        server.start();
    }

    /** the session of an acshex, or null */
    public static synchronized Session session(String acshex) {
        return sessions.get(acshex);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            String api = ex.getRequestURI().getPath().substring("/lua/".length());
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String key = api.startsWith("account/") ? "UC_KEY_PLACEHOLDER"
                    : api.startsWith("pay/") ? "PAY_KEY_PLACEHOLDER" : "APP_KEY_PLACEHOLDER";
            String[] parts = {"api=" + api, "from=" + query.get("from"), "ts=" + query.get("ts")};
            Arrays.sort(parts);
            if (!md5(String.join("|", parts) + "|" + key).equals(query.get("tk"))) {
                answer = error(1001, "tk error");
            } else {
                synchronized (StatServer.class) {
                    answer = serve(api, f);
                }
            }
        } catch (Exception e) {
            answer = error(1000, String.valueOf(e));
        }
        send(ex, answer);
    }

    /** A JSON answer; the business server answers the same way. */
    public static void send(HttpExchange ex, String answer) throws IOException {
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String serve(String api, Map<String, String> f) {
        if (api.equals("app/initialize")) {
            if (empty(f.get("appId")) || empty(f.get("channelId"))) return error(1002, "appId or channelId empty");
            Session s = new Session();
            s.appId = f.get("appId");
            s.channelId = f.get("channelId");
            s.serverId = f.get("serverId");
            return acshex(s);
        }
        if (api.equals("app/getserver")) {
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, String> e : servers.getOrDefault(f.get("appId"), new HashMap<>()).entrySet()) {
                list.append(list.length() == 0 ? "" : ",").append("{\"serverId\":").append(q(e.getKey()))
                        .append(",\"serverName\":").append(q(e.getValue())).append('}');
            }
            return "{\"errcode\":0,\"data\":[" + list + "]}";
        }
        Session s = sessions.get(f.get("acshex"));
        if (s == null) return error(1003, "acshex error");
        switch (api) {
            case "account/login":
                if (empty(f.get("accountId"))) return error(1002, "accountId empty");
                s.accountId = f.get("accountId");
                return "{\"errcode\":0}";
            case "account/loginserver":
            case "app/setserver":
                if (empty(f.get("serverId")) || empty(f.get("serverName"))) return error(1002, "server empty");
                Session n = new Session();
                n.appId = s.appId;
                n.channelId = s.channelId;
                n.accountId = api.equals("app/setserver") ? s.accountId : f.get("accountId");
                n.serverId = f.get("serverId");
                n.serverName = f.get("serverName");
                servers.computeIfAbsent(s.appId, k -> new LinkedHashMap<>()).put(n.serverId, n.serverName);
                return acshex(n);
            case "pay/process":
                if (empty(f.get("orderId")) || !orders.add(s.appId + "/" + f.get("orderId"))) return error(1004, "orderId empty or used");
                Long.parseLong(f.get("currencyAmount"));
                return "{\"errcode\":0}";
            case "app/online":
                s.online = true;
                s.heartbeats++;
                return "{\"errcode\":0}";
            case "app/offline":
                s.online = false;
                s.offlines++;
                return "{\"errcode\":0}";
            default:
                return error(404, "no such api " + api);
        }
    }

    private static String acshex(Session s) {
        byte[] b = new byte[8];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x));
        sessions.put(hex.toString(), s);
        return "{\"errcode\":0,\"data\":{\"acshex\":\"" + hex + "\"}}";
    }

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static String error(int code, String msg) {
        return "{\"errcode\":" + code + ",\"msg\":" + q(msg) + "}";
    }

    public static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    public static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
