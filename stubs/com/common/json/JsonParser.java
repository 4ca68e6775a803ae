// Stands in for com.common.json.JsonParser (not served): parses JSON text into a bean over Gson.
package com.common.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonParser {
    private static final Gson GSON = new Gson();

    /** Null for null text or text that does not parse into cls. */
    public static <T> T parse(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
