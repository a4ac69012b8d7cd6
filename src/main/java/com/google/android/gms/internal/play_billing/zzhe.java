/*
 * Holds a message with two boolean fields and a presence bit set zzd; the static setter records
 * zzf under bit 2, and zzy answers request codes with new instances, zzhd objects or the shared
 * default.
 */
package com.google.android.gms.internal.play_billing;

public final class zzhe extends zzdd implements zzel {
    static final zzhe zzb = new zzhe();
    int zzd;
    private boolean zze;
    boolean zzf;

    static {
        zzdd.zzt(zzhe.class, zzb);
    }

    private zzhe() {
    }

    public static zzhd zzz() {
        return (zzhd) zzb.zzh();
    }

    @Override // com.google.android.gms.internal.play_billing.zzdd
    protected final Object zzy(int i, Object obj, Object obj2) {
        // The code is shifted by one, so i = 4 reaches case 3 and returns a new empty instance;
        // codes outside 1 to 6 give null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return zzdd.zzq(zzb, "", new Object[]{"", "", ""});
            case 3:
                return new zzhe();
            case 4:
                return new zzhd(null);
            case 5:
                return zzb;
        }
    }

    static void access$4400(zzhe message, boolean flag) {
        message.zzd |= 2;
        message.zzf = flag;
    }
}
