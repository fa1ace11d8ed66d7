/*
 * Stand-in for Minecraft's screen effect renderer (stubs/, not the real game): it holds the
 * first-person fire overlay method that the mod's fire mixin targets. Mixins are not applied here.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

/** Draws full-screen overlays such as fire; the stand-in draws nothing. */
public final class ScreenEffectRenderer {
    private ScreenEffectRenderer() {
    }

    /** The first-person fire overlay. */
    public static void renderFire(PoseStack poseStack) {
    }
}
