/*
 * Stand-in for Minecraft's ResourceKey (stubs/, not the real game).
 */
package net.minecraft.resources;

/** A key naming a registry entry, here only a dimension. */
public record ResourceKey(Identifier identifier) {
}
