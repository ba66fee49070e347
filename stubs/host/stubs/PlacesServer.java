// Stand-in for the Places search and details services, which can't be had here: an HTTP server
// on 127.0.0.1 at a free port that answers /maps/api/place/search/xml with the entries of
// stubs/data/places.txt ("type|name|vicinity|lat|lng|phone" a line) whose type is in types= and
// that lie within radius= metres of location=, each with a reference: its line number in the
// file. /maps/api/place/details/xml answers the phone of the entry that reference= names.
// Point Services at it with the system properties places.search.url set to url() and
// places.details.url set to detailsUrl().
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
    static final String PATH = "/maps/api/place/search/xml", DETAILS = "/maps/api/place/details/xml";
    final HttpServer server;

    public PlacesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[] {PATH, DETAILS}) {
            server.createContext(path, exchange -> {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                byte[] body = (path.equals(DETAILS) ? details(query) : answer(query)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?";
    }

    public String detailsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + DETAILS + "?";
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    static String answer(Map<String, String> query) throws IOException {
        // A missing location, radius or types throws here, while the Places service treats types
        // as optional and reports bad requests through its status; no key is checked.
        String[] at = query.get("location").split(",");
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        double radius = Double.parseDouble(query.get("radius"));
        List<String> types = Arrays.asList(query.get("types").split("\\|"));
        StringBuilder results = new StringBuilder();
        List<String> lines = Files.readAllLines(Paths.get("stubs/data/places.txt"));
        // Every matching line is returned in file order, with no paging and no ranking by
        // prominence as the Places service does.
        for (int i = 0; i < lines.size(); i++) {
            String[] f = lines.get(i).split("\\|");
            double pLat = Double.parseDouble(f[3]), pLng = Double.parseDouble(f[4]);
            if (types.contains(f[0]) && metres(lat, lng, pLat, pLng) <= radius) {
                results.append("<result><reference>").append(i).append("</reference><name>")
                        .append(escape(f[1])).append("</name><vicinity>")
                        .append(escape(f[2])).append("</vicinity><type>").append(f[0])
                        .append("</type><geometry><location><lat>").append(f[3]).append("</lat><lng>")
                        .append(f[4]).append("</lng></location></geometry></result>");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PlaceSearchResponse><status>"
                + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "</status>" + results + "</PlaceSearchResponse>";
    }

    static String details(Map<String, String> query) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/data/places.txt"));
        String reference = query.getOrDefault("reference", "");
        // Details carry only the phone number, while the Places service also returns name,
        // address, location and more.
        String result = reference.matches("\\d+") && Integer.parseInt(reference) < lines.size()
                ? "<status>OK</status><result><formatted_phone_number>"
                        + escape(lines.get(Integer.parseInt(reference)).split("\\|")[5]) + "</formatted_phone_number></result>"
                : "<status>NOT_FOUND</status>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PlaceDetailsResponse>" + result + "</PlaceDetailsResponse>";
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
