// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzhg, the builder of zzhi.
package com.google.android.gms.internal.play_billing;

/**
 * Builder of {@link zzhi}.
 */
public final class zzhg extends zzda {
    zzhg(zzhi unused) {
        super(zzhi.zzb);
    }
}
