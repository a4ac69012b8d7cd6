/*
 * Covers the push paths that run without initialize. When Android starts the push init provider,
 * it applies notification options saved earlier in preferences to the push library's defaults. The
 * library's received, clicked and action callbacks then reach the registered event handler as
 * three event messages in that order, and their JSON data reads back into Gamebase push types. The
 * second test shows registerPush refusing before initialize. It also shows PushFcm.validate
 * returning null with no names configured, and a 5999 error naming the string when the meta-data
 * lists one with no matching resource.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.cynovio.android.push.notification.action.PushAction;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushAction;
import com.pridalio.android.gamebase.base.push.data.GamebasePushMessage;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;
import com.pridalio.android.gamebase.push.fcm.PushFcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The push paths that need no initialize: the provider's event messages, and the push calls' refusals. */
@RunWith(RobolectricTestRunner.class)
public class PushInitProviderTest {

    @Test
    public void pushesReachTheEventHandlersAndStoredOptionsApplyAtStart() {
        List<GamebaseEventMessage> seen = new CopyOnWriteArrayList<>();
        Gamebase.addEventHandler(seen::add);

        // options kept by an earlier registerPush; Android starts the provider (from the manifest)
        GamebaseNotificationOptions options = new GamebaseNotificationOptions();
        options.foregroundEnabled = true;
        options.priority = 2;
        // The options are saved under this preference key before the provider is set up, and the
        // checks below expect the provider's start to copy them into CynoVioNotification's default
        // options.
        PreferencesUtil.putString("gamebase.push.notification.options", options.toJsonString());
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        assertTrue(CynoVioNotification.getDefaultOptions().isForegroundEnabled());
        assertEquals(2, CynoVioNotification.getDefaultOptions().getPriority());

        Context context = RuntimeEnvironment.getApplication();
        // The last argument true marks this message as received in the foreground. messageId
        // becomes the id, and the leftover "gift" key plus an added isForeground flag end up as
        // extras.
        CynoVioPush.handleMessage(context,
                Map.of("messageId", "m1", "title", "Hello", "body", "World", "gift", "gold"), true);
        // One message with a null body and no extras serves both the click and the action below.
        CynoVioPushMessage clicked = new CynoVioPushMessage("m2", "Sale", null, Map.of());
        CynoVioNotification.handleClick(clicked);
        CynoVioNotification.handleAction(new PushAction("a1", "REPLY", clicked, "thanks"));

        // the stored options let a message received in the foreground show a notification
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).size());
        // The handler sees one event per callback, in call order, each tagged with its category.
        assertEquals(List.of("pushReceivedMessage", "pushClickMessage", "pushClickAction"),
                seen.stream().map(message -> message.category).toList());
        // Each event's data is a JSON string, parsed here into the type that matches its category.
        GamebasePushMessage received = ValueObject.fromJson(seen.get(0).data, GamebasePushMessage.class);
        assertEquals("m1", received.id);
        assertEquals(Map.of("gift", "gold", "isForeground", true), received.extras);
        assertEquals("Sale", ValueObject.fromJson(seen.get(1).data, GamebasePushMessage.class).title);
        GamebasePushAction action = ValueObject.fromJson(seen.get(2).data, GamebasePushAction.class);
        assertEquals("REPLY", action.actionType);
        assertEquals("thanks", action.userText);
        assertEquals("m2", action.message.id);
    }

    @Test
    public void pushRefusesBeforeInitializeAndTheFcmCheckNamesAMissingString() {
        Activity activity = Outcome.activity();
        Outcome<Void> register = new Outcome<>();
        // The three flags are pushEnabled, adAgreement and adAgreementNight. Code 1 is the same
        // refusal the purchase calls give before initialize.
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, false), register);
        assertEquals(1, register.failure().getCode());

        // no names to check: valid; a name with no string resource: 5999
        assertNull(PushFcm.INSTANCE.validate(activity));
        Outcome.setMetaData("com.gamebase.sdk.push.firebase.resources_validate", "gcm_defaultSenderId");
        GamebaseException missing = PushFcm.INSTANCE.validate(activity);
        assertEquals(5999, missing.getCode());
        // The message is passed as the assert's failure text, so a wrong message is shown when the
        // check fails.
        assertTrue(missing.getMessage(), missing.getMessage().contains("'gcm_defaultSenderId'"));
    }
}
