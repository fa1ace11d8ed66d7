/*
 * Stand-in for Minecraft's EquipmentSlot (stubs/, not the real game).
 */
package net.minecraft.world.entity;

/** The equipment slots with their inventory index (main hand: the selected hotbar slot). */
public enum EquipmentSlot {
    MAINHAND(-1), OFFHAND(40), FEET(36), LEGS(37), CHEST(38), HEAD(39);

    /** Index in the 41-slot inventory, -1 for the main hand. */
    public final int inventorySlot;

    EquipmentSlot(int inventorySlot) {
        this.inventorySlot = inventorySlot;
    }
}
