/*
 * Immutable set of three consent flags. CynoVioPush sends them in the token registration body and
 * rebuilds one from the tokenInfo of a query reply, where any missing flag becomes false.
 */
package com.cynovio.android.push;

/**
 * What the user agreed to receive: notifications, advertising, and advertising at night.
 */
public final class PushAgreement {

    private final boolean notificationAgreement;
    private final boolean adAgreement;
    private final boolean nightAdAgreement;

    /**
     * The flags are fixed here and there are no setters, so a change needs a new instance.
     */
    public PushAgreement(boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement) {
        this.notificationAgreement = notificationAgreement;
        this.adAgreement = adAgreement;
        this.nightAdAgreement = nightAdAgreement;
    }

    public boolean isNotificationAgreement() {
        return notificationAgreement;
    }

    public boolean isAdAgreement() {
        return adAgreement;
    }

    public boolean isNightAdAgreement() {
        return nightAdAgreement;
    }
}
