/*
 * Stand-in for the app's content server: placeholder.
 */
package stubs.server;

final class ServicesHandler {
    private final ContentServer server;

    ServicesHandler(ContentServer server) {
        this.server = server;
    }

    void register() {
    }
}
