/*
 * An immutable pair of a terms item's sequence number and the user's agreement;
 * TermsProvider.updateTerms writes each one as an object in the "contents" JSON array.
 */
package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The user's answer to one terms item, sent with "updateTerms".
 */
public class GamebaseTermsContent extends ValueObject {
    private final int termsContentSeq;
    private final boolean agreed;

    /**
     * No range check is made; the sequence number is sent exactly as given.
     */
    public GamebaseTermsContent(int termsContentSeq, boolean agreed) {
        this.termsContentSeq = termsContentSeq;
        this.agreed = agreed;
    }

    public int getTermsContentSeq() {
        return termsContentSeq;
    }

    public boolean isAgreed() {
        return agreed;
    }
}
