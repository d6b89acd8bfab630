/*
 * Stand-in for the app's content server: the weather area (mirino.weather24.WeatherService, bound
 * at svcUrl + "Weather"). City lists per country and 1-day / 7-day forecasts computed from each
 * city's entry in weather.json, starting today; locale "af_za" gives Afrikaans names and texts.
 * JSON field names follow mirino.weather24.Weather, WeatherForecast, WeatherMarine, WeatherTide.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

final class WeatherHandler {
    static final String BASE = "/Weather";
    private static final String[] PHASES = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
            "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};

    private final ContentServer server;

    WeatherHandler(ContentServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", BASE + "/cities", c -> cities(null, null));
        server.route("GET", BASE + "/cities/{locale}", c -> cities(null, c.param("locale")));
        server.route("GET", BASE + "/{location}/cities", c -> cities(c.param("location"), null));
        server.route("GET", BASE + "/{location}/cities/{locale}", c -> cities(c.param("location"), c.param("locale")));
        server.route("GET", BASE + "/{city}/1day", c -> forecast(c.param("city"), 1, null));
        server.route("GET", BASE + "/{city}/1day/{locale}", c -> forecast(c.param("city"), 1, c.param("locale")));
        server.route("GET", BASE + "/{city}/7day", c -> forecast(c.param("city"), 7, null));
        server.route("GET", BASE + "/{city}/7day/{locale}", c -> forecast(c.param("city"), 7, c.param("locale")));
    }

    private JsonNode data() {
        return server.data.get("weather");
    }

    static boolean afrikaans(String locale) {
        return locale != null && locale.toLowerCase().startsWith("af");
    }

    /** The cities of a country (any country when null), as WeatherLocation {name}. */
    private Object cities(String country, String locale) {
        ArrayNode out = ContentServer.arr();
        boolean found = false;
        for (Iterator<Map.Entry<String, JsonNode>> it = data().path("countries").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (country != null && !e.getKey().equalsIgnoreCase(country))
                continue;
            found = true;
            for (JsonNode name : e.getValue())
                out.add(ContentServer.obj().put("name", cityName(name.asText(), locale)));
        }
        return found ? out : Reply.notFound("no such country: " + country);
    }

    private String cityName(String name, String locale) {
        return afrikaans(locale) ? data().path("cities").path(name).path("af").asText(name) : name;
    }

    /** The city's key in weather.json, by its English or Afrikaans name. */
    private String findCity(String name) {
        for (Iterator<Map.Entry<String, JsonNode>> it = data().path("cities").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getKey().equalsIgnoreCase(name) || e.getValue().path("af").asText().equalsIgnoreCase(name))
                return e.getKey();
        }
        return null;
    }

    private Object forecast(String cityName, int days, String locale) {
        String key = findCity(cityName);
        if (key == null)
            return Reply.notFound("no such city: " + cityName);
        JsonNode city = data().path("cities").path(key);
        boolean af = afrikaans(locale);
        Locale dayLocale = af ? new Locale("af", "ZA") : Locale.ENGLISH;
        Calendar day = Calendar.getInstance();
        int seed = Math.abs(key.hashCode());

        ObjectNode out = ContentServer.obj();
        out.put("sunrise", city.path("sunrise").asText());
        out.put("sunset", city.path("sunset").asText());
        out.put("moonrise", "8:14PM");
        out.put("moonset", "6:02AM");
        out.put("moonPhase", PHASES[(int) ((day.getTimeInMillis() / 86400000L) / 4 % PHASES.length)]);
        out.put("weatherCity", cityName(key, locale));
        ArrayNode list = out.putArray("forecastList");
        ArrayNode marine = out.putArray("marineList");
        if (city.path("marine").asBoolean(false))
            out.put("marineCity", city.path("af").asText(key));

        JsonNode icons = city.path("icons");
        for (int d = 0; d < days; d++) {
            String icon = icons.path(d % Math.max(1, icons.size())).asText("1");
            int high = city.path("high").asInt() + ((seed + d * 3) % 5) - 2;
            int low = city.path("low").asInt() + ((seed + d * 2) % 3) - 1;
            String description = data().path("conditions").path(icon).path(af ? "af" : "en").asText("");
            String weekDay = new SimpleDateFormat("EEEE", dayLocale).format(day.getTime());
            ObjectNode f = ContentServer.obj()
                    .put("weekDay", weekDay)
                    .put("highTemp", String.valueOf(high))
                    .put("lowTemp", String.valueOf(low))
                    .put("temp", String.valueOf((high + low + 1) / 2))
                    .put("tempDescription", description)
                    .put("description", description)
                    .put("windSpeed", String.valueOf(city.path("windSpeed").asInt() + d % 3 * 5))
                    .put("windDir", city.path("wind").asText())
                    .put("dewPoint", String.valueOf(low - 3))
                    .put("humidity", String.valueOf(city.path("humidity").asInt()))
                    .put("comfort", String.valueOf(high + 1))
                    .put("precipProb", String.valueOf(Integer.parseInt(icon) >= 12 ? 60 + d * 5 % 30 : d * 5 % 20))
                    .put("iconNumber", icon)
                    .put("iconURL", Images.url(server.baseUrl(), "weather-" + icon));
            list.add(f);
            if (city.path("marine").asBoolean(false)) {
                ObjectNode m = ContentServer.obj()
                        .put("daySequence", String.valueOf(d + 1))
                        .put("weekDay", weekDay)
                        .put("windDescription", af ? "Matige wind" : "Moderate breeze")
                        .put("windSpeed", f.path("windSpeed").asText())
                        .put("windDirection", city.path("wind").asText())
                        .put("waveHeight", String.format(Locale.US, "%.1f", 1.0 + (seed + d) % 4 * 0.5))
                        .put("swellDirection", "SW")
                        .put("swellPeriod", String.valueOf(10 + d % 4))
                        .put("seaTemp", String.valueOf(city.path("seaTemp").asInt() + d % 2));
                ArrayNode tides = m.putArray("tideList");
                int shift = d * 50;
                tides.add(tide("High", 5 * 60 + 40 + shift, "1.8"));
                tides.add(tide("High", 18 * 60 + shift, "1.7"));
                tides.add(tide("Low", 11 * 60 + 50 + shift, "0.4"));
                tides.add(tide("Low", 23 * 60 + 55 + shift, "0.5"));
                marine.add(m);
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return out;
    }

    /** A tide at minutes past midnight, written like the feed's times ("6:05PM"). */
    private static ObjectNode tide(String type, int minutes, String height) {
        minutes %= 24 * 60;
        int h = minutes / 60;
        String time = (h % 12 == 0 ? 12 : h % 12) + ":" + String.format(Locale.US, "%02d", minutes % 60) + (h < 12 ? "AM" : "PM");
        return ContentServer.obj().put("Time", time).put("Type", type).put("Height", height);
    }
}
