/*
 * Holds a message with a list field zze, an int zzf under bit 1 of zzd and a string zzg under bit
 * 2; the static setters update one field at a time, and zzy answers request codes with new
 * instances, zzhn objects or the shared default.
 */
package com.google.android.gms.internal.play_billing;

public final class zzho extends zzdd implements zzel {
    static final zzho zzb = new zzho();
    int zzd;
    int zzf;
    /**
     * Starts as the list returned by zzdd.zzm and is replaced, not edited, whenever zzc reports
     * false.
     */
    zzdk zze = zzdd.zzm();
    String zzg = "";

    static {
        zzdd.zzt(zzho.class, zzb);
    }

    private zzho() {
    }

    // Makes the list mutable if needed, then appends all given elements.
    static void access$4300(zzho message, Iterable iterable) {
        zzdk list = message.zze;
        if (!list.zzc()) {
            // The copy is written back into the field before appending, so zzbm.zzc adds to the
            // list the message keeps.
            message.zze = zzdd.zzn(list);
        }
        zzbm.zzc(iterable, message.zze);
    }

    static void access$4400(zzho message, String value) {
        value.getClass();
        message.zzd |= 2;
        message.zzg = value;
    }

    public static zzhn zzz() {
        return (zzhn) zzb.zzh();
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
                return zzdd.zzq(zzb, "", new Object[]{"", "", "", ""});
            case 3:
                return new zzho();
            case 4:
                return new zzhn(null);
            case 5:
                return zzb;
        }
    }

    static void access$4800(zzho message, int value) {
        message.zzd |= 1;
        message.zzf = value;
    }
}
