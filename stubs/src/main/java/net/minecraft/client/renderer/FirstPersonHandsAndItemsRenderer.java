/*
 * Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer (stubs/, not the real game).
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;

/** Draws the first-person arm and held item; the stand-in draws nothing (it is the mixin's target). */
public final class FirstPersonHandsAndItemsRenderer {
    /** Would draw the arm holding the stack with the pose. */
    public void submitArmWithItem(PoseStack poseStack, ItemStack stack) {
    }
}
