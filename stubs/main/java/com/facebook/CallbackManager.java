// Stand-in for the Facebook SDK (com.facebook.CallbackManager): routes activity results to the
// callbacks registered for their request codes.
package com.facebook;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
