/*
 * Stand-in for Minecraft's GuiGraphicsExtractor (stubs/, not the real game).
 */
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Draws one frame of GUI with Java2D onto a transparent image of GUI size times the GUI scale,
 * through the pose matrix and the scissor stack, and keeps every string drawn.
 */
public final class GuiGraphicsExtractor {
    /** A string drawn: top-left after the pose, in GUI pixels. */
    public record Text(float x, float y, int argb, String text) {
    }

    private static final int PLACEHOLDER = 0xFF9A9A9A;

    private final int width;
    private final int height;
    private final int scale;
    private final BufferedImage image;
    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Scissor rects in GUI pixels, innermost first. */
    private final Deque<Rectangle2D> scissors = new ArrayDeque<>();
    private final List<Text> strings = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** The frame drawn so far. */
    public BufferedImage image() {
        return image;
    }

    /** Every string drawn so far, in order. */
    public List<Text> strings() {
        return strings;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        prepare(argb).fill(rect(x1, y1, x2, y2));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int topArgb, int bottomArgb) {
        Graphics2D graphics = prepare(topArgb);
        graphics.setPaint(new GradientPaint(0, y1, new Color(topArgb, true), 0, y2, new Color(bottomArgb, true)));
        graphics.fill(rect(x1, y1, x2, y2));
    }

    /** Draws and keeps a string unless it is empty, fully transparent or wholly outside the scissor. */
    public void drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text.isEmpty() || argb >>> 24 == 0) {
            return;
        }
        if (!scissors.isEmpty() && !transformed(x, y, x + font.width(text), y + font.lineHeight)
                .intersects(scissors.peek())) {
            return;
        }
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        strings.add(new Text(at.x, at.y, argb, text));
        Graphics2D graphics = prepare(argb);
        graphics.setFont(font.awt);
        if (shadow) {
            graphics.setColor(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
            graphics.drawString(text, x + 1f, y + 1f + Font.BASELINE);
            graphics.setColor(new Color(argb, true));
        }
        graphics.drawString(text, (float) x, (float) y + Font.BASELINE);
    }

    /** Clips later drawing to the rect (through the pose), within any enclosing scissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle2D rect = transformed(x1, y1, x2, y2);
        if (!scissors.isEmpty()) {
            Rectangle2D.intersect(rect, scissors.peek(), rect);
            if (rect.getWidth() < 0 || rect.getHeight() < 0) {
                rect.setRect(0, 0, 0, 0);
            }
        }
        scissors.push(rect);
    }

    /** Ends the innermost scissor. */
    public void disableScissor() {
        scissors.pop();
    }

    /** An item: a blank 16x16 placeholder square. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            fill(x, y, x + 16, y + 16, PLACEHOLDER);
        }
    }

    /** The count (above 1) and the durability bar (when damaged) over an item. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
        if (stack.isDamageableItem() && stack.getDamageValue() > 0) {
            float left = Math.max(0f, 1f - (float) stack.getDamageValue() / stack.getMaxDamage());
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + Math.round(13 * left), y + 14,
                    0xFF000000 | Color.HSBtoRGB(left / 3f, 1f, 1f));
        }
    }

    /** A sprite: a blank placeholder square. */
    public void blitSprite(Identifier sprite, int x, int y, int width, int height) {
        fill(x, y, x + width, y + height, PLACEHOLDER);
    }

    private Graphics2D prepare(int argb) {
        g.setTransform(AffineTransform.getScaleInstance(scale, scale));
        g.setClip(scissors.peek());
        g.transform(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        g.setColor(new Color(argb, true));
        return g;
    }

    private static Rectangle2D rect(float x1, float y1, float x2, float y2) {
        return new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** The rect's corners through the pose, as a GUI-pixel rect. */
    private Rectangle2D transformed(float x1, float y1, float x2, float y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        return rect(a.x, a.y, b.x, b.y);
    }
}
