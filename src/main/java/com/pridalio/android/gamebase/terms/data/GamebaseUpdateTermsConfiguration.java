/*
 * Holds an immutable set of answers. newBuilder takes all three values at once, and build copies
 * the contents list into the configuration. TermsProvider.updateTerms puts the version and each
 * content into its JSON payload and passes termsSeq to the request separately.
 */
package com.pridalio.android.gamebase.terms.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's answers to the terms of {@code termsSeq} / {@code termsVersion}, for
 * {@link com.pridalio.android.gamebase.Gamebase.Terms#updateTerms}. Instances come from
 * {@link #newBuilder(int, String, List)}.
 */
public class GamebaseUpdateTermsConfiguration extends ValueObject {
    private final int termsSeq;
    private final String termsVersion;
    private final List<GamebaseTermsContent> contents;

    private GamebaseUpdateTermsConfiguration(@NonNull Builder builder) {
        this.termsSeq = builder.termsSeq;
        this.termsVersion = builder.termsVersion;
        // Copying the list here means later changes to the caller's list do not reach a built
        // configuration.
        this.contents = new ArrayList<>(builder.contents);
    }

    @NonNull
    public static Builder newBuilder(int termsSeq, @NonNull String termsVersion,
                                     @NonNull List<GamebaseTermsContent> contents) {
        return new Builder(termsSeq, termsVersion, contents);
    }

    public int getTermsSeq() {
        return termsSeq;
    }

    @Nullable
    public String getTermsVersion() {
        return termsVersion;
    }

    @NonNull
    public List<GamebaseTermsContent> getContents() {
        // Returns the stored copy itself, not a fresh copy on each call.
        return contents;
    }

    public static class Builder {
        private final int termsSeq;
        private final String termsVersion;
        private final List<GamebaseTermsContent> contents;

        /**
         * This constructor is package-private, so code outside the package gets a Builder only
         * through newBuilder.
         */
        Builder(int termsSeq, @NonNull String termsVersion, @NonNull List<GamebaseTermsContent> contents) {
            this.termsSeq = termsSeq;
            this.termsVersion = termsVersion;
            // The caller's list is kept as it is, and the copy is made in build, so each build
            // captures the list as it stands at that moment.
            this.contents = contents;
        }

        @NonNull
        public GamebaseUpdateTermsConfiguration build() {
            return new GamebaseUpdateTermsConfiguration(this);
        }
    }
}
