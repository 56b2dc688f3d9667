/*
 * Stand-in for the MiGym services' admin notification history, which the app reads at
 * GET <MIND_BODY_API><chain>/notifications (the services at /migym/): it answers
 * {"notifications":[{"alert","gymId","date"}]}, newest first, holding what the chain's admins have
 * sent (send).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationHistoryApi implements HttpHandler {
    private static final String SERVICES = "/migym/";
    private static final String HISTORY = "/notifications";
    private final Map<String, List<JSONObject>> sent = new ConcurrentHashMap<String, List<JSONObject>>();

    /**
     * Records a notification an admin of the chain sent at this date (epoch millis) to one gym
     * (result id) or, with an empty gym id, to the whole chain. Returns the JSON that Parse
     * delivers to the members' devices with it.
     */
    public String send(String chain, String gymId, String alert, long date) throws JSONException {
        List<JSONObject> history = sent.get(chain);
        if (history == null) {
            history = new ArrayList<JSONObject>();
            sent.put(chain, history);
        }
        synchronized (history) {
            int at = 0;
            while (at < history.size() && history.get(at).getLong("date") > date) {
                at++;
            }
            history.add(at, new JSONObject().put("alert", alert).put("gymId", gymId).put("date", date));
        }
        return new JSONObject().put("alert", alert).put("gymId", gymId).put("messageDate", date).toString();
    }

    /** Starts with no notification sent. */
    public void reset() {
        sent.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(SERVICES.length());
        if (!"GET".equals(exchange.getRequestMethod()) || !path.endsWith(HISTORY)) {
            StandInBackend.sendJson(exchange, 404, "{\"status_code\":\"404\",\"status_message\":\"Not found\"}");
            return;
        }
        List<JSONObject> history = sent.get(path.substring(0, path.length() - HISTORY.length()));
        JSONArray notifications = new JSONArray();
        if (history != null) {
            synchronized (history) {
                for (JSONObject notification : history) {
                    notifications.put(notification);
                }
            }
        }
        try {
            StandInBackend.sendJson(exchange, 200, new JSONObject().put("notifications", notifications).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
