/*
 * Stand-in for Minecraft's ItemCooldowns (stubs/, not the real game).
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Cooldowns per item, counted down one per tick. */
public final class ItemCooldowns {
    /** Per item: {total ticks, ticks left}. */
    private final Map<Item, int[]> cooldowns = new HashMap<>();

    /** Puts the item on cooldown for the given ticks. */
    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new int[] {ticks, ticks});
    }

    public boolean isOnCooldown(ItemStack stack) {
        return cooldowns.containsKey(stack.getItem());
    }

    /** The share of the cooldown still left, 0 when none. */
    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] cooldown = cooldowns.get(stack.getItem());
        return cooldown == null ? 0f : Math.max(0f, (cooldown[1] - partialTick) / cooldown[0]);
    }

    /** One tick: counts every cooldown down, ended ones go. */
    public void tick() {
        cooldowns.values().removeIf(cooldown -> --cooldown[1] <= 0);
    }
}
