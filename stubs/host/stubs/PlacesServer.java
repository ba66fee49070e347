// Stand-in for the Places search service, which can't be had here: an HTTP server on
// 127.0.0.1 at a free port that answers /maps/api/place/search/xml with the entries of
// stubs/data/places.txt ("type|name|vicinity|lat|lng" a line) whose type is in types= and that
// lie within radius= metres of location=. Point Services at it with the system property
// places.search.url set to url().
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesServer {
    static final String PATH = "/maps/api/place/search/xml";
    final HttpServer server;

    public PlacesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?";
    }

    public void stop() {
        server.stop(0);
    }

    static String answer(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String[] at = query.get("location").split(",");
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        double radius = Double.parseDouble(query.get("radius"));
        List<String> types = Arrays.asList(query.get("types").split("\\|"));
        StringBuilder results = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("stubs/data/places.txt"))) {
            String[] f = line.split("\\|");
            double pLat = Double.parseDouble(f[3]), pLng = Double.parseDouble(f[4]);
            if (types.contains(f[0]) && metres(lat, lng, pLat, pLng) <= radius) {
                results.append("<result><name>").append(escape(f[1])).append("</name><vicinity>")
                        .append(escape(f[2])).append("</vicinity><type>").append(f[0])
                        .append("</type><geometry><location><lat>").append(f[3]).append("</lat><lng>")
                        .append(f[4]).append("</lng></location></geometry></result>");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PlaceSearchResponse><status>"
                + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "</status>" + results + "</PlaceSearchResponse>";
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
