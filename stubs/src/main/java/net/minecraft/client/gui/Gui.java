/*
 * Stand-in for Minecraft's Gui (stubs/, not the real game).
 */
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.screens.Screen;

/** The in-game GUI: the HUD and the open screen. */
public final class Gui {
    private final int width;
    private final int height;
    private Screen screen;

    public Gui(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The open screen, or null. */
    public Screen screen() {
        return screen;
    }

    /** Opens the screen (its {@code init} runs with the GUI size); null closes. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(width, height);
        }
    }

    /** Draws a frame: the HUD elements in order while in a world, then the open screen. */
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean inWorld) {
        if (inWorld) {
            HudElementRegistry.extractAll(graphics, DeltaTracker.ZERO);
        }
        Screen open = screen;
        if (open != null) {
            open.extractBackground(graphics, mouseX, mouseY, 0f);
            open.extractRenderState(graphics, mouseX, mouseY, 0f);
        }
    }

    /** The vanilla crosshair: a plain white cross in the middle. */
    public static void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker tracker) {
        int x = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() / 2;
        graphics.fill(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
    }
}
