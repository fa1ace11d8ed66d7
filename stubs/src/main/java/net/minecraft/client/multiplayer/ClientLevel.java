/*
 * Stand-in for Minecraft's ClientLevel (stubs/, not the real game).
 */
package net.minecraft.client.multiplayer;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The world the player is in; only its dimension. */
public final class ClientLevel {
    private final ResourceKey dimension;

    public ClientLevel(Identifier dimension) {
        this.dimension = new ResourceKey(dimension);
    }

    public ResourceKey dimension() {
        return dimension;
    }
}
