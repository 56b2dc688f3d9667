/*
 * Stand-in for the app's outside servers (cloud storage, Parse, the MiGym services...): one small
 * HTTP server on 127.0.0.1 at a free port, started by the tests and by the launch. Each service
 * is a handler over its own state; the app is pointed at it through its address settings.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInBackend {
    public final CloudStorage cloud = new CloudStorage();
    public final ParseServer parse = new ParseServer();
    public final CalendarLog calendarLog = new CalendarLog();
    public final RewardsApi rewards = new RewardsApi();
    public final YoutubeFeed youtube = new YoutubeFeed();
    public final MemberLogin members = new MemberLogin();
    public final GymSearchApi gymSearch = new GymSearchApi();
    public final PurchaseApi purchases = new PurchaseApi();
    public final ImageHost images = new ImageHost();
    public final FitnessApi fitness = new FitnessApi();
    public final FeaturesApi features = new FeaturesApi();
    public final BookingApi booking = new BookingApi();
    public final NotificationHistoryApi notifications = new NotificationHistoryApi();
    private HttpServer server;

    public StandInBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cloud/", cloud);
        server.createContext("/parse/", parse);
        server.createContext("/calendar/", calendarLog);
        server.createContext("/rewards/", rewards);
        server.createContext("/youtube/", youtube);
        server.createContext("/member/", members);
        server.createContext("/gymsearch/", gymSearch);
        server.createContext("/migym/demogym/purchases/", purchases);
        server.createContext("/migym/demogym/travelpass/", purchases);
        server.createContext("/images/", images);
        server.createContext(FitnessApi.CONTEXT, fitness);
        server.createContext("/migym/", new MigymServices(features, booking));
        server.createContext("/migym/demogym/notifications", notifications);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    /** Starts each service's state afresh (the tests do this for each test). */
    public void reset() {
        cloud.reset();
        parse.reset();
        youtube.reset();
        members.reset();
        rewards.reset();
        features.reset();
        booking.reset();
        notifications.reset();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address of a path on this server, e.g. url("cloud/"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The fields of a URL-encoded query or form body, in their order (none for null). */
    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
