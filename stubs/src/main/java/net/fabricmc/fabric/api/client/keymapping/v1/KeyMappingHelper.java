/*
 * Stand-in for Fabric API's KeyMappingHelper (stubs/, not the real Fabric API).
 */
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

/** Adds mods' key mappings to the game's list. */
public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** Registers the mapping and returns it. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        KeyMapping.register(mapping);
        return mapping;
    }
}
