package team.minos.vantage.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The drawing surface of the HUD and every screen: text, rectangles, clipping and icons on the
 * game's {@link GuiGraphicsExtractor}, rebound each frame by {@link #begin}. Rectangles run from
 * (x1, y1) to (x2, y2), end exclusive; colours are ARGB ints.
 */
public final class Canvas {

    private static final String ELLIPSIS = "…";

    private final Minecraft client;
    private final Font font;
    private GuiGraphicsExtractor graphics;

    public Canvas(Minecraft client) {
        this.client = client;
        this.font = client.font;
    }

    /** Binds the extractor of the current frame; every other call draws onto it. */
    public void begin(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
    }

    /** GUI width in scaled pixels; known before the first frame, so input can be laid out. */
    public int width() {
        return client.getWindow().getGuiScaledWidth();
    }

    /** GUI height in scaled pixels. */
    public int height() {
        return client.getWindow().getGuiScaledHeight();
    }

    public int lineHeight() {
        return font.lineHeight;
    }

    public int textWidth(String text) {
        return font.width(text);
    }

    /** {@code text} as is when it fits in {@code maxWidth}, else cut short and ended with an ellipsis. */
    public String fit(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        int end = text.length();
        while (end > 0 && font.width(text.substring(0, end) + ELLIPSIS) > maxWidth) {
            end--;
        }
        return text.substring(0, end) + ELLIPSIS;
    }

    /** Text with its left edge at x, without shadow. */
    public void text(String text, int x, int y, int argb) {
        graphics.drawString(font, text, x, y, argb, false);
    }

    /** Text with its right edge at x. */
    public void textRight(String text, int x, int y, int argb) {
        text(text, x - font.width(text), y, argb);
    }

    /** Text centred on x. */
    public void textCentered(String text, int x, int y, int argb) {
        text(text, x - font.width(text) / 2, y, argb);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        graphics.fill(x1, y1, x2, y2, argb);
    }

    /** Vertical gradient from {@code topArgb} to {@code bottomArgb}. */
    public void gradient(int x1, int y1, int x2, int y2, int topArgb, int bottomArgb) {
        graphics.fillGradient(x1, y1, x2, y2, topArgb, bottomArgb);
    }

    /** Filled rectangle with corners of {@code radius}; 0 is square. */
    public void roundRect(int x1, int y1, int x2, int y2, int radius, int argb) {
        int r = cornerRadius(x1, y1, x2, y2, radius);
        // One fill per corner row, then the middle. The fills never overlap, so a translucent
        // colour stays even.
        for (int i = 0; i < r; i++) {
            int in = inset(r, i);
            graphics.fill(x1 + in, y1 + i, x2 - in, y1 + i + 1, argb);
            graphics.fill(x1 + in, y2 - i - 1, x2 - in, y2 - i, argb);
        }
        graphics.fill(x1, y1 + r, x2, y2 - r, argb);
    }

    /** One-pixel outline of {@link #roundRect} with the same corners. */
    public void roundBorder(int x1, int y1, int x2, int y2, int radius, int argb) {
        int r = cornerRadius(x1, y1, x2, y2, radius);
        int edge = r > 0 ? inset(r, 0) : 0;
        graphics.fill(x1 + edge, y1, x2 - edge, y1 + 1, argb);
        graphics.fill(x1 + edge, y2 - 1, x2 - edge, y2, argb);
        // Each further corner row draws the step from its own inset to the row above's, at least
        // one pixel.
        for (int i = 1; i < r; i++) {
            int in = inset(r, i);
            int out = Math.max(in + 1, inset(r, i - 1));
            graphics.fill(x1 + in, y1 + i, x1 + out, y1 + i + 1, argb);
            graphics.fill(x2 - out, y1 + i, x2 - in, y1 + i + 1, argb);
            graphics.fill(x1 + in, y2 - i - 1, x1 + out, y2 - i, argb);
            graphics.fill(x2 - out, y2 - i - 1, x2 - in, y2 - i, argb);
        }
        int side = Math.max(1, r);
        graphics.fill(x1, y1 + side, x1 + 1, y2 - side, argb);
        graphics.fill(x2 - 1, y1 + side, x2, y2 - side, argb);
    }

    /** The radius, at most half the width and half the height. */
    private static int cornerRadius(int x1, int y1, int x2, int y2, int radius) {
        return Math.max(0, Math.min(radius, Math.min(x2 - x1, y2 - y1) / 2));
    }

    /** How far row {@code i} of a corner of radius {@code r} is indented: a quarter circle. */
    private static int inset(int r, int i) {
        double dy = r - i - 0.5;
        return r - (int) Math.round(Math.sqrt(r * r - dy * dy));
    }

    public void push() {
        graphics.pose().pushMatrix();
    }

    public void pop() {
        graphics.pose().popMatrix();
    }

    public void translate(float x, float y) {
        graphics.pose().translate(x, y);
    }

    /** Scales both axes by {@code factor}. */
    public void scale(float factor) {
        graphics.pose().scale(factor, factor);
    }

    /** Clips drawing to the rectangle until {@link #popClip}; nested clips intersect. */
    public void pushClip(int x1, int y1, int x2, int y2) {
        graphics.enableScissor(x1, y1, x2, y2);
    }

    public void popClip() {
        graphics.disableScissor();
    }

    /** An item icon scaled to {@code size}, with its count and bar when {@code decorations}. */
    public void item(ItemStack stack, int x, int y, int size, boolean decorations) {
        push();
        translate(x, y);
        // Items always render 16 px, so the pose scales them to the requested size.
        scale(size / 16f);
        graphics.renderItem(stack, 0, 0);
        if (decorations) {
            graphics.renderItemDecorations(font, stack, 0, 0);
        }
        pop();
    }

    /** A GUI sprite drawn as a {@code size} square. */
    public void sprite(Identifier id, int x, int y, int size) {
        graphics.blitSprite(id, x, y, size, size);
    }
}
