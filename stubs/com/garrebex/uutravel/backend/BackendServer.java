// Stand-in for the app's own backend, which can't be had here: a small HTTP server on 127.0.0.1
// for the start and the tests. It keeps favourites by device and place (/Master/IsMyFavor,
// /Master/SetFavor), answers the newest version from its own settings (/Master/GetVersion), and
// stores uploads (/upload/upload.aspx), serving each back at the URL it answers.
package com.garrebex.uutravel.backend;

import com.dravetix.common.ProjectConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.Strictness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** The newest version that /Master/GetVersion answers. */
    public volatile int versionCode = 1;
    public volatile String versionName = "1.0";
    public volatile String downloadUrl;

    private static final Gson STRICT = new GsonBuilder().setStrictness(Strictness.STRICT).create();

    private final HttpServer server;
    private final Set<String> favors = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        downloadUrl = url() + "/download/uutravel.apk";
    }

    /** Starts a server and points ProjectConfig's URLs at it. */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        ProjectConfig.InterfaceUrl = backend.url() + "/UUInf2";
        ProjectConfig.CheckUpdateUrl = backend.url() + "/Master/GetVersion";
        ProjectConfig.UploadUlr = backend.url() + "/upload/upload.aspx";
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.endsWith("/Master/IsMyFavor") || path.endsWith("/Master/SetFavor")) {
            // Request bodies are read as strict JSON, as a real server reads them.
            JsonObject request = STRICT.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            JsonObject requestBody = request.getAsJsonObject("body");
            String key = request.getAsJsonObject("header").get("deviceId").getAsString() + "/"
                    + requestBody.get("id").getAsString();
            JsonObject answer = new JsonObject();
            if (path.endsWith("/Master/IsMyFavor")) {
                JsonObject isFavor = new JsonObject();
                isFavor.addProperty("is_favor", favors.contains(key));
                answer.addProperty("isSuccess", true);
                answer.add("body", isFavor);
            } else {
                boolean cancel = requestBody.has("is_cancel") && requestBody.get("is_cancel").getAsBoolean();
                answer.addProperty("isSuccess", cancel ? favors.remove(key) : favors.add(key));
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/Master/GetVersion")) {
            JsonObject version = new JsonObject();
            version.addProperty("versionCode", versionCode);
            version.addProperty("versionName", versionName);
            version.addProperty("downloadUrl", downloadUrl);
            JsonObject answer = new JsonObject();
            answer.addProperty("isSuccess", true);
            answer.add("body", version);
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/upload/upload.aspx") && exchange.getRequestMethod().equals("POST")) {
            String file = "/upload/files/" + (uploads.size() + 1) + ".jpg";
            uploads.put(file, body);
            send(exchange, 200, (url() + file).getBytes(StandardCharsets.UTF_8));
        } else if (uploads.containsKey(path)) {
            send(exchange, 200, uploads.get(path));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
