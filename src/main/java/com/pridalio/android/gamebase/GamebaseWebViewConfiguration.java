/*
 * Holds web view settings that are filled in a Builder and copied field by field into a
 * final-field configuration by `build`. The builder starts from its defaults, and each setter
 * overwrites one field and returns the builder for chaining. No setter checks its value, so style,
 * orientation and colours are passed on exactly as given.
 */
package com.pridalio.android.gamebase;

import android.content.pm.ActivityInfo;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
    /**
     * A colour int in the form used by android.graphics.Color; the builder's default is
     * Color.WHITE.
     */
    private final int backgroundColor;
    private final boolean navigationBarVisible;
    private final boolean backButtonVisible;
    @Nullable
    private final String titleText;
    private final int screenOrientation;
    @Nullable
    private final Integer navigationBarColor;

    /**
     * Private so instances come only from `Builder.build`. The fields are primitives or immutable
     * references, so later builder changes do not affect an instance already built.
     */
    private GamebaseWebViewConfiguration(@NonNull Builder builder) {
        this.style = builder.style;
        this.renderOutsideSafeArea = builder.renderOutsideSafeArea;
        this.autoCloseByCustomScheme = builder.autoCloseByCustomScheme;
        this.backgroundColor = builder.backgroundColor;
        this.navigationBarVisible = builder.navigationBarVisible;
        this.backButtonVisible = builder.backButtonVisible;
        this.titleText = builder.titleText;
        this.screenOrientation = builder.screenOrientation;
        this.navigationBarColor = builder.navigationBarColor;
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

    /** The navigation bar's title; null shows the page's own title. */
    @Nullable
    public String getTitleText() {
        return titleText;
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value; UNSPECIFIED keeps the screen's own. */
    public int getScreenOrientation() {
        return screenOrientation;
    }

    /** The navigation bar's colour; null keeps the default. */
    @Nullable
    public Integer getNavigationBarColor() {
        return navigationBarColor;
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
        private String titleText = null;
        private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        private Integer navigationBarColor = null;

        @NonNull
        public Builder setStyle(int style) {
            // Takes any int; values other than STYLE_BROWSER and STYLE_POPUP are stored without
            // complaint.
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
        public Builder setTitleText(@Nullable String titleText) {
            // Null is accepted and is also the builder's starting value.
            this.titleText = titleText;
            return this;
        }

        @NonNull
        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        @NonNull
        public Builder setNavigationBarColor(int navigationBarColor) {
            // Autoboxed into the Integer field; once set, no setter on this builder returns it to
            // null.
            this.navigationBarColor = navigationBarColor;
            return this;
        }

        @NonNull
        public GamebaseWebViewConfiguration build() {
            // Each call makes a new instance from the builder's current fields, so one builder can
            // produce several configurations that differ by the setters called between builds.
            return new GamebaseWebViewConfiguration(this);
        }
    }
}
