package com.pridalio.android.gamebase.base;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers: objects to JSON text (Gson) and org.json objects to plain maps and lists.
 */
public final class JsonUtil {
    /** org.json values inside maps and lists are written as the JSON they hold. */
    private static final JsonSerializer<Object> ORG_JSON_SERIALIZER =
            (src, typeOfSrc, context) -> JsonParser.parseString(src.toString());
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .registerTypeHierarchyAdapter(JSONObject.class, ORG_JSON_SERIALIZER)
            .registerTypeHierarchyAdapter(JSONArray.class, ORG_JSON_SERIALIZER)
            .create();

    private JsonUtil() {
    }

    public static String toJson(@Nullable Object object) {
        if (object instanceof JSONObject || object instanceof JSONArray) {
            return object.toString();
        }
        return GSON.toJson(object);
    }

    public static String toJSONString(@Nullable Object object) {
        return toJson(object);
    }

    public static Map<String, Object> toMap(@Nullable JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(json.opt(key)));
        }
        return map;
    }

    /**
     * Parses a JSON object text into a map; null or malformed text gives null.
     */
    @Nullable
    public static Map<String, Object> toMap(@Nullable String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static List<Object> toList(@Nullable JSONArray array) {
        List<Object> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJsonValue(array.opt(i)));
        }
        return list;
    }

    /**
     * Converts an org.json value to plain Java: JSONObject to Map, JSONArray to List, NULL to null.
     */
    @Nullable
    public static Object fromJsonValue(@Nullable Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }
}
