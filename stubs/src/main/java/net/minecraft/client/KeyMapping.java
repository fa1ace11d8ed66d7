/*
 * Stand-in for Minecraft's KeyMapping (stubs/, not the real game).
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

/** A named action bound to a key code (-1, the unknown key: unbound); presses are buffered as clicks. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private int key;
    private int clicks;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    /** Takes one buffered click; false when none is left. */
    public boolean consumeClick() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }

    /** Whether the key event is this mapping's (bound) key. */
    public boolean matches(KeyEvent event) {
        return key != -1 && event.key() == key;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    /** Rebinds the mapping. */
    public void setKey(int key) {
        this.key = key;
    }

    /** Adds a mapping to the game's list. */
    public static void register(KeyMapping mapping) {
        ALL.add(mapping);
    }

    /** Every registered mapping, in order. */
    public static List<KeyMapping> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** A key press: every mapping bound to the code gets a click. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (key != -1 && mapping.key == key) {
                mapping.clicks++;
            }
        }
    }

    /** A group of mappings in the controls list. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
