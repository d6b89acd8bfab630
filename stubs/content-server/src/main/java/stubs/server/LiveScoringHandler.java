/*
 * Stand-in for the app's content server: placeholder.
 */
package stubs.server;

final class LiveScoringHandler {
    private final ContentServer server;

    LiveScoringHandler(ContentServer server) {
        this.server = server;
    }

    void register() {
    }
}
