package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * A state change: its type ("launching", "heartbeat", "network") and data (e.g. code, message).
 */
public class ObserverMessage extends ValueObject {
    public static final String TYPE_LAUNCHING = "launching";
    public static final String TYPE_HEARTBEAT = "heartbeat";
    public static final String TYPE_NETWORK = "network";

    public final String type;
    public final Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
