/*
 * Stand-in for Minecraft's MouseButtonEvent (stubs/, not the real game).
 */
package net.minecraft.client.input;

/** A mouse button at a GUI position; button 0 left, 1 right. */
public record MouseButtonEvent(double x, double y, int button) {
}
