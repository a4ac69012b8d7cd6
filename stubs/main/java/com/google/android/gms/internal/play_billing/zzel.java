// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzel, the message-or-builder marker interface.
package com.google.android.gms.internal.play_billing;

/**
 * Marker of generated messages.
 */
public interface zzel {
}
