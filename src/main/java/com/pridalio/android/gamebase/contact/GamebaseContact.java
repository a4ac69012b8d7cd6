package com.pridalio.android.gamebase.contact;

/**
 * The core's customer-service module.
 */
public class GamebaseContact {
    public GamebaseContact() {
    }
}
