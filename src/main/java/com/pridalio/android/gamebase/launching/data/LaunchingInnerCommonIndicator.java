/*
 * Holds the launching's indicator settings as a nullable map; the field is package-private and
 * read only through the getter.
 */
package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * Common integration settings of the launching ("launching.tcgbClient.innerCommonIndicator").
 */
public class LaunchingInnerCommonIndicator extends ValueObject {
    @Nullable
    Map<String, Object> indicator;

    public LaunchingInnerCommonIndicator() {
    }

    @Nullable
    public Map<String, Object> getIndicator() {
        return indicator;
    }
}
