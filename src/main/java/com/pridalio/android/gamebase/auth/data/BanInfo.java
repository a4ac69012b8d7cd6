package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Why and until when a member is banned, as the gateway reports it on a refused login.
 */
public class BanInfo extends ValueObject {
    private String userId;
    private String banType;
    private long beginDate;
    private long endDate;
    private String message;
    private String csInfo;
    private String csUrl;

    public String getUserId() {
        return userId;
    }

    public String getBanType() {
        return banType;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getMessage() {
        return message;
    }

    public String getCsInfo() {
        return csInfo;
    }

    public String getCsUrl() {
        return csUrl;
    }
}
