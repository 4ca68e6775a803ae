// Stands in for the app's web services (Caiyun weather realtime/forecast, Google and Baidu time zone,
// Google geocoding, WAQI air quality and the app's own backend): a local server on 127.0.0.1 that
// answers from a data file of places (see places.json), at the paths /<host>/<path>?<query>.
package webstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Run: java -cp gson.jar:classes webstub.WebServiceStub [places.json] [port] (port 0 = a free one),
 * or in-process: WebServiceStub.start(file, 0).getAddress().getPort(), then server.stop(0).
 * A request is answered from the place nearest its coordinates (within 50 km) or whose name its
 * address contains (or the other way round); with no such place each API's failure answer is sent.
 */
public class WebServiceStub {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final double RADIUS_KM = 50;
    private static final Pattern CAIYUN = Pattern.compile("/v2[^/]*/[^/]+/([^/,]+),([^/]+)/(realtime|forecast)\\.json$");
    private static final Pattern WAQI = Pattern.compile("/feed/geo:([^;/]+);([^/]+)/?$");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final List<JsonObject> places = new ArrayList<JsonObject>();

    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "stubs/webstub/places.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = start(file, port);
        System.out.println("webstub: serving " + file + " on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Loads the places file, starts answering on 127.0.0.1:port (0 = a free port); stop with stop(0). */
    public static HttpServer start(String dataFile, int port) throws IOException {
        final WebServiceStub stub = new WebServiceStub();
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("places")) {
                stub.places.add(e.getAsJsonObject());
            }
        } finally {
            reader.close();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        Object answer;
        try {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                query.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            answer = route(method, path, query);
            if (answer == null) {
                code = 404;
                answer = map("status", "error", "message", "no stand-in for " + path);
            }
        } catch (RuntimeException e) {
            code = 500;
            answer = map("status", "error", "message", String.valueOf(e));
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        System.err.println("webstub: " + method + " " + exchange.getRequestURI() + " -> " + code);
    }

    /**
     * No route checks an API key or token: Caiyun, Google, Baidu and WAQI all refuse keyless
     * requests, but here every matching path is answered.
     */
    private Object route(String method, String path, Map<String, String> q) {
        Matcher m = CAIYUN.matcher(path);
        if (m.find()) {
            JsonObject p = nearest(num(m.group(2)), num(m.group(1)));
            if (p == null) {
                return map("status", "failed", "error", "no weather data for this location");
            }
            return "realtime".equals(m.group(3)) ? realtime(p, q) : forecast(p, q);
        }
        if (path.endsWith("/maps/api/timezone/json") || path.endsWith("/timezone/v1")) {
            boolean google = path.endsWith("/json");
            double[] ll = latLng(q.get("location"));
            JsonObject p = nearest(ll[0], ll[1]);
            if (p == null) {
                return google ? map("status", "ZERO_RESULTS") : map("status", 1, "message", "no time zone for this location");
            }
            String zone = str(p, "timezone");
            // Google requires timestamp and answers INVALID_REQUEST without it; here a missing or
            // unparsable timestamp means the current time.
            Instant at = Instant.ofEpochSecond((long) numOr(q.get("timestamp"), System.currentTimeMillis() / 1000));
            int total = ZoneId.of(zone).getRules().getOffset(at).getTotalSeconds();
            int raw = ZoneId.of(zone).getRules().getStandardOffset(at).getTotalSeconds();
            if (!google) {
                return map("status", 0, "timezone_id", zone, "raw_offset", raw, "dst_offset", total - raw);
            }
            // The name comes from Java's English time zone data, ignoring any language parameter,
            // so its wording may differ from Google's.
            String name = TimeZone.getTimeZone(zone).getDisplayName(total != raw, TimeZone.LONG, Locale.ENGLISH);
            return map("status", "OK", "timeZoneId", zone, "timeZoneName", name, "rawOffset", raw, "dstOffset", total - raw);
        }
        if (path.endsWith("/maps/api/geocode/json")) {
            List<Object> results = new ArrayList<Object>();
            // Reverse geocoding gives at most one result here, the nearest place, while Google
            // returns several results at finer levels such as street address.
            if (q.containsKey("latlng")) {
                double[] ll = latLng(q.get("latlng"));
                JsonObject p = nearest(ll[0], ll[1]);
                if (p != null) {
                    results.add(geocodeResult(p));
                }
            } else {
                // A missing address gives ZERO_RESULTS here, while Google answers INVALID_REQUEST;
                // matching is a substring test against place names in either direction, not real
                // geocoding.
                String address = q.containsKey("address") ? q.get("address").trim().toLowerCase(Locale.ROOT) : "";
                for (JsonObject p : places) {
                    String name = str(p, "name").toLowerCase(Locale.ROOT);
                    if (address.length() > 0 && (address.contains(name) || name.contains(address))) {
                        results.add(geocodeResult(p));
                    }
                }
            }
            return map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        }
        m = WAQI.matcher(path);
        if (m.find()) {
            JsonObject p = nearest(num(m.group(1)), num(m.group(2)));
            if (p == null) {
                return map("status", "error", "data", "Unknown station");
            }
            JsonObject now = p.getAsJsonObject("now");
            int aqi = p.has("waqi") ? p.get("waqi").getAsInt() : now.get("aqi").getAsInt();
            String time = LocalDateTime.now(ZoneId.of(str(p, "timezone"))).truncatedTo(ChronoUnit.HOURS).format(DATE_TIME) + ":00";
            // dominentpol is always pm25 here and the per-pollutant iaqi readings are left out,
            // while WAQI reports each station's actual dominant pollutant and its readings.
            return map("status", "ok", "data", map("aqi", aqi, "dominentpol", "pm25",
                    "city", map("name", str(p, "name"), "geo", Arrays.asList(p.get("lat").getAsDouble(), p.get("lng").getAsDouble())),
                    "time", map("s", time, "tz", str(p, "timezone"))));
        }
        if (path.endsWith("/upinfo/index/upinfogeo") || path.endsWith("/city/index/newCityNameManage")) {
            return map("status", "ok", "method", method, "path", path, "received", q);
        }
        return null;
    }

    // ---- Caiyun v2 ----

    private Map<String, Object> realtime(JsonObject p, Map<String, String> q) {
        ZoneOffset offset = offset(p, q.get("tzshift"));
        long now = System.currentTimeMillis() / 1000;
        LocalDateTime time = LocalDateTime.ofEpochSecond(now, 0, offset);
        JsonObject n = p.getAsJsonObject("now");
        JsonObject d = p.getAsJsonObject("daily");
        Map<String, Object> result = map("status", "ok",
                "temperature", r(n, "temperature"),
                "skycon", sky(str(n, "skycon"), time.toLocalTime(), at(d, "sunrise", 0).getAsString(), at(d, "sunset", 0).getAsString()),
                "cloudrate", r(n, "cloudrate"),
                "aqi", n.get("aqi").getAsInt(),
                "humidity", r(n, "humidity"),
                "precipitation", map("local", map("status", "ok", "datasource", "radar", "intensity", r(n, "precipitation"))),
                "wind", map("speed", r(n, "windSpeed"), "direction", r(n, "windDirection")));
        return caiyun(p, offset, now, result);
    }

    private Map<String, Object> forecast(JsonObject p, Map<String, String> q) {
        ZoneOffset offset = offset(p, q.get("tzshift"));
        long now = System.currentTimeMillis() / 1000;
        LocalDateTime time = LocalDateTime.ofEpochSecond(now, 0, offset);
        int hourlySteps = (int) Math.max(1, Math.min(360, numOr(q.get("hourlysteps"), 48)));
        int dailySteps = (int) Math.max(1, Math.min(15, numOr(q.get("dailysteps"), 5)));
        JsonObject h = p.getAsJsonObject("hourly");
        JsonObject d = p.getAsJsonObject("daily");
        JsonObject mi = p.getAsJsonObject("minutely");

        String[] hourlyKeys = {"skycon", "temperature", "precipitation", "cloudrate", "humidity", "aqi", "wind"};
        Map<String, Object> hourly = map("status", "ok");
        for (String key : hourlyKeys) {
            hourly.put(key, new ArrayList<Object>());
        }
        LocalDateTime hour = time.truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < hourlySteps; i++, hour = hour.plusHours(1)) {
            String dt = hour.format(DATE_TIME);
            int day = (int) ChronoUnit.DAYS.between(time.toLocalDate(), hour.toLocalDate());
            add(hourly, "skycon", map("value", sky(at(h, "skycon", i).getAsString(), hour.toLocalTime(),
                    at(d, "sunrise", day).getAsString(), at(d, "sunset", day).getAsString()), "datetime", dt));
            add(hourly, "temperature", map("value", r(at(h, "temperature", i)), "datetime", dt));
            add(hourly, "precipitation", map("value", r(at(h, "precipitation", i)), "datetime", dt));
            add(hourly, "cloudrate", map("value", r(at(h, "cloudrate", i)), "datetime", dt));
            add(hourly, "humidity", map("value", r(at(h, "humidity", i)), "datetime", dt));
            add(hourly, "aqi", map("value", at(h, "aqi", i).getAsInt(), "datetime", dt));
            add(hourly, "wind", map("speed", r(at(h, "windSpeed", i)), "direction", r(at(h, "windDirection", i)), "datetime", dt));
        }

        String[] dailyKeys = {"astro", "skycon", "temperature", "precipitation", "cloudrate", "humidity", "aqi", "wind",
                "ultraviolet", "carWashing", "coldRisk"};
        Map<String, Object> daily = map("status", "ok");
        for (String key : dailyKeys) {
            daily.put(key, new ArrayList<Object>());
        }
        LocalDate date = time.toLocalDate();
        for (int i = 0; i < dailySteps; i++, date = date.plusDays(1)) {
            String ds = date.format(DATE);
            double max = r(at(d, "max", i));
            double min = r(at(d, "min", i));
            add(daily, "astro", map("date", ds, "sunrise", map("time", at(d, "sunrise", i).getAsString()),
                    "sunset", map("time", at(d, "sunset", i).getAsString())));
            add(daily, "skycon", map("date", ds, "value", at(d, "skycon", i).getAsString()));
            // avg is the midpoint of max and min here, e.g. 30 and 20 give 25, not a value
            // averaged over the day as Caiyun reports.
            add(daily, "temperature", map("date", ds, "max", max, "min", min, "avg", r((max + min) / 2)));
            add(daily, "precipitation", spread(ds, r(at(d, "precipitation", i))));
            add(daily, "cloudrate", spread(ds, r(at(d, "cloudrate", i))));
            add(daily, "humidity", spread(ds, r(at(d, "humidity", i))));
            add(daily, "aqi", spread(ds, at(d, "aqi", i).getAsInt()));
            Map<String, Object> wind = map("speed", r(at(d, "windSpeed", i)), "direction", r(at(d, "windDirection", i)));
            // Daily wind likewise repeats one reading as max, min and avg.
            add(daily, "wind", map("date", ds, "max", wind, "min", wind, "avg", wind));
            add(daily, "ultraviolet", map("date", ds, "index", at(d, "ultraviolet", i).getAsString()));
            add(daily, "carWashing", map("date", ds, "index", at(d, "carWashing", i).getAsString()));
            add(daily, "coldRisk", map("date", ds, "index", at(d, "coldRisk", i).getAsString()));
        }

        // 120 one-minute values, each file value covering 120/n minutes; the first 60 are "precipitation".
        JsonArray rain = mi.getAsJsonArray("precipitation_2h");
        List<Object> rain2h = new ArrayList<Object>();
        int firstRain = -1;
        for (int i = 0; i < 120; i++) {
            double v = r(rain.get(i * rain.size() / 120));
            rain2h.add(v);
            if (firstRain < 0 && v > 0) {
                firstRain = i;
            }
        }
        List<Object> probability = new ArrayList<Object>();
        for (JsonElement e : mi.getAsJsonArray("probability")) {
            probability.add(r(e));
        }
        // The description is a fixed English phrase built from the first wet minute, e.g.
        // firstRain 15 gives "Rain starting in 15 minutes", while Caiyun writes its own text in
        // the requested language.
        String description = firstRain < 0 ? "No rain in the next two hours"
                : firstRain == 0 ? "Rain now, for the next two hours" : "Rain starting in " + firstRain + " minutes";
        Map<String, Object> minutely = map("status", "ok", "datasource", "radar", "description", description,
                "probability", probability, "precipitation_2h", rain2h, "precipitation", new ArrayList<Object>(rain2h.subList(0, 60)));

        List<Object> alerts = new ArrayList<Object>();
        if (p.has("alerts")) {
            for (JsonElement e : p.getAsJsonArray("alerts")) {
                JsonObject a = e.getAsJsonObject();
                // pubtimestamp is always one hour before the request here, not the alert's own
                // publication time.
                alerts.add(map("code", str(a, "code"), "title", str(a, "title"),
                        "description", str(a, "description"), "pubtimestamp", now - 3600, "location", str(p, "name")));
            }
        }
        Map<String, Object> result = map("status", "ok", "primary", 0, "forecast_keypoint", description,
                "minutely", minutely, "hourly", hourly, "daily", daily, "alert", map("status", "ok", "content", alerts));
        return caiyun(p, offset, now, result);
    }

