package com.pridalio.android.gamebase;

/**
 * The core's login service: logs in through the IdP adapters and the gateway, and holds the user's token.
 */
public class AuthCoreService {
    public AuthCoreService() {
    }
}
