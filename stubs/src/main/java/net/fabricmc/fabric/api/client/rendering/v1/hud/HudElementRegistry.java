/*
 * Stand-in for Fabric API's HudElementRegistry (stubs/, not the real Fabric API).
 */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * The HUD elements in drawing order: the game's (misc overlays, which draw nothing here, then
 * the crosshair) and the mods' attached after their anchors.
 */
public final class HudElementRegistry {
    private static final List<Identifier> IDS = new ArrayList<>();
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    static {
        IDS.add(VanillaHudElements.MISC_OVERLAYS);
        ELEMENTS.add((graphics, tracker) -> { });
        IDS.add(VanillaHudElements.CROSSHAIR);
        ELEMENTS.add(Gui::extractCrosshair);
    }

    private HudElementRegistry() {
    }

    /** Puts the element right after the anchor. */
    public static void attachElementAfter(Identifier anchor, Identifier id, HudElement element) {
        int at = IDS.indexOf(anchor) + 1;
        IDS.add(at, id);
        ELEMENTS.add(at, element);
    }

    /** Replaces the element with what the function makes of it (it may call the original). */
    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        int at = IDS.indexOf(id);
        ELEMENTS.set(at, replacer.apply(ELEMENTS.get(at)));
    }

    /** Draws every element in order. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker tracker) {
        for (HudElement element : ELEMENTS) {
            element.extractRenderState(graphics, tracker);
        }
    }
}
