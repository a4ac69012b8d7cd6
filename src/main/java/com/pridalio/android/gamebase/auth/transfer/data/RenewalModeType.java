package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * How a transfer account is renewed: the server makes up the new values, or the game gives them.
 */
public enum RenewalModeType {
    AUTO,
    MANUAL
}
