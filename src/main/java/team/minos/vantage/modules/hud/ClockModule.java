/*
 * Shows the local wall-clock time as one HUD line, rebuilt on each refresh from LocalTime.now()
 * with a pattern chosen by the two registered toggles.
 */
package team.minos.vantage.modules.hud;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.Minecraft;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudLine;
import team.minos.vantage.hud.HudModule;

/**
 * Real-world time of day, via {@link LocalTime} — never {@code System.currentTimeMillis()}.
 */
public final class ClockModule extends HudModule {
    private final Setting<Boolean> use24h = register(Setting.bool("use_24h", true));
    private final Setting<Boolean> showSeconds = register(Setting.bool("show_seconds", false));

    public ClockModule() {
        super("hud_clock", HudAnchor.TOP_LEFT, 10);
    }

    @Override
    protected void refresh(Minecraft client) {
        // Two toggles give four patterns: with the defaults, 14:05:09 prints as "14:05", and with
        // 12-hour time and seconds on it prints as "2:05:09 PM"; HH is zero-padded and h is not.
        String pattern = use24h.get()
                ? (showSeconds.get() ? "HH:mm:ss" : "HH:mm")
                : (showSeconds.get() ? "h:mm:ss a" : "h:mm a");
        // Locale.ENGLISH fixes the AM/PM text whatever the system locale is, and the formatter is
        // built fresh on each call, so a toggle change takes effect on the next refresh.
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
        publish(HudLine.of(Texts.tr("vantage.hud.time", time)));
    }
}
