/*
 * Stand-in for the MiGym services' one address (GymConstants.MIND_BODY_API, /migym/): it hands
 * each request to the service that owns its path, the chain features or the class bookings.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class MigymServices implements HttpHandler {
    private final FeaturesApi features;
    private final BookingApi booking;

    public MigymServices(FeaturesApi features, BookingApi booking) {
        this.features = features;
        this.booking = booking;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/features")) {
            features.handle(exchange);
        } else {
            booking.handle(exchange);
        }
    }
}
