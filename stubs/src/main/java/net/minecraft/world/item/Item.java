/*
 * Stand-in for Minecraft's Item (stubs/, not the real game).
 */
package net.minecraft.world.item;

/** An item kind, one instance per id (see {@link Items#byId}). */
public class Item {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    /** The id path, e.g. {@code diamond_sword}. */
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
