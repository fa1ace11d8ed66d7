/*
 * Stand-in for Minecraft's registry Holder (stubs/, not the real game).
 */
package net.minecraft.core;

/** Holds a registered value. */
public record Holder<T>(T value) {
}
