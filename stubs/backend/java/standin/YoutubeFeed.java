/*
 * Stand-in for the retired YouTube uploads feed (GET /youtube/<user>/uploads?v=2&alt=jsonc...):
 * it answers in that feed's JSON shape from its own list of videos per user. It starts with a few
 * uploads of the chain's user "demofitness".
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

/**
 * Answers only from its own in-memory list, which reset and the constructor refill with three
 * fixed videos. Thumbnail and content addresses are built from the video id under example hosts,
 * so they lead to no real video. viewCount is 10 times the video's place in the list rather than
 * any real count.
 */
public class YoutubeFeed implements HttpHandler {
    private final Map<String, List<String[]>> uploads = new ConcurrentHashMap<String, List<String[]>>();

    /** Adds a video (its id and title) to a user's uploads. */
    public void upload(String user, String id, String title) {
        List<String[]> videos = uploads.get(user);
        if (videos == null) {
            videos = new ArrayList<String[]>();
            uploads.put(user, videos);
        }
        videos.add(new String[]{id, title});
    }

    public YoutubeFeed() {
        reset();
    }

    /** Back to the chain's own uploads. */
    public void reset() {
        uploads.clear();
        upload("demofitness", "dfTour2027a", "A tour of Demo Fitness Riverside");
        upload("demofitness", "dfSpin2027b", "Spin Express with Anna Miller");
        upload("demofitness", "dfHiit2027c", "HIIT Circuit: five moves to start with");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 4 || !"uploads".equals(path[3])) {
            StandInBackend.sendJson(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
            return;
        }
        String user = path[2];
        List<String[]> videos = uploads.get(user);
        try {
            JSONArray items = new JSONArray();
            for (int i = 0; videos != null && i < videos.size(); i++) {
                String[] video = videos.get(i);
                items.put(new JSONObject()
                        .put("id", video[0])
                        .put("title", video[1])
                        .put("uploader", user)
                        .put("thumbnail", new JSONObject()
                                .put("sqDefault", "https://i.ytimg.example/vi/" + video[0] + "/default.jpg")
                                .put("hqDefault", "https://i.ytimg.example/vi/" + video[0] + "/hqdefault.jpg"))
                        .put("content", new JSONObject().put("5", "https://www.youtube.example/v/" + video[0]))
                        .put("viewCount", 10 * (i + 1)));
            }
            JSONObject data = new JSONObject().put("totalItems", items.length()).put("items", items);
            StandInBackend.sendJson(exchange, 200, new JSONObject().put("apiVersion", "2.1").put("data", data).toString());
        } catch (JSONException e) {
            StandInBackend.sendJson(exchange, 500, "{}");
        }
    }
}
