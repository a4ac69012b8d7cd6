/*
 * Checks five play_billing message classes. Each zzz() builder holds a fresh instance distinct
 * from the class's zzb instance, and each static setter stores its value and sets a presence bit
 * in zzd.
 */
package com.google.android.gms.internal.play_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** The five play_billing messages of the tree: their builders, and what their setters store. */
public class PlayBillingMessagesTest {
    @Test
    public void buildersHoldANewMessageAndTheSettersStoreTheirFieldsAndPresenceBits() {
        zzhb hb = (zzhb) zzhb.zzz().instance;
        assertNotSame(zzhb.zzb, hb);
        zzhb.access$4300(hb, "a");
        zzhb.access$4400(hb, "b");
        // The two setters set bits 1 and 2 of zzd, giving 3.
        assertEquals(3, hb.zzd);
        assertEquals("a", hb.zze);
        assertEquals("b", hb.zzf);
        // A null string is refused with NullPointerException.
        assertThrows(NullPointerException.class, () -> zzhb.access$4300(hb, null));

        zzhe he = (zzhe) zzhe.zzz().instance;
        zzhe.access$4400(he, true);
        // This setter sets bit 2 alone, so zzd is 2.
        assertEquals(2, he.zzd);
        assertTrue(he.zzf);

        zzhi hi = (zzhi) zzhi.zzz().instance;
        zzhi.access$4400(hi, 3);
        assertEquals(1, hi.zzd);
        // Only bit 1 is set. zze holds 2 after the setter is given 3, so the argument is not
        // stored as given.
        assertEquals(2, hi.zze);

        zzhl hl = (zzhl) zzhl.zzz().instance;
        zzhl.access$4300(hl, he);
        zzhl.access$4900(hl, hb);
        // The two message setters set bits 1 and 2, so zzd is 3.
        assertEquals(3, hl.zzd);
        assertSame(he, hl.zzh);
        assertSame(hb, hl.zzg);
        zzgy gy = new zzgy();  // the oneof field holds the last value set, its case the value's type
        zzhl.access$5100(hl, new zzgh());
        // Successive setters switch the case in zze to 2, 3, 4 and then 5.
        assertEquals(2, hl.zze);
        zzhl.access$5200(hl, new zzgl());
        assertEquals(3, hl.zze);
        zzhl.access$4600(hl, new zzhs());
        assertEquals(4, hl.zze);
        zzhl.access$4800(hl, gy);
        assertEquals(5, hl.zze);
        assertSame(gy, hl.zzf);

        zzho ho = (zzho) zzho.zzz().instance;
        // zzc() turns true only once lists have been added, and a second add appends, giving x, y,
        // z.
        assertFalse(ho.zze.zzc());
        zzho.access$4300(ho, Arrays.asList("x", "y"));
        zzho.access$4300(ho, Arrays.asList("z"));
        assertTrue(ho.zze.zzc());
        assertEquals(Arrays.asList("x", "y", "z"), ho.zze);
        zzho.access$4400(ho, "s");
        zzho.access$4800(ho, 7);
        assertEquals(3, ho.zzd);
        assertEquals("s", ho.zzg);
        assertEquals(7, ho.zzf);
    }
}
