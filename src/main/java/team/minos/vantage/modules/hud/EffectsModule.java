package team.minos.vantage.modules.hud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudLine;
import team.minos.vantage.hud.HudModule;

/**
 * Potion effects: one line per active effect, with its level appended. Three modes: the effect
 * sprite with level and timer (the default), the sprite with name, level and timer, or pure text.
 * Optionally sorted by time remaining.
 */
public final class EffectsModule extends HudModule {
    /** ICON_TIMER (default): icon + level + timer, e.g. "II  1:30".
     *  ICON_NAME_TIMER: icon + "Speed II  1:30" as text. TEXT: plain icon-less "Speed II  1:30". */
    public enum Mode { ICON_TIMER, ICON_NAME_TIMER, TEXT }
    /** How the time left is read when it's shown as text. */
    public enum Timer {
        /** m:ss (the classic effect clock). */
        CLOCK,
        /** Whole seconds left. */
        SECONDS
    }

    /** Levels 1-10 as Roman numerals; anything beyond shows the plain number. */
    private static final String[] ROMAN = {"", " II", " III", " IV", " V",
            " VI", " VII", " VIII", " IX", " X"};
    /** Sentinel for a scan with nothing to draw. */
    private static final HudLine[] NONE = new HudLine[0];

    private final Setting<Mode> mode = register(Setting.choice("mode", Mode.class, Mode.ICON_TIMER));
    private final Setting<Boolean> showTimer = register(Setting.bool("show_timer", true));
    private final Setting<Timer> timerStyle = register(Setting.choice("timer_style", Timer.class, Timer.CLOCK));
    private final Setting<Boolean> sortByTime = register(Setting.bool("sort_by_time", true));
    private final Setting<Boolean> warnLow = register(Setting.bool("warn_low", true));
    private final Setting<Integer> warnSeconds = register(Setting.integer("warn_seconds", 10, 3, 60));
    private final Setting<Integer> iconSize = register(Setting.integer("icon_size", 16, 8, 32));
    private final Setting<Integer> spacing = register(Setting.integer("spacing", 2, 0, 12));
    public EffectsModule() {
        super("hud_effects", HudAnchor.LEFT, 5);
    }

    @Override
    protected String sampleText() {
        return Texts.tr("vantage.hud.sample.effect");
    }

    @Override
    protected int iconSize() {
        // Text mode draws no icon, so it reserves no icon slot.
        return mode.get() == Mode.TEXT ? 0 : iconSize.get();
    }

    @Override
    protected int lineGap() {
        return mode.get() == Mode.TEXT ? 1 : spacing.get();
    }

    /** Effect timer text: {@code m:ss}, plain ticks-to-seconds math (no internal constants). */
    static String formatTime(int remainingTicks) {
        // Integer division truncates, e.g. 1810 ticks gives 90 s, shown as "1:30". Negative ticks
        // clamp to 0:00.
        int s = Math.max(0, remainingTicks / 20);
        // Zero-pad the seconds so 65 s shows as "1:05".
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    /** The timer as text, in the currently selected {@link Timer} style. */
    private String time(int remainingTicks) {
        return timerStyle.get() == Timer.SECONDS
                ? Texts.tr("vantage.hud.seconds", Math.max(0, remainingTicks / 20))
                : formatTime(remainingTicks);
    }

    @Override
    protected void refresh(Minecraft client) {
        Collection<MobEffectInstance> active = client.player.getActiveEffects();
        // Steady no-effects state is the common case: nothing to sort, nothing to publish.
        if (active.isEmpty()) {
            publish(NONE);
            return;
        }
        // Sort a copy so the player's own effect collection is left untouched.
        List<MobEffectInstance> list = new ArrayList<>(active);
        if (sortByTime.get()) {
            // Infinite effects sort last. List.sort is stable, so equal durations keep the
            // player's effect order.
            list.sort(Comparator.comparingInt(e -> e.isInfiniteDuration() ? Integer.MAX_VALUE : e.getDuration()));
        }

        Mode current = mode.get();
        HudLine[] lines = new HudLine[list.size()];
        for (int i = 0; i < lines.length; i++) {
            MobEffectInstance effect = list.get(i);
            int amplifier = effect.getAmplifier();
            String level = amplifier > 0 ? amplifier < ROMAN.length ? ROMAN[amplifier] : " " + (amplifier + 1) : "";
            String name = effect.getEffect().value().getDisplayName().getString();
            boolean infinite = effect.isInfiniteDuration();
            int duration = effect.getDuration();
            // Low-duration warning: finite effects with at most warn_seconds left are drawn in red.
            boolean warn = warnLow.get() && !infinite && duration <= warnSeconds.get() * 20;
            int color = warn ? 0xFFE5604F : 0;
            String timer = !showTimer.get() ? "" : infinite ? Texts.tr("vantage.hud.infinite") : time(duration);
            // All modes fold the timer into the text part of the line; only the icon presence differs.
            String text = current == Mode.TEXT
                    ? name + level + (timer.isEmpty() ? "" : "  " + timer)
                    : current == Mode.ICON_NAME_TIMER
                    ? name + level + (timer.isEmpty() ? "" : "  " + timer)
                    : (level.isEmpty() ? "" : level.trim() + "  ") + timer;
            if (current == Mode.TEXT) {
                lines[i] = HudLine.of(text, color);
            } else {
                lines[i] = HudLine.sprite(text, color, Hud.getMobEffectSprite(effect.getEffect()));
            }
        }
        publish(lines);
    }
}
