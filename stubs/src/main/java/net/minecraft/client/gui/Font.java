/*
 * Stand-in for Minecraft's Font (stubs/, not the real game).
 */
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

/** The text font: a Java2D sans-serif sized so that a line is 9 GUI pixels. */
public final class Font {
    /** Pixels from the top of a line to the text's baseline. */
    static final int BASELINE = 7;
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);

    /** The width of the text in GUI pixels, measured with the font it is drawn with. */
    public int width(String text) {
        return (int) Math.ceil(awt.getStringBounds(text, CONTEXT).getWidth());
    }
}
