/*
 * Holds the logger's process-wide state in static fields and sends every entry along one path:
 * log, report and the crash handler build a LogEntry, enqueue adds the base fields from
 * setUserField and drops what the level filter rejects, and send posts the rest. Posts run on one
 * worker thread, except crash reports, which go out on the crashing thread. An entry whose post
 * throws is saved in a bounded queue, and each later post that returns a result drains that queue
 * in order. Nothing is queued until initialize has succeeded.
 */
package com.cynovio.android.logger;

import com.cynovio.android.util.TextUtil;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LoggingResult;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.filter.LogLevelFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends log entries and crash reports to the log collector.
 * <p>
 * The collector's base URL is the application meta-data {@link #META_COLLECTOR_URL}; each entry
 * is POSTed as JSON to {@code <base>/logs} and the collector answers
 * {@code {"isSuccessful":bool,"resultCode":int,"resultMessage":str,"extras":{..}}}.
 * Entries that can't reach the collector (no URL, network failure) are saved and sent again
 * after the next entry that gets through. Entries below the optional minimum level
 * ({@link #META_FILTER_LEVEL}) are filtered out.
 */
public final class CynoVioLogger {

    private static final String TAG = "CynoVioLogger";

    /** Meta-data key of the collector's base URL. */
    public static final String META_COLLECTOR_URL = "com.cynovio.android.logger.collector_url";
    /** Meta-data key of the minimum level sent (DEBUG, INFO, WARN, ERROR or FATAL). */
    public static final String META_FILTER_LEVEL = "com.cynovio.android.logger.filter_level";

    private static final String PATH_LOGS = "/logs";
    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * Cap on saved entries; with 1000 saved, one more failure drops the oldest and still keeps
     * 1000.
     */
    private static final int MAX_SAVED_ENTRIES = 1000;

    /**
     * Guards sConfiguration, sExecutor, sUserFields and sSavedEntries; the listener and adapter
     * are volatile instead and are read once into a local before use.
     */
    private static final Object LOCK = new Object();
    /**
     * Non-null exactly when initialize has succeeded; enqueue and isInitialized use it as the
     * initialized flag.
     */
    @Nullable
    private static CynoVioLoggerConfiguration sConfiguration;
    /**
     * One thread, so entries from enqueue are posted one at a time in the order they were queued.
     */
    @Nullable
    private static ExecutorService sExecutor;
    /**
     * Insertion-ordered base fields; enqueue copies them under LOCK, so a later setUserField does
     * not alter an entry already queued.
     */
    private static final Map<String, String> sUserFields = new LinkedHashMap<>();
    /**
     * Oldest entry first; filled at the back by save and drained from the front by
     * sendSavedEntries.
     */
    private static final Deque<LogEntry> sSavedEntries = new ArrayDeque<>();
    @Nullable
    private static volatile CynoVioLoggerListener sListener;
    @Nullable
    private static volatile CrashDataAdapter sCrashDataAdapter;

    private CynoVioLogger() {
    }

    /**
     * @throws IllegalArgumentException when the configuration has no app key
     * @throws IllegalStateException    when the logger is already initialized
     */
    public static void initialize(@NonNull CynoVioLoggerConfiguration configuration) {
        String appKey = configuration.getAppKey();
        // Checked before taking the lock, so a blank key throws even on an already initialized
        // logger, and a failed call leaves the logger uninitialized.
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException("The logger app key is empty.");
        }
        synchronized (LOCK) {
            if (sConfiguration != null) {
                throw new IllegalStateException("The logger is already initialized.");
            }
            sConfiguration = configuration;
            sExecutor = Executors.newSingleThreadExecutor();
        }
        if (configuration.isEnabledCrashReporter()) {
            // Wraps the earlier default handler, so crashes still reach it after the report.
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
        CynoVioLog.d(TAG, "initialize(" + configuration.getServiceZone() + ")");
    }

    public static boolean isInitialized() {
        synchronized (LOCK) {
            return sConfiguration != null;
        }
    }

    /**
     * Sends the entry, its user fields laid over the fields set with {@link #setUserField}.
     */
    public static void log(@NonNull LogEntry logEntry) {
        enqueue(logEntry);
    }

    /**
     * Sends a caught exception with a message (level ERROR, type HANDLED).
     */
    public static void report(@NonNull String message, @NonNull Throwable throwable,
                              @NonNull Map<String, String> userFields) {
        enqueue(LogEntry.newBuilder()
                .setLogType(LogEntry.TYPE_HANDLED)
                .setLogLevel(LogLevel.ERROR)
                .setLogMessage(message)
                .setUserFields(userFields)
                .setThrowable(throwable)
                .build());
    }

    /**
     * Sets a field sent with every later entry.
     */
    public static void setUserField(@NonNull String field, @NonNull Object value) {
        synchronized (LOCK) {
            // Stored as its string form, so 42 becomes "42"; setting an existing field replaces
            // it, and it works before initialize too.
            sUserFields.put(field, String.valueOf(value));
        }
    }

    public static void setLoggerListener(@Nullable CynoVioLoggerListener listener) {
        sListener = listener;
    }

    public static void setCrashDataAdapter(@Nullable CrashDataAdapter adapter) {
        sCrashDataAdapter = adapter;
    }

    private static void enqueue(@NonNull LogEntry logEntry) {
        final ExecutorService executor;
        final LogEntry entry;
        synchronized (LOCK) {
            if (sConfiguration == null) {
                CynoVioLog.w(TAG, "The logger is not initialized.");
                return;
            }
            executor = sExecutor;
            entry = logEntry.withBaseFields(new HashMap<>(sUserFields));
        }
        // Filtering happens on the caller's thread, so onFilter runs there, and a filtered entry
        // never reaches the executor or the saved queue.
        LogFilter filter = levelFilter();
        if (filter != null && filter.isFiltered(entry)) {
            CynoVioLoggerListener listener = sListener;
            if (listener != null) {
                listener.onFilter(entry, filter);
            }
            return;
        }
        executor.execute(() -> send(entry));
    }

    @Nullable
    private static LogFilter levelFilter() {
        String level = CynoVioSdk.getMetaData(CynoVioSdk.getApplicationContext(), META_FILTER_LEVEL);
        if (level == null) {
            return null;
        }
        for (LogLevel logLevel : LogLevel.values()) {
            // The meta-data is read again for every entry; case and surrounding spaces are
            // ignored, so " warn " selects WARN, while a name matching no level disables
            // filtering, as does a missing key.
            if (logLevel.name().equalsIgnoreCase(level.trim())) {
                return new LogLevelFilter(logLevel);
            }
        }
        return null;
    }

    @Nullable
    private static String collectorUrl() {
        Context context = CynoVioSdk.getApplicationContext();
        return CynoVioSdk.getMetaData(context, META_COLLECTOR_URL);
    }

    /**
     * Sends one entry; on a transport failure it is saved, otherwise the saved ones follow it.
     */
    @WorkerThread
    private static void send(@NonNull LogEntry entry) {
        // The URL is also read per send; a missing one becomes an IOException so it takes the same
        // save path as a network failure.
        String url = collectorUrl();
        LoggingResult result;
        try {
            if (url == null) {
                throw new IOException("The collector URL (meta-data " + META_COLLECTOR_URL + ") is not set.");
            }
            result = post(url, entry);
        } catch (IOException | JSONException e) {
            CynoVioLog.w(TAG, "Saved the log entry for a later send: " + e.getMessage());
            save(entry);
            CynoVioLoggerListener listener = sListener;
            if (listener != null) {
                listener.onSave(entry);
            }
            return;
        }
        notifyResult(entry, result);
        // Saved entries are sent only after a post that returned a result, even an unsuccessful
        // one, and always after the new entry.
        sendSavedEntries(url);
    }

    @WorkerThread
    private static void sendSavedEntries(@NonNull String url) {
        // Loops until the queue is empty or a post throws; on a throw the entry stays at the front
        // until the next post that returns a result.
        while (true) {
            LogEntry saved;
            synchronized (LOCK) {
                // Only peeked: the lock is not held across the network call, and the entry leaves
                // the queue only once its post has returned.
                saved = sSavedEntries.peekFirst();
            }
            if (saved == null) {
                return;
            }
            LoggingResult result;
            try {
                result = post(url, saved);
            } catch (IOException | JSONException e) {
                return;
            }
            synchronized (LOCK) {
                // Removes this entry rather than the head, because save may have changed the queue
                // while the lock was released.
                sSavedEntries.remove(saved);
            }
            notifyResult(saved, result);
        }
    }

    private static void save(@NonNull LogEntry entry) {
        synchronized (LOCK) {
            // With the queue full, the oldest entry is dropped before the new one is added,
            // keeping at most MAX_SAVED_ENTRIES.
            if (sSavedEntries.size() >= MAX_SAVED_ENTRIES) {
                sSavedEntries.removeFirst();
            }
            sSavedEntries.addLast(entry);
        }
    }

    private static void notifyResult(@NonNull LogEntry entry, @NonNull LoggingResult result) {
        CynoVioLoggerListener listener = sListener;
        if (listener == null) {
            return;
        }
        if (result.isSuccessful()) {
            listener.onSuccess(entry);
        } else {
            listener.onError(entry, new LoggingException(result));
        }
    }

    /**
     * POSTs the entry to {@code <url>/logs} and reads the collector's result.
     */
    @WorkerThread
    @NonNull
    private static LoggingResult post(@NonNull String url, @NonNull LogEntry entry)
            throws IOException, JSONException {
        CynoVioLoggerConfiguration configuration;
        synchronized (LOCK) {
            configuration = sConfiguration;
        }
        JSONObject body = toJson(entry, configuration);

        // Appends /logs after removing one trailing slash, so both base and base/ reach base/logs.
        HttpURLConnection connection = (HttpURLConnection) new URL(trimSlash(url) + PATH_LOGS).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            // Below 400 the body is read from the input stream, otherwise from the error stream,
            // which may be null and then counts as an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? TextUtil.readAll(in) : "";
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                // A body that isn't a JSON object, an empty one included, gives an unsuccessful
                // result whose code is the HTTP status, e.g. message "HTTP 502 Bad" for status 502
                // and body Bad.
                return new LoggingResult(false, status, "HTTP " + status + " " + text, null);
            }
            // Missing members fall back to the HTTP status: 503 with body {} gives false, code 503
            // and message "HTTP 503", while 200 with {} gives true, 0 and "HTTP 200".
            boolean successful = json.optBoolean("isSuccessful", status < 400);
            int code = json.optInt("resultCode", successful ? 0 : status);
            String message = json.optString("resultMessage", "HTTP " + status);
            Map<String, Object> extras = null;
            // Values are copied as org.json returns them, so nested ones stay JSONObject or
            // JSONArray; with no extras object the map stays null.
            JSONObject extrasJson = json.optJSONObject("extras");
            if (extrasJson != null) {
                extras = new LinkedHashMap<>();
                for (Iterator<String> it = extrasJson.keys(); it.hasNext(); ) {
                    String key = it.next();
                    extras.put(key, extrasJson.get(key));
                }
            }
            return new LoggingResult(successful, code, message, extras);
        } finally {
            connection.disconnect();
        }
    }

    @NonNull
    private static JSONObject toJson(@NonNull LogEntry entry,
                                     @Nullable CynoVioLoggerConfiguration configuration) throws JSONException {
        JSONObject json = new JSONObject();
        if (configuration != null) {
            json.put("appKey", configuration.getAppKey());
            json.put("serviceZone", configuration.getServiceZone().name());
        }
        json.put("logType", entry.getLogType());
        json.put("logLevel", entry.getLogLevel().name());
        json.put("logMessage", entry.getLogMessage());
        json.put("transactionId", entry.getTransactionId());
        json.put("createTime", entry.getCreateTime());
        // The user id is read when the entry is serialized, not when it was created, so a saved
        // entry resent later carries the user current at that time.
        String userId = CynoVioSdk.getUserId();
        if (userId != null) {
            json.put("userId", userId);
        }
        json.put("userFields", new JSONObject(entry.getUserFields()));
        Throwable throwable = entry.getThrowable();
        if (throwable != null) {
            json.put("errorType", throwable.getClass().getName());
            // A throwable without a message passes null, and Android's JSONObject.put drops the
            // key for a null value, so no errorMessage is sent.
            json.put("errorMessage", throwable.getMessage());
            json.put("stackTrace", entry.getStackTrace());
        }
        return json;
    }

    @NonNull
    private static String trimSlash(@NonNull String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }


    /**
     * Reports an uncaught exception (level FATAL, type CRASH, with the crash data adapter's
     * fields) on the crashing thread, then passes it on to the previous handler.
     */
    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        @Nullable
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(@Nullable Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
            // The report runs synchronously on the crashing thread instead of through the
            // executor, so the post has been attempted before the previous handler is called.
            try {
                CrashDataAdapter adapter = sCrashDataAdapter;
                // A null adapter or a null field map gives an empty map of user fields.
                Map<String, String> fields = adapter != null ? adapter.getUserFields() : null;
                LogEntry entry;
                synchronized (LOCK) {
                    // Built under LOCK so the base fields are copied consistently; a throwable
                    // without a message gets the text "null".
                    entry = LogEntry.newBuilder()
                            .setLogType(LogEntry.TYPE_CRASH)
                            .setLogLevel(LogLevel.FATAL)
                            .setLogMessage(String.valueOf(throwable.getMessage()))
                            .setUserFields(fields != null ? fields : new HashMap<>())
                            .setThrowable(throwable)
                            .build()
                            .withBaseFields(new HashMap<>(sUserFields));
                }
                send(entry);
            } catch (RuntimeException e) {
                CynoVioLog.e(TAG, "Crash report failed", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
