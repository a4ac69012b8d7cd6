// Stand-in for the Facebook SDK (com.facebook.GraphResponse): a Graph request's answer.
package com.facebook;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(@Nullable JSONObject jsonObject, @Nullable FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    @Nullable
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Nullable
    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error.getErrorMessage() : jsonObject) + "}";
    }
}
