/*
 * Stand-in for Minecraft's player Inventory (stubs/, not the real game).
 */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** 41 slots: 0-8 hotbar, 9-35 backpack, 36-39 feet, legs, chest, head, 40 off-hand. */
public final class Inventory {
    private final ItemStack[] items = new ItemStack[41];
    /** The selected hotbar slot, the main hand. */
    public int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
