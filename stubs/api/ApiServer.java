package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server, which can't be had here. It answers util.AppApi's calls,
 * GET on any path with the query view, pagecode and type, page by page from a JSON data file whose
 * keys are "view/type" (videos/52, announcement/53, announcement/52). A video entry holds a title,
 * description and image; its url is /video/N on this server, a page with those as og: meta tags.
 * The file is read again for each request.
 * Run: ApiServer PORT DATA_FILE
 */
public class ApiServer implements HttpHandler {
    static final int PAGE_SIZE = 10;
    private final File data;

    private ApiServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("API stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/007Gods/mapp/");
    }

    /** Serves the data file on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new ApiServer(data));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject all;
        try (Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            all = new JsonParser().parse(in).getAsJsonObject();
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.startsWith("/video/")) {
            JsonObject video = list(all, "videos", "52").get(Integer.parseInt(path.substring(7))).getAsJsonObject();
            body = "<html><head><title>" + video.get("title").getAsString() + "</title>"
                    + meta("title", video) + meta("description", video) + meta("image", video) + "</head></html>";
        } else {
            String view = query.get("view");
            JsonArray list = list(all, view, query.get("type"));
            int page = Integer.parseInt(query.getOrDefault("pagecode", "0"));
            JsonObject answer = new JsonObject();
            if (page > 0 && page * PAGE_SIZE >= list.size()) {
                answer.addProperty("msgcode", "1");
            } else {
                answer.addProperty("msgcode", "0");
                JsonArray entries = new JsonArray();
                for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
                    JsonElement entry = list.get(i);
                    if ("videos".equals(view)) {
                        entry = new JsonObject();
                        entry.getAsJsonObject().addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/video/" + i);
                    }
                    entries.add(entry);
                }
                answer.add("videos".equals(view) ? "videoList" : "announcementList", entries);
            }
            body = answer.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static JsonArray list(JsonObject all, String view, String type) {
        JsonArray list = all.getAsJsonArray(view + "/" + type);
        return list == null ? new JsonArray() : list;
    }

    private static String meta(String name, JsonObject video) {
        return "<meta property=\"og:" + name + "\" content=\"" + video.get(name).getAsString() + "\">";
    }
}
