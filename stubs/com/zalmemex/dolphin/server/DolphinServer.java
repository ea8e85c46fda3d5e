// The app's server stand-in (the real server is not part of this project): signs in the one
// account of its settings file and keeps the tracks, sightings and photos that the app uploads.
// JDK com.sun.net.httpserver, the app's CryptoUtil (static key) and json-simple only.
package com.zalmemex.dolphin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalmemex.dolphin.ui.CryptoUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-in calls (api/login, api/refresh-token, api/change-password, api/forgot-password) take and
 * answer plain JSON. Data calls (api/tracks, api/sightings, api/oil-bait, api/fish-market) take
 * {"request": enc, "token": enc} and answer 201 with enc {"data": "{\"sighting_id\":..,\"obs_id\":..}"};
 * photo calls (api/&lt;kind&gt;/photo) take multipart parts "files", "request" (enc {"obs_id"}) and
 * "token" (enc) and answer 200. enc is CryptoUtil's static-key encryption.
 */
public class DolphinServer {

    /** A file sent with a photo call (also each part of a multipart body: name is its filename). */
    public static class Photo {
        public final String name;
        public final byte[] bytes;

        Photo(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** One stored feature: kind is the endpoint ("tracks", "sightings", "oil-bait", "fish-market"). */
    public static class Observation {
        public final String kind;
        public final String obsId;
        public final JSONObject feature;
        public final List<Photo> photos = new CopyOnWriteArrayList<>();

        Observation(String kind, String obsId, JSONObject feature) {
            this.kind = kind;
            this.obsId = obsId;
            this.feature = feature;
        }
    }

    private static final List<String> KINDS = Arrays.asList("tracks", "sightings", "oil-bait", "fish-market");

    private final Properties settings;
    private volatile String password;
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Observation> observations = new LinkedHashMap<>();
    private final CryptoUtil cryptoUtil = new CryptoUtil();
    private HttpServer server;

    public DolphinServer(Properties settings) {
        this.settings = settings;
        this.password = settings.getProperty("password");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored features in the order they arrived, each with its photos. */
    public synchronized List<Observation> observations() {
        return new ArrayList<>(observations.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String json = new String(body, StandardCharsets.UTF_8);
        try {
            if (name.equals("login")) {
                login(exchange, parse(json));
            } else if (name.equals("refresh-token")) {
                refreshToken(exchange, parse(json));
            } else if (name.equals("change-password")) {
                changePassword(exchange, parse(json));
            } else if (name.equals("forgot-password")) {
                forgotPassword(exchange, parse(json));
            } else if (KINDS.contains(name)) {
                saveData(exchange, name, parse(json));
            } else if (name.endsWith("/photo")) {
                savePhoto(exchange, name.substring(0, name.length() - "/photo".length()), body);
            } else {
                refuse(exchange, 404, "Not found");
            }
        } catch (Exception e) {
            refuse(exchange, 400, "Bad request: " + e);
        }
    }

    private void login(HttpExchange exchange, JSONObject req) throws IOException {
        if (!settings.getProperty("email").equals(req.get("email")) || !password.equals(req.get("password"))) {
            refuse(exchange, 401, "Invalid email or password");
            return;
        }
        JSONObject answer = newTokens();
        answer.put("userId", settings.getProperty("user_id"));
        answer.put("userType", settings.getProperty("user_type"));
        send(exchange, 200, "application/json", answer.toJSONString());
    }

    private void refreshToken(HttpExchange exchange, JSONObject req) throws IOException {
        if (!refreshTokens.remove(String.valueOf(req.get("refreshToken")))) {
            refuse(exchange, 401, "Invalid refresh token");
            return;
        }
        send(exchange, 200, "application/json", newTokens().toJSONString());
    }

    private void changePassword(HttpExchange exchange, JSONObject req) throws IOException {
        if (!refreshTokens.contains(String.valueOf(req.get("refreshToken"))) || !password.equals(req.get("oldPassword"))) {
            refuse(exchange, 400, "Old password is wrong");
            return;
        }
        password = String.valueOf(req.get("newPassword"));
        send(exchange, 200, "application/json", message("Password changed successfully"));
    }

    private void forgotPassword(HttpExchange exchange, JSONObject req) throws IOException {
        if (!settings.getProperty("email").equals(req.get("email"))) {
            refuse(exchange, 404, "Unknown email");
            return;
        }
        send(exchange, 200, "application/json", message("Password reset link sent to " + req.get("email")));
    }

    private JSONObject newTokens() {
        JSONObject tokens = new JSONObject();
        tokens.put("accessToken", UUID.randomUUID().toString());
        tokens.put("refreshToken", UUID.randomUUID().toString());
        accessTokens.add((String) tokens.get("accessToken"));
        refreshTokens.add((String) tokens.get("refreshToken"));
        return tokens;
    }

    /** Keeps each feature of the request's FeatureCollection under a new obs_id; answers for the last. */
    private void saveData(HttpExchange exchange, String kind, JSONObject req) throws Exception {
        if (!accessTokens.contains(cryptoUtil.decrypt(String.valueOf(req.get("token"))))) {
            refuse(exchange, 401, "Invalid token");
            return;
        }
        JSONObject envelope = parse(cryptoUtil.decrypt(String.valueOf(req.get("request"))));
        JSONArray features = (JSONArray) ((JSONObject) envelope.get("data")).get("features");
        JSONObject data = null;
        for (Object item : features) {
            JSONObject feature = (JSONObject) item;
            Observation observation;
            synchronized (this) {
                observation = new Observation(kind, String.valueOf(observations.size() + 1), feature);
                observations.put(observation.obsId, observation);
            }
            System.out.println("stored " + kind + " obs_id=" + observation.obsId + ": " + feature.toJSONString());
            data = new JSONObject();
            Object sightingId = ((JSONObject) feature.get("properties")).get("sighting_id");
            if (sightingId != null) {
                data.put("sighting_id", sightingId);
            }
            data.put("obs_id", observation.obsId);
        }
        JSONObject answer = new JSONObject();
        answer.put("data", data.toJSONString());
        send(exchange, 201, "text/plain", cryptoUtil.encrypt(answer.toJSONString()));
    }

    /** Keeps the "files" part of a multipart body with the observation named by the request. */
    private void savePhoto(HttpExchange exchange, String kind, byte[] body) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, Photo> parts = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
        if (!accessTokens.contains(cryptoUtil.decrypt(text(parts.get("token"))))) {
            refuse(exchange, 401, "Invalid token");
            return;
        }
        JSONObject req = parse(cryptoUtil.decrypt(text(parts.get("request"))));
        Observation observation;
        synchronized (this) {
            observation = observations.get(String.valueOf(req.get("obs_id")));
        }
        if (observation == null || !observation.kind.equals(kind)) {
            refuse(exchange, 404, "Unknown obs_id");
            return;
        }
        Photo file = parts.get("files");
        observation.photos.add(file);
        System.out.println("stored photo " + file.name + " (" + file.bytes.length + " bytes) for " + kind + " obs_id=" + observation.obsId);
        send(exchange, 200, "text/plain", message("Photo saved"));
    }

    /** Splits a multipart/form-data body into its parts by name; a Photo's name is the part's filename. */
    private static Map<String, Photo> multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delimiter = "--" + boundary;
        Map<String, Photo> parts = new HashMap<>();
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + delimiter, headEnd);
            String head = text.substring(at + delimiter.length(), headEnd);
            parts.put(attribute(head, "name"), new Photo(attribute(head, "filename"), Arrays.copyOfRange(body, headEnd + 4, next)));
            at = next + 2;
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static JSONObject parse(String json) throws Exception {
        return (JSONObject) new JSONParser().parse(json);
    }

    private static String text(Photo part) {
        return new String(part.bytes, StandardCharsets.UTF_8);
    }

    private static String message(String text) {
        JSONObject message = new JSONObject();
        message.put("data", text);
        return message.toJSONString();
    }

    private static void refuse(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "application/json", message(text));
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** args[0] port, args[1] optional settings file (default stubs/server.properties). */
    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/server.properties")) {
            settings.load(in);
        }
        DolphinServer dolphinServer = new DolphinServer(settings);
        dolphinServer.start(Integer.parseInt(args[0]));
        System.out.println("Dolphin server stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + dolphinServer.getPort());
    }
}
