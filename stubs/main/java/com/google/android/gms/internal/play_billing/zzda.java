// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzda, the generated-builder base class.
package com.google.android.gms.internal.play_billing;

/**
 * Base of the generated builders: holds a new message of the builder's type.
 */
public abstract class zzda {
    protected final zzdd defaultInstance;
    protected zzdd instance;

    protected zzda(zzdd defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.instance = defaultInstance.zzi();
    }
}
