/*
 * Injects at the start of the first-person hand-and-item submit method and, for a shield stack
 * while the low-shield effect is active, translates the pose stack downward before the item is
 * drawn. The distance comes from LowShieldModule's static state, chosen by whether the local
 * player is currently blocking.
 */
package team.minos.vantage.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.minos.vantage.modules.effects.LowShieldModule;

/**
 * Lowers the first-person held shield by the amount configured in {@link LowShieldModule}.
 */
@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class FirstPersonRendererMixin {
    /**
     * With require set to zero, Mixin skips this injection instead of failing when the target
     * method is not found.
     */
    @Inject(method = "submitArmWithItem", at = @At("HEAD"), require = 0)
    private void vantage$lowShield(
            final CallbackInfo callback,
            @Local(argsOnly = true) final PoseStack poseStack,
            @Local(argsOnly = true) final ItemStack itemStack) {
        if (!LowShieldModule.isActive() || !itemStack.is(Items.SHIELD)) {
            return;
        }
        final Minecraft minecraft = Minecraft.getInstance();
        // A missing player counts as not blocking, so the held-shield amount is used.
        final boolean blocking = minecraft.player != null && minecraft.player.isBlocking();
        final float shift = LowShieldModule.shiftFor(blocking);
        // A zero shift leaves the pose untouched.
        if (shift > 0.0F) {
            poseStack.translate(0.0F, -shift, 0.0F);
        }
    }
}
