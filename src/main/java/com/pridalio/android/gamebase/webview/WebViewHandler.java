package com.pridalio.android.gamebase.webview;

/**
 * The core's web-view handler: opens, closes and loads the SDK's web views.
 */
public class WebViewHandler {
    public WebViewHandler() {
    }
}
