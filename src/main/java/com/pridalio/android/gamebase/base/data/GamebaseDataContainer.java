package com.pridalio.android.gamebase.base.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Carries a JSON data string back to the game (for example the result of the terms view).
 */
public class GamebaseDataContainer extends ValueObject {
    private String data;

    public GamebaseDataContainer() {
    }

    public GamebaseDataContainer(@Nullable String data) {
        this.data = data;
    }

    @Nullable
    public String getData() {
        return data;
    }
}
