/*
 * Stand-in for Minecraft's LocalPlayer (stubs/, not the real game).
 */
package net.minecraft.client.player;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The player: position, yaw, inventory, effects, cooldowns, chat. */
public final class LocalPlayer {
    private final UUID uuid = UUID.randomUUID();
    private final Inventory inventory = new Inventory();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<String, MobEffectInstance> effects = new LinkedHashMap<>();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean usingItem;

    public LocalPlayer(double x, double y, double z) {
        moveTo(x, y, z, 0f);
    }

    /** Moves the player and sets the yaw (0 south, 90 west). */
    public void moveTo(double x, double y, double z, float yRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    /** Adds an effect, replacing one of the same kind. */
    public void addEffect(String id, int amplifier, int duration) {
        effects.put(id, new MobEffectInstance(new Holder<>(new MobEffect(id)), duration, amplifier));
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(slot == EquipmentSlot.MAINHAND ? inventory.selected : slot.inventorySlot);
    }

    /** Starts or stops using the held item (holding the use button). */
    public void setUsingItem(boolean usingItem) {
        this.usingItem = usingItem;
    }

    /** True while using with a shield in the main or off hand. */
    public boolean isBlocking() {
        return usingItem && (getItemBySlot(EquipmentSlot.MAINHAND).is(Items.SHIELD)
                || getItemBySlot(EquipmentSlot.OFFHAND).is(Items.SHIELD));
    }

    /** Shows a chat line (the console prints it as {@code [CHAT] text}); overlay lines likewise. */
    public void displayClientMessage(Component message, boolean overlay) {
        Minecraft.getInstance().print("[CHAT] " + message.getString());
    }

    /** One tick: effects and cooldowns count down, ended ones go. */
    public void tick() {
        effects.values().removeIf(effect -> !effect.tick());
        cooldowns.tick();
    }
}
