// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzha, the builder of zzhb.
package com.google.android.gms.internal.play_billing;

/**
 * Builder of {@link zzhb}.
 */
public final class zzha extends zzda {
    zzha(zzhb unused) {
        super(zzhb.zzb);
    }
}
