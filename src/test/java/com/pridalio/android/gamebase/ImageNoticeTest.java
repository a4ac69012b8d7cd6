package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageNoticeTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * The dialog returned by the last nextPopup. The next call waits for a different one, and
     * later checks compare against it.
     */
    private Dialog shown;

    /** The web view of the next notice popup, once its page has loaded. */
    private WebView nextPopup() {
        Dialog previous = shown;
        Outcome.awaitTrue(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        shown = ShadowDialog.getLatestDialog();
        // The content view holds a layout whose first child is the notice web view.
        ViewGroup root = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        WebView view = (WebView) root.getChildAt(0);
        // Notice pages are loaded as data: URLs holding HTML.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("data:text/html"));
        // Robolectric runs no page, so the finished callback is invoked directly with the loaded
        // URL.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        return view;
    }

    private static void tap(WebView view, String url) {
        // shouldOverrideUrlLoading must return true, meaning the SDK handled the link itself.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    @Test
    public void popupAndRollingNoticesReportClicksAndCloses() {
        Activity game = Outcome.activity();
        Outcome.initialize(game, rule.server);

        // nothing to show: closed at once, with no error
        Outcome<Void> none = new Outcome<>();
        Gamebase.ImageNotice.showImageNotices(game, none);
        // With no notices on the server, the close callback still arrives, without error.
        assertNull(none.await().error);

        // popup: one page after another; the close link shows the next, a click reports its scheme and closes
        rule.server.setImageNotices("POPUP", "mygame://event/1", "mygame://event/2");
        Outcome<Void> closed = new Outcome<>();
        Outcome<String> clicked = new Outcome<>();
        Gamebase.ImageNotice.showImageNotices(game, null, closed, clicked);
        tap(nextPopup(), "gamebase://imagenotice/close");
        // id=2 selects the second notice, whose scheme is what the click callback receives.
        tap(nextPopup(), "gamebase://imagenotice/click?id=2");
        assertEquals("mygame://event/2", clicked.success());
        assertNull(closed.await().error);

        // rolling: all pages in one popup, closed by closeImageNotices
        rule.server.setImageNotices("ROLLING", "mygame://a", "mygame://b");
        Outcome<Void> rolling = new Outcome<>();
        Gamebase.ImageNotice.showImageNotices(game, rolling);
        nextPopup();
        Gamebase.ImageNotice.closeImageNotices(game);
        assertNull(rolling.await().error);
        // Also waits until the rolling popup itself is no longer showing.
        Outcome.awaitTrue(() -> !shown.isShowing());

        // auto close off: a click reports its scheme and the notices stay, until their close link
        Outcome<Void> stayed = new Outcome<>();
        Outcome<String> event = new Outcome<>();
        Gamebase.ImageNotice.showImageNotices(game,
                ImageNoticeConfiguration.newBuilder().enableAutoCloseByCustomScheme(false).build(), stayed, event);
        WebView notice = nextPopup();
        tap(notice, "gamebase://imagenotice/click?id=1");
        assertEquals("mygame://a", event.success());
        // Runs pending main-thread work, so any close triggered by the click would have happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isShowing());
        tap(notice, "gamebase://imagenotice/close");
        assertNull(stayed.await().error);

        // "don't show today" closes the rolling notice and keeps it away on the next call
        Outcome<Void> neverToday = new Outcome<>();
        Gamebase.ImageNotice.showImageNotices(game, neverToday);
        tap(nextPopup(), "gamebase://imagenotice/nevershowtoday?id=100");
        assertNull(neverToday.await().error);
        Outcome<Void> kept = new Outcome<>();
        Gamebase.ImageNotice.showImageNotices(game, kept);
        assertNull(kept.await().error);
        // No new dialog appeared: the latest is still the one closed by the never-show-today link.
        assertEquals(shown, ShadowDialog.getLatestDialog());

        rule.server.setImageNotices("BANNER", "mygame://a");
        Outcome<Void> unknown = new Outcome<>();
        Gamebase.ImageNotice.showImageNotices(game, unknown);
        // A notice type of BANNER fails with 8003.
        assertEquals(8003, unknown.failure().getCode());
    }
}
