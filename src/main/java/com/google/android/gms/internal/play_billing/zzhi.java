/*
 * Holds a message with one int field zze, marked present by bit 1 of zzd; zzy answers request
 * codes with new instances, zzhg objects or the shared default, and passes zzhh.zza to zzdd.zzq
 * alongside the field table.
 */
package com.google.android.gms.internal.play_billing;

public final class zzhi extends zzdd implements zzel {
    static final zzhi zzb = new zzhi();
    int zzd;
    int zze;

    static {
        zzdd.zzt(zzhi.class, zzb);
    }

    private zzhi() {
    }

    public static zzhg zzz() {
        return (zzhg) zzb.zzh();
    }

    @Override // com.google.android.gms.internal.play_billing.zzdd
    protected final Object zzy(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return zzdd.zzq(zzb, "", new Object[]{"", "", zzhh.zza});
            case 3:
                return new zzhi();
            case 4:
                return new zzhg(null);
            case 5:
                return zzb;
        }
    }

    // Stores the enum number, which is one less than the given ordinal-like value.
    static void access$4400(zzhi message, int value) {
        // For example, a value of 3 is stored as 2, so a caller passes the stored number plus one.
        message.zze = value - 1;
        message.zzd |= 1;
    }
}
