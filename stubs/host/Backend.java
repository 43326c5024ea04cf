// Stand-in for the app's backends, servers that can't be had here: one small HTTP server (the JDK's
// com.sun.net.httpserver) on port 80 that answers, from the data under stubs/data, what the app
// asks the frames backend and the print backend. stubs/hosts points their host names at this
// machine. The tests and the start call start(), which (re)loads the data; a test may change the
// loaded data or stop() the server to see the app's error paths.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Backend {

    private static HttpServer server;

    /** The print backend's data: the countries it prints for, and its notifications. */
    public static List<String> printCountries;
    public static JSONArray printNotifications;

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
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(80), 0);
            server.createContext("/repository", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        JSONObject repository = new JSONObject();
                        repository.put("code", 0);
                        repository.put("countries", new JSONArray(printCountries));
                        repository.put("notifications", printNotifications);
                        answer(exchange, 200, repository.toString().getBytes(StandardCharsets.UTF_8));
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
        }
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