    private static Map<String, Object> caiyun(JsonObject p, ZoneOffset offset, long now, Map<String, Object> result) {
        // lang and unit are fixed to en_US and metric, and the request's lang and unit parameters
        // are ignored, though Caiyun honours both.
        return map("status", "ok", "api_version", "v2", "api_status", "active", "lang", "en_US", "unit", "metric",
                "tzshift", offset.getTotalSeconds(), "timezone", str(p, "timezone"), "server_time", (int) now,
                "location", Arrays.asList(p.get("lat").getAsDouble(), p.get("lng").getAsDouble()), "result", result);
    }

    /** The tzshift parameter (seconds) when it parses, else the place's own offset now. */
    private static ZoneOffset offset(JsonObject p, String tzshift) {
        double shift = numOr(tzshift, Double.NaN);
        if (!Double.isNaN(shift) && Math.abs(shift) <= 18 * 3600) {
            return ZoneOffset.ofTotalSeconds((int) shift);
        }
        return ZoneId.of(str(p, "timezone")).getRules().getOffset(Instant.now());
    }

    /** CLEAR_DAY / PARTLY_CLOUDY_NIGHT and the like follow the sun; other sky codes pass unchanged. */
    private static String sky(String skycon, LocalTime time, String sunrise, String sunset) {
        if (!skycon.endsWith("_DAY") && !skycon.endsWith("_NIGHT")) {
            return skycon;
        }
        boolean day = !time.isBefore(LocalTime.parse(sunrise)) && time.isBefore(LocalTime.parse(sunset));
        return skycon.substring(0, skycon.lastIndexOf('_')) + (day ? "_DAY" : "_NIGHT");
    }

