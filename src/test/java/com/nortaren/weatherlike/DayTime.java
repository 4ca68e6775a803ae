/*
 * Fixes the local hour for time-of-day tests by moving the JVM's default time zone to a whole-hour
 * GMT offset whose clock shows the wanted hour now. It then serves a copy of places.json with
 * Hangzhou's timezone set to that same zone, and locates the phone there. phoneInHangzhouAt writes
 * zoneAt's result into the served data, so the two clocks agree. The default zone stays changed
 * for the rest of the JVM.
 */
package com.nortaren.weatherlike;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * The phone's clock for the day-time rules (after 4 am, before 9 pm, 12/24 hours): puts the phone
 * in the whole-hour zone whose clock reads the given hour now, and serves the stand-in's places
 * with Hangzhou in that zone, so its weather stays in step with the phone's clock whenever the
 * tests run.
 */
final class DayTime {
    private DayTime() {
    }

    /** Sets the default zone so that the local clock reads hour:xx now; returns its id. */
    static String zoneAt(int hour) {
        int utc = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Folds the difference into -12..+11: for hour 9 at 22 UTC, (9-22)%24 = -13, +36 = 23, %24
        // = 23, -12 = 11, giving GMT+11:00 where it is 09:xx. The +36 keeps the value positive,
        // since Java's % keeps the dividend's sign.
        int shift = ((hour - utc) % 24 + 36) % 24 - 12;
        // %+03d writes a sign and two digits, e.g. "GMT+11:00" or "GMT-05:00".
        String id = String.format("GMT%+03d:00", shift);
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        return id;
    }

    /**
     * Serves the stand-in (once per JVM) with Hangzhou at hour:xx, the phone's clock too, and
     * locates the phone in Hangzhou.
     */
    static void phoneInHangzhouAt(int hour) throws IOException {
        String zone = zoneAt(hour);
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/webstub/places.json")).getAsJsonObject();
        for (JsonElement place : data.getAsJsonArray("places")) {
            if ("Hangzhou".equals(place.getAsJsonObject().get("name").getAsString())) {
                place.getAsJsonObject().addProperty("timezone", zone);
            }
        }
        // Deleted when the JVM exits, not when the test ends.
        File file = File.createTempFile("places-", ".json");
        file.deleteOnExit();
        try (Writer out = new FileWriter(file)) {
            out.write(data.toString());
        }
        Phone.serve(file.getPath());
        Phone.locate(30.2741, 120.1551, "Hangzhou", "Zhejiang", "CN");
    }
}
