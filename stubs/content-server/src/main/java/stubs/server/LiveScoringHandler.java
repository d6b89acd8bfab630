/*
 * Stand-in for the app's content server: live scoring (com.velnotor.livescoring.service.
 * LiveScoringService, Retrofit 2 with the App-Name, App-Version and Validation-Key headers), and
 * LiveScoring.svc's match that an article's live score reads.
 * matches.json gives each match a start time relative to the server's start; the state (upcoming,
 * live with its minute, finished), the score, the scorers and the commentary so far are worked
 * out from the match clock and the listed events. JSON field names follow the app's model package
 * (Scorecard, FootballMatch, RugbyMatch, Comment) and LiveScoringResponse.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class LiveScoringHandler {
    static final String V1 = "/v1/livescoring";

    private final ContentServer server;
    private final long startedAt = System.currentTimeMillis();

    LiveScoringHandler(ContentServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", V1 + "/results/{sport}/summary", this::results);
        server.route("GET", V1 + "/live/summary", this::live);
        server.route("GET", V1 + "/upcoming/{sport}/summary", this::upcoming);
        server.route("GET", V1 + "/match/{sport}/{matchId}", this::match);
        server.route("GET", "/LiveScoring.svc/{sport}/match/{matchId}", this::matchBase);
        server.route("GET", "/LiveScoring.svc/{sport}/match/{matchId}/commentary", this::commentary);
    }

    /** Sport names as the app sends them (enum name, label or number) to the data's names. */
    static String sport(String s) {
        switch (s.toLowerCase()) {
        case "football":
        case "soccer":
        case "2":
            return "football";
        case "rugby":
        case "0":
            return "rugby";
        case "cricket":
        case "1":
            return "cricket";
        default:
            return s.toLowerCase();
        }
    }

    private Reply checkHeaders(Call c) {
        String key = c.header("Validation-Key");
        if (key == null || key.isEmpty())
            return Reply.error(401, "Validation-Key header missing");
        return null;
    }

    private List<JsonNode> matches(String sport) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode m : server.data.get("matches"))
            if (sport == null || m.path("sport").asText().equals(sport))
                out.add(m);
        return out;
    }

    private JsonNode find(String sport, String id) {
        for (JsonNode m : matches(sport))
            if (m.path("matchId").asText().equalsIgnoreCase(id))
                return m;
        return null;
    }

    // ---- the match clock ----

    private long start(JsonNode m) {
        return startedAt + m.path("startOffsetMinutes").asLong() * 60000L;
    }

    /** The kick-off as the app's match dates read: yyyy-MM-dd HH:mm. */
    private String startDate(JsonNode m) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(start(m)));
    }

    /** Minutes since kick-off (negative before it). */
    private long elapsed(JsonNode m) {
        return Math.floorDiv(System.currentTimeMillis() - start(m), 60000L);
    }

    /** Football: 45 + 15 break + 45; rugby: 40 + 10 break + 40. */
    private static int half(JsonNode m) {
        return "rugby".equals(m.path("sport").asText()) ? 40 : 45;
    }

    private static int interval(JsonNode m) {
        return "rugby".equals(m.path("sport").asText()) ? 10 : 15;
    }

    private boolean finished(JsonNode m) {
        return elapsed(m) >= 2 * half(m) + interval(m);
    }

    private boolean live(JsonNode m) {
        return elapsed(m) >= 0 && !finished(m);
    }

    /** The match minute reached so far: 0 before kick-off, the full time once finished. */
    private int minute(JsonNode m) {
        long e = elapsed(m);
        if (e < 0)
            return 0;
        if (e <= half(m))
            return (int) e;
        if (e <= half(m) + interval(m))
            return half(m);
        return (int) Math.min(2 * half(m), e - interval(m));
    }

    private String status(JsonNode m) {
        long e = elapsed(m);
        if (e < 0)
            return "";
        if (finished(m))
            return "FT";
        if (e > half(m) && e <= half(m) + interval(m))
            return "HT";
        return minute(m) + "'";
    }

    private int score(JsonNode m, String team) {
        int minute = minute(m);
        int total = 0;
        if ("rugby".equals(m.path("sport").asText())) {
            total += count(m.path("tries"), team, minute) * 5;
            total += count(m.path("conversions"), team, minute) * 2;
            total += count(m.path("penalties"), team, minute) * 3;
            total += count(m.path("dropGoals"), team, minute) * 3;
        } else {
            total += count(m.path("goals"), team, minute);
        }
        return total;
    }

    private static int count(JsonNode events, String team, int minute) {
        int n = 0;
        for (JsonNode e : events)
            if (e.path("team").asText().equals(team) && e.path("minute").asInt() <= minute)
                n++;
        return n;
    }

    // ---- shapes ----

    private ObjectNode scorecard(JsonNode m) {
        boolean started = elapsed(m) >= 0;
        return ContentServer.obj()
                .put("matchId", m.path("matchId").asText())
                .put("sportType", m.path("sport").asText())
                .put("tournamentName", m.path("tournament").asText())
                .put("matchStartDate", startDate(m))
                .put("matchLocation", m.path("location").asText())
                .put("matchStatus", status(m))
                .put("active", live(m))
                .put("homeTeamName", m.path("home").asText())
                .put("awayTeamName", m.path("away").asText())
                .put("homeTeamScore", started ? String.valueOf(score(m, "home")) : "")
                .put("awayTeamScore", started ? String.valueOf(score(m, "away")) : "");
    }

    /** TeamEvent: homeTeam / awayTeam lists of PlayerEvent {playerName, minute}, up to now. */
    private ObjectNode teamEvent(JsonNode m, JsonNode events) {
        int minute = minute(m);
        ObjectNode out = ContentServer.obj();
        ArrayNode home = out.putArray("homeTeam");
        ArrayNode away = out.putArray("awayTeam");
        for (JsonNode e : events) {
            if (e.path("minute").asInt() > minute)
                continue;
            ObjectNode p = ContentServer.obj().put("playerName", e.path("player").asText()).put("minute", e.path("minute").asInt());
            ("home".equals(e.path("team").asText()) ? home : away).add(p);
        }
        return out;
    }

    private ArrayNode cards(List<JsonNode> found) {
        ArrayNode out = ContentServer.arr();
        for (JsonNode m : found)
            out.add(scorecard(m));
        return out;
    }

    // ---- endpoints ----

    /** Finished matches of the sport that started within the last `days` days, newest first. */
    private Object results(Call c) {
        Reply denied = checkHeaders(c);
        if (denied != null)
            return denied;
        int days = c.intQuery(7, "days");
        long since = System.currentTimeMillis() - days * 86400000L;
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode m : matches(sport(c.param("sport"))))
            if (finished(m) && start(m) >= since)
                found.add(m);
        found.sort((a, b) -> Long.compare(start(b), start(a)));
        return cards(found);
    }

    /** LiveScoringResponse: {"results": {"football": [...], ...}} for each sport asked for. */
    private Object live(Call c) {
        Reply denied = checkHeaders(c);
        if (denied != null)
            return denied;
        String asked = c.query("sportTypes");
        ObjectNode results = ContentServer.obj();
        for (String s : (asked == null || asked.isEmpty() ? "football,rugby" : asked).split(",")) {
            String sport = sport(s.trim());
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode m : matches(sport))
                if (live(m))
                    found.add(m);
            results.set(sport, cards(found));
        }
        ObjectNode out = ContentServer.obj();
        out.set("results", results);
        return out;
    }

    /** Matches not yet started, soonest first. */
    private Object upcoming(Call c) {
        Reply denied = checkHeaders(c);
        if (denied != null)
            return denied;
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode m : matches(sport(c.param("sport"))))
            if (elapsed(m) < 0)
                found.add(m);
        found.sort((a, b) -> Long.compare(start(a), start(b)));
        return cards(found);
    }

    /** FootballMatch or RugbyMatch: scorecard, disciplines (cards) and the scorers so far. */
    private Object match(Call c) {
        Reply denied = checkHeaders(c);
        if (denied != null)
            return denied;
        JsonNode m = find(sport(c.param("sport")), c.param("matchId"));
        if (m == null)
            return Reply.notFound("no such match: " + c.param("matchId"));
        ObjectNode out = ContentServer.obj();
        out.set("scorecard", scorecard(m));
        out.set("disciplines", teamEvent(m, m.path("cards")));
        if ("rugby".equals(m.path("sport").asText())) {
            out.set("tryScorers", teamEvent(m, m.path("tries")));
            out.set("conversionScorers", teamEvent(m, m.path("conversions")));
            out.set("penaltyScorers", teamEvent(m, m.path("penalties")));
            out.set("dropGoalScorers", teamEvent(m, m.path("dropGoals")));
        } else {
            out.set("goalScorers", teamEvent(m, m.path("goals")));
        }
        return out;
    }

    /**
     * LiveScoring.svc/{sport}/match/{matchId}: the match as an article's score reads it
     * (com.miritix.services.LiveScoring.MatchBase: teams, scores, status, date and venue).
     */
    private Object matchBase(Call c) {
        JsonNode m = find(sport(c.param("sport")), c.param("matchId"));
        if (m == null)
            return Reply.notFound("no such match: " + c.param("matchId"));
        ObjectNode out = ContentServer.obj()
                .put("matchId", m.path("matchId").asText())
                .put("matchDate", startDate(m))
                .put("matchStatus", status(m))
                .put("active", live(m))
                .put("homeTeamScore", String.valueOf(score(m, "home")))
                .put("awayTeamScore", String.valueOf(score(m, "away")));
        out.set("homeTeam", ContentServer.obj().put("teamName", m.path("home").asText()));
        out.set("awayTeam", ContentServer.obj().put("teamName", m.path("away").asText()));
        out.set("matchDetail", ContentServer.obj().put("venueName", m.path("location").asText()));
        return out;
    }

    /** Commentary up to the current minute, newest first, as Comment {minutes, text}. */
    private Object commentary(Call c) {
        JsonNode m = find(sport(c.param("sport")), c.param("matchId"));
        if (m == null)
            return Reply.notFound("no such match: " + c.param("matchId"));
        ArrayNode out = ContentServer.arr();
        if (elapsed(m) < 0)
            return out;
        int minute = minute(m);
        List<JsonNode> lines = new ArrayList<>();
        for (JsonNode line : m.path("commentary"))
            if (line.path("minute").asInt() <= minute)
                lines.add(line);
        for (int i = lines.size() - 1; i >= 0; i--)
            out.add(ContentServer.obj().put("minutes", lines.get(i).path("minute").asInt() + "'")
                    .put("text", lines.get(i).path("text").asText()));
        return out;
    }
}
