/*
 * Stand-in for Minecraft's ItemStack (stubs/, not the real game).
 */
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/** A count of one item; damageable when its max damage is above 0. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, 0, 0);

    private final Item item;
    private final int count;
    private final int maxDamage;
    private final int damage;

    public ItemStack(Item item, int count, int maxDamage, int damage) {
        this.item = item;
        this.count = count;
        this.maxDamage = maxDamage;
        this.damage = damage;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean is(Item other) {
        return item == other;
    }

    /** The name made from the item id. */
    public Component getHoverName() {
        return Component.literal(isEmpty() ? "Air" : Items.nameOf(item.id()));
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public int getDamageValue() {
        return damage;
    }

    public boolean isDamageableItem() {
        return maxDamage > 0;
    }
}
