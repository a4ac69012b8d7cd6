/*
 * Turns each audit call into one JSON object and writes its text to IapLog under the IapAuditor
 * tag. The four public methods differ only in whether they pass an exception and metadata. All of
 * them call entry to build the object and then write to choose the log call. Calls carrying an
 * exception go to IapLog.w, the rest to IapLog.d. The only state is the app key fixed at
 * construction.
 */
package com.cynovio.android.iap.google.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes audit entries of the IAP tasks (one JSON line per entry) to the IAP log: app key, task,
 * action, message, user, error code and metadata.
 */
public class IapAuditor {
    private static final String TAG = "IapAuditor";

    @NonNull
    private final String appKey;

    /**
     * Package-private; code outside the package gets an auditor through create, which takes the
     * app key from the client.
     */
    IapAuditor(@NonNull String appKey) {
        this.appKey = appKey;
    }

    @NonNull
    public static IapAuditor create(@NonNull GoogleIapClient client) {
        return new IapAuditor(client.getAppKey());
    }

    public void audit(@NonNull String taskName, @NonNull String actionType, @NonNull String message,
                      @Nullable UserInfo userInfo) {
        write(entry(taskName, actionType, message, userInfo, null, null), false);
    }

    public void auditWithMeta(@NonNull String taskName, @NonNull String actionType, @NonNull String message,
                              @Nullable UserInfo userInfo, @NonNull AuditMetadata metadata) {
        write(entry(taskName, actionType, message, userInfo, null, metadata), false);
    }

    public void auditError(@NonNull String taskName, @NonNull String actionType, @NonNull String message,
                           @Nullable UserInfo userInfo, @NonNull IapException exception) {
        write(entry(taskName, actionType, message, userInfo, exception, null), true);
    }

    public void auditErrorWithMeta(@NonNull String taskName, @NonNull String actionType, @NonNull String message,
                                   @Nullable UserInfo userInfo, @NonNull IapException exception,
                                   @NonNull AuditMetadata metadata) {
        write(entry(taskName, actionType, message, userInfo, exception, metadata), true);
    }

    @NonNull
    private JSONObject entry(@NonNull String taskName, @NonNull String actionType, @NonNull String message,
                             @Nullable UserInfo userInfo, @Nullable IapException exception,
                             @Nullable AuditMetadata metadata) {
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", appKey);
            json.put("task", taskName);
            json.put("action", actionType);
            json.put("message", message);
            // Records the plain user id, not the hashed user key; with no user info, or a null
            // user id, the null value removes the key, so the entry has no userId field.
            json.put("userId", userInfo != null ? userInfo.getUserId() : null);
            // Wall-clock milliseconds since the epoch at the moment the entry is built, not the
            // moment the audited action happened.
            json.put("time", System.currentTimeMillis());
            if (exception != null) {
                // Only entries from the two error methods carry errorCode, taken from the
                // exception's result code.
                json.put("errorCode", exception.getResult().getCode());
            }
            if (metadata != null) {
                // Nested as a JSON object, so the metadata fields appear as structure inside the
                // logged line rather than as escaped text.
                json.put("metadata", metadata.toJson());
            }
        } catch (JSONException ignored) {
            // plain values never fail
        }
        return json;
    }

    private void write(@NonNull JSONObject entry, boolean error) {
        if (error) {
            IapLog.w(TAG, entry.toString());
        } else {
            IapLog.d(TAG, entry.toString());
        }
    }
}
