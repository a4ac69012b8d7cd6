/*
 * Drives the logger listener through its non-success paths and checks the order of what it hears.
 * An entry below the WARN filter level is filtered. An entry aimed at a closed collector is saved,
 * then sent after an entry that reaches the live collector. An entry the collector rejects gives
 * error 6048, whose cause carries the collector's own code and message. Metadata values are
 * switched between calls, so each call meets the setting in force when it is made.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.logger.api.LoggingException;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class LoggerErrorTest {

    @Test
    public void theListenerHearsFilteredSavedAndRefusedEntries() throws Exception {
        try (LogCollector collector = new LogCollector()) {
            LoggerTest.Recorder listener = LoggerTest.initialize(collector, false);

            // below the minimum level: kept back, not sent
            Outcome.setMetaData(CynoVioLogger.META_FILTER_LEVEL, "WARN");
            Gamebase.Logger.info("quiet");
            Outcome.setMetaData(CynoVioLogger.META_FILTER_LEVEL, "DEBUG");

            // collector unreachable: saved, then sent after the next entry that gets through
            LogCollector gone = new LogCollector();
            // Closing a collector right after opening it leaves an address that no longer answers.
            gone.close();
            Outcome.setMetaData(CynoVioLogger.META_COLLECTOR_URL, gone.url());
            Gamebase.Logger.info("offline");
            // Two events by now: the filter of "quiet" and the save of "offline".
            Outcome.awaitTrue(() -> listener.heard.size() == 2);
            Outcome.setMetaData(CynoVioLogger.META_COLLECTOR_URL, collector.url());
            Gamebase.Logger.info("online");
            // Four events: the live entry succeeds first and the saved one is sent after it, which
            // is why "success: online" comes before "success: offline".
            Outcome.awaitTrue(() -> listener.heard.size() == 4);

            // refused by the collector: error 6048, with the collector's code, message and extras
            collector.reject(4031, "quota exceeded");
            Gamebase.Logger.warn("refused");
            Outcome.awaitTrue(() -> listener.heard.size() == 5);

            assertEquals(List.of("filter LogLevelFilter: quiet", "save: offline", "success: online",
                    "success: offline", "error 6048: refused"), listener.heard);
            // The collector holds only the two delivered entries, in arrival order; the filtered
            // and the refused entries never reach it.
            assertEquals(List.of("online", "offline"), collector.entries(LoggerTest.APP_KEY).stream()
                    .map(entry -> entry.get("logMessage").getAsString()).toList());
            GamebaseException cause = (GamebaseException) listener.error.getCause();
            assertEquals(LoggingException.class.getCanonicalName(), cause.getDomain());
            assertEquals(4031, cause.getCode());
            // Only the prefix is compared, so the transactionId value itself is not checked.
            assertTrue(cause.getMessage().startsWith("quota exceeded (extras:{transactionId="));
        }
    }
}
