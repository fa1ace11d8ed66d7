/*
 * Stand-in for Minecraft's game window (stubs/, not the real game): only its GUI size.
 */
package com.mojang.blaze3d.platform;

/** The window; the stand-in has no real one, just the GUI size it renders at. */
public final class Window {
    private final int guiWidth;
    private final int guiHeight;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int getGuiScaledWidth() {
        return guiWidth;
    }

    public int getGuiScaledHeight() {
        return guiHeight;
    }
}
