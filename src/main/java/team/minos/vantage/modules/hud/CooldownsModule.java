package team.minos.vantage.modules.hud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.core.util.McCompat;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudLine;
import team.minos.vantage.hud.HudModule;

/**
 * Cooldowns: every item currently on cooldown, shown with its name and the time left. Remaining
 * time comes from the vanilla cooldown percentage (no internal constants), estimated between samples;
 * tracks are pruned as soon as a cooldown ends.
 */
public final class CooldownsModule extends HudModule {
    /** Sentinel published for an idle pass: draw nothing. */
    private static final HudLine[] NONE = new HudLine[0];
    /**
     * Both the tick counter and the countdown step advance by this amount on each refresh.
     */
    private static final int INTERVAL = 2;

    /** Remaining time for one item. */
    private static final class Track {
        /**
         * -1 means "no sample yet" for lastPercent and "time unknown" for remainingTicks; format()
         * shows an unknown time as "...".
         */
        float lastPercent = -1f;
        int lastTick;
        float remainingTicks = -1f;
    }

    private final Setting<Boolean> sortByTime = register(Setting.bool("sort_by_time", true));
    private final Setting<Boolean> decimals = register(Setting.bool("decimals", true));

    private final Map<Item, Track> tracks = new HashMap<>();
    private final Set<Item> seen = new HashSet<>();
    private final List<float[]> order = new ArrayList<>();

    private int tick;

    public CooldownsModule() {
        super("hud_cooldowns", HudAnchor.RIGHT, INTERVAL);
    }

    @Override
    protected String sampleText() {
        return Texts.tr("vantage.hud.sample.cooldown");
    }

    @Override
    protected void onDisable() {
        super.onDisable();
        tracks.clear();
    }

    private String format(float ticks) {
        if (ticks < 0f) return "...";
        float seconds = ticks / 20f;
        return Texts.tr("vantage.hud.seconds", seconds < 10f && decimals.get()
                ? String.format(Locale.ROOT, "%.1f", seconds)
                : Integer.toString(Math.round(seconds)));
    }

    @Override
    protected void refresh(Minecraft client) {
        tick += INTERVAL;
        ItemCooldowns cooldowns = client.player.getCooldowns();
        Inventory inventory = client.player.getInventory();
        seen.clear();

        // Collect lines in inventory order first; sorting (if any) happens at the end. Lines are
        // allocated lazily: the steady empty case allocates nothing at all.
        List<HudLine> list = null;
        List<Float> times = null;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // The seen set removes duplicates by item, so an item in several slots is listed once,
            // from its first slot.
            if (stack.isEmpty() || !seen.add(stack.getItem())) continue;
            if (!cooldowns.isOnCooldown(stack)) {
                // Dropping the track lets a later cooldown of the same item start with no stale
                // rate.
                tracks.remove(stack.getItem());
                continue;
            }

            float percent = McCompat.cooldownPercent(cooldowns, stack);
            Track track = tracks.computeIfAbsent(stack.getItem(), item -> new Track());
            // A rate is only measured when the percent strictly fell and ticks passed, so the
            // division never sees zero time. Example: 0.8 falling to 0.7 over 2 ticks gives 0.05
            // per tick, so 0.7 / 0.05 = 14 ticks remain (0.7 s).
            if (percent >= 0f && track.lastPercent > percent && tick > track.lastTick) {
                // The cooldown dropped since the last pass: time the observed rate out.
                float rate = (track.lastPercent - percent) / (tick - track.lastTick);
                track.remainingTicks = rate > 0f ? percent / rate : -1f;
            } else if (percent >= 0f && track.remainingTicks >= 0f) {
                // Steady cooldown (or server stutter) - count the remaining time down anyway.
                track.remainingTicks = Math.max(0f, track.remainingTicks - INTERVAL);
            }
            track.lastPercent = percent;
            track.lastTick = tick;
            if (list == null) {
                list = new ArrayList<>(4);
                times = new ArrayList<>(4);
            }
            String text = percent < 0f ? Texts.tr("vantage.hud.cooldown.active") : format(track.remainingTicks);
            list.add(HudLine.of(stack.getHoverName().getString() + ": " + text, 0xFFF0C050));
            // An unknown time sorts as Float.MAX_VALUE, which puts those lines after every timed
            // one.
            times.add(track.remainingTicks < 0f ? Float.MAX_VALUE : track.remainingTicks);
        }
        // This also drops tracks for items that left the inventory entirely, since the loop never
        // saw them.
        tracks.keySet().retainAll(seen); // prune cooldowns that ended since the last scan

        if (list == null) {
            publish(NONE);
            return;
        }

        // Sort through an index permutation over the collected remaining times.
        if (sortByTime.get() && list.size() > 1) {
            Integer[] idx = new Integer[list.size()];
            for (int i = 0; i < idx.length; i++) idx[i] = i;
            List<Float> remaining = times;
            // Sorting boxed Integers is stable, so lines with equal times keep their inventory
            // order.
            Arrays.sort(idx, (x, y) -> Float.compare(remaining.get(x), remaining.get(y)));
            HudLine[] sorted = new HudLine[idx.length];
            for (int i = 0; i < idx.length; i++) sorted[i] = list.get(idx[i]);
            publish(sorted);
        } else {
            publish(list.toArray(new HudLine[0]));
        }
    }
}
