package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * Which parts of a transfer account are renewed.
 */
public enum RenewalTargetType {
    ID,
    PASSWORD,
    ID_PASSWORD
}
