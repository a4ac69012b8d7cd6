// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzdk, the repeated-field list.
package com.google.android.gms.internal.play_billing;

import java.util.List;

/**
 * A list field of a message that can be frozen.
 */
public interface zzdk<E> extends List<E> {
    /**
     * Returns whether the list can still be changed.
     */
    boolean zzc();
}
