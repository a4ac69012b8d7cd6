/*
 * Checks the file chooser's refusals. With no camera, or with the camera permission denied, a
 * capture request shows a dialog with a fixed message and the page's callback gets null. A chooser
 * that is still open is also answered with null when the screen is destroyed. dialogMessage
 * confirms the dialog is showing, taps its positive button and returns its text.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WebViewUploadRefusedTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void noCameraOrARefusedPermissionShowsTheDialogAndThePageGetsNoFile() {
        // initialized, so the dialog reads the SDK's strings
        Outcome.initialize(Outcome.activity(), rule.server);
        ActivityController<WebViewActivity> controller = WebViewUploadTest.screen();
        WebViewActivity screen = controller.get();
        WebView view = WebViewTest.webView(screen);
        // Starts as an empty array, not null, so a later null shows that the page really was
        // answered.
        AtomicReference<Uri[]> answer = new AtomicReference<>(new Uri[0]);

        // This test has set no camera feature yet, so the capture request goes straight to the
        // dialog.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, answer::set, new WebViewUploadTest.Params(true, "image/*"));
        assertEquals("No camera is available on this device.", dialogMessage());
        assertNull(answer.get());

        answer.set(new Uri[0]);
        // The helper now marks a camera as present, and the permission screen answers denied, so
        // no camera intent may be started.
        assertNull(WebViewUploadTest.cameraPermissionAnswer(screen, PackageManager.PERMISSION_DENIED, answer));
        assertEquals("Camera permission is required to attach a photo. Please allow it in Settings.", dialogMessage());
        assertNull(answer.get());

        // the screen closing with a chooser open releases the page's file input
        answer.set(new Uri[0]);
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, answer::set, null);
        screen.finish();
        controller.pause().stop().destroy();
        assertNull(answer.get());
    }
}
