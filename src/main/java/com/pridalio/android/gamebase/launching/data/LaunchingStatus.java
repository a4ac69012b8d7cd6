/*
 * Names the known launching codes and holds one code with its message. getCode returns the raw
 * int, so callers compare it with these constants.
 */
package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The app's launching status from the server: a code (2xx playable, 3xx not, 5xx server error) and a
 * message.
 */
public class LaunchingStatus extends ValueObject {
    public static final int IN_SERVICE = 200;
    public static final int RECOMMEND_UPDATE = 201;
    public static final int IN_SERVICE_BY_QA_WHITE_LIST = 202;
    public static final int IN_TEST = 203;
    public static final int IN_REVIEW = 204;
    public static final int REQUIRE_UPDATE = 300;
    public static final int BLOCKED_USER = 301;
    public static final int TERMINATED_SERVICE = 302;
    public static final int INSPECTING_SERVICE = 303;
    public static final int INSPECTING_ALL_SERVICES = 304;
    public static final int INTERNAL_SERVER_ERROR = 500;

    /**
     * An int field defaults to 0 when no code is set, and 0 matches none of the constants.
     */
    int code;
    @Nullable
    String message;

    public LaunchingStatus() {
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
