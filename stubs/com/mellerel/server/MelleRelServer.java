/*
 * Stand-in for the MelleRel server (the sign-in and billing server, which cannot be had here): one
 * small HTTP server on loopback, at the port of the URLs in src/main/assets/mellerel_config.json.
 * It takes form posts and answers {"status":…,"msg":…,"data":{…}}:
 *   /login/verify, /user/info  decode the Base64 token; an empty sid is refused, a blocked
 *                              account gets 26, any other gets its account data;
 *   /order                     a new order id, or a refusal for an amount of 0 or less;
 *   /other                     an MD5 sign over osdk_conf_id and the pay params, or a refusal
 *                              when one is missing;
 *   /fcm/check                 the anti-addiction check, refused for an empty account;
 *   /stats                     kept and printed.
 * Every request it receives is kept, in order, as "path body".
 */
package com.mellerel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class MelleRelServer {
    public static final int PORT = 18090;
    public final List<String> received = new CopyOnWriteArrayList<String>();
    private final Set<String> blocked = new CopyOnWriteArraySet<String>();
    private final AtomicInteger orders = new AtomicInteger();

    public MelleRelServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * From now on the account's login and user info get 26.
     */
    public void block(String accountId) {
        blocked.add(accountId);
    }

    public static String accountOf(String sid) {
        return "uc_" + sid;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(path + " " + body);
        System.out.println("MelleRelServer " + path + " " + body);
        Map<String, String> form = new TreeMap<String, String>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        JSONObject reply;
        try {
            switch (path) {
                case "/login/verify":
                case "/user/info":
                    reply = account(decode(form.get("token")));
                    break;
                case "/order":
                    reply = toInt(form.get("amount")) <= 0 ? reply(0, "amount must be greater than 0", null)
                            : reply(1, "ok", new JSONObject().put("order_id", "MR" + System.currentTimeMillis() + orders.incrementAndGet()));
                    break;
                case "/other":
                    reply = sign(form.get("osdk_conf_id"), decode(form.get("data")));
                    break;
                case "/fcm/check":
                    reply = isEmpty(form.get("account_id")) ? reply(0, "anti-addiction: account refused", null) : reply(1, "ok", null);
                    break;
                case "/stats":
                    reply = reply(1, "kept", null);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (JSONException e) {
            reply = reply(0, "bad request: " + e.getMessage(), null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject account(JSONObject login) throws JSONException {
        String sid = login.optString("sid");
        if (isEmpty(sid)) {
            return reply(0, "sid is empty", null);
        }
        String accountId = accountOf(sid);
        if (blocked.contains(accountId)) {
            return reply(26, "account is blocked", null);
        }
        return reply(1, "ok", new JSONObject().put("accountId", accountId).put("uid", accountId).put("osdkUserId", "osdk_" + accountId));
    }

    private static JSONObject sign(String osdkConfId, JSONObject pay) throws JSONException {
        if (isEmpty(osdkConfId)) {
            return reply(0, "osdk_conf_id is missing", null);
        }
        Map<String, String> params = new TreeMap<String, String>();
        params.put("osdk_conf_id", osdkConfId);
        for (String key : new String[] { "callbackInfo", "amount", "cpOrderId", "accountId" }) {
            if (isEmpty(pay.optString(key))) {
                return reply(0, key + " is missing", null);
            }
            params.put(key, pay.optString(key));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return reply(1, "ok", new JSONObject().put("sign", String.format("%032x", new BigInteger(1, md5))));
        } catch (Exception e) {
            return reply(0, e.toString(), null);
        }
    }

    private static JSONObject decode(String base64) throws JSONException {
        return new JSONObject(isEmpty(base64) ? "{}" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
    }

    private static JSONObject reply(int status, String msg, JSONObject data) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", status).put("msg", msg).put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
