/*
 * Checks the Util helpers against the test environment's shadows. checkPermissions is true only
 * when every listed permission is granted. requestPermissions starts SimplePermissionsActivity,
 * which asks for the permissions and passes the granted and denied lists to the callback. The
 * showAlert forms and showToast put the given text on a dialog or toast, and the alert's listener
 * gets the clicked button.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String INTERNET = Manifest.permission.INTERNET;

    @Test
    public void permissionsAreCheckedAndAskedOnTheirScreen() {
        Activity activity = Outcome.activity();
        // Only INTERNET is granted to the app, so a list with CAMERA fails the check.
        shadowOf(activity.getApplication()).grantPermissions(INTERNET);
        assertTrue(Gamebase.Util.checkPermissions(activity, List.of(INTERNET)));
        assertFalse(Gamebase.Util.checkPermissions(activity, List.of(INTERNET, CAMERA)));

        List<List<String>> result = new ArrayList<>();
        // The callback gets the granted list and then the denied list, kept in that order in
        // result.
        Gamebase.Util.requestPermissions(activity, List.of(INTERNET, CAMERA, AUDIO), (granted, denied) -> {
            result.add(granted);
            result.add(denied);
        });
        // The request starts another activity. Its intent is taken from the game activity and
        // built with setup(), which runs the lifecycle where the permissions are requested.
        Intent started = shadowOf(activity).getNextStartedActivity();
        SimplePermissionsActivity screen = Robolectric.buildActivity(SimplePermissionsActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // the system answers a held permission at once and asks the user for the others
        assertArrayEquals(new String[]{INTERNET, CAMERA, AUDIO}, request.requestedPermissions);
        // The grant results are given in the order of requestedPermissions, so INTERNET and CAMERA
        // are granted and AUDIO is denied.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(List.of(INTERNET, CAMERA), List.of(AUDIO)), result);
    }

    @Test
    public void alertsShowTheTextAndTellTheListenerOfTheButton() {
        Activity activity = Outcome.activity();
        // Without a listener, the alert still shows the given message.
        Gamebase.Util.showAlert(activity, "Notice", "Server maintenance");
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server maintenance", shadowOf(plain).getMessage().toString());

        List<Integer> clicked = new ArrayList<>();
        Gamebase.Util.showAlert(activity, "Update", "A new version is out", (dialog, which) -> clicked.add(which));
        AlertDialog withListener = ShadowAlertDialog.getLatestAlertDialog();
        // The main looper is idled after the click so the posted click handling runs before the
        // checks.
        withListener.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicked);
        // The dialog is dismissed once the button is clicked.
        assertFalse(withListener.isShowing());
    }

    @Test
    public void toastShowsTheMessageForTheDuration() {
        // The duration given is passed to the toast unchanged.
        Gamebase.Util.showToast(Outcome.activity(), "Saved", Toast.LENGTH_LONG);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
