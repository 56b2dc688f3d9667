/*
 * Stand-in for the Parse server's installation endpoints (/parse/classes/_Installation): it stores
 * each installation that the Parse SDK saves, with the channels it subscribes to. Like a real
 * server it keeps the installations when the app starts again; reset() only starts a new record
 * of the channels subscribed since.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ParseServer implements HttpHandler {
    private static final String INSTALLATIONS = "/parse/classes/_Installation";
    private final Map<String, JSONObject> installations = new ConcurrentHashMap<String, JSONObject>();
    private final List<String> subscribed = new ArrayList<String>();

    /** The channels installations subscribed to since the last reset. */
    public synchronized List<String> channels() {
        return new ArrayList<String>(subscribed);
    }

    public synchronized void reset() {
        subscribed.clear();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        // The request headers are never read, so no application id or key is checked here, whereas
        // a real Parse Server refuses a request without a valid application id.
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.equals(INSTALLATIONS) && "POST".equals(method)) {
                // Each POST stores a new installation under a fresh id, whereas a real Parse
                // Server matches an existing installation by its installationId or device token
                // and updates that one.
                String id = UUID.randomUUID().toString().substring(0, 10);
                JSONObject installation = new JSONObject();
                apply(installation, new JSONObject(StandInBackend.body(exchange)));
                installation.put("objectId", id);
                installations.put(id, installation);
                StandInBackend.sendJson(exchange, 201,
                        new JSONObject().put("objectId", id).put("createdAt", now()).toString());
            } else if (path.startsWith(INSTALLATIONS + "/")) {
                JSONObject installation = installations.get(path.substring(INSTALLATIONS.length() + 1));
                if (installation == null) {
                    StandInBackend.sendJson(exchange, 404, "{\"code\":101,\"error\":\"object not found\"}");
                } else if ("PUT".equals(method)) {
                    apply(installation, new JSONObject(StandInBackend.body(exchange)));
                    StandInBackend.sendJson(exchange, 200, new JSONObject().put("updatedAt", now()).toString());
                } else {
                    StandInBackend.sendJson(exchange, 200, installation.toString());
                }
            } else {
                StandInBackend.sendJson(exchange, 404, "{\"code\":119,\"error\":\"unsupported\"}");
            }
        } catch (JSONException e) {
            StandInBackend.sendJson(exchange, 400, "{\"code\":107,\"error\":\"invalid JSON\"}");
        }
    }

    /** Applies plain values and the Parse operations on arrays (AddUnique, Add, Remove, Delete). */
    private void apply(JSONObject target, JSONObject changes) throws JSONException {
        Iterator<String> keys = changes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = changes.get(key);
            JSONObject operation = value instanceof JSONObject ? (JSONObject) value : null;
            String op = operation == null ? null : operation.optString("__op", null);
            if (op == null) {
                target.put(key, value);
            } else if ("Delete".equals(op)) {
                target.remove(key);
            } else {
                JSONArray current = target.optJSONArray(key);
                List<Object> values = new ArrayList<Object>();
                for (int i = 0; current != null && i < current.length(); i++) {
                    values.add(current.get(i));
                }
                JSONArray objects = operation.getJSONArray("objects");
                for (int i = 0; i < objects.length(); i++) {
                    Object item = objects.get(i);
                    if ("Remove".equals(op)) {
                        // This drops only the first equal entry, while Parse's Remove takes out
                        // every occurrence of the value.
                        values.remove(item);
                    } else if ("Add".equals(op) || !values.contains(item)) {
                        values.add(item);
                    }
                    if ("channels".equals(key) && !"Remove".equals(op)) {
                        subscribed.add(String.valueOf(item));
                    }
                }
                target.put(key, new JSONArray(values));
            }
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
