/*
 * Holds a message with two optional submessages, zzg of type zzhb and zzh of type zzhe, tracked by
 * bits 1 and 2 of zzd, plus one slot zzf that holds an object of one of four types, with zze
 * naming which. Because every slot setter overwrites zzf, setting a second kind replaces the
 * first, and bit set zzd is not touched by them.
 */
package com.google.android.gms.internal.play_billing;

public final class zzhl extends zzdd implements zzel {
    static final zzhl zzb = new zzhl();
    int zzd;
    Object zzf;
    /**
     * Zero means the slot zzf is empty; the setters use 2, 3, 4 and 5 for zzgh, zzgl, zzhs and
     * zzgy.
     */
    int zze = 0;
    zzhb zzg;
    zzhe zzh;

    static {
        zzdd.zzt(zzhl.class, zzb);
    }

    private zzhl() {
    }

    static void access$4300(zzhl message, zzhe value) {
        value.getClass();
        message.zzh = value;
        message.zzd |= 2;
    }

    public static zzhk zzz() {
        return (zzhk) zzb.zzh();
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
                return zzdd.zzq(zzb, "", new Object[]{"", "", "", "", zzgh.class, zzgl.class, zzhs.class, zzgy.class, ""});
            case 3:
                return new zzhl();
            case 4:
                return new zzhk(null);
            case 5:
                return zzb;
        }
    }

    // The oneof value and its case number are set together.
    static void access$4600(zzhl message, zzhs value) {
        message.zzf = value;
        message.zze = 4;
    }

    static void access$4800(zzhl message, zzgy value) {
        message.zzf = value;
        message.zze = 5;
    }

    static void access$4900(zzhl message, zzhb value) {
        message.zzg = value;
        message.zzd |= 1;
    }

    static void access$5100(zzhl message, zzgh value) {
        message.zzf = value;
        message.zze = 2;
    }

    static void access$5200(zzhl message, zzgl value) {
        message.zzf = value;
        message.zze = 3;
    }
}
