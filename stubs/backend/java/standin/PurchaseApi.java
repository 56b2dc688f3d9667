/*
 * Stand-in for the MiGym services' purchase calls (the app's service/PurchaseService), under the
 * app's MIND_BODY_API address:
 *   GET  <dir>/travelpass/locations?latitude=&longitude=  partner locations within 80 km, nearest first
 *   GET  <dir>/travelpass/locations?search=text           those whose name, address, city, state, zip
 *                                                          or chain hold every word of the text
 *   POST <dir>/purchases/<type>?gymResultId=&email=        starts a purchase: a new transaction
 *   GET  <dir>/purchases/<type>/<transactionId>?gymResultId=  {"transactionId","state"}; 404 when unknown
 * Nothing is paid here: a transaction stays Processing (unpaid) unless a test calls setState.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Everything is held in memory and lost when the server stops. The three gyms from the constructor
 * are the only locations, and a request with neither search nor both coordinates gets an empty
 * gyms list. A search keeps a gym only if every word of the text is a substring of its joined,
 * lower-cased fields. A POST only records a new random transaction id as Processing, and a GET
 * answers for a type/transactionId pair only after that POST.
 */
public class PurchaseApi implements HttpHandler {
    private static final double RADIUS_KM = 80;
    /** type/transactionId -> state */
    private final Map<String, String> states = new ConcurrentHashMap<String, String>();
    /** resultId, name, address, city, state, zip, latitude, longitude, chain */
    private final List<String[]> locations = new ArrayList<String[]>();

    public PurchaseApi() {
        locations.add(new String[]{"301", "Uptown Fitness Works", "250 West 72nd Street", "New York", "NY", "10023", "40.7790", "-73.9830", "Fitness Works"});
        locations.add(new String[]{"302", "Harbour Athletic Club", "8 Harbour Way", "Boston", "MA", "02110", "42.3554", "-71.0520", "Harbour Athletic"});
        locations.add(new String[]{"303", "Lakeside Gym", "77 Shore Drive", "Chicago", "IL", "60611", "41.8925", "-87.6130", "Lakeside"});
    }

    /** What the payment side would do: sets the state of a transaction the app started. */
    public void setState(String type, String transactionId, String state) {
        states.put(type + "/" + transactionId, state);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInBackend.form(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        if (path.endsWith("/travelpass/locations") && "GET".equals(method)) {
            StandInBackend.sendJson(exchange, 200, locations(query));
            return;
        }
        int at = path.indexOf("/purchases/");
        String[] parts = at < 0 ? new String[0] : path.substring(at + "/purchases/".length()).split("/");
        if (parts.length == 1 && "POST".equals(method)) {
            String transactionId = UUID.randomUUID().toString();
            states.put(parts[0] + "/" + transactionId, "Processing");
            StandInBackend.sendJson(exchange, 201, receipt(transactionId, "Processing"));
        } else if (parts.length == 2 && "GET".equals(method) && states.containsKey(parts[0] + "/" + parts[1])) {
            StandInBackend.sendJson(exchange, 200, receipt(parts[1], states.get(parts[0] + "/" + parts[1])));
        } else {
            StandInBackend.send(exchange, 404, "text/plain", "Not found".getBytes());
        }
    }

    private static String receipt(String transactionId, String state) {
        return "{\"transactionId\":\"" + transactionId + "\",\"state\":\"" + state + "\"}";
    }

    private String locations(Map<String, String> query) {
        List<String[]> found = new ArrayList<String[]>();
        if (query.containsKey("search")) {
            String[] words = query.get("search").toLowerCase(Locale.US).trim().split("[\\s,]+");
            for (String[] gym : locations) {
                String text = (gym[1] + " " + gym[2] + " " + gym[3] + " " + gym[4] + " " + gym[5] + " " + gym[8]).toLowerCase(Locale.US);
                boolean matches = true;
                for (String word : words) {
                    matches &= text.contains(word);
                }
                if (matches) {
                    found.add(gym);
                }
            }
        } else if (query.containsKey("latitude") && query.containsKey("longitude")) {
            final double latitude = Double.parseDouble(query.get("latitude"));
            final double longitude = Double.parseDouble(query.get("longitude"));
            for (String[] gym : locations) {
                if (distance(gym, latitude, longitude) <= RADIUS_KM) {
                    found.add(gym);
                }
            }
            Collections.sort(found, new Comparator<String[]>() {
                @Override
                public int compare(String[] a, String[] b) {
                    return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
                }
            });
        }
        StringBuilder json = new StringBuilder("{\"gyms\":[");
        for (String[] gym : found) {
            json.append(json.length() > 9 ? "," : "").append(String.format(Locale.US,
                    "{\"resultId\":\"%s\",\"name\":\"%s\",\"address\":\"%s\",\"city\":\"%s\",\"state\":\"%s\","
                            + "\"zip\":\"%s\",\"latitude\":\"%s\",\"longitude\":\"%s\",\"chain\":{\"chainName\":\"%s\"}}",
                    (Object[]) gym));
        }
        return json.append("]}").toString();
    }

    /** Great-circle distance in km. */
    private static double distance(String[] gym, double latitude, double longitude) {
        double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(Double.parseDouble(gym[6]));
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(gym[7]) - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
