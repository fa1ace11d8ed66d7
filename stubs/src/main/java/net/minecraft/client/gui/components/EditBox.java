/*
 * Stand-in for Minecraft's EditBox (stubs/, not the real game).
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field: typing appends, Backspace deletes, the responder hears each change. */
public final class EditBox {
    private final Font font;
    private final int height;
    private int x;
    private int y;
    private int width;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean focused;
    private Component hint;
    private Consumer<String> responder;

    /** A box at x, y of the size; {@code previous} (may be null) gives its starting text. */
    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        if (previous != null) {
            value = previous.value;
        }
    }

    public String getValue() {
        return value;
    }

    /** Sets the text (cut to the max length); the responder hears it. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Draws the border (when bordered), the text or the grey hint while empty, and a cursor when focused. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int textY = y + (height - 8) / 2;
        graphics.enableScissor(x, y, x + width, y + height);
        if (value.isEmpty() && hint != null) {
            graphics.drawString(font, hint.getString(), x, textY, 0xFF808080, false);
        } else {
            graphics.drawString(font, value, x, textY, 0xFFE0E0E0, true);
        }
        if (focused) {
            int cursor = x + font.width(value);
            graphics.fill(cursor, textY - 1, cursor + 1, textY + font.lineHeight, 0xFFD0D0D0);
        }
        graphics.disableScissor();
    }

    /** A click inside focuses the box and answers true; outside unfocuses it. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        focused = event.x() >= x && event.x() < x + width && event.y() >= y && event.y() < y + height;
        return focused;
    }

    /** Backspace deletes the last character. */
    public boolean keyPressed(KeyEvent event) {
        if (!focused || event.key() != KeyEvent.BACKSPACE || value.isEmpty()) {
            return false;
        }
        setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }

    /** Appends the character while focused and below the max length. */
    public boolean charTyped(CharacterEvent event) {
        if (!focused || value.length() >= maxLength) {
            return false;
        }
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }
}
