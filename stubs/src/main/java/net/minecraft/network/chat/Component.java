/*
 * Stand-in for Minecraft's chat Component (stubs/, not the real game).
 */
package net.minecraft.network.chat;

/** A piece of text; the stand-in only has plain text. */
public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    /** A component showing the text as it is. */
    public static Component literal(String text) {
        return new Component(text);
    }

    /** The plain text. */
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
