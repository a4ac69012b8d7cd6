/*
 * Holds the maintenance type code, begin and end dates, URL and message as nullable strings. The
 * dates stay as text and are not parsed here.
 */
package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Maintenance details of the launching ("launching.maintenance").
 */
public class LaunchingMaintenanceInfo extends ValueObject {
    /**
     * Any field may be null, and each getter returns its field unchanged.
     */
    @Nullable
    String typeCode;
    @Nullable
    String beginDate;
    @Nullable
    String endDate;
    @Nullable
    String url;
    @Nullable
    String message;

    public LaunchingMaintenanceInfo() {
    }

    @Nullable
    public String getTypeCode() {
        return typeCode;
    }

    @Nullable
    public String getBeginDate() {
        return beginDate;
    }

    @Nullable
    public String getEndDate() {
        return endDate;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
