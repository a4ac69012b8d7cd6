/*
 * Makes the server's launching app a sandbox with status 203, then initializes. It checks the
 * returned LaunchingInfo field by field against values the test server supplies. It also checks
 * that Gamebase's getters report the same object and status, and that the first request the server
 * received was the launching call.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GamePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void initializeGivesTheServersLaunchingInfo() throws InterruptedException {
        GamePlatformServer server = rule.server;
        // The sandbox type code is what makes Gamebase.isSandbox true below.
        server.launchingApp().addProperty("typeCode", LaunchingInfo.APP_TYPE_CODE_SANDBOX);
        server.setLaunchingStatus(203, "In test");
        Activity activity = Outcome.activity();
        assertFalse(Gamebase.isInitialized());

        LaunchingInfo info = Outcome.initialize(activity, server);

        assertTrue(Gamebase.isInitialized());
        assertEquals(203, info.getStatus().getCode());
        assertEquals("iap-app-key", info.getAppKey(LaunchingInfo.TCPRODUCT_TYPE_IAP));
        assertEquals("push-app-key", info.getAppKey(LaunchingInfo.TCPRODUCT_TYPE_PUSH));
        // The app server address is the URL the SDK was configured with.
        assertEquals(server.url(), info.getAppServerAddress());
        assertTrue(info.getIdpInfo().containsKey("guest"));
        assertEquals("GAMEBASE", info.getCsType());
        assertEquals(server.webBase() + "/cs", info.getCsUrl());
        assertEquals(server.webBase() + "/terms", info.getTermsUrl());
        assertEquals(server.webBase() + "/login", info.getGamebaseUrl());
        assertEquals("en", info.getDeviceLanguageCodeFromLaunching());
        assertEquals("2.65.1", Gamebase.getSDKVersion());
        assertTrue(Gamebase.isSandbox());
        // getLaunchingInformations hands back the very instance given to the callback.
        assertSame(info, Gamebase.Launching.getLaunchingInformations());
        assertEquals(203, Gamebase.Launching.getLaunchingStatus());
        // Initialize's first request to the server is getLaunchingInfo.
        assertEquals("launching/getLaunchingInfo", server.received().get(0));
    }
}
