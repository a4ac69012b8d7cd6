/*
 * Checks the language, country and carrier getters before and after initialize, and that the
 * values reach the launching request. The device values are those of the test environment, English
 * and "US". The SIM country, network operator and operator name are set before initialize so the
 * launching call carries them.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.GamePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
    @Rule
    public final ServerRule rule = new ServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void languageCountryAndCarrierComeFromTheDeviceAndReachTheLaunching() {
        // No display language exists until initialize sets one.
        assertNull(Gamebase.getDisplayLanguageCode());
        // no USIM country yet: the device's country
        assertEquals("US", Gamebase.getCountryCode());

        ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        // The SIM country is set in lower case, and the getters below return "KR".
        telephony.setSimCountryIso("kr");
        telephony.setNetworkOperator("45005");
        telephony.setNetworkOperatorName("SKTelecom");
        Outcome<?> outcome = new Outcome<>();
        // Uses Gamebase.initialize directly rather than Outcome.initialize so the configuration
        // can carry display language "ja". The callback's exception goes to the outcome.
        Gamebase.initialize(Outcome.activity(), Outcome.configuration(rule.server).setDisplayLanguageCode("ja").build(),
                (info, exception) -> outcome.onCallback(exception));
        outcome.success();

        assertEquals("ja", Gamebase.getDisplayLanguageCode());
        // Changing the language after initialize changes the getter, but the launching call made
        // during initialize still carries "ja".
        Gamebase.setDisplayLanguageCode("ko");
        assertEquals("ko", Gamebase.getDisplayLanguageCode());
        assertEquals("en", Gamebase.getDeviceLanguageCode());
        assertEquals("US", Gamebase.getCountryCodeOfDevice());
        assertEquals("KR", Gamebase.getCountryCodeOfUSIM());
        // getCountryCode gives "US" while no USIM country is set and "KR" once one is.
        assertEquals("KR", Gamebase.getCountryCode());
        assertEquals("45005", Gamebase.getCarrierCode());
        assertEquals("SKTelecom", Gamebase.getCarrierName());
        // Reads the parameters of the last launching/getLaunchingInfo call the server received.
        GamePlatformServer.Call launching = rule.server.lastCall("launching/getLaunchingInfo");
        assertEquals("ja", launching.parameter("displayLanguage"));
        assertEquals("KR", launching.parameter("usimCountryCode"));
        assertEquals("SKTelecom", launching.parameter("telecom"));
    }
}
