/*
 * Stand-in for the MiGym services' calendar log (<dir>/log/addToCalendar): the app POSTs, form
 * encoded, each class a member adds to the calendar (class_name, instructor_name, category,
 * class_start_date, class_start_time, device_id); the log keeps them per chain directory and a GET
 * reads them back as JSON.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarLog implements HttpHandler {
    private static final String CONTEXT = "/calendar/";
    private static final String LOG = "/log/addToCalendar";
    private final List<Map<String, String>> adds = new ArrayList<Map<String, String>>();
    private final List<String> directories = new ArrayList<String>();

    /** The adds logged for a chain directory, oldest first. */
    public synchronized List<Map<String, String>> adds(String directory) {
        List<Map<String, String>> logged = new ArrayList<Map<String, String>>();
        for (int i = 0; i < adds.size(); i++) {
            if (directories.get(i).equals(directory)) {
                logged.add(adds.get(i));
            }
        }
        return logged;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(CONTEXT) || !path.endsWith(LOG) || path.length() <= CONTEXT.length() + LOG.length()) {
            StandInBackend.send(exchange, 404, "text/plain", "Not found".getBytes());
            return;
        }
        String directory = URLDecoder.decode(path.substring(CONTEXT.length(), path.length() - LOG.length()), "UTF-8");
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> add = StandInBackend.form(StandInBackend.body(exchange));
                synchronized (this) {
                    adds.add(add);
                    directories.add(directory);
                }
                StandInBackend.sendJson(exchange, 200, new JSONObject().put("logged", true).toString());
            } else if ("GET".equals(exchange.getRequestMethod())) {
                JSONArray logged = new JSONArray();
                for (Map<String, String> add : adds(directory)) {
                    logged.put(new JSONObject(add));
                }
                StandInBackend.sendJson(exchange, 200, new JSONObject().put("adds", logged).toString());
            } else {
                StandInBackend.send(exchange, 405, "text/plain", "Method not allowed".getBytes());
            }
        } catch (JSONException e) {
            StandInBackend.send(exchange, 500, "text/plain", e.toString().getBytes());
        }
    }
}
