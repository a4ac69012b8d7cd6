package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.GamePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private GamePlatformServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws InterruptedException {
        server = GamePlatformServer.launch();
    }

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void networkFollowsTheDevicesConnectivity() {
        Outcome.initialize(Outcome.activity(), server);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals(ConnectivityManager.TYPE_WIFI, Gamebase.Network.getType());
        assertEquals("WIFI", Gamebase.Network.getTypeName());
        assertTrue(Gamebase.Network.isConnected());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, Gamebase.Network.getType());
        assertEquals("NOT", Gamebase.Network.getTypeName());
        assertFalse(Gamebase.Network.isConnected());
    }
}
