/*
 * Stand-in for the IBM MCE server (the SDK's base URL, manifest meta-data "mceServer"): the calls
 * that the MCE SDK makes from the app's start, under 3.0/ as the SDK builds them. Registration
 * makes a user (one per install of an app key, a new one when the SDK asks to invalidate it) and a
 * channel, and keeps them with the device's attributes; the registration update keeps the
 * channel's push token; phone-home answers the channel's state and the interval from mce.json;
 * events, attribute operations and time zones are kept per channel and user; the location sync
 * answers the locations of mce.json within the asked radius of the asked point. A call for a
 * channel that this server didn't make, or under another user or app key, is not found.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class MceHandler {
    private static final String CHANNEL = "/3.0/apps/{appKey}/users/{userId}/channels/{channelId}";
    private static final double EARTH_RADIUS_M = 6371000;

    private final ContentServer server;
    /** Channels by id: appKey, userId, channelId, installId, registrationId, timezoneId, attributes. */
    private final Map<String, ObjectNode> channels = new ConcurrentHashMap<>();
    /** Users by app key and install id. */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** The app key of each user id, and the user's attributes. */
    private final Map<String, String> userApps = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> userAttributes = new ConcurrentHashMap<>();

    MceHandler(ContentServer server) {
        this.server = server;
    }

    private JsonNode data() {
        return server.data.get("mce");
    }

    void register() {
        server.route("POST", "/3.0/registration/gcm/{appKey}", this::registration);
        server.route("PUT", "/3.0/registration/gcm/{appKey}", this::registrationUpdate);
        server.route("GET", CHANNEL + "/admin", this::phoneHome);
        server.route("POST", CHANNEL + "/events", this::events);
        server.route("PUT", CHANNEL + "/timezoneId", this::timezone);
        server.route("POST", CHANNEL + "/locations/sync", this::locationSync);
        for (String method : new String[]{"POST", "PUT"}) {
            server.route(method, CHANNEL + "/attributes/{operation}", c -> attributes(c, true));
            server.route(method, "/3.0/apps/{appKey}/users/{userId}/attributes/{operation}", c -> attributes(c, false));
        }
    }

    /** 3.0/registration/gcm/{appKey} POST: a new channel for the install's user; {userId, channelId}. */
    private synchronized Object registration(Call c) {
        JsonNode body = c.json();
        String installId = body.path("installId").asText("");
        if (installId.isEmpty())
            throw new Call.BadRequest("no installId");
        String appKey = c.param("appKey");
        String userKey = appKey + "/" + installId;
        if (body.path("invalidateExistingUser").asBoolean(false))
            users.remove(userKey);
        String userId = users.computeIfAbsent(userKey, k -> UUID.randomUUID().toString());
        userApps.put(userId, appKey);
        String channelId = UUID.randomUUID().toString();
        ObjectNode attributes = ContentServer.obj();
        setAll(attributes, body.path("attributes"));
        ObjectNode channel = ContentServer.obj().put("appKey", appKey).put("userId", userId)
                .put("channelId", channelId).put("installId", installId)
                .put("registrationId", body.path("registrationId").asText(""))
                .put("timezoneId", body.path("timezoneId").asText(""));
        channel.set("attributes", attributes);
        channels.put(channelId, channel);
        server.records.add("mceChannels", channel);
        System.out.println("MCE stand-in: app key " + appKey + ", install " + installId + " registered as user "
                + userId + ", channel " + channelId);
        return ContentServer.obj().put("userId", userId).put("channelId", channelId);
    }

    /** 3.0/registration/gcm/{appKey} PUT: the channel's push token (and app key); 204. */
    private synchronized Object registrationUpdate(Call c) {
        JsonNode body = c.json();
        ObjectNode channel = channels.get(body.path("channelId").asText(""));
        if (channel == null || !channel.path("userId").asText().equals(body.path("userId").asText()))
            return Reply.notFound("no such channel");
        channel.put("appKey", c.param("appKey")).put("registrationId", body.path("registrationId").asText(""));
        return Reply.empty(204);
    }

    /** The channel that the path names, or null. */
    private ObjectNode channel(Call c) {
        ObjectNode channel = channels.get(c.param("channelId"));
        return channel != null && channel.path("appKey").asText().equals(c.param("appKey"))
                && channel.path("userId").asText().equals(c.param("userId")) ? channel : null;
    }

    /** .../admin GET: the channel's state as the server keeps it. */
    private Object phoneHome(Call c) {
        ObjectNode channel = channel(c);
        if (channel == null)
            return ContentServer.obj().put("channelState", "unknown");
        return ContentServer.obj().put("userId", channel.path("userId").asText())
                .put("channelId", channel.path("channelId").asText())
                .put("phoneHomeFrequencyHours", data().path("phoneHomeFrequencyHours").asLong(0))
                .put("registrationState", "registered").put("deviceToken", channel.path("registrationId").asText())
                .put("userState", "active").put("channelState", "active");
    }

    /** .../events POST {events: [...]}: each kept with its channel; 202. */
    private Object events(Call c) {
        if (channel(c) == null)
            return Reply.notFound("no such channel");
        JsonNode events = c.json().path("events");
        if (!events.isArray())
            throw new Call.BadRequest("expected {events: [...]}");
        for (JsonNode e : events)
            server.records.add("mceEvents", ((ObjectNode) e.deepCopy()).put("channelId", c.param("channelId")));
        return Reply.empty(202);
    }

    /** .../timezoneId PUT {timezoneId}; 202. */
    private synchronized Object timezone(Call c) {
        ObjectNode channel = channel(c);
        if (channel == null)
            return Reply.notFound("no such channel");
        channel.put("timezoneId", c.json().path("timezoneId").asText(""));
        return Reply.empty(202);
    }

    /**
     * .../attributes/{set|update|delete} of the channel or the user: set replaces them, update
     * adds or changes the given {key, value}, delete removes the given keys; 202.
     */
    private synchronized Object attributes(Call c, boolean ofChannel) {
        ObjectNode target;
        if (ofChannel) {
            ObjectNode channel = channel(c);
            if (channel == null)
                return Reply.notFound("no such channel");
            target = (ObjectNode) channel.get("attributes");
        } else {
            if (!c.param("appKey").equals(userApps.get(c.param("userId"))))
                return Reply.notFound("no such user");
            target = userAttributes.computeIfAbsent(c.param("userId"), u -> ContentServer.obj());
        }
        String operation = c.param("operation");
        JsonNode body = c.json();
        if ("set".equals(operation))
            target.removeAll();
        if ("delete".equals(operation))
            for (JsonNode k : body.path("keys"))
                target.remove(k.asText());
        else if ("set".equals(operation) || "update".equals(operation))
            setAll(target, body.path("attributes"));
        else
            return Reply.notFound("no such operation: " + operation);
        server.records.add("mceAttributes", ContentServer.obj().put("operation", operation)
                .put("of", ofChannel ? "channel" : "user").put("userId", c.param("userId")).set("attributes", target.deepCopy()));
        return Reply.empty(202);
    }

    /** Sets each {key, value} of the list. */
    private static void setAll(ObjectNode target, JsonNode attributes) {
        for (JsonNode a : attributes)
            target.set(a.path("key").asText(), a.path("value"));
    }

    /**
     * .../locations/sync POST {latitude, longitude, radius, lastSynced}: the locations whose centre
     * is within radius metres of the point, with the data's lastSynced.
     */
    private Object locationSync(Call c) {
        if (channel(c) == null)
            return Reply.notFound("no such channel");
        JsonNode body = c.json();
        if (!body.has("latitude") || !body.has("longitude") || !body.has("radius"))
            throw new Call.BadRequest("expected {latitude, longitude, radius, lastSynced}");
        double lat = body.get("latitude").asDouble(), lng = body.get("longitude").asDouble();
        ArrayNode nearby = ContentServer.arr();
        for (JsonNode l : data().path("locations"))
            if (distance(lat, lng, l.path("latitude").asDouble(), l.path("longitude").asDouble()) <= body.get("radius").asDouble())
                nearby.add(l);
        ObjectNode out = ContentServer.obj().put("lastSynced", data().path("locationsUpdated").asText());
        out.set("locations", nearby);
        return out;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }
}
