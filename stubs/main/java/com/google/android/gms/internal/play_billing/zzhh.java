// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzhh, the enum of zzhi's field, reduced to its verifier.
package com.google.android.gms.internal.play_billing;

/**
 * Checks enum numbers of zzhi's field.
 */
public final class zzhh {
    static final zzhh zza = new zzhh();

    private zzhh() {
    }

    /**
     * Returns whether the number is a known (non-negative) enum number.
     */
    boolean zza(int number) {
        return number >= 0;
    }
}
