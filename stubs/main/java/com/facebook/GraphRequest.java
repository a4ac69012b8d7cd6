// Stand-in for the Facebook SDK (com.facebook.GraphRequest): only the "me" request, answered from the
// profile the login gave (com.facebook.Profile) for the token's user, limited to the asked fields.
package com.facebook;

import android.os.Bundle;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GraphRequest {
    public static final String FIELDS_PARAM = "fields";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(@Nullable JSONObject object, @Nullable GraphResponse response);
    }

    private GraphRequest(@Nullable AccessToken accessToken, @Nullable GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(@Nullable AccessToken accessToken, @Nullable GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers the request and calls the callback.
     */
    public void executeAsync() {
        // Answers and calls back on the calling thread before returning, whereas the real SDK
        // sends the request over the network and calls back later.
        GraphResponse response = execute();
        if (callback != null) {
            callback.onCompleted(response.getJsonObject(), response);
        }
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        Set<String> fields = new LinkedHashSet<>();
        String requested = parameters == null ? null : parameters.getString(FIELDS_PARAM);
        if (requested != null) {
            for (String field : requested.split(",")) {
                if (!field.trim().isEmpty()) {
                    fields.add(field.trim());
                }
            }
        }
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && !profile.getId().equals(accessToken.getUserId())) {
            profile = null;
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", accessToken.getUserId());
            if (profile != null) {
                if (profile.getName() != null && (fields.isEmpty() || fields.contains("name"))) {
                    me.put("name", profile.getName());
                }
                if (profile.getEmail() != null && fields.contains("email")) {
                    me.put("email", profile.getEmail());
                }
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
