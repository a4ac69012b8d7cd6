/*
 * Holds a message with two string fields, zze and zzf, whose presence is tracked by bits 1 and 2
 * of zzd; the static setters write a field and its bit together, and zzy answers request codes
 * with the shared default, fresh instances or zzha objects.
 */
package com.google.android.gms.internal.play_billing;

public final class zzhb extends zzdd implements zzel {
    static final zzhb zzb = new zzhb();
    int zzd;
    String zze = "";
    String zzf = "";

    static {
        zzdd.zzt(zzhb.class, zzb);
    }

    private zzhb() {
    }

    static void access$4300(zzhb message, String value) {
        // Calling getClass on a null value throws NullPointerException before any field or bit
        // changes.
        value.getClass();
        message.zzd |= 1;
        message.zze = value;
    }

    static void access$4400(zzhb message, String value) {
        value.getClass();
        message.zzd |= 2;
        message.zzf = value;
    }

    public static zzha zzz() {
        return (zzha) zzb.zzh();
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
                return zzdd.zzq(zzb, "", new Object[]{"", "", ""});
            case 3:
                return new zzhb();
            case 4:
                return new zzha(null);
            case 5:
                return zzb;
        }
    }
}
