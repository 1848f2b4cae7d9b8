/*
 * Stand-in for the maker's servers (statistics, more games, promo interstitial, API ads), which can't be had here.
 * One small HTTP server on this machine's loopback, serving the paths the app calls from its own data file
 * (stubs/com/fenvabex/stubserver/data/apps.json) and files (data/files: blank placeholder images, a small APK).
 * Start it with StandInServer.start() and point the app's requests at it with
 * System.setProperty(HttpUtils.SERVER_PROPERTY ("fenvabex.network.server"), base url).
 */
package com.fenvabex.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    /** Folder of the data file and the served files, relative to the working directory (the project root). */
    public static final String DATA_DIR = "stubs/com/fenvabex/stubserver/data";

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final List<Map<String, Object>> RECEIVED = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private static HttpServer server;
    private static String baseUrl;

    private final File filesDir;
    private final Map<String, Object> data;
    private final AtomicInteger promoTurn = new AtomicInteger();
    private final AtomicInteger adTurn = new AtomicInteger();

    private StandInServer(File dataDir, String base) throws IOException {
        filesDir = new File(dataDir, "files");
        String json = new String(Files.readAllBytes(new File(dataDir, "apps.json").toPath()), StandardCharsets.UTF_8);
        data = jsonMap(json.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the server once on a free loopback port (later calls return the running one).
     *
     * @return its base url, e.g. "http://127.0.0.1:41234"
     */
    public static synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        File dataDir = new File(System.getProperty("user.dir"), DATA_DIR);
        if (!new File(dataDir, "apps.json").isFile()) {
            throw new IOException("stand-in server data not found in " + dataDir.getAbsolutePath());
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + s.getAddress().getPort();
        final StandInServer handler = new StandInServer(dataDir, base);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handler.handle(exchange);
            }
        });
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        baseUrl = base;
        System.out.println("[stand-in server] serving the maker's endpoints at " + base);
        return base;
    }

    /** Every statistics log received so far, each with its "path" (user/log/game or user/log/ad). */
    public static List<Map<String, Object>> received() {
        return RECEIVED;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/") && !post) {
                sendFile(exchange, path.substring("/files/".length()));
            } else if (path.equals("/user/log/game") && post) {
                answer(exchange, gameLog(jsonMap(body)));
            } else if (path.equals("/user/log/ad") && post) {
                answer(exchange, adLog(jsonList(body)));
            } else if (path.equals("/moregame_manage/app/an/ad_manage_info") && !post) {
                answer(exchange, moreGames(query(exchange.getRequestURI().getRawQuery())));
            } else if (path.equals("/cross_promote_manage/app/an/ad_manage_info") && post) {
                answer(exchange, promo(jsonMap(body)));
            } else if (path.equals("/ad_management/app/api/ad_request") && post) {
                answer(exchange, apiAd(jsonMap(body)));
            } else {
                send(exchange, 404, "text/plain", ("no such endpoint: " + exchange.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            // a body that is not the expected JSON
            if (exchange.getResponseCode() == -1) {
                answer(exchange, result(1, "bad request: " + e.getMessage(), null));
            }
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> gameLog(Map<String, Object> log) {
        if (log == null || isEmpty(log.get("appId")) || isEmpty(log.get("actionType"))) {
            return result(1, "appId and actionType are required", null);
        }
        keep("user/log/game", log);
        System.out.println("[stand-in server] game log: " + log.get("actionType") + " app=" + log.get("appId")
                + " channel=" + log.get("channel") + " udid=" + log.get("udid") + " session=" + log.get("sessionFlag")
                + " model=" + log.get("deviceModel"));
        return result(0, "success", null);
    }

    private Map<String, Object> adLog(List<Object> logs) {
        if (logs == null || logs.isEmpty()) {
            return result(1, "a list of ad logs is required", null);
        }
        for (Object o : logs) {
            if (!(o instanceof Map) || isEmpty(((Map<?, ?>) o).get("actionType"))) {
                return result(1, "each ad log needs an actionType", null);
            }
        }
        for (Object o : logs) {
            @SuppressWarnings("unchecked")
            Map<String, Object> log = (Map<String, Object>) o;
            keep("user/log/ad", log);
            System.out.println("[stand-in server] ad log: " + log.get("actionType") + " source=" + log.get("adSource")
                    + " type=" + log.get("adShowType") + " app=" + log.get("appId") + " channel=" + log.get("channel")
                    + " udid=" + log.get("udid") + (log.get("v1") != null ? " v1=" + log.get("v1") : "")
                    + (log.get("pictureId") != null ? " pictures=" + log.get("pictureId") : ""));
        }
        return result(0, "success", null);
    }

    private Map<String, Object> moreGames(Map<String, String> query) {
        String asking = query.get("appid");
        if (isEmpty(asking)) {
            return result(1, "appid is required", null);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> config = (Map<String, Object>) data.get("moreGame");
        List<Map<String, Object>> apps = new ArrayList<>();
        for (Map<String, Object> app : apps()) {
            if (!asking.equals(app.get("appId"))) {
                Map<String, Object> info = new LinkedHashMap<>(app);
                info.put("icon", image("icon"));
                info.put("cnBanPic", image("banner"));
                info.put("enBanPic", image("banner"));
                apps.add(info);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ifMoreGameOpen", config.get("ifMoreGameOpen"));
        answer.put("bannerRolliInterval", config.get("bannerRolliInterval"));
        answer.put("appTableData", apps);
        answer.put("appBannerData", apps);
        return result(0, "success", answer);
    }

    private Map<String, Object> promo(Map<String, Object> request) {
        Object asking = request.get("appId");
        if (isEmpty(asking)) {
            return result(1, "appId is required", null);
        }
        Object installed = request.get("installList");
        List<Map<String, Object>> left = new ArrayList<>();
        for (Map<String, Object> app : apps()) {
            Object id = app.get("appId");
            if (!id.equals(asking) && !(installed instanceof List && ((List<?>) installed).contains(id))) {
                left.add(app);
            }
        }
        Map<String, Object> ad = new LinkedHashMap<>();
        if (left.isEmpty()) {
            ad.put("ifAdOpen", false);
            return result(0, "success", ad);
        }
        Map<String, Object> app = left.get(Math.floorMod(promoTurn.getAndIncrement(), left.size()));
        Map<String, Object> imageBean = new LinkedHashMap<>();
        imageBean.put("landscapeUrl", image("landscape"));
        imageBean.put("portraitUrl", image("portrait"));
        ad.put("ifAdOpen", true);
        ad.put("appId", app.get("appId"));
        ad.put("appLink", app.get("androidLink"));
        ad.put("appLaunchUrl", app.get("androidLaunchUrl"));
        ad.put("linkType", app.get("linkType"));
        ad.put("image", imageBean);
        return result(0, "success", ad);
    }

    private Map<String, Object> apiAd(Map<String, Object> request) {
        Object type = request.get("type");
        String imageUrl;
        if ("ban".equals(type)) {
            imageUrl = image("banner");
        } else if ("inter".equals(type)) {
            imageUrl = image("landscape");
        } else if ("splash".equals(type)) {
            imageUrl = image("portrait");
        } else {
            return result(1, "unknown ad type: " + type, null);
        }
        List<Map<String, Object>> candidates = new ArrayList<>();
        for (Map<String, Object> app : apps()) {
            if (!app.get("appId").equals(request.get("appId"))) {
                candidates.add(app);
            }
        }
        Map<String, Object> app = candidates.get(Math.floorMod(adTurn.getAndIncrement(), candidates.size()));
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("type", type);
        ad.put("appId", app.get("appId"));
        ad.put("title", app.get("enAppName"));
        ad.put("desc", app.get("enDesc"));
        ad.put("buttonText", "download".equals(app.get("linkType")) ? "Download" : "Open");
        ad.put("iconUrl", image("icon"));
        ad.put("imageUrl", imageUrl);
        ad.put("linkType", app.get("linkType"));
        ad.put("link", app.get("androidLink"));
        return result(0, "success", ad);
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".html") ? "text/html" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> apps() {
        return (List<Map<String, Object>>) data.get("apps");
    }

    private String image(String key) {
        return (String) ((Map<?, ?>) data.get("images")).get(key);
    }

    private static void keep(String path, Map<String, Object> log) {
        Map<String, Object> kept = new LinkedHashMap<>(log);
        kept.put("path", path);
        RECEIVED.add(kept);
    }

    private static Map<String, Object> result(int act, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("act", act);
        result.put("msg", msg);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    private static void answer(HttpExchange exchange, Map<String, Object> result) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(result));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonMap(byte[] json) throws IOException {
        return MAPPER.readValue(json, Map.class);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> jsonList(byte[] json) throws IOException {
        return MAPPER.readValue(json, List.class);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