    /**
     * max, min and avg all carry the one file value here, while Caiyun reports a separate range
     * for each day.
     */
    private static Map<String, Object> spread(String date, Object avg) {
        return map("date", date, "max", avg, "min", avg, "avg", avg);
    }

    // ---- Google geocoding ----

    private static Map<String, Object> geocodeResult(JsonObject p) {
        String name = str(p, "name");
        String country = new Locale("", str(p, "country")).getDisplayCountry(Locale.ENGLISH);
        List<Object> components = new ArrayList<Object>();
        components.add(map("long_name", name, "short_name", name, "types", Arrays.asList("locality", "political")));
        String formatted = name;
        if (p.has("region")) {
            components.add(map("long_name", str(p, "region"), "short_name", str(p, "region"),
                    "types", Arrays.asList("administrative_area_level_1", "political")));
            formatted += ", " + str(p, "region");
        }
        components.add(map("long_name", country, "short_name", str(p, "country"), "types", Arrays.asList("country", "political")));
        double lat = p.get("lat").getAsDouble();
        double lng = p.get("lng").getAsDouble();
        // location_type is always APPROXIMATE and place_id is built from the name, e.g. New York
        // gives webstub-new-york, while Google returns the actual precision and an opaque ID.
        return map("address_components", components, "formatted_address", formatted + ", " + country,
                "geometry", map("location", map("lat", lat, "lng", lng), "location_type", "APPROXIMATE"),
                "place_id", "webstub-" + name.toLowerCase(Locale.ROOT).replace(' ', '-'), "types", Arrays.asList("locality", "political"));
    }

