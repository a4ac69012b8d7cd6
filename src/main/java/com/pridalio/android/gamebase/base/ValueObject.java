package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base of the SDK's data classes: Gson turns the fields into JSON and back.
 */
public class ValueObject {
    private static final Gson GSON = new GsonBuilder().create();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
