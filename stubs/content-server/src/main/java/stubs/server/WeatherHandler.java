/*
 * Stand-in for the app's content server: placeholder.
 */
package stubs.server;

final class WeatherHandler {
    private final ContentServer server;

    WeatherHandler(ContentServer server) {
        this.server = server;
    }

    void register() {
    }
}
