/*
 * Stand-in for Minecraft's MobEffectInstance (stubs/, not the real game).
 */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** An active effect: kind, amplifier (0 = level I) and ticks left (-1 = infinite). */
public final class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private final int amplifier;
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isInfiniteDuration() {
        return duration == -1;
    }

    /** Counts one tick down; returns false once the effect has ended. */
    public boolean tick() {
        if (isInfiniteDuration()) {
            return true;
        }
        return --duration > 0;
    }
}
