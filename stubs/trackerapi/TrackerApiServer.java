/*
 * Replacement for the app's tracker API server, which can't be had here: an HTTPS server on this
 * machine's loopback that registers devices and takes feedback, keeping both in memory. Its key
 * and certificate are those of the JVM's default TLS context (javax.net.ssl.keyStore, which the
 * build makes for 127.0.0.1 and the tests also trust).
 * Every reply is {"success": ..., "message": ..., "data": {...}}, as ResponseMessage reads it.
 *   POST /mobile_api/location/register       la_user_device_id, la_user_display_name
 *   POST /mobile_api/location/user/feedback  la_feedback_message (la_feedback_subject,
 *        la_feedback_email), from the user named by the user_id and token headers
 * Start it with new TrackerApiServer(port).start() and point the app's tracker.api setting at
 * 127.0.0.1:port.
 */
package trackerapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class TrackerApiServer {

    /** A registered device. */
    public static class User {
        /**
         * Taken from mLastUserId, so ids are unique and count up from 1.
         */
        public final long id;
        /**
         * Set once, on a device's first registration, and kept when the device registers again.
         */
        public final String firebasePassword;
        /**
         * Replaced on every registration, so a device's earlier token no longer passes the
         * feedback check.
         */
        public String token;
        public String displayName;
        /**
         * Holds each accepted request body as received, with any extra keys.
         */
        public final List<JsonObject> feedback = new ArrayList<>();

        User(long id, String firebasePassword) {
            this.id = id;
            this.firebasePassword = firebasePassword;
        }
    }

    private final HttpsServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    /**
     * Keyed by the trimmed device id, so registering the same id again finds the same User.
     */
    private final Map<String, User> mUsersByDevice = new HashMap<>();
    private long mLastUserId;

    public TrackerApiServer(int port) throws IOException, GeneralSecurityException {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        mServer.createContext("/mobile_api/location/register", new Handler() {
            @Override
            void handle(HttpExchange exchange, JsonObject body) throws IOException {
                register(exchange, body);
            }
        });
        mServer.createContext("/mobile_api/location/user/feedback", new Handler() {
            @Override
            void handle(HttpExchange exchange, JsonObject body) throws IOException {
                feedback(exchange, body);
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Synchronized like the handlers, so callers on other threads see their writes. Gives null for
     * a device that never registered.
     */
    public synchronized User getUser(String deviceId) {
        return mUsersByDevice.get(deviceId);
    }

    private synchronized void register(HttpExchange exchange, JsonObject body) throws IOException {
        String deviceId = text(body, "la_user_device_id");
        String displayName = text(body, "la_user_display_name");
        if (deviceId == null || displayName == null) {
            reply(exchange, 400, false, "la_user_device_id and la_user_display_name are required", null);
            return;
        }
        User user = mUsersByDevice.get(deviceId);
        // For example, a first request for device "d1" gives id 1 and is_new_user true. A repeat
        // gives id 1 again, the same password, a new token and false.
        boolean isNew = user == null;
        if (isNew) {
            user = new User(++mLastUserId, secret(16));
            mUsersByDevice.put(deviceId, user);
        }
        user.displayName = displayName;
        user.token = secret(32);
        JsonObject data = new JsonObject();
        data.addProperty("_id_user", user.id);
        data.addProperty("la_user_token", user.token);
        data.addProperty("la_user_firebase_password", user.firebasePassword);
        data.addProperty("is_new_user", isNew);
        reply(exchange, 200, true, isNew ? "Registered" : "Welcome back", data);
    }

    private synchronized void feedback(HttpExchange exchange, JsonObject body) throws IOException {
        // A missing header gives null, which matches no user below, so the request gets a 401.
        String userId = exchange.getRequestHeaders().getFirst("user_id");
        String token = exchange.getRequestHeaders().getFirst("token");
        User user = null;
        // A linear scan over all users. Since ids are unique, at most one candidate can match.
        for (User candidate : mUsersByDevice.values()) {
            // The token is never null here, because register sets it under the same lock before
            // the user can be found.
            if (String.valueOf(candidate.id).equals(userId) && candidate.token.equals(token)) {
                user = candidate;
            }
        }
        if (user == null) {
            reply(exchange, 401, false, "Unknown user or token", null);
        } else if (text(body, "la_feedback_message") == null) {
            reply(exchange, 400, false, "la_feedback_message is required", null);
        } else {
            user.feedback.add(body);
            reply(exchange, 200, true, "Feedback received", null);
        }
    }

    /** The trimmed text at key, or null when it is missing or blank. */
    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        // Objects, arrays and JSON null count as missing. Numbers and booleans pass through as
        // their text, so {"la_user_device_id": 7} gives "7".
        if (value == null || !value.isJsonPrimitive() || value.getAsString().trim().isEmpty()) {
            return null;
        }
        return value.getAsString().trim();
    }

    private String secret(int length) {
        // 62 symbols, so a 16-character password has 62^16 possible values.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder secret = new StringBuilder();
        for (int i = 0; i < length; i++) {
            secret.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        return secret.toString();
    }

    private static void reply(HttpExchange exchange, int status, boolean success, String message, JsonObject data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        // Error replies carry only success and message, with no data key.
        if (data != null) {
            reply.add("data", data);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The exact byte length is sent ahead, so the reply has a fixed Content-Length.
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Takes POSTs with a JSON object body; anything else is a 400 or 405. */
    private abstract static class Handler implements HttpHandler {
        abstract void handle(HttpExchange exchange, JsonObject body) throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                // The comparison is case-sensitive, so a lowercase "post" also gets a 405.
                if (!"POST".equals(exchange.getRequestMethod())) {
                    reply(exchange, 405, false, "POST only", null);
                    return;
                }
                JsonElement body;
                try {
                    // Malformed JSON throws a runtime exception, which is caught below and ends in
                    // the same 400 as a body that is not an object.
                    body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    body = null;
                }
                if (body == null || !body.isJsonObject()) {
                    reply(exchange, 400, false, "The body must be a JSON object", null);
                } else {
                    handle(exchange, body.getAsJsonObject());
                }
            } finally {
                // Runs on every path, including when a handler throws, so each exchange is
                // released.
                exchange.close();
            }
        }
    }
}
