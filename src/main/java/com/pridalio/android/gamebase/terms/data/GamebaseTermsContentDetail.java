/*
 * A read-only terms item filled by JSON parsing as part of GamebaseQueryTermsResult's contents;
 * its termsContentSeq is the value a GamebaseTermsContent carries in an update.
 */
package com.pridalio.android.gamebase.terms.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One item of the terms, as the server's "queryTerms" answer lists it.
 */
public class GamebaseTermsContentDetail extends ValueObject {
    /**
     * Fields have no setters, so their values come only from parsing.
     */
    private int termsContentSeq;
    private String name;
    /**
     * Both flags stay false unless parsing sets them.
     */
    private boolean required;
    private boolean agreed;
    private String detailPageUrl;

    public int getTermsContentSeq() {
        return termsContentSeq;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isAgreed() {
        return agreed;
    }

    @Nullable
    public String getDetailPageUrl() {
        return detailPageUrl;
    }
}
