// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzbm, the abstract message-lite helper that appends repeated values.
package com.google.android.gms.internal.play_billing;

import java.util.List;

/**
 * Helpers for repeated fields.
 */
public abstract class zzbm {
    /**
     * Appends every element of the iterable to the list; null elements are rejected.
     */
    static <T> void zzc(Iterable<T> values, List<? super T> list) {
        for (T value : values) {
            if (value == null) {
                throw new NullPointerException("Element at index " + list.size() + " is null.");
            }
            list.add(value);
        }
    }
}
