/*
 * Holds the tcgbClient part of the launching data; LaunchingInfo reads these package-private
 * fields directly and returns null for each one when the whole client is absent.
 */
package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 런칭을 통해 받은 tcgbClient 데이터 구조체를 가지는 클래스.
 */
public final class LaunchingTcgbClient extends ValueObject {

    @NonNull
    LaunchingStability stability;
    @Nullable
    LaunchingForceRemoteSettings forceRemoteSettings;
    @Nullable
    LaunchingInnerCommonIndicator innerCommonIndicator;

    LaunchingTcgbClient() {
        stability = new LaunchingStability();
    }
}
