// Stand-in for the ad service, which is not part of this project: a small HTTP server on
// 127.0.0.1. GET /ads?space_id=N&type=T answers a JSON array of the ads in the ads file (a JSON
// array, read at each request) whose space_id and type match, each with a fresh track_id.
// GET /media/NAME serves the file NAME of the media folder.
// Run: java -cp target/classes:<android-all jar, for org.json> adservice.AdServer PORT ADS_FILE MEDIA_DIR
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdServer {
    private final HttpServer server;
    private final File adsFile;
    private final File mediaDir;

    public AdServer(int port, File adsFile, File mediaDir) throws IOException {
        this.adsFile = adsFile;
        this.mediaDir = mediaDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ads", this::answerAds);
        server.createContext("/media/", this::serveMedia);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerAds(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        try {
            JSONArray ads = new JSONArray(new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8));
            JSONArray answer = new JSONArray();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                if (String.valueOf(ad.optLong("space_id")).equals(query.get("space_id"))
                        && ad.optString("type").equals(query.get("type"))) {
                    answer.put(new JSONObject(ad.toString()).put("track_id", UUID.randomUUID().toString()));
                }
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        File file = new File(mediaDir, exchange.getRequestURI().getPath().substring("/media/".length()));
        if (file.isFile() && file.getParentFile().equals(mediaDir)) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new AdServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]).getAbsoluteFile());
        System.out.println("ad service on 127.0.0.1:" + args[0]);
    }
}
