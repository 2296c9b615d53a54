/*
 * Stand-in for the library's business server (com.valrovan.library.http, https://server.sdk.example/), which
 * can't be had here: an in-memory HTTP server on 127.0.0.1:18082 (manifest meta-data LN_SERVER_URL).
 * Each call is a form POST whose tk = md5 of its other fields as sorted "k=v|" strings + key; a bad tk is refused.
 *   sdk/user/login  (key USER_KEY_PLACEHOLDER): the channel's login data gives the player's lnUid (the same each
 *                   time) and a fresh lnToken
 *   lua/pay/order   (key PAY_KEY_PLACEHOLDER): lnUid with its current lnToken and an amount give a new order id
 */
package com.valrovan.standin.business;

import static com.valrovan.standin.stat.StatServer.empty;
import static com.valrovan.standin.stat.StatServer.error;
import static com.valrovan.standin.stat.StatServer.form;
import static com.valrovan.standin.stat.StatServer.md5;
import static com.valrovan.standin.stat.StatServer.q;
import static com.valrovan.standin.stat.StatServer.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BusinessServer {

    public static final int PORT = 18082;

    private static HttpServer server;
    private static final Map<String, String> users = new HashMap<>();  // channelId + login data -> lnUid
    private static final Map<String, String> tokens = new HashMap<>(); // lnUid -> lnToken
    private static int orderSeq;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return; // already serving in this JVM (another class loader started it)
        }
        server.createContext("/", BusinessServer::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String key = path.equals("/sdk/user/login") ? "USER_KEY_PLACEHOLDER" : "PAY_KEY_PLACEHOLDER";
            List<String> parts = new ArrayList<>();
            for (Map.Entry<String, String> e : f.entrySet()) {
                if (!e.getKey().equals("tk")) parts.add(e.getKey() + "=" + e.getValue() + "|");
            }
            Collections.sort(parts);
            if (!md5(String.join("", parts) + key).equals(f.get("tk"))) {
                answer = error(1001, "tk error");
            } else {
                synchronized (BusinessServer.class) {
                    answer = serve(path, f);
                }
            }
        } catch (Exception e) {
            answer = error(1000, String.valueOf(e));
        }
        send(ex, answer);
    }

    private static String serve(String path, Map<String, String> f) {
        if (path.equals("/sdk/user/login")) {
            if (empty(f.get("gameId")) || empty(f.get("channelId")) || empty(f.get("loginCallbackData"))) {
                return error(1002, "gameId, channelId or loginCallbackData empty");
            }
            String uid = users.computeIfAbsent(f.get("channelId") + "\n" + f.get("loginCallbackData"),
                    k -> String.valueOf(10001 + users.size()));
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(uid, token);
            return "{\"errcode\":0,\"data\":{\"lnUid\":" + q(uid) + ",\"lnToken\":" + q(token) + "}}";
        }
        if (path.equals("/lua/pay/order")) {
            String token = tokens.get(f.get("lnUid"));
            if (token == null || !token.equals(f.get("lnToken"))) return error(1003, "lnUid or lnToken error");
            double amount;
            try {
                amount = Double.parseDouble(f.get("amount"));
            } catch (RuntimeException e) {
                amount = 0;
            }
            if (amount <= 0) return error(1004, "amount error");
            String orderId = "LN" + (100000 + ++orderSeq);
            return "{\"errcode\":0,\"data\":{\"orderId\":" + q(orderId) + ",\"cpOrderId\":" + q(f.get("cpOrderId"))
                    + ",\"amount\":" + q(f.get("amount")) + "}}";
        }
        return error(404, "no such path " + path);
    }
}
