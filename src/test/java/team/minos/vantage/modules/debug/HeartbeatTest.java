/*
 * The developer-mode property is set in a static block, so it is in place before the test touches
 * Game. System.err is captured into a buffer to watch the heartbeat log. The test toggles the
 * module with key 72, checks when the log line appears, and switches to VERBOSE to get the line in
 * chat as well. The finally block restores stderr and the mode setting even when an assertion
 * fails.
 */
package team.minos.vantage.modules.debug;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;
import team.minos.vantage.core.module.VantageModule;

/**
 * Job 20: in developer mode the debug heartbeat module logs a heartbeat every interval (100 ticks
 * by default), chats on toggle, and also chats the heartbeat in VERBOSE mode.
 */
class HeartbeatTest {
    static {
        System.setProperty("vantage.dev", "true");
    }

    @Test
    void heartbeatLogsEveryIntervalAndChats() {
        VantageModule heartbeat = Game.core().modules().get("debug_heartbeat").orElseThrow();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Auto-flush sends each log line into the buffer straight away, so log.toString() is
        // current after each run.
        System.setErr(new PrintStream(log, true));
        try {
            assertTrue(Game.run("bind key.vantage.toggle.debug_heartbeat 72", "key 72", "tick 1")
                    .contains("[CHAT] Heartbeat ON"));
            // 90 ticks after the enabling tick is still short of the default 100-tick interval, so
            // nothing is logged yet; the next 20 ticks cross it.
            Game.run("tick 90");
            assertFalse(log.toString().contains("[heartbeat] alive"), log.toString());
            String quiet = Game.run("tick 20");
            assertTrue(log.toString().contains("[heartbeat] alive"), log.toString());
            // In the default mode the heartbeat goes only to the log, not to chat.
            assertFalse(quiet.contains("Heartbeat: alive"));
            heartbeat.setting("mode").setAny(HeartbeatModule.Mode.VERBOSE);
            assertTrue(Game.run("tick 100").contains("[CHAT] Heartbeat: alive"));
            assertTrue(Game.run("key 72", "tick 1").contains("[CHAT] Heartbeat OFF"));
        } finally {
            System.setErr(err);
            heartbeat.setting("mode").reset();
        }
    }
}
