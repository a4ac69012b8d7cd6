/*
 * Switches debug mode on and off through Gamebase. It checks that each setting is reported both by
 * Gamebase.isDebugMode and by CynoVioSdk.isDebugMode, so the one call drives both.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.CynoVioSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugModeTest {

    @Test
    public void debugModeIsSetInTheCoreAndTheLowerSdk() {
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        assertTrue(CynoVioSdk.isDebugMode());

        Gamebase.setDebugMode(false);
        assertFalse(Gamebase.isDebugMode());
        assertFalse(CynoVioSdk.isDebugMode());
    }
}
