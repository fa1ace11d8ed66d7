/*
 * Stand-in for Minecraft's Items registry (stubs/, not the real game).
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * The items, made on first use from any id: {@code diamond_sword} is an {@link Item},
 * {@code block:stone} a {@link BlockItem} with id {@code stone}.
 */
public final class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>();

    public static final Item SHIELD = byId("shield");

    private Items() {
    }

    /** The one item for this id; a {@code block:} prefix makes it a block item. */
    public static Item byId(String id) {
        return BY_ID.computeIfAbsent(id, key -> key.startsWith("block:")
                ? new BlockItem(key.substring(6)) : new Item(key));
    }

    /** A display name made from an id: words split at '_', each capitalised. */
    public static String nameOf(String id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            if (!word.isEmpty()) {
                name.append(name.length() == 0 ? "" : " ")
                        .append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return name.toString();
    }
}