    // ---- places ----

    /** The place nearest (lat, lng), or null when none lies within RADIUS_KM. */
    private JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        double bestKm = RADIUS_KM;
        for (JsonObject p : places) {
            // Coordinates more than 50 km from every place get each API's failure answer here,
            // even where the real service would answer.
            double km = distanceKm(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (km <= bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- small helpers ----

    /** Element i of the array under key, the array repeating when it is shorter. */
    private static JsonElement at(JsonObject o, String key, int i) {
        JsonArray a = o.getAsJsonArray(key);
        return a.get(i % a.size());
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static double r(JsonObject o, String key) {
        return r(o.get(key));
    }

    private static double r(JsonElement e) {
        return r(e.getAsDouble());
    }

    private static double r(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double num(String s) {
        return numOr(s, Double.NaN);
    }

    private static double numOr(String s, double otherwise) {
        try {
            return s == null ? otherwise : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** "lat,lng" as two numbers (NaN when missing). */
    private static double[] latLng(String s) {
        String[] parts = s == null ? new String[0] : s.split(",");
        return new double[]{parts.length > 0 ? num(parts[0]) : Double.NaN, parts.length > 1 ? num(parts[1]) : Double.NaN};
    }

    @SuppressWarnings("unchecked")
    private static void add(Map<String, Object> m, String key, Object value) {
        ((List<Object>) m.get(key)).add(value);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return m;
    }
}
