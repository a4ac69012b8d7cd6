// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzhn, the builder of zzho.
package com.google.android.gms.internal.play_billing;

/**
 * Builder of {@link zzho}.
 */
public final class zzhn extends zzda {
    zzhn(zzho unused) {
        super(zzho.zzb);
    }
}
