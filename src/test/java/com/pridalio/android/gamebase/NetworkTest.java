/*
 * Checks that Gamebase.Network reports the device's active network as it stands at each call.
 * After initializing with the server address taken from manifest metadata, the test sets a
 * connected Wi-Fi network on the shadow ConnectivityManager and expects its type, its name and a
 * connected state. It then clears the active network and expects -1, "NOT" and false.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Rule
    public final ServerRule rule = new ServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("deprecation")
    public void networkFollowsTheDevicesConnectivity() {
        // the server's address from the manifest's meta-data, not the configuration
        Outcome.setMetaData(GamebaseConfiguration.META_DATA_SERVER_URL, rule.server.url());
        Outcome<?> initialized = new Outcome<>();
        // The builder gets no server URL, so the metadata is the only source of the address here.
        Gamebase.initialize(Outcome.activity(), GamebaseConfiguration.newBuilder("test-app", "1.0.0", "GG").build(),
                (info, exception) -> initialized.onCallback(exception));
        initialized.success();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so one is written in by reflection for getTypeName to
        // return.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals(ConnectivityManager.TYPE_WIFI, Gamebase.Network.getType());
        assertEquals("WIFI", Gamebase.Network.getTypeName());
        assertTrue(Gamebase.Network.isConnected());

        // No active network at all, rather than a disconnected one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, Gamebase.Network.getType());
        assertEquals("NOT", Gamebase.Network.getTypeName());
        assertFalse(Gamebase.Network.isConnected());
    }
}
