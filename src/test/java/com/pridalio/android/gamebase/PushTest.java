/*
 * Runs the push flow against a push server whose URL reaches the push library through manifest
 * meta-data. Queries fail before anything is registered, and registerPush needs a logged-in user.
 * After registering, both the configuration and the token info read back what was sent. The
 * four-argument registerPush then saves notification options on the device, passes their priority
 * to the push library, and turns pushEnabled off on the server. Each step relies on the login and
 * registration left by the one before, so the order cannot change.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;

import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void registerPushKeepsTheUsersTokenOnThePushServerAndTheQueriesAnswerIt() throws Exception {
        try (PushServer push = new PushServer()) {
            // The URL is put in the meta-data before initialize so that the push library talks to
            // this server.
            Outcome.setMetaData(CynoVioPush.META_SERVER_URL, push.url());
            Activity activity = Outcome.activity();
            Outcome.initialize(activity, rule.server);

            // nothing registered yet: the push server's refusal; no user yet: not logged in
            Outcome<GamebasePushTokenInfo> unknown = new Outcome<>();
            Gamebase.Push.queryTokenInfo(activity, unknown);
            assertEquals(5101, unknown.failure().getCode());
            Outcome<Void> notLoggedIn = new Outcome<>();
            Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, false), notLoggedIn);
            // Code 2 comes after initialize but before any login, unlike the code 1 given before
            // initialize.
            assertEquals(2, notLoggedIn.failure().getCode());

            Outcome<AuthToken> login = new Outcome<>();
            Gamebase.login(activity, "guest", login);
            String userId = login.success().getUserId();
            Outcome<Void> registered = new Outcome<>();
            // The fourth value is the display language code, which queryPush returns as "ko"
            // below.
            Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, false, "ko"), registered);
            // The value is Void; success() is called only to check that the registration did not
            // fail.
            registered.success();

            Outcome<PushConfiguration> configuration = new Outcome<>();
            Gamebase.Push.queryPush(activity, configuration);
            PushConfiguration agreed = configuration.success();
            assertTrue(agreed.pushEnabled && agreed.adAgreement && !agreed.adAgreementNight);
            assertEquals("ko", agreed.displayLanguageCode);
            Outcome<GamebasePushTokenInfo> tokenInfo = new Outcome<>();
            Gamebase.Push.queryTokenInfo(activity, tokenInfo);
            GamebasePushTokenInfo info = tokenInfo.success();
            assertEquals(userId, info.userId);
            // The token is reported with push type "FCM" and a non-empty token string.
            assertEquals("FCM", info.pushType);
            assertFalse(info.token.isEmpty());
            assertTrue(info.agreement.pushEnabled && info.agreement.adAgreement);

            // the four-argument form keeps the options and hands them to the push library
            assertFalse(Gamebase.Push.getNotificationOptions(activity).foregroundEnabled);
            GamebaseNotificationOptions options = new GamebaseNotificationOptions();
            options.foregroundEnabled = true;
            options.priority = 1;
            Outcome<Void> withOptions = new Outcome<>();
            // pushEnabled is false here, so the next queryPush shows push turned off for this
            // user.
            Gamebase.Push.registerPush(activity, new PushConfiguration(false, false, false), options, withOptions);
            withOptions.success();
            GamebaseNotificationOptions kept = Gamebase.Push.getNotificationOptions(activity);
            assertTrue(kept.foregroundEnabled);
            // The priority passed with the options reaches the push library's default options.
            assertEquals(1, CynoVioNotification.getDefaultOptions().getPriority());
            Outcome<PushConfiguration> changed = new Outcome<>();
            Gamebase.Push.queryPush(activity, changed);
            assertFalse(changed.success().pushEnabled);

            // whether notifications are allowed follows the device
            shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
            Outcome<Boolean> allowed = new Outcome<>();
            Gamebase.Push.queryNotificationAllowed(activity, allowed);
            assertFalse(allowed.success());
        }
    }
}
