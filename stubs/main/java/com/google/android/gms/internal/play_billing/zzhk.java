// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzhk, the builder of zzhl.
package com.google.android.gms.internal.play_billing;

/**
 * Builder of {@link zzhl}.
 */
public final class zzhk extends zzda {
    zzhk(zzhl unused) {
        super(zzhl.zzb);
    }
}
