package com.pridalio.android.gamebase.termscore;

/**
 * The core's terms module: queries, shows and updates the terms.
 */
public class TermsProvider {
    public TermsProvider() {
    }
}
