/*
 * Stand-in for the MiGym services' feature endpoint, GET /migym/<chainId>/features (the app
 * calls GymConstants.MIND_BODY_API + "<chainId>/features" from UpdateAppConfigDAO). It answers a
 * chain's current settings in the shape MasterDAO.insertChainFeatureDetails reads:
 * {"chainFeatures": {name: value, ...}, "homeTiles": [{"tile_order": .., "tile_type": .., ...}]}.
 * It holds settings only for the chains given to it (as a chain's administrators would enter
 * them); for any other chain it answers 404, and the app keeps what it has.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeaturesApi implements HttpHandler {
    private static final String FEATURES = "/features";
    private final Map<String, JSONObject> chains = new ConcurrentHashMap<String, JSONObject>();

    /** Sets a chain's feature flags and home tiles (each tile a map of the endpoint's tile keys). */
    public void put(String chainId, Map<String, String> features, List<Map<String, String>> homeTiles) {
        try {
            JSONArray tiles = new JSONArray();
            for (Map<String, String> tile : homeTiles) {
                tiles.put(new JSONObject(tile));
            }
            chains.put(chainId, new JSONObject().put("chainFeatures", new JSONObject(features)).put("homeTiles", tiles));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Forgets every chain's settings. */
    public void reset() {
        chains.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/migym/".length());
        JSONObject chain = path.endsWith(FEATURES) ? chains.get(path.substring(0, path.length() - FEATURES.length())) : null;
        if (!"GET".equals(exchange.getRequestMethod()) || chain == null) {
            StandInBackend.send(exchange, 404, "text/plain", "Not found".getBytes());
        } else {
            StandInBackend.sendJson(exchange, 200, chain.toString());
        }
    }
}
