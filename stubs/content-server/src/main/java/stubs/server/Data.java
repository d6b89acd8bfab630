/*
 * Stand-in for the app's content server: the data files (stubs/content-server/data/*.json),
 * read once at start and kept by file name without ".json".
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class Data {
    private final Map<String, JsonNode> files = new LinkedHashMap<>();

    Data(File dir) throws IOException {
        File[] list = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (list == null)
            throw new IOException("no data folder: " + dir.getAbsolutePath());
        for (File f : list)
            files.put(f.getName().substring(0, f.getName().length() - 5), ContentServer.JSON.readTree(f));
    }

    /** The parsed file, or MissingNode when there is no such file. */
    JsonNode get(String name) {
        JsonNode n = files.get(name);
        return n == null ? MissingNode.getInstance() : n;
    }
}
