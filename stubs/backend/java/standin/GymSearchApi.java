/*
 * Stand-in for the MiGym services' gym search of the aggregate app:
 * GET /gymsearch/<environment>?searchText=&latitude=&longitude= (environment "production" or "qa").
 * It answers from its own list of gyms for that environment: those whose name, address, city,
 * state, zip or chain hold every word of the text, nearest to the position first, in the shape
 * {"gyms":[{"gym":{name, address, city, state, resultId, latitude, longitude, chainId,
 * chain:{chainName}}}]}. Each chain's database is served by CloudStorage under <chainName>/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GymSearchApi implements HttpHandler {
    private final Map<String, List<String[]>> gyms = new HashMap<String, List<String[]>>();

    public GymSearchApi() {
        // resultId, name, address, city, state, zip, latitude, longitude, chain
        add("production", "101", "Demo Fitness City Centre", "12 Main Street", "Springfield", "NY", "10001", "40.7128", "-74.0060", "demogym");
        add("production", "102", "Demo Fitness Riverside", "400 River Road", "Springfield", "NY", "10003", "40.7306", "-73.9866", "demogym");
        add("production", "201", "Peak Performance Harbour", "8 Harbour Way", "Portland", "ME", "04101", "43.6591", "-70.2568", "peakgym");
        add("qa", "109", "Demo Fitness QA Lab", "1 Test Lane", "Springfield", "NY", "10002", "40.7200", "-74.0000", "demogym");
    }

    private void add(String environment, String... gym) {
        if (!gyms.containsKey(environment)) {
            gyms.put(environment, new ArrayList<String[]>());
        }
        gyms.get(environment).add(gym);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String environment = exchange.getRequestURI().getPath().substring("/gymsearch/".length());
        List<String[]> list = gyms.get(environment);
        if (!"GET".equals(exchange.getRequestMethod()) || list == null) {
            StandInBackend.send(exchange, 404, "text/plain", "Not found".getBytes());
            return;
        }
        Map<String, String> query = StandInBackend.form(exchange.getRequestURI().getRawQuery());
        final double latitude = number(query.get("latitude"));
        final double longitude = number(query.get("longitude"));
        String text = query.containsKey("searchText") ? query.get("searchText").toLowerCase(Locale.US) : "";
        List<String[]> found = new ArrayList<String[]>();
        for (String[] gym : list) {
            String words = (gym[1] + " " + gym[2] + " " + gym[3] + " " + gym[4] + " " + gym[5] + " " + gym[8]).toLowerCase(Locale.US);
            boolean matches = true;
            for (String word : text.split("[\\s,]+")) {
                matches &= words.contains(word);
            }
            if (matches) {
                found.add(gym);
            }
        }
        Collections.sort(found, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        try {
            JSONArray array = new JSONArray();
            for (String[] gym : found) {
                array.put(new JSONObject().put("gym", new JSONObject().put("resultId", gym[0]).put("name", gym[1])
                        .put("address", gym[2]).put("city", gym[3]).put("state", gym[4]).put("zip", gym[5])
                        .put("latitude", gym[6]).put("longitude", gym[7]).put("chainId", gym[8])
                        .put("chain", new JSONObject().put("chainName", gym[8]))));
            }
            StandInBackend.sendJson(exchange, 200, new JSONObject().put("gyms", array).toString());
        } catch (JSONException e) {
            StandInBackend.sendJson(exchange, 500, "{}");
        }
    }

    /** Great-circle distance in km. */
    private static double distance(String[] gym, double latitude, double longitude) {
        double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(Double.parseDouble(gym[6]));
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(gym[7]) - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
