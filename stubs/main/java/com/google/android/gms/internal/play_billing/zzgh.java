// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzgh, one of the message types held by zzhl's oneof field.
package com.google.android.gms.internal.play_billing;

/**
 * A message type held by zzhl's oneof field.
 */
public final class zzgh {
}
