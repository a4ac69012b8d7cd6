package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Runs queryTerms and returns its result through the outcome.
     */
    private static GamebaseQueryTermsResult query(Activity game) {
        Outcome<GamebaseQueryTermsResult> outcome = new Outcome<>();
        Gamebase.Terms.queryTerms(game, outcome);
        return outcome.success();
    }

    @Test
    public void termsAreQueriedUpdatedAndShownWhenAskedOrForced() throws Exception {
        // showTermsFlag is cleared in the launching data before initialize, so the unforced
        // showTermsView below opens nothing.
        rule.server.launchingApp().getAsJsonObject("termsService").addProperty("showTermsFlag", false);
        // The server's terms carry sequence 3 and version "1.2", which updateTerms must send back.
        rule.server.setTerms(3, "1.2", "Terms of service", "Push");
        Activity game = Outcome.activity();
        Outcome.initialize(game, rule.server);
        String userId = Outcome.guestLogin(game).getUserId();

        GamebaseQueryTermsResult terms = query(game);
        assertEquals(3, terms.getTermsSeq());
        assertEquals("Push", terms.getContents().get(1).getName());
        assertFalse(terms.getContents().get(0).isAgreed());

        // the agreements reach the server, and the next query gives them back
        Outcome<Void> updated = new Outcome<>();
        // Content 1 agreed and content 2 not; the next query shows them at indices 0 and 1 with
        // those values.
        Gamebase.Terms.updateTerms(game, GamebaseUpdateTermsConfiguration.newBuilder(3, "1.2",
                List.of(new GamebaseTermsContent(1, true), new GamebaseTermsContent(2, false))).build(), updated);
        updated.success();
        terms = query(game);
        assertTrue(terms.getContents().get(0).isAgreed());
        assertFalse(terms.getContents().get(1).isAgreed());

        // the launching info doesn't ask for the terms: nothing opens
        Outcome<GamebaseDataContainer> notShown = new Outcome<>();
        Gamebase.Terms.showTermsView(game, notShown);
        // The container's data is a JSON string holding isTermsUIOpened.
        assertFalse(new JSONObject(notShown.success().getData()).getBoolean("isTermsUIOpened"));

        // forced: the page opens, and the result it navigates to comes back in the container
        Outcome<GamebaseDataContainer> shown = new Outcome<>();
        Gamebase.Terms.showTermsView(game, GamebaseTermsConfiguration.newBuilder().setForceShow(true).build(), shown);
        // The view counts as showing from the forced call until its screen is destroyed.
        assertTrue(Gamebase.Terms.isShowingTermsView());
        ActivityController<WebViewActivity> screen = WebViewTest.screen(game);
        WebView view = WebViewTest.webView(screen.get());
        // The page URL carries the logged-in user's id as the userId query.
        assertEquals(rule.server.webBase() + "/terms?userId=" + userId, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "gamebase://terms?pushEnabled=false"));
        // The screen goes through pause, stop and destroy before the outcome is read and the view
        // stops counting as showing.
        screen.pause().stop().destroy();
        JSONObject result = new JSONObject(shown.success().getData());
        assertTrue(result.getBoolean("isTermsUIOpened"));
        assertEquals("false", result.getString("pushEnabled"));
        assertFalse(Gamebase.Terms.isShowingTermsView());
    }
}
