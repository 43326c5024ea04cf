// Stand-in for the app's backends, servers that can't be had here: one small HTTP server (the JDK's
// com.sun.net.httpserver) on port 80 that answers, from the data under stubs/data, what the app
// asks the frames backend and the print backend, and the same frames backend over TLS on port 443
// (for the referral page) with the self-signed certificate in data/backend.p12, which the JVM
// trusts through -Djavax.net.ssl.trustStore. stubs/hosts points their host names at this
// machine. The tests and the start call start(), which (re)loads the data; a test may change the
// loaded data or stop() the server to see the app's error paths.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    private static HttpServer server;
    private static HttpsServer secureServer;

    /** The print backend's data: the countries it prints for, and its notifications. */
    public static List<String> printCountries;
    public static JSONArray printNotifications;

    /** The frames backend's data: the frames of each category, the home page, the layouts. */
    public static Map<String, List<JSONObject>> categories;
    static JSONObject home;
    static JSONObject templates;
    /** The referral ids handed out per device, and the install referrals reported (devid, src). */
    public static Map<String, String> refKeys;
    public static List<String[]> referrals;

    static File data(String path) {
        return new File(System.getProperty("backend.data", "stubs/data"), path);
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(data(path).toPath()), StandardCharsets.UTF_8);
    }

    public static synchronized void start() throws Exception {
        printCountries = new ArrayList<>();
        JSONArray countries = new JSONArray(read("print/countries.json"));
        for (int i = 0; i < countries.length(); i++) {
            printCountries.add(countries.getString(i));
        }
        printNotifications = new JSONArray(read("print/notifications.json"));
        loadFrames();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(80), 0);
            HttpHandler framesBackend = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        frames(exchange);
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            };
            server.createContext("/", framesBackend);
            secureServer = HttpsServer.create(new InetSocketAddress(443), 0);
            secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
            secureServer.createContext("/", framesBackend);
            secureServer.start();
            server.createContext("/repository", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        JSONObject repository = new JSONObject();
                        repository.put("code", 0);
                        repository.put("countries", new JSONArray(printCountries));
                        repository.put("notifications", printNotifications);
                        json(exchange, repository.toString());
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            });
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            secureServer.stop(0);
        }
    }

    /** The TLS side's key and certificate, from data/backend.p12 (password "backend"). */
    static SSLContext tls() throws Exception {
        char[] password = "backend".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(Files.newInputStream(data("backend.p12").toPath()), password);
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    /** Builds each frame's JSON from its category's list and its layout template. */
    static void loadFrames() throws Exception {
        templates = new JSONObject(read("frames/templates.json"));
        home = new JSONObject(read("frames/home.json"));
        JSONObject lists = new JSONObject(read("frames/categories.json"));
        categories = new LinkedHashMap<>();
        refKeys = new HashMap<>();
        referrals = new ArrayList<>();
        Iterator<String> names = lists.keys();
        while (names.hasNext()) {
            String category = names.next();
            JSONArray list = lists.getJSONArray(category);
            List<JSONObject> frames = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONArray entry = list.getJSONArray(i);
                JSONObject template = templates.getJSONObject(entry.getString(1));
                JSONObject frame = new JSONObject(template.toString());
                String code = category.toLowerCase(Locale.ROOT).replace(' ', '-') + "-" + (i + 1);
                JSONArray keys = template.getJSONArray("keys");
                frame.put("bg", keys.getString(0));
                frame.put("luneCategory", category);
                frame.put("luneGeo", "all");
                frame.put("luneLang", "en");
                frame.put("luneImg", "http://images.example/frames/" + keys.getString(0).replace("_png", ".webp"));
                frame.put("luneName", entry.getString(0));
                frame.put("code", code);
                frame.put("wm", "true");
                frame.put("lunePreview", "https://cdn.example/bucket/preview/" + code + ".webp");
                frame.put("locked", String.valueOf("locked".equals(entry.optString(2))));
                frames.add(frame);
            }
            categories.put(category, frames);
        }
    }

    static JSONObject homeItem(String category) throws Exception {
        JSONObject item = new JSONObject();
        item.put("name", category);
        item.put("luneCategory", category);
        item.put("img", "http://images.example/frames/tile.webp");
        item.put("frameCount", categories.containsKey(category) ? categories.get(category).size() : 0);
        return item;
    }

    static JSONObject homePage() throws Exception {
        JSONObject page = new JSONObject();
        for (String field : new String[]{"version", "fad", "dad"}) {
            page.put(field, home.getInt(field));
        }
        for (String section : new String[]{"hero", "supertiles", "tiles", "superbanners", "banners"}) {
            JSONArray items = new JSONArray();
            JSONArray names = home.getJSONArray(section);
            for (int i = 0; i < names.length(); i++) {
                items.put(homeItem(names.getString(i)));
            }
            page.put(section, items);
        }
        JSONArray links = new JSONArray();
        JSONArray given = home.getJSONArray("openURL");
        for (int i = 0; i < given.length(); i++) {
            JSONObject link = homeItem("");
            link.put("name", given.getJSONObject(i).getString("name"));
            link.put("url", given.getJSONObject(i).getString("url"));
            link.put("homeItem", given.getJSONObject(i).optString("homeItem"));
            links.put(link);
        }
        page.put("openURL", links);
        return page;
    }

    static Map<String, String> query(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The frames backend: its JSON page, the asset and preview files, referral.php. */
    static void frames(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange);
        String page = params.get("page");
        if (path.startsWith("/frames/") && path.endsWith(".webp")) {
            File asset = data("frames/assets/" + path.substring(8).replace(".webp", ".png"));
            answer(exchange, asset.isFile() ? 200 : 404, asset.isFile() ? Files.readAllBytes(asset.toPath()) : new byte[0]);
        } else if (path.startsWith("/previews/")) {
            String code = path.substring(10).replace("-p.jpg", "").replace(".webp", "");
            boolean known = findFrames("frame", code).length() > 0;
            answer(exchange, known ? 200 : 404, known ? Files.readAllBytes(data("frames/assets/preview.jpg").toPath()) : new byte[0]);
        } else if (path.equals("/referral.php")) {
            String devid = params.get("devid");
            JSONObject reply = new JSONObject();
            if (params.containsKey("generate")) {
                if (!refKeys.containsKey(devid)) {
                    refKeys.put(devid, "ref" + (refKeys.size() + 1) + "-" + Integer.toHexString(String.valueOf(devid).hashCode()));
                }
                reply.put("refKey", refKeys.get(devid));
            } else if (params.containsKey("src")) {
                referrals.add(new String[]{devid, params.get("src")});
                reply.put("recorded", referrals.size());
            } else {
                reply.put("refKey", params.get("refKey"));
            }
            json(exchange, reply.toString());
        } else if (path.equals("/frames.php") && "home".equals(params.get("type"))) {
            json(exchange, homePage().toString());
        } else if (path.equals("/frames.php") && "delete".equals(params.get("type"))) {
            List<JSONObject> frames = categories.get(page);
            int removed = 0;
            for (int i = frames == null ? -1 : frames.size() - 1; i >= 0; i--) {
                if (frames.get(i).getString("luneName").equals(params.get("luneName"))) {
                    frames.remove(i);
                    removed++;
                }
            }
            json(exchange, new JSONObject().put("deleted", removed).toString());
        } else if (path.equals("/frames.php") && page != null) {
            json(exchange, findFrames(params.get("type"), page).toString());
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    /** category: the category's frames; search: those whose name or category holds the term;
     *  frame: the frame of that code. */
    static JSONArray findFrames(String type, String page) throws Exception {
        JSONArray found = new JSONArray();
        String term = page.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, List<JSONObject>> category : categories.entrySet()) {
            for (JSONObject frame : category.getValue()) {
                boolean match;
                if ("search".equals(type)) {
                    match = frame.getString("luneName").toLowerCase(Locale.ROOT).contains(term)
                            || category.getKey().toLowerCase(Locale.ROOT).contains(term);
                } else if ("frame".equals(type)) {
                    match = frame.getString("code").equals(page);
                } else {
                    match = category.getKey().equals(page);
                }
                if (match) {
                    found.put(frame);
                }
            }
        }
        return found;
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        answer(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
