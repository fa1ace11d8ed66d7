/*
 * Stand-in for Minecraft's BlockItem (stubs/, not the real game).
 */
package net.minecraft.world.item;

/** An item that places a block; the console gives one for ids written {@code block:ID}. */
public final class BlockItem extends Item {
    public BlockItem(String id) {
        super(id);
    }
}
