/*
 * Holds the "queryTerms" answer, which TermsProvider.queryTerms turns into this class with
 * ValueObject.fromJson; there are no setters, so the fields get their values from that parsing.
 */
package com.pridalio.android.gamebase.terms.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The terms the server gives for this user and device ("queryTerms" answer body).
 */
public class GamebaseQueryTermsResult extends ValueObject {
    /**
     * Stays 0 if parsing does not set it.
     */
    private int termsSeq;
    private String termsVersion;
    private String termsCountryType;
    private List<GamebaseTermsContentDetail> contents;

    public int getTermsSeq() {
        return termsSeq;
    }

    @Nullable
    public String getTermsVersion() {
        return termsVersion;
    }

    @Nullable
    public String getTermsCountryType() {
        return termsCountryType;
    }

    @NonNull
    public List<GamebaseTermsContentDetail> getContents() {
        // A missing list comes back as a new empty list on each call, so items added to it are not
        // kept.
        return contents != null ? contents : new ArrayList<>();
    }
}
