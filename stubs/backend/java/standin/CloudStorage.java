/*
 * Stand-in for the cloud storage that serves each chain's database: GET /cloud/<dir>/migym.sqlite.zip.
 * It starts with the copies in stubs/backend/data/<dir>/ (which differ from the app's bundled
 * copies, so a refresh shows) and serves whatever a test puts in their place.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStorage implements HttpHandler {
    private static final String ZIP = "/migym.sqlite.zip";
    private final Map<String, byte[]> databases = new ConcurrentHashMap<String, byte[]>();
    private final File dataFolder = new File("stubs/backend/data");

    /** Goes back to the copies in the data folder. */
    public void reset() {
        databases.clear();
    }

    /** Replaces the zip served for a chain directory. */
    public void put(String directory, byte[] zip) {
        databases.put(directory, zip);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/cloud/".length());
        if (!"GET".equals(exchange.getRequestMethod()) || !path.endsWith(ZIP)) {
            StandInBackend.send(exchange, 404, "text/plain", "Not found".getBytes());
            return;
        }
        String directory = path.substring(0, path.length() - ZIP.length());
        byte[] zip = databases.get(directory);
        File file = new File(dataFolder, directory + ZIP);
        if (zip == null && !directory.contains("..") && file.isFile()) {
            zip = Files.readAllBytes(file.toPath());
        }
        if (zip == null) {
            StandInBackend.send(exchange, 404, "text/plain", "Not found".getBytes());
        } else {
            StandInBackend.send(exchange, 200, "application/zip", zip);
        }
    }
}
