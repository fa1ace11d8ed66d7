/*
 * Stand-in for Minecraft's Identifier (stubs/, not the real game).
 */
package net.minecraft.resources;

/** A namespaced id such as {@code minecraft:overworld}. */
public record Identifier(String namespace, String path) {

    /** The id {@code namespace:path}. */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
