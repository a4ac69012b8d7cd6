package com.pridalio.android.gamebase.webview;

/**
 * What the back key does in the SDK's web view. {@link #getValue()} equals the ordinal, because
 * BrowserIntent stores it and reads it back through {@code values()[value]}.
 */
public enum BackPressAction {
    /** Goes back in the page history, or closes the web view when there is none. */
    GO_BACK_OR_CLOSE(0);

    private final int value;

    BackPressAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
