/*
 * Carries a list of scheme strings across a Parcel. The public constructor copies the given list
 * into its own ArrayList, writeToParcel writes it as a string list, and CREATOR rebuilds an
 * instance by reading that list back in the same order.
 */
package com.pridalio.android.gamebase.webprotocol;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Schemes the browser intercepts instead of loading, carried in a BrowserIntent (deprecated form
 * of the web view's scheme list).
 */
@Deprecated
public class WebProtocolInfo implements Parcelable {
    private final ArrayList<String> schemes;

    public WebProtocolInfo(@NonNull List<String> schemes) {
        this.schemes = new ArrayList<>(schemes);
    }

    protected WebProtocolInfo(Parcel in) {
        schemes = in.createStringArrayList();
    }

    /**
     * Returns the held list itself, so a caller's changes to it show in later getSchemes calls and
     * in what gets parceled.
     */
    @NonNull
    public List<String> getSchemes() {
        return schemes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(schemes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebProtocolInfo> CREATOR = new Creator<WebProtocolInfo>() {
        @Override
        public WebProtocolInfo createFromParcel(Parcel in) {
            return new WebProtocolInfo(in);
        }

        @Override
        public WebProtocolInfo[] newArray(int size) {
            return new WebProtocolInfo[size];
        }
    };
}
