package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamebaseBeforeInitializeTest {

    @Test
    public void loginBeforeInitializeFailsWithNotInitialized() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<AuthToken> token = new AtomicReference<>();
        AtomicReference<GamebaseException> error = new AtomicReference<>();

        Gamebase.login(activity, "guest", (data, exception) -> {
            token.set(data);
            error.set(exception);
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Gamebase.isInitialized());
        assertNull(token.get());
        assertNotNull(error.get());
        assertEquals(1, error.get().getCode());
    }
}
