package com.cynovio.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Service zone of the CynoVio services (selects which server settings are used).
 */
public enum ServiceZone {
    ALPHA,
    BETA,
    REAL;

    /**
     * Returns the zone with the given (upper-case) name, or {@code defaultZone} when the name is
     * null or unknown.
     */
    @NonNull
    public static ServiceZone toServiceZone(@Nullable String name, @NonNull ServiceZone defaultZone) {
        if (name != null) {
            for (ServiceZone zone : values()) {
                if (zone.name().equals(name)) {
                    return zone;
                }
            }
        }
        return defaultZone;
    }
}
