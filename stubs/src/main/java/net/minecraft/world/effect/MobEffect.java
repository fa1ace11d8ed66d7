/*
 * Stand-in for Minecraft's MobEffect (stubs/, not the real game).
 */
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/** A status effect kind, named by its id (e.g. {@code speed}). */
public final class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    /** The id path, e.g. {@code speed}. */
    public String id() {
        return id;
    }

    /** The name made from the id: {@code night_vision} gives "Night Vision". */
    public Component getDisplayName() {
        return Component.literal(Items.nameOf(id));
    }
}
