// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzhd, the builder of zzhe.
package com.google.android.gms.internal.play_billing;

/**
 * Builder of {@link zzhe}.
 */
public final class zzhd extends zzda {
    zzhd(zzhe unused) {
        super(zzhe.zzb);
    }
}
