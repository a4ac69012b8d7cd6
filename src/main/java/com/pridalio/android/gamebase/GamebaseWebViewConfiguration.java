package com.pridalio.android.gamebase;

import android.graphics.Color;

import androidx.annotation.NonNull;

/**
 * Settings for a web view shown with {@link Gamebase.WebView#showWebView}. Instances come from
 * {@link #newBuilder()}.
 */
public class GamebaseWebViewConfiguration {
    /** Full-screen browser style with a navigation bar. */
    public static final int STYLE_BROWSER = 0;
    /** Popup style: no cutout handling, used by image notices. */
    public static final int STYLE_POPUP = 1;

    private final int style;
    private final boolean renderOutsideSafeArea;
    private final boolean autoCloseByCustomScheme;
    private final int backgroundColor;
    private final boolean navigationBarVisible;
    private final boolean backButtonVisible;

    private GamebaseWebViewConfiguration(@NonNull Builder builder) {
        this.style = builder.style;
        this.renderOutsideSafeArea = builder.renderOutsideSafeArea;
        this.autoCloseByCustomScheme = builder.autoCloseByCustomScheme;
        this.backgroundColor = builder.backgroundColor;
        this.navigationBarVisible = builder.navigationBarVisible;
        this.backButtonVisible = builder.backButtonVisible;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public int getStyle() {
        return style;
    }

    public boolean isRenderOutsideSafeArea() {
        return renderOutsideSafeArea;
    }

    public boolean isAutoCloseByCustomScheme() {
        return autoCloseByCustomScheme;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    public boolean isBackButtonVisible() {
        return backButtonVisible;
    }

    /**
     * Builder of {@link GamebaseWebViewConfiguration}; defaults: browser style, white background,
     * navigation bar and back button shown, auto close by custom scheme on.
     */
    public static class Builder {
        private int style = STYLE_BROWSER;
        private boolean renderOutsideSafeArea = false;
        private boolean autoCloseByCustomScheme = true;
        private int backgroundColor = Color.WHITE;
        private boolean navigationBarVisible = true;
        private boolean backButtonVisible = true;

        @NonNull
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        @NonNull
        public Builder setRenderOutsideSafeArea(boolean renderOutsideSafeArea) {
            this.renderOutsideSafeArea = renderOutsideSafeArea;
            return this;
        }

        @NonNull
        public Builder enableAutoCloseByCustomScheme(boolean enable) {
            this.autoCloseByCustomScheme = enable;
            return this;
        }

        @NonNull
        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        @NonNull
        public Builder setNavigationBarVisible(boolean visible) {
            this.navigationBarVisible = visible;
            return this;
        }

        @NonNull
        public Builder setBackButtonVisible(boolean visible) {
            this.backButtonVisible = visible;
            return this;
        }

        @NonNull
        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }
    }
}
