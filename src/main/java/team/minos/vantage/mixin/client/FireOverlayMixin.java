package team.minos.vantage.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ScreenEffectRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.minos.vantage.modules.effects.LowFireModule;

/**
 * Lowers the first-person fire overlay by the height configured in {@link LowFireModule}, or hides
 * it at zero height.
 */
@Mixin(ScreenEffectRenderer.class)
public abstract class FireOverlayMixin {
    /**
     * With require = 0, a failed injection is skipped instead of failing at load, so the fire is
     * simply drawn as usual then.
     */
    @Inject(method = "renderFire", at = @At("HEAD"), cancellable = true, require = 0)
    private static void vantage$lowFire(
            final CallbackInfo callback,
            @Local(argsOnly = true) final PoseStack poseStack) {
        if (!LowFireModule.isActive()) {
            return;
        }
        if (LowFireModule.isHidden()) {
            callback.cancel();
            return;
        }
        poseStack.translate(0.0F, -LowFireModule.shift(), 0.0F);
    }
}
