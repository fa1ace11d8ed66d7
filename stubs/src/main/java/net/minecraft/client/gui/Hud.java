/*
 * Stand-in for Minecraft's HUD helpers (stubs/, not the real game).
 */
package net.minecraft.client.gui;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

/** HUD helpers. */
public final class Hud {
    private Hud() {
    }

    /** The sprite id of an effect's icon: {@code minecraft:mob_effect/<id>}. */
    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return Identifier.fromNamespaceAndPath("minecraft", "mob_effect/" + effect.value().id());
    }
}
