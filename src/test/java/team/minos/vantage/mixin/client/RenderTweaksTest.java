package team.minos.vantage.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.minos.vantage.Game;
import team.minos.vantage.core.module.VantageModule;

/**
 * Jobs 18-19: low fire and low shield. The stand-in does not apply mixins, so each handler is
 * called as the game would call it after applying the mixin; the pose stack's translation and the
 * callback's cancel are what the game would draw with.
 */
class RenderTweaksTest {
    private static VantageModule module(String id) {
        return Game.core().modules().get(id).orElseThrow();
    }

    /** Turns a module on or off with its toggle key, as a player does. */
    private static void switchTo(String id, boolean on) {
        if (module(id).isEnabled() != on) {
            Game.run("bind key.vantage.toggle." + id + " 70", "key 70", "tick 1");
        }
        assertEquals(on, module(id).isEnabled());
    }

    /** Runs the fire handler; returns the pose's y shift, or NaN when the overlay was cancelled. */
    private static float fire() throws Exception {
        Method handler = FireOverlayMixin.class.getDeclaredMethod("vantage$lowFire", CallbackInfo.class, PoseStack.class);
        handler.setAccessible(true);
        CallbackInfo callback = new CallbackInfo("renderFire", true);
        PoseStack pose = new PoseStack();
        handler.invoke(null, callback, pose);
        return callback.isCancelled() ? Float.NaN : pose.translation().y;
    }

    /** Runs the shield handler for the stack in hotbar slot 0; returns the pose's y shift. */
    private static float arm() throws Exception {
        Method handler = FirstPersonRendererMixin.class.getDeclaredMethod("vantage$lowShield",
                CallbackInfo.class, PoseStack.class, ItemStack.class);
        handler.setAccessible(true);
        PoseStack pose = new PoseStack();
        ItemStack held = Minecraft.getInstance().player.getInventory().getItem(0);
        handler.invoke(new FirstPersonRendererMixin() { }, new CallbackInfo("submitArmWithItem", false), pose, held);
        return pose.translation().y;
    }

    @AfterEach
    void reset() {
        switchTo("fx_low_fire", false);
        switchTo("fx_low_shield", false);
        module("fx_low_fire").setting("fire_height").reset();
        module("fx_low_shield").setting("when_blocking").reset();
        Game.run("use off", "give 0 air 0");
    }

    @Test
    void lowFireLowersByHeightAndHidesAtZero() throws Exception {
        assertEquals(0f, fire(), "module off: untouched");
        switchTo("fx_low_fire", true);
        assertEquals(-0.3f, fire(), 1e-6, "default height 40");
        module("fx_low_fire").setting("fire_height").setAny(0);
        assertTrue(Float.isNaN(fire()), "height 0: cancelled");
    }

    @Test
    void lowShieldWhileHeldAndBlockingOnly() throws Exception {
        Game.run("give 0 shield");
        assertEquals(0f, arm(), "module off: untouched");
        switchTo("fx_low_shield", true);
        assertEquals(-0.3f, arm(), 1e-6, "held");
        Game.run("use on");
        assertTrue(Minecraft.getInstance().player.isBlocking());
        assertEquals(-0.3f, arm(), 1e-6, "blocking");
        module("fx_low_shield").setting("when_blocking").setAny(false);
        assertEquals(0f, arm(), "blocking, when_blocking off");
        Game.run("give 0 diamond_sword");
        assertFalse(Minecraft.getInstance().player.isBlocking());
        assertEquals(0f, arm(), "another item");
    }
}
