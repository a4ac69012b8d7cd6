/*
 * Checks the three paths of the web view's file chooser. With no params the document picker opens,
 * with an image type and no capture the media picker opens, and with capture the camera opens
 * after a camera permission screen. Each path calls the chrome client's onShowFileChooser, catches
 * the started intent and feeds a result back with receiveResult; the AtomicReference then holds
 * what the page was given. screen, choose, cameraPermissionAnswer and Params are shared with the
 * other web view tests.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity;
import com.pridalio.android.gamebase.browser.BrowserIntent;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WebViewUploadTest {

    /** What a page's file input asks for. */
    static final class Params extends WebChromeClient.FileChooserParams {
        private final boolean capture;
        private final String[] accept;

        Params(boolean capture, String... accept) {
            this.capture = capture;
            this.accept = accept;
        }

        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return accept; }
        @Override public boolean isCaptureEnabled() { return capture; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType(accept[0]);
        }
    }

    /**
     * Opens the screen directly from a BrowserIntent with a fixed url, without showWebView and
     * without initializing the SDK.
     */
    static ActivityController<WebViewActivity> screen() {
        BrowserIntent intent = new BrowserIntent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.setUrl("https://game.example/cs");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /** Opens the page's file chooser; the holder gets the answer. */
    static Intent choose(WebViewActivity screen, WebChromeClient.FileChooserParams params, AtomicReference<Uri[]> answer) {
        WebView view = WebViewTest.webView(screen);
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, answer::set, params);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /**
     * Marks the device as having a camera, so a capture request asks for CAMERA through
     * SimplePermissionsActivity. It runs that screen with request code 10 and the given grant,
     * then hands its result back to the web screen. Earlier started activities are cleared first,
     * so the returned intent is the one started in reply to the permission result, or null.
     */
    static Intent cameraPermissionAnswer(WebViewActivity screen, int grant, AtomicReference<Uri[]> answer) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Intent ask = choose(screen, new Params(true, "image/*"), answer);
        assertEquals(SimplePermissionsActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<SimplePermissionsActivity> permissions = Robolectric.buildActivity(SimplePermissionsActivity.class, ask).setup();
        String[] camera = {Manifest.permission.CAMERA};
        assertArrayEquals(camera, shadowOf(permissions.get()).getLastRequestedPermission().requestedPermissions);
        shadowOf(screen).clearNextStartedActivities();
        permissions.get().onRequestPermissionsResult(10, camera, new int[]{grant});
        shadowOf(screen).receiveResult(ask, shadowOf(permissions.get()).getResultCode(), shadowOf(permissions.get()).getResultIntent());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theFileChooserPicksStorageMediaOrCameraAndAnswersThePage() {
        WebViewActivity screen = screen().get();
        AtomicReference<Uri[]> answer = new AtomicReference<>();

        // no accept hints: the document picker, whose picks reach the page
        Intent documents = choose(screen, null, answer);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.getAction());
        Uri picked = Uri.parse("content://documents/receipt.pdf");
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri(null, picked));
        shadowOf(screen).receiveResult(documents, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{picked}, answer.get());

        // images only: the media picker; cancelled, the page gets no file
        Intent media = choose(screen, new Params(false, "image/*"), answer);
        assertArrayEquals(new String[]{"image/*"}, media.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        shadowOf(screen).receiveResult(media, Activity.RESULT_CANCELED, null);
        assertNull(answer.get());

        // capture: the camera after the permission is granted, the photo goes to the page
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent camera = cameraPermissionAnswer(screen, PackageManager.PERMISSION_GRANTED, answer);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answer.get());
    }
}
