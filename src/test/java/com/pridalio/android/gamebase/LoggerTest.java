/*
 * Checks that each logging method delivers an entry to a local collector with its level, formatted
 * message and user fields, and that an uncaught thread exception arrives as a crash entry.
 * Recorder is the listener that LoggerErrorTest also uses: it turns each callback into an
 * "<event>: message" string in a list and keeps the latest error. initialize points the
 * collector-URL metadata at the given collector, initializes the logger and registers a fresh
 * Recorder. Entries logged before that call are not heard.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovio.android.logger.CynoVioLogger;
import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * Both logger tests read the collector's entries under this key.
     */
    static final String APP_KEY = "logger-app-key";

    /** What the listener hears, as "<event>: message". */
    static final class Recorder implements LoggerListener {
        /**
         * The test thread polls this list's size while the logger's callbacks add to it, so a
         * copy-on-write list is used.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();
        /**
         * Only the latest error is kept; an earlier one is overwritten.
         */
        volatile GamebaseException error;

        @Override
        public void onSuccess(LogEntry logEntry) {
            heard.add("success: " + logEntry.getLogMessage());
        }

        @Override
        public void onFilter(LogEntry logEntry, LogFilter logFilter) {
            heard.add("filter " + logFilter.getName() + ": " + logEntry.getLogMessage());
        }

        @Override
        public void onSave(LogEntry logEntry) {
            heard.add("save: " + logEntry.getLogMessage());
        }

        @Override
        public void onError(LogEntry logEntry, GamebaseException exception) {
            error = exception;
            heard.add("error " + exception.getCode() + ": " + logEntry.getLogMessage());
        }
    }

    static Recorder initialize(LogCollector collector, boolean crashReporter) {
        Context context = RuntimeEnvironment.getApplication();
        // Set before initialize so that the very first entry already goes to this collector.
        Outcome.setMetaData(CynoVioLogger.META_COLLECTOR_URL, collector.url());
        Gamebase.Logger.initialize(context, LoggerConfiguration.newBuilder(APP_KEY)
                .setZoneType("alpha").setEnableCrashReporter(crashReporter).build());
        Recorder listener = new Recorder();
        Gamebase.Logger.setLoggerListener(listener);
        return listener;
    }

    @Test
    public void logsReportsAndCrashesReachTheCollectorWithTheUserFields() throws Exception {
        try (LogCollector collector = new LogCollector()) {
            // Logged before initialize, this entry is missing from the collector's list, which
            // starts with "100% plain".
            Gamebase.Logger.info("before initialize");
            Recorder listener = initialize(collector, true);
            // The int 7 comes back as the string "7" in entry 0's userFields.
            Gamebase.Logger.setUserField("server", 7);
            // The text arrives unchanged as "100% plain", so a message without arguments is taken
            // literally rather than formatted.
            Gamebase.Logger.debug("100% plain");
            Gamebase.Logger.info("with fields", Map.of("quest", "q1"));
            Gamebase.Logger.warn("level %d reached", 5);
            // A per-call field with the same key wins over the user field: entry 3 carries server
            // "8", not "7".
            Gamebase.Logger.error("e", Map.of("server", "8"));
            Gamebase.Logger.fatal("%s!", "f");
            // Both report calls produce ERROR entries. The second also carries the exception class
            // as errorType and its own field map.
            Gamebase.Logger.report("caught", new IllegalArgumentException("bad"));
            Gamebase.Logger.report("caught with fields", new IllegalStateException("worse"), Map.of("scene", "shop"));
            // Seven events are expected, one for each call after initialize; the call before
            // initialize is not heard.
            Outcome.awaitTrue(() -> listener.heard.size() == 7);
            // The uncaught exception on this thread exercises the crash reporter, which initialize
            // turned on above.
            Thread crashing = new Thread(() -> {
                throw new UnsupportedOperationException("boom");
            });
            crashing.start();
            crashing.join();

            List<JsonObject> entries = collector.entries(APP_KEY);
            // Eight entries in call order; the crash comes last, as a FATAL entry with message
            // "boom".
            assertEquals(List.of("DEBUG 100% plain", "INFO with fields", "WARN level 5 reached", "ERROR e", "FATAL f!",
                            "ERROR caught", "ERROR caught with fields", "FATAL boom"),
                    entries.stream().map(e -> e.get("logLevel").getAsString() + " " + e.get("logMessage").getAsString()).toList());
            assertEquals("ALPHA", entries.get(0).get("serviceZone").getAsString());
            assertEquals("7", entries.get(0).getAsJsonObject("userFields").get("server").getAsString());
            assertEquals("8", entries.get(3).getAsJsonObject("userFields").get("server").getAsString());
            assertEquals(IllegalStateException.class.getName(), entries.get(6).get("errorType").getAsString());
            assertEquals("shop", entries.get(6).getAsJsonObject("userFields").get("scene").getAsString());
            // Only the crash entry is checked for the CRASH type and a stack trace that mentions
            // "boom".
            assertEquals("CRASH", entries.get(7).get("logType").getAsString());
            assertTrue(entries.get(7).get("stackTrace").getAsString().contains("boom"));
            // The last of the seven events is the success of the second report.
            assertEquals("success: caught with fields", listener.heard.get(6));
        }
    }
}
