/*
 * Logs an enabled or disabled line and, when chat feedback is on, echoes the toggle to chat. While
 * enabled it counts client ticks and logs an alive line each time the counter reaches the
 * configured interval. Chat output on each beat needs both verbose mode and chat feedback. The
 * tick counter is the only mutable state. It is reset on enable and after each beat, so the first
 * beat comes a full interval after enabling.
 */
package team.minos.vantage.modules.debug;

import net.minecraft.client.Minecraft;

import team.minos.vantage.Vantage;
import team.minos.vantage.core.module.ModuleCategory;
import team.minos.vantage.core.module.PerformanceCost;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.util.Messages;

/**
 * Developer-only module that logs a heartbeat at a fixed interval while enabled and, if chat
 * feedback is on, reports toggles in chat.
 */
public final class HeartbeatModule extends VantageModule {
    /** Verbosity options exposed as a choice setting. */
    public enum Mode {
        QUIET,
        VERBOSE
    }

    /**
     * Interval in seconds within 1 to 60, converted to ticks in onTick.
     */
    private final Setting<Integer> intervalSeconds =
            register(Setting.integer("interval_seconds", 5, 1, 60));
    private final Setting<Boolean> chatFeedback = register(Setting.bool("chat_feedback", true));
    private final Setting<Mode> mode = register(Setting.choice("mode", Mode.class, Mode.QUIET));
    private final Setting<Integer> accentColor =
            register(Setting.color("accent_color", 0xFF55AAFF));

    /**
     * Counts ticks since the last beat or since enabling.
     */
    private int ticks;

    public HeartbeatModule() {
        super(
                "debug_heartbeat",
                "Debug Heartbeat",
                "Developer test module: logs a heartbeat while enabled.",
                ModuleCategory.DEBUG,
                PerformanceCost.LIGHT);
    }

    @Override
    protected void onEnable() {
        this.ticks = 0;
        // The accent colour is logged through the setting's JSON form rather than the raw int.
        Vantage.LOGGER.info(
                "[heartbeat] enabled (every {}s, mode {}, accent {})",
                this.intervalSeconds.get(),
                this.mode.get(),
                this.accentColor.toJson().getAsString());
        this.feedback("Heartbeat ON");
    }

    @Override
    protected void onDisable() {
        Vantage.LOGGER.info("[heartbeat] disabled");
        this.feedback("Heartbeat OFF");
    }

    @Override
    protected boolean wantsTick() {
        // Opts into per-tick callbacks, without which onTick would not drive the beat.
        return true;
    }

    @Override
    protected void onTick(final Minecraft client) {
        this.ticks++;
        // Assumes 20 ticks per second. With the default of 5 seconds the threshold is 100, so the
        // counter logs on its 100th tick and then starts again.
        if (this.ticks < (this.intervalSeconds.get() * 20)) {
            return;
        }
        this.ticks = 0;
        Vantage.LOGGER.info("[heartbeat] alive");
        // Quiet mode logs only, and verbose mode also needs chat feedback before it writes to
        // chat.
        if (this.mode.get() == Mode.VERBOSE && this.chatFeedback.get()) {
            Messages.chat(client, "Heartbeat: alive");
        }
    }

    private void feedback(final String text) {
        // Both toggle messages share this chat-feedback check.
        if (this.chatFeedback.get()) {
            Messages.chat(Minecraft.getInstance(), text);
        }
    }
}
